package library

/** Told where a dragged view has moved to (offsets in px). */
interface DragMoveListener {
    fun onMove(x: Float, y: Float)
}

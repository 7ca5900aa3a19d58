/*
 * Implemented by fragments that must react when their tab is switched in or out.
 */
package library

/** A tab fragment told when it is shown or hidden. */
interface FragmentVisibleListener {
    fun onVisibleChanged(isVisible: Boolean)
}

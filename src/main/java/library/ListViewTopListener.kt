/*
 * A pair of callbacks for a list's top item entering or leaving view.
 */
package library

/** XListView tells it when its top item scrolls into or out of view. */
interface ListViewTopListener {
    fun onTopVisible()

    fun onTopHidden()
}

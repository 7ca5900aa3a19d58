/*
 * Lists what BottomBar needs from a tab: its view and a checked toggle.
 */
package library

import android.view.View

/** One tab of BottomBar: its view, checked when it is the selected tab. */
interface BottomBarTab {
    fun setChecked(checked: Boolean)

    fun getView(): View
}

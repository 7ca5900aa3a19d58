/*
 * Wraps a one-step fragment add that joins the back stack, so Back removes it again.
 */
package library

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

class FragmentUtils {
    companion object {
        /** Adds [fragment] into [containerId] under [tag] and puts the step on the back stack. */
        @JvmStatic
        fun addFragment(ft: FragmentTransaction, fragment: Fragment, containerId: Int, tag: String) {
            // commitAllowingStateLoss lets this run after state is saved, but the step can be lost
            // if the activity is then recreated.
            ft.add(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss()
        }
    }
}

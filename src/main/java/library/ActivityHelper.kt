/*
 * Resizes the first child of an activity's content frame to the visible window height while the
 * soft keyboard covers much of the window, and back to match-parent when it goes.
 */
package library

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * Keeps a full-screen (immersive) page above the soft keyboard: the content is resized to the
 * visible part of the window whenever that changes.
 */
object ActivityHelper {
    @JvmStatic
    fun init(activity: Activity) {
        // Returns quietly when called before setContentView has put a child in place.
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        val child: View = content.getChildAt(0) ?: return
        val params = child.layoutParams
        // Kept across layout passes so the height changes only when the visible bottom moves,
        // since global layout events fire often.
        var usableHeightPrevious = 0
        child.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            child.getWindowVisibleDisplayFrame(rect)
            val usableHeight = rect.bottom
            if (usableHeight == usableHeightPrevious) return@addOnGlobalLayoutListener
            val fullHeight = child.rootView.height
            // With a 2000px root and a visible bottom of 1200, 800 hidden exceeds 500 (a quarter),
            // so the child takes 1200px; a 100px cut stays match-parent.
            params.height = if (fullHeight - usableHeight > fullHeight / 4) usableHeight else FrameLayout.LayoutParams.MATCH_PARENT
            child.requestLayout()
            usableHeightPrevious = usableHeight
        }
    }
}

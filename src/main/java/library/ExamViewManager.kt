/*
 * Keeps one floating exam view for the whole app and moves it between activities' content frames.
 * prepare makes it, show attaches it to the given activity, and hide detaches it.
 */
package library

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.telrirex.aii.widget.floating.EnFloatingView

/** The exam floating button: made once, shown on top of one activity's content at a time. */
class ExamViewManager private constructor() {
    private var floatingView: EnFloatingView? = null

    /**
     * Must run after AppContextHolder.context is set; later calls keep the first view.
     */
    fun prepare() {
        if (floatingView == null) {
            floatingView = EnFloatingView(AppContextHolder.context)
        }
    }

    /**
     * Does nothing until prepare has made the view.
     */
    fun show(activity: Activity) {
        val view = floatingView ?: return
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        // Already in this activity's content, so it is not added again.
        if (view.parent === content) return
        (view.parent as? ViewGroup)?.removeView(view)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM or Gravity.END
        // The dp margins become pixels: 16dp from the end edge and 120dp from the bottom.
        params.setMargins(0, 0, StatusBarHelper.dp2px(16f), StatusBarHelper.dp2px(120f))
        content.addView(view, params)
    }

    fun hide() {
        // Detaches but keeps the view, so the next show reuses it.
        val view = floatingView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
    }

    companion object {
        private val INSTANCE = ExamViewManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}

package library

import android.content.res.Resources

/** Screen size and dp conversion from the system's display metrics (no app context needed). */
object StatusBarHelper {
    @JvmField
    val screenWidth: Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmField
    val screenHeight: Int = Resources.getSystem().displayMetrics.heightPixels

    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

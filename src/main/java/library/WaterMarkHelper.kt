package library

import android.app.Activity
import me.aurelion.x.ui.view.watermark.WaterMarkManager
import me.aurelion.x.ui.view.watermark.WaterMarkView

/** Chainable front of WaterMarkManager; each setter changes every live watermark. */
object WaterMarkHelper {
    fun create(activity: Activity): WaterMarkView = WaterMarkManager.getView(activity)

    fun setColor(color: Int) = apply { WaterMarkManager.setTextColor(color) }

    fun setText(vararg text: String) = apply { WaterMarkManager.setText(*text) }

    fun setXSpace(px: Int) = apply { WaterMarkManager.setDx(px) }

    fun setYSpace(px: Int) = apply { WaterMarkManager.setDy(px) }

    fun setRotate(degrees: Int) = apply { WaterMarkManager.setDegrees(degrees) }

    fun setTextSize(px: Int) = apply { WaterMarkManager.setTextSize(px) }
}

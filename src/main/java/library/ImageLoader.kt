/*
 * Loads pictures into image views through Glide, using the view's own context when no context is
 * passed.
 */
package library

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/** Glide wrapper for pictures by path or URL. */
object ImageLoader {
    /** Shows [url] in [imageView]; a null or empty url clears it. */
    @JvmStatic
    fun load(context: Context?, url: String?, imageView: ImageView) {
        // Clears the view instead of handing Glide an empty model.
        if (url.isNullOrEmpty()) {
            imageView.setImageDrawable(null)
            return
        }
        Glide.with(context ?: imageView.context).load(url).into(imageView)
    }

    /** Shows [url] in [imageView], centre-cropped with corners rounded by [radiusDp]. */
    @JvmStatic
    fun loadImage(context: Context?, url: String?, imageView: ImageView, radiusDp: Int) {
        // CenterCrop runs before RoundedCorners, so the corners are cut from the cropped picture.
        // The radius is converted from dp to px by StatusBarHelper.dp2px.
        Glide.with(context ?: imageView.context).load(url)
            .transform(CenterCrop(), RoundedCorners(StatusBarHelper.dp2px(radiusDp.toFloat())))
            .into(imageView)
    }
}

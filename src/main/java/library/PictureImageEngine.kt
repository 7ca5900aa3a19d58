/*
 * Gives PictureSelector Glide-backed loading for previews, folder covers and grid cells through
 * one shared instance.
 */
package library

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/** PictureSelector's image loading, through Glide. */
class PictureImageEngine private constructor() : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        // A plain load with Glide's default scaling, for the simple preview case.
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) {
        // The loading indicator is shown before the request and hidden on either success or
        // failure, so the two stay paired for each call.
        callback?.onShowLoading()
        // A custom target is used instead of into(imageView) so that the callback hears of both
        // outcomes; the drawable is then set on the view by hand.
        Glide.with(context).load(url).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                callback?.onHideLoading()
                imageView.setImageDrawable(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback?.onHideLoading()
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Folder covers and grid cells are centre-cropped so the picture fills the view.
        Glide.with(context).load(url).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).centerCrop().into(imageView)
    }

    companion object {
        /**
         * Created once; the private constructor leaves getInstance as the only way to obtain it.
         */
        private val INSTANCE = PictureImageEngine()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}

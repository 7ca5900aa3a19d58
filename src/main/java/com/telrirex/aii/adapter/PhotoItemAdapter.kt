/*
 * Binds each PhotoItem to one photo cell. It toggles the temple icon, last-item marker and bottom
 * status bar from the item's flags, drives the upload indicator from uploadStatus, loads the
 * picture and forwards taps to one listener. The spinner's animator is kept in the loading view's
 * tag, so a later bind of the same recycled view can find it and cancel it before a new one
 * starts. Taps go through the listener given to setOnItemChildClickListener, and until one is set
 * they do nothing.
 */
package com.telrirex.aii.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telrirex.aii.R
import com.telrirex.aii.model.photo.FileStatus
import com.telrirex.aii.model.photo.PhotoItem
import com.telrirex.aii.model.photo.ShowPhotoKind

import library.ImageLoader

class PhotoItemAdapter(private val mShowPhotoKind: ShowPhotoKind, data: MutableList<PhotoItem>) :
    BaseQuickAdapter<PhotoItem, BaseViewHolder>(R.layout.item_item_photo, data) {

    /**
     * Shared by every cell. While it is null, either at the start or after null is passed to the
     * setter, the click handlers below do nothing.
     */
    private var onItemChildClickListener: ItemChildClickListener? = null
    override fun convert(baseViewHolder: BaseViewHolder, photoItem: PhotoItem) {
        // Found by equality when the row is bound and captured by the click lambdas, so a tap
        // reports the index as it was at this bind. An item not in data gives -1.
        val position = data.indexOf(photoItem)
        val ivPic = baseViewHolder.getView<ImageView>(R.id.iv_pic)
        val ivLast = baseViewHolder.getView<ImageView>(R.id.iv_last)
        val ivTemple = baseViewHolder.getView<ImageView>(R.id.iv_temple)
        val llBottom = baseViewHolder.getView<LinearLayout>(R.id.bottom)
        val tvUploadStatus = baseViewHolder.getView<TextView>(R.id.tv_upload_status)
        val ivLoading = baseViewHolder.getView<ImageView>(R.id.iv_loading)
        val ivRetry = baseViewHolder.getView<ImageView>(R.id.iv_retry)
        val ivClose = baseViewHolder.getView<ImageView>(R.id.iv_close)
        // One full turn per second at constant speed, repeating until cancelled; the one an earlier
        // bind left on this view is cancelled first.
        (ivLoading.tag as? Animator)?.cancel()
        val rotation =
            ObjectAnimator.ofFloat(ivLoading, "rotation", 0f, 360f).apply {
                this.interpolator = LinearInterpolator()
                this.duration = 1000L
                this.repeatCount = ObjectAnimator.INFINITE
                // When the animator ends, including through a cancel while it is running, this
                // listener eases the view back to 0 degrees and unhooks itself and its target.
                this.addListener(RotationEndListener(ivLoading))
            }
        ivLoading.setTag(rotation)
        // Temple items hide both the temple icon and the bottom status bar, and every other item
        // shows them.
        if (photoItem.isTemple) {
            ivTemple.visibility = View.GONE
            llBottom.visibility = View.GONE
        } else {
            ivTemple.visibility = View.VISIBLE
            llBottom.visibility = View.VISIBLE
        }
        if (photoItem.isLast) {
            ivLast.visibility = View.VISIBLE
        } else {
            ivLast.visibility = View.GONE
        }
        // While uploading, the loading icon spins. Once uploaded, the same view shows a static
        // success image. Any other status hides it and shows the retry icon. In the first two
        // cases retry is INVISIBLE rather than GONE, so it keeps its space in the row.
        if (photoItem.uploadStatus == FileStatus.UPLOADING) {
            ivRetry.visibility = View.INVISIBLE
            ivLoading.visibility = View.VISIBLE
            ivLoading.setImageResource(R.drawable.ic_upload_loading)
            tvUploadStatus.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            tvUploadStatus.text = "正在上传..."
            rotation.start()
        } else if (photoItem.uploadStatus == FileStatus.UPLOADED) {
            ivRetry.visibility = View.INVISIBLE
            ivLoading.visibility = View.VISIBLE
            ivLoading.setImageResource(R.drawable.pic_upload_success)
            tvUploadStatus.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            tvUploadStatus.text = "图片上传成功"
            rotation.cancel()
        } else {
            ivRetry.visibility = View.VISIBLE
            ivLoading.visibility = View.GONE
            tvUploadStatus.text = "上传失败,点击重新上传"
            tvUploadStatus.setTextColor(ContextCompat.getColor(context, R.color.red))
            rotation.cancel()
        }
        ImageLoader.loadImage(context, photoItem.picUrl, ivPic, 5)
        // All three views call the same listener and pass themselves as the view argument, which
        // is how the receiver tells them apart.
        ivPic.setOnClickListener {
            onItemChildClickListener?.onItemChildClick(this, ivPic, mShowPhotoKind, photoItem, position)
        }
        ivLast.setOnClickListener {
            onItemChildClickListener?.onItemChildClick(this, ivLast, mShowPhotoKind, photoItem, position)
        }
        ivTemple.setOnClickListener {
            onItemChildClickListener?.onItemChildClick(this, ivTemple, mShowPhotoKind, photoItem, position)
        }
    }

    /**
     * Replaces any earlier listener. Cells that are already bound also use the new one, because
     * their lambdas read the field at tap time.
     */
    fun setOnItemChildClickListener(onItemChildClickListener: ItemChildClickListener?) {
        this.onItemChildClickListener = onItemChildClickListener
    }

    interface ItemChildClickListener {
        fun onItemChildClick(
            adapter: PhotoItemAdapter,
            view: View,
            showPhotoKind: ShowPhotoKind,
            item: PhotoItem,
            position: Int
        )
    }

    /**
     * Holds the view only until the first end callback, after which the animator no longer
     * references the ImageView.
     */
    class RotationEndListener(private val view: ImageView) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.animate().rotation(0f)
            animation.setTarget(null)
            animation.removeListener(this)
        }
    }
}

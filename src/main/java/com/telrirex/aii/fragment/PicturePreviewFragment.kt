/*
 * Shows an image from the path argument in a zoomable PhotoView that closes on a single tap or
 * shrinks as it is dragged down. A confirmed single tap, which a double tap does not trigger,
 * fades the view out and then goes back; onMove, from DragMoveListener, moves the view and scales
 * it about the screen centre.
 */
package com.telrirex.aii.fragment

import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.bumptech.glide.Glide
import com.telrirex.aii.R
import com.telrirex.aii.base.fragment.BaseFragment
import com.luck.picture.lib.photoview.PhotoView
import library.DragMoveListener
import library.StatusBarHelper

/**
 * 图片预览查看 支持移动/缩放操作
 */
class PicturePreviewFragment : BaseFragment() ,DragMoveListener{

    override fun getLayoutId(): Int = R.layout.fragment_picture_preview

    companion object {
        val PIC_TYPE_KEY = "pic_type"
    }

    lateinit var mPhotoView: PhotoView

    override fun initView() {
        mPhotoView = rootView?.findViewById<PhotoView>(R.id.photoView)!!
        val bundle = arguments;
        val path = bundle?.getString(PIC_TYPE_KEY)
        Glide.with(this).load(path).into(mPhotoView)

        // 单击图片时淡出并返回
        mPhotoView.setOnDoubleTapListener(object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                fadeOut()
                return super.onSingleTapConfirmed(e)
            }
        })
    }

    private fun fadeOut() {
        val animator: ObjectAnimator =
            ObjectAnimator.ofFloat(mPhotoView, View.ALPHA, 1f, 0f)
        animator.duration = 100
        animator.start()
        // goBack runs when the animated alpha reaches 0, the end of the 100 ms fade.
        animator.addUpdateListener { animation ->
            if (animation.animatedValue as Float == 0.0f) {
                goBack()
            }
        }
    }

    private fun goBack() {
        try {
            //异常捕获
            activity?.onBackPressed()
        } catch (e: Exception) {

        }
    }

    override fun onMove(x: Float, y: Float) {
        mPhotoView.translationX = x
        mPhotoView.translationY = y
        // The view follows the drag in every direction, but only a downward drag shrinks it.
        if (y > 0) {
            // 以屏幕中心为轴点
            mPhotoView.pivotX = StatusBarHelper.screenWidth * 1.0f / 2
            mPhotoView.pivotY = StatusBarHelper.screenHeight * 1.0f / 2

            // Example: with a 2000 px screen height, y = 500 gives 0.25 and a scale of 0.75; a
            // drag of the full height or more leaves the scale unchanged.
            var alpha = Math.abs(y) / (StatusBarHelper.screenHeight * 1.0f)
            //取个要求的范围
            if (alpha < 1.0f && alpha > 0.0f) {
                alpha = 1.0f - alpha

                // 按下拉距离缩小图片
                mPhotoView.scaleX = alpha
                mPhotoView.scaleY = alpha
                mPhotoView.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

}

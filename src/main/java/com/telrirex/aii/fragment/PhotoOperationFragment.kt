/*
 * Shows one image full screen and rotates it in 90 degree steps. initView runs BitmapLoader on an
 * io thread and BitmapObserver on the main thread, both holding the same Ref. That Ref also gives
 * the rotate button the loaded Bitmap, and each tap passes the running angle to rotateBitmap,
 * which draws onto a new canvas sized for the turned image.
 */
package com.telrirex.aii.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Bundle
import android.widget.ImageView
import com.telrirex.aii.R
import com.telrirex.aii.base.fragment.BaseFragment
import com.telrirex.aii.widget.titlebar.TitleBar
import com.luck.picture.lib.photoview.PhotoView
import kotlin.jvm.internal.Ref
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class PhotoOperationFragment : BaseFragment() {

    /**
     * Running angle in degrees, cycling 90, 180, 270, 0.
     */
    private var rotation = 0
    lateinit var mPhotoView: PhotoView

    companion object {
        const val PIC_TYPE_KEY = "pic_type"
    }

    override fun getLayoutId() = R.layout.fragment_picture_operation

    /**
     * Only 90, 180 and 270 build a new Bitmap; any other angle after the negative fix-up,
     * including 0 and 360, returns origin itself.
     */
    fun rotateBitmap(origin: Bitmap, alpha: Int): Bitmap {
        var alpha = alpha

        // A single +360 turns -90 into 270; angles below -360 stay negative and fall to the else
        // branch.
        if (alpha < 0) {
            alpha += 360
        }

        val width = origin.width
        val height = origin.height
        val matrix = Matrix()
        matrix.setRotate(alpha.toFloat(), width / 2f, height / 2f)
        var translateY = 0f
        var translateX = 0f
        var realW = width
        var realH = height
        when (alpha) {
            90 -> {
                translateX = height.toFloat()
                realW = height
                realH = width
            }
            180 -> {
                translateX = width.toFloat()
                translateY = height.toFloat()
            }
            270 -> {
                realW = height
                realH = width
                translateY = width.toFloat()
            }
            else -> return origin
        }
        // The postTranslate below replaces the rotation's own translation so the turned image
        // starts at the canvas origin; e.g. a 400x300 image at 90 degrees ends with translation
        // (300, 0), mapping corner (0, 300) to (0, 0) on a 300x400 canvas.
        val arr = FloatArray(9)
        // 获取当前图片的矩阵参数
        matrix.getValues(arr)
        // 手动指定bitmap图片的绘制起始位置
        matrix.postTranslate(
            translateX - arr[Matrix.MTRANS_X], translateY
                    - arr[Matrix.MTRANS_Y]
        )
        val canvasBitmap = Bitmap.createBitmap(
            realW, realH, Bitmap.Config.ARGB_8888
        )
        val paint = Paint()
        val canvas = Canvas(canvasBitmap)
        canvas.drawBitmap(origin, matrix, paint)
        return canvasBitmap
    }

    override fun initView() {
        val mIvRotate: ImageView? = rootView?.findViewById(R.id.iv_rotate)
        mPhotoView = rootView!!.findViewById(R.id.photoView)
        val titleBar: TitleBar? = rootView?.findViewById(R.id.title_find)
        titleBar?.setTitle("大图查看")

        // arguments!! throws if the fragment has no arguments; the path under PIC_TYPE_KEY may
        // still be null.
        val bundle: Bundle = arguments!!
        val path = bundle.getString(PIC_TYPE_KEY)
        //  用Ref在加载、显示和旋转之间共享同一个Bitmap
        val bitmapRef = Ref.ObjectRef<Bitmap>()
        Observable.create(
            BitmapLoader(
                bitmapRef,
                this, path
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                BitmapObserver(
                    bitmapRef,
                    this, mIvRotate
                )
            )

        mIvRotate!!.setOnClickListener {
            if (bitmapRef.element == null) return@setOnClickListener
            rotation += 90
            // Wrapping at 360 keeps the angle among the cases rotateBitmap handles; 0 shows the
            // original.
            if (rotation == 360) {
                rotation = 0
            }
            // Always rotates the loaded original by the total angle, so successive steps do not
            // compound. A tap before the load has finished does nothing.
            val bitmap: Bitmap? = rotateBitmap(bitmapRef.element!!, rotation)
            mPhotoView.setImageBitmap(bitmap)
        }

    }
}

/*
 * Loads a picture from a path in the fragment arguments, shows it, and rotates it a quarter turn
 * per button click. Glide decodes the file into a Bitmap on the io scheduler inside BitmapLoader.
 * The result is stored in a Ref.ObjectRef box that both showBitmap and onRotateClick read on the
 * main thread. rotationAngle is the only other state, and rotateBitmap builds a new correctly
 * sized bitmap for each angle.
 */
package com.telrirex.aii.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.telrirex.aii.R
import com.telrirex.aii.base.fragment.BaseFragment
import kotlin.jvm.internal.Ref
import library.ToastUtil
import java.util.concurrent.ExecutionException
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers

class RotateFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_rotate_preview

    override fun initView() {
        val btnRotate = rootView!!.findViewById<View>(R.id.rotateView) as ImageView
        val photoView: ImageView = rootView!!.findViewById(R.id.photoView)
        // The `as String` cast throws if arguments are null or the key is absent, so a path must
        // always be supplied.
        val path = arguments?.getString(PhotoOperationFragment.PIC_TYPE_KEY) as String
        onPathReady(path)

        // The mutable box lets the loader fill in the bitmap while the click listener keeps
        // reading it; it stays null until the load succeeds.
        val loadBitmap = Ref.ObjectRef<Bitmap>()
        // Exceptions thrown inside BitmapLoader.subscribe, such as a failed Glide get or a
        // detached context, reach the error lambda and show the toast.
        Observable.create(BitmapLoader(loadBitmap, this, path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // The emitted string is only a signal; the picture itself is read from the
                    // shared box.
                    showBitmap(photoView, loadBitmap, it)
                }, { ToastUtil.show("图片加载失败或者图片失效") })
        btnRotate.setOnClickListener {
            onRotateClick(this, loadBitmap, photoView, it)
        }
    }

    fun onPathReady(path: String) {

    }

    private fun showBitmap(photoView: ImageView, loadBitmap: Ref.ObjectRef<Bitmap>, s: String) {
        photoView.setImageBitmap(loadBitmap.element)
    }

    /**
     * Only onRotateClick changes this value, so it always stays at 0, 90, 180 or 270.
     */
    private var rotationAngle = 0

    private fun onRotateClick(fragment: RotateFragment, loadBitmap: Ref.ObjectRef<Bitmap>, photoView: ImageView, it: View?) {
        // Cycles 0, 90, 180, 270, 0; each click rotates the untouched original, so rotations never
        // compound. A click before the load has finished does nothing.
        if (loadBitmap.element == null) return
        fragment.rotationAngle += 90
        if (fragment.rotationAngle == 360) {
            fragment.rotationAngle = 0
        }
        val bitmap = loadBitmap.element!!
        val rotatedBitmap = fragment.rotateBitmap(bitmap, fragment.rotationAngle)
        photoView.setImageBitmap(rotatedBitmap)

    }

    /**
     * A negative angle is shifted once by 360, so -90 becomes 270, but -450 becomes -90 and falls
     * to the else branch.
     */
    fun rotateBitmap(original: Bitmap, degrees: Int): Bitmap {
        var angle = degrees
        if (angle < 0) {
            angle = 360 + angle
        }
        var width = original.width
        var height = original.height
        //以图片中心为轴旋转
        val matrix = Matrix()
        // Rotating about the centre leaves the content partly at negative coordinates, and the
        // translation below moves it back into the output bitmap.
        matrix.setRotate(angle.toFloat(), width / 2f, height / 2f)
        var translateX: Float
        var translateY: Float
        // translateX and translateY are the target x and y translation; 90 and 270 also swap the output width
        // and height.
        when (angle) {
            // For a 100x50 image, the origin lands at (75,-25) after the rotation;
            // postTranslate(-25,25) moves it to (50,0), the top-right corner of a 50x100 output.
            90 -> {
                translateX = height.toFloat()
                translateY = 0f
                val temp = height
                height = width
                width = temp
            }

            180 -> {
                translateX = width.toFloat()
                translateY = height.toFloat()
            }

            270 -> {
                translateX = 0f
                translateY = width.toFloat()
                val temp = height
                height = width
                width = temp
            }

            // These branches return the same instance with no copy.
            360, 0 -> return original
            else -> return original
        }

        //取出旋转后的平移分量
        val matrixValues = FloatArray(9)
        // After setRotate, MTRANS_X and MTRANS_Y give where the source origin lands, so
        // subtracting them places the origin exactly at the target point.
        matrix.getValues(matrixValues)
        //设置translate
        matrix.postTranslate(translateX - matrixValues[Matrix.MTRANS_X], translateY - matrixValues[Matrix.MTRANS_Y])
        //旋转后的宽高
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        canvas.drawBitmap(original, matrix, paint)
        return bitmap
    }

    /**
     * subscribe blocks on Glide's get, so it must run off the main thread, as subscribeOn(io)
     * arranges. It writes the box before emitting, so the observer sees the bitmap. onComplete is
     * never called.
     */
    class BitmapLoader(  private val ref: Ref.ObjectRef<Bitmap>
    ,  private val fragment: RotateFragment
    ,private val path: String) : ObservableOnSubscribe<String> {
        @Throws(InterruptedException::class, ExecutionException::class)
        override fun subscribe(emitter: ObservableEmitter<String>) {
            ref.element = Glide.with(fragment.context!!)
                    .asBitmap()
                    .load(path).submit().get()
            emitter.onNext("1")
        }

    }

}

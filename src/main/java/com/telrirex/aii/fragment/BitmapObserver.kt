/*
 * Receives the loader's signal on the main thread and shows the Bitmap from the shared Ref in the
 * fragment's PhotoView; on a load failure it shows a toast and hides the rotate button.
 */
package com.telrirex.aii.fragment

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import kotlin.jvm.internal.Ref
import library.ToastUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class BitmapObserver(
    bitmapRef: Ref.ObjectRef<Bitmap>,
    fragment: PhotoOperationFragment, mIvRotate: ImageView?
) : Observer<String> {
    private val bitmapRef = bitmapRef
    private val fragment = fragment
    private val imageView = mIvRotate


    override fun onSubscribe(d: Disposable) {}

    override fun onComplete() {}

    /**
     * The emitted string is ignored; only the Ref's content matters.
     */
    override fun onNext(t: String) {
        if (null != bitmapRef.element) {
            fragment.mPhotoView.setImageBitmap(bitmapRef.element)
        }
    }

    override fun onError(e: Throwable) {
        ToastUtil.show("图片加载失败或者图片失效")
        imageView!!.visibility = View.GONE
    }

}

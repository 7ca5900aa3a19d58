/*
 * Loads the image at path into a Bitmap through Glide, stores it in the shared Ref, then emits one
 * item to signal that it is ready.
 */
package com.telrirex.aii.fragment

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import java.util.concurrent.ExecutionException
import kotlin.jvm.internal.Ref
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class BitmapLoader(
    bitmapRef: Ref.ObjectRef<Bitmap>,
    fragment: PhotoOperationFragment,
    path: String?
) : ObservableOnSubscribe<String> {

    private val bitmapRef = bitmapRef
    private val fragment = fragment
    private val path = path


    @Throws(InterruptedException::class, ExecutionException::class)
    override fun subscribe(emitter: ObservableEmitter<String>) {
        // get() blocks until decoding ends, so this must run off the main thread; anything thrown
        // here, including a null context, reaches the observer's onError.
        bitmapRef.element = Glide.with(fragment.context!!).asBitmap().load(path).submit().get()
        emitter.onNext("1")
    }

}

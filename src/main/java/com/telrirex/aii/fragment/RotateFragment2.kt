/*
 * Shows a picture and rotates it by reloading it through Glide with a Rotate transformation at the
 * current angle. No bitmap is kept between clicks. rotationAngle is the only state, and each click
 * reloads the path from the start.
 */
package com.telrirex.aii.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.Rotate
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.telrirex.aii.R
import com.telrirex.aii.base.fragment.BaseFragment
import com.telrirex.aii.widget.titlebar.TitleBar

/**
 * 图片旋转页
 */
class RotateFragment2 : BaseFragment() {

    private var rotationAngle = 0

    override fun getLayoutId(): Int = R.layout.fragment_rotate_preview

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The `as String` cast throws if arguments or the key are missing.
        val path = arguments?.getString(PhotoOperationFragment.PIC_TYPE_KEY) as String
        loadRotatedImage(path)

        // view exists in onActivityCreated because it runs after the layout is created.
        val btnRotate = view?.findViewById<View>(R.id.rotateView) as ImageView
        btnRotate.setOnClickListener {
            onRotateClick(this, path, it)
        }
    }

    private fun onRotateClick(fragment: RotateFragment2, path: String, it: View?) {
        fragment.rotationAngle += 90
        if (fragment.rotationAngle == 360) {
            fragment.rotationAngle = 0
        }
        // Each click starts a new Glide load from the same path with the updated angle.
        fragment.loadRotatedImage(path)
    }

    fun loadRotatedImage(path: String) {
        Glide.with(this)
                .load(path)
                .transform(Rotate(rotationAngle))
                .into(object : CustomTarget<Drawable>() {
                    // The rotated drawable is looked up and set on photoView only when the load
                    // finishes, so views are found lazily.
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        (view?.findViewById<View>(R.id.photoView) as ImageView).setImageDrawable(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })
    }

    override fun initView() {
        val barView = rootView?.findViewById<TitleBar>(R.id.titleBar)

    }
}

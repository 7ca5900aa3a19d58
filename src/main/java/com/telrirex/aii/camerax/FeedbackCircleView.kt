/*
 * Focus-feedback indicator: a FrameLayout sized to the focus_size dimension that stacks an inner
 * and an outer circle image, both starting fully transparent. Each animator resource is inflated,
 * bound to its image and grouped into one AnimatorSet that plays both together. playAt moves the
 * whole view by translation and restarts the set, cancelling any run still in progress.
 */
package com.telrirex.aii.camerax

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.AnimatorRes
import com.telrirex.aii.R

class FeedbackCircleView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attributeSet, defStyleAttr){
    val outerView: ImageView
    val innerView: ImageView
    val feedbackAnimator: AnimatorSet

    fun loadAnimator(@AnimatorRes animatorId: Int, view: View): Animator {
        return AnimatorInflater.loadAnimator(context, animatorId).apply {
            setTarget(view)
        }
    }

    fun playAt(x: Float, y: Float) {
        // These are offsets from the view's laid-out position, so the view's top-left corner, not
        // its center, moves by (x, y).
        this.translationX = x
        this.translationY = y
        feedbackAnimator.cancel()
        feedbackAnimator.start()

    }

    init {
        val resources = context.resources
        // The layout's attributes (id, padding, background) stay the parent's alone.
        outerView = ImageView(context).apply {
            setImageResource(R.drawable.ic_outer)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            alpha = 0f
        }
        innerView = ImageView(context).apply {
            setImageResource(R.drawable.ic_inner)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            alpha = 0f
        }
        feedbackAnimator = AnimatorSet().apply {
            playTogether(
                loadAnimator(R.animator.inner_animator, innerView),
                loadAnimator(R.animator.outer_animator, outerView))
        }
        layoutParams =  ViewGroup.LayoutParams (
            resources.getDimensionPixelSize(R.dimen.focus_size),
            resources.getDimensionPixelSize(R.dimen.focus_size))
        // Turning clipping off lets the animated circles draw past this view's bounds and padding.
        clipToPadding = false
        clipChildren = false
        // innerView is added first, so outerView draws on top of it.
        addView(innerView)
        addView(outerView)
    }
}

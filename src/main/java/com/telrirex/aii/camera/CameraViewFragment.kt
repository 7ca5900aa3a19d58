/*
 * Previews one LocalMedia, passed in the fragment arguments under "localMedia", and lets the user
 * confirm or cancel. On the first resume it loads the media into photoView with Glide. Cancel
 * triggers the host's back handling. Sure returns the same LocalMedia as the "localMedia" extra
 * with RESULT_OK and finishes the activity.
 */
package com.telrirex.aii.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.telrirex.aii.R
import com.telrirex.aii.activity.CameraActivity
import com.telrirex.aii.base.fragment.BaseFragment
import com.luck.picture.lib.entity.LocalMedia
import com.gyf.immersionbar.ImmersionBar

// 图片预览，确认后把 localMedia 返回给 CameraActivity

class CameraViewFragment : BaseFragment(), View.OnClickListener {

    lateinit var mContext : CameraActivity
    var localMedia: LocalMedia? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs after BaseFragment's cast, so the host must be a CameraActivity or this cast
        // throws.
        mContext = context as CameraActivity
    }


    override fun onLazyLoad() {
        super.onLazyLoad()
        this.localMedia = arguments?.getParcelable("localMedia")
        // With no media argument nothing is loaded and the image stays empty.
        this.localMedia?.let {
            // Uses the compressed file only when the media is flagged as compressed; otherwise it
            // uses the original path.
            val path = if (it.isCompressed) it.compressPath else it.path
            Glide.with(mContext)
                .load(path)
                .into(view?.findViewById<View>(R.id.photoView) as ImageView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).apply {
            statusBarColor(R.color.white)
            statusBarDarkFont(false)
        }.init()

    }


    override fun getLayoutId(): Int =
        R.layout.ps_fragment_media

    override fun initView() {
        (view?.findViewById<View>(R.id.cancelText) as TextView).setOnClickListener(this)
        (view?.findViewById<View>(R.id.sureText) as TextView).setOnClickListener(this)
    }

    /**
     * Looks both views up on every click; a click from any other view does nothing.
     */
    override fun onClick(v: View?) {
        val cancelText = view?.findViewById<View>(R.id.cancelText)
        if (v == cancelText){
            mContext.onBackPressed()
        } else {
            val sureText = view?.findViewById<View>(R.id.sureText)
            if (v == sureText){
                val intent = Intent()
                intent.putExtra("localMedia", localMedia)
                mContext.setResult(Activity.RESULT_OK ,intent)
                mContext.finish()
            }
        }
    }

}

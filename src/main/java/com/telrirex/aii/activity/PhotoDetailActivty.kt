/*
 * Shows photo details for an order. initView copies the orderId and caseNo extras into a
 * fragment's arguments, adds the fragment under its class-name tag and lays a user watermark over
 * the content view. The same tag lets onActivityResult find the fragment again and forward results
 * to it. Back handling pops the fragment back stack while it holds more than one entry and
 * finishes the activity otherwise.
 */
package com.telrirex.aii.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import com.telrirex.aii.R
import com.telrirex.aii.base.activity.BaseMVActivity
import com.telrirex.aii.fragment.PhotoDetailFragment
import com.telrirex.aii.util.business.WaterMarkUtils
import com.telrirex.aii.viewmodel.PictureInfoViewModel
import library.FragmentUtils
import me.aurelion.x.ui.view.watermark.WaterMarkView

class PhotoDetailActivty : BaseMVActivity<PictureInfoViewModel>() {
    companion object {

        /**
         * The same names key both the intent extras and the fragment arguments, so the fragment
         * reads the values under the keys the caller used.
         */
        val orderIdKey: String = "orderId"
        val caseNoKey: String = "caseNo"

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photodetail
    }

    private var  orderId:String ?=null
    private var caseNo : String? = null
    private var waterMarkView: WaterMarkView? = null
    override fun initView() {
        // Either extra may be absent, and a null then goes into the bundle unchanged.
        if (intent != null){
            orderId = intent!!.getStringExtra(orderIdKey)
            caseNo = intent.getStringExtra(caseNoKey)
        }
        val argument = Bundle()
        argument.putString(orderIdKey,orderId)
        argument.putString(caseNoKey,caseNo)
        var fragment = PhotoDetailFragment()


        // This tag must match the one onActivityResult looks up, or results will not reach the
        // fragment.
        val tag = PhotoDetailFragment::class.java.simpleName
        fragment.arguments = argument
        FragmentUtils.addFragment(
            supportFragmentManager.beginTransaction(),
            fragment,
            R.id.container,
            tag
        )
        val contentView: ViewGroup = findViewById(android.R.id.content)
        //添加水印
        waterMarkView = WaterMarkUtils.getInstance().addUserWaterMark(this, contentView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val tag = PhotoDetailFragment::class.java.simpleName
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        // The result is passed on after super, and only when a fragment with that tag is found;
        // otherwise it is dropped.
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        waterMarkView?.onDestroy()
    }
    /**
     * Back pops one entry while more than one is on the stack, otherwise it finishes. Other keys
     * (volume and the rest) go on to the default handling.
     */
    override  fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With a count of 1 the activity finishes instead of popping that last entry. With a
            // count of 2 one entry is popped and the activity stays.
            if (supportFragmentManager.backStackEntryCount > 1){
                supportFragmentManager.popBackStackImmediate()
            }else{
                finish()
            }
            // Back is always consumed here, so super.onKeyDown never sees it.
            return true
        }
        return super.onKeyDown(keyCode, event)

    }

    /** The title bar's back button follows the same rule as the back key. */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 1) supportFragmentManager.popBackStackImmediate() else finish()
    }
}

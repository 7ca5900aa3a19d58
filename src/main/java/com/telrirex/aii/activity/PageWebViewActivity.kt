/*
 * Hosts a web page fragment in a full-screen activity. onCreate reads a url and title from the
 * intent extras that openPage writes. It finishes at once when the url is empty, and otherwise
 * installs the fragment and lays a user watermark over the content view. Back presses, activity
 * results, the title bar, the immersion bar and the float-view state are all delegated to that
 * fragment, so they rely on onCreate having created it. Location is resumed on create when the
 * network is connected and again on every resume.
 */
package com.telrirex.aii.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.telrirex.aii.R
import com.telrirex.aii.fragment.PageWebViewFragment
import com.telrirex.aii.media.audiorecord.AudioRecordService
import com.telrirex.aii.util.business.WaterMarkUtils
import com.gyf.immersionbar.ImmersionBar
import library.LocationService
import library.NetworkUtils
import me.aurelion.x.ui.view.watermark.WaterMarkView

class PageWebViewActivity : AppCompatActivity() {
    /**
     * Assigned only in onCreate's non-empty-url branch. Every member that reads it (back, results,
     * titleBar, immersionBar, showFloatView) needs that branch to have run.
     */
    private lateinit var mPageWebViewFragment: PageWebViewFragment

    private var waterMarkView: WaterMarkView? = null
    var videoMap: MutableMap<String, Int> = HashMap()
    val titleBar: View?
        get() = mPageWebViewFragment.getTitleBarView()
    val immersionBar: ImmersionBar?
        get() = mPageWebViewFragment.immersionBar

    var videoUrl: String? = null

    fun refreshIfConnected(context: Context) {
        if (NetworkUtils.isConnected(context)) {
            LocationService.getInstance().resumeLocation()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The fragment's chrome client gets the result before the default handling, so it can
        // answer the request codes it started.
        mPageWebViewFragment.webChromeClient.handleActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)

    }


    /**
     * While the fragment reports no back button, back presses are swallowed. Otherwise the
     * activity's default back handling runs only when handleBackPressed returns false.
     */
    override fun onBackPressed() {
        if (mPageWebViewFragment.showBackButton) {
            if (mPageWebViewFragment.handleBackPressed()) return else super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pagewebview)
        val contentView: ViewGroup = findViewById(android.R.id.content)
        //添加水印
        waterMarkView = WaterMarkUtils.getInstance().addUserWaterMark(this, contentView)
        // Missing extras become empty strings, so an intent without URL_KEY ends in finish() below
        // rather than carrying a null url.
        val title: String = intent.getStringExtra(TITLE_KEY) ?: ""
        val url: String = intent.getStringExtra(URL_KEY) ?: ""

        // Only an empty url is rejected here, while openPage also rejects blank ones such as "  ".
        // A whitespace url can therefore only arrive through an intent that openPage did not
        // build.
        if (url.isEmpty()) {
            finish()
        } else {
            val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()

            mPageWebViewFragment =
                PageWebViewFragment.newInstance(title, url, "", true)
            // Replacing rather than adding, under the class simple name as tag, leaves just this
            // fragment in fl_container. commit() applies the change asynchronously, after onCreate
            // returns.
            transaction.replace(
                R.id.fl_container,
                mPageWebViewFragment,
                PageWebViewFragment::class.java.simpleName
            )
            transaction.commit()
            refreshIfConnected(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        waterMarkView?.onDestroy()
    }


    /**
     * Unlike refreshIfConnected, this resumes location on every resume with no connectivity check. A
     * showing recording dialog is dismissed and recording restarts.
     */
    override fun onResume() {
        super.onResume()
        LocationService.getInstance().resumeLocation()
        if (AudioRecordService.instance != null && (AudioRecordService.instance!!.dialog?.isShowing == true)) {
            AudioRecordService.instance!!.dialog?.dismiss()
            AudioRecordService.instance?.startRecording()
        }
    }

    companion object {

        /**
         * These extra names are shared by openPage, which writes them, and onCreate, which reads
         * them.
         */
        const val TITLE_KEY = "title_key"
        const val URL_KEY = "url_key"
        fun openPage(context: Context, url: String, title: String) {
            // Nothing is started for a blank url.
            if (url.isBlank()) {
                return
            }
            val webIntent = Intent(context, PageWebViewActivity::class.java)
            webIntent.putExtra(URL_KEY, url)
            webIntent.putExtra(TITLE_KEY, title)
            context.startActivity(webIntent)
        }


    }

    fun showFloatView(): Boolean {

        // Reads the fragment's examViewVisible flag. Like the other delegates, it needs the
        // fragment created in onCreate.
        return mPageWebViewFragment.examViewVisible
    }
}

/*
 * Hosts one web page in a WebView and answers its JavaScript through a single bridge handler,
 * "invokeNative", whose requests carry a method name and a data string. registerBridgeHandler
 * passes each request to handleMethod, which dispatches to a private routine that reads the
 * parameters and replies through sendSuccess or sendCodeResponse with a JSON envelope of code,
 * message and data. Requests that leave for another activity (camera, gallery) keep their reply
 * callback in jsCallback and finish in onActivityResult, so that field must be set before such a
 * result arrives. Video upload progress is pushed back to the page with evaluateJavascript, while
 * location, cache, recording and exam-view requests go to shared singletons.
 */
package com.telrirex.aii.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.app.NotificationManagerCompat
import com.telrirex.aii.R
import com.telrirex.aii.activity.CameraActivity
import com.telrirex.aii.activity.DownloadFolderActivity
import com.telrirex.aii.activity.MainActivity
import com.telrirex.aii.activity.PageWebViewActivity
import com.telrirex.aii.activity.PhotoDetailActivty
import com.telrirex.aii.base.fragment.BaseFragment
import com.telrirex.aii.dialog.NetWarningDialog
import com.telrirex.aii.exception.WebViewException
import com.telrirex.aii.media.audiorecord.AudioRecordService
import com.telrirex.aii.model.VideoCacheModel
import com.telrirex.aii.oss.VideoUploadComponent
import com.telrirex.aii.webview.WebViewJavascriptBridge
import com.google.android.material.button.MaterialButton
import com.kennyc.view.MultiStateView
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.fragment_webview.*
import library.ActivityHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import library.AppContextHolder
import library.ActivityStack
import library.BaseObserver
import library.ExamViewManager
import library.GlobalData
import library.ImageCompressor
import library.ImageUtils
import com.gyf.immersionbar.ImmersionBar
import library.LoadingDialog
import library.LocalCache
import library.LocalMediaBuilder
import library.LocationService
import library.LocationUtils
import library.Log2
import library.NetworkUtils
import io.reactivex.Observable
import library.TokenInvalidEvent
import library.PageWebViewClient
import library.PermissionHelper
import library.PermissionUtils
import library.PictureImageEngine
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.PictureSelector
import io.reactivex.schedulers.Schedulers
import library.SettingsLauncher
import library.PreferenceUtils
import library.FragmentVisibleListener
import library.StorageConfig
import library.TimeUtil
import library.ToastUtil
import library.WebViewChromeClient
import library.WebViewLoadListener
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder

/**
 * Implements WebViewLoadListener so the page client can switch the MultiStateView between content
 * and error, and FragmentVisibleListener with an empty handler.
 */
class PageWebViewFragment : BaseFragment(), WebViewLoadListener, FragmentVisibleListener {


    companion object Factory {

        /**
         * Packs the values into arguments under the same keys initView reads back; initView
         * unwraps the three strings with !!, which holds because these parameters are non-null.
         * showRight defaults to false here while the field defaults to true, and the argument wins
         * because initView overwrites the field.
         */
        fun newInstance(
            title: String, pageUrl: String, searchUrl: String, showLeft: Boolean = false,
            showRight: Boolean = false
        ): PageWebViewFragment {
            val pageWebViewFragment = PageWebViewFragment()
            val bundle = Bundle()
            bundle.putString("title_key", title)
            bundle.putString("url_key", pageUrl)
            bundle.putString("search_url_key", searchUrl)
            bundle.putBoolean("showLeft", showLeft)
            bundle.putBoolean("showRight", showRight)
            pageWebViewFragment.arguments = bundle
            return pageWebViewFragment
        }
    }


    /**
     * Title shown in the title bar at start; setNavigationBar can replace the displayed text later
     * without touching this field.
     */
    private var title = ""

    /**
     * Address loaded in initView; updatePermissionTips also checks it for "/hybrid/order" to
     * decide whether the permission tip bar may appear.
     */
    private var url = ""

    /**
     * Page opened by the right title-bar icon when showRight is true.
     */
    private var searchUrl = ""

    /**
     * Set by AudioRecordCallback and cleared by stopAudioRecord; while it is non-empty, every
     * onActivityResult restarts recording with this id.
     */
    private var orderId = ""

    //navigation bar params
    //是否显示返回按钮
    var showBackButton = true
        /**
         * Changed only by setNavigationBar; when false, handleBackPressed consumes back presses
         * that the web history cannot handle.
         */
        private set

    private lateinit var llTip: LinearLayout
    private lateinit var btnStartGps: Button
    private lateinit var btnStart: Button

    private var showLeft = false
    private var showRight = true

    /**
     * 当前ExamView是否显示
     */
    var examViewVisible = false
        /**
         * Tracks the last showExamView or hideExamView request from the page.
         */
        private set
    /**
     * Reply channel for requests answered later (camera, gallery, video, network dialog). It must
     * be assigned before onActivityResult, showNetWarningDialog or resumeVideoUploadTask read it;
     * reading it first throws UninitializedPropertyAccessException. Each new request overwrites
     * it, so only the latest pending request gets the answer.
     */
    private lateinit var jsCallback: WebViewJavascriptBridge.ResponseCallback

    /**
     * Built on first access, which is registerBridgeHandler, so mWebView and its progress bar must
     * exist by then.
     */
    val webChromeClient: WebViewChromeClient by lazy {
        WebViewChromeClient(
            mActivity, mWebView.progressBar
        )
    }

    override fun onVisibleChanged(isVisible: Boolean) {
    }

    /**
     * Tied to the fragment lifecycle; its progress callback calls updateVideoProgress on the page,
     * for example updateVideoProgress('abc',1,40) for fileId abc, status 1 and progress 40. The
     * safe call skips the script once mWebView is gone.
     */
    val videoUploadComponent: VideoUploadComponent by lazy {
        VideoUploadComponent(lifecycle) { fileId, status, progress ->
            mWebView?.evaluateJavascript(
                "javascript:updateVideoProgress('$fileId',$status,$progress);", null
            )
        }
    }

    /**
     * Id the page sent with selectVideo or resumeVideoUpload; onActivityResult copies it into the
     * VideoCacheModel and the reply.
     */
    private var fileId: String? = null

    /**
     * Taken from selectPicFromAlbum; the value "1" makes compressImageObservable add a compression
     * step.
     */
    private var sizeType: String? = null

    lateinit var immersionBar: ImmersionBar


    //insert js bridge method begin
    fun canGoBack(): Boolean {
        return mWebView.canGoBack()
    }

    /**
     * 处理返回操作，返回true表示已处理
     */
    fun handleBackPressed(): Boolean {
        // Web history comes first. If there is none, the press counts as handled only when the
        // back button is hidden, so a page that sent showBackButton 1 keeps the user from leaving
        // by the system back key.
        if (canGoBack()) {
            goBackWebView()
            return true
        }
        return !showBackButton
    }

    fun getTitleBarView(): View {
        return mTitleBar
    }

    fun goBackWebView() {
        mWebView.goBack()
    }

    private fun closeCurrentPage() {
        // Location updates are stopped before the host activity closes so they do not keep running
        // after the page is gone.
        LocationService.getInstance().stopLocation()
        mActivity.finish()
    }

    private fun closeAllWebViews() {
        val intent = Intent(mActivity, MainActivity::class.java)
        // CLEAR_TOP finishes every activity above an existing MainActivity, and SINGLE_TOP lets
        // that instance receive the intent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    private fun openDownloadFolder() {
        startActivity(Intent(mActivity, DownloadFolderActivity::class.java))
    }

    /**
     * 保存本地键值对缓存数据
     */
    private fun setLocalCache(
        data: String, raw: WebViewJavascriptBridge.ResponseCallback
    ) {
        // The reply is sent only from LocalCache.put's completion callback. A missing key becomes
        // "" and a missing minSaveTime becomes 0 through the opt getters; only unparsable JSON
        // reaches the -6 branch.
        try {
            val jsonObject = JSONObject(data)
            val key = jsonObject.optString("key")
            val cacheVal = jsonObject.optString("value")
            val minCacheTimeStamp = jsonObject.optLong("minSaveTime")
            LocalCache.put(key, cacheVal, minCacheTimeStamp) {
                sendSuccess(JSONObject(), raw)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            sendCodeResponse(-6, raw)
        }
    }

    /**
     * 根据传入的key key_val同时删除本地对应的缓存数据
     */
    private fun removeLocalCache(data: String, raw: WebViewJavascriptBridge.ResponseCallback) {
        // Like setLocalCache, success is reported from the remove callback, so the page hears back
        // only after LocalCache finishes.
        try {
            val jsonObject = JSONObject(data)
            val key = jsonObject.optString("key")
            LocalCache.remove(key) {
                sendSuccess(JSONObject(), raw)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            sendCodeResponse(-6, raw)
        }
    }

    /**
     * JS调用Native,上报H5异常日志
     *
     */
    private fun collectExceptionLog(dataStr: String, raw: WebViewJavascriptBridge.ResponseCallback) {
        try {
            val jsonObject = JSONObject(dataStr)
            val content: CharSequence? = jsonObject.optString("content")
            // Only non-empty content is written to the log; the success path sends no reply to the
            // page.
            if (!content.isNullOrEmpty()) {
                Log2.log("webview", WebViewException("H5 上报异常：$content").toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            sendCodeResponse(-6, raw)
        }
    }

    /**
     * 获取本地缓存数据
     *
     * @param dataStr
     */
    private fun getLocalCacheValue(dataStr: String, raw: WebViewJavascriptBridge.ResponseCallback) {
        try {
            val jsonObject = JSONObject(dataStr)
            val key = jsonObject.optString("key")
            // org.json's put drops a key whose value is null, so a missing cache entry reaches the
            // page as data without a value field.
            val value = LocalCache.get(key)
            val data = JSONObject()
            data.put("value", value)
            sendSuccess(data, raw)
        } catch (e: Exception) {
            e.printStackTrace()
            sendCodeResponse(-6, raw)
        }
    }

    /**
     * 判断是否打开通知
     */
    private fun sendNotificationStatus(raw: WebViewJavascriptBridge.ResponseCallback) {
        try {
            val jsonObject = JSONObject()
            // Status is sent as the string "1" or "0", not as a boolean.
            jsonObject.put(
                "status",
                if (NotificationManagerCompat.from(mActivity).areNotificationsEnabled()) "1" else "0"
            )
            sendSuccess(jsonObject, raw)
        } catch (e: Exception) {
            e.printStackTrace()
            sendCodeResponse(-6, raw)
        }
    }

    /**
     * 获取手机网络状态
     */
    private fun sendNetworkType(raw: WebViewJavascriptBridge.ResponseCallback) {
        // The callback is also stored in jsCallback, so it stays the target of later deferred
        // replies until another request replaces it.
        jsCallback = raw
        try {
            val jsonObject = JSONObject()
            jsonObject.put("type", NetworkUtils.getNetworkType())
            sendSuccess(jsonObject, jsCallback)
        } catch (e: Exception) {
            e.printStackTrace()
            sendCodeResponse(-6, raw)
        }
    }

    /**
     * 打开相机拍照
     */
    private fun openCameraFromJs(
        dataStr: String, raw: WebViewJavascriptBridge.ResponseCallback
    ) {
        // No reply is sent here; request code 999 is matched in onActivityResult, which answers
        // through jsCallback with the photo as base64.
        jsCallback = raw
        try {
            val jsonObject = JSONObject(dataStr)
            val imgSizeType = jsonObject.optString("sizeType")
            val imgDirection = jsonObject.optString("cameraDirection")
            val intent = Intent(context, CameraActivity::class.java)
            intent.putExtra("sizeType", imgSizeType)
            intent.putExtra("cameraDirection", imgDirection)
            startActivityForResult(intent, 999)
        } catch (err: Exception) {
            err.printStackTrace()
            sendCodeResponse(-6, raw)
        }
    }

    /**
     * 获取相机拍摄的图片
     */
    private fun getCameraImage(dataStr: String, raw: WebViewJavascriptBridge.ResponseCallback) {
        val activity = requireActivity()
        // Only onGranted is overridden, so the camera opens, and jsCallback is set, only after the
        // permission is granted.
        PermissionHelper.requestCamera(activity, object : PermissionHelper.Callback {
            override fun onGranted() {
                openCameraFromJs(dataStr, raw)
            }
        })
    }


    //选择图片的类型： 1:压缩,0:原图
    private fun selectPictureFromAlbum(dataStr: String, raw: WebViewJavascriptBridge.ResponseCallback) {
        // The chosen sizeType is kept in a field because the selection result arrives later in
        // onActivityResult under CHOOSE_REQUEST.
        jsCallback = raw
        try {
            val jsonObject = JSONObject(dataStr)
            sizeType = jsonObject.optString("sizeType")

            //从相册选图
            val pictureSelectionModel =
                PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(PictureImageEngine.getInstance())
                    .isCamera(false).maxSelectNum(1)

            // maxSelectNum(1) guarantees at most one item, which is why onActivityResult reads
            // only index 0.
            pictureSelectionModel.forResult(PictureConfig.CHOOSE_REQUEST)
        } catch (e: Exception) {
            e.printStackTrace()
            sendCodeResponse(-6, raw)
        }
    }

    private fun selectVideoFromAlbum() {
        // Recording is stopped before the gallery opens; onActivityResult starts it again when
        // orderId is still set. The video directory is created first because compressed output is
        // written there.
        AudioRecordService.stop(requireContext())
        val file = File(StorageConfig.VIDEO_DIR)
        if (!file.exists()) {
            file.mkdirs()
        }
        PictureSelector.create(this).openGallery(PictureMimeType.ofVideo())
            .isAndroidQTransform(true)
            .maxSelectNum(1)
            .loadImageEngine(PictureImageEngine.getInstance())
            .compress(true)
            .compressQuality(70)//图片质量
            .videoMaxSecond(21)
            .recordVideoSecond(20)
            .compressSavePath(file.absolutePath)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    private fun selectVideoFromJs(dataStr: String, raw: WebViewJavascriptBridge.ResponseCallback) {
        jsCallback = raw
        try {
            val jsonObject = JSONObject(dataStr)
            // fileId is saved before the network checks so that the later result and upload use
            // this id. With no connection the user sees a toast and the page gets no reply.
            fileId = jsonObject.optString("id")
            //首先检查网络
            if (!NetworkUtils.isConnected(mActivity)) {
                ToastUtil.show("网络未连接，请检查当前网络")
                return
            }

            //其次检查是否允许非Wi-Fi环境下上传
            if (!NetworkUtils.isWifi(mActivity)) {
                // Off Wi-Fi the user must confirm in the dialog; confirming opens the gallery,
                // dismissing replies -7 through jsCallback.
                showNetWarningDialog { selectVideoFromAlbum() }
                return
            }
            selectVideoFromAlbum()
        } catch (e: Exception) {
            e.printStackTrace()
            sendCodeResponse(-6, raw)
        }
    }


    /**
     * Applies the same connection and Wi-Fi gate as selectVideoFromJs; JSON parsing happens later
     * in resumeVideoUploadTask, which has its own -6 handling.
     */
    private fun resumeVideoUploadFromJs(dataStr: String, raw: WebViewJavascriptBridge.ResponseCallback) {
        jsCallback = raw
        if (!NetworkUtils.isConnected(mActivity)) {
            ToastUtil.show("网络未连接，请检查当前网络")
            return
        }
        //检查当前网络是否允许上传视频
        if (!NetworkUtils.isWifi(mActivity)) {
            showNetWarningDialog { resumeVideoUploadTask(dataStr) }
            return
        }
        resumeVideoUploadTask(dataStr)
    }

    /**
     * 非Wi-Fi环境下的上传提示，取消时通知H5
     */
    fun showNetWarningDialog(onConfirm: () -> Unit) {
        // The dismiss action answers through jsCallback rather than a parameter, so callers must
        // store their callback before opening the dialog.
        val dialog = NetWarningDialog(mActivity)
        dialog.setKnowListener {
            sendCodeResponse(-7, jsCallback)
        }
        dialog.setWorkNowListener(onConfirm)
        dialog.show()
    }

    /**
     * JS通知Native进行定位
     */
    private fun getLocationFromJs(raw: WebViewJavascriptBridge.ResponseCallback) {
        val isLocationServiceOn = LocationUtils.isGpsEnabled(context)
        // With GPS off the page gets -4 at once and no location request starts.
        if (!isLocationServiceOn) {
            sendCodeResponse(-4, raw)
            return
        }

        LocationService.getInstance().startLocation {
            // requestLocation runs from the LocationService callback, so the reply is sent only
            // after the location service reports.
            requestLocation(raw)
        }
    }

    /**
     * 开始录音，JS 回调 "startRecord" 方法
     *
     * @param dataStr
     * @param raw
     */
    private fun startAudioRecord(dataStr: String, raw: WebViewJavascriptBridge.ResponseCallback) {
        Log2.d("AudioRecordService", "录音功能被h5启动")
        val activity = requireActivity()
        // The parameters and reply callback travel inside AudioRecordCallback, which reads orderId
        // and starts recording once the permission is granted.
        PermissionHelper.requestRecordAudio(
            activity,
            AudioRecordCallback(
                dataStr, this, raw
            )
        )
    }

    /**
     * 停止录音，JS 回调 "stopRecord" 方法
     */
    private fun stopAudioRecord() {
        AudioRecordService.stop(context)
        // Clearing orderId stops onActivityResult from restarting recording; no reply is sent to
        // the page.
        orderId = ""
        Log2.d("AudioRecordService", "录音功能被h5停止")
    }

    /**
     * 根据传入的内容，设置标题栏
     */
    private fun setNavigationBar(
        jsonParam: String, raw: WebViewJavascriptBridge.ResponseCallback
    ) {
        // Every field is optional: opt getters give -1, "", or 0 when missing, and each part of
        // the bar changes only when its value is present.
        try {
            val jsonObject = JSONObject(jsonParam)

            val showBackButton = jsonObject.optInt("showBackButton", -1)
            val title = jsonObject.optString("title")
            val rightItemText = jsonObject.optString("rightItemText")
            val rightItemUrl = jsonObject.optString("gotoUrl")
            val callbackFunNameSec = jsonObject.optString("clickCallBack")
            val rightTextColorStr = jsonObject.optString("rightTextColor")
            val rightTextFrame = jsonObject.optInt("rightTextFrame", 0)

            // Success is reported before the bar is changed.
            sendSuccess(JSONObject(), raw)

            // A dark grey default is kept when rightTextColor is empty or unparsable, because
            // parseColor throws and the empty catch ignores it.
            var rightTextColor = Color.parseColor("#383838")
            try {
                rightTextColor = Color.parseColor(rightTextColorStr)
            } catch (e: Exception) {
            }

            //显示或隐藏窗口返回按钮
            if (showBackButton != -1) {
                this.showBackButton = showBackButton == 0
                mTitleBar.setLeftVisibility(if (showBackButton == 0) View.VISIBLE else View.GONE)
            }

            //改变标题栏左侧按钮点击事件
            mTitleBar.setLeftClickListener {
                if (mWebView.canGoBack()) {
                    mWebView.goBack()
                } else {
                    mActivity.finish()
                }
            }

            //设置标题
            if (!TextUtils.isEmpty(title)) {
                mTitleBar.setTitle(title)
            }

            //根据rightItemText控制显示右侧按钮及文字
            if (TextUtils.isEmpty(rightItemText)) {
                mTitleBar.setTagVisibility(View.GONE)
            } else {
                mTitleBar.setTagText(rightItemText)
                mTitleBar.setTagVisibility(View.VISIBLE)
                //设置右侧字体颜色
                mTitleBar.setTagTextColor(rightTextColor)

                //添加点击事件处理：有跳转地址则打开新页面，否则执行H5回调
                mTitleBar.setTagClickListener {
                    // gotoUrl takes priority and opens a new PageWebViewActivity. Otherwise the
                    // callback string runs as a javascript: URL, so "onRightClick()" becomes
                    // javascript:onRightClick();.
                    if (!TextUtils.isEmpty(rightItemUrl)) {
                        val intent = Intent(mActivity, PageWebViewActivity::class.java)
                        intent.putExtra("url_key", rightItemUrl)
                        startActivity(intent)
                    } else if (!TextUtils.isEmpty(callbackFunNameSec)) {
                        mWebView.loadUrl("javascript:$callbackFunNameSec;")
                    }
                }

                // Frame value 1 draws the border in the text color; any other value makes it
                // transparent.
                if (rightTextFrame == 1) {
                    //添加边框并设置颜色
                    mTitleBar.setTagColor(rightTextColor)
                } else {
                    mTitleBar.setTagColor(Color.TRANSPARENT)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            sendCodeResponse(-6, raw)
        }
    }

    /**
     * Nested and not inner, so it holds no reference to the fragment. Its dialog attaches to
     * whatever activity ActivityStack reports as current when onPreExecute first touches it.
     */
    class DownloadTask : AsyncTask<String, String, File?>() {

        private val progressDialog: LoadingDialog by lazy {
            LoadingDialog(ActivityStack.getInstance().mCurrentActivity!!)
        }

        /**
         * Opens the connection with 15-second connect and read timeouts, picks a file name, and
         * streams the body into the download directory. It returns the written file, or null on
         * any I/O failure.
         */
        override fun doInBackground(vararg urls: String): File? {
            val connection: HttpURLConnection
            val responseCode: Int
            try {
                val url = URL(urls[0])
                connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                // Reading responseCode performs the connection, so network failures end here with
                // null, and onPostExecute only dismisses the dialog.
                responseCode = connection.responseCode
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
            var fileName: String? = null
            // A file name is worked out only for 200 responses; for other codes fileName stays
            // null and the later fallback guesses one from the URL.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 尝试从Content-Disposition响应头信息中获取文件名
                var contentDisposition: String? = null
                try {
                    contentDisposition = connection.getHeaderField("Content-Disposition")
                    if (contentDisposition.isNullOrEmpty()) {
                        // 尝试从URL中获取文件名
                        val path = connection.url.file
                        // With no Content-Disposition header the last path segment is used, so
                        // /files/report.pdf gives report.pdf.
                        fileName = path.substring(path.lastIndexOf("/") + 1)
                    } else {
                        // Takes everything after "filename=", URL-decodes it and strips double
                        // quotes, so attachment; filename="a%20b.pdf" becomes a b.pdf.
                        val startIndex = contentDisposition.indexOf("filename=") + "filename=".length
                        val fileNameWithQuotes = contentDisposition.substring(startIndex)
                        val decodedName = URLDecoder.decode(fileNameWithQuotes, "UTF-8")
                        contentDisposition = decodedName
                        // 处理包含引号的情况
                        fileName = decodedName.replace("\"", "")
                    }
                } catch (ioex: Exception) {
                    // If decoding fails, the raw header text becomes the name; it is reduced to
                    // its last path part further down.
                    fileName = contentDisposition
                }

                // An empty result falls back to the current time in milliseconds, so a 200
                // response always ends with a non-empty name.
                if (TextUtils.isEmpty(fileName)) {
                    // 使用当前时间作为文件名
                    fileName = System.currentTimeMillis().toString()
                }
            }
            // 根据URL推测文件名称
            val finalName: String = if (fileName.isNullOrEmpty()) {
                URLUtil.guessFileName(urls[0], null, null)
            } else {
                fileName
            }
            // 只保留文件名部分，防止写到下载目录之外
            val outputFile = File(StorageConfig.getOrCreateDir(StorageConfig.DOWNLOAD_DIR), File(finalName).name)
            val input: InputStream = try {
                connection.inputStream
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
            return try {
                // Copies in 10 KB chunks; use closes both streams and finally disconnects whether
                // or not the copy succeeded.
                input.use { stream ->
                    FileOutputStream(outputFile).use { output ->
                        val data = ByteArray(1024 * 10)
                        var count: Int = 0
                        while (stream.read(data).also { count = it } != -1) {
                            output.write(data, 0, count)
                        }
                    }
                }
                outputFile
            } catch (e: IOException) {
                e.printStackTrace()
                null
            } finally {
                connection.disconnect()
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Runs on the main thread before the background work, which is where the lazy dialog
            // gets created.
            progressDialog.showMessage("下载中...")
        }

        override fun onPostExecute(result: File?) {
            super.onPostExecute(result)
            // A toast is shown only on success; the dialog is dismissed in both cases.
            if (result != null) {
                ToastUtil.show("文件已下载至：" + result.absolutePath)
            }
            progressDialog.dismiss()
        }
    }

    /**
     * 页面下载文件
     */
    private fun downloadFile(jsonParam: String, raw: WebViewJavascriptBridge.ResponseCallback) {
        // Only bad JSON is reported to the page; an empty url gives just a toast, and a started
        // download sends no reply.
        try {
            val jsonObject = JSONObject(jsonParam)
            val downloadUrl = jsonObject.optString("url")

            if (TextUtils.isEmpty(downloadUrl)) {
                ToastUtil.show("文件下载地址为空,请与管理员联系")
            } else {
                DownloadTask().execute(downloadUrl)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            sendCodeResponse(-6, raw)
        }
    }

    /**
     * Maps each method name to one routine; unknown names reply -1. Several branches, such as
     * openDownloadsDir or stopRecord, do their work without replying.
     */
    private fun handleMethod(method: String, jsonParam: String, raw: WebViewJavascriptBridge.ResponseCallback) {
        //处理通用功能
        Log2.d("webview", method)
        when (method) {
            "getNetworkType" -> {  //Native获取当前网络状态
                sendNetworkType(raw)
            }

            "setNavigationBar" -> {  //页面需要设置标题及相应的按钮
                setNavigationBar(jsonParam, raw)
            }

            "openDownloadsDir" -> {  //打开应用下载目录
                openDownloadFolder()
            }

            "closeWebViews" -> {  //关闭所有Activity跳转到MainActivity
                closeAllWebViews()
            }

            "closeCurrentWebView" -> {  //关闭当前页面
                closeCurrentPage()
            }

            "setLocalCache" -> {  //保存本地键值对缓存数据
                setLocalCache(jsonParam, raw)
            }

            "removeLocalCache" -> {  //根据传入的key key_val同时删除本地对应的缓存数据
                removeLocalCache(jsonParam, raw)
            }

            "collectExceptionLog" -> {  //JS调用Native,上报H5异常日志
                collectExceptionLog(jsonParam, raw)
            }

            "getLocalCache" -> {  //获取本地缓存数据
                getLocalCacheValue(jsonParam, raw)
            }

            "getCameraImageData" -> {  //获取相机拍摄的图片
                getCameraImage(jsonParam, raw)
            }

            "selectPicFromAlbum" -> {  //从相册选择图片
                selectPictureFromAlbum(jsonParam, raw)
            }

            "openPhotosPage" -> {  //打开h5的相册证件照
                openPhotoDetail(jsonParam, raw)
            }

            "getNotificationStatus" -> {  //判断是否打开通知
                sendNotificationStatus(raw)
            }

            "selectVideo" -> {
                selectVideoFromJs(jsonParam, raw)
            }

            "resumeVideoUpload" -> {
                resumeVideoUploadFromJs(jsonParam, raw)
            }

            "getLocation" -> {  //JS通知Native进行定位,并返回位置信息
                getLocationFromJs(raw)
            }

            "toast" -> {  //h5想显示toast
                showToast(jsonParam, raw)
            }
            //开始录音，JS 回调 "startRecord" 方法
            "startRecord" -> {
                startAudioRecord(jsonParam, raw)
            }
            //停止录音，JS 回调 "stopRecord" 方法
            "stopRecord" -> {
                stopAudioRecord()
            }

            "gotoSystemSetting" -> {  //去系统设置页
                SettingsLauncher.openPermissionSettings(mActivity)
            }

            "showOfflineAlertView" -> {  //展示离线弹窗
                // Posted on the default EventBus; whichever subscriber handles TokenInvalidEvent
                // shows the offline alert.
                EventBus.getDefault().post(TokenInvalidEvent())
            }

            "showExamView" -> {
                showExamView()
            }

            "hideExamView" -> {
                hideExamView()
            }

            "downloadFile" -> {
                downloadFile(jsonParam, raw)
            }

            "openWebView" -> {
                openWebViewFromJs(jsonParam, raw)
            }

            else -> {  //未知功能
                sendCodeResponse(-1, raw)
            }
        }
    }

    /**
     * Permission callback for startRecord. It writes orderId back into the fragment so
     * onActivityResult can restart recording after camera or gallery screens.
     */
    private class AudioRecordCallback(
        private val dataStr: String, private val fragment: PageWebViewFragment,
        private val jsCallback: WebViewJavascriptBridge.ResponseCallback
    ) : PermissionHelper.Callback {
        override fun onGranted() {
            try {
                val jsonObject = JSONObject(dataStr)
                val orderId = jsonObject.optString("orderId")
                // Stored before starting, so a non-empty orderId marks recording that should
                // resume after other screens return.
                fragment.orderId = orderId
                AudioRecordService.start(
                    fragment.activity, orderId
                )
            } catch (e: Exception) {
                e.printStackTrace()
                fragment.sendCodeResponse(-6, jsCallback)
            }
        }
    }
    //handle method end


    override fun initView() {
        arguments?.let {
            // The !! unwraps hold for arguments built by newInstance; a fragment created without
            // those keys fails here.
            title = it.getString("title_key")!!
            url = it.getString("url_key")!!
            searchUrl = it.getString("search_url_key")!!
            showLeft = it.getBoolean("showLeft")
            showRight = it.getBoolean("showRight")
        }
        // ImmersionBar gets the title bar as its title view so the status-bar area is handled
        // above it, with dark status-bar text.
        immersionBar = ImmersionBar.with(this)
        immersionBar.titleBar(mTitleBar)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()

        mTitleBar.setLeftIcon(if (showLeft) R.drawable.search_back else 0)
        mTitleBar.setTitle(title)

        // The right icon opens searchUrl in a new page titled with the query string resource.
        if (showRight) {
            mTitleBar.setRightVisibility(View.VISIBLE)
            mTitleBar.setRightIcon(R.drawable.pic_jyk_icon_jyk_qzsh_)
            mTitleBar.setRightClickListener {
                PageWebViewActivity.openPage(mActivity, searchUrl, getString(R.string.query))
            }
        }


        // ActivityHelper is initialised with the host activity before the first page request.
        ActivityHelper.init(mActivity)
        //保存登录凭证到Cookies
        syncCookies(url)

        Log2.d("web", url)
        mWebView.loadUrl(url)

        //仅在开发、测试环境开启WebView调试
        val flavor = "master"
        // With flavor set to "master", none of the three names match, so WebView content debugging
        // is turned off.
        if (flavor != "develop" && flavor != "qa" && flavor != "beta") {
            WebView.setWebContentsDebuggingEnabled(false)
        } else {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        //断网重试
        val errorView = mMultiStateView.getView(MultiStateView.ViewState.ERROR)
        // The retry button in the error view reloads the page and puts the view back into its
        // loading state.
        errorView!!.findViewById<MaterialButton>(R.id.btn_retry).setOnClickListener {
            reloadWebView()
        }

        //注册JS接口
        registerBridgeHandler()
        // These lateinit views are read by updatePermissionTips from onResume, so they must be
        // bound before the first resume.
        llTip = rootView!!.findViewById(R.id.ll_tip)
        btnStartGps = rootView!!.findViewById(R.id.btn_start_gps)
        btnStart = rootView!!.findViewById(R.id.btn_start)
    }

    /**
     * Builds the reply from GlobalData.mLocationModel, so it reports whatever location is cached
     * there, not a new fix.
     */
    private fun sendLocationInfo(raw: WebViewJavascriptBridge.ResponseCallback) {
        val jsonObject = JSONObject()
        jsonObject.put("latitude", GlobalData.mLocationModel.latitude)
        jsonObject.put("longitude", GlobalData.mLocationModel.longitude)
        jsonObject.put("province", GlobalData.mLocationModel.province)
        jsonObject.put("city", GlobalData.mLocationModel.city)
        jsonObject.put("area", GlobalData.mLocationModel.area)
        jsonObject.put("street", GlobalData.mLocationModel.street)
        jsonObject.put("address", GlobalData.mLocationModel.address)
        sendSuccess(jsonObject, raw)
    }

    private fun requestLocation(raw: WebViewJavascriptBridge.ResponseCallback) {
        try {
            //尚无定位数据时从定位sdk获取
            if ("0.0" == GlobalData.mLocationModel.latitude) {

                // A missing SDK result or a non-zero errorCode counts as failure, and the page
                // gets -3.
                if (LocationService.getInstance().mAMapLocation == null
                    || LocationService.getInstance().mAMapLocation.errorCode != 0
                ) {

                    if (LocationService.getInstance().mAMapLocation != null) {
                        Exception(
                            "定位失败, code：" + LocationService.getInstance().mAMapLocation.errorCode +
                                    "; errorInfo:" + LocationService.getInstance().mAMapLocation.errorInfo
                        )
                    } else {
                        Exception("定位失败：LocationService.mAMapLocation 为空")
                    }
                    sendCodeResponse(-3, raw)
                    return
                }

                // Coordinates are stored as strings, and SDK district fills the area field.
                GlobalData.mLocationModel.latitude = LocationService.getInstance().mAMapLocation.latitude.toString()
                GlobalData.mLocationModel.longitude = LocationService.getInstance().mAMapLocation.longitude.toString()
                GlobalData.mLocationModel.province = LocationService.getInstance().mAMapLocation.province
                GlobalData.mLocationModel.city = LocationService.getInstance().mAMapLocation.city
                GlobalData.mLocationModel.area = LocationService.getInstance().mAMapLocation.district
                GlobalData.mLocationModel.street = LocationService.getInstance().mAMapLocation.street
                GlobalData.mLocationModel.address = LocationService.getInstance().mAMapLocation.address
            }

            //有经纬度但缺少区县信息时，先查询区县再返回
            if (GlobalData.mLocationModel.area.isNullOrEmpty()
                && GlobalData.mLocationModel.latitude.isNotEmpty()
                && GlobalData.mLocationModel.longitude.isNotEmpty()
            ) {
                LocationService.getDistrict(LocationService.getInstance().mAMapLocation)
                    .subscribe(object : BaseObserver<String>() {
                        override fun onNext(t: String) {
                            super.onNext(t)
                            GlobalData.mLocationModel.area = t
                            sendLocationInfo(raw)
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            sendLocationInfo(raw)
                        }
                    })
                return
            }
            sendLocationInfo(raw)
        } catch (e: Exception) {
            e.printStackTrace()
            sendCodeResponse(-6, raw)
        }
    }

    //展示ExamView
    private fun showExamView() {
        // Marks the view as visible, then prepares the shared ExamViewManager before showing it on
        // the host activity.
        examViewVisible = true
        val instance = ExamViewManager.getInstance()
        instance.prepare()
        instance.show(mActivity)
    }

    //隐藏ExamView
    private fun hideExamView() {
        examViewVisible = false
        ExamViewManager.getInstance().hide()
    }

    //打开证件照页面
    private fun openPhotoDetail(dataStr: String, raw: WebViewJavascriptBridge.ResponseCallback) {
        // Stores the callback in jsCallback but sends no reply of its own; the intent carries
        // caseNo and orderId under PhotoDetailActivty's keys.
        jsCallback = raw
        try {
            val jsonObject = JSONObject(dataStr)
            val orderId = jsonObject.optString("orderId")
            val caseNo = jsonObject.optString("caseNo")
            val intent = Intent(activity, PhotoDetailActivty::class.java)
            intent.putExtra(PhotoDetailActivty.caseNoKey, caseNo)
            intent.putExtra(PhotoDetailActivty.orderIdKey, orderId)
            activity?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            sendCodeResponse(-6, raw)
        }
    }

    private fun showToast(dataStr: String, raw: WebViewJavascriptBridge.ResponseCallback) {
        try {
            val jsonObject = JSONObject(dataStr)
            // A missing content key gives an empty toast and no reply; only bad JSON replies -6.
            val content = jsonObject.optString("content")
            ToastUtil.show(content)
        } catch (e: Exception) {
            e.printStackTrace()
            sendCodeResponse(-6, raw)
        }
    }

    private fun openWebViewFromJs(dataStr: String, raw: WebViewJavascriptBridge.ResponseCallback) {
        // Location is paused before another page opens.
        LocationService.getInstance().pauseLocation()
        openWebViewPage(dataStr, raw)
    }

    private fun openWebViewPage(dataStr: String, raw: WebViewJavascriptBridge.ResponseCallback) {
        try {
            val jsonObject = JSONObject(dataStr)
            val url = jsonObject.optString("url")

            val title = jsonObject.optString("title")

            // Success is reported before the new activity starts; the title extra is added only
            // when non-empty, so the new page falls back to its own default.
            sendSuccess(JSONObject(), raw)

            val intent = Intent(mActivity, PageWebViewActivity::class.java)
            intent.putExtra("url_key", url)
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("title_key", title)
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            sendCodeResponse(-6, raw)
        }
    }

    /**
     * 成功回调H5
     */
    private fun sendSuccess(data: JSONObject, raw: WebViewJavascriptBridge.ResponseCallback) {
        // Every success reply has the form {"code":0,"message":<request_success
        // text>,"data":<data>}. If building or delivering it throws, a -6 reply is tried instead.
        try {
            val jsonObject = JSONObject()
            jsonObject.put("code", 0)
            jsonObject.put("message", getString(R.string.request_success))
            jsonObject.put("data", data)
            raw.callback(jsonObject.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            sendCodeResponse(-6, raw)
        }
    }

    /**
     * 根据错误码生成错误信息并提示
     */
    private fun sendCodeResponse(code: Int, raw: WebViewJavascriptBridge.ResponseCallback) {
        try {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("code", code)
                var message = ""
                // Only -6, -4, -3, -2 and -1 have messages; any other code, such as -7 for a user
                // cancel, is sent without a message key. For example -4 gives
                // {"code":-4,"message":<location_fail_permission text>,"data":{}}.
                when (code) {
                    -6 -> message = getString(R.string.missing_essential_parameter)
                    -4 -> message = getString(R.string.location_fail_permission)
                    -3 -> message = getString(R.string.location_fail)
                    -2 -> message = getString(R.string.request_fail)
                    -1 -> message = getString(R.string.request_component_not_exist)
                }
                if (!message.isBlank()) {
                    jsonObject.put("message", message)
                }
                ToastUtil.show(message)
                jsonObject.put("data", JSONObject())
                raw.callback(jsonObject.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called by PageWebViewClient through the load listener; safe calls skip the update once the
     * view is gone.
     */
    override fun onPageFinished() {
        mMultiStateView?.viewState = MultiStateView.ViewState.CONTENT
    }

    override fun onReceivedError(
        view: WebView, errorCode: Int, description: String, failingUrl: String
    ) {
        mMultiStateView?.viewState = MultiStateView.ViewState.ERROR
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_webview
    }

    /**
     * The state goes to loading first; onPageFinished or onReceivedError later moves it to content
     * or error.
     */
    fun reloadWebView() {
        if (mMultiStateView != null) {
            mMultiStateView.viewState = MultiStateView.ViewState.LOADING
        }
        mWebView.reload()
    }

    /**
     * Finishes requests that left for another screen, answering through jsCallback. CHOOSE_REQUEST
     * handles both gallery images and videos; request code 999 is the camera.
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any returning result, whatever its request code, restarts recording when an orderId is
        // still stored, because selectVideoFromAlbum stopped it.
        if (!TextUtils.isEmpty(orderId)) {
            AudioRecordService.start(
                requireActivity(), orderId
            )
        }

        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Only the first item is read; the selectors are limited to one item.
                    val selectResult = PictureSelector.obtainMultipleResult(data)
                    val media = selectResult[0]
                    val mimeType = media.mimeType
                    // Only the exact MIME type video/mp4 takes the upload path.
                    if (mimeType == "video/mp4") {
                        val vcm = VideoCacheModel()
                        vcm.fileId = fileId
                        vcm.status = 1
                        vcm.progress = 0

                        // The compressed copy is preferred; otherwise Android Q and later use the
                        // transformed copy and older versions use the original path.
                        val path =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (media.isCompressed) media.compressPath else media.androidQToPath
                            } else {
                                if (media.isCompressed) media.compressPath else media.path
                            }

                        vcm.localPath = path
                        val file = File(path)
                        vcm.length = file.length()
                        vcm.name = file.name

                        val currentTimeStamp = TimeUtil.now()
                        vcm.createTime = currentTimeStamp

                        // The suffix keeps the dot, so a source path ending in clip.mp4 gives
                        // ".mp4" and ossFileName "injury/" + fileId + ".mp4".
                        val suffix = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val path = media.androidQToPath
                            path.substring(path.lastIndexOf("."))
                        } else {
                            val path = media.path
                            path.substring(path.lastIndexOf("."))
                        }
                        val result = JSONObject()
                        result.put("id", fileId)
                        result.put("uri", media.path)
                        result.put("status", 1)
                        result.put("progress", 0)
                        result.put("length", vcm.length)
                        result.put("name", vcm.name)
                        result.put("ossFileName", "injury/" + vcm.fileId + suffix)

                        // The page first gets the model's values with status 1 and progress 0;
                        // later progress arrives through updateVideoProgress once upload starts.
                        sendSuccess(result, jsCallback)
                        videoUploadComponent.upload(vcm)
                        return
                    }
                    // Images are optionally compressed and base64-encoded off the main thread,
                    // then the reply {"imgData": ...} is sent on the main thread.
                    if (PictureMimeType.isHasImage(media.mimeType)) {
                        val path = if (media.isCompressed) media.compressPath else media.path
                        compressImageObservable(
                            path, sizeType
                        ).map { localMedia ->
                            val dataStr = ImageUtils.imageToBase64(
                                if (localMedia.isCompressed) localMedia.compressPath else localMedia.path
                            )

                            JSONObject().put("imgData", dataStr)
                        }.observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : BaseObserver<JSONObject>() {

                                override fun onNext(t: JSONObject) {
                                    super.onNext(t)
                                    sendSuccess(t, jsCallback)
                                }

                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    sendCodeResponse(-6, jsCallback)
                                    ToastUtil.show(e.message)
                                }
                            })
                        return
                    }
                } catch (e: Exception) {
                    sendCodeResponse(-6, jsCallback)
                }
            } else {
                // A cancelled selection replies -7.
                sendCodeResponse(-7, jsCallback)
                return
            }
        } else if (requestCode == 999) {  //相机返回
            // The camera path always ends with a success reply; when the camera did not return
            // RESULT_OK, imgData is an empty string.
            val result = JSONObject()
            var compressImg = ""
            if (resultCode == Activity.RESULT_OK) {
                val media: LocalMedia? = data?.getParcelableExtra("localMedia")
                // A missing localMedia extra replies -6 and stops there.
                if (media == null) {  //拍摄失败
                    sendCodeResponse(-6, jsCallback)
                    return
                }
                try {
                    compressImg = ImageUtils.imageToBase64(
                        if (media.isCompressed) media.compressPath else media.path
                    )
                } catch (e: Exception) {
                    sendCodeResponse(-6, jsCallback)
                }
            }
            result.put("imgData", compressImg)
            sendSuccess(result, jsCallback)
        }
    }

    /**
     * Emits one LocalMedia built from the path on the io scheduler. When sizeType is "1", each
     * item passes through ImageCompressor.compress before the same object is emitted downstream,
     * so callers read compressPath or path depending on isCompressed.
     */
    fun compressImageObservable(path: String, sizeType: String?): Observable<LocalMedia> {
        var observable = Observable.create<LocalMedia> { emitter ->
            emitter.onNext(LocalMediaBuilder.build(path, null, 0))
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
        //sizeType为"1"时压缩图片
        if ("1" == sizeType) {
            observable = observable.flatMap { media ->
                ImageCompressor.compress(media)
                Observable.just(media)
            }
        }
        return observable
    }

    /**
     * 恢复视频上传，并将缓存的视频信息返回给H5
     */
    private fun resumeVideoUploadTask(dataStr: String?) {
        try {
            val jsonObject = JSONObject(dataStr)
            fileId = jsonObject.optString("id")

            val vcm = videoUploadComponent.findModelByFileId(fileId)
            //没有找到缓存的视频时，原样返回传入的数据
            if (vcm == null) {
                sendSuccess(jsonObject, jsCallback)
                return
            }

            // The suffix comes from the stored local path, so a path ending in .mp4 gives
            // "injury/<fileId>.mp4" as in onActivityResult.
            val suffix = vcm.localPath.substring(vcm.localPath.lastIndexOf("."))
            jsonObject.put("id", vcm.fileId)
            jsonObject.put("uri", vcm.localPath)
            jsonObject.put("status", vcm.status)
            jsonObject.put("progress", vcm.progress)
            jsonObject.put("length", vcm.length)
            jsonObject.put("name", vcm.name)
            jsonObject.put("ossFileName", "injury/" + vcm.fileId + suffix)

            sendSuccess(jsonObject, jsCallback)

            videoUploadComponent.upload(vcm)
        } catch (e: Exception) {
            e.printStackTrace()
            sendCodeResponse(-6, jsCallback)
        }
    }


    //注册JS接口
    private fun registerBridgeHandler() {
        // The page client reports load results back to this fragment, which drives the
        // MultiStateView.
        val webViewClient = PageWebViewClient(mActivity)
        webViewClient.setLoadListener(this)
        val bridge = WebViewJavascriptBridge(
            mActivity, mWebView, webViewClient, webChromeClient
        )
        bridge.registerHandler("invokeNative", object : WebViewJavascriptBridge.Handler {
            override fun handle(data: String, raw: WebViewJavascriptBridge.ResponseCallback) {
                try {
                    // A request looks like {"method":"toast","data":{"content":"hi"}}. optString
                    // turns the nested object into its JSON text, so handleMethod receives "toast"
                    // and {"content":"hi"}. A missing method replies -2.
                    val jsonObject = JSONObject(data)
                    val method = jsonObject.optString("method")
                    if (TextUtils.isEmpty(method)) {
                        sendCodeResponse(-2, raw)
                        return
                    }
                    val jsonParam = jsonObject.optString("data")

                    handleMethod(method, jsonParam, raw)
                } catch (e: Exception) {
                    e.printStackTrace()
                    sendCodeResponse(-6, raw)
                }
            }
        })
    }


    override fun onDestroy() {
        // The WebView is detached from its parent before being stopped, blanked and destroyed, all
        // before super.onDestroy.
        mWebView?.let { webView ->
            webView.parent?.let {
                (it as ViewGroup).removeView(webView)
            }
            webView.stopLoading()
            webView.settings.javaScriptEnabled = false
            webView.clearHistory()
            webView.loadUrl("about:blank")
            webView.removeAllViews()
            webView.destroy()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Notifies the page on every resume, including the first one, through its webViewDidAppear
        // function.
        mWebView.evaluateJavascript("javascript:webViewDidAppear();", null)
        updatePermissionTips()
    }

    /**
     * 显示工作台页面中权限开启状态提示
     */
    private fun updatePermissionTips() {
        // The tip bar is shown only on the work tab page and only while GPS or one of the
        // location, storage and microphone permissions is missing. btnStart covers the three
        // permissions and btnStartGps covers GPS, so with everything granted but GPS off only
        // btnStartGps is visible.
        val hasGps = LocationUtils.isGpsEnabled(requireContext())
        val hasLocationPer = PermissionUtils.hasPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val hasReadPhonePer = PermissionUtils.hasPermission(
            requireContext(),
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val hasMicroPer = PermissionUtils.hasPermission(
            requireContext(),
            Manifest.permission.RECORD_AUDIO
        )

        val isWorkTabpage = url.contains("/hybrid/order")
        //初始化权限提示(仅工作台页面)
        //全部权限都开时不显示提示
        if ((hasGps && hasLocationPer && hasReadPhonePer && hasMicroPer) || !isWorkTabpage) {
            llTip.visibility = View.GONE
        } else {
            llTip.visibility = View.VISIBLE
            //开启权限
            if (hasLocationPer && hasReadPhonePer && hasMicroPer) {
                btnStart.visibility = View.GONE
            } else {
                btnStart.visibility = View.VISIBLE
            }
            //开启手机gps
            if (hasGps) {
                btnStartGps.visibility = View.GONE
            } else {
                btnStartGps.visibility = View.VISIBLE
            }
        }

        //开启权限按钮的点击事件
        btnStart.setOnClickListener {
            SettingsLauncher.openPermissionSettings(requireContext())
        }
        btnStartGps.setOnClickListener {
            SettingsLauncher.openGpsSettings(requireContext())
        }
    }

    /**
     * Writes a token cookie for the page address using the stored token, or an empty value when
     * none is saved; an empty url writes nothing.
     */
    private fun syncCookies(url: String?) {
        if (TextUtils.isEmpty(url)) {
            return
        }

        val sb = StringBuilder()
        sb.append("token").append("=").append(PreferenceUtils.get(AppContextHolder.context, "token", ""))
        sb.append(";path=/;")
        sb.append("version=2.0.1")

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(url, sb.toString())
    }
}

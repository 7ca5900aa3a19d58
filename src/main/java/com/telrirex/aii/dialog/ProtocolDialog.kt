/*
 * Shows a non-cancelable consent dialog for the user agreement and privacy policy, and the back
 * key is also ignored. onCreate wires the buttons and fills the body text, and the two name views
 * open those documents in PageWebViewActivity. Agreeing saves a flag in preferences, calls
 * App.instance.initDelay and dismisses. Refusing closes nothing: showRefusePrompt rewrites the
 * same dialog into a second stage. That stage has a shorter notice, a clickable policy link, an
 * exit button in place of refuse, and a fixed content height. From there the user can still agree,
 * or exit, which ends the process.
 */
package com.telrirex.aii.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telrirex.aii.App
import com.telrirex.aii.R
import com.telrirex.aii.activity.PageWebViewActivity
import library.AppContextHolder
import library.PreferenceUtils
import library.StatusBarHelper
import kotlin.system.exitProcess

class ProtocolDialog(mContext: Context) : Dialog(mContext, R.style.Dialog) {

    /**
     * Every view field here is lazy and resolves on first use, which must come after
     * setContentView in onCreate.
     */
    private val contentView by lazy { findViewById<LinearLayout>(R.id.layout_content) }

    private val titleView by lazy { findViewById<TextView>(R.id.tv_title) }

    private val refuseBtn by lazy { findViewById<View>(R.id.tv_refuse) }

    private val agreeBtn by lazy { findViewById<TextView>(R.id.tv_agree) }

    private val contentText by lazy { findViewById<TextView>(R.id.tv_content) }

    private val protoText by lazy { findViewById<TextView>(R.id.tv_agreement_name) }

    private val privacyText by lazy { findViewById<TextView>(R.id.tv_privacy_name) }

    private val exitBtn by lazy { findViewById<TextView>(R.id.tv_exit) }

    /**
     * A clickable span that forwards taps to a lambda. updateDrawState skips super, so the default
     * link colour is not applied and only the underline is switched off. Colour is left to any
     * ForegroundColorSpan on the same range.
     */
    class CallbackSpan(val listener: () -> Unit) : ClickableSpan() {
        override fun onClick(widget: View) {
            listener.invoke()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false;
        }
    }

    /**
     * Covers the whole link text with both a colour span and a CallbackSpan. The
     * exclusive-exclusive flags keep text later added at either edge out of both spans.
     */
    private fun buildLinkSpan(color: Int, tc: () -> Unit): SpannableString {
        val linkText = "《隐私政策》"
        return SpannableString(linkText).also {
            it.setSpan(ForegroundColorSpan(color), 0, linkText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.setSpan(CallbackSpan(tc), 0, linkText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    companion object {

        fun onRefuseClicked(dialog: ProtocolDialog, view: View) {
            dialog.showRefusePrompt()
        }

        fun onAgreeClicked(dialog: ProtocolDialog, view: View) {
            // The flag is written before initDelay runs and before the dialog closes, and it is
            // stored as the string 1 rather than a boolean.
            PreferenceUtils.put(AppContextHolder.context, "isProtocolAgreed", "1")
            App.instance.initDelay()
            dialog.dismiss()
        }

        fun openUserAgreement(dialog: ProtocolDialog, view: View) {
            PageWebViewActivity.openPage(dialog.context, "https://static.example/wxapp/chakan/agreement/agreement.html", "")
        }

        fun openPrivacyPolicy(dialog: ProtocolDialog, view: View) {
            PageWebViewActivity.openPage(dialog.context, "https://h5.example/h5/#/privacy?appType=aii", "")
        }

        fun exitApp(view: View) {
            android.os.Process.killProcess(android.os.Process.myPid())
            exitProcess(0);
        }
    }

    private fun showRefusePrompt() {
        titleView.text = "需同意隐私政策才能继续使用"
        // Hides refuse and shows exit, so this stage offers only agree or exit.
        refuseBtn.visibility = View.GONE
        exitBtn.visibility = View.VISIBLE
        contentText.visibility = View.VISIBLE
        agreeBtn.text = "同意"
        // Replaces the content area's layout height with the pixel value dp2px returns for 200.
        contentView.layoutParams.height = StatusBarHelper.dp2px(200f)
        // The notice is followed by the link span from buildLinkSpan, and tapping it opens the
        // same privacy page as openPrivacyPolicy.
        contentText.text = SpannableStringBuilder("如果不同意该政策，你将无法继续使用好医探APP，点击可查看").append(buildLinkSpan(ContextCompat.getColor(context, R.color.colorPrimary)) {
            PageWebViewActivity.openPage(context, "https://h5.example/h5/#/privacy?appType=aii", "")
        })
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        contentText.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_agreement_layout)
        setCancelable(false)

        refuseBtn.setOnClickListener { onRefuseClicked(this, it) }
        agreeBtn.setOnClickListener { onAgreeClicked(this, it) }
        exitBtn.setOnClickListener { exitApp(it) }

        // This is the initial body text; showRefusePrompt later replaces it with the shorter
        // notice.
        contentText.text = "亲爱的用户，感谢使用本APP！\n" +
                "\n" +
                "在使用提供的产品和服务前，请您务必充分、仔细地阅读的《隐私政策》各条款。隐私政策帮助您了解我们为什么、以及如何收集、存储、使用和保护您的个人信息，您可以点击相应文件标题阅读完成内容。\n" +
                "您同意《隐私政策》。仅代表您已经了解本应用提供的功能，以及核心业务功能运行所必要的个人信息。法律法规要求取得单独同意方可进行处理的个人信息，我们会在您使用服务的过程中单独征求您的同意，并且如果您拒绝我们收集该部分个人信息，并不会影响您使用基本业务功能。例如，未经您的单独同意，我们不会主动向任何第三方共享您的个人信息。当您使用一些功能服务时，我们可能会在获得您的明示同意后，从授权第三方处获取、共享或向其提供信息。\n" +
                "请在使用前查阅上述清单和隐私政策。点击同意表示您已经理解并接受该隐私政策和相关清单，但相关企人信息权限不会默认开启，我们将在您使用相关功能前，另行征得您的同意后开启。权限开启后，您还可以随时通过设备设置关闭权限。您不同意开启权限，不影响其他与该权限无关的业务功能的正常使用。\n" +
                "\n" +
                "对于《服务协议》，点击同意即代表您已阅读并同意《服务协议》相关内容。"
        // These two views open the agreement and privacy pages, each with an empty title.
        protoText.setOnClickListener { openUserAgreement(this, it) }
        privacyText.setOnClickListener { openPrivacyPolicy(this, it) }
    }

    override fun onBackPressed() {
        // 重写该方法，禁用返回键
    }
}

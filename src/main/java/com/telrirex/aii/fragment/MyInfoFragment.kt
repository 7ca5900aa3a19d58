/*
 * Shows the user's profile page. It binds user info from PersonalViewModel into the name, company,
 * area, avatar and role views, and routes taps on its rows to web pages, settings or the
 * permission screen. Observation starts in onResume, so the views fill only after the fragment
 * resumes, while initView needs the layout to exist because it reads view and the synthetic view
 * properties. Binding also asks the host MainActivity to show its exam dialog when the exam status
 * is not "05".
 */
package com.telrirex.aii.fragment

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.AppUtils
import com.bumptech.glide.Glide
import com.telrirex.aii.R
import com.telrirex.aii.activity.MainActivity
import com.telrirex.aii.activity.PageWebViewActivity
import com.telrirex.aii.activity.SettingsActivity
import com.telrirex.aii.base.fragment.BaseVMFragment
import com.telrirex.aii.model.UserInfoModel
import com.telrirex.aii.viewmodel.PersonalViewModel
import kotlinx.android.synthetic.main.fragment_myinfo_layout.*
import library.FragmentVisibleListener
import library.SettingsLauncher
import library.WebPageUrls

class MyInfoFragment : BaseVMFragment<PersonalViewModel>(), View.OnClickListener, FragmentVisibleListener {

    /**
     * Last exam status from bindUserInfo; empty until the first user info arrives.
     */
    private var examStatus = ""

    override fun getLayoutId(): Int = R.layout.fragment_myinfo_layout

    override fun onVisibleChanged(isVisible: Boolean) {
    }

    fun showVersion() {
        // Fills the version_name resource's format with the installed app's version name.
        tv_version.text = String.format(getString(R.string.version_name), AppUtils.getAppVersionName())
    }

    override fun initView() {
        showVersion()
        // Every row uses this fragment as its listener, so onClick dispatches on the view id.
        view!!.findViewById<View>(R.id.iv_per_bg).setOnClickListener(this)
        view_message.setOnClickListener(this)
        rl_setting.setOnClickListener(this)
        rl_learn_study.setOnClickListener(this)
        rl_analog_work.setOnClickListener(this)
        rl_work_people.setOnClickListener(this)
        rl_about_us.setOnClickListener(this)
        rl_setting.setOnClickListener(this)
        tv_app_permissions.setOnClickListener(this)

        // view!! throws unless initView runs after the fragment view is created.
        val tvUserProto: TextView = view!!.findViewById(R.id.tv_user_proto)
        tvUserProto.setOnClickListener { openUserPolicy() }
        val tvPrivacy: TextView = view!!.findViewById(R.id.tv_privacy)
        tvPrivacy.setOnClickListener { openPrivacyPolicy() }

    }

    private fun openSettings() {
        val intent = Intent(getHostActivity(), SettingsActivity::class.java)
        startActivity(intent)
    }

    //  index为0时隐藏按钮，否则显示
    fun updateTotalCount(index: Int) {

        // INVISIBLE rather than GONE keeps the badge's space, so neighbouring views in the
        // ConstraintLayout do not shift.
        if (index == 0) {
            mb_mass.visibility = View.INVISIBLE
        } else {
            mb_mass.visibility = View.VISIBLE
            val layoutParams = mb_mass.layoutParams as ConstraintLayout.LayoutParams
            mb_mass.layoutParams = layoutParams
        }
    }

    private fun bindUserInfo(userInfo: UserInfoModel){
        examStatus = userInfo.examStatus

        // Any status other than "05", including an empty one, shows the dialog; the cast throws if
        // the host is not MainActivity.
        if ("05" != examStatus) {
            (getHostActivity() as MainActivity).showExamDialog()
        }
        tv_user_name.text = userInfo.name
        tv_company.text = userInfo.companyName
        tv_location.text = userInfo.operationArea

        Glide.with(getHostActivity()).load(userInfo.picUrl).into(profile_image)

        // The passed-exam mark shows only for status "05", the same case that skips the dialog.
        tv_pass_exam.visibility = if ("05" == userInfo.examStatus) View.VISIBLE else View.GONE
        // The worker row and its divider line share one visibility, shown when roleCode contains
        // "40000" or "41000".
        val showWorker = userInfo.roleCode.contains("40000") || userInfo.roleCode.contains("41000")
        rl_work_people.visibility =
            if (showWorker) View.VISIBLE else View.GONE
        line_work_people.visibility = if (showWorker) View.VISIBLE else View.GONE
        // 根据角色代码在用户名右侧显示角色图标
        when {
            // The when takes the first match in this order, so a roleCode containing both "43000"
            // and "45000" gets icon_safe_examine; with no match the name keeps whatever icon it
            // already had.
            userInfo.roleCode.contains("44000") ->
                setRoleIcon(R.mipmap.icon_safe_training)
            userInfo.roleCode.contains("45000") ->
                setRoleIcon(R.mipmap.icon_safe_examine)
            userInfo.roleCode.contains("46000") ->
                setRoleIcon(R.mipmap.icon_safe_patrol)

            userInfo.roleCode.contains("43000") ->
                setRoleIcon(R.mipmap.icon_evidence_oficer)
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; each user info value the observer receives calls bindUserInfo with
        // the views already created.
        mViewModel.getUserInfo().observe(this) { bindUserInfo(it) }
    }

    private fun setRoleIcon(drawableId: Int) {
        val drawable: Drawable? = ContextCompat.getDrawable(getHostActivity(), drawableId)
        // setCompoundDrawables draws with the bounds set here, so the icon shows at half its
        // intrinsic size, e.g. 64x64 becomes 32x32; a null drawable clears the right-hand icon.
        drawable?.setBounds(0, 0, drawable.intrinsicWidth / 2, drawable.intrinsicHeight / 2)
        tv_user_name.setCompoundDrawables(null, null, drawable, null)
    }

    private fun openPrivacyPolicy() {
        // context!! throws if the fragment is not attached when the link is tapped.
        PageWebViewActivity.openPage(context!!,
                "https://h5.app.example/h5/#/privacy", context!!.getString(R.string.privacy_policy)
        )
    }

    private fun openUserPolicy() {
        PageWebViewActivity.openPage(context!!,
                "https://static.app.example/wxapp/chakan/agreement/agreement.html", context!!.getString(R.string.user_policy)
        )

    }

    override fun onClick(v: View) {
        // Ids not listed fall to the empty else and are ignored.
        when (v.id) {
            //个人中心
            2131230987 ->
                PageWebViewActivity.openPage(getHostActivity(), WebPageUrls.personCenterUrl(), getString(R.string.person_center))
            //我的消息
            R.id.view_message -> {
                PageWebViewActivity.openPage(getHostActivity(), WebPageUrls.messageCenterUrl(), getString(R.string.message_center))
            }
            //应用权限
            R.id.tv_app_permissions -> {
                //打开应用权限
                SettingsLauncher.openPermissionSettings(requireContext())
            }
            //设置
            R.id.rl_setting ->
                openSettings()
            //学习考试
            R.id.rl_learn_study ->
                //跳转至webview页面
                PageWebViewActivity.openPage(getHostActivity(), WebPageUrls.learnStudyUrl(), getString(R.string.learn_and_study))
            //模拟作业
            R.id.rl_analog_work ->
                PageWebViewActivity.openPage(getHostActivity(), WebPageUrls.analogWorkUrl(), getString(R.string.analog_work))
            // Reachable only while the row is visible, which bindUserInfo limits to the two worker
            // role codes.
            R.id.rl_work_people ->
                PageWebViewActivity.openPage(getHostActivity(), WebPageUrls.workPeopleUrl(), getString(R.string.work_people))
            //关于我们
            R.id.rl_about_us ->
                PageWebViewActivity.openPage(getHostActivity(), WebPageUrls.aboutUsUrl(), getString(R.string.about_us))
            else -> {
            }
        }
    }
}

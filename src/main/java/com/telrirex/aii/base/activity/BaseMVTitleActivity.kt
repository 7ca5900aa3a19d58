/*
 * Gives the same ViewModel and loading-dialog wiring as the plain base, but places content in a
 * shared frame under a title bar. activity_base is set as the content view, the status bar is
 * adjusted for mTitleBar, and the subclass layout is inflated and added to mContentFL before
 * initView runs. The ViewModel is created only after initView, so initView must not touch
 * mViewModel.
 */
package com.telrirex.aii.base.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.telrirex.aii.R
import com.telrirex.aii.base.viewmodel.BaseViewModel
import com.telrirex.aii.base.viewmodel.CompleteState
import com.telrirex.aii.base.viewmodel.LoadState
import com.telrirex.aii.base.viewmodel.StateActionEvent
import com.telrirex.aii.widget.titlebar.TitleBar

import java.lang.reflect.ParameterizedType

import library.LoadingDialog
import com.gyf.immersionbar.ImmersionBar

abstract class BaseMVTitleActivity<VM : BaseViewModel> : AppCompatActivity() {

    private val mProgressDialog by lazy { LoadingDialog(this) }
    /**
     * Assigned in onCreate after initView and the reflective lookup, and not before.
     */
    lateinit var mViewModel: VM


    abstract fun getContentLayout(): Int
    abstract fun initView()
    open fun initData() {}

    /**
     * 观察所有的 viewModel 生产的loading事件 来自于 viewModel 的统一封装
     */
    private fun BaseMVTitleActivity<*>.observeStateEvents() =
        mViewModel.mStateLiveData.observe(this) {
            handleStateEvent(it)
        }


    /**
     * Only LoadState shows the dialog and only CompleteState hides it. Other events pass through.
     */
    private fun BaseMVTitleActivity<*>.handleStateEvent(it: StateActionEvent) {
        when (it) {
            LoadState -> showLoading()
            CompleteState -> dismissLoading()
        }
    }


    /**
     * Inflated without a parent, so layout_ attributes on the layout's root are dropped and the
     * frame's default parameters apply when the view is added. Overriding this lets a subclass
     * supply a view built in code.
     */
    open fun setContentLayout(): View = View.inflate(this, getContentLayout(), null)
    open fun showLoading() {
        mProgressDialog.show()
    }

    open fun dismissLoading() {
        mProgressDialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        ImmersionBar.with(this).apply {
            titleBar(findViewById<TitleBar>(R.id.mTitleBar))
            statusBarDarkFont(true)
            init()
        }
        // Must come after setContentView, since mContentFL lives in activity_base.
        findViewById<FrameLayout>(R.id.mContentFL).addView(setContentLayout())
        initView()
        //获取当前类上的泛型
        val vmClass =
            (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments
        // The reflective lookup needs the direct superclass to be BaseMVTitleActivity with a
        // concrete class argument. ViewModelProvider then returns the instance stored for this
        // activity and reuses it when the activity is recreated.
        if (vmClass.isNotEmpty()) {
            //获取到VM的字节码
            val vm = (vmClass[0] as Class<*>).asSubclass(BaseViewModel::class.java)
            //通过 ViewModelProvider 创建出 viewModel
            mViewModel = ViewModelProvider(this).get(vm) as VM
            //监听加载框
            observeStateEvents()
        }
        initData()
    }
}

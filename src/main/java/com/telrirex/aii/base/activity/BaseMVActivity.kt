/*
 * Base activity that sets its own layout and makes the status bar transparent with dark icons. It
 * then creates the ViewModel named by the subclass's type argument and ties that ViewModel's load
 * and complete events to a lazily built loading dialog. onCreate fixes the order: layout, status
 * bar, initView, ViewModel and observer, then initData.
 */
package com.telrirex.aii.base.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.telrirex.aii.base.viewmodel.BaseViewModel
import com.telrirex.aii.base.viewmodel.CompleteState
import com.telrirex.aii.base.viewmodel.LoadState
import com.telrirex.aii.base.viewmodel.StateActionEvent

import java.lang.reflect.ParameterizedType

import library.LoadingDialog
import com.gyf.immersionbar.ImmersionBar

/**
 * 描述：Description   有ViewModel
 */
abstract class BaseMVActivity<VM : BaseViewModel> : AppCompatActivity() {

    private val mProgressDialog by lazy { LoadingDialog(this) }
    /**
     * Assigned in onCreate only after initView, so reading it from initView throws. initData and
     * anything later may use it.
     */
    lateinit var mViewModel: VM

    abstract fun getLayoutId(): Int
    abstract fun initView()
    open fun initData() {}

    /**
     * 观察所有的 viewModel 生产的loading事件 来自于 viewModel 的统一封装
     */
    private fun BaseMVActivity<*>.observeStateEvents() =
        mViewModel.mStateLiveData.observe(this) {
            handleStateEvent(it)
        }

    /**
     * Events other than LoadState and CompleteState are ignored.
     */
    private fun BaseMVActivity<*>.handleStateEvent(it: StateActionEvent) {
        when (it) {
            LoadState -> showLoading()
            CompleteState -> dismissLoading()
        }
    }

    open fun setContentLayout() = setContentView(getLayoutId())
    open fun showLoading() {
        mProgressDialog.show()
    }

    open fun dismissLoading() {
        mProgressDialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout()
        ImmersionBar.with(this).apply {
            transparentStatusBar()
            statusBarDarkFont(true, 0.2f)
            init()
        }
        initView()
        //获取当前类上的泛型
        val vmClass =
            (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments
        // The cast above needs the direct superclass to be BaseMVActivity with a concrete class
        // argument; a further subclass or a type variable there makes a cast fail.
        // ViewModelProvider keeps the instance in this activity's store, so a recreated activity
        // gets the same one back.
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

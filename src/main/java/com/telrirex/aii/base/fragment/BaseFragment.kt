/*
 * Base class for fragments. It inflates the layout from getLayoutId() once and keeps it in
 * rootView. It calls initView() once, after the first onViewCreated, and calls onLazyLoad() only
 * on the first onResume. It records the host activity on attach. It also offers a loading dialog,
 * created on first use and shown or dismissed through showProgressDialog and
 * dismissProgressDialog, which subclasses may override.
 */
package com.telrirex.aii.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import library.LoadingDialog

/**
 * 所有的Fragment应该继承该类
 */
abstract class BaseFragment: Fragment() {


    /**
     * Kept after the view is destroyed, so a later onCreateView returns the same inflated tree
     * instead of inflating again; isInitialized then keeps initView from rebinding it.
     */
    var rootView: View? = null

    /**
     * 是否已经加载过数据了
     */
    var isLazyLoaded = false

    /**
     * 是否已经初始化 View 了，防止重复初始化
     */
    var isInitialized = false
    lateinit var mActivity: AppCompatActivity

    fun setActivity(activity: AppCompatActivity) {
        mActivity = activity
    }

    /**
     * 获得当前页面的布局文件id
     *
     * @return layoutId the layout file id of fragment
     */
    abstract fun getLayoutId(): Int

    /**
     * Built from requireContext() on first access, so it must first be touched while the fragment
     * is attached.
     */
    private val mProgressDialog: LoadingDialog by lazy {
        LoadingDialog(requireContext())
    }


    /**
     * 初始化View
     */
    abstract fun initView()

    open fun showProgressDialog() {
        progressDialog.show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AppCompatActivity; any other context makes this cast throw
        // ClassCastException.
        setActivity(context as AppCompatActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (rootView == null) {
            rootView = View.inflate(container?.context, getLayoutId(), null)
        }
       return rootView
    }

    override fun onResume() {
        super.onResume()
        lazyLoad()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!isInitialized) {
            isInitialized = true
            initView()
        }
    }

    open fun onLazyLoad() {}

    open fun onVisibleChanged(isVisible: Boolean) {}


    open fun dismissProgressDialog() {
        progressDialog.dismiss()
    }

    fun getHostActivity() : AppCompatActivity {
        return mActivity
    }

    val progressDialog: LoadingDialog
        get() = mProgressDialog

    fun lazyLoad() {
        //只在第一次 onResume 时执行懒加载
        if (!isLazyLoaded) {
            isLazyLoaded = true
            onLazyLoad()
        }
    }




}

/*
 * Base class for fragments backed by a BaseViewModel subclass. In onCreate it reads the VM type
 * argument from the subclass's generic superclass and gets that ViewModel from a ViewModelProvider
 * scoped to this fragment. It stores the ViewModel and then starts observing. Each LoadState
 * posted to the ViewModel's state LiveData shows the loading dialog, and each CompleteState
 * dismisses it.
 */
package com.telrirex.aii.base.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.telrirex.aii.base.viewmodel.BaseViewModel
import com.telrirex.aii.base.viewmodel.CompleteState
import com.telrirex.aii.base.viewmodel.LoadState
import com.telrirex.aii.base.viewmodel.StateActionEvent
import java.lang.reflect.ParameterizedType

/**
 * 所有依赖于ViewModel的Fragment都应该继承该类
 */
abstract class BaseVMFragment<VM : BaseViewModel> : BaseFragment() {


    lateinit var mViewModel: VM

    fun getViewModel(): VM {
        return mViewModel
    }

    fun observeStateLiveData() {
        // The fragment itself is the lifecycle owner, so events arrive only while it is at least
        // started.
        mViewModel.mStateLiveData.observe(this) {
            onStateChanged(this, it)
        }
    }

    /** Subclasses observe their own load-status LiveData here. */
    open fun observeLoadStatus() {}

    fun setViewModel(viewModel: VM) {
        this.mViewModel = viewModel
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /*
          * createViewModel
          */
        val type = this.javaClass.genericSuperclass as ParameterizedType
        val typeArguments = type.actualTypeArguments
        if (typeArguments.isNotEmpty()) {
            val cls = typeArguments[0] as Class<*>
            val viewModle = ViewModelProvider(this).get(cls.asSubclass(BaseViewModel::class.java)) as VM
            setViewModel(viewModle)

            observeStateLiveData()
            observeLoadStatus()
        }
    }


    companion object {

        private fun onStateChanged(fragment: BaseVMFragment<*>, event: StateActionEvent?) {
            when (event) {
                is LoadState -> fragment.showProgressDialog()
                is CompleteState -> fragment.dismissProgressDialog()
                else -> {}
            }
        }
    }
}

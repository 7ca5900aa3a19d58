/*
 * Base ViewModel that collects RxJava subscriptions in one CompositeDisposable, disposed when the
 * ViewModel is cleared. It reports loading state by posting LoadState or CompleteState to
 * mStateLiveData, which BaseVMFragment turns into showing or dismissing its dialog.
 */
package com.telrirex.aii.base.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 所有的ViewModel都应该继承该类
 *
 */
open class BaseViewModel : ViewModel(), IViewModelAction {

    val mCompositeDisposable = CompositeDisposable()

    /**
     * 状态LiveData
     */
    val mStateLiveData = MutableLiveData<StateActionEvent>()

    fun addDisposable(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }


    override fun onCleared() {
        super.onCleared()
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.dispose()
        }
    }

    override fun dismissLoading() {
        // postValue allows calls from any thread; observers receive the value on the main thread.
        mStateLiveData.postValue(CompleteState)
    }

    override fun showLoading() {
        mStateLiveData.postValue(LoadState)
    }
}

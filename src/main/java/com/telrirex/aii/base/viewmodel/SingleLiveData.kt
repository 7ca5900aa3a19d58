package com.telrirex.aii.base.viewmodel

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A live data that only notifies observers after a new value has been set
 */
class SingleLiveData<T>() : MutableLiveData<T>() {

    private val mPending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { t ->
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun setValue(value: T?) {
        // Set before super.setValue, because observers are notified inside that call.
        mPending.set(true)
        super.setValue(value)
    }

    /**
     * Sets the value to null.
     */
    @MainThread
    fun call() {
        value = null
    }

}

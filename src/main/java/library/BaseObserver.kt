/*
 * An RxJava observer that wraps a call in the view model's loading state and toasts errors;
 * subclasses override onNext to take the result.
 */
package library

import com.telrirex.aii.base.viewmodel.IViewModelAction
import io.reactivex.observers.DisposableObserver

/** Shows the view model's loading state while a call runs and toasts the server's message on an error. */
open class BaseObserver<T : Any>(private val action: IViewModelAction? = null) : DisposableObserver<T>() {

    override fun onStart() {
        action?.showLoading()
    }

    override fun onNext(t: T) {}

    override fun onError(e: Throwable) {
        action?.dismissLoading()
        // A refused token gets no toast, since HttpCall has already posted the re-login event for
        // it; every other error, ApiException or not, toasts its message.
        if ((e as? ApiException)?.code != HttpCall.TOKEN_REFUSED) ToastUtil.show(e.message)
    }

    override fun onComplete() {
        action?.dismissLoading()
    }
}

/*
 * Extends Disposable with an error hook that reports a Boolean outcome for each throwable.
 */
package library

interface ErrorDisposable : Disposable {
    fun onError(throwable: Throwable): Boolean
}

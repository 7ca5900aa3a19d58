/*
 * Shared by the order adapters' callbacks; onRetry is the reload request they send.
 */
package library

/** An order-list fragment: its rows ask it to reload quietly (e.g. when a row's time runs out). */
interface IOrderEventCallback : FragmentVisibleListener {
    fun onRetry()
}

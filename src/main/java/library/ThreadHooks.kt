/*
 * Declares hooks for supplying time, wrapping runnables, and observing lifecycle, thread-start and
 * wait events.
 */
package library

interface ThreadHooks {
    fun getTime(): Long

    fun wrapRunnable(runnable: Runnable): Runnable

    fun onResume()

    fun onPause()

    fun onStart()

    fun onStop()

    fun onThreadStarted(thread: Thread)

    fun onWait(lock: Any, timeout: Long)
}

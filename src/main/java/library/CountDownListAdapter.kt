/*
 * A BaseAdapter base that binds rows through the subclass's deadline and bind hooks and drives a
 * one-second redraw loop on the main thread. notifyDataSetChanged runs the loop: it recounts the
 * rows with time left and schedules the next tick only if some remain, and each tick notifies
 * again, so the loop ends by itself once all deadlines pass. The loop also stops while no list
 * observes the adapter.
 */
package library

import android.content.Context
import android.database.DataSetObserver
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.annotation.LayoutRes
import com.telrirex.aii.R
import java.util.Locale

/**
 * A list adapter whose rows run out at a deadline (ms since the epoch): while any row has time
 * left it redraws every second, and when a row's time runs out it asks the callback to reload.
 */
abstract class CountDownListAdapter<T>(
    protected val context: Context,
    private val data: MutableList<T>,
    @LayoutRes private val layout: Int
) : BaseAdapter() {
    protected var eventCallback: IOrderEventCallback? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One Runnable instance, so removeCallbacks can cancel a pending tick.
     */
    private val ticker = Runnable { onTick() }
    /**
     * The rows alive at the last recount; a tick compares against it to learn that a row expired
     * in between.
     */
    private var liveRows = 0
    private var observers = 0

    abstract fun deadline(item: T): Long

    abstract fun bind(view: View, item: T)

    override fun getCount() = data.size

    override fun getItem(position: Int) = data[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        bind(view, data[position])
        return view
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        // Cancels any pending tick first, so repeated notifies never run more than one loop.
        handler.removeCallbacks(ticker)
        liveRows = data.count { leftMillis(it) > 0 }
        if (liveRows > 0) handler.postDelayed(ticker, 1000)
    }

    // A list view observes its adapter while it is attached to a window; ticking stops without one.
    override fun registerDataSetObserver(observer: DataSetObserver) {
        super.registerDataSetObserver(observer)
        observers++
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        super.unregisterDataSetObserver(observer)
        observers--
    }

    private fun onTick() {
        // Returns without posting again, so ticking stays stopped until the next
        // notifyDataSetChanged.
        if (observers <= 0) return
        // If 3 rows were live and now 2 are, one expired since the last tick, so the list reloads
        // after redrawing.
        val expired = data.count { leftMillis(it) > 0 } < liveRows
        notifyDataSetChanged()
        if (expired) eventCallback?.onRetry()
    }

    /**
     * Negative once the deadline has passed.
     */
    protected fun leftMillis(item: T) = deadline(item) - System.currentTimeMillis()

    /** "剩余时间：mm:ss" (hh:mm:ss from an hour on), 00:00 once the time is up. */
    protected fun leftTimeText(item: T): String {
        // 3725000 ms left gives 3725 s, shown as 01:02:05; 59000 ms gives 00:59.
        val seconds = maxOf(0L, leftMillis(item)) / 1000
        val time = if (seconds >= 3600) {
            String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        } else {
            String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
        }
        return context.getString(R.string.left_time_label) + time
    }
}

/*
 * A bottom-bar tab made through its Builder: the inflated item layout with icon, title and a count
 * badge. BottomBar takes it as a BottomBarTab and sets checked on the selected one, and that
 * selected state drives the look of the icon and title.
 */
package library

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.telrirex.aii.R

/** A bottom-bar tab: a state-list icon and title that follow the selected state, and a badge. */
class BottomBarItem private constructor(context: Context, @DrawableRes icon: Int, title: String) : BottomBarTab {
    /**
     * Inflated with no parent, so the layout's root params are dropped and the init block sets its
     * own.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.item_bottom_bar, null)
    private val badge: TextView = view.findViewById(R.id.bottom_bar_badge)

    init {
        // Equal shares of the bar: BottomBar keeps these params and sets the weight.
        view.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        view.findViewById<ImageView>(R.id.bottom_bar_icon).setImageResource(icon)
        view.findViewById<TextView>(R.id.bottom_bar_title).text = title
    }

    override fun setChecked(checked: Boolean) {
        // A ViewGroup passes selection on to its children, so the icon and title pick their
        // selected drawables.
        view.isSelected = checked
    }

    override fun getView(): View = view

    /** 0 or less hides the badge; above 99 shows "99+". */
    fun setBadgeCount(count: Int) {
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
        // The text is set even when hidden, so 0 writes "0"; 150 shows "99+".
        badge.text = if (count > 99) "99+" else count.toString()
    }

    class Builder(private val context: Context) {
        /**
         * An unset icon stays 0 and an unset title stays empty.
         */
        private var icon = 0
        private var title = ""

        fun setIcon(@DrawableRes icon: Int) = apply { this.icon = icon }

        fun setTitle(title: String) = apply { this.title = title }

        fun build() = BottomBarItem(context, icon, title)
    }
}

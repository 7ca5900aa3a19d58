/*
 * Fills accept-order rows from OrderResultModel and lets CountDownListAdapter run the per-second
 * countdown against each order's endEffectTime. The listener set here serves two roles: the
 * take-order click, and, through eventCallback, the reload the base class asks for when a row runs
 * out.
 */
package library

import android.content.Context
import android.view.View
import android.widget.TextView
import com.telrirex.aii.R
import com.telrirex.aii.model.OrderResultModel

/** Rows of the accept-order list: the order, its time left, and the take button. */
class AcceptOrderAdapter(context: Context, data: MutableList<OrderResultModel>) :
    CountDownListAdapter<OrderResultModel>(context, data, R.layout.item_accept_order) {

    interface IAcceptOrderItemListener : IOrderEventCallback {
        fun takeOrder(orderId: String, dispatchId: String)
    }

    private var listener: IAcceptOrderItemListener? = null

    /**
     * The click handler reads listener at tap time, so rows bound before this call still reach it;
     * until it is called, taps do nothing.
     */
    fun setIPickOrderEventCallback(listener: IAcceptOrderItemListener) {
        this.listener = listener
        eventCallback = listener
    }

    override fun deadline(item: OrderResultModel) = item.endEffectTime

    /**
     * Runs on every redraw, including each one-second tick, so it sets every text again and a
     * fresh click listener on the recycled row view.
     */
    override fun bind(view: View, item: OrderResultModel) {
        view.findViewById<TextView>(R.id.tv_task_type).text = item.taskType
        view.findViewById<TextView>(R.id.tv_task_status).text = item.orderStatus
        view.findViewById<TextView>(R.id.tv_insurance_type).text = item.insuranceType
        view.findViewById<TextView>(R.id.tv_order_num).text = context.getString(R.string.order_no_label) + item.orderNo
        view.findViewById<TextView>(R.id.tv_task_area).text = item.location
        view.findViewById<TextView>(R.id.tv_task_place).text = item.address
        view.findViewById<TextView>(R.id.tv_left_time).text = leftTimeText(item)
        view.findViewById<View>(R.id.bt_accept_order).setOnClickListener {
            listener?.takeOrder(item.orderId, item.dispatchId)
        }
    }
}

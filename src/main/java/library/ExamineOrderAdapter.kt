/*
 * Fills examine-order rows from OrderCheckResultModel, with CountDownListAdapter counting down to
 * endEffectTime and asking the set callback to reload when a row runs out. Each row also gets a
 * dial button for the visitor and an examine button that opens the order-check page in
 * PageWebViewActivity.
 */
package library

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.telrirex.aii.R
import com.telrirex.aii.activity.PageWebViewActivity
import com.telrirex.aii.model.OrderCheckResultModel

/** Rows of the examine-order list: the order, the customer to call, its time left, and the examine page. */
class ExamineOrderAdapter(context: Context, data: MutableList<OrderCheckResultModel>) :
    CountDownListAdapter<OrderCheckResultModel>(context, data, R.layout.item_examine_order) {

    /**
     * Adds nothing to IOrderEventCallback; it names the role the fragment takes here.
     */
    interface IExamineOrderEventCallback : IOrderEventCallback

    /**
     * Sets only the reload callback; the row buttons act on their own, without it.
     */
    fun setIPickOrderEventCallback(listener: IExamineOrderEventCallback) {
        eventCallback = listener
    }

    override fun deadline(item: OrderCheckResultModel) = item.endEffectTime

    override fun bind(view: View, item: OrderCheckResultModel) {
        view.findViewById<TextView>(R.id.tv_task_type).text = item.taskType
        view.findViewById<TextView>(R.id.tv_task_status).text = item.orderStatus
        view.findViewById<TextView>(R.id.tv_insurance_type).text = item.insuranceType
        view.findViewById<TextView>(R.id.tv_order_num).text = context.getString(R.string.order_no_label) + item.orderNo
        view.findViewById<TextView>(R.id.tv_task_area).text = item.location
        view.findViewById<TextView>(R.id.tv_task_place).text = item.address
        view.findViewById<TextView>(R.id.tv_call).text = item.visitorName + " " + item.visitorMobile
        view.findViewById<TextView>(R.id.tv_left_time).text = leftTimeText(item)
        view.findViewById<View>(R.id.bt_contact_people).setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in and places no call, so no
            // call permission is needed.
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.visitorMobile)))
        }
        view.findViewById<View>(R.id.bt_examine_order).setOnClickListener {
            // The URL carries both the order and dispatch ids; the page title is the examine_order
            // string.
            PageWebViewActivity.openPage(context, WebPageUrls.orderCheckUrl(item.orderId, item.dispatchId),
                context.getString(R.string.examine_order))
        }
    }
}

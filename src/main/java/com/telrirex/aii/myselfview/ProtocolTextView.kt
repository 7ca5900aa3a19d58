/*
 * init turns the two marks in the check box's text into colored clickable spans. onTouchEvent maps
 * each touch to a character offset through the text layout. When a span sits there, it consumes
 * the event and fires the span on ACTION_UP. Touches elsewhere go to the check box as usual.
 */
package com.telrirex.aii.myselfview

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import com.telrirex.aii.R
import com.telrirex.aii.activity.PageWebViewActivity

/**
 * The login agreement box: a check box whose 《用户协议》 and 《隐私政策》 marks open their pages.
 * A tap on a mark opens the page without toggling the box.
 */
class ProtocolTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatCheckBox(context, attrs) {

    init {
        // This is built from the text the layout attributes set, which the super constructor
        // applies before this init runs.
        val spannable = SpannableString(text)
        link(spannable, "《用户协议》", "https://static.example/wxapp/chakan/agreement/agreement.html")
        link(spannable, "《隐私政策》", "https://h5.example/h5/#/privacy?appType=aii")
        text = spannable
    }

    private fun link(spannable: SpannableString, mark: String, url: String) {
        val start = spannable.indexOf(mark)
        // A text without the mark gets no link, and only the first occurrence is linked.
        if (start < 0) return
        val color = ContextCompat.getColor(context, R.color.colorPrimary)
        spannable.setSpan(ForegroundColorSpan(color), start, start + mark.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PageWebViewActivity.openPage(context, url, "")
            }
        }, start, start + mark.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** The mark under the touch, if any. */
    private fun linkAt(event: MotionEvent): ClickableSpan? {
        val layout = layout ?: return null
        // Touch coordinates are moved into the layout's space: the total padding, which for a
        // check box includes its button drawable, is taken off and any scroll is added.
        val x = event.x.toInt() - totalPaddingLeft + scrollX
        val y = event.y.toInt() - totalPaddingTop + scrollY
        if (x < 0) return null
        val line = layout.getLineForVertical(y)
        // A touch past the end of the line's text counts as no link, since getOffsetForHorizontal
        // would snap to the last character.
        if (x > layout.getLineRight(line)) return null
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        return (text as? Spanned)?.getSpans(offset, offset, ClickableSpan::class.java)?.firstOrNull()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val link = linkAt(event) ?: return super.onTouchEvent(event)
        // Every event on a link is consumed, so the box never toggles, and the page opens once,
        // when the finger lifts.
        if (event.action == MotionEvent.ACTION_UP) link.onClick(this)
        return true
    }
}

/*
 * Footer row for XListView that shows a hint or a progress indicator. How far the user has pulled
 * is held as the bottom margin of the inflated content view, which XListView reads and writes
 * through getBottomMargin and setBottomMargin. setState switches between the normal, ready and
 * loading looks; hide and show collapse or restore the content height without touching that
 * margin.
 */
package com.telrirex.aii.widget.xlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XListViewFooter extends LinearLayout {

    public final static int STATE_NORMAL = 0; // 正常
    public final static int STATE_READY = 1; // 准备
    public final static int STATE_LOADING = 2; // 加载中

    public Context context;
    public LinearLayout container;
    public View contentView; // 展示UI时的View
    public View progressView; // 菊花View
    public TextView hintText;

    @SuppressLint("InflateParams")
    public final void initView(final Context context) {
        this.context = context;

        this.setOrientation(HORIZONTAL);
        //布局
        this.container = (LinearLayout) LayoutInflater.from(this.context)
                .inflate(2131427512, this);
        this.contentView = this.container.findViewById(2131231381);
        this.progressView = this.container.findViewById(2131231383);
        this.hintText = (TextView) this.container.findViewById(2131231382);
    }


    public XListViewFooter(Context context) {
        super(context);
        this.initView(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public void hide() {
        LayoutParams lp = (LayoutParams) this.contentView.getLayoutParams();
        // Height 0 hides the content while the footer row stays in the list.
        lp.height = 0;
        this.contentView.setLayoutParams(lp);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) this.contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        this.contentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) this.contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * 设置margin
     *
     * @param height 高度
     */
    public void setBottomMargin(int height) {
        // Negative heights are ignored and the old margin kept, so the margin never goes below 0.
        if (height < 0) {
            return;
        }
        LayoutParams lp = (LayoutParams) this.contentView.getLayoutParams();
        lp.bottomMargin = height;
        this.contentView.setLayoutParams(lp);
    }

    /*
      设置状态
     */
    public void setState(int state) {
        //默认参数
        this.hintText.setVisibility(View.INVISIBLE);
        // Both views are hidden first, then only what the state needs is shown; any value other
        // than ready or loading gets the normal hint.
        this.progressView.setVisibility(View.INVISIBLE);
        this.hintText.setVisibility(View.INVISIBLE);

        if (state == STATE_READY) {
            this.hintText.setVisibility(View.VISIBLE);
            this.hintText.setText(2131755293);
        } else if (state == STATE_LOADING) {
            this.progressView.setVisibility(View.VISIBLE);
            // While loading, only the progress view shows and the hint takes no space.
            this.hintText.setVisibility(View.GONE);
        } else {
            this.hintText.setVisibility(View.VISIBLE);
            this.hintText.setText(2131755292);
        }
    }
}

/*
 * Header row for XListView whose visible height is the height of an inner container, which starts
 * at 0 so the header takes no room until pulled. XListView changes that height through
 * setVisiableHeight and reads it back through getVisiableHeight. setState changes the hint text
 * and spins the arrow image only while refreshing.
 */
package com.telrirex.aii.widget.xlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XListViewHeader extends LinearLayout {

    public final static int STATE_NORMAL = 0; // 正常状态
    public final static int STATE_READY = 1;  //准备
    public final static int STATE_REFRESHING = 2; //刷新中

    public int state = STATE_NORMAL;
    public LinearLayout container;
    public ImageView arrowImage; //展示的头部图标
    public TextView hintText; //文字提示信息
    public Animation rotateAnimation; // 旋转动画


    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public XListViewHeader(Context context) {
        super(context);
        this.initView(context);
    }

    @SuppressLint("InflateParams")
    public final void initView(Context context) {
        //默认不显示任何信息
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        //布局
        this.container = (LinearLayout) LayoutInflater.from(context).inflate(2131427513, null);
        //图标
        this.arrowImage = (ImageView) this.container.findViewById(2131231142);
        this.addView(this.container, params);
        this.setGravity(Gravity.BOTTOM);

        // Searched from this header, whose children now include the container.
        this.hintText = (TextView) this.findViewById(2131231385);

        //旋转动画
        this.rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // 填充模式
        this.rotateAnimation.setFillAfter(false);
        // 动画的持续时间
        this.rotateAnimation.setDuration(2000);
        this.rotateAnimation.setRepeatCount(Animation.INFINITE);
        this.rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    /*
    返回可见高度
     */
    public int getVisiableHeight() {
        // Returns the laid-out height, so a value just set through setVisiableHeight appears here
        // only after the next layout.
        return this.container.getHeight();
    }

    /**
     * 设置状态
     */
    public void setState(int state) {
        // Setting the current state again does nothing, so repeated calls during a pull do not
        // restart the animation.
        if (state == this.state) return;

        if (state == STATE_REFRESHING) {
            this.arrowImage.startAnimation(this.rotateAnimation);
        } else {
            this.arrowImage.clearAnimation();
        }

        switch (state) {
            case STATE_NORMAL: {
                this.hintText.setText(2131755295);
                break;
            }
            case STATE_READY: {
                if (this.state != STATE_READY) {
                    this.hintText.setText(2131755296);
                }
                break;
            }
            case STATE_REFRESHING: {
                this.hintText.setText(2131755294);
                break;
            }
            default:
                break;
        }

        // Stored last so the checks above compare against the previous state.
        this.state = state;

    }

    public void setVisiableHeight(int height) {
        //如果小于0
        if (height < 0) {
            // Negative heights become 0, so the header can shrink to nothing but not below.
            height = 0;
        }
        LayoutParams lp = (LayoutParams) this.container.getLayoutParams();
        lp.height = height;
        this.container.setLayoutParams(lp);
    }
}

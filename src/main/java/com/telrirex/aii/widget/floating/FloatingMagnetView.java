/*
 * A draggable frame that follows the finger, slides to a side edge on release and reports a short
 * press as a click. onTouchEvent drives the cycle: down records start positions, refreshes the
 * screen bounds and stops any running slide; move places the view by the finger's travel, clamped
 * between the status bar and the screen bottom; up starts MoveAnimator toward the edge and, if the
 * press took under 150 ms, calls the MagnetViewListener. MoveAnimator reposts itself on the main
 * looper each frame until 400 ms have passed since it started.
 */
package com.telrirex.aii.widget.floating;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

import library.MagnetViewListener;

public class FloatingMagnetView extends FrameLayout {
    public MoveAnimator animator;
    /**
     * Screen width minus this view's width, so it is the largest X that keeps the view on screen.
     * It is refreshed on every press because the width can still be 0 when init runs.
     */
    public int screenWidth;
    public int screenHeight;
    public int statusBarHeight;
    public float downX;
    public float downY;
    public long downTime;
    public float downRawX;
    public float downRawY;
    public MagnetViewListener magnetViewListener;

    public boolean autoAttach = true;  //自动贴边
    public boolean touchEnabled = true; //可否触摸

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        animator = new MoveAnimator();
        statusBarHeight = BarUtils.getStatusBarHeight();
        setClickable(true);
        updateScreenSize();
    }

    /**
     * 是否靠左
     */
    public boolean isAtLeftEdge() {
        // With autoAttach on this always returns false, so attachToEdge sends the view to the
        // right edge at X = screenWidth. With it off the nearer side wins: for screenWidth 900, X
        // 300 is below 450 and goes left.
        if (autoAttach) {
            //自动贴边
            return false;
        } else {
            //不贴边就判断当前位置，小于中间就返回true
            return this.getX() < (screenWidth / 2);
        }
    }

    /**
     * 是否点击
     */
    public boolean isClick() {
        // Only time since the press counts, not distance, so a quick drag released within 150 ms
        // is still reported as a click.
        return System.currentTimeMillis() - downTime < 150;
    }

    /**
     * 计算宽高
     */
    public void updateScreenSize() {
        screenWidth = ScreenUtils.getScreenWidth() - this.getWidth();
        screenHeight = ScreenUtils.getScreenHeight();
    }

    public void disableTouch() {
        touchEnabled = false;
    }

    public void attachToEdge() {
        //目标X
        float targetX = isAtLeftEdge() ? 0 : screenWidth;
        //移动动画
        animator.start(targetX, this.getY());

    }

    /**
     * 记录按下的位置
     */
    public final void recordDownPosition(MotionEvent event) {
        // Both the view's start position and the finger's raw screen position are kept, so dragTo
        // can add the finger's travel to where the view began.
        downX = this.getX();
        downY = this.getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        downTime = System.currentTimeMillis();
    }


    /**
     * 拖动
     */
    public final void dragTo(MotionEvent event) {
        // The view at X 100 with the finger down at raw X 200 and now at 260 moves to X 160. X is
        // not clamped here; the slide on release brings the view back to an edge.
        float moveX = downX + event.getRawX() - downRawX;
        float moveY = downY + event.getRawY() - downRawY;

        //上下最小值不能超过statusBarHeight
        if (moveY < statusBarHeight) {
            moveY = statusBarHeight;
        }

        //下方不能超出屏幕
        if (moveY > screenHeight - this.getHeight()) {
            moveY = screenHeight - this.getHeight();
        }
        this.setX(moveX);
        this.setY(moveY);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //触摸事件是否被拦截控制
        if (event == null || !touchEnabled) {
            // With touch disabled or no event, the view does not consume the gesture.
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                recordDownPosition(event);
                updateScreenSize();
                // Stops a slide still running from an earlier release so it does not fight the new
                // drag.
                animator.cancel();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                dragTo(event);
            }
            break;
            case MotionEvent.ACTION_UP: {
                attachToEdge();
                if (isClick()) {
                    notifyClick();
                }
            }
            break;
            default:
                break;
        }
        // Every event is consumed so that MOVE and UP keep coming to this view after DOWN.
        return true;
    }

    public void setMagnetViewListener(MagnetViewListener magnetViewListener) {
        this.magnetViewListener = magnetViewListener;
    }

    public void notifyClick() {
        if (magnetViewListener != null) {
            magnetViewListener.onClick(this);
        }
    }

    public class MoveAnimator implements Runnable {
        public Handler handler = new Handler(Looper.getMainLooper());
        public float destinationX;
        public float destinationY;
        public long startingTime;

        public void start(float x, float y) {
            this.destinationX = x;
            this.destinationY = y;
            startingTime = System.currentTimeMillis();
            handler.post(this);
        }

        public final void cancel() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Once the view is no longer attached the slide stops without reposting.
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }

            // Each frame moves the elapsed fraction of 400 ms times the distance still left, so
            // steps shrink as the view nears its target. At 100 ms with 200 px left, the view
            // moves 50 px; from 400 ms on, progress is 1 and the whole remainder is covered.
            float progress = Math.min(1, (System.currentTimeMillis() - startingTime) / 400f);
            float deltaX = (destinationX - getX()) * progress;
            float deltaY = (destinationY - getY()) * progress;
            moveBy(FloatingMagnetView.this, deltaX, deltaY);

            // Reposting continues each frame until progress reaches 1.
            if (progress < 1) {
                handler.post(this);
            }
        }
    }

    public static void moveBy(FloatingMagnetView magnetView, float deltaX, float deltaY) {
        magnetView.translate(deltaX, deltaY);
    }

    public final void translate(float deltaX, float deltaY) {
        setX(getX() + deltaX);
        setY(getY() + deltaY);
    }

}

/*
 * ListView with a pull-down refresh header and a pull-up load-more footer. onTouchEvent turns
 * finger travel, divided by 1.8, into header height while the list is at its top or into footer
 * bottom margin while it is at its end. On release a pull past the threshold starts a refresh or a
 * load and calls XListViewListener; the caller then ends it with stopRefresh or stopLoadMore.
 * Header and footer spring back through a Scroller that computeScroll reads each frame, with
 * scrollTarget telling which of the two it drives. The list is its own scroll listener and
 * forwards events to the one given through setOnScrollListener.
 */
package com.telrirex.aii.widget.xlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import library.ListViewTopListener;
import library.Log2;

public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * 加载更多的接口
     */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    // 头部刷新
    public float lastRawY = -1; //手指按下时的Y值
    public RelativeLayout headerContainer; //父容器
    public XListViewHeader headerView; //自定义的显示View
    public boolean enablePullRefresh = true;  //可下拉刷新
    public boolean isRefreshing = false; //是否正在刷新
    public TextView headerTextView;

    //底部刷新
    public boolean pullLoadEnabled; //可上啦加载
    /**
     * Set while a load runs; blocks a second load and footer state changes until stopLoadMore.
     */
    public boolean isFooterLoading; //是否正在加载中
    public XListViewFooter footerView;
    /**
     * Item count from onScroll, including header and footer rows, so index totalItemCount - 1 is
     * the last row.
     */
    public int totalItemCount; //当前模块总个数

    /**
     * Header content height measured after the first layout; a release with the header taller than
     * this starts a refresh. It is 0 until that layout happens.
     */
    public int pullRefreshHeight; //下拉头部高度
    public XListViewListener xListener; //接口监听
    public Scroller scroller; //滚动值

    public OnScrollListener scrollListener;

    // 为了判断滑动的方向
    public float lastY;
    public float lastX;
    public float totalDy;
    public float totalDx;

    /**
     * footerAdded keeps setAdapter from adding the footer twice; hasFooter decides whether
     * setAdapter adds or removes it.
     */
    public boolean footerAdded = false;
    public boolean hasFooter = true;
    /**
     * 0 makes computeScroll drive the header height, 1 the footer margin.
     */
    public int scrollTarget;
    public ListViewTopListener listViewTopListener; // 处理滑动的监听器
    /**
     * When not 0, onScroll tells listViewTopListener whether the first visible row is above this
     * index.
     */
    public int topIndex = 0; // listview最上方的索引

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public int getHeaderViewsCount() {
        // Count which the total ListAdapter item size is 0 and outside setting
        // the size of the headerViews and FooderView
        return (getCount() == 0) ? 0 : super.getHeaderViewsCount();
    }


    public interface ListViewScrollListener extends OnScrollListener {
        void onScrolled(View view);
    }

    @Override
    public void computeScroll() {
        // True while the Scroller is animating; each frame applies its current Y to the chosen
        // view.
        if (this.scroller.computeScrollOffset()) {
            if (scrollTarget == 0) {//下拉刷新的滚动
                this.headerView.setVisiableHeight(this.scroller.getCurrY());
            } else {//上拉加载的滚动
                this.footerView.setBottomMargin(this.scroller.getCurrY());
            }
            // Asks for another frame, so computeScroll runs again until the Scroller finishes.
            this.postInvalidate();
            notifyScrollListener();
        }
        super.computeScroll();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        try {
            // An IndexOutOfBoundsException while drawing children is logged instead of thrown.
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException ex) {
            Log2.log("luna", "Ignore list view error ->" + ex.toString());
        }
    }


    @SuppressLint("NewApi")
    public final void initView(Context context) {
        this.scroller = new Scroller(context, new DecelerateInterpolator());
        // super is called because this class's setOnScrollListener only stores the outside
        // listener; the list's own onScroll keeps totalItemCount current and forwards each event.
        super.setOnScrollListener(this);

        this.headerView = new XListViewHeader(context);
        this.headerContainer = (RelativeLayout) this.headerView.findViewById(2131231384);
        // The header is added here, before any adapter; the footer is added only in setAdapter.
        this.addHeaderView(this.headerView);

        this.footerView = new XListViewFooter(context);
        //动态布局,计算高度，当高度计算完成，要移除这个监听
        this.headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The header container's height after layout becomes the refresh
                        // threshold; the listener is then removed, so it is measured once.
                        XListView.this.pullRefreshHeight = XListView.this.headerContainer.getHeight();

                        // removeGlobalOnLayoutListener is the name of this method before API 16.
                        if (Build.VERSION.SDK_INT < 16) {
                            XListView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            XListView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    public final void notifyScrollListener() {
        // Only a ListViewScrollListener gets onScrolled, which fires as the header or footer
        // changes size during a pull or spring-back.
        if (this.scrollListener instanceof ListViewScrollListener) {
            ((ListViewScrollListener) this.scrollListener).onScrolled(this);
        }
    }

    public final void resetFooter() {
        int bottom = this.footerView.getBottomMargin();
        // Scrolls the margin from its current value to 0 over 400 ms; a margin of 0 needs no
        // animation.
        if (bottom > 0) {
            this.scrollTarget = 1;
            this.scroller.startScroll(0, bottom, 0, -bottom, 400);
            this.invalidate();
        }
    }

    public ListViewTopListener getListViewTopListener() {
        return listViewTopListener;
    }

    public int getTopIndex() {
        return topIndex;
    }

    public XListViewFooter getmFooterView() {
        return footerView;
    }

    public XListViewHeader getmHeaderView() {
        return headerView;
    }

    public final void resetHeader() {
        int height = this.headerView.getVisiableHeight();
        if (height != 0) {
            // Not refreshing collapses the header to 0; refreshing with the header above the
            // threshold shrinks it to the threshold; refreshing at or below it leaves it alone.
            // With height 300 and threshold 120 while refreshing, the scroll starts at 300 and
            // moves by -180.
            if (!this.isRefreshing || height > this.pullRefreshHeight) {
                int finalHeight = 0;
                if (this.isRefreshing && (height > this.pullRefreshHeight)) {
                    finalHeight = this.pullRefreshHeight;
                }

                this.scrollTarget = 0;
                this.scroller.startScroll(0, height, 0, finalHeight - height, 400);
                this.invalidate();
            }
        }

    }


    public final void startLoadMore() {
        // isFooterLoading stops updateFooter from changing the footer state, and a pull or tap
        // from starting a second load, until stopLoadMore clears it.
        if (this.isFooterLoading) {
            return;
        }
        this.isFooterLoading = true;
        this.footerView.setState(XListViewFooter.STATE_LOADING);
        if (this.xListener != null) {
            this.xListener.onLoadMore();
        }

    }

    public void stopLoadMore() {
        if (this.isFooterLoading) {
            this.isFooterLoading = false;
            this.footerView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public void stopRefresh() {
        // Clears the flag first, so resetHeader collapses the header fully to 0.
        if (this.isRefreshing) {
            this.isRefreshing = false;
            this.resetHeader();
        }

    }

    public final void updateFooter(float rawDeltaY) {
        // The delta is truncated to int; margin 40 plus 15.6 gives 55, which is past 50 and shows
        // the ready state.
        int height = this.footerView.getBottomMargin() + (int) (rawDeltaY);
        if (pullLoadEnabled && !this.isFooterLoading) {
            if (height > 50) {
                this.footerView.setState(XListViewFooter.STATE_READY);
            } else {
                this.footerView.setState(XListViewFooter.STATE_NORMAL);
            }
        }

        // A negative result is ignored by setBottomMargin, so pushing back past zero leaves the
        // margin where it was.
        this.footerView.setBottomMargin(height);
        // Keeps the last row in view so the growing margin shows at the bottom.
        this.setSelection(this.totalItemCount - 1);
    }

    public final void updateHeader(float rawDeltaY) {
        // A negative sum is clamped to 0 by setVisiableHeight.
        this.headerView.setVisiableHeight((int) rawDeltaY + this.headerView.getVisiableHeight());
        if (this.enablePullRefresh && !this.isRefreshing) {
            if (this.headerView.getVisiableHeight() > this.pullRefreshHeight) {
                this.headerView.setState(XListViewHeader.STATE_READY);
            } else {
                this.headerView.setState(XListViewHeader.STATE_NORMAL);
            }
        }

        // Keeps the list at its top row while the header grows.
        this.setSelection(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Absolute travel is summed per gesture; once horizontal travel exceeds vertical, the list
        // declines to intercept, leaving the gesture to its children.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDy = 0;
                totalDx = 0;
                //获取X坐标
                lastX = event.getX();
                //获取Y坐标
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                float curY = event.getY();
                //获取X轴滑动的距离
                totalDx += Math.abs(curX - lastX);
                //获取Y轴滑动的距离
                totalDy += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                if (totalDx > totalDy) {
                    //水平滑动
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored for onTouchEvent, which compares it with getLastVisiblePosition to know when the
        // last row is reached.
        this.totalItemCount = totalItemCount;
        if (this.scrollListener != null) {
            this.scrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (topIndex != 0) {
            if (firstVisibleItem < topIndex) {
                listViewTopListener.onTopVisible();
            } else {
                listViewTopListener.onTopHidden();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (this.scrollListener != null) {
            this.scrollListener.onScrollStateChanged(absListView, scrollState);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Covers a move that arrives before any down has been seen by this method.
            if (lastRawY == -1) {
                lastRawY = ev.getRawY();
            }

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float deltaY = ev.getRawY() - lastRawY;
                    lastRawY = ev.getRawY();
                    // At the top, a pull down or a header already open feeds the header; 36 px of
                    // finger travel adds 20 px of height.
                    if (this.getFirstVisiblePosition() == 0 && (this.headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                        updateHeader(deltaY / 1.8f);
                        this.notifyScrollListener();
                    } else if (getLastVisiblePosition() == this.totalItemCount - 1
                            && (this.footerView.getBottomMargin() > 0 || deltaY < 0)) {
                        updateFooter(-deltaY / 1.8f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Reset so the next gesture starts from its own first position.
                    lastRawY = -1f;
                    if (getFirstVisiblePosition() == 0) {
                        // Refresh starts only when released past pullRefreshHeight and none is
                        // running. resetHeader then settles at the threshold or collapses.
                        if (this.enablePullRefresh && !this.isRefreshing && this.headerView.getVisiableHeight() > this.pullRefreshHeight) {
                            this.isRefreshing = true;
                            this.headerView.setState(XListViewHeader.STATE_REFRESHING);
                            if (this.xListener != null) {
                                this.xListener.onRefresh();
                            }
                        }
                        this.resetHeader();
                    } else if (getLastVisiblePosition() == this.totalItemCount - 1) {
                        // A load needs more than 50 px of margin on release, the same point at
                        // which updateFooter shows the ready state.
                        if (this.pullLoadEnabled && this.footerView.getBottomMargin() > 50) {
                            this.startLoadMore();
                        }
                        this.resetFooter();
                    }
                    break;
            }
        } catch (Exception e) {
            // Errors in the pull handling are logged, and the event still reaches the ListView
            // below.
            Log2.log("mylistview-error", e.toString());
        }
        // super always gets the event, so normal list scrolling keeps working during pulls.
        return super.onTouchEvent(ev);
    }

    public void setGoneFooter(boolean b) {
        if (footerView != null)
            footerView.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    public void setHasFoot(boolean has) {
        hasFooter = has;
    }

    public void setHeaderTextview(String text) {
        headerTextView = (TextView) headerView.findViewById(2131231385);
        if (text != null)
            headerTextView.setText(text);
    }

    public void setListViewTopListener(ListViewTopListener listViewTopListener) {
        this.listViewTopListener = listViewTopListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the listener without registering it; the list stays its own listener and forwards
        // each event.
        this.scrollListener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        // Disabling hides the footer content and removes the tap; enabling clears any loading
        // flag, resets the footer state and makes a tap start a load.
        this.pullLoadEnabled = enable;
        if (!this.pullLoadEnabled) {
            this.footerView.hide();
            this.footerView.setOnClickListener(null);
        } else {
            this.isFooterLoading = false;
            this.footerView.show();
            this.footerView.setState(XListViewFooter.STATE_NORMAL);
            this.footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    XListView.this.startLoadMore();
                }
            });
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        this.enablePullRefresh = enable;
        if (!this.enablePullRefresh) {
            // Only the container's visibility changes; with refresh disabled the release no longer
            // starts a refresh.
            this.headerContainer.setVisibility(View.INVISIBLE);
        } else {
            this.headerContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setTopIndex(int topIndex) {
        this.topIndex = topIndex;
    }

    public void setXListViewListener(XListViewListener l) {
        this.xListener = l;
    }

    public void setmFooterView(XListViewFooter mFooterView) {
        // Only the stored reference changes; a footer already added to the list stays, and
        // setAdapter adds the one stored at that time.
        this.footerView = mFooterView;
    }

    public void setmHeaderView(XListViewHeader mHeaderView) {
        this.headerView = mHeaderView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With hasFooter the footer is added once; without it a footer already in the list is
        // removed.
        if (hasFooter) {
            if (!footerAdded) {
                footerAdded = true;
                addFooterView(footerView);
            }
        } else {
            if (getFooterViewsCount() > 0) {
                removeFooterView(footerView);
                footerAdded = false;
            }
        }
        super.setAdapter(adapter);
    }

}

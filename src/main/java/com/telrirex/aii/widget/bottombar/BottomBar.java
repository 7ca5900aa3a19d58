/*
 * Lays tabs out as one horizontal row with equal weights, keeps one tab checked and tells an
 * optional listener when the checked tab changes. Tabs are collected with addTab and turned into
 * child views by populate. Each child's click runs setCheck with that tab's position, which
 * unchecks the old tab, checks the new one and then calls the listener. populate adds the views of
 * all tabs each time it runs, so calling it after every addTab would add the earlier tabs again.
 */
package com.telrirex.aii.widget.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import library.BottomBarTab;

public class BottomBar extends LinearLayout {
    public List<BottomBarTab> tabs = new ArrayList<>();

    /**
     * Index into tabs of the checked tab. populate checks the tab at this index, so setting it
     * before populate chooses the starting tab.
     */
    public int selectedIndex = 0;

    public OnTabSelectListener tabSelectListener;


    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /**
     * 添加Tab
     */
    public BottomBar addTab(BottomBarTab tab) {
        // Duplicates are found by equals and skipped, so adding the same tab twice leaves one
        // entry and one position.
        if (!tabs.contains(tab)) {
            tabs.add(tab);
        }
        return this;
    }

    /**
     * 填充
     */
    public void populate() {
        // With no tabs there is nothing to add and the bar stays empty.
        if (tabs == null || tabs.size() == 0)
            return;

        //循环填充所有Tab
        for (int i = 0; i < tabs.size(); i++) {
            BottomBarTab tab = tabs.get(i);
            // Only the tab at selectedIndex starts checked; with three tabs and selectedIndex 0,
            // tabs 1 and 2 start unchecked.
            tab.setChecked(selectedIndex == i);
            View tabView = tab.getView();
            addView(tabView);
            //点击事件
            setTabClickListener(tabView, i);
            //权重
            LinearLayout.LayoutParams linearLayoutParams = ((LinearLayout.LayoutParams) tabView.getLayoutParams());
            linearLayoutParams.weight = 1;
            tabView.setLayoutParams(linearLayoutParams);
        }
    }

    /**
     * 点击事件
     */
    public final void setTabClickListener(View tabView, final int position) {
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per view, so each click selects the tab whose view was
                // tapped.
                setCheck(position);
            }
        });
    }

    /**
     * 回调
     */
    public BottomBar setOnTabSelectListener(OnTabSelectListener listener) {
        this.tabSelectListener = listener;
        return this;
    }

    public int getSelectTabPosition() {
        return selectedIndex;
    }

    public void setCheck(int position) {
        // Tapping the tab that is already checked does nothing and does not call the listener; the
        // listener gets the new index only after both check states are updated.
        if (selectedIndex != position) {
            tabs.get(selectedIndex).setChecked(false);
            selectedIndex = position;
            tabs.get(selectedIndex).setChecked(true);
            if (tabSelectListener != null) {
                tabSelectListener.onTabSelected(selectedIndex);
            }
        }
    }

    public interface OnTabSelectListener {
        void onTabSelected(int index);
    }
}

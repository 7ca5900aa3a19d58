/*
 * Horizontal picker whose children are ContainerTextView items in a row, with an empty padding
 * item at each end. setItems fills the row and schedules centring of the chosen item. Scrolling
 * reports each position to updateHighlight, which finds the child under the screen's horizontal
 * midpoint and recolours every child; when that child changes, it plays a click, vibrates and
 * notifies the listener. Each over-scroll callback restarts a 50 ms timer whose runnable recentres
 * the selected child, so the row snaps once scrolling stops, and taps select an item by centring
 * it the same way.
 */
package com.telrirex.aii.camerax.wheel;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.telrirex.aii.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import library.StatusBarHelper;
import library.WheelItem;

public class WheelView extends HorizontalScrollView implements View.OnClickListener {

    public List<WheelItem> items = new ArrayList<>();
    public OnWheelViewListener listener;
    /**
     * Holds a single stream and is released and set to null on detach, which is why
     * updateHighlight checks it for null.
     */
    public SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    public int soundId;
    public Vibrator vibrator;
    public Context context;
    public LinearLayout container;
    /**
     * Index of a child in container, counting the empty item at position 0, not an index into the
     * list passed to setItems.
     */
    public int selectedIndex = 0;
    public Handler handler = new Handler();
    public Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            setSelectedIndex(selectedIndex);
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Passes false, so centerItem animates with smoothScrollTo.
     */
    private void setSelectedIndex(int index) {
        centerItem(index, false);
    }

    /**
     * Create a single view for an item
     */
    public final ContainerTextView createItemView(final WheelItem item) {
        ContainerTextView view = new ContainerTextView(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));

        view.setMinimumWidth(StatusBarHelper.screenWidth / 3);//数据过少时设置最小宽度
        view.setWheelText(item.getName());
        view.setContentDescription(item.getName());
        view.setOnClickListener(this);
        // The item is stored as the tag so that onClick can read it back.
        view.setTag(item);
        // Replaces the 5 dp side padding that ContainerTextView sets on itself.
        view.setPadding(StatusBarHelper.dp2px(10.f), 0, StatusBarHelper.dp2px(10.f), 0);
        return view;
    }

    public final void init(Context context) {
        this.context = context;
        setFadingEdgeLength(0);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        container.setPadding(0, StatusBarHelper.dp2px(5.f), 0, StatusBarHelper.dp2px(5.f));
        addView(container);

        // sound effect
        soundId = soundPool.load(getContext(), R.raw.toggle, 1);

        // vibrator
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public final void notifyListener() {
        // Subtracts one to cancel the leading empty item; because setItems reverses the list, the
        // result counts from the end of the caller's list: for three items and index 0, child 3 is
        // selected and 2 is reported.
        if (listener != null)
            listener.onSelected(selectedIndex - 1, items.get(selectedIndex));
    }

    public final void updateHighlight(int scrollX) {
        int leftMargin = StatusBarHelper.screenWidth / 2;//屏幕中点
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {//偏移位置包含左高光边界,遍历查找第几个元素满足条件
            ContainerTextView view = (ContainerTextView) container.getChildAt(i);
            // A child matches when, shifted by the scroll offset, its left edge lies left of the
            // midpoint and its right edge at or right of it; on a screen 1080 wide with scrollX
            // 200, a child spanning 600 to 900 gives 400 < 540 <= 700 and is selected.
            if ((view.getLeft() - scrollX < leftMargin) && (view.getRight() - scrollX >= leftMargin)) {
                if (selectedIndex != i) {
                    selectedIndex = i;
                    if (soundPool != null) {
                        soundPool.play(soundId, 1.f, 1.f, 0, 0, 1.f);
                    }
                    vibrator.vibrate(50l);
                    notifyListener();
                }
                // Colours and backgrounds are reset on every call, not only when the selection
                // changes.
                view.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
                view.setBackgroundResource(R.drawable.wheel_bg_holo);
            } else {
                view.setBackgroundResource(0);
                view.setTextColor(Color.WHITE);
            }
        }
    }

    public <T extends WheelItem> void setItems(List<T> items, int index) {
        this.items.clear();
        this.items.addAll(items);
        // Computed from the caller's list before padding and reversal: index 0 of three items
        // gives 2, which becomes child 3 below.
        int position = items.size() - index - 1;
        // fill left and right with string.empty元素
        if (items.size() > 0) {
            // Empty items made from the first element pad both ends so that the first and last
            // real items can reach the centre.
            this.items.add(0, items.get(0).createEmpty());
            this.items.add(items.get(0).createEmpty());
        }
        // Reversing places the caller's first item at the right end of the row.
        Collections.reverse(this.items);

        container.removeAllViews();
        for (WheelItem item : this.items) {
            container.addView(createItemView(item));
        }

        selectedIndex = position + 1;//+1是因为上面第一个位置添加了空数据
        // An empty list has no item to report or centre.
        if (items.isEmpty()) return;
        // Posted so that the children are laid out with real positions before centring; post true
        // makes centerItem jump with scrollTo.
        post(new Runnable() {
            @Override
            public void run() {
                notifyListener();
                // use "smooth" instead of "post" if needs to be smooth scrolling during
                // page creation
                centerItem(selectedIndex, true);
            }
        });
    }

    public final void centerItem(int index, final boolean post) {
        View view = container.getChildAt(index);
        // Scroll offset that puts the child's midpoint at half the screen width: a child at 700
        // that is 360 wide, on a 1080 screen, gives 700 - 540 + 180 = 340.
        float left = view.getLeft() - StatusBarHelper.screenWidth / 2f + view.getWidth() / 2f;//元素中点横坐标-屏幕中点横坐标
        // Within half a pixel counts as centred, and only then is the highlight updated directly;
        // otherwise the scroll itself triggers onScrollChanged and updateHighlight.
        if (getScrollX() - left >= -0.5f && getScrollX() - left <= 0.5f) {
            // already in the middle
            selectedIndex = index;
            updateHighlight((int) left);
        } else { // need to move to middle
            // Clamped at 0, since the scroll view cannot move left of its start.
            if (left < 0) {
                left = 0;
            }
            if (post) {
                scrollTo((int) left, 0);
            } else this.smoothScrollTo((int) left, 0);
        }

    }

    @Override
    public void onClick(View v) {
        WheelItem item = (WheelItem) ((ContainerTextView) v)
                .getTag();
        // Padding items have empty names and cannot be chosen.
        if (TextUtils.isEmpty(item.getName())) {
            return;
        }
        setSelectedItem(item);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach the pool is gone, so any later highlight changes play no sound.
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.unload(soundId);
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Clearing every pending callback and rescheduling works as a debounce, so the snap runs
        // only 50 ms after the last callback.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(snapRunnable, 50l);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateHighlight(l);//更新位置l是滑动距离
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    public void setSelectedItem(final WheelItem item) {
        for (int i = 0, itemsSize = items.size(); i < itemsSize; i++) {
            WheelItem val = items.get(i);
            // Matched by reference, so only the same WheelItem instance held in items is found; if
            // none matches, nothing happens.
            if (val == item) {
                selectedIndex = i;
                setSelectedIndex(selectedIndex);
                break;
            }
        }
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Receives the reversed, padding-free index described at notifyListener.
     */
    public static interface OnWheelViewListener {
        void onSelected(int selectedIndex, WheelItem item);
    }
}

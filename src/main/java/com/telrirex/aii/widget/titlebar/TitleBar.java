/*
 * A white title bar built from an inflated layout holding a title, left and right icons and a
 * small tag label. Setters return this so calls can be chained. A back view calls onBackPressed on
 * the hosting Activity and is separate from the left icon's own click listener. setTagColor
 * switches the tag between a thin rounded outline with side padding and a transparent background
 * without side padding.
 */
package com.telrirex.aii.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;

import library.StatusBarHelper;

public class TitleBar extends ConstraintLayout {
    public TextView titleView;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public TextView tagView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        // The background is set before inflating, so the inflated children draw on top of the
        // white.
        this.setBackgroundColor(Color.WHITE);

        // Inflated into this view as parent, so the lookups below search the inflated content.
        ViewGroup.inflate(getContext(), 2131427376, this);
        titleView = this.findViewById(2131231283);
        leftIcon = this.findViewById(2131230976);
        rightIcon = this.findViewById(2131230977);
        tagView = this.findViewById(2131231282);


        View backView = this.findViewById(2131231146);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an Activity context can handle back; any other context fails this test and
                // the tap is ignored.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    public TitleBar setLeftClickListener(OnClickListener listener) {
        leftIcon.setOnClickListener(listener);
        return this;
    }

    public TitleBar setLeftIcon(int id) {
        // Zero means no icon: the left icon is hidden instead of given an image. A later non-zero
        // id sets the image but does not make it visible again; setLeftVisibility does that.
        if (id == 0) {
            leftIcon.setVisibility(GONE);
        } else {
            leftIcon.setImageResource(id);
        }
        return this;
    }

    public TitleBar setLeftVisibility(int visibility) {
        leftIcon.setVisibility(visibility);
        return this;
    }


    public TitleBar setRightIcon(int id) {
        rightIcon.setImageResource(id);
        return this;
    }


    /**
     * 设置小标签文字
     */
    public TitleBar setTagText(String tag) {
        // null is shown as empty text.
        if (tag == null) {
            tag = "";
        }
        tagView.setText(tag);
        return this;
    }


    /**
     * 设置小标签点击
     */
    public TitleBar setTagClickListener(OnClickListener listener) {
        tagView.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置小标签字体颜色
     *
     * @param color 颜色值
     */
    public TitleBar setTagTextColor(@ColorInt int color) {
        tagView.setTextColor(color);
        return this;
    }

    /**
     * 设置小标签显隐
     */
    public TitleBar setTagVisibility(int visibility) {
        tagView.setVisibility(visibility);
        return this;
    }

    public TitleBar setRightClickListener(OnClickListener listener) {
        this.rightIcon.setOnClickListener(listener);
        return this;
    }

    public TitleBar setRightVisibility(int visibility) {
        this.rightIcon.setVisibility(visibility);
        return this;
    }

    public TitleBar setTitleRes(int resId) {
        // getText keeps any styling from the string resource.
        titleView.setText(getContext().getText(resId));
        return this;
    }

    public TitleBar setTitle(CharSequence title) {
        if (title == null) {
            title = "";
        }
        titleView.setText(title);
        return this;
    }


    /**
     * 设置小标签边框颜色，默认无边框！
     *
     * @param color 颜色值
     */
    public TitleBar setTagColor(@ColorInt int color) {

        // Sides get 10 dp and top and bottom half of it; at density 2 that is 20 px and 10 px.
        int padding = StatusBarHelper.dp2px(10.0f);
        // A color of 0, fully transparent, selects the borderless look.
        if (color != 0)
            {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.TRANSPARENT);
            gradientDrawable.setCornerRadius(StatusBarHelper.dp2px(3.0f));
            // 0.5 dp stroke in the given color; a dash width and gap of 0 draw a solid line.
            gradientDrawable.setStroke(StatusBarHelper.dp2px(0.5f), color, 0, 0);
            tagView.setBackground(gradientDrawable);
            tagView.setPadding(padding, padding / 2, padding, padding / 2);
        } else
            {
            tagView.setPadding(0, padding / 2, 0, padding / 2);
            tagView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        return this;
    }


}

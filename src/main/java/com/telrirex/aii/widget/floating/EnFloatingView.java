/*
 * A floating magnet view whose content is an inflated layout holding a single image, which
 * setIconImage changes from a drawable resource. Dragging, edge snapping and click reporting come
 * from FloatingMagnetView.
 */
package com.telrirex.aii.widget.floating;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.telrirex.aii.R;

/**
 * 悬浮View
 */
public class EnFloatingView extends FloatingMagnetView {

    public final ImageView icon;

    public EnFloatingView(@NonNull Context context) {
        super(context, null);
        FrameLayout.inflate(context, 2131427403, this);
        icon = (ImageView) this.findViewById(R.id.icon);
    }


    public void setIconImage(@DrawableRes int resId) {
        icon.setImageResource(resId);
    }

}

// Stand-in for WaterMarkView (me.aurelion.x.ui.view.watermark), written for this project: only
// the members the app calls.
package me.aurelion.x.ui.view.watermark;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes watermark views and keeps their look in step: each static setter changes every live view
 * (one not yet released with onDestroy) and the views made later.
 */
public class WaterMarkManager {
    private static final List<WaterMarkView> live = new ArrayList<>();
    private static String[] texts = new String[0];
    private static Integer textColor;
    private static Integer textSize;
    private static Integer degrees;
    private static Integer dx;
    private static Integer dy;

    /** A new view with the current settings, for the caller to add to a layout. */
    public static synchronized WaterMarkView getView(Activity activity) {
        WaterMarkView view = new WaterMarkView(activity);
        apply(view);
        live.add(view);
        return view;
    }

    static synchronized void forget(WaterMarkView view) {
        live.remove(view);
    }

    private static void apply(WaterMarkView v) {
        v.setText(texts);
        if (textColor != null) v.setTextColor(textColor);
        if (textSize != null) v.setTextSize(textSize);
        if (degrees != null) v.setDegrees(degrees);
        if (dx != null) v.setDx(dx);
        if (dy != null) v.setDy(dy);
    }

    private static void applyAll() {
        for (WaterMarkView v : live) {
            apply(v);
        }
    }

    public static synchronized void setText(String... lines) {
        texts = lines == null ? new String[0] : lines.clone();
        applyAll();
    }

    public static synchronized void setTextColor(int color) {
        textColor = color;
        applyAll();
    }

    /** Pixels. */
    public static synchronized void setTextSize(int px) {
        textSize = px;
        applyAll();
    }

    public static synchronized void setDegrees(int value) {
        degrees = value;
        applyAll();
    }

    /** Pixels. */
    public static synchronized void setDx(int px) {
        dx = px;
        applyAll();
    }

    /** Pixels. */
    public static synchronized void setDy(int px) {
        dy = px;
        applyAll();
    }
}

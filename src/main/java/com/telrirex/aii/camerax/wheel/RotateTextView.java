/*
 * Draws its text turned 90 degrees around the view's centre, or 180 degrees for round brackets
 * (ASCII and full-width) and the hyphen. setText chooses the angle each time the text changes, and
 * onDraw applies it before the normal text drawing.
 */
package com.telrirex.aii.camerax.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import library.StatusBarHelper;

public class RotateTextView extends AppCompatTextView {
    /**
     * Applied as 2 dp on all four sides by applyPadding, which both constructors call.
     */
    public int padding = StatusBarHelper.dp2px(2f);
    public boolean rotate90 = true;

    public RotateTextView(Context context) {
        super(context);
        applyPadding();
    }

    public final void applyPadding() {
        setPadding(padding, padding, padding, padding);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPadding();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Rotating the canvas before super.onDraw turns everything the text view draws, and
        // pivoting on the measured centre keeps the glyphs in place.
        if (rotate90) {
            canvas.rotate(90, getMeasuredWidth() / 2.f, getMeasuredHeight() / 2.f);
        } else canvas.rotate(180, getMeasuredWidth() / 2.f, getMeasuredHeight() / 2.f);
        super.onDraw(canvas);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (text.toString().equals("(") || text.toString().equals(")") || text.toString().equals("（") ||
                text.toString().equals("）") || text.toString().equals("-"))
            rotate90 = false;
        else rotate90 = true;
    }

}

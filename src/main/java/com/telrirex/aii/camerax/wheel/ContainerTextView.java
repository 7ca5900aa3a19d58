/*
 * Lays out a word as RotateTextView children, each drawn rotated, in one of two modes.
 * setWheelText builds a horizontal row from the end of the string backwards, joining each digit
 * with the character before it, and always adds new children. setTextRevert switches to a vertical
 * column with one child per character, reusing existing children and hiding surplus ones. The
 * text, textSize, textColor and enlargeDigits fields are kept so that setTextColor and setTextSize
 * can reapply them, and both cast every child to RotateTextView.
 */
package com.telrirex.aii.camerax.wheel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import library.StatusBarHelper;

public class ContainerTextView extends LinearLayout {


    public String text = "";
    public float textSize = 15;
    public boolean enlargeDigits = false;
    public int textColor = Color.parseColor("#333333");
    /**
     * Negative margins make neighbouring children overlap and pull the glyphs closer; in a column,
     * letters and digits are pulled in further than other symbols.
     */
    public static final int horizontalMargin = -StatusBarHelper.dp2px(1.f);
    public static final int symbolMargin = -StatusBarHelper.dp2px(0.5f);
    public static final int alnumMargin = -StatusBarHelper.dp2px(3.5f);

    public ContainerTextView(Context context) {
        super(context);
        initLayout();

    }

    /**
     * Called from both constructors after the fields are initialised, when enlargeDigits is still
     * false, so the 5 dp side padding is always applied at construction.
     */
    public final void initLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        if (enlargeDigits == false)
            setPadding(StatusBarHelper.dp2px(5.f), 0, StatusBarHelper.dp2px(5.f), 0);
    }

    public ContainerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }


    public String getText() {
        return text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        for (int i = 0; i < getChildCount(); i++) {
            RotateTextView textView = (RotateTextView) getChildAt(i);
            textView.setTextColor(this.textColor);
        }
    }

    /**
     * Vertical mode: child i shows character i, earlier children are reused and made visible
     * again, and new children are added only when the text is longer than the current child count.
     */
    public void setTextRevert(String text) {
        this.text = text;
        setOrientation(VERTICAL);
        for (int i = 0; i < text.length(); i++) {
            RotateTextView rv;
            if (i < getChildCount()) {
                rv = (RotateTextView) getChildAt(i);
                rv.setVisibility(VISIBLE);
            } else {
                rv = new RotateTextView(getContext());
                rv.setGravity(Gravity.CENTER);
                rv.setIncludeFontPadding(false);
                rv.setLineSpacing(0, 1);
                rv.setPadding(0, 0, 0, 0);
                addView(rv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            String str = text.substring(i, i + 1);
            int margin;
            // A top and bottom margin of -3.5 dp for an ASCII letter or digit, and -0.5 dp for
            // anything else, tightens the column.
            if (Pattern.matches("[a-zA-Z0-9]", str)) margin = alnumMargin;
            else margin = symbolMargin;
            MarginLayoutParams lp = (MarginLayoutParams) rv.getLayoutParams();
            lp.setMargins(0, margin, 0, margin);

            // With enlargeDigits set, digits are fixed at size 20 whatever textSize holds.
            if (enlargeDigits && text.charAt(i) >= '0' && text.charAt(i) <= '9') {
                rv.setTextSize(20);
            } else {
                rv.setTextSize(textSize);
            }
            rv.setTextColor(textColor);
            rv.setText(str);
        }
        // Surplus children are hidden with GONE rather than removed, so a later, longer text can
        // reuse them.
        for (int i = text.length(); i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
    }

    /**
     * Uses the same size rule as setTextRevert, deciding for each child from the character at the
     * same index in text.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        for (int i = 0; i < getChildCount(); i++) {
            // Hidden children past the text's end have no character and take the plain size.
            if (enlargeDigits && i < text.length() && text.charAt(i) >= '0' && text.charAt(i) <= '9') {
                RotateTextView textView = (RotateTextView) getChildAt(i);
                textView.setTextSize(20);
            } else {
                RotateTextView textView = (RotateTextView) getChildAt(i);
                textView.setTextSize(this.textSize);
            }
        }
    }

    public void setWheelText(String text) {
        this.text = text;
        // Children are appended in reverse string order, and the extra i-- skips a paired
        // character: "AB12" yields children "12", "B" and "A".
        for (int i = text.length() - 1; i >= 0; i--) {
            String str = text.substring(i, i + 1);
            TextView textView = new RotateTextView(getContext());
            // a digit is shown together with the character before it
            if (i > 0 && text.charAt(i) >= '0' && text.charAt(i) <= '9') {
                str = text.substring(i - 1, i + 1);
                i--;
            }
            textView.setTextSize(textSize);
            textView.setText(str);
            textView.setTextColor(textColor);
            textView.setGravity(Gravity.CENTER);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // A margin of -1 dp on each side lets neighbouring children overlap slightly.
            lp.setMargins(horizontalMargin, 0, horizontalMargin, 0);
            addView(textView, lp);
        }
    }
}

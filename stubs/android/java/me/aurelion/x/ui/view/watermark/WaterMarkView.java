// Stand-in for WaterMarkView (me.aurelion.x.ui.view.watermark), written for this project: only
// the members the app calls.
package me.aurelion.x.ui.view.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A full-size, non-clickable view that draws its text lines as a rotated tile pattern over the
 * whole area. Touches pass through to the views below.
 */
public class WaterMarkView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] texts = new String[0];
    private int degrees = -30;
    private int dx = 100;
    private int dy = 240;

    public WaterMarkView(Context context) {
        this(context, null);
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(0x33, 0, 0, 0));
        paint.setTextSize(42f);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setClickable(false);
        setFocusable(false);
    }

    /** One line per argument. */
    public void setText(String... texts) {
        this.texts = texts == null ? new String[0] : texts.clone();
        invalidate();
    }

    /** The lines drawn. */
    public String[] getText() {
        return texts.clone();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Text size in pixels. */
    public void setTextSize(int px) {
        paint.setTextSize(px);
        invalidate();
    }

    /** Rotation of the pattern in degrees (negative rises to the right). */
    public void setDegrees(int degrees) {
        this.degrees = degrees;
        invalidate();
    }

    /** Horizontal gap between tiles, in pixels. */
    public void setDx(int dx) {
        this.dx = dx;
        invalidate();
    }

    /** Vertical gap between tiles, in pixels. */
    public void setDy(int dy) {
        this.dy = dy;
        invalidate();
    }

    /** Releases the view: it no longer follows WaterMarkManager's setters. */
    public void onDestroy() {
        WaterMarkManager.forget(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (texts.length == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float lineHeight = paint.getFontSpacing();
        float tileWidth = 0;
        for (String t : texts) {
            tileWidth = Math.max(tileWidth, paint.measureText(t == null ? "" : t));
        }
        float stepX = tileWidth + Math.max(dx, 1);
        float stepY = lineHeight * texts.length + Math.max(dy, 1);
        // Cover the rotated rectangle: tile over the square of the diagonal around the centre.
        float diagonal = (float) Math.hypot(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.save();
        canvas.rotate(degrees, cx, cy);
        int row = 0;
        for (float y = cy - diagonal / 2; y < cy + diagonal / 2 + stepY; y += stepY, row++) {
            // Every other row is shifted by half a tile.
            float shift = (row % 2) * stepX / 2;
            for (float x = cx - diagonal / 2 - shift; x < cx + diagonal / 2 + stepX; x += stepX) {
                for (int i = 0; i < texts.length; i++) {
                    if (texts[i] != null) {
                        canvas.drawText(texts[i], x, y + lineHeight * (i + 1), paint);
                    }
                }
            }
        }
        canvas.restore();
    }
}

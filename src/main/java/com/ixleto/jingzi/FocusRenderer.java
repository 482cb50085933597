/*
 * Implements FocusListener by drawing a 72 dp stroked circle whose colour follows the last focus
 * callback received. Callers first set startTop, then place the ring with setFocusAt or
 * centerFocus. Each callback only records a state and asks for a redraw, through postInvalidate,
 * so it may come from any thread.
 */
package com.ixleto.jingzi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the tap-to-focus ring over the preview: white while focusing, green once focused, red when
 * focusing failed; nothing after clear(). Positions are in the preview's view pixels, which start
 * startTop pixels below the top of this view.
 */
public class FocusRenderer extends View implements FocusListener {
    private static final int STATE_NONE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAIL = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int focusSize = DisplayUtil.dpToPx(72);
    private int startTop;
    private int centerX;
    private int centerY;
    /**
     * STATE_NONE draws nothing; onDraw maps the other three states to white, green or red.
     */
    private int state = STATE_NONE;

    public FocusRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtil.dpToPx(2));
    }

    public int getFocusWidth() {
        return focusSize;
    }

    public int getFocusHeight() {
        return focusSize;
    }

    public int getStartTop() {
        return startTop;
    }

    /** Sets where the preview starts below the top of this view; clear drops the ring too. */
    public void applyStartTop(boolean clear, int startTop) {
        this.startTop = startTop;
        if (clear) {
            clear();
        }
    }

    /** Puts the ring in the middle of a preview of the given size. */
    public void centerFocus(int width, int height) {
        // The y centre is shifted by startTop because the ring is drawn in this view's
        // coordinates, not the preview's.
        setFocusAt(width / 2, height / 2 + startTop, width, height);
    }

    /** Puts the ring at x, y, kept inside a preview of the given size. */
    public void setFocusAt(int x, int y, int width, int height) {
        int half = focusSize / 2;
        // Clamps the centre so the whole ring stays inside the preview: for a 216 px ring (half
        // 108) and width 1080, x 50 becomes 108 and x 1050 becomes 972.
        centerX = Math.max(half, Math.min(x, width - half));
        // The same clamp vertically, between startTop + half and startTop + height - half.
        centerY = Math.max(startTop + half, Math.min(y, startTop + height - half));
    }

    @Override
    public void onFocusUpdate() {
        show(STATE_FOCUSING);
    }

    @Override
    public void onFocusEnd(boolean success) {
        show(STATE_SUCCESS);
    }

    @Override
    public void onFocusStart(boolean success) {
        show(STATE_FAIL);
    }

    @Override
    public void clear() {
        show(STATE_NONE);
    }

    private void show(int newState) {
        state = newState;
        // postInvalidate lets the state change come from a thread other than the UI thread.
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == STATE_NONE) {
            return;
        }
        paint.setColor(state == STATE_SUCCESS ? Color.GREEN : state == STATE_FAIL ? Color.RED : Color.WHITE);
        canvas.drawCircle(centerX, centerY, focusSize / 2f, paint);
    }
}

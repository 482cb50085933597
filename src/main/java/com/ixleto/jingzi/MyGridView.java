/*
 * Draws lines at the thirds over the preview size given to updateSize, falling back to the view's
 * own size while none is set.
 */
package com.ixleto.jingzi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The nine-grid overlay: two lines across and two down, splitting the preview into thirds.
 */
public class MyGridView extends View {
    private final Paint paint = new Paint();
    private int gridWidth;
    private int gridHeight;

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // White at alpha 0x99, so the lines stay translucent over the preview.
        paint.setColor(Color.argb(0x99, 0xff, 0xff, 0xff));
        paint.setStrokeWidth(DisplayUtil.dpToPx(1));
    }

    /** The preview's size; fullScreen tells that it fills the screen, which this view covers too. */
    public void updateSize(boolean fullScreen, int width, int height) {
        gridWidth = width;
        // Nothing is invalidated here; the new size shows on the next draw.
        gridHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = gridWidth > 0 ? gridWidth : getWidth();
        int height = gridHeight > 0 ? gridHeight : getHeight();
        // i = 1 and i = 2 give the lines at one and two thirds: for width 1080 the vertical lines
        // sit at x 360 and 720.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(width * i / 3f, 0, width * i / 3f, height, paint);
            canvas.drawLine(0, height * i / 3f, width, height * i / 3f, paint);
        }
    }
}

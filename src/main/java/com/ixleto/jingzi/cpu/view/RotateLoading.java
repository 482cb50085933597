/*
 * Draws a spinning 270-degree arc in the primary colour. start() shows the view and starts the
 * loop: each onDraw moves the arc on by 10 degrees and schedules the next draw after 16 ms, but
 * only while running is true. stop() ends the loop at the next draw and leaves the view visible
 * but empty.
 */
package com.ixleto.jingzi.cpu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixleto.jingzi.cpu.R;

/**
 * A turning arc shown while a page loads.
 */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean running;
    private float angle;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void start() {
        running = true;
        setVisibility(View.VISIBLE);
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        // The stroke is centred on the arc, so insetting by its 6-pixel width keeps it inside the
        // view's edges.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        angle = (angle + 10) % 360;
        postInvalidateDelayed(16);
    }
}

/*
 * Progress bar drawn as one filled bar in the primary color. setProgress stores the value and
 * requests a redraw, which works from any thread, and onDraw fills that percentage of the width;
 * nothing is drawn from 100 up.
 */
package com.ixleto.jingzi.cpu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ixleto.jingzi.cpu.R;

public class WebProgressView extends ProgressBar {
    private int progress = 10;
    private Paint paint;

    public WebProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int tintColor = getResources().getColor(R.color.colorPrimary);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(tintColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress < 100) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // At least 10% is always shown. For example, with a width of 1080 px, progress 5 fills
            // 108 px and progress 50 fills 540 px.
            canvas.drawRect(0, 0, width * Math.max(progress, 10) / 100, height, paint);
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setTintColor(int color) {
        paint.setColor(color);
    }
}

/*
 * Measures itself to the size set by setViewSize, and falls back to the parent's measure specs
 * until both sides are positive.
 */
package com.ixleto.jingzi;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GL view the camera preview is drawn in; it takes the size the screen gives the preview.
 */
public class GPUCameraGLSurfaceView extends GLSurfaceView {
    private int viewWidth;
    private int viewHeight;

    public GPUCameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // requestLayout makes the new size take effect through onMeasure.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewWidth > 0 && viewHeight > 0) {
            // The fixed size ignores the parent's specs entirely.
            setMeasuredDimension(viewWidth, viewHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

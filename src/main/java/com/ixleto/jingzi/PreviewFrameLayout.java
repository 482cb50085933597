/*
 * Sizes a RelativeLayout to a camera preview's proportions, pinned to the top and centred
 * horizontally. applyPreviewSize must run first: it stores the CameraCallback and a preview size,
 * falling back to the callback's own dimensions when PreviewSizeValidator rejects the given one,
 * then fits the view to the screen. After that, each onMeasure refits against DisplayUtil's screen
 * size and reports the result through setPreviewFrameSize. The largest screen width and height
 * seen so far are kept in the "setting" preferences, and layout passes are forwarded to a
 * ViewHolder delegate.
 */
package com.ixleto.jingzi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PreviewFrameLayout extends RelativeLayout {

    /**
     * Used only to open the "setting" preferences.
     */
    private Context context;

    public interface SizeChangedListener {
    }

    /**
     * Starts at 4:3 from the constructor and changes only through setAspectRatio.
     */
    private double aspectRatio;
    /**
     * Receives every layout pass and the listener given to setOnLayoutChangeListener.
     */
    private ViewHolder layoutDelegate;
    private CameraCallback cameraCallback = null;
    /**
     * Stays null until applyPreviewSize runs, and until then onMeasure does only the default
     * measuring.
     */
    private PreviewSize previewSize = null;

    public PreviewFrameLayout(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        setAspectRatio(4.0D / 3.0D);
        layoutDelegate = new ViewHolder(this);
    }

    public int getCameraScreenHeight() {
        // Largest screen height recorded so far; 0 before anything is stored.
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("camera_screen_height_333", 0);
    }

    public int getCameraScreenWidth() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("camera_screen_width_333", 0);
    }

    public void setCameraScreenHeight(int cameraScreenHeight) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("camera_screen_height_333", cameraScreenHeight);
        // commit writes synchronously, on whatever thread is laying out the view.
        editor.commit();
    }

    public void setCameraScreenWidth(int cameraScreenWidth) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("camera_screen_width_333", cameraScreenWidth);
        editor.commit();
    }


    /**
     * Fits the view to the screen width unless that makes it too tall. With a preview size of
     * 1280x720 on a 1080x2340 screen, the height is 1080*1280/720 = 1920, which fits, giving
     * 1080x1920. With a screen height of 1800, the height is capped at 1800 and the width becomes
     * 1800*720/1280 = 1012, truncated from 1012.5.
     */
    private Point measureForScreen(PreviewSize previewSize, Activity activity) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        LayoutParams params;
        if (layoutParams != null) {
            // The cast needs RelativeLayout.LayoutParams from the parent; with no params yet,
            // fresh 0x0 ones are filled in.
            params = (LayoutParams) layoutParams;
        } else {
            params = new LayoutParams(0, 0);
        }
        int currScreenWidthInPx = AppUtils.getScreenWidthPx(activity);
        int lastCameraScreenWidth = getCameraScreenWidth();
        // The stored sizes only grow: a smaller current value is replaced by the recorded one,
        // while an equal or larger one is saved, so on first use the stored 0 is overwritten.
        if (currScreenWidthInPx < lastCameraScreenWidth) {
            currScreenWidthInPx = lastCameraScreenWidth;
        } else { // current screen width is greater than last camera screen width, update camera screen width
            setCameraScreenWidth(currScreenWidthInPx);
        }

        int currScreenHeightInPx = AppUtils.getScreenHeightPx(activity);
        int lastCameraScreenHeight = getCameraScreenHeight();
        if (currScreenHeightInPx < lastCameraScreenHeight) {
            currScreenHeightInPx = lastCameraScreenHeight;
        } else {// current screen height is grater than last camera screen height, update camera screen height
            setCameraScreenHeight(currScreenHeightInPx);
        }

        params.width = currScreenWidthInPx;
        params.height = (int) ((double) currScreenWidthInPx * previewSize.width / previewSize.height);

        if (params.height > currScreenHeightInPx) {
            params.height = currScreenHeightInPx;
            params.width = (int) ((double) params.height * previewSize.height / previewSize.width);
        }

        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // cameraCallback must be set here; applyPreviewSize assigns it before calling this method.
        params.setMargins(0, cameraCallback.getPreviewTopMargin(), 0, 0);
        setLayoutParams(params);
        requestLayout();
        return new Point(params.width, params.height);
    }

    /**
     * Does the same width-first fit as measureForScreen, but with DisplayUtil.screenWidth and
     * screenHeight and without the stored sizes.
     */
    private Point measureFixedWidth(PreviewSize previewSize) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        LayoutParams params;
        if (layoutParams != null) {
            params = (LayoutParams) layoutParams;
        } else {
            params = new LayoutParams(0, 0);
        }
        int currScreenWidthInPx = DisplayUtil.screenWidth;

        params.width = currScreenWidthInPx;
        params.height = (int) ((double) currScreenWidthInPx * previewSize.width / previewSize.height);

        if (params.height > DisplayUtil.screenHeight) {
            params.height = DisplayUtil.screenHeight;
            params.width = (int) ((double) params.height * previewSize.height / previewSize.width);
        }

        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.setMargins(0, cameraCallback.getPreviewTopMargin(), 0, 0);
        setLayoutParams(params);
        requestLayout();
        return new Point(params.width, params.height);
    }


    /**
     * Returns the fitted width and height in pixels; this call also enables the refit in
     * onMeasure.
     */
    public Point applyPreviewSize(final CameraCallback callback, final PreviewSize previewSize, Activity activity) {
        this.cameraCallback = callback;
        this.previewSize = previewSize;
        if (!PreviewSizeValidator.isValid(previewSize)) {
            this.previewSize = new PreviewSize(callback.getPreviewWidth(), callback.getPreviewHeight());
        }
        return measureForScreen(this.previewSize, activity);
    }


    @Override
    protected void onFinishInflate() {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.layoutDelegate.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Children are measured at exactly the given size, then, once a preview size and callback
     * exist, the view is refitted and the callback gets the new frame size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));

        if(previewSize != null && cameraCallback != null) {
            Point frameLayoutSize = measureFixedWidth(this.previewSize);
            cameraCallback.setPreviewFrameSize(frameLayoutSize);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int previousWidth, int previousHeight) {
    }

    /**
     * Rejects zero or negative ratios, and requests layout only when the value actually changes.
     */
    public void setAspectRatio(double ratio) {
        if (ratio <= 0.0D) {
            throw new IllegalArgumentException();
        }
        if (this.aspectRatio != ratio) {
            this.aspectRatio = ratio;
            requestLayout();
        }
    }

    /**
     * The listener is stored in the ViewHolder delegate, which receives every layout pass.
     */
    public void setOnLayoutChangeListener(
            Listener listener) {
        this.layoutDelegate.setListener(listener);
    }

    public void setOnSizeChangedListener(
            SizeChangedListener listener) {
    }
}

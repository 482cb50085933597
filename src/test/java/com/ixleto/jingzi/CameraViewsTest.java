/*
 * Checks two custom camera views with Robolectric's native graphics, so layout, touch mapping and
 * pixels are real. Every test first gives its view a fixed size through layOut. It then drives the
 * view by touch, draws it into a bitmap and reads a pixel, or feeds it faces and catches the
 * rectangle it draws.
 */
package com.ixleto.jingzi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The camera screen's own views: the zoom seek bar and the face focus frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Measures with EXACTLY specs before laying out, so getWidth and getHeight equal the requested
     * size; a view that was never measured has zero size, and both touch mapping and drawing read
     * these bounds.
     */
    private static void layOut(View view, int left, int top, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(left, top, left + width, top + height);
    }

    @Test
    public void seekBarRangeFromItsBoundsRunsLeftToRight() {
        TwoWaysRangeSeekBar bar = new TwoWaysRangeSeekBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.min_bar, "0").addAttribute(R.attr.max_bar, "100").build());
        // 328 px wide, so x from 0 to 327 spans the whole bar and 327 is its last pixel.
        layOut(bar, 0, 0, 328, 28);
        long now = SystemClock.uptimeMillis();
        // A touch on the right-most pixel must give the maximum, 100, and not 0; that is what
        // shows the 0..100 range runs left to right across the bounds.
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 327, 14, 0));
        // The UP completes the gesture, and the selected value is read only after the whole
        // gesture.
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 327, 14, 0));
        assertEquals(100, bar.getSelectedValue());
    }

    @Test
    public void seekBarDrawsItsBarWithoutStepMarkers() {
        // An empty attribute set leaves every bar attribute at its default, including the
        // highlight colour checked below.
        TwoWaysRangeSeekBar bar = new TwoWaysRangeSeekBar(context, Robolectric.buildAttributeSet().build());
        layOut(bar, 0, 0, 328, 28);
        Bitmap drawn = Bitmap.createBitmap(328, 28, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // y 14 is the vertical middle of the 28 px bar and x 200 lies well inside it, so this
        // pixel must be plain highlight colour with nothing painted over it.
        assertEquals(TwoWaysRangeSeekBar.DEFAULT_HIGHLIGHT_COLOR, drawn.getPixel(200, 14));
    }

    /** A face at the top of the picture keeps its frame at the top of a view that sits lower down. */
    @Test
    public void faceFrameStaysInsideTheViewWhereverTheViewSits() {
        FaceFocusView view = new FaceFocusView(context, null);
        // The view's top edge sits 100 px down its parent, an offset the frame must not carry into
        // the view's own drawing coordinates.
        layOut(view, 0, 100, 400, 800);
        view.setDisplayOrientation(90);
        Camera.Face face = new Camera.Face();
        // Camera.Face rectangles use the camera's -1000..1000 space, so left -1000 is the
        // picture's edge; with the 90 degree orientation the test expects that edge at the view's
        // top.
        face.rect = new Rect(-1000, -100, -900, 100);
        face.score = 100;
        view.setFaces(new Camera.Face[]{face});
        final Rect[] frame = new Rect[1];
        // The canvas records the destination rectangle of drawBitmap, which is where the frame is
        // drawn; any other drawing goes to the bitmap as usual.
        view.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                frame[0] = new Rect(dst);
            }
        });
        // Top 0 rather than 100: the frame is placed in the view's own coordinates, not shifted by
        // where the view sits.
        assertEquals(0, frame[0].top);
    }
}

/*
 * Shows a bitmap thumbnail rotated about the view's centre and turns it toward a target angle,
 * either at once or at 270 degrees per second. setOrientation and setRotateDirection set the
 * target angle. For an animated turn they also set the start angle and the time window. On each
 * frame onDraw works out the current angle from the clock and keeps invalidating until that window
 * ends. setBitmap scales the bitmap to the laid-out size and cross-fades from the previous image
 * when the last orientation request was animated.
 */
package com.ixleto.jingzi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class RotateImageView extends ImageView implements ScrollListener {
    private int displayDegree = 0;
    private int startDegree = 0;
    private int targetDegree = 0;
    private boolean clockwise = false;
    private boolean animated = true;

    private long animStartTime = 0;
    private long animEndTime = 0;

    private TransitionDrawable transition;
    private Bitmap thumbnail;
    private Drawable [] layers;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        TypedArray ta = context.obtainStyledAttributes(
                attrs, R.styleable.RotateView);
        boolean allowRotation = ta.getBoolean(R.styleable.RotateView_rotatable, true);
        ta.recycle();

        // When rotation is disallowed the target starts at 90 while the shown angle is 0 and no
        // animation window is set, so the first onDraw snaps straight to 90.
        if (!allowRotation) {
            targetDegree = 90;
        }
    }

    /**
     * Rotates the view to the given degree, optionally animated.
     */
    @Override
    public void setOrientation(int degree, boolean animated) {
        // Hidden or gone views ignore orientation requests and keep their old angle.
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        // setBitmap also reads this flag to choose between a cross-fade and an instant swap.
        this.animated = animated;

        // Be sure degree is in the range [0, 360).
        if (degree >= 0) {
            degree = degree % 360;
        } else {
            // Java's remainder keeps the dividend's sign, so -90 becomes -90 + 360 = 270.
            degree = degree % 360 + 360;
        }

        // Request only if the target degree changed.
        if (degree == targetDegree) {
            return;
        }

        targetDegree = degree;
        if (animated) {
            startDegree = displayDegree;
            animStartTime = AnimationUtils.currentAnimationTimeMillis();

            // Calculate the number of milliseconds required to complete animation.
            // Also keep the delta be in the range (-180, 180].
            int delta = targetDegree - displayDegree;
            // Example: shown 350 and target 10 give -340, then 20, so the turn is 20 degrees
            // clockwise; shown 10 and target 350 give 340, then -20, so the turn is
            // counterclockwise.
            if (delta < 0) {
                delta += 360;
            }
            if (delta > 180) {
                delta -= 360;
            }
            // onDraw uses this sign to pick the direction; the duration is |delta| * 1000 / 270
            // ms, so the 20-degree turn takes 74 ms and a 180-degree turn takes 666 ms.
            clockwise = delta >= 0;

            // 270 degrees per second.
            animEndTime = animStartTime + Math.abs(delta) * 1000 / (180 * 3 / 2);
        } else {
            displayDegree = degree;
        }

        invalidate();
    }

    protected int getDegree() {
        return targetDegree;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return;
        }

        Rect bounds = drawable.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        if (w == 0 || h == 0) {
            return;
        }

        if (displayDegree != targetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();

            // Calculate the degree that should be displayed and invalidate.
            if (time < animEndTime) {
                int deltaTime = (int) (time - animStartTime);
                // The integer math runs left to right: 100 ms clockwise from 350 gives 350 + 27 =
                // 377, which wraps to 17 below.
                int degree = startDegree + (clockwise ? deltaTime : -deltaTime)
                        * 180 * 3 / 2 / 1000;
                // Make sure the degree is in the range [0, 360).
                displayDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                invalidate();
            } else {
                // Past the window the angle lands exactly on the target, which also ends the
                // invalidate loop.
                displayDegree = targetDegree;
            }
        }

        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pt = getPaddingTop();
        int pb = getPaddingBottom();
        int vw = getWidth() - pl - pr;
        int vh = getHeight() - pt - pb;

        int count = canvas.getSaveCount();

        // Scale down the image first if required.
        if ((getScaleType() == ScaleType.FIT_CENTER) &&
                ((vw < w) || (vh < h))) {
            // This only shrinks the image, and the smaller ratio keeps both sides inside the
            // padded area.
            float ratio = Math.min((float) vw / w, (float) vh / h);
            canvas.scale(ratio, ratio, vw / 2f, vh / 2f);
        } else if ((getScaleType() == ScaleType.CENTER_CROP) &&
                ((vw > w || vh > h) || (vw < w && vh < h))) {
            // The larger ratio makes the image cover the padded area and crops the other side.
            float ratio = Math.max((float) vw / w, (float) vh / h);
            canvas.scale(ratio, ratio, vw / 2f, vh / 2f);
        }

        // Moves to the centre of the padded area, rotates there, then shifts back by half the
        // drawable size so the drawable is centred; the negated angle turns the image
        // counterclockwise for a positive orientation.
        canvas.translate(pl + vw / 2, pt + vh / 2);
        canvas.rotate(-displayDegree);
        canvas.translate(-w / 2, -h / 2);
        drawable.draw(canvas);
        canvas.restoreToCount(count);
    }

    public void setBitmap(Bitmap bitmap) {
        // Clearing both layers makes the next non-null bitmap appear without a cross-fade.
        if (bitmap == null) {
            thumbnail = null;
            layers = null;
            setImageDrawable(null);
            setVisibility(View.GONE);
            return;
        }

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The size comes from the layout params minus padding, not from the measured size, and the
        // thumbnail is centre-cropped to it.
        thumbnail = ThumbnailUtils.extractThumbnail(bitmap,
                layoutParams.width - getPaddingLeft() - getPaddingRight(),
                layoutParams.height - getPaddingTop() - getPaddingBottom());

        // A first image, or an unanimated last orientation request, replaces the drawable directly
        // and leaves layers[0] null.
        if ((layers == null) || animated == false) {
            layers = new Drawable[2];
            layers[1] = new BitmapDrawable(
                    getContext().getResources(), thumbnail);
            setImageDrawable(layers[1]);
        } else {
            // The old image becomes the bottom layer, and TransitionDrawable fades from it to the
            // new one over 500 ms.
            layers[0] = layers[1];
            layers[1] = new BitmapDrawable(
                    getContext().getResources(), thumbnail);
            transition = new TransitionDrawable(layers);
            setImageDrawable(transition);
            transition.startTransition(500);
        }
        setVisibility(View.VISIBLE);
    }

    public void setRotateDirection( int deg ){
        // Maps 1, 2 and 3 to 90, 180 and 270 degrees; any other value means 0. The change is
        // applied without animation.
        switch(deg){
            case 1:
                deg = 90;
                break;
            case 2:
                deg = 180;
                break;
            case 3:
                deg = 270;
                break;
            default:
                deg = 0;
                break;
        }

        setOrientation(deg, false);
    }
}

/*
 * Drives tap-to-focus and metering for a camera preview. It maps a touch point through the inverse
 * of a driver-to-view matrix into the camera's [-1000, 1000] space to build focus and metering
 * Areas, keeps a small state machine in focusState, and tells a FocusCallback and a FocusRenderer
 * what to show. startFocus opens a cycle and onAutoFocus closes it, posting a delayed handler
 * message that cancels the focus after 300 or 1500 ms. Two FocusThread subclasses restarted from
 * onAutoFocus post reset work to the same handler, where the state is also written. A renderer
 * must be set before setViewSize, which reads its start top, and the view size must be known
 * before the matrix is built.
 */
package com.ixleto.jingzi;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera.Area;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FocusManager {
    /**
     * Moves from IDLE to ON_SURFACE to FOCUSING and then to SUCCESS or FAIL; cancel and reset
     * paths return it to IDLE, and the threads set DONE_PENDING in between.
     */
    private int focusState = STATE_IDLE;
    private static final int STATE_IDLE = 0; // Focus is not active.
    private static final int STATE_FOCUSING = 1; // Focus is in progress.
    // Focus finished and a follow-up message is pending.
    private static final int STATE_FOCUS_DONE_PENDING = 2;
    private static final int STATE_FOCUS_SUCCESS = 3; // Focus finishes and succeeds.
    private static final int STATE_FOCUS_FAIL = 4; // Focus finishes and fails.
    private static final int STATE_ON_SURFACE = 5; // Focus not started yet but user touch the screen.

    private boolean supportsAutoFocus;
    /**
     * Declared volatile so that writes made on one thread are seen by reads on another.
     */
    private volatile boolean autoFocusPending;
    private boolean ready;
    private boolean focusAreaSupported;
    private boolean meteringAreaSupported;

    private boolean mirror;
    // focus position
    private int focusCenterX;
    private int focusCenterY;

    /**
     * Holds the inverse of the driver-to-view matrix, so it maps view coordinates into driver
     * coordinates.
     */
    private Matrix previewMatrix;
    private List<Area> focusAreas;
    private List<Area> meteringAreas;
    private Handler handler;
    private FaceFocusView focusIndicator;
    private FocusRenderer focusRenderer;
    private FocusCallback callback;

    private int displayOrientation;

    private volatile boolean focusLocked;
    private boolean snapPending;
    /**
     * Delays before the MSG_AUTOFOCUS cancel; the short one is used when a continuous or locked
     * cycle restarts its thread.
     */
    private static final long AUTO_FOCUS_DELAY = 1500;
    private static final long AUTO_FOCUS_DELAY_SHORT = 300;

    private volatile boolean continuousFocusActive;
    /**
     * These first instances are never started, so their cancelled flag stays true until restart
     * replaces them.
     */
    private FocusThread continuousFocusThread = new ContinuousFocusThread();
    private FocusThread resetFocusThread = new ResetFocusThread();
    /**
     * Both stay zero until setViewSize runs, and updateMatrix does nothing while either is zero.
     */
    private int viewWidth, viewHeight;

    private static final int MSG_AUTOFOCUS = 0;
    private static final int MSG_CONTINUOUS_FOCUS = 2;
    private static final int MSG_RESET_FOCUS = 3;

    public interface FocusCallback {
        void onAutoFocusStart();

        void onAutoFocusEnd();

        void onCancelAutoFocus();

        void onFocusReset();

        void onFocusCancelled();

        void onFocusSuccess();

        void onCapture();

        void onContinuousFocus();
    }

    public FocusManager(FocusCallback callback, boolean mirror, Looper looper, Context context) {
        // Messages run on the given looper, so handleMessage and its callbacks run on that thread.
        handler = new FocusHandler(looper);

        previewMatrix = new Matrix();
        this.callback = callback;
        // setMirror calls updateMatrix, which returns early here because the view size is still
        // zero.
        setMirror(mirror);
    }

    private void updateMatrix() {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        configureMatrix(matrix, mirror, displayOrientation, viewWidth, viewHeight);
        // Compute the inverse matrix for hit testing.
        matrix.invert(previewMatrix);
        // ready becomes true only once a renderer exists.
        ready = focusRenderer != null;
    }

    /**
     * Ends a locked cycle by clearing the areas, optionally dropping the pending cancel message
     * and reporting the cancel, then reporting the reset and unlocking so triggerFocus can run
     * again.
     */
    private void handleShutterDown(boolean cancelFocus) {
        clearFocusAreas();
        if (cancelFocus) {
            removeFocusMessages("shutterDownCapture");
            callback.onFocusCancelled();
        }
        callback.onFocusReset();
        focusState = STATE_IDLE;
        focusLocked = false;
        resetFocusThread.cancel();
    }

    private void startAutoFocus() {
        autoFocusPending = false;
        focusState = STATE_FOCUSING;
        if (focusIndicator != null) {
            focusIndicator.lockFocus();
        }
        // Drops any earlier timeout so that it cannot cancel the cycle that starts now.
        removeFocusMessages("autoFocus");
        syncFocusIndicator("autoFocus");
        callback.onAutoFocusStart();
    }

    /**
     * Scales the indicator size, centres it on (x, y), clamps it inside width by height, and maps
     * it through previewMatrix. For example, with a 100 by 100 drawable, multiple 1.5, x = 10 and
     * width 1080, the scaled size is 150 and left = clamp(-65, 0, 930) = 0.
     */
    private void calculateFocusRect(int x, int y, float multiple, int drawableWidth, int drawableHeight,
                                    int width, int height, Rect rect) {
        int scaledWidth = (int) (drawableWidth * multiple);
        int scaledHeight = (int) (drawableHeight * multiple);
        int left = clamp(x - scaledWidth / 2, 0, width - scaledWidth);
        int top = clamp(y - scaledHeight / 2, 0, height - scaledHeight);
        final RectF rectF = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        previewMatrix.mapRect(rectF);
        toRect(rectF, rect);
    }

    private void cancelAutoFocus() {
        clearFocusAreas();
        // Cancellation is reported only if a focus was actually running; the state always returns
        // to idle.
        if (focusState == STATE_FOCUSING) {
            callback.onFocusCancelled();
        }
        if (focusIndicator != null) {
            focusIndicator.unlockFocus();
        }
        focusState = STATE_IDLE;
        syncFocusIndicator("cancelAutoFocus");
        removeFocusMessages("cancelAutoFocus");
    }

    /**
     * Ends a continuous cycle in the same way handleShutterDown ends a locked one, but reports
     * onContinuousFocus and clears continuousFocusActive.
     */
    private void resetContinuousFocus(boolean cancelFocus) {
        clearFocusAreas();
        if (cancelFocus) {
            removeFocusMessages("continuousCapture");
            callback.onFocusCancelled();
        }
        callback.onContinuousFocus();
        focusState = STATE_IDLE;
        continuousFocusActive = false;
        continuousFocusThread.cancel();
    }

    private class FocusHandler extends Handler {
        public FocusHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // MSG_AUTOFOCUS is the delayed timeout sent from onAutoFocus; the other two come from
            // the threads with Boolean.FALSE as obj, so nothing is cancelled on those paths.
            switch (msg.what) {
                case MSG_AUTOFOCUS:
                    cancelAutoFocus();
                    if (DeviceUtils.isCompatible()) {
                        callback.onCancelAutoFocus();
                    }
                    finishIndicator();
                    break;
                case MSG_CONTINUOUS_FOCUS:
                    // msg.obj must be a non-null Boolean for this unboxing cast.
                    resetContinuousFocus((Boolean) msg.obj);
                    break;
                case MSG_RESET_FOCUS:
                    handleShutterDown((Boolean) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void addFocusArea(int viewXCenter, int viewYCenter, int focusAreaWidth, int focusAreaHeight,
                              int bottom, int viewWidth, boolean cancelFocus) {
        // The list is created once with one area of weight 1; later calls rewrite its rect in
        // place, and clearFocusAreas sets the list back to null.
        if (focusAreas == null) {
            focusAreas = new ArrayList<Area>();
            focusAreas.add(new Area(new Rect(), 1));
        }
        // Here bottom and viewWidth become calculateFocusRect's width and height bounds.
        calculateFocusRect(viewXCenter, viewYCenter, 1f, focusAreaWidth, focusAreaHeight, bottom, viewWidth,
                focusAreas.get(0).rect);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void addMeteringArea(int viewXCenter, int viewYCenter, int focusAreaWidth, int focusAreaHeight,
                                 int bottom, int viewWidth, boolean cancelFocus) {
        if (meteringAreas == null) {
            meteringAreas = new ArrayList<Area>();
            meteringAreas.add(new Area(new Rect(), 1));
        }
        // The metering area is 1.5 times the indicator size, while the focus area uses 1.
        calculateFocusRect(viewXCenter, viewYCenter, 1.5f, focusAreaWidth, focusAreaHeight, bottom, viewWidth,
                meteringAreas.get(0).rect);
    }

    /**
     * Resets the focus state to idle.
     */
    public void resetState() {
        focusState = STATE_IDLE;
    }

    public void onPreviewStarting() {
    }

    public void onPreviewStopped() {
        focusLocked = false;
        focusState = STATE_IDLE;
        clearFocusAreas();
        syncFocusIndicator("onPreviewStopped");
    }

    public void startFocus(int x, int y, boolean shutterDownCapture, boolean shutterDownAutoFocus) {
        // Ignored when autofocus is unsupported, the manager is not ready, or a focus is already
        // running.
        if (!supportsAutoFocus || !ready || focusState == STATE_FOCUSING) {
            return;
        }
        // Areas left over from a finished cycle are cleared before a new one starts.
        if ((focusAreas != null) && ((focusState == STATE_FOCUSING) ||
                (focusState == STATE_FOCUS_SUCCESS) || (focusState == STATE_FOCUS_FAIL))) {
            clearFocusAreas();
        }
        // A second touch that arrives while a cycle is being set up is dropped.
        if (focusState == STATE_ON_SURFACE) {
            return;
        }
        focusState = STATE_ON_SURFACE;
        focusCenterX = x;
        focusCenterY = y;
        final int focusAreaWidth = focusRenderer.getFocusWidth();
        final int focusAreaHeight = focusRenderer.getFocusHeight();
        // bottom takes the field viewWidth and the local viewWidth shadows the field with
        // viewHeight, so x is clamped to the view width and y to the view height.
        int bottom = viewWidth;
        int viewWidth = viewHeight;
        if (focusAreaSupported) {
            addFocusArea(x, y, focusAreaWidth, focusAreaHeight, bottom, viewWidth, shutterDownCapture);
        }
        if (meteringAreaSupported) {
            addMeteringArea(x, y, focusAreaWidth, focusAreaHeight, bottom, viewWidth, shutterDownAutoFocus);
        }

        // Without focus-area support, the indicator is drawn at the view centre; otherwise it is
        // drawn at the touch point.
        if (!focusAreaSupported) {
            focusRenderer.centerFocus(bottom, viewWidth);
        } else {
            focusRenderer.setFocusAt(x, y, bottom, viewWidth);
        }

        if (DeviceUtils.isCompatible()) {
            callback.onFocusSuccess();
        }

        clearFocusIndicator();
        // Either capture flag makes onCapture fire before the focus starts.
        if (shutterDownCapture || shutterDownAutoFocus) {
            callback.onCapture();
        }
        // Moves the state to FOCUSING, which blocks further startFocus calls until onAutoFocus or
        // a cancel changes it.
        startAutoFocus();
    }

    /**
     * Clears and locks the focus indicator if it is not already locked.
     */
    private void clearFocusIndicator() {
        if ((focusIndicator != null) && !focusIndicator.isFocusLocked()) {
            focusIndicator.clear();
            focusIndicator.lockFocus();
        }
    }

    private void finishIndicator() {
        if ((focusIndicator != null) && !focusIndicator.isFocusLocked()) {
            focusIndicator.unlockFocus();
        }
    }

    /*
     * Maps the camera driver coordinate system, whose range is [-1000, 1000], to view coordinates.
     */
    public void configureMatrix(Matrix matrix, boolean mirror, int displayOrientation, int width, int height) {
        // Order matters: mirror, rotate, scale, translate. With width 1000, height 2000, no mirror
        // and 0 degrees, driver (1000, 1000) maps to (500, 1000) plus (500, 1000), giving (1000,
        // 2000), and (-1000, -1000) maps to (0, 0).
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        // Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
        // UI coordinates range from (0, 0) to (width, height).
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
    }

    /**
     * Rounds a RectF into a Rect.
     */
    public void toRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    public void removeFocusMessages(String source) {
        // Only the timeout message is removed, and the source label is not used.
        handler.removeMessages(MSG_AUTOFOCUS);
    }

    public void clearFocusAreas() {
        // Does nothing until ready, so the area lists can stay set before that.
        if (!ready) {
            return;
        }
        focusRenderer.clear();
        focusAreas = null;
        meteringAreas = null;
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
        updateMatrix();
    }

    public void setFocusLocked(boolean lock) {
        focusLocked = lock;
    }

    public void setFocusRenderer(FocusRenderer renderer) {
        this.focusRenderer = renderer;
        // previewMatrix is created in the constructor, so a renderer always sets ready to true
        // here, even before the view size is known.
        if (previewMatrix != null) {
            ready = true;
        } else {
            ready = false;
        }
    }

    public void resetFocusCenter() {
        focusCenterX = viewWidth / 2;
        focusCenterY = viewHeight / 2 + focusRenderer.getStartTop();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        updateMatrix();
    }

    public void setViewSize(int width, int height) {
        // The matrix is rebuilt only on a real size change, but the stored centre is always reset
        // to the middle, offset by the renderer's start top.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            updateMatrix();
        }
        focusCenterX = viewWidth / 2;
        focusCenterY = viewHeight / 2 + focusRenderer.getStartTop();
    }

    public boolean isFocusAvailable() {
        if (focusRenderer.getVisibility() != View.VISIBLE) {
            return false;
        }
        // While a focus result is pending, focus counts as available only once the reset thread is
        // cancelled.
        if (autoFocusPending) {
            return resetFocusThread.isCancelled();
        }
        return true;
    }

    public void syncFocusIndicator(String source) {
        if (!ready) {
            return;
        }
        FocusListener renderer = focusRenderer;
        // SUCCESS maps to onFocusEnd(false) and FAIL to onFocusStart(false); ON_SURFACE and
        // DONE_PENDING leave the indicator as it is.
        switch (focusState) {
            case STATE_IDLE:
                if (focusAreas == null) {
                    renderer.clear();
                }
                break;
            case STATE_FOCUSING:
                renderer.onFocusUpdate();
                break;
            case STATE_FOCUS_SUCCESS:
                renderer.onFocusEnd(false);
                break;
            case STATE_FOCUS_FAIL:
                renderer.onFocusStart(false);
                break;
        }
    }

    public int clamp(int x, int min, int max) {
        // max is checked before min, so when max is below min, a value above max returns max.
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    public void startCenterFocus() {
        startFocus(viewWidth / 2, (viewHeight / 2) + focusRenderer.getStartTop(), false, false);
    }

    /**
     * With inTapUp false, this locks focus and focuses at the stored centre with both capture
     * flags set, falling back to the view centre when both coordinates are 0, as after disable.
     * With inTapUp true, it resets the cycle and cancels the pending timeout. While locked, every
     * call returns at once until handleShutterDown unlocks.
     */
    public void triggerFocus(boolean inTapUp) {
        if (focusLocked) {
            return;
        }
        if (!inTapUp) {
            focusLocked = true;
            int centerX = focusCenterX;
            int centerY = focusCenterY;
            if (centerX == 0 && centerY == 0) {
                startCenterFocus();
            } else {
                startFocus(centerX, centerY, true, true);
            }
        } else {
            handleShutterDown(true);
        }
    }

    public List<Area> getFocusAreas() {
        return focusAreas;
    }

    public List<Area> getMeteringAreas() {
        return meteringAreas;
    }

    public void enableFocus(boolean autoFocus, boolean meteringAreaSupported, boolean supportsAutoFocus) {
        // The first flag decides whether startFocus builds focus areas and places the indicator at
        // the touch point.
        this.focusAreaSupported = autoFocus;
        this.meteringAreaSupported = meteringAreaSupported;
        this.supportsAutoFocus = supportsAutoFocus;
        ready = true;
        autoFocusPending = true;
    }

    /**
     * For example, if continuous focus is active and focused is true, the continuous thread
     * restarts, the state becomes SUCCESS, the renderer gets onFocusEnd(false), and the cancel
     * arrives 300 ms later; when neither continuous nor locked applies, the delay is 1500 ms. A
     * pending snap then runs handleShutterDown(false) after onAutoFocusEnd.
     */
    public void onAutoFocus(boolean focused, boolean shutterDownCapture, boolean shutterDownAutoFocus) {
        boolean shortDelay = false;
        if (focusState == STATE_FOCUSING) {
            if (continuousFocusActive) {
                continuousFocusThread.cancel();
                continuousFocusThread.restart();
                shortDelay = true;
            } else if (focusLocked) {
                resetFocusThread.cancel();
                resetFocusThread.restart();
                shortDelay = true;
            }
            autoFocusPending = true;
            focusState = focused ? STATE_FOCUS_SUCCESS : STATE_FOCUS_FAIL;
            syncFocusIndicator("onAutoFocus--STATE_FOCUSING");
            // Removing before sending keeps at most one timeout queued.
            handler.removeMessages(MSG_AUTOFOCUS);
            handler.sendEmptyMessageDelayed(MSG_AUTOFOCUS, shortDelay ? AUTO_FOCUS_DELAY_SHORT : AUTO_FOCUS_DELAY);
        } else if (focusState == STATE_IDLE) {
            autoFocusPending = true;
        }
        callback.onAutoFocusEnd();
        if (snapPending) {
            snapPending = false;
            handleShutterDown(false);
        }
    }

    public boolean isFocusing() {
        return focusState == STATE_FOCUSING;
    }

    /** Takes the picture once the running focus ends. */
    public void setSnapPending(boolean pending) {
        snapPending = pending;
    }

    public void release() {
        // Removes every queued message and posted runnable, including the state writes from the
        // threads, before cancelling both threads.
        handler.removeCallbacksAndMessages(null);
        resetFocusThread.cancel();
        continuousFocusThread.cancel();
        ready = false;
    }

    public void disable() {
        onPreviewStopped();
        // Zeroing the centre makes the next triggerFocus fall back to the view centre.
        focusCenterX = focusCenterY = 0;
        ready = false;
    }

    /**
     * cancelled starts true and start clears it, so a thread that was never started reports
     * cancelled. A Thread can start only once, so restart builds a new instance and stores it in
     * the outer field. cancel only sets the flag, which run checks once at its beginning.
     */
    private abstract class FocusThread extends Thread {
        private boolean cancelled = true;

        abstract public void restart();

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public synchronized void start() {
            cancelled = false;
            super.start();
        }
    }

    private final class ResetFocusThread extends FocusThread {
        @Override
        public void restart() {
            // Replacing the outer field means later cancel calls reach the new thread instead of
            // this one.
            resetFocusThread = new ResetFocusThread();
            resetFocusThread.start();
        }

        @Override
        public void run() {
            if (isCancelled()) {
                return;
            }
            // The state is written on the handler's thread, in order with the main thread's changes.
            handler.post(() -> focusState = FocusManager.STATE_FOCUS_DONE_PENDING);
            // Sent after the post, so on the handler's queue the state becomes DONE_PENDING before
            // handleShutterDown sets it back to IDLE.
            handler.obtainMessage(MSG_RESET_FOCUS, Boolean.FALSE).sendToTarget();
        }
    }

    private final class ContinuousFocusThread extends FocusThread {
        @Override
        public void restart() {
            continuousFocusThread = new ContinuousFocusThread();
            continuousFocusThread.start();
        }

        @Override
        public void run() {
            if (isCancelled()) {
                return;
            }
            // The state is written on the handler's thread, in order with the main thread's changes.
            handler.post(() -> focusState = FocusManager.STATE_FOCUS_DONE_PENDING);
            // Queued after the state write, so resetContinuousFocus runs after DONE_PENDING is set
            // and then returns the state to IDLE.
            handler.obtainMessage(MSG_CONTINUOUS_FOCUS, Boolean.FALSE).sendToTarget();
        }
    }
}

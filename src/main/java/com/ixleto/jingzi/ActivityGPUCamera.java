/*
 * Runs a full-screen camera screen that shows a live preview through a GL surface with a
 * selectable filter. It also handles pinch zoom, tap focus or tap capture, a countdown timer,
 * flash restore and switching between front and back cameras. The inner CameraController opens the
 * device, sets preview and picture sizes, focus mode and orientation, and binds it to the live
 * FilterRenderer; it then posts handler messages that lay out the preview and re-enable the
 * buttons. A shot is written as JPEG to a temporary file, reloaded through AsyncImageSaver with a
 * 1200 px bound, mirrored for the front camera, filtered by a second renderer and saved in two
 * stages. Many view updates go through uiHandler message codes, and captureState (0 idle, 1
 * preview, 2 focusing, 3 capturing, 4 switching) gates touches, clicks and focus; the camera is
 * opened from onResume, reopened by closeCamera and switchCamera, and released in onPause.
 */
package com.ixleto.jingzi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixleto.jingzi.cpu.activity.MainTTActivity;

import device.CameraHandle;
import device.CameraOpener;
import device.CameraPool;
import device.FeatureFlags;
import device.DebugLog;
import gpu.filter.Filter;
import filter.FilterRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity is itself the listener for seek bar changes, clicks, touches on the GL view and
 * filter list, the two-way zoom bar and FocusManager callbacks, so all of these paths run against
 * the same fields and the same captureState.
 */
@SuppressLint("NewApi")
public class ActivityGPUCamera extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        View.OnTouchListener, Camera.OnZoomChangeListener, TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener,
        FocusManager.FocusCallback {
    private static final String TAG = ActivityGPUCamera.class.getName();
    /**
     * Static, so it is shared by every instance of this activity; applyZoomLevel holds it while
     * reading and writing camera parameters, so two applyZoomLevel calls never interleave their
     * get and apply steps.
     */
    private static Object zoomLock = new Object();
    protected View previewView;
    protected View previewOverlay;
    protected float density;
    protected FilterRenderer filterRenderer;
    protected GPUCameraGLSurfaceView glSurfaceView;
    // Focus.
    protected FocusRenderer focusRenderer;
    /**
     * Set from the finger's x on ACTION_UP; downTouchX, set on ACTION_DOWN, is subtracted from it,
     * and a difference beyond 60 density-scaled pixels counts as a horizontal swipe that changes
     * the filter rather than a tap.
     */
    float lastTouchX;
    float downTouchX;
    protected OrientationHelper orientationHelper;
    protected CameraController cameraController;
    private ProgressDialog progressDialog;
    protected FocusManager focusManager;
    // Bitmap.
    protected Bitmap processedBitmap;
    /**
     * Uri of the last saved photo, set by processPhotoUri on success and used by onSaveFinished
     * both for the media scan and for the result handed back to the caller.
     */
    protected Uri savedUri;
    /**
     * Read from the "GPUCamera.ReturnDirectly" intent extra in initialize; when true,
     * onSaveFinished sends savedUri back with RESULT_OK and finishes instead of staying on the
     * camera.
     */
    protected boolean returnDirectly;
    /**
     * These two flags coordinate fadeOutZoomBar with showZoomBar: zoomBarShown is false while a
     * fade-out runs and true once it ends, and zoomBarHiding is set when a show request interrupts
     * a running fade, so a late end callback does not hide the bar.
     */
    protected boolean zoomBarShown;
    private boolean zoomBarHiding;
    /**
     * Parent layout.
     */
    protected PreviewFrameLayout previewFrame;
    /**
     * Capture view.
     */
    protected View resultView;
    protected ImageView previewImage;
    protected RotateImageView shutterButton;
    protected RotateImageView timerButton;
    protected RotateImageView switchButton;
    protected RotateImageView settingsButton;
    protected boolean autoFocusSupported;
    protected ToastDialog toastDialog;
    private FilterHorizontalScrollView filterScrollView;
    protected CameraCallback layoutHelper;
    protected CameraSettings settings = new CameraSettings();
    protected Set<ScrollListener> rotationListeners;
    /**
     * The decoded shot, mirrored for the front camera, kept unfiltered by the reload path of
     * loadImageFromFile so captureBitmap can re-render it whenever the filter changes; onDestroy
     * recycles it.
     */
    protected Bitmap capturedBitmap;
    /**
     * True while the front camera is in use; it turns off focus, metering and zoom, mirrors
     * captured bitmaps and is written by CameraSettings.save as the facing to restore next time.
     */
    protected boolean useFrontCamera;
    // 拍照捕获.
    protected boolean captureEnabled = true;
    private final int unitOne = 1;
    private final int unitTwo = 2;
    /**
     * Created on the thread that constructs the activity, the main thread, so callbacks post here
     * to touch views. Codes: 1 stops preview mode, 2 shows the exit dialog, 3 shows or hides the
     * nine-grid, 4 lays out the preview, 6 shows countdown icon arg1, 8 refreshes the filter bar
     * margin, 400 applies zoom arg1, 401 shows or hides the zoom bar from a Boolean in obj, 402
     * fades the zoom bar, 403 shows the processed result and 404 re-enables the capture buttons.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: {
                setPreviewActive(false);
                break;
            }
            case 2: {
                showExitDialog();
                break;
            }
            case 400: {
                // 设置缩放.
                applyZoomLevel(msg.arg1);
                break;
            }
            case 401: {
                showZoomBar((Boolean) msg.obj);
                break;
            }
            case 402: {
                if (ActivityGPUCamera.this.isZoomSupported()) {
                    fadeOutZoomBar();
                }
                break;
            }
            case 403: {
                // The processed picture is only set while the live preview is stopped, laid out
                // for the orientation saved at capture time; the result view is made visible even
                // when there is nothing new to set.
                if (processedBitmap != null && !previewRunning) {
                    adjustPreviewLayout(savedOrientation);
                    previewImage.setImageBitmap(processedBitmap);
                }
                resultView.setVisibility(View.VISIBLE);
                break;
            }
            case 404: {
                enableCaptureButtons();
                break;
            }
            case 3: {
                // The grid overlay lives in a ViewStub and is inflated the first time it must be
                // shown; when it is off and was never inflated there is nothing to hide, so the
                // handler returns early.
                if (!ActivityGPUCamera.this.prefStore.isShownInNineGrid()) {
                    if (gridView == null) {
                        return;
                    }
                    gridView.setVisibility(View.GONE);
                } else {
                    if (gridView == null) {
                        ViewStub stub = previewFrame.findViewById(R.id.number_grid_stub);
                        gridView = (MyGridView) stub.inflate();
                    }
                    gridView.setVisibility(View.VISIBLE);
                    // Uses the grid size held by layoutHelper, which applyPreviewLayout updates
                    // before it posts this message.
                    gridView.updateSize(layoutHelper.isFullScreen(), layoutHelper.getGridWidth(),
                            layoutHelper.getGridHeight());
                    gridView.invalidate();
                }
                break;
            }
            case 4: {
                applyPreviewLayout();
                break;
            }
            case 6:
                // 设置Icon.
                setStatusIcon(msg.arg1, false);
                break;
            case 8:
                updateFilterBarMargin();
                break;
            default:
                break;
            }
        }
    };
    /**
     * Capture states.
     **/
    public final int STATE_IDLE = 0;
    /**
     * Only idle, preview and focus have names; 3 (taking a picture) and 4 (switching camera) are
     * used as literals throughout.
     */
    public final int STATE_PREVIEW = 1;
    public final int STATE_FOCUS = 2;
    protected boolean previewStarted = false;
    protected RotateImageView mainButton;
    private RotateImageView statusIcon;
    private View statusView;
    private View filterBar;
    private FilterController filterController;
    private LinearLayout filterBarContainer;
    private RotateImageView filterToggle;
    private boolean pinching;
    private int previewHeight;
    /**
     * At most one re-render runs at a time: startBitmapTask creates a new task only when none
     * exists or the last one has finished.
     */
    private AsyncTask<Void, Void, Bitmap> bitmapTask;
    private int zoomIndex;
    /**
     * maxZoom and zoomRatios are refreshed as a side effect of isZoomSupported, which
     * applyZoomLevel calls first, so the scale used there matches the current camera.
     */
    private List<Integer> zoomRatios;
    private float maxZoom;
    private MyGridView gridView;
    private FilterItem currentFilter;
    private FilterRenderer bitmapRenderer;
    /**
     * Layout insets in dp.
     */
    private float topInsetDp = 48f;
    /**
     * Converted to pixels through DisplayUtil.dpToPx: topInsetDp and bottomInsetDp bound the
     * preview area, and filterInsetDp is the extra bottom margin added while the filter list is
     * showing.
     */
    private float bottomInsetDp = 110f;
    private float filterInsetDp = 95f;
    /**
     * Countdown sound.
     */
    private SoundPool soundPool;
    private int countdownSoundId;
    /**
     * Posted 3 seconds after onAutoFocusStart starts a focus; AutoFocusDoneCallback removes it, so
     * it runs only when the camera has not reported the focus result by then.
     */
    private final Runnable focusFailedRunnable = new FocusFailedRunnable();
    private PrefStore prefStore;
    private DeviceOrientationListener orientationListener;
    /**
     * Rotation handling.
     */
    private int orientationStep = 0;
    /**
     * Last snapped device orientation in degrees (0, 90, 180 or 270), or ORIENTATION_UNKNOWN
     * before the first reading; orientationStep holds the same angle as quarter turns 0 to 3 and
     * is what applyRotation uses for the JPEG rotation.
     */
    private int lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * Layout sizes.
     */
    private int maxPreviewWidth = 800;
    private int maxPreviewHeight = 800;
    /**
     * True while the live camera preview is showing and false while a captured result is on
     * screen; applyFilter, onTouch, tryCapture and onResume branch on it.
     */
    protected boolean previewRunning = true;
    // Flash modes.
    private final int FLASH_AUTO = 0;
    /**
     * Integer flash codes persisted in preferences and mapped to the Camera.Parameters flash
     * strings in setFlashMode and getFlashModes; FLASH_AUTO is also the fallback when the saved
     * mode is not supported.
     */
    private final int FLASH_ON = 1;
    private final int FLASH_OFF = 2;
    /**
     * Three-second fallback posted by startCapture; if the autofocus callback has not arrived by
     * then, it cancels focus and takes the picture anyway.
     */
    private final Runnable takePictureRunnable = new TakePictureRunnable();
    // MAX COUNT.
    private final int MAX_COUNT = 10;
    private int defaultTimer = 2;
    private TwoWaysRangeSeekBar zoomBar;
    private boolean pendingFlag = false;
    /**
     * orientationStep at the moment applyRotation last set the JPEG rotation; message 403 uses it
     * to lay out the result picture in the orientation it was taken.
     */
    private int savedOrientation = 0;
    private RotateTextView captionLabel;
    private boolean meteringSupported;
    private boolean focusAreasSupported;
    /**
     * Distance between the two fingers and the zoom bar value when a pinch begins; each move adds
     * one zoom unit for every 5 pixels of change relative to these.
     */
    private int pinchStartDistance;
    private int startZoomValue;
    private int cameraOrientation;
    /**
     * Time of the first back press outside idle, compared with the clock on the next press.
     */
    private long lastBackPressTime;
    // 0 idle, 1 preview, 2 focusing, 3 taking a picture, 4 switching camera.
    private int captureState = 0;
    // Lock.
    private boolean panelLocked;
    /**
     * Set when a second finger lands on a zoomable live preview and cleared on ACTION_UP; while
     * set, ACTION_UP only schedules the zoom bar fade and is not treated as a tap or swipe.
     */
    private boolean pinchStarted;
    /**
     * restoredFromPause becomes true in onResume only while wasCreated is still set from onCreate,
     * that is on the first resume after creation; onPause clears both.
     */
    boolean restoredFromPause;
    /**
     * True between onPause and onResume; the countdown animation checks it and stops posting the
     * next tick, so a countdown does not carry on while paused.
     */
    boolean paused;
    boolean wasCreated;
    private int pendingCount;
    /**
     * Set on ACTION_DOWN and cleared when a second finger lands or a tap focus starts, so a pinch
     * never ends in a tap focus.
     */
    private boolean tapPending;

    /**
     * One callback instance reused for every focus started by onAutoFocusStart.
     */
    private final AutoFocusDoneCallback focusCallback = new AutoFocusDoneCallback();

    public ActivityGPUCamera() {
        super();
        panelLocked = false;
        prefStore = null;
        pendingCount = 0;
        wasCreated = false;
        restoredFromPause = false;
        paused = false;
        zoomBarHiding = false;
    }

    private void resetZoomIfSupported() {
        if (this.isZoomSupported()) {
            resetZoomIndex();
        }
    }

    /**
     * Handles message 4, posted by startCamera once the device is configured. Without a device it
     * finishes with an error toast. Otherwise it applies the insets, sizes the preview frame,
     * gives FocusManager the preview size, positions the filter bar, and refreshes the grid and
     * caption label. It finally marks previewStarted, which applyZoomLevel requires before it
     * touches the camera.
     */
    private void applyPreviewLayout() {
        if (cameraController == null || cameraController.device == null) {
            finish();
            ToastUtil.showLongToast(R.string.camera_error_not_exist);
            return;
        }
        int previewTopInsetPx = DisplayUtil.dpToPx(topInsetDp);
        int previewBottomInsetPx = DisplayUtil.dpToPx(bottomInsetDp);
        // Update insets for the preview.
        if (previewView != null && previewOverlay != null) {
            if (layoutHelper != null) {
                layoutHelper.setMargins(previewTopInsetPx, previewBottomInsetPx);
            }
        }

        int previewWidth = DisplayUtil.visibleWidth;
        int previewHeight = DisplayUtil.visibleHeight;
        // Apply preview size and set up focus manager bounds.
        if (cameraController.device.getParameters() != null && layoutHelper != null && previewFrame != null) {
            layoutHelper.setContentHeight(
                    previewFrame.applyPreviewSize(layoutHelper, layoutHelper.getPreviewSize(), this));
            previewWidth = layoutHelper.getGridWidth();
            previewHeight = layoutHelper.getGridHeight();
        }
        // focusManager exists here because startCamera calls initializeFocusManager before posting
        // message 4.
        focusManager.setViewSize(previewWidth, previewHeight);
        // Adjust filter bar margin.
        if (filterBarContainer != null && previewOverlay != null) {
            if (layoutHelper != null) {
                int filterBottomMargin = previewBottomInsetPx;
                int previewAvailableHeight;
                if (layoutHelper.isOverlayAligned()) {
                    filterBottomMargin = previewBottomInsetPx;
                } else {
                    // When the overlay is not aligned, the filter bar sits on the space left under
                    // the grid; for example an overlay of 1920 px with a 144 px top inset and a
                    // 1440 px grid gives a bottom margin of 336 px.
                    previewAvailableHeight = (int) (layoutHelper.getOverlayHeight() - previewTopInsetPx
                            - layoutHelper.getGridHeight());
                    filterBottomMargin = previewAvailableHeight;
                }
                RelativeLayout.LayoutParams filterParams = (RelativeLayout.LayoutParams) filterBarContainer
                        .getLayoutParams();
                // Layout params are only reapplied when the margin changed, avoiding a layout
                // request on every call.
                if (filterBottomMargin != filterParams.bottomMargin) {
                    filterParams.bottomMargin = filterBottomMargin;
                    filterBarContainer.setLayoutParams(filterParams);
                }
            }
        }
        focusRenderer.applyStartTop(false, previewTopInsetPx);
        initCaptionLabel();
        uiHandler.sendEmptyMessage(3);
        previewStarted = true;
        updateFilterBarMargin();
        setPreviewActive(true);
    }

    /**
     * For the front camera, focus areas, metering and autofocus are all forced off. For the back
     * camera, focus areas need at least one focus area and FOCUS_MODE_AUTO, metering needs a
     * metering area, and autofocus needs FOCUS_MODE_AUTO among the supported modes. When autofocus
     * is available the camera is put into auto focus mode for the later autoFocus calls.
     * initializeFocusManager reads these flags, so this must run first.
     */
    private void configureFocusParameters() {
        if (cameraController == null || cameraController.device == null) {
            return;
        }
        Camera.Parameters parameters = cameraController.device.getParameters();
        if (parameters == null) {
            return;
        }

        // Check if auto focus is supported.
        if (this.useFrontCamera) {
            focusAreasSupported = false;
            meteringSupported = false;
            autoFocusSupported = false;
        } else {
            focusAreasSupported = supportsAutoFocus(parameters);
            meteringSupported = supportsMetering(parameters);
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (supportedFocusModes == null || supportedFocusModes.size() <= 0) {
                autoFocusSupported = false;
            } else {
                autoFocusSupported = supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        if (autoFocusSupported) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            cameraController.device.applyParameters(parameters);
        }
    }

    /**
     * Creates FocusManager once and keeps it across camera switches, clearing its pending messages
     * and updating mirroring instead; in both cases it is then told which of focus areas, metering
     * and autofocus the current camera supports.
     */
    private void initializeFocusManager() {
        if (focusManager == null) {
            focusManager = new FocusManager(this, this.useFrontCamera, getMainLooper(), this);
            focusManager.setFocusRenderer(focusRenderer);
        } else {
            focusManager.removeFocusMessages("initializeFocusManager");
            focusManager.setMirror(this.useFrontCamera);
        }
        focusManager.enableFocus(focusAreasSupported, meteringSupported, autoFocusSupported);
    }

    /**
     * Cancel pending capture requests.
     */
    private boolean cancelCapture() {
        // Acts only while a picture is being taken (state 3); takePicture returns when this is
        // true, so a capture request during an in-flight one cancels it instead of starting
        // another.
        if (captureState == 3) {
            cameraController.device.cancelCapture();
            return true;
        }
        return false;
    }

    /**
     * Check if panel visible.
     */
    private boolean isPanelVisible() {
        // A visible result view means a captured picture is on screen; the timer and switch
        // buttons ignore clicks then.
        if (resultView == null) {
            return false;
        }
        return resultView.getVisibility() == View.VISIBLE;
    }

    private boolean isCaptureBlocked() {
        return false;
    }

    /**
     * Loads the image with longSide passed as both bounds. With isTempFile true it is a fresh
     * shot: it is mirrored for the front camera, filtered, then saved. Otherwise the bitmap is
     * kept as capturedBitmap, mirrored for the front camera, and rendered for display by
     * loadCapturedBitmap. Any failure there, including running out of memory, brings up the exit
     * dialog, and the buttons are re-enabled either way. A null decode finishes the activity with
     * an error toast.
     */
    private void loadImageFromFile(String imagePath, int longSide, boolean isTempFile) {
        new AsyncImageSaver().load(ActivityGPUCamera.this, Uri.fromFile(new File(imagePath)), longSide, longSide,
                new AsyncImageSaver.LoadCallback() {
                    @Override
                    public void onLoaded(int code, Bitmap bitmap, Object tag) {
                        DebugLog.info("YTL", "onFileLoaded========");
                        if (bitmap != null) {
                            DebugLog.info("YTL",
                                    "onFileLoaded======== bm " + bitmap.getWidth() + ":" + bitmap.getHeight());
                            if (isTempFile) {
                                if (useFrontCamera) {
                                    bitmap = ActivityGPUCamera.this.mirrorBitmap(bitmap, true);
                                }
                                if (bitmap == null) {
                                    ActivityGPUCamera.this.finish();
                                    ToastUtil.showLongToast(R.string.camera_error_not_exist);
                                } else {
                                    Bitmap result = applyFilterToBitmap(bitmap);
                                    if (result != null) {
                                        saveBitmap(result);
                                    }
                                }
                            } else {
                                capturedBitmap = bitmap;
                                if (useFrontCamera) {
                                    capturedBitmap = ActivityGPUCamera.this.mirrorBitmap(bitmap, true);
                                }
                                try {
                                    loadCapturedBitmap();
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                    uiHandler.sendEmptyMessage(2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    uiHandler.sendEmptyMessage(2);
                                } finally {
                                    enableCaptureButtons();
                                }
                            }
                        } else {
                            ActivityGPUCamera.this.finish();
                            ToastUtil.showLongToast(R.string.camera_error_not_exist);
                            enableCaptureButtons();
                        }
                    }
                });
    }

    /**
     * Asks the media scanner to index the saved file so other apps can find it.
     */
    private void scanMediaFile(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(intent);
    }

    /**
     * Passes the result to FocusManager and returns to preview state, which startTouchFocus and
     * onCapture require before they act again.
     */
    private void onFocusFinished(boolean success) {
        if (focusManager != null) {
            focusManager.onAutoFocus(success, false, true);
        }
        setCaptureState(STATE_PREVIEW);
    }

    /**
     * Tap focus runs only in preview state (1) on a back camera with autofocus; idle, focusing,
     * capturing and switching all drop the tap.
     */
    private void startTouchFocus(int x, int y) {

        if (cameraController == null) {
            return;
        }
        if (focusManager == null) {
            return;
        }
        // 判断是否可以聚焦.
        if (captureState == 3 || captureState == 4 || captureState == STATE_IDLE
                || captureState == STATE_FOCUS || this.useFrontCamera) {
            return;
        }

        if (!autoFocusSupported) {
            return;
        }

        // 点击显示聚焦位置.
        focusManager.startFocus(x, y, true, true);
    }

    /**
     * Each call shows one tick of the countdown: every child animation is stretched to 1 second,
     * and when the set ends the next value (secondsLeft minus one) is posted as message 6, which
     * calls setStatusIcon again. Starting at 3 this shows 3, 2 and 1 about a second apart and then
     * reaches 0, which hides the icon and triggers focus. Removing queued 6 messages before
     * posting keeps a single chain.
     */
    private void playCountdownAnimation(int secondsLeft) {
        AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_in_from_bottom);
        for (Animation anim : set.getAnimations()) {
            anim.setDuration(1000L);
        }

        final int value = secondsLeft - 1;
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After onPause the chain stops here, and onPause also removes any queued tick.
                if (paused) {
                    return;
                }
                uiHandler.removeMessages(6);
                uiHandler.obtainMessage(6, value, 0).sendToTarget();
            }
        });

        statusIcon.clearAnimation();
        statusIcon.startAnimation(set);
    }

    /**
     * Fades the zoom bar out over one second. zoomBarShown stays false until the fade ends; at the
     * end the bar is hidden through message 401 unless showZoomBar interrupted the fade and set
     * zoomBarHiding. Returns at once if the bar is not visible.
     */
    private void fadeOutZoomBar() {
        if (zoomBar.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!zoomBarShown) {
            zoomBar.clearAnimation();
        }
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        Animation animation = new AlphaAnimation(1f, 0);
        animation.setInterpolator(interpolator);
        animation.setDuration(1000);
        animation.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!zoomBarHiding && zoomBar.getVisibility() == View.VISIBLE) {
                    uiHandler.obtainMessage(401, false).sendToTarget();
                }
                zoomBarShown = true;
            }
        });
        zoomBarShown = false;
        zoomBarHiding = false;
        zoomBar.startAnimation(animation);
    }

    private void toggleTimerMode() {
        settings.timerEnabled = !settings.timerEnabled;
        updateModeIcon();
    }

    /**
     * Re-renders capturedBitmap with the current filter on the thread pool, showing a progress
     * dialog meanwhile. A missing or recycled result finishes the activity, and message 403 then
     * puts the result on screen. A request made while a task is still running is dropped.
     */
    private void startBitmapTask() {
        if (bitmapTask == null || bitmapTask.getStatus() == AsyncTask.Status.FINISHED) {
            bitmapTask = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected void onPreExecute() {
                    showProgress(0);
                }

                @Override
                protected Bitmap doInBackground(Void... params) {
                    // processedBitmap is written from the background thread here and read on the
                    // main thread only after onPostExecute posts 403.
                    processedBitmap = ActivityGPUCamera.this.captureBitmap();
                    return processedBitmap;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    dismissProgress();
                    if (processedBitmap == null || processedBitmap.isRecycled()) {
                        ActivityGPUCamera.this.finish();
                        ToastUtil.showLongToast(R.string.camera_error_not_exist);
                    }
                    uiHandler.sendEmptyMessage(403);
                }
            };
            bitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void resetZoomIndex() {
        zoomIndex = 0;
    }

    // 拍照触发.
    protected void onShutterClick() {
        // Hides the zoom bar first. With the timer on, the buttons are disabled and a countdown
        // starts at the stored countdown size plus one. Without it, a focus already in progress is
        // marked snap pending instead of capturing now; otherwise startCapture runs immediately.
        uiHandler.removeMessages(402);
        uiHandler.removeMessages(401);
        uiHandler.obtainMessage(401, false).sendToTarget();
        if (settings.timerEnabled) {
            disableCaptureButtons();
            uiHandler.removeMessages(6);
            uiHandler.obtainMessage(6, prefStore.getCountdownSize() + 1, 0).sendToTarget();
        } else {
            if (autoFocusSupported) {
                if (focusManager.isFocusing()) {
                    focusManager.setSnapPending(true);
                    return;
                }
            }

            startCapture();
        }
    }

    /**
     * Re-enabled by enableCaptureButtons, which is called on each early exit of startCapture, on
     * capture errors and 500 ms after startCamera through message 404.
     */
    protected void disableCaptureButtons() {
        DebugLog.info("YTL", "---> captureDisEnabled");
        captureEnabled = false;
        shutterButton.setEnabled(false);
        timerButton.setEnabled(false);
        switchButton.setEnabled(false);
    }

    /**
     * Computes the filter bar's bottom margin. When the overlay is aligned, the bar is pushed by
     * the bottom inset minus the free space under the grid, with the grid bottom clamped to the
     * overlay height; filterInsetDp is added while the filter list is visible. With an overlay of
     * 1920 px, grid top 144 px and height 1440 px, the free space is 336 px, and a 400 px bottom
     * inset gives 64 px. The grid rectangle handed to layoutHelper is then shortened by that
     * margin.
     */
    private void updateFilterBarMargin() {
        if (filterBar == null) {
            return;
        }
        int filterBottomMargin = 0;
        int filterOffset = 0;
        if (filterController.isVisible()) {
            filterOffset = DisplayUtil.dpToPx(filterInsetDp);
        }
        if (layoutHelper.isOverlayAligned()) {
            float currentBottom = layoutHelper.getGridTop() + layoutHelper.getGridHeight();
            if (currentBottom >= layoutHelper.getOverlayHeight()) {
                currentBottom = layoutHelper.getOverlayHeight();
            }
            float availableHeight = layoutHelper.getOverlayHeight() - currentBottom;
            filterBottomMargin = (int) (layoutHelper.getBottomInset() - availableHeight);
        }
        int targetMargin = filterBottomMargin + filterOffset;
        RelativeLayout.LayoutParams filterParams = (RelativeLayout.LayoutParams) filterBar.getLayoutParams();
        if (targetMargin != filterParams.bottomMargin) {
            filterParams.bottomMargin = targetMargin;
            filterBar.setLayoutParams(filterParams);
        }

        float rectTop = layoutHelper.getGridTop();
        float rectBottom = rectTop + layoutHelper.getGridHeight();
        layoutHelper.setGridRect(0.0F, rectTop, layoutHelper.getOverlayWidth(), rectBottom - targetMargin);
    }

    /**
     * Computes the appropriate layout parameters for zoom bar.
     **/
    private void updateZoomBarMargin(boolean force) {
        // Unless forced, nothing is done while the bar is hidden; showZoomBar forces it so the
        // margin is right before the bar appears. When not aligned, the margin is the space under
        // the grid (overlay height minus top inset minus grid height); when aligned it is zero.
        // The filter inset is added while the filter list shows.
        if (zoomBar.getVisibility() == View.VISIBLE || force) {
            View zoomBarContainer = findViewById(R.id.camera_overlay_zoom_bar);
            DebugLog.debug(TAG, "resizeZoomBarParams");

            int margin = 0;
            int filterOffset = 0;
            if (filterController.isVisible()) {
                filterOffset = DisplayUtil.dpToPx(filterInsetDp);
            }

            if (layoutHelper.isOverlayAligned()) {
                margin = 0;
            } else {
                margin = (int) (layoutHelper.getOverlayHeight() - layoutHelper.getTopInset()
                        - layoutHelper.getGridHeight());
            }
            int total = margin + filterOffset;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) zoomBarContainer.getLayoutParams();
            if (total != lp.bottomMargin) {
                lp.bottomMargin = total;
                DebugLog.debug(TAG, "lp.bottomMargin = " + lp.bottomMargin);
                zoomBarContainer.setLayoutParams(lp);
            }
        }
    }

    // Show an error when there is no sdcard.
    private void showStorageUnavailable(Context context) {
        ToastUtil.showLongToast(R.string.no_storage_card);
    }

    /**
     * captureState changes only through this method.
     */
    private void setCaptureState(int state) {
        captureState = state;
    }

    /**
     * Hiding just sets GONE. Showing an already visible bar does nothing unless a fade-out is
     * running (zoomBarShown false); then the fade is cancelled, zoomBarHiding is set and queued
     * 401 messages are dropped, so the cancelled fade cannot hide the bar afterwards. A bar being
     * shown always gets its margin recomputed before it becomes visible.
     */
    private void showZoomBar(boolean show) {
        if (zoomBar == null) {
            return;
        }

        if (!show || zoomBar.getVisibility() == View.VISIBLE) {
            if (!show && zoomBar.getVisibility() != View.GONE) {
                zoomBar.setVisibility(View.GONE);
                return;
            }
            if (!show || zoomBarShown) {
                return;
            }
            if (zoomBar.getAnimation() != null) {
                zoomBar.getAnimation().cancel();
            }
            zoomBarHiding = true;
            zoomBar.clearAnimation();
            uiHandler.removeMessages(401);
        }
        updateZoomBarMargin(true);

        zoomBar.setVisibility(View.VISIBLE);
    }

    /**
     * With false the activity becomes the scroll view's touch listener and the controller is
     * disabled; with true the listener is removed and the controller enabled again, as
     * enableCaptureButtons does.
     */
    private void setFilterTouchEnabled(boolean capture) {
        if (filterScrollView == null || filterController == null) {
            return;
        }
        if (!capture) {
            filterScrollView.setOnTouchListener(this);
            filterController.setEnabled(false);
        } else {
            filterScrollView.setOnTouchListener(null);
            filterController.setEnabled(true);
        }
    }

    /**
     * Maps the zoom bar's 0 to 100 value onto the camera's 0..maxZoom range; for example 50 with
     * maxZoom 30 gives 15. Negative values, a preview not yet laid out (previewStarted false) or
     * missing parameters skip the update, and a value the camera rejects is only logged.
     */
    private void applyZoomLevel(int value) {
        if (!isZoomSupported()) {
            return;
        }
        if (value < 0) {
            return;
        }
        synchronized (zoomLock) {
            if (!previewStarted || cameraController.device == null) {
                return;
            }
            Camera.Parameters parameters = cameraController.device.getParameters();
            if (parameters == null) {
                return;
            }

            int targetZoom = Math.min(Math.max(value, 0), 100);
            targetZoom = (int) ((float) targetZoom * maxZoom / 100.0f);
            if (targetZoom < 0) {
                targetZoom = 0;
            } else {
                if (targetZoom > maxZoom) {
                    targetZoom = (int) maxZoom;
                }
            }
            try {
                parameters.setZoom(targetZoom);
                cameraController.device.applyParameters(parameters);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps a single non-cancelable save dialog: its success callback runs onSaveFinished and its
     * cancel callback drops the reference, so the next save creates a new one.
     */
    private void showResultDialog() {
        if (toastDialog == null || !toastDialog.isShowing()) {
            toastDialog = ToastDialog.showToast(ActivityGPUCamera.this, R.string.camera_save, 0);
            toastDialog.setCancelable(false);
            toastDialog.setListener(new ToastDialog.ToastListener() {
                @Override
                public void onSuccess() {
                    onSaveFinished();
                }

                @Override
                public void onTimeout() {
                }

                @Override
                public void onCancel() {
                    toastDialog = null;
                }
            });
        }
    }

    /**
     * idx 0 selects the default processing text; any other value is used as a string resource id.
     * A dialog already showing is kept.
     */
    private void showProgress(int idx) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, getString(idx == 0 ? R.string.camera_processing : idx));
        }
    }

    /**
     * Euclidean distance between the first two pointers, truncated to int; pointers at (0,0) and
     * (30,40) give 50. The event must hold at least two pointers.
     */
    private int pointerDistance(MotionEvent event) {
        return (int) Math.sqrt(((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
                + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1))));
    }

    private void showLabelMessage(boolean fadeOut, boolean longDelay, String message) {
        // Does nothing until initCaptionLabel has found the label.
        if (captionLabel == null) {
            return;
        }

        // fadeOut fades the label to transparent, otherwise it stays opaque; longDelay
        // doubles the time to 2 seconds. The label is cleared and hidden when the animation ends,
        // in both cases.
        float targetAlpha = (fadeOut ? 0f : 1f);

        long performTime = (longDelay ? 2000L : 1000L);

        Animation alphaAnimation = new AlphaAnimation(1, targetAlpha);
        alphaAnimation.setDuration(performTime);
        alphaAnimation.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                captionLabel.setText("");
                captionLabel.setVisibility(View.GONE);
            }
        });

        captionLabel.setText(message);
        captionLabel.setVisibility(View.VISIBLE);
        captionLabel.startAnimation(alphaAnimation);
    }

    /**
     * Clearing the field lets the next showProgress create a fresh dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * A filter counts as changed when none was set, or when both keys are non-null and differ; if
     * either key is null the existing filter is kept. While a result is on screen the new filter
     * re-renders the captured picture in the background; during live preview it goes straight to
     * the GL renderer.
     */
    private void applyFilter(FilterItem filterItem) {
        if (filterItem == null) {
            return;
        }
        boolean changed = currentFilter == null;
        if (currentFilter != null && currentFilter.key != null && filterItem.key != null) {
            changed = !currentFilter.key.equals(filterItem.key);
        }
        if (changed) {
            if (!previewRunning) {
                // Re-render the captured picture asynchronously.
                currentFilter = filterItem;
                startBitmapTask();
                return;
            }
            currentFilter = filterItem;
            filterRenderer.setFilter(filterItem.filter);
        }
    }

    /**
     * Shows the countdown icon for the given state.
     */
    private void setStatusIcon(int state, boolean shortDelay) {
        // Values 1 to 6 inflate the status view on first use, show the matching timer icon and
        // play a one-second tick that counts down. Value 0 clears and hides the icon, recentres
        // focus when tapFocusEnabled is set, and triggers focus, ending the countdown. The tick
        // sound plays for 1 to 6 only, and only when sound is enabled and the pool exists.
        switch (state) {
        // 禁用和隐藏.
        case 0: {
            statusIcon.clearAnimation();
            statusIcon.setImageDrawable(null);
            statusView.setVisibility(View.GONE);
            if (settings.tapFocusEnabled) {
                focusManager.resetFocusCenter();
            }
            focusManager.triggerFocus(this.useFrontCamera);
            break;
        }
        // 1s.
        case 1: {
            if (statusIcon == null) {
                inflateStatusView();
            }
            statusIcon.clearAnimation();
            statusIcon.setImageResource(R.drawable.timer_1s);
            statusView.setVisibility(View.VISIBLE);
            break;
        }
        case 2: {
            if (statusIcon == null) {
                inflateStatusView();
            }
            statusIcon.clearAnimation();
            statusIcon.setImageResource(R.drawable.timer_2s);
            statusView.setVisibility(View.VISIBLE);
            break;
        }
        case 3: {
            if (statusIcon == null) {
                inflateStatusView();
            }
            statusIcon.clearAnimation();
            statusIcon.setImageResource(R.drawable.timer_3s);
            statusView.setVisibility(View.VISIBLE);
            break;
        }
        case 4: {
            if (statusIcon == null) {
                inflateStatusView();
            }
            statusIcon.clearAnimation();
            statusIcon.setImageResource(R.drawable.timer_4s);
            statusView.setVisibility(View.VISIBLE);
            break;
        }
        case 5: {
            if (statusIcon == null) {
                inflateStatusView();
            }
            statusIcon.clearAnimation();
            statusIcon.setImageResource(R.drawable.timer_5s);
            statusView.setVisibility(View.VISIBLE);
            break;
        }
        case 6: {
            if (statusIcon == null) {
                inflateStatusView();
            }
            statusIcon.clearAnimation();
            statusIcon.setImageResource(R.drawable.timer_6s);
            statusView.setVisibility(View.VISIBLE);
            break;
        }
        }

        if (state != 0) {
            playCountdownAnimation(state);
        }
        if (prefStore.isSound() && soundPool != null && state > 0 && state <= 6) {
            soundPool.play(countdownSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
        }
    }

    /**
     * A ViewStub inflates only once, so this is called only while statusIcon is null; the new icon
     * joins rotationListeners and takes the current orientation without animation.
     */
    private void inflateStatusView() {
        ViewStub timerStatusStub = previewFrame.findViewById(R.id.timer_status);
        statusView = timerStatusStub.inflate();
        statusIcon = statusView.findViewById(R.id.status_icon);
        rotationListeners.add(statusIcon);
        statusIcon.setOrientation(lastOrientation, false);
    }

    // 相机.
    private void takePicture() {
        // Without a device the buttons are released and nothing else happens. The JPEG rotation is
        // set from the current orientation first. With sound off, the system, music and
        // notification streams are muted and no shutter callback is passed; both the picture
        // callback and the exception path unmute them. State 3 blocks touches and clicks until the
        // callback sets idle.
        if (cameraController == null || cameraController.device == null) {
            enableCaptureButtons();
            return;
        }
        if (cancelCapture()) {
            return;
        }
        cameraController.applyRotation();
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        };
        if (!prefStore.isSound()) {
            // silence.
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
            myShutterCallback = null;
        }
        setCaptureState(3);
        try {
            System.gc();
            cameraController.device.takePicture(myShutterCallback, null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    if (!prefStore.isSound()) {
                        // set back.
                        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                    }
                    // The shot goes where onCameraOriginalClick reads it, to be filtered and saved.
                    File image = new File(new File(MediaSaver.getTempDir()), "camera_original");
                    try {
                        try (FileOutputStream imageOutput = new FileOutputStream(image)) {
                            imageOutput.write(data);
                        }
                        onCameraOriginalClick();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        enableCaptureButtons();
                    } catch (IOException e) {
                        e.printStackTrace();
                        enableCaptureButtons();
                    } catch (Exception e) {
                        e.printStackTrace();
                        enableCaptureButtons();
                    }
                    // After the file is handled the preview is stopped and the state becomes idle;
                    // from idle the shutter and back buttons reopen the camera through
                    // closeCamera. Only the shutter is re-enabled here, while timer and switch
                    // wait for enableCaptureButtons.
                    camera.stopPreview();
                    setCaptureState(STATE_IDLE);
                    shutterButton.setEnabled(true);
                }
            }, 1, 1);

        } catch (Exception e) {
            e.printStackTrace();
            enableCaptureButtons();
            if (!prefStore.isSound()) {
                // set back.
                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
            }
        }
    }

    // 初始化滤镜视图数据
    private void initFilterBar() {
        // Finds the filter list and collapses it when the stored preference says it was hidden. It
        // then installs a FilterController whose selection applies the filter; with the list
        // collapsed, the filter's label fades out over two seconds instead.
        filterBarContainer = this.findViewById(R.id.filter_bar_container);
        filterScrollView = filterBarContainer
                .findViewById(R.id.filters_horizontal_scroll_view);
        filterScrollView.setupListeners();
        if (!prefStore.isShown()) {
            filterScrollView.dismiss(false);
            filterToggle.setImageResource(R.drawable.btn_filter_show);
        }

        filterController = new FilterController(this, filterScrollView, new FilterController.FilterSelectListener() {
            @Override
            public void onFilterSelected(FilterItem item) {
                boolean started = previewStarted;
                applyFilter(item);
                if (filterController != null && filterController.isVisible() == false) {
                    showLabelMessage(true, true, item.label);
                }
            }
        });
    }

    /**
     * The new visibility is stored, message 8 recomputes the filter bar margin, and the zoom bar
     * margin is refreshed only if that bar is showing.
     */
    private void toggleFilterBar() {
        if (filterController.toggle()) {
            filterToggle.setImageResource(R.drawable.btn_filter_hide);
            prefStore.setShown(true);
        } else {
            filterToggle.setImageResource(R.drawable.btn_filter_show);
            prefStore.setShown(false);
        }

        uiHandler.obtainMessage(8, true).sendToTarget();
        updateZoomBarMargin(false);
    }

    /**
     * Steps 0 and 2 (0 and 180 degrees) size the result image to a 4:3 portrait frame of the
     * screen width; 1080 px wide gives 1440 px high. Steps 1 and 3 let it fill the parent. The
     * filter bar is lifted by the filter_bar_height dimension.
     */
    private void adjustPreviewLayout(int orientationStep) {
        if (previewImage == null) {
            return;
        }

        RelativeLayout.LayoutParams mainLayout;
        if (orientationStep == 0 || orientationStep == 2) {
            mainLayout = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
            mainLayout.height = AppUtils.getScreenWidthPx(ActivityGPUCamera.this) * 4 / 3;
        } else {
            mainLayout = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
            mainLayout.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        previewImage.setLayoutParams(mainLayout);
        int filterOffset = (int) ActivityGPUCamera.this.getResources().getDimension(R.dimen.filter_bar_height);

        if (filterBarContainer != null) {
            RelativeLayout.LayoutParams filterParams = (RelativeLayout.LayoutParams) filterBarContainer
                    .getLayoutParams();
            if (filterOffset != filterParams.bottomMargin) {
                filterParams.bottomMargin = filterOffset;
                filterBarContainer.setLayoutParams(filterParams);
            }
        }
    }

    // 声音播放.
    private void initSoundPool() {
        // A single-stream pool on the music stream with the countdown tick loaded from assets; a
        // failed load is only logged, leaving countdownSoundId at 0.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        AssetFileDescriptor afd;
        try {
            afd = getResources().getAssets().openFd("raw/countdown.ogg");
            countdownSoundId = soundPool.load(afd, 1);
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 相机：拍照大小；预览大小；
    private void configureCameraParameters() {
        // Picks a picture size with a 1200 target, then a preview size with the same aspect ratio.
        // The screen width used is the widest seen so far, persisted in settings. Height is that
        // width times the preview width over the preview height: 1080 px with a 1920×1080 preview
        // gives 1920 px. Missing parameters bring up the exit dialog; a missing picture size
        // leaves the camera unconfigured.
        try {
            Camera.Parameters parameters = cameraController.device.getParameters();
            if (parameters == null) {
                uiHandler.sendEmptyMessage(2);
                return;
            }
            // Photo size.
            List<Camera.Size> sizesPic = parameters.getSupportedPictureSizes();
            List<Camera.Size> sizesPre = parameters.getSupportedPreviewSizes();
            PreviewSize pictureSize = PreviewSizeValidator.selectPictureSize(this, sizesPic, this.useFrontCamera, 1200);
            if (pictureSize == null) {
                return;
            }
            double aspectRatio = (double) pictureSize.width / (double) pictureSize.height;
            Camera.Size previewSize = PreviewSizeValidator.selectPreviewSize(this, sizesPre, aspectRatio, true);
            int displayWidth = AppUtils.getScreenWidthPx(this);
            // Keep the widest screen width seen so far.
            int width = SettingsUtils.getCameraScreenWidth();
            if (displayWidth < width) {
                displayWidth = width;
            } else {
                // save.
                SettingsUtils.setCameraScreenWidth(displayWidth);
            }

            previewHeight = displayWidth * previewSize.width / previewSize.height;

            // Camera preview.
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);

            layoutHelper.setPreviewSize(previewSize.width, previewSize.height);
            cameraController.device.applyParameters(parameters);
            // 相机显示的大小和GPUSurface保持一致；
            // 使用相机尺寸调整GPUview.
            glSurfaceView.setViewSize(displayWidth, previewHeight);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Restore FlashMode. */
    private void restoreFlashMode() {
        // Works only for the back camera and only with at least two flash modes, since one mode
        // leaves nothing to choose. A saved mode the camera lacks falls back to auto, and if auto
        // is also missing the flash is left as it is.
        if (this.useFrontCamera) {
            return;
        }
        List<Integer> supportedFlashModes = cameraController.getFlashModes();
        if (supportedFlashModes.size() < 2) {
            return;
        }
        int setFlashMode = getSavedFlashMode();
        if (!supportedFlashModes.contains(setFlashMode)) {
            setFlashMode = FLASH_AUTO;
            if (!supportedFlashModes.contains(FLASH_AUTO)) {
                return;
            }
        }
        cameraController.setFlashMode(setFlashMode);
    }

    /**
     * Each registered rotatable view turns to the given angle with animation; count is not passed
     * on.
     */
    private void notifyOrientationChanged(int orientation, int count) {
        for (ScrollListener component : rotationListeners) {
            component.setOrientation(orientation, true);
        }
    }

    /**
     * Focus areas are used only when the feature flag allows it, the camera accepts at least one
     * focus area and it offers FOCUS_MODE_AUTO.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean supportsAutoFocus(Camera.Parameters params) {
        if (params != null && FeatureFlags.autoFocusSupported && params.getMaxNumFocusAreas() > 0) {
            return containsString(Camera.Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes());
        }
        return false;
    }

    /**
     * Same check for metering areas, without a focus-mode requirement.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean supportsMetering(Camera.Parameters params) {
        if (params != null && FeatureFlags.meteringSupported && params.getMaxNumMeteringAreas() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Shows its own toast when storage is not mounted, besides returning false.
     */
    public boolean isStorageMounted(Context context) {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = true;
        } else {
            showStorageUnavailable(context);
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    /**
     * Free space is the block size times the available blocks minus four spare blocks, and below 5
     * MiB counts as low. With 4096-byte blocks, 1284 available blocks give 4096 × 1280 = 5,242,880
     * bytes, exactly 5 MiB, so not low.
     */
    public boolean isStorageLow() {
        boolean isLow = false;
        String path = Environment.getExternalStorageDirectory().getPath();
        File file = new File(path);
        StatFs stat = new StatFs(file.getPath());
        long availableSpace = (long) stat.getBlockSize() * ((long) stat.getAvailableBlocks() - 4);
        isLow = availableSpace < 5 * 1024 * 1024;
        return isLow;
    }

    public boolean containsString(String str, List<String> list) {
        if (list == null) {
            return false;
        }
        return list.indexOf(str) >= 0;
    }

    // Zoom.
    public boolean isZoomSupported() {
        // Also refreshes maxZoom and zoomRatios. The front camera never zooms. The back camera
        // qualifies only when it reports zoom, a maximum above 1 and exactly one ratio per step
        // from 0 to the maximum, for example 31 ratios for maxZoom 30. Exceptions count as
        // unsupported.
        if (this.useFrontCamera) {
            return false;
        }
        try {
            Camera.Parameters params = cameraController.device.getParameters();
            if (params == null) {
                return false;
            }
            if (!params.isZoomSupported()) {
                maxZoom = 1.0F;
                zoomRatios = null;
                return false;
            }
            maxZoom = params.getMaxZoom();
            this.zoomRatios = params.getZoomRatios();
            if (maxZoom <= 1.0F || this.zoomRatios == null || this.zoomRatios.size() != maxZoom + 1.0F) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Execute on photo save done.
     */
    protected void onSaveFinished() {
        // Scans the saved file, then either returns its Uri to the caller and finishes, or stays
        // on the camera; previewRunning goes back to true in both cases.
        toastDialog = null;
        scanMediaFile(savedUri);

        if (returnDirectly) {
            Intent intent = new Intent();
            intent.setData(savedUri);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (isCaptureBlocked()) {
                return;
            }
        }
        previewRunning = true;
    }

    /**
     * Start capture request.
     */
    protected void startCapture() {
        // Buttons are disabled up front, and each refusal (no storage, low storage, no device)
        // re-enables them. The GL view's click listener is removed for the capture and restored by
        // closeCamera or onResume. With autofocus, the picture is taken from the focus callback,
        // with takePictureRunnable as a 3-second fallback. Otherwise, or when parameters are
        // missing, it is taken at once.
        disableCaptureButtons();
        if (!isStorageMounted(this)) {
            ToastUtil.showCenteredToast(R.string.no_storage_card);
            enableCaptureButtons();
            return;
        }
        if (isStorageLow()) {
            ToastUtil.showCenteredToast(R.string.storage_low);
            enableCaptureButtons();
            return;
        }
        if (cameraController == null || cameraController.device == null) {
            enableCaptureButtons();
            return;
        }
        glSurfaceView.setOnClickListener(null);
        if (cameraController.device.getParameters() == null) {
            takePicture();
        } else {
            if (autoFocusSupported) {
                cameraController.device.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // Removing the fallback first means a focus that reports in time leads to
                        // one takePicture call from here; a failing first attempt is retried once.
                        uiHandler.removeCallbacks(takePictureRunnable);
                        try {
                            takePicture();
                        } catch (Exception e) {
                            e.printStackTrace();
                            takePicture();
                        }
                    }
                });
                // Timeout 3s.
                uiHandler.postDelayed(takePictureRunnable, 3000L);
            } else {
                takePicture();
            }
        }
    }

    /**
     * Restarts the camera preview.
     */
    protected void closeCamera() {
        // The current filter is handed back to the live renderer, and the camera is released and
        // reopened through onResume(false). When that yields a device, the screen switches to live
        // preview and the GL view listens to clicks again. The back button and the shutter call
        // this from idle, that is after a capture.
        if (filterRenderer != null) {
            if (currentFilter != null) {
                Filter filter = currentFilter.filter;
                if (filter != null) {
                    filterRenderer.setFilter(filter);
                }
            }
        }
        cameraController.releaseCamera();
        cameraController.onResume(false);
        if (cameraController.device != null) {
            setPreviewActive(true);
            glSurfaceView.setOnClickListener(this);
        }
    }

    /**
     * Also hands touch back to the filter list through setFilterTouchEnabled(true).
     */
    protected void enableCaptureButtons() {
        DebugLog.info("YTL", "---> captureEnabled");
        captureEnabled = true;
        setFilterTouchEnabled(true);
        shutterButton.setEnabled(true);
        timerButton.setEnabled(true);
        switchButton.setEnabled(true);
    }

    /**
     * Adds hysteresis: a reading within 50° (wrapping at 360) of the last snapped angle keeps it,
     * otherwise the reading snaps to the nearest multiple of 90. From 90, a reading of 130 stays
     * 90 and 150 becomes 180; from 0, 340 stays 0 through the wrap. With no previous value, 10
     * becomes 0.
     */
    public int computeRotation(int orientation, int lastProvided) {
        int candidate = orientation;
        if (lastProvided != OrientationEventListener.ORIENTATION_UNKNOWN) {
            int delta = Math.abs(candidate - lastProvided);
            int wrapDelta = Math.min(delta, 360 - delta);
            if (wrapDelta < 50) {
                candidate = lastProvided;
            }
        }
        if (candidate != lastProvided || lastProvided == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return (candidate + 45) / 90 * 90 % 360;
        }
        return lastProvided;
    }

    @Override
    public void onContinuousFocus() {
    }

    // 镜像翻转.
    public Bitmap mirrorBitmap(Bitmap bm, boolean isHorizontal) {
        // Returns a new flipped copy, horizontally (x scaled by −1) or vertically (y scaled by
        // −1); the input is not recycled here. Null stays null.
        if (bm == null) {
            return null;
        }
        Matrix m = new Matrix();
        if (isHorizontal) {
            m.setScale(-1, 1);
        } else {
            m.setScale(1, -1);
        }
        Bitmap outputBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        return outputBm;
    }

    public void saveBitmap(Bitmap data) {
        // The save dialog is shown before the asynchronous save starts, so the callback can report
        // into it. Result 0 passes the temporary file on to processPhotoUri, −1 and −7 show
        // location and size errors, and other codes are ignored.
        showResultDialog();

        new AsyncImageSaver().save(this, data, MediaSaver.getTempDir() + "PhotoWonderCamera.jpg",
                SettingsUtils.getSaveType(), new AsyncImageSaver.SaveCallback() {
                    @Override
                    public void onSaved(int result, Uri uri) {
                        switch (result) {
                        case -1:
                            if (toastDialog != null) {
                                toastDialog.showTimed(R.string.toast_error, R.string.error_location);
                            }
                            break;
                        case 0:
                            processPhotoUri(uri);
                            break;
                        case -7:
                            if (toastDialog != null) {
                                toastDialog.showTimed(R.string.toast_error, R.string.error_pic_size_large);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                });
    }

    @Override
    public void onCancelAutoFocus() {
    }

    /**
     * Returns the first camera index with the requested facing, or −1; openDevice throws on −1.
     */
    public int findCameraId(boolean usefront) {
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && usefront) {
                return i;
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && !usefront) {
                return i;
            }
        }
        return -1;
    }

    protected void processPhotoUri(Uri uri) {
        // Second save stage: on 0 the final Uri is stored and the dialog shows success; −1 and −8
        // share one timed error and −7 shows another.
        new ImageSaver().saveImageAsync(this, uri, null, new ImageSaver.SaveCallback() {
            @Override
            public void onResult(int requestType, Uri savedUriValue, Object args) {
                switch (requestType) {
                case 0:
                    savedUri = savedUriValue;
                    if (null != toastDialog) {
                        toastDialog.showSuccess(R.string.photo_saved, 0);
                    }
                    break;
                case -1:
                case -8:
                    if (null != toastDialog) {
                        toastDialog.showTimed(2131558470, 2131558468);
                    }
                    break;
                // 图片太大，拍照失败
                case -7:
                    if (null != toastDialog) {
                        toastDialog.showTimed(2131558470, 2131558467);
                    }
                    break;
                default:
                    break;
                }
            }
        });

    }

    // Applies the focus and metering areas to the camera.
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCapture() {
        // Only in preview state, and only when the feature flag allows, the current focus and
        // metering areas are copied from FocusManager into the camera parameters according to the
        // support flags.
        if (captureState != STATE_PREVIEW) {
            return;
        }
        if (FeatureFlags.autoFocusSupported) {
            if (cameraController == null || cameraController.device == null) {
                return;
            }
            Camera.Parameters params = cameraController.device.getParameters();
            if (params == null) {
                return;
            }
            if (focusAreasSupported) {
                params.setFocusAreas(focusManager.getFocusAreas());
            }
            if (meteringSupported) {
                params.setMeteringAreas(focusManager.getMeteringAreas());
            }
            cameraController.device.applyParameters(params);
        }
    }

    /**
     * Front cameras add the sensor angle and negate the sum to undo the mirror; back cameras
     * subtract. A back sensor at 90° with display 0 gives 90; a front sensor at 270° gives (360 −
     * 270) % 360 = 90.
     */
    public int computeDisplayRotation(int rotation, int cameraId) {
        int displayRotation = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayRotation = (cameraInfo.orientation + rotation) % 360;
            displayRotation = (360 - displayRotation) % 360;
        } else {
            displayRotation = (cameraInfo.orientation - rotation + 360) % 360;
        }
        return displayRotation;
    }

    @Override
    public void onFocusReset() {
        // FocusManager's reset callback starts a capture.
        startCapture();
    }

    /**
     * Converts Surface rotation constants to degrees; any other value counts as 0.
     */
    public int getDisplayRotationDegrees(Activity aty) {
        int degrees = 0;
        Display display = aty.getWindowManager().getDefaultDisplay();
        switch (display.getRotation()) {
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        default:
            degrees = 0;
        }
        return degrees;
    }

    @Override
    public void onAutoFocusEnd() {
        // 自动聚焦.
        setCaptureState(STATE_PREVIEW);
    }

    public Bitmap captureBitmap() {
        // Uses a second renderer, separate from the live GL one and created on first use; each
        // call builds a fresh filter from the current key. Returns null when there is no capture
        // or it has been recycled. startBitmapTask calls it off the main thread.
        if (bitmapRenderer == null) {
            bitmapRenderer = new FilterRenderer(this);
        }
        if (currentFilter != null) {
            bitmapRenderer.setFilter(FilterController.createFilter(this, currentFilter.key));
        }
        Bitmap result = null;
        if (capturedBitmap != null && !capturedBitmap.isRecycled()) {
            if (capturedBitmap != null) {
                result = bitmapRenderer.processBitmap(capturedBitmap);
            }
        }
        return result;
    }

    public void updateModeIcon() {
        // The icon follows the stored countdown size plus one: values 1 to 6 pick an on or off
        // icon by timer state, and any other value leaves the icon unchanged.
        if (timerButton == null) {
            return;
        }
        int idx = prefStore.getCountdownSize() + 1;
        if (settings.timerEnabled) {
            switch (idx) {
            case 1:
                timerButton.setImageResource(R.drawable.camera_timer_on_1);
                break;
            case 2:
                timerButton.setImageResource(R.drawable.camera_timer_on_2);
                break;
            case 3:
                timerButton.setImageResource(R.drawable.camera_timer_on_3);
                break;
            case 4:
                timerButton.setImageResource(R.drawable.camera_timer_on_4);
                break;
            case 5:
                timerButton.setImageResource(R.drawable.camera_timer_on_5);
                break;
            case 6:
                timerButton.setImageResource(R.drawable.camera_timer_on_6);
                break;
            default:
                break;
            }

        } else {
            switch (idx) {
            case 1:
                timerButton.setImageResource(R.drawable.camera_timer_1);
                break;
            case 2:
                timerButton.setImageResource(R.drawable.camera_timer_2);
                break;
            case 3:
                timerButton.setImageResource(R.drawable.camera_timer_3);
                break;
            case 4:
                timerButton.setImageResource(R.drawable.camera_timer_4);
                break;
            case 5:
                timerButton.setImageResource(R.drawable.camera_timer_5);
                break;
            case 6:
                timerButton.setImageResource(R.drawable.camera_timer_6);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onStopTracking(TwoWaysRangeSeekBar bar, int value) {
        // The fade is rescheduled for 3 seconds after the finger leaves the bar, replacing any
        // earlier pending fade.
        if (uiHandler.hasMessages(402)) {
            uiHandler.removeMessages(402);
        }
        uiHandler.sendEmptyMessageDelayed(402, 3000);
    }

    public int computeJpegOrientation(Context context, boolean frontCamera, int orientationStep, int displayRotation) {
        // A sensor offset of −1 counts as 0. The index adds step and offset, subtracts display
        // rotation in quarter turns, and adds 5 to stay non-negative for non-negative step and
        // offset. The angle is (index + 1) × 90 normally or (7 − index) × 90 with the side swap,
        // modulo 360. Step 0, offset 0 and display 90 give index 0, so 90 normally and 270
        // swapped.
        int sensorOffset = getSensorOffset(context, frontCamera);
        if (sensorOffset == -1) {
            sensorOffset = 0;
        }
        boolean sideSwap = false;
        if (frontCamera) {
            sideSwap = DeviceUtils.enabled;
        } else {
            sideSwap = DeviceUtils.useFallback;
        }
        int orientIndex = (orientationStep + sensorOffset - displayRotation / 90 + 5) % 4;
        int jpegAngle;
        if (sideSwap) {
            jpegAngle = (4 - orientIndex + 3) * 90 % 360;
        } else {
            jpegAngle = (orientIndex + 1) * 90 % 360;
        }
        return jpegAngle;
    }

    @Override
    public void onAutoFocusStart() {
        // Focus starts only with autofocus and outside idle; the state moves to 2 and
        // focusFailedRunnable is armed as a 3-second fallback.
        if (autoFocusSupported) {
            if (captureState != STATE_IDLE) {
                setCaptureState(STATE_FOCUS);
                cameraController.autoFocus(focusCallback);
                // Timeout 3s.
                uiHandler.postDelayed(focusFailedRunnable, 3000L);
            }
        }

    }

    public int computeCameraOrientation(OrientationHelper orientationHelper, Activity activity, boolean isFrontCamera) {
        // A stored rotation other than −1 wins, with the front camera turned a further 180°, so 90
        // becomes 270. Otherwise it starts at 90, asks OrientationHelper for the found camera and
        // lets model quirks override; an exception keeps whatever value was reached.
        int rotation = SettingsUtils.getCameraRotation(isFrontCamera, true);
        if (rotation != -1) {
            if (isFrontCamera) {
                rotation = (180 + rotation) % 360;
            }
            return rotation;
        }
        rotation = 90;
        try {
            int id = findCameraId(isFrontCamera);
            if (id != -1) {
                rotation = orientationHelper.getDisplayOrientation(activity, id);
            }
            if (DeviceUtils.applyModelQuirks()) {
                rotation = DeviceUtils.cameraRotation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotation;
    }

    // 图片加工.
    protected void loadCapturedBitmap() {
        // Runs the filter on the calling thread, here the image-load callback, then posts 403 to
        // show the result.
        processedBitmap = ActivityGPUCamera.this.captureBitmap();
        uiHandler.sendEmptyMessage(403);
    }

    @Override
    public void onStartTracking(TwoWaysRangeSeekBar bar, int value) {
        // Cancels a pending fade while the user drags the bar.
        if (uiHandler.hasMessages(402)) {
            uiHandler.removeMessages(402);
        }
    }

    // 异步：应用滤镜.
    public Bitmap applyFilterToBitmap(Bitmap sourceBitmap) {
        // Same rendering as captureBitmap but for any bitmap, and any failure, including running
        // out of memory, yields null.
        if (bitmapRenderer == null) {
            bitmapRenderer = new FilterRenderer(this);
        }
        if (currentFilter != null) {
            bitmapRenderer.setFilter(FilterController.createFilter(this, currentFilter.key));
        }

        Bitmap result = null;
        try {
            if (null != sourceBitmap) {
                result = bitmapRenderer.processBitmap(sourceBitmap);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onFocusCancelled() {
        // Acts only while focusing. The state goes back to preview before onCapture runs, because
        // onCapture ignores any other state, so the focus and metering areas are reapplied after
        // the cancel.
        if (autoFocusSupported) {
            if (captureState == STATE_FOCUS) {
                setCaptureState(STATE_PREVIEW);
                cameraController.cancelAutoFocus();
                onCapture();
            }
        }
    }

    public int getSavedFlashMode() {
        // The default 0 is FLASH_AUTO; setFlashMode writes the same key.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("flahs_mode", 0);
    }

    public void showExitDialog() {
        // Both confirming and cancelling the dialog finish the activity.
        ConfirmDialog.ConfirmListener callback = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        };
        ConfirmDialog.CancelListener cancelCallback = new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        };

        ExitDialogFactory.create(callback, cancelCallback).show(getFragmentManager(), "");
    }

    @Override
    public void onFocusSuccess() {
    }

    public int getSensorOffset(Context context, boolean frontCamera) {
        // The stored rotation read with the second flag false; computeJpegOrientation treats −1 as
        // no offset.
        int offsetOld = SettingsUtils.getCameraRotation(frontCamera, false);
        return offsetOld;
    }

    @Override
    public void onValueChanged(TwoWaysRangeSeekBar bar, int minValue, boolean isTickStart) {
        DebugLog.verbose(TAG, "onRangeSeekBarValuesChanged  value = " + minValue);
        uiHandler.removeMessages(400);
        uiHandler.obtainMessage(400, minValue, 0).sendToTarget();
    }

    /**
     * Records the first back and the first front camera index and reports whether one exists for
     * the requested facing.
     */
    public boolean hasCamera(boolean useFront) {
        int CameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo[] cameraIds = new Camera.CameraInfo[CameraCount];

        for (int i = 0; i < CameraCount; i++) {
            cameraIds[i] = new Camera.CameraInfo();

            Camera.getCameraInfo(i, cameraIds[i]);
        }

        int camFrontId = -1;
        int camBackId = -1;
        for (int i = 0; i < CameraCount; i++) {
            if (camBackId == -1 && cameraIds[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camBackId = i;
            } else {
                if (camFrontId == -1 && cameraIds[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camFrontId = i;
                }
            }
        }
        // 很多手机只有后置摄像头.
        if ((camFrontId != -1) && useFront) {
            return true;
        }
        if ((camBackId != -1) && !useFront) {
            return true;
        }
        return false;
    }

    protected void onCameraOriginalClick() {
        // Reads the shot that takePicture wrote to the temporary directory and sends it down the
        // filter-and-save path with a 1200 px bound.
        File image = new File(new File(MediaSaver.getTempDir()), "camera_original");
        String filePath = image.getAbsolutePath();
        loadImageFromFile(filePath, 1200, true);
    }

    protected void setPreviewActive(boolean active) {
        // With true it hides the result, clears the image, resets zoom, restores flash and updates
        // the switch button; with false it marks the preview stopped and hides the filter bar.
        if (active) {
            previewRunning = true;
            if (resultView != null) {
                resultView.setVisibility(View.GONE);
            }
            if (previewImage != null) {
                previewImage.setImageBitmap(null);
            }
            resetZoomIfSupported();
            restoreFlashMode();
            updateSwitchCameraButton();
            uiHandler.sendEmptyMessage(5);
        } else {
            previewRunning = false;
            if (filterBar != null) {
                filterBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In idle, which follows a finished capture, back returns to the live preview instead of
        // leaving.
        if (captureState == STATE_IDLE) {
            closeCamera();
        } else {
            // Outside idle, a second press within 2 seconds leaves. The first press only shows a
            // toast and stores its time in lastBackPressTime.
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                String strToast = "再按一次退出" + getResources().getString(R.string.app_name);
                Toast.makeText(getBaseContext(), strToast, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when ClickGuard.tryEnter reports true, and while a picture is taken
        // or the camera switches.
        if (ClickGuard.tryEnter()) {
            return;
        }
        if ((captureState == 3) || (captureState == 4)) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
        case R.id.filter_toggle:
            toggleFilterBar();
            break;
        case R.id.filter_switch:
            toggleFilterBar();
            break;
        case R.id.shutterButton:
            // 拍照：自拍——动画；不自拍
            if (captureState != STATE_IDLE) {
                onShutterClick();
            } else {
                closeCamera();
            }
            break;
        case R.id.timerButton:
            if (isPanelVisible()) {
                return;
            }

            // 设置自拍参数.拍照/自拍关联.
            toggleTimerMode();
            break;
        case R.id.settingsButton:
            // 设置界面.
            intent = new Intent();
            intent.setClass(this, SettingsActivity.class);
            startActivity(intent);
            break;
        case R.id.close_button:
            closeCamera();
            break;
        case R.id.switchButton:
            if (isPanelVisible()) {
                return;
            }
            // 切换摄像头.
            if (cameraController != null && (captureState != 4 && captureState != 3)) {
                cameraController.switchCamera();
                showZoomBar(false);
            }
            break;
        case R.id.main_button:
            intent = new Intent();
            intent.setClass(this, MainTTActivity.class);
            startActivity(intent);
            break;
        case R.id.camera_original:
            onCameraOriginalClick();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // SettingsUtils is initialized before initialize, whose settings.load and size handling
        // read from it.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏，不显示状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 常亮
        prefStore = new PrefStore(this, "lvjing");
        SettingsUtils.init(this);
        wasCreated = true;
        initialize();
    }

    /**
     * Releases the sound pool, filter controller and focus manager and recycles both bitmaps;
     * recycle errors are only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (filterController != null) {
            filterController.setListener(null);
            filterController.release();
            filterController = null;
        }
        if (focusManager != null) {
            focusManager.onPreviewStarting();
            focusManager = null;
        }

        try {
            // 回收Bitmap.
            if (capturedBitmap != null && !capturedBitmap.isRecycled()) {
                capturedBitmap.recycle();
            }

            if (processedBitmap != null && !processedBitmap.isRecycled()) {
                processedBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops a running countdown and releases the camera; if that throws, settings are not saved
     * and the orientation listener and renderer are left running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        restoredFromPause = false;
        wasCreated = false;
        if (statusIcon != null && statusView != null) {
            statusIcon.clearAnimation();
            statusIcon.setImageDrawable(null);
            statusView.setVisibility(View.GONE);
            uiHandler.removeMessages(6);
        }

        try {
            cameraController.onPause();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        settings.save();

        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (filterRenderer != null) {
            filterRenderer.onPause();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Buttons start disabled and come back through message 404 after the camera opens. With a
     * result on screen (previewRunning false) the camera stays closed and the buttons are enabled
     * at once. A failed open shows the exit dialog and skips the rest.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (wasCreated) {
            restoredFromPause = true;
        }
        settings.clear();
        disableCaptureButtons();
        if (filterController != null) {
            filterController.show();
        }
        if (previewRunning) {
            try {
                cameraController.onResume(true);
            } catch (Exception e) {
                e.printStackTrace();
                uiHandler.sendEmptyMessage(2);
                return;
            }
        } else {
            enableCaptureButtons();
        }

        if (orientationListener != null) {
            orientationListener.enable();
        }
        if (cameraController.device != null) {
            glSurfaceView.setOnClickListener(this);
        }
        if (filterRenderer != null) {
            filterRenderer.onResume();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // 触摸响应.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Capturing and switching consume every touch, and the filter list handles its own. A
        // second finger starts a pinch on a zoomable live preview and shows the zoom bar; moves
        // change the value by one per 5 px of spread, so 20 plus 100 px gives 40. On release, a
        // pinch only schedules the fade. Otherwise a swipe over 60 × density px picks the next or
        // previous filter, a tap inside the preview captures when tapFocusEnabled is set, and any
        // remaining tap focuses there.
        if (captureState == 3 || captureState == 4) {
            return true;
        }
        int viewId = v.getId();
        if (viewId == R.id.filters_horizontal_scroll_view) {
            return false;
        }
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_2_DOWN: {
            // Pinch zoom starts.
            tapPending = false;
            if (!previewRunning) {
                return false;
            }

            if (zoomBar == null || !isZoomSupported()) {
                break;
            }

            pinchStarted = true;
            uiHandler.removeMessages(402);
            uiHandler.obtainMessage(401, true).sendToTarget();

            if (event.getPointerCount() == 2) {
                // Start values are recorded only when exactly two fingers are down; otherwise the
                // previous ones remain.
                pinchStartDistance = pointerDistance(event);
                startZoomValue = zoomBar.getSelectedValue();
            }
            return true;

        }
        case MotionEvent.ACTION_MOVE: {
            if (!previewRunning) {
                return false;
            }
            if (pinchStarted && event.getPointerCount() == 2) {
                pinching = true;
                int pinchEndDistance = pointerDistance(event);
                int pinchDiff = pinchEndDistance - pinchStartDistance;
                int zoomCenter = 5;
                pinchDiff = pinchDiff / zoomCenter;
                int selectValue = startZoomValue + pinchDiff;
                // A start value of −1 leaves the bar unchanged.
                if (startZoomValue != -1) {
                    zoomBar.setSelectedValue(selectValue);
                }
                return true;
            }
            break;
        }

        case MotionEvent.ACTION_UP: {
            if (isZoomSupported() && pinchStarted) {
                if (uiHandler.hasMessages(402)) {
                    uiHandler.removeMessages(402);
                }
                uiHandler.sendEmptyMessageDelayed(402, 3000L);
                pinchStarted = false;
                return true;
            }
            lastTouchX = event.getX();
            int swipeDelta = (int) (lastTouchX - downTouchX);
            boolean isSwipe = Math.abs(swipeDelta) > density * 60;

            if (isSwipe) {
                ClickGuard.tryEnter();
                if (swipeDelta > 0) {
                    filterController.nextFilter();
                } else if (swipeDelta < 0) {
                    filterController.previousFilter();
                }
            }
            // 点屏幕自拍.
            else if (settings.tapFocusEnabled && layoutHelper.containsPoint(event.getX(), event.getY())) {
                tryCapture();
            } else if (tapPending) {
                tapPending = false;
                startTouchFocus((int) event.getX(), (int) event.getY());
            }
            break;
        }
        case MotionEvent.ACTION_DOWN:
            downTouchX = event.getX();
            tapPending = true;
            break;
        default:
        }

        return false;
    }

    @Override
    public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {

    }

    /**
     * With the timer on, a tap capture always counts down from 5, whatever the stored countdown
     * size; without it, focus is recentred and triggered. Returns false only when no live preview
     * is showing.
     */
    protected boolean tryCapture() {
        if (!previewRunning) {
            return false;
        }
        if (ClickGuard.tryEnter()) {
            return true;
        }

        uiHandler.removeMessages(402);
        uiHandler.removeMessages(401);
        uiHandler.obtainMessage(401, false).sendToTarget();
        if (settings.timerEnabled) {
            disableCaptureButtons();
            uiHandler.removeMessages(6);
            uiHandler.obtainMessage(6, 5, 0).sendToTarget();
        } else {
            // 聚焦区域播放动画；onAutoFocus会回调.仅onTouch.
            focusManager.resetFocusCenter();
            focusManager.triggerFocus(this.useFrontCamera);
        }
        return true;
    }

    // 初始化函数；
    protected void initialize() {

        // Builds the screen but does not open the camera; onResume does that. Views are found
        // before listeners and the filter bar use them, and display metrics are initialized before
        // the layout helper is created.
        returnDirectly = getIntent().getBooleanExtra("GPUCamera.ReturnDirectly", false);

        if (SettingsUtils.isMotuCamera()) {
            SettingsUtils.setMotuCamera(false);
        }

        // 全屏.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        DisplayMetrics metrics = new DisplayMetrics();
        metrics = ActivityGPUCamera.this.getResources().getDisplayMetrics();
        density = metrics.density;

        filterRenderer = new FilterRenderer(this);
        filterRenderer.setGLSurfaceView(findViewById(R.id.camera_gpu_glsurfaceview));

        // Settings must load before initCameraIds, which reads frontCameraSaved.
        settings.load();

        orientationHelper = new OrientationHelper(this);

        cameraController = new CameraController();
        cameraController.initCameraIds();

        DisplayUtil.initDisplayMetrics(this);
        DisplayUtil.initVisibleFrame(this);

        layoutHelper = new CameraCallback(true);
        findViews();
        bindClickListeners();

        initFilterBar();

        initSoundPool();

        restoreSettings();

        // Inside one fixed window of calendar days the stored count rises up to six times and the
        // main button is hidden for each of those launches; outside it the count is only raised
        // from zero or below.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (2021 == year && 6 == month && 18 <= day && day <= 30) {
            int count = prefStore.getCount();
            if (count <= 5) {
                prefStore.setCount(++count);
                mainButton.setVisibility(View.GONE);
                return;
            }
        } else {
            int count = prefStore.getCount();
            if (count <= 0) {
                prefStore.setCount(++count);
            }
        }
    }

    /**
     * startCapture's fallback: cancels focus and shoots.
     */
    private final class TakePictureRunnable implements Runnable {
        @Override
        public void run() {
            onFocusCancelled();
            takePicture();
        }
    }

    /**
     * After a focus timeout the focus is cancelled and reported as failed.
     */
    private final class FocusFailedRunnable implements Runnable {
        @Override
        public void run() {
            onFocusCancelled();
            onFocusFinished(false);
        }
    }

    /**
     * Removes the timeout before reporting, so a result that arrives in time is not also reported
     * by the timeout.
     */
    private final class AutoFocusDoneCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            uiHandler.removeCallbacks(focusFailedRunnable);
            onFocusFinished(success);
        }
    }

    protected void bindClickListeners() {
        // The orientation listener is only created here; onResume enables it and onPause disables
        // it.
        orientationListener = new DeviceOrientationListener(this);
        shutterButton.setOnClickListener(this);
        mainButton.setOnClickListener(this);
        glSurfaceView.setOnClickListener(this);
        glSurfaceView.setOnTouchListener(this);
        switchButton.setOnClickListener(this);
        timerButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        glSurfaceView.setOnClickListener(this);
        filterToggle.setOnClickListener(this);
        zoomBar.setOnRangeSeekBarChangeListener(this);
    }

    protected void initCaptionLabel() {
        // Looked up once; it joins rotationListeners and starts hidden in the current orientation.
        if (captionLabel == null) {
            captionLabel = findViewById(R.id.camera_overlay_text);
            captionLabel.setVisibility(View.GONE);
            captionLabel.setOrientation(this.lastOrientation, false);
            rotationListeners.add(captionLabel);
        }
    }

    /**
     * Only display the flip button if front facing camera exists.
     */
    protected void updateSwitchCameraButton() {
        // Hidden unless both a front and a back camera exist; when shown it is added to the
        // rotation listeners again.
        if (!hasCamera(true) || !hasCamera(false)) {
            switchButton.setVisibility(View.GONE);
        } else {
            switchButton.setVisibility(View.VISIBLE);
            rotationListeners.add(switchButton);
        }
    }

    protected void restoreSettings() {
        // Refreshes the timer icon from the loaded settings.
        boolean metering = settings.meteringEnabled;
        boolean shouldTapFocus = settings.tapFocusEnabled;
        updateModeIcon();
    }

    protected void findViews() {
        // The zoom bar starts hidden at 0. rotationListeners is created here, so the later
        // additions by inflateStatusView, initCaptionLabel and updateSwitchCameraButton depend on
        // this running first.
        previewFrame = findViewById(R.id.camera_preview_frame);
        focusRenderer = findViewById(R.id.focus_indicator_view);
        previewOverlay = findViewById(R.id.camera_overlay);
        this.glSurfaceView = findViewById(R.id.camera_gpu_glsurfaceview);
        previewView = findViewById(R.id.preview_view);

        timerButton = findViewById(R.id.timerButton);
        switchButton = findViewById(R.id.switchButton);
        settingsButton = findViewById(R.id.settingsButton);
        shutterButton = findViewById(R.id.shutterButton);
        mainButton = findViewById(R.id.main_button);
        filterToggle = findViewById(R.id.filter_toggle);
        zoomBar = this.findViewById(R.id.zoom_seek_bar);
        zoomBar.setSelectedValue(0);
        zoomBar.setVisibility(View.GONE);
        rotationListeners = new HashSet<ScrollListener>();
        rotationListeners.add(timerButton);
        rotationListeners.add(switchButton);
        rotationListeners.add(settingsButton);
        rotationListeners.add(mainButton);
        rotationListeners.add(shutterButton);
        rotationListeners.add(filterToggle);
    }

    // 设置存储类
    public class CameraSettings {
        /**
         * Booleans persisted through SettingsUtils under numeric keys; load runs in initialize and
         * save in onPause. soundMuted becomes true when the stored camera sound value is nonzero.
         */
        public boolean meteringEnabled = false;
        public boolean tapFocusEnabled = false;
        public boolean timerEnabled = false;
        public boolean soundMuted = false;
        public boolean frontCameraSaved = false;

        public void load() {
            meteringEnabled = SettingsUtils.getSetting(20);
            timerEnabled = SettingsUtils.getSetting(22);
            frontCameraSaved = SettingsUtils.getSettingOrDefault(23, true);
            if (SettingsUtils.getCameraSound() != 0) {
                soundMuted = true;
            }
        }

        void save() {
            SettingsUtils.setSetting(20, meteringEnabled);
            SettingsUtils.setSetting(22, timerEnabled);
            // Key 23 stores the current facing, which load reads back into frontCameraSaved.
            SettingsUtils.setSetting(23, useFrontCamera);
        }

        void clear() {
        }

    }

    // 相机控制类：拍照&自拍（延迟）.
    public class CameraController {
        /**
         * Holds the open device, null while closed, and the camera index; as an inner class it
         * also updates the activity's capture state, focus manager and buttons.
         */
        private CameraHandle.Device device;
        private int cameraId = 0;

        private void autoFocus(Camera.AutoFocusCallback cb) {
            // An exception is only logged; focusFailedRunnable, posted by onAutoFocusStart right
            // after this call, then ends the focus.
            try {
                device.autoFocus(cb);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void cancelAutoFocus() {
            device.cancelAutoFocus();
        }

        private CameraHandle.Device openDevice(int cameraIdValue) {
            // −1 means no matching camera and throws; any open failure returns null, which
            // startCamera turns into the exit dialog.
            if (-1 == cameraIdValue) {
                throw new IllegalStateException("Can't find any camera device.");
            }
            CameraHandle.Device tempDevice = null;
            try {
                tempDevice = CameraOpener.open(ActivityGPUCamera.this, cameraIdValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tempDevice;
        }

        private List<Integer> getFlashModes() {
            // Lists the supported modes as FLASH codes in the order auto, on, off; the list is
            // empty without a device or parameters.
            List<Integer> result = new ArrayList<Integer>();

            if (device == null) {
                return result;
            }

            Camera.Parameters parameters = null;
            List<String> supportedFlashModes = null;
            try {
                parameters = device.getParameters();
                if (parameters == null) {
                    return result;
                }
                supportedFlashModes = parameters.getSupportedFlashModes();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (supportedFlashModes != null) {
                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    result.add(FLASH_AUTO);
                }

                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    result.add(FLASH_ON);
                }

                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    result.add(FLASH_OFF);
                }
            }
            return result;
        }

        private void releaseCamera() {
            // Dropping queued message 4 keeps a layout for the closed device from running. The
            // preview is then stopped, the camera pool released, the state set to idle, focus
            // disabled and the buttons disabled; errors are logged.
            uiHandler.removeMessages(4);
            if (device == null) {
                return;
            }
            try {
                device.clearPreviewDisplay(null);
                device.stopPreview();
                CameraPool.get().releaseAll();
                device = null;
                setCaptureState(STATE_IDLE);
                if (focusManager != null) {
                    focusManager.disable();
                }
                disableCaptureButtons();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void openCamera(int id) {
            startCamera(id, false);
        }

        @SuppressLint("NewApi")
        private void startCamera(int cameraIdStart, boolean critical) {
            this.device = openDevice(cameraIdStart);
            if (this.device == null) {
                uiHandler.sendEmptyMessage(2);
                return;
            }

            // On one device model, auto-exposure lock is turned on for the front camera and off
            // for the back camera.
            if ("Nexus 5".equals(Build.MODEL)) {
                Camera.Parameters photoParam = this.device.getParameters();
                if (photoParam != null && photoParam.isAutoExposureLockSupported()) {
                    photoParam.setAutoExposureLock(ActivityGPUCamera.this.useFrontCamera);
                    this.device.applyParameters(photoParam);
                }
            }
            // 配置相机；设置preview和picture大小.
            configureCameraParameters();

            // 对焦模式.
            configureFocusParameters();

            // Focus.
            initializeFocusManager();

            // Orientation.
            cameraOrientation = computeCameraOrientation(orientationHelper, ActivityGPUCamera.this, useFrontCamera);
            if (this.device != null) {
                this.device.setDisplayOrientation(cameraOrientation);
            }

            if (focusManager != null) {
                int displayRotation = getDisplayRotationDegrees(ActivityGPUCamera.this);
                displayRotation = computeDisplayRotation(displayRotation, cameraId);
                focusManager.setDisplayOrientation(displayRotation);
            }
            OrientationHelper.CameraInfo info = new OrientationHelper.CameraInfo();
            orientationHelper.queryCameraInfo(cameraId, info);
            // Facing 1 is Camera.CameraInfo.CAMERA_FACING_FRONT; the renderer mirrors that
            // camera's frames.
            boolean mirror = (info.facing == 1);
            // Binds the camera to the GL renderer.
            filterRenderer.setCamera(this.device, cameraOrientation, mirror, false);

            setCaptureState(STATE_PREVIEW);
            // Apply the preview layout.
            uiHandler.sendEmptyMessage(4);
            uiHandler.sendEmptyMessageDelayed(404, 500);

            if (focusManager != null) {
                focusManager.resetState();
            }
        }

        private void applyRotation() {
            // Sets the JPEG rotation from the current device orientation and records that step in
            // savedOrientation, so the result is later laid out as shot.
            int displayRotation = getDisplayRotationDegrees(ActivityGPUCamera.this);
            displayRotation = computeDisplayRotation(displayRotation, cameraId);
            Camera.Parameters params = this.device.getParameters();
            if (params == null) {
                return;
            }
            int jpegOrientation = computeJpegOrientation(ActivityGPUCamera.this, useFrontCamera, orientationStep,
                    displayRotation);
            params.setRotation(jpegOrientation);
            savedOrientation = orientationStep;
            this.device.applyParameters(params);
        }

        public void initCameraIds() {
            // Switches to the front camera only when that facing was saved and a front camera
            // exists; otherwise cameraId stays 0, and an error also resets it to 0.
            try {
                if (!settings.frontCameraSaved) {
                    return;
                }
                if (hasCamera(true)) {
                    ActivityGPUCamera.this.useFrontCamera = true;
                    cameraId = findCameraId(true);

                }
            } catch (Exception e) {
                e.printStackTrace();
                cameraId = 0;
            }
        }

        public void onPause() {
            // Also clears FocusManager's queued messages.
            releaseCamera();
            if (focusManager != null) {
                focusManager.removeFocusMessages("onPause");
            }
        }

        public void onResume(boolean surfaceCreated) {
            // Refreshes the timer icon and grid before opening the camera.
            updateModeIcon();
            uiHandler.sendEmptyMessage(3);
            startCamera(cameraId, surfaceCreated);
        }

        public void setFlashMode(int modeToApply) {
            // The mode is persisted before the parameters are read, so it is saved even when they
            // are missing; an unknown code leaves the flash mode as it was but still reapplies the
            // parameters.
            PreferenceManager.getDefaultSharedPreferences(ActivityGPUCamera.this).edit()
                    .putInt("flahs_mode", modeToApply).commit();
            Camera.Parameters parameters = device.getParameters();
            if (parameters == null) {
                DebugLog.info("YTL", "setFlashMode params is null.");
                return;
            }
            switch (modeToApply) {
            case FLASH_AUTO:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
            case FLASH_ON:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                break;
            case FLASH_OFF:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
            default:
                break;
            }
            device.applyParameters(parameters);
        }

        public void switchCamera() {
            // The camera is released, and state 4 blocks touches and clicks until startCamera sets
            // preview. The other facing is tried first, then the same one; if neither exists the
            // exit dialog shows and the state stays 4.
            releaseCamera();
            setCaptureState(4);
            boolean usefrontChecked = !useFrontCamera;
            if (!hasCamera(usefrontChecked)) {
                usefrontChecked = !usefrontChecked;
                if (!hasCamera(usefrontChecked)) {
                    uiHandler.sendEmptyMessage(2);
                    return;
                }
            }

            if (focusManager != null) {
                focusManager.removeFocusMessages("switchCamera");
            }
            useFrontCamera = usefrontChecked;
            cameraId = findCameraId(useFrontCamera);
            openCamera(cameraId);
        }
    }

    private class DeviceOrientationListener extends OrientationEventListener {
        /**
         * Per-model offset subtracted from each raw reading.
         */
        private int sensorOffset = DeviceUtils.getModelRotation();

        public DeviceOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int value) {
            if (value == ORIENTATION_UNKNOWN) {
                return;
            }
            int adjustedOrientation = computeRotation((value - sensorOffset + 360) % 360, lastOrientation);
            int step = orientationStep;
            if (ActivityGPUCamera.this.lastOrientation != adjustedOrientation) {
                ActivityGPUCamera.this.lastOrientation = adjustedOrientation;
                step = (ActivityGPUCamera.this.lastOrientation + 45) % 360 / 90;
            }

            if (ActivityGPUCamera.this.orientationStep != step) {
                ActivityGPUCamera.this.orientationStep = step;
                int orientationIndex = 4 - ActivityGPUCamera.this.orientationStep % 4;

                ActivityGPUCamera.this.notifyOrientationChanged(ActivityGPUCamera.this.lastOrientation, orientationIndex);

                if (filterController != null) {
                    filterController.setOrientation(orientationIndex);
                }
            }
        }
    }
}

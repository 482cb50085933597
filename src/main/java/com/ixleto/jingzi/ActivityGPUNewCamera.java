/*
 * Runs a live camera preview through a GPU filter renderer and lets the user pick filters, zoom,
 * tap to focus, run a countdown and switch cameras. It then captures a JPEG, filters it and saves
 * it. onCreate prepares settings and calls initCamera; onResume opens the device through
 * CameraController.configureCamera, which posts handler message 4 to lay out the preview and 404
 * to enable the buttons. A shutter tap runs handleShutterTap, takePictureSafely and takePicture,
 * writes a temp file, and loadFileImage then mirrors, filters and saves it. captureState gates
 * touches and clicks, the main-thread handler serialises UI steps, and banner, interstitial and
 * full-screen ads load alongside.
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
import android.util.Log;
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

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixleto.jingzi.cpu.activity.MainTTActivity;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import ads.AdManagerHolder;
import ads.DislikeDialog;
import device.CameraHandle;
import device.CameraOpener;
import device.CameraPool;
import device.DebugLog;
import device.FeatureFlags;
import filter.FilterRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 基于gpu处理的相机滤镜Activity。
 */
@SuppressLint("NewApi")
public class ActivityGPUNewCamera extends Activity
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnTouchListener,
        Camera.OnZoomChangeListener, TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener, FocusManager.FocusCallback,
        UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    /**
     * Log tag built from the class name, shared by the instance code and the static nested
     * listener classes below.
     */
    private static final String TAG = ActivityGPUNewCamera.class.getName();

    /**
     * Static, so it outlives a single activity instance. FullScreenAdListener.onAdLoaded keeps
     * only the first ad delivered while this is null, and loadFullScreenAd resets it to null
     * before each new request.
     */
    private static TTFullScreenVideoAd fullScreenVideoAd;

    /**
     * Static lock held by applyZoom while it reads, changes and writes back the camera parameters,
     * so two zoom updates never interleave their get and set calls on the device.
     */
    private static Object cameraLock = new Object();

    /**
     * Zoom bar value captured when the second finger goes down; each pinch move adds its scaled
     * distance delta to this base, so the zoom is relative to where the pinch started rather than
     * accumulating per event.
     */
    private int savedZoom;
    private boolean pinchMoved;
    /**
     * Preview surface height in pixels, derived in configureCameraSizes from the preview size
     * aspect and the screen width, then passed to previewView.setViewSize.
     */
    private int previewSurfaceHeight;
    /**
     * At most one filter task runs at a time: startFilterTask only creates a new one when this is
     * null or has reached FINISHED, so rapid filter changes while a result is shown are dropped
     * rather than queued.
     */
    private AsyncTask<Void, Void, Bitmap> bitmapTask;
    /**
     * True once a fade-out animation of the zoom bar has ended; fadeOutZoomBar sets it false when
     * a fade starts, and setZoomBarVisible uses it to tell a fading bar from a settled one.
     */
    protected boolean zoomBarFadeIdle;
    private ProgressDialog progressDialog;
    protected float screenDensity;
    /**
     * Dialog that reports save progress and the outcome. The save callbacks check it for null
     * because onCancel and onPhotoSaved clear it while a save can still be running.
     */
    protected ToastDialog resultDialog;
    private UnifiedInterstitialAD interstitialAd;
    private FullScreenAdListener fullScreenAdListener;
    private RelativeLayout adContainer;
    /**
     * Zoom ratio list read from the parameters on every supportsZoom call; only its length is
     * checked against maxZoom.
     */
    private List<Integer> zoomRatios;
    /**
     * Highest zoom index of the current camera, refreshed by supportsZoom; applyZoom scales the 0
     * to 100 bar value into 0..maxZoom with it.
     */
    private float maxZoom;
    /**
     * X of the finger at ACTION_DOWN; compared with touchCurrentX at ACTION_UP to detect a
     * horizontal swipe between filters.
     */
    float touchStartX;
    private int zoomIndex;
    float touchCurrentX;
    /**
     * Zoom slider whose value applyZoom treats as a percentage of the device zoom range; it is
     * moved by the user directly or by pinch gestures in onTouch.
     */
    private TwoWaysRangeSeekBar zoomSeekBar;
    /**
     * Rotation in degrees given to both the camera device and the filter renderer; set on every
     * configureCamera from computeCameraRotation.
     */
    private int displayOrientation;
    /**
     * 再次点击退出应用的时间记录
     */
    private long lastBackPressTime;
    /**
     * Renderer bound to the preview GL surface; it receives the opened camera in configureCamera
     * and the live filter in applySelectedFilter and closeCamera.
     */
    protected FilterRenderer filterRenderer;
    private BannerAdHelper bannerAdHelper;
    protected OrientationHelper orientationHelper;
    /**
     * Screen width in pixels, filled once by initAdSdk together with screenDensity.
     */
    int screenWidthPx;
    // 屏幕宽度的单位是 dp
    int screenWidthDp;
    /**
     * Owns the open camera device and its id; every camera open, release and switch goes through
     * it.
     */
    protected CameraController cameraController;
    /**
     * Filter most recently applied; applySelectedFilter compares keys against it to skip
     * reapplying the same filter.
     */
    private FilterItem selectedFilter;
    /**
     * Second renderer, created lazily for still images, so filtering a captured bitmap never
     * changes the filter on the live preview renderer.
     */
    private FilterRenderer filterProcessor;
    TTAdNative adNative;
    protected boolean returnDirectly;
    private TTNativeExpressAd expressAd;
    protected GPUCameraGLSurfaceView previewView;
    protected View previewLayout;
    protected View previewContainer;
    protected RotateImageView timerButton;
    private RotateTextView filterNameView;
    protected RotateImageView switchButton;
    protected PreviewFrameLayout previewFrame;
    protected RotateImageView settingsButton;
    protected RotateImageView shutterButton;
    protected CameraCallback focusOverlay;
    protected RotateImageView albumButton;
    protected FocusManager focusManager;
    protected ImageView previewImage;
    protected FocusRenderer focusRenderer;
    protected View loadingView;
    protected boolean autoFocusEnabled;
    /**
     * Views that turn with the device orientation. A HashSet, so repeated adds such as
     * updateSwitchCameraButton adding switchButton on every resume keep a single entry.
     */
    protected Set<ScrollListener> rotatableViews;
    private boolean focusAreasEnabled;
    private RotateImageView filterToggle;
    private boolean meteringAreasEnabled;
    private FilterController filterScroller;
    /**
     * Set on ACTION_DOWN and cleared when a second finger lands, so tap focus at ACTION_UP only
     * fires for a single-finger tap.
     */
    private boolean tapPending;
    private LinearLayout filterContainer;
    private MyGridView gridView;
    private FilterHorizontalScrollView filterList;
    private View bottomControls;
    private View statusView;
    private RotateImageView statusIcon;
    /**
     * One-stream sound pool used only for the countdown beep; countdownSoundId stays 0 if loading
     * the asset failed.
     */
    private SoundPool soundPool;
    private int countdownSoundId;
    private OrientationListener orientationListener;
    protected Bitmap sourceBitmap;
    protected Bitmap resultBitmap;
    /**
     * True from the second finger down until ACTION_UP; while set, moves drive the zoom bar and
     * ACTION_UP schedules the bar fade instead of a tap or swipe.
     */
    private boolean pinchActive;
    protected Uri outputUri;
    /**
     * Distance in pixels between the two fingers at pinch start, the reference for later pinch
     * moves.
     */
    private int pinchStartDistance;
    /**
     * Top margin above the preview in dp, converted to pixels in startPreview and passed to the
     * overlay and focus renderer.
     */
    private float previewTopDp = 48.0F;
    // 底部控制按钮区域的高度，dp为单位。
    private float previewBottomDp = 110.0F;
    /**
     * Height in dp of the filter list; it is added to bottom margins only while the list is
     * visible so controls sit above it.
     */
    private float filterBarDp = 95.0F;
    /**
     * Timeout for a focus started by onAutoFocusStart; FocusCallback removes it when the device
     * reports back first.
     */
    private final Runnable focusResetRunnable = new FocusResetTask();
    /**
     * Timeout for the focus-then-shoot sequence in takePictureSafely; it shoots anyway if the
     * autofocus callback never arrives.
     */
    private final Runnable takePictureRunnable = new TakePictureTask();
    /**
     * Device orientation quadrant 0..3 derived by OrientationListener; applyRotation uses it for
     * the JPEG rotation and records it as captureOrientation.
     */
    private int orientationIndex = 0;
    /**
     * Last smoothed orientation in degrees, or -1 before the first sensor reading, which makes
     * smoothOrientation accept the first value as is.
     */
    private int lastOrientation = -1;
    private int previewWidth = 800;
    private int previewHeight = 800;
    /**
     * True while the live preview is shown and false while a captured result is displayed; it
     * decides whether a filter change goes to the live renderer or reprocesses the still image.
     */
    protected boolean previewActive = true;
    public final int captureIdle = 0;
    public final int captureReady = 1;
    public final int captureBusy = 2;
    /**
     * Flash settings stored in preferences; they match the indexes produced by
     * CameraController.getSupportedFlashModes and the cases in setFlashMode.
     */
    private final int flashAuto = 0;
    private final int flashOn = 1;
    private final int flashOff = 2;
    private final int maxSteps = 10;
    private int defaultFlashMode = flashOff;
    private boolean wasInitialized = false;
    private int captureOrientation = 0;
    protected boolean useFrontCamera = false;
    /**
     * Persisted camera options; loadSettings runs in initCamera before selectCamera reads
     * frontCameraSaved.
     */
    protected CameraOptions cameraOptions = new CameraOptions();
    protected boolean captureEnabled = true;
    private final int phaseReady = 1;
    private final int phaseBusy = 2;
    // 0 空闲, 1 预览就绪, 2 对焦中, 3 拍照中, 4 切换摄像头
    private int captureState = 0;
    /**
     * Main-thread handler, since the no-argument constructor binds to the creating thread's
     * looper. It receives what values 1 preview off, 2 exit dialog, 3 nine-grid, 4 startPreview, 6
     * countdown step in arg1, 8 filter bar margin, 400 zoom value in arg1, 401 zoom bar visibility
     * in obj, 402 timed fade, 403 show result and 404 enable capture.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setPreviewActive(false);
                    break;
                case 2:
                    showExitDialog();
                    break;
                case 3:
                    // The nine-grid view is inflated from its ViewStub only the first time it must
                    // be shown; hiding before that is a no-op because there is nothing to hide
                    // yet.
                    if (!settings.isShownInNineGrid()) {
                        if (gridView == null) {
                            return;
                        }
                        gridView.setVisibility(View.GONE);
                    } else {
                        if (gridView == null) {
                            ViewStub stub = previewFrame.findViewById(2131165361);
                            gridView = (MyGridView) stub.inflate();
                        }
                        gridView.setVisibility(View.VISIBLE);
                        // Sized to the overlay's grid so the lines cover exactly the visible
                        // preview area, which differs between full-screen and letterboxed layouts.
                        gridView.updateSize(focusOverlay.isFullScreen(), focusOverlay.getGridWidth(),
                                focusOverlay.getGridHeight());
                        gridView.invalidate();
                    }
                    break;
                case 4:
                    startPreview();
                    break;
                case 6: // 倒计时
                    setStatusIcon(msg.arg1, false);
                    break;
                case 8:
                    updateFilterBarMargin();
                    break;
                case 400:
                    applyZoom(msg.arg1);
                    break;
                case 401:
                    setZoomBarVisible((Boolean) msg.obj);
                    break;
                case 402: // 定时隐藏缩放条
                    if (supportsZoom()) {
                        fadeOutZoomBar();
                    }
                    break;
                case 403:
                    // The result image is only shown while the live preview is off; the loading
                    // panel becomes visible either way, which isPanelVisible later reads to block
                    // the timer and switch buttons.
                    if (resultBitmap != null && !previewActive) {
                        adjustPreviewLayout(captureOrientation);
                        previewImage.setImageBitmap(resultBitmap);
                    }
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case 404:
                    enableCapture();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set by startPreview once layout is done; applyZoom ignores values until then even if the
     * device is already open.
     */
    protected boolean cameraReady = false;
    private boolean reserved = false;
    private PrefStore settings = null;
    /**
     * Chooses between the two ad paths; initCamera sets it true once the launch counter exceeds
     * AppFlags.DEFAULT_LIMIT.
     */
    private boolean adPolicyFlag = false;
    private boolean adEnabled = false;
    /**
     * Banner load failures since the last success; loadBannerAd retries while it is at most 1 and
     * resets it to 0 on a successful load.
     */
    private int adRetryCount = 0;
    boolean createdFlag = false;
    boolean resumedFlag = false;
    /**
     * True between onPause and onResume; a countdown animation that ends while paused does not
     * post its next step, which stops the chain.
     */
    boolean paused = false;
    /**
     * Set when the bar is shown again mid-fade so the ending fade animation does not post a hide
     * message.
     */
    private boolean zoomBarKeepShown = false;

    private final FocusCallback focusCallback = new FocusCallback();

    private long lastAdLoadTime = 0L;
    // 标识是否下载类型的广告
    private boolean downloadActive = false;

    /**
     * Guards initAdSdk so the native ad object and screen metrics are created only once per
     * activity.
     */
    private boolean adSdkInitialized = false;
    /**
     * Created when the user dismisses a banner through the dislike callback; onDestroy removes the
     * pending refresh from it.
     */
    Handler delayHandler = null;
    /**
     * Reloads a banner; posted 30 seconds after the user dismisses one.
     */
    Runnable bannerRefreshTask = new Runnable() {
        @Override
        public void run() {
            // 再次拉取广告
            loadBannerAd(getBannerPlacementId(), screenWidthDp, 60);
        }
    };

    /**
     * Positions the zoom bar container above the filter list and the gap below the preview. bottom
     * is the gap under the grid (overlayHeight minus topInset minus gridHeight, only when the
     * overlay is not aligned) plus the filter bar height when visible. Example: 1920 minus 144
     * minus 1440 gives 336, plus 95 dp at density 3 (285) gives 621. force lays the bar out even
     * while hidden, as setZoomBarVisible does just before showing it.
     */
    private void updateZoomBarLayout(boolean force) {
        if (zoomSeekBar.getVisibility() == View.VISIBLE || force) {
            RelativeLayout zoomBarContainer = findViewById(2131165468);
            DebugLog.debug(TAG, "resizeZoomBarParams");
            int margin = filterScroller.isVisible() ? DisplayUtil.dpToPx(filterBarDp) : 0;
            int bottom = (!focusOverlay.isOverlayAligned()
                    ? (int) (focusOverlay.getOverlayHeight() - focusOverlay.getTopInset()
                            - focusOverlay.getGridHeight())
                    : 0) + margin;

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) zoomBarContainer.getLayoutParams();

            // Layout params are only reassigned when the margin changed, avoiding a relayout on
            // every call.
            if (bottom != params.bottomMargin) {
                params.bottomMargin = bottom;
                DebugLog.debug(TAG, "params.bottomMargin = " + params.bottomMargin);
                zoomBarContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * Any previous interstitial is closed and destroyed before a new one replaces it, so only one
     * instance ever reports to this activity as ad and media listener.
     */
    private UnifiedInterstitialAD createInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
        }
        String placementId = getAdPlacementId();
        interstitialAd = new UnifiedInterstitialAD(this, placementId, this);
        interstitialAd.setNegativeFeedbackListener(new NegativeFeedbackListener() {
            @Override
            public void onComplainSuccess() {
            }
        });
        interstitialAd.setMediaListener(this);
        return interstitialAd;
    }

    private void setCaptureState(int state) {
        captureState = state;
    }

    /**
     * Hiding sets GONE at once, and does nothing when the bar is already gone. Showing an already
     * visible bar returns unless a fade is running; in that case the fade is cancelled,
     * zoomBarKeepShown is set and any queued 401 is dropped so the bar stays up. A hidden bar is
     * laid out with force and then shown.
     */
    private void setZoomBarVisible(boolean visible) {
        if (zoomSeekBar == null) {
            return;
        }
        if (!visible || zoomSeekBar.getVisibility() == View.VISIBLE) {
            if (!visible && zoomSeekBar.getVisibility() != View.GONE) {
                zoomSeekBar.setVisibility(View.GONE);
                return;
            }
            if (!visible || zoomBarFadeIdle) {
                return;
            }
            if (zoomSeekBar.getAnimation() != null) {
                zoomSeekBar.getAnimation().cancel();
            }
            zoomBarKeepShown = true;
            zoomSeekBar.clearAnimation();
            handler.removeMessages(401);
        }
        updateZoomBarLayout(true);
        zoomSeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * With touch disabled, the filter list's touches go to onTouch and the scroller is disabled;
     * enabling removes that listener again. enableCapture is the caller that passes true.
     */
    private void setTouchEnabled(boolean enabled) {
        if (filterList != null && filterScroller != null) {
            if (!enabled) {
                filterList.setOnTouchListener(this);
                filterScroller.setEnabled(false);
            } else {
                filterList.setOnTouchListener(null);
                filterScroller.setEnabled(true);
            }
        }
    }

    /**
     * Euclidean distance between pointers 0 and 1, truncated to int; callers check for two
     * pointers first. Example: (100,100) and (400,500) give sqrt(90000 + 160000) = 500.
     */
    private int pointerDistance(MotionEvent event) {
        return (int) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
                + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
    }

    /**
     * Must run after createInterstitialAd, since it configures the current interstitialAd: video
     * autoplays muted while the detail page plays with sound.
     */
    private void configureAdOptions() {
        VideoOption videoOption = new VideoOption.Builder().setAutoPlayMuted(true).setAutoPlayPolicy(1)
                .setDetailPageMuted(false).build();
        interstitialAd.setVideoOption(videoOption);
    }

    /**
     * Maps a 0 to 100 bar value onto the device zoom index. supportsZoom runs first and also
     * refreshes maxZoom. Negative values are rejected, others clamped to 100, then index = value *
     * maxZoom / 100, so with maxZoom 30 a value of 50 gives 15 and 100 gives 30. Nothing happens
     * until startPreview has set cameraReady.
     */
    private void applyZoom(int value) {
        if (!supportsZoom()) {
            return;
        }
        if (value < 0) {
            return;
        }
        synchronized (cameraLock) {
            if (cameraReady && cameraController.cameraDevice != null) {
                Camera.Parameters params = cameraController.cameraDevice.getParameters();
                if (params != null) {
                    value = Math.min(Math.max(value, 0), 100);
                    int index = (int) (value * maxZoom / 100);
                    if (index >= 0) {
                        if (index > maxZoom) {
                            index = (int) maxZoom;
                        }
                    } else {
                        index = 0;
                    }
                    // Parameter rejections from the device are only printed, so a bad zoom step
                    // leaves the previous zoom in place instead of crashing the activity.
                    try {
                        params.setZoom(index);
                        cameraController.cameraDevice.setParameters(params);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Clears the field after dismissing so the next showProgress creates a fresh dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 判断活动是否生效
     */
    private boolean isPromoActive() {
        // Returns true only inside a fixed day window of one month of one year coded below, and
        // only if InstallDateChecker also matches the stored install date against today; it
        // decides the alternate behaviour of the shutter, switch button and countdown end.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        return 2025 == year && (7) == month && (day >= 19 && day <= 20)
                && InstallDateChecker.isInstallDateMatch(settings, year, month, day);
    }

    /**
     * One countdown step. Steps 1 to 6 show a per-step image, inflating the status view on first
     * use; any non-zero step starts a one-second animation whose end posts the next lower step, so
     * starting at 3 runs 3, 2, 1, 0. Step 0 clears the icon and either switches camera on the
     * alternate path or triggers focus, whose focus manager continues the capture.
     */
    private void setStatusIcon(int secondsLeft, boolean showText) {
        switch (secondsLeft) {
            case 0:
                statusIcon.clearAnimation();
                statusIcon.setImageDrawable(null);
                statusView.setVisibility(View.GONE);// 隐藏
                if (adEnabled && isPromoActive()) {
                    // Switching is skipped while the result panel is visible or the camera is
                    // already switching or shooting, the same guard the switch button uses.
                    if (isPanelVisible() || cameraController == null
                            || captureState == 4 || captureState == 3) {
                        return;
                    }
                    cameraController.switchCamera();
                    setZoomBarVisible(false);
                    switchButton.setClickable(true);
                } else {
                    // A tap-focus point is dropped and focus recentred before the countdown
                    // capture when tap focus is enabled.
                    if (cameraOptions.tapFocusEnabled) {
                        focusManager.resetFocusCenter();
                    }
                    focusManager.triggerFocus(useFrontCamera);
                }
                break;
            case 1:
                if (statusIcon == null) {
                    inflateStatusView();
                }
                statusIcon.clearAnimation();
                statusIcon.setImageResource(2131099754);
                statusView.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (statusIcon == null) {
                    inflateStatusView();
                }
                statusIcon.clearAnimation();
                statusIcon.setImageResource(2131099757);
                statusView.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (statusIcon == null) {
                    inflateStatusView();
                }
                statusIcon.clearAnimation();
                statusIcon.setImageResource(2131099756);
                statusView.setVisibility(View.VISIBLE);
                break;
            case 4:
                if (statusIcon == null) {
                    inflateStatusView();
                }
                statusIcon.clearAnimation();
                statusIcon.setImageResource(2131099753);
                statusView.setVisibility(View.VISIBLE);
                break;
            case 5:
                if (statusIcon == null) {
                    inflateStatusView();
                }
                statusIcon.clearAnimation();
                statusIcon.setImageResource(2131099752);
                statusView.setVisibility(View.VISIBLE);
                break;
            case 6:
                if (statusIcon == null) {
                    inflateStatusView();
                }
                statusIcon.clearAnimation();
                statusIcon.setImageResource(2131099755);
                statusView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The chain continues for every step above zero, including values above 6 that fall
        // through the switch without an image.
        if (secondsLeft != 0) {
            playCountdownAnimation(secondsLeft);
        }
        // The beep only sounds for steps 1 to 6 and only when the sound setting is on; step 0 is
        // silent.
        if (settings.isSound() && soundPool != null && secondsLeft > 0 && secondsLeft <= 6) {
            soundPool.play(countdownSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
        }
    }

    /**
     * Shows the interstitial only once it reports valid; called from onRenderSuccess after loading
     * completes.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isValid()) {
            interstitialAd.show();
        }
    }

    /**
     * Inflates the countdown overlay from its ViewStub, registers the icon for rotation and sets
     * it to the current orientation without animation so it does not appear turned wrongly.
     */
    private void inflateStatusView() {
        statusView = ((ViewStub) previewFrame.findViewById(2131165564)).inflate();
        statusIcon = statusView.findViewById(2131165451);
        rotatableViews.add(statusIcon);
        statusIcon.setOrientation(lastOrientation, false);
    }

    /**
     * Builds the filter list and its controller. A list hidden in settings starts dismissed with
     * the matching toggle icon. The selection listener applies the filter and, only when the list
     * is not visible, as after a swipe on the preview, shows the filter name briefly.
     */
    private void setupFilterList() {
        filterContainer = findViewById(2131165347);
        filterList = filterContainer.findViewById(2131165304);
        filterList.setupListeners();
        if (!settings.isShown()) {
            filterList.dismiss(false);
            filterToggle.setImageResource(2131099816);
        }

        filterScroller = new FilterController(this, filterList, new FilterController.FilterSelectListener() {
            @Override
            public void onFilterSelected(FilterItem item) {
                applySelectedFilter(item);
                if (filterScroller == null || filterScroller.isVisible()) {
                    return;
                }
                showFilterName(true, true, item.label);
            }
        });
    }

    /**
     * Only one result dialog is kept: a second call while it shows returns. The timeout callback
     * completes the flow through onPhotoSaved, and cancelling just forgets the dialog.
     */
    private void showResultDialog() {
        if (resultDialog != null && resultDialog.isShowing()) {
            return;
        }
        resultDialog = ToastDialog.showToast(this, 2131558478, 0);
        resultDialog.setCancelable(false);
        resultDialog.setListener(new ToastDialog.ToastListener() {
            @Override
            public void onTimeout() {
                onPhotoSaved();
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onCancel() {
                resultDialog = null;
            }
        });
    }

    /**
     * Sizes the result image to the capture orientation. Indexes 0 and 2 get a 4:3 tall image,
     * e.g. a 1080 px wide screen gives height 1080 * 4 / 3 = 1440; other indexes fill the parent.
     * The filter container margin is then reset to a fixed dimension resource.
     */
    private void adjustPreviewLayout(int orientation) {
        if (previewImage == null) {
            return;
        }
        if (orientation != 0 && orientation != 2) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            previewImage.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
            params.height = AppUtils.getScreenWidthPx(this) * 4 / 3;
            previewImage.setLayoutParams(params);
        }

        int bottom = (int) getResources().getDimension(2131034189);
        if (filterContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterContainer.getLayoutParams();
            if (bottom != params.bottomMargin) {
                params.bottomMargin = bottom;
                filterContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * Shows at most one progress dialog; a message id of 0 selects a default message resource.
     */
    private void showProgress(int msgRes) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, getString(msgRes == 0 ? 2131558457 : msgRes));
        }
    }

    /**
     * Loads the countdown beep from the assets folder; on failure the exception is only printed
     * and countdownSoundId remains 0.
     */
    private void initSounds() {
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        try {
            AssetFileDescriptor afd = getResources().getAssets().openFd("raw/countdown.ogg");
            // The descriptor is closed right after load is queued on the sound pool.
            countdownSoundId = soundPool.load(afd, 1);
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a filter name on the preview and hides it when the animation ends. fadeOut animates
     * alpha from 1 to 0, otherwise it stays at 1; longDelay makes it last 2000 ms instead of 1000
     * ms. Either way the text is cleared and hidden at the end.
     */
    private void showFilterName(boolean fadeOut, boolean longDelay, String name) {
        if (filterNameView == null) {
            return;
        }
        float alpha = fadeOut ? 0 : 1;
        long delay = longDelay ? 2000 : 1000;
        AlphaAnimation animation = new AlphaAnimation(1, alpha);
        animation.setDuration(delay);
        animation.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                filterNameView.setText("");
                filterNameView.setVisibility(View.GONE);
            }
        });
        filterNameView.setText(name);
        filterNameView.setVisibility(View.VISIBLE);
        filterNameView.startAnimation(animation);
    }

    /**
     * Reapplies the saved flash mode to the back camera only. Fewer than two supported modes means
     * there is nothing to choose, so it returns. A saved mode the device lacks falls back to auto
     * (0), and if auto is missing too the device setting is left as it is.
     */
    private void restoreFlashMode() {
        if (!useFrontCamera) {
            List<Integer> modes = cameraController.getSupportedFlashModes();
            if (modes.size() < 2) {
                return;
            }
            int mode = getFlashMode();
            if (!modes.contains(mode)) {
                mode = 0;
                if (!modes.contains(0)) {
                    return;
                }
            }
            cameraController.setFlashMode(mode);
        }
    }

    /**
     * Chooses the banner source. When AppFlags.valueOrTrue accepts adPolicyFlag, the TTAdNative
     * banner loads at the screen width in dp. Otherwise GDTAdSdk starts once per process, tracked
     * by AppFlags, and a BannerAdHelper loads in its start callback; when it was started before,
     * the helper loads at once.
     */
    private void loadAds() {
        if (AppFlags.valueOrTrue(adPolicyFlag)) {
            initAdSdk();
            loadBannerAd(getBannerPlacementId(), screenWidthDp, 60);
        } else if (!AppFlags.isGdtStarted()) {
            GDTAdSdk.initWithoutStart(this, "YOUR_GDT_APP_ID");
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartFailed(Exception e) {
                    Log.e("gdt onStartFailed:", e.toString());
                }

                @Override
                public void onStartSuccess() {
                    bannerAdHelper = new BannerAdHelper(ActivityGPUNewCamera.this, "YOUR_GDT_BANNER_POS_ID", adContainer);
                    bannerAdHelper.loadBanner();
                }
            });
            // The started flag is set right after start is requested, not on success, so a failed
            // start is not retried by later activities.
            AppFlags.setGdtStarted(true);
        } else {
            bannerAdHelper = new BannerAdHelper(ActivityGPUNewCamera.this, "YOUR_GDT_BANNER_POS_ID", adContainer);
            bannerAdHelper.loadBanner();
        }
    }

    /**
     * Applies a filter chosen in the list. It counts as new when no filter was set yet or when
     * both keys are non-null and differ; the same key or a null key is ignored. During live
     * preview the renderer swaps filters directly, while a displayed result is reprocessed on a
     * background task.
     */
    private void applySelectedFilter(FilterItem item) {
        if (item == null) {
            return;
        }
        boolean dirty = (selectedFilter == null)
                || (selectedFilter.key != null && item.key != null && !selectedFilter.key.equals(item.key));
        if (dirty) {
            selectedFilter = item;
            if (!previewActive) {
                startFilterTask();
            } else {
                filterRenderer.setFilter(item.filter);
            }
        }
    }

    /**
     * Takes the photo. A capture already in progress (state 3) is cancelled instead of starting
     * another. With sound off, system, music and notification streams are muted and the shutter
     * callback is null, and they are unmuted in the picture callback or if the call throws. The
     * JPEG is written to the temp file and passed to openOriginalPhoto, then preview stops and the
     * state returns to 0.
     */
    private void takePicture() {
        if (cameraController == null || cameraController.cameraDevice == null) {
            enableCapture();
            return;
        }
        if (handlePendingCapture()) {
            return;
        }
        // Sets the JPEG rotation from the current orientation before shooting, and records the
        // orientation the result will be laid out with.
        cameraController.applyRotation();
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Camera.ShutterCallback shutter = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        };
        if (!settings.isSound()) {
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
            shutter = null;
        }
        // State 3 blocks touches, clicks, switching and a second shutter press until the picture
        // callback resets it.
        setCaptureState(3);
        try {
            System.gc();
            cameraController.cameraDevice.takePicture(shutter,
                    null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            if (!settings.isSound()) {
                                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                            }

                            // The shot goes where openOriginalPhoto reads it, to be filtered and saved.
                            File photo = new File(MediaSaver.getTempDir(), "camera_original");
                            try {
                                try (FileOutputStream out = new FileOutputStream(photo)) {
                                    out.write(data);
                                }
                                openOriginalPhoto();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                enableCapture();
                            } catch (IOException e) {
                                e.printStackTrace();
                                enableCapture();
                            } catch (Exception e) {
                                e.printStackTrace();
                                enableCapture();
                            }
                            // Preview stops whether or not saving succeeded, so the frozen frame
                            // stays behind the result while it is processed.
                            camera.stopPreview();
                            setCaptureState(0);
                            shutterButton.setEnabled(true);
                        }
                    }, 1, 1);
        } catch (Exception e) {
            e.printStackTrace();
            enableCapture();
            if (!settings.isSound()) {
                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
            }
        }
    }

    /**
     * Initialises the TTAdNative path once per activity, and the SDK itself once per process
     * through AppFlags. The banner width in dp comes from the display, e.g. 1080 px at density 3.0
     * gives 360.
     */
    private void initAdSdk() {
        if (!adSdkInitialized) {
            if (!AppFlags.isTtInitialized()) {
                AdManagerHolder.init(this);
                AppFlags.setTtInitialized(true);
            }
            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            screenWidthPx = displayMetrics.widthPixels;
            screenDensity = displayMetrics.density;
            screenWidthDp = (int) (screenWidthPx / screenDensity);
            adNative = AdManagerHolder.get().createAdNative(this);
            adSdkInitialized = true;
        }
    }

    /**
     * Toggles the filter list and persists its visibility. Message 8 then recomputes the bottom
     * controls margin and the zoom bar is moved if it is showing.
     */
    private void toggleFilterList() {
        if (filterScroller.toggle()) {
            filterToggle.setImageResource(2131099799);
            settings.setShown(true);
        } else {
            filterToggle.setImageResource(2131099816);
            settings.setShown(false);
        }
        handler.obtainMessage(8, Boolean.TRUE).sendToTarget();
        updateZoomBarLayout(false);
    }

    /**
     * Chooses picture and preview sizes. The picture size comes from PreviewSizeValidator, and the
     * preview size matches its aspect ratio. The layout width is the larger of the current and
     * stored screen widths, and a larger current width is stored. Height is previewSize.width *
     * screenWidth / previewSize.height because preview sizes are landscape, so 1920x1080 at 1080
     * px wide gives 1920. Null parameters show the exit dialog.
     */
    private void configureCameraSizes() {
        try {
            Camera.Parameters params = cameraController.cameraDevice.getParameters();
            if (params == null) {
                handler.sendEmptyMessage(2);
                return;
            }
            List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
            List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
            PreviewSize picked = PreviewSizeValidator.selectPictureSize(this, pictureSizes, useFrontCamera, 1200);
            if (picked == null) {
                return;
            }
            double pictureRatio = (double) picked.width / picked.height;
            Camera.Size previewSize = PreviewSizeValidator.selectPreviewSize(this, previewSizes, pictureRatio, true);
            int screenWidth = AppUtils.getScreenWidthPx(this);
            int storedWidth = SettingsUtils.getCameraScreenWidth();
            if (screenWidth < storedWidth) {
                screenWidth = storedWidth;
            } else {
                SettingsUtils.setCameraScreenWidth(screenWidth);
            }
            int previewHeight = previewSize.width * screenWidth / previewSize.height;
            previewSurfaceHeight = previewHeight;
            params.setPreviewSize(previewSize.width, previewSize.height);
            params.setPictureSize(picked.width, picked.height);
            focusOverlay.setPreviewSize(previewSize.width, previewSize.height);
            cameraController.cameraDevice.applyParameters(params);
            previewView.setViewSize(screenWidth, previewSurfaceHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the stored zoom index only when the current camera supports zoom.
     */
    private void resetZoomIfNeeded() {
        if (supportsZoom()) {
            resetZoomIndex();
        }
    }

    /**
     * Rotates every registered view to the new orientation with animation.
     */
    private void notifyOrientationChanged(int orientation, int orientationStep) {
        for (ScrollListener listener : rotatableViews) {
            listener.setOrientation(orientation, true);
        }
    }

    /**
     * Runs through message 4 posted by configureCamera. Without an open device the activity
     * finishes with a toast. Otherwise it sets the overlay margins, sizes the preview frame, gives
     * the focus manager the grid size, falling back to the visible display size, and places the
     * filter list at the gap under the grid. Then it shows the nine-grid, sets cameraReady,
     * updates the bottom margin and marks the preview active.
     */
    private void startPreview() {
        if (cameraController == null || cameraController.cameraDevice == null) {
            finish();
            ToastUtil.showLongToast(2131558456);
            return;
        }
        int margin = DisplayUtil.dpToPx(previewTopDp);
        int bottom = DisplayUtil.dpToPx(previewBottomDp);
        if (previewLayout != null && previewContainer != null && focusOverlay != null) {
            focusOverlay.setMargins(margin, bottom);
        }
        int w;
        int h;
        if (cameraController.cameraDevice.getParameters() != null && focusOverlay != null && previewFrame != null) {
            focusOverlay.setContentHeight(
                    previewFrame.applyPreviewSize(focusOverlay, focusOverlay.getPreviewSize(), this));
            w = focusOverlay.getGridWidth();
            h = focusOverlay.getGridHeight();
        } else {
            w = DisplayUtil.visibleWidth;
            h = DisplayUtil.visibleHeight;
        }
        focusManager.setViewSize(w, h);
        if (filterContainer != null && previewContainer != null && focusOverlay != null) {
            // An aligned overlay keeps the fixed bottom margin; otherwise the list sits at the
            // real gap under the grid, e.g. 1920 - 144 - 1440 = 336 px.
            if (!focusOverlay.isOverlayAligned()) {
                bottom = (int) (focusOverlay.getOverlayHeight() - margin - focusOverlay.getGridHeight());
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterContainer.getLayoutParams();
            if (bottom != params.bottomMargin) {
                params.bottomMargin = bottom;
                filterContainer.setLayoutParams(params);
            }
        }
        focusRenderer.applyStartTop(false, margin);
        ensureFilterNameView();
        handler.sendEmptyMessage(3);
        cameraReady = true;
        updateFilterBarMargin();
        setPreviewActive(true);
    }

    /**
     * Decides focus capabilities. The front camera gets no focus or metering areas and no
     * autofocus. The back camera gets focus areas, metering areas and autofocus according to what
     * its parameters report, and FOCUS_MODE_AUTO is applied only when listed. Runs after
     * configureCameraSizes and before initFocusManager, which consumes these flags.
     */
    private void configureFocus() {
        if (cameraController == null || cameraController.cameraDevice == null) {
            return;
        }
        Camera.Parameters params = cameraController.cameraDevice.getParameters();
        if (params == null) {
            return;
        }
        if (useFrontCamera) {
            focusAreasEnabled = false;
            meteringAreasEnabled = false;
            autoFocusEnabled = false;
        } else {
            List<String> supportedFocusModes;
            focusAreasEnabled = supportsAutoFocus(params);
            meteringAreasEnabled = supportsMetering(params);
            supportedFocusModes = params.getSupportedFocusModes();
            autoFocusEnabled = (supportedFocusModes != null && supportedFocusModes.size() > 0) && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        if (autoFocusEnabled) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            cameraController.cameraDevice.setParameters(params);
        }
    }

    /**
     * Creates the focus manager once and reuses it afterwards, clearing its pending messages and
     * updating its mirror flag for the newly opened camera.
     */
    private void initFocusManager() {
        if (focusManager == null) {
            focusManager = new FocusManager(this, useFrontCamera, getMainLooper(), this);
            focusManager.setFocusRenderer(focusRenderer);
        } else {
            focusManager.removeFocusMessages("initializeFocusManager");
            focusManager.setMirror(useFrontCamera);
        }
        focusManager.enableFocus(focusAreasEnabled, meteringAreasEnabled, autoFocusEnabled);
    }

    /**
     * Returns true, after cancelling the device capture, when a picture is already being taken, so
     * takePicture stops instead of starting a second one.
     */
    private boolean handlePendingCapture() {
        if (captureState == 3) {
            cameraController.cameraDevice.cancelCapture();
            return true;
        }
        return false;
    }

    /**
     * True while the loading or result panel is visible; the timer and switch buttons ignore taps
     * then.
     */
    private boolean isPanelVisible() {
        if (loadingView == null) {
            return false;
        }
        return loadingView.getVisibility() == View.VISIBLE;
    }

    private boolean alwaysFalse() {
        return false;
    }

    /**
     * Binds a loaded banner. A successful render replaces whatever the container holds with the ad
     * view. A download listener is attached only for interaction type 4, and it only records that
     * a download started.
     */
    private void bindExpressAd(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                adContainer.removeAllViews();
                adContainer.addView(view);
            }
        });
        configureDislike(ad, false);
        int interactionType = ad.getInteractionType();
        if (interactionType != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!downloadActive) {
                    downloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    /**
     * Sets how a banner is dismissed. dramaMode uses a custom dialog, only when the ad offers
     * filter words, that just clears the banner. Otherwise the SDK dislike callback clears the
     * banner and schedules bannerRefreshTask 30 seconds later on a new handler.
     */
    private void configureDislike(TTNativeExpressAd ad, boolean dramaMode) {
        if (dramaMode) {
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }
            DislikeDialog dialog = new DislikeDialog(this, dislikeInfo);
            dialog.setFilterWordListener(new DislikeDialog.FilterWordListener() {
                @Override
                public void onFilterWordSelected(FilterWord filterWord) {
                    adContainer.removeAllViews();
                }
            });
            dialog.setPersonalizationListener(new DislikeDialog.PersonalizationListener() {
                @Override
                public void onPersonalizationPrompt(PersonalizationPrompt prompt) {
                }
            });
            ad.setDislikeDialog(dialog);
        } else {
            ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    adContainer.removeAllViews();

                    delayHandler = new Handler();
                    delayHandler.postDelayed(bannerRefreshTask, 30000);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Loads one express banner of the given size into the container after clearing it. On error it
     * retries while adRetryCount is 0 or 1, so three attempts in all, then falls back to
     * BannerAdHelper when AppFlags.valueOrTrue accepts the policy flag. On success the count
     * resets, the first ad gets a 30-second slide interval and is bound and rendered.
     */
    private void loadBannerAd(String placementId, int width, int height) {
        adContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId)
                .setAdCount(1).setExpressViewAcceptedSize(width, height).build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                adContainer.removeAllViews();
                if (adRetryCount <= 1) {
                    adRetryCount++;
                    loadBannerAd(getBannerPlacementId(), screenWidthDp, 60);
                } else {
                    if (AppFlags.valueOrTrue(ActivityGPUNewCamera.this.adPolicyFlag)) {
                        bannerAdHelper = new BannerAdHelper(ActivityGPUNewCamera.this, "YOUR_GDT_BANNER_POS_ID", adContainer);
                        bannerAdHelper.loadBanner();
                    } else {
                        adContainer.removeAllViews();
                    }
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.size() == 0) {
                    return;
                }
                adRetryCount = 0;
                expressAd = list.get(0);
                expressAd.setSlideIntervalTime(30 * 1000);
                bindExpressAd(expressAd);

                lastAdLoadTime = System.currentTimeMillis();

                if (expressAd != null) {
                    expressAd.render();
                }
            }
        });
    }

    /**
     * Decodes an image file at the given size in both dimensions. With filter set, as on the
     * capture path, a front-camera image is mirrored, filtered and saved. Otherwise it becomes
     * sourceBitmap, mirrored for the front camera, and the filtered preview result is rebuilt; any
     * failure there shows the exit dialog. A null decode finishes the activity with a toast.
     */
    private void loadFileImage(String path, int size, final boolean filter) {
        new AsyncImageSaver().load(this, Uri.fromFile(new File(path)), size, size, new AsyncImageSaver.LoadCallback() {
            @Override
            public void onLoaded(int result, Bitmap bm, Object extra) {
                DebugLog.info("CAM", "onFileLoaded========");
                if (bm == null) {
                    finish();
                    ToastUtil.showLongToast(2131558456);
                    enableCapture();
                    return;
                }
                DebugLog.info("CAM", "onFileLoaded======== bm " + bm.getWidth() + ":" + bm.getHeight());
                if (filter) {
                    if (useFrontCamera) {
                        bm = mirrorBitmap(bm, true);
                    }
                    if (bm == null) {
                        finish();
                        ToastUtil.showLongToast(2131558456);
                        return;
                    }

                    bm = applyFilterToBitmap(bm);
                    if (bm != null) {
                        saveBitmap(bm);
                    }
                } else {
                    sourceBitmap = bm;
                    if (useFrontCamera) {
                        sourceBitmap = mirrorBitmap(bm, true);
                    }
                    try {
                        updatePreviewImage();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    } finally {
                        // Re-enables the buttons however the preview rebuild ended.
                        enableCapture();
                    }
                }
            }
        });
    }

    /**
     * Reprocesses sourceBitmap with the selected filter off the main thread, showing a progress
     * dialog meanwhile. A null or recycled result finishes the activity with a toast, and message
     * 403 is posted either way to show the result.
     */
    private void startFilterTask() {
        if (bitmapTask == null || bitmapTask.getStatus() == AsyncTask.Status.FINISHED) {
            bitmapTask = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    // Writes the field from the worker thread; onPostExecute and message 403 read
                    // it afterwards on the main thread.
                    resultBitmap = buildResultBitmap();
                    return resultBitmap;
                }

                @Override
                protected void onPostExecute(Bitmap res) {
                    dismissProgress();
                    if (resultBitmap == null || resultBitmap.isRecycled()) {
                        finish();
                        ToastUtil.showLongToast(2131558456);
                    }
                    handler.sendEmptyMessage(403);
                }

                @Override
                protected void onPreExecute() {
                    showProgress(0);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Preloads one full-screen video ad with deep links enabled; FullScreenAdListener shows it as
     * soon as it arrives.
     */
    private void loadFullScreenAd(String placementId, int width, int height) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId)
                .setAdCount(1).setSupportDeepLink(true)
                .setAdLoadType(TTAdLoadType.PRELOAD).build();
        fullScreenAdListener = new FullScreenAdListener(this);
        // The shown ad stays held until this new load, so its cached callback does not show it again.
        fullScreenVideoAd = null;
        adNative.loadFullScreenVideoAd(adSlot, fullScreenAdListener);
    }

    /**
     * Asks the media scanner to index the saved file so it shows up in the gallery.
     */
    private void scanMediaFile(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(intent);
    }

    /**
     * Reports the focus result to the focus manager and returns the capture state to ready (1).
     */
    private void resumeFocus(boolean success) {
        if (focusManager != null) {
            focusManager.onAutoFocus(success, false, true);
        }
        setCaptureState(1);
    }

    private void showStorageError(Context context) {
        ToastUtil.showLongToast(2131558472);
    }

    /**
     * Starts focus at a tapped point. It proceeds only in state 1, since idle, focusing, shooting
     * and switching all return, and only on the back camera with autofocus support.
     */
    private void tapFocus(int x, int y) {
        if (cameraController == null) {
            return;
        }
        if (focusManager == null) {
            return;
        }
        if (captureState == 3
                || captureState == 4
                || captureState == 0
                || captureState == 2) {
            return;
        }

        if (useFrontCamera) {
            return;
        }
        if (autoFocusEnabled) {
            focusManager.startFocus(x, y, true, true);
        }
    }

    /**
     * Makes sure GDTAdSdk is started once per process before loading the interstitial; on a first
     * start the load waits for the start callback.
     */
    private void initExpressAd() {
        if (!AppFlags.isGdtStarted()) {
            GDTAdSdk.initWithoutStart(this, "YOUR_GDT_APP_ID");
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartFailed(Exception e) {
                    Log.e("gdt onStartFailed:", e.toString());
                }

                @Override
                public void onStartSuccess() {
                    initInterstitial();
                }
            });
            AppFlags.setGdtStarted(true);
        } else {
            initInterstitial();
        }
    }

    /**
     * Plays the step animation with every part stretched to 1000 ms, so each countdown step lasts
     * one second. Its end posts the next step unless the activity is paused. Pending step messages
     * are removed first so only one countdown chain runs.
     */
    private void playCountdownAnimation(int secondsLeft) {
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_from_bottom);
        List<Animation> animations = animationSet.getAnimations();
        for (Animation animation : animations) {
            animation.setDuration(1000);
        }
        final int nextStep = secondsLeft - 1;
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!paused) {
                    handler.removeMessages(6);
                    handler.obtainMessage(6, nextStep, 0).sendToTarget();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        statusIcon.clearAnimation();
        statusIcon.startAnimation(animationSet);
    }

    /**
     * Fades a visible zoom bar over one second. At the end the bar is hidden via message 401
     * unless it was shown again meanwhile, and zoomBarFadeIdle is set. A bar that is not visible
     * is left alone.
     */
    private void fadeOutZoomBar() {
        if (zoomSeekBar.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!zoomBarFadeIdle) {
            zoomSeekBar.clearAnimation();
        }
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setInterpolator(new DecelerateInterpolator());
        fade.setDuration(1000);
        fade.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!zoomBarKeepShown && zoomSeekBar.getVisibility() == View.VISIBLE) {
                    handler.obtainMessage(401, Boolean.FALSE).sendToTarget();
                }
                zoomBarFadeIdle = true;
            }
        });
        zoomBarFadeIdle = false;
        zoomBarKeepShown = false;
        zoomSeekBar.startAnimation(fade);
    }

    /**
     * Flips the timer option and updates the timer icon; the option is saved in onPause.
     */
    private void toggleTimerMode() {
        cameraOptions.timerEnabled = !cameraOptions.timerEnabled;
        updateTimerIcon();
    }

    private void resetZoomIndex() {
        zoomIndex = 0;
    }

    private String getBannerPlacementId() {
        return "YOUR_TT_BANNER_CODE_ID";
    }

    /**
     * Lifts the bottom controls above the filter list and, for an aligned overlay, above the part
     * of the grid that overlaps them. The grid bottom is capped at the overlay height; offset =
     * bottomInset - (overlayHeight - gridBottom), e.g. 336 - (1920 - 1584) = 0. The focus grid
     * rectangle is then shortened by the same bottom margin.
     */
    private void updateFilterBarMargin() {
        if (bottomControls != null) {
            int margin = filterScroller.isVisible() ? DisplayUtil.dpToPx(filterBarDp) : 0;
            int offset = 0;
            if (focusOverlay.isOverlayAligned()) {
                float gridBottom = focusOverlay.getGridTop() + focusOverlay.getGridHeight();
                float limited = gridBottom >= focusOverlay.getOverlayHeight() ? focusOverlay.getOverlayHeight() : gridBottom;
                offset = (int) (focusOverlay.getBottomInset() - (focusOverlay.getOverlayHeight() - limited));
            }
            int bottom = offset + margin;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomControls.getLayoutParams();
            if (bottom != params.bottomMargin) {
                params.bottomMargin = bottom;
                bottomControls.setLayoutParams(params);
            }
            focusOverlay.setGridRect(0.0F, focusOverlay.getGridTop(), focusOverlay.getOverlayWidth(),
                    focusOverlay.getGridTop() + focusOverlay.getGridHeight() - bottom);
        }
    }

    /**
     * Compute the CCW angle between the device orientation and the camera's rest orientation.
     *
     * @param degrees Current device orientation in degree
     * @param cameraId Camera id
     * @return Rotation CCW in degree between device orientation and camera orientation.
     */
    public int getDisplayOrientation(int degrees, int cameraId) {
        // Example: a front camera mounted at 270 with the device at 0 gives 270, then (360 - 270)
        // % 360 = 90; a back camera at 90 gives (90 - 0 + 360) % 360 = 90.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // Compensate for the mirror on the front camera.
        } else { // Back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    public int getDisplayRotation(Activity activity) {
        // Converts the display's Surface rotation constant to degrees; any other value counts as
        // 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * Restarts the camera. The selected filter is put back on the live renderer, and the device is
     * released and reopened through resume. If opening succeeds the preview is marked active and
     * taps on it are handled again. The back button and shutter call this in idle state.
     */
    protected void closeCamera() {
        if (filterRenderer != null && selectedFilter != null && selectedFilter.filter != null) {
            filterRenderer.setFilter(selectedFilter.filter);
        }
        cameraController.releaseCamera();
        cameraController.resume(false);
        if (cameraController.cameraDevice != null) {
            setPreviewActive(true);
            previewView.setOnClickListener(this);
        }
    }

    /**
     * Filters sourceBitmap with a filter created fresh from the selected key and returns the new
     * bitmap, or null when there is no usable source. It runs on the filter task's worker thread
     * as well as from updatePreviewImage.
     */
    public Bitmap buildResultBitmap() {
        if (filterProcessor == null) {
            filterProcessor = new FilterRenderer(ActivityGPUNewCamera.this);
        }
        if (selectedFilter != null) {
            filterProcessor.setFilter(FilterController.createFilter(this, selectedFilter.key));
        }

        Bitmap bitmap = null;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            bitmap = filterProcessor.processBitmap(sourceBitmap);
        }

        return bitmap;
    }

    /**
     * Applies hysteresis to orientation. A reading within 50 degrees, measured around the circle,
     * of the last value keeps the last value; otherwise it rounds to the nearest multiple of 90.
     * With last 0: 40 keeps 0, 60 becomes 90, 350 keeps 0 because the circular difference is 10,
     * and 320 gives 365 / 90 * 90 % 360 = 0.
     */
    public int smoothOrientation(int orientation, int last) {
        boolean ignored = false;
        if (last != -1) {
            int diff = Math.abs(orientation - last);
            ignored = Math.min(diff, 360 - diff) < 50;
        }
        if (!ignored) {
            return (orientation + 45) / 90 * 90 % 360;
        } else {
            return last;
        }
    }

    /**
     * Shows the result dialog and saves the bitmap to a fixed temp path in the configured format.
     * Result 0 passes the file on to processPickedImage; -1 and -7 show two different failure
     * messages; other codes change nothing.
     */
    public void saveBitmap(Bitmap bitmap) {
        showResultDialog();
        AsyncImageSaver imageTask = new AsyncImageSaver();
        String filePath = MediaSaver.getTempDir() + "PhotoWonderCamera.jpg";
        int saveType = SettingsUtils.getSaveType();
        imageTask.save(ActivityGPUNewCamera.this, bitmap, filePath, saveType,
                new AsyncImageSaver.SaveCallback() {

                    @Override
                    public void onSaved(int result, Uri uri) {
                        switch (result) {
                            case 0:
                                processPickedImage(uri);
                                return;
                            case -1:
                                if (resultDialog != null) {
                                    resultDialog.showTimed(2131558470, 2131558468);
                                }
                                return;
                            case -7:
                                if (resultDialog != null) {
                                    resultDialog.showTimed(2131558470, 2131558467);
                                }
                                return;
                            default:
                                return;
                        }
                    }
                });
    }

    /**
     * Computes the JPEG rotation. step = (index + rotationFor - align / 90 + 5) % 4, where a
     * missing stored rotation of -1 counts as 0. Example for a back camera with index 0 and align
     * 90: (0 + 0 - 1 + 5) % 4 = 0, then step 1 gives 90 degrees. When the DeviceUtils flag for
     * that facing is set, the same step 0 gives (4 - 0 + 3) * 90 % 360 = 270 instead.
     */
    public int computeJpegRotation(Context context, boolean front, int index, int align) {
        int rotationFor = getCameraRotationFor(context, front);
        if (rotationFor == -1) {
            rotationFor = 0;
        }
        boolean mirrored = front ? DeviceUtils.enabled : DeviceUtils.useFallback;
        int step = (index + rotationFor - align / 90 + 5) % 4;
        int rotation;
        if (mirrored) {
            rotation = (4 - step + 3) * 90 % 360;
        } else {
            step++;
            rotation = step * 90 % 360;
        }
        return rotation;
    }

    /**
     * Stores the saved image asynchronously. On success it keeps the URI for onPhotoSaved and
     * shows the success message; -8 and -1 share one failure message and -7 shows another.
     */
    protected void processPickedImage(Uri uri) {
        new ImageSaver().saveImageAsync(ActivityGPUNewCamera.this, uri, null,
                new ImageSaver.SaveCallback() {
                    @Override
                    public void onResult(int result, Uri savedUri, Object obj) {
                        switch (result) {
                            case -8:
                            case -1:
                                if (resultDialog != null) {
                                    resultDialog.showTimed(2131558470, 2131558468);
                                }
                                return;
                            case 0:
                                outputUri = savedUri;
                                if (resultDialog != null) {
                                    resultDialog.showSuccess(R.string.photo_saved, 0);
                                }
                                return;
                            case -7:
                                if (resultDialog != null) {
                                    resultDialog.showTimed(2131558470, 2131558467);
                                }
                                return;
                            default:
                                return;
                        }
                    }
                });
    }

    public int computeCameraRotation(OrientationHelper orientation, Activity activity, boolean useFront) {
        // A stored rotation overrides everything, with 180 added for the front camera, e.g. 90
        // becomes 270. Without one it starts from 90, asks OrientationHelper for the camera, and
        // lets a device model quirk override the result. An exception keeps the value reached so
        // far.
        int savedRotation = SettingsUtils.getCameraRotation(useFront, true);
        if (savedRotation != -1) {
            if (useFront) {
                savedRotation += 180;
                savedRotation %= 360;
            }
            return savedRotation;
        }
        int rotation = 90;
        try {
            int cameraId = findCameraId(useFront);
            if (cameraId != -1) {
                rotation = orientation.getDisplayOrientation(activity, cameraId);
            }
            if (DeviceUtils.applyModelQuirks()) {
                rotation = DeviceUtils.cameraRotation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * @param capturedBitmap
     * @return 滤镜处理后的图片
     */
    public Bitmap applyFilterToBitmap(Bitmap capturedBitmap) {
        // Returns the filtered bitmap or null on any failure, out-of-memory included;
        // loadFileImage then skips the save.
        if (filterProcessor == null) {
            filterProcessor = new FilterRenderer(ActivityGPUNewCamera.this);
        }

        if (selectedFilter != null) {
            filterProcessor.setFilter(FilterController.createFilter(ActivityGPUNewCamera.this, selectedFilter.key));
        }

        if (capturedBitmap != null) {
            try {
                return filterProcessor.processBitmap(capturedBitmap);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (Exception | OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public int getFlashMode() {
        // Saved flash mode, defaulting to 0 (auto) when nothing was stored; setFlashMode writes
        // the same key.
        return PreferenceManager.getDefaultSharedPreferences(ActivityGPUNewCamera.this).getInt("flahs_mode", 0);
    }

    /**
     * Picks the timer icon from the stored countdown size plus one, as 1 to 6, with separate icon
     * sets for timer on and off. A value outside 1 to 6 leaves the icon unchanged.
     */
    public void updateTimerIcon() {
        if (timerButton == null) {
            return;
        }
        int countdownSize = settings.getCountdownSize() + 1;
        if (cameraOptions.timerEnabled) {
            switch (countdownSize) {
                case 1:
                    timerButton.setImageResource(2131099808);
                    return;
                case 2:
                    timerButton.setImageResource(2131099814);
                    return;
                case 3:
                    timerButton.setImageResource(2131099812);
                    return;
                case 4:
                    timerButton.setImageResource(2131099806);
                    return;
                case 5:
                    timerButton.setImageResource(2131099804);
                    return;
                case 6:
                    timerButton.setImageResource(2131099810);
                    return;
                default:
                    return;
            }
        }
        switch (countdownSize) {
            case 1:
                timerButton.setImageResource(2131099809);
                return;
            case 2:
                timerButton.setImageResource(2131099815);
                return;
            case 3:
                timerButton.setImageResource(2131099813);
                return;
            case 4:
                timerButton.setImageResource(2131099807);
                return;
            case 5:
                timerButton.setImageResource(2131099805);
                return;
            case 6:
                timerButton.setImageResource(2131099811);
                return;
            default:
                return;
        }
    }

    public int getCameraRotationFor(Context context, boolean useFront) {
        return SettingsUtils.getCameraRotation(useFront, false);
    }

    protected void updatePreviewImage() {
        // Runs on the calling thread, unlike startFilterTask, and posts 403 so the result is drawn
        // from the main thread.
        resultBitmap = buildResultBitmap();
        handler.sendEmptyMessage(403);
    }

    public boolean hasCamera(boolean needFront) {
        // Finds the first back-facing and the first front-facing camera and reports whether the
        // requested facing exists. Example: a device with only a front camera gives true for
        // needFront and false otherwise.
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo[] cameraInfos = new Camera.CameraInfo[numberOfCameras];
        for (int i = 0; i < numberOfCameras; i++) {
            cameraInfos[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfos[i]);
        }

        int backId = -1;
        int frontId = -1;

        for (int i = 0; i < numberOfCameras; i++) {
            if (backId == -1 && cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backId = i;
            } else if (frontId == -1 && cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontId = i;
            }
        }
        if (frontId != -1 && needFront) {
            // 意味有前置摄像头，且调用的时候需要前置摄像头
            return true;
        }
        // 有后置摄像头，且调用的时候需要后置摄像头
        return backId != -1 && !needFront;
    }

    /**
     * Shows exit confirmation dialog
     */
    public void showExitDialog() {
        // Both buttons of the exit dialog finish the activity; it appears when the camera cannot
        // be opened, configured or resumed.
        ExitDialogFactory.create(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        }, new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        }).show(getFragmentManager(), "");
    }

    protected void initCamera() {
        // The order matters: the layout, renderer and camera id are ready before bindViews, the
        // listeners and the filter list use them. With AppFlags.enabled, the first DEFAULT_LIMIT +
        // 1 launches only increase a stored counter; after that adPolicyFlag turns true. During
        // the promo window the first six launches return before loadAds, so no banner loads.
        // Outside it, a full-screen or interstitial ad may load on special days first.
        returnDirectly = getIntent().getBooleanExtra("GPUCamera.ReturnDirectly", false);
        if (SettingsUtils.isMotuCamera()) {
            SettingsUtils.setMotuCamera(false);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(2131296284);
        adContainer = findViewById(2131165226);

        screenDensity = getResources().getDisplayMetrics().density;

        filterRenderer = new FilterRenderer(ActivityGPUNewCamera.this);
        // 设置渲染器
        filterRenderer.setGLSurfaceView(findViewById(2131165237));

        cameraOptions.loadSettings();

        orientationHelper = new OrientationHelper(ActivityGPUNewCamera.this);
        cameraController = new CameraController();
        cameraController.selectCamera();
        DisplayUtil.initDisplayMetrics(this);
        DisplayUtil.initVisibleFrame(this);
        focusOverlay = new CameraCallback(true);
        bindViews();
        setupClickListeners();
        setupFilterList();
        initSounds();
        initTimerState();
        // 处理广告策略
        if (AppFlags.enabled) {
            int count = settings.getTxCount();
            if (count <= AppFlags.DEFAULT_LIMIT) {
                count++;
                settings.setTxCount(count);
                adPolicyFlag = false;
            } else {
                adPolicyFlag = true;
            }
        }
        albumButton.setVisibility(View.GONE);
        if (isPromoActive()) {
            int promoCount = settings.getCount();
            if (promoCount <= 5) {
                promoCount += 1;
                settings.setCount(promoCount);
                albumButton.setVisibility(View.GONE);
                return;
            }
        } else {
            if (AppUtils.shouldShowOnSpecialDay(settings)) {
                if (AppFlags.valueOrTrue(adPolicyFlag)) {
                    initAdSdk();
                    loadFullScreenAd("YOUR_TT_FULLSCREEN_CODE_ID", 300, 450);
                } else {
                    initExpressAd();
                }
            }

            int bannerCount = settings.getCount();
            if (bannerCount <= 0) {
                bannerCount += 1;
                settings.setCount(bannerCount);
            }
        }
        loadAds();
    }

    /**
     * 从最近打开图片加载
     */
    protected void openOriginalPhoto() {
        // Reads back the temp file written by the picture callback and sends it through the
        // filter-and-save path at size 1200.
        loadFileImage(new File(new File(MediaSaver.getTempDir()), "camera_original").getAbsolutePath(),
                1200, true);
    }

    protected void setupClickListeners() {
        // The orientation listener is only created here; onResume enables it and onPause disables
        // it.
        orientationListener = new OrientationListener(this);
        shutterButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        previewView.setOnClickListener(this);
        previewView.setOnTouchListener(this);
        switchButton.setOnClickListener(this);
        timerButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        previewView.setOnClickListener(this);
        filterToggle.setOnClickListener(this);
        zoomSeekBar.setOnRangeSeekBarChangeListener(this);
    }

    protected void ensureFilterNameView() {
        // Looks up the filter name view once, hides it and registers it for rotation at the
        // current orientation.
        if (filterNameView == null) {
            filterNameView = findViewById(2131165452);
            filterNameView.setVisibility(View.GONE);
            filterNameView.setOrientation(lastOrientation, false);
            rotatableViews.add(filterNameView);
        }
    }

    protected void setPreviewActive(boolean active) {
        // Turning the preview on hides the result panel, drops the shown image, resets zoom,
        // restores the flash and refreshes the switch button. Turning it off hides the bottom
        // controls.
        if (active) {
            previewActive = true;
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (previewImage != null) {
                previewImage.setImageBitmap(null);
            }
            resetZoomIfNeeded();
            restoreFlashMode();
            updateSwitchCameraButton();
            handler.sendEmptyMessage(5);
        } else {
            previewActive = false;
            if (bottomControls != null) {
                bottomControls.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 如果前后置摄像头都存在，那么就显示切换摄像头按钮，否则不显示。
     */
    protected void updateSwitchCameraButton() {
        // Registers the button for rotation each time it is shown; the set keeps it only once.
        if (hasCamera(true) && hasCamera(false)) {
            switchButton.setVisibility(View.VISIBLE);
            rotatableViews.add(switchButton);
        } else {
            switchButton.setVisibility(View.GONE);
        }
    }

    protected void initTimerState() {
        updateTimerIcon();
    }

    protected boolean handleTapFocus() {
        // Handles a tap inside the preview area when tap focus is on. ClickGuard.tryEnter
        // returning true reports the tap as handled without acting. Otherwise the zoom bar is
        // hidden and, with the timer on, a countdown from 5 starts; with the timer off, focus is
        // recentred and triggered.
        if (!previewActive) {
            return false;
        }
        if (ClickGuard.tryEnter()) {
            return true;
        }
        handler.removeMessages(402);
        handler.removeMessages(401);
        handler.obtainMessage(401, Boolean.FALSE).sendToTarget();
        if (cameraOptions.timerEnabled) {
            disableCapture();
            handler.removeMessages(6);
            handler.obtainMessage(6, 5, 0).sendToTarget();
        } else {
            focusManager.resetFocusCenter();
            focusManager.triggerFocus(useFrontCamera);
        }
        return true;
    }

    protected void bindViews() {
        // Finds the controls, resets the zoom bar to 0 and hidden, and creates rotatableViews,
        // which must exist before inflateStatusView or ensureFilterNameView add to it.
        previewFrame = findViewById(2131165299);
        focusRenderer = findViewById(2131165297);
        previewContainer = findViewById(2131165449);
        previewView = findViewById(2131165237);
        previewLayout = findViewById(2131165349);
        timerButton = findViewById(2131165306);
        switchButton = findViewById(2131165310);
        settingsButton = findViewById(2131165309);
        shutterButton = findViewById(2131165305);
        albumButton = findViewById(2131165307);
        filterToggle = findViewById(2131165308);
        zoomSeekBar = findViewById(2131165467);
        zoomSeekBar.setSelectedValue(0);
        zoomSeekBar.setVisibility(View.GONE);
        rotatableViews = new HashSet<>();
        rotatableViews.add(timerButton);
        rotatableViews.add(switchButton);
        rotatableViews.add(settingsButton);
        rotatableViews.add(albumButton);
        rotatableViews.add(shutterButton);
        rotatableViews.add(filterToggle);
    }

    @Override
    public void onContinuousFocus() {
    }

    @Override
    public void onCancelAutoFocus() {
    }

    /**
     * Only in state 1 are the focus manager's focus and metering areas written to the device, each
     * only when supported.
     */
    @Override
    @TargetApi(14)
    public void onCapture() {
        if (captureState != 1) {
            return;
        }
        if (FeatureFlags.autoFocusSupported && cameraController != null && cameraController.cameraDevice != null) {
            Camera.Parameters params = cameraController.cameraDevice.getParameters();
            if (params == null) {
                return;
            }
            if (focusAreasEnabled) {
                params.setFocusAreas(focusManager.getFocusAreas());
            }
            if (meteringAreasEnabled) {
                params.setMeteringAreas(focusManager.getMeteringAreas());
            }
            cameraController.cameraDevice.setParameters(params);
        }
    }

    /**
     * Starts the guarded capture sequence from the focus manager.
     */
    @Override
    public void onFocusReset() {
        takePictureSafely();
    }

    @Override
    public void onAutoFocusEnd() {
        setCaptureState(1);
    }

    /**
     * When the user lets go of the zoom bar, any pending hide is replaced by one three seconds
     * later.
     */
    @Override
    public void onStopTracking(TwoWaysRangeSeekBar seekBar, int thumbIndex) {
        if (handler.hasMessages(402)) {
            handler.removeMessages(402);
        }
        handler.sendEmptyMessageDelayed(402, 3000);
    }

    /**
     * Starts a device autofocus, moving to state 2; focusResetRunnable ends it after three seconds
     * if FocusCallback has not reported first. Idle state 0 ignores the request.
     */
    @Override
    public void onAutoFocusStart() {
        if (autoFocusEnabled && captureState != 0) {
            setCaptureState(2);
            cameraController.autoFocus(focusCallback);
            handler.postDelayed(focusResetRunnable, 3000);
        }
    }

    @TargetApi(14)
    public boolean supportsAutoFocus(Camera.Parameters params) {
        return params != null && FeatureFlags.autoFocusSupported && params.getMaxNumFocusAreas() > 0
                && listContains(Camera.Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes());
    }

    /**
     * Cancels a pending hide while the user drags, so the bar stays up until onStopTracking.
     */
    @Override
    public void onStartTracking(TwoWaysRangeSeekBar seekBar, int thumbIndex) {
        if (handler.hasMessages(402)) {
            handler.removeMessages(402);
        }
    }

    @TargetApi(14)
    public boolean supportsMetering(Camera.Parameters params) {
        return params != null && FeatureFlags.meteringSupported && params.getMaxNumMeteringAreas() > 0;
    }

    /**
     * Leaves focusing state 1 by cancelling the device autofocus and applying the current areas;
     * it acts only while state is 2.
     */
    @Override
    public void onFocusCancelled() {
        if (autoFocusEnabled && captureState == 2) {
            setCaptureState(1);
            cameraController.cancelAutoFocus();
            onCapture();
        }
    }

    public boolean checkExternalStorage(Context context) {
        // Shows the storage error toast and returns false unless external storage is mounted.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            showStorageError(context);
            return false;
        }
        return true;
    }

    @Override
    public void onFocusSuccess() {
    }

    public boolean hasLowStorage() {
        // 判断存储空间不足
        String storageDirectory = Environment.getExternalStorageDirectory().getPath();
        File path = new File(storageDirectory);// 获取sdcard
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long availableSpare = blockSize * (availableBlocks - 4);
        if (availableSpare < 1024 * 1024 * 5) {
            return true;
        }
        return false;
    }

    /**
     * Replaces any zoom message not yet handled, so a fast drag applies only the latest value.
     */
    @Override
    public void onValueChanged(TwoWaysRangeSeekBar seekBar, int value, boolean fromUser) {
        DebugLog.verbose(TAG, "onRangeSeekBarValuesChanged  value = " + value);
        handler.removeMessages(400);
        handler.obtainMessage(400, value, 0).sendToTarget();
    }

    public boolean listContains(String needle, List<String> items) {
        // Null-safe list membership test used for the focus mode checks.
        return items != null && items.indexOf(needle) >= 0;
    }

    /**
     * Zoom counts as supported only on the back camera, with maxZoom above 1 and exactly maxZoom +
     * 1 ratios, e.g. 31 ratios for a maxZoom of 30. Each call refreshes maxZoom and zoomRatios as
     * a side effect, and any exception gives false.
     */
    public boolean supportsZoom() {
        if (useFrontCamera) {
            return false;
        }
        try {
            Camera.Parameters params = cameraController.cameraDevice.getParameters();
            if (params == null) {
                return false;
            }
            if (params.isZoomSupported()) {
                maxZoom = params.getMaxZoom();
                this.zoomRatios = params.getZoomRatios();
                if (maxZoom > 1 && zoomRatios != null && zoomRatios.size() == (maxZoom + 1)) {
                    return true;
                }
            } else {
                maxZoom = 1;
                zoomRatios = null;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    protected void initInterstitial() {
        // Creates, configures and loads the interstitial in that order; onRenderSuccess shows it.
        interstitialAd = createInterstitialAd();
        configureAdOptions();
        interstitialAd.loadAD();
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADClosed() {
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADOpened() {
    }

    @Override
    public void onADReceive() {
    }

    @Override
    public void onBackPressed() {
        if (captureState != 0) {
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                String msg = "再按一次退出" + getResources().getString(R.string.app_name);
                Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
        } else {
            closeCamera();
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.tryEnter()) {
            return;
        }
        if (captureState == 3 || captureState == 4) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case 2131165327:
                openOriginalPhoto();
                break;
            case 2131165305: {
                // On the alternate path the shutter only toggles the nine-grid setting and redraws
                // the grid.
                if (adEnabled && isPromoActive()) {
                    if (!settings.isShownInNineGrid()) {
                        settings.setShownInNineGrid(true);
                    } else {
                        settings.setShownInNineGrid(false);
                    }
                    handler.sendEmptyMessage(3);
                    return;
                }
                // An idle camera is restarted instead of shooting.
                if (captureState == 0) {
                    closeCamera();
                    return;
                }
                handleShutterTap();
                break;
            }
            case 2131165306: {
                if (isPanelVisible()) {
                    return;
                }
                toggleTimerMode();
                break;
            }
            case 2131165307: {
                intent = new Intent();
                intent.setClass(ActivityGPUNewCamera.this, MainTTActivity.class);
                startActivity(intent);
                break;
            }
            case 2131165308:
                toggleFilterList();
                break;
            case 2131165309: {
                // 跳转到设置界面
                intent = new Intent();
                intent.setClass(ActivityGPUNewCamera.this, SettingsActivity.class);
                startActivity(intent);
                break;
            }
            case 2131165310: {
                // On the alternate path with the timer on, the switch button starts a countdown
                // whose end performs the switch, and stays unclickable until then.
                if (adEnabled && isPromoActive() && cameraOptions.timerEnabled) {
                    switchButton.setClickable(false);
                    handler.removeMessages(6);
                    handler.obtainMessage(6, settings.getCountdownSize() + 1, 0).sendToTarget();
                    return;
                }
                if (isPanelVisible() || cameraController == null
                        || captureState == 4 || captureState == 3) {
                    return;
                }
                // 切换摄像头
                cameraController.switchCamera();
                setZoomBarVisible(false);
                break;
            }
            case 2131165324:
                toggleFilterList();
                break;
            case 2131165325:
                closeCamera();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window flags keep the screen on and full-screen; the settings store and SettingsUtils
        // must exist before initCamera, which reads them, and the install date is stored the first
        // time.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        settings = new PrefStore(this, "lvjing");
        if (settings.isInstallDateMissing()) {
            AppUtils.saveInstallDate(settings);
        }

        SettingsUtils.init(this);
        createdFlag = true;
        initCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (expressAd != null) {
            expressAd.destroy();
        }
        if (bannerAdHelper != null) {
            bannerAdHelper.destroyBanner();
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacks(bannerRefreshTask);
            delayHandler = null;
        }
        if (filterScroller != null) {
            filterScroller.setListener(null);
            filterScroller.release();
            filterScroller = null;
        }
        if (focusManager != null) {
            focusManager.release();
            focusManager = null;
        }
        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                resultBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        if (!AppFlags.valueOrTrue(adPolicyFlag)) {
            initAdSdk();
            loadFullScreenAd("YOUR_TT_FULLSCREEN_CODE_ID", 300, 450);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        resumedFlag = false;
        createdFlag = false;
        if (statusIcon != null && statusView != null) {
            statusIcon.clearAnimation();
            statusIcon.setImageDrawable(null);
            statusView.setVisibility(View.GONE);
            handler.removeMessages(6);
        }
        try {
            cameraController.pause();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        cameraOptions.saveSettings();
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

    @Override
    public void onRenderFail() {
    }

    /**
     * Shows the GDT interstitial once it has rendered.
     */
    @Override
    public void onRenderSuccess() {
        showInterstitial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (createdFlag) {
            resumedFlag = true;
        }
        cameraOptions.onResumeSettings();
        disableCapture();
        if (filterScroller != null) {
            filterScroller.show();
        }
        if (previewActive) {
            try {
                cameraController.resume(true);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(2);
                return;
            }
        } else {
            enableCapture();
        }
        if (orientationListener != null) {
            orientationListener.enable();
        }
        if (cameraController.cameraDevice != null) {
            previewView.setOnClickListener(this);
        }
        if (filterRenderer != null) {
            filterRenderer.onResume();
        }
        switchButton.setClickable(true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (captureState == 3 || captureState == 4) {
            return true;
        }
        if (view.getId() == 2131165304) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getX();
            tapPending = true;
        } else if (action == MotionEvent.ACTION_UP) {
            if (supportsZoom() && pinchActive) {
                if (handler.hasMessages(402)) {
                    handler.removeMessages(402);
                }
                handler.sendEmptyMessageDelayed(402, 3000L);
                pinchActive = false;
                return true;
            }
            touchCurrentX = event.getX();
            int dx = (int) (touchCurrentX - touchStartX);
            if (Math.abs(dx) > screenDensity * 60.0F) {
                // 左右滑动切换滤镜
                ClickGuard.tryEnter();
                if (dx > 0) {
                    filterScroller.previousFilter();
                } else if (dx < 0) {
                    filterScroller.nextFilter();
                }
            } else if (cameraOptions.tapFocusEnabled && focusOverlay.containsPoint(event.getX(), event.getY())) {
                handleTapFocus();
            } else if (tapPending) {
                tapPending = false;
                tapFocus((int) event.getX(), (int) event.getY());
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (!previewActive) {
                return false;
            }
            if (pinchActive && event.getPointerCount() == 2) {
                // 双指缩放
                pinchMoved = true;
                int delta = (pointerDistance(event) - pinchStartDistance) / 5;
                int start = savedZoom;
                if (start != -1) {
                    zoomSeekBar.setSelectedValue(delta + start);
                }
                return true;
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN) {
            tapPending = false;
            if (!previewActive) {
                return false;
            }
            if (zoomSeekBar != null && supportsZoom()) {
                pinchActive = true;
                handler.removeMessages(402);
                handler.obtainMessage(401, Boolean.TRUE).sendToTarget();
                if (event.getPointerCount() == 2) {
                    pinchStartDistance = pointerDistance(event);
                    savedZoom = zoomSeekBar.getSelectedValue();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onVideoCached() {
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onVideoError(AdError adError) {
    }

    @Override
    public void onVideoInit() {
    }

    @Override
    public void onVideoLoading() {
    }

    @Override
    public void onVideoPageClose() {
    }

    @Override
    public void onVideoPageOpen() {
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoReady(long videoDuration) {
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onZoomChange(int value, boolean stopped, Camera camera) {
    }

    /**
     * Checks mounted storage and free space, then detaches preview clicks and shoots. With
     * autofocus it focuses first; the callback cancels the three-second takePictureRunnable and
     * shoots, otherwise that runnable shoots. Every early exit re-enables the buttons.
     */
    protected void takePictureSafely() {
        disableCapture();
        if (!checkExternalStorage(this)) {
            ToastUtil.showCenteredToast(2131558472);
            enableCapture();
            return;
        }
        if (hasLowStorage()) {
            ToastUtil.showCenteredToast(2131558473);
            enableCapture();
            return;
        }
        if (cameraController == null || cameraController.cameraDevice == null) {
            enableCapture();
            return;
        }
        previewView.setOnClickListener(null);
        if (cameraController.cameraDevice.getParameters() == null) {
            takePicture();
            return;
        }
        if (autoFocusEnabled) {
            // 先对焦再拍照，超时后直接拍照
            cameraController.cameraDevice.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    handler.removeCallbacks(takePictureRunnable);
                    try {
                        takePicture();
                    } catch (Exception e) {
                        e.printStackTrace();
                        takePicture();
                    }
                }
            });
            handler.postDelayed(takePictureRunnable, 3000L);
        } else {
            takePicture();
        }
    }

    /**
     * Hides the zoom bar, then either starts the countdown from the stored size plus one, marks a
     * pending shot if the focus manager is focusing, or shoots directly.
     */
    protected void handleShutterTap() {
        handler.removeMessages(402);
        handler.removeMessages(401);
        handler.obtainMessage(401, Boolean.FALSE).sendToTarget();
        if (cameraOptions.timerEnabled) {
            disableCapture();
            handler.removeMessages(6);
            handler.obtainMessage(6, settings.getCountdownSize() + 1, 0).sendToTarget();
        } else if (autoFocusEnabled && focusManager.isFocusing()) {
            focusManager.setSnapPending(true);
        } else {
            takePictureSafely();
        }
    }

    /**
     * Disables the shutter, timer and switch buttons and clears captureEnabled; enableCapture
     * reverses it.
     */
    protected void disableCapture() {
        DebugLog.info("CAM", "---> captureDisEnabled");
        captureEnabled = false;
        shutterButton.setEnabled(false);
        timerButton.setEnabled(false);
        switchButton.setEnabled(false);
    }

    protected void onPhotoSaved() {
        // Completes a save. It asks the media scanner to index outputUri, and when the caller
        // asked to return directly it returns the URI as the result and finishes.
        resultDialog = null;
        scanMediaFile(outputUri);
        if (returnDirectly) {
            Intent intent = new Intent();
            intent.setData(outputUri);
            setResult(RESULT_OK, intent);
            finish();
        } else if (alwaysFalse()) {
            return;
        }
        previewActive = true;
    }

    /**
     * Also restores filter list touch handling, which a disabled state had redirected.
     */
    protected void enableCapture() {
        DebugLog.info("CAM", "---> captureEnabled");
        captureEnabled = true;
        setTouchEnabled(true);
        shutterButton.setEnabled(true);
        timerButton.setEnabled(true);
        switchButton.setEnabled(true);
    }

    /**
     * Returns a new bitmap flipped horizontally or vertically through a -1 scale matrix; null
     * input gives null.
     */
    public Bitmap mirrorBitmap(Bitmap bitmap, boolean horizontal) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (horizontal) {
            matrix.setScale(-1.0F, 1.0F);
        } else {
            matrix.setScale(1.0F, -1.0F);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public int findCameraId(boolean useFront) {
        // Returns the id of the first camera facing the requested way, or -1 when none does;
        // openCamera rejects -1.
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int cameraId = 0; cameraId < numberOfCameras; ++cameraId) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && useFront) {
                return cameraId;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && !useFront) {
                return cameraId;
            }
        }
        return -1;
    }

    protected String getAdPlacementId() {
        return "YOUR_GDT_INTERSTITIAL_POS_ID";
    }

    /**
     * Runs when autofocus has not answered within three seconds: focus is cancelled and the
     * picture is taken anyway.
     */
    private final class TakePictureTask implements Runnable {
        @Override
        public void run() {
            onFocusCancelled();
            takePicture();
        }
    }

    /**
     * Runs when a focus started by onAutoFocusStart gets no callback in three seconds: focus is
     * cancelled and reported as failed.
     */
    private final class FocusResetTask implements Runnable {
        @Override
        public void run() {
            onFocusCancelled();
            ActivityGPUNewCamera.this.resumeFocus(false);
        }
    }

    /**
     * Removes the focus timeout and passes the device's focus result on through resumeFocus.
     */
    private final class FocusCallback implements Camera.AutoFocusCallback {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            handler.removeCallbacks(focusResetRunnable);
            resumeFocus(success);
        }

    }

    /**
     * Camera options persisted through numbered SettingsUtils slots. saveSettings stores the
     * current camera facing in the slot that loadSettings reads as frontCameraSaved, so
     * selectCamera reopens the same facing next time.
     */
    public class CameraOptions {
        public boolean previewFlag = false;
        public boolean tapFocusEnabled = false;
        public boolean timerEnabled = false;
        public boolean firstRun = false;
        public boolean frontCameraSaved = false;

        public void loadSettings() {
            this.previewFlag = SettingsUtils.getSetting(20);
            this.timerEnabled = SettingsUtils.getSetting(22);
            this.frontCameraSaved = SettingsUtils.getSettingOrDefault(23, true);
            if (SettingsUtils.getCameraSound() != 0) {
                firstRun = true;
            }
        }

        void saveSettings() {
            SettingsUtils.setSetting(20, previewFlag);
            SettingsUtils.setSetting(22, timerEnabled);
            SettingsUtils.setSetting(23, useFrontCamera);
        }

        void onResumeSettings() {
        }

    }

    /**
     * Turns sensor readings into a quadrant. The model rotation is subtracted and the result
     * smoothed; a changed angle gives index (angle + 45) % 360 / 90, e.g. 270 gives 3. On an index
     * change, views rotate and the filter controller receives 4 - index % 4, so index 1 gives 3
     * and index 0 gives 4.
     */
    private class OrientationListener extends OrientationEventListener {

        private int rotation = DeviceUtils.getModelRotation();

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            orientation = (orientation - rotation + 360) % 360;
            orientation = smoothOrientation(orientation, lastOrientation);
            int newIdx = orientationIndex;
            if (lastOrientation != orientation) {
                lastOrientation = orientation;
                orientation = (lastOrientation + 45) % 360;
                newIdx = orientation / 90;
            }
            if (orientationIndex != newIdx) {
                orientationIndex = newIdx;
                newIdx = (4 - orientationIndex % 4);
                notifyOrientationChanged(lastOrientation, newIdx);
                if (filterScroller != null) {
                    filterScroller.setOrientation(newIdx);
                }
            }
        }

    }

    /**
     * Holds the open device and its id; all open, release, flash and switch operations go through
     * it.
     */
    public class CameraController {
        private CameraHandle.Device cameraDevice;
        private int cameraId = 0;

        /**
         * Autofocus start failures are only printed, so the three-second timeout in
         * onAutoFocusStart still completes the focus flow.
         */
        private void autoFocus(Camera.AutoFocusCallback listener) {
            try {
                cameraDevice.autoFocus(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void cancelAutoFocus() {
            cameraDevice.cancelAutoFocus();
        }

        /**
         * An id of -1 throws IllegalStateException; any other open failure is printed and returns
         * null, which configureCamera turns into the exit dialog.
         */
        private CameraHandle.Device openCamera(int cameraId) {
            if (-1 == cameraId) {
                throw new IllegalStateException("Can't find any camera device.");
            }

            CameraHandle.Device cameraDevice;
            try {
                cameraDevice = CameraOpener.open(ActivityGPUNewCamera.this, cameraId);
            } catch (Exception e) {
                e.printStackTrace();
                cameraDevice = null;
            }

            return cameraDevice;
        }

        /**
         * Maps the device flash modes to the indexes used here: auto 0, on 1, off 2. An empty list
         * is returned when there is no device, no parameters or no flash support.
         */
        private List<Integer> getSupportedFlashModes() {
            List<Integer> out = new ArrayList<Integer>();
            if (cameraDevice == null) {
                return out;
            }
            List<String> modes;
            try {
                Camera.Parameters params = cameraDevice.getParameters();
                if (params == null) {
                    return out;
                }
                modes = params.getSupportedFlashModes();
            } catch (Exception e) {
                e.printStackTrace();
                modes = null;
            }
            if (modes == null) {
                return out;
            }
            if (modes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                out.add(0);
            }
            if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                out.add(1);
            }
            if (modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                out.add(2);
            }
            return out;
        }

        private void releaseCamera() {
            // The pending startPreview message is dropped first so a queued layout never runs
            // against a released device. Then preview stops, the pool is released, state returns
            // to 0, and focus and the buttons are disabled.
            handler.removeMessages(4);
            if (cameraDevice != null) {
                try {
                    cameraDevice.clearPreviewDisplay(null);
                    cameraDevice.stopPreview();
                    CameraPool.get().releaseAll();
                    cameraDevice = null;
                    setCaptureState(0);
                    if (focusManager != null) {
                        focusManager.disable();
                    }
                    disableCapture();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void startCamera(int id) {
            configureCamera(id, false);
        }

        /**
         * Opens the camera and prepares it in a fixed order: sizes before focus modes, focus modes
         * before the focus manager, then orientation, then the renderer. It moves to state 1,
         * posts startPreview and enables capture after 500 ms. One device model gets auto-exposure
         * lock turned on for the front camera.
         */
        @SuppressLint("NewApi")
        private void configureCamera(int id, boolean skipPreviewSetup) {
            // 打开选定的相机
            cameraDevice = openCamera(id);
            if (cameraDevice == null) {
                handler.sendEmptyMessage(2);
                return;
            }
            if ("Nexus 5".equals(Build.MODEL)) {
                Camera.Parameters params = cameraDevice.getParameters();
                if (params != null && params.isAutoExposureLockSupported()) {
                    params.setAutoExposureLock(useFrontCamera);
                    cameraDevice.applyParameters(params);
                }
            }
            // 设置照片尺寸和预览尺寸
            configureCameraSizes();
            configureFocus();
            initFocusManager();

            displayOrientation = computeCameraRotation(orientationHelper, ActivityGPUNewCamera.this, useFrontCamera);
            if (cameraController.cameraDevice != null) {
                cameraController.cameraDevice.setDisplayOrientation(displayOrientation);
            }

            if (focusManager != null) {
                int rotation = getDisplayRotation(ActivityGPUNewCamera.this);
                focusManager.setDisplayOrientation(getDisplayOrientation(rotation, cameraId));
            }

            OrientationHelper.CameraInfo info = new OrientationHelper.CameraInfo();

            orientationHelper.queryCameraInfo(cameraId, info);
            boolean mirrorX = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

            filterRenderer.setCamera(cameraDevice, displayOrientation, mirrorX, false);
            setCaptureState(1);
            handler.sendEmptyMessage(4);
            handler.sendEmptyMessageDelayed(404, 500);
            if (focusManager != null) {
                focusManager.resetState();
            }
        }

        /**
         * prepare for take photo
         */
        private void applyRotation() {
            // Sets the JPEG rotation from the display and device orientation and keeps the index
            // in captureOrientation for adjustPreviewLayout.
            int rotation = getDisplayRotation(ActivityGPUNewCamera.this);
            int cameraOrientation = getDisplayOrientation(rotation, cameraId);

            Camera.Parameters params = cameraDevice.getParameters();
            if (params == null) {
                return;
            }
            int jpegRotation = computeJpegRotation(ActivityGPUNewCamera.this, useFrontCamera,
                    orientationIndex, cameraOrientation);
            params.setRotation(jpegRotation);
            captureOrientation = orientationIndex;
            cameraDevice.applyParameters(params);
        }

        /**
         * 按保存的设置选择前置摄像头。
         */
        public void selectCamera() {
            // Selects the front camera only when it was saved last time and exists; otherwise the
            // default id 0 stays.
            try {
                if (!cameraOptions.frontCameraSaved) {
                    return;
                }
                if (hasCamera(true)) {
                    useFrontCamera = true;
                    this.cameraId = findCameraId(useFrontCamera);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.cameraId = 0;
            }
        }

        public void pause() {
            releaseCamera();
            if (focusManager != null) {
                focusManager.removeFocusMessages("onPause");
            }
        }

        public void resume(boolean skipStart) {
            // Refreshes the timer icon and grid, then reopens the camera with the current id.
            updateTimerIcon();
            handler.sendEmptyMessage(3);
            configureCamera(cameraId, skipStart);
        }

        public void setFlashMode(int setting) {
            // The choice is saved before parameters are read, so it persists even if they are
            // null.
            PreferenceManager.getDefaultSharedPreferences(ActivityGPUNewCamera.this).edit()
                    .putInt("flahs_mode", setting).commit();
            Camera.Parameters p = cameraDevice.getParameters();
            if (p == null) {
                DebugLog.info("CAM", "setFlashMode params is null.");
                return;
            }
            switch (setting) {
                case flashAuto:
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    break;
                case flashOn:
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    break;
                case flashOff:
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    break;
                default:
                    break;
            }
            cameraDevice.applyParameters(p);
        }

        /**
         * Switches facing, falling back to the current facing when the other is missing and
         * showing the exit dialog when neither exists. It enters state 4 and reopens through
         * startCamera, which sets state 1 again.
         */
        public void switchCamera() {
            releaseCamera();
            setCaptureState(4);
            boolean toUseFrontCamera = !useFrontCamera;
            if (!hasCamera(toUseFrontCamera)) {
                toUseFrontCamera = !toUseFrontCamera;
                if (!hasCamera(toUseFrontCamera)) {
                    handler.sendEmptyMessage(2);
                    return;
                }
            }
            if (focusManager != null) {
                focusManager.removeFocusMessages("switchCamera");
            }
            useFrontCamera = toUseFrontCamera;
            cameraId = findCameraId(useFrontCamera);
            startCamera(cameraId);
        }

    }

    /**
     * Loaded and cached callbacks both deliver the ad, but onAdLoaded keeps only the first while
     * the static field is set, so one load is shown only once.
     */
    private class FullScreenAdListener implements TTAdNative.FullScreenVideoAdListener {
        private final Activity activity;

        public FullScreenAdListener(Activity activity) {
            this.activity = activity;
        }

        public void onAdLoaded(TTFullScreenVideoAd ad) {
            if (fullScreenVideoAd != null) {
                return;
            }
            fullScreenVideoAd = ad;
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new FullScreenAdInteraction(activity));
            fullScreenVideoAd.setDownloadListener(new DownloadLogger());

            showAd(TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
        }

        public void showAd(TTAdConstant.RitScenes scenes, String scenesId) {
            if (fullScreenVideoAd == null) {
                return;
            }
            fullScreenVideoAd.showFullScreenVideoAd(activity, scenes, scenesId);
        }

        @Override
        public void onError(int code, String message) {
            Log.e(TAG, "Callback --> onError: " + code + ", " + message);

            if (AppFlags.valueOrTrue(adPolicyFlag)) {
                initExpressAd();
            }
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            Log.e(TAG, "Callback --> onFullScreenVideoAdLoad");
            onAdLoaded(ad);
        }

        @Override
        public void onFullScreenVideoCached() {
        }

        @Override
        public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            Log.e(TAG, "Callback --> onFullScreenVideoCached");
            onAdLoaded(ad);
        }
    }

    /**
     * Logs full-screen video events only; the context is held weakly so a finished activity can be
     * collected.
     */
    private static class FullScreenAdInteraction implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
        private final WeakReference<Context> contextRef;

        public FullScreenAdInteraction(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onAdClose() {
            Log.d(TAG, "Callback --> FullVideoAd close");
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "Callback --> FullVideoAd show");
        }

        @Override
        public void onAdVideoBarClick() {
            Log.d(TAG, "Callback --> FullVideoAd bar click");
        }

        @Override
        public void onSkippedVideo() {
            Log.d(TAG, "Callback --> FullVideoAd skipped");
        }

        @Override
        public void onVideoComplete() {
            Log.d(TAG, "Callback --> FullVideoAd complete");
        }
    }

    /**
     * Logs download progress of the full-screen ad under the "DML" tag.
     */
    private static class DownloadLogger implements TTAppDownloadListener {
        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
        }

        @Override
        public void onIdle() {
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            Log.d("DML", "onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);
        }
    }
}

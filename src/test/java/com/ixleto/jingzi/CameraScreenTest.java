/*
 * Robolectric tests that run every case once for each of ActivityGPUNewCamera and
 * ActivityGPUCamera, with native graphics and CameraDevice as the camera shadow. Each test starts
 * the screen through start() and drives it with clicks, touch events, preference changes and
 * CameraDevice's static flags. It then checks the camera shadow, the preferences, the views, the
 * dialogs or the saved photo file. Where work finishes on other threads, waitUntil alternates real
 * sleeps with advancing the looper clock.
 */
package com.ixleto.jingzi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import filter.FilterRenderer;
import gpu.filter.CurveFilter;
import gpu.filter.FilterGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Both camera screens, the current one and the other version's, on the same tests. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraDevice.class)
public class CameraScreenTest {
    /**
     * The activity class this instance tests, supplied by screens() through the parameterized
     * runner.
     */
    private final Class<? extends Activity> screen;

    public CameraScreenTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    /**
     * Each array is one constructor argument list, and the name pattern labels each run with its
     * class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[]{ActivityGPUNewCamera.class}, new Object[]{ActivityGPUCamera.class});
    }

    @Before
    public void setUp() {
        CameraDevice.setUp(true);
        // The save folder is fixed for the whole run, so earlier tests' photos are cleared.
        SettingsUtils.init(RuntimeEnvironment.getApplication());
        // With this file deleted, a non-empty file later shows that the current test saved it.
        photo().delete();
    }

    /** Lets the app's click guard (held for 500 ms after a click) clear before the next test. */
    @After
    public void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private Activity start() {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs what those steps posted.
        Activity camera = Robolectric.buildActivity(screen).setup().get();
        ShadowLooper.idleMainLooper();
        return camera;
    }

    private static FilterRenderer renderer(Activity camera) {
        // The field is read through a cast to whichever class was started.
        return camera instanceof ActivityGPUNewCamera
                ? ((ActivityGPUNewCamera) camera).filterRenderer : ((ActivityGPUCamera) camera).filterRenderer;
    }

    /** Runs the app's looper and its worker threads until done, for at most ten seconds of both. */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        // Each pass sleeps 50 ms of real time for worker threads and advances the looper 50 ms, so
        // 200 passes bound both; the final assert fails the test if done never held.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    private static File photo() {
        // The name comes from PhotoPaths with the suffix _1.jpg, and the tests expect a single
        // shot to be saved under exactly this name.
        return new File(PhotoPaths.getSaveDirectory(), PhotoPaths.newImageFileName() + "_1.jpg");
    }

    @Test
    public void opensTheCameraAndPreviewsThroughTheRenderer() {
        start();
        // CameraDevice.setUp puts the front camera at id 1, so the screen must open the front
        // camera first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(CameraDevice.previewing).isPreviewing());
    }

    @Test
    public void chosenFilterIsUsedAndKeptAcrossStarts() throws Exception {
        Activity camera = start();
        ViewGroup strip = ((FilterHorizontalScrollView) camera.findViewById(R.id.filters_horizontal_scroll_view)).getLinearLayout();
        assertEquals(8, strip.getChildCount());
        // Advancing 600 ms of looper time, more than the 500 ms guard, lets the click below be
        // handled.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        strip.getChildAt(3).performClick();
        assertTrue(strip.getChildAt(3).isSelected());
        // The choice is read back from the renderer: for item 3, the third filter of the
        // FilterGroup is a CurveFilter loading curves/live_rixi.dat.
        FilterGroup chain = (FilterGroup) renderer(camera).getFilter();
        assertEquals("curves/live_rixi.dat", ((CurveFilter) chain.getFilters().get(2)).getCurvePath());

        // A second start must restore item 3 from the saved_camera_filter preference.
        Activity again = start();
        ViewGroup strip2 = ((FilterHorizontalScrollView) again.findViewById(R.id.filters_horizontal_scroll_view)).getLinearLayout();
        assertTrue(strip2.getChildAt(3).isSelected());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(again).getInt("saved_camera_filter", -1));
    }

    @Test
    public void swipeChangesFilterAndHiddenStripShowsItsName() {
        Activity camera = start();
        // The toggle hides the filter strip and stores that in PrefStore, after which the overlay
        // text must show the filter's name.
        camera.findViewById(R.id.filter_toggle).performClick();
        assertFalse(new PrefStore(camera, "lvjing").isShown());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        View preview = camera.findViewById(R.id.camera_gpu_glsurfaceview);
        long now = SystemClock.uptimeMillis();
        // Down at x 300, then up at x 100 100 ms later on the same y: a 200-pixel swipe to the
        // left.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 200, 0));
        // A left swipe picks the next filter on the current screen, the previous on the other one.
        boolean next = screen == ActivityGPUNewCamera.class;
        // From filter 0, the next is 1, and the previous wraps round the eight filters to 7.
        assertEquals(next ? 1 : 7, PreferenceManager.getDefaultSharedPreferences(camera).getInt("saved_camera_filter", -1));
        TextView name = camera.findViewById(R.id.camera_overlay_text);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(camera.getString(next ? R.string.weimei_magic : R.string.qingxin_magic), name.getText().toString());
    }

    @Test
    public void shutterSavesTheFilteredPhotoAndClosesTheSavingDialog() throws Exception {
        Activity camera = start();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        camera.findViewById(R.id.shutterButton).performClick();
        // Done once the photo has bytes and the latest dialog has closed.
        waitUntil(() -> photo().length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        // The dialog that closed must be the app's ToastDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ToastDialog);
        ExifInterface exif = new ExifInterface(photo().getPath());
        // The EXIF make and model must match the Build values.
        assertEquals(Build.MANUFACTURER, exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(Build.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
        boolean scanned = false;
        // Looks for a media-scanner broadcast whose data path is the saved photo.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                    && intent.getData().getPath().equals(photo().getPath());
        }
        assertTrue(scanned);
    }

    @Test
    public void shutterWithoutCardOnlyWarns() {
        Activity camera = start();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The card is removed only after start, so the storage check that fails is the one made at
        // the shutter press.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        camera.findViewById(R.id.shutterButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(camera.getString(R.string.no_storage_card), ShadowToast.getTextOfLatestToast());
        // A count still at 0 means takePicture was never reached.
        assertEquals(0, CameraDevice.shots);
    }

    @Test
    public void aFailedShotWithSoundOffUnmutesTheStreams() {
        Activity camera = start();
        // Sound off is stored after start and before the shutter, so it applies to this shot.
        new PrefStore(camera, "lvjing").setSound(false);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The shadow's takePicture now throws; the asserts below require the system, music and
        // notification streams all unmuted after the failure.
        CameraDevice.failShot = true;
        camera.findViewById(R.id.shutterButton).performClick();
        ShadowLooper.idleMainLooper();
        AudioManager audio = camera.getSystemService(AudioManager.class);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void timerCountsDownThenShoots() throws Exception {
        Activity camera = start();
        // A countdown size of 1 is stored before the timer is switched on; the icon checked below
        // is timer_2s for it.
        new PrefStore(camera, "lvjing").setCountdownSize(1);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        camera.findViewById(R.id.timerButton).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Frames follow the looper's clock, so the countdown can be watched while it runs.
        ShadowChoreographer.setPaused(true);
        camera.findViewById(R.id.shutterButton).performClick();
        // 500 ms into the countdown, the status icon shows timer_2s and no picture has been taken.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ImageView status = camera.findViewById(R.id.status_icon);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(R.drawable.timer_2s, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals(0, CameraDevice.shots);
        // The photo appears only after the countdown ends, with exactly one shot taken.
        waitUntil(() -> photo().length() > 0);
        assertEquals(1, CameraDevice.shots);
    }

    @Test
    public void switchOpensTheOtherCameraWhereZoomAndTapFocusWork() throws Exception {
        Activity camera = start();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        camera.findViewById(R.id.switchButton).performClick();
        ShadowLooper.idleMainLooper();
        // The switch moves from the front camera at id 1 to the back camera at id 0, whose preview
        // must be running.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera back = CameraDevice.previewing;
        assertTrue(shadowOf(back).isPreviewing());

        // Zoom support is added to the shadow's parameters: max-zoom 4 with five ratios, one for
        // each index from 0 to 4.
        Camera.Parameters params = back.getParameters();
        params.set("zoom-supported", "true");
        params.set("max-zoom", "4");
        params.set("zoom-ratios", "100,150,200,250,300");
        back.setParameters(params);
        ((TwoWaysRangeSeekBar) camera.findViewById(R.id.zoom_seek_bar)).setSelectedValue(50);
        ShadowLooper.idleMainLooper();
        // A seek-bar value of 50 must select zoom index 2, the middle of 0 to 4.
        assertEquals(2, back.getParameters().getZoom());

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // focusManager is read from whichever class was started, as in renderer().
        FocusManager focus = camera instanceof ActivityGPUNewCamera
                ? ((ActivityGPUNewCamera) camera).focusManager : ((ActivityGPUCamera) camera).focusManager;
        assertTrue(focus.isFocusAvailable());
        View preview = camera.findViewById(R.id.camera_gpu_glsurfaceview);
        long now = SystemClock.uptimeMillis();
        // A 50 ms tap at (150, 150) with no movement must ask the back camera to autofocus.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 150, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 150, 150, 0));
        assertTrue(shadowOf(back).hasRequestedAutoFocus());
    }

    @Test
    public void switchButtonOnlyWithTwoCameras() {
        // Removes the two cameras setUp registered and leaves one back camera, so the switch
        // button must be gone.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        assertEquals(View.GONE, start().findViewById(R.id.switchButton).getVisibility());
    }

    @Test
    public void gridShowsWhenSetInSettings() {
        // The grid setting is stored before start, so the screen finds it while building the
        // preview frame.
        new PrefStore(RuntimeEnvironment.getApplication(), "lvjing").setShownInNineGrid(true);
        Activity camera = start();
        boolean shown = false;
        ViewGroup frame = camera.findViewById(R.id.camera_preview_frame);
        // Any visible MyGridView child of the preview frame passes.
        for (int i = 0; i < frame.getChildCount(); i++) {
            shown |= frame.getChildAt(i) instanceof MyGridView && frame.getChildAt(i).getVisibility() == View.VISIBLE;
        }
        assertTrue(shown);
    }

    @Test
    public void backAfterAShotRestartsThePreviewElseTwiceLeaves() throws Exception {
        Activity camera = start();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // A first back press while previewing must not close the screen.
        camera.onBackPressed();
        assertFalse(camera.isFinishing());
        camera.findViewById(R.id.shutterButton).performClick();
        waitUntil(() -> photo().length() > 0);
        // After a shot the preview is stopped, and a back press must restart it rather than leave.
        assertFalse(shadowOf(CameraDevice.previewing).isPreviewing());
        camera.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(CameraDevice.previewing).isPreviewing());
        assertFalse(camera.isFinishing());
        // Two more presses in a row then finish the activity.
        camera.onBackPressed();
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void withoutACameraTheExitDialogLeaves() {
        // With no camera info, the latest dialog is an exit AlertDialog that is showing at start;
        // its positive button must finish the activity.
        ShadowCamera.clearCameraInfo();
        Activity camera = start();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        ((android.app.AlertDialog) exit).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(camera.isFinishing());
    }
}

package com.ixleto.jingzi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import gpu.filter.CurveFilter;
import gpu.filter.FilterGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraDevice.class)
public class CameraScreenTest {

    @Before
    public void setUp() {
        CameraDevice.setUp(true);
        // The save folder is fixed for the whole run, so earlier tests' photos are cleared.
        SettingsUtils.init(RuntimeEnvironment.getApplication());
        photo().delete();
    }

    /** Lets the app's click guard (held for 500 ms after a click) clear before the next test. */
    @After
    public void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static ActivityGPUNewCamera start() {
        ActivityGPUNewCamera camera = Robolectric.buildActivity(ActivityGPUNewCamera.class).setup().get();
        ShadowLooper.idleMainLooper();
        return camera;
    }

    /** Runs the app's looper and its worker threads until done, for at most ten seconds of both. */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    private static File photo() {
        return new File(PhotoPaths.getSaveDirectory(), PhotoPaths.newImageFileName() + "_1.jpg");
    }

    @Test
    public void opensTheCameraAndPreviewsThroughTheRenderer() {
        start();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(CameraDevice.previewing).isPreviewing());
    }

    @Test
    public void chosenFilterIsUsedAndKeptAcrossStarts() throws Exception {
        ActivityGPUNewCamera camera = start();
        ViewGroup strip = ((FilterHorizontalScrollView) camera.findViewById(R.id.filters_horizontal_scroll_view)).getLinearLayout();
        assertEquals(8, strip.getChildCount());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        strip.getChildAt(3).performClick();
        assertTrue(strip.getChildAt(3).isSelected());
        FilterGroup chain = (FilterGroup) camera.filterRenderer.getFilter();
        assertEquals("curves/live_rixi.dat", ((CurveFilter) chain.getFilters().get(2)).getCurvePath());

        ActivityGPUNewCamera again = start();
        ViewGroup strip2 = ((FilterHorizontalScrollView) again.findViewById(R.id.filters_horizontal_scroll_view)).getLinearLayout();
        assertTrue(strip2.getChildAt(3).isSelected());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(again).getInt("saved_camera_filter", -1));
    }

    @Test
    public void swipeChangesFilterAndHiddenStripShowsItsName() {
        ActivityGPUNewCamera camera = start();
        camera.findViewById(R.id.filter_toggle).performClick();
        assertFalse(new PrefStore(camera, "lvjing").isShown());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        View preview = camera.findViewById(R.id.camera_gpu_glsurfaceview);
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(camera).getInt("saved_camera_filter", -1));
        TextView name = camera.findViewById(R.id.camera_overlay_text);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(camera.getString(R.string.weimei_magic), name.getText().toString());
    }

    @Test
    public void shutterSavesTheFilteredPhotoAndClosesTheSavingDialog() throws Exception {
        ActivityGPUNewCamera camera = start();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        camera.findViewById(R.id.shutterButton).performClick();
        waitUntil(() -> photo().length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ToastDialog);
        boolean scanned = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                    && intent.getData().getPath().equals(photo().getPath());
        }
        assertTrue(scanned);
    }

    @Test
    public void shutterWithoutCardOnlyWarns() {
        ActivityGPUNewCamera camera = start();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        camera.findViewById(R.id.shutterButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(camera.getString(R.string.no_storage_card), ShadowToast.getTextOfLatestToast());
        assertFalse(photo().exists());
    }

    @Test
    public void timerCountsDownThenShoots() throws Exception {
        ActivityGPUNewCamera camera = start();
        new PrefStore(camera, "lvjing").setCountdownSize(1);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        camera.findViewById(R.id.timerButton).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        camera.findViewById(R.id.shutterButton).performClick();
        ShadowLooper.idleMainLooper();
        View status = camera.findViewById(R.id.status_icon);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertFalse(photo().exists());
        waitUntil(() -> photo().length() > 0);
    }

    @Test
    public void switchOpensTheOtherCameraWhereZoomAndTapFocusWork() throws Exception {
        ActivityGPUNewCamera camera = start();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        camera.findViewById(R.id.switchButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera back = CameraDevice.previewing;
        assertTrue(shadowOf(back).isPreviewing());

        Camera.Parameters params = back.getParameters();
        params.set("zoom-supported", "true");
        params.set("max-zoom", "4");
        params.set("zoom-ratios", "100,150,200,250,300");
        back.setParameters(params);
        ((TwoWaysRangeSeekBar) camera.findViewById(R.id.zoom_seek_bar)).setSelectedValue(50);
        ShadowLooper.idleMainLooper();
        assertEquals(2, back.getParameters().getZoom());

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        View preview = camera.findViewById(R.id.camera_gpu_glsurfaceview);
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 150, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 150, 150, 0));
        assertTrue(shadowOf(back).hasRequestedAutoFocus());
    }

    @Test
    public void gridShowsWhenSetInSettings() {
        new PrefStore(RuntimeEnvironment.getApplication(), "lvjing").setShownInNineGrid(true);
        ActivityGPUNewCamera camera = start();
        boolean shown = false;
        ViewGroup frame = camera.findViewById(R.id.camera_preview_frame);
        for (int i = 0; i < frame.getChildCount(); i++) {
            shown |= frame.getChildAt(i) instanceof MyGridView && frame.getChildAt(i).getVisibility() == View.VISIBLE;
        }
        assertTrue(shown);
    }

    @Test
    public void backAfterAShotRestartsThePreviewElseTwiceLeaves() throws Exception {
        ActivityGPUNewCamera camera = start();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        camera.onBackPressed();
        assertFalse(camera.isFinishing());
        camera.findViewById(R.id.shutterButton).performClick();
        waitUntil(() -> photo().length() > 0);
        assertFalse(shadowOf(CameraDevice.previewing).isPreviewing());
        camera.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(CameraDevice.previewing).isPreviewing());
        assertFalse(camera.isFinishing());
        camera.onBackPressed();
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void withoutACameraTheExitDialogLeaves() {
        ShadowCamera.clearCameraInfo();
        ActivityGPUNewCamera camera = start();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        ((android.app.AlertDialog) exit).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(camera.isFinishing());
    }
}

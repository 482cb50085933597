/*
 * Drives EmptyActivity through clicks, permission results and back presses. A tap on the tip asks
 * for the camera under request code 1030; a grant then opens ActivityGPUNewCamera and finishes the
 * screen, while a refusal shows a dialog that opens the app's system settings page. Its buttons
 * show a tip dialog, switch the timer icon and open EmptySettingsActivity, and back must be
 * pressed twice to leave. tap is package-visible because SettingsTest and SplashTest reuse it.
 * settle runs the looper a second ahead after each test, so work that was posted with a delay
 * still runs before the test ends.
 */
package com.ixleto.jingzi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {

    /** Taps come a second apart (on the clock and the looper), past the app's double-tap guards. */
    static void tap(android.view.View view) throws InterruptedException {
        // The real sleep moves the wall clock and the looper idle moves SystemClock, so a guard
        // that reads either clock sees the gap.
        Thread.sleep(850);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
        // Runs whatever the click posted, so assertions made right after tap see its effects.
        ShadowLooper.idleMainLooper();
    }

    private static void tap(EmptyActivity activity, int id) throws InterruptedException {
        tap(activity.findViewById(id));
    }

    @After
    public void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void tapAsksForTheCameraAndAGrantOpensTheCameraScreen() throws Exception {
        EmptyActivity empty = Robolectric.setupActivity(EmptyActivity.class);
        tap(empty, R.id.empty_tip);
        ShadowActivity.PermissionsRequest request = shadowOf(empty).getLastRequestedPermission();
        // The activity must send this code and later get it back in onRequestPermissionsResult,
        // which is how it tells this result apart from others.
        assertEquals(1030, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // The grant is recorded in the shadow application too, so any permission check the result
        // handler makes agrees with the GRANTED entry passed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        empty.onRequestPermissionsResult(1030, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ActivityGPUNewCamera.class.getName(),
                shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
        // Once it has started the camera screen, the empty screen finishes itself.
        assertTrue(empty.isFinishing());
    }

    @Test
    public void refusalOffersTheAppSettings() {
        EmptyActivity empty = Robolectric.setupActivity(EmptyActivity.class);
        // The result is delivered directly without a tap first, so the refusal dialog does not
        // depend on a pending request.
        empty.onRequestPermissionsResult(1030, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(empty.getString(R.string.camera_permission_denied), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click handler may post its work, so the looper runs before the started
        // intent is read.
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(empty).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings intent names this app's own package through a package: data URI.
        assertEquals("package:" + empty.getPackageName(), settings.getDataString());
    }

    @Test
    public void cameraButtonsTipTimerTogglesAndSettingsOpen() throws Exception {
        // The countdown size is stored before the activity is created, so the timer icon it picks
        // during setup reflects it; size 2 is expected to show camera_timer_3.
        new PrefStore(RuntimeEnvironment.getApplication(), "lvjing").setCountdownSize(2);
        EmptyActivity empty = Robolectric.setupActivity(EmptyActivity.class);
        tap(empty, R.id.empty_shutter);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // The tip reuses the dialog layout that has privacy and clause links; here both links are
        // hidden, whereas SplashTest expects them visible in the consent dialog.
        assertEquals(View.GONE, tip.findViewById(R.id.dialogPrivacy).getVisibility());
        assertEquals(View.GONE, tip.findViewById(R.id.dialogClause).getVisibility());
        tip.dismiss();
        tap(empty, R.id.empty_filter);
        // With the first tip dismissed, the filter tap must open a new dialog instance;
        // assertNotSame would fail if the old one were still the latest.
        assertNotSame(tip, ShadowDialog.getLatestDialog());

        ImageView timer = empty.findViewById(R.id.empty_timer);
        assertEquals(R.drawable.camera_timer_3, shadowOf(timer.getDrawable()).getCreatedFromResId());
        tap(empty, R.id.empty_timer);
        // A tap keeps the count and switches to the "on" variant of the same icon.
        assertEquals(R.drawable.camera_timer_on_3, shadowOf(timer.getDrawable()).getCreatedFromResId());

        tap(empty, R.id.empty_settings);
        assertEquals(EmptySettingsActivity.class.getName(),
                shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceLeaves() {
        EmptyActivity empty = Robolectric.setupActivity(EmptyActivity.class);
        // The first back only shows a toast and keeps the screen open; the second back press is
        // the one that finishes it.
        empty.onBackPressed();
        assertFalse(empty.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }
}

/*
 * Exercises MySplashActivity from consent to the camera. launchAgreed accepts the privacy dialog
 * and checks that consent was stored; after that the activity asks for the camera and phone-state
 * permissions under request code 1024, shows a GDTAdSdk splash ad with a counting skip label and
 * finally opens ActivityGPUCamera. The tests cover a partial grant, the timeout path, a refused
 * camera that leads to app settings, and the fallback ad used when GDTAdSdk.answerNoAd is set.
 * answerNoAd is static and outlives a test, so @After clears it.
 */
package com.ixleto.jingzi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other version's splash, MySplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class OldSplashTest {

    @After
    public void answerAdsAgain() {
        GDTAdSdk.answerNoAd = false;
    }

    private static Activity launchAgreed() {
        Activity splash = Robolectric.buildActivity(MySplashActivity.class).setup().get();
        // Right after setup the latest dialog is the consent dialog; the permission request only
        // follows its OK button.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialogOk).performClick();
        assertTrue(new PrefStore(splash, "lvjing").isAgreePrivacy());
        return splash;
    }

    private static String started(Activity splash) {
        // Each call takes the next started intent off the shadow's queue, so a repeated call
        // returns a later start or null.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void afterConsentItAsksForPermissionsThenShowsTheAdWithItsSkipLabel() {
        Activity splash = launchAgreed();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Camera granted but phone state denied: the camera permission alone is enough for the
        // splash to go on to the ad.
        splash.onRequestPermissionsResult(1024, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // 2.5 seconds after the result the ad is expected on screen with its skip countdown still
        // running.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        TextView skip = splash.findViewById(R.id.skip_view);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("点击跳过 1", skip.getText().toString());
        // Once the ad is up, the background is hidden and the loading text removed.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splashBg).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.loading_text).getVisibility());
        // Three more seconds run the countdown out, after which the camera screen is started
        // without a tap.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(ActivityGPUCamera.class.getName(), started(splash));
    }

    @Test
    public void whenNoAdHasShownAfterFiveSecondsTheCameraOpens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        MySplashActivity splash = (MySplashActivity) launchAgreed();
        // Runs the timeout task directly rather than waiting for it; the field is reachable
        // because the test shares the activity's package.
        splash.timeoutRunnable.run();
        assertEquals(ActivityGPUCamera.class.getName(), started(splash));
    }

    @Test
    public void refusedCameraLeadsToTheAppSettings() {
        Activity splash = launchAgreed();
        // Only the camera is reported, and it is denied; that alone sends the user to settings.
        splash.onRequestPermissionsResult(1024, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // After sending the user to settings, the splash finishes itself.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutAGdtAdTheFallbackAdShowsItsSkipLabelThatLeadsOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // Set before launch so the SDK answers the very first ad request with no ad.
        GDTAdSdk.answerNoAd = true;
        Activity splash = launchAgreed();
        // Lets the posted no-ad callback run and the fallback ad appear.
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splashBg).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.loading_text).getVisibility());
        View skip = splash.findViewById(R.id.skip_view);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // A skip click leads straight on without waiting for any countdown.
        skip.performClick();
        assertEquals(ActivityGPUCamera.class.getName(), started(splash));
    }
}

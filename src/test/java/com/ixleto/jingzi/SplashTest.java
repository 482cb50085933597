/*
 * Drives MySplashNew1Activity from the consent dialog through a splash ad to the next screen.
 * Refusing consent leaves the app, while agreeing stores the choice, fills splash_container with
 * an ad and then opens EmptyActivity, or ActivityGPUNewCamera once the camera is granted. Other
 * tests force failures through the static flags on GDTAdSdk and TTAdSdk and through the launch
 * count kept in PrefStore. @After clears the flags because they are static and would carry into
 * later tests.
 */
package com.ixleto.jingzi;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void answerAdsAgain() {
        GDTAdSdk.answerNoAd = false;
        GDTAdSdk.failStart = false;
        TTAdSdk.answerNoAd = false;
    }

    private static Activity launch() {
        Activity splash = Robolectric.buildActivity(MySplashNew1Activity.class).setup().get();
        // Runs the work posted during setup, so the consent dialog or the ad is in place when
        // launch returns.
        ShadowLooper.idleMainLooper();
        return splash;
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static PrefStore prefs() {
        return new PrefStore(RuntimeEnvironment.getApplication(), "lvjing");
    }

    /** Plays the splash ad out and names the screen opened after it. */
    private static String nextScreen(Activity splash) {
        // Six seconds is long enough for the ad to play out, for the next screen to start and for
        // the splash to finish.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void refusingThePrivacyTermsLeaves() {
        Activity splash = launch();
        dialogView(R.id.bt_dialogCancel).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(prefs().isAgreePrivacy());
        // Refusing leaves without starting any screen, so the queue of started intents is empty.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void agreeingIsStoredAndTheAdLeadsOn() throws Exception {
        Activity splash = launch();
        // In the consent dialog both links are visible, unlike the tip dialog in
        // EmptyActivityTest.
        assertEquals(View.VISIBLE, dialogView(R.id.dialogPrivacy).getVisibility());
        assertEquals(View.VISIBLE, dialogView(R.id.dialogClause).getVisibility());
        // tap spaces the two link clicks apart, so each one gets past the click guard and starts
        // its page.
        EmptyActivityTest.tap(dialogView(R.id.dialogPrivacy));
        assertEquals(PolicyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        EmptyActivityTest.tap(dialogView(R.id.dialogClause));
        assertEquals(UserClauseYZActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        dialogView(R.id.bt_dialogOk).performClick();
        assertTrue(prefs().isAgreePrivacy());
        ShadowLooper.idleMainLooper();
        // The ad adds exactly one child view to the splash container.
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
        // Without the camera permission the splash leads to the empty screen.
        assertEquals(EmptyActivity.class.getName(), nextScreen(splash));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Consent is already stored, so the second launch goes straight to the ad and then, with
        // the camera granted, to the camera screen.
        Activity again = launch();
        assertEquals(ActivityGPUNewCamera.class.getName(), nextScreen(again));
    }

    @Test
    public void whenTheGdtSdkFailsToStartTheTimeoutLeadsOn() {
        prefs().setAgreePrivacy(true);
        AppFlags.setGdtStarted(false);
        // With the SDK not started and its start made to fail, no ad ever shows; the timeout still
        // leads on to EmptyActivity.
        GDTAdSdk.failStart = true;
        assertEquals(EmptyActivity.class.getName(), nextScreen(launch()));
    }

    /** The Pangle splash asks for the screen less the 126 dp bottom banner, in pixels and in dp. */
    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void bannerHeightInPixelsFollowsTheDensity() {
        // xhdpi has a density of 2, so the 126 dp banner is 126 × 2 = 252 px.
        assertEquals(252, AppUtils.getBannerHeightPx(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void pangleAfterTheLaunchLimitAndEachNetworkFallsBackToTheOther() {
        prefs().setAgreePrivacy(true);
        // One launch past AppFlags.DEFAULT_LIMIT switches the splash to the TTAdSdk ad.
        prefs().setTxCount(AppFlags.DEFAULT_LIMIT + 1);
        assertEquals(EmptyActivity.class.getName(), nextScreen(launch()));

        // With TTAdSdk returning no ad, the splash falls back to GDTAdSdk, which fills the
        // container with one view.
        TTAdSdk.answerNoAd = true;
        Activity gdtInstead = launch();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewGroup) gdtInstead.findViewById(R.id.splash_container)).getChildCount());
        assertEquals(EmptyActivity.class.getName(), nextScreen(gdtInstead));

        // A count of 0 puts GDTAdSdk first; when it returns no ad, the TTAdSdk ad takes over, and
        // the user still lands on EmptyActivity.
        prefs().setTxCount(0);
        TTAdSdk.answerNoAd = false;
        GDTAdSdk.answerNoAd = true;
        assertEquals(EmptyActivity.class.getName(), nextScreen(launch()));
    }
}

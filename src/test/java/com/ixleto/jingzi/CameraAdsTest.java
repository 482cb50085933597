/*
 * Robolectric tests of which ad the camera screen places in its ad container. Each test adjusts
 * the stored count in the "lvjing" PrefStore, the SDK classes' answerNoAd flags or the default
 * time zone, starts the screen with CameraDevice as the camera shadow, and checks the container or
 * the dialogs. The @After method puts the flags and the zone back so the tests stay independent.
 */
package com.ixleto.jingzi;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class)
public class CameraAdsTest {

    @Before
    public void setUp() {
        CameraDevice.setUp(true);
    }

    @After
    public void answerAdsAgain() {
        GDTAdSdk.answerNoAd = false;
        TTAdSdk.answerNoAd = false;
        TimeZone.setDefault(zone);
    }

    /**
     * Captured when the test instance is created, before any test changes the default zone, so
     * answerAdsAgain can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    private static ViewGroup bannerAfterStart() {
        ActivityGPUNewCamera camera = Robolectric.buildActivity(ActivityGPUNewCamera.class).setup().get();
        // Runs the tasks posted during start, so the container is read only after they have run.
        ShadowLooper.idleMainLooper();
        return camera.findViewById(R.id.ad_container);
    }

    @Test
    public void gdtBannerUpToTheLaunchLimitThenPangle() {
        ViewGroup banner = bannerAfterStart();
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof UnifiedBannerView);

        // One past AppFlags.DEFAULT_LIMIT puts the stored count over the limit; the next start
        // must fill the container with a visible view that is not a UnifiedBannerView.
        new PrefStore(RuntimeEnvironment.getApplication(), "lvjing").setTxCount(AppFlags.DEFAULT_LIMIT + 1);
        ViewGroup express = bannerAfterStart();
        assertEquals(1, express.getChildCount());
        assertTrue(!(express.getChildAt(0) instanceof UnifiedBannerView));
        assertEquals(View.VISIBLE, express.getChildAt(0).getVisibility());
    }

    /** Between 0 and 3 o'clock, after the launch limit, a start shows Pangle's full-screen video, once. */
    @Test
    public void nightStartShowsOneFullScreenVideoThatATapCloses() {
        new PrefStore(RuntimeEnvironment.getApplication(), "lvjing").setTxCount(AppFlags.DEFAULT_LIMIT + 1);
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks an offset that makes local time 1 o'clock. For UTC hour 5, (1 − 5 + 36) % 24 − 12
        // gives −4 hours. For UTC hour 20 it gives +5, and 25 wraps to 1. The +36 keeps the
        // modulus positive, and the −12 keeps the offset between −12 and +11 hours.
        TimeZone.setDefault(new SimpleTimeZone(((1 - utcHour + 36) % 24 - 12) * 3600000, "night"));
        bannerAfterStart();
        ShadowLooper.idleMainLooper();
        List<Dialog> shown = new ArrayList<>();
        // Filtering by isShowing keeps only dialogs still open, and exactly one must be.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        assertEquals(1, shown.size());
        ((ViewGroup) shown.get(0).findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the first child of the dialog's content view must dismiss it.
        assertFalse(shown.get(0).isShowing());
    }

    @Test
    public void pangleWithoutAdFallsBackToGdtAndGdtWithoutAdLeavesNoBanner() {
        new PrefStore(RuntimeEnvironment.getApplication(), "lvjing").setTxCount(AppFlags.DEFAULT_LIMIT + 1);
        // With TTAdSdk answering no ad, the container falls back to a UnifiedBannerView; once
        // GDTAdSdk answers none as well, it stays empty.
        TTAdSdk.answerNoAd = true;
        ViewGroup banner = bannerAfterStart();
        assertTrue(banner.getChildAt(0) instanceof UnifiedBannerView);

        GDTAdSdk.answerNoAd = true;
        assertEquals(0, bannerAfterStart().getChildCount());
    }
}

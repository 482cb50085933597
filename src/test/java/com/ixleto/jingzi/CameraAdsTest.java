package com.ixleto.jingzi;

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
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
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
    }

    private static ViewGroup bannerAfterStart() {
        ActivityGPUNewCamera camera = Robolectric.buildActivity(ActivityGPUNewCamera.class).setup().get();
        ShadowLooper.idleMainLooper();
        return camera.findViewById(R.id.ad_container);
    }

    @Test
    public void gdtBannerUpToTheLaunchLimitThenPangle() {
        ViewGroup banner = bannerAfterStart();
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof UnifiedBannerView);

        new PrefStore(RuntimeEnvironment.getApplication(), "lvjing").setTxCount(AppFlags.DEFAULT_LIMIT + 1);
        ViewGroup express = bannerAfterStart();
        assertEquals(1, express.getChildCount());
        assertTrue(!(express.getChildAt(0) instanceof UnifiedBannerView));
        assertEquals(View.VISIBLE, express.getChildAt(0).getVisibility());
    }

    @Test
    public void pangleWithoutAdFallsBackToGdtAndGdtWithoutAdLeavesNoBanner() {
        new PrefStore(RuntimeEnvironment.getApplication(), "lvjing").setTxCount(AppFlags.DEFAULT_LIMIT + 1);
        TTAdSdk.answerNoAd = true;
        ViewGroup banner = bannerAfterStart();
        assertTrue(banner.getChildAt(0) instanceof UnifiedBannerView);

        GDTAdSdk.answerNoAd = true;
        assertEquals(0, bannerAfterStart().getChildCount());
    }
}

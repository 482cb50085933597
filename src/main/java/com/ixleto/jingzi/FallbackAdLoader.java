/*
 * Requests a full-screen splash ad sized to the screen and turns the SDK's callbacks into
 * AdResultListener calls. With show false, a rendered ad only reports onReady and is never
 * displayed. With show true, the ad is put in the container, reports onPresent when it appears,
 * then onDismissed followed by onReady when it closes. Load and render failures both end in
 * onFailed with the SDK's message.
 */
package com.ixleto.jingzi;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;

import ads.AdManagerHolder;

/**
 * The splash ad of the other network (Pangle), for when the GDT splash has no ad. Loading starts
 * at construction; the result reaches the listener.
 */
public class FallbackAdLoader {

    public FallbackAdLoader(Activity activity, final ViewGroup container, final AdResultListener listener,
                            String appId, String posId, final boolean show) {
        // Initialises the SDK here in case no earlier screen did; init does nothing after its
        // first call.
        AdManagerHolder.init(activity);
        TTAdNative adNative = AdManagerHolder.get().createAdNative(activity);
        AdSlot slot = new AdSlot.Builder().setCodeId(posId)
                .setImageAcceptedSize(AppUtils.getScreenWidthPx(activity), AppUtils.getScreenHeightPx(activity))
                .build();
        // Every outcome arrives through this listener; load success itself does nothing, because
        // the ad is handled once it has rendered.
        adNative.loadSplashAd(slot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                listener.onFailed(error.getMsg());
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                if (!show) {
                    listener.onReady();
                    return;
                }
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                        listener.onPresent();
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        listener.onDismissed();
                        listener.onReady();
                    }
                });
                // The container is cleared and made visible before the splash view goes in, so the
                // ad is its only child on screen.
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                ad.showSplashView(container);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                listener.onFailed(error.getMsg());
            }
        }, 3500);
    }
}

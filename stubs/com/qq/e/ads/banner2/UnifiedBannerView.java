/*
 * Stand-in for the GDT (Tencent) ad SDK, which cannot be had here: only the members the app calls.
 * It serves a plain placeholder ad and calls its listeners in the order the SDK does, on the main
 * looper; GDTAdSdk.answerNoAd (set by tests only) makes every request answer "no ad".
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

/**
 * A banner that shows the placeholder ad once loaded: received, then exposed.
 */
public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;
    private boolean destroyed;

    /**
     * posId is ignored in this stub, while the GDT SDK loads ads for that placement.
     */
    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        GDTAdSdk.answer(() -> {
            if (destroyed) {
                return;
            }
            removeAllViews();
            addView(GDTAdSdk.placeholder(getContext(), "广告"),
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADReceive();
            listener.onADExposure();
        }, () -> {
            if (!destroyed) {
                listener.onNoAD(new AdError(5004, "no ad"));
            }
        }, 0);
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}

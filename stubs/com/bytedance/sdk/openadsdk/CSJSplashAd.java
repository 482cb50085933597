/*
 * Stand-in for the Pangle (ByteDance) ad SDK, which cannot be had here: only the members the app
 * calls. It serves a plain placeholder ad and calls its listeners in the order the SDK does, on
 * the main looper; TTAdSdk.answerNoAd (set by tests only) makes every request answer "no ad".
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

/**
 * A splash ad shown for five seconds, then closed (close type 1); a tap on it closes it at once
 * (close type 2).
 */
public class CSJSplashAd {
    public static final long DURATION_MS = 5000;
    private SplashAdListener listener;
    private boolean closed;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void showSplashView(ViewGroup container) {
        View ad = TTAdSdk.placeholder(container.getContext(), "广告");
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSplashAdClick(CSJSplashAd.this);
                }
                close(2);
            }
        });
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The listener is set right after this call, so the show is reported on the next turn.
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSplashAdShow(CSJSplashAd.this);
                }
            }
        }, 0);
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                close(1);
            }
        }, DURATION_MS);
    }

    private void close(int type) {
        if (!closed) {
            closed = true;
            if (listener != null) {
                listener.onSplashAdClose(this, type);
            }
        }
    }
}

/*
 * Stand-in for the GDT (Tencent) ad SDK, which cannot be had here: only the members the app calls.
 * It serves a plain placeholder ad and calls its listeners in the order the SDK does, on the main
 * looper; GDTAdSdk.answerNoAd (set by tests only) makes every request answer "no ad".
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

/**
 * A splash ad of five seconds: loaded, presented, exposed, a tick a second, then dismissed. A tap
 * on the skip view dismisses it at once.
 */
public class SplashAD {
    public static final long DURATION_MS = 5000;
    private final Activity activity;
    private final View skipView;
    private final SplashADListener listener;
    private final int fetchDelay;
    private boolean loaded;
    private boolean dismissed;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this(activity, null, posId, listener, fetchDelay);
    }

    public SplashAD(Activity activity, View skipView, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipView = skipView;
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    /** Loads the ad; onADLoaded (or onNoAD) follows, and showAd shows it. */
    public void fetchAdOnly() {
        fetch(null);
    }

    public void fetchAndShowIn(ViewGroup container) {
        fetch(container);
    }

    private void fetch(final ViewGroup container) {
        // fetchDelay is the fetch timeout in the GDT SDK, where 0 means its default timeout; this
        // stub instead always waits exactly fetchDelay before answering, so 0 answers at once.
        GDTAdSdk.answer(() -> {
            loaded = true;
            listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
            if (container != null) {
                showAd(container);
            }
        }, () -> listener.onNoAD(new AdError(5004, "no ad")), fetchDelay);
    }

    public void showAd(ViewGroup container) {
        if (!loaded) {
            return;
        }
        container.removeAllViews();
        container.addView(GDTAdSdk.placeholder(activity, "广告"),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (skipView != null) {
            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        listener.onADPresent();
        listener.onADExposure();
        for (long left = DURATION_MS; left > 0; left -= 1000) {
            final long remaining = left;
            GDTAdSdk.post(new Runnable() {
                @Override
                public void run() {
                    if (!dismissed) {
                        listener.onADTick(remaining);
                    }
                }
            }, DURATION_MS - left);
        }
        GDTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, DURATION_MS);
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            listener.onADDismissed();
        }
    }
}

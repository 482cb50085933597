/*
 * Stand-in for the Pangle (ByteDance) ad SDK, which cannot be had here: only the members the app
 * calls. It serves a plain placeholder ad and calls its listeners in the order the SDK does, on
 * the main looper; TTAdSdk.answerNoAd (set by tests only) makes every request answer "no ad".
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * A full-screen video: shown in a dialog, complete after five seconds; a tap closes it, skipping
 * what is left.
 */
public class TTFullScreenVideoAd {
    public static final long DURATION_MS = 5000;
    private FullScreenVideoAdInteractionListener listener;
    private boolean complete;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The download listener is dropped in this stub, so it never hears progress, unlike the Pangle
     * SDK, which reports download state for app ads.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesId) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View ad = TTAdSdk.placeholder(activity, "广告");
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!complete) {
                    listener.onSkippedVideo();
                }
                dialog.dismiss();
                listener.onAdClose();
            }
        });
        dialog.setContentView(ad);
        dialog.show();
        listener.onAdShow();
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    complete = true;
                    listener.onVideoComplete();
                }
            }
        }, DURATION_MS);
    }
}

/*
 * Stand-in for the GDT (Tencent) ad SDK, which cannot be had here: only the members the app calls.
 * It serves a plain placeholder ad and calls its listeners in the order the SDK does, on the main
 * looper; GDTAdSdk.answerNoAd (set by tests only) makes every request answer "no ad".
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

/**
 * An interstitial: loadAD answers received then rendered; show() opens the placeholder in a
 * dialog (opened, exposed), and a tap on it closes it (closed).
 */
public class UnifiedInterstitialAD {
    private final Activity activity;
    private final UnifiedInterstitialADListener listener;
    private boolean valid;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setNegativeFeedbackListener(NegativeFeedbackListener listener) {
    }

    /**
     * Dropped in this stub, so video events never reach the media listener, as they do from the
     * GDT SDK.
     */
    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
    }

    /**
     * The option is dropped in this stub, unlike the GDT SDK, which applies it to video
     * interstitials.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void loadAD() {
        GDTAdSdk.answer(() -> {
            valid = true;
            listener.onADReceive();
            listener.onRenderSuccess();
        }, () -> listener.onNoAD(new AdError(5004, "no ad")), 0);
    }

    public boolean isValid() {
        return valid;
    }

    public void show() {
        if (!valid) {
            return;
        }
        valid = false;
        dialog = new Dialog(activity);
        View ad = GDTAdSdk.placeholder(activity, "广告");
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        dialog.setContentView(ad);
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            listener.onADClosed();
        }
        dialog = null;
    }

    public void destroy() {
        close();
        valid = false;
    }
}

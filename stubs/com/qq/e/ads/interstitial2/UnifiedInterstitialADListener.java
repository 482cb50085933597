/*
 * Stand-in for the GDT (Tencent) ad SDK, which cannot be had here: only the members the app calls.
 * It serves a plain placeholder ad and calls its listeners in the order the SDK does, on the main
 * looper; GDTAdSdk.answerNoAd (set by tests only) makes every request answer "no ad".
 */
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onVideoCached();

    void onNoAD(AdError error);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();

    void onRenderSuccess();

    void onRenderFail();
}

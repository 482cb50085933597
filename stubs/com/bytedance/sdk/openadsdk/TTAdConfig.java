/*
 * Stand-in for the Pangle (ByteDance) ad SDK, which cannot be had here: only the members the app
 * calls. It serves a plain placeholder ad and calls its listeners in the order the SDK does, on
 * the main looper; TTAdSdk.answerNoAd (set by tests only) makes every request answer "no ad".
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private final String appId;

    private TTAdConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(appId);
        }
    }
}

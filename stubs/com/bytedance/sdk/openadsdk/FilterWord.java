/*
 * Stand-in for the Pangle (ByteDance) ad SDK, which cannot be had here: only the members the app
 * calls. It serves a plain placeholder ad and calls its listeners in the order the SDK does, on
 * the main looper; TTAdSdk.answerNoAd (set by tests only) makes every request answer "no ad".
 */
package com.bytedance.sdk.openadsdk;

/** A reason the user may give for not liking an ad. */
public class FilterWord {
    private final String id;
    private final String name;

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

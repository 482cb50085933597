/*
 * Stand-in for the Pangle (ByteDance) ad SDK, which cannot be had here: only the members the app
 * calls. It serves a plain placeholder ad and calls its listeners in the order the SDK does, on
 * the main looper; TTAdSdk.answerNoAd (set by tests only) makes every request answer "no ad".
 */
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class DislikeInfo {
    private final List<FilterWord> filterWords;
    private final PersonalizationPrompt personalizationPrompt;

    public DislikeInfo(List<FilterWord> filterWords, PersonalizationPrompt personalizationPrompt) {
        this.filterWords = filterWords;
        this.personalizationPrompt = personalizationPrompt;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    public PersonalizationPrompt getPersonalizationPrompt() {
        return personalizationPrompt;
    }
}

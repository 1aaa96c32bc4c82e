// Stand-in for the Pangle ad SDK (com.pangle.cn:ads-sdk-pro, not served by the registry): the
// reasons a user may give for disliking an ad.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * An ad's filter words; stand-in ads carry no personalisation prompt.
 */
public class DislikeInfo {

    private final List<FilterWord> filterWords;

    DislikeInfo(List<FilterWord> filterWords) {
        this.filterWords = filterWords;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    public PersonalizationPrompt getPersonalizationPrompt() {
        return null;
    }
}

// Stand-in for the Pangle ad SDK (com.pangle.cn:ads-sdk-pro, not served by the registry): one
// dislike reason.
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A dislike reason, possibly with second-level options.
 */
public class FilterWord {

    private final String name;
    private final List<FilterWord> options = new ArrayList<>();

    public FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<FilterWord> getOptions() {
        return options;
    }

    public boolean hasSecondOptions() {
        return !options.isEmpty();
    }
}

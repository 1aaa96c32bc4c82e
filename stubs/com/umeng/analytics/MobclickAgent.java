// Stand-in for Umeng analytics (com.umeng.umsdk:common, not served by the registry): page
// collection settings. It only records them; nothing is collected.
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL
    }

    static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}

/*
 * Keeps the QQ numbers in public static fields filled by init.
 */
package com.im.conver.util;

/**
 * App-wide contact settings: the QQ numbers shown on the about screen and the policy pages.
 */
public class AppConfig {

    /**
     * Placeholder QQ number.
     */
    private static final String QQ = "800000000";

    public static String qq;
    public static String customerQq;

    static {
        // Runs on first use of the class, so qq and customerQq are set even if init is never
        // called.
        init();
    }

    /**
     * Sets the QQ numbers; LauncherActivity calls it at start.
     */
    public static void init() {
        // Both fields get the same value.
        qq = QQ;
        customerQq = QQ;
    }
}

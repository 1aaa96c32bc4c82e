/*
 * Bit helpers for packed ARGB ints.
 */
package com.im.conver.util;

/**
 * Colour helpers.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The colour with its alpha replaced by alpha (0..255).
     */
    public static int applyAlpha(int alpha, int color) {
        // E.g. alpha 0x80 with 0xFF336699 gives 0x80336699.
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}

/*
 * Stand-in for RangeSeekBar's thumb (com.github.Jay-Goo:RangeSeekBar, not served by the
 * registry): holds the thumb's value.
 */
package com.jaygoo.widget;

public class SeekBar {

    float progress;

    public float getProgress() {
        return progress;
    }
}

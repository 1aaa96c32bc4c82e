/*
 * Stand-in for Doodle's DoodlePen (com.github.1993hzw:Doodle, not served by the registry): BRUSH
 * and MOSAIC paint with the current DoodleColor, ERASER brings back the original picture.
 */
package cn.hzw.doodle;

public enum DoodlePen {
    /**
     * The library's DoodlePen also has COPY, TEXT and BITMAP; this stub has none of them.
     */
    BRUSH, MOSAIC, ERASER
}

package cn.hzw.doodle;

/**
 * Stand-in for Doodle's DoodlePen (com.github.1993hzw:Doodle, not served by the registry): BRUSH
 * and MOSAIC paint with the current DoodleColor, ERASER brings back the original picture.
 */
public enum DoodlePen {
    BRUSH, MOSAIC, ERASER
}

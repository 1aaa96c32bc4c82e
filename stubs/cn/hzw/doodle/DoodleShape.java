/*
 * Stand-in for Doodle's DoodleShape (com.github.1993hzw:Doodle, not served by the registry): only
 * free-hand strokes.
 */
package cn.hzw.doodle;

public enum DoodleShape {
    /**
     * The library also draws lines, arrows, circles and rectangles; this stub has only free-hand.
     */
    HAND_WRITE
}

package cn.hzw.doodle;

/**
 * Stand-in for Doodle's DoodleShape (com.github.1993hzw:Doodle, not served by the registry): only
 * free-hand strokes.
 */
public enum DoodleShape {
    HAND_WRITE
}

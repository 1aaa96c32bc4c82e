/*
 * Keeps the crop window's four sides as shared static state, one coordinate per enum constant,
 * visible to every user of the enum.
 */
package com.im.conver.view.crop.cropwindow.edge;

/**
 * The four edges of the crop window, each holding its coordinate in bitmap pixels: x for LEFT and
 * RIGHT, y for TOP and BOTTOM. There is one crop window on screen at a time.
 */
public enum Edge {
    // Opposite edges are two places apart.
    LEFT, TOP, RIGHT, BOTTOM;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public void offset(float distance) {
        coordinate += distance;
    }

    /**
     * The edge across the window from this one.
     */
    public Edge opposite() {
        // (ordinal + 2) % 4 maps 0↔2 and 1↔3, which is LEFT↔RIGHT and TOP↔BOTTOM.
        return values()[(ordinal() + 2) % 4];
    }

    /**
     * Whether this edge holds an x coordinate (LEFT or RIGHT).
     */
    public boolean isVertical() {
        return this == LEFT || this == RIGHT;
    }
}

package com.im.conver.view.crop.cropwindow.edge;

/**
 * A pair of edges: a primary edge and a secondary edge, which may be null.
 */
public class EdgePair {
    public Edge primary;
    /**
     * May be null when only the primary edge applies.
     */
    public Edge secondary;

    public EdgePair(Edge primary, Edge secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}

// Stands in for OpenMap's com.bbn.openmap.BufferedMapBean (OpenMap is not served by a registry): a
// map that paints its layers into an image and paints them again only when they need it.
package com.bbn.openmap;

public class BufferedMapBean extends MapBean {

    protected boolean needToRenderLayers = true;

    /** Marks the layers for painting again on the next paint. */
    protected void fireProjectionChanged() {
        needToRenderLayers = true;
        super.fireProjectionChanged();
    }
}

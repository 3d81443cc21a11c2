// Stands in for OpenMap's com.bbn.openmap.event.LayerEvent (OpenMap is not served by a registry):
// the layers a map gets (ADD, REMOVE, or REPLACE all).
package com.bbn.openmap.event;

import com.bbn.openmap.Layer;

public class LayerEvent extends java.util.EventObject {

    public static final int ADD = 400;
    public static final int REMOVE = 401;
    public static final int REPLACE = 402;

    private final int type;
    private final Layer[] layers;

    public LayerEvent(Object source, int type, Layer[] layers) {
        super(source);
        this.type = type;
        this.layers = layers;
    }

    public int getType() {
        return type;
    }

    public Layer[] getLayers() {
        return layers;
    }
}

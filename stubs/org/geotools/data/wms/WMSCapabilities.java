// Stand-in for GeoTools' WMS module (not served by a registry): what a map server offers, here its layers.
package org.geotools.data.wms;

import java.util.Collections;
import java.util.List;

import org.geotools.data.ows.Layer;

public class WMSCapabilities {
    private final List<Layer> layers;

    public WMSCapabilities(List<Layer> layers) {
        this.layers = Collections.unmodifiableList(layers);
    }

    /** All layers in document order, groups before the layers they hold. */
    public List<Layer> getLayerList() {
        return layers;
    }
}

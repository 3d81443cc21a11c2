// Stands in for OpenMap's com.bbn.openmap.gui.LayerHandler (OpenMap is not served by a registry):
// makes the layers the properties name: prefix.layers lists the markers of all layers,
// prefix.startUpLayers those shown at start; marker.class is the layer's class, which gets
// setProperties(marker, props).
package com.bbn.openmap.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import com.bbn.openmap.Layer;

public class LayerHandler {

    private final Map<String, Layer> layers = new LinkedHashMap<String, Layer>();
    private final List<Layer> mapLayers = new ArrayList<Layer>();

    public LayerHandler(String prefix, Properties props) {
        for (String marker : markers(props.getProperty(prefix + ".layers"))) {
            String className = props.getProperty(marker + ".class");
            // A layer without a marker.class property, or whose class cannot be created, throws
            // here; OpenMap's LayerHandler logs a warning and skips that layer instead.
            if (className == null) throw new IllegalArgumentException("no " + marker + ".class property for layer " + marker);
            Layer layer;
            try {
                layer = (Layer) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("can not create layer " + marker + " of class " + className + ": " + e, e);
            }
            layer.setProperties(marker, props);
            layers.put(marker, layer);
        }
        for (String marker : markers(props.getProperty(prefix + ".startUpLayers"))) {
            Layer layer = layers.get(marker);
            if (layer != null) mapLayers.add(layer);
        }
    }

    private static List<String> markers(String list) {
        List<String> res = new ArrayList<String>();
        if (list == null) return res;
        StringTokenizer tokenizer = new StringTokenizer(list, " ,;\t");
        while (tokenizer.hasMoreTokens()) res.add(tokenizer.nextToken());
        return res;
    }

    public Layer[] getLayers() {
        return layers.values().toArray(new Layer[layers.size()]);
    }

    public Layer[] getMapLayers() {
        return mapLayers.toArray(new Layer[mapLayers.size()]);
    }
}

/*
 * Holds a map layer's id, fixed at construction, and returns it through Identifiable.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Identifiable;

public class MapLayerDescriptor implements Identifiable{
    private final String id;

    public MapLayerDescriptor(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

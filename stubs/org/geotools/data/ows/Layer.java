// Stand-in for GeoTools' OWS module (not served by a registry): a layer named in the capabilities of a map server.
package org.geotools.data.ows;

public class Layer {
    private final String name;
    private final String title;
    private final boolean queryable;
    private final Layer parent;

    public Layer(String name, String title, boolean queryable, Layer parent) {
        this.name = name;
        this.title = title;
        this.queryable = queryable;
        this.parent = parent;
    }

    /** Null for a layer that only groups other layers. */
    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public boolean isQueryable() {
        return queryable;
    }

    public Layer getParent() {
        return parent;
    }

    public String toString() {
        return name == null ? String.valueOf(title) : name;
    }
}

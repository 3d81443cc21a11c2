// Stand-in for GeoTools (not served by a registry): the JTS geometry factory with default precision.
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.GeometryFactory;

public final class JTSFactoryFinder {
    private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

    private JTSFactoryFinder() {
    }

    public static GeometryFactory getGeometryFactory() {
        return GEOMETRY_FACTORY;
    }
}

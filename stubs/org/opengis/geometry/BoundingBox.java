// Stand-in for GeoAPI's BoundingBox (GeoTools' GeoAPI, not served by a registry): a 2D extent in a coordinate reference system.
package org.opengis.geometry;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

public interface BoundingBox {
    double getMinX();

    double getMaxX();

    double getMinY();

    double getMaxY();

    CoordinateReferenceSystem getCoordinateReferenceSystem();
}

// Stand-in for GeoAPI's feature model (GeoTools' GeoAPI, not served by a registry): the type of a geometry attribute.
package org.opengis.feature.type;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

public interface GeometryType extends PropertyType {
    CoordinateReferenceSystem getCoordinateReferenceSystem();
}

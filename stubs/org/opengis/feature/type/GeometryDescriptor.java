// Stand-in for GeoAPI's feature model (GeoTools' GeoAPI, not served by a registry): the geometry attribute of a feature type.
package org.opengis.feature.type;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

public interface GeometryDescriptor extends AttributeDescriptor {
    GeometryType getType();

    CoordinateReferenceSystem getCoordinateReferenceSystem();
}

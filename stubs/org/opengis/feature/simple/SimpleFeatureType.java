// Stand-in for GeoAPI's feature model (GeoTools' GeoAPI, not served by a registry): the schema of features with a flat list of attributes.
package org.opengis.feature.simple;

import java.util.List;

import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.Name;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public interface SimpleFeatureType {
    Name getName();

    String getTypeName();

    List<AttributeDescriptor> getAttributeDescriptors();

    GeometryDescriptor getGeometryDescriptor();

    CoordinateReferenceSystem getCoordinateReferenceSystem();
}

// Stand-in for GeoTools (not served by a registry): the geometry attribute of a feature type.
package org.geotools.feature.type;

import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.GeometryType;
import org.opengis.feature.type.Name;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class GeometryDescriptorImpl extends AttributeDescriptorImpl implements GeometryDescriptor {
    public GeometryDescriptorImpl(GeometryType type, Name name, int minOccurs, int maxOccurs, boolean nillable, Object defaultValue) {
        super(type, name, minOccurs, maxOccurs, nillable, defaultValue);
    }

    public GeometryType getType() {
        return (GeometryType) super.getType();
    }

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return getType().getCoordinateReferenceSystem();
    }
}

// Stand-in for GeoAPI's feature model (GeoTools' GeoAPI, not served by a registry): one attribute of a feature type.
package org.opengis.feature.type;

public interface AttributeDescriptor {
    Name getName();

    String getLocalName();

    PropertyType getType();

    int getMinOccurs();

    int getMaxOccurs();

    boolean isNillable();

    Object getDefaultValue();
}

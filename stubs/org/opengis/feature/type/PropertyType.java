// Stand-in for GeoAPI's feature model (GeoTools' GeoAPI, not served by a registry): the type of an attribute, its Java class.
package org.opengis.feature.type;

public interface PropertyType {
    Name getName();

    Class<?> getBinding();
}

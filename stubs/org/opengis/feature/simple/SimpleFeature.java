// Stand-in for GeoAPI's feature model (GeoTools' GeoAPI, not served by a registry): one feature with a flat list of attributes.
package org.opengis.feature.simple;

public interface SimpleFeature {
    String getID();

    SimpleFeatureType getFeatureType();

    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    Object getDefaultGeometry();

    void setDefaultGeometry(Object geometry);
}

// Stand-in for GeoTools (not served by a registry): a source of feature types (a shape file, a WFS or ArcSDE server).
package org.geotools.data;

import java.io.IOException;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public interface DataStore {
    String[] getTypeNames() throws IOException;

    SimpleFeatureType getSchema(String typeName) throws IOException;

    void createSchema(SimpleFeatureType featureType) throws IOException;

    FeatureSource<SimpleFeatureType, SimpleFeature> getFeatureSource(String typeName) throws IOException;

    void dispose();
}

// Stand-in for GeoTools (not served by a registry): read and write access to the features of one type.
package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;

public interface FeatureStore<T, F> extends FeatureSource<T, F> {
    void addFeatures(FeatureCollection<T, F> features) throws IOException;
}

// Stand-in for GeoTools (not served by a registry): read access to the features of one type.
package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;
import org.geotools.geometry.jts.ReferencedEnvelope;

public interface FeatureSource<T, F> {
    ResourceInfo getInfo();

    T getSchema();

    FeatureCollection<T, F> getFeatures(Query query) throws IOException;

    ReferencedEnvelope getBounds() throws IOException;

    /** Null when no feature matches. */
    ReferencedEnvelope getBounds(Query query) throws IOException;

    /** -1 when the count is not known without reading all features. */
    int getCount(Query query) throws IOException;
}

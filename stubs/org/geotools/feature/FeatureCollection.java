// Stand-in for GeoTools (not served by a registry): features of one schema.
package org.geotools.feature;

import java.util.Iterator;

public interface FeatureCollection<T, F> extends Iterable<F> {
    T getSchema();

    int size();

    FeatureIterator<F> features();

    default Iterator<F> iterator() {
        final FeatureIterator<F> features = features();
        return new Iterator<F>() {
            public boolean hasNext() {
                boolean res = features.hasNext();
                if (!res) features.close();
                return res;
            }

            public F next() {
                return features.next();
            }
        };
    }
}

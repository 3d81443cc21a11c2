// Stand-in for GeoTools (not served by a registry): walks the features of a collection; close when done.
package org.geotools.feature;

public interface FeatureIterator<F> extends AutoCloseable {
    boolean hasNext();

    F next();

    void close();
}

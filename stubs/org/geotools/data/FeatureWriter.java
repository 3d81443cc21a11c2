// Stand-in for GeoTools (not served by a registry): appends or changes the features of a data store; next gives a
// feature to fill, write stores it.
package org.geotools.data;

import java.io.IOException;

public interface FeatureWriter<T, F> extends AutoCloseable {
    T getFeatureType();

    boolean hasNext() throws IOException;

    F next() throws IOException;

    void write() throws IOException;

    void remove() throws IOException;

    void close() throws IOException;
}

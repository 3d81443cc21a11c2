// Stand-in for GeoTools' GeoJSON module (not served by a registry): reads the features of a GeoJSON document.
// GeoTools' feature model is not available, so getFeatures fails with an IOException saying so.
package org.geotools.data.geojson;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.geotools.feature.FeatureCollection;

public class GeoJSONReader implements Closeable {
    private final InputStream inputStream;

    public GeoJSONReader(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public FeatureCollection<?, ?> getFeatures() throws IOException {
        throw new IOException("GeoJSON features can not be read in this build (GeoTools is not available)");
    }

    public void close() throws IOException {
        inputStream.close();
    }
}

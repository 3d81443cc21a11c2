// Stand-in for GeoTools (not served by a registry): a shape file as data store. Writing GeoTools features to a
// shape file needs GeoTools' geometry engine, which is not available, so createSchema fails with an
// IOException saying so.
package org.geotools.data.shapefile;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.data.FeatureWriter;
import org.geotools.data.Transaction;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class ShapefileDataStore implements DataStore {
    private final URL url;
    private Charset stringCharset = Charset.forName("ISO-8859-1");

    public ShapefileDataStore(URL url) {
        this.url = url;
    }

    public void setCharset(Charset charset) {
        this.stringCharset = charset;
    }

    public FeatureWriter<SimpleFeatureType, SimpleFeature> getFeatureWriter(String typeName, Transaction transaction) throws IOException {
        throw unavailable();
    }

    public void setStringCharset(Charset stringCharset) {
        this.stringCharset = stringCharset;
    }

    public Charset getStringCharset() {
        return stringCharset;
    }

    public String[] getTypeNames() throws IOException {
        throw unavailable();
    }

    public SimpleFeatureType getSchema(String typeName) throws IOException {
        throw unavailable();
    }

    public void createSchema(SimpleFeatureType featureType) throws IOException {
        throw unavailable();
    }

    public FeatureSource<SimpleFeatureType, SimpleFeature> getFeatureSource(String typeName) throws IOException {
        throw unavailable();
    }

    public FeatureSource<SimpleFeatureType, SimpleFeature> getFeatureSource() throws IOException {
        throw unavailable();
    }

    public void forceSchemaCRS(CoordinateReferenceSystem crs) throws IOException {
        throw unavailable();
    }

    public void dispose() {
    }

    private IOException unavailable() {
        return new IOException("GeoTools shape file access is not available in this build: " + url);
    }
}

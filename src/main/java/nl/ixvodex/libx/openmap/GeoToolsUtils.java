/*
 * Cuts the features of one data store layer that fall inside a bounding box and writes them as a
 * lat/long file. writeSllFile queries the layer with a BBOX filter on its geometry property, and
 * writes the result to a temporary shapefile beside the target through writeShapeFile. It then
 * deletes that shapefile's companion files, reads the shapes back with the layer's geodatum, and
 * writes the sll file from them. writeShapeFile creates a new shapefile store at the file's URL,
 * writes the schema and the features with the given charset, and disposes the store on success or
 * failure.
 */
package nl.ixvodex.libx.openmap;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.util.geodatum.WktPoint;
import nl.ixvodex.lib.esri.EsriShapeFileReader;
import nl.ixvodex.lib.esri.EsriShapeFileUtils;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

import org.geotools.data.DataStore;
import org.geotools.data.DefaultQuery;
import org.geotools.data.FeatureSource;
import org.geotools.data.FeatureStore;
import org.geotools.data.Query;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.FeatureCollection;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.spatial.BBOX;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeographicCRS;

public class GeoToolsUtils {
    private GeoToolsUtils() {}
    
    public static void writeSllFile(File sllFile,Charset charSet, DataStore dataStore, String layerName,double minX,double maxX,double minY,double maxY) throws Exception {
        FeatureSource<SimpleFeatureType, SimpleFeature> soureFeatureSource = dataStore.getFeatureSource(layerName);
        // The layer's WKT is taken before anything is written; it later gives the reader the
        // geodatum of the shapes.
        String wkt=soureFeatureSource.getInfo().getCRS().toWKT();
        // The temporary shapefile has the sll file's base name with extension shp, and is deleted
        // once its shapes are read.
        File shapeFile = FileUtils.getFileWithOtherExtension(sllFile, "shp");
    		SimpleFeatureType schema=dataStore.getSchema(layerName);
        String geometryPropertyName = schema.getGeometryDescriptor().getLocalName();

        CoordinateReferenceSystem coordinateSystem=schema.getGeometryDescriptor().getCoordinateReferenceSystem();
        FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(null);
        // A geographic CRS whose WKT contains "4326" is treated as latitude-first. The box is then built with
        // the Y and X ranges swapped, and the shapes read back are swapped again before writing.
        boolean swapXY = coordinateSystem instanceof GeographicCRS && coordinateSystem.toWKT().contains("4326");
        ReferencedEnvelope bbox = swapXY?
        		new ReferencedEnvelope(minY,maxY,minX,maxX, coordinateSystem):
        		new ReferencedEnvelope(minX,maxX,minY,maxY, coordinateSystem);
        // Only features that pass this filter against the schema's geometry property reach the
        // temporary shapefile.
        BBOX box=ff.bbox(ff.property(geometryPropertyName),bbox);
        Query query = new DefaultQuery(layerName, box);
        FeatureCollection<SimpleFeatureType, SimpleFeature> features = soureFeatureSource.getFeatures(query);
		writeShapeFile(shapeFile, charSet, features);
        // The shx, fix, prj and qix companions are deleted before reading; the results of these
        // deletes are not checked.
        FileUtils.getFileWithOtherExtension(shapeFile, "shx").delete();
        FileUtils.getFileWithOtherExtension(shapeFile, "fix").delete();
        FileUtils.getFileWithOtherExtension(shapeFile, "prj").delete();
        FileUtils.getFileWithOtherExtension(shapeFile, "qix").delete();
		EsriShapeFileReader reader=new EsriShapeFileReader(shapeFile, WktPoint.getGeoDatum(wkt), false);
		GeoMultiPoints shapes;
		ShapeFileType esriShapeType;
		// The reader is closed in finally, so its file is released before shapeFile.delete even
		// when readAll throws.
		try {
		    shapes=reader.readAll();
		    esriShapeType=reader.getShapeType(); 
		} finally {
		    reader.close();
		}
        shapeFile.delete();
        if (swapXY) shapes = shapes.swapXY();
        EsriShapeFileUtils.createLatLongFile(sllFile, shapes, esriShapeType, shapeFile);
    }
    public static void writeShapeFile(File file,Charset charSet, FeatureCollection<SimpleFeatureType, SimpleFeature> features) throws IOException {
        ShapefileDataStoreFactory dataStoreFactory = new ShapefileDataStoreFactory();
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            params.put("url", file.toURI().toURL());
        } catch (MalformedURLException e) {
            // A file URI always forms a valid URL, so this checked exception is only wrapped.
            throw new RuntimeException(e);
        }
        ShapefileDataStore dataStore = (ShapefileDataStore)dataStoreFactory.createNewDataStore(params);
        // The charset set here decides how the attribute texts of the new shapefile are encoded.
        dataStore.setStringCharset(charSet);  
        try {
            SimpleFeatureType schema= features.getSchema();
            dataStore.createSchema(schema);
            FeatureStore<SimpleFeatureType, SimpleFeature> featureStore = (FeatureStore<SimpleFeatureType, SimpleFeature>) dataStore.getFeatureSource();
            featureStore.addFeatures(features);
            dataStore.forceSchemaCRS(features.getSchema().getCoordinateReferenceSystem());
        } finally {
            // The store is disposed in finally, so it is released even when createSchema or
            // addFeatures throws.
            dataStore.dispose();
        }
    }
}

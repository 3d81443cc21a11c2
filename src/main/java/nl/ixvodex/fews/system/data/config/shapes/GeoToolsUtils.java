/*
 * Moves GeoTools feature data into shapefiles and derived output files, and turns the program's
 * polygon and line geometries into JTS geometries. writeSllAndDbfFile drives the export. It
 * filters the source to an extent and writes an intermediate shapefile through writeShapeFile. It
 * then reads that file back, writes the lat-long file and a dbz copy of the attribute table, and
 * deletes the intermediate files. Shapefile writing keeps one shape type per file and renames
 * attribute names longer than ten characters. It returns a map that translates those names back.
 * LOCK is a shared lock that other code takes around GeoTools coordinate work.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.geodatum.WktGeoToolsGeoDatums;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.coverage.LineGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileUtils;

import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.data.FeatureWriter;
import org.geotools.data.Query;
import org.geotools.data.Transaction;
import org.geotools.data.geojson.GeoJSONReader;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.NameImpl;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.feature.type.AttributeDescriptorImpl;
import org.geotools.geometry.jts.JTS;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.util.factory.GeoTools;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.Name;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public final class GeoToolsUtils {
    /**
     * Taken by WktPointFactory around CRS parsing and transform lookup; no method of this class
     * takes it.
     */
    public static final AutoLock LOCK = new AutoLock("geotools");

    private GeoToolsUtils() {
    }

    static void writeSllAndDbfFile(File file, Charset charset, DataStore dataStore, String typeNames, @Nullable ShapeType shapeType, Filter extentFilter,
                                   final Set<ShapeType> foundShapeTypes) throws Exception {
        // The intermediate shapefile, its dbf and the dbz output all sit next to file, sharing its
        // base name with swapped extensions.
        File intermediateShapeFile = FileUtils.getFileWithOtherExtension(file, "shp");
        File dbfFile = FileUtils.getFileWithOtherExtension(intermediateShapeFile, "dbf");
        File dbzFile = FileUtils.getFileWithOtherExtension(intermediateShapeFile, "dbz");
        try {
            FeatureSource<SimpleFeatureType, SimpleFeature> featureSource = dataStore.getFeatureSource(typeNames);
            // The source CRS as WKT is kept so that reading the intermediate file back uses the
            // source datum.
            String wktCrs = featureSource.getInfo().getCRS().toWKT();
            // Only features passing extentFilter are queried, with all their properties.
            FeatureCollection<SimpleFeatureType, SimpleFeature> featureCollection = featureSource.getFeatures(new Query(typeNames, extentFilter, Query.ALL_PROPERTIES));
            // The mapping is null when writeShapeFile took its schema-only path; it is passed to
            // DBaseUtils.copy as is.
            Map<String, String> attributeNameMapping = GeoToolsUtils.writeShapeFile(intermediateShapeFile, shapeType, charset, featureCollection, foundShapeTypes);
            GeoMultiPoints slatlons;
            ShapeFileType type;
            // The reader is closed before the lat-long file is written from the points and shape
            // type it returned.
            try (ShapeFileReader reader = new ShapeFileReader(intermediateShapeFile, WktGeoToolsGeoDatums.get(wktCrs, null), false)) {
                slatlons = reader.readAll();
                type = reader.getType();
            }
            ShapeFileUtils.createLatLongFile(file, slatlons, type, intermediateShapeFile);
            // The dbf written with shortened names is copied to the dbz file, using the mapping
            // between shortened and original attribute names.
            DBaseUtils.copy(dbfFile, dbzFile, null, attributeNameMapping);
        } finally {
            // Runs on failure too; of the files named here, only file and the dbz remain
            // afterwards.
            FileUtils.deleteIfExists(intermediateShapeFile);
            FileUtils.deleteIfExists(dbfFile);
            FileUtils.deleteIfExists(FileUtils.getFileWithOtherExtension(intermediateShapeFile, "shx"));
            FileUtils.deleteIfExists(FileUtils.getFileWithOtherExtension(intermediateShapeFile, "fix"));
            FileUtils.deleteIfExists(FileUtils.getFileWithOtherExtension(intermediateShapeFile, "prj"));
            FileUtils.deleteIfExists(FileUtils.getFileWithOtherExtension(intermediateShapeFile, "qix"));
        }
    }

    /**
     * The features are fetched before try-with-resources closes the reader; the cast to simple
     * features is unchecked.
     */
    static FeatureCollection<SimpleFeatureType, SimpleFeature> readGeoJSonFile(File file) throws IOException {
        try (GeoJSONReader reader = new GeoJSONReader(FileUtils.newBufferedInputStream(file))) {
            return (FeatureCollection<SimpleFeatureType, SimpleFeature>) reader.getFeatures();
        }
    }

    static Filter getExtentFilter(DataStore dataStore, String typeNames, double minx, double miny, double maxx, double maxy) throws IOException {
        // Only include the features within the extent.
        String geometryPropertyName = dataStore.getSchema(typeNames).getGeometryDescriptor().getLocalName();

        // Because the filter tests intersection with the box, features that only partly overlap
        // the extent pass as well.
        org.locationtech.jts.geom.Polygon jtsBounds = JTS.toGeometry(new Envelope(minx, miny, maxx, maxy));
        FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());
        return ff.intersects(ff.property(geometryPropertyName), ff.literal(jtsBounds));
    }

    @Nullable
    public static Map<String, String> writeShapeFile(File file, @Nullable ShapeType requestedShapeType, final Charset charset, FeatureCollection<
            SimpleFeatureType, SimpleFeature> featureCollection, Set<ShapeType> foundShapeTypes) throws IOException {
        Class<?> geometryType = featureCollection.getSchema().getGeometryDescriptor().getType().getBinding();
        // Schemas whose geometry binds to a Geometry type take the feature-writing path. The
        // branch below is used only when the binding is not a Geometry type, no shape type is
        // requested, and every name fits ten characters.
        if (Geometry.class.isAssignableFrom(geometryType) || requestedShapeType != null || containsLongName(featureCollection.getSchema()))
            return createShapeFileForForSingleShapeType(featureCollection, requestedShapeType, file, charset, foundShapeTypes);

        // Creates only the schema and forces its CRS; no features are written, and null is
        // returned, so callers get no name mapping.
        ShapefileDataStoreFactory shapeFileDataStoreFactory = new ShapefileDataStoreFactory();
        Map<String, Serializable> params = new HashMap<>();
        try {
            // A MalformedURLException from the file path is rethrown unchecked.
            CollectionUtils.extend(params, ShapefileDataStoreFactory.URLP.key, file.toURI().toURL());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        ShapefileDataStore dataStore = (ShapefileDataStore) shapeFileDataStoreFactory.createNewDataStore(params);
        dataStore.setCharset(charset);
        try {
            dataStore.createSchema(featureCollection.getSchema());
            dataStore.forceSchemaCRS(featureCollection.getSchema().getCoordinateReferenceSystem());
        } finally {
            // Disposed in finally, so the store's files are released even when schema creation
            // fails.
            dataStore.dispose();
        }
        return null;
    }

    /**
     * Writes features of only one shape type: the requested one, or else the type of the first
     * feature that has a geometry. Every other type met is added to foundShapeTypes, and its
     * features are skipped. For example, with no request and features Point, Polygon, Point, both
     * points are written and foundShapeTypes gets POINT and POLYGON. The returned map links
     * shapefile attribute names to source names and back.
     */
    private static Map<String, String> createShapeFileForForSingleShapeType(FeatureCollection<SimpleFeatureType, SimpleFeature> featureCollection,
                                                                            @Nullable ShapeType requestedShapeType, File file, final Charset charset, Set<ShapeType> foundShapeTypes) throws IOException {
        ShapefileDataStore dataStore = null;
        FeatureWriter<SimpleFeatureType, SimpleFeature> writer = null;
        ShapeType shapeType = requestedShapeType;
        Map<String, String> attributeNameMapping = new HashMap<>();
        FeatureIterator<SimpleFeature> iterator = null;
        try {
            iterator = featureCollection.features();
            while (iterator.hasNext()) {
                SimpleFeature feature = iterator.next();
                // Features without a geometry are skipped and do not take part in choosing the
                // shape type.
                if (feature.getDefaultGeometry() == null)
                    continue;
                ShapeType featureShapeType = getShapeType(feature.getDefaultGeometry().getClass());
                // getShapeType gives null for geometry classes other than points, lines and
                // polygons and their multi forms; this assert checks that only when assertions are
                // enabled.
                assert featureShapeType != null;
                if (shapeType != null && shapeType != featureShapeType) {
                    foundShapeTypes.add(featureShapeType);
                    continue;
                }

                // The schema is built from the first written feature, so the shapefile's geometry
                // class matches the chosen type.
                if (writer == null) {
                    shapeType = featureShapeType;
                    SimpleFeatureType shapeFileType = convert(featureCollection.getSchema(), getShapeClass(shapeType), attributeNameMapping);
                    dataStore = new ShapefileDataStore(file.toURL());
                    dataStore.setCharset(charset);
                    dataStore.createSchema(shapeFileType);
                    CoordinateReferenceSystem crs = featureCollection.getSchema().getCoordinateReferenceSystem();
                    if (crs != null)
                        dataStore.forceSchemaCRS(crs);
                    // The shapefile store names its feature type after the file's base name, so
                    // the writer is opened under that name.
                    writer = dataStore.getFeatureWriter(FileUtils.getNameWithoutExt(file), Transaction.AUTO_COMMIT);
                    foundShapeTypes.add(featureShapeType);
                }
                SimpleFeature shapeFeature = writer.next();
                for (AttributeDescriptor descriptor : shapeFeature.getFeatureType().getAttributeDescriptors()) {
                    String shapeName = descriptor.getLocalName();
                    // Geometry descriptors are looked up by their own name; other shape names go
                    // through the mapping, e.g. RENAMED_0 back to the original long name.
                    String attributeName = descriptor instanceof GeometryDescriptor ? shapeName : attributeNameMapping.get(shapeName);
                    shapeFeature.setAttribute(shapeName, feature.getAttribute(attributeName));
                }
                // The geometry is set directly from the source's default geometry after the
                // attribute copy.
                shapeFeature.setDefaultGeometry(feature.getDefaultGeometry());
                writer.write();
            }
            // When no feature was written, an empty Point shapefile is still created, and convert
            // still fills the mapping.
            if (writer == null) {
                dataStore = new ShapefileDataStore(file.toURL());
                dataStore.setCharset(charset);
                dataStore.createSchema(convert(featureCollection.getSchema(), Point.class, attributeNameMapping));
                writer = dataStore.getFeatureWriter(dataStore.getTypeNames()[0], Transaction.AUTO_COMMIT);
            }
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } finally {
                if (dataStore != null)
                    dataStore.dispose();
                if (iterator != null)
                    iterator.close();
            }
        }
        return attributeNameMapping;
    }

    public static org.locationtech.jts.geom.Polygon createPolygon(PolygonGeometry geometry) {
        // Builds polygons from every item's parts in order, but only the first polygon of the
        // whole built array is returned.
        ArrayBuilder<org.locationtech.jts.geom.Polygon> polygonBuilder = Clasz.get(org.locationtech.jts.geom.Polygon.class).newArrayBuilder();
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
        for (int i = 0; i < geometry.size(); i++) {
            GeoMultiPoint multiPoint = geometry.getPolygon(i, null);
            determineGeometry(polygonBuilder, geometryFactory, multiPoint);
        }
        org.locationtech.jts.geom.Polygon[] geometries = polygonBuilder.build();
        return geometries[0];
    }

    /**
     * Same construction as createPolygon, but all polygons of all items go into one MultiPolygon.
     */
    public static org.locationtech.jts.geom.MultiPolygon createMultiPolygon(PolygonsGeometry geometry) {
        ArrayBuilder<org.locationtech.jts.geom.Polygon> polygonBuilder = Clasz.get(org.locationtech.jts.geom.Polygon.class).newArrayBuilder();
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
        for (int i = 0; i < geometry.size(); i++) {
            GeoMultiPoint multiPoint = geometry.getPolygon(i, null);
            determineGeometry(polygonBuilder, geometryFactory, multiPoint);
        }
        org.locationtech.jts.geom.Polygon[] geometries = polygonBuilder.build();
        return geometryFactory.createMultiPolygon(geometries);
    }

    /**
     * Each part becomes a ring. A part that is not a hole starts a new polygon as its exterior
     * ring, and the hole parts that follow it become that polygon's interior rings. For example,
     * parts outer, hole, hole, outer give two polygons, the first with two holes. The first part
     * is always taken as an exterior ring.
     */
    private static void determineGeometry(ArrayBuilder<org.locationtech.jts.geom.Polygon> polygonBuilder,
                                          GeometryFactory geometryFactory, GeoMultiPoint multiPoint) {
        int capacity = multiPoint.size();
        int partCount = multiPoint.getPartCount();
        byte[] buffer = new byte[multiPoint.getMinByteBufferSize()];
        double[] xss = new double[capacity];
        double[] yss = new double[capacity];
        multiPoint.readXYs(xss, yss, buffer);
        int[] partOffsets = new int[partCount + 1];
        multiPoint.readPartOffSets(partOffsets, buffer);
        // validateHoles gets scratch arrays sized to the point count and is called before the
        // isHole queries below.
        multiPoint.validateHoles(buffer, new float[capacity], new float[capacity], new int[capacity]);
        // A closing offset equal to the point count lets the last part end at the end of the
        // coordinates. For example, 9 points with offsets 0 and 5 give part 0 as points 0 to 4 and
        // part 1 as points 5 to 8.
        partOffsets[partCount] = capacity;
        ArrayBuilder<LinearRing> interiorRings = Clasz.get(LinearRing.class).newArrayBuilder();
        int partIndex = 0;
        while (partIndex < partCount) {
            // each part that does not follow as a hole starts a new polygon
            LinearRing exteriorRing = createLinearRing(geometryFactory, xss, yss, partOffsets[partIndex], partOffsets[partIndex + 1]);
            // Cleared per polygon so holes of the previous polygon are not carried over.
            interiorRings.clear();
            partIndex++;
            for (; partIndex < partCount && multiPoint.isHole(partIndex); partIndex++) {
                LinearRing interiorRing = createLinearRing(geometryFactory, xss, yss, partOffsets[partIndex], partOffsets[partIndex + 1]);
                interiorRings.add(interiorRing);
            }
            org.locationtech.jts.geom.Polygon polygon = geometryFactory.createPolygon(exteriorRing, interiorRings.build());
            polygonBuilder.add(polygon);
        }
    }

    /**
     * Copies points from startIndex up to, but not including, endIndex; JTS rejects a ring that is
     * not closed or has fewer than four points.
     */
    private static LinearRing createLinearRing(GeometryFactory geometryFactory, double[] xss, double[] yss, int startIndex, int endIndex) {
        int size = endIndex - startIndex;
        Coordinate[] coordinates = new Coordinate[size];
        for (int i = 0; i < size; i++) {
            coordinates[i] = new Coordinate(xss[startIndex + i], yss[startIndex + i]);
        }
        return geometryFactory.createLinearRing(coordinates);
    }

    /**
     * Copies the schema with the geometry bound to geometryClass and renames non-geometry
     * attributes longer than ten characters, the dBase field name limit. Renamed names are
     * numbered in order of appearance: the first long name becomes RENAMED_0, the next RENAMED_1.
     * For renamed attributes the mapping holds both directions; every other name maps to itself.
     */
    private static SimpleFeatureType convert(SimpleFeatureType featureType, Class<?> geometryClass, Map<String, String> attributeNameMapping) {
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        int number = 0;
        for (AttributeDescriptor attributeDescriptor : featureType.getAttributeDescriptors()) {
            String name = attributeDescriptor.getLocalName();
            if (Geometry.class.isAssignableFrom(attributeDescriptor.getType().getBinding())) {
                GeometryDescriptor descriptor = (GeometryDescriptor) attributeDescriptor;
                builder.add(descriptor.getLocalName(), geometryClass, descriptor.getCoordinateReferenceSystem());
                builder.setDefaultGeometry(descriptor.getLocalName());
                attributeNameMapping.put(name, name);
            } else {
                if (name.length() > 10) {
                    String newName = String.format("RENAMED_%d", number++);
                    attributeDescriptor = rename(attributeDescriptor, newName);
                    attributeNameMapping.put(newName, name);
                    attributeNameMapping.put(name, newName);
                } else {
                    attributeNameMapping.put(name, name);
                }
                builder.add(attributeDescriptor);
            }
        }
        // The type name and namespace are kept from the source schema.
        builder.setName(featureType.getTypeName());
        builder.setNamespaceURI(featureType.getName().getURI());
        return builder.buildFeatureType();
    }

    private static boolean containsLongName(SimpleFeatureType schema) {
        for (AttributeDescriptor attributeDescriptor : schema.getAttributeDescriptors()) {
            String name = attributeDescriptor.getLocalName();
            // Applies the same rule as convert, so writeShapeFile uses the feature-writing path
            // whenever a rename would be needed.
            if (!Geometry.class.isAssignableFrom(attributeDescriptor.getType().getBinding()) && name.length() > 10) {
                return true;
            }
        }
        return false;
    }

    private static AttributeDescriptor rename(AttributeDescriptor attributeDescriptor, String newLocalName) {
        Name originalName = attributeDescriptor.getName();
        // Only the local name changes; the namespace, type, occurrence bounds, nillability and
        // default value are carried over.
        Name newName = new NameImpl(originalName.getNamespaceURI(), newLocalName);

        return new AttributeDescriptorImpl(
                attributeDescriptor.getType(),
                newName,
                attributeDescriptor.getMinOccurs(),
                attributeDescriptor.getMaxOccurs(),
                attributeDescriptor.isNillable(),
                attributeDescriptor.getDefaultValue());
    }

    private static Class<?> getShapeClass(ShapeType shapeType) {
        // Only the three shape types are handled; any other value throws.
        switch (shapeType) {
            case POINT:
                return Point.class;
            case LINE:
                return LineString.class;
            case POLYGON:
                return org.locationtech.jts.geom.Polygon.class;
            default:
                throw new RuntimeException();
        }
    }

    @Nullable
    private static ShapeType getShapeType(Class<?> geometryType) {
        if (geometryType.isAssignableFrom(Point.class))
            return ShapeType.POINT;
        if (geometryType.isAssignableFrom(MultiPoint.class))
            return ShapeType.POINT;
        if (geometryType.isAssignableFrom(LineString.class))
            return ShapeType.LINE;
        if (geometryType.isAssignableFrom(MultiLineString.class))
            return ShapeType.LINE;
        if (geometryType.isAssignableFrom(org.locationtech.jts.geom.Polygon.class))
            return ShapeType.POLYGON;
        if (geometryType.isAssignableFrom(MultiPolygon.class))
            return ShapeType.POLYGON;
        return null;
    }

    /**
     * Each line becomes one LineString with its x and y values copied as coordinates, and all
     * lines are gathered into one MultiLineString.
     */
    public static MultiLineString createMultiLineString(LineGeometry geometry) {
        ArrayBuilder<LineString> multiLineStringBuilder = Clasz.get(LineString.class).newArrayBuilder();
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
        for (int i = 0; i < geometry.size(); i++) {
            GeoMultiPoint geoMultiPoint = geometry.getLine(i);
            int size = geoMultiPoint.size();
            byte[] buffer = new byte[geoMultiPoint.getMinByteBufferSize()];
            double[] xss = new double[size];
            double[] yss = new double[size];
            geoMultiPoint.readXYs(xss, yss, buffer);
            ArrayBuilder<Coordinate> coordinateBuilder = Clasz.get(Coordinate.class).newArrayBuilder();
            for (int j = 0; j < geoMultiPoint.size(); j++) {
                final Coordinate coordinate = new Coordinate(xss[j], yss[j]);
                coordinateBuilder.add(coordinate);
            }
            multiLineStringBuilder.add(geometryFactory.createLineString(coordinateBuilder.build()));
        }
        return geometryFactory.createMultiLineString(multiLineStringBuilder.build());
    }
}

/*
 * Holds a set of polygon cells, each a GeoMultiPoint border, all in one geodatum, with optional
 * per-cell centroids, areas and labels, and converts them to and from a binary stream. The array
 * constructors validate their inputs and store them. The DataInput constructor reads back the
 * exact layout that marshal writes: a tag, a version, the datum name, the cell count, each
 * polygon, and then a flag byte plus data for each of centroids, areas and labels. Index maps to
 * another geometry, by closest centroid or by inverse distance, are built on first request and
 * cached in two-level maps whose outer key is the destination geometry, held weakly. Accessors
 * that only make sense for grids or chainages throw UnsupportedOperationException.
 */
package nl.ixvodex.util.coverage;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.WeakHashMap;

import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IndexedList;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReadWriteMap;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

/**
 * Immutable
 */
public class PolygonsGeometry implements Geometry {
    /**
     * Always equal to polygons.length. It is kept separately so the stream constructor can
     * validate it before any polygon is read.
     */
    private final int cellCount;
    private final GeoDatum geoDatumType;
    private final GeoMultiPoint[] polygons;
    private final GeoPoint[] centroids;
    private final double[] areas;
    /**
     * True when any point of any polygon has a height. The array constructor then requires every
     * polygon to have no missing heights.
     */
    private final boolean polygonElevationAvailable;
    private final IndexedList<String> labels;
    /**
     * Created once per geometry and sized by the cell count.
     */
    private final ThreadLocalTempBuffers threadLocalTempBuffers;
    /**
     * Created on first use. The outer WeakHashMap drops a destination geometry's entry once that
     * geometry is no longer strongly reachable. Each inner map is keyed by search radius.
     */
    private ReadWriteMap<Geometry, ReadWriteMap<Double, IndexMap>> cachedClosestDistanceIndexMaps = null;
    /**
     * Same structure as the closest-distance cache, but each inner map is keyed by the triple
     * (supportPointCount, maxSearchRadius, distancePower).
     */
    private ReadWriteMap<Geometry, ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap>> cachedInverseDistanceIndexMaps = null;
    /**
     * Zero means the hash has not been computed yet.
     */
    private int cachedHashCode = 0;
    /**
     * Offsets for a single-part multipoint, whose one part starts at 0. One shared array is
     * returned for every single-part read.
     */
    private static final int[] SINGLE_PART_OFFSET = new int[1];
    /**
     * Caps the first allocation when a count comes from the stream. Arrays grow only as data
     * actually arrives, so a huge count in a truncated stream fails with an EOFException rather
     * than allocating everything up front.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * The convenience constructors pass null for whichever of centroids, areas and labels is
     * omitted; all validation happens in the four-argument constructor.
     */
    public PolygonsGeometry(GeoMultiPoint[] polygons) {
        this(polygons, null, null, null);
    }

    public PolygonsGeometry(GeoMultiPoint[] polygons, GeoPoint[] centroids) {
        this(polygons, centroids, null, null);
    }

    public PolygonsGeometry(GeoMultiPoint[] polygons, double[] areas) {
        this(polygons, null, areas, null);
    }

    public PolygonsGeometry(GeoMultiPoint[] polygons, GeoPoint[] centroids, String[] labels) {
        this(polygons, centroids, null, labels);
    }

    public PolygonsGeometry(GeoMultiPoint[] polygons, GeoPoint[] centroids, double[] areas) {
        this(polygons, centroids, areas, null);
    }

    /**
     * Rejects null or empty polygons, null elements, NaN areas and length mismatches for areas and
     * labels, then stores the given arrays directly.
     */
    public PolygonsGeometry(GeoMultiPoint[] polygons, GeoPoint[] centroids, double[] areas, String[] labels) {
        if (polygons == null) {
            throw new IllegalArgumentException("cellBorders == null");
        }
        if (polygons.length == 0) {
            throw new IllegalArgumentException("polygons.length == 0");
        }
        if (ObjectArrayUtils.containsNull(polygons)) {
            throw new IllegalArgumentException("ObjectArrayUtils.containsNull(polygons)");
        }
        if (centroids != null && ObjectArrayUtils.containsNull(centroids)) {
            throw new IllegalArgumentException("centroids != null && ObjectArrayUtils.containsNull(centroids)");
        }
        if (areas != null && DoubleArrayUtils.containsNaN(areas)) {
            throw new IllegalArgumentException("areas != null && DoubleArrayUtils.containsNaN(areas)");
        }
        if (areas != null && areas.length != polygons.length) {
            throw new IllegalArgumentException("areas.length != polygons.length");
        }
        if (labels != null && ObjectArrayUtils.containsNull(labels)) {
            throw new IllegalArgumentException("labels != null && ObjectArrayUtils.containsNull(labels)");
        }
        if (labels != null && labels.length != polygons.length) {
            throw new IllegalArgumentException("labels.length != polygons.length");
        }
        // Datums are compared with !=, so every polygon and centroid must carry the same GeoDatum
        // instance as polygons[0].
        for (int i = 1; i < polygons.length; i++) {
            if (polygons[i].getGeoDatum() != polygons[0].getGeoDatum()) {
                throw new IllegalArgumentException("All polygons should have the same geodatum");
            }
        }
        if (centroids != null) {
            for (int i = 0; i < centroids.length; i++) {
                if (centroids[i].getType() != polygons[0].getGeoDatum()) {
                    throw new IllegalArgumentException("All centroids should have the same geodatum as the polygons");
                }
            }
        }

        // Heights are all-or-nothing across the whole geometry. For example, if polygon A has z
        // values and polygon B has none, B reports missing heights and construction fails.
        final boolean anyHeightAvailable = anyHeightAvailable(polygons);
        if (anyHeightAvailable) {
            for (int i = 0; i < polygons.length; i++) {
                if (polygons[i].isAnyHeightMissing()) {
                    throw new IllegalArgumentException("When any polygon point contains a z all points should have a z");
                }
            }
        }

        this.polygons = polygons;
        this.polygonElevationAvailable = anyHeightAvailable;
        this.cellCount = polygons.length;
        this.geoDatumType = polygons[0].getGeoDatum();
        this.centroids = centroids;
        this.areas = areas;
        // Labels are kept as an IndexedList so they can be looked up by cell index.
        this.labels = labels == null ? null : new IndexedList<>(labels);
        this.threadLocalTempBuffers = new ThreadLocalTempBuffers(cellCount);
    }

    /**
     * Returns true at the first polygon that reports any height, and false only when every polygon
     * is flat.
     */
    private boolean anyHeightAvailable(final GeoMultiPoint[] polygons) {
        for (int i = 0; i < polygons.length; i++) {
            if (polygons[i].isAnyHeightAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes, in order: the part count and offsets, the point count, a block of x values, a block
     * of y values, and a height-type byte followed by its data. All doubles are big-endian so they
     * match DataInput's byte order.
     */
    private static void marshallMultiPoint(DataOutput out, GeoMultiPoint multiPoint) throws IOException {
        int size = multiPoint.size();
        int pointByteSize = size * 8;
        // One scratch buffer serves the read methods and the byte conversion, so it takes the
        // larger of the multipoint's own minimum and size*8 bytes; for example, 100 points need at
        // least 800 bytes.
        byte[] byteBuffer = new byte[Math.max(multiPoint.getMinByteBufferSize(), pointByteSize)];

        marshallPartOffsets(multiPoint, out, byteBuffer);

        out.writeInt(size);

        // This one array is reused in turn for the x values, the y values and the heights.
        double[] points = new double[size];

        multiPoint.readXs(points, byteBuffer);
        BinaryUtils.copy(points, 0, size, byteBuffer, 0, pointByteSize, ByteOrder.BIG_ENDIAN);
        out.write(byteBuffer, 0, pointByteSize);

        multiPoint.readYs(points, byteBuffer);
        BinaryUtils.copy(points, 0, size, byteBuffer, 0, pointByteSize, ByteOrder.BIG_ENDIAN);
        out.write(byteBuffer, 0, pointByteSize);

        // Height type 0 means no heights, 1 means one constant height (getConstantHeight is not
        // NaN) written as a single double, and 2 means per-point heights written as a full block.
        if (!multiPoint.isAnyHeightAvailable()) {
            out.writeByte(0);
        } else if (!Double.isNaN(multiPoint.getConstantHeight())) {
            out.writeByte(1);
            out.writeDouble(multiPoint.getConstantHeight());
        } else {
            out.writeByte(2);
            multiPoint.readHeights(points, byteBuffer);
            BinaryUtils.copy(points, 0, size, byteBuffer, 0, pointByteSize, ByteOrder.BIG_ENDIAN);
            out.write(byteBuffer, 0, pointByteSize);
        }
    }

    /**
     * The GeoDatum is not stored per multipoint. It comes from the enclosing geometry header.
     */
    private static GeoMultiPoint unmarshallMultiPoint(DataInput in, GeoDatum geoDatumType) throws IOException {
        // Fields are read in exactly the order marshallMultiPoint writes them.
        int[] partOffsets = unmarshallPartOffsets(in);

        int size = in.readInt();
        // A negative count is rejected before any array is allocated.
        if (size < 0) throw new IOException("size < 0");

        double[] xs = readDoubles(in, size);
        double[] ys = readDoubles(in, size);

        byte heightType = in.readByte();

        // Type 0 passes NaN as the constant height, type 1 reads one double, and type 2 reads one
        // height per point.
        switch (heightType) {
            case 0:
                return new LargeGeoMultiPoint(geoDatumType, xs, ys, Double.NaN, partOffsets);
            case 1: {
                double contstantHeight = in.readDouble();
                return new LargeGeoMultiPoint(geoDatumType, xs, ys, contstantHeight, partOffsets);
            }
            case 2: {
                double[] heights = readDoubles(in, size);
                return new LargeGeoMultiPoint(geoDatumType, xs, ys, heights);
            }
            default:
                throw new IOException("unknown height type " + heightType);
        }
    }

    /**
     * Reads count big-endian doubles in chunks of at most READ_CHUNK_SIZE, doubling the result
     * array (capped at count) only when needed. For count 20000: the array starts at 8192; the
     * second chunk grows it to 16384; the last chunk of 3616 grows it to min(32768, 20000) =
     * 20000. A count of 0 returns an empty array.
     */
    private static double[] readDoubles(DataInput in, int count) throws IOException {
        double[] res = new double[Math.min(count, READ_CHUNK_SIZE)];
        byte[] buffer = new byte[Math.min(count, READ_CHUNK_SIZE) * 8];
        int pos = 0;
        while (pos < count) {
            int n = Math.min(count - pos, READ_CHUNK_SIZE);
            if (pos + n > res.length) {
                // The long cast keeps the doubling from overflowing int before the cap to count is
                // applied.
                res = Arrays.copyOf(res, (int) Math.min(Math.max((long) res.length * 2, pos + n), count));
            }
            in.readFully(buffer, 0, n * 8);
            BinaryUtils.copy(buffer, 0, n * 8, res, pos, n, ByteOrder.BIG_ENDIAN);
            pos += n;
        }
        return res;
    }

    /**
     * Writes the part count and then offsets 1 to n-1 only, because offset 0 is implied. A
     * multipoint with at most one part writes just the count.
     */
    private static void marshallPartOffsets(GeoMultiPoint multiPoint, DataOutput out, byte[] byteBuffer) throws IOException {
        int partSize = multiPoint.getPartCount();
        out.writeInt(partSize);
        if (partSize <= 1) return;
        int[] partOffsets = new int[partSize];
        multiPoint.readPartOffSets(partOffsets, byteBuffer);
        for (int i = 1; i < partSize; i++) {
            out.writeInt(partOffsets[i]);
        }
    }

    /**
     * Reverses marshallPartOffsets. For example, a count of 3 reads two ints into slots 1 and 2,
     * and slot 0 stays 0. A count of 1 returns the shared SINGLE_PART_OFFSET.
     */
    private static int[] unmarshallPartOffsets(DataInput in) throws IOException {
        int partSize = in.readInt();
        if (partSize < 1) throw new IOException("partSize < 1");
        if (partSize == 1) return SINGLE_PART_OFFSET;
        int[] partOffsets = new int[Math.min(partSize, READ_CHUNK_SIZE)];
        // the first offset is always 0 and is not stored
        for (int i = 1; i < partSize; i++) {
            // The array grows when the index reaches its length, capped at partSize. For example,
            // 10000 parts start at 8192 slots and grow to 10000 at i = 8192.
            if (i == partOffsets.length) {
                partOffsets = Arrays.copyOf(partOffsets, (int) Math.min((long) partOffsets.length * 2, partSize));
            }
            partOffsets[i] = in.readInt();
        }
        return partOffsets;
    }

    public GeometryType getType() {
        return GeometryType.POLYGONS;
    }

    @Override
    public int getCellCount() {
        return cellCount;
    }

    /**
     * Returns the stored polygon itself.
     */
    public GeoMultiPoint getCellBorder(int cellIndex) {
        return polygons[cellIndex];
    }

    public IndexedList<String> getLabels() {
        return labels;
    }

    /**
     * These centroid accessors return null, or NaN for coordinates, when the geometry was built
     * without centroids.
     */
    @Override
    public GeoPoint getCellCenter(int cellIndex) {
        if (centroids == null) {
            return null;
        }
        return centroids[cellIndex];
    }

    @Override
    public double getCellCenterX(int cellIndex) {
        if (centroids == null) {
            return Double.NaN;
        }
        return centroids[cellIndex].getX();
    }

    @Override
    public double getCellCenterY(int cellIndex) {
        if (centroids == null) {
            return Double.NaN;
        }
        return centroids[cellIndex].getY();
    }

    @Override
    public double getCellCenterHeight(int cellIndex) {
        if (centroids == null) {
            return Double.NaN;
        }
        return centroids[cellIndex].getZ();
    }

    /**
     * NaN when no areas were supplied.
     */
    @Override
    public double getCellArea(int cellIndex) {
        if (areas == null) {
            return Double.NaN;
        }
        return areas[cellIndex];
    }

    @Override
    public GeoDatum getGeoDatum() {
        return geoDatumType;
    }

    @Override
    public GeoPoint getFirstCellCenter() {
        if (centroids == null) {
            return null;
        }
        return centroids[0];
    }

    @Override
    public boolean isElevationAvailable() {
        return polygonElevationAvailable;
    }

    /**
     * For each destination cell, stores the index of this geometry's centroid closest to that
     * cell's center within searchRadius, as found by GeoPointUtils.findClosest. The result is
     * cached per destination geometry and radius, so repeated calls with the same arguments return
     * the same IndexMap.
     */
    public IndexMap getClosestDistanceIndexMap(Geometry dstGeometry, double searchRadius) {
        ReadWriteMap<Double, IndexMap> cachedClosestDistanceIndexMaps = getCachedClosestDistanceIndexMaps(dstGeometry);

        IndexMap res = cachedClosestDistanceIndexMaps.get(searchRadius);
        if (res != null) return res;

        // One source index per destination cell, in destination cell order.
        int[] srcIndices = new int[dstGeometry.getCellCount()];
        for (int i = 0; i < srcIndices.length; i++) {
            srcIndices[i] = GeoPointUtils.findClosest(centroids, dstGeometry.getCellCenter(i), searchRadius);
        }

        res = new IndexMap(srcIndices);
        cachedClosestDistanceIndexMaps.put(searchRadius, res);
        return res;
    }

    /**
     * Works on a local copy of the field, creating the outer map on first use. It then returns the
     * inner map for dstGeometry, creating and registering an empty one if absent. Lookup uses
     * dstGeometry's equals and hashCode.
     */
    private ReadWriteMap<Double, IndexMap> getCachedClosestDistanceIndexMaps(Geometry dstGeometry) {
        ReadWriteMap<Geometry, ReadWriteMap<Double, IndexMap>> cachedClosestDistanceIndexMaps = this.cachedClosestDistanceIndexMaps;

        if (cachedClosestDistanceIndexMaps == null) {
            cachedClosestDistanceIndexMaps = ReadWriteMap.create(new WeakHashMap<Geometry, ReadWriteMap<Double, IndexMap>>(1));
            this.cachedClosestDistanceIndexMaps = cachedClosestDistanceIndexMaps;
        }

        ReadWriteMap<Double, IndexMap> res = cachedClosestDistanceIndexMaps.get(dstGeometry);
        if (res != null) return res;

        res = ReadWriteMap.create(new HashMap<Double, IndexMap>(1));
        cachedClosestDistanceIndexMaps.put(dstGeometry, res);
        return res;
    }

    /**
     * The three parameters form one cache key. On a miss, InverseDistanceIndexMapFactory builds
     * the map with this geometry as the source, and the result is stored under that key.
     */
    public IndexMap getInverseDistanceIndexMap(Geometry dstGeometry, int supportPointCount, double maxSearchRadius, double distancePower) {
        if (dstGeometry == null) throw new IllegalArgumentException("dstGeometry == null");

        ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> cachedInverseDistanceIndexMaps = getCachedInverseDistanceIndexMaps(dstGeometry);
        TripleKey<Integer, Double, Double> key = new TripleKey<>(supportPointCount, maxSearchRadius, distancePower);

        IndexMap res = cachedInverseDistanceIndexMaps.get(key);
        if (res != null) return res;
        res = InverseDistanceIndexMapFactory.create(this, dstGeometry, supportPointCount, maxSearchRadius, distancePower);
        cachedInverseDistanceIndexMaps.put(key, res);
        return res;
    }

    /**
     * Same lazy two-level lookup as getCachedClosestDistanceIndexMaps, but with a different inner
     * key type.
     */
    private ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> getCachedInverseDistanceIndexMaps(Geometry dstGeometry) {
        ReadWriteMap<Geometry, ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap>> cachedInverseDistanceIndexMaps = this.cachedInverseDistanceIndexMaps;

        if (cachedInverseDistanceIndexMaps == null) {
            cachedInverseDistanceIndexMaps = ReadWriteMap.create(new WeakHashMap<Geometry, ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap>>(1));
            this.cachedInverseDistanceIndexMaps = cachedInverseDistanceIndexMaps;
        }

        ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> res = cachedInverseDistanceIndexMaps.get(dstGeometry);
        if (res != null) return res;

        res = ReadWriteMap.create(new HashMap<TripleKey<Integer, Double, Double>, IndexMap>(1));
        cachedInverseDistanceIndexMaps.put(dstGeometry, res);
        return res;
    }

    /**
     * Nearest centroid to the point, with no search radius.
     */
    @Override
    public int getCellIndex(GeoPoint geoPoint) {
        return GeoPointUtils.findClosest(centroids, geoPoint);
    }

    public IndexMap getPolygonIndexMap(Geometry dstGeometry) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public ThreadLocalTempBuffers getThreadLocalTempBuffers() {
        return threadLocalTempBuffers;
    }

    /**
     * The returned unmarshaller hands the stream straight to the stream constructor, so the stream
     * must be positioned at the "Polygons" tag.
     */
    public static GeometryUnmarshaller getUnmarshaller() {
        return new GeometryUnmarshaller() {
            @Override
            public Geometry unmarshall(DataInput in) throws IOException {
                return new PolygonsGeometry(in);
            }
        };
    }

    /**
     * Layout: the tag, the version, the datum name, the cell count, each polygon via
     * marshallMultiPoint, then a flag byte (0 or 1) before optional centroids, areas and labels,
     * in that order.
     */
    @Override
    public void marshal(DataOutput out) throws IOException {
        out.writeUTF("Polygons");
        out.writeUTF("1.0");
        out.writeUTF(geoDatumType.getName());
        out.writeInt(cellCount);

        for (int i = 0; i < cellCount; i++) {
            marshallMultiPoint(out, polygons[i]);
        }

        if (centroids == null) {
            out.writeByte(0);
        } else {
            out.writeByte(1);
            // Centroids are wrapped in one LargeGeoMultiPoint so they reuse the multipoint
            // encoding; the reader turns them back into an array.
            GeoMultiPoint multiPoint = new LargeGeoMultiPoint(geoDatumType, centroids);
            marshallMultiPoint(out, multiPoint);
        }

        if (areas == null) {
            out.writeByte(0);
        } else {
            out.writeByte(1);
            // Writes exactly cellCount doubles; the array constructor checks that areas has that
            // length.
            for (int i = 0; i < cellCount; i++) {
                out.writeDouble(areas[i]);
            }
        }

        if (labels == null) {
            out.writeByte(0);
        } else {
            out.writeByte(1);
            // writeUTF limits each encoded label to 65535 bytes and throws UTFDataFormatException
            // beyond that.
            for (int i = 0; i < cellCount; i++) {
                out.writeUTF(labels.get(i));
            }
        }
    }

    /**
     * Reads marshal's layout field by field, throwing IOException on a wrong tag, an unknown
     * version, an unknown datum, a cell count below 1, or a malformed multipoint.
     */
    public PolygonsGeometry(DataInput in) throws IOException {
        String check = in.readUTF();
        if (!check.equals("Polygons")) throw new IOException("Illegal format; Polygons tag missing;" + check);

        String version = in.readUTF();
        if (!version.equals("1.0")) throw new IOException("Illegal format; Unknown version format;" + version);

        String geoDatumTypeId = in.readUTF();
        // The datum is resolved by the name marshal wrote with getName; null means it is unknown.
        geoDatumType = GeoDatum.get(geoDatumTypeId);
        if (geoDatumType == null) throw new IOException("Illegal format; Unknown geodatum;" + geoDatumTypeId);

        this.cellCount = in.readInt();
        if (cellCount < 1) throw new IOException("cellCount < 1");

        // Initial capacity is capped, so a bogus cell count cannot preallocate a huge list before
        // the polygons are read.
        ArrayList<GeoMultiPoint> polygonList = new ArrayList<>(Math.min(cellCount, READ_CHUNK_SIZE));
        for (int i = 0; i < cellCount; i++) {
            polygonList.add(unmarshallMultiPoint(in, geoDatumType));
        }
        this.polygons = polygonList.toArray(new GeoMultiPoint[cellCount]);
        // Derived from the polygons just read, as the array constructor does.
        this.polygonElevationAvailable = anyHeightAvailable(polygons);

        boolean containsCentroids = in.readByte() != 0;
        if (containsCentroids) {
            GeoMultiPoint multiPoint = unmarshallMultiPoint(in, geoDatumType);
            // The centroid multipoint is converted back into one GeoPoint per point.
            this.centroids = GeoPointUtils.toArray(multiPoint);
        } else {
            this.centroids = null;
        }

        boolean containsAreas = in.readByte() != 0;
        if (containsAreas) {
            this.areas = new double[cellCount];
            for (int i = 0; i < areas.length; i++) {
                areas[i] = in.readDouble();
            }
        } else {
            this.areas = null;
        }

        boolean containsLabels = in.readByte() != 0;
        if (containsLabels) {
            String[] labels = new String[cellCount];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = in.readUTF();
            }
            this.labels = new IndexedList<>(labels);
        } else {
            this.labels = null;
        }

        this.threadLocalTempBuffers = new ThreadLocalTempBuffers(cellCount);
    }

    /**
     * Polygon cells have no chainage, grid corners, cell size, rows or columns, so this and the
     * following accessors throw.
     */
    @Override
    public double getChainage(int cellIndex) {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public GeoPoint getNorthWest() {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public GeoPoint getSouthEast() {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public double getCellWidth() {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public double getCellHeight() {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public int getRows() {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public int getCols() {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public int getCellIndex(int col, int row) {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    /**
     * The cached hashCode gives a cheap early reject. After that, centroids, labels and polygons
     * are compared element by element.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (hashCode() != o.hashCode()) return false;

        PolygonsGeometry that = (PolygonsGeometry) o;

        if (!Arrays.equals(centroids, that.centroids)) return false;
        if (labels != null ? !labels.equals(that.labels) : that.labels != null) return false;
        if (!Arrays.equals(polygons, that.polygons)) return false;

        return true;
    }

    /**
     * Combines the polygons and labels hashes and caches the result. Equal objects always get
     * equal hashes, because equals compares at least these fields. A combined hash of exactly 0 is
     * recomputed on each call.
     */
    @Override
    public int hashCode() {
        if (cachedHashCode != 0) return cachedHashCode;
        int h = Arrays.hashCode(polygons);
        h = 31 * h + (labels != null ? labels.hashCode() : 0);
        cachedHashCode = h;
        return h;
    }
}

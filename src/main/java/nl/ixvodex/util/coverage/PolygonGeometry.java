/*
 * Represents one polygon as a geometry with a single cell, index 0, whose centre is the supplied
 * centroid and whose border is the polygon itself. Grid, chainage, bounding-box and marshalling
 * queries throw UnsupportedOperationException. Index maps from this cell to the cells of a
 * destination geometry are built from the centroid. They are cached in two lazily created maps:
 * the outer map is weakly keyed by destination geometry, and the inner map is keyed by the query
 * parameters, so repeated calls with the same arguments return the same IndexMap instance.
 */
package nl.ixvodex.util.coverage;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.WeakHashMap;

import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IndexedList;
import nl.ixvodex.util.ReadWriteMap;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;

@SuppressWarnings("CheckReturnValue")
public class PolygonGeometry implements Geometry {
    public static final nl.ixvodex.util.Clasz<PolygonGeometry> clasz = nl.ixvodex.util.Clasz.get(PolygonGeometry[]::new);

    /**
     * A single static buffer holder shared by every instance; getThreadLocalTempBuffers hands out
     * this one object.
     */
    private static final ThreadLocalTempBuffers threadLocalTempBuffers = new ThreadLocalTempBuffers(1);

    private final GeoMultiPoint polygon;
    /**
     * NaN unless the four-argument constructor supplies a value; it is never computed from the
     * polygon.
     */
    private final double area;
    private final GeoPoint centroid;
    /**
     * Either null, when no label was given, or a one-element list holding that label.
     */
    private final IndexedList<String> labels;

    /**
     * Created on first use; maps destination geometry, then search radius, to a cached
     * closest-distance map.
     */
    private ReadWriteMap<Geometry, ReadWriteMap<Double, IndexMap>> cachedClosestDistanceIndexMaps = null;

    /**
     * Created on first use; maps destination geometry, then (support point count, max radius,
     * power), to a cached inverse-distance map.
     */
    private ReadWriteMap<Geometry, ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap>> cachedInverseDistanceIndexMaps = null;


    public PolygonGeometry(final GeoMultiPoint polygon) {
        this(polygon, null, Double.NaN, null);
    }

    public PolygonGeometry(final GeoMultiPoint polygon, final String label) {
        this(polygon, null, Double.NaN, label);
    }

    public PolygonGeometry(final GeoMultiPoint polygon, final GeoPoint centroid) {
        this(polygon, centroid, Double.NaN, null);
    }

    public PolygonGeometry(final GeoMultiPoint polygon, final GeoPoint centroid, final double area, final String label) {
        if (polygon == null) throw new IllegalArgumentException("polygon == null");
        this.polygon = polygon;
        this.area = area;
        this.centroid = centroid;
        // Wrapping the label in a one-element list lets forCentroid recover it with get(0).
        this.labels = label == null ? null : new IndexedList<>(new String[]{label});
    }

    /**
     * The same polygon (area and label kept) standing for the given centroid.
     */
    public PolygonGeometry forCentroid(final GeoPoint centroid) {
        // A reference comparison: passing the very same centroid object returns this instance with
        // its caches intact, while any other object yields a new instance whose caches start
        // empty.
        if (centroid == this.centroid) return this;
        return new PolygonGeometry(polygon, centroid, area, labels == null ? null : labels.get(0));
    }

    /**
     * The cell index is ignored, because the geometry has a single area value.
     */
    public double getArea(final int cellIndex) {
        return getCellArea(cellIndex);
    }

    public GeometryType getType() {
        return GeometryType.POINT;
    }

    public int getCellCount() {
        return 1;
    }

    @Override
    public GeoDatum getGeoDatum() {
        // Dereferences the centroid, so a geometry built by the one- or two-argument constructors
        // without a centroid needs forCentroid before this call, as do the other centre accessors.
        return centroid.getType();
    }

    @Override
    public GeoPoint getFirstCellCenter() {
        return centroid;
    }

    @Override
    public boolean isElevationAvailable() {
        return centroid.isZAvailable();
    }

    @Override
    public GeoPoint getCellCenter(final int cellIndex) {
        // Index 0 is the only valid cell; any other value is rejected rather than clamped.
        if (cellIndex != 0) throw new IllegalArgumentException("cellIndex != 0");
        return centroid;
    }

    public double getCellCenterX(final int cellIndex) {
        if (cellIndex != 0) throw new IllegalArgumentException("cellIndex != 0");
        return centroid.getX();
    }

    public double getCellCenterY(final int cellIndex) {
        if (cellIndex != 0) throw new IllegalArgumentException("cellIndex != 0");
        return centroid.getY();
    }

    public double getCellCenterHeight(final int cellIndex) {
        if (cellIndex != 0) throw new IllegalArgumentException("cellIndex != 0");
        return centroid.getZ();
    }

    public GeoMultiPoint getCellBorder(final int cellIndex) {
        if (cellIndex != 0) throw new IllegalArgumentException("cellIndex != 0");
        return polygon;
    }

    /**
     * Unlike the centre and border accessors, this does not check the index.
     */
    public double getCellArea(final int cellIndex) {
        return area;
    }

    @Override
    public double getCellWidth() {
        throw new UnsupportedOperationException("Not supported for single polygon geometry");
    }

    @Override
    public double getCellHeight() {
        throw new UnsupportedOperationException("Not supported for single polygon geometry");
    }

    @Override
    public int getRows() {
        throw new UnsupportedOperationException("Not supported for single polygon geometry");
    }

    @Override
    public int getCols() {
        throw new UnsupportedOperationException("Not supported for single polygon geometry");
    }

    @Override
    public double getChainage(final int cellIndex) {
        throw new UnsupportedOperationException("Not supported for single point geometry");
    }

    @Override
    public int getCellIndex(final int col, final int row) {
        throw new UnsupportedOperationException("Not supported for single polygon geometry");
    }

    @Override
    public int getCellIndex(final GeoPoint geoPoint) {
        throw new UnsupportedOperationException("Not supported for single point geometry");
    }

    public IndexMap getClosestDistanceIndexMap(final Geometry dstGeometry, final double searchRadius) {
        final ReadWriteMap<Double, IndexMap> cachedClosestDistanceIndexMaps = getCachedClosestDistanceIndexMaps(dstGeometry);
        // The radius is boxed to a Double key, so only an exactly equal radius reuses a cached
        // map.
        IndexMap res = cachedClosestDistanceIndexMaps.get(searchRadius);
        if (res != null) return res;

        // One entry per destination cell, each pointing to source cell 0 or to -1 for "none".
        final int[] srcIndices = new int[dstGeometry.getCellCount()];
        for (int i = 0; i < srcIndices.length; i++) {
            final double distance = centroid.distanceTo(dstGeometry.getCellCenter(i));
            // The bound is inclusive: with radius 100, a cell at distance 100 maps to 0, while one
            // at 100.5 maps to -1.
            srcIndices[i] = distance > searchRadius ? -1 : 0;
        }

        res = new IndexMap(srcIndices);
        cachedClosestDistanceIndexMaps.put(searchRadius, res);
        return res;
    }

    private ReadWriteMap<Double, IndexMap> getCachedClosestDistanceIndexMaps(final Geometry dstGeometry) {
        // Reads the field once into a local so that the null check and later use act on the same
        // map.
        ReadWriteMap<Geometry, ReadWriteMap<Double, IndexMap>> cachedClosestDistanceIndexMaps = this.cachedClosestDistanceIndexMaps;
        if (cachedClosestDistanceIndexMaps == null) {
            // Weakly keyed by destination geometry
            cachedClosestDistanceIndexMaps = ReadWriteMap.create(new WeakHashMap<>(1));
            this.cachedClosestDistanceIndexMaps = cachedClosestDistanceIndexMaps;
        }

        ReadWriteMap<Double, IndexMap> res = cachedClosestDistanceIndexMaps.get(dstGeometry);
        if (res != null) return res;

        // The inner map is created empty and filled by the caller after it computes a result.
        res = ReadWriteMap.create(new HashMap<>(1));
        cachedClosestDistanceIndexMaps.put(dstGeometry, res);
        return res;
    }

    @Override
    public IndexMap getInverseDistanceIndexMap(final Geometry dstGeometry, final int supportPointCount, final double maxSearchRadius, final double distancePower) {
        // Checked before the cache lookup because the destination geometry is used as the outer
        // cache key.
        if (dstGeometry == null) throw new IllegalArgumentException("dstGeometry == null");
        final ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> cachedInverseDistanceIndexMaps = getCachedInverseDistanceIndexMaps(dstGeometry);
        // All three parameters together select the cached map, so changing any one of them, for
        // example the power from 2.0 to 1.0, causes a fresh computation.
        final TripleKey<Integer, Double, Double> key = new TripleKey<>(supportPointCount, maxSearchRadius, distancePower);
        IndexMap res = cachedInverseDistanceIndexMaps.get(key);
        if (res != null) return res;
        // The computation itself is delegated to the factory, which receives this geometry as the
        // source.
        res = InverseDistanceIndexMapFactory.create(this, dstGeometry, supportPointCount, maxSearchRadius, distancePower);
        cachedInverseDistanceIndexMaps.put(key, res);
        return res;
    }

    private ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> getCachedInverseDistanceIndexMaps(final Geometry dstGeometry) {
        ReadWriteMap<Geometry, ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap>> cachedInverseDistanceIndexMaps = this.cachedInverseDistanceIndexMaps;
        if (cachedInverseDistanceIndexMaps == null) {
            // Weakly keyed by destination geometry
            cachedInverseDistanceIndexMaps = ReadWriteMap.create(new WeakHashMap<>(1));
            this.cachedInverseDistanceIndexMaps = cachedInverseDistanceIndexMaps;
        }

        // The same lazy outer-then-inner lookup as for closest-distance maps, kept as a separate
        // cache so the two key types never mix.
        ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> res = cachedInverseDistanceIndexMaps.get(dstGeometry);
        if (res != null) return res;

        res = ReadWriteMap.create(new HashMap<>(1));
        cachedInverseDistanceIndexMaps.put(dstGeometry, res);
        return res;
    }

    /**
     * May return null when the geometry was created without a label.
     */
    public IndexedList<String> getLabels() {
        return labels;
    }

    public IndexMap getPolygonIndexMap(final Geometry dstGeometry) {
        // A single polygon gives no polygon index map; callers must use the distance-based maps
        // instead.
        throw new UnsupportedOperationException("Not supported for single polygon geometry");
    }

    public GeoPoint getNorthWest() {
        throw new UnsupportedOperationException("Not supported for single polygon geometry");
    }

    public GeoPoint getSouthEast() {
        throw new UnsupportedOperationException("Not supported for single polygon geometry");
    }

    @Override
    public ThreadLocalTempBuffers getThreadLocalTempBuffers() {
        return threadLocalTempBuffers;
    }

    /**
     * Instances cannot be written to a DataOutput; any attempt throws.
     */
    public void marshal(final DataOutput out) throws IOException {
        throw new UnsupportedOperationException("Not supported for single polygon geometry");
    }
}

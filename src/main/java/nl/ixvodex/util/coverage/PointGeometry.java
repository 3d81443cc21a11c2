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

/**
 * A PointGeometry provides access to a single underlying geo-point.
 * Index maps calculated for other geometries are cached.
 */
public class PointGeometry implements Geometry {
    /**
     * Shared by every PointGeometry and sized for one cell, since this geometry always has exactly
     * one cell.
     */
    private static final ThreadLocalTempBuffers threadLocalTempBuffers = new ThreadLocalTempBuffers(1);
    private final GeoPoint point;
    private final IndexedList<String> labels;
    /**
     * Created lazily on first lookup. The outer maps are WeakHashMaps keyed by destination
     * geometry, so an entry is not kept alive by this cache alone once the destination geometry is
     * otherwise unreachable.
     */
    private ReadWriteMap<Geometry, ReadWriteMap<Double, IndexMap>> cachedClosestDistanceIndexMaps = null;
    /**
     * Inner key is (supportPointCount, maxSearchRadius, distancePower). A change in any of the
     * three gives a separate cache entry and a fresh computation.
     */
    private ReadWriteMap<Geometry, ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap>> cachedInverseDistanceIndexMaps = null;

    public PointGeometry(GeoPoint point) {
        // No label, so getLabels returns null.
        this(point, null);
    }

    public PointGeometry(GeoPoint point, String label) {
        this.point = point;
        // A label becomes a one-element list that matches the single cell. Without a label, labels
        // stays null.
        labels = label == null ? null : new IndexedList<String>(new String[]{label});
    }

    public GeometryType getType() {
        return GeometryType.POINT;
    }

    public int getCellCount() {
        return 1;
    }

    public GeoDatum getGeoDatum() {
        return point.getType();
    }

    public GeoPoint getFirstCellCenter() {
        return point;
    }

    public boolean isElevationAvailable() {
        return point.isZAvailable();
    }

    public GeoPoint getCellCenter(final int cellIndex) {
        // Only index 0 exists. Any other index, including a negative one, is rejected instead of
        // returning the point.
        if (cellIndex != 0) throw new IllegalArgumentException("cellIndex != 0");
        return point;
    }

    public double getCellCenterX(final int cellIndex) {
        if (cellIndex != 0) throw new IllegalArgumentException("cellIndex != 0");
        return point.getX();
    }

    public double getCellCenterY(final int cellIndex) {
        if (cellIndex != 0) throw new IllegalArgumentException("cellIndex != 0");
        return point.getY();
    }

    public double getCellCenterHeight(final int cellIndex) {
        if (cellIndex != 0) throw new IllegalArgumentException("cellIndex != 0");
        return point.getZ();
    }

    /**
     * Get the index map needed to map the single values of this point geometry for all the grid points of another geometry
     * if they are within a circle around this point with radius searchRadius.
     * This method internal uses a cache for already calculated IndexMaps.
     *
     * @param dstGeometry  The geometry on which the returned IndexMap can be used.
     * @param searchRadius The search radius around this point.
     * @return The index map.
     */
    public IndexMap getClosestDistanceIndexMap(Geometry dstGeometry, double searchRadius) {

        // The radius is boxed and compared with Double.equals, so only an identical value hits the
        // cache. For example, 1000.0 and 1000.0000001 are cached separately.
        ReadWriteMap<Double, IndexMap> cachedClosestDistanceIndexMaps = getCachedClosestDistanceIndexMaps(dstGeometry);
        IndexMap res = cachedClosestDistanceIndexMaps.get(searchRadius);
        if (res != null) return res;

        // One entry per destination cell: 0 means this geometry's only cell and -1 means out of
        // range. A cell exactly at searchRadius counts as in range. With radius 500 and distances
        // 300, 500 and 501, the map is [0, 0, -1].
        int[] srcIndices = new int[dstGeometry.getCellCount()];
        for (int i = 0; i < srcIndices.length; i++) {
            double distance = point.distanceTo(dstGeometry.getCellCenter(i));
            srcIndices[i] = distance > searchRadius ? -1 : 0;
        }

        res = new IndexMap(srcIndices);
        cachedClosestDistanceIndexMaps.put(searchRadius, res);
        return res;
    }

    private ReadWriteMap<Double, IndexMap> getCachedClosestDistanceIndexMaps(Geometry dstGeometry) {
        // The field is read into a local once, and the outer map is created on first use.
        ReadWriteMap<Geometry, ReadWriteMap<Double, IndexMap>> cachedClosestDistanceIndexMaps = this.cachedClosestDistanceIndexMaps;
        if (cachedClosestDistanceIndexMaps == null) {
            cachedClosestDistanceIndexMaps = ReadWriteMap.create(new WeakHashMap<Geometry, ReadWriteMap<Double, IndexMap>>(1));
            this.cachedClosestDistanceIndexMaps = cachedClosestDistanceIndexMaps;
        }
        // Each destination geometry gets its own inner map, keyed by radius.
        ReadWriteMap<Double, IndexMap> res = cachedClosestDistanceIndexMaps.get(dstGeometry);
        if (res != null) return res;
        res = ReadWriteMap.create(new HashMap<Double, IndexMap>(1));
        cachedClosestDistanceIndexMaps.put(dstGeometry, res);
        return res;
    }

    /**
     * Get the index map needed to map the single values of this point geometry for all the grid points of another geometry
     * using the supportPointCount closest source points within the maxSearchRadius weighed inverse by their distance taken to the distancePower.
     * This method internal uses a cache for already calculated IndexMaps.
     *
     * @param dstGeometry       The geometry on which the returned IndexMap can be used.
     * @param supportPointCount The maximum number of closest source points to use for the interpolation.
     * @param maxSearchRadius   The maximum search radius for source points.
     * @param distancePower     The power to which the distance must be taken when calculating the weight of a source cell while interpolating one destination grid cell.
     * @return The interpolation index map.
     */
    public IndexMap getInverseDistanceIndexMap(Geometry dstGeometry, int supportPointCount, double maxSearchRadius, double distancePower) {
        // A null destination is rejected before it could be used as a cache key.
        if (dstGeometry == null)
            throw new IllegalArgumentException("dstGeometry == null");

        ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> cachedInverseDistanceIndexMaps = getCachedInverseDistanceIndexMaps(dstGeometry);

        // All three parameters together form the cache key, so the cached map matches exactly the
        // requested interpolation settings.
        TripleKey<Integer, Double, Double> key = new TripleKey<Integer, Double, Double>(supportPointCount, maxSearchRadius, distancePower);
        IndexMap res = cachedInverseDistanceIndexMaps.get(key);
        if (res != null) return res;

        res = InverseDistanceIndexMapFactory.create(this, dstGeometry, supportPointCount, maxSearchRadius, distancePower);
        cachedInverseDistanceIndexMaps.put(key, res);
        return res;
    }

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

    public IndexedList<String> getLabels() {
        return labels;
    }

    /**
     * Returns the static buffers, which are the same object for every PointGeometry.
     */
    public nl.ixvodex.util.coverage.ThreadLocalTempBuffers getThreadLocalTempBuffers() {
        return threadLocalTempBuffers;
    }

    /*
     * ===============================================================================================================
     * UnsupportedOperationException PointGeometry  : Not supported for single point geometry
     * ===============================================================================================================
     */

    @Override
    public GeoMultiPoint getCellBorder(int cellIndex) {
        // This and all methods below always throw. A single point has no border, area, chainage,
        // extent, rows or columns, and it is not marshalled.
        throw new UnsupportedOperationException("Not supported for single point geometry");
    }

    @Override
    public double getCellArea(int cellIndex) {
        throw new UnsupportedOperationException("Not supported for single point geometry");
    }

    @Override
    public double getChainage(int cellIndex) {
        throw new UnsupportedOperationException("Not supported for single point geometry");
    }

    @Override
    public int getCellIndex(final GeoPoint geoPoint) {
        throw new UnsupportedOperationException("Not supported for single point geometry");
    }

    @Override
    public IndexMap getPolygonIndexMap(Geometry dstGeometry) {
        throw new UnsupportedOperationException("Not supported for single point geometry");
    }

    @Override
    public GeoPoint getNorthWest() {
        throw new UnsupportedOperationException("Not supported for single point geometry");
    }

    @Override
    public GeoPoint getSouthEast() {
        throw new UnsupportedOperationException("Not supported for single point geometry");
    }

    @Override
    public double getCellWidth() {
        throw new UnsupportedOperationException("Not supported for single point geometry");
    }

    @Override
    public double getCellHeight() {
        throw new UnsupportedOperationException("Not supported for single point geometry");
    }

    @Override
    public int getRows() {
        throw new UnsupportedOperationException("Not supported for single point geometry");
    }

    @Override
    public int getCols() {
        throw new UnsupportedOperationException("Not supported for single point geometry");
    }

    @Override
    public int getCellIndex(int col, int row) {
        throw new UnsupportedOperationException("Not supported for single point geometry");
    }

    @Override
    public void marshal(DataOutput out) throws IOException {
        throw new UnsupportedOperationException("Not supported for single point geometry");
    }
}

package nl.ixvodex.util.coverage;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.WeakHashMap;

import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IndexedList;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReadWriteMap;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

/**
 * A PointsGeometry consists of a set of geo-points, each point being one cell, optionally labelled.
 * Either all points have a height or none of them. Index maps calculated for other geometries are cached.
 */
public class PointsGeometry implements Geometry {
    /**
     * Always equal to points.length. It is fixed at construction and is at least 1.
     */
    private final int size;
    private final GeoDatum geoDatumType;
    /**
     * Stored by reference. The hash code is cached from these contents on first use, so the array
     * must not be modified afterwards.
     */
    private final GeoPoint[] points;
    private final boolean elevationAvailable;
    private final IndexedList<String> labels;
    private final ThreadLocalTempBuffers threadLocalTempBuffers;
    /**
     * Lazily created caches keyed weakly by destination geometry, in the same way as in
     * PointGeometry.
     */
    private ReadWriteMap<Geometry, ReadWriteMap<Double, IndexMap>> cachedClosestDistanceIndexMaps = null;
    private ReadWriteMap<Geometry, ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap>> cachedInverseDistanceIndexMaps = null;
    private ReadWriteMap<Geometry, IndexMap> cachedPolygonIndexMaps = null;
    /**
     * 0 means not yet computed. If the real hash is 0, it is recomputed on every call.
     */
    private int cachedHashCode = 0;

    public PointsGeometry(final GeoPoint[] points) {
        this(points, null);
    }

    /**
     * The points x[i], y[i] in geoDatum, all at height z.
     */
    public PointsGeometry(final GeoDatum geoDatum, final double[] x, final double[] y, final double z) {
        this(GeoPointUtils.createPoints(geoDatum, x, y, java.util.stream.DoubleStream.generate(() -> z).limit(x.length).toArray()), null);
    }

    /**
     * The points x[i], y[i], z[i] in geoDatum.
     */
    public PointsGeometry(final GeoDatum geoDatum, final double[] x, final double[] y, final double[] z, final String[] labels) {
        this(GeoPointUtils.createPoints(geoDatum, x, y, z), labels);
    }

    /**
     * The most compact geometry for these points. There is no smaller points form, so it is
     * this geometry itself.
     */
    public Geometry tryConvertToSmallPointsGeometry() {
        return this;
    }

    public PointsGeometry(final GeoPoint[] points, final String[] labels) {
        if (points == null) throw new IllegalArgumentException("points == null");
        // At least one point is required, because the datum type and the elevation flag are taken
        // from points[0].
        if (points.length == 0) throw new IllegalArgumentException("points.length == 0");
        if (ObjectArrayUtils.containsNull(points))
            throw new IllegalArgumentException("ObjectArrayUtils.containsNull(points)");
        // When labels are given, there must be exactly one non-null label per point.
        if (labels != null && ObjectArrayUtils.containsNull(labels))
            throw new IllegalArgumentException("labels != null && ObjectArrayUtils.containsNull(labels)");
        if (labels != null && labels.length != points.length)
            throw new IllegalArgumentException("labels.length != points.length");
        this.size = points.length;
        this.points = points;
        this.labels = labels == null ? null : new IndexedList<String>(labels);
        // The first point's datum type is used as the datum of the whole geometry.
        this.geoDatumType = points[0].getType();
        this.elevationAvailable = this.points[0].isZAvailable();
        // Height availability must be the same for all points. For example, two points with a
        // height and one without are rejected.
        for (int i = 0; i < this.points.length; i++)
            if (this.points[i].isZAvailable() != elevationAvailable)
                throw new IllegalArgumentException("When any center point contains a z all center points should have a z");

        // One buffer slot per cell.
        this.threadLocalTempBuffers = new ThreadLocalTempBuffers(size);
    }

    public GeometryType getType() {
        return GeometryType.POINTS;
    }

    public int getCellCount() {
        return size;
    }

    /**
     * Returns the index of the point closest to the specified point.
     */
    @Override
    public int getCellIndex(GeoPoint geoPoint) {
        // Nearest point, with no radius limit.
        return GeoPointUtils.findClosest(points, geoPoint);
    }

    public IndexedList<String> getLabels() {
        return labels;
    }

    /**
     * No range check here. An index outside 0..size-1 throws ArrayIndexOutOfBoundsException.
     */
    public GeoPoint getCellCenter(final int cellIndex) {
        return points[cellIndex];
    }

    public double getCellCenterX(final int cellIndex) {
        return points[cellIndex].getX();
    }

    public double getCellCenterY(final int cellIndex) {
        return points[cellIndex].getY();
    }

    public double getCellCenterHeight(final int cellIndex) {
        return points[cellIndex].getZ();
    }

    public GeoDatum getGeoDatum() {
        return geoDatumType;
    }

    public GeoPoint getFirstCellCenter() {
        return points[0];
    }

    public boolean isElevationAvailable() {
        return elevationAvailable;
    }

    /**
     * Get the index map that maps each cell of another geometry to the closest point of this geometry
     * within a circle around that cell with radius searchRadius.
     * This method internal uses a cache for already calculated IndexMaps.
     *
     * @param dstGeometry  The geometry on which the returned IndexMap can be used.
     * @param searchRadius The search radius for source points.
     * @return The index map.
     */
    public IndexMap getClosestDistanceIndexMap(Geometry dstGeometry, double searchRadius) {

        ReadWriteMap<Double, IndexMap> cachedClosestDistanceIndexMaps = getCachedClosestDistanceIndexMaps(dstGeometry);
        // Radii hit the cache only when they are equal by Double.equals.
        IndexMap res = cachedClosestDistanceIndexMaps.get(searchRadius);
        if (res != null) return res;

        // One entry per destination cell, holding the point index that GeoPointUtils.findClosest
        // returns for that cell center within searchRadius.
        int[] srcIndices = new int[dstGeometry.getCellCount()];
        for (int i = 0; i < srcIndices.length; i++) {
            srcIndices[i] = GeoPointUtils.findClosest(points, dstGeometry.getCellCenter(i), searchRadius);
        }

        res = new IndexMap(srcIndices);
        cachedClosestDistanceIndexMaps.put(searchRadius, res);
        return res;
    }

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
     * Get the index map needed to map the values of this points geometry for all the grid points of another geometry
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
        if (dstGeometry == null)
            throw new IllegalArgumentException("dstGeometry == null");

        ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> cachedInverseDistanceIndexMaps = getCachedInverseDistanceIndexMaps(dstGeometry);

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

    /**
     * Create an IndexMap from the cells of this point geometry to dstGeometry containing
     * an entry of all the elements in this point geometry on order of the cells of dstGeometry
     * if the point of that element is contained by the border of the cell of dstGeometry.
     * <p/>
     * The dstGeometry must have polygons.
     *
     * @param dstGeometry The geometry target for the created index map.
     * @return The index map to used from this pointsGeometry to a geometry containing the points of this geometry grouped by the polygon cells of the dstGeometry.
     */
    public IndexMap getPolygonIndexMap(Geometry dstGeometry) {
        if (dstGeometry == null)
            throw new IllegalArgumentException("dstGeometry == null");
        // Point-in-polygon grouping needs a border for every destination cell.
        if (!dstGeometry.getType().hasPolygons())
            throw new IllegalArgumentException("!dstGeometry.getType().hasPolygons()");

        ReadWriteMap<Geometry, IndexMap> cachedPolygonIndexMaps = getCachedPolygonIndexMaps();
        IndexMap res = cachedPolygonIndexMaps.get(dstGeometry);
        if (res != null) return res;

        // Find max arrays sizes needed.
        int maxPartSize = 0;
        int maxPolygonSize = 0;
        int maxByteBufferSize = 0;
        // The first pass over all borders finds the largest part count, point count and byte
        // buffer size. One set of scratch buffers can then serve every contains call below without
        // reallocation.
        int n = dstGeometry.getCellCount();
        for (int cellIndex = 0; cellIndex < n; cellIndex++) {
            GeoMultiPoint polygon = dstGeometry.getCellBorder(cellIndex);
            maxPartSize = Math.max(maxPartSize, polygon.getPartCount());
            maxPolygonSize = Math.max(maxPolygonSize, polygon.size());
            maxByteBufferSize = Math.max(maxByteBufferSize, polygon.getMinByteBufferSize());
        }

        // Create temporary buffers.
        int[] partOffSetsBuffer = new int[maxPartSize];
        double[] bufferXs = new double[maxPolygonSize];
        double[] bufferYs = new double[maxPolygonSize];
        byte[] bytesBuffer = new byte[maxByteBufferSize];

        // Create the combined index map.
        IndexMap[] indexMaps = new IndexMap[dstGeometry.getCellCount()];
        for (int i = 0; i < indexMaps.length; i++)
            indexMaps[i] = getIndexMap(dstGeometry.getCellBorder(i), i, partOffSetsBuffer, bufferXs, bufferYs, bytesBuffer);

        res = IndexMap.join(indexMaps);
        // Every source index in the joined map must refer to a point of this geometry.
        assert res.getMaxSrcIndex() < size;
        cachedPolygonIndexMaps.put(dstGeometry, res);
        return res;

    }

    private IndexMap getIndexMap(final GeoMultiPoint polygon, int polygonIndex, final int[] partOffSetsBuffer, final double[] bufferXs, final double[] bufferYs, final byte[] bufferBytes) {
        if (polygon == null) throw new IllegalArgumentException("polygon == null for polygon " + polygonIndex);
        // Sized for the worst case, in which every point lies inside this polygon.
        int[] srcIndices = new int[size];
        int n = 0;
        // Same datum: points are tested as they are. Otherwise each point is converted through
        // latitude, longitude and height into one reused editable point of the polygon's datum, so
        // the test runs in the polygon's coordinates.
        if (polygon.getGeoDatum() == geoDatumType) {  // Optimization when the polygon and the points have the same cs.
            for (int i = 0; i < size; i++) {
                GeoPoint point = points[i];
                if (polygon.contains(point, partOffSetsBuffer, bufferXs, bufferYs, bufferBytes))
                    srcIndices[n++] = i;
            }
        } else {
            EditableGeoPoint editableGeoPoint = polygon.getGeoDatum().createEditablePoint();
            for (int i = 0; i < size; i++) {
                GeoPoint point = points[i];
                editableGeoPoint.setLatLongZ(point.getLatitude(), point.getLongitude(), point.getZ());
                if (polygon.contains(editableGeoPoint, partOffSetsBuffer, bufferXs, bufferYs, bufferBytes))
                    srcIndices[n++] = i;
            }
        }

        // A polygon that contains no point still yields one entry with source -1. Every
        // destination cell is therefore present in the joined map.
        if (n == 0) return new IndexMap(new int[]{-1}, new int[]{polygonIndex}, null);

        // Trimmed to the hits found. For example, with 10 points of which 2, 5 and 7 lie in
        // polygon 4, this gives src [2, 5, 7] and dst [4, 4, 4].
        srcIndices = IntArrayUtils.resize(srcIndices, n);
        int[] dstIndices = new int[n];
        Arrays.fill(dstIndices, polygonIndex);
        return new IndexMap(srcIndices, dstIndices, null);
    }

    /**
     * Unlike the other caches, this map is keyed only by destination geometry, because the polygon
     * map has no further parameters.
     */
    private ReadWriteMap<Geometry, IndexMap> getCachedPolygonIndexMaps() {
        ReadWriteMap<Geometry, IndexMap> res = cachedPolygonIndexMaps;
        if (res != null) return res;
        res = ReadWriteMap.create(new WeakHashMap<Geometry, IndexMap>(1));
        cachedPolygonIndexMaps = res;
        return res;
    }

    public ThreadLocalTempBuffers getThreadLocalTempBuffers() {
        return threadLocalTempBuffers;
    }

    /*
     * ===============================================================================================================
     * UnsupportedOperationException PointsGeometry : Not supported for points geometry
     * ===============================================================================================================
     */

    public GeoPoint getNorthWest() {
        // This and all methods below always throw, because a set of points has no extent, borders,
        // area, chainage or grid layout, and it is not marshalled.
        throw new UnsupportedOperationException("Not supported for point geometry");
    }

    public GeoPoint getSouthEast() {
        throw new UnsupportedOperationException("Not supported for point geometry");
    }

    @Override
    public GeoMultiPoint getCellBorder(int cellIndex) {
        throw new UnsupportedOperationException("Not supported for point geometry");
    }

    @Override
    public double getCellArea(int cellIndex) {
        throw new UnsupportedOperationException("Not supported for point geometry");
    }

    @Override
    public double getChainage(int cellIndex) {
        throw new UnsupportedOperationException("Not supported for point geometry");
    }

    @Override
    public double getCellWidth() {
        throw new UnsupportedOperationException("Not supported for points geometry");
    }

    @Override
    public double getCellHeight() {
        throw new UnsupportedOperationException("Not supported for points geometry");
    }

    @Override
    public int getRows() {
        throw new UnsupportedOperationException("Not supported for points geometry");
    }

    @Override
    public int getCols() {
        throw new UnsupportedOperationException("Not supported for points geometry");
    }

    @Override
    public int getCellIndex(int col, int row) {
        throw new UnsupportedOperationException("Not supported for points geometry");
    }

    @Override
    public void marshal(DataOutput out) throws IOException {
        throw new UnsupportedOperationException("Not supported for points geometry");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PointsGeometry that = (PointsGeometry) o;

        // Equality uses only labels and point contents. Caches and buffers are ignored, and
        // hashCode uses the same two fields.
        if (labels != null ? !labels.equals(that.labels) : that.labels != null) return false;
        if (!Arrays.equals(points, that.points)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The hash is computed from the contents once and then reused, which relies on points not
        // changing.
        if (cachedHashCode != 0) return cachedHashCode;
        int h = Arrays.hashCode(points);
        h = 31 * h + (labels != null ? labels.hashCode() : 0);
        cachedHashCode = h;
        return h;
    }
}

/*
 * Models a one-dimensional geometry whose cells are positions ordered by ascending chainage, with
 * optional geo points and labels for each cell. It maps a destination geometry's cells onto its
 * own cells in one of two ways. Closest-distance maps search by chainage when the destination has
 * chainage, and otherwise by point distance. Inverse-distance maps are built by a factory. Each
 * result is cached in two-level maps, keyed first by destination geometry and then by the request
 * parameters. Grid- and area-style operations throw UnsupportedOperationException, and equality
 * and hashing use the chainages, labels and points.
 */
package nl.ixvodex.util.coverage;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.WeakHashMap;

import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IndexedList;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReadWriteMap;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

/**
 * A Geometry whose cells are indexed in the same order as the chainages array.
 */
public class ProfileGeometry implements Geometry
    {
    /**
     * Cell count, taken from the length of the chainages array.
     */
    private final int size;
    /**
     * Datum of the first point, or null when the profile has no points.
     */
    private final GeoDatum geoDatumType;
    private final double[] chainages;
    private final GeoPoint[] points;
    private final boolean elevationAvailable;
    private final IndexedList<String> labels;

    /**
     * Per-thread scratch buffers, sized to the cell count at construction.
     */
    private final ThreadLocalTempBuffers threadLocalTempBuffers;

    /**
     * Created on first use; maps destination geometry, then search radius, to the index map
     * computed for that pair.
     */
    private ReadWriteMap<Geometry, ReadWriteMap<Double, IndexMap>> cachedClosestDistanceIndexMaps = null;
    /**
     * Created on first use; maps destination geometry, then the (supportPointCount,
     * maxSearchRadius, distancePower) triple, to the computed index map.
     */
    private ReadWriteMap<Geometry, ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap>> cachedInverseDistanceIndexMaps = null;
    /**
     * Zero means not yet computed, so a hash that really is zero is recomputed on every call.
     */
    private int cachedHashCode = 0;

    /**
     * Without points, the cell-centre getters return null or NaN, and closest mapping needs a
     * destination that has chainage.
     */
    public ProfileGeometry(double[] chainages, String[] labels)
        {
        this(chainages, null, labels);
        }

    public ProfileGeometry(double[] chainages, GeoPoint[] points, String[] labels)
        {
        if (chainages == null) throw new IllegalArgumentException("chainage == null");
        // Ascending order is required because findClosest runs a binary search over these values.
        if (!DoubleArrayUtils.isSortedAscending(chainages)) throw new IllegalArgumentException("!DoubleArrayUtils.isSortedAscending(chainages)");

        if (points != null && ObjectArrayUtils.containsNull(points))
            throw new IllegalArgumentException("ObjectArrayUtils.containsNull(points)");

        if (labels != null && ObjectArrayUtils.containsNull(labels))
            throw new IllegalArgumentException("ObjectArrayUtils.containsNull(labels)");

        size = chainages.length;
        // Stored by reference; the array is not copied.
        this.chainages = chainages;

        // A non-null but empty points array fails here with ArrayIndexOutOfBoundsException.
        geoDatumType = points == null ? null: points[0].getType();
        this.points = points;

        this.labels = labels == null ? null: new IndexedList<String>(labels);

        if (points == null)
            elevationAvailable = false;
        else
            {
            // The first point decides whether z is expected, and every other point must match it.
            elevationAvailable = this.points[0].isZAvailable();
            for (int i = 0; i < this.points.length; i++)
                if (this.points[i].isZAvailable() != elevationAvailable)
                    throw new IllegalArgumentException("When any center point contains a z all center profile should have a z");
            }

        threadLocalTempBuffers = new ThreadLocalTempBuffers(size);
        }

    public GeometryType getType() { return GeometryType.PROFILE; }
    public int getCellCount() { return size; }

    public double getChainage(int cellIndex) { return chainages[cellIndex]; }
    public int getCellIndex(GeoPoint geoPoint) { return GeoPointUtils.findClosest(points, geoPoint); }
    public IndexedList<String> getLabels() { return labels; }

    public GeoPoint getCellCenter(int cellIndex) {
        if (points == null) {
            return null;
        } else {
            return points[cellIndex];
        }
    }
    public double getCellCenterX(int cellIndex) {
        if (points == null) {
            return Double.NaN;
        } else {
            return points[cellIndex].getX();
        }
    }
    public double getCellCenterY(int cellIndex) {
        if (points == null) {
            return Double.NaN;
        } else {
            return points[cellIndex].getY();
        }
    }
    public double getCellCenterHeight(int cellIndex) {
        if (points == null) {
            return Double.NaN;
        } else {
            return points[cellIndex].getZ();
        }
    }

    public GeoDatum getGeoDatum() { return geoDatumType; }
    /**
     * Throws NullPointerException when the profile was built without points.
     */
    public GeoPoint getFirstCellCenter() { return points[0]; }

    public boolean isElevationAvailable() {return elevationAvailable;}
    public ThreadLocalTempBuffers getThreadLocalTempBuffers() { return threadLocalTempBuffers; }

    /**
     * Returns a cached map when one exists for this destination and radius; otherwise it builds
     * one source index per destination cell, caches it and returns it.
     */
    public IndexMap getClosestDistanceIndexMap(Geometry dstGeometry, double searchRadius)
        {
        ReadWriteMap<Double, IndexMap> cachedClosestDistanceIndexMaps = getCachedClosestDistanceIndexMaps(dstGeometry);

        IndexMap res = cachedClosestDistanceIndexMaps.get(searchRadius);
        if (res != null) return res;

        int[] srcIndices = new int[dstGeometry.getCellCount()];
        // Destinations with chainage are matched by chainage, so points are not needed on either
        // side in that case.
        if (dstGeometry.getType().hasChainage())
            for (int i = 0; i < srcIndices.length; i++)
                {
                // Yields -1 when no source cell lies within the radius or the chainage falls
                // outside this profile's range.
                srcIndices[i] = this.findClosest(dstGeometry.getChainage(i), searchRadius);
                }
        else if (this.points != null)
            for (int i = 0; i < srcIndices.length; i++)
                {
                srcIndices[i] = GeoPointUtils.findClosest(this.points, dstGeometry.getCellCenter(i), searchRadius);
                }
        else throw new IllegalStateException("points == null");
        res = new IndexMap(srcIndices);
        cachedClosestDistanceIndexMaps.put(searchRadius, res);
        return res;
        }

    public IndexMap getInverseDistanceIndexMap(Geometry dstGeometry,
                                               int supportPointCount,
                                               double maxSearchRadius,
                                               double distancePower) {
        // The destination is used as a cache key and passed to the factory, so null is rejected
        // first.
        if (dstGeometry == null) throw new IllegalArgumentException("dstGeometry == null");

        ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> cachedInverseDistanceIndexMaps = getCachedInverseDistanceIndexMaps(dstGeometry);

        // All three parameters form the key, so each distinct combination gets its own cached map.
        TripleKey<Integer, Double, Double> key = new TripleKey<Integer, Double, Double>(supportPointCount, maxSearchRadius, distancePower);
        IndexMap res = cachedInverseDistanceIndexMaps.get(key);
        if (res != null) return res;

        // The whole computation is done by the factory, with this profile as the source geometry.
        res = InverseDistanceIndexMapFactory.create(this, dstGeometry, supportPointCount, maxSearchRadius, distancePower);
        cachedInverseDistanceIndexMaps.put(key, res);

        return res;
        }

    private ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> getCachedInverseDistanceIndexMaps(Geometry dstGeometry)
        {
        ReadWriteMap<Geometry, ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap>> cachedInverseDistanceIndexMaps = this.cachedInverseDistanceIndexMaps;
        if (cachedInverseDistanceIndexMaps == null)
            {
            // The outer map is built on a WeakHashMap sized for one entry; lookups use the
            // destination's equals and hashCode, so equal destinations share one cache entry.
            cachedInverseDistanceIndexMaps = ReadWriteMap.create(new WeakHashMap<Geometry, ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap>>(1));
            this.cachedInverseDistanceIndexMaps = cachedInverseDistanceIndexMaps;
            }

        ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> res = cachedInverseDistanceIndexMaps.get(dstGeometry);
        if (res != null) return res;

        // A new inner map is registered for this destination and then filled by the caller.
        res = ReadWriteMap.create(new HashMap<TripleKey<Integer, Double, Double>, IndexMap>(1));
        cachedInverseDistanceIndexMaps.put(dstGeometry, res);
        return res;
        }

    private ReadWriteMap<Double, IndexMap> getCachedClosestDistanceIndexMaps(Geometry dstGeometry)
        {
        ReadWriteMap<Geometry, ReadWriteMap<Double, IndexMap>> cachedClosestDistanceIndexMaps = this.cachedClosestDistanceIndexMaps;
        if (cachedClosestDistanceIndexMaps == null)
            {
            // Created lazily in the same way as the inverse-distance cache.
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
     * Returns the index of the nearest chainage within searchRadius, or -1. For example, with
     * chainages {0, 10, 20}, chainage 12 and radius 5, binarySearch gives -3, so i=2, d1=2 and
     * d2=8, and the result is 1.
     */
    private int findClosest(double chainage, double searchRadius)
        {
        // A single-cell profile maps every chainage to cell 0, whatever its distance.
        if (size == 1) return 0;
        if (searchRadius == Double.POSITIVE_INFINITY)
            {
            if (chainage < chainages[0]) return -1;
            if (chainage > chainages[chainages.length - 1]) return -1;
            }
        int i = Arrays.binarySearch(chainages, chainage);
        // An exact match is returned without checking the radius.
        if (i >= 0) return i;

        // Turns binarySearch's negative result into the insertion point, the index of the first
        // larger chainage.
        i = -i - 1;
        // Chainages below the first or above the last cell get no match, even with a finite
        // radius.
        if (i == 0 || i == size) return -1;
        double d1 = chainage - chainages[i - 1];
        double d2 = chainages[i] - chainage;
        // Fails only when both neighbours are beyond the radius; otherwise the nearer one is
        // always within it. On a tie (d1 == d2) the higher index is chosen.
        if (d1 > searchRadius && d2 > searchRadius) return -1;
        return d1 < d2 ? i - 1: i;
        }

    // region Not supported methods

    public IndexMap getPolygonIndexMap(Geometry dstGeometry) { throw new UnsupportedOperationException("Not implemented"); }

    // Does not make sense for profile geometry
    public GeoPoint getNorthWest() {throw new UnsupportedOperationException("Not supported for profile geometry");}
    public GeoPoint getSouthEast() {throw new UnsupportedOperationException("Not supported for profile geometry");}

    public double getCellWidth() {throw new UnsupportedOperationException("Not supported for profile geometry");}
    public double getCellHeight() {throw new UnsupportedOperationException("Not supported for profile geometry");}
    public int getRows() {throw new UnsupportedOperationException("Not supported for profile geometry");}
    public int getCols() {throw new UnsupportedOperationException("Not supported for profile geometry");}
    public int getCellIndex(int col, int row) {throw new UnsupportedOperationException("Not supported for profile geometry");}

    public GeoMultiPoint getCellBorder(int cellIndex) {throw new UnsupportedOperationException("Not supported for profile geometry");}
    public double getCellArea(int cellIndex) {throw new UnsupportedOperationException("Not supported for profile geometry");}

    public void marshal(DataOutput out) throws IOException {throw new UnsupportedOperationException("Not supported for profile geometry");}

    // endregion

    @Override
    public boolean equals(Object o)
        {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Comparing hashes first rejects most unequal profiles cheaply; points are not in the
        // hash, so they are compared separately below.
        if (hashCode() != o.hashCode()) return false;

        ProfileGeometry that = (ProfileGeometry)o;
        if (!Arrays.equals(chainages, that.chainages)) return false;
        if (labels != null ? !labels.equals(that.labels): that.labels != null) return false;
        // Compares element by element with GeoPoint.equals; two null arrays count as equal.
        if (!Arrays.equals(points, that.points)) return false;

        return true;
        }

    @Override
    public int hashCode()
        {
        // The hash is computed once and then reused, because the fields it covers are final.
        if (cachedHashCode != 0) return cachedHashCode;

        int h = Arrays.hashCode(chainages);
        h = 31 * h + (labels != null ? labels.hashCode(): 0);

        cachedHashCode = h;
        return h;
        }
    }

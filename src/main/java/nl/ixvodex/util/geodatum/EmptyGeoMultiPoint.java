/*
 * Stands for a multi-point with no points in a given datum. One shared instance per datum is kept
 * in a concurrent map, and a one-entry static cache remembers the instance last handed out. Every
 * query answers as for zero points: counts are zero, bounds and constant height are NaN, buffer
 * readers write nothing, and per-index getters throw. convert only looks up the shared instance
 * for the target datum.
 */
package nl.ixvodex.util.geodatum;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Transient non data holding class for a GeoMultiPoint without points.
 * Can be used instead of the null value as a GeoMultiPoint value.
 */
public final class EmptyGeoMultiPoint implements GeoMultiPoint {

    /**
     * This must be declared before WGS_1984, because that field's initializer calls getInstance,
     * which uses this map.
     */
    private static final ConcurrentMap<GeoDatum, EmptyGeoMultiPoint> INSTANCES = new ConcurrentHashMap<GeoDatum, EmptyGeoMultiPoint>();

    public static final EmptyGeoMultiPoint WGS_1984 = getInstance(GeoDatum.WGS_1984);

    /**
     * Its explicit null initializer runs after WGS_1984 is built, so the cache starts empty again
     * even though that call had set it.
     */
    private static EmptyGeoMultiPoint last = null;

    public static EmptyGeoMultiPoint getInstance(GeoDatum geoDatum) {
        // The shared cache is read once into a local, so the datum check and the return use the
        // same instance even if another call replaces the cache meanwhile.
        EmptyGeoMultiPoint res = last;
        if (res == null || res.geoDatum != geoDatum) {
            res = INSTANCES.get(geoDatum);
            last = res;
            if (res == null) {
                res = new EmptyGeoMultiPoint(geoDatum);
                // If another thread stored an instance for this datum first, that one is used
                // instead. This keeps one instance per datum in the map, and later lookups return
                // it.
                EmptyGeoMultiPoint existing = INSTANCES.putIfAbsent(geoDatum, res);
                if (existing != null) {
                    res = existing;
                }
                last = res;
            }
        }
        return res;
    }

    private final GeoDatum geoDatum;

    private EmptyGeoMultiPoint(GeoDatum geoDatum) {
        this.geoDatum = geoDatum;
    }

    @Override
    public boolean isHole(int partIndex) {
        return false;
    }

    @Override
    public boolean containsHoles() {
        return false;
    }

    @Override
    public GeoMultiPoint swapXY() {
        return this;
    }

    @Override
    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public double getX(int index) {
        // No index is valid when the size is zero, so each per-index getter throws rather than
        // returning a value.
        throw new UnsupportedOperationException("Not supported for empty geo multi point");
    }

    @Override
    public double getY(int index) {
        throw new UnsupportedOperationException("Not supported for empty geo multi point");
    }

    @Override
    public double getHeight(int index) {
        throw new UnsupportedOperationException("Not supported for empty geo multi point");
    }

    @Override
    public void validateHoles(byte[] byteBuffer, float[] xsBuffer, float[] ysBuffer, int[] partOffsetsBuffer) {
    }

    @Override
    public int getMinByteBufferSize() {
        return 0;
    }

    /**
     * There are no points to read, so the buffers are left untouched.
     */
    @Override
    public void readXYs(float[] bufferXs, float[] bufferYs, byte[] byteBuffer) {
    }

    @Override
    public void readXs(double[] buffer, byte[] byteBuffer) {
    }

    @Override
    public void readYs(double[] buffer, byte[] byteBuffer) {
    }

    @Override
    public void readHeights(double[] buffer, byte[] byteBuffer) {
    }

    @Override
    public void readXYs(double[] bufferXs, double[] bufferYs, byte[] byteBuffer) {
    }

    @Override
    public int getPartCount() {
        return 0;
    }

    @Override
    public double getMinX() {
        return Double.NaN;
    }

    @Override
    public double getMinY() {
        return Double.NaN;
    }

    @Override
    public double getMaxX() {
        return Double.NaN;
    }

    @Override
    public double getMaxY() {
        return Double.NaN;
    }

    @Override
    public void readPartOffSets(int[] bufferPartOffSets, byte[] byteBuffer) {
    }

    @Override
    public boolean isAnyHeightAvailable() {
        return false;
    }

    @Override
    public boolean isAnyHeightMissing() {
        return false;
    }

    @Override
    public double getConstantHeight() {
        return Double.NaN;
    }

    @Override
    public int getMemorySize() {
        return 0;
    }

    @Override
    public boolean contains(GeoPoint geoPoint, int[] partOffSetsBuffer, double[] bufferXs, double[] bufferYs, byte[] byteBuffer) {
        return false;
    }

    @Override
    public boolean contains(double x, double y, int[] partOffSetsBuffer, double[] bufferXs, double[] bufferYs, byte[] byteBuffer) {
        return false;
    }

    @Override
    public GeoMultiPoint convert(GeoDatum geoDatum) {
        // With no points to transform, conversion only switches to the shared empty instance for
        // the target datum.
        if (this.geoDatum == geoDatum){
            return this;
        } else {
            return getInstance(geoDatum);
        }
    }
}

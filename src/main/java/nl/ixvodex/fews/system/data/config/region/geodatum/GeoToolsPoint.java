/*
 * Wraps a GeoTools transform pair so a point can move between a datum's projected x and y and
 * WGS84 latitude and longitude in either direction. Points share one Transform holding the datum
 * and both transforms, while the two-element coordinate arrays for each conversion come from a
 * per-thread Buffer instead of being allocated per call. A failing transform leaves NaN
 * coordinates instead of throwing, except ThreadDeath and Interruption, which propagate.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import javax.annotation.Nullable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.opengis.referencing.operation.MathTransform;

public final class GeoToolsPoint extends EditableGeoPoint implements MemorySizeProvider {
    public static final Clasz<GeoToolsPoint> clasz = Clasz.get(GeoToolsPoint.class);

    private static final class Buffer implements MemorySizeProvider {
        private static final Clasz<Buffer> clasz = Clasz.get(Buffer.class);

        /**
         * Owning thread, checked by getBuffer before reusing the cached buffer field.
         */
        private final Thread thread;

        private Buffer(Thread thread) {this.thread = thread;}

        private final double[] srcCoordinates = new double[2];
        private final double[] dstCoordinates = new double[2];

        @Override public long getMemorySize() {
            if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
            return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(srcCoordinates) + MemorySizeUtils.sizeOf(dstCoordinates);
        }
    }

    final static class Transform {
        private final GeoDatum geoDatum;
        private final MathTransform toWgs84Transform;
        private final MathTransform toMetricTransform;

        Transform( //
                GeoDatum geoDatum, //
                MathTransform toWgs84Transform, //
                MathTransform toMetricTransform) {
            this.geoDatum = geoDatum;
            this.toWgs84Transform = toWgs84Transform;
            this.toMetricTransform = toMetricTransform;
        }
    }

    /**
     * Creates one Buffer per thread on demand; Buffer::getMemorySize lets the cache report what
     * its buffers occupy.
     */
    private static final ThreadLocalCache<Buffer> BUFFER_THREAD_LOCAL = ThreadLocalCache.withInitial( //
            () -> new Buffer(Thread.currentThread()), //
            Buffer::getMemorySize);
    /**
     * Last buffer handed out, a fast path that skips the thread-local lookup while the same thread
     * keeps converting.
     */
    @Nullable private static Buffer buffer = null;

    private final Transform transform;

    private static Buffer getBuffer() {
        // Read once into a local so the thread check and the return use the same object even if
        // another thread replaces the field meanwhile.
        Buffer buffer = GeoToolsPoint.buffer;
        if (buffer != null && buffer.thread == Thread.currentThread()) return buffer;
        buffer = BUFFER_THREAD_LOCAL.get();
        assert buffer != null;
        GeoToolsPoint.buffer = buffer;
        return buffer;
    }

    GeoToolsPoint(Transform transform) {
        this.transform = transform;
    }

    protected void calculateLatLong() {
        final Buffer buffer = getBuffer();
        final double[] srcCoordinates = buffer.srcCoordinates;
        final double[] dstCoordinates = buffer.dstCoordinates;

        // Source order is x then y; the result is read as longitude at index 0 and latitude at
        // index 1.
        srcCoordinates[0] = x;
        srcCoordinates[1] = y;

        try {
            transform.toWgs84Transform.transform(srcCoordinates, 0, dstCoordinates, 0, 1);
            latitude = dstCoordinates[1];
            longitude = dstCoordinates[0];
        } catch (ThreadDeath | Interruption e) {
            throw e;
        } catch (Throwable e) {
            latitude = Double.NaN;
            longitude = Double.NaN;
        }
    }

    protected void calculateXY() {
        final Buffer buffer = getBuffer();
        final double[] srcCoordinates = buffer.srcCoordinates;
        final double[] dstCoordinates = buffer.dstCoordinates;

        // Longitude goes at index 0, the same order calculateLatLong reads from the WGS84 side.
        srcCoordinates[1] = latitude;
        srcCoordinates[0] = longitude;
        try {
            transform.toMetricTransform.transform(srcCoordinates, 0, dstCoordinates, 0, 1);
            x = dstCoordinates[0];
            y = dstCoordinates[1];
        } catch (ThreadDeath | Interruption e) {
            throw e;
        } catch (Throwable e) {
            x = Double.NaN;
            y = Double.NaN;
        }
    }

    public GeoDatum getGeoDatum() {
        return transform.geoDatum;
    }

    @Override
    public GeoDatum getType() {
        return transform.geoDatum;
    }

    /**
     * Counts only the point and its label; the shared Transform and the per-thread buffers are
     * left out. isAlreadyCounted yields 0 for an object already counted.
     */
    @Override public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(label);
    }
}

/*
 * Builds a grid of float values for one time at any depth z by linearly interpolating between the
 * stored layers whose z values bracket it, and encodes the result as a byte array. Layer coverages
 * are read lazily from the time series view, one per layer location, and kept in the instance,
 * while scratch float buffers are shared per thread. Blocking callers get the bytes, or an
 * IOException on store errors. Non-blocking callers instead get an empty array with isLoadRequired
 * set when data is not yet available. Overruling bytes, when set, are returned in place of all of
 * this.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayResource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ZLayerInterpolateResource implements ByteArrayResource {
    /**
     * Per-thread scratch arrays reused across calls; a cached array may be longer than the grid,
     * so only the first vectorLength entries are meaningful.
     */
    private static final ThreadLocalCache<float[]> A_BUFFER = new ThreadLocalCache<>();
    private static final ThreadLocalCache<float[]> B_BUFFER = new ThreadLocalCache<>();
    private static final ThreadLocalCache<float[]> OUTPUT_BUFFER = new ThreadLocalCache<>();
    private static final ThreadLocalCache<byte[]> OUTPUT_BYTES_BUFFER = new ThreadLocalCache<>();

    private final long time;
    private final Geometry geometry;
    private final FewsTimeSeriesHeader anyLayerTimeSeriesHeader;
    private final Location[] layerLocations;
    private final double[] layerZs;
    private final TimeSeriesView timeSeriesView;
    /**
     * Target depth, looked up in layerZs by binary search, so layerZs must be sorted ascending.
     */
    private float z;
    /**
     * Set once a needed layer has no data, so later calls return an all-NaN grid without touching
     * the store until setZ clears it.
     */
    private boolean missing = false;
    /**
     * Coverages by layer index, filled lazily in getBytes and kept for the life of the instance.
     */
    private final Coverage[] layers;
    private byte[] overrulingBytes = null;
    /**
     * volatile so a thread polling isLoadRequired sees the flag written by the thread running
     * getBytes.
     */
    private volatile boolean loadRequired = false;

    ZLayerInterpolateResource(
            long time,
            Geometry geometry,
            FewsTimeSeriesHeader anyLayerTimeSeriesHeader,
            Location[] layerLocations,
            double[] layerZs,
            float z,
            TimeSeriesView timeSeriesView) {

        this.geometry = geometry;

        Arguments.require .notNull(anyLayerTimeSeriesHeader)
                .notNullAndNotEmpty(layerLocations)
                .notNullAndNotEmpty(layerZs)
                .equals(layerLocations.length, layerZs.length);

        this.time = time;
        this.anyLayerTimeSeriesHeader = anyLayerTimeSeriesHeader;
        this.layerLocations = layerLocations;
        this.layerZs = layerZs;
        this.z = z;
        this.timeSeriesView = timeSeriesView;

        this.layers = new Coverage[layerLocations.length];
    }

    /**
     * Clearing missing makes the next getBytes retry loading the layers needed for the new depth.
     */
    public void setZ(float z) {
        this.z = z;
        this.missing = false;
    }

    void setOverrulingBytes(byte[] overrulingBytes) {
        this.overrulingBytes = overrulingBytes;
    }

    @Override
    public byte[] getBytes() throws IOException {
        if (overrulingBytes != null) return overrulingBytes;
        try {
            return getBytes(false);
        } catch (DataStoreException e) {
            // Store errors are wrapped to fit the IOException signature of ByteArrayResource.
            throw new IOException(e);
        }
    }

    /**
     * Returns null on store or IO failure; an empty array with isLoadRequired true means the data
     * is not loaded yet.
     */
    public byte[] getBytesNonBlocking() {
        if (overrulingBytes != null) return overrulingBytes;
        try {
            return getBytes(true);
        } catch (DataStoreException | IOException e) {
            return null;
        }
    }

    public boolean isLoadRequired() {
        return loadRequired;
    }

    private byte[] getBytes(boolean nonBlocking) throws DataStoreException, IOException {
        int vectorLength = geometry.size();
        // Reset on every call so the flag reflects only the outcome of this call.
        loadRequired = false;

        if (missing) {
            return toMissingBytes(vectorLength);
        }

        IntRange activeLayers = getActiveLayers();

        assert (activeLayers.size() == 1 || activeLayers.size() == 2);

        // Layers load in ascending index order; in non-blocking mode the first unloaded layer ends
        // the call.
        for (int i = activeLayers.getMinInt(); i <= activeLayers.getMaxInt(); i++) {
            if (layers[i] == null) {
                if (nonBlocking) return getLoadRequiredSignal();
                // Header narrowed to the single instant time and to this layer's location.
                Coverage layer = readLayer(anyLayerTimeSeriesHeader.createCopyNewViewPeriod(Period.create(time)).createCopyNewLocation(layerLocations[i]));
                if (layer == null) {
                    missing = true;
                    return toMissingBytes(vectorLength);
                }
                layers[i] = layer;
            }
        }

        if (activeLayers.size() == 1) {
            float[] values = getFloatBuffer(OUTPUT_BUFFER, vectorLength);
            // A failed read yields null in blocking mode.
            if (!layers[activeLayers.getMinInt()].read(values, nonBlocking))
                return nonBlocking ? getLoadRequiredSignal() : null;

            return toBytes(values, vectorLength);
        } else {
            float[] a = getFloatBuffer(A_BUFFER, vectorLength);
            float[] b = getFloatBuffer(B_BUFFER, vectorLength);
            float[] values = getFloatBuffer(OUTPUT_BUFFER, vectorLength);

            if (!layers[activeLayers.getMinInt()].read(a, nonBlocking))
                return nonBlocking ? getLoadRequiredSignal() : null;
            if (!layers[activeLayers.getMaxInt()].read(b, nonBlocking))
                return nonBlocking ? getLoadRequiredSignal() : null;

            double z0 = layerZs[activeLayers.getMinInt()];
            double z1 = layerZs[activeLayers.getMaxInt()];

            // linear interpolation weights between the two surrounding layers
            double wz0 = 1 - (this.z - z0) / (z1 - z0);
            double wz1 = 1 - wz0;

            // With layerZs {0, 10} and z = 4, wz0 = 0.6 and wz1 = 0.4, so each cell becomes 0.6*a
            // + 0.4*b; the weights sum to 1, and z0 differs from z1 because z lies strictly
            // between them.
            for (int i = 0; i < vectorLength; i++) {
                values[i] = (float) (wz0 * a[i] + wz1 * b[i]);
            }

            return toBytes(values, vectorLength);
        }
    }

    /**
     * Exact match gives one layer, z below or above every layer clamps to the nearest end layer
     * without extrapolating, otherwise the two bracketing layers.
     */
    private IntRange getActiveLayers() {
        int index = Arrays.binarySearch(layerZs, z);

        int min, max;

        if (index >= 0) {
            min = index;
            max = index;
        } else {
            // binarySearch returns minus the insertion point minus one when absent; for layerZs
            // {0, 10, 20} and z = 15 it returns -3, giving insertion point 2 and layers 1 and 2.
            index = -(index + 1);
            if (index == 0) {
                min = 0;
                max = 0;
            } else if (index == layerZs.length) {
                min = layerZs.length - 1;
                max = layerZs.length - 1;
            } else {
                min = index - 1;
                max = index;
            }
        }

        return IntRange.create(min, max);
    }

    private static byte[] toMissingBytes(int vectorLength) {
        // Uses the per-thread output buffer; toBytes copies it, so the next call on this thread
        // may overwrite it.
        float[] values = getFloatBuffer(OUTPUT_BUFFER, vectorLength);
        Arrays.fill(values, Float.NaN);
        return toBytes(values, vectorLength);
    }

    /**
     * No series or an empty one yields null, which getBytes treats as a missing grid.
     */
    private Coverage readLayer(FewsTimeSeriesHeader layerTimeSeriesHeader) throws DataStoreException {
        TimeSeriesArray timeSeries = timeSeriesView.read(layerTimeSeriesHeader);
        if (timeSeries == null) return null;
        if (timeSeries.isEmpty()) return null;
        assert (timeSeries.size() == 1);
        assert (timeSeries.getTime(0) == time);
        return timeSeries.getCoverage(0);
    }

    private static float[] getFloatBuffer(ThreadLocalCache<float[]> cache, int vectorLength) {
        float[] b = cache.get();
        // A larger cached buffer is reused as is; otherwise the cache is replaced by a new array
        // exactly vectorLength long.
        if (b != null && b.length >= vectorLength) return b;

        float[] values = new float[vectorLength];
        cache.set(values, MemorySizeUtils.sizeOf(values));

        return values;
    }

    private static byte[] getByteBuffer(int bytesLength) {
        byte[] bytes = OUTPUT_BYTES_BUFFER.get();
        if (bytes != null && bytes.length >= bytesLength) return bytes;

        bytes = new byte[bytesLength];
        OUTPUT_BYTES_BUFFER.set(bytes, MemorySizeUtils.sizeOf(bytes));

        return bytes;
    }

    // two header bytes followed by the values as big-endian floats
    private static byte[] toBytes(float[] values, int vectorLength) {
        // A fresh array each call, two header bytes then four bytes per value; a 3-cell grid gives
        // 14 bytes.
        byte[] bytes = new byte[2 + 4 * vectorLength];
        int index = 0;
        bytes[index++] = 0;
        bytes[index++] = 4;
        BinaryUtils.copy(values, 0, vectorLength, bytes, index, 4 * vectorLength, ByteOrder.BIG_ENDIAN);
        return bytes;
    }

    private byte[] getLoadRequiredSignal() {
        loadRequired = true;
        // The empty array tells callers the data is not loaded yet, as distinct from a null
        // failure result.
        return Clasz.bytes.emptyArray();
    }
}

/*
 * Produces one grid of float values for a single time, interpolated at a requested sigma scale
 * reference from a stack of sigma layers, and returns it as a byte segment. It reads the sigma
 * scale reference coverage and computes an output sigma for each cell with SigmaLayerUtils. It
 * then reads only the layers whose sigmas span those outputs and interpolates between them; a
 * reference of 0 returns the last layer directly instead. Coverages are read lazily from the
 * TimeSeriesView and cached in fields. Non-blocking calls never fetch a coverage that is not yet
 * cached; they set loadRequired and return an empty segment.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.BytesSegment;
import nl.ixvodex.util.BytesSegmentResource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.SigmaLayerUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class SigmaLayerInterpolateResource implements BytesSegmentResource {
    /**
     * Per-thread scratch arrays, reused across calls and replaced only when too short.
     * OUTPUT_BUFFER is shared by the direct-layer path, the missing path and the interpolation
     * output. The bytes given to BytesSegment are this thread's cached array, which the thread's
     * next call overwrites.
     */
    private static final ThreadLocalCache<float[]> SIGMA_REFERENCES_BUFFER = new ThreadLocalCache<float[]>();
    private static final ThreadLocalCache<float[]> A_BUFFER = new ThreadLocalCache<float[]>();
    private static final ThreadLocalCache<float[]> B_BUFFER = new ThreadLocalCache<float[]>();
    private static final ThreadLocalCache<float[]> OUTPUT_BUFFER = new ThreadLocalCache<float[]>();
    private static final ThreadLocalCache<double[]> OUTPUT_SIGMA_BUFFER = new ThreadLocalCache<double[]>();
    private static final ThreadLocalCache<byte[]> OUTPUT_BYTES_BUFFER = new ThreadLocalCache<byte[]>();

    private final long identityKey = IdentityKey.next();
    private final long time;
    private final long preloadTime;
    private final Geometry geometry;
    private final FewsTimeSeriesHeader sigmaScaleReferenceTimeSeriesHeader;
    private final FewsTimeSeriesHeader anyLayerTimeSeriesHeader;
    private final Location[] layerLocations;
    /**
     * One sigma per layer location, with equal lengths; the smallest non-NaN value is not
     * negative. The first and last entries are passed to calculateOutputSigmas.
     */
    private final double[] layerSigmas;
    private final TimeSeriesView timeSeriesView;
    /**
     * The target reference; 0 returns the last layer unchanged instead of interpolating.
     */
    private float outputSigmaScaleReference;
    /**
     * Sticky flag set when a needed coverage read returns no data; until
     * setOutputSigmaScaleReference clears it, every call returns all-NaN values.
     */
    private boolean missing = false;

    /**
     * Read on first use and kept for later calls; null means not read yet.
     */
    private Coverage sigmaScaleReferenceLayer = null;
    /**
     * Indexed like layerLocations and layerSigmas; each slot is filled lazily by getBytes.
     */
    private final Coverage[] layers;
    /**
     * When set, these bytes are returned as the segment instead of any computed data.
     */
    private byte[] overrulingBytes = null;

    /**
     * Set by a run that could not finish without loading and reset at the start of every getBytes;
     * volatile so that threads polling isLoadRequired see the latest value.
     */
    private volatile boolean loadRequired = false;

    public SigmaLayerInterpolateResource(
            long time,
            long preloadTime,
            Geometry geometry,
            FewsTimeSeriesHeader sigmaScaleReferenceTimeSeriesHeader,
            FewsTimeSeriesHeader anyLayerTimeSeriesHeader,
            Location[] layerLocations,
            double[] layerSigmas,
            float outputSigmaScaleReference,
            TimeSeriesView timeSeriesView) {
        this.geometry = geometry;
        // Requires both headers non-null, both arrays non-empty and of equal length, and the
        // smallest non-NaN sigma not negative.
        Arguments.require
                .notNull(sigmaScaleReferenceTimeSeriesHeader)
                .notNull(anyLayerTimeSeriesHeader)
                .notNullAndNotEmpty(layerLocations)
                .notNullAndNotEmpty(layerSigmas)
                .notNegative(DoubleArrayUtils.minSkipNaN(layerSigmas))
                .min(time, preloadTime)
                .equals(layerLocations.length, layerSigmas.length);

        this.time = time;
        this.preloadTime = preloadTime;
        this.sigmaScaleReferenceTimeSeriesHeader = sigmaScaleReferenceTimeSeriesHeader;
        this.anyLayerTimeSeriesHeader = anyLayerTimeSeriesHeader;
        this.layerLocations = layerLocations;
        this.layerSigmas = layerSigmas;
        this.outputSigmaScaleReference = outputSigmaScaleReference;
        this.timeSeriesView = timeSeriesView;
        this.layers = new Coverage[layerLocations.length];
    }

    public void setOutputSigmaScaleReference(float outputSigmaScaleReference) {
        this.outputSigmaScaleReference = outputSigmaScaleReference;
        // A new reference may need other layers, so an earlier missing result is forgotten; cached
        // coverages are kept.
        missing = false;
    }

    public void setOverrulingBytes(byte[] overrulingBytes) {
        this.overrulingBytes = overrulingBytes;
    }

    /**
     * Position is ignored; the segment always starts at byte 0 of the produced array.
     */
    public BytesSegment getSegment(int position, int length) throws IOException {
        return getSegment(length, false);
    }

    /**
     * The IOException, which wraps a DataStoreException, is turned into a null result instead of
     * being thrown.
     */
    public BytesSegment getSegmentNonBlocking(int position, int length) {
        try {
            return getSegment(length, true);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Ignores its arguments and reports the flag left by the most recent getBytes run.
     */
    public boolean isLoadRequired(int position, int length) {
        return loadRequired;
    }

    private BytesSegment getSegment(int length, boolean nonBlocking) throws IOException {
        // Overruling bytes take priority, so nothing is read or computed.
        if (overrulingBytes != null)
            return new BytesSegment(overrulingBytes, 0, length);

        try {
            final byte[] bytes = getBytes(nonBlocking);
            // An identity check against the shared empty array picks out the load-required signal
            // and maps it to BytesSegment.NONE.
            if (bytes == Clasz.bytes.emptyArray())
                return BytesSegment.NONE;
            return new BytesSegment(bytes, 0, length);
        } catch (DataStoreException e) {
            throw new IOException(e);
        }
    }

    private byte[] getBytes(boolean nonBlocking) throws DataStoreException, IOException {
        int rowLength = geometry.size();
        // Reset first so that only this run's outcome is reported.
        loadRequired = false;

        if (missing)
            return toMissingBytes(rowLength);

        // The view period from time to preloadTime, used for every coverage read in this run.
        Period period = Period.create(time, preloadTime);

        // With a reference of 0 there is no interpolation: the last layer is returned as it is,
        // and the sigma scale reference coverage is never read.
        if (outputSigmaScaleReference == 0) {
            if (layers[layers.length - 1] == null) {
                if (nonBlocking)
                    return getLoadRequiredSignal();

                Location location = layerLocations[layerLocations.length - 1];
                // The header is copied with its time series set and location switched to this
                // layer's location, then limited to the period.
                TimeSeriesSet set = anyLayerTimeSeriesHeader.getTimeSeriesSet().createForLocation(location);
                Coverage layer = readLayer(anyLayerTimeSeriesHeader.createCopyNewTimeSeriesSetAndLocation(set,
                                                                                                          location,
                                                                                                          location)
                                                                   .createCopyNewViewPeriod(period)
                                                                   .createCopyNewLocation(location));
                if (layer == null) {
                    missing = true;
                    return toMissingBytes(rowLength);
                }
                layers[layers.length - 1] = layer;
            }

            float[] buffer = getFloatBuffer(OUTPUT_BUFFER, rowLength);
            // The coverage read can itself decline in non-blocking mode, in which case the
            // load-required signal is returned.
            if (!layers[layers.length - 1].read(buffer, nonBlocking))
                return getLoadRequiredSignal();
            return toBytes(buffer, rowLength);
        }

        if (sigmaScaleReferenceLayer == null) {
            if (nonBlocking)
                return getLoadRequiredSignal();
            sigmaScaleReferenceLayer = readLayer(sigmaScaleReferenceTimeSeriesHeader.createCopyNewViewPeriod(period));
            if (sigmaScaleReferenceLayer == null) {
                missing = true;
                return toMissingBytes(rowLength);
            }
        }

        float[] sigmaScaleReference = getFloatBuffer(SIGMA_REFERENCES_BUFFER, rowLength);
        if (!sigmaScaleReferenceLayer.read(sigmaScaleReference, nonBlocking))
            return getLoadRequiredSignal();

        double[] outputSigmas = getDoubleBuffer(OUTPUT_SIGMA_BUFFER, rowLength);
        // Fills an output sigma for each cell from the reference grid, the target reference, and
        // the first and last layer sigmas.
        SigmaLayerUtils.calculateOutputSigmas(sigmaScaleReference,
                                              outputSigmaScaleReference,
                                              layerSigmas[0],
                                              layerSigmas[layerSigmas.length - 1],
                                              rowLength,
                                              outputSigmas);

        // Only the layer index range covering the smallest to largest output sigma (NaN skipped)
        // is loaded, so layers outside it are never read.
        IntRange layerIndexRange = SigmaLayerUtils.getLayers(DoubleArrayUtils.minSkipNaN(outputSigmas, 0, rowLength),
                                                             DoubleArrayUtils.maxSkipNaN(outputSigmas, 0, rowLength),
                                                             layerSigmas);
        // In non-blocking mode the first uncached layer stops the run; layers that a blocking run
        // loads stay cached for later calls.
        for (int layer = layerIndexRange.getMinInt(), max = layerIndexRange.getMaxInt(); layer <= max; layer++) {
            if (layers[layer] == null) {
                if (nonBlocking)
                    return getLoadRequiredSignal();
                Location location = layerLocations[layer];
                TimeSeriesSet set = anyLayerTimeSeriesHeader.getTimeSeriesSet().createForLocation(location);
                Coverage l = readLayer(anyLayerTimeSeriesHeader.createCopyNewTimeSeriesSetAndLocation(set,
                                                                                                          location,
                                                                                                          location)
                                                                   .createCopyNewViewPeriod(period)
                                                                   .createCopyNewLocation(location));

                // A single layer without data marks the whole grid missing.
                if (l == null) {
                    missing = true;
                    return toMissingBytes(rowLength);
                }
                layers[layer] = l;
            }
        }

        float[] aBuffer = getFloatBuffer(A_BUFFER, rowLength);
        float[] bBuffer = getFloatBuffer(B_BUFFER, rowLength);
        // Despite its name, this holds the float result, in the shared OUTPUT_BUFFER.
        float[] byteBuffer = getFloatBuffer(OUTPUT_BUFFER, rowLength);
        // interpolate returns false when a non-blocking coverage read could not complete.
        if (!SigmaLayerUtils.interpolate(layers,
                                         layerSigmas,
                                         outputSigmas,
                                         aBuffer,
                                         bBuffer,
                                         nonBlocking,
                                         rowLength,
                                         byteBuffer))
            return getLoadRequiredSignal();

        return toBytes(byteBuffer, rowLength);
    }

    /**
     * Every cell becomes NaN, written in the same byte layout as real data.
     */
    private static byte[] toMissingBytes(int rowLength) {
        float[] buffer = getFloatBuffer(OUTPUT_BUFFER, rowLength);
        Arrays.fill(buffer, Float.NaN);
        return toBytes(buffer, rowLength);
    }

    @SuppressWarnings("SameParameterValue")
    private Coverage readLayer(FewsTimeSeriesHeader sigmaScaleReferenceTimeSeriesHeader) throws DataStoreException {
        TimeSeriesArray series = timeSeriesView.read(sigmaScaleReferenceTimeSeriesHeader);
        if (series == null)
            return null;
        if (series.isEmpty())
            return null;

        assert series.size() >= 1;
        assert series.getTime(0) == time;
        return series.getCoverage(0);
    }

    /**
     * Returns the thread's cached array when it is long enough, so the array may be longer than
     * length; callers use only the first length entries.
     */
    private static float[] getFloatBuffer(ThreadLocalCache<float[]> cache, int length) {
        float[] memory = cache.get();
        if (memory != null && memory.length >= length)
            return memory;
        memory = new float[length];
        cache.set(memory, MemorySizeUtils.sizeOf(memory));
        return memory;
    }

    private static double[] getDoubleBuffer(ThreadLocalCache<double[]> cache, int length) {
        double[] memory = cache.get();
        if (memory != null && memory.length >= length)
            return memory;
        memory = new double[length];
        cache.set(memory, MemorySizeUtils.sizeOf(memory));
        return memory;
    }

    private static byte[] getByteBuffer(ThreadLocalCache<byte[]> cache, int length) {
        byte[] memory = cache.get();
        if (memory != null && memory.length >= length)
            return memory;
        memory = new byte[length];
        cache.set(memory, MemorySizeUtils.sizeOf(memory));
        return memory;
    }

    private static byte[] toBytes(float[] floats, int length) {
        // Needs 4 bytes per float plus 2 header bytes; for example, a 100-cell grid needs 402
        // bytes.
        byte[] bytes = getByteBuffer(OUTPUT_BYTES_BUFFER, length * 4 + 2);
        int position = 0;
        bytes[position++] = 0; // default false
        bytes[position++] = 4; // default 4 bytes float
        // Floats are written big-endian from offset 2, right after the two header bytes.
        BinaryUtils.copy(floats, 0, length, bytes, position, length * 4, ByteOrder.BIG_ENDIAN);
        return bytes;
    }

    /**
     * Returns the shared empty array, which getSegment recognises by identity.
     */
    private byte[] getLoadRequiredSignal() {
        loadRequired = true;
        return Clasz.bytes.emptyArray();
    }
}

/*
 * Builds a float grid for one time at an arbitrary depth z by linear interpolation between the two
 * stacked layers whose depths bracket z, or by copying a single layer when z lies on or beyond a
 * layer depth. readFloats picks the active layers, lazily reads each layer's coverage through the
 * time series view, and then fills per-instance value buffers held in two shared static caches. In
 * non-blocking mode any work that needs I/O is skipped and flagged through loadRequired, which
 * load or a later blocking readFloats call clears by doing the reads.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BytesSegment;
import nl.ixvodex.util.BytesSegmentResource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IdentityCache;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.jetbrains.annotations.NotNull;

public class ZLayerInterpolateResource implements BytesSegmentResource {
    /**
     * Per-instance key under which this resource's value buffers are stored in both static caches.
     */
    private final long identityKey = IdentityKey.next();

    private final Geometry geometry;
    private final long time;
    private final long preloadTime;
    private final TimeSeriesView timeSeriesView;

    /**
     * Lazily read coverages, indexed like layerLocations and layerZs; a slot stays null until
     * readFloats needs that layer.
     */
    private final Coverage[] layers;
    private final FewsTimeSeriesHeader anyLayerTimeSeriesHeader;
    private final Location[] layerLocations;
    private final double[] layerZs;
    private float z;
    /**
     * Set when an active layer had no data; every later read returns all NaN until setZ clears it.
     */
    private boolean missing = false;

    /**
     * Volatile so that a flag set inside readFloats or getLayerValues is seen by threads polling
     * isLoadRequired.
     */
    private volatile boolean loadRequired = false;

    /**
     * Cached grid values for one layer at one time; successful is false until a read completes, so
     * a half-filled buffer is not reused.
     */
    private static final class LayerValues implements MemorySizeProvider {
        private final float[] values;
        private int layerIndex = -1;
        private long time = Long.MIN_VALUE;
        private boolean successful = false;

        private LayerValues(int size) {
            this.values = new float[size];
        }

        private static final Clasz<LayerValues> clasz = Clasz.get(LayerValues.class);

        public long getMemorySize() {
            return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(values);
        }
    }

    /**
     * Holds the lower (or only) active layer's values, keyed by identityKey.
     */
    private static final IdentityCache<LayerValues> A_VALUES_CACHE = new IdentityCache<LayerValues>();
    /**
     * Holds the upper active layer's values when z falls between two layers.
     */
    private static final IdentityCache<LayerValues> B_VALUES_CACHE = new IdentityCache<LayerValues>();

    ZLayerInterpolateResource(long time, long preloadTime, Geometry geometry, FewsTimeSeriesHeader anyLayerTimeSeriesHeader, Location[] layerLocations, double[] layerZs, float z, TimeSeriesView timeSeriesView) {
        this.geometry = geometry;
        // Layer locations and depths must pair one to one, because the same index addresses
        // layerLocations, layerZs and layers.
        Arguments.require.notNull(anyLayerTimeSeriesHeader).notNullAndNotEmpty(layerLocations).notNullAndNotEmpty(layerZs).min(time, preloadTime).equals(layerLocations.length, layerZs.length);
        this.time = time;
        this.preloadTime = preloadTime;
        this.anyLayerTimeSeriesHeader = anyLayerTimeSeriesHeader;
        this.layerLocations = ObjectUtils.unsafe(layerLocations);
        this.layerZs = ObjectUtils.unsafe(layerZs);
        this.z = z;
        this.timeSeriesView = timeSeriesView;
        this.layers = new Coverage[layerLocations.length];
    }

    public void setZ(float z) {
        this.z = z;
        // Clearing missing makes the next read retry the layers for the new depth; coverages
        // already read stay in layers.
        missing = false;
    }

    public BytesSegment getSegment(int offset, int length) throws IOException {
        // Data is served only as floats through readFloats, so no byte segment is returned.
        return null;
    }

    public BytesSegment getSegmentNonBlocking(int offset, int length) {
        return null;
    }

    public boolean isLoadRequired(int offset, int length) {
        return loadRequired;
    }

    public boolean isFloatResource() {
        return true;
    }

    public boolean readFloats(final float[] values, boolean nonBlocking) throws IOException {
        final int size = geometry.size();
        // Reset on each call; the branches below set it again if I/O is still needed.
        loadRequired = false;

        if (missing) {
            // A null values array means the call only loads data and copies nothing.
            if (values != null) Arrays.fill(values, Float.NaN);
            return true;
        }

        final IntRange activeLayers = getActiveLayers();
        assert activeLayers.size() == 1 || activeLayers.size() == 2;

        Period period = Period.create(time, preloadTime);
        // Reads coverages only for the one or two active layers, which keeps the other layers
        // unloaded.
        for (int i = activeLayers.getMinInt(), max = activeLayers.getMaxInt(); i <= max; i++) {
            if (layers[i] == null) {
                if (nonBlocking) {
                    // A coverage read would block, so the caller is told to call load and try
                    // again.
                    loadRequired = true;
                    return false;
                }

                TimeSeriesSet timeSeriesSet = anyLayerTimeSeriesHeader.getTimeSeriesSet().createForLocation(layerLocations[i]);
                FewsTimeSeriesHeader timeSeriesHeader = anyLayerTimeSeriesHeader.createCopyNewTimeSeriesSetAndLocation(timeSeriesSet, layerLocations[i], layerLocations[i]);

                Coverage coverage = readLayer(timeSeriesHeader.createCopyNewViewPeriod(period).createCopyNewLocation(layerLocations[i]));
                if (coverage == null) {
                    // An absent or empty series for any active layer marks the whole grid missing,
                    // not just that layer.
                    missing = true;
                    if (values != null) Arrays.fill(values, Float.NaN);
                    return true;
                }
                layers[i] = coverage;
            }
        }

        if (activeLayers.size() == 1) {
            final LayerValues layerValues = getLayerValues(A_VALUES_CACHE, B_VALUES_CACHE, activeLayers.getMinInt(), nonBlocking);
            if (!layerValues.successful) return false;
            if (values != null) FloatArrayUtils.arraycopy(layerValues.values, 0, values, 0, size);
            return true;
        }

        final LayerValues aValues = getLayerValues(A_VALUES_CACHE, B_VALUES_CACHE, activeLayers.getMinInt(), nonBlocking);
        if (!aValues.successful) return false;
        final float[] aValueArray = aValues.values;

        // The cache arguments are swapped so the upper layer's values go into the B cache, with A
        // searched as a fallback copy source.
        final LayerValues bValues = getLayerValues(B_VALUES_CACHE, A_VALUES_CACHE, activeLayers.getMaxInt(), nonBlocking);
        if (!bValues.successful) return false;

        if (values == null) return true;
        interpolate(values, aValueArray, bValues.values, layerZs[activeLayers.getMinInt()], layerZs[activeLayers.getMaxInt()]);
        return true;
    }

    // linear interpolation between the two layers, weighted by the distance of z to each layer
    private void interpolate(float[] values, float[] aValues, float[] bValues, double aZ, double bZ) {
        final int size = geometry.size();
        // Example: aZ=0, bZ=10, z=2.5 gives bFactor=0.75 and aFactor=0.25, so each cell is 0.75*a
        // + 0.25*b.
        double bFactor = 1 - (z - aZ) / (bZ - aZ);
        double aFactor = 1.0 - bFactor;
        for (int j = 0; j < size; j++) {
            values[j] = (float) (bFactor * aValues[j] + aFactor * bValues[j]);
        }

    }

    @NotNull
    private LayerValues getLayerValues(IdentityCache<LayerValues> aValuesCache, IdentityCache<LayerValues> bValuesCache, int layerIndex, boolean nonBlocking) throws IOException {
        LayerValues layerValues;
        synchronized (ObjectUtils.ignoreSonar(aValuesCache)) {
            layerValues = aValuesCache.get(identityKey);
            if (layerValues == null) {
                layerValues = new LayerValues(geometry.size());
                aValuesCache.cache(identityKey, layerValues, layerValues.getMemorySize());
            }
        }
        // The buffer is refilled only when it holds a failed read or a different layer or time.
        if (!layerValues.successful || layerValues.layerIndex != layerIndex || layerValues.time != time) {
            // reuse the values of the other cache when it already holds the requested layer
            final LayerValues b;
            synchronized (ObjectUtils.ignoreSonar(bValuesCache)) {
                b = bValuesCache.get(identityKey);
            }

            // When the requested layer's values sit in the other cache, for example after z
            // crosses a layer, they are copied there instead of being read from the coverage
            // again.
            if (b != null && b.successful && b.layerIndex == layerIndex && b.time == time) {
                layerValues.successful = true;
                FloatArrayUtils.arraycopy(b.values, 0, layerValues.values, 0, geometry.size());
            }
            else {
                if (nonBlocking) {
                    layerValues.successful = false;
                    loadRequired = true;
                    return layerValues;
                }
                // A failed coverage read leaves successful false and sets loadRequired, so
                // readFloats returns false.
                layerValues.successful = layers[layerIndex].read(layerValues.values, nonBlocking);
                if (!layerValues.successful) loadRequired = true;
            }

            layerValues.layerIndex = layerIndex;
            layerValues.time = time;
        }
        return layerValues;
    }

    private IntRange getActiveLayers() {
        int minIndex, maxIndex;
        // Needs layerZs sorted ascending. Example with depths {0,10,20}: z=15 gives -3, insertion
        // point 2, so layers 1 and 2; z=-5 gives layer 0 only; z=25 gives layer 2 only.
        int index = Arrays.binarySearch(layerZs, z);
        if (index >= 0) {
            minIndex = index;
            maxIndex = index;
        } else {
            index = -(index + 1);
            if (index == 0) {
                minIndex = 0;
                maxIndex = 0;
            } else if (index == layerZs.length) {
                minIndex = layerZs.length - 1;
                maxIndex = layerZs.length - 1;
            } else {
                minIndex = index - 1;
                maxIndex = index;
            }
        }
        return IntRange.create(minIndex, maxIndex);
    }

    private Coverage readLayer(FewsTimeSeriesHeader timeSeriesHeader) throws IOException {
        try {
            TimeSeriesArray timeSeriesArray = timeSeriesView.read(timeSeriesHeader);

            // Returns null for no data; readFloats then marks the grid missing.
            if (timeSeriesArray == null) return  null; //or should we return a missing coverage?
            if (timeSeriesArray.isEmpty()) return null;
            assert timeSeriesArray.size() >= 1;
            // Only the first coverage of the series is used; the view period was narrowed from
            // time and preloadTime before the read.
            return timeSeriesArray.getCoverage(0);

        } catch (DataStoreException e) {
            throw new IOException(e);
        }

    }

    public void load(int offset, int length) throws IOException {
        // A blocking read with no target array reads the coverages and fills the cached buffers,
        // so a following non-blocking readFloats can succeed.
        readFloats(null, false);
    }
}

/*
 * Re-wraps a coverage time series of one layer location so its cells come from a
 * SigmaLayerInterpolateResource. That resource is given the sibling layers (the child locations of
 * the parent location) sorted by absolute sigma, the requested header, a sigma scale reference and
 * the view. A second entry point pushes a new sigma scale reference into resources that already
 * exist, including both sides of a coverage difference. A shared byte buffer is grown as needed
 * and attached to each resource only while its Coverage is built. Any failure is logged, and the
 * input series is returned unchanged.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import nl.ixvodex.fews.system.data.config.region.CoverageDifferenceResource;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.BytesSegmentResource;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Missings;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *  Utils to support sigma layers
 */
public final class GridDisplaySigmaLayerInterpolationUtils {
    /**
     * Only static methods are offered, so the class is never instantiated.
     */
    private GridDisplaySigmaLayerInterpolationUtils() {
    }

    private static final Logger log = LogManager.getLogger();

    public static TimeSeriesArray interpolateSigmaLayers(TimeSeriesArray timeSeriesArray, FewsTimeSeriesHeader requestedTimeSeriesHeader,
                                                         final float sigmaScaleReference, TimeSeriesView view) {
        try {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            TimeSeriesArray timeSeries = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, header);
            Location location = header.getOriginalLocation();
            // The siblings are looked up through the parent location. A missing parent throws
            // here, and the catch below handles it.
            Locations childLocations = location.getParentLocation().getChildLocations();
            if (childLocations.isEmpty()) {
                throw new IllegalStateException("childLocations.isEmpty()");
            }
            Location[] sortedLocations = new Location[childLocations.size()];
            double[] sortedSigmas = new double[childLocations.size()];
            retrieveSortedBySigma(childLocations, sortedLocations, sortedSigmas);

            // A single buffer is reused for every coverage in the loop and is only ever enlarged.
            byte[] overrulingBytes = initOverrulingBytes();
            for (int i = 0, n = timeSeriesArray.size(); i < n; i++) {
                Coverage coverage = timeSeriesArray.getCoverage(i);
                if (coverage != null) {
                    long time = timeSeriesArray.getTime(i);
                    // Inlined resources and coverages without a resource use their own time.
                    // Otherwise the time of the sample ten steps ahead is used, clamped to the
                    // last index: with n = 5 and i = 3, index 4 is used.
                    long latestTimeWithSameCoverage = coverage.getResource() == null || coverage.getResource().isInlined() ? time :
                            timeSeriesArray.getTime(Math.min(n - 1, i + 10)); // FIXME: find a better way to determine latestTimeWithSameCoverage
                    SigmaLayerInterpolateResource resource = new SigmaLayerInterpolateResource(time, latestTimeWithSameCoverage, coverage.getGeometry(), requestedTimeSeriesHeader,
                            header, sortedLocations, sortedSigmas, sigmaScaleReference, view);

                    int segmentOffset = 0;
                    // Four bytes per geometry cell for the float values, plus the two leading
                    // buffer bytes. A geometry of 100 cells needs 402 bytes.
                    int segmentLength = coverage.getGeometry().size() * 4 + 2;
                    if (overrulingBytes.length < segmentLength) {
                        overrulingBytes = ByteArrayUtils.resize(overrulingBytes, segmentLength);
                    }
                    // The buffer is attached only while the Coverage is constructed and is
                    // detached right after, so no resource keeps a reference to the buffer that
                    // the next iteration reuses.
                    resource.setOverrulingBytes(overrulingBytes);
                    final Coverage coverageToAdd = new Coverage(coverage.getGeometry(), resource, segmentOffset, segmentLength,
                            coverage.getValues().size(), coverage.getMinValue(), coverage.getMaxValue(),
                            Missings.UNKNOWN, NumberType.FLOAT, Float.NaN, 0, 0);
                    resource.setOverrulingBytes(null);
                    timeSeries.putValue(time, coverageToAdd);
                }
            }
            return timeSeries;
        } catch (Exception e) {
            log.error(e.getMessage());
            return timeSeriesArray;
        }
    }

    /**
     * Builds the two-byte starting buffer. segmentLength counts these two bytes.
     */
    private static byte[] initOverrulingBytes() {
        byte[] overrulingBytes = new byte[2];
        overrulingBytes[0] = 0;
        overrulingBytes[1] = 4;
        return overrulingBytes;
    }

    /**
     * Does nothing on a null series and skips null coverages. Resources that are not sigma-layer
     * resources are left unchanged by updateSigmaLayerResource.
     */
    public static void updateLayerSigmaScaleReference(TimeSeriesArray timeSeriesArray, float sigmaScaleRef) {
        if (timeSeriesArray == null) {
            return;
        }
        for (int i = 0; i < timeSeriesArray.size(); i++) {
            Coverage coverage = timeSeriesArray.getCoverage(i);
            if (coverage == null) {
                continue;
            }
            BytesSegmentResource resource = coverage.getResource();
            // A difference coverage wraps two coverages, so both the source and the reference
            // resource get the new reference value.
            if (resource instanceof CoverageDifferenceResource) {
                CoverageDifferenceResource diffResource = (CoverageDifferenceResource) resource;
                BytesSegmentResource sourceResource = diffResource.getCoverage().getResource();
                updateSigmaLayerResource(sourceResource, sigmaScaleRef);
                BytesSegmentResource referenceResource = diffResource.getReferenceCoverage().getResource();
                updateSigmaLayerResource(referenceResource, sigmaScaleRef);
            } else {
                updateSigmaLayerResource(resource, sigmaScaleRef);
            }
        }
    }

    private static void updateSigmaLayerResource(BytesSegmentResource coverage, float sigmaScaleRef) {
        if (!(coverage instanceof SigmaLayerInterpolateResource)) {
            return;
        }
        SigmaLayerInterpolateResource resource = (SigmaLayerInterpolateResource) coverage;
        resource.setOutputSigmaScaleReference(sigmaScaleRef);
    }

    /**
     * Fills both output arrays so that sortedLocations[i] is the child whose sigma is
     * sortedSigmas[i]. The arrays must be sized to the child count, which the assert checks when
     * assertions are enabled.
     */
    private static void retrieveSortedBySigma(Locations locations, Location[] sortedLocations, double[] sortedSigmas) {
        assert sortedLocations.length == locations.size();
        for (int locationIndex = 0; locationIndex < sortedLocations.length; locationIndex++) {
            Location location = locations.get(locationIndex);
            // The absolute value is used, so children with sigma -0.8, -0.2 and -0.5 are sorted as
            // 0.8, 0.2 and 0.5.
            double sigma = Math.abs(location.getLayerSigmaCoordinate());
            if (Double.isNaN(sigma)) {
                throw new IllegalArgumentException("Sigma is not defined for child location " + location);
            }
            sortedSigmas[locationIndex] = sigma;
        }

        int[] indices = IntArrayUtils.create(0, locations.size() - 1);
        // The index array is rearranged together with the sigmas. It is then used to reorder the
        // locations so they stay paired with their sigma.
        SortUtils.sort(sortedSigmas, indices);
        for (int i = 0; i < indices.length; i++) {
            sortedLocations[i] = locations.get(indices[i]);
        }
    }
}

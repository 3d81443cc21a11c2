/*
 * Re-wraps a coverage time series of one layer location so its cells come from a
 * ZLayerInterpolateResource. That resource is built from the sibling layers (the child locations
 * of the parent) sorted by their z coordinate and from a target z. updateLayerZ later changes the
 * target z on resources that already exist, including both sides of a coverage difference. Unlike
 * the sigma variant, each Coverage is built with segment offset and length 0 and with no shared
 * buffer. Any failure is logged, and the input series is returned unchanged.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import nl.ixvodex.fews.system.data.config.region.CoverageDifferenceResource;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.BytesSegmentResource;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Missings;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class GridDisplayZLayerInterpolationUtils {
    /**
     * Only static methods are offered, so the class is never instantiated.
     */
    private GridDisplayZLayerInterpolationUtils() {
    }

    private static final Logger log = LogManager.getLogger();

    public static TimeSeriesArray interpolateZLayers(TimeSeriesArray timeSeriesArray, float z, TimeSeriesView view) {
        try {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            TimeSeriesArray timeSeries = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, header);
            Location location = header.getOriginalLocation();
            // The siblings come through the parent location, so a missing parent or an empty child
            // list ends in the catch below.
            Locations childLocations = location.getParentLocation().getChildLocations();
            if (childLocations.isEmpty()) {
                throw new IllegalStateException("childLocations.isEmpty()");
            }
            Location[] sortedLocations = new Location[childLocations.size()];
            double[] sortedZ = new double[childLocations.size()];
            retrieveSortedByZ(childLocations, sortedLocations, sortedZ);
            for (int i = 0, n = timeSeriesArray.size(); i < n; i++) {
                Coverage coverage = timeSeriesArray.getCoverage(i);
                if (coverage != null) {
                    long time = timeSeriesArray.getTime(i);
                    // Inlined resources and coverages without a resource use their own time.
                    // Otherwise the time ten samples ahead is used, clamped to the last index.
                    long latestTimeWithSameCoverage = coverage.getResource() == null || coverage.getResource().isInlined() ? time :
                            timeSeriesArray.getTime(Math.min(n - 1, i + 10)); // FIXME: find a better way to determine latestTimeWithSameCoverage
                    // The requested z is given to every resource. updateLayerZ can replace it
                    // later without rebuilding the series.
                    ZLayerInterpolateResource resource = new ZLayerInterpolateResource(time, latestTimeWithSameCoverage, coverage.getGeometry(),
                            header, sortedLocations, sortedZ, z, view);

                    timeSeries.putValue(time, new Coverage(coverage.getGeometry(), resource, 0, 0, coverage.getValues().size(),
                            coverage.getMinValue(), coverage.getMaxValue(), Missings.UNKNOWN, NumberType.FLOAT, Float.NaN, 0, 0));
                }
            }
            return timeSeries;
        } catch (Exception e) {
            log.error(e.getMessage());
            return timeSeriesArray;
        }
    }

    /**
     * Does nothing on a null series and skips null coverages. Only ZLayerInterpolateResource
     * instances change.
     */
    public static void updateLayerZ(TimeSeriesArray timeSeriesArray, float z) {
        if (timeSeriesArray == null) {
            return;
        }
        for (int i = 0; i < timeSeriesArray.size(); i++) {
            Coverage coverage = timeSeriesArray.getCoverage(i);
            if (coverage == null) {
                continue;
            }
            BytesSegmentResource resource = coverage.getResource();
            // A difference coverage wraps two coverages, so both the source and the reference get
            // the new z.
            if (resource instanceof CoverageDifferenceResource) {
                CoverageDifferenceResource diffResource = (CoverageDifferenceResource) resource;
                BytesSegmentResource sourceResource = diffResource.getCoverage().getResource();
                updateZResource(sourceResource, z);
                BytesSegmentResource referenceResource = diffResource.getReferenceCoverage().getResource();
                updateZResource(referenceResource, z);
            } else {
                updateZResource(resource, z);
            }
        }
    }

    private static void updateZResource(BytesSegmentResource coverage, float z) {
        if (!(coverage instanceof ZLayerInterpolateResource)) {
            return;
        }
        ZLayerInterpolateResource resource = (ZLayerInterpolateResource) coverage;

        resource.setZ(z);
    }

    /**
     * Fills both arrays so that sortedLocations[i] is the child whose z is sortedZ[i]. The raw z
     * is used, without taking an absolute value as the sigma variant does.
     */
    private static void retrieveSortedByZ(Locations locations, Location[] sortedLocations, double[] sortedZ) {
        assert sortedLocations.length == locations.size();
        for (int locationIndex = 0; locationIndex < sortedLocations.length; locationIndex++) {
            Location location = locations.get(locationIndex);
            double z = location.getGeoPoint().getZ();
            if (Double.isNaN(z)) {
                throw new IllegalArgumentException("Sigma is not defined for child location " + location);
            }
            sortedZ[locationIndex] = z;
        }

        int[] indices = IntArrayUtils.create(0, locations.size() - 1);
        // The index array is rearranged together with the z values and then used to reorder the
        // locations to match.
        SortUtils.sort(sortedZ, indices);
        for (int i = 0; i < indices.length; i++) {
            sortedLocations[i] = locations.get(indices[i]);
        }
    }
}

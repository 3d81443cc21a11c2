/*
 * Static helpers for splitting a grid time series where its grid geometry changes, and for writing
 * missing values into series at given times. ensureOneGridDefinitionPerGridArray makes one pass,
 * comparing each reliable step's geometry with the last reliable one, and cuts a sub-array at each
 * change. The fill methods write a missing value, or an all-NaN coverage, at each listed time that
 * the series' time step accepts.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import java.util.Arrays;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class Utils {

    private Utils() {
    }

    public static TimeSeriesArrays ensureOneGridDefinitionPerGridArray(TimeSeriesArray gridArray) {
        assert gridArray != null;
        final TimeSeriesArrays res = new TimeSeriesArrays(gridArray.getHeader().getClass(), 1);
        if (gridArray.isEmpty()) {
            res.add(gridArray);
            return res;
        }
        Geometry lastDefinition = null;
        int start = 0;
        for (int i = 0; i < gridArray.size(); i++) {
            // Unreliable steps count as having no geometry. They neither start a new block nor
            // reset lastDefinition, so they stay in the block they fall into.
            final Geometry definition = gridArray.isValueUnreliable(i) ? null : gridArray.getCoverage(i).getGeometry();
            if ((lastDefinition != null) && (definition != null) && !lastDefinition.equals(definition)) {
                if (start >= 0) {
                    // The block ends one step before the change. For geometries A A B, the first
                    // period covers steps 0 to 1, and the next block starts at 2.
                    final Period period = new Period(gridArray.getTime(start), gridArray.getTime(i - 1));
                    TimeSeriesArray subArray = gridArray.subArray(period);
                    res.add(subArray);
                }
                lastDefinition = definition;
                start = i;
            } else if (definition != null) {
                lastDefinition = definition;
            }
        }
        // If start is still 0 no change was found, and the whole array is the only element.
        if (start == 0) {
            res.add(gridArray);
            return res;
        }
        assert start != -1;
        // The last block runs from the last change to the final step.
        final Period period = new Period(gridArray.getTime(start), gridArray.getTime(gridArray.size() - 1));
        TimeSeriesArray subArray = gridArray.subArray(period);
        res.add(subArray);
        return res;
    }

    public static void fillTimeSeriesFloatArraysWithMissings(long[] times, TimeSeriesArrays timeSeriesArrays) {
        int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesArray timeSeriesFloatArray = timeSeriesArrays.get(i);
            TimeStep timeStep = timeSeriesFloatArray.getTimeStep();
            for (int j = 0; j < times.length; j++) {
                long time = times[j];
                // Times that are not valid for the series' time step are skipped without notice.
                if (timeStep.isValidTime(time)) {
                    timeSeriesFloatArray.putMissingValue(time);
                }
            }
        }
    }

    public static void fillGridArrayWithMissings(long[] times, TimeSeriesArray timeSeriesGridArray,
                                                 Geometry geometry) {
        TimeStep timeStep = timeSeriesGridArray.getTimeStep();
        // One NaN per geometry cell. A single coverage is built and passed for every valid time.
        float[] buffer = new float[geometry.size()];
        Arrays.fill(buffer, Float.NaN);
        Coverage emptyGridCoverage = timeSeriesGridArray.createValue(buffer, geometry);
        for (int i = 0; i < times.length; i++) {
            long time = times[i];
            if (timeStep.isValidTime(time)) {
                timeSeriesGridArray.putValue(time, emptyGridCoverage);
            }
        }
    }
}

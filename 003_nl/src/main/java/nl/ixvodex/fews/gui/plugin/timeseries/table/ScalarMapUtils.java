/*
 * Turns scalar-map time series that have exactly one domain axis into coverage time series. Each
 * map's domain axis values become a profile geometry, and its values become the coverage data.
 * Arrays of any other type, or with a different domain count, pass through as the same object. The
 * batch method applies the single-array conversion to each element and keeps their order.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.io.IOException;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public final class ScalarMapUtils {

    private ScalarMapUtils() {
    }

    public static ProfileGeometry convertSingleDomainAxisScalarMapToPseudoProfile(ScalarMap map) throws IOException {
        // Requires a non-null map with exactly one domain axis. The axis floats are widened to
        // doubles for the profile; an axis of 0, 1.5 and 3 gives profile points 0.0, 1.5 and 3.0.
        Arguments.require.notNull(map).equals(1, map.getDomainAxisCount());
        Floats domainAxis = map.getDomainAxis(0);
        float[] values = new float[domainAxis.size()];
        domainAxis.read(values);
        return new ProfileGeometry(ArrayConversionUtils.toDoubleArray(values));
    }

    /**
     * Tries to convert a time series array of scalar map values to one with coverage values.
     *
     * @param scalarArray the scalar array
     * @return the converted coverage array or {@code scalarArray} if it cannot be converted.
     */
    public static TimeSeriesArray<FewsTimeSeriesHeader> tryConvertSingleDomainAxisScalarMapToPseudoProfiles(TimeSeriesArray<FewsTimeSeriesHeader> scalarArray) throws IOException {
        Arguments.require.notNull(scalarArray);

        // check for scalar maps
        if (scalarArray.getType() != TimeSeriesArray.Type.SCALAR_MAP) {
            return scalarArray;
        }

        // only scalar maps with a single domain axis can be converted
        if (scalarArray.getHeader().getDomainParameterCount() != 1) {
            return scalarArray;
        }

        // prepare converted time series array
        TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = new TimeSeriesArray<>(TimeSeriesArray.Type.COVERAGE, scalarArray.getHeader(), scalarArray.getTimeStep(), scalarArray.size());

        // transform
        ProfileGeometry geometry = null;
        // Starts as null, so by the equals contract the first non-null map always builds a
        // geometry.
        Floats domainAxis0 = null;
        for (int i = 0, n = scalarArray.size(); i < n; i++) {
            ScalarMap scalarMap = scalarArray.getScalarMap(i);

            if (scalarMap == null) {
                // A missing map becomes a missing value at the same time, so the result keeps one
                // entry per source time step.
                timeSeriesArray.putMissingValue(scalarArray.getTime(i));
                continue;
            }

            assert scalarMap.getDomainAxisCount() == 1;

            // create  geometry for domain
            Floats currentDomainAxis0 = scalarMap.getDomainAxis(0);
            // The previous geometry is reused as long as each next domain axis equals the last
            // one; a change in the axis builds a new profile.
            if (!currentDomainAxis0.equals(domainAxis0)) {
                geometry = convertSingleDomainAxisScalarMapToPseudoProfile(scalarMap);
                domainAxis0 = currentDomainAxis0;
            }

            // create coverage values
            Coverage coverageValue = new Coverage(geometry, scalarMap.getValues().duplicate());
            // The source flag of each step carries over to the coverage value.
            timeSeriesArray.putValue(scalarArray.getTime(i), coverageValue, scalarArray.getFlag(i));
        }

        return timeSeriesArray;
    }

    public static TimeSeriesArrays<FewsTimeSeriesHeader> convertAllSingleDomainAxisScalarMapToPseudoProfiles(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) throws IOException {
        // When no array is a scalar map, the same collection is returned instead of a copy.
        if (!timeSeriesArrays.contains(TimeSeriesArray.Type.SCALAR_MAP)) {
            return timeSeriesArrays;
        }

        TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays<>(timeSeriesArrays.getHeaderClass(), timeSeriesArrays.size());
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            result.add(tryConvertSingleDomainAxisScalarMapToPseudoProfiles(timeSeriesArrays.get(i)));
        }

        return result;
    }
}

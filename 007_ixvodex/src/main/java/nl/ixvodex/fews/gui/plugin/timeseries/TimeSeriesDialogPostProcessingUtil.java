/*
 * Rebuilds lists of time series for the time series dialog's post-processing. It turns u/v vector
 * component pairs into amplitude and compass-direction series, attaches sigma references to
 * profiles, samples vertical profiles at one height and filters series by their value properties.
 * Each entry point takes a TimeSeriesArrays and returns either that same collection, when nothing
 * in it needs converting, or a new one. Several conversions change their inputs: the u/v
 * conversions write results back into the input ScalarMap and Coverage value stores and reuse
 * those objects as outputs. Profile conversions also clear the input's required geometry.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.io.IOException;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.FunctionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Utility class implementing conversions/transformations of time series that are required by post-processing functions.
 */
final class TimeSeriesDialogPostProcessingUtil {
    private TimeSeriesDialogPostProcessingUtil() {}

    /**
     * Walks the list with a manual index because a series with an amplitude parameter consumes the
     * next element as its v partner, so v must sit directly after u. Series without an amplitude
     * parameter are copied through unchanged. Each pair is replaced by an amplitude series
     * followed by a direction series. When the chart options supply a rotated marker header for an
     * amplitude header, that mapping is added to rotatedMarkerHeaders.
     */
    static TimeSeriesArrays<FewsTimeSeriesHeader> convertUVToAmplitudeDirection(
            final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays,
            final Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> rotatedMarkerHeaders,
            final TSDChartOptions chartOptions, final RegionConfig regionConfig) throws Exception {
        final TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, timeSeriesArrays.size());
        int i = 0;
        while (i < timeSeriesArrays.size()) {
            final TimeSeriesArray uTimeSeries = timeSeriesArrays.get(i++);
            final FewsTimeSeriesHeader uHeader = (FewsTimeSeriesHeader) uTimeSeries.getHeader();
            final CoveragePostProcessing coveragePostProcessing = uHeader.getTimeSeriesSet().getCoveragePostProcessing();
            // An amplitude parameter of NONE means no vector conversion is configured, so no v
            // partner is consumed.
            if (coveragePostProcessing.getAmplitudeParameter() == Parameter.NONE) {
                result.add(uTimeSeries);
                continue;
            }

            // The second increment moves the index past the pair, so the loop resumes after v.
            final TimeSeriesArray vTimeSeries = timeSeriesArrays.get(i++);
            // A configured from-direction parameter makes every computed angle turn by pi, so the
            // direction points the opposite way.
            final boolean hasFromDirection = coveragePostProcessing.getFromDirectionParameter() != Parameter.NONE;
            final TimeSeriesArray amplitudeTimeSeries = new TimeSeriesArray(uTimeSeries.getType(),
                    uHeader.createForParameter(coveragePostProcessing.getAmplitudeParameter()), uHeader.getTimeStep());
            final TimeSeriesArray directionTimeSeries = new TimeSeriesArray(uTimeSeries.getType(),
                    uHeader.createForParameter(coveragePostProcessing.getDirectionParameter()), uHeader.getTimeStep());

            // This runs before the calculate methods, which read u and v and write both outputs
            // with the same index.
            synchronizeTimes(uTimeSeries, vTimeSeries, amplitudeTimeSeries, directionTimeSeries);

            // The u series type selects the kernel; v is assumed to have the same type.
            if (uTimeSeries.isScalar()) {
                calculateUVScalar(uTimeSeries, vTimeSeries, hasFromDirection, amplitudeTimeSeries, directionTimeSeries);
            } else if (uTimeSeries.getType() == TimeSeriesArray.Type.SCALAR_MAP) {
                calculateUVScalarMap(uTimeSeries, vTimeSeries, amplitudeTimeSeries, directionTimeSeries, hasFromDirection);
            } else {
                assert uTimeSeries.getType() == TimeSeriesArray.Type.COVERAGE;
                calculateUVCoverage(uTimeSeries, vTimeSeries, amplitudeTimeSeries, directionTimeSeries, hasFromDirection);
            }

            result.add(amplitudeTimeSeries);
            result.add(directionTimeSeries);

            final FewsTimeSeriesHeader rotatedMarkerHeader = chartOptions.getRotatedMarkerHeader((FewsTimeSeriesHeader) amplitudeTimeSeries.getHeader(), regionConfig);
            if (rotatedMarkerHeader != null) {
                rotatedMarkerHeaders.put((FewsTimeSeriesHeader) amplitudeTimeSeries.getHeader(), rotatedMarkerHeader);
            }
        }

        return result;
    }

    /**
     * Calls ensureTimes between u and v in both directions, then aligns both outputs to u. The
     * per-index loops that follow use one index for all four series, so they rely on this
     * alignment.
     */
    private static void synchronizeTimes(final TimeSeriesArray uTimeSeries,
                                         final TimeSeriesArray vTimeSeries,
                                         TimeSeriesArray amplitudeTimeSeries,
                                         final TimeSeriesArray directionTimeSeries) {
        uTimeSeries.ensureTimes(vTimeSeries);
        vTimeSeries.ensureTimes(uTimeSeries);
        amplitudeTimeSeries.ensureTimes(uTimeSeries);
        directionTimeSeries.ensureTimes(uTimeSeries);
    }

    private static void calculateUVScalar(final TimeSeriesArray uTimeSeries,
                                          final TimeSeriesArray vTimeSeries,
                                          final boolean hasFromDirection,
                                          final TimeSeriesArray amplitudeTimeSeries,
                                          final TimeSeriesArray directionTimeSeries) {
        // The loop runs over u's size and reads v at the same index, which depends on the earlier
        // synchronization.
        for (int i = 0, size = uTimeSeries.size(); i < size; i++) {
            final float u = uTimeSeries.getValue(i);
            final float v = vTimeSeries.getValue(i);
            amplitudeTimeSeries.setValue(i, (float) MathUtils.hypot(u, v));
            // atan2(v, u) gives the angle in radians from the positive u axis. A zero vector has
            // no direction, so it becomes NaN while its amplitude is 0. Example: u = 3, v = 4
            // gives amplitude 5 and about 0.927 rad, plus pi when hasFromDirection is set.
            double direction = u == 0 && v == 0 ? Double.NaN : Math.atan2(v, u);
            if (hasFromDirection) {
                direction += Math.PI;
            }
            directionTimeSeries.setValue(i, (float) MathUtils.toCompassDegrees(direction));
        }
    }

    private static void calculateUVScalarMap(final TimeSeriesArray uTimeSeries,
                                             final TimeSeriesArray vTimeSeries,
                                             final TimeSeriesArray amplitudeTimeSeries,
                                             final TimeSeriesArray directionTimeSeries,
                                             final boolean hasFromDirection) throws Exception {
        // The buffers are shared across time steps and reallocated only when a map's size differs
        // from the previous one.
        float[] uValues = Clasz.floats.emptyArray(), vValues = Clasz.floats.emptyArray();
        for (int i = 0, size = uTimeSeries.size(); i < size; i++) {
            final ScalarMap uValueScalarMap = uTimeSeries.getScalarMap(i);
            final ScalarMap vValueScalarMap = vTimeSeries.getScalarMap(i);
            // A time step is skipped when either map is missing or the two sizes differ. Both
            // outputs then keep whatever the synchronization left at that index.
            if (uValueScalarMap == null || vValueScalarMap == null || uValueScalarMap.size() != vValueScalarMap.size())
                continue;
            final int size1 = uValueScalarMap.size();
            if (uValues.length != size1) uValues = new float[size1];
            if (vValues.length != size1) vValues = new float[size1];

            // Overwrites the u map's values with amplitudes and the v map's values with
            // directions.
            convertToAmplitudeDirection(uValueScalarMap.getValues(), vValueScalarMap.getValues(),
                hasFromDirection, uValues, vValues);

            // The mutated input maps themselves become the output values, so the input u and v
            // series hold converted data afterwards.
            amplitudeTimeSeries.setValue(i, uValueScalarMap);
            directionTimeSeries.setValue(i, vValueScalarMap);
        }
    }

    private static void calculateUVCoverage(final TimeSeriesArray uTimeSeries,
                                            final TimeSeriesArray vTimeSeries,
                                            final TimeSeriesArray amplitudeTimeSeries,
                                            final TimeSeriesArray directionTimeSeries,
                                            final boolean hasFromDirection) throws Exception {
        float[] uValues = Clasz.floats.emptyArray(), vValues = Clasz.floats.emptyArray();
        for (int i = 0, size = uTimeSeries.size(); i < size; i++) {
            final Coverage uCoverage = uTimeSeries.getCoverage(i);
            final Coverage vCoverage = vTimeSeries.getCoverage(i);
            if (uCoverage == null || vCoverage == null) continue;
            // Both buffers are sized from u's geometry, so v's values must have the same count.
            final int size1 = uCoverage.getGeometry().size();
            if (uValues.length != size1) uValues = new float[size1];
            if (vValues.length != size1) vValues = new float[size1];
            convertToAmplitudeDirection(uCoverage.getValues(), vCoverage.getValues(),
                hasFromDirection, uValues, vValues);
            amplitudeTimeSeries.setValue(i, uCoverage);
            directionTimeSeries.setValue(i, vCoverage);
        }
    }

    /**
     * Reads both value stores into the buffers and converts them in place. Compression is switched
     * off before each write-back of the converted arrays.
     */
    private static void convertToAmplitudeDirection(final Floats uFloats, final Floats vFloats,
                                                    final boolean hasFromDirection,
                                                    final float[] uValues, final float[] vValues) throws IOException {
        uFloats.read(uValues);
        vFloats.read(vValues);
        convertToAmplitudeDirection(uValues, vValues, hasFromDirection);
        uFloats.setInstantCompressionEnabled(false);
        uFloats.putValues(uValues);
        vFloats.setInstantCompressionEnabled(false);
        vFloats.putValues(vValues);
    }

    /**
     * Works in place: each u slot receives the amplitude and each v slot the compass direction.
     * Both arrays must have equal length.
     */
    private static void convertToAmplitudeDirection(final float[] uValues, final float[] vValues,
                                                    final boolean hasFromDirection) {
        assert uValues.length == vValues.length;
        for (int i = 0; i < uValues.length; i++) {
            // Both components are read before either slot is overwritten, because the u slot is
            // reused for the amplitude.
            final float u = uValues[i], v = vValues[i];
            uValues[i] = (float) MathUtils.hypot(u, v);
            double direction = u == 0 && v == 0 ? Double.NaN : Math.atan2(v, u);
            if (hasFromDirection) direction += Math.PI;
            vValues[i] = (float) MathUtils.toCompassDegrees(direction);
        }
    }

    /**
     * Returns the input unchanged when no series is a sigma reference. Otherwise the sigma
     * reference series are left out of the result and series not resolved by child locations are
     * copied through. Series resolved by child locations are combined with the first matching
     * sigma reference series and replace their originals.
     */
    static TimeSeriesArrays applySigmaReferenceToProfiles(final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
        if (!timeSeriesArrays.anyMatch(ts -> ts.getHeader().getTimeSeriesSet().getCoveragePostProcessing().getType().isSigmaReference()))
            return timeSeriesArrays;
        final TimeSeriesArrays result = new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesArrays.size());
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            final TimeSeriesArray timeSeries = timeSeriesArrays.get(i);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
            final Location location = header.getLocation();
            final TimeSeriesPostProcessingType postProcessingType = header.getTimeSeriesSet().getCoveragePostProcessing().getType();
            if (!postProcessingType.isSigmaReference()){
                if(!postProcessingType.isResolvedByChildLocations()){
                    result.add(timeSeries);
                } else {
                    // A match must be a sigma reference at the same Location object (identity
                    // comparison) with the same time series type.
                    final TimeSeriesArrays sigmaTimeSeries = timeSeriesArrays.getByHeaderFilter(
                            sh -> ((FewsTimeSeriesHeader) sh).getTimeSeriesSet().getCoveragePostProcessing().getType().isSigmaReference()
                                    && ((FewsTimeSeriesHeader) sh).getLocation() == location
                                    && ((FewsTimeSeriesHeader) sh).getTimeSeriesType() == header.getTimeSeriesType());
                    // A profile with no matching sigma reference is dropped from the result.
                    if (sigmaTimeSeries.isEmpty()) continue;
                    // Longitudinal 2D profiles already hold scalar maps and only get the reference
                    // attached. An empty one is dropped. Other types are coverages converted into
                    // scalar-map profiles.
                    if (header.getTimeSeriesSet().getCoveragePostProcessing().getType() == TimeSeriesPostProcessingType.LONGITUDINAL_2D_PROFILE){
                        if (!timeSeries.isEmpty())
                            result.add(add2DProfilesSigmaReferences(timeSeries , sigmaTimeSeries.get(0)));
                    } else {
                        result.add(convertSigmasVerticalProfiles(timeSeries, sigmaTimeSeries.get(0)));
                    }
                }
            }
        }
        return result;
    }

    /**
     * When any series uses GRID_SIGMA_POINT, only those series are kept, each reduced to a scalar
     * series at the height of the first point of its geo multi-point. All other series are dropped
     * from the result.
     */
    static TimeSeriesArrays<FewsTimeSeriesHeader> convertVerticalProfilesToScalars(
            final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
        if (!timeSeriesArrays.anyMatch(ts -> ts.getHeader().getTimeSeriesSet().getCoveragePostProcessing().getType() ==
            TimeSeriesPostProcessingType.GRID_SIGMA_POINT)) return timeSeriesArrays;
        final TimeSeriesArrays result = new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesArrays.size());
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            final TimeSeriesArray timeSeries = timeSeriesArrays.get(i);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
            if (header.getTimeSeriesSet().getCoveragePostProcessing().getType() == TimeSeriesPostProcessingType.GRID_SIGMA_POINT)
                result.add(convertVerticalProfilesToScalars(timeSeries,
                    header.getTimeSeriesSet().getCoveragePostProcessing().getGeoMultiPoint().getHeight(0)));
        }
        return result;
    }

    /**
     * Samples each vertical profile at height z: for every time it reads domain axis 0 as heights
     * and the map values, then takes the value at z. The output is a SCALAR series whose header
     * has no domain parameter and a GRID_CELLS_AVERAGE post-processing with the same geo
     * multi-point and parameters. Times with no scalar map get no entry.
     */
    static TimeSeriesArray convertVerticalProfilesToScalars(final TimeSeriesArray timeSeries,
                                                            final double z) {
        timeSeries.setRequiredGeometry(null);
        float[] values = Clasz.floats.emptyArray(), zValues = Clasz.floats.emptyArray();
        String[] tags = Clasz.strings.emptyArray();
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
        final CoveragePostProcessing coveragePostProcessing = header.getTimeSeriesSet().getCoveragePostProcessing();
        // The to-direction parameter is passed as the direction parameter and NULL_BI_FUNCTION as
        // the function.
        final CoveragePostProcessing coveragePostProcessing1 = CoveragePostProcessing.create(coveragePostProcessing.getGeoMultiPoint(),
                FunctionUtils.NULL_BI_FUNCTION, TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE, coveragePostProcessing.getAmplitudeParameter(),
                coveragePostProcessing.getToDirectionParameter(), coveragePostProcessing.getFromDirectionParameter(),
                coveragePostProcessing.getZParameter());

        final FewsTimeSeriesHeader header1 = header.createForDomainParameter(Parameter.NONE).createForPostProcessingType(coveragePostProcessing1);
        final TimeSeriesArray timeSeries1 = new TimeSeriesArray<>(TimeSeriesArray.Type.SCALAR, header1);

        for (int i = 0, size = timeSeries.size(); i < size; i++) {
            final ScalarMap values1 = timeSeries.getScalarMap(i);
            if (values1 == null) continue;
            // Buffers are reused across times and reallocated only when a profile's length
            // changes.
            if (zValues.length != values1.size()) zValues = new float[values1.size()];
            if (values.length != values1.size()) values = new float[values1.size()];
            try {
                values1.getDomainAxis(0).read(zValues);
                values1.getValues().read(values);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // Only the first axis entry is tested: a z below it takes the first value instead of
            // interpolating. Example: heights {-10, -5, 0}, values {1, 2, 3} and z = -12 give 1.
            final float v = z < zValues[0] ? values[0]
                : FloatArrayUtils.getInterpolatedValueY(zValues, values, (float) z, false);
            timeSeries1.put(timeSeries.getTime(i), v);
        }
        return timeSeries1;
    }

    /**
     * Builds a SCALAR_MAP series with the reference's parameter as domain parameter and times
     * aligned to the input. For each time that has a profile, it looks up the reference at the
     * same time. A missing time or null coverage marks the value missing. Otherwise the reference
     * coverage values are set as the profile's sigma reference and that same map object is stored,
     * so the input maps are changed.
     */
    private static TimeSeriesArray add2DProfilesSigmaReferences(final TimeSeriesArray<FewsTimeSeriesHeader> timeSeries,
                                                                final TimeSeriesArray sigmaRefsTimeSeries) {
        timeSeries.setRequiredGeometry(null);
        final FewsTimeSeriesHeader header = timeSeries.getHeader().createForDomainParameter(((FewsTimeSeriesHeader) sigmaRefsTimeSeries.getHeader()).getParameter());
        final TimeSeriesArray timeSeries1 = new TimeSeriesArray(TimeSeriesArray.Type.SCALAR_MAP, header);
        timeSeries1.ensureTimes(timeSeries);
        for (int l = 0, size = timeSeries.size(); l < size; l++) {
            final ScalarMap values = timeSeries.getScalarMap(l);
            // Times without a map are skipped and keep whatever ensureTimes left there.
            if (values == null) continue;
            final int j = sigmaRefsTimeSeries.indexOfTime(timeSeries.getTime(l));
            if (j == -1) timeSeries1.setValueMissing(l);
            else {
                final Coverage coverage1 = sigmaRefsTimeSeries.getCoverage(j);
                if (coverage1 == null) timeSeries1.setValueMissing(l);
                else {
                    values.setSigmaReference(coverage1.getValues());
                    timeSeries1.setValue(l, values);
                }
            }
        }
        return timeSeries1;
    }

    /**
     * Turns each coverage into a vertical profile: its values stay as they are and the domain axis
     * comes from the geometry's chainages scaled by the scalar sigma found at the same time. A
     * missing time or a NaN sigma marks the value missing. Times with no coverage are skipped.
     */
    private static TimeSeriesArray convertSigmasVerticalProfiles(
            final TimeSeriesArray timeSeries, final TimeSeriesArray listSigmaValues) {
        timeSeries.setRequiredGeometry(null);
        float[] values = Clasz.floats.emptyArray();
        final FewsTimeSeriesHeader header = ((FewsTimeSeriesHeader) timeSeries.getHeader()).createForDomainParameter(
                ((FewsTimeSeriesHeader) listSigmaValues.getHeader()).getParameter());
        final TimeSeriesArray timeSeries1 = new TimeSeriesArray(TimeSeriesArray.Type.SCALAR_MAP, header);
        timeSeries1.ensureTimes(timeSeries);
        for (int i = 0, size = timeSeries.size(); i < size; i++) {
            final Coverage coverage = timeSeries.getCoverage(i);
            if (coverage == null) continue;
            final int j = listSigmaValues.indexOfTime(timeSeries.getTime(i));
            if (j == -1) timeSeries1.setValueMissing(i);
            else {
                final float sigma = listSigmaValues.getValue(j);
                if (Float.isNaN(sigma)) timeSeries1.setValueMissing(i);
                else {
                    final Geometry geometry = coverage.getGeometry();
                    // The scratch buffer is resized only when the geometry size changes between
                    // time steps.
                    if (values.length != geometry.size()) values = new float[geometry.size()];
                    timeSeries1.setValue(i, new ScalarMap(coverage.getValues(),
                        new Floats[]{convertSigmasVerticalProfiles(geometry, sigma, values)}));
                }
            }
        }
        return timeSeries1;
    }

    /**
     * The axis value for each point is chainage times sigma. Example: chainages 0, 0.5 and 1 with
     * sigma -20 give 0, -10 and -20. The result is frozen before being returned.
     */
    private static Floats convertSigmasVerticalProfiles(final Geometry geometry, final float sigma, final float[] values) {
        for (int k = 0; k < values.length; k++)
            values[k] = (float) (geometry.getChainage(k) * sigma);
        final Floats floats = new Floats(geometry.size());
        floats.setInstantCompressionEnabled(false);
        floats.putValues(values);
        floats.freeze();
        return floats;
    }

    /**
     * Keeps a series when one of its value properties matches a selected property, or when none of its
     * value properties is among the selected keys.
     */
    static TimeSeriesArrays<FewsTimeSeriesHeader> filterByProperties(final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, final Properties selectedFilteringProperties){
        // Without a selection, nothing is filtered and the same collection is returned.
        if (selectedFilteringProperties==null) return timeSeriesArrays;
        final TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, timeSeriesArrays.size());
        TimeSeriesArray timeSeries;
        Properties valueProperties;
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            timeSeries = timeSeriesArrays.get(i);
            // filtered records that some value property key appears in the selection. filterFound
            // records that a value also matched. Only these two flags decide whether the series is
            // kept.
            boolean filtered = false;
            boolean filterFound = false;
            for (int j = 0; j<timeSeries.size(); j++){
                valueProperties = timeSeries.getProperties(j);
                if (valueProperties == null) continue;
                // Once a match is found, filterFound stays true, so this loop runs no iterations
                // for the remaining time steps.
                for (int k = 0; k < valueProperties.size() && !filterFound; k++) {
                    final String key = valueProperties.getKey(k);
                    // Example: with selection quality=good, a series whose values only carry
                    // quality=bad is dropped. One with quality=good at any time is kept, and one
                    // with only unrelated keys is kept.
                    if (selectedFilteringProperties.getString(key, null)!=null) filtered = true;
                    if (selectedFilteringProperties.getString(key, null)!=null && selectedFilteringProperties.getString(key, null).equals(valueProperties.getString(key, null))) {
                        filterFound = true;
                        break;
                    }
                }
            }
            if (filterFound || !filtered) result.add(timeSeries);
        }
        return result;
    }

}

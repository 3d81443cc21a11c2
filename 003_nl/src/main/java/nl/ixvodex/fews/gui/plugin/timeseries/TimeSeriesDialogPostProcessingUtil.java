/*
 * Post-processes time series shown in the time series dialog. The steps are: combining u/v
 * component pairs into amplitude and direction series, attaching sigma reference series to
 * vertical or longitudinal profiles, sampling vertical profiles at a fixed height, and filtering
 * series by property values. Each public step takes a TimeSeriesArrays and returns either the same
 * instance, when nothing applies, or a new collection. Several steps write into the value buffers
 * of the input arrays and their scalar maps or coverages, so callers should not reuse the inputs
 * afterwards expecting the original values.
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
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public final class TimeSeriesDialogPostProcessingUtil {

    private TimeSeriesDialogPostProcessingUtil() {
    }

    /**
     * Walks the list pairwise. A series whose post-processing has an amplitude parameter is taken
     * as u, and the next entry is consumed as its v partner, so the caller must place each v
     * directly after its u. Other series are copied through unchanged. Each pair becomes an
     * amplitude series followed by a direction series, and the amplitude header is registered in
     * rotatedMarkerHeaders when the chart options supply a rotated marker for it.
     */
    static TimeSeriesArrays<FewsTimeSeriesHeader> convertUVToAmplitudeDirection(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays,
                                                                                Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> rotatedMarkerHeaders,
                                                                                TSDChartOptions chartOptions, RegionConfig config) throws Exception {
        TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, timeSeriesArrays.size());

        int index = 0;
        while (index < timeSeriesArrays.size()) {
            TimeSeriesArray<FewsTimeSeriesHeader> ts = timeSeriesArrays.get(index++);
            FewsTimeSeriesHeader uHeader = ts.getHeader();
            CoveragePostProcessing postProcessing = uHeader.getTimeSeriesSet().getCoveragePostProcessing();
            if (postProcessing.getAmplitudeParameter() == Parameter.NONE) {
                result.add(ts); // just pass through
                continue;
            }

            TimeSeriesArray<FewsTimeSeriesHeader> vTS = timeSeriesArrays.get(index++);
            // A configured from-direction parameter means the direction is reported as the
            // direction the flow comes from, which is why the angle is turned by half a circle
            // later.
            boolean has2direction = postProcessing.getFromDirectionParameter() != Parameter.NONE;
            TimeSeriesArray amplitudeTS = new TimeSeriesArray<>(ts.getType(),
                    uHeader.createForParameter(postProcessing.getAmplitudeParameter()), uHeader.getTimeStep());
            TimeSeriesArray directionTS = new TimeSeriesArray<>(ts.getType(),
                    uHeader.createForParameter(postProcessing.getDirectionParameter()), uHeader.getTimeStep());

            synchronizeTimes(ts, vTS, amplitudeTS, directionTS);

            if (ts.isScalar()) {
                calculateUVScalar(ts, vTS, has2direction, amplitudeTS, directionTS);
            } else if (ts.getType() == TimeSeriesArray.Type.SCALAR_MAP) {
                calculateUVScalarMap(ts, vTS, amplitudeTS, directionTS, has2direction);
            } else {
                assert ts.getType() == TimeSeriesArray.Type.COVERAGE;
                calculateUVCoverage(ts, vTS, amplitudeTS, directionTS, has2direction);
            }

            result.add(amplitudeTS);
            result.add(directionTS);

            FewsTimeSeriesHeader rotatedMarkerHeader = chartOptions.getRotatedMarkerHeader((FewsTimeSeriesHeader) amplitudeTS.getHeader(), config);
            if (rotatedMarkerHeader != null) {
                rotatedMarkerHeaders.put((FewsTimeSeriesHeader) amplitudeTS.getHeader(), rotatedMarkerHeader);
            }
        }
        return result;
    }

    /**
     * Aligns u and v against each other first, and then gives both outputs u's times. The
     * per-index loops below rely on index i meaning the same time in all four arrays.
     */
    private static void synchronizeTimes(TimeSeriesArray ts, TimeSeriesArray vTS, TimeSeriesArray amplitudeTS, TimeSeriesArray directionTS) {
        ts.ensureTimes(vTS);
        vTS.ensureTimes(ts);
        amplitudeTS.ensureTimes(ts);
        directionTS.ensureTimes(ts);
    }

    /**
     * Amplitude is the vector length: for u=3 and v=4, hypot gives 5. A zero vector has no defined
     * angle, so the direction becomes NaN while the amplitude is 0.
     */
    private static void calculateUVScalar(TimeSeriesArray ts, TimeSeriesArray vTS, boolean has2direction, TimeSeriesArray amplitudeTS, TimeSeriesArray directionTS) {
        int size = ts.size();
        for (int i = 0; i < size; i++) {
            float u = ts.getValue(i);
            float v = vTS.getValue(i);

            amplitudeTS.setValue(i, (float) MathUtils.hypot(u, v)); // amplitude

            double a = u == 0 && v == 0 ? Double.NaN : Math.atan2(v, u);
            if (has2direction) {
                // Adding pi turns the angle to the opposite direction, converting a to-direction
                // into a from-direction before the compass conversion.
                a += Math.PI;
            }
            directionTS.setValue(i, (float) MathUtils.toCompassDegrees(a)); // degrees direction
        }
    }

    /**
     * The conversion is done in place. The amplitude overwrites the values of the u map and the
     * direction overwrites the values of the v map, and those same map objects are then stored in
     * the output series. Time steps where either map is missing or the two maps differ in size are
     * skipped and left as the outputs' initial values.
     */
    private static void calculateUVScalarMap(TimeSeriesArray ts, TimeSeriesArray vTS, TimeSeriesArray amplitudeTS, TimeSeriesArray directionTS, boolean has2direction) throws Exception {
        float[] uValues = Clasz.floats.emptyArray();
        float[] vValues = Clasz.floats.emptyArray();
        int size = ts.size();
        for (int i = 0; i < size; i++) {
            ScalarMap mapU = ts.getScalarMap(i);
            ScalarMap mapV = vTS.getScalarMap(i);
            if (mapU == null || mapV == null || mapU.size() != mapV.size()) {
                continue;
            }
            int mapSize = mapU.size();
            // The buffers are reallocated only when the map size changes, so consecutive maps of
            // equal size share one pair of arrays.
            if (uValues.length != mapSize) uValues = new float[mapSize];
            if (vValues.length != mapSize) vValues = new float[mapSize];
            convertToAmplitudeDirection(mapU.getValues(), mapV.getValues(), has2direction, uValues, vValues);
            amplitudeTS.setValue(i, mapU);
            directionTS.setValue(i, mapV);
        }
    }

    /**
     * Works like the scalar map variant but on coverages, sizing the buffers from the u coverage's
     * geometry. Here only missing coverages are skipped, and no size check between u and v is
     * made.
     */
    private static void calculateUVCoverage(TimeSeriesArray ts, TimeSeriesArray vTS, TimeSeriesArray amplitudeTS, TimeSeriesArray directionTS, boolean has2direction) throws Exception {
        float[] uValues = Clasz.floats.emptyArray();
        float[] vValues = Clasz.floats.emptyArray();
        int size = ts.size();
        for (int i = 0; i < size; i++) {
            Coverage coverageU = ts.getCoverage(i);
            Coverage coverageV = vTS.getCoverage(i);
            if (coverageU == null || coverageV == null) {
                continue;
            }
            int mapSize = coverageU.getGeometry().size();
            if (uValues.length != mapSize) uValues = new float[mapSize];
            if (vValues.length != mapSize) vValues = new float[mapSize];
            convertToAmplitudeDirection(coverageU.getValues(), coverageV.getValues(), has2direction, uValues, vValues);
            amplitudeTS.setValue(i, coverageU);
            directionTS.setValue(i, coverageV);
        }
    }

    /**
     * Reads both value sets into the buffers, converts them there, and writes the buffers back, so
     * uValues ends up holding amplitudes and vValues directions. Instant compression is switched
     * off before each putValues call.
     */
    private static void convertToAmplitudeDirection(Floats uValues, Floats vValues, boolean has2direction, float[] uBuffer, float[] vBuffer) throws IOException {
        uValues.read(uBuffer);
        vValues.read(vBuffer);
        convertToAmplitudeDirection(uBuffer, vBuffer, has2direction);
        uValues.setInstantCompressionEnabled(false);
        uValues.putValues(uBuffer);
        vValues.setInstantCompressionEnabled(false);
        vValues.putValues(vBuffer);
    }

    /**
     * Element-wise version of the scalar formula, overwriting u with the amplitude and v with the
     * compass direction. Both arrays must have the same length.
     */
    private static void convertToAmplitudeDirection(float[] uValues, float[] vValues, boolean has2direction) {
        assert uValues.length == vValues.length;
        for (int i = 0; i < uValues.length; i++) {
            float u = uValues[i];
            float v = vValues[i];

            uValues[i] = (float) MathUtils.hypot(u, v); // amplitude
            double a = u == 0 && v == 0 ? Double.NaN : Math.atan2(v, u);
            if (has2direction) {
                a += Math.PI;
            }
            vValues[i] = (float) MathUtils.toCompassDegrees(a); // degrees direction
        }
    }

    /**
     * Returns the input untouched unless at least one series is a sigma reference. Otherwise sigma
     * reference series are dropped from the result, and series not resolved by child locations are
     * copied. Child-resolved series are kept only when a sigma reference series with the same
     * location instance and the same time series type exists; only the first such match is used.
     * Longitudinal 2D profiles get the sigma values attached to their scalar maps, and empty ones
     * are dropped. Every other child-resolved type is rebuilt from coverages into scalar maps with
     * sigma-scaled chainages.
     */
    public static TimeSeriesArrays<FewsTimeSeriesHeader> applySigmaReferenceToProfiles(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
        if (!timeSeriesArrays.anyMatch(ts -> ts.getHeader().getTimeSeriesSet().getCoveragePostProcessing().getType().isSigmaReference())) {
            return timeSeriesArrays; // just pass through
        }

        TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, timeSeriesArrays.size());

        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray<FewsTimeSeriesHeader> ts = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = ts.getHeader();
            Location location = header.getLocation();
            TimeSeriesPostProcessingType type = header.getTimeSeriesSet().getCoveragePostProcessing().getType();
            if (type.isSigmaReference()) {
                // ignore sigma time series
            } else if (!type.isResolvedByChildLocations()) {
                result.add(ts);
            } else {
                TimeSeriesArrays<FewsTimeSeriesHeader> sigmaTimeSeryArrays = timeSeriesArrays.getByHeaderFilter(
                        h -> h.getTimeSeriesSet().getCoveragePostProcessing().getType().isSigmaReference() &&
                                h.getLocation() == location &&
                                h.getTimeSeriesType() == header.getTimeSeriesType());
                if (!sigmaTimeSeryArrays.isEmpty()) {
                    if (header.getTimeSeriesSet().getCoveragePostProcessing().getType() == TimeSeriesPostProcessingType.LONGITUDINAL_2D_PROFILE) {
                        if (!ts.isEmpty()) {
                            result.add(add2DProfilesSigmaReferences(ts, sigmaTimeSeryArrays.get(0)));
                        }
                    } else {
                        result.add(convertSigmasVerticalProfiles(ts, sigmaTimeSeryArrays.get(0)));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the input untouched unless some series is of type GRID_SIGMA_POINT. Otherwise the
     * result holds only those GRID_SIGMA_POINT series that have at least one configured point.
     * Each is reduced to a scalar series at the height of the first point's first height entry.
     */
    public static TimeSeriesArrays<FewsTimeSeriesHeader> convertVerticalProfilesToScalars(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
        if (!timeSeriesArrays.anyMatch(ts -> ts.getHeader().getTimeSeriesSet().getCoveragePostProcessing().getType() == TimeSeriesPostProcessingType.GRID_SIGMA_POINT)) {
            return timeSeriesArrays; // just pass through
        }

        TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, timeSeriesArrays.size());

        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray<FewsTimeSeriesHeader> ts = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = ts.getHeader();
            if (header.getTimeSeriesSet().getCoveragePostProcessing().getType() == TimeSeriesPostProcessingType.GRID_SIGMA_POINT) {
                GeoMultiPoints geoMultiPoints = header.getTimeSeriesSet().getCoveragePostProcessing().getGeoMultiPoints();
                if (!geoMultiPoints.isEmpty()) {
                    result.add(convertVerticalProfilesToScalars(ts, geoMultiPoints.get(0).getHeight(0)));
                }
            }
        }

        return result;
    }

    /**
     * Samples each time step's scalar map at the given height along its first domain axis. If the
     * height lies below the first domain value, the first value is used instead of interpolating:
     * for domain values [0, 10, 20] and values [1, 2, 3], a height of -5 yields 1. Time steps
     * without a map are not put into the result at all.
     */
    static TimeSeriesArray convertVerticalProfilesToScalars(TimeSeriesArray<FewsTimeSeriesHeader> ts, double height) {
        // Clearing the required geometry before the values are read is part of preparing the
        // source series for the scalar map access below.
        ts.setRequiredGeometry(null);
        float[] domainValues = Clasz.floats.emptyArray();
        float[] values = Clasz.floats.emptyArray();
        String[] domainUnits = Clasz.strings.emptyArray();

        FewsTimeSeriesHeader header = ts.getHeader();
        CoveragePostProcessing coveragePostProcessing = header.getTimeSeriesSet().getCoveragePostProcessing();
        // The new header keeps the points, shape name and parameters but switches the type to
        // GRID_CELLS_AVERAGE and drops the domain parameter. As a result the output is no longer
        // recognised as a GRID_SIGMA_POINT series by the step above.
        CoveragePostProcessing newPostProcessing = CoveragePostProcessing.create(
                coveragePostProcessing.getGeoMultiPoints(),
                coveragePostProcessing.getShapeName(),
                FunctionUtils.NULL_BI_FUNCTION,
                TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE,
                coveragePostProcessing.getAmplitudeParameter(),
                coveragePostProcessing.getToDirectionParameter(),
                coveragePostProcessing.getFromDirectionParameter(),
                coveragePostProcessing.getZParameter()
        );
        header = header.createForDomainParameter(Parameter.NONE).createForPostProcessingType(newPostProcessing);
        TimeSeriesArray<FewsTimeSeriesHeader> result = new TimeSeriesArray<>(TimeSeriesArray.Type.SCALAR, header);

        int size = ts.size();
        for (int i = 0; i < size; i++) {
            ScalarMap scalarMap = ts.getScalarMap(i);
            if (scalarMap == null) {
                continue;
            }
            if (domainValues.length != scalarMap.size()) {
                domainValues = new float[scalarMap.size()];
            }
            if (values.length != scalarMap.size()) {
                values = new float[scalarMap.size()];
            }

            try {
                scalarMap.getDomainAxis(0).read(domainValues);
                scalarMap.getValues().read(values);
            } catch (IOException e) {
                // The read buffers are plain arrays, so an IOException here is rethrown unchecked
                // instead of being declared by this method.
                throw new RuntimeException(e);
            }

            float value = height < domainValues[0]
                    ? values[0]
                    : FloatArrayUtils.getInterpolatedValueY(domainValues, values, (float) height, false);
            result.put(ts.getTime(i), value);
        }

        return result;
    }

    /**
     * Attaches the sigma coverage values of the same time to each scalar map, modifying the map
     * object of the source series, and stores that map in a new SCALAR_MAP series. The new series
     * uses the sigma series' parameter as its domain parameter. A time with no exact match in the
     * sigma series, or a null sigma coverage there, becomes a missing value.
     */
    private static TimeSeriesArray add2DProfilesSigmaReferences(TimeSeriesArray<FewsTimeSeriesHeader> ts, TimeSeriesArray<FewsTimeSeriesHeader> sigmaTimeSeries) {
        ts.setRequiredGeometry(null);
        FewsTimeSeriesHeader header = ts.getHeader().createForDomainParameter(sigmaTimeSeries.getHeader().getParameter());
        TimeSeriesArray<FewsTimeSeriesHeader> result = new TimeSeriesArray<>(TimeSeriesArray.Type.SCALAR_MAP, header);
        result.ensureTimes(ts);
        int size = ts.size();
        for (int i = 0; i < size; i++) {
            ScalarMap scalarMap = ts.getScalarMap(i);
            if (scalarMap == null) {
                continue;
            }

            // indexOfTime returns -1 when the sigma series has no entry at exactly this time; no
            // nearest-time lookup is made.
            int index = sigmaTimeSeries.indexOfTime(ts.getTime(i));
            if (index == -1) {
                result.setValueMissing(i);
                continue;
            }

            Coverage coverage = sigmaTimeSeries.getCoverage(index);
            if (coverage == null) {
                result.setValueMissing(i);
                continue;
            }

            assert coverage.getGeometry().getType() == GeometryType.PROFILE;
            scalarMap.setSigmaReference(coverage.getValues());

            result.setValue(i, scalarMap);
        }

        return result;
    }

    /**
     * Turns each coverage profile into a scalar map whose values are the coverage values and whose
     * single domain axis holds the chainages scaled by the scalar sigma reference at the same
     * time. A time without a sigma entry, or with a NaN sigma value, becomes missing. Null
     * coverages are skipped.
     */
    private static TimeSeriesArray convertSigmasVerticalProfiles(TimeSeriesArray<FewsTimeSeriesHeader> ts, TimeSeriesArray<FewsTimeSeriesHeader> sigmaTimeSeries) {
        ts.setRequiredGeometry(null);
        float[] buffer = Clasz.floats.emptyArray();

        FewsTimeSeriesHeader header = ts.getHeader().createForDomainParameter(sigmaTimeSeries.getHeader().getParameter());
        TimeSeriesArray<FewsTimeSeriesHeader> result = new TimeSeriesArray<>(TimeSeriesArray.Type.SCALAR_MAP, header);
        result.ensureTimes(ts);

        int size = ts.size();
        for (int i = 0; i < size; i++) {
            Coverage coverage = ts.getCoverage(i);
            if (coverage == null) {
                continue;
            }

            int index = sigmaTimeSeries.indexOfTime(ts.getTime(i));
            if (index == -1) {
                result.setValueMissing(i);
                continue;
            }

            float sigmaReference = sigmaTimeSeries.getValue(index);
            if (Float.isNaN(sigmaReference)) {
                result.setValueMissing(i);
                continue;
            }

            Geometry geometry = coverage.getGeometry();
            // The buffer is only a scratch area: its contents are copied into a fresh Floats per
            // time step, so reusing it across steps does not alias the results.
            if (buffer.length != geometry.size()) {
                buffer = new float[geometry.size()];
            }
            result.setValue(i, new ScalarMap(coverage.getValues(),
                    new Floats[]{convertSigmasVerticalProfiles(geometry, sigmaReference, buffer)}));
        }

        return result;
    }

    /**
     * Multiplies every chainage by the sigma reference, for example a chainage of 0.5 with a sigma
     * reference of 12 gives 6. The result is written into a new frozen Floats sized to the
     * geometry.
     */
    private static Floats convertSigmasVerticalProfiles(Geometry geometry, float sigmaReference, float[] buffer) {
        for (int i = 0; i < buffer.length; i++)
            buffer[i] = (float) (geometry.getChainage(i) * sigmaReference);


        Floats chainages = new Floats(geometry.size());
        chainages.setInstantCompressionEnabled(false);
        chainages.putValues(buffer);
        chainages.freeze();
        return chainages;
    }

    /**
     * Keeps a series if any time step has a property whose name appears in the filter with an
     * equal string value. A series is also kept when none of its property names occur in the
     * filter at all, so the filter only removes series it actually addresses. A null filter
     * returns the input unchanged.
     */
    static TimeSeriesArrays<FewsTimeSeriesHeader> filterByProperties(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, Properties timeSeriesSubsetFilterProperties) {

        if (timeSeriesSubsetFilterProperties == null) {
            return timeSeriesArrays;
        }

        TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, timeSeriesArrays.size());
        for (int j = 0; j < timeSeriesArrays.size(); j++) {
            boolean exists = false;
            boolean filterApplies = false;
            TimeSeriesArray array = timeSeriesArrays.get(j);
            for (int i = 0; i < array.size(); i++) {
                Properties properties = array.getProperties(i);
                if (properties == null) {
                    continue;
                }
                // The loop stops scanning keys once a match is found, and the break leaves the key
                // loop of the current time step. The later time steps are still visited but cannot
                // change the outcome.
                for (int key = 0; key < properties.size() && !exists; key++) {
                    String name = properties.getKey(key);
                    if (timeSeriesSubsetFilterProperties.getString(name, null) != null) {
                        filterApplies = true;
                    }
                    if (timeSeriesSubsetFilterProperties.getString(name, null) != null &&
                            timeSeriesSubsetFilterProperties.getString(name, null).equals(properties.getString(name, null))) {
                        exists = true;
                        break;
                    }
                }
            }
            // Series with no properties at any time step never set filterApplies and are therefore
            // always kept.
            if (exists || !filterApplies) {
                result.add(array);
            }

        }
        return result;
    }
}

package nl.ixvodex.netcdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import ucar.ma2.Array;
import ucar.ma2.ArrayChar;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;
import ucar.nc2.iosp.netcdf3.N3iosp;
import ucar.nc2.units.DateUnit;

/**
 * Helpers of the netCDF serializers that write time series by the CF-1.6 conventions: the time,
 * realization, station, domain axis and forecast reference time variables, and the data variables
 * that use them. The create methods run in define mode and keep the values of the coordinate
 * variables they define as the cached data of those variables; the write methods, called after
 * create(), write those values.
 */
public final class NetcdfUtils {
    private static final String TIME = "time";
    private static final String REALIZATION = "realization";
    private static final String STATIONS = "stations";
    private static final String FORECAST_REFERENCE_TIME = "forecast_reference_time";
    /**
     * The longest file path the netCDF library opens.
     */
    private static final int MAX_PATH_LENGTH = 255;

    private NetcdfUtils() {
    }

    /**
     * Loads the native netCDF library ("netcdf") from the library path and returns its path.
     */
    public static String loadLibrary() {
        return SystemUtils.loadLibrary(NetcdfUtils.class.getClassLoader(), "netcdf");
    }

    public static void validateNetcdfFileLength(String path) throws IOException {
        if (path.length() > MAX_PATH_LENGTH)
            throw new IOException("Path of netcdf file longer than " + MAX_PATH_LENGTH + " characters: " + path);
    }

    public static boolean isPartOfEnsemble(TimeSeriesHeader header) {
        return header.getEnsembleId() != null || header.getEnsembleMemberId() != null || header.getEnsembleMemberIndex() >= 0;
    }

    /**
     * Per series whether it has a non-missing value at any time.
     */
    public static boolean[] getDataAvailableForTimeSeries(TimeSeriesContent content) {
        boolean[] res = new boolean[content.getTimeSeriesCount()];
        for (int i = 0; i < res.length; i++) {
            content.setTimeSeriesIndex(i);
            for (int j = 0, n = content.getContentTimeCount(); j < n && !res[i]; j++) {
                content.setContentTimeIndex(j);
                res[i] = content.isTimeAvailable() && !content.isValueMissing();
            }
        }
        return res;
    }

    /**
     * The indices of the series per parameter, parameters in order of appearance. With
     * skipSeriesWithoutData the series without data are left out.
     */
    public static Map<String, List<Integer>> getTimeSeriesIndicesPerParameter(TimeSeriesContent content, boolean[] dataAvailableForTimeSeries,
                                                                              boolean skipSeriesWithoutData) {
        Map<String, List<Integer>> res = new LinkedHashMap<>();
        for (int i = 0, n = content.getTimeSeriesCount(); i < n; i++) {
            if (skipSeriesWithoutData && !dataAvailableForTimeSeries[i]) continue;
            content.setTimeSeriesIndex(i);
            res.computeIfAbsent(content.getTimeSeriesHeader().getParameterId(), k -> new ArrayList<>()).add(i);
        }
        return res;
    }

    /**
     * Minutes since 1970-01-01 00:00 in the time zone, e.g. "minutes since 1970-01-01 00:00:00.0 +01:00".
     */
    public static String createTimeUnitString(TimeZone timeZone) {
        int offsetMinutes = timeZone.getRawOffset() / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format("minutes since 1970-01-01 00:00:00.0 %c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    public static Dimension createTimeVariable(NetcdfFileWriteable dataFile, int timeCount, String timeUnit) {
        Dimension dimension = dataFile.addDimension(TIME, timeCount);
        dataFile.addVariable(TIME, DataType.DOUBLE, new Dimension[]{dimension});
        dataFile.addVariableAttribute(TIME, "standard_name", "time");
        dataFile.addVariableAttribute(TIME, "long_name", "time");
        dataFile.addVariableAttribute(TIME, "units", timeUnit);
        dataFile.addVariableAttribute(TIME, "axis", "T");
        return dimension;
    }

    public static Dimension createRealizationVariable(NetcdfFileWriteable dataFile, int realizationCount) {
        Dimension dimension = dataFile.addDimension(REALIZATION, realizationCount);
        dataFile.addVariable(REALIZATION, DataType.INT, new Dimension[]{dimension});
        dataFile.addVariableAttribute(REALIZATION, "standard_name", "realization");
        dataFile.addVariableAttribute(REALIZATION, "long_name", "index of an ensemble member within an ensemble");
        return dimension;
    }

    /**
     * Per parameter the locations of its series as points labelled with the location ids, in
     * order of appearance. locationIndices receives per series index the index of its location.
     * Every series header needs a point geometry.
     */
    public static Map<String, Geometry> createGeometryPerParameter(Map<String, List<Integer>> timeSeriesIndicesPerParameter,
                                                                   TimeSeriesContent content, Map<Long, Integer> locationIndices) {
        Map<String, Geometry> res = new LinkedHashMap<>();
        for (Map.Entry<String, List<Integer>> entry : timeSeriesIndicesPerParameter.entrySet()) {
            List<String> labels = new ArrayList<>();
            List<GeoPoint> points = new ArrayList<>();
            for (int index : entry.getValue()) {
                content.setTimeSeriesIndex(index);
                TimeSeriesHeader header = content.getTimeSeriesHeader();
                int locationIndex = labels.indexOf(header.getLocationId());
                if (locationIndex == -1) {
                    Geometry geometry = header.getGeometry();
                    if (geometry == null || geometry.getCellCount() != 1)
                        throw new IllegalArgumentException("No point location for " + header.getLocationId() + " of " + header.getParameterId());
                    locationIndex = labels.size();
                    labels.add(header.getLocationId());
                    points.add(geometry.getCellCenter(0));
                }
                locationIndices.put((long) index, locationIndex);
            }
            res.put(entry.getKey(), new PointsGeometry(points.toArray(new GeoPoint[0]), labels.toArray(new String[0])));
        }
        return res;
    }

    /**
     * One station dimension per distinct geometry ("stations", "stations_2", ...) with its
     * coordinate variables: lat and lon for WGS 1984, else x and y, with the same suffix; with
     * hasLocationNames also station_id, with heights also z. Returns the variables by name.
     */
    public static Map<String, Variable> createGridVariables(NetcdfFileWriteable dataFile, Geometry[] geometries,
                                                            boolean hasLocationNames, boolean heights) {
        Map<String, Variable> res = new LinkedHashMap<>();
        List<Geometry> distinct = getDistinct(geometries);
        for (int k = 0; k < distinct.size(); k++) {
            Geometry geometry = distinct.get(k);
            String suffix = getSuffix(k);
            int n = geometry.getCellCount();
            Dimension dimension = dataFile.addDimension(STATIONS + suffix, n);
            boolean latLong = geometry.getGeoDatum() == GeoDatum.WGS_1984;
            double[] xs = new double[n];
            double[] ys = new double[n];
            double[] zs = new double[n];
            for (int i = 0; i < n; i++) {
                GeoPoint point = geometry.getCellCenter(i);
                xs[i] = latLong ? point.getLongitude() : point.getX();
                ys[i] = latLong ? point.getLatitude() : point.getY();
                zs[i] = point.getZ();
            }
            String x = getXName(latLong, suffix);
            String y = getYName(latLong, suffix);
            res.put(y, addCoordinateVariable(dataFile, y, dimension, latLong ? "latitude" : "projection_y_coordinate",
                    latLong ? "degrees_north" : "m", Array.factory(ys)));
            res.put(x, addCoordinateVariable(dataFile, x, dimension, latLong ? "longitude" : "projection_x_coordinate",
                    latLong ? "degrees_east" : "m", Array.factory(xs)));
            if (heights) {
                res.put("z" + suffix, addCoordinateVariable(dataFile, "z" + suffix, dimension, "height", "m", Array.factory(zs)));
            }
            if (hasLocationNames && geometry instanceof PointsGeometry && ((PointsGeometry) geometry).getLabels() != null) {
                List<String> labels = ((PointsGeometry) geometry).getLabels();
                int length = 1;
                for (String label : labels) length = Math.max(length, label.length());
                Dimension lengthDimension = dataFile.addDimension("char_leng_id" + suffix, length);
                String name = "station_id" + suffix;
                Variable variable = dataFile.addVariable(name, DataType.CHAR, new Dimension[]{dimension, lengthDimension});
                dataFile.addVariableAttribute(name, "long_name", "station identification code");
                dataFile.addVariableAttribute(name, "cf_role", "timeseries_id");
                ArrayChar ids = new ArrayChar.D2(n, length);
                for (int i = 0; i < n; i++) ids.setString(i, labels.get(i));
                variable.setCachedData(ids, false);
                res.put(name, variable);
            }
        }
        return res;
    }

    /**
     * The domain parameter ids of the first series of each parameter.
     */
    public static Map<String, String[]> getDomainParametersPerParameter(Map<String, List<Integer>> timeSeriesIndicesPerParameter,
                                                                        TimeSeriesContent content) {
        Map<String, String[]> res = new LinkedHashMap<>();
        for (Map.Entry<String, List<Integer>> entry : timeSeriesIndicesPerParameter.entrySet()) {
            content.setTimeSeriesIndex(entry.getValue().get(0));
            TimeSeriesHeader header = content.getTimeSeriesHeader();
            String[] ids = new String[header.getDomainParameterCount()];
            for (int i = 0; i < ids.length; i++) ids[i] = header.getDomainParameterId(i);
            res.put(entry.getKey(), ids);
        }
        return res;
    }

    /**
     * The number of values of each domain axis per parameter, from the first value of its series.
     */
    public static Map<String, Integer[]> getDomainAxisValueCountsPerParameter(Map<String, List<Integer>> timeSeriesIndicesPerParameter,
                                                                             TimeSeriesContent content) {
        Map<String, Integer[]> res = new LinkedHashMap<>();
        for (Map.Entry<String, List<Integer>> entry : timeSeriesIndicesPerParameter.entrySet()) {
            selectFirstValue(content, entry.getValue());
            Integer[] counts = new Integer[content.getTimeSeriesHeader().getDomainParameterCount()];
            for (int i = 0; i < counts.length; i++) counts[i] = content.getDomainAxisValueCount(i);
            res.put(entry.getKey(), counts);
        }
        return res;
    }

    /**
     * One dimension and variable per domain axis, named after its domain parameter, and after its
     * value count too when the same domain parameter comes with another count ("frequency_25").
     * Returns the variables by name.
     */
    public static Map<String, Variable> createDomainAxisVariables(NetcdfFileWriteable dataFile, Map<String, String[]> domainParametersPerParameter,
                                                                  Map<String, Integer[]> domainAxisValueCountsPerParameter,
                                                                  Map<String, List<Integer>> timeSeriesIndicesPerParameter,
                                                                  TimeSeriesContent content) {
        Map<String, Variable> res = new LinkedHashMap<>();
        for (Map.Entry<String, String[]> entry : domainParametersPerParameter.entrySet()) {
            String[] ids = entry.getValue();
            Integer[] counts = domainAxisValueCountsPerParameter.get(entry.getKey());
            selectFirstValue(content, timeSeriesIndicesPerParameter.get(entry.getKey()));
            TimeSeriesHeader header = content.getTimeSeriesHeader();
            for (int i = 0; i < ids.length; i++) {
                String name = getDomainAxisName(res, ids[i], counts[i]);
                if (res.containsKey(name)) continue;
                Dimension dimension = dataFile.addDimension(name, counts[i]);
                Variable variable = dataFile.addVariable(name, DataType.FLOAT, new Dimension[]{dimension});
                dataFile.addVariableAttribute(name, "long_name", ids[i]);
                if (header.getDomainUnit(i) != null) dataFile.addVariableAttribute(name, "units", header.getDomainUnit(i));
                float[] values = new float[counts[i]];
                content.readDomainAxisValues(i, values);
                variable.setCachedData(Array.factory(values), false);
                res.put(name, variable);
            }
        }
        return res;
    }

    /**
     * The forecast time of the first series of each parameter that has one.
     */
    public static Map<String, Long> getForecastTimePerParameter(Map<String, List<Integer>> timeSeriesIndicesPerParameter,
                                                                TimeSeriesContent content) {
        Map<String, Long> res = new LinkedHashMap<>();
        for (Map.Entry<String, List<Integer>> entry : timeSeriesIndicesPerParameter.entrySet()) {
            content.setTimeSeriesIndex(entry.getValue().get(0));
            long forecastTime = content.getTimeSeriesHeader().getForecastTime();
            if (forecastTime != Long.MIN_VALUE) res.put(entry.getKey(), forecastTime);
        }
        return res;
    }

    /**
     * One scalar variable per distinct forecast time: forecast_reference_time, ..._2, ...
     * Returns the variables by name.
     */
    public static Map<String, Variable> createForecastReferenceTimeVariables(NetcdfFileWriteable dataFile, long[] forecastTimes,
                                                                             String timeUnit) throws Exception {
        Map<String, Variable> res = new LinkedHashMap<>();
        List<Long> distinct = new ArrayList<>();
        for (long forecastTime : forecastTimes) {
            if (distinct.contains(forecastTime)) continue;
            distinct.add(forecastTime);
            String name = FORECAST_REFERENCE_TIME + getSuffix(distinct.size() - 1);
            Variable variable = dataFile.addVariable(name, DataType.DOUBLE, new Dimension[0]);
            dataFile.addVariableAttribute(name, "standard_name", "forecast_reference_time");
            dataFile.addVariableAttribute(name, "units", timeUnit);
            Array value = Array.factory(DataType.DOUBLE, new int[0]);
            value.setDouble(0, new DateUnit(timeUnit).makeValue(new Date(forecastTime)));
            variable.setCachedData(value, false);
            res.put(name, variable);
        }
        return res;
    }

    /**
     * The fill value of the data variables: the missing value, or the netCDF default when it is
     * NaN.
     */
    public static float getFillValueForWritingDataVariable(float missingValue) {
        return Float.isNaN(missingValue) ? N3iosp.NC_FILL_FLOAT : missingValue;
    }

    /**
     * One float variable per parameter, named after it, on (time, [realization], stations, domain
     * axes); with two domain axes these come in reverse order, as the values are written
     * transposed. dataVariableNames receives the names of the variables.
     */
    public static void createDomainDataVariables(NetcdfFileWriteable dataFile, TimeSeriesContent content,
                                                 Map<String, List<Integer>> timeSeriesIndicesPerParameter,
                                                 Dimension timeDimension, Dimension realizationDimension,
                                                 Map<String, Geometry> geometryPerParameter,
                                                 Map<String, Variable> locationVariables,
                                                 Map<String, String[]> domainParametersPerParameter,
                                                 Map<String, Integer[]> domainAxisValueCountsPerParameter,
                                                 Map<String, Variable> domainAxisVariables,
                                                 Map<String, Long> forecastTimePerParameter,
                                                 Map<String, Variable> forecastReferenceTimeVariables,
                                                 float fillValue, List<String> dataVariableNames) {
        List<Geometry> distinctGeometries = getDistinct(geometryPerParameter.values().toArray(new Geometry[0]));
        List<Long> distinctForecastTimes = new ArrayList<>();
        for (long forecastTime : forecastTimePerParameter.values()) {
            if (!distinctForecastTimes.contains(forecastTime)) distinctForecastTimes.add(forecastTime);
        }
        for (Map.Entry<String, List<Integer>> entry : timeSeriesIndicesPerParameter.entrySet()) {
            String parameterId = entry.getKey();
            Geometry geometry = geometryPerParameter.get(parameterId);
            String suffix = getSuffix(distinctGeometries.indexOf(geometry));
            boolean latLong = geometry.getGeoDatum() == GeoDatum.WGS_1984;
            String x = getXName(latLong, suffix);
            String y = getYName(latLong, suffix);

            List<Dimension> dimensions = new ArrayList<>();
            dimensions.add(timeDimension);
            if (realizationDimension != null) dimensions.add(realizationDimension);
            dimensions.add(locationVariables.get(x).getDimension(0));
            String[] domainIds = domainParametersPerParameter.get(parameterId);
            Integer[] counts = domainAxisValueCountsPerParameter.get(parameterId);
            List<Dimension> domainDimensions = new ArrayList<>();
            for (int i = 0; i < domainIds.length; i++) {
                String name = getDomainAxisName(domainAxisVariables, domainIds[i], counts[i]);
                domainDimensions.add(domainAxisVariables.get(name).getDimension(0));
            }
            if (domainDimensions.size() == 2) domainDimensions.add(0, domainDimensions.remove(1));
            dimensions.addAll(domainDimensions);

            content.setTimeSeriesIndex(entry.getValue().get(0));
            TimeSeriesHeader header = content.getTimeSeriesHeader();
            dataFile.addVariable(parameterId, DataType.FLOAT, dimensions);
            String longName = header.getParameterName() != null ? header.getParameterName() : parameterId;
            dataFile.addVariableAttribute(parameterId, "long_name", longName);
            if (header.getUnit() != null) dataFile.addVariableAttribute(parameterId, "units", header.getUnit());
            dataFile.addVariableAttribute(parameterId, "_FillValue", fillValue);
            String coordinates = y + " " + x;
            Long forecastTime = forecastTimePerParameter.get(parameterId);
            if (forecastTime != null) {
                String name = FORECAST_REFERENCE_TIME + getSuffix(distinctForecastTimes.indexOf(forecastTime));
                if (forecastReferenceTimeVariables.containsKey(name)) coordinates += " " + name;
            }
            dataFile.addVariableAttribute(parameterId, "coordinates", coordinates);
            dataVariableNames.add(parameterId);
        }
    }

    /**
     * Conventions, and the attributes of the metadata when there is any.
     */
    public static void addGlobalAttributes(NetcdfFileWriteable dataFile, Metadata metadata, String conventions) {
        dataFile.addGlobalAttribute("Conventions", conventions);
        if (metadata == null) return;
        addGlobalAttribute(dataFile, "title", metadata.getTitle());
        addGlobalAttribute(dataFile, "institution", metadata.getInstitution());
        addGlobalAttribute(dataFile, "source", metadata.getSource());
        addGlobalAttribute(dataFile, "history", metadata.getHistory());
        addGlobalAttribute(dataFile, "references", metadata.getReferences());
        addGlobalAttribute(dataFile, "comment", metadata.getComment());
        addGlobalAttribute(dataFile, "summary", metadata.getSummary());
        if (metadata.getKeywords() != null && !metadata.getKeywords().isEmpty())
            addGlobalAttribute(dataFile, "keywords", String.join(", ", metadata.getKeywords()));
        addGlobalAttribute(dataFile, "date_created", metadata.getDateCreated());
        if (metadata.getCustomStringAttributes() != null)
            metadata.getCustomStringAttributes().forEach((name, value) -> addGlobalAttribute(dataFile, name, value));
        if (metadata.getCustomIntegerAttributes() != null)
            metadata.getCustomIntegerAttributes().forEach(dataFile::addGlobalAttribute);
        if (metadata.getCustomFloatAttributes() != null)
            metadata.getCustomFloatAttributes().forEach(dataFile::addGlobalAttribute);
        if (metadata.getCustomBooleanAttributes() != null)
            metadata.getCustomBooleanAttributes().forEach((name, value) -> addGlobalAttribute(dataFile, name, value.toString()));
    }

    public static void writeTimeVariableValues(NetcdfFileWriteable dataFile, TimeSeriesContent content, String timeUnit) throws Exception {
        DateUnit dateUnit = new DateUnit(timeUnit);
        double[] values = new double[content.getContentTimeCount()];
        for (int i = 0; i < values.length; i++) {
            content.setContentTimeIndex(i);
            values[i] = dateUnit.makeValue(new Date(content.getTime()));
        }
        dataFile.write(TIME, Array.factory(values));
    }

    public static void writeRealizationVariableValues(NetcdfFileWriteable dataFile, List<Integer> realizations) throws IOException, InvalidRangeException {
        int[] values = new int[realizations.size()];
        for (int i = 0; i < values.length; i++) values[i] = realizations.get(i);
        dataFile.write(REALIZATION, Array.factory(values));
    }

    /**
     * Writes the values kept by createGridVariables; the locations of the series are those of
     * locationIndices.
     */
    public static void writeGridVariablesValues(NetcdfFileWriteable dataFile, Map<String, Variable> gridVariables,
                                                Map<Long, Integer> locationIndices) throws IOException, InvalidRangeException {
        writeCachedValues(dataFile, gridVariables);
    }

    public static void writeDomainAxisVariableValues(NetcdfFileWriteable dataFile, Map<String, Variable> domainAxisVariables)
            throws IOException, InvalidRangeException {
        writeCachedValues(dataFile, domainAxisVariables);
    }

    /**
     * Writes the forecast times kept by createForecastReferenceTimeVariables, in timeUnit.
     */
    public static void writeForecastReferenceTimeVariableValues(NetcdfFileWriteable dataFile, Map<String, Variable> forecastReferenceTimeVariables,
                                                                String timeUnit) throws IOException, InvalidRangeException {
        writeCachedValues(dataFile, forecastReferenceTimeVariables);
    }

    /**
     * The index of the location of the series in the points of the geometry, by location id.
     */
    public static int getLocationIndex(TimeSeriesHeader header, Geometry geometry) {
        int index = ((PointsGeometry) geometry).getLabels().indexOf(header.getLocationId());
        if (index == -1) throw new IllegalArgumentException("Location " + header.getLocationId() + " not in geometry");
        return index;
    }

    /**
     * The index of the ensemble member of the series in the realizations, -1 when it is no
     * ensemble member.
     */
    public static int getRealizationIndex(TimeSeriesHeader header, List<Integer> realizations) {
        if (!isPartOfEnsemble(header)) return -1;
        return realizations.indexOf(header.getEnsembleMemberIndex());
    }

    private static void writeCachedValues(NetcdfFileWriteable dataFile, Map<String, Variable> variables) throws IOException, InvalidRangeException {
        for (Map.Entry<String, Variable> entry : variables.entrySet()) {
            dataFile.write(entry.getKey(), entry.getValue().read());
        }
    }

    private static Variable addCoordinateVariable(NetcdfFileWriteable dataFile, String name, Dimension dimension,
                                                  String standardName, String unit, Array values) {
        Variable variable = dataFile.addVariable(name, DataType.DOUBLE, new Dimension[]{dimension});
        dataFile.addVariableAttribute(name, "standard_name", standardName);
        dataFile.addVariableAttribute(name, "units", unit);
        variable.setCachedData(values, false);
        return variable;
    }

    private static void addGlobalAttribute(NetcdfFileWriteable dataFile, String name, String value) {
        if (value != null) dataFile.addGlobalAttribute(name, value);
    }

    /**
     * Selects the first series with a value and its first time with a value.
     */
    private static void selectFirstValue(TimeSeriesContent content, List<Integer> timeSeriesIndices) {
        for (int index : timeSeriesIndices) {
            content.setTimeSeriesIndex(index);
            for (int j = 0, n = content.getContentTimeCount(); j < n; j++) {
                content.setContentTimeIndex(j);
                if (content.isTimeAvailable() && !content.isValueMissing()) return;
            }
        }
        throw new IllegalArgumentException("No values for " + content.getTimeSeriesHeader().getParameterId());
    }

    private static String getDomainAxisName(Map<String, Variable> domainAxisVariables, String domainParameterId, int count) {
        Variable variable = domainAxisVariables.get(domainParameterId);
        if (variable == null || variable.getDimension(0).getLength() == count) return domainParameterId;
        return domainParameterId + "_" + count;
    }

    private static List<Geometry> getDistinct(Geometry[] geometries) {
        List<Geometry> res = new ArrayList<>();
        for (Geometry geometry : geometries) {
            if (!res.contains(geometry)) res.add(geometry);
        }
        return res;
    }

    private static String getSuffix(int index) {
        return index == 0 ? "" : "_" + (index + 1);
    }

    private static String getXName(boolean latLong, String suffix) {
        return (latLong ? "lon" : "x") + suffix;
    }

    private static String getYName(boolean latLong, String suffix) {
        return (latLong ? "lat" : "y") + suffix;
    }
}

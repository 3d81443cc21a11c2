/*
 * Static helpers that work in three steps. First, per-parameter maps are built: series indices,
 * geometries, domain parameters, axis value counts and forecast times. Second, dimensions and
 * variables are added. Third, values are written. The maps are LinkedHashMaps keyed by parameter
 * id in order of first appearance. Later steps find variable names by rebuilding the suffixes "",
 * "_2", "_3" from distinct lists, so every step must get the maps in the same order. Most helpers
 * move the cursor of the shared TimeSeriesContent and leave it where their scan ended. The last
 * methods read ids, names, forecast times and scale factors back from an opened file.
 */
package nl.ixvodex.netcdf;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.CellMethod;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.StandardNameModifier;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import com.sun.jna.NativeLibrary;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.ArrayByte;
import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayInt;
import ucar.ma2.ArrayObject;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;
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
    private static final Logger log = LogManager.getLogger();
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
     * Loads the native netCDF library ("netcdf") by name, as JNA finds it (jna.library.path, then the system's library
     * folders, a versioned libnetcdf.so.N included), and returns its path.
     */
    public static String loadLibrary() {
        // JNA throws UnsatisfiedLinkError when no library of that name can be found, so a missing
        // library surfaces here rather than as a returned path.
        return NativeLibrary.getInstance("netcdf").getFile().getPath();
    }

    public static void validateNetcdfFileLength(String path) throws IOException {
        // A path of 256 or more characters throws; exactly 255 passes.
        if (path.length() > MAX_PATH_LENGTH)
            throw new IOException("Path of netcdf file longer than " + MAX_PATH_LENGTH + " characters: " + path);
    }

    public static boolean isPartOfEnsemble(TimeSeriesHeader header) {
        // Any one of the three ensemble fields makes the series an ensemble member; a member index
        // below 0 counts as unset.
        return header.getEnsembleId() != null || header.getEnsembleMemberId() != null || header.getEnsembleMemberIndex() >= 0;
    }

    /**
     * Per series whether it has a non-missing value at any time.
     */
    public static boolean[] getDataAvailableForTimeSeries(TimeSeriesContent content) {
        boolean[] res = new boolean[content.getTimeSeriesCount()];
        for (int i = 0; i < res.length; i++) {
            content.setTimeSeriesIndex(i);
            // The inner loop stops at the first time with a value, so a series costs at most one
            // full scan. The content is left on the last series and time visited, and empty
            // content gives an empty array.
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
            // dataAvailableForTimeSeries is read only when skipping, so it may be null when
            // skipSeriesWithoutData is false.
            if (skipSeriesWithoutData && !dataAvailableForTimeSeries[i]) continue;
            content.setTimeSeriesIndex(i);
            // computeIfAbsent keeps first-appearance order: series H, Q, H at indices 0, 1, 2 give
            // {H=[0, 2], Q=[1]}.
            res.computeIfAbsent(content.getTimeSeriesHeader().getParameterId(), k -> new ArrayList<>()).add(i);
        }
        return res;
    }

    /**
     * Minutes since 1970-01-01 00:00 in the time zone, e.g. "minutes since 1970-01-01 00:00:00.0 +01:00".
     */
    public static String createTimeUnitString(TimeZone timeZone) {
        // getRawOffset ignores daylight saving, so the unit has one fixed offset. E.g. a zone at
        // -03:30 gives -210 minutes, which becomes sign '-', hours 03 and minutes 30.
        int offsetMinutes = timeZone.getRawOffset() / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format("minutes since 1970-01-01 00:00:00.0 %c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    public static Dimension createTimeVariable(NetcdfFileWriteable dataFile, int timeCount, String timeUnit) {
        // The dimension and the variable share the fixed name "time", which makes the variable the
        // coordinate variable of that dimension; writeTimeVariableValues fills it later.
        Dimension dimension = dataFile.addDimension(TIME, timeCount);
        dataFile.addVariable(TIME, DataType.DOUBLE, new Dimension[]{dimension});
        dataFile.addVariableAttribute(TIME, "standard_name", "time");
        dataFile.addVariableAttribute(TIME, "long_name", "time");
        dataFile.addVariableAttribute(TIME, "units", timeUnit);
        dataFile.addVariableAttribute(TIME, "axis", "T");
        return dimension;
    }

    public static Dimension createRealizationVariable(NetcdfFileWriteable dataFile, int realizationCount) {
        // Nothing is cached here. writeRealizationVariableValues writes the values later from a
        // list whose size must equal realizationCount.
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
                // Location ids are deduplicated per parameter only, so one location can get
                // different indices under different parameters.
                int locationIndex = labels.indexOf(header.getLocationId());
                if (locationIndex == -1) {
                    Geometry geometry = header.getGeometry();
                    // Only a single-cell geometry is accepted; its first cell centre becomes the
                    // station point.
                    if (geometry == null || geometry.getCellCount() != 1)
                        throw new IllegalArgumentException("No point location for " + header.getLocationId() + " of " + header.getParameterId());
                    locationIndex = labels.size();
                    labels.add(header.getLocationId());
                    points.add(geometry.getCellCenter(0));
                }
                // Series that share a location, such as ensemble members, get the same location
                // index; the key is the series index widened to long.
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
        // Geometries that are equal by equals share one station dimension. The suffix comes from
        // the position in this distinct list, so createDomainDataVariables finds the same names
        // only when it sees the geometries in the same order.
        List<Geometry> distinct = getDistinct(geometries);
        for (int k = 0; k < distinct.size(); k++) {
            Geometry geometry = distinct.get(k);
            String suffix = getSuffix(k);
            int n = geometry.getCellCount();
            Dimension dimension = dataFile.addDimension(STATIONS + suffix, n);
            // Only WGS 1984 is written as lat/lon in degrees; every other datum is written as
            // projection x/y in metres.
            boolean latLong = geometry.getGeoDatum() == GeoDatum.WGS_1984;
            double[] xs = new double[n];
            double[] ys = new double[n];
            double[] zs = new double[n];
            for (int i = 0; i < n; i++) {
                GeoPoint point = geometry.getCellCenter(i);
                xs[i] = latLong ? point.getLongitude() : point.getX();
                ys[i] = latLong ? point.getLatitude() : point.getY();
                // z is collected for every point, but it is written only when heights is set.
                zs[i] = point.getZ();
            }
            String x = getXName(latLong, suffix);
            String y = getYName(latLong, suffix);
            // addCoordinateVariable caches these arrays on the variables, and
            // writeGridVariablesValues later writes them from that cache.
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
                // The char width is the longest label and at least 1, so the dimension is never
                // zero long; e.g. labels "A1" and "B123" give width 4.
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
            // Only the first series of each parameter is consulted. Each list must be non-empty or
            // get(0) throws.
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
            // Counts are read at the first value found, so all series of a parameter are taken to
            // share its axis lengths. A parameter without any value makes selectFirstValue throw.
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
            // The content is placed on the first value so that readDomainAxisValues below reads
            // the axis values of that series.
            selectFirstValue(content, timeSeriesIndicesPerParameter.get(entry.getKey()));
            TimeSeriesHeader header = content.getTimeSeriesHeader();
            for (int i = 0; i < ids.length; i++) {
                // Names are checked against the variables created so far in this call. The first
                // count seen for an id keeps the plain name, a different count gets "_" plus the
                // count, and a name already present is skipped.
                String name = getDomainAxisName(res, ids[i], counts[i]);
                if (res.containsKey(name)) continue;
                Dimension dimension = dataFile.addDimension(name, counts[i]);
                Variable variable = dataFile.addVariable(name, DataType.FLOAT, new Dimension[]{dimension});
                dataFile.addVariableAttribute(name, "long_name", ids[i]);
                if (header.getDomainUnit(i) != null) dataFile.addVariableAttribute(name, "units", header.getDomainUnit(i));
                float[] values = new float[counts[i]];
                content.readDomainAxisValues(i, values);
                // The values are cached for writeDomainAxisVariableValues.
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
            // Long.MIN_VALUE marks a missing forecast time, so such parameters get no key, and
            // createDomainDataVariables then adds no forecast reference time to their coordinates.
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
            // Series without a forecast time (observed) get no forecast reference time variable.
            if (forecastTime == Long.MIN_VALUE || distinct.contains(forecastTime)) continue;
            distinct.add(forecastTime);
            // Names follow first appearance: forecast times T1, T2, T1 give
            // forecast_reference_time for T1 and forecast_reference_time_2 for T2.
            String name = FORECAST_REFERENCE_TIME + getSuffix(distinct.size() - 1);
            // An empty dimension array makes a scalar variable; its single value sits at index 0
            // of a rank-0 array.
            Variable variable = dataFile.addVariable(name, DataType.DOUBLE, new Dimension[0]);
            dataFile.addVariableAttribute(name, "standard_name", "forecast_reference_time");
            dataFile.addVariableAttribute(name, "units", timeUnit);
            Array value = Array.factory(DataType.DOUBLE, new int[0]);
            // DateUnit turns the milliseconds into a number in timeUnit, e.g. 3600000 ms becomes
            // 60 in "minutes since 1970-01-01 00:00:00.0 +00:00".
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
        // A NaN missing value is replaced by the netCDF-3 default float fill, so the _FillValue
        // attribute holds a real number; any other value is used as given.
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
        // Rebuilds the distinct geometry list of createGridVariables; the suffixes match only if
        // that method got the geometries in this same order.
        List<Geometry> distinctGeometries = getDistinct(geometryPerParameter.values().toArray(new Geometry[0]));
        List<Long> distinctForecastTimes = new ArrayList<>();
        // Distinct forecast times in map order, used to rebuild the names that
        // createForecastReferenceTimeVariables gave; both lists must come out in the same order.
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
            // The station dimension is taken from the x or lon variable that has the matching
            // suffix.
            dimensions.add(locationVariables.get(x).getDimension(0));
            String[] domainIds = domainParametersPerParameter.get(parameterId);
            Integer[] counts = domainAxisValueCountsPerParameter.get(parameterId);
            List<Dimension> domainDimensions = new ArrayList<>();
            for (int i = 0; i < domainIds.length; i++) {
                // Same naming rule as createDomainAxisVariables, now checked against all axis
                // variables, so an id that comes with another count resolves to id_count.
                String name = getDomainAxisName(domainAxisVariables, domainIds[i], counts[i]);
                domainDimensions.add(domainAxisVariables.get(name).getDimension(0));
            }
            // Two domain axes are swapped: ids {frequency, direction} give dimensions (time,
            // stations, direction, frequency). One axis, or three, keep their order.
            if (domainDimensions.size() == 2) domainDimensions.add(0, domainDimensions.remove(1));
            dimensions.addAll(domainDimensions);

            // The long name, the unit and, through the map, the forecast time all come from the
            // first series of the parameter.
            content.setTimeSeriesIndex(entry.getValue().get(0));
            TimeSeriesHeader header = content.getTimeSeriesHeader();
            dataFile.addVariable(parameterId, DataType.FLOAT, dimensions);
            String longName = header.getParameterName() != null ? header.getParameterName() : parameterId;
            dataFile.addVariableAttribute(parameterId, "long_name", longName);
            if (header.getUnit() != null) dataFile.addVariableAttribute(parameterId, "units", header.getUnit());
            dataFile.addVariableAttribute(parameterId, "_FillValue", fillValue);
            // coordinates lists y before x, e.g. "lat lon" or "y_2 x_2". The forecast reference
            // time name is appended only when a variable with that name exists.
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
        // Without metadata only Conventions is written.
        if (metadata == null) return;
        addGlobalAttribute(dataFile, "title", metadata.getTitle());
        addGlobalAttribute(dataFile, "institution", metadata.getInstitution());
        addGlobalAttribute(dataFile, "source", metadata.getSource());
        addGlobalAttribute(dataFile, "history", metadata.getHistory());
        addGlobalAttribute(dataFile, "references", metadata.getReferences());
        addGlobalAttribute(dataFile, "comment", metadata.getComment());
        addGlobalAttribute(dataFile, "summary", metadata.getSummary());
        // Keywords become one attribute, e.g. [rain, radar] gives "rain, radar"; a null or empty
        // list adds none.
        if (metadata.getKeywords() != null && !metadata.getKeywords().isEmpty())
            addGlobalAttribute(dataFile, "keywords", String.join(", ", metadata.getKeywords()));
        addGlobalAttribute(dataFile, "date_created", metadata.getDateCreated());
        // Null string values are skipped by addGlobalAttribute.
        if (metadata.getCustomStringAttributes() != null)
            metadata.getCustomStringAttributes().forEach((name, value) -> addGlobalAttribute(dataFile, name, value));
        // Integer and float values go through the Number overload, so these attributes keep their
        // numeric type.
        if (metadata.getCustomIntegerAttributes() != null)
            metadata.getCustomIntegerAttributes().forEach(dataFile::addGlobalAttribute);
        if (metadata.getCustomFloatAttributes() != null)
            metadata.getCustomFloatAttributes().forEach(dataFile::addGlobalAttribute);
        // Booleans are stored as the text "true" or "false".
        if (metadata.getCustomBooleanAttributes() != null)
            metadata.getCustomBooleanAttributes().forEach((name, value) -> addGlobalAttribute(dataFile, name, value.toString()));
    }

    public static void writeTimeVariableValues(NetcdfFileWriteable dataFile, TimeSeriesContent content, String timeUnit) throws Exception {
        // Each content time becomes a number in timeUnit. The time variable must have been created
        // with getContentTimeCount entries for the write to fit.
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
        // Each realization is unboxed, so a null element throws NullPointerException.
        for (int i = 0; i < values.length; i++) values[i] = realizations.get(i);
        dataFile.write(REALIZATION, Array.factory(values));
    }

    /**
     * Writes the values kept by createGridVariables; the locations of the series are those of
     * locationIndices.
     */
    public static void writeGridVariablesValues(NetcdfFileWriteable dataFile, Map<String, Variable> gridVariables,
                                                Map<Long, Integer> locationIndices) throws IOException, InvalidRangeException {
        // Writes every variable of gridVariables from its cached array, in map order.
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
        // The cached values already hold each forecast time converted into the unit given at
        // creation.
        writeCachedValues(dataFile, forecastReferenceTimeVariables);
    }

    /**
     * The index of the location of the series in the points of the geometry, by location id.
     */
    public static int getLocationIndex(TimeSeriesHeader header, Geometry geometry) {
        // The geometry must be a PointsGeometry labelled with location ids, as
        // createGeometryPerParameter builds it; another kind throws ClassCastException.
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
        // indexOf on the boxed member index also gives -1 for an ensemble member whose index is
        // not in the list.
        return realizations.indexOf(header.getEnsembleMemberIndex());
    }

    private static void writeCachedValues(NetcdfFileWriteable dataFile, Map<String, Variable> variables) throws IOException, InvalidRangeException {
        for (Map.Entry<String, Variable> entry : variables.entrySet()) {
            // read() returns the array cached by the create method, which is then written under
            // the same name; the file must already have been created.
            dataFile.write(entry.getKey(), entry.getValue().read());
        }
    }

    private static Variable addCoordinateVariable(NetcdfFileWriteable dataFile, String name, Dimension dimension,
                                                  String standardName, String unit, Array values) {
        Variable variable = dataFile.addVariable(name, DataType.DOUBLE, new Dimension[]{dimension});
        dataFile.addVariableAttribute(name, "standard_name", standardName);
        dataFile.addVariableAttribute(name, "units", unit);
        // The second argument, false, marks the cached array as data values rather than metadata.
        variable.setCachedData(values, false);
        return variable;
    }

    private static void addGlobalAttribute(NetcdfFileWriteable dataFile, String name, String value) {
        // A null value adds no attribute at all, rather than an empty one.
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
                // Returns with the content on the first series and time that has a value; callers
                // then read from that position.
                if (content.isTimeAvailable() && !content.isValueMissing()) return;
            }
        }
        // Reached when no listed series has a value; the message names the parameter of the last
        // series visited.
        throw new IllegalArgumentException("No values for " + content.getTimeSeriesHeader().getParameterId());
    }

    private static String getDomainAxisName(Map<String, Variable> domainAxisVariables, String domainParameterId, int count) {
        Variable variable = domainAxisVariables.get(domainParameterId);
        // With "frequency" already created at length 10, count 10 gives "frequency" and count 25
        // gives "frequency_25"; an id with no variable yet gets the plain name.
        if (variable == null || variable.getDimension(0).getLength() == count) return domainParameterId;
        return domainParameterId + "_" + count;
    }

    private static List<Geometry> getDistinct(Geometry[] geometries) {
        List<Geometry> res = new ArrayList<>();
        for (Geometry geometry : geometries) {
            // contains relies on Geometry.equals, so equal geometries collapse to their first
            // occurrence.
            if (!res.contains(geometry)) res.add(geometry);
        }
        return res;
    }

    private static String getSuffix(int index) {
        // Index 0 gives "", 1 gives "_2", 2 gives "_3": the second item is numbered 2.
        return index == 0 ? "" : "_" + (index + 1);
    }

    private static String getXName(boolean latLong, String suffix) {
        return (latLong ? "lon" : "x") + suffix;
    }

    private static String getYName(boolean latLong, String suffix) {
        return (latLong ? "lat" : "y") + suffix;
    }

    // Members of the station time series serializers (NetcdfScalarTimeSeriesSerializer): stations,
    // coordinates, comments, properties, thresholds, packed variables and ancillary variables.

    /**
     * False, with an error logged, when there is no location or no parameter to write.
     */
    public static boolean containsDataForExport(NetcdfFileWriteable dataFile, Map<String, TimeSeriesHeader> locationMap,
                                                Map<String, TimeSeriesHeader> parameterMap) {
        if (!locationMap.isEmpty() && !parameterMap.isEmpty()) return true;
        log.error("No locations or parameters found to export, no NC file ({}) will be created", dataFile.getLocation());
        return false;
    }

    /**
     * x and y (projection_x/y_coordinate) per station, with includeLatLon lat and lon, with includeZ
     * z; the values follow with writeXYZVariableValues.
     */
    public static void createCoordinateVariables(NetcdfFileWriteable dataFile, GeoDatum geoDatum, Dimension stationDimension,
                                                 boolean includeLatLon, boolean includeZ) {
        // Only WGS 1984 gets "degrees". A null datum is named "Unknown" and gets metres.
        String unit = geoDatum == GeoDatum.WGS_1984 ? "degrees" : "m";
        String datumName = geoDatum == null ? "Unknown" : geoDatum.getName();
        addStationCoordinateVariable(dataFile, "x", stationDimension, "projection_x_coordinate", "x coordinate according to " + datumName, unit, "X");
        addStationCoordinateVariable(dataFile, "y", stationDimension, "projection_y_coordinate", "y coordinate according to " + datumName, unit, "Y");
        // Variables are added in the order x, y, z, lat, lon. writeXYZVariableValues always writes
        // x and y, and writes the others only when they exist.
        if (includeZ) addStationCoordinateVariable(dataFile, "z", stationDimension, "height_above_reference_ellipsoid", "height above the reference level", "m", "Z");
        if (includeLatLon) {
            addStationCoordinateVariable(dataFile, "lat", stationDimension, "latitude", "Station coordinates, latitude", "degrees_north", null);
            addStationCoordinateVariable(dataFile, "lon", stationDimension, "longitude", "Station coordinates, longitude", "degrees_east", null);
        }
    }

    /**
     * The coordinates of the first cell of each header's geometry, x and y in outputGeoDatum (the
     * geometry's own datum when null), in the variables createCoordinateVariables defined.
     */
    public static void writeXYZVariableValues(NetcdfFileWriteable dataFile, Collection<TimeSeriesHeader> headers, GeoDatum outputGeoDatum)
            throws IOException, InvalidRangeException {
        int n = headers.size();
        double[] x = new double[n], y = new double[n], z = new double[n], lat = new double[n], lon = new double[n];
        int i = 0;
        // Headers are taken in iteration order, which must match the order of the station
        // dimension.
        for (TimeSeriesHeader header : headers) {
            Geometry geometry = header.getGeometry();
            GeoPoint point = geometry == null ? null : geometry.getFirstCellCenter();
            // Only x and y are converted to outputGeoDatum; z, lat and lon come from the original
            // point.
            GeoPoint output = point == null || outputGeoDatum == null ? point : outputGeoDatum.create(point);
            // A header without a geometry or first cell gets NaN for every coordinate.
            x[i] = output == null ? Double.NaN : output.getX();
            y[i] = output == null ? Double.NaN : output.getY();
            z[i] = point == null ? Double.NaN : point.getZ();
            lat[i] = point == null ? Double.NaN : point.getLatitude();
            lon[i] = point == null ? Double.NaN : point.getLongitude();
            i++;
        }
        dataFile.write("x", Array.factory(x));
        dataFile.write("y", Array.factory(y));
        if (dataFile.findVariable("z") != null) dataFile.write("z", Array.factory(z));
        if (dataFile.findVariable("lat") != null) dataFile.write("lat", Array.factory(lat));
        if (dataFile.findVariable("lon") != null) dataFile.write("lon", Array.factory(lon));
    }

    /**
     * The station id (cf_role timeseries_id, at most 64 characters) and station name (at most 255)
     * variables.
     */
    public static void createStationVariables(NetcdfFileWriteable dataFile, Dimension stationDimension, String stationIdVarName,
                                              String stationNameVarName) {
        // Fixed widths: ids get 64 characters and names get 255.
        Dimension nCharId = dataFile.addDimension("char_leng_id", 64);
        Dimension nCharName = dataFile.addDimension("char_leng_name", 255);
        dataFile.addVariable(stationIdVarName, DataType.CHAR, new Dimension[]{stationDimension, nCharId});
        dataFile.addVariableAttribute(stationIdVarName, "long_name", "station identification code");
        dataFile.addVariableAttribute(stationIdVarName, "cf_role", "timeseries_id");
        dataFile.addVariable(stationNameVarName, DataType.CHAR, new Dimension[]{stationDimension, nCharName});
        dataFile.addVariableAttribute(stationNameVarName, "long_name", "station name");
    }

    public static void writeStationVariableValues(NetcdfFileWriteable dataFile, Collection<TimeSeriesHeader> headers, String stationIdVarName,
                                                  String stationNameVarName) throws IOException, InvalidRangeException {
        // Row i of both arrays belongs to the i-th header in iteration order.
        ArrayChar.D2 ids = new ArrayChar.D2(headers.size(), 64);
        ArrayChar.D2 names = new ArrayChar.D2(headers.size(), 255);
        int i = 0;
        for (TimeSeriesHeader header : headers) {
            ids.setString(i, header.getLocationId());
            // A missing location name falls back to the location id.
            names.setString(i, header.getLocationName() != null ? header.getLocationName() : header.getLocationId());
            i++;
        }
        dataFile.write(stationIdVarName, ids);
        dataFile.write(stationNameVarName, names);
    }

    /**
     * The string_property_values variable: the distinct string property values, each at most
     * maxLength characters; the string index property variables point into it.
     */
    public static void createStringPropertiesVariable(NetcdfFileWriteable dataFile, UniqueList<String> values, int maxLength) {
        Dimension count = dataFile.addDimension("string_properties", values.size());
        // maxLength sets the char width of every value row.
        Dimension length = dataFile.addDimension("char_leng_string_property", maxLength);
        dataFile.addVariable("string_property_values", DataType.CHAR, new Dimension[]{count, length});
        dataFile.addVariableAttribute("string_property_values", "long_name", "string property values");
    }

    /**
     * The comments variable with the distinct comments of the content, the empty comment first;
     * returns them in that order, the order of the comment ids.
     */
    public static UniqueList<String> createCommentVariable(NetcdfFileWriteable dataFile, TimeSeriesContent content) {
        UniqueList<String> comments = new UniqueList<>();
        // The empty comment is added first, so it takes comment id 0.
        comments.add("");
        // Starting at 1 keeps the char dimension from being zero long when the content has no
        // comments.
        int maxLength = 1;
        for (int i = 0, n = content.getTimeSeriesCount(); i < n; i++) {
            content.setTimeSeriesIndex(i);
            // Every series and time is visited, which leaves the content on the last one.
            for (int j = 0, m = content.getContentTimeCount(); j < m; j++) {
                content.setContentTimeIndex(j);
                String comment = content.getComment();
                // Null comments are skipped and do not count toward the width.
                if (comment == null) continue;
                comments.add(comment);
                maxLength = Math.max(maxLength, comment.length());
            }
        }
        Dimension count = dataFile.addDimension("comments", comments.size());
        Dimension length = dataFile.addDimension("char_leng_comment", maxLength);
        dataFile.addVariable("comments", DataType.CHAR, new Dimension[]{count, length});
        dataFile.addVariableAttribute("comments", "long_name", "comments referred to by the comment ids");
        return comments;
    }

    public static ArrayObject createCommentsArray(UniqueList<String> comments) {
        ArrayObject.D1 res = new ArrayObject.D1(String.class, comments.size());
        // Entries keep list order, so the array index equals the comment id.
        for (int i = 0; i < comments.size(); i++) res.set(i, comments.get(i));
        return res;
    }

    /**
     * The threshold_id variable (ids of at most 64 characters); returns the threshold dimension.
     */
    public static Dimension createThresholdIdVariable(NetcdfFileWriteable dataFile, int thresholdCount) {
        Dimension dimension = dataFile.addDimension("thresholds", thresholdCount);
        Dimension length = dataFile.addDimension("char_leng_threshold_id", 64);
        dataFile.addVariable("threshold_id", DataType.CHAR, new Dimension[]{dimension, length});
        dataFile.addVariableAttribute("threshold_id", "long_name", "threshold identification code");
        return dimension;
    }

    public static void writeThresholdIds(NetcdfFileWriteable dataFile, String[] thresholdIds) throws IOException, InvalidRangeException {
        ArrayChar.D2 ids = new ArrayChar.D2(thresholdIds.length, 64);
        // Each id fills one row of 64 characters.
        for (int i = 0; i < thresholdIds.length; i++) ids.setString(i, thresholdIds[i]);
        dataFile.write("threshold_id", ids);
    }

    /**
     * As addGlobalAttributes, with the coordinate system of the station coordinates.
     */
    public static void addGlobalAttributes(NetcdfFileWriteable dataFile, Metadata metadata, String conventions, String coordinateSystem) {
        addGlobalAttributes(dataFile, metadata, conventions);
        // A null coordinateSystem adds no attribute.
        addGlobalAttribute(dataFile, "coordinate_system", coordinateSystem);
    }

    /**
     * time_coverage_start and time_coverage_end (GMT); nothing for an unbounded period.
     */
    public static void addTemporalExtent(NetcdfFileWriteable dataFile, Period period) {
        // NEVER and ANY_TIME have no usable bounds and add nothing; null adds nothing either.
        if (period == null || period == Period.NEVER || period == Period.ANY_TIME) return;
        // Pattern Z in GMT gives a numeric offset: a start of 0 ms is written as
        // "1970-01-01T00:00:00+0000".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        dataFile.addGlobalAttribute("time_coverage_start", format.format(new Date(period.getStartTime())));
        dataFile.addGlobalAttribute("time_coverage_end", format.format(new Date(period.getEndTime())));
    }

    /**
     * geospatial_lat/lon_min/max of the first cells of the geometries; nothing without one.
     */
    public static void addSpatialExtent(NetcdfFileWriteable dataFile, Geometry[] geometries) {
        double latMin = Double.POSITIVE_INFINITY, latMax = Double.NEGATIVE_INFINITY;
        double lonMin = Double.POSITIVE_INFINITY, lonMax = Double.NEGATIVE_INFINITY;
        for (Geometry geometry : geometries) {
            // Null geometries are skipped; only the first cell centre of each geometry counts
            // toward the extent.
            if (geometry == null) continue;
            GeoPoint point = geometry.getFirstCellCenter();
            latMin = Math.min(latMin, point.getLatitude());
            latMax = Math.max(latMax, point.getLatitude());
            lonMin = Math.min(lonMin, point.getLongitude());
            lonMax = Math.max(lonMax, point.getLongitude());
        }
        // latMin is still +infinity only when no geometry was counted.
        if (latMin > latMax) return;
        dataFile.addGlobalAttribute("geospatial_lat_min", latMin);
        dataFile.addGlobalAttribute("geospatial_lat_max", latMax);
        dataFile.addGlobalAttribute("geospatial_lon_min", lonMin);
        dataFile.addGlobalAttribute("geospatial_lon_max", lonMax);
    }

    /**
     * Per parameter with a value resolution, the first of the allowed integer types whose range
     * holds (max - min) / resolution steps; stored values start at the type's lowest allowed value,
     * the lowest value itself stays the missing marker.
     */
    public static void fillCompactConstantsMap(Map<String, Float> maxValues, Map<String, Float> minValues, Map<String, Float> valueResolutions,
                                               List<NumberType> allowedTypes, Map<String, CompactingConstants> compactConstantsMap) {
        for (Map.Entry<String, Float> entry : valueResolutions.entrySet()) {
            float resolution = entry.getValue();
            // Every key of valueResolutions needs an entry in minValues and maxValues; a missing
            // one throws NullPointerException when it is unboxed.
            float min = minValues.get(entry.getKey());
            float max = maxValues.get(entry.getKey());
            // A resolution that is zero, negative or NaN, or an infinite extreme, leaves the
            // parameter without compacting constants.
            if (!(resolution > 0) || Float.isInfinite(min) || Float.isInfinite(max)) continue;
            // Math.round of a float gives an int step count; e.g. min 0, max 25.5 and resolution
            // 0.1 give 255 steps.
            long steps = Math.round((max - min) / resolution);
            for (NumberType type : allowedTypes) {
                // Types are tried in the caller's order and the first that fits is taken; when
                // none fits, the parameter stays out of the map.
                if (steps > type.getMaxAllowedValue() - type.getMinAllowedValue()) continue;
                // Setting add_offset to min - lowestAllowed * resolution makes min pack to the
                // lowest allowed value. E.g. min 2, resolution 0.5 and a lowest allowed value of
                // -100 give add_offset 52, so 2 packs to (2 - 52) / 0.5 = -100.
                compactConstantsMap.put(entry.getKey(), new CompactingConstants(type, min - type.getMinAllowedValue() * resolution, resolution));
                break;
            }
        }
    }

    /**
     * The CF standard name with its modifier, e.g. "water_surface_height_above_reference_datum
     * standard_error"; null without a standard name.
     */
    public static String getStandardNameString(StandardName standardName, StandardNameModifier modifier) {
        if (standardName == null || standardName == StandardName.NONE) return null;
        if (modifier == null || modifier == StandardNameModifier.NONE) return standardName.getName();
        return standardName.getName() + " " + modifier.getName();
    }

    /**
     * A float data variable with the name, unit and standard name of the header's parameter.
     */
    public static void addVariable(NetcdfFileWriteable dataFile, String varname, String standardName, List<Dimension> dimensions,
                                   TimeSeriesHeader header, float fillValue) {
        dataFile.addVariable(varname, DataType.FLOAT, dimensions);
        addDataVariableAttributes(dataFile, varname, standardName, header);
        dataFile.addVariableAttribute(varname, "_FillValue", fillValue);
    }

    /**
     * A byte or short data variable packed with the parameter's compacting constants; the lowest
     * value of the type is its fill value.
     */
    public static void addCompactedVariable(TimeSeriesHeader header, List<Dimension> dimensions, String varname, String standardName,
                                            Map<String, CompactingConstants> compactConstantsMap, NetcdfFileWriteable dataFile) {
        CompactingConstants constants = compactConstantsMap.get(header.getParameterId());
        // Any type other than INT8 gives a short variable. The parameter must have constants in
        // the map, or constants is null and the next line throws NullPointerException.
        boolean int8 = constants.getNumberType() == NumberType.INT8;
        dataFile.addVariable(varname, int8 ? DataType.BYTE : DataType.SHORT, dimensions);
        addDataVariableAttributes(dataFile, varname, standardName, header);
        // The Number casts give the fill attribute the variable's own type: byte -128 or short
        // -32768.
        dataFile.addVariableAttribute(varname, "_FillValue", int8 ? (Number) (byte) -128 : (Number) (short) -32768);
        // scale_factor and add_offset let readers unpack stored * scale_factor + add_offset.
        dataFile.addVariableAttribute(varname, "scale_factor", constants.getScaleFactor());
        dataFile.addVariableAttribute(varname, "add_offset", constants.getAddOffset());
    }

    /**
     * "lat lon", followed by the forecast reference time variable of the header's forecast time
     * when createForecastReferenceTimeVariables made one.
     */
    public static String getCoordinates(Map<String, Variable> forecastReferenceTimeVariables, TimeSeriesHeader header) throws Exception {
        // The coordinates start with "lat lon" whatever the datum.
        String res = "lat lon";
        if (header.getForecastTime() == Long.MIN_VALUE) return res;
        for (Map.Entry<String, Variable> entry : forecastReferenceTimeVariables.entrySet()) {
            DateUnit unit = new DateUnit(entry.getValue().findAttribute("units").getStringValue());
            // Each variable's cached value is turned back into milliseconds with its own units and
            // compared exactly; the first match wins.
            if (unit.makeDate(entry.getValue().read().getDouble(0)).getTime() == header.getForecastTime()) return res + " " + entry.getKey();
        }
        return res;
    }

    /**
     * The forecast time of variable: the value of the forecast reference time variable named in its
     * coordinates attribute (as getCoordinates writes it); Long.MIN_VALUE when it names none.
     */
    public static long getForecastReferenceTime(Variable variable, NetcdfFile netcdfFile) throws Exception {
        Attribute coordinates = variable.findAttribute("coordinates");
        if (coordinates == null) return Long.MIN_VALUE;
        // Names are split on runs of whitespace after trimming, e.g. "lat lon
        // forecast_reference_time_2".
        for (String name : coordinates.getStringValue().trim().split("\\s+")) {
            Variable coordinate = netcdfFile.findVariable(name);
            Attribute standardName = coordinate == null ? null : coordinate.findAttribute("standard_name");
            // Only a variable whose standard_name is forecast_reference_time counts; names that
            // are not in the file are skipped.
            if (standardName == null || !FORECAST_REFERENCE_TIME.equals(standardName.getStringValue())) continue;
            DateUnit unit = new DateUnit(coordinate.findAttribute("units").getStringValue());
            // The scalar value at index 0 is converted from its units to milliseconds.
            return unit.makeDate(coordinate.read().getDouble(0)).getTime();
        }
        return Long.MIN_VALUE;
    }

    /**
     * The CF cell method of the header, e.g. "mean"; null when it has none.
     */
    public static String getCellMethod(TimeSeriesHeader header) {
        CellMethod cellMethod = header.getCellMethod();
        return cellMethod == null || cellMethod == CellMethod.NONE ? null : cellMethod.getName();
    }

    public static void addAncillaryFlagVariable(NetcdfFileWriteable dataFile, String varname, String standardName, List<Dimension> dimensions) {
        String name = varname + "_status_flag";
        dataFile.addVariable(name, DataType.BYTE, dimensions);
        dataFile.addVariableAttribute(name, "long_name", "quality flag of " + varname);
        // The standard name gets a modifier appended, e.g. "sea_water_temperature status_flag".
        if (standardName != null) dataFile.addVariableAttribute(name, "standard_name", standardName + " status_flag");
    }

    public static void addAncillaryCommentVariable(NetcdfFileWriteable dataFile, String varname, List<Dimension> dimensions) {
        String name = varname + "_comment_id";
        // A short index holds comment ids up to 32767.
        dataFile.addVariable(name, DataType.SHORT, dimensions);
        dataFile.addVariableAttribute(name, "long_name", "index of the comment of " + varname + " in the comments variable");
    }

    /**
     * One variable per property of the parameter (varname): an index into string_property_values
     * for string properties, else a variable of the property's type. Returns the name suffixes.
     */
    public static List<String> addAncillaryTimeSeriesPropertyVariables(NetcdfFileWriteable dataFile, String varname, List<Dimension> dimensions,
                                                                       Map<String, Set<Box<String, PropertyType>>> parameterPropertyTypeMap) {
        List<String> res = new ArrayList<>();
        // Properties are looked up by varname, so the map must be keyed by variable name; when
        // there is no entry the list comes back empty.
        Set<Box<String, PropertyType>> propertyTypes = parameterPropertyTypeMap.get(varname);
        if (propertyTypes == null) return res;
        for (Box<String, PropertyType> box : propertyTypes) {
            PropertyType type = box.getObject1();
            // A string property "source" gives "source_string_index_property", while other types
            // insert their type name; the variable is named varname, "_" and the suffix.
            String suffix = box.getObject0() + (type == PropertyType.STRING ? "_string_index" : "_" + type.getName()) + "_property";
            // getDataType gives INT for string indices and ints, FLOAT for floats, BYTE for
            // booleans and DOUBLE otherwise.
            dataFile.addVariable(varname + "_" + suffix, getDataType(type), dimensions);
            dataFile.addVariableAttribute(varname + "_" + suffix, "long_name", "property " + box.getObject0() + " of " + varname);
            res.add(suffix);
        }
        return res;
    }

    /**
     * The variable varname_thresholds (station, threshold) with the threshold values.
     */
    public static List<String> addAncillaryThresholdVariables(NetcdfFileWriteable dataFile, String varname, List<Dimension> dimensions) {
        String name = varname + "_thresholds";
        dataFile.addVariable(name, DataType.FLOAT, dimensions);
        dataFile.addVariableAttribute(name, "long_name", "thresholds of " + varname + " per station and threshold_id");
        List<String> res = new ArrayList<>();
        // The returned suffix lets addAncillaryVariablesAttribute name varname_thresholds.
        res.add("thresholds");
        return res;
    }

    /**
     * ancillary_variables: the names varname_suffix, separated by spaces.
     */
    public static void addAncillaryVariablesAttribute(NetcdfFileWriteable dataFile, String varname, String[] suffixes) {
        StringBuilder res = new StringBuilder();
        for (String suffix : suffixes) {
            // Spaces go only between names: varname h with suffixes status_flag and comment_id
            // gives "h_status_flag h_comment_id".
            if (res.length() > 0) res.append(' ');
            res.append(varname).append('_').append(suffix);
        }
        dataFile.addVariableAttribute(varname, "ancillary_variables", res.toString());
    }

    /**
     * Per station the header of the parameter's series at its location; null when there is none.
     */
    public static TimeSeriesHeader[] createLocationHeaderArray(String[] stationIds, String parameterId, TimeSeriesContent content, int[] searchIndex,
                                                               Map<String, TimeSeriesHeader> locationMap) {
        TimeSeriesHeader[] res = new TimeSeriesHeader[stationIds.length];
        for (int i = 0; i < stationIds.length; i++) {
            // Each station id must be a key of locationMap, or this throws NullPointerException;
            // the header's location id is what gets searched.
            String locationId = locationMap.get(stationIds[i]).getLocationId();
            // searchIndex carries over from station to station, so series ordered like the
            // stations are found on the first try.
            if (searchTimeSeries(content, parameterId, locationId, searchIndex)) res[i] = content.getTimeSeriesHeader();
        }
        return res;
    }

    /**
     * Positions the content on the series of the parameter at the location: first tried at
     * searchIndex[0], then searched from the start; searchIndex[0] then points just past it.
     */
    public static boolean searchTimeSeries(TimeSeriesContent content, String parameterId, String locationId, int[] searchIndex) {
        int n = content.getTimeSeriesCount();
        // k = -1 tries the hint first; k from 0 upward is a full scan that may visit the hint
        // again.
        for (int k = -1; k < n; k++) {
            int i = k == -1 ? searchIndex[0] : k;
            if (i < 0 || i >= n) continue;
            content.setTimeSeriesIndex(i);
            TimeSeriesHeader header = content.getTimeSeriesHeader();
            if (header.locationIdEquals(locationId) && header.parameterIdEquals(parameterId)) {
                // E.g. a hint of 3 that matches at 3 sets searchIndex[0] to 4 after one header
                // read.
                searchIndex[0] = i + 1;
                return true;
            }
        }
        // When nothing matches, searchIndex is unchanged and the content stays on the last series.
        return false;
    }

    public static Array get2DArrayForPropertyType(PropertyType type, int timeCount, int stationCount) {
        // The shape (time, station) matches the casts in set2DPropertyValues and the index order
        // of setMissingPropertyValue2D.
        return Array.factory(getDataType(type), new int[]{timeCount, stationCount});
    }

    public static Array get3DArrayForPropertyType(PropertyType type, int timeCount, int ensembleCount, int stationCount) {
        // Shape (time, ensemble, station); the 2-D setters do not index it.
        return Array.factory(getDataType(type), new int[]{timeCount, ensembleCount, stationCount});
    }

    /**
     * The properties of the current time of the content at (time, station); a property the time
     * lacks gets the missing value of setMissingPropertyValue2D.
     */
    public static void set2DPropertyValues(TimeSeriesContent content, int station, Map<Box<String, PropertyType>, Array> propertyArrays, int time,
                                           UniqueList<String> uniqueStringProperties) {
        Properties properties = content.getProperties();
        for (Map.Entry<Box<String, PropertyType>, Array> entry : propertyArrays.entrySet()) {
            PropertyType type = entry.getKey().getObject1();
            Array array = entry.getValue();
            // Properties are matched by name. The array must be the one get2DArrayForPropertyType
            // made for this type, or the cast below fails.
            int index = properties.indexOf(entry.getKey().getObject0());
            if (index == -1) {
                setMissingPropertyValue2D(station, time, array, type);
                continue;
            }
            switch (type) {
                // A string is stored as its index in uniqueStringProperties, the same list that
                // string_property_values holds.
                case STRING:
                    ((ArrayInt.D2) array).set(time, station, uniqueStringProperties.indexOf(properties.getString(index)));
                    break;
                case INT:
                    ((ArrayInt.D2) array).set(time, station, properties.getInt(index));
                    break;
                case FLOAT:
                    ((ArrayFloat.D2) array).set(time, station, properties.getFloat(index));
                    break;
                case DOUBLE:
                    ((ArrayDouble.D2) array).set(time, station, properties.getDouble(index));
                    break;
                // Booleans are stored as 1 or 0, which leaves -1 for missing.
                case BOOLEAN:
                    ((ArrayByte.D2) array).set(time, station, (byte) (properties.getBool(index) ? 1 : 0));
                    break;
                case DATE_TIME:
                    ((ArrayDouble.D2) array).set(time, station, properties.getDateTime(index));
                    break;
                default:
                    throw new RuntimeException("unknown switch");
            }
        }
    }

    /**
     * -999 in the type of the array; booleans get -1.
     */
    public static void setMissingPropertyValue2D(int station, int time, Array array, PropertyType type) {
        Index index = array.getIndex().set(time, station);
        // setDouble converts -999 to the array's type, so int arrays hold -999 and float or double
        // arrays -999.0; the index has two dimensions only.
        if (type == PropertyType.BOOLEAN) array.setByte(index, (byte) -1);
        else array.setDouble(index, -999);
    }

    private static DataType getDataType(PropertyType type) {
        switch (type) {
            case STRING:
            case INT:
                // String properties are stored as int indices, hence INT.
                return DataType.INT;
            case FLOAT:
                return DataType.FLOAT;
            case BOOLEAN:
                return DataType.BYTE;
            default:
                // DOUBLE covers DOUBLE and DATE_TIME, and any other type.
                return DataType.DOUBLE;
        }
    }

    private static void addStationCoordinateVariable(NetcdfFileWriteable dataFile, String name, Dimension stationDimension, String standardName,
                                                     String longName, String unit, String axis) {
        dataFile.addVariable(name, DataType.DOUBLE, new Dimension[]{stationDimension});
        dataFile.addVariableAttribute(name, "standard_name", standardName);
        dataFile.addVariableAttribute(name, "long_name", longName);
        dataFile.addVariableAttribute(name, "units", unit);
        if (axis != null) dataFile.addVariableAttribute(name, "axis", axis);
        dataFile.addVariableAttribute(name, "_FillValue", 9.96921E36);
    }

    private static void addDataVariableAttributes(NetcdfFileWriteable dataFile, String varname, String standardName, TimeSeriesHeader header) {
        // long_name falls back to the parameter id when the header has no parameter name.
        dataFile.addVariableAttribute(varname, "long_name", header.getParameterName() != null ? header.getParameterName() : header.getParameterId());
        if (header.getUnit() != null) dataFile.addVariableAttribute(varname, "units", header.getUnit());
        if (standardName != null) dataFile.addVariableAttribute(varname, "standard_name", standardName);
    }

    /**
     * The dimension of that name, added with the length when the file has none yet.
     */
    public static Dimension getNewDimension(NetcdfFileWriteable dataFile, String name, int length) {
        Dimension dimension = dataFile.getRootGroup().findDimension(name);
        // An existing dimension is returned as it is and length is ignored, so a later call with
        // another length still gets the first dimension.
        return dimension != null ? dimension : dataFile.addDimension(name, length);
    }

    /**
     * A time variable of its own name and dimension, for a series with its own times.
     */
    public static Dimension createSpecificTimeVariable(NetcdfFileWriteable dataFile, int timeCount, String timeUnit, String name) {
        // Same attributes as createTimeVariable, under its own name, so several time axes can
        // exist in one file.
        Dimension dimension = dataFile.addDimension(name, timeCount);
        dataFile.addVariable(name, DataType.DOUBLE, new Dimension[]{dimension});
        dataFile.addVariableAttribute(name, "standard_name", "time");
        dataFile.addVariableAttribute(name, "long_name", "time");
        dataFile.addVariableAttribute(name, "units", timeUnit);
        dataFile.addVariableAttribute(name, "axis", "T");
        return dimension;
    }

    /**
     * As writeXYZVariableValues, in the datum of each geometry.
     */
    public static void writeXYZVariableValues(NetcdfFileWriteable dataFile, Collection<TimeSeriesHeader> headers) throws IOException, InvalidRangeException {
        // A null datum skips conversion, so x and y stay in each point's own datum.
        writeXYZVariableValues(dataFile, headers, null);
    }

    public static void addAncillaryValueMinVariable(NetcdfFileWriteable dataFile, String varname, List<Dimension> dimensions) {
        addAncillaryRangeVariable(dataFile, varname + "_value_min", DataType.FLOAT, "minimum value within the period of each value of " + varname, dimensions);
    }

    public static void addAncillaryValueMaxVariable(NetcdfFileWriteable dataFile, String varname, List<Dimension> dimensions) {
        addAncillaryRangeVariable(dataFile, varname + "_value_max", DataType.FLOAT, "maximum value within the period of each value of " + varname, dimensions);
    }

    /**
     * The start times of the periods of the values, in milliseconds since 1970-01-01 00:00 GMT.
     */
    public static void addAncillaryTimeMinVariable(NetcdfFileWriteable dataFile, String varname, List<Dimension> dimensions) {
        // A DOUBLE holds millisecond times exactly up to 2^53, which a float cannot.
        addAncillaryRangeVariable(dataFile, varname + "_time_start", DataType.DOUBLE, "start time of the period of each value of " + varname, dimensions);
    }

    public static void addAncillaryTimeMaxVariable(NetcdfFileWriteable dataFile, String varname, List<Dimension> dimensions) {
        addAncillaryRangeVariable(dataFile, varname + "_time_end", DataType.DOUBLE, "end time of the period of each value of " + varname, dimensions);
    }

    public static Array get1DArrayForPropertyType(PropertyType type, int length) {
        // Shape (length), with the same type mapping as the 2-D and 3-D variants.
        return Array.factory(getDataType(type), new int[]{length});
    }

    private static void addAncillaryRangeVariable(NetcdfFileWriteable dataFile, String name, DataType dataType, String longName, List<Dimension> dimensions) {
        dataFile.addVariable(name, dataType, dimensions);
        dataFile.addVariableAttribute(name, "long_name", longName);
    }
    /**
     * The station id variable of the file (attribute cf_role timeseries_id), or null.
     */
    public static Variable getTimeSeriesIdVariable(NetcdfFile file) {
        for (Variable variable : file.getVariables()) {
            Attribute role = variable.findAttribute("cf_role");
            // The first match in the file's variable order is returned.
            if (role != null && "timeseries_id".equals(role.getStringValue())) return variable;
        }
        return null;
    }

    /**
     * The station ids held in the char variable stationIdVariable (one per station, trailing
     * blanks and nulls trimmed).
     */
    public static String[] readStationIds(NetcdfFile file, Variable stationIdVariable) throws IOException {
        ArrayChar ids = (ArrayChar) stationIdVariable.read();
        // count is the first dimension; row i of the char array belongs to station i.
        int count = stationIdVariable.getShape(0);
        String[] res = new String[count];
        for (int i = 0; i < count; i++) {
            // trim removes the blanks and zero characters that pad a char row, from both ends.
            res[i] = ids.getString(i).trim();
        }
        return res;
    }

    /**
     * The first variable with the given standard_name attribute, or null.
     */
    public static Variable findVariable(NetcdfFile dataset, String standardName) {
        for (Variable variable : dataset.getVariables()) {
            Attribute attribute = variable.findAttribute("standard_name");
            // The match is exact and case-sensitive; the first variable in file order wins.
            if (attribute != null && standardName.equals(attribute.getStringValue())) return variable;
        }
        return null;
    }

    /**
     * The station names held in the char variable station_names (one per station, trimmed), or
     * null when the file has none.
     */
    public static String[] readStationNames(NetcdfFile file) throws IOException {
        Variable stationNamesVariable = file.findVariable("station_names");
        if (stationNamesVariable == null) return null;
        // Names are read and trimmed the same way as station ids.
        return readStationIds(file, stationNamesVariable);
    }

    /**
     * The scale_factor attribute of the variable; 1 when it has none (values stored unscaled).
     */
    public static float getScaleFactor(Variable variable) {
        Attribute scaleFactor = variable.findAttribute("scale_factor");
        // A present attribute is read as a number and converted to float.
        return scaleFactor == null ? 1.f : scaleFactor.getNumericValue().floatValue();
    }
}

package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.CompactingConstants;
import nl.ixvodex.util.CompressUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.NetcdfUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.ArrayByte;
import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayShort;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Serializer to be used in general netcdf export module. Serializer with data
 * of the input contents. Coordinates: Time and Y-X coordinates of the area.
 * Optional: ensemble dimension.
 * <p>
 * The output is marked with the conventions "CF-1.6,UGRID-0.9".
 * <p>
 * An optional property is "includeGridExtremes", default false. If this is set
 * to true, extra variables will be added with postfix "min" and "max".
 * <p>
 * Optional property: compacting data variable. This will let the serializer
 * try to use smaller integer variable sizes to store the values, instead of the
 * floats that are the default variable size.
 * <p>
 * The decision is made on these two factors: the required value resolution and
 * the allowed numbertypes to store the actual value range. The value resolution
 * is the smallest possible unit of the value and is defined for a certain
 * parameter. If the value resolution is NaN then compaction will not be done
 * for the data variable.
 * <p>
 * The allowed numbertypes are INT8 and INT16.
 * <p>
 * Based on the data of the total set, the smallest and the biggest values are
 * determined. Together with the value resolution and the allowed integer
 * numbertypes, the best suitable numbertype is determined.
 * <p>
 * By default compacting data is turned off. It can be turned on by setting the
 * property "tryCompactingNetCDFData" to true. The default value is false.
 * <p>
 * Configuration example:
 * <p>
 * DataSerializerId: NetcdfGridTimeSeriesSerializer
 * <p>
 * Properties: includeGridExtremes: true
 * <p>
 * tryCompactingNetCDFData: true
 */
public class NetcdfGridTimeSeriesSerializer extends NetcdfTimeSeriesAbstractSerializer {
    private final static Logger log = Logger.getLogger(NetcdfGridTimeSeriesSerializer.class);

    /**
     * If this property is set to true, extra variables will be added
     * with postfix "min" and "max".
     */
    public final static String INCLUDE_GRID_EXTREMES = "includeGridExtremes"; //$NON-NLS-1$

    /**
     * Value represents if compacting of the floating point grid data is
     * wanted. By default this is set to false. If compacting is not asked or it
     * is switched off, all grid data will be stored as 32 bit floating point
     * types.
     */
    private boolean tryCompacting = false;

    /**
     * Supported data variable integer number types are byte and short.
     */
    private static final List<NumberType> DEFAULT_ALLOWED_INT_NUMBER_TYPES = Arrays.asList(NumberType.INT8,
            NumberType.INT16);

    /**
     * When a value resolution is given, this map will store the compacting
     * constants per variable.
     */
    private LinkedHashMap<String, CompactingConstants> compactConstantsMap = new LinkedHashMap<String, CompactingConstants>();

    /**
     * First pass: validate geometries per series, mark skipped series and collect min/max for
     * compaction. Second pass: define dimensions and variables, create the file, then write the
     * values.
     */
    @Override
    protected void write(final TimeSeriesContent timeSeriesContent) throws Exception {
        // With no series at all, nothing is defined or written.
        if (timeSeriesContent.getTimeSeriesCount() < 1) {
            log.error("No timeSeries found to export to netcdf, export will be aborted.");
            return;
        }

        if (properties != null) {
            tryCompacting = properties.getBool("tryCompactingNetCDFData", false);
        }
        boolean allDataMissing = true;
        int timeSeriesCount = timeSeriesContent.getTimeSeriesCount();
        Geometry[] geometries = new Geometry[timeSeriesCount];
        long[] forecastTimes = new long[timeSeriesCount];
        Map<String, Float> maxMap = new HashMap<String, Float>();
        Map<String, Float> minMap = new HashMap<String, Float>();
        Map<String, Float> valueResolutionMap = new HashMap<String, Float>();
        for (int i = 0; i < timeSeriesCount; i++) {
            timeSeriesContent.setTimeSeriesIndex(i);
            if (timeSeriesContent.getContentTimeCount() < 1) {
                log.warn("Only missing data found in time series to export to netcdf, this time series will be skipped. Parameter: "
                        + timeSeriesContent.getTimeSeriesHeader().getParameterId() + ", location: "
                        + timeSeriesContent.getTimeSeriesHeader().getLocationId());
                // mark this geometry/ forecast time as non available
                geometries[i] = null;
                // Long.MIN_VALUE together with a null geometry marks the series as skipped. Later
                // passes test geometries[i] for null and write nothing for it.
                forecastTimes[i] = Long.MIN_VALUE;
                continue;
            }
            String parameterId = timeSeriesContent.getTimeSeriesHeader().getParameterId();
            boolean allDataMissingForThisTimeSeries = true;
            Geometry geometry = null;
            int m = timeSeriesContent.getContentTimeCount();
            for (int j = 0; j < m; j++) {
                timeSeriesContent.setContentTimeIndex(j);
                // Only steps that have a time and a non-missing value count as data and contribute
                // a geometry.
                if (timeSeriesContent.isTimeAvailable() && !timeSeriesContent.isValueMissing()) {
                    allDataMissing = false;
                    allDataMissingForThisTimeSeries = false;
                    Geometry foundGeometry = timeSeriesContent.getGeometry();
                    if (foundGeometry != null) {
                        if (geometry == null) {
                            geometry = foundGeometry;
                        } else if (!foundGeometry.equals(geometry)) {
                            log.error("Time series has different geometries for different times. For a netcdf "
                                    + "Grid export for a given timeseries all times must have the same geometry.");
                            return;
                        }
                        // Called for every valid time step, so min and max accumulate over all
                        // times and all series of a parameter.
                        if (tryCompacting) {
                            fillCompactingMaps(timeSeriesContent, maxMap, minMap, valueResolutionMap, parameterId,
                                    geometry);
                        }
                    }
                }

            }
            if (allDataMissingForThisTimeSeries) {
                log.warn("Only missing data found in time series to export to netcdf, this time series will be skipped. Parameter: "
                        + timeSeriesContent.getTimeSeriesHeader().getParameterId() + ", location: "
                        + timeSeriesContent.getTimeSeriesHeader().getLocationId());
                // mark this geometry/ forecast time as non available
                geometries[i] = null;
                forecastTimes[i] = Long.MIN_VALUE;
            } else {
                // The series has data, but none of its valid steps carries a geometry, so the
                // export is aborted.
                if (geometry == null) {
                    // the time-series does not have a geometry defined
                    log.error("No geometry found for this timeseries, export will be aborted");
                    return;
                }
                // verify if the geometry of the first non null geometry is a grid.
                if (geometry.getType().isGrid() || NetcdfUtils.isIrregularGeometry(geometry)) {
                    geometries[i] = geometry;
                    forecastTimes[i] = timeSeriesContent.getTimeSeriesHeader().getForecastTime();
                } else {
                    log.error(
                            "Geometry for this timeseries is not a valid regular, curvilinear or irregular grid and cannot be exported with netcdf export, export will be aborted.");
                    return;
                }
            }
        }
        // If every series is only missing data, no variables are created and no file structure is
        // written.
        if (allDataMissing) {
            log.error(
                    "Only missing data found to export to netcdf, export will be aborted for file: " + dataFile.getLocation());
            return;
        }
        // The constants are computed only after every series has been scanned, so min and max
        // cover the whole set. This must happen before createDataVariables, which receives the
        // map.
        if (tryCompacting) {
            fillCompactConstantsMap(maxMap, minMap, valueResolutionMap);
        }

        // create or retrieve time values from all fews time series in
        // timeSeriesContent
        int timeCount = getTimeCount(timeSeriesContent);
        String timeUnitString = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());
        Dimension timeDimension = NetcdfUtils.createTimeVariable(dataFile, timeCount, timeUnitString);

        // initialize forecast reference time variables map for all fews time
        // series in timeSeriesContent
        Map<Long, ForecastReferenceTimeVariableProperties> forecastTimeForecastReferenceTimeVariablePropertiesMap = NetcdfUtils.createForecastReferenceTimeVariables(
                dataFile, forecastTimes, timeUnitString);

        // create or retrieve ensembles values from all fews time series in
        // timeSeriesContent
        boolean ensembles = false;
        // An empty list means no series has an ensemble member, so no realization dimension is
        // created.
        List<Integer> ensembleIndicesList = createEnsembleIndicesList(timeSeriesContent);
        if (!ensembleIndicesList.isEmpty()) {
            ensembles = true;
        }

        // if ensembles exists then create realization variables
        Dimension realizationDimension = null;
        if (ensembles) {
            realizationDimension = NetcdfUtils.createRealizationVariable(dataFile, ensembleIndicesList.size());
        }

        // get grids from all fews time series in FewsTimeSeriesContent
        // and create grid variables
        Map<Geometry, GridVariableProperties> geometryGridVariablePropertiesMap = NetcdfUtils.createGridVariables(dataFile,
                geometries);
        // create missing value to store in data variable
        float missingValue = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent.getDefaultMissingValue());
        // create data variable for writing
        createDataVariables(dataFile, timeSeriesContent, timeDimension, realizationDimension, geometries,
                geometryGridVariablePropertiesMap, forecastTimeForecastReferenceTimeVariablePropertiesMap, missingValue);

        // add global attributes and create nc file
        NetcdfUtils.addGlobalAttributes(dataFile, metadata, "CF-1.6,UGRID-0.9");
        // create() ends the define phase. Every variable and attribute must be added before this
        // call, and all value writes must follow it.
        dataFile.create();

        // write time and realization values
        NetcdfUtils.writeTimeVariableValues(dataFile, timeSeriesContent, timeUnitString);
        NetcdfUtils.writeForecastReferenceTimeVariableValues(dataFile, forecastTimeForecastReferenceTimeVariablePropertiesMap,
                timeUnitString);
        if (ensembles) {
            NetcdfUtils.writeRealizationVariableValues(dataFile, ensembleIndicesList);
        }
        // write grid variables
        NetcdfUtils.writeGridVariablesValues(dataFile, geometryGridVariablePropertiesMap);
        // write data
        writeData(timeSeriesContent, geometries, ensembleIndicesList, missingValue);
    }

    /**
     * Fills the compacting constants for every parameter for which a suitable
     * integer number type can be found.
     * 
     * @param maxMap            A map with the max values
     * @param minMap            A map with the min values
     * @param valueResolutionMap values resolution per parameterId
     */
    private void fillCompactConstantsMap(Map<String, Float> maxMap, Map<String, Float> minMap,
            Map<String, Float> valueResolutionMap) {
        for (String parameterId : valueResolutionMap.keySet()) {
            // if no valueResolution can be determined, no compacting will be done.
            float valueResolution = valueResolutionMap.get(parameterId).floatValue();
            float min = minMap.get(parameterId).floatValue();
            float max = maxMap.get(parameterId).floatValue();
            // Converts the value range to integer steps of the resolution. For example, min -10,
            // max 100 and resolution 0.5 give the steps -20..200. Floor and ceil make sure the
            // integer span covers both extremes.
            long minIntValue = (long) Math.floor(min / valueResolution);
            long maxIntValue = (long) Math.ceil(max / valueResolution);
            NumberType numberType = NumberType.getBestSuitableIntType(DEFAULT_ALLOWED_INT_NUMBER_TYPES, minIntValue,
                    maxIntValue);
            // No allowed type (INT8, INT16) fits the range, so this parameter gets no constants
            // and is written as float.
            if (numberType == null) {
                continue;
            }
            float valueOffSet = CompressUtils.getValueOffSet(numberType, min, max, valueResolution);
            compactConstantsMap.put(parameterId, new CompactingConstants(numberType, valueResolution, valueOffSet));
        }
    }

    /**
     * Fills the max and min maps for this time series and a value resolution if
     * the parameter has a value resolution that is not NaN.
     * 
     * @param timeSeriesContent A content with the read data
     * @param maxMap            A map to save the max values
     * @param minMap            A map to save the min values
     * @param valueResolutionMap values resolution per parameterId
     * @param parameterId       A parameterId as a string
     * @param geometry          A geometry of time series content
     */
    private static void fillCompactingMaps(TimeSeriesContent timeSeriesContent, Map<String, Float> maxMap,
            Map<String, Float> minMap, Map<String, Float> valueResolutionMap, String parameterId, Geometry geometry) {
        if (!timeSeriesContent.isTimeAvailable()) {
            return;
        }
        // The buffer holds one value per geometry cell for a single time step.
        float[] values = new float[geometry.size()];
        // check value resolution
        float valueResolution = timeSeriesContent.getValueResolution();
        // A NaN resolution means this parameter is never compacted, so no min or max is collected
        // for it.
        if (Float.isNaN(valueResolution)) {
            return;
        }
        // The first resolution seen for a parameter is kept. Later series of the same parameter do
        // not change it.
        if (!valueResolutionMap.containsKey(parameterId)) {
            valueResolutionMap.put(parameterId, timeSeriesContent.getValueResolution());
        }
        // get or create the min and max values for this time series
        try {
            timeSeriesContent.readCoverageValues(values);
            // The sentinels make sure the first step of a parameter always sets both min and max.
            float min = minMap.containsKey(parameterId) ? minMap.get(parameterId).floatValue() : Float.MAX_VALUE;
            float max = maxMap.containsKey(parameterId) ? maxMap.get(parameterId).floatValue() : -Float.MAX_VALUE;
            float stepMax = FloatArrayUtils.maxSkipNaN(values);
            float stepMin = FloatArrayUtils.minSkipNaN(values);
            if (stepMax > max) {
                maxMap.put(parameterId, stepMax);
            }
            if (stepMin < min) {
                minMap.put(parameterId, stepMin);
            }
        } catch (IOException e) {
            log.error("Error while reading values for parameter:" + parameterId);
            // A read failure aborts the whole export with an unchecked exception, not just this
            // series.
            throw new RuntimeException(e);
        }
    }

    private void createDataVariables(NetcdfFileWriteable dataFile, TimeSeriesContent timeSeriesContent, Dimension timeDimension,
            Dimension realizationDimension, Geometry[] geometries,
            Map<Geometry, GridVariableProperties> geometryGridVariablePropertiesMap,
            Map<Long, ForecastReferenceTimeVariableProperties> forecastTimeForecastReferenceTimeVariablePropertiesMap,
            float missingValue) throws Exception {
        int n = timeSeriesContent.getTimeSeriesCount();
        for (int i = 0; i < n; i++) { // loop over all time series headers
            timeSeriesContent.setTimeSeriesIndex(i);
            TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
            String variableName = getVarname(header);
            // Series that map to the same variable name (for example, ensemble members) share one
            // variable, created by the first of them with a geometry.
            if (dataFile.findVariable(variableName) == null) {
                Geometry geometry = geometries[i];
                if (geometry != null) {
                    GridVariableProperties gridVariableProperties = geometryGridVariablePropertiesMap.get(geometry);
                    ForecastReferenceTimeVariableProperties forecastReferenceTimeVariableProperties = forecastTimeForecastReferenceTimeVariablePropertiesMap
                            .get(header.getForecastTime());
                    NetcdfUtils.createGridDataVariable(dataFile, variableName, header, timeDimension, realizationDimension,
                            gridVariableProperties, null, forecastReferenceTimeVariableProperties, missingValue,
                            variableDecoratorFunction, compactConstantsMap);
                    // The min and max variables are defined here and filled per time step in
                    // writeData. The ancillary attribute links them to the data variable.
                    if (properties != null && properties.getBool(INCLUDE_GRID_EXTREMES, false)) {
                        NetcdfUtils.createGridExtremeDataVariable(dataFile, variableName, "min",
                                header, timeDimension, realizationDimension, null, missingValue, variableDecoratorFunction,
                                compactConstantsMap);
                        NetcdfUtils.createGridExtremeDataVariable(dataFile, variableName, "max",
                                header, timeDimension, realizationDimension, null, missingValue, variableDecoratorFunction,
                                compactConstantsMap);
                        String[] postFixes = new String[] { "min", "max" };
                        NetcdfUtils.addAncillaryVariablesAttribute(dataFile, variableName, postFixes);
                    }
                }
            }
        }
    }

    private void writeData(TimeSeriesContent timeSeriesContent, Geometry[] geometries, List<Integer> ensembleIndicesList,
            float missingValue) throws IOException {
        // One buffer is reused across steps and series. It is reallocated only when the array size
        // changes.
        float[] values = FloatArrayUtils.EMPTY_ARRAY;
        int n = timeSeriesContent.getTimeSeriesCount();
        for (int i = 0; i < n; i++) {
            // loop over all time series to fill data variables
            timeSeriesContent.setTimeSeriesIndex(i);
            TimeSeriesHeader fewsTimeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();
            String varName = getVarname(fewsTimeSeriesHeader);
            int realizationIndex = NetcdfUtils.getRealizationIndex(fewsTimeSeriesHeader, ensembleIndicesList);
            Geometry geometry = geometries[i];
            if (geometry != null) {
                int[] dimensions;
                int[] origin;
                // A negative realization index means there is no ensemble dimension, so the shapes
                // leave out the realization axis.
                if (realizationIndex < 0) {
                    // the case when no ensembles are defined
                    if (NetcdfUtils.isIrregularGeometry(geometry)) { // Irregular/UGRID
                        // {nTimes, nrofNodes}
                        dimensions = new int[2];
                        // Each write covers exactly one time step. origin[0] is set to the step
                        // index inside the time loop.
                        dimensions[0] = 1; // for writing a time series
                        dimensions[1] = geometry.size();
                        origin = new int[dimensions.length];
                        // Start 1, since we iterate over time in this implementation with the
                        // 0 origin part
                        origin[1] = 0;
                    } else { // Grid {nTimes; lats, lons}
                        dimensions = new int[3];
                        dimensions[0] = 1; // for writing a time series
                        dimensions[1] = geometry.getRows();
                        dimensions[2] = geometry.getCols();
                        origin = new int[dimensions.length];
                        // Start 1, since we iterate over time in this implementation with the
                        // 0 origin part
                        origin[1] = 0;
                        origin[2] = 0;
                    }
                } else {
                    // the case when ensembles are defined
                    if (NetcdfUtils.isIrregularGeometry(geometry)) { // Irregular/UGRID
                        // {nTimes, nrofEnsembles, nrofNodes}
                        dimensions = new int[3];
                        dimensions[0] = 1; // for writing a time series
                        dimensions[1] = 1;
                        dimensions[2] = geometry.size();
                        origin = new int[dimensions.length];
                        // Start 1, since we iterate over time in this implementation with the
                        // 0 origin part
                        origin[1] = realizationIndex;
                        origin[2] = 0;
                    } else { // Grid {nTimes; nrofEnsembles, lats, lons}
                        dimensions = new int[4];
                        dimensions[0] = 1; // for writing a time series
                        dimensions[1] = 1;
                        dimensions[2] = geometry.getRows();
                        dimensions[3] = geometry.getCols();
                        origin = new int[dimensions.length];
                        // Start 1, since we iterate over time in this implementation with the
                        // 0 origin part
                        origin[1] = realizationIndex;
                        origin[2] = 0;
                        origin[3] = 0;
                    }
                }
                int m = timeSeriesContent.getContentTimeCount();
                for (int j = 0; j < m; j++) {
                    timeSeriesContent.setContentTimeIndex(j);
                    origin[0] = j;
                    // create the array for this time step and fill it with the values
                    Array array = getArray(dimensions, varName);
                    int size = (int) array.getSize();
                    // The buffer must match the array size, because every index up to size is read
                    // in setArrayValues.
                    if (values.length != size) {
                        values = new float[size];
                    }
                    if (timeSeriesContent.isTimeAvailable()) {
                        try {
                            timeSeriesContent.readCoverageValues(values);
                        } catch (IOException e) {
                            log.error("Error while reading values for parameter:"
                                    + timeSeriesContent.getTimeSeriesHeader().getParameterId());
                            throw new RuntimeException(e);
                        }
                    } else {
                        // Steps without a time are written entirely as the fill value.
                        Arrays.fill(values, missingValue);
                    }
                    setArrayValues(missingValue, values, varName, array, size);
                    if (geometry.getType().isGrid()) {
                        // flip the y axis for regular grids
                        array = array.flip(dimensions.length - 2);
                    }
                    try {
                        dataFile.write(varName, origin, array);
                        if (properties != null && properties.getBool(INCLUDE_GRID_EXTREMES, false)) {
                        	// Extremes are taken from the array as written, that is, after
                        	// flipping and possibly after compaction.
                        	NetcdfUtils.writeGridExtremesData(dataFile, varName, array, j, realizationIndex);
                        }
                    } catch (IllegalArgumentException eArg) {
                        log.error("Invalid variable name based on CF-conventions: " + varName);
                        // An illegal variable name is reported as an IOException. A range error is
                        // instead rethrown unchecked.
                        throw new IOException(eArg);
                    } catch (InvalidRangeException e) {
                        log.error("Invalid Range for parameter with id:" + timeSeriesContent.getTimeSeriesHeader().getParameterId());
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    /**
     * The type of the target array decides the encoding per element: a float copy, or the scaled
     * integer with a fixed minimum as the missing marker.
     */
    private void setArrayValues(float missingValue, float[] values, String varName, Array array, int size) {
        for (int index = 0; index < size; index++) {
            float value = values[index];
            if (array instanceof ArrayFloat) {
                // In float output, NaN is replaced by the fill value.
                array.setFloat(index, Float.isNaN(value) ? missingValue : value);
            } else {
                // This lookup is keyed by the variable name. A non-float array only comes from
                // getArray when this name has an entry, so the constants are present here.
                CompactingConstants compactingConstants = compactConstantsMap.get(varName);
                float addOffset = compactingConstants.getAddOffset();
                float scaleFactor = compactingConstants.getScaleFactor();
                if (array instanceof ArrayShort) {
                    // Compacted value = round((value - addOffset) / scaleFactor). For example,
                    // with addOffset 10 and scaleFactor 0.5, the value 12.3 gives 4.6, which
                    // rounds to 5 and reads back as 5 * 0.5 + 10 = 12.5. NaN and the fill value
                    // are both stored as Short.MIN_VALUE.
                    short shortValue = (Float.isNaN(value) || value == missingValue) ? Short.MIN_VALUE
                            : (short) Math.round((value - addOffset) / scaleFactor);
                    array.setShort(index, shortValue);
                } else if (array instanceof ArrayByte) {
                    // Same encoding as the short branch, with Byte.MIN_VALUE as the missing
                    // marker.
                    byte byteValue = (Float.isNaN(value) || value == missingValue) ? Byte.MIN_VALUE
                            : (byte) Math.round((value - addOffset) / scaleFactor);
                    array.setByte(index, byteValue);
                }
            }
        }
    }

    private Array getArray(int[] dimensions, String varName) {
        // Compaction applies only when it was requested and constants exist under this exact
        // variable name. Otherwise the data stays 32-bit float.
        if (tryCompacting && compactConstantsMap.get(varName) != null) {
            CompactingConstants compactingConstants = compactConstantsMap.get(varName);
            // INT8 gives a byte array. Any other chosen type is written as short.
            if (compactingConstants.getNumberType() == NumberType.INT8) {
                return new ArrayByte(dimensions);
            } else {
                return new ArrayShort(dimensions);
            }
        }
        return new ArrayFloat(dimensions);
    }

}

/*
 * Exports scalar time series to a CF-1.6 NetCDF file with featureType timeSeries, laid out as time
 * by optional realization by station, with one data variable per parameter. write first scans the
 * content to collect unique locations, parameters and forecast times and, when compacting is on,
 * the value range of each parameter. It then defines dimensions, coordinate, station, ancillary
 * and data variables, calls create, and finally fills and writes the value arrays one parameter at
 * a time. The location and parameter maps, compacting constants and property collections are
 * instance state filled early in write and read by every later step. TimeSeriesContent works as a
 * shared cursor: methods select a series or time index and then read from it, so the selected
 * index matters between calls.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.CompactingConstants;
import nl.ixvodex.util.CompressUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.NetcdfUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.ArrayByte;
import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayInt;
import ucar.ma2.ArrayLong;
import ucar.ma2.ArrayObject;
import ucar.ma2.ArrayShort;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;

public class NetcdfScalarTimeSeriesSerializer extends NetcdfTimeSeriesAbstractSerializer {
    private static final Logger log = Logger.getLogger(NetcdfScalarTimeSeriesSerializer.class);
    /**
     * Option keys read in getIndividualProperties; each one is false when the key is absent or
     * when no properties object is set.
     */
    public static final String INCLUDE_COMMENTS = "includeComments";
    public static final String INCLUDE_FLAGS = "includeFlags";
    public static final String INCLUDE_TS_PROPERTIES = "includeTSProperties";
    /**
     * Keys are location ids in first-seen order, and the position of a key is the station index
     * used for the stations dimension, the station variables and every data array. The stored
     * header is the first series seen for that location.
     */
    private LinkedHashMap<String, TimeSeriesHeader> locationMap = new LinkedHashMap<>();
    /**
     * One entry per parameter id in first-seen order; the stored header is the first series of
     * that parameter and decides the variable definition, ensemble membership, enumeration
     * attributes and cell method for the whole parameter.
     */
    private LinkedHashMap<String, TimeSeriesHeader> parameterMap = new LinkedHashMap<>();
    /**
     * fillMaps adds an entry only for parameters whose scaled range fits one of the allowed
     * integer types; a parameter without an entry is written as plain float even when compacting
     * is on.
     */
    private LinkedHashMap<String, CompactingConstants> compactConstantsMap = new LinkedHashMap<>();
    private boolean includeFlags = false;
    private boolean includeComments = false;
    private boolean includeTSProperties = false;
    /**
     * For each parameter, the distinct key and type pairs seen in any property of any of its
     * series; a key seen with two types yields two pairs. A parameter without properties has no
     * entry.
     */
    private HashMap<String, Set<Box<String, PropertyType>>> parameterPropertyTypeMap = new HashMap<>();
    /**
     * Stays null unless at least one STRING property value was found; positions in this list are
     * the indices stored in string-index property arrays and the rows of string_property_values.
     */
    private UniqueList<String> uniqueStringProperties = null;
    /**
     * Length of the longest STRING property value, never below 1; it is the row width of
     * string_property_values.
     */
    private int maxStringPropertyValueLength = 0;
    /**
     * Set from tryCompactingNetCDFData; when true, fillMaps measures ranges and parameters with
     * compacting constants are stored as scaled bytes or shorts.
     */
    private boolean tryCompacting = false;
    /**
     * Only these two types are offered to getBestSuitableIntType, so a compacted parameter is
     * stored as byte or short data, which the array and fill-function factories rely on.
     */
    private static final List<NumberType> DEFAULT_ALLOWED_INT_NUMBER_TYPES = Arrays.asList(NumberType.INT8, NumberType.INT16);

    @Override
    protected void write(TimeSeriesContent timeSeriesContent) throws Exception {
        // Must run first: fillMaps reads tryCompacting, and the include options decide which
        // variables are defined and written below.
        getIndividualProperties();
        Set<Long> forecastTimes = new LinkedHashSet<>();
        Map<String, Float> maxMap = new HashMap<>();
        Map<String, Float> minMap = new HashMap<>();
        Map<String, Float> valueResolutionMap = new HashMap<>();
        // One fill value for all data variables; NaN input values are replaced by it before
        // writing, and the compacted fill functions turn it into the integer fill.
        float missingValue = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent.getDefaultMissingValue());
        // Fills locationMap, parameterMap and the forecast time set and, when compacting, the
        // range maps and compactConstantsMap.
        fillMaps(timeSeriesContent, forecastTimes, maxMap, minMap, valueResolutionMap, missingValue);
        // When this check fails, write returns before any dimension or variable is defined.
        if(!NetcdfUtils.containsDataForExport(dataFile, locationMap, parameterMap)) {
            return;
        }

        int timeCount = getTimeCount(timeSeriesContent);
        String timeUnitString = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());
        Dimension timeDimension = NetcdfUtils.createTimeVariable(dataFile, timeCount, timeUnitString);
        // The LinkedHashSet keeps each distinct forecast time once, in first-seen order, and that
        // order is passed on to the forecast reference time variables.
        long[] forecastTimesArray = LongArrayUtils.unbox(forecastTimes.toArray(new Long[forecastTimes.size()]));
        Map<Long, ForecastReferenceTimeVariableProperties> forecastTimeForecastReferenceTimeVariablePropertiesMap =
                NetcdfUtils.createForecastReferenceTimeVariables(dataFile, forecastTimesArray, timeUnitString);
        // When the list is empty no realization dimension is created, and
        // createTimeSeriesDataVariables throws for any parameter whose header is part of an
        // ensemble.
        List<Integer> ensembleIndicesList = createEnsembleIndicesList(timeSeriesContent);
        boolean ensembles = !ensembleIndicesList.isEmpty();
        Dimension realizationDimension = ensembles ? NetcdfUtils.createRealizationVariable(dataFile, ensembleIndicesList.size()) :
                null;

        // The station count is the number of distinct location ids; ids and names are stored as
        // fixed-width char rows of 64 and 255 characters.
        Dimension stationDimension = dataFile.addDimension("stations", locationMap.size());
        Dimension nCharId = dataFile.addDimension("char_leng_id", 64);
        Dimension nCharName = dataFile.addDimension("char_leng_name", 255);
        String[] locationKeySet = locationMap.keySet().toArray(new String[locationMap.size()]);

        // Only the first location's geodatum is consulted, so the XYZ coordinate variables and the
        // global coordinate system attribute follow that one location for all stations.
        TimeSeriesHeader firstHeader = locationMap.get(locationKeySet[0]);
        GeoDatum geoDatum = firstHeader.getGeometry().getGeoDatum();
        NetcdfUtils.createXYZDimensions(dataFile, geoDatum, stationDimension);
        createDimensionForStation(stationDimension, nCharId, nCharName);

        // Properties are scanned before the data variables are defined because
        // addAncillaryVariables reads parameterPropertyTypeMap to create one ancillary variable
        // per property key and type.
        if (includeTSProperties) {
            maxStringPropertyValueLength = fillParameterPropertyTypeMap(timeSeriesContent);
            if (uniqueStringProperties != null) {
                NetcdfUtils.createStringPropertiesVariable(dataFile, uniqueStringProperties, maxStringPropertyValueLength);
            }
        }

        // One comment list serves the whole file; positions in it are stored as short comment ids
        // in each parameter's comment_id variable.
        UniqueList commentsList = includeComments ? NetcdfUtils.createCommentVariable(dataFile, timeSeriesContent) : null;
        createTimeSeriesDataVariables(timeDimension, realizationDimension, stationDimension,
                forecastTimeForecastReferenceTimeVariablePropertiesMap, missingValue,
                locationKeySet, ensembleIndicesList, timeSeriesContent);

        // The code follows NetCDF define mode: all dimensions, variables and attributes are added
        // before create and values are written only after it, so any new definition has to stay
        // above create.
        NetcdfUtils.addGlobalAttributes(this.dataFile, metadata, "CF-1.6",
                getCoordinateSystem(geoDatum));
        dataFile.addGlobalAttribute("featureType", "timeSeries");
        dataFile.create();

        // These writes use the same dimensions, maps and variable names as the definitions above;
        // the station variables get their names from getStationIdVarName and
        // getStationNameVarName, as in createDimensionForStation.
        NetcdfUtils.writeTimeVariableValues(dataFile, timeSeriesContent, timeUnitString);
        NetcdfUtils.writeForecastReferenceTimeVariableValues(dataFile, forecastTimeForecastReferenceTimeVariablePropertiesMap, timeUnitString);
        if (ensembles) {
            NetcdfUtils.writeRealizationVariableValues(dataFile, ensembleIndicesList);
        }
        NetcdfUtils.writeXYZandStations(dataFile, locationMap, stationDimension, nCharId, nCharName, getStationIdVarName(), getStationNameVarName());
        // Data values come last, one parameter at a time.
        writeData(timeSeriesContent, stationDimension, ensembleIndicesList, missingValue, commentsList);
    }

    /**
     * With no properties object every option keeps its field default of false.
     */
    private void getIndividualProperties() {
        if (properties != null) {
            tryCompacting = properties.getBool("tryCompactingNetCDFData", false);
            includeComments = properties.getBool(INCLUDE_COMMENTS, false);
            includeFlags = properties.getBool(INCLUDE_FLAGS, false);
            includeTSProperties = properties.getBool(INCLUDE_TS_PROPERTIES, false);
        }
    }

    /**
     * Walks every series once; when compacting, also walks each series' values to widen the
     * per-parameter min and max, and afterwards turns each measured range into compacting
     * constants.
     */
    private void fillMaps(TimeSeriesContent timeSeriesContent, Set<Long> forecastTimes, Map<String, Float> maxMap,
                          Map<String, Float> minMap, Map<String, Float> valueResolutionMap, float missingValue) {
        for (int i = 0, n = timeSeriesContent.getTimeSeriesCount(); i < n; ++i) {
            timeSeriesContent.setTimeSeriesIndex(i);
            TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
            // Only the first series of a location or parameter is stored, so later series never
            // replace the representative header.
            if (!locationMap.containsKey(header.getLocationId())) {
                //fill unique location map. Used for looping over all values per location.
                locationMap.put(header.getLocationId(), header);
            }
            if (!parameterMap.containsKey(header.getParameterId())) {
                //fill unique parameter map. Used for looping over all values per parameter.
                parameterMap.put(header.getParameterId(), header);
            }
            //fill forecaestime set.
            forecastTimes.add(header.getForecastTime());

            // min and max continue from earlier series of the same parameter, so the range covers
            // all series of that parameter, not just this one.
            if (tryCompacting) {
                float min = minMap.containsKey(header.getParameterId()) ? minMap.get(header.getParameterId()) : Float.MAX_VALUE;
                float max = maxMap.containsKey(header.getParameterId()) ? maxMap.get(header.getParameterId()) : -Float.MAX_VALUE;
                float value;
                boolean hasValueResolution = true;
                for (int j = 0, m = timeSeriesContent.getContentTimeCount(); j < m; j++) {
                    timeSeriesContent.setContentTimeIndex(j);
                    // A single time step without a value resolution drops the whole series from
                    // the range; its values scanned so far only touched the local min and max and
                    // are discarded, while ranges stored by earlier series of the parameter
                    // remain.
                    if (Float.isNaN(timeSeriesContent.getValueResolution())) {
                        //series without valueResolution is not used for compacting
                        hasValueResolution = false;
                        break;
                    }
                    value = timeSeriesContent.getValue();
                    // Values equal to the fill value are left out of the range; NaN values do not
                    // widen it either, since comparisons with NaN are false.
                    if (value != missingValue) {
                        if (value > max) {
                            max = value;
                        }
                        if (value < min) {
                            min = value;
                        }
                    }
                }
                if (hasValueResolution) {
                    minMap.put(header.getParameterId(), min);
                    maxMap.put(header.getParameterId(), max);
                    // The first usable series sets the resolution of the parameter, read at the
                    // last time step the loop visited; later series with other resolutions do not
                    // change it.
                    if (!valueResolutionMap.containsKey(header.getParameterId())) {
                        valueResolutionMap.put(header.getParameterId(), timeSeriesContent.getValueResolution());
                    }
                }
            }
        }

        // Only parameters with a resolution entry reach this loop, and each of them also got min
        // and max entries in the same step, so the gets below find values.
        for (String parameterId : valueResolutionMap.keySet()) {
            float valueResolution = valueResolutionMap.get(parameterId);
            float min = minMap.get(parameterId);
            float max = maxMap.get(parameterId);
            // The range is expressed in resolution units and rounded outward: min -3.25 and max
            // 45.61 with resolution 0.1 give floor(-32.5) = -33 and ceil(456.1) = 457, the integer
            // span the stored type must cover.
            long minIntValue = (long) Math.floor(min / valueResolution);
            long maxIntValue = (long) Math.ceil(max / valueResolution);
            NumberType numberType = NumberType.getBestSuitableIntType(DEFAULT_ALLOWED_INT_NUMBER_TYPES, minIntValue, maxIntValue);
            // Such a parameter gets no constants and is later defined and written as float.
            if (numberType == null) {
                //Numbers too big/small to fit in the allowed number types, compacting not possible
                continue;
            }
            // The offset is derived from the chosen type, the range and the resolution, and is
            // kept with them in the constants used both for the variable definition and by the
            // fill functions.
            float valueOffSet = CompressUtils.getValueOffSet(numberType, min, max, valueResolution);
            compactConstantsMap.put(parameterId,
                    new CompactingConstants(numberType, valueResolution, valueOffSet));
        }
    }

    /**
     * @param timeSeriesContent The time series content.
     * @return The maximum String property value length.
     */
    private int fillParameterPropertyTypeMap(TimeSeriesContent timeSeriesContent) {
        // One string list is shared by all parameters and series, so its positions form a single
        // index space for every string-index property variable.
        UniqueList<String> stringPropertyList = new UniqueList<>();
        // Starts at 1 so the char width of string_property_values is never zero.
        int maxStringLength = 1;
        for (int i = 0, n = timeSeriesContent.getTimeSeriesCount(); i < n; ++i) {
            timeSeriesContent.setTimeSeriesIndex(i);
            String parameterId = timeSeriesContent.getTimeSeriesHeader().getParameterId();
            // An existing set is reused, so keys from several series of one parameter accumulate
            // in one set.
            Set<Box<String, PropertyType>> tsProperties = parameterPropertyTypeMap.get(parameterId);
            if (tsProperties == null) {
                tsProperties = new HashSet<>();
            }
            for (int j = 0, m = timeSeriesContent.getContentTimeCount(); j < m; ++j) {
                timeSeriesContent.setContentTimeIndex(j);
                Properties props = timeSeriesContent.getProperties();
                // Properties.NONE marks a time step without properties and is skipped.
                if (props != Properties.NONE) {
                    for (int k = 0; k < props.size(); ++k) {
                        PropertyType type = props.getType(k);
                        tsProperties.add(new Box<>(props.getKey(k), type));
                        if (type == PropertyType.STRING) {
                            String stringValue = props.getString(k);
                            stringPropertyList.add(stringValue);
                            if (stringValue.length() > maxStringLength) {
                                maxStringLength = stringValue.length();
                            }
                        }
                    }
                }
                // The set is stored only once it is non-empty, so parameters without properties
                // keep no entry; this runs at every time step but always puts the same set object
                // again.
                if (!tsProperties.isEmpty()) {
                    parameterPropertyTypeMap.put(parameterId, tsProperties);
                }
            }
        }

        // Left null when no string values exist, which makes write and writeVariable skip
        // string_property_values.
        if (!stringPropertyList.isEmpty()) {
            uniqueStringProperties = stringPropertyList;
        }
        // write stores this result in maxStringPropertyValueLength.
        return maxStringLength;
    }

    private void createTimeSeriesDataVariables(Dimension timeDimension, Dimension realizationDimension,
                                               Dimension stationDimension,
                                               Map<Long, ForecastReferenceTimeVariableProperties> forecastTimeForecastReferenceTimeVariablePropertiesMap,
                                               float missingValue, String[] locationKeySet, List<Integer> ensembleIndicesList,
                                               TimeSeriesContent timeSeriesContent)
            throws Exception {
        // Each parameter becomes one variable, defined entirely from its representative header.
        String[] parameterSet = parameterMap.keySet().toArray(new String[parameterMap.size()]);
        for (int iParameter = 0; iParameter < parameterSet.length; iParameter++) {
            TimeSeriesHeader header = parameterMap.get(parameterSet[iParameter]);
            ArrayList<Dimension> dimensions = new ArrayList<>();
            // Dimension order is time, then realization for ensemble parameters, then stations;
            // writeData allocates its arrays in the same order.
            dimensions.add(timeDimension);
            boolean partOfEnsemble = NetcdfUtils.isPartOfEnsemble(header);
            if (partOfEnsemble) {
                // Stops ensemble parameters when write found no ensemble indices and so created no
                // realization dimension.
                if (realizationDimension == null) {
                    throw new IllegalStateException("realizationDimension not initialized.");
                }
                dimensions.add(realizationDimension);
            }

            dimensions.add(stationDimension);
            String variableName = getVarname(header);
            String standardNameString = NetcdfUtils.getStandardNameString(header.getStandardName(), header.getStandardNameModifier());
            // compactConstantsMap is filled only when tryCompacting is true, and a parameter whose
            // range did not fit has no entry, so it falls back to a float variable here and to
            // float arrays in writeData.
            if (tryCompacting && compactConstantsMap.get(header.getParameterId()) != null) {
                NetcdfUtils.addCompactedVariable(header, dimensions, variableName, standardNameString, compactConstantsMap, dataFile);
            } else {
                NetcdfUtils.addVariable(dataFile, variableName, standardNameString, dimensions, header, missingValue);
            }
            // The ancillary variables share the data variable's dimensions, so each holds one
            // value per data cell.
            if (includeComments || includeFlags || includeTSProperties) {
                addAncillaryVariables(dimensions, variableName, standardNameString);
            }
            if (header.getEnumerationSize() > 0) {
                int enumerationSize = header.getEnumerationSize();
                // Builds lists of the form "v1, v2, " and cuts the last two characters; values 0
                // and 1 with meanings dry and wet give "0, 1" and "dry, wet". This only runs when
                // the size is above zero, so the cut never goes below the start.
                StringBuilder enumValuesBuilder = new StringBuilder(enumerationSize * 2);
                StringBuilder enumMeaningsBuilder = new StringBuilder(enumerationSize * 5);
                for (int i = 0; i < enumerationSize; i++) {
                    enumValuesBuilder.append(header.getEnumerationValue(i));
                    enumValuesBuilder.append(", ");
                    enumMeaningsBuilder.append(header.getEnumerationMeaning(i));
                    enumMeaningsBuilder.append(", ");
                }
                String enumValuesString = enumValuesBuilder.toString();
                dataFile.addVariableAttribute(variableName, "enumeration_values", enumValuesString.substring(0, enumValuesString.length() - 2));
                String enumMeaningsString = enumMeaningsBuilder.toString();
                dataFile.addVariableAttribute(variableName, "enumeration_meanings", enumMeaningsString.substring(0, enumMeaningsString.length() - 2));
            }
            String coordinates = NetcdfUtils.getCoordinates(forecastTimeForecastReferenceTimeVariablePropertiesMap, header);
            dataFile.addVariableAttribute(variableName, "coordinates", coordinates);
            String cellMethod = NetcdfUtils.getCellMethod(header);
            // A null or empty cell method adds no attribute; otherwise the method is prefixed with
            // the time axis in the cell_methods form.
            if (cellMethod != null && !cellMethod.isEmpty()) {
                dataFile.addVariableAttribute(variableName, "cell_methods", "time: " + cellMethod);
            }
            if (partOfEnsemble) {
                dataFile.addVariableAttribute(variableName, "ensemble", header.getEnsembleId());
            }
            // The XML attribute is only built when a decorator function is configured.
            if (variableDecoratorFunction != null) {
                addTimeSeriesSetXmlAttribute(locationKeySet, ensembleIndicesList, parameterSet[iParameter],variableName, timeSeriesContent);
            }
        }
    }

    /**
     * Creates the requested ancillary variables for one data variable and lists their suffixes in
     * its ancillary_variables attribute; with all options off no attribute is added.
     */
    private void addAncillaryVariables(ArrayList<Dimension> dimensions, String variableName, String standardNameString) {
        List<String> ancillaryVariables = new ArrayList<>();
        int ancillaryVariablesCount = 0;
        String[] array;
        if (includeFlags) {
            NetcdfUtils.addAncillaryFlagVariable(dataFile, variableName, standardNameString, dimensions);
            // This suffix is the same one writeVariable appends to the variable name when it
            // writes the values.
            ancillaryVariables.add("status_flag");
            ancillaryVariablesCount++;
        }
        if (includeComments) {
            NetcdfUtils.addAncillaryCommentVariable(dataFile, variableName, dimensions);
            ancillaryVariables.add("comment_id");
            ancillaryVariablesCount++;
        }
        if (includeTSProperties) {
            List<String> ancillaryPropertyVariables = NetcdfUtils.addAncillaryTimeSeriesPropertyVariables(dataFile, variableName, dimensions, parameterPropertyTypeMap);
            ancillaryVariables.addAll(ancillaryPropertyVariables);
            ancillaryVariablesCount += ancillaryPropertyVariables.size();
        }
        if (ancillaryVariablesCount > 0) {
            array = new String[ancillaryVariablesCount];
            NetcdfUtils.addAncillaryVariablesAttribute(dataFile, variableName, ancillaryVariables.toArray(array));
        }
    }

    /**
     * For each station, takes the first series of this parameter at that location by scanning all
     * series; stations without such a series keep a null slot in the array handed to the
     * decorator.
     */
    private void addTimeSeriesSetXmlAttribute(String[] locationKeySet, List<Integer> ensembleIndicesList,
                                              String parameterId, String variableName, TimeSeriesContent timeSeriesContent) throws Exception {
        TimeSeriesHeader[] locationHeader = new TimeSeriesHeader[locationKeySet.length];
        for (int iStation = 0; iStation < locationKeySet.length; iStation++) {
            String locationId = locationMap.get(locationKeySet[iStation]).getLocationId();
            for (int i = 0, n = timeSeriesContent.getTimeSeriesCount(); i < n; ++i) {
                timeSeriesContent.setTimeSeriesIndex(i);
                TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
                if (header.parameterIdEquals(parameterId) && header.locationIdEquals(locationId)) {
                    locationHeader[iStation] = header;
                    break;
                }
            }
        }
        String xml = variableDecoratorFunction.createXmlFromTimeSeriesHeader(parameterMap.get(parameterId), locationHeader, ensembleIndicesList);
        // A null result adds no attribute.
        if (xml != null) {
            dataFile.addVariableAttribute(variableName, "timeseries_sets_xml", xml);
        }
    }

    /**
     * For each parameter, allocates arrays shaped like the defined variable, fills every station
     * slot from its matching series or with missing values, and writes them before moving to the
     * next parameter.
     */
    private void writeData(TimeSeriesContent timeSeriesContent, Dimension stationDimension, List<Integer> ensembleIndicesList,
                           float missingValue, UniqueList commentsList) throws IOException {
        String[] parameterSet = parameterMap.keySet().toArray(new String[parameterMap.size()]);
        String[] locationSet = locationMap.keySet().toArray(new String[locationMap.size()]);
        for (int iParamater = 0; iParamater < parameterSet.length; iParamater++) {
            TimeSeriesHeader timeSeriesHeader = parameterMap.get(parameterSet[iParamater]);
            String parameterId = timeSeriesHeader.getParameterId();
            // Ensemble or not is decided from the representative header, matching the choice made
            // when the variable was defined.
            boolean ensembles = NetcdfUtils.isPartOfEnsemble(timeSeriesHeader);
            Array dataArray;
            Array flagsArray = null;
            Array commentIdArray = null;
            Map<Box<String, PropertyType>, Array> arrayTSProperties;
            if (ensembles) {
                Array array3D = get3DArray(timeSeriesContent, stationDimension, ensembleIndicesList, parameterId);
                ArrayFillFunction3D<Integer, Integer, Integer, Float> arrayFillFunction = get3DArrayFillFunction(array3D, parameterId, missingValue);
                // In the ensemble branch the flag and comment arrays are allocated even when not
                // requested, but they are only handed on for writing when the matching option is
                // on; in the 2D branch they are null then, and the fill methods check the same
                // options before touching them.
                ArrayByte.D3 arrayFlags3D = new ArrayByte.D3(
                        timeSeriesContent.getContentTimeCount(), ensembleIndicesList.size(), stationDimension.getLength());
                ArrayShort.D3 arrayCommentId3D = new ArrayShort.D3(
                        timeSeriesContent.getContentTimeCount(), ensembleIndicesList.size(), stationDimension.getLength());
                // The property map is null when properties are excluded; writeVariable checks for
                // that.
                arrayTSProperties = includeTSProperties ? createProperties3DArraysMap(parameterId, timeSeriesContent.getContentTimeCount(), ensembleIndicesList.size(), stationDimension.getLength()) : null;
                fill3DNetcdfArrays(timeSeriesContent, stationDimension, ensembleIndicesList, missingValue, commentsList,
                        locationSet, parameterId, arrayFillFunction, arrayFlags3D, arrayCommentId3D, arrayTSProperties);
                dataArray = array3D;
                if (includeFlags) {
                    flagsArray = arrayFlags3D;
                }
                if (includeComments) {
                    commentIdArray = arrayCommentId3D;
                }
            } else {
                Array array2D = get2DArray(timeSeriesContent, stationDimension, parameterId);
                ArrayFillFunction2D<Integer, Integer, Float> arrayFillFunction = get2DArrayFillFunction(array2D, parameterId, missingValue);
                ArrayByte.D2 arrayFlag2D = includeFlags ?
                        new ArrayByte.D2(timeSeriesContent.getContentTimeCount(), stationDimension.getLength()) :
                        null;
                ArrayShort.D2 arrayCommentId2D = includeComments ?
                        new ArrayShort.D2(timeSeriesContent.getContentTimeCount(), stationDimension.getLength()) :
                        null;
                arrayTSProperties = includeTSProperties ? createPropertiesArraysMap(parameterId, timeSeriesContent.getContentTimeCount(), stationDimension.getLength()) : null;
                fill2DNetcdfArrays(timeSeriesContent, stationDimension, missingValue, commentsList, locationSet, parameterId, arrayFillFunction,
                        arrayFlag2D, arrayCommentId2D, arrayTSProperties);
                dataArray = array2D;
                if (includeFlags) {
                    flagsArray = arrayFlag2D;
                }
                if (includeComments) {
                    commentIdArray = arrayCommentId2D;
                }
            }
            String variableName = getVarname(timeSeriesHeader);
            // Built from the shared comment list, so each parameter writes the same comments
            // content.
            ArrayObject arrayComments = includeComments ? NetcdfUtils.createCommentsArray(commentsList) : null;
            // The casts accept null, which is what reaches writeVariable when flags or comments
            // are off.
            writeVariable(dataArray, (ArrayByte) flagsArray, (ArrayShort) commentIdArray, variableName, arrayComments, arrayTSProperties);
        }
    }

    /**
     * The element type must match the fill function: INT8 gives a byte array and any other type a
     * short array, while get3DArrayFillFunction picks short for INT16 and byte otherwise; with
     * only INT8 and INT16 allowed, both choices agree.
     */
    private Array get3DArray(TimeSeriesContent timeSeriesContent, Dimension stationDimension,
                             List<Integer> ensembleIndicesList, String parameterId) {
        if (tryCompacting && compactConstantsMap.get(parameterId) != null) {
            CompactingConstants compactingConstants = compactConstantsMap.get(parameterId);
            if (compactingConstants.getNumberType() == NumberType.INT8) {
                return new ArrayByte.D3(timeSeriesContent.getContentTimeCount(),
                        ensembleIndicesList.size(), stationDimension.getLength());
            } else {
                return new ArrayShort.D3(timeSeriesContent.getContentTimeCount(),
                        ensembleIndicesList.size(), stationDimension.getLength());
            }
        } else {
            return new ArrayFloat.D3(timeSeriesContent.getContentTimeCount(),
                    ensembleIndicesList.size(), stationDimension.getLength());
        }
    }

    /**
     * Returns a setter that stores a float at a time and station. Compacted parameters store
     * round((value - addOffset) / scaleFactor); for example offset 10 and scale factor 0.01 turn
     * 12.34 into 234. NaN and the fill value become the lowest value of the type, -32768 for short
     * and -128 for byte.
     */
    private ArrayFillFunction2D<Integer, Integer, Float> get2DArrayFillFunction(Array array2D, String parameterId, float missingValue) {
        if (tryCompacting && compactConstantsMap.get(parameterId) != null) {
            CompactingConstants compactingConstants = compactConstantsMap.get(parameterId);
            final float addOffset = compactingConstants.getAddOffset();
            final float scaleFactor = compactingConstants.getScaleFactor();
            NumberType compactNumberType = compactingConstants.getNumberType();
            if (compactNumberType == NumberType.INT16) {
                return (Integer timeIndex, Integer stationIndex, Float value) -> {
                    short scaled = (!Float.isNaN(value) && value != missingValue) ?
                            (short) Math.round((value - addOffset)  / scaleFactor) : (short) -32768;
                    ((ArrayShort.D2) array2D).set(timeIndex, stationIndex, scaled);
                };

            } else {
                return (Integer timeIndex, Integer stationIndex, Float value) -> {
                    byte scaled = (!Float.isNaN(value) && value != missingValue) ?
                            (byte)Math.round((value - addOffset)  / scaleFactor) : (byte) -128;
                    ((ArrayByte.D2) array2D).set(timeIndex, stationIndex, scaled);
                };
            }
        } else {
            // Uncompacted parameters store the float as is; the method reference unboxes the
            // Integer indices and the Float value at each call.
            return ((ArrayFloat.D2) array2D)::set;
        }
    }

    /**
     * Works like get2DArrayFillFunction, with a realization index between the time and station
     * indices.
     */
    private ArrayFillFunction3D<Integer, Integer, Integer, Float> get3DArrayFillFunction(Array array3D, String parameterId, float missingValue) {
        if (tryCompacting && compactConstantsMap.get(parameterId) != null) {
            CompactingConstants compactingConstants = compactConstantsMap.get(parameterId);
            final float addOffset = compactingConstants.getAddOffset();
            final float scaleFactor = compactingConstants.getScaleFactor();
            NumberType compactNumberType = compactingConstants.getNumberType();
            if (compactNumberType == NumberType.INT16) {
                return (Integer timeIndex, Integer realizationIndex, Integer stationIndex, Float value) -> {
                    short scaled = (!Float.isNaN(value) && value != missingValue) ?
                            (short) Math.round((value - addOffset)  / scaleFactor) : (short) -32768;
                    ((ArrayShort.D3) array3D).set(timeIndex, realizationIndex, stationIndex, scaled);
                };

            } else {
                return (Integer timeIndex, Integer realizationIndex, Integer stationIndex, Float value) -> {
                    byte scaled = (!Float.isNaN(value) && value != missingValue) ?
                            (byte)Math.round((value - addOffset)  / scaleFactor) : (byte) -128;
                    ((ArrayByte.D3) array3D).set(timeIndex, realizationIndex, stationIndex, scaled);
                };
            }
        } else {
            return ((ArrayFloat.D3) array3D)::set;
        }
    }

    /**
     * Same type choice as get3DArray, without the realization axis.
     */
    private Array get2DArray(TimeSeriesContent timeSeriesContent, Dimension stationDimension, String parameterId) {
        if (tryCompacting && compactConstantsMap.get(parameterId) != null) {
            CompactingConstants compactingConstants = compactConstantsMap.get(parameterId);
            if (compactingConstants.getNumberType() == NumberType.INT8) {
                return new ArrayByte.D2(timeSeriesContent.getContentTimeCount(),
                        stationDimension.getLength());
            } else {
                return new ArrayShort.D2(timeSeriesContent.getContentTimeCount(),
                        stationDimension.getLength());
            }
        } else {
            return new ArrayFloat.D2(timeSeriesContent.getContentTimeCount(), stationDimension.getLength());
        }
    }

    /**
     * One array per key and type pair of the parameter, typed by NetcdfUtils for that property
     * type; the map is empty when the parameter has no properties, so later loops over it do
     * nothing.
     */
    private Map<Box<String, PropertyType>, Array> createPropertiesArraysMap(String parameterId, int timeLength, int stationLength) {
        Map<Box<String, PropertyType>, Array> propertyArrayMap = new HashMap<>();
        Set<Box<String, PropertyType>> propertySet = parameterPropertyTypeMap.get(parameterId);
        if (propertySet == null) {
            //no properties for this parameter
            return propertyArrayMap;
        }
        for (Box<String, PropertyType> propertyBox : propertySet) {
            Array array = NetcdfUtils.get2DArrayForPropertyType(propertyBox.getObject1(), timeLength, stationLength);
            propertyArrayMap.put(propertyBox, array);
        }
        return propertyArrayMap;
    }

    /**
     * Same as createPropertiesArraysMap, with a realization axis between time and station.
     */
    private Map<Box<String, PropertyType>, Array> createProperties3DArraysMap(String parameterId, int timeLength, int ensembleLength, int stationLength) {
        Map<Box<String, PropertyType>, Array> propertyArrayMap = new HashMap<>();
        Set<Box<String, PropertyType>> propertySet = parameterPropertyTypeMap.get(parameterId);
        if (propertySet == null) {
            //no properties for this parameter
            return propertyArrayMap;
        }
        for (Box<String, PropertyType> propertyBox : propertySet) {
            Array array = NetcdfUtils.get3DArrayForPropertyType(propertyBox.getObject1(), timeLength, ensembleLength, stationLength);
            propertyArrayMap.put(propertyBox, array);
        }
        return propertyArrayMap;
    }

    /**
     * For each station and realization, searches all series for one with this parameter, location
     * and ensemble member index. The search leaves the content's series index on the match and
     * setValues3D reads from that selected series, so nothing may move the index in between. The
     * realization index is a position in ensembleIndicesList, while the match compares the member
     * index stored at that position.
     */
    private void fill3DNetcdfArrays(TimeSeriesContent timeSeriesContent, Dimension stationDimension,
                                    List<Integer> ensembleIndicesList, float missingValue, UniqueList commentsList,
                                    String[] locationSet, String parameterId,
                                    ArrayFillFunction3D<Integer, Integer, Integer, Float> array3D,
                                    ArrayByte.D3 arrayFlags3D, ArrayShort.D3 arrayCommentId3D,
                                    Map<Box<String, PropertyType>, Array> arrayTSProperties) {
        for (int iStation = 0; iStation < stationDimension.getLength(); iStation++) {
            String locationId = locationMap.get(locationSet[iStation]).getLocationId();
            for (int realizationIndex = 0; realizationIndex < ensembleIndicesList.size(); realizationIndex++) {
                int ensembleMemberIndex = ensembleIndicesList.get(realizationIndex);
                boolean isTimeSeriesFound = false;
                for (int i = 0, n = timeSeriesContent.getTimeSeriesCount(); i < n; ++i) {
                    timeSeriesContent.setTimeSeriesIndex(i);
                    TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
                    if (header.parameterIdEquals(parameterId) && header.locationIdEquals(locationId) &&
                            header.getEnsembleMemberIndex() == ensembleMemberIndex) {
                        isTimeSeriesFound = true;
                        break;
                    }
                }
                // A slot without a series gets missing data, flag 0 and the id of the empty
                // comment.
                if (isTimeSeriesFound) {
                    setValues3D(timeSeriesContent, missingValue, commentsList, array3D, arrayFlags3D, arrayCommentId3D,
                            iStation, realizationIndex, arrayTSProperties);
                } else {
                    setMissingValues3D(timeSeriesContent, missingValue, commentsList, array3D, arrayFlags3D, arrayCommentId3D,
                            iStation, realizationIndex);
                    // Missing property slots get -999, or -1 for booleans, through
                    // setMissingPropertyValue3D.
                    if (includeTSProperties) {
                        for (int t = 0, n = timeSeriesContent.getContentTimeCount(); t < n; ++t) {
                            for (Map.Entry<Box<String, PropertyType>, Array> entry : arrayTSProperties.entrySet()) {
                                setMissingPropertyValue3D(-999.0F, realizationIndex, iStation, t, entry.getValue(), entry.getKey().getObject1());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks all time steps of the series selected by fill3DNetcdfArrays; NaN values become
     * missingValue before the fill function compacts or stores them.
     */
    private void setValues3D(TimeSeriesContent timeSeriesContent, float missingValue, UniqueList commentsList,
                             ArrayFillFunction3D<Integer, Integer, Integer, Float> arrayFillFunction3D,
                             ArrayByte.D3 arrayFlags3D, ArrayShort.D3 arrayCommentId3D, int iStation,
                             int realizationIndex, Map<Box<String, PropertyType>, Array> arrayTSProperties) {
        for (int i = 0, n = timeSeriesContent.getContentTimeCount(); i < n; ++i) {
            timeSeriesContent.setContentTimeIndex(i);
            float value = Float.isNaN(timeSeriesContent.getValue()) ?
                    missingValue : timeSeriesContent.getValue();
            arrayFillFunction3D.set(i, realizationIndex, iStation, value);
            if (includeFlags) {
                // The flag is narrowed to a byte.
                arrayFlags3D.set(i, realizationIndex, iStation, (byte) timeSeriesContent.getFlag());
            }
            if (includeComments) {
                // A null comment is looked up as the empty string, the same key the missing-slot
                // writers use; the found position is narrowed to a short.
                String comment = timeSeriesContent.getComment() == null ? "" : timeSeriesContent.getComment();
                int id = commentsList.indexOf(comment);
                arrayCommentId3D.set(i, realizationIndex, iStation, (short) id);
            }
            if (includeTSProperties) {
                set3DPropertyValues(timeSeriesContent, realizationIndex, iStation, arrayTSProperties, i);
            }
        }
    }

    /**
     * Only the time count is read; the content's time index is not moved.
     */
    private void setMissingValues3D(TimeSeriesContent timeSeriesContent, float missingValue, UniqueList commentsList,
                                    ArrayFillFunction3D<Integer, Integer, Integer, Float> arrayFillFunction3D,
                                    ArrayByte.D3 arrayFlags3D, ArrayShort.D3 arrayCommentId3D, int iStation, int realizationIndex) {
        for (int i = 0, n = timeSeriesContent.getContentTimeCount(); i < n; ++i) {
            arrayFillFunction3D.set(i, realizationIndex, iStation, missingValue);
            if (includeFlags) {
                arrayFlags3D.set(i, realizationIndex, iStation, (byte) 0);
            }
            if (includeComments) {
                int id = commentsList.indexOf("");
                arrayCommentId3D.set(i, realizationIndex, iStation, (short) id);
            }
        }
    }

    /**
     * One series per parameter and location, the first match winning; the search leaves the
     * content's series index on that match for setValues2D, as in the 3D case.
     */
    private void fill2DNetcdfArrays(TimeSeriesContent timeSeriesContent, Dimension stationDimension,
                                    float missingValue, UniqueList commentsList, String[] locationSet,
                                    String parameterId, ArrayFillFunction2D<Integer, Integer, Float> arrayFillFunction,
                                    ArrayByte.D2 arrayFlag2D, ArrayShort.D2 arrayCommentId2D,
                                    Map<Box<String, PropertyType>, Array> arrayTSProperties) {
        for (int iStation = 0; iStation < stationDimension.getLength(); iStation++) {
            String locationId = locationMap.get(locationSet[iStation]).getLocationId();
            boolean isTimeSeriesFound = false;
            for (int i = 0, n = timeSeriesContent.getTimeSeriesCount(); i < n; ++i) {
                timeSeriesContent.setTimeSeriesIndex(i);
                TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
                if (header.parameterIdEquals(parameterId) && header.locationIdEquals(locationId)) {
                    isTimeSeriesFound = true;
                    break;
                }
            }
            if (isTimeSeriesFound) {
                setValues2D(timeSeriesContent, missingValue, commentsList, arrayFillFunction, arrayFlag2D,
                        arrayCommentId2D, iStation, arrayTSProperties);
            } else {
                setMissingValues2D(timeSeriesContent, missingValue, commentsList, arrayFillFunction, arrayFlag2D,
                        arrayCommentId2D, iStation, arrayTSProperties);
            }
        }
    }

    /**
     * Same steps as setValues3D without a realization index; property values are handed to
     * NetcdfUtils.set2DPropertyValues together with the string list used for index lookup.
     */
    private void setValues2D(TimeSeriesContent timeSeriesContent, float missingValue, UniqueList commentsList,
                             ArrayFillFunction2D<Integer, Integer, Float> array2D, ArrayByte.D2 arrayFlag2D,
                             ArrayShort.D2 arrayCommentId2D, int iStation, Map<Box<String, PropertyType>, Array> arrayTSProperties) {
        for (int i = 0, n = timeSeriesContent.getContentTimeCount(); i < n; ++i) {
            timeSeriesContent.setContentTimeIndex(i);
            float value =
                    Float.isNaN(timeSeriesContent.getValue()) ? missingValue :
                            timeSeriesContent.getValue();
            array2D.set(i, iStation, value);
            if (includeFlags) {
                arrayFlag2D.set(i, iStation, (byte) timeSeriesContent.getFlag());
            }
            if (includeComments) {
                String comment = timeSeriesContent.getComment() == null ? "" : timeSeriesContent.getComment();
                int id = commentsList.indexOf(comment);
                arrayCommentId2D.set(i, iStation, (short) id);
            }
            if (includeTSProperties) {
                NetcdfUtils.set2DPropertyValues(timeSeriesContent, iStation, arrayTSProperties, i, uniqueStringProperties);
            }
        }
    }

    /**
     * For each key and type expected for the parameter, looks the key up in the current time
     * step's properties. An absent key gets the missing value; a present one is written with the
     * getter of the expected type, STRING values as their position in uniqueStringProperties.
     */
    private void set3DPropertyValues(TimeSeriesContent timeSeriesContent, int realizationIndex, int iStation, Map<Box<String, PropertyType>, Array> arrayTSProperties, int i) {
        Properties tsProps = timeSeriesContent.getProperties();
        Set<Map.Entry<Box<String, PropertyType>, Array>> entrySet = arrayTSProperties.entrySet();
        for (Map.Entry<Box<String, PropertyType>, Array> entry : entrySet) {
            String key = entry.getKey().getObject0();
            PropertyType type = entry.getKey().getObject1();
            Array array = entry.getValue();
            int index = tsProps.indexOf(key);
            // -1 means the key is absent at this time step.
            if (index == -1) {
                setMissingPropertyValue3D(-999.0F, realizationIndex, iStation, i, array, type);
            } else {
                // Each array comes from createProperties3DArraysMap, one per key and type pair.
                if (array == null) {
                    throw new IllegalStateException("No array found for " + key + ", should have been created before");
                } else {
                    switch (type) {
                        case STRING:
                            ArrayInt.D3 arrayStringIndex = (ArrayInt.D3) array;
                            arrayStringIndex.set(i, realizationIndex, iStation, uniqueStringProperties.indexOf(tsProps.getString(index)));
                            break;
                        case INT:
                            ArrayInt.D3 arrayInt = (ArrayInt.D3) array;
                            arrayInt.set(i, realizationIndex, iStation, tsProps.getInt(index));
                            break;
                        case FLOAT:
                            ArrayFloat.D3 arrayFloat = (ArrayFloat.D3) array;
                            arrayFloat.set(i, realizationIndex, iStation, tsProps.getFloat(index));
                            break;
                        case DOUBLE:
                            ArrayDouble.D3 arrayDouble = (ArrayDouble.D3) array;
                            arrayDouble.set(i, realizationIndex, iStation, tsProps.getDouble(index));
                            break;
                        case BOOLEAN:
                            ArrayByte.D3 arrayByte = (ArrayByte.D3) array;
                            arrayByte.set(i, realizationIndex, iStation, (byte) (tsProps.getBool(index) ? 1 : 0));
                            break;
                        case DATE_TIME:
                            ArrayLong.D3 arrayLong = (ArrayLong.D3) array;
                            arrayLong.set(i, realizationIndex, iStation, tsProps.getDateTime(index));
                            break;
                        default:
                            throw new RuntimeException("unknown switch");
                    }
                }
            }
        }
    }

    private void setMissingValues2D(TimeSeriesContent timeSeriesContent, float missingValue, UniqueList commentsList,
                                    ArrayFillFunction2D<Integer, Integer, Float> array2D, ArrayByte.D2 arrayFlag2D,
                                    ArrayShort.D2 arrayCommentId2D, int iStation, Map<Box<String, PropertyType>, Array> arrayTSProperties) {
        for (int i = 0, n = timeSeriesContent.getContentTimeCount(); i < n; ++i) {
            array2D.set(i, iStation, missingValue);
            if (includeFlags) {
                arrayFlag2D.set(i, iStation, (byte) 0);
            }
            if (includeComments) {
                int id = commentsList.indexOf("");
                arrayCommentId2D.set(i, iStation, (short) id);
            }
            // As in the 3D case, missing 2D slots also get missing property values.
            if (includeTSProperties) {
                Set<Map.Entry<Box<String, PropertyType>, Array>> entrySet = arrayTSProperties.entrySet();
                for (Map.Entry<Box<String, PropertyType>, Array> entry : entrySet) {
                    PropertyType type = entry.getKey().getObject1();
                    NetcdfUtils.setMissingPropertyValue2D(iStation, i, entry.getValue(), type);
                }
            }
        }
    }

    /**
     * Integer, string-index and date-time arrays get the missing value truncated, so -999.0F
     * becomes -999; booleans get -1 because 0 and 1 are real values.
     */
    private static void setMissingPropertyValue3D(float missingValue, int realizationIndex, int iStation, int i, Array entry, PropertyType type) {
        switch (type) {
            case STRING:
                ArrayInt.D3 arrayStringIndex = (ArrayInt.D3) entry;
                arrayStringIndex.set(i, realizationIndex, iStation, (int) missingValue);
                break;
            case INT:
                ArrayInt.D3 arrayInt = (ArrayInt.D3) entry;
                arrayInt.set(i, realizationIndex, iStation, (int) missingValue);
                break;
            case FLOAT:
                ArrayFloat.D3 arrayFloat = (ArrayFloat.D3) entry;
                arrayFloat.set(i, realizationIndex, iStation, missingValue);
                break;
            case DOUBLE:
                ArrayDouble.D3 arrayDouble = (ArrayDouble.D3) entry;
                arrayDouble.set(i, realizationIndex, iStation, missingValue);
                break;
            case BOOLEAN:
                ArrayByte.D3 arrayByte = (ArrayByte.D3) entry;
                arrayByte.set(i, realizationIndex, iStation, (byte) -1);
                break;
            case DATE_TIME:
                ArrayLong.D3 arrayLong = (ArrayLong.D3) entry;
                arrayLong.set(i, realizationIndex, iStation, (long) missingValue);
                break;
            default:
                throw new RuntimeException("unknown switch");
        }
    }

    /**
     * Writes the data, then the optional flag, comment and property variables under names built
     * from the data variable name. An IllegalArgumentException is logged as an invalid CF name and
     * rethrown as IOException, and an InvalidRangeException is logged and rethrown as
     * RuntimeException.
     */
    private void writeVariable(Array dataArray, ArrayByte arrayFlags, ArrayShort arrayCommentId, String variableName,
                               ArrayObject arrayComments, Map<Box<String, PropertyType>, Array> arrayTSProperties) throws IOException {
        try {
            dataFile.write(variableName, dataArray);
            if (includeFlags) {
                dataFile.write(variableName + '_' + "status_flag", arrayFlags);
            }
            if (includeComments) {
                dataFile.writeStringData("comments", arrayComments);
                dataFile.write(variableName + '_' + "comment_id", arrayCommentId);
            }
            if (includeTSProperties && arrayTSProperties != null) {
                // Row i holds the characters of string i, and the rest of the row keeps the zero
                // chars of the new array; the row width is maxStringPropertyValueLength, which is
                // at least the length of every value in the list.
                if (uniqueStringProperties != null && !uniqueStringProperties.isEmpty()) {
                    int size = uniqueStringProperties.size();
                    ArrayChar.D2 stringPropArray = new ArrayChar.D2(size, maxStringPropertyValueLength);
                    for (int i = 0; i < size; i++) {
                        char[] chars = uniqueStringProperties.get(i).toCharArray();
                        for (int j = 0; j < chars.length; j++) {
                            stringPropArray.set(i, j, chars[j]);
                        }
                    }
                    dataFile.write("string_property_values", stringPropArray);
                }
                // STRING properties are written to the key plus string_index_property; other types
                // to the key, the type name and property, so variable wl with a FLOAT key q writes
                // to wl_q_, the FLOAT type name, then _property.
                for (Map.Entry<Box<String, PropertyType>, Array> boxArrayEntry : arrayTSProperties.entrySet()) {
                    PropertyType type = boxArrayEntry.getKey().getObject1();
                    if (type == PropertyType.STRING) {
                        dataFile.write(variableName + '_' + boxArrayEntry.getKey().getObject0() + '_' + "string_index_property", boxArrayEntry.getValue());
                    } else {
                        dataFile.write(variableName + '_' + boxArrayEntry.getKey().getObject0() + '_' + type.getName() + '_' + "property", boxArrayEntry.getValue());
                    }
                }
            }
        } catch (IllegalArgumentException eArg) {
            log.error("Invalid variable name based on CF-conventions: " + variableName);
            throw new IOException(eArg);
        } catch (InvalidRangeException e) {
            log.error("Invalid Range for variable with id:" + variableName);
            throw new RuntimeException(e);
        }
    }

    /**
     * Defines the station id variable as stations by char_leng_id with cf_role timeseries_id, the
     * CF marker for the identifier of each timeSeries feature, and the station name variable as
     * stations by char_leng_name.
     */
    private void createDimensionForStation(Dimension stations, Dimension ncharID, Dimension ncharName) {
        ArrayList<Dimension> stationCharIDDims = new ArrayList<>();
        stationCharIDDims.add(stations);
        stationCharIDDims.add(ncharID);
        String stationIdVariableName = getStationIdVarName();
        dataFile.addVariable(stationIdVariableName, DataType.CHAR, stationCharIDDims);
        dataFile.addVariableAttribute(stationIdVariableName, "long_name", "station identification code");
        dataFile.addVariableAttribute(stationIdVariableName, "cf_role", "timeseries_id");

        ArrayList<Dimension> stationCharNameDims = new ArrayList<>();
        stationCharNameDims.add(stations);
        stationCharNameDims.add(ncharName);
        String stationNameVariableName = getStationNameVarName();
        dataFile.addVariable(stationNameVariableName, DataType.CHAR, stationCharNameDims);
        dataFile.addVariableAttribute(stationNameVariableName, "long_name", "station name");
    }

    /**
     * Protected so a subclass can rename it; write passes the same names to writeXYZandStations,
     * so definition and write stay matched.
     */
    protected String getStationNameVarName() {
        return "station_names";
    }

    protected String getStationIdVarName() {
        return "station_id";
    }

    /**
     * Lets the fill code write to float, short or byte arrays through one call; the type
     * parameters are boxed types, unboxed at each call.
     */
    @FunctionalInterface
    interface ArrayFillFunction3D<One, Two, Three, Four> {
        void set(One timeIndex, Two realizationIndex, Three stationIndex, Four value);
    }

    @FunctionalInterface
    interface ArrayFillFunction2D<One, Two, Three> {
        void set(One timeIndex, Two stationIndex, Three value);
    }
}

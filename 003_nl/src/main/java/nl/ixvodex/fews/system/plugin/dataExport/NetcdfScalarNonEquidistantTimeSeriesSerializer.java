/*
 * Writes a set of scalar time series to a NetCDF file, giving each parameter/location pair its own
 * time dimension and variable so that series with different time steps can sit in one file. write
 * drives the work in two phases. First, fillMaps and fillParameterPropertyTypeMap scan every
 * series to collect locations, parameters, forecast times, per-series time counts, optional
 * integer compaction constants and property types, and everything is defined in the file. Second,
 * after dataFile.create(), writeData fills arrays per series, or per ensemble variable, and writes
 * them. The shared fields filled in the first phase are read in the second, so that order must be
 * kept; TimeSeriesContent acts as a cursor that every loop moves with setTimeSeriesIndex and
 * setContentTimeIndex.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.units.DateUnit;

/**
 * Accumulates its state in instance fields during write; the maps and arrays below are filled by
 * the scanning passes and then read by the definition and writing passes of the same call.
 */
public class NetcdfScalarNonEquidistantTimeSeriesSerializer extends NetcdfTimeSeriesAbstractSerializer {
    private static final Logger log = Logger.getLogger(NetcdfScalarNonEquidistantTimeSeriesSerializer.class);
    /**
     * First header seen for each location id, in insertion order; its size sets the stations
     * dimension and its first entry's geometry supplies the geodatum for all stations.
     */
    private LinkedHashMap<String, TimeSeriesHeader> locationMap = new LinkedHashMap<String, TimeSeriesHeader>();
    /**
     * First header seen for each parameter id; in this class it is only passed to the check that
     * decides whether there is anything to export.
     */
    private LinkedHashMap<String, TimeSeriesHeader> parameterMap = new LinkedHashMap<String, TimeSeriesHeader>();
    /**
     * Keyed by variable name (parameterId_locationId); holds an entry only for variables whose
     * scaled integer range got a number type from INT8/INT16, and its presence switches that
     * variable to byte or short storage.
     */
    private LinkedHashMap<String, CompactingConstants> compactConstantsMap =
            new LinkedHashMap<String, CompactingConstants>();
    /**
     * The integer types compaction may choose from; a variable whose range gets neither stays a
     * float variable.
     */
    private static final List<NumberType> DEFAULT_ALLOWED_INT_NUMBER_TYPES = Arrays.asList(NumberType.INT8,
            NumberType.INT16);
    /**
     * These four switches are overwritten from the properties at the start of write when
     * properties are present; otherwise these defaults apply.
     */
    private boolean includeComments = true;
    private boolean includeFlags = true;
    private boolean includeTSProperties = true;
    private boolean tryCompacting = false;
    /**
     * Per variable name, the distinct (property key, property type) pairs seen across all its
     * series and time steps; drives which property variables and arrays are created.
     */
    private HashMap<String, Set<Box<String, PropertyType>>> variablePropertyTypeMap = new HashMap<String, Set<Box<String, PropertyType>>>();
    /**
     * Stays null when no string-typed property value exists; otherwise its indexOf gives the
     * integer stored in string-index property variables.
     */
    private UniqueList<String> uniqueStringProperties = null;
    /**
     * Width of the character rows in the string_property_values table;
     * fillParameterPropertyTypeMap returns at least 1.
     */
    private int maxStringPropertyValueLength = 0;
    /**
     * Indexed by series index: the number of time steps for which isTimeAvailable is true, used to
     * size each time dimension and every value, flag, comment and property array.
     */
    private int[] timeLengths = null;

    /**
     * Must add all dimensions, variables and attributes before dataFile.create() and write values
     * only after it; the scans that fill the shared fields run first because the definition steps
     * read them.
     */
    @Override
    protected void write(TimeSeriesContent timeSeriesContent)
            throws Exception {
        // Allocated before fillMaps because fillMaps stores each series' time count into it by
        // series index.
        timeLengths = new int[timeSeriesContent.getTimeSeriesCount()];
        Set<Long> forecastTimes = new LinkedHashSet<Long>();
        // Without properties the field defaults stay in effect: no compaction, with comments,
        // flags and properties all included.
        if (properties != null) {
            tryCompacting = properties.getBool("tryCompactingNetCDFData", false);
            includeComments = properties.getBool("includeComments", true);
            includeFlags = properties.getBool("includeFlags", true);
            includeTSProperties = properties.getBool("includeTSProperties", true);
        }
        Map<String, Float> maxMap = new HashMap<String, Float>();
        Map<String, Float> minMap = new HashMap<String, Float>();
        Map<String, Float> valueResolutionMap = new HashMap<String, Float>();
        // One fill value for the whole content; fillMaps uses it to skip missing values when
        // finding min/max, and the writers use it for NaN values.
        float missingValue = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent.getDefaultMissingValue());
        fillMaps(timeSeriesContent, forecastTimes, maxMap, minMap, valueResolutionMap, missingValue);
        // Returns before any dimension is added, so nothing is defined in the file when there is
        // nothing to export.
        if (!NetcdfUtils.containsDataForExport(dataFile, locationMap, parameterMap)) {
            return; //nothing to export
        }
        String timeUnitString = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());

        // The LinkedHashSet has already dropped duplicate forecast times and kept first-seen
        // order; the unboxed array is what the forecast reference time variables are built from.
        long[] forecastTimesArray = LongArrayUtils.unbox(forecastTimes.toArray(new Long[forecastTimes.size()]));
        Map<Long, ForecastReferenceTimeVariableProperties> forecastTimeForecastReferenceTimeVariablePropertiesMap =
                NetcdfUtils.createForecastReferenceTimeVariables(dataFile, forecastTimesArray, timeUnitString);
        List<Integer> ensembleIndicesList = createEnsembleIndicesList(timeSeriesContent);

        // An empty ensemble index list means no series needs a realization axis, so neither the
        // shared realization variable nor its values are written.
        boolean ensembles = !ensembleIndicesList.isEmpty();
        if (ensembles) {
            NetcdfUtils.createRealizationVariable(dataFile, ensembleIndicesList.size());
        }
        // Every station id is stored in up to 64 characters and every name in up to 255, through
        // the two character-length dimensions.
        Dimension stationDimension = dataFile.addDimension("stations", locationMap.size());
        Dimension nCharId = dataFile.addDimension("char_leng_id", 64);
        Dimension nCharName = dataFile.addDimension("char_leng_name", 255);
        String[] locationKeySet = locationMap.keySet().toArray(new String[locationMap.size()]);
        // The geodatum of the first location's geometry is used for the x/y/z dimensions of every
        // station and for the global coordinate system attribute.
        TimeSeriesHeader firstHeader = locationMap.get(locationKeySet[0]);
        GeoDatum geoDatum = firstHeader.getGeometry().getGeoDatum();
        NetcdfUtils.createXYZDimensions(dataFile, geoDatum, stationDimension);

        NetcdfUtils.createDimensionForStation(dataFile, stationDimension, nCharId, nCharName);

        // Must run before createTimeSeriesDataVariables, whose ancillary variable step reads
        // variablePropertyTypeMap to decide which property variables to define.
        if (includeTSProperties) {
            maxStringPropertyValueLength = fillParameterPropertyTypeMap(timeSeriesContent);
            if (uniqueStringProperties != null) {
                NetcdfUtils.createStringPropertiesVariable(dataFile,
                        uniqueStringProperties,
                        maxStringPropertyValueLength);
            }
        }

        // The comment list is only built when comments are included; when null, every writer skips
        // comment ids because each checks includeComments first.
        UniqueList commentsList = includeComments ? NetcdfUtils.createCommentVariable(dataFile, timeSeriesContent) :
                null;
        createTimeSeriesDataVariables(timeSeriesContent,
                forecastTimeForecastReferenceTimeVariablePropertiesMap,
                ensembleIndicesList);

        NetcdfUtils.addGlobalAttributes(dataFile, metadata, null, getCoordinateSystem(geoDatum));
        // Ends the definition phase; from here on only values are written, into variables and
        // dimensions defined above.
        dataFile.create();
        NetcdfUtils.writeForecastReferenceTimeVariableValues(dataFile,
                forecastTimeForecastReferenceTimeVariablePropertiesMap,
                timeUnitString);
        if (ensembles) {
            NetcdfUtils.writeRealizationVariableValues(dataFile, ensembleIndicesList);
        }
        // Station coordinates and ids are written in locationMap order, the same order used for
        // the stations dimension.
        NetcdfUtils.writeXYZandStations(dataFile, locationMap, stationDimension, nCharId, nCharName);
        writeData(timeSeriesContent,
                  ensembleIndicesList,
                  missingValue,
                  commentsList);
    }

    /**
     * Visits every time step of every series and records each property's key and type under the
     * series' variable name, adds each string value to one list shared by all variables, and
     * returns the longest string length. The return is never below 1: with string values "a" and
     * "abc" it returns 3; with no string properties it returns 1 and leaves uniqueStringProperties
     * null.
     */
    private int fillParameterPropertyTypeMap(TimeSeriesContent timeSeriesContent) {
        UniqueList<String> stringPropertyList = new UniqueList<String>();
        int maxStringLength = 1;
        for (int i = 0, n = timeSeriesContent.getTimeSeriesCount(); i < n; i++) {
            timeSeriesContent.setTimeSeriesIndex(i);
            TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
            String variableName = header.getParameterId() + '_' + header.getLocationId();
            // Reuses the set already stored for this variable name, so series that share a
            // parameter/location pair (such as ensemble members) merge their property keys.
            Set<Box<String, PropertyType>> tsProperties = variablePropertyTypeMap.get(variableName);
            if (tsProperties == null) {
                tsProperties = new HashSet<Box<String, PropertyType>>();
            }

            for (int j = 0, m = timeSeriesContent.getContentTimeCount(); j < m; j++) {
                timeSeriesContent.setContentTimeIndex(j);
                Properties props = timeSeriesContent.getProperties();
                // Properties.NONE marks a time step without properties, which adds nothing.
                if (props != Properties.NONE) {
                    for (int k = 0; k < props.size(); k++) {
                        PropertyType type = props.getType(k);
                        tsProperties.add(new Box<String, PropertyType>(props.getKey(k), type));
                        if (type == PropertyType.STRING) {
                            String stringValue = props.getString(k);
                            // UniqueList is used so that each string value gets one index, which
                            // set1DPropertyValues later looks up with indexOf.
                            stringPropertyList.add(stringValue);
                            if (stringValue.length() > maxStringLength) {
                                maxStringLength = stringValue.length();
                            }
                        }
                    }
                }
                // Stores the set only once it has an entry, so a variable without any properties
                // has no key here and its property array maps come back empty.
                if (!tsProperties.isEmpty()) {
                    variablePropertyTypeMap.put(variableName, tsProperties);
                }
            }
        }

        if (!stringPropertyList.isEmpty()) {
            uniqueStringProperties = stringPropertyList;
        }
        return maxStringLength;
    }


    /**
     * First scan over all series. Each series adds its first-seen location and parameter header,
     * its forecast time and its available time count. When compaction is on, it also widens a
     * running min/max per variable name over non-missing values. Then each variable with a value
     * resolution gets compaction constants if its scaled range gets a number type from INT8/INT16.
     */
    private void fillMaps(TimeSeriesContent timeSeriesContent,
                          Set<Long> forecastTimes,
                          Map<String, Float> maxMap,
                          Map<String, Float> minMap,
                          Map<String, Float> valueResolutionMap,
                          float missingValue) {
        for (int i = 0, n = timeSeriesContent.getTimeSeriesCount(); i < n; i++) {
            timeSeriesContent.setTimeSeriesIndex(i);
            TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
            String locationId = header.getLocationId();
            String parameterId = header.getParameterId();
            String variableName = parameterId + '_' + locationId;
            // The first header per id is kept; later series with the same location or parameter do
            // not replace it.
            if (!locationMap.containsKey(locationId)) {
                locationMap.put(locationId, header);
            }
            if (!parameterMap.containsKey(parameterId)) {
                parameterMap.put(parameterId, header);
            }
            forecastTimes.add(header.getForecastTime());
            // getTimeLength moves the content time cursor, which is why the compaction loop below
            // resets it with setContentTimeIndex for each step.
            timeLengths[i] = getTimeLength(timeSeriesContent);

            if (tryCompacting) {
                // Min and max start from the extremes, or from what earlier series with the same
                // variable name stored, so the range covers all members that share one variable.
                float min = minMap.containsKey(variableName) ? minMap.get(variableName) : Float.MAX_VALUE;
                float max = maxMap.containsKey(variableName) ? maxMap.get(variableName) : -Float.MAX_VALUE;
                boolean noValueResolution = false;
                for (int j = 0, m = timeSeriesContent.getContentTimeCount(); j < m; j++) {
                    timeSeriesContent.setContentTimeIndex(j);
                    // A NaN value resolution at any time step stops the scan of this series and
                    // keeps it from storing its min/max; ranges stored by earlier series of the
                    // same variable stay.
                    if (Float.isNaN(timeSeriesContent.getValueResolution())) {
                        // without a value resolution this series is not compacted
                        noValueResolution = true;
                        break;
                    }
                    float value = timeSeriesContent.getValue();
                    // Values equal to the fill value are left out of the range; NaN values pass
                    // this test but never change min or max, since comparisons with NaN are false.
                    if (value != missingValue) {
                        if (value > max) {
                            max = value;
                        }
                        if (value < min) {
                            min = value;
                        }
                    }
                }
                if (!noValueResolution) {
                    minMap.put(variableName, min);
                    maxMap.put(variableName, max);
                    // The resolution is read once per variable, from the first series that has
                    // one, at the content time the loop ended on.
                    if (!valueResolutionMap.containsKey(variableName)) {
                        valueResolutionMap.put(variableName, timeSeriesContent.getValueResolution());
                    }
                }
            }
        }
        // Turns each range into integer bounds in units of the resolution. For example min 2.5,
        // max 12.5 and resolution 0.5 give floor(5) and ceil(25), i.e. 5 and 25, which are handed
        // to getBestSuitableIntType to choose from INT8 and INT16.
        for (String variableName : valueResolutionMap.keySet()) {
            float valueResolution = valueResolutionMap.get(variableName);
            float min = minMap.get(variableName);
            float max = maxMap.get(variableName);
            long minIntValue = (long) Math.floor(min / valueResolution);
            long maxIntValue = (long) Math.ceil(max / valueResolution);
            NumberType numberType = NumberType.getBestSuitableIntType(DEFAULT_ALLOWED_INT_NUMBER_TYPES, minIntValue,
                    maxIntValue);
            // No suitable integer type: no constants are stored, so this variable is defined and
            // written as float.
            if (numberType == null) {
                continue;
            }
            // The offset is computed by CompressUtils from the chosen type, the range and the
            // resolution, and is stored with them for the data variable definition and for packing
            // values.
            float valueOffSet = CompressUtils.getValueOffSet(numberType, min, max, valueResolution);
            compactConstantsMap.put(variableName, new CompactingConstants(numberType, valueResolution, valueOffSet));
        }
    }

    /**
     * Counts the steps with an available time; the writers skip the same steps and advance their
     * packed index only on available ones, so each array they fill is exactly this long. Leaves
     * the content cursor on the last step.
     */
    private static int getTimeLength(TimeSeriesContent timeSeriesContent) {
        int timeCount = 0;
        for (int i = 0; i < timeSeriesContent.getContentTimeCount(); i++) {
            timeSeriesContent.setContentTimeIndex(i);
            if (timeSeriesContent.isTimeAvailable()) {
                timeCount++;
            }
        }

        return timeCount;
    }


    /**
     * Defines one data variable per distinct parameterId_locationId. The name set's add returns
     * false for repeats, so later series with the same pair (ensemble members or duplicates) reuse
     * the variable defined from the first series' header and time length.
     */
    private void createTimeSeriesDataVariables(TimeSeriesContent timeSeriesContent,
                                               Map<Long, ForecastReferenceTimeVariableProperties>
                                                       forecastTimeForecastReferenceTimeVariablePropertiesMap,
                                               List<Integer> ensembleIndicesList) throws Exception {
        Set<String> timeVarNamesSet = new HashSet<String>();
        for (int i = 0; i < timeSeriesContent.getTimeSeriesCount(); i++) {
            timeSeriesContent.setTimeSeriesIndex(i);
            TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
            String locationId = header.getLocationId();
            String parameterId = header.getParameterId();
            String variableName = parameterId + '_' + locationId;
            String timeUnitString = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());
            String timeDimensionVarName = "time_" + variableName;
            if (timeVarNamesSet.add(timeDimensionVarName)) {
                // Each variable gets its own time variable and dimension named time_<variable>,
                // sized by the available time count of the first series with that name.
                Dimension timeDimension = NetcdfUtils.createSpecificTimeVariable(dataFile,
                        timeLengths[i],
                        timeUnitString,
                        timeDimensionVarName);

                ArrayList<Dimension> dimensions = new ArrayList<Dimension>();
                dimensions.add(timeDimension);

                // Ensemble variables get a second dimension, realization_<variable>, sized by the
                // total number of ensemble indices. The order (time, realization) matches the 2D
                // arrays of shape (timeLength, ensemble count) filled in writeEnsembleVariables.
                boolean partOfEnsemble = NetcdfUtils.isPartOfEnsemble(header);
                if (partOfEnsemble) {
                    Dimension realizationDim = dataFile.addDimension("realization_" + variableName,
                            ensembleIndicesList.size());
                    if (realizationDim == null) {
                        throw new IllegalStateException("realizationDimension not initialized.");
                    }
                    dimensions.add(realizationDim);
                }
                float missingValue = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent.getDefaultMissingValue());

                //when tryCompacting is set and compacting constants exist for the variable, then compact NetCDF data
                if (tryCompacting && compactConstantsMap.get(variableName) != null) {
                    NetcdfUtils.addCompactedVariable(header, dimensions, variableName, null, compactConstantsMap,
                            dataFile);
                } else {
                    NetcdfUtils.addVariable(dataFile, variableName, null, dimensions, header, missingValue);
                }

                // Marks the variable and records the raw parameter and location ids, since the
                // variable name only holds them joined with '_'.
                dataFile.addVariableAttribute(variableName, "non_equidistant", "true");
                dataFile.addVariableAttribute(variableName, "parameter_id", parameterId);
                dataFile.addVariableAttribute(variableName, "location_id", locationId);

                // Ancillary variables share the data variable's dimensions, so flags, comment ids
                // and properties line up with the values element by element.
                if (includeComments || includeFlags || includeTSProperties) {
                    addAncillaryVariables(dimensions, variableName);
                }

                String coordinates = NetcdfUtils.getCoordinates(forecastTimeForecastReferenceTimeVariablePropertiesMap,
                        header);
                dataFile.addVariableAttribute(variableName, "coordinates", coordinates);
                String cellMethod = NetcdfUtils.getCellMethod(header);
                // Adds the cell_methods attribute only for a non-empty cell method, prefixed with
                // "time: " as the method applies along the time axis.
                if (cellMethod != null && !cellMethod.isEmpty()) {
                    dataFile.addVariableAttribute(variableName, "cell_methods", "time: " + cellMethod);
                }

                if (partOfEnsemble) {
                    dataFile.addVariableAttribute(variableName, "ensemble", header.getEnsembleId());
                }

                // The XML attribute is only built when the inherited variableDecoratorFunction is
                // set.
                if (variableDecoratorFunction != null) {
                    addTimeSeriesSetXmlAttribute(ensembleIndicesList, header, locationId, variableName);
                }
            }
        }
    }

    /**
     * Defines the flag, comment-id and property variables enabled by the switches, and collects
     * their names for one ancillary_variables attribute. The attribute is left out when none was
     * added, for instance when only properties are on and the variable has none.
     */
    private void addAncillaryVariables(ArrayList<Dimension> dimensions, String variableName) {
        List<String> ancillaryVariables = new ArrayList<String>();
        int ancillaryVariablesCount = 0;
        if (includeFlags) {
            NetcdfUtils.addAncillaryFlagVariable(dataFile, variableName, null, dimensions);
            ancillaryVariables.add("status_flag");
            ancillaryVariablesCount++;
        }
        if (includeComments) {
            NetcdfUtils.addAncillaryCommentVariable(dataFile, variableName, dimensions);
            ancillaryVariables.add("comment_id");
            ancillaryVariablesCount++;
        }
        if (includeTSProperties) {
            // Returns the names of the property variables it defined from variablePropertyTypeMap;
            // an empty list adds nothing to the attribute.
            List<String> ancillaryPropertyVariables = NetcdfUtils.
                    addAncillaryTimeSeriesPropertyVariables(dataFile, variableName, dimensions, variablePropertyTypeMap);
            ancillaryVariables.addAll(ancillaryPropertyVariables);
            ancillaryVariablesCount += ancillaryPropertyVariables.size();
        }
        if (ancillaryVariablesCount > 0) {
            String[] array = new String[ancillaryVariablesCount];
            NetcdfUtils.addAncillaryVariablesAttribute(dataFile, variableName, ancillaryVariables.toArray(array));
        }
    }

    /**
     * Builds the XML from this series' header plus the first header stored for its location,
     * wrapped in a one-element array; a null result adds no attribute.
     */
    private void addTimeSeriesSetXmlAttribute(List<Integer> ensembleIndicesList, TimeSeriesHeader header,
                                              String locationId, String variableName) throws Exception {
        TimeSeriesHeader[] locationHeader = new TimeSeriesHeader[1];
        locationHeader[0] = locationMap.get(locationId);
        String xml = variableDecoratorFunction.createXmlFromTimeSeriesHeader(header, locationHeader,
                ensembleIndicesList);
        if (xml != null) {
            dataFile.addVariableAttribute(variableName, "timeseries_sets_xml", xml);
        }
    }

    /**
     * Runs after dataFile.create(). With ensembles present, series outside an ensemble are written
     * one by one as 1D variables, while ensemble series are only grouped by variable name here and
     * written together afterwards as 2D variables. Without ensembles every series is written as
     * 1D.
     */
    private void writeData(TimeSeriesContent timeSeriesContent,
                           List<Integer> ensembleIndicesList,
                           float missingValue,
                           UniqueList commentsList) throws Exception {
        Map<String, List<Integer>> ensemblesPerVariable = new HashMap<String, List<Integer>>();
        if (!ensembleIndicesList.isEmpty()) {
            for (int t = 0; t < timeSeriesContent.getTimeSeriesCount(); t++) {
                timeSeriesContent.setTimeSeriesIndex(t);
                TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
                if (!NetcdfUtils.isPartOfEnsemble(header)) {
                    write1DVariable(timeSeriesContent, missingValue, commentsList, t, header);
                } else {
                    addVariableToEnsembleMap(ensemblesPerVariable, t, header);
                }
            }
            writeEnsembleVariables(timeSeriesContent, ensembleIndicesList, missingValue, commentsList,
                    ensemblesPerVariable);
        } else {
            for (int t = 0; t < timeSeriesContent.getTimeSeriesCount(); t++) {
                timeSeriesContent.setTimeSeriesIndex(t);
                TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
                write1DVariable(timeSeriesContent, missingValue, commentsList, t, header);
            }
        }

        // The comment table is written last, after every comment id has been stored; ids index
        // into this same list.
        if (includeComments) {
            writeCommentData(commentsList);
        }
    }

    /**
     * For each grouped variable, fills one column per member series and writes the whole 2D block
     * in one go. The time length comes from the first member. Every member rewrites timesArray, so
     * the written times are those of the last member processed. Map iteration order decides the
     * order in which variables are written.
     */
    private void writeEnsembleVariables(TimeSeriesContent timeSeriesContent,
                                        List<Integer> ensembleIndicesList,
                                        float missingValue,
                                        UniqueList commentsList,
                                        Map<String, List<Integer>> ensemblesPerVariable) throws Exception {
        String timeUnitString = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());
        DateUnit dateUnit = new DateUnit(timeUnitString);
        for (Map.Entry<String, List<Integer>> stringListEntry : ensemblesPerVariable.entrySet()) {//for each variable
            String variableName = stringListEntry.getKey();
            // The first series index of the group sizes all arrays for this variable.
            int firstIndex = stringListEntry.getValue().get(0);
            int timeLength = timeLengths[firstIndex];
            ArrayDouble.D1 timesArray = new ArrayDouble.D1(timeLength);
            Array array2D = getArray2D(ensembleIndicesList, timeLength, variableName);
            ArrayByte.D2 arrayFlag2D =
                    includeFlags ? new ArrayByte.D2(timeLength, ensembleIndicesList.size()) : null;
            ArrayShort.D2 arrayCommentId2D =
                    includeComments ? new ArrayShort.D2(timeLength, ensembleIndicesList.size()) : null;
            Map<Box<String, PropertyType>, Array> arrayTSProperties =
                    includeTSProperties ? createProperties2DArraysMap(variableName, timeLength, ensembleIndicesList.size()) :
                            null;

            // The column index is the member's position in its group list, i.e. the order in which
            // the series occur in the content, not the ensemble index itself.
            for (int realizationIndex = 0; realizationIndex < stringListEntry.getValue().size(); realizationIndex++) {
                int tsi = stringListEntry.getValue().get(realizationIndex);
                timeSeriesContent.setTimeSeriesIndex(tsi);
                fillNetcdfArray(timeSeriesContent,
                        missingValue,
                        commentsList,
                        dateUnit,
                        timesArray,
                        array2D,
                        arrayFlag2D,
                        arrayCommentId2D,
                        realizationIndex,
                        arrayTSProperties,
                        variableName);
            }
            writeVariable(timesArray, array2D, arrayFlag2D, arrayCommentId2D, variableName, arrayTSProperties);
        }
    }

    /**
     * Picks the element type for a 2D value array: byte for INT8 constants, short for any other
     * compaction constants, float when the variable is not compacted.
     */
    private Array getArray2D(List<Integer> ensembleIndicesList, int timeLength, String variableName) {
        if (tryCompacting && compactConstantsMap.get(variableName) != null) {
            CompactingConstants compactingConstants = compactConstantsMap.get(variableName);
            if (compactingConstants.getNumberType() == NumberType.INT8) {
                return new ArrayByte.D2(timeLength, ensembleIndicesList.size());
            }
            return new ArrayShort.D2(timeLength, ensembleIndicesList.size());
        }
        return new ArrayFloat.D2(timeLength, ensembleIndicesList.size());
    }

    /**
     * Groups ensemble series indices by variable name in content order; that order becomes the
     * realization column order in writeEnsembleVariables.
     */
    private void addVariableToEnsembleMap(Map<String, List<Integer>> ensemblesPerVariable,
                                          int t, TimeSeriesHeader header) {
        String varName = getVarname(header) + '_' + header.getLocationId();
        if (ensemblesPerVariable.get(varName) == null) {
            ensemblesPerVariable.put(varName, new ArrayList<Integer>());
        }
        ensemblesPerVariable.get(varName).add(t);
    }

    /**
     * An invalid range is logged and rethrown unchecked; an illegal argument is logged and
     * rethrown as IOException, so callers only declare IOException.
     */
    private void writeCommentData(UniqueList commentsList) throws IOException {
        ArrayObject arrayComments = NetcdfUtils.createCommentsArray(commentsList);
        try {
            dataFile.writeStringData("comments", arrayComments);
        } catch (ucar.ma2.InvalidRangeException eMA) {
            log.error("Invalid Range for variable with id:comments");
            throw new RuntimeException(eMA);
        } catch (IllegalArgumentException eArg) {
            log.error("Invalid variable name based on CF-conventions: comments");
            throw new IOException(eArg);
        }
    }

    /**
     * Fills one realization column. i walks every content time step and j only the available ones,
     * so e.g. five steps with step 2 unavailable fill rows 0 to 3, matching timeLengths. Value,
     * flag, comment id and properties for a step all land in row j.
     */
    private void fillNetcdfArray(TimeSeriesContent timeSeriesContent, float missingValue, UniqueList commentsList,
                                 DateUnit dateUnit, ArrayDouble.D1 timesArray, Array array,
                                 ArrayByte.D2 arrayFlag2D, ArrayShort.D2 arrayCommentId2D, int realizationIndex,
                                 Map<Box<String, PropertyType>, Array> arrayTSProperties, String variableName) {
        int j = 0;
        for (int i = 0, n = timeSeriesContent.getContentTimeCount(); i < n; i++) {
            timeSeriesContent.setContentTimeIndex(i);
            if (timeSeriesContent.isTimeAvailable()) {
                // DateUnit converts the millisecond time into a number in the file's time unit,
                // the same unit used to define the time variable.
                double time = dateUnit.makeValue(new Date(timeSeriesContent.getTime()));
                timesArray.set(j, time);

                setValue2D(timeSeriesContent, missingValue, array, realizationIndex, variableName, j);

                if (includeFlags) {
                    arrayFlag2D.set(j, realizationIndex, (byte) timeSeriesContent.getFlag());
                }
                if (includeComments) {
                    // A null comment is looked up as the empty string; the index found in the
                    // comment list is stored as a short.
                    String comment = timeSeriesContent.getComment() == null ? "" : timeSeriesContent.getComment();
                    int id = commentsList.indexOf(comment);
                    arrayCommentId2D.set(j, realizationIndex, (short) id);
                }
                if (includeTSProperties) {
                    // Property values are set through NetcdfUtils with the content time index i
                    // and the realization column.
                    NetcdfUtils.set2DPropertyValues(timeSeriesContent, realizationIndex, arrayTSProperties, i,
                            uniqueStringProperties);
                }
                j++;
            }
        }
    }

    /**
     * Write Float if variable is not compact otherwise write compact floating point value.
     * So Value first must be determined and then written depending on type of Array (Float?, Short? or Byte?)
     * Because the Array type is known runtime, the conversion to a primitive type is done here.
     */
    private void setValue2D(TimeSeriesContent timeSeriesContent,
                            float missingValue,
                            Array array,
                            int realizationIndex,
                            String variableName,
                            int j) {
        // NaN becomes the fill value first. Float arrays take the value as is. For byte or short
        // arrays (which exist only when compaction constants exist for the variable), a missing
        // value becomes the type's minimum as a sentinel, otherwise round((value − offset) /
        // scale). With offset 10 and scale 0.5, value 12.3 gives round(4.6) = 5.
        float value = Float.isNaN(timeSeriesContent.getValue()) ? missingValue : timeSeriesContent.getValue();
        if (array instanceof ArrayFloat.D2) {
            ((ArrayFloat.D2) array).set(j, realizationIndex, value);
        } else {
            CompactingConstants compactingConstants = compactConstantsMap.get(variableName);
            float addOffset = compactingConstants.getAddOffset();
            float scaleFactor = compactingConstants.getScaleFactor();
            if (array instanceof ArrayShort.D2) {
                short shortValue;
                if (Float.isNaN(value) || value == missingValue) {
                    shortValue = Short.MIN_VALUE;
                } else {
                    shortValue = (short) Math.round((value - addOffset) / scaleFactor);
                }
                ((ArrayShort.D2) array).set(j, realizationIndex, shortValue);
            } else if (array instanceof ArrayByte.D2) {
                byte byteValue;
                if (Float.isNaN(value) || value == missingValue) {
                    byteValue = Byte.MIN_VALUE;
                } else {
                    byteValue = (byte) Math.round((value - addOffset) / scaleFactor);
                }
                ((ArrayByte.D2) array).set(j, realizationIndex, byteValue);
            }
        }
    }

    /**
     * Writes one series that is not part of an ensemble: arrays sized by its available time count
     * are filled in packed order and then written with writeVariable. The variable name is built
     * from getVarname(header) and the location id.
     */
    private void write1DVariable(TimeSeriesContent timeSeriesContent,
                                 float missingValue,
                                 UniqueList commentsList,
                                 int t,
                                 TimeSeriesHeader header) throws Exception {
        String variableName = getVarname(header) + '_' + header.getLocationId();
        String timeUnitString = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());
        DateUnit dateUnit = new DateUnit(timeUnitString);
        int timeLength = timeLengths[t];
        ArrayDouble.D1 timesArray = new ArrayDouble.D1(timeLength);
        Array array = getArray(new int[]{timeLength}, variableName);
        // Flag and comment-id arrays exist only when their switch is on; the same switches guard
        // their use below and in writeVariable.
        ArrayByte.D1 arrayFlag1D = includeFlags ? new ArrayByte.D1(timeLength) : null;
        ArrayShort.D1 arrayCommentId1D = includeComments ? new ArrayShort.D1(timeLength) : null;
        Map<Box<String, PropertyType>, Array> arrayTSProperties =
                includeTSProperties ? createProperties1DArraysMap(variableName, timeLength) : null;
        int j = 0;
        for (int i = 0, n = timeSeriesContent.getContentTimeCount(); i < n; i++) {
            timeSeriesContent.setContentTimeIndex(i);
            if (timeSeriesContent.isTimeAvailable()) {
                double time = dateUnit.makeValue(new Date(timeSeriesContent.getTime()));
                timesArray.set(j, time);
                setValue1D(timeSeriesContent, missingValue, variableName, array, j);

                if (includeFlags) {
                    // The asserts only run when assertions are enabled; the arrays are non-null
                    // here because they were created under the same switch.
                    assert arrayFlag1D != null;
                    arrayFlag1D.set(j, (byte) timeSeriesContent.getFlag());
                }
                if (includeComments) {
                    String comment = timeSeriesContent.getComment() == null ? "" : timeSeriesContent.getComment();
                    int id = commentsList.indexOf(comment);
                    assert arrayCommentId1D != null;
                    arrayCommentId1D.set(j, (short) id);
                }
                if (includeTSProperties) {
                    // Receives the packed index j, so property values line up with the rows of the
                    // value array.
                    set1DPropertyValues(timeSeriesContent, arrayTSProperties, j);
                }
                j++;
            }
        }
        writeVariable(timesArray, array, arrayFlag1D, arrayCommentId1D, variableName, arrayTSProperties);
    }

    /**
     * Write Float if variable is not compact otherwise write compact floating point value.
     * So Value first must be determined and then written depending on type of Array (Float?, Short? or Byte?)
     * Because the Array type is known runtime, the conversion to a primitive type is done here.
     */
    private void setValue1D(TimeSeriesContent timeSeriesContent, float missingValue, String variableName, Array array,
                            int j) {
        // Same packing rules as setValue2D, using the generic Array setters with a flat index into
        // the 1D array: floats unchanged, missing values as the integer type's minimum, others as
        // round((value − offset) / scale).
        float value = Float.isNaN(timeSeriesContent.getValue()) ? missingValue : timeSeriesContent.getValue();
        if (array instanceof ArrayFloat) {
            array.setFloat(j, Float.isNaN(value) ? missingValue : value);
        } else {
            CompactingConstants compactingConstants = compactConstantsMap.get(variableName);
            float addOffset = compactingConstants.getAddOffset();
            float scaleFactor = compactingConstants.getScaleFactor();
            if (array instanceof ArrayShort) {
                short shortValue;
                if (Float.isNaN(value) || value == missingValue) {
                    shortValue = Short.MIN_VALUE;
                } else {
                    shortValue = (short) Math.round((value - addOffset) / scaleFactor);
                }
                array.setShort(j, shortValue);
            } else if (array instanceof ArrayByte) {
                byte byteValue;
                if (Float.isNaN(value) || value == missingValue) {
                    byteValue = Byte.MIN_VALUE;
                } else {
                    byteValue = (byte) Math.round((value - addOffset) / scaleFactor);
                }
                array.setByte(j, byteValue);
            }
        }
    }

    /**
     * 1D counterpart of getArray2D: byte for INT8 constants, short for other constants, float
     * otherwise.
     */
    private Array getArray(int[] dimensions, String varName) {
        if (tryCompacting && compactConstantsMap.get(varName) != null) {
            CompactingConstants compactingConstants = compactConstantsMap.get(varName);
            if (compactingConstants.getNumberType() == NumberType.INT8) {
                return new ArrayByte(dimensions);
            }
            return new ArrayShort(dimensions);
        }
        return new ArrayFloat(dimensions);
    }

    /**
     * Writes the time values under time_<variable>, then the values, then each enabled ancillary
     * array under <variable>_status_flag, <variable>_comment_id or the property names. These names
     * must match the ones used when the variables were defined. InvalidRangeException, also thrown
     * by writePropertyValues, is logged and rethrown unchecked; IllegalArgumentException becomes
     * IOException.
     */
    private void writeVariable(ArrayDouble.D1 timesArray,
                               Array array,
                               ArrayByte arrayFlag,
                               ArrayShort arrayCommentId,
                               String variableName,
                               Map<Box<String, PropertyType>, Array> arrayTSProperties) throws IOException {
        try {
            dataFile.write("time_" + variableName, timesArray);
            dataFile.write(variableName, array);
            if (includeFlags) {
                dataFile.write(variableName + '_' + "status_flag", arrayFlag);
            }
            if (includeComments) {
                dataFile.write(variableName + '_' + "comment_id", arrayCommentId);
            }
            if (includeTSProperties && arrayTSProperties != null) {
                writePropertyValues(variableName, arrayTSProperties);
            }

        } catch (ucar.ma2.InvalidRangeException eMA) {
            log.error("Invalid Range for variable with id:" + variableName);
            throw new RuntimeException(eMA);
        } catch (IllegalArgumentException eArg) {
            log.error("Invalid variable name based on CF-conventions: " + variableName);
            throw new IOException(eArg);
        }
    }

    /**
     * Writes the shared string value table and then this variable's property arrays. The table is
     * written with the same content on every call, once per variable. Each string fills one row of
     * width maxStringPropertyValueLength, and shorter strings leave the rest of the row at the
     * array's initial zero chars: "ab" with width 3 gives 'a','b',0.
     */
    private void writePropertyValues(String variableName, Map<Box<String, PropertyType>, Array> arrayTSProperties)
            throws IOException, InvalidRangeException {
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
        for (Map.Entry<Box<String, PropertyType>, Array> boxArrayEntry : arrayTSProperties.entrySet()) {
            PropertyType type = boxArrayEntry.getKey().getObject1();
            // String properties hold indexes into the table and are named
            // <variable>_<key>_string_index_property; other types are named <variable>_<key>_<type
            // name>_property.
            if (type == PropertyType.STRING) {
                dataFile.write(variableName + '_' + boxArrayEntry.getKey().getObject0() + '_' + "string_index_property",
                        boxArrayEntry.getValue());
            } else {
                dataFile.write(variableName + '_' + boxArrayEntry.getKey().getObject0() +
                        '_' + type.getName() + '_' + "property", boxArrayEntry.getValue());
            }
        }
    }

    /**
     * One 1D array per (key, type) recorded for the variable, of the type NetcdfUtils chooses for
     * that property type. A variable without properties gets an empty map, so the property setters
     * and writers do nothing for it.
     */
    private Map<Box<String, PropertyType>, Array> createProperties1DArraysMap(String variableName, int timeLength) {
        Map<Box<String, PropertyType>, Array> propertyArrayMap = new HashMap<Box<String, PropertyType>, Array>();

        Set<Box<String, PropertyType>> propertySet = variablePropertyTypeMap.get(variableName);
        if (propertySet == null) {
            return propertyArrayMap;
        }
        for (Box<String, PropertyType> propertyBox : propertySet) {
            Array array = NetcdfUtils.get1DArrayForPropertyType(propertyBox.getObject1(), timeLength);
            propertyArrayMap.put(propertyBox, array);
        }
        return propertyArrayMap;
    }

    /**
     * Same as the 1D version, with arrays of shape (timeLength, ensemble count) for ensemble
     * variables.
     */
    private Map<Box<String, PropertyType>, Array> createProperties2DArraysMap(String variableName, int timeLength,
                                                                              int
            ensemblesLength) {
        Map<Box<String, PropertyType>, Array> propertyArrayMap = new HashMap<Box<String, PropertyType>, Array>();
        Set<Box<String, PropertyType>> propertySet = variablePropertyTypeMap.get(variableName);
        if (propertySet == null) {
            return propertyArrayMap;
        }
        for (Box<String, PropertyType> propertyBox : propertySet) {
            Array array = NetcdfUtils.get2DArrayForPropertyType(propertyBox.getObject1(), timeLength, ensemblesLength);
            propertyArrayMap.put(propertyBox, array);
        }
        return propertyArrayMap;
    }

    /**
     * For each property the variable is known to have, looks the key up in the current time step's
     * properties. An absent key writes the missing marker through setMissingPropertyValue1D; a
     * present one is written with the typed setter, casting the array to the 1D class for its
     * type. The type comes from the map key, not from this time step.
     */
    private void set1DPropertyValues(TimeSeriesContent timeSeriesContent,
                                     Map<Box<String, PropertyType>, Array> arrayTSProperties,
                                     int i) {

        Properties tsProps = timeSeriesContent.getProperties();
        Set<Map.Entry<Box<String, PropertyType>, Array>> entrySet = arrayTSProperties.entrySet();
        for (Map.Entry<Box<String, PropertyType>, Array> entry : entrySet) {
            String key = entry.getKey().getObject0();
            PropertyType type = entry.getKey().getObject1();
            Array array = entry.getValue();
            int index = tsProps.indexOf(key);
            if (index == -1) {
                // property not set
                //TODO: handle missing value -999
                float missingValue = -999;
                setMissingPropertyValue1D(missingValue, i, array, type);
            } else {
                if (array == null) {
                    throw new IllegalStateException("No array found for " + key + ", should have been created before");
                }
                switch (type) {
                    case STRING:
                        ArrayInt.D1 arrayStringIndex = (ArrayInt.D1) array;
                        // A string value is stored as its position in uniqueStringProperties, the
                        // same order as the rows of string_property_values.
                        int stringIndex = uniqueStringProperties.indexOf(tsProps.getString(index));
                        arrayStringIndex.set(i, stringIndex);

                        break;
                    case INT:
                        ArrayInt.D1 arrayInt = (ArrayInt.D1) array;
                        arrayInt.set(i, tsProps.getInt(index));
                        break;
                    case FLOAT:
                        ArrayFloat.D1 arrayFloat = (ArrayFloat.D1) array;
                        arrayFloat.set(i, tsProps.getFloat(index));
                        break;
                    case DOUBLE:
                        ArrayDouble.D1 arrayDouble = (ArrayDouble.D1) array;
                        arrayDouble.set(i, tsProps.getDouble(index));
                        break;
                    case BOOLEAN:
                        ArrayByte.D1 arrayByte = (ArrayByte.D1) array;
                        // Booleans are stored as bytes: 1 for true, 0 for false.
                        arrayByte.set(i, (byte) (tsProps.getBool(index) ? 1 : 0));
                        break;
                    case DATE_TIME:
                        ArrayLong.D1 arrayLong = (ArrayLong.D1) array;
                        arrayLong.set(i, tsProps.getDateTime(index));
                        break;
                    default:
                        throw new RuntimeException("unknown switch");
                }
            }
        }
    }

    /**
     * Writes -999 in the type of the property array: as int for string indexes and ints, as float
     * or double, and as long for date-times. Booleans get -1 instead, which stays apart from the 0
     * and 1 used for real values.
     */
    private static void setMissingPropertyValue1D(float missingValue, int i, Array entry, PropertyType type) {
        switch (type) {
            case STRING:
                ArrayInt.D1 arrayStringIndex = (ArrayInt.D1) entry;
                arrayStringIndex.set(i, (int) missingValue);
                break;
            case INT:
                ArrayInt.D1 arrayInt = (ArrayInt.D1) entry;
                arrayInt.set(i, (int) missingValue);
                break;
            case FLOAT:
                ArrayFloat.D1 arrayFloat = (ArrayFloat.D1) entry;
                arrayFloat.set(i, missingValue);
                break;
            case DOUBLE:
                ArrayDouble.D1 arrayDouble = (ArrayDouble.D1) entry;
                arrayDouble.set(i, missingValue);
                break;
            case BOOLEAN:
                ArrayByte.D1 arrayByte = (ArrayByte.D1) entry;
                arrayByte.set(i, (byte) -1);
                break;
            case DATE_TIME:
                ArrayLong.D1 arrayLong = (ArrayLong.D1) entry;
                arrayLong.set(i, (long) missingValue);
                break;
            default:
                throw new RuntimeException("unknown switch");

        }
    }

    /**
     * Fixed name of the variable holding the station names.
     */
    protected static String getStationNameVarName() {
        return "station_names";
    }

    /**
     * Fixed name of the variable holding the station ids.
     */
    protected static String getStationIdVarName() {
        return "station_id";
    }

}

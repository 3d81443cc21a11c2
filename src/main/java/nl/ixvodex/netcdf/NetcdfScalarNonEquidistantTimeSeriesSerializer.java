/*
 * Writes scalar time series with uneven time steps to a NetCDF file, with one variable per
 * parameter and location pair, each with its own time dimension. write drives the whole path. A
 * first pass over the content (fillMaps, then fillParameterPropertyTypeMap) gathers locations,
 * parameters, forecast times, per-series time lengths, compacting statistics and property types
 * into instance fields. Dimensions, variables and attributes are then defined, and after
 * dataFile.create() writeData writes the values. The content object acts as a cursor moved by
 * setTimeSeriesIndex and setContentTimeIndex, so each pass reads whatever the cursor points at.
 * Ensemble members that share a variable name are written together as 2D time-by-member arrays;
 * every other series is written as 1D arrays.
 */
package nl.ixvodex.netcdf;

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
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.ArrayByte;
import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayInt;
import ucar.ma2.ArrayObject;
import ucar.ma2.ArrayShort;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.Variable;
import ucar.nc2.units.DateUnit;

/**
 * dataFile, properties, metadata, locationAttributeFunction and variableDecoratorFunction are not
 * declared here and come from the superclass; the instance maps below are filled during write and
 * never cleared in this class.
 */
public class NetcdfScalarNonEquidistantTimeSeriesSerializer extends NetcdfTimeSeriesAbstractSerializer {

    private final static Logger log = LogManager.getLogger();

    /**
     * Insertion order fixes the station order used for the stations dimension, the coordinate and
     * station values and the spatial extent, so index n in those outputs is the nth distinct
     * location met.
     */
    private LinkedHashMap<String, TimeSeriesHeader> locationMap = new LinkedHashMap<>(); // containing headers, unique for every location id
    /**
     * Only the first header per parameter is kept; in this class the map is read by the
     * containsDataForExport check.
     */
    private LinkedHashMap<String, TimeSeriesHeader> parameterMap = new LinkedHashMap<>(); // containing headers, unique for every parameter id
    /**
     * Keyed by variable name (parameterId_locationId); with tryCompacting on, an entry here makes
     * that variable packed integers with an offset and scale instead of floats.
     */
    private LinkedHashMap<String, CompactingConstants> compactConstantsMap = new LinkedHashMap<>();
    /**
     * Passed to fillCompactConstantsMap; getArray and getArray2D turn INT8 into byte arrays and
     * any other type into short arrays.
     */
    private static final List<NumberType> DEFAULT_ALLOWED_INT_NUMBER_TYPES = Arrays.asList(NumberType.INT8, NumberType.INT16);
    /**
     * These switches keep their defaults unless properties is set, in which case write rereads all
     * six at its start.
     */
    private boolean includeComments = true;
    private boolean includeFlags = true;
    private boolean includeTSProperties = true;
    private boolean includeValueRanges = true;
    private boolean includeTimeRanges = true;
    private boolean tryCompacting = false;
    /**
     * Holds an entry only for variables where at least one property was found, so a missing entry
     * later means no property arrays for that variable.
     */
    private HashMap<String, Set<Box<String, PropertyType>>> variablePropertyTypeMap = new HashMap<>(); // Map containing the Set of all property types, of known propertyType, present in that variable, as Object1. Object0 contains the property id.
    /**
     * Stays null when no string property exists, which makes write skip the string property
     * variable and writePropertyValues skip its string block.
     */
    private UniqueList<String> uniqueStringProperties = null; // List of all unique string property values, of all variables together (in case of multiple timeseries in Netcdf file).
    private int maxStringPropertyValueLength = 0; // the length of the longest string property value inside all time series.
    /**
     * Counts only steps where isTimeAvailable holds, so arrays sized from it hold the available
     * steps packed together, with gaps removed.
     */
    private int[] timeLengths = null; // length of time array for each individual Netcdf variable (separate timeseries)

    @Override
    protected void write(TimeSeriesContent content) throws Exception {
        // One slot per time series number; fillMaps fills it and both the variable definitions and
        // the writers size their time arrays from it.
        timeLengths = new int[content.getTimeSeriesCount()];
        Set<Long> forecastDateTimesSet = new LinkedHashSet<>();
        // With no properties object, the six switches keep whatever values the fields already
        // hold.
        if (properties != null) {
            tryCompacting = properties.getBool("tryCompactingNetCDFData", false);
            includeComments = properties.getBool("includeComments", true);
            includeFlags = properties.getBool("includeFlags", true);
            includeTSProperties = properties.getBool("includeTSProperties", true);
            includeTimeRanges = properties.getBool("includeTimeRanges", true);
            includeValueRanges = properties.getBool("includeValueRanges", true);
        }
        Map<String, Float> maxValueMap = new HashMap<>();
        Map<String, Float> minValueMap = new HashMap<>();
        Map<String, Float> maxResolutionMap = new HashMap<>();
        // This fill value is used for three things: it is skipped in the compacting statistics, it
        // replaces NaN values, and it marks missing values before packing.
        float missingValue = NetcdfUtils.getFillValueForWritingDataVariable(content.getDefaultMissingValue());

        // Must run before containsDataForExport, because that check reads locationMap and
        // parameterMap, which fillMaps fills.
        fillMaps(content, forecastDateTimesSet, maxValueMap, minValueMap, maxResolutionMap, missingValue);
        if (!NetcdfUtils.containsDataForExport(dataFile, locationMap, parameterMap))
            return;

        // Additional dimensions/variables
        String timeUnit = NetcdfUtils.createTimeUnitString(content.getDefaultTimeZone());
        // The LinkedHashSet has dropped duplicate forecast times and kept first-seen order; for
        // example, forecasts 100, 200, 100 become {100, 200}.
        long[] forecastDateTimes = LongArrayUtils.unbox(forecastDateTimesSet.toArray(new Long[forecastDateTimesSet.size()]));
        Map<String, Variable> forecastReferenceTimeVarProps = NetcdfUtils.createForecastReferenceTimeVariables(dataFile, forecastDateTimes, timeUnit);
        List<Integer> ensembleIndices = createEnsembleIndicesList(content);
        // Ensemble handling is decided only by whether createEnsembleIndicesList returned any
        // entries.
        boolean containsEnsembleData = ensembleIndices.size() != 0;
        if (containsEnsembleData) {
            NetcdfUtils.createRealizationVariable(dataFile, ensembleIndices.size());
        }

        // Common dimensions/variables
        Dimension stationsDimension = dataFile.addDimension("stations", locationMap.size());
        String[] locationIds = locationMap.keySet().toArray(new String[locationMap.size()]);
        // The datum of the first location in insertion order is used for the coordinate variables
        // and coordinate system of every station.
        GeoDatum geoDatum = locationMap.get(locationIds[0]).getGeometry().getGeoDatum();
        NetcdfUtils.createCoordinateVariables(dataFile, geoDatum, stationsDimension, true, true);
        NetcdfUtils.createStationVariables(dataFile, stationsDimension, getStationIdVarName(), getStationNameVarName());
        UniqueList<String> commentsVar = null;

        if (includeTSProperties) {
            // The returned length is at least 1, so the string property variable and the char
            // matrix in writePropertyValues never get zero width.
            maxStringPropertyValueLength = fillParameterPropertyTypeMap(content);
            if (uniqueStringProperties != null) {
                NetcdfUtils.createStringPropertiesVariable(dataFile, uniqueStringProperties, maxStringPropertyValueLength);
            }
        }
        if (includeComments) {
            // One list is shared by all series; each comment_id value written later is the
            // position of a comment string in this list.
            commentsVar = NetcdfUtils.createCommentVariable(dataFile, content); // create one comment variable for all timeseries in one file.
        }

        // Timeseries variables (one variable for each location + parameter combination)
        createTimeSeriesDataVariables(content, forecastReferenceTimeVarProps, ensembleIndices);

        // location attribute variable
        if (locationAttributeFunction != null) {
            // Only the variable is defined here; its values are written after create, further
            // down.
            locationAttributeFunction.addLocationAttributeVariable(dataFile, stationsDimension);
        }

        // The coordinate system is derived from the same first-location datum used for the
        // coordinate variables.
        NetcdfUtils.addGlobalAttributes(dataFile, metadata, null, getCoordinateSystem(geoDatum));
        NetcdfUtils.addTemporalExtent(dataFile, content.getContentPeriod());
        NetcdfUtils.addSpatialExtent(dataFile, getGeometries(locationMap));

        ////////////////
        // Actual data
        ////////////////

        dataFile.create();
        // Every write from here on follows dataFile.create(), after all dimensions, variables and
        // attributes have been added above; the forecast, realization, coordinate and station
        // values go first and the series data last.
        NetcdfUtils.writeForecastReferenceTimeVariableValues(dataFile, forecastReferenceTimeVarProps, timeUnit);
        if (containsEnsembleData) {
            NetcdfUtils.writeRealizationVariableValues(dataFile, ensembleIndices);
        }
        NetcdfUtils.writeXYZVariableValues(dataFile, locationMap.values());
        NetcdfUtils.writeStationVariableValues(dataFile, locationMap.values(), getStationIdVarName(), getStationNameVarName());
        if (locationAttributeFunction != null) {
            locationAttributeFunction.writeLocationAttributeVariableValues(dataFile, locationMap.values());
        }
        // Writes all series data and, when comments are included, the shared comment strings.
        writeData(content, ensembleIndices, missingValue, commentsVar);
    }

    /**
     * Returns the geometries in locationMap insertion order, matching the station index order.
     */
    private Geometry[] getGeometries(LinkedHashMap<String, TimeSeriesHeader> locationHeaderMap) {
        Geometry[] geometries = new Geometry[locationHeaderMap.size()];
        int locationNo = 0;
        for (TimeSeriesHeader locationHeader : locationHeaderMap.values()) {
            geometries[locationNo++] = locationHeader.getGeometry();
        }
        return geometries;
    }

    /**
     * The same name is used when the station variables are defined and when their values are
     * written, so the two always match.
     */
    protected static String getStationNameVarName() {
        return "station_names";
    }

    /**
     * Shared by definition and writing of the station variables, as with the station name
     * variable.
     */
    protected static String getStationIdVarName() {
        return "station_id";
    }

    /**
     * Collects, per variable name, the set of property key and type pairs seen at any time step,
     * plus every string property value. It returns the longest string length, which is at least 1.
     */
    private int fillParameterPropertyTypeMap(TimeSeriesContent content) {
        UniqueList<String> stringProperties = Clasz.strings.newUniqueList(); // list containing values of all string properties of all variables (single file) if there is any.
        // Starts at 1 rather than 0, so even when all string values are empty the char width stays
        // positive.
        int maxStringLength = 1; // length of longest string value present.
        int timeSeriesCount = content.getTimeSeriesCount();
        for (int timeSeriesNo = 0; timeSeriesNo < timeSeriesCount; timeSeriesNo++) {
            content.setTimeSeriesIndex(timeSeriesNo);
            TimeSeriesHeader header = content.getTimeSeriesHeader();
            final String parameterId = header.getParameterId();
            final String locationId = header.getLocationId();
            String variableName = parameterId + "_" + locationId;
            // Series sharing a variable name, such as ensemble members, add to the set already
            // stored for that name.
            Set<Box<String, PropertyType>> foundTypesPerVariable = variablePropertyTypeMap.get(variableName);
            if (foundTypesPerVariable == null) {
                foundTypesPerVariable = new HashSet<>();
            }

            int contentTimeCount = content.getContentTimeCount();
            for (int contentTimeNo = 0; contentTimeNo < contentTimeCount; contentTimeNo++) {
                content.setContentTimeIndex(contentTimeNo);
                Properties properties = content.getProperties();
                // Compared by identity with the shared NONE instance; a step with that instance
                // adds nothing.
                if (properties != Properties.NONE) {
                    int propertySize = properties.size();
                    for (int propertyNo = 0; propertyNo < propertySize; propertyNo++) {
                        final PropertyType propertyType = properties.getType(propertyNo);
                        foundTypesPerVariable.add(new Box<>(properties.getKey(propertyNo), propertyType));
                        // Only STRING values go into the shared unique list and the length count;
                        // other types record just their key and type.
                        if (propertyType == PropertyType.STRING) {
                            String stringValue = properties.getString(propertyNo);
                            stringProperties.add(stringValue);
                            if (stringValue.length() > maxStringLength) {
                                maxStringLength = stringValue.length();
                            }
                        }
                    }
                }
                // Put again on every time step, but only a non-empty set is stored, so variables
                // with no properties never get an entry.
                if (!foundTypesPerVariable.isEmpty()) {
                    variablePropertyTypeMap.put(variableName, foundTypesPerVariable);
                }
            }
        }
        // An empty list is not kept, leaving uniqueStringProperties null as the signal that no
        // string properties exist.
        if (!stringProperties.isEmpty()) {
            uniqueStringProperties = stringProperties;
        }
        return maxStringLength;
    }

    /**
     * Single pass over all series that fills the location, parameter and forecast time
     * collections, records each series' available time count and, with tryCompacting on, gathers
     * per-variable min, max and resolution. It then hands these statistics to
     * fillCompactConstantsMap.
     */
    private void fillMaps(TimeSeriesContent content, Set<Long> forecastDateTimes, Map<String, Float> maxValueMap, Map<String, Float> minValueMap, Map<String, Float> maxResolutionMap, float missingValue) {
        int timeSeriesCount = content.getTimeSeriesCount();
        // The label lets a time step without value resolution abandon the compacting statistics of
        // the whole series, not just that step.
        timeSeriesLoop:
        for (int timeSeriesNo = 0; timeSeriesNo < timeSeriesCount; timeSeriesNo++) {
            content.setTimeSeriesIndex(timeSeriesNo);
            TimeSeriesHeader header = content.getTimeSeriesHeader();
            String locationId = header.getLocationId();
            String parameterId = header.getParameterId();
            String variableName = parameterId + "_" + locationId;

            // Fill internal maps  
            if (!locationMap.containsKey(locationId)) {
                locationMap.put(locationId, header);
            }
            if (!parameterMap.containsKey(parameterId)) {
                parameterMap.put(parameterId, header);
            }
            // Each series adds its forecast time; the set passed in removes duplicates.
            forecastDateTimes.add(header.getForecastTime());

            //determine time length for Netcdf
            timeLengths[timeSeriesNo] = getTimeLength(content);

            //Compacting stuff
            if (tryCompacting) {
                // getOrDefault lets series with the same variable name, such as ensemble members,
                // accumulate into one shared min and max. The infinities are neutral starting
                // values, replaced by the first real value.
                float minimum = minValueMap.getOrDefault(variableName, Float.POSITIVE_INFINITY);
                float maximum = maxValueMap.getOrDefault(variableName, Float.NEGATIVE_INFINITY);
                int contentTimeCount = content.getContentTimeCount();
                for (int contentTimeNo = 0; contentTimeNo < contentTimeCount; contentTimeNo++) {
                    content.setContentTimeIndex(contentTimeNo);
                    // A NaN resolution at any step skips the put calls below for this series,
                    // while a min and max already stored by earlier series with the same name stay
                    // in the maps.
                    if (Float.isNaN(content.getValueResolution())) {
                        // no value resolution, skip the compacting statistics of this time series
                        continue timeSeriesLoop;
                    }
                    float value = content.getValue();
                    // Values equal to the fill value are left out; NaN values also never change
                    // min or max, because every comparison with NaN is false.
                    if (value == missingValue) {
                        continue;
                    }
                    if (value > maximum) {
                        maximum = value;
                    }
                    if (value < minimum) {
                        minimum = value;
                    }
                }
                minValueMap.put(variableName, minimum);
                maxValueMap.put(variableName, maximum);
                // Only the first series for a name records a resolution. After the loop the cursor
                // sits on the last time step, so isTimeAvailable and getValueResolution are read
                // there.
                if (!maxResolutionMap.containsKey(variableName) && content.isTimeAvailable()) {
                    maxResolutionMap.put(variableName, content.getValueResolution());
                }
            }
        }
        // Runs even when tryCompacting is off, in which case the three statistics maps are empty.
        NetcdfUtils.fillCompactConstantsMap(maxValueMap, minValueMap, maxResolutionMap, DEFAULT_ALLOWED_INT_NUMBER_TYPES, compactConstantsMap);
    }

    /**
     * Returns how many steps have isTimeAvailable true, for example 3 of 5 steps; it leaves the
     * content cursor on the last step.
     */
    private static int getTimeLength(TimeSeriesContent content) {
        int timeLength = 0;
        for (int contentTimeIndex = 0; contentTimeIndex < content.getContentTimeCount(); contentTimeIndex++) {
            content.setContentTimeIndex(contentTimeIndex);
            if (content.isTimeAvailable()) {
                timeLength++;
            }
        }
        return timeLength;
    }

    /**
     * Defines, for each distinct variable name, its time dimension and variable, an optional
     * realization dimension, the data variable and its ancillary variables and attributes, before
     * the file is created.
     */
    private void createTimeSeriesDataVariables(TimeSeriesContent content, Map<String, Variable> forecastReferenceTimeVarProps, List<Integer> ensembleIndices) throws Exception {
        Set<String> timeVariableNames = new HashSet<>();

        //check whether station and parameter Id's have blank spaces.
        for (int timeSeriesNo = 0; timeSeriesNo < content.getTimeSeriesCount(); timeSeriesNo++) {
            content.setTimeSeriesIndex(timeSeriesNo);
            TimeSeriesHeader header = content.getTimeSeriesHeader();

            String locationId = header.getLocationId();
            final String parameterId = header.getParameterId();
            // A blank in either id raises IOException during definition, before create is called
            // and before any values are written.
            if (locationId.indexOf(' ') != -1) {
                throw new IOException(locationId + " is an invalid location Id. Location Id's should not have any blank spaces");
            }
            if (parameterId.indexOf(' ') != -1) {
                throw new IOException(parameterId + " is an invalid parameter Id. Parameter Id's should not have any blank spaces");
            }
            // Same naming as in fillMaps and fillParameterPropertyTypeMap, so the maps built there
            // are found here by this key.
            String variableName = parameterId + "_" + locationId;

            String timeUnit = NetcdfUtils.createTimeUnitString(content.getDefaultTimeZone());
            String timeVariableName = "time_" + variableName;
            // add returns false for a name already seen, so only the first series with a given
            // name defines the variables. Its time length sizes the time dimension that later
            // members of the same ensemble reuse.
            if (timeVariableNames.add(timeVariableName)) {
                Dimension timeDimension = NetcdfUtils.createSpecificTimeVariable(dataFile, timeLengths[timeSeriesNo], timeUnit, timeVariableName);
                ArrayList<Dimension> dimensionList = new ArrayList<>();
                dimensionList.add(timeDimension);
                boolean containsEnsembleData = NetcdfUtils.isPartOfEnsemble(header);
                if (containsEnsembleData) {
                    // The dimension order is time first, then realization, matching the
                    // time-by-member arrays built in getArray2D and filled in fillNetcdfArray.
                    Dimension realizationDimension = dataFile.addDimension("realization_" + variableName, ensembleIndices.size());
                    if (realizationDimension == null) {
                        throw new IllegalStateException("realizationDimension not initialized.");
                    }
                    dimensionList.add(realizationDimension);
                }
                float missingValue = NetcdfUtils.getFillValueForWritingDataVariable(content.getDefaultMissingValue());
                // A compacted variable is used only when compacting is on and
                // fillCompactConstantsMap produced constants for this name; otherwise a float
                // variable with the fill value is used.
                if (tryCompacting && compactConstantsMap.get(variableName) != null) {
                    NetcdfUtils.addCompactedVariable(header, dimensionList, variableName, null, compactConstantsMap, dataFile);
                } else {
                    NetcdfUtils.addVariable(dataFile, variableName, null, dimensionList, header, missingValue);
                }
                dataFile.addVariableAttribute(variableName, "non_equidistant", "true");
                dataFile.addVariableAttribute(variableName, "parameter_id", parameterId);
                dataFile.addVariableAttribute(variableName, "location_id", locationId);

                // Ancillary variables are added when any of the five switches is on;
                // addAncillaryVariables then picks the kinds per switch.
                if (includeComments || includeFlags || includeTSProperties || includeValueRanges || includeTimeRanges) {
                    addAncillaryVariables(dimensionList, variableName);
                }

                String coordinates = NetcdfUtils.getCoordinates(forecastReferenceTimeVarProps, header);
                dataFile.addVariableAttribute(variableName, "coordinates", coordinates);
                String cellMethod = NetcdfUtils.getCellMethod(header);
                // The method is stored with a "time: " prefix; for example, a cell method "mean"
                // becomes "time: mean".
                if (cellMethod != null && !cellMethod.isEmpty()) {
                    dataFile.addVariableAttribute(variableName, "cell_methods", "time: " + cellMethod);
                }
                if (containsEnsembleData) {
                    dataFile.addVariableAttribute(variableName, "ensemble", header.getEnsembleId());
                }
                // The XML attribute is only attempted when a decorator function is set, and it is
                // left out when the function returns null.
                if (variableDecoratorFunction != null) {
                    addTimeSeriesSetXmlAttribute(ensembleIndices, header, locationId, variableName);
                }
            }
        }
    }

    /**
     * parameterId here receives the full variable name. Each enabled kind adds its variable and
     * its short name, and the names go into one ancillary_variables attribute on the data
     * variable.
     */
    private void addAncillaryVariables(ArrayList<Dimension> dimensionList, String parameterId) {
        List<String> ancillaryVariables = new ArrayList<>();
        int count = 0;

        if (includeFlags) {
            NetcdfUtils.addAncillaryFlagVariable(dataFile, parameterId, null, dimensionList);
            ancillaryVariables.add("status_flag");
            count++;
        }
        if (includeValueRanges) {
            NetcdfUtils.addAncillaryValueMinVariable(dataFile, parameterId, dimensionList);
            ancillaryVariables.add("value_min");
            count++;
            NetcdfUtils.addAncillaryValueMaxVariable(dataFile, parameterId, dimensionList);
            ancillaryVariables.add("value_max");
            count++;
        }
        if (includeTimeRanges) {
            NetcdfUtils.addAncillaryTimeMinVariable(dataFile, parameterId, dimensionList);
            ancillaryVariables.add("time_start");
            count++;
            NetcdfUtils.addAncillaryTimeMaxVariable(dataFile, parameterId, dimensionList);
            ancillaryVariables.add("time_end");
            count++;
        }
        if (includeComments) {
            NetcdfUtils.addAncillaryCommentVariable(dataFile, parameterId, dimensionList);
            ancillaryVariables.add("comment_id");
            count++;
        }
        if (includeTSProperties) {
            // The property helper returns its own list of names, so count is reset to the list
            // size rather than incremented.
            ancillaryVariables.addAll(NetcdfUtils.addAncillaryTimeSeriesPropertyVariables(dataFile, parameterId, dimensionList, variablePropertyTypeMap)); // adds variableName_key_type_property
            count = ancillaryVariables.size();
        }
        // The attribute is added only when at least one ancillary variable was created.
        if (count > 0) {
            String[] ancVars = new String[count];
            NetcdfUtils.addAncillaryVariablesAttribute(dataFile, parameterId, ancillaryVariables.toArray(ancVars));
        }
    }

    /**
     * Builds a one-element header array holding the first header stored for the location, which
     * need not be this series' header, and attaches the XML made from it when there is any.
     */
    private void addTimeSeriesSetXmlAttribute(List<Integer> ensembleIndices, TimeSeriesHeader header, String locationId, String variableName) throws Exception {
        final int count = 1;
        final TimeSeriesHeader[] timeSeriesHeaders = new TimeSeriesHeader[count];
        timeSeriesHeaders[0] = locationMap.get(locationId);
        final String xml = variableDecoratorFunction.createXmlFromTimeSeriesHeader(header, timeSeriesHeaders, ensembleIndices);
        if (xml != null) {
            dataFile.addVariableAttribute(variableName, "timeseries_sets_xml", xml);
        }
    }

    /**
     * Writes every series' data into the variables defined earlier, then the shared comment
     * strings when comments are included.
     */
    private void writeData(TimeSeriesContent content, List<Integer> ensembleIndices, float missingValue, UniqueList<String> commentsVar) throws Exception {
        final Map<String, List<Integer>> ensembleVariablesMap = new HashMap<>();

        // When ensembles exist, non-member series are written at once and members are grouped by
        // variable name, to be written together after the loop.
        if (!ensembleIndices.isEmpty()) {
            for (int timeSeriesNo = 0; timeSeriesNo < content.getTimeSeriesCount(); timeSeriesNo++) {
                content.setTimeSeriesIndex(timeSeriesNo);
                final TimeSeriesHeader header = content.getTimeSeriesHeader();
                boolean isPartOfEnsemble = NetcdfUtils.isPartOfEnsemble(header);
                if (!isPartOfEnsemble) {
                    write1DVariable(content, missingValue, commentsVar, timeSeriesNo, header);
                } else {
                    addVariableToEnsembleMap(ensembleVariablesMap, timeSeriesNo, header);
                }
            }
            // Each group is written as one 2D block only after all series have been sorted into
            // groups.
            writeEnsembleVariables(content, ensembleIndices, missingValue, commentsVar, ensembleVariablesMap);
        } else { // No ensembles in file
            for (int timeSeriesNo = 0; timeSeriesNo < content.getTimeSeriesCount(); timeSeriesNo++) {
                content.setTimeSeriesIndex(timeSeriesNo);
                final TimeSeriesHeader header = content.getTimeSeriesHeader();
                write1DVariable(content, missingValue, commentsVar, timeSeriesNo, header);
            }
        }

        // Written last, after all comment ids were resolved against the same list.
        if (includeComments) {
            writeCommentData(commentsVar);
        }
    }

    /**
     * For each group of ensemble members sharing a variable name, fills shared time-by-member
     * arrays from all members and writes them once.
     */
    private void writeEnsembleVariables(TimeSeriesContent content, List<Integer> ensembleIndices, float missingValue, UniqueList<String> comments, Map<String, List<Integer>> ensembleVariablesMap) throws Exception {

        String timeUnit = NetcdfUtils.createTimeUnitString(content.getDefaultTimeZone());
        DateUnit dateUnit = new DateUnit(timeUnit);

        for (Map.Entry<String, List<Integer>> parameterIdEnsembleIndicesEntry : ensembleVariablesMap.entrySet()) {
            String parameterId = parameterIdEnsembleIndicesEntry.getKey();
            // The first member's available time count sizes all arrays in the group, matching the
            // time dimension defined from the first series of that name.
            int tsIndex = parameterIdEnsembleIndicesEntry.getValue().get(0);
            final int timeLen = timeLengths[tsIndex];
            ArrayDouble.D1 timeArray = new ArrayDouble.D1(timeLen);
            Array valueArray = getArray2D(ensembleIndices, timeLen, parameterId);
            ArrayByte.D2 statusArray = includeFlags ? new ArrayByte.D2(timeLen, ensembleIndices.size()) : null;
            ArrayShort.D2 commentArray = includeComments ? new ArrayShort.D2(timeLen, ensembleIndices.size()) : null;
            Map<Box<String, PropertyType>, Array> propertyArraysMap = includeTSProperties ? createProperties2DArraysMap(parameterId, timeLen, ensembleIndices.size()) : null;
            // The member column is the position in the group list, which follows time series
            // number order, not the value stored in ensembleIndices.
            for (int ensembleIndex = 0; ensembleIndex < parameterIdEnsembleIndicesEntry.getValue().size(); ensembleIndex++) {
                content.setTimeSeriesIndex(parameterIdEnsembleIndicesEntry.getValue().get(ensembleIndex));
                // Every member writes into the same time array, so the time values left at the end
                // are those of the last member in the group.
                fillNetcdfArray(content, missingValue, comments, dateUnit, timeArray, valueArray, statusArray, commentArray, ensembleIndex, propertyArraysMap, parameterId);
            }

            // The range arguments are null, so ensemble variables get no time or value range data;
            // writeVariable skips null range arrays.
            writeVariable(timeArray, null, null, valueArray, null, null, statusArray, commentArray, parameterId, propertyArraysMap);
        }
    }

    /**
     * Chooses the element type the same way as getArray, but with a second dimension sized to the
     * number of ensemble members.
     */
    private Array getArray2D(List<Integer> ensembleIndices, int len, String parameterId) {
        Array valueArray;
        if (tryCompacting && compactConstantsMap.get(parameterId) != null) {
            NumberType numberType = compactConstantsMap.get(parameterId).getNumberType();
            if (numberType == NumberType.INT8) {
                valueArray = new ArrayByte.D2(len, ensembleIndices.size());
            } else {
                valueArray = new ArrayShort.D2(len, ensembleIndices.size()); // NumberType == NumberType.INT16
            }
        } else {
            valueArray = new ArrayFloat.D2(len, ensembleIndices.size());
        }
        return valueArray;
    }

    /**
     * Groups series by getVarname plus "_" plus location id, keeping time series numbers in
     * ascending order within each group.
     */
    private void addVariableToEnsembleMap(Map<String, List<Integer>> ensembleVariablesMap, int timeSeriesNo, TimeSeriesHeader header) {
        String parameterId = getVarname(header) + "_" + header.getLocationId();
        List<Integer> list = ensembleVariablesMap.get(parameterId);
        if (list == null) {
            list = new ArrayList<>();
            ensembleVariablesMap.put(parameterId, list);
        }
        list.add(timeSeriesNo);
    }

    /**
     * Writes the comment strings into the variable named "comments", and converts the two NetCDF
     * errors the same way writeVariable does.
     */
    private void writeCommentData(UniqueList<String> commentsUniqueList) throws IOException {
        final ArrayObject commentsArr = NetcdfUtils.createCommentsArray(commentsUniqueList);
        try {
            dataFile.writeStringData("comments", commentsArr);
        } catch (IllegalArgumentException e) {
            log.error("Invalid variable name based on CF-conventions: comments");
            throw new IOException(e);
        } catch (InvalidRangeException e) {
            log.error("Invalid Range for variable with id:" + "comments");
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills one member column of the 2D arrays from the current series. Only steps with available
     * time are written, at consecutive rows starting at 0.
     */
    private void fillNetcdfArray(TimeSeriesContent content, float missingValue, UniqueList<String> comments, DateUnit dateUnit, ArrayDouble.D1 timeArr, Array valueArr,
                                 ArrayByte.D2 statusArray, ArrayShort.D2 commentArray, int index, Map<Box<String, PropertyType>, Array> propertyArraysMap, String parameterId) {
        // Row counter for the output arrays; it advances only on available steps, so 5 steps with
        // 2 unavailable fill rows 0 to 2.
        int contentTimeIndex = 0;
        int contentTimeCount = content.getContentTimeCount();
        for (int contentTimeNo = 0; contentTimeNo < contentTimeCount; contentTimeNo++) {
            content.setContentTimeIndex(contentTimeNo);
            if (content.isTimeAvailable()) {
                final Date date = new Date(content.getTime());
                timeArr.set(contentTimeIndex, dateUnit.makeValue(date));

                // 2D value array
                float value = content.getValue();
                // NaN becomes the fill value before packing, so the packed path sees it as
                // missing.
                value = Float.isNaN(value) ? missingValue : value;
                setValue2D(content, missingValue, valueArr, index, parameterId, contentTimeIndex, value);

                if (includeFlags) {
                    statusArray.set(contentTimeIndex, index, content.getFlag());
                }
                if (includeComments) {
                    // A null comment is looked up as the empty string.
                    String comment = !(content.getComment() == null) ? content.getComment() : "";
                    // indexOf returns -1 for a string not in the list, and that value is stored as
                    // is; the short cast also wraps any index above 32767.
                    int commentindex = comments.indexOf(comment);
                    commentArray.set(contentTimeIndex, index, (short) commentindex);
                }
                if (includeTSProperties) {
                    // The shared string list is passed so string properties are stored as indices
                    // into it.
                    NetcdfUtils.set2DPropertyValues(content, index, propertyArraysMap, contentTimeIndex, uniqueStringProperties);
                }
                contentTimeIndex++;
            }
        }
    }

    /**
     * Stores a value in a 2D array: floats unchanged, and packed types as round((value -
     * addOffset) / scaleFactor), with the type's minimum marking missing.
     */
    private void setValue2D(TimeSeriesContent content, float missingValue, Array valueArr, int index, String parameterId, int contentTimeIndex, float value) {
        if (valueArr instanceof ArrayFloat.D2) {
            ((ArrayFloat.D2) valueArr).set(contentTimeIndex, index, value);
        } else {
            CompactingConstants compactingConstants = compactConstantsMap.get(parameterId);
            float addOffset = compactingConstants.getAddOffset();
            float scaleFactor = compactingConstants.getScaleFactor();
            if (valueArr instanceof ArrayShort.D2) {
                // Example: addOffset 10, scaleFactor 0.5 and value 12.3 give (2.3 / 0.5) = 4.6,
                // rounded to 5, which unpacks to 12.5; a missing value stores -32768.
                short vall = Float.isNaN(value) || (value == missingValue) ? (short) -32768 :
                        (short) Math.round((value - addOffset) / scaleFactor);
                ((ArrayShort.D2) valueArr).set(contentTimeIndex, index, vall);
            } else if (valueArr instanceof ArrayByte.D2) {
                // Same packing into a byte, with -128 marking missing; the int from Math.round is
                // narrowed by the cast.
                byte vall = Float.isNaN(value) || (value == missingValue) ? (byte) -128 :
                        (byte) Math.round((value - addOffset) / scaleFactor);
                ((ArrayByte.D2) valueArr).set(contentTimeIndex, index, vall);
            }
        }
    }

    /**
     * Builds and writes the 1D arrays of one non-ensemble series: times, values, optional value
     * and time ranges, flags, comment ids and properties, all sized by the series' available time
     * count.
     */
    private void write1DVariable(TimeSeriesContent content, float missingValue, UniqueList<String> comments, int timeSeriesNo, TimeSeriesHeader header) throws Exception {
        String varNameTmp = getVarname(header);
        String locationId = header.getLocationId();
        // The variable name here is built with getVarname, like the ensemble grouping key; it must
        // equal the name the variables were defined under.
        String parameterId = varNameTmp + "_" + locationId;

        String timeUnit = NetcdfUtils.createTimeUnitString(content.getDefaultTimeZone());
        DateUnit dateUnit = new DateUnit(timeUnit);

        final int len = timeLengths[timeSeriesNo];
        ArrayDouble.D1 timeArr = new ArrayDouble.D1(len);

        int[] dims = {len};
        // A packed byte or short array when compacting applies to this name, otherwise floats.
        Array valueArr = getArray(dims, parameterId);
        // An array whose switch is off stays null; writeVariable checks the same switches before
        // writing.
        ArrayFloat.D1 valueMinArr = includeValueRanges ? new ArrayFloat.D1(len) : null;
        ArrayFloat.D1 valueMaxArr = includeValueRanges ? new ArrayFloat.D1(len) : null;
        ArrayDouble.D1 timeMinArr = includeTimeRanges ? new ArrayDouble.D1(len) : null;
        ArrayDouble.D1 timeMaxArr = includeTimeRanges ? new ArrayDouble.D1(len) : null;
        ArrayByte.D1 statusArray = includeFlags ? new ArrayByte.D1(len) : null;
        ArrayShort.D1 commentArray = includeComments ? new ArrayShort.D1(len) : null;
        Map<Box<String, PropertyType>, Array> propertyArraysMap = includeTSProperties ? createProperties1DArraysMap(parameterId, len) : null;

        // Packed row counter, as in fillNetcdfArray: only available steps take a row.
        int contentTimeIndex = 0;
        int contentTimeCount = content.getContentTimeCount();
        for (int contentTimeNo = 0; contentTimeNo < contentTimeCount; contentTimeNo++) {
            content.setContentTimeIndex(contentTimeNo);
            if (content.isTimeAvailable()) {
                final Date date = new Date(content.getTime());
                timeArr.set(contentTimeIndex, dateUnit.makeValue(date));
                if (includeTimeRanges) {
                    // Range times are stored as the content returns them, while the main time
                    // array goes through dateUnit.makeValue.
                    timeMinArr.set(contentTimeIndex, content.getRangeStartTime());
                    timeMaxArr.set(contentTimeIndex, content.getRangeEndTime());
                }
                // 1D value arrays
                float value = content.getValue();
                // NaN becomes the fill value, which setValue1D then treats as missing when
                // packing.
                value = Float.isNaN(value) ? missingValue : value;
                setValue1D(missingValue, parameterId, valueArr, contentTimeIndex, value);
                if (includeValueRanges) {
                    // Min and max fall back to the fill value only when the main value is NaN;
                    // otherwise the content's own min and max are stored.
                    value = Float.isNaN(content.getValue()) ? missingValue : content.getMinValue();
                    // The min and max arrays are floats, so setValue1D stores them unpacked even
                    // when the main value array is compacted.
                    setValue1D(missingValue, parameterId, valueMinArr, contentTimeIndex, value);
                    value = Float.isNaN(content.getValue()) ? missingValue : content.getMaxValue();
                    setValue1D(missingValue, parameterId, valueMaxArr, contentTimeIndex, value);
                }
                if (includeFlags) {
                    assert statusArray != null;
                    statusArray.set(contentTimeIndex, content.getFlag());
                }
                if (includeComments) {
                    String comment = !(content.getComment() == null) ? content.getComment() : "";
                    // Comment ids come from the shared list; an unknown comment stores -1.
                    int commentindex = comments.indexOf(comment);
                    assert commentArray != null;
                    commentArray.set(contentTimeIndex, (short) commentindex);
                }
                if (includeTSProperties) {
                    // Fills each property array at the packed row, writing -999 where this step
                    // lacks the property.
                    set1DPropertyValues(content, propertyArraysMap, contentTimeIndex);
                }
                contentTimeIndex++;
            }
        }
        // Writes all arrays under names derived from the variable name.
        writeVariable(timeArr, timeMinArr, timeMaxArr, valueArr, valueMinArr, valueMaxArr, statusArray, commentArray, parameterId, propertyArraysMap);
    }

    /**
     * 1D counterpart of setValue2D, using the same formula and missing markers, through the
     * generic Array setters by flat index.
     */
    private void setValue1D(float missingValue, String parameterId, Array valueArr, int index, float value) {
        // ArrayFloat.D1 is a subclass of ArrayFloat, so the float min and max arrays also take
        // this branch.
        if (valueArr instanceof ArrayFloat) {
            valueArr.setFloat(index, Float.isNaN(value) ? missingValue : value);
        } else {
            CompactingConstants compactingConstants = compactConstantsMap.get(parameterId);
            float addOffset = compactingConstants.getAddOffset();
            float scaleFactor = compactingConstants.getScaleFactor();
            if (valueArr instanceof ArrayShort) {
                // round((value - addOffset) / scaleFactor), narrowed to short; the fill value and
                // NaN both become -32768.
                short vall = Float.isNaN(value) || (value == missingValue) ? (short) -32768 :
                        (short) Math.round((value - addOffset) / scaleFactor);
                valueArr.setShort(index, vall);
            } else if (valueArr instanceof ArrayByte) {
                // Byte packing with -128 as the missing marker.
                byte vall = Float.isNaN(value) || (value == missingValue) ? (byte) -128 :
                        (byte) Math.round((value - addOffset) / scaleFactor);
                valueArr.setByte(index, vall);
            }
        }
    }

    /**
     * 1D version of getArray2D: byte for INT8, short for any other compact type, and float when
     * there are no compacting constants.
     */
    private Array getArray(int[] dims, String parameterId) {
        Array valueArr;
        if (tryCompacting && compactConstantsMap.get(parameterId) != null) {
            NumberType type = compactConstantsMap.get(parameterId).getNumberType();
            if (type == NumberType.INT8) {
                valueArr = new ArrayByte(dims);
            } else {
                valueArr = new ArrayShort(dims); // NumberType == NumberType.INT16
            }
        } else {
            valueArr = new ArrayFloat(dims);
        }
        return valueArr;
    }

    /**
     * Writes the given arrays to variables named after parameterId: "time_" plus the name for
     * times, the bare name for values, and the name plus a suffix for each ancillary kind. Writes
     * are guarded by the same switches used when defining them.
     */
    private void writeVariable(ArrayDouble.D1 timeArr, Array timeMinArr, Array timeMaxArr, Array valueArr, Array valueMinArr, Array valueMaxArr, ArrayByte statusArray,
                               ArrayShort commentArray, String parameterId, Map<Box<String, PropertyType>, Array> propertyArraysMap) throws IOException {
        try { // write data into variables
            String timeVariableName = "time_" + parameterId;
            dataFile.write(timeVariableName, timeArr); // time var
            dataFile.write(parameterId, valueArr); // value var
            // Flags and comment ids are written whenever their switch is on; the ensemble path and
            // the 1D path both create these arrays under the same switches.
            if (includeFlags) {
                dataFile.write(parameterId + "_status_flag", statusArray);
            }
            // Range arrays also need to be non-null, since the ensemble path passes null for them.
            if (includeValueRanges && valueMinArr != null) {
                dataFile.write(parameterId + "_value_min", valueMinArr);
            }
            if (includeValueRanges && valueMaxArr != null) {
                dataFile.write(parameterId + "_value_max", valueMaxArr);
            }
            if (includeTimeRanges && timeMinArr != null) {
                dataFile.write(parameterId + "_time_start", timeMinArr);
            }
            if (includeTimeRanges && timeMaxArr != null) {
                dataFile.write(parameterId + "_time_end", timeMaxArr);
            }
            if (includeComments) {
                dataFile.write(parameterId + "_comment_id", commentArray);
            }
            // With properties enabled but none present, the map is empty and only the shared
            // string values would be written.
            if (includeTSProperties && propertyArraysMap != null) {
                writePropertyValues(parameterId, propertyArraysMap);
            }
        } catch (IllegalArgumentException e) {
            // A rejected name becomes an IOException, while an out-of-range write becomes an
            // unchecked RuntimeException.
            log.error("Invalid variable name based on CF-conventions: " + parameterId);
            throw new IOException(e);
        } catch (InvalidRangeException e) {
            log.error("Invalid Range for variable with id:" + parameterId);
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the shared string property values, then one variable per property key and type pair
     * of this variable.
     */
    private void writePropertyValues(String variableName, Map<Box<String, PropertyType>, Array> propertyArraysMap) throws IOException, InvalidRangeException {
        // This runs on every call, so the shared string variable is written again for each
        // variable with the same content.
        if (uniqueStringProperties != null && !uniqueStringProperties.isEmpty()) { // write all string properties values in one variable
            int noStringPropertyValues = uniqueStringProperties.size();
            // One row per unique string, padded to the longest length; characters past a shorter
            // string keep the array's initial value.
            Array arrayString = new ArrayChar.D2(noStringPropertyValues, maxStringPropertyValueLength);
            for (int i = 0; i < noStringPropertyValues; i++) {
                char[] stringChars = uniqueStringProperties.get(i).toCharArray();
                for (int j = 0; j < stringChars.length; j++) {
                    ((ArrayChar.D2) arrayString).set(i, j, stringChars[j]);
                }
            }
            dataFile.write("string_property_values", arrayString);
        }

        // Names follow variable_key_string_index_property for strings and
        // variable_key_typeName_property for other types.
        for (Map.Entry<Box<String, PropertyType>, Array> keyTypePair : propertyArraysMap.entrySet()) { // write all other properties into separate variables
            PropertyType type = keyTypePair.getKey().getObject1();
            if (type == PropertyType.STRING) {
                dataFile.write(variableName + "_" + keyTypePair.getKey().getObject0() + "_string_index_property", keyTypePair.getValue());
            } else {
                dataFile.write(variableName + "_" + keyTypePair.getKey().getObject0() + "_" + type.getName() + "_property", keyTypePair.getValue());
            }
        }
    }

    /**
     * Allocates one array of length len per property key and type pair of the variable, with the
     * element type chosen by NetcdfUtils from the property type. It returns an empty map when the
     * variable has no properties.
     */
    private Map<Box<String, PropertyType>, Array> createProperties1DArraysMap(String variableName, int len) {
        Map<Box<String, PropertyType>, Array> propertyArraysMap = new HashMap<>();
        Set<Box<String, PropertyType>> propertyKeysTypes = variablePropertyTypeMap.get(variableName);
        if (propertyKeysTypes == null) { // no properties present for given variable ( and thus no arrays needed)
            return propertyArraysMap;
        }
        for (Box<String, PropertyType> keyTypePair : propertyKeysTypes) {
            propertyArraysMap.put(keyTypePair, NetcdfUtils.get1DArrayForPropertyType(keyTypePair.getObject1(), len));
        }
        return propertyArraysMap;
    }

    /**
     * 2D counterpart sized time by member count, returning an empty map for variables without
     * properties.
     */
    private Map<Box<String, PropertyType>, Array> createProperties2DArraysMap(String variableName, int len, int size) {
        Map<Box<String, PropertyType>, Array> propertyArraysMap = new HashMap<>();
        Set<Box<String, PropertyType>> propertyKeysTypes = variablePropertyTypeMap.get(variableName);
        if (propertyKeysTypes == null) { // no properties present for given variable ( and thus no arrays needed)
            return propertyArraysMap;
        }
        for (Box<String, PropertyType> keyTypePair : propertyKeysTypes) {
            propertyArraysMap.put(keyTypePair, NetcdfUtils.get2DArrayForPropertyType(keyTypePair.getObject1(), len, size));
        }
        return propertyArraysMap;
    }


    /**
     * Copies the current step's properties into row i of each property array, looking each key up
     * by name in the step's properties.
     */
    private void set1DPropertyValues(TimeSeriesContent content, Map<Box<String, PropertyType>, Array> propertyArraysMap, int i) {
        Properties dataProperties = content.getProperties();
        for (Map.Entry<Box<String, PropertyType>, Array> propertyArrayEntry : propertyArraysMap.entrySet()) {
            String propertyKey = propertyArrayEntry.getKey().getObject0();
            PropertyType propertyType = propertyArrayEntry.getKey().getObject1();
            Array array = propertyArrayEntry.getValue();
            int propertyIndex = dataProperties.indexOf(propertyKey);
            // A key found elsewhere in the variable but absent at this step gets the missing
            // marker -999, or -1 for booleans.
            if (propertyIndex == -1) { // current timeseries does not contain this property, therefore include missing value
                setMissingPropertyValue1D(-999.0f, i, array, propertyType);
                continue;
            }
            if (array == null) {
                throw new IllegalStateException("No array found for " + propertyKey + ", should have been created before");
            }

            switch (propertyType) {
                // A string is stored as its index in the shared unique list, which
                // writePropertyValues writes as the lookup table.
                case STRING:
                    ((ArrayInt.D1) array).set(i, uniqueStringProperties.indexOf(dataProperties.getString(propertyIndex)));
                    break;
                case INT:
                    ((ArrayInt.D1) array).set(i, dataProperties.getInt(propertyIndex));
                    break;
                case FLOAT:
                    ((ArrayFloat.D1) array).set(i, dataProperties.getFloat(propertyIndex));
                    break;
                case DOUBLE:
                    ((ArrayDouble.D1) array).set(i, dataProperties.getDouble(propertyIndex));
                    break;
                // Booleans are stored as 1 or 0, leaving -1 free for missing.
                case BOOLEAN:
                    ((ArrayByte.D1) array).set(i, (byte) (dataProperties.getBool(propertyIndex) ? 1 : 0));
                    break;
                case DATE_TIME:
                    ((ArrayDouble.D1) array).set(i, dataProperties.getDateTime(propertyIndex));
                    break;
                default:
                    throw new RuntimeException("unknown switch");
            }
        }
    }

    /**
     * Writes the missing marker converted to each array's type: -999 as int for STRING and INT,
     * -999.0 for FLOAT, DOUBLE and DATE_TIME, and -1 for BOOLEAN.
     */
    private static void setMissingPropertyValue1D(float missingValue, int i, Array array, PropertyType propertyType) {
        switch (propertyType) {
            case STRING:
                ((ArrayInt.D1) array).set(i, (int) missingValue);
                break;
            case INT:
                ((ArrayInt.D1) array).set(i, (int) missingValue);
                break;
            case FLOAT:
                ((ArrayFloat.D1) array).set(i, missingValue);
                break;
            case DOUBLE:
                ((ArrayDouble.D1) array).set(i, missingValue);
                break;
            case BOOLEAN:
                ((ArrayByte.D1) array).set(i, (byte) (-1));
                break;
            case DATE_TIME:
                ((ArrayDouble.D1) array).set(i, (long) missingValue);
                break;
            default:
                throw new RuntimeException("unknown switch");
        }
    }
}

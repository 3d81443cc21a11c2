/*
 * Imports scalar time series from a netCDF file into a TimeSeriesContentHandler, one series per
 * variable, station and optional ensemble member. parse walks every variable that is neither a
 * coordinate nor an ancillary variable. For each it resolves the time variable, the station
 * dimension and the realization dimension, and it skips variables with more significant dimensions
 * than a scalar series allows. Values are read whole or in time chunks through readVariableValues,
 * which splits them per station and member and passes them to the write methods; these set a
 * header and call setValues for each time step. The comment and string property tables are read
 * once per file and shared by every variable, and currentReferenceTime must be set before
 * readTimes converts times.
 */
package nl.ixvodex.netcdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.Variable;
import ucar.nc2.constants.AxisType;
import ucar.nc2.dataset.NetcdfDataset;
import ucar.nc2.units.DateUnit;

/**
 * Reads scalar time series from a netcdf file, optionally per station and per ensemble member.
 */
public class NetcdfScalarTimeSeriesParser extends NetcdfTimeSeriesAbstractParser {
    private static final Logger log = LogManager.getLogger();
    /**
     * Placeholder location id used when a variable has no usable station ids; getHeader and
     * isLocationAndParameterWanted both treat it as having no location.
     */
    private static final String STATION_NONE = "STATION_NONE";
    /**
     * Base for time values whose unit has no date origin, and the value makeDate returns for NaN
     * times; parse replaces the construction-time value with one derived from timeZero before any
     * times are read.
     */
    private long currentReferenceTime = System.currentTimeMillis();
    private int activeEnsembleMemberIndex = -1;

    /**
     * Each variable is handled on its own. A variable is skipped when it has no time variable, no
     * time dimension, a time length that differs from its converted times, too many significant
     * dimensions, or an ancillary_variables entry that does not resolve.
     */
    @Override
    void parse(final TimeSeriesContentHandler handler) throws Exception {

        // set default reference time to hour
        currentReferenceTime = DateUtils.floorTime(timeZero, (long) (-handler.getDefaultTimeZone().getOffset(timeZero)), 3600000L);

        // Wraps netcdfFile so that the NetcdfUtils helpers needing a dataset can be called; the
        // variable loop below still iterates the plain file.
        final NetcdfDataset dataset = new NetcdfDataset(netcdfFile);
        // read station variable if there is one
        final Variable stationVar = NetcdfUtils.getTimeSeriesIdVariable(dataset);

        // string property values can be specified if available
        final char[][] comments;
        final char[][] stringPropertyValues;

        // Read once per file; each variable starts from a copy of these ids, because the
        // 'stations' fallback below may replace them for that variable.
        final String[] fileStationIds = NetcdfUtils.readStationIds(dataset, stationVar); //loads the locationIds of the stations ! i.e. 11A,42J ...
        // Name of the first dimension of the station id variable, or null when there is none; it
        // is matched by name against each variable's dimensions.
        final String fileStationDimName = findStationDimensionName(stationVar);
        String[] stationIds;
        String stationDimName;

        int stationDimIndex;
        int ensDimIndex;
        int timeDimIndex;

        //process the ensemble variable
        String[] ensembleStringMemberNames;
        boolean ensembleMemberIndexIsText;

        // Both tables are read once and shared by all variables; comment_id values and string
        // property values are row indices into them.
        comments = readComments();
        stringPropertyValues = readStringPropertyValues();
        List<Variable> ancillaryVariables;
        long[] convertedTimeArray;

        boolean timeVariableFound = false;
        boolean scalarVariableFound = false;
        // Cached so debug message strings are only built when debug logging is on.
        boolean importVerbose = log.isDebugEnabled();

        // import all known time series variables
        for (Variable var : netcdfFile.getVariables()) {
            // Coordinate and ancillary variables are never imported as series themselves;
            // ancillary ones are read together with the variable that names them.
            if (var.isCoordinateVariable()
                    || NetcdfUtils.isAncillaryVariable(netcdfFile, var)) {
                continue;
            }

            // First asks for the time variable explicitly linked to this variable, then falls back
            // to the dimension variable of its time axis.
            Variable timeVar = NetcdfUtils.getTimeVariableForVariable(var, dataset);

            if (null == timeVar) {
                timeVar = NetcdfUtils.getDimensionVariable(dataset, var, AxisType.Time, NetcdfUtils.findTimeDimensionIndex(var));
            }
            if (timeVar == null) continue;

            timeVariableFound = true;
            // Forecast reference time for this variable; getHeader sets it as the forecast time
            // unless it equals Long.MIN_VALUE.
            long referenceTime = NetcdfUtils.getForecastReferenceTime(var, netcdfFile);
            // Times for the full time axis, in epoch milliseconds; chunked reads index into this
            // array using their time offset.
            convertedTimeArray = readTimes(timeVar);

            int[] shape = var.getShape();
            //search for time dimension index
            timeDimIndex = var.findDimensionIndex(timeVar.getFullName());
            // The time variable is looked up by name among the variable's own dimensions, so a
            // time variable that is not one of them makes the variable unusable.
            if (timeDimIndex < 0) {
                log.warn("Variable " + var.getFullName() + " has no time dimension and cannot be imported");
                continue;
            }
            int numTimeSteps = shape[timeDimIndex];
            // Every time step needs exactly one converted time, otherwise values and times could
            // not be paired by index.
            if (convertedTimeArray.length != numTimeSteps) {
                log.error("convertedTimeArray.length !=numTimeSteps  !? Variable:" + var.getFullName());
                continue;
            }

            // Reset used station dimension from previous variable
            stationIds = fileStationIds != null ? fileStationIds.clone() : null;
            // Reset for each variable, because the 'stations' fallback below can change both the
            // ids and the dimension name for one variable only.
            stationDimName = fileStationDimName;

            // dimension var is optional indication of stations, may not exist
            if (stationDimName != null) {
                // Position of the station dimension in this variable, or -1 when the variable does
                // not use it.
                stationDimIndex = NetcdfUtils.findDimensionIndex(var, new String[]{stationDimName});

            } else {
                // if there is a variable indicating stations or not
                // e.g. LOcationCount and no stationId variable exist,
                // the stations dimension is always named 'stations'
                stationDimIndex = NetcdfUtils.findDimensionIndex(var, new String[]{"stations"});
                // Ids are read from the 'stations' dimension variable only when both the dimension
                // and such a variable exist; otherwise the file-level ids, possibly null, are
                // kept.
                if (stationDimIndex != -1) {
                    // There is a stations dimension in the variable, is the dimension a variable too containing the station ids ?
                    Variable stationDimVar = NetcdfUtils.findVariableByDimensionName(dataset, "stations", false);
                    if (stationDimVar != null) {
                        stationIds = NetcdfUtils.readStationIds(dataset, stationDimVar); //possible null, then: no station id
                        stationDimName = "stations";
                    }
                }
            }

            //check variable realization
            ensDimIndex = -1;
            // These defaults mean no ensemble: no member names, text member ids, and ensDimIndex
            // -1.
            ensembleStringMemberNames = null;
            ensembleMemberIndexIsText = true;
            // A variable with a dimension whose name starts with 'realization' marks the ensemble
            // members.
            Variable ensVar = NetcdfUtils.findVariableByDimensionPrefix(dataset, var, "realization");

            if (ensVar != null) {
                // INT realization values are later parsed back to integers and set as the ensemble
                // member index; all other types are set as member id text.
                if (ensVar.getDataType() == DataType.INT) {
                    //if  realization is saved as Int then the enseble names will be the indices of the ensembles
                    ensembleMemberIndexIsText = false;
                }
                // The ensemble dimension is first looked up by the realization variable's full
                // name and then by prefix, so a dimension with a different name still matches.
                ensDimIndex = NetcdfUtils.findDimensionIndex(var, new String[]{ensVar.getFullName()});
                if (ensDimIndex == -1) {
                    ensDimIndex = NetcdfUtils.findDimensionByPrefix(var, "realization");
                }
                // Member names are only read when the variable really has the ensemble dimension;
                // otherwise ensDimIndex stays -1 and the non-ensemble paths are taken.
                if (ensDimIndex != -1) {
                    ensembleStringMemberNames = readEnsembleDimension(ensVar);
                }
            }

            // Allowed significant dimensions: time and station, plus realization when a
            // realization variable was found.
            int expectedDims = ensVar == null ? 2 : 3;

            // Example: dimensions (time 24, stations 10, height 1) without an ensemble count 2,
            // because length-1 dimensions are ignored, so the variable is imported; with height 5
            // the count is 3 and it is skipped.
            if (getDimensionCount(var, stationDimIndex, ensDimIndex, timeDimIndex) > expectedDims) {
                if (importVerbose)
                    log.debug(var.getFullName() + " can not be imported with scalar time series parser, too many dimensions, use the vertical profile parser or spectrum parser " + var.getDimensionsString());
                continue;
            }
            // Passed, together with timeVariableFound, to logImportStatus once every variable has
            // been processed.
            scalarVariableFound = true;
            if (importVerbose)
                log.debug("Started import of " + var.getFullName());

            StandardName standardName = NetcdfUtils.getStandardName(var);
            // These three are applied in setValues: a value equal to the missing value becomes
            // NaN, any other becomes value * scaleFactor + offSet.
            float missingValueNumerical = NetcdfUtils.getMissingValueFloat(var);
            float scaleFactor = NetcdfUtils.getScaleFactor(var);
            float offSet = NetcdfUtils.getOffSet(var);
            // Set on the handler once per variable, before any of its series are written.
            handler.setValueResolution(NetcdfUtils.getValueResolution(var, netcdfFile));

            //Adjust station ids if needed
            if (stationIds == null || stationIds.length == 0 || (stationDimIndex == -1 && stationIds.length != 1))
                stationIds = new String[]{STATION_NONE};

            // A set, so a problem repeated for many stations or members appears only once in the
            // single warning logged after the variable is done.
            final HashSet<String> importErrorMessages = new HashSet<String>(); // collect all messages
            // During the import of this variable

            //read all ancillary data for this netcdf variable, i.e. flags...
            ancillaryVariables = getAncillaryVariablesList(var);
            // A null list means one ancillary_variables name did not resolve, and the whole
            // variable is then skipped rather than imported without that data.
            if (ancillaryVariables == null) continue; // ancillary tag points to variable which doenst exist

            // 100 * 10^6 bytes; variables estimated at this size or more are read in time chunks.
            long maximumReadSize = (long) (100 * Math.pow(10, 6)); //100MB

            // The estimate counts four bytes per element, which is the size of the float values
            // read later; the declared data type is not consulted.
            long bytesData = var.getSize() * 4;


            // All zeros; on the chunked path only the time entry of this array is moved forward
            // per chunk, and the others stay 0.
            int[] origins = new int[shape.length]; //always start from index 0 as origin

            //For large chunks of data divide the timeVar olumes into smaller chunks, so it does not overload memory
            if (bytesData < maximumReadSize) {
                // Small variables are read in one call with timeOffset 0, so local time step i
                // maps straight to convertedTimeArray[i].
                readVariableValues(handler, comments, stringPropertyValues, var, referenceTime, convertedTimeArray, shape, timeDimIndex, numTimeSteps, stationIds, stationDimName, stationDimIndex, ensDimIndex, ensembleStringMemberNames, ensembleMemberIndexIsText, standardName,
                        missingValueNumerical, scaleFactor, offSet, importErrorMessages, ancillaryVariables, origins, 0);
            } else {
                readVariableValuesInChunks(handler, comments, stringPropertyValues, var, referenceTime, convertedTimeArray, timeDimIndex, numTimeSteps, stationIds, stationDimName, stationDimIndex,
                        ensDimIndex, ensembleStringMemberNames, ensembleMemberIndexIsText, standardName, missingValueNumerical, scaleFactor, offSet,
                        importErrorMessages, ancillaryVariables, maximumReadSize, bytesData, origins);
            }

            // if there are some importWarnings during this variable import log it
            if (!importErrorMessages.isEmpty()) {
                // One warning per variable, with all collected messages joined by '&'.
                log.warn("Import.Warn: Problems during import of "
                        + var.getFullName() + " in file " + dataset.getLocation()
                        + " because " +
                        TextUtils.join(importErrorMessages, '&'));
            }

            if (importVerbose)
                log.debug("Import " + var.getFullName() + " finished");
        }//end of import variable check

        NetcdfUtils.logImportStatus(timeVariableFound, scalarVariableFound, netcdfFile);
    }

    /**
     * Splits the time axis into equal chunks and reads each through readVariableValues, with the
     * other dimensions read in full. Example: numTimeSteps 1000, bytesData 250,000,000 and
     * maximumReadSize 100,000,000 give an integer ratio of 2, so chunkStepCount is 500 and
     * totalChunks is 2; the loop reads steps 0 to 499 and the final call reads 500 to 999.
     */
    private void readVariableValuesInChunks(TimeSeriesContentHandler handler, char[][] comments, char[][] stringPropertyValues, Variable var, long referenceTime,
                                            long[] convertedTimeArray, int timeDimIndex, int numTimeSteps, String[] stationIds, String stationDimName, int stationDimIndex,
                                            int ensDimIndex, String[] ensembleMemberNames, boolean ensembleMemberIndexIsText, StandardName standardName, float missingValueNumerical, float scaleFactor, float offSet, HashSet<String> importErrorMessages,
                                            List<Variable> ancillaryVariables, long maximumReadSize, long bytesData, int[] origins) throws Exception {

        // The byte ratio uses integer division, and bytesData is at least maximumReadSize here, so
        // the divisor is at least 1; Math.max keeps at least one step per chunk when the ratio
        // exceeds the step count. Example: 7 steps with ratio 3 give 7 / 3 = 2 steps per chunk and
        // ceil(7 / 2) = 4 chunks.
        int chunkStepCount = (int) Math.max(1, numTimeSteps / (bytesData / maximumReadSize));
        int totalChunks = (int) Math.ceil(numTimeSteps / (double) chunkStepCount);
        // Shape used for every chunk read; only its time length is changed between reads.
        int[] chunkedShape = var.getShape();
        chunkedShape[timeDimIndex] = chunkStepCount;

        // Every chunk except the last has chunkStepCount steps; each read passes chunkOffset as
        // timeOffset so setValues looks up the right absolute times and ancillary values.
        for (int i = 0; i < totalChunks - 1; i++) {
            int chunkOffset = chunkStepCount * i;
            origins[timeDimIndex] = chunkOffset; //move the origins one imports time step further
            readVariableValues(handler, comments, stringPropertyValues, var, referenceTime, convertedTimeArray, chunkedShape, timeDimIndex, chunkStepCount, stationIds, stationDimName, stationDimIndex,
                    ensDimIndex, ensembleMemberNames, ensembleMemberIndexIsText, standardName, missingValueNumerical, scaleFactor, offSet, importErrorMessages, ancillaryVariables, origins, chunkOffset);
        }

        //the last chunk may have fewer time steps
        int offsetTimeDimensionSize = numTimeSteps - (chunkStepCount * (totalChunks - 1));

        // In the 7-step example the loop covers steps 0 to 5, so this last read has length 1 at
        // origin 6.
        chunkedShape[timeDimIndex] = offsetTimeDimensionSize;
        int chunkOffset = numTimeSteps - offsetTimeDimensionSize;
        origins[timeDimIndex] = chunkOffset;
        readVariableValues(handler, comments, stringPropertyValues, var, referenceTime, convertedTimeArray, chunkedShape, timeDimIndex, offsetTimeDimensionSize, stationIds, stationDimName, stationDimIndex,
                ensDimIndex, ensembleMemberNames, ensembleMemberIndexIsText, standardName, missingValueNumerical, scaleFactor, offSet, importErrorMessages, ancillaryVariables, origins, chunkOffset);
    }


    /**
     * Reads one block given by origins and shape and routes it to the write methods. A
     * non-equidistant variable gives series whose location and parameter come from the variable
     * itself. An equidistant one gives one series per station id, each split further per ensemble
     * member when ensDimIndex is set. timeOffset is the absolute index of the block's first time
     * step.
     */
    private void readVariableValues(TimeSeriesContentHandler handler, char[][] comments, char[][] stringPropertyValues, Variable var, long referenceTime,
                                    long[] convertedTimeArray, int[] shape, int timeDimIndex, int numTimeSteps, String[] stationIds, String stationDimName,
                                    int stationDimIndex, int ensDimIndex, String[] ensembleMemberNames, boolean ensembleMemberIndexIsText, StandardName standardName,
                                    float missingValueNumerical, float scaleFactor, float offSet, HashSet<String> importErrorMessages, List<Variable> ancillaryVariables, int[] origins, int timeOffset) throws Exception {

        // Only the block is read; numTimeSteps is the block's time length, which the write methods
        // check against the length of each series array.
        Array timeSeriesReadArray = var.read(origins, shape);
        // Read data
        if (NetcdfUtils.isNonEquidistant(var)) {
            //TODO CHECK TIMEOFFFSET AT THIS POINT FOR NONEQUID
            // Variable is non-equidistant. The result from get1Dvalue can be directly injected into dataReceiver.
            String locationId = null, parameterId = null;
            // Without a header factory, a missing location and parameter ends this read; with one,
            // the ids may stay null and are passed on to the factory together with the variable.
            if (timeSeriesHeaderFactory == null) {
                final Box locationAndParameter = NetcdfUtils.getLocationAndParameter(var, stationIds);
                if (locationAndParameter == null) return; // There was invalid info on location and parameter
                locationId = (String) locationAndParameter.getObject0();
                parameterId = (String) locationAndParameter.getObject1();
            } else {
                final Box locationAndParameter = NetcdfUtils.getLocationAndParameter(var, stationIds);
                if (null != locationAndParameter) {
                    locationId = (String) locationAndParameter.getObject0();
                    parameterId = (String) locationAndParameter.getObject1();
                }
            }

            // With no wanted-header filter every series passes; see isLocationAndParameterWanted.
            if (isLocationAndParameterWanted(locationId, parameterId)) {

                // getHeader returns null when a header factory is set, and the write methods then
                // let the factory set the header instead.
                DefaultTimeSeriesHeader header = getHeader(var, referenceTime, parameterId, standardName, locationId, stationDimName);

                //point variable so read all time steps of A VARIABLE
                if (ensDimIndex == -1) {
                    // The whole block is flattened into one float array and passed as station
                    // index 0; writeDataSingleStation only writes it when its length equals
                    // numTimeSteps.
                    Map<Variable, AncillaryVariable> ancillaryValuesMap = getAncillaryValuesMap(timeDimIndex, stationDimIndex, -1, ancillaryVariables); // possibilities are comments, flags  etc
                    writeDataSingleStation(handler, comments, stringPropertyValues, var, referenceTime, convertedTimeArray,
                            numTimeSteps, parameterId, missingValueNumerical, scaleFactor, offSet, 0, locationId,
                            importErrorMessages, (float[]) timeSeriesReadArray.get1DJavaArray(Float.class), ancillaryValuesMap, header, timeOffset);
                } else {
                    //WRITE ensemble data  aka waterLevelEns based
                    Map<Variable, AncillaryVariable> ancillaryValuesMap = getAncillaryValuesMap(timeDimIndex, stationDimIndex, ensDimIndex, ancillaryVariables); // possibilities are comments, flags  etc

                    // Rows are ensemble members, because writeEnsembleDataSingleStation reads
                    // values2D[ensembleIndex] as the time steps of one member.
                    float[][] values2D = NetcdfUtils.getFloatValues2D(timeSeriesReadArray, timeDimIndex, ensDimIndex);

                    writeEnsembleDataSingleStation(handler, comments, stringPropertyValues, var, referenceTime, convertedTimeArray, numTimeSteps, ensembleMemberNames, ensembleMemberIndexIsText,
                            parameterId, missingValueNumerical, scaleFactor, offSet, 0, locationId, importErrorMessages, header, values2D, ancillaryValuesMap, stationDimIndex, timeOffset);
                }
            }
        } else {  // Variable is equiditant. Use other injection method.
            Map<Variable, AncillaryVariable> ancillaryValuesMap;
            // Below, values2D rows are indexed by station, each row holding the time steps of one
            // station.
            if (ensDimIndex == -1) {
                //Get th eordered 2d data i.e. time-station
                float[][] values2D = NetcdfUtils.getFloatValues2D(timeSeriesReadArray, timeDimIndex, stationDimIndex);
                // A null array from getFloatValues2D leaves this block unimported without a log
                // line.
                if (null == values2D) return;
                // read remaining variables. These can be comments, flags etc for the given Volume
                ancillaryValuesMap = getAncillaryValuesMap(timeDimIndex, stationDimIndex, -1, ancillaryVariables); // possibilities are comments, flags  etc
                // Start loop over all locations
                for (int indexStation = 0; indexStation < stationIds.length; indexStation++) {
                    // The parameter id is taken from the variable and
                    // variableIdentificationMethod, not from the station.
                    String externalParameterId = NetcdfUtils.getExternalParameterId(var, variableIdentificationMethod);
                    // prepare call to setLocationAndParameter
                    String locationId = stationIds[indexStation];
                    // Check if current time series is wanted before setLocationAndParameter
                    if (isLocationAndParameterWanted(locationId, externalParameterId)) {
                        // Each station gets its own header from getHeader, so location ids differ
                        // per series while unit, standard name and forecast time are shared.
                        writeDataSingleStation(handler, comments, stringPropertyValues, var, referenceTime, convertedTimeArray,
                                numTimeSteps, externalParameterId, missingValueNumerical, scaleFactor, offSet, indexStation, locationId,
                                importErrorMessages, values2D[indexStation], ancillaryValuesMap, getHeader(var, referenceTime, externalParameterId, standardName, locationId, stationDimName), timeOffset);
                    }
                }
            } else {  // ensembles
                // The code below indexes values3D as [station][member][time step].
                float[][][] values3D = NetcdfUtils.getFloatValues3D(timeSeriesReadArray, stationDimIndex, ensDimIndex);
                // read remaining variables. These can be comments, flags etc for the given Volume
                ancillaryValuesMap = getAncillaryValuesMap(timeDimIndex, stationDimIndex, ensDimIndex, ancillaryVariables); // possibilities are comments, flags  etc
                // Start loop over all locations
                for (int indexStation = 0; indexStation < stationIds.length; indexStation++) {
                    String externalParameterId = NetcdfUtils.getExternalParameterId(var, variableIdentificationMethod);
                    // prepare call to setLocationAndParameter
                    String locationId = stationIds[indexStation];
                    // Check if current time series is wanted before setLocationAndParameter
                    if (isLocationAndParameterWanted(locationId, externalParameterId)) {
                        // For each wanted station the member rows go to
                        // writeEnsembleDataSingleStation, which writes one series per member name.
                        float[][] values2DPerStation = values3D[indexStation];
                        writeEnsembleDataSingleStation(handler, comments, stringPropertyValues, var, referenceTime, convertedTimeArray, numTimeSteps, ensembleMemberNames, ensembleMemberIndexIsText,
                                externalParameterId, missingValueNumerical, scaleFactor, offSet, indexStation, locationId, importErrorMessages,
                                getHeader(var, referenceTime, externalParameterId, standardName, locationId, stationDimName), values2DPerStation, ancillaryValuesMap, stationDimIndex, timeOffset);
                    }
                }
            }
        }//ens
    }


    /**
     * @param stationDimension  index of the stationDimensionIndex index in any given dimensions structure
     * @param ensembleDimension index of the ensemble index in any given dimensions structure
     * @param timeDimension     index of the time index in any given dimensions structure
     * @return the count of the station, time and realization dimensions plus all other dimensions with a length other than 1
     */
    private static int getDimensionCount(Variable var, int stationDimension, int ensembleDimension, int timeDimension) {
        int count = 0;
        List<Dimension> dimensions = var.getDimensions();
        int n = dimensions.size();
        for (int i = 0; i < n; i++) {
            // A -1 for an absent station or ensemble dimension never matches a position, so that
            // dimension counts only when its length is not 1.
            if (i == stationDimension || i == ensembleDimension || i == timeDimension || dimensions.get(i).getLength() != 1) {
                count++;
            }
        }
        return count;
    }


    /**
     * Loads the 'string_property_values' table, whose rows are addressed by the integer values of
     * string-typed property ancillary variables; an absent variable gives an empty table.
     */
    private char[][] readStringPropertyValues() throws Exception {
        Variable stringPropertyValueDimensionVariable = netcdfFile.findVariable("string_property_values");
        char[][] stringPropertyValues = Clasz.charArrays.emptyArray();
        if (null != stringPropertyValueDimensionVariable)
            stringPropertyValues = NetcdfUtils.read1DStringValuesAs2DCharArray(stringPropertyValueDimensionVariable);
        return stringPropertyValues;
    }

    /**
     * Loads the 'comments' table, whose rows are addressed by *_comment_id ancillary values; an
     * absent variable gives an empty table.
     */
    private char[][] readComments() throws Exception {
        Variable stringPropertyValueDimensionVariable = netcdfFile.findVariable("comments");
        char[][] comments = Clasz.charArrays.emptyArray();
        if (null != stringPropertyValueDimensionVariable)
            comments = NetcdfUtils.read1DStringValuesAs2DCharArray(stringPropertyValueDimensionVariable);
        return comments;
    }

    /**
     * Builds a header for a single series only when no header factory is configured; otherwise it
     * returns null and the write methods set headers through the factory.
     */
    private DefaultTimeSeriesHeader getHeader(Variable var, long referenceTime, String parameterId, StandardName standardName, String locationId, String stationDimName) {
        DefaultTimeSeriesHeader header = null;
        if (timeSeriesHeaderFactory == null) {
            header = new DefaultTimeSeriesHeader();

            // STATION_NONE is never written as a location id; 'DEFAULT' is used instead, but only
            // when the variable has a station dimension name, otherwise the location stays unset.
            if (!locationId.equals(STATION_NONE)) {
                header.setLocationId(locationId);
            } else {
                // empty station only set default location id if station dimension exists
                if (stationDimName != null)
                    header.setLocationId("DEFAULT");
            }

            header.setParameterId(parameterId);
            header.setUnit(var.getUnitsString());
            header.setStandardName(standardName);
            // Long.MIN_VALUE from getForecastReferenceTime means there is no forecast time, so the
            // header gets none.
            if (referenceTime != Long.MIN_VALUE)
                header.setForecastTime(referenceTime);
            if (activeEnsembleMemberIndex != -1)
                header.setEnsembleMemberIndex(activeEnsembleMemberIndex);
        }
        return header;
    }

    /**
     * Sets the header for one station series, then writes its time steps through setValues with no
     * ensemble index. With a factory, a false result means the factory rejected the location or
     * parameter. Without one, a header the handler rejects for all times is skipped before any
     * value is set.
     */
    private void writeDataSingleStation(TimeSeriesContentHandler handler, char[][] comments, char[][] stringPropertyValues, Variable var, long referenceTime, long[] convertedTimeArray,
                                        int numTimeSteps, String parameterId, float missingValueNumerical, float scaleFactor,
                                        float offSet, int indexStation, String locationId, HashSet<String> importErrorMessages, float[] values,
                                        Map<Variable, AncillaryVariable> ancillaryValuesMap, DefaultTimeSeriesHeader header, int timeOffset) throws Exception {

        boolean newTimeSeriesHeaderInContentHandler;
        if (timeSeriesHeaderFactory != null) {
            newTimeSeriesHeaderInContentHandler = timeSeriesHeaderFactory.setNewTimeSeriesHeaderInContentHandler(handler,
                    var, indexStation, -1, referenceTime, parameterId, locationId, importErrorMessages);
            if (!newTimeSeriesHeaderInContentHandler) return; // problem with location and/or parameter
        } else {
            handler.setNewTimeSeriesHeader(header);
            if (handler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
                return;
            }
        }

        //time series x direction,values y direction, stations z direction
        if (values.length == numTimeSteps)
            setValues(handler, convertedTimeArray, values, missingValueNumerical, scaleFactor, offSet, comments, stringPropertyValues, ancillaryValuesMap, indexStation, -1, timeOffset);
        else
            log.error("Variable " + var.getFullName() + ", station " + locationId + ":  number of times read " + values.length + ",  expected " + numTimeSteps);
    }

    /**
     * Writes one series per ensemble member of a station by iterating the member names;
     * values2D[ensembleIndex] must hold numTimeSteps values. A factory rejection ends all
     * remaining members of this station, while a length mismatch skips only that member. Without a
     * factory, the single header object gets the member id or index before each
     * setNewTimeSeriesHeader call.
     */
    private void writeEnsembleDataSingleStation(TimeSeriesContentHandler handler, char[][] comments, char[][] stringPropertyValues, Variable var, long referenceTime,
                                                long[] convertedTimeArray, int numTimeSteps, String[] ensembleStringMemberNames,
                                                boolean ensembleMemberIndexIsText, String parameterId, float missingValueNumerical,
                                                float scaleFactor, float offSet, int indexStation, String locationId,
                                                HashSet<String> importErrorMessages, DefaultTimeSeriesHeader header, float[][] values2D,
                                                Map<Variable, AncillaryVariable> ancillaryValuesMap, int stationDimIndex, int timeOffset) throws Exception {
        for (int ensembleIndex = 0; ensembleIndex < ensembleStringMemberNames.length; ensembleIndex++) {
            boolean newTimeSeriesHeaderInContentHandler;

            //SET HEADER
            if (timeSeriesHeaderFactory != null) {
                newTimeSeriesHeaderInContentHandler = timeSeriesHeaderFactory.setNewTimeSeriesHeaderInContentHandler(handler,
                        var, indexStation, ensembleIndex, referenceTime, parameterId, locationId, importErrorMessages);
                if (!newTimeSeriesHeaderInContentHandler) {
                    return; // problem with location and/or parameter
                }
            } else {
                assert header != null;
                if (ensembleMemberIndexIsText) {
                    header.setEnsembleMemberId(ensembleStringMemberNames[ensembleIndex]);
                } else {
                    // For INT realizations the names are decimal strings made by
                    // readEnsembleDimension, so parsing gives back the stored integer.
                    header.setEnsembleMemberIndex(Integer.parseInt(ensembleStringMemberNames[ensembleIndex]));
                }
                handler.setNewTimeSeriesHeader(header);
            }
            //time series x direction,values y direction, stations z direction

            float[] valuesPointPerStation = values2D[ensembleIndex];

            if (valuesPointPerStation.length != numTimeSteps) {
                log.error("Variable " + var.getFullName() + ", station " + locationId + ", ensemble index " + ensembleIndex + ":  number of times read " + valuesPointPerStation.length + ",  expected " + numTimeSteps);
            } else {
                // A station index of -1 tells the ancillary lookups that the variable has no
                // station dimension, even though stationIds then holds the STATION_NONE
                // placeholder at index 0.
                setValues(handler, convertedTimeArray, valuesPointPerStation, missingValueNumerical, scaleFactor, offSet, comments, stringPropertyValues, ancillaryValuesMap,
                        stationDimIndex == -1 ? -1 : indexStation, ensembleIndex, timeOffset);
            }
        }
    }

    /**
     * Creates the ancillary values (flags, comments, ranges and properties) for the given ancillary variables.
     */
    private static Map<Variable, AncillaryVariable> getAncillaryValuesMap(final int timeDimIndex, final int stationDimIndex, final int ensembleDimIndex, final List<Variable> ancillaryVariablesList) throws Exception {
        Map<Variable, AncillaryVariable> ancillaryDataValuesMap = new HashMap<Variable, AncillaryVariable>();
        for (Variable av : ancillaryVariablesList) {
            String varName = av.getFullName();
            // The kind is chosen by name suffix: flags as bytes, comment ids as ints, value ranges
            // as floats and time ranges as doubles; setValues picks out the same variables by the
            // same suffixes.
            if (varName.endsWith("_status_flag")) {
                ancillaryDataValuesMap.put(av, AncillaryVariable.create(av, AncillaryVariable.VariableType.FLAG, AncillaryVariable.ValueType.BYTE, timeDimIndex, stationDimIndex, ensembleDimIndex));
            } else if (varName.endsWith("_comment_id")) {
                ancillaryDataValuesMap.put(av, AncillaryVariable.create(av, AncillaryVariable.VariableType.COMMENT_ID, AncillaryVariable.ValueType.INTEGER, timeDimIndex, stationDimIndex, ensembleDimIndex));
            } else if (varName.endsWith("_value_min") || varName.endsWith("_value_max")) {
                ancillaryDataValuesMap.put(av, AncillaryVariable.create(av, AncillaryVariable.VariableType.VALUE_RANGE, AncillaryVariable.ValueType.FLOAT, timeDimIndex, stationDimIndex, ensembleDimIndex));
            } else if (varName.endsWith("_time_start") || varName.endsWith("_time_end")) {
                ancillaryDataValuesMap.put(av, AncillaryVariable.create(av, AncillaryVariable.VariableType.TIME_RANGE, AncillaryVariable.ValueType.DOUBLE, timeDimIndex, stationDimIndex, ensembleDimIndex));
            } else { //PROPERTIES
                // Any other ancillary variable counts as a property only if it carries a
                // property_type attribute, matched case-insensitively.
                Attribute propertyType = av.findAttributeIgnoreCase("property_type");
                if (propertyType == null) { // if it is an ancillary varaible with no property_type, verbose it anyway
                    if (log.isInfoEnabled())
                        log.info("Skipping ancillary variable " + varName + " because type unspecified");
                    continue;
                }
                putPropertyValues(timeDimIndex, stationDimIndex, ensembleDimIndex, ancillaryDataValuesMap, av, varName, propertyType);
            }
        }
        return ancillaryDataValuesMap;
    }

    /**
     * Add properties to ancillaryDataValuesMap according to property_type / value.
     * These types set in this method are enabled in parsing in setProperties
     */
    private static void putPropertyValues(final int timeDimIndex, final int stationDimIndex, final int ensembleDimIndex, final Map<Variable, AncillaryVariable> ancillaryDataValuesMap, final Variable av, final String varName, final Attribute propertyType) throws Exception {
        // Lowercased so that 'Float' and 'FLOAT' both match; datetime values are stored as
        // doubles, and types not listed are left out of the map, so setProperties never sees them.
        String propStrType = propertyType.getStringValue().toLowerCase();
        switch (propStrType) {
            case "int":
                ancillaryDataValuesMap.put(av, AncillaryVariable.create(av, AncillaryVariable.VariableType.PROPERTY, AncillaryVariable.ValueType.INTEGER, timeDimIndex, stationDimIndex, ensembleDimIndex));
                break;
            case "float":
                ancillaryDataValuesMap.put(av, AncillaryVariable.create(av, AncillaryVariable.VariableType.PROPERTY, AncillaryVariable.ValueType.FLOAT, timeDimIndex, stationDimIndex, ensembleDimIndex));
                break;
            case "double":
                ancillaryDataValuesMap.put(av, AncillaryVariable.create(av, AncillaryVariable.VariableType.PROPERTY, AncillaryVariable.ValueType.DOUBLE, timeDimIndex, stationDimIndex, ensembleDimIndex));
                break;
            case "boolean":
                ancillaryDataValuesMap.put(av, AncillaryVariable.create(av, AncillaryVariable.VariableType.PROPERTY, AncillaryVariable.ValueType.BOOLEAN, timeDimIndex, stationDimIndex, ensembleDimIndex));
                break;
            case "string":
                ancillaryDataValuesMap.put(av, AncillaryVariable.create(av, AncillaryVariable.VariableType.PROPERTY, AncillaryVariable.ValueType.STRING, timeDimIndex, stationDimIndex, ensembleDimIndex));
                break;
            case "datetime":
                ancillaryDataValuesMap.put(av, AncillaryVariable.create(av, AncillaryVariable.VariableType.PROPERTY, AncillaryVariable.ValueType.DOUBLE, timeDimIndex, stationDimIndex, ensembleDimIndex));
                break;
            default:
                if (log.isInfoEnabled())
                    log.info("Skipping ancillary variable " + varName + " because type " + propStrType + " unknown");
                break;
        }
    }


    /**
     * Get list of ancillary Variables associated with the variable
     *
     * @param var the variable containing the ancillary attribute
     */
    private List<Variable> getAncillaryVariablesList(final Variable var) throws IOException {
        // No attribute gives an empty list, meaning no ancillary data; names failing
        // isAncillaryTimeSeriesVariableName are ignored, and a single unresolved name returns null
        // for the whole variable.
        Attribute ancilliaryAttribute = var.findAttribute("ancillary_variables");
        List<Variable> ancillaryVariables = new ArrayList<>();
        if (ancilliaryAttribute == null) {
            return ancillaryVariables;
        }
        // The attribute holds variable names separated by spaces; only its first value is read.
        String[] ancillaryNames = TextUtils.split((String) ancilliaryAttribute.getValue(0), ' ');
        for (String name : ancillaryNames) {
            if (NetcdfUtils.isAncillaryTimeSeriesVariableName((name))) {
                // Find the variable
                Variable av = netcdfFile.findVariable(name);
                if (av == null) {
                    log.warn("Variable  '" + name + "' , specified with attribute ancillary_variables, does not exist in the nc file !");
                    // This invalidates the ancillary_variables attribute and, thus, refrains from importing data for this variable
                    return null;
                }
                ancillaryVariables.add(av);
            }
        }
        return ancillaryVariables;
    }


    /**
     * And also other values, status flags etc
     *
     * @param numTimeSteps                the times of the current time variable
     * @param missingValueNumerical       missing value
     * @param values                      a time series value for the given time dimension and station
     * @param ancillaryVariablesValuesMap ancillary variables associated with the current variable i.e. flags
     */
    private static void setValues(final TimeSeriesContentHandler handler, final long[] numTimeSteps, final float[] values,
                                  final float missingValueNumerical, final float scaleFactor, final float offSet, final char[][] comments,
                                  final char[][] stringPropertyValue, final Map<Variable, AncillaryVariable> ancillaryVariablesValuesMap, int stationIndex, int ensembleIndex, int timeOffset) {

        // First picks the flag, comment, value range and time range variables by name suffix.
        // Then, for each step in values, it sets the time, with a range when both start and end
        // exist. Unless the handler rejects the current time, it then sets flag, comment,
        // properties and value and calls applyCurrentFields. Times and ancillary values are looked
        // up by timeValueIndex, the local step plus timeOffset, because values holds only the
        // current block.
        AncillaryVariable headerStatusFlagVariable = null;
        AncillaryVariable headerCommentNcId = null;
        AncillaryVariable headerValueMinVariable = null;
        AncillaryVariable headerValueMaxVariable = null;

        AncillaryVariable headerTimeStartVariable = null;
        AncillaryVariable headerTimeEndVariable = null;

        Set<Variable> timeSeriesAncillaryValues = new HashSet<Variable>();

        for (Map.Entry<Variable, AncillaryVariable> ancillaryVar : ancillaryVariablesValuesMap.entrySet()) {
            String varName = ancillaryVar.getKey().getFullName();
            // steer the implementation by name because there will be many ancillarylvariables
            ///and this way of implementation is easyier and more efficient
            if (varName.endsWith("_status_flag")) {
                // The active ancillary variable will be stored in headerStatusFlagVariable and the value used to set a flag in
                // the time series value by handler.setFlag(byte)
                timeSeriesAncillaryValues.add(ancillaryVar.getKey());
                headerStatusFlagVariable = ancillaryVar.getValue();
            } else if (varName.endsWith("_comment_id")) {
                timeSeriesAncillaryValues.add(ancillaryVar.getKey());
                headerCommentNcId = ancillaryVar.getValue();
            }
            if (varName.endsWith("_value_min")) {
                timeSeriesAncillaryValues.add(ancillaryVar.getKey());
                headerValueMinVariable = ancillaryVar.getValue();
            }
            if (varName.endsWith("_value_max")) {
                timeSeriesAncillaryValues.add(ancillaryVar.getKey());
                headerValueMaxVariable = ancillaryVar.getValue();
            }
            if (varName.endsWith("_time_start")) {
                timeSeriesAncillaryValues.add(ancillaryVar.getKey());
                headerTimeStartVariable = ancillaryVar.getValue();
            }
            if (varName.endsWith("_time_end")) {
                timeSeriesAncillaryValues.add(ancillaryVar.getKey());
                headerTimeEndVariable = ancillaryVar.getValue();
            }
        }

        for (int indexTimeStepDim = 0; indexTimeStepDim < values.length; indexTimeStepDim++) {
            // Add time (ancillary) values/range if available
            int timeValueIndex = indexTimeStepDim + timeOffset;
            if (null != headerTimeStartVariable && null != headerTimeEndVariable) {
                long timeStart = (long) headerTimeStartVariable.getDoubleValue(timeValueIndex, stationIndex, ensembleIndex);
                long timeEnd = (long) headerTimeEndVariable.getDoubleValue(timeValueIndex, stationIndex, ensembleIndex);
                handler.setTimeAndRange(numTimeSteps[timeValueIndex], timeStart, timeEnd);
            } else
                handler.setTime(numTimeSteps[timeValueIndex]);

            //Add values
            if (!(handler.isCurrentTimeSeriesHeaderForCurrentTimeRejected())) {
                float value = values[indexTimeStepDim];
                // Exact float comparison with the missing value; for example, raw 1250 with scale
                // 0.01 and offset 0 becomes 12.5, and a raw value equal to the missing value
                // becomes NaN whatever the scale.
                value = value != missingValueNumerical ? value * scaleFactor + offSet : Float.NaN;

                // Flag, comment and properties are set before the value, and applyCurrentFields is
                // then called once per accepted time step.
                if (headerStatusFlagVariable != null) {
                    handler.setFlag(headerStatusFlagVariable.getByteValue(timeValueIndex, stationIndex, ensembleIndex));
                }

                setComment(handler, comments, timeValueIndex, stationIndex, headerCommentNcId, ensembleIndex);
                setProperties(handler, stringPropertyValue, ancillaryVariablesValuesMap, timeValueIndex, stationIndex, ensembleIndex);

                // A value range needs both the min and the max variable; with only one of them,
                // the plain value is set.
                if (headerValueMaxVariable != null && headerValueMinVariable != null) {
                    handler.setValueAndRange(value, headerValueMinVariable.getFloatValue(timeValueIndex, stationIndex, ensembleIndex), headerValueMaxVariable.getFloatValue(timeValueIndex, stationIndex, ensembleIndex));
                } else
                    handler.setValue(value);

                handler.applyCurrentFields();
            }
        }
    }

    /**
     * Builds one Properties object per time step from every ancillary variable that carries
     * property_type, which includes variables whose value addProperty leaves out; the handler only
     * receives the object when build returns something other than Properties.NONE.
     */
    private static void setProperties(final TimeSeriesContentHandler handler, final char[][] stringPropertyValue,
                                      final Map<Variable, AncillaryVariable> ancillaryVariableValues, final int indexAtTimeDimension,
                                      final int indexAtStationDimension, final int indexAtEnsembleDimension
    ) {

        if (ancillaryVariableValues.isEmpty()) return;

        Properties.Builder propBuilder = new Properties.Builder();
        for (Map.Entry<Variable, AncillaryVariable> ancillaryEntry : ancillaryVariableValues.entrySet()) {

            Variable ancillaryVariable = ancillaryEntry.getKey();
            Attribute propertyType = ancillaryVariable.findAttributeIgnoreCase("property_type");
            if (propertyType == null) continue;

            addProperty(stringPropertyValue, indexAtTimeDimension, ancillaryVariable, propBuilder, propertyType, ancillaryEntry.getValue(), indexAtStationDimension, indexAtEnsembleDimension);
        }
        Properties properties = propBuilder.build();
        if (properties != Properties.NONE) handler.setProperties(properties);
    }

    /**
     * Adds the value of the ancillary variable at the given indices to the property builder,
     * using the property_key and property_type attributes of the ancillary variable.
     */
    private static void addProperty(final char[][] stringPropertyValues, final int currentTimeIndex, final Variable ancillaryVariable, final Properties.Builder propBuilder,
                                    final Attribute propertyType, final AncillaryVariable ancillaryValues, final int indexAtStationDimension, final int indexAtEnsembleDimension
    ) {
        // property_key gives the property name; the value type is read again from property_type
        // here, with the same lowercase matching as putPropertyValues.
        String propertyName = ancillaryVariable.findAttributeIgnoreCase("property_key").getStringValue();
        double tmpDoubleV;
        float tmpFloatV;
        int tmpIntV;
        byte tmpByteV;

        String valueType = propertyType.getStringValue().toLowerCase();

        switch (valueType) {
            case "int":
                tmpIntV = ancillaryValues.getIntValue(currentTimeIndex, indexAtStationDimension, indexAtEnsembleDimension); //TODO CHECK THE TIME
                // -999 marks an absent int property, which is then left out of the builder.
                if (tmpIntV == -999) return;
                propBuilder.addInt(propertyName, tmpIntV);
                break;
            case "float":
                tmpFloatV = ancillaryValues.getFloatValue(currentTimeIndex, indexAtStationDimension, indexAtEnsembleDimension);
                // NaN marks an absent float property.
                if (Float.isNaN(tmpFloatV)) return;
                propBuilder.addFloat(propertyName, tmpFloatV);
                break;
            case "double":
                tmpDoubleV = ancillaryValues.getDoubleValue(currentTimeIndex, indexAtStationDimension, indexAtEnsembleDimension);
                if (Double.isNaN(tmpDoubleV)) return;
                propBuilder.addDouble(propertyName, tmpDoubleV);
                break;
            case "boolean":
                tmpByteV = ancillaryValues.getByteValue(currentTimeIndex, indexAtStationDimension, indexAtEnsembleDimension);
                // Boolean properties are stored as bytes: -1 leaves the property out, 1 is true
                // and any other value is false.
                if (tmpByteV == -1) return;
                else if (tmpByteV == 1)
                    propBuilder.addBoolean(propertyName, true);
                else
                    propBuilder.addBoolean(propertyName, false);
                break;
            case "string":
                addStringProperty(stringPropertyValues, currentTimeIndex, propBuilder, ancillaryValues, propertyName, indexAtStationDimension, indexAtEnsembleDimension);
                break;
            case "datetime":
                tmpDoubleV = ancillaryValues.getDoubleValue(currentTimeIndex, indexAtStationDimension, indexAtEnsembleDimension);
                if (Double.isNaN(tmpDoubleV)) return;
                // The datetime double is truncated to whole milliseconds.
                propBuilder.addDateTime(propertyName, (long) tmpDoubleV);

                break;
            default:
                if (log.isInfoEnabled())
                    log.info("Skipping ancillary variable " + ancillaryVariable.getFullName() + " because type " + valueType + " unknown");
                break;

        }
    }


    /**
     * If available, also set the comment text in the handler.
     * If no comment was found, no comment is set also.
     */
    private static void setComment(final TimeSeriesContentHandler handler, final char comments[][], final int currentTimeIndex, final int currentStationIndex, final AncillaryVariable headerCommentNcId, final int indexEnsembleDimension) {
        // Looks up the comment row index for this time, station and member and sets that row's
        // text as the comment; a negative index, or no comment id variable, sets nothing.
        final StringBuilder sb = new StringBuilder(10);
        if (comments != null && headerCommentNcId != null) {
            int commentRowIndex = headerCommentNcId.getIntValue(currentTimeIndex, currentStationIndex, indexEnsembleDimension);
            if (commentRowIndex < 0)
                return;
            // Character.UNASSIGNED is the constant 0, so the loop drops zero characters such as
            // padding at the end of a fixed-length row.
            final char[] row = comments[commentRowIndex];
            for (char c : row)
                if (c != Character.UNASSIGNED)
                    // to make it a string, otherwise sb.append puts the ascii value and not the char!
                    sb.append(Character.toString(c));

            handler.setComment(sb.toString());
        }
    }

    /**
     * Uses the same row lookup as setComment, but into string_property_values, and only -999, not
     * any negative index, means no property.
     */
    private static void addStringProperty(final char[][] stringPropertyValues, final int currentTimeIndex, final Properties.Builder propBuilder, final AncillaryVariable headerPropV, final String propertyName, final int indexAtStationDimension, final int indexAtEnsembleDimension) {
        final StringBuilder sb = new StringBuilder(10);
        if (stringPropertyValues != null && headerPropV != null) {
            int propstrRowIndex = headerPropV.getIntValue(currentTimeIndex, indexAtStationDimension, indexAtEnsembleDimension);
            if (propstrRowIndex == -999)
                return;
            for (int i = 0; i < stringPropertyValues[propstrRowIndex].length; i++)
                if (stringPropertyValues[propstrRowIndex][i] != Character.UNASSIGNED)
                    // to make it a string, otherwise sb.append puts the ascii value and not the char!
                    sb.append(Character.toString(stringPropertyValues[propstrRowIndex][i]));

            propBuilder.addString(propertyName, sb.toString());
        }
    }


    /**
     * Reads the full time variable as doubles and converts each value through makeDate using the
     * variable's DateUnit; a null date is stored as 0, and a null timeVar gives an empty array.
     */
    private long[] readTimes(final Variable timeVar) throws Exception {
        long[] times = Clasz.longs.emptyArray();
        if (timeVar != null) {
            final Array timeVarArray = timeVar.read();
            double[] fromModel = (double[]) timeVarArray.get1DJavaArray(Double.class);
            times = new long[fromModel.length];
            DateUnit unit = NetcdfUtils.readTimeUnit(timeVar);
            for (int i = 0; i < fromModel.length; i++) {
                Date date = makeDate(unit, fromModel[i]);
                if (null != date)
                    times[i] = date.getTime();
                else
                    times[i] = 0; //TODO CHECK THIS DEFAULT VALUE;
            }
        }
        return times;
    }

    /**
     * Converts the value to seconds through the unit's time unit and adds it to the unit's date
     * origin, or to currentReferenceTime when the unit has no origin. Example: 1.5 in hours is
     * 5400 seconds, so the result is the origin plus 5,400,000 ms, with any fraction of a
     * millisecond truncated. NaN values map to currentReferenceTime itself.
     */
    private Date makeDate(final DateUnit unit, final double v) {
        long timeInMillis;
        if (Double.isNaN(v)) return new Date(currentReferenceTime); //TODO CHECK THE currentReferenceTime CONSISTENCY
        final double valueInSeconds = unit.getTimeUnit().getValueInSeconds(v);
        if (unit.getDateOrigin() == null) {
            timeInMillis = currentReferenceTime + (long) (1000 * valueInSeconds);
            return new Date(timeInMillis);
        } else {
            timeInMillis = unit.getDateOrigin().getTime() + (long) (1000 * valueInSeconds);
            return new Date(timeInMillis);
        }
    }


    /**
     * Checks whether the time series for the location and parameter is wanted.
     *
     * @param locationId
     * @param parameterId
     * @return true if location is wanted.
     */
    private boolean isLocationAndParameterWanted(final String locationId, final String parameterId) {
        // An empty wanted map means no filter. Series without a station are matched on parameter
        // alone against wantedParameters; all others need the exact parameter and location pair.
        if (wantedHeadersMap.isEmpty()) return true;
        if (TextUtils.equals(locationId, STATION_NONE)) {
            return wantedParameters.contains(parameterId);
        } else {
            return wantedHeadersMap.containsKey(new CompoundKey(parameterId, locationId));
        }
    }

    /**
     * Returns the member names as strings: STRING values as they are, LONG and INT values as
     * decimal text, and for any other type the positions '0' to 'n-1' taken from the array size.
     */
    private static String[] readEnsembleDimension(Variable var) throws IOException {
        DataType dataType = var.getDataType();
        Array ensemblesArray = var.read();
        if (dataType == DataType.STRING) {
            return (String[]) ensemblesArray.get1DJavaArray(String.class);
        } else if (dataType == DataType.LONG) {
            return LongArrayUtils.toStringArray((long[]) ensemblesArray.get1DJavaArray(long.class));
        } else if (dataType == DataType.INT) {
            return IntArrayUtils.toStringArray((int[]) ensemblesArray.get1DJavaArray(int.class));
        }

        // not supported dimension type (or isScalar)
        log.debug("Not supported dimension data type : " + dataType + ". Ensembles index will be set while importing the series");

        String[] ens = new String[(int) ensemblesArray.getSize()];
        for (int i = 0; i < ens.length; i++)
            ens[i] = String.valueOf(i);

        return ens;
    }

    //This member defines the name of the dimension containing the station strings
    private static String findStationDimensionName(final Variable stationsVariable) {
        // Returns null when there is no station variable or it has no dimensions, which makes
        // parse look for a 'stations' dimension in each variable instead.
        if (stationsVariable == null) return null;
        if (!(stationsVariable.getDimensions().size() >= 1)) return null;
        // station dimension should be the first one
        return stationsVariable.getDimension(0).getName();
    }

}

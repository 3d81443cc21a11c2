package nl.ixvodex.netcdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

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

public class NetcdfScalarTimeSeriesParser extends NetcdfTimeSeriesAbstractParser {
  private static final Logger log = LogManager.getLogger();
  private static final String STATION_NONE = "STATION_NONE";

  private long currentReferenceTime = System.currentTimeMillis();
  private int activeEnsembleMemberIndex = -1;

  /**
   * Converted times for the current time variable.
   */
  private long[] convertedTimes = null;
  /**
   * The time variable associated with the time array convertedTimes
   */
  private Variable currentTimeVariable = null;
  /**
   * Current information on for importing a specific variable.
   */
  private Current current = null;

  /**
   * Parses the file and calls the content handler.
   */
  @Override
  void parse(TimeSeriesContentHandler contentHandler) throws Exception {
    this.currentTimeVariable = null;
    this.convertedTimes = null;
    // calculate reference time from timeZero, floored to the hour
    this.currentReferenceTime = DateUtils.floorTime(timeZero, -contentHandler.getDefaultTimeZone().getOffset(timeZero), 3600000L);
    // open file
    NetcdfDataset netcdfDataset = new NetcdfDataset(netcdfFile);
    Variable idVariable = NetcdfUtils.getTimeSeriesIdVariable(netcdfDataset);
    String[] stationIds = NetcdfUtils.readStationIds(netcdfDataset, idVariable);
    String stationIdDimName = findStationDimensionName(idVariable);

    Variable[] idVariables = NetcdfUtils.getTimeSeriesIdVariables(netcdfFile);

    char[][] comments = readComments();
    char[][] stringPropertyValues = readStringPropertyValues();
    // iterate over all variables
    boolean timedVarFound = false;
    boolean isNcFileImported = false;
    for (Object object : netcdfFile.getVariables()) {
      Variable variable = (Variable) object;

      if (NetcdfUtils.isAncillaryVariable(netcdfFile, variable)) {
        continue;
      }

      // only time series variables
      Variable timeVariable = NetcdfUtils.getTimeVariableForVariable(variable, netcdfDataset);
      // still nothing found -> last try find a time dimension we can scrap
      if (timeVariable == null) {
        timeVariable = NetcdfUtils.getDimensionVariable(netcdfDataset, variable, AxisType.Time, NetcdfUtils.findTimeDimensionIndex(variable));
      }
      if (timeVariable == null || variable.equals(timeVariable)) {
        continue;
      }
      timedVarFound = true;
      if (checkIfVariableIsWantedForSeamlessIntegration(variable, timeVariable, stationIds)) {
        continue;
      }

      // get forecast time for variable
      long forecastTime = NetcdfUtils.getForecastReferenceTime(variable, netcdfFile);
      // read times etc
      long[] convertedTimeArray = readTimes(timeVariable);
      int[] varShape = variable.getShape();
      int timeDimIndex = variable.findDimensionIndex(timeVariable.getFullName());
      if (timeDimIndex < 0) {
        log.warn("Variable " + variable.getFullName() + " has no time dimension and cannot be imported");
        continue;
      }
      int numTimes = varShape[timeDimIndex];
      if (convertedTimeArray.length != numTimes) {
        log.error("convertedTimeArray.length !=numTimeSteps  !? Variable:" + variable.getFullName());
        continue;
      }

      current = new Current();
      current.stationIds = stationIds != null ? Clasz.strings.copyOfArray(stationIds) : null;
      current.stationDimensionName = stationIdDimName;
      current.stationDimIndex = -1;
      if (current.stationDimensionName != null) {
        current.stationDimIndex = NetcdfUtils.findDimensionIndex(variable, current.stationDimensionName);
        if (current.stationDimIndex == -1) {
          if (!findStationVariable(netcdfDataset, idVariables, variable)) {
              current.stationDimIndex = -1;
          }
        }
      } else {
        current.stationDimIndex = NetcdfUtils.findDimensionIndex(variable, "stations");
        if (current.stationDimIndex != -1) {
          Variable stationVariable = NetcdfUtils.findVariableByDimensionName(netcdfDataset, "stations", false);
          if (stationVariable != null) {
            current.stationIds = NetcdfUtils.readStationIds(netcdfDataset, stationVariable);
            current.stationDimensionName = current.stationIds != null ? "stations" : null;
          }
        }
      }

      int realizationDimIndex = -1;
      String[] ensembleDimensionArray = null;
      boolean ensembleMemberIdIsAString = true;
      Variable realizationDimVariable = NetcdfUtils.findVariableByDimensionPrefix(netcdfDataset, variable, "realization");
      if (realizationDimVariable != null) {
        if (realizationDimVariable.getDataType() == DataType.INT) {
          ensembleMemberIdIsAString = false;
        }
        realizationDimIndex = NetcdfUtils.findDimensionIndex(variable, realizationDimVariable.getFullName());
        if (realizationDimIndex == -1) {
          realizationDimIndex = NetcdfUtils.findDimensionByPrefix(variable, "realization");
        }
        if (realizationDimIndex != -1) {
          ensembleDimensionArray = readEnsembleDimension(realizationDimVariable);
        }
      }

      int expectedDim = realizationDimVariable == null ? 2 : 3;
      if (getDimensionCount(variable, current.stationDimIndex, realizationDimIndex, timeDimIndex) > expectedDim) {
        if (log.isDebugEnabled())
          log.debug(variable.getFullName() + " can not be imported with scalar time series parser, too many dimensions, use the vertical profile parser or spectrum parser " + variable.getDimensionsString());
        continue;
      }
      isNcFileImported = true;

      if (log.isDebugEnabled()) {
        log.debug("Started import of " + variable.getFullName());
      }

      StandardName standardName = NetcdfUtils.getStandardName(variable);
      float missingValue = NetcdfUtils.getMissingValueFloat(variable);
      float scaleFactor = NetcdfUtils.getScaleFactor(variable);
      float offSet = NetcdfUtils.getOffSet(variable);
      contentHandler.setValueResolution(NetcdfUtils.getValueResolution(variable, netcdfFile));

      if (current.stationIds == null || current.stationIds.length == 0
              || current.stationDimIndex == -1 && current.stationIds.length != 1
      ) {
        current.stationIds = new String[] {STATION_NONE};
      }

      HashSet<String> problems = new HashSet<>();
      List<Variable> ancillaryVariables = getAncillaryVariablesList(variable);
      if (ancillaryVariables == null) {
        continue;
      }

      long maxByteLength = (long) 100. * (long) Math.pow(10, 6);
      long byteLength = 4L * variable.getSize();
      int[] origin = new int[varShape.length];
      if (byteLength < maxByteLength) { // less than 100MB
        readVariableValues(contentHandler, convertedTimeArray, comments, stringPropertyValues, variable, timeVariable, forecastTime, varShape, timeDimIndex, numTimes,
                current.stationIds, current.stationDimensionName, current.stationDimIndex, realizationDimIndex, ensembleDimensionArray, ensembleMemberIdIsAString,
                standardName, missingValue, scaleFactor, offSet, problems, ancillaryVariables, origin, 0);
      } else { // cut into chunks
        readVariableValuesInChunks(contentHandler, comments, stringPropertyValues, variable, timeVariable, forecastTime, timeDimIndex, numTimes, current.stationIds,
                current.stationDimensionName, current.stationDimIndex, realizationDimIndex, ensembleDimensionArray, ensembleMemberIdIsAString, standardName,
                missingValue, scaleFactor, offSet, problems, ancillaryVariables, maxByteLength, byteLength, origin);
      }
      if (!problems.isEmpty()) {
        log.warn("Import.Warn: Problems during import of " + variable.getFullName() + " in file " + netcdfDataset.getLocation() + " because " + TextUtils.join(problems, '&'));
      }
      if (log.isDebugEnabled()) {
        log.debug("Import " + variable.getFullName() + " finished");
      }
    }
    NetcdfUtils.logImportStatus(timedVarFound, isNcFileImported, netcdfFile);
  }

  private boolean findStationVariable(NetcdfDataset netcdfDataset, Variable[] idVariables, Variable variable) throws IOException {
    for (Variable var : idVariables) {
      // can be multiple station Id Variables.
      String stationIdName = var.getDimension(0).getFullName();
      int stationDimIndex = NetcdfUtils.findDimensionIndex(variable, stationIdName);
      if (stationDimIndex != -1) {
        current.stationDimIndex = stationDimIndex;
        current.stationIds = NetcdfUtils.readStationIds(netcdfDataset, var);
        current.stationDimensionName = stationIdName;
        return true;
      }
    }
    current.stationDimIndex = -1;
    return false;
  }

  private boolean checkIfVariableIsWantedForSeamlessIntegration(Variable variable, Variable timeVariable, String[] stationIds) {
    if (timeSeriesHeaderFactory == null) return false; // normal import

    if (stationIds != null) return false;

    // check if it is a varibale needed to configure multichannel time series
    return !timeSeriesHeaderFactory.isVariableWanted(variable, timeVariable);
  }

  private void readVariableValuesInChunks(TimeSeriesContentHandler contentHandler, char[][] comments, char[][] stringPropertyValues, Variable variable, Variable timeVariable, long forecastTime, int timeDimIndex,
          int numTimes, String[] stationIds, String stationIdDimName, int stationDimIndex, int ensembleDimIndex,
          String[] ensembleDimensionArray, boolean ensembleIndexIsAString, StandardName standardName, float missingValue, float scaleFactor, float offSet,
          HashSet<String> problems, List<Variable> ancillaryVariables, long maxByteLength, long byteLength, int[] origin) throws Exception {
    int chunkSize = Math.max(1, (int) (numTimes / (byteLength / maxByteLength)));
    int numChunks = (int) Math.ceil((double) numTimes / chunkSize);
    int[] shape = variable.getShape();
    shape[timeDimIndex] = chunkSize;

    for (int i = 0; i < numChunks - 1; i++) {
      int chunkTimeDimIndex = chunkSize * i;
      origin[timeDimIndex] = chunkTimeDimIndex;
      readVariableValues(contentHandler, convertedTimes, comments, stringPropertyValues, variable, timeVariable, forecastTime, shape, timeDimIndex, chunkSize, stationIds,
              stationIdDimName, stationDimIndex, ensembleDimIndex, ensembleDimensionArray, ensembleIndexIsAString, standardName, missingValue, scaleFactor, offSet,
              problems, ancillaryVariables, origin, chunkTimeDimIndex);
    }
    int remainingTimeSteps = numTimes - (numChunks - 1) * chunkSize;
    shape[timeDimIndex] = remainingTimeSteps;
    int chunkTimeDimIndex = numTimes - remainingTimeSteps;
    origin[timeDimIndex] = chunkTimeDimIndex;
    readVariableValues(contentHandler, convertedTimes, comments, stringPropertyValues, variable, timeVariable, forecastTime, shape, timeDimIndex, remainingTimeSteps, stationIds,
            stationIdDimName, stationDimIndex, ensembleDimIndex, ensembleDimensionArray, ensembleIndexIsAString, standardName, missingValue, scaleFactor, offSet, problems,
            ancillaryVariables, origin, chunkTimeDimIndex);
  }

  private void readVariableValues(TimeSeriesContentHandler contentHandler, long[] convertedTimeArray, char[][] comments, char[][] stringPropertyValues, Variable variable,
          Variable timeVariable, long forecastTime, int[] varShape, int timeDimIndex, int numTimes, String[] stationIds, String stationIdDimName,
          int stationDimIndex, int ensembleDimIndex, String[] ensembleDimensionArray, boolean ensembleIndexIsAString, StandardName standardName,
          float missingValue, float scaleFactor, float offSet, HashSet<String> problems, List<Variable> ancillaryVariables, int[] origin, int chunkTimeDimIndex)
          throws Exception {
    if (NetcdfUtils.isNonEquidistant(variable)) {
      Box locationAndParameter = NetcdfUtils.getLocationAndParameter(variable, stationIds);
      if (locationAndParameter == null) return;
      String locationId = (String) locationAndParameter.getObject0();
      String parameterId = (String) locationAndParameter.getObject1();
      if (timeSeriesHeaderFactory != null) {
        DefaultTimeSeriesHeader header = timeSeriesHeaderFactory.setNewTimeSeriesHeaderInContentHandler(contentHandler, variable, timeVariable, 0, 0, forecastTime, parameterId,
                locationId, problems);
        if (header == null) {
          return;
        }
      }

      Array array = variable.read(origin, varShape);
      if (!isLocationAndParameterWanted(locationId, parameterId)) return;
      DefaultTimeSeriesHeader header = getHeader(variable, forecastTime, parameterId, standardName, locationId, stationIdDimName);

      if (ensembleDimIndex == -1) {
        Map<Variable, AncillaryVariable> ancillaryVariablesMap = getAncillaryVariablesMap(timeDimIndex, stationDimIndex, -1, ancillaryVariables);
        writeDataSingleStation(contentHandler, comments, stringPropertyValues,  variable, timeVariable, forecastTime, convertedTimeArray, numTimes, parameterId, missingValue, scaleFactor, offSet,
                0, locationId, problems, (float[]) array.get1DJavaArray(Float.class), ancillaryVariablesMap, header, chunkTimeDimIndex);
      } else {
        Map<Variable, AncillaryVariable> ancillaryVariablesMap = getAncillaryVariablesMap(timeDimIndex, stationDimIndex, ensembleDimIndex, ancillaryVariables);
        float[][] valueArray = NetcdfUtils.getFloatValues2D(array, timeDimIndex, ensembleDimIndex);
        writeEnsembleDataSingleStation(contentHandler, comments, stringPropertyValues, variable, timeVariable, forecastTime, convertedTimeArray, numTimes, ensembleDimensionArray,
                ensembleIndexIsAString, parameterId, missingValue, scaleFactor, offSet, 0, locationId, problems, header, valueArray, ancillaryVariablesMap, stationDimIndex, chunkTimeDimIndex);
      }
    } else {
      Array array = variable.read(origin, varShape);
      if (ensembleDimIndex == -1) {
        float[][] valueArray = NetcdfUtils.getFloatValues2D(array, timeDimIndex, stationDimIndex);
        if (valueArray != null) {
          Map<Variable, AncillaryVariable> ancillaryVariablesMap = getAncillaryVariablesMap(timeDimIndex, stationDimIndex, -1, ancillaryVariables);
          for (int locationIndex = 0; locationIndex < stationIds.length; locationIndex++) {
            String parameterId = NetcdfUtils.getExternalParameterId(variable, variableIdentificationMethod);
            String locationId = stationIds[locationIndex];
            if (isLocationAndParameterWanted(locationId, parameterId))
              writeDataSingleStation(contentHandler, comments, stringPropertyValues, variable, timeVariable, forecastTime, convertedTimeArray, numTimes, parameterId, missingValue, scaleFactor, offSet, locationIndex,
                      locationId, problems, valueArray[locationIndex], ancillaryVariablesMap,
                      getHeader(variable, forecastTime, parameterId, standardName, locationId, stationIdDimName), chunkTimeDimIndex);
          }
        }
      } else {
        float[][][] valueArray = NetcdfUtils.getFloatValues3D(array, stationDimIndex, ensembleDimIndex);
        Map<Variable, AncillaryVariable> ancillaryVariablesMap = getAncillaryVariablesMap(timeDimIndex, stationDimIndex, ensembleDimIndex, ancillaryVariables);
        for (int locationIndex = 0; locationIndex < stationIds.length; locationIndex++) {
          String parameterId = NetcdfUtils.getExternalParameterId(variable, variableIdentificationMethod);
          String locationId = stationIds[locationIndex];
          if (isLocationAndParameterWanted(locationId, parameterId)) {
            float[][] valuesSingleEnsemble = valueArray[locationIndex];
            writeEnsembleDataSingleStation(contentHandler, comments, stringPropertyValues, variable, timeVariable, forecastTime, convertedTimeArray, numTimes, ensembleDimensionArray, ensembleIndexIsAString,
                    parameterId, missingValue, scaleFactor, offSet, locationIndex, 
                    locationId, problems, getHeader(variable, forecastTime, parameterId, standardName, locationId, stationIdDimName), valuesSingleEnsemble, ancillaryVariablesMap, stationDimIndex, chunkTimeDimIndex);
          }
        }
      }
    }
  }

  private static int getDimensionCount(Variable variable, int stationDimIndex, int ensembleDimIndex, int timeDimIndex) {
    int dimensionCount = 0;
    List<Dimension> dimList = variable.getDimensions();
    int nrDim = dimList.size();
    for (int i = 0; i < nrDim; i++) {
      if (i == stationDimIndex || i == ensembleDimIndex || i == timeDimIndex)
        dimensionCount++;
      else if (dimList.get(i).getLength() == 1)
        continue;
      else
        dimensionCount++;
    }
    return dimensionCount;
  }

  private char[][] readStringPropertyValues() throws Exception {
    Variable stringPropertyValues = netcdfFile.findVariable("string_property_values");
    char[][] stringPropertyValuesArray = Clasz.charArrays.emptyArray();
    if (stringPropertyValues != null) {
      stringPropertyValuesArray = NetcdfUtils.read1DStringValuesAs2DCharArray(stringPropertyValues);
    }
    return stringPropertyValuesArray;
  }

  private char[][] readComments() throws Exception {
    Variable commentVariable = netcdfFile.findVariable("comments");
    char[][] commentsArray = Clasz.charArrays.emptyArray();
    if (commentVariable != null) {
      commentsArray = NetcdfUtils.read1DStringValuesAs2DCharArray(commentVariable);
    }
    return commentsArray;
  }

  private DefaultTimeSeriesHeader getHeader(Variable variable, long forecastTime, String parameterId, StandardName standardName, String locationId, String stationDimensionName) {
    DefaultTimeSeriesHeader header = null;
    if (timeSeriesHeaderFactory == null) {
      header = new DefaultTimeSeriesHeader();
      if (!locationId.equals(STATION_NONE)) {
        header.setLocationId(locationId);
      } else if (stationDimensionName != null) {
        header.setLocationId("DEFAULT");
      }
      header.setParameterId(parameterId);
      header.setUnit(variable.getUnitsString());
      header.setStandardName(standardName);
      if (forecastTime != Long.MIN_VALUE)
        header.setForecastTime(forecastTime);
      if (this.activeEnsembleMemberIndex != -1)
        header.setEnsembleMemberIndex(activeEnsembleMemberIndex);
    }
    return header;
  }

  private void writeDataSingleStation(TimeSeriesContentHandler contentHandler, char[][] comments, char[][] stringPropertyValues, Variable variable, Variable timeVariable, long forecastTime, long[] convertedTimeArray,
          int numTimes, String parameterId, float missingValue, float scaleFactor, float offSet, int stationIndex,
          String locationId, HashSet<String> problems, float[] valuePerStation, Map<Variable, AncillaryVariable> ancillaryVariablesMap, DefaultTimeSeriesHeader header, int timeDimIndex) throws Exception {
    if (timeSeriesHeaderFactory != null) {
      DefaultTimeSeriesHeader dummy = timeSeriesHeaderFactory.setNewTimeSeriesHeaderInContentHandler(contentHandler, variable, timeVariable, stationIndex, -1, forecastTime, parameterId,
          locationId, problems);
      if (dummy == null) {
        return;
      }
    } else {
      contentHandler.setNewTimeSeriesHeader(header);
      if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
        return;
      }
    }

    if (valuePerStation.length == numTimes) {
      setValues(contentHandler, convertedTimeArray, valuePerStation, missingValue, scaleFactor, offSet, comments, stringPropertyValues, ancillaryVariablesMap, stationIndex, -1, timeDimIndex);
    } else {
      log.error("Variable " + variable.getFullName() + ", station " + locationId + ":  number of times read " + valuePerStation.length + ",  expected " + numTimes);
    }
  }

  private void writeEnsembleDataSingleStation(TimeSeriesContentHandler contentHandler, char[][] comments, char[][] stringPropertyValues, Variable variable,
          Variable timeVariable, long forecastTime, long[] convertedTimeArray, int numTimes, String[] ensembleIndexStrings,
          boolean ensembleIndexIsAString, String parameterId, float missingValue, float scaleFactor, float offSet, int stationIndex, String locationId,
          HashSet<String> problems, DefaultTimeSeriesHeader header, float[][] valuePerEnsemblePerStation, Map<Variable, AncillaryVariable> ancillaryVariablesMap,
          int stationDimIndex, int timeDimIndex) throws Exception {
    for (int ensIndex = 0; ensIndex < ensembleIndexStrings.length; ensIndex++) {
      if (timeSeriesHeaderFactory != null) {
        DefaultTimeSeriesHeader dummy = timeSeriesHeaderFactory.setNewTimeSeriesHeaderInContentHandler(contentHandler, variable, timeVariable, stationIndex, ensIndex, forecastTime,
                parameterId, locationId, problems);
        if (dummy == null) {
          return;
        }
      } else {
        assert header != null;
        if (ensembleIndexIsAString)
          header.setEnsembleMemberId(ensembleIndexStrings[ensIndex]);
        else
          header.setEnsembleMemberIndex(Integer.parseInt(ensembleIndexStrings[ensIndex]));
        contentHandler.setNewTimeSeriesHeader(header);
      }
      float[] valuePerStation = valuePerEnsemblePerStation[ensIndex];
      if (valuePerStation.length != numTimes) {
        log.error("Variable " + variable.getFullName() + ", station " + locationId + ", ensemble index " + ensIndex + ":  number of times read " + valuePerStation.length
            + ",  expected " + numTimes);
      } else {
        setValues(contentHandler, convertedTimeArray, valuePerStation, missingValue, scaleFactor, offSet, comments, stringPropertyValues, ancillaryVariablesMap, stationDimIndex == -1 ? -1 : stationIndex, ensIndex,
                timeDimIndex);
      }
    }
  }

  private static Map<Variable, AncillaryVariable> getAncillaryVariablesMap(int timeDimIndex, int stationDimIndex, int ensembleDimIndex, List<Variable> ancillaryVars)
      throws Exception {
    Map<Variable, AncillaryVariable> variableMap = new HashMap<>();
    for (Variable var : ancillaryVars) {
      String fullName = var.getFullName();
      if (fullName.endsWith("_status_flag"))
        variableMap.put(var, AncillaryVariable.create(var, AncillaryVariable.VariableType.FLAG, AncillaryVariable.ValueType.BYTE, timeDimIndex, stationDimIndex,
            ensembleDimIndex));
      else if (fullName.endsWith("_comment_id"))
        variableMap.put(var, AncillaryVariable.create(var, AncillaryVariable.VariableType.COMMENT_ID, AncillaryVariable.ValueType.INTEGER, timeDimIndex, stationDimIndex,
            ensembleDimIndex));
      else if (fullName.endsWith("_value_min") || fullName.endsWith("_value_max"))
        variableMap.put(var, AncillaryVariable.create(var, AncillaryVariable.VariableType.VALUE_RANGE, AncillaryVariable.ValueType.FLOAT, timeDimIndex, stationDimIndex,
            ensembleDimIndex));
      else if (fullName.endsWith("_time_start") || fullName.endsWith("_time_end"))
        variableMap.put(var, AncillaryVariable.create(var, AncillaryVariable.VariableType.TIME_RANGE, AncillaryVariable.ValueType.DOUBLE, timeDimIndex, stationDimIndex,
            ensembleDimIndex));
      else {
        Attribute typeAttribute = var.findAttributeIgnoreCase("property_type");
        if (typeAttribute == null) {
          if (log.isInfoEnabled())
            log.info("Skipping ancillary variable " + fullName + " because type unspecified");
          continue;
        }
        putPropertyValues(timeDimIndex, stationDimIndex, ensembleDimIndex, variableMap, var, fullName, typeAttribute);
      }
    }
    return variableMap;
  }

  private static void putPropertyValues(int timeDimIndex, int stationDimIndex, int ensembleDimIndex, Map<Variable, AncillaryVariable> variableMap, Variable var, String fullName, Attribute typeAttribute)
      throws Exception {
    String type = typeAttribute.getStringValue().toLowerCase();
    switch (type) {
    case "int":
      variableMap.put(var, AncillaryVariable.create(var, AncillaryVariable.VariableType.PROPERTY, AncillaryVariable.ValueType.INTEGER, timeDimIndex, stationDimIndex,
            ensembleDimIndex));
      break;
    case "float":
      variableMap.put(var, AncillaryVariable.create(var, AncillaryVariable.VariableType.PROPERTY, AncillaryVariable.ValueType.FLOAT, timeDimIndex, stationDimIndex,
            ensembleDimIndex));
      break;
    case "double":
      variableMap.put(var, AncillaryVariable.create(var, AncillaryVariable.VariableType.PROPERTY, AncillaryVariable.ValueType.DOUBLE, timeDimIndex, stationDimIndex,
              ensembleDimIndex));
      break;
    case "boolean":
      variableMap.put(var, AncillaryVariable.create(var, AncillaryVariable.VariableType.PROPERTY, AncillaryVariable.ValueType.BOOLEAN, timeDimIndex, stationDimIndex,
              ensembleDimIndex));
      break;
    case "string":
      variableMap.put(var, AncillaryVariable.create(var, AncillaryVariable.VariableType.PROPERTY, AncillaryVariable.ValueType.STRING, timeDimIndex, stationDimIndex,
              ensembleDimIndex));
      break;
    case "datetime":
      variableMap.put(var, AncillaryVariable.create(var, AncillaryVariable.VariableType.PROPERTY, AncillaryVariable.ValueType.DOUBLE, timeDimIndex, stationDimIndex,
          ensembleDimIndex));
      break;
    default:
      if (log.isInfoEnabled())
        log.info("Skipping ancillary variable " + fullName + " because type " + type + " unknown");
    }
  }

  private List<Variable> getAncillaryVariablesList(Variable variable) throws IOException {
    Attribute ancillaryVariablesAttribute = variable.findAttribute("ancillary_variables");
    List<Variable> ancillaryVariables = new ArrayList<>();
    if (ancillaryVariablesAttribute == null)
      return ancillaryVariables;

    String ancillaryVarNames = (String) ancillaryVariablesAttribute.getValue(0);
    for (String ancillaryVar : TextUtils.split(ancillaryVarNames, ' ')) {
      if (!NetcdfUtils.isAncillaryTimeSeriesVariableName(ancillaryVar))
        continue;
      Variable var = netcdfFile.findVariable(ancillaryVar);
      if (var == null) {
        log.warn("Variable " + " '" + ancillaryVar + "' " + ", specified with attribute ancillary_variables, does not exist in the nc file !");
        return null;
      }
      ancillaryVariables.add(var);
    }
    return ancillaryVariables;
  }

  private static void setValues(TimeSeriesContentHandler contentHandler, long[] convertedTimeArray, float[] values, float missingValue, float scaleFactor, float offSet,
          char[][] comments, char[][] stringPropertyValues, Map<Variable, AncillaryVariable> ancillaryVariablesMap, int stationIndex, int ensembleIndex, int offsetIndex) {
    AncillaryVariable statusFlagAncillaryVariable = null;
    AncillaryVariable commentIdAncillaryVariable = null;
    AncillaryVariable minValueAncillaryVariable = null;
    AncillaryVariable maxValueAncillaryVariable = null;
    AncillaryVariable startTimeAncillaryVariable = null;
    AncillaryVariable endTimeAncillaryVariable = null;
    for (Map.Entry<Variable, AncillaryVariable> entry : ancillaryVariablesMap.entrySet()) {
      String fullName = entry.getKey().getFullName();
      if (fullName.endsWith("_status_flag"))
        statusFlagAncillaryVariable = entry.getValue();
      else if (fullName.endsWith("_comment_id"))
        commentIdAncillaryVariable = entry.getValue();
      else if (fullName.endsWith("_value_min"))
        minValueAncillaryVariable = entry.getValue();
      else if (fullName.endsWith("_value_max"))
        maxValueAncillaryVariable = entry.getValue();
      else if (fullName.endsWith("_time_start"))
        startTimeAncillaryVariable = entry.getValue();
      else if (fullName.endsWith("_time_end"))
        endTimeAncillaryVariable = entry.getValue();
    }

    int numTimes = values.length;
    for (int timeIndex = 0; timeIndex < numTimes; timeIndex++) {
      int index = timeIndex + offsetIndex;
      if (startTimeAncillaryVariable != null && endTimeAncillaryVariable != null) {
        long startDate = (long) startTimeAncillaryVariable.getDoubleValue(index, stationIndex, ensembleIndex);
        long endDate = (long) endTimeAncillaryVariable.getDoubleValue(index, stationIndex, ensembleIndex);
        contentHandler.setTimeAndRange(convertedTimeArray[index], startDate, endDate);
      } else
        contentHandler.setTime(convertedTimeArray[index]);
      if (contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected())
        continue;
      float value = values[timeIndex];
      if (value == missingValue)
        value = Float.NaN;
      else
        value = value * scaleFactor + offSet;
      if (statusFlagAncillaryVariable != null)
        contentHandler.setFlag(statusFlagAncillaryVariable.getByteValue(index, stationIndex, ensembleIndex));
      setComment(contentHandler, comments, index, stationIndex, commentIdAncillaryVariable, ensembleIndex);
      setProperties(contentHandler, stringPropertyValues, ancillaryVariablesMap, index, stationIndex, ensembleIndex);
      if (maxValueAncillaryVariable != null && minValueAncillaryVariable != null)
        contentHandler.setValueAndRange(value, minValueAncillaryVariable.getFloatValue(index, stationIndex, ensembleIndex),
                maxValueAncillaryVariable.getFloatValue(index, stationIndex, ensembleIndex));
      else
        contentHandler.setValue(value);
      contentHandler.applyCurrentFields();
    }
  }

  private static void setProperties(TimeSeriesContentHandler contentHandler, char[][] stringPropertyValues, Map<Variable, AncillaryVariable> ancillaryVariablesMap,
          int timeIndex, int stationIndex, int ensembleIndex) {
    if (ancillaryVariablesMap.isEmpty()) {
      return;
    }
    Properties.Builder builder = new Properties.Builder();
    for (Map.Entry<Variable, AncillaryVariable> entry : ancillaryVariablesMap.entrySet()) {
      Variable ancillaryVariable = entry.getKey();
      Attribute typeAttribute = ancillaryVariable.findAttributeIgnoreCase("property_type");
      if (typeAttribute == null) {
        continue;
      }
      addProperty(stringPropertyValues, timeIndex, ancillaryVariable, builder, typeAttribute, entry.getValue(), stationIndex, ensembleIndex);
    }
    Properties properties = builder.build();
    if (properties == Properties.NONE) {
      return;
    }
    contentHandler.setProperties(properties);
  }

  private static void addProperty(char[][] stringPropertyValues, int timeIndex, Variable ancillaryVariable, Properties.Builder builder, Attribute typeAttribute,
                                  AncillaryVariable ancillaryVar, int stationIndex, int ensembleIndex) {
    Attribute keyAttribute = ancillaryVariable.findAttributeIgnoreCase("property_key");
    String key = keyAttribute.getStringValue();
    String type = typeAttribute.getStringValue().toLowerCase();
    switch (type) {
    case "int":
      int intValue = ancillaryVar.getIntValue(timeIndex, stationIndex, ensembleIndex);
      if (intValue == -999) {
        return;
      }
      builder.addInt(key, intValue);
      break;
    case "float":
      float floatValue = ancillaryVar.getFloatValue(timeIndex, stationIndex, ensembleIndex);
      if (Float.isNaN(floatValue)) {
        return;
      }
      builder.addFloat(key, floatValue);
      break;
    case "double":
      double doubleValue = ancillaryVar.getDoubleValue(timeIndex, stationIndex, ensembleIndex);
      if (Double.isNaN(doubleValue)) {
        return;
      }
      builder.addDouble(key, doubleValue);
      break;
    case "boolean":
      byte byteValue = ancillaryVar.getByteValue(timeIndex, stationIndex, ensembleIndex);
      if (byteValue == -1) {
        break;
      } 
      if (byteValue == 1) {
        builder.addBoolean(key, true);
      } else {
        builder.addBoolean(key, false);
      }
      break;
    case "string":
      addStringProperty(stringPropertyValues, timeIndex, builder, ancillaryVar, key, stationIndex, ensembleIndex);
      break;
    case "datetime":
      double dateTimeValue = ancillaryVar.getDoubleValue(timeIndex, stationIndex, ensembleIndex);
      if (Double.isNaN(dateTimeValue)) {
        return;
      }
      builder.addDateTime(key, (long) dateTimeValue);
      break;
    default:
      if (log.isInfoEnabled())
        log.info("Skipping ancillary variable " + ancillaryVariable.getFullName() + " because type " + type + " unknown");
    }
  }

  private static void setComment(TimeSeriesContentHandler contentHandler, char[][] comments, int timeIndex, int stationIndex, AncillaryVariable commentAncillaryVar, int ensembleIndex) {
    StringBuilder buf = new StringBuilder(10);
    if (comments == null || commentAncillaryVar == null)
      return;
    int commentId = commentAncillaryVar.getIntValue(timeIndex, stationIndex, ensembleIndex);
    if (commentId < 0)
      return;
    for (char u : comments[commentId]) {
      if (u == '\u0000')
        continue;
      buf.append(Character.toString(u));
    }
    contentHandler.setComment(buf.toString());
  }

  private static void addStringProperty(char[][] stringPropertyValues, int timeIndex, Properties.Builder builder, AncillaryVariable ancillaryVar, String key, int stationIndex,
          int ensembleIndex) {
    StringBuilder buf = new StringBuilder(10);
    if (stringPropertyValues == null || ancillaryVar == null )
      return;
    int stringPropertyId = ancillaryVar.getIntValue(timeIndex, stationIndex, ensembleIndex);
    if (stringPropertyId == -999) {
      return;
    }
    for (int i = 0; i < stringPropertyValues[stringPropertyId].length; i++) {
      char u = stringPropertyValues[stringPropertyId][i];
      if (u == '\u0000') 
        continue;
      buf.append(Character.toString(u));
    }
    String text = buf.toString();
    builder.addString(key, text);
  }

  /**
   * Converts Netcdf times array to milliseconds since JAN_1_1970 GMT.
   */
  private long[] readTimes(Variable timeVariable) throws Exception {
    if (Objects.equals(this.currentTimeVariable, timeVariable)) {
      return this.convertedTimes;
    }

    long[] timeArray = Clasz.longs.emptyArray();
    if (timeVariable != null) {
      double[] times = (double[])timeVariable.read().get1DJavaArray(Double.class);
      timeArray = new long[times.length];
      DateUnit dateType = NetcdfUtils.readTimeUnit(timeVariable);
      for (int i=0; i< times.length; i++) {
        timeArray[i] = makeDate(dateType, times[i]).getTime();
      }
    }
    this.convertedTimes = timeArray;
    this.currentTimeVariable = timeVariable;
    return timeArray;
  }

  private Date makeDate(DateUnit dateType, double unitOffset) {
    if (Double.isNaN(unitOffset)) {
      return new Date(currentReferenceTime);
    } else {
      double offset = dateType.getTimeUnit().getValueInSeconds(unitOffset);
      if (dateType.getDateOrigin() == null) { // general time unit e.g. minutes since xxx or seconds since xxx.
        return new Date(currentReferenceTime + (long) (offset * 1000D));
      }
      return new Date(dateType.getDateOrigin().getTime() + (long) (offset * 1000D));
    }
  }


  private boolean isLocationAndParameterWanted(String locationId, String parameterId) {
    if (wantedHeadersMap.isEmpty()) return true;
    if (TextUtils.equals(locationId, STATION_NONE)) {
      return wantedParameters.contains(parameterId);
    } else {
      return wantedHeadersMap.containsKey(new CompoundKey(parameterId, locationId));
    }
  }

  private static String[] readEnsembleDimension(Variable ensembleDimVariable) throws IOException {
    DataType dataType = ensembleDimVariable.getDataType();
    String[] ensembleDimAsStringArray;
    Array ensembleAsArray = ensembleDimVariable.read();
    if (dataType == DataType.STRING) {
      ensembleDimAsStringArray = (String[])ensembleAsArray.get1DJavaArray(String.class);
    } else if (dataType == DataType.LONG) {
      ensembleDimAsStringArray = LongArrayUtils.toStringArray((long[])ensembleAsArray.get1DJavaArray(long.class));
    } else if (dataType == DataType.INT) {
        ensembleDimAsStringArray = IntArrayUtils.toStringArray((int[])ensembleAsArray.get1DJavaArray(int.class));
    } else {
      log.debug("Not supported dimension data type : " + dataType + ". " + "Ensembles index will be set while importing the series");
      ensembleDimAsStringArray = new String[(int)ensembleAsArray.getSize()];
      for (int j = 0; j < ensembleDimAsStringArray.length; j++)
        ensembleDimAsStringArray[j] = String.valueOf(j);
    }
    return ensembleDimAsStringArray;
  }

  // ************************************************************************
  // Private methods
  // ************************************************************************

  private static String findStationDimensionName(Variable stationIdVariable) {
    if (stationIdVariable == null) {
      return null;
    }
    if (stationIdVariable.getDimensions().size() < 1) {
      return null;
    }
    return stationIdVariable.getDimension(0).getName();
  }
}

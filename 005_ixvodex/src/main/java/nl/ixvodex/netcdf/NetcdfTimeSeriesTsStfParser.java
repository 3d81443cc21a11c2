/*
 * Reads scalar time series from a NetCDF file whose data variables run along a lead time or time
 * axis, a station axis and optionally an ensemble realization axis, and feeds them to a
 * TimeSeriesContentHandler. For each non-coordinate variable it builds absolute timestamps, either
 * from a single forecast time plus lead-time offsets or from the time variable alone. Then, per
 * station and per ensemble member, it sets a header, reads the values and emits time/value pairs,
 * with missing values turned into NaN and scale and offset applied. Variables without a usable
 * time axis, or whose time count differs from their data length, are skipped with a log message.
 * currentReferenceTime, set from timeZero when parsing starts, supplies times whose value is NaN
 * or whose unit has no origin.
 */
package nl.ixvodex.netcdf;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;
import ucar.nc2.units.DateUnit;

/**
 * 
 * parser or reader of netcdf scalar files with dimensions:
 * lead time
 * time
 * station
 * realization
 * and dimension variables underlying these names
 *
 */
public class NetcdfTimeSeriesTsStfParser extends NetcdfTimeSeriesAbstractParser {

  private static final Logger log = LogManager.getLogger();
  private static final String STATION_NONE = "STATION_NONE";
  private static final String FORECAST_TIME_VARIABLE_STANDARD_NAME = "time";
  private static final String TIME_VARIABLE_STANDARD_NAME = "lead time";
  private static final String[] REALIZATION_STANDARD_NAMES = {"ens_member", "ensemble_member"};
  /**
   * Only a placeholder; parse replaces it before any time is converted.
   */
  private long currentReferenceTime=System.currentTimeMillis();

  void parse(TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
    // Rounds timeZero down to a one-hour step (3600 * 1000 ms), taking the handler's default time
    // zone offset at that instant into account.
    currentReferenceTime = DateUtils.floorTime(this.timeZero, -timeSeriesContentHandler.getDefaultTimeZone().getOffset(
        this.timeZero), 3600 * 1000);
    NetcdfDataset dataset = new NetcdfDataset(this.netcdfFile);

    Variable stationsVariable = NetcdfUtils.getTimeSeriesIdVariable(dataset);
    String[] stationIds = NetcdfUtils.readStationIds(dataset, stationsVariable);

    // nopossibletime stays true only if no variable has a lead time or time axis; importHappened
    // becomes true once a variable passes every check.
    boolean nopossibletime = true;
    boolean importHappened = false;

    //find station dimension
    String stationDimension = findStationDimensionName(dataset);

    // Coordinate variables only describe axes and carry no series of their own, so they are
    // skipped.
    for (Variable varible : (List<Variable>) (List) netcdfFile.getVariables()) {
      if (varible.isCoordinateVariable()) { continue; }

      // find "lead time" or "time"
      Variable ensembleVariable;
      // "lead time" takes precedence; a variable with only "time" uses that axis directly for its
      // timestamps, with no forecast time.
      Variable leadTimeVariable =  NetcdfUtils.findDimensionByStandardName(dataset, varible, TIME_VARIABLE_STANDARD_NAME );
      Variable timeVariable = null;
      if (leadTimeVariable == null) {
        //try to find "time" instead, it is then used as the time dimension itself
        leadTimeVariable = NetcdfUtils.findDimensionByStandardName(dataset, varible, FORECAST_TIME_VARIABLE_STANDARD_NAME);

        if (leadTimeVariable==null){
          //only variables with a time or leadTimeDimension are exportable
          continue;
        }
      } else {
        //found leadTime, search for time
        timeVariable = NetcdfUtils.findDimensionByStandardName(dataset, varible, FORECAST_TIME_VARIABLE_STANDARD_NAME );
      }

      nopossibletime = false;

      long[] convertedTimeArray;
      long forecastTime = Long.MIN_VALUE;
      if (timeVariable == null) {
        convertedTimeArray = readTimes(leadTimeVariable);
      } else {
        // get reference time, for now only one value is supported => read value from the first member
        long[] timeVal = readTimes(timeVariable);
        // More than one forecast time aborts the entire parse, not just this variable.
        if (timeVal.length!=1) throw new IOException(timeVariable.getFullName() + ": only 1 forecast time supported for the time being !");
        forecastTime = timeVal[0];
        //calculate times
        convertedTimeArray = getTimes(forecastTime,leadTimeVariable);
      }

      int numTimeSteps = -1;
      // The time axis is located in the variable's own dimension order by the time variable's
      // name; its length gives the expected number of values.
      int dimensionIndexTime = varible.findDimensionIndex(leadTimeVariable.getFullName());
      if (dimensionIndexTime < 0){
        //variable has no such time dimension, continue with next variable
        log.warn("Variable " + varible.getFullName() + " has no time dimension and cannot be imported");
        continue;
      }
      numTimeSteps = varible.getShape()[dimensionIndexTime];

      // Each variable needs one timestamp per step; a mismatch skips the variable instead of
      // pairing values with the wrong times.
      if (convertedTimeArray.length != numTimeSteps){
        //something wrong check file
        //when everything is correct this should never happen
        log.error("convertedTimeArray.length !=numTimeSteps  !? Variable:" + varible.getFullName());
        continue;
      }

      int dimensionIndexForStation = -1;

      if(stationDimension != null){
        dimensionIndexForStation = NetcdfUtils.findDimensionIndex(varible, new String[]{stationDimension});
      }

      //find ensembleVariable
      int dimensionIndexEnsemble = -1;
      String[] ensembleIds = null;
      // Members get a numeric index only when the ensemble variable is INT; other types become
      // string member ids.
      boolean ensemble_index = true;
      ensembleVariable= null;
      // The realization names are tried in order and the first match wins.
      for (int i = 0; i < REALIZATION_STANDARD_NAMES.length; i++) {
        ensembleVariable = NetcdfUtils.findDimensionByStandardName(dataset, varible, REALIZATION_STANDARD_NAMES[i]);
        if (ensembleVariable!=null){
          break;
        }
      }
      if (ensembleVariable != null) {

        if (ensembleVariable.getDataType() != DataType.INT) ensemble_index = false;

        dimensionIndexEnsemble = NetcdfUtils.findDimensionIndex(varible, new String[]{ensembleVariable.getFullName()});

        // Member ids are read only when the variable really has the ensemble axis; otherwise the
        // single-series branch is used.
        if (dimensionIndexEnsemble != -1) {
          ensembleIds = readEnsembleDimension(ensembleVariable);
        }
      }

      importHappened = true;

      if (log.isDebugEnabled()){
        log.debug("Started import of " + varible.getFullName());
      }

      // parameter Id
      String parameterId = NetcdfUtils.getExternalParameterId(varible, this.variableIdentificationMethod);
      StandardName stardardname = NetcdfUtils.getStandardName(varible);


      // attributes
      float missingValue = NetcdfUtils.getMissingValueFloat(varible);
      float scaleFactor = NetcdfUtils.getScaleFactor(varible);
      float offset = NetcdfUtils.getOffSet(varible);
      timeSeriesContentHandler.setValueResolution(NetcdfUtils.getValueResolution(varible, dataset));

     
      // With no station ids, a single pseudo station is used, for which no location id is set on
      // the header.
      if (stationIds == null || stationIds.length==0) stationIds = new String[]{STATION_NONE};

      for (int stationIndex = 0; stationIndex < stationIds.length; stationIndex++) {
        String stationId = stationIds[stationIndex];
        // One header per station; in the ensemble branch the same object is reused and only its
        // member index or id changes between members.
        DefaultTimeSeriesHeader defaultTsHeader = new DefaultTimeSeriesHeader();
        if (!stationId.equals(STATION_NONE)) defaultTsHeader.setLocationId(stationId);
        defaultTsHeader.setParameterId(parameterId);
        defaultTsHeader.setUnit(varible.getUnitsString());
        defaultTsHeader.setStandardName(stardardname);
        if (forecastTime != Long.MIN_VALUE) defaultTsHeader.setForecastTime(forecastTime);

        if (dimensionIndexEnsemble == -1) {
          //not dimensionIndexEnsemble
          timeSeriesContentHandler.setNewTimeSeriesHeader(defaultTsHeader);
          if (timeSeriesContentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
            continue;
          }
          // Passes -1 when there is no separate forecast time axis, and 0 otherwise, matching the
          // single forecast time allowed above.
          int timeValueIndex = forecastTime==Long.MIN_VALUE? -1:0;
          float[] values = NetcdfUtils
              .readValues(varible, timeValueIndex, dimensionIndexForStation, dimensionIndexEnsemble, timeValueIndex, stationIndex, -1);
          if (values.length!=numTimeSteps){
            log.error("Variable "+varible.getFullName()+", station "+stationId+":  number of times read "+values.length+",  expected "+numTimeSteps);
          } else {
            setValues(timeSeriesContentHandler, convertedTimeArray, values, missingValue, scaleFactor, offset);
          }

        }else{
          for (int iens=0; iens < ensembleIds.length; iens++) {

            if (ensemble_index){
              defaultTsHeader.setEnsembleMemberIndex(Integer.parseInt(ensembleIds[iens]));
            }else {
              defaultTsHeader.setEnsembleMemberId(ensembleIds[iens]);
            }

            timeSeriesContentHandler.setNewTimeSeriesHeader(defaultTsHeader);

            if (timeSeriesContentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
              continue;
            }

            float[] values =
                NetcdfUtils.readValues(varible, 0, dimensionIndexForStation, dimensionIndexEnsemble, 0, stationIndex, iens);
            if (values.length!=numTimeSteps){
              log.error("Variable "+varible.getFullName()+", station "+stationId+
                  ", ensemble index "+iens+":  number of times read "+values.length+",  expected "+numTimeSteps);
            } else {
              setValues(timeSeriesContentHandler, convertedTimeArray, values, missingValue, scaleFactor, offset);
            }
          }
        }
      }
      if (log.isDebugEnabled()){
        log.debug("Import " + varible.getFullName() + " finished");
      }
    }

    // Only logged; parse still finishes normally and reports the status below.
    if (nopossibletime){
      log.error("There are no variables with the dimension '{}'  and/or  '{}' in the file, no time series can be imported", TIME_VARIABLE_STANDARD_NAME,
          FORECAST_TIME_VARIABLE_STANDARD_NAME);

    }

    NetcdfUtils.logImportStatus(!nopossibletime, importHappened, netcdfFile);
  }

  /**
   * times and values have the same length, which the caller checks first. Example: raw 120 with
   * scale 0.01 and offset 0 gives 1.2, while a raw value equal to missingValue becomes NaN.
   */
  private static void setValues(TimeSeriesContentHandler timeSeriesContentHandler, long[] times, float[] values, float missingValue,
      float scaleFactor, float offset) {
    for (int i = 0; i < values.length; i++) {
      if (log.isDebugEnabled()) {
        log.debug("Start import for timeindex:" + i);
      }
      timeSeriesContentHandler.setTime(times[i]);
      // The handler can reject single time steps after accepting the header; those steps are
      // skipped without setting a value.
      if (timeSeriesContentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) {
        continue;
      }
      float val = values[i];

      float newValue;
      if (val != missingValue) {
        newValue = val * scaleFactor + offset;
      } else {
        newValue = Float.NaN;
      }
      timeSeriesContentHandler.setValue(newValue);
      timeSeriesContentHandler.applyCurrentFields();
    }
  }

  /**
   * A null variable yields an empty array; otherwise each raw number is converted to epoch
   * milliseconds through makeDate.
   */
  private  long[] readTimes(Variable timeVariable) throws Exception {

    long[] convertedTimeArray = Clasz.longs.emptyArray();
    if (timeVariable != null) {
      double[] rark = (double[]) timeVariable.read().get1DJavaArray(Double.class);
      convertedTimeArray = new long[rark.length];
      DateUnit dateUnit =  NetcdfUtils.readTimeUnit(timeVariable);
      for (int i = 0; i < rark.length; i++) {
        convertedTimeArray[i] = makeDate(dateUnit, rark[i]).getTime();
      }
    }
    return convertedTimeArray;
  }

  /**
   * Example: value 6 in hours with no origin gives currentReferenceTime + 21,600,000 ms; a NaN
   * value gives currentReferenceTime itself.
   */
  private Date makeDate(DateUnit dateunit, double value) {
    if (Double.isNaN(value)) return new Date(currentReferenceTime);
    double date = dateunit.getTimeUnit().getValueInSeconds(value);
    if (dateunit.getDateOrigin() == null) return new Date(currentReferenceTime + (long) (1000 * date));
    return new Date(dateunit.getDateOrigin().getTime() + (long) (1000 * date));
  }

  /**
   * STRING, LONG and INT values become the member ids; any other type is replaced by positions, so
   * a size of 3 gives "0", "1", "2".
   */
  private static String[] readEnsembleDimension(Variable ensembleVariable) throws IOException {
    DataType dataType = ensembleVariable.getDataType();
    Array array = ensembleVariable.read();
    if (dataType == DataType.STRING) return (String[]) array.get1DJavaArray(String.class);
    else if (dataType == DataType.LONG) return LongArrayUtils.toStringArray((long[]) array.get1DJavaArray(long.class));
    else if (dataType == DataType.INT) return IntArrayUtils.toStringArray((int[]) array.get1DJavaArray(int.class));
    else {
      log.debug("Not supported dimension data type : "+ dataType.toString() + ". Ensembles index will be set while importing the series");
      String[] index_array = new String[(int) array.getSize()];
      for (int j = 0; j < index_array.length; j++) {
        index_array[j] = String.valueOf(j);
      }
      return index_array;
    }
  }

  /**
   * Only the first word of the unit string counts. Example: reference time T, lead 1.5 and unit
   * "hours since ..." give T + 5,400,000 ms; units other than days, hours or minutes throw an
   * IOException.
   */
  private static long[] getTimes(long referenceTime, Variable leadTimeVariable) throws IOException {
    String unitString = leadTimeVariable.getUnitsString();
    if (unitString == null) throw new IOException(leadTimeVariable.getFullName()+": unitString == null");
    unitString = TextUtils.splitToWords(unitString)[0];
    double[] doubleTimeArray = (double[]) leadTimeVariable.read().get1DJavaArray(double.class);
    long[] longTimeArray = new long[doubleTimeArray.length];
    for (int i = 0; i < doubleTimeArray.length; i++) {
      double dblValue = doubleTimeArray[i];

      if (unitString.equalsIgnoreCase("days")) {
        dblValue *= 8.64E07;
      } else if (unitString.equalsIgnoreCase("hours")) {
        dblValue *= 3.6E06;
      } else if (unitString.equalsIgnoreCase("minutes")) {
        dblValue *= 60000.0;
      } else {
        throw new IOException(leadTimeVariable.getFullName() + " unsupported time unit " + unitString);
      }
      longTimeArray[i] = referenceTime + (long) dblValue;
    }
    return longTimeArray;
  }

  /**
   * Uses the first dimension of the first variable whose name starts with "station"; without such
   * a variable, or if it has no dimensions, the result is null and values are read without a
   * station axis index.
   */
  private static String findStationDimensionName(NetcdfDataset dataset) {
    Variable variable = NetcdfUtils.findVariableByPrefix(dataset, new String[]{"station"});
    if (variable == null) return null;
    List<?> dimensions = variable.getDimensions();
    if (dimensions.size() < 1) return null;
    return variable.getDimension(0).getName();
  }

}

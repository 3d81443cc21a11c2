/*
 * Converts a TimeSeriesContent into a CF-1.6 NetCDF file of featureType timeSeries, with one data
 * variable per parameter shaped time × station, or time × realization × station for ensemble
 * parameters. write runs in a fixed order: it first scans every series to fill the instance maps
 * (first header per location and per parameter, forecast times, thresholds, property types and
 * compaction constants), then defines dimensions, variables and attributes, calls dataFile.create,
 * and last writes coordinate, station and data values. Values can be packed into byte or short
 * with an offset and scale, and optional ancillary flag, comment, property and threshold variables
 * are filled in the same loop. Series are matched to array cells through a one-element search
 * index that makes lookups cheap when the content order follows parameter, station and member
 * order.
 */
package nl.ixvodex.netcdf;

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
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoDatumConsumer;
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

/**
 * Periods missing in some content but present in other are written and filled with missing value.
 */
public class NetcdfScalarTimeSeriesSerializer extends NetcdfTimeSeriesAbstractSerializer implements ThresholdExportConsumer, GeoDatumConsumer {
   private static final Logger log = LogManager.getLogger();
   //property names
   public static final String INCLUDE_COMMENTS = "includeComments";
   public static final String INCLUDE_FLAGS = "includeFlags";
   public static final String INCLUDE_TS_PROPERTIES = "includeTSProperties";
   public static final String INCLUDE_TIME_RANGES = "includeTimeRanges";
   public static final String INCLUDE_VALUE_RANGES = "includeValueRanges";
   /**
    * Only the presence of this key is checked, and it only triggers a warning; threshold export is
    * switched on through setExportThresholds instead.
    */
   public static final String INCLUDE_THRESHOLDS = "includeThresholds";

   /**
    * First header seen for each location id. Insertion order fixes the station order of the
    * stations dimension, of every station-indexed array and of the coordinate and station name
    * values.
    */
   private LinkedHashMap<String, TimeSeriesHeader> locationMap = new LinkedHashMap<>();
   /**
    * First header seen for each parameter id. Its order fixes the order in which data variables
    * are defined and written, and its header supplies the variable name and attributes for all
    * series of that parameter.
    */
   private LinkedHashMap<String, TimeSeriesHeader> parameterMap = new LinkedHashMap<>();
   /**
    * Packing constants per parameter id. A parameter with no entry is written as float even when
    * compacting is switched on.
    */
   private LinkedHashMap<String, CompactingConstants> compactConstantsMap = new LinkedHashMap<>();
   private boolean includeFlags = false;
   private boolean includeComments = false;
   private boolean includeTSProperties = false;
   private boolean includeThresholds = false;
   /**
    * For each parameter id, the (property key, property type) pairs seen in any value of its
    * series; each pair becomes its own ancillary variable and array.
    */
   private HashMap<String, Set<Box<String, PropertyType>>> parameterPropertyTypeMap = new HashMap<>();
   /**
    * Distinct string property values. String properties are stored as an index into this list, and
    * the list itself is written as a char matrix. It stays null when no string property occurs.
    */
   private UniqueList<String> uniqueStringProperties = null;
   /**
    * Width of the char matrix that holds the distinct string property values.
    */
   private int maxStringPropertyValueLength = 0;
   private boolean tryCompacting = false;
   /**
    * Integer types offered for packing. The array factories and fill functions below choose byte
    * for INT8 and short for any other type.
    */
   private static final List<NumberType> DEFAULT_ALLOWED_INT_NUMBER_TYPES = Arrays.asList(NumberType.INT8, NumberType.INT16);
   /**
    * For each parameter id, the threshold value per (location id, threshold id) pair.
    */
   private HashMap<String, Map<Box<String, String>, Float>> parameterThresholdMap = new HashMap<>();
   /**
    * Distinct threshold ids in first-seen order; the position of an id is its index along the
    * threshold id dimension. Null until fillMaps has run, so its length is read only after that.
    */
   private String[] thresholds = null;
   /**
    * Datum for the written coordinates. If it is still null when write runs, the datum of the
    * first station is stored here and kept for later writes.
    */
   private GeoDatum outputGeoDatum = null;


   /**
    * Both early returns only log and leave no file; callers see a normal return.
    */
   @Override
   protected void write(TimeSeriesContent content) throws Exception {
      if (content.getTimeSeriesCount() < 1) {
         log.error("No time series found to export, no NC file ({}) will be created", dataFile.getLocation());
         return;
      }
      // Period.NEVER is compared by identity and marks content in which every series is empty.
      if (content.getContentPeriod() == Period.NEVER) {
         log.warn("All time series are empty, no NC file ({}) will be created", dataFile.getLocation());
         return;
      }

      /* -----------config settings-----------*/
      getIndividualProperties();
      /* -----------fill header maps-----------*/
      Set<Long> forecastTimes = new LinkedHashSet<>(); //note: LinkedHashSet does not allow duplicates
      // Per-parameter value ranges and resolutions; they are filled only when compacting is on and
      // feed the packing constants.
      HashMap<String, Float> maxValues = new HashMap<>();
      HashMap<String, Float> minValues = new HashMap<>();
      HashMap<String, Float> valueResolutions = new HashMap<>();
      // Missing-value marker for data cells. It replaces NaN values, fills cells of absent series
      // and is excluded from the min/max scan, so a packed range is not stretched by it.
      float fillValue = NetcdfUtils.getFillValueForWritingDataVariable(content.getDefaultMissingValue());
      // Must come before any dimension is defined, because the station count, the parameter list
      // and the threshold ids all come from the maps filled here.
      fillMaps(content, forecastTimes, maxValues, minValues, valueResolutions, fillValue, parameterThresholdMap);

      if (!NetcdfUtils.containsDataForExport(dataFile, locationMap, parameterMap)) return;

      /* -------------create dimensions, variables & attributes-------------*/
      //time dimension & variable
      int timeCount = getTimeCount(content);
      // The same unit string encodes both the time values and the forecast reference times, so
      // both are relative to the same origin and zone.
      String timeUnit = NetcdfUtils.createTimeUnitString(content.getDefaultTimeZone());
      Dimension timeDimension = NetcdfUtils.createTimeVariable(dataFile, timeCount, timeUnit);

      // Forecast times keep first-seen order with duplicates dropped. The returned map is keyed by
      // the variable names; getCoordinates finds the one of a header's forecast time.
      long[] forecastTimeValues = LongArrayUtils.unbox(forecastTimes.toArray(new Long[forecastTimes.size()]));
      Map<String, Variable> forecastReferenceTimeVariables = NetcdfUtils.createForecastReferenceTimeVariables(dataFile, forecastTimeValues, timeUnit);

      //realization dimension & variable
      List<Integer> ensembleIndices = createEnsembleIndicesList(content);
      // The realization dimension exists only when some ensemble index was found; an ensemble
      // parameter meeting a null dimension makes createTimeSeriesDataVariables throw.
      boolean hasEnsemble = !ensembleIndices.isEmpty();
      Dimension realizationDimension = hasEnsemble ? NetcdfUtils.createRealizationVariable(dataFile, ensembleIndices.size()) : null;

      //station dimension & variable
      Dimension stationDimension = dataFile.addDimension("stations", locationMap.size());
      // Position j in this array is the station index used by every array filled in writeData.
      String[] stationIds = locationMap.keySet().toArray(new String[locationMap.size()]);
      // The datum of the first station's geometry is used only when no datum was set through
      // setGeoDatum.
      GeoDatum geoDatum = locationMap.get(stationIds[0]).getGeometry().getGeoDatum();
      if (outputGeoDatum == null) {
         outputGeoDatum = geoDatum;
      }
      // Coordinates are defined in the output datum, and writeXYZVariableValues later receives the
      // same datum so the values match the definition.
      NetcdfUtils.createCoordinateVariables(dataFile, outputGeoDatum, stationDimension, true, true);
      // The names come from overridable methods and are fetched once, so the definition and the
      // later write use the same names.
      String stationIdVarName = getStationIdVarName();
      String stationNameVarName = getStationNameVarName();
      NetcdfUtils.createStationVariables(dataFile, stationDimension, stationIdVarName, stationNameVarName);

      //user defined location attributes
      if (locationAttributeFunction != null) {
         locationAttributeFunction.addLocationAttributeVariable(dataFile, stationDimension);
      }

      // The property scan must come before createTimeSeriesDataVariables, which reads
      // parameterPropertyTypeMap to define one ancillary variable per property key and type.
      if (includeTSProperties) {
         maxStringPropertyValueLength = fillParameterPropertyTypeMap(content);
         // The string value variable is defined only when at least one string property value
         // exists.
         if (uniqueStringProperties != null) {
            NetcdfUtils.createStringPropertiesVariable(dataFile, uniqueStringProperties, maxStringPropertyValueLength);
         }
      }

      // When comments are on, the index of a comment in this list is what the short comment_id
      // arrays hold; null otherwise.
      UniqueList<String> uniqueComments = includeComments ? NetcdfUtils.createCommentVariable(dataFile, content) : null;

      // thresholds is non-null here because fillMaps has run; the threshold id dimension exists
      // only when at least one threshold id was collected.
      Dimension thresholdIdDimension = includeThresholds && thresholds.length > 0 ? NetcdfUtils.createThresholdIdVariable(dataFile, thresholds.length) : null;

      createTimeSeriesDataVariables(timeDimension, realizationDimension, stationDimension, thresholdIdDimension, forecastReferenceTimeVariables,
                                    fillValue, stationIds, ensembleIndices, content);

      // The output datum decides the coordinate system attribute, so it must be settled before
      // this call.
      NetcdfUtils.addGlobalAttributes(dataFile, metadata, "CF-1.6", getCoordinateSystem(outputGeoDatum));
      dataFile.addGlobalAttribute("featureType", "timeSeries");
      NetcdfUtils.addTemporalExtent(dataFile, content.getContentPeriod());
      // The spatial extent is taken from the stations in station-dimension order.
      NetcdfUtils.addSpatialExtent(dataFile, getGeometries(locationMap));

      //write
      dataFile.create();
      // Values can be written only after create; every variable written from here on must have
      // been defined above.
      NetcdfUtils.writeTimeVariableValues(dataFile, content, timeUnit);
      NetcdfUtils.writeForecastReferenceTimeVariableValues(dataFile, forecastReferenceTimeVariables, timeUnit);
      // Realization values are written under the same condition that created the dimension.
      if (hasEnsemble) NetcdfUtils.writeRealizationVariableValues(dataFile, ensembleIndices);
      NetcdfUtils.writeXYZVariableValues(dataFile, locationMap.values(), outputGeoDatum);
      NetcdfUtils.writeStationVariableValues(dataFile, locationMap.values(), stationIdVarName, stationNameVarName);

      if (locationAttributeFunction != null) {
         locationAttributeFunction.writeLocationAttributeVariableValues(dataFile, locationMap.values());
      }
      // Uses the same condition as the creation of the threshold id dimension, so ids are written
      // only when their variable exists.
      if (includeThresholds && thresholds.length > 0) {
         NetcdfUtils.writeThresholdIds(dataFile, thresholds);
      }
      // Data values come last, after all coordinate and station variables are filled.
      writeData(content, stationDimension, ensembleIndices, fillValue, uniqueComments);
   }

   /**
    * Returns the geometry of each station's first header, in the order of the stations dimension.
    */
   private Geometry[] getGeometries(LinkedHashMap<String, TimeSeriesHeader> locationMap) {
      Geometry[] geometrys = new Geometry[locationMap.size()];
      int count = 0;
      for (TimeSeriesHeader header : locationMap.values()) {
         geometrys[count++] = header.getGeometry();
      }
      return geometrys;
   }

   /**
    * When properties is null every switch keeps its current value, false by default.
    * includeThresholds is never set here.
    */
   private void getIndividualProperties() {
      if (properties != null) {
         tryCompacting = properties.getBool("tryCompactingNetCDFData", false);
         includeComments = properties.getBool(INCLUDE_COMMENTS, false);
         includeFlags = properties.getBool(INCLUDE_FLAGS, false);
         includeTSProperties = properties.getBool(INCLUDE_TS_PROPERTIES, false);
         // The value of this key is ignored; only its presence is reported.
         if (properties.indexOf(INCLUDE_THRESHOLDS) != -1) {
            log.warn("Exporting of thresholds should not be configured with a property but with the schema element <exportThresholds> in the general section of the time series export config");
         }
      }
   }

   /**
    * One pass over all series fills the location and parameter maps, forecast times, thresholds
    * and, when compacting, the per-parameter ranges from which the packing constants are built at
    * the end.
    */
   private void fillMaps(TimeSeriesContent content, Set<Long> forecastTimes,
                         Map<String, Float> maxValues, Map<String, Float> minValues, Map<String, Float> valueResolutions,
                         float fillValue, Map<String, Map<Box<String, String>, Float>> thresholdMap) {
      Set<String> thresholdIds = new LinkedHashSet<>();
      int timeSeriesCount = content.getTimeSeriesCount();
      for (int i = 0; i < timeSeriesCount; i++) {
         // The content acts as a cursor: setTimeSeriesIndex moves it and the header and value
         // getters read the current series.
         content.setTimeSeriesIndex(i);
         TimeSeriesHeader timeSeriesHeader = content.getTimeSeriesHeader();
         String locationId = timeSeriesHeader.getLocationId();
         String parameterId = timeSeriesHeader.getParameterId();
         if (includeThresholds) {
            getThresholds(thresholdIds, thresholdMap, timeSeriesHeader, locationId, parameterId);
         }
         // Only the first header of a location or parameter is kept, so station coordinates, names
         // and variable attributes come from the first series that names them.
         if (!locationMap.containsKey(locationId)) locationMap.put(locationId, timeSeriesHeader);
         if (!parameterMap.containsKey(parameterId)) parameterMap.put(parameterId, timeSeriesHeader);
         // The set drops repeated forecast times and keeps first-seen order.
         forecastTimes.add(timeSeriesHeader.getForecastTime());

         if (tryCompacting) {
            // Min and max start from the running values of earlier series of the same parameter,
            // so the range covers all its series; series A with values 0 to 5 and series B with 3
            // to 9 give 0 to 9.
            float min = minValues.getOrDefault(parameterId, Float.POSITIVE_INFINITY);
            float max = maxValues.getOrDefault(parameterId, Float.NEGATIVE_INFINITY);
            boolean hasValueResolution = true;
            for (int t = 0, contentTimeCount = content.getContentTimeCount(); t < contentTimeCount; t++) {
               content.setContentTimeIndex(t);

               //check discrete data
               float valueResolution = content.getValueResolution();
               // A single NaN resolution stops the scan of this series and keeps its values out of
               // the recorded range.
               if (Float.isNaN(valueResolution)) {
                  hasValueResolution = false;
                  break;
               }

               // check min & max for int-compacting
               float value = content.getValue();
               // Cells equal to the fill value are skipped; NaN values fail both comparisons and
               // never change min or max.
               if (value == fillValue) continue;
               if (value > max) max = value;
               if (value < min) min = value;
            }
            // without a value resolution min, max and resolution are not recorded for this series
            if (hasValueResolution) {
               minValues.put(parameterId, min);
               maxValues.put(parameterId, max);
               // Only the first recorded resolution of a parameter is kept; it is read at the time
               // index the loop stopped on.
               if (!valueResolutions.containsKey(parameterId)) valueResolutions.put(parameterId, content.getValueResolution());
            }
         }
      }
      // Built after all series so that the threshold id order is the same for every parameter.
      thresholds = thresholdIds.toArray(new String[thresholdIds.size()]);
      // Parameters without a recorded range have no data to build constants from, and get2DArray
      // and get3DArray then use float for them.
      NetcdfUtils.fillCompactConstantsMap(maxValues, minValues, valueResolutions, DEFAULT_ALLOWED_INT_NUMBER_TYPES, compactConstantsMap);
   }

   /**
    * Adds this series' high-level thresholds to the per-parameter map, created on first use, keyed
    * by (location id, threshold id). A second threshold with the same id at the same location
    * replaces the first value and logs a configuration error.
    */
   private void getThresholds(Set<String> thresholdIds, Map<String, Map<Box<String, String>, Float>> thresholdMap, TimeSeriesHeader timeSeriesHeader, String locationId, String parameterId) {
      Map<Box<String, String>, Float> values = thresholdMap.get(parameterId);
      if (values == null) {
         values = new HashMap<>();
         thresholdMap.put(parameterId, values);
      }
      int count1 = timeSeriesHeader.getHighLevelThresholdCount();
      for (int slot = 0; slot < count1; slot++) {
         TimeSeriesHeader.Threshold threshold = timeSeriesHeader.getHighLevelThreshold(slot);
         String id = threshold.getId();
         thresholdIds.add(id);
         float value = threshold.getValue();
         Float existingValue = values.put(new Box<>(locationId, id), value);
         if (existingValue != null) {
            log.error("Config.Error: Two thresholds with the same external id " + id
                      + " configured in threshold id mapping for the same location " + locationId);
         }
      }
   }

   /**
    * Collects the property keys and types per parameter and the distinct string values, and
    * returns the longest string value length, never less than 1, as the char matrix width.
    */
   private int fillParameterPropertyTypeMap(TimeSeriesContent content) {
      UniqueList<String> uniquePropertyStrings = Clasz.strings.newUniqueList();
      int maxStringLength = 1;
      int timeSeriesCount = content.getTimeSeriesCount();
      for (int i = 0; i < timeSeriesCount; i++) {
         content.setTimeSeriesIndex(i);
         String parameterId = content.getTimeSeriesHeader().getParameterId();
         Set<Box<String, PropertyType>> propertyTypes = parameterPropertyTypeMap.get(parameterId);
         // A new set is stored in the map only once it holds a pair, so parameters whose values
         // carry no properties have no entry.
         if (propertyTypes == null) propertyTypes = new HashSet<>();

         int contentTimeCount = content.getContentTimeCount();
         for (int j = 0; j < contentTimeCount; j++) {
            content.setContentTimeIndex(j);
            Properties properties = content.getProperties();
            // Properties.NONE is compared by identity and marks a value without properties.
            if (properties != Properties.NONE) {
               for (int k = 0; k < properties.size(); k++) {
                  PropertyType propertyType = properties.getType(k);
                  propertyTypes.add(new Box<>(properties.getKey(k), propertyType));
                  if (propertyType == PropertyType.STRING) {
                     String value = properties.getString(k);
                     uniquePropertyStrings.add(value);
                     // A string longer than any seen so far widens the char matrix; with no string
                     // properties the width stays 1.
                     if (value.length() > maxStringLength) maxStringLength = value.length();
                  }
               }
            }

            if (!propertyTypes.isEmpty()) {
               parameterPropertyTypeMap.put(parameterId, propertyTypes);
            }
         }
      }
      if (!uniquePropertyStrings.isEmpty()) {
         uniqueStringProperties = uniquePropertyStrings;
      }
      return maxStringLength;
   }

   /**
    * Defines the data variable of each parameter with its ancillary variables and attributes, in
    * parameterMap order, which writeData repeats.
    */
   private void createTimeSeriesDataVariables(Dimension timeDimension, Dimension realizationDimension, Dimension stationDimension, Dimension thresholdIdDimension,
                                              Map<String, Variable> forecastReferenceTimeVariables, float fillValue, String[] stationIds,
                                              List<Integer> ensembleIndices, TimeSeriesContent content) throws Exception {
      // One-element array so that searches made for the xml attribute resume where the previous
      // parameter's search ended.
      int[] searchIndex = {0};
      String[] parameterIds = parameterMap.keySet().toArray(new String[parameterMap.size()]);
      for (int i = 0; i < parameterIds.length; i++) {
         TimeSeriesHeader header = parameterMap.get(parameterIds[i]);
         // The dimension order time, optional realization, station must match the array shapes
         // built in writeData: (time, member, station) or (time, station).
         ArrayList<Dimension> dimensions = new ArrayList<>();
         dimensions.add(timeDimension);
         boolean partOfEnsemble = NetcdfUtils.isPartOfEnsemble(header);
         if (partOfEnsemble) {
            if (realizationDimension == null) throw new IllegalStateException("realizationDimension not initialized.");
            dimensions.add(realizationDimension);
         }
         dimensions.add(stationDimension);
         String varname = getVarname(header);
         final String standardNameString = NetcdfUtils.getStandardNameString(header.getStandardName(), header.getStandardNameModifier());
         // A variable is packed only when compacting is on and constants exist for its parameter;
         // get2DArray, get3DArray and the fill functions test the same condition.
         if (!tryCompacting || compactConstantsMap.get(header.getParameterId()) == null) { //not compacting
            NetcdfUtils.addVariable(dataFile, varname, standardNameString, dimensions, header, fillValue);
         } else { //compacting
            NetcdfUtils.addCompactedVariable(header, dimensions, varname, standardNameString, compactConstantsMap, dataFile);
         }

         // Ancillary variables are defined only when at least one option is on.
         if (includeComments || includeFlags || includeTSProperties || includeThresholds) {
            // Threshold variables depend on station and threshold id only, not on time or
            // realization.
            List<Dimension> thresholdVariableDimensions = includeThresholds && thresholds.length != 0 ?
                                                          getThresholdVariableDimensions(stationDimension, thresholdIdDimension) : null;
            addAncillaryVariables(dimensions, varname, standardNameString, thresholdVariableDimensions);
         }

         //enumerations
         if (header.getEnumerationSize() > 0) {
            // Values and meanings are joined with ", " and the trailing separator is cut off;
            // values 1 and 2 give "1, 2".
            final int enumSize = header.getEnumerationSize();
            StringBuilder valueString = new StringBuilder(enumSize * 2);
            StringBuilder meaningString = new StringBuilder(enumSize * 5);
            for (int j = 0; j < enumSize; j++) {
               valueString.append(header.getEnumerationValue(j)).append(", ");
               meaningString.append(header.getEnumerationMeaning(j)).append(", ");
            }
            String value = valueString.toString();
            dataFile.addVariableAttribute(varname, "enumeration_values", value.substring(0, value.length() - 2));
            String meaning = meaningString.toString();
            dataFile.addVariableAttribute(varname, "enumeration_meanings", meaning.substring(0, meaning.length() - 2));
         }

         // The coordinates attribute includes the forecast reference time variable that belongs to
         // this header's forecast time.
         String coordinates = NetcdfUtils.getCoordinates(forecastReferenceTimeVariables, header);
         dataFile.addVariableAttribute(varname, "coordinates", coordinates);

         // An empty or null cell method leaves the attribute out; otherwise it is prefixed with
         // "time: ".
         String cellMethod = NetcdfUtils.getCellMethod(header);
         if (cellMethod != null && !cellMethod.isEmpty()) {
            dataFile.addVariableAttribute(varname, "cell_methods", "time: " + cellMethod);
         }

         if (partOfEnsemble) {
            dataFile.addVariableAttribute(varname, "ensemble", header.getEnsembleId());
         }

         // The timeseries_sets_xml attribute is considered only when a decorator function is set.
         if (variableDecoratorFunction != null) {
            addTimeSeriesSetXmlAttribute(stationIds, ensembleIndices, parameterIds[i], varname, content, searchIndex);
         }
      }
   }

   /**
    * Threshold variables are shaped station × threshold id.
    */
   private List<Dimension> getThresholdVariableDimensions(Dimension stationDimension, Dimension thresholdIdDimension) {
      List<Dimension> thresholdDimensions = new ArrayList<>();
      thresholdDimensions.add(stationDimension);
      thresholdDimensions.add(thresholdIdDimension);
      return thresholdDimensions;
   }

   /**
    * Defines the enabled ancillary variables and collects their names. Flags and comments
    * increment i, while properties and thresholds set it to the list size, so i ends equal to the
    * number of names; the ancillary_variables attribute is added only when at least one name was
    * collected.
    */
   private void addAncillaryVariables(ArrayList<Dimension> dimensions, String varname, String standardNameString, List<Dimension> thresholdVariableDimensions) {
      List<String> ancillaryVarnames = new ArrayList<>();
      int i = 0;
      if (includeFlags) {
         NetcdfUtils.addAncillaryFlagVariable(dataFile, varname, standardNameString, dimensions);
         ancillaryVarnames.add("status_flag");
         i++;
      }
      if (includeComments) {
         NetcdfUtils.addAncillaryCommentVariable(dataFile, varname, dimensions);
         ancillaryVarnames.add("comment_id");
         i++;
      }
      if (includeTSProperties) {
         ancillaryVarnames.addAll(NetcdfUtils.addAncillaryTimeSeriesPropertyVariables(dataFile, varname, dimensions, parameterPropertyTypeMap));
         i = ancillaryVarnames.size();
      }
      if (includeThresholds && thresholds.length != 0) {
         ancillaryVarnames.addAll(NetcdfUtils.addAncillaryThresholdVariables(dataFile, varname, thresholdVariableDimensions));
         i = ancillaryVarnames.size();
      }
      if (i > 0) {
         String[] temp = new String[i];
         NetcdfUtils.addAncillaryVariablesAttribute(dataFile, varname, ancillaryVarnames.toArray(temp));
      }
   }

   /**
    * Builds the header of each station for this parameter and stores the decorator's xml as an
    * attribute; a null result adds nothing.
    */
   private void addTimeSeriesSetXmlAttribute(String[] stationIds, List<Integer> ensembleIndices, String parameterId, String varname, TimeSeriesContent content, int[] searchIndex) throws Exception {
      TimeSeriesHeader[] locationHeaders = NetcdfUtils.createLocationHeaderArray(stationIds, parameterId, content, searchIndex, locationMap);
      String timeSeriesXml = variableDecoratorFunction.createXmlFromTimeSeriesHeader(parameterMap.get(parameterId), locationHeaders, ensembleIndices);
      if (timeSeriesXml != null) {
         dataFile.addVariableAttribute(varname, "timeseries_sets_xml", timeSeriesXml);
      }
   }

   /**
    * Builds and writes the arrays of each parameter in parameterMap order, matching the variables
    * defined in createTimeSeriesDataVariables.
    */
   private void writeData(TimeSeriesContent content, Dimension stationDimension, List<Integer> ensembleIndices, float fillValue, UniqueList<String> uniqueComments) throws IOException {
      String[] parameterIds = parameterMap.keySet().toArray(new String[parameterMap.size()]);
      String[] stationIds = locationMap.keySet().toArray(new String[locationMap.size()]);
      // A fresh search index starting at 0, separate from the one used while defining variables.
      int[] searchIndex = {0};
      for (int i = 0; i < parameterIds.length; i++) {
         TimeSeriesHeader header = parameterMap.get(parameterIds[i]);
         String parameterId = header.getParameterId();
         boolean partOfEnsemble = NetcdfUtils.isPartOfEnsemble(header);
         Array data;
         Array ancillaryDataFlags = null;
         Array ancillaryDataComments = null;
         Map<Box<String, PropertyType>, Array> propertyArrays = null;
         ArrayFloat.D2 thresholdArray = null;

         // Ensemble parameters use 3D arrays indexed (time, member, station); all others use 2D
         // arrays indexed (time, station).
         if (partOfEnsemble) {
            data = get3DArray(content, stationDimension, ensembleIndices, parameterId);
            ArrayFillFunction3D<Integer, Integer, Integer, Float> fillFunction = get3DArrayFillFunction(data, parameterId, fillValue);
            // The 3D flag and comment arrays are always allocated and filled, but they are passed
            // on only when their option is on.
            final ArrayByte.D3 arrayByteFlags = new ArrayByte.D3(content.getContentTimeCount(), ensembleIndices.size(), stationDimension.getLength()); //flags
            final ArrayShort.D3 arrayShortComments = new ArrayShort.D3(content.getContentTimeCount(), ensembleIndices.size(), stationDimension.getLength()); //comments
            // Threshold values are shaped station × threshold id, the same as the threshold
            // variable dimensions.
            thresholdArray = includeThresholds && thresholds.length != 0 ? new ArrayFloat.D2(stationDimension.getLength(), thresholds.length) : null;
            propertyArrays = includeTSProperties ? createProperties3DArraysMap(parameterId, content.getContentTimeCount(), ensembleIndices.size(),
                                                                               stationDimension.getLength()) : null;
            fill3DNetcdfArrays(content, stationDimension, ensembleIndices, fillValue, uniqueComments, stationIds,
                               parameterId, fillFunction, arrayByteFlags, arrayShortComments, thresholdArray, propertyArrays, searchIndex);
            ancillaryDataFlags = includeFlags ? arrayByteFlags : null;
            ancillaryDataComments = includeComments ? arrayShortComments : null;

         } else {
            data = get2DArray(content, stationDimension, parameterId);
            ArrayFillFunction2D<Integer, Integer, Float> fillFunction = get2DArrayFillFunction(data, parameterId, fillValue);
            // In the 2D case flag and comment arrays are allocated only when enabled; the fill
            // methods write to them only under the same conditions.
            final ArrayByte.D2 arrayByteFlags = includeFlags ? new ArrayByte.D2(content.getContentTimeCount(), stationDimension.getLength()) : null; //flags
            final ArrayShort.D2 arrayShortComments = includeComments ? new ArrayShort.D2(content.getContentTimeCount(), stationDimension.getLength()) : null;
            thresholdArray = includeThresholds && thresholds.length != 0 ? new ArrayFloat.D2(stationDimension.getLength(), thresholds.length) : null;
            propertyArrays = includeTSProperties ? createPropertiesArraysMap(parameterId, content.getContentTimeCount(), stationDimension.getLength()) : null;
            fill2DNetcdfArrays(content, stationDimension, fillValue, uniqueComments, stationIds,
                               parameterId, fillFunction, arrayByteFlags, arrayShortComments, thresholdArray, propertyArrays, searchIndex);
            ancillaryDataFlags = includeFlags ? arrayByteFlags : null;
            ancillaryDataComments = includeComments ? arrayShortComments : null;

         }
         String varname = getVarname(header);
         // The comments array is rebuilt from the same unique list for each parameter, and
         // writeVariable writes it each time comments are on.
         ArrayObject commentsArray = includeComments ? NetcdfUtils.createCommentsArray(uniqueComments) : null;
         // The casts hold because the flag arrays are byte arrays and the comment arrays short
         // arrays in both shapes.
         writeVariable(data, (ArrayByte) ancillaryDataFlags, (ArrayShort) ancillaryDataComments, varname, commentsArray, propertyArrays, thresholdArray);
      }
   }

   /**
    * Picks the element type of a 3D data array: float when not packed, byte for INT8 and short for
    * any other packing type; the shape must follow the dimension order (time, member, station).
    */
   private Array get3DArray(TimeSeriesContent content, Dimension stationDimension, List<Integer> ensembleIndices, String parameterId) {
      Array data;
      //compacting
      if (!tryCompacting || compactConstantsMap.get(parameterId) == null) { //not compacting
         data = new ArrayFloat.D3(content.getContentTimeCount(), ensembleIndices.size(), stationDimension.getLength());
      } else { //compacting
         NumberType numberType = compactConstantsMap.get(parameterId).getNumberType();
         if (numberType == NumberType.INT8)
            data = new ArrayByte.D3(content.getContentTimeCount(), ensembleIndices.size(), stationDimension.getLength());
         else
            data = new ArrayShort.D3(content.getContentTimeCount(), ensembleIndices.size(), stationDimension.getLength());
      }
      return data;
   }

   /**
    * Must be called before write, since write and fillMaps read this switch;
    * getIndividualProperties never changes it.
    */
   @Override
   public void setExportThresholds(boolean exportThresholds) {
      this.includeThresholds = exportThresholds;
   }

   /**
    * A datum set before write replaces the first station's datum for the coordinate variables and
    * the coordinate system attribute.
    */
   @Override
   public void setGeoDatum(GeoDatum geoDatum) {
      this.outputGeoDatum = geoDatum;
   }

   /**
    * Returns a setter for (time, station, value). Unpacked data uses ArrayFloat.D2.set directly.
    * Packed data stores round((value − offset) / scale), and NaN or the fill value as the minimum
    * of the type; with offset 10 and scale 0.5, 12.3 gives 4.6, stored as 5. The narrowing cast
    * keeps only the low bits, so the constants must keep results inside the type, and the chosen
    * cast must match the array made by get2DArray.
    */
   private ArrayFillFunction2D<Integer, Integer, Float> get2DArrayFillFunction(Array data, String parameterId, float fillValue) {
      ArrayFillFunction2D<Integer, Integer, Float> fillFunction = null;
      //compacting
      if (!tryCompacting || compactConstantsMap.get(parameterId) == null) { //not compacting
         fillFunction = ((ArrayFloat.D2) data)::set;
      } else { //compacting
         CompactingConstants compactingConstants = compactConstantsMap.get(parameterId);
         float addOffset = compactingConstants.getAddOffset(), scaleFactor = compactingConstants.getScaleFactor();
         if (compactingConstants.getNumberType() == NumberType.INT16) {
            fillFunction = (x, y, value) -> ((ArrayShort.D2) data).set(x, y, (Float.isNaN(value) || value == fillValue) ?
                                                                             (short) -32768 :
                                                                             (short) Math.round((value - addOffset) / scaleFactor));

         } else {
            fillFunction = (x, y, value) -> ((ArrayByte.D2) data).set(x, y, (Float.isNaN(value) || value == fillValue) ?
                                                                            (byte) -128 :
                                                                            (byte) Math.round((value - addOffset) / scaleFactor));
         }
      }
      return fillFunction;
   }

   /**
    * Same packing as get2DArrayFillFunction for 3D arrays indexed (time, member, station); -32768
    * and -128 are the minimum short and byte values and mark missing cells.
    */
   private ArrayFillFunction3D<Integer, Integer, Integer, Float> get3DArrayFillFunction(Array data, String parameterId, float fillValue) {
      ArrayFillFunction3D<Integer, Integer, Integer, Float> fillFunction;
      //compacting
      if (!tryCompacting || compactConstantsMap.get(parameterId) == null) { //not compacting
         fillFunction = ((ArrayFloat.D3) data)::set;
      } else { //compacting
         CompactingConstants compactingConstants = compactConstantsMap.get(parameterId);
         float addOffset = compactingConstants.getAddOffset(), scaleFactor = compactingConstants.getScaleFactor();
         if (compactingConstants.getNumberType() == NumberType.INT16) {
            fillFunction = (x, y, z, value) -> ((ArrayShort.D3) data).set(x, y, z, (Float.isNaN(value) || value == fillValue) ?
                                                                                   (short) -32768 :
                                                                                   (short) Math.round((value - addOffset) / scaleFactor));

         } else {
            fillFunction = (x, y, z, value) -> ((ArrayByte.D3) data).set(x, y, z, (Float.isNaN(value) || value == fillValue) ?
                                                                                  (byte) -128 :
                                                                                  (byte) Math.round((value - addOffset) / scaleFactor));
         }
      }
      return fillFunction;
   }

   /**
    * Picks the element type of a 2D (time, station) data array the same way as get3DArray.
    */
   private Array get2DArray(TimeSeriesContent content, Dimension stationDimension, String parameterId) {
      Array data;
      //compacting
      if (!tryCompacting || compactConstantsMap.get(parameterId) == null) { //not compacting
         data = new ArrayFloat.D2(content.getContentTimeCount(), stationDimension.getLength());
      } else { //compacting
         NumberType numberType = compactConstantsMap.get(parameterId).getNumberType();
         if (numberType == NumberType.INT8)
            data = new ArrayByte.D2(content.getContentTimeCount(), stationDimension.getLength());
         else
            data = new ArrayShort.D2(content.getContentTimeCount(), stationDimension.getLength());
      }
      return data;
   }

   /**
    * Creates one (time, station) array per property key and type of the parameter; the element
    * type per property type comes from NetcdfUtils. An empty map is returned when the parameter
    * has no properties.
    */
   private Map<Box<String, PropertyType>, Array> createPropertiesArraysMap(String parameterId, int contentTimeCount, int locationCount) {
      Map<Box<String, PropertyType>, Array> propertyArrays = new HashMap<>();
      Set<Box<String, PropertyType>> propertyTypes = parameterPropertyTypeMap.get(parameterId);
      if (propertyTypes == null) return propertyArrays;

      for (Box<String, PropertyType> box : propertyTypes) {
         propertyArrays.put(box, NetcdfUtils.get2DArrayForPropertyType(box.getObject1(), contentTimeCount, locationCount));
      }
      return propertyArrays;
   }

   /**
    * 3D variant of createPropertiesArraysMap, indexed (time, member, station).
    */
   private Map<Box<String, PropertyType>, Array> createProperties3DArraysMap(String parameterId, int contentTimeCount, int ensembleCount, int stationCount) {
      Map<Box<String, PropertyType>, Array> propertyArrays = new HashMap<>();
      Set<Box<String, PropertyType>> propertyTypes = parameterPropertyTypeMap.get(parameterId);
      if (propertyTypes == null) return propertyArrays;

      for (Box<String, PropertyType> box : propertyTypes) {
         propertyArrays.put(box, NetcdfUtils.get3DArrayForPropertyType(box.getObject1(), contentTimeCount, ensembleCount, stationCount));
      }
      return propertyArrays;
   }


   /**
    * For each station j and each ensemble index k, finds the series with that parameter, location
    * and member; found series copy their values and absent ones get missing values. The threshold
    * rows are computed once per parameter.
    */
   private void fill3DNetcdfArrays(TimeSeriesContent content, Dimension stationDimension, List<Integer> ensembleIndices,
                                   float fillValue, UniqueList<String> uniqueComments, String[] stationIds, String parameterId,
                                   ArrayFillFunction3D<Integer, Integer, Integer, Float> fillFunction, ArrayByte.D3 arrayByteFlags,
                                   ArrayShort.D3 arrayShortComments, ArrayFloat.D2 thresholdArray,
                                   Map<Box<String, PropertyType>, Array> propertyArrays, int[] searchIndex) {
      // With no threshold ids an empty row is passed below, so fillThresholdValues writes nothing
      // and a null threshold array is never touched.
      float[][] thresholdValues = thresholds.length > 0 ? getThresholdValues(stationIds, parameterId, fillValue) : null;
      for (int j = 0; j < stationDimension.getLength(); j++) {
         String locationId = locationMap.get(stationIds[j]).getLocationId();
         for (int k = 0; k < ensembleIndices.size(); k++) {
            //search timeseries
            boolean found = searchTimeSeries(content, parameterId, locationId, ensembleIndices.get(k), searchIndex);
            if (found) { //if found, fill in values
               setValues3D(content, fillValue, uniqueComments, fillFunction, arrayByteFlags, arrayShortComments, thresholdArray, j, k, propertyArrays,
                           thresholdValues == null ? Clasz.floats.emptyArray() : thresholdValues[j]);
            } else { //if not found, fill missing values
               setMissingValues3D(content, fillValue, uniqueComments, fillFunction, arrayByteFlags, arrayShortComments, thresholdArray, j, k);
            }
         }
      }
   }

   /**
    * Copies the current series into slot (member k, station j) for every content time m; NaN
    * values become the fill value before packing, a null comment counts as the empty string, and
    * the station's threshold row is copied once after the loop.
    */
   private void setValues3D(TimeSeriesContent content, float fillValue, UniqueList<String> uniqueComments, ArrayFillFunction3D<Integer, Integer, Integer, Float> fillFunction, ArrayByte.D3 arrayByteFlags, ArrayShort.D3 arrayShortComments, ArrayFloat.D2 thresholdArray, int j, int k, Map<Box<String, PropertyType>, Array> propertyArrays, float[] thresholdValues) {
      for (int m = 0, contentTimeCount = content.getContentTimeCount(); m < contentTimeCount; m++) {
         content.setContentTimeIndex(m);
         float value = Float.isNaN(content.getValue()) ? fillValue : content.getValue();
         fillFunction.set(m, k, j, value);

         //ancillary flag values
         if (includeFlags) {
            arrayByteFlags.set(m, k, j, content.getFlag());
         }
         if (includeComments) {
            arrayShortComments.set(m, k, j, (short) uniqueComments.indexOf(content.getComment() == null ? "" : content.getComment()));
         }
         if (includeTSProperties) {
            set3DPropertyValues(content, k, j, propertyArrays, m);
         }
      }
      fillThresholdValues(thresholdArray, j, thresholdValues);
   }

   /**
    * Fills slot (member k, station j) with the fill value at every time, flag 0 and the comment
    * index of the empty string, and sets the station's threshold row to the fill value.
    */
   private void setMissingValues3D(TimeSeriesContent content, float fillValue, UniqueList<String> uniqueComments, ArrayFillFunction3D<Integer, Integer, Integer, Float> fillFunction, ArrayByte.D3 arrayByteFlags, ArrayShort.D3 arrayShortComments, ArrayFloat.D2 thresholdArray, int j, int k) {
      for (int m = 0, contentTimeCount = content.getContentTimeCount(); m < contentTimeCount; m++) {
         fillFunction.set(m, k, j, fillValue);
         //ancillary flag values
         if (includeFlags) {
            arrayByteFlags.set(m, k, j, (byte) 0);
         }
         if (includeComments) {
            arrayShortComments.set(m, k, j, (short) uniqueComments.indexOf(""));
         }
      }
      if (includeThresholds && thresholdArray != null) {
         int[] shape = thresholdArray.getShape();
         int size = shape[1];
         for (int m = 0; m < size; m++) {
            thresholdArray.set(j, m, fillValue);
         }
      }
   }

   /**
    * 2D variant of fill3DNetcdfArrays; the NetcdfUtils search takes no member index, so each
    * station matches one series of the parameter.
    */
   private void fill2DNetcdfArrays(TimeSeriesContent content, Dimension stationDimension, float fillValue, UniqueList<String> uniqueComments, String[] stationIds, String parameterId, ArrayFillFunction2D<Integer, Integer, Float> fillFunction, ArrayByte.D2 arrayByteFlags, ArrayShort.D2 arrayShortComments, ArrayFloat.D2 thresholdArray, Map<Box<String, PropertyType>, Array> propertyArrays, int[] searchIndex) {
      float[][] thresholdValues = thresholds.length > 0 ? getThresholdValues(stationIds, parameterId, fillValue) : null;
      for (int i = 0; i < stationDimension.getLength(); i++) {
         String locationId = locationMap.get(stationIds[i]).getLocationId();
         boolean found = NetcdfUtils.searchTimeSeries(content, parameterId, locationId, searchIndex);
         if (found) { //if found, fill values
            setValues2D(content, fillValue, uniqueComments, fillFunction, arrayByteFlags, arrayShortComments, thresholdArray, i, propertyArrays, thresholdValues == null ? Clasz.floats.emptyArray() : thresholdValues[i]);
         } else { //if not found, fill missing values
            setMissingValues2D(content, fillValue, uniqueComments, fillFunction, arrayByteFlags, arrayShortComments, thresholdArray, i, propertyArrays);
         }
      }
   }

   /**
    * Returns threshold values indexed [station][threshold id], set to fillValue wherever a
    * location lacks a threshold. A flat array of stations × ids is split into rows of
    * thresholds.length; 3 stations and 2 ids give 6 values in 3 rows of 2. Each map entry is then
    * placed by looking up its location in stationIds and its id in thresholds.
    */
   private float[][] getThresholdValues(String[] stationIds, String parameterId, float fillValue) {
      Map<Box<String, String>, Float> thresholdMap = parameterThresholdMap.get(parameterId);
      float[] values = new float[stationIds.length * thresholds.length];
      Arrays.fill(values, fillValue);
      float[][] split = FloatArrayUtils.split(values, thresholds.length);

      thresholdMap.forEach((box, threshold) -> {
         int sCount = StringArrayUtils.indexOf(stationIds, box.getObject0());
         String s = box.getObject1();
         int thrIndex = StringArrayUtils.indexOf(thresholds, s);
         split[sCount][thrIndex] = threshold;
      });
      return split;
   }

   /**
    * 2D counterpart of setValues3D for station i; string property values go through NetcdfUtils
    * with the unique string list.
    */
   private void setValues2D(TimeSeriesContent content, float fillValue, UniqueList<String> uniqueComments, ArrayFillFunction2D<Integer, Integer, Float> fillFunction, ArrayByte.D2 arrayByteFlags, ArrayShort.D2 arrayShortComments, ArrayFloat.D2 thresholdArray, int i, Map<Box<String, PropertyType>, Array> propertyArrays, float[] thresholdValues) {
      for (int times = 0, contentTimeCount = content.getContentTimeCount(); times < contentTimeCount; times++) {
         content.setContentTimeIndex(times);
         float value = Float.isNaN(content.getValue()) ? fillValue : content.getValue();
         fillFunction.set(times, i, value);
         //ancillary flag values
         if (includeFlags) {
            arrayByteFlags.set(times, i, content.getFlag());
         }
         if (includeComments) {
            arrayShortComments.set(times, i, (short) uniqueComments.indexOf(content.getComment() == null ? "" : content.getComment()));
         }
         if (includeTSProperties) {
            NetcdfUtils.set2DPropertyValues(content, i, propertyArrays, times, uniqueStringProperties);
         }
      }
      fillThresholdValues(thresholdArray, i, thresholdValues);
   }

   /**
    * Copies a station's threshold row into row i; a zero-length row leaves the array untouched.
    */
   private void fillThresholdValues(ArrayFloat.D2 thresholdArray, int i, float[] thresholdValues) {
      for (int t = 0; t < thresholdValues.length; t++) {
         thresholdArray.set(i, t, thresholdValues[t]);
      }
   }

   /**
    * For each property array of the parameter, looks its key up in the current value's properties;
    * an absent key gets the missing marker. String values are stored as their index in
    * uniqueStringProperties, booleans as 1 or 0. The casts must match the element types created by
    * get3DArrayForPropertyType.
    */
   private void set3DPropertyValues(TimeSeriesContent content, int k, int j, Map<Box<String, PropertyType>, Array> propertyArrays, int m) {
      Properties properties = content.getProperties();
      for (Map.Entry<Box<String, PropertyType>, Array> entry : propertyArrays.entrySet()) {
         String objectId = entry.getKey().getObject0();
         PropertyType propertyType = entry.getKey().getObject1();
         Array propertyArray = entry.getValue();
         int index = properties.indexOf(objectId);
         if (index == -1) {
            // The constant -999f is passed as the missing marker for this cell, not the data fill
            // value.
            setMissingPropertyValue3D(-999f, k, j, m, propertyArray, propertyType);
            continue;
         }
         if (propertyArray == null)
            throw new IllegalStateException("No array found for " + objectId + ", should have been created before");
         switch (propertyType) {
            case STRING:
               ((ArrayInt.D3) propertyArray).set(m, k, j, uniqueStringProperties.indexOf(properties.getString(index)));
               break;
            case INT:
               ((ArrayInt.D3) propertyArray).set(m, k, j, properties.getInt(index));
               break;
            case FLOAT:
               ((ArrayFloat.D3) propertyArray).set(m, k, j, properties.getFloat(index));
               break;
            case DOUBLE:
               ((ArrayDouble.D3) propertyArray).set(m, k, j, properties.getDouble(index));
               break;
            case BOOLEAN:
               ((ArrayByte.D3) propertyArray).set(m, k, j, (byte) (properties.getBool(index) ? 1 : 0));
               break;
            case DATE_TIME:
               ((ArrayDouble.D3) propertyArray).set(m, k, j, properties.getDateTime(index));
               break;
            default:
               throw new RuntimeException("unknown switch");
         }
      }
   }

   /**
    * Writes the fill value, flag 0 and the empty comment index at every time for station i, marks
    * every property array missing through NetcdfUtils, and sets the station's threshold row to the
    * fill value.
    */
   private void setMissingValues2D(TimeSeriesContent content, float fillValue, UniqueList<String> uniqueComments, ArrayFillFunction2D<Integer, Integer, Float> fillFunction, ArrayByte.D2 arrayByteFlags, ArrayShort.D2 arrayShortComments, ArrayFloat.D2 thresholdArray, int i, Map<Box<String, PropertyType>, Array> propertyArrays) {
      for (int times = 0, contentTimeCount = content.getContentTimeCount(); times < contentTimeCount; times++) {
         fillFunction.set(times, i, fillValue);
         //ancillary flag values
         if (includeFlags) {
            arrayByteFlags.set(times, i, (byte) 0);
         }
         if (includeComments) {
            arrayShortComments.set(times, i, (short) uniqueComments.indexOf(""));
         }
         if (includeTSProperties) {
            for (Map.Entry<Box<String, PropertyType>, Array> entry : propertyArrays.entrySet()) {
               PropertyType propertyType = entry.getKey().getObject1();
               Array propertyArray = entry.getValue();
               NetcdfUtils.setMissingPropertyValue2D(i, times, propertyArray, propertyType);
            }
         }
      }
      if (includeThresholds && thresholdArray != null) {
         int[] shape = thresholdArray.getShape();
         int size = shape[1];
         for (int m = 0; m < size; m++) {
            thresholdArray.set(i, m, fillValue);
         }
      }
   }

   /**
    * Writes a missing marker into one 3D property cell: string indexes and ints get the marker
    * cast to int, floats and doubles the marker itself, date times the marker truncated to a long,
    * and booleans -1, which differs from the 1 and 0 used for real values.
    */
   private static void setMissingPropertyValue3D(float fillValue, int k, int j, int m, Array propertyArray, PropertyType propertyType) {
      switch (propertyType) {
         case STRING:
            ((ArrayInt.D3) propertyArray).set(m, k, j, (int) fillValue);
            break;
         case INT:
            ((ArrayInt.D3) propertyArray).set(m, k, j, (int) fillValue);
            break;
         case FLOAT:
            ((ArrayFloat.D3) propertyArray).set(m, k, j, fillValue);
            break;
         case DOUBLE:
            ((ArrayDouble.D3) propertyArray).set(m, k, j, fillValue);
            break;
         case BOOLEAN:
            ((ArrayByte.D3) propertyArray).set(m, k, j, (byte) -1);
            break;
         case DATE_TIME:
            ((ArrayDouble.D3) propertyArray).set(m, k, j, (long) fillValue);
            break;
         default:
            throw new RuntimeException("unknown switch");
      }
   }


   /**
    * Writes one parameter's data and enabled ancillary arrays under the names defined earlier: the
    * variable name plus "_status_flag", "_comment_id", "_thresholds" or a property suffix. An
    * IllegalArgumentException is logged and rethrown as IOException; an InvalidRangeException is
    * rethrown unchecked.
    */
   private void writeVariable(Array values, ArrayByte ancillaryDataFlags, ArrayShort commentsArray, String varname,
                              ArrayObject comments, Map<Box<String, PropertyType>, Array> propertyArrays,
                              ArrayFloat.D2 thresholdDataArray) throws IOException {
      try {
         dataFile.write(varname, values);
         if (includeFlags) {
            dataFile.write(varname + "_status_flag", ancillaryDataFlags);
         }
         if (includeComments) {
            dataFile.writeStringData("comments", comments);
            dataFile.write(varname + "_comment_id", commentsArray);
         }
         if (includeThresholds && thresholdDataArray != null) {
            dataFile.write(varname + "_thresholds", thresholdDataArray);
         }
         if (includeTSProperties && propertyArrays != null) {
            //string property values first for convenience
            if (uniqueStringProperties != null && !uniqueStringProperties.isEmpty()) {
               int nProperties = uniqueStringProperties.size();
               // Rows are the distinct string values and columns run up to the longest length;
               // shorter strings leave their trailing cells at the array's initial value.
               ArrayChar.D2 stringPropertiesArray = new ArrayChar.D2(nProperties, maxStringPropertyValueLength);
               for (int i = 0; i < nProperties; i++) {
                  String propertyString = uniqueStringProperties.get(i);
                  char[] chars = propertyString.toCharArray();
                  for (int j = 0; j < chars.length; j++) {
                     stringPropertiesArray.set(i, j, chars[j]);
                  }
               }
               // The shared string value variable is written again for every parameter that has
               // property arrays.
               dataFile.write("string_property_values", stringPropertiesArray);
            }
            for (Map.Entry<Box<String, PropertyType>, Array> entry : propertyArrays.entrySet()) {
               PropertyType propertyType = entry.getKey().getObject1();
               if (propertyType == PropertyType.STRING) {
                  // For variable "Q" and key "src" this gives "Q_src_string_index_property"; other
                  // types put the type name before "_property".
                  String propertyValueVarName = varname + "_" + entry.getKey().getObject0() + "_string_index_property";
                  dataFile.write(propertyValueVarName, entry.getValue());
               } else {
                  String propertyValueVarName = varname + "_" + entry.getKey().getObject0() + "_" + propertyType.getName() + "_property";
                  dataFile.write(propertyValueVarName, entry.getValue());
               }
            }
         }
      } catch (IllegalArgumentException ex) {
         log.error("Invalid variable name based on CF-conventions: " + varname);
         throw new IOException(ex);
      } catch (InvalidRangeException e) {
         log.error("Invalid Range for variable with id:" + varname);
         throw new RuntimeException(e);
      }
   }

   /**
    * Overridable so a subclass can rename the station name variable; write fetches it once for
    * both definition and values.
    */
   protected String getStationNameVarName() {
      return ("station_names");
   }

   /**
    * Overridable name of the station id variable, used the same way as getStationNameVarName.
    */
   protected String getStationIdVarName() {
      return ("station_id");
   }

   /**
    * Finds the series with the given parameter, location and ensemble member and leaves the
    * content cursor on it. The series at searchIndex is tried first and a hit advances the index
    * by one, so content ordered the way the fill loops visit it hits every time. Otherwise a
    * linear scan from 0 sets the index to the match plus one: a miss at 4 with a match at 7 leaves
    * 8. On false the index is unchanged.
    */
   private static boolean searchTimeSeries(TimeSeriesContent content, String parameterId, String locationId, int member, int[] searchIndex) {
      // 1st try at index
      if (searchIndex[0] >= 0 && searchIndex[0] < content.getTimeSeriesCount()) {
         content.setTimeSeriesIndex(searchIndex[0]);
         TimeSeriesHeader header = content.getTimeSeriesHeader();
         if (header.getEnsembleMemberIndex() == member && header.locationIdEquals(locationId) && header.parameterIdEquals(parameterId)) {
            searchIndex[0]++;
            return true;
         }
      }

      // 2nd linear search
      for (int i = 0, timeSeriesCount = content.getTimeSeriesCount(); i < timeSeriesCount; i++) {
         content.setTimeSeriesIndex(i);
         TimeSeriesHeader header = content.getTimeSeriesHeader();
         if (header.getEnsembleMemberIndex() == member && header.locationIdEquals(locationId) && header.parameterIdEquals(parameterId)) {
            searchIndex[0] = i + 1;
            return true;
         }
      }

      return false;
   }
}

/*
 * Writes scalar, non-equidistant time series into a NetCDF file where each parameter/location pair
 * gets its own time dimension, data variable and optional ancillary variables. write first scans
 * the content with fillMaps, and with fillParameterPropertyTypeMap when properties are included.
 * The scan gathers stations, parameters, forecast times, the count of available times per series,
 * value bounds for optional integer packing, and property names. Dimensions, variables and
 * attributes are then defined, dataFile.create() is called, and only after that are the
 * coordinate, station and series values written. Ensemble members are grouped by variable name and
 * written as time-by-realization arrays; all other series are written as one-dimensional arrays.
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
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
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
 * The scan fills fields that the define and write steps read later, and nothing in this class
 * clears them, so an instance keeps that state after a write call.
 */
public class NetcdfScalarNonEquidistantTimeSeriesSerializer extends NetcdfTimeSeriesAbstractSerializer {
	private static final Logger log = Logger.getLogger(NetcdfScalarNonEquidistantTimeSeriesSerializer.class);

	/**
	 * First header seen for each location id, in first-seen order. This order fixes the station
	 * index used by the stations dimension, the XYZ and station values, and the spatial extent.
	 */
	private LinkedHashMap<String, TimeSeriesHeader> locationMap = new LinkedHashMap<String, TimeSeriesHeader>();
	/**
	 * First header seen for each parameter id; in this class it is only read by the check for
	 * exportable data.
	 */
	private LinkedHashMap<String, TimeSeriesHeader> parameterMap = new LinkedHashMap<String, TimeSeriesHeader>();


	/**
	 * Packing constants keyed by parameterId_locationId, which is also the data variable name. A
	 * key present here switches that variable to byte or short storage when tryCompacting is on.
	 */
	private LinkedHashMap<String, CompactingConstants> compactConstantsMap = new LinkedHashMap<String, CompactingConstants>();

	/**
	 * Integer types the packing may choose from; getArray and getArray2D turn INT8 into byte
	 * arrays and any other chosen type into short arrays.
	 */
	private static final List<NumberType> DEFAULT_ALLOWED_INT_NUMBER_TYPES = Arrays.asList(NumberType.INT8, NumberType.INT16);

	/**
	 * Defaults for the output switches. write overwrites them from properties when those are set,
	 * and the same switch value decides both whether an ancillary variable is defined and whether
	 * it is written.
	 */
	private boolean includeComments = true;
	private boolean includeFlags = true;
	private boolean includeTSProperties = true;
	private boolean includeValueRanges = true;
	private boolean includeTimeRanges = true;
	private boolean tryCompacting = false;

	// These sets should contain all property names: set by method fillParameterPropertyTypeMap, used for writing these properties vars with their names
	private HashMap<String, Set<Box<String, PropertyType>>> variablePropertyTypeMap = new HashMap<String, Set<Box<String, PropertyType>>>();

	/**
	 * Table of distinct string property values. It stays null when no string property occurs, and
	 * string properties are stored as indices into it.
	 */
	private UniqueList<String> uniqueStringProperties = null;
	/**
	 * Column width of the string table. fillParameterPropertyTypeMap starts it at 1, so the char
	 * dimension is at least one wide.
	 */
	private int maxStringPropertyValueLength = 0;
	/**
	 * Number of available times per series, indexed by series index; it sizes each time dimension
	 * and the arrays filled for that series.
	 */
	private int[] timeLengths = null;


	/**
	 * Runs the scan, define and write phases in that order; every variable and attribute is added
	 * before dataFile.create() and every value is written after it.
	 */
	@Override
	protected void write(TimeSeriesContent timeSeriesContent) throws Exception {
		// Sized here because fillMaps stores one entry per series index.
		timeLengths = new int[timeSeriesContent.getTimeSeriesCount()];
		// Distinct forecast times in first-seen order, turned into forecast reference time
		// variables below.
		LinkedHashSet<Long> timeSet = new LinkedHashSet<>();

		if (properties != null) {
			tryCompacting = properties.getBool("tryCompactingNetCDFData", false);

			includeComments = properties.getBool("includeComments", true);
			includeFlags = properties.getBool("includeFlags", true);
			includeTSProperties = properties.getBool("includeTSProperties", true);
			includeTimeRanges = properties.getBool("includeTimeRanges", true);
			includeValueRanges = properties.getBool("includeValueRanges", true);
		}
		HashMap<String, Float> maxValueMap = new HashMap<String, Float>();
		HashMap<String, Float> minValueMap = new HashMap<String, Float>();
		HashMap<String, Float> valueResolutionMap = new HashMap<String, Float>();

		// This one fill value serves two purposes: it excludes missing values when packing bounds
		// are computed, and it replaces NaN values when data are written.
		float fillValueForWritingDataVariable = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent.getDefaultMissingValue());
		fillMaps(timeSeriesContent, timeSet, maxValueMap, minValueMap, valueResolutionMap, fillValueForWritingDataVariable);

		// When NetcdfUtils.containsDataForExport reports false, the method returns before any
		// dimension or variable is added.
		if (!NetcdfUtils.containsDataForExport(dataFile, locationMap, parameterMap)) {
			return;
		}

		String unit = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());
		Long[] timeInLong = timeSet.toArray(new Long[timeSet.size()]);
		Map<Long, ForecastReferenceTimeVariableProperties> forecastReferenceTimeVariables = NetcdfUtils
				.createForecastReferenceTimeVariables(dataFile, LongArrayUtils.unbox(timeInLong), unit);
		// Create all needed variables and set attributes:

		List<Integer> ensembleIndices = createEnsembleIndicesList(timeSeriesContent);
		boolean isEnsemble = !ensembleIndices.isEmpty();
		if (isEnsemble) {
			NetcdfUtils.createRealizationVariable(dataFile, ensembleIndices.size());
		}

		Dimension locationDimension = dataFile.addDimension("stations", locationMap.size());

		String[] stationIdArray = locationMap.keySet().toArray(new String[locationMap.size()]);
		// The datum of the first station is used for the coordinate variables and the coordinate
		// system of every station.
		GeoDatum geographicDatum = locationMap.get(stationIdArray[0]).getGeometry().getGeoDatum();
		NetcdfUtils.createXYZVariables(dataFile, geographicDatum, locationDimension);

		String varNameStationId = getStationIdVarName();
		String varNameStationName = getStationNameVarName();
		NetcdfUtils.createStationVariables(dataFile, locationDimension, varNameStationId, varNameStationName);
		// Fill the map that contains the property types and names for all variables.
		// This should be done before calling NetcdfUtils.createStringPropertiesVariable
		if (includeTSProperties) {
			// This has to run before createTimeSeriesDataVariables, because addAncillaryVariables
			// reads variablePropertyTypeMap to define the property variables.
			maxStringPropertyValueLength = fillParameterPropertyTypeMap(timeSeriesContent);
			// Null when no string property value was seen; the string table variable is then not
			// defined, and writePropertyValues skips writing it.
			if (uniqueStringProperties != null) {
				NetcdfUtils.createStringPropertiesVariable(dataFile, uniqueStringProperties, maxStringPropertyValueLength);
			}
		}

		// Holds the distinct comments, and comment_id values are indices into it. It is null when
		// comments are excluded, and every reader of it is guarded by includeComments.
		UniqueList<String> commentMap = includeComments ? NetcdfUtils.createCommentVariable(dataFile, timeSeriesContent) : null;

		// Atts and vars to write actual time series data:
		createTimeSeriesDataVariables(timeSeriesContent, forecastReferenceTimeVariables, ensembleIndices);

		// Some Global attributes aka Properties...
		NetcdfUtils.addGlobalAttributes(dataFile, metadata, null, getCoordinateSystem(geographicDatum));
		NetcdfUtils.addTemporalExtent(dataFile, timeSeriesContent.getContentPeriod());
		NetcdfUtils.addSpatialExtent(dataFile, getGeometries(locationMap));
		// No variable or attribute can be added after this call; everything below only writes
		// values.
		dataFile.create();

		NetcdfUtils.writeForecastReferenceTimeVariableValues(dataFile, forecastReferenceTimeVariables, unit);
		if (isEnsemble) {
			NetcdfUtils.writeRealizationVariableValues(dataFile, ensembleIndices);
		}

		NetcdfUtils.writeXYZVariableValues(dataFile, locationMap.values());
		NetcdfUtils.writeStationVariableValues(dataFile, locationMap.values(), varNameStationId, varNameStationName);

		// Series data are written last, after the shared coordinate and station variables.
		writeData(timeSeriesContent, ensembleIndices, fillValueForWritingDataVariable, commentMap);
	}

	/**
	 * Collects station geometries in locationMap order, the same order the station variables are
	 * written in.
	 */
	private Geometry[] getGeometries(LinkedHashMap<String, TimeSeriesHeader> locationMap) {
		Geometry[] geometries = new Geometry[locationMap.size()];
		int i = 0;
		for (TimeSeriesHeader timeSeriesHeader : locationMap.values()) {
			geometries[i++] = timeSeriesHeader.getGeometry();
		}
		return geometries;
	}

	/**
	 * Fill variablePropertyTypeMap for all parameters
	 * This means that all property names are added to the non-equidistant time series size variables
	 *
	 * @param timeSeriesContent time series data
	 * @return the length of the longest string that occurs in one of the string properties
	 */
	private int fillParameterPropertyTypeMap(TimeSeriesContent timeSeriesContent) {
		UniqueList<String> strings = new UniqueList<String>();
		int maxLength = 1;
		int timeSeriesCount = timeSeriesContent.getTimeSeriesCount();
		for (int ts = 0; ts < timeSeriesCount; ts++) {
			timeSeriesContent.setTimeSeriesIndex(ts);
			TimeSeriesHeader timeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();
			// This is the same parameterId_locationId form used for variable names. Series sharing
			// a key, such as ensemble members, pool their property names into one set.
			String key = timeSeriesHeader.getParameterId() + '_' + timeSeriesHeader.getLocationId();
			// Reusing an existing set lets the pooling span several series.
			Set<Box<String, PropertyType>> propertyNameTypeMap = variablePropertyTypeMap.get(key);
			if (propertyNameTypeMap == null) {
				propertyNameTypeMap = new HashSet<Box<String, PropertyType>>();
			}
			int timeCount = timeSeriesContent.getContentTimeCount();
			for (int t = 0; t < timeCount; t++) {
				timeSeriesContent.setContentTimeIndex(t);
				Properties properties = timeSeriesContent.getProperties();
				if (properties != Properties.NONE) {
					for (int p = 0; p < properties.size(); p++) {
						PropertyType propertyType = properties.getType(p);
						propertyNameTypeMap.add(new Box<String, PropertyType>(properties.getKey(p), propertyType));
						if (propertyType == PropertyType.STRING) {
							final String value = properties.getString(p);
							// UniqueList keeps each string once; its position is the index
							// set1DPropertyValues stores for the value.
							strings.add(value);
							// For example, values "a" and "abc" leave maxLength at 3.
							if (value.length() > maxLength) {
								maxLength = value.length();
							}
						}
					}
				}
				// Only non-empty sets are stored. A series without properties gets no entry, and
				// createProperties1DArraysMap then returns an empty map for it.
				if (!propertyNameTypeMap.isEmpty()) {
					variablePropertyTypeMap.put(key, propertyNameTypeMap);
				}
			}

		}

		if (!strings.isEmpty()) {
			uniqueStringProperties = strings;
		}

		return maxLength;
	}


	private void fillMaps(TimeSeriesContent timeSeriesContent, Set<Long> timeSet, Map<String, Float> maxValueMap, Map<String, Float> minValueMap,
	                      Map<String, Float> valueResolutionMap, float fillValueForWritingDataVariable) {
		int timeSeriesCount = timeSeriesContent.getTimeSeriesCount();
		for (int i = 0; i < timeSeriesCount; i++) {
			timeSeriesContent.setTimeSeriesIndex(i);
			TimeSeriesHeader timeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();
			String locationId = timeSeriesHeader.getLocationId();
			String parameterId = timeSeriesHeader.getParameterId();
			// The key equals the data variable name that createTimeSeriesDataVariables builds.
			String key = parameterId + '_' + locationId;
			if (!locationMap.containsKey(locationId)) {
				locationMap.put(locationId, timeSeriesHeader);
			}
			if (!parameterMap.containsKey(parameterId)) {
				parameterMap.put(parameterId, timeSeriesHeader);
			}
			timeSet.add(timeSeriesHeader.getForecastTime());
			// Only available times are counted; the fill loops in write1DVariable and
			// fillNetcdfArray skip the same steps.
			timeLengths[i] = getTimeLength(timeSeriesContent);
			if (tryCompacting) {
				// Bounds start from those of earlier series with the same key, so ensemble members
				// share one value range.
				float minValue = minValueMap.getOrDefault(key, Float.POSITIVE_INFINITY);
				float maxValue = maxValueMap.getOrDefault(key, Float.NEGATIVE_INFINITY);
				int timeCount = timeSeriesContent.getContentTimeCount();

				// Without a value resolution the series is not used for compacting
				boolean resolutionAvailable = true;
				// A single NaN resolution at any step stops this series from adding to the bounds.
				// Bounds already stored by earlier series with the same key are kept.
				for (int t = 0; t < timeCount; t++) {
					timeSeriesContent.setContentTimeIndex(t);
					float valueResolution = timeSeriesContent.getValueResolution();
					if (Float.isNaN(valueResolution)) {
						resolutionAvailable = false;
						break;
					}
					float value = timeSeriesContent.getValue();
					// Values equal to the fill value count as missing and are skipped. NaN values
					// never change the bounds either, since comparisons with NaN are false. For
					// example, 2.0, fill, 5.5 gives min 2.0 and max 5.5.
					if (value != fillValueForWritingDataVariable) {
						if (value > maxValue) {
							maxValue = value;
						}
						if (value < minValue) {
							minValue = value;
						}
					}

				}
				if (resolutionAvailable) {
					minValueMap.put(key, minValue);
					maxValueMap.put(key, maxValue);
					// The resolution is taken once per key. It is read at the time index the loop
					// left selected, which is the last step, and only when that step has a time.
					if (!valueResolutionMap.containsKey(key)) {
						if (timeSeriesContent.isTimeAvailable()) {
							valueResolutionMap.put(key, timeSeriesContent.getValueResolution());
						}
					}
				}
			}
		}

		// Turns the collected bounds and resolutions into per-key packing constants, restricted to
		// the allowed integer types.
		NetcdfUtils.fillCompactConstantsMap(maxValueMap, minValueMap, valueResolutionMap, DEFAULT_ALLOWED_INT_NUMBER_TYPES, compactConstantsMap);

	}

	/**
	 * Counts the time steps that have an available time. For example, 5 steps where step 2 has no
	 * time gives 4, so the fill loops end with their row counter at 4.
	 */
	private static int getTimeLength(TimeSeriesContent timeSeriesContent) {
		int timeArrayLength = 0;
		for (int j = 0; j < timeSeriesContent.getContentTimeCount(); j++) {
			timeSeriesContent.setContentTimeIndex(j);
			if (!timeSeriesContent.isTimeAvailable()) {
				continue;
			}
			timeArrayLength++;
		}
		return timeArrayLength;
	}

	private void createTimeSeriesDataVariables(TimeSeriesContent timeSeriesContent, Map<Long, ForecastReferenceTimeVariableProperties> forecastReferenceTimeMap,
	                                           List<Integer> ensembleIndices) throws Exception {
		Set<String> timeVarSet = new HashSet<>();
		for (int i = 0; i < timeSeriesContent.getTimeSeriesCount(); i++) {
			timeSeriesContent.setTimeSeriesIndex(i);
			TimeSeriesHeader timeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();
			final String locationId = timeSeriesHeader.getLocationId();
			String parameterId = timeSeriesHeader.getParameterId();
			// A space in an id raises IOException before anything is defined for that series,
			// because ids become part of variable names.
			if (locationId.indexOf(' ') != -1) {
				throw new IOException(locationId + " is an invalid location Id. Location Id's should not have any blank spaces");
			}
			if (parameterId.indexOf(' ') != -1) {
				throw new IOException(parameterId + " is an invalid parameter Id. Parameter Id's should not have any blank spaces");
			}
			// A parameter Q and location L1 give the variable Q_L1 and its time variable
			// time_Q_L1.
			String varname = parameterId + '_' + locationId;

			String unit = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());

			String timeVarName = "time_" + varname;
			// add returns false for a name already seen. Series sharing a key therefore define
			// their variables once, with the time length of the first such series.
			if (timeVarSet.add(timeVarName)) {
				Dimension timeDimension = NetcdfUtils.createSpecificTimeVariable(dataFile, timeLengths[i], unit, timeVarName);
				ArrayList<Dimension> dimensions = new ArrayList<Dimension>();
				dimensions.add(timeDimension);
				boolean isPartOfEnsemble = NetcdfUtils.isPartOfEnsemble(timeSeriesHeader);
				if (isPartOfEnsemble) {
					// Each ensemble variable gets its own realization dimension, sized by the
					// number of ensemble indices.
					Dimension realizationDimension = dataFile.addDimension("realization_" + varname, ensembleIndices.size());
					if (realizationDimension != null) {
						dimensions.add(realizationDimension);
					} else {
						throw new IllegalStateException("realizationDimension not initialized.");
					}
				}
				float fillValueForWritingDataVariable = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent.getDefaultMissingValue());
				// The variable is packed only when packing is on and constants exist for this
				// name; getArray and getArray2D apply the same test, so the arrays match the
				// stored type.
				if (tryCompacting && compactConstantsMap.get(varname) != null) {
					NetcdfUtils.addCompactedVariable(timeSeriesHeader, dimensions, varname, null, compactConstantsMap, dataFile);
				} else {
					NetcdfUtils.addVariable(dataFile, varname, null, dimensions, timeSeriesHeader, fillValueForWritingDataVariable);
				}
				dataFile.addVariableAttribute(varname, "non_equidistant", "true");
				dataFile.addVariableAttribute(varname, "parameter_id", parameterId);
				dataFile.addVariableAttribute(varname, "location_id", locationId);

				// Ancillary variables and their attribute are defined only when at least one
				// switch is on.
				if (includeComments || includeFlags || includeTSProperties || includeValueRanges || includeTimeRanges) {
					addAncillaryVariables(dimensions, varname);
				}

				String coordinates = NetcdfUtils.getCoordinates(forecastReferenceTimeMap, timeSeriesHeader);
				dataFile.addVariableAttribute(varname, "coordinates", coordinates);
				final String cellMethod = NetcdfUtils.getCellMethod(timeSeriesHeader);
				// cell_methods is written only for a non-empty method, as "time: " followed by
				// that method.
				if (cellMethod != null && !cellMethod.isEmpty()) {
					dataFile.addVariableAttribute(varname, "cell_methods", "time: " + cellMethod);
				}

				if (isPartOfEnsemble) {
					dataFile.addVariableAttribute(varname, "ensemble", timeSeriesHeader.getEnsembleId());
				}

				// The XML attribute is added only when a decorator function is set.
				if (variableDecoratorFunction != null) {
					addTimeSeriesSetXmlAttribute(ensembleIndices, timeSeriesHeader, locationId, varname);
				}
			}
		}
	}

	/**
	 * Each enabled switch defines an ancillary variable with the data variable's dimensions. The
	 * suffixes listed here are the same ones writeVariable appends to varname when writing.
	 */
	private void addAncillaryVariables(ArrayList<Dimension> dimensions, String varname) {
		List<String> ancillaryNames = new ArrayList<>();
		int ancillaryCount = 0;
		if (includeFlags) {
			NetcdfUtils.addAncillaryFlagVariable(dataFile, varname, null, dimensions);
			ancillaryNames.add("status_flag");
			ancillaryCount++;
		}
		if (includeValueRanges) {
			NetcdfUtils.addAncillaryValueMinVariable(dataFile, varname, dimensions);
			ancillaryNames.add("value_min");
			ancillaryCount++;
			NetcdfUtils.addAncillaryValueMaxVariable(dataFile, varname, dimensions);
			ancillaryNames.add("value_max");
			ancillaryCount++;
		}
		if (includeTimeRanges) {
			NetcdfUtils.addAncillaryTimeMinVariable(dataFile, varname, dimensions);
			ancillaryNames.add("time_start");
			ancillaryCount++;
			NetcdfUtils.addAncillaryTimeMaxVariable(dataFile, varname, dimensions);
			ancillaryNames.add("time_end");
			ancillaryCount++;
		}
		if (includeComments) {
			NetcdfUtils.addAncillaryCommentVariable(dataFile, varname, dimensions);
			ancillaryNames.add("comment_id");
			ancillaryCount++;
		}
		if (includeTSProperties) {
			final List<String> propertyNames = NetcdfUtils.addAncillaryTimeSeriesPropertyVariables(dataFile, varname, dimensions, variablePropertyTypeMap);
			ancillaryNames.addAll(propertyNames);
			// The number of property variables is only known from the returned list, so the count
			// is reset to the list size instead of being incremented.
			ancillaryCount = ancillaryNames.size();
		}
		// The ancillary_variables attribute is added only when at least one ancillary variable was
		// defined.
		if (ancillaryCount > 0) {
			String[] ancillaryNamesArray = new String[ancillaryCount];
			NetcdfUtils.addAncillaryVariablesAttribute(dataFile, varname, ancillaryNames.toArray(ancillaryNamesArray));
		}
	}

	private void addTimeSeriesSetXmlAttribute(List<Integer> ensembleIndices, TimeSeriesHeader timeSeriesHeader, String locationId, String varname) throws Exception {
		TimeSeriesHeader[] timeSeriesHeaders = new TimeSeriesHeader[1];
		// Passes the stored header of this location as a one-element array; the attribute is added
		// only when the decorator returns XML.
		timeSeriesHeaders[0] = locationMap.get(locationId);
		String xmlHeader = variableDecoratorFunction.createXmlFromTimeSeriesHeader(timeSeriesHeader, timeSeriesHeaders, ensembleIndices);
		if (xmlHeader != null) {
			dataFile.addVariableAttribute(varname, "timeseries_sets_xml", xmlHeader);
		}
	}

	private void writeData(TimeSeriesContent timeSeriesContent, List<Integer> ensembleIndices, float fillValueForWritingDataVariable, UniqueList<String> commentMap)
			throws Exception {
		HashMap<String, List<Integer>> varLocationKeyMap = new HashMap<>();
		// With ensembles present, non-member series are written at once. Members are grouped by
		// variable name and written together as 2D arrays after the loop.
		if (!ensembleIndices.isEmpty()) {
			for (int i = 0; i < timeSeriesContent.getTimeSeriesCount(); i++) {
				timeSeriesContent.setTimeSeriesIndex(i);
				TimeSeriesHeader timeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();
				boolean isPartOfEnsemble = NetcdfUtils.isPartOfEnsemble(timeSeriesHeader);
				if (!isPartOfEnsemble) {
					write1DVariable(timeSeriesContent, fillValueForWritingDataVariable, commentMap, i, timeSeriesHeader);
				} else {
					addVariableToEnsembleMap(varLocationKeyMap, i, timeSeriesHeader);
				}
			}
			writeEnsembleVariables(timeSeriesContent, ensembleIndices, fillValueForWritingDataVariable, commentMap, varLocationKeyMap);
		} else {
			for (int i = 0; i < timeSeriesContent.getTimeSeriesCount(); i++) {
				timeSeriesContent.setTimeSeriesIndex(i);
				write1DVariable(timeSeriesContent, fillValueForWritingDataVariable, commentMap, i, timeSeriesContent.getTimeSeriesHeader());
			}
		}

		// The comment table is written once, after all series.
		if (includeComments) {
			writeCommentData(commentMap);
		}
	}

	private void writeEnsembleVariables(TimeSeriesContent timeSeriesContent, List<Integer> ensembleIndices, float fillValueForWritingDataVariable, UniqueList<String> commentMap,
	                                    Map<String, List<Integer>> varLocationKeyMap) throws Exception {
		String unit = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());

		DateUnit du = new DateUnit(unit);
		// Each entry is one ensemble variable together with the indices of its member series.
		for (Map.Entry<String, List<Integer>> entry : varLocationKeyMap.entrySet()) {
			String key = entry.getKey();
			// The length of the group's first member sizes the arrays for all members. This
			// matches the time dimension, which createTimeSeriesDataVariables also took from the
			// first series of that name.
			int index = entry.getValue().get(0);
			int timeLength = timeLengths[index];

			// One time array is shared by the whole group; each member overwrites the rows it
			// fills, so the last member's times are the ones written.
			ArrayDouble.D1 times = new ArrayDouble.D1(timeLength);
			Array values = getArray2D(ensembleIndices, timeLength, key);
			ArrayByte.D2 flags = includeFlags ? new ArrayByte.D2(timeLength, ensembleIndices.size()) : null;
			ArrayShort.D2 comments = includeComments ? new ArrayShort.D2(timeLength, ensembleIndices.size()) : null;
			Map<Box<String, PropertyType>, Array> propertyArrays = includeTSProperties
					? createProperties2DArraysMap(key, timeLength, ensembleIndices.size())
					: null;

			// Column j is the member's position in the group, and positions follow series index
			// order.
			for (int j = 0; j < entry.getValue().size(); j++) {
				timeSeriesContent.setTimeSeriesIndex(entry.getValue().get(j));
				fillNetcdfArray(timeSeriesContent, fillValueForWritingDataVariable, commentMap, du, times, values, flags, comments, j, propertyArrays, key);
			}

			// Range arrays are passed as null, so writeVariable skips the value and time range
			// variables for ensembles.
			writeVariable(times, null, null, values, null, null, flags, comments, key, propertyArrays);
		}
	}

	/**
	 * Picks the element type the same way getArray does, with time rows and one column per
	 * ensemble index.
	 */
	private Array getArray2D(List<Integer> ensembleIndices, int timeLength, String key) {
		Array values;
		if (tryCompacting && compactConstantsMap.get(key) != null) {
			NumberType interNumberType = compactConstantsMap.get(key).getNumberType();
			if (interNumberType == NumberType.INT8) {
				values = new ArrayByte.D2(timeLength, ensembleIndices.size());
			} else {
				values = new ArrayShort.D2(timeLength, ensembleIndices.size());
			}
		} else {
			values = new ArrayFloat.D2(timeLength, ensembleIndices.size());
		}
		return values;
	}

	/**
	 * Appends the series index under its variable name, so each list keeps the order of the calls.
	 */
	private void addVariableToEnsembleMap(Map<String, List<Integer>> varLocationKeyMap, int i, TimeSeriesHeader timeSeriesHeader) {
		String key = getVarname(timeSeriesHeader) + '_' + timeSeriesHeader.getLocationId();
		if (varLocationKeyMap.get(key) == null) {
			varLocationKeyMap.put(key, new ArrayList<>());
		}

		varLocationKeyMap.get(key).add(i);
	}

	/**
	 * Writes the shared comments variable. A bad name is logged and rethrown as IOException; a bad
	 * range is logged and rethrown as RuntimeException.
	 */
	private void writeCommentData(UniqueList<String> commentMap) throws IOException {
		final ArrayObject commentArray = NetcdfUtils.createCommentsArray(commentMap);
		try {
			dataFile.writeStringData("comments", commentArray);
		} catch (IllegalArgumentException e) {
			log.error("Invalid variable name based on CF-conventions: comments");
			throw new IOException(e);
		} catch (InvalidRangeException e) {
			log.error("Invalid Range for variable with id:comments");
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fills column j of the group's arrays from the current series. Value and time ranges are not
	 * handled here.
	 */
	private void fillNetcdfArray(TimeSeriesContent timeSeriesContent, float fillValue, UniqueList<String> commentMap, DateUnit du,
	                             ArrayDouble.D1 times, Array values,
	                             ArrayByte.D2 flags, ArrayShort.D2 comments, int j, Map<Box<String, PropertyType>, Array> propertyArrays, String key) {
		// cnt is the row index and grows only for steps with a time, so the rows stay dense even
		// when steps are skipped.
		int cnt = 0;
		int timeCount = timeSeriesContent.getContentTimeCount();
		for (int k = 0; k < timeCount; k++) {
			timeSeriesContent.setContentTimeIndex(k);
			if (!timeSeriesContent.isTimeAvailable()) {
				continue;
			}
			// DateUnit.makeValue turns the epoch-millisecond time into an offset in the file's
			// time unit.
			times.set(cnt, du.makeValue(new Date(timeSeriesContent.getTime())));
			// A NaN value is replaced by the fill value before it is stored or packed.
			float value = Float.isNaN(timeSeriesContent.getValue()) ? fillValue : timeSeriesContent.getValue();
			setValue2D(timeSeriesContent, fillValue, values, j, key, cnt, value);
			if (includeFlags) {
				flags.set(cnt, j, (byte) timeSeriesContent.getFlag());
			}
			if (includeComments) {
				// A null comment is looked up as the empty string.
				int commentIndex = commentMap.indexOf(timeSeriesContent.getComment() == null ? "" : timeSeriesContent.getComment());
				comments.set(cnt, j, (short) commentIndex);
			}
			if (includeTSProperties) {
				NetcdfUtils.set2DPropertyValues(timeSeriesContent, j, propertyArrays, cnt, uniqueStringProperties);
			}
			cnt++;
		}
	}

	/**
	 * For packing, with addOffset 10 and scaleFactor 0.5, a value of 12.3 gives round(2.3 / 0.5) =
	 * 5, which reads back as 10 + 5 * 0.5 = 12.5.
	 */
	private void setValue2D(TimeSeriesContent timeSeriesContent, float fillValue, Array values, int j, String key, int cnt, float value) {
		if (values instanceof ArrayFloat.D2) {
			((ArrayFloat.D2) values).set(cnt, j, value);
		} else {
			CompactingConstants compactingConstants = compactConstantsMap.get(key);
			float addOffset = compactingConstants.getAddOffset();
			float scaleFactor = compactingConstants.getScaleFactor();
			if (values instanceof ArrayShort.D2) {
				// NaN and fill values map to the lowest short, -32768; other values are scaled,
				// rounded and cast.
				short shortValue = (Float.isNaN(value) || value == fillValue) ? (short) -32768 : (short) Math.round((value - addOffset) / scaleFactor);
				((ArrayShort.D2) values).set(cnt, j, shortValue);
			} else if (values instanceof ArrayByte.D2) {
				// For byte storage, missing values map to -128.
				byte byteValue = (Float.isNaN(value) || value == fillValue) ? (byte) -128 : (byte) Math.round((value - addOffset) / scaleFactor);
				((ArrayByte.D2) values).set(cnt, j, byteValue);
			}
		}
	}

	/**
	 * Writes one series as one-dimensional arrays, including value and time ranges when those
	 * switches are on.
	 */
	private void write1DVariable(TimeSeriesContent timeSeriesContent, float fillValue, UniqueList<String> commentMap, int i, TimeSeriesHeader timeSeriesHeader)
			throws Exception {
		String key = getVarname(timeSeriesHeader) + '_' + timeSeriesHeader.getLocationId();
		String unit = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());
		DateUnit du = new DateUnit(unit);
		int timeLength = timeLengths[i];
		ArrayDouble.D1 times = new ArrayDouble.D1(timeLength);
		// The element type matches the variable's storage: float, or byte/short when packed.
		Array values = getArray(new int[]{timeLength}, key);
		ArrayFloat.D1 mins = includeValueRanges ? new ArrayFloat.D1(timeLength) : null;
		ArrayFloat.D1 maxs = includeValueRanges ? new ArrayFloat.D1(timeLength) : null;
		ArrayDouble.D1 startRanges = includeTimeRanges ? new ArrayDouble.D1(timeLength) : null;
		ArrayDouble.D1 endRanges = includeTimeRanges ? new ArrayDouble.D1(timeLength) : null;
		ArrayByte.D1 flags = includeFlags ? new ArrayByte.D1(timeLength) : null;
		ArrayShort.D1 comments = includeComments ? new ArrayShort.D1(timeLength) : null;
		// Gives an empty map when no properties were recorded for this variable, so no property
		// variable is written.
		Map<Box<String, PropertyType>, Array> propertyArrays = includeTSProperties ? createProperties1DArraysMap(key, timeLength) : null;
		int cnt = 0;
		int count = timeSeriesContent.getContentTimeCount();
		for (int k = 0; k < count; k++) {
			timeSeriesContent.setContentTimeIndex(k);
			if (!timeSeriesContent.isTimeAvailable()) {
				continue;
			}
			times.set(cnt, du.makeValue(new Date(timeSeriesContent.getTime())));
			if (includeTimeRanges) {
				// Range start and end times are stored as the content returns them, without the
				// DateUnit conversion used for the time axis.
				startRanges.set(cnt, timeSeriesContent.getRangeStartTime());
				endRanges.set(cnt, timeSeriesContent.getRangeEndTime());
			}
			float value = Float.isNaN(timeSeriesContent.getValue()) ? fillValue : timeSeriesContent.getValue();
			setValue1D(fillValue, key, values, cnt, value);
			if (includeValueRanges) {
				// When the value itself is NaN, min and max are also written as the fill value,
				// whatever their own values are.
				float min = Float.isNaN(timeSeriesContent.getValue()) ? fillValue : timeSeriesContent.getMinValue();
				setValue1D(fillValue, key, mins, cnt, min);
				float max = Float.isNaN(timeSeriesContent.getValue()) ? fillValue : timeSeriesContent.getMaxValue();
				setValue1D(fillValue, key, maxs, cnt, max);
			}
			if (includeFlags) {
				assert flags != null;
				flags.set(cnt, (byte) timeSeriesContent.getFlag());
			}
			if (includeComments) {
				int commentIndex = commentMap.indexOf(timeSeriesContent.getComment() == null ? "" : timeSeriesContent.getComment());
				assert comments != null;
				comments.set(cnt, (short) commentIndex);
			}

			if (includeTSProperties) {
				set1DPropertyValues(timeSeriesContent, propertyArrays, cnt);
			}
			cnt++;
		}
		// Arrays for disabled switches are null; writeVariable skips them.
		writeVariable(times, startRanges, endRanges, values, mins, maxs, flags, comments, key, propertyArrays);
	}

	/**
	 * Works on any Array through the generic setters. Min and max arrays are always float, so only
	 * the main value array can be packed; with the packing example above, 12.3 is stored as 5.
	 */
	private void setValue1D(float fillValue, String key, Array values, int cnt, float value) {
		// The float path maps NaN to the fill value itself rather than relying on the caller to do
		// so.
		if (values instanceof ArrayFloat) {
			values.setFloat(cnt, Float.isNaN(value) ? fillValue : value);
		} else {
			CompactingConstants compactingConstants = compactConstantsMap.get(key);
			float addOffset = compactingConstants.getAddOffset();
			float scaleFactor = compactingConstants.getScaleFactor();
			if (values instanceof ArrayShort) {
				short shortValue = (Float.isNaN(value) || value == fillValue) ? (short) -32768 : (short) Math.round((value - addOffset) / scaleFactor);
				values.setShort(cnt, shortValue);
			} else if (values instanceof ArrayByte) {
				byte byteValue = (Float.isNaN(value) || value == fillValue) ? (byte) -128 : (byte) Math.round((value - addOffset) / scaleFactor);
				values.setByte(cnt, byteValue);
			}
		}
	}

	/**
	 * A one-element shape such as {4} gives a four-element array of the storage type chosen for
	 * this variable.
	 */
	private Array getArray(int[] shape, String key) {
		Array values;
		if (tryCompacting && compactConstantsMap.get(key) != null) {
			NumberType interNumberType = compactConstantsMap.get(key).getNumberType();
			if (interNumberType == NumberType.INT8) {
				values = new ArrayByte(shape);
			} else {
				values = new ArrayShort(shape);
			}

		} else {
			values = new ArrayFloat(shape);
		}
		return values;
	}

	/**
	 * Writes each array under the name its variable was defined with; flag data for Q_L1, for
	 * example, go to Q_L1_status_flag.
	 */
	private void writeVariable(ArrayDouble.D1 times, Array startRanges, Array endRanges, Array values, Array mins, Array maxs, ArrayByte flags, ArrayShort comments,
	                           String varName, Map<Box<String, PropertyType>, Array> propertyArrays) throws IOException {
		try {
			dataFile.write("time_" + varName, times);

			dataFile.write(varName, values);
			// Flags and comments need no null check, because both callers create them under the
			// same switch.
			if (includeFlags) {
				dataFile.write(varName + '_' + "status_flag", flags);
			}
			// Range arrays are also null-checked, because the ensemble path passes null for them.
			if (includeValueRanges && mins != null) {
				dataFile.write(varName + '_' + "value_min", mins);
			}

			if (includeValueRanges && maxs != null) {
				dataFile.write(varName + '_' + "value_max", maxs);
			}

			if (includeTimeRanges && startRanges != null) {
				dataFile.write(varName + '_' + "time_start", startRanges);
			}

			if (includeTimeRanges && endRanges != null) {
				dataFile.write(varName + '_' + "time_end", endRanges);
			}
			if (includeComments) {
				dataFile.write(varName + '_' + "comment_id", comments);
			}

			if (includeTSProperties) {
				if (propertyArrays != null) {
					writePropertyValues(varName, propertyArrays);
				}
			}
		} catch (IllegalArgumentException e) {
			log.error("Invalid variable name based on CF-conventions: " + varName);
			throw new IOException(e);
		} catch (InvalidRangeException e) {
			log.error("Invalid Range for variable with id:" + varName);
			throw new RuntimeException(e);
		}
	}

	/**
	 * The shared string table is rewritten with the same content each time a variable's properties
	 * are written.
	 */
	private void writePropertyValues(final String varName, Map<Box<String, PropertyType>, Array> propertyArrays) throws IOException, InvalidRangeException {
		if (uniqueStringProperties != null && !uniqueStringProperties.isEmpty()) {
			int stringsCount = uniqueStringProperties.size();
			// There is one row per unique string, padded to the longest length. Shorter strings
			// leave the rest of their row at the default char.
			ArrayChar.D2 strings = new ArrayChar.D2(stringsCount, maxStringPropertyValueLength);
			for (int i = 0; i < stringsCount; i++) {
				final String string = uniqueStringProperties.get(i);
				final char[] chars = string.toCharArray();
				for (int j = 0; j < chars.length; j++) {
					strings.set(i, j, chars[j]);
				}
			}
			dataFile.write("string_property_values", strings);
		}

		for (Map.Entry<Box<String, PropertyType>, Array> boxArrayEntry : propertyArrays.entrySet()) {
			PropertyType propertyType = boxArrayEntry.getKey().getObject1();
			// String properties are written as index arrays; every other type is written under a
			// name that includes the type name.
			if (propertyType == PropertyType.STRING) {
				dataFile.write(varName + '_' + boxArrayEntry.getKey().getObject0() + '_' + "string_index_property", boxArrayEntry.getValue());
			} else {
				dataFile.write(varName + '_' + boxArrayEntry.getKey().getObject0() + '_' + propertyType.getName() + '_' + "property", boxArrayEntry.getValue());
			}
		}
	}

	/**
	 * Allocates one array per recorded name/type pair for this variable, sized by its available
	 * time count and typed by NetcdfUtils.
	 */
	private Map<Box<String, PropertyType>, Array> createProperties1DArraysMap(String varName, int timeLength) {
		Map<Box<String, PropertyType>, Array> propertyArrays = new HashMap<>();
		Set<Box<String, PropertyType>> propertyNameTypeSet = variablePropertyTypeMap.get(varName);
		if (propertyNameTypeSet == null) {
			return propertyArrays;
		}
		for (Box<String, PropertyType> stringPropertyTypeBox : propertyNameTypeSet) {
			propertyArrays.put(stringPropertyTypeBox, NetcdfUtils.get1DArrayForPropertyType(stringPropertyTypeBox.getObject1(), timeLength));
		}
		return propertyArrays;
	}

	/**
	 * The 2D counterpart adds one column per realization.
	 */
	private Map<Box<String, PropertyType>, Array> createProperties2DArraysMap(String varName, int timeLength, int realizationLength) {
		Map<Box<String, PropertyType>, Array> propertyArrays = new HashMap<>();
		Set<Box<String, PropertyType>> propertyNameTypeSet = variablePropertyTypeMap.get(varName);
		if (propertyNameTypeSet == null) {
			return propertyArrays;
		}
		for (Box<String, PropertyType> stringPropertyTypeBox : propertyNameTypeSet) {
			propertyArrays.put(stringPropertyTypeBox, NetcdfUtils.get2DArrayForPropertyType(stringPropertyTypeBox.getObject1(), timeLength, realizationLength));
		}
		return propertyArrays;
	}


	/**
	 * For each property defined for the variable, looks up that property at the current time step
	 * and stores its value at row cnt.
	 */
	private void set1DPropertyValues(TimeSeriesContent timeSeriesContent, Map<Box<String, PropertyType>, Array> propertyArrays, int cnt) {
		Properties properties = timeSeriesContent.getProperties();

		for (Map.Entry<Box<String, PropertyType>, Array> boxArrayEntry : propertyArrays.entrySet()) {
			String property = boxArrayEntry.getKey().getObject0();
			PropertyType propertyType = boxArrayEntry.getKey().getObject1();
			Array values = boxArrayEntry.getValue();
			int index = properties.indexOf(property);
			// If a property is absent at this step, its row gets the -999 missing marker instead.
			if (index == -1) {
				setMissingPropertyValue1D(-999, cnt, values, propertyType);
				continue;
			}
			if (values == null) {
				throw new IllegalStateException("No array found for " + property + ", should have been created before");
			}
			switch (propertyType) {
				// For example, with a table of "low" and "high", the value "high" is stored as 1.
				case STRING:
					((ArrayInt.D1) values).set(cnt, uniqueStringProperties.indexOf(properties.getString(index)));
					break;
				case INT:
					((ArrayInt.D1) values).set(cnt, properties.getInt(index));
					break;
				case FLOAT:
					((ArrayFloat.D1) values).set(cnt, properties.getFloat(index));
					break;
				case DOUBLE:
					((ArrayDouble.D1) values).set(cnt, properties.getDouble(index));
					break;
				case BOOLEAN:
					((ArrayByte.D1) values).set(cnt, (byte) (properties.getBool(index) ? 1 : 0));
					break;
				case DATE_TIME:
					((ArrayDouble.D1) values).set(cnt, properties.getDateTime(index));
					break;
				default:
					throw new RuntimeException("unknown switch");
			}
		}
	}

	/**
	 * Stores -999 converted to each array's type. Booleans get -1 because they are kept in byte
	 * arrays as 1/0, and date-times get -999 in a double array.
	 */
	private static void setMissingPropertyValue1D(float value, int cnt, Array propertyValues, PropertyType propertyType) {
		switch (propertyType) {
			case STRING:
				((ArrayInt.D1) propertyValues).set(cnt, (int) value);
				break;
			case INT:
				((ArrayInt.D1) propertyValues).set(cnt, (int) value);
				break;
			case FLOAT:
				((ArrayFloat.D1) propertyValues).set(cnt, value);
				break;
			case DOUBLE:
				((ArrayDouble.D1) propertyValues).set(cnt, value);
				break;
			case BOOLEAN:
				((ArrayByte.D1) propertyValues).set(cnt, (byte) -1);
				break;
			case DATE_TIME:
				((ArrayDouble.D1) propertyValues).set(cnt, (long) value);
				break;
			default:
				throw new RuntimeException("unknown switch");
		}
	}

	/**
	 * The same name is used when the station variables are defined and when they are written, so
	 * both steps address the same variable.
	 */
	protected static String getStationNameVarName() {
		return "station_names";
	}

	protected static String getStationIdVarName() {
		return "station_id";
	}
}

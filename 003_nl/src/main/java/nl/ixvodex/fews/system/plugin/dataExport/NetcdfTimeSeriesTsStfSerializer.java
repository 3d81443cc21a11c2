/*
 * Exports time series content to a NetCDF file as station-based variables, one float variable per
 * distinct parameter. `write` first scans every series to collect distinct time steps, first
 * times, locations and parameters, and rejects input that is empty or mixes time steps. It then
 * defines dimensions, variables and attributes: time, lead time and realization axes that depend
 * on whether ensemble members exist, followed by station metadata and data variables. After
 * `dataFile.create()` it writes the time values, ensemble indices, station coordinates and data
 * arrays. The two insertion-ordered maps fix the station and parameter order, and every later step
 * uses that same order.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.util.NetcdfUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayInt;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.units.DateUnit;

public class NetcdfTimeSeriesTsStfSerializer extends NetcdfTimeSeriesAbstractSerializer
{
	private static final Logger log = Logger.getLogger(NetcdfTimeSeriesTsStfSerializer.class);
	/**
	 * Used only to format the start time in the warning about differing start times.
	 */
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

	//The following constants are used throughout the class to identify certain objects but can be shared across classes.
	public static final String LEAD_TIME_VARIABLE_NAME = "lead_time";
        public static final String LEAD_TIME_VARIABLE_STANDARD_NAME = "lead time";
        public static final String LEAD_TIME_VARIABLE_LONGNAME = "forecast lead time";
        public static final String REALIZATION_VARIABLE_NAME = "ens_member";
	public static final String REALIZATION_STANDARD_NAME = "ensemble_member";
	public static final String REALIZATION_LONGNAME = "ensemble member";

	private static final String CHAR_LEN_NAME = "strLen";
	private static final String STATION_NAME_DIM = "station";
	private static final String STATION_NAME_VARNAME = "station_name";
	private static final String STATION_ID_VARNAME = "station_id";
	/**
	 * Width of the `strLen` dimension. Longer station names are cut to this many characters when
	 * written.
	 */
	private static final int CHARLENGTH_NAME = 30;//used only for station names

	/**
	 * Maps each location id to the header of the first series seen with that id. Its insertion
	 * order gives each station its index in every station-based array.
	 */
	private final Map<String, TimeSeriesHeader> locationMap = new LinkedHashMap<String, TimeSeriesHeader>();
	/**
	 * Maps each parameter id to the header of the first series seen with it. One data variable is
	 * defined and written per entry, in insertion order.
	 */
	private final Map<String, TimeSeriesHeader> parameterMap = new LinkedHashMap<String, TimeSeriesHeader>();

	@Override
	protected void write(TimeSeriesContent timeSeriesContent) throws Exception
	{
		// fail if there is no data to export
		if (timeSeriesContent.getContentTimeCount() == 0)
			throw new IOException("All series are empty !");
		// `UniqueList` is still guarded with `contains` below, so each time step and first time is
		// stored once, in the order first met.
		UniqueList<TimeStep> timeSteps = new UniqueList<TimeStep>();
		UniqueList<Long> firstTime = new UniqueList<Long>();

		int n = timeSeriesContent.getTimeSeriesCount();

		//loop over all TimeSeries and get ContentTimeIndex = TimeSeries.getStart Time
		//save distinct first times, distinct parameterId and distinct locationIds
		for (int i = 0; i < n; i++)
		{
			// Setting the content time index to 0 makes `getTime` below return the time at the
			// first content index for series `i`.
			timeSeriesContent.setTimeSeriesIndex(i);
			timeSeriesContent.setContentTimeIndex(0);
			TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
			TimeStep timeStep = header.getTimeStep();
			if (!timeSteps.contains(timeStep))
				timeSteps.add(timeStep);
			long time = timeSeriesContent.getTime();
			if (!firstTime.contains(time ))
				firstTime.add(time);
			if (!locationMap.containsKey(header.getLocationId()))
			  locationMap.put(header.getLocationId(), header);
			if (!parameterMap.containsKey(header.getParameterId()))
			  parameterMap.put(header.getParameterId(), header);
		}
		// With the zero-count check above, this fires only when there are no series at all.
		if (firstTime.size() < 1)
			throw new IOException("All series are empty !");
		if (timeSteps.size() > 1)
			throw new IOException("All series should have the same timeStep !");

		// Only one forecast time is written. When start times differ, the first series' time is
		// used and a warning is logged.
		long[] forecastTimesArray = new long[1];
		forecastTimesArray[0] = firstTime.get(0);
		if (firstTime.size() > 1)
			log.warn("TimeSeries do not have the same start time. The following time will be written in the 'time' variable:" + dateTimeFormat.format(new Date(forecastTimesArray[0])));

		// Returns without writing anything. The maps are empty only when the loop found no series.
		if (locationMap.isEmpty() || parameterMap.isEmpty())
		{
			log.error("No locations and/or parameters to export, export to netcdf will be aborted");
			return;
		}

		if (log.isDebugEnabled())
			log.debug(" Number of Locations " + locationMap.size() + " ; " + locationMap.keySet());
		if (log.isDebugEnabled())
			log.debug(" Number of Parameters " + parameterMap.size() + " ; " + parameterMap.keySet());

		//get maximum number of time steps
		final int timeCount = getTimeCount(timeSeriesContent);
		//create list with ensemble indices for which actual data is available
		final List<Integer> ensembleIndicesList = createEnsembleIndicesList(timeSeriesContent);
		//check if ensembles available
		boolean ensembles = !ensembleIndicesList.isEmpty();

		//**Add Dimensions **//
		//set up globals: time units string
		DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		// Time unit strings are formatted in the content's default time zone, with the offset
		// included through the `Z` pattern.
		timeFormat.setTimeZone(timeSeriesContent.getDefaultTimeZone());
		//Start Time = Forecast Time(analysis time) - Maximum timeStep (lead Time)
		String formattedStartTime = timeFormat.format(forecastTimesArray[0] - timeSteps.get(0).getMaximumStepMillis());
		String timeUnit;
		// Steps shorter than one hour use minutes, so a 900000 ms step gives "minutes since". A
		// step of exactly 3600000 ms gives "hours since".
		if (timeSteps.get(0).getMaximumStepMillis() < 3600000L)
			timeUnit = "minutes since";
		else
			timeUnit = "hours since";
		final Dimension timeOfForecastDimension;
		final Dimension timeDimension;
		// With ensembles, `time` has length 1 and holds the forecast time, while `lead_time` spans
		// the `timeCount` steps. Without ensembles, `time` spans the steps and a `lead_time`
		// dimension of length 1 is added with no variable.
		if (ensembles)
		{
			timeOfForecastDimension = createTimeVariable(dataFile, 1, timeUnit + ' ' + formattedStartTime,
						timeSeriesContent.getDefaultTimeZone());
			timeDimension = createLeadTimeVariable(dataFile, timeCount,
					timeUnit + " time of forecast");
		}
		else
		{
			timeOfForecastDimension = null;

			timeDimension = createTimeVariable(dataFile, timeCount, timeUnit + ' ' + formattedStartTime, timeSeriesContent.getDefaultTimeZone());
			dataFile.addDimension(LEAD_TIME_VARIABLE_NAME, 1);
		}

		//add realization variable if ensembles exist
		final Dimension realizationDimension;
		if (ensembles)
			realizationDimension = createRealizationVariable(dataFile, ensembleIndicesList.size());
		else
		{
			// Without ensembles, the `ens_member` dimension still exists with length 1 but has no
			// variable. Data variables then use only time and station.
			dataFile.addDimension(REALIZATION_VARIABLE_NAME, 1);
			realizationDimension = null;
		}

		// The station dimension length equals the number of distinct location ids.
		final Dimension stationDimension = dataFile.addDimension(STATION_NAME_DIM, locationMap.size());
		final Dimension ncharName = dataFile.addDimension(CHAR_LEN_NAME, CHARLENGTH_NAME);

		//determine the spatial parameters
		final String[] locationKeySet = locationMap.keySet().toArray(new String[locationMap.size()]);
		// The first location's header supplies the geo datum used for the coordinate system in the
		// global attributes.
		final TimeSeriesHeader firstHeader = locationMap.get(locationKeySet[0]);

		//create dimensions with station setting that are used as bases for station attributes
		createDimensionForStation(stationDimension, ncharName);

		//create variables for the time series with station as base
		final float missingValue = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent.getDefaultMissingValue());
		createTimeSeriesDataVariables(timeOfForecastDimension, realizationDimension, stationDimension, timeDimension, missingValue);

		final GeoDatum geoDatum = firstHeader.getGeometry().getGeoDatum();
		dataFile.addGlobalAttribute("STF_convention_version", 1.0);
		dataFile.addGlobalAttribute("STF_nc_spec", "https://wiki.csiro.au/display/wirada/NetCDF+for+SWIFT");
		NetcdfUtils.addGlobalAttributes(dataFile, metadata, null, getCoordinateSystem(geoDatum));
		// Ends define mode. Every dimension, variable and attribute must be added before this
		// call, and every `write` must come after it.
		dataFile.create();

		//Write out time data values; with ensembles the lead times count from the forecast time,
		//which is the one value of the time variable
		writeTimeVariableValues(dataFile, timeDimension.getName(), timeSeriesContent, timeUnit+ ' ' + (ensembles ? timeFormat.format(forecastTimesArray[0]) : formattedStartTime));
		if (ensembles)
		{
			ArrayDouble.D1 forecastTimeValues = new ArrayDouble.D1(1);
			// The single forecast time is expressed in the `time` units. A T-minus-one-hour start
			// with "hours since" gives 1.0.
			forecastTimeValues.set(0, new DateUnit(timeUnit + ' ' + formattedStartTime).makeValue(new Date(forecastTimesArray[0])));
			dataFile.write(timeOfForecastDimension.getName(), forecastTimeValues);
		}
		//write out realization variable values
		if (ensembles)
			writeRealizationVariableValues(dataFile, ensembleIndicesList);

		//write out station names and IDs and X/Y locs
		writeXYandStations(stationDimension, ncharName);
		//write out variable data values
		writeData(timeSeriesContent, stationDimension, ensembleIndicesList, missingValue);
	}

	/**
	 * Defines station variables over the station dimension: an integer id, a character name of
	 * `strLen` width, and double lat, lon, x and y. It must run before `dataFile.create()`.
	 */
	private void createDimensionForStation(Dimension stations, Dimension ncharName)
	{
		//station id
		List<Dimension> stationCharIDDims = new ArrayList<Dimension>();
		stationCharIDDims.add(stations);
		dataFile.addVariable(STATION_ID_VARNAME, DataType.INT, stationCharIDDims);
		dataFile.addVariableAttribute(STATION_ID_VARNAME, "long_name", "station identification code");

		//station name
		List<Dimension> stationCharNameDims = new ArrayList<Dimension>();
		stationCharNameDims.add(stations);
		stationCharNameDims.add(ncharName);
		dataFile.addVariable(STATION_NAME_VARNAME, DataType.CHAR, stationCharNameDims);
		dataFile.addVariableAttribute(STATION_NAME_VARNAME, "long_name", "station name");

		//station coordinates
		dataFile.addVariable("lat", DataType.DOUBLE, stationCharIDDims);
		dataFile.addVariableAttribute("lat", "standard_name", "latitude");
		dataFile.addVariableAttribute("lat", "long_name", "latitude");
		dataFile.addVariableAttribute("lat", "units", "degrees_north");
		dataFile.addVariable("lon", DataType.DOUBLE, stationCharIDDims);
		dataFile.addVariableAttribute("lon", "standard_name", "longitude");
		dataFile.addVariableAttribute("lon", "long_name", "longitude");
		dataFile.addVariableAttribute("lon", "units", "degrees_east");
		dataFile.addVariable("x", DataType.DOUBLE, stationCharIDDims);
		dataFile.addVariableAttribute("x", "long_name", "x coordinate");
		dataFile.addVariable("y", DataType.DOUBLE, stationCharIDDims);
		dataFile.addVariableAttribute("y", "long_name", "y coordinate");
	}

	/**
	 * Defines one float variable per parameter in `parameterMap` order. Ensemble parameters get
	 * the shape [time of forecast, ens_member, station, lead_time]; other parameters get [time,
	 * station]. Each carries its units, the fill value and fixed type attributes, plus
	 * `standard_name` only when one is non-empty.
	 */
	private void createTimeSeriesDataVariables(Dimension timeOfForecastDimension, Dimension realizationDimension, Dimension stationDimension, Dimension timeDimension, float missingValue)
	{

		final String[] parameterSet = parameterMap.keySet().toArray(new String[parameterMap.size()]);
		for (int iParameter = 0; iParameter < parameterSet.length; iParameter++)
		{
			final TimeSeriesHeader header = parameterMap.get(parameterSet[iParameter]);
			final List<Dimension> dimensions = new ArrayList<Dimension>();

			final boolean partOfEnsemble = NetcdfUtils.isPartOfEnsemble(header);
			if (partOfEnsemble)
			{
				dimensions.add(timeOfForecastDimension);
                                // An ensemble parameter with no realization dimension stops
                                // definition with an `IllegalStateException`.
                                if (realizationDimension == null)
                                    throw new IllegalStateException("realizationDimension not initialized.");
				dimensions.add(realizationDimension);
				dimensions.add(stationDimension);
                        	dimensions.add(timeDimension);
			}
			else
			{
				dimensions.add(timeDimension);
				dimensions.add(stationDimension);
			}

			final String variableName = getVarname(header);
			dataFile.addVariable(variableName, DataType.FLOAT, dimensions);
			String standardNameString = NetcdfUtils.getStandardNameString(header.getStandardName(), header.getStandardNameModifier());
			if (standardNameString != null && !standardNameString.isEmpty())
				dataFile.addVariableAttribute(variableName, "standard_name", standardNameString);
			dataFile.addVariableAttribute(variableName, "long_name", variableName);
			dataFile.addVariableAttribute(variableName, "units", header.getUnit());
			dataFile.addVariableAttribute(variableName, "_FillValue", missingValue);
			dataFile.addVariableAttribute(variableName, "type", 2.0);
			dataFile.addVariableAttribute(variableName, "type_description", "type_description unknown");
			dataFile.addVariableAttribute(variableName, "Location_type", "Area");
		}

	}

	/**
	 * Fills one value per station in `locationMap` order and writes all six station variables in
	 * one pass. Coordinates come from the first point of each header's geometry.
	 */
	private void writeXYandStations(Dimension stations, Dimension ncharName) throws IOException
	{
		ArrayDouble.D1 lats,longs,xLocs,yLocs;
		ArrayInt.D1 numStationIds;
		ArrayChar.D2 stationNames;

		lats = new ArrayDouble.D1(stations.getLength());
		longs = new ArrayDouble.D1(stations.getLength());
		yLocs = new ArrayDouble.D1(stations.getLength());
		xLocs = new ArrayDouble.D1(stations.getLength());


		numStationIds = new ArrayInt.D1(stations.getLength());
		stationNames = new ArrayChar.D2(stations.getLength(), ncharName.getLength());

		final String[] locationSet = locationMap.keySet().toArray(new String[locationMap.size()]);
		for (int iStation = 0; iStation < stations.getLength(); iStation++)
		{
			final TimeSeriesHeader header = locationMap.get(locationSet[iStation]);
			final String locationId = header.getLocationId();
			final GeoPoint center =  GeometryUtils.getPoint(header.getGeometry(), 0);
			lats.set(iStation, center.getLatitude());
			longs.set(iStation, center.getLongitude());
			yLocs.set(iStation, center.getY());
			xLocs.set(iStation, center.getX());

			try
			{
				// A location id that does not parse as an integer aborts the export with an
				// `IOException` naming the station index.
				numStationIds.setInt(iStation, Integer.parseInt(locationId));
			}
			catch (NumberFormatException e) { throw new IOException("All station ids should be integers stationId[" + iStation + "]=" + locationId); }
			String stationName = header.getLocationName();
			// A name longer than `strLen` keeps its first 30 characters, so a 42-character name is
			// cut to 30. A null name leaves the row as zero characters.
			if (stationName != null)
			{
				//if no name defined, it is automatically 0/undefined etc
				stationNames.setString(iStation, stationName.substring(0, Math.min(stationName.length(), ncharName.getLength())));
			}
		}
		try
		{
			dataFile.write(STATION_NAME_VARNAME, stationNames);
			dataFile.write(STATION_ID_VARNAME, numStationIds);
			dataFile.write("lat", lats);
			dataFile.write("lon", longs);
			dataFile.write("x", xLocs);
			dataFile.write("y", yLocs);
		}
		catch (InvalidRangeException e)
		{
			log.error("Invalid Range for XY/station variable");
			// Range errors are logged and rethrown unchecked, so they escape the method's
			// `IOException` signature.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds one array per parameter and writes it to that parameter's variable. For each station,
	 * and for each ensemble member when present, it searches all series linearly for the matching
	 * parameter and location ids. Positions with no matching series, and NaN values, are filled
	 * with `missingValue`.
	 */
	private void writeData(TimeSeriesContent timeSeriesContent, Dimension stationDimension, List<Integer> ensembleIndicesList, float missingValue) throws IOException
	{
		final String[] parameterSet = parameterMap.keySet().toArray(new String[parameterMap.size()]);
		final String[] locationSet = locationMap.keySet().toArray(new String[locationMap.size()]);
		for (int iParameter = 0; iParameter < parameterSet.length; iParameter++)
		{
			final TimeSeriesHeader timeSeriesHeader = parameterMap.get(parameterSet[iParameter]);
			final String parameterId = timeSeriesHeader.getParameterId();
			boolean ensembles = false;

			final Array array;
			if (NetcdfUtils.isPartOfEnsemble(timeSeriesHeader))
				ensembles = true;
			if (ensembles)
			{
				// The first extent is 1 to match the single-value `time` dimension in the ensemble
				// layout. Positions along the second axis follow `ensembleIndicesList` order, not
				// the member index values.
				final ArrayFloat.D4 array4D = new ArrayFloat.D4(1, ensembleIndicesList.size(), stationDimension.getLength(), timeSeriesContent.getContentTimeCount());
				for (int iStation = 0; iStation < stationDimension.getLength(); iStation++)
				{
					final TimeSeriesHeader header = locationMap.get(locationSet[iStation]);
					final String locationId = header.getLocationId();
					//write ensemble data for station
					for (int realizationIndex = 0; realizationIndex < ensembleIndicesList.size(); realizationIndex++)
					{
						final int ensembleMemberIndex = ensembleIndicesList.get(realizationIndex);
						boolean isTimeSeriesFound = false;
						int n = timeSeriesContent.getTimeSeriesCount();
						for (int i = 0; i < n; i++)
						{
							timeSeriesContent.setTimeSeriesIndex(i);
							final TimeSeriesHeader header2 = timeSeriesContent.getTimeSeriesHeader();
							if (header2.parameterIdEquals(parameterId) && header2.locationIdEquals(locationId) && (header2.getEnsembleMemberIndex() == ensembleMemberIndex))
							{
								isTimeSeriesFound = true;
								// The `break` leaves the content cursor on the matching series, so
								// the following `getValue` calls read from that series.
								break;
							}
						}
						if (isTimeSeriesFound)
						{
							int n1 = timeSeriesContent.getContentTimeCount();
							for (int i = 0; i < n1; i++)
							{
								timeSeriesContent.setContentTimeIndex(i);
								float value = timeSeriesContent.getValue();
								if (Float.isNaN(value))
									value = missingValue;
								array4D.set(0, realizationIndex, iStation, i, value);
							}
						}
						else
						{
							int n1 = timeSeriesContent.getContentTimeCount();
							for (int i = 0; i < n1; i++)
								array4D.set(0, realizationIndex, iStation, i, missingValue);
						}
					}
				}
				array = array4D;
			}
			else
			{
				// Laid out time-major as [time, station] to match the non-ensemble variable shape.
				final ArrayFloat.D2 array2D = new ArrayFloat.D2(timeSeriesContent.getContentTimeCount(), stationDimension.getLength());
				// Get values for this parameter and set for each station
				for (int iStation = 0; iStation < stationDimension.getLength(); iStation++)
				{
					final TimeSeriesHeader header = locationMap.get(locationSet[iStation]);
					final String locationId = header.getLocationId();
					boolean isTimeSeriesFound = false;
					int n = timeSeriesContent.getTimeSeriesCount();
					for (int i = 0; i < n; i++)
					{
						timeSeriesContent.setTimeSeriesIndex(i);
						final TimeSeriesHeader header2 = timeSeriesContent.getTimeSeriesHeader();
						// Without ensembles only parameter and location ids are compared, so the
						// first matching series wins when several share them.
						if (header2.parameterIdEquals(parameterId) && header2.locationIdEquals(locationId))
						{
							isTimeSeriesFound = true;
							break;
						}
					}
					if (isTimeSeriesFound)
					{
						int n1 = timeSeriesContent.getContentTimeCount();
						for (int i = 0; i < n1; i++)
						{
							timeSeriesContent.setContentTimeIndex(i);
							float value = timeSeriesContent.getValue();
							if (Float.isNaN(value))
								value = missingValue;
							array2D.set(i, iStation, value);
						}
					}
					else
					{
						int n1 = timeSeriesContent.getContentTimeCount();
						for (int i = 0; i < n1; i++)
							array2D.set(i, iStation, missingValue);
					}
				}
				array = array2D;
			}

			final String variableName = getVarname(timeSeriesHeader);
			try
			{
				dataFile.write(variableName, array);
			}
			catch (IllegalArgumentException eArg)
			{
				log.error("Invalid variable name based on CF-conventions: " + variableName);
				// Names the library rejects are logged and rethrown as `IOException`.
				throw new IOException(eArg);

			}
			catch (InvalidRangeException e)
			{
				log.error("Invalid Range for variable with id:" + variableName);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Adds a `time` dimension of the given length and a double `time` variable carrying the units
	 * string. The `time_standard` attribute holds the zone id, or "UTC" when the zone equals
	 * `TimeZoneUtils.GMT`.
	 */
	private static Dimension createTimeVariable(NetcdfFileWriteable dataFile, int timeCount, String timeUnitString, TimeZone timeZone)
	{
		final Dimension dimension = dataFile.addDimension("time", timeCount);
		final List<Dimension> dimensionList = new ArrayList<Dimension>();
		dimensionList.add(dimension);
		dataFile.addVariable("time", DataType.DOUBLE, dimensionList);
		dataFile.addVariableAttribute("time", "standard_name", "time");
		dataFile.addVariableAttribute("time", "long_name", "time");

                String timeZoneName = timeZone.getID();
                if (timeZone.equals(TimeZoneUtils.GMT))
                    timeZoneName = "UTC";
                    
		dataFile.addVariableAttribute("time", "time_standard", timeZoneName);
		dataFile.addVariableAttribute("time", "axis", "t");
		dataFile.addVariableAttribute("time", "units", timeUnitString);
		return dimension;
	}

	/**
	 * Adds a `lead_time` dimension and an integer variable of the same name, with axis "v" and the
	 * given units.
	 */
	private static Dimension createLeadTimeVariable(NetcdfFileWriteable dataFile, int timeCount, String timeUnitString)
	{
		final Dimension dimension = dataFile.addDimension(LEAD_TIME_VARIABLE_NAME, timeCount);
		final List<Dimension> dimensionList = new ArrayList<Dimension>();
		dimensionList.add(dimension);
		dataFile.addVariable(LEAD_TIME_VARIABLE_NAME, DataType.INT, dimensionList);
		dataFile.addVariableAttribute(LEAD_TIME_VARIABLE_NAME, "standard_name", LEAD_TIME_VARIABLE_STANDARD_NAME);
		dataFile.addVariableAttribute(LEAD_TIME_VARIABLE_NAME, "long_name", LEAD_TIME_VARIABLE_LONGNAME);
		dataFile.addVariableAttribute(LEAD_TIME_VARIABLE_NAME, "axis", "v");
		dataFile.addVariableAttribute(LEAD_TIME_VARIABLE_NAME, "units", timeUnitString);
		return dimension;
	}

	/**
	 * Adds an `ens_member` dimension sized to the member count and an integer variable with axis
	 * "u".
	 */
	private static Dimension createRealizationVariable(NetcdfFileWriteable dataFile, int ensembleMemberCount)
	{
		final Dimension realizationDimension = dataFile.addDimension(REALIZATION_VARIABLE_NAME, ensembleMemberCount);
		final List<Dimension> realizationDimensionList = new ArrayList<Dimension>();
		realizationDimensionList.add(realizationDimension);
		dataFile.addVariable(REALIZATION_VARIABLE_NAME, DataType.INT, realizationDimensionList);
		dataFile.addVariableAttribute(REALIZATION_VARIABLE_NAME, "standard_name", REALIZATION_STANDARD_NAME);
		dataFile.addVariableAttribute(REALIZATION_VARIABLE_NAME, "long_name", REALIZATION_LONGNAME);
		dataFile.addVariableAttribute(REALIZATION_VARIABLE_NAME, "units", "member id");
		dataFile.addVariableAttribute(REALIZATION_VARIABLE_NAME, "axis", "u");
		return realizationDimension;
	}

	/**
	 * Stores the ensemble member indices as values. For a list [0, 2, 5], positions 0, 1 and 2
	 * hold 0, 2 and 5.
	 */
	private static void writeRealizationVariableValues(NetcdfFileWriteable dataFile, List<Integer> ensembleIndicesList) throws Exception
	{
		ArrayInt.D1 ensembleMemberIndices = new ArrayInt.D1(ensembleIndicesList.size());
		for (int n = 0; n < ensembleIndicesList.size(); n++)
			ensembleMemberIndices.set(n, ensembleIndicesList.get(n));
		dataFile.write(REALIZATION_VARIABLE_NAME, ensembleMemberIndices);
	}

	/**
	 * Converts each content time to a number in the given units through `DateUnit.makeValue`, then
	 * writes the results to the named variable.
	 */
	private static void writeTimeVariableValues(NetcdfFileWriteable dataFile, String timeVariableName, TimeSeriesContent timeSeriesContent, String timeUnitString) throws Exception
	{
		final DateUnit dateUnit = new DateUnit(timeUnitString);
		final ArrayInt.D1 timesArray = new ArrayInt.D1(timeSeriesContent.getContentTimeCount());
		int n = timeSeriesContent.getContentTimeCount();
		for (int i = 0; i < n; i++)
		{
			timeSeriesContent.setContentTimeIndex(i);
			double value = dateUnit.makeValue(new Date(timeSeriesContent.getTime()));
			// The cast drops any fraction. In "hours since" units, a time 90 minutes after the
			// reference gives 1.5, which is stored as 1.
			timesArray.set(i, (int)value);
		}
		dataFile.write(timeVariableName, timesArray);
	}

}

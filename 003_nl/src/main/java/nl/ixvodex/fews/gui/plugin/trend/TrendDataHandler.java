/*
 * Reads configured time series from a data store for a given system time and turns each one into a
 * trend result. For each series it finds the latest reliable value no more than one hour before
 * the system time, and a reliable value one "ago period" earlier. From these it derives their
 * difference and the hourly rate of change. When the rate is positive it also counts the whole
 * hours until a configured level threshold would be exceeded. readTimeseries fills
 * timeSeriesArrays and calculate iterates it, storing results in a map keyed by parameter,
 * location and module, which getLocationParameterResults lays out as table rows; status and
 * message report read problems.
 */
package nl.ixvodex.fews.gui.plugin.trend;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import nl.ixvodex.fews.gui.plugin.ParameterLocationModule;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;

public class TrendDataHandler
{
	private static final Logger log = Logger.getLogger(TrendDataHandler.class);
	/**
	 * Marker for a time that was not computed; getLocationParameterResults compares against it to
	 * leave date cells null or put NaN in the crossing column.
	 */
	private static long TIME_UNDEF = Long.MIN_VALUE;

	/**
	 * 0 means no problem; readTimeseries resets it to 0 and sets 64 when reading fails or nothing
	 * was read.
	 */
	private int handlerStatus = 0;
	private String handlerMessage = "";
	/**
	 * Cleared at the end of every calculate, so threshold configuration errors are only logged
	 * during the first call.
	 */
	private boolean firstCalculation = true; // Used for reporting specific erros only once

	private TrendConfiguration trendConfiguration;
	private DataStore dataStore;
	private SystemActivityDescriptor systemActivityDescriptor;
	/**
	 * Resolves the level threshold id of a matched threshold value to a LevelThreshold, whose name
	 * is shown in the results.
	 */
	ThresholdGroups thresholdGroups;

	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private TimeSeriesSets timeSeriesSets;
	/**
	 * Rebuilt empty by both readTimeseries and calculate, so rows never mix results from an
	 * earlier calculation.
	 */
	private HashMap<ParameterLocationModule, LocParModResult> locationParameterResults = new HashMap<ParameterLocationModule, LocParModResult>();

	/**
	 * Set by readTimeseries; calculate iterates it without a null check, so readTimeseries has to
	 * have produced arrays first.
	 */
	TimeSeriesArrays timeSeriesArrays = null;

	public TrendDataHandler(TrendConfiguration trendConfiguration, ThresholdGroups thresholdGroups, DataStore dataStore,
			SystemActivityDescriptor systemActivityDescriptor)
	{
		this.trendConfiguration = trendConfiguration;
		this.thresholdGroups = thresholdGroups;
		this.dataStore = dataStore;
		this.systemActivityDescriptor = systemActivityDescriptor;

		// The set of series to read is taken once from the trend configuration groups and reused
		// by every readTimeseries call.
		timeSeriesSets = this.trendConfiguration.getGroups().getTimeSeriesSets();
	}

	public int getStatus()
	{
		return handlerStatus;
	}

	public String getMessage()
	{
		return handlerMessage;
	}

	/**
	 * Opens a view at systemTime and reads the configured series into timeSeriesArrays, leaving
	 * status 64 and a message when that fails or yields nothing.
	 */
	public void readTimeseries(long systemTime)
	{
		handlerStatus = 0;
		handlerMessage = "";

		// Clearing here means a table built between readTimeseries and calculate has only the
		// identity columns filled.
		locationParameterResults = new HashMap<ParameterLocationModule, LocParModResult>();

		TimeSeriesView timeSeriesView = null;

		try
		{ // Get the required series for View
			timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, systemTime);
			// calculate later reads the threshold value set from each series header and treats a
			// null set as not configured.
			timeSeriesView.setThresholdsVisible(true);

			timeSeriesArrays = getTimeSeriesArrays(timeSeriesView);
		}
		catch (DataStoreException e)
		{
			// If createTimeSeriesView throws, timeSeriesArrays keeps the arrays from the previous
			// read; a failure inside getTimeSeriesArrays instead sets it to null.
			handlerStatus = 64;
			handlerMessage = "Cannot read timeseries from the local datastore. See more details in the log-file";
			log.error(handlerMessage, e);
		}

		// Only the status and message side effect is used here; the boolean result is not read.
		checkTimeSeriesArrays(timeSeriesArrays);
	}

	/**
	 * Builds one trend result per read series; systemTime and agoPeriodLength are milliseconds,
	 * the same unit as the array times they are subtracted from.
	 */
	public void calculate(long systemTime, long agoPeriodLength)
	{
		locationParameterResults = new HashMap<ParameterLocationModule, LocParModResult>();
		TrendGroups groups = trendConfiguration.getGroups();
		for (int i = 0; i < timeSeriesArrays.size(); i++)
		{ // Process each read timeseries

			TimeSeriesArray array = timeSeriesArrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();

			// The group for the series' location and parameter supplies the threshold id that
			// chooses which level threshold applies.
			String groupId = groups.getGroupId(header.getLocation(), header.getParameter());
			TrendGroup group = groups.get(groupId);

			String thresholdId = group.getThresholdId();

			LevelThresholdValue levelThresholdValue = null;
			LevelThreshold levelThreshold = null;
			// Defaults used when no threshold applies: the name stays "notconfigured" and the
			// value stays NaN.
			String nameLevelThreshold = "notconfigured";
			float valueLevelThreshold = Float.NaN;

			ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
			long aggregationMillis = header.getAggregationMillis();
			if (thresholdValueSet != null)
			{
				levelThresholdValue = getLevelThresholdValue(thresholdId, thresholdValueSet, aggregationMillis);
				if (levelThresholdValue != null)
				{

					valueLevelThreshold = levelThresholdValue.getValue(aggregationMillis);
					assert (!Float.isNaN(valueLevelThreshold));

					levelThreshold = thresholdGroups.getLevelThreshold(levelThresholdValue.getLevelThresholdId());
					// An unknown level threshold id still keeps the numeric threshold value; only
					// the name stays "notconfigured".
					if (levelThreshold == null)
					{
						if (firstCalculation)
						{
							log.error("levelThresholdId " + thresholdId + " not found in thresholdValueset "
									+ thresholdValueSet.getId() + " for parameter " + header.getParameterId()
									+ ", location " + header.getLocationId() + ". File " + trendConfiguration.getConfigFile());
						}
					}
					else
					{
						nameLevelThreshold = levelThreshold.getName();
					}
				}
			}
			else
			{
				if (firstCalculation)
				{
					log.error("No applicable thresholdValueSet found for the parameter " + header.getParameterId()
							+ ", location " + header.getLocationId() + ". File " + trendConfiguration.getConfigFile());
				}
			}
			int firstReliableIndex = -1;

			// The ago value is searched only when a recent last value exists, because its time is
			// computed back from the last value's time.
			int lastReliableIndex = getLastReliableArrayIndex(array, systemTime);
			if (lastReliableIndex > -1)
			{
				firstReliableIndex = getFirstReliableArrayIndex(array, lastReliableIndex, agoPeriodLength);
			}

			LocParModResult locParModResult;
			// Three outcomes: no recent reliable value gives only threshold fields, a last value
			// without an ago value gives latest time and value, and both give difference and rate.
			if (lastReliableIndex > -1)
			{
				long lastReliableTime = array.getTime(lastReliableIndex);
				float lastReliableValue = array.getValue(lastReliableIndex);

				if (firstReliableIndex > -1)
				{
					long firstReliableTime = array.getTime(firstReliableIndex);
					float firstReliableValue = array.getValue(firstReliableIndex);
					float difference = lastReliableValue - firstReliableValue;

					float hourlyRateOfChange = computeHourlyRateOfChange(firstReliableTime, lastReliableTime,
																				firstReliableValue, lastReliableValue);

					if (hourlyRateOfChange > 0)
					{ // Only if rateOfChange is positive it make sense to compute the thresholdcrossedtime
						// In this branch the name and value come from the crossing rather than
						// nameLevelThreshold: with no matching threshold value they stay
						// "notconfigured", NaN and TIME_UNDEF, and with an unknown level threshold
						// the name becomes "unknown" and the value NaN. For example, latest 2.0,
						// rate 0.4 and threshold 3.0 give 3 hours.
						ThresholdCrossing crossing = computeThresholdCrossedTime(lastReliableValue, hourlyRateOfChange, levelThresholdValue, levelThreshold,
																					aggregationMillis);

						locParModResult = new LocParModResult(lastReliableTime, firstReliableTime, lastReliableValue, firstReliableValue,
																		difference, hourlyRateOfChange, crossing.getThresholdCrossedTime(), crossing.getThresholdCrossedValue(), 
																		crossing.getThresholdValue(), crossing.getThresholdName());
					}
					else
					{
						// A zero, negative or NaN rate leaves the crossing time at TIME_UNDEF and
						// the crossed value at NaN.
						locParModResult = new LocParModResult( valueLevelThreshold, nameLevelThreshold,
																lastReliableTime, firstReliableTime,
																lastReliableValue, firstReliableValue, difference, 
																hourlyRateOfChange, TIME_UNDEF);
					}
				}
				else
				{
					locParModResult = new LocParModResult(valueLevelThreshold, nameLevelThreshold, lastReliableTime, lastReliableValue);
				}
			}
			else
			{
				locParModResult = new LocParModResult(valueLevelThreshold, nameLevelThreshold);
			}

			ParameterLocationModule parLocMod = new ParameterLocationModule(header.getParameter(), header.getLocation(),
																									header.getModuleInstanceDescriptor());

			// When two arrays map to the same key, the first result is kept and the later one is
			// only logged.
			if (locationParameterResults.get(parLocMod) != null)
			{
				log.error("There are two arrays for the loc/par combination: " + header.getParameter().getId() + "/"
							+ header.getLocation().getId());
			}
			else
			{
				locationParameterResults.put(parLocMod, locParModResult);
			}
		}
		firstCalculation = false; // Report specific errors only at first calculation 
	}

	/**
	 * Return an array of Objects that can be used to fill a HyperTable
	 * 
	 * @param numTableColumns
	 *          int to indicate the number of table columns.
	 * @return Object[numLocParMod][numTableColumns]
	 * @throws IllegalArgumentException
	 */
	public Object[][] getLocationParameterResults(ArrayList<ParameterLocationModule> parameterLocationModule, int numTableColumns)
	{
		// Column layout: 0–3 location id, location name, parameter name and module id; 4–7 latest,
		// ago, difference and rate; 8 hours to crossing; 9–10 latest and ago dates; 11–13 crossed
		// value, threshold name and threshold value.
		if (numTableColumns < 14)
			throw new IllegalArgumentException("Argument 'numTableColumns' should be at least 14 !");

		Object[][] resultArray = new Object[parameterLocationModule.size()][numTableColumns];

		int indx = 0;
		Iterator iter = parameterLocationModule.iterator();
		while (iter.hasNext())
		{
			ParameterLocationModule parLocMod = (ParameterLocationModule) iter.next();

			LocParModResult result = locationParameterResults.get(parLocMod);

			Parameter parameter = parLocMod.getParameter();
			Location location = parLocMod.getLocation();
			ModuleInstanceDescriptor module = parLocMod.getModuleInstanceDescriptor();

			resultArray[indx][0] = location.getId();
			resultArray[indx][1] = location.getName();
			resultArray[indx][2] = parameter.getName();
			resultArray[indx][3] = module.getId();

			// Rows with no stored result keep null in columns 4 and up, which happens before any
			// calculate or for combinations that were not read.
			if (result != null)
			{
				resultArray[indx][4] = new Float(result.getLatestValue());
				resultArray[indx][5] = new Float(result.getAgoValue());
				resultArray[indx][6] = new Float(result.getDifference());
				resultArray[indx][7] = new Float(result.getRateOfChange());

				// The crossing time is a count of hours, not an instant, so it is shown as a Float
				// and not as a Date.
				if (result.getThresholdCrossedTime() != TIME_UNDEF)
				{
					resultArray[indx][8] = new Float(result.getThresholdCrossedTime());
				}
				else
				{
					resultArray[indx][8] = new Float(Float.NaN);
				}

				// Date cells stay null when the time was not computed.
				if (result.getLatestTime() != TIME_UNDEF)
				{
					resultArray[indx][9] = new Date(result.getLatestTime());
				}
				if (result.getAgoTime() != TIME_UNDEF)
				{
					resultArray[indx][10] = new Date(result.getAgoTime());
				}

				resultArray[indx][11] = new Float(result.getThresholdCrossedValue());
				resultArray[indx][12] = result.getThresholdName();
				resultArray[indx][13] = new Float(result.getThresholdValue());
			}
			indx++;
		}

		return resultArray;
	}

	/**
	 * Any exception from the read is caught here, so the caller gets null together with status 64
	 * instead of an exception.
	 */
	private TimeSeriesArrays getTimeSeriesArrays(TimeSeriesView timeSeriesView)
	{
		TimeSeriesArrays timeSeriesArrays = null;

		try
		{
			timeSeriesArrays = timeSeriesView.read(timeSeriesSets);
		}
		catch (Exception e)
		{
			handlerStatus = 64;
			handlerMessage = "Cannot read timeseries from the local datastore. See more details in the log-file";
			log.error(handlerMessage, e);
		}

		return timeSeriesArrays;
	}

	private boolean checkTimeSeriesArrays(TimeSeriesArrays arrays)
	{
		boolean done = true;
		// Called with the field itself, so arrays and timeSeriesArrays are the same object; null
		// or empty both count as nothing read.
		if (arrays == null || timeSeriesArrays.size() <= 0)
		{
			handlerStatus = 64;
			handlerMessage = "No of the required timeseries read from the local datastore !";
			done = false;
		}
		return done;
	}

	/**
	 * Returns the index of the last reliable sample at or before systemTime, or -1 when the series
	 * is missing or has no reliable or doubtful value. It also returns -1 when the last such value
	 * is more than an hour older than systemTime. For example, with systemTime 12:00 a last value
	 * at 11:30 passes the check and one at 10:45 does not.
	 */
	private int getLastReliableArrayIndex(TimeSeriesArray inputArray, long systemTime)
	{
		int lastReliableIndex = -1;

		if (inputArray != null && !inputArray.isCompletelyMissing())
		{
			long previousHourTime = systemTime - 3600000L;

			int indx = TimeSeriesUtils.indexOfLastReliableOfDoubtful(inputArray, 0, inputArray.size());
			if (indx < 0)
			{ // There are no reliable or doubtful values time series
				return -1;
			}

			long timeOfLastNonMissing = inputArray.getTime(indx);

			if (timeOfLastNonMissing >= previousHourTime)
			{ // Last not missing value is not more than one hour old
				// Scans forward from the last reliable-or-doubtful index, stops at the first time
				// after systemTime and keeps the latest reliable index seen; if only doubtful
				// values remain, the result stays -1.
				for (int i = indx; i < inputArray.size(); i++)
				{
					if (inputArray.getTime(i) > systemTime)
					{
						break;
					}

					if (inputArray.isValueReliable(i))
					{
						lastReliableIndex = i;
					}
				}
			}
		}

		return lastReliableIndex;
	}

	/**
	 * Looks up the sample at the last reliable time minus agoPeriodLength, for example 12:00 minus
	 * three hours gives 09:00. It returns its index only when indexOfTime finds one and that value
	 * is reliable, and -1 otherwise.
	 */
	private int getFirstReliableArrayIndex(TimeSeriesArray array, int lastReliableIndex, long agoPeriodLength)
	{
		int firstReliableIndex = -1;

		long lastReliableTime = array.getTime(lastReliableIndex);
		long agoTime = lastReliableTime - agoPeriodLength;

		int indx = array.indexOfTime(agoTime);
		if (indx > -1 && array.isValueReliable(indx))
		{
			firstReliableIndex = indx;
		}

		return firstReliableIndex;
	}

	private float computeHourlyRateOfChange(long time1, long time2, float value1, float value2)
	{
		// Divides milliseconds by 3600000 in floating point, so the span is in fractional hours.
		// For example, 3 h 40 min gives about 3.67, and a rise of 1.2 over that span yields about
		// 0.33 per hour.
		double deltaSecs = (time2 - time1) / 3600000.0;
		// If both samples share a time, the span is zero and the division gives NaN or an infinite
		// rate.
		float deltaValue = value2 - value1;

		float rateOfChange = (float) (deltaValue / deltaSecs);

		return rateOfChange;
	}

	/**
	 * Returns a crossing with the defaults "notconfigured", NaN and TIME_UNDEF when no threshold
	 * value applies; otherwise it fills the name, value and hour count.
	 */
	private ThresholdCrossing computeThresholdCrossedTime(float latestValue, float hourlyRateOfChange,
																			LevelThresholdValue levelThresholdValue,
																			LevelThreshold levelThreshold,
																			long aggregationMillis)
	{
		ThresholdCrossing crossing = new ThresholdCrossing();
		if (levelThresholdValue !=null)
		{
			float valueOfLevelThresholdValue = levelThresholdValue.getValue(aggregationMillis);
			assert(!Float.isNaN(valueOfLevelThresholdValue));
			
			if (levelThreshold != null)
			{
				crossing.setThresholdName(levelThreshold.getName());
				crossing.setThresholdValue(valueOfLevelThresholdValue);
			}
			else
			{
				crossing.setThresholdName("unknown");
			}
			// The hour count is computed even when the level threshold is unknown, since only its
			// name depends on it.
			getHourThresholdCrossed(latestValue, hourlyRateOfChange, valueOfLevelThresholdValue, crossing);
		}

		return crossing;
	}
	
	/**
	 * Returns the first value, in the iterator's sorted order, whose level threshold id matches
	 * case-insensitively and whose value for this aggregation is not NaN; null if none matches.
	 */
	private LevelThresholdValue getLevelThresholdValue(String thresholdId,
														ThresholdValueSet thresholdValueSet,
														long aggregationMillis)
	{
		LevelThresholdValue levelThresholdValue = null;

		Iterator iter = thresholdValueSet.sortedLevelValueIterator(aggregationMillis);
		while(iter.hasNext())
		{
			LevelThresholdValue value = (LevelThresholdValue) iter.next();
			if (value.getLevelThresholdId().equalsIgnoreCase(thresholdId)  && 
				!Float.isNaN(value.getValue(aggregationMillis)) )
			{
				levelThresholdValue = value;
				break;
			}
		}
		
		return levelThresholdValue;
	}

	/**
	 * Steps hour by hour from value with the given rateOfChange (at most 100
	 * hours) until the value is above the levelThresholdValue. Stores the number
	 * of hours and the value of the last step in crossing.
	 * 
	 * @param value
	 * @param hourlyRateOfChange
	 * @param levelThresholdValue
	 * @param crossing
	 */
	private void getHourThresholdCrossed(float value, float hourlyRateOfChange, float levelThresholdValue,
			ThresholdCrossing crossing)
	{
		boolean finished = false;
		long thresholdCrossedTime = 0;
		float valueNew = value;
		// Crossing requires strictly greater, so a value equal to the threshold is not yet
		// crossed. A value already above gives 0 hours and the value unchanged. If the threshold
		// is not passed within 100 steps, the result is 100 hours and the value after 100 steps.
		// Float addition can shift the exact step values slightly.
		while (thresholdCrossedTime < 100)
		{
			if (valueNew > levelThresholdValue)
			{
				finished = true;
				break;
			}
			else if (finished)
			{
				break;
			}
			else
			{
				thresholdCrossedTime = thresholdCrossedTime + 1; // Every time one hour
				valueNew = valueNew + hourlyRateOfChange;
			}
		}

		crossing.setThresholdCrossedTime(thresholdCrossedTime);
		crossing.setThresholdCrossedValue(valueNew);
	}

	/**
	 * Carries the hour count, crossed value, threshold value and threshold name from
	 * computeThresholdCrossedTime back to calculate; the field defaults mean not computed.
	 */
	private class ThresholdCrossing
	{
		private long thresholdCrossedTime = TIME_UNDEF;
		private float thresholdCrossedValue = Float.NaN;
		private float thresholdValue = Float.NaN;
		private String thresholdName = "notconfigured";
		
		ThresholdCrossing()
		{
		}

		/**
		 * @return the thresholdCrossedTime
		 */
		public long getThresholdCrossedTime()
		{
			return thresholdCrossedTime;
		}
		/**
		 * @param thresholdCrossedTime the thresholdCrossedTime to set
		 */
		public void setThresholdCrossedTime(long thresholdCrossedTime)
		{
			this.thresholdCrossedTime = thresholdCrossedTime;
		}
		/**
		 * @return the thresholdCrossedValue
		 */
		public float getThresholdCrossedValue()
		{
			return thresholdCrossedValue;
		}
		/**
		 * @param thresholdCrossedValue the thresholdCrossedValue to set
		 */
		public void setThresholdCrossedValue(float thresholdCrossedValue)
		{
			this.thresholdCrossedValue = thresholdCrossedValue;
		}
		/**
		 * @return the thresholdValue
		 */
		public float getThresholdValue()
		{
			return thresholdValue;
		}
		/**
		 * @param thresholdValue the thresholdValue to set
		 */
		public void setThresholdValue(float thresholdValue)
		{
			this.thresholdValue = thresholdValue;
		}
		/**
		 * @return the thresholdName
		 */
		public String getThresholdName()
		{
			return thresholdName;
		}

		/**
		 * @param thresholdName the thresholdName to set
		 */
		public void setThresholdName(String thresholdName)
		{
			this.thresholdName = thresholdName;
		}
	}
	
	/**
	 * Trend result for one parameter, location and module; every field starts as TIME_UNDEF, NaN
	 * or "notconfigured", and the constructors fill progressively more of them.
	 */
	private class LocParModResult
	{
		private long latestTime = TIME_UNDEF;
		private long agoTime = TIME_UNDEF;
		private long thresholdCrossedTime = TIME_UNDEF;
		private float latestValue = Float.NaN;
		private float agoValue = Float.NaN;
		private float difference = Float.NaN;
		private float rateOfChange = Float.NaN;
		private float thresholdCrossedValue = Float.NaN;
		private float thresholdValue = Float.NaN;
		private String thresholdName = "notconfigured";

		LocParModResult(float thresholdValue, String thresholdName)
		{
			this.thresholdValue = thresholdValue;
			this.thresholdName = thresholdName;
		}
		
		LocParModResult(float thresholdValue, String thresholdName, 
							long latestTime, float latestValue)
		{
			this(thresholdValue, thresholdName);
			this.latestTime = latestTime;
			this.latestValue = latestValue;
		}

		LocParModResult(float thresholdValue, String thresholdName, 
							long latestTime, long agoTime, 
							float latestValue, float agoValue,
							float difference, float rateOfChange,
							long thresholdCrossedTime)
		{
			this(thresholdValue, thresholdName);
			this.latestTime    = latestTime;
			this.agoTime       = agoTime;
			this.latestValue   = latestValue;
			this.agoValue      = agoValue;
			this.difference    = difference;
			this.rateOfChange  = rateOfChange;
			this.thresholdCrossedTime = thresholdCrossedTime;
		}
		
		LocParModResult( long latestTime, long agoTime,
							float latestValue, float agoValue,
							float difference, float rateOfChange,
							long thresholdCrossedTime, float thresholdCrossedValue,
							float thresholdValue, String thresholdName)
		{
			this(thresholdValue, thresholdName, latestTime, agoTime, 
					latestValue, agoValue, difference, rateOfChange, thresholdCrossedTime);
			
			// Only the crossed value is new here; the delegated constructor has already set the
			// other fields.
			this.thresholdCrossedValue = thresholdCrossedValue;
			this.thresholdValue = thresholdValue;
			this.thresholdName = thresholdName;
		}

		/**
		 * @return the latestTime
		 */
		public long getLatestTime()
		{
			return latestTime;
		}

		/**
		 * @return the agoTime
		 */
		public long getAgoTime()
		{
			return agoTime;
		}

		/**
		 * @return the thresholdCrossedTime
		 */
		public long getThresholdCrossedTime()
		{
			return thresholdCrossedTime;
		}
		
		/**
		 * @return the latestValue
		 */
		public float getLatestValue()
		{
			return latestValue;
		}
		
		/**
		 * @return the agoValue
		 */
		public float getAgoValue()
		{
			return agoValue;
		}
		
		/**
		 * @return the rateOfChange
		 */
		public float getRateOfChange()
		{
			return rateOfChange;
		}
		
		/**
		 * @return the difference
		 */
		public float getDifference()
		{
			return difference;
		}
		
		/**
		 * @return the thresholdCrossedValue
		 */
		public float getThresholdCrossedValue()
		{
			return thresholdCrossedValue;
		}

		/**
		 * @return the thresholdValue
		 */
		public float getThresholdValue()
		{
			return thresholdValue;
		}

		/**
		 * @return the thresholdName
		 */
		public String getThresholdName()
		{
			return thresholdName;
		}

	}
	
}

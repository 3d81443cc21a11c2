/*
 * Reads the trend time series for one system time from the data store and turns each series into a
 * rate-of-change row for a table. Callers run readTimeseries first, which fills the shared
 * timeSeriesArrays field and sets status and message. Then calculate fills
 * locationParameterResults, keyed by parameter and location. Then getLocationParameterResults lays
 * those results out as rows in the caller's order. Each result compares the latest reliable value
 * near the system time with the reliable value one ago period earlier and gives the hourly rate of
 * change. For a rising series it also steps forward hour by hour to find when the group's level
 * threshold would be exceeded.
 */
package nl.ixvodex.fews.gui.plugin.trend;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;

/**
 * <p>Description: Read timeseries data from the local datastore, calculate rate of change.</p>
 */
public class TrendDataHandler
{
	private static final Logger log = Logger.getLogger(TrendDataHandler.class);

	/**
	 * Sentinel for "no time", used both for absent timestamps and for an absent threshold-crossing
	 * hour count.
	 */
	private static long TIME_UNDEF = Long.MIN_VALUE;

	/**
	 * 0 after a successful read; readTimeseries and its helpers set 64 when reading fails or
	 * yields no arrays.
	 */
	private int handlerStatus = 0;

	private String handlerMessage = "";

	/**
	 * Limits threshold-configuration errors to the first calculate call, so repeated refreshes do
	 * not flood the log.
	 */
	private boolean firstCalculation = true;

	private TrendConfiguration trendConfiguration;

	private DataStore dataStore;

	private SystemActivityDescriptor systemActivityDescriptor;

	/**
	 * Resolves a LevelThreshold from the id carried by a threshold value, to obtain the
	 * threshold's name.
	 */
	ThresholdGroups thresholdGroups;

	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private TimeSeriesSets timeSeriesSets;

	/**
	 * Maps CompoundKey of Parameter and Location to LocParResult; a new map replaces it on each
	 * read and each calculation.
	 */
	private HashMap locationParameterResults;

	/**
	 * Shared between readTimeseries, which sets it, and calculate, which iterates it, so calculate
	 * depends on a prior read.
	 */
	TimeSeriesArrays timeSeriesArrays = null;

	public TrendDataHandler(TrendConfiguration trendConfiguration, ThresholdGroups thresholdGroups, DataStore dataStore,
			SystemActivityDescriptor systemActivityDescriptor)
	{
		this.locationParameterResults = new HashMap();

		this.trendConfiguration = trendConfiguration;
		this.thresholdGroups = thresholdGroups;
		this.dataStore = dataStore;
		this.systemActivityDescriptor = systemActivityDescriptor;
		// The sets to read are fixed at construction from the configuration's groups.
		this.timeSeriesSets = this.trendConfiguration.getGroups().getTimeSeriesSets();
	}

	public int getStatus()
	{
		return this.handlerStatus;
	}

	public String getMessage()
	{
		return this.handlerMessage;
	}

	public void readTimeseries(long systemTime)
	{
		this.handlerStatus = 0;
		this.handlerMessage = "";
		// Clearing the results here means a failed read cannot leave rows from an earlier system
		// time.
		this.locationParameterResults = new HashMap();

		TimeSeriesView timeSeriesView = null;

		try
		{
			// Read timeseries from the local datastore
			timeSeriesView = this.dataStore.createTimeSeriesView(this.systemActivityDescriptor, systemTime);
			// Thresholds must be visible so that each header carries the ThresholdValueSet that
			// calculate looks up.
			timeSeriesView.setThresholdsVisible(true);
			timeSeriesArrays = this.getTimeSeriesArrays(timeSeriesView);
		}
		catch (DataStoreException e)
		{
			this.handlerStatus = 64;
			this.handlerMessage = "Cannot read timeseries from the local datastore. See more details in the log-file";
			log.error(this.handlerMessage, e);
		}

		// Runs even after an exception, so an empty or null result also ends with status 64 and an
		// explanatory message.
		this.checkTimeSeriesArrays(this.timeSeriesArrays);

	}

	public void calculate(long systemTime, long agoPeriodLength)
	{
		// Clear locationParameterResults
		this.locationParameterResults = new HashMap();
		TrendGroups groups = this.trendConfiguration.getGroups();

		// One result per array; the array's header supplies the location and parameter that pick
		// the group and its threshold id.
		for (int i = 0; i < this.timeSeriesArrays.size(); i++)
		{
			TimeSeriesArray array = this.timeSeriesArrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			String groupId = groups.getGroupId(header.getLocation(), header.getParameter());
			TrendGroup group = groups.get(groupId);
			String thresholdId = group.getThresholdId();

			LevelThresholdValue levelThresholdValue = null;
			LevelThreshold levelThreshold = null;
			String nameLevelThreshold = "notconfigured";
			// These defaults, "notconfigured" and NaN, reach the result whenever the threshold
			// cannot be resolved.
			float valueLevelThreshold = Float.NaN;

			// Get levelThresholdValue of the group's threshold
			ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
			if (thresholdValueSet != null)
			{

				// The value is found by threshold id in the header's set; its LevelThreshold is
				// then looked up separately, only to obtain the display name.
				levelThresholdValue = this.getLevelThresholdValue(thresholdId, thresholdValueSet);
				if (levelThresholdValue != null)
				{
					valueLevelThreshold = levelThresholdValue.getValue();
					levelThreshold = this.thresholdGroups.getLevelThreshold(levelThresholdValue.getLevelThresholdId());
					if (levelThreshold == null)
					{
						if (firstCalculation)
							log.error("levelThresholdId " + thresholdId + " not found in thresholdValueset " + thresholdValueSet.getId()
									+ " for parameter " + header.getParameterId() + ", location " + header.getLocationId() + ". File "
									+ this.trendConfiguration.getConfigFile());
					}
					else
						nameLevelThreshold = levelThreshold.getName();
				}

			}
			else
			{
				if (firstCalculation)
					log.error("No applicable thresholdValueSet found for the parameter " + header.getParameterId() + ", location "
							+ header.getLocationId() + ". File " + this.trendConfiguration.getConfigFile());

			}

			LocParResult locParResult = null;

			int firstReliableIndex = -1;
			// -1 when the series has no reliable value in the last hour up to systemTime, which
			// produces a result with only threshold fields.
			int lastReliableIndex = getLastReliableArrayIndex(array, systemTime);

			// Get first reliable time from ago time.
			if (lastReliableIndex > -1)
			{
				// The ago value is searched only when a latest value exists, since its time is
				// measured back from the latest reliable time.
				firstReliableIndex = getFirstReliableArrayIndex(array, lastReliableIndex, agoPeriodLength);
			}

			if (lastReliableIndex > -1)
			{
				long lastReliableTime = array.getTime(lastReliableIndex);
				float lastReliableValue = array.getValue(lastReliableIndex);
				if (firstReliableIndex > -1)
				{
					long firstReliableTime = array.getTime(firstReliableIndex);
					float firstReliableValue = array.getValue(firstReliableIndex);
					float difference = lastReliableValue - firstReliableValue;
					// For example, 2.0 then 2.6 three hours later gives a difference of 0.6 and a
					// rate of 0.2 per hour.
					float hourlyRateOfChange = computeHourlyRateOfChange(firstReliableTime, lastReliableTime, firstReliableValue, lastReliableValue);
					// If hourlyRateOfChange > 0 then compute threshold crossed time
					if (hourlyRateOfChange > 0)
					{
						// In this branch the threshold value and name come from the crossing, not
						// from valueLevelThreshold and nameLevelThreshold.
						ThresholdCrossing thresholdCrossing = this.computeThresholdCrossedTime(lastReliableValue, hourlyRateOfChange,
								levelThresholdValue, levelThreshold);
						locParResult = new LocParResult(lastReliableTime, firstReliableTime, lastReliableValue, firstReliableValue,
								difference, hourlyRateOfChange, thresholdCrossing.getThresholdCrossedTime(), thresholdCrossing.getThresholdCrossedValue(),
								thresholdCrossing.getThresholdValue(), thresholdCrossing.getThresholdName());
					}
					else
						locParResult = new LocParResult(valueLevelThreshold, nameLevelThreshold, lastReliableTime, firstReliableTime, lastReliableValue,
								firstReliableValue, difference, hourlyRateOfChange, TIME_UNDEF);
				}
				else
					locParResult = new LocParResult(valueLevelThreshold, nameLevelThreshold, lastReliableTime, lastReliableValue);
			}
			else
				locParResult = new LocParResult(valueLevelThreshold, nameLevelThreshold);

			// Rows are later looked up by this key, so it must match the keys the caller passes to
			// getLocationParameterResults.
			CompoundKey<Parameter, Location> parLoc = new CompoundKey(header.getParameter(), header.getLocation());
			// When two arrays share a parameter and location, the first result is kept and the
			// second is only logged.
			if (locationParameterResults.get(parLoc) == null)
				locationParameterResults.put(parLoc, locParResult);
			else
			{
				log.error("There are two arrays for the loc/par combination: " + header.getParameter().getId() + "/" + header.getLocation().getId());
			}
		}

		// From here on, missing-threshold errors are no longer logged.
		this.firstCalculation = false;
	}

	public Object[][] getLocationParameterResults(LinkedHashMap parametersLocations, int numTableColumns)
	{
		// The thirteen columns, 0 to 12, are location id, location name, parameter name, latest
		// value, ago value, difference, rate, crossing hours, latest time, ago time, crossing
		// value, threshold name and threshold value.
		if (numTableColumns < 13)
			throw new IllegalArgumentException("Argument 'numTableColumns' should be at least 13 !");

		Object[][] resultArray = new Object[parametersLocations.size()][numTableColumns];

		int indx = 0;
		// Rows follow the iteration order of the map's values, which for a LinkedHashMap is
		// insertion order; each value must be a CompoundKey of Parameter and Location.
		for (Iterator iter = parametersLocations.values().iterator(); iter.hasNext();)
		{
			CompoundKey<Parameter, Location> parLoc = (CompoundKey<Parameter, Location>) iter.next();
			LocParResult result = (LocParResult) this.locationParameterResults.get(parLoc);
			Parameter parameter = parLoc.getKey0();
			Location location = parLoc.getKey1();
			resultArray[indx][0] = location.getId();
			resultArray[indx][1] = location.getName();
			resultArray[indx][2] = parameter.getName();

			// Without a result, only the three identity columns are filled and the rest stay null.
			if (result != null)
			{
				resultArray[indx][3] = new Float(result.getLatestValue());
				resultArray[indx][4] = new Float(result.getAgoValue());
				resultArray[indx][5] = new Float(result.getDifference());
				resultArray[indx][6] = new Float(result.getRateOfChange());
				// The crossing time is an hour count from 0 to 100, shown as a Float; NaN marks no
				// crossing computed.
				if (result.getThresholdCrossedTime() != TIME_UNDEF)
					resultArray[indx][7] = new Float(result.getThresholdCrossedTime());
				else
					resultArray[indx][7] = new Float(Float.NaN);
				// Undefined times leave the date cells null instead of showing a date for
				// Long.MIN_VALUE.
				if (result.getLatestTime() != TIME_UNDEF)
					resultArray[indx][8] = new Date(result.getLatestTime());
				if (result.getAgoTime() != TIME_UNDEF)
					resultArray[indx][9] = new Date(result.getAgoTime());
				resultArray[indx][10] = new Float(result.getThresholdCrossedValue());
				resultArray[indx][11] = result.getThresholdName();
				resultArray[indx][12] = new Float(result.getThresholdValue());
			}
			indx++;
		}
		return resultArray;
	}

	private TimeSeriesArrays getTimeSeriesArrays(TimeSeriesView timeSeriesView)
	{
		TimeSeriesArrays timeSeriesArrays = null;
		// On failure this returns null and sets status 64; checkTimeSeriesArrays then reports it.
		try
		{
			// Read timeseries from the local datastore
			timeSeriesArrays = timeSeriesView.read(this.timeSeriesSets);
		}
		catch (DataStoreException e)
		{
			this.handlerStatus = 64;
			this.handlerMessage = "Cannot read timeseries from the local datastore. See more details in the log-file";
			log.error(this.handlerMessage, e);
		}

		return timeSeriesArrays;
	}

	private boolean checkTimeSeriesArrays(TimeSeriesArrays arrays)
	{
		boolean done = true;

		// A null set or an empty one, with size 0, counts as failure; the result is true only when
		// at least one array was read.
		if ((arrays == null) || (this.timeSeriesArrays.size() <= 0))
		{
			this.handlerStatus = 64;
			this.handlerMessage = "No of the required timeseries read from the local datastore !";
			done = false;
		}

		return done;
	}

	/**
	 * Get last array index with a reliable value up to the systemTime<br>
	 * Algorithm:<br>
	 * <ul>
	 * <li>getLastReliableOrDoubtful</li>
	 * <li>If the time of the last reliable or doubtful value < previousHourTime, return -1</li>
	 * <li>Otherwise traverse from last reliable or doubtful to systemTime, and record the index of the last reliable</li>
	 * </ul>
	 */
	private int getLastReliableArrayIndex(TimeSeriesArray inputArray, long systemTime)
	{
		int lastReliableIndex = -1;

		if (inputArray == null || inputArray.isCompletelyMissing())
			return lastReliableIndex;

		// The window is one hour in milliseconds: with systemTime 12:00, a last reliable or
		// doubtful value at 10:30 yields -1, while one at 11:30 is scanned onward.
		long previousHourTime = systemTime - 3600000L;
		// First get last reliable or doubtful
		int indx = TimeSeriesUtils.indexOfLastReliableOfDoubtful(inputArray, 0, inputArray.size());
		// A negative index means no reliable or doubtful value exists at all.
		if (indx < 0)
			return -1;
		long timeOfLastNonMissing = inputArray.getTime(indx);
		// First check whether last non-missing time>= previousHourTime
		if (timeOfLastNonMissing >= previousHourTime)
		{
			// Values after systemTime are ignored; the last reliable index found before that bound
			// wins, and it stays -1 if that stretch holds only doubtful values.
			for (int i = indx; i < inputArray.size() && inputArray.getTime(i) <= systemTime; i++)
			{
				if (inputArray.isValueReliable(i))
					lastReliableIndex = i;
			}
		}

		return lastReliableIndex;
	}

	private int getFirstReliableArrayIndex(TimeSeriesArray array, int lastReliableIndex, long agoPeriodLength)
	{
		int firstReliableIndex = -1;
		long lastReliableTime = array.getTime(lastReliableIndex);
		// The ago value is taken at exactly one ago period before the latest reliable time, not
		// one period before systemTime.
		long agoTime = lastReliableTime - agoPeriodLength;

		// If that time has no entry, or its value is not reliable, no search is made for a
		// neighbour; the result stays -1 and the row has no ago value or rate.
		int indx = array.indexOfTime(agoTime);
		if (indx > -1 && array.isValueReliable(indx))
			firstReliableIndex = indx;

		return firstReliableIndex;
	}

	private float computeHourlyRateOfChange(long time1, long time2, float value1, float value2)
	{
		// calculate rate of change based value2 - value1, per hour
		float deltaSecs = (time2 - time1) / 3600000f;
		float deltaValue = value2 - value1;
		// The millisecond difference is divided by 3,600,000, so the rate is per hour; equal times
		// give a zero divisor and a float infinity or NaN.
		float rateOfChange = deltaValue / deltaSecs;
		return rateOfChange;

	}

	private ThresholdCrossing computeThresholdCrossedTime(float latestValue, float hourlyRateOfChange, LevelThresholdValue levelThresholdValue,
			LevelThreshold levelThreshold)
	{
		ThresholdCrossing crossing = new ThresholdCrossing();
		// Without a threshold value the crossing keeps its defaults: TIME_UNDEF, NaN values and
		// "notconfigured".
		if (levelThresholdValue != null)
		{
			if (levelThreshold != null)
			{
				crossing.setThresholdName(levelThreshold.getName());
				crossing.setThresholdValue(levelThresholdValue.getValue());
			}
			else
				crossing.setThresholdName("unknown");

			this.getHourThresholdCrossed(latestValue, hourlyRateOfChange, levelThresholdValue, crossing);
		}

		return crossing;
	}

	private LevelThresholdValue getLevelThresholdValue(String thresholdId, ThresholdValueSet thresholdValueSet)
	{
		LevelThresholdValue levelThresholdValue = null;
		// The first value whose id matches case-insensitively, in the set's sorted order, is
		// returned; null if none matches.
		for (Iterator iter = thresholdValueSet.sortedLevelValueIterator(); iter.hasNext();)
		{
			LevelThresholdValue value = (LevelThresholdValue) iter.next();
			if (value.getLevelThresholdId().equalsIgnoreCase(thresholdId))
			{
				levelThresholdValue = value;
				break;
			}
		}

		return levelThresholdValue;
	}

	private void getHourThresholdCrossed(float value, float hourlyRateOfChange, LevelThresholdValue levelThresholdValue, ThresholdCrossing crossing)
	{
		boolean finished = false;
		long thresholdCrossedTime = 0;
		float valueNew = value;

		while (thresholdCrossedTime < 100) // step hour by hour, at most 100 hours ahead
		{
			// Stepping stops as soon as the projected value exceeds the threshold. For example,
			// value 2.0, rate 0.3 and threshold 2.5 give 2.3 after one hour and 2.6 after two, so
			// the result is 2 hours and 2.6. A value already above the threshold gives 0.
			if (valueNew > levelThresholdValue.getValue())
			{
				finished = true;
				break;
			}
			if (finished)
				break;

			thresholdCrossedTime++;
			valueNew = valueNew + hourlyRateOfChange;
		}

		// If the threshold is never exceeded within 100 steps, or its value is NaN, the result is
		// 100 hours and the value plus 100 times the rate.
		crossing.setThresholdCrossedTime(thresholdCrossedTime);
		crossing.setThresholdCrossedValue(valueNew);
	}

	/**
	 * Holds one table row's computed values. Times default to TIME_UNDEF, numbers to NaN and the
	 * name to "notconfigured", so each constructor fills only what the calculation reached.
	 */
	private class LocParResult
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

		LocParResult(float thresholdValue, String thresholdName)
		{
			this.thresholdValue = thresholdValue;
			this.thresholdName = thresholdName;
		}

		LocParResult(float thresholdValue, String thresholdName, long latestTime, float recentValue)
		{
			this(thresholdValue, thresholdName);
			this.latestTime = latestTime;
			this.latestValue = recentValue;
		}

		LocParResult(float thresholdValue, String thresholdName, long latestTime, long agoTime, float latestValue, float agoValue,
				float difference, float rateOfChange, long thresholdCrossedTime)
		{
			this(thresholdValue, thresholdName);
			this.latestTime = latestTime;
			this.agoTime = agoTime;
			this.latestValue = latestValue;
			this.agoValue = agoValue;
			this.difference = difference;
			this.rateOfChange = rateOfChange;
			this.thresholdCrossedTime = thresholdCrossedTime;
		}

		/**
		 * Used only for rising series; the crossing time here is an hour count, not an epoch time.
		 */
		LocParResult(long latestTime, long agoTime, float latestValue, float agoValue, float difference, float rateOfChange,
				long thresholdCrossedTime, float thresholdCrossedValue, float thresholdValue, String thresholdName)
		{
			this(thresholdValue, thresholdName, latestTime, agoTime, latestValue, agoValue, difference, rateOfChange, thresholdCrossedTime);
			this.thresholdCrossedValue = thresholdCrossedValue;
			this.thresholdValue = thresholdValue;
			this.thresholdName = thresholdName;
		}

		public long getLatestTime()
		{
			return this.latestTime;
		}

		public long getAgoTime()
		{
			return this.agoTime;
		}

		public long getThresholdCrossedTime()
		{
			return this.thresholdCrossedTime;
		}

		public float getLatestValue()
		{
			return this.latestValue;
		}

		public float getAgoValue()
		{
			return this.agoValue;
		}

		public float getRateOfChange()
		{
			return this.rateOfChange;
		}

		public float getDifference()
		{
			return this.difference;
		}

		public float getThresholdCrossedValue()
		{
			return this.thresholdCrossedValue;
		}

		public float getThresholdValue()
		{
			return this.thresholdValue;
		}

		public String getThresholdName()
		{
			return this.thresholdName;
		}

	}

	/**
	 * Carries the outcome of a crossing search back to calculate; fields left unset keep their
	 * undefined defaults.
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

		public long getThresholdCrossedTime()
		{
			return thresholdCrossedTime;
		}

		public void setThresholdCrossedTime(long thresholdCrossedTime)
		{
			this.thresholdCrossedTime = thresholdCrossedTime;
		}

		public float getThresholdCrossedValue()
		{
			return thresholdCrossedValue;
		}

		public void setThresholdCrossedValue(float thresholdCrossedValue)
		{
			this.thresholdCrossedValue = thresholdCrossedValue;
		}

		public float getThresholdValue()
		{
			return thresholdValue;
		}

		public void setThresholdValue(float thresholdValue)
		{
			this.thresholdValue = thresholdValue;
		}

		public String getThresholdName()
		{
			return thresholdName;
		}

		public void setThresholdName(String thresholdName)
		{
			this.thresholdName = thresholdName;
		}
	}

}

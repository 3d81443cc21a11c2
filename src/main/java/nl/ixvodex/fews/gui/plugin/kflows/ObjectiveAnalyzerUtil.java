/*
 * Static helpers for the KFlows objective-analysis code: date-format trimming, blanking out tidal
 * periods, water-day period arithmetic, array validity checks, reading series through a data store
 * view and reducing them to one mean value per water day. readTimeSeries widens the requested
 * period backwards by the lagged days, so computeWaterDayMeanValues can later walk back the same
 * number of days from the selected time and find data for each one. Water-day boundaries are
 * computed from whole days counted from epoch zero (GMT midnight), shifted by a configurable end
 * hour. The class holds no state apart from its logger.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class ObjectiveAnalyzerUtil {
	private static final Logger log  = LogManager.getLogger();

	private ObjectiveAnalyzerUtil() {
	}

	/**
	 * Strips the seconds, minutes and hour parts from the pattern, keeping time zone and locale,
	 * so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd " with a trailing space.
	 */
	static FastDateFormat getDateFormatDay(FastDateFormat dateFormat) {
		return FastDateFormat.getInstance(dateFormat.toPattern()
				.replace(":ss", "").replace(":mm", "").replace("HH", ""),
				dateFormat.getTimeZone(), dateFormat.getLocale(), null);
	}

	/**
	 * Returns a copy of the series with every sample inside any of the given periods set to
	 * missing; the input array is not modified.
	 */
	static TimeSeriesArray getTimeSeriesExTidal(TimeSeriesArray timeSeriesHBed, final Period[] tidalMissingPeriods) {
		TimeSeriesArray newTimeSeriesArray = new TimeSeriesArray(timeSeriesHBed.getHeader(), timeSeriesHBed.getHeader().getTimeStep(), timeSeriesHBed.size());
		newTimeSeriesArray.putAll(timeSeriesHBed);

		for (Period tidalMissingPeriod : tidalMissingPeriods) {
			int startTidalMissingPeriod = 0;
			// Scans forward to the first sample at or after the period start; if every sample is
			// earlier, the index ends at size() and the range check below skips the period.
			while (startTidalMissingPeriod < newTimeSeriesArray.size() && newTimeSeriesArray.getTime(startTidalMissingPeriod) < tidalMissingPeriod.getStartTime()) {
				startTidalMissingPeriod++;
			}
			// Scans backward to the last sample at or before the period end; if every sample is
			// later, the index ends at -1. Example: hourly samples at 0h..5h and a period of
			// 1.5h..3.5h give start 2 and end 3, so two values are blanked.
			int endTidalMissingPeriod = newTimeSeriesArray.size() - 1;
			while (endTidalMissingPeriod >= 0 && newTimeSeriesArray.getTime(endTidalMissingPeriod) > tidalMissingPeriod.getEndTime()) {
				endTidalMissingPeriod--;
			}
						
			// The range runs from the first sample at or after the period start to the last sample
			// at or before the period end. A period containing no sample is skipped.
			if( startTidalMissingPeriod <= endTidalMissingPeriod ) {
				
				if ( startTidalMissingPeriod == -1 ) {
					startTidalMissingPeriod = 0;
				}
				
				if ( endTidalMissingPeriod == -1 ) {
					endTidalMissingPeriod = newTimeSeriesArray.size();
				}

				if ( startTidalMissingPeriod == endTidalMissingPeriod ) {
					newTimeSeriesArray.setValuesMissing(startTidalMissingPeriod, 1);
				} else {
					int length = endTidalMissingPeriod - startTidalMissingPeriod + 1;

					// make sure that we are not near the last missing value at the end of the queried array...
					if ( (startTidalMissingPeriod + length) >= newTimeSeriesArray.size() ) {
						length = newTimeSeriesArray.size() - startTidalMissingPeriod;
					}

					newTimeSeriesArray.setValuesMissing(startTidalMissingPeriod, length);
				}

			}
			
		}
		return newTimeSeriesArray;
	}
	
	/**
	 * Finds the water day containing the given time: the most recent moment at or before it that
	 * falls waterDayEndHour hours after a GMT midnight. For example, an end hour of 8 and a time
	 * of 06:00 give 08:00 on the previous day, while 10:00 gives 08:00 on the same day. The period
	 * then runs for waterDayLength milliseconds.
	 */
	public static Period getWaterDayPeriod(long time, int waterDayEndHour, long waterDayLength) {
		long wholeDay = timeToWholeDay(time) + 3600 * 1000 * waterDayEndHour;
		// A candidate start that lies after the time belongs to the next water day, so it moves
		// back one full day.
		if (wholeDay > time)
			wholeDay -= 3600 * 1000 * 24;
		return new Period(wholeDay, wholeDay + waterDayLength);
	}

	/**
	 * Truncates to a multiple of 86,400,000 ms, which is midnight GMT for non-negative epoch
	 * times.
	 */
	public static long timeToWholeDay(long time) {
		return time - time % (3600 * 1000 * 24);
	}

	public static void printArraysToConsole(TimeSeriesArrays data) {
		int size = data.size();
		for (int i = 0; i < size; i++) {
			printArrayToConsole(data.get(i));
		}
	}

	public static void printArrayToConsole(TimeSeriesArray array) {
		// print header information for array pair
		FastDateFormat dateTimeFormat = FastDateFormat
				.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT,
						Locale.US, null);
		// Only FEWS headers carry a set, a task run and a forecast time to print. Other headers
		// get just the value lines.
		if (array.getHeader() instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) array
					.getHeader();
			System.out.println("TimeSeriesSet :" + fewsHeader.getTimeSeriesSet());
			System.out.println("TaskRunDescriptor :" + fewsHeader.getTaskRunDescriptor());
			System.out.println("Forecast time: " + dateTimeFormat.format(array.getForecastTime()));
		}
		// print all values of the time series
		int size = array.size();
		for (int j = 0; j < size; j++) {
			long time = array.getTime(j);
			String dateTime = dateTimeFormat.format(new Date(time));
			float value = array.getValue(j);
			System.out.println(j + " " + dateTime + " " + value);
		}
	}

	/**
	 * Describes the set by its first location valid at the reference time, followed by its
	 * parameter id. For example, it gives "location,parameter L1 H.obs".
	 */
	public static String getTimeSeriesSetInfo(TimeSeriesSet timeSeriesSet, long referenceTime) {
		String locationInfo = "location,parameter ";
		Location location = timeSeriesSet.getLocations(referenceTime).get(0);
		locationInfo += location.getId() + " ";
		locationInfo += timeSeriesSet.getParameter().getId();
		return locationInfo;
	}

	/**
	 * Returns null when the array is usable and otherwise a message for the first check that
	 * fails. The checks run in order: null array, all values missing, the last sample not after
	 * the view start, and then the minimum span, which is tested only when the required duration
	 * is positive.
	 */
	public static String isArrayValid(final TimeSeriesArray timeSeriesArray, final long requiredMinimumArrayDuration, final Period dayViewPeriod) {
		String errorTxt = null;
		if (timeSeriesArray != null) {
			if(!timeSeriesArray.isCompletelyMissing()) {
				if ( dayViewPeriod.getStartTime() <  timeSeriesArray.getTime(timeSeriesArray.size()-1) ) {
					if ( (requiredMinimumArrayDuration > 0) && ( (timeSeriesArray.getEndTime() - timeSeriesArray.getStartTime()) < requiredMinimumArrayDuration) ) {
						errorTxt = "array is shorter that the required period";
					}
				} else {
					errorTxt = "array times are out of the view period";
				}
			} else {
				errorTxt = "array contains only missing values";
			}
		} else {
			errorTxt = "array is null";
		}
		return errorTxt;
	}

	/**
	 * Get the variables by Id. If not found exception is thrown
	 */
	static VariableComplexType getVariable(String variableId, LinkedHashMap<String, VariableComplexType> variables) throws ValidationException {
		if (variables.containsKey(variableId)) {
			return variables.get(variableId);
		} else {
			throw new ValidationException("Variable Id "+ variableId +" not defined in the list with the variables !");
		}
	}

	/**
	 * Throws for any set whose time step is not regular; the id is used only in the message.
	 */
	static void checkTimeSeriesSet(final TimeSeriesSet timeSeriesSet, final String kFlowsStateId) throws ValidationException {
		if(!timeSeriesSet.getTimeStep().isRegular()) {
			throw new ValidationException("KFlows works only with regular timeseries. The following set contains an non-equidistant time series: " + kFlowsStateId);
		}
	}

	/**
	 * Chooses between the display unit and the storage unit of the set's parameter group.
	 */
	static String getUnit(final boolean displayUnitsUsed, final TimeSeriesSet timeSeriesSet) {
		return (displayUnitsUsed) ? timeSeriesSet.getParameter().getGroup().getDisplayUnit() : timeSeriesSet.getParameter().getGroup().getUnit();
	}

	/**
	 * Reads the sets through a view at the selected time whose period is forced to the selected
	 * period extended backwards, so earlier water days have data for computeWaterDayMeanValues.
	 */
	static TimeSeriesArrays readTimeSeries(final long selectedTime,  final Period selectedPeriod, final int  numberOfLaggedDays, final TimeSeriesSets timeSeriesSets, final boolean displayUnitsUsed, SystemActivityDescriptor systemActivityDescriptor, DataStore dataStore, RegionConfig regionConfig) {
		// Extends the start back by whole days. For example, 3 lagged days move it back
		// 259,200,000 ms; the long literal keeps the product in long arithmetic.
		Period viewPeriod = new Period(selectedPeriod.getStartTime() - numberOfLaggedDays * 86400000L, selectedPeriod.getEndTime());
		try {
			TimeSeriesView view = dataStore.createTimeSeriesView(systemActivityDescriptor, selectedTime);
			view.setOverrulingViewPeriod(viewPeriod);
			view.setOverruleViewPeriodAlways(true);
			view.setDisplayUnitsUsed(displayUnitsUsed);
			return view.read(timeSeriesSets);
		} catch (DataStoreException dse) {
			log.error(dse);
			return new TimeSeriesArrays(TimeSeriesArray.clasz.emptyArray());
		}
	}

	/**
	 * Builds one irregular series per input array, in input order, holding one mean per water day.
	 * It starts at the water day containing selectedTime and steps back a day at a time for
	 * numberOfLaggedDays steps, so zero lagged days yield empty series.
	 */
	static TimeSeriesArrays computeWaterDayMeanValues(final TimeSeriesArrays timeSeriesArrays, final Parameter parameter, final int waterDayEndHour, final long waterDayLengthMillis, final long selectedTime, final int numberOfLaggedDays) {
		final ArrayList<TimeSeriesArray> waterDayMeanTSAList = new ArrayList<TimeSeriesArray>(timeSeriesArrays.size());
		for (int tsaCounter = 0, timeSeriesArraysCount = timeSeriesArrays.size(); tsaCounter < timeSeriesArraysCount; tsaCounter++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(tsaCounter);
			// Each header must be a FEWS header; its copy carries the target parameter, so the
			// means are labelled with it rather than with the source parameter.
			FewsTimeSeriesHeader header = ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).createCopyNewParameter(parameter);
			TimeSeriesArray mvaTsa = new TimeSeriesArray(header, IrregularTimeStep.INSTANCE, 10);

			long timeStamp = selectedTime;

			for (int wdCounter = 0; wdCounter < numberOfLaggedDays; wdCounter++) {
				Period waterDayPeriod = getWaterDayPeriod(timeStamp, waterDayEndHour, waterDayLengthMillis);
				TimeSeriesArray waterDayTsa = timeSeriesArray.subArray(waterDayPeriod);
				// Water days without samples get no entry, so the result can have gaps.
				if (waterDayTsa != null && !waterDayTsa.isEmpty()) {
					addMeanValue(waterDayTsa, mvaTsa, waterDayPeriod.getStartTime());
				}
				timeStamp -= 86400000L;
			}
			waterDayMeanTSAList.add(mvaTsa);
		}
		return new TimeSeriesArrays(TimeSeriesArray.clasz.newArrayFrom(waterDayMeanTSAList));
	}

	/**
	 * Stores the mean of the day's values at the water-day start and attaches a "percentage"
	 * property to that entry.
	 */
	private static void addMeanValue(TimeSeriesArray waterDayTsa, TimeSeriesArray mvaTsa, long startTime) {
		float mvFloat = waterDayTsa.getMeanFloatValue(0, waterDayTsa.size(), true);
		// This is the share of non-missing samples, using integer division, so 23 present values
		// out of 24 give 95.
		int missingPercentage = waterDayTsa.countNonMissingValues(0, waterDayTsa.size()) * 100 / waterDayTsa.size();
		Properties properties = new Properties.Builder().addInt("percentage", missingPercentage).build();
		mvaTsa.put(startTime, mvFloat);
		// The index is looked up after the put because the entry's position in the irregular
		// series is only known once it is inserted.
		final int indexOfTime = mvaTsa.indexOfTime(startTime);
		mvaTsa.setProperties(indexOfTime, properties);
	}

}

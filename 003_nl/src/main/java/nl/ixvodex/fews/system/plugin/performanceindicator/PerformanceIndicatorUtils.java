package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers shared by the performance indicator functions; the private constructor keeps the
 * class from being instantiated.
 */
public class PerformanceIndicatorUtils {
    private static final Logger log = LogManager.getLogger();

    // ------------------------------------------------------------------------
    // --------------------------- CONSTRUCTOR --------------------------------
    // ------------------------------------------------------------------------
    private PerformanceIndicatorUtils() {

    }

    // ------------------------------------------------------------------------
    // --------------------------- METHODS ------------------------------------
    // ------------------------------------------------------------------------

    /**
     * Returns the maximum number of Locations the specified ArrayList contains if one of the items is a Locations
     * object. If the ArrayList contains a String, 1 is returned.
     *
     * @param outputLocations ArrayList containing output Locations and optional String
     */
    public static int getMaxLocations(ArrayList outputLocations) {
        // An empty list gives 0. A String item sets the count to 1 at its position, so a larger
        // Locations earlier in the list is overridden, while a larger one later still raises it
        // again.
        int maxLocations = 0;
        for (int i = 0, n = outputLocations.size(); i < n; i++) {
            if (outputLocations.get(i) instanceof Locations) {
                Locations locations = (Locations) outputLocations.get(i);
                if (maxLocations < locations.size()) {
                    maxLocations = locations.size();
                }
            } else if (outputLocations.get(i) instanceof String) {
                maxLocations = 1;
            }
        }
        return maxLocations;
    }

    /**
     * Returns an array containing the Locations in the given ArrayList. A Location of a Locations object will only be
     * added if it's not already in the returned array. A String item is a variable id and names no Location, so it
     * adds none.
     *
     * @param locationList ArrayList of Locations object and optional Strings
     */
    public static Location[] getLocations(ArrayList locationList) {
        // Duplicates are found with contains, so they depend on Location.equals. The first
        // appearance keeps its position, and items of any other type are ignored.
        ArrayList locations = new ArrayList();
        for (int i = 0, n = locationList.size(); i < n; i++) {
            if (locationList.get(i) instanceof Locations) {
                Locations locationSet = (Locations) locationList.get(i);
                for (int j = 0; j < locationSet.size(); j++) {
                    Location loc = (Location) locationSet.get(j);
                    if (!locations.contains(loc)) {
                        locations.add(loc);
                    }
                }
            } else if (locationList.get(i) instanceof String) {
                // a variable id names no Location, so it adds none
            }
        }
        return (Location[]) locations.toArray(new Location[locations.size()]);
    }

    /**
     * Collects every array whose header location matches, not just the first. The result is empty
     * when none match.
     */
    public static TimeSeriesArrays getTimeSeriesArraysPerLocation(TimeSeriesArrays timeSeriesArrays, Location location) {
        TimeSeriesArrays gmLevelTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 1);

        TimeSeriesArray currentTimeSeriesArray;
        int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {
            currentTimeSeriesArray = timeSeriesArrays.get(i);
            // The header location is compared with fastEquals, with the location passed as an
            // Entry.
            if (((FewsTimeSeriesHeader) currentTimeSeriesArray.getHeader()).getLocation().fastEquals((Entry) location)) {
                gmLevelTimeSeriesArrays.add(currentTimeSeriesArray);
            }
        }
        return gmLevelTimeSeriesArrays;
    }

    /**
     * Returns the float array included in the the given time series arrays that has the given location.
     * <p/>
     * If the given time series arrays only contains one time series array, that array will be returned for all given
     * locations.
     * <p/>
     * Otherwise the number of float arrays is checked against the expected number of float arrays. When this doesn't
     * match, null is returned.
     * <p/>
     * If no float array has the given location, null is returned.
     *
     * @param timeSeriesArrays
     * @param expectedFloatArrayCount
     * @param location
     */
    static TimeSeriesArray getFloatArrayPerLocation(TimeSeriesArrays timeSeriesArrays, int expectedFloatArrayCount,
            Location location) {
        return getFloatArrayPerLocation(timeSeriesArrays, expectedFloatArrayCount, location, false);
    }

    /**
     * Returns the float array included in the the given time series arrays that has the given location.
     * <p/>
     * If the given time series arrays only contains one time series array, that array will be returned for all given
     * locations.
     * <p/>
     * Otherwise the number of float arrays is checked against the expected number of float arrays. When this doesn't
     * match and this is not a stand alone run, null is returned.
     * <p/>
     * If no float array has the given location, null is returned.
     *
     * @param timeSeriesArrays
     * @param expectedFloatArrayCount
     * @param location
     * @param isStandAloneRun         indicates if the check on the expected number of float arrays is skipped
     */
    static TimeSeriesArray getFloatArrayPerLocation(TimeSeriesArrays timeSeriesArrays, int expectedFloatArrayCount,
            Location location, boolean isStandAloneRun) {
        // A null input gives null instead of an exception.
        if (timeSeriesArrays == null) {
            return null;
        }
        // A single array is returned for every location without looking at its location, so one
        // series can serve all locations.
        if (timeSeriesArrays.size() == 1) {
            return timeSeriesArrays.get(0);
        }

        // Stand-alone runs skip the count check and still search by location. Other runs give null
        // when the count differs from the expected count.
        if (timeSeriesArrays.size() != expectedFloatArrayCount && !isStandAloneRun) {
            return null;
        }

        int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesArray pta = timeSeriesArrays.get(i);
            if (((FewsTimeSeriesHeader) pta.getHeader()).getLocation().fastEquals((Entry) location)) {
                return pta;
            }
        }
        return null;
    }

    /**
     * returns the correct StartTimeIndex for all Forecasts.
     *
     * @param timeSeriesArrays representing calculatedTimeSeriesArrays.
     * @return ArrayList containing Longs representing the startTimeIndex for all forecasts (-1 for forecasts without
     * values). The index of a forecasts within calculatedTimeSeriesArrays is stored on the same position, within
     * returnArrayList
     */
    public static ArrayList<Long> getStartTimeIndexforForecasts(TimeSeriesArrays timeSeriesArrays) {
        // Holds one entry per input array in the same order, so callers index it by array
        // position.
        ArrayList<Long> startTimeIndices = new ArrayList<>();
        TimeSeriesArray timeSeriesArray;
        FewsTimeSeriesHeader header;
        int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {
            timeSeriesArray = timeSeriesArrays.get(i);

            // -1 marks arrays that are empty or hold only missing values.
            if (timeSeriesArray.isEmpty() || timeSeriesArray.countNonMissingValues() <= 0) {
                startTimeIndices.add(-1L);
            } else {
                header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                long forecastStartTime = header.getForecastTime();
                // Tries the exact forecast time first, then the first time after it, then index 0
                // for historical series.
                int startTimeIndex = timeSeriesArray.indexOfTime(forecastStartTime);
                if (startTimeIndex < 0) {
                    startTimeIndex = timeSeriesArray.firstIndexAfterTime(forecastStartTime);
                    if (startTimeIndex < 0 && header.isHistorical()) {
                        startTimeIndex = 0;
                    }
                    // When nothing follows the forecast time, a negative index is still stored.
                    // Callers must treat any negative entry as having no start.
                    if (startTimeIndex < 0) {
                        log.warn("Forecast Start Time (or External Forecast Time) '%s' not found in Timeseries '%s'", new Date(forecastStartTime), header);

                    } else if (log.isDebugEnabled() && !header.isHistorical()) {
                        log.debug("Forecast Start Time (or External Forecast Time) '%s' not found in Timeseries '%s', hence using the next valid time!", new Date(forecastStartTime), header);
                    }
                }
                startTimeIndices.add(Long.valueOf(startTimeIndex));
            }
        }
        return startTimeIndices;
    }

    /**
     * Keyed by header rather than by position, and arrays with no start index are left out of the
     * map. The boolean only selects this overload and is never read.
     */
    public static HashMap<FewsTimeSeriesHeader, Long> getStartTimeIndexforForecasts(TimeSeriesArrays arraysToSort,
            boolean dummy) {
        HashMap<FewsTimeSeriesHeader, Long> tsToStartIndexMap = new HashMap<>();
        TimeSeriesArray timeSeriesArray;
        FewsTimeSeriesHeader header;
        int n = arraysToSort.size();
        for (int i = 0; i < n; i++) {
            timeSeriesArray = arraysToSort.get(i);
            header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            TaskRunDescriptor runDescriptor = header.getTaskRunDescriptor();
            String ensembleId = header.getEnsembleId();

            long forecastStartTime = header.getForecastTime();
            int startTimeIndex = timeSeriesArray.indexOfTime(forecastStartTime);
            if (startTimeIndex < 0) {
                startTimeIndex = timeSeriesArray.firstIndexAfterTime(forecastStartTime);
                if (startTimeIndex < 0) {
                    log.warn("Forecast Start Time (or External Forecast Time) ' %s ' not found in TimeSeries '%s'", new Date(forecastStartTime), header);

                } else {
                    log.debug("Forecast Start Time (or External Forecast Time) ' %tc ' not found in TimeSeries '%s', hence using the next valid time!", forecastStartTime, header);
                }
            }
            // Only non-negative indices are stored, so a lookup that finds no entry means no start
            // was found.
            if (startTimeIndex >= 0) {
                tsToStartIndexMap.put(header, Long.valueOf(startTimeIndex));
            }

            // skip one array for every later entry with identical task run descriptor and identical ensemble
            for (int j = i + 1; j < n; j++) {
                header = (FewsTimeSeriesHeader) arraysToSort.get(j).getHeader();
                TaskRunDescriptor currentRunDescriptor = header.getTaskRunDescriptor();
                String otherEnsembleId = header.getEnsembleMember().getEnsembleId();

                if (runDescriptor.fastEquals(currentRunDescriptor) && ensembleId.equals(otherEnsembleId)) {
                    i++;
                }
            }
        }
        return tsToStartIndexMap;
    }

    /**
     * returns the index of the forecast time in external forecasts
     *
     * @param extForecasts describing timeseries representing external forecasts
     * @return List of Longs containing the StartTimeIndex of all external Forecasts (-1 for forecasts without values).
     * the index corresponds with the position of the respective external Forecast within calculatedTimeSeriesArrays
     */
    public static ArrayList<Long> getForecastStartTimeIndexforExtForecasts(TimeSeriesArrays extForecasts) {
        // Holds one entry per input array. Unlike getStartTimeIndexforForecasts there is no
        // fallback to a later time, so the entry is negative when the forecast time is not an
        // exact time of the series.
        ArrayList<Long> startTimeIndices = new ArrayList<>();
        TimeSeriesArray tsa;
        int n = extForecasts.size();
        for (int i = 0; i < n; i++) {
            // for all EFs look for the index of the forecast time
            tsa = extForecasts.get(i);
            if (tsa.countNonMissingValues() <= 0) {
                startTimeIndices.add(-1L);
            } else {
                long extForecastStartTime = ((FewsTimeSeriesHeader) tsa.getHeader()).getForecastTime();
                int startTimeIndex = tsa.indexOfTime(extForecastStartTime);
                startTimeIndices.add(Long.valueOf(startTimeIndex));
            }
        }
        return startTimeIndices;
    }

    /**
     * determines all external Forecasts which have startTime within selectionPeriod
     *
     * @param timeSeriesArrays
     * @param selectionPeriod
     * @return Arraylist of Longs containing the indexes of external Forecasts inside the period
     */
    public static ArrayList<Long> getAllExtForecastsInPeriod(TimeSeriesArrays timeSeriesArrays, Period selectionPeriod) {
        ArrayList<Long> extForecastsInPeriod = new ArrayList<>();

        // get all extForecasts in selectionPeriod
        TimeSeriesArray forecastTSA;
        long eFTime;
        // Walks backwards, so the indices are added in descending order.
        for (int i = timeSeriesArrays.size() - 1; i >= 0; i--) {
            // only EFs with at least one non missing value
            forecastTSA = timeSeriesArrays.get(i);
            if (forecastTSA.countNonMissingValues() > 0) {
                eFTime = ((FewsTimeSeriesHeader) forecastTSA.getHeader()).getForecastTime();
                // The end time check leaves out a forecast time equal to the period end, however
                // contains treats that boundary.
                if (selectionPeriod.contains(eFTime) && selectionPeriod.getEndTime() > eFTime) {
                    extForecastsInPeriod.add(Long.valueOf(i));
                }
            }

        }
        return extForecastsInPeriod;
    }

    /**
     * checks if a YES value in the TimeSeriesArray at eventAlarmSignalTime is found for the same threshold than the
     * previous Value from TimeSeries
     *
     * @param previousValue                previous TimeSeriesArray
     * @param previousValueIndex           Index where previous Value was found in previous TS
     * @param eventAlarmSignal             TimeSeriesArray to check
     * @param eventAlarmSignalIndex        Index where the alarm happend now (e.g. value of eventAlarmSignal is 1)
     * @param previousValueTimeSpan        time the alarm time is compared with
     * @param validEventTimeSpan           allowed time difference in seconds
     * @param alarmsAtPreviousValueIndices threshold ids that are considered
     * @return long containing StartTime of alarm if an alarm is found for the same threshold between previousValue and
     * time span, long.min_value otherwise
     */
    public static long checkForThresholdId(TimeSeriesArray previousValue, int previousValueIndex,
            TimeSeriesArray eventAlarmSignal, int eventAlarmSignalIndex, long previousValueTimeSpan,
            long validEventTimeSpan, ArrayList alarmsAtPreviousValueIndices) {
        // if not the same threshold is considered the alarm is not valid
        long alarmTime = Long.MIN_VALUE;

        // Three conditions must all hold. The values must be equal. The signal time must lie
        // within validEventTimeSpan seconds of previousValueTimeSpan, with times in milliseconds:
        // 3600 s allows up to 3 600 000 ms. The value cut to int must be in the list as an
        // Integer, so Long or Float items never match.
        if (previousValue.getValue(previousValueIndex) == eventAlarmSignal.getValue(eventAlarmSignalIndex)
                && Math.abs(eventAlarmSignal.getTime(eventAlarmSignalIndex)
                - previousValueTimeSpan) <= validEventTimeSpan * 1000
                && alarmsAtPreviousValueIndices.contains((int) previousValue.getValue(previousValueIndex))) {
            alarmTime = eventAlarmSignal.getTime(eventAlarmSignalIndex);
        }

        return alarmTime;
    }

    public static RelativePeriod getRelativePeriod(String dataSetRelativePeriod, PerformanceIndicatorDataSet dataSet,
            String indicatorSetId) {
        // The criteria value is a number of seconds as text; "3600" gives 3 600 000 ms. Text that
        // is not a number, or no value at all, throws NumberFormatException.
        long period = Long.parseLong((String) dataSet.getAdditionalCriteriasValue(dataSetRelativePeriod)) * 1000;


        // A period of one minute or less is rejected; "60" gives 60 000 ms and throws.
        if (period <= 1 * TimeUnit.MINUTE_MILLIS) {
            throw new IllegalArgumentException("performanceIndicatorSet " + indicatorSetId + ", "
                    + dataSetRelativePeriod + " = " + period
                    + ", however it should be <= TimeUnit.MINUTE_MILLIS");
        }

        // Builds a window of equal size on both sides, so 3600 s becomes one hour before to one
        // hour after the reference time.
        return new RelativePeriod(-period, period);
    }

    /**
     * Returns true at the first array whose ensemble id differs from the main ensemble. An empty
     * set gives false.
     */
    public static boolean containsEnsembles(TimeSeriesArrays timeSeriesArrays) {
        for (TimeSeriesArray timeSeriesArray : timeSeriesArrays.toArray()) {
            if (!Ensemble.ONLY_MAIN.getEnsembleId().equals(timeSeriesArray.getHeader().getEnsembleId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1 when every array is simulated forecasting, simulated historical or external
     * forecasting, and 0 when none is. Mixed or empty input gives -1.
     */
    public static int getCommonType(TimeSeriesArrays timeSeriesArrays) {
        TimeSeriesArray[] timeSeries = timeSeriesArrays.toArray();
        if (timeSeries.length == 0) {
            return -1;
        }

        TimeSeriesType timeSeriesType = ((FewsTimeSeriesHeader) timeSeries[0].getHeader()).getTimeSeriesType();
        int commonType = timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING
                || timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL
                || timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING ? 1 : 0;
        for (int i = 1; i < timeSeries.length; i++) {
            timeSeriesType = ((FewsTimeSeriesHeader) timeSeries[i].getHeader()).getTimeSeriesType();
            int type = timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING
                    || timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL
                    || timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING ? 1 : 0;
            if (commonType != type) {
                return -1;
            }
        }
        return commonType;
    }

    static Period createForecastSelectionPeriod(RelativePeriodComplexType relativePeriod,
            TaskRunDescriptor taskRunDescriptor,
            ConfigFile configFile) throws Exception {
        RelativePeriod period = CastorUtils.createRelativePeriodFromCastor(relativePeriod, "forecastSelectionPeriod",
                configFile);
        StateSelection stateSelection = taskRunDescriptor.getRunTime().getTaskProperties().getStateSelection();

        long time0 = taskRunDescriptor.getTime0();
        // Without state selection the configured period is applied to time0 as it is.
        if (stateSelection == StateSelection.NONE) {
            return period.getPeriod(time0);
        } else {
            boolean startOverrulable = CastorUtils.parseBoolean(relativePeriod.getStartOverrulable(), false,
                    "startOverrulable", configFile);
            boolean endOverrulable = CastorUtils.parseBoolean(relativePeriod.getEndOverrulable(), false,
                    "endOverrulable", configFile);
            // Both overrule flags default to false when they are absent from the configuration.
            if (!(startOverrulable || endOverrulable)) {
                return period.getPeriod(time0);
            }
            // For a cold state with startOverrulable, the start moves to the cold state time and
            // the end stays as configured; endOverrulable is not applied on this path. A cold
            // state 48 h before time0 gives a relative begin of -48 h.
            if (stateSelection instanceof ColdStateSelection && startOverrulable) {
                // take cold state time.
                long coldStateTime = stateSelection.getColdStateTime(time0);
                long beginTime = coldStateTime - time0;
                return new RelativePeriod(beginTime, period.getRelativeEndTime()).getPeriod(time0);
            } else {
                // Otherwise each overrulable side takes the matching side of the warm state search
                // period.
                RelativePeriod searchPeriod = stateSelection.getWarmStateRelativeSearchPeriod();
                long relativeStartTime = startOverrulable ? searchPeriod.getRelativeStartTime() : period.getRelativeStartTime();
                long relativeEndTime = endOverrulable ? searchPeriod.getRelativeEndTime() : period.getRelativeEndTime();
                return new RelativePeriod(relativeStartTime, relativeEndTime).getPeriod(time0);
            }
        }
    }

    /**
     * Offsets count time steps from time0, and the begin offset must not exceed the end offset.
     */
    static Period createPeriodFromTimeZeroOffset(long time0, int offsetBegin, int offsetEnd, TimeStep timeStep) {
        if (offsetBegin > offsetEnd) {
            throw new IllegalArgumentException("startOffset > endOffset");
        }
        // The branch follows the signs because nextTime and previousTime are given positive
        // counts; a zero offset goes to the nextTime side.
        if (offsetBegin >= 0 && offsetEnd >= 0) {
            long beginTime = timeStep.nextTime(time0, offsetBegin);
            long endTime = timeStep.nextTime(time0, offsetEnd);
            return Period.create(beginTime, endTime);
        } else if (offsetBegin < 0 && offsetEnd < 0) {
            long beginTime = timeStep.previousTime(time0, -offsetBegin);
            long endTime = timeStep.previousTime(time0, -offsetEnd);
            return Period.create(beginTime, endTime);
        } else {
            // the begin offset is negative and the end offset is positive.
            long beginTime = timeStep.previousTime(time0, -offsetBegin);
            long endTime = timeStep.nextTime(time0, offsetEnd);
            return Period.create(beginTime, endTime);
        }
    }

    /**
     * Changes the arrays in place; the map itself keeps all its keys.
     */
    static void removeCompletelyMissingOutputArrays(Map<String, TimeSeriesArrays> outputArrays) {
        for (TimeSeriesArrays setArrays : outputArrays.values()) {
            setArrays.removeCompletelyMissing();
        }
    }

}

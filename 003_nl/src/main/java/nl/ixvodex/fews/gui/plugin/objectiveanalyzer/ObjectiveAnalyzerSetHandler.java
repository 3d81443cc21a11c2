/*
 * Reads the input and peak series of one ObjectiveAnalyzerSet from the data store, derives a trend
 * series from the input and writes the results back into that set. readInputTimeseries() is the
 * entry point: it builds a time series view for the system time and clears the set's input and
 * output arrays. It then calls getInputData(), which clips the input to the chart period through
 * getValidArray(), and determineTrendOutputArray(), which builds the running-mean output with
 * getTrendTimeSerieArray(). Problems do not throw but leave status 1 and a message, and each later
 * problem overwrites the message of an earlier one.
 */
package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

public class ObjectiveAnalyzerSetHandler {

    private int handlerStatus = 0;
    private String handlerMessage = "";

    private long systemTime;
    /**
     * Written by getTrendTimeSerieArray() and copied into the set by determineTrendOutputArray()
     * right after, so these two calls must run in that order on the same handler.
     */
    private float meanTrend = Float.NaN;
    private ObjectiveAnalyzerSet objectiveAnalyzerSet;
    private DataStore dataStore;
    private SystemActivityDescriptor systemActivityDescriptor;
    /**
     * Created in readInputTimeseries() and read through by getInputData(), so it must be created
     * before getInputData() runs.
     */
    private TimeSeriesView timeSeriesView;
    private RelativePeriod relativePeriod;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public ObjectiveAnalyzerSetHandler(DataStore dataStore
            , SystemActivityDescriptor systemActivityDescriptor
            , ObjectiveAnalyzerSet objectiveAnalyzerSet
            , RelativePeriod relativePeriod
            , long systemTime) {
        this.dataStore = dataStore;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.objectiveAnalyzerSet = objectiveAnalyzerSet;
        this.relativePeriod = relativePeriod;
        this.systemTime = systemTime;
    }


    public int getStatus() {
        return handlerStatus;
    }


    public String getMessage() {
        return handlerMessage;
    }


    public void readInputTimeseries(boolean historicalMode, Period chartViewPeriod) throws DataStoreException {
        handlerStatus = 0;
        handlerMessage = "";
        boolean overrulViewPeriodAlways = false;
        // The relative period always sets the overruling view period, but it is forced to apply
        // always only in historical mode.
        if (historicalMode) overrulViewPeriodAlways = true;
        timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, systemTime);
        timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(systemTime));
        timeSeriesView.setOverruleViewPeriodAlways(overrulViewPeriodAlways);
        // Cleared first so that, when reading or validation fails, the set keeps no series from an
        // earlier call and determineTrendOutputArray() skips the trend.
        objectiveAnalyzerSet.setInputTimeSeriesArray(null);
        objectiveAnalyzerSet.setOutputTimeSeriesArray(null);
        getInputData(chartViewPeriod);
        determineTrendOutputArray(chartViewPeriod);
    }


    private void getInputData(Period chartViewPeriod) throws DataStoreException {
        // get input timeSeriesSet
        TimeSeriesSet timeSeriesSet = objectiveAnalyzerSet.getInputTimeSeriesSet();
        // read and validate input array
        TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSet);
        if (timeSeriesArrays.size() > 0) {
            TimeSeriesArray inputArray = timeSeriesArrays.get(0);
            // A completely missing input leaves the input array null, so no trend is built.
            if (inputArray.isCompletelyMissing()) {
                handlerStatus = 1;
                handlerMessage = "Input timeserie for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(timeSeriesSet, systemTime) + " is completely missing";
            } else {
                TimeSeriesArray validArray = getValidArray(chartViewPeriod, inputArray);
                objectiveAnalyzerSet.setInputTimeSeriesArray(validArray);
            }
        } else {
            handlerStatus = 1;
            handlerMessage = "No input timeserie found for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(timeSeriesSet, systemTime);
        }

        // set peak timeseries set
        timeSeriesSet = objectiveAnalyzerSet.getPeakTimeSeriesSet();
        // The peak series is optional. When it is configured but has no data, the peak array is
        // cleared and status 1 is reported; when it is not configured, any earlier peak array is
        // left untouched.
        if (timeSeriesSet != null) {
            timeSeriesArrays = timeSeriesView.read(timeSeriesSet);
            if (timeSeriesArrays.size() > 0) {
                TimeSeriesArray inputArray = timeSeriesArrays.get(0);
                objectiveAnalyzerSet.setPeakTimeSeriesArray(inputArray);
            } else {
                objectiveAnalyzerSet.setPeakTimeSeriesArray(null);
                handlerStatus = 1;
                handlerMessage = "No peak timeserie found for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(timeSeriesSet, systemTime);
            }
        }
    }


    /**
     * Returns the input restricted to the part where reliable or doubtful data overlaps the chart
     * period, or null with status 1. For data from 08:00 to 14:00 and a chart period from 10:00 to
     * 20:00, the result covers 10:00 to 14:00. A result shorter than two hours is still returned,
     * but with a warning.
     */
    private TimeSeriesArray getValidArray(Period chartViewPeriod, TimeSeriesArray inputArray) {
        TimeSeriesArray subInputArray = null;
        String message = ObjectiveAnalyzerUtil.isArrayValid(inputArray, 2L * 3600L * 1000L, chartViewPeriod);
        if (message == null) {
            int firstIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(inputArray, 0, inputArray.size());
            int lastIndex = TimeSeriesUtils.indexOfLastReliableOfDoubtful(inputArray, 0, inputArray.size());
            // The usable data must start before the chart period ends and end after it starts;
            // otherwise the two do not overlap.
            if ((chartViewPeriod.getStartTime() < inputArray.getTime(lastIndex)) && (chartViewPeriod.getEndTime() > inputArray.getTime(firstIndex))) {
                long firstTime = inputArray.getTime(firstIndex);
                if (chartViewPeriod.getStartTime() > firstTime) {
                    firstTime = chartViewPeriod.getStartTime();
                }
                long lastTime = inputArray.getTime(lastIndex);
                if (chartViewPeriod.getEndTime() < lastTime) {
                    lastTime = chartViewPeriod.getEndTime();
                }
                Period period = new Period(firstTime, lastTime);
                if (period.getDuration() < (2 * 3600L * 1000L)) {
                    handlerStatus = 1;
                    handlerMessage = "The input array for the trend is shorter than 2 hours. Yet the trend is determined";
                }
                subInputArray = inputArray.subArray(period);
            } else {
                handlerStatus = 1;
                handlerMessage = "Trend cannot be determined, input array contains only missign values";
            }
        } else {
            handlerStatus = 1;
            handlerMessage = "Trend cannot be determined - " + message;
        }
        return subInputArray;
    }


    public void determineTrendOutputArray(Period chartViewPeriod) {
        TimeSeriesArray inputArray = objectiveAnalyzerSet.getInputTimeSeriesArray();
        if (inputArray != null) {
            // Uses a two-hour window for the mean trend and extends the output to the end of the
            // chart period.
            TimeSeriesArray outputArray = getTrendTimeSerieArray(inputArray, "Trend", 2L * 3600L * 1000L, chartViewPeriod.getEndTime());
            if (outputArray != null) {
                objectiveAnalyzerSet.setOutputTimeSeriesArray(outputArray);
                objectiveAnalyzerSet.setMeanTrend(meanTrend);
            } else {
                handlerStatus = 1;
                handlerMessage = "Transformation function cannot determine the trend !";
            }
        }
    }


    /**
     * Builds a series from the first input time to endTime in which each value is the mean of all
     * values up to and including it, with missing and unreliable values counted as meanTrend. For
     * inputs 2, 4 and a missing value with meanTrend 3, the output is 2, 3 and (2+4+3)/3 = 3.
     * Returns null, with meanTrend NaN, for an empty input or an endTime before the last input
     * time.
     */
    public TimeSeriesArray getTrendTimeSerieArray(TimeSeriesArray array, String arrayKey, long meanTrendPeriodMillis, long endTime) {
        if (array == null) throw new IllegalArgumentException("Argument 'array' is null !");
        if (arrayKey == null) throw new IllegalArgumentException("Argument 'arrayKey' is null !");
        if (meanTrendPeriodMillis < 0) {
            throw new IllegalArgumentException("Argument 'meanTrendPeriodMillis' < 0 !");
        }
        if (array.isCoverage()) throw new
                IllegalArgumentException("Argument 'array' must be a float array !");

        meanTrend = Float.NaN;
        if (array.size() < 1) return null;

        TimeSeriesArray inputArray = array;

        // the output must not end before the last input time
        int lastInputArrayIndex = inputArray.size() - 1;
        if (endTime < inputArray.getTime(lastInputArrayIndex)) {
            return null;
        }

        // init
        long firstInputTime = inputArray.getTime(0);
        long lastInputTime = inputArray.getTime(lastInputArrayIndex);
        TimeStep timeStep = inputArray.getTimeStep();

        // determine meanTrend
        long fromTime = lastInputTime - meanTrendPeriodMillis;
        fromTime = timeStep.nextTime(fromTime);
        int indexFrom = inputArray.indexOfTime(fromTime);
        if (indexFrom < 0) indexFrom = 0;
        meanTrend = inputArray.getMeanFloatValue(indexFrom, lastInputArrayIndex - indexFrom + 1, true);

        // clone and replace
        TimeSeriesArray outputArray = new TimeSeriesArray(new TextHeader(arrayKey), inputArray.getTimeStep());
        // The output spans firstInputTime to endTime. putAll copies the input into it, and
        // unreliable values are replaced by meanTrend before averaging.
        Period period = new Period(firstInputTime, endTime);
        outputArray.ensurePeriod(period);
        outputArray.putAll(inputArray);
        outputArray.replaceUnreliableValues(meanTrend);

        // init
        float sum;
        // If meanTrend is NaN, the sum becomes NaN at the first missing or unreliable slot, and
        // every output value from there on is NaN.
        if (!outputArray.isMissingValue(0) && outputArray.isValueReliable(0)) {
            sum = outputArray.getValue(0);
        } else {
            sum = meanTrend;
            outputArray.setValue(0, meanTrend);
        }
        int count = 1;

        // build mean arrays
        for (int i = 1; i < outputArray.size(); i++) {
            if (!outputArray.isMissingValue(i) && outputArray.isValueReliable(i)) {
                sum += outputArray.getValue(i);
            } else {
                sum += meanTrend;
            }
            count++;
            float newValue = sum / count;
            outputArray.setValue(i, newValue);
        }
        return outputArray;
    }
}

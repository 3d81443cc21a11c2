/*
 * Loads the input and optional peak series of one ObjectiveAnalyzerSet from the DataStore, then
 * computes running-mean trend series and a two-hour mean, once for all data and once with tidal
 * windows excluded. Results are stored back on that set. readInputTimeseries is the entry point:
 * it builds the TimeSeriesView that the private steps reuse, clears the set's old results, reads
 * and clips the input, then derives the trends. Data problems set status 1 and a message, where a
 * later problem overwrites an earlier one; DataStore failures propagate as DataStoreException.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class ObjectiveAnalyzerSetHandler {

    /**
     * 7200000 ms is two hours. It serves both as the window for the mean and as the minimum length
     * below which a warning is raised.
     */
    private static final long meanTrendPeriodMillis = 7200000L;

    private int handlerStatus = 0;
    private String handlerMessage = "";
    private final long systemTime;
    private final ObjectiveAnalyzerSet objectiveAnalyzerSet;
    private final DataStore dataStore;
    private final RegionConfig regionConfig;
    private final SystemActivityDescriptor systemActivityDescriptor;
    /**
     * Stays null until readInputTimeseries creates it; the private read and header steps depend on
     * it.
     */
    private TimeSeriesView timeSeriesView = null;
    private final RelativePeriod relativePeriod;

    ObjectiveAnalyzerSetHandler(DataStore dataStore,
                                RegionConfig regionConfig,
                                SystemActivityDescriptor systemActivityDescriptor,
                                ObjectiveAnalyzerSet objectiveAnalyzerSet,
                                RelativePeriod relativePeriod,
                                long systemTime) {
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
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

    /**
     * The view period comes from relativePeriod at systemTime, while sameViewPeriod decides which
     * part of the input is kept and where the trend ends.
     */
    void readInputTimeseries(boolean overruleAlways, Period sameViewPeriod, boolean displayUnitsUsed) throws DataStoreException {
        handlerStatus = 0;
        handlerMessage = "";
        boolean overruleViewPeriodAlways = false;
        if (overruleAlways) overruleViewPeriodAlways = true;

        timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, systemTime);
        timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(systemTime));
        timeSeriesView.setOverruleViewPeriodAlways(overruleViewPeriodAlways);
        timeSeriesView.setDisplayUnitsUsed(displayUnitsUsed);

        // Clearing first means a failed or empty read leaves null results on the set rather than
        // stale ones from a previous call.
        objectiveAnalyzerSet.setInputTimeSeriesArray(null);
        objectiveAnalyzerSet.setRunningMeanAllData(null);
        objectiveAnalyzerSet.setRunningMeanExTidal(null);
        getInputData(sameViewPeriod);
        // Must run after getInputData, because it works from the input array that step stores, and
        // it returns at once when that array is null.
        determineRunningMeanOutputArrays(sameViewPeriod);
    }

    private void getInputData(Period sameViewPeriod) throws DataStoreException {
        TimeSeriesSet set = objectiveAnalyzerSet.getInputTimeSeriesSet();
        TimeSeriesArrays arrays = timeSeriesView.read(set);

        if (arrays.isEmpty()) {
            handlerStatus = 1;
            handlerMessage = "No input timeserie found for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(set, systemTime);
        } else {
            TimeSeriesArray array = arrays.get(0);
            if (array.isCompletelyMissing()) {
                handlerStatus = 1;
                handlerMessage = "Input timeserie for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(set, systemTime) + " is completely missing";
            } else {
                TimeSeriesArray valid = getValidArray(sameViewPeriod, array);
                objectiveAnalyzerSet.setInputTimeSeriesArray(valid);
            }
        }
        // get the peak if set
        TimeSeriesSet peakSet = objectiveAnalyzerSet.getPeakTimeSeriesSet();
        // The peak series is optional. When no peak set is configured, the previously stored peak
        // array is left untouched; an empty read clears it.
        if (peakSet != null) {
            TimeSeriesArrays peakArrays = timeSeriesView.read(peakSet);
            if (peakArrays.isEmpty()) {
                objectiveAnalyzerSet.setPeakTimeSeriesArray(null);
                handlerStatus = 1;
                handlerMessage = "No peak timeserie found for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(peakSet, systemTime);
            } else {
                TimeSeriesArray arrayPeak = peakArrays.get(0);
                objectiveAnalyzerSet.setPeakTimeSeriesArray(arrayPeak);
            }
        }
    }

    /**
     * Returns the input clipped to the overlap of its first and last reliable or doubtful samples
     * with sameViewPeriod, or null with status 1 when isArrayValid rejects it or no overlap
     * exists.
     */
    private TimeSeriesArray getValidArray(Period sameViewPeriod, TimeSeriesArray array) {
        TimeSeriesArray range;
        String message = ObjectiveAnalyzerUtil.isArrayValid(array, meanTrendPeriodMillis, sameViewPeriod);
        if (message == null) {
            int startIndex;
            int stopIndex;
            startIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(array, 0, array.size());
            stopIndex = TimeSeriesUtils.indexOfLastReliableOfDoubtful(array, 0, array.size());

            // The overlap test is strict. Data from 08:00 to 14:00 against a view of 10:00 to
            // 20:00 passes, but a view starting exactly at 14:00 does not.
            if (startIndex < 0 || stopIndex < 0 || !(sameViewPeriod.getStartTime() < array.getTime(stopIndex) && sameViewPeriod.getEndTime() > array.getTime(startIndex))) {
                //no valid data within sameViewPeriod;
                range = null;
                handlerStatus = 1;
                handlerMessage = "Trend cannot be determined, input array contains only missign values";
            } else {

                // Clipping the example above gives 10:00 to 14:00. That is four hours, so no
                // short-data warning is raised.
                long startTime = array.getTime(startIndex);
                if (sameViewPeriod.getStartTime() > startTime) startTime = sameViewPeriod.getStartTime();
                long stopTime = array.getTime(stopIndex);
                if (sameViewPeriod.getEndTime() < stopTime) stopTime = sameViewPeriod.getEndTime();
                Period period = new Period(startTime, stopTime);
                // Shorter input is still returned; only a warning is recorded.
                if (period.getDuration() < meanTrendPeriodMillis) {
                    handlerStatus = 1;
                    handlerMessage = "The input array for the trend is shorter than 2 hours. Yet the trend is determined";
                }
                range = array.subArray(period);
            }
        } else {
            range = null;
            handlerStatus = 1;
            handlerMessage = "Trend cannot be determined - " + message;
        }
        return range;
    }

    /**
     * The ex-tidal trend is only attempted after the all-data trend succeeds. If it fails, the
     * all-data results already stored on the set remain.
     */
    private void determineRunningMeanOutputArrays(Period sameViewPeriod) throws DataStoreException {

        TimeSeriesArray inputArray = objectiveAnalyzerSet.getInputTimeSeriesArray();
        if (inputArray == null) return;

        // One-element arrays act as output parameters through which getTrendTimeSeriesArray
        // returns the two-hour mean.
        float[] mean = new float[]{Float.NaN};
        TimeSeriesArray trendArray = getTrendTimeSeriesArray(
                timeSeriesView.createTimeSeriesHeader(objectiveAnalyzerSet.getRunningMeanTimeSeriesSet()),
                inputArray, sameViewPeriod.getEndTime(), mean);

        if (trendArray == null) {
            handlerStatus = 1;
            handlerMessage = "Cannot compute running mean (all data) !";
            return;
        }
        objectiveAnalyzerSet.setRunningMeanAllData(trendArray);
        objectiveAnalyzerSet.setMeanTrendAllData(mean[0]);
        // compute the running mean ex tidal
        FewsTimeSeriesHeader header = timeSeriesView.createTimeSeriesHeader(objectiveAnalyzerSet.getRunningMeanExTidalTimeSeriesSet());
        // Windows are taken for peaks within sameViewPeriod and removed from the input before the
        // second trend is computed.
        Period[] exclusionPeriods = objectiveAnalyzerSet.getTidalPeriods(sameViewPeriod);
        TimeSeriesArray exTidalArray = ObjectiveAnalyzerUtil.getTimeSeriesExTidal(objectiveAnalyzerSet.getInputTimeSeriesArray(), exclusionPeriods);
        float[] meanExTidal = new float[]{Float.NaN};
        TimeSeriesArray trendArrayExTidal = getTrendTimeSeriesArray(header, exTidalArray, sameViewPeriod.getEndTime(), meanExTidal);
        if (trendArrayExTidal == null) {
            handlerStatus = 1;
            handlerMessage = "Cannot compute running mean (ex Tidal) !";
            return;
        }
        objectiveAnalyzerSet.setRunningMeanExTidal(trendArrayExTidal);
        objectiveAnalyzerSet.setMeanTrendExTidal(meanExTidal[0]);
    }

    /**
     * Returns null when the array is empty or its last sample lies after currentTime. Otherwise it
     * returns a regular series from the first input time to currentTime, holding running means,
     * and writes the mean of the final two hours into mean[0].
     */
    private static TimeSeriesArray getTrendTimeSeriesArray(FewsTimeSeriesHeader header, TimeSeriesArray array, long currentTime, float[] mean) {
        if (array == null)
            throw new IllegalArgumentException("Argument 'array' is null !");
        if (array.isCoverage())
            throw new IllegalArgumentException("Argument 'array' must be a float array !");

        // initialize output values
        mean[0] = Float.NaN;

        if (array.size() < 1) return null;

        final int lastIndex = array.size() - 1;
        if (currentTime < array.getTime(lastIndex)) return null;

        long firstInputTime = array.getTime(0);
        long lastInputTime = array.getTime(lastIndex);

        // compute the mean from the last 2 hours of the input array ([tmax-2h,tmax])
        int startIndex = array.indexOfTime(array.getTimeStep().nextTime(lastInputTime - meanTrendPeriodMillis));
        if (startIndex < 0) startIndex = 0;
        mean[0] = array.getMeanFloatValue(startIndex, lastIndex - startIndex + 1, true);

        // add the missing values
        assert header.getTimeStep().isRegular();
        // The header's regular time step defines the output grid. Steps without input start as
        // missing and are filled by the running mean below.
        TimeSeriesArray trendArray = new TimeSeriesArray(header, header.getTimeStep(), 100);
        trendArray.ensurePeriod(new Period(firstInputTime, currentTime));
        trendArray.putAll(array);

        // replace each value by the running mean of all non-missing values up to that time
        float sum = 0;
        int valid = 0;
        if (!trendArray.isMissingValue(0)) {
            sum = trendArray.getValue(0);
            valid++;
        }
        for (int key = 1; key < trendArray.size(); key++) {
            if (!trendArray.isMissingValue(key)) {
                sum += trendArray.getValue(key);
                valid++;
            }
            if (valid != 0) trendArray.setValue(key, sum / valid);
        }
        return trendArray;
    }
}

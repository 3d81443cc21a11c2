package nl.ixvodex.fews.gui.plugin.timeseries.lookuptable;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public final class LookupTableUtils {

    private LookupTableUtils() {
    }

    /**
     * Finds the first stage time series and the first discharge time series in the
     * {@link TimeSeriesArrays} object.
     *
     * @param stageFirst if true, the stage series is put first in the returned pair, otherwise the discharge series is put first.
     * @return pair of stage and discharge time series, or an empty array when either one is not found
     */
    public static TimeSeriesArray[] selectStageAndDischargeTimeSeries(RatingCurveParameters ratingCurveParameters, TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArraySet, boolean stageFirst) {
        // The set must hold scalar series; the stage and discharge groups are compared per series
        // header.
        Arguments.require.notNull(ratingCurveParameters).notNull(timeSeriesArraySet).isTrue(timeSeriesArraySet.containsScalars());

        Parameter ratingCurveStageParameter = ratingCurveParameters.getRatingCurveStageParameter();
        Parameter ratingCurveDischargeParameter = ratingCurveParameters.getRatingCurveDischargeParameter();
        // Without both parameters no pair can be formed.
        if (ratingCurveStageParameter == Parameter.NONE || ratingCurveDischargeParameter == Parameter.NONE) {
            return TimeSeriesArray.clasz.emptyArray();
        }
        ParameterGroup stageParameterGroup = ratingCurveStageParameter.getGroup();
        ParameterGroup dischargeParameterGroup = ratingCurveDischargeParameter.getGroup();

        // Only the slot order changes with stageFirst; the search itself is the same.
        int stageIndex = stageFirst ? 0 : 1;
        int dischargeIndex = stageFirst ? 1 : 0;

        TimeSeriesArray[] pair = new TimeSeriesArray[2];
        // The first series of each group wins and later ones are ignored. Because of the else-if,
        // when both parameters share one group every match fills the stage slot and the pair stays
        // incomplete.
        for (int i = 0; i < timeSeriesArraySet.size(); i++) {
            if (timeSeriesArraySet.get(i).getHeader().getParameter().getGroup().equals(stageParameterGroup)) {
                if (pair[stageIndex] == null) {
                    pair[stageIndex] = timeSeriesArraySet.get(i);
                }
            } else if (timeSeriesArraySet.get(i).getHeader().getParameter().getGroup().equals(dischargeParameterGroup)) {
                if (pair[dischargeIndex] == null) {
                    pair[dischargeIndex] = timeSeriesArraySet.get(i);
                }
            }
        }
        // A half-filled pair is never returned; callers get either two series or an empty array.
        if (pair[0] == null || pair[1] == null) {
            pair = TimeSeriesArray.clasz.emptyArray();
        }
        return pair;
    }

    static LookupTable getLookupTable(TimeSeriesArray timeSeries) {
        // Only single-time series are accepted, and their one time is used as the lookup time.
        Arguments.require.notNull(timeSeries).equals(1, timeSeries.size());
        return getLookupTable(timeSeries, timeSeries.getTime(0));
    }

    private static LookupTable getLookupTable(TimeSeriesArray timeSeries, long time) {
        LookupTable lookupTable;
        Arguments.require.notNull(timeSeries).notEqualsMinMax(time);
        // Uses the closest time, not an exact match; -1 means no time is usable and gives null.
        int seriesIndex = timeSeries.closestIndexOfTime(time);
        if (seriesIndex == -1) {
            return null;
        }
        // A null curve or map at that index also gives null rather than an empty table.
        if (timeSeries.isRatingCurve()) {
            lookupTable = (timeSeries.getRatingCurve(seriesIndex) != null) ? new RatingCurveTable(timeSeries.getRatingCurve(seriesIndex)) : null;
        } else {
            lookupTable = (timeSeries.getScalarMap(seriesIndex) != null) ? new ScalarMapTable(timeSeries.getScalarMap(seriesIndex)) : null;
        }
        return lookupTable;
    }

    /**
     * Utility method to convert two time series into a pseudo lookup table time series array.
     * Values are paired on equal times.
     *
     * @param selectedTime the selected time in milliseconds since 1970
     * @param stageAndDischargeSeries pair of stage and discharge series
     * @param showUnreliableValues boolean to indicate if unreliable values must be shown in graph
     * @param nullScalarDatum boolean to indicate that no local datum is added to the values
     * @return pseudo lookup time series array with stage and discharge values
     */
    public static TimeSeriesArray toPseudoLookupTableFromScalars(long selectedTime, TimeSeriesArray[] stageAndDischargeSeries, boolean showUnreliableValues, boolean nullScalarDatum) {
        // Index 0 must be stage and index 1 discharge. The pair returned by
        // selectStageAndDischargeTimeSeries has that order only when stageFirst is true.
        Arguments.require.notEqualsMinMax(selectedTime).notNull(stageAndDischargeSeries).equals(2, stageAndDischargeSeries.length);

        // Null, not an empty series, when either side has no data.
        if (stageAndDischargeSeries[0].isEmpty() || stageAndDischargeSeries[1].isEmpty()) {
            return null;
        }

        TimeSeriesArray stageTimeSeries = stageAndDischargeSeries[0];        // assume stage in field 1
        TimeSeriesArray dischargeTimeSeries = stageAndDischargeSeries[1];    // assume discharge in field 2

        // With nullScalarDatum the values are used as stored; otherwise each series' local datum
        // is added to its own values.
        float stageDatum = nullScalarDatum ? 0f : (float) FewsUtils.getLocalDatum(stageTimeSeries);
        float dischargeDatum = nullScalarDatum ? 0f : (float) FewsUtils.getLocalDatum(dischargeTimeSeries);
        // Sized to the stage series as an upper bound. Only count entries are filled and they are
        // trimmed later.
        float[] stages = new float[stageTimeSeries.size()];
        float[] discharges = new float[stages.length];
        long[] times = new long[stages.length];
        int count = 0;

        // Pairs only on exact equal times. Example: stage at t1,t2,t3 and discharge at t2,t3,t4
        // give two pairs, at t2 and t3. Missing values are always skipped, unreliable ones unless
        // showUnreliableValues is set.
        for (int i = 0; i < stageTimeSeries.size(); i++) {
            if (stageTimeSeries.isMissingValue(i) || !showUnreliableValues && stageTimeSeries.isValueUnreliable(i)) {
                continue;
            }
            long time = stageTimeSeries.getTime(i);
            int j = dischargeTimeSeries.indexOfTime(time);
            if (j == -1 || dischargeTimeSeries.isMissingValue(j)) {
                continue;
            }
            if (!showUnreliableValues && dischargeTimeSeries.isValueUnreliable(j)) {
                continue;
            }
            stages[count] = stageTimeSeries.getValue(i) + stageDatum;
            discharges[count] = dischargeTimeSeries.getValue(j) + dischargeDatum;
            times[count] = time;
            count++;
        }

        // No matching time leaves nothing to plot.
        if (count == 0) {
            return null;
        }

        float[] limitedStages = FloatArrayUtils.resize(stages, count);
        float[] limitedDischarges = FloatArrayUtils.resize(discharges, count);
        long[] limitedTimes = LongArrayUtils.resize(times, count);

        PseudoLookupTable pseudoLookupTable = new PseudoLookupTable(limitedStages, limitedDischarges, limitedTimes);
        LookupTableHeader header = new LookupTableHeader((FewsTimeSeriesHeader) stageTimeSeries.getHeader(),
                (FewsTimeSeriesHeader) dischargeTimeSeries.getHeader());
        // The whole paired table is stored as one rating-curve value at selectedTime.
        TimeSeriesArray timeSeries = new TimeSeriesArray(TimeSeriesArray.Type.RATING_CURVE, header);
        timeSeries.putValue(selectedTime, pseudoLookupTable);
        return timeSeries;
    }

}

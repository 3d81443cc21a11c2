/*
 * Resamples a source time series onto the times already held by a target series, filling each
 * target time from the source samples between it and the previous target time. resample picks a
 * regular or irregular path from the source time step, the matching switch binds the Method to one
 * per-interval function, and a loop calls that function once per target interval and writes the
 * result into the target series in place. Every per-interval function receives the later bound as
 * start and the earlier bound as end, and finds samples through index lookups on the source. Sums
 * and means on the regular path add prorated shares of intervals cut by a bound, while extremes
 * take whole samples.
 */
package nl.ixvodex.util.timeseries;

public final class TimeSeriesResamplingUtils {
    /**
     * Resampling choices accepted by resample; each carries a resource key string returned by
     * getResourceKey. AUTOMATIC has no per-interval function: both dispatch switches only assert
     * on it, so with assertions off the target series is returned unchanged.
     */
    public enum Method {
        MINIMUM("TimeSeriesResampling.minimum"), MAXIMUM(
                "TimeSeriesResampling.maximum"), MEAN("TimeSeriesResampling.mean"), MEAN_OVER_TIME(
                        "TimeSeriesResampling.meanOverTime"), SUM(
                                "TimeSeriesResampling.sum"), INSTANTANEOUS(
                                        "TimeSeriesResampling.instantaneous"), AUTOMATIC(
                                                "TimeSeriesResampling.automatic");

        private final String resourceKey;

        Method(final String resourceKey) {
            this.resourceKey = resourceKey;
        }

        public String getResourceKey() {
            return resourceKey;
        }
    }

    /**
     * Minimum over the regular interval (end, start]; all index selection is left to
     * getResampledExtremeValue with the minimum aggregator.
     */
    private static float getResampledMinValue(final TimeSeriesArray timeSeriesArray,
            final boolean ignoreUnreliable, final long start, final long end, final boolean startOnGrid,
            final boolean endOnGrid, final TimeStep targetTimeStep) {
        return getResampledExtremeValue(timeSeriesArray, ignoreUnreliable, start, end, startOnGrid, endOnGrid,
                TimeSeriesAggregationUtils::getMinFloatValue);
    }

    /**
     * Picks the source indices covering (end, start], start being the later time, and hands them
     * to the aggregator as a first index plus a count; when a single sample stands for the
     * interval it is returned directly. Which lookups apply depends on whether each bound
     * coincides with a source time.
     */
    private static float getResampledExtremeValue(final TimeSeriesArray timeSeriesArray,
            final boolean ignoreUnreliable, final long start, final long end, final boolean startOnGrid,
            final boolean endOnGrid, final ExtremeValueProvider extremeValueProvider) {
        // i0 is start's own index and is meaningful only when startOnGrid; i1 is the first sample
        // strictly after end.
        int i0 = timeSeriesArray.indexOfTime(start);
        int i1 = timeSeriesArray.firstIndexAfterTime(end);

        if (startOnGrid) {
            // start is on the grid.
            if (i1 == -1) { // No values after end time. Return the value at start time.
                return timeSeriesArray.getValue(i0);
            }
            if (i0 == i1) {
                return timeSeriesArray.getValue(i0);
            }
            // Range i1 through i0. Example: source times 0,10,20,30 with end 10 and start 30 give
            // i1 2 and i0 3, so the samples at 20 and 30 are aggregated.
            return extremeValueProvider.getExtremeValue(timeSeriesArray, i1, i0 - i1 + 1,
                    ignoreUnreliable);
        }

        // i2 is the last sample strictly before start; the sample after it closes the stretch that
        // runs from i2 past start.
        int i2 = timeSeriesArray.lastIndexBeforeTime(start);
        if (endOnGrid) {
            // start not on grid and end on grid.
            i0 = timeSeriesArray.indexOfTime(end);
            if (i0 == -1) { // end time is not on the grid
                return timeSeriesArray.getValue(i2);
            }
            // i0 is now the grid index of the endTime.
            if (i1 > i2) { // No steps needed, start and end in same grid
                // block.
                return timeSeriesArray.getValue(i2);
            }

            // Range runs from just after end's index up to i2+1. Example: times 0,10,20,30, end
            // 10, start 25 give i0 1, i2 2 and count 2, so the samples at 20 and 30. If i2 is the
            // final index there is no i2+1, so the count drops by one to stay inside the array.
            return extremeValueProvider.getExtremeValue(timeSeriesArray, i0 + 1,
                    i2 - i0 + 1 - (i2 + 2 > timeSeriesArray.size() ? 1 : 0), ignoreUnreliable);
        }

        if (i2 == -1) { // No previous intervals on grid
            return Float.NaN;
        }

        // i3 is the last sample strictly before end, so i3+1 is the first sample after end and end
        // lies inside that sample's interval.
        int i3 = timeSeriesArray.lastIndexBeforeTime(end);
        if ((i3 == -1) && (i1 == i2)) { // one interval, size of grid
            return timeSeriesArray.getValue(i1);
        }
        // Both bounds fall after the same sample with no sample between them, and the value at i2
        // is returned.
        if (i2 == i3) {
            return timeSeriesArray.getValue(i2);
        }
        // Range i3+1 through i2+1, trimmed by one when i2 is the last index. Example: times
        // 0,10,20,30, end 5, start 25 give i3 0, i2 2 and count 3, covering the samples at 10, 20
        // and 30.
        return extremeValueProvider.getExtremeValue(timeSeriesArray, i3 + 1,
                i2 - i3 + 1 - (i2 + 2 > timeSeriesArray.size() ? 1 : 0), ignoreUnreliable);
    }

    /**
     * Minimum over (end, start] for an irregular source, via
     * getResampledNonEquidistantExtremeValue.
     */
    private static float getResampledNonEquidistantMinValue(final TimeSeriesArray timeSeriesArray,
            final boolean ignoreUnreliable, final long start, final long end, final boolean startOnGrid,
            final boolean endOnGrid, final TimeStep targetTimeStep) {
        return getResampledNonEquidistantExtremeValue(timeSeriesArray, ignoreUnreliable, start, end,
                TimeSeriesAggregationUtils::getMinFloatValue);
    }

    /**
     * Aggregates from the first sample after end to the last sample at or before start. Example:
     * times 0,7,20,31, end 7, start 31 give i1 2 and i0 3, so the samples at 20 and 31.
     */
    private static float getResampledNonEquidistantExtremeValue(final TimeSeriesArray timeseriesArray,
            final boolean ignoreUnreliable, final long start, final long end,
            final ExtremeValueProvider extremeValueProvider) {
        int i0 = timeseriesArray.lastIndexBeforeOrAtTime(start);
        int i1 = timeseriesArray.firstIndexAfterTime(end);
        if (i0 == i1) { // Only one value in the interval
            return timeseriesArray.getValue(i0);
        }
        if (i1 == -1) { // no value after end, but value on or before start
            return timeseriesArray.getValue(i0);
        }
        return extremeValueProvider.getExtremeValue(timeseriesArray, i1, i0 - i1 + 1,
                ignoreUnreliable); // At least 2 values
    }

    private static float getResampledMaxValue(final TimeSeriesArray timeSeriesArray,
            final boolean ignoreUnreliable, final long start, final long end, final boolean startOnGrid,
            final boolean endOnGrid, final TimeStep targetTimeStep) {
        return getResampledExtremeValue(timeSeriesArray, ignoreUnreliable, start, end, startOnGrid, endOnGrid,
                TimeSeriesAggregationUtils::getMaxFloatValue);
    }

    private static float getResampledNonEquidistantMaxValue(final TimeSeriesArray timeSeriesArray,
            final boolean ignoreUnreliable, final long start, final long end, final boolean startOnGrid,
            final boolean endOnGrid, final TimeStep targetTimeStep) {
        return getResampledNonEquidistantExtremeValue(timeSeriesArray, ignoreUnreliable, start, end,
                TimeSeriesAggregationUtils::getMaxFloatValue);
    }


    /**
     * Sum over (end, start] on a regular source. Samples wholly inside the interval are added as
     * they are; a sample whose interval is cut by a bound contributes in proportion to the covered
     * part of its interval, via the PartialBegin and PartialEnd helpers.
     */
    private static float getResampledAccumulatedValue(final TimeSeriesArray timeSeriesArray,
            final boolean ignoreUnreliable, final long start, final long end, final boolean startOnGrid,
            final boolean endOnGrid, final TimeStep targetTimeStep) {
        int i0 = timeSeriesArray.indexOfTime(start);
        int i1 = timeSeriesArray.firstIndexAfterTime(end);

        // With start on a source time, only end can cut an interval.
        if (startOnGrid) {
            if (i0 == i1) {
                return timeSeriesArray.getValue(i0);
            }
            if (endOnGrid) {
                // Both bounds are source times, so samples i1 through i0 cover the interval
                // exactly and need no proration.
                return TimeSeriesAggregationUtils.getAccumulatedFloatValue(timeSeriesArray, i1, i0 - i1 + 1,
                        ignoreUnreliable);
            }

            // Only the first interval is cut, by end; lastIndex is i0 and Partialtime is end.
            return getAccumulatedValueWithPartialBegin(timeSeriesArray, i0, i1, ignoreUnreliable, end);
        }

        int i2 = timeSeriesArray.lastIndexBeforeTime(start);
        // Start lies between samples, so the stretch up to start is cut and its share comes from
        // sample i2+1.
        if (endOnGrid) {
            if (i1 > i2) { // last INTERVAL value (last values is difference
                           // between last increment, the end-value)
                return timeSeriesArray.getValue(i2);
            }
            // Example: times 0,10,20,30, end 10, start 25 give i2 2 and end's index 1, so the
            // value at 20 plus half the value at 30.
            return getAccumulatedValueWithPartialEnd(timeSeriesArray, i2, timeSeriesArray.indexOfTime(end),
                    ignoreUnreliable, start);
        }

        if (i2 == -1) {
            return Float.NaN;
        }

        int i3 = timeSeriesArray.lastIndexBeforeTime(end);
        if ((i3 == -1) && (i1 == i2)) {
            return timeSeriesArray.getValue(i1);
        }
        if (i2 == i3) {
            return timeSeriesArray.getValue(i2);
        }
        // When no sample precedes end, i3 is clamped to 0 so the partial beginning is read from
        // the interval ending at index 1.
        if (i3 == -1) {
            i3 = 0;
        }

        // Example: times 0,10,20,30, end 5, start 25 give i2 2 and i3 0, so half the value at 10,
        // the whole value at 20 and half the value at 30.
        return getAccumulatedValueWithPartialBeginAndEnd(timeSeriesArray, i2, i3, ignoreUnreliable, start, end);

    }

    /**
     * Adds a prorated share of sample lastIndex+1 for the stretch from lastIndex's time to
     * Partialtime, then the whole samples i1+1 through lastIndex. A NaN share counts as 0 when
     * beUnrelible is set; otherwise it makes the result NaN.
     */
    private static float getAccumulatedValueWithPartialEnd(final TimeSeriesArray aSeries,
            final int lastIndex, final int i1, final boolean beUnrelible, final long Partialtime) {
        final int size = aSeries.size();
        if ((lastIndex + 1) > size) {
            return Float.NaN;
        }

        float value = getPartialEnd(aSeries, lastIndex, Partialtime, size);

        boolean allMissing = Float.isNaN(value);
        if (allMissing && !beUnrelible) {
            return Float.NaN;
        }
        // allReliable ends true only if the share or at least one loop sample was usable;
        // otherwise NaN is returned.
        boolean allReliable = !allMissing ? true : false;

        if (allMissing) {
            value = 0;
        }

        // With beUnrelible set, unreliable samples are skipped; without it, the first one breaks
        // out with allReliable false, so the result is NaN. Any reliable sample sets allReliable
        // back to true.
        for (int i = i1; (i < lastIndex) && (i < size); ++i) {
            if (aSeries.isValueUnreliable(i + 1)) {
                if (!beUnrelible) {
                    allReliable = false;
                    break;
                }
            } else {
                value += aSeries.getValue(i + 1);
                allReliable = true;
            }
        }

        if (!allReliable) {
            return Float.NaN;
        }

        return value;
    }

    /**
     * Share of sample lastIndex+1 in proportion to how far Partialtime lies into its interval.
     * Example: times 20 and 30, value 8, Partialtime 25 give 5 * 8 / 10 = 4. The final sample has
     * no successor, so it yields NaN, as does an unreliable successor.
     */
    private static float getPartialEnd(final TimeSeriesArray aSeries, final int lastIndex,
            final long Partialtime, final int size) {
        final float value;
        if ((lastIndex + 1) == size) {
            return Float.NaN;
        }

        value = aSeries.getValue(lastIndex + 1);
        boolean allMissing = aSeries.isValueUnreliable(lastIndex + 1);

        if (allMissing) {
            return Float.NaN;
        }

        final long lastTime = aSeries.getTime(lastIndex);
        return (Partialtime - lastTime) * value / (aSeries.getTime(lastIndex + 1) - lastTime);
    }

    /**
     * Prorated share of sample i1 for the part of its interval after Partialtime, plus whole
     * samples i1+1 through lastIndex, with the same NaN and beUnrelible rules as
     * getAccumulatedValueWithPartialEnd.
     */
    private static float getAccumulatedValueWithPartialBegin(final TimeSeriesArray aSeries,
            final int lastIndex, final int i1, final boolean beUnrelible, final long Partialtime) {
        float value = getPartialBegin(aSeries, i1, Partialtime);

        boolean allMissing = Float.isNaN(value);
        if (allMissing) {
            if (!beUnrelible) {
                return Float.NaN;
            }
            value = 0;

        }
        boolean allReliable = !allMissing ? true : false;

        for (int i = i1 + 1; i <= lastIndex; ++i) {
            if (aSeries.isValueUnreliable(i)) {
                if (!beUnrelible) {
                    allReliable = false;
                    break;
                }
            } else {
                allReliable = true;
                value += aSeries.getValue(i);
            }
        }

        if (!allReliable) {
            return Float.NaN;
        }

        return value;
    }

    /**
     * Share of sample i1 for the stretch from Partialtime to its own time. Example: times 0 and
     * 10, value 6, Partialtime 4 give 6 * 6 / 10 = 3.6. Index 0 has no previous time to measure
     * its interval, so it yields NaN, as does an unreliable sample.
     */
    private static float getPartialBegin(final TimeSeriesArray aSeries, final int i1,
            final long Partialtime) {
        final float value;
        if (i1 == 0) {
            return Float.NaN;
        }

        value = aSeries.getValue(i1);
        boolean allMissing = aSeries.isValueUnreliable(i1);

        if (allMissing) {
            return Float.NaN;
        }

        final long lastTime = aSeries.getTime(i1);
        return (lastTime - Partialtime) * value / (lastTime - aSeries.getTime(i1 - 1));
    }

    /**
     * Combines both shares: the begin share of sample i0+1 after Partialtime2, the earlier bound,
     * and the end share of sample lastIndex+1 up to Partialtime, the later bound, plus whole
     * samples i0+2 through lastIndex.
     */
    private static float getAccumulatedValueWithPartialBeginAndEnd(final TimeSeriesArray aSeries,
            final int lastIndex, final int i0, final boolean beUnrelible, final long Partialtime,
            final long Partialtime2) {

        float value = getPartialBegin(aSeries, i0 + 1, Partialtime2);

        boolean allMissing = Float.isNaN(value);
        if (allMissing) {
            if (!beUnrelible) {
                return Float.NaN;
            }
            value = 0;
        }
        boolean allReliable = !allMissing ? true : false;

        final long dt0 = Partialtime - aSeries.getTime(lastIndex);
        final int size = aSeries.size();

        final float value0 = getNextValue(aSeries, lastIndex, size);
        allMissing = Float.isNaN(value0);

        if (allMissing && !beUnrelible) {
            return Float.NaN;
        }
        // The end share keeps allReliable true only if the begin share was usable too; a later
        // reliable loop sample resets it to true.
        allReliable = allReliable && !allMissing;

        // partial contribution of the interval after lastIndex
        if (((lastIndex + 1) < size) && !allMissing) {
            value += dt0 * value0 / (aSeries.getTime(lastIndex + 1) - aSeries.getTime(lastIndex));
        }

        // Unlike the partial-end helper, an unreliable sample here returns NaN at once when
        // beUnrelible is not set.
        for (int i = i0 + 1; (i < lastIndex) && (i < size); ++i) {
            final float iValue = aSeries.getValue(i + 1);

            if (aSeries.isValueUnreliable(i + 1)) {
                if (!beUnrelible) {
                    return Float.NaN;
                }
            } else {
                allReliable = true;
                value += iValue;
            }
        }

        if (!allReliable) {
            return Float.NaN;
        }

        return value;
    }

    /**
     * Irregular sum: whole samples from the first after end to the last at or before start, with
     * no proration; with no sample after end, the value at or before start is returned.
     */
    private static float getResampledNonEquidistantAccumulatedValue(final TimeSeriesArray timeSeriesArray,
            final boolean ignoreUnreliable, final long start, final long end, final boolean startOnGrid,
            final boolean endOnGrid, final TimeStep targetTimeStep) {
        int i0 = timeSeriesArray.lastIndexBeforeOrAtTime(start);
        int i1 = timeSeriesArray.firstIndexAfterTime(end);

        if (i1 == -1) {
            return timeSeriesArray.getValue(i0);
        }
        return TimeSeriesAggregationUtils.getAccumulatedFloatValue(timeSeriesArray, i1, i0 - i1 + 1,
                ignoreUnreliable);
    }

    /**
     * Mean over (end, start] on a regular source. Where a bound cuts an interval, each sample is
     * weighted by the length of its interval inside the bounds and the weighted sum is divided by
     * the covered time minus the time of skipped unreliable samples. Only when both bounds are
     * source times does it defer to getMeanFloatValue.
     */
    private static float getResampledMeanValue(final TimeSeriesArray timeSeriesArray,
            final boolean ignoreUnreliable, final long start, final long end, final boolean startOnGrid,
            final boolean endOnGrid, final TimeStep targetTimeStep) {
        int i0 = timeSeriesArray.indexOfTime(start);
        int i1 = timeSeriesArray.firstIndexAfterTime(end);

        if (startOnGrid) {

            if (i0 == i1) {
                return timeSeriesArray.getValue(i0);
            }

            if (endOnGrid) {
                return TimeSeriesAggregationUtils.getMeanFloatValue(timeSeriesArray, i1, i0 - i1 + 1,
                        ignoreUnreliable);
            }

            // Only end cuts an interval; its sample i1 is weighted by the time from end to that
            // sample.
            return getMeanValueWithPartialBegin(timeSeriesArray, i0, i1, ignoreUnreliable, start, end);
        }

        int i2 = timeSeriesArray.lastIndexBeforeTime(start);
        if (endOnGrid) {
            if (i1 > i2) { // last INTERVAL value (last values is difference
                           // between last increment, the end-value)
                return timeSeriesArray.getValue(i2);
            }

            return getMeanValueWithPartialEnd(timeSeriesArray, i2, timeSeriesArray.indexOfTime(end),
                    ignoreUnreliable, start, end);
        }

        if (i2 == -1) {
            return Float.NaN;
        }

        int i3 = timeSeriesArray.lastIndexBeforeTime(end);
        if ((i3 == -1) && (i1 == i2)) {
            return timeSeriesArray.getValue(i1);
        }
        if (i2 == i3) {
            return timeSeriesArray.getValue(i2);
        }
        if (i3 == -1) {
            i3 = 0;
        }

        return getMeanValueWithPartialBeginAndEnd(timeSeriesArray, i2, i3, ignoreUnreliable, start, end);
    }

    /**
     * Weights sample lastIndex+1 by start minus lastIndex's time and each sample i+1, for i from
     * i1 to lastIndex-1, by its full interval, then divides by start - Partialtime minus
     * unreliable time. Example: times 0,10,20,30, end 10, start 25 give (10 * v20 + 5 * v30) / 15.
     */
    private static float getMeanValueWithPartialEnd(final TimeSeriesArray aSeries, final int lastIndex,
            final int i1, final boolean beUnrelible, final long start, final long Partialtime) {
        final long dt0 = start - aSeries.getTime(lastIndex);
        final float value0;
        final int size = aSeries.size();

        if ((lastIndex + 1) > size) {
            return Float.NaN;
        }

        value0 = getNextValue(aSeries, lastIndex, size);
        boolean allMissing = Float.isNaN(value0);
        if (allMissing && !beUnrelible) {
            return Float.NaN;
        }

        long tUnreliable;
        boolean allReliable;
        // Unreliable stretches are taken out of the divisor, so skipped samples do not pull the
        // mean toward zero.
        tUnreliable = allMissing ? dt0 : 0;
        allReliable = !allMissing ? true : false;
        float valueePartial = 0;

        if (!allMissing) {
            valueePartial = dt0 * value0;
        }

        long dt = 0;
        for (int i = i1; (i < lastIndex) && (i < size); ++i) {
            final float iValue = aSeries.getValue(i + 1);
            dt = aSeries.getTime(i + 1) - aSeries.getTime(i);
            if (aSeries.isValueUnreliable(i + 1)) {
                if (!beUnrelible) {
                    return Float.NaN;
                }
                tUnreliable += dt;
            } else {
                valueePartial += iValue * dt;
                allReliable = true;
            }
        }

        // If no contributing sample was reliable there is no reliable time to divide by, so NaN is
        // returned.
        if (!allReliable) {
            return Float.NaN;
        }

        return valueePartial / (start - Partialtime - tUnreliable);

    }

    /**
     * Value of the sample after lastIndex, or NaN when lastIndex is the final sample or that
     * sample is unreliable; callers treat NaN as missing.
     */
    private static float getNextValue(final TimeSeriesArray aSeries, final int lastIndex,
            final int size) {
        if (((lastIndex + 1) == size) || aSeries.isValueUnreliable(lastIndex + 1)) {
            return Float.NaN;
        }
        return aSeries.getValue(lastIndex + 1);
    }

    /**
     * Weights sample i1 by the time from Partialtime to that sample and samples i1+1 through
     * lastIndex by their full intervals. Example: times 0,10,20, end 4, start 20 give i1 1 and
     * lastIndex 2, so (6 * v10 + 10 * v20) / 16.
     */
    private static float getMeanValueWithPartialBegin(final TimeSeriesArray aSeries, final int lastIndex,
            final int i1, final boolean beUnrelible, final long start, final long Partialtime) {
        long dt0, tUnreliable;
        boolean allReliable;

        dt0 = aSeries.getTime(i1) - Partialtime;
        final float value0 = aSeries.getValue(i1);
        boolean allMissing = aSeries.isValueUnreliable(i1);

        if (allMissing && !beUnrelible) {
            return Float.NaN;
        }

        tUnreliable = allMissing ? dt0 : 0;
        allReliable = !allMissing ? true : false;

        float valueePartial = 0;
        if (!allMissing) {
            valueePartial = dt0 * value0;
        }

        long dt = 0;
        for (int i = i1 + 1; i <= lastIndex; ++i) {
            final float iValue = aSeries.getValue(i);
            dt = aSeries.getTime(i) - aSeries.getTime(i - 1);
            if (aSeries.isValueUnreliable(i)) {
                if (!beUnrelible) {
                    return Float.NaN;
                }
                tUnreliable += dt;
            } else {
                valueePartial += iValue * dt;
                allReliable = true;
            }
        }

        if (!allReliable) {
            return Float.NaN;
        }

        return valueePartial / (start - Partialtime - tUnreliable);
    }

    /**
     * Weights the begin stretch of sample i0+1, the end stretch of sample lastIndex+1 and whole
     * intervals between. Example: times 0,10,20,30, end 5, start 25 give i0 0 and lastIndex 2, so
     * (5 * v10 + 10 * v20 + 5 * v30) / 20.
     */
    private static float getMeanValueWithPartialBeginAndEnd(final TimeSeriesArray aSeries,
            final int lastIndex, final int i0, final boolean beUnrelible, final long start,
            final long Partialtime) {

        long dt0 = aSeries.getTime(i0 + 1) - Partialtime;
        final float value0 = aSeries.getValue(i0 + 1);
        long tUnreliable = 0;
        boolean allReliable;
        float valueePartial = 0;

        boolean allMissing = aSeries.isValueUnreliable(i0 + 1);
        if (allMissing) {
            if (!beUnrelible) {
                return Float.NaN;
            }
            tUnreliable += dt0;
        } else {
            valueePartial = dt0 * value0;
        }
        allReliable = !allMissing ? true : false;

        // dt0 is reused for the end stretch from lastIndex's time to start.
        dt0 = start - aSeries.getTime(lastIndex);
        final int size = aSeries.size();

        final float value0e = getNextValue(aSeries, lastIndex, size);
        allMissing = Float.isNaN(value0e);

        if (allMissing) {
            if (!beUnrelible) {
                return Float.NaN;
            }
            tUnreliable = tUnreliable + (dt0);
        } else {
            valueePartial = valueePartial + dt0 * value0e;
        }
        allReliable = allReliable && !allMissing;

        long dt = 0;
        for (int i = i0 + 1; (i < lastIndex) && (i < size); ++i) {
            final float iValue = aSeries.getValue(i + 1);
            dt = aSeries.getTime(i + 1) - aSeries.getTime(i);
            if (aSeries.isValueUnreliable(i + 1)) {
                if (!beUnrelible) {
                    return Float.NaN;
                }
                tUnreliable += dt;
            } else {
                allReliable = true;
                valueePartial += iValue * dt;
            }
        }

        if (!allReliable) {
            return Float.NaN;
        }

        return valueePartial / (start - Partialtime - tUnreliable);
    }

    /**
     * Irregular mean: getMeanFloatValue over the samples from the first after end to the last at
     * or before start; unlike the over-time variant it gets no bounds.
     */
    private static float getResampledNonEquidistantMeanValue(final TimeSeriesArray timeSeriesArray,
            final boolean ignoreUnreliable, final long start, final long end, final boolean startOnGrid,
            final boolean endOnGrid, final TimeStep targetTimeStep) {
        final int i0 = timeSeriesArray.lastIndexBeforeOrAtTime(start);
        final int i1 = timeSeriesArray.firstIndexAfterTime(end);
        if (i1 == -1) {
            return timeSeriesArray.getValue(i0);
        }
        return TimeSeriesAggregationUtils.getMeanFloatValue(timeSeriesArray, i1, i0 - i1 + 1,
                ignoreUnreliable);
    }

    /**
     * Like the irregular mean, but the bounds are handed to getMeanFloatValueOverTime as well.
     */
    private static float getResampledNonEquidistantMeanValueOverTime(final TimeSeriesArray timeseriesArray,
            final boolean ignoreUnreliable, final long start, final long end, final boolean startOnGrid,
            final boolean endOnGrid, final TimeStep targetTimeStep) {
        int i0 = timeseriesArray.lastIndexBeforeOrAtTime(start);
        int i1 = timeseriesArray.firstIndexAfterTime(end);
        int nValues = i0 - i1 + 1;
        // nValues is 0 when no sample lies in (end, start], that is when i0 sits just before i1;
        // the value at or before start is then returned, as it is when nothing follows end.
        if ((i1 == -1) || (nValues == 0)) {
            return (timeseriesArray.getValue(i0));
        }
        if (i1 == 0) {
            i1++; // skip the first value of the series
            nValues--;
        }
        return TimeSeriesAggregationUtils.getMeanFloatValueOverTime(timeseriesArray, i1, nValues, start, end,
                ignoreUnreliable);
    }

    /**
     * Instantaneous value, used for regular and irregular sources: the last sample at or before
     * start. With ignoreUnreliable set, the index is replaced by what lastIndexOfNonMissing
     * returns from that position; without it, the sample is returned as stored.
     */
    private static float getResampledLastValue(final TimeSeriesArray timeSeriesArray,
            final boolean ignoreUnreliable, final long start, final long end, final boolean startOnGrid,
            final boolean endOnGrid, final TimeStep targetTimeStep) {

        int i0 = timeSeriesArray.lastIndexBeforeOrAtTime(start);
        if (i0 == -1) { // No times before start
            return Float.NaN;
        }
        if (ignoreUnreliable) { // Skip missing values
            i0 = timeSeriesArray.lastIndexOfNonMissing(timeSeriesArray.lastIndexBeforeOrAtTime(start));
            if (i0 == -1) { // All values before time are missing, thus return missing
                return Float.NaN;
            }
        }

        // Last value at or before start
        return timeSeriesArray.getValue(i0);
    }

    private TimeSeriesResamplingUtils() {
    }

    /**
     * Target times are read from outputTS itself, so they must be present beforehand; a target
     * with fewer than two times comes back unchanged. Whether the path is regular is judged from
     * the input's time step only.
     */
    public static TimeSeriesArray resample(final TimeSeriesArray inputTS, final TimeSeriesArray outputTS,
            final Method resamplingMethod, final boolean ignoreUnreliable) {
        final boolean equidistant = inputTS.getTimeStep().isRegular();

        if (equidistant) {
            resampleEquidistantAccordingToMethod(inputTS, resamplingMethod, ignoreUnreliable, outputTS);
        } else {
            resampleNonEquisdistantAccordingToMethod(inputTS, resamplingMethod, ignoreUnreliable, outputTS);
        }

        return outputTS;
    }

    /**
     * Maps each method to its irregular per-interval function; here MEAN and MEAN_OVER_TIME get
     * different functions, unlike on the regular path.
     */
    private static void resampleNonEquisdistantAccordingToMethod(final TimeSeriesArray inputTS,
            final Method resamplingMethod, final boolean ignoreUnreliable, final TimeSeriesArray outputTS) {
        switch (resamplingMethod) {
        case MAXIMUM:
            resampleNonEquidistant(inputTS, outputTS,
                    TimeSeriesResamplingUtils::getResampledNonEquidistantMaxValue, ignoreUnreliable);
            break;
        case MINIMUM:
            resampleNonEquidistant(inputTS, outputTS,
                    TimeSeriesResamplingUtils::getResampledNonEquidistantMinValue, ignoreUnreliable);
            break;
        case MEAN:
            resampleNonEquidistant(inputTS, outputTS,
                    TimeSeriesResamplingUtils::getResampledNonEquidistantMeanValue, ignoreUnreliable);
            break;
        case MEAN_OVER_TIME:
            resampleNonEquidistant(inputTS, outputTS,
                    TimeSeriesResamplingUtils::getResampledNonEquidistantMeanValueOverTime, ignoreUnreliable);
            break;
        case SUM:
            resampleNonEquidistant(inputTS, outputTS,
                    TimeSeriesResamplingUtils::getResampledNonEquidistantAccumulatedValue, ignoreUnreliable);
            break;
        case INSTANTANEOUS:
            resampleNonEquidistant(inputTS, outputTS,
                    TimeSeriesResamplingUtils::getResampledLastValue, ignoreUnreliable);
            break;
        case AUTOMATIC:
            assert false;
            break;
        default:
            break;
        }
    }

    /**
     * MEAN and MEAN_OVER_TIME share getResampledMeanValue, which already weights by time wherever
     * a bound cuts an interval.
     */
    private static void resampleEquidistantAccordingToMethod(final TimeSeriesArray inputTS,
            final Method resamplingMethod, final boolean ignoreUnreliable, final TimeSeriesArray outputTS) {
        switch (resamplingMethod) {
        case MAXIMUM:
            resampleEquidistant(inputTS, outputTS, TimeSeriesResamplingUtils::getResampledMaxValue,
                    ignoreUnreliable);
            break;
        case MINIMUM:
            resampleEquidistant(inputTS, outputTS, TimeSeriesResamplingUtils::getResampledMinValue,
                    ignoreUnreliable);
            break;
        case MEAN:// fall-through
        case MEAN_OVER_TIME:
            resampleEquidistant(inputTS, outputTS, TimeSeriesResamplingUtils::getResampledMeanValue,
                    ignoreUnreliable);
            break;
        case SUM:
            resampleEquidistant(inputTS, outputTS,
                    TimeSeriesResamplingUtils::getResampledAccumulatedValue, ignoreUnreliable);
            break;
        case INSTANTANEOUS:
            resampleEquidistant(inputTS, outputTS, TimeSeriesResamplingUtils::getResampledLastValue,
                    ignoreUnreliable);
            break;
        case AUTOMATIC:
            assert false;
            break;
        default:
            break;
        }
    }

    /**
     * For each target time t1 after the first, aggregates the source over (t0, t1], t0 being the
     * previous target time; the first target time only serves as a bound and is never written. A
     * target with no source sample at or before it is skipped and keeps its current value.
     */
    private static void resampleNonEquidistant(final TimeSeriesArray timeSeriesArray,
            final TimeSeriesArray outputTs, final Resampler resampler, final boolean ignoreUnreliable) {
        int length = outputTs.size();

        for (int i = 1; i < length; i++) {
            long t1 = outputTs.getTime(i);
            int index = timeSeriesArray.lastIndexBeforeOrAtTime(t1);

            if (index == -1) {
                continue;
            }

            long t0 = outputTs.getTime(i - 1);

            float value;
            // The last sample at or before t1 is also the first after t0, so exactly one sample
            // lies in the interval and is copied without calling the resampler.
            if (index == timeSeriesArray.firstIndexAfterTime(t0)) {
                value = timeSeriesArray.getValue(index);
            } else {
                // t1 goes in as start and t0 as end.
                value = resampler.getResampledValue(timeSeriesArray, ignoreUnreliable, t1, t0, true, true,
                        IrregularTimeStep.INSTANCE);
            }

            outputTs.put(t1, value);
        }
    }

    /**
     * Walks the target intervals like resampleNonEquidistant, but every interval is passed to the
     * resampler, with flags telling whether each bound is a source time and with the target's own
     * time step.
     */
    private static void resampleEquidistant(final TimeSeriesArray timeSeriesArray,
            final TimeSeriesArray outputTs, final Resampler resampler, final boolean ignoreUnreliable) {
        int length = outputTs.size();
        for (int j = 1; j < length; j++) {
            long t1 = outputTs.getTime(j);
            boolean startOnMiddle = timeSeriesArray.containsTime(t1);

            long t0 = outputTs.getTime(j - 1);
            boolean endOnMiddle = timeSeriesArray.containsTime(t0);

            float value = resampler.getResampledValue(timeSeriesArray, ignoreUnreliable, t1, t0, startOnMiddle,
                    endOnMiddle, outputTs.getTimeStep());

            outputTs.put(t1, value);
        }
    }
}

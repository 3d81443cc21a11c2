package nl.ixvodex.util.timeseries;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.TimeZone;

import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.OneArgFloatMathFunction;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StatisticFunction;
import nl.ixvodex.util.TwoArgFloatMathFunction;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.io.Parser;

/**
 * Reads time series files into arrays.
 */
public final class TimeSeriesUtils {

    private TimeSeriesUtils() {
    }

    /**
     * The scalar series in file, one array per header, with times without zone read in GMT.
     */
    public static TimeSeriesArrays read(File file, Parser<TimeSeriesContentHandler> parser) throws IOException {
        return read(file, parser, TimeSeriesArray.Type.SCALAR, DateUtils.GMT);
    }

    /**
     * The series of the type in file, one array per header, with times without zone read in
     * defaultTimeZone.
     */
    public static TimeSeriesArrays read(File file, Parser<TimeSeriesContentHandler> parser, TimeSeriesArray.Type type, TimeZone defaultTimeZone) throws IOException {
        SimpleTimeSeriesContentHandler handler = new SimpleTimeSeriesContentHandler(type, IrregularTimeStep.INSTANCE, Flag.Bytes.ORIGINAL_RELIABLE, defaultTimeZone, Period.ANY_TIME);
        FileUtils.parse(file, parser, handler);
        return handler.getTimeSeriesArrays();
    }

    // (used by runs.TimeSeriesView, series with a cycle): fills every missing value of a series that
    // repeats every cycle with the value at the same moment of the latest earlier cycle that has
    // one, taken from source (the last available cycle) or, when source is null, from array
    // itself. A filled value gets the completed flag of its reliability and flag source AUTOMATIC,
    // by which removeCyclicAutoFilledAndMissings recognises it.
    public static void fillGapsCyclic(TimeSeriesArray<?> array, TimeSeriesArray<?> source, nl.ixvodex.util.TimeSpan cycle, TimeZone timeZone) {
        if (cycle == null || cycle.isNone() || array.isEmpty()) return;
        TimeSeriesArray<?> src = source == null ? array : source;
        if (src.isEmpty()) return;
        long srcStart = src.getStartTime();
        long srcEnd = src.getEndTime();
        for (int i = 0, n = array.size(); i < n; i++) {
            if (!array.isMissingValue(i)) continue;
            long time = array.getTime(i);
            // an earlier cycle only: rolled back to the end of the source, and at least one cycle back
            long t = cycle.rollBeforeOrAt(cycle.getStartTime(time, timeZone), srcEnd, timeZone);
            for (; t >= srcStart; t = cycle.getStartTime(t, timeZone)) {
                int srcIndex = src.indexOfTime(t);
                if (srcIndex < 0 || src.isMissingValue(srcIndex)) continue;
                byte flag = src.getFlag(srcIndex);
                array.put(time, src, srcIndex, (byte) (flag / 3 * 3 + 2));
                array.setFlagSource(i, FlagSource.Bytes.AUTOMATIC);
                break;
            }
        }
    }

    // (used by runs.TimeSeriesView, writing series with a cycle): the parts of array without the values
    // filled by fillGapsCyclic (completed, flag source AUTOMATIC) and without missing values, one
    // array per run of values that remain.
    public static <H extends TimeSeriesHeader> TimeSeriesArrays<H> removeCyclicAutoFilledAndMissings(TimeSeriesArray<H> array) {
        TimeSeriesArrays<H> res = new TimeSeriesArrays<>(array.getHeader() == null ? TimeSeriesHeader.class : array.getHeader().getClass(), 1);
        int runStart = -1;
        for (int i = 0, n = array.size(); i <= n; i++) {
            boolean keep = i < n && !array.isMissingValue(i)
                    && !(array.isValueCompleted(i) && array.getFlagSource(i) == FlagSource.Bytes.AUTOMATIC);
            if (keep) {
                if (runStart == -1) runStart = i;
                continue;
            }
            if (runStart == -1) continue;
            res.add(array.subArray(new Period(array.getTime(runStart), array.getTime(i - 1))));
            runStart = -1;
        }
        return res;
    }

    /**
     * (used by forecast mixer) The first index among the length indices from start (cut off at the
     * ends of the array) with a value that is not NaN, or -1.
     */
    public static int indexOfFirstNonNaN(TimeSeriesArray array, int start, int length) {
        for (int i = Math.max(start, 0), n = Math.min(start + length, array.size()); i < n; i++) {
            if (!Float.isNaN(array.getValue(i))) return i;
        }
        return -1;
    }

    /**
     * (used by forecast mixer) The last index among the length indices from start (cut off at the
     * ends of the array) with a value that is not NaN, or -1.
     */
    public static int indexOfLastNonNaN(TimeSeriesArray array, int start, int length) {
        for (int i = Math.min(start + length, array.size()) - 1, n = Math.max(start, 0); i >= n; i--) {
            if (!Float.isNaN(array.getValue(i))) return i;
        }
        return -1;
    }

    /**
     * The first index among the length indices from start (cut off at the ends of the array)
     * with a value that is not missing and not unreliable, or -1.
     */
    public static int indexOfFirstReliableOrDoubtful(TimeSeriesArray array, int start, int length) {
        for (int i = Math.max(start, 0), n = Math.min(start + length, array.size()); i < n; i++) {
            if (!array.isMissingValue(i) && !array.isValueUnreliable(i)) return i;
        }
        return -1;
    }

    /**
     * The last index among the length indices from start (cut off at the ends of the array) with
     * a value that is not missing and not unreliable, or -1.
     */
    public static int indexOfLastReliableOfDoubtful(TimeSeriesArray array, int start, int length) {
        for (int i = Math.min(start + length, array.size()) - 1, n = Math.max(start, 0); i >= n; i--) {
            if (!array.isMissingValue(i) && !array.isValueUnreliable(i)) return i;
        }
        return -1;
    }

    /**
     * The index of the largest value that is not missing and not unreliable among the length
     * indices from start (cut off at the ends of the array), or -1 when there is none.
     */
    public static int indexOfMaxReliableOrDoubtful(TimeSeriesArray array, int start, int length) {
        int res = -1;
        for (int i = Math.max(start, 0), n = Math.min(start + length, array.size()); i < n; i++) {
            if (array.isValueUnreliable(i)) continue;
            if (res == -1 || array.getMaxFloatValue(i) > array.getMaxFloatValue(res)) res = i;
        }
        return res;
    }

    // for libx.jep CommandUtils: dst = function(a) at every time of dst; a time a lacks gives a
    // missing value. A coverage result is a new coverage, so coverages dst shares with another
    // series stay as they are.
    public static void put(TimeSeriesArray<?> dst, OneArgFloatMathFunction function, TimeSeriesArray<?> a) {
        for (int i = 0, n = dst.size(); i < n; i++) {
            int ai = indexAt(a, dst, i);
            if (dst.isScalar()) {
                dst.setValue(i, function.run(ai == -1 ? Float.NaN : a.getValue(ai)));
                continue;
            }
            Coverage ca = ai == -1 ? null : a.getCoverage(ai);
            putCoverage(dst, i, ca == null ? null : ca.create(function, ca));
        }
    }

    // for libx.jep CommandUtils: dst = function(a, b) at every time of dst, b a scalar or coverage
    // series; a missing coverage gives a missing coverage
    public static void put(TimeSeriesArray<?> dst, TwoArgFloatMathFunction function, TimeSeriesArray<?> a, TimeSeriesArray<?> b) {
        for (int i = 0, n = dst.size(); i < n; i++) {
            int ai = indexAt(a, dst, i);
            int bi = indexAt(b, dst, i);
            if (dst.isScalar()) {
                dst.setValue(i, function.run(ai == -1 ? Float.NaN : a.getValue(ai), bi == -1 ? Float.NaN : b.getValue(bi)));
                continue;
            }
            Coverage ca = ai == -1 ? null : a.getCoverage(ai);
            Coverage res = null;
            if (ca != null && bi != -1) {
                if (b.isScalar()) {
                    res = ca.create(function, ca, b.getValue(bi));
                } else {
                    Coverage cb = b.getCoverage(bi);
                    if (cb != null) res = ca.create(function, ca, cb);
                }
            }
            putCoverage(dst, i, res);
        }
    }

    // for libx.jep CommandUtils: dst = function(a, b) at every time of dst
    public static void put(TimeSeriesArray<?> dst, TwoArgFloatMathFunction function, TimeSeriesArray<?> a, float b) {
        for (int i = 0, n = dst.size(); i < n; i++) {
            int ai = indexAt(a, dst, i);
            if (dst.isScalar()) {
                dst.setValue(i, function.run(ai == -1 ? Float.NaN : a.getValue(ai), b));
                continue;
            }
            Coverage ca = ai == -1 ? null : a.getCoverage(ai);
            putCoverage(dst, i, ca == null ? null : ca.create(function, ca, b));
        }
    }

    // for libx.jep CommandUtils: dst = function(a, b) at every time of dst, the number a first
    public static void put(TimeSeriesArray<?> dst, TwoArgFloatMathFunction function, float a, TimeSeriesArray<?> b) {
        for (int i = 0, n = dst.size(); i < n; i++) {
            int bi = indexAt(b, dst, i);
            if (dst.isScalar()) {
                dst.setValue(i, function.run(a, bi == -1 ? Float.NaN : b.getValue(bi)));
                continue;
            }
            Coverage cb = bi == -1 ? null : b.getCoverage(bi);
            putCoverage(dst, i, cb == null ? null : cb.create(function, a, cb));
        }
    }

    /**
     * (used by import time tolerance): a new array with header and timeStep holding the values of array
     * moved to the nearest time of timeStep; of several values that move to one time only the one
     * closest to it is kept (the first on a tie), with its flag and comment.
     */
    public static <H extends TimeSeriesHeader> TimeSeriesArray<H> mapToNearestTime(TimeSeriesArray<?> array, H header, TimeStep timeStep) {
        TimeSeriesArray<H> res = new TimeSeriesArray<H>(array.getType(), header, timeStep, array.size());
        java.util.HashMap<Long, Long> distances = new java.util.HashMap<>();
        for (int i = 0, n = array.size(); i < n; i++) {
            long time = array.getTime(i);
            long nearest = timeStep.nearestTime(time);
            long distance = Math.abs(time - nearest);
            Long previous = distances.get(nearest);
            if (previous != null && previous <= distance) continue;
            distances.put(nearest, distance);
            byte flag = array.getFlag(i);
            switch (array.getType()) {
                case SCALAR:
                    res.putValue(nearest, array.getValue(i), flag);
                    break;
                case COVERAGE:
                    res.putValue(nearest, array.getCoverage(i), flag);
                    break;
                case RATING_CURVE:
                    res.putValue(nearest, array.getRatingCurve(i), flag);
                    break;
                default:
                    throw new IllegalArgumentException("Can not map " + array.getType() + " series to the nearest time " + array.getHeader());
            }
            int index = res.indexOfTime(nearest);
            res.setComment(index, array.getComment(i));
            res.setFlagSource(index, array.getFlagSource(i));
        }
        return res;
    }

    /**
     * (used by grid cell average interpolation): every time of the coverage series src mapped through
     * indexMap onto the scalar series dst, destination index i of the map giving dst[i]; the
     * values keep the flag of the coverage, a missing coverage gives missing values.
     */
    public static void toTimeSeriesFloatArrays(TimeSeriesArray<?> src, nl.ixvodex.util.IndexMap indexMap, TimeSeriesArray<?>[] dst) throws IOException {
        float[] out = new float[Math.max(indexMap.getMaxDstIndex() + 1, dst.length)];
        for (int i = 0, n = src.size(); i < n; i++) {
            long time = src.getTime(i);
            Coverage coverage = src.getCoverage(i);
            java.util.Arrays.fill(out, Float.NaN);
            if (coverage != null) {
                float[] values = new float[coverage.getGeometry().getCellCount()];
                coverage.read(values);
                indexMap.copy(values, out);
            }
            byte flag = coverage == null ? Flag.Bytes.ORIGINAL_MISSING : src.getFlag(i);
            for (int j = 0; j < dst.length; j++) {
                if (Float.isNaN(out[j])) dst[j].putValue(time, Float.NaN, Flag.Bytes.ORIGINAL_MISSING);
                else dst[j].putValue(time, out[j], flag);
            }
        }
    }

    // (used by RuleBasedTransformator): dst = function(a, b) at every time of dst, with a before dst
    public static void put(TwoArgFloatMathFunction function, TimeSeriesArray<?> a, TimeSeriesArray<?> dst, float b) {
        put(dst, function, a, b);
    }

    // (used by TransformationController): the flags from start for length values made original,
    // keeping their quality (reliable, doubtful, unreliable)
    public static void flagValuesAsOriginal(TimeSeriesArray<?> array, int start, int length) {
        for (int i = start; i < start + length; i++) {
            byte flag = array.getFlag(i);
            if (flag == Flag.Bytes.ORIGINAL_MISSING) continue;
            array.setFlag(i, (byte) (flag - flag % 3));
        }
    }

    // (used by RuleBasedTransformator): every unreliable (or missing) value from start for length
    // values becomes value, flagged COMPLETED_RELIABLE; a coverage series gets value in every cell
    // of geometry
    public static void replaceUnreliables(TimeSeriesArray<?> array, int start, int length, float value, nl.ixvodex.util.coverage.Geometry geometry) {
        for (int i = start; i < start + length; i++) {
            if (!array.isValueUnreliable(i)) continue;
            if (array.isScalar()) {
                array.setValue(i, value);
            } else {
                float[] values = new float[geometry.getCellCount()];
                java.util.Arrays.fill(values, value);
                array.setValue(i, values, geometry);
            }
            array.setFlag(i, Flag.Bytes.COMPLETED_RELIABLE);
        }
    }

    // (used by RuleBasedTransformator): the value, flag and comment at srcIndex of src put at time in dst
    public static void copyValueFlagComment(TimeSeriesArray<?> src, int srcIndex, TimeSeriesArray<?> dst, long time) {
        if (dst.isScalar()) {
            dst.putValue(time, src.getValue(srcIndex), src.getFlag(srcIndex));
        } else {
            dst.putValue(time, src.getCoverage(srcIndex), src.getFlag(srcIndex));
        }
        String comment = src.getComment(srcIndex);
        if (comment != null) dst.setComment(dst.indexOfTime(time), comment);
    }

    // (used by RuleBasedTransformator): when the value at dstIndex of dst is unreliable (or missing) it
    // is replaced by the value, flag and comment at srcIndex of src; false when it was not
    public static boolean replaceUnreliables(TimeSeriesArray<?> src, int srcIndex, TimeSeriesArray<?> dst, int dstIndex) {
        if (!dst.isValueUnreliable(dstIndex)) return false;
        copyValueFlagComment(src, srcIndex, dst, dst.getTime(dstIndex));
        return true;
    }

    // (used by HydroMeteoTransformator): the sum of the length values of src from start put at dstIndex
    // of dst; with ignoreMissings missing values are skipped (all missing gives missing), else a
    // missing value makes the sum missing
    public static void copyAccumulatedValue(TimeSeriesArray<?> src, int start, int length, TimeSeriesArray<?> dst, int dstIndex, boolean ignoreMissings) {
        double sum = 0;
        int count = 0;
        for (int i = start; i < start + length; i++) {
            if (src.isMissingValue(i)) {
                if (ignoreMissings) continue;
                dst.setValue(dstIndex, Float.NaN);
                return;
            }
            sum += src.getValue(i);
            count++;
        }
        dst.setValue(dstIndex, count == 0 ? Float.NaN : (float) sum);
    }

    // for put: the index in array of the time at index i of dst, -1 when array lacks it
    private static int indexAt(TimeSeriesArray<?> array, TimeSeriesArray<?> dst, int i) {
        return array == dst ? i : array.indexOfTime(dst.getTime(i));
    }

    // for put: a missing slot that gets a coverage becomes ORIGINAL_RELIABLE, a null coverage
    // ORIGINAL_MISSING, as TimeSeriesArray.setValue does for floats
    private static void putCoverage(TimeSeriesArray<?> dst, int i, Coverage value) {
        byte flag = dst.getFlag(i);
        if (value == null) flag = Flag.Bytes.ORIGINAL_MISSING;
        else if (flag == Flag.Bytes.ORIGINAL_MISSING) flag = Flag.Bytes.ORIGINAL_RELIABLE;
        dst.putValue(dst.getTime(i), value, flag);
    }

    // for libx.jep SerialStatistic: the statistic of the values of a scalar series from index
    // start up to (not including) end
    public static float getScalarStatistic(TimeSeriesArray<?> array, int start, int end, StatisticFunction statisticFunction) {
        return statisticFunction.calc(array.floatValues, ArraySegmentIteratorUtils.createSingleSegmentIterator(start, end - start));
    }

    // for libx.jep SerialStatistic: the coverages of a coverage series from index start up to (not
    // including) end folded cell by cell with function; missing coverages are left out, null
    // when all are missing
    public static Coverage getAggregatedValue(TimeSeriesArray<?> array, int start, int end, TwoArgFloatMathFunction function) {
        Coverage res = null;
        for (int i = start; i < end; i++) {
            Coverage c = array.getCoverage(i);
            if (c == null) continue;
            res = res == null ? c : res.create(function, res, c);
        }
        return res;
    }

    // (used by HydroMeteoTransformator block values): fills dst, an empty array with its own time step,
    // with the statistic of the src values in each step of that time step, (previous time, time],
    // for every step that holds a src time within period (null: all src times); grids give a grid
    // per step
    public static void aggregate(TimeSeriesArray<?> src, TimeSeriesArray<?> dst, StatisticFunction statisticFunction, Period period) {
        TimeStep timeStep = dst.getTimeStep();
        int first = period == null ? 0 : src.firstIndexAfterOrAtTime(period.getStartTime());
        int last = period == null ? src.size() - 1 : src.lastIndexBeforeOrAtTime(period.getEndTime());
        if (first == -1 || last < first) return;
        Coverage[] coverages = null;
        if (src.isCoverage()) {
            coverages = new Coverage[src.size()];
            for (int i = first; i <= last; i++) coverages[i] = src.getCoverage(i);
        }
        for (int i = first; i <= last; ) {
            long time = src.getTime(i);
            long blockEnd = timeStep.isValidTime(time) ? time : timeStep.nextTime(time);
            int end = i;
            while (end + 1 <= last && src.getTime(end + 1) <= blockEnd) end++;
            nl.ixvodex.util.ArraySegmentIterator iterator = ArraySegmentIteratorUtils.createSingleSegmentIterator(i, end - i + 1);
            if (coverages != null) {
                dst.putValue(blockEnd, statisticFunction.calc(coverages, iterator));
            } else {
                dst.putValue(blockEnd, statisticFunction.calc(src.floatValues, iterator));
            }
            i = end + 1;
        }
    }

    // (used by HydroMeteoTransformator block values): sets every time of dst to the value of the src
    // step (block) that holds it; with blockEndsAtTime the src value at time t covers (previous
    // time, t], else [t, next time). Times without a src block get a missing value.
    public static void disaggregateBlock(TimeSeriesArray<?> src, TimeSeriesArray<?> dst, boolean blockEndsAtTime) {
        TimeStep timeStep = src.getTimeStep();
        for (int i = 0, n = dst.size(); i < n; i++) {
            long time = dst.getTime(i);
            long blockTime;
            if (timeStep.isValidTime(time)) blockTime = time;
            else blockTime = blockEndsAtTime ? timeStep.nextTime(time) : timeStep.previousTime(time);
            int index = src.indexOfTime(blockTime);
            if (src.isCoverage()) {
                dst.setValue(i, index == -1 ? null : src.getCoverage(index));
            } else {
                dst.setValue(i, index == -1 ? Float.NaN : src.getValue(index));
            }
        }
    }

    // for libx.jep SpatialStatistic: a scalar series with, at every time of the coverage series,
    // the statistic over the cells of its coverage (NaN for a missing coverage)
    public static <H extends TimeSeriesHeader> TimeSeriesArray<H> createSpatialStatistics(TimeSeriesArray<H> array, StatisticFunction statisticFunction) {
        TimeSeriesArray<H> res = new TimeSeriesArray<>(array.getHeader(), array.getTimeStep(), array.size());
        for (int i = 0, n = array.size(); i < n; i++) {
            Coverage c = array.getCoverage(i);
            float value = Float.NaN;
            if (c != null) {
                float[] values = new float[c.getGeometry().getCellCount()];
                try {
                    c.read(values);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                value = statisticFunction.calc(values, ArraySegmentIteratorUtils.createSingleSegmentIterator(0, values.length));
            }
            res.putValue(array.getTime(i), value);
        }
        return res;
    }

    // (timeseries statistics MinimumFunction): as indexOfMaxReliableOrDoubtful, for the smallest
    // value
    public static int indexOfMinReliableOrDoubtful(TimeSeriesArray array, int start, int length) {
        int res = -1;
        for (int i = Math.max(start, 0), n = Math.min(start + length, array.size()); i < n; i++) {
            if (array.isValueUnreliable(i)) continue;
            if (res == -1 || array.getMinFloatValue(i) < array.getMinFloatValue(res)) res = i;
        }
        return res;
    }

    // (used by transformation): true when both series hold the same times
    public static boolean timesEquals(TimeSeriesArray<?> a, TimeSeriesArray<?> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0, n = a.size(); i < n; i++) {
            if (a.getTime(i) != b.getTime(i)) return false;
        }
        return true;
    }

    // (used by HydroMeteoTransformator): the first and the last index with a value that is not
    // missing, -1 when there is none
    public static int getFirstNonMissingValueIndex(TimeSeriesArray<?> array) {
        return array.indexOfNonMissing(0);
    }

    public static int getLastNonMissingValueIndex(TimeSeriesArray<?> array) {
        return array.lastIndexOfNonMissing(array.size() - 1);
    }

    /**
     * The runs of consecutive indexes of array whose values are reliable or doubtful (not missing
     * and not unreliable).
     */
    public static nl.ixvodex.util.ArraySegmentIterator createReliableOrDoubtfulIterator(TimeSeriesArray<?> array) {
        int n = array.size();
        int[] positions = new int[n];
        int[] lengths = new int[n];
        int count = 0;
        for (int i = 0; i < n; i++) {
            if (array.isMissingValue(i) || array.isValueUnreliable(i)) continue;
            if (count > 0 && positions[count - 1] + lengths[count - 1] == i) {
                lengths[count - 1]++;
                continue;
            }
            positions[count] = i;
            lengths[count] = 1;
            count++;
        }
        return ArraySegmentIteratorUtils.createSegmentIterator(java.util.Arrays.copyOf(positions, count), java.util.Arrays.copyOf(lengths, count));
    }

    /**
     * The periods (first to last time) of the runs of missing values in array; with
     * unreliableAsMissing unreliable values count as missing too.
     */
    public static Period[] getMissingValuePeriods(TimeSeriesArray<?> array, boolean unreliableAsMissing) {
        java.util.List<Period> res = new java.util.ArrayList<>();
        int start = -1;
        for (int i = 0, n = array.size(); i <= n; i++) {
            boolean missing = i < n && (array.isMissingValue(i) || unreliableAsMissing && array.isValueUnreliable(i));
            if (missing) {
                if (start == -1) start = i;
                continue;
            }
            if (start == -1) continue;
            res.add(new Period(array.getTime(start), array.getTime(i - 1)));
            start = -1;
        }
        return res.toArray(new Period[0]);
    }

    /**
     * How calculateAggregation combines the source values of one destination time step.
     */
    public enum AggregationRule {
        /** the source value at the destination time */
        INSTANTANEOUS,
        MIN,
        MAX,
        MEAN,
        /** the source linearly interpolated at the destination time */
        INTERPOLATE,
        /** the sum */
        ACCUMULATIVE
    }

    /**
     * Sets every time of dst from the values of src in the step that ends at that time, (previous
     * time of dst's time step, time]. Missing source values are skipped; a step without values
     * gets a missing value.
     */
    public static void calculateAggregation(TimeSeriesArray<?> src, AggregationRule rule, TimeSeriesArray<?> dst) {
        if (rule == null) throw new IllegalArgumentException("rule == null");
        TimeStep timeStep = dst.getTimeStep();
        for (int i = 0, n = dst.size(); i < n; i++) {
            long time = dst.getTime(i);
            dst.setValue(i, aggregateStep(src, rule, timeStep.previousTime(time), time));
        }
    }

    private static float aggregateStep(TimeSeriesArray<?> src, AggregationRule rule, long startTime, long endTime) {
        if (rule == AggregationRule.INSTANTANEOUS) {
            int index = src.indexOfTime(endTime);
            return index == -1 || src.isMissingValue(index) ? Float.NaN : src.getValue(index);
        }
        if (rule == AggregationRule.INTERPOLATE) {
            int before = src.lastIndexBeforeOrAtTime(endTime);
            while (before >= 0 && src.isMissingValue(before)) before--;
            if (before == -1) return Float.NaN;
            if (src.getTime(before) == endTime) return src.getValue(before);
            int after = before + 1;
            while (after < src.size() && src.isMissingValue(after)) after++;
            if (after >= src.size()) return Float.NaN;
            long t0 = src.getTime(before);
            long t1 = src.getTime(after);
            float v0 = src.getValue(before);
            return v0 + (src.getValue(after) - v0) * (float) ((double) (endTime - t0) / (t1 - t0));
        }
        int first = src.firstIndexAfterOrAtTime(startTime + 1);
        if (first == -1) return Float.NaN;
        int count = 0;
        double sum = 0;
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        for (int j = first, n = src.size(); j < n && src.getTime(j) <= endTime; j++) {
            if (src.isMissingValue(j)) continue;
            float value = src.getValue(j);
            count++;
            sum += value;
            if (value < min) min = value;
            if (value > max) max = value;
        }
        if (count == 0) return Float.NaN;
        switch (rule) {
            case MIN:
                return min;
            case MAX:
                return max;
            case MEAN:
                return (float) (sum / count);
            default:
                return (float) sum;
        }
    }

    /**
     * (used by GridTimeSeriesReadUtils): the series of arrays as one grid series: with a geometry (one
     * cell per array, in array order, as built from scalar series) a coverage series under the
     * header of the first array holding, at every time of any array, the value of array i in cell
     * i (missing where array i has no value); without a geometry (the arrays hold coverages) the
     * first array. Null when there are no arrays.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static TimeSeriesArray toTimeSeriesGridArray(TimeSeriesArrays arrays, nl.ixvodex.util.coverage.Geometry geometry) {
        if (arrays == null || arrays.isEmpty()) return null;
        if (geometry == null) return arrays.get(0);
        if (geometry.getCellCount() != arrays.size()) throw new IllegalArgumentException("geometry.getCellCount() != arrays.size()");
        java.util.TreeSet<Long> times = new java.util.TreeSet<>();
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            for (int j = 0, m = array.size(); j < m; j++) times.add(array.getTime(j));
        }
        TimeSeriesArray first = arrays.get(0);
        TimeSeriesArray res = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, first.getHeader(), first.getTimeStep(), times.size());
        res.setRequiredGeometry(geometry);
        for (long time : times) {
            float[] values = new float[arrays.size()];
            for (int i = 0; i < values.length; i++) {
                TimeSeriesArray array = arrays.get(i);
                int index = array.indexOfTime(time);
                values[i] = index == -1 || array.isMissingValue(index) ? Float.NaN : array.getValue(index);
            }
            res.putValue(time, new nl.ixvodex.util.coverage.Coverage(geometry, values));
        }
        return res;
    }

    /**
     * (used by GridTimeSeriesReadUtils): as toTimeSeriesGridArray, but coverage arrays (no geometry) are
     * all kept; scalar arrays become the one grid series.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static TimeSeriesArrays toTimeSeriesGridArrays(TimeSeriesArrays arrays, nl.ixvodex.util.coverage.Geometry geometry) {
        if (arrays == null) return null;
        if (geometry == null) return arrays;
        TimeSeriesArray grid = toTimeSeriesGridArray(arrays, geometry);
        if (grid == null) return arrays;
        return new TimeSeriesArrays(grid);
    }

    /**
     * (used by ModifiersCreationUtil): the period from the first to the last time at which modified
     * differs from original (another value, missing against not missing, or a time original lacks),
     * Period.NEVER when they do not differ.
     */
    @SuppressWarnings("rawtypes")
    public static Period getChangedPeriod(TimeSeriesArray modified, TimeSeriesArray original) {
        long first = Long.MAX_VALUE;
        long last = Long.MIN_VALUE;
        for (int i = 0, n = modified.size(); i < n; i++) {
            long time = modified.getTime(i);
            int index = original.indexOfTime(time);
            boolean changed;
            if (index == -1) {
                changed = !modified.isMissingValue(i);
            } else if (modified.isMissingValue(i) || original.isMissingValue(index)) {
                changed = modified.isMissingValue(i) != original.isMissingValue(index);
            } else {
                changed = modified.isScalar() && original.isScalar() && Float.compare(modified.getValue(i), original.getValue(index)) != 0;
            }
            if (!changed) continue;
            if (time < first) first = time;
            if (time > last) last = time;
        }
        if (first == Long.MAX_VALUE) return Period.NEVER;
        return Period.create(first, last);
    }

    /**
     * (used by TimeSeriesView): the period from the first to the last time at which existing holds a
     * non-missing value that array changes (another value, or missing), Period.NEVER when there is
     * none; valueCount[0] gets the number of changed values.
     */
    @SuppressWarnings("rawtypes")
    public static Period getChangesToNonMissingValues(TimeSeriesArray array, TimeSeriesArray existing, int[] valueCount) {
        long first = Long.MAX_VALUE;
        long last = Long.MIN_VALUE;
        int count = 0;
        for (int i = 0, n = existing.size(); i < n; i++) {
            if (existing.isMissingValue(i)) continue;
            long time = existing.getTime(i);
            int index = array.indexOfTime(time);
            if (index == -1) continue;
            boolean changed = array.isMissingValue(index)
                    || (array.isScalar() && Float.compare(array.getValue(index), existing.getValue(i)) != 0);
            if (!changed) continue;
            count++;
            if (time < first) first = time;
            if (time > last) last = time;
        }
        if (valueCount != null && valueCount.length > 0) valueCount[0] = count;
        if (count == 0) return Period.NEVER;
        return Period.create(first, last);
    }

    /**
     * (used by TimeSeriesView): when writing over stored values, keeps in newArray the stored value and
     * flag at every time where existing holds a non-missing value, and the stored flag (with its
     * source) where that flag was set by hand.
     */
    @SuppressWarnings("rawtypes")
    public static void preserveValuesAndManualFlags(TimeSeriesArray newArray, TimeSeriesArray existing) {
        for (int i = 0, n = existing.size(); i < n; i++) {
            int index = newArray.indexOfTime(existing.getTime(i));
            if (index == -1) continue;
            if (!existing.isMissingValue(i) && newArray.isScalar() && existing.isScalar()) {
                newArray.setValue(index, existing.getValue(i));
                newArray.setFlag(index, existing.getFlag(i));
            }
            if (existing.getFlagSource(i) == FlagSource.Bytes.MANUAL) {
                newArray.setFlag(index, existing.getFlag(i));
                newArray.setFlagSource(index, existing.getFlagSource(i));
            }
        }
    }

    /**
     * (used by TimeSeriesView, runs.TimeSeriesBlobs): the array itself when its marshalled form fits in
     * maxByteSize bytes, else consecutive parts split in the middle of their times until each part
     * fits (a part with one time is not split further).
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static TimeSeriesArray[] ensureMaxByteSize(TimeSeriesArray array, long maxByteSize) {
        java.util.List<TimeSeriesArray> res = new java.util.ArrayList<>();
        addPartsWithMaxByteSize(array, maxByteSize, res);
        return res.toArray(new TimeSeriesArray[res.size()]);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void addPartsWithMaxByteSize(TimeSeriesArray array, long maxByteSize, java.util.List<TimeSeriesArray> res) {
        int size = array.size();
        if (size <= 1 || array.marshal(false).length <= maxByteSize) {
            res.add(array);
            return;
        }
        int mid = size / 2;
        TimeSeriesArray first = array.subArray(Period.create(array.getTime(0), array.getTime(mid - 1)));
        TimeSeriesArray second = array.subArray(Period.create(array.getTime(mid), array.getTime(size - 1)));
        first.setForecastTime(array.getForecastTime());
        second.setForecastTime(array.getForecastTime());
        first.setRequiredGeometry(array.getRequiredGeometry());
        second.setRequiredGeometry(array.getRequiredGeometry());
        first.setMarshallValueResolution(array.getMarshallValueResolution());
        second.setMarshallValueResolution(array.getMarshallValueResolution());
        addPartsWithMaxByteSize(first, maxByteSize, res);
        addPartsWithMaxByteSize(second, maxByteSize, res);
    }

    // (used by table fill, statistics): the runs of consecutive indexes in [from, to) that pass test
    private static nl.ixvodex.util.ArraySegmentIterator createIterator(int from, int to, java.util.function.IntPredicate test) {
        int n = Math.max(0, to - from);
        int[] positions = new int[n];
        int[] lengths = new int[n];
        int count = 0;
        for (int i = from; i < to; i++) {
            if (!test.test(i)) continue;
            if (count > 0 && positions[count - 1] + lengths[count - 1] == i) {
                lengths[count - 1]++;
                continue;
            }
            positions[count] = i;
            lengths[count] = 1;
            count++;
        }
        return ArraySegmentIteratorUtils.createSegmentIterator(java.util.Arrays.copyOf(positions, count), java.util.Arrays.copyOf(lengths, count));
    }

    // (used by time series table): the indexes of the given times that array holds, as runs
    public static nl.ixvodex.util.ArraySegmentIterator createTimesIterator(TimeSeriesArray<?> array, long[] times) {
        boolean[] selected = new boolean[array.size()];
        for (long time : times) {
            int index = array.indexOfTime(time);
            if (index != -1) selected[index] = true;
        }
        return createIterator(0, array.size(), i -> selected[i]);
    }

    // (used by time series table): the runs of missing values of array
    public static nl.ixvodex.util.ArraySegmentIterator createMissingIterator(TimeSeriesArray<?> array) {
        return createIterator(0, array.size(), array::isMissingValue);
    }

    // (used by statistics): the runs of indexes in [from, to) whose values are not unreliable: reliable,
    // doubtful or missing
    public static nl.ixvodex.util.ArraySegmentIterator createReliableOrDoubtfulOrMissingSegmentIterator(TimeSeriesArray<?> array, int from, int to) {
        return createIterator(from, to, i -> array.isMissingValue(i) || !array.isValueUnreliable(i));
    }

    // (used by time series table): hands every segment of iterator to filler; true when the filler
    // acted on any of them
    public static boolean fill(TimeSeriesArray<?> array, nl.ixvodex.util.ArraySegmentIterator iterator, TimeSeriesArrayFiller filler) {
        boolean res = false;
        while (iterator.next()) {
            if (filler.fill(array, iterator.getSegmentPos(), iterator.getSegmentLength())) res = true;
        }
        return res;
    }

    // (used by chart axis range): the index of the lowest value in [start, start + length) that is not
    // missing, unreliable values included; -1 when there is none
    public static int indexOfMinIncludeUNRELIABLES(TimeSeriesArray array, int start, int length) {
        int res = -1;
        for (int i = Math.max(start, 0), n = Math.min(start + length, array.size()); i < n; i++) {
            if (array.isMissingValue(i)) continue;
            if (res == -1 || array.getValue(i) < array.getValue(res)) res = i;
        }
        return res;
    }

    // (used by chart axis range and the blob's maximum): as indexOfMinIncludeUNRELIABLES for the highest
    // value; of a grid, the highest cell value of each time
    public static int indexOfMaxIncludeUNRELIABLES(TimeSeriesArray array, int start, int length) {
        int res = -1;
        for (int i = Math.max(start, 0), n = Math.min(start + length, array.size()); i < n; i++) {
            if (array.isMissingValue(i)) continue;
            if (res == -1 || array.getMaxFloatValue(i) > array.getMaxFloatValue(res)) res = i;
        }
        return res;
    }

    // (used by time series table, edit time): moves the value at index, with its flag and comment, to
    // newTime; a value already at newTime is replaced
    public static void setTime(TimeSeriesArray array, int index, long newTime) {
        long time = array.getTime(index);
        if (time == newTime) return;
        byte flag = array.getFlag(index);
        String comment = array.getComment(index);
        if (array.isScalar()) {
            float value = array.getValue(index);
            array.remove(index);
            array.putValue(newTime, value, flag);
        } else if (array.getType() == TimeSeriesArray.Type.COVERAGE) {
            nl.ixvodex.util.coverage.Coverage value = array.getCoverage(index);
            array.remove(index);
            array.putValue(newTime, value, flag);
        } else {
            throw new UnsupportedOperationException("Can not change the time of a " + array.getType() + " value");
        }
        int newIndex = array.indexOfTime(newTime);
        if (comment != null) array.setComment(newIndex, comment);
    }

    // (used by duration curves): the values (with their flags) sorted, ascending or descending, on the
    // times of the series; missing values go to the end
    public static void sortValues(TimeSeriesArray array, boolean ascending) {
        int n = array.size();
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) order[i] = i;
        float[] values = new float[n];
        byte[] flags = new byte[n];
        for (int i = 0; i < n; i++) {
            values[i] = array.getValue(i);
            flags[i] = array.getFlag(i);
        }
        java.util.Arrays.sort(order, (a, b) -> {
            boolean missingA = Float.isNaN(values[a]), missingB = Float.isNaN(values[b]);
            if (missingA || missingB) return Boolean.compare(missingA, missingB);
            return ascending ? Float.compare(values[a], values[b]) : Float.compare(values[b], values[a]);
        });
        for (int i = 0; i < n; i++) {
            array.setValue(i, values[order[i]]);
            array.setFlag(i, flags[order[i]]);
        }
    }

    // (used by statistics aggregation): the series aggregated to timeStep, summed for accumulative
    // parameters and averaged otherwise; an interval with a missing value gives a missing value
    public static TimeSeriesArray createAggregated(TimeSeriesArray source, TimeStep timeStep) {
        TimeSeriesAggregationUtils.AggregationType type = source.getHeader().getParameterType() == ParameterType.ACCUMULATIVE
                ? TimeSeriesAggregationUtils.AggregationType.ACCUMULATION : TimeSeriesAggregationUtils.AggregationType.AVERAGE;
        return TimeSeriesAggregationUtils.createAggregated(source, timeStep, type, false, false, source.getHeader());
    }

    // (used by grid display quality flags): the quality class of every value as a scalar series, in the
    // order of the grid display legend: 0 normal, 1 missing, 2 below and 3 above the detection
    // range, 4 ice, 5 dried, 6 inundated, 7 doubtful, 8 unreliable; a value in more classes gets
    // the highest
    public static TimeSeriesArray toQualityFlags(TimeSeriesArray array) {
        TimeSeriesArray res = new TimeSeriesArray(TimeSeriesArray.Type.SCALAR, array.getHeader(), array.getTimeStep(), array.size());
        for (int i = 0, n = array.size(); i < n; i++) {
            int quality;
            if (array.isMissingValue(i)) {
                quality = 1;
            } else {
                quality = 0;
                byte outOfDetectionRange = array.getOutOfDetectionRangeFlag(i);
                if (outOfDetectionRange == 1) quality = 2;
                if (outOfDetectionRange == 2) quality = 3;
                byte state = array.getState(i);
                if (state == 3) quality = Math.max(quality, 4);
                if (state == 1) quality = Math.max(quality, 5);
                if (state == 2) quality = Math.max(quality, 6);
                if (TimeSeriesArray.isDoubtful(array.getFlag(i))) quality = Math.max(quality, 7);
                if (array.isValueUnreliable(i)) quality = Math.max(quality, 8);
            }
            res.putValue(array.getTime(i), quality, Flag.Bytes.ORIGINAL_RELIABLE);
        }
        return res;
    }

    // (used by grid display modifier flags): 1 for every value changed by hand or by a modifier (value
    // source MANUAL), 0 for the others, as a scalar series
    public static TimeSeriesArray toModifierFlags(TimeSeriesArray array) {
        TimeSeriesArray res = new TimeSeriesArray(TimeSeriesArray.Type.SCALAR, array.getHeader(), array.getTimeStep(), array.size());
        for (int i = 0, n = array.size(); i < n; i++) {
            res.putValue(array.getTime(i), array.getValueSource(i) == ValueSource.Bytes.MANUAL ? 1 : 0, Flag.Bytes.ORIGINAL_RELIABLE);
        }
        return res;
    }

    // (used by grid display quality flags): adds every quality class that occurs in the series
    public static void addAvailableQualityFlags(TimeSeriesArrays arrays, nl.ixvodex.util.IntSet flags) {
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            for (int j = 0, m = array.size(); j < m; j++) {
                float value = array.getValue(j);
                if (!Float.isNaN(value)) flags.add((int) value);
            }
        }
    }

    // (used by grid display): the range of the values from start up to (not including) end that are
    // not missing and not unreliable; of coverages their minimum and maximum; EMPTY when none
    public static nl.ixvodex.util.FloatRange getValueRange(TimeSeriesArray array, int start, int end) {
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        boolean coverage = array.getType() == TimeSeriesArray.Type.COVERAGE;
        for (int i = Math.max(0, start), n = Math.min(end, array.size()); i < n; i++) {
            if (array.isMissingValue(i) || array.isValueUnreliable(i)) continue;
            float low, high;
            if (coverage) {
                nl.ixvodex.util.coverage.Coverage c = array.getCoverage(i);
                if (c == null) continue;
                low = c.getMinValue();
                high = c.getMaxValue();
            } else {
                low = high = array.getValue(i);
            }
            if (!Float.isNaN(low)) min = Math.min(min, low);
            if (!Float.isNaN(high)) max = Math.max(max, high);
        }
        if (min == Float.POSITIVE_INFINITY || max == Float.NEGATIVE_INFINITY) return nl.ixvodex.util.FloatRange.EMPTY;
        return new nl.ixvodex.util.FloatRange(min, max);
    }

    // (used by grid display of scalar series): one coverage series from scalar series at locations: at
    // every time the geometry of that time gets in each cell the value (not unreliable) of the
    // series whose label (e.g. location id) is the cell label; other cells are missing. With
    // useForecastTime the result gets the latest forecast time of the scalar series.
    public static TimeSeriesArray toCoveragesFromScalars(TimeSeriesArrays scalars, java.util.function.LongFunction<nl.ixvodex.util.coverage.Geometry> geometryProvider,
                                                         java.util.function.Function<TimeSeriesHeader, String> labelProvider, TimeSeriesHeader header, boolean useForecastTime) {
        long[] times = scalars.toAllTimesArray();
        TimeStep timeStep = scalars.isEmpty() ? IrregularTimeStep.INSTANCE : scalars.get(0).getTimeStep();
        TimeSeriesArray res = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, header, timeStep, times.length);
        java.util.Map<String, TimeSeriesArray> byLabel = new java.util.HashMap<>();
        long forecastTime = Long.MIN_VALUE;
        for (int i = 0, n = scalars.size(); i < n; i++) {
            TimeSeriesArray array = scalars.get(i);
            byLabel.putIfAbsent(labelProvider.apply(array.getHeader()), array);
            forecastTime = Math.max(forecastTime, array.getForecastTime());
        }
        for (long time : times) {
            nl.ixvodex.util.coverage.Geometry geometry = geometryProvider.apply(time);
            if (geometry == null || geometry.getLabels() == null) continue;
            float[] values = new float[geometry.size()];
            java.util.Arrays.fill(values, Float.NaN);
            for (int cell = 0; cell < values.length; cell++) {
                TimeSeriesArray array = byLabel.get(geometry.getLabel(cell));
                if (array == null) continue;
                int index = array.indexOfTime(time);
                if (index == -1 || array.isMissingValue(index) || array.isValueUnreliable(index)) continue;
                values[cell] = array.getValue(index);
            }
            res.putValue(time, new nl.ixvodex.util.coverage.Coverage(geometry, values));
        }
        if (useForecastTime && forecastTime != Long.MIN_VALUE) res.setForecastTime(forecastTime);
        return res;
    }

    // transformation functions call these helpers on TimeSeriesUtils; the series does the work
    public static void copySingleValueToRange(TimeSeriesArray<?> src, int srcIndex, TimeSeriesArray<?> dst, int start, int length) {
        dst.copySingleValueToRange(src, srcIndex, start, length);
    }

    public static void interpolateLinear(TimeSeriesArray<?> array, int start, int length) {
        array.interpolateLinear(start, length);
    }

    public static boolean fillStartGap(TimeSeriesArray<?> array, TimeSeriesArrayFiller filler) {
        return array.fillStartGap(filler);
    }

    public static boolean fillInnerGaps(TimeSeriesArray<?> array, TimeSeriesArrayFiller filler) {
        return array.fillInnerGaps(filler);
    }

    public static boolean fillEndGap(TimeSeriesArray<?> array, TimeSeriesArrayFiller filler) {
        return array.fillEndGap(filler);
    }

    public static boolean fillCompleteGap(TimeSeriesArray<?> array, TimeSeriesArrayFiller filler) {
        return array.fillCompleteGap(filler);
    }

    // the indices of the count largest (smallest) reliable or doubtful values from start on, in time order;
    // of equal values the earlier comes first
    public static int[] indicesOfLargestReliablesOrDoubtfuls(TimeSeriesArray<?> array, int start, int length, int count) {
        return indicesOfExtremeReliablesOrDoubtfuls(array, start, length, count, true);
    }

    public static int[] indicesOfSmallestReliablesOrDoubtfuls(TimeSeriesArray<?> array, int start, int length, int count) {
        return indicesOfExtremeReliablesOrDoubtfuls(array, start, length, count, false);
    }

    private static int[] indicesOfExtremeReliablesOrDoubtfuls(TimeSeriesArray<?> array, int start, int length, int count, boolean largest) {
        java.util.List<Integer> indices = new java.util.ArrayList<>();
        for (int i = Math.max(start, 0), n = Math.min(start + length, array.size()); i < n; i++) {
            if (!array.isValueUnreliable(i)) indices.add(i);
        }
        java.util.Comparator<Integer> byValue = java.util.Comparator.comparingDouble(i -> array.getValue(i));
        indices.sort(largest ? byValue.reversed() : byValue);
        return indices.subList(0, Math.min(count, indices.size())).stream().mapToInt(Integer::intValue).sorted().toArray();
    }

    // linear interpolation of directions in [lower, upper) (e.g. degrees 0-360) the shorter way round, so 350
    // and 10 give 0 in between; times and flags as interpolateLinear (scalar series)
    public static void interpolateDirectionLinear(TimeSeriesArray<?> array, int start, int length, float lower, float upper) {
        array.interpolateLinear(start, length);
        float range = upper - lower;
        float before = array.getValue(start - 1);
        float difference = array.getValue(start + length) - before;
        if (difference > range / 2) difference -= range;
        else if (difference < -range / 2) difference += range;
        long timeBefore = array.getTime(start - 1);
        double timeSpan = array.getTime(start + length) - timeBefore;
        for (int i = start; i < start + length; i++) {
            float value = (float) (before + difference * (array.getTime(i) - timeBefore) / timeSpan);
            if (value < lower) value += range;
            else if (value >= upper) value -= range;
            array.setValue(i, value);
        }
    }
}

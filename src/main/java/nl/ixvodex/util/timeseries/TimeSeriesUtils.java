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

    /**
     * The index of the largest value that is not missing and not unreliable among the length
     * indices from start (cut off at the ends of the array), or -1 when there is none.
     */
    public static int indexOfMaxReliableOrDoubtful(TimeSeriesArray array, int start, int length) {
        int res = -1;
        for (int i = Math.max(start, 0), n = Math.min(start + length, array.size()); i < n; i++) {
            if (array.isValueUnreliable(i)) continue;
            if (res == -1 || array.getValue(i) > array.getValue(res)) res = i;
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

    // S6 (timeseries statistics MinimumFunction): as indexOfMaxReliableOrDoubtful, for the smallest
    // value
    public static int indexOfMinReliableOrDoubtful(TimeSeriesArray array, int start, int length) {
        int res = -1;
        for (int i = Math.max(start, 0), n = Math.min(start + length, array.size()); i < n; i++) {
            if (array.isValueUnreliable(i)) continue;
            if (res == -1 || array.getValue(i) < array.getValue(res)) res = i;
        }
        return res;
    }
}

package nl.ixvodex.util.timeseries;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TimeZone;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.io.Serializer;

/**
 * An ordered list of time series arrays whose headers are all of one header class.
 */
public class TimeSeriesArrays<H extends TimeSeriesHeader> implements Iterable<TimeSeriesArray<H>> {
    private final Class<? extends TimeSeriesHeader> headerClass;
    private TimeSeriesArray<H>[] arrays;
    private int size = 0;

    @SuppressWarnings("unchecked")
    public TimeSeriesArrays(Class<? extends TimeSeriesHeader> headerClass, int capacity) {
        if (headerClass == null) throw new IllegalArgumentException("headerClass == null");
        if (capacity < 0) throw new IllegalArgumentException("capacity < 0");
        this.headerClass = headerClass;
        this.arrays = new TimeSeriesArray[capacity];
    }

    /**
     * One array; the header class is the class of its header.
     */
    public TimeSeriesArrays(TimeSeriesArray<H> array) {
        this(array.getHeader().getClass(), 1);
        add(array);
    }

    // (used by ModifiersDisplayUtil, CoverageLayerTimeSeries): the given arrays; the header class is the
    // most specific class their headers share (TimeSeriesHeader when there are none)
    public TimeSeriesArrays(TimeSeriesArray<H>[] arrays) {
        this(commonHeaderClass(arrays), arrays.length);
        addAll(arrays);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends TimeSeriesHeader> commonHeaderClass(TimeSeriesArray<?>[] arrays) {
        Class<?> common = null;
        for (TimeSeriesArray<?> array : arrays) {
            Class<?> headerClass = array.getHeader().getClass();
            if (common == null) common = headerClass;
            while (!common.isAssignableFrom(headerClass)) common = common.getSuperclass();
        }
        if (common == null || !TimeSeriesHeader.class.isAssignableFrom(common)) return TimeSeriesHeader.class;
        return (Class<? extends TimeSeriesHeader>) common;
    }

    public Class<? extends TimeSeriesHeader> getHeaderClass() {
        return headerClass;
    }

    public void applyDefaultValueResolution() {
        for (int i = 0, n = size(); i < n; i++) get(i).applyDefaultValueResolution();
    }

    /**
     * The period of each array, in order.
     */
    public Period[] getPeriods() {
        Period[] res = new Period[size()];
        for (int i = 0; i < res.length; i++) res[i] = get(i).getPeriod();
        return res;
    }

    /**
     * Keeps of array i only the values in periods[i].
     */
    public void remainPeriods(Period[] periods) {
        if (periods.length != size()) throw new IllegalArgumentException("periods.length != size()");
        for (int i = 0; i < periods.length; i++) get(i).remainPeriod(periods[i]);
    }

    // (used by TimeSeriesViewUtils): whether the predicate holds for any of the arrays
    public boolean anyMatch(java.util.function.Predicate<? super TimeSeriesArray<H>> predicate) {
        for (int i = 0, n = size(); i < n; i++) {
            if (predicate.test(get(i))) return true;
        }
        return false;
    }

    public int size() {
        return size;
    }

    /**
     * The number of values (time steps) of all arrays together.
     */
    public int valueCount() {
        int res = 0;
        for (int i = 0; i < size; i++) {
            res += arrays[i].size();
        }
        return res;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public TimeSeriesArray<H> get(int index) {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        return arrays[index];
    }

    /**
     * Removes all arrays.
     */
    public void clear() {
        Arrays.fill(arrays, 0, size, null);
        size = 0;
    }

    public void add(TimeSeriesArray<H> array) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (!headerClass.isInstance(array.getHeader()))
            throw new IllegalArgumentException("Header " + array.getHeader().getClass().getName() + " is not a " + headerClass.getName());
        if (size == arrays.length) arrays = Arrays.copyOf(arrays, size * 3 / 2 + 1);
        arrays[size++] = array;
    }

    public void addAll(TimeSeriesArrays<? extends H> arrays) {
        for (int i = 0, n = arrays.size(); i < n; i++) {
            @SuppressWarnings("unchecked")
            TimeSeriesArray<H> array = (TimeSeriesArray<H>) arrays.get(i);
            add(array);
        }
    }

    public void addAll(TimeSeriesArray<H>[] arrays) {
        for (TimeSeriesArray<H> array : arrays) add(array);
    }

    /**
     * The index of the first array with a header equal to header, or -1.
     */
    public int indexOf(TimeSeriesHeader header) {
        for (int i = 0; i < size; i++) {
            if (arrays[i].getHeader().equals(header)) return i;
        }
        return -1;
    }

    /**
     * The first array with a header equal to header, or null.
     */
    public TimeSeriesArray<H> get(TimeSeriesHeader header) {
        int index = indexOf(header);
        return index == -1 ? null : arrays[index];
    }

    public boolean containsHeader(TimeSeriesHeader header) {
        return indexOf(header) != -1;
    }

    public TimeSeriesArray<H>[] toArray() {
        return Arrays.copyOf(arrays, size);
    }

    @Override
    public Iterator<TimeSeriesArray<H>> iterator() {
        return Arrays.asList(toArray()).iterator();
    }

    public boolean containsScalars() {
        for (int i = 0; i < size; i++) {
            if (arrays[i].isScalar()) return true;
        }
        return false;
    }

    public boolean containsCoverages() {
        for (int i = 0; i < size; i++) {
            if (arrays[i].isCoverage()) return true;
        }
        return false;
    }

    // (used by forecast mixer)
    public boolean containsScalarMaps() {
        for (int i = 0; i < size; i++) {
            if (arrays[i].getType() == TimeSeriesArray.Type.SCALAR_MAP) return true;
        }
        return false;
    }

    // (used by forecast mixer): the arrays for which the predicate holds, in the same order; this
    // instance itself when it holds for all
    public TimeSeriesArrays<H> filterIfNeeded(java.util.function.Predicate<? super TimeSeriesArray<H>> predicate) {
        TimeSeriesArrays<H> res = new TimeSeriesArrays<H>(headerClass, size);
        for (int i = 0; i < size; i++) if (predicate.test(arrays[i])) res.add(arrays[i]);
        return res.size() == size ? this : res;
    }

    public boolean containsScalarsAndCoverages() {
        return containsScalars() && containsCoverages();
    }

    /**
     * The type all arrays share; null when empty or when the types differ.
     */
    public TimeSeriesArray.Type getCommonType() {
        if (size == 0) return null;
        TimeSeriesArray.Type res = arrays[0].getType();
        for (int i = 1; i < size; i++) {
            if (arrays[i].getType() != res) return null;
        }
        return res;
    }

    /**
     * The time step all arrays share; null when empty or when the steps differ.
     */
    public TimeStep getCommonTimeStep() {
        if (size == 0) return null;
        TimeStep res = arrays[0].getTimeStep();
        for (int i = 1; i < size; i++) {
            if (!arrays[i].getTimeStep().equals(res)) return null;
        }
        return res;
    }

    /**
     * The location id all headers share; null when empty or when the ids differ.
     */
    public String getCommonLocationId() {
        if (size == 0) return null;
        String res = arrays[0].getHeader().getLocationId();
        for (int i = 1; i < size; i++) {
            if (!arrays[i].getHeader().locationIdEquals(res)) return null;
        }
        return res;
    }

    /**
     * The parameter id of all arrays when they share one, else null (also when empty).
     */
    public String getCommonParameterId() {
        if (size == 0) return null;
        String res = arrays[0].getHeader().getParameterId();
        for (int i = 1; i < size; i++) {
            if (!arrays[i].getHeader().parameterIdEquals(res)) return null;
        }
        return res;
    }

    /**
     * From the first time to the last time of all arrays; Period.NEVER when they hold no time.
     */
    public Period getPeriod() {
        Period res = null;
        for (int i = 0; i < size; i++) {
            if (arrays[i].isEmpty()) continue;
            res = res == null ? arrays[i].getPeriod() : res.join(arrays[i].getPeriod());
        }
        return res == null ? Period.NEVER : res;
    }

    /**
     * Every time of every array once, sorted.
     */
    public long[] toAllTimesArray() {
        int total = 0;
        for (int i = 0; i < size; i++) total += arrays[i].size();
        long[] res = new long[total];
        int pos = 0;
        for (int i = 0; i < size; i++) {
            for (int j = 0, n = arrays[i].size(); j < n; j++) res[pos++] = arrays[i].getTime(j);
        }
        Arrays.sort(res);
        int unique = 0;
        for (int i = 0; i < res.length; i++) {
            if (unique == 0 || res[unique - 1] != res[i]) res[unique++] = res[i];
        }
        return Arrays.copyOf(res, unique);
    }

    /**
     * As toAllTimesArray, without the times of texts marked deleted (see TimeSeriesArray.markDeleted).
     */
    public long[] toAllNonDeletedTimesArray() {
        long[] res = toAllTimesArray();
        int n = 0;
        for (long time : res) {
            boolean deleted = true;
            for (int i = 0; i < size && deleted; i++) {
                int index = arrays[i].indexOfTime(time);
                deleted = index == -1 || arrays[i].getType() == TimeSeriesArray.Type.TEXT && arrays[i].getText(index) == null;
            }
            if (!deleted) res[n++] = time;
        }
        return Arrays.copyOf(res, n);
    }

    /**
     * The times of toAllTimesArray inside period, both ends included.
     */
    public long[] getTimes(Period period) {
        long[] times = toAllTimesArray();
        int from = 0, to = times.length;
        while (from < to && times[from] < period.getStartTime()) from++;
        while (to > from && times[to - 1] > period.getEndTime()) to--;
        return Arrays.copyOfRange(times, from, to);
    }

    /**
     * Writes the arrays to file with the serializer, times in timeZone.
     */
    /** Writes the arrays to file with the serializer, times in GMT. */
    public void write(File file, Serializer<TimeSeriesContent> serializer) throws IOException {
        write(file, serializer, TimeZone.getTimeZone("GMT"));
    }

    public void write(File file, Serializer<TimeSeriesContent> serializer, TimeZone timeZone) throws IOException {
        SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(this);
        content.setDefaultTimeZone(timeZone);
        FileUtils.write(file, content, serializer);
    }

    public int countUniqueTimes() {
        return toAllTimesArray().length;
    }

    /**
     * Those of times at which every array holds a value that is not missing and not unreliable.
     */
    public long[] remainReliableOrDoubtfulAvailableTimes(long[] times) {
        long[] res = new long[times.length];
        int count = 0;
        for (long time : times) {
            boolean available = true;
            for (int i = 0; i < size && available; i++) {
                int index = arrays[i].indexOfTime(time);
                available = index != -1 && !arrays[i].isValueUnreliable(index);
            }
            if (available) res[count++] = time;
        }
        return Arrays.copyOf(res, count);
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (i > 0) res.append(", ");
            res.append(arrays[i].getHeader());
        }
        return res.toString();
    }

    // (used by general adapter): the arrays with a value that is not missing, in the same order
    public TimeSeriesArrays<H> getNonEmpty() {
        TimeSeriesArrays<H> res = new TimeSeriesArrays<H>(headerClass, size);
        for (int i = 0; i < size; i++) if (arrays[i].containsNonMissingValue()) res.add(arrays[i]);
        return res;
    }

    // (used by revalidation): drops the arrays that hold only missing values, the others keep their order
    public void removeCompletelyMissing() {
        int n = 0;
        for (int i = 0; i < size; i++) if (!arrays[i].isCompletelyMissing()) arrays[n++] = arrays[i];
        for (int i = n; i < size; i++) arrays[i] = null;
        size = n;
    }

    // (used by verificationanalysis data tabs): drops the arrays without time steps, the others keep their order
    public void removeEmpty() {
        int n = 0;
        for (int i = 0; i < size; i++) if (!arrays[i].isEmpty()) arrays[n++] = arrays[i];
        for (int i = n; i < size; i++) arrays[i] = null;
        size = n;
    }

    // (used by general adapter): the arrays with a reliable or doubtful value, in the same order
    public TimeSeriesArrays<H> getWithAnyDoubtfulOrReliableValue() {
        TimeSeriesArrays<H> res = new TimeSeriesArrays<H>(headerClass, size);
        for (int i = 0; i < size; i++) if (arrays[i].containsReliableOrDoubtFulValue()) res.add(arrays[i]);
        return res;
    }

    // (used by report, table and export): each array cut to period, in the same order
    public TimeSeriesArrays<H> subArrays(Period period) {
        TimeSeriesArrays<H> res = new TimeSeriesArrays<H>(headerClass, size);
        for (int i = 0; i < size; i++) res.add(arrays[i].subArray(period));
        return res;
    }

    // (used by export, secondary validation): true when every array holds the same times; also for none
    // or one array
    public boolean timesEqualsForAll() {
        if (size < 2) return true;
        long[] times = arrays[0].toTimesArray();
        for (int i = 1; i < size; i++) {
            if (!Arrays.equals(times, arrays[i].toTimesArray())) return false;
        }
        return true;
    }

    // (used by chart's grid class breaks): the smallest value of all arrays that is not missing and
    // not unreliable; NaN when there is none
    public float getMinReliableOrDoubtful() {
        float res = Float.NaN;
        for (int i = 0; i < size; i++) {
            float value = arrays[i].getMinReliableOrDoubtful();
            if (!Float.isNaN(value) && !(value >= res)) res = value;
        }
        return res;
    }

    public float getMaxReliableOrDoubtful() {
        float res = Float.NaN;
        for (int i = 0; i < size; i++) {
            float value = arrays[i].getMaxReliableOrDoubtful();
            if (!Float.isNaN(value) && !(value <= res)) res = value;
        }
        return res;
    }

    // (used by the barrier decision support): the largest value of all arrays, missing values
    // skipped; NaN when there is none
    public float getMaxFloatValue() {
        float res = Float.NaN;
        for (int i = 0; i < size; i++) {
            float value = arrays[i].getMaxFloatValue();
            if (!Float.isNaN(value) && !(value <= res)) res = value;
        }
        return res;
    }

    public float getMinFloatValue() {
        float res = Float.NaN;
        for (int i = 0; i < size; i++) {
            float value = arrays[i].getMinFloatValue(0, arrays[i].size(), true);
            if (!Float.isNaN(value) && !(value >= res)) res = value;
        }
        return res;
    }

    // (used by chart's object tables): true when at least one array is a series of rating curves
    public boolean containsRatingCurve() {
        for (int i = 0; i < size; i++) {
            if (arrays[i].isRatingCurve()) return true;
        }
        return false;
    }

    // (used by chart's tables): true when at least one array has a time step that is not equidistant
    public boolean containsNonEquidistantTimeStep() {
        for (int i = 0; i < size; i++) {
            if (!arrays[i].getTimeStep().isEquidistant()) return true;
        }
        return false;
    }

    // (used by chart's tables): true when at least one array has a time step that is not regular
    public boolean containsIrregularTimeStep() {
        for (int i = 0; i < size; i++) {
            if (!arrays[i].getTimeStep().isRegular()) return true;
        }
        return false;
    }

    // (used by the high/low surge editor): true when at least one array has a regular time step
    public boolean containsRegularTimeStep() {
        for (int i = 0; i < size; i++) {
            if (arrays[i].getTimeStep().isRegular()) return true;
        }
        return false;
    }

    // (used by chart's TimeSeriesTableBean): replaces the array at index
    public void set(int index, TimeSeriesArray<H> array) {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        if (array == null) throw new IllegalArgumentException("array == null");
        if (!headerClass.isInstance(array.getHeader()))
            throw new IllegalArgumentException("Header " + array.getHeader().getClass().getName() + " is not a " + headerClass.getName());
        arrays[index] = array;
    }

    // (used by transformation): true when at least one array has an equidistant time step
    public boolean containsEquidistantTimeStep() {
        for (int i = 0; i < size; i++) {
            if (arrays[i].getTimeStep().isEquidistant()) return true;
        }
        return false;
    }

    // (used by general adapter): the times of every array moved by delay
    public void applyDelay(long delay) {
        for (int i = 0; i < size; i++) arrays[i].applyDelay(delay);
    }

    // (used by interpolation): true when at least one array holds a value that is not missing
    public boolean containsArrayWithNoneMissingValue() {
        for (int i = 0; i < size; i++) {
            if (arrays[i].containsNonMissingValue()) return true;
        }
        return false;
    }

    // (used by interpolation): a missing value at time in every array
    public void putMissing(long time) {
        for (int i = 0; i < size; i++) arrays[i].putMissingValue(time);
    }

    // (used by interpolation): buffer[i] gets the scalar value of array i at the index, for arrays
    // that all hold the same times
    public void read(int index, float[] buffer) {
        for (int i = 0; i < size; i++) buffer[i] = arrays[i].getValue(index);
    }

    // (used by interpolation): buffer[i] gets the scalar value of array i at time, NaN when array i
    // does not hold the time
    public void read(long time, float[] buffer) {
        for (int i = 0; i < size; i++) {
            int index = arrays[i].indexOfTime(time);
            buffer[i] = index == -1 ? Float.NaN : arrays[i].getValue(index);
        }
    }

    // (used by interpolation): the earliest forecast time of the arrays, Long.MIN_VALUE for none
    public long getEarliestForecastTime() {
        long res = Long.MAX_VALUE;
        for (int i = 0; i < size; i++) res = Math.min(res, arrays[i].getForecastTime());
        return size == 0 ? Long.MIN_VALUE : res;
    }

    // (used by grid display): runs consumer on every array that passes the predicate
    public void forEachWhere(java.util.function.Predicate<? super TimeSeriesArray<H>> predicate, java.util.function.Consumer<? super TimeSeriesArray<H>> consumer) {
        for (int i = 0; i < size; i++) {
            if (predicate.test(arrays[i])) consumer.accept(arrays[i]);
        }
    }

    /**
     * Makes one series from another.
     */
    public interface Converter {
        TimeSeriesArray convert(TimeSeriesArray array);
    }

    // (used by grid display flags): every series converted, in the same order
    @SuppressWarnings({"rawtypes", "unchecked"})
    public TimeSeriesArrays convert(Converter converter) {
        TimeSeriesArrays res = new TimeSeriesArrays(headerClass, size);
        for (int i = 0; i < size; i++) res.add(converter.convert(arrays[i]));
        return res;
    }

    // (used by grid display): the first comment any series holds at time, null when none does
    public String getFirstCommentAtTime(long time) {
        for (int i = 0; i < size; i++) {
            int index = arrays[i].indexOfTime(time);
            if (index == -1) continue;
            String comment = arrays[i].getComment(index);
            if (comment != null) return comment;
        }
        return null;
    }
}

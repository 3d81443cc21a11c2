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

    public Class<? extends TimeSeriesHeader> getHeaderClass() {
        return headerClass;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public TimeSeriesArray<H> get(int index) {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        return arrays[index];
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
}

package nl.ixvodex.util.timeseries;

import java.util.Arrays;
import java.util.Comparator;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.scalars.ScalarMap;

/**
 * The times, values, flags and comments of one time series, sorted on time with each time once.
 * A scalar series keeps float values (missing is NaN), the other types keep an object per time
 * (a Coverage for coverages; missing is null). With a regular time step (equidistant or times of
 * day) every time is a valid time of the step and the times follow each other without gaps:
 * putting a value after the last time fills the times between with missing values. With a
 * nonequidistant step any time can be put.
 */
public class TimeSeriesArray<H extends TimeSeriesHeader> implements Cloneable {

    public enum Type {
        SCALAR, SCALAR_MAP, COVERAGE, RATING_CURVE, SPECTRUM, TEXT
    }

    /**
     * Latest forecast first, then latest start time, then highest ensemble member index; arrays
     * that tie on all three are kept apart by identity.
     */
    public static final Comparator<TimeSeriesArray> ON_FORECAST_TIME = new Comparator<TimeSeriesArray>() {
        public int compare(final TimeSeriesArray a, final TimeSeriesArray b) {
            final long aTime = a.getHeader().getForecastTime();
            final long bTime = b.getHeader().getForecastTime();
            if (aTime != bTime) return (aTime < bTime) ? 1 : -1;

            final long aStart = a.isEmpty() ? Long.MIN_VALUE : a.getStartTime();
            final long bStart = b.isEmpty() ? Long.MIN_VALUE : b.getStartTime();
            if (aStart != bStart) return (aStart < bStart) ? 1 : -1;

            final int aMember = a.getHeader().getEnsembleMemberIndex();
            final int bMember = b.getHeader().getEnsembleMemberIndex();
            if (aMember != bMember) return (aMember < bMember) ? 1 : -1;

            final int aCode = System.identityHashCode(a);
            final int bCode = System.identityHashCode(b);
            return (aCode < bCode) ? -1 : (aCode > bCode) ? 1 : 0;
        }
    };

    private static final long[] NO_TIMES = new long[0];

    private final Type type;
    private final H header;
    private final TimeStep timeStep;

    // package visible: TimeSeriesFillers reads it
    int size = 0;
    private long[] times;
    /**
     * Values of a scalar series; null for the other types.
     */
    float[] floatValues;
    /**
     * Values of the other types; null for a scalar series.
     */
    private Object[] objectValues;
    private byte[] flags;
    // Created on first use, most series have none of these
    private String[] comments = null;
    private byte[] outOfDetectionRanges = null;
    private byte[] valueSources = null;

    private Geometry requiredGeometry = null;
    private float defaultValueResolution = 0f;

    public TimeSeriesArray(H header) {
        this(Type.SCALAR, header, header.getTimeStep(), 10);
    }

    public TimeSeriesArray(H header, TimeStep timeStep) {
        this(Type.SCALAR, header, timeStep, 10);
    }

    public TimeSeriesArray(H header, TimeStep timeStep, int capacity) {
        this(Type.SCALAR, header, timeStep, capacity);
    }

    public TimeSeriesArray(Type type, H header, TimeStep timeStep, int capacity) {
        if (type == null) throw new IllegalArgumentException("type == null");
        if (header == null) throw new IllegalArgumentException("header == null");
        if (capacity < 0) throw new IllegalArgumentException("capacity < 0");
        this.type = type;
        this.header = header;
        // A header without time step, e.g. a TextHeader, gives a nonequidistant series
        this.timeStep = timeStep == null ? IrregularTimeStep.INSTANCE : timeStep;
        this.times = capacity == 0 ? NO_TIMES : new long[capacity];
        if (type == Type.SCALAR) floatValues = new float[capacity];
        else objectValues = new Object[capacity];
        flags = new byte[capacity];
    }

    /**
     * A copy of the times, values, flags and comments of array under another header.
     */
    public TimeSeriesArray(H header, TimeSeriesArray<?> array) {
        this(array.type, header, array.timeStep, array.size);
        array.copyTo(this);
    }

    /**
     * A copy of array.
     */
    public TimeSeriesArray(TimeSeriesArray<H> array) {
        this(array.header, array);
    }

    private void copyTo(TimeSeriesArray<?> res) {
        res.size = size;
        System.arraycopy(times, 0, res.times, 0, size);
        if (floatValues != null) System.arraycopy(floatValues, 0, res.floatValues, 0, size);
        else System.arraycopy(objectValues, 0, res.objectValues, 0, size);
        System.arraycopy(flags, 0, res.flags, 0, size);
        if (comments != null) res.comments = Arrays.copyOf(comments, res.times.length);
        if (outOfDetectionRanges != null) res.outOfDetectionRanges = Arrays.copyOf(outOfDetectionRanges, res.times.length);
        if (valueSources != null) res.valueSources = Arrays.copyOf(valueSources, res.times.length);
        res.requiredGeometry = requiredGeometry;
        res.defaultValueResolution = defaultValueResolution;
    }

    @Override
    public TimeSeriesArray<H> clone() {
        return new TimeSeriesArray<>(this);
    }

    public <R extends TimeSeriesHeader> TimeSeriesArray<R> clone(R header) {
        return new TimeSeriesArray<>(header, this);
    }

    public Type getType() {
        return type;
    }

    public boolean isScalar() {
        return type == Type.SCALAR;
    }

    public boolean isCoverage() {
        return type == Type.COVERAGE;
    }

    public H getHeader() {
        return header;
    }

    public TimeStep getTimeStep() {
        return timeStep;
    }

    public long getForecastTime() {
        return header.getForecastTime();
    }

    public Geometry getRequiredGeometry() {
        return requiredGeometry;
    }

    public float getDefaultValueResolution() {
        return defaultValueResolution;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public long getTime(int index) {
        checkIndex(index);
        return times[index];
    }

    public long getStartTime() {
        if (size == 0) throw new IllegalStateException("Time series is empty");
        return times[0];
    }

    public long getEndTime() {
        if (size == 0) throw new IllegalStateException("Time series is empty");
        return times[size - 1];
    }

    /**
     * From the first to the last time; Period.NEVER when empty.
     */
    public Period getPeriod() {
        if (size == 0) return Period.NEVER;
        return new Period(times[0], times[size - 1]);
    }

    public long[] toTimesArray() {
        return Arrays.copyOf(times, size);
    }

    /**
     * The index of time, or -1 when the series does not hold it.
     */
    public int indexOfTime(long time) {
        int index = Arrays.binarySearch(times, 0, size, time);
        return index < 0 ? -1 : index;
    }

    public boolean containsTime(long time) {
        return indexOfTime(time) != -1;
    }

    // ---------------------------------------------------------------- values

    public float getValue(int index) {
        checkIndex(index);
        if (floatValues == null) throw new IllegalStateException("Not a scalar time series " + header);
        return floatValues[index];
    }

    /**
     * The value at index: a Float for a scalar series, else the stored object.
     */
    public Object get(int index) {
        checkIndex(index);
        if (floatValues != null) return floatValues[index];
        return objectValues[index];
    }

    public Coverage getCoverage(int index) {
        checkIndex(index);
        if (type != Type.COVERAGE) throw new IllegalStateException("Not a coverage time series " + header);
        return (Coverage) objectValues[index];
    }

    public ScalarMap getScalarMap(int index) {
        checkIndex(index);
        if (type != Type.SCALAR_MAP) throw new IllegalStateException("Not a scalar map time series " + header);
        return (ScalarMap) objectValues[index];
    }

    public boolean isMissingValue(int index) {
        checkIndex(index);
        if (floatValues != null) return Float.isNaN(floatValues[index]);
        return objectValues[index] == null;
    }

    public int countMissings() {
        int res = 0;
        for (int i = 0; i < size; i++) {
            if (isMissingValue(i)) res++;
        }
        return res;
    }

    public boolean isCompletelyMissing() {
        return countMissings() == size;
    }

    public boolean containsNonMissingValue() {
        return countMissings() < size;
    }

    /**
     * The first index at or after start with a missing value, or -1.
     */
    public int indexOfMissing(int start) {
        for (int i = Math.max(start, 0); i < size; i++) {
            if (isMissingValue(i)) return i;
        }
        return -1;
    }

    /**
     * The first index at or after start with a value that is not missing and not unreliable, or
     * -1.
     */
    public int indexOfReliableOrDoubtful(int start) {
        for (int i = Math.max(start, 0); i < size; i++) {
            if (!isMissingValue(i) && !isValueUnreliable(i)) return i;
        }
        return -1;
    }

    /**
     * The first index at or after start with a value that is not missing, or -1.
     */
    public int indexOfNonMissing(int start) {
        for (int i = Math.max(start, 0); i < size; i++) {
            if (!isMissingValue(i)) return i;
        }
        return -1;
    }

    /**
     * The largest value that is not missing and not unreliable, or NaN when there is none.
     */
    public float getMaxReliableOrDoubtful() {
        float max = Float.NaN;
        for (int i = 0; i < size; i++) {
            if (isValueUnreliable(i)) continue;
            float value = getValue(i);
            if (Float.isNaN(max) || value > max) max = value;
        }
        return max;
    }

    /**
     * The mean of the values that are not missing among count values from start, or NaN when
     * there is none.
     */
    public float getMeanFloatValue(int start, int count) {
        double sum = 0;
        int n = 0;
        for (int i = start; i < start + count; i++) {
            if (isMissingValue(i)) continue;
            sum += getValue(i);
            n++;
        }
        return n == 0 ? Float.NaN : (float) (sum / n);
    }

    /**
     * The last index with a value that is not missing and not unreliable, or -1.
     */
    public int lastIndexOfReliableOrDoubtful() {
        for (int i = size - 1; i >= 0; i--) {
            if (!isValueUnreliable(i)) return i;
        }
        return -1;
    }

    /**
     * Hands the missing values before the first value that is not missing to filler; nothing
     * when the series starts with a value or holds none. Returns what filler returns.
     */
    public boolean fillStartGap(TimeSeriesArrayFiller filler) {
        int first = indexOfNonMissing(0);
        if (first <= 0) return false;
        return filler.fill(this, 0, first);
    }

    /**
     * Hands every run of missing values that has a value on both sides to filler; true when
     * filler returned true for any of them.
     */
    public boolean fillInnerGaps(TimeSeriesArrayFiller filler) {
        boolean res = false;
        int i = indexOfNonMissing(0);
        if (i == -1) return false;
        while (true) {
            int gapStart = indexOfMissing(i);
            if (gapStart == -1) return res;
            int gapEnd = indexOfNonMissing(gapStart);
            if (gapEnd == -1) return res;
            res |= filler.fill(this, gapStart, gapEnd - gapStart);
            i = gapEnd;
        }
    }

    /**
     * Sets the value at index; a missing slot that gets a value becomes ORIGINAL_RELIABLE, a value
     * that becomes NaN gets ORIGINAL_MISSING, as put does.
     */
    public void setValue(int index, float value) {
        checkIndex(index);
        if (floatValues == null) throw new IllegalStateException("Not a scalar time series " + header);
        floatValues[index] = value;
        if (Float.isNaN(value)) flags[index] = Flag.Bytes.ORIGINAL_MISSING;
        else if (flags[index] == Flag.Bytes.ORIGINAL_MISSING) flags[index] = Flag.Bytes.ORIGINAL_RELIABLE;
    }

    /**
     * value * multiplier + increment for every value that is not missing.
     */
    public void applyUnitConversion(float multiplier, float increment) {
        if (floatValues == null) throw new IllegalStateException("Not a scalar time series " + header);
        for (int i = 0; i < size; i++) {
            if (Float.isNaN(floatValues[i])) continue;
            floatValues[i] = floatValues[i] * multiplier + increment;
        }
    }

    // ---------------------------------------------------------------- flags and other attributes

    public byte getFlag(int index) {
        checkIndex(index);
        return flags[index];
    }

    public void setFlag(int index, byte flag) {
        checkIndex(index);
        flags[index] = flag;
    }

    /**
     * The name of the flag, e.g. ORIGINAL_RELIABLE.
     */
    public String getFlagString(int index) {
        return Flag.get(getFlag(index)).name();
    }

    /**
     * True for the unreliable flags and for a missing value.
     */
    public boolean isValueUnreliable(int index) {
        byte flag = getFlag(index);
        return flag >= Flag.Bytes.ORIGINAL_UNRELIABLE || isMissingValue(index);
    }

    public String getComment(int index) {
        checkIndex(index);
        return comments == null ? null : comments[index];
    }

    public void setComment(int index, String comment) {
        checkIndex(index);
        if (comments == null) {
            if (comment == null) return;
            comments = new String[times.length];
        }
        comments[index] = comment;
    }

    /**
     * Joins comment to an existing comment with a space.
     */
    public void addComment(int index, String comment) {
        if (comment == null) return;
        String current = getComment(index);
        setComment(index, current == null ? comment : current + ' ' + comment);
    }

    public byte getOutOfDetectionRangeFlag(int index) {
        checkIndex(index);
        return outOfDetectionRanges == null ? OutOfDetectionRangeFlag.Bytes.INSIDE_DETECTION_RANGE : outOfDetectionRanges[index];
    }

    public void setOutOfDetectionRange(int index, byte outOfDetectionRangeFlag) {
        checkIndex(index);
        if (outOfDetectionRanges == null) {
            if (outOfDetectionRangeFlag == OutOfDetectionRangeFlag.Bytes.INSIDE_DETECTION_RANGE) return;
            outOfDetectionRanges = new byte[times.length];
        }
        outOfDetectionRanges[index] = outOfDetectionRangeFlag;
    }

    public byte getValueSource(int index) {
        checkIndex(index);
        return valueSources == null ? ValueSource.Bytes.AUTOMATIC : valueSources[index];
    }

    public void setValueSource(int index, byte valueSource) {
        checkIndex(index);
        if (valueSources == null) {
            if (valueSource == ValueSource.Bytes.AUTOMATIC) return;
            valueSources = new byte[times.length];
        }
        valueSources[index] = valueSource;
    }

    // ---------------------------------------------------------------- put

    /**
     * Puts a value at time with the ORIGINAL_RELIABLE flag, ORIGINAL_MISSING when it is NaN.
     */
    public void putValue(long time, float value) {
        putValue(time, value, Float.isNaN(value) ? Flag.Bytes.ORIGINAL_MISSING : Flag.Bytes.ORIGINAL_RELIABLE);
    }

    public void putValue(long time, float value, byte flag) {
        if (floatValues == null) throw new IllegalStateException("Can not put float into " + header);
        int index = indexForPut(time);
        floatValues[index] = value;
        flags[index] = flag;
    }

    public void put(long time, float value) {
        putValue(time, value);
    }

    public void putOriginal(long time, float value) {
        putValue(time, value);
    }

    /**
     * Puts a value at time with the ORIGINAL_RELIABLE flag, ORIGINAL_MISSING when it is null.
     */
    public void putValue(long time, Coverage value) {
        putValue(time, value, value == null ? Flag.Bytes.ORIGINAL_MISSING : Flag.Bytes.ORIGINAL_RELIABLE);
    }

    public void putValue(long time, Coverage value, byte flag) {
        putObject(time, value, flag);
    }

    public void putOriginal(long time, Coverage value) {
        putValue(time, value);
    }

    public void putScalarMap(long time, ScalarMap value, byte flag) {
        if (type != Type.SCALAR_MAP) throw new IllegalStateException("Not a scalar map time series " + header);
        putObject(time, value, flag);
    }

    /**
     * Puts the values as a coverage on geometry.
     */
    public void putValue(long time, float[] values, Geometry geometry) {
        putValue(time, new Coverage(geometry, values));
    }

    public void putOriginal(long time, float[] values, Geometry geometry) {
        putValue(time, values, geometry);
    }

    private void putObject(long time, Object value, byte flag) {
        if (objectValues == null) throw new IllegalStateException("Can not put " + type + " value into scalar " + header);
        int index = indexForPut(time);
        objectValues[index] = value;
        flags[index] = flag;
    }

    /**
     * Puts a missing value at time with the ORIGINAL_MISSING flag.
     */
    public void putOriginalMissingValue(long time) {
        int index = indexForPut(time);
        setMissing(index);
        flags[index] = Flag.Bytes.ORIGINAL_MISSING;
    }

    /**
     * Makes the value at time missing; a time that was already there keeps its flag, a new time
     * gets ORIGINAL_MISSING.
     */
    public void putMissingValue(long time) {
        if (containsTime(time)) {
            setMissing(indexOfTime(time));
            return;
        }
        putOriginalMissingValue(time);
    }

    private void setMissing(int index) {
        if (floatValues != null) floatValues[index] = Float.NaN;
        else objectValues[index] = null;
    }

    /**
     * Puts every time of array with its value, flag and comment, replacing what this series holds
     * at those times.
     */
    public void putAll(TimeSeriesArray<?> array) {
        if (array.type != type) throw new IllegalArgumentException("Can not put " + array.type + " into " + type);
        for (int i = 0; i < array.size; i++) {
            int index = indexForPut(array.times[i]);
            if (floatValues != null) floatValues[index] = array.floatValues[i];
            else objectValues[index] = array.objectValues[i];
            flags[index] = array.flags[i];
            setComment(index, array.getComment(i));
            setOutOfDetectionRange(index, array.getOutOfDetectionRangeFlag(i));
            setValueSource(index, array.getValueSource(i));
        }
    }

    public void put(TimeSeriesArray<?> array) {
        putAll(array);
    }

    /**
     * A new empty value for this coverage series on its required geometry.
     */
    public Coverage createValue() {
        return createValue(requiredGeometry);
    }

    public Coverage createValue(Geometry geometry) {
        if (type != Type.COVERAGE) throw new IllegalStateException("Not a coverage time series " + header);
        if (geometry == null) throw new IllegalStateException("No geometry for " + header);
        return new Coverage(geometry);
    }

    /**
     * A new value for this coverage series on the given geometry, holding the given cell values.
     */
    public Coverage createValue(float[] values, Geometry geometry) {
        if (type != Type.COVERAGE) throw new IllegalStateException("Not a coverage time series " + header);
        if (geometry == null) throw new IllegalStateException("No geometry for " + header);
        return new Coverage(geometry, values);
    }

    /**
     * Makes room for the times of the time step in period without adding them, so putting them
     * one by one does not grow the storage each time. Nothing for a nonequidistant step.
     */
    public void ensureCapacity(Period period) {
        if (!timeStep.isRegular()) return;
        ensureCapacity(size + timeStep.getNrOfTimesInPeriod(period));
    }

    private void ensureCapacity(int capacity) {
        if (capacity <= times.length) return;
        times = Arrays.copyOf(times, capacity);
        if (floatValues != null) floatValues = Arrays.copyOf(floatValues, capacity);
        else objectValues = Arrays.copyOf(objectValues, capacity);
        flags = Arrays.copyOf(flags, capacity);
        if (comments != null) comments = Arrays.copyOf(comments, capacity);
        if (outOfDetectionRanges != null) outOfDetectionRanges = Arrays.copyOf(outOfDetectionRanges, capacity);
        if (valueSources != null) valueSources = Arrays.copyOf(valueSources, capacity);
    }

    /**
     * Makes sure the series holds every time of the time step in period; times it lacks are added
     * with missing values and the ORIGINAL_MISSING flag.
     */
    public void ensurePeriod(Period period) {
        insertMissingTimes(timeStep.createTimesArray(period));
    }

    /**
     * The entries inside period, both ends included, under the same header.
     */
    public TimeSeriesArray<H> subArray(Period period) {
        return subArray(header, period);
    }

    public <R extends TimeSeriesHeader> TimeSeriesArray<R> subArray(R header, Period period) {
        int from = firstIndexAtOrAfter(period.getStartTime());
        int to = firstIndexAtOrAfter(period.getEndTime());
        if (to < size && times[to] == period.getEndTime()) to++;
        TimeSeriesArray<R> res = new TimeSeriesArray<>(type, header, timeStep, Math.max(to - from, 0));
        if (to <= from) return res;
        res.size = to - from;
        System.arraycopy(times, from, res.times, 0, res.size);
        if (floatValues != null) System.arraycopy(floatValues, from, res.floatValues, 0, res.size);
        else System.arraycopy(objectValues, from, res.objectValues, 0, res.size);
        System.arraycopy(flags, from, res.flags, 0, res.size);
        if (comments != null) res.comments = Arrays.copyOfRange(comments, from, to);
        if (outOfDetectionRanges != null) res.outOfDetectionRanges = Arrays.copyOfRange(outOfDetectionRanges, from, to);
        if (valueSources != null) res.valueSources = Arrays.copyOfRange(valueSources, from, to);
        res.requiredGeometry = requiredGeometry;
        res.defaultValueResolution = defaultValueResolution;
        return res;
    }

    // ---------------------------------------------------------------- storage

    private int firstIndexAtOrAfter(long time) {
        int index = Arrays.binarySearch(times, 0, size, time);
        return index < 0 ? -index - 1 : index;
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException("index " + index + ", size " + size);
    }

    /**
     * The index for time, inserting a missing entry when the time is new. On a regular step
     * the time must be valid, and a time after the end or before the start also brings the times
     * between with missing values.
     */
    private int indexForPut(long time) {
        int index = Arrays.binarySearch(times, 0, size, time);
        if (index >= 0) return index;
        if (timeStep.isRegular() && size > 0) {
            if (!timeStep.isValidTime(time)) throw new IllegalArgumentException("Time " + time + " is not valid for " + timeStep);
            if (time > times[size - 1]) {
                insertMissingTimes(timeStep.createTimesArray(new Period(timeStep.nextTime(times[size - 1]), time)));
                return size - 1;
            }
            if (time < times[0]) {
                insertMissingTimes(timeStep.createTimesArray(new Period(time, timeStep.previousTime(times[0]))));
                return 0;
            }
        } else if (timeStep.isRegular() && !timeStep.isValidTime(time)) {
            throw new IllegalArgumentException("Time " + time + " is not valid for " + timeStep);
        }
        int pos = -index - 1;
        insertMissingTime(pos, time);
        return pos;
    }

    /**
     * Inserts one missing entry at pos, shifting the later entries up.
     */
    private void insertMissingTime(int pos, long time) {
        if (size == times.length) ensureCapacity(size * 3 / 2 + 1);
        int tail = size - pos;
        System.arraycopy(times, pos, times, pos + 1, tail);
        times[pos] = time;
        if (floatValues != null) {
            System.arraycopy(floatValues, pos, floatValues, pos + 1, tail);
            floatValues[pos] = Float.NaN;
        } else {
            System.arraycopy(objectValues, pos, objectValues, pos + 1, tail);
            objectValues[pos] = null;
        }
        System.arraycopy(flags, pos, flags, pos + 1, tail);
        flags[pos] = Flag.Bytes.ORIGINAL_MISSING;
        if (comments != null) {
            System.arraycopy(comments, pos, comments, pos + 1, tail);
            comments[pos] = null;
        }
        if (outOfDetectionRanges != null) {
            System.arraycopy(outOfDetectionRanges, pos, outOfDetectionRanges, pos + 1, tail);
            outOfDetectionRanges[pos] = OutOfDetectionRangeFlag.Bytes.INSIDE_DETECTION_RANGE;
        }
        if (valueSources != null) {
            System.arraycopy(valueSources, pos, valueSources, pos + 1, tail);
            valueSources[pos] = ValueSource.Bytes.AUTOMATIC;
        }
        size++;
    }

    /**
     * Merges the sorted times into the series; those it already holds stay as they are, the
     * others get a missing value and the ORIGINAL_MISSING flag.
     */
    private void insertMissingTimes(long[] newTimes) {
        int added = 0;
        for (long time : newTimes) {
            if (Arrays.binarySearch(times, 0, size, time) < 0) added++;
        }
        if (added == 0) return;
        int newSize = size + added;
        int capacity = Math.max(newSize, times.length);
        if (capacity > times.length) capacity = Math.max(newSize, times.length * 3 / 2 + 1);
        long[] mergedTimes = new long[capacity];
        float[] mergedFloats = floatValues == null ? null : new float[capacity];
        Object[] mergedObjects = objectValues == null ? null : new Object[capacity];
        byte[] mergedFlags = new byte[capacity];
        String[] mergedComments = comments == null ? null : new String[capacity];
        byte[] mergedRanges = outOfDetectionRanges == null ? null : new byte[capacity];
        byte[] mergedSources = valueSources == null ? null : new byte[capacity];
        int i = 0, j = 0, k = 0;
        while (i < size || j < newTimes.length) {
            if (j == newTimes.length || (i < size && times[i] <= newTimes[j])) {
                if (j < newTimes.length && times[i] == newTimes[j]) j++;
                mergedTimes[k] = times[i];
                if (mergedFloats != null) mergedFloats[k] = floatValues[i];
                else mergedObjects[k] = objectValues[i];
                mergedFlags[k] = flags[i];
                if (mergedComments != null) mergedComments[k] = comments[i];
                if (mergedRanges != null) mergedRanges[k] = outOfDetectionRanges[i];
                if (mergedSources != null) mergedSources[k] = valueSources[i];
                i++;
            } else {
                mergedTimes[k] = newTimes[j++];
                if (mergedFloats != null) mergedFloats[k] = Float.NaN;
                mergedFlags[k] = Flag.Bytes.ORIGINAL_MISSING;
            }
            k++;
        }
        times = mergedTimes;
        floatValues = mergedFloats;
        objectValues = mergedObjects;
        flags = mergedFlags;
        comments = mergedComments;
        outOfDetectionRanges = mergedRanges;
        valueSources = mergedSources;
        size = k;
    }

    @Override
    public String toString() {
        return header + " " + getPeriod() + " size " + size;
    }

    // S1 (TimeSeriesFillers): the fillers of gaps and the manual flag edits

    /**
     * The same origin (original, corrected, completed) with the quality reliable; a missing flag
     * stays missing.
     */
    public static byte toReliableFlag(byte flag) {
        return toQuality(flag, Flag.Bytes.ORIGINAL_RELIABLE);
    }

    public static byte toDoubtfulFlag(byte flag) {
        return toQuality(flag, Flag.Bytes.ORIGINAL_DOUBTFUL);
    }

    public static byte toUnreliableFlag(byte flag) {
        return toQuality(flag, Flag.Bytes.ORIGINAL_UNRELIABLE);
    }

    private static byte toQuality(byte flag, byte originalFlagOfQuality) {
        if (flag == Flag.Bytes.ORIGINAL_MISSING) return flag;
        return (byte) (originalFlagOfQuality + flag % 3);
    }

    /**
     * Sets the flag as a manual edit: the value source becomes MANUAL.
     */
    public void setManualFlag(int index, byte flag) {
        setFlag(index, flag);
        setValueSource(index, ValueSource.Bytes.MANUAL);
    }

    public void clearComment(int index) {
        setComment(index, null);
    }

    /**
     * The last index at or before index with a value that is not missing, or -1.
     */
    public int lastIndexOfNonGapValue(int index) {
        for (int i = Math.min(index, size - 1); i >= 0; i--) {
            if (!isMissingValue(i)) return i;
        }
        return -1;
    }

    /**
     * The first index at or after index with a value that is not missing, or -1.
     */
    public int indexOfNonGapValue(int index) {
        return indexOfNonMissing(index);
    }

    /**
     * Fills length values from start by linear interpolation in time between the values at
     * start - 1 and start + length, which must both be there; the filled values are completed
     * with the lower quality of the two.
     */
    public void interpolateLinear(int start, int length) {
        if (floatValues == null) throw new IllegalStateException("Not a scalar time series " + header);
        int before = start - 1;
        int after = start + length;
        checkIndex(before);
        checkIndex(after);
        float valueBefore = floatValues[before];
        float valueAfter = floatValues[after];
        long timeBefore = times[before];
        double timeSpan = times[after] - timeBefore;
        byte flag = toCompleted(Flag.Bytes.ORIGINAL_MISSING == flags[before] || Flag.Bytes.ORIGINAL_MISSING == flags[after]
                ? Flag.Bytes.ORIGINAL_UNRELIABLE : (byte) Math.max(flags[before], flags[after]));
        for (int i = start; i < after; i++) {
            double fraction = (times[i] - timeBefore) / timeSpan;
            floatValues[i] = (float) (valueBefore + (valueAfter - valueBefore) * fraction);
            flags[i] = flag;
        }
    }

    /**
     * Copies the value at srcIndex of src to length indices from start, as completed values with
     * the quality of the copied value.
     */
    public void copySingleValueToRange(TimeSeriesArray<?> src, int srcIndex, int start, int length) {
        src.checkIndex(srcIndex);
        if (length == 0) return;
        checkIndex(start);
        checkIndex(start + length - 1);
        byte flag = toCompleted(src.flags[srcIndex]);
        for (int i = start; i < start + length; i++) {
            if (floatValues != null) floatValues[i] = src.getValue(srcIndex);
            else objectValues[i] = src.get(srcIndex);
            flags[i] = flag;
        }
    }

    private static byte toCompleted(byte flag) {
        if (flag == Flag.Bytes.ORIGINAL_MISSING) return flag;
        return (byte) (flag - flag % 3 + Flag.Bytes.COMPLETED_RELIABLE);
    }

    // for libx.jep CommandUtils: a work series gets NaN as default value resolution
    public void setDefaultValueResolution(float defaultValueResolution) {
        this.defaultValueResolution = defaultValueResolution;
    }

    // S4 (FlagBarRenderer): quality and origin of a flag byte (quality = flag / 3: reliable,
    // doubtful, unreliable; origin = flag % 3: original, corrected, completed); the missing flag
    // counts as unreliable and original
    public static boolean isReliable(byte flag) {
        return flag >= Flag.Bytes.ORIGINAL_RELIABLE && flag <= Flag.Bytes.COMPLETED_RELIABLE;
    }

    public static boolean isDoubtful(byte flag) {
        return flag >= Flag.Bytes.ORIGINAL_DOUBTFUL && flag <= Flag.Bytes.COMPLETED_DOUBTFUL;
    }

    public static boolean isUnreliable(byte flag) {
        return flag >= Flag.Bytes.ORIGINAL_UNRELIABLE;
    }

    public static boolean isCorrected(byte flag) {
        return flag != Flag.Bytes.ORIGINAL_MISSING && flag % 3 == 1;
    }

    public static boolean isCompleted(byte flag) {
        return flag != Flag.Bytes.ORIGINAL_MISSING && flag % 3 == 2;
    }

    // S5b (BurnInProfile): the first index with a time after time, or -1
    public int firstIndexAfterTime(long time) {
        for (int i = 0; i < size; i++) {
            if (times[i] > time) return i;
        }
        return -1;
    }

    // S5b (SoilMoisture): a value that is there with a reliable flag
    public boolean isValueReliable(int index) {
        return !isMissingValue(index) && isReliable(getFlag(index));
    }

    // S5b (interpolation): hands the missing values after the last value to filler, as
    // fillStartGap does with the ones before the first
    public boolean fillEndGap(TimeSeriesArrayFiller filler) {
        int last = lastIndexOfNonGapValue(size - 1);
        if (last == -1 || last == size - 1) return false;
        return filler.fill(this, last + 1, size - last - 1);
    }

    // S5b (interpolation): hands a series without any value to filler as one gap
    public boolean fillCompleteGap(TimeSeriesArrayFiller filler) {
        if (size == 0 || !isCompletelyMissing()) return false;
        return filler.fill(this, 0, size);
    }

    // S5b (interpolation): length values from start made missing
    public void setValuesMissing(int start, int length) {
        for (int i = start; i < start + length; i++) {
            checkIndex(i);
            if (floatValues != null) floatValues[i] = Float.NaN;
            else objectValues[i] = null;
            flags[i] = Flag.Bytes.ORIGINAL_MISSING;
        }
    }

    // S5b (interpolation, ReportThreshold): length values from start set to value, as setValue does
    public void setFloatValues(int start, int length, float value) {
        for (int i = start; i < start + length; i++) setValue(i, value);
    }

    // S5b (interpolation): length values from start of a series of objects set to value; flags as
    // setValue gives them
    public void setValues(int start, int length, Object value) {
        if (floatValues != null) throw new IllegalStateException("Not a series of objects " + header);
        for (int i = start; i < start + length; i++) {
            checkIndex(i);
            objectValues[i] = value;
            if (value == null) flags[i] = Flag.Bytes.ORIGINAL_MISSING;
            else if (flags[i] == Flag.Bytes.ORIGINAL_MISSING) flags[i] = Flag.Bytes.ORIGINAL_RELIABLE;
        }
    }

    // S5b (interpolation): value and flag at srcIndex of src copied to index
    public void copyFrom(TimeSeriesArray<?> src, int srcIndex, int index) {
        src.checkIndex(srcIndex);
        checkIndex(index);
        if (floatValues != null) floatValues[index] = src.getValue(srcIndex);
        else objectValues[index] = src.get(srcIndex);
        flags[index] = src.flags[srcIndex];
    }

    // S5b (interpolation): the scalar value at srcIndex of src, times multiplier plus increment,
    // with its flag, copied to index
    public void copyFrom(TimeSeriesArray<?> src, int srcIndex, int index, float multiplier, float increment) {
        src.checkIndex(srcIndex);
        checkIndex(index);
        if (floatValues == null) throw new IllegalStateException("Not a scalar time series " + header);
        floatValues[index] = src.getValue(srcIndex) * multiplier + increment;
        flags[index] = src.flags[srcIndex];
    }

    /**
     * S5b (TimeSeriesImportUtil): replaces the coverage at index by the values on geometry; a
     * missing slot that gets a coverage becomes ORIGINAL_RELIABLE.
     */
    public void setValue(int index, float[] values, Geometry geometry) {
        checkIndex(index);
        if (objectValues == null) throw new IllegalStateException("Not a coverage time series " + header);
        objectValues[index] = new Coverage(geometry, values);
        if (flags[index] == Flag.Bytes.ORIGINAL_MISSING) flags[index] = Flag.Bytes.ORIGINAL_RELIABLE;
    }

    // S6 (timeseries statistics functions): counts of the values by flag. A missing value counts
    // as unreliable (as isValueUnreliable), never as reliable or doubtful, so reliable + doubtful
    // + unreliable = size; corrected and completed go by the flag's origin alone
    public int countReliableValues() {
        int res = 0;
        for (int i = 0; i < size; i++) {
            if (!isMissingValue(i) && isReliable(flags[i])) res++;
        }
        return res;
    }

    public int countDoubtfulValues() {
        int res = 0;
        for (int i = 0; i < size; i++) {
            if (!isMissingValue(i) && isDoubtful(flags[i])) res++;
        }
        return res;
    }

    public int countUnreliableValues() {
        int res = 0;
        for (int i = 0; i < size; i++) {
            if (isValueUnreliable(i)) res++;
        }
        return res;
    }

    public int countCorrectedValues() {
        int res = 0;
        for (int i = 0; i < size; i++) {
            if (isCorrected(flags[i])) res++;
        }
        return res;
    }

    public int countCompletedValues() {
        int res = 0;
        for (int i = 0; i < size; i++) {
            if (isCompleted(flags[i])) res++;
        }
        return res;
    }

    // S6 (timeseries statistics Maximum/MinimumFunction): the value at index; for a coverage the
    // largest / smallest of its cells (NaN for a missing coverage)
    public float getMaxFloatValue(int index) {
        if (floatValues != null) return getValue(index);
        Coverage coverage = getCoverage(index);
        return coverage == null ? Float.NaN : coverage.getMaxValue();
    }

    public float getMinFloatValue(int index) {
        if (floatValues != null) return getValue(index);
        Coverage coverage = getCoverage(index);
        return coverage == null ? Float.NaN : coverage.getMinValue();
    }

    // S6 (timeseries statistics functions): the scalar values; skipUnreliables leaves out the
    // unreliable and missing values (isValueUnreliable), else all values, missing ones as NaN
    public double[] toDoubleArray(boolean skipUnreliables) {
        if (floatValues == null) throw new IllegalStateException("Not a scalar time series " + header);
        double[] res = new double[size];
        int n = 0;
        for (int i = 0; i < size; i++) {
            if (skipUnreliables && isValueUnreliable(i)) continue;
            res[n++] = floatValues[i];
        }
        return n == size ? res : Arrays.copyOf(res, n);
    }
}

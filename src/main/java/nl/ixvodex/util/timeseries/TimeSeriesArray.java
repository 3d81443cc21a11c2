package nl.ixvodex.util.timeseries;

import java.util.Arrays;
import java.util.Comparator;

import nl.ixvodex.util.LongArrayList;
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
    @SuppressWarnings("rawtypes")
    public static final nl.ixvodex.util.Clasz<TimeSeriesArray> clasz = nl.ixvodex.util.Clasz.get(TimeSeriesArray.class);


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

    final Type type;
    private final H header;
    private final TimeStep timeStep;

    // package visible: TimeSeriesFillers reads it
    int size = 0;
    long[] times;
    /**
     * Values of a scalar series; null for the other types.
     */
    float[] floatValues;
    /**
     * Values of the other types; null for a scalar series.
     */
    Object[] objectValues;
    byte[] flags;
    // Created on first use, most series have none of these
    private String[] comments = null;
    private nl.ixvodex.util.Properties[] properties = null;
    private byte[] outOfDetectionRanges = null;
    byte[] valueSources = null;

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

    public TimeSeriesArray(Type type, H header) {
        this(type, header, header.getTimeStep(), 0);
    }

    public TimeSeriesArray(Type type, H header, TimeStep timeStep) {
        this(type, header, timeStep, 0);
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
        if (properties != null) res.properties = Arrays.copyOf(properties, res.times.length);
        if (outOfDetectionRanges != null) res.outOfDetectionRanges = Arrays.copyOf(outOfDetectionRanges, res.times.length);
        if (valueSources != null) res.valueSources = Arrays.copyOf(valueSources, res.times.length);
        if (flagSources != null) res.flagSources = Arrays.copyOf(flagSources, res.times.length);
        if (states != null) res.states = new java.util.HashMap<>(states);
        if (columnFlagSources != null) {
            res.columnFlagSources = new java.util.HashMap<>();
            for (java.util.Map.Entry<Long, byte[]> entry : columnFlagSources.entrySet()) res.columnFlagSources.put(entry.getKey(), entry.getValue().clone());
        }
        res.requiredGeometry = requiredGeometry;
        res.defaultValueResolution = defaultValueResolution;
        res.forecastTime = forecastTime;
        res.marshallValueResolution = marshallValueResolution;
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
        if (forecastTime != Long.MIN_VALUE) return forecastTime;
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
    // (used by TimeSeriesViewUtils): whether this array holds a time that other does not
    public boolean containsNewTimes(TimeSeriesArray<?> other) {
        for (int i = 0; i < size; i++) {
            if (other.indexOfTime(times[i]) == -1) return true;
        }
        return false;
    }

    // (used by TimeSeriesViewUtils): a copy of this array
    public TimeSeriesArray<H> duplicate() {
        return new TimeSeriesArray<>(this);
    }

    // (used by TimeSeriesViewUtils): from the first to the last non-missing value, NEVER when none
    public Period getNonMissingPeriod() {
        int first = -1;
        int last = -1;
        for (int i = 0; i < size; i++) {
            if (isMissingValue(i)) continue;
            if (first == -1) first = i;
            last = i;
        }
        if (first == -1) return Period.NEVER;
        return Period.create(times[first], times[last]);
    }

    // (used by TimeSeriesViewUtils): whether the times of this array span period
    public boolean containsPeriod(Period period) {
        if (period == Period.NEVER) return true;
        if (size == 0) return false;
        return times[0] <= period.getStartTime() && period.getEndTime() <= times[size - 1];
    }

    // (used by TimeSeriesViewUtils): whether this array starts at start and ends at end
    public boolean periodEquals(long start, long end) {
        if (size == 0) return false;
        return times[0] == start && times[size - 1] == end;
    }

    public boolean periodEquals(Period period) {
        if (period == Period.NEVER) return size == 0;
        return periodEquals(period.getStartTime(), period.getEndTime());
    }

    // (used by TimeSeriesViewUtils): the number of non-missing values among length values from pos
    public int countNonMissingValues(int pos, int length) {
        int res = 0;
        for (int i = Math.max(0, pos), end = Math.min(size, pos + length); i < end; i++) {
            if (!isMissingValue(i)) res++;
        }
        return res;
    }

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
     * The first index after start (at start when inclusive) with a value that is not missing and
     * not unreliable, or -1.
     */
    public int indexOfReliableOrDoubtful(int start, boolean inclusive) {
        return indexOfReliableOrDoubtful(inclusive ? start : start + 1);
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

    // (used by chart's TimeSeriesLongitudinalModel, TimeSeriesDialog): the smallest value that is not
    // missing and not unreliable, or NaN when there is none
    public float getMinReliableOrDoubtful() {
        float min = Float.NaN;
        for (int i = 0; i < size; i++) {
            if (isValueUnreliable(i)) continue;
            float value = getValue(i);
            if (Float.isNaN(min) || value < min) min = value;
        }
        return min;
    }

    // (used by chart's MovingAccumulationMaxFunction): the largest of count values from start; a
    // missing value gives NaN unless ignoreMissings, NaN when all are missing
    public float getMaxFloatValue(int start, int count, boolean ignoreMissings) {
        float max = Float.NaN;
        for (int i = start; i < start + count; i++) {
            float value = getMaxFloatValue(i);
            if (Float.isNaN(value)) {
                if (ignoreMissings) continue;
                return Float.NaN;
            }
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
     * The last index at or before index with a value that is not missing and not unreliable, or -1.
     */
    public int lastIndexOfReliableOrDoubtful(int index) {
        return indexOfPreviousReliableOrDoubtful(index, true);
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

    // (used by chart's table renderer and chart model): true when the value was entered by hand
    public boolean isManualValue(int index) {
        return getValueSource(index) == ValueSource.Bytes.MANUAL;
    }

    // (used by chart's table models): the value and where it came from (a ValueSource.Bytes constant,
    // e.g. MANUAL for an edit in the table)
    public void putValueWithSource(long time, float value, byte valueSource) {
        putValue(time, value);
        setValueSource(indexOfTime(time), valueSource);
    }

    public void setValueWithSource(int index, float value, byte valueSource) {
        setValue(index, value);
        setValueSource(index, valueSource);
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

    // (used by CoveragePostProcessingApplier): a value with its flag and comment (null for none)
    public void putValue(long time, float value, byte flag, String comment) {
        putValue(time, value, flag);
        if (comment != null || comments != null) setComment(indexOfTime(time), comment);
    }

    /**
     * Puts a value at time with its flag, value source (ValueSource.Bytes), flag source
     * (FlagSource.Bytes), out of detection range flag, state, comment (null for none) and
     * properties, as the open database tables read them. Scalar series hold no
     * user (see setUser), so user is not kept.
     */
    public void putValue(long time, float value, byte flag, byte valueSource, byte flagSource,
                         byte outOfDetectionRange, byte state, String comment, String user,
                         nl.ixvodex.util.Properties properties) {
        putValue(time, value, flag, comment);
        final int index = indexOfTime(time);
        setValueSource(index, valueSource);
        setFlagSource(index, flagSource);
        setOutOfDetectionRange(index, outOfDetectionRange);
        setState(index, state);
        setProperties(index, properties);
    }

    /**
     * Whether the value at index i of a and the value at index j of b are the same time step
     * content: equal values once rounded to resolution (no rounding when it is 0; missing equals
     * missing) with the same flag, value source, flag source, out of detection range flag and state.
     */
    public static boolean timeStepEquals(TimeSeriesArray<?> a, int i, TimeSeriesArray<?> b, int j, float resolution) {
        final float va = a.getValue(i);
        final float vb = b.getValue(j);
        if (Float.isNaN(va) != Float.isNaN(vb)) return false;
        if (!Float.isNaN(va) && (resolution > 0f ? Math.round(va / (double) resolution) != Math.round(vb / (double) resolution) : va != vb)) return false;
        return a.getFlag(i) == b.getFlag(j)
                && a.getValueSource(i) == b.getValueSource(j)
                && a.getFlagSource(i) == b.getFlagSource(j)
                && a.getOutOfDetectionRangeFlag(i) == b.getOutOfDetectionRangeFlag(j)
                && a.getState(i) == b.getState(j);
    }

    // (used by CoveragePostProcessingApplier): a scalar map, ORIGINAL_MISSING when it is null
    public void putValue(long time, ScalarMap value) {
        putScalarMap(time, value, value == null ? Flag.Bytes.ORIGINAL_MISSING : Flag.Bytes.ORIGINAL_RELIABLE);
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

    // (used by import content handler): a missing value that is not original (flag COMPLETED_UNRELIABLE),
    // e.g. a placeholder that reserves room and is cut again later
    public void putCompletedMissingValue(long time) {
        int index = indexForPut(time);
        setMissing(index);
        flags[index] = Flag.Bytes.COMPLETED_UNRELIABLE;
    }

    /**
     * The first index from start that is not a completed missing value, -1 when there is none.
     */
    public int indexOfNonCompletedMissing(int start) {
        for (int i = Math.max(start, 0); i < size; i++) {
            if (!(isMissingValue(i) && isCompleted(flags[i]))) return i;
        }
        return -1;
    }

    /**
     * As ensureCapacity(period), for at most maxTimeSteps times.
     */
    public void ensureCapacity(Period period, int maxTimeSteps) {
        if (!timeStep.isRegular()) return;
        ensureCapacity(size + Math.min(timeStep.getNrOfTimesInPeriod(period), maxTimeSteps));
    }

    /**
     * Puts a rating curve at time, for a RATING_CURVE series.
     */
    public void putValue(long time, nl.ixvodex.util.ratingcurve.RatingCurve value, byte flag) {
        if (type != Type.RATING_CURVE) throw new IllegalStateException("Not a rating curve time series " + header);
        int index = indexForPut(time);
        objectValues[index] = value;
        flags[index] = flag;
    }

    // the value resolution the values are marshalled with; NaN (not set) means the default
    // value resolution
    private float marshallValueResolution = Float.NaN;

    public void setMarshallValueResolution(float marshallValueResolution) {
        this.marshallValueResolution = marshallValueResolution;
    }

    public float getMarshallValueResolution() {
        return Float.isNaN(marshallValueResolution) ? defaultValueResolution : marshallValueResolution;
    }

    /**
     * Puts the value at srcIndex of src at time with flag; src must be of the same type.
     */
    public void put(long time, TimeSeriesArray<?> src, int srcIndex, byte flag) {
        if (src.type != type) throw new IllegalArgumentException("Can not put " + src.type + " into " + type);
        src.checkIndex(srcIndex);
        int index = indexForPut(time);
        if (floatValues != null) floatValues[index] = src.floatValues[srcIndex];
        else objectValues[index] = src.objectValues[srcIndex];
        flags[index] = flag;
    }

    /**
     * The value at index becomes the mean of the count values of src from start (missing values
     * left out with ignoreMissings, see getMeanFloatValue).
     */
    public void copyMeanValueFrom(TimeSeriesArray<?> src, int start, int count, int index, boolean ignoreMissings) {
        setValue(index, src.getMeanFloatValue(start, count, ignoreMissings));
    }

    /**
     * Every unreliable (or missing) value of this scalar series becomes value, flagged
     * COMPLETED_RELIABLE.
     */
    public void replaceUnreliableValues(float value) {
        if (floatValues == null) throw new IllegalStateException("Not a scalar time series " + header);
        for (int i = 0; i < size; i++) {
            if (!isValueUnreliable(i)) continue;
            floatValues[i] = value;
            flags[i] = Flag.Bytes.COMPLETED_RELIABLE;
        }
    }

    /**
     * Puts value at time with the ORIGINAL_DOUBTFUL flag.
     */
    public void putDoubtFul(long time, float value) {
        putValue(time, value, Flag.Bytes.ORIGINAL_DOUBTFUL);
    }

    /**
     * The first coverage value of the series, null when it holds none.
     */
    public Coverage getFirstCoverage() {
        if (objectValues == null) return null;
        for (int i = 0; i < size; i++) {
            if (objectValues[i] instanceof Coverage) return (Coverage) objectValues[i];
        }
        return null;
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
            // the properties of a text (annotation) go with it
            if (type == Type.TEXT) setProperties(index, array.getProperties(i));
        }
    }

    public void put(TimeSeriesArray<?> array) {
        putAll(array);
    }

    /**
     * Puts the count values of src from start at their times, with their flags.
     */
    public void put(TimeSeriesArray<?> src, int start, int count) {
        for (int i = start; i < start + count; i++) put(src.times[i], src, i, src.flags[i]);
    }

    /**
     * Puts the values of array inside period, both ends included.
     */
    public void put(TimeSeriesArray<?> array, Period period) {
        putAll(array.subArray(period));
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

    /**
     * Flag value of getConstantFlag when the flags differ or the series is empty.
     */
    public static final byte CONSTANT_FLAG_UNKNOWN = 100;

    // Forecast time set on the series itself; Long.MIN_VALUE means the header's forecast time
    private long forecastTime = Long.MIN_VALUE;
    // Flag source per value (0 none, 1 manual), created on first use
    private byte[] flagSources = null;

    public void setForecastTime(long forecastTime) {
        this.forecastTime = forecastTime;
    }

    // (used by TimeSeriesView display units): converts the stages of every rating curve; the curves are
    // replaced by converted copies, so curves shared with other series stay as they are
    public void applyStageUnitConversion(float factor, float offset) {
        if (type != Type.RATING_CURVE) throw new IllegalStateException("Not a rating curve time series " + header);
        for (int i = 0; i < size; i++) {
            if (objectValues[i] == null) continue;
            nl.ixvodex.util.ratingcurve.RatingCurve copy = ((nl.ixvodex.util.ratingcurve.RatingCurve) objectValues[i]).clone();
            copy.applyStageUnitConversion(factor, offset);
            objectValues[i] = copy;
        }
    }

    // (used by TimeSeriesView display units): as applyStageUnitConversion, for the discharges
    public void applyDischargeUnitConversion(float factor, float offset) {
        if (type != Type.RATING_CURVE) throw new IllegalStateException("Not a rating curve time series " + header);
        for (int i = 0; i < size; i++) {
            if (objectValues[i] == null) continue;
            nl.ixvodex.util.ratingcurve.RatingCurve copy = ((nl.ixvodex.util.ratingcurve.RatingCurve) objectValues[i]).clone();
            copy.applyDischargeUnitConversion(factor, offset);
            objectValues[i] = copy;
        }
    }

    // (used by archive import): a missing value whose flag says it was completed
    public boolean isCompletedMissing(int index) {
        return isMissingValue(index) && isCompleted(flags[index]);
    }

    public boolean isRatingCurve() {
        return type == Type.RATING_CURVE;
    }

    // (used by time series modifiers): this series never shares its arrays with another one, so
    // shared stays false and unshare has nothing to copy
    boolean shared = false;

    void unshare() {
        shared = false;
    }

    // (used by time series modifiers): the length of the per-time arrays
    int capacity() {
        return times.length;
    }

    int firstIndexWithMinTime(long minTime) {
        return firstIndexAfterOrAtTime(minTime);
    }

    int lastIndexWithMaxTime(long maxTime) {
        return lastIndexBeforeOrAtTime(maxTime);
    }

    /**
     * The flag of a value after a change (by a modifier): a value that becomes missing gets
     * ORIGINAL_MISSING, a missing slot that gets a value ORIGINAL_RELIABLE, as setValue does.
     */
    static byte getFlagAfterValueChange(byte flag, boolean missing) {
        if (missing) return Flag.Bytes.ORIGINAL_MISSING;
        return flag == Flag.Bytes.ORIGINAL_MISSING ? Flag.Bytes.ORIGINAL_RELIABLE : flag;
    }

    /**
     * Puts a rating curve at time with the ORIGINAL_RELIABLE flag, ORIGINAL_MISSING when null.
     */
    public void putValue(long time, nl.ixvodex.util.ratingcurve.RatingCurve value) {
        putValue(time, value, value == null ? Flag.Bytes.ORIGINAL_MISSING : Flag.Bytes.ORIGINAL_RELIABLE);
    }

    /**
     * Puts a rating curve at time with its flag, value source (ValueSource.Bytes; 2 for a
     * modifier), flag source (FlagSource.Bytes) and out of detection range flag. The last byte
     * (0 in all calls) has no per-value store here and is not kept.
     */
    public void putValue(long time, nl.ixvodex.util.ratingcurve.RatingCurve value, byte flag, byte valueSource, byte flagSource,
                         byte outOfDetectionRange, byte reserved) {
        putValue(time, value, flag);
        final int index = indexOfTime(time);
        setValueSource(index, valueSource);
        setFlagSource(index, flagSource);
        setOutOfDetectionRange(index, outOfDetectionRange);
    }

    /**
     * Writes what marshal(storeGeometry) stores, handed on to writer (e.g. out::write); the
     * constructor that reads a DataInputStream reads it back. Only the uncompressed form is
     * written (compressed must be false).
     */
    public void marshal(java.io.DataOutput out, BytesWriter writer, boolean compressed, boolean storeGeometry) throws java.io.IOException {
        if (compressed) throw new java.io.IOException("Compressed marshalling not supported");
        writer.write(marshal(storeGeometry));
    }

    // receives the marshalled bytes
    public interface BytesWriter {
        void write(byte[] bytes) throws java.io.IOException;
    }

    public nl.ixvodex.util.ratingcurve.RatingCurve getRatingCurve(int index) {
        checkIndex(index);
        return (nl.ixvodex.util.ratingcurve.RatingCurve) objectValues[index];
    }

    public void setRequiredGeometry(Geometry requiredGeometry) {
        this.requiredGeometry = requiredGeometry;
    }

    /**
     * Makes room for capacity values, so putting them one by one does not grow the storage.
     */
    public void setInitialCapacity(int capacity) {
        ensureCapacity(capacity);
    }

    public byte getFlagSource(int index) {
        checkIndex(index);
        return flagSources == null ? 0 : flagSources[index];
    }

    public void setFlagSource(int index, byte flagSource) {
        checkIndex(index);
        if (flagSources == null) {
            if (flagSource == 0) return;
            flagSources = new byte[times.length];
        } else if (flagSources.length < times.length) {
            flagSources = Arrays.copyOf(flagSources, times.length);
        }
        flagSources[index] = flagSource;
    }

    /**
     * The flag all values share, or CONSTANT_FLAG_UNKNOWN when they differ or there are none.
     */
    public byte getConstantFlag() {
        if (size == 0) return CONSTANT_FLAG_UNKNOWN;
        byte flag = flags[0];
        for (int i = 1; i < size; i++) {
            if (flags[i] != flag) return CONSTANT_FLAG_UNKNOWN;
        }
        return flag;
    }

    /**
     * The flag source all values share (0 when none is set), or CONSTANT_FLAG_UNKNOWN when they
     * differ or there are none.
     */
    public byte getConstantFlagSource() {
        if (size == 0) return CONSTANT_FLAG_UNKNOWN;
        if (flagSources == null) return 0;
        byte flagSource = flagSources[0];
        for (int i = 1; i < size; i++) {
            if (flagSources[i] != flagSource) return CONSTANT_FLAG_UNKNOWN;
        }
        return flagSource;
    }

    // (used by floodperiods.FloodPeriodsModule): whether any value carries properties (as
    // SimpleTimeSeriesContent.getProperties); the binary form (write/read) leaves them out
    public boolean containsProperties() {
        if (properties == null) return false;
        for (int i = 0; i < size; i++) {
            if (properties[i] != null) return true;
        }
        return false;
    }

    public nl.ixvodex.util.Properties getProperties(int index) {
        if (properties == null || properties[index] == null) return nl.ixvodex.util.Properties.NONE;
        return properties[index];
    }

    // (used by verificationanalysis, kflows day means): the properties of one value, created on first use
    // like the comments; no user is held per value
    public void setProperties(int index, nl.ixvodex.util.Properties properties) {
        if (this.properties == null) {
            if (properties == null || properties == nl.ixvodex.util.Properties.NONE) return;
            this.properties = new nl.ixvodex.util.Properties[times.length];
        }
        this.properties[index] = properties;
    }

    // only text values (annotations) hold a user
    public void setUser(int index, String user) {
        if (type != Type.TEXT) throw new UnsupportedOperationException("Value users are not held by time series of this generation");
        checkIndex(index);
        TextValue value = (TextValue) objectValues[index];
        if (value == null) throw new IllegalStateException("No text at index " + index);
        objectValues[index] = new TextValue(value.text, value.startTime, value.endTime, user);
    }

    /**
     * A text value (annotation): the text, the period it is about and the user who wrote it.
     * Immutable, so copies of a series share them.
     */
    private static final class TextValue {
        final String text;
        final long startTime;
        final long endTime;
        final String user;

        TextValue(String text, long startTime, long endTime, String user) {
            this.text = text;
            this.startTime = startTime;
            this.endTime = endTime;
            this.user = user;
        }
    }

    /**
     * Puts text about period at time (ORIGINAL_RELIABLE) and returns its index; the user of an
     * earlier text at that time is kept.
     */
    public int putText(long time, nl.ixvodex.util.Period period, String text) {
        if (type != Type.TEXT) throw new IllegalStateException("Not a text time series " + header);
        int index = indexForPut(time);
        TextValue previous = (TextValue) objectValues[index];
        objectValues[index] = new TextValue(text, period.getStartTime(), period.getEndTime(), previous == null ? null : previous.user);
        flags[index] = Flag.Bytes.ORIGINAL_RELIABLE;
        return index;
    }

    public String getText(int index) {
        TextValue value = getTextValue(index);
        return value == null ? null : value.text;
    }

    /**
     * The start of the period the text at index is about; Long.MIN_VALUE when open.
     */
    public long getStartTime(int index) {
        TextValue value = getTextValue(index);
        return value == null ? Long.MIN_VALUE : value.startTime;
    }

    /**
     * The end of the period the text at index is about; Long.MAX_VALUE when open.
     */
    public long getEndTime(int index) {
        TextValue value = getTextValue(index);
        return value == null ? Long.MAX_VALUE : value.endTime;
    }

    /**
     * The user of a text value; null for the values of other series, which keep no user.
     */
    public String getUser(int index) {
        if (type != Type.TEXT) {
            checkIndex(index);
            return null;
        }
        TextValue value = getTextValue(index);
        return value == null ? null : value.user;
    }

    private TextValue getTextValue(int index) {
        checkIndex(index);
        if (type != Type.TEXT) throw new IllegalStateException("Not a text time series " + header);
        return (TextValue) objectValues[index];
    }

    /**
     * The value at index is deleted: its time stays with a missing value, so that when the series
     * is written the deletion replaces the stored value; removeDeleted drops a deleted text. The
     * high/low surge editor marks the times of a scalar series that are no HW/LW time.
     */
    public void markDeleted(int index) {
        checkIndex(index);
        if (type == Type.TEXT) objectValues[index] = null;
        else setValue(index, Float.NaN);
        flags[index] = Flag.Bytes.ORIGINAL_MISSING;
        setProperties(index, nl.ixvodex.util.Properties.NONE);
    }

    /**
     * Whether the text at index is marked deleted (see markDeleted).
     */
    public boolean isValueDeleted(int index) {
        return type == Type.TEXT && getText(index) == null;
    }

    /**
     * Removes the texts marked deleted (see markDeleted); other series are left as they are.
     */
    public void removeDeleted() {
        if (type != Type.TEXT) return;
        for (int i = size - 1; i >= 0; i--) {
            if (objectValues[i] == null) remove(i);
        }
    }

    // (used by runs.TimeSeriesBlob): whether any value has a comment
    public boolean containsComments() {
        if (comments == null) return false;
        for (int i = 0; i < size; i++) {
            if (comments[i] != null) return true;
        }
        return false;
    }

    // (used by runs.TimeSeriesBlob): the value source all values share (0 when none is set), or
    // CONSTANT_FLAG_UNKNOWN when they differ or there are none
    public byte getConstantValueSource() {
        return getConstant(valueSources);
    }

    // (used by runs.TimeSeriesBlob): the out of detection range flag all values share, as above
    public byte getConstantOutOfDetectionRangeFlag() {
        return getConstant(outOfDetectionRanges);
    }

    // (used by runs.TimeSeriesBlob): the state all values share (0 when none is set), as above
    public byte getConstantState() {
        if (size == 0) return CONSTANT_FLAG_UNKNOWN;
        byte state = getState(0);
        for (int i = 1; i < size; i++) {
            if (getState(i) != state) return CONSTANT_FLAG_UNKNOWN;
        }
        return state;
    }

    private byte getConstant(byte[] column) {
        if (size == 0) return CONSTANT_FLAG_UNKNOWN;
        if (column == null) return 0;
        byte value = column[0];
        for (int i = 1; i < size; i++) {
            if (column[i] != value) return CONSTANT_FLAG_UNKNOWN;
        }
        return value;
    }

    // (used by TimeSeriesView): the finest (smallest) value resolution of the coverages, NaN when there
    // is no coverage
    public float getFinestCoverageValueResolution() {
        if (type != Type.COVERAGE) return Float.NaN;
        float res = Float.NaN;
        for (int i = 0; i < size; i++) {
            Coverage coverage = (Coverage) objectValues[i];
            if (coverage == null) continue;
            float resolution = coverage.getValueResolution();
            if (Float.isNaN(res) || resolution < res) res = resolution;
        }
        return res;
    }

    // (used by TimeSeriesView): the largest number of bits per cell value of the coverages, 0 when there
    // is no coverage
    public int getCoverageValueMaxBits() {
        if (type != Type.COVERAGE) return 0;
        int res = 0;
        for (int i = 0; i < size; i++) {
            Coverage coverage = (Coverage) objectValues[i];
            if (coverage == null) continue;
            res = Math.max(res, coverage.getNumberType().getSize() * 8);
        }
        return res;
    }

    /**
     * Marks the values from firstIndex up to and including lastIndex unreliable.
     */
    public void setValuesUnreliable(int firstIndex, int lastIndex) {
        for (int i = firstIndex; i <= lastIndex; i++) setValueUnreliable(i);
    }

    /**
     * Shifts every time by millis, for example a delay of one hour moves 12:00 to 13:00.
     */
    public void applyDelay(long millis) {
        if (millis == 0) return;
        for (int i = 0; i < size; i++) times[i] += millis;
        if (states != null) {
            java.util.HashMap<Long, Byte> shifted = new java.util.HashMap<>();
            for (java.util.Map.Entry<Long, Byte> entry : states.entrySet()) shifted.put(entry.getKey() + millis, entry.getValue());
            states = shifted;
        }
        if (columnFlagSources != null) {
            java.util.HashMap<Long, byte[]> shifted = new java.util.HashMap<>();
            for (java.util.Map.Entry<Long, byte[]> entry : columnFlagSources.entrySet()) shifted.put(entry.getKey() + millis, entry.getValue());
            columnFlagSources = shifted;
        }
    }

    /**
     * Removes the values outside period, both ends kept.
     */
    public void remainPeriod(Period period) {
        int from = firstIndexAtOrAfter(period.getStartTime());
        int to = firstIndexAtOrAfter(period.getEndTime());
        if (to < size && times[to] == period.getEndTime()) to++;
        if (to <= from) {
            clear();
            return;
        }
        if (from == 0 && to == size) return;
        int n = to - from;
        System.arraycopy(times, from, times, 0, n);
        if (floatValues != null) System.arraycopy(floatValues, from, floatValues, 0, n);
        else {
            System.arraycopy(objectValues, from, objectValues, 0, n);
            Arrays.fill(objectValues, n, size, null);
        }
        System.arraycopy(flags, from, flags, 0, n);
        if (comments != null) {
            System.arraycopy(comments, from, comments, 0, n);
            Arrays.fill(comments, n, Math.min(size, comments.length), null);
        }
        if (properties != null) {
            System.arraycopy(properties, from, properties, 0, n);
            Arrays.fill(properties, n, Math.min(size, properties.length), null);
        }
        if (outOfDetectionRanges != null) System.arraycopy(outOfDetectionRanges, from, outOfDetectionRanges, 0, n);
        if (valueSources != null) System.arraycopy(valueSources, from, valueSources, 0, n);
        if (flagSources != null) System.arraycopy(flagSources, from, flagSources, 0, Math.min(n, flagSources.length - from));
        size = n;
    }

    /**
     * The period from the first to the last time at which this series and original differ in
     * value or flag, or where a time stands in only one of them; Period.NEVER when they are equal.
     */
    public Period getChangedPeriod(TimeSeriesArray<?> original) {
        long start = Long.MAX_VALUE;
        long end = Long.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            long time = times[i];
            int j = original.indexOfTime(time);
            boolean changed;
            if (j == -1) {
                changed = true;
            } else if (isMissingValue(i) || original.isMissingValue(j)) {
                changed = isMissingValue(i) != original.isMissingValue(j) || flags[i] != original.getFlag(j);
            } else if (floatValues != null) {
                changed = Float.compare(floatValues[i], original.getValue(j)) != 0 || flags[i] != original.getFlag(j);
            } else {
                changed = !java.util.Objects.equals(objectValues[i], original.get(j)) || flags[i] != original.getFlag(j);
            }
            if (!changed) continue;
            if (time < start) start = time;
            if (time > end) end = time;
        }
        for (int j = 0, n = original.size(); j < n; j++) {
            long time = original.getTime(j);
            if (indexOfTime(time) != -1) continue;
            if (time < start) start = time;
            if (time > end) end = time;
        }
        if (start > end) return Period.NEVER;
        return new Period(start, end);
    }

    /**
     * Estimate in bytes of the series and its arrays, not counting the header and value objects.
     */
    public long getMemorySize() {
        long res = 64L + 8L * times.length + times.length;
        if (floatValues != null) res += 4L * floatValues.length;
        if (objectValues != null) res += 4L * objectValues.length;
        if (comments != null) res += 4L * comments.length;
        if (outOfDetectionRanges != null) res += outOfDetectionRanges.length;
        if (valueSources != null) res += valueSources.length;
        if (flagSources != null) res += flagSources.length;
        return res;
    }

    public int countNonMissingCompletedValues() {
        int res = 0;
        for (int i = 0; i < size; i++) {
            if (!isMissingValue(i) && isCompleted(flags[i])) res++;
        }
        return res;
    }

    public int countNoneMissingUnreliableValues() {
        int res = 0;
        for (int i = 0; i < size; i++) {
            if (!isMissingValue(i) && isUnreliable(flags[i])) res++;
        }
        return res;
    }

    /**
     * The number of values that are not missing.
     */
    public int getValueCount() {
        return size - countMissings();
    }

    /**
     * Rounds the scalar values that are not missing to a multiple of the default value
     * resolution; nothing when no resolution is set.
     */
    public void applyDefaultValueResolution() {
        if (floatValues == null || !(defaultValueResolution > 0f)) return;
        for (int i = 0; i < size; i++) {
            if (isMissingValue(i)) continue;
            floatValues[i] = (float) (Math.round(floatValues[i] / (double) defaultValueResolution) * (double) defaultValueResolution);
        }
    }

    /**
     * Shrinks the per-time storage to the number of values (as after subArray).
     */
    public void trimToSize() {
        if (times.length == size) return;
        times = Arrays.copyOf(times, size);
        if (floatValues != null) floatValues = Arrays.copyOf(floatValues, size);
        else objectValues = Arrays.copyOf(objectValues, size);
        flags = Arrays.copyOf(flags, size);
        if (comments != null) comments = Arrays.copyOf(comments, size);
        if (properties != null) properties = Arrays.copyOf(properties, size);
        if (outOfDetectionRanges != null) outOfDetectionRanges = Arrays.copyOf(outOfDetectionRanges, size);
        if (valueSources != null) valueSources = Arrays.copyOf(valueSources, size);
        if (flagSources != null) flagSources = Arrays.copyOf(flagSources, size);
    }

    private void ensureCapacity(int capacity) {
        if (capacity <= times.length) return;
        times = Arrays.copyOf(times, capacity);
        if (floatValues != null) floatValues = Arrays.copyOf(floatValues, capacity);
        else objectValues = Arrays.copyOf(objectValues, capacity);
        flags = Arrays.copyOf(flags, capacity);
        if (comments != null) comments = Arrays.copyOf(comments, capacity);
        if (properties != null) properties = Arrays.copyOf(properties, capacity);
        if (outOfDetectionRanges != null) outOfDetectionRanges = Arrays.copyOf(outOfDetectionRanges, capacity);
        if (valueSources != null) valueSources = Arrays.copyOf(valueSources, capacity);
        if (flagSources != null) flagSources = Arrays.copyOf(flagSources, capacity);
    }

    /**
     * Makes sure the series holds every time of the time step in period; times it lacks are added
     * with missing values and the ORIGINAL_MISSING flag.
     */
    public void ensurePeriod(Period period) {
        insertMissingTimes(timeStep.createTimesArray(period));
    }

    /**
     * As ensurePeriod(period), the times it adds get value instead of a missing value (as setValue
     * sets it).
     */
    public void ensurePeriod(Period period, float value) {
        long[] newTimes = timeStep.createTimesArray(period);
        LongArrayList added = new LongArrayList();
        for (long time : newTimes) {
            if (Arrays.binarySearch(times, 0, size, time) < 0) added.add(time);
        }
        insertMissingTimes(newTimes);
        for (int i = 0, n = added.size(); i < n; i++) setValue(indexOfTime(added.get(i)), value);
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
        if (properties != null) res.properties = Arrays.copyOfRange(properties, from, to);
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
        if (properties != null) {
            System.arraycopy(properties, pos, properties, pos + 1, tail);
            properties[pos] = null;
        }
        if (outOfDetectionRanges != null) {
            System.arraycopy(outOfDetectionRanges, pos, outOfDetectionRanges, pos + 1, tail);
            outOfDetectionRanges[pos] = OutOfDetectionRangeFlag.Bytes.INSIDE_DETECTION_RANGE;
        }
        if (valueSources != null) {
            System.arraycopy(valueSources, pos, valueSources, pos + 1, tail);
            valueSources[pos] = ValueSource.Bytes.AUTOMATIC;
        }
        if (flagSources != null) {
            System.arraycopy(flagSources, pos, flagSources, pos + 1, tail);
            flagSources[pos] = 0;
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
        nl.ixvodex.util.Properties[] mergedProperties = properties == null ? null : new nl.ixvodex.util.Properties[capacity];
        byte[] mergedRanges = outOfDetectionRanges == null ? null : new byte[capacity];
        byte[] mergedSources = valueSources == null ? null : new byte[capacity];
        byte[] mergedFlagSources = flagSources == null ? null : new byte[capacity];
        int i = 0, j = 0, k = 0;
        while (i < size || j < newTimes.length) {
            if (j == newTimes.length || (i < size && times[i] <= newTimes[j])) {
                if (j < newTimes.length && times[i] == newTimes[j]) j++;
                mergedTimes[k] = times[i];
                if (mergedFloats != null) mergedFloats[k] = floatValues[i];
                else mergedObjects[k] = objectValues[i];
                mergedFlags[k] = flags[i];
                if (mergedComments != null) mergedComments[k] = comments[i];
                if (mergedProperties != null) mergedProperties[k] = properties[i];
                if (mergedRanges != null) mergedRanges[k] = outOfDetectionRanges[i];
                if (mergedSources != null) mergedSources[k] = valueSources[i];
                if (mergedFlagSources != null) mergedFlagSources[k] = flagSources[i];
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
        properties = mergedProperties;
        outOfDetectionRanges = mergedRanges;
        valueSources = mergedSources;
        flagSources = mergedFlagSources;
        size = k;
    }

    @Override
    public String toString() {
        return header + " " + getPeriod() + " size " + size;
    }

    // (used by TimeSeriesFillers): the fillers of gaps and the manual flag edits

    /**
     * The same origin (original, corrected, completed) with the quality reliable; a missing flag
     * stays missing.
     */
    public static byte toReliableFlag(byte flag) {
        return toQuality(flag, Flag.Bytes.ORIGINAL_RELIABLE);
    }

    /**
     * The same quality with the origin corrected; a missing flag stays missing.
     */
    public static byte toCorrected(byte flag) {
        if (flag == Flag.Bytes.ORIGINAL_MISSING) return flag;
        return (byte) (flag - flag % 3 + Flag.Bytes.CORRECTED_RELIABLE);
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

    /**
     * Like copySingleValueToRange, the copied value times multiplier plus increment (scalar series).
     */
    public void copySingleValueToRange(TimeSeriesArray<?> src, int srcIndex, int start, int length, float multiplier, float increment) {
        if (floatValues == null) throw new IllegalStateException("Not a scalar time series " + header);
        copySingleValueToRange(src, srcIndex, start, length);
        for (int i = start; i < start + length; i++) {
            floatValues[i] = floatValues[i] * multiplier + increment;
        }
    }

    /**
     * The length values from start, each linearly interpolated in time between the srcLength
     * values of src from srcStart (scalar series); times before or after those of src take the
     * first or last of them. The values are completed with the lower quality of the two values
     * they lie between.
     */
    public void interpolateLinear(TimeSeriesArray<?> src, int srcStart, int srcLength, int start, int length) {
        if (floatValues == null || src.floatValues == null) throw new IllegalStateException("Not a scalar time series " + header);
        if (srcLength <= 0 || length <= 0) return;
        src.checkIndex(srcStart);
        src.checkIndex(srcStart + srcLength - 1);
        checkIndex(start);
        checkIndex(start + length - 1);
        int j = srcStart;
        int srcLast = srcStart + srcLength - 1;
        for (int i = start; i < start + length; i++) {
            long time = times[i];
            while (j < srcLast - 1 && src.times[j + 1] < time) j++;
            int k = Math.min(j + 1, srcLast);
            byte before = src.flags[j];
            byte after = src.flags[k];
            byte flag = toCompleted(Flag.Bytes.ORIGINAL_MISSING == before || Flag.Bytes.ORIGINAL_MISSING == after
                    ? Flag.Bytes.ORIGINAL_UNRELIABLE : (byte) Math.max(before, after));
            float value;
            if (k == j || time <= src.times[j]) {
                value = src.floatValues[j];
            } else if (time >= src.times[k]) {
                value = src.floatValues[k];
            } else {
                double fraction = (double) (time - src.times[j]) / (src.times[k] - src.times[j]);
                value = (float) (src.floatValues[j] + (src.floatValues[k] - src.floatValues[j]) * fraction);
            }
            floatValues[i] = value;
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

    // (used by FlagBarRenderer): quality and origin of a flag byte (quality = flag / 3: reliable,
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

    public static boolean isOriginal(byte flag) {
        return flag == Flag.Bytes.ORIGINAL_MISSING || flag % 3 == 0;
    }

    // secondary validation (FlagsComparisonCheck): a deleted value is one whose flag is the
    // missing flag
    public static boolean isDeleted(byte flag) {
        return flag == Flag.Bytes.ORIGINAL_MISSING;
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

    // (timeseries statistics functions): counts of the values by flag. A missing value counts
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

    // (timeseries statistics Maximum/MinimumFunction): the value at index; for a coverage the
    // largest / smallest of its cells (NaN for a missing coverage)
    public float getMaxFloatValue(int index) {
        if (floatValues != null) return getValue(index);
        Coverage coverage = getCoverage(index);
        return coverage == null ? Float.NaN : coverage.getMaxValue();
    }

    /**
     * The largest value of all times, missing values skipped; NaN when all are missing.
     */
    public float getMaxFloatValue() {
        return getMaxFloatValue(0, size(), true);
    }

    public float getMinFloatValue(int index) {
        if (floatValues != null) return getValue(index);
        Coverage coverage = getCoverage(index);
        return coverage == null ? Float.NaN : coverage.getMinValue();
    }

    // (timeseries statistics functions): the scalar values; skipUnreliables leaves out the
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

    // (used by plug-ins): index searches on time; -1 when there is no such time
    public int lastIndexBeforeTime(long time) {
        int index = Arrays.binarySearch(times, 0, size, time);
        return index >= 0 ? index - 1 : -index - 2;
    }

    public int lastIndexBeforeOrAtTime(long time) {
        int index = Arrays.binarySearch(times, 0, size, time);
        return index >= 0 ? index : -index - 2;
    }

    public int firstIndexAfterOrAtTime(long time) {
        int index = Arrays.binarySearch(times, 0, size, time);
        if (index >= 0) return index;
        index = -index - 1;
        return index < size ? index : -1;
    }

    /**
     * the index whose time is nearest to time, the earlier one of two as near; -1 for an empty
     * series.
     */
    public int closestIndexOfTime(long time) {
        if (size == 0) return -1;
        int index = Arrays.binarySearch(times, 0, size, time);
        if (index >= 0) return index;
        int after = -index - 1;
        if (after == 0) return 0;
        if (after == size) return size - 1;
        return time - times[after - 1] <= times[after] - time ? after - 1 : after;
    }

    /**
     * the scalar values, missing ones as NaN.
     */
    public float[] toFloatArray() {
        if (floatValues == null) throw new IllegalStateException("Not a scalar time series " + header);
        return Arrays.copyOf(floatValues, size);
    }

    public int countNoneMissingValues() {
        return size - countMissings();
    }

    /**
     * removes all times and values; the capacity stays.
     */
    public void clear() {
        if (floatValues != null) Arrays.fill(floatValues, 0, size, 0f);
        else Arrays.fill(objectValues, 0, size, null);
        Arrays.fill(flags, 0, size, (byte) 0);
        if (comments != null) Arrays.fill(comments, 0, size, null);
        if (properties != null) Arrays.fill(properties, 0, size, null);
        if (outOfDetectionRanges != null) Arrays.fill(outOfDetectionRanges, 0, size, (byte) 0);
        if (valueSources != null) Arrays.fill(valueSources, 0, size, (byte) 0);
        if (flagSources != null) Arrays.fill(flagSources, 0, Math.min(size, flagSources.length), (byte) 0);
        if (states != null) states.clear();
        if (columnFlagSources != null) columnFlagSources.clear();
        size = 0;
    }

    public int getCapacity() {
        return times.length;
    }

    /**
     * the values with an unreliable flag become missing.
     */
    public void setAllUnreliableToMissing() {
        for (int i = 0; i < size; i++) {
            if (!isMissingValue(i) && isUnreliable(flags[i])) setValuesMissing(i, 1);
        }
    }

    /**
     * true when no value is there that is reliable or doubtful, also for an empty series.
     */
    public boolean isEveryValueUnreliable() {
        return indexOfReliableOrDoubtful(0) == -1;
    }

    public boolean containsReliableOrDoubtFulValue() {
        return indexOfReliableOrDoubtful(0) != -1;
    }

    public void setValueMissing(int index) {
        setValuesMissing(index, 1);
    }

    public void setValueUnreliable(int index) {
        setFlag(index, toUnreliableFlag(getFlag(index)));
    }

    public void setValueDoubtful(int index) {
        setFlag(index, toDoubtfulFlag(getFlag(index)));
    }

    // (used by explorer: InteractiveTimeSeriesExporter): the kind of the flag of the value, original,
    // corrected or completed, whatever its reliability; a missing value counts as original
    public boolean isValueOriginal(int index) {
        byte flag = getFlag(index);
        return flag == Flag.Bytes.ORIGINAL_RELIABLE || flag == Flag.Bytes.ORIGINAL_DOUBTFUL
                || flag == Flag.Bytes.ORIGINAL_UNRELIABLE || flag == Flag.Bytes.ORIGINAL_MISSING;
    }

    public boolean isValueCorrected(int index) {
        byte flag = getFlag(index);
        return flag == Flag.Bytes.CORRECTED_RELIABLE || flag == Flag.Bytes.CORRECTED_DOUBTFUL || flag == Flag.Bytes.CORRECTED_UNRELIABLE;
    }

    public boolean isValueCompleted(int index) {
        byte flag = getFlag(index);
        return flag == Flag.Bytes.COMPLETED_RELIABLE || flag == Flag.Bytes.COMPLETED_DOUBTFUL || flag == Flag.Bytes.COMPLETED_UNRELIABLE;
    }

    public boolean isValueDoubtful(int index) {
        return !isMissingValue(index) && isDoubtful(getFlag(index));
    }

    /**
     * every value of the series set to value, as setValue does.
     */
    public void fillFloatValues(float value) {
        setFloatValues(0, size, value);
    }

    /**
     * the last index at or before index with a value that is not missing, or -1.
     */
    public int lastIndexOfNonMissing(int index) {
        for (int i = Math.min(index, size - 1); i >= 0; i--) {
            if (!isMissingValue(i)) return i;
        }
        return -1;
    }

    /**
     * the geometry of a grid series: the required geometry when set, else the geometry of the
     * first coverage there is; null when there is none.
     */
    public Geometry getFirstDefinition() {
        if (requiredGeometry != null) return requiredGeometry;
        if (objectValues == null) return null;
        for (int i = 0; i < size; i++) {
            if (objectValues[i] instanceof Coverage) return ((Coverage) objectValues[i]).getGeometry();
        }
        return null;
    }

    // (used by PcrTransformator, AggregationUtils, TimeSeriesViewUtils): the same as getFirstDefinition
    public Geometry getFirstGeometryDefinition() {
        return getFirstDefinition();
    }

    // (used by transformation): every time of times that the series does not hold yet is added with a
    // missing value (ORIGINAL_MISSING)
    public void ensureTimes(long[] times) {
        for (long time : times) {
            if (!containsTime(time)) putOriginalMissingValue(time);
        }
    }

    // (used by transformation): length values from start made missing with the given flag
    public void setMissingValues(int start, int length, byte flag) {
        for (int i = start; i < start + length; i++) {
            checkIndex(i);
            setMissing(i);
            flags[i] = flag;
        }
    }

    // (used by transformation statistics): the coverages of a grid series, null for missing values
    public Coverage[] getCoverageValues() {
        if (type != Type.COVERAGE) throw new IllegalStateException("Not a coverage time series " + header);
        Coverage[] res = new Coverage[size];
        for (int i = 0; i < size; i++) res[i] = (Coverage) objectValues[i];
        return res;
    }

    // (used by import): true for the flags 0 (ORIGINAL_RELIABLE) to 9 (ORIGINAL_MISSING)
    public static boolean isValidFlag(int flag) {
        return flag >= Flag.Bytes.ORIGINAL_RELIABLE && flag <= Flag.Bytes.ORIGINAL_MISSING;
    }

    // (used by HydroMeteoTransformator): the mean of count values from start; a missing value gives
    // NaN unless ignoreMissings, NaN when all are missing
    public float getMeanFloatValue(int start, int count, boolean ignoreMissings) {
        double sum = 0;
        int n = 0;
        for (int i = start; i < start + count; i++) {
            if (isMissingValue(i)) {
                if (ignoreMissings) continue;
                return Float.NaN;
            }
            sum += getValue(i);
            n++;
        }
        return n == 0 ? Float.NaN : (float) (sum / n);
    }

    // (used by HydroMeteoTransformator): the smallest of count values from start, as
    // getMaxFloatValue(start, count, ignoreMissings)
    public float getMinFloatValue(int start, int count, boolean ignoreMissings) {
        float min = Float.NaN;
        for (int i = start; i < start + count; i++) {
            float value = getMinFloatValue(i);
            if (Float.isNaN(value)) {
                if (ignoreMissings) continue;
                return Float.NaN;
            }
            if (Float.isNaN(min) || value < min) min = value;
        }
        return min;
    }

    // (used by HydroMeteoTransformator): the values that are not missing among count values from start
    public int countNoneMissingValues(int start, int count) {
        int res = 0;
        for (int i = start; i < start + count; i++) {
            if (!isMissingValue(i)) res++;
        }
        return res;
    }

    // (used by HydroMeteoTransformator): as indexOfTime(time); startIndex is only where the caller
    // expects it
    public int indexOfTime(long time, int startIndex) {
        return indexOfTime(time);
    }

    // (used by error model): the values with a doubtful flag become missing
    public void setAllDoubtFulToMissing() {
        for (int i = 0; i < size; i++) {
            if (!isMissingValue(i) && isDoubtful(flags[i])) setValuesMissing(i, 1);
        }
    }

    // (used by report functions): searching back from index (included when inclusive), the first index
    // with a value that is not missing and not unreliable; -1 when there is none
    public int indexOfPreviousReliableOrDoubtful(int index, boolean inclusive) {
        for (int i = Math.min(inclusive ? index : index - 1, size - 1); i >= 0; i--) {
            if (!isValueUnreliable(i)) return i;
        }
        return -1;
    }

    // (used by transformations, reports, performance indicators): the sum of count scalar values from
    // start; a missing value gives NaN unless ignoreMissings, NaN when all are missing
    public float getAccumulatedFloatValue(int start, int count, boolean ignoreMissings) {
        double sum = 0;
        int n = 0;
        for (int i = start; i < start + count; i++) {
            if (isMissingValue(i)) {
                if (ignoreMissings) continue;
                return Float.NaN;
            }
            sum += getValue(i);
            n++;
        }
        return n == 0 ? Float.NaN : (float) sum;
    }

    public float getAccumulatedFloatValue(int start, int count) {
        return getAccumulatedFloatValue(start, count, false);
    }

    // (used by transformation module, general adapter): sets the coverage at index; flags as
    // setValue(int, float) gives them, a null coverage being missing
    public void setValue(int index, Coverage value) {
        checkIndex(index);
        if (type != Type.COVERAGE) throw new IllegalStateException("Not a coverage time series " + header);
        objectValues[index] = value;
        if (value == null) flags[index] = Flag.Bytes.ORIGINAL_MISSING;
        else if (flags[index] == Flag.Bytes.ORIGINAL_MISSING) flags[index] = Flag.Bytes.ORIGINAL_RELIABLE;
    }

    // (used by grid display): true when the time step is regular (equidistant or calendar steps)
    public boolean isTimeStepRegular() {
        return timeStep.isRegular();
    }

    // (used by grid display): a missing value one time step before the first time, so a layer shows no
    // value just before its data starts when several layers with other periods are combined
    public void addMissingFirstTimeStep() {
        if (size == 0 || !timeStep.isRegular()) return;
        putOriginalMissingValue(timeStep.previousTime(times[0]));
    }

    // (used by grid display): a missing value one time step after the last time, so a layer shows no
    // value after its data ends when several layers with other periods are combined
    public void addMissingLastTimeSteps() {
        if (size == 0 || !timeStep.isRegular()) return;
        putOriginalMissingValue(timeStep.nextTime(times[size - 1]));
    }

    // ---------------------------------------------------------------------------------------------
    // (used by runs.TimeSeriesBlob, TimeSeriesView): binary form of the series as stored in blobs.
    //
    // Layout: tag "TSA", version byte, type ordinal, size, marshall value resolution, forecast
    // time, the times, the flags, the values, then the optional columns (comments, out of detection
    // range flags, value sources, flag sources) each behind a presence byte, and last an optional
    // geometry (its type name and its own marshalled form). Scalars with a positive marshall value
    // resolution are stored as ints of value / resolution (missing as Integer.MIN_VALUE), other
    // scalars as floats. Coverages are stored per time as a presence byte and their cell values.
    // ---------------------------------------------------------------------------------------------

    private static final byte[] MARSHAL_TAG = {'T', 'S', 'A'};
    private static final byte MARSHAL_VERSION = 1;

    /**
     * Resolution and bits per value of the stored form this series was read from; 0 and 32 for a
     * series made in memory.
     */
    private float unmarshalledValueResolution = 0f;
    private int unmarshalledValueBits = 32;

    public float getUnmarshalledValueResolution() {
        return unmarshalledValueResolution;
    }

    public int getUnmarshalledValueBits() {
        return unmarshalledValueBits;
    }

    /**
     * The stored form; with storeGeometry the required geometry is stored too.
     */
    public byte[] marshal(boolean storeGeometry) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream(64 + size * 13);
        try {
            java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
            marshal(out, storeGeometry);
            out.flush();
        } catch (java.io.IOException e) {
            // a ByteArrayOutputStream does not throw
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public void marshal(java.io.DataOutputStream out, boolean storeGeometry) throws java.io.IOException {
        if (type != Type.SCALAR && type != Type.COVERAGE && type != Type.RATING_CURVE && type != Type.TEXT) throw new java.io.IOException("Can not marshal time series of type " + type);
        out.write(MARSHAL_TAG);
        out.writeByte(MARSHAL_VERSION);
        out.writeByte(type.ordinal());
        out.writeInt(size);
        // the resolution actually used (the default value resolution when none was set)
        final float marshallValueResolution = getMarshallValueResolution();
        out.writeFloat(marshallValueResolution);
        out.writeLong(forecastTime);
        for (int i = 0; i < size; i++) out.writeLong(times[i]);
        out.write(flags, 0, size);
        if (type == Type.SCALAR) {
            final boolean scaled = marshallValueResolution > 0f;
            out.writeBoolean(scaled);
            for (int i = 0; i < size; i++) {
                float value = floatValues[i];
                if (!scaled) {
                    out.writeFloat(value);
                } else if (Float.isNaN(value)) {
                    out.writeInt(Integer.MIN_VALUE);
                } else {
                    long scaledValue = Math.round(value / (double) marshallValueResolution);
                    if (scaledValue <= Integer.MIN_VALUE || scaledValue > Integer.MAX_VALUE) throw new java.io.IOException("Value " + value + " does not fit value resolution " + marshallValueResolution);
                    out.writeInt((int) scaledValue);
                }
            }
        } else if (type == Type.RATING_CURVE) {
            // a table of stages and discharges per time
            for (int i = 0; i < size; i++) {
                nl.ixvodex.util.ratingcurve.RatingCurve ratingCurve = (nl.ixvodex.util.ratingcurve.RatingCurve) objectValues[i];
                out.writeBoolean(ratingCurve != null);
                if (ratingCurve == null) continue;
                if (!(ratingCurve instanceof nl.ixvodex.util.ratingcurve.TableRatingCurve)) throw new java.io.IOException("Can not marshal rating curve " + ratingCurve.getClass().getSimpleName());
                float[] stages = new float[ratingCurve.size()];
                float[] discharges = new float[stages.length];
                ratingCurve.readStages(stages);
                ratingCurve.readDischarges(discharges);
                out.writeInt(stages.length);
                nl.ixvodex.util.ratingcurve.TableRatingCurve.marshallFloats(out, false, stages);
                nl.ixvodex.util.ratingcurve.TableRatingCurve.marshallFloats(out, false, discharges);
            }
        } else if (type == Type.TEXT) {
            // per time: the text, its period and user, and its properties (keys and strings);
            // a deleted text (see markDeleted) has none
            for (int i = 0; i < size; i++) {
                TextValue value = (TextValue) objectValues[i];
                out.writeBoolean(value != null);
                if (value == null) continue;
                marshalOptionalString(out, value.text);
                out.writeLong(value.startTime);
                out.writeLong(value.endTime);
                marshalOptionalString(out, value.user);
                nl.ixvodex.util.Properties valueProperties = getProperties(i);
                out.writeInt(valueProperties.size());
                for (int j = 0; j < valueProperties.size(); j++) {
                    out.writeUTF(valueProperties.getKey(j));
                    out.writeUTF(valueProperties.getString(j));
                }
            }
        } else {
            float[] buffer = null;
            for (int i = 0; i < size; i++) {
                Coverage coverage = (Coverage) objectValues[i];
                out.writeBoolean(coverage != null);
                if (coverage == null) continue;
                int cellCount = coverage.getGeometry().getCellCount();
                if (buffer == null || buffer.length != cellCount) buffer = new float[cellCount];
                coverage.read(buffer);
                out.writeInt(cellCount);
                for (int j = 0; j < cellCount; j++) out.writeFloat(buffer[j]);
            }
        }
        out.writeBoolean(comments != null);
        if (comments != null) {
            for (int i = 0; i < size; i++) {
                out.writeBoolean(comments[i] != null);
                if (comments[i] != null) out.writeUTF(comments[i]);
            }
        }
        marshalOptionalBytes(out, outOfDetectionRanges);
        marshalOptionalBytes(out, valueSources);
        marshalOptionalBytes(out, flagSources);
        final Geometry geometry = storeGeometry ? (requiredGeometry != null ? requiredGeometry : firstCoverageGeometry()) : null;
        out.writeBoolean(geometry != null);
        if (geometry != null) {
            out.writeUTF(geometry.getType().toString());
            geometry.marshal(out);
        }
    }

    private Geometry firstCoverageGeometry() {
        if (type != Type.COVERAGE) return null;
        for (int i = 0; i < size; i++) {
            if (objectValues[i] != null) return ((Coverage) objectValues[i]).getGeometry();
        }
        return null;
    }

    private static void marshalOptionalString(java.io.DataOutputStream out, String s) throws java.io.IOException {
        out.writeBoolean(s != null);
        if (s != null) out.writeUTF(s);
    }

    private void marshalOptionalBytes(java.io.DataOutputStream out, byte[] column) throws java.io.IOException {
        out.writeBoolean(column != null);
        if (column != null) out.write(column, 0, size);
    }

    /**
     * Reads a series written by marshal. The file pointer and resource are not needed: all data
     * is read from the stream right away. A stored geometry is used for coverages before
     * defaultGeometry; a coverage without either cannot be read.
     */
    public TimeSeriesArray(Type type, H header, TimeStep timeStep, java.io.DataInputStream in, nl.ixvodex.util.io.FilePointer filePointer,
                           nl.ixvodex.util.Resource resource, Geometry defaultGeometry) throws java.io.IOException {
        this(type, header, timeStep, 0);
        for (byte b : MARSHAL_TAG) {
            if (in.readByte() != b) throw new java.io.IOException("TimeSeriesArray tag missing");
        }
        final byte version = in.readByte();
        if (version != MARSHAL_VERSION) throw new java.io.IOException("Unknown TimeSeriesArray version " + version);
        final int typeOrdinal = in.readByte();
        if (typeOrdinal != type.ordinal()) throw new java.io.IOException("Stored type " + Type.values()[typeOrdinal] + " != " + type);
        final int n = in.readInt();
        if (n < 0) throw new java.io.IOException("size < 0");
        final float resolution = in.readFloat();
        final long storedForecastTime = in.readLong();
        ensureCapacity(n);
        for (int i = 0; i < n; i++) times[i] = in.readLong();
        in.readFully(flags, 0, n);
        // the coverage values are read after the optional columns are known to hold, so keep them
        final float[][] coverageValues = type == Type.COVERAGE ? new float[n][] : null;
        if (type == Type.SCALAR) {
            final boolean scaled = in.readBoolean();
            for (int i = 0; i < n; i++) {
                if (!scaled) {
                    floatValues[i] = in.readFloat();
                } else {
                    int v = in.readInt();
                    floatValues[i] = v == Integer.MIN_VALUE ? Float.NaN : (float) (v * (double) resolution);
                }
            }
            unmarshalledValueResolution = scaled ? resolution : 0f;
            unmarshalledValueBits = 32;
        } else if (type == Type.RATING_CURVE) {
            for (int i = 0; i < n; i++) {
                if (!in.readBoolean()) continue;
                int count = in.readInt();
                float[] stages = nl.ixvodex.util.ratingcurve.TableRatingCurve.readFloats(in, false, count);
                float[] discharges = nl.ixvodex.util.ratingcurve.TableRatingCurve.readFloats(in, false, count);
                objectValues[i] = new nl.ixvodex.util.ratingcurve.TableRatingCurve(stages, discharges);
            }
        } else if (type == Type.TEXT) {
            for (int i = 0; i < n; i++) {
                if (!in.readBoolean()) continue;
                String text = in.readBoolean() ? in.readUTF() : null;
                long startTime = in.readLong();
                long endTime = in.readLong();
                String user = in.readBoolean() ? in.readUTF() : null;
                objectValues[i] = new TextValue(text, startTime, endTime, user);
                int propertyCount = in.readInt();
                if (propertyCount == 0) continue;
                nl.ixvodex.util.Properties.Builder builder = new nl.ixvodex.util.Properties.Builder();
                for (int j = 0; j < propertyCount; j++) builder.addString(in.readUTF(), in.readUTF());
                if (properties == null) properties = new nl.ixvodex.util.Properties[times.length];
                properties[i] = builder.build();
            }
        } else {
            for (int i = 0; i < n; i++) {
                if (!in.readBoolean()) continue;
                float[] values = new float[in.readInt()];
                for (int j = 0; j < values.length; j++) values[j] = in.readFloat();
                coverageValues[i] = values;
            }
            unmarshalledValueResolution = 0f;
            unmarshalledValueBits = 32;
        }
        if (in.readBoolean()) {
            comments = new String[times.length];
            for (int i = 0; i < n; i++) comments[i] = in.readBoolean() ? in.readUTF() : null;
        }
        outOfDetectionRanges = unmarshalOptionalBytes(in, n);
        valueSources = unmarshalOptionalBytes(in, n);
        flagSources = unmarshalOptionalBytes(in, n);
        Geometry geometry = defaultGeometry;
        if (in.readBoolean()) {
            nl.ixvodex.util.coverage.GeometryType geometryType = nl.ixvodex.util.coverage.GeometryType.get(in.readUTF());
            if (geometryType == null) throw new java.io.IOException("Unknown geometry type");
            Geometry stored = geometryType.getUnmarshaller().unmarshall(in);
            geometry = stored;
        }
        if (coverageValues != null) {
            for (int i = 0; i < n; i++) {
                if (coverageValues[i] == null) continue;
                if (geometry == null) throw new java.io.IOException("No geometry for coverage");
                if (coverageValues[i].length != geometry.getCellCount()) throw new java.io.IOException("uncompressedSize != numberType.getSize() * geometry.getCellCount()");
                objectValues[i] = new Coverage(geometry, coverageValues[i]);
            }
        }
        size = n;
        marshallValueResolution = resolution;
        forecastTime = storedForecastTime;
    }

    private byte[] unmarshalOptionalBytes(java.io.DataInputStream in, int n) throws java.io.IOException {
        if (!in.readBoolean()) return null;
        byte[] res = new byte[times.length];
        in.readFully(res, 0, n);
        return res;
    }

    // (used by time series table and chart, validation): the state of a value (0 none, 1 dried,
    // 2 inundated, 3 ice), kept per time so that inserting or removing times keeps it with its value
    private java.util.HashMap<Long, Byte> states = null;
    // (used by chart validation steps): the flag source per configured flag source column (storage key)
    // of a value, kept per time like the states
    private java.util.HashMap<Long, byte[]> columnFlagSources = null;

    public byte getState(int index) {
        checkIndex(index);
        if (states == null) return 0;
        Byte state = states.get(times[index]);
        return state == null ? 0 : state;
    }

    public void setState(int index, byte state) {
        checkIndex(index);
        if (states == null) {
            if (state == 0) return;
            states = new java.util.HashMap<>();
        }
        if (state == 0) states.remove(times[index]);
        else states.put(times[index], state);
    }

    public byte getColumnFlagSource(int index, byte column) {
        checkIndex(index);
        if (columnFlagSources == null || column < 0) return 0;
        byte[] sources = columnFlagSources.get(times[index]);
        return sources == null || column >= sources.length ? 0 : sources[column];
    }

    public void setColumnFlagSource(int index, byte column, byte flagSource) {
        checkIndex(index);
        if (column < 0) throw new IllegalArgumentException("column < 0");
        if (columnFlagSources == null) {
            if (flagSource == 0) return;
            columnFlagSources = new java.util.HashMap<>();
        }
        byte[] sources = columnFlagSources.get(times[index]);
        if (sources == null || sources.length <= column) {
            sources = sources == null ? new byte[column + 1] : Arrays.copyOf(sources, column + 1);
            columnFlagSources.put(times[index], sources);
        }
        sources[column] = flagSource;
    }

    /**
     * The lowest column that holds a flag source for one of the values, -1 when none does.
     */
    public byte getMinFlagSourceColumn() {
        int res = Integer.MAX_VALUE;
        if (columnFlagSources != null) {
            for (int i = 0; i < size; i++) {
                byte[] sources = columnFlagSources.get(times[i]);
                if (sources == null) continue;
                for (int c = 0; c < sources.length && c < res; c++) {
                    if (sources[c] != 0) res = c;
                }
            }
        }
        return res == Integer.MAX_VALUE ? -1 : (byte) res;
    }

    /**
     * The number of flag source columns the values use: the highest column with a flag source plus one.
     */
    public int getFlagSourceColumnCount() {
        return getMaxFlagSourceColumn() + 1;
    }

    /**
     * The highest column that holds a flag source for one of the values, -1 when none does.
     */
    public byte getMaxFlagSourceColumn() {
        int res = -1;
        if (columnFlagSources != null) {
            for (int i = 0; i < size; i++) {
                byte[] sources = columnFlagSources.get(times[i]);
                if (sources == null) continue;
                for (int c = sources.length - 1; c > res; c--) {
                    if (sources[c] != 0) res = c;
                }
            }
        }
        return (byte) res;
    }

    // (used by time series table): removes the time at index with its value, flag and the rest
    public void remove(int index) {
        checkIndex(index);
        int tail = size - index - 1;
        long time = times[index];
        System.arraycopy(times, index + 1, times, index, tail);
        if (floatValues != null) System.arraycopy(floatValues, index + 1, floatValues, index, tail);
        else {
            System.arraycopy(objectValues, index + 1, objectValues, index, tail);
            objectValues[size - 1] = null;
        }
        System.arraycopy(flags, index + 1, flags, index, tail);
        if (comments != null) {
            System.arraycopy(comments, index + 1, comments, index, tail);
            comments[size - 1] = null;
        }
        if (properties != null) {
            System.arraycopy(properties, index + 1, properties, index, tail);
            properties[size - 1] = null;
        }
        if (outOfDetectionRanges != null) System.arraycopy(outOfDetectionRanges, index + 1, outOfDetectionRanges, index, tail);
        if (valueSources != null) System.arraycopy(valueSources, index + 1, valueSources, index, tail);
        if (flagSources != null && flagSources.length >= size) System.arraycopy(flagSources, index + 1, flagSources, index, tail);
        if (states != null) states.remove(time);
        if (columnFlagSources != null) columnFlagSources.remove(time);
        size--;
    }

    // (used by time series dialog, ensemble members): copies length values with their flags, comments
    // and sources from src (from srcIndex) onto this series (from dstIndex); the times stay
    public void copy(int dstIndex, TimeSeriesArray<?> src, int srcIndex, int length) {
        if (length == 0) return;
        checkIndex(dstIndex);
        checkIndex(dstIndex + length - 1);
        src.checkIndex(srcIndex);
        src.checkIndex(srcIndex + length - 1);
        if ((floatValues == null) != (src.floatValues == null)) throw new IllegalArgumentException("Can not copy " + src.type + " values into " + type + " series " + header);
        for (int k = 0; k < length; k++) {
            int d = dstIndex + k;
            int s = srcIndex + k;
            if (floatValues != null) floatValues[d] = src.floatValues[s];
            else objectValues[d] = src.objectValues[s];
            flags[d] = src.flags[s];
            setComment(d, src.getComment(s));
            setOutOfDetectionRange(d, src.getOutOfDetectionRangeFlag(s));
            setValueSource(d, src.getValueSource(s));
            setFlagSource(d, src.getFlagSource(s));
            setState(d, src.getState(s));
        }
    }

    // (used by grid display aggregation): compresses the coverages with the default value resolution
    // to save memory; scalar series stay as they are
    public void compress() {
        if (objectValues == null) return;
        for (int i = 0; i < size; i++) {
            if (objectValues[i] instanceof Coverage) ((Coverage) objectValues[i]).compress(defaultValueResolution);
        }
    }

    // (used by time series dialog): undoes what a validation run did to the flags: every value whose
    // flag was set by a validation rule (flag source above AUTOMATIC) gets back the flag and flag
    // source it has in original at the same time; values original does not hold keep theirs
    public void undoValidation(TimeSeriesArray<?> original) {
        if (original == null) return;
        for (int i = 0; i < size; i++) {
            byte flagSource = getFlagSource(i);
            if (flagSource == FlagSource.Bytes.NONE || flagSource == FlagSource.Bytes.MANUAL
                    || flagSource == FlagSource.Bytes.IMPORTED || flagSource == FlagSource.Bytes.AUTOMATIC) continue;
            int originalIndex = original.indexOfTime(times[i]);
            if (originalIndex == -1) continue;
            flags[i] = original.getFlag(originalIndex);
            setFlagSource(i, original.getFlagSource(originalIndex));
        }
    }
}

/*
 * Holds a named, fixed set of enumeration values and maps integer codes to values, and location-
 * and time-dependent labels to values. The constructor indexes codes once and rejects duplicates.
 * Labels are resolved lazily per location into a cached set of time-bounded entries, which label
 * lookups search by label hash and a per-thread filter. Instances come from parsed configuration
 * through createFromCastor or from the Builder, and NONE is an empty instance with a null id.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.castor.TimeSeriesValueEnumerationComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.Predicate;

public final class TimeSeriesValueEnumeration implements MemorySizeProvider {
    public static final Clasz<TimeSeriesValueEnumeration> clasz = Clasz.get(TimeSeriesValueEnumeration.class);

    public static final TimeSeriesValueEnumeration NONE = new TimeSeriesValueEnumeration();

    private final String id;
    private final EnumerationValue[] values;
    private final IntMap<EnumerationValue> codeMap;
    /**
     * Cache of label entries per location index, filled on the first label lookup for each
     * location and guarded by synchronizing on the map itself.
     */
    private final IntMap<EntrySet<EnumerationLabel>> labelMap = new IntMap<>();

    /**
     * Each thread gets one reusable filter so label lookups don't allocate; toValue(String, ...)
     * overwrites its label and time on every call.
     */
    private static final ThreadLocal<LabelFilter> LABEL_FILTER_THREAD_LOCAL = ThreadLocal.withInitial(LabelFilter::new);

    private TimeSeriesValueEnumeration() {
        this.id = null;
        this.values = EnumerationValue.clasz.emptyArray();
        this.codeMap = IntMap.empty();
    }

    private TimeSeriesValueEnumeration(String id, EnumerationValue[] values) {
        Arguments.require.notNull(id).notNull(values).notContainsNull(values);
        this.id = id;
        this.values = values;
        this.codeMap = new IntMap<>();
        // A second value with the same code makes extend throw, and that is rethrown as
        // IllegalArgumentException naming the code and the enumeration id.
        for (EnumerationValue value : values)
            try {
                codeMap.extend(value.getCode(), value);
            } catch (DuplicateException e) {
                throw new IllegalArgumentException("Duplicate enumeration code " + value.getCode() + " in enumeration " + this.id);
            }
    }

    public String getId() {
        return id;
    }

    public int size() {
        return values.length;
    }

    public String[] getLabels(Location location, long time) {
        return Clasz.strings.newArrayFromMapped(values, v -> v.getLabel(location, time));
    }

    /**
     * Returns the distinct codes in ascending order, not in the order of values; codes 3, 1, 2
     * give {1.0, 2.0, 3.0}.
     */
    public double[] toDoubleValues() {
        int[] keys = codeMap.keySet().toArray();
        Arrays.sort(keys);
        return ArrayConversionUtils.toDoubleArray(keys);
    }

    public EnumerationValue get(int index) {
        return values[index];
    }

    public EnumerationValue toValue(int code) {
        return codeMap.get(code);
    }

    /**
     * Only floats that round to a whole code at two decimals are accepted: 2.0f scales to 200 and
     * gives code 2, while 2.5f scales to 250, leaves remainder 50 and gives null. Infinite and NaN
     * values return null before scaling.
     */
    public EnumerationValue toValue(float value) {
        if (Float.isInfinite(value))
            return null;

        if (Float.isNaN(value))
            return null;

        int tenThousand = MathUtils.round(value * 100f);
        if (tenThousand % 100 != 0)
            return null;

        return toValue(tenThousand / 100);
    }

    public EnumerationValue toValue(String label, Location location, long time) {
        EntrySet<EnumerationLabel> labels = getLabels(location);
        LabelFilter filter = LABEL_FILTER_THREAD_LOCAL.get();
        filter.label = label;
        filter.time = time;
        // The label's hash narrows the candidates, and the thread's filter, set just above,
        // decides which candidate matches.
        EnumerationLabel labelMapping = labels.get(Entry.hash(label), (Predicate) filter);

        return labelMapping == null ? null : labelMapping.value;
    }

    /**
     * The cache check and the store take the lock separately and the build runs outside it, so two
     * threads may both build the same location's entries.
     */
    private EntrySet<EnumerationLabel> getLabels(Location location) {
        synchronized (labelMap) {
            EntrySet<EnumerationLabel> labels = labelMap.get(location.getIndex());
            if (labels != null)
                return labels;
        }

        EntrySet<EnumerationLabel> labels = new EntrySet<>();
        for (EnumerationValue value : this.values) {
            long[] times = value.getTimes(location);
            for (int i = 0; i < times.length; i++) {
                long time = times[i];
                String valueLabel = value.getLabel(location, time);
                if (valueLabel == null) //there are no entries for null labels
                    continue;
                // A label holds from its time until one millisecond before the value's next time,
                // and the last one is open-ended; times {100, 200} give periods [100, 199] and
                // [200, Long.MAX_VALUE].
                Period period = Period.create(time, i == times.length - 1 ? Long.MAX_VALUE : times[i + 1] - 1);
                labels.add(new EnumerationLabel(value, period, valueLabel));
            }
        }

        synchronized (labelMap) {
            labelMap.put(location.getIndex(), labels);
        }

        return labels;
    }

    public String toString() {
        if (this == NONE)
            return "NONE";
        return id;
    }

    public long getMemorySize() {
        if (this == NONE)
            return 0;

        // Sums the shallow object size, the values array and each value's own size.
        long size = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(values);
        for (EnumerationValue value : values)
            size += value.getMemorySize();
        return size;
    }

    public static TimeSeriesValueEnumeration createFromCastor(TimeSeriesValueEnumerationComplexType timeSeriesValueEnumerationComplexType, AttributeDefs attributeDefs, LocationRelations locationRelations, ConfigFile configFile) {
        EnumerationValue[] values = new EnumerationValue[timeSeriesValueEnumerationComplexType.getValueCount()];

        for (int i = 0; i < values.length; i++)
            values[i] = EnumerationValue.createFromCastor(attributeDefs, locationRelations, timeSeriesValueEnumerationComplexType.getValue(i), configFile);

        return new TimeSeriesValueEnumeration(timeSeriesValueEnumerationComplexType.getId(), values);
    }

    public static class Builder {
        private String id = null;
        private final List<EnumerationValue> values = new ArrayList<>();

        public Builder setId(String id) {
            Arguments.require.notNull(id);
            this.id = id;
            return this;
        }

        /**
         * Codes must be non-negative and names non-null, and each value gets an empty string as
         * its third argument; duplicate codes are only detected in build.
         */
        public Builder add(int code, String name) {
            Arguments.require.notNegative(code).notNull(name);
            values.add(new EnumerationValue(code, name, ""));
            return this;
        }

        /**
         * Fails when no id was set; the constructor then rejects duplicate codes.
         */
        public TimeSeriesValueEnumeration build() {
            Arguments.require.notNull(id);
            return new TimeSeriesValueEnumeration(id, EnumerationValue.clasz.newArrayFrom(values));
        }
    }
}

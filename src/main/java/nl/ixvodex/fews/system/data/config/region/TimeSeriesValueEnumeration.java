/*
 * Maps integer codes to enumeration values read from config and resolves label text back to a
 * value for a given location and time. The constructor builds the code map once and rejects
 * duplicate codes. Label lookups go through a per-location cache of entries, each valid over a
 * time period, built on first use from the values' times and labels. Float codes are accepted only
 * when they round to a whole number. NONE is an empty sentinel with a null id.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.TimeSeriesValueEnumerationComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Predicate;

@Immutable
public final class TimeSeriesValueEnumeration implements MemorySizeProvider, None {

    public static final Clasz<TimeSeriesValueEnumeration> clasz = Clasz.get(TimeSeriesValueEnumeration.class);

    /**
     * This sentinel has no id and no values; toString prints NONE for it and getId returns null.
     */
    public static final TimeSeriesValueEnumeration NONE = new TimeSeriesValueEnumeration();

    private final String id;
    private final EnumerationValue[] values;

    /**
     * Filled once in the constructor and not changed after; a repeated code fails construction.
     */
    private final IntMap<EnumerationValue> codeMap;
    /**
     * Caches label entries per Location.getIndex(). Every read and write of this map synchronizes
     * on the map itself.
     */
    private final IntMap<EntrySet<EnumerationLabel>> labelMap = new IntMap<>();

    @NoneConstructor(ReferencesOtherNones.YES)
    private TimeSeriesValueEnumeration() {
        id = null;
        values = Clasz.get(EnumerationValue.class).emptyArray();
        codeMap = IntMap.empty();
    }

    private TimeSeriesValueEnumeration(String id, EnumerationValue[] values) {
        // Fails on a null id, a null array or a null element before any field is assigned.
        Arguments.require.notNull(id).notNull(values).notContainsNull(values);
        this.id = id;
        this.values = values;

        codeMap = new IntMap<>();
        for (EnumerationValue value : values)
            try {
                codeMap.extend(value.getCode(), value);
            } catch (DuplicateException e) {
                // A clash is rethrown naming the code and enumeration, e.g. two values with code 3
                // in enumeration x give "Duplicate enumeration code 3 in enumeration x".
                throw new IllegalArgumentException(String.format("Duplicate enumeration code %d in enumeration %s", value.getCode(), this.id));
            }
    }

    @NullForNone
    public String getId() {
        return id;
    }

    public int size() {
        return values.length;
    }

    public String[] getLabels(Location location, long time) {
        // Produces one label per value, in declaration order, taken at the given time. An element
        // may be null when a value has no label then, because getLabels(Location) skips such
        // labels.
        return Clasz.strings.newArrayFromMapped(values, value -> value.getLabel(location, time));
    }

    public double[] toDoubleValues() {
        // Returns the distinct codes in ascending order, not declaration order; e.g. codes 5, 1, 3
        // give 1.0, 3.0, 5.0.
        int[] codes = codeMap.keySet().toArray();
        Arrays.sort(codes);
        return ArrayConversionUtils.toDoubleArray(codes);
    }

    public EnumerationValue get(int index) {
        return values[index];
    }

    public EnumerationValue toValue(int code) {
        return codeMap.get(code);
    }

    @Nullable
    public EnumerationValue toValue(float value) {
        if (Float.isInfinite(value)) {
            return null;
        }
        if (Float.isNaN(value)) {
            return null;
        }
        // The value is scaled by 100 and rounded, so only values that round to a whole code pass.
        // E.g. 2.0f gives 200 and code 2, while 2.5f gives 250, fails the remainder check and
        // returns null.
        final int i = MathUtils.round(value * 100);
        if (i % 100 != 0) {
            return null;
        }
        return toValue(i / 100);
    }

    @Nullable
    public EnumerationValue toValue(String label, Location location, long time) {
        // Looks up the location's cached entries by the label hash. LabelFilter then keeps only
        // the entry whose text matches exactly and whose period contains time.
        final EnumerationLabel enumerationLabel = getLabels(location).get(Entry.hash(label), new LabelFilter(label, time));
        if (enumerationLabel == null) {
            return null;
        }
        return enumerationLabel.value;
    }

    private EntrySet<EnumerationLabel> getLabels(Location location) {
        // The check and the store take the lock separately and the build runs outside it. Two
        // threads that miss at once may both build, and the later put replaces the earlier result.
        synchronized (labelMap) {
            final EntrySet<EnumerationLabel> labels = labelMap.get(location.getIndex());
            if (labels != null) {
                return labels;
            }
        }
        final EntrySet<EnumerationLabel> labels = new EntrySet<>(EnumerationLabel.clasz);
        for (EnumerationValue value : values) {
            long[] times = value.getTimes(location);
            for (int i = 0; i < times.length; i++) {
                long time = times[i];
                String label = value.getLabel(location, time);
                // A time whose label is null adds no entry, so a lookup inside that period finds
                // nothing for this value.
                if (label != null) {
                    // Each time opens a period that ends one unit before the next time, and the
                    // last stays open-ended. E.g. times 100 and 200 give periods 100 to 199 and
                    // 200 to Long.MAX_VALUE.
                    Period period = Period.create(time, i == times.length - 1 ? Long.MAX_VALUE : times[i + 1] - 1L);
                    labels.add(new EnumerationLabel(value, period, label));
                }
            }
        }
        synchronized (labelMap) {
            labelMap.put(location.getIndex(), labels);
        }
        return labels;
    }

    public String toString() {
        if (this == NONE) {
            return "NONE";
        }
        return id;
    }

    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }
        // Counts only the shallow size plus the values array and its elements; codeMap and
        // labelMap are not added.
        long size = clasz.getShallowMemorySize() +
                    MemorySizeUtils.getShallowSizeOf(values);
        for (EnumerationValue value : values) {
            size += value.getMemorySize();
        }
        return size;
    }

    public static TimeSeriesValueEnumeration createFromCastor(TimeSeriesValueEnumerationComplexType castorObject, AttributeDefs attributeDefs, LocationRelations locationRelations, ConfigFile configFile) {
        // Values are converted in file order, and the constructor then rejects duplicate codes
        // across them.
        EnumerationValue[] values = new EnumerationValue[castorObject.getValueCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = EnumerationValue.createFromCastor(attributeDefs, locationRelations, castorObject.getValue(i), configFile);
        }
        return new TimeSeriesValueEnumeration(castorObject.getId(), values);
    }

    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Passed to EntrySet.get to pick among entries with the same hash. It tests the period first
     * and compares the text only when the time falls inside.
     */
    private static final class LabelFilter implements Predicate<EnumerationLabel, Error> {
        private final String label;
        private final long time;

        private LabelFilter(String label, long time) {
            this.label = label;
            this.time = time;
        }

        public boolean test(EnumerationLabel item) {
            if (!item.period.contains(time)) {
                return false;
            }
            return TextUtils.equals(item.label, label);
        }
    }

    /**
     * Hashed on the label text, so one label's entries from different values or periods share a
     * hash and LabelFilter tells them apart.
     */
    private static final class EnumerationLabel extends Entry<EnumerationLabel> {
        private static final Clasz<EnumerationLabel> clasz = Clasz.get(EnumerationLabel.class);

        private final EnumerationValue value;
        private final Period period;
        private final String label;

        private EnumerationLabel(EnumerationValue value, Period period, String label) {
            super(hash(label));
            this.value = value;
            this.period = period;
            this.label = label;
        }
    }

    /**
     * Assembles an enumeration in code. build requires setId to have been called, and the
     * constructor still rejects duplicate codes.
     */
    public static final class Builder {
        private String id = null;
        private final ArrayBuilder<EnumerationValue> values = EnumerationValue.clasz.newArrayBuilder();

        public Builder setId(String id) {
            Arguments.require.notNull(id);
            this.id = id;
            return this;
        }

        public Builder add(int code, String text) {
            // Negative codes are rejected here before the value is added.
            Arguments.require.notNegative(code).notNull(text);
            values.add(new EnumerationValue(code, text, ""));
            return this;
        }

        public TimeSeriesValueEnumeration build() {
            Arguments.require.notNull(id);
            return new TimeSeriesValueEnumeration(id, values.build());
        }
    }

}

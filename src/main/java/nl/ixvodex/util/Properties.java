/*
 * Runs a typed list of key/value pairs that the nested Builder assembles and callers read back by
 * index or key through exact-type getters. The Builder keeps growable parallel key and value
 * arrays, and only their first size slots count. build copies that prefix into a new instance or
 * returns the shared empty NONE. Key lookups scan linearly for up to 32 entries and otherwise use
 * an index map cached under the instance's identity key. Reads by index can report the index to an
 * optional consumer. The deduplicate methods swap keys, text values or the whole key array in
 * place for interned equals.
 */
package nl.ixvodex.util;

import java.util.Arrays;
import java.util.Date;
import java.util.Objects;
import java.util.function.IntConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.MemorySizeUtils.getShallowSizeOf;
import static nl.ixvodex.util.MemorySizeUtils.sizeOf;
import static nl.ixvodex.util.TextUtils.tryCompact;

public final class Properties implements MemorySizeProvider, IdentityKeyProvider, None {
    public static final Clasz<Properties> clasz = Clasz.get(Properties.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Shared empty instance named "none". build returns it for an empty builder with an empty file
     * name, and several methods answer by identity with it, so equals matches it only to itself.
     */
    public static final Properties NONE = new Properties();
    /**
     * Index maps for instances with more than 32 entries, keyed by identityKey. Instances from
     * withQueriedConsumer share arrays but get a new key, so each builds its own map.
     */
    private static final IdentityCache<IntValueMap<String>> INDICES_CACHE = new IdentityCache<>();

    /**
     * Taken from IdentityKey.next() at construction; it keys INDICES_CACHE and is what
     * getIdentityKey returns.
     */
    private final long identityKey = IdentityKey.next();
    /**
     * Not final because deduplicateKeyList swaps in an interned array with equal contents;
     * positions stay the same, so cached indices keep matching.
     */
    private String[] keys;
    /**
     * Parallel to keys: values[i] belongs to keys[i]. It holds String or CompactString text,
     * Integer, Float, Double, Boolean or Date, as the Builder methods add them.
     */
    private final Comparable[] values;
    private final String virtualFileName;
    /**
     * Given the index on every object or typed read by index; it is null for NONE and for
     * instances from build, and set through withQueriedConsumer.
     */
    private final IntConsumer queriedConsumer;

    public static class Builder {
        /**
         * An empty name together with no entries makes build return NONE.
         */
        private String virtualFileName = "";
        private String[] keys = Clasz.strings.emptyArray();
        private Comparable[] values = Clasz.comparables.emptyArray();
        /**
         * Count of valid slots; the arrays may be longer after ensureCapacity, and slots beyond
         * size are ignored.
         */
        private int size = 0;

        public void clear() {
            // Only resets the count; old references stay in the arrays until later adds overwrite
            // them.
            size = 0;
        }

        public Builder setVirtualFileName(final String virtualFileName) {
            this.virtualFileName = virtualFileName;
            return this;
        }

        public Builder removeIfExists(final String key) {
            // Linear search over the valid prefix; an absent key leaves the builder unchanged.
            final int index = StringArrayUtils.indexOf(keys, 0, size, key);
            if (index == -1) {
                return this;
            }
            // Shifts the tail one slot left in both arrays, keeping them parallel and in insertion
            // order; removing index 1 at size 4 moves slots 2..3 to 1..2.
            ObjectArrayUtils.arraycopy(keys, index + 1, keys, index, size - index - 1);
            ObjectArrayUtils.arraycopy(values, index + 1, values, index, size - index - 1);
            --size;
            return this;
        }

        public Builder addString(final String key, CharSequence value) {
            require.notNull(value);
            // A StringBuilder or other CharSequence is snapshotted into a String here, so later
            // changes to it do not reach the stored value.
            if (!(value instanceof CompactString))
                value = value.toString();
            return add(key, (Comparable) value);
        }

        public Builder putString(final String key, final String value) {
            require.notNull(value);
            return put(key, value);
        }

        public Builder addInt(final String key, final int value) {
            return add(key, value);
        }

        public Builder putInt(final String key, final int value) {
            return put(key, value);
        }

        public Builder addFloat(final String key, final float value) {
            return add(key, value);
        }

        public Builder putFloat(final String key, final float value) {
            return put(key, value);
        }

        public Builder addDouble(final String key, final double value) {
            return add(key, value);
        }

        public Builder putDouble(final String key, final double value) {
            return put(key, value);
        }

        public Builder addBoolean(final String key, final boolean value) {
            return add(key, value);
        }

        public Builder putBoolean(final String key, final boolean value) {
            return put(key, value);
        }

        public Builder addDateTime(final String key, final long value) {
            // Date-times are epoch milliseconds wrapped in a Date; getDateTime unwraps them with
            // getTime.
            return add(key, new Date(value));
        }

        public Builder putDateTime(final String key, final long value) {
            return put(key, new Date(value));
        }

        public Builder addAll(final Properties properties) {
            require.notNull(properties);
            // Evaluated once. When the builder starts empty, the pre-check below is skipped and
            // only add's own duplicate check applies, which throws DuplicateException. Otherwise a
            // key already present raises IllegalStateException before add is reached.
            final boolean requireNewBuilder = size == 0;
            for (int i = 0; i < properties.keys.length; i++) {
                final String key = properties.keys[i];
                if (!requireNewBuilder && StringArrayUtils.indexOf(keys, 0, size, key) != -1)
                    throw new IllegalStateException("Key " + key + " already exists, use addWhenKeyNotExists");
                add(key, properties.values[i]);
            }
            return this;
        }

        public Builder addWhenKeyNotExists(final Properties properties) {
            require.notNull(properties);
            for (int i = 0; i < properties.keys.length; i++) {
                final String key = properties.keys[i];
                // Existing values win: a builder holding {a=1} plus {a=2, b=3} ends as {a=1, b=3}.
                if (StringArrayUtils.indexOf(keys, 0, size, key) == -1)
                    add(key, properties.values[i]);
            }
            return this;
        }

        public Builder addObject(final String key, final Comparable value) {
            // Accepts only Integer, String, Date, Double or Float; booleans and CompactString text
            // must go through their own methods.
            require.notNull(key).isTrue(value instanceof Integer || value instanceof String || value instanceof Date || value instanceof Double || value instanceof Float);
            return add(key, value);
        }

        /**
         * Appends a new key and refuses an existing one with DuplicateException carrying both the
         * old and the new value; put is the overwriting variant.
         */
        private Builder add(final String key, final Comparable newValue) {
            require.notNull(key);
            final int index = StringArrayUtils.indexOf(keys, 0, size, key);
            if (index != -1)
                throw new DuplicateException("Key " + key + " already exists, use set* instead of add*", values[index], newValue);
            // Grows both arrays together, only when full, to the capacity
            // ObjectArrayUtils.newCapacity picks.
            if (keys.length == size)
                ensureCapacity(ObjectArrayUtils.newCapacity(size + 1));
            keys[size] = key;
            values[size] = newValue;
            ++size;
            return this;
        }

        private Builder put(final String key, final Comparable newValue) {
            require.notNull(key);
            final int index = StringArrayUtils.indexOf(keys, 0, size, key);
            // An existing key keeps its position and only gets the new value.
            if (index != -1) {
                values[index] = newValue;
                return this;
            }
            if (keys.length == size)
                ensureCapacity(ObjectArrayUtils.newCapacity(size + 1));
            keys[size] = key;
            values[size] = newValue;
            ++size;
            return this;
        }

        public void ensureCapacity(final int capacity) {
            // Never shrinks, and resizes both arrays together so they stay parallel.
            if (keys.length >= capacity)
                return;
            keys = Clasz.strings.resizeArray(keys, capacity);
            values = Clasz.comparables.resizeArray(values, capacity);
        }

        public Properties build() {
            // A fresh instance receives copies of the valid prefix, so the builder can be cleared
            // or reused afterwards without affecting it.
            return size == 0 && virtualFileName.isEmpty() ? NONE : new Properties(this);
        }
    }

    private Properties() {
        keys = Clasz.strings.emptyArray();
        values = Clasz.comparables.emptyArray();
        virtualFileName = "none";
        queriedConsumer = null;
    }

    /**
     * Shares the given arrays without copying; used by withQueriedConsumer and removeLast.
     */
    private Properties(final String[] keys, final Comparable[] values, final String virtualFileName, final IntConsumer queriedConsumer) {
        this.keys = keys;
        this.values = values;
        this.virtualFileName = virtualFileName;
        this.queriedConsumer = queriedConsumer;
    }

    private Properties(final Properties.Builder builder) {
        assert builder.size > 0 || builder.virtualFileName != null;

        keys = Clasz.strings.copyOfArrayRange(builder.keys, 0, builder.size);
        values = Clasz.comparables.copyOfArrayRange(builder.values, 0, builder.size);
        virtualFileName = builder.virtualFileName;
        queriedConsumer = null;
    }

    /**
     * The result shares this instance's arrays but reports reads to consumer. NONE is returned
     * unchanged, so reads on it are never reported.
     */
    public Properties withQueriedConsumer(final IntConsumer consumer) {
        if (this == NONE)
            return NONE;
        return new Properties(keys, values, virtualFileName, consumer);
    }

    public int size() {
        return values.length;
    }

    public boolean isEmpty() {
        return values.length == 0;
    }

    public String getKey(final int index) {
        return keys[index];
    }

    /**
     * CharSequence is tested first so that CompactString counts as STRING. The other types must
     * match the class exactly, and any other class ends in IllegalArgumentException.
     */
    public PropertyType getType(final int index) {
        final Comparable value = values[index];
        if (value instanceof CharSequence)
            return PropertyType.STRING;

        assert value != null;
        final Class<?> c = value.getClass();
        if (c == Integer.class)
            return PropertyType.INT;
        if (c == Float.class)
            return PropertyType.FLOAT;
        if (c == Double.class)
            return PropertyType.DOUBLE;
        if (c == Boolean.class)
            return PropertyType.BOOLEAN;
        if (c == Date.class)
            return PropertyType.DATE_TIME;

        throw new IllegalArgumentException();
    }

    public Comparable getObject(final int index) {
        // Reports the read first, then returns text as a String and other values unchanged.
        if (queriedConsumer != null)
            queriedConsumer.accept(index);
        Comparable value = values[index];
        if (value instanceof CharSequence)
            return value.toString();

        return value;
    }

    public String getString(final int index) {
        return get(index, String.class);
    }

    public CharSequence getCharSequence(final int index) {
        // Returns stored text as is, CompactString included, without the String conversion
        // getString performs.
        return get(index, CharSequence.class);
    }

    public String getString(final String key) {
        return getRequired(key, String.class);
    }

    public String getString(final String key, final String defaultValue) {
        // An absent key yields the default, but a present key of another type still throws
        // IllegalStateException from get(index, type).
        final String value = get(key, String.class);
        return value == null ? defaultValue : value;
    }

    public int getInt(final int index) {
        return get(index, Integer.class);
    }

    public int getInt(final String key) {
        return getRequired(key, Integer.class);
    }

    public int getInt(final String key, final int defaultValue) {
        final Integer value = get(key, Integer.class);
        return value == null ? defaultValue : value;
    }

    public float getFloat(final int index) {
        return get(index, Float.class);
    }

    public float getFloat(final String key) {
        return getRequired(key, Float.class);
    }

    public float getFloat(final String key, final float defaultValue) {
        final Float value = get(key, Float.class);
        return value == null ? defaultValue : value;
    }

    public double getDouble(final int index) {
        return get(index, Double.class);
    }

    public double getDouble(final String key) {
        return getRequired(key, Double.class);
    }

    public double getDouble(final String key, final double defaultValue) {
        final Double value = get(key, Double.class);
        return value == null ? defaultValue : value;
    }

    public boolean getBool(final int index) {
        return get(index, Boolean.class);
    }

    public boolean getBool(final String key) {
        return getRequired(key, Boolean.class);
    }

    public boolean getBool(final String key, final boolean defaultValue) {
        final Boolean value = get(key, Boolean.class);
        return value == null ? defaultValue : value;
    }

    public long getDateTime(final int index) {
        return get(index, Date.class).getTime();
    }

    public long getDateTime(final String key) {
        return getRequired(key, Date.class).getTime();
    }

    public long getDateTime(final String key, final long defaultValue) {
        final Date value = get(key, Date.class);
        return value == null ? defaultValue : value.getTime();
    }

    @SuppressWarnings("unchecked")
    private <T> T getRequired(final String key, final Class<T> type) {
        // Returns a present value. A missing key throws IllegalArgumentException naming
        // virtualFileName, apart from the one key handled below.
        final T value = get(key, type);
        if (value != null)
            return value;
        // a missing areaNumber is tolerated
        if (key.equals("areaNumber"))
            return null;
        throw new IllegalArgumentException("Required property " + key + " is missing in " + virtualFileName);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(final int index, final Class<T> type) {
        // Reports the read before checking the type, so a read that then fails still counts as
        // queried.
        Comparable value = values[index];

        if (queriedConsumer != null)
            queriedConsumer.accept(index);

        if (value instanceof CharSequence) {
            // Text stays unconverted only for CharSequence requests and becomes a String for all
            // others.
            if (type == CharSequence.class)
                return (T) value;
            value = value.toString();
        }

        // The class must match exactly, with no widening: getDouble on a value added with addFloat
        // throws IllegalStateException.
        if (value.getClass() == type)
            return (T) value;
        throw new IllegalStateException("Property " + keys[index] + " is of type " + value.getClass().getSimpleName() + " instead of " + type.getSimpleName() + " in the file " + virtualFileName);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(final String key, final Class<T> type) {
        final int index = indexOf(key);
        // Absent key gives null, which the default getters turn into their default and getRequired
        // into an error.
        return index == -1 ? null : get(index, type);
    }

    public long getIdentityKey() {
        return identityKey;
    }

    // (used by runs.WhatIf): whether a property with this key is present
    public boolean contains(final String key) {
        return indexOf(key) != -1;
    }

    public int indexOf(final String key) {
        final String[] keys = this.keys;
        // Up to 32 entries this is a linear scan. Beyond that, the key-to-position map from
        // computeIndices is built on first lookup and reused from INDICES_CACHE. Both paths give
        // -1 for an absent key.
        if (values.length <= 32) {
            return StringArrayUtils.indexOf(keys, key);
        }
        return INDICES_CACHE.computeIfAbsent(identityKey, Properties::computeIndices, this, IntValueMap::getShallowMemUsage).get(key, -1);
    }

    private IntValueMap<String> computeIndices() {
        final String[] keys = this.keys;
        final IntValueMap<String> map = new IntValueMap<>();
        // Maps each key to its position in the current keys array.
        for (int i = 0; i < keys.length; ++i)
            map.put(keys[i], i, -1);
        return map;
    }

    public boolean logWarningAboutNonQueriedProperties(final long[] bits) {
        if (this == NONE)
            return false;
        StringJoiner joiner = null;
        // Bit i of bits stands for keys[i]. Every key whose bit is clear goes into one
        // comma-joined warning naming the file, and the method returns true only when that warning
        // was logged.
        for (int i = 0; i < keys.length; ++i)
            if (!BinaryUtils.isBitSet(bits, i)) {
                if (joiner == null)
                    joiner = StringJoiner.newSkipMissing(",");
                joiner.add(keys[i]);
            }
        if (joiner == null)
            return false;
        log.warn("Config.Warn. Unrecognized property keys used:%s\n%s", joiner, virtualFileName);
        return true;
    }

    @Override
    public String toString() {
        if (this == NONE)
            return "none";
        // Space-separated key=value pairs, so two entries print as "a=1 b=x".
        final String[] parts = new String[keys.length];
        for (int i = 0; i < keys.length; i++)
            parts[i] = keys[i] + '=' + values[i];
        return TextUtils.join(parts, ' ');
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (this == NONE || obj == NONE)
            return false;
        if (getClass() != obj.getClass())
            return false;

        final Properties that = (Properties) obj;
        return equals(that);
    }

    public boolean equals(final Properties that) {
        if (this == that)
            return true;
        if (that == null)
            return false;
        if (this == NONE || that == NONE)
            return false;

        // Equality needs the same file name, the same keys and values matched by position.
        if (!TextUtils.equals(virtualFileName, that.virtualFileName))
            return false;
        if (!StringArrayUtils.equals(keys, that.keys))
            return false;

        assert keys.length == values.length;
        assert values.length == that.values.length;
        for (int i = 0; i < values.length; i++) {
            final Comparable value = values[i];
            final Comparable thatValue = that.values[i];
            // Two text values are compared as character sequences through TextUtils.equals instead
            // of the class-sensitive equals used for all other values.
            if (value instanceof CharSequence && thatValue instanceof CharSequence) {
                if (!TextUtils.equals((CharSequence) value, (CharSequence) thatValue))
                    return false;
            } else if (!Objects.equals(value, thatValue))
                return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * Arrays.hashCode(keys) + Arrays.hashCode(values)) + virtualFileName.hashCode();
    }

    @Override
    public long getMemorySize() {
        // Counts the object itself plus keys, values and file name; NONE counts as 0.
        if (this == NONE)
            return 0;
        return clasz.getShallowMemorySize() +
            sizeOf(keys) +
            sizeOf(values) +
            sizeOf(virtualFileName);
    }

    public long getShallowMemorySize() {
        // Counts the values array shallowly and adds only non-text values in full, leaving out
        // keys and text values.
        long size = clasz.getShallowMemorySize() +
            getShallowSizeOf(values);
        for (final Comparable value : values)
            if (value != null && !(value instanceof CharSequence))
                size += sizeOf(value);
        return size +
            sizeOf(virtualFileName);
    }

    /**
     * equals, answered at once for the same instance, as when consecutive values share their
     * properties.
     */
    public boolean fastEquals(final Properties that) {
        return this == that || equals(that);
    }

    @SuppressWarnings("ObjectEquality")
    public static boolean equals(final Properties properties, final Properties thatProperties) {
        // Null-tolerant: two nulls are equal, and a single null is not.
        return properties == thatProperties || properties != null && thatProperties != null && properties.equals(thatProperties);
    }

    public void deduplicateStrings(final IndexedExtendOnlyHashSet<CharSequence> strings) {
        // Mutates in place, and arrays shared with instances from withQueriedConsumer change with
        // it. Keys are compacted when possible, interned and stored back as Strings. String values
        // are compacted first, and every text value is then replaced by the interned entry.
        for (int i = 0; i < values.length; i++) {
            keys[i] = strings.intern(tryCompact(keys[i])).toString();
            Object value = values[i];
            if (value != null) {
                if (value instanceof CharSequence) {
                    if (value.getClass() == String.class)
                        value = tryCompact((String) value);
                    values[i] = (Comparable) strings.intern((CharSequence) value);
                }
            }
        }
    }

    public void deduplicatePropertyKeys(final IndexedExtendOnlyHashSet<String> keys) {
        for (int i = 0; i < values.length; i++)
            this.keys[i] = keys.intern(this.keys[i]);
    }

    public int deduplicateKeyList(final IndexedExtendOnlyHashSet<StringArrayWrapper> lists) {
        // Looks up or adds this key list in lists, adopts the stored equal array as keys, and
        // returns that entry's index.
        final StringArrayWrapper set = new StringArrayWrapper(keys);
        final int index = lists.internIndexOf(set);
        keys = lists.getEqualValue(set).getArray();
        return index;
    }

    public boolean containsAll(final Properties subset) {
        // True when each subset key is present here with an equal value, so an empty subset always
        // passes. This uses the linear search, not the cached index.
        final String[] subKeys = subset.keys;
        for (int i = 0; i < subKeys.length; i++) {
            final String key = subKeys[i];
            final int index = StringArrayUtils.indexOf(keys, key);
            if (index == -1)
                return false;
            if (!values[index].equals(subset.values[i]))
                return false;
        }
        return true;
    }

    public String getVirtualFileName() {
        return virtualFileName;
    }

    public Builder toBuilder() {
        // Copies entries only; the file name stays empty, unlike in createDeepCopy.
        final Builder builder = new Builder();
        builder.addAll(this);
        return builder;
    }

    public Properties createDeepCopy() {
        if (this == NONE)
            return NONE;
        // New key and value arrays holding the same value objects, with the file name kept.
        return new Builder()
            .addAll(this)
            .setVirtualFileName(virtualFileName)
            .build();
    }

    @Deprecated
    public Properties removeLast() {
        if (this == NONE)
            return NONE;
        // Drops the final entry into a new instance that keeps the file name and the consumer.
        return new Properties(Clasz.strings.resizeArray(keys, keys.length - 1), Clasz.comparables.resizeArray(values, values.length - 1), virtualFileName, queriedConsumer);
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}

/*
 * Holds the attribute values of one location in two phases. While unfrozen (indices is null) the
 * init methods write into objects, one slot per def index, and updateValueCount turns a slot into
 * a value array when a def has several values. freeze then packs the values into a short index
 * table plus separate object, number and timestamp arrays, and unfreeze expands them back into
 * slots. Every read first asks attributeModifiers for the newest modifier of the task run,
 * location and def, and falls back to the stored value only when there is none. The init methods
 * and updateValueCount require the unfrozen form; equality, hashing, deduplication and change
 * detection require the frozen form.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.Duplicable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;

/**
 * Once frozen, instances are shared rather than copied: duplicate returns the same frozen instance
 * and getUnmodified reuses its arrays.
 */
@SuppressWarnings({"EqualsAndHashcode", "LocalVariableNamingConvention", "ClassVariableNamingConvention"})
@Immutable
public final class Attributes implements Duplicable<Attributes>, MemorySizeProvider, None, FastEquals<Attributes> {

    // Supplies the shallow object size that getMemorySize starts from.
    public static final Clasz<Attributes> clasz = Clasz.get(Attributes.class);
    // Built frozen and empty by the private constructor; the read methods test identity against it
    // to return an absent value before any lookup.
    @SuppressWarnings({"PublicField", "StaticVariableMayNotBeInitialized"})
    public static final Attributes NONE = new Attributes();

    // Added to a slot position to mark that the slot holds an array of values rather than one
    // value. For example, a double[] at objects position 2 is encoded as 10002. Because indices
    // holds shorts, a position plus this offset must stay within Short.MAX_VALUE, 32767.
    private static final short ARRAY_INDEX_OFFSET = 10000;

    // Shared def list. Its size sets the length of the unfrozen objects array, and get(i) maps a
    // position in indices back to its def.
    private final AttributeDefs attributeDefs;
    // Consulted by every read before the stored values, but only once location is set.
    private final AttributeModifiers attributeModifiers;
    // Null until initLocation or the full constructor sets it; while it is null, no modifier
    // lookup is made.
    @Nullable private Location location = null;

    // Null marks the unfrozen phase. When frozen, entry i is -1 for an absent def i, a position
    // below ARRAY_INDEX_OFFSET for a single value, or a position plus the offset for an array in
    // objects. Defs past its length are absent.
    @Nullable private short[] indices;
    // Unfrozen: one slot per def index, holding null, a single boxed or text value, or a value
    // array. Frozen: only the text values, Boolean values and value arrays, packed in def order.
    private Serializable[] objects;
    // Frozen only: the packed single numbers. It is null while unfrozen, which the read methods
    // use to pick the boxed Double path instead.
    @Nullable private double[] scalarNumbers;
    // Frozen only: the packed single date-times. It is null while unfrozen, in which case reads
    // unbox the Long held in objects.
    @Nullable private long[] timestamps;

    // Creates an unfrozen instance with no values. objects starts empty, and checkArray grows it
    // to the def count on the first write. The location must be supplied afterwards through
    // initLocation.
    public Attributes(final AttributeDefs attributeDefs, final AttributeModifiers attributeModifiers) {
        this.attributeDefs = attributeDefs;
        this.attributeModifiers = attributeModifiers;
        this.objects = Clasz.serializables.emptyArray();
        indices = null;
        scalarNumbers = null;
        timestamps = null;
    }

    // Builds NONE already frozen, with empty arrays everywhere so the frozen-only methods also
    // work on it. The null test on Location.NONE covers static initialisation order: if Location's
    // NONE is not built yet, it reads as null here and the back link is skipped.
    @NoneConstructor(ReferencesOtherNones.YES)
    private Attributes() {
        this.attributeDefs = new AttributeDefs();
        this.attributeModifiers = AttributeModifiers.NONE;
        this.location = Location.NONE;
        this.indices = Clasz.shorts.emptyArray();
        this.objects = Clasz.serializables.emptyArray();
        this.scalarNumbers = Clasz.doubles.emptyArray();
        this.timestamps = Clasz.longs.emptyArray();

        if (Location.NONE != null) Location.NONE.setNonAttributes(this);
    }

    // Takes every part as given. Non-null indices make the result frozen, as getUnmodified uses
    // it; duplicate passes null indices to keep the copy unfrozen.
    public Attributes(final AttributeDefs attributeDefs,
                      final AttributeModifiers attributeModifiers,
                      @Nullable final Location location,
                      final short[] indices,
                      final Serializable[] objects,
                      @Nullable final double[] scalarNumbers,
                      @Nullable final long[] timestamps) {
        this.attributeDefs = attributeDefs;
        this.attributeModifiers = attributeModifiers;
        this.location = location;
        this.indices = ObjectUtils.unsafe(indices);
        this.objects = ObjectUtils.unsafe(objects);
        this.scalarNumbers = ObjectUtils.unsafeNullable(scalarNumbers);
        this.timestamps = ObjectUtils.unsafeNullable(timestamps);
    }

    // Sets the location exactly once. A second call, or a call on an instance that already
    // received a location through the full constructor, throws an illegal state.
    void initLocation(final Location location) {
        Arguments.require.notNull(location);
        ExceptionUtils.illegalStateWhen(this.location != null, "this.location != null");
        this.location = location;
    }

    // Returns a view without modifiers, so its reads see only the stored values. The view reuses
    // this instance's arrays, which is why the frozen state is required. When there are no
    // modifiers, the method returns this itself.
    public Attributes getUnmodified() {
        ExceptionUtils.illegalStateWhen(indices == null, "not frozen");

        if (attributeModifiers.isNone()) return this;
        return new Attributes(attributeDefs, AttributeModifiers.NONE, location, indices, objects, scalarNumbers, timestamps);
    }

    // Writes text without overwriting a different existing value. ensureNotSet either reports that
    // the same text is already stored, in which case nothing is written, or yields a free def,
    // possibly one newly added under a derived id.
    public void initTextPreventOverwrite(final AttributeDef def, final CharSequence value) {
        Arguments.require.notNull(def).notEmpty(value).same(AttributeDef.Type.TEXT, def.getType());
        final AttributeDef unusedDef = ensureNotSet(def, value);
        if (unusedDef == null) return;
        initText(unusedDef, 0, value);
    }

    // Same protocol as initTextPreventOverwrite for numbers. The value is boxed, so the comparison
    // with the stored value uses Double.equals.
    void initNumberPreventOverwrite(final AttributeDef def, final double value) {
        Arguments.require.notNull(def).same(AttributeDef.Type.NUMBER, def.getType());
        final AttributeDef unusedDef = ensureNotSet(def, value);
        if (unusedDef == null) return;
        initNumber(unusedDef, 0, value);
    }

    @Nullable
    private AttributeDef ensureNotSet(final AttributeDef def, final Object value) {
        ExceptionUtils.illegalStateWhen(indices != null, "not frozen");

        final int attributeIndex = def.getIndex();
        // A def added after the last resize has no slot yet and so no value; checkArray grows
        // objects on the write that follows.
        if (attributeIndex >= objects.length) return def;
        if (objects[attributeIndex] == null) return def;
        // The same value is already stored, so null tells the caller to write nothing.
        if (value.equals(objects[attributeIndex])) return null;

        // Derives the sibling id by incrementing the leading run of digits, or by prefixing 2 when
        // there is none: name becomes 2name, 2name becomes 3name, and 9x becomes 10x. BigInteger
        // keeps long digit runs from overflowing. addIfAbsent reuses an existing sibling, and the
        // recursion continues until a free or equal slot is found.
        final String id = def.getId();
        int end = 0;
        while (end < id.length() && Character.isDigit(id.charAt(end))) end++;
        final String newId = end > 0
                ? new BigInteger(id.substring(0, end)).add(BigInteger.ONE) + id.substring(end)
                : '2' + id;
        return ensureNotSet(attributeDefs.addIfAbsent(newId, def.getType()), value);
    }

    // Guards every write: it throws once frozen and resizes objects to the current def count,
    // because defs can be added after construction, for example by ensureNotSet.
    private void checkArray() {
        ExceptionUtils.illegalStateWhen(indices != null, "frozen");
        if (objects.length == attributeDefs.size()) return;
        objects = Clasz.serializables.resizeArray(objects, attributeDefs.size());
    }

    // True when the def has at least one real value. Single values count as soon as they are
    // present. Arrays must contain an element that is not the missing marker for their type: null
    // for text and Boolean, NaN for numbers, Long.MIN_VALUE for date-times.
    public boolean isAvailable(final AttributeDef def) {
        final int attributeIndex = getIndex(def);
        if (attributeIndex == -1) return false;
        if (attributeIndex < ARRAY_INDEX_OFFSET) return true;

        final Serializable serializable = objects[attributeIndex - ARRAY_INDEX_OFFSET];
        assert serializable != null;
        return switch (def.getType()) {
            // A DATETIME array counts as available only when fewer of its elements than its length
            // equal Long.MIN_VALUE.
            case TEXT, BOOLEAN -> ObjectArrayUtils.containsNonNull((Object[]) serializable);
            case NUMBER -> DoubleArrayUtils.containsNonNaN((double[]) serializable);
            case DATETIME -> LongArrayUtils.count((long[]) serializable, Long.MIN_VALUE) < ((long[]) serializable).length;
        };
    }

    // True when any def has a stored value; modifiers are not consulted.
    public boolean isAvailable() {
        // freeze assigns the shared empty array exactly when there are no values, so a reference
        // comparison is enough.
        if (indices != null) return indices != Clasz.shorts.emptyArray();
        else return ObjectArrayUtils.containsNonNull(objects);
    }

    // A modifier's own count takes precedence. Otherwise a def not marked as multi-valued counts
    // 1, even when it has no value, and a multi-valued def reports the length of its array.
    public int getValueCount(final TaskRunDescriptor taskRun, final AttributeDef def) {
        final AttributeModifier modifier = location != null
                ? attributeModifiers.getNewest(taskRun, location, def)
                : null;
        if (modifier != null) return modifier.getValueCount();

        if (!def.isMultipleValues()) return 1;

        final int attributeIndex = getIndex(def);
        // Also covers -1, so an absent multi-valued def counts 1.
        if (attributeIndex < ARRAY_INDEX_OFFSET) return 1;
        return getArrayLength(def, objects[attributeIndex - ARRAY_INDEX_OFFSET]);
    }

    // Returns the position of the first value equal to value, or -1. Positions follow
    // getValueCount, so a modifier's values are searched when one exists.
    public int indexOfText(final TaskRunDescriptor taskRun,
                           final AttributeDef def,
                           final String value) {
        Arguments.require.notNull(taskRun).same(AttributeDef.Type.TEXT, def.getType());

        final int valueCount = getValueCount(taskRun, def);
        // With a single value, getText is called with the no-index marker, and a match always
        // gives position 0.
        if (valueCount == 1) return TextUtils.equals(value, getText(taskRun, def)) ? 0 : -1;

        for (int i = 0; i < valueCount; i++) {
            if (TextUtils.equals(getTextAsCharSequence(taskRun, def, i), value)) return i;
        }
        return -1;
    }

    // True only for a def that currently holds an array; absent and single-valued defs give false.
    public boolean isArray(final AttributeDef def) {
        return getIndex(def) >= ARRAY_INDEX_OFFSET;
    }

    // Uses the def type to pick the array cast; the caller has already ensured the slot holds an
    // array.
    private static int getArrayLength(final AttributeDef def, final Object serializable) {
        return switch (def.getType()) {
            case TEXT -> ((CharSequence[]) serializable).length;
            case BOOLEAN -> ((Boolean[]) serializable).length;
            case NUMBER -> ((double[]) serializable).length;
            case DATETIME -> ((long[]) serializable).length;
        };
    }

    // Resolves a def to its encoded index in both phases: the frozen form reads indices, while the
    // unfrozen form derives the index from the slot's runtime class.
    private int getIndex(final AttributeDef def) {
        if (indices == null) return getUnfrozenIndex(def);
        final int attributeIndex = def.getIndex();
        // indices ends at the last present def, so any later def is absent.
        if (attributeIndex >= indices.length) return -1;
        return indices[attributeIndex];
    }

    // Gives -1 for an empty or missing slot, the def index plus ARRAY_INDEX_OFFSET for any value
    // array, and the plain def index otherwise. For example, def 3 holding a double[] gives 10003,
    // while def 3 holding a Double gives 3.
    private int getUnfrozenIndex(final AttributeDef def) {
        final int attributeIndex = def.getIndex();
        if (attributeIndex >= objects.length) return -1;
        final Object object = objects[attributeIndex];
        if (object == null) return -1;

        final Class<?> clasz = object.getClass();
        if (clasz == BooleanArrayUtils.BOXED_ARRAY_CLASS) return attributeIndex + ARRAY_INDEX_OFFSET;
        if (clasz == CharSequence[].class) return attributeIndex + ARRAY_INDEX_OFFSET;
        if (clasz == DoubleArrayUtils.ARRAY_CLASS) return attributeIndex + ARRAY_INDEX_OFFSET;
        if (clasz == LongArrayUtils.ARRAY_CLASS) return attributeIndex + ARRAY_INDEX_OFFSET;
        return attributeIndex;
    }

    // Prepares a def for valueCount values before the indexed init calls. It requires at least 1
    // and the unfrozen form.
    public void updateValueCount(final AttributeDef def, final int valueCount) {
        Arguments.require.min(1, valueCount);
        checkArray();
        // A single value keeps the plain slot form, so later writes with index 0 or the no-index
        // marker go straight into the slot.
        if (valueCount == 1) return;

        def.markMultipleValues();
        final AttributeDef.Type type = def.getType();
        final int defIndex = def.getIndex();
        // Converts the slot while keeping any existing value at position 0, or keeping an existing
        // array's prefix. This must happen before indexed writes, because the init methods only
        // write at an index into an array that is already present.
        objects[defIndex] = resize(valueCount, type, objects[defIndex]);
    }

    // Dispatches on the def type to build or resize the matching array kind.
    private static Serializable resize(final int valueCount, final AttributeDef.Type type, @Nullable final Object serializable) {
        return switch (type) {
            case TEXT -> resizeText(valueCount, serializable);
            case BOOLEAN -> resizeBoolean(valueCount, serializable);
            case NUMBER -> resizeNumber(valueCount, serializable);
            case DATETIME -> resizeDateTime(valueCount, serializable);
        };
    }

    // A null or single value becomes element 0 of a new array of valueCount; an existing array is
    // resized through Clasz.charSequences.
    private static CharSequence[] resizeText(final int valueCount, @Nullable final Object serializable) {
        if (serializable == null || serializable.getClass() != CharSequence[].class) {
            final CharSequence[] values = Clasz.charSequences.newArray(valueCount);
            values[0] = (CharSequence) serializable;
            return values;
        }
        final CharSequence[] values = (CharSequence[]) serializable;
        return Clasz.charSequences.resizeArray(values, valueCount);
    }

    // Same conversion for numbers, but with explicit NaN filling, since a new primitive array
    // cannot hold null.
    private static double[] resizeNumber(final int valueCount, @Nullable final Object serializable) {
        final int length;
        final double[] values;
        if (serializable == null || serializable.getClass() != DoubleArrayUtils.ARRAY_CLASS) {
            values = Clasz.doubles.newArray(valueCount);
            // A missing single value becomes NaN, the missing-number marker; a present one is
            // unboxed from its Double.
            values[0] = serializable == null ? Double.NaN : (Double) serializable;
            length = 1;
        } else {
            final double[] scalars = (double[]) serializable;
            values = Clasz.doubles.resizeArray(scalars, valueCount);
            length = scalars.length;
        }
        // Marks positions without a value as NaN, because new double elements would otherwise read
        // as 0. For example, {1.0, 2.0} resized to 4 becomes {1.0, 2.0, NaN, NaN}, and a single
        // 5.0 resized to 3 becomes {5.0, NaN, NaN}.
        if (length < valueCount) Arrays.fill(values, length, valueCount, Double.NaN);
        return values;
    }

    // Same conversion for date-times, with Long.MIN_VALUE as the missing marker.
    private static long[] resizeDateTime(final int valueCount, @Nullable final Object serializable) {
        final int length;
        final long[] values;
        if (serializable == null || serializable.getClass() != LongArrayUtils.ARRAY_CLASS) {
            values = Clasz.longs.newArray(valueCount);
            values[0] = serializable == null ? Long.MIN_VALUE : (Long) serializable;
            length = 1;
        } else {
            final long[] scalars = (long[]) serializable;
            values = Clasz.longs.resizeArray(scalars, valueCount);
            length = scalars.length;
        }
        // For example, a single 100 resized to 3 becomes {100, Long.MIN_VALUE, Long.MIN_VALUE}.
        if (length < valueCount) Arrays.fill(values, length, valueCount, Long.MIN_VALUE);
        return values;
    }

    // A null or single Boolean becomes element 0 of a new boxed array; an existing array is
    // resized through Clasz.boxedBooleans.
    private static Boolean[] resizeBoolean(final int valueCount, @Nullable final Object serializable) {
        if ((serializable == null) || (serializable.getClass() != BooleanArrayUtils.BOXED_ARRAY_CLASS)) {
            final Boolean[] values = Clasz.boxedBooleans.newArray(valueCount);
            values[0] = (Boolean) serializable;
            return values;
        }
        final Boolean[] values = (Boolean[]) serializable;
        return Clasz.boxedBooleans.resizeArray(values, valueCount);
    }

    @Nullable
    public String getText(final TaskRunDescriptor taskRun, final AttributeDef def) {
        // Integer.MIN_VALUE means no index was given; it is accepted only while the def holds a
        // single value.
        return getText(taskRun, def, Integer.MIN_VALUE);
    }

    @Nullable
    public String getText(final TaskRunDescriptor taskRun, final AttributeDef def, final int valueIndex) {
        final CharSequence textValue = getTextAsCharSequence(taskRun, def, valueIndex);
        return textValue != null ? textValue.toString() : null;
    }

    @Nullable
    public CharSequence getTextAsCharSequence(final TaskRunDescriptor taskRun, final AttributeDef def) {
        return getTextAsCharSequence(taskRun, def, Integer.MIN_VALUE);
    }

    // Returns the def's value as text at valueIndex, or null when it is absent. The task run must
    // be NONE or RUNNING.
    @Nullable
    public CharSequence getTextAsCharSequence(final TaskRunDescriptor taskRun,
                                              final AttributeDef def,
                                              final int valueIndex) {
        Arguments.require.notNull(taskRun).isTrue(taskRun.isNone() || taskRun.getStatus() == TaskRunStatus.RUNNING).notNull(def);

        // Non-text defs are rendered: Boolean as true or false, numbers through TextUtils.format,
        // date-times through DateUtils. A missing Boolean or NaN number gives null.
        if (def.getType() == AttributeDef.Type.BOOLEAN) return toString(getBoolean(taskRun, def, valueIndex));
        if (def.getType() == AttributeDef.Type.NUMBER) return toString(getNumber(taskRun, def, valueIndex));
        if (def.getType() == AttributeDef.Type.DATETIME) return DateUtils.toString(getDateTime(taskRun, def, valueIndex));

        // NONE has no stored text; this check comes before the modifier lookup.
        if (this == NONE) return null;

        final AttributeModifier modifier = location != null
                ? attributeModifiers.getNewest(taskRun, location, def)
                : null;
        // A modifier replaces the stored value entirely, including how its indices are
        // interpreted.
        if (modifier != null) return modifier.getText(valueIndex);

        final int attributeIndex = getIndex(def);
        // The def is single-valued or absent, so only index 0 or the no-index marker is valid.
        if (attributeIndex < ARRAY_INDEX_OFFSET) {
            if (valueIndex != 0 && valueIndex != Integer.MIN_VALUE)
                throw new IllegalArgumentException(
                        String.format("Index out of bound exception, valueIndex != 0  for %s", def));

            if (attributeIndex == -1) return null;

            return (CharSequence) objects[attributeIndex];
        }

        // A def holding an array needs an explicit index; the message names the location id when
        // one is set.
        if (valueIndex == Integer.MIN_VALUE) throw new IllegalArgumentException(
                location != null
                        ? String.format("Multiple values defined for location with id %s, value index should be specified for %s", location.getId(), def)
                        : String.format("Multiple values defined, value index should be specified for %s", def));

        if (valueIndex < 0) throw new IllegalArgumentException(String.format("value index < 0 %s", def));

        final CharSequence[] values = (CharSequence[]) objects[attributeIndex - ARRAY_INDEX_OFFSET];
        if (valueIndex >= values.length)
            throw new IllegalArgumentException(String.format("value index > getValueCount(def) %s", def));

        return values[valueIndex];
    }

    // True when a modifier applies to this def for the task run; always false without a location.
    public boolean isModified(final TaskRunDescriptor taskRun, final AttributeDef def) {
        if (location == null) return false;
        return attributeModifiers.getNewest(taskRun, location, def) != null;
    }

    // A modifier is compared through its getText() without an index. Otherwise the single value,
    // or each array element, is compared through TextUtils.equals.
    public boolean anyValueEquals(final TaskRunDescriptor taskRun, final AttributeDef def, final CharSequence value) {
        final AttributeModifier modifier = location != null
                ? attributeModifiers.getNewest(taskRun, location, def)
                : null;
        if (modifier != null) return TextUtils.equals(modifier.getText(), value);

        final int attributeIndex = getIndex(def);
        if (attributeIndex == -1) return false;

        if (attributeIndex < ARRAY_INDEX_OFFSET) return TextUtils.equals((CharSequence) objects[attributeIndex], value);

        for (final CharSequence chs : (CharSequence[]) objects[attributeIndex - ARRAY_INDEX_OFFSET])
            if (TextUtils.equals(chs, value)) return true;
        return false;
    }

    // Frozen single numbers come from scalarNumbers and unfrozen ones from the boxed Double. The
    // assert holds because a non-negative unfrozen index always points at a non-null slot.
    public boolean anyValueEquals(final TaskRunDescriptor taskRun, final AttributeDef def, final double value) {
        final AttributeModifier modifier = location != null
                ? attributeModifiers.getNewest(taskRun, location, def)
                : null;
        if (modifier != null) return MathUtils.equals(modifier.getNumber(), value);

        final int attributeIndex = getIndex(def);
        if (attributeIndex == -1) return false;

        if (attributeIndex < ARRAY_INDEX_OFFSET) {
            if (scalarNumbers != null) return MathUtils.equals(scalarNumbers[attributeIndex], value);

            final Serializable serializable = objects[attributeIndex];
            assert serializable != null;
            return MathUtils.equals((Double) serializable, value);
        }

        final double[] array = (double[]) objects[attributeIndex - ARRAY_INDEX_OFFSET];
        for (final double d : array) if (MathUtils.equals(d, value)) return true;
        return false;
    }

    // Compares by reference. That matches values because initBoolean accepts only null,
    // Boolean.TRUE or Boolean.FALSE.
    public boolean anyValueEquals(final TaskRunDescriptor taskRun, final AttributeDef def, final Boolean value) {
        final AttributeModifier modifier = location != null
                ? attributeModifiers.getNewest(taskRun, location, def)
                : null;
        if (modifier != null) return ObjectUtils.boxedBooleanEquals(modifier.getBoolean(), value);

        final int attributeIndex = getIndex(def);
        if (attributeIndex == -1) return false;

        if (attributeIndex < ARRAY_INDEX_OFFSET) return objects[attributeIndex] == value;

        // multiple boolean values are stored as boxed arrays
        final Boolean[] array = (Boolean[]) objects[attributeIndex - ARRAY_INDEX_OFFSET];
        for (final Boolean b : array) if (b == value) return true;
        return false;
    }

    // A frozen single date-time is read from timestamps, an unfrozen one from the boxed Long;
    // arrays are searched with LongArrayUtils.contains.
    public boolean anyValueEquals(final TaskRunDescriptor taskRun, final AttributeDef def, final long value) {
        final AttributeModifier modifier = location != null
                ? attributeModifiers.getNewest(taskRun, location, def)
                : null;
        if (modifier != null) return modifier.getDateTime() == value;

        final int attributeIndex = getIndex(def);
        if (attributeIndex == -1) return false;

        if (attributeIndex < ARRAY_INDEX_OFFSET) {
            if (timestamps != null) return timestamps[attributeIndex] == value;

            final Serializable serializable = objects[attributeIndex];
            assert serializable != null;
            return (Long) serializable == value;
        }

        final long[] array = (long[]) objects[attributeIndex - ARRAY_INDEX_OFFSET];
        return LongArrayUtils.contains(array, value);
    }

    /** True when any value of the attribute contains the given text. */
    boolean anyValueContains(final TaskRunDescriptor taskRun, final AttributeDef def, final CharSequence value) {
        final AttributeModifier modifier = location != null
                ? attributeModifiers.getNewest(taskRun, location, def)
                : null;
        if (modifier != null) return Objects.requireNonNull(modifier.getText()).contains(value.toString());

        final int attributeIndex = getIndex(def);
        if (attributeIndex == -1) return false;

        if (attributeIndex < ARRAY_INDEX_OFFSET) {
            final CharSequence chs = (CharSequence) objects[attributeIndex];
            return chs != null && TextUtils.contains(chs, value);
        }

        return StringArrayUtils.anyValueContains((CharSequence[]) objects[attributeIndex - ARRAY_INDEX_OFFSET], value);
    }

    // Stores non-empty text. A plain write needs valueIndex 0 or the no-index marker; an indexed
    // write into several values needs the array made by updateValueCount.
    public void initText(final AttributeDef def, final int valueIndex, @Nullable final CharSequence value) {
        Arguments.require.notNull(def).notEmpty(value).same(AttributeDef.Type.TEXT, def.getType());

        checkArray();
        final int defIndex = def.getIndex();
        final Object array = objects[defIndex];
        // The slot already holds an array, so valueIndex must be a real position within it.
        if (array != null && array.getClass() == CharSequence[].class) {
            ((CharSequence[]) array)[valueIndex] = value;
            return;
        }

        if (valueIndex != Integer.MIN_VALUE && valueIndex != 0)
            throw new IllegalArgumentException(
                    String.format("Index out of bounds exception, valueIndex != 0 for %s", def));

        // Replaces any earlier single value; callers that must not overwrite go through
        // initTextPreventOverwrite.
        objects[defIndex] = (Serializable) value;
    }

    public double getNumber(final TaskRunDescriptor taskRun, final AttributeDef def) {
        return getNumber(taskRun, def, Integer.MIN_VALUE);
    }

    // Returns the number at valueIndex, or NaN when it is absent. The index rules match
    // getTextAsCharSequence.
    public double getNumber(final TaskRunDescriptor taskRun, final AttributeDef def, final int valueIndex) {
        Arguments.require.notNull(taskRun).isTrue(taskRun.isNone() || taskRun.getStatus() == TaskRunStatus.RUNNING).notNull(def);

        final AttributeDef.Type type = def.getType();
        if (type == AttributeDef.Type.BOOLEAN) return toDouble(getBoolean(taskRun, def, valueIndex));
        if (type != AttributeDef.Type.NUMBER)
            throw new IllegalArgumentException(String.format("def.getType() != AttributeDef.Type.NUMBER %s", def));

        if (this == NONE) return Double.NaN;

        final AttributeModifier modifier = location != null
                ? attributeModifiers.getNewest(taskRun, location, def)
                : null;
        if (modifier != null) return modifier.getNumber(valueIndex);

        final int attributeIndex = getIndex(def);
        if (attributeIndex < ARRAY_INDEX_OFFSET) {                                 // value = attribute
            if (valueIndex != Integer.MIN_VALUE && valueIndex != 0) throw new IllegalArgumentException("valueIndex != 0");
            // An absent def gives NaN before any array is touched.
            if (attributeIndex == -1) return Double.NaN;
            // scalarNumbers is non-null only when frozen, which picks the packed array over the
            // boxed slot.
            if (scalarNumbers != null) return scalarNumbers[attributeIndex];

            final Serializable serializable = objects[attributeIndex];
            assert serializable != null;
            return (Double) serializable;
        }

        // A def holding an array needs an explicit index, from 0 up to the array length minus 1.
        if (valueIndex == Integer.MIN_VALUE) throw new IllegalArgumentException(String.format("Multiple values defined, value index should be specified for %s", def));
        if (valueIndex < 0) throw new IllegalArgumentException(String.format("value index < 0 %s", def));

        final double[] values = (double[]) objects[attributeIndex - ARRAY_INDEX_OFFSET];
        if (valueIndex >= values.length) throw new IllegalArgumentException(String.format("value index > getValueCount(def) %s", def));
        return values[valueIndex];
    }

    // Stores a number using the same slot and array rules as initText.
    public void initNumber(final AttributeDef def, final int valueIndex, final double value) {
        Arguments.require.notNull(def).same(AttributeDef.Type.NUMBER, def.getType());

        checkArray();
        final int defIndex = def.getIndex();
        final Object array = objects[defIndex];
        if (array != null && array.getClass() == DoubleArrayUtils.ARRAY_CLASS) {
            ((double[]) array)[valueIndex] = value;
            return;
        }

        if (valueIndex != Integer.MIN_VALUE && valueIndex != 0)
            throw new IllegalArgumentException(String.format("Index out of bounds exception, valueIndex != 0 for %s", def));
        // NaN is stored as null, so writing NaN to a single-valued def leaves it absent. Inside an
        // array, NaN stays as the missing marker.
        objects[defIndex] = Double.isNaN(value) ? null : value;
    }

    // Adds every def with a stored value to result; NONE adds nothing. Requires the frozen form.
    public void collectDefs(final Set<AttributeDef> result) {
        if (this == NONE) return;

        final short[] indices = this.indices;
        ExceptionUtils.illegalStateWhen(indices == null, "not frozen");
        for (int i = 0; i < indices.length; i++) if (indices[i] != -1) result.add(attributeDefs.get(i));
    }

    @Nullable
    public Boolean getBoolean(final TaskRunDescriptor taskRun, final AttributeDef def) {
        return getBoolean(taskRun, def, Integer.MIN_VALUE);
    }

    // Returns the Boolean at valueIndex, or null for NONE and absent defs. The index rules match
    // the other getters.
    @Nullable
    public Boolean getBoolean(final TaskRunDescriptor taskRun, final AttributeDef def, final int valueIndex) {
        Arguments.require.notNull(taskRun).isTrue(taskRun.isNone() || taskRun.getStatus() == TaskRunStatus.RUNNING).notNull(def)
                .same(AttributeDef.Type.BOOLEAN, def.getType());

        if (this == NONE) return (Boolean) ObjectUtils.ignoreSonarNullable(null);

        final AttributeModifier modifier = location != null
                ? attributeModifiers.getNewest(taskRun, location, def)
                : null;
        if (modifier != null) return modifier.getBoolean(valueIndex);

        final int attributeIndex = getIndex(def);
        if (attributeIndex < ARRAY_INDEX_OFFSET) {
            if (valueIndex != 0 && valueIndex != Integer.MIN_VALUE)
                throw new IllegalArgumentException(String.format("Index out of bound exception, valueIndex != 0  for %s", def));

            if (attributeIndex == -1) return (Boolean) ObjectUtils.ignoreSonarNullable(null);
            return (Boolean) objects[attributeIndex];
        }

        if (valueIndex == Integer.MIN_VALUE) throw new IllegalArgumentException(String.format("Multiple values defined, value index should be specified for %s", def));

        if (valueIndex < 0) throw new IllegalArgumentException(String.format("value index < 0 %s", def));
        final Boolean[] values = (Boolean[]) objects[attributeIndex - ARRAY_INDEX_OFFSET];
        if (valueIndex >= values.length) throw new IllegalArgumentException(String.format("value index > getValueCount(def) %s", def));
        return values[valueIndex];
    }

    // Only the canonical Boolean instances or null are accepted. This lets anyValueEquals, equals
    // and getMemorySize compare and count Booleans by reference.
    public void initBoolean(final AttributeDef def, final int valueIndex, @Nullable final Boolean value) {
        Arguments.require.notNull(def).same(AttributeDef.Type.BOOLEAN, def.getType()).isTrue(value == null || value == Boolean.TRUE || value == Boolean.FALSE);

        checkArray();
        final int defIndex = def.getIndex();
        final Object array = objects[defIndex];
        if (array != null && array.getClass() == BooleanArrayUtils.BOXED_ARRAY_CLASS) {
            ((Boolean[]) array)[valueIndex] = value;
            return;
        }

        if (valueIndex != 0 && valueIndex != Integer.MIN_VALUE)
            throw new IllegalArgumentException(String.format("Index out of bounds exception, valueIndex != 0 for %s", def));
        // A null value clears the slot, so the def becomes absent.
        objects[defIndex] = value;
    }

    public long getDateTime(final TaskRunDescriptor taskRun, final AttributeDef def) {
        return getDateTime(taskRun, def, Integer.MIN_VALUE);
    }

    // Returns the date-time at valueIndex. Long.MIN_VALUE is returned for NONE and absent defs,
    // the same marker that marks missing array elements.
    public long getDateTime(final TaskRunDescriptor taskRun, final AttributeDef def, final int valueIndex) {
        Arguments.require.notNull(taskRun).isTrue(taskRun.isNone() || taskRun.getStatus() == TaskRunStatus.RUNNING).notNull(def)
                .same(AttributeDef.Type.DATETIME, def.getType());

        if (this == NONE) return Long.MIN_VALUE;

        final AttributeModifier modifier = location != null
                ? attributeModifiers.getNewest(taskRun, location, def)
                : null;
        if (modifier != null) return modifier.getDateTime(valueIndex);

        final int attributeIndex = getIndex(def);
        if (attributeIndex < ARRAY_INDEX_OFFSET) {                                 // value = attribute
            if (valueIndex != 0 && valueIndex != Integer.MIN_VALUE)
                throw new IllegalArgumentException(String.format("Index out of bound exception, valueIndex != 0  for %s", def));

            if (attributeIndex == -1) return Long.MIN_VALUE;

            if (timestamps != null) return timestamps[attributeIndex];

            final Serializable serializable = objects[attributeIndex];
            assert serializable != null;
            return (Long) serializable;
        }

        if (valueIndex == Integer.MIN_VALUE) throw new IllegalArgumentException(String.format("Multiple values defined, value index should be specified for %s", def));

        if (valueIndex < 0) throw new IllegalArgumentException(String.format("value index < 0 %s", def));
        final long[] values = (long[]) objects[attributeIndex - ARRAY_INDEX_OFFSET];
        if (valueIndex >= values.length) throw new IllegalArgumentException(String.format("value index > getValueCount(def) %s", def));
        return values[valueIndex];
    }

    // Unlike initNumber, no value is turned into null: even Long.MIN_VALUE is stored as a present
    // single value.
    public void initDateTime(final AttributeDef def, final int valueIndex, final long value) {
        Arguments.require.notNull(def).same(AttributeDef.Type.DATETIME, def.getType());

        checkArray();
        final int defIndex = def.getIndex();
        final Object array = objects[defIndex];
        if (array != null && array.getClass() == LongArrayUtils.ARRAY_CLASS) {
            ((long[]) array)[valueIndex] = value;
            return;
        }

        if (valueIndex != 0 && valueIndex != Integer.MIN_VALUE)
            throw new IllegalArgumentException(String.format("Index out of bounds exception, valueIndex != 0 for %s", def));
        objects[defIndex] = value;
    }

    // Returns 0 when this instance was already counted in the current measurement. Otherwise it
    // adds the class's shallow size, the four arrays and each value in objects.
    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long memorySize = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(objects) + MemorySizeUtils.sizeOf(scalarNumbers) + MemorySizeUtils.sizeOf(timestamps) + MemorySizeUtils.sizeOf(indices);
        for (final Object object : objects) memorySize += getMemorySize(object);
        return memorySize;
    }

    // Boxed Double and Long are estimated as 20 bytes rounded up by ceilToEightBytes. Canonical
    // Booleans cost nothing, so Boolean arrays are counted shallow. Text arrays are measured deep
    // so their characters count. Any other type throws.
    private static long getMemorySize(@Nullable final Object object) {
        if (object == null) return 0;
        if (object.getClass() == Double.class) return MemorySizeUtils.ceilToEightBytes(20);
        if (object.getClass() == Long.class) return MemorySizeUtils.ceilToEightBytes(20);
        if (object.getClass() == Boolean.class) {
            assert !ObjectUtils.isExplicitBoxedBoolean((Boolean) object);
            return 0;
        }
        if (object.getClass() == String.class) return MemorySizeUtils.sizeOf((String) object);
        if (object instanceof CharSequence) return MemorySizeUtils.sizeOf(object);
        if (object.getClass() == DoubleArrayUtils.ARRAY_CLASS) return MemorySizeUtils.sizeOf((double[]) object);
        if (object.getClass() == LongArrayUtils.ARRAY_CLASS) return MemorySizeUtils.sizeOf((long[]) object);
        if (object.getClass() == CharSequence[].class) return MemorySizeUtils.sizeOf(object);              // this MUST be deep: CharSequence CONTENT
        if (object.getClass() == BooleanArrayUtils.BOXED_ARRAY_CLASS) {
            assert !ObjectUtils.containsExplicitBoxedBoolean((Boolean[]) object);
            return MemorySizeUtils.getShallowSizeOf((Object[]) object);
        }
        throw new RuntimeException();
    }

    @Override
    public String toString() {
        // Lists id=value entries of present defs, several per line.
        if (this == NONE) return "NONE";
        final StringJoiner result = StringJoiner.newSkipMissing("\n");
        StringJoiner line = StringJoiner.newSkipMissing(" ");
        if (indices == null) {
            // Unfrozen, every slot position is tried; frozen, only defs with an index entry are
            // tried. addString drops defs without a real value.
            for (int i = 0; i < objects.length; i++) line = addString(result, line, attributeDefs.get(i));
        } else {
            for (int i = 0; i < indices.length; i++) if (indices[i] != -1) line = addString(result, line, attributeDefs.get(i));
        }
        result.add(line);
        return result.toString();
    }

    // Appends one entry to the current line. Once the line reaches 50 characters, it is committed
    // to result and a fresh line is returned, so callers must keep the returned joiner.
    private StringJoiner addString(final StringJoiner result, final StringJoiner line, final AttributeDef attributeDef) {
        final String string = toString(attributeDef);
        if (string == null) return line;
        line.add(string);
        if (line.length() < 50) return line;
        result.add(line.toString());
        return StringJoiner.newSkipMissing(" ");
    }

    // Skips defs with no real value. An entry whose def has a modifier for the no-task-run case is
    // suffixed (modified); the value shown is then the modified one.
    @Nullable
    private String toString(final AttributeDef attributeDef) {
        if (!isAvailable(attributeDef)) return null;
        final String result = attributeDef.getId() + '=' + getValueText(attributeDef);
        return location != null && attributeModifiers.getNewest(TaskRunDescriptor.NONE, location, attributeDef) != null ? result + " (modified)" : result;
    }

    // Shows a single value directly and several as a braced list of at most 10. For example, 12
    // values give values 0 to 8 followed by ... in the tenth place.
    @Nullable
    private String getValueText(final AttributeDef def) {
        final int valueCount = getValueCount(TaskRunDescriptor.NONE, def);
        if (valueCount == 1) return getText(TaskRunDescriptor.NONE, def);
        final CharSequence[] values = Clasz.charSequences.newArray(Math.min(valueCount, 10));
        for (int i = 0; i < values.length; i++) values[i] = getText(TaskRunDescriptor.NONE, def, i);
        if (values.length != valueCount) values[values.length - 1] = "...";
        return '{' + TextUtils.join(values, "; ") + '}';
    }

    // Maps TRUE to 1, FALSE to 0 and a missing value to NaN.
    private static double toDouble(@Nullable final Boolean value) {
        if (value == null) return Double.NaN;
        return value ? 1 : 0;
    }

    @Nullable
    private static String toString(@Nullable final Boolean value) {
        if (value == null) return null;
        return Boolean.toString(value);
    }

    @Nullable
    private static String toString(final double value) {
        if (Double.isNaN(value)) return null;
        return TextUtils.format(value, '.', 0, 6, new char[20]);
    }

    // Packs the per-def slots into the frozen form; calling it again does nothing. Boxed Double
    // values go to scalarNumbers and boxed Long values to timestamps, while everything else,
    // including Booleans and every value array, goes to objects. indices records where each def's
    // value went.
    public void freeze() {
        if (indices != null) return;

        int textCount = 0;
        int scalarCount = 0;
        int datetimeCount = 0;

        // freeze and sort into number and objects

        final Serializable[] serializables = objects;
        int defCount = 0;
        for (int i = 0; i < serializables.length; i++) {
            final Object serializable = serializables[i];
            if (serializable == null) continue;

            final Class<?> clasz = serializable.getClass();
            if (clasz == Double.class) scalarCount++;
            else if (clasz == Long.class) datetimeCount++;
            else textCount++;
            // defCount ends as the last non-null position, so trailing absent defs get no index
            // entry. With no values at all indices is the shared empty array.
            defCount = i;
        }

        // For example, slots {null, 3.5, "a", long[2], null} give textCount 2, scalarCount 1 and
        // defCount 3, so indices has length 4. After the helpers run, it is {-1, 0, 0, 10001} and
        // scalarNumbers is {3.5}.
        indices = textCount + scalarCount + datetimeCount == 0 ? Clasz.shorts.emptyArray() : new short[defCount + 1];
        Arrays.fill(indices, (short) -1);
        objects = Clasz.serializables.newArray(textCount);
        scalarNumbers = Clasz.doubles.newArray(scalarCount);
        timestamps = Clasz.longs.newArray(datetimeCount);

        // The three helpers write disjoint entries of indices, each for its own value kind, so
        // their order does not matter.
        freezeScalarNumbers(serializables, indices, scalarNumbers);
        freezeTimestamps(serializables, indices, timestamps);
        freezeObjects(serializables, indices, objects);
    }

    // Copies text values, Booleans and value arrays in slot order. Single values get their plain
    // position, while arrays get position plus ARRAY_INDEX_OFFSET.
    private static void freezeObjects(final Object[] fullObjects, final short[] indices, final Object[] objects) {
        if (objects.length == 0) return; // do not create new objects

        int index = 0;
        for (int i = 0; i < fullObjects.length; i++) {
            final Object object = fullObjects[i];
            if (object == null) continue;

            final Class<?> clasz = object.getClass();
            if (clasz == Double.class) continue;
            if (clasz == Long.class) continue;

            indices[i] = clasz == Boolean.class || object instanceof CharSequence
                    ? (short) index
                    : (short) (index + ARRAY_INDEX_OFFSET);
            objects[index++] = object;
        }
        assert objects.length == index;
    }

    // Copies boxed Double values into scalarNumbers in slot order and records each position in
    // indices.
    private static void freezeScalarNumbers(final Object[] objects, final short[] indices, final double[] scalarNumbers) {
        if (scalarNumbers.length == 0) return; // do not create new scalarNumbers

        int index = 0;
        for (int i = 0; i < objects.length; i++) {
            final Object object = objects[i];
            if (object == null) continue;

            final Class<?> clasz = object.getClass();
            if (clasz != Double.class) continue;
            indices[i] = (short) index;
            scalarNumbers[index++] = (Double) object;
        }
        assert scalarNumbers.length == index;
    }

    // Copies boxed Long values into timestamps in slot order and records each position in indices.
    private static void freezeTimestamps(final Object[] objects, final short[] indices, final long[] timestamps) {
        if (timestamps.length == 0) return; // do not create new timestamps

        int index = 0;
        for (int i = 0; i < objects.length; i++) {
            final Object object = objects[i];
            if (object == null) continue;

            final Class<?> clasz = object.getClass();
            if (clasz != Long.class) continue;

            indices[i] = (short) index;
            timestamps[index++] = (Long) object;
        }
        assert timestamps.length == index;
    }

    // Rebuilds the per-def slots from the frozen form so the init methods can be used again. It
    // refuses NONE and does nothing when already unfrozen.
    void unfreeze() {
        ExceptionUtils.illegalStateWhen(this == NONE, "this == NONE");
        if (this.indices == null) return;

        // freeze always allocates both primitive arrays, so they are non-null here.
        assert scalarNumbers != null;
        assert timestamps != null;

        final Serializable[] objects = new Serializable[attributeDefs.size()];
        for (int i = 0; i < indices.length; i++) {
            final short index = indices[i];
            if (index == -1) continue;
            final AttributeDef attributeDef = attributeDefs.get(i);
            // Only single numbers and date-times live in the primitive arrays; arrays of them sit
            // in objects and reach the else branch.
            if (attributeDef.getType() == AttributeDef.Type.NUMBER && index < ARRAY_INDEX_OFFSET) {
                objects[attributeDef.getIndex()] = scalarNumbers[index];
            } else if (attributeDef.getType() == AttributeDef.Type.DATETIME && index < ARRAY_INDEX_OFFSET) {
                objects[attributeDef.getIndex()] = timestamps[index];
            } else {
                // The remainder strips the array marker from an array index and leaves a plain
                // index unchanged.
                final short arrayIndex = (short) (index % ARRAY_INDEX_OFFSET);
                objects[attributeDef.getIndex()] = this.objects[arrayIndex];
            }
        }
        this.indices = null;
        this.objects = objects;
        this.scalarNumbers = null;
        this.timestamps = null;
    }

    // A frozen instance is returned as is. An unfrozen one gets a new slot array, and every value
    // array is copied, so indexed writes on the copy do not reach this instance. Single values are
    // shared.
    @Override
    public Attributes duplicate() {
        if (this.indices != null) return this;
        final Serializable[] newObjects = Clasz.serializables.copyOfArray(this.objects);
        for (int i = 0; i < newObjects.length; i++) {
            final Serializable newObject = newObjects[i];
            newObjects[i] = newObject != null ? duplicate(newObject) : null;
        }
        return new Attributes(attributeDefs, attributeModifiers, location, indices, newObjects, scalarNumbers, timestamps);
    }

    // Copies each of the four value-array kinds and returns every other value unchanged.
    private static Serializable duplicate(final Serializable serializable) {
        if (serializable.getClass() == CharSequence[].class) return Clasz.charSequences.copyOfArray((CharSequence[]) serializable);

        if (serializable.getClass() == DoubleArrayUtils.ARRAY_CLASS) return Clasz.doubles.copyOfArray((double[]) serializable);
        if (serializable.getClass() == BooleanArrayUtils.BOXED_ARRAY_CLASS) return Clasz.boxedBooleans.copyOfArray((Boolean[]) serializable);
        if (serializable.getClass() == LongArrayUtils.ARRAY_CLASS) return Clasz.longs.copyOfArray((long[]) serializable);

        return serializable;
    }

    // Gives an unfrozen instance with no values but the same defs, modifiers and location; this
    // instance must already have a location.
    Attributes createEmpty() {
        assert location != null;
        final Attributes attributes = new Attributes(attributeDefs, attributeModifiers);
        attributes.initLocation(location);
        return attributes;
    }

    // True when equals(other, def) holds for every def given; an empty array gives true.
    public boolean equals(final Attributes other, final AttributeDef[] attributeDefs) {
        for (final AttributeDef def : attributeDefs) if (!equals(other, def)) return false;
        return true;
    }

    // Compares the stored values of one def, ignoring modifiers. Both absent counts as equal, and
    // one absent or one single value against one array counts as different.
    public boolean equals(final Attributes other, final AttributeDef def) {
        if (this == other) return true;
        final int index1 = this.getIndex(def);
        final int index2 = other.getIndex(def);

        if (index1 == -1 && index2 == -1) return true;
        if (index1 == -1 || index2 == -1) return false;

        if (index1 < ARRAY_INDEX_OFFSET) {
            if (index2 >= ARRAY_INDEX_OFFSET) return false;
            // The packed arrays are used when this instance is frozen, and other's packed arrays
            // are then read too, so both must be in the same phase.
            if (def.getType() == AttributeDef.Type.NUMBER && scalarNumbers != null)
                return MathUtils.equals(scalarNumbers[index1], other.scalarNumbers[index2]);
            if (def.getType() == AttributeDef.Type.DATETIME && timestamps != null)
                return timestamps[index1] == other.timestamps[index2];
            return this.objects[index1].equals(other.objects[index2]);
        }

        final Serializable serializable1 = this.objects[index1 - ARRAY_INDEX_OFFSET];
        final Serializable serializable2 = other.objects[index2 - ARRAY_INDEX_OFFSET];
        return switch (def.getType()) {
            case TEXT -> StringArrayUtils.equals((CharSequence[]) serializable1, (CharSequence[]) serializable2);
            // Boolean arrays are compared element by element by reference, consistent with the
            // canonical instances.
            case BOOLEAN -> ObjectArrayUtils.referencesEquals((Object[]) serializable1, (Object[]) serializable2);
            case NUMBER -> Arrays.equals((double[]) serializable1, (double[]) serializable2);
            case DATETIME -> Arrays.equals((long[]) serializable1, (long[]) serializable2);
        };
    }

    // Equal only to another Attributes for which fastEquals holds.
    @Override public boolean equals(@Nullable final Object obj) {
        return obj instanceof Attributes && fastEquals((Attributes) obj);
    }

    // Requires the frozen form. Modifiers must be the same instance, locations must pass
    // fastEquals, and the index table and all packed arrays must match element by element.
    @Override public boolean fastEquals(@Nullable final Attributes that) {
        ExceptionUtils.illegalStateWhen(this.indices == null, "not frozen");
        if (this == that) return true;
        if (that == null) return false;
        if (this.attributeModifiers != that.attributeModifiers) return false;
        assert location != null;
        if (!this.location.fastEquals(that.location)) return false;
        if (!Arrays.equals(indices, that.indices)) return false;
        if (!Arrays.equals(objects, that.objects)) return false;
        if (!Arrays.equals(scalarNumbers, that.scalarNumbers)) return false;
        if (!Arrays.equals(timestamps, that.timestamps)) return false;
        return Arrays.equals(this.objects, that.objects);
    }

    boolean isLocationInitialized() {
        return this.location != null;
    }

    // Combines location and the four arrays, but not modifiers. Instances that fastEquals accepts
    // share those parts, so their hashes agree.
    @Override public int hashCode() {
        ExceptionUtils.illegalStateWhen(this.indices == null, "not frozen");
        assert location != null;
        return 31 * (
           31 * (
            31 * (
              31 * location.hashCode() + Arrays.hashCode(indices)
            ) + Arrays.hashCode(objects)
          ) + Arrays.hashCode(scalarNumbers)
        ) + Arrays.hashCode(timestamps);
    }

    // Replaces the index table, the packed arrays and every value array in objects with interned
    // instances, so equal arrays across many instances share one object. Requires the frozen form.
    public void deduplicate(final Deduplicator deduplicator) {
        ExceptionUtils.illegalStateWhen(indices == null, "not frozen");

        this.indices = deduplicator.internArray(this.indices);
        this.scalarNumbers = deduplicator.internArray(this.scalarNumbers);
        this.timestamps = deduplicator.internArray(this.timestamps);
        for (int i = 0; i < objects.length; i++) objects[i] = deduplicate(deduplicator, objects[i]);
    }

    // Interns the four value-array kinds and returns every other value unchanged.
    private static Serializable deduplicate(final Deduplicator deduplicator, final Serializable serializable) {
        final Class<? extends Serializable> clasz = serializable.getClass();
        if (clasz == DoubleArrayUtils.ARRAY_CLASS) return deduplicator.internArray((double[]) serializable);
        if (clasz == CharSequence[].class) return deduplicator.internArray((CharSequence[]) serializable, Clasz.charSequences);
        if (clasz == BooleanArrayUtils.BOXED_ARRAY_CLASS) return deduplicator.internArray((Boolean[]) serializable, Clasz.boxedBooleans);
        if (clasz == LongArrayUtils.ARRAY_CLASS) return deduplicator.internArray((long[]) serializable);
        return serializable;
    }

    // Accumulates per def index the set of distinct values and the number of instances holding the
    // def. Both arrays must be sized to the def count. Sets are created on first use, and numbers
    // and date-times are boxed.
    void collectValues(final Set<Object>[] values, final int[] counts) {
        final short[] indices = this.indices;
        ExceptionUtils.illegalStateWhen(indices == null, "not frozen");

        final Serializable[] objects = this.objects;
        final double[] scalarNumbers = this.scalarNumbers;
        final long[] timestamps = this.timestamps;

        for (int i = 0; i < indices.length; i++) {
            final short index = indices[i];
            if (index == -1) continue;
            final AttributeDef attributeDef = attributeDefs.get(i);
            Set<Object> set = values[attributeDef.getIndex()];
            if (set == null) {
                set = new HashSet<>();
                values[attributeDef.getIndex()] = set;
            }

            // Counts once per instance, however many values the def holds.
            counts[attributeDef.getIndex()]++;

            if (index < ARRAY_INDEX_OFFSET) {
                if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
                    assert scalarNumbers != null;
                    set.add(scalarNumbers[index]);
                } else if (attributeDef.getType() == AttributeDef.Type.DATETIME) {
                    assert timestamps != null;
                    set.add(timestamps[index]);
                } else {
                    set.add(objects[index]);
                }
            } else if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
                for (final double number : (double[]) objects[index - ARRAY_INDEX_OFFSET])
                    set.add(number);
            } else if (attributeDef.getType() == AttributeDef.Type.DATETIME) {
                for (final long datetime : (long[]) objects[index - ARRAY_INDEX_OFFSET])
                    set.add(datetime);
            } else {
                // Text and Boolean arrays are added element by element, so a null element adds
                // null to the set.
                CollectionUtils.addAll(set, (Object[]) objects[index - ARRAY_INDEX_OFFSET]);
            }
        }
    }

    public AttributeDefs getDefs() {
        return attributeDefs;
    }

    // Adds to changedDefs every def index whose stored value differs between this and that. Both
    // must be frozen, and they are expected to share the def list used here.
    void findChanged(final Attributes that, final IntSet changedDefs) {
        final short[] thisIndices = this.indices;
        final short[] thatIndices = that.indices;
        final double[] thisScalarNumbers = this.scalarNumbers;
        final long[] thisTimestamps = this.timestamps;
        assert thisIndices != null;
        assert thatIndices != null;
        // Runs to the longer index table; positions past the shorter one count as absent there.
        final int length = Math.max(thisIndices.length, thatIndices.length);
        for (int i = 0; i < length; i++)
            if (findChanges(that, i, thisIndices, thatIndices, thisScalarNumbers, thisTimestamps))
                changedDefs.add(i);
    }

    // Packed numbers and date-times are compared by value. Text, Booleans and arrays are compared
    // by reference, so they count as unchanged only when both sides share the instance, as
    // deduplicate arranges for equal arrays.
    private boolean findChanges(final Attributes that,
                                final int defIndex,
                                final short[] thisIndices,
                                final short[] thatIndices,
                                @Nullable final double[] thisScalarNumbers,
                                @Nullable final long[] thisTimestamps) {
        final short thisIndex = defIndex < thisIndices.length ? thisIndices[defIndex] : -1;
        final short thatIndex = defIndex < thatIndices.length ? thatIndices[defIndex] : -1;

        if (thisIndex == -1 && thatIndex == -1) return false;
        if (thisIndex == -1 || thatIndex == -1) return true;

        if (thisIndex < ARRAY_INDEX_OFFSET && thatIndex < ARRAY_INDEX_OFFSET) {
            final AttributeDef attributeDef = attributeDefs.get(defIndex);
            if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
                assert thisScalarNumbers != null;
                assert that.scalarNumbers != null;
                return thisScalarNumbers[thisIndex] != that.scalarNumbers[thatIndex];
            } else if (attributeDef.getType() == AttributeDef.Type.DATETIME) {
                assert thisTimestamps != null;
                assert that.timestamps != null;
                return thisTimestamps[thisIndex] != that.timestamps[thatIndex];
            } else {
                return this.objects[thisIndex] != that.objects[thatIndex];
            }
        }

        if (thisIndex >= ARRAY_INDEX_OFFSET && thatIndex >= ARRAY_INDEX_OFFSET)
            return this.objects[thisIndex - ARRAY_INDEX_OFFSET] != that.objects[thatIndex - ARRAY_INDEX_OFFSET];

        // One side single-valued and the other an array always counts as changed.
        return true;
    }

    // Adds the index of every def with a stored value, as if every present def had changed;
    // requires the frozen form.
    void findAllDefIndices(final IntSet changedDefs) {
        final short[] thisIndices = this.indices;
        assert thisIndices != null;
        for (int i = 0; i < thisIndices.length; i++)
            if (thisIndices[i] != -1)
                changedDefs.add(i);
    }

    // Identity with NONE; an empty instance built otherwise is not NONE.
    @Override
    public boolean isNone() {
        return this == NONE;
    }

}

/*
 * Holds one modifier's value for a single location and attribute, tagged with the modifier
 * descriptor it belongs to, and packs that value into two fields. A single number or date time is
 * kept as raw bits in primitiveValue with a type marker in objectValueOrType. A single text or
 * Boolean sits in objectValueOrType directly. Several values become a typed array whose used
 * length is held in primitiveValue, so the array may be longer than the count until trimToSize
 * cuts it. Package-private setters write the value either all at once or slot by slot, and the
 * public getters, getType and getValueCount decode whichever form is stored.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

/**
 * Hashing uses only the location and attribute ids, while fastEquals also requires an equal
 * descriptor, so modifiers from different descriptors for the same location and attribute share a
 * hash but are not equal.
 */
public final class AttributeModifier extends Entry<AttributeModifier> implements MemorySizeProvider, None {

	public static final Clasz<AttributeModifier> clasz = Clasz.get(AttributeModifier.class);

	/**
	 * Shared placeholder built by the private constructor; isNone and toString recognise it by
	 * identity.
	 */
	private static final AttributeModifier NONE = new AttributeModifier();

	private final ModifierDescriptor modifierDescriptor;
	private final int attributeModifierId;
	private final int synchLevel;
	private final String locationId;
	private final String attributeId;
	// a text, a Boolean, an array of values, or a type marker when a single number/date time is kept in primitiveValue
	@Nullable
	private Object objectValueOrType;
	// the single number/date time value, or the value count when objectValueOrType holds a value or an array
	private long primitiveValue;

	/**
	 * Ordering comes entirely from the descriptors, so location, attribute and value play no part
	 * in the result.
	 */
	public static int newToOldComparator(AttributeModifier am1, AttributeModifier am2) {
		return ModifierDescriptor.newToOldComparator(am1.modifierDescriptor, am2.modifierDescriptor);
	}

	@NoneConstructor(ReferencesOtherNones.YES)
	private AttributeModifier() {
		super(0);
		this.modifierDescriptor = ModifierDescriptor.NONE;
		this.objectValueOrType = null;
		this.primitiveValue = Long.MIN_VALUE;
		this.locationId = null;
		this.synchLevel = -1;
		this.attributeId = "none";
		this.attributeModifierId = -1;
	}

	public AttributeModifier(ModifierDescriptor modifierDescriptor, String locationId, int synchLevel, String attributeId, int attributeModifierId) {
		// The three references are checked for null before the superclass receives the hash
		// computed from the location and attribute ids.
		super(Arguments.require.notNull(modifierDescriptor)
				.notNull(locationId)
				.notNull(attributeId)
				.toSuper(calculateHashCode(locationId, attributeId)));

		this.attributeModifierId = attributeModifierId;
		this.modifierDescriptor = modifierDescriptor;
		this.locationId = locationId;
		this.objectValueOrType = null;
		// Long.MIN_VALUE together with a null object field is the unset state that valueToString
		// maps to null.
		this.primitiveValue = Long.MIN_VALUE;
		this.synchLevel = synchLevel;
		this.attributeId = attributeId;
	}

	/**
	 * The hash uses location and attribute id only. fastEquals compares the modifier descriptor,
	 * location and attribute id.
	 */
	public static int calculateHashCode(String locationId, String attributeId) {
		// Mixes the location hash with the attribute hash using the usual multiplier 31, then
		// passes the result through hash.
		return hash(31 * Location.calculateHashCode(locationId) + hash(attributeId));
	}

	/**
	 * Overload for callers holding the location and attribute objects, built on their own hashCode
	 * values.
	 */
	public static int calculateHashCode(Location location, AttributeDef attributeDef) {
		return hash(31 * location.hashCode() + attributeDef.hashCode());
	}

	@Override
	public boolean fastEquals(@Nullable AttributeModifier other) {
		if (this == other) return true;
		if (other == null) return false;
		// The descriptor is compared with its fastEquals, the two ids with TextUtils.equals.
		return other.modifierDescriptor.fastEquals(this.modifierDescriptor) && TextUtils.equals(other.locationId, this.locationId)
				&& TextUtils.equals(other.attributeId, this.attributeId);
	}

	public ModifierDescriptor getModifierDescriptor() {
		return modifierDescriptor;
	}

	public SystemActivityDescriptor getSystemActivityDescriptor() {
		return this.modifierDescriptor.getSystemActivityDescriptor();
	}

	@Nullable
	public String getText() {
		if (objectValueOrType instanceof String) return (String) objectValueOrType;
		if (objectValueOrType == null) return null;

		// A stored array with more than one value fails with the count message; otherwise the
		// stored kind is named against TEXT in the exception.
		ExceptionUtils.illegalStateWhen(getValueCount() > 1, "getValueCount() > 1");
		throw new IllegalStateException(String.format("%s instead of %s", getType(), AttributeDef.Type.TEXT));
	}

	@Nullable
	public String getText(int index) {
		if (objectValueOrType instanceof String) {
			// Integer.MIN_VALUE is accepted like 0 as the index of a single value; any other index
			// on a single value throws IllegalArgumentException.
			if (index == 0 || index == Integer.MIN_VALUE)
				return (String) objectValueOrType;
			else
				throw new IllegalArgumentException();
		}

		// Reads the array slot directly, so an index past the array length throws
		// ArrayIndexOutOfBoundsException.
		if (objectValueOrType instanceof String[]) return ((String[]) objectValueOrType)[index];

		if (objectValueOrType == null) {
			if (index == 0 || index == Integer.MIN_VALUE)
				return null;
			else
				throw new IllegalArgumentException();
		}

		throw new IllegalStateException(objectValueOrType.getClass().getSimpleName());
	}

	public String[] getTexts() {
		// An unset modifier counts as one value, so the result is then a one-element array holding
		// null.
		final int n = getValueCount();
		final String[] buffer = Clasz.strings.newArray(n);
		for (int i = 0; i < n; i++)
			buffer[i] = getText(i);
		return buffer;
	}

	public void setText(String... texts) {
		Arguments.require.notNullAndNotEmpty(texts).notContainsNull(texts);
		// One text is stored unwrapped and the count is set to the number of texts; for example
		// setText("a", "b") keeps the given array and sets the count to 2.
		this.objectValueOrType = texts.length == 1 ? texts[0] : texts;
		this.primitiveValue = texts.length;
	}

	void setText(int index, String text) {
		Object objectValueOrType = this.objectValueOrType;
		// Writing slot 0 of an empty or single-text modifier just replaces the single value.
		if (index == 0 && (objectValueOrType == null || objectValueOrType instanceof String)) {
			this.objectValueOrType = text;
			this.primitiveValue = 1;
			return;
		}

		// A single or empty value is promoted to an array of index + 1 slots with the old value in
		// slot 0; for example single "a" and setText(2, "c") give {"a", null, "c"} with count 3.
		if (objectValueOrType == null || objectValueOrType instanceof String) {
			final String[] texts = Clasz.strings.newArray(index + 1);
			texts[0] = getText();
			texts[index] = text;
			this.objectValueOrType = texts;
			this.primitiveValue = index + 1;
			return;
		}

		String[] texts = (String[]) objectValueOrType;
		// When the index lies beyond the array, an array with at least index + 1 slots is obtained
		// and stored back before the write.
		if (index >= texts.length)
			texts = Clasz.strings.ensureCapacity(texts, index + 1);
		this.objectValueOrType = texts;
		// The count only grows: with count 3, writing index 1 keeps 3 and writing index 4 makes it
		// 5.
		this.primitiveValue = Math.max(this.primitiveValue, index + 1);

		texts[index] = text;
	}

	public double getNumber() {
		final Object objectValueOrType = this.objectValueOrType;
		// The NUMBER marker is compared by identity and the value is recovered from the stored
		// long bits.
		if (objectValueOrType == AttributeDef.Type.NUMBER) return Double.longBitsToDouble(primitiveValue);
		if (objectValueOrType == null) return Double.NaN;

		throw new IllegalStateException(objectValueOrType.getClass().getSimpleName());
	}

	public double getNumber(int index) {
		final Object objectValueOrType = this.objectValueOrType;
		if (objectValueOrType == AttributeDef.Type.NUMBER) {
			if (index == 0 || index == Integer.MIN_VALUE)
				return Double.longBitsToDouble(primitiveValue);
			else
				throw new IllegalArgumentException();
		}

		if (objectValueOrType instanceof double[]) return ((double[]) objectValueOrType)[index];

		if (objectValueOrType == null) {
			if (index == 0 || index == Integer.MIN_VALUE)
				return Double.NaN;
			else
				throw new IllegalArgumentException();
		}

		throw new IllegalStateException(objectValueOrType.getClass().getSimpleName());
	}

	public double[] getNumbers() {
		final int n = getValueCount();
		final double[] buffer = Clasz.doubles.newArray(n);
		for (int i = 0; i < n; i++)
			buffer[i] = getNumber(i);
		return buffer;
	}

	void setNumber(double... values) {
		// NaN is refused here, which keeps NaN free to mean an unset value in getNumber.
		Arguments.require.notNullAndNotEmpty(values).notContainsNaN(values).notContainsInfiniteN(values);
		this.objectValueOrType = values.length == 1 ? AttributeDef.Type.NUMBER : values;
		// For example setNumber(2.5) stores the NUMBER marker and the bits of 2.5, while
		// setNumber(1, 2) stores the array and the count 2.
		this.primitiveValue = values.length == 1 ? Double.doubleToLongBits(values[0]) : values.length;
	}

	void setNumber(int index, double value) {
		Object objectValueOrType = this.objectValueOrType;
		if (index == 0 && (objectValueOrType == null || objectValueOrType == AttributeDef.Type.NUMBER)) {
			this.objectValueOrType = AttributeDef.Type.NUMBER;
			this.primitiveValue = Double.doubleToLongBits(value);
			return;
		}

		// On promotion slot 0 receives getNumber(), which is NaN when nothing was set yet.
		if (objectValueOrType == null || objectValueOrType == AttributeDef.Type.NUMBER) {
			final double[] numbers = Clasz.doubles.newArray(index + 1);
			numbers[0] = getNumber();
			numbers[index] = value;
			this.objectValueOrType = numbers;
			this.primitiveValue = index + 1;
			return;
		}

		double[] numbers = (double[]) objectValueOrType;
		if (index >= numbers.length)
			numbers = Clasz.doubles.ensureCapacity(numbers, index + 1);
		this.objectValueOrType = numbers;
		this.primitiveValue = Math.max(this.primitiveValue, index + 1);

		numbers[index] = value;
	}

	public boolean getBoolean() {
		Object objectValueOrType = this.objectValueOrType;
		if (objectValueOrType instanceof Boolean) return ((Boolean) objectValueOrType).booleanValue();

		// Unlike text, number and date time, a Boolean has no empty value, so reading an unset
		// modifier throws.
		ExceptionUtils.illegalStateWhen(objectValueOrType == null, "unsaved modifier, value not set");
		throw new IllegalStateException(objectValueOrType.getClass().getSimpleName());
	}

	public boolean getBoolean(int index) {
		final Object objectValueOrType = this.objectValueOrType;
		if (objectValueOrType instanceof Boolean) {
			if (index == 0 || index == Integer.MIN_VALUE)
				return ((Boolean) objectValueOrType).booleanValue();
			else
				throw new IllegalArgumentException();
		}

		if (objectValueOrType instanceof boolean[]) return ((boolean[]) objectValueOrType)[index];

		ExceptionUtils.illegalStateWhen(objectValueOrType == null, "unsaved modifier, value not set");
		throw new IllegalStateException(objectValueOrType.getClass().getSimpleName());
	}

	public boolean[] getBooleans() {
		final int n = getValueCount();
		final boolean[] buffer = Clasz.booleans.newArray(n);
		for (int i = 0; i < n; i++)
			buffer[i] = getBoolean(i);
		return buffer;
	}

	void setBoolean(boolean... values) {
		Arguments.require.notNullAndNotEmpty(values);
		// A single value is boxed; several values keep the given array with its length as count.
		this.objectValueOrType = values.length == 1 ? Boolean.valueOf(values[0]) : values;
		this.primitiveValue = values.length;
	}

	void setBoolean(int index, boolean value) {
		Object objectValueOrType = this.objectValueOrType;
		// Writing slot 0 of an empty or single-Boolean modifier stores one boxed value with count
		// 1.
		if (index == 0 && (objectValueOrType == null || objectValueOrType instanceof Boolean)) {
			this.objectValueOrType = value;
			this.primitiveValue = 1;
			setBoolean(value);
			return;
		}

		if (objectValueOrType == null || objectValueOrType instanceof Boolean) {
			final boolean[] booleans = Clasz.booleans.newArray(index + 1);
			// Slot 0 becomes false when no value was set before the promotion.
			booleans[0] = objectValueOrType != null && getBoolean();
			booleans[index] = value;
			this.objectValueOrType = booleans;
			this.primitiveValue = index + 1;
			return;
		}

		boolean[] booleans = (boolean[]) objectValueOrType;
		if (index >= booleans.length)
			booleans = Clasz.booleans.ensureCapacity(booleans, index + 1);
		this.objectValueOrType = booleans;
		this.primitiveValue = Math.max(this.primitiveValue, index + 1);

		booleans[index] = value;
	}

	public long getDateTime() {
		final Object objectValueOrType = this.objectValueOrType;
		// Long.MIN_VALUE marks an unset date time; setDateTime refuses that value, so it cannot
		// clash with a stored one.
		if (objectValueOrType == null) return Long.MIN_VALUE;

		if (objectValueOrType == AttributeDef.Type.DATETIME) return primitiveValue;
		throw new IllegalStateException(objectValueOrType.getClass().getSimpleName());
	}

	public long getDateTime(int index) {
		final Object objectValueOrType = this.objectValueOrType;
		if (objectValueOrType == AttributeDef.Type.DATETIME) {
			if (index == 0 || index == Integer.MIN_VALUE)
				return primitiveValue;
			else
				throw new IllegalArgumentException();
		}

		if (objectValueOrType instanceof long[]) return ((long[]) objectValueOrType)[index];

		ExceptionUtils.illegalStateWhen(objectValueOrType == null, "unsaved modifier, value not set");
		throw new IllegalStateException(objectValueOrType.getClass().getSimpleName());
	}

	public long[] getDateTimes() {
		final int n = getValueCount();
		final long[] buffer = Clasz.longs.newArray(n);
		for (int i = 0; i < n; i++)
			buffer[i] = getDateTime(i);
		return buffer;
	}

	void setDateTime(long... values) {
		Arguments.require.notNullAndNotEmpty(values).notContains(values, Long.MIN_VALUE);
		this.objectValueOrType = values.length == 1 ? AttributeDef.Type.DATETIME : values;
		this.primitiveValue = values.length == 1 ? values[0] : values.length;
	}

	void setDateTime(int index, long value) {
		Object objectValueOrType = this.objectValueOrType;
		if (index == 0 && (objectValueOrType == null || objectValueOrType == AttributeDef.Type.DATETIME)) {
			this.objectValueOrType = AttributeDef.Type.DATETIME;
			this.primitiveValue = value;
			// The single write goes through the varargs setter, so the Long.MIN_VALUE check
			// applies to it.
			setDateTime(value);
			return;
		}

		if (objectValueOrType == null || objectValueOrType == AttributeDef.Type.DATETIME) {
			final long[] utcDates = Clasz.longs.newArray(index + 1);
			// On promotion slot 0 receives getDateTime(), which is Long.MIN_VALUE when nothing was
			// set yet.
			utcDates[0] = getDateTime();
			utcDates[index] = value;
			this.objectValueOrType = utcDates;
			this.primitiveValue = index + 1;
			return;
		}

		long[] utcDates = (long[]) objectValueOrType;
		if (index >= utcDates.length)
			utcDates = Clasz.longs.ensureCapacity(utcDates, index + 1);
		this.objectValueOrType = utcDates;
		this.primitiveValue = Math.max(this.primitiveValue, index + 1);

		utcDates[index] = value;
	}

	public int getValueCount() {
		final Object objectValueOrType = this.objectValueOrType;
		// An unset modifier counts as one value, which makes the bulk getters return one-element
		// arrays.
		if (objectValueOrType == null) return 1;
		final Class<?> type = objectValueOrType.getClass();
		// For arrays primitiveValue is the used count rather than the array length; for single
		// values it may hold number or date time bits, so it is not read.
		return type.isArray() ? (int) primitiveValue : 1;
	}

	public AttributeDef.Type getType() {
		Object objectValueOrType = this.objectValueOrType;
		ExceptionUtils.illegalStateWhen(objectValueOrType == null, "unsaved modifier, value not set");

		// The NUMBER and DATETIME markers stand for single values and are returned as they are;
		// the other branches map stored classes to their type.
		if (objectValueOrType instanceof AttributeDef.Type) return (AttributeDef.Type) objectValueOrType;
		if (objectValueOrType instanceof String) return AttributeDef.Type.TEXT;
		if (objectValueOrType instanceof String[]) return AttributeDef.Type.TEXT;
		if (objectValueOrType instanceof Boolean) return AttributeDef.Type.BOOLEAN;
		if (objectValueOrType instanceof boolean[]) return AttributeDef.Type.BOOLEAN;
		if (objectValueOrType instanceof double[]) return AttributeDef.Type.NUMBER;
		if (objectValueOrType instanceof long[]) return AttributeDef.Type.DATETIME;

		throw new IllegalStateException(objectValueOrType.getClass().getSimpleName());
	}

	public String getLocationId() {
		return locationId;
	}

	public int getSynchLevel() {
		return synchLevel;
	}

	public String getAttributeId() {
		return attributeId;
	}

	public int getAttributeModifierId() {
		return attributeModifierId;
	}

	@Override
	public long getMemorySize() {
		// Returns 0 for an instance already counted in the current measurement; otherwise adds
		// only the stored value to the shallow size, not the ids or the descriptor.
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(objectValueOrType);
	}

	/**
	 * True until any setter has stored a value.
	 */
	public boolean isEmpty() {
		return objectValueOrType == null;
	}

	/**
	 * Matches on location and attribute ids only, regardless of the descriptor or the value.
	 */
	public boolean appliesTo(String otherLocationId, String otherAttributeId) {
		return TextUtils.equals(this.locationId, otherLocationId) && TextUtils.equals(this.attributeId, otherAttributeId);
	}

	@Override
	public String toString() {
		// Other modifiers print as attributeId=value, where value may be the text null.
		if (this == NONE) return "NONE";
		return String.format("%s=%s", attributeId, valueToString());
	}

	@Nullable
	private String valueToString() {
		final long primitiveValue = this.primitiveValue;
		final Object objectValueOrType = this.objectValueOrType;

		// Both sentinels together mean nothing was ever set.
		if (primitiveValue == Long.MIN_VALUE && objectValueOrType == null) return null;

		// String arrays match Object[] here; every array is joined over its full length, including
		// slots beyond the count.
		if (objectValueOrType instanceof Object[]) return TextUtils.join((Object[]) objectValueOrType);
		if (objectValueOrType instanceof double[]) return TextUtils.join(DoubleArrayUtils.box((double[]) objectValueOrType));
		if (objectValueOrType instanceof long[]) return TextUtils.join(LongArrayUtils.box((long[]) objectValueOrType));
		if (objectValueOrType instanceof boolean[]) return TextUtils.join(boxBooleans((boolean[]) objectValueOrType));

		if (objectValueOrType == AttributeDef.Type.NUMBER) return Double.toString(Double.longBitsToDouble(primitiveValue));
		// The stored long is formatted by %tc as milliseconds since the epoch in the default time
		// zone.
		if (objectValueOrType == AttributeDef.Type.DATETIME) return String.format("%tc", primitiveValue);
		if (objectValueOrType != null) return objectValueOrType.toString();

		return null;
	}

	private static Boolean[] boxBooleans(boolean[] values) {
		final Boolean[] boxed = new Boolean[values.length];
		for (int i = 0; i < values.length; i++)
			boxed[i] = values[i];
		return boxed;
	}

	/**
	 * Cuts any value array down to the count, for example from 8 slots to 5 when the count is 5;
	 * single values are left as they are.
	 */
	public void trimToSize() {
		final Object objectValueOrType = this.objectValueOrType;

		if (objectValueOrType instanceof String[])
			this.objectValueOrType = Clasz.strings.resizeArray((String[]) objectValueOrType, (int) primitiveValue);
		else if (objectValueOrType instanceof long[])
			this.objectValueOrType = Clasz.longs.resizeArray((long[]) objectValueOrType, (int) primitiveValue);
		else if (objectValueOrType instanceof double[])
			this.objectValueOrType = Clasz.doubles.resizeArray((double[]) objectValueOrType, (int) primitiveValue);
		else if (objectValueOrType instanceof boolean[])
			this.objectValueOrType = Clasz.booleans.resizeArray((boolean[]) objectValueOrType, (int) primitiveValue);
	}

	@Override
	public boolean isNone() {
		// Only the shared placeholder is NONE, judged by identity.
		return this == NONE;
	}
}

/*
 * Stores one location's attribute values in a sparse Object array indexed by each
 * LocationAttributeDef's index. The runtime class of a slot gives its shape: null for unset, a
 * String or Float for one value, a String[] or float[] for several, or an Object[] of period/value
 * pairs for values tied to periods. The setters call checkArray before indexing, so the array
 * grows to LocationAttributeDefs.size() as defs are registered, and most readers treat an index
 * past the end as unset. Period slots need a fixed call order: setPeriodCount on an empty slot,
 * then setPeriod for each index, then optionally setValueCount with the period index, and only
 * then setText or setNumber. The PreventOverwrite setters send a conflicting value to a newly
 * registered def instead of replacing the stored one.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.math.BigInteger;

import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

public class LocationAttributes {
	/**
	 * Holds one slot per registered def, addressed by def.getIndex(). It starts empty and only
	 * checkArray resizes it, so its length can lag behind LocationAttributeDefs.size() until the
	 * next write.
	 */
	private Object[] attributes = ObjectArrayUtils.EMPTY_ARRAY;

	/**
	 * Stores a text value unless the def already holds one. A blank value is dropped, an equal
	 * stored value leaves everything as is, and a different stored value sends the text to a
	 * derived def found through ensureNotSet.
	 */
	public void setTextPreventOverwrite(LocationAttributeDef def, String value) {
		value = TextUtils.trimToNull(value);
		if (value == null) return;
		// ensureNotSet may return a different def than the one passed in, so setText writes to the
		// reassigned def.
		def = ensureNotSet(def, value);
		// Null means the same text is already stored under this def or a derived one, so there is
		// nothing to write.
		if (def == null) return;
		setText(def, value);
	}

	/**
	 * Works like setTextPreventOverwrite for numbers. The float is boxed to a Float for
	 * ensureNotSet's equals check, so a stored Float with the same value counts as already set.
	 */
	public void setNumberPreventOverwrite(LocationAttributeDef def, float value) {
		def = ensureNotSet(def, value);
		if (def == null) return;
		def = ensureNotSet(def, value);
		setNumber(def, value);
	}

	/**
	 * Returns def when its slot is empty or past the array end, null when the slot already holds
	 * an equal value, and otherwise the result of checking the def registered under a derived id.
	 * A stored String[], float[] or Object[] never equals the new value, so such a slot always
	 * leads to a new id. Example: if "depth" holds "a", storing "a" again returns null, while
	 * storing "b" moves on to "2depth" and is checked there in turn.
	 */
	private LocationAttributeDef ensureNotSet(LocationAttributeDef def, Object value) {
		// The length check comes first because this runs before checkArray. A def registered after
		// the last write may index past the array and is then treated as unset.
		if (def.getIndex() < attributes.length && attributes[def.getIndex()] != null) {
			if (def.getIndex() < attributes.length && !value.equals(attributes[def.getIndex()])) {
				String oldId = def.getId();
				char firstChar = oldId.charAt(0);
				String newId;
				// A leading number is bumped by one, so "1depth" becomes "2depth" and "9depth"
				// becomes "10depth"; any other id
				// gets a '2' prefix, so "depth" becomes "2depth". Repeated conflicts then walk
				// "2depth", "3depth" and so on.
				if (Character.isDigit(firstChar)) {
					int end = 1;
					while (end < oldId.length() && Character.isDigit(oldId.charAt(end))) end++;
					// BigInteger lets a digit prefix of any length be incremented without
					// overflow, e.g. "99x" becomes "100x".
					newId = new BigInteger(oldId.substring(0, end)).add(BigInteger.ONE) + oldId.substring(end);
				} else {
					newId = '2' + oldId;
				}
				// The recursion stops at the first derived def that is unset or already holds the
				// same value.
				return ensureNotSet(LocationAttributeDefs.addIfAbsent(newId, def.getType()), value);
			}
			return null;
		}
		return def;
	}


	/**
	 * Resizes through ObjectArrayUtils.resize whenever the length differs from the registry size.
	 * The setters call it before indexing so that a def added since the last write gets a slot.
	 */
	private void checkArray() {
		if (attributes.length == LocationAttributeDefs.size()) return;
		attributes = ObjectArrayUtils.resize(attributes, LocationAttributeDefs.size());
	}

	// Global methods ---------------------------------------------------------

	public boolean isAvailable(LocationAttributeDef def) {
    	// Any non-null slot counts, whatever its shape, including a period array whose entries are
    	// still empty. A NaN number is stored as null and so reads as unavailable.
    	int attributeIndex = def.getIndex();
        if (attributeIndex >= attributes.length) return false;
        return attributes[attributeIndex] != null;
    }
	
	
	// Periods ----------------------------------------------------------------

    public int getPeriodCount(LocationAttributeDef def) {
    	// Period slots are Object[] arrays of [period, value] pairs, so the count is half the
    	// length. An unset or non-period slot yields 0.
    	int attributeIndex = def.getIndex();
        if (attributeIndex >= attributes.length) return 0;
        Object object = attributes[attributeIndex];
        if (object == null) return 0;
        if (object.getClass() != Object[].class) return 0;
        Object[] array = (Object[]) object;
        return array.length / 2;
    }

    /**
     * Must run on an empty slot before any period or value is stored, because it allocates the
     * pair array, whose length is then fixed. Example: count 3 gives six entries, with periods at
     * 0, 2 and 4 and their values at 1, 3 and 5.
     */
    public void setPeriodCount(LocationAttributeDef def, int count) {
    	if (count < 1) throw new IllegalArgumentException("count < 1, at least one element");
        checkArray();
        Object attribute = attributes[def.getIndex()];
        if (attribute != null) {
            throw new IllegalStateException("Call setPeriodCount before setting values");
        }
        attributes[def.getIndex()] = new Object[count * 2];
    }

    /**
     * Reads the even entry of the pair for periodIndex. It indexes the slot directly, without a
     * length guard, so setPeriodCount must already have run for this def.
     */
    public Period getPeriod(LocationAttributeDef def, int periodIndex) {
        Object object = attributes[def.getIndex()];
        Object[] array = (Object[]) object;
        return (Period) array[periodIndex * 2];
    }

    public void setPeriod(LocationAttributeDef def, int periodIndex, Period period) {
        checkArray();
        Object attribute = attributes[def.getIndex()];
        // Only a slot prepared by setPeriodCount is accepted. The period goes in entry periodIndex
        // * 2, which leaves the odd entry for its value.
        if (attribute == null || attribute.getClass() != Object[].class) {
            throw new IllegalStateException("First call setPeriodCount " + def);
        }
        Object[] array = (Object[]) attribute;
        array[periodIndex * 2] = period;
    }


	// Global values ----------------------------------------------------------

	public int getValueCount(LocationAttributeDef def) {
		// An unset slot or a single scalar counts as one value, so callers can loop up to this
		// count without a special case. Period slots are rejected because their counts are kept
		// per period.
		int attributeIndex = def.getIndex();
		if (attributeIndex >= attributes.length) return 1;
		Object attribute = attributes[attributeIndex];
		if (attribute == null) return 1;
		if (attribute.getClass() == Object[].class) {
			throw new IllegalStateException("Periods defined, period index should be specified");
		} else if (attribute.getClass() == String[].class) {
			return ((String[]) attribute).length;
		} else if (attribute.getClass() == float[].class) {
			return ((float[]) attribute).length;
		} else return 1;
	}

	/**
	 * Count 1 keeps the scalar form and returns without change. A larger count replaces the slot
	 * with a fresh String[] or float[], chosen by the def's type. An earlier scalar or array value
	 * is not carried into the new array, so values should be written after this call.
	 */
	public void setValueCount(LocationAttributeDef def, int count) {
		if (count < 1) throw new IllegalArgumentException("count < 1, at least one element");
		checkArray();
		Object attribute = attributes[def.getIndex()];
		if (attribute == null || attribute.getClass() != Object[].class) {
			if (count == 1) return;
			if (def.getType() == LocationAttributeDef.Type.TEXT) {
				attributes[def.getIndex()] = new String[count];
			} else {
				attributes[def.getIndex()] = new float[count];
			}
		} else {
			throw new IllegalStateException("Periods defined, period index should be specified");
		}
	}

	// Period values ----------------------------------------------------------

	public int getValueCount(LocationAttributeDef def, int periodIndex) {
		// Inspects the odd entry of the pair for periodIndex: null or a scalar counts as one, and
		// an array gives its length.
		int attributeIndex = def.getIndex();
		// A def past the array end returns 1 here, before the period check. An in-range slot
		// without periods throws instead.
		if (attributeIndex >= attributes.length) return 1;
		Object attribute = attributes[attributeIndex];
		if (attribute != null && attribute.getClass() == Object[].class) {
			Object[] array = (Object[]) attribute;
			Object element = array[periodIndex * 2 + 1];
			if (element == null) return 1;
			if (element.getClass() == String[].class) {
				return ((String[]) element).length;
			} else if (element.getClass() == float[].class) {
				return ((float[]) element).length;
			} else return 1;
		} else {
			throw new IllegalStateException("No periods defined, period index should not be specified");
		}
	}

	/**
	 * Applies the same sizing rule to each period: count 1 leaves the odd entry as it is, and a
	 * larger count puts a fresh typed array there, replacing any value already stored for that
	 * period.
	 */
	public void setValueCount(LocationAttributeDef def, int periodIndex, int count) {
		if (count < 1) throw new IllegalArgumentException("count < 1, specify at least one element");
		checkArray();
		Object attribute = attributes[def.getIndex()];
		if (attribute == null || attribute.getClass() != Object[].class) {
			throw new IllegalStateException("No periods defined, period index should not be specified");
		}
		Object[] array = (Object[]) attribute;
		if (count == 1) return;
		if (def.getType() == LocationAttributeDef.Type.TEXT) {
			array[periodIndex * 2 + 1] = new String[count];
		} else {
			array[periodIndex * 2 + 1] = new float[count];
		}
	}


	// Global, Single values --------------------------------------------------

	public String getText(LocationAttributeDef def) {
		if (def == null) throw new IllegalArgumentException("def == null");
		if (def.getType() != LocationAttributeDef.Type.TEXT) {
			throw new IllegalArgumentException("def.getType() != LocationAttributeDef.Type.TEXT " + def);
		}
		int attributeIndex = def.getIndex();
		if (attributeIndex >= attributes.length) return null;
		Object attribute = attributes[attributeIndex];
		if (attribute == null) return null;
		// Only the single-value form is returned. A multi-value or period slot throws rather than
		// returning part of its contents, and an unset slot gives null.
		if (attribute.getClass() == Object[].class) {
			throw new IllegalStateException("Periods defined, period index should be specified");
		} else if (attribute.getClass() == String[].class) {
			throw new IllegalStateException("Multiple values defined, value index should be specified");
		}
		return (String) attribute;
	}

	public void setText(LocationAttributeDef def, String value) {
		if (def == null) throw new IllegalArgumentException("def == null");
		if (def.getType() != LocationAttributeDef.Type.TEXT) {
			throw new IllegalArgumentException("def.getType() != LocationAttributeDef.Type.TEXT " + def);
		}
		checkArray();
		int attributeIndex = def.getIndex();
		Object attribute = attributes[attributeIndex];
		if (attribute != null && attribute.getClass() == Object[].class) {
			throw new IllegalStateException("Periods defined, period index should be specified");
		} else if (attribute != null && attribute.getClass() == String[].class) {
			throw new IllegalStateException("Multiple values defined, value index should be specified");
		} else {
			// The value is stored trimmed, and a blank or null value becomes null. That clears the
			// slot, so isAvailable turns false. A String[] slot is refused above, leaving the
			// array from setValueCount in place.
			attributes[attributeIndex] = TextUtils.trimToNull(value);
		}
	}

	// Global, Value values ---------------------------------------------------

	public String getText(LocationAttributeDef def, int valueIndex) {
		if (def == null) throw new IllegalArgumentException("def == null");
		if (def.getType() != LocationAttributeDef.Type.TEXT) {
			throw new IllegalArgumentException("def.getType() != LocationAttributeDef.Type.TEXT " + def);
		}
		int attributeIndex = def.getIndex();
		if (attributeIndex >= attributes.length) return null;
		Object attribute = attributes[attributeIndex];
		if (attribute == null) return null;
		if (attribute.getClass() == Object[].class) {
			throw new IllegalStateException("Periods defined, period index should be specified");
		} else if (attribute.getClass() == String.class) {
			// A scalar slot behaves as a one-element list, so only index 0 is accepted.
			if (valueIndex != 0) {
				throw new IllegalArgumentException("Index out of bounds exception, valueIndex != 0");
			}
			return (String) attribute;
		} else {
			assert attribute.getClass() == String[].class;
			String[] values = (String[]) attribute;
			return values [valueIndex];
		}
	}

	public void setText(LocationAttributeDef def, int valueIndex, String value) {
		if (def == null) throw new IllegalArgumentException("def == null");
		if (def.getType() != LocationAttributeDef.Type.TEXT) {
			throw new IllegalArgumentException("def.getType() != LocationAttributeDef.Type.TEXT " + def);
		}
		checkArray();
		Object attribute = attributes[def.getIndex()];
		if (attribute != null && attribute.getClass() == Object[].class) {
			throw new IllegalStateException("Periods defined, period index should be specified");
		} else if (attribute != null && attribute.getClass() == String[].class) {
			String[] values = (String[]) attribute;
			// Writing into an existing array keeps its length, so the index must be below the
			// count given to setValueCount.
			values[valueIndex] = TextUtils.trimToNull(value);
		} else {
			// Without an array the slot is treated as a single value, so index 0 writes or clears
			// the scalar.
			if (valueIndex != 0) {
				throw new IllegalArgumentException("Index out of bounds exception, valueIndex != 0");
			}
			attributes[def.getIndex()] = TextUtils.trimToNull(value);
		}
	}

	// Period, Value values ---------------------------------------------------

	public String getText(LocationAttributeDef def, int periodIndex, int valueIndex) {
		if (def == null) throw new IllegalArgumentException("def == null");
		if (def.getType() != LocationAttributeDef.Type.TEXT) {
			throw new IllegalArgumentException("def.getType() != LocationAttributeDef.Type.TEXT " + def);
		}
		// There is no length guard here: the slot must exist, which holds once setPeriodCount has
		// run for this def.
		Object attribute = attributes[def.getIndex()];
		if (attribute == null || attribute.getClass() != Object[].class) {
			throw new IllegalStateException("No periods defined, period index should not be specified");
		}
		Object[] array = (Object[]) attribute;
		// This is the value entry of the pair. Null means nothing has been stored for this period
		// yet.
		Object element = array[periodIndex * 2 + 1];
		if (element == null) return null;
		if (element.getClass() == String.class) {
			if (valueIndex != 0) {
				throw new IllegalArgumentException("Index out of bound exception, valueIndex != 0");
			}
			return (String) element;
		} else {
			String[] values = (String[]) element;
			return values[valueIndex];
		}
	}

	public void setText(LocationAttributeDef def, int periodIndex, int valueIndex, String value) {
		if (def == null) throw new IllegalArgumentException("def == null");
		if (def.getType() != LocationAttributeDef.Type.TEXT) {
			throw new IllegalArgumentException("def.getType() != LocationAttributeDef.Type.TEXT " + def);
		}
    	checkArray();
		Object attribute = attributes[def.getIndex()];
		if (attribute == null || attribute.getClass() != Object[].class) {
			throw new IllegalStateException("No periods defined, period index should not be specified");
		}
		Object[] array = (Object[]) attribute;
		// A value may only be written once its period is set, so every stored value has a period
		// that getPeriod can read back.
		if (array[periodIndex * 2] == null) {
			throw new IllegalStateException("First set the period before setting a value");
		}
		Object element = array[periodIndex * 2 + 1];
		if (element == null || element.getClass() != String[].class) {
			if (valueIndex != 0) {
				throw new IllegalArgumentException("Index out of bounds exception, valueIndex != 0");
			}
			// Without a String[] from setValueCount, the entry holds one trimmed string, and a
			// blank value clears it.
			array[periodIndex * 2 + 1] = TextUtils.trimToNull(value);
		} else {
			String[] values = (String[]) element;
			values[valueIndex] = TextUtils.trimToNull(value);
		}
	}

	// Numbers ----------------------------------------------------------------

	public float getNumber(LocationAttributeDef def) {
		if (def == null) throw new IllegalArgumentException("def == null");
		if (def.getType() != LocationAttributeDef.Type.NUMBER) {
			throw new IllegalArgumentException("def.getType() != LocationAttributeDef.Type.NUMBER " + def);
		}
		int attributeIndex = def.getIndex();
		if (attributeIndex >= attributes.length) return Float.NaN;
		Object attribute = attributes[attributeIndex];
		// Absence is reported as NaN. This matches setNumber, which stores NaN as null.
		if (attribute == null) return Float.NaN;
		if (attribute.getClass() == Object[].class) {
			throw new IllegalStateException("Periods defined, period index should be specified");
		} else if (attribute.getClass() == float[].class) {
			throw new IllegalStateException("Multiple values defined, value index should be specified");
		}
		return (Float) attribute;
	}

	public void setNumber(LocationAttributeDef def, float value) {
		if (def == null) throw new IllegalArgumentException("def == null");
		if (def.getType() != LocationAttributeDef.Type.NUMBER) {
			throw new IllegalArgumentException("def.getType() != LocationAttributeDef.Type.NUMBER " + def);
		}
		checkArray();
		int attributeIndex = def.getIndex();
		Object attribute = attributes[attributeIndex];
		if (attribute != null && attribute.getClass() == Object[].class) {
			throw new IllegalStateException("Periods defined, period index should be specified");
		} else if (attribute != null && attribute.getClass() == float[].class) {
			throw new IllegalStateException("Multiple values defined, value index should be specified");
		}
		// NaN is stored as null, so it reads back as unset through isAvailable and getValueCount,
		// and getNumber turns it back into NaN.
		attributes[attributeIndex] = Float.isNaN(value) ? null : Float.valueOf(value);
	}

	public float getNumber(LocationAttributeDef def, int valueIndex) {
		if (def == null) throw new IllegalArgumentException("def == null");
		if (def.getType() != LocationAttributeDef.Type.NUMBER) {
			throw new IllegalArgumentException("def.getType() != LocationAttributeDef.Type.NUMBER " + def);
		}
		int attributeIndex = def.getIndex();
		if (attributeIndex >= attributes.length) return Float.NaN;
		Object attribute = attributes[attributeIndex];
		if (attribute == null) return Float.NaN;
		if (attribute.getClass() == Object[].class) {
			throw new IllegalStateException("Periods defined, period index should be specified");
		} else if (attribute.getClass() == Float.class) {
			// A Float scalar acts as a one-element list, so only index 0 is valid.
			if (valueIndex != 0) {
				throw new IllegalArgumentException("Index out of bound exception, valueIndex != 0");
			}
			return (Float) attribute;
		} else {
			// The only remaining shape is a float[] from setValueCount. A NaN entry there is
			// returned as it is.
			float[] values = (float[]) attribute;
			return values[valueIndex];
		}
	}

	public void setNumber(LocationAttributeDef def, int valueIndex, float value) {
		if (def == null) throw new IllegalArgumentException("def == null");
		if (def.getType() != LocationAttributeDef.Type.NUMBER) {
			throw new IllegalArgumentException("def.getType() != LocationAttributeDef.Type.NUMBER " + def);
		}
		checkArray();
		Object attribute = attributes[def.getIndex()];
		if (attribute != null && attribute.getClass() == Object[].class) {
			throw new IllegalStateException("Periods defined, period index should be specified");
		} else if (attribute != null && attribute.getClass() == float[].class) {
			float[] values = (float[]) attribute;
			// Inside an array the raw float is stored, NaN included, because a primitive float[]
			// cannot hold null. getNumber still reads such an entry back as NaN.
			values[valueIndex] = value;
		} else {
			if (valueIndex != 0) {
				throw new IllegalArgumentException("Index out of bounds exception, valueIndex != 0");
			}
			attributes[def.getIndex()] = Float.isNaN(value) ? null : Float.valueOf(value);
		}
	}

	public float getNumber(LocationAttributeDef def, int periodIndex, int valueIndex) {
		if (def == null) throw new IllegalArgumentException("def == null");
		if (def.getType() != LocationAttributeDef.Type.NUMBER) {
			throw new IllegalArgumentException("def.getType() != LocationAttributeDef.Type.NUMBER " + def);
		}
		Object attribute = attributes[def.getIndex()];
		if (attribute == null || attribute.getClass() != Object[].class) {
			throw new IllegalStateException("No periods defined, period index should not be specified");
		}
		Object[] array = (Object[]) attribute;
		Object element = array[periodIndex * 2 + 1];
		// An empty value entry counts as one absent value, so index 0 yields NaN, like the
		// single-value getters.
		if (element == null) {
			if (valueIndex != 0) {
				throw new IllegalArgumentException("Index out of bound exception, valueIndex != 0");
			}
			return Float.NaN;
		} else if (element.getClass() == Float.class) {
			if (valueIndex != 0) {
				throw new IllegalArgumentException("Index out of bound exception, valueIndex != 0");
			}
			return (Float) element;
		} else {
			float[] values = (float[]) element;
			return values[valueIndex];
		}
	}

	public void setNumber(LocationAttributeDef def, int periodIndex, int valueIndex, float value) {
		if (def == null) throw new IllegalArgumentException("def == null");
		if (def.getType() != LocationAttributeDef.Type.NUMBER) {
			throw new IllegalArgumentException("def.getType() != LocationAttributeDef.Type.NUMBER " + def);
		}
		checkArray();
		Object attribute = attributes[def.getIndex()];
		if (attribute == null || attribute.getClass() != Object[].class) {
			throw new IllegalStateException("No periods defined, period index should not be specified");
		}
		Object[] array = (Object[]) attribute;
		// The ordering rule is the same as for text: the period must be set before its value.
		if (array[periodIndex * 2] == null) {
			throw new IllegalStateException("First set the period before setting a value");
		}
		Object element = array[periodIndex * 2 + 1];
		if (element == null || element.getClass() != float[].class) {
			if (valueIndex != 0) {
				throw new IllegalArgumentException("Index out of bounds exception, valueIndex != 0");
			}
			// Without a float[] from setValueCount, the entry holds a boxed Float, with NaN stored
			// as null.
			array[periodIndex * 2 + 1] = Float.isNaN(value) ? null : Float.valueOf(value);
		} else {
			float[] values = (float[]) element;
			values[valueIndex] = value;
		}
	}
}

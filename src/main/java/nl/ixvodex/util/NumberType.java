/*
 * Describes eighteen numeric storage types: signed and unsigned integers of one to eight bytes,
 * plus four- and eight-byte floats. Each has a text name, a dense integer id and a byte size, and
 * integers also carry a reserved missing value and an allowed range. The static block indexes the
 * constants by name and by id for get and getByIntId, and the bit-count factories pick from fixed
 * per-size arrays. getBestSuitableIntType and requiredOffset choose a type and an offset that let
 * a data range fit.
 */
package nl.ixvodex.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum NumberType
{
	/**
	 * For signed types the missing value is the most negative number, so the allowed minimum
	 * starts one above it: -128 is missing and -127..127 are allowed.
	 */
	INT8("int8"  ,       0,     1,       true,       true,-128,-127,127),
	INT16("int16",       1,     2,       true,       true,-32768,-32767,32767),
	INT24("int24",       2,     3,       true,       true,-8388608,-8388607,8388607),
	INT32("int32",       3,     4,       true,       true,-2147483648,-2147483647,2147483647),
	INT40("int40",       4,     5,       true,       true,-549755813888L,-549755813887L,549755813887L),
	INT48("int48",       5,     6,       true,       true,-140737488355328L,-140737488355327L,140737488355327L),
	INT56("int56",       6,     7,       true,       true,-36028797018963968L,-36028797018963967L,36028797018963967L),
	INT64("int64",       7,     8,       true,       true,Long.MIN_VALUE, Long.MIN_VALUE + 1, Long.MAX_VALUE),
	/**
	 * For unsigned types the missing value is the all-ones pattern, here -1 & 0xFF = 255, so the
	 * allowed maximum stops one below it at 254.
	 */
	UINT8("uint8",       8,     1,       false,      true,-1 & 0xFF,0,254),
	UINT16("uint16",     9,     2,       false,      true,-1 & 0xFFFF,0,65534),
	UINT24("uint24",     10,    3,       false,      true,-1 & 0xFFFFFF,0,16777214),
	UINT32("uint32",     11,    4,       false,      true,-1L & 0xFFFFFFFFL,0,4294967294L),
	UINT40("uint40",     12,    5,       false,      true,-1L & 0xFFFFFFFFFFL,0,1099511627774L),
	UINT48("uint48",     13,    6,       false,      true,-1L & 0xFFFFFFFFFFFFL,0,281474976710654L),
	UINT56("uint56",     14,    7,       false,      true,-1L & 0xFFFFFFFFFFFFFFL,0,72057594037927934L),
	/**
	 * UINT64 stores its bounds as raw 64-bit patterns: -1 is all ones, and -2 is one below it when
	 * the bits are read as unsigned.
	 */
	UINT64("uint64",     15,    8,       false,      true,-1,0,-2),
	/**
	 * Real types have no integer missing value or range, so all three are left at 0.
	 */
	FLOAT("float",       16,    4,       true,       false,0,0,0),
	DOUBLE("double",     17,    8,       true,       false,0,0,0);

	/**
	 * Names by size in bytes, as Coverage reads them.
	 */
	public static final NumberType INT1 = INT8, INT2 = INT16, UINT3 = UINT24, INT4 = INT32, REAL4 = FLOAT;

	public static final int INT8_SIZE  = 1;
	public static final int INT16_SIZE = 2;
	public static final int INT24_SIZE = 3;
	public static final int INT32_SIZE = 4;
	public static final int INT40_SIZE = 5;
	public static final int INT48_SIZE = 6;
	public static final int INT56_SIZE = 7;
	public static final int INT64_SIZE = 8;

	public static final int UINT8_SIZE  = 1;
	public static final int UINT16_SIZE = 2;
	public static final int UINT24_SIZE = 3;
	public static final int UINT32_SIZE = 4;
	public static final int UINT40_SIZE = 5;
	public static final int UINT48_SIZE = 6;
	public static final int UINT56_SIZE = 7;
	public static final int UINT64_SIZE = 8;

    public static final int FLOAT_SIZE = 4;
    public static final int DOUBLE_SIZE = 8;

	/**
	 * Both per-size arrays are ordered by byte size, so index bitCount / 8 - 1 selects the type of
	 * that width.
	 */
	private static final NumberType[] UNSIGNED_INTEGER_TYPES_ARRAY = new NumberType[]{UINT8, UINT16, UINT24, UINT32, UINT40, UINT48, UINT56, UINT64};
	private static final NumberType[] SIGNED_INTEGER_TYPES_ARRAY = new NumberType[]{INT8, INT16, INT24, INT32, INT40, INT48, INT56, INT64};
	private static final NumberType[] INTEGER_TYPES_ARRAY = new NumberType[]{INT8, INT16, INT24, INT32, INT40, INT48, INT56, INT64, UINT8, UINT16, UINT24, UINT32, UINT40, UINT48, UINT56, UINT64};

	public static final List<NumberType> UNSIGNED_INTEGER_TYPES = Collections.unmodifiableList(Arrays.<NumberType>asList(UNSIGNED_INTEGER_TYPES_ARRAY));
	public static final List<NumberType> SIGNED_INTEGER_TYPES = Collections.unmodifiableList(Arrays.<NumberType>asList(SIGNED_INTEGER_TYPES_ARRAY));
	public static final List<NumberType> INTEGER_LIST = Collections.unmodifiableList(Arrays.<NumberType>asList(INTEGER_TYPES_ARRAY));

	private final String name;
	private final int intId;
	private final int size;
	private final boolean signed;
	private final boolean integer;
	private final long defaultMissingValue;
	private final long minAllowedValue;
	private final long maxAllowedValue;

	private static final NumberType[] TYPES;
	private static final Map<String, NumberType> MAP;

	/**
	 * TYPES is indexed by intId, so ids must be distinct and within 0..constants.length-1; a gap
	 * leaves a null slot that getByIntId returns, and an id at or past the length throws during
	 * class initialization.
	 */
	static
	{
		final NumberType[] constants = NumberType.class.getEnumConstants();

		TYPES = new NumberType[constants.length];
		MAP = new HashMap<String, NumberType>(constants.length);

		for(NumberType constant : constants)
		{
			MAP.put(constant.name, constant);
			TYPES[constant.intId] = constant;
		}
	}

	public static NumberType get(String name)
	{
		if(name == null)
		{
			throw new NullPointerException("argument name'");
		}

		// Returns null for an unknown name; keys are the lower-case names passed to the
		// constructor, so "uint8" is found but "UINT8" is not.
		return MAP.get(name);
	}

	/**
	 * Out-of-range ids return null instead of throwing.
	 */
	public static NumberType getByIntId(int intId)
	{
		if(intId < 0)
		{
			return null;
		}

		if(intId >= TYPES.length)
		{
			return null;
		}

		return TYPES[intId];
	}

	NumberType(String name, int intId, int size, boolean signed, boolean integer, long defaultMissingValue, long minAllowedValue, long maxAllowedValue)
	{
		this.name = name;
		this.intId = intId;
		this.size = size;
		this.signed = signed;
		this.integer = integer;
		this.defaultMissingValue = defaultMissingValue;
		this.minAllowedValue = minAllowedValue;
		this.maxAllowedValue = maxAllowedValue;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}

	public int getIntId()
	{
		return intId;
	}

	public boolean isSigned()
	{
		return signed;
	}

	public int getSize()
	{
		return size;
	}

	public int getNumberOfBits()
	{
		return size * 8;
	}

	public boolean isInteger()
	{
		return integer;
	}

	public boolean isReal()
	{
		return !integer;
	}

	public long getDefaultMissingValue()
	{
		return defaultMissingValue;
	}

	public long getMinAllowedValue()
	{
		return minAllowedValue;
	}

	public long getMaxAllowedValue()
	{
		return maxAllowedValue;
	}

    /**
     * Returns the required offset (delta) for given min and max value to be represented in this given numberType
     * of integer.
     *
     *  (the min and max value may contain missing value by the given minAllowedValue and  maxAllowedValue of this)
     */
	public long requiredOffset(long minValue, long maxValue)
	{

		// range counts the values between the bounds inclusively; if the span exceeds
		// Long.MAX_VALUE the arithmetic wraps and range drops to 0 or below, which is reported as
		// overflow.
		final long range = (maxValue - minValue) + 1;

		if ( range <= 0 )
		{
			throw new IllegalStateException( "range > positiveRange, overflow");
		}

		// Determine offset, if needed

		if ( minAllowedValue <= minValue && maxValue <= maxAllowedValue )
		{
			//we don't actually have to shift values, we can just use the current values, no offset
			return 0;
		}

		// Only the non-negative part of this type's range is offered when shifting: for UINT8 that
		// is 254 + 1 = 255 slots.
		final long positiveRange = (maxAllowedValue + 1);

		if ( range > positiveRange )
		{
			throw new IllegalStateException( "range > positiveRange");
		}

		// The offset is minValue itself, so minValue minus the offset is 0. Example for UINT8 with
		// data -10..100: -10 is below 0, so the values do not fit unchanged, but range 111 is
		// within 255, so the offset is -10 and the values map to 0..110.
		return minValue;
	}


	public static NumberType getUnsignedIntType(int bitCount)
	{
		if(bitCount <= 0)
		{
			throw new IllegalArgumentException("bitCount <= 0 " + bitCount);
		}

		if(bitCount > 8 * 8)
		{
			throw new IllegalArgumentException("bitCount > 64 " + bitCount);
		}

		if(bitCount % 8 != 0)
		{
			throw new IllegalArgumentException("bitCount % 8 != 0 " + bitCount);
		}

		// Example: 24 bits gives index 24 / 8 - 1 = 2, which is UINT24.
		return UNSIGNED_INTEGER_TYPES_ARRAY[bitCount / 8 - 1];
	}

	public static NumberType getSignedIntType(int bitCount)
	{
		if(bitCount <= 0)
		{
			throw new IllegalArgumentException("bitCount <= 0 " + bitCount);
		}

		if(bitCount > 8 * 8)
		{
			throw new IllegalArgumentException("bitCount > 64 " + bitCount);
		}

		if(bitCount % 8 != 0)
		{
			throw new IllegalArgumentException("bitCount % 8 != 0 " + bitCount);
		}

		return SIGNED_INTEGER_TYPES_ARRAY[bitCount / 8 - 1];
	}

	public static NumberType getFloatType(int bitCount)
	{
		if(bitCount != 32 && bitCount != 64)
		{
			throw new IllegalArgumentException("bitCount != 32 && bitCount != 64 " + bitCount);
		}

		// Only 32 and 64 bits are accepted, mapping to FLOAT and DOUBLE respectively.
		return bitCount == 32 ? FLOAT : DOUBLE;
	}

	/**
	 * Get the most appropriate integer number type, given a collection of allowed types and a range of data values
	 * @param allowedTypes:   Collection containing allowable number types (e.g. UINT8/UINT16/UINT32)
	 * @param minValue: Min value in data
	 * @param maxValue: Max value in data
	 * @return The appropriate number type (e.g. UINT8)
	 */
	public static NumberType getBestSuitableIntType(final List<NumberType> allowedTypes, long minValue, long maxValue)
	{
		if(allowedTypes == null)
		{
			throw new IllegalArgumentException("allowedTypes == null");
		}

		if(maxValue < minValue)
		{
			throw new IllegalArgumentException("maxValue < minValue " + maxValue + " < " + minValue);
		}

		// Even after the check above, maxValue - minValue can be negative when the difference
		// overflows long, as for Long.MIN_VALUE to Long.MAX_VALUE; no type can hold that span, so
		// null is returned.
		if(maxValue - minValue < 0)
		{
			return null;
		}

		NumberType bestSigned = null;
		NumberType bestUnsigned = null;

		for(int i = 0, n = allowedTypes.size(); i < n; i++)
		{
			final NumberType allowedType = allowedTypes.get(i);

			if(!allowedType.integer)
			{
				throw new IllegalArgumentException("allowedTypes should be integers");
			}

			// A type qualifies if the values fit unchanged, or if the span alone fits under its
			// maximum, which means they fit after subtracting an offset as in requiredOffset.
			final boolean fits = allowedType.minAllowedValue <= minValue && maxValue <= allowedType.maxAllowedValue;
			final boolean fitsWithShift = maxValue - minValue <= allowedType.maxAllowedValue;

			if(!fits && !fitsWithShift)
			{
				continue;
			}

			if(allowedType.signed)
			{
				// Within each signedness the smallest qualifying size is kept; because the test is
				// >=, a later entry of equal size replaces an earlier one.
				if(bestSigned == null || bestSigned.size >= allowedType.size)
				{
					bestSigned = allowedType;
				}
			}
			else
			{
				if(bestUnsigned == null || bestUnsigned.size >= allowedType.size)
				{
					bestUnsigned = allowedType;
				}
			}
		}

		//No type suitable in the specified allowed list. Return null
		if(bestSigned == null && bestUnsigned == null)
		{
			return null;
		}

		if(bestSigned == null)
		{
			return bestUnsigned;
		}

		if(bestUnsigned == null)
		{
			return bestSigned;
		}

		// Example with allowed INT8 and UINT8 and data -5..100: INT8 fits directly and UINT8 fits
		// with a shift (span 105 <= 254). Both are one byte, so INT8 is returned. For data 0..200
		// only UINT8 qualifies, since 200 exceeds 127.
		if(bestSigned.size < bestUnsigned.size)
		{
			return bestSigned;
		}
		else if(bestUnsigned.size < bestSigned.size)
		{
			return bestUnsigned;
		}

		//Prefer signed above unsigned (when both have the same size)
		return bestSigned;
	}
}

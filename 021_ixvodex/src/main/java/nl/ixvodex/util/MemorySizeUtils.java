/*
 * Estimates heap bytes used by strings, primitive arrays and object arrays under a fixed model: an
 * 8-byte object header, 4-byte references, a 12-byte array header, and every total rounded up to a
 * multiple of 8 by ceilToEightBytes. getShallowSizeOfInstanceOf measures class layouts by
 * reflection and also fixes the String cost once, at class initialization. The per-type sizeOf
 * overloads add element storage on top of that and return 0 for null.
 */
package nl.ixvodex.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Utilities to compute the memory size of objects
 */
public class MemorySizeUtils
{
	public static final int BYTE_SIZE = 1;
	public  static final int SHORT_SIZE = 2;
	public static final int INT_SIZE = 4;
	public static final int LONG_SIZE = 8;

	public static final int FLOAT_SIZE = 4;
	public static final int DOUBLE_SIZE = 8;
    public static final int BOOLEAN_SIZE = 1;
    public static final int CHAR_SIZE = 2;

	/** Fixed default object header size */
	public static final int OBJECT_HEADER_SIZE = 8;
	/** Size of an object reference, assumed to be 4 bytes */
	public static final int REFERENCE_SIZE = 4;
    /**
     * The array header is the object header plus the int length field: 8 + 4 = 12 bytes.
     */
    public static final int ARRAY_HEADER_SIZE = OBJECT_HEADER_SIZE + INT_SIZE;
	/**
	 * Computed by reflection when the class initializes, so it follows the fields that String
	 * declares in the running JVM.
	 */
	public static final int SHALLOW_SIZE_OF_STRING = getShallowSizeOfInstanceOf(String.class);

	private MemorySizeUtils()
	{
	}

	public static int sizeOf(String o)
	{
		if(o == null)
		{
			return 0;
		}

		// The characters are priced as a separate char array of length() two-byte elements, so a
		// 5-character string adds 12 + 10 = 22, rounded up to 24, to the shallow string size.
		return SHALLOW_SIZE_OF_STRING + getSizeOfPrimitiveArray(CHAR_SIZE, o.length());
	}

	public static int sizeOf(String[] o)
	{
		if(o == null)
		{
			return 0;
		}

		// Starts from the reference array itself and then adds each element; null elements add 0,
		// and a string held in two slots is counted twice.
		int res = getShallowSizeOf(o);

		for(int i = 0; i < o.length; i++)
		{
			res += sizeOf(o[i]);
		}

		return res;
	}

	public static int sizeOf(byte[] o)
	{
		if(o == null)
		{
			return 0;
		}

		// A reference to the shared empty instance costs nothing here; the other primitive
		// overloads apply the same rule with their own EMPTY_ARRAY.
		if(o == ByteArrayUtils.EMPTY_ARRAY)
		{
			return 0;
		}

		// Example: 5 bytes give 12 + 5 = 17, rounded up to 24.
		return ceilToEightBytes(ARRAY_HEADER_SIZE + o.length * BYTE_SIZE);
	}

	public static int sizeOf(short[] o)
	{
		if(o == null)
		{
			return 0;
		}

		if(o == ShortArrayUtils.EMPTY_ARRAY)
		{
			return 0;
		}

		return ceilToEightBytes(ARRAY_HEADER_SIZE + o.length * SHORT_SIZE);
	}

	public static int sizeOf(int[] o)
	{
		if(o == null)
		{
			return 0;
		}

		if(o == IntArrayUtils.EMPTY_ARRAY)
		{
			return 0;
		}

		return ceilToEightBytes(ARRAY_HEADER_SIZE + o.length * INT_SIZE);
	}

	public static int sizeOf(long[] o)
	{
		if(o == null)
		{
			return 0;
		}

		if(o == LongArrayUtils.EMPTY_ARRAY)
		{
			return 0;
		}

		return ceilToEightBytes(ARRAY_HEADER_SIZE + o.length * LONG_SIZE);
	}

	public static int sizeOf(float[] o)
	{
		if(o == null)
		{
			return 0;
		}

		if(o == FloatArrayUtils.EMPTY_ARRAY)
		{
			return 0;
		}

		return ceilToEightBytes(ARRAY_HEADER_SIZE + o.length * FLOAT_SIZE);
	}

	public static int sizeOf(double[] o)
	{
		if(o == null)
		{
			return 0;
		}

		if(o == DoubleArrayUtils.EMPTY_ARRAY)
		{
			return 0;
		}

		return ceilToEightBytes(ARRAY_HEADER_SIZE + o.length * DOUBLE_SIZE);
	}

	public static int sizeOf(boolean[] o)
	{
		if(o == null)
		{
			return 0;
		}

        if ( o == BooleanArrayUtils.EMPTY_ARRAY)
        {
            return 0;
        }

		return ceilToEightBytes(ARRAY_HEADER_SIZE + o.length * BOOLEAN_SIZE);
	}

	public static int sizeOf(char[] o)
	{
		if(o == null)
		{
			return 0;
		}

        if(o == CharArrayUtils.EMPTY_ARRAY)
        {
            return 0;
        }

		return ceilToEightBytes(ARRAY_HEADER_SIZE + o.length * CHAR_SIZE);
	}

    /**
     * Sums the header and each non-static field declared directly on clz; inherited fields are not
     * visited because getDeclaredFields excludes them.
     */
    public static int getShallowSizeOfInstanceOf(Class clz)
	{
		int res = OBJECT_HEADER_SIZE;

		final Field[] fields = clz.getDeclaredFields();

		for(int i = 0; i < fields.length; i++)
		{
			Field field = fields[i];

			if(!Modifier.isStatic(field.getModifiers()))
			{
				final Class<?> type = field.getType();

				int size = type.isPrimitive() ? getPrimitiveSize(type) : REFERENCE_SIZE;

				// Fields smaller than a reference are padded to 4 bytes each, so a class with one
				// boolean and one long measures 8 + 4 + 8 = 20, rounded up to 24.
				if(size < REFERENCE_SIZE)
				{
					size = REFERENCE_SIZE;
				}

				res += size;
			}
		}

		return ceilToEightBytes(res);
	}

	public static int getShallowSizeOf(Object[] array)
	{
		if(array == null)
		{
			return 0;
		}

		return ceilToEightBytes(ARRAY_HEADER_SIZE + array.length * REFERENCE_SIZE);
	}

	/**
	 * Gives the same result as getShallowSizeOf for an array of elementCount slots, without
	 * needing the array itself.
	 */
	public static int getShallowSizeOfObjectArray(int elementCount)
	{
		return ceilToEightBytes(ARRAY_HEADER_SIZE + elementCount * REFERENCE_SIZE);
	}

	public static int getSizeOfPrimitiveArray(Class elementType, int elementCount)
	{
		return ceilToEightBytes(ARRAY_HEADER_SIZE + elementCount * getPrimitiveSize(elementType));
	}

    public static int getSizeOfPrimitiveArray(int elementSize, int elementCount)
    {
        return ceilToEightBytes(ARRAY_HEADER_SIZE + elementCount * elementSize);
    }

	/**
	 * Rounds up to the next multiple of 8 and leaves multiples unchanged: 17 has remainder 1 and
	 * becomes 17 - 1 + 8 = 24.
	 */
	private static int ceilToEightBytes(int size)
	{
		final int mod = (size % 8);

		if(mod == 0)
		{
			return size;
		}

		return size - mod + 8;
	}

	/**
	 * Maps each of the eight primitive classes to its byte size; any other class, including
	 * wrappers such as Integer, throws IllegalArgumentException.
	 */
	public static int getPrimitiveSize(Class type)
	{
		if(type == null)
		{
			throw new IllegalArgumentException("type == null");
		}

		if(type == byte.class)
		{
			return BYTE_SIZE;
		}
		else if(type == short.class)
		{
			return SHORT_SIZE;
		}
		else if(type == int.class)
		{
			return INT_SIZE;
		}
		else if(type == long.class)
		{
			return LONG_SIZE;
		}
		else if(type == float.class)
		{
			return FLOAT_SIZE;
		}
		else if(type == double.class)
		{
			return DOUBLE_SIZE;
		}
		else if(type == char.class)
        {
            return CHAR_SIZE;
        }
        else if(type == boolean.class)
        {
            return BOOLEAN_SIZE;
        }

		throw new IllegalArgumentException(type.getName() + " is not a primitive type");
	}
}

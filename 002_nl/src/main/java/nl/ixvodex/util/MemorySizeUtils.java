/*
 * Estimates how many heap bytes objects occupy, using a fixed layout model: an object header of 12
 * bytes when SystemUtils.IS_64_BIT is set (8 otherwise), 4-byte references, primitive fields
 * packed and rounded to 4 bytes per class level, and totals rounded up to 8. Typed sizeOf
 * overloads price strings, arrays, maps and images directly. The generic sizeOf(Object, Object...)
 * walks the object graph with an identity-keyed visited map and a stack: leaf types are priced by
 * getPredefinedSize, and other objects by cached ClassInfo entries holding shallow size and
 * reference fields. deduplicateStrings walks the same cached reference fields and rewrites equal
 * strings to one shared instance. CLASS_INFOS is shared by all callers and threads.
 */
package nl.ixvodex.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.ixvodex.util.function.ToLongFunction;

/**
 * Unchecked warnings are suppressed for the raw Class, Map and Set parameters and for the generic
 * cast in noMemory.
 */
@SuppressWarnings({"unchecked"})
public final class MemorySizeUtils {
	// Size
	public static final int BYTE_SIZE = Byte.SIZE / 8;
	public static final int SHORT_SIZE = Short.SIZE / 8;
	public static final int INT_SIZE = Integer.SIZE / 8;
	public static final int LONG_SIZE = Long.SIZE / 8;
	public static final int FLOAT_SIZE = Float.SIZE / 8;
	public static final int DOUBLE_SIZE = Double.SIZE / 8;
	// Boolean has no SIZE constant, so each boolean field or array element is modelled as one
	// byte.
	public static final int BOOLEAN_SIZE = 1;
	public static final int CHAR_SIZE = Character.SIZE / 8;
	public static final int OBJECT_HEADER_SIZE = SystemUtils.IS_64_BIT ? 12 : 8;
	// Each boxed size is the header plus the value, rounded to 8. On 64-bit, Boolean is 12+1=13
	// and rounds to 16, Integer is 12+4=16, and Long is 12+8=20 and rounds to 24.
	private static final int BOXED_BOOLEAN_SIZE = (int)ceilToEightBytes(OBJECT_HEADER_SIZE + BOOLEAN_SIZE);
	private static final int BOXED_BYTE_SIZE = (int)ceilToEightBytes(OBJECT_HEADER_SIZE + BYTE_SIZE);
	private static final int BOXED_SHORT_SIZE = (int)ceilToEightBytes(OBJECT_HEADER_SIZE + SHORT_SIZE);
	private static final int BOXED_INT_SIZE = (int)ceilToEightBytes(OBJECT_HEADER_SIZE + INT_SIZE);
	private static final int BOXED_LONG_SIZE = (int)ceilToEightBytes(OBJECT_HEADER_SIZE + LONG_SIZE);
	private static final int BOXED_FLOAT_SIZE = (int)ceilToEightBytes(OBJECT_HEADER_SIZE + FLOAT_SIZE);
	private static final int BOXED_DOUBLE_SIZE = (int)ceilToEightBytes(OBJECT_HEADER_SIZE + DOUBLE_SIZE);
	private static final int BOXED_CHAR_SIZE = (int)ceilToEightBytes(OBJECT_HEADER_SIZE + CHAR_SIZE);
	// On 64-bit this is 12+4=16 bytes before any element.
	public static final int ARRAY_HEADER_SIZE = OBJECT_HEADER_SIZE + 4; // +4 for array length
	// References are counted as 4 bytes whatever IS_64_BIT says.
	public static final int REFERENCE_SIZE = 4;

	// These sizes are computed reflectively while the class initializes. Static initializers run
	// in textual order, so these lines must stay below OBJECT_HEADER_SIZE, which
	// getShallowSizeOfInstanceOf reads.
	public static final long SHALLOW_SIZE_OF_STRING = getShallowSizeOfInstanceOf(String.class);
	public static final long SHALLOW_SIZE_OF_HASH_MAP = getShallowSizeOfInstanceOf(HashMap.class);
	public static final long SHALLOW_SIZE_OF_HASH_MAP_ENTRY;
	public static final long SHALLOW_SIZE_OF_CONCURRENT_HASH_MAP = getShallowSizeOfInstanceOf(ConcurrentHashMap.class);
	public static final long SIZE_OF_LONG_OBJECT = getShallowSizeOfInstanceOf(Long.class);
	
	static {
		// The HashMap entry class is looked up as HashMap$Entry and then as HashMap$Node. If
		// neither exists, class initialization fails with a RuntimeException, and no method of
		// this class can then be used.
		try {
			long size;
			try {
				size = getShallowSizeOfInstanceOf(Class.forName("java.util.HashMap$Entry"));
			} catch (ClassNotFoundException e) {
				size = getShallowSizeOfInstanceOf(Class.forName("java.util.HashMap$Node"));
			}
			SHALLOW_SIZE_OF_HASH_MAP_ENTRY = size;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	// Holds one ClassInfo per concrete class. It is filled lazily by getClassInfo and never
	// cleared.
	private static final ConcurrentMap<Class, ClassInfo> CLASS_INFOS = new ConcurrentHashMap<>();
	// Ignores its argument and always yields 0. noMemory hands out this single instance under any
	// type.
	private static final ToLongFunction<Object, Error> NO_MEMORY = o -> 0;

	private MemorySizeUtils() {
		// No instances
	}

	/// ===================================================================================================================
	// public static utility methods
	/// ===================================================================================================================

	public static long sizeOf(String s) {
		if (s == null)
			return 0;
		// This identity comparison only matches the interned empty literal, which is treated as
		// free because it is shared. Other empty String instances are still priced.
		if (s == "")
			return 0; // No size for java fixed string
		return sizeOfString(s.length());
	}

	public static long sizeOfString(int length) {
		// A string is modelled as the shallow String object plus an array of 2-byte elements, one
		// per char. On 64-bit, length 5 gives an array of 16+10=26 bytes, rounded to 32, plus
		// SHALLOW_SIZE_OF_STRING.
		return SHALLOW_SIZE_OF_STRING + getSizeOfPrimitiveArray(SHORT_SIZE, length);
	}

	public static long sizeOf(MemorySizeProvider o) {
		if (o == null)
			return 0;
		return o.getMemorySize();
	}

	public static long sizeOf(String[] a) {
		if (a == null)
			return 0;
		// Only the shared empty array from Clasz.strings is free. A string that appears in several
		// slots is priced once per slot.
		if (a == Clasz.strings.emptyArray())
			return 0;
		long size = getShallowSizeOf(a);
		for (String s : a)
			size += sizeOf(s);
		return size;
	}

	public static long sizeOf(byte[][] a) {
		if (a == null)
			return 0;
		// Nested arrays cost the shallow outer array plus each inner array through the matching
		// overload. A null inner array adds 0.
		long size = getShallowSizeOf(a);
		for (byte[] b : a)
			size += sizeOf(b);
		return size;
	}

	public static long sizeOf(byte[][][] a) {
		if (a == null)
			return 0;
		long size = getShallowSizeOf(a);
		for (byte[][] b : a)
			size += sizeOf(b);
		return size;
	}

	public static long sizeOf(double[][] a) {
		if (a == null)
			return 0;
		long size = getShallowSizeOf(a);
		for (double[] b : a)
			size += sizeOf(b);
		return size;
	}

	public static long sizeOf(long[][] a) {
		if (a == null)
			return 0;
		long size = getShallowSizeOf(a);
		for (long[] b : a)
			size += sizeOf(b);
		return size;
	}

	public static long sizeOf(String[][] a) {
		if (a == null)
			return 0;
		long size = getShallowSizeOf(a);
		for (String[] b : a)
			size += sizeOf(b);
		return size;
	}

	public static long sizeOf(byte[] a) {
		if (a == null)
			return 0;
		if (a == Clasz.bytes.emptyArray())
			return 0;
		// For example, a byte[10] on 64-bit is 16+10=26 bytes, which rounds to 32.
		return ceilToEightBytes(ARRAY_HEADER_SIZE + a.length * BYTE_SIZE);
	}

	public static long sizeOf(short[] a) {
		if (a == null)
			return 0;
		if (a == Clasz.shorts.emptyArray())
			return 0;
		return ceilToEightBytes(ARRAY_HEADER_SIZE + a.length * SHORT_SIZE);
	}

	public static long sizeOf(int[] a) {
		if (a == null)
			return 0;
		if (a == Clasz.ints.emptyArray())
			return 0;
		return ceilToEightBytes(ARRAY_HEADER_SIZE + a.length * INT_SIZE);
	}

	public static long sizeOf(long[] a) {
		if (a == null)
			return 0;
		if (a == Clasz.longs.emptyArray())
			return 0;
		return ceilToEightBytes(ARRAY_HEADER_SIZE + a.length * LONG_SIZE);
	}

	public static long sizeOf(float[] a) {
		if (a == null)
			return 0;
		if (a == Clasz.floats.emptyArray())
			return 0;
		return ceilToEightBytes(ARRAY_HEADER_SIZE + a.length * FLOAT_SIZE);
	}

	public static long sizeOf(float[][] a) {
		if (a == null)
			return 0;
		long size = getShallowSizeOf(a);
		for (float[] b : a)
			size += sizeOf(b);
		return size;
	}

	public static long sizeOf(double[] a) {
		if (a == null)
			return 0;
		if (a == Clasz.doubles.emptyArray())
			return 0;
		return ceilToEightBytes(ARRAY_HEADER_SIZE + a.length * DOUBLE_SIZE);
	}

	public static long sizeOf(boolean[] a) {
		if (a == null)
			return 0;
		if (a == Clasz.booleans.emptyArray())
			return 0;
		return ceilToEightBytes(ARRAY_HEADER_SIZE + a.length * BOOLEAN_SIZE);
	}

	public static long sizeOf(char[] a) {
		if (a == null)
			return 0;
		if (a == Clasz.chars.emptyArray())
			return 0;
		return ceilToEightBytes(ARRAY_HEADER_SIZE + a.length * CHAR_SIZE);
	}

	// Walks from c up to Object, adding each level's instance fields. The running size is rounded
	// to 4 before each superclass level is added, and the total to 8. For a class with one int and
	// one reference on 64-bit: 12 + (4 + 4) = 20, Object adds 0, and 20 rounds to 24.
	public static long getShallowSizeOfInstanceOf(Class c) {
		long s = OBJECT_HEADER_SIZE;
		while (true) {
			s += getShallowSizeOf(c.getDeclaredFields());
			c = c.getSuperclass();
			if (c == null)
				break;
			s = ceilToFourBytes(s);
		}
		return ceilToEightBytes(s);
	}

	// Static fields are skipped. Primitive bytes of one class level are summed and rounded to 4
	// before references are added, so a boolean plus a byte counts as 4.
	private static long getShallowSizeOf(Field[] fields) {
		int primitiveSize = 0;
		int objectSize = 0;
		for (Field f : fields) {
			if (Modifier.isStatic(f.getModifiers()))
				continue;
			Class t = f.getType();
			if (t.isPrimitive()) {
				primitiveSize += getPrimitiveSize(t);
			} else {
				objectSize += REFERENCE_SIZE;
			}
		}
		return ceilToFourBytes(primitiveSize) + objectSize;
	}

	public static long getShallowSizeOf(Object[] a) {
		if (a == null)
			return 0;
		// Only the shared empty String array is free. Any other empty array still costs its
		// header, 16 bytes on 64-bit.
		if (a == Clasz.strings.emptyArray())
			return 0;
		return ceilToEightBytes(ARRAY_HEADER_SIZE + a.length * REFERENCE_SIZE);
	}

	// Every element must be non-null, because each one is dereferenced.
	public static <T extends MemorySizeProvider> long getMemorySize(T[] a) {
		if (a == null)
			return 0;
		long size = getShallowSizeOf(a);
		for (MemorySizeProvider o : a) {
			size += o.getMemorySize();
		}
		return size;
	}

	public static long getShallowSizeOfObjectArray(int length) {
		return ceilToEightBytes(ARRAY_HEADER_SIZE + length * REFERENCE_SIZE);
	}

	public static long getSizeOfPrimitiveArray(Class type, int length) {
		return ceilToEightBytes(ARRAY_HEADER_SIZE + length * getPrimitiveSize(type));
	}

	public static long getSizeOfPrimitiveArray(int elementSize, int length) {
		return ceilToEightBytes(ARRAY_HEADER_SIZE + length * elementSize);
	}

	public static long ceilToEightBytes(long size) {
		// For example, 20 has remainder 4 and becomes 24, while 24 is returned unchanged.
		long remainder = size % 8;
		if (remainder == 0)
			return size;
		return size - remainder + 8;
	}

	private static long ceilToFourBytes(long size) {
		long remainder = size % 4;
		if (remainder == 0)
			return size;
		return size - remainder + 4;
	}

	// A null type is rejected by Arguments.require.notNull. Reference types and void.class fall
	// through to the IllegalArgumentException.
	public static int getPrimitiveSize(Class type) {
		Arguments.require.notNull(type);
		if (type == byte.class)
			return BYTE_SIZE;
		if (type == short.class)
			return SHORT_SIZE;
		if (type == int.class)
			return INT_SIZE;
		if (type == long.class)
			return LONG_SIZE;
		if (type == float.class)
			return FLOAT_SIZE;
		if (type == double.class)
			return DOUBLE_SIZE;
		if (type == char.class)
			return CHAR_SIZE;
		if (type == boolean.class)
			return BOOLEAN_SIZE;
		throw new IllegalArgumentException(type.getName() + " is not a primitive type");
	}

	// Any map is priced as if it were a HashMap of the same size, whatever its real class.
	// Collections.EMPTY_MAP is free.
	public static long getShallowSizeOf(Map map) {
		if (map == null)
			return 0;
		if (map == Collections.EMPTY_MAP)
			return 0;
		return getShallowSizeOfMap(map.size());
	}

	// Queues are also priced with the HashMap formula, based only on their element count.
	public static long getShallowSizeOf(Queue queue) {
		if (queue == null)
			return 0;
		return getShallowSizeOfMap(queue.size());
	}

	public static long getShallowSizeOf(Set set) {
		if (set == null)
			return 0;
		if (set == Collections.EMPTY_SET)
			return 0;
		return getShallowSizeOfMap(set.size());
	}

	public static long getShallowSizeOfMap(int size) {
		// The bucket table is estimated as size*4/3 slots using integer division. For 6 entries
		// that is 8 slots, plus six entry objects and the map itself.
		return MemorySizeUtils.SHALLOW_SIZE_OF_HASH_MAP + getShallowSizeOfObjectArray(size * 4 / 3) + (size * SHALLOW_SIZE_OF_HASH_MAP_ENTRY);
	}

	public static <V extends MemorySizeProvider> long sizeOf(V[] array) {
		if (array == null)
			return 0;
		long s = getShallowSizeOf(array);
		V previous = null;
		for (V v : array) {
			if (v == null)
				continue;
			// Only consecutive repeats are skipped. A repeat separated by another element is
			// counted again.
			if (v == previous)
				continue;
			s += v.getMemorySize();
			previous = v;
		}
		return s;
	}

	public static long sizeOf(UniqueList<String> list) {
		if (list == null)
			return 0;
		// The list reports its own structural size, and each string is then added through
		// sizeOf(String).
		long s = list.getShallowMemorySize();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			s += sizeOf(list.get(i));
		}
		return s;
	}

	public static long sizeOf(BufferedImage image) {
		return ImageMemorySizeUtils.sizeOf(image);
	}

	public static long sizeOf(Image image) {
		// Images that are not BufferedImages, including null, cost 0 because instanceof fails.
		if (image instanceof BufferedImage)
			return sizeOf((BufferedImage)image);
		return 0;
	}

	public static long sizeOf(Icon icon) {
		if (icon == null)
			return 0;
		// The icon must be an ImageIcon, because the cast throws ClassCastException for any other
		// Icon.
		return sizeOf((ImageIcon)icon);
	}

	public static long sizeOf(ImageIcon icon) {
		if (icon == null)
			return 0;
		return sizeOf(icon.getImage());
	}

	public static long sizeOf(Object o) {
		return sizeOf(o, Clasz.objects.emptyArray());
	}

	public static long sizeOf(Map map) {
		if (map == null)
			return 0;
		long size = getShallowSizeOf(map);
		// Only values are measured, and each one separately, so keys are not counted and an object
		// shared by several values is counted once per value.
		for (Object object : map.values()) {
			size += sizeOf(object);
		}
		return size;
	}

	// Computes a deep size in which each reachable object is counted once by identity. Objects in
	// except are pre-marked as visited, so they, and anything reachable only through them, add
	// nothing.
	public static long sizeOf(Object o, Object... except) {
		if (o == null)
			return 0;
		long predefinedSize = getPredefinedSize(o);
		if (predefinedSize != -1)
			return predefinedSize;
		IdentityHashMap<Object, Object> visited = new IdentityHashMap<>();
		for (Object e : except)
			visited.put(e, e);
		Deque<Object> pending = new ArrayDeque<>();
		pending.push(o);
		visited.put(o, o);
		long size = 0;
		// push and poll both work at the head of the deque, so traversal is depth-first without
		// recursion. Nulls are never pushed, so a null from poll means the stack is empty.
		while ((o = pending.poll()) != null) {
			// Anything pushed has already been checked by sizeOfOrPush, so only objects that need
			// traversal arrive here.
			assert getPredefinedSize(o) == -1;

			// Primitive arrays never reach this point because getPredefinedSize prices them.
			// Arrays of objects or of arrays are walked element by element.
			if (o instanceof Object[]) {
				Object[] array = (Object[])o;
				size += MemorySizeUtils.getShallowSizeOf(array);
				for (Object child : array)
					size += sizeOfOrPush(pending, child, visited);
				continue;
			}

			ClassInfo info = getClassInfo(o.getClass());
			Field[] fields = info.objectFields;
			size += info.shallowMemorySize;
			for (Field field : fields) {
				Object child;
				try {
					child = field.get(o);
					size += sizeOfOrPush(pending, child, visited);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return size;
	}

	// Marks the child as visited before pricing it, so a shared leaf such as a String is counted
	// only once. Leaves return their size immediately; other objects are pushed and return 0.
	private static long sizeOfOrPush(Deque<Object> pending, Object child, IdentityHashMap<Object, Object> visited) {
		if (child == null)
			return 0;
		if (visited.put(child, child) != null)
			return 0;
		long predefinedSize = getPredefinedSize(child);
		if (predefinedSize != -1)
			return predefinedSize;
		pending.push(child);
		return 0;
	}

	// Returns -1 when o must be traversed field by field. MemorySizeProvider is checked before the
	// arrays and boxes, so its own figure wins.
	private static long getPredefinedSize(Object o) {
		if (o == null)
			return 0;
		Class type = o.getClass();
		if (type == String[].class)
			return sizeOf((String[])o);
		if (type == String.class)
			return sizeOf((String)o);
		if (o instanceof MemorySizeProvider)
			return ((MemorySizeProvider)o).getMemorySize();
		if (type == double[].class)
			return sizeOf((double[])o);
		if (type == float[].class)
			return sizeOf((float[])o);
		if (type == long[].class)
			return sizeOf((long[])o);
		if (type == int[].class)
			return sizeOf((int[])o);
		if (type == short[].class)
			return sizeOf((short[])o);
		if (type == byte[].class)
			return sizeOf((byte[])o);
		if (type == char[].class)
			return sizeOf((char[])o);
		if (type == boolean[].class)
			return sizeOf((boolean[])o);
		if (type == Double.class)
			return BOXED_DOUBLE_SIZE;
		if (type == Float.class)
			return BOXED_FLOAT_SIZE;
		if (type == Long.class) {
			long value = (Long)o;
			// Boxes that are the cached instances from valueOf are shared and cost 0.
			// Long.valueOf(100L) gives 0, while another Long holding 100 gives BOXED_LONG_SIZE.
			if (-128 <= value && value <= 127 && Long.valueOf(value) == o)
				return 0;
			return BOXED_LONG_SIZE;
		}
		if (type == Integer.class) {
			int value = (Integer)o;
			if (-128 <= value && value <= 127 && Integer.valueOf(value) == o)
				return 0;
			return BOXED_INT_SIZE;
		}
		if (type == Short.class) {
			short value = (Short)o;
			if (-128 <= value && value <= 127 && Short.valueOf(value) == o)
				return 0;
			return BOXED_SHORT_SIZE;
		}
		if (type == Byte.class) {
			byte value = (Byte)o;
			if (Byte.valueOf(value) == o)
				return 0;
			return BOXED_BYTE_SIZE;
		}
		if (type == Character.class) {
			char value = (Character)o;
			// The Character cache covers 0 to 127, so only those cached instances are free.
			if (value <= 127 && Character.valueOf(value) == o)
				return 0;
			return BOXED_CHAR_SIZE;
		}
		if (type == Boolean.class) {
			if (o == Boolean.TRUE)
				return 0;
			if (o == Boolean.FALSE)
				return 0;
			return BOXED_BOOLEAN_SIZE;
		}
		return -1;
	}

	// Two threads may compute the same entry at once. putIfAbsent keeps the first one stored, and
	// both callers return that instance.
	private static ClassInfo getClassInfo(Class c) {
		ClassInfo value = CLASS_INFOS.get(c);
		if (value != null)
			return value;

		long size = OBJECT_HEADER_SIZE;
		List<Field> list = new ArrayList<>();
		Class cc = c;
		while (true) {
			Field[] fields = cc.getDeclaredFields();
			for (Field field : fields) {
				if (field.getType().isPrimitive())
					continue;
				if (Modifier.isStatic(field.getModifiers()))
					continue;
				// skip synthetic fields
				if ((field.getModifiers() & 0x1000) != 0)
					continue;
				// Reflective access is enabled here so that field.get can read private fields
				// later.
				field.setAccessible(true);
				list.add(field);
			}
			// The size includes primitive fields even though only reference fields are kept in the
			// list.
			size += getShallowSizeOf(fields);
			cc = cc.getSuperclass();
			if (cc == null)
				break;
			size = ceilToFourBytes(size);
		}
		ClassInfo newInfo = new ClassInfo(ceilToEightBytes(size), Clasz.fields.newArrayFrom(list));
		value = CLASS_INFOS.putIfAbsent(c, newInfo);
		if (value != null)
			return value;
		return newInfo;
	}

	// Replaces equal but distinct String instances reachable from o with the first instance seen,
	// and returns the number of replacements. The map lives only for this call.
	public static int deduplicateStrings(Object o) {
		return deduplicateStrings(o, new HashMap<String, String>(16));
	}

	private static int deduplicateStrings(Object o, HashMap<String, String> map) {
		if (o == null)
			return 0;
		Class type = o.getClass();
		if (type == String[].class)
			return deduplicateStrings((String[])o, map);
		if (o instanceof Object[])
			return deduplicateStrings((Object[])o, map);

		ClassInfo info = getClassInfo(type);
		Field[] fields = info.objectFields;
		try {
			int count = 0;
			for (Field field : fields) {
				Object child = field.get(o);
				if (child == null)
					continue;
				if (child.getClass() != String.class) {
					count += deduplicateStrings(child, map);
				} else {
					// Strings in final fields are neither replaced nor recorded in the map.
					if (Modifier.isFinal(field.getModifiers()))
						continue;
					String dedup = deduplicateString((String)child, map);
					if (dedup != null) {
						field.set(o, dedup);
						count++;
					}
				}
			}
			return count;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static int deduplicateStrings(String[] o, HashMap<String, String> map) {
		int count = 0;
		for (int i = 0; i < o.length; i++) {
			String dedup = deduplicateString(o[i], map);
			if (dedup != null) {
				o[i] = dedup;
				count++;
			}
		}
		return count;
	}

	private static int deduplicateStrings(Object[] o, HashMap<String, String> map) {
		int count = 0;
		for (int i = 0; i < o.length; i++) {
			Object child = o[i];
			if (child == null)
				continue;
			if (child.getClass() != String.class) {
				count += deduplicateStrings(child, map);
			} else {
				String dedup = deduplicateString((String)child, map);
				if (dedup != null) {
					o[i] = dedup;
					count++;
				}
			}
		}
		return count;
	}

	// Returns the earlier equal instance when o is a different object, otherwise null. put stores
	// o over the earlier value, so that value is put back as canonical. For example: a first "a"
	// (#1) maps a to #1 and returns null. A second "a" (#2) gets #1 back from put, restores a to
	// #1, and returns #1.
	private static String deduplicateString(String o, HashMap<String, String> map) {
		if (o == null)
			return null;
		String value = map.put(o, o);
		if (value == null)
			return null;
		if (value == o)
			return null;
		map.put(value, value);
		return value;
	}

	/// ===================================================================================================================
	// public static products
	/// ===================================================================================================================

	public static <T> ToLongFunction<T, Error> noMemory() {
		// The cast is harmless because the function never reads its argument.
		return (ToLongFunction<T, Error>)NO_MEMORY;
	}
}

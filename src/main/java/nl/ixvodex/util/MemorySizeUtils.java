/*
 * Estimates how many bytes Java objects take on the heap and can make equal strings inside an
 * object graph share one instance. Fixed sizes come from header, field and reference widths: the
 * reference width is measured through Unsafe, and fields are rounded to 4 bytes per class level
 * and 8 bytes per object. The sizeOf overloads handle strings, arrays, maps, images and
 * MemorySizeProvider objects directly. sizeOf(Object, ...) walks any graph through cached
 * per-class field offsets and counts each object once. A thread-local identity map lets nested
 * providers and deduplicateBlock share that once-only set. deduplicateStrings walks a graph the
 * same way and writes shared string instances back through Unsafe.
 */
package nl.ixvodex.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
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

import sun.misc.Unsafe;

public final class MemorySizeUtils {

    public static final int BYTE_SIZE = 1;
    public static final int SHORT_SIZE = 2;
    public static final int INT_SIZE = 4;
    public static final int LONG_SIZE = 8;
    public static final int FLOAT_SIZE = 4;
    public static final int DOUBLE_SIZE = 8;
    public static final int BOOLEAN_SIZE = 1;
    public static final int CHAR_SIZE = 2;
    /**
     * Assumed size of a plain object header; every instance and array estimate in this class
     * starts from it.
     */
    public static final int OBJECT_HEADER_SIZE = 12;

    /**
     * Each box is header plus payload rounded up to 8, e.g. Integer is 12 + 4 = 16 and Long is 12
     * + 8 = 20, rounded to 24.
     */
    private static final int BOXED_BOOLEAN_SIZE = (int) ceilToEightBytes(OBJECT_HEADER_SIZE + BOOLEAN_SIZE);
    private static final int BOXED_BYTE_SIZE = (int) ceilToEightBytes(OBJECT_HEADER_SIZE + BYTE_SIZE);
    private static final int BOXED_SHORT_SIZE = (int) ceilToEightBytes(OBJECT_HEADER_SIZE + SHORT_SIZE);
    private static final int BOXED_INT_SIZE = (int) ceilToEightBytes(OBJECT_HEADER_SIZE + INT_SIZE);
    public static final int BOXED_LONG_SIZE = (int) ceilToEightBytes(OBJECT_HEADER_SIZE + LONG_SIZE);
    private static final int BOXED_FLOAT_SIZE = (int) ceilToEightBytes(OBJECT_HEADER_SIZE + FLOAT_SIZE);
    private static final int BOXED_DOUBLE_SIZE = (int) ceilToEightBytes(OBJECT_HEADER_SIZE + DOUBLE_SIZE);
    private static final int BOXED_CHAR_SIZE = (int) ceilToEightBytes(OBJECT_HEADER_SIZE + CHAR_SIZE);
    /**
     * Object header plus the 4-byte array length: 12 + 4 = 16, already a multiple of 8.
     */
    public static final int ARRAY_HEADER_SIZE = (int) ceilToEightBytes(OBJECT_HEADER_SIZE + INT_SIZE);
    /**
     * Set once in the static block from a measured field-offset difference, not from a constant.
     */
    public static final int REFERENCE_SIZE;
    private static final long SHALLOW_SIZE_OF_STRING;
    /**
     * Size of an empty hash map.
     */
    public static final long SHALLOW_SIZE_OF_HASH_MAP;
    public static final long SHALLOW_SIZE_OF_HASH_MAP_ENTRY;
    public static final long SHALLOW_SIZE_OF_CONCURRENT_HASH_MAP;
    /**
     * Offset of String's backing byte array, so sizeOf(String) can read its length without
     * reflection on each call.
     */
    private static final long STRING_VALUE_FIELD_OFFSET;

    /**
     * Per-class layout cache shared by all threads; entries are built lazily by getClassInfo and
     * never removed.
     */
    private static final ConcurrentMap<Class, ClassInfo> CLASS_INFOS = new ConcurrentHashMap<>();
    /**
     * Identity set of the current sizing walk or deduplicate block on this thread; null when none
     * is active.
     */
    private static final ThreadLocal<IdentityHashMap<Object, Object>> ALREADY_COUNTED = new ThreadLocal<>();
    /**
     * Identity set of objects already visited by the running deduplicateStrings call on this
     * thread.
     */
    private static final ThreadLocal<IdentityHashMap<Object, Object>> DEDUPLICATED = new ThreadLocal<>();

    private static final Unsafe UNSAFE;

    static {
        // Order matters: REFERENCE_SIZE must be assigned before the shallow sizes below, because
        // getShallowSizeOf(Field[]) adds REFERENCE_SIZE per reference field and would read 0
        // otherwise.
        try {
            final Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            UNSAFE = (Unsafe) theUnsafe.get(null);
            STRING_VALUE_FIELD_OFFSET = UNSAFE.objectFieldOffset(String.class.getDeclaredField("value"));
            // Two adjacent reference fields differ in offset by the reference width the JVM uses,
            // typically 4 with compressed references and 8 without.
            REFERENCE_SIZE = (int) (UNSAFE.objectFieldOffset(CompressedOopsDetector.class.getDeclaredField("b"))
                    - UNSAFE.objectFieldOffset(CompressedOopsDetector.class.getDeclaredField("a")));
            SHALLOW_SIZE_OF_STRING = getShallowSizeOfInstanceOf(String.class);
            SHALLOW_SIZE_OF_HASH_MAP = getShallowSizeOfInstanceOf(HashMap.class);
            SHALLOW_SIZE_OF_CONCURRENT_HASH_MAP = getShallowSizeOfInstanceOf(ConcurrentHashMap.class);
            // Loaded by name because the entry class is not accessible from here; its size is
            // charged once per map entry.
            SHALLOW_SIZE_OF_HASH_MAP_ENTRY = getShallowSizeOfInstanceOf(Class.forName("java.util.HashMap$Node"));
        } catch (Throwable t) {
            // Any failure becomes an Error, so this class fails to initialize instead of giving
            // sizes built on zero constants.
            throw new Error(t);
        }
    }

    /**
     * Holds exactly two reference fields so their offset difference gives the reference width.
     */
    private static final class CompressedOopsDetector {

        @SuppressWarnings("unused")
        private final Object a = null;

        @SuppressWarnings("unused")
        private final Object b = null;
    }

    /**
     * Cached layout of one class: rounded shallow size plus the traversable reference fields and
     * their Unsafe offsets, kept in matching order.
     */
    private static final class ClassInfo {

        private final long shallowMemorySize;
        private final Field[] objectFields;
        private final long[] objectFieldOffsets;

        private ClassInfo(long shallowMemorySize, Field[] objectFields) {
            this.shallowMemorySize = shallowMemorySize;
            this.objectFields = objectFields;
            // Offsets are resolved once per class, so walks read fields with Unsafe.getObject
            // instead of reflective get calls per object.
            this.objectFieldOffsets = Clasz.longs.newArrayFromMapped(objectFields, UNSAFE::objectFieldOffset);
        }
    }

    private MemorySizeUtils() {
    }

    public static long sizeOf(String string) {
        if (string == null)
            return 0;
        // The empty literal is interned and shared, so that instance counts 0; a distinct empty
        // String falls through and is measured normally.
        if (string == "")
            return 0;

        final byte[] array = (byte[]) UNSAFE.getObject(string, STRING_VALUE_FIELD_OFFSET);
        return sizeOfString(array.length);
    }

    /**
     * arrayLength is the byte length of the backing array, which can be twice the character count
     * for non-Latin-1 text; e.g. 5 bytes give SHALLOW_SIZE_OF_STRING + ceil8(16 + 5) =
     * SHALLOW_SIZE_OF_STRING + 24.
     */
    public static long sizeOfString(int arrayLength) {
        return SHALLOW_SIZE_OF_STRING + getSizeOfPrimitiveArray(BYTE_SIZE, arrayLength);
    }

    public static long sizeOf(MemorySizeProvider object) {
        if (object == null)
            return 0;

        return object.getMemorySize();
    }

    public static long sizeOf(String[] strings) {
        if (strings == null)
            return 0;
        // The shared empty String array costs nothing per holder, so it counts 0 like null.
        if (strings == Clasz.strings.emptyArray())
            return 0;

        long size = getShallowSizeOf(strings);
        for (String string : strings)
            size += sizeOf(string);

        return size;
    }

    public static long sizeOf(byte[][] arrays) {
        if (arrays == null)
            return 0;

        // Rows are measured independently; a row shared by several slots is counted once per slot.
        long size = getShallowSizeOf(arrays);
        for (byte[] array : arrays)
            size += sizeOf(array);

        return size;
    }

    public static long sizeOf(byte[][][] arrays) {
        if (arrays == null)
            return 0;

        long size = getShallowSizeOf(arrays);
        for (byte[][] array : arrays)
            size += sizeOf(array);

        return size;
    }

    public static long sizeOf(double[][] arrays) {
        if (arrays == null)
            return 0;

        long size = getShallowSizeOf(arrays);
        for (double[] array : arrays)
            size += sizeOf(array);

        return size;
    }

    public static long sizeOf(long[][] arrays) {
        if (arrays == null)
            return 0;

        long size = getShallowSizeOf(arrays);
        for (long[] array : arrays)
            size += sizeOf(array);

        return size;
    }

    public static long sizeOf(String[][] arrays) {
        if (arrays == null)
            return 0;

        long size = getShallowSizeOf(arrays);
        for (String[] array : arrays)
            size += sizeOf(array);

        return size;
    }

    public static long sizeOf(byte[] array) {
        if (array == null)
            return 0;
        // Identity check only: the shared empty instance counts 0, while another zero-length array
        // still costs the 16-byte header.
        if (array == Clasz.bytes.emptyArray())
            return 0;

        // Header plus payload rounded to 8, e.g. 5 bytes give ceil8(16 + 5) = 24.
        return ceilToEightBytes(ARRAY_HEADER_SIZE + array.length * BYTE_SIZE);
    }

    public static long sizeOf(short[] array) {
        if (array == null)
            return 0;
        if (array == Clasz.shorts.emptyArray())
            return 0;

        return ceilToEightBytes(ARRAY_HEADER_SIZE + array.length * SHORT_SIZE);
    }

    public static long sizeOf(int[] array) {
        if (array == null)
            return 0;
        if (array == Clasz.ints.emptyArray())
            return 0;

        return ceilToEightBytes(ARRAY_HEADER_SIZE + array.length * INT_SIZE);
    }

    public static long sizeOf(long[] array) {
        if (array == null)
            return 0;
        if (array == Clasz.longs.emptyArray())
            return 0;

        return ceilToEightBytes(ARRAY_HEADER_SIZE + array.length * LONG_SIZE);
    }

    public static long sizeOf(float[] array) {
        if (array == null)
            return 0;
        if (array == Clasz.floats.emptyArray())
            return 0;

        return ceilToEightBytes(ARRAY_HEADER_SIZE + array.length * FLOAT_SIZE);
    }

    public static long sizeOf(float[][] arrays) {
        if (arrays == null)
            return 0;

        long size = getShallowSizeOf(arrays);
        for (float[] array : arrays)
            size += sizeOf(array);

        return size;
    }

    public static long sizeOf(double[] array) {
        if (array == null)
            return 0;
        if (array == Clasz.doubles.emptyArray())
            return 0;

        return ceilToEightBytes(ARRAY_HEADER_SIZE + array.length * DOUBLE_SIZE);
    }

    public static long sizeOf(boolean[] array) {
        if (array == null)
            return 0;
        if (array == Clasz.booleans.emptyArray())
            return 0;

        return ceilToEightBytes(ARRAY_HEADER_SIZE + array.length * BOOLEAN_SIZE);
    }

    public static long sizeOf(char[] array) {
        if (array == null)
            return 0;
        if (array == Clasz.chars.emptyArray())
            return 0;

        return ceilToEightBytes(ARRAY_HEADER_SIZE + array.length * CHAR_SIZE);
    }

    /**
     * Get shallow memory size for instances of the given class. This is a thread safe method.
     */
    public static long getShallowSizeOfInstanceOf(Class clazz) {

        long shallowSize = OBJECT_HEADER_SIZE;
        // Adds each class level's instance fields from the class itself up through its
        // superclasses, rounding to 4 between levels. E.g. one int and one reference with
        // REFERENCE_SIZE 4: 12 + 4 + 4 = 20, rounded to 4 stays 20, Object adds 0, and the final
        // 8-byte rounding gives 24.
        do {
            shallowSize += getShallowSizeOf(clazz.getDeclaredFields());
            clazz = clazz.getSuperclass();
            if (clazz != null)
                shallowSize = ceilToFourBytes(shallowSize);
        } while (clazz != null);

        return ceilToEightBytes(shallowSize);
    }

    /**
     * Primitive bytes of one class level are summed and rounded to 4, then references are added.
     * E.g. a boolean, a byte and one reference give ceil4(2) + 4 = 8.
     */
    private static long getShallowSizeOf(Field[] declaredFields) {
        int primitiveBytes = 0;
        int references = 0;
        for (final Field field : declaredFields) {
            if (Modifier.isStatic(field.getModifiers()))
                continue;
            final Class<?> type = field.getType();
            if (type.isPrimitive())
                primitiveBytes += getPrimitiveSize(type);
            else
                references += REFERENCE_SIZE;
        }

        return ceilToFourBytes(primitiveBytes) + references;
    }

    /**
     * Get shallow memory size of the array. This does not include the size of any pointed to objects.
     */
    public static long getShallowSizeOf(Object[] array) {
        if (array == null)
            return 0;
        // Any Object[] that is the shared empty String array counts 0; other arrays, even empty
        // ones, cost at least the header.
        if (array == Clasz.strings.emptyArray())
            return 0;

        return ceilToEightBytes(ARRAY_HEADER_SIZE + array.length * REFERENCE_SIZE);
    }

    /**
     * Get memory size of the array including the memory sizes reported by its elements.
     */
    public static <T extends MemorySizeProvider> long getMemorySize(T[] array) {
        // Unlike sizeOf(V[]), every element is charged, including repeated ones; null elements add
        // 0 through sizeOf(MemorySizeProvider).
        if (array == null)
            return 0;

        long size = getShallowSizeOf(array);
        for (final MemorySizeProvider provider : array)
            size += sizeOf(provider);

        return size;
    }

    public static long getShallowSizeOfObjectArray(int size) {
        // size is an element count, e.g. 3 references of 4 bytes give ceil8(16 + 12) = 32.
        return ceilToEightBytes(ARRAY_HEADER_SIZE + size * REFERENCE_SIZE);
    }

    public static long getSizeOfPrimitiveArray(Class elementClass, int size) {
        return ceilToEightBytes(ARRAY_HEADER_SIZE + size * getPrimitiveSize(elementClass));
    }

    public static long getSizeOfPrimitiveArray(int elementSize, int size) {
        return ceilToEightBytes(ARRAY_HEADER_SIZE + size * elementSize);
    }

    /**
     * Rounds up to the next multiple of 8, e.g. 21 has rest 5 and becomes 21 - 5 + 8 = 24.
     */
    public static long ceilToEightBytes(long size) {
        final long rest = size % 8;
        return rest == 0 ? size : size - rest + 8;
    }

    private static long ceilToFourBytes(long size) {
        final long rest = size % 4;
        return rest == 0 ? size : size - rest + 4;
    }

    /**
     * Throws IllegalArgumentException for non-primitive classes, including void.
     */
    public static int getPrimitiveSize(Class type) {
        Arguments.require.notNull(type);

        if (type == Byte.TYPE)
            return BYTE_SIZE;
        if (type == Short.TYPE)
            return SHORT_SIZE;
        if (type == Integer.TYPE)
            return INT_SIZE;
        if (type == Long.TYPE)
            return LONG_SIZE;
        if (type == Float.TYPE)
            return FLOAT_SIZE;
        if (type == Double.TYPE)
            return DOUBLE_SIZE;
        if (type == Character.TYPE)
            return CHAR_SIZE;
        if (type == Boolean.TYPE)
            return BOOLEAN_SIZE;
        throw new IllegalArgumentException(type.getName() + " is not a primitive type");
    }

    public static long getShallowSizeOf(Map map) {
        if (map == null)
            return 0;
        if (map == Collections.EMPTY_MAP)
            return 0;

        // The estimate uses the HashMap layout whatever the concrete map class is.
        return getShallowSizeOfMap(map.size());
    }

    public static long getShallowSizeOf(Queue queue) {
        if (queue == null)
            return 0;

        // Queues and sets are estimated with the same hash-map formula as maps.
        return getShallowSizeOfMap(queue.size());
    }

    public static long getShallowSizeOf(Set set) {
        if (set == null)
            return 0;
        if (set == Collections.EMPTY_SET)
            return 0;

        return getShallowSizeOfMap(set.size());
    }

    /**
     * Charges an empty HashMap, a bucket table of size * 4 / 3 references (integer division, so 3
     * gives 4) and one node per entry. Size 0 still charges a header-only table of 16 bytes.
     */
    public static long getShallowSizeOfMap(int size) {
        return SHALLOW_SIZE_OF_HASH_MAP + getShallowSizeOfObjectArray(size * 4 / 3) + size * SHALLOW_SIZE_OF_HASH_MAP_ENTRY;
    }

    /**
     * Size of the array including sizes of elements. Consecutive elements with the same identity are only counted
     * once. Shallow array size is included in the total. Works for null array too.
     */
    public static <V extends MemorySizeProvider> long sizeOf(V[] array) {
        if (array == null)
            return 0;

        long size = getShallowSizeOf(array);

        //noinspection ArrayEquality
        V last = null;
        for (final V value : array) {
            // Only a value equal by identity to the previous non-null value is skipped; A, B, A
            // counts A twice.
            if (value == null || value == last)
                continue;

            last = value;
            size += value.getMemorySize();
        }

        return size;
    }

    /**
     * Size of uniques list including the sizes of its strings. Shallow uniques list size is included in the total.
     * Works also for null uniques list.
     */
    public static long sizeOf(UniqueList<String> uniques) {
        if (uniques == null)
            return 0;

        // The list's own shallow size comes from UniqueList; each string is then added by index.
        long size = uniques.getShallowMemorySize();
        int index = 0;
        for (int count = uniques.size(); index < count; index++) {
            size += sizeOf(uniques.get(index));
        }

        return size;
    }

    public static long sizeOf(BufferedImage image) {
        return ImageMemorySizeUtils.sizeOf(image);
    }

    /**
     * Only {@link BufferedImage} instances are measured. Others are considered to have negligible size of
     * 0 bytes.
     */
    public static long sizeOf(Image image) {
        // A null image is not a BufferedImage, so it also yields 0.
        if (image instanceof BufferedImage)
            return sizeOf((BufferedImage) image);
        return 0;
    }

    public static long sizeOf(Icon icon) {
        if (icon == null)
            return 0;

        // Delegates through a cast to the ImageIcon overload, which measures the wrapped Image.
        return sizeOf((ImageIcon) icon);
    }

    public static long sizeOf(ImageIcon image) {
        if (image == null)
            return 0;

        return sizeOf(image.getImage());
    }

    public static long sizeOf(Object object) {
        return sizeOf(object, Clasz.objects.emptyArray());
    }

    /**
     * Only values are measured, not keys. Each value is a separate walk, so an object reachable
     * from several values counts once per value unless a deduplicateBlock is active.
     */
    public static long sizeOf(Map map) {
        if (map == null)
            return 0;

        long size = getShallowSizeOf(map);
        for (final Object value : map.values())
            size += sizeOf(value);
        return size;
    }

    /**
     * Similar to size of, except this method does not include varargs array size in total.
     */
    public static long sizeOf(Object object, Object... excluded) {
        if (object == null)
            return 0;

        // Predefined sizes and providers return early without touching the identity set, so a root
        // provider is not marked as counted.
        final long predefinedSize = getPredefinedSize(object);
        if (predefinedSize != -1L)
            return predefinedSize;

        if (object instanceof MemorySizeProvider)
            return ((MemorySizeProvider) object).getMemorySize();

        // Inside a deduplicate block the block's set is reused and keeps the marks from this walk;
        // otherwise a fresh set lives only for this call.
        IdentityHashMap<Object, Object> alreadyCounted = ALREADY_COUNTED.get();
        if (alreadyCounted == null)
            alreadyCounted = new IdentityHashMap<>();
        // Excluded objects are pre-marked, so anything reached through them is never pushed and
        // adds 0.
        for (Object exclusion : excluded)
            alreadyCounted.put(exclusion, exclusion);

        Deque<Object> pending = new ArrayDeque<>();
        pending.push(object);
        alreadyCounted.put(object, object);

        long size = 0;
        Object current;
        // push and poll both use the head of the deque, so the walk is depth-first; only objects
        // without a predefined size are ever pushed.
        while ((current = pending.poll()) != null) {
            assert getPredefinedSize(current) == -1L;

            // Reference arrays are charged their header and slots, then each element is sized or
            // queued; primitive and String arrays never get here because they have predefined
            // sizes.
            if (current instanceof Object[]) {
                final Object[] array = (Object[]) current;
                size += getShallowSizeOf(array);
                for (Object element : array)
                    size += sizeOfOrPush(pending, element, alreadyCounted);
            } else {
                final ClassInfo info = getClassInfo(current.getClass());

                final long[] offsets = info.objectFieldOffsets;

                // Shallow size covers every instance field; only non-synthetic reference fields
                // are followed.
                size += info.shallowMemorySize;
                for (long offset : offsets) {
                    final Object referenced = UNSAFE.getObject(current, offset);
                    size += sizeOfOrPush(pending, referenced, alreadyCounted);
                }
            }
        }

        return size;
    }

    /**
     * For a MemorySizeProvider whose getMemorySize is called during a sizeOf walk: true when its
     * size was already reported in this walk, so it must report 0 now. Outside a walk it is always
     * false. The walk marks the objects it visits with themselves; an object that reported its size
     * is marked with Boolean.TRUE.
     */
    public static boolean isAlreadyCounted(Object object) {
        final IdentityHashMap<Object, Object> alreadyCounted = ALREADY_COUNTED.get();
        if (alreadyCounted == null) return false;
        // A first call finds the walk's own mark (the object itself) and returns false while
        // storing TRUE; a second call finds TRUE and returns true. An object never seen before is
        // also marked and gives false.
        return alreadyCounted.put(object, Boolean.TRUE) == Boolean.TRUE;
    }

    /**
     * Inside the block (this thread) an object reached twice is counted once. A nested block shares
     * the outer block's identity set; closing the outermost block ends it.
     */
    public static UncheckedAutoCloseable deduplicateBlock() {
        // A nested block returns UncheckedAutoCloseable.NONE instead of a closer, so only the
        // outermost close clears the set.
        if (ALREADY_COUNTED.get() != null) return UncheckedAutoCloseable.NONE;
        ALREADY_COUNTED.set(new IdentityHashMap<>());
        // Closing sets the thread-local to null, ending sharing for every later sizing call on
        // this thread.
        return () -> ALREADY_COUNTED.set(null);
    }

    private static long sizeOfOrPush(Deque<Object> pending, Object object, IdentityHashMap<Object, Object> alreadyCounted) {
        if (object == null)
            return 0;

        // put returns a non-null old value when the object is already marked, whether by itself,
        // TRUE or an exclusion, so each object is charged at most once per walk.
        if (alreadyCounted.put(object, object) != null)
            return 0;

        if (object instanceof MemorySizeProvider) {
            // This may cause more short lived garbage, but then again this is only called if object implements
            // MemorySizeProvider.
            final IdentityHashMap<Object, Object> previous = ALREADY_COUNTED.get();
            // The walk's set is installed so that sizing calls and isAlreadyCounted inside the
            // provider see the same marks; finally restores the previous set even if getMemorySize
            // throws.
            ALREADY_COUNTED.set(alreadyCounted);
            try {
                return ((MemorySizeProvider) object).getMemorySize();
            } finally {
                ALREADY_COUNTED.set(previous);
            }
        } else {
            final long predefinedSize = getPredefinedSize(object);
            if (predefinedSize != -1L)
                return predefinedSize;

            // Returns 0 now; the object's bytes are added when the main loop pops it.
            pending.push(object);
            return 0;
        }
    }

    /**
     * Returns -1 when the object needs a field walk, otherwise its size; reflection objects and
     * Clasz instances count 0.
     */
    public static long getPredefinedSize(Object object) {
        if (object == null)
            return 0;

        Class<?> type = object.getClass();
        if (type == Clasz.class)
            return 0;
        if (type == Class.class)
            return 0;
        if (type == Field.class)
            return 0;
        if (type == Method.class)
            return 0;
        if (type == Modifier.class)
            return 0;
        if (type == Parameter.class)
            return 0;

        if (type == String[].class)
            return sizeOf((String[]) object);
        if (type == String.class)
            return sizeOf((String) object);

        if (type == double[].class)
            return sizeOf((double[]) object);
        if (type == float[].class)
            return sizeOf((float[]) object);
        if (type == long[].class)
            return sizeOf((long[]) object);
        if (type == int[].class)
            return sizeOf((int[]) object);
        if (type == short[].class)
            return sizeOf((short[]) object);
        if (type == byte[].class)
            return sizeOf((byte[]) object);
        if (type == char[].class)
            return sizeOf((char[]) object);
        if (type == boolean[].class)
            return sizeOf((boolean[]) object);

        if (type == Double.class)
            return BOXED_DOUBLE_SIZE;
        if (type == Float.class)
            return BOXED_FLOAT_SIZE;

        if (type == Long.class) {
            long value = (Long) object;
            // Long.valueOf returns the shared cached box for -128..127, so a box identical to it
            // is shared and counts 0; an equal but separately allocated box is charged.
            if ((-128 <= value) & (value <= 127)) {
                if (Long.valueOf(value) == object)
                    return 0;
            }

            return BOXED_LONG_SIZE;
        }

        if (type == Integer.class) {
            int value = (Integer) object;
            if ((-128 <= value) & (value <= 127)) {
                if (Integer.valueOf(value) == object)
                    return 0;
            }

            return BOXED_INT_SIZE;
        }

        if (type == Short.class) {
            short value = (Short) object;
            if ((-128 <= value) & (value <= 127)) {
                if (Short.valueOf(value) == object)
                    return 0;
            }

            return BOXED_SHORT_SIZE;
        }

        if (type == Byte.class) {
            // Every byte value is cached by Byte.valueOf, so only a separately allocated Byte is
            // charged.
            if (Byte.valueOf((Byte) object) == object)
                return 0;

            return BOXED_BYTE_SIZE;
        }

        if (type == Character.class) {
            char value = (Character) object;
            // Character.valueOf caches 0..127, so only those values can be the shared instance.
            if (value <= 127) {
                if (Character.valueOf(value) == object)
                    return 0;
            }

            return BOXED_CHAR_SIZE;
        }

        if (type == Boolean.class) {
            if (object == Boolean.TRUE)
                return 0;
            if (object == Boolean.FALSE)
                return 0;

            return BOXED_BOOLEAN_SIZE;
        }

        return -1L;
    }

    /**
     * Several threads may build the same entry at once; putIfAbsent keeps the first one stored and
     * every caller returns that one.
     */
    private static ClassInfo getClassInfo(Class type) {
        ClassInfo info = CLASS_INFOS.get(type);
        if (info != null)
            return info;

        long shallowSize = OBJECT_HEADER_SIZE;
        final ArrayList<Field> referenceFields = new ArrayList<>();
        Class current = type;
        do {
            Field[] declaredFields;
            try {
                // If a class's fields cannot be read, that level counts as having no fields;
                // ThreadDeath is rethrown so thread stopping still works.
                declaredFields = current.getDeclaredFields();
            } catch (ThreadDeath t) {
                throw t;
            } catch (Throwable t) {
                declaredFields = Clasz.fields.emptyArray();
            }
            collectReferenceFields(declaredFields, referenceFields);
            shallowSize += getShallowSizeOf(declaredFields);

            current = current.getSuperclass();
            if (current != null)
                shallowSize = ceilToFourBytes(shallowSize);
        } while (current != null);

        info = new ClassInfo(ceilToEightBytes(shallowSize), Clasz.fields.newArrayFrom(referenceFields));

        final ClassInfo concurrent = CLASS_INFOS.putIfAbsent(type, info);
        return concurrent != null ? concurrent : info;
    }

    private static void collectReferenceFields(Field[] declaredFields, List<Field> collected) {
        for (Field field : declaredFields) {
            final boolean nonReference = field.getType().isPrimitive();
            if (nonReference)
                continue;
            final boolean staticField = Modifier.isStatic(field.getModifiers());
            if (staticField)
                continue;
            // 0x1000 is the JVM synthetic access flag; such fields still count in shallow size but
            // are not followed.
            if ((field.getModifiers() & 0x00001000) != 0) // synthetic
                continue;

            collected.add(field);
        }
    }

    /**
     * Deduplicate all Strings in an Object.
     */
    public static int deduplicateStrings(Object target) {
        // Each top-level call gets a fresh visited set and restores the previous one afterwards,
        // so nested calls do not share marks. Returns the number of replaced references.
        final IdentityHashMap<Object, Object> previous = DEDUPLICATED.get();
        DEDUPLICATED.set(new IdentityHashMap<>());
        try {
            // The cache maps each string value, by equals, to the instance the walk first kept.
            return deduplicateStrings(target, new HashMap<String, String>(16));
        } finally {
            DEDUPLICATED.set(previous);
        }
    }

    /**
     * Deduplicate all Strings in an Object using the provided cache.
     */
    private static int deduplicateStrings(Object ref, HashMap<String, String> cache) {
        if (ref == null)
            return 0;
        if (DEDUPLICATED.get().put(ref, ref) != null)
            return 0;

        Class<?> type = ref.getClass();
        if (type == String[].class) {
            return deduplicateStrings((String[]) ref, cache);
        } else if (ref instanceof Object[]) {
            return deduplicateStrings((Object[]) ref, cache);
        } else {
            final ClassInfo info = getClassInfo(type);
            final Field[] fields = info.objectFields;
            final long[] offsets = info.objectFieldOffsets;

            int count = 0;
            for (int i = 0; i < fields.length; ++i) {
                Field field = fields[i];
                long fieldOffset = offsets[i];

                Object value = UNSAFE.getObject(ref, fieldOffset);
                if (value == null)
                    continue;

                if (value.getClass() != String.class) {
                    count += deduplicateStrings(value, cache);
                } else if (!Modifier.isFinal(field.getModifiers())) {
                    String deduplicate = deduplicateString((String) value, cache);
                    if (deduplicate != null) {
                        UNSAFE.putObject(ref, fieldOffset, deduplicate);
                        count++;
                    }
                }
            }

            return count;
        }
    }

    private static int deduplicateStrings(String[] strings, HashMap<String, String> cache) {
        int count = 0;
        // Every slot is replaced when an equal earlier instance exists; this array's final-ness
        // plays no part.
        for (int index = 0; index < strings.length; ++index) {
            String deduplicate = deduplicateString(strings[index], cache);
            if (deduplicate != null) {
                strings[index] = deduplicate;
                count++;
            }
        }

        return count;
    }

    private static int deduplicateStrings(Object[] array, HashMap<String, String> cache) {
        int count = 0;
        for (int index = 0; index < array.length; ++index) {
            Object value = array[index];
            if (value == null)
                continue;

            if (value.getClass() != String.class) {
                count += deduplicateStrings(value, cache);
            } else {
                // Array slots are overwritten regardless of field modifiers.
                String deduplicate = deduplicateString((String) value, cache);
                if (deduplicate != null) {
                    array[index] = deduplicate;
                    count++;
                }
            }
        }

        return count;
    }

    private static String deduplicateString(String string, HashMap<String, String> cache) {
        if (string == null)
            return null;

        //noinspection ObjectEquality
        String oldValue = cache.put(string, string);
        if (oldValue == null)
            return null;
        // The same instance seen again needs no replacement.
        if (oldValue == string)
            return null;

        // Restores the earlier instance as the cached value, so later equal strings are also
        // mapped to it. E.g. first "a" cached, second "a" returns the first and its slot is
        // rewritten.
        cache.put(oldValue, oldValue);
        return oldValue;
    }

    /**
     * One shared lambda returning 0 for any input.
     */
    private static final ToLongFunction<?, Error> NO_MEMORY = o -> 0;

    @SuppressWarnings("unchecked")
    public static <T> ToLongFunction<T, Error> noMemory() {
        // The cast is unchecked but harmless because the function never uses its argument.
        return (ToLongFunction<T, Error>) NO_MEMORY;
    }
}

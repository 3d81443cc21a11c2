package nl.ixvodex.util;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Reads fields of objects by their offset, also where the fields are not accessible.
 */
public final class ReflectionUtils {
    private static final Unsafe UNSAFE;

    static {
        try {
            final Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            UNSAFE = (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private ReflectionUtils() {
    }

    /**
     * The offset of the declared field fieldName of clasz, to be used with get.
     */
    public static long objectFieldOffset(Class<?> clasz, String fieldName) {
        try {
            return UNSAFE.objectFieldOffset(clasz.getDeclaredField(fieldName));
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The object field of object at the offset.
     */
    public static Object get(Object object, long offset) {
        return UNSAFE.getObject(object, offset);
    }

    /**
     * The value of the (non-static) field of object, also where the field is not accessible.
     */
    public static Object get(Object object, Field field) {
        return UNSAFE.getObject(object, UNSAFE.objectFieldOffset(field));
    }

    /**
     * Sets the (non-static) object field of object, also where the field is not accessible.
     */
    public static void put(Object object, Field field, Object value) {
        UNSAFE.putObject(object, UNSAFE.objectFieldOffset(field), value);
    }

    /**
     * The offset of the (non-static) field, for get(object, offset).
     */
    public static long getFieldOffset(Field field) {
        return UNSAFE.objectFieldOffset(field);
    }
}

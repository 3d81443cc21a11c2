package nl.ixvodex.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Null-safe object helpers.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean equals(Object a, Object b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.equals(b);
    }

    public static <T> T defaultIfNull(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * null sorts before any other value.
     */
    @SuppressWarnings("unchecked")
    public static int compare(Object a, Object b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        return ((Comparable<Object>) a).compareTo(b);
    }

    /**
     * Returns the object itself without copying. Marks places that deliberately hand out an
     * internal array.
     */
    public static <T> T unsafe(T object) {
        return object;
    }

    /**
     * Calls the public clone() of a Cloneable object.
     */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T object) {
        Arguments.require.notNull(object);
        try {
            Method method = object.getClass().getMethod("clone");
            return (T) method.invoke(object);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalArgumentException("Can not clone " + object.getClass().getName(), e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    // S3 (FewsOldDatabaseModificationTimes): the resource itself; marks a use that leaves closing
    // to its owner
    public static <T extends AutoCloseable> T ignoreCloseable(T closeable) {
        return closeable;
    }

    // S7 (region.IdSequence): the object itself, cast to the type the caller takes it as
    @SuppressWarnings("unchecked")
    public static <T> T unchecked(Object object) {
        return (T) object;
    }
}

package nl.ixvodex.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Null-safe object helpers.
 */
public final class ObjectUtils {

    // (used by runs.ModuleRunDescriptor): hash code of o, 0 for null
    public static int hashCode(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    private ObjectUtils() {
    }

    public static boolean equals(Object a, Object b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.equals(b);
    }

    /** Marks a result that is ignored on purpose, e.g. of Semaphore.tryAcquire(). */
    public static void ignoreResult(boolean result) {
    }

    /** As ignoreResult, e.g. for File.setExecutable. */
    public static void ignoreReturnValue(boolean result) {
    }

    public static <T> T defaultIfNull(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Marks a value that static analysis thinks may be null as used as is.
     */
    public static <T> T unsafeNullable(T value) {
        return value;
    }

    public static <T> T ignoreSonar(T value) {
        return value;
    }

    public static <T> T ignoreSonarNullable(T value) {
        return value;
    }

    /**
     * Null equals only null.
     */
    public static boolean boxedBooleanEquals(Boolean a, Boolean b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True for a Boolean made with new Boolean(..), not one of the shared Boolean.TRUE and
     * Boolean.FALSE.
     */
    @SuppressWarnings("BooleanConstructorCall")
    public static boolean isExplicitBoxedBoolean(Boolean value) {
        return value != null && value != Boolean.TRUE && value != Boolean.FALSE;
    }

    public static boolean containsExplicitBoxedBoolean(Boolean[] values) {
        for (Boolean value : values) {
            if (isExplicitBoxedBoolean(value)) return true;
        }
        return false;
    }

    /**
     * The first of the values that is not null, else defaultValue.
     */
    public static <T> T defaultIfNull(T value, T value2, T defaultValue) {
        return value != null ? value : value2 != null ? value2 : defaultValue;
    }

    /**
     * Null when both are null.
     */
    public static <T> T firstNonNull(T value1, T value2) {
        return value1 != null ? value1 : value2;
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

    // (used by FewsOldDatabaseModificationTimes): the resource itself; marks a use that leaves closing
    // to its owner
    public static <T extends AutoCloseable> T ignoreCloseable(T closeable) {
        return closeable;
    }

    // (used by runs.WarmStatesMem): as ignoreCloseable, for a resource that may be null
    public static <T extends AutoCloseable> T ignoreCloseableNullable(T closeable) {
        return closeable;
    }

    // (used by region.IdSequence): the object itself, cast to the type the caller takes it as
    @SuppressWarnings("unchecked")
    public static <T> T unchecked(Object object) {
        return (T) object;
    }

    /**
     * Returns value, or throws a NullPointerException with message when it is null.
     */
    public static <T> T requireNonNull(T value, String message) {
        if (value == null) throw new NullPointerException(message);
        return value;
    }

    /**
     * Returns value, or throws an IllegalArgumentException with message when it is not above 0.
     */
    public static int requirePositive(int value, String message) {
        if (value <= 0) throw new IllegalArgumentException(message);
        return value;
    }

    /**
     * Returns value, or throws an IllegalArgumentException with message when it is below 0.
     */
    public static int requireNonNegative(int value, String message) {
        if (value < 0) throw new IllegalArgumentException(message);
        return value;
    }

    /**
     * True when both are null or equal.
     */
    public static boolean same(Object a, Object b) {
        return a == b || a != null && a.equals(b);
    }

    /**
     * True when both are null or hold the same characters, whatever their CharSequence class.
     */
    public static boolean same(CharSequence a, CharSequence b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.toString().contentEquals(b);
    }
}

package nl.ixvodex.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers.
 */
public final class ClassUtils {

    private ClassUtils() {
    }

    /** (used by UnitTestJavaProcess): the public static main(String[]) of c. */
    public static java.lang.reflect.Method getMainMethod(Class<?> c) throws NoSuchMethodException {
        return JavaProcess.getMainMethod(c);
    }

    /**
     * True when the class declares a public constructor (callers check that a class is only built
     * through its factory or builder).
     */
    public static boolean containsPublicConstructor(Class<?> type) {
        for (java.lang.reflect.Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (java.lang.reflect.Modifier.isPublic(constructor.getModifiers())) return true;
        }
        return false;
    }

    /**
     * The values of the public static final fields of type declared in type, in declaration order:
     * the constants of a class that works like an enum.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] getPredefinedInstances(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || !Modifier.isFinal(modifiers) || !Modifier.isPublic(modifiers)) continue;
            if (field.getType() != type) continue;
            try {
                result.add((T) field.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return result.toArray((T[]) Array.newInstance(type, result.size()));
    }

    /** (used by SqlUtils.loadDriver): the class of that name through the loader. */
    public static Class<?> loadClass(ClassLoader loader, String className) throws ClassNotFoundException {
        return Class.forName(className, true, loader);
    }

    /**
     * The values of the non-static final fields of object whose declared type is type or a
     * subtype of it, in declaration order (fields of superclasses are not included); null values
     * are left out.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] getFinalFieldValues(Object object, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Field field : object.getClass().getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || !Modifier.isFinal(modifiers)) continue;
            if (!type.isAssignableFrom(field.getType())) continue;
            try {
                field.setAccessible(true);
                Object value = field.get(object);
                if (value != null) result.add((T) value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return result.toArray((T[]) Array.newInstance(type, result.size()));
    }

    /**
     * The values of the static final fields declared in declaringClass whose declared type is
     * type or a subtype of it, in declaration order.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] getStaticFinalFieldValues(Class<?> declaringClass, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Field field : declaringClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || !Modifier.isFinal(modifiers)) continue;
            if (!type.isAssignableFrom(field.getType())) continue;
            try {
                field.setAccessible(true);
                result.add((T) field.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return result.toArray((T[]) Array.newInstance(type, result.size()));
    }
}

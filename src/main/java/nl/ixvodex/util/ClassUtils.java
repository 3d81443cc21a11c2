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

    /** Core S2 (SqlUtils.loadDriver): the class of that name through the loader. */
    public static Class<?> loadClass(ClassLoader loader, String className) throws ClassNotFoundException {
        return Class.forName(className, true, loader);
    }
}

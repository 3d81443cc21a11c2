package nl.ixvodex.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for classes that list their own instances as constants.
 */
public final class EnumUtils {
    private EnumUtils() {
    }

    /**
     * The values of the public static final fields of clazz whose type is clazz, in declaration
     * order, as an array of clazz.
     */
    public static Object[] getEnumFields(Class<?> clazz) {
        List<Object> res = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers) || !Modifier.isFinal(modifiers)) continue;
            if (field.getType() != clazz) continue;
            try {
                res.add(field.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return res.toArray((Object[]) Array.newInstance(clazz, res.size()));
    }
}

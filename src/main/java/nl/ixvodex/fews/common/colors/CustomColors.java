/*
 * Keeps one static registry of named colors. Defaults are added with setDefaultCustomColor,
 * setCustomColor may only overwrite names already added, and getCustomColor throws for an unknown
 * name.
 */
package nl.ixvodex.fews.common.colors;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public final class CustomColors {
    private static final Map<String, Color> CUSTOM_COLORS = new HashMap<>();

    private CustomColors() {
    }

    public static Color getCustomColor(String name) {
        final Color color = CUSTOM_COLORS.get(name);
        if (color == null) throw new IllegalArgumentException("unknown color " + name);
        return color;
    }

    public static void setDefaultCustomColor(String description, Color color) {
        CUSTOM_COLORS.put(description, color);
    }

    public static void setCustomColor(String description, Color color) {
        // replace returns null when the name is absent, so overriding an unregistered color
        // throws.
        if (CUSTOM_COLORS.replace(description, color) != null) return;
        throw new IllegalStateException("Custom color \"" + description + "\" does not exist as default color " + "(Custom colors defined in a color scheme must also be defined in the custom color xml)");
    }

    public static void clearColors() {
        CUSTOM_COLORS.clear();
    }
}

/*
 * A process-wide registry of named colors in a static map. setDefaultCustomColor adds or replaces
 * an entry. setCustomColor only overrides names that are already present. getCustomColor throws
 * for unknown names. clearColors removes every entry.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public final class CustomColors {

    private static final Map<String, Color> CUSTOM_COLORS = new HashMap<String, Color>();

    private CustomColors() {
    }

    public static Color getCustomColor(String colorName) {
        Color color = CUSTOM_COLORS.get(colorName);
        // A name stored with a null color is reported as unknown, just like a missing name.
        if (color == null) {
            throw new IllegalArgumentException("unknown color " + colorName);
        }

        return color;
    }

    public static void setDefaultCustomColor(String colorName, Color color) {
        CUSTOM_COLORS.put(colorName, color);
    }

    public static void setCustomColor(String colorName, Color color) {
        // After clearColors, this throws for every name until the defaults are set again.
        if(!CUSTOM_COLORS.containsKey(colorName)) {
            throw new IllegalStateException("Custom color \"" + colorName + "\" does not exist as default color (Custom colors defined in a color scheme must also be defined in the custom color xml)");
        }
        CUSTOM_COLORS.put(colorName, color);
    }

    public static void clearColors() {
        CUSTOM_COLORS.clear();
    }
}

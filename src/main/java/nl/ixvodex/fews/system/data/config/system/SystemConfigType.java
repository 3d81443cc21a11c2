/*
 * Kinds of system configuration, each carrying the string id that names it, with a static lookup
 * from that id back to the constant. toString returns the id, so get(t.toString()) returns t.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.Identifiable;

public enum SystemConfigType implements Identifiable, nl.ixvodex.fews.system.data.config.Type.Systems {

    MODULES("ModuleDescriptors"),
    EVENT_TYPES("EventTypes"),
    EXPLORER("Explorer"),
    DISPLAY_DESCRIPTORS("DisplayDescriptors"),
    DISPLAY_INSTANCE_DESCRIPTORS("DisplayInstanceDescriptors"),
    MODIFIER_EDITORS("ModifierEditors"),

    LOG_CONFIG("LogConfig"),
    TIME_SERIES_DISPLAY_CONFIG("TimeSeriesDisplayConfig"),
    DISPLAY_GROUPS("DisplayGroups"),
    LOCATION_ICONS("LocationIcons"),
    USER_GROUPS("UserGroups"),
    PERMISSIONS("Permissions"),
    COLOR_SCHEMES("ColorSchemes"),
    CUSTOM_COLORS("CustomColors"),
    ARCHIVES("Archives");

    private final static Map<String, SystemConfigType> MAP;


    public static SystemConfigType get(String id) {
        if (id == null) throw new NullPointerException("argument id");
        // Returns null for an unknown id; matching is exact and case-sensitive.
        return MAP.get(id);
    }

    static {
        // Filled here rather than in the constructor, because enum constructors may not use
        // non-constant static fields, which are not yet set when the constants are built.
        SystemConfigType[] constants = SystemConfigType.class.getEnumConstants();
        MAP = new HashMap<String, SystemConfigType>(constants.length);
        for (SystemConfigType constant : constants)
            MAP.put(constant.id, constant);
    }

    private final String id;

    SystemConfigType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}

/*
 * Enumerates the kinds of system activity, each with a short string name and a small int id. Two
 * static tables, filled once when the class loads, map a name or an id back to its constant.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;

public enum SystemActivityType {
    SO("SO", 0),
    FS("FS", 1),
    OC("OC", 2),
    IFD("IFD", 3),
    MC("MC", 4),
    MCP("MCP", 5),
    /**
     * The name here is "SR", not the constant name, so get("SR") finds this constant and
     * get("SERVICE") does not.
     */
    SERVICE("SR", 6),
    SSD("SSD", 7),
    ARCHIVE_INTEGRATION("ARCHIVE_INTEGRATION", 8),
    ADMIN_INTERFACE("AI", 9);

    private static final Map<String, SystemActivityType> MAP;
    private static final SystemActivityType[] ARRAY;

    static {
        SystemActivityType[] values = SystemActivityType.class.getEnumConstants();
        ARRAY = new SystemActivityType[values.length];
        MAP = new HashMap<>(values.length);
        for (SystemActivityType systemActivityType : values) {
            CollectionUtils.extend(MAP, systemActivityType.name, systemActivityType);
            // The array is indexed by intId, so ids must stay 0..n-1 with no gaps or repeats; an
            // id of n or more fails class initialisation with ArrayIndexOutOfBoundsException.
            ARRAY[systemActivityType.intId] = systemActivityType;
        }
    }

    private final String name;
    private final int intId;

    public static SystemActivityType get(String name) {
        Arguments.require.notNull(name);
        // An unknown name yields null from the HashMap.
        return MAP.get(name);
    }

    public static SystemActivityType getByIntId(int id) {
        // An id outside 0..9 throws ArrayIndexOutOfBoundsException.
        return ARRAY[id];
    }

    SystemActivityType(String name, int intId) {
        this.name = name;
        this.intId = intId;
    }

    public String getName() {
        return name;
    }

    public int getIntId() {
        return intId;
    }

    @Override
    public String toString() {
        // Returns the short name, for example "SR" for SERVICE, so the text matches the keys that
        // get accepts.
        return name;
    }
}

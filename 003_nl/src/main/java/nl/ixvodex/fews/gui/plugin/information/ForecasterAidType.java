/*
 * Enumerates forecast aid kinds, each with a lower-case id that the selection panel searches for
 * in document paths; a static map, built once from all constants, resolves an id back to its
 * constant.
 */
package nl.ixvodex.fews.gui.plugin.information;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.Identifiable;

public enum ForecasterAidType implements Identifiable {
    CLIMATOLOGY("climatology");

    private static final Map<String, ForecasterAidType> MAP;

    private final String id;

    static {
        final ForecasterAidType[] constants = ForecasterAidType.class.getEnumConstants();
        MAP = new HashMap<String, ForecasterAidType>(constants.length);
        for (ForecasterAidType plotType : constants)
            MAP.put(plotType.id, plotType);
    }

    /**
     * Throws on a null id and returns null for an id that has no constant.
     */
    public static ForecasterAidType get(String id) {
        if (id == null)
            throw new IllegalArgumentException("id");
        return MAP.get(id);
    }

    ForecasterAidType(String id) {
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

/*
 * Lists the kinds of forecaster aid, each with a lower-case id that the selection panel looks for
 * in file names. A map built when the class loads resolves an id back to its constant.
 */
package nl.ixvodex.fews.gui.plugin.information;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.Identifiable;

public enum ForecasterAidType implements Identifiable {
    CLIMATOLOGY("climatology");

    final private static Map<String, ForecasterAidType> MAP;

    static {
        final ForecasterAidType[] constants = ForecasterAidType.class.getEnumConstants();
        MAP = new HashMap<String, ForecasterAidType>(constants.length);
        for (ForecasterAidType constant : constants) {
            MAP.put(constant.id, constant);
        }
    }

    final private String id;

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * The lookup is exact and case-sensitive; an unknown id gives null, while a null id throws.
     */
    public static ForecasterAidType get(final String id) {
        if (id == null)
            throw new IllegalArgumentException("id");
        return MAP.get(id);
    }

    private ForecasterAidType(final String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}

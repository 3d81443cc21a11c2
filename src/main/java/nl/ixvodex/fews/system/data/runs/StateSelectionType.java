/*
 * Lists the kinds of state selection, each with a display name and an integer id, and maps an id
 * back to its constant.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.util.CompactIntMap;

public enum StateSelectionType {
    NONE("none", 0),
    COLD("cold", 1),
    WARM("warm", 2);

    /**
     * Built once from all constants, keyed by getIntId.
     */
    private static final CompactIntMap<StateSelectionType> INT_MAP = new CompactIntMap<StateSelectionType>(
            values(),
            selectionType -> selectionType.getIntId()
    );

    private final String name;
    private final int intId;

    /**
     * May return null when no constant has the given id.
     */
    @Nullable
    public static StateSelectionType getByIntId(int intId) {
        return INT_MAP.get(intId);
    }

    StateSelectionType(String name, int intId) {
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
        return name;
    }
}

/*
 * Lists the kinds of system activity, each with a name for text lookups and an int id for numeric
 * lookups. get hashes the name and matches it exactly, so SERVICE is found by SR and
 * ADMIN_INTERFACE by AI, not by their constant names. toString returns that same name, so
 * get(t.toString()) yields t.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.util.CompactIntMap;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;

import static nl.ixvodex.util.Arguments.require;

public enum SystemActivityType
{
    SO("SO", 0),
    FS("FS", 1),
    OC("OC", 2),
    IFD("IFD", 3),
    MC("MC", 4),
    MCP("MCP", 5),
    SERVICE("SR", 6),
    SSD("SSD", 7),
    ARCHIVE_INTEGRATION("ARCHIVE_INTEGRATION", 8),
    ADMIN_INTERFACE("AI", 9),
    ARCHIVE_IMPORT("ARCHIVE_IMPORT", 10),
    ;

    /**
     * Both tables are built from values() during class initialization, after every constant
     * exists.
     */
    private static final UnmodifiableSet<SystemActivityType> SET = new UnmodifiableSet<>(values(), t -> t.name.hashCode());
    private static final CompactIntMap<SystemActivityType> INT_MAP = new CompactIntMap<>(values(), t -> t.getIntId());

    private final String name;
    private final int intId;

    @Nullable
    public static SystemActivityType get(final String name)
    {
        require.notNull(name);
        return SET.get(name.hashCode(), name, SystemActivityType::nameEquals);
    }

    private boolean nameEquals(String o)
    {
        return TextUtils.equals(name, o);
    }

    @Nullable
    public static SystemActivityType getByIntId(final int intId)
    {
        return INT_MAP.get(intId);
    }

    SystemActivityType(final String name, final int intId)
    {
        this.name = name;
        this.intId = intId;
    }

    public String getName()
    {
        return name;
    }

    public int getIntId()
    {
        return intId;
    }

    public String toString()
    {
        return name;
    }

    /**
     * Only ARCHIVE_INTEGRATION and ARCHIVE_IMPORT count as archive types.
     */
    public boolean isFromArchive()
    {
        return this == ARCHIVE_INTEGRATION || this == ARCHIVE_IMPORT;
    }
}

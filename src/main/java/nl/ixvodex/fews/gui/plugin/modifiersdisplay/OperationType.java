/*
 * Enumerates the operations a modifier can perform, each with a numeric id, a display name and the
 * TimeSeriesModifierType group it falls in. A static block indexes the constants by display name
 * for getByName and by id in an array sized to the number of constants. Each id must therefore lie
 * between zero and that count minus one, or class initialisation fails with an index error.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.timeseries.TimeSeriesModifierType;

/**
 * OperationType
 */

public enum OperationType {
    ADD(0, "Add", TimeSeriesModifierType.TRANSFORMATION),
    SUBSTRACT(1, "Subtract", TimeSeriesModifierType.TRANSFORMATION),
    MULTIPLY(2, "Multiply", TimeSeriesModifierType.TRANSFORMATION),
    DIVIDE(3, "Divide", TimeSeriesModifierType.TRANSFORMATION),
    REPLACE(4, "Replace", TimeSeriesModifierType.CONSTANT),
    MISSING(5, "Missing", TimeSeriesModifierType.CONSTANT),
    IGNORE_TIMESERIES(6, "Ignore timeseries", TimeSeriesModifierType.QUALITY),
    TIMESERIES(7, "Time series", TimeSeriesModifierType.VALUES);

    private static final Map<String, OperationType> MAP;
    private static final OperationType[] TYPES;
    static {
        OperationType[] constants = OperationType.class.getEnumConstants();
        MAP = new HashMap<>(constants.length);
        TYPES = new OperationType[constants.length];
        for (OperationType constant : constants)
        {
            MAP.put(constant.name, constant);
            TYPES[constant.intId] = constant;
        }
    }

    private final int intId;
    private final String name;
    private final TimeSeriesModifierType type;

    OperationType(int intId, String name, TimeSeriesModifierType type)
    {
        this.intId = intId;
        this.name = name;
        this.type = type;
    }

    /**
     * Gets the operation type object by the given name
     *
     * @param name
     *            String to get by
     * @return operation type object, or null if unknown
     */
    public static OperationType getByName(String name)
    {
        // Lookup is by display name and case sensitive, e.g. "Subtract" finds SUBSTRACT while
        // "SUBSTRACT" or null returns null.
        if (MAP.containsKey(name))
        {
            return MAP.get(name);
        }
        return null;
    }

    public int getIntId()
    {
        return intId;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns the name of the operation type
     *
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return name;
    }

    public TimeSeriesModifierType getType()
    {
        return type;
    }
}

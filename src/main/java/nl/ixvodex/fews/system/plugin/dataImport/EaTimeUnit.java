/*
 * Maps the unit names used in EA period texts, such as "min" or "Day", to TimeUnit values through
 * a lookup table filled once from all constants when the enum loads.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.TimeUnit;

public enum EaTimeUnit {

    SECOND("s", TimeUnit.SECOND),
    MINUTE("min", TimeUnit.MINUTE),
    HOUR("h", TimeUnit.HOUR),
    DAY("Day", TimeUnit.DAY),
    WEEK("Week", TimeUnit.WEEK),
    MONTH("Month", TimeUnit.MONTH),
    YEAR("Year", TimeUnit.YEAR);

    private static final Map<String, TimeUnit> MAP;

    private final String eaTimeUnit;
    private final TimeUnit timeUnit;

    static {
        final EaTimeUnit[] enumConstants = EaTimeUnit.class.getEnumConstants();
        MAP = new HashMap<String, TimeUnit>(enumConstants.length);
        for (final EaTimeUnit timeUnit: enumConstants) {
            MAP.put(timeUnit.eaTimeUnit, timeUnit.timeUnit);
        }
    }

    EaTimeUnit(final String eaTimeUnit, final TimeUnit timeUnit) {
        this.eaTimeUnit = eaTimeUnit;
        this.timeUnit = timeUnit;
    }

    /**
     * The lookup is exact and case-sensitive; an unknown name such as "day" returns null.
     */
    public static TimeUnit get(final String name) {
        return MAP.get(name);
    }

}

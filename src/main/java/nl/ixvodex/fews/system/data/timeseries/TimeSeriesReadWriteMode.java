/*
 * Defines the access modes for time series, each with a display name and a bit mask. Three modes
 * carry the WRITABLE bit and the three read modes have mask 0. get looks a mode up by display name
 * through a map built once in the static block, and isWritable and isReadOnly test that bit.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.HashMap;
import java.util.Map;

/**
 * Mode defines the access mode and time series visibility
 * the visible areas are "committed data" and "data for current task run"
 */

public enum TimeSeriesReadWriteMode {
    ADD_ORIGINALS ("add originals",Flags.WRITABLE),
    EDITING_FOR_CURRENT_TASK_RUN ("editing only visible to current task run", Flags.WRITABLE),
    EDITING_FOR_ALL_TASK_RUNS ("editing visible to all future task runs", Flags.WRITABLE),
    READ_ONLY ("read only", 0),
    READ_ORIGINALS_ONLY ("read originals only", 0),
    READ_COMPLETE_FORECAST ("read complete forecast", 0);

    private static final Map<String, TimeSeriesReadWriteMode> MAP;
    /**
     * Keys are display names, so get("read only") returns READ_ONLY while get("READ_ONLY") or an
     * unknown name returns null.
     */
    public static TimeSeriesReadWriteMode get(final String name) { return MAP.get(name); }

    static {
        final TimeSeriesReadWriteMode[] constants = TimeSeriesReadWriteMode.class.getEnumConstants();
        MAP = new HashMap<String, TimeSeriesReadWriteMode>(constants.length);
        for (TimeSeriesReadWriteMode constant : constants) {
            // Two constants with the same display name would leave only the later one in the map.
            MAP.put(constant.name, constant);
        }
    }

    private interface Flags {
        int WRITABLE = 0x01;
    }

    private final String name;
    private int mask;
    @Override
    public String toString() { return name; }

    TimeSeriesReadWriteMode(final String name) {
        this(name, 0);
    }

    /**
     * A mask without the 0x01 bit, such as 0, makes the mode read-only.
     */
    TimeSeriesReadWriteMode(final String name, final int mask) {
        this.name = name;
        this.mask = mask;
    }

    public String getName() {
        return name;
    }

    public boolean isReadOnly() { return !isWritable(); }

    /**
     * @return true if this mode allows for writing time series
     */
    public boolean isWritable() { return (mask & Flags.WRITABLE) != 0; }
}

/*
 * Defines the time series read/write modes, each with a display name and a bit mask whose WRITABLE
 * bit decides whether the mode may write. The first three modes are writable and the last three
 * are read-only. Lookup by text goes through a set hashed on the display name, with a string
 * comparison to settle collisions.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.Nullable;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;

public enum TimeSeriesReadWriteMode {
    ADD_ORIGINALS("add originals", Flags.WRITABLE),
    EDITING_FOR_CURRENT_TASK_RUN("editing only visible to current task run", Flags.WRITABLE),
    EDITING_FOR_ALL_TASK_RUNS("editing visible to all future task runs", Flags.WRITABLE),
    READ_ONLY("read only"),
    READ_ORIGINALS_ONLY("read originals only"),
    READ_COMPLETE_FORECAST("read complete forecast");

    /**
     * The set is hashed on the display name, not the constant name, so get must be given text such
     * as "read only" rather than READ_ONLY.
     */
    private final static UnmodifiableSet<TimeSeriesReadWriteMode> SET = new UnmodifiableSet<>(values(), m -> m.name.hashCode());

    @Nullable
    public static TimeSeriesReadWriteMode get(final String text) {
        // Returns null when no mode has this display name; a null text throws because hashCode is
        // called on it.
        return SET.get(text.hashCode(), text, TimeSeriesReadWriteMode::nameEquals);
    }

    private boolean nameEquals(final String other) {
        return TextUtils.equals(name, other);
    }

    @Override
    public String toString() {
        return name;
    }

    private interface Flags {
        int WRITABLE = 1;
    }

    private final String name;
    private final int mask;

    TimeSeriesReadWriteMode(final String name) {
        this(name, 0);
    }

    TimeSeriesReadWriteMode(final String name, final int mask) {
        this.name = name;
        this.mask = mask;
    }

    public String getName() {
        return name;
    }

    public boolean isReadOnly() {
        return !isWritable();
    }

    public boolean isWritable() {
        return (mask & Flags.WRITABLE) != 0;
    }
}

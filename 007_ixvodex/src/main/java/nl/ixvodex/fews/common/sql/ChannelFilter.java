/*
 * Holds the fixed settings of one synchronization channel: the table it copies, its index and
 * name, whether it is enabled, a maximum row age, synch level conditions and a bit set of flags.
 * ChangeDetector reads these settings to build its queries and to choose between time-based and
 * task-run-based detection, and toString gives a compact label.
 */
package nl.ixvodex.fews.common.sql;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;

public class ChannelFilter {

    public static final Clasz<ChannelFilter> clasz = Clasz.get(ChannelFilter.class);

    /**
     * Flag bits are powers of two, so several can be OR-ed into the flags argument, and each isX
     * method tests one bit. For example, CONFIG | HIGH_PRIORITY is 33.
     */
    public static final int CONFIG = 1;
    public static final int FORECAST_TRIGGERED = 2;

    public static final int WAIT_FOR_PENDING_IN_PREVIOUS_CHANNELS = 4;
    public static final int WAIT_FOR_PENDING_IN_PREVIOUS_CONFIG_CHANNELS = 8;
    public static final int INTERRUPTIBLE = 16;
    public static final int HIGH_PRIORITY = 32;
    public static final int SMALL_TABLE = 64;
    public static final int STATUS = 128;

    private final int index;
    private final String name;
    private final boolean enabled;
    private final String table;
    /**
     * In milliseconds; Long.MAX_VALUE means no age limit.
     */
    private final long maxAge;
    /**
     * -1 means no condition; any other value keeps only rows with that synch level. The two
     * ignored levels also use -1 for no condition, and otherwise exclude rows with that level.
     */
    private final int synchLevel;
    private final int firstIgnoredSynchLevel;
    private final int secondIgnoredSynchLevel;
    private final int flags;

    public ChannelFilter(final int index, final String name, final boolean enabled, final String table, final long maxAge, final int synchLevel, final int firstIgnoredSynchLevel, final int secondIgnoredSynchLevel, final int flags) {
        // Rejects an empty name or table, a maxAge that isn't positive and a synchLevel below -1;
        // the ignored levels aren't checked.
        Arguments.require.notNullAndNotEmpty(name).notNullAndNotEmpty(table).positive(maxAge).min(-1, synchLevel);
        this.index = index;
        this.name = name;
        this.enabled = enabled;
        this.table = table;
        this.maxAge = maxAge;
        this.synchLevel = synchLevel;
        this.firstIgnoredSynchLevel = firstIgnoredSynchLevel;
        this.secondIgnoredSynchLevel = secondIgnoredSynchLevel;
        this.flags = flags;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTable() {
        return table;
    }

    public long getMaxAge() {
        return maxAge;
    }

    public int getSynchLevel() {
        return synchLevel;
    }

    public int getFirstIgnoredSynchLevel() {
        return firstIgnoredSynchLevel;
    }

    public int getSecondIgnoredSynchLevel() {
        return secondIgnoredSynchLevel;
    }

    public boolean isConfig() {
        return (flags & CONFIG) != 0;
    }

    @SuppressWarnings("unused")
    public  boolean isStatus() {
        return (flags & STATUS) != 0;
    }

    public boolean isForecastTriggered() {
        return (flags & FORECAST_TRIGGERED) != 0;
    }

    boolean isInterruptible() {
        return (flags & INTERRUPTIBLE) != 0;
    }

    public boolean isHighPriority() {
        return (flags & HIGH_PRIORITY) != 0;
    }

    boolean isWaitForPendingInPreviousChannels() {
        return (flags & WAIT_FOR_PENDING_IN_PREVIOUS_CHANNELS) != 0;
    }

    boolean isWaitForPendingInPreviousConfigChannels() {
        return (flags & WAIT_FOR_PENDING_IN_PREVIOUS_CONFIG_CHANNELS) != 0;
    }

    boolean isSmallTable() {
        return (flags & SMALL_TABLE) != 0;
    }

    @Override
    public String toString() {
        // A plain filter (not config, name equal to table, no age limit, no synch level) prints as
        // its table name alone.
        if (!isConfig() &&
                name.equals(table) &&
                maxAge == Long.MAX_VALUE &&
                synchLevel == -1) return table;
        // Otherwise the table, the name if it differs, the settings and the flag names are joined
        // with spaces. For example, table "A", name "B", synchLevel 2 and CONFIG give "A B
        // synchLevel=2 config". Ignored synch levels, the status and small table flags, and
        // enabled are not shown.
        final List<Object> list = new ArrayList<>();
        list.add(table);
        if (!table.equals(name)) list.add(name);
        if (synchLevel != -1) list.add("synchLevel=" + synchLevel);
        if (maxAge != Long.MAX_VALUE) list.add("maxAge=" + DateUtils.formatTimeSpanMillis(maxAge));
        if (isConfig()) list.add("config");
        if (isForecastTriggered()) list.add("forecast triggered");
        if (isWaitForPendingInPreviousChannels()) list.add("waitForPendingInPreviousChannels");
        if (isWaitForPendingInPreviousConfigChannels()) list.add("waitForPendingInPreviousConfigChannels");
        if (isInterruptible()) list.add("interruptible");
        if (isHighPriority()) list.add("highPriority");
        return TextUtils.join(list, ' ', '\0');
    }
}

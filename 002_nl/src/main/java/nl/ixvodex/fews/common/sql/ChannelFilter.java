/*
 * Describes one synchronisation channel: a table, optional synch-level filters, a maximum row age
 * and a set of behaviour flags packed into a bit mask. The fields are final and set once in the
 * validating constructor. The flag getters test single bits. toString gives just the table name
 * for a plain channel and otherwise lists the non-default settings.
 */
package nl.ixvodex.fews.common.sql;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;

public class ChannelFilter {
    public static final Clasz<ChannelFilter> clasz = Clasz.get(ChannelFilter[]::new);
    /**
     * Single-bit flags combined with bitwise OR; for example, CONFIG | HIGH_PRIORITY is 0x21, and
     * isConfig and isHighPriority both return true for it.
     */
    public static final int CONFIG = 0x01;
    public static final int FORECAST_TRIGGERED = 0x02;
    public static final int WAIT_FOR_PENDING_IN_PREVIOUS_CHANNELS = 0x04;
    public static final int WAIT_FOR_PENDING_IN_PREVIOUS_CONFIG_CHANNELS = 0x08;
    public static final int INTERRUPTIBLE = 0x10;
    public static final int HIGH_PRIORITY = 0x20;

    private final int index;
    private final String name;
    private final boolean enabled;
    private final String table;
    private final long maxAge;
    private final int synchLevel;
    private final int firstIgnoredSynchLevel;
    private final int secondIgnoredSynchLevel;
    private final int flags;

    /**
     * Name and table must be non-empty and maxAge positive. synchLevel may be -1, which elsewhere
     * means no synch-level condition; the ignored levels are not range-checked here.
     */
    public ChannelFilter(int index, String name, boolean enabled, String table, long maxAge, int synchLevel, int firstIgnoredSynchLevel, int secondIgnoredSynchLevel, int flags) {
        Arguments.require
            .notNullAndNotEmpty(name)
            .notNullAndNotEmpty(table)
            .positive(maxAge)
            .min(-1, synchLevel);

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

    @Override
    public String toString() {
        // A channel with no flags, a name equal to its table, no age limit and no synch level
        // prints as just the table name.
        if (flags == 0 && name.equals(table) && maxAge == Long.MAX_VALUE && synchLevel == -1) {
            return table;
        }

        // Non-default settings are joined by spaces. For example, table "T", name "N", synchLevel
        // 5 and flags 0x21 give "T N synchLevel=5 config highPriority".
        List<String> parts = new ArrayList<>();
        parts.add(table);
        if (!table.equals(name)) {
            parts.add(name);
        }

        if (synchLevel != -1) {
            parts.add("synchLevel=" + synchLevel);
        }

        if (maxAge != Long.MAX_VALUE) {
            parts.add("maxAge=" + DateUtils.formatTimeSpanMillis(maxAge));
        }

        if (isConfig()) {
            parts.add("config");
        }

        if (isForecastTriggered()) {
            parts.add("forecast triggered");
        }
        if (isWaitForPendingInPreviousChannels()) {
            parts.add("waitForPendingInPreviousChannels");
        }
        if (isWaitForPendingInPreviousConfigChannels()) {
            parts.add("waitForPendingInPreviousConfigChannels");
        }
        if (isInterruptible()) {
            parts.add("interruptible");
        }
        if (isHighPriority()) {
            parts.add("highPriority");
        }

        return TextUtils.join(parts, ' ', '\0');
    }
}

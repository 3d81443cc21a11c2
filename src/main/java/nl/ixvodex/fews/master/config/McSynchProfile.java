/*
 * Holds one named set of synchronisation settings: a status-only flag, a config flag, time series
 * synch levels and excluded table names. DEFAULT is the built-in profile that McConfigOutput
 * returns when requested settings match it. Profiles are compared by settings through the
 * four-argument equals, not through equals(Object).
 */
package nl.ixvodex.fews.master.config;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.IntConsumer;

public class McSynchProfile {

    /**
     * Its synch levels are already in ascending order, matching the sorted arrays that callers
     * compare against it.
     */
    public final static McSynchProfile DEFAULT = new McSynchProfile("*default", false, true, new int[] {0, 2, 5, 8, 30}, Clasz.strings.<String>emptyArray());
    private final String id;
    private final boolean statusOnly;
    private final boolean configEnabled;
    private final int[] timeSeriesSynchLevels;
    private final String[] excludedTablenames;

    McSynchProfile(String id, boolean statusOnly, boolean configEnabled, int[] timeSeriesSynchLevels, String[] excludedTablenames) {
        this.id = id;
        this.statusOnly = statusOnly;
        this.configEnabled = configEnabled;
        this.timeSeriesSynchLevels = timeSeriesSynchLevels;
        this.excludedTablenames = excludedTablenames;
    }

    public static boolean isUserManagementTableName(String tablenames) {
        return StringArrayUtils.contains(new String[]{"Users", "UserSettings", "AccessKeyHashes", "UserToGroupsMappings"}, tablenames);
    }

    /**
     * True for any name in neither the user-management list nor the list here, e.g. Tasks.
     */
    public static boolean isUnsupportedExcludeTableName(String tablenames) {
        return !isUserManagementTableName(tablenames) && !StringArrayUtils.contains(new String[]{"TimeSeries", "LogEntries", "Reports", "ThresholdEvents", "WarmStates"}, tablenames);
    }

    /**
     * Compares settings field by field; arrays must match element by element in the same order, so
     * callers sort them first.
     */
    public boolean equals(boolean statusOnly, boolean configEnabled, int[] timeSeriesSynchLevels, String[] excludedTablenames) {
        if (isStatusOnly() != statusOnly) {
            return false;
        }
        if (isConfigEnabled() != configEnabled) {
            return false;
        }
        if (!IntArrayUtils.equals(this.timeSeriesSynchLevels, 0, this.timeSeriesSynchLevels.length, timeSeriesSynchLevels, 0, timeSeriesSynchLevels.length)) {
            return false;
        }

        if (!StringArrayUtils.equals(this.excludedTablenames, excludedTablenames)) {
            return false;
        }

        return true;
    }

    public String getId() {
        return id;
    }

    /**
     * True only when the levels equal DEFAULT's 0, 2, 5, 8, 30 in that order.
     */
    public boolean hasDefaultSynchLevels() {
        return IntArrayUtils.equals(timeSeriesSynchLevels, 0, timeSeriesSynchLevels.length, DEFAULT.timeSeriesSynchLevels, 0, DEFAULT.timeSeriesSynchLevels.length);
    }

    public boolean isStatusOnly() {
        return statusOnly;
    }

    public boolean isConfigEnabled() {
        return configEnabled;
    }

    public boolean isTableExcluded(String tablename) {
        return StringArrayUtils.contains(excludedTablenames, tablename);
    }

    public void forEachTimeSeriesSynchLevel(IntConsumer<Error> consumer) {
        for (int synchLevel : timeSeriesSynchLevels) {
            consumer.accept(synchLevel);
        }
    }

    public void forEachExcludedTableNames(Consumer<String, Error> consumer) {
        for (String synchLevel : excludedTablenames) {
            consumer.accept(synchLevel);
        }
    }
}

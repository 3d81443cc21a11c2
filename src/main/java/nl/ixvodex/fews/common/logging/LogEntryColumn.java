/*
 * Lists the sortable and readable columns of a log entry, each paired with an external name in
 * camel case. get finds a column by that external name through a set keyed on the name's hash
 * code, and getValue and sort in LogEntry switch on these constants.
 */
package nl.ixvodex.fews.common.logging;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;

public enum LogEntryColumn {
    LOG_ENTRY_ID("logEntryId"),
    TASK_RUN_ID("taskRunId"),
    MODULE_INSTANCE_ID("moduleInstanceId"),
    LOG_TYPE("logType"),
    CREATION_TIME("creationTime"),
    LOG_LEVEL("logLevel"),
    EVENT_CODE("eventCode"),
    EVENT_ACKNOWLEDGED("eventAcknowledged"),
    EVENT_PROCESSED("eventProcessed"),
    BUILD_NUMBER("buildNumber"),
    LOG_MESSAGE("logMessage"),
    USER_ID("userId"),
    TOPOLOGY_NODE_ID("topologyNodeId"),
    AREA_ID("areaId"),
    TEMPLATE_ID("templateId"),
    EVENT_TIME("eventTime");

    /**
     * The set is keyed on the hash of the external name, not of the constant name. As a result
     * get("logLevel") finds LOG_LEVEL, but get("LOG_LEVEL") does not.
     */
    private static final UnmodifiableSet<LogEntryColumn> SET = new UnmodifiableSet<>(values(), c->c.name.hashCode());

    /**
     * Null is rejected. Candidates with a matching hash are checked with nameEquals, so a hash
     * collision cannot return the wrong column. Matching is case-sensitive, and an unknown name
     * gives null.
     */
    @Nullable
    public static LogEntryColumn get(String name) {
        Arguments.require.notNull(name);
        return SET.get(name.hashCode(), name, LogEntryColumn::nameEquals);
    }

    private boolean nameEquals(String name) {
        return TextUtils.equals(this.name, name);
    }

    private final String name;
    private LogEntryColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the external name, for example "logEntryId", while name() still returns
     * LOG_ENTRY_ID.
     */
    @Override
    public String toString() {
        return name;
    }
}

/*
 * Holds one immutable log record, built through the nested Builder. Callers set fields on a
 * Builder and call build, which requires a level and passes the Builder to the private
 * constructor. The constructor fills in two defaults, "none" for a missing module instance id and
 * the current virtual time for a missing creation time, and copies every other field unchanged.
 * Long.MIN_VALUE in the time fields and Integer.MIN_VALUE in id mean "not set". The static sort
 * method orders an array in place by one named column and reads the values through getValue.
 */
package nl.ixvodex.fews.util.tables;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Level;

public final class LogEntry {
    /**
     * Shared zero-length array; since it has no elements, nothing stored in it can change.
     */
    public static final LogEntry[] EMPTY_ARRAY = new LogEntry[0];

    /**
     * MANUAL, DEFAULT, MC and MC_VISIBLE are values for the type field; a Builder starts with
     * DEFAULT.
     */
    public static final int MANUAL = 5;
    /**
     * Default messages.
     */
    public static final int DEFAULT = 1;
    public static final int MC = 0;
    public static final int MC_VISIBLE = 8;

    private final String taskRunId;
    private final int ensemblePartition;
    private final int ensemblePartitionCount;
    private final int id;
    private final String moduleInstanceId;
    private final int type;
    /**
     * Never Long.MIN_VALUE after construction, because the constructor replaces that value with
     * the current virtual time.
     */
    private final long creationTime;
    private final int level;
    private final String eventCode;
    private final boolean acknowledged;
    private final boolean processed;
    private final long expiryTime;
    private final String userId;
    private final String topologyNodeId;
    private final String areaId;
    private final String templateId;
    /**
     * Long.MIN_VALUE when the entry has no event time; LogEntriesXmlClob then writes no eventDate
     * or eventTime attribute.
     */
    private final long eventTime;
    private final String message;
    private final boolean temporary;

    private LogEntry(final Builder builder) {
        final String DATA_MANAGEMENT_MESSAGE = "Running data management task. WorkflowId=MC_RollingBarrel";
        // This assertion runs only when the JVM has assertions enabled. It allows a level below
        // log4j INFO for exactly one message, the data management text above; every other entry
        // must be INFO or higher.
        assert builder.level >= Level.INFO_INT || TextUtils.equals(builder.message, DATA_MANAGEMENT_MESSAGE);

        this.taskRunId = builder.taskRunId;
        this.ensemblePartition = builder.ensemblePartition;
        this.ensemblePartitionCount = builder.ensemblePartitionCount;

        this.id = builder.id;
        // A null module instance id is stored as "none", so getModuleInstanceId never returns
        // null.
        this.moduleInstanceId = TextUtils.defaultIfNull(builder.moduleInstanceId, "none");
        this.type = builder.type;
        // The clock is read here, so an entry without a creation time is stamped when build is
        // called, not when the Builder was created.
        this.creationTime = builder.creationTime == Long.MIN_VALUE ? VirtualTime.currentTimeMillis() : builder.creationTime;
        this.level = builder.level;
        this.eventCode = builder.eventCode;
        this.acknowledged = builder.eventAcknowledged;
        this.processed = builder.processed;
        this.expiryTime = builder.expiryTime;
        this.userId = builder.userId;
        this.topologyNodeId = builder.topologyNodeId;
        this.areaId = builder.areaId;
        this.templateId = builder.templateId;
        this.temporary = builder.temporary;
        this.eventTime = builder.eventTime;
        this.message = builder.message;
    }

    /**
     * Maps a sort column name to the boxed value of its field. Fields with no case here, such as
     * the expiry time, the partition values and the temporary flag, cannot be sorted on and throw
     * IllegalArgumentException.
     */
    private static Object getValue(final LogEntry data, final String column) {
        switch (column) {
            case "logEntryId":
                return data.id;
            case "taskRunId":
                return data.taskRunId;
            case "moduleInstanceId":
                return data.moduleInstanceId;
            case "logType":
                return data.type;
            case "logCreationTime":
                return data.creationTime;
            case "logLevel":
                return data.level;
            case "eventCode":
                return data.eventCode;
            case "eventAcknowledged":
                return data.acknowledged;
            case "eventProcessed":
                return data.processed;
            case "logMessage":
                return data.message;
            case "userId":
                return data.userId;
            case "topologyNodeId":
                return data.topologyNodeId;
            case "areaId":
                return data.areaId;
            case "templateId":
                return data.templateId;
            case "eventTime":
                return data.eventTime;
            default:
                throw new IllegalArgumentException("column is unknown or cannot be used for sorting:" + column);
        }
    }

    public String getTaskRunId() {
        return taskRunId;
    }

    public int getEnsemblePartition() {
        return ensemblePartition;
    }

    public int getEnsemblePartitionCount() {
        return ensemblePartitionCount;
    }

    public int getId() {
        return id;
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public int getType() {
        return type;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public int getLevel() {
        return level;
    }

    public String getEventCode() {
        return eventCode;
    }

    /**
     * Strips only a leading "Manual.": "Manual.X" gives "X". A code without that prefix is
     * returned as is, and a null code gives null.
     */
    public String getEventCodeWithoutManualPrefix() {
        if (eventCode == null) {
            return null;
        }
        final String manualPrefix = "Manual.";
        if (!eventCode.startsWith(manualPrefix)) {
            return eventCode;
        }
        return eventCode.substring(manualPrefix.length());
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isProcessed() {
        return processed;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getTopologyNodeId() {
        return topologyNodeId;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public long getEventTime() {
        return eventTime;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Sorts the given array in place. An unknown column name surfaces as IllegalArgumentException
     * thrown from inside the comparator.
     */
    public static void sort(final LogEntry[] logEntry, final boolean ascending, final String column) {

        Comparator<LogEntry> comparator = (o1, o2) -> {
            Comparable v1 = (Comparable) getValue(o1, column);
            Comparable v2 = (Comparable) getValue(o2, column);
            // A null sorts below any value, so nulls come first when ascending and last when
            // descending, because reverseOrder flips the whole comparator.
            if (v1 == null && v2 == null) {
                return 0;
            }
            if (v1 == null) {
                return -1;
            }
            if (v2 == null) {
                return +1;
            }
            // The raw Comparable cast works because both values come from the same column and so
            // share one type (Integer, Long, Boolean or String).
            return v1.compareTo(v2);
        };
        if (ascending) {
            // Arrays.sort on objects is stable, so entries with equal values keep their order in
            // both directions; the reversed comparator still reports ties as 0.
            Arrays.sort(logEntry, comparator);
        } else {
            Arrays.sort(logEntry, Collections.reverseOrder(comparator));
        }
    }

    /**
     * Lists the fields in a fixed order so tests can compare whole entries. Creation and event
     * times go through DateUtils.toString, while the expiry time is printed as a raw number.
     */
    public String getUnitTestString() {
        return "LogEntry{" +
                "taskRunId='" + taskRunId + '\'' +
                ", ensemblePartition=" + ensemblePartition +
                ", ensemblePartitionCount=" + ensemblePartitionCount +
                ", id=" + id +
                ", moduleInstanceId='" + moduleInstanceId + '\'' +
                ", type=" + type +
                ", creationTime=" + DateUtils.toString(creationTime) +
                ", level=" + level +
                ", eventCode='" + eventCode + '\'' +
                ", acknowledged=" + acknowledged +
                ", processed=" + processed +
                ", expiryTime=" + expiryTime +
                ", userId='" + userId + '\'' +
                ", topologyNodeId='" + topologyNodeId + '\'' +
                ", areaId='" + areaId + '\'' +
                ", templateId='" + templateId + '\'' +
                ", eventTime=" + DateUtils.toString(eventTime) +
                ", message='" + message + '\'' +
                '}';
    }

    @Override
    public String toString() {
        // With no event code, only the message is returned; otherwise the result is
        // "code:message", for example "E1:disk full".
        if (eventCode == null) {
            return message;
        }
        return eventCode + ':' + message;
    }

//  BUILDER =========================================================================

    public static class Builder {

        /**
         * These defaults mark values that were never set: Integer.MIN_VALUE for id and level,
         * Long.MIN_VALUE for the three times, partition -1 out of 0 partitions, the DEFAULT type,
         * false flags and null strings.
         */
        private int id = Integer.MIN_VALUE;
        private String taskRunId = null;
        private int ensemblePartition = -1;
        private int ensemblePartitionCount = 0;
        private String moduleInstanceId = null;
        private int type = DEFAULT;
        /**
         * If left at Long.MIN_VALUE, the LogEntry constructor replaces it with the current virtual
         * time.
         */
        private long creationTime = Long.MIN_VALUE;
        /**
         * The level has no usable default, and build refuses to run while it still holds this
         * value.
         */
        private int level = Integer.MIN_VALUE;
        private String eventCode = null;
        private boolean eventAcknowledged = false;
        private boolean processed = false;
        private long expiryTime = Long.MIN_VALUE;
        private String userId = null;
        private String topologyNodeId = null;
        private String areaId = null;
        private String templateId = null;
        private boolean temporary = false;
        private long eventTime = Long.MIN_VALUE;
        private String message = null;

        public Builder setTaskRunId(final String taskRunId) {
            this.taskRunId = taskRunId;
            return this;
        }

        public Builder setEnsemblePartition(final int ensemblePartition) {
            this.ensemblePartition = ensemblePartition;
            return this;
        }

        public Builder setEnsemblePartitionCount(final int ensemblePartitionCount) {
            this.ensemblePartitionCount = ensemblePartitionCount;
            return this;
        }

        public Builder setId(final int id) {
            this.id = id;
            return this;
        }

        public Builder setType(final int type) {
            this.type = type;
            return this;
        }

        public Builder setCreationTime(final long creationTime) {
            this.creationTime = creationTime;
            return this;
        }

        public Builder setLevel(final int level) {
            this.level = level;
            return this;
        }

        public Builder setModuleInstanceId(final String moduleInstanceId) {
            this.moduleInstanceId = moduleInstanceId;
            return this;
        }

        public Builder setEventCode(final String eventCode) {
            this.eventCode = eventCode;
            return this;
        }

        public Builder setEventAcknowledged(final boolean eventAcknowledged) {
            this.eventAcknowledged = eventAcknowledged;
            return this;
        }

        public Builder setProcessed(final boolean processed) {
            this.processed = processed;
            return this;
        }

        public Builder setExpiryTime(final long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        public Builder setUserId(final String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setTopologyNodeId(final String topologyNodeId) {
            this.topologyNodeId = topologyNodeId;
            return this;
        }

        public Builder setAreaId(final String areaId) {
            this.areaId = areaId;
            return this;
        }

        public Builder setTemplateId(final String templateId) {
            this.templateId = templateId;
            return this;
        }

        public Builder setTemporary(final boolean temporary) {
            this.temporary = temporary;
            return this;
        }

        public Builder setEventTime(final long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public Builder setMessage(final String message) {
            this.message = message;
            return this;
        }

        /**
         * Only the level is checked. The constructor copies every field, so a Builder can be
         * changed and built again without affecting entries already built.
         */
        public LogEntry build() {
            if (level == Integer.MIN_VALUE) {
                throw new IllegalStateException("level is not set");
            }
            return new LogEntry(this);
        }

    }
}

/*
 * Defines an immutable log record and the machinery to build, identify, read by column and sort
 * it. A Builder collects values and build() copies them into a LogEntry once level, expiry time
 * and creation time are set. The decorated task run id is not stored as one string: it is split
 * into a prefix, two integer parts and a partition with partition count, and rebuilt on demand by
 * getDecoratedTaskRunId. Key captures just those identity parts plus the entry id, so entries can
 * be looked up per entry or per task run, and getValue feeds sort with one Comparable value per
 * column.
 */
package nl.ixvodex.fews.common.logging;

import java.util.Arrays;
import java.util.Collections;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MissingSwitchCase;
import nl.ixvodex.util.TextUtils;

public final class LogEntry {
    /**
     * Array factory for LogEntry; TemporaryLogWriter uses it to allocate and copy its in-memory
     * entry buffers.
     */
    public static final Clasz<LogEntry> clasz = Clasz.get(LogEntry[]::new);
    /**
     * Placeholder entry built by the private no-arg constructor: task run prefix "none" and every
     * other field at its unset sentinel value.
     */
    public static final LogEntry NONE = new LogEntry();

    public static final int MANUAL_SYNCH_LEVEL = 5;
    public static final int DEFAULT_SYNCH_LEVEL = 1;
    public static final int MC = 0;
    public static final int MC_VISIBLE = 8;


    /**
     * These five fields are the decomposed decorated task run id; getDecoratedTaskRunId and
     * Key.getDecoratedTaskRunId reassemble them with TaskRunIdDecorationUtils.
     */
    private final String taskRunIdPrefix;
    private final int taskRunMainIntId;
    private final int taskRunSubIntId;
    private final short partitionCount;
    private final int partition;
    private final int id;
    private final String moduleInstanceId;
    private final int synchLevel;
    private final long creationTime;
    private final int level;
    private final String eventCode;
    private final boolean acknowledged;
    private final boolean processed;
    private final int buildNumber;
    private final long expiryTime;
    private final String userId;
    private final String topologyNodeId;
    private final String areaId;
    private final String templateId;
    private final long eventTime;
    private final String message;
    private final boolean temporary;

    /**
     * Identity of one log entry within a task run partition; equality and hashing use the prefix,
     * both integer parts, the partition and the id, but not the partition count.
     */
    public static class Key {
        public static final Clasz<Key> clasz = Clasz.get(Key[]::new);

        private final String taskRunIdPrefix;
        private final int taskRunMainIntId;
        private final int taskRunSubIntId;
        private final int partition;
        private final int partitionCount;
        private final int id;

        public Key(final LogEntry entry) {
            this.taskRunIdPrefix = entry.taskRunIdPrefix;
            this.taskRunMainIntId = entry.taskRunMainIntId;
            this.taskRunSubIntId = entry.taskRunSubIntId;
            this.partition = entry.partition;
            this.partitionCount = entry.partitionCount;
            this.id = entry.id;
        }

        /**
         * Copies the task run identity from the entry but replaces its id; getTaskRunKey passes -1
         * so every entry of the same task run and partition yields an equal key.
         */
        public Key(final LogEntry entry, final int id) {
            this.taskRunIdPrefix = entry.taskRunIdPrefix;
            this.taskRunMainIntId = entry.taskRunMainIntId;
            this.taskRunSubIntId = entry.taskRunSubIntId;
            this.partition = entry.partition;
            this.partitionCount = entry.partitionCount;
            this.id = id;
        }

        /**
         * Parses a decorated id with the same sequence of helper calls as
         * Builder.setDecoratedTaskRunId: strip the decoration for partition and count, then split
         * the plain id into prefix, main part and sub part by their lengths.
         */
        public Key(final String decoratedTaskRunId, final int id) {
            final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
            this.partition = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);
            this.partitionCount = TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, taskRunId);
            final int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(taskRunId);
            final int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(taskRunId, idPrefixLength);
            this.taskRunIdPrefix = TextUtils.intern(taskRunId.substring(0, idPrefixLength));
            this.taskRunMainIntId = TaskRunIdDecorationUtils.getMainIntId(taskRunId, idPrefixLength, mainIntIdLength);
            this.taskRunSubIntId = TaskRunIdDecorationUtils.getSubIntId(taskRunId, idPrefixLength, mainIntIdLength);
            this.id = id;
        }

        public String getDecoratedTaskRunId() {
            return TaskRunIdDecorationUtils.decorate(TaskRunIdDecorationUtils.getId(taskRunIdPrefix, taskRunMainIntId, taskRunSubIntId), partition, partitionCount);
        }

        public int getId() {
            return id;
        }

        @Override
        public boolean equals(final Object o) {
            // The cheap integer comparisons run before the string comparison of the prefix, so
            // most unequal keys are rejected without touching strings.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final Key key = (Key) o;
            if (taskRunMainIntId != key.taskRunMainIntId) return false;
            if (taskRunSubIntId != key.taskRunSubIntId) return false;
            if (partition != key.partition) return false;
            if (id != key.id) return false;
            return TextUtils.equals(taskRunIdPrefix, key.taskRunIdPrefix);
        }

        @Override
        public int hashCode() {
            // A null prefix hashes as 0, matching TextUtils.equals treating two null prefixes as
            // equal; for example a null prefix, main 1, sub 0, partition 0 and id 2 gives
            // ((31*1)*31)*31+2 = 29793+2 = 29795 after the four steps.
            int result = taskRunIdPrefix == null ? 0 : taskRunIdPrefix.hashCode();
            result = 31 * result + taskRunMainIntId;
            result = 31 * result + taskRunSubIntId;
            result = 31 * result + partition;
            result = 31 * result + id;
            return result;
        }

        @Override
        public String toString() {
            // Prints the undecorated task run id and the entry id separated by a space, so
            // partition and partition count do not appear.
            return TaskRunIdDecorationUtils.getId(taskRunIdPrefix, taskRunMainIntId, taskRunSubIntId) + ' ' + id;
        }
    }

    /**
     * Mutable, reusable collector of entry values; every field starts at a sentinel (null, -1 or a
     * MIN_VALUE) meaning not set, and build() copies the current values, so later setter calls do
     * not affect entries already built.
     */
    public static class Builder {
        private String taskRunIdPrefix = null;
        private int taskRunMainIntId = -1;
        private int taskRunSubIntId = -1;
        private short partitionCount = 1;
        private int partition = -1;
        private int id = Integer.MIN_VALUE;
        private String moduleInstanceId = null;
        private int synchLevel = DEFAULT_SYNCH_LEVEL;
        private long creationTime = Long.MIN_VALUE;
        private int level = Integer.MIN_VALUE;
        private String eventCode = null;
        private boolean eventAcknowledged = false;
        private boolean processed = false;
        private int buildNumber = -1;
        private long expiryTime = Long.MIN_VALUE;
        private String userId = null;
        private String topologyNodeId = null;
        private String areaId = null;
        private String templateId = null;
        private boolean temporary = false;
        private long eventTime = Long.MIN_VALUE;
        private String message = null;

        public Builder setDecoratedTaskRunId(final String decoratedTaskRunId) {
            // A null id resets all task run parts to the same unset values the Builder starts
            // with, which lets a reused Builder clear a previous task run.
            if (decoratedTaskRunId == null) {
                this.taskRunIdPrefix = null;
                this.taskRunMainIntId = -1;
                this.taskRunSubIntId = -1;
                this.partitionCount = 1;
                this.partition = -1;
                return this;
            }

            final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
            this.partition = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);
            // The partition count is narrowed to short because LogEntry stores it as a short.
            this.partitionCount = (short) TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, taskRunId);
            final int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(taskRunId);
            final int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(taskRunId, idPrefixLength);
            this.taskRunIdPrefix = TextUtils.intern(taskRunId.substring(0, idPrefixLength));
            this.taskRunMainIntId = TaskRunIdDecorationUtils.getMainIntId(taskRunId, idPrefixLength, mainIntIdLength);
            this.taskRunSubIntId = TaskRunIdDecorationUtils.getSubIntId(taskRunId, idPrefixLength, mainIntIdLength);
            return this;
        }
        /**
         * Sets only the partition; a later setDecoratedTaskRunId call overwrites it, so call this
         * afterwards when overriding the partition.
         */
        public Builder setPartition(final int partition) {
            this.partition = partition;
            return this;
        }
        public Builder setId(final int id) {
            this.id = id;
            return this;
        }
        public Builder setSynchLevel(final int synchLevel) {
            this.synchLevel = synchLevel;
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
        /**
         * Identifier-like strings are passed through TextUtils.intern here, while userId, areaId
         * and message are stored as given.
         */
        public Builder setModuleInstanceId(final String moduleInstanceId) {
            this.moduleInstanceId = TextUtils.intern(moduleInstanceId);
            return this;
        }
        public Builder setEventCode(final String eventCode) {
            this.eventCode = TextUtils.intern(eventCode);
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
        public Builder setBuildNumber(final int buildNumber) {
            this.buildNumber = buildNumber;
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
            this.topologyNodeId = TextUtils.intern(topologyNodeId);
            return this;
        }
        public Builder setAreaId(final String areaId) {
            this.areaId = areaId;
            return this;
        }
        public Builder setTemplateId(final String templateId) {
            this.templateId = TextUtils.intern(templateId);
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
         * Only level, expiryTime and creationTime are mandatory; each is checked against its
         * MIN_VALUE sentinel, so passing that exact value also counts as not set and throws
         * IllegalStateException.
         */
        public LogEntry build() {
            if (level == Integer.MIN_VALUE)
                throw new IllegalStateException("level is not set");
            if (expiryTime == Long.MIN_VALUE)
                throw new IllegalStateException("expiryTime is not set");
            if (creationTime == Long.MIN_VALUE)
                throw new IllegalStateException("creationTime is not set");
            return new LogEntry(this);
        }
    }

    /**
     * Used only for NONE; unlike a built entry its moduleInstanceId stays null and its task run
     * prefix is "none" rather than null.
     */
    private LogEntry() {
        id = Integer.MIN_VALUE;
        taskRunIdPrefix = "none";
        taskRunMainIntId = -1;
        taskRunSubIntId = -1;
        partitionCount = 1;
        partition = -1;
        moduleInstanceId = null;
        synchLevel = DEFAULT_SYNCH_LEVEL;
        creationTime = Long.MIN_VALUE;
        level = Integer.MIN_VALUE;
        eventCode = null;
        acknowledged = false;
        processed = false;
        buildNumber = -1;
        expiryTime = Long.MIN_VALUE;
        userId = null;
        topologyNodeId = null;
        areaId = null;
        templateId = null;
        temporary = false;
        eventTime = Long.MIN_VALUE;
        message = null;
    }

    private LogEntry(final Builder builder) {
        taskRunIdPrefix = builder.taskRunIdPrefix;
        taskRunMainIntId = builder.taskRunMainIntId;
        taskRunSubIntId = builder.taskRunSubIntId;
        partitionCount = builder.partitionCount;
        partition = builder.partition;
        id = builder.id;
        // A null module instance id becomes "none", so every entry made through Builder.build has
        // a non-null moduleInstanceId.
        moduleInstanceId = TextUtils.defaultIfNull(builder.moduleInstanceId, "none");
        synchLevel = builder.synchLevel;
        creationTime = builder.creationTime;
        level = builder.level;
        eventCode = builder.eventCode;
        acknowledged = builder.eventAcknowledged;
        processed = builder.processed;
        buildNumber = builder.buildNumber;
        expiryTime = builder.expiryTime;
        userId = builder.userId;
        topologyNodeId = builder.topologyNodeId;
        areaId = builder.areaId;
        templateId = builder.templateId;
        temporary = builder.temporary;
        eventTime = builder.eventTime;
        message = builder.message;
    }

    /**
     * Maps a column to its field, boxing primitives so compare can treat every value as
     * Comparable; build number, expiry time, temporary, partition and partition count have no case
     * here, and any column without a case throws MissingSwitchCase.
     */
    public Object getValue(final LogEntryColumn column) {
        Arguments.require.notNull(column);
        switch (column) {
            case LOG_ENTRY_ID:
                return id;
            case TASK_RUN_ID:
                return getDecoratedTaskRunId();
            case MODULE_INSTANCE_ID:
                return moduleInstanceId;
            case LOG_TYPE:
                return synchLevel;
            case CREATION_TIME:
                return creationTime;
            case LOG_LEVEL:
                return level;
            case EVENT_CODE:
                return eventCode;
            case EVENT_ACKNOWLEDGED:
                return acknowledged;
            case EVENT_PROCESSED:
                return processed;
            case LOG_MESSAGE:
                return message;
            case USER_ID:
                return userId;
            case TOPOLOGY_NODE_ID:
                return topologyNodeId;
            case AREA_ID:
                return areaId;
            case TEMPLATE_ID:
                return templateId;
            case EVENT_TIME:
                return eventTime;
            default:
                throw new MissingSwitchCase();
        }
    }

    /**
     * Creates a new Key on each call; the key copies the identity values, so it stays valid
     * independently of this entry.
     */
    public Key getKey() {
        return new Key(this);
    }

    public Key getTaskRunKey() {
        return new Key(this, -1);
    }

    /**
     * Rebuilds the decorated task run id from its stored parts on each call instead of caching the
     * string; getValue(TASK_RUN_ID) sorts by this rebuilt string.
     */
    public String getDecoratedTaskRunId() {
        return TaskRunIdDecorationUtils.decorate(TaskRunIdDecorationUtils.getId(taskRunIdPrefix, taskRunMainIntId, taskRunSubIntId), partition, partitionCount);
    }

    public String getTaskRunIdPrefix() {
        return taskRunIdPrefix;
    }

    public int getTaskRunMainIntId() {
        return taskRunMainIntId;
    }

    public int getTaskRunSubIntId() {
        return taskRunSubIntId;
    }

    public short getPartitionCount() {
        return partitionCount;
    }

    public int getPartition() {
        return partition;
    }

    public int getId() {
        return id;
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public int getSynchLevel() {
        return synchLevel;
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

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isProcessed() {
        return processed;
    }

    public int getBuildNumber() {
        return buildNumber;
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
     * Sorts the array in place by the given column using Arrays.sort on objects, which keeps equal
     * entries in their existing relative order in either direction.
     */
    public static void sort(final LogEntry[] logEntries, final boolean ascending, final LogEntryColumn sortColumn) {
        if (ascending) {
            Arrays.sort(logEntries, (e, oe) -> compare(sortColumn, e, oe));
        } else {
            // Reversing the whole comparator also reverses null handling, so nulls come first
            // ascending and last descending; for values null, 3, 1 ascending gives null, 1, 3 and
            // descending gives 3, 1, null.
            Arrays.sort(logEntries, Collections.reverseOrder((e, oe) -> compare(sortColumn, e, oe)));
        }
    }

    /**
     * Both entries must yield values of mutually comparable types for the column; getValue returns
     * the same field type for a given column, so this holds for every column getValue handles.
     */
    private static int compare(final LogEntryColumn sortColumn, final LogEntry e, final LogEntry oe) {
        final Comparable value = (Comparable) e.getValue(sortColumn);
        final Comparable otherValue = (Comparable) oe.getValue(sortColumn);
        // A null value sorts before any non-null value, and two nulls compare equal.
        if (value == null && otherValue == null) return 0;
        if (value == null) return -1;
        if (otherValue == null) return 1;
        return value.compareTo(otherValue);
    }

    // for unit testing
    public String getUnitTestString() {
        // Creation and event times are formatted with DateUtils, while expiryTime is printed as
        // the raw long.
        return "LogEntry{" +
                "taskRunId='" + getDecoratedTaskRunId() + '\'' +
                ", partition=" + partition +
                ", partitionCount=" + partitionCount +
                ", id=" + id +
                ", moduleInstanceId='" + moduleInstanceId + '\'' +
                ", type=" + synchLevel +
                ", creationTime=" + DateUtils.toString(creationTime) +
                ", level=" + level +
                ", eventCode='" + eventCode + '\'' +
                ", acknowledged=" + acknowledged +
                ", processed=" + processed +
                ", buildNumber=" + buildNumber +
                ", expiryTime=" + expiryTime +
                ", userId='" + userId + '\'' +
                ", topologyNodeId='" + topologyNodeId + '\'' +
                ", areaId='" + areaId + '\'' +
                ", templateId='" + templateId + '\'' +
                ", eventTime=" + DateUtils.toString(eventTime) +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Returns the message alone when there is no event code, otherwise "code:message"; a null
     * message prints as "null" in both forms.
     */
    @Override
    public String toString() {
        return eventCode == null ? String.valueOf(message) : (eventCode + ':' + message);
    }
}

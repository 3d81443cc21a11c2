/*
 * Holds one immutable log message: its task run identity, entry id, module instance, synch level,
 * level, event code, flags, timestamps, context ids and text. Entries are built through Builder,
 * which refuses to build until level, expiry time and creation time are set. The NONE sentinel
 * comes from a private constructor that skips those checks. The decorated task run id is stored
 * split into a prefix, a main and a sub integer id, a partition and a partition count;
 * TaskRunIdDecorationUtils splits it in Builder and in Key and joins it again in
 * getDecoratedTaskRunId. getValue maps each LogEntryColumn to a field, and sort relies on it.
 * getLogEntry recovers an entry that was logged through log4j as an ObjectMessage parameter.
 */
package nl.ixvodex.fews.common.logging;

import java.util.Arrays;
import java.util.Collections;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.MissingSwitchCase;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.ObjectMessage;

public final class LogEntry implements MemorySizeProvider, None {
    public static final Clasz<LogEntry> clasz = Clasz.get(LogEntry.class);

    public static final LogEntry NONE = new LogEntry();

    public static final int MANUAL_SYNCH_LEVEL = 5;
    /**
     * Used as the Builder default and by NONE.
     */
    public static final int DEFAULT_SYNCH_LEVEL = 1;
    public static final int MC = 0;

    /**
     * Long.MIN_VALUE unless Builder.setGlobalRowId was called.
     */
    private final long globalRowId;
    /**
     * This field and the four after it together hold the decorated task run id in split form. When
     * no task run id is set they are a null prefix, main and sub ids of -1, partition -1 and
     * partition count 1.
     */
    private final String taskRunIdPrefix;
    private final int taskRunMainIntId;
    private final int taskRunSubIntId;
    private final short partitionCount;
    private final short partition;
    private final int id;
    private final String moduleInstanceId;

    /**
     * Exposed through the LOG_TYPE column.
     */
    private final int synchLevel;
    private final long creationTime;
    private final Level level;
    private final String eventCode;

    /**
     * Forced to true for any level less severe than WARN, as set in the Builder constructor.
     */
    private final boolean acknowledged;
    private final boolean processed;

    private final int buildNumber;
    private final long expiryTime;
    private final String userId;
    private final String topologyNodeId;
    private final String areaId;
    private final String templateId;
    /**
     * Long.MIN_VALUE means no event time. The XML codec omits the event attributes in that case.
     */
    private final long eventTime;
    private final String message;
    private final boolean temporary;

    /**
     * Identifies one entry by its split task run id, partition and entry id. With an id of -1 it
     * identifies a whole task run instead, as getTaskRunKey does.
     */
    public static final class Key {
        public static final Clasz<Key> clasz = Clasz.get(Key.class);

        private final String taskRunIdPrefix;
        private final int taskRunMainIntId;
        private final int taskRunSubIntId;
        private final short partition;
        private final short partitionCount;
        private final int id;

        public Key(LogEntry entry) {
            this.taskRunIdPrefix = entry.taskRunIdPrefix;
            this.taskRunMainIntId = entry.taskRunMainIntId;
            this.taskRunSubIntId = entry.taskRunSubIntId;
            this.partition = entry.partition;
            this.partitionCount = entry.partitionCount;
            this.id = entry.id;
        }

        /**
         * Copies the task run parts and replaces only the entry id. getTaskRunKey passes -1, so
         * every entry of one task run and partition gets an equal key.
         */
        public Key(LogEntry entry, int id) {
            this.taskRunIdPrefix = entry.taskRunIdPrefix;
            this.taskRunMainIntId = entry.taskRunMainIntId;
            this.taskRunSubIntId = entry.taskRunSubIntId;
            this.partition = entry.partition;
            this.partitionCount = entry.partitionCount;
            this.id = id;
        }

        /**
         * Splits the decorated id the same way Builder.setDecoratedTaskRunId does, but it has no
         * separate branch for a null id. Keys built here are equal to keys taken from an entry
         * with the same decorated id and entry id.
         */
        public Key(String decoratedTaskRunId, int id) {
            String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
            this.partition = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);
            this.partitionCount = TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, taskRunId);
            int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(taskRunId);
            int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(taskRunId, idPrefixLength);
            this.taskRunIdPrefix = TextUtils.intern(taskRunId.substring(0, idPrefixLength));
            this.taskRunMainIntId = TaskRunIdDecorationUtils.getMainIntId(taskRunId, idPrefixLength, mainIntIdLength);
            this.taskRunSubIntId = TaskRunIdDecorationUtils.getSubIntId(taskRunId, idPrefixLength, mainIntIdLength);
            this.id = id;
        }

        /**
         * Joins the prefix and the two integer ids back into the task run id, then adds the
         * partition and partition count.
         */
        public String getDecoratedTaskRunId() {
            return TaskRunIdDecorationUtils.decorate(
                    TaskRunIdDecorationUtils.getId(taskRunIdPrefix, taskRunMainIntId, taskRunSubIntId),
                    partition, partitionCount);
        }

        public int getId() {
            return id;
        }

        /**
         * The partition count is not compared, so two keys that differ only in partition count are
         * equal. The prefix comparison uses TextUtils.equals, which handles a null prefix.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Key key = (Key) o;
            if (taskRunMainIntId != key.taskRunMainIntId) return false;
            if (taskRunSubIntId != key.taskRunSubIntId) return false;
            if (partition != key.partition) return false;
            if (id != key.id) return false;
            return TextUtils.equals(taskRunIdPrefix, key.taskRunIdPrefix);
        }

        @Override
        @SuppressWarnings({"NonFinalFieldReferencedInHashCode", "TaintAnnotation"})
        public int hashCode() {
            // Uses the same fields as equals, partition count also excluded, so equal keys always
            // have equal hash codes.
            int result = taskRunIdPrefix != null ? taskRunIdPrefix.hashCode() : 0;
            result = 31 * result + taskRunMainIntId;
            result = 31 * result + taskRunSubIntId;
            result = 31 * result + (int) partition;
            result = 31 * result + id;
            return result;
        }

        @Override
        public String toString() {
            // Shows the undecorated task run id and the entry id. The partition is not shown, so
            // keys that differ only by partition print the same text.
            return TaskRunIdDecorationUtils.getId(taskRunIdPrefix, taskRunMainIntId, taskRunSubIntId)+" "+id;
        }
    }

    /**
     * Each field starts at a value that marks it as unset. build checks only level, expiry time
     * and creation time. Every field is a primitive, a String or a Level, so changing the builder
     * after build does not affect entries already built.
     */
    public static final class Builder {
        private String taskRunIdPrefix = null;
        private int taskRunMainIntId = -1;
        private int taskRunSubIntId = -1;
        private short partitionCount = 1;
        private short partition = -1;
        /**
         * build does not check the id, so an entry can keep Integer.MIN_VALUE.
         */
        private int id = Integer.MIN_VALUE;
        private String moduleInstanceId = null;
        private int synchLevel = DEFAULT_SYNCH_LEVEL;
        private long creationTime = Long.MIN_VALUE;
        /**
         * OFF marks the level as unset, so no entry can be built with level OFF.
         */
        private Level level = Level.OFF;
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

        private long globalRowId = Long.MIN_VALUE;

        /**
         * Returns void, unlike the other setters, so this call cannot be chained.
         */
        public void setGlobalRowId(long globalRowId) {
            this.globalRowId = globalRowId;
        }

        /**
         * A null id resets all five task run parts to their unset values. Otherwise it takes the
         * plain task run id, reads the partition and partition count from the decoration, then
         * cuts the plain id into an interned prefix plus main and sub integer ids. It overwrites
         * partition, so a setPartition override only takes effect if it is called afterwards.
         */
        public Builder setDecoratedTaskRunId(String decoratedTaskRunId) {
            if (decoratedTaskRunId==null) {
                this.taskRunIdPrefix = null;
                this.taskRunMainIntId = -1;
                this.taskRunSubIntId = -1;
                this.partitionCount = 1;
                this.partition = -1;
                return this;
            }

            String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
            this.partition = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);
            this.partitionCount = TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, taskRunId);
            int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(taskRunId);
            int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(taskRunId, idPrefixLength);
            this.taskRunIdPrefix = TextUtils.intern(taskRunId.substring(0, idPrefixLength));
            this.taskRunMainIntId = TaskRunIdDecorationUtils.getMainIntId(taskRunId, idPrefixLength, mainIntIdLength);
            this.taskRunSubIntId = TaskRunIdDecorationUtils.getSubIntId(taskRunId, idPrefixLength, mainIntIdLength);
            return this;
        }

        /**
         * Changes only the partition. The partition count is left as it was.
         */
        public Builder setPartition(short partition) {
            this.partition = partition;
            return this;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setSynchLevel(int synchLevel) {
            this.synchLevel = synchLevel;
            return this;
        }

        public Builder setCreationTime(long creationTime) {
            this.creationTime = creationTime;
            return this;
        }

        /**
         * Null is rejected here. OFF is accepted here, but build then rejects it.
         */
        public Builder setLevel(Level level) {
            Arguments.require.notNull(level);
            this.level = level;
            return this;
        }

        /**
         * Module instance id, event code, topology node id and template id are interned, so equal
         * values share one String across entries. User id, area id and message are stored as
         * given.
         */
        public Builder setModuleInstanceId(String moduleInstanceId) {
            this.moduleInstanceId = TextUtils.intern(moduleInstanceId);
            return this;
        }

        public Builder setEventCode(String eventCode) {
            this.eventCode = TextUtils.intern(eventCode);
            return this;
        }

        public Builder setEventAcknowledged(boolean eventAcknowledged) {
            this.eventAcknowledged = eventAcknowledged;
            return this;
        }

        public Builder setProcessed(boolean processed) {
            this.processed = processed;
            return this;
        }

        public Builder setBuildNumber(int buildNumber) {
            this.buildNumber = buildNumber;
            return this;
        }

        public Builder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setTopologyNodeId(String topologyNodeId) {
            this.topologyNodeId = TextUtils.intern(topologyNodeId);
            return this;
        }

        public Builder setAreaId(String areaId) {
            this.areaId = areaId;
            return this;
        }

        public Builder setTemplateId(String templateId) {
            this.templateId = TextUtils.intern(templateId);
            return this;
        }

        public Builder setTemporary(boolean temporary){
            this.temporary = temporary;
            return this;
        }

        public Builder setEventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Only these three fields are required. The task run, id, message and context ids may stay
         * unset.
         */
        public LogEntry build() {
            if (level == Level.OFF) throw new IllegalStateException("level is not set");
            if (expiryTime == Long.MIN_VALUE) throw new IllegalStateException("expiryTime is not set");
            if (creationTime == Long.MIN_VALUE) throw new IllegalStateException("creationTime is not set");

            return new LogEntry(this);
        }
    }

    /**
     * Builds the NONE sentinel without the Builder checks: creation and expiry time stay
     * Long.MIN_VALUE, and the level is DEBUG. Here moduleInstanceId stays null, whereas built
     * entries default it to "none".
     */
    @NoneConstructor(ReferencesOtherNones.NO)
    private LogEntry() {
        this.id = Integer.MIN_VALUE;
        this.taskRunIdPrefix = "none";
        this.taskRunMainIntId = -1;
        this.taskRunSubIntId = -1;
        this.partitionCount =1;
        this.partition = -1;
        this.moduleInstanceId = null;
        this.synchLevel = DEFAULT_SYNCH_LEVEL;
        this.creationTime = Long.MIN_VALUE;
        this.level = Level.DEBUG;
        this.eventCode = null;
        this.acknowledged = false;
        this.processed = false;
        this.buildNumber = -1;
        this.expiryTime = Long.MIN_VALUE;
        this.userId = null;
        this.topologyNodeId = null;
        this.areaId = null;
        this.templateId = null;
        this.temporary = false;
        this.eventTime = Long.MIN_VALUE;
        this.message = null;
        this.globalRowId = Long.MIN_VALUE;
    }

    private LogEntry(Builder builder) {
        this.taskRunIdPrefix = builder.taskRunIdPrefix;
        this.taskRunMainIntId = builder.taskRunMainIntId;
        this.taskRunSubIntId = builder.taskRunSubIntId;
        this.partitionCount = builder.partitionCount;
        this.partition = builder.partition;
        this.id = builder.id;
        // A missing module instance id becomes the string "none", so built entries never return
        // null here.
        this.moduleInstanceId = TextUtils.defaultIfNull(builder.moduleInstanceId, "none");
        this.synchLevel = builder.synchLevel;
        this.creationTime = builder.creationTime;
        this.level = builder.level;
        this.eventCode = builder.eventCode;
        // A higher log4j intLevel means less severe. INFO (400) is above WARN (300), so an INFO
        // entry is always acknowledged. ERROR (200) is not, so it keeps the flag passed to
        // setEventAcknowledged.
        this.acknowledged = builder.eventAcknowledged || builder.level.intLevel() > Level.WARN.intLevel();
        this.processed = builder.processed;
        this.buildNumber = builder.buildNumber;
        this.expiryTime = builder.expiryTime;
        this.userId = builder.userId;
        this.topologyNodeId = builder.topologyNodeId;
        this.areaId = builder.areaId;
        this.templateId = builder.templateId;
        this.temporary = builder.temporary;
        this.eventTime = builder.eventTime;
        this.message = builder.message;
        this.globalRowId = builder.globalRowId;
    }

    /**
     * Returns the field behind the column, with primitives boxed. The task run column is rebuilt
     * as the decorated string. A column with no case here throws MissingSwitchCase.
     */
    public Object getValue(LogEntryColumn column) {
        Arguments.require.notNull(column);
        switch (column) {
            case LOG_ENTRY_ID:
                return id;
            case TASK_RUN_ID:
                return this.getDecoratedTaskRunId();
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

    public Key getKey() {
        return new Key(this);
    }

    public Key getTaskRunKey() {
        return new Key(this, -1);
    }

    /**
     * Joins the split parts back into the decorated form, using the same steps as
     * Key.getDecoratedTaskRunId.
     */
    public String getDecoratedTaskRunId() {
        return TaskRunIdDecorationUtils.decorate(
                TaskRunIdDecorationUtils.getId(taskRunIdPrefix, taskRunMainIntId, taskRunSubIntId),
                partition, partitionCount);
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

    public long getGlobalRowId() {
        return globalRowId;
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

    public Level getLevel() {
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

    public boolean isTemporary(){
        return temporary;
    }

    public long getEventTime() {
        return eventTime;
    }

    public String getMessage() {
        return message;
    }

    // Helper methods

    public static void sort(LogEntry[] entrys, boolean ascending, LogEntryColumn column) {
        // Sorts the array in place. Arrays.sort on objects is stable, so entries with equal values
        // keep their input order. Descending order reverses the same comparator, so null values,
        // which sort first in ascending order, come last.
        if (ascending) {
            Arrays.sort(entrys, (e1, e2) -> compare(column, e1, e2));
        } else {
            Arrays.sort(entrys, Collections.reverseOrder((e1, e2) -> compare(column, e1, e2)));
        }
    }

    /**
     * Compares the values that getValue returns for the column. Both values come from one column
     * and so have the same type, which lets the raw compareTo work. Numbers and booleans use their
     * natural order, strings (including the decorated task run id) sort lexicographically, and
     * levels use Level's own ordering. A null value sorts before any non-null value.
     */
    private static int compare(LogEntryColumn column, LogEntry e1, LogEntry e2) {
        //noinspection unchecked
        Comparable c1 = (Comparable) e1.getValue(column);
        //noinspection unchecked
        Comparable c2 = (Comparable) e2.getValue(column);

        if (c1 == null && c2 == null) return 0;
        if (c1 == null) return -1;
        if (c2 == null) return +1;

        return c1.compareTo(c2);
    }

    @Override
    public long getMemorySize() {
        // Returns 0 for an entry already counted, so shared entries are counted once. Only the
        // String fields are added to the shallow size; the level is not counted.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(taskRunIdPrefix)
                + MemorySizeUtils.sizeOf(moduleInstanceId)
                + MemorySizeUtils.sizeOf(eventCode)                 //String
                + MemorySizeUtils.sizeOf(userId)
                + MemorySizeUtils.sizeOf(topologyNodeId)
                + MemorySizeUtils.sizeOf(areaId)
                + MemorySizeUtils.sizeOf(templateId)
                + MemorySizeUtils.sizeOf(message);                  //String
    }

    @Override
    public String toString() {
        // With neither event code nor message this returns "null". With only an event code it
        // yields "code:null".
        if (eventCode == null) return String.valueOf(message);
        return eventCode + ":" + message;
    }

    /**
     * Only the NONE instance itself counts as none. An entry built with the same field values does
     * not.
     */
    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Returns null when the event's message is not an ObjectMessage or its parameter is not a
     * LogEntry. Otherwise it returns that same entry object.
     */
    public static LogEntry getLogEntry(LogEvent logEvent) {
        Message message = logEvent.getMessage();
        if (!(message instanceof ObjectMessage)) return null;

        Object parameter = ((ObjectMessage) message).getParameter();
        if (!(parameter instanceof LogEntry)) return null;

        return (LogEntry) parameter;
    }
}

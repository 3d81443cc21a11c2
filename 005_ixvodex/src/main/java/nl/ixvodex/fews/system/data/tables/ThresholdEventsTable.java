/*
 * Stores threshold events in the ThresholdEvents table and rebuilds them from it. Inserts go
 * through addAll, which splits events into batches of 100, takes an entry id for each from
 * getNextEntryId and fills the columns in setParameters. Export-time and acknowledgement updates
 * find a row by its decorated task run id plus entry id, the key that checkKeysAndIndices
 * verifies. Every read runs a SELECT on the local source and builds each row with readRow, which
 * returns null for rows it cannot turn into an event; those rows are filtered out. The per-run
 * entry-id cache is shared state, and the expiry span is applied at insert time.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThresholdEventsTable implements ThresholdEventsStorage {

    private static final Logger log = LogManager.getLogger();

    /**
     * Caps the debug messages about old events that readRow writes at five per table instance.
     */
    private static final int MAXIMUM_OLD_THRESHOLD_EVENT_LOG_MESSAGE_COUNT = 5;
    /**
     * Raised only when a debug message is actually written, so it counts logged messages rather
     * than skipped rows.
     */
    private int oldThresholdEventLogMessageCount = 0;

    private final ExtendedDataSource dataSource;
    /**
     * Maps a task run descriptor to the next entry id to hand out. The first value comes from the
     * table maximum, and later values are counted up in memory by getNextEntryId, which clears the
     * map once it holds more than 100 entries.
     */
    private final Map<SystemActivityDescriptor, Integer> cachedNewEntryIdPerTaskRunId = new HashMap<>(100);
    /**
     * Uses DEFAULT_EXPIRY_DAYS (0 when unset) but never less than 365 days, times 86,400,000 ms
     * per day. A setting of 30 gives 365 days, or 31,536,000,000 ms; a setting of 500 gives
     * 43,200,000,000 ms.
     */
    private long expiryTimeSpanMillis = Math.max(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS", 0), 365 ) * 86400000L;

    public ThresholdEventsTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * The composite key (taskRunId, eventEntryId) is what setExportTime and both acknowledgement
     * methods match on. globalRowId is checked with the flag true, and the other two indexes with
     * false.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "ThresholdEvents", "taskRunId", "eventEntryId");
        FewsSqlUtils.checkIndex(dataSource, "ThresholdEvents", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "ThresholdEvents", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "ThresholdEvents", false, "expiryTime");
    }

    public long getExpiryTimeSpanMillis() {
        return expiryTimeSpanMillis;
    }

    /**
     * Affects only rows inserted afterwards, because expiryTime is computed per row in
     * setParameters.
     */
    public void setExpiryTimeSpanMillis(long expiryTimeSpanMillis) {
        this.expiryTimeSpanMillis = expiryTimeSpanMillis;
    }

    @Override
    public ThresholdEvent[] getAllEvents(ThresholdValueSets thresholdValueSets, ThresholdGroups thresholdGroups,SystemActivityDescriptors systemActivityDescriptors,  long creationTime) throws Exception {
        // Long.MIN_VALUE means no creation-time filter, so every row is read.
        if (creationTime == Long.MIN_VALUE) {
            return dataSource.getLocal().parse(
                    "SELECT eventEntryId, taskRunId, moduleInstanceId, thresholdValueSetId, parameterId, locationId, thresholdId, rateOfChange, unitFromTimeStep, thresholdIntId,  "+
                            "timeSeriesType, eventTime, eventValue, eventActionId, eventIssued, taskRunIdTimeZero, creationTime, exportTime, acknowledgedBy, acknowledgedTime[, targetLocationId] FROM ThresholdEvents",
                    rs -> rs.toArray(ThresholdEvent.clasz, rs::error, () -> readRow(rs, thresholdValueSets, thresholdGroups, systemActivityDescriptors), Objects::nonNull));
        }
        // The filter is strict: an event created exactly at creationTime is not returned. Rows for
        // which readRow gives null are dropped by the Objects::nonNull filter.
        return dataSource.getLocal().parse(
                "SELECT eventEntryId, taskRunId, moduleInstanceId, thresholdValueSetId, parameterId, locationId, thresholdId, rateOfChange, unitFromTimeStep, thresholdIntId,  "+
                        "timeSeriesType, eventTime, eventValue, eventActionId, eventIssued, taskRunIdTimeZero, creationTime, exportTime, acknowledgedBy, acknowledgedTime[, targetLocationId] FROM ThresholdEvents" +
                        " WHERE creationTime > ? ",
                ps -> ps.setTimestamp("creationTime", creationTime), rs -> rs.toArray(ThresholdEvent.clasz, rs::error, () -> readRow(rs, thresholdValueSets, thresholdGroups, systemActivityDescriptors), Objects::nonNull));
    }

    /**
     * All four columns must match exactly; eventTime is compared as a timestamp, so the caller
     * must pass the stored instant to the millisecond.
     */
    public ThresholdEvent[] getEventsByParameterLocationEventCode(ThresholdValueSets thresholdValueSets, ThresholdGroups thresholdGroups, String parameterId, String locationId, String eventActionId, long eventTime, SystemActivityDescriptors systemActivityDescriptors) throws Exception {
        return dataSource.getLocal().parse("SELECT eventEntryId, taskRunId, moduleInstanceId, thresholdValueSetId, parameterId, locationId, thresholdId, rateOfChange, unitFromTimeStep, thresholdIntId, "+
                        "timeSeriesType, eventTime, eventValue, eventActionId, eventIssued, taskRunIdTimeZero, creationTime, exportTime, acknowledgedBy, acknowledgedTime[, targetLocationId] FROM ThresholdEvents " +
                        "WHERE parameterId = ? AND locationId = ? AND eventActionId = ? AND eventTime = ?",
                ps -> {
                    ps.setString("parameterId", parameterId);
                    ps.setString("locationId", locationId);
                    ps.setString("eventActionId", eventActionId);
                    ps.setTimestamp("eventTime", eventTime);
                },
                rs -> rs.toArray(ThresholdEvent.clasz, rs::error, () -> readRow(rs, thresholdValueSets, thresholdGroups, systemActivityDescriptors), Objects::nonNull));
    }

    public ThresholdEvent[] getEventsByParameterLocationThresholdValueSetExportTime(ThresholdValueSets sets, ThresholdGroups groups, String parameterId, String locationId, String thresholdValueSetId, long startTime,SystemActivityDescriptors systemActivityDescriptors) throws Exception {
        // exportTime must be strictly after startTime, so rows with a NULL exportTime never match
        // under SQL comparison rules. Results come back oldest eventTime first.
        return dataSource.getLocal().parse("SELECT eventEntryId, taskRunId, moduleInstanceId, thresholdValueSetId, parameterId, locationId, thresholdId, rateOfChange, unitFromTimeStep, thresholdIntId, "+
                "timeSeriesType, eventTime, eventValue, eventActionId, eventIssued, taskRunIdTimeZero, creationTime, exportTime, acknowledgedBy, acknowledgedTime[, targetLocationId] FROM ThresholdEvents " +
                        "WHERE parameterId = ? AND locationId = ? AND thresholdValueSetId = ? AND exportTime > ? ORDER BY eventTime ASC",
                ps -> {
                    ps.setString("parameterId", parameterId);
                    ps.setString("locationId", locationId);
                    ps.setString("thresholdValueSetId", thresholdValueSetId);
                    ps.setTimestamp("exportTime", startTime);
                },
                rs -> rs.toArray(ThresholdEvent.clasz, rs::error, () -> readRow(rs, sets, groups, systemActivityDescriptors), Objects::nonNull));

    }

    public void addAll(final ThresholdEvent[] events) throws Exception {
        // Each chunk of 100 runs in its own execute call and is committed separately, so chunks
        // already committed stay stored if a later chunk fails.
        for (ThresholdEvent[] thresholdEvents : ObjectArrayUtils.split(events, 100)) {
            dataSource.execute(
                    "INSERT INTO ThresholdEvents (moduleInstanceId, thresholdValueSetId, parameterId, locationId, " +
                            "thresholdId, rateOfChange, unitFromTimeStep, thresholdIntId, timeSeriesType," +
                            " eventTime, eventValue, eventActionId, eventIssued, expiryTime, taskRunIdTimeZero, taskRunId, eventEntryId[, targetLocationId])", (ExtendedPreparedStatement ps) -> {
                        for (ThresholdEvent event : thresholdEvents) {
                            // Assigns the row's entry id, so ids are drawn from the cache in the
                            // order events appear in the array.
                            setParameters(ps, event);
                            // Queues the row and passes the event's creation time along with it.
                            FewsSqlUtils.addInsertBatch(ps, event.getCreationTime());
                            // Flushes early when the statement's buffer fills; the executeBatch
                            // after the loop sends whatever remains before the commit.
                            ps.executeBatchWhenBufferFull();
                        }
                        ps.executeBatch();
                        FewsSqlUtils.commit(ps);
                    });
        }
    }

    public void setExportTime(ThresholdEvent event, long exportTime) throws Exception {
        final int eventEntryId = event.getEventEntryId();
        dataSource.execute("UPDATE ThresholdEvents SET exportTime = ? WHERE eventEntryId = ? AND taskRunId = ?",
                (ExtendedPreparedStatement ps) -> {
                    ps.setInt("eventEntryId", eventEntryId);
                    // Decorates the id with the event's own partition, as read back in readRow,
                    // rather than with the current run's partition.
                    ps.setString("taskRunId", event.getSystemActivityDescriptor().getDecoratedId(event.getPartition()));
                    ps.setTimestamp("exportTime", exportTime);
                    FewsSqlUtils.commitUpdate(ps);
                });
    }

    public void acknowledgeEvents(final ThresholdEvent[] thresholdEvents) throws Exception {
        for (ThresholdEvent[] events : ObjectArrayUtils.split(thresholdEvents, 100)) {
            dataSource.execute("UPDATE ThresholdEvents SET acknowledgedBy = ?, acknowledgedTime = ? WHERE taskRunId = ? AND eventEntryId = ?",
                    (ExtendedConnection connection, ExtendedPreparedStatement ps) -> {
                        for (ThresholdEvent event : events) {
                            // An entry id of -1 marks an event with no stored row, so there is
                            // nothing to update and the event object is left unchanged.
                            if (event.getEventEntryId() != -1) {
                                // The event object is updated first and its fields are then
                                // written, so the object and the row carry the same user and time.
                                // Each chunk shares one transaction start time.
                                event.acknowledge(SystemUtils.USER_NAME, connection.getTransactionStartTime());
                                ps.setString("acknowledgedBy", event.getAcknowledgedBy());
                                ps.setTimestamp("acknowledgedTime", event.getAcknowledgedTime());
                                ps.setString("taskRunId", event.getSystemActivityDescriptor().getDecoratedId(event.getPartition()));
                                ps.setInt("eventEntryId", event.getEventEntryId());
                                FewsSqlUtils.addUpdateBatch(ps);
                                ps.executeBatchWhenBufferFull();
                            }
                        }
                        ps.executeBatch();
                        FewsSqlUtils.commit(ps);
                    });
        }
    }

    public void unAcknowledgeEvents(final ThresholdEvent[] thresholdEvents) throws Exception {
        for (ThresholdEvent[] events : ObjectArrayUtils.split(thresholdEvents, 100)) {
            dataSource.execute("UPDATE ThresholdEvents SET acknowledgedBy = ?, acknowledgedTime = ? WHERE taskRunId = ? AND eventEntryId = ?",
                    (ExtendedPreparedStatement ps) -> {
                        for (ThresholdEvent event : events) {
                            // Same skip rule as in acknowledgeEvents; both columns are set back to
                            // SQL NULL.
                            if (event.getEventEntryId() != -1) {
                                event.unacknowledge();
                                ps.setNull("acknowledgedBy", Types.CHAR);
                                ps.setNull("acknowledgedTime", Types.TIMESTAMP);
                                ps.setString("taskRunId", event.getSystemActivityDescriptor().getDecoratedId(event.getPartition()));
                                ps.setInt("eventEntryId", event.getEventEntryId());
                                FewsSqlUtils.addUpdateBatch(ps);
                                ps.executeBatchWhenBufferFull();
                            }
                        }
                        ps.executeBatch();
                        FewsSqlUtils.commit(ps);
                    });
        }
    }

    /**
     * Fills every insert column for one event. The taskRunId is decorated with the current
     * partitioned run's partition and count, not the event's partition.
     */
    private void setParameters(ExtendedPreparedStatement ps, ThresholdEvent event) throws SQLException {
        ExtendedConnection connection = ObjectUtils.ignoreCloseable(ps.getConnection());
        // Takes an id from the per-run cache, or queries the table through this statement's
        // connection so the lookup sees the same transaction.
        final int eventEntryId = getNextEntryId(event.getSystemActivityDescriptor(), connection);
        ps.setInt("eventEntryId", eventEntryId);
        ps.setString("taskRunId", TaskRunIdDecorationUtils.decorate(event.getSystemActivityDescriptor().getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount()));
        // A null module instance is stored as the text "none"; readRow turns "none" back into
        // null.
        ps.setString("moduleInstanceId", event.getModuleInstanceId()==null ? "none" : event.getModuleInstanceId());
        ps.setString("thresholdValueSetId", event.getThresholdValueSet().getId());
        ps.setString("parameterId", event.getParameterId());
        ps.setString("locationId", event.getLocationId());
        ps.setString("thresholdId", event.getThresholdId());
        // Optional text columns get an explicit typed NULL instead of a null string.
        if (event.getRateOfChange() == null) {
            ps.setNull("rateOfChange", Types.VARCHAR);
        } else {
            ps.setString("rateOfChange", event.getRateOfChange());
        }
        if (event.getUnitsFromTimeSpan() == null) {
            ps.setNull("unitFromTimeStep", Types.VARCHAR);
        } else {
            ps.setString("unitFromTimeStep", event.getUnitsFromTimeSpan());
        }
        // A single integer that encodes threshold type and crossing direction together. readRow
        // hands it back to initThresholdTypeAndCrossingDirectionUsingIntId.
        ps.setInt("thresholdIntId", event.getThresholdTypeAndCrossingDirectionInteger());
        // Stored by name; readRow looks the type up with TimeSeriesType.get on the same string.
        ps.setString("timeSeriesType", event.getTimeSeriesType().getName());
        ps.setTimestamp("eventTime", event.getEventTime());
        ps.setFloat("eventValue", event.getEventValue());
        if (event.getEventActionId() == null) {
            ps.setNull("eventActionId", Types.VARCHAR);
        } else {
            ps.setString("eventActionId", event.getEventActionId());
        }
        // Stored as 1 or 0; readRow treats any non-zero value as issued.
        ps.setInt("eventIssued", event.isIssued() ? 1 : 0);
        // For a transaction starting at time T with the default span, the row expires at T plus
        // 365 days. Every row in one transaction gets the same expiry.
        ps.setTimestamp("expiryTime", connection.getTransactionStartTime() + expiryTimeSpanMillis);
        ps.setTimestamp("taskRunIdTimeZero", event.getTaskRunTimeZero());
        String targetLocationId = event.getTargetLocationId();
        if (targetLocationId == null) {
            ps.setNull("targetLocationId", Types.VARCHAR);
        } else {
            ps.setString("targetLocationId", targetLocationId);
        }
    }

    /**
     * Turns the current row into an event, or returns null when its threshold value set is no
     * longer configured or the event is rejected as old. Callers drop those nulls.
     */
    private ThresholdEvent readRow(ExtendedResultSet rs, ThresholdValueSets thresholdValueSets, ThresholdGroups thresholdGroups, SystemActivityDescriptors systemActivityDescriptors) throws SQLException {

        final String decoratedId = rs.getString("taskRunId");
        // Splits the stored decorated id into the plain task run id and its partition.
        final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedId);
        final short partition =  TaskRunIdDecorationUtils.getPartition(decoratedId, taskRunId);

        // "none" maps to the shared NONE descriptor. Any other id is looked up among the known
        // descriptors.
        SystemActivityDescriptor systemActivityDescriptor = TextUtils.equals(taskRunId, "none") ? SystemActivityDescriptor.NONE : systemActivityDescriptors.get(taskRunId);
        if(systemActivityDescriptor == null){
            // A run that is no longer known gets a new IFD descriptor built from its id, so its
            // events still load.
            systemActivityDescriptor = new SystemActivityDescriptor(taskRunId, 0, SystemActivityType.IFD, true);
        }
        String moduleInstanceId = rs.getString("moduleInstanceId");
        moduleInstanceId = "none".equals(moduleInstanceId) ? null : moduleInstanceId;
        final String thresholdValueSetId = rs.getString("thresholdValueSetId");
        final String parameterId = rs.getString("parameterId");
        final String locationId = rs.getString("locationId");
        final String thresholdId = rs.getString("thresholdId");
        final String rateOfChange = rs.getString("rateOfChange");
        final String unitsFromTimeSpan = rs.getString("unitFromTimeStep");
        final int thresholdTypeAndCrossingDirectionInteger = rs.getInt("thresholdIntId");
        final String timeSeriesTypeName = rs.getString("timeSeriesType");
        final long eventTime = rs.getTimeStampAsMillis("eventTime");
        final float eventValue = rs.getFloat("eventValue");
        final String eventActionId = rs.getString("eventActionId");
        final boolean eventIssued = (rs.getInt("eventIssued") != 0);
        // Missing timestamps become Long.MIN_VALUE; eventTime is read without a default.
        final long taskRunTimeZero =  rs.getTimeStampAsMillis("taskRunIdTimeZero", Long.MIN_VALUE);
        final long creationTime = rs.getTimeStampAsMillis("creationTime", Long.MIN_VALUE);
        final long exportTime = rs.getTimeStampAsMillis("exportTime", Long.MIN_VALUE);
        final int eventEntryId = rs.getInt("eventEntryId");
        final String acknowledgedBy = rs.getString("acknowledgedBy");
        final long acknowledgedTime =  rs.getTimeStampAsMillis("acknowledgedTime", Long.MIN_VALUE);
        final String targetLocationId = rs.getString("targetLocationId");
        final TimeSeriesType timeSeriesType = TimeSeriesType.get(timeSeriesTypeName);

        try {
            // The value set is resolved by id against the current configuration, so events whose
            // set has been removed are skipped.
            ThresholdValueSet thresholdValueSet = thresholdValueSets.getThresholdValueSet(thresholdValueSetId);
            if(thresholdValueSet==null){
                log.warn("ThresholdValueSet with id %s does not exist anymore. ThresholdEvent with id %d will not be shown.", thresholdValueSetId, eventEntryId);
                return null;
            }
            ThresholdEvent event = new ThresholdEvent(eventEntryId, systemActivityDescriptor, partition, moduleInstanceId, thresholdValueSet, parameterId, locationId, thresholdId, rateOfChange, unitsFromTimeSpan,
                    timeSeriesType, eventTime, taskRunTimeZero, creationTime, eventValue, eventActionId, eventIssued,
                    exportTime, acknowledgedBy, acknowledgedTime, targetLocationId);
            // Either the constructor or this call can throw OldThresholdEventException; both are
            // caught below and the row is skipped.
            event.initThresholdTypeAndCrossingDirectionUsingIntId(thresholdTypeAndCrossingDirectionInteger, thresholdId, thresholdGroups);

            return event;
        } catch (ThresholdEvent.OldThresholdEventException e) {
            if (oldThresholdEventLogMessageCount < MAXIMUM_OLD_THRESHOLD_EVENT_LOG_MESSAGE_COUNT) {
                // The counter only moves when debug logging is on, so turning debug on later still
                // shows up to five messages.
                if (log.isDebugEnabled()) {
                    log.debug("Cannot create ThresholdEvent, this event will be ignored. " + "Message was: %s", e.getMessage());
                    oldThresholdEventLogMessageCount++;
                }
            }
            return null;
        }
    }

    /**
     * Synchronized so concurrent inserts through this instance never get the same id for one run.
     * For example, if the table max is 41, this returns 42 and caches 43; the next call returns 43
     * and caches 44.
     */
    private synchronized int getNextEntryId(SystemActivityDescriptor systemActivityDescriptor, ExtendedConnection connection) throws SQLException {
        Arguments.require.notNull(systemActivityDescriptor);
        final Integer newEntryId = cachedNewEntryIdPerTaskRunId.get(systemActivityDescriptor);
        if (newEntryId != null) {
            cachedNewEntryIdPerTaskRunId.put(systemActivityDescriptor, newEntryId + 1);
            return newEntryId;
        }
        // The key in the cache is the descriptor, but the query uses the id decorated with the
        // current partition, so the max is taken only over this partition's rows.
        String decoratedId = TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
        return connection.parse("SELECT max(eventEntryId) as MaxLogEntryId FROM ThresholdEvents WHERE taskRunId = ?",
                (ExtendedPreparedStatement ps) -> ps.setString("taskRunId", decoratedId),
                (ExtendedResultSet rs) -> {
                    // Stays 0 only when the aggregate query returns no row.
                    int logEntryId = 0;
                    if (rs.next()) {
                        logEntryId = rs.getInt("MaxLogEntryId") + 1;
                    }
                    // Clearing the whole map bounds its size; afterwards each run re-reads its max
                    // from the table on its next insert.
                    if (cachedNewEntryIdPerTaskRunId.size() > 100) {
                        cachedNewEntryIdPerTaskRunId.clear();
                    }
                    // Caches the id after the one returned, so the next call for this run skips
                    // the query.
                    cachedNewEntryIdPerTaskRunId.put(systemActivityDescriptor, logEntryId + 1);
                    return logEntryId;
                });
    }

}

/*
 * Stores threshold events in the ThresholdEvents database table and reads them back. Read queries
 * go through the data source's local connection, and readRow turns each row into a ThresholdEvent.
 * Rows for which readRow returns null are left out of the result arrays. Writes split their input
 * into batches of 100, and each batch runs and commits in its own execute call. Inserts take
 * per-task-run entry ids from getNextEntryId, which keeps the next id for each descriptor in a
 * cache, so only the first insert for a descriptor queries the table. Each inserted row gets an
 * expiry time of the transaction start plus expiryTimeSpanMillis.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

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

public final class ThresholdEventsTable implements ThresholdEventsStorage {
    private static final Logger log = LogManager.getLogger();

    /**
     * Caps the debug messages that readRow logs for OldThresholdEventException. The counter below
     * is per instance and is never reset, so one table object logs at most five such messages over
     * its whole life.
     */
    private static final int MAXIMUM_OLD_THRESHOLD_EVENT_LOG_MESSAGE_COUNT = 5;
    private int oldThresholdEventLogMessageCount = 0;
    private final ExtendedDataSource dataSource;
    /**
     * Maps each descriptor to the next entry id to hand out for it. It is read and written only
     * inside the synchronized getNextEntryId. It is cleared completely once it holds more than 100
     * descriptors.
     */
    private final Map<SystemActivityDescriptor, Integer> cachedNewEntryIdPerTaskRunId = new HashMap<SystemActivityDescriptor, Integer>(100);
    // configured expiry days, but at least 365 days, in milliseconds
    private long expiryTimeSpanMillis = Math.max(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS", 0), 365) * 24L * 3600 * 1000;

    /**
     * The data source is required to be non-null and is used for all reads and writes.
     */
    public ThresholdEventsTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * Checks for the composite primary key of taskRunId and eventEntryId, which matches the way
     * getNextEntryId numbers entries separately per decorated task run id. It also checks the
     * indices on globalRowId and localModificationTime, and checks for a conflicting index on
     * expiryTime.
     */
    public void checkKeysAndIndices() throws Exception {
        FewsSqlUtils.checkPrimaryKey(dataSource, "ThresholdEvents", "taskRunId", "eventEntryId");
        FewsSqlUtils.checkIndex(dataSource, "ThresholdEvents", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "ThresholdEvents", false, "localModificationTime");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "ThresholdEvents", "expiryTime");
    }

    /**
     * @return the time span in millis
     */
    public long getExpiryTimeSpanMillis() {
        // The default is the configured DEFAULT_EXPIRY_DAYS with a floor of 365 days, so a setting
        // of 30 still gives 365 × 86,400,000 = 31,536,000,000 ms.
        return expiryTimeSpanMillis;
    }

    /**
     * @param expiryTimeSpanMillis  the time span in millis
     */
    public void setExpiryTimeSpanMillis(long expiryTimeSpanMillis) {
        // There is no range check here. The value is read only in setParameters, so a change
        // affects only rows inserted afterwards.
        this.expiryTimeSpanMillis = expiryTimeSpanMillis;
    }

    @Override
    public ThresholdEvent[] getAllEvents(final ThresholdValueSets valueSets, final ThresholdGroups thresholdGroups, final SystemActivityDescriptors descriptors, final long creationTime) throws Exception {
        // Long.MIN_VALUE means no creation time filter, so every row is read. Any other value
        // keeps only rows created strictly later: with creationTime 1000, a row created at exactly
        // 1000 is excluded.
        if (creationTime == Long.MIN_VALUE) {
            return dataSource.getLocal().parse(
                "SELECT eventEntryId, taskRunId, moduleInstanceId, thresholdValueSetId, parameterId, locationId, thresholdId, rateOfChange, unitFromTimeStep, thresholdIntId, timeSeriesType, eventTime, eventValue, eventActionId, eventIssued, taskRunIdTimeZero, creationTime, exportTime, acknowledgedBy, acknowledgedTime[, targetLocationId] " +
                        "FROM ThresholdEvents",
                (ExtendedResultSet resultSet) -> {
                    // The Objects::nonNull filter drops rows for which readRow returned null,
                    // because their value set is gone or they raised OldThresholdEventException.
                    // The array can therefore be shorter than the row count.
                    return resultSet.toArray(ThresholdEvent.clasz, resultSet::error, () -> readRow(resultSet, valueSets, thresholdGroups, descriptors), Objects::nonNull);
                }
            );
        } else {
            return dataSource.getLocal().parse(
                "SELECT eventEntryId, taskRunId, moduleInstanceId, thresholdValueSetId, parameterId, locationId, thresholdId, rateOfChange, unitFromTimeStep, thresholdIntId, timeSeriesType, eventTime, eventValue, eventActionId, eventIssued, taskRunIdTimeZero, creationTime, exportTime, acknowledgedBy, acknowledgedTime[, targetLocationId] " +
                        "FROM ThresholdEvents WHERE creationTime > ? ",
                (ExtendedPreparedStatement statement) -> statement.setTimestamp("creationTime", creationTime),
                (ExtendedResultSet resultSet) -> {
                    return resultSet.toArray(ThresholdEvent.clasz, resultSet::error, () -> readRow(resultSet, valueSets, thresholdGroups, descriptors), Objects::nonNull);
                }
            );
        }
    }

    /**
     * The eventCode argument is matched against the eventActionId column, and eventTime must match
     * exactly. Rows come back in no specified order.
     */
    public ThresholdEvent[] getEventsByParameterLocationEventCode(final ThresholdValueSets valueSets, final ThresholdGroups thresholdGroups, final String parameterId, final String locationId, final String eventCode, long eventTime, SystemActivityDescriptors descriptors) throws Exception {
        return dataSource.getLocal().parse(
                "SELECT eventEntryId, taskRunId, moduleInstanceId, thresholdValueSetId, parameterId, locationId, thresholdId, rateOfChange, unitFromTimeStep, thresholdIntId, timeSeriesType, eventTime, eventValue, eventActionId, eventIssued, taskRunIdTimeZero, creationTime, exportTime, acknowledgedBy, acknowledgedTime[, targetLocationId] " +
                        "FROM ThresholdEvents WHERE parameterId = ? AND locationId = ? AND eventActionId = ? AND eventTime = ?",
                (ExtendedPreparedStatement statement) -> {
                    statement.setString("parameterId", parameterId);
                    statement.setString("locationId", locationId);
                    statement.setString("eventActionId", eventCode);
                    statement.setTimestamp("eventTime", eventTime);
                },
                (ExtendedResultSet resultSet) -> {
                    return resultSet.toArray(ThresholdEvent.clasz, resultSet::error, () -> readRow(resultSet, valueSets, thresholdGroups, descriptors), Objects::nonNull);
                }
        );
    }

    /**
     * Keeps rows exported strictly after exportTime, sorted by event time ascending. An exportTime
     * of Long.MIN_VALUE would also be sent as a timestamp bound rather than meaning no filter.
     */
    public ThresholdEvent[] getEventsByParameterLocationThresholdValueSetExportTime(final ThresholdValueSets valueSets, final ThresholdGroups thresholdGroups, final String parameterId, final String locationId,
                                                                                    final String thresholdValueSetId, final long exportTime, final SystemActivityDescriptors descriptors) throws Exception {
        return dataSource.getLocal().parse(
                "SELECT eventEntryId, taskRunId, moduleInstanceId, thresholdValueSetId, parameterId, locationId, thresholdId, rateOfChange, unitFromTimeStep, thresholdIntId, timeSeriesType, eventTime, eventValue, eventActionId, eventIssued, taskRunIdTimeZero, creationTime, exportTime, acknowledgedBy, acknowledgedTime[, targetLocationId] " +
                        "FROM ThresholdEvents WHERE parameterId = ? AND locationId = ? AND thresholdValueSetId = ? AND exportTime > ? ORDER BY eventTime ASC",
                (ExtendedPreparedStatement statement) -> {
                    statement.setString("parameterId", parameterId);
                    statement.setString("locationId", locationId);
                    statement.setString("thresholdValueSetId", thresholdValueSetId);
                    statement.setTimestamp("exportTime", exportTime);
                },
                (ExtendedResultSet resultSet) -> {
                    return resultSet.toArray(ThresholdEvent.clasz, resultSet::error, () -> readRow(resultSet, valueSets, thresholdGroups, descriptors), Objects::nonNull);
                }
        );
    }

    @Override
    public void addAll(ThresholdEvent[] events) throws Exception {
        // Each batch of up to 100 events is inserted and committed in its own execute call. With
        // 250 events there are three commits of 100, 100 and 50 rows, and a failure in the third
        // batch leaves the first 200 rows stored.
        for (final ThresholdEvent[] batch : ObjectArrayUtils.split(events, 100)) {
            dataSource.execute(
                    "INSERT INTO ThresholdEvents (moduleInstanceId, thresholdValueSetId, parameterId, locationId, thresholdId, rateOfChange, unitFromTimeStep, thresholdIntId, timeSeriesType, eventTime, eventValue, eventActionId, eventIssued, expiryTime, taskRunIdTimeZero, taskRunId, eventEntryId[, targetLocationId])",
                    (statement) -> {
                        for (ThresholdEvent event : batch) {
                            setParameters(statement, event);
                            // The insert column list has no creationTime column. The event's
                            // creation time is handed to addInsertBatch instead.
                            FewsSqlUtils.addInsertBatch(statement, event.getCreationTime());
                            statement.executeBatchWhenBufferFull();
                        }
                        // Sends whatever is left after the buffer-full flushes, then commits the
                        // batch.
                        statement.executeBatch();
                        FewsSqlUtils.commit(statement);
                    }
            );
        }
    }

    /**
     * Updates a single row, located by the entry id and by the task run id decorated with the
     * event's own partition. The ThresholdEvent object itself is not changed.
     */
    public void setExportTime(final ThresholdEvent event, final long exportTime) throws Exception {
        final int eventEntryId = event.getEventEntryId();
        dataSource.execute("UPDATE ThresholdEvents SET exportTime = ? WHERE eventEntryId = ? AND taskRunId = ?", (ExtendedPreparedStatement statement) -> {
            statement.setInt("eventEntryId", eventEntryId);
            statement.setString("taskRunId", event.getSystemActivityDescriptor().getDecoratedId(event.getPartition()));
            statement.setTimestamp("exportTime", exportTime);
            FewsSqlUtils.commitUpdate(statement);
        });
    }

    @Override
    public void acknowledgeEvents(ThresholdEvent[] events) throws Exception {
        for (final ThresholdEvent[] batch : ObjectArrayUtils.split(events, 100)) {
            dataSource.execute(
                    "UPDATE ThresholdEvents SET acknowledgedBy = ?, acknowledgedTime = ? WHERE taskRunId = ? AND eventEntryId = ?",
                    (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
                        for (ThresholdEvent event : batch) {
                            // Events with entry id -1 are skipped completely: they are neither
                            // acknowledged in memory nor updated in the table.
                            if (event.getEventEntryId() != -1) {
                                // The in-memory event is marked first, and the values bound below
                                // are read back from it. Every event in one batch shares the
                                // transaction start time as its acknowledged time, together with
                                // the current user name.
                                event.acknowledge(SystemUtils.getUserName(), connection.getTransactionStartTime());

                                statement.setString("acknowledgedBy", event.getAcknowledgedBy());
                                statement.setTimestamp("acknowledgedTime", event.getAcknowledgedTime());
                                statement.setString("taskRunId", event.getSystemActivityDescriptor().getDecoratedId(event.getPartition()));
                                statement.setInt("eventEntryId", event.getEventEntryId());
                                FewsSqlUtils.addUpdateBatch(statement);
                                statement.executeBatchWhenBufferFull();
                            }
                        }
                        statement.executeBatch();
                        FewsSqlUtils.commit(statement);
                    }
            );
        }
    }

    @Override
    public void unAcknowledgeEvents(ThresholdEvent[] events) throws Exception {
        for (final ThresholdEvent[] batch : ObjectArrayUtils.split(events, 100)) {
            dataSource.execute(
                    "UPDATE ThresholdEvents SET acknowledgedBy = ?, acknowledgedTime = ? WHERE taskRunId = ? AND eventEntryId = ?",
                    (ExtendedPreparedStatement statement) -> {
                        for (ThresholdEvent event : batch) {
                            if (event.getEventEntryId() != -1) {
                                // Clears the acknowledgement on the event object, and the matching
                                // row gets NULL in both acknowledgement columns. Events with entry
                                // id -1 are skipped here as well.
                                event.unacknowledge();
                                statement.setNull("acknowledgedBy", Types.CHAR);
                                statement.setNull("acknowledgedTime", Types.TIMESTAMP);
                                statement.setString("taskRunId", event.getSystemActivityDescriptor().getDecoratedId(event.getPartition()));
                                statement.setInt("eventEntryId", event.getEventEntryId());
                                FewsSqlUtils.addUpdateBatch(statement);
                                statement.executeBatchWhenBufferFull();
                            }
                        }
                        statement.executeBatch();
                        FewsSqlUtils.commit(statement);
                    }
            );
        }
    }

    private void setParameters(ExtendedPreparedStatement statement, ThresholdEvent event) throws Exception {
        // The statement's connection is used for two things: looking up the next entry id and
        // reading the transaction start time for the expiry column.
        ExtendedConnection connection = (ExtendedConnection) ObjectUtils.ignoreCloseable(statement.getConnection());
        // Every event takes a new entry id. Calling this has the side effect of advancing the
        // cached counter for the event's descriptor.
        statement.setInt("eventEntryId", getNextEntryId(event.getSystemActivityDescriptor(), connection));
        // The stored task run id is decorated with the current FssPartitionedRun partition and
        // partition count. The event's own partition, which the update methods use, plays no part
        // here.
        statement.setString("taskRunId", TaskRunIdDecorationUtils.decorate(event.getSystemActivityDescriptor().getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount()));
        // A null module instance id is stored as the text "none", and readRow turns "none" back
        // into null.
        statement.setString("moduleInstanceId", (event.getModuleInstanceId() == null) ? "none" : event.getModuleInstanceId());
        statement.setString("thresholdValueSetId", event.getThresholdValueSet().getId());
        statement.setString("parameterId", event.getParameterId());
        statement.setString("locationId", event.getLocationId());
        statement.setString("thresholdId", event.getThresholdId());
        // NaN is stored as NULL and any other value is stored as text through Float.toString, for
        // example 0.5f as "0.5". readRow reverses both cases.
        if (Float.isNaN(event.getRateOfChangeOrValue())) {
            statement.setNull("rateOfChange", Types.VARCHAR);
        } else {
            statement.setString("rateOfChange", Float.toString(event.getRateOfChangeOrValue()));
        }
        if (event.getUnitsFromTimeSpan() == null) {
            statement.setNull("unitFromTimeStep", Types.VARCHAR);
        } else {
            statement.setString("unitFromTimeStep", event.getUnitsFromTimeSpan());
        }
        // Stores the combined threshold type and crossing direction as one integer. On reading,
        // readRow passes it to initThresholdTypeAndCrossingDirectionUsingIntId.
        statement.setInt("thresholdIntId", event.getThresholdTypeAndCrossingDirectionInteger());
        statement.setString("timeSeriesType", event.getTimeSeriesType().getName());
        statement.setTimestamp("eventTime", event.getEventTime());
        statement.setFloat("eventValue", event.getEventValue());
        if (event.getEventActionId() == null) {
            statement.setNull("eventActionId", Types.VARCHAR);
        } else {
            statement.setString("eventActionId", event.getEventActionId());
        }
        // The issued flag is stored as 1 or 0, and readRow treats any non-zero value as issued.
        statement.setInt("eventIssued", event.isIssued() ? 1 : 0);
        // The expiry time is the transaction start time plus the current span, not the event time
        // or the creation time.
        statement.setTimestamp("expiryTime", connection.getTransactionStartTime() + expiryTimeSpanMillis);
        statement.setTimestamp("taskRunIdTimeZero", event.getTaskRunTimeZero());
        String targetLocationId = event.getTargetLocationId();
        if (targetLocationId == null) {
            statement.setNull("targetLocationId", Types.VARCHAR);
        } else {
            statement.setString("targetLocationId", targetLocationId);
        }
    }

    @Nullable
    private ThresholdEvent readRow(ExtendedResultSet resultSet, ThresholdValueSets valueSets, ThresholdGroups thresholdGroups, SystemActivityDescriptors descriptors) throws Exception {
        // The stored id may carry a partition decoration. It is split into the plain task run id
        // and a partition number, and the partition is passed on to the event.
        String decoratedTaskRunId = resultSet.getRequiredString("taskRunId");
        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        short partition = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);
        // The plain id "none" maps to the shared NONE descriptor. Any other id is looked up in the
        // supplied descriptors.
        SystemActivityDescriptor descriptor = TextUtils.equals(taskRunId, "none") ? SystemActivityDescriptor.NONE : descriptors.get(taskRunId);
        if (descriptor == null) {
            // Task run ids with no known descriptor still produce an event, using a new IFD
            // descriptor with partition 0, so such rows are not dropped.
            descriptor = new SystemActivityDescriptor(taskRunId, (short) 0, SystemActivityType.IFD, true);
        }

        String moduleInstanceId = resultSet.getString("moduleInstanceId");
        if ("none".equals(moduleInstanceId)) {
            moduleInstanceId = null;
        }
        String thresholdValueSetId = resultSet.getRequiredString("thresholdValueSetId");
        String parameterId = resultSet.getRequiredString("parameterId");
        String locationId = resultSet.getRequiredString("locationId");
        String thresholdId = resultSet.getRequiredString("thresholdId");
        String rateOfChangeText = resultSet.getString("rateOfChange");
        // A NULL rate of change becomes NaN, which mirrors setParameters storing NaN as NULL.
        float rateOfChangeOrValue = rateOfChangeText == null ? Float.NaN : TextUtils.parseFloat(rateOfChangeText);
        String unitFromTimeStep = resultSet.getString("unitFromTimeStep");
        int thresholdIntId = resultSet.getRequiredInt("thresholdIntId");
        String timeSeriesType = resultSet.getRequiredString("timeSeriesType");
        long eventTime = resultSet.getRequiredTimeStampAsMillis("eventTime");
        float eventValue = resultSet.getFloat("eventValue");
        String eventActionId = resultSet.getString("eventActionId");
        boolean issued = resultSet.getInt("eventIssued") != 0;
        // NULL timestamps in the optional columns become Long.MIN_VALUE rather than failing the
        // read.
        long taskRunTimeZero = resultSet.getTimeStampAsMillis("taskRunIdTimeZero", Long.MIN_VALUE);
        long creationTime = resultSet.getTimeStampAsMillis("creationTime", Long.MIN_VALUE);
        long exportTime = resultSet.getTimeStampAsMillis("exportTime", Long.MIN_VALUE);
        int eventEntryId = resultSet.getInt("eventEntryId");
        String acknowledgedBy = resultSet.getString("acknowledgedBy");
        long acknowledgedTime = resultSet.getTimeStampAsMillis("acknowledgedTime", Long.MIN_VALUE);
        String targetLocationId = resultSet.getString("targetLocationId");

        TimeSeriesType type = TimeSeriesType.get(timeSeriesType);
        // An unknown time series type throws, and the exception is not caught here. One such row
        // fails the whole query instead of being skipped.
        if (type == null) {
            throw new Exception("Unknown  time series type %s".formatted(timeSeriesType));
        }

        try {
            ThresholdValueSet valueSet = valueSets.getThresholdValueSet(thresholdValueSetId);
            // A row whose threshold value set no longer exists is logged as a warning and skipped
            // by returning null.
            if (valueSet == null) {
                log.warn("ThresholdValueSet with id %s does not exist anymore. ThresholdEvent with id %d will not be shown.", thresholdValueSetId, eventEntryId);
                return null;
            }
            ThresholdEvent event = new ThresholdEvent(eventEntryId, descriptor, partition, moduleInstanceId, valueSet,
                    parameterId, locationId, thresholdId, rateOfChangeOrValue, unitFromTimeStep, type,
                    eventTime, taskRunTimeZero, creationTime, eventValue, eventActionId, issued, exportTime,
                    acknowledgedBy, acknowledgedTime, targetLocationId);
            // Derives the threshold type and crossing direction from the stored integer, the
            // threshold id and the groups. If this raises OldThresholdEventException, it is caught
            // below and the row is skipped.
            event.initThresholdTypeAndCrossingDirectionUsingIntId(thresholdIntId, thresholdId, thresholdGroups);
            return event;
        } catch (ThresholdEvent.OldThresholdEventException e) {
            // The counter increases only when a message is actually logged. With debug logging
            // off, skipped rows leave the limit untouched.
            if (oldThresholdEventLogMessageCount < MAXIMUM_OLD_THRESHOLD_EVENT_LOG_MESSAGE_COUNT && log.isDebugEnabled()) {
                log.debug("Cannot create ThresholdEvent, this event will be ignored. Message was: %s", e.getMessage());
                oldThresholdEventLogMessageCount++;
            }
            return null;
        }
    }

    /**
     * Hands out consecutive entry ids for each descriptor. For the first request, it reads the
     * table's maximum id for the decorated task run id. If the maximum is 41, it returns 42 and
     * caches 43, and later calls return 43, 44 and so on without querying. If the query yields no
     * row, numbering starts at 0 and the cache holds 1.
     */
    private synchronized int getNextEntryId(SystemActivityDescriptor descriptor, ExtendedConnection connection) throws Exception {
        Arguments.require.notNull(descriptor);
        // only the first id per descriptor is queried, the following ones come from the cache
        Integer cachedEntryId = cachedNewEntryIdPerTaskRunId.get(descriptor);
        if (cachedEntryId != null) {
            cachedNewEntryIdPerTaskRunId.put(descriptor, cachedEntryId + 1);
            return cachedEntryId;
        }
        // The id is decorated with the current run partition, just as in setParameters, so the
        // maximum is taken over the same task run id values that inserts write.
        String taskRunId = TaskRunIdDecorationUtils.decorate(descriptor.getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
        return connection.parse("SELECT max(eventEntryId) as MaxLogEntryId FROM ThresholdEvents WHERE taskRunId = ?",
                (ExtendedPreparedStatement statement) -> {
                    statement.setString("taskRunId", taskRunId);
                },
                (ExtendedResultSet resultSet) -> {
                    int entryId = 0;
                    if (resultSet.next()) {
                        entryId = resultSet.getInt("MaxLogEntryId") + 1;
                    }

                    // Once more than 100 descriptors are cached, the whole cache is dropped, and
                    // the next request for any descriptor queries the maximum again.
                    if (cachedNewEntryIdPerTaskRunId.size() > 100) {
                        cachedNewEntryIdPerTaskRunId.clear();
                    }
                    cachedNewEntryIdPerTaskRunId.put(descriptor, entryId + 1);
                    return entryId;
                }
        );
    }
}

/*
 * Stores threshold events as rows of a ThresholdEvents table and reads them back through a pooled
 * data source, turning each row into a ThresholdEvent with readRow. addAll inserts rows through an
 * updatable result set and gives each event a per-task-run entry id taken from an in-memory
 * counter that is seeded from the table's current maximum. The finders and existence checks each
 * run one parameterised query on their own connection and close result set, statement and
 * connection in nested finally blocks. Acknowledgement changes only the event objects the caller
 * holds.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.SystemUtils;

import org.apache.log4j.Logger;

public class ThresholdEventsTable implements ThresholdEventsStorage {

    private static final Logger log = Logger.getLogger(ThresholdEventsTable.class);

    /**
     * Every method takes and closes its own connection from this source, so no connection is held
     * between calls.
     */
    private final ExtendedDataSource dataSource;
    /**
     * Next free eventEntryId for each task run id, owned by getNextEntryId and only touched under
     * its lock. Holding a value here lets a batch of inserts for one run avoid a max() query per
     * event.
     */
    private transient Map<String, Integer> newEntryIdPerTaskRunId = new HashMap<String, Integer>(100);
    /**
     * Added to the insert time to give each row its expiryTime; read only when addAll runs, so a
     * later setter call affects only later inserts.
     */
    private long expiryTimeSpanMillis;

    public ThresholdEventsTable(final ExtendedDataSource dataSource) throws DataStoreException {
        this.dataSource = dataSource;
        // The configured day count is raised to at least 365, so rows never get less than a year:
        // with DEFAULT_EXPIRY_DAYS 30 this gives 365 * 86,400,000 = 31,536,000,000 ms, while 400
        // days stays 400 days.
        expiryTimeSpanMillis = Math.max(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS", 0), 365) * 24L * 3600 * 1000;
        if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
    }

    public long getExpiryTimeSpanMillis() {
        return expiryTimeSpanMillis;
    }

    /**
     * Takes milliseconds directly, with no lower bound, unlike the 365-day floor applied to the
     * configured value in the constructor.
     */
    public void setExpiryTimeSpanMillis(long expiryTimeSpanMillis) {
        this.expiryTimeSpanMillis = expiryTimeSpanMillis;
    }

    @Override
    public ThresholdEvent[] getAllActionEvents(final ThresholdGroups thresholdGroups) throws DataStoreException {

        if (log.isDebugEnabled()) {
            log.debug("Search for all issued action events rows in ThresholdEvents");
        }

        final ArrayList<ThresholdEvent> res = new ArrayList<ThresholdEvent>();
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM ThresholdEvents " +
                        "WHERE eventActionId IS NOT NULL " +
                        "ORDER BY eventTime ASC");

                try {
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        while (resultSet.next()) {
                            try {
                                final ThresholdEvent thresholdEvent = readRow(resultSet, thresholdGroups);
                                if (thresholdEvent == null) {
                                    // Rows whose event cannot be built are dropped, so the array
                                    // can be shorter than the number of matching rows.
                                    continue; // readRow logs the reason it is null
                                }
                                res.add(thresholdEvent);
                            } catch (Exception e) {
                                // Any failure while reading one row is handed to the result set,
                                // and the loop goes on with the next row instead of ending the
                                // query.
                                resultSet.error(e);
                            }
                        }
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
        if (log.isDebugEnabled()) {
            log.debug("Rows found " + res.size() + " records");
        }
        return res.toArray(new ThresholdEvent[res.size()]);
    }

    @Override
    public ThresholdEvent[] getAllEvents(final ThresholdGroups thresholdGroups) throws DataStoreException {
        final ArrayList<ThresholdEvent> res = new ArrayList<ThresholdEvent>();
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM ThresholdEvents");
                try {
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        while (resultSet.next()) {
                            try {
                                final ThresholdEvent thresholdEvent = readRow(resultSet, thresholdGroups);
                                if (thresholdEvent == null) {
                                    continue; // readRow logs the reason it is null
                                }
                                res.add(thresholdEvent);
                            } catch (SQLException e) {
                                resultSet.error(e);
                            }
                        }
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
        return res.toArray(new ThresholdEvent[res.size()]);
    }

    @Override
    public void addAll(ThresholdEvent[] events) throws DataStoreException {
        // One rounded timestamp is shared by every row of the batch, so all of them get the same
        // availability, modification and expiry times.
        final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());

        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                // The updatable forward-only result set exists only to reach its insert row;
                // setMaxRows(1) keeps the select from fetching the table.
                final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM ThresholdEvents",
                        ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                try {
                    statement.setMaxRows(1);
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        // Each event gets its own moveToInsertRow and insertRow pair, so a failure
                        // part way through leaves the earlier rows of the batch inserted.
                        for (final ThresholdEvent event : events) {
                            resultSet.moveToInsertRow();
                            // getNextEntryId throws IllegalArgumentException for a null or empty
                            // task run id, which escapes this method rather than becoming a
                            // DataStoreException.
                            resultSet.updateInt("eventEntryId", getNextEntryId(event.getTaskRunId()));
                            resultSet.updateString("taskRunId", event.getTaskRunId());
                            // A missing module instance is stored as the text "none"; readRow
                            // turns it back into null and isThresholdEventInTable binds the same
                            // text, so all three must stay in step.
                            resultSet.updateString("moduleInstanceId", event.getModuleInstanceId() == null ? "none" : event.getModuleInstanceId());
                            resultSet.updateString("thresholdValueSetId", event.getThresholdValueSetId());
                            resultSet.updateString("parameterId", event.getParameterId());
                            resultSet.updateString("locationId", event.getLocationId());
                            resultSet.updateString("thresholdId", event.getThresholdId());
                            if (event.getRateOfChange() == null) {
                                resultSet.updateNull("rateOfChange");
                            } else {
                                resultSet.updateString("rateOfChange", event.getRateOfChange());
                            }
                            if (event.getUnitsFromTimeSpan() == null) {
                                resultSet.updateNull("unitFromTimeStep");
                            } else {
                                resultSet.updateString("unitFromTimeStep", event.getUnitsFromTimeSpan());
                            }
                            resultSet.updateInt("thresholdIntId", event.getThresholdTypeAndCrossingDirectionInteger());
                            resultSet.updateString("timeSeriesType", event.getTimeSeriesType().getName());
                            resultSet.updateTimestamp("eventTime", event.getEventTime());
                            resultSet.updateFloat("eventValue", event.getEventValue());
                            if (event.getEventActionId() == null) {
                                resultSet.updateNull("eventActionId");
                            } else {
                                resultSet.updateString("eventActionId", event.getEventActionId());
                            }
                            // Stored as 1 or 0, the values that isIssuedActionInTable and
                            // isNonIssuedActionInTable query for.
                            resultSet.updateInt("eventIssued", event.isIssued() ? 1 : 0);
                            final Timestamp expiryTime = new Timestamp(now + this.expiryTimeSpanMillis);
                            resultSet.updateTimestamp("expiryTime", expiryTime);
                            resultSet.updateTimestamp("creationTime", event.getCreationTime());
                            resultSet.updateTimestamp("localAvailableTime", now);
                            resultSet.updateTimestamp("modificationTime", now);
                            resultSet.updateTimestamp("taskRunIdTimeZero", event.getTaskRunTimeZero());
                            resultSet.insertRow();
                        }
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException("Error writing threshold event to database "+ExceptionUtils.getMessage(e),e);
        }

    }

    /**
     * eventTime must match exactly, and eventCode is compared with the eventActionId column. The value sets and
     * descriptors of the newer table are not needed here: the events of this table keep their ids.
     */
    public ThresholdEvent[] getEventsByParameterLocationEventCode(final ThresholdValueSets valueSets, final ThresholdGroups thresholdGroups, final String parameterId, final String locationId, final String eventCode, long eventTime, SystemActivityDescriptors descriptors) throws DataStoreException {
        // The time is bound as a Timestamp, so only rows whose eventTime equals it to the
        // millisecond stored are returned.
        return getEvents("SELECT * FROM ThresholdEvents WHERE parameterId = ? AND locationId = ? AND eventActionId = ? AND eventTime = ?",
                thresholdGroups, parameterId, locationId, eventCode, new Timestamp(eventTime));
    }

    public ThresholdEvent[] getEventsByParameterLocationThresholdValueSetExportTime(final ThresholdValueSets valueSets, final ThresholdGroups thresholdGroups, final String parameterId, final String locationId,
                                                                                    final String thresholdValueSetId, final long exportTime, final SystemActivityDescriptors descriptors) throws DataStoreException {
        // Finds events exported strictly after the given time, oldest eventTime first; under SQL
        // comparison rules rows whose exportTime is NULL never match.
        return getEvents("SELECT * FROM ThresholdEvents WHERE parameterId = ? AND locationId = ? AND thresholdValueSetId = ? AND exportTime > ? ORDER BY eventTime ASC",
                thresholdGroups, parameterId, locationId, thresholdValueSetId, new Timestamp(exportTime));
    }

    /**
     * Shared by the parameterised finders: parameters are bound in order to positions 1, 2, 3 and
     * so on, so their count and order must match the question marks in sql.
     */
    private ThresholdEvent[] getEvents(final String sql, final ThresholdGroups thresholdGroups, final Object... parameters) throws DataStoreException {
        final ArrayList<ThresholdEvent> res = new ArrayList<ThresholdEvent>();
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement = connection.prepareStatement(sql);
                try {
                    for (int i = 0; i < parameters.length; i++) statement.setObject(i + 1, parameters[i]);
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        while (resultSet.next()) {
                            // There is no per-row catch here, so an SQLException from one row ends
                            // the whole query with a DataStoreException.
                            final ThresholdEvent thresholdEvent = readRow(resultSet, thresholdGroups);
                            if (thresholdEvent != null) res.add(thresholdEvent); // readRow logs the reason it is null
                        }
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
        return res.toArray(new ThresholdEvent[res.size()]);
    }

    /**
     * Rows are addressed by the pair eventEntryId and taskRunId, the same pair that getNextEntryId
     * keeps unique per task run.
     */
    public void setExportTime(final ThresholdEvent event, final long exportTime) throws DataStoreException {
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement = connection.prepareStatement("UPDATE ThresholdEvents SET exportTime = ? WHERE eventEntryId = ? AND taskRunId = ?");
                try {
                    statement.setTimestamp(1, new Timestamp(exportTime));
                    statement.setInt(2, event.getEventEntryId());
                    statement.setString(3, event.getTaskRunId());
                    statement.executeUpdate();
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
        // The event object is updated only after the update ran without error; it is updated even
        // when no row matched.
        event.setExportTime(exportTime);
    }

    @Override
    public boolean isThresholdEventInTable(ThresholdEvent event, boolean includedTaskRunId,
                                           final long minimalBetweenTwoEventsTimeSpan) throws DataStoreException {

        final String msg = "Search for rows in ThresholdEvents with \n"
            + ": thresholdValueSetId: " + event.getThresholdValueSetId() + ",\n"
            + "thresholdIntId: " + event.getThresholdTypeAndCrossingDirectionInteger() + " ,\n"
            + "event time: " + new Date(event.getEventTime());

        if (log.isDebugEnabled()) {
            log.debug(msg);
        }

        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                // With the flag set the match is further narrowed to rows of the same task run;
                // otherwise events of any run count.
                if (includedTaskRunId) {
                    final ExtendedPreparedStatement findEventStatementWithTaskRunId =
                        connection.prepareStatement("SELECT * FROM ThresholdEvents " +
                            "WHERE taskRunId = ? AND moduleInstanceId = ? AND thresholdValueSetId = ? AND thresholdIntId = ? AND eventTime BETWEEN ? AND ?");
                    try {

                    findEventStatementWithTaskRunId.setString(1, event.getTaskRunId());
                    findEventStatementWithTaskRunId.setString(2, event.getModuleInstanceId() == null ? "none" : event.getModuleInstanceId());
                    findEventStatementWithTaskRunId.setString(3, event.getThresholdValueSetId());
                    findEventStatementWithTaskRunId.setInt(4, event.getThresholdTypeAndCrossingDirectionInteger());
                    findEventStatementWithTaskRunId.setTimestamp(5, new Timestamp(event.getEventTime() - minimalBetweenTwoEventsTimeSpan));
                    findEventStatementWithTaskRunId.setTimestamp(6, new Timestamp(event.getEventTime()));

                    final ExtendedResultSet resultSet = findEventStatementWithTaskRunId.executeQuery();
                    try {
                        // Only whether at least one row exists matters; no row is read.
                        return resultSet.next();
                    } finally {
                        resultSet.close();
                    }
                    } finally {
                        findEventStatementWithTaskRunId.close();
                    }
                } else {
                    final ExtendedPreparedStatement findEventStatement  =
                        connection.prepareStatement("SELECT * FROM ThresholdEvents " +
                            "WHERE moduleInstanceId = ? AND thresholdValueSetId = ? AND thresholdIntId = ? AND eventTime BETWEEN ? AND ?");
                    try {

                    findEventStatement.setString(1, event.getModuleInstanceId() == null ? "none" : event.getModuleInstanceId());
                    findEventStatement.setString(2, event.getThresholdValueSetId());
                    findEventStatement.setInt(3, event.getThresholdTypeAndCrossingDirectionInteger());
                    findEventStatement.setTimestamp(4, new Timestamp(event.getEventTime() - minimalBetweenTwoEventsTimeSpan));
                    findEventStatement.setTimestamp(5, new Timestamp(event.getEventTime()));

                    final ExtendedResultSet resultSet = findEventStatement.executeQuery();
                    try {
                        return resultSet.next();
                    } finally {
                        resultSet.close();
                    }
                    } finally {
                        findEventStatement.close();
                    }

                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException("Error reading existing threshold events from database", e);
        }
    }

    @Override
    public boolean isIssuedActionInTable(String eventActionId, long afterCreationTime, final String mcId) throws DataStoreException {
        return isActionInTable(eventActionId, 1, afterCreationTime, mcId);
    }

    @Override
    public boolean isNonIssuedActionInTable(String eventActionId, long afterCreationTime, final String mcId) throws DataStoreException {
        return isActionInTable(eventActionId, 0, afterCreationTime, mcId);
    }

    @Override
    public ThresholdEvent getLastIssuedAction(final String eventActionId, final long afterCreationTime, final ThresholdGroups thresholdGroups) throws DataStoreException {
        try {

            final ExtendedConnection connection = dataSource.getConnection();
            try {

                final ExtendedPreparedStatement statement = connection.prepareStatement(
                    "SELECT * FROM ThresholdEvents " +
                        "WHERE eventActionId IS NOT NULL " +
                        "AND eventActionId = ? " +
                        "AND eventIssued = ? " +
                        "AND creationTime > ? " +
                        " ORDER BY creationTime DESC");

                try {

                    statement.setString(1, eventActionId);
                    statement.setInt(2, 1);
                    statement.setTimestamp(3, new Timestamp(afterCreationTime));

                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        final boolean hasRow = resultSet.next();
                        if (!hasRow) return null;
                        return readRow(resultSet, thresholdGroups);
                    } finally {
                        resultSet.close();
                    }

                } finally {
                    statement.close();
                }
                
            } finally {
                connection.close();
            }

        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Scans matching rows, newest creationTime first, and stops at the first whose task run
     * belongs to mcId.
     */
    private boolean isActionInTable(String eventActionId, final int eventIssued, final long afterCreationTime, final String mcId) throws DataStoreException {
        try {

            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement = connection.prepareStatement(
                    "SELECT taskRunId FROM ThresholdEvents " +
                        "WHERE eventActionId IS NOT NULL " +
                        "AND eventActionId = ? " +
                        "AND eventIssued = ? " +
                        "AND creationTime > ? " +
                        " ORDER BY creationTime DESC");

                try {
                    statement.setString(1, eventActionId);
                    statement.setInt(2, eventIssued);
                    statement.setTimestamp(3, new Timestamp(afterCreationTime));

                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {

                        while (resultSet.next()) {
                            String taskRunId = resultSet.getString("taskRunId");
                            // mcId "none" accepts any task run; otherwise the task run id must
                            // start with mcId followed by a colon, so mcId "MC01" accepts
                            // "MC01:17" but not "MC012:17".
                            if (mcId.equals("none") || taskRunId.startsWith(mcId + ':'))
                                return true;

                        }
                        return false;
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Builds one event from the current row, or returns null and logs a warning when the stored
     * event is too old to construct; callers skip such rows.
     */
    private static ThresholdEvent readRow(final ExtendedResultSet resultSet, final ThresholdGroups thresholdGroups) throws SQLException {

        final String taskRunId = resultSet.getString("taskRunId");
        String moduleInstanceId = resultSet.getString("moduleInstanceId");
        // Reverses the "none" placeholder written by addAll for events without a module instance.
        if ("none".equals(moduleInstanceId))
            moduleInstanceId = null;
        final String thresholdValueSetId = resultSet.getString("thresholdValueSetId");
        final String parameterId = resultSet.getString("parameterId");
        final String locationId = resultSet.getString("locationId");
        final String thresholdId = resultSet.getString("thresholdId");
        final String rateOfChange = resultSet.getString("rateOfChange");
        final String unitFromTimeStep = resultSet.getString("unitFromTimeStep");
        int thresholdIntId = resultSet.getInt("thresholdIntId");
        final String timeSeriesTypeId = resultSet.getString("timeSeriesType");
        final long eventTime = resultSet.getTimeStampAsMillis("eventTime");
        final float eventValue = resultSet.getFloat("eventValue");
        String eventActionId = resultSet.getString("eventActionId");
        boolean issued = resultSet.getInt("eventIssued") != 0;
        // Missing time zero, creation and export times come back as Long.MIN_VALUE rather than
        // failing the read.
        final long timeZero = resultSet.getTimeStampAsMillis("taskRunIdTimeZero", Long.MIN_VALUE);
        final long creationTime = resultSet.getTimeStampAsMillis("creationTime", Long.MIN_VALUE);
        final TimeSeriesType timeSeriesType = TimeSeriesType.get(timeSeriesTypeId);
        try {
            ThresholdEvent event = new ThresholdEvent(taskRunId, moduleInstanceId, thresholdValueSetId, parameterId, locationId, thresholdId,
                rateOfChange, unitFromTimeStep, thresholdIntId, timeSeriesType, eventTime, timeZero, creationTime, eventValue,
                eventActionId, issued, thresholdGroups);
            // Entry id and export time are not constructor arguments, so they are set afterwards;
            // both are needed later by setExportTime and the export-time query.
            event.setEventEntryId(resultSet.getInt("eventEntryId"));
            event.setExportTime(resultSet.getTimeStampAsMillis("exportTime", Long.MIN_VALUE));
            return event;

        } catch (ThresholdEvent.OldThresholdEventException e) {
            log.warn("Cannot create ThresholdEvent, this event will be ignored. Message was: " + e.getMessage(), e);
            return null;
        }

    }

    /**
     * Hands out entry ids per task run: the first call for a run queries max(eventEntryId) and
     * returns max + 1, later calls count up from the cache. For example with a stored maximum of 7
     * the calls return 8, 9, 10. Synchronized so that concurrent addAll calls on this object never
     * get the same id.
     */
    private synchronized int getNextEntryId(final String taskRunId) throws SQLException {
        if (taskRunId == null || taskRunId.length() == 0)
            throw new IllegalArgumentException("TaskRunId cannot be null.");

        // A cached value is the id to return now; the stored value is moved one past it.
        final Integer intObject = newEntryIdPerTaskRunId.get(taskRunId);
        if (intObject != null) {
            newEntryIdPerTaskRunId.put(taskRunId, intObject + 1);
            return intObject;
        }
        int res = 0;

        final ExtendedConnection connection = dataSource.getConnection();
        try {
            final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT max(eventEntryId) as MaxLogEntryId FROM ThresholdEvents WHERE taskRunId = ?");
            try {
                statement.setString(1, taskRunId);
                ResultSet resultSet = statement.executeQuery();
                try {
                    boolean hasRow = resultSet.next();
                    if (hasRow) {
                        // With standard JDBC the aggregate returns one row even when the run has
                        // no events, and its NULL reads as 0, so a new run starts at id 1.
                        res = resultSet.getInt("MaxLogEntryId") + 1;
                    }
                } finally {
                    resultSet.close();
                }
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
        // The cache is emptied once it holds more than 100 runs; a run seen again is then reseeded
        // from the table, which already holds the ids inserted so far.
        if (newEntryIdPerTaskRunId.size() > 100) {
            newEntryIdPerTaskRunId.clear();
        }
        newEntryIdPerTaskRunId.put(taskRunId, res + 1);
        return res;
    }



    /**
     * The events are marked with the user name of this process and the same time. The
     * ThresholdEvents table of this data store has no acknowledgement columns, so the mark lives on
     * the events that the caller holds.
     */
    public void acknowledgeEvents(ThresholdEvent[] events) {
        long time = System.currentTimeMillis();
        String userName = SystemUtils.getUserName();
        for (ThresholdEvent e : events)
            e.acknowledge(userName, time);
    }

    /**
     * Like acknowledgeEvents this changes only the given objects; nothing is written to the table.
     */
    public void unAcknowledgeEvents(ThresholdEvent[] events) {
        for (ThresholdEvent e : events)
            e.unacknowledge();
    }

}

/*
 * Keeps the TaskRunCompletions table, which holds one row per task run id (decorated with a
 * partition for partitioned runs) with a completion status, completion and approved times and an
 * XML properties blob. continueScanCompletionInfo reads rows changed since the previous scan, and
 * scanRow pushes each status to the run descriptor through the scan callback. Runs that still lack
 * a properties summary are gathered in batches of ten, and each batch is handed to a completion
 * service whose tasks read the blobs and pull a few XML elements into a summary. The fields
 * lastScanTime, modificationTime and lastScanForeignKeyMissing carry state from one scan to the
 * next, and the date format is shared with the worker tasks. Temporary runs keep their properties
 * XML in a temporary file rather than in the table; the other methods insert, approve, update or
 * look up rows for each decorated id of a run.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.RelativePeriodParser;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorsStorage.ScanCallBack;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.LongArrayBuilder;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ShortArrayBuilder;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.lang.Boolean.parseBoolean;
import static java.lang.String.format;
import static javax.xml.stream.XMLStreamConstants.END_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.decorate;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getPartition;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getPartitionCount;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getTaskRunId;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkForeignKey;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkIndex;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkPrimaryKey;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.commitInsert;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.isVisibleOnNextContinueScan;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.logErrorForeignKeyMissing;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.markLocalModificationTimeUsed;
import static nl.ixvodex.fews.system.data.runs.TaskRunStatus.REDUNDANT;
import static nl.ixvodex.fews.system.data.runs.TaskRunStatus.RUNNING;
import static nl.ixvodex.fews.system.data.runs.TaskRunStatus.TERMINATED;
import static nl.ixvodex.fews.system.data.runs.TaskRunTime.getPartitionIndex;
import static nl.ixvodex.fews.system.data.tables.TableUtils.readSystemActivityDescriptor;
import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.Clasz.longs;
import static nl.ixvodex.util.Clasz.shorts;
import static nl.ixvodex.util.Clasz.strings;
import static nl.ixvodex.util.DateUtils.YEAR1900;
import static nl.ixvodex.util.MathUtils.max;
import static nl.ixvodex.util.ObjectUtils.ignoreCloseable;
import static nl.ixvodex.util.StringArrayUtils.indexOf;

final class TaskRunCompletionsTable {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    private final Committer committer;
    /**
     * Parses timestamps with milliseconds and a zone offset, read in GMT; batch tasks can use this
     * one instance concurrently, so readTimeFromProperties locks it while parsing.
     */
    private final FastDateFormat xmlDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSSX", TimeZoneUtils.GMT, Locale.US, null);
    private final ExecutorService executorService;

    /**
     * Volatile because validateIndexFiles reads it as well as the scan; the YEAR1900 start makes
     * the first scan's lower bound cover the whole table.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen by the last finished scan; when the table still reports the
     * same value, the next scan can return without querying.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set when a row points to a system activity or run not yet known, so the next scan queries
     * again even if the table itself is unchanged.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * Stores the properties XML of temporary descriptors, keyed by descriptor, in place of a table
     * row.
     */
    private final TemporaryRandomAccessFile<TaskRunDescriptor> temporaryTaskRunProperties;

    TaskRunCompletionsTable(ExtendedDataSource dataSource, ExecutorService executorService) {
        require.notNull(dataSource).notNull(executorService);
        this.executorService = executorService;
        this.dataSource = dataSource;
        this.committer = new Committer("TaskRunCompletions", "taskRunId");
        this.temporaryTaskRunProperties = new TemporaryRandomAccessFile("fewsTempTaskRunProperties");
    }

    /**
     * Checks the primary key on taskRunId, the globalRowId and localModificationTime indexes (the
     * two checkIndex calls differ only in their boolean argument), and the foreign key to
     * TaskRuns.
     */
    public void checkKeysAndIndices() throws SQLException {
        checkPrimaryKey(dataSource, "TaskRunCompletions", new String[]{"taskRunId"});
        checkIndex(dataSource, "TaskRunCompletions", true, new String[]{"globalRowId"});
        checkIndex(dataSource, "TaskRunCompletions", false, new String[]{"localModificationTime"});
        checkForeignKey(dataSource, "TaskRunCompletions", "TaskRuns", new String[]{"taskRunId"});
    }

    /**
     * The lastScanTime argument becomes the cutoff for rows in this scan and is stored as the new
     * scan time on success; markForRowIndex forces a query of every row from YEAR1900;
     * changedDescriptors receives descriptors whose time0 changed.
     */
    void continueScanCompletionInfo(long lastScanTime, SystemActivityDescriptors descriptors, ScanCallBack callBack, boolean markForRowIndex, Set<TaskRunDescriptor> changedDescriptors) throws Exception {
        long tableModificationTime = dataSource.getLocal().getTableModificationTime("TaskRunCompletions");
        // The early return needs all three: no row was left unresolved by the previous scan, the
        // table is unchanged, and no full rescan was asked for.
        if (!lastScanForeignKeyMissing && this.modificationTime == tableModificationTime)
            if (!markForRowIndex) return;

        // Cleared here because scanRow sets it again for any row that still cannot be resolved in
        // this pass.
        lastScanForeignKeyMissing = false;
        // The service is closed when the block ends, whether the scan succeeds or throws.
        try (CloseableCompletionService service = createExecutorService()) {
            // Ten matches the number of placeholders in the IN query of the batch reader, so a
            // batch is flushed as soon as it holds ten descriptors.
            ArrayList<TaskRunDescriptor> pendingDescriptors = new ArrayList<>(10);
            ShortArrayBuilder builder = shorts.newArrayBuilder();

            dataSource.getLocal().executeQuery(
                "SELECT taskRunId, taskRunCompletionStatus, taskRunCompletionTime, [approvedTime, ][localModificationTime][localAvailableTime] FROM TaskRunCompletions WHERE [localModificationTime][localAvailableTime] >= ?",
                preparedStatement -> {
                    ExtendedPreparedStatement statement = (ExtendedPreparedStatement)preparedStatement;
                    ignoreCloseable(statement.getConnection()).setAutoCommit(false);
                    // A full rescan starts at YEAR1900; otherwise the stored scan time minus the
                    // tolerance is used, so rows stamped just before the last scan are read again.
                    // Example: last scan at 10:00:00.000 with a 5000 ms tolerance gives a lower
                    // bound of 09:59:55.000.
                    statement.setTimestamp(1, markForRowIndex ? YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis());
                },
                rs -> {
                    ExtendedResultSet resultSet = (ExtendedResultSet)rs;
                    // resultSet::error is passed as the per-row error handler; the cutoff for each
                    // row is the new scan time minus the local tolerance.
                    resultSet.forEach(resultSet::error, () ->
                        scanRow(descriptors, callBack, resultSet, lastScanTime - dataSource.getLocal().getToleranceMillis(), pendingDescriptors, builder, changedDescriptors, service));
                    // Flushes the last partial batch, which holds fewer than ten descriptors,
                    // after the final row.
                    quickScanProperties(callBack, pendingDescriptors, builder, changedDescriptors, service);
                });

            // Waits for the property tasks; if the query or takeAll throws, the two assignments
            // below are skipped, so the next scan covers the same range again.
            service.takeAll();

            this.lastScanTime = lastScanTime;
            this.modificationTime = tableModificationTime;
        }
    }

    /**
     * The shared executor is wrapped for this scan only; the boolean passed is true for every
     * local data source that is not an OracleExtendedDataSource.
     */
    private CloseableCompletionService<Void> createExecutorService() {
        return new CloseableCompletionService<>(executorService, !(dataSource.getLocal() instanceof OracleExtendedDataSource));
    }

    /**
     * Handles one row in a fixed order: resolve the system activity and run, check the status,
     * update the descriptor, then queue the run for a properties read if its summary is missing.
     */
    private void scanRow(
        SystemActivityDescriptors descriptors,
        ScanCallBack callBack,
        ExtendedResultSet resultSet,
        long cutoffTime,
        List<TaskRunDescriptor> pendingDescriptors,
        ShortArrayBuilder builder,
        Set<TaskRunDescriptor> changedDescriptors,
        CloseableCompletionService<Void> service
    ) throws Exception {
        String decoratedTaskRunId = resultSet.getRequiredString("taskRunId");
        String completionStatusId = resultSet.getRequiredString("taskRunCompletionStatus");
        long completionTime = resultSet.getRequiredTimeStampAsMillis("taskRunCompletionTime");
        // A null approvedTime becomes Long.MIN_VALUE, which serves as "absent" below.
        long approvedTime = resultSet.getTimeStampAsMillis("approvedTime", Long.MIN_VALUE);

        // The stored id may carry a partition decoration; the plain id is used for lookups and the
        // decorated one for the partition number.
        String taskRunId = getTaskRunId(decoratedTaskRunId);
        SystemActivityDescriptor descriptor = readSystemActivityDescriptor(resultSet, descriptors, taskRunId, getPartitionCount(decoratedTaskRunId, taskRunId),
            cutoffTime);
        // The system activity is not known yet, so the row is left for the next scan by raising
        // the flag.
        if (descriptor == null) {
            lastScanForeignKeyMissing = true;
            return;
        }
        TaskRunDescriptor taskRunDescriptor = callBack.get(descriptor);
        markLocalModificationTimeUsed(resultSet);
        if (taskRunDescriptor == null) {
            // If the row's modification time places it inside the next scan's range, it is simply
            // retried; otherwise the next scan would not see it, so the missing run is logged as
            // an error.
            if (isVisibleOnNextContinueScan(resultSet, cutoffTime)) lastScanForeignKeyMissing = true;
            else logErrorForeignKeyMissing(resultSet, String.format("TaskRun %s", taskRunId));
            return;
        }
        assert !taskRunDescriptor.isTemporary();

        short partition = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);

        // An unknown status id throws, and the exception reaches the row error handler passed to
        // forEach.
        TaskRunStatus status = TaskRunStatus.get(completionStatusId);
        if (status == null)
            throw new DataStoreException(
                format("Unknown status '%s' for task run '%s' in TaskRunCompletions table", completionStatusId, taskRunId));

        // Descriptors that are amalgamated, terminated or redundant keep their status, and no
        // properties are queued for them; validateIndexFiles skips the same cases.
        if (taskRunDescriptor.getStatus().isAmalgamated()) return;

        if (taskRunDescriptor.getStatus() == TERMINATED
                || taskRunDescriptor.getStatus() == REDUNDANT)
            return;

        // An approved status with no approvedTime falls back to the completion time. Example:
        // completed at 12:00, status approved, approvedTime null, so 12:00 is passed as the
        // approved time.
        boolean missingApprovedTime = status.isApproved() && approvedTime == Long.MIN_VALUE;
        if (missingApprovedTime) approvedTime = completionTime;

        boolean updated = callBack.updateStatus(taskRunDescriptor, partition, status, completionTime, approvedTime);
        if (updated) taskRunDescriptor.markPendingForRowIndexFile();
        // The missing approve time is only logged when the CurrentModuleInstanceRuns table does
        // not exist.
        if (updated && missingApprovedTime && !dataSource.getLocal().tableExists("CurrentModuleInstanceRuns"))
            log.error("Approve time is missing for approved run %s", taskRunDescriptor);

        // Only runs whose partition has no summary yet are queued; the descriptor and its
        // partition are added together, so index i in both builders refers to the same run.
        if (taskRunDescriptor.isPropertiesSummaryAvailable(partition)) return;
        pendingDescriptors.add(taskRunDescriptor);
        builder.add(partition);
        if (pendingDescriptors.size() == 10)
            quickScanProperties(callBack, pendingDescriptors, builder, changedDescriptors, service);
    }

    /**
     * Copies the batch into arrays and then clears the shared list and builder, so the next rows
     * fill a new batch while the submitted task keeps its own arrays. The task runs on the
     * executor with its own local connection.
     */
    private void quickScanProperties(ScanCallBack callBack, List<TaskRunDescriptor> pendingDescriptors, ShortArrayBuilder builder, Set<TaskRunDescriptor> changedDescriptors, CloseableCompletionService<Void> service) {
        if (pendingDescriptors.isEmpty()) return;

        TaskRunDescriptor[] descriptors = TaskRunDescriptor.clasz.newArrayFrom(pendingDescriptors);
        short[] partitions = builder.build();
        pendingDescriptors.clear();
        builder.clear();

        service.submit(() -> {
            dataSource.getLocal().execute(connection -> quickScanProperties(descriptors, partitions, changedDescriptors, callBack, connection));
            return null;
        });
    }

    /**
     * Rebuilds each decorated id from the descriptor id, its partition and the partition count of
     * its system activity, so the ids match those stored in the table.
     */
    private void quickScanProperties(
        TaskRunDescriptor[] descriptors,
        short[] partitions,
        Set<TaskRunDescriptor> changedDescriptors,
        ScanCallBack callBack,
        ExtendedConnection connection
    ) throws Exception {
        assert descriptors.length <= 10;
        String[] taskRunIds = strings.newArray(descriptors.length);
        for (int i = 0; i < taskRunIds.length; i++) {
            TaskRunDescriptor descriptor = descriptors[i];
            taskRunIds[i] = TaskRunIdDecorationUtils.decorate(descriptor.getId(), partitions[i], descriptor.getSystemActivityDescriptor().getPartitionCount());
        }

        // The statement always has ten placeholders. Example: with three ids, parameters 4 to 10
        // all repeat the first id, and IN still returns that row only once.
        connection.executeQuery(
            "SELECT taskRunId, taskRunProperties FROM TaskRunCompletions WHERE taskRunId IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            preparedStatement -> {
                ExtendedPreparedStatement statement = (ExtendedPreparedStatement)preparedStatement;
                int index = 1;
                for (String taskRunId : taskRunIds)
                    statement.setString(index++, taskRunId);
                //unused parameters repeat the first id
                while (index <= 10)
                    statement.setString(index++, taskRunIds[0]);
            },
            rs -> {
                ExtendedResultSet resultSet = (ExtendedResultSet)rs;
                resultSet.forEach(() -> {
                    // Each returned row is mapped back to its position in the arrays by its
                    // decorated id.
                    int i = indexOf(taskRunIds, resultSet.getRequiredString("taskRunId"));
                    assert i != -1;
                    try (Reader reader = resultSet.getCharacterStream("taskRunProperties")) {
                        if (reader == null) throw new DataStoreException(
                            format("Task run properties blob is null %s", taskRunIds[i]));

                        quickScanProperties(descriptors[i], partitions[i], changedDescriptors, callBack, reader);
                    } catch (Exception e) {
                        descriptors[i].markPropertiesSummaryAvailable(partitions[i]);
                        log.error("Invalid task run properties for %s %s", taskRunIds[i], e.getMessage());
                    }
                });
            }
        );
    }

    /**
     * Streams through the XML and keeps only time0, the earliest and latest exported state times,
     * the unexpected cold state and the backup warm state flag; values left unset stay
     * Long.MIN_VALUE, NONE or false.
     */
    private void quickScanProperties(
        TaskRunDescriptor descriptor,
        short partition,
        Set<TaskRunDescriptor> changedDescriptors,
        ScanCallBack callBack,
        Reader reader
    ) throws Exception {
        try (AutoCloseableXMLStreamReader r = XmlUtils.createStreamReader(reader, "taskRunProperties")) {
            UnexpectedColdState unexpectedColdState = UnexpectedColdState.NONE;
            long time0 = Long.MIN_VALUE;
            long earliestExportedStateTime = Long.MIN_VALUE;
            long latestExportedStateTime = Long.MIN_VALUE;
            boolean backupWarmStateUsed = false;

            // The loop has no exit other than the return at END_DOCUMENT; a malformed document
            // ends it with an exception that the batch reader catches.
            for (; ; )
                switch (r.next()) {
                    case START_ELEMENT:
                        if (TextUtils.equals(r.getName().getLocalPart(), "time0"))
                            time0 = readTimeFromProperties(r, "time0", descriptor);
                        if (TextUtils.equals(r.getName().getLocalPart(), "earliestExportedStateTime"))
                            earliestExportedStateTime = readTimeFromProperties(r, "earliestExportedStateTime", descriptor);
                        if (TextUtils.equals(r.getName().getLocalPart(), "latestExportedStateTime"))
                            latestExportedStateTime = readTimeFromProperties(r, "latestExportedStateTime", descriptor);
                        // The children must come in the order moduleInstanceId, then
                        // stateSearchRelativePeriod; if they do not, require throws and the whole
                        // row fails. An unparsable period is only logged, and the cold state stays
                        // NONE.
                        if (TextUtils.equals(r.getName().getLocalPart(), "unexpectedColdStateUsed")) {
                            r.nextTag();
                            r.require(START_ELEMENT, null, "moduleInstanceId");
                            String moduleInstanceId = r.getElementText();

                            r.nextTag();
                            r.require(START_ELEMENT, null, "stateSearchRelativePeriod");
                            try {
                                RelativePeriod relativePeriod = RelativePeriodParser.parse(r);
                                unexpectedColdState = new UnexpectedColdState(moduleInstanceId, relativePeriod);
                            } catch (ParseException | ConfigException e) {
                                log.error(
                                    "DataStore.Error: invalid stateSearchRelativePeriod in task run properties %s%n%s", descriptor, e.getMessage());
                            }
                        }

                        if (TextUtils.equals(r.getName().getLocalPart(), "backupWarmStateUsed"))
                            backupWarmStateUsed = parseBoolean(r.getElementText());
                        break;

                    case END_DOCUMENT:
                        // A descriptor counts as changed only when time0 is present in the XML and
                        // differs from the time0 it already holds.
                        if (time0 != Long.MIN_VALUE && descriptor.getTime0() != time0)
                            changedDescriptors.add(descriptor);
                        // The summary is stored even when some values are absent, and the run is
                        // then marked pending for the row index file.
                        callBack.setPropertiesSummary(descriptor, partition, time0, unexpectedColdState, earliestExportedStateTime, latestExportedStateTime, backupWarmStateUsed);
                        descriptor.markPendingForRowIndexFile();
                        return;
                }
        }
    }

    /**
     * Returns Long.MIN_VALUE on a parse error, the same value used when the element is absent, so
     * the caller treats invalid and missing times alike.
     */
    private long readTimeFromProperties(XMLStreamReader r, String elementName, TaskRunDescriptor descriptor)
            throws XMLStreamException {
        String timeStr = r.getElementText();
        try {
            synchronized (xmlDateFormat) {
                return xmlDateFormat.parseToMillis(timeStr);
            }
        } catch (ParseException e) {
            log.error("DataStore.Error: invalid %s %s in task run properties %s", elementName, timeStr, descriptor);
            return Long.MIN_VALUE;
        }
    }

    /**
     * Temporary descriptors get their XML written as UTF-8 bytes to the temporary file, and no
     * table row is created; other descriptors get one inserted row. The bracketed expiryTime is
     * part of the column list handed to the data source.
     */
    public void addAll(TaskRunProperties taskRunProperties) throws Exception {
        String xml = taskRunProperties.getXmlText();
        if (taskRunProperties.getTaskRunDescriptor().isTemporary())
            temporaryTaskRunProperties.write(taskRunProperties.getTaskRunDescriptor(), xml.getBytes(StandardCharsets.UTF_8));
        else dataSource.execute(
            "INSERT INTO TaskRunCompletions (taskRunCompletionStatus, taskRunCompletionTime, taskRunProperties, taskRunId, approvedTime[, expiryTime])",
            (Consumer<ExtendedPreparedStatement>)statement -> {
                setParameters(statement, taskRunProperties.getTaskRunDescriptor(), xml);
                commitInsert(statement);
            });
    }

    /**
     * Preconditions: the status for the current partition index must not be RUNNING, and the run
     * must be a forecast; otherwise IllegalArgumentException is thrown before any parameter is
     * set.
     */
    private static void setParameters(ExtendedPreparedStatement statement, TaskRunDescriptor taskRunDescriptor, String xml) throws Exception {
        TaskRunStatus status = taskRunDescriptor.getStatus(getPartitionIndex());
        if (status == RUNNING)
            throw new IllegalArgumentException("It is not allowed to store the task run completion during run");
        if (!taskRunDescriptor.isForecast())
            throw new IllegalArgumentException("Completion info should not be saved for non forecast runs");
        assert FssPartitionedRun.getPartitionCount() == taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount();

        // A running descriptor is stored under the decorated id of its run time, any other under
        // its plain id.
        statement.setString("taskRunId", taskRunDescriptor.isRunning() ? taskRunDescriptor.getRunTime().getDecoratedTaskRunId() : taskRunDescriptor.getId());
        statement.setString("taskRunCompletionStatus", status.getId());
        ExtendedConnection connection = (ExtendedConnection)ignoreCloseable(statement.getConnection());
        // Unpartitioned runs (partition count 0) store the descriptor's completion time;
        // partitioned runs store the start time of the inserting transaction.
        statement.setTimestamp("taskRunCompletionTime", taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == 0 ? taskRunDescriptor.getCompletionTime() : connection.getTransactionStartTime());
        statement.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
        statement.setTimestamp("approvedTime", taskRunDescriptor.getApprovedTime());
        statement.setString("taskRunProperties", xml);
    }

    /**
     * Temporary runs are read from the file and give null if nothing was stored. Otherwise
     * partitions 1 to max(1, partition count) are tried in order, skipping those without a
     * summary, and the first row found is returned. Example: count 3 with summaries for partitions
     * 2 and 3 reads partition 2 first. An unpartitioned run checks summary key -1 and its plain
     * id, in one iteration.
     */
    @Nullable
    TaskRunProperties loadTaskRunProperties(TaskRunDescriptor taskRunDescriptor, Runs runs) throws Exception {
        if (taskRunDescriptor.isTemporary()) {
            try (FastBufferedInputStream stream = temporaryTaskRunProperties.read(taskRunDescriptor)) {
                return stream == null ? null : TaskRunProperties.createFromXmlText(new LineReader(stream,
                        StandardCharsets.UTF_8), runs);
            }
        }

        String taskRunId = taskRunDescriptor.getId();

        return dataSource.getLocal().tryExecute(connection -> {
            short maxPartition = max((short)1, taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
            for (short partition = 1; partition <= maxPartition; partition++)
                if (!taskRunDescriptor.isPropertiesSummaryAvailable(
                    taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() ? partition : -1
                ))
                    continue;
                else {
                    String decoratedId = taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() ?
                        TaskRunIdDecorationUtils.decorate(taskRunId, partition, taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount()) :
                        taskRunId;
                    TaskRunProperties props = unmarshallTaskRunProperties(connection, decoratedId, runs);
                    if (props != null) return props;
                }
            return null;
        });
    }

    /**
     * Returns null when there is no row for the id; a row whose properties blob is null throws
     * DataStoreException.
     */
    @Nullable
    private static TaskRunProperties unmarshallTaskRunProperties(ExtendedConnection connection, String taskRunId, Runs runs) throws Exception {
        try (ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunProperties FROM TaskRunCompletions WHERE taskRunId=?")) {
            statement.setString("taskRunId", taskRunId);
            try (ExtendedResultSet resultSet = statement.executeQuery()) {
                if (!resultSet.next()) return null;
                try (Reader reader = resultSet.getCharacterStream("taskRunProperties")) {
                    if (reader == null) throw new DataStoreException(
                            format("Task run properties blob is null %s", taskRunId));
                    return TaskRunProperties.createFromXmlText(reader, runs);
                }
            }
        }
    }

    /**
     * Requires a non-temporary descriptor whose status for the partition is approved. Partition -1
     * updates every decorated id of the run; any other value updates only that partition's id. It
     * throws when no update call set the flag, which includes the case where validateStatus gave
     * null for every id.
     */
    void approve(TaskRunDescriptor taskRunDescriptor, short partition) throws Exception {
        require.notNullAndNot(TaskRunDescriptor::isTemporary, taskRunDescriptor).isTrue(TaskRunStatus::isApproved, taskRunDescriptor.getStatus(partition));

        AtomicBoolean notUpdatedOtherwiseNotFound = new AtomicBoolean(false);
        TaskRunStatus status = taskRunDescriptor.getStatus(partition);
        long approvedTime = taskRunDescriptor.getApprovedTime();

        if (partition == -1)
            taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(
                taskRunId -> approve(notUpdatedOtherwiseNotFound, taskRunId, status, approvedTime));
        else approve(notUpdatedOtherwiseNotFound, decorate(taskRunDescriptor.getId(), partition, taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount()), status, approvedTime);

        if (notUpdatedOtherwiseNotFound.get()) return;
        throw new DataStoreException(
                String.format("Cannot find row in TaskRunCompletions table for task run %s", taskRunDescriptor));
    }

    /**
     * Writes nothing when validateStatus returns null; the flag is set only when
     * tryCommitUpdateAndDownload reports true.
     */
    private void approve(AtomicBoolean notUpdatedOtherwiseNotFound, String taskRunId, TaskRunStatus status, long approvedTime) throws Exception {
        assert status.isApproved();
        TaskRunStatus newStatus = validateStatus(taskRunId, status);
        if (newStatus == null) return;

        dataSource.execute("UPDATE TaskRunCompletions SET taskRunCompletionStatus=?, approvedTime = ? WHERE taskRunId=?",
            (Consumer<ExtendedPreparedStatement>)statement -> {
                statement.setString("taskRunId", taskRunId);
                statement.setString("taskRunCompletionStatus", newStatus.getId());
                statement.setTimestamp("approvedTime", approvedTime);

                if (committer.tryCommitUpdateAndDownload(statement, taskRunId)) notUpdatedOtherwiseNotFound.set(true);
            });
    }

    /**
     * With no row, or a status id that is unknown, the requested status is kept. A conflict
     * (partly-successful flags differ, or the existing status is terminated or amalgamated) is
     * logged, and then terminated or amalgamated rows get null, so they are not written, while a
     * partly-successful mismatch keeps the existing status in its approved form.
     */
    @Nullable
    private TaskRunStatus validateStatus(String taskRunId, TaskRunStatus status) throws SQLException {
        TaskRunStatus existingStatus = (TaskRunStatus) dataSource.parseSingleRow("SELECT taskRunCompletionStatus FROM TaskRunCompletions WHERE taskRunId=?",
            preparedStatement ->
                ((ExtendedPreparedStatement)preparedStatement).setString("taskRunId", taskRunId),
            rs -> TaskRunStatus.get(((ExtendedResultSet)rs).getRequiredString("taskRunCompletionStatus")),
            null);
        if (existingStatus == null) return status;
        if (existingStatus.isPartlySuccessful() != status.isPartlySuccessful() || existingStatus == TERMINATED || existingStatus.isAmalgamated()) {
            log.warn("Invalid status for %s, old status %s, new status %s", taskRunId, existingStatus, status);
            if (existingStatus == TERMINATED) return null; //ignore
            return existingStatus.isAmalgamatedOrPartlyAmalgamated() ? null : existingStatus.toApproved();
        } else return status;
    }

    /**
     * Requires a non-temporary descriptor whose status is amalgamated or partly amalgamated; that
     * status is written to every decorated row, and the descriptor is marked pending only for rows
     * whose commit succeeded.
     */
    void tryMarkAmalgamated(TaskRunDescriptor taskRunDescriptor) throws Exception {
        require.notNullAndNot(TaskRunDescriptor::isTemporary, taskRunDescriptor).isTrue(TaskRunStatus::isAmalgamatedOrPartlyAmalgamated, taskRunDescriptor.getStatus());

        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId ->
            dataSource.execute("UPDATE TaskRunCompletions SET taskRunCompletionStatus=? WHERE taskRunId=?", (Consumer<ExtendedPreparedStatement>)statement -> {
                statement.setString("taskRunId", taskRunId);
                statement.setString("taskRunCompletionStatus", taskRunDescriptor.getStatus().getId());
                if (committer.tryCommitUpdateAndDownload(statement, taskRunId)) taskRunDescriptor.markPendingForRowIndexFile();
            }));
    }

    /**
     * Only temporary descriptors are accepted; their stored XML is dropped from the temporary
     * file.
     */
    void deleteTemporaryRun(TaskRunDescriptor descriptor) {
        require.notNullAnd(TaskRunDescriptor::isTemporary, descriptor);
        temporaryTaskRunProperties.remove(descriptor);
    }

    /**
     * A failure to close the temporary file is logged and not rethrown.
     */
    public void close() {
        try {
            temporaryTaskRunProperties.close();
        } catch (IOException e) {
            log.error(e);
        }
    }

    /**
     * Moves the next scan's lower bound back to YEAR1900; the early return in
     * continueScanCompletionInfo can still skip that scan if the table is unchanged and no row was
     * left unresolved.
     */
    void resetLastScanTime() {
        this.lastScanTime = DateUtils.YEAR1900;
    }

    void setLastScanTime(long lastScanTime) {
        this.lastScanTime = lastScanTime;
    }

    /**
     * Counts rows whose runs should have a properties summary and reports those without one. Rows
     * the next scan will still pick up (later than the cutoff) are left out of both counts, and a
     * row that throws goes to resultSet.error and is not counted. Returns true only when nothing
     * is missing.
     */
    boolean validateIndexFiles(TaskRunDescriptors taskRunDescriptors, boolean logSuccess, boolean validateAllRows) throws Exception {
        if (logSuccess) log.info("Validate task run completions index started");

        return dataSource.getLocal().parse("SELECT taskRunId, [localModificationTime][localAvailableTime] FROM TaskRunCompletions", rs -> {
            ExtendedResultSet resultSet = (ExtendedResultSet)rs;
            markLocalModificationTimeUsed(resultSet);

            // With validateAllRows the cutoff is Long.MAX_VALUE instead of the last scan time
            // minus the local tolerance.
            long cutoffTime = validateAllRows ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
            int n = 0;
            int nMissing = 0;
            String firstMissing = null;

            while (resultSet.next()) {
                try {
                    String decoratedTaskRunId = resultSet.getRequiredString("taskRunId");

                    String taskRunId = getTaskRunId(decoratedTaskRunId);
                    TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
                    //a status = TERMINATED, REDUNDANT or status is Amalgamated should not be stored in the index
                    if (taskRunDescriptor == null || taskRunDescriptor.getStatus().isAmalgamated() || taskRunDescriptor.getStatus() == TERMINATED
                            || taskRunDescriptor.getStatus() == REDUNDANT)
                        continue;

                    short partition = getPartition(decoratedTaskRunId, taskRunId);
                    boolean propertiesSummaryAvailable = taskRunDescriptor.isPropertiesSummaryAvailable(partition);
                    // Rows with a summary are counted but not reported; only rows without one,
                    // outside the next scan's range, add to nMissing.
                    if (!propertiesSummaryAvailable && isVisibleOnNextContinueScan(resultSet, cutoffTime)) continue;
                    n++;
                    if (propertiesSummaryAvailable) continue;
                    nMissing++;
                    if (firstMissing == null) firstMissing = taskRunId;
                } catch (Exception e) {
                    resultSet.error(e);
                }
            }

            if (nMissing == 0) {
                if (logSuccess) log.info("All %d task run completion rows are available in the index", n);
                return true;
            }

            log.error(
                    "DataStore.Error: %d of %d database task run completion rows are missing in the index file (first missing %s)",
                    nMissing, n,
                    firstMissing);
            return false;
        });
    }

    /**
     * Does nothing when the table has no expiryTime column; otherwise each decorated row is
     * updated, and the result of the commit call is not checked.
     */
    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws Exception {
        if (!dataSource.getTableColumnNames("TaskRunCompletions").contains("expiryTime"))
            return;
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId ->
                dataSource.execute("UPDATE TaskRunCompletions SET expiryTime = ? WHERE taskRunId = ?",
                        (Consumer<ExtendedPreparedStatement>)statement -> {
                            statement.setTimestamp("expiryTime", expiryTime);
                            statement.setString("taskRunId", taskRunId);

                            committer.tryCommitUpdateAndDownload(statement, taskRunId);
                        }));
    }

    /**
     * Unlike updateExpiryTime, no column check is made; each decorated row gets the new approved
     * time, and the result of the commit call is not checked.
     */
    void updateApprovedTime(TaskRunDescriptor taskRunDescriptor, long approvedTime) throws Exception {
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId ->
            dataSource.execute("UPDATE TaskRunCompletions SET approvedTime = ? WHERE taskRunId = ?", (Consumer<ExtendedPreparedStatement>)statement -> {
                statement.setTimestamp("approvedTime", approvedTime);
                statement.setString("taskRunId", taskRunId);

                committer.tryCommitUpdateAndDownload(statement, taskRunId);
            }));
    }

    /**
     * Collects one globalRowId per decorated id that has a row; missing rows give the default -1
     * and are left out, so the array can be shorter than the number of partitions.
     */
    long[] getGlobalRowIds(TaskRunDescriptor taskRunDescriptor) throws Exception {
        LongArrayBuilder ids = longs.newArrayBuilder();
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> {
            Long id = (Long) dataSource.parseSingleRow(
                "SELECT globalRowId FROM TaskRunCompletions WHERE taskRunId = ?",
                preparedStatement ->
                    ((ExtendedPreparedStatement)preparedStatement).setString("taskRunId", taskRunId),
                rs -> ((ExtendedResultSet)rs).getLong(1), -1L);
            if (id != -1L) ids.add(id);
        });

        return ids.build();
    }
}

/*
 * Reads and writes task run completion rows, each holding a status, a completion time, an approved
 * time and an XML properties blob under a decorated task run id. continueScanCompletionInfo
 * queries rows changed since the previous scan and pushes their statuses into the scan callback.
 * It collects runs that still lack a properties summary into batches of up to ten, which
 * background tasks fetch and parse. Temporary runs never reach the database: their XML is kept in
 * a temporary random access file keyed by the descriptor. The scan state fields decide whether the
 * next scan can be skipped, and approval, amalgamation, expiry and approved time updates each go
 * through the committer for every decorated id.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.RelativePeriodParser;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntArrayBuilder;
import nl.ixvodex.util.LongArrayBuilder;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static javax.xml.stream.XMLStreamConstants.END_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

class TaskRunCompletionsTable {
    private static final Logger log = LogManager.getLogger();
    private final ExtendedDataSource dataSource;
    private final Committer committer;
    /**
     * Formats XML timestamps with milliseconds and a zone designator, in GMT and the US locale.
     * One instance is shared by every background batch, which is why readTimeFromProperties
     * synchronizes on it.
     */
    private final FastDateFormat xmlDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSSX",
            TimeZoneUtils.GMT, Locale.US, null);

    /**
     * Pool that each scan wraps in its own CloseableCompletionService to run the property batches.
     */
    private final ExecutorService executorService;
    /**
     * Scan time recorded by the last completed scan. The next incremental query selects rows
     * modified at or after this value minus the tolerance. It starts at YEAR1900 so the first scan
     * reads everything.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen by the last completed scan. A scan is skipped when this still
     * matches, no foreign key was missing and no full scan is requested.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set when a row names a task run that is not yet known, so the next call rescans even if the
     * table modification time has not changed.
     */
    private boolean lastScanForeignKeyMissing = false;

    /**
     * Holds the UTF-8 XML of temporary runs, written by addTemporary, read by
     * loadTaskRunProperties and removed by deleteTemporaryRun.
     */
    private final TemporaryRandomAccessFile<TaskRunDescriptor> temporaryTaskRunProperties;

    TaskRunCompletionsTable(ExtendedDataSource dataSource, ExecutorService executorService) {
        Arguments.require.notNull(dataSource).notNull(executorService);

        this.executorService = executorService;
        this.dataSource = dataSource;
        // The committer is bound to this table and its key column and is used by every UPDATE
        // below.
        this.committer = new Committer("TaskRunCompletions", "taskRunId");
        this.temporaryTaskRunProperties = new TemporaryRandomAccessFile<>("fewsTempTaskRunProperties");
    }

    /**
     * Verifies the primary key on taskRunId, the indices on globalRowId and localModificationTime
     * (with differing boolean flags) and the foreign key to TaskRuns.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "TaskRunCompletions", "taskRunId");
        FewsSqlUtils.checkIndex(dataSource, "TaskRunCompletions", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "TaskRunCompletions", false, "localModificationTime");
        FewsSqlUtils.checkForeignKey(dataSource, "TaskRunCompletions", "TaskRuns", "taskRunId");
    }

    /**
     * lastScanTime is the time the caller wants recorded for this scan, and fullScan forces a scan
     * from YEAR1900. Rows are applied through the callback, and property batches are waited for
     * before the scan state moves forward.
     */
    void continueScanCompletionInfo(long lastScanTime, SystemActivityDescriptors systemActivityDescriptors,
                                    TaskRunDescriptorsStorage.ScanCallBack result, boolean fullScan) throws Exception {
        // While water coach time is set, nothing is scanned and the scan state stays as it is.
        if (VirtualTime.isWaterCoachTimeSet()) return;

        long tableModificationTime = dataSource.getLocal().getTableModificationTime("TaskRunCompletions");
        // The flag is cleared before scanning so that only rows found missing during this scan set
        // it again.
        if (lastScanForeignKeyMissing || modificationTime != tableModificationTime || fullScan) {
            lastScanForeignKeyMissing = false;
            // The completion service is closed when the try block exits, including when an
            // exception is thrown.
            try (CloseableCompletionService<Void> executorService = createExecutorService()) {
                // Pending runs whose properties summary is missing, with their partition indices
                // kept at the same positions. Ten matches the IN clause used by the batch query.
                List<TaskRunDescriptor> pendingDescriptors = new ArrayList<>(10);
                IntArrayBuilder pendingPartitions = Clasz.ints.newArrayBuilder();
                // approvedTime is read later with a Long.MIN_VALUE default, so rows without a
                // value for it are handled.
                dataSource.getLocal().executeQuery("SELECT taskRunId, taskRunCompletionStatus, taskRunCompletionTime, " +
                                "[approvedTime, ]" +
                                "[localModificationTime][localAvailableTime] " +
                                "FROM TaskRunCompletions " +
                                "WHERE [localModificationTime][localAvailableTime] >= ?",
                        ps -> {
                            ((ExtendedConnection) ObjectUtils.ignoreCloseable(ps.getConnection())).setAutoCommit(false);
                            // A full scan binds YEAR1900. Otherwise the bound is the stored scan
                            // time minus the tolerance. For example, a stored time of 10:00:00
                            // with a 60000 ms tolerance binds 09:59:00, so rows that committed
                            // slightly late are read again.
                            ps.setTimestamp(1, fullScan ?
                                    DateUtils.YEAR1900 :
                                    this.lastScanTime - dataSource.getToleranceMillis());
                        },
                        rs -> {
                            // Each row goes to scanRow, with failures passed to rs::error. The
                            // threshold given to scanRow is the new lastScanTime parameter minus
                            // the local tolerance.
                            rs.forEach(rs::error, () -> scanRow(systemActivityDescriptors, result, rs,
                                    lastScanTime - dataSource.getLocal().getToleranceMillis(),
                                    pendingDescriptors, pendingPartitions, executorService));
                            // Submits the final partial batch, which can hold fewer than ten runs.
                            quickScanProperties(result, pendingDescriptors, pendingPartitions, executorService);
                        });
                // The scan state is written only after takeAll returns. An exception anywhere
                // above leaves the old state, so the next call scans the same window again.
                executorService.takeAll();
                this.lastScanTime = lastScanTime;
                this.modificationTime = tableModificationTime;
            }
        }
    }

    /**
     * The second argument is false exactly when the local data source is an Oracle data source.
     */
    private CloseableCompletionService<Void> createExecutorService() {
        return new CloseableCompletionService<>(executorService,
                !(dataSource.getLocal() instanceof OracleExtendedDataSource));
    }

    /**
     * Applies one completion row to its task run descriptor. When the descriptor still needs a
     * properties summary, it is queued in the pending batch, and the batch is flushed once it
     * reaches ten.
     */
    private void scanRow(SystemActivityDescriptors systemActivityDescriptors,
                         TaskRunDescriptorsStorage.ScanCallBack result, ExtendedResultSet rs, long lastScanTime,
                         List<TaskRunDescriptor> pendingDescriptors, IntArrayBuilder pendingPartitions,
                         CloseableCompletionService<Void> executorService) throws Exception {
        String decoratedTaskRunId = rs.getString("taskRunId");
        String statusId = rs.getString("taskRunCompletionStatus");
        long completionTime = rs.getTimeStampAsMillis("taskRunCompletionTime");
        // Long.MIN_VALUE marks a missing approved time.
        long approvedTime = rs.getTimeStampAsMillis("approvedTime", Long.MIN_VALUE);
        // Strips the decoration from the id, leaving the base id that is used for lookups and
        // messages.
        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);

        SystemActivityDescriptor systemActivityDescriptor = TableUtils.readSystemActivityDescriptor(
                rs, systemActivityDescriptors, taskRunId,
                TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, taskRunId), lastScanTime);
        // The system activity could not be resolved yet. The row is dropped for now and the flag
        // makes the next call rescan.
        if (systemActivityDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return;
        }
        TaskRunDescriptor taskRun = result.get(systemActivityDescriptor);

        FewsSqlUtils.markLocalModificationTimeUsed(rs);
        // The task run is not known. If the row will be seen again by the next continue scan, it
        // is retried then. Otherwise a missing foreign key error is logged and the row is skipped
        // for good.
        if (taskRun == null) {
            if (FewsSqlUtils.isVisibleOnNextContinueScan(rs, lastScanTime)) {
                lastScanForeignKeyMissing = true;
                return;
            }
            FewsSqlUtils.logErrorForeignKeyMissing(rs, String.format("TaskRun %s", taskRunId));
            return;
        }
        assert !taskRun.isTemporary();

        // Partition index decoded from the decorated id, used both for the status update and for
        // the summary check.
        short partitionIndex = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);

        TaskRunStatus completionStatus = TaskRunStatus.get(statusId);
        // An unknown status id ends the processing of this row with a DataStoreException. The
        // row's status is not guessed.
        if (completionStatus == null) {
            throw new DataStoreException(String.format("Unknown status '%s' for task run '%s' " +
                    "in TaskRunCompletions table", statusId, taskRunId));
        }
        // Amalgamated and terminated runs keep their in-memory status, so completion rows for them
        // are ignored.
        if (taskRun.getStatus().isAmalgamated()) {
            return;
        }
        if (taskRun.getStatus() == TaskRunStatus.TERMINATED) {
            return;
        }

        // An approved status without an approved time falls back to the completion time. For
        // example, completed at 12:00 with a null approvedTime gives an approved time of 12:00.
        boolean approvedTimeMissing = completionStatus.isApproved() && approvedTime == Long.MIN_VALUE;
        if (approvedTimeMissing) approvedTime = completionTime;

        // The row index file is marked only when the callback reports that the status actually
        // changed.
        boolean statusUpdated = result.updateStatus(taskRun, partitionIndex, completionStatus, completionTime, approvedTime);
        if (statusUpdated) taskRun.markPendingForRowIndexFile();
        if (statusUpdated && approvedTimeMissing && !dataSource.getLocal().tableExists("CurrentModuleInstanceRuns")
                && log.isDebugEnabled()) {
            log.debug("Approve time is missing for approved run %s", taskRun);
        }

        // A summary already read for this partition means the blob does not need to be parsed
        // again.
        if (taskRun.isPropertiesSummaryAvailable(partitionIndex)) return;

        pendingDescriptors.add(taskRun);
        pendingPartitions.add(partitionIndex);
        if (pendingDescriptors.size() == 10) {
            quickScanProperties(result, pendingDescriptors, pendingPartitions, executorService);
        }
    }

    /**
     * Snapshots the pending lists into arrays and clears them, then submits one background task
     * for the batch. The snapshot is needed because scanRow keeps filling the same lists while the
     * task runs on another thread.
     */
    private void quickScanProperties(TaskRunDescriptorsStorage.ScanCallBack result,
                                     List<TaskRunDescriptor> pendingDescriptors, IntArrayBuilder pendingPartitions,
                                     CloseableCompletionService<Void> executorService) {
        // Empty batches are not submitted, so the flush at the end of a scan is harmless when
        // nothing is pending.
        if (pendingDescriptors.isEmpty()) return;

        final TaskRunDescriptor[] descriptors = TaskRunDescriptor.clasz.newArrayFrom(pendingDescriptors);
        final int[] partitions = pendingPartitions.build();
        pendingDescriptors.clear();
        pendingPartitions.clear();
        executorService.submit(() -> {
            // Each batch runs on its own connection obtained from the local data source.
            dataSource.getLocal().execute(connection -> quickScanProperties(descriptors, partitions, result, connection));
            return null;
        });
    }

    /**
     * Fetches the property blobs for up to ten runs in one query and parses each one into its
     * run's summary.
     */
    private void quickScanProperties(TaskRunDescriptor[] descriptors, int[] partitions,
                                     TaskRunDescriptorsStorage.ScanCallBack result, ExtendedConnection connection) throws Exception {
        assert descriptors.length <= 10;
        final String[] taskRunIds = Clasz.strings.newArray(descriptors.length);
        for (int i = 0; i < taskRunIds.length; i++) {
            TaskRunDescriptor descriptor = descriptors[i];
            // Rebuilds the decorated ids from each base id, its partition and the partition count,
            // so they match the stored keys.
            taskRunIds[i] = TaskRunIdDecorationUtils.decorate(descriptor.getId(), partitions[i], descriptor.getSystemActivityDescriptor().getPartitionCount());
        }
        // All ten parameters are always bound; unused ones repeat the first id
        connection.executeQuery("SELECT taskRunId, taskRunProperties FROM TaskRunCompletions " +
                        "WHERE taskRunId IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                ps -> {
                    // JDBC parameter indices start at 1.
                    int i = 1;
                    for (String taskRunId : taskRunIds) ps.setString(i++, taskRunId);
                    while (i <= 10) ps.setString(i++, taskRunIds[0]);
                },
                rs -> rs.forEach(() -> {
                    // Maps the returned row back to its descriptor and partition. Padding with the
                    // first id adds no extra rows, because IN matches that id only once.
                    int index = StringArrayUtils.indexOf(taskRunIds, rs.getString("taskRunId"));
                    assert index != -1;
                    try (Reader reader = rs.getCharacterStream("taskRunProperties")) {
                        if (reader != null) quickScanProperties(descriptors[index], partitions[index], result, reader);
                        else throw new DataStoreException(String.format("Task run properties blob is null %s", taskRunIds[index]));
                    } catch (Exception e) {
                        log.error("Invalid task run properties for %s %s", taskRunIds[index], e.getMessage());
                    }
                }));
    }

    /**
     * Reads the summary fields from a properties document and stores them through the callback.
     * The row index file is marked only after the whole document parses.
     */
    private void quickScanProperties(TaskRunDescriptor descriptor, int partitionIndex, TaskRunDescriptorsStorage.ScanCallBack result,
                                     Reader reader) throws Exception {
        reader = reader.markSupported() ? reader : new BufferedReader(reader);
        try (AutoCloseableXMLStreamReader xmlReader = XmlUtils.createStreamReader(reader, "taskRunProperties")) {
            // Defaults that are used when an element is absent: NONE, false, and Long.MIN_VALUE
            // for the three times.
            UnexpectedColdState unexpectedColdStateUsed = UnexpectedColdState.NONE;
            boolean backupWarmStateUsed = false;
            long time0 = Long.MIN_VALUE;
            long earliestExportedStateTime = Long.MIN_VALUE;
            long latestExportedStateTime = Long.MIN_VALUE;

            int eventType;
            // Elements are matched by local name at any depth. If a name repeats, the last
            // occurrence wins.
            while ((eventType = xmlReader.next()) != END_DOCUMENT) {
                if (eventType == START_ELEMENT) {
                    if (TextUtils.equals(xmlReader.getName().getLocalPart(), "time0")) {
                        time0 = readTimeFromProperties(xmlReader, "time0", descriptor);
                    }
                    if (TextUtils.equals(xmlReader.getName().getLocalPart(), "earliestExportedStateTime")) {
                        earliestExportedStateTime = readTimeFromProperties(xmlReader, "earliestExportedStateTime", descriptor);
                    }
                    if (TextUtils.equals(xmlReader.getName().getLocalPart(), "latestExportedStateTime")) {
                        latestExportedStateTime = readTimeFromProperties(xmlReader, "latestExportedStateTime", descriptor);
                    }
                    if (TextUtils.equals(xmlReader.getName().getLocalPart(), "unexpectedColdStateUsed")) {
                        // unexpectedColdStateUsed must contain moduleInstanceId followed by
                        // stateSearchRelativePeriod. require throws an XMLStreamException if they
                        // are out of order, and the caller logs it without setting a summary.
                        xmlReader.nextTag();
                        xmlReader.require(START_ELEMENT, null, "moduleInstanceId");
                        String moduleInstanceId = xmlReader.getElementText();
                        xmlReader.nextTag();
                        xmlReader.require(START_ELEMENT, null, "stateSearchRelativePeriod");
                        try {
                            RelativePeriod relativePeriod = RelativePeriodParser.parse(xmlReader);
                            unexpectedColdStateUsed = new UnexpectedColdState(moduleInstanceId, relativePeriod);
                        } catch (ParseException | ConfigException e) {
                            log.error("DataStore.Error: invalid stateSearchRelativePeriod in task run properties %s%n%s",
                                    descriptor, e.getMessage());
                        }
                    }
                    if (TextUtils.equals(xmlReader.getName().getLocalPart(), "backupWarmStateUsed")) {
                        // Boolean.valueOf returns true only for the text "true", ignoring case;
                        // anything else gives false.
                        backupWarmStateUsed = Boolean.valueOf(xmlReader.getElementText());
                    }
                }
            }

            result.setPropertiesSummary(descriptor, partitionIndex, time0, unexpectedColdStateUsed,
                    earliestExportedStateTime, latestExportedStateTime, backupWarmStateUsed);
            descriptor.markPendingForRowIndexFile();
        }
    }

    /**
     * The descriptor parameter is the element name, used only in the log message. taskRun
     * identifies the run in that message.
     */
    private long readTimeFromProperties(XMLStreamReader xmlReader, String descriptor, TaskRunDescriptor taskRun) throws XMLStreamException {
        String element = xmlReader.getElementText();
        try {
            // Batches are parsed on several pool threads that share this one formatter.
            synchronized (xmlDateFormat) { // Parser is not thread safe
                return xmlDateFormat.parseToMillis(element);
            }
        } catch (ParseException e) {
            log.error("DataStore.Error: invalid %s %s in task run properties %s", descriptor, element, taskRun);
            // An unparsable time is treated like an absent element and yields Long.MIN_VALUE.
            return Long.MIN_VALUE;
        }
    }

    /**
     * Temporary runs go to the temporary file. All other runs are inserted as a row and committed.
     */
    public void addAll(TaskRunProperties taskRunProperties) throws Exception {
        if (taskRunProperties.getTaskRunDescriptor().isTemporary()) {
            addTemporary(taskRunProperties);
        } else {
            // expiryTime is in brackets in the column list; setParameters binds every column by
            // name.
            dataSource.execute("INSERT INTO TaskRunCompletions " +
                            "(taskRunCompletionStatus, taskRunCompletionTime, taskRunProperties, taskRunId, approvedTime[, expiryTime])",
                    (ExtendedPreparedStatement ps) -> {
                        setParameters(ps, taskRunProperties);
                        FewsSqlUtils.commitInsert(ps);
                    });
        }
    }

    private void addTemporary(TaskRunProperties taskRunProperties) throws Exception {
        String xmlText = taskRunProperties.getXmlText();
        // Stored as UTF-8 bytes; loadTaskRunProperties decodes them with the same charset.
        temporaryTaskRunProperties.write(taskRunProperties.getTaskRunDescriptor(), xmlText.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Binds the insert columns. It rejects a status of RUNNING for the current partition and any
     * run that is not a forecast, and throws IllegalArgumentException in both cases.
     */
    private static void setParameters(ExtendedPreparedStatement ps, TaskRunProperties properties) throws Exception {
        TaskRunDescriptor taskRun = properties.getTaskRunDescriptor();
        // The status is taken for the partition index reported by TaskRunTime, which is the same
        // index the assert below compares against.
        TaskRunStatus status = taskRun.getStatus(TaskRunTime.getPartitionIndex());
        if (status == TaskRunStatus.RUNNING) {
            throw new IllegalArgumentException("It is not allowed to store the task run completion during run");
        }
        if (!taskRun.isForecast()) {
            throw new IllegalArgumentException("Completion info should not be saved for non forecast runs");
        }
        assert FssPartitionedRun.getPartitionCount() == taskRun.getSystemActivityDescriptor().getPartitionCount();

        // A run that is still running stores its row under the decorated id of its current run
        // time; otherwise the plain id is used.
        ps.setString("taskRunId", taskRun.isRunning() ? taskRun.getRunTime().getDecoratedTaskRunId() : taskRun.getId());
        ps.setString("taskRunCompletionStatus", status.getId());
        ExtendedConnection connection = (ExtendedConnection) ObjectUtils.ignoreCloseable(ps.getConnection());
        // A partition count of zero uses the run's own completion time. Partitioned runs use the
        // transaction start time of the connection.
        ps.setTimestamp("taskRunCompletionTime", taskRun.getSystemActivityDescriptor().getPartitionCount() == 0 ?
                taskRun.getCompletionTime() : connection.getTransactionStartTime());

        ps.setTimestamp("expiryTime", taskRun.getExpiryTime());
        ps.setTimestamp("approvedTime", taskRun.getApprovedTime());
        ps.setString("taskRunProperties", properties.getXmlText());
    }

    /**
     * Temporary runs are read back from the temporary file, and a missing entry gives null.
     * Persistent runs are tried partition by partition, and the first partition that has both a
     * summary and a row is returned.
     */
    TaskRunProperties loadTaskRunProperties(TaskRunDescriptor taskRun, Runs runs) throws Exception {
        if (taskRun.isTemporary()) {
            try (InputStream is = temporaryTaskRunProperties.read(taskRun)) {
                return is == null ? null : TaskRunProperties.createFromXmlText(new InputStreamReader(is, StandardCharsets.UTF_8), runs);
            }
        } else {
            String localId = taskRun.getId();
            return dataSource.getLocal().tryExecute(connection -> {
                // Math.max makes an unpartitioned run loop exactly once. For example, a partition
                // count of 3 tries partitions 1, 2 and 3 in order, while an unpartitioned run is
                // checked with index -1 and its plain id.
                int count = Math.max(1, taskRun.getSystemActivityDescriptor().getPartitionCount());
                for (int i = 1; i <= count; ++i) {
                    if (taskRun.isPropertiesSummaryAvailable(taskRun.getSystemActivityDescriptor().isPartitionedRun() ? i : -1)) {
                        String taskRunId = taskRun.getSystemActivityDescriptor().isPartitionedRun() ?
                                TaskRunIdDecorationUtils.decorate(localId, i, taskRun.getSystemActivityDescriptor().getPartitionCount()) :
                                localId;
                        TaskRunProperties props = unmarshallTaskRunProperties(connection, taskRunId, runs);
                        if (props != null) return props;
                    }
                }
                // Returns null when no partition has a summary and a matching row.
                return null;
            });
        }
    }

    /**
     * Returns null when no row exists for the id. A row whose blob is null throws a
     * DataStoreException.
     */
    private static TaskRunProperties unmarshallTaskRunProperties(ExtendedConnection connection, String localTaskRunId, Runs runs) throws Exception {
        try (ExtendedPreparedStatement ps = connection.prepareStatement("SELECT taskRunProperties FROM TaskRunCompletions WHERE taskRunId=?")) {
            ps.setString("taskRunId", localTaskRunId);
            try (ExtendedResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return null;
                try (Reader reader = rs.getCharacterStream("taskRunProperties")) {
                    if (reader != null) return TaskRunProperties.createFromXmlText(reader, runs);
                    else throw new DataStoreException(String.format("Task run properties blob is null %s", localTaskRunId));
                }
            }
        }
    }

    /**
     * The run must be non-temporary and its status for the partition must be approved. A partition
     * of -1 updates every decorated id. It throws if no row was updated.
     */
    public void approve(TaskRunDescriptor taskRun, int partition) throws Exception {
        Arguments.require
                .notNullAndNot(TaskRunDescriptor::isTemporary, taskRun)
                .isTrue(TaskRunStatus::isApproved, taskRun.getStatus(partition));

        AtomicBoolean approved = new AtomicBoolean(false);
        TaskRunStatus newStatus = taskRun.getStatus(partition);
        // The same approved time is written to every partition row.
        long approvedTime = taskRun.getApprovedTime();

        if (partition == -1)
            taskRun.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId ->
                    approve(approved, taskRunId, newStatus, approvedTime));
        else {
            String taskRunId = TaskRunIdDecorationUtils.decorate(taskRun.getId(), partition, taskRun.getSystemActivityDescriptor().getPartitionCount());
            approve(approved, taskRunId, newStatus, approvedTime);
        }

        // Succeeds if at least one row was committed; otherwise no matching row exists.
        if (approved.get()) return;

        throw new DataStoreException(String.format("Cannot find row in TaskRunCompletions table " +
                "for task run %s", taskRun));
    }

    /**
     * validateStatus may swap the target status for one derived from the stored status, or return
     * null to leave the row untouched.
     */
    private void approve(AtomicBoolean approved, String localTaskRunId, TaskRunStatus newStatus, long approvedTime) throws Exception {
        assert newStatus.isApproved();
        newStatus = validateStatus(localTaskRunId, newStatus);
        if (newStatus == null) return;

        final TaskRunStatus newStatus_ = newStatus;
        dataSource.execute("UPDATE TaskRunCompletions " +
                        "SET taskRunCompletionStatus=?, approvedTime = ? " +
                        "WHERE taskRunId=?",
                (ExtendedPreparedStatement ps) -> {
                    ps.setString("taskRunId", localTaskRunId);
                    ps.setString("taskRunCompletionStatus", newStatus_.getId());
                    ps.setTimestamp("approvedTime", approvedTime);
                    // approved is set only when the committer reports a committed update. If the
                    // row is missing, the UPDATE matches nothing and approved stays false.
                    if (committer.tryCommitUpdateAndDownload(ps, localTaskRunId)) {
                        approved.set(true);
                    }
                });
    }

    /**
     * Compares the new status with the stored one. A missing row returns the new status unchanged.
     * A terminated or amalgamated stored status returns null, meaning no update. If only the
     * partly successful flag differs, the approved form of the stored status is returned, so an
     * approval cannot switch that flag.
     */
    private TaskRunStatus validateStatus(String localTaskRunId, TaskRunStatus newStatus) throws SQLException {
        TaskRunStatus oldStatus = dataSource.parseSingleRow(
                "SELECT taskRunCompletionStatus FROM TaskRunCompletions WHERE taskRunId=?",
                (ExtendedPreparedStatement ps) -> ps.setString("taskRunId", localTaskRunId),
                rs -> TaskRunStatus.get(rs.getString("taskRunCompletionStatus")),
                null);
        if (oldStatus == null) return newStatus;
        if (oldStatus.isPartlySuccessful() == newStatus.isPartlySuccessful()
                && oldStatus != TaskRunStatus.TERMINATED
                && !oldStatus.isAmalgamated()) return newStatus;

        log.warn("Invalid status for %s, old status %s, new status %s", localTaskRunId, oldStatus, newStatus);
        if (oldStatus == TaskRunStatus.TERMINATED) return null;
        if (oldStatus.isAmalgamated()) return null;
        return oldStatus.toApproved();
    }

    /**
     * Writes the run's amalgamated status to every decorated id. The row index file is marked each
     * time a row actually commits.
     */
    public void tryMarkAmalgamated(TaskRunDescriptor taskRun) throws Exception {
        Arguments.require
                .notNullAndNot(TaskRunDescriptor::isTemporary, taskRun)
                .isTrue(TaskRunStatus::isAmalgamated, taskRun.getStatus());

        taskRun.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(localTaskRunId ->
                dataSource.execute("UPDATE TaskRunCompletions " +
                                "SET taskRunCompletionStatus=? " +
                                "WHERE taskRunId=?",
                        (ExtendedPreparedStatement ps) -> {
                            ps.setString("taskRunId", localTaskRunId);
                            ps.setString("taskRunCompletionStatus", taskRun.getStatus().getId());
                            if (committer.tryCommitUpdateAndDownload(ps, localTaskRunId)) {
                                taskRun.markPendingForRowIndexFile();
                            }
                        })
        );
    }

    /**
     * Only temporary runs are accepted; their XML is dropped from the temporary file.
     */
    public void deleteTemporaryRun(TaskRunDescriptor taskRun) {
        Arguments.require.notNullAnd(TaskRunDescriptor::isTemporary, taskRun);
        temporaryTaskRunProperties.remove(taskRun);
    }

    /**
     * An IOException from closing the temporary file is logged, not thrown.
     */
    public void close() {
        try {
            this.temporaryTaskRunProperties.close();
        } catch (IOException e) {
            log.error(e);
        }
    }

    /**
     * Only the time window is reset. modificationTime is kept, so the wider window is used by the
     * next scan that runs because the table changed, a foreign key was missing or a full scan was
     * requested.
     */
    void resetLastScanTime() {
        lastScanTime = DateUtils.YEAR1900;
    }

    /**
     * Counts database rows whose runs are known but whose properties summary is missing from the
     * index. It returns true only when none are missing, and logs the count together with the
     * first missing id otherwise.
     */
    boolean validateIndexFiles(TaskRunDescriptors tasks, boolean verbose, boolean fullCheck) throws Exception {
        if (verbose) log.info("Validate task run completions index started");
        return dataSource.getLocal().parse(
                "SELECT taskRunId, [localModificationTime][localAvailableTime] FROM TaskRunCompletions",
                rs -> {
                    FewsSqlUtils.markLocalModificationTimeUsed(rs);

                    // fullCheck gives Long.MAX_VALUE as the threshold for
                    // isVisibleOnNextContinueScan, in place of the last scan time minus the
                    // tolerance.
                    long scanForMissingSince = fullCheck ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
                    int statusInDbCount = 0;
                    int statusMissingInIndex = 0;
                    String taskRunIdOfFirstMissingIndexEntry = null;
                    while (rs.next()) {
                        try {
                            String decoratedTaskRunId = rs.getString("taskRunId");
                            String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
                            TaskRunDescriptor taskRun = tasks.get(taskRunId);
                            // Rows of unknown, amalgamated or terminated runs are not checked,
                            // matching what scanRow skips.
                            if (taskRun == null ||
                                    taskRun.getStatus().isAmalgamated() ||
                                    taskRun.getStatus() == TaskRunStatus.TERMINATED) continue;
                            short partitionIndex = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);
                            boolean available = taskRun.isPropertiesSummaryAvailable(partitionIndex);
                            // A missing summary that the next continue scan will still pick up is
                            // not counted at all.
                            if (!available && FewsSqlUtils.isVisibleOnNextContinueScan(rs, scanForMissingSince)) continue;
                            statusInDbCount++;
                            if (available) continue;
                            if (statusMissingInIndex == 0) taskRunIdOfFirstMissingIndexEntry = taskRunId;
                            statusMissingInIndex++;
                        } catch (Exception e) {
                            // A failing row is reported to the result set and the loop continues
                            // with the next row.
                            rs.error(e);
                        }
                    }
                    if (statusMissingInIndex == 0) {
                        if (verbose) log.info("All %d task run completion rows are available in the index", statusInDbCount);
                        return true;
                    } else {
                        log.error("DataStore.Error: %d of %d database task run completion rows are missing " +
                                        "in the index file (first missing %s)",
                                statusMissingInIndex, statusInDbCount, taskRunIdOfFirstMissingIndexEntry);
                        return false;
                    }
                });
    }

    /**
     * Does nothing when the table has no expiryTime column. The commit result is ignored, so ids
     * without a row are passed over silently.
     */
    public void updateExpiryTime(TaskRunDescriptor taskRun, long expiryTime) throws Exception {
        if (!dataSource.getTableMetaData("TaskRunCompletions").containsColumn("expiryTime")) return;
        taskRun.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(localTaskRunId ->
                dataSource.execute("UPDATE TaskRunCompletions " +
                                "SET expiryTime = ? " +
                                "WHERE taskRunId = ?",
                        (ExtendedPreparedStatement ps) -> {
                            ps.setTimestamp("expiryTime", expiryTime);
                            ps.setString("taskRunId", localTaskRunId);
                            committer.tryCommitUpdateAndDownload(ps, localTaskRunId);
                        })
        );
    }

    /**
     * Writes the approved time to every decorated id, ignoring the commit result as
     * updateExpiryTime does.
     */
    public void updateApprovedTime(TaskRunDescriptor taskRun, long approvedTime) throws Exception {
        taskRun.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(localTaskRunId ->
                dataSource.execute("UPDATE TaskRunCompletions " +
                                "SET approvedTime = ? " +
                                "WHERE taskRunId = ?",
                        (ExtendedPreparedStatement ps) -> {
                            ps.setTimestamp("approvedTime", approvedTime);
                            ps.setString("taskRunId", localTaskRunId);
                            committer.tryCommitUpdateAndDownload(ps, localTaskRunId);
                        })
        );
    }

    /**
     * Returns an empty array when the run has no properties summary at all. Ids without a row come
     * back as the -1 default and are left out, so the array can be shorter than the number of
     * partitions.
     */
    public long[] getGlobalRowIds(TaskRunDescriptor taskRun) throws Exception {
        if (!taskRun.isAnyPropertiesSummaryAvailable()) return Clasz.longs.emptyArray();
        final LongArrayBuilder taskRunCompletionGlobalRowIds = Clasz.longs.newArrayBuilder();
        taskRun.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(localTaskRunId -> {
            Long taskRunCompletionRowId = dataSource.parseSingleRow(
                    "SELECT globalRowId FROM TaskRunCompletions WHERE taskRunId = ?",
                    ps -> ps.setString("taskRunId", localTaskRunId),
                    rs -> rs.getLong(1), -1L);
            if (taskRunCompletionRowId != -1L) taskRunCompletionGlobalRowIds.add(taskRunCompletionRowId);
        });
        return taskRunCompletionGlobalRowIds.build();
    }
}

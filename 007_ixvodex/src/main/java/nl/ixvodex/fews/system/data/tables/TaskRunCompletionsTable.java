/*
 * Keeps task run descriptors in step with the TaskRunCompletions table and writes completion rows
 * for finished forecast runs. continueScanCompletionInfo selects rows changed since the last scan,
 * passes their status and times to the scan callback, and queues rows whose properties summary is
 * still missing in batches of up to ten. Each batch is read on the executor, where its properties
 * XML is parsed for time0, the exported state times and an unexpected cold state, and the result
 * goes back through the callback. The scan time fields are shared between calls and advance only
 * after every queued batch has finished. Temporary descriptors never reach the table: addAll
 * writes their properties XML to a temporary file, loadTaskRunProperties reads it back and
 * deleteTemporaryRun removes it.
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

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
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
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Scans and updates taskRunCompletions table.
 */
class TaskRunCompletionsTable {
    private static final Logger log = LogManager.getLogger();

    /**
     * Every query and update goes through this source, and the scans use its local side, so this
     * class owns no connection of its own.
     */
    private final ExtendedDataSource dataSource;
    /**
     * Used for row updates keyed by taskRunId in approve, tryMarkAmalgamated and updateExpiryTime;
     * its boolean result says whether a row was committed.
     */
    private final Committer committer;

    /**
     * Parses the time elements of the properties XML in GMT. Batches of one scan parse on several
     * executor threads at once, so readTimeFromProperties wraps every parse in a lock on this
     * instance.
     */
    private final FastDateFormat xmlDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSSX", TimeZoneUtils.GMT, Locale.US, null);

    /**
     * Runs the properties batches; it is wrapped in a new CloseableCompletionService for each
     * scan.
     */
    private final ExecutorService executorService;

    /**
     * Volatile so the value set at the end of a scan is seen when validateIndexFiles reads it.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900; // Max modification time of successfully processed records
    private long modificationTime = DateUtils.YEAR1900; // modificationTime when last successful scan was completed
    private boolean lastScanForeignKeyMissing = false; // missing foreign key in the current scan => always rescan next time

    /**
     * Holds the properties XML of temporary descriptors as UTF-8 bytes keyed by descriptor. It is
     * opened with this object and released only in close.
     */
    private final TemporaryRandomAccessFile<TaskRunDescriptor> temporaryTaskRunProperties = new TemporaryRandomAccessFile<>("fewsTempTaskRunProperties");

    TaskRunCompletionsTable(ExtendedDataSource dataSource, ExecutorService executorService) {
        Arguments.require.notNull(dataSource).notNull(executorService);
        this.executorService = executorService;
        this.dataSource = dataSource;
        this.committer = new Committer("TaskRunCompletions", "taskRunId");
    }

    /**
     * Checks that the table has its primary key on taskRunId, indices on globalRowId and
     * localModificationTime, and a foreign key to TaskRuns.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "TaskRunCompletions", "taskRunId");
        FewsSqlUtils.checkIndex(dataSource, "TaskRunCompletions", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "TaskRunCompletions", false, "localModificationTime");
        FewsSqlUtils.checkForeignKey(dataSource, "TaskRunCompletions", "TaskRuns", "taskRunId");
    }

    /**
     * Skips the query entirely unless the last scan missed a foreign key, the table modification
     * time has changed, or scanAll is set. The select reaches back by the tolerance, so rows
     * written just before the last scan are read again. For example, with a tolerance of 2000 ms
     * and a last scan time of 10:00:00.000, rows from 09:59:58.000 onward are read.
     */
    void continueScanCompletionInfo(long startTime, SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptorsStorage.ScanCallBack callBack, boolean scanAll) throws Exception {
        long modificationTimeTmp = dataSource.getLocal().getTableModificationTime("TaskRunCompletions");
        if (lastScanForeignKeyMissing || modificationTime != modificationTimeTmp || scanAll) {
            lastScanForeignKeyMissing = false;

            // The service and both pending lists exist for one scan only. The two lists stay
            // parallel: entry i of each belongs to the same row.
            try (CloseableCompletionService completionService = createExecutorService()) {
                List<TaskRunDescriptor> pendingDescriptors = new ArrayList<>(10);
                IntArrayList pendingPartitions = new IntArrayList(10);

                // The bracketed names mark optional columns, as in the insert statement below.
                // Rows are selected by modification or availability time.
                dataSource.getLocal().executeQuery(
                        "SELECT taskRunId, taskRunCompletionStatus, taskRunCompletionTime, [approvedTime, ][localModificationTime][localAvailableTime] FROM TaskRunCompletions" +
                        " WHERE [localModificationTime][localAvailableTime] >= ?",
                        p -> p.setTimestamp(1, lastScanTime - dataSource.getLocal().getToleranceMillis()),
                        r -> {
                            // Each row goes to scanRow, and row errors go to the result set's
                            // error handler. A batch is dispatched only when it reaches ten
                            // entries, so the flush that follows sends the last, partly filled
                            // batch.
                            r.forEach(
                                    e -> r.error(e),
                                    () -> scanRow(systemActivityDescriptors, callBack, r,
                                                startTime - dataSource.getLocal().getToleranceMillis(),
                                                pendingDescriptors, pendingPartitions, completionService));
                            quickScanProperties(callBack, pendingDescriptors, pendingPartitions, completionService);
                        });

                // Waits for every submitted batch before the scan times move on. If the query or a
                // wait throws, these assignments are skipped and the next call reads again from
                // the old time.
                completionService.takeAll();
                // The caller's start time is stored, not the largest row time, so the next scan
                // begins where this one began.
                lastScanTime = startTime;
                modificationTime = modificationTimeTmp;
            }
        }
    }

    private CloseableCompletionService createExecutorService() {
        // The second argument is true unless the local source is Oracle.
        return new CloseableCompletionService(executorService, !(dataSource.getLocal() instanceof OracleExtendedDataSource));
    }

    /**
     * Handles one completion row. It may set lastScanForeignKeyMissing, update the descriptor
     * through the callback, and queue the row for a properties read.
     */
    private void scanRow(SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptorsStorage.ScanCallBack callBack, ExtendedResultSet r,
                         long scanTime, List<TaskRunDescriptor> pendingDescriptors, IntArrayList pendingPartitions,
                         CloseableCompletionService completionService) throws Exception {
        String decoratedTaskRunId = r.getString("taskRunId");
        String statusId = r.getString("taskRunCompletionStatus");
        long completionTime = r.getTimeStampAsMillis("taskRunCompletionTime");
        // Long.MIN_VALUE means the row carries no approved time.
        long approvedTime = r.getTimeStampAsMillis("approvedTime", Long.MIN_VALUE);

        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        // The partition count comes from the decorated id. A null result means the owning system
        // activity is not yet known to this scan.
        SystemActivityDescriptor systemActivityDescriptor = TableUtils.readSystemActivityDescriptor(r, systemActivityDescriptors, taskRunId, TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, taskRunId), scanTime);
        if (systemActivityDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return; // system activity not scanned
        }

        TaskRunDescriptor descriptor = callBack.get(systemActivityDescriptor);
        // The row's modification time is marked as used before the descriptor lookup result is
        // checked.
        FewsSqlUtils.markLocalModificationTimeUsed(r);

        // When no descriptor exists, a row that the next continue scan will select again only
        // forces a rescan. Any other such row would never be seen again, so its missing foreign
        // key is logged as an error instead.
        if (descriptor == null) {
            if (FewsSqlUtils.isVisibleOnNextContinueScan(r, scanTime))
                lastScanForeignKeyMissing = true;
            else
                FewsSqlUtils.logErrorForeignKeyMissing(r, "TaskRun " + taskRunId);
            return; // task run not scanned
        }

        assert !descriptor.isTemporary();
        int partition = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);
        TaskRunStatus status = TaskRunStatus.get(statusId);
        // An unknown status id stops the whole scan with an exception instead of skipping the row.
        if (status == null)
            throw new DataStoreException("Unknown status '" + statusId + "' for task run '" + taskRunId + "' in TaskRunCompletions table");
        // Amalgamated runs keep their state; the row neither changes the status nor queues a
        // properties read.
        if (descriptor.getStatus().isAmalgamated())
            return; // task run was already amalgamated

        boolean tryUpdateApprovedTime = status.isApproved() && approvedTime == Long.MIN_VALUE;

        // approved rows without approvedTime use the completion time instead
        if (tryUpdateApprovedTime) approvedTime = completionTime;
        // The callback reports whether the time0 properties summary is still missing. If so, the
        // descriptor is marked for the row index file.
        boolean isPropertiesTime0SummaryMissing = callBack.updateStatus(descriptor, partition, status, completionTime, approvedTime);
        if (isPropertiesTime0SummaryMissing) descriptor.markPendingForRowIndexFile();

        if (isPropertiesTime0SummaryMissing && tryUpdateApprovedTime && !dataSource.getLocal().tableExists("CurrentModuleInstanceRuns"))
            if (log.isDebugEnabled()) log.debug("Approve time is missing for approved run " + descriptor);

        // Rows whose partition already has a summary are not read again.
        if (descriptor.isPropertiesSummaryAvailable(partition)) return;

        pendingDescriptors.add(descriptor);
        pendingPartitions.add(partition);
        // Ten matches the placeholder count of the IN query in the batch reader.
        if (pendingDescriptors.size() == 10)
            quickScanProperties(callBack, pendingDescriptors, pendingPartitions, completionService);
    }

    /**
     * Copies the pending entries to arrays and clears the lists before submitting. The task runs
     * later on another thread while scanRow keeps refilling the same lists. An empty list submits
     * nothing.
     */
    private void quickScanProperties(TaskRunDescriptorsStorage.ScanCallBack callBack, List<TaskRunDescriptor> pendingDescriptors, IntArrayList pendingPartitions, CloseableCompletionService completionService) {
        if (pendingDescriptors.isEmpty()) return;

        TaskRunDescriptor[] descriptors = TaskRunDescriptor.clasz.newArrayFrom(pendingDescriptors);
        int[] partitions = pendingPartitions.toArray();
        pendingDescriptors.clear();
        pendingPartitions.clear();

        completionService.submit(() -> {
            dataSource.getLocal().execute(c -> {
                quickScanProperties(descriptors, partitions, callBack, c);
            });
            return null;
        });
    }

    /**
     * Builds the decorated ids for the batch and fetches all of their properties in one query.
     * Rows come back in any order and are matched to descriptors by id.
     */
    private void quickScanProperties(TaskRunDescriptor[] descriptors, int[] partitions, TaskRunDescriptorsStorage.ScanCallBack callBack, ExtendedConnection c) throws Exception {
        assert descriptors.length <= 10;
        String[] taskRunIds = Clasz.strings.newArray(descriptors.length);
        for (int i = 0; i < taskRunIds.length; i++) {
            TaskRunDescriptor descriptor = descriptors[i];
            // Decoration joins the id, the partition and the partition count, so the id matches
            // the taskRunId key stored for that partition.
            taskRunIds[i] = TaskRunIdDecorationUtils.decorate(descriptor.getId(), partitions[i], descriptor.getSystemActivityDescriptor().getPartitionCount());
        }
        c.executeQuery("SELECT taskRunId, taskRunProperties FROM TaskRunCompletions WHERE taskRunId IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                p -> {
                    int i = 1;
                    for (String taskRunId : taskRunIds)
                        p.setString(i++, taskRunId);
                    // unused placeholders repeat the first id
                    while (i <= 10) p.setString(i++, taskRunIds[0]);
                },
                r -> r.forEach(() -> {
                    // Finds the row's slot in the batch so the matching descriptor and partition
                    // are used.
                    int i = StringArrayUtils.indexOf(taskRunIds, r.getString("taskRunId"));
                    assert i != -1;

                    try (Reader reader = r.getCharacterStream("taskRunProperties")) {
                        if (reader == null) throw new DataStoreException("Task run properties blob is null " + taskRunIds[i]);
                        quickScanProperties(descriptors[i], partitions[i], callBack, reader);

                    } catch (Exception e) {
                        log.error("Invalid task run properties for " + taskRunIds[i] + " " + e.getMessage());
                    }
                }));
    }

    /**
     * Reads a properties document in one pass with the streaming API. Every missing or unparseable
     * time stays Long.MIN_VALUE and the cold state stays NONE. The summary is stored even then, so
     * the row is not queued again.
     */
    private void quickScanProperties(TaskRunDescriptor descriptor, int partition, TaskRunDescriptorsStorage.ScanCallBack callBack, Reader reader) throws XMLStreamException {
        // BufferedReader supports mark and reset, which other readers may not.
        if (!reader.markSupported()) reader = new BufferedReader(reader);
        XMLStreamReader xmlReader = XmlUtils.createStreamReader(reader, "taskRunProperties");
        try {
            UnexpectedColdState unexpectedColdState = UnexpectedColdState.NONE;
            long time0 = Long.MIN_VALUE;
            long earliestExportedStateTime = Long.MIN_VALUE;
            long latestExportedStateTime = Long.MIN_VALUE;

            // Elements are matched by local name at any depth; every other element is passed over.
            for (int event; (event = xmlReader.next()) != XMLStreamConstants.END_DOCUMENT; ) {
                if (event == XMLStreamConstants.START_ELEMENT) {
                    if (TextUtils.equals(xmlReader.getName().getLocalPart(), "time0"))
                        time0 = readTimeFromProperties(xmlReader, "time0", descriptor);

                    if (TextUtils.equals(xmlReader.getName().getLocalPart(), "earliestExportedStateTime"))
                        earliestExportedStateTime = readTimeFromProperties(xmlReader, "earliestExportedStateTime", descriptor);

                    if (TextUtils.equals(xmlReader.getName().getLocalPart(), "latestExportedStateTime"))
                        latestExportedStateTime = readTimeFromProperties(xmlReader, "latestExportedStateTime", descriptor);

                    // After this element the next two tags must be moduleInstanceId and then
                    // stateSearchRelativePeriod. Otherwise require throws XMLStreamException,
                    // which the caller logs for this row.
                    if (TextUtils.equals(xmlReader.getName().getLocalPart(), "unexpectedColdStateUsed")) {
                        xmlReader.nextTag();
                        xmlReader.require(XMLStreamConstants.START_ELEMENT, null, "moduleInstanceId");
                        String moduleInstanceId = xmlReader.getElementText();

                        xmlReader.nextTag();
                        xmlReader.require(XMLStreamConstants.START_ELEMENT, null, "stateSearchRelativePeriod");
                        try {
                            RelativePeriod stateSearchRelativePeriod = RelativePeriodParser.parse(null, xmlReader);
                            unexpectedColdState = new UnexpectedColdState(moduleInstanceId, stateSearchRelativePeriod);
                        } catch (ParseException e) {
                            log.error("Datastore.Error: invalid stateSearchRelativePeriod in task run properties "+ descriptor + "\n" + e.getMessage());
                        }
                    }
                }
            }

            callBack.setPropertiesSummary(descriptor, partition, time0, unexpectedColdState, earliestExportedStateTime, latestExportedStateTime);
            descriptor.markPendingForRowIndexFile();
        } finally {
            // Only the XML reader is closed here; the caller's try-with-resources closes the
            // underlying Reader.
            xmlReader.close();
        }
    }

    /**
     * Returns Long.MIN_VALUE and logs the element name when the text does not match the
     * millisecond GMT pattern.
     */
    private long readTimeFromProperties(XMLStreamReader xmlReader, String elementName, TaskRunDescriptor descriptor) throws XMLStreamException {
        String time0str = xmlReader.getElementText();
        try {
            synchronized(xmlDateFormat) { return xmlDateFormat.parseToMillis(time0str); }
        } catch (ParseException e) {
            log.error("Datastore.Error: invalid " + elementName + " " + time0str + " in task run properties "+ descriptor);
            return Long.MIN_VALUE;
        }
    }

    /**
     * Temporary descriptors are written to the temporary file only. All others get one inserted
     * row, which is then committed.
     */
    public void addAll(TaskRunProperties taskRunProperties) throws Exception {
        if (taskRunProperties.getTaskRunDescriptor().isTemporary()) {
            addTemporary(taskRunProperties);
            return;
        }

        dataSource.execute("INSERT INTO TaskRunCompletions " +
                "(taskRunCompletionStatus, taskRunCompletionTime, taskRunProperties, taskRunId, approvedTime" +
                "[, expiryTime])", // expiryTime is not supported by legacy databases
                p -> {
                    setParameters(p, taskRunProperties);
                    FewsSqlUtils.commitInsert(p);
                });
    }

    /**
     * The XML text is stored as UTF-8, the same charset loadTaskRunProperties uses to decode it.
     */
    private void addTemporary(TaskRunProperties taskRunProperties) throws Exception {
        String xmlText = taskRunProperties.getXmlText();
        temporaryTaskRunProperties.write(taskRunProperties.getTaskRunDescriptor(), xmlText.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Fills the insert from the descriptor's status for the current partition index. A RUNNING
     * status or a non-forecast run is rejected with IllegalArgumentException before any parameter
     * is set.
     */
    private static void setParameters(ExtendedPreparedStatement s, TaskRunProperties taskRunProperties) throws Exception {
        TaskRunDescriptor descriptor = taskRunProperties.getTaskRunDescriptor();
        TaskRunStatus status = descriptor.getStatus(TaskRunTime.getPartitionIndex());

        if (status == TaskRunStatus.RUNNING)
            throw new IllegalArgumentException("It is not allowed to store the task run completion during run");
        if (!descriptor.isForecast())
            throw new IllegalArgumentException("Completion info should not be saved for non forecast runs");
        assert FssPartitionedRun.getPartitionCount() == descriptor.getSystemActivityDescriptor().getPartitionCount();

        // A descriptor that reports isRunning stores its run time's decorated id; others store the
        // plain id.
        s.setString("taskRunId", descriptor.isRunning() ? descriptor.getRunTime().getDecoratedTaskRunId() : descriptor.getId());
        s.setString("taskRunCompletionStatus", status.getId());
        // Non-partitioned runs keep their own completion time, partitions use the transaction start time
        s.setTimestamp("taskRunCompletionTime", descriptor.getSystemActivityDescriptor().getPartitionCount() == 0 ?
                descriptor.getCompletionTime() : s.getConnection().getTransactionStartTime());
        s.setTimestamp("expiryTime", descriptor.getExpiryTime());
        s.setTimestamp("approvedTime", descriptor.getApprovedTime());

        s.setString("taskRunProperties", taskRunProperties.getXmlText());
    }

    /**
     * Returns the task run properties of the first partition with an available properties summary, or null
     */
    TaskRunProperties loadTaskRunProperties(TaskRunDescriptor descriptor, Runs runs) throws Exception {
        if (descriptor.isTemporary()) {
            try (InputStream inputStream = temporaryTaskRunProperties.read(descriptor)) {
                return inputStream == null ? null : TaskRunProperties.createFromXmlText(new InputStreamReader(inputStream, StandardCharsets.UTF_8), runs);
            }
        }

        String taskRunId = descriptor.getId();
        return dataSource.getLocal().tryExecute(c -> {
            // Math.max makes a count of zero still run the loop once.
            int partitionCount = Math.max(1, descriptor.getSystemActivityDescriptor().getPartitionCount());
            for (int partition = 1; partition <= partitionCount; partition++) {
                boolean foundPartition = descriptor.isPropertiesSummaryAvailable(descriptor.getSystemActivityDescriptor().isPartitionedRun() ? partition : -1);
                if (!foundPartition) continue;

                String decoratedTaskRunId = descriptor.getSystemActivityDescriptor().isPartitionedRun() ?
                        TaskRunIdDecorationUtils.decorate(taskRunId, partition, descriptor.getSystemActivityDescriptor().getPartitionCount()) : taskRunId;
                TaskRunProperties taskRunProperties = unmarshallTaskRunProperties(c, decoratedTaskRunId, runs);
                // A partition whose row has vanished returns null, and the loop moves on to the
                // next partition.
                if (taskRunProperties != null)
                    return taskRunProperties;
            }
            return null;
        });
    }

    /**
     * Returns null when no row has this id. A row whose properties column is null throws
     * DataStoreException instead.
     */
    private static TaskRunProperties unmarshallTaskRunProperties(ExtendedConnection c, String taskRunId, Runs runs) throws Exception {
        try (ExtendedPreparedStatement s = c.prepareStatement("SELECT taskRunProperties FROM TaskRunCompletions WHERE taskRunId=?")) {
            s.setString("taskRunId", taskRunId);
            try (ExtendedResultSet r = s.executeQuery()) {
                if (!r.next()) return null;

                try (Reader reader = r.getCharacterStream("taskRunProperties")) {
                    if (reader == null) throw new DataStoreException("Task run properties blob is null " + taskRunId);
                    return TaskRunProperties.createFromXmlText(reader, runs);
                }
            }
        }
    }

    /**
     * Requires a non-temporary descriptor whose status is approved. It updates the status and
     * approved time of the row for every decorated id. For example, with three partitions where
     * only partition 2 has a row, one commit succeeds, and that is enough. It fails only when no
     * row was committed at all.
     */
    public void approve(TaskRunDescriptor descriptor) throws Exception {
        Arguments.require.notNullAndNot(TaskRunDescriptor::isTemporary, descriptor).isTrue(TaskRunStatus::isApproved, descriptor.getStatus());

        AtomicBoolean success = new AtomicBoolean(false);
        descriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> dataSource.execute(
                "UPDATE TaskRunCompletions SET taskRunCompletionStatus=?, approvedTime = ? WHERE taskRunId=?",
                p -> {
                    p.setString("taskRunId", taskRunId);
                    p.setString("taskRunCompletionStatus", descriptor.getStatus().getId());
                    p.setTimestamp("approvedTime", descriptor.getApprovedTime());
                    if (committer.tryCommitUpdateAndDownload(p, taskRunId)) success.set(true);
                }));
        if (success.get()) return;

        throw new DataStoreException("Cannot find row in TaskRunCompletions table for task run " + descriptor);
    }

    /**
     * Like approve, but finding no row is not an error. Only a committed update marks the
     * descriptor for the row index file.
     */
    public void tryMarkAmalgamated(TaskRunDescriptor taskRun) throws Exception {
        Arguments.require.notNullAndNot(TaskRunDescriptor::isTemporary, taskRun).isTrue(TaskRunStatus::isAmalgamated, taskRun.getStatus());

        taskRun.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> dataSource.execute(
                "UPDATE TaskRunCompletions SET taskRunCompletionStatus=? WHERE taskRunId=?",
                p -> {
                    p.setString("taskRunId", taskRunId);
                    p.setString("taskRunCompletionStatus", taskRun.getStatus().getId());
                    if (committer.tryCommitUpdateAndDownload(p, taskRunId)) taskRun.markPendingForRowIndexFile();
                }));
    }

    public void deleteTemporaryRun(TaskRunDescriptor descriptor) {
        // Only temporary descriptors are accepted, since only they live in the temporary file.
        Arguments.require.notNullAnd(TaskRunDescriptor::isTemporary, descriptor);
        temporaryTaskRunProperties.remove(descriptor);
    }

    /**
     * An IOException on close is logged, not thrown.
     */
    public void close() {
        try {
            temporaryTaskRunProperties.close();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * The next scan that runs queries from 1900 minus the tolerance. Whether it runs still depends
     * on the checks in continueScanCompletionInfo.
     */
    void resetLastScanTime() {
        lastScanTime = DateUtils.YEAR1900;
    }

    /**
     * Compares every table row with the descriptors' properties summaries. Rows of unknown task
     * runs are ignored. An unavailable row that the next continue scan will still read is excluded
     * from both counts. It returns false and logs the first missing id when any counted row lacks
     * a summary.
     */
    boolean validateIndexFiles(TaskRunDescriptors taskRunDescriptors, boolean scanAll, boolean logTotalCount) throws Exception {
        if (scanAll) log.info("Validate task run completions index started");
        return dataSource.getLocal().parse(
                "SELECT taskRunId, [localModificationTime][localAvailableTime] FROM TaskRunCompletions",
                r -> {
                    // With scanAll the threshold is Long.MAX_VALUE instead of the last scan time
                    // minus the tolerance.
                    long startTime = scanAll ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
                    int missing = 0;
                    int count = 0;
                    String taskRunIdMissing = null;
                    while (r.next()) {
                        try {
                            String decoratedTaskRunId = r.getString("taskRunId");
                            String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
                            TaskRunDescriptor descriptor = taskRunDescriptors.get(taskRunId);
                            if (descriptor == null)
                                continue; // task run not known in the index

                            boolean available = descriptor.isPropertiesSummaryAvailable(TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId));
                            FewsSqlUtils.markLocalModificationTimeUsed(r);
                            if (!available && FewsSqlUtils.isVisibleOnNextContinueScan(r, startTime))
                                continue; // will be scanned in the next cycle

                            count++;
                            if (available) continue;

                            missing++;
                            if (taskRunIdMissing == null) taskRunIdMissing = taskRunId;
                        } catch (Exception e) {
                            // A failing row goes to the result set's error handler, and counting
                            // carries on with the next row.
                            r.error(e);
                        }
                    }
                    if (missing == 0) {
                        if (logTotalCount && log.isInfoEnabled())
                            log.info("All " + count + " task run completion rows are available in the index");
                        return true;
                    }
                    log.error("Datastore.Error: " + missing + " of " + count +
                            " database task run completion rows are missing in the index file (first missing " + taskRunIdMissing + ")");
                    return false;
                });
    }

    /**
     * Does nothing on tables without an expiryTime column. The commit result of each decorated row
     * is ignored, so a missing row is not reported.
     */
    public void updateExpiryTime(TaskRunDescriptor descriptor, long expiryTime) throws Exception {
        if (!dataSource.getTableMetaData("TaskRunCompletions").containsColumn("expiryTime")) return; // expiryTime is not supported by legacy databases
        descriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> dataSource.execute(
                "UPDATE TaskRunCompletions SET expiryTime = ? WHERE taskRunId = ?",
                p -> {
                    p.setTimestamp("expiryTime", expiryTime);
                    p.setString("taskRunId", taskRunId);
                    committer.tryCommitUpdateAndDownload(p, taskRunId);
                }));
    }
}

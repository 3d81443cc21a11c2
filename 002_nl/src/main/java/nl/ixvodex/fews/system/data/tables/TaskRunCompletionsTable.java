/*
 * Keeps the TaskRunCompletions table in step with the in-memory index of task run descriptors, and
 * writes and reads completion rows with their XML properties. A continue scan selects rows changed
 * since the previous scan and pushes status and times into each known descriptor through the scan
 * callback. Descriptors that still lack a properties summary are gathered in batches of up to ten,
 * and each batch is read on the executor to pull out time0 and any unexpected cold state.
 * Properties of temporary runs go to a temporary random access file instead of the table. Updates
 * to rows are made per decorated task run id through one shared Committer. The fields
 * lastScanTime, modificationTime and lastScanForeignKeyMissing decide whether the next scan
 * queries at all.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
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
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;

import org.apache.log4j.Logger;

class TaskRunCompletionsTable {
    private final static Logger log = Logger.getLogger(TaskRunCompletionsTable.class);

    private final ExtendedDataSource dataSource;
    private final Committer committer;
    /**
     * Parses time0 values such as 2000-01-01T00:00:00.000Z in GMT; property batches can run on
     * several executor threads at once and share this one instance, so parsing synchronizes on it.
     */
    private final FastDateFormat xmlDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSSX", TimeZoneUtils.GMT, Locale.US, null);

    private final ExecutorService executorService;
    /**
     * Lower bound of the next scan's query window. It is volatile because validateIndexFiles reads
     * it as well. Setting it back to YEAR1900 makes the next scan select every row.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen at the end of the last completed scan. While it still matches
     * the table's current value, a non-forced scan with no pending missing keys runs no query.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set when a row refers to a system activity or task run that is not in the index yet, so the
     * next call scans again even if the table itself did not change.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * Holds the XML properties of temporary runs as UTF-8 bytes, keyed by descriptor, because
     * these runs never get a database row.
     */
    private final TemporaryRandomAccessFile<TaskRunDescriptor> temporaryTaskRunProperties = new TemporaryRandomAccessFile<>("fewsTempTaskRunProperties");

    TaskRunCompletionsTable(final ExtendedDataSource dataSource, final ExecutorService executorService) {
        Arguments.require.notNull(dataSource)
                .notNull(executorService);
        this.executorService = executorService;
        this.dataSource = dataSource;
        // The Committer commits row updates keyed by taskRunId for approve, tryMarkAmalgamated and
        // updateExpiryTime.
        committer = new Committer("TaskRunCompletions", "taskRunId");
    }

    /**
     * Checks that the primary key on taskRunId, the indices on globalRowId and
     * localModificationTime, and the foreign key to TaskRuns exist.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource,"TaskRunCompletions", "taskRunId");
        FewsSqlUtils.checkIndex(dataSource,"TaskRunCompletions", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource,"TaskRunCompletions", false, "localModificationTime");
        FewsSqlUtils.checkForeignKey(dataSource, "TaskRunCompletions", "TaskRuns", "taskRunId");
    }

    /**
     * The lastScanTime parameter is the new scan time, while the field this.lastScanTime is the
     * old one. Rows are selected from the old time minus the tolerance: with the field at 10:00:00
     * and a tolerance of 60 s, rows with a time of 09:59:00 or later are read. The new value is
     * handed to scanRow, after subtracting the tolerance, for the visibility checks.
     */
    void continueScanCompletionInfo(final long lastScanTime, final SystemActivityDescriptors descriptors, final TaskRunDescriptorsStorage.ScanCallBack back, final boolean force) throws Exception {
        final long tableModificationTime = dataSource.getLocal().getTableModificationTime("TaskRunCompletions");
        // Skips the query unless a row waited on a missing key last time, the table changed, or
        // the caller forces a scan.
        if (lastScanForeignKeyMissing ||
                modificationTime != tableModificationTime ||
                force) {
            lastScanForeignKeyMissing = false;
            try (CloseableCompletionService service = createExecutorService()) {
                // The two lists run in parallel, one partition for each descriptor, and are
                // flushed at ten entries to match the ten placeholders of the IN query.
                final List<TaskRunDescriptor> list = new ArrayList<>(10);
                final IntArrayList partitionList = new IntArrayList(10);
                // rows are selected from the previous scan time, the new scan time is passed to scanRow
                dataSource.getLocal().executeQuery("SELECT taskRunId, taskRunCompletionStatus, taskRunCompletionTime, [approvedTime, ][localModificationTime][localAvailableTime] FROM TaskRunCompletions WHERE [localModificationTime][localAvailableTime] >= ?",
                        query -> query.setTimestamp(1, this.lastScanTime - dataSource.getLocal().getToleranceMillis()),
                        set -> {
                            // An exception from one row goes to the result set's error handler.
                            set.forEach(set::error, () -> scanRow(descriptors, back, set, lastScanTime - dataSource.getLocal().getToleranceMillis(), list, partitionList, service));

                            // Submits the last, possibly partial batch.
                            quickScanProperties(back, list, partitionList, service);
                        });
                service.takeAll(); // wait for all submitted property scans
                // Both fields change only after every property scan has finished. An exception
                // before this point leaves them as they were, so the same window is scanned again
                // on the next call.
                this.lastScanTime = lastScanTime;
                this.modificationTime = tableModificationTime;
            }
        }
    }

    private CloseableCompletionService createExecutorService() {
        // The flag given to the completion service is false only when the local data source is an
        // OracleExtendedDataSource.
        return new CloseableCompletionService<>(executorService, !(dataSource.getLocal() instanceof OracleExtendedDataSource));
    }

    // scan minimal required info from database to construct the index file
    private void scanRow(final SystemActivityDescriptors descriptors, final TaskRunDescriptorsStorage.ScanCallBack back,
                         final ExtendedResultSet set, final long scanTime, final List<TaskRunDescriptor> list,
                         final IntArrayList partitionList, final CloseableCompletionService service) throws Exception {
        final String decoratedTaskRunId = set.getString("taskRunId");
        final String statusId = set.getString("taskRunCompletionStatus");
        final long completionTime = set.getTimeStampAsMillis("taskRunCompletionTime");
        final long approvedTime = set.getTimeStampAsMillis("approvedTime", Long.MIN_VALUE);
        // The stored key can carry a partition decoration. Stripping it gives the plain task run
        // id used to look up the descriptors.
        final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        final SystemActivityDescriptor descriptor = TableUtils.readSystemActivityDescriptor(set, descriptors, taskRunId, TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, taskRunId), scanTime);
        if (descriptor == null) { // not scanned yet
            lastScanForeignKeyMissing = true;
            return;
        }

        // The callback returns null when the run itself has not been indexed yet.
        final TaskRunDescriptor taskRunDescriptor = back.get(descriptor);
        FewsSqlUtils.markLocalModificationTimeUsed(set);
        if (taskRunDescriptor == null) {
            // While the next continue scan will still select this row, it is retried by raising
            // the flag. Only after that window has passed is the missing key logged as an error.
            if (FewsSqlUtils.isVisibleOnNextContinueScan(set, scanTime)) {
                lastScanForeignKeyMissing = true;
                return;
            }
            FewsSqlUtils.logErrorForeignKeyMissing(set,
                    "TaskRun " + taskRunId);
            return; // ignore if still missing after tolerance time
        }
        // local task runs are not put in the quick index, so these should not have task run completions
        assert !taskRunDescriptor.isTemporary();

        final int partition = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);
        final TaskRunStatus taskRunStatus = TaskRunStatus.get(statusId);
        // A status id that is not known throws a DataStoreException for this row.
        if (taskRunStatus == null) {
            throw new DataStoreException("Unknown status '" + statusId + "' for task run '" + taskRunId + "' in TaskRunCompletions table");
        }
        if (taskRunDescriptor.getStatus().isAmalgamated()) {
            // do not register completion info for amalgamated runs
            return;
        }
        // An approved row with no approvedTime value (read as Long.MIN_VALUE) falls back to the
        // completion time. For example, a completion at 12:00 gives an approved time of 12:00.
        final boolean approveMissing = taskRunStatus.isApproved() && approvedTime == Long.MIN_VALUE;
        final boolean updated = back.updateStatus(taskRunDescriptor, partition, taskRunStatus, completionTime, approveMissing ? completionTime : approvedTime);
        if (updated) {
            taskRunDescriptor.markPendingForRowIndexFile(); // force overwrite long term index file
        }
        // The debug message is written only when the status changed and the
        // CurrentModuleInstanceRuns table does not exist.
        if (updated && approveMissing &&
                !dataSource.tableExists("CurrentModuleInstanceRuns") &&
                log.isDebugEnabled()) {
            log.debug("Approve time is missing for approved run " + taskRunDescriptor);
        }
        // Runs whose summary is already present need no properties read.
        if (taskRunDescriptor.isPropertiesSummaryAvailable(partition)) {
            return;
        }
        list.add(taskRunDescriptor);
        partitionList.add(partition);
        // A full batch is submitted right away, so no batch ever exceeds the ten query parameters.
        if (list.size() == 10) {
            quickScanProperties(back, list, partitionList, service);
        }
    }

    /**
     * Copies the lists into arrays before clearing them, because the submitted task runs later on
     * another thread while the caller goes on filling the same lists.
     */
    private void quickScanProperties(final TaskRunDescriptorsStorage.ScanCallBack back, final List<TaskRunDescriptor> list, final IntArrayList partitionList, final CloseableCompletionService service) {
        if (list.isEmpty()) {
            return;
        }
        final TaskRunDescriptor[] descriptors = TaskRunDescriptor.clasz.newArrayFrom(list);
        final int[] partitions = partitionList.toArray();
        list.clear();
        partitionList.clear();
        service.submit(() -> {
            // Each batch gets its own connection from the local data source.
            dataSource.getLocal().execute(connection -> quickScanProperties(descriptors, partitions, back, connection));
            return null;
        });
    }

    /**
     * Turns each descriptor and partition back into the decorated key stored in the table, so that
     * result rows can be matched by index.
     */
    private void quickScanProperties(final TaskRunDescriptor[] descriptors, final int[] partitions, final TaskRunDescriptorsStorage.ScanCallBack back, final ExtendedConnection connection) throws Exception {
        assert descriptors.length <= 10;
        final String[] taskRunIds = Clasz.strings.newArray(descriptors.length);
        for (int i = 0; i < taskRunIds.length; i++) {
            final TaskRunDescriptor descriptor = descriptors[i];
            taskRunIds[i] = TaskRunIdDecorationUtils.decorate(descriptor.getId(), partitions[i], descriptor.getSystemActivityDescriptor().getPartitionCount());
        }
        connection.executeQuery("SELECT taskRunId, taskRunProperties FROM TaskRunCompletions WHERE taskRunId IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", statement -> {
            int i = 1;
            for (String taskRunId : taskRunIds) {
                statement.setString(i++, taskRunId);
            }
            // With three ids, parameters 4 to 10 repeat the first id. IN still matches that row
            // only once.
            while (i <= 10) { // fill the remaining parameters with the first task run id
                statement.setString(i++, taskRunIds[0]);
            }
        }, set -> set.forEach(() -> {
            // Finds which descriptor and partition this row belongs to.
            final int indexOf = StringArrayUtils.indexOf(taskRunIds, set.getString("taskRunId"));
            assert indexOf != -1;
            try (Reader taskRunPropertiesReader = set.getCharacterStream("taskRunProperties")) {
                if (taskRunPropertiesReader == null) {
                    throw new DataStoreException("Task run properties blob is null " + taskRunIds[indexOf]);
                }
                quickScanProperties(descriptors[indexOf], partitions[indexOf], back, taskRunPropertiesReader);
            } catch (Exception e) {
                log.error("Invalid task run properties for " + taskRunIds[indexOf] + ' ' + e.getMessage());
            }
        }));
    }

    /**
     * Streams through the properties XML and stops on no element, so it reads the whole document.
     * Only time0 and unexpectedColdStateUsed are taken.
     */
    private void quickScanProperties(final TaskRunDescriptor descriptor, final int partition, final TaskRunDescriptorsStorage.ScanCallBack back, Reader reader) throws XMLStreamException {
        // Wraps the reader so that the reader passed to the XML stream reader supports mark.
        if (!reader.markSupported()) {
            reader = new BufferedReader(reader);
        }
        final XMLStreamReader xmlStateReader = XmlUtils.createStreamReader(reader, "taskRunProperties");
        try {
            // These defaults are stored when an element is absent or cannot be parsed.
            UnexpectedColdState unexpectedColdState = UnexpectedColdState.NONE;
            long time0 = Long.MIN_VALUE;
            int event;
            while ((event = xmlStateReader.next()) != XMLStreamConstants.END_DOCUMENT) {
                if(event != XMLStreamConstants.START_ELEMENT) {
                    continue;
                }
                if (TextUtils.equals(xmlStateReader.getName().getLocalPart(), "time0")) {
                    final String time0Str = xmlStateReader.getElementText();
                    try {
                        synchronized (xmlDateFormat) {
                            time0 = xmlDateFormat.parseToMillis(time0Str);
                        }
                    } catch (ParseException e) {
                        log.error("DataStore.Error: invalid time0 " + time0Str + " in task run properties " + descriptor);
                    }
                }
                // Expects moduleInstanceId and then stateSearchRelativePeriod as the first child
                // elements. A different layout makes require throw an XMLStreamException, which
                // the batch scan logs.
                if (TextUtils.equals(xmlStateReader.getName().getLocalPart(), "unexpectedColdStateUsed")) {
                    xmlStateReader.nextTag();
                    xmlStateReader.require(XMLStreamConstants.START_ELEMENT, null, "moduleInstanceId");
                    final String unexpectedColdStateModuleInstanceId = xmlStateReader.getElementText();
                    xmlStateReader.nextTag();
                    xmlStateReader.require(XMLStreamConstants.START_ELEMENT, null, "stateSearchRelativePeriod");
                    try {
                        final RelativePeriod stateSearchRelativePeriod = RelativePeriodParser.parse(null, xmlStateReader);
                        unexpectedColdState = new UnexpectedColdState(unexpectedColdStateModuleInstanceId, stateSearchRelativePeriod);
                    } catch (ParseException e) {
                        log.error("DataStore.Error: invalid stateSearchRelativePeriod in task run properties " + descriptor + '\n' + e.getMessage());
                    }
                }
            }
            // The summary is stored even when it holds only defaults, which marks the properties
            // as scanned so they are not read again.
            back.setPropertiesSummary(descriptor, partition, time0, unexpectedColdState);
            descriptor.markPendingForRowIndexFile();
        } finally {
            // Closes only the XML stream reader. The underlying Reader is closed by the caller's
            // try-with-resources.
            xmlStateReader.close();
        }
    }

    public void addAll(final TaskRunProperties taskRunProperties) throws Exception {
        final TaskRunDescriptor taskRunDescriptor = taskRunProperties.getTaskRunDescriptor();
        // Temporary runs go to the temporary file. All others are inserted as a row and committed.
        if (taskRunDescriptor.isTemporary()) {
            addTemporary(taskRunProperties);
        } else {
            dataSource.execute("INSERT INTO TaskRunCompletions (taskRunCompletionStatus, taskRunCompletionTime, taskRunProperties, taskRunId, approvedTime[, expiryTime])", (Consumer<ExtendedPreparedStatement>) statement -> {
                setParameters(statement, taskRunProperties);
                FewsSqlUtils.commitInsert(statement);
            });
        }
    }

    private void addTemporary(final TaskRunProperties taskRunProperties) throws Exception {
        final String xmlText = taskRunProperties.getXmlText();
        // Stored as UTF-8, matching the charset used when loadTaskRunProperties reads the bytes
        // back.
        temporaryTaskRunProperties.write(taskRunProperties.getTaskRunDescriptor(), xmlText.getBytes(IOUtils.UTF8_CHARSET));
    }

    /**
     * Rejects a run whose status is RUNNING for the current partition index, and any run that is
     * not a forecast, before any parameter is set.
     */
    private static void setParameters(final ExtendedPreparedStatement statement, final TaskRunProperties taskRunProperties) throws Exception {
        final TaskRunDescriptor taskRunDescriptor = taskRunProperties.getTaskRunDescriptor();
        final TaskRunStatus taskRunStatus = taskRunDescriptor.getStatus(TaskRunTime.getPartitionIndex());
        if (taskRunStatus == TaskRunStatus.RUNNING) {
            throw new IllegalArgumentException("It is not allowed to store the task run completion during run");
        }
        if (!taskRunDescriptor.isForecast()) {
            throw new IllegalArgumentException("Completion info should not be saved for non forecast runs");
        }
        assert FssPartitionedRun.getPartitionCount() == taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount();

        // A running descriptor is stored under the decorated id from its run time, and any other
        // descriptor under its plain id.
        statement.setString("taskRunId", taskRunDescriptor.isRunning() ? taskRunDescriptor.getRunTime().getDecoratedTaskRunId() : taskRunDescriptor.getId());
        statement.setString("taskRunCompletionStatus", taskRunStatus.getId());
        // Runs with no partitions store their own completion time. Partitioned runs store the
        // connection's transaction start time instead.
        statement.setTimestamp("taskRunCompletionTime", taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == 0 ? taskRunDescriptor.getCompletionTime() : statement.getConnection().getTransactionStartTime());
        statement.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
        statement.setTimestamp("approvedTime", taskRunDescriptor.getApprovedTime());
        statement.setString("taskRunProperties", taskRunProperties.getXmlText());
    }

    TaskRunProperties loadTaskRunProperties(final TaskRunDescriptor descriptor, final Runs runs) throws Exception {
        if (descriptor.isTemporary()) {
            // The temporary file returns a null stream when it holds no entry for the descriptor,
            // and that null is passed on to the caller.
            try (InputStream inputStream = temporaryTaskRunProperties.read(descriptor)) {
                if (inputStream == null) {
                    return null;
                }
                return TaskRunProperties.createFromXmlText(new InputStreamReader(inputStream, IOUtils.UTF8_CHARSET), runs);
            }
        } else {
            final String taskRunId = descriptor.getId();
            return dataSource.getLocal().tryExecute(connection -> {
                // The loop runs at least once. An unpartitioned run checks partition -1 with its
                // plain id. A run with three partitions tries the decorated ids for partitions 1
                // to 3 whose summary is available, and the first row found is returned.
                for (int i = 1, n = Math.max(1, descriptor.getSystemActivityDescriptor().getPartitionCount()); i <= n; i++) {
                    if (descriptor.isPropertiesSummaryAvailable(descriptor.getSystemActivityDescriptor().isPartitionedRun() ? i : -1)) {
                        final String key = descriptor.getSystemActivityDescriptor().isPartitionedRun() ?
                                TaskRunIdDecorationUtils.decorate(taskRunId, i, descriptor.getSystemActivityDescriptor().getPartitionCount()) : taskRunId;
                        final TaskRunProperties result = unmarshallTaskRunProperties(connection, key, runs);
                        if (result != null) {
                            return result;
                        }
                    }
                }
                return null;
            });
        }
    }

    /**
     * Returns null when no row exists for the key, and throws when the row exists but its
     * properties value is null.
     */
    private static TaskRunProperties unmarshallTaskRunProperties(final ExtendedConnection connection, final String key, final Runs runs) throws Exception {
        try (ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunProperties FROM TaskRunCompletions WHERE taskRunId=?")) {
            statement.setString("taskRunId", key);
            try (ExtendedResultSet set = statement.executeQuery()) {
                if (set.next()) {
                    try (Reader taskRunPropertiesReader = set.getCharacterStream("taskRunProperties")) {
                        if (taskRunPropertiesReader == null) {
                            throw new DataStoreException("Task run properties blob is null " + key);
                        }
                        return TaskRunProperties.createFromXmlText(taskRunPropertiesReader, runs);
                    }
                }
                return null;
            }
        }
    }

    /**
     * Accepts only a non-temporary descriptor whose status is approved. It writes the status and
     * approved time for every decorated id and throws when no update was committed. The
     * AtomicBoolean lets the lambda record success, since it cannot assign a local variable.
     */
    public void approve(final TaskRunDescriptor taskRunDescriptor) throws Exception {
        Arguments.require.notNullAndNot(TaskRunDescriptor::isTemporary, taskRunDescriptor)
                .isTrue(TaskRunStatus::isApproved, taskRunDescriptor.getStatus());
        final AtomicBoolean approved = new AtomicBoolean(false);
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId ->
                dataSource.execute("UPDATE TaskRunCompletions SET taskRunCompletionStatus=?, approvedTime = ? WHERE taskRunId=?", (Consumer<ExtendedPreparedStatement>) statement -> {
                    statement.setString("taskRunId", taskRunId);
                    statement.setString("taskRunCompletionStatus", taskRunDescriptor.getStatus().getId());
                    statement.setTimestamp("approvedTime", taskRunDescriptor.getApprovedTime());
                    if (committer.tryCommitUpdateAndDownload(statement, taskRunId)) {
                        approved.set(true);
                    }
                }));
        if (!approved.get()) {
            throw new DataStoreException("Cannot find row in TaskRunCompletions table for task run " + taskRunDescriptor);
        }
    }

    /**
     * Unlike approve, this raises no error when no row is updated. Only a committed update marks
     * the descriptor for rewriting its long term index file.
     */
    public void tryMarkAmalgamated(TaskRunDescriptor taskRunDescriptor) throws Exception {
        Arguments.require.notNullAndNot(TaskRunDescriptor::isTemporary, taskRunDescriptor)
                .isTrue(TaskRunStatus::isAmalgamated, taskRunDescriptor.getStatus());
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId ->
                dataSource.execute("UPDATE TaskRunCompletions SET taskRunCompletionStatus=? WHERE taskRunId=?", (Consumer<ExtendedPreparedStatement>) statement -> {
                    statement.setString("taskRunId", taskRunId);
                    statement.setString("taskRunCompletionStatus", taskRunDescriptor.getStatus().getId());
                    if (committer.tryCommitUpdateAndDownload(statement, taskRunId)) {
                        taskRunDescriptor.markPendingForRowIndexFile(); // force overwrite long term index file
                    }
                }));
    }

    /**
     * Accepts only temporary descriptors; their entry is removed from the temporary file.
     */
    public void deleteTemporaryRun(final TaskRunDescriptor taskRunDescriptor) {
        Arguments.require.notNullAnd(TaskRunDescriptor::isTemporary, taskRunDescriptor);
        temporaryTaskRunProperties.remove(taskRunDescriptor);
    }

    /**
     * A failure to close the temporary file is logged, not thrown.
     */
    public void close() {
        try {
            temporaryTaskRunProperties.close();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Only the query window is reset. modificationTime stays as it is, so the full rescan happens
     * only once the table changes, a scan is forced, or a missing key is pending.
     */
    void resetLastScanTime() {
        lastScanTime = DateUtils.YEAR1900;
    }

    /**
     * Counts table rows whose run is known to the index, and reports how many of them lack a
     * properties summary. Rows the next continue scan would still pick up are not counted. Returns
     * true when none are missing, and logs the start only when checking all rows.
     */
    boolean validateIndexFiles(final TaskRunDescriptors descriptors, final boolean all, final boolean logAvailable) throws Exception {
        if (all) {
            log.info("Validate task run completions index started");
        }
        return dataSource.getLocal().parse("SELECT taskRunId, [localModificationTime][localAvailableTime], modificationTime FROM TaskRunCompletions",
                set -> {
                    // With all, the limit is Long.MAX_VALUE. Otherwise it is the same lower bound
                    // the continue scan queries from.
                    final long limit = all ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
                    int missing = 0;
                    int found = 0;
                    String firstMissing = null;
                    while (set.next()) {
                        try {
                            final String decoratedTaskRunId = set.getString("taskRunId");
                            final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
                            final TaskRunDescriptor descriptor = descriptors.get(taskRunId);
                            if(descriptor == null) {
                                continue;  // task run not known in the index
                            }
                            final boolean propertiesSummaryAvailable = descriptor.isPropertiesSummaryAvailable(TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId));
                            FewsSqlUtils.markLocalModificationTimeUsed(set);
                            if (!propertiesSummaryAvailable && FewsSqlUtils.isVisibleOnNextContinueScan(set, limit)) {
                                continue;
                            }
                            ++found;
                            if (!propertiesSummaryAvailable) {
                                ++missing;
                                if (firstMissing == null) {
                                    firstMissing = taskRunId;
                                }
                            }
                        } catch(Exception  e) {
                            // A failing row goes to the result set's error handler, and counting
                            // goes on with the next row.
                            set.error(e);
                        }
                    }
                    if (missing == 0) {
                        if (logAvailable && log.isInfoEnabled()) {
                            log.info("All " + found + " task run completion rows are available in the index");
                        }
                    } else {
                        log.error("DataStore.Error: " + missing + " of " + found + " database task run completion rows are missing in the index file (first missing " + firstMissing + ')');
                    }
                    return missing == 0;
                });
    }

    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws Exception {
        // the expiryTime column is optional
        if (!dataSource.getTableMetaData("TaskRunCompletions").containsColumn("expiryTime")) {
            return;
        }
        // Each decorated id is updated separately. Rows that are not found are ignored, because
        // the commit result is not checked.
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> dataSource.execute("UPDATE TaskRunCompletions SET expiryTime = ? WHERE taskRunId = ?", (Consumer<ExtendedPreparedStatement>) statement -> {
            statement.setTimestamp("expiryTime", expiryTime);
            statement.setString("taskRunId", taskRunId);
            committer.tryCommitUpdateAndDownload(statement, taskRunId);
        }));
    }
}

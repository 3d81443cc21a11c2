/*
 * Stores task rows in the Tasks database table, and keeps the XML properties of tasks from some
 * activity types in a local temporary file instead. continueScan reads rows changed since the
 * previous scan and turns each into a TaskDescriptor through readRow. addAll inserts new rows,
 * filling the statement through setParameters and committing through the committer. forEach checks
 * that table rows are present in an in-memory index. lastScanTime, modificationTime and
 * lastScanForeignKeyMissing are shared state: continueScan and readRow set them, and forEach's
 * reporting window depends on the lastScanTime left by the last continueScan.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskPropertiesUnmarshaller;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TasksTable implements TaskDescriptorsStorage {
    private static final Logger log = LogManager.getLogger();

    /**
     * Holds the UTF-8 XML bytes of temporary tasks, keyed by descriptor: addTemporary writes them,
     * loadTaskPropertiesAsXmlText reads them, deleteTemporary removes them and close releases the
     * file.
     */
    private final TemporaryRandomAccessFile<TaskDescriptor> temporaryTaskProperties = new TemporaryRandomAccessFile<>("fewsTempTaskProperties");
    /**
     * Counter behind TEMP_ ids; it starts at 0 for each new TasksTable instance.
     */
    private final AtomicInteger newTempAutoIncrementId = new AtomicInteger(0);
    /**
     * Single counter shared by every activity prefix, so the numbers after different prefixes come
     * from one sequence rather than one sequence per prefix.
     */
    private final AtomicInteger newPrefixedAutoIncrementId = new AtomicInteger(0);

    private static final String TASK_STATUS_PENDING = "P";
    private final Committer committer;

    private final ExtendedDataSource dataSource;
    /**
     * Volatile because continueScan writes it while the forEach row lambda reads it to compute its
     * cut-off.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen at the last query; continueScan skips the query while the
     * current value still equals it.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set by readRow when a row's scenario could not be resolved, so that the next continueScan
     * queries again even if the table itself did not change.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * Interning cache for descriptions so that identical texts from many rows share one String.
     */
    private final UniqueList<String> descriptions = new UniqueList<>();

    TasksTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        committer = new Committer("Tasks", "taskId");
    }

    /**
     * Verifies, through FewsSqlUtils, the primary key, the indexes on the listed columns and the
     * foreign key from whatIfId to WhatIfScenarios.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "Tasks", "taskId");
        FewsSqlUtils.checkIndex(dataSource, "Tasks", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "Tasks", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "Tasks", false, "expiryTime");
        FewsSqlUtils.checkIndex(dataSource, "Tasks", false, "taskStatus");
        FewsSqlUtils.checkIndex(dataSource, "Tasks", false, "whatIfId");
        FewsSqlUtils.checkForeignKey(dataSource, "Tasks", "WhatIfScenarios", "whatIfId");
    }

    @Override
    public TaskDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors, WhatIfScenarioDescriptors whatIfScenarioDescriptors, TaskPropertiesUnmarshaller unmarshaller, long scanTime, boolean fullScan) throws Exception {
        // Querying is needed on a forced full scan, after a scan that dropped rows for a missing
        // scenario, or when the table's modification time has moved.
        long currentModificationTime = dataSource.getLocal().getTableModificationTime("Tasks");
        if (lastScanForeignKeyMissing || modificationTime != currentModificationTime || fullScan) {
            lastScanForeignKeyMissing = false;
            // The window is widened backwards by the tolerance to catch rows stamped slightly
            // late; e.g. lastScanTime 10:00:00 with a 5000 ms tolerance selects rows from
            // 09:59:55, so some rows can be returned by two consecutive scans.
            long localModificationTimeFrom = fullScan ? DateUtils.YEAR1900 : (lastScanTime - dataSource.getLocal().getToleranceMillis());
            String query =
                    "SELECT taskId, whatIfId, workflowId, description, creationTime, taskTag, modificationTime, " +
                            "expiryTime, taskFirstDueTime, taskPendingSinceTime, taskRepeatTime[, encodedTaskRepeatTime], " +
                            // bracketed columns are optional
                            "[localModificationTime][localAvailableTime][, canRunOnFailover][, cancelPendingOnDispatch][, waitWhenAlreadyRunning]" +
                            " FROM Tasks WHERE [localModificationTime][localAvailableTime]>=?";

            // The statement parameter repeats the same from-time computation. Rows for which
            // readRow returns null are dropped by the Objects::nonNull filter, and the scenario
            // lookup receives scanTime minus the tolerance as its offset.
            TaskDescriptor[] result = dataSource.getLocal().parse(FewsSqlUtils.decorateSqlWithTimeSpan(query, localModificationTimeFrom), (ExtendedPreparedStatement statement) ->
                    statement.setTimestamp(1, fullScan ? DateUtils.YEAR1900 : (lastScanTime - dataSource.getLocal().getToleranceMillis())),
                    (ExtendedResultSet rs) -> rs.toArray(TaskDescriptor.clasz, rs::error, () -> readRow(rs, whatIfScenarioDescriptors, unmarshaller, scanTime - dataSource.getLocal().getToleranceMillis()), Objects::nonNull));
            // These are only updated after the parse returns; if it throws, the next call re-reads
            // the same window.
            lastScanTime = scanTime;
            modificationTime = currentModificationTime;
            return result;
        }
        // Nothing changed, so an empty array is returned and lastScanTime is left where it was.
        return TaskDescriptor.clasz.emptyArray();
    }

    private TaskDescriptor readRow(ExtendedResultSet rs, WhatIfScenarioDescriptors whatIfScenarioDescriptors, TaskPropertiesUnmarshaller unmarshaller, long offset) throws SQLException {
        String id = rs.getString("taskId");
        String workflowId = TextUtils.intern(rs.getString("workflowId"));
        String tag = TextUtils.trimToNull(rs.getString("taskTag"));
        String description = rs.getString("description");
        // setParameters stores an empty description as "-", so "-" maps back to ""; a truly empty
        // stored string is turned into null instead.
        if (TextUtils.equals(description, "-"))
            description = "";
        else if (description != null && description.isEmpty())
            description = null;

        long creationTime = rs.getTimeStampAsMillis("creationTime");
        long modificationTime = rs.getTimeStampAsMillis("modificationTime");
        // NULL columns fall back to markers: Long.MAX_VALUE means no expiry, Long.MIN_VALUE means
        // the time is absent.
        long expiryTime = rs.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
        long firstDueTime = rs.getTimeStampAsMillis("taskFirstDueTime", Long.MIN_VALUE);
        long pendingSinceTime = rs.getTimeStampAsMillis("taskPendingSinceTime", Long.MIN_VALUE);
        int sqlRepeatTime = rs.getInt("taskRepeatTime", Integer.MIN_VALUE);
        // The column holds seconds; multiplying by 1000L widens to long before the multiplication,
        // e.g. 3600 becomes 3,600,000 ms, while the Integer.MIN_VALUE marker becomes
        // Long.MIN_VALUE rather than being scaled.
        long repeatTime = sqlRepeatTime == Integer.MIN_VALUE ? Long.MIN_VALUE : sqlRepeatTime * 1000L;
        String encodedRepeatTime = rs.getString("encodedTaskRepeatTime");
        // A null encoded repeat time leaves the interval null; otherwise TimeStepUtils decodes it.
        TimeStep repeatInterval = encodedRepeatTime == null ? null : TimeStepUtils.decode(encodedRepeatTime);

        // The flag columns are optional, and a default of 0 keeps the corresponding bit clear when
        // a column is missing or zero.
        int flags = 0;
        if (rs.getInt("canRunOnFailover", 0) != 0)
            flags |= TaskDescriptor.CAN_RUN_ON_FAILOVER;
        if (rs.getInt("waitWhenAlreadyRunning", 0) != 0)
            flags |= TaskDescriptor.WAIT_WHEN_ALREADY_RUNNING;
        if (rs.getInt("cancelPendingOnDispatch", 0) != 0)
            flags |= TaskDescriptor.CANCEL_PENDING_ON_DISPATCH;

        // Clearing the whole cache once it holds more than 100 entries bounds its memory; later
        // rows then simply start sharing strings again.
        description = descriptions.intern(description);
        if (descriptions.size() > 100) // keep the description cache small
            descriptions.clear();

        WhatIfScenarioDescriptor scenarioDescriptor = TableUtils.readWhatIfScenarioDescriptor(rs, whatIfScenarioDescriptors, offset);
        // A task whose scenario cannot be resolved is skipped for this scan, and the flag makes
        // the next continueScan run the query again.
        if (scenarioDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return null;// invalid foreign key
        }
        return new TaskDescriptor(unmarshaller, scenarioDescriptor, id, workflowId, description, creationTime,
                modificationTime, expiryTime, tag, firstDueTime, pendingSinceTime, repeatTime, repeatInterval, flags);
    }

    @Override
    public String loadTaskPropertiesAsXmlText(TaskDescriptor taskDescriptor) throws Exception {
        // Temporary tasks never reach the table, so their XML comes from the temporary file; other
        // tasks read the taskProperties CLOB.
        if (taskDescriptor.isTemporary()) {
            try (InputStream inputStream = temporaryTaskProperties.read(taskDescriptor)) {
                return IOUtils.readText(inputStream, temporaryTaskProperties.toString(), StandardCharsets.UTF_8);
            }
        } else {
            try (Reader reader = dataSource.getLocal().getClobReader("SELECT taskProperties FROM Tasks WHERE taskId=?", (ExtendedPreparedStatement statement) -> statement.setString("taskId", taskDescriptor.getId()))) {
                // A missing CLOB reader is reported as a DataStoreException naming the descriptor.
                if (reader == null)
                    throw new DataStoreException("TaskTreeNode properties blob is null " + taskDescriptor);
                return IOUtils.readAll(reader);
            }
        }
    }

    @Override
    public void addAll(SystemActivityDescriptor systemActivityDescriptor, SystemActivityType systemActivityType, TaskProperties[] newTaskProperties, long expiryTimeInterval, TaskPropertiesUnmarshaller unmarshaller, BiConsumer<TaskDescriptor, TaskProperties, Exception> taskPropertiesConsumer) throws Exception {
        Arguments.require.notNull(newTaskProperties).notNull(systemActivityDescriptor);

        if (temporaryTaskProperties == null)
            throw new IllegalStateException("temporaryTaskProperties == null");

        // For SSD, ARCHIVE_INTEGRATION and IFD nothing is inserted: every task in the batch is
        // kept in the temporary file with one expiry time of now plus expiryTimeInterval, and a
        // task's own run expiry is not consulted on this path.
        boolean saveExpiryTime = systemActivityType == SystemActivityType.SSD || systemActivityType == SystemActivityType.ARCHIVE_INTEGRATION || systemActivityType == SystemActivityType.IFD;
        if (saveExpiryTime) {
            addTemporary(systemActivityDescriptor, systemActivityType, newTaskProperties, unmarshaller, System.currentTimeMillis() + expiryTimeInterval, taskPropertiesConsumer);
            return;
        }

        // Each task gets its own INSERT and commit. The consumer runs after the parameters are set
        // but before the commit, so if it throws, commitInsertAndDownload is not reached for that
        // task.
        for (TaskProperties taskProperties : newTaskProperties) {
            TaskDescriptor taskDescriptor = createTaskDescriptor(systemActivityDescriptor, systemActivityType, taskProperties, expiryTimeInterval, unmarshaller);
            dataSource.execute(
                    "INSERT INTO Tasks (" +
                            "creationTaskRunId, whatIfId, workflowId, description, ownerMcId, canRunOnFailover, taskPriority," +
                            " taskFirstDueTime, taskRepeatTime, taskRepeatUntilTime, taskStatus, taskPendingSinceTime, taskProperties, expiryTime, taskId" +
                            "[, cancelPendingOnDispatch][, waitWhenAlreadyRunning]" +
                            ")",
                    (ExtendedConnection con, ExtendedPreparedStatement st) -> {
                        setParameters(st, taskDescriptor, systemActivityDescriptor, taskProperties);
                        taskPropertiesConsumer.accept(taskDescriptor, taskProperties);
                        //noinspection JDBCResourceOpenedButNotSafelyClosed
                        committer.commitInsertAndDownload(st, taskDescriptor.getCreationTime(), taskDescriptor.getId());
                    }
            );
        }
    }

    /**
     * Only the two dispatch flag columns are written, as 1 or 0.
     */
    @Override
    public void update(TaskDescriptor taskDescriptor) throws Exception {
        dataSource.execute(
                "UPDATE Tasks SET cancelPendingOnDispatch=?, " +
                        "waitWhenAlreadyRunning=? " +
                        "WHERE taskId = ?",
                (ExtendedPreparedStatement st) -> {
                    st.setString("taskId", taskDescriptor.getId());
                    st.setInt("cancelPendingOnDispatch", taskDescriptor.isCancelPendingOnDispatch() ? 1 : 0);
                    st.setInt("waitWhenAlreadyRunning", taskDescriptor.isWaitWhenAlreadyRunning() ? 1 : 0);
                    committer.commitUpdateAndDownload(st, taskDescriptor.getId());
                }
        );
    }

    /**
     * Writes the given expiry value as a timestamp for the task's row and commits it as an update.
     */
    @Override
    public void setExpiryTime(TaskDescriptor taskDescriptor, long expiryTime) throws Exception {
        dataSource.execute(
                "UPDATE Tasks SET expiryTime=? " +
                        "WHERE taskId = ?",
                (st) -> {
                    st.setString("taskId", taskDescriptor.getId());
                    st.setTimestamp("expiryTime", expiryTime);
                    committer.commitUpdateAndDownload(st, taskDescriptor.getId());
                }
        );
    }

    /**
     * Inserts descriptors that already have ids and expiry times; the two arrays are paired by
     * index, so newTaskProperties must be at least as long as taskDescriptors. No consumer is
     * called on this path.
     */
    @Override
    public void addAll(SystemActivityDescriptor systemActivityDescriptor, TaskDescriptor[] taskDescriptors, TaskProperties[] newTaskProperties) throws Exception {
        int n = taskDescriptors.length;
        for (int i = 0; i < n; i++) {
            TaskDescriptor taskDescriptor = taskDescriptors[i];
            TaskProperties taskProperties = newTaskProperties[i];
            dataSource.execute(
                    "INSERT INTO Tasks (" +
                            "creationTaskRunId, whatIfId, workflowId, description, ownerMcId, canRunOnFailover, taskPriority," +
                            " taskFirstDueTime, taskRepeatTime, taskRepeatUntilTime, taskStatus, taskPendingSinceTime, taskProperties, expiryTime, taskId" +
                            "[, cancelPendingOnDispatch][, waitWhenAlreadyRunning]" +
                            ")",
                    (ExtendedPreparedStatement st) -> {
                        setParameters(st, taskDescriptor, systemActivityDescriptor, taskProperties);
                        committer.commitInsertAndDownload(st, taskDescriptor.getCreationTime(), taskDescriptor.getId());
                    }
            );
        }
    }

    /**
     * The id comes from generateId, the expiry from getExpiryTime, and the flags from the activity
     * type together with the properties.
     */
    private TaskDescriptor createTaskDescriptor(SystemActivityDescriptor systemActivityDescriptor, SystemActivityType systemActivityType, TaskProperties taskProperties, long expiryTimeInterval, TaskPropertiesUnmarshaller unmarshaller) throws Exception {
        long expiryTime = getExpiryTime(taskProperties, expiryTimeInterval);
        String id = generateId(systemActivityDescriptor, systemActivityType);
        int initialFlags = TaskDescriptor.getInitialFlags(systemActivityType, taskProperties);
        return new TaskDescriptor(unmarshaller, id, taskProperties.getDescription(), expiryTime, taskProperties.getWhatIfScenarioDescriptor(), taskProperties.getWorkflowId(), null, initialFlags);
    }

    /**
     * Tasks that are not SingleTask never expire (Long.MAX_VALUE, which setParameters stores as
     * NULL). A SingleTask uses its own run expiry unless that is Long.MIN_VALUE; e.g. with a
     * default interval of 86,400,000 ms it expires one day after now.
     */
    private static long getExpiryTime(TaskProperties taskProperties, long expiryTimeInterval) {
        if (!(taskProperties.getTaskType() instanceof SingleTask))
            return Long.MAX_VALUE;

        long taskExpiryTimeInterval = taskProperties.getRunExpiryMillis() == Long.MIN_VALUE ? expiryTimeInterval : taskProperties.getRunExpiryMillis();
        return System.currentTimeMillis() + taskExpiryTimeInterval;
    }

    /**
     * Builds descriptors as createTaskDescriptor does, but with the shared expiry time, and stores
     * the XML text as UTF-8 bytes in the temporary file instead of the database.
     */
    private void addTemporary(SystemActivityDescriptor systemActivityDescriptor, SystemActivityType systemActivityType, TaskProperties[] newTaskProperties, TaskPropertiesUnmarshaller unmarshaller, long expiryTime, BiConsumer<TaskDescriptor, TaskProperties, Exception> taskPropertiesConsumer) throws Exception {
        for (TaskProperties taskProperties : newTaskProperties) {
            String id = generateId(systemActivityDescriptor, systemActivityType);
            int initialFlags = TaskDescriptor.getInitialFlags(systemActivityType, taskProperties);
            TaskDescriptor taskDescriptor = new TaskDescriptor(unmarshaller, id, taskProperties.getDescription(), expiryTime, taskProperties.getWhatIfScenarioDescriptor(), taskProperties.getWorkflowId(), null, initialFlags);
            String xmlText = taskProperties.getXmlText();
            temporaryTaskProperties.write(taskDescriptor, xmlText.getBytes(StandardCharsets.UTF_8));
            taskPropertiesConsumer.accept(taskDescriptor, taskProperties);
        }
    }

    /**
     * ARCHIVE_INTEGRATION and SSD get TEMP_ ids; IFD is not in this test, so IFD tasks take the
     * prefixed path. Without an activity descriptor only an embedded data source can produce an
     * id, taken from TaskIdSequence as LOCAL_ plus the next value.
     */
    private String generateId(SystemActivityDescriptor systemActivityDescriptor, SystemActivityType systemActivityType) throws Exception {
        if (systemActivityType == SystemActivityType.ARCHIVE_INTEGRATION || systemActivityType == SystemActivityType.SSD)
            return generateId("TEMP_", newTempAutoIncrementId);
        if (systemActivityDescriptor == SystemActivityDescriptor.NONE) {
            if (dataSource.isEmbedded())
                return "LOCAL_" + dataSource.getInt("SELECT NEXT VALUE FOR TaskIdSequence");
            else
                throw new Exception("Session descriptor is required for DDA");
        }
        return generateId(systemActivityDescriptor.getId() + "_", newPrefixedAutoIncrementId);
    }

    /**
     * The pad count is 9 minus the digit count, so shorter numbers get more zeros; e.g. counter
     * value 42 is padded with a count of 7.
     */
    private static String generateId(String prefix, AtomicInteger taskIdCounter) {
        String idNumber = Integer.toString(taskIdCounter.getAndIncrement());
        return prefix + TextUtils.padLeft(idNumber, 9 - idNumber.length(), '0');
    }

    /**
     * Parameters are bound by column name and cover every column named in the INSERT statements of
     * both addAll methods, including the optional bracketed ones.
     */
    private static void setParameters(ExtendedPreparedStatement st, TaskDescriptor taskDescriptor, SystemActivityDescriptor systemActivityDescriptor, TaskProperties taskProperties) throws SQLException, DataStoreException {
        st.setString("taskId", taskDescriptor.getId());
        st.setString("whatIfId", WhatIfScenariosTable.getDecoratedId(taskDescriptor.getWhatIfScenarioDescriptor()));
        st.setString("workflowId", taskDescriptor.getWorkflowId());
        st.setString("ownerMcId", taskProperties.getOwnerMcId());
        String description = taskDescriptor.getDescription();
        // An empty description is stored as "-", which readRow maps back to "".
        st.setString("description", description.isEmpty() ? "-" : description);
        // canRunOnFailover is always inserted as 0; readRow only sets the flag when a row holds a
        // non-zero value.
        st.setInt("canRunOnFailover", 0);
        st.setInt("taskPriority", taskProperties.getForecastPriority().getValueForDb());
        st.setTimestamp("taskFirstDueTime", taskProperties.getFirstDueTime());
        long repeatTime = taskProperties.getRepeatTime();
        // A repeat time of zero or less means the task does not repeat, so both repeat columns are
        // NULL. Otherwise milliseconds are truncated to whole seconds, e.g. 90,500 ms is stored as
        // 90, and a repeat-until time must then be present.
        if (repeatTime <= 0) {
            st.setNull("taskRepeatTime", Types.INTEGER);
            st.setNull("taskRepeatUntilTime", Types.TIMESTAMP);
        } else {
            st.setInt("taskRepeatTime", (int) (repeatTime / 1000));
            st.setTimestamp("taskRepeatUntilTime", taskProperties.getRepeatUntilTime().getTime());
        }
        st.setNull("taskPendingSinceTime", Types.TIMESTAMP);
        // Long.MAX_VALUE stands for no expiry and is stored as NULL, which readRow reads back as
        // Long.MAX_VALUE.
        if (taskDescriptor.getExpiryTime() == Long.MAX_VALUE)
            st.setNull("expiryTime", Types.TIMESTAMP);
        else
            st.setTimestamp("expiryTime", taskDescriptor.getExpiryTime());
        assert !TextUtils.equals(taskDescriptor.getWhatIfScenarioDescriptor().getUserDefinedId(), "_lookup");
        assert !TextUtils.equals(taskDescriptor.getWhatIfScenarioDescriptor().getUserDefinedId(), "_prtf");
        st.setString("taskStatus", TASK_STATUS_PENDING);
        st.setString("taskProperties", taskProperties.getXmlText());
        // Rows created without an activity descriptor record "archive" as their creating run.
        st.setString("creationTaskRunId", systemActivityDescriptor == SystemActivityDescriptor.NONE ? "archive" : systemActivityDescriptor.getId());
        st.setInt("cancelPendingOnDispatch", taskDescriptor.isCancelPendingOnDispatch() ? 1 : 0);
        st.setInt("waitWhenAlreadyRunning", taskDescriptor.isWaitWhenAlreadyRunning() ? 1 : 0);
    }

    @Override
    public void close() {
        // Failures while closing the temporary file are logged, not thrown.
        try {
            temporaryTaskProperties.close();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public boolean forEach(TaskDescriptors descriptors, Consumer<TaskDescriptor, Exception> consumer, boolean initializing, boolean fullScan) throws Exception {
        if (initializing)
            log.info("Validate tasks index started");
        // Only ids and the local time column are selected; the check needs nothing else.
        final String query = "SELECT taskId, [localModificationTime][localAvailableTime] FROM Tasks";
        return dataSource.getLocal().parse(query, (ExtendedResultSet arg) -> {
            boolean success = initializing;
            // In a full scan every missing row counts. Otherwise the cut-off is the last continue
            // scan time minus the tolerance, so rows that the next continueScan will still pick up
            // are not reported as missing.
            long until = fullScan
                    ? Long.MAX_VALUE                 // all missing rows will be reported
                    : (lastScanTime
                    - dataSource.getLocal().getToleranceMillis());    // only rows added before last continue scan will be reported
            int total = 0;
            int errors = 0;
            String firstError = null;
            while (arg.next()) {
                try {
                    String id = arg.getString("taskId");
                    TaskDescriptor taskDescriptor = descriptors.get(id);
                    FewsSqlUtils.markLocalModificationTimeUsed(arg);// Prevent warning about unused column

                    // A row that is not indexed but is recent enough to be found by the next
                    // continueScan is skipped before it is counted in total.
                    if (taskDescriptor == null && FewsSqlUtils.isVisibleOnNextContinueScan(arg, until))
                        continue; /*skip rows modified after lastScanTime (continue scan will find them)*/
                    total++;

                    // Missing rows are counted, and only the first missing id is kept for the log
                    // message; indexed descriptors are handed to the consumer.
                    if (taskDescriptor == null) {
                        errors++;
                        if (firstError == null)
                            firstError = id;
                    } else
                        consumer.accept(taskDescriptor);

                } catch (Exception e) {
                    // Per-row failures are handed to the result set's error handler, and the loop
                    // goes on with the next row.
                    arg.error(e);
                }
            }
            // The result depends only on whether rows were missing; initializing only decides
            // whether the summary is logged at info level.
            if (errors == 0) {
                if (success && log.isInfoEnabled())
                    log.info("All " + total + " task rows are available in the index");
                return true;
            }
            log.error("DataStore.Error: " + errors + " of " + total + " database task rows are missing in the index (first missing " + firstError + ")");
            return false;
        });
    }

    @Override
    public void deleteTemporary(TaskDescriptor taskDescriptor) {
        // Only temporary descriptors are accepted, since only they have an entry in the temporary
        // file.
        Arguments.require.notNullAnd(TaskDescriptor::isTemporary, taskDescriptor);
        temporaryTaskProperties.remove(taskDescriptor);
    }

    @Override
    public long getGlobalRowId(TaskDescriptor taskDescriptor) throws Exception {
        // Passes -1L to parseSingleRow as the fallback value for the global row id.
        final String query = "SELECT globalRowId FROM Tasks WHERE taskId = ?";
        return dataSource.parseSingleRow(query,
                (ExtendedPreparedStatement st) -> st.setString("taskId", taskDescriptor.getId()),
                (ExtendedResultSet arg) -> arg.getLong(1),
                -1L);
    }
}

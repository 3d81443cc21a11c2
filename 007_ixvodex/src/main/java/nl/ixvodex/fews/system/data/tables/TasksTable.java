/*
 * Keeps task descriptors and their XML properties. Tasks of the SSD, archive integration and IFD
 * activity types are held only in a temporary random access file keyed by descriptor. All other
 * tasks are inserted as rows into the Tasks table and committed through a Committer. continueScan
 * turns rows changed since the previous scan, minus a tolerance, into TaskDescriptor objects and
 * drops rows whose what-if scenario can't be resolved, which forces a fresh scan on the next call.
 * forEach uses the same lastScanTime to check a descriptor index against the table rows. Task ids
 * come from per-instance counters or, for embedded sources, a database sequence.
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
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TasksTable implements TaskDescriptorsStorage {
    private static final Logger log = LogManager.getLogger();

    /**
     * Holds the XML properties of temporary tasks. addTemporary writes them,
     * loadTaskPropertiesAsXmlText reads them, deleteTemporary removes them and close releases the
     * file.
     */
    private final TemporaryRandomAccessFile<TaskDescriptor> temporaryTaskProperties = new TemporaryRandomAccessFile<>("fewsTempTaskProperties");

    // thread-safe id counters
    private final AtomicInteger newTempAutoIncrementId = new AtomicInteger(0);
    /**
     * Both counters start at 0 for each instance. The first counter feeds TEMP_ ids and the second
     * feeds ids prefixed with the activity id.
     */
    private final AtomicInteger newPrefixedAutoIncrementId = new AtomicInteger(0);

    /**
     * Written to taskStatus for every row inserted by setParameters.
     */
    private static final String TASK_STATUS_PENDING = "P";

    private final ExtendedDataSource dataSource;
    /**
     * Bound to table "Tasks" and key column "taskId". Both insert paths and update commit through
     * it.
     */
    private final Committer committer;

    // Thread safe. Time of the last Tasks table scan.
    private volatile long lastScanTime = DateUtils.YEAR1900;

    // Cache indicating whether the TasksTable has been modified since the last time that the TasksTable has been
    // scanned. The variable is initialized with sufficiently early time to force the initial table scan.
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set by readRow when a row's what-if scenario is missing. continueScan then scans again even
     * if the table modification time has not changed, so the skipped rows are retried.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * Lets equal descriptions share one String instance. readRow clears it once it holds more than
     * 100 entries, which bounds its size.
     */
    private final UniqueList<String> descriptions = new UniqueList<String>();

    TasksTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        this.committer = new Committer("Tasks", "taskId");
    }

    /**
     * Checks the primary key on taskId, the indices used by scans and expiry, and the foreign key
     * from whatIfId to WhatIfScenarios.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "Tasks", "taskId");
        FewsSqlUtils.checkIndex(dataSource, "Tasks", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "Tasks", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "Tasks", false, "expiryTime");
        FewsSqlUtils.checkIndex(dataSource, "Tasks", false, "whatIfId");
        FewsSqlUtils.checkForeignKey(dataSource, "Tasks", "WhatIfScenarios", "whatIfId");
    }

    /**
     * Returns an empty array without querying unless a row was skipped last time, the table's
     * modification time differs from the cached one, or verbose is set.
     */
    @Override
    public TaskDescriptor[] continueScan(SystemActivityDescriptors activityDescriptors, WhatIfScenarioDescriptors whatIfScenarioDescriptors, TaskPropertiesUnmarshaller propertiesUnmarshaller, long scanTime, boolean verbose) throws Exception {
        TaskDescriptor[] rows;

        long tableModificationTime = dataSource.getLocal().getTableModificationTime("Tasks");
        if (lastScanForeignKeyMissing || modificationTime != tableModificationTime || verbose) {
            lastScanForeignKeyMissing = false;
            // A verbose scan reads everything from 1900. Otherwise the window reopens by the
            // tolerance so rows stamped just before the previous scan are seen again. For example,
            // lastScanTime 10_000 and tolerance 2_000 read rows stamped at or after 8_000.
            long fromTime = verbose ? DateUtils.YEAR1900 : lastScanTime - dataSource.getLocal().getToleranceMillis();
            ExtendedDataSource local = dataSource.getLocal();
            // readRow receives scanTime minus the tolerance as its scan bound. Rows for which it
            // returns null are filtered out by Objects::nonNull, and row errors go to
            // resultSet.error.
            rows = local.parse(FewsSqlUtils.decorateSqlWithTimeSpan("SELECT taskId, whatIfId, workflowId, description, creationTime, taskTag, " +
                            "modificationTime, expiryTime, taskFirstDueTime, taskPendingSinceTime, taskRepeatTime, " +
                            "encodedTaskRepeatTime, [localModificationTime][localAvailableTime]" +
                            "[, encodedPartitionSequence]"+
                            "[, canRunOnFailover]" +
                            "[, cancelPendingOnDispatch]" +
                            "[, waitWhenAlreadyRunning]" +
                            " FROM Tasks WHERE [localModificationTime][localAvailableTime]>=?",
                    fromTime), ps -> ps.setTimestamp(1, verbose ? DateUtils.YEAR1900 : lastScanTime - local.getToleranceMillis()),
                    resultSet -> resultSet.toArray(TaskDescriptor.clasz, e -> resultSet.error(e),
                            () -> readRow(resultSet, whatIfScenarioDescriptors, propertiesUnmarshaller, scanTime - local.getToleranceMillis()),
                            Objects::nonNull));
        } else {
            // Leaves lastScanTime and modificationTime unchanged, so the next call still compares
            // against the old values.
            return TaskDescriptor.clasz.emptyArray();
        }

        // Both fields are updated only after the parse returns, so a failing query makes the next
        // call cover the same window again.
        lastScanTime = scanTime;
        modificationTime = tableModificationTime;
        return rows;
    }

    /**
     * Rebuilds a descriptor from one row and returns null when the what-if scenario can't be
     * resolved.
     */
    private TaskDescriptor readRow(ExtendedResultSet rs, WhatIfScenarioDescriptors whatIfScenarioDescriptors, TaskPropertiesUnmarshaller propertiesUnmarshaller, long lastScanTime) throws SQLException {
        String id = rs.getString("taskId");
        String workflowId = TextUtils.intern(rs.getString("workflowId"));
        String encodedPartitionSequence = TextUtils.intern(rs.getString("encodedPartitionSequence"));
        String taskTag = TextUtils.trimToNull(rs.getString("taskTag"));
        String description = rs.getString("description");
        // setParameters stores an empty description as "-", and this line maps it back to "". A
        // truly empty column value becomes null.
        if (TextUtils.equals(description, "-")) description = "";
        else if (description != null && description.isEmpty()) description = null;
        long creationTime = rs.getTimeStampAsMillis("creationTime");
        long modificationTime = rs.getTimeStampAsMillis("modificationTime");
        // A null expiry means the task never expires (Long.MAX_VALUE), matching setParameters,
        // which writes null for MAX_VALUE. Absent due and pending times become Long.MIN_VALUE.
        long expiryTime = rs.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
        long firstDueTime = rs.getTimeStampAsMillis("taskFirstDueTime", Long.MIN_VALUE);
        long pendingSinceTime = rs.getTimeStampAsMillis("taskPendingSinceTime", Long.MIN_VALUE);

        int tmpRepeatTimeSeconds = rs.getInt("taskRepeatTime", Integer.MIN_VALUE);
        // The column holds seconds, so 3600 becomes 3_600_000 ms. A null column gives the
        // Long.MIN_VALUE sentinel instead of a multiplied value.
        long repeatTimeMillis = tmpRepeatTimeSeconds == Integer.MIN_VALUE ? Long.MIN_VALUE : tmpRepeatTimeSeconds * 1000L;
        String encodedTaskRepeatTime = rs.getString("encodedTaskRepeatTime");
        TimeStep taskRepeatTimeStep = encodedTaskRepeatTime == null ? null : TimeStepUtils.decode(encodedTaskRepeatTime);
        // Builds the descriptor's bit flags from three integer columns. Any non-zero value sets
        // the flag, and the default 0 leaves it clear.
        int flags = 0;
        if (rs.getInt("canRunOnFailover", 0) != 0) flags |= TaskDescriptor.CAN_RUN_ON_FAILOVER;
        if (rs.getInt("waitWhenAlreadyRunning", 0) != 0) flags |= TaskDescriptor.WAIT_WHEN_ALREADY_RUNNING;
        if (rs.getInt("cancelPendingOnDispatch", 0) != 0) flags |= TaskDescriptor.CANCEL_PENDING_ON_DISPATCH;

        description = descriptions.intern(description);
        // Clearing only drops sharing for later strings; descriptors already built keep their
        // instances.
        if (descriptions.size() > 100) descriptions.clear();

        WhatIfScenarioDescriptor whatIfScenarioDescriptor = TableUtils.readWhatIfScenarioDescriptor(rs, whatIfScenarioDescriptors, lastScanTime);
        if (whatIfScenarioDescriptor == null) {
            // Marks the scan incomplete so the next continueScan queries again even without a
            // table change.
            lastScanForeignKeyMissing = true;
            return null;
        }
        return new TaskDescriptor(propertiesUnmarshaller, whatIfScenarioDescriptor, id, workflowId, encodedPartitionSequence,
                description, creationTime, modificationTime, expiryTime, taskTag, firstDueTime, pendingSinceTime,
                repeatTimeMillis, taskRepeatTimeStep, flags);
    }

    /**
     * Temporary tasks are read from the temporary file as UTF-8, the encoding addTemporary writes
     * with. All others are read from the taskProperties CLOB.
     */
    @Override
    public String loadTaskPropertiesAsXmlText(TaskDescriptor descriptor) throws Exception {
        if (descriptor.isTemporary()) {
            try (InputStream inputStream = temporaryTaskProperties.read(descriptor)) {
                return IOUtils.readText(inputStream, temporaryTaskProperties.toString(), StandardCharsets.UTF_8);
            }
        }
        try (Reader reader = dataSource.getLocal().getClobReader("SELECT taskProperties FROM Tasks" +
                " WHERE taskId=?", ps -> ps.setString("taskId", descriptor.getId()))) {
            // A row without properties is reported as a DataStoreException rather than returning
            // null.
            if (reader == null) throw new DataStoreException("TaskTreeNode properties blob is null " + descriptor);
            return IOUtils.readAll(reader);
        }
    }

    /**
     * Creates one descriptor per TaskProperties and passes each to taskDescriptorCreated. Only
     * non-temporary types reach the database.
     */
    @Override
    public void addAll(SystemActivityDescriptor activityDescriptor, SystemActivityType type, TaskProperties[] propertiesArray, Function<String, String, Exception> partitionSequenceGenerator, long runExpiryMillis,
                       TaskPropertiesUnmarshaller propertiesUnmarshaller,
                       BiConsumer<TaskDescriptor, TaskProperties,Exception> taskDescriptorCreated)
            throws Exception {
        Arguments.require.notNull(propertiesArray).notNull(activityDescriptor);
        if(temporaryTaskProperties ==null) throw new IllegalStateException("temporaryTaskProperties == null");

        // These three activity types skip the table, and addTemporary gets one absolute expiry,
        // now plus runExpiryMillis, for the whole batch.
        boolean temporary = type == SystemActivityType.SSD
                || type == SystemActivityType.ARCHIVE_INTEGRATION
                || type == SystemActivityType.IFD;
        if (temporary) {
            addTemporary(activityDescriptor, type, propertiesArray, propertiesUnmarshaller,
                    System.currentTimeMillis() + runExpiryMillis, taskDescriptorCreated);
            return;
        }

        for (TaskProperties taskProperties : propertiesArray) {
            TaskDescriptor taskDescriptor = createTaskDescriptor(activityDescriptor, type,taskProperties,
                    partitionSequenceGenerator, runExpiryMillis, propertiesUnmarshaller);

            // Each task runs its own INSERT. Bracketed columns are optional in the statement text.
            dataSource.execute("INSERT INTO Tasks (creationTaskRunId, whatIfId, workflowId, description," +
                    " ownerMcId, canRunOnFailover, taskPriority, taskFirstDueTime, taskRepeatTime," +
                    " taskRepeatUntilTime, taskStatus, taskPendingSinceTime, taskProperties, expiryTime, taskId" +
                    "[, encodedPartitionSequence]" +
                    "[, cancelPendingOnDispatch]" +
                    "[, waitWhenAlreadyRunning]" +
                    ")", (connection, preparedStatement) -> {
                setParameters(preparedStatement, taskDescriptor, activityDescriptor, taskProperties);

                // The callback runs after the parameters are bound and before the commit, so it
                // sees each descriptor before its row is committed.
                taskDescriptorCreated.accept(taskDescriptor, taskProperties);
                committer.commitInsertAndDownload(preparedStatement, taskDescriptor.getCreationTime(), taskDescriptor.getId());

            });
        }
    }

    /**
     * Writes back only the partition sequence and two flags; the other columns stay as inserted.
     * Booleans are stored as 1 or 0.
     */
    @Override
    public void update(TaskDescriptor updatedTaskDescriptor) throws Exception {
        dataSource.execute("UPDATE Tasks SET encodedPartitionSequence=?, cancelPendingOnDispatch=?, waitWhenAlreadyRunning=? WHERE taskId = ?", ps -> {
            ps.setString("taskId", updatedTaskDescriptor.getId());
            ps.setString("encodedPartitionSequence", updatedTaskDescriptor.getEncodedPartitionSequence());
            ps.setInt("cancelPendingOnDispatch", updatedTaskDescriptor.isCancelPendingOnDispatch() ? 1 : 0);
            ps.setInt("waitWhenAlreadyRunning", updatedTaskDescriptor.isWaitWhenAlreadyRunning() ? 1 : 0);
            committer.commitUpdateAndDownload(ps, updatedTaskDescriptor.getId());
        });
    }

    /**
     * Inserts descriptors that were already built, with no creation callback. Entries are paired
     * by index, so properties must be at least as long as descriptors, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public void addAll(SystemActivityDescriptor globalSession, TaskDescriptor[] descriptors, TaskProperties[] properties) throws Exception {
        for (int i = 0, n = descriptors.length; i < n; i++) {
            TaskDescriptor taskDescriptor = descriptors[i];
            TaskProperties taskProperty = properties[i];
            dataSource.execute("INSERT INTO Tasks (creationTaskRunId, whatIfId, workflowId, description," +
                    " ownerMcId, canRunOnFailover, taskPriority, taskFirstDueTime, taskRepeatTime," +
                    " taskRepeatUntilTime, taskStatus, taskPendingSinceTime, taskProperties, expiryTime, taskId" +
                    "[, encodedPartitionSequence]" +
                    "[, cancelPendingOnDispatch]" +
                    "[, waitWhenAlreadyRunning]" +
                    ")", ps -> {
                setParameters(ps, taskDescriptor, globalSession, taskProperty);
                committer.commitInsertAndDownload(ps, taskDescriptor.getCreationTime(), taskDescriptor.getId());
            });
        }
    }

    /**
     * Builds a descriptor for a persisted task. The generator is called with the workflow id, and
     * a non-null partition sequence together with more than one ensemble part is rejected with
     * IllegalArgumentException.
     */
    private TaskDescriptor createTaskDescriptor(SystemActivityDescriptor activityDescriptor, SystemActivityType type, TaskProperties taskProperties, Function<String, String, Exception> encodedPartitionSequenceGenerator, long runExpiryMillis, TaskPropertiesUnmarshaller taskPropertiesUnmarshaller) throws Exception {
        long expiryTime = getExpiryTime(taskProperties, runExpiryMillis);
        String encodedPartitionSequence = encodedPartitionSequenceGenerator.apply(taskProperties.getWorkflowId());
        if(encodedPartitionSequence!=null && taskProperties.getEnsembleParts()>1) {
            throw new IllegalArgumentException("Specify ensemble parts OR an encoded partition sequence");
        }
        String id = generateId(activityDescriptor, type);
        int flags = TaskDescriptor.getInitialFlags(type, taskProperties);

        return new TaskDescriptor(
                taskPropertiesUnmarshaller,
                id,
                taskProperties.getDescription(),
                expiryTime,
                taskProperties.getWhatIfScenarioDescriptor(),
                taskProperties.getWorkflowId(),
                encodedPartitionSequence,
                null,
                flags
        );
    }

    /**
     * Only SingleTask task types get a finite expiry. Every other type returns Long.MAX_VALUE,
     * which setParameters stores as a null expiryTime.
     */
    private static long getExpiryTime(TaskProperties taskProperties, long runExpiryMillis) {
        if (!(taskProperties.getTaskType() instanceof SingleTask ))
            return Long.MAX_VALUE;
        // Use the task's own run expiry if set, otherwise the system run expiry
        long adjustedRunExpiryMillis = taskProperties.getRunExpiryMillis()  == Long.MIN_VALUE? runExpiryMillis : taskProperties.getRunExpiryMillis();
        // With a task run expiry of Long.MIN_VALUE and a system run expiry of 86_400_000, this
        // returns now plus one day.
        return System.currentTimeMillis() + adjustedRunExpiryMillis;
    }


    /**
     * Never touches the database. Each descriptor gets a new id and the shared absolute expiry,
     * with no partition sequence. Its XML is written to the temporary file before the consumer is
     * notified.
     */
    private void addTemporary(final SystemActivityDescriptor activityDescriptor,
                              final SystemActivityType type, TaskProperties[] taskProperties,
                              TaskPropertiesUnmarshaller propertiesUnmarshaller,
                              long expiryTime,
                              BiConsumer<TaskDescriptor, TaskProperties,Exception> taskDescriptorCreatedConsumer)
            throws Exception {
        for (TaskProperties aTaskProperties : taskProperties) {
            String id = generateId(activityDescriptor, type);
            int flags = TaskDescriptor.getInitialFlags(type, aTaskProperties);
            TaskDescriptor taskDescriptor = new TaskDescriptor(propertiesUnmarshaller, id, aTaskProperties.getDescription(),
                    expiryTime, aTaskProperties.getWhatIfScenarioDescriptor(), aTaskProperties.getWorkflowId(),null, null, flags);

                String properties = aTaskProperties.getXmlText();
                temporaryTaskProperties.write(taskDescriptor, properties.getBytes(StandardCharsets.UTF_8));
            taskDescriptorCreatedConsumer.accept(taskDescriptor, aTaskProperties);
        }
    }

    /**
     * ARCHIVE_INTEGRATION and SSD always get TEMP_ ids. Other types, IFD included, use the
     * activity id as a prefix. Without an activity descriptor, only an embedded data source can
     * supply a LOCAL_ id from TaskIdSequence; any other source throws.
     */
    private String generateId(SystemActivityDescriptor activityDescriptor, SystemActivityType type) throws Exception {
        if (type == SystemActivityType.ARCHIVE_INTEGRATION || type == SystemActivityType.SSD) {
            return generateId("TEMP_", newTempAutoIncrementId);
        }

        if (activityDescriptor == SystemActivityDescriptor.NONE) {
            if (!dataSource.isEmbedded()) throw new Exception("Session descriptor is required for DDA");
            return "LOCAL_" + dataSource.getInt("SELECT NEXT VALUE FOR TaskIdSequence");
        }
        return generateId(activityDescriptor.getId() + "_", newPrefixedAutoIncrementId);
    }

    /**
     * getAndIncrement returns the value before incrementing, so the first id uses 0. The pad
     * argument is 9 minus the digit count, for example 7 for counter value 42.
     */
    private static String generateId(String prefix, AtomicInteger newAutoIncrementId) {
        String oldId = Integer.toString(newAutoIncrementId.getAndIncrement());
        return  prefix + TextUtils.padLeft(oldId, 9 - oldId.length(), '0');
    }

    /**
     * Binds every named parameter used by both INSERT statements, including the optional columns.
     */
    private static void setParameters(ExtendedPreparedStatement ps, TaskDescriptor taskDescriptor, SystemActivityDescriptor activityDescriptor, TaskProperties taskProperties) throws SQLException, DataStoreException {
        ps.setString("taskId", taskDescriptor.getId());
        ps.setString("whatIfId", WhatIfScenariosTable.getDecoratedId(taskDescriptor.getWhatIfScenarioDescriptor()));
        ps.setString("workflowId", taskDescriptor.getWorkflowId());
        ps.setString("encodedPartitionSequence", taskDescriptor.getEncodedPartitionSequence());
        ps.setString("ownerMcId", taskProperties.getOwnerMcId());
        String descr = taskDescriptor.getDescription();
        // An empty description is written as "-" and readRow turns it back into "".
        ps.setString("description", descr.isEmpty() ? "-" : descr);
        // Inserted rows always start with canRunOnFailover 0, whatever the descriptor's flags
        // hold.
        ps.setInt("canRunOnFailover", 0);
        ps.setInt("taskPriority", taskProperties.getForecastPriority().getValueForDb());
        ps.setTimestamp("taskFirstDueTime", taskProperties.getFirstDueTime());
        long repeatTime = taskProperties.getRepeatTime();
        // A repeat time of zero or less stores no repeat. Otherwise milliseconds are truncated to
        // whole seconds, so 1500 ms becomes 1.
        if (repeatTime <= 0) {
            ps.setNull("taskRepeatTime", Types.INTEGER);
            ps.setNull("taskRepeatUntilTime", Types.TIMESTAMP);
        } else {
            ps.setInt("taskRepeatTime", (int) (repeatTime / 1000));
            ps.setTimestamp("taskRepeatUntilTime", taskProperties.getRepeatUntilTime().getTime());
        }
        // New rows always start with taskStatus "P" and a null pending-since time.
        ps.setNull("taskPendingSinceTime", Types.TIMESTAMP);

        // Long.MAX_VALUE is the no-expiry value and is stored as SQL null, which readRow maps back
        // to MAX_VALUE.
        if (taskDescriptor.getExpiryTime() == Long.MAX_VALUE)
            ps.setNull("expiryTime", Types.TIMESTAMP);
        else
            ps.setTimestamp("expiryTime", taskDescriptor.getExpiryTime());
        // These checks run only when Java assertions are enabled.
        assert !TextUtils.equals(taskDescriptor.getWhatIfScenarioDescriptor().getUserDefinedId(), "_lookup");
        assert !TextUtils.equals(taskDescriptor.getWhatIfScenarioDescriptor().getUserDefinedId(), "_prtf");

        ps.setString("taskStatus", TASK_STATUS_PENDING);
        ps.setString("taskProperties", taskProperties.getXmlText());
        // Rows created without an activity descriptor are recorded as created by "archive".
        ps.setString("creationTaskRunId", activityDescriptor == SystemActivityDescriptor.NONE ? "archive" : activityDescriptor.getId());
        ps.setInt("cancelPendingOnDispatch", taskDescriptor.isCancelPendingOnDispatch() ? 1 : 0);
        ps.setInt("waitWhenAlreadyRunning", taskDescriptor.isWaitWhenAlreadyRunning() ? 1 : 0);
    }


    /**
     * Errors from closing the temporary file are logged instead of thrown, so close never fails.
     */
    @Override
    public void close() {
        try {
            temporaryTaskProperties.close();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    // consistency check methods

    @Override
    public boolean forEach(TaskDescriptors descriptors, Consumer<TaskDescriptor,Exception> consumer, boolean verbose, boolean validInterval) throws Exception {
        // Walks every task id in the table. A row is counted when the index has a descriptor for
        // it, or when FewsSqlUtils.isVisibleOnNextContinueScan reports it won't be picked up by
        // the next scan. Counted rows without a descriptor are missing, and the result is true
        // only when none are. With validInterval the bound is Long.MAX_VALUE; otherwise it is
        // lastScanTime minus the tolerance, as in continueScan.
        if (verbose) log.info("Validate tasks index started");
        return dataSource.getLocal().parse("SELECT taskId, [localModificationTime][localAvailableTime] FROM Tasks", resultSet -> {
            long scanTime = validInterval ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
            int missingCount = 0;
            int count = 0;
            String firstMissing = null;
            while (resultSet.next()) {
                try {
                    String id = resultSet.getString("taskId");
                    TaskDescriptor descriptor = descriptors.get(id);
                    FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
                    if (descriptor != null || !FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, scanTime)) {
                        count++;
                        if (descriptor == null) {
                            missingCount++;
                            if (firstMissing == null) firstMissing = id;
                        } else {
                            consumer.accept(descriptor);
                        }
                    }
                } catch (Exception e) {
                    // A failing row is passed to resultSet.error and is not added to either count.
                    resultSet.error(e);
                }
            }
            if (missingCount == 0) {
                if (verbose && log.isInfoEnabled()) log.info("All " + count + " task rows are available in the index");
                return true;
            } else {
                // Only the first missing id is named in the log, alongside the totals.
                log.error("Datastore.Error: " + missingCount + " of " + count + " database task rows are missing in the index (first missing " + firstMissing + ")");
                return false;
            }
        });
    }

    /**
     * Only temporary descriptors may be passed; a null or persisted descriptor fails the argument
     * check. Table rows are never deleted here.
     */
    @Override
    public void deleteTemporary(TaskDescriptor descriptor) {
        Arguments.require.notNullAnd(TaskDescriptor::isTemporary,descriptor);
        temporaryTaskProperties.remove(descriptor);
    }
}

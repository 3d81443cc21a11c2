/*
 * Keeps task descriptors in the Tasks database table and reads them back into memory. Tasks from
 * SSD, archive-integration and IFD activities are the exception: their XML properties go to a
 * temporary file, not the table. continueScan is the read path. It rereads rows changed since the
 * previous scan, turns each row into a descriptor with readRow, and afterwards writes back any
 * description, user or state selection type that readRow had to recover from the XML blob. The
 * scan state (last scan time, table modification time, missing-foreign-key flag, description
 * intern cache) is shared between continueScan, readRow and forEach. The add and update methods
 * write rows and commit them through a Committer.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.StateSelectionType;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskPropertiesUnmarshaller;
import nl.ixvodex.fews.system.data.runs.TaskScheduling;
import nl.ixvodex.fews.system.data.runs.TaskStatus;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads are incremental, so continueScan must be called repeatedly with increasing scan start
 * times. forEach uses the same lastScanTime to decide which rows should already be in the caller's
 * index.
 */
public final class TasksTable implements TaskDescriptorsStorage {
    private static final Logger log = LogManager.getLogger();

    /**
     * Holds the UTF-8 XML of temporary tasks, keyed by descriptor. addTemporary writes it,
     * loadTaskPropertiesAsXmlText reads it, deleteTemporary removes entries and close releases the
     * file.
     */
    private final TemporaryRandomAccessFile<TaskDescriptor> temporaryTaskProperties;
    /**
     * Counter for TEMP_ ids. It lives only in this instance and starts at 0, so the first
     * temporary id uses number 0.
     */
    private final AtomicInteger newTempAutoIncrementId = new AtomicInteger(0);
    /**
     * Counter for ids prefixed with a system activity id. It is separate from the TEMP_ counter
     * but also starts at 0 per instance.
     */
    private final AtomicInteger newPrefixedAutoIncrementId = new AtomicInteger(0);

    private final ExtendedDataSource dataSource;
    private final Committer committer;
    /**
     * Volatile because forEach reads it inside its parse callback. It starts at year 1900 so the
     * first incremental window covers all rows.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen at the last completed scan. When it still matches the local
     * table's modification time, continueScan skips the query entirely.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set by readRow when a row's what-if scenario could not be resolved. It forces the next
     * continueScan to query again even if the table has not changed, so the dropped row gets
     * another chance.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * Interns descriptions so repeated descriptions share one string. readRow clears it once it
     * holds more than 100 entries, which bounds its memory.
     */
    private final UniqueList<String> descriptions = Clasz.strings.newUniqueList();

    TasksTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        // The Committer is bound to the Tasks table and its taskId key. Every insert and update
        // below commits through it.
        this.committer = new Committer("Tasks", "taskId");
        temporaryTaskProperties = new TemporaryRandomAccessFile<>("fewsTempTaskProperties");
    }

    /**
     * Verifies the schema this class depends on. The unique globalRowId index backs
     * getGlobalRowId. The localModificationTime index serves the time-windowed scan. The whatIfId
     * foreign key mirrors readRow's lookup of the scenario for each row.
     */
    public void checkKeysAndIndices() throws Exception {
        FewsSqlUtils.checkPrimaryKey(dataSource, "Tasks", "taskId");
        FewsSqlUtils.checkIndex(dataSource, "Tasks", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "Tasks", false, "localModificationTime");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "Tasks", "expiryTime");
        FewsSqlUtils.checkIndex(dataSource, "Tasks", false, "taskStatus");
        FewsSqlUtils.checkIndex(dataSource, "Tasks", false, "whatIfId");
        FewsSqlUtils.checkForeignKey(dataSource, "Tasks", "WhatIfScenarios", "whatIfId");
    }

    @Override
    public TaskDescriptor[] continueScan(
            SystemActivityDescriptors systemActivityDescriptors,
            WhatIfScenarioDescriptors whatIfScenarioDescriptors,
            TaskPropertiesUnmarshaller unmarshaller,
            long scanStartTime,
            boolean fullScan) throws Exception {

        // Reads the table modification time before the query. Storing this earlier value, not a
        // later one, means any change made during the scan triggers another scan next time.
        long localModificationTime = dataSource.getLocal().getTableModificationTime("Tasks");
        // A scan runs when a previous row had a missing scenario, the table changed, or a full
        // scan is requested. Otherwise an empty array is returned.
        if (lastScanForeignKeyMissing || modificationTime != localModificationTime || fullScan) {
            lastScanForeignKeyMissing = false;

            // Subtracting the tolerance re-reads rows near the previous boundary. For example,
            // with lastScanTime 10:00:00.000 and a 2000 ms tolerance, rows from 09:59:58.000 on
            // are selected again.
            long minScanTime = fullScan
                    ? DateUtils.YEAR1900
                    : lastScanTime - dataSource.getLocal().getToleranceMillis();

            // Collects descriptors whose description, user or state selection type had to be
            // recovered from the XML blob. They are written back after the scan.
            ArrayBuilder<TaskDescriptor> orphanedRows = TaskDescriptor.clasz.newArrayBuilder();

            TaskDescriptor[] descriptors;
            String sql = "SELECT taskId, whatIfId, workflowId, description[, userId][, stateSelectionType], " +
                    "creationTime, taskTag, ownerMcId, taskPriority, taskStatus, expiryTime, " +
                    "taskFirstDueTime, taskPendingSinceTime, taskRepeatTime[, taskRepeatUntilTime][, encodedTaskRepeatTime], " +
                    "[localModificationTime][localAvailableTime][, canRunOnFailover][, cancelPendingOnDispatch][, waitWhenAlreadyRunning] " +
                    "FROM Tasks WHERE [localModificationTime][localAvailableTime]>=?";

            // The same lower bound is computed twice: once to decorate the SQL and once to bind
            // the parameter. Both must stay in step. Rows for which readRow returns null
            // (unresolved scenario) are dropped by the Objects::nonNull filter.
            descriptors = dataSource.getLocal().parse(
                    FewsSqlUtils.decorateSqlWithTimeSpan(sql, minScanTime), statement -> {
                        // Autocommit is switched off on the scan connection before binding the
                        // lower time bound.
                        statement.getConnection().setAutoCommit(false);
                        statement.setTimestamp(1, fullScan
                                ? DateUtils.YEAR1900
                                : lastScanTime - dataSource.getLocal().getToleranceMillis()
                        );
                    }, resultSet -> resultSet.toArray(
                            TaskDescriptor.clasz,
                            resultSet::error
                            , () -> readRow(
                                    resultSet, whatIfScenarioDescriptors, unmarshaller
                                    , scanStartTime - dataSource.getLocal().getToleranceMillis(),
                                    orphanedRows
                            ), Objects::nonNull));

            // Scan state advances only after the whole result set was read. If parsing throws, the
            // next call repeats the same window.
            lastScanTime = scanStartTime;
            modificationTime = localModificationTime;

            // Runs after the result set is consumed, so the write-back happens outside the row
            // loop.
            updateMissingDescriptionUserAndStateSelectionType(orphanedRows.build());
            return descriptors;
        } else {
            return TaskDescriptor.clasz.emptyArray();
        }
    }

    /**
     * Builds one descriptor from the current row. It returns null when the row's what-if scenario
     * is not known yet. Missing description, user or state selection type are filled from the
     * row's XML properties, and those rows are added to orphanedRows.
     */
    @Nullable
    private TaskDescriptor readRow(ExtendedResultSet resultSet,
            WhatIfScenarioDescriptors whatIfScenarioDescriptors, TaskPropertiesUnmarshaller unmarshaller, long baseTime,
            ArrayBuilder<TaskDescriptor> orphanedRows) throws Exception {
        String taskId = resultSet.getRequiredString("taskId");
        String workflowId = TextUtils.intern(resultSet.getRequiredString("workflowId"));
        String taskTag = TextUtils.trimToNull(resultSet.getString("taskTag"));
        // Falls back to the interned value "none" for the owner id.
        String ownerMcId = TextUtils.intern(resultSet.getRequiredString("ownerMcId"),"none");
        String description = TextUtils.trimToNull(resultSet.getString("description"));
        String userId = TextUtils.intern(TextUtils.trimToNull(resultSet.getString("userId")));
        // The value 99 is used as the "absent" marker for the stateSelectionType column. It
        // becomes null here and is resolved further down.
        int stateId = resultSet.getInt("stateSelectionType", 99);
        StateSelectionType stateSelectionType = stateId == 99 ? null : StateSelectionType.getByIntId(stateId);
        long creationTime = resultSet.getRequiredTimeStampAsMillis("creationTime");
        TaskStatus taskStatus = readStatus(resultSet);
        TaskScheduling taskScheduling = readScheduling(resultSet);
        // A task with a tag but no scheduling is treated as deferred. Only deferred tasks read a
        // cardinal trigger step from encodedTaskRepeatTime.
        boolean deferredTask = taskTag != null && taskScheduling.isNone();
        // A missing expiry time means the task never expires (Long.MAX_VALUE).
        long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
        SimpleEquidistantTimeStep cardinalTriggerTimeStep = deferredTask ? readTriggerCardinalTimeStep(resultSet) : null;
        int flags = readFlags(resultSet);
        description = descriptions.intern(description);
        // The check comes after interning, so the current description is already returned before
        // the cache is emptied.
        if (descriptions.size() > 100) descriptions.clear();
        // baseTime is the scan start minus tolerance. A null result sets the flag that forces a
        // rescan, and the row is skipped for now.
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = TableUtils.readWhatIfScenarioDescriptor(resultSet, whatIfScenarioDescriptors, baseTime);
        if (whatIfScenarioDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return null;
        }

        // Workflows whose id starts with MC_ or MC: never trigger the blob lookup, even when
        // details are incomplete.
        boolean mcawished = workflowId.startsWith("MC_") || workflowId.startsWith("MC:");
        boolean incompleteDetails = description == null || userId == null || stateSelectionType == null;
        boolean tryBlob = incompleteDetails && !mcawished;

        if (tryBlob) {
            // Fetches the XML clob with a second query on the scan's own connection, so it runs
            // inside the same non-autocommit session.
            try(Reader reader = resultSet.getStatement().getConnection().getClobReader("SELECT taskProperties FROM Tasks WHERE taskId=?"
                    , (statement) -> statement.setString("taskId", taskId))) {
                if(reader != null) {
                    TaskPropertiesComplexType taskProperties = (TaskPropertiesComplexType) CastorUtils.unmarshallSkipValidation(
                            IOUtils.readAll(reader),
                            "TaskProperties",
                            TaskPropertiesComplexType.class
                    );
                    // Column values win over blob values. A description missing in both becomes
                    // the "-" placeholder, which hyphenToNull later turns into an empty string.
                    description = ObjectUtils.defaultIfNull(description, ObjectUtils.defaultIfNull(taskProperties.getDescription(), "-"));
                    userId = ObjectUtils.firstNonNull(userId, taskProperties.getUserId());
                    stateSelectionType = ObjectUtils.defaultIfNull(
                            stateSelectionType,
                            DataStoreCastorUtils.createStateSelectionFromCastor(taskProperties.getStateSelection(), ConfigFile.NONE).getType()
                    );
                }
            }
            catch (Exception e) {
                // fall back to defaults when the properties blob can't be read
                log.debug(e);
                // A read or unmarshal failure only fills defaults. The row is still returned and
                // still queued for write-back.
                description = ObjectUtils.defaultIfNull(description, "-");
                stateSelectionType = ObjectUtils.defaultIfNull(stateSelectionType, StateSelectionType.NONE);
            }
        }
        // Covers the MC workflows and a null clob reader, where stateSelectionType can still be
        // null at this point. This guarantees the assertion below.
        if (incompleteDetails) {
            stateSelectionType = ObjectUtils.defaultIfNull(stateSelectionType, StateSelectionType.NONE);
        }

        assert stateSelectionType != null;
        // Stored "-" placeholders become empty strings on the descriptor. For example, a userId
        // column holding "-" yields userId "".
        TaskDescriptor task = new TaskDescriptor(unmarshaller, whatIfScenarioDescriptor, taskId, workflowId
                ,ObjectUtils.defaultIfNull(hyphenToNull(description),"")
                ,ObjectUtils.defaultIfNull(hyphenToNull(userId),"")
                ,stateSelectionType
                ,creationTime, expiryTime, taskTag, cardinalTriggerTimeStep, ownerMcId, taskScheduling, flags, taskStatus);
        // Only rows that went through the blob lookup are written back. MC workflows are never
        // queued.
        if(incompleteDetails && !mcawished) orphanedRows.add(task);

        return task;
    }

    /**
     * Packs the option columns into TaskDescriptor flag bits. Missing columns read as 0, so they
     * add no flag.
     */
    private static int readFlags(ExtendedResultSet resultSet) throws Exception {
        int flags = 0;

        // canRunOnFailover is a three-way code: 1 gives RUN_DUTY_AND_FAILOVER, 2 gives
        // SUSPEND_DUTY_IN_FAILOVER, any other value gives neither.
        if (resultSet.getInt("canRunOnFailover", 0) == 1)
            flags |= TaskDescriptor.RUN_DUTY_AND_FAILOVER;

        if (resultSet.getInt("canRunOnFailover", 0) == 2)
            flags |= TaskDescriptor.SUSPEND_DUTY_IN_FAILOVER;

        if (resultSet.getInt("waitWhenAlreadyRunning", 0) != 0)
            flags |= TaskDescriptor.WAIT_WHEN_ALREADY_RUNNING;

        if (resultSet.getInt("cancelPendingOnDispatch", 0) != 0)
            flags |= TaskDescriptor.CANCEL_PENDING_ON_DISPATCH;

        // Any non-zero priority id maps to the single HIGH_PRIORITY bit.
        if (resultSet.getInt("taskPriority", 0) != 0)
            flags |= TaskDescriptor.HIGH_PRIORITY;

        return flags;
    }
    @Nullable
    private static String hyphenToNull(@Nullable String taskTag) {
        // "-" is the placeholder that setParameters and the update methods write for empty text.
        // It is mapped back to null here.
        return TextUtils.equals(taskTag, "-") ? null : taskTag;
    }

    /**
     * Missing pending and first-due times read as Long.MIN_VALUE, and a missing repeat-until reads
     * as Long.MAX_VALUE. An irregular repeat step means the task is not scheduled, so
     * TaskScheduling.NONE is returned.
     */
    private static TaskScheduling readScheduling(ExtendedResultSet resultSet) throws Exception {
        long pendingSince = resultSet.getTimeStampAsMillis("taskPendingSinceTime", Long.MIN_VALUE);
        long firstDueTime = resultSet.getTimeStampAsMillis("taskFirstDueTime", Long.MIN_VALUE);
        long repeatUntilTime = resultSet.getTimeStampAsMillis("taskRepeatUntilTime", Long.MAX_VALUE);
        TimeStep timeStep = readRepeatTimeStep(resultSet, firstDueTime);
        if (timeStep == IrregularTimeStep.INSTANCE)
            return TaskScheduling.NONE;
        else
            return new TaskScheduling(pendingSince, firstDueTime, timeStep, repeatUntilTime);
    }

    @Nullable
    private static SimpleEquidistantTimeStep readTriggerCardinalTimeStep(ExtendedResultSet resultSet) throws Exception {
        // The encodedTaskRepeatTime column is shared. A CT_ prefix marks a cardinal trigger step,
        // and any other content is a repeat step read by readRepeatTimeStep.
        String encodedTaskInterval = resultSet.getString("encodedTaskRepeatTime");

        if (encodedTaskInterval == null) return null;
        if (!encodedTaskInterval.startsWith("CT_")) return null;
        // Only the text after the CT_ prefix is decoded.
        return SimpleEquidistantTimeStep.decode(encodedTaskInterval.substring("CT_".length()));
    }

    /**
     * An encoded step (not starting with CT_) takes precedence over the integer column. Otherwise
     * taskRepeatTime is taken as seconds, and zero, negative or missing values mean no repeat.
     */
    private static TimeStep readRepeatTimeStep(ExtendedResultSet resultSet, long firstDueTime) throws Exception {
        int repeatTime = resultSet.getInt("taskRepeatTime", Integer.MIN_VALUE);
        String encodedTaskInterval = resultSet.getString("encodedTaskRepeatTime");
        if (encodedTaskInterval != null && !encodedTaskInterval.startsWith("CT_")) {
            TimeStep timeStep = TimeStepUtils.decode(encodedTaskInterval);
            if (timeStep == null)
                throw new Exception("invalid %s for column encodedTaskRepeatTime".formatted(encodedTaskInterval));
            return timeStep;
        } else if (repeatTime <= 0)
            return IrregularTimeStep.INSTANCE;
        else
            return RelativeEquidistantTimeStep.getInstance(
                    (long) (repeatTime) * 1000L, firstDueTime);
    }

    private static TaskStatus readStatus(ExtendedResultSet resultSet) throws Exception {
        String statusId = resultSet.getRequiredString("taskStatus");
        TaskStatus taskStatus = TaskStatus.get(statusId);
        // An unknown status id is logged and mapped to INVALID, so one bad row does not abort the
        // whole scan.
        if (taskStatus == null) {
            log.error("Invalid taskStatus %s found in database", statusId);
            return TaskStatus.INVALID;
        }
        return taskStatus;
    }

    /**
     * Writes the description, user id and state selection type that were read from the
     * task properties blob back into their own columns.
     */
    private void updateMissingDescriptionUserAndStateSelectionType(TaskDescriptor[] tasks) throws Exception {
        // Called with the orphaned rows of a scan. Nothing is done for an empty list.
        if (tasks.length == 0) return;

        // The write-back needs the userId column. If the table lacks it, the method returns, and
        // the assertion states this never happens for an embedded database.
        if (!dataSource.getLocal().getTableColumnNames("Tasks").contains("userId")) {
            assert !dataSource.getLocal().isEmbedded();
            return;
        }

        if (dataSource.getLocal() != dataSource)
            return; // only update when the local database is the data store itself

        // All rows go into one batch and one commit. Blank text is stored as "-" so the next scan
        // sees the column filled and does not go back to the blob.
        dataSource.execute("UPDATE Tasks SET description=?, userId=?, stateSelectionType=? WHERE taskId = ?",
                (Consumer<ExtendedPreparedStatement, Exception>) statement -> {
                    for (TaskDescriptor task : tasks) {
                        statement.setString("description", TextUtils.defaultIfNull(TextUtils.trimToNull(task.getDescription()), "-"));
                        statement.setString("userId", TextUtils.defaultIfNull(TextUtils.trimToNull(task.getUserId()), "-"));
                        statement.setInt("stateSelectionType", task.getStateSelectionType().getIntId());
                        statement.setString("taskId", task.getId());
                        FewsSqlUtils.addUpdateBatch(statement);
                    }
                    statement.executeBatch();
                    FewsSqlUtils.commit(statement);
                });
    }

    /**
     * Temporary tasks are read from the temporary file, all others from the taskProperties clob of
     * the local database. Both paths return the full XML text.
     */
    @Nullable
    @Override
    public String loadTaskPropertiesAsXmlText(TaskDescriptor taskDescriptor) throws Exception {
        if (taskDescriptor.isTemporary()) {
            try (FastBufferedInputStream xmlStream = temporaryTaskProperties.read(taskDescriptor)) {
                // A null stream means the entry was removed through deleteTemporary.
                // ThreadUtils.checkInterrupted is applied to the exception before it is thrown.
                if (xmlStream == null) throw ThreadUtils.checkInterrupted(new Exception("taskDescriptor is deleted"));
                return IOUtils.readText(xmlStream, temporaryTaskProperties.toString(), StandardCharsets.UTF_8);
            }
        }

        try (Reader xmlReader = dataSource.getLocal().getClobReader(
                "SELECT taskProperties FROM Tasks WHERE taskId=?",
                statement -> statement.setString("taskId", taskDescriptor.getId())
        )) {
            // A row without a clob is reported as a DataStoreException naming the descriptor.
            if (xmlReader == null )
                throw new DataStoreException(String.format("TaskTreeNode properties blob is null %s", taskDescriptor));
            return IOUtils.readAll(xmlReader);
        }
    }


    /**
     * Creates descriptors for new task properties and calls success for each. Temporary activity
     * types never touch the table. The others get one insert and commit per task.
     */
    @Override
    public void addAll(SystemActivityDescriptor systemActivityDescriptor, final SystemActivityType systemActivityType,
            final TaskProperties[] tasksProperties, final long defaultExpirationMillis
            , TaskPropertiesUnmarshaller unmarshaller, BiConsumer<TaskDescriptor, TaskProperties, Exception> success) throws Exception {
        Arguments.require
                .notNull(tasksProperties)
                .notNull(systemActivityDescriptor);

        ExceptionUtils.illegalStateWhen(temporaryTaskProperties == null, "temporaryTaskProperties == null");

        // SSD, archive-integration and IFD tasks stay only in the temporary file. All of them in
        // one call share one expiry: now plus the default expiration.
        boolean temporary = systemActivityType == SystemActivityType.SSD
                || systemActivityType == SystemActivityType.ARCHIVE_INTEGRATION
                || systemActivityType == SystemActivityType.IFD;
        if (temporary) {
            addTemporary(systemActivityDescriptor, systemActivityType, tasksProperties, unmarshaller
                    , System.currentTimeMillis() + defaultExpirationMillis, success);

            return;
        }

        for (TaskProperties taskProperties : tasksProperties) {
            // success is called before the insert runs. If the insert throws, the callback has
            // already seen the descriptor, and the remaining properties are not processed.
            TaskDescriptor taskDescriptor = createTaskDescriptor(
                    systemActivityDescriptor, systemActivityType, taskProperties, defaultExpirationMillis
                    , unmarshaller);
            success.accept(taskDescriptor, taskProperties);

			dataSource.execute("INSERT INTO Tasks ([creationTaskRunId, ]whatIfId, workflowId, description[, userId][, stateSelectionType], ownerMcId, " +
					"canRunOnFailover, taskPriority, taskFirstDueTime, taskRepeatTime, taskRepeatUntilTime, " +
					"taskStatus, taskPendingSinceTime, taskProperties, expiryTime, taskId[, cancelPendingOnDispatch][, waitWhenAlreadyRunning])",
					(BiConsumer<ExtendedConnection, ExtendedPreparedStatement, Exception>) (connection, statement) -> {
						setParameters(statement, taskDescriptor, taskProperties);
						// The descriptor's creation time is passed to the committer together with
						// the id.
						committer.commitInsertAndDownload(statement, taskDescriptor.getCreationTime(), taskDescriptor.getId());
					});

		}
	}

    /**
     * Writes the mutable scheduling, option flags and status of an existing row. The row is found
     * by taskId.
     */
    @Override
    public void update(final TaskDescriptor taskDescriptor) throws Exception {
        dataSource.execute("UPDATE Tasks SET cancelPendingOnDispatch=?, waitWhenAlreadyRunning=?, " +
                        "taskFirstDueTime=?, taskRepeatTime=?[, encodedTaskRepeatTime=?], taskRepeatUntilTime=?, taskStatus =? " +
                        "WHERE taskId = ?",
                (Consumer<ExtendedPreparedStatement, Exception>) statement -> {
                    statement.setString("taskId", taskDescriptor.getId());
                    statement.setInt("cancelPendingOnDispatch", taskDescriptor.isCancelPendingOnDispatch() ? 1 : 0);
                    statement.setInt("waitWhenAlreadyRunning", taskDescriptor.isWaitWhenAlreadyRunning() ? 1 : 0);
                    TaskScheduling scheduling = taskDescriptor.getScheduling();
                    // An unscheduled task stores its creation time as first due time and clears
                    // all repeat columns. Read back, this gives an irregular step and thus
                    // TaskScheduling.NONE again.
                    if (scheduling.isNone()) {
                        statement.setTimestamp("taskFirstDueTime", taskDescriptor.getCreationTime());
                        statement.setNull("taskRepeatTime", Types.INTEGER);
                        statement.setNull("encodedTaskRepeatTime", Types.VARCHAR);
                        statement.setNull("taskRepeatUntilTime", Types.TIMESTAMP);
                    } else {
                        statement.setTimestamp("taskFirstDueTime", scheduling.getFirstDueTime());
                        TimeStep repeatTimeStep = scheduling.getRepeatTimeStep();
                        assert repeatTimeStep != null;
                        // Only relative equidistant steps fit the integer column, stored in
                        // seconds. For example, a 900,000 ms step is stored as 900.
                        if (repeatTimeStep instanceof RelativeEquidistantTimeStep)
                            statement.setInt("taskRepeatTime", (int) (repeatTimeStep.getStepMillis() / 1000L));
                        else
                            statement.setNull("taskRepeatTime", Types.INTEGER);

                        // Any other non-irregular step goes to encodedTaskRepeatTime.
                        // readRepeatTimeStep gives that column precedence. The exact class check
                        // means a subclass of RelativeEquidistantTimeStep fills both columns.
                        if (repeatTimeStep.getClass() != RelativeEquidistantTimeStep.class && repeatTimeStep != IrregularTimeStep.INSTANCE)
                            statement.setString("encodedTaskRepeatTime", repeatTimeStep.getEncoded());
                        else
                            statement.setNull("encodedTaskRepeatTime", Types.VARCHAR);

                        statement.setTimestamp("taskRepeatUntilTime", scheduling.getRepeatUntilTime());
                    }
                    statement.setString("taskStatus", taskDescriptor.getStatus().getId());

                    // The committer commits the update for this task id.
                    committer.commitUpdateAndDownload(statement, taskDescriptor.getId());
                });
    }

    @Override
    public void updateExpiryTime(final TaskDescriptor taskDescriptor) throws Exception {
        dataSource.execute("UPDATE Tasks SET expiryTime=? WHERE taskId = ?",
                (Consumer<ExtendedPreparedStatement, Exception>) statement -> {
                    statement.setString("taskId", taskDescriptor.getId());
                    // A Long.MAX_VALUE expiry is written as it is here. setParameters, by
                    // contrast, maps it to year 2100.
                    statement.setTimestamp("expiryTime", taskDescriptor.getExpiryTime());
                    committer.commitUpdateAndDownload(statement, taskDescriptor.getId());
                });
    }


    @Override
    public void updateDescription(final TaskDescriptor taskDescriptor) throws Exception {
        dataSource.execute("UPDATE Tasks SET description=? WHERE taskId = ?",
                (Consumer<ExtendedPreparedStatement, Exception>) statement -> {
                    statement.setString("taskId", taskDescriptor.getId());
                    // A blank description is stored as the "-" placeholder, matching the insert
                    // path.
                    statement.setString("description", TextUtils.defaultIfNull(TextUtils.trimToNull(taskDescriptor.getDescription()), "-"));
                    committer.commitUpdateAndDownload(statement, taskDescriptor.getId());
                });
    }

    /**
     * Inserts already-built descriptors. tasksProperties is read at the same index, so it needs at
     * least as many entries as taskDescriptors. Each row is inserted and committed on its own.
     */
    @Override
    public void addAll(TaskDescriptor[] taskDescriptors, TaskProperties[] tasksProperties) throws Exception {
        for (int i = 0; i < taskDescriptors.length; i++) {
            TaskDescriptor taskDescriptor = taskDescriptors[i];
            TaskProperties taskProperties = tasksProperties[i];
            dataSource.execute("INSERT INTO Tasks ([creationTaskRunId, ]whatIfId, workflowId, description[, userId][, stateSelectionType], ownerMcId, " +
                            "canRunOnFailover, taskPriority, taskFirstDueTime, taskRepeatTime, taskRepeatUntilTime, " +
                            "taskStatus, taskPendingSinceTime, taskProperties, expiryTime, taskId[, cancelPendingOnDispatch][, waitWhenAlreadyRunning])",
                    (Consumer<ExtendedPreparedStatement, Exception>) statement -> {
                        setParameters(statement, taskDescriptor, taskProperties);
                        committer.commitInsertAndDownload(statement, taskDescriptor.getCreationTime(), taskDescriptor.getId());
                    });
        }
    }

    /**
     * Builds a pending descriptor for a new database row. When virtual time is set it supplies the
     * creation time, otherwise the database server time does. That creation time also anchors the
     * scheduling taken from the properties.
     */
    private TaskDescriptor createTaskDescriptor(SystemActivityDescriptor systemActivityDescriptor,
            SystemActivityType systemActivityType, TaskProperties taskProperties,  long defaultExpirationMillis,
            TaskPropertiesUnmarshaller unmarshaller) throws Exception {

        long expiryTime = getExpiryTime(taskProperties, defaultExpirationMillis);
        String id = generateId(systemActivityDescriptor, systemActivityType);
        int flags = TaskDescriptor.getInitialFlags(systemActivityType, taskProperties);
        long creationTime = VirtualTime.isWaterCoachTimeSet() ? VirtualTime.currentTimeMillis() : dataSource.getCurrentServerTime();
        return new TaskDescriptor(unmarshaller, id, taskProperties.getDescription(), taskProperties.getUserId()
                , taskProperties.getStateSelection().getType(), expiryTime
                , creationTime, taskProperties.getWhatIfScenarioDescriptor(), taskProperties.getWorkflowId()
                , null
                , null
                , taskProperties.getOwnerMcId()
                , flags
                , taskProperties.getScheduling(creationTime)
                , TaskStatus.PENDING);
    }

    /**
     * Only SingleTask types expire. Others get Long.MAX_VALUE.
     */
    private static long getExpiryTime(TaskProperties taskProperties, long defaultExpirationMillis) {
        if (!(taskProperties.getTaskType() instanceof SingleTask))
            return Long.MAX_VALUE;
        // Long.MIN_VALUE marks an unset run expiry and falls back to the default. For example, a
        // default of 86,400,000 ms gives an expiry one day after now.
        long runExpiryMillis = taskProperties.getRunExpiryMillis() == Long.MIN_VALUE
                ? defaultExpirationMillis
                : taskProperties.getRunExpiryMillis();

        return System.currentTimeMillis() + runExpiryMillis;
    }

    /**
     * Temporary tasks are never scheduled (TaskScheduling.NONE). Their XML goes to the temporary
     * file before success is called, so loadTaskPropertiesAsXmlText can already read it inside the
     * callback.
     */
    private void addTemporary(SystemActivityDescriptor systemActivityDescriptor, SystemActivityType systemActivityType,
            TaskProperties[] tasksProperties, TaskPropertiesUnmarshaller unmarshaller, long expiryTime
            , BiConsumer<TaskDescriptor, TaskProperties, Exception> success) throws Exception {

        for (TaskProperties taskProperties : tasksProperties) {
            String id = generateId(systemActivityDescriptor, systemActivityType);
            int flags = TaskDescriptor.getInitialFlags(systemActivityType, taskProperties);
            long creationTime = VirtualTime.currentTimeMillis();
            TaskDescriptor taskDescriptor = new TaskDescriptor(unmarshaller, id, taskProperties.getDescription(), taskProperties.getUserId()
                    , taskProperties.getStateSelection().getType(), expiryTime,
                    creationTime, taskProperties.getWhatIfScenarioDescriptor(),
                    taskProperties.getWorkflowId(), null, null, taskProperties.getOwnerMcId()
                    , flags, TaskScheduling.NONE, TaskStatus.PENDING);


            String xmlText = taskProperties.getXmlText();
            temporaryTaskProperties.write(taskDescriptor, xmlText.getBytes(StandardCharsets.UTF_8));
            success.accept(taskDescriptor, taskProperties);
        }

    }

    /**
     * Archive-integration and SSD ids come from the TEMP_ counter. A "none" activity draws from
     * the database TaskIdSequence, prefixed with LOCAL for embedded stores and with the MC id
     * otherwise. All other cases, IFD included, use the activity id plus an in-memory counter.
     */
    private String generateId(SystemActivityDescriptor systemActivityDescriptor,
            SystemActivityType systemActivityType) throws Exception {
        if (systemActivityType == SystemActivityType.ARCHIVE_INTEGRATION
                || systemActivityType == SystemActivityType.SSD) {
            return generateId("TEMP_",newTempAutoIncrementId);
        }

        if (systemActivityDescriptor.isNone()) {
            if (dataSource.isEmbedded())
                return String.format("LOCAL_%d", dataSource.getInt("SELECT NEXT VALUE FOR TaskIdSequence"));
            else
                return String.format("%s_%d", FewsSqlUtils.getMcId(dataSource), dataSource.getInt("SELECT NEXT VALUE FOR TaskIdSequence"));
        }
        return generateId(systemActivityDescriptor.getId()+"_", newPrefixedAutoIncrementId);
    }

    /**
     * getAndIncrement hands each caller a distinct number even when called concurrently. The
     * number is left-padded with '0' through TextUtils.padLeft before the prefix is added.
     */
    private static String generateId(String idStart,AtomicInteger autoIncrementId) {
        String idPart = Integer.toString(autoIncrementId.getAndIncrement());
        return idStart + TextUtils.padLeft(idPart, 9 - idPart.length(), '0');
    }

    /**
     * Binds insert parameters by column name. Blank text becomes "-". The failover option is
     * always written as 0, the pending-since time as null, and the creation task run as "none".
     */
    private static void setParameters(ExtendedPreparedStatement statement, TaskDescriptor taskDescriptor,
            TaskProperties taskProperties) throws Exception {
        statement.setString("taskId", taskDescriptor.getId());
        statement.setString("whatIfId", taskDescriptor.getWhatIfScenarioDescriptor().getDecoratedId());
        statement.setString("workflowId", taskDescriptor.getWorkflowId());
        statement.setString("ownerMcId", taskDescriptor.getOwnerMcId());
        statement.setString("description",TextUtils.defaultIfNull(TextUtils.trimToNull(taskDescriptor.getDescription()), "-"));
        statement.setString("userId",TextUtils.defaultIfNull(TextUtils.trimToNull(taskDescriptor.getUserId()), "-"));
        statement.setInt("stateSelectionType", taskDescriptor.getStateSelectionType().getIntId());
        statement.setInt("canRunOnFailover", 0); // disabled
        statement.setInt("taskPriority", taskProperties.getForecastPriority().getIntId());
        statement.setTimestamp("taskFirstDueTime", taskProperties.getFirstDueTime());
        // The repeat time is taken in milliseconds and stored in seconds. For example, 3,600,000
        // becomes 3600. Zero or negative values clear both the repeat time and its end.
        long repeatTime = taskProperties.getRepeatTime();
        if (repeatTime <= 0) {
            statement.setNull("taskRepeatTime", Types.INTEGER);
            statement.setNull("taskRepeatUntilTime", Types.TIMESTAMP);
        } else {
            statement.setInt("taskRepeatTime", (int) (repeatTime / 1000L));
            statement.setTimestamp("taskRepeatUntilTime", taskProperties.getRepeatUntilTime());
        }
        statement.setNull("taskPendingSinceTime", Types.TIMESTAMP);
        // A never-expiring task is stored with the year 2100 timestamp instead of Long.MAX_VALUE.
        statement.setTimestamp("expiryTime", taskDescriptor.getExpiryTime() == Long.MAX_VALUE
                ? DateUtils.YEAR2100
                : taskDescriptor.getExpiryTime());
        assert !TextUtils.equals(taskDescriptor.getWhatIfScenarioDescriptor().getUserDefinedId(),"_lookup");
        assert !TextUtils.equals(taskDescriptor.getWhatIfScenarioDescriptor().getUserDefinedId(),"_prtf");
        statement.setString("taskStatus", taskDescriptor.getStatus().getId());
        statement.setString("taskProperties", taskProperties.getXmlText());
        statement.setString("creationTaskRunId","none");
        statement.setInt("cancelPendingOnDispatch", taskDescriptor.isCancelPendingOnDispatch() ? 1 : 0);
        statement.setInt("waitWhenAlreadyRunning", taskDescriptor.isWaitWhenAlreadyRunning() ? 1 : 0);
    }

	/**
	 * Failures while closing the temporary file are logged, not thrown.
	 */
	@Override
	public void close() {
		try {
			temporaryTaskProperties.close();
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Checks that each table row which should already have been scanned is in the given in-memory
	 * index, and calls the handler for rows that are there. It returns false when at least one
	 * such row is missing. filterOnTime only switches on the info logging.
	 */
	@Override
    public boolean forEach(TaskDescriptors taskDescriptors, Consumer<TaskDescriptor, Exception> handler, boolean filterOnTime, boolean fullScan) throws Exception {
	    if (filterOnTime) log.info("Validate tasks index started");
        return dataSource.getLocal().parse("SELECT taskId, [localModificationTime][localAvailableTime] FROM Tasks",
                resultSet -> {
                    // fullScan passes Long.MAX_VALUE as the base time instead of the last scan
                    // time minus tolerance.
                    final long baseTime = fullScan ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
                    int dataStoreSize = 0, errorCount = 0; String firstError = null;
                    while (resultSet.next()) {
                        try {
                            String id = resultSet.getRequiredString("taskId");
                            TaskDescriptor taskDescriptor = taskDescriptors.get(id);
                            FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
                            // A row absent from the index counts only when it would not be picked
                            // up by the next continueScan. Rows still waiting for that scan are
                            // neither counted nor reported.
                            if (taskDescriptor !=null || !FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, baseTime)) {
                                dataStoreSize++;
                                if (taskDescriptor == null) {
                                    ++errorCount;
                                    if (firstError == null) firstError = id;
                                } else {
                                    handler.accept(taskDescriptor);
                                }
                            }
                        } catch (Exception e) {
                            // A failing row is reported to the result set, and the loop goes on
                            // with the next row.
                            resultSet.error(e);
                        }
                    }
                    if(errorCount == 0) {
                        if (filterOnTime) log.info("All %d task rows are available in the index", dataStoreSize);
                        return true;
                    } else {
                        // Logs how many rows are missing out of those counted, plus the first
                        // missing id.
                        log.error("DataStore.Error: %d of %d database task rows are missing in the index (first missing %s)", errorCount, dataStoreSize, firstError);
                        return false;
                    }
    	    });
    }

    @Override
    public void deleteTemporary(TaskDescriptor taskDescriptor) {
        // Only temporary descriptors are accepted, since only they live in the temporary file.
        Arguments.require
                .notNullAnd(descriptor -> descriptor.isTemporary(), taskDescriptor);
        temporaryTaskProperties.remove(taskDescriptor);
    }

    @Override
    public long getGlobalRowId(TaskDescriptor taskDescriptor) throws Exception {
        // Returns -1 when no row has this task id.
        return dataSource.parseSingleRow("SELECT globalRowId FROM Tasks WHERE taskId = ?"
                , (statement) -> statement.setString("taskId", taskDescriptor.getId())
                , (resultSet) -> resultSet.getRequiredLong("globalRowId"), -1L);
    }

}

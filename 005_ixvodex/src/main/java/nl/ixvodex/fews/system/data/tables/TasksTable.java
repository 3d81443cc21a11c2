/*
 * Keeps task descriptors in the Tasks database table, or only in a temporary file for some
 * activity types, and rebuilds them from rows. continueScan reads rows changed since the previous
 * scan, minus a tolerance, and turns each row into a TaskDescriptor through readRow, readStatus,
 * readScheduling and the time-step readers. A row whose what-if scenario cannot be resolved is
 * dropped and forces the next scan to query again. addAll writes new tasks either to the temporary
 * file or as rows through setParameters and the committer, using ids from generateId, and update
 * and updateExpiryTime rewrite existing rows. lastScanTime is shared with forEach, which checks
 * that database rows are present in the in-memory index.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.IOException;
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
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.runs.SingleTask;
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
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instances are created only from this package, through the package-private constructor; the scan
 * state fields below are kept per instance.
 */
public class TasksTable implements TaskDescriptorsStorage {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Rows created after this moment whose description column is empty are read back with an empty
	 * description instead of null; see readRow.
	 */
	private static final long YEAR_2018 = DateUtils.getTime(2018, 0, 0);

	/**
	 * Holds the UTF-8 XML properties of temporary tasks, keyed by descriptor;
	 * loadTaskPropertiesAsXmlText reads from it, deleteTemporary removes entries and close closes
	 * it.
	 */
	private final TemporaryRandomAccessFile<TaskDescriptor> temporaryTaskProperties;
	/**
	 * Both id counters start at zero for each instance; the first feeds TEMP_ ids and the second
	 * feeds session-prefixed ids, shared by every session prefix.
	 */
	private final AtomicInteger newTempAutoIncrementId = new AtomicInteger(0);
	private final AtomicInteger newPrefixedAutoIncrementId = new AtomicInteger(0);

	private final ExtendedDataSource dataSource;
	private final Committer committer;

	/**
	 * Time passed to the previous successful continueScan; starting at YEAR1900 puts the first
	 * incremental lower bound before any row.
	 */
	private volatile long lastScanTime = DateUtils.YEAR1900;
	/**
	 * Table modification time seen at the last query; while it stays equal and no other trigger
	 * applies, continueScan skips the database entirely.
	 */
	private long modificationTime = DateUtils.YEAR1900;
	/**
	 * Set by readRow when a row's what-if scenario was not found, so the next continueScan queries
	 * again even if the table did not change.
	 */
	private boolean lastScanForeignKeyMissing = false;
	/**
	 * Intern pool for descriptions shared over all scanned rows; readRow clears it once it holds
	 * more than 100 entries.
	 */
	private final UniqueList<String> descriptions = Clasz.strings.newUniqueList();

	TasksTable(final ExtendedDataSource dataSource) {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		// The committer is bound to table Tasks with key column taskId and performs every insert
		// and update commit in this class.
		committer = new Committer("Tasks", "taskId");
		temporaryTaskProperties = new TemporaryRandomAccessFile<>("fewsTempTaskProperties");
	}

	/**
	 * Verifies the primary key on taskId, the indices on globalRowId, localModificationTime,
	 * expiryTime, taskStatus and whatIfId, and the foreign key from whatIfId to WhatIfScenarios.
	 */
	@Override public void checkKeysAndIndices() throws SQLException {
		FewsSqlUtils.checkPrimaryKey(dataSource, "Tasks", new String[]{"taskId"});
		FewsSqlUtils.checkIndex(dataSource, "Tasks", true, new String[]{"globalRowId"});
		FewsSqlUtils.checkIndex(dataSource, "Tasks", false, new String[]{"localModificationTime"});
		FewsSqlUtils.checkIndex(dataSource, "Tasks", false, new String[]{"expiryTime"});
		FewsSqlUtils.checkIndex(dataSource, "Tasks", false, new String[]{"taskStatus"});
		FewsSqlUtils.checkIndex(dataSource, "Tasks", false, new String[]{"whatIfId"});
		FewsSqlUtils.checkForeignKey(dataSource, "Tasks", "WhatIfScenarios", new String[]{"whatIfId"});
	}

	/**
	 * Returns only descriptors from rows changed at or after the lower bound, or an empty array
	 * when nothing needs reading; rows for which readRow returns null are filtered out by
	 * Objects::nonNull.
	 */
	@Override public TaskDescriptor[] continueScan(
		final SystemActivityDescriptors activityDescriptors, final WhatIfScenarioDescriptors whatifDescriptors,
		final TaskPropertiesUnmarshaller unmarshaller, final long scanTime, final boolean fullScan
	) throws Exception {
		final long currentModificationTime = dataSource.getLocal().getTableModificationTime("Tasks");
		// A query runs when a previous row lacked its what-if scenario, when the table
		// modification time moved, or when a full scan is asked for; the flag is reset first so
		// that only rows of this scan can set it again.
		if (lastScanForeignKeyMissing || modificationTime != currentModificationTime || fullScan) {
			lastScanForeignKeyMissing = false;
			// The tolerance makes the scan reread rows stamped just before the previous scan; with
			// lastScanTime 10000 and tolerance 2000, rows stamped at 8000 or later are read. The
			// same bound is computed again below as the statement parameter.
			final long from = fullScan ? DateUtils.YEAR1900 : lastScanTime - dataSource.getLocal().getToleranceMillis();
			// Each row goes through readRow, with scanTime minus the tolerance as the threshold
			// for deciding whether a missing what-if scenario counts as missing.
			final TaskDescriptor[] taskDescriptors = dataSource.getLocal().parse(FewsSqlUtils.decorateSqlWithTimeSpan(
				"SELECT taskId, whatIfId, workflowId, description, creationTime, taskTag, ownerMcId, taskPriority, taskStatus, expiryTime" +
					", taskFirstDueTime, taskPendingSinceTime, taskRepeatTime" +
					"[, taskRepeatUntilTime][, encodedTaskRepeatTime]" +
					", [localModificationTime][localAvailableTime]" +
					"[, canRunOnFailover][, cancelPendingOnDispatch][, waitWhenAlreadyRunning] " +
					"FROM Tasks WHERE [localModificationTime][localAvailableTime]>=?",
				from
			), statement -> statement.setTimestamp(1, fullScan
				? DateUtils.YEAR1900
				: lastScanTime - dataSource.getLocal().getToleranceMillis()), resultSet -> resultSet.toArray(
				TaskDescriptor.clasz, resultSet::error,
				() -> readRow(resultSet, whatifDescriptors, unmarshaller, scanTime - dataSource.getLocal().getToleranceMillis()),
				Objects::nonNull
			));
			// Scan state is moved forward only after parsing completed; if the query throws, the
			// next call starts again from the old lastScanTime.
			lastScanTime = scanTime;
			modificationTime = currentModificationTime;

			return taskDescriptors;
		} else {
			return TaskDescriptor.clasz.emptyArray();
		}
	}

	/**
	 * Builds one descriptor from the current row, or returns null when the row's what-if scenario
	 * cannot be resolved.
	 */
	private TaskDescriptor readRow(
		final ExtendedResultSet results, final WhatIfScenarioDescriptors descriptors,
		final TaskPropertiesUnmarshaller unmarshaller, final long missingThreshold
	) throws SQLException {
		final String taskId = results.getString("taskId");

		final String workflowId = TextUtils.intern(results.getString("workflowId"));
		final String taskTag = TextUtils.trimToNull(results.getString("taskTag"));
		final String ownerMcId = TextUtils.intern(results.getString("ownerMcId"), "none");

		// A stored "-" means an empty description, because setParameters writes "-" for empty
		// text; a stored empty string is read as null.
		String description = results.getString("description");
		if (TextUtils.equals(description, "-")) {
			description = "";
		} else if (description != null && description.isEmpty()) {
			description = null;
		}
		final long creationTime = results.getTimeStampAsMillis("creationTime");
		final TaskStatus status = readStatus(results);
		final TaskScheduling scheduling = readScheduling(results, creationTime);
		// Only a tagged task without scheduling counts as cardinal, and only then is a cardinal
		// time step read from encodedTaskRepeatTime.
		final boolean cardinalTaskTag = taskTag != null && scheduling == TaskScheduling.NONE;
		// A null description becomes empty for cardinal tagged tasks and for tasks created after
		// YEAR_2018, so only older untagged rows keep null.
		if (description == null && (cardinalTaskTag || creationTime > YEAR_2018)) {
			description = "";
		}
		// A null expiry column reads as Long.MAX_VALUE, meaning no expiry; setParameters writes
		// that value as YEAR2100.
		final long expiryTime = results.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);

		final SimpleEquidistantTimeStep cardinalTimeStep = cardinalTaskTag ? readTriggerCardinalTimeStep(results) : null;

		// canRunOnFailover value 1 sets RUN_DUTY_AND_FAILOVER and 2 sets SUSPEND_DUTY_IN_FAILOVER;
		// a null or absent column reads as 0 and adds neither flag, and any nonzero priority sets
		// HIGH_PRIORITY.
		int flags = 0;
		if (results.getInt("canRunOnFailover", 0) == 1) {
			flags |= TaskDescriptor.RUN_DUTY_AND_FAILOVER;
		}
		if (results.getInt("canRunOnFailover", 0) == 2) {
			flags |= TaskDescriptor.SUSPEND_DUTY_IN_FAILOVER;
		}
		if (results.getInt("waitWhenAlreadyRunning", 0) != 0) {
			flags |= TaskDescriptor.WAIT_WHEN_ALREADY_RUNNING;
		}

		if (results.getInt("cancelPendingOnDispatch", 0) != 0) {
			flags |= TaskDescriptor.CANCEL_PENDING_ON_DISPATCH;
		}

		if (results.getInt("taskPriority", 0) != 0) {
			flags |= TaskDescriptor.HIGH_PRIORITY;
		}

		// Many task have same description, we try to make sharing same description instances
		description = descriptions.intern(description);
		// Clearing keeps the pool small; descriptors already built keep their strings, and later
		// rows start a new pool.
		if (descriptions.size() > 100) {
			descriptions.clear(); // lets avoid any endless growth
		}
		// When no descriptor is found the flag makes the next continueScan query again, and the
		// null return drops this row from the current result.
		final WhatIfScenarioDescriptor whatifScenarioDescriptor = TableUtils.readWhatIfScenarioDescriptor(results, descriptors, missingThreshold);
		if (whatifScenarioDescriptor == null) {
			lastScanForeignKeyMissing = true;
			return null;
		}

		return new TaskDescriptor(
			unmarshaller, whatifScenarioDescriptor, taskId, workflowId, description, creationTime,
			expiryTime, taskTag, cardinalTimeStep, ownerMcId, scheduling, flags, status
		);
	}

	/**
	 * Null timestamps become sentinels: pending-since and first-due read as Long.MIN_VALUE and
	 * repeat-until as Long.MAX_VALUE. A repeat step of IrregularTimeStep.INSTANCE means the row
	 * has no schedule and yields TaskScheduling.NONE.
	 */
	private static TaskScheduling readScheduling(final ExtendedResultSet results, final long stageCreationTime) throws SQLException {
		final long pendingSinceTime = results.getTimeStampAsMillis("taskPendingSinceTime", Long.MIN_VALUE);
		final long firstDueTime = results.getTimeStampAsMillis("taskFirstDueTime", Long.MIN_VALUE);
		final long repeatUntilTime = results.getTimeStampAsMillis("taskRepeatUntilTime", Long.MAX_VALUE);
		final TimeStep repeatTimeStep = readRepeatTimeStep(results, firstDueTime);
		if (repeatTimeStep == IrregularTimeStep.INSTANCE) {
			return TaskScheduling.NONE;
		} else {
			return new TaskScheduling(pendingSinceTime, firstDueTime, repeatTimeStep, repeatUntilTime);
		}
	}

	/**
	 * Only values beginning with "CT_" hold a cardinal time step; the remainder after the prefix
	 * is handed to SimpleEquidistantTimeStep.decode, and null or other values give null.
	 */
	private static SimpleEquidistantTimeStep readTriggerCardinalTimeStep(final ExtendedResultSet results) throws SQLException {
		final String encodedTaskRepeatTime = results.getString("encodedTaskRepeatTime");
		if (encodedTaskRepeatTime == null) {
			return null;
		}
		if (!encodedTaskRepeatTime.startsWith("CT_")) {
			return null;
		}
		return SimpleEquidistantTimeStep.decode(encodedTaskRepeatTime.substring("CT_".length()));
	}

	/**
	 * An encoded value without the "CT_" prefix takes precedence; otherwise taskRepeatTime in
	 * seconds is used, so 3600 becomes a relative step of 3,600,000 ms anchored at firstDueTime. A
	 * null or non-positive value yields the irregular step that readScheduling treats as no
	 * schedule.
	 */
	private static TimeStep readRepeatTimeStep(final ExtendedResultSet results, final long firstDueTime) throws SQLException {
		final int repeatTimeSeconds = results.getInt("taskRepeatTime", Integer.MIN_VALUE);
		final String encodedTaskRepeatTime = results.getString("encodedTaskRepeatTime");

		if (encodedTaskRepeatTime != null && !encodedTaskRepeatTime.startsWith("CT_")) {
			return TimeStepUtils.decode(encodedTaskRepeatTime);
		}
		if (repeatTimeSeconds <= 0) {
			return IrregularTimeStep.INSTANCE;
		}
		return RelativeEquidistantTimeStep.getInstance(repeatTimeSeconds * 1000L, firstDueTime);
	}

	/**
	 * Null or unknown status text is logged and mapped to TaskStatus.INVALID instead of throwing,
	 * so the rest of the row is still read.
	 */
	private static TaskStatus readStatus(final ExtendedResultSet results) throws SQLException {
		final String statusText = results.getString("taskStatus"); // database is not null for this field
		if (statusText == null) {
			log.error("TaskStatus is not nullable, database schema is corrupt");
			return TaskStatus.INVALID;
		}
		final TaskStatus status = TaskStatus.get(statusText);
		if (status == null) {
			log.error("Invalid taskStatus %s found in database", statusText);
			return TaskStatus.INVALID;
		}
		return status;
	}

	/**
	 * Temporary tasks are read from the temporary file as UTF-8; other tasks read the
	 * taskProperties CLOB by id, and a null reader raises DataStoreException.
	 */
	@Override public String loadTaskPropertiesAsXmlText(final TaskDescriptor taskDescriptor) throws Exception {
		if (taskDescriptor.isTemporary()) {
			try (final InputStream inputStream = temporaryTaskProperties.read(taskDescriptor)) {
				return IOUtils.readText(inputStream, temporaryTaskProperties.toString(), StandardCharsets.UTF_8);
			}
		} else {
			try (final Reader reader = dataSource.getLocal().getClobReader(
				"SELECT taskProperties FROM Tasks WHERE taskId=?",
				statement -> statement.setString("taskId", taskDescriptor.getId())
			)) {
				if (reader == null) {
					throw new DataStoreException("TaskTreeNode properties blob is null " + taskDescriptor);
				}
				return IOUtils.readAll(reader);
			}
		}
	}

	/**
	 * Adds new tasks from their properties and reports each created descriptor to addedListener.
	 */
	@Override public void addAll(
		final SystemActivityDescriptor activityDescriptor, final SystemActivityType activityType,
		final TaskProperties[] tasksProperties, final long defaultExpiry, final TaskPropertiesUnmarshaller unmarshaller,
		final BiConsumer<TaskDescriptor, TaskProperties, Exception> addedListener
	) throws Exception {
		Arguments.require.notNull(tasksProperties).notNull(activityDescriptor);
		if (temporaryTaskProperties == null) {
			throw new IllegalStateException("temporaryTaskProperties == null");
		}

		// For SSD, ARCHIVE_INTEGRATION and IFD the tasks go only to the temporary file, and one
		// expiry of wall-clock now plus defaultExpiry is computed for the whole batch.
		final boolean sentToFailover = activityType == SystemActivityType.SSD
			|| activityType == SystemActivityType.ARCHIVE_INTEGRATION
			|| activityType == SystemActivityType.IFD;
		if (sentToFailover) {
			addTemporary(
				activityDescriptor, activityType, tasksProperties, unmarshaller, System.currentTimeMillis() + defaultExpiry, addedListener
			);
		} else {
			for (final TaskProperties taskProperties : tasksProperties) {
				final TaskDescriptor taskDescriptor = createTaskDescriptor(
					activityDescriptor, activityType, taskProperties, defaultExpiry, unmarshaller
				);
				// The listener is called before the insert, so it has already seen the descriptor
				// when that insert fails.
				addedListener.accept(taskDescriptor, taskProperties);
				// Every task is inserted in its own execute call; the committer commits it with
				// the descriptor's creation time and id.
				dataSource.execute(
					"INSERT INTO Tasks (" +
						"creationTaskRunId, whatIfId, workflowId, description, ownerMcId, " +
						"canRunOnFailover, taskPriority, taskFirstDueTime, taskRepeatTime, " +
						"taskRepeatUntilTime, taskStatus, taskPendingSinceTime, " +
						"taskProperties, expiryTime, " +
						"taskId[, cancelPendingOnDispatch][, waitWhenAlreadyRunning])",
					(connection, statement) -> {
						setParameters(statement, taskDescriptor, activityDescriptor, taskProperties);
						committer.commitInsertAndDownload(statement, taskDescriptor.getCreationTime(), taskDescriptor.getId());
					}
				);
			}
		}
	}

	/**
	 * Rewrites the flags, schedule and status of an existing row; the properties, description and
	 * expiry are left as they are.
	 */
	@Override public void update(final TaskDescriptor taskDescriptor) throws Exception {
		dataSource.execute(
			"UPDATE Tasks " +
				"SET " +
				"cancelPendingOnDispatch=?, waitWhenAlreadyRunning=?, " +
				"taskFirstDueTime=?, taskRepeatTime=?" +
				"[, encodedTaskRepeatTime=?]" +
				", taskRepeatUntilTime=?, taskStatus =? " +
				"WHERE taskId = ?",
			statement -> {
				statement.setString("taskId", taskDescriptor.getId());
				statement.setInt("cancelPendingOnDispatch", taskDescriptor.isCancelPendingOnDispatch() ? 1 : 0);
				statement.setInt("waitWhenAlreadyRunning", taskDescriptor.isWaitWhenAlreadyRunning() ? 1 : 0);

				final TaskScheduling scheduling = taskDescriptor.getScheduling();
				// Without a schedule the first due time is stored as the creation time and all
				// repeat columns are cleared.
				if (scheduling == TaskScheduling.NONE) {
					statement.setTimestamp("taskFirstDueTime", taskDescriptor.getCreationTime());
					statement.setNull("taskRepeatTime", Types.INTEGER);
					statement.setNull("encodedTaskRepeatTime", Types.VARCHAR);
					statement.setNull("taskRepeatUntilTime", Types.TIMESTAMP);
				} else {
					statement.setTimestamp("taskFirstDueTime", scheduling.getFirstDueTime());
					final TimeStep repeatTimeStep = scheduling.getRepeatTimeStep();
					// A relative step is stored as whole seconds, so 900,000 ms becomes 900.
					if (repeatTimeStep instanceof RelativeEquidistantTimeStep) {
						statement.setInt("taskRepeatTime", (int)(repeatTimeStep.getStepMillis() / 1000L));
					} else {
						statement.setNull("taskRepeatTime", Types.INTEGER);
					}
					// Steps of any other class than exactly RelativeEquidistantTimeStep, apart
					// from the irregular one, are stored encoded, which readRepeatTimeStep prefers
					// when reading; a subclass of RelativeEquidistantTimeStep therefore fills both
					// columns.
					if (repeatTimeStep.getClass() != RelativeEquidistantTimeStep.class && repeatTimeStep != IrregularTimeStep.INSTANCE) {
						statement.setString("encodedTaskRepeatTime", repeatTimeStep.getEncoded());
					} else {
						statement.setNull("encodedTaskRepeatTime", Types.VARCHAR);
					}
					statement.setTimestamp("taskRepeatUntilTime", scheduling.getRepeatUntilTime());
				}

				statement.setString("taskStatus", taskDescriptor.getStatus().getId());
				committer.commitUpdateAndDownload(statement, taskDescriptor.getId());
			}
		);
	}

	/**
	 * Writes only the expiry column, using the descriptor's expiry value unchanged.
	 */
	@Override public void updateExpiryTime(final TaskDescriptor taskDescriptor) throws Exception {
		dataSource.execute(
			"UPDATE Tasks SET expiryTime=? WHERE taskId = ?",
			statement -> {
				statement.setString("taskId", taskDescriptor.getId());
				statement.setTimestamp("expiryTime", taskDescriptor.getExpiryTime());
				committer.commitUpdateAndDownload(statement, taskDescriptor.getId());
			}
		);
	}

	/**
	 * Inserts descriptors built elsewhere, without ids being generated or a listener called; the
	 * two arrays are paired by index, so tasksProperties must be at least as long as
	 * taskDescriptors or indexing throws.
	 */
	@Override public void addAll(
		final SystemActivityDescriptor activityDescriptor,
		final TaskDescriptor[] taskDescriptors,
		final TaskProperties[] tasksProperties
	) throws Exception {
		for (int i = 0; i < taskDescriptors.length; i++) {
			final TaskDescriptor taskDescriptor = taskDescriptors[i];
			final TaskProperties taskProperties = tasksProperties[i];
			dataSource.execute(
				"INSERT INTO Tasks (" +
					"creationTaskRunId, whatIfId, workflowId, description, ownerMcId, " +
					"canRunOnFailover, taskPriority, taskFirstDueTime, taskRepeatTime, taskRepeatUntilTime, taskStatus, taskPendingSinceTime, " +
					"taskProperties, expiryTime, taskId[, cancelPendingOnDispatch][, waitWhenAlreadyRunning])",
				statement -> {
					setParameters(statement, taskDescriptor, activityDescriptor, taskProperties);
					committer.commitInsertAndDownload(statement, taskDescriptor.getCreationTime(), taskDescriptor.getId());
				}
			);
		}
	}

	/**
	 * Builds a pending descriptor for a task that will be inserted: creation time comes from
	 * VirtualTime, the schedule is derived from the properties at that creation time, and the id
	 * comes from generateId.
	 */
	private TaskDescriptor createTaskDescriptor(
		final SystemActivityDescriptor activityDescriptor, final SystemActivityType activityType,
		final TaskProperties taskProperties, final long defaultExpiry, final TaskPropertiesUnmarshaller unmarshaller
	) throws Exception {
		final long taskExpiryTime = getExpiryTime(taskProperties, defaultExpiry);
		final String taskId = generateId(activityDescriptor, activityType);
		final int initialFlags = TaskDescriptor.getInitialFlags(activityType, taskProperties);
		final long createTime = VirtualTime.currentTimeMillis();
		return new TaskDescriptor(
			unmarshaller, taskId, taskProperties.getDescription(), taskExpiryTime, createTime,
			taskProperties.getWhatIfScenarioDescriptor(), taskProperties.getWorkflowId(), null, null,
			taskProperties.getOwnerMcId(), initialFlags, taskProperties.getScheduling(createTime), TaskStatus.PENDING
		);
	}

	/**
	 * Only SingleTask properties expire; other task types get Long.MAX_VALUE. A run expiry of
	 * Long.MIN_VALUE means unset and falls back to defaultExpiry, so a default of 3,600,000 gives
	 * wall-clock now plus one hour.
	 */
	private static long getExpiryTime(final TaskProperties taskProperties, final long defaultExpiry) {
		if (!(taskProperties.getTaskType() instanceof SingleTask)) {
			return Long.MAX_VALUE;
		}
		final long expiry = taskProperties.getRunExpiryMillis() == Long.MIN_VALUE
			? defaultExpiry
			: taskProperties.getRunExpiryMillis();
		return System.currentTimeMillis() + expiry;
	}

	/**
	 * Temporary tasks carry no schedule; their XML is written as UTF-8 to the temporary file
	 * before the listener is called, so the listener can already load it.
	 */
	private void addTemporary(
		final SystemActivityDescriptor activityDescriptor, final SystemActivityType activityType,
		final TaskProperties[] tasksProperties, final TaskPropertiesUnmarshaller unmarshaller, final long taskExpiryTime,
		final BiConsumer<TaskDescriptor, TaskProperties, Exception> addedListener
	) throws Exception {
		for (final TaskProperties taskProperties : tasksProperties) {
			final String taskId = generateId(activityDescriptor, activityType);
			final int initialFlags = TaskDescriptor.getInitialFlags(activityType, taskProperties);
			final long createTime = VirtualTime.currentTimeMillis();
			final TaskDescriptor taskDescriptor = new TaskDescriptor(
				unmarshaller, taskId, taskProperties.getDescription(), taskExpiryTime, createTime,
				taskProperties.getWhatIfScenarioDescriptor(), taskProperties.getWorkflowId(), null, null,
				taskProperties.getOwnerMcId(), initialFlags, TaskScheduling.NONE, TaskStatus.PENDING
			);
			final String taskPropertiesAsXmlText = taskProperties.getXmlText();
			temporaryTaskProperties.write(taskDescriptor, taskPropertiesAsXmlText.getBytes(StandardCharsets.UTF_8));
			addedListener.accept(taskDescriptor, taskProperties);
		}
	}

	/**
	 * Ids come from three sources; IFD tasks, although stored only temporarily, take the sequence
	 * branch or the session-prefixed branch here.
	 */
	private String generateId(final SystemActivityDescriptor activityDescriptor, final SystemActivityType activityType) throws Exception {
		if (activityType == SystemActivityType.ARCHIVE_INTEGRATION || activityType == SystemActivityType.SSD) {
			return generateId("TEMP_", newTempAutoIncrementId);
		} else if (activityDescriptor == SystemActivityDescriptor.NONE) {
			// without a session the id comes from the database sequence, only allowed on an embedded database
			if (!dataSource.isEmbedded()) {
				// Without a session a non-embedded database cannot supply an id, so the add fails
				// before anything is written.
				throw new IOException("Session descriptor is required for DDA");
			}
			return "LOCAL_" + dataSource.getInt("SELECT NEXT VALUE FOR TaskIdSequence");
		} else {
			// The session id plus an underscore prefixes the shared counter, so ids from different
			// sessions can carry the same counter value.
			final String prefix = activityDescriptor.getId() + "_";
			return generateId(prefix, newPrefixedAutoIncrementId);
		}
	}

	/**
	 * Takes the next counter value atomically and pads it with '0'; for counter 42 the text is
	 * "42" and 9 - 2 = 7 is passed as the padding argument.
	 */
	private static String generateId(final String prefix, final AtomicInteger newTempAutoIncrementId) {
		final String idAsString = Integer.toString(newTempAutoIncrementId.getAndIncrement());
		return prefix + TextUtils.padLeft(idAsString, 9 - idAsString.length(), '0');
	}

	/**
	 * Fills the insert columns by name; the repeat columns come from taskProperties, not from the
	 * descriptor's schedule, and encodedTaskRepeatTime is not written here.
	 */
	private static void setParameters(
		final ExtendedPreparedStatement statement, final TaskDescriptor taskDescriptor, final SystemActivityDescriptor activityDescriptor,
		final TaskProperties taskProperties
	) throws SQLException, DataStoreException {
		statement.setString("taskId", taskDescriptor.getId());
		statement.setString(
			"whatIfId",
			WhatIfScenariosTable.getDecoratedId(taskDescriptor.getWhatIfScenarioDescriptor())
		);
		statement.setString("workflowId", taskDescriptor.getWorkflowId());
		statement.setString("ownerMcId", taskDescriptor.getOwnerMcId());
		final String description = taskDescriptor.getDescription();
		// An empty description is written as "-", which readRow turns back into an empty string.
		statement.setString("description", description.isEmpty() ? "-" : description);
		statement.setInt("canRunOnFailover", 0); // always written as zero
		statement.setInt("taskPriority", taskProperties.getForecastPriority().getValueForDb());

		statement.setTimestamp("taskFirstDueTime", taskProperties.getFirstDueTime());
		final long repeatTime = taskProperties.getRepeatTime();
		// A non-positive repeat time leaves both repeat columns null; 86,400,000 ms is stored as
		// 86400 seconds together with the repeat-until time.
		if (repeatTime <= 0) {
			statement.setNull("taskRepeatTime", Types.INTEGER);
			statement.setNull("taskRepeatUntilTime", Types.TIMESTAMP);
		} else {
			statement.setInt("taskRepeatTime", (int)(repeatTime / 1000L));
			statement.setTimestamp("taskRepeatUntilTime", taskProperties.getRepeatUntilTime().getTime());
		}
		statement.setNull("taskPendingSinceTime", Types.TIMESTAMP);

		// A descriptor that never expires is stored with YEAR2100, since the column holds a
		// timestamp.
		statement.setTimestamp("expiryTime", taskDescriptor.getExpiryTime() == Long.MAX_VALUE ? DateUtils.YEAR2100 : taskDescriptor.getExpiryTime());
		assert !TextUtils.equals(taskDescriptor.getWhatIfScenarioDescriptor().getUserDefinedId(), "_lookup");
		assert !TextUtils.equals(taskDescriptor.getWhatIfScenarioDescriptor().getUserDefinedId(), "_prtf");
		statement.setString("taskStatus", taskDescriptor.getStatus().getId());
		statement.setString("taskProperties", taskProperties.getXmlText());
		// Tasks added without a session record "archive" as their creating run.
		statement.setString("creationTaskRunId", activityDescriptor == SystemActivityDescriptor.NONE ? "archive" : activityDescriptor.getId());
		statement.setInt("cancelPendingOnDispatch", taskDescriptor.isCancelPendingOnDispatch() ? 1 : 0);
		statement.setInt("waitWhenAlreadyRunning", taskDescriptor.isWaitWhenAlreadyRunning() ? 1 : 0);
	}

	/**
	 * Failures while closing the temporary file are logged rather than thrown.
	 */
	@Override public void close() {
		try {
			temporaryTaskProperties.close();
		} catch (final Exception e) {
			log.error(e);
		}
	}

	/**
	 * Walks every Tasks row and passes each task present in the index to the consumer; it returns
	 * false, logging the count and the first missing id, when any counted row is absent from the
	 * index.
	 */
	@Override public boolean forEach(
		final TaskDescriptors taskDescriptors, final Consumer<TaskDescriptor, Exception> consumer, final boolean logProgress,
		final boolean fullScan
	) throws Exception {
		if (logProgress) {
			log.info("Validate tasks index started");
		}
		return dataSource.getLocal().parse("SELECT taskId, [localModificationTime][localAvailableTime] FROM Tasks", resultSet -> {
			// A full scan uses Long.MAX_VALUE as threshold; otherwise rows stamped from
			// lastScanTime minus the tolerance onward can still show up in the next continueScan.
			final long missingThreshold = fullScan ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
			int available = 0;
			int missing = 0;
			String firstMissing = null;
			while (resultSet.next()) {
				try {
					final String taskId = resultSet.getString("taskId");
					TaskDescriptor taskDescriptor = taskDescriptors.get(taskId);
					FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
					// Rows not in the index that the next continueScan will still pick up are
					// skipped and not counted, so available counts only the rows that were
					// checked.
					if (taskDescriptor == null && FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, missingThreshold)) {
						continue;
					}
					available++;
					if (taskDescriptor == null) {
						missing++;
						if (firstMissing == null) {
							firstMissing = taskId;
						}
					} else {
						consumer.accept(taskDescriptor);
					}
				} catch (Exception e) {
					resultSet.error(e);
				}
			}
			if (missing == 0) {
				if (logProgress) {
					log.info("All %d task rows are available in the index", available);
				}
				return true;
			} else {
				log.error("DataStore.Error: %d of %d database task rows are missing in the index (first missing %s)",
					missing, available, firstMissing
				);
				return false;
			}
		});
	}

	/**
	 * Only a non-null temporary descriptor is accepted; its entry is removed from the temporary
	 * file.
	 */
	@Override public void deleteTemporary(final TaskDescriptor taskDescriptor) {
		Arguments.require.notNullAnd(TaskDescriptor::isTemporary, taskDescriptor);
		temporaryTaskProperties.remove(taskDescriptor);
	}

	/**
	 * Looks up the row's globalRowId by task id, with -1L given as the default result.
	 */
	@Override public long getGlobalRowId(final TaskDescriptor taskDescriptor) throws Exception {
		return dataSource.parseSingleRow(
			"SELECT globalRowId FROM Tasks WHERE taskId = ?",
			statement -> statement.setString("taskId", taskDescriptor.getId()),
			resultSet -> resultSet.getLong(1), -1L
		);
	}
}

/*
 * Reads and writes task rows of the Tasks table, and keeps the properties of temporary tasks in a
 * temporary random-access file instead of the database. continueScan turns rows changed since the
 * previous scan into TaskDescriptor objects through readRow. The addAll methods insert new rows
 * through a Committer, or hand SSD, archive integration and IFD tasks to addTemporary.
 * loadTaskPropertiesAsXmlText reads the properties XML back from whichever store the descriptor's
 * temporary flag points to, and forEach checks the table against an in-memory descriptor index.
 * lastScanTime, modificationTime and lastScanForeignKeyMissing carry state from one scan to the
 * next, and forEach also reads lastScanTime.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.InputStream;
import java.io.Reader;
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

import org.apache.log4j.Logger;

public class TasksTable implements TaskDescriptorsStorage {
	private final static Logger log = Logger.getLogger(TasksTable.class);
	/**
	 * Properties XML of temporary tasks, keyed by descriptor: written by addTemporary, read by
	 * loadTaskPropertiesAsXmlText, removed by deleteTemporary and closed by close.
	 */
	private final TemporaryRandomAccessFile<TaskDescriptor> temporaryTaskProperties = new TemporaryRandomAccessFile<TaskDescriptor>("fewsTempTaskProperties");
	/**
	 * Counter behind TEMP_ ids; it starts at 0 for each TasksTable instance.
	 */
	private final AtomicInteger newTempAutoIncrementId = new AtomicInteger(0);
	/**
	 * One counter shared by all activity-prefixed ids, whatever activity id forms the prefix.
	 */
	private final AtomicInteger newPrefixedAutoIncrementId = new AtomicInteger(0);

	/**
	 * Status that setParameters writes on every inserted row.
	 */
	private static final String TASK_STATUS_PENDING = "P";

	private final ExtendedDataSource dataSource;
	private final Committer committer;
	/**
	 * Scan time of the last completed continueScan; forEach also uses it to bound which unindexed
	 * rows it tolerates.
	 */
	private volatile long lastScanTime = DateUtils.YEAR1900;
	/**
	 * Table modification time seen by the last scan; an unchanged value lets continueScan return
	 * early.
	 */
	private long modificationTime = DateUtils.YEAR1900;
	/**
	 * Set by readRow when a row's what-if scenario could not be resolved, so the next continueScan
	 * rereads even if the table has not changed.
	 */
	private boolean lastScanForeignKeyMissing = false;
	/**
	 * Interning pool for descriptions; readRow clears it once it holds more than 100 entries.
	 */
	private final UniqueList<String> descriptions = new UniqueList<String>();

	TasksTable(final ExtendedDataSource dataSource) {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		// Single committer for the Tasks table keyed on taskId, used by every insert and update
		// here.
		committer = new Committer("Tasks", "taskId");
	}

	public void checkKeysAndIndices() throws SQLException {
		FewsSqlUtils.checkPrimaryKey(dataSource, "Tasks", "taskId");
		FewsSqlUtils.checkIndex(dataSource, "Tasks", true, "globalRowId");
		FewsSqlUtils.checkIndex(dataSource, "Tasks", false, "localModificationTime");
		FewsSqlUtils.checkIndex(dataSource, "Tasks", false, "expiryTime");
		FewsSqlUtils.checkIndex(dataSource, "Tasks", false, "whatIfId");
		FewsSqlUtils.checkForeignKey(dataSource, "Tasks", "WhatIfScenarios",  "whatIfId");
	}

	public TaskDescriptor[] continueScan(final SystemActivityDescriptors systemActivityDescriptors,
										 final WhatIfScenarioDescriptors whatIfScenarioDescriptors,
										 final TaskPropertiesUnmarshaller unmarshaller,
										 final long newScanTime, boolean fullScan) throws Exception {
		final long newModificationTime = dataSource.getLocal().getTableModificationTime("Tasks");
		// Nothing to do only when the table is unchanged, no row was skipped for a missing
		// scenario last time and no full scan is asked for; the stored state is then left as it
		// was.
		if (!lastScanForeignKeyMissing && modificationTime == newModificationTime && !fullScan)
			return TaskDescriptor.clasz.emptyArray();

		// Cleared before reading; readRow sets it again if any row still lacks its scenario.
		lastScanForeignKeyMissing = false;
		// Steps back by the tolerance. With lastScanTime 10000 and tolerance 2000, rows stamped at
		// 8000 or later are read again, so rows stamped just before the previous scan are not
		// lost. A full scan starts at YEAR1900.
		long startTime = fullScan ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();
		// The bracketed column choices are left to FewsSqlUtils.decorateSqlWithTimeSpan. Rows for
		// which readRow returns null are dropped by the Objects::nonNull filter.
		final TaskDescriptor[] runDescriptors = dataSource.getLocal().parse(
				FewsSqlUtils.decorateSqlWithTimeSpan("SELECT taskId, " +
						"whatIfId, " +
						"workflowId, " +
						"description, " +
						"creationTime, " +
						"taskTag, " +
						"modificationTime, " +
						"expiryTime, " +
						"[localModificationTime][localAvailableTime][, encodedPartitionSequence]" +
						" FROM Tasks" +
						" WHERE [localModificationTime][localAvailableTime]>=?", startTime),
				statement -> statement.setTimestamp(1, startTime),
				resultSet -> resultSet.toArray(TaskDescriptor.clasz, resultSet::error, () -> {
					// readRow throws checked exceptions that the supplier lambda cannot declare,
					// so rethrow passes them on unchanged. The scenario lookup uses newScanTime
					// minus the tolerance.
					try {
						return readRow(resultSet, whatIfScenarioDescriptors, unmarshaller, newScanTime - dataSource.getLocal().getToleranceMillis());
					} catch (Throwable e) { throw rethrow(e); }
				}, Objects::nonNull));
		// Updated only after the whole parse succeeds; if it throws, the next call rescans from
		// the old time.
		lastScanTime = newScanTime;
		modificationTime = newModificationTime;
		return runDescriptors;
	}

	/**
	 * Builds one descriptor from the current row. It returns null and sets
	 * lastScanForeignKeyMissing when the row's what-if scenario cannot be resolved.
	 */
	private TaskDescriptor readRow(ExtendedResultSet resultSet,
								   WhatIfScenarioDescriptors whatIfScenarioDescriptors,
								   final TaskPropertiesUnmarshaller unmarshaller, final long scanTime) throws SQLException {
		final String taskId = resultSet.getString("taskId");
		// Workflow ids and partition sequences are interned because many rows share the same
		// values.
		final String workflowId = TextUtils.intern(resultSet.getString("workflowId"));
		final String encodedPartitionSequence = TextUtils.intern(resultSet.getString("encodedPartitionSequence"));
		final String taskTag = TextUtils.trimToNull(resultSet.getString("taskTag"));
		String description = resultSet.getString("description");
		// "-" is how setParameters stores an empty description, so it maps back to ""; an empty
		// string read from the column becomes null instead.
		if (TextUtils.equals(description, "-")) {
			description = "";
		} else if (description != null && description.isEmpty()) {
			description = null;
		}
		final long creationTime = resultSet.getTimeStampAsMillis("creationTime");
		final long modificationTime = resultSet.getTimeStampAsMillis("modificationTime");
		// A null expiryTime column reads as Long.MAX_VALUE, the inverse of setParameters writing
		// null for Long.MAX_VALUE.
		final long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
		final String internedDescription = descriptions.intern(description);
		// The string already returned by intern stays valid; clearing only stops the pool from
		// growing past about 101 entries.
		if (descriptions.size() > 100) descriptions.clear(); // Avoid accumulating many descriptions
		final WhatIfScenarioDescriptor whatIfScenarioDescriptor = TableUtils.readWhatIfScenarioDescriptor(resultSet, whatIfScenarioDescriptors, scanTime);
		if (whatIfScenarioDescriptor == null) {
			lastScanForeignKeyMissing = true;
			return null;
		}
		return new TaskDescriptor(unmarshaller, whatIfScenarioDescriptor, taskId, workflowId, encodedPartitionSequence, internedDescription, creationTime, modificationTime, expiryTime, taskTag);
	}

	public String loadTaskPropertiesAsXmlText(TaskDescriptor taskDescriptor) throws Exception {
		// Temporary descriptors have no table row, so the properties come from the temporary file
		// and are decoded as UTF-8, the encoding addTemporary writes.
		if (taskDescriptor.isTemporary()) {
			try (final InputStream inputStream = temporaryTaskProperties.read(taskDescriptor)) {
				return IOUtils.readText(inputStream, temporaryTaskProperties.toString(), IOUtils.UTF8_CHARSET);
			}
		} else {
			try (final Reader reader = dataSource.getLocal().getClobReader("SELECT taskProperties FROM Tasks WHERE taskId=?",
					statement -> statement.setString("taskId", taskDescriptor.getId()))) {
				// A null reader leads to a DataStoreException rather than an empty string.
				if (reader == null)
					throw new DataStoreException("TaskTreeNode properties blob is null " + taskDescriptor);
				return IOUtils.readAll(reader);
			}
		}
	}

	public void addAll(final SystemActivityDescriptor systemActivityDescriptor,
					   SystemActivityType systemActivityType,
					   final TaskProperties[] taskPropertiesArray,
					   Function<String, String, Exception> partitionSequenceDefFunction,
					   final long defaultExpiryInterval,
					   final TaskPropertiesUnmarshaller unmarshaller,
					   final BiConsumer<TaskDescriptor, TaskProperties, Exception> consumer) throws Exception {
		Arguments.require.notNull(taskPropertiesArray).notNull(systemActivityDescriptor);
		if (temporaryTaskProperties == null) throw new IllegalStateException("temporaryTaskProperties == null");
		// SSD, ARCHIVE_INTEGRATION and IFD tasks get no table row. Their expiry is now plus
		// defaultExpiryInterval for every task, without the task-type and run-expiry rules of
		// getExpiryTime.
		final boolean isTemporary = systemActivityType == SystemActivityType.SSD
				|| systemActivityType == SystemActivityType.ARCHIVE_INTEGRATION
				|| systemActivityType == SystemActivityType.IFD;

		if (isTemporary)
			addTemporary(systemActivityDescriptor, systemActivityType, taskPropertiesArray, unmarshaller, System.currentTimeMillis() + defaultExpiryInterval, consumer);
		else {
			for (int i = 0; i < taskPropertiesArray.length; i++) {
				TaskProperties taskProperties = taskPropertiesArray[i];
				// Each properties entry gets its own descriptor, insert and commit, so an
				// exception stops the loop after the earlier inserts have already been executed.
				final TaskDescriptor descriptor = createTaskDescriptor(systemActivityDescriptor, systemActivityType, taskProperties, partitionSequenceDefFunction, defaultExpiryInterval, unmarshaller);
				dataSource.execute(
						"INSERT INTO Tasks (" +
								"creationTaskRunId, " +
								"whatIfId, " +
								"workflowId, " +
								"description, " +
								"ownerMcId, " +
								"canRunOnFailover, " +
								"taskPriority, " +
								"taskFirstDueTime, " +
								"taskRepeatTime, " +
								"taskRepeatUntilTime, " +
								"taskStatus, " +
								"taskPendingSinceTime, " +
								"taskProperties, " +
								"expiryTime, " +
								"taskId" +
								"[, encodedPartitionSequence]" +
								')',
						(connection, statement) -> {
							setParameters(statement, descriptor, systemActivityDescriptor, taskProperties);
							// The consumer runs after the parameters are set but before the
							// commit, so an exception from it skips commitInsertAndDownload for
							// that row.
							consumer.accept(descriptor, taskProperties);
							committer.commitInsertAndDownload(statement, descriptor.getCreationTime(), descriptor.getId());
						});
			}
		}
	}

	/**
	 * Rewrites only the partition sequence column of an existing row, found by taskId, and commits
	 * through the shared committer.
	 */
	public void updateEncodedPartitionSequence(TaskDescriptor task) throws Exception {
			dataSource.execute("UPDATE Tasks SET [encodedPartitionSequence = ?] WHERE taskId = ?", statement -> {
						statement.setString("taskId", task.getId());
						statement.setString("encodedPartitionSequence", task.getEncodedPartitionSequence());
						committer.commitUpdateAndDownload(statement, task.getId());
			});
	}

	/**
	 * Inserts ready-made descriptors as they are, paired with propertiesArray by index; no ids are
	 * generated and no temporary storage is used. propertiesArray must be at least as long as
	 * descriptors.
	 */
	public void addAll(final SystemActivityDescriptor systemActivityDescriptor,
					   final TaskDescriptor[] descriptors, final TaskProperties[] propertiesArray) throws Exception {
		for (int i = 0; i < descriptors.length; i++) {
			final TaskDescriptor descriptor = descriptors[i];
			final TaskProperties properties = propertiesArray[i];
			dataSource.execute(
					"INSERT INTO Tasks (" +
							"creationTaskRunId, " +
							"whatIfId, " +
							"workflowId, " +
							"description, " +
							"ownerMcId, " +
							"canRunOnFailover, " +
							"taskPriority, " +
							"taskFirstDueTime, " +
							"taskRepeatTime, " +
							"taskRepeatUntilTime, " +
							"taskStatus, " +
							"taskPendingSinceTime, " +
							"taskProperties, " +
							"expiryTime, " +
							"taskId" +
							"[, encodedPartitionSequence]" +
							')',
					(Consumer<ExtendedPreparedStatement>) statement -> {
						setParameters(statement, descriptor, systemActivityDescriptor, properties);
						committer.commitInsertAndDownload(statement, descriptor.getCreationTime(), descriptor.getId());
					});
		}
	}

	private TaskDescriptor createTaskDescriptor(SystemActivityDescriptor systemActivityDescriptor,
												SystemActivityType systemActivityType,
												TaskProperties taskProperties,
												Function<String, String, Exception> prtfSequenceDefinitionFunction,
												long defaultExpiryInterval,
												TaskPropertiesUnmarshaller unmarshaller) throws Exception {
		// A partition sequence from the workflow-keyed function cannot be combined with more than
		// one ensemble part; that combination throws IllegalArgumentException.
		final long expiryTime = getExpiryTime(taskProperties, defaultExpiryInterval);
		String encodedPartitionSequence = prtfSequenceDefinitionFunction.apply(taskProperties.getWorkflowId());
		if (encodedPartitionSequence != null && taskProperties.getEnsembleParts() > 1)
			throw new IllegalArgumentException("Specify ensemble parts OR an encoded partition sequence");
		String taskId = generateId(systemActivityDescriptor, systemActivityType);
		return new TaskDescriptor(unmarshaller, taskId, taskProperties.getDescription(), expiryTime, taskProperties.getWhatIfScenarioDescriptor(),
				taskProperties.getWorkflowId(), encodedPartitionSequence, null, false);
	}

	/**
	 * Only SingleTask tasks expire; any other task type gets Long.MAX_VALUE, which is stored as a
	 * null expiryTime. A run expiry of Long.MIN_VALUE means unset, so the default applies.
	 * Example: default 86400000 at time T gives T + 86400000.
	 */
	private static long getExpiryTime(final TaskProperties taskProperties, final long defaultExpiryInterval) {
		if (!(taskProperties.getTaskType() instanceof SingleTask))
			return Long.MAX_VALUE;
		final long expiryInterval = taskProperties.getRunExpiryMillis() == Long.MIN_VALUE
				? defaultExpiryInterval
				: taskProperties.getRunExpiryMillis();
		return System.currentTimeMillis() + expiryInterval;
	}

	private void addTemporary(final SystemActivityDescriptor systemActivityDescriptor,
			SystemActivityType systemActivityType, final TaskProperties[] taskPropertiesArray,
			final TaskPropertiesUnmarshaller unmarshaller, final long expiryTime, final BiConsumer<TaskDescriptor, TaskProperties, Exception> consumer) throws Exception {
		for (final TaskProperties taskProperties : taskPropertiesArray) {
			final String taskId = generateId(systemActivityDescriptor, systemActivityType);
			final TaskDescriptor taskDescriptor = new TaskDescriptor(unmarshaller, taskId,
					taskProperties.getDescription(), expiryTime,
					taskProperties.getWhatIfScenarioDescriptor(),
					taskProperties.getWorkflowId(), null, null, true);
			// The properties XML is stored as UTF-8 bytes, and the consumer is called only after
			// the write, so the properties can already be read back when the consumer runs.
			String taskPropertiesAsXmlText = taskProperties.getXmlText();
			final byte[] taskPropertiesAsByteArray = taskPropertiesAsXmlText.getBytes(IOUtils.UTF8_CHARSET);
			temporaryTaskProperties.write(taskDescriptor, taskPropertiesAsByteArray);
			consumer.accept(taskDescriptor, taskProperties);
		}
	}

	/**
	 * TEMP_ ids are only for ARCHIVE_INTEGRATION and SSD. IFD tasks are also temporary but fall
	 * through to the LOCAL_ or activity-prefixed branches. SystemActivityDescriptor.NONE needs an
	 * embedded data source and takes its number from TaskIdSequence.
	 */
	private String generateId(SystemActivityDescriptor systemActivityDescriptor, SystemActivityType systemActivityType) throws Exception {
		if (systemActivityType == SystemActivityType.ARCHIVE_INTEGRATION || systemActivityType == SystemActivityType.SSD)
			return generateId("TEMP_", newTempAutoIncrementId);
		if (systemActivityDescriptor == SystemActivityDescriptor.NONE) {
			if (!dataSource.isEmbedded()) throw new Exception("Session descriptor is required for DDA");
			final int nextTaskId = dataSource.getInt("SELECT NEXT VALUE FOR TaskIdSequence");
			return "LOCAL_" + nextTaskId;
		}
		final String taskRunIdPrefix = systemActivityDescriptor.getId() + '_';
		return generateId(taskRunIdPrefix, newPrefixedAutoIncrementId);
	}

	private static String generateId(final String prefix, AtomicInteger newAutoIncrementId) {
		// getAndIncrement gives concurrent callers distinct numbers from the same counter. For
		// counter value 42, padLeft receives 7 as its padding argument, which is 9 minus the two
		// digits.
		String idAsNumber = Integer.toString(newAutoIncrementId.getAndIncrement());
		return prefix + TextUtils.padLeft(idAsNumber, 9 - idAsNumber.length(), '0');
	}


	/**
	 * Parameters are bound by column name, so the order of the calls does not need to match the
	 * column list.
	 */
	private static void setParameters(ExtendedPreparedStatement statement, final TaskDescriptor descriptor,
			final SystemActivityDescriptor systemActivityDescriptor, TaskProperties taskProperties)
			throws SQLException, DataStoreException {
		statement.setString("taskId", descriptor.getId());
		statement.setString("whatIfId", WhatIfScenariosTable.getDecoratedId(descriptor.getWhatIfScenarioDescriptor()));
		statement.setString("workflowId", descriptor.getWorkflowId());
		statement.setString("encodedPartitionSequence", descriptor.getEncodedPartitionSequence());
		statement.setString("ownerMcId", taskProperties.getOwnerMcId());
		final String descr = descriptor.getDescription();
		// The description must be non-null; an empty one is written as "-", which readRow maps
		// back to "".
		statement.setString("description", descr.isEmpty() ? "-" : descr);
		statement.setInt("canRunOnFailover", 0);
		statement.setInt("taskPriority", taskProperties.getForecastPriority().getValueForDb());
		statement.setTimestamp("taskFirstDueTime", taskProperties.getFirstDueTime());
		// A repeat time of zero or less marks a one-off task, so both repeat columns are null.
		// Otherwise the milliseconds are stored as seconds, for example 3600000 becomes 3600.
		if (taskProperties.getRepeatTime() <= 0) {
			statement.setNull("taskRepeatTime", Types.DOUBLE);
			statement.setNull("taskRepeatUntilTime", Types.TIMESTAMP);
		} else {
			statement.setDouble("taskRepeatTime", taskProperties.getRepeatTime() / 1000L);
			statement.setTimestamp("taskRepeatUntilTime", taskProperties.getRepeatUntilTime().getTime());
		}
		statement.setNull("taskPendingSinceTime", Types.TIMESTAMP);
		// Long.MAX_VALUE means no expiry and is stored as null, matching the readers in this
		// class.
		if (descriptor.getExpiryTime() == Long.MAX_VALUE)
			statement.setNull("expiryTime", Types.TIMESTAMP);
		else
			statement.setTimestamp("expiryTime", descriptor.getExpiryTime());
		// These checks run only when assertions are enabled.
		assert !TextUtils.equals(descriptor.getWhatIfScenarioDescriptor().getUserDefinedId(), "_lookup");
		assert !TextUtils.equals(descriptor.getWhatIfScenarioDescriptor().getUserDefinedId(), "_prtf");
		statement.setString("taskStatus", TASK_STATUS_PENDING);
		statement.setString("taskProperties", taskProperties.getXmlText());
		// Rows created without an activity descriptor are recorded with creationTaskRunId
		// "archive".
		statement.setString("creationTaskRunId",
				systemActivityDescriptor == SystemActivityDescriptor.NONE
						? "archive"
						: systemActivityDescriptor.getId());
	}

	/**
	 * Closing failures are logged, not thrown.
	 */
	public void close() {
		try {
			temporaryTaskProperties.close();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Walks every table row, passes each row found in taskDescriptors to the consumer with its
	 * expiry time, and returns false if any counted row is missing from the index.
	 */
	public boolean forEach(final TaskDescriptors taskDescriptors,
	                       final BiConsumer<TaskDescriptor, Long, Exception> consumer,
	                       final boolean show,
	                       boolean checkAllRows) throws Exception {
		if (show) log.info("Validate tasks index started");
		return dataSource.getLocal().parse(
				"SELECT taskId, expiryTime, [localModificationTime][localAvailableTime], modificationTime FROM Tasks",
				resultSet -> {
					// Unindexed rows that the next continueScan would still pick up are skipped
					// and not counted. checkAllRows passes Long.MAX_VALUE instead of lastScanTime
					// minus the tolerance.
					final long maximumMinusToleranceMillis = checkAllRows ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
					int taskCount = 0;
					int taskErrorCount = 0;
					String firstMissingTaskId = null;
					while (resultSet.next()) {
						try {
							final String id = resultSet.getString("taskId");
							final long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
							final TaskDescriptor descriptor = taskDescriptors.get(id);
							FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
							if (descriptor == null && FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, maximumMinusToleranceMillis))
								continue;
							++taskCount;
							if (descriptor == null) {
								++taskErrorCount;
								if (firstMissingTaskId == null) firstMissingTaskId = id;
								continue;
							}
							consumer.accept(descriptor, expiryTime);
						} catch (Exception e) {
							resultSet.error(e);
						}
					}
					// taskCount covers only rows that were not skipped, so the reported totals
					// leave those rows out.
					if (taskErrorCount == 0) {
						if (show && log.isInfoEnabled()) log.info("All " + taskCount + " task rows are available in the index");
						return true;
					}
					log.error("DataStore.Error: " + taskErrorCount + " of " + taskCount + " database task rows are missing in the index (first missing " + firstMissingTaskId + ')');
					return false;
				});
	}

	/**
	 * Only non-null temporary descriptors are accepted; their properties are dropped from the
	 * temporary file.
	 */
	public void deleteTemporary(final TaskDescriptor taskDescriptor) {
		Arguments.require.notNullAnd(TaskDescriptor::isTemporary, taskDescriptor);
		temporaryTaskProperties.remove(taskDescriptor);
	}

	// Lets checked exceptions pass through lambdas that do not declare them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased, so the original Throwable is thrown unchanged; the RuntimeException
		// return type only lets callers write throw rethrow(e).
		throw (T) thrown;
	}
}

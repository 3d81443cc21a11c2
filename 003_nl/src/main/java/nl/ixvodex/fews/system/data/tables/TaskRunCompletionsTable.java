/*
 * Keeps the completion records of task runs in the TaskRunCompletions table: their status,
 * completion time, modification and availability times, and a properties XML text.
 * continueScanCompletionInfo reads the rows changed since a given scan time and passes status and
 * times to the scan callback. It then parses each row's properties XML, either at once on the
 * scanning connection for an embedded database, or after the scan from results loaded in the
 * background through the completion service. addAll, approve and loadTaskRunProperties write,
 * update and read rows; each retries its whole database step after a SQLRecoverableException.
 * Temporary runs never reach the table: their XML lives only in a temporary file keyed by
 * descriptor.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.text.ParseException;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.castor.TaskRunPropertiesComplexType;
import nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.runs.FssEnsembleRun;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedExecutorCompletionService;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

class TaskRunCompletionsTable {
	private static final Logger log = Logger.getLogger(TaskRunCompletionsTable.class);

	private final ExtendedDataSource dataSource; //database holding this table
	/**
	 * Parses time0 only in this exact UTC pattern, with literal 'T' and 'Z' and three millisecond
	 * digits; any other form throws ParseException, and parseProperties then falls back to Castor.
	 */
	private final FastDateFormat xmlDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZoneUtils.GMT, Locale.US, null);
	/**
	 * Null when no executor was given, which the constructor allows only for embedded data
	 * sources. It is shared by all scans, so every scan must leave it empty.
	 */
	private final ExtendedExecutorCompletionService<Box<TaskRunDescriptor, String>> completionService;  //need order so better keep futures ourself.
	/**
	 * Holds the UTF-8 properties XML of temporary runs, keyed by descriptor; addTemporary writes
	 * it, loadTaskRunProperties reads it and deleteTemporaryRun removes it.
	 */
	private final TemporaryRandomAccessFile<TaskRunDescriptor> temporaryTaskRunProperties = new TemporaryRandomAccessFile<>("fewsTempTaskRunProperties");

	TaskRunCompletionsTable(ExtendedDataSource dataSource, ExecutorService executorService) {
		// A non-embedded source needs an executor because scanRow then submits property loads to
		// the completion service; an embedded source may pass null.
		Arguments.require.notNull(dataSource).not(!dataSource.isEmbedded() && executorService==null);
		this.completionService = executorService==null ? null : new ExtendedExecutorCompletionService<>(executorService);
		this.dataSource = dataSource;
	}

	/**
	 * The primary key on taskRunId serves the single-row lookups, and the two non-unique indices
	 * serve the scan's WHERE clause.
	 */
	public void checkPrimaryKeysAndIndices() throws SQLException {
		TableUtils.checkPrimaryKey(dataSource, "TaskRunCompletions", new String[]{"taskRunId"});
		TableUtils.checkIndex(dataSource, "TaskRunCompletions", "localAvailableTime", false);
		TableUtils.checkIndex(dataSource, "TaskRunCompletions", "modificationTime", false);
	}

	/**
	 * This method is used to fill TaskRunStorage from TaskRunCompletions table.
	 *
	 * During the fetch, we parse additional taskRunCompletion properties xml
	 * using a completionService with threads.
	 *
	 * When finished we wait on all the threads.
	 * If an exceptions occurs, we also make sure to cancel all the threads [basically outstanding properties xml load and parse]
	 */
	void continueScanCompletionInfo(ExtendedConnection connection, long lastScanTime, SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptorsStorage.ScanCallBack callBack) throws Exception {
		// Read by the finally block to decide whether outstanding background loads must be
		// cancelled before waiting.
		boolean successful = false;
		try {
			try (ExtendedPreparedStatement statement = connection.prepareStatement(
						"SELECT taskRunId, taskRunCompletionStatus, modificationTime, taskRunCompletionTime " +
						"FROM TaskRunCompletions " +
						"WHERE localAvailableTime >= ? OR modificationTime >= ?")){
				// With lastScanTime 120000 both parameters become 60000, so rows from the last
				// minute are read again; scanRow skips partitions that already have completion
				// info, so the overlap adds nothing twice.
				statement.setTimestamp("localAvailableTime", lastScanTime-60000L); //with a margin of 1 minute
				statement.setTimestamp("modificationTime", lastScanTime-60000L); //with a margin of 1 minute
				try (ExtendedResultSet resultSet = statement.executeQuery()) {
					while (resultSet.next()) {
						// A recoverable exception ends the whole scan so the caller can retry; any
						// other per-row exception is handed to resultSet.error instead of leaving
						// the loop directly.
						try {
							scanRow(systemActivityDescriptors, callBack, resultSet);
						}catch (SQLRecoverableException e){
							throw(e);
						}catch (Exception e){
							resultSet.error(e);
						}
					}
				}
			}
			// Only non-embedded scans submitted background tasks; embedded scans parsed each row's
			// XML inside scanRow.
			if(!dataSource.isEmbedded()){
				parseBackgroundLoadedPropertiesXml(callBack);
			}
			successful = true;
		}catch (SQLRecoverableException e){
			throw(e);
		}catch (SQLException e){
			// Only non-recoverable SQL errors are wrapped here; other exceptions, such as parse
			// failures of the embedded path, pass through unchanged.
			throw new DataStoreException("Error reading completed task runs from TaskRunCompletions table", e);
		}finally {
			if(completionService!=null){
				if(!successful){ // in case of error(s) send all tasks to cancel. After cancel still wait for finish
					completionService.cancelAll(true);
				}
				// Waiting even after cancelling means no background callable is still using a
				// descriptor or a connection when this method returns, including before a caller's
				// retry.
				completionService.waitForAll();
			}
		}
	}

	/**
	 * Takes exactly one finished result per submitted task, so the completion service is empty
	 * afterwards. A parse failure is logged for its descriptor only, so the remaining results are
	 * still taken and parsed.
	 */
	private void parseBackgroundLoadedPropertiesXml(TaskRunDescriptorsStorage.ScanCallBack callBack) throws Exception {
		int n = completionService.submitCount();
		for (int i = 0; i < n; i++) {
			Box<TaskRunDescriptor, String> box = ThreadUtils.take(completionService); // Always call this, otherwise, completionService will not empty. Alternatively call completionService.cancelAll in the exception handler.
			TaskRunDescriptor taskRunDescriptor = box.getObject0();
			String xmlText = box.getObject1();
			try{
				parseProperties(taskRunDescriptor, callBack, xmlText);
			}catch (Exception e){
				log.error("DataStore.Error: Error parsing task run properties " + taskRunDescriptor, e); //yet keep the rest of them running
			}
		}
	}

	/**
	 * Matches one completion row to a stored descriptor, sets that partition's status and times
	 * through the callback and then gets the properties XML. Rows with no matching activity or
	 * run, a partition already filled, or a partition count that disagrees with the run's are
	 * skipped.
	 */
	private void scanRow(SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptorsStorage.ScanCallBack callBack, ExtendedResultSet resultSet) throws Exception {
		String decoratedTaskRunId = resultSet.getString("taskRunId");
		String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
		SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
		if (systemActivityDescriptor == null) {
			if(!dataSource.isEmbedded()) return; // only warn for embedded databases
			log.warn("TableStorage.Warn: : Could not find SystemActivity row for TaskRunCompletion row '" + taskRunId + '\'');
			return;
		}
		TaskRunDescriptor taskRunDescriptor = callBack.get(systemActivityDescriptor);
		if(taskRunDescriptor==null) {
			if(!dataSource.isEmbedded()) return;
			log.warn("TableStorage.Warn: : Could not find TaskRun row for TaskRunCompletion row '" + taskRunId + '\'');
			return;
		}
		// Only stored runs are matched here; temporary runs have no table rows because addAll
		// sends only non-temporary descriptors to the database.
		assert !taskRunDescriptor.isTemporary();
		int ensemblePartition = TaskRunIdDecorationUtils.getEnsemblePartition(decoratedTaskRunId, taskRunId);
		if (taskRunDescriptor.isCompletionInfoAvailable(ensemblePartition)) return;


		int ensemblePartitionCount = TaskRunIdDecorationUtils.getEnsemblePartitionCount(decoratedTaskRunId, taskRunId);
		// A disagreeing partition count is only logged and the row skipped; it does not end the
		// scan.
		if(taskRunDescriptor.getSystemActivityDescriptor().getEnsemblePartitionCount()!=ensemblePartitionCount) { //last check
			log.warn("TableStorage.Warn: : Inconsistent ensemble partition between completion and run table '" + taskRunId + '\'');
			return;
		}

		String statusString = resultSet.getString("taskRunCompletionStatus");
		TaskRunStatus status = TaskRunStatus.get(statusString);
		// The DataStoreException goes up to the per-row handler in the scan loop, which hands it
		// to resultSet.error.
		if (status == null) {
			throw new DataStoreException("Unknown status '" + statusString + "' for task run '" + taskRunId + "' in TaskRunCompletions table");
		}
		long modificationTime = resultSet.getTimeStampAsMillis("modificationTime");
		long completionTime = resultSet.getTimeStampAsMillis("taskRunCompletionTime");
		// Completion info is set before the XML is loaded, so the assert below holds whether
		// parsing happens now or after the scan.
		callBack.setTaskRunCompletionInfo(taskRunDescriptor, ensemblePartition, status, completionTime, modificationTime);
		if(dataSource.isEmbedded()){
			// On an embedded database the scan's own connection is reused and the XML is parsed
			// here, one row at a time.
			String xmlText = getXmlText(resultSet.getStatement().getConnection(), decoratedTaskRunId);
			parseProperties(taskRunDescriptor, callBack, xmlText);
		} else {
			// The scanning connection's creation time goes with the task so the callable can tell
			// whether its pooled connection is as old as, or older than, the one holding the scan.
			completionService.submit(createQueryTaskPropertiesCallable(taskRunDescriptor, decoratedTaskRunId, resultSet.getStatement().getConnection().getCreationTime()));
		}
		assert taskRunDescriptor.isCompletionInfoAvailable(ensemblePartition);
		taskRunDescriptor.markPendingForRowCache();
	}

	/**
	 * Loops until the XML is read, opening a fresh connection after each SQLRecoverableException;
	 * any other exception ends the callable and surfaces through its future. The Box pairs the
	 * descriptor with the text, which getXmlText returns as null when no row exists.
	 */
	private Callable<Box<TaskRunDescriptor, String>> createQueryTaskPropertiesCallable(final TaskRunDescriptor taskRunDescriptor, final String decoratedTaskRunId, final long parentConnectionCreationTime) {
		return () -> {
			while(true){
				try{
					try(ExtendedConnection connection = dataSource.getConnection()) {
						if(connection.getCreationTime()<=parentConnectionCreationTime){
							connection.rollback(); // Releases a database read lock
						}
						String xmlText = getXmlText(connection, decoratedTaskRunId);
						return new Box<>(taskRunDescriptor, xmlText);
					}
				} catch(SQLRecoverableException e){
					if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
					// retry
				}
			}
		};
	}

	/**
	 * A fast StAX pass reads only time0. Castor unmarshals the whole text only when time0 does not
	 * match xmlDateFormat or an unexpectedColdStateUsed element appears, because only Castor reads
	 * cold-state entries.
	 */
	private void parseProperties(TaskRunDescriptor taskRunDescriptor, TaskRunDescriptorsStorage.ScanCallBack callBack, String xmlText) throws DataStoreException, ValidationException, XMLStreamException {
		// Parse manually; only fall back to Castor when the manual parse is not sufficient.
		XMLStreamReader reader = XmlUtils.createStreamReader(new StringReader(xmlText), "taskRunProperties");
		boolean useCastor = false;
		try {
			int tag;
			while ((tag = reader.next()) != XMLStreamConstants.END_DOCUMENT) {
				// Only start tags are inspected; text, comments and end tags are passed over.
				if (tag != XMLStreamConstants.START_ELEMENT) continue; //skip encountered characters
				if (TextUtils.equals(reader.getName().getLocalPart(), "time0")) {
					// getElementText leaves the reader on time0's end tag, whose name is still
					// time0, so the cold-state check below does not match it.
					String time0 = reader.getElementText();
					try {
						callBack.setTimeZero(taskRunDescriptor, xmlDateFormat.parseToMillis(time0));
					}catch(ParseException e){
						useCastor = true;// try castor, which might still parse this date
						break;
					}
				}
				if(TextUtils.equals(reader.getName().getLocalPart(), "unexpectedColdStateUsed")) {
					useCastor = true;
					break;
				}
			}
		} finally {
			// Closing in finally releases the reader whether the loop ends normally, by break, or
			// by an exception.
			reader.close();
		}
		// Without a fallback trigger only time0 is used; if the XML has no time0 element,
		// setTimeZero is never called.
		if (!useCastor) {
			return;
		}
		TaskRunPropertiesComplexType castor;
		try {
			castor = CastorUtils.unmarshallSkipValidation(xmlText, "TaskRunProperties", TaskRunPropertiesComplexType.class);
		} catch (Exception e) {
			// The full XML text goes into the message so the failing properties can be seen in the
			// log.
			throw new DataStoreException("Exception during unmarshalling task run properties: '" + xmlText + '\'', e);
		}
		// This also covers the case where the manual pass had already set time zero before meeting
		// a cold-state element; the same time zero is then set again.
		callBack.setTimeZero(taskRunDescriptor, castor.getTime0().getTime());

		// Cold states are added only while the descriptor has none, so parsing the same properties
		// twice does not duplicate them.
		if(taskRunDescriptor.getUnexpectedColdStateCount()==0){ //adds to the parsed list
			for (int i = 0; i < castor.getUnexpectedColdStateUsedCount(); i++) {
				UnexpectedColdStateUsedComplexType state = castor.getUnexpectedColdStateUsed(i);
				RelativePeriod period = CastorUtils.createRelativePeriodFromCastor(state.getStateSearchRelativePeriod());
				callBack.addUnexpectedColdState(taskRunDescriptor, new UnexpectedColdState(state.getModuleInstanceId(), period));
			}
		}
	}

	/**
	 * Temporary descriptors go to the temporary file first; if any non-temporary ones remain, all
	 * of them are inserted in one transaction. On a SQLRecoverableException the whole batch is
	 * rebuilt on a new connection, with a fresh insert time.
	 */
	public void addAll(TaskRunDescriptor[] taskRunDescriptors) throws DataStoreException{
		addTemporary(taskRunDescriptors);
		if(!TaskRunDescriptor.containsNonTemporary(taskRunDescriptors)) return; //are we done

		while (true) {
			try{
				try (ExtendedConnection connection = dataSource.getConnection()) {
					try (ExtendedPreparedStatement insertStatement = connection.prepareStatement(
							"INSERT INTO TaskRunCompletions (" +
									"taskRunCompletionStatus, taskRunCompletionTime, taskRunProperties," +
									" modificationTime, localAvailableTime, taskRunId)" +
									" VALUES (?, ?, ?, ?, ?, ?)")) {
						// One rounded time serves as both modificationTime and localAvailableTime
						// for every row of the batch, which places the rows in the range read by
						// later scans.
						long localAvailableTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
						for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
							if (!taskRunDescriptor.isTemporary()) {
								setParameters(insertStatement, taskRunDescriptor, localAvailableTime);
								insertStatement.addBatch();
								// Flushes in chunks when the statement's buffer fills; the
								// executeBatch after the loop sends whatever remains.
								insertStatement.executeBatchWhenBufferFull();
							}
						}
						insertStatement.executeBatch();
						connection.commit();
						// Measured from the insert time: with a start of 0 and a clock of 70000, 0
						// < 10000 holds and the error is logged. Nothing is undone.
						if (localAvailableTime < System.currentTimeMillis() - 60000L) {
							log.error("Datastore.Error: Inserting task run complections took longer than 1 minute");
						}
					}
				}
				break; //break retry loop
			} catch (SQLRecoverableException e){
				if(log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
			} catch (SQLException e) {
				throw new DataStoreException("Error writing tasks to the database: " + ExceptionUtils.getMessage(e), e);
			}
		}
	}

	/**
	 * Runs before any database work, so a file write failure stops addAll before anything is
	 * inserted.
	 */
	private void addTemporary(TaskRunDescriptor[] taskRunDescriptors) throws DataStoreException {
		for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
			if(taskRunDescriptor.isTemporary()){
				String xmlText = taskRunDescriptor.getTaskRunProperties().getXmlText(taskRunDescriptor);
				try {
					temporaryTaskRunProperties.write(taskRunDescriptor, xmlText.getBytes(IOUtils.UTF8_CHARSET));
				} catch (IOException e) {
					throw new DataStoreException(e);
				}
			}
		}
	}

	/**
	 * Partition and partition count come from FssEnsembleRun, the current process's ensemble
	 * partition, not from the descriptor. Running and non-forecast runs are rejected with
	 * IllegalArgumentException.
	 */
	private static void setParameters(final ExtendedPreparedStatement statement, final TaskRunDescriptor taskRunDescriptor, final long localAvailableTime) throws SQLException, DataStoreException {
		TaskRunStatus status = taskRunDescriptor.getStatus(FssEnsembleRun.getPartition());
		if(status==TaskRunStatus.RUNNING) {
			throw new IllegalArgumentException("It is not allowed to store the task run completion during run");
		}
		if(!taskRunDescriptor.isForecast()) throw new IllegalArgumentException("Completion info should not be saved for non forecast runs");
		final TaskRunProperties taskRunProperties = taskRunDescriptor.getTaskRunProperties();

		assert FssEnsembleRun.getPartitionCount() == taskRunDescriptor.getSystemActivityDescriptor().getEnsemblePartitionCount();
		int ensemblePartition = FssEnsembleRun.getPartition();
		int ensemblePartitionCount = FssEnsembleRun.getPartitionCount();
		String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), ensemblePartition, ensemblePartitionCount);
		statement.setString("taskRunId", decoratedTaskRunId);
		statement.setString("taskRunCompletionStatus", status.getId());
		// With no partitions the run's own completion time is stored; a partitioned run stores the
		// insert time instead.
		statement.setTimestamp("taskRunCompletionTime", ensemblePartitionCount == 0 ? taskRunDescriptor.getCompletionTime() : localAvailableTime);
		statement.setClob("taskRunProperties", taskRunProperties.getXmlText(taskRunDescriptor));
		statement.setTimestamp("modificationTime", localAvailableTime);
		statement.setTimestamp("localAvailableTime", localAvailableTime);
	}

	/**
	 * Temporary runs are read from the temporary file, returning null when nothing was written for
	 * them. Stored runs try partitions 1 to max(1, count) and return the XML of the first
	 * partition that has completion info and a row. With count 0, n is 1 and one undecorated
	 * lookup is made.
	 */
	public TaskRunProperties loadTaskRunProperties(TaskRunDescriptor taskRunDescriptor, Runs runs) throws DataStoreException {
		if(taskRunDescriptor.isTemporary()){
			String text;
			try (InputStream in = temporaryTaskRunProperties.read(taskRunDescriptor)) {
				if(in==null) return null;
				text = IOUtils.readText(in, temporaryTaskRunProperties.toString(), IOUtils.UTF8_CHARSET);
			} catch (IOException e) {
				throw new DataStoreException(e);
			}
			return TaskRunProperties.createFromXmlText(text, runs);
		}

		final String taskRunId = taskRunDescriptor.getId();

		while (true) {
			try {
				String text = null;
				try (ExtendedConnection connection = dataSource.getConnection()) {
					for(int i = 1, n = Math.max(1, taskRunDescriptor.getSystemActivityDescriptor().getEnsemblePartitionCount()); i <= n; i++) {
						// Non-partitioned runs test completion info for partition -1 and look up
						// the bare id.
						int ensemblePartition = taskRunDescriptor.getSystemActivityDescriptor().isPartitionedEnsembleRun() ? i : -1;
						if(taskRunDescriptor.isCompletionInfoAvailable(ensemblePartition)) {
							String decoratedTaskRunId;
							if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedEnsembleRun()) {
								decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunId, i, taskRunDescriptor.getSystemActivityDescriptor().getEnsemblePartitionCount());
							} else {
								decoratedTaskRunId = taskRunId;
							}
							text = getXmlText(connection, decoratedTaskRunId);
							if (text != null) break;
						}
					}
				}
				// Null when no partition had completion info or when no matching row was found.
				if(text==null) return null;
				return TaskRunProperties.createFromXmlText(text, runs);
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
				// retry
			} catch (Exception e) {
				throw new DataStoreException("Could not load taskRunProperties from TaskRunCompletionsTable for task run " + taskRunDescriptor.getId(), e);
			}
		}
	}

	/**
	 * Returns null when no row matches, but throws when the row exists and its properties column
	 * is null; the column is read whole as a character stream.
	 */
	private static String getXmlText(ExtendedConnection connection, String decoratedTaskRunId) throws Exception {
		try (ExtendedPreparedStatement statement = connection.prepareStatement(
				"SELECT taskRunProperties " +
				"FROM TaskRunCompletions " +
				"WHERE taskRunId=?")){
			statement.setString("taskRunId", decoratedTaskRunId);
			try (ExtendedResultSet resultSet = statement.executeQuery()){
				if(!resultSet.next()) return null;
				try(Reader res = resultSet.getCharacterStream("taskRunProperties")) {
					if(res==null) throw new DataStoreException("Task run properties blob is null " + decoratedTaskRunId);
					return IOUtils.readAll(res);
				}
			}
		}
	}

	/**
	 * Requires an approved status and a stored run. It writes the new status and a fresh time into
	 * both time columns of every row of the run in one transaction, so the rows fall inside later
	 * scans' WHERE range.
	 */
	public void approve(TaskRunDescriptor taskRunDescriptor)  throws DataStoreException {
		Arguments.require
				.notNull(taskRunDescriptor)
				.isTrue(taskRunDescriptor.getStatus().isApproved())
				.not(taskRunDescriptor.isTemporary());

		while (true) {
			try{
				try (ExtendedConnection connection = dataSource.getConnection()) {
					try (ExtendedPreparedStatement updateStatement = connection.prepareStatement(
							"UPDATE TaskRunCompletions " +
							"SET localAvailableTime=?, modificationTime=?, taskRunCompletionStatus=? " +
							"WHERE taskRunId=?")) {
						long localAvailableTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
						if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedEnsembleRun()) {
							updateStatement.setString("taskRunId", taskRunDescriptor.getId());
							updateStatement.setTimestamp("localAvailableTime", localAvailableTime);
							updateStatement.setTimestamp("modificationTime", localAvailableTime);
							updateStatement.setString("taskRunCompletionStatus", taskRunDescriptor.getStatus().getId());
							int updateCount = updateStatement.executeUpdate();
							if (updateCount == 0) {
								// Thrown before the commit, so this transaction's update is never
								// committed.
								throw new DataStoreException("Cannot find row in TaskRunCompletions table for task run " + taskRunDescriptor.getId());
							}
						} else {
							// With n = 3 the rows decorate(id, 1, 3), decorate(id, 2, 3) and
							// decorate(id, 3, 3) are updated; a missing one throws before the
							// commit.
							for (int i = 1, n = taskRunDescriptor.getSystemActivityDescriptor().getEnsemblePartitionCount(); i <= n; i++) {
								String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), i, n);
								updateStatement.setString("taskRunId", decoratedTaskRunId);
								updateStatement.setTimestamp("localAvailableTime", localAvailableTime);
								updateStatement.setTimestamp("modificationTime", localAvailableTime);
								updateStatement.setString("taskRunCompletionStatus", taskRunDescriptor.getStatus().getId());
								int updateCount = updateStatement.executeUpdate();
								if (updateCount == 0) {
									throw new DataStoreException("Cannot find row in TaskRunCompletions table for task run " + taskRunDescriptor.getId());
								}
							}
						}
						connection.commit();
						if (localAvailableTime < System.currentTimeMillis() - 60000L) {
							log.error("Datastore.Error: Updating task run complections took longer than 1 minute");
						}
					}
				}
				break;
			} catch (SQLRecoverableException e){
				if(log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
			} catch (SQLException e) {
				throw new DataStoreException("Could not update TaskRunCompletionsTable for task run " + taskRunDescriptor.getId() + ": " + ExceptionUtils.getMessage(e), e);
			}
		}
	}



	/**
	 * Only the temporary file entry is removed; no table row exists for a temporary run.
	 */
	public void deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor) {
		Arguments.require.notNull(taskRunDescriptor).isTrue(taskRunDescriptor.isTemporary());
		temporaryTaskRunProperties.remove(taskRunDescriptor);
	}

	/**
	 * Closes only the temporary file; the data source and executor were passed in and are not
	 * closed here.
	 */
	public void close() throws DataStoreException {
		try {
			temporaryTaskRunProperties.close();
		} catch (IOException e) {
			throw new DataStoreException(e);
		}
	}
}

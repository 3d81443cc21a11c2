/*
 * Imports a whole forecast-run archive into the database. importArchive first reads every archived
 * task run id and aborts before anything is inserted if the TaskRunDescriptors already know one of
 * them; read then inserts each data type in a fixed order, each in about 5 MB batches committed
 * separately. The TASKS pass fills tasksList and the TASKRUNS pass sets taskRunsEmpty, and the
 * TASKRUNCOMPLETIONS pass uses both to synthesize task runs from completions when the archive held
 * none. Records the insert reports as problems are logged while the rest of their batch is still
 * committed.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.forecastdata.Task;
import nl.ixvodex.fews.master.data.forecastdata.TaskRun;
import nl.ixvodex.fews.master.data.forecastdata.TaskRunCompletion;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.SqlUtils;

import org.apache.log4j.Logger;

public class ImportForecastRunsArchive {

	private static final Logger log = Logger.getLogger(ImportForecastRunsArchive.class);

	private FewsArchiveReader fewsArchiveReader;
	private TaskRunDescriptors taskRunDescriptors;
	/**
	 * Defaults to 30 days after construction (2,592,000,000 ms); the long literal 24L keeps the
	 * product from overflowing int.
	 */
	private Timestamp expiryTime = new Timestamp(System.currentTimeMillis() + 24L * 3600 * 1000 * 30);
	/**
	 * Set only at the end of the TASKRUNS pass, true when the reader delivered no task run record;
	 * until then it stays false, so repair cannot happen before that pass.
	 */
	private boolean taskRunsEmpty;
	/**
	 * Tasks inserted by the latest TASKS pass, searched by workflow id when task runs are
	 * synthesized.
	 */
	private List<Task> tasksList = new ArrayList<Task>();
	private final ExtendedDataSource dataSource;

	public ImportForecastRunsArchive(TaskRunDescriptors taskRunDescriptors, ExtendedDataSource dataSource) {
		if (taskRunDescriptors == null) throw new IllegalArgumentException("taskRunDescriptors == null");
		if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
		this.dataSource = dataSource;
		this.taskRunDescriptors = taskRunDescriptors;
	}

	public void importArchive(File archive) throws ForecastArchiverException {
		if (archive == null) throw new NullPointerException("Argument 'archive' missing");
		if (!archive.exists()) throw new IllegalArgumentException("Archive file does not exist: " + archive.getPath());
		try {
			this.fewsArchiveReader = new FewsArchiveReader(archive);
			try {
				// first check that none of the archived taskRunIds already exists
				FewsArchiveReader.ArchiveReaderCallBack findCallBack = new FewsArchiveReader.ArchiveReaderCallBack() {
					public void found(Object o, int bytes) throws IOException {
						String subjectTaskRunId = (String) o;
						if (taskRunDescriptors.get(subjectTaskRunId) == null)
							return;
						// stop import, because already exists in database with taskRunId
						throw new IOException("Cannot import archive taskRunId because it already exists: " + subjectTaskRunId);
					}
				};
				// A duplicate id thrown inside the callback stops the read, and the resulting
				// IOException becomes a ForecastArchiverException before read() inserts anything.
				this.fewsArchiveReader.read(ArchiveDataType.ARCHIVETASKRUNID, findCallBack);
				read();
			}
			finally {
				this.fewsArchiveReader.close();
			}
		}
		catch (IOException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	private void read() throws ForecastArchiverException {
		// The order matters: TASKS must fill tasksList and TASKRUNS must set taskRunsEmpty before
		// TASKRUNCOMPLETIONS can repair missing task runs.
		insertData(ArchiveDataType.WHATIFSCENARIOS);
		insertData(ArchiveDataType.TASKS);
		insertData(ArchiveDataType.TASKRUNS);
		insertData(ArchiveDataType.TASKRUNCOMPLETIONS);
		insertData(ArchiveDataType.FEWSSESSIONS);
		insertData(ArchiveDataType.MODULERUNS);
		insertData(ArchiveDataType.TIMESERIES);
		insertData(ArchiveDataType.WARMSTATES);
		insertData(ArchiveDataType.MODIFIERDESCRIPTORS);
	}

	/**
	 * Inserts the data found in the archive data file for which the ArchiveDataType was created
	 * in the database.
	 *
	 * @param archiveDataType
	 * @throws ForecastArchiverException when insert action does not succeed completely
	 */
	private void insertData(final ArchiveDataType archiveDataType) throws ForecastArchiverException {

		final List list = new ArrayList(100);
		final ArchiveData data = ArchiveDataFactory.getInstance(archiveDataType);
		final boolean[] dataFound = new boolean[]{false};

		final FewsArchiveReader.ArchiveReaderCallBack insertCallBack = new FewsArchiveReader.ArchiveReaderCallBack() {

			// Byte count since the last flush; dataFound is an array because the enclosing
			// method's local must be final to be changed from here.
			int byteRead = 0;

			public void found(Object o, int bytes) throws IOException {
				list.add(o);
				byteRead += bytes;
				dataFound[0] = true;
				if (byteRead < 5 * 1024 * 1024) {
					return;
				}

				try {
					// Repairing before the batch insert puts the synthesized task runs in the
					// database ahead of the completions that refer to them.
					repairTaskRuns(archiveDataType, list);
				}
				catch (ForecastArchiverException e) {
					// Wrapped because found may only throw IOException; importArchive unwraps it
					// again into a ForecastArchiverException.
					throw new IOException(e);
				}
				insertData(list, data);
				if (archiveDataType.equals(ArchiveDataType.TASKS)) {
					tasksList.addAll(list);
				}
				list.clear();
				byteRead = 0;
			}
		};

		try {
			if (archiveDataType.equals(ArchiveDataType.TASKS)) {
				// Reset at the start of the TASKS pass so tasks from an earlier import by this
				// object are not matched.
				tasksList = new ArrayList<Task>();
			}
			this.fewsArchiveReader.read(archiveDataType, insertCallBack);
			if (!list.isEmpty()) {
				repairTaskRuns(archiveDataType, list);
				insertData(list, data);
			}
			if (archiveDataType.equals(ArchiveDataType.TASKS)) {
				// Flushed batches were added inside the callback; the list still holds the last
				// batch here, so only that remainder is added.
				tasksList.addAll(list);
			}
			if (archiveDataType.equals(ArchiveDataType.TASKRUNS)) {
				// One delivered task run record is enough to make this false and turn repair off.
				taskRunsEmpty = !dataFound[0];
			}
		}
		catch (IOException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	/**
	 * If task run records not present in data then create them
	 * by convert task run completions entries
	 *
	 * @param archiveDataType        Type of archive data
	 * @param list                   List of content to be inserted
	 * @throws IOException
	 * @throws ForecastArchiverException
	 */
	private void repairTaskRuns(
		final ArchiveDataType archiveDataType,
		final List list) throws IOException, ForecastArchiverException {

		// check if archive is corrupt and repair if possible
		if (taskRunsEmpty && archiveDataType.equals(ArchiveDataType.TASKRUNCOMPLETIONS)) {
			List<TaskRun> taskRunsList = createTaskRunsFromTaskRunCompletions(list);
			// Synthesized runs go in their own transaction; completions with no matching task
			// produce no run.
			insertData(taskRunsList, ArchiveDataFactory.getInstance(ArchiveDataType.TASKRUNS));
		}
	}

	private List<TaskRun> createTaskRunsFromTaskRunCompletions(final List<TaskRunCompletion> taskRunCompletions) {
		final ArrayList<TaskRun> result = new ArrayList<TaskRun>();
		// DOTALL lets the properties span lines; for "a<workflowId>wf1</workflowId>b" the
		// replacement yields "wf1", and one character is needed on each side of the element.
		final Pattern pattern = Pattern.compile(".+<workflowId>(.+)</workflowId>.+", Pattern.DOTALL);
		for (TaskRunCompletion taskRunCompletion : taskRunCompletions) {
			try {
				Date startTime = taskRunCompletion.getLastModification();
				Date creationTime = startTime;
				// insertData later also calls setExpiryTime on each record, including these runs.
				Date expiryTime = new Date(DateUtils.YEAR2100);
				Date lastModificationTime = startTime;
				String taskDispatchFSSID = "none";
				String taskDispatchMCID = "none";

				// The completion's fourth DB parameter is read as the char[] text of the task
				// properties.
				String taskProperties = new String((char[]) taskRunCompletion.getDBParams()[3]);
				// When the pattern does not match, replaceAll returns the text unchanged, so the
				// whole properties text is used as the workflow id.
				String workflowId = pattern.matcher(taskProperties).replaceAll("$1");
				String taskId = getTaskIdByWorkflowId(tasksList, workflowId);
				if (taskId == null) {
					log.error("Could not find a task for workflow " + workflowId);
					// A completion whose workflow has no task in tasksList gets no task run and is
					// only logged.
					continue;
				}
				String taskRunID = taskRunCompletion.getTaskRunId();
				String status = TaskRunStatus.APPROVED.getId();
				TaskRun taskRun = new TaskRun(
					creationTime,
					startTime,
					expiryTime,
					lastModificationTime,
					taskDispatchFSSID,
					taskDispatchMCID,
					taskId,
					taskRunID,
					status);

				result.add(taskRun);
			}
			catch (MCException e) {
				// A completion that fails with MCException is skipped; the rest are still
				// converted.
				log.error("Could not create a task run object", e);
			}
		}
		return result;
	}

	/**
	 * Linear search returning the id of the first task whose first DB parameter equals the
	 * workflow id, or null for a null id or no match.
	 */
	private static String getTaskIdByWorkflowId(final List<Task> tasks, final String workflowIdToFind) {
		if (workflowIdToFind == null) {
			return null;
		}
		for (Task task : tasks) {
			if (workflowIdToFind.equals(task.getDBParams()[0])) {
				return task.getTaskId();
			}
		}
		return null;
	}

	private void insertData(List list, ArchiveData data) throws IOException {
		SynchData[] dataToUse = (SynchData[]) list.toArray(new SynchData[list.size()]);
		insertExpiryTime(dataToUse);
		try {
			ExtendedConnection conn = SqlUtils.getTestedConnection(this.dataSource);
			try {
				List problemList = data.insertData(dataToUse, new DatabaseConnection(conn));
				// Problem records do not stop the import; the remaining records of the batch are
				// still committed below.
				if (problemList.size() > 0) {
					log.warn("ImportArchive.ImportWarn: Unable to import " + problemList.size()
						+ " of the " + list.size() + " records of data type: "
						+ data.getClass().getSimpleName()
						+ " due to an incomplete archive.");
					for (Iterator i = problemList.iterator(); i.hasNext();) {
						ProblemRecord problemRecord = (ProblemRecord) i.next();
						// The check avoids building a message per problem record when debug
						// logging is off.
						if (log.isDebugEnabled()) {
							log.debug("ImportArchive.Debug: Failed to import data item with key "
								+ problemRecord.toString());
						}
					}
				}
				conn.commit();
			}
			finally {
				conn.close();
			}
		}
		catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private void insertExpiryTime(SynchData[] dataToUse) {
		for (int i = 0; i < dataToUse.length; i++) {
			try {
				// A record whose setExpiryTime throws MCException is still inserted with the rest
				// of the batch.
				dataToUse[i].setExpiryTime(this.expiryTime);
			}
			catch (MCException e) {
				// do nothing
			}
		}
	}

}

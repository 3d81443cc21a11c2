/*
 * Loads a FEWS archive file into the database, one data-type stream at a time. importArchive opens
 * a FewsArchiveReader and first scans the archived task run ids, refusing the import if any id is
 * already known to the TaskRunDescriptors. read() then imports each data type in a fixed order.
 * For each type, records are buffered by byte count and written in batches through an ArchiveData
 * handler on a fresh connection, each record stamped with one shared expiry time. Tasks are kept
 * in tasksList so that, when the archive holds no task runs, task runs can be rebuilt from the
 * task run completions.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.forecastdata.Task;
import nl.ixvodex.fews.master.data.forecastdata.TaskRun;
import nl.ixvodex.fews.master.data.forecastdata.TaskRunCompletion;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

/**
 * Import the data streams from a FEWS Archive File.
 */
 public class ImportArchive {

    private static final Logger log = Logger.getLogger(ImportArchive.class);

    /**
     * Set by importArchive and used by every insertData(ArchiveDataType) call, so read() works
     * only while importArchive holds the reader open.
     */
    private FewsArchiveReader fewsArchiveReader;

    private final ExtendedDataSource dataSource;

    private TaskRunDescriptors taskRunDescriptors;

    /**
     * Computed once when the instance is built: 2592000000 ms is 30 × 24 × 3600 × 1000, so every
     * record this instance imports expires 30 days after construction.
     */
    private Timestamp expiryTime = new Timestamp(System.currentTimeMillis() + 2592000000l); //+30 days

    /**
     * Set once the TASKRUNS stream has been read: true when that read left no records in the
     * buffer. It is checked while TASKRUNCOMPLETIONS is read.
     */
    private boolean taskRunsEmpty;

    /**
     * Replaced at the start of the TASKS stream and searched by getTaskIdByWorkflowId when task
     * runs are rebuilt.
     */
    private List<Task> tasksList = new ArrayList<Task>();
	/**
	 * Create this ImportArchive class to extract archived
	 * data from a FEWS Archive File.
	 *
	 * @param taskRunDescriptors predefined TaskRunDescriptors
	 * @param dataSource the ExtendedDataSource
	 */
	public ImportArchive(TaskRunDescriptors taskRunDescriptors, ExtendedDataSource dataSource) {
		if (taskRunDescriptors == null) {
			throw new IllegalArgumentException("taskRunDescriptors == null");
		}
		if (dataSource == null) {
			throw new IllegalArgumentException("dataSource == null");
		}
		this.dataSource = dataSource;
		this.taskRunDescriptors = taskRunDescriptors;
	}

    /**
     * Insert the data held in the FEWS Archive File into the database.
     * Fails when one of the archived task runs already exists.
     *
     * @param archive Archive File
     * @throws ForecastArchiverException import failed
     */
    public void importArchive(File archive)
            throws ForecastArchiverException {
        if (archive == null) {
            throw new NullPointerException("Argument 'archive' missing");
        }
        if (!archive.exists()) {
            throw new IllegalArgumentException("Archive file does not exist: "
                    + archive.getPath());
        }
        // Create the Archive File Reader
        try {
            // The reader stays open for the task run id scan and for every stream that read()
            // imports, and the finally below closes it even when either step throws.
            fewsArchiveReader = new FewsArchiveReader(archive);
            try {
                FewsArchiveReader.ArchiveReaderCallBack callback = new FewsArchiveReader.ArchiveReaderCallBack() {
                    public void found(Object taskRunId,
                                      @SuppressWarnings("unused")
                                      int byteCount) throws IOException {
                        String subjectTaskRunId = (String) taskRunId;
                            // An id unknown to the descriptors is accepted and a known one throws.
                            // This scan runs before read(), so nothing has been inserted when the
                            // import is refused.
                            if (taskRunDescriptors.get(subjectTaskRunId) == null) {
                                return;
                            }
                        throw new IOException(
                                "Cannot import archive taskRunId because it already exists: "
                                        + subjectTaskRunId);
                    }
                };
                fewsArchiveReader.read(ArchiveDataType.ARCHIVETASKRUNID, callback);
                read();
            } finally {
                fewsArchiveReader.close();
            }
        } catch (IOException e) {
            // Errors from the reader, the duplicate check and the batch inserts all arrive here as
            // IOException and are rethrown with the same message.
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }


    private void read() throws ForecastArchiverException {
    	// Tasks must be read before the task run completions, because missing
    	// task runs are rebuilt from the completions using the tasks list.
    	insertData(ArchiveDataType.WHATIFSCENARIOS);
    	insertData(ArchiveDataType.TASKS);
    	// TASKRUNS is read before TASKRUNCOMPLETIONS so that taskRunsEmpty is already set when the
    	// completions are handled.
    	insertData(ArchiveDataType.TASKRUNS);
        insertData(ArchiveDataType.TASKRUNCOMPLETIONS);
    	insertData(ArchiveDataType.FEWSSESSIONS);
    	insertData(ArchiveDataType.MODULEINSTANCERUNS);
    	insertData(ArchiveDataType.TIMESERIES);
    	insertData(ArchiveDataType.WARMSTATES);
       	insertData(ArchiveDataType.MODIFIERDESCRIPTORS);

    }


    private void insertData(ArchiveDataType archiveDataType)
    throws ForecastArchiverException {
        final List list = new ArrayList(100);
        final int[] byteRead = { 0 };
        final ArchiveData data = ArchiveDataFactory.getInstance(archiveDataType);

        FewsArchiveReader.ArchiveReaderCallBack callback = new FewsArchiveReader.ArchiveReaderCallBack() {
            public void found(Object synchDatum, int byteCount) throws IOException {
                list.add(synchDatum);
                byteRead[0] += byteCount;
                // 5242880 bytes is 5 × 1024 × 1024. With records of 2 MB each, the count reaches 6
                // MB on the third record, so those three records are inserted together and the
                // count restarts at zero.
                if(byteRead[0] < 5242880) {	// insert once 5 MB or more
                    return;					// has been collected
                }
                insertData(list, data);
                // Tasks are copied before list.clear(), so a batch that has already been flushed
                // still ends up in tasksList.
                if(archiveDataType.equals(ArchiveDataType.TASKS)) {
                	tasksList.addAll(list);
                }
                list.clear();
                byteRead[0] = 0;
            }
        };

       try {
            if(archiveDataType.equals(ArchiveDataType.TASKS)) {
            	tasksList = new ArrayList<Task>();
            }
            fewsArchiveReader.read(archiveDataType, callback);
            if(list.size() > 0) {

                // Task runs rebuilt from the completions left in the buffer are inserted before
                // the completions themselves.
                if(taskRunsEmpty  && archiveDataType.equals(ArchiveDataType.TASKRUNCOMPLETIONS)) {
                    List taskRunsList = createTaskRunsFromTaskRunCompletions(list);
                	insertData(taskRunsList, ArchiveDataFactory.getInstance(ArchiveDataType.TASKRUNS));
                }
                insertData(list, data);
            }
            if(archiveDataType.equals(ArchiveDataType.TASKS)) {
            	tasksList.addAll(list);
            }
            if(archiveDataType.equals(ArchiveDataType.TASKRUNS)) {
            	taskRunsEmpty = list.size() == 0;
            }
        } catch (IOException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    private List<TaskRun> createTaskRunsFromTaskRunCompletions(List<TaskRunCompletion> taskRunCompletions) {
        ArrayList<TaskRun> result = new ArrayList<TaskRun>();
        // DOTALL lets .+ span line breaks, so the workflowId element is found anywhere in
        // multi-line text, provided at least one character comes before and after it.
        Pattern pattern = Pattern.compile(".+<workflowId>(.+)</workflowId>.+", Pattern.DOTALL);

        for (TaskRunCompletion taskRunCompletion : taskRunCompletions) {
            try {
                Date dispatchTime = taskRunCompletion.getLastModification();
                Date scheduledDispatchTime = dispatchTime;
                Date expiryTime = new Date(DateUtils.YEAR2100);
                Date modificationTime = dispatchTime;
                String taskDispatchFSSID= "none";
                String taskDispatchMCID = "none";
                String taskRunProperties = new String((char[]) taskRunCompletion.getDBParams() [3]);

                // replaceAll keeps only the captured group, so
                // '<p>\n<workflowId>Import</workflowId>\n</p>' becomes 'Import'. When nothing
                // matches, the whole text comes back unchanged and is looked up as the workflow
                // id.
                String workflowId = pattern.matcher(taskRunProperties).replaceAll("$1");
                String taskId = getTaskIdByWorkflowId(tasksList, workflowId);
                // A completion whose workflow matches no task is logged and skipped, so the result
                // can be shorter than the input.
                if (taskId == null) {
                	log.error("Could not find a task for workflow " + workflowId);
                	continue;
                }
                String taskRunID = taskRunCompletion.getTaskRunId();
                String taskRunStatus = TaskRunStatus.APPROVED.getId();

                // The rebuilt run uses the completion's last modification as its dispatch,
                // scheduled and modification time. It expires in 2100, has 'none' dispatch ids and
                // is marked APPROVED.
                result.add(new TaskRun(dispatchTime, scheduledDispatchTime, expiryTime, modificationTime, taskDispatchFSSID, taskDispatchMCID, taskId, taskRunID, taskRunStatus));
            } catch (MCException e) {
                log.error("Could not create a task run object", e);
            }
        }
        return result;
    }

    /**
     * A linear search that compares workflowId with the first DB parameter of each task. The first
     * match wins; a null id or no match returns null.
     */
    private static String getTaskIdByWorkflowId(List<Task> tasks, String workflowId) {
        if (workflowId == null) return null;
        for (Task task : tasks) {
            if (workflowId.equals(task.getDBParams() [0])) return task.getTaskId();
        }
        return null;
    }

    /**
     * Writes one batch on its own connection, which the finally block closes. Any failure is
     * rethrown as IOException so it can travel out of the reader callback. Records the handler
     * reports as problems are only logged, the count as a warning and each key at debug level, and
     * the import continues.
     */
    private void insertData(List list, ArchiveData archiveData) throws IOException {
        // Convert the list to an array
        SynchData[] synchData = (SynchData[]) list.toArray(new SynchData[list.size()]);
        // Set the synchData expiry times
        insertExpiryTime(synchData);
        // Insert a batch of data records
        try {
            ExtendedConnection connection = dataSource.getConnection();
            try {
            	List problemList = archiveData.insertData(
                            synchData,
                            new DatabaseConnection(connection));
            	if(problemList.size() > 0) {
            	    log.warn("ImportArchive.ImportError: Unable to import " + problemList.size() + " of the " + list.size() +
            	    		" records of data type: " + archiveData.getClass().getSimpleName() +
            	    		" due to an incomplete archive.");
            	    for (Object  o : problemList) {
                        Object[] key = (Object[]) o;
                        if(log.isDebugEnabled()) {
                            log.debug("ImportArchive.ImportError: Failed to import data item with key " + Arrays.toString(key));
                        }
        			}
                }
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Set the time the data records will expire (30 days from now).
     * @param synchData records to update
     */
    private void insertExpiryTime(SynchData[] synchData) {
        // A record whose setExpiryTime throws MCException keeps its existing expiry and is still
        // inserted.
        for (int i = 0; i < synchData.length; i++) {
            try {
                synchData[i].setExpiryTime(expiryTime);
            } catch (MCException ignore) {
                // ignored
            }
        }
    }
}

/*
 * Restores a forecast runs archive file into the database. importArchive opens a
 * FewsArchiveReader, registers each archived task run id with Runs, then reads each archive data
 * type in a fixed order. The records of each type become SynchData objects that are given an
 * expiry time and inserted through the data source in one committed transaction per batch. Two
 * fields carry state between steps: the tasks read in the TASKS step and whether the TASKRUNS step
 * was empty, which together let task runs be rebuilt from task run completions. Task run
 * descriptors missing from Runs are recreated from the archive's info text.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.forecastdata.Task;
import nl.ixvodex.fews.master.data.forecastdata.TaskRun;
import nl.ixvodex.fews.master.data.forecastdata.TaskRunCompletion;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Import a forecast runs archive.
 */
public class ImportForecastRunsArchive {
    private static final Logger log = LogManager.getLogger();

    /**
     * Set anew by each importArchive call and closed when that call ends; the other methods read
     * through it, so they only work during importArchive.
     */
    private FewsArchiveReader fewsArchiveReader;
    private Runs runs;
    // 30 days
    private Timestamp expiryTime = new Timestamp(System.currentTimeMillis() + 2592000000L);
    /**
     * True when the TASKRUNS step read no records; it is only set once TASKRUNS has been read, so
     * the TASKRUNCOMPLETIONS step that relies on it must come later.
     */
    private boolean taskRunsEmpty;
    /**
     * Holds the records read in the TASKS step, used to map workflow ids to task ids when task
     * runs are rebuilt from completions.
     */
    private List<Task> tasksList = new ArrayList<Task>();
    private final ExtendedDataSource dataSource;

    public ImportForecastRunsArchive(final Runs runs, final ExtendedDataSource dataSource) {
        Arguments.require.notNull(runs);
        this.runs = runs;
        this.dataSource = dataSource;
    }

    /**
     * A null or missing archive throws before the try block, so those exceptions are not wrapped;
     * any exception after that, including one from read, becomes a ForecastArchiverException with
     * the original message.
     */
    public void importArchive(final File archive) throws ForecastArchiverException {
        if (archive == null) {
            throw new NullPointerException("Argument 'archive' missing");
        }

        if (!archive.exists()) {
            throw new IllegalArgumentException("Archive file does not exist: " + archive.getPath());
        }

        try {
            this.fewsArchiveReader = new FewsArchiveReader(archive);
            try {
                // Read and load TaskRunId's
                final Callback<DataObject> taskRunCallback = new Callback<DataObject>() {
                    // Each ARCHIVETASKRUNID record is an Object array whose first element is the
                    // task run id.
                    public void process(final DataObject dataObject) throws Exception {
                        runs.registerArchivedTaskRunId((String) ((Object[]) dataObject)[0]);
                    }

                    public void flush() {
                    }
                };
                fewsArchiveReader.read(ArchiveDataType.ARCHIVETASKRUNID, taskRunCallback);

                read();
            } finally {
                // Closed even when a read step fails, before the exception is wrapped.
                fewsArchiveReader.close();
            }
        } catch (Exception e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /**
     * Order matters: TASKS and TASKRUNS set tasksList and taskRunsEmpty before TASKRUNCOMPLETIONS
     * uses them, and descriptors are restored before TIMESERIES, whose insert takes the task run
     * descriptors from Runs.
     */
    private void read() throws Exception {
        insertData(ArchiveDataType.WHATIFSCENARIOS);
        insertData(ArchiveDataType.TASKS);
        insertData(ArchiveDataType.TASKRUNS);
        restoreSubjectTaskRuns();
        insertData(ArchiveDataType.TASKRUNCOMPLETIONS);
        insertData(ArchiveDataType.FEWSSESSIONS);
        insertData(ArchiveDataType.MODULERUNS);
        insertData(ArchiveDataType.TIMESERIES);
        insertData(ArchiveDataType.WARMSTATES);
        insertData(ArchiveDataType.MODIFIERDESCRIPTORS);
    }

    /**
     * Does nothing if the info text cannot be read or is null; Runs is refreshed first, logging
     * but not stopping on failure, so the existence check in addMissingTaskRunDescriptor sees
     * current descriptors.
     */
    private void restoreSubjectTaskRuns() {
        String subjectTaskRuns;
        try {
            subjectTaskRuns = fewsArchiveReader.getInfoText();
        } catch (IOException e) {
            return; // Nothing to restore
        }
        if (subjectTaskRuns == null) {
            return; // Nothing to restore
        }

        try {
            runs.refresh(false);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        try (LineReader lineReader = new LineReader(new StringReader(subjectTaskRuns), "info.txt")) {
            // The first line is skipped as a header; each later line is split on commas and passed
            // on, and an IOException while reading ends the restore silently.
            if (lineReader.readLine() == null) {
                return;
            }
            String[] lines;
            while ((lines = lineReader.readLine(',', (char) 0)) != null) {
                addMissingTaskRunDescriptor(lines);
            }
        } catch (IOException e) {
            //ignore
        }
    }

    /**
     * Expects at least three comma-separated fields, task run id, config id and start time, each
     * taken right from ':' and trimmed; a blank id or config id, or an id Runs already knows, adds
     * nothing.
     */
    private void addMissingTaskRunDescriptor(final String[] lines) {
        final String taskRunId = TextUtils.trimToNull(TextUtils.rightFrom(lines[0], ':'));
        if (taskRunId == null) {
            return; // bad input
        }
        final TaskRunDescriptors taskRunDescriptors = runs.getTaskRunDescriptors();
        if (taskRunDescriptors.get(taskRunId) != null) {
            return; // Found an existing task run descriptor
        }
        final String configId = TextUtils.trimToNull(TextUtils.rightFrom(lines[1], ':'));
        if (configId == null) {
            return; // bad input
        }
        final String startString = TextUtils.trimToNull(TextUtils.rightFrom(lines[2], ':'));
        final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
        try {
            // The first four characters are cut before parsing, so a start such as "Mon Jan 05
            // 10:00:00 CET 2015" is parsed as "Jan 05 10:00:00 CET 2015"; a null or unparsable
            // start throws inside the try and is only logged.
            final Date start = sdf.parse(startString.substring(4));
            // 10 days
            final TaskProperties taskProperties = new TaskProperties(configId, 864000000L);
            taskProperties.setTaskType(new SingleTask(start));
            taskRunDescriptors.addArchivedIfAbsent(taskRunId, SystemActivityType.SO, taskProperties, start.getTime());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private void insertData(final ArchiveDataType dataType) throws Exception {
        final List list = new ArrayList(100);
        final ArchiveData archiveData = ArchiveDataFactory.getInstance(dataType);
        // A one-element array so the anonymous callback can set the flag.
        final boolean[] hasTaskRuns = new boolean[]{false};

        Callback<DataObject> insertDataCallback = new Callback<DataObject>() {
            public void process(final DataObject dataObject) throws Exception {
                list.add(dataType.processDBParams(dataObject.getDBParams()));
                if (dataType == ArchiveDataType.TASKRUNS) {
                    hasTaskRuns[0] = true;
                }
            }

            public void flush() throws Exception {
            }
        };

        try {
            fewsArchiveReader.read(dataType, insertDataCallback);

            // Nothing is inserted for a type with no records; the repair runs first so rebuilt
            // task runs are inserted before the completions themselves.
            if (!list.isEmpty()) {
                repairTaskRuns(dataType, list);
                insertData(list, archiveData);
            }

            // The TASKS list is kept for createTaskRunsFromTaskRunCompletions, whose lookup
            // expects its elements to be Task objects.
            if (dataType.equals(ArchiveDataType.TASKS)) {
                this.tasksList = list;
            }

            if (dataType.equals(ArchiveDataType.TASKRUNS)) {
                this.taskRunsEmpty = !hasTaskRuns[0];
            }
        } catch (IOException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }

    }

    /**
     * Acts only on the TASKRUNCOMPLETIONS step of an archive whose TASKRUNS step held no records.
     */
    private void repairTaskRuns(final ArchiveDataType type, final List list) throws Exception {
        if (taskRunsEmpty && type.equals(ArchiveDataType.TASKRUNCOMPLETIONS)) {
            final List createdTaskRuns = createTaskRunsFromTaskRunCompletions(list);
            insertData(createdTaskRuns, ArchiveDataFactory.getInstance(ArchiveDataType.TASKRUNS));
        }
    }

    /**
     * Builds one approved task run per completion, created and started at the completion's last
     * modification time and ending at the year 2100 constant, with task type and module "none";
     * completions with no matching task, or whose TaskRun construction throws MCException, are
     * logged and skipped.
     */
    private List<TaskRun> createTaskRunsFromTaskRunCompletions(List<TaskRunCompletion> taskRunCompletions) {
        final List<TaskRun> taskRuns = new ArrayList<TaskRun>();
        final Pattern p = Pattern.compile(".+<workflowId>(.+)</workflowId>.+", Pattern.DOTALL);
        for (TaskRunCompletion taskRunCompletion : taskRunCompletions) {
            try {
                final Date creationDate = taskRunCompletion.getLastModification();
                final Date startDate = creationDate;
                final Date endDate = new Date(DateUtils.YEAR2100);
                final Date lastModification = creationDate;
                final String taskType = "none";
                final String taskModule = "none";
                final String workflowIdString = new String((char[]) taskRunCompletion.getDBParams()[3]);
                final Matcher m = p.matcher(workflowIdString);
                // The fourth DB parameter is a char array of text; for
                // "<a><workflowId>Import</workflowId></a>" replaceAll yields "Import", while text
                // that does not match the pattern is returned unchanged and looked up whole.
                String workflowId = m.replaceAll("$1");
                final String taskId = getTaskIdByWorkflowId(tasksList, workflowId);
                if (taskId == null) {
                    log.error("Could not find a task for workflow " + workflowId);
                    continue;
                }
                final String taskRunId = taskRunCompletion.getTaskRunId();
                final String completionStateId = TaskRunStatus.APPROVED.getId();
                final TaskRun taskRun = new TaskRun(startDate, creationDate, endDate, lastModification, taskType, taskModule, taskId, taskRunId, completionStateId);
                taskRuns.add(taskRun);
            } catch (MCException e) {
                log.error("Could not create a task run object", e);
            }
        }
        return taskRuns;
    }

    /**
     * Linear search comparing the workflow id with each task's first DB parameter; returns the
     * first match's task id, or null for a null id or no match.
     */
    private static String getTaskIdByWorkflowId(final List<Task> tasks, final String workflowId) {
        if (workflowId == null) {
            return null;
        }
        for (Task task : tasks) {
            if (workflowId.equals(task.getDBParams()[0])) {
                return task.getTaskId();
            }
        }
        return null;
    }

    private void insertData(final List list, final ArchiveData archiveData) throws Exception {
        // Every element must be a SynchData or toArray throws ArrayStoreException.
        SynchData[] archive = (SynchData[]) list.toArray(new SynchData[list.size()]);

        insertExpiryTime(archive);

        // Time series need the task run descriptors and have their NaN max values cleared
        boolean fix = archiveData instanceof TimeSeriesData;
        if (fix) {
            ((TimeSeriesData) archiveData).setTaskRunDescriptors(runs.getTaskRunDescriptors());
            DerbyMaxValueFixer.fix(archive);
        }

        // Insert the data elements
        FewsSqlPreprocessor.setEnableObsoleteArchiveImport(true);
        // The obsolete-archive-import flag on FewsSqlPreprocessor is on only for this insert and
        // is switched off in finally, even when the insert fails.
        try {
            dataSource.execute(connection -> {
                // Records that could not be stored come back as problem records; they are counted
                // in a warning and only listed at debug level, and the rest of the batch is
                // committed.
                List<ProblemRecord> problemRecords = archiveData.insertData(archive, new DatabaseConnection(connection));
                if (problemRecords.size() > 0) {
                    log.warn("ImportArchive.ImportWarn: Unable to import " + problemRecords.size() + " of the " + list.size() + " records of data type: " + archiveData.getClass().getSimpleName() + " due to an incomplete archive.");
                    // Only log full details while debugging
                    for (ProblemRecord problemRecord : problemRecords) {
                        if (log.isDebugEnabled()) {
                            log.debug("ImportArchive.Debug: Failed to import data item with key " + problemRecord.toString());
                        }
                    }
                }
                connection.commit();
            });
        } finally {
            FewsSqlPreprocessor.setEnableObsoleteArchiveImport(false);
        }
    }

    /**
     * Gives every record the same expiry time, fixed when this importer was created; a record that
     * throws MCException is skipped silently.
     */
    private void insertExpiryTime(final SynchData[] dataObjects) {
        for (int i = 0; i < dataObjects.length; i++) {
            try {
                dataObjects[i].setExpiryTime(expiryTime);
            } catch (MCException e) {
            }
        }
    }
}

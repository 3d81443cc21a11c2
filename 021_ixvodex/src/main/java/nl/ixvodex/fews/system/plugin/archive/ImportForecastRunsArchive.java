/*
 * Restores forecast run data from an archive file into the database, one data type at a time in a
 * fixed order. importArchive opens a FewsArchiveReader, and read walks the data types; each
 * insertData pass streams items through a callback, buffers them and flushes about every 5 MB to
 * the per-type ArchiveData inserter inside a committed database transaction. The passes share
 * state: the TASKS pass fills tasksList and the TASKRUNS pass sets taskRunsEmpty, and the
 * TASKRUNCOMPLETIONS pass uses both to build task runs when the archive held none. Between those
 * passes, task run descriptors named in the archive's info text are added to runs when absent.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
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
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * Helper class to import forecast runs from a FEWS archive.
 *
 */
public class ImportForecastRunsArchive
{
    private static final Logger log = LogManager.getLogger();
     
    /**
     * Open only for the duration of importArchive; restoreSubjectTaskRuns and every insertData
     * pass read through it, so they must run while it is open.
     */
    private FewsArchiveReader fewsArchiveReader;
    private Runs runs;
    // expires 30 days from now
    private Timestamp expiryTime = new Timestamp(System.currentTimeMillis() + 2592000000L);
    /**
     * Set at the end of the TASKRUNS pass to true when that pass buffered no item (grids skipped
     * with includeGrids off don't count); read by repairTaskRuns during the later
     * TASKRUNCOMPLETIONS pass.
     */
    private boolean taskRunsEmpty;
    /**
     * Refilled with all items of the TASKS pass; empty until then. Used only to map workflow ids to
     * task ids when task runs are rebuilt.
     */
    private List<Task> tasksList = new ArrayList<Task>();
    private final ExtendedDataSource dataSource;
    /**
     * When false, items that ArchiveUtil reports as grid values are dropped in the read callback
     * before they are buffered, counted or marked as found.
     */
    private final boolean includeGrids;

    /**
     * Only runs is checked for null; dataSource is stored as given and used for every insert.
     */
    public ImportForecastRunsArchive(Runs runs, ExtendedDataSource dataSource, boolean includeGrids)
    {
        Arguments.require.notNull(runs);
        this.runs = runs;
        this.dataSource = dataSource;
        this.includeGrids = includeGrids;
    }

    /**
     * Fails fast on a null or nonexistent file; any later exception, including a
     * ForecastArchiverException from a pass, is rewrapped as a new ForecastArchiverException with
     * the same message, after the reader has been closed.
     */
    public void importArchive(File archive) throws ForecastArchiverException
    {
        if (archive == null) throw new NullPointerException("Argument 'archive' missing");
        if (!archive.exists())
            throw new IllegalArgumentException("Archive file does not exist: " + archive.getPath());
        try
        {
            fewsArchiveReader = new FewsArchiveReader(archive);
            try
            {
                FewsArchiveReader.ArchiveReaderCallBack callBack = new FewsArchiveReader.ArchiveReaderCallBack()
                {
                    public void found(Object item, int byteRead) throws IOException
                    {
                    }
                };
                fewsArchiveReader.read(ArchiveDataType.ARCHIVETASKRUNID, callBack);
                read();
            }
            finally
            {
                fewsArchiveReader.close();
            }
        }
        catch (Exception e)
        {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /**
     * The order matters: TASKS must precede TASKRUNCOMPLETIONS so tasksList can map workflows,
     * TASKRUNS must precede it so taskRunsEmpty is known, and descriptors restored here are
     * already in runs when the TIMESERIES pass hands runs.getTaskRunDescriptors() to
     * TimeSeriesData.
     */
    private void read() throws Exception
    {
        insertData(ArchiveDataType.WHATIFSCENARIOS);
        // Reset so a second importArchive on the same instance does not map workflows against
        // tasks from an earlier archive.
        tasksList = new ArrayList<Task>();
        insertData(ArchiveDataType.TASKS);
        insertData(ArchiveDataType.TASKRUNS);

        // add task run descriptors listed in the archive info text that are not yet known
        restoreSubjectTaskRuns();

        insertData(ArchiveDataType.TASKRUNCOMPLETIONS);

        insertData(ArchiveDataType.FEWSSESSIONS);
        insertData(ArchiveDataType.MODULERUNS);
        insertData(ArchiveDataType.TIMESERIES);
        insertData(ArchiveDataType.WARMSTATES);
        insertData(ArchiveDataType.MODIFIERDESCRIPTORS);
    }

    /** Activity descriptions are read from the info text of the archive,
     * one comma separated line per activity after the first line.
     */
    private void restoreSubjectTaskRuns()  
    {

        String info;
        // A missing or unreadable info text quietly skips this step; no exception leaves the
        // method from the read.
        try
        {
            info = fewsArchiveReader.getInfoText();
        }
        catch (IOException e)
        {
            return;
        }
        if (info == null)
            return;

        try
        {
            // Reloads runs before checking for existing descriptors; a refresh failure is only
            // logged, and the lookups then use whatever runs already held.
            runs.refresh(false);
        }
        catch (Exception e)
        {
            log.error(e);
        }

        // Each line after the first is split on commas and handed on; a read error ends the loop
        // silently, keeping the descriptors added so far.
        try(LineReader lines = new LineReader(new StringReader(info), "info.txt"))
        {
            // skip first line
            if (lines.readLine() == null)
                return;
            String[] values;
            while ((values = lines.readLine(',', (char)0)) != null)                 // tokens characters have no meaning here so is highly unlikely they exist
                addMissingTaskRunDescriptor(values);
        }
        catch (IOException e)
        {
            return;
        }
    }

    /**
     * values[0], values[1] and values[2] each hold a label and a value separated by a colon,
     * giving activity id, description and start time. Nothing is added when the id is blank or
     * already known to runs, or when the description is blank.
     */
    private void addMissingTaskRunDescriptor(String[] values)
    {
        // activity id
        String activityId = TextUtils.trimToNull(TextUtils.rightFrom(values[0], ':'));
        if (activityId == null)
            return;
        TaskRunDescriptors taskRunDescriptors = runs.getTaskRunDescriptors();
        if (taskRunDescriptors.get(activityId) != null)
            return;
        // description
        String description = TextUtils.trimToNull(TextUtils.rightFrom(values[1], ':'));
        if (description == null)
            return;
        // start time
        String startTimeString = TextUtils.trimToNull(TextUtils.rightFrom(values[2], ':'));
        // The pattern is the java.util.Date.toString layout without its leading weekday, read in
        // GMT with US month names.
        FastDateFormat df = FastDateFormat.getInstance("MMM dd HH:mm:ss zzz yyyy", TimeZoneUtils.GMT, Locale.US, null);
        // A blank start time (substring on null) or text that doesn't parse lands in the catch
        // below and is only logged, so that activity gets no descriptor.
        try
        {
            Date startTime = df.parse(startTimeString.substring(4)); // skip day abbreviation
            TaskProperties taskProperties = new TaskProperties(description, 864000000L);
            taskProperties.setTaskType(new SingleTask(startTime));
            // Registered as an archived SO activity whose task type is a single task at the parsed
            // start time.
            taskRunDescriptors.addArchivedIfAbsent(activityId, SystemActivityType.SO, taskProperties, startTime.getTime());
        }
        catch (Exception e)
        {
            log.error(e);
        }
    }



    /**
     * One pass over one archive data type: items arrive through the callback and are flushed in
     * batches, and whatever remains after the reader finishes is flushed once more.
     */
    private void insertData(final ArchiveDataType archiveDataType) throws Exception
    {
        final List items = new ArrayList(100);
        final ArchiveData data = ArchiveDataFactory.getInstance(archiveDataType);
        // A one-element array because the anonymous callback cannot assign a captured local; it
        // records whether any non-skipped item arrived.
        final boolean[] dataFound = new boolean[] { false };

        if (data instanceof TimeSeriesData)
        {
            ((TimeSeriesData) data).setTaskRunDescriptors(runs.getTaskRunDescriptors());
        }
        FewsArchiveReader.ArchiveReaderCallBack callBack = new FewsArchiveReader.ArchiveReaderCallBack()
        {
            // Bytes buffered since the last flush; reset to zero after each flush.
            int byteRead = 0;

            public void found(Object item, int byteReadSize) throws IOException
            {
                if (!includeGrids && ArchiveUtil.isValueTypeGrid(item))
                {
                    return;
                }
                items.add(item);
                byteRead += byteReadSize;
                dataFound[0] = true;

                // Flushing once 5 * 1024 * 1024 = 5,242,880 bytes have built up bounds memory;
                // e.g. items of 2 MB each trigger a flush on the third item (6 MB), and those
                // three go in one batch.
                if (byteRead < 5 * 1024 * 1024)
                    return; // Not yet 5 Mb read in

                // found may only throw IOException, so checked exceptions are wrapped here and
                // turned into ForecastArchiverException by the outer catch.
                try
                {
                    // Runs before the batch insert, so task runs built from completions are stored
                    // ahead of the completions that refer to them.
                    repairTaskRuns(archiveDataType, items);
                }
                catch (Exception e1)
                {
                    throw new IOException(e1);
                }

                try
                {
                    insertData(items, data);
                }
                catch (Exception e1)
                {
                    throw new IOException(e1);
                }

                // Tasks are copied before items.clear(), so every flushed batch still reaches
                // tasksList.
                if (archiveDataType.equals(ArchiveDataType.TASKS))
                    tasksList.addAll(items);
                items.clear();
                byteRead = 0;
            }
        };
        try
        {
            fewsArchiveReader.read(archiveDataType, callBack);
            // Flushes the remainder below the 5 MB threshold; with nothing buffered no insert is
            // made.
            if (!items.isEmpty())
            {
                repairTaskRuns(archiveDataType, items);
                insertData(items, data);
            }

            // save tasks for use in tasks runs reconstruction
            if (archiveDataType.equals(ArchiveDataType.TASKS))
                tasksList.addAll(items);

            // check if task runs are empty
            if (archiveDataType.equals(ArchiveDataType.TASKRUNS))
                taskRunsEmpty = !dataFound[0];
        }
        catch (IOException e)
        {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }


    /**
     * Acts only in the TASKRUNCOMPLETIONS pass when the TASKRUNS pass found nothing; it then
     * inserts task runs built from this batch of completions through a separate TASKRUNS inserter.
     */
    private void repairTaskRuns(ArchiveDataType archiveDataType, List items) throws Exception
    {
        if (taskRunsEmpty && archiveDataType.equals(ArchiveDataType.TASKRUNCOMPLETIONS))
        {
            insertData(createTaskRunsFromTaskRunCompletions(items), ArchiveDataFactory.getInstance(ArchiveDataType.TASKRUNS));
        }
    }


    private List<TaskRun> createTaskRunsFromTaskRunCompletions(List<TaskRunCompletion> taskRunCompletions )
    {
        final List<TaskRun> taskRuns = new ArrayList<TaskRun>();

        // DOTALL lets both .+ span line breaks in the stored text; each .+ needs at least one
        // character, and the greedy leading one makes the last workflowId element win when several
        // occur.
        final Pattern pattern = Pattern.compile(".+<workflowId>(.+)</workflowId>.+", Pattern.DOTALL);

        for (TaskRunCompletion trc : taskRunCompletions)
        {
            try
            {
               Date lastModified = trc.getLastModification();


                Object[] dbParams = trc.getDBParams();


                // The rebuilt run takes its times from the completion's last modification, ends in
                // the year 2100 and gets the fixed text "none" as comment and log path.
                Date time = lastModified;
                Date endTime = new Date(DateUtils.YEAR2100);
                Date taskTime = lastModified;
                String comment = "none";
                String logFilePath = "none";


                // dbParams[3] is read as a char[]; a whole-string match is replaced by the
                // captured id, e.g. "<task><workflowId>Import</workflowId></task>" becomes
                // "Import". Without a match the full text is returned unchanged and used as the
                // id.
                String workflowId = pattern.matcher(new String((char[])dbParams[3])).replaceAll("$1");


                String taskId = getTaskIdByWorkflowId(tasksList, workflowId);


                // A completion whose workflow matches no archived task produces no task run.
                if (taskId == null)
                {
                    log.error("Could not find a task for workflow " + workflowId);
                    continue;
                }

                final String taskRunId = trc.getTaskRunId();

                // Every task run built here is marked APPROVED.
                final String status = TaskRunStatus.APPROVED.getId();

                taskRuns.add(new TaskRun(lastModified, time, endTime, taskTime, comment, logFilePath, taskId, taskRunId, status));
            }
            catch (MCException e)
            {
                log.error("Could not create a task run object %s", e);
            }
        }

        return taskRuns;

    }

    /**
     * Linear scan: the first task whose DB param 0 equals the workflow id supplies the task id. A
     * null id or an empty list gives null.
     */
    private static String getTaskIdByWorkflowId(List<Task> tasks, String workflowId)
    {
        if (workflowId == null) return null;



        for (Task task : tasks)
        {
            if (workflowId.equals(task.getDBParams()[0]))
            {
                return task.getTaskId();
            }
        }
        return null;
    }


    /**
     * Shared by all passes and by repairTaskRuns; every item in the list must be a SynchData.
     */
    private void insertData(List items, final ArchiveData data) throws Exception
    {
        final SynchData[] synchData = (SynchData[]) items.toArray(new SynchData[items.size()]);
        // All items get the same expiry, fixed when this object was constructed rather than per
        // batch.
        insertExpiryTime(synchData);

        final AlreadyAvailableTimeSeriesBlobRemover remover = new AlreadyAvailableTimeSeriesBlobRemover(dataSource);
        // Items already available in the database are dropped here; only this filtered array is
        // handed to the inserter.
        SynchData[] synchData2 = remover.removeAlreadyAvailable(synchData);

        if (data instanceof TimeSeriesData)
        {
            ((TimeSeriesData) data).setTaskRunDescriptors(runs.getTaskRunDescriptors());
            DerbyMaxValueFixer.fix(synchData);
        }

        try
        {
            // The preprocessor flag is on only while this batch executes and is switched off in
            // finally, even when the insert throws.
            FewsSqlPreprocessor.setEnableObsoleteArchiveImport(true);
            dataSource.execute(con ->
            {
                // Records the inserter could not store come back as ProblemRecords; they are
                // logged and the rest of the batch is still committed.
                List failedList = data.insertData(synchData2, new DatabaseConnection((ExtendedConnection) con));
                if (failedList.size() > 0)
                {
                    log.warn("ImportArchive.ImportWarn: Unable to import "
                            + failedList.size() + " of the " + items.size()
                            + " records of data type: " + data.getClass().getSimpleName()
                            + " due to an incomplete archive.");
                    if (log.isDebugEnabled())
                    {
                        for (Iterator iterator = failedList.iterator(); iterator
                                .hasNext();)
                        {
                            ProblemRecord pr = (ProblemRecord) iterator.next();
                            log.debug("ImportArchive.Debug: Failed to import data item with key "+ pr.toString());
                        }
                    }
                }
                ((ExtendedConnection)con).commit();
            });
        }
        finally
        {
            FewsSqlPreprocessor.setEnableObsoleteArchiveImport(false);
        }
    }


    /**
     * An MCException from one item is ignored, so the remaining items are still stamped.
     */
    private void insertExpiryTime(SynchData[] synchData)
    {
        int i = 0;
        while (i < synchData.length) {
           try
           {
              synchData[i].setExpiryTime(expiryTime);
           }
           catch (MCException e)
           {
           }
           i++;
        }
     }
}

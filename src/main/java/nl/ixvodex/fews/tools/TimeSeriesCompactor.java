/*
 * Builds a compacted copy of a region's local data store in the "compressedLocalDataStore"
 * directory. The whole store directory is copied there, then the copy's TimeSeries table is
 * emptied and the database compacted. Every time series of the source store is then read back task
 * run by task run and rewritten into the copy through time series views. main starts the instance
 * and logging and calls compact, which opens both Derby data sources and data stores and closes
 * them in reverse order. copyBlobs loads one task run's blobs, turns each singular group into an
 * array with a header built from the copy's region config, and writes the arrays in batches per
 * view. Arrays whose location, time series set or module instance is missing from that config are
 * dropped.
 */
package nl.ixvodex.fews.tools;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.log.LoggingConfigurator;
import nl.ixvodex.fews.system.data.jdbc.derby.DerbyExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ProgressListener;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

/**
 * The TimeSeriesCompactor shrinks the local data store by rewriting all
 * time series, task run by task run, into a compacted copy of the data store.
 */
public class TimeSeriesCompactor {

    /**
     * A console appender is added to this logger in main, after the logging configuration from the
     * region dir has been applied.
     */
    private static final Logger log = Logger.getLogger(TimeSeriesCompactor.class);

    /**
     * Only static methods are used, so no instance is ever created.
     */
    private TimeSeriesCompactor() {
    }

    /**
     * Expects one or two arguments: the region name or dir, and an optional bin dir. It exits with
     * -1 on bad usage, on a start-up error or on a compaction failure, and with 0 otherwise.
     */
    public static void main(String[] args) {
        if (args.length != 1 && args.length != 2) {
            JOptionPane.showMessageDialog(null, //parent
                    "Usage : TimeSeriesCompactor <region name or dir> [bin dir]", //message
                    "Explorer",//title
                    JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        String regionPathOrName = args[0];
        String binPath = args.length == 2 ? args[1] : null;

        try {
            FewsInstance.init(regionPathOrName, binPath, false);
            // When a patch needs a restart, the tool is relaunched with the resolved region dir
            // and bin dir, and this run returns without compacting.
            if (Patch.isRestartRequired()) {
                String[] newArgs = new String[]{FewsInstance.getRegionDir().getPath(), App.getBinDir().getPath()};
                Patch.restartApplication(TimeSeriesCompactor.class, newArgs);
                return;
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null,
                    ExceptionUtils.getMessage(e), //message
                    "Error starting TimeSeriesCompactor", //title
                    JOptionPane.ERROR_MESSAGE
            );
            System.exit(-1);
        }

        //setup log
        System.setProperty("default.log.config.file.url", "nl/ixvodex/fews/gui/explorer/DefaultLog4jConfig-FewsExplorer.xml");
        // The log configuration is read from Log4jConfig.xml in the region dir. The first property
        // names the bundled default to fall back on.
        System.setProperty("log.config.file.path", FewsInstance.getRegionDir().getPath() + File.separator + "Log4jConfig.xml");
        LoggingConfigurator.configure();
        log.addAppender(new ConsoleAppender(new SimpleLayout()));

        try {
            compact();
        } catch (Exception e) {
            // Only failures that escape compact end the run. A failure inside one task run is
            // logged in compact, and the loop goes on with the next task run.
            log.error(e.getMessage(), e);
            System.exit(-1);
        }
        System.exit(0);
    }

    /**
     * Source and target stores share the same Config and cold state dirs. Only the data source and
     * the store dir differ.
     */
    private static void compact()
            throws IOException, SQLException, DataStoreException {

        File configDir = new File(FewsInstance.getRegionDir(), "Config");
        File inLocalDateStoreDir = FewsInstance.getLocalDataStoreDir();
        File outLocalDateStoreDir = new File(FewsInstance.getRegionDir(), "compressedLocalDataStore");
        File coldStateDir = new File(configDir, "ColdStateFiles");
        // Cold states are looked up first under Config/ColdStateFiles, then under ColdStates in
        // the region dir. When neither exists, null is passed to both DataStore constructors.
        if (!coldStateDir.exists()) {
            coldStateDir = new File(FewsInstance.getRegionDir(), "ColdStates");
            if (!coldStateDir.exists()) {
                coldStateDir = null;
            }
        }

        // Any earlier output is deleted first, so the copy always starts from the current source
        // store.
        if (outLocalDateStoreDir.exists()) FileUtils.delete(outLocalDateStoreDir);
        log.info("copy local datastore");
        FileUtils.copy(inLocalDateStoreDir, outLocalDateStoreDir);
        // The two cache files are removed from the copy, and the results of delete are ignored.
        // The copy therefore does not start with the source store's cached time series state.
        new File(outLocalDateStoreDir, "timeSeries_poolCache.cbin").delete();
        new File(outLocalDateStoreDir, "timeSeries_rowCache.cbin").delete();

        // The copy's Derby database is opened in GMT, the same as the source's.
        ExtendedDataSource outDataSource =
                new DerbyExtendedDataSource.Builder().setDir(new File(outLocalDateStoreDir, "local.derby")).setTimeZone(DateUtils.GMT).create();
        LocalIntIdManager outLocalIntIdManager = null;
        DataStore outDataStore = null;
        try {
            // This runs before the LocalIntIdManager and DataStore are built on the copy. They are
            // therefore opened only after the TimeSeries rows are gone and the database has been
            // compacted.
            removeTimeSeries(outDataSource);
            outLocalIntIdManager = new LocalIntIdManager(outDataSource);
            outDataStore =
                    new DataStore(configDir, coldStateDir, outDataSource, outLocalDateStoreDir, outLocalIntIdManager);
            // All lookups of locations, time series sets, module instances and rating curve
            // parameters while writing use the copy's default region config.
            RegionConfig outRegionConfig = outDataStore.getConfig().getDefaultRegionConfig();
            ExtendedDataSource inDataSource =
                    new DerbyExtendedDataSource.Builder().setDir(new File(inLocalDateStoreDir, "local.derby")).setTimeZone(DateUtils.GMT).create();
            LocalIntIdManager inLocalIntIdManager = null;
            DataStore inDataStore = null;
            try {
                inLocalIntIdManager = new LocalIntIdManager(inDataSource);
                inDataStore =
                        new DataStore(configDir, coldStateDir, inDataSource, inLocalDateStoreDir, inLocalIntIdManager);
                // The task run ids come back in ascending creation time order and are copied one
                // at a time into the same target store.
                String[] taskRunIds = getAllTaskRunIds(inDataSource);
                for (int i = 0; i < taskRunIds.length; i++) {
                    String taskRunId = taskRunIds[i];
                    log.info("start compacting taskrun id " + taskRunId + " (" + (i + 1) + "/" + taskRunIds.length + ")");
                    // Any Throwable, errors included, is logged and skipped. The output then holds
                    // every task run that did succeed.
                    try {
                        IntSet localIntIds = getLocalIntIds(inDataSource, taskRunId);
                        copyBlobs(inDataStore, outDataStore, outRegionConfig, localIntIds, taskRunId);
                    } catch (Throwable e) {
                        log.error("Compacting task run " + taskRunId + " failed", e);
                    }
                }
            } finally {
                // Each data store and id manager is closed before its data source, inside finally
                // blocks, so both databases are closed even when copying fails.
                if (inDataStore != null) inDataStore.closeWithoutClosingDatabaseConnection();
                if (inLocalIntIdManager != null) inLocalIntIdManager.close();
                inDataSource.close();
            }
        } finally {
            if (outDataStore != null) outDataStore.closeWithoutClosingDatabaseConnection();
            if (outLocalIntIdManager != null) outLocalIntIdManager.close();
            outDataSource.close();
        }
    }

    /**
     * Deletes every TimeSeries row of the given data source and commits. It then compacts the
     * database and logs the progress reported by the listener.
     */
    private static void removeTimeSeries(ExtendedDataSource outDataSource) throws SQLException {
        log.info("delete time series");
        ExtendedConnection connection = outDataSource.getConnection();
        try {
            try {
                Statement statement = connection.createStatement();
                statement.executeUpdate("DELETE FROM TimeSeries");
                connection.commit();
            } finally {
            }
        } finally {
            connection.close();
        }
        ProgressListener progressListener = new ProgressListener() {
            public void onProgressComplete(Object src) {
                log.info("Database compacting finished");
            }

            public void onProgress(Object src, int progressPercentage, String message) {
                log.info("Database compacting progress " + progressPercentage + "%");
            }

        };
        outDataSource.compact(progressListener);

    }

    /**
     * Pairs a task run id with a creation time, so ids can be sorted by that time.
     */
    private static class TaskRunIdBox implements Comparable<TaskRunIdBox> {
        String taskRunId = null;
        long creationTime = Long.MIN_VALUE;

        @Override
        public int compareTo(TaskRunIdBox anotherLong) {
            // Compares without subtraction, so extreme long values cannot overflow. Equal times
            // give 0, and Collections.sort is stable, so ties keep their order of insertion.
            return (creationTime < anotherLong.creationTime ? -1 : (creationTime == anotherLong.creationTime ? 0 : 1));
        }
    }

    /**
     * Returns each distinct creatorTaskRunId found in TimeSeries once, sorted by creation time
     * with the oldest first. An empty table gives an empty array.
     */
    private static String[] getAllTaskRunIds(ExtendedDataSource dataSource) throws SQLException {
        ExtendedConnection connection = dataSource.getConnection();
        ArrayList<TaskRunIdBox> boxes;
        try {
            ExtendedStatement statement = connection.createStatement();
            Set<String> taskRunIds = new LinkedHashSet<String>();
            boxes = new ArrayList<TaskRunIdBox>();
            // DISTINCT applies to the pair of columns, so one task run can come back on several
            // rows with different creation times.
            ExtendedResultSet resultSet =
                    statement.executeQuery("SELECT DISTINCT creatorTaskRunId, creationTime FROM TimeSeries");
            while (resultSet.next()) {
                String taskRunId = resultSet.getString(1);
                // Only the first row read for a task run id is kept. Which creation time that is
                // depends on the row order, because the query has no ORDER BY.
                boolean successful = taskRunIds.add(taskRunId);
                if (!successful) continue;
                TaskRunIdBox box = new TaskRunIdBox();
                box.taskRunId = taskRunId;
                box.creationTime = resultSet.getTimeStampAsMillis(2);
                boxes.add(box);
            }
        } finally {
            connection.close();
        }

        // Sorts ascending by creationTime. For example, times 300, 100, 200 give the ids in the
        // order 100, 200, 300.
        Collections.sort(boxes);

        String[] res = new String[boxes.size()];
        for (int i = 0; i < boxes.size(); i++) {
            TaskRunIdBox box = boxes.get(i);
            res[i] = box.taskRunId;
        }
        return res;
    }

    /**
     * Collects the localIntId of every TimeSeries row written by the given task run. An unknown id
     * gives an empty set.
     */
    private static IntSet getLocalIntIds(ExtendedDataSource dataSource, String taskRunId) throws SQLException {
        ExtendedConnection connection = dataSource.getConnection();
        try {
            PreparedStatement statement =
                    connection.prepareStatement("SELECT localIntId FROM TimeSeries WHERE creatorTaskRunId = ?");
            try {
                statement.setString(1, taskRunId);
                ResultSet resultSet = statement.executeQuery();
                IntSet res = new IntSet();
                while (resultSet.next()) {
                    res.add(resultSet.getInt(1));
                }
                return res;
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }

    /**
     * Copies every blob referenced by the given local int ids from in to out, under the copy's
     * descriptor for taskRunId. The out blobs are flushed at the end even when copying fails.
     */
    private static void copyBlobs(DataStore in, DataStore out, RegionConfig outRegionConfig,
                                  IntSet localIntIds, String taskRunId)
            throws Exception {

        // A task run missing from the copy's runs is written under TaskRunDescriptor.NONE instead.
        TaskRunDescriptor outTaskRunDescriptor = out.getRuns().getTaskRunDescriptors().get(taskRunId);
        if (outTaskRunDescriptor == null) outTaskRunDescriptor = TaskRunDescriptor.NONE;

        TimeSeriesBlobs outBlobs = out.getRuns().getTimeSeriesBlobs();
        // These two settings are applied to the shared out blobs on every call, before anything is
        // written. Flushed blobs are kept out of archive metadata, and blobs may be added for
        // completed task runs.
        outBlobs.setAddFlushedBlobsToArchiveMetaData(false);
        outBlobs.setAddBlobsForCompletedTaskRunsAllowed(true);

        TimeSeriesBlobs inBlobs = in.getRuns().getTimeSeriesBlobs();
        final LocalIntIdList localIntIdList = inBlobs.getLocalIntIds(localIntIds, TimeSeriesQueries.ALL);
        try {
            ArrayList<TimeSeriesBlob> loadedBlobs = new ArrayList<TimeSeriesBlob>();
            ArrayList<TimeSeriesGroup> loadedGroups = new ArrayList<TimeSeriesGroup>();
            // Raising the reference counters pins the blobs. The finally block below must lower
            // them again with the same array.
            TimeSeriesBlob[] referencedBlobs =
                    inBlobs.incrementReferenceCounter(localIntIdList, TimeSeriesQueries.ALL, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, loadedBlobs, loadedGroups);
            try {
                Arrays.sort(referencedBlobs);
                // Loading and the whole write loop run while holding the lock on inBlobs.
                synchronized (inBlobs) {
                    inBlobs.load(referencedBlobs, TimeSeriesQueries.ALL, loadedBlobs, loadedGroups);
                    TimeSeriesView outTimeSeriesView = null;
                    TimeSeriesArrays arrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 10);
                    IntSet writtenGroups = new IntSet();
                    // Walks the sorted blobs from the last to the first. Pending arrays are
                    // written to the current view whenever that view must change.
                    for (int i = referencedBlobs.length - 1; i >= 0; i--) {
                        TimeSeriesBlob blob = referencedBlobs[i];
                        // A new view is needed when the module instance or the sample id changes;
                        // other external blobs reuse whatever view is open. Pending arrays are
                        // written to the old view before it is replaced.
                        if (outTimeSeriesView == null || !isCorrectTimeSeriesView(blob, outTimeSeriesView)) {
                            // Pending arrays belong to the old view, so they are written before it
                            // is replaced. Both buffers are then cleared.
                            if (outTimeSeriesView != null) outTimeSeriesView.write(arrays);
                            arrays.clear();
                            writtenGroups.clear();
                            outTimeSeriesView = createTimeSeriesView(blob, out, outRegionConfig, outTaskRunDescriptor);
                            // A null view means the module instance is not in the copy's config.
                            // This blob is skipped, and the next blob tries again because
                            // outTimeSeriesView is now null.
                            if (outTimeSeriesView == null) continue;
                            outTimeSeriesView.setValidatedOnWrite(false);
                        }
                        TimeSeriesGroup pluralGroup = blob.getTimeSeriesGroup();
                        int n = pluralGroup.getSingularGroupsSize();
                        for (int j = 0; j < n; j++) {
                            TimeSeriesArray array = toTimeSeriesArray(blob, pluralGroup.getSingularGroup(j), outRegionConfig, outBlobs, outTaskRunDescriptor);
                            if (array == null) continue;
                            FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) array.getHeader();
                            // A batch never holds two arrays of the same group. For example,
                            // groups 3, 5, 3 write [3, 5] when the second 3 arrives, leaving [3]
                            // pending.
                            if (writtenGroups.contains(timeSeriesHeader.getTimeSeriesGroup().getIndex())) {
                                outTimeSeriesView.write(arrays);
                                arrays.clear();
                                writtenGroups.clear();
                            }
                            arrays.add(array);
                            writtenGroups.add(timeSeriesHeader.getTimeSeriesGroup().getIndex());
                        }
                    }
                    // Writes the last batch, which no view change or repeated group has flushed
                    // yet.
                    if (outTimeSeriesView != null) outTimeSeriesView.write(arrays);
                }
            } finally {
                // Loading an empty blob list with NONE releases what was loaded above. This runs
                // even when writing fails.
                inBlobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, loadedBlobs, loadedGroups);
                inBlobs.decrementReferenceCounter(referencedBlobs);
            }
        } finally {
            outBlobs.flush();
        }
    }

    /**
     * Returns null when the group's location or time series set is not in the out config, or when
     * the blob holds no bytes for it. copyBlobs then skips that group.
     */
    private static TimeSeriesArray toTimeSeriesArray(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup,
                                                     RegionConfig outRegionConfig, TimeSeriesBlobs outBlobs,
                                                     TaskRunDescriptor outTaskRunDescriptor) {

        Location location = outRegionConfig.getLocations().get(timeSeriesGroup.getLocationId());
        if (location == null) return null;

        TimeSeriesSet timeSeriesSet =
                TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, blob.getSynchLevel(), outRegionConfig, false);
        if (timeSeriesSet == null) return null;

        // Takes the location's default geometry for the group's value type, as in effect at time
        // Long.MAX_VALUE.
        Geometry outGeometry = location.getDefaultGeometry(timeSeriesGroup.getValueType(), Long.MAX_VALUE);
        TimeSeriesArray res = toTimeSerieArray(blob, timeSeriesGroup, outGeometry);
        if (res == null) return null;

        // The header uses the copy's own instance of the group. If the out blobs do not have it
        // yet, it is added there.
        TimeSeriesGroup outTimeSeriesGroup = getInternalTimeSeriesGroup(outBlobs, timeSeriesGroup);
        String ensembleId = timeSeriesGroup.getEnsembleId();
        int ensembleMemberIndex = timeSeriesGroup.getEnsembleMemberIndex();
        // A group without an ensemble id goes to the main member. Otherwise the member is built
        // from the group's ensemble id and member index.
        final EnsembleMember ensembleMember =
                ensembleId == null ? EnsembleMember.MAIN
                        : new EnsembleMember(ensembleId, ensembleMemberIndex);
        boolean displayUnitUsed = false;
        final boolean localDatum = true;
        RatingCurveParameters ratingCurveParameters =
                outRegionConfig.getParameterGroups().getRatingCurveParameters();
        // The header takes the first location and the first module instance of the set, the blob's
        // forecast start, creation and expiry times, and NEVER for all four periods.
        FewsTimeSeriesHeader header =
                new FewsTimeSeriesHeader(timeSeriesSet, ratingCurveParameters,
                        timeSeriesSet.getLocations().get(0),
                        timeSeriesSet.getModuleInstanceDescriptors().get(0),
                        blob.getExternalForecastingStartTime(),
                        null,
                        ModuleInstanceRunDescriptor.NONE,
                        ModuleInstanceRunDescriptor.NONE,
                        ensembleMember,
                        Period.NEVER, Period.NEVER,
                        Period.NEVER, Period.NEVER,
                        outTimeSeriesGroup,
                        null,
                        null,
                        blob.getCreationTime(), blob.getExpiryTime(),
                        displayUnitUsed, localDatum);

        // The result is the array read from the blob, cloned with the header built here.
        return res.clone(header);
    }

    /**
     * The sample ids must match first. An external group then fits any such view, while any other
     * group needs the view's creator module instance to have the group's module instance id.
     */
    private static boolean isCorrectTimeSeriesView(TimeSeriesBlob blob, TimeSeriesView existingTimeSeriesView) {
        TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
        String moduleInstanceId = timeSeriesGroup.getModuleInstanceId();
        if (!TextUtils.equals(blob.getSampleId(), existingTimeSeriesView.getWriteSampleId())) return false;
        if (timeSeriesGroup.getTimeSeriesType().isExternal()) {
            return true;
        }
        if (existingTimeSeriesView.getCreatorModuleInstanceDescriptor().getId().equals(moduleInstanceId)) {
            return true;
        }
        return false;
    }

    private static TimeSeriesView createTimeSeriesView(TimeSeriesBlob blob, DataStore dataStore,
                                                       RegionConfig regionConfig, TaskRunDescriptor taskRunDescriptor) throws DataStoreException {

        TimeSeriesView res;
        TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
        // External groups get a view for the blob's system activity. Any other group gets a view
        // for its module instance and the given task run.
        if (timeSeriesGroup.getTimeSeriesType().isExternal()) {
            res = dataStore.createTimeSeriesView(blob.getSystemActivityDescriptor(), DateUtils.YEAR2000);
        } else {
            ModuleInstanceDescriptor moduleInstanceDescriptor =
                    regionConfig.getModuleInstanceDescriptors().get(blob.getTimeSeriesGroup().getModuleInstanceId());
            // Returns null when the module instance is unknown in the region config. copyBlobs
            // then skips the blob.
            if (moduleInstanceDescriptor == null) return null;
            Runs runs = dataStore.getRuns();
            res = new TimeSeriesView(runs.getTimeSeriesBlobs(), regionConfig, blob.getSystemActivityDescriptor(),
                    taskRunDescriptor, moduleInstanceDescriptor, DateUtils.YEAR2000,
                    runs.getModuleInstanceRunDescriptors(), runs.getTaskRunDescriptors(), runs.getSamples());
        }
        // Only the modified part of external and simulated arrays is stored.
        res.setOnlyModifiedPartOfExternalArraysStored(true);
        res.setOnlyModifiedPartOfSimulatedArraysStored(true);
        // Samples are written under the sample id of their blob.
        res.setWriteSampleId(blob.getSampleId());
        return res;
    }

    /**
     * Looks up the externalized form of the group in the out blobs, and adds it when it is not
     * there yet.
     */
    private static TimeSeriesGroup getInternalTimeSeriesGroup(TimeSeriesBlobs outBlobs,
                                                              TimeSeriesGroup timeSeriesGroup) {

        TimeSeriesGroup group = timeSeriesGroup.externalize();
        TimeSeriesGroup res = outBlobs.getInternalTimeSeriesGroup(group);
        if (res != null) return res;

        return outBlobs.addTimeSeriesGroup(group);
    }

    /**
     * Reads the sub-blob for the group. A null byte array gives null, and the shared empty array
     * marks a constant series.
     */
    private static TimeSeriesArray toTimeSerieArray(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, Geometry geometry) {
        int subBlobIndex = blob.getIndex(timeSeriesGroup);
        byte[] bytes = blob.getBytes(subBlobIndex);
        if (bytes == null) {
            return null;
        }
        TimeStep timeStep = TimeStepUtils.getTimeStep(timeSeriesGroup.getTimeStepId());
        // The check is by reference, so only the shared EMPTY_ARRAY instance selects the constant
        // branch.
        if (bytes != ByteArrayUtils.EMPTY_ARRAY) {
            return blob.toTimeSeriesArray(timeSeriesGroup, timeStep, geometry, null, bytes);
        } else {
            //constant value arrays are contained inside the subBlobIndex
            float value = blob.getMaxValue(subBlobIndex);
            byte flag = blob.getConstantFlag(subBlobIndex);
            long time = blob.getPeriod().getStartTime();
            // The array gets header NONE here. toTimeSeriesArray replaces it through clone.
            TimeSeriesArray res = new TimeSeriesArray(TimeSeriesHeader.NONE, timeStep);
            res.setRequiredGeometry(geometry);
            res.putValue(time, value, flag);
            return res;
        }
    }
}

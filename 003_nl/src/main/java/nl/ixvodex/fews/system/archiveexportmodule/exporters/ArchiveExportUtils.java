/*
 * Static helpers for exporting data to an archive folder and checking the result. Time series
 * headers from workflow selections are grouped by parameter, time step, qualifier set and kind
 * (scalar, vertical or grid). Product files are copied into the archive and registered in product
 * metadata. Day and month periods are built for export and amalgamation. Written NetCDF files are
 * verified by re-importing them into a throwaway local Derby-backed DataStore and comparing
 * values, flags and comments against the series they were written from. The verification path
 * temporarily changes process-wide state (the security manager and the DataStore multi-instance
 * switch) and restores it in a finally block.
 */
package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Stream;

import nl.ixvodex.archive.util.metadata.netcdf.NetcdfMetaData;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaData;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.system.archiveamalgamate.LocationMetaData;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.externaldatasource.importers.NetcdfArchiveFileImporter;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ArchiveExportUtils {
    private static final Logger log = LogManager.getLogger();

    private ArchiveExportUtils() {
    }

    /**
     * Resolves which task run a selection reads from. Without a workflow id it is the current task
     * run. With an id that is not among the region's workflow descriptors it is null. Otherwise
     * NetcdfWriterUtil picks a run of that workflow, given the current run.
     */
    private static TaskRunDescriptor getTaskRunDescriptor(ExportArchiveWorkflowSettings settings,
            WorkflowTimeSeriesSelectionComplexType workflowTimeSeriesSelection) {
        // $COMMON-COVERAGE-OFF$
        if (workflowTimeSeriesSelection.getWorkflowId() == null)
            return settings.getTaskRunDescriptor();
        // $COMMON-COVERAGE-ON$
        WorkflowDescriptor workflowDescriptor = settings.getRegionConfig().getWorkflowDescriptors()
                .get(workflowTimeSeriesSelection.getWorkflowId());
        if (workflowDescriptor == null)
            // $COMMON-COVERAGE-OFF$
            return null;
        // $COMMON-COVERAGE-ON$
        return NetcdfWriterUtil.getSelectedTaskRunDescriptor(settings.getDataStore(), workflowDescriptor,
                settings.getTaskRunDescriptor());
    }

    /**
     * Keys are QuadKeys of parameter, time step, qualifier set and the kind string from getType,
     * so scalar and grid series of the same parameter land in separate groups. Each value is a
     * HashSet, so a header reached through several selections or types is kept once when the
     * headers are equal. An empty selection array, or selections with no matching headers, yields
     * an empty map.
     */
    public static Map<QuadKey<Parameter, TimeStep, QualifierSet, String>, Set<FewsTimeSeriesHeader>>
    createGroupedTimeSeriesFromWorkfowSelection(
            final TimeSeriesType[] timeSeriesTypes,
            final ExportArchiveWorkflowSettings settings,
            final WorkflowTimeSeriesSelectionComplexType[] workflowTimeSeriesSelections) throws Exception {
        // Group the time-series, if any, per parameter, time step,
        // qualifier set and type (scalar, vertical or grid).

        // init the set of time-series header for each key
        Map<QuadKey<Parameter, TimeStep, QualifierSet, String>, Set<FewsTimeSeriesHeader>> timeSeriesGroups = new HashMap<>();

        for (WorkflowTimeSeriesSelectionComplexType workflowTimeSeriesSelection : workflowTimeSeriesSelections) {
            // May be null when the selection names an unknown workflow. It is passed on as the run
            // whose created headers are searched, while the current run from the settings is
            // passed separately.
            TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(settings, workflowTimeSeriesSelection);
            FewsTimeSeriesHeaders initialTimeSeriesHeaders = NetcdfWriterUtil
                    .getTimeSeriesHeadersCreatedInTaskRun(
                            settings.getDataStore(),
                            settings.getTaskRunDescriptor(),
                            taskRunDescriptor,
                            settings.getModuleInstanceDescriptor(),
                            settings.getEnsemble(),
                            workflowTimeSeriesSelection.getTimeSeriesFilter(),
                            settings.getConfigFile());
            Set<FewsTimeSeriesHeaders> filteredTimeSeriesHeadersPerTimeSeriesType = new HashSet<>();
            // group per time series type
            for (TimeSeriesType timeSeriesType : timeSeriesTypes) {
                // Only headers of the requested time series types are grouped; empty results are
                // dropped so the loop below visits only types that produced headers.
                FewsTimeSeriesHeaders filteredTimeSeriesHeaders = initialTimeSeriesHeaders
                        .getForTimeSeriesType(timeSeriesType);
                if (!filteredTimeSeriesHeaders.isEmpty()) {
                    filteredTimeSeriesHeadersPerTimeSeriesType.add(filteredTimeSeriesHeaders);
                }
            }

            if (!filteredTimeSeriesHeadersPerTimeSeriesType.isEmpty()) {
                for (FewsTimeSeriesHeaders filteredTimeSeriesHeaders : filteredTimeSeriesHeadersPerTimeSeriesType) {
                    for (int i = 0; i < filteredTimeSeriesHeaders.size(); i++) {
                        FewsTimeSeriesHeader header = filteredTimeSeriesHeaders.get(i);
                        QuadKey<Parameter, TimeStep, QualifierSet, String> key = new QuadKey<>(
                                header.getParameter(),
                                header.getTimeStep(),
                                header.getQualifierSet(),
                                getType(header));
                        // putIfAbsent followed by get creates each group's set once, on the first
                        // header for that key, and appends to it afterwards.
                        timeSeriesGroups.putIfAbsent(key, new HashSet<>());
                        timeSeriesGroups.get(key).add(header);
                    }
                }
            }
        }
        return timeSeriesGroups;

    }

    /**
     * Classification order matters. A scalar or sample set is "scalar" even if it has domain
     * parameters. Only non-scalar sets are split into "vertical" (at least one domain parameter)
     * and "grid" (none).
     */
    private static String getType(FewsTimeSeriesHeader header) {
        if (header.getTimeSeriesSet().isScalarOrSample()) return "scalar";
        if (header.getDomainParameterCount() > 0) return "vertical";
        return "grid";
    }

    /**
     * Applies the single-file overload to each file in array order. An IOException on one file
     * stops the loop, and the files before it stay copied and registered.
     */
    public static void exportFileToArchive(File exportFolder,
            ProductsMetaData productMetaData,
            File[] filesToExport,
            boolean deleteSource) throws IOException {
        for (final File fileToExport : filesToExport) {
            exportFileToArchive(exportFolder, productMetaData, fileToExport, deleteSource);
        }
    }

    /**
     * The copy keeps the source file name inside the product folder. It is registered in the
     * product metadata only after the copy succeeds, and the source is deleted only after both
     * steps. A failed delete is only logged, so the method still completes normally.
     */
    public static void exportFileToArchive(File productFolder,
            ProductsMetaData productMetaData,
            File productFile,
            boolean deleteSource) throws IOException {
        // copy the product into the product folder
        File productFileToWrite = new File(productFolder, productFile.getName());

        FileUtils.copy(productFile, productFileToWrite);
        productMetaData.addProduct(productFileToWrite);
        if (deleteSource && !productFile.delete())
            // $COMMON-COVERAGE-OFF$
            log.error("It was not possible to delete product:" + productFile);
        // $COMMON-COVERAGE-ON$
    }

    /**
     * Patterns are formatted in GMT with US locale, so month and day names do not depend on the
     * machine's defaults. Literal text in the pattern is matched without regard to case.
     */
    public static FastDateFormat createFastDateFormatFromPattern(String pattern) {
        FastDateFormat format = FastDateFormat.getInstance(pattern, TimeZone.getTimeZone("GMT"),
                java.util.Locale.US, null);
        format.setIgnoreCaseLiterals(true);
        return format;
    }

    /**
     * Returns true when the folder has at least one entry and is left in place. Otherwise it
     * warns, attempts the delete and returns false. A path that is not a directory gives a null
     * listing, so it is treated as empty and deleted too. A failed delete is logged, not thrown.
     */
    public static boolean removeEmptyExportFolder(final File folderToRemove) {
        final File[] subFiles = folderToRemove.listFiles(); // null iff folderToRemove not a directory
        if (subFiles != null && subFiles.length != 0)
            return true;

        log.warn("No data was exported to the archive during this run, the export folder will be deleted!");
        // $COMMON-COVERAGE-OFF$
        if (!folderToRemove.delete())
            log.error("Error when trying to delete folder " + folderToRemove);
        // $COMMON-COVERAGE-ON$
        return false;
    }

    /**
     * The default is the last day up to time zero: a start of minus one DAY step and an end of 0.
     * When configuration is present, CastorUtils builds the period from it with this default as
     * fallback. A null argument returns the default unchanged.
     */
    public static RelativePeriod getConfiguredRelativePeriod(RelativePeriodComplexType relativePeriodComplexType,
            ConfigFile configFile) throws Exception {
        RelativePeriod defaultRelPeriod = new RelativePeriod(-1 * SimpleEquidistantTimeStep.DAY.getMaximumStepMillis(),
                0);
        if (relativePeriodComplexType != null) {
            defaultRelPeriod = CastorUtils.createRelativePeriodFromCastor(relativePeriodComplexType,
                    "relativePeriod",
                    defaultRelPeriod,
                    configFile);
        }
        return defaultRelPeriod;
    }

    /**
     * Long.MIN_VALUE in the task properties marks an unset forecast length; otherwise that length
     * becomes the relative end. A state selection other than NONE moves the start to the earliest
     * state time relative to time zero. For example, earliest state at time0 minus 2 days gives a
     * relative start of minus 2 days. The end from the previous step is kept.
     */
    public static RelativePeriod getRelativePeriod(TaskRunDescriptor taskRunDescriptor,
            RelativePeriod relativePeriod) {
        // When a forecast length is set it replaces the relative end time,
        // when a state selection is set the earliest state time replaces
        // the relative start time.
        TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if (taskProperties.getForecastLength() != Long.MIN_VALUE)
            relativePeriod = new RelativePeriod(relativePeriod.getRelativeStartTime(),
                    taskProperties.getForecastLength());

        if (taskProperties.getStateSelection() != StateSelection.NONE) {
            long startTime = taskProperties.getStateSelection().getEarliestStateTime(taskRunDescriptor.getTime0());
            relativePeriod = new RelativePeriod(startTime - taskRunDescriptor.getTime0(),
                    relativePeriod.getRelativeEndTime());
        }
        return relativePeriod;
    }

    /**
     * Two checks run in order. First, the count of names ending in "nc" in the data folder (or the
     * run folder when dataFolder is null) must equal the metadata's NetCDF count. Then every
     * metadata URL, resolved against runFolder rather than the data folder, must exist. A null
     * listing counts as zero files. Either failure throws with the paths in the message.
     */
    public static void verifyMetaDataFile(File runFolder, String dataFolder, NetcdfMetaData metaData) throws Exception {
        File verifyFolder = dataFolder != null ? new File(runFolder, dataFolder) : runFolder;
        String[] ncfiles = verifyFolder.list((dir, name) -> (name.endsWith("nc")));

        Set<String> ncNames = new HashSet<>();
        if (ncfiles != null) {
            Collections.addAll(ncNames, ncfiles);
        }

        if (metaData.netcdfFileCount() != ncNames.size()) {
            throw new Exception("An error occurred while exporting data to the archive folder "
                    + runFolder.getAbsolutePath() + ".  Number of files in metaData.xml="
                    + metaData.netcdfFileCount() + ",  number of written nc files=" + ncNames.size());
        }
        for (int i = 0; i < metaData.netcdfFileCount(); i++) {
            File netcdfFile = new File(runFolder, metaData.getNetcdf(i).getUrl());
            if (!netcdfFile.exists()) {
                throw new Exception("The netcdf file " + netcdfFile + " is referenced in the metadata file, but does " +
                        "not exists at " +netcdfFile.getAbsolutePath());
            }
        }
    }

    /**
     * Returns at once when nothing was exported. Otherwise it builds an empty Derby-backed
     * DataStore in a temp directory, registers a task run there for time zero, and re-imports
     * every exported file through a NetcdfArchiveFileImporter in verification mode. The first file
     * whose check fails raises an exception naming it.
     */
    public static void verifyExportedNetcdfFiles(TaskRunDescriptor taskRunDescriptor,
                                           WorkflowDescriptor workflowDescriptor,
                                           NetcdfWriters netcdfWriters,
                                           TimeSeriesView timeSeriesView)
            throws Exception {
        if (!netcdfWriters.isAnySeriesExported()) {
            return;
        }
        final File tempDir = Files.createTempDirectory("verification").toFile();
        ExtendedDataSource dataSource = null;
        DataStore localDataStore = null;

        // The security manager is cleared for the duration of the check and put back in the
        // finally block, so it is restored even when verification throws.
        SecurityManager manager = System.getSecurityManager();
        if (manager != null) {
            System.setSecurityManager(null);
        }
        try {
            // The freshly created temp directory is removed again before Derby is pointed at it.
            // The builder below is configured to create the database if it does not exist.
            FileUtils.deleteIfExists(tempDir);
            dataSource = new DerbyExtendedDataSource.Builder()
                    .setDir(tempDir)
                    .setTableModificationTimes(new FewsTableModificationTimes())
                    .setSqlPreprocessor(new FewsSqlPreprocessor())
                    .setCreateIfNotExist(true)
                    .create();
            // Registers a Derby function on the connection before the schema update, which runs
            // through the same data source.
            dataSource.execute(connection ->
                    FewsSqlPreprocessor.registerDerbyEnsureLaterFunction((ExtendedConnection) connection));
            FewsSqlUtils.updateDatabaseSchema(dataSource, true);
            // Lets this second DataStore exist next to the main one; the finally block switches it
            // back off whichever way the method exits.
            DataStore.setAllowMultipleDataSourceBasedInstances(true);
            File dataStoreDirectory = new File(tempDir, "localDataStore");
            dataStoreDirectory.mkdirs();
            // 512 MB cache
            localDataStore = new DataStore(dataStoreDirectory, dataStoreDirectory,
                    null, null, dataSource, ExternalTables.NONE,
                    dataStoreDirectory, 536870912L, null);

            // The local store holds only what the importer writes, under an archive-integration
            // task run tied to a new system activity and the original time0.
            localDataStore.refresh();
            TaskProperties taskProperties = new TaskProperties(workflowDescriptor, taskRunDescriptor.getTime0());
            SystemActivityDescriptor ssd = localDataStore.getRuns().getSystemActivityDescriptors().addSSD();
            TaskRunDescriptor archiveTaskRunDescriptor = localDataStore.getRuns().getTaskRunDescriptors()
                    .addArchivedIfAbsent(ssd.getId(),
                            SystemActivityType.ARCHIVE_INTEGRATION,
                            taskProperties,
                            taskRunDescriptor.getTime0());

            TimeSeriesView localTimeSeriesView = localDataStore
                    .createTimeSeriesView(archiveTaskRunDescriptor, System.currentTimeMillis());
            // The view period is overruled to ANY_TIME so that imported values at any time are
            // readable for comparison, regardless of the run's own period.
            localTimeSeriesView.setOverruleViewPeriodAlways(true);
            localTimeSeriesView.setOverrulingViewPeriod(Period.ANY_TIME);

            NetcdfArchiveFileImporter netcdfArchiveFileImporter =
                    new NetcdfArchiveFileImporter(localDataStore, localTimeSeriesView, false,
                            localDataStore.getConfig().unmarshalRegionConfig());
            netcdfArchiveFileImporter.setVerificationMode(true);
            for (Map.Entry<File, Set<FewsTimeSeriesHeader>> e : netcdfWriters.getExportedHeaders().entrySet()) {
                // Only entries with a file key are verified. Each one is compared against the
                // original view passed in (timeSeriesView) and the local view filled by the
                // importer, with no location metadata and no period.
                if (e.getKey() != null) { // skip entries without a file
                    log.info("Verifying file "+e.getKey());
                    if (!verifyExportedNetcdfFile(null, null, timeSeriesView,
                            localTimeSeriesView, netcdfArchiveFileImporter, e.getValue(), e.getKey())) {
                        throw new Exception("Verification failed for netcdf file " + e.getKey());
                    }
                }
            }
        } finally {
            // Cleanup runs even after a failed verification. The data source and store are closed
            // if they were created, the global DataStore switch and the security manager are
            // reset, and the temp directory is removed.
            if (dataSource != null)
                dataSource.close();
            if (localDataStore != null) {
                localDataStore.close();
            }
            DataStore.setAllowMultipleDataSourceBasedInstances(false);
            if (manager != null) {
                System.setSecurityManager(manager);
            }
            deleteDirectory(tempDir);
        }
    }

    /**
     * Walks the tree and deletes in reverse path order so files and subfolders go before their
     * parent. Failed single deletes are ignored, and only an IOException from the walk itself is
     * logged.
     */
    private static void deleteDirectory(File dir) {
        if (!dir.exists()) return;
        try (Stream<Path> paths = Files.walk(dir.toPath())) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            log.warn("Error when trying to delete folder " + dir, e);
        }
    }

    /**
     * Aligns the start to the first of its month at 00:00 GMT. It then emits whole calendar months
     * as long as the month start plus that month's day count, in DAY steps, is before the period
     * end. Example: 15 Jan to 10 Mar gives January (1 Jan to 1 Feb minus 1 ms) and February. It
     * stops at March because 1 Apr is not before 10 Mar. Months ending after the current
     * wall-clock time are skipped with a warning instead of emitted.
     */
    public static Period[] createMonthPeriods(nl.ixvodex.util.Period period) {
        FastGregorianCalendar fastGregorianCalendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
        fastGregorianCalendar.setTimeInMillis(period.getStartTime());
        fastGregorianCalendar.set(Calendar.DATE, 1);
        fastGregorianCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fastGregorianCalendar.set(Calendar.MINUTE, 0);
        fastGregorianCalendar.set(Calendar.SECOND, 0);
        fastGregorianCalendar.set(Calendar.MILLISECOND, 0);

        ArrayList<Period> periods = new ArrayList<>();

        while (fastGregorianCalendar.getTime().getTime() + SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() *
                fastGregorianCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) < period.getEndTime()) {
            long periodStart = fastGregorianCalendar.getTime().getTime();
            fastGregorianCalendar.add(Calendar.MONTH, 1);
            long periodEnd = fastGregorianCalendar.getTime().getTime();
            if (fastGregorianCalendar.getTime().getTime() > System.currentTimeMillis()) {
                log.warn("You cannot amalgamate a current month, please change your configuration settings");
            } else {
                periods.add(new Period(periodStart, periodEnd - 1));
            }
        }
        return periods.toArray(new Period[periods.size()]);
    }

    /**
     * Both ends of the resolved period are moved back to the previous valid DAY time when they
     * fall inside a day, and the result is whole days between them. Example: a period from day 1
     * 10:00 to day 4 05:00 becomes day 1 00:00 to day 4 00:00. That gives three periods, each
     * ending 1 ms before the next day starts. Equal aligned ends give an empty array, and a
     * reversed period throws.
     */
    public static Period[] createDailyExportPeriod(TaskRunDescriptor taskRunDescriptor, RelativePeriod relativePeriod)
            throws Exception {
        nl.ixvodex.util.Period period;
        period = relativePeriod.getPeriod(taskRunDescriptor.getTime0());
        long periodStart = period.getStartTime();
        if (!SimpleEquidistantTimeStep.DAY.isValidTime(periodStart))
            periodStart = SimpleEquidistantTimeStep.DAY.previousTime(period.getStartTime());
        long periodEnd = period.getEndTime();
        if (!SimpleEquidistantTimeStep.DAY.isValidTime(periodEnd))
            periodEnd = SimpleEquidistantTimeStep.DAY.previousTime(periodEnd);

        if (periodEnd < periodStart)
            throw new Exception("the starttime cannot be later than the endtime");

        // Whole days only: any remainder shorter than one DAY step is dropped by the integer
        // division.
        int nrDays = (int) ((periodEnd - periodStart) / SimpleEquidistantTimeStep.DAY.getMaximumStepMillis());

        Period[] days = new Period[nrDays];
        long startTime = periodStart;
        for (int n = 0; n < nrDays; n++) {
            days[n] = new Period(startTime, startTime + SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() - 1);
            startTime += SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
        }
        return days;
    }

    /**
     * Tolerance grows with magnitude, half a unit in the fourth significant digit. For example
     * 2500 gives 0.5, 50 gives 0.005 and 150000 gives 50. Values of 1 or less, including
     * negatives, get 0.0005.
     */
    private static float getFloatPrecision(float value) {
        final float limit;
        if (value > 100000000d)
            limit = 50000;
        else if (value > 10000000)
            limit = 5000;
        else if (value > 1000000)
            limit = 500;
        else if (value > 100000)
            limit = 50;
        else if (value > 10000)
            limit = 5;
        else if (value > 1000)
            limit = .5f;
        else if (value > 100)
            limit = .05f;
        else if (value > 10)
            limit = .005f;
        else if (value > 1)
            limit = .0005f;
        else
            limit = .0005f;
        return limit;
    }

    /**
     * Flags match when both fall in the same reliability class (reliable, doubtful or unreliable),
     * not when their exact byte values are equal.
     */
    private static boolean verifyFlag(Flag oldFlag, Flag importedFlag) {
        if (oldFlag.isReliable() && importedFlag.isReliable())
            return true;
        if (oldFlag.isDoubtful() && importedFlag.isDoubtful())
            return true;
        return oldFlag.isUnreliable() && importedFlag.isUnreliable();
    }

    /**
     * Two NaNs or identical values always pass. Otherwise the tolerance is the larger of the two
     * magnitude-based limits, raised to customPrecision when that is not smaller. Example: 2500
     * against 2500.3 with a resolution of 0.01 gives limits of 0.5, so the difference of 0.3
     * passes. The comparison is strict, so a difference exactly equal to the tolerance fails.
     */
    private static boolean verifyValue(float oldValue, float newValue, float customPrecision) {
        if (Float.isNaN(oldValue) && Float.isNaN(newValue))
            return true;

        if (oldValue == newValue)
            return true;

        final float limit = getFloatPrecision(oldValue);
        final float limitNew = getFloatPrecision(newValue);
        float maxLimit = Math.max(limit, limitNew);
        if (maxLimit <= customPrecision)
            maxLimit = customPrecision;
        return Math.abs(oldValue - newValue) < maxLimit;
    }

    /**
     * Linear search for the first imported series with the same location, ensemble, member, time
     * step, parameter id, aggregation period, module instance and qualifiers. Returns null when
     * none matches, and the caller then skips that series.
     */
    private static TimeSeriesArray getMatchingSet(TimeSeriesArray oldSet, TimeSeriesArrays newSets) {
        FewsTimeSeriesHeader oldHeader = (FewsTimeSeriesHeader) oldSet.getHeader();
        for (int i = 0; i < newSets.size(); i++) {
            FewsTimeSeriesHeader newHeader = (FewsTimeSeriesHeader) newSets.get(i).getHeader();
            if (oldHeader.getLocationId().equals(newHeader.getLocationId())
                    && oldHeader.getEnsembleId().equals(newHeader.getEnsembleId())
                    && oldHeader.getEnsembleMemberId().equals(newHeader.getEnsembleMemberId())
                    && oldHeader.getTimeStep().equals(newHeader.getTimeStep())
                    && oldHeader.getParameter().getId().equals(newHeader.getParameter().getId())
                    && oldHeader.getAggregationPeriod().equals(newHeader.getAggregationPeriod())
                    && oldHeader.getModuleInstanceId().equals(newHeader.getModuleInstanceId())
                    && compareQualifierSet(oldHeader.getQualifierSet(), newHeader.getQualifierSet())) {
                return newSets.get(i);
            }
        }

        return null;
    }

    /**
     * Two sets without ids are equal. Otherwise the sizes must match, and every qualifier id of
     * the old set must appear among the new set's ids. So {a, b} against {b, a} is equal, because
     * order is ignored.
     */
    private static boolean compareQualifierSet(QualifierSet oldQualifierSet, QualifierSet newQualifierSet) {
        if (oldQualifierSet.getId() == null && newQualifierSet.getId() == null)
            return true;
        if (oldQualifierSet.size() != newQualifierSet.size())
            return false;

        Set<String> qualifierOldSet = new HashSet<>();
        for (int i = 0; i < oldQualifierSet.size(); i++) {
            qualifierOldSet.add(oldQualifierSet.get(i).getId());
        }
        Set<String> qualifierNewSet = new HashSet<>();
        for (int i = 0; i < newQualifierSet.size(); i++) {
            qualifierNewSet.add(newQualifierSet.get(i).getId());
        }

        qualifierOldSet.removeAll(qualifierNewSet);
        return qualifierOldSet.isEmpty();
    }

    /**
     * The loop overwrites foundGrid for every header, so the result reflects the non-scalar test
     * on the last header the set's iteration visits. An empty set gives false.
     */
    private static boolean isGrid(Set<FewsTimeSeriesHeader> headers) {
        boolean foundGrid = false;
        for (FewsTimeSeriesHeader header : headers) {
            foundGrid = !header.getTimeSeriesSet().getValueType().isScalarOrSample();
        }
        return foundGrid;
    }

    /**
     * Returns true without comparing when there are no series or when any has domain parameters.
     * Otherwise the file is imported as grid or scalar, and each original series is compared with
     * its imported match. Series that are completely missing or have no match are skipped. The
     * first value, coverage, flag or comment mismatch is logged and makes the method return false.
     */
    public static boolean verifyExportedNetcdfFile(Map<String, LocationMetaData> oldLocationMetaData,
                                                    Period netcdfExportPeriod,
                                                    TimeSeriesView oldFormatView,
                                                    TimeSeriesView newFormatView,
                                                    NetcdfArchiveFileImporter netcdfFileImporter,
                                                    Set<FewsTimeSeriesHeader> newSeries,
                                                    File netcdfFile) throws Exception {
        if (newSeries.isEmpty()) {
            return true;
        }
        if (containsDomainParameters(newSeries)) // vertical time series must not be checked
            return true;
        boolean grid = isGrid(newSeries);

        netcdfFileImporter.importNetcdfFile(netcdfFile,
                (grid ? ValueType.GRID : ValueType.SCALAR),
                Period.ANY_TIME,
                null, null, null, oldLocationMetaData);


        // The importer's result is keyed by file name, so the lookup uses the name and not the
        // full path.
        Set<TimeSeriesSet> importedTimeSets = netcdfFileImporter.getImportedTimeSeriesSets().get(netcdfFile.getName());

        TimeSeriesArrays importedNewSets = newFormatView.read(new TimeSeriesSets(importedTimeSets));

        for (FewsTimeSeriesHeader newSeriesHeader : newSeries) {
            TimeSeriesArray oldSet = oldFormatView.read(newSeriesHeader);

            // An original series with no values has nothing that must survive the round trip.
            if (oldSet.isCompletelyMissing()) {
                continue; // no value to check
            }

            TimeSeriesArray newSet = getMatchingSet(oldSet, importedNewSets);

            if (newSet == null)
                continue; // nothing to check

            for (int i = 0; i < oldSet.size(); i++) {
                long time = oldSet.getTime(i);
                // indexOfTime returns -1 when the imported series has no value at this time. Grid
                // data tolerates that only for a null or fully missing original coverage. Scalar
                // data tolerates it for a NaN in a regular series.
                int index = newSet.indexOfTime(time);
                if (grid) {
                    if (index == -1) {
                        Coverage oldCoverage = oldSet.getCoverage(i);
                        if (oldCoverage == null || oldCoverage.isCompletelyMissing())
                            continue;
                        log.error("Grid check failed for file " + netcdfFile.getAbsolutePath() + " and period " + netcdfExportPeriod + " at time " + new Date(time) + " time not present in new file");
                        return false;
                    }
                    // The compare helpers return true on a mismatch, after logging it, so a true
                    // result ends verification with false.
                    if (compareCoverage(netcdfExportPeriod, netcdfFile, oldSet, oldSet.getCoverage(i), time,
                            newSet.getCoverage(index)))
                        return false;
                } else {
                    float oldValue = oldSet.getValue(i);

                    if (index == -1 && Float.isNaN(oldValue) && oldSet.getHeader().getTimeStep().isRegular()) // missing value of a regular series that is absent in the imported series
                        continue;
                    float newValue = newSet.getValue(index);

                    if (Float.isNaN(newValue) && Float.isNaN(oldValue)) {
                        continue;
                    }

                    if (compareValue(netcdfExportPeriod, netcdfFile, oldSet, oldValue, time, newValue))
                        return false;

                    if (compareFlags(netcdfExportPeriod, netcdfFile, oldSet, newSet, i, time, index))
                        return false;

                    if (compareComments(netcdfExportPeriod, netcdfFile, oldSet, newSet, i, time, index))
                        return false;
                }
            }
        }
        return true;
    }

    private static boolean containsDomainParameters(Set<FewsTimeSeriesHeader> newSeries) {
        for (FewsTimeSeriesHeader header : newSeries) {
            if (!header.getDomainParameters().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true on the first grid cell that fails compareValue, and false otherwise. A null or
     * fully missing coverage on either side means there is nothing to compare. The old coverage's
     * geometry size decides how many cells are read and compared.
     */
    private static boolean compareCoverage(Period netcdfExportPeriod, File netcdfFile, TimeSeriesArray oldSet, Coverage oldCoverage, long time, Coverage newCoverage) throws IOException {
        if (oldCoverage == null)
            return false;
        final boolean oldCompletelyMissing = oldCoverage.isCompletelyMissing();
        final boolean newWasUnused = newCoverage == null || newCoverage.isCompletelyMissing();

        if (oldCompletelyMissing || newWasUnused)
            return false; // nothing to check

        float[] oldValues = new float[oldCoverage.getGeometry().size()];
        float[] newValues = new float[newCoverage.getGeometry().size()];
        oldCoverage.read(oldValues);
        newCoverage.read(newValues);
        for (int i = 0; i < oldValues.length; i++) {
            float oldValue = oldValues[i];
            float newValue = newValues[i];
            if (compareValue(netcdfExportPeriod, netcdfFile, oldSet, oldValue, time, newValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parameter's value resolution from the original series header is the minimum tolerance
     * handed to verifyValue. A mismatch is logged with file, period, time and both values, and
     * reported as true.
     */
    private static boolean compareValue(Period netcdfExportPeriod, File netcdfFile, TimeSeriesArray oldSet, float oldValue, long time, float newValue) {
        float precision = ((FewsTimeSeriesHeader) oldSet.getHeader()).getParameter().getValueResolution();
        if (!verifyValue(newValue, oldValue, precision)) {
            log.error("Value check failed for file " + netcdfFile.getAbsolutePath() +  " and period " + netcdfExportPeriod + " at time " + new Date(time) + " value in new file " + newValue + " value in old file " + oldValue);
            return true;
        }
        return false;
    }

    /**
     * Compares the comments at the matching positions with TextUtils.equals and returns true,
     * after logging, when they differ.
     */
    private static boolean compareComments(Period netcdfExportPeriod, File netcdfFile, TimeSeriesArray oldSet, TimeSeriesArray newSet, int i, long time, int index) {
        String oldComment = newSet.getComment(index);
        String newComment = oldSet.getComment(i);
        if (!TextUtils.equals(oldComment, newComment)) {
            log.error("Comment check failed for file " + netcdfFile.getAbsolutePath() +  " and period " + netcdfExportPeriod + " at time " + new Date(time) + " comment in new file " + oldComment + " comment in old file " + newComment);
            return true;
        }
        return false;
    }

    /**
     * The raw flag bytes are turned into Flag objects so that verifyFlag compares reliability
     * classes. A mismatch is logged with both bytes and returned as true.
     */
    private static boolean compareFlags(Period netcdfExportPeriod, File netcdfFile, TimeSeriesArray oldSet, TimeSeriesArray newSet, int i, long time, int index) {
        byte oldFlag = newSet.getFlag(index);
        byte newFlag = oldSet.getFlag(i);
        if (!verifyFlag(Flag.get(oldFlag), Flag.get(newFlag))) {
            log.error("Flag check failed for file " + netcdfFile.getAbsolutePath() +  " and period " + netcdfExportPeriod + " at time " + new Date(time) + " value in new file " + newSet.getFlag(index) + " value in old file " + oldSet.getFlag(i));
            return true;
        }
        return false;
    }


}

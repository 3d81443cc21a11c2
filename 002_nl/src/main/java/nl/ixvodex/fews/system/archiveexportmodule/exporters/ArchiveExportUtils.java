/*
 * Helpers for the archive export: removing an empty export folder, checking a metadata file
 * against the netcdf files on disk, splitting a period into whole months or days, and verifying
 * exported netcdf files. Verification re-imports each exported file into a throwaway Derby-backed
 * DataStore. It then compares every series from the source view with its re-imported counterpart,
 * by value or grid cell, flag and comment. verifyExportedNetcdfFiles builds and tears down that
 * store and calls verifyExportedNetcdfFile once per file. The private compare helpers return true
 * on a mismatch and log it, while the verify helpers return true on a match.
 */
package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.archive.util.metadata.netcdf.NetcdfMetaData;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.LocationMetaData;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.NetcdfArchiveFileImporter;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public final class ArchiveExportUtils {
    private static final Logger log = Logger.getLogger(ArchiveExportUtils.class);

    private ArchiveExportUtils() {
    }


    /**
     * Returns false when the folder has no children or cannot be listed (listFiles gives null),
     * deleting it in that case. A failed delete is only logged.
     */
    public static boolean removeEmptyExportFolder(File exportFolder) {
        File[] children = exportFolder.listFiles();
        if (children == null || children.length == 0) {
            log.error("No data was exported to the archive during this run, the export folder will be deleted!");
            if (!exportFolder.delete()) {
                log.error("Error when trying to delete folder " + exportFolder);
            }
            return false;
        }

        return true;
    }



    /**
     * Throws when the number of distinct names ending in "nc" in the locations folder differs from
     * the metadata's netcdf count. It also throws when any URL in the metadata does not resolve to
     * an existing file relative to metaDataFolder, not the subfolder.
     */
    public static void verifyMetaDataFile(File metaDataFolder, String exportSubFolder, NetcdfMetaData metaData)throws Exception {
        File locationsFolder = exportSubFolder != null ? new File(metaDataFolder, exportSubFolder) : metaDataFolder;
        String[] netcdfFileNames = locationsFolder.list((dir, name) -> name.endsWith("nc"));

        Set<String> uniqueNetcdfFileNames = new HashSet<>();
        if (netcdfFileNames != null) Collections.addAll(uniqueNetcdfFileNames, netcdfFileNames);
        if (metaData.netcdfFileCount() != uniqueNetcdfFileNames.size()) {
            throw new Exception("An error occurred while exporting data to the archive");
        }

        for (int i = 0; i < metaData.netcdfFileCount(); i++) {
            File netcdfFile = new File(metaDataFolder, metaData.getNetcdf(i).getUrl());
            if (!netcdfFile.exists()) {
                throw new Exception("The netcdf file " + netcdfFile + " is referenced in the metadata file, but does not exists at " + netcdfFile.getAbsolutePath());
            }
        }
    }

    /**
     * Returns at once when no series were written. Otherwise the first file that fails
     * verification aborts with an exception.
     */
    public static void verifyExportedNetcdfFiles(TaskRunDescriptor taskRunDescriptor, WorkflowDescriptor workflowDescriptor, NetcdfWriters netcdfWriters, final TimeSeriesView view) throws Exception {
        if(!netcdfWriters.isAnySeriesExported()) return;

        File tempDirectory = Files.createTempDirectory("verification").toFile();
        ExtendedDataSource ds = null;
        DataStore store = null;
        try {
            // cleanup temp directory
            FileUtils.deleteIfExists(tempDirectory);

            // create small VERY temporary database for the verification
            ds = new DerbyExtendedDataSource.Builder()
                    .setDir(tempDirectory)
                    .setTableModificationTimes(new FewsTableModificationTimes())
                    .setSqlPreprocessor(new FewsSqlPreprocessor())
                    .setCreateIfNotExist(true)
                    .create();
            ds.execute(connection -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction(connection));
            FewsSqlUtils.updateDatabaseSchema(ds, true);

            // Another DataStore is created next to the one already running, so this static switch
            // is opened here and closed again in the finally block.
            DataStore.setAllowMultipleDataSourceBasedInstances(true);

            File config = new File(tempDirectory, "localDataStore");
            config.mkdirs();
            store = new DataStore(config, config, null, null, ds, ExternalTables.NONE, config, 536870912L, null, false);
            store.refresh();

            // create task property
            TaskProperties taskAttributes = new TaskProperties(workflowDescriptor, taskRunDescriptor.getTime0());
            final SystemActivityDescriptor systemActivityDescriptor = store.getRuns().getSystemActivityDescriptors().addSSD();
            final TaskRunDescriptor verificationTaskRunDescriptor = store.getRuns().getTaskRunDescriptors().addArchivedIfAbsent(
                    systemActivityDescriptor.getId(), SystemActivityType.ARCHIVE_INTEGRATION, taskAttributes, taskRunDescriptor.getTime0());
            final TimeSeriesView archiveView = store.createTimeSeriesView(verificationTaskRunDescriptor, System.currentTimeMillis());
            // The view period is overruled with ANY_TIME, so imported values at any time can be
            // read back.
            archiveView.setOverruleViewPeriodAlways(true);
            archiveView.setOverrulingViewPeriod(Period.ANY_TIME);

            // create a netcdf importer for validation
            final NetcdfArchiveFileImporter netcdfArchiveFileImporter = new NetcdfArchiveFileImporter(store, archiveView, false, store.getConfig().unmarshalRegionConfig());
            netcdfArchiveFileImporter.setVerificationMode(true);

            for (Map.Entry<File, Set<TimeSeriesSet>> entry : netcdfWriters.getExportedSets().entrySet()) {
                if (entry.getKey() == null)
                    continue;

                // import the exported file again for verification
                log.info("Verifying file " + entry.getKey());
                // No location metadata or export period is passed; the period only appears in log
                // messages.
                if (!verifyExportedNetcdfFile(null, null, view, archiveView, netcdfArchiveFileImporter, entry))
                    throw new Exception("Verification failed for netcdf file " + entry.getKey());

            }
        } finally {
            // Cleanup runs even when verification throws, so the static switch is reset and the
            // temporary database directory is removed either way.
            if (ds != null)
                ds.close();
            if (store != null)
                store.close();
            DataStore.setAllowMultipleDataSourceBasedInstances(false);
            FileUtils.deleteIfExists(tempDirectory);
        }
    }

    /**
     * Works in GMT, moving the start back to the first of its month at 00:00. A month is added
     * only while its start plus 31 days lies before the end, so a period ending less than 31 days
     * after that month start gives an empty array. Each period ends 1 ms before the next month
     * starts.
     */
    public static Period[] createMonthPeriods(Period fullPeriod) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(fullPeriod.getStartTime());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        List<Period> periods = new ArrayList<>();
        while (calendar.getTime().getTime() + (31 * SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()) < fullPeriod.getEndTime()) {
            long startTime = calendar.getTime().getTime();
            calendar.add(Calendar.MONTH, 1);
            long endTime = calendar.getTime().getTime();
            // Months ending after the current time are skipped with a warning. The loop goes on,
            // so every later month is skipped too.
            if (calendar.getTime().getTime() > System.currentTimeMillis()) {
                log.warn("You cannot amalgamate a current month, please change your configuration settings");
                continue;
            }
            periods.add(new Period(startTime, endTime - 1));
        }
        return periods.toArray(new Period[periods.size()]);
    }

    /**
     * Both ends are moved back to a day boundary when they are not on one. The day count is
     * truncated, so the partial day at the end is dropped. Example: a start at 03:00 on day 1
     * becomes 00:00 on day 1, an end at 18:00 on day 4 becomes 00:00 on day 4, giving three
     * periods for days 1 to 3. Equal ends give an empty array.
     */
    public static Period[] createDailyExportPeriod(TaskRunDescriptor taskRunDescriptor, RelativePeriod viewPeriod) throws Exception {
        Period resolvedPeriod = viewPeriod.getPeriod(taskRunDescriptor.getTime0());
        long startTime = resolvedPeriod.getStartTime();
        if(!SimpleEquidistantTimeStep.DAY.isValidTime(startTime)){
            startTime = SimpleEquidistantTimeStep.DAY.previousTime(resolvedPeriod.getStartTime());
        }
        long endTime = resolvedPeriod.getEndTime();
            if (!SimpleEquidistantTimeStep.DAY.isValidTime(endTime)) {
                endTime = SimpleEquidistantTimeStep.DAY.previousTime(endTime);
            }
        if(endTime < startTime) throw new Exception("the starttime cannot be later than the endtime");
        int numberOfDays = (int)((endTime - startTime)/ SimpleEquidistantTimeStep.DAY.getMaximumStepMillis());
        Period periods[] = new Period[numberOfDays];
        long newEndTime;
        long newStartTime = startTime;
        for(int i=0;i<numberOfDays;i++){
            newEndTime = newStartTime + SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()-1;
            periods[i] = new Period(newStartTime, newEndTime);
            newStartTime = newStartTime + SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
        }
        return periods;
    }

    /**
     * The tolerance shrinks with magnitude: 0.5 above 1000, 0.05 above 100, 0.005 above 10, and
     * 0.0005 otherwise, which includes all negative values.
     */
    private static float getFloatPrecision(float value) {

        if (value > 1000)
            return (float) 0.5;

        else if (value > 100)
            return (float) 0.05;

        else if (value > 10)
            return (float) 0.005;

        else if (value > 1)
            return (float) 0.0005;

        else
            return (float) 0.0005;
    }

    /**
     * Flags match when both fall in the same reliable, doubtful or unreliable category, so
     * different flags within one category still pass.
     */
    private static boolean verifyFlag(Flag newFlag, Flag oldFlag) {
        if (newFlag.isReliable() && oldFlag.isReliable())
            return true;
        else if (newFlag.isDoubtful() && oldFlag.isDoubtful())
            return true;
        else if (newFlag.isUnreliable() && oldFlag.isUnreliable())
            return true;

        return false;
    }

    /**
     * Example: 150.02 against 150.0 uses tolerance 0.05, and the difference of 0.02 passes; a
     * value resolution of 0.1 widens the tolerance to 0.1. When only one value is NaN, the
     * difference is NaN and the final comparison fails.
     */
    private static boolean verifyValue(float newValue, float oldValue, float valueResolution) {
        if (Float.isNaN(newValue) && Float.isNaN(oldValue)) {
            return true;
        }

        if (newValue == oldValue) {
            return true;
        }

        float precision = getFloatPrecision(newValue);
        float oldPrecision = getFloatPrecision(oldValue);
        float maxPrecision = precision > oldPrecision ? precision : oldPrecision;
        // a value resolution finer than the netcdf precision (or NaN) is ignored
        float allowedDifference = maxPrecision > valueResolution || Float.isNaN(valueResolution) ? maxPrecision : valueResolution;
        return Math.abs(newValue - oldValue) < allowedDifference;
    }

    /**
     * Returns the first imported array whose header equals the exported one on location, ensemble,
     * member, time step, parameter id, aggregation period, module instance and qualifiers, or null
     * if there is none.
     */
    private static TimeSeriesArray getMatchingSet(TimeSeriesArray timeSeriesArray, TimeSeriesArrays newTimeSeriesArrays) throws Exception {
        FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        for (int i = 0; i < newTimeSeriesArrays.size(); i++) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) newTimeSeriesArrays.get(i).getHeader();
            if (fewsTimeSeriesHeader.getLocationId().equals(header.getLocationId()) &&
                    fewsTimeSeriesHeader.getEnsembleId().equals(header.getEnsembleId()) &&
                    fewsTimeSeriesHeader.getEnsembleMemberId().equals(header.getEnsembleMemberId()) &&
                    fewsTimeSeriesHeader.getTimeStep().equals(header.getTimeStep()) &&
                    fewsTimeSeriesHeader.getParameter().getId().equals(header.getParameter().getId()) &&
                    fewsTimeSeriesHeader.getAggregationPeriod().equals(header.getAggregationPeriod()) &&
                    fewsTimeSeriesHeader.getModuleInstanceId().equals(header.getModuleInstanceId()) &&
                    compareQualifierSet(fewsTimeSeriesHeader.getQualifierSet(), header.getQualifierSet())) {
                return newTimeSeriesArrays.get(i);
            }
        }
        return null;
    }

    /**
     * Two sets without ids count as equal. Otherwise the sizes must match and every qualifier id
     * of q1 must appear in q2.
     */
    private static boolean compareQualifierSet(QualifierSet q1, QualifierSet q2) {
        if (q1.getId() == null && q2.getId() == null)
            return true;
        if (q1.size() != q2.size())
            return false;

        Set<String> qualifierIds1 = new HashSet<>();
        Set<String> qualifierIds2 = new HashSet<>();
        for (int i = 0; i < q1.size(); i++) {
            qualifierIds1.add(q1.get(i).getId());
        }
        for (int i = 0; i < q2.size(); i++) {
            qualifierIds2.add(q2.get(i).getId());
        }
        qualifierIds1.removeAll(qualifierIds2);
        return qualifierIds1.isEmpty();
    }

    private static boolean isGrid(final Set<TimeSeriesSet> exportedTimeSeriesSets) {
        boolean isGrid = false;
        for (TimeSeriesSet tmpTimeSeriesSet : exportedTimeSeriesSets) {
            // Each pass overwrites the result, so the value type of the last set visited decides.
            isGrid = !tmpTimeSeriesSet.getValueType().isScalarOrSample();
        }
        return isGrid;
    }

    /**
     * Returns false at the first series that is missing from the file or differs in value,
     * coverage, flag or comment. Series that are completely missing in the source view are not
     * checked, and an empty set list counts as verified.
     */
    public static boolean verifyExportedNetcdfFile(final Map<String, LocationMetaData> locationMetadataMap, Period exportTimePeriod, final TimeSeriesView view, TimeSeriesView archiveView, NetcdfArchiveFileImporter netcdfArchiveFileImporter, final Map.Entry<File, Set<TimeSeriesSet>> entry) throws Exception {
        File netcdfFile = entry.getKey();
        Set<TimeSeriesSet> timeSeriesSets = entry.getValue();
        if(timeSeriesSets.isEmpty()) return true;

        // sets with domain parameters are not verified
        if (containsDomainParameters(timeSeriesSets))
            return true;

        boolean isGrid = isGrid(timeSeriesSets);

        netcdfArchiveFileImporter.importNetcdfFile(
                    netcdfFile, isGrid ? ValueType.GRID : ValueType.SCALAR, Period.ANY_TIME,null, null, null, locationMetadataMap);

        // Re-imported sets are looked up by the file's name without its path.
        Set<TimeSeriesSet> exportedImportedSet = netcdfArchiveFileImporter.getImportedTimeSeriesSets().get(entry.getKey().getName());

        final Set<TimeSeriesSet> exportedTimeSeriesSets = entry.getValue();
        // read the timeseries imported from the netcdf file
        TimeSeriesArrays imported = archiveView.read(new TimeSeriesSets(exportedImportedSet));
        for (TimeSeriesSet tmpTimeSeriesSet : exportedTimeSeriesSets) {

            // read timeseries from Database
            TimeSeriesArrays exported = view.read(tmpTimeSeriesSet);
            for (int e = 0; e < exported.size(); e++) {
                TimeSeriesArray exportedSet = exported.get(e);
                if (exportedSet.isCompletelyMissing()) continue;
                TimeSeriesArray importedSet = getMatchingSet(exportedSet, imported);
                if (importedSet == null) {
                    log.error("No matching time series found in file " + netcdfFile.getAbsolutePath() + " and period " + exportTimePeriod + " for " + exportedSet.getHeader());
                    return false;
                }

                for (int i = 0; i < exportedSet.size(); i++) {
                    long currentTimeSeriesTime = exportedSet.getTime(i);
                    int importedIndex = importedSet.indexOfTime(currentTimeSeriesTime);

                    if (isGrid) {
                        // When the imported series has no entry at this time, a null coverage is
                        // passed, which counts as a mismatch unless the source coverage is missing
                        // too.
                        if (compareCoverage(exportTimePeriod, netcdfFile, exportedSet, exportedSet.getCoverage(i), currentTimeSeriesTime, importedIndex == -1 ? null : importedSet.getCoverage(importedIndex))) return false;
                    } else {
                        float currentTimeSeriesValue = exportedSet.getValue(i);
                        // a missing value at a time absent from the imported series is ignored for regular time steps
                        if (importedIndex == -1 && Float.isNaN(currentTimeSeriesValue) && exportedSet.getHeader().getTimeStep().isRegular())
                            continue;
                        float exportedValue = importedSet.getValue(importedIndex);

                        // Values missing on both sides count as equal, so no flag or comment check
                        // is made for them.
                        if (Float.isNaN(exportedValue) && Float.isNaN(currentTimeSeriesValue))
                            continue;

                        if (compareValue(exportTimePeriod, netcdfFile, exportedSet, currentTimeSeriesValue, currentTimeSeriesTime, exportedValue)) return false;
                        if (compareFlags(exportTimePeriod, netcdfFile, exportedSet, importedSet, i, currentTimeSeriesTime, importedIndex)) return false;
                        if (compareComments(exportTimePeriod, netcdfFile, exportedSet, importedSet, i, currentTimeSeriesTime, importedIndex)) return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean containsDomainParameters(Set<TimeSeriesSet> timeSeriesSets) {
        for (TimeSeriesSet timeSeriesSet : timeSeriesSets)
            if (!timeSeriesSet.getDomainParameters().isEmpty())
                return true;
        return false;
    }

    /**
     * Returns true, meaning a mismatch, when only one coverage is null, or at the first cell whose
     * values fail the value check. The loop covers the source coverage's length and reads the same
     * index from the imported one.
     */
    private static boolean compareCoverage(Period exportTimePeriod, File netcdfFile, TimeSeriesArray exportedSet, Coverage currentTimeSeriesCoverage, long currentTimeSeriesTime, Coverage exportedCoverage) throws IOException {
        boolean currentCoverageIsMissing = currentTimeSeriesCoverage == null || currentTimeSeriesCoverage.isCompletelyMissing();
        boolean exportedCoverageIsMissing = exportedCoverage == null || exportedCoverage.isCompletelyMissing();
        if (currentCoverageIsMissing && exportedCoverageIsMissing) {
            return false;// No need to compare both coverages are completely missing.
        }
        if (currentTimeSeriesCoverage == null || exportedCoverage == null) {
            log.error("Coverage check failed for file " + netcdfFile.getAbsolutePath() + " and period " + exportTimePeriod + " at time " + new Date(currentTimeSeriesTime)
                    + " coverage missing in " + (exportedCoverage == null ? "new file" : "old file"));
            return true;
        }
        float[] currentTimeSeriesValues = new float[currentTimeSeriesCoverage.getGeometry().size()];
        float[] exportedValues = new float[exportedCoverage.getGeometry().size()];
        currentTimeSeriesCoverage.read(currentTimeSeriesValues);
        exportedCoverage.read(exportedValues);

        for (int i = 0; i < currentTimeSeriesValues.length; i++) {
            if (compareValue(exportTimePeriod, netcdfFile, exportedSet, currentTimeSeriesValues[i], currentTimeSeriesTime, exportedValues[i])) return true;
        }
        return false;
    }

    private static boolean compareValue(Period exportTimePeriod, File netcdfFile, TimeSeriesArray exportedSet, float currentTimeSeriesValue, long currentTimeSeriesTime, float exportedValue) {
        // The imported value is checked against the source value with the tolerance from the
        // exported series' parameter value resolution.
        if (!verifyValue(exportedValue, currentTimeSeriesValue, ((FewsTimeSeriesHeader) exportedSet.getHeader()).getParameter().getValueResolution())) {
            log.error("Value check failed for file " + netcdfFile.getAbsolutePath() + " and period " + exportTimePeriod + " at time " + new Date(currentTimeSeriesTime)
                    + " value in new file " + exportedValue
                    + " value in old file " + currentTimeSeriesValue);
            return true;
        }
        return false;
    }

    private static boolean compareComments(Period exportTimePeriod, File netcdfFile, TimeSeriesArray exportedSet, TimeSeriesArray importedSet, int i, long currentTimeSeriesTime, int importedIndex) {
        String currentTimeSeriesComment = exportedSet.getComment(i);
        String exportedComment = importedSet.getComment(importedIndex);
        // Any difference in the comment text fails the check, with no tolerance.
        if (!TextUtils.equals(exportedComment, currentTimeSeriesComment)) {
            log.error("Comment check failed for file " + netcdfFile.getAbsolutePath() + " and period " + exportTimePeriod + " at time " + new Date(currentTimeSeriesTime)
                    + " comment in new file " + exportedComment
                    + " comment in old file " + currentTimeSeriesComment);
            return true;
        }
        return false;
    }

    private static boolean compareFlags(Period exportTimePeriod, File netcdfFile, TimeSeriesArray exportedSet, TimeSeriesArray importedSet, int i, long currentTimeSeriesTime, int importedIndex) {
        byte currentTimeSeriesFlag = exportedSet.getFlag(i);
        byte importedFlag = importedSet.getFlag(importedIndex);
        // Raw flag bytes are turned into Flag objects so that only their category is compared.
        if (!verifyFlag(Flag.get(importedFlag), Flag.get(currentTimeSeriesFlag))) {
            log.error("Flag check failed for file " + netcdfFile.getAbsolutePath() + " and period " + exportTimePeriod + " at time " + new Date(currentTimeSeriesTime)
                    + " value in new file " + importedSet.getFlag(importedIndex)
                    + " value in old file " + exportedSet.getFlag(i));
            return true;
        }
        return false;
    }

}

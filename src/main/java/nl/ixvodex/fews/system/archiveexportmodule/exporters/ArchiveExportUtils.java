package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.archive.util.metadata.netcdf.NetcdfMetaData;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaData;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.jdbc.derby.DerbyExtendedDataSource;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.LocationMetaData;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.NetcdfArchiveFileImporter;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.SqlScript;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class ArchiveExportUtils {

    private static final Logger log = LogManager.getLogger();

    private ArchiveExportUtils() {
    }

    public static FastDateFormat createFastDateFormatFromPattern(String dateTimeFormat) {
        // Dates are formatted in GMT with US locale. Literals in the pattern match
        // case-insensitively.
        final FastDateFormat fastDateFormat = FastDateFormat.getInstance(dateTimeFormat, TimeZone.getTimeZone("GMT"), Locale.US, null);
        fastDateFormat.setIgnoreCaseLiterals(true);
        return fastDateFormat;
    }

    /**
     * @param exportLocation netcdf output folder
     * @return true when the export folder contains files, false when it was empty or missing and has been deleted
     */
    public static boolean removeEmptyExportFolder(File exportLocation) {
        // listFiles returns null when the folder is missing or cannot be listed; that case is
        // treated like an empty folder.
        File[] files = exportLocation.listFiles();
        if (files == null || files.length == 0) {
            log.error("No data was exported to the archive during this run, the export folder will be deleted!");
            if (!exportLocation.delete()) {
                log.error("Error when trying to delete folder " + exportLocation);
            }
            return false;
        }
        return true;
    }

    /**
     * Read the period configuration, the start period defines the earliest data in the forecast whereas the endtime
     * defines the latest timestamp in the forecast.
     *
     * @param relativePeriod period configuration xml
     * @return the configured relative period, by default one day before up to time zero
     * @throws ValidationException error during reading the config
     */
    public static RelativePeriod getConfiguredRelativePeriod(final RelativePeriodComplexType relativePeriod) throws ValidationException {
        // The default runs from one day (86400000 ms) before time zero up to time zero.
        RelativePeriod period = new RelativePeriod(-1 * SimpleEquidistantTimeStep.DAY.getMaximumStepMillis(), 0);
        if (relativePeriod != null) {
            period = CastorUtils.createRelativePeriodFromCastor(relativePeriod);
        }
        return period;
    }

    /**
     * Without a configured period the default runs from one day before time0 up to time0. The same
     * default is handed to the Castor conversion.
     */
    public static RelativePeriod getConfiguredRelativePeriod(RelativePeriodComplexType relativePeriodComplexType,
            ConfigFile configFile) throws Exception {
        RelativePeriod defaultRelPeriod = new RelativePeriod(-1 * SimpleEquidistantTimeStep.DAY.getMaximumStepMillis(),
                0);
        if (relativePeriodComplexType != null) {
            defaultRelPeriod = nl.ixvodex.fews.common.config.CastorUtils.createRelativePeriodFromCastor(relativePeriodComplexType,
                    "relativePeriod",
                    defaultRelPeriod,
                    configFile);
        }
        return defaultRelPeriod;
    }

    /**
     * this method will check if the forecast make use of special task settings, like forecastLength and stateSelection
     * attributes. If so these will be used to adjust the period
     *
     * @param taskRunDescriptor taskrun descriptor
     * @param relativePeriod    default configured relative period
     * @return relative period with possible adjusted values
     */
    public static RelativePeriod getRelativePeriod(final TaskRunDescriptor taskRunDescriptor, final RelativePeriod relativePeriod) {
        RelativePeriod relativePeriodLocal = relativePeriod;
        TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        // Long.MIN_VALUE means no forecast length was configured. Otherwise the configured length
        // replaces the end and the start is kept.
        if (taskProperties.getForecastLength() != Long.MIN_VALUE) {
            relativePeriodLocal = new RelativePeriod(relativePeriod.getRelativeStartTime(), taskProperties.getForecastLength());
        }

        if (taskProperties.getStateSelection() != ModuleInstanceStateSelection.NONE) {
            final long earliestStateTime = taskRunDescriptor.getTime0() + taskProperties.getStateSelection().getEarliestRelativeStateTime();
            // Example: an earliest state two days before time zero gives a start of -172800000 ms.
            // A later state time (the workflow runner's cold state at time zero) keeps the configured
            // start. The end set just above is kept.
            final long relativeStateTime = earliestStateTime - taskRunDescriptor.getTime0();
            relativePeriodLocal = new RelativePeriod(Math.min(relativeStateTime, relativePeriodLocal.getRelativeStartTime()), relativePeriodLocal.getRelativeEndTime());
        }
        return relativePeriodLocal;
    }

    /**
     * Checks that the number of netcdf files in the export folder matches the metadata and that every netcdf file
     * referenced in the metadata exists.
     *
     * @param exportFolder   export folder
     * @param subFolder      optional folder within the export folder that contains the netcdf files
     * @param netcdfMetaData netcdf metadata
     * @throws Exception when the metadata does not match the exported files
     */
    public static void verifyMetaDataFile(File exportFolder, String subFolder, NetcdfMetaData netcdfMetaData) throws Exception {
        File netcdfFolder = subFolder != null ? new File(exportFolder, subFolder) : exportFolder;
        String[] netcdfFileNames = netcdfFolder.list((dir, name) -> name.endsWith("nc"));
        Set<String> netcdfFiles = new HashSet<>();
        if (netcdfFileNames != null) {
            Collections.addAll(netcdfFiles, netcdfFileNames);
        }

        // The count check runs before the existence check. Any file ending in "nc" is counted, not
        // only ".nc".
        if (netcdfMetaData.netcdfFileCount() != netcdfFiles.size()) {
            throw new Exception("An error occurred while exporting data to the archive");
        }

        for (int index = 0; index < netcdfMetaData.netcdfFileCount(); index++) {
            // URLs are resolved against the export folder, not the subfolder, so they must include
            // the subfolder path.
            File netcdfFile = new File(exportFolder, netcdfMetaData.getNetcdf(index).getUrl());
            if (!netcdfFile.exists()) {
                throw new Exception("The netcdf file " + netcdfFile + " is referenced in the metadata file, but does not exists at " + netcdfFile.getAbsolutePath());
            }
        }
    }

    /**
     * Imports the exported netcdf files into a temporary local datastore and compares the data with the original data.
     *
     * @param taskRunDescriptor  taskrun descriptor
     * @param workflowDescriptor workflow descriptor
     * @param netcdfWriters      writers that exported the files
     * @param originalView       view used to export the data
     * @throws Exception when the verification fails
     */
    public static void verifyExportedNetcdfFiles(final TaskRunDescriptor taskRunDescriptor, final WorkflowDescriptor workflowDescriptor,
                                                 final NetcdfWriters netcdfWriters, final TimeSeriesView originalView) throws Exception {
        // Nothing was exported, so no temporary database is created.
        if (!netcdfWriters.isAnySeriesExported()) {
            return;
        }

        // The temporary directory only supplies a unique path. It is deleted again before Derby
        // creates it.
        File verificationDir = Files.createTempDirectory("verification").toFile();
        ExtendedDataSource dataSource = null;
        DataStore dataStore = null;
        try {
            // the derby database creates the directory itself
            FileUtils.deleteIfExists(verificationDir);
            dataSource = new DerbyExtendedDataSource.Builder().setDir(verificationDir).setCreateIfNotExist(true).create();
            // The tables of a local data store, from its schema script (DataStore allows a
            // second instance next to the running one).
            ExtendedConnection connection = dataSource.getConnection();
            try {
                new SqlScript("local_master_datastore_isosql99.sql").execute(connection);
            } finally {
                connection.close();
            }
            File localDataStoreDir = new File(verificationDir, "localDataStore");
            localDataStoreDir.mkdirs();
            dataStore = new DataStore(null, localDataStoreDir, null, dataSource, localDataStoreDir);
            dataStore.refresh();

            TaskProperties taskProperties = new TaskProperties(workflowDescriptor, taskRunDescriptor.getTime0());
            SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.SSD);
            TimeSeriesView importedView = dataStore.createTimeSeriesView(dataStore.getRuns().getTaskRunDescriptors()
                    .addArchivedIfAbsent(systemActivityDescriptor.getId(), SystemActivityType.ARCHIVE_INTEGRATION, taskProperties,
                            taskRunDescriptor.getTime0()).getSystemActivityDescriptor(), System.currentTimeMillis());
            // The period is overruled to any time so that re-imported values outside the normal
            // view period are still read back.
            importedView.setOverruleViewPeriodAlways(true);
            importedView.setOverrulingViewPeriod(Period.ANY_TIME);

            NetcdfArchiveFileImporter importer = new NetcdfArchiveFileImporter(dataStore, importedView, false, dataStore.getConfig().unmarshalRegionConfig());
            importer.setVerificationMode(true);
            for (Map.Entry<File, Set<FewsTimeSeriesHeader>> entry : netcdfWriters.getExportedHeaders().entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                log.info("Verifying file " + entry.getKey());
                // Null location metadata and a null export period are passed. The period only
                // appears in log messages.
                if (!verifyExportedNetcdfFile(null, null, originalView, importedView, importer, entry.getValue(), entry.getKey())) {
                    throw new Exception("Verification failed for netcdf file " + entry.getKey());
                }
            }
        } finally {
            // The data store reads its configurations from its data source when it closes, so
            // it is closed first.
            if (dataStore != null) {
                dataStore.close();
            }
            if (dataSource != null) {
                dataSource.close();
            }
            FileUtils.deleteIfExists(verificationDir);
        }
    }

    /**
     * create a list of periods of one month each
     *
     * @param period period that should be split in a list of smaller periods
     * @return list of periods
     */
    public static Period[] createMonthPeriods(final Period period) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(period.getStartTime());
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        ArrayList<Period> periods = new ArrayList<Period>();
        // A month is emitted only when its first instant plus 31 days still lies before the period
        // end, so a trailing month that is cut short by the end time is never emitted. The
        // candidate start is the first day of the start month at midnight in GMT.
        while (cal.getTime().getTime() + (SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() * 31) < period.getEndTime()) {
            long start = cal.getTime().getTime();
            cal.add(Calendar.MONTH, 1);
            long end = cal.getTime().getTime();
            // The calendar has already moved one month on, so continue still advances the loop. A
            // month ending after the current time is skipped with a warning rather than ending the
            // loop.
            if (cal.getTime().getTime() > System.currentTimeMillis()) {
                log.warn("You cannot amalgamate a current month, please change your configuration settings");
                continue;
            }
            // The end is end - 1 so that consecutive months touch but never share a millisecond.
            periods.add(new Period(start, end - 1));
        }
        return periods.toArray(new Period[periods.size()]);
    }

    public static Period[] createDailyExportPeriod(final TaskRunDescriptor taskRunDescriptor, final RelativePeriod relativePeriod) throws Exception {
        Period exportPeriod = relativePeriod.getPeriod(taskRunDescriptor.getTime0());
        long startTime = exportPeriod.getStartTime();
        // Both bounds are moved back to the previous day boundary, so a partial first day is
        // included and a partial last day is excluded.
        if (!SimpleEquidistantTimeStep.DAY.isValidTime(exportPeriod.getStartTime())) {
            startTime = SimpleEquidistantTimeStep.DAY.previousTime(exportPeriod.getStartTime());
        }
        long endTime = exportPeriod.getEndTime();
        if (!SimpleEquidistantTimeStep.DAY.isValidTime(endTime)) {
            endTime = SimpleEquidistantTimeStep.DAY.previousTime(endTime);
        }

        if (endTime < startTime) {
            throw new Exception("the starttime cannot be later than the endtime");
        }

        // The integer division drops any remainder. With start and end snapped to day boundaries
        // three days apart, this gives 3 periods of 86400000 - 1 ms each. Equal start and end give
        // an empty array.
        int numberOfDays = (int) ((endTime - startTime) / SimpleEquidistantTimeStep.DAY.getMaximumStepMillis());

        Period[] dates = new Period[numberOfDays];

        long start = startTime;
        for (int index = 0; index < numberOfDays; index++) {
            dates[index] = new Period(start, start + SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() - 1);
            start += SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
        }

        return dates;
    }

    /**
     * add a product to the export folder and to the products metadata
     *
     * @param exportFolder     location where product will be exported to
     * @param productsMetaData metadata
     * @param productFile      product which should be added
     * @param deletefile       delete the original product file after copying
     * @throws IOException copying the product failed
     */
    public static void exportFileToArchive(File exportFolder, ProductsMetaData productsMetaData, File productFile, boolean deletefile) throws IOException {
        // The copy keeps the product's file name, and the metadata records the copy rather than
        // the source.
        File archiveFile = new File(exportFolder, productFile.getName());
        FileUtils.copy(productFile, archiveFile);
        productsMetaData.addProduct(archiveFile);
        // A failed delete is only logged, so the product stays both in place and in the archive.
        if (deletefile && !productFile.delete()) {
            log.error("it was not possible to delete product:" + productFile);
        }
    }

    /**
     * The tolerance grows with magnitude. Negative values and values up to 10 all get 0.0005.
     */
    private static float getFloatPrecision(float value) {
        if (value > 1000) {
            return 0.5f;
        }

        if (value > 100) {
            return 0.05f;
        }

        if (value > 10) {
            return 0.005f;
        }

        if (value > 1) {
            return 0.0005f;
        }
        return 0.0005f;
    }

    /**
     * Only the reliability class is compared, so two flags of the same class with different
     * underlying bytes still match.
     */
    private static boolean verifyFlag(Flag flag1, Flag flag2) {
        if (flag1.isReliable() && flag2.isReliable()) {
            return true;
        } else if (flag1.isDoubtful() && flag2.isDoubtful()) {
            return true;
        } else if (flag1.isUnreliable() && flag2.isUnreliable()) {
            return true;
        }

        return false;
    }

    private static boolean verifyValue(final float original, final float newValue, final float coverageValue) {
        // Two NaNs count as equal. One NaN against a number fails, because the final abs
        // comparison with NaN is false.
        if (Float.isNaN(original) && Float.isNaN(newValue)) {
            return true;
        }

        if (original == newValue) {
            return true;
        }

        float valueResolution = coverageValue;

        float precision1 = getFloatPrecision(original);
        float precision2 = getFloatPrecision(newValue);
        // Example: original 150.0 and new 150.04 give a tolerance of 0.05. With a parameter
        // resolution of 0.01 the larger 0.05 is used, and 0.04 < 0.05 passes.
        float tolerance = (precision1 > precision2) ? precision1 : precision2;
        if (tolerance > valueResolution || Float.isNaN(valueResolution)) {
            valueResolution = tolerance;
        }

        // The comparison is strict, so a difference exactly equal to the resolution fails.
        return Math.abs(original - newValue) < valueResolution;
    }

    private static TimeSeriesArray getMatchingSet(final TimeSeriesArray originalSeries, final TimeSeriesArrays newTimeSeriesArrays) {

        FewsTimeSeriesHeader originalHeader = (FewsTimeSeriesHeader) originalSeries.getHeader();
        for (int index = 0; index < newTimeSeriesArrays.size(); index++) {
            FewsTimeSeriesHeader tmpHeader = (FewsTimeSeriesHeader) newTimeSeriesArrays.get(index).getHeader();
            if (originalHeader.getLocationId().equals(tmpHeader.getLocationId())
                    && originalHeader.getEnsembleId().equals(tmpHeader.getEnsembleId())
                    && originalHeader.getEnsembleMemberId().equals(tmpHeader.getEnsembleMemberId())
                    && originalHeader.getTimeStep().equals(tmpHeader.getTimeStep())
                    && originalHeader.getParameter().getId().equals(tmpHeader.getParameter().getId())
                    && originalHeader.getAggregationPeriod().equals(tmpHeader.getAggregationPeriod())
                    && originalHeader.getModuleInstanceId().equals(tmpHeader.getModuleInstanceId())
                    && compareQualifierSet(originalHeader.getQualifierSet(), tmpHeader.getQualifierSet())) {
                return newTimeSeriesArrays.get(index);
            }
        }

        return null;
    }

    private static boolean compareQualifierSet(QualifierSet qualifiers1, QualifierSet qualifiers2) {

        // When both sets have a null id they match without their members being compared.
        if (qualifiers1.getId() == null && qualifiers2.getId() == null) {
            return true;
        }

        if (qualifiers1.size() != qualifiers2.size()) {
            return false;
        }

        Set<String> supQualifiers = new HashSet<String>();
        Set<String> subQualfiers = new HashSet<String>();
        for (int index2 = 0; index2 < qualifiers1.size(); index2++) {
            supQualifiers.add(qualifiers1.get(index2).getId());
        }

        for (int index2 = 0; index2 < qualifiers2.size(); index2++) {
            subQualfiers.add(qualifiers2.get(index2).getId());
        }

        // Sizes are equal here, so an empty difference means both id sets hold the same ids,
        // provided neither side contains duplicate ids.
        supQualifiers.removeAll(subQualfiers);
        return supQualifiers.isEmpty();
    }

    private static boolean isGrid(Set<FewsTimeSeriesHeader> headers) {
        boolean grid = false;
        for (FewsTimeSeriesHeader header : headers) {
            // Each header overwrites the result, so the value type of the last header iterated
            // decides how the whole file is imported.
            grid = !header.getTimeSeriesSet().getValueType().isScalarOrSample();
        }
        return grid;
    }

    /**
     * Verify timeseries exported to netcdf
     *
     * @param locationMetaDataPerLocation location metadata used by the import, may be null
     * @param exportPeriod                The actual exported period
     * @param originalView                View used to export the data
     * @param importedView                View used for validation, the data is imported into this view again
     * @param importer                    netcdf importer
     * @param exportedSeries              list of exported series
     * @param exportedFile                netcdf file FILE{@link File}
     * @return true when the data in the files matches
     * @throws Exception importing or reading the exported data failed
     */
    public static boolean verifyExportedNetcdfFile(final Map<String, LocationMetaData> locationMetaDataPerLocation, final Period exportPeriod, TimeSeriesView originalView, TimeSeriesView importedView, final NetcdfArchiveFileImporter importer,
                                                   final Set<FewsTimeSeriesHeader> exportedSeries, final File exportedFile) throws Exception {

        if (exportedSeries.isEmpty()) {
            return true;
        }

        // Files with domain parameters are accepted without any comparison.
        if (containsDomainParameters(exportedSeries)) {
            return true;
        }

        boolean grid = isGrid(exportedSeries);
        importer.importNetcdfFile(exportedFile, grid ? ValueType.GRID : ValueType.SCALAR, Period.ANY_TIME, null, null, null, locationMetaDataPerLocation);
        TimeSeriesArrays newTimeSeriesArrays = importedView.read(new TimeSeriesSets(importer.getImportedTimeSeriesSets().get(exportedFile.getName())));

        for (FewsTimeSeriesHeader header : exportedSeries) {
            TimeSeriesArray seriesArray = originalView.read(header);
            // Series with no values and series with no imported counterpart are skipped and do not
            // fail the check.
            if (seriesArray.isCompletelyMissing()) {
                continue;
            }

            // A match requires location, ensemble, ensemble member, time step, parameter,
            // aggregation period, module instance and qualifiers to be equal.
            TimeSeriesArray tmpSet = getMatchingSet(seriesArray, newTimeSeriesArrays);
            if (tmpSet == null) {
                continue;
            }

            for (int valueIndex = 0; valueIndex < seriesArray.size(); valueIndex++) {
                long originalTime = seriesArray.getTime(valueIndex);
                int oldIndex = tmpSet.indexOfTime(originalTime);
                if (grid) {
                    // The compare helpers return true on a mismatch, so a true result here means
                    // verification fails.
                    if (compareCoverage(exportPeriod, exportedFile, seriesArray, seriesArray.getCoverage(valueIndex), originalTime, oldIndex == -1 ? null : tmpSet.getCoverage(oldIndex)))
                        return false;
                } else {
                    float value = seriesArray.getValue(valueIndex);
                    // A regular series may omit missing values in the file, so a time absent from
                    // the imported series is accepted when the original value is NaN.
                    if (oldIndex == -1 && Float.isNaN(value) && seriesArray.getHeader().getTimeStep().isRegular()) {
                        continue;
                    } else if (oldIndex == -1) {
                        log.error("Time check failed for file " + exportedFile.getAbsolutePath() + " and period " + exportPeriod + " at time " + new Date(originalTime) + " time not found in new file, value in old file " + value);
                        return false;
                    } else if (Float.isNaN(tmpSet.getValue(oldIndex)) && Float.isNaN(value)) {
                        continue;
                    }

                    if (compareValue(exportPeriod, exportedFile, seriesArray, value, originalTime, tmpSet.getValue(oldIndex)))
                        return false;
                    if (compareFlags(exportPeriod, exportedFile, seriesArray, tmpSet, valueIndex, originalTime, oldIndex))
                        return false;
                    if (compareComments(exportPeriod, exportedFile, seriesArray, tmpSet, valueIndex, originalTime, oldIndex))
                        return false;
                }


            }
        }
        return true;
    }

    private static boolean containsDomainParameters(Set<FewsTimeSeriesHeader> headers) {
        for (FewsTimeSeriesHeader header : headers) {
            if (!header.getDomainParameters().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean compareCoverage(final Period exportPeriod, final File exportedFile, final TimeSeriesArray seriesArray, Coverage coverage, final long originalTime, Coverage tmpCoverage) throws IOException {
        // Coverages are compared only when both are non-empty. Any other combination counts as a
        // match.
        if (coverage == null) {
            return false;
        }
        boolean oldCoverageIsEmpty = coverage == null || coverage.isCompletelyMissing();
        boolean newCoverageIsEmpty = tmpCoverage == null || tmpCoverage.isCompletelyMissing();

        if (!oldCoverageIsEmpty && !newCoverageIsEmpty) {
            float[] inputData = new float[coverage.getGeometry().size()];
            float[] outputData = new float[tmpCoverage.getGeometry().size()];
            coverage.read(inputData);
            tmpCoverage.read(outputData);
            // Cells are compared by position, so both coverages are expected to share the same
            // geometry order.
            for (int oldIndex = 0; oldIndex < inputData.length; oldIndex++) {
                if (compareValue(exportPeriod, exportedFile, seriesArray, inputData[oldIndex], originalTime, outputData[oldIndex]))
                    return true;
            }
        } else {
            return false;
        }
        return false;
    }

    private static boolean compareValue(final Period exportPeriod, final File exportedFile, final TimeSeriesArray seriesArray, float value, final long originalTime, final float newValue) {
        if (!verifyValue(newValue, value, ((FewsTimeSeriesHeader) seriesArray.getHeader()).getParameter().getValueResolution())) {
            log.error("Value check failed for file " + exportedFile.getAbsolutePath() + " and period " + exportPeriod + " at time " + new Date(originalTime) + " value in new file " + newValue + " value in old file " + value);
            return true;
        }
        return false;
    }

    private static boolean compareComments(final Period exportPeriod, final File exportedFile, final TimeSeriesArray seriesArray, final TimeSeriesArray tmpSet, final int valueIndex, final long originalTime, final int oldIndex) {
        String oldComment = tmpSet.getComment(oldIndex);
        String newComment = seriesArray.getComment(valueIndex);
        if (!TextUtils.equals(oldComment, newComment)) {
            log.error("Comment check failed for file " + exportedFile.getAbsolutePath() + " and period " + exportPeriod + " at time " + new Date(originalTime) + " comment in new file " + oldComment + " comment in old file " + newComment);
            return true;
        }
        return false;
    }

    private static boolean compareFlags(final Period exportPeriod, final File exportedFile, final TimeSeriesArray seriesArray, final TimeSeriesArray tmpSet, final int valueIndex, final long originalTime, final int oldIndex) {
        byte oldFlag = tmpSet.getFlag(oldIndex);
        byte newFlag = seriesArray.getFlag(valueIndex);
        if (!verifyFlag(Flag.get(oldFlag), Flag.get(newFlag))) {
            log.error("Flag check failed for file " + exportedFile.getAbsolutePath() + " and period " + exportPeriod + " at time " + new Date(originalTime) + " value in new file " + tmpSet.getFlag(oldIndex) + " value in old file " + seriesArray.getFlag(valueIndex));
            return true;
        }
        return false;
    }
}

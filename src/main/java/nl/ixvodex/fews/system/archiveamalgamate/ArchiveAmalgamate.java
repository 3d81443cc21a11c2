/*
 * Merges the short observed netCDF datasets of an archive into one dataset per requested area and
 * period. For each period, catalogue records from the supplied query point to netCDF files, which
 * are imported into a temporary Derby-backed data store. The data is then exported through
 * NetcdfWriter into an "observed" folder two levels above the daily folders. The result is
 * re-imported into a second temporary store and compared with the first. Only after export and
 * verification both succeed are the merged daily files zipped with their metaData.xml into
 * backup.zip, deleted, and the metaData.xml rewritten. Per-period state travels in maps keyed by
 * netCDF file name and in a map from each daily folder to its files.
 */
package nl.ixvodex.fews.system.archiveamalgamate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.netcdf.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.netcdf.ThresholdCrossings;
import nl.ixvodex.archive.util.metadata.observed.MetaDataReader;
import nl.ixvodex.archive.util.metadata.observed.MetaDataWriter;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaData;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.archive.NetcdfMetaDataComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ExportMetadata;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.GeneralArchiveSettings;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriter;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.TimeSeriesSetKey;
import nl.ixvodex.fews.system.data.config.idmap.AmalgamateIdMap;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.jdbc.derby.DerbyExtendedDataSource;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.MetaDataObserved;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.LocationMetaData;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.NetcdfArchiveFileImporter;
import nl.ixvodex.netcdf.NetcdfUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.SqlScript;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public class ArchiveAmalgamate {
    private static final Logger log = LogManager.getLogger();
    /**
     * Progress text replaced at each stage of a run; after amalgamate returns it reads "finished
     * amalgamate" whatever the outcome.
     */
    private String status = "idle";
    private FastDateFormat format = FastDateFormat.getInstance("dd", TimeZoneUtils.GMT, Locale.US, null);

    public String getStatus() {
        return status;
    }

    /**
     * Runs the whole merge. Two temporary stores are built once and shared by every area and
     * period in monthMap, and are closed and deleted at the end. Errors are logged rather than
     * thrown, so callers learn of failure only from the log.
     */
    public void amalgamate(final BiFunction<Period, String, ArrayList<ObservedMetaDataRecord>, Exception> observedQuery, final String archiveDir, boolean force,
            final Map<String, Period[]> monthMap, final RegionParameters parameters) throws IOException, DataStoreException, SQLException {
        status = "started";
        // One directory backs the store used for import and export, the other the store used for
        // verification.
        File tempDir = Files.createTempDirectory("org").toFile();
        File verificationDir = Files.createTempDirectory("verification").toFile();
        DataStore tempDatastore = null;
        ExtendedDataSource tempDataSource = null;
        DataStore verificationDatastore = null;
        ExtendedDataSource verificationDataSource = null;
        try {
            // The fresh directories are removed again so that the Derby builder, with
            // createIfNotExist set, creates the database directory itself.
            FileUtils.deleteIfExists(tempDir);
            FileUtils.deleteIfExists(verificationDir);
            tempDataSource = new DerbyExtendedDataSource.Builder()
                    .setDir(tempDir)
                    .setConnectionCount(10)
                    .setAllowEventDispatchThreadConnection(false)
                    .setCreateIfNotExist(true).create();

            verificationDataSource = new DerbyExtendedDataSource.Builder()
                    .setDir(verificationDir)
                    .setConnectionCount(10)
                    .setAllowEventDispatchThreadConnection(false)
                    .setCreateIfNotExist(true).create();


            // Both databases need the local store tables before a DataStore is opened on them.
            createLocalSchema(tempDataSource);
            createLocalSchema(verificationDataSource);
            // Two DataStore instances exist at the same time, one for import/export and one for
            // verification (DataStore allows several instances).
            File file = new File(verificationDir, "localDataStore");
            file.mkdirs();
            verificationDatastore = new DataStore(null, file, null, verificationDataSource, file);
            verificationDatastore.refresh();

            File file2 = new File(tempDir, "localDataStore");
            file2.mkdirs();
            tempDatastore = new DataStore(null, file2, null, tempDataSource, file2);
            tempDatastore.refresh();
            // Parameters from the caller are registered first, so files whose parameters are
            // already known keep the caller's name and value resolution.
            addRegionParameters(parameters, tempDatastore);
            // The try block encloses this loop, so an exception in any period ends the run and
            // skips all later periods. A period that merely returns early lets the loop go on.
            for (Map.Entry<String, Period[]> entry : monthMap.entrySet()) {
                String areaId = entry.getKey();
                for (Period period : entry.getValue()) {
                    status = "running amalgamate for period:" + period + " area id:";
                    amalgamateSinglePeriod(observedQuery, areaId, tempDatastore, verificationDatastore, archiveDir, period, force);
                }
            }
        } catch (ThreadDeath | Interruption e) {
            log.error("An error occured in the amalgamate task", e);
        } catch (Throwable e) {
            log.error("Error while trying to amalgamate observed data", e);
        } finally {
            // Data stores are closed before their data sources, and the directories are deleted
            // only after both are closed.
            status = "cleaning up temporary databases";
            if (tempDatastore != null) {
                tempDatastore.close();
            }
            if (verificationDatastore != null) {
                verificationDatastore.close();
            }
            if (tempDataSource != null) {
                tempDataSource.close();
            }
            if (verificationDataSource != null) {
                verificationDataSource.close();
            }
            FileUtils.delete(verificationDir);
            FileUtils.delete(tempDir);
            status = "finished amalgamate";
        }
    }

    /**
     * The tables of a local data store, from the schema script of the local store (as the data
     * store creates them).
     */
    private static void createLocalSchema(ExtendedDataSource dataSource) throws Exception {
        ExtendedConnection connection = dataSource.getConnection();
        try {
            new SqlScript("local_master_datastore_isosql99.sql").execute(connection);
        } finally {
            connection.close();
        }
    }

    /**
     * Adds each caller parameter missing from the store's region config as a temporary parameter
     * with the same id, name and value resolution. A null list adds nothing.
     */
    private static void addRegionParameters(RegionParameters regionParameters, DataStore dataStore) {
        if (regionParameters == null) {
            return;
        }

        final RegionParameters parameters = dataStore.getConfig().unmarshalRegionConfig().getParameters();
        for (int i = 0; i < regionParameters.size(); i++) {
            final Parameter parameter = regionParameters.get(i);
            if (parameters.get(parameter.getId()) == null) {
                parameters.createTemporaryParameterBuilder()
                        .setId(parameter.getId())
                        .setName(parameter.getName())
                        .setValueResolution(parameter.getValueResolution())
                        .build();
            }
        }
    }

    /**
     * Merges one area and period. Steps are query, import, choose the output folder, sync
     * parameters, export, verify, then back up and rewrite metadata. Each step that reports false
     * stops the period before any daily file is touched.
     */
    private void amalgamateSinglePeriod(BiFunction<Period, String, ArrayList<ObservedMetaDataRecord>, Exception> observedQuery,
                                        String area,
                                        DataStore tempDatastore,
                                        DataStore verificationDatastore,
                                        String archiveDir,
                                        Period period,
                                        boolean force) throws Exception {
        status = "running amalgamate for period:" + period + " and area " + area;
        log.info("Starting amalgamate for period:" + period + " area:" + area);
        //query the database for the metadata
        Period period1 = new Period(period.getStartTime(), period.getEndTime());
        ArrayList<ObservedMetaDataRecord> records = observedQuery.apply(period1, area);
        // With fewer than two datasets in the period there is nothing to merge.
        if (records == null || records.size() < 2) {
            log.info("No data sets were found which should be amalgated");
            return;
        }

        // A new session and view on the temporary store are created for each period; the importer
        // writes through this view.
        SystemActivityDescriptor sessionDescriptor = tempDatastore.getRuns().getSystemActivityDescriptors().addSASession();
        TimeSeriesView timeSeriesView = createTimeSeriesView(tempDatastore, period.getStartTime(), sessionDescriptor);
        NetcdfArchiveFileImporter netcdfImporter = new NetcdfArchiveFileImporter(tempDatastore, timeSeriesView, false, tempDatastore.getConfig().getDefaultRegionConfig());
        Map<String, MetaDataObserved> metaDataObservedMap = new HashMap<>();
        Map<File, Set<File>> dailyFiles = new HashMap<>();
        Set<File> skippedFolderSet = new HashSet<>();
        try {
            // archiveDir is passed here, so the importer resolves catalogue paths relative to the
            // archive directory.
            boolean imported = importSingleDataSet(tempDatastore, archiveDir, records, netcdfImporter, metaDataObservedMap, force, dailyFiles, skippedFolderSet);
            status = "finished importing dataset for period " + period + " and area " + area;
            if (!imported) {
                return;
            }
        } catch (Exception e) {
            // Wrapping in an unchecked exception lets it reach the catch in amalgamate, which ends
            // the whole run.
            throw new RuntimeException(e);
        }

        // Throws if the daily folders do not share one grandparent.
        File observedFolder = getOutputFolder(period, dailyFiles, skippedFolderSet);
        // The view is limited to exactly this period, so the export writes only the requested
        // period's data.
        timeSeriesView.setOverruleViewPeriodAlways(true);
        timeSeriesView.setOverrulingViewPeriod(new Period(period.getStartTime(), period.getEndTime()));

        status = "starting export to output folder:" + observedFolder;
        // Parameters created in the temporary store while reading the files are copied into the
        // verification store by id and value resolution, so the re-import rounds values the same
        // way.
        final RegionParameters verificationParameters = verificationDatastore.getConfig().unmarshalRegionConfig().getParameters();
        //based on the netcdf contents a temporary database is filled with all data objects which are need to be exported
        //the region config of the temporary datastore and the verification datastore are then synced in order to make
        //sure that the correct value resolution will be saved.
        tempDatastore.getConfig().unmarshalRegionConfig().getParameters()
                .forEach(i -> {
                    final Parameter parameter = i;
                    if (verificationParameters.get(parameter.getId()) != null) {
                        return;
                    }
                    verificationParameters.createTemporaryParameterBuilder()
                            .setId(parameter.getId())
                            .setValueResolution(parameter.getValueResolution()).build();
                });

        Set<String> exportedFiles = new HashSet<>();
        // Arguments bind by position: archiveDir fills the parameter named currentArea, period
        // fills relevantTimePeriod, and area fills the parameter named archiveDir.
        if (!exportDataToMonthlyDataSet(exportedFiles, archiveDir, period, area, timeSeriesView, netcdfImporter, observedFolder, metaDataObservedMap, tempDatastore.getConfig().unmarshalRegionConfig(), force)) {
            return;
        }

        status = "start verifying the amalgamate";
        // On failure the exported files are removed and the daily datasets stay as they were.
        if (!verifyAmalgamate(exportedFiles, tempDatastore, verificationDatastore, period, timeSeriesView, netcdfImporter, metaDataObservedMap, observedFolder)) {
            return;
        }

        status = "starting backup process";
        // Order matters. The backup deletes the merged daily netCDF files, and
        // createNewMetaDataFiles then drops entries whose files no longer exist.
        backupDailyDataSets(dailyFiles, exportedFiles);
        createNewMetaDataFiles(dailyFiles);
        status = "finished";
    }

    /**
     * Derives the output folder from the daily folders not marked as skipped. For a daily folder
     * A/B/C the result is A/observed, and every other such folder must also have A as grandparent.
     */
    private static File getOutputFolder(Period period, Map<File, Set<File>> dailyFiles, Set<File> skippedFolderSet) {
        File outputFolder = null;
        for (File dailyFileFolder : dailyFiles.keySet()) {
            if (skippedFolderSet.contains(dailyFileFolder)) {
                continue;
            }
            if (outputFolder == null) {
                outputFolder = dailyFileFolder.getParentFile().getParentFile();
            }

            if (!outputFolder.equals(dailyFileFolder.getParentFile().getParentFile())) {
                //if you get this error is possible that the folder structure is different than expected for example
                //YEAR -> MONTH -> OBSERVED -> netcdf files etc...
                //YEAR -> MONTH -> DAY -> OBSERVED -> netcdf files etc..
                //if the structure is not of the 1st type this error will always be thrown
                log.error("This folder structure is not supported! Two possible output folders were detected!" + outputFolder + " and " + dailyFileFolder.getParentFile().getParentFile());
                dailyFiles.forEach((folder, files) -> {
                    StringBuilder stringBuilder = new StringBuilder(100);
                    files.forEach(i -> stringBuilder.append(i.getName() + " "));
                    log.error("The folder:" + folder + " was read, this folder contained the following files:" + stringBuilder);
                });
                // Before throwing, every read folder and its file names are logged to show the
                // layout found.
                throw new RuntimeException("The directory structure found in the archive is not supported!");
            }
        }
        // If every folder was skipped, outputFolder is still null and this yields the relative
        // path "observed".
        return new File(outputFolder, "observed");
    }

    /**
     * Runs the verification and, if it fails, deletes the top-level entries of the output folder
     * so that no partial merge is left behind.
     */
    private static boolean verifyAmalgamate(Set<String> exportedFileNames,
                                            DataStore tempDatastore,
                                            DataStore verificationDatastore,
                                            Period relevantPeriod,
                                            TimeSeriesView timeSeriesView,
                                            NetcdfArchiveFileImporter netcdfImporter,
                                            Map<String, MetaDataObserved> metaDataObservedMap,
                                            File observedFolder) throws Exception {
        if (!verifyAmalgamate(exportedFileNames, metaDataObservedMap, tempDatastore, verificationDatastore, relevantPeriod, netcdfImporter, observedFolder, timeSeriesView)) {
            File[] files = observedFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    Files.delete(file.toPath());
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Re-imports each exported file into the verification store and compares it with the data in
     * the temporary store over the same period.
     */
    private static boolean verifyAmalgamate(Set<String> exportedFileNames,
                                            Map<String, MetaDataObserved> metaDataObservedMap,
                                            DataStore tempDatastore,
                                            DataStore verificationDatastore,
                                            Period firstRelevantPeriod,
                                            NetcdfArchiveFileImporter netcdfImporter,
                                            File observedFolder,
                                            TimeSeriesView timeSeriesView) throws Exception {

        SystemActivityDescriptor verificationSessionDescriptor = verificationDatastore.getRuns().getSystemActivityDescriptors().addSASession();
        TimeSeriesView verificationTimeSeriesView = createTimeSeriesView(verificationDatastore, firstRelevantPeriod.getStartTime(), verificationSessionDescriptor);
        // The verification view drops duplicate series and, like the export view, is limited to
        // the period.
        verificationTimeSeriesView.setRemoveDuplicateTimeSeries(true);
        verificationTimeSeriesView.setOverruleViewPeriodAlways(true);
        verificationTimeSeriesView.setOverrulingViewPeriod(new Period(firstRelevantPeriod.getStartTime(), firstRelevantPeriod.getEndTime()));
        NetcdfArchiveFileImporter verificationNetcdfImporter = new NetcdfArchiveFileImporter(verificationDatastore, verificationTimeSeriesView, false, verificationDatastore.getConfig().getDefaultRegionConfig());
        verificationNetcdfImporter.setVerificationMode(true);
        Map<String, Set<TimeSeriesSet>> importedDatasets = netcdfImporter.getImportedTimeSeriesSets();
        Map<File, Set<TimeSeriesSet>> exportMap = new HashMap<>();
        // Imported file names are mapped to files of the same name in the output folder, where the
        // export wrote them.
        importedDatasets.forEach((s, dataset) -> exportMap.put(new File(observedFolder, s), dataset));

        for (Map.Entry<File, Set<TimeSeriesSet>> entry : exportMap.entrySet()) {
            // Files that were not exported, because all their locations were already covered by
            // another file, are not checked.
            if (!exportedFileNames.contains(entry.getKey().getName())) {
                continue;
            }
            log.info("Verifying file " + entry.getKey());
            Set<FewsTimeSeriesHeader> headers = new HashSet<>();
            for (TimeSeriesSet timeSeriesSet : entry.getValue()) {
                // Headers come from the temporary store's view, so they describe the expected
                // series that the exported file should reproduce.
                headers.add(timeSeriesView.createTimeSeriesHeader(timeSeriesSet));
            }
            // The first file that fails verification fails the whole period; the remaining files
            // are not checked.
            if (!ArchiveExportUtils.verifyExportedNetcdfFile(metaDataObservedMap.get(entry.getKey().getName()).getLocationInfos(), firstRelevantPeriod, timeSeriesView, verificationTimeSeriesView, verificationNetcdfImporter, headers, entry.getKey())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Rewrites metaData.xml in each daily folder so that it lists only the netCDF files still on
     * disk. A folder whose files were all merged keeps no metaData.xml, since its copy is in
     * backup.zip.
     */
    private static void createNewMetaDataFiles(Map<File, Set<File>> allSubFiles) throws IOException {
        for (File folder : allSubFiles.keySet()) {
            File metaDataFile = new File(folder, "metaData.xml");
            final NetcdfMetaDataComplexType metaData;
            try (BufferedReader reader = new BufferedReader(new FileReader(metaDataFile))) {
                metaData = ArchiveCastorUtils.unmarshal(reader, metaDataFile.getPath(), NetcdfMetaDataComplexType.class);
            }
            // The old file is deleted before entries are pruned. If no entry survives, nothing is
            // written back.
            if (!metaDataFile.delete()) {
                throw new RuntimeException("Error when trying to delete metadata file!");
            }
            // Iterating from the last index down means a removal never shifts an entry that has
            // not yet been checked.
            for (int i = metaData.getNetcdfCount() - 1; i >= 0; i--) {
                String relativeNetcdfFile = metaData.getNetcdf(i).getRelativeFilePath();
                File netcdfFile = new File(folder, relativeNetcdfFile);
                if (!netcdfFile.exists()) {
                    metaData.removeNetcdf(metaData.getNetcdf(i));
                }
            }

            if (metaData.getNetcdfCount() == 0) {
                continue;
            }

            try (BufferedWriter outputStream = new BufferedWriter(new FileWriter(metaDataFile))) {
                ArchiveCastorUtils.marshal(outputStream, metaDataFile.getPath(), metaData, "netcdfMetaData", "netcdfMetaData.xsd");
            }
        }
    }

    /**
     * For each daily folder, zips the files that were exported together with metaData.xml into
     * backup.zip in that folder, then deletes those netCDF files.
     */
    private static void backupDailyDataSets(Map<File, Set<File>> allSubFiles, Set<String> exportedFiles) throws IOException {
        for (Map.Entry<File, Set<File>> entry : allSubFiles.entrySet()) {
            Set<File> netcdfFilesInDir = entry.getValue();
            Set<File> exportedNetcdfFiles = new HashSet<>();
            for (File exportedFile : netcdfFilesInDir) {
                // Matching is by file name only, since exportedFiles holds names, not paths.
                if (exportedFiles.contains(exportedFile.getName())) {
                    exportedNetcdfFiles.add(exportedFile);
                }
            }
            File dailyDataSetFolder = entry.getKey();
            ArrayList<File> files = exportedNetcdfFiles.stream().collect(Collectors.toCollection(ArrayList::new));
            File metaDataFile = new File(dailyDataSetFolder, "metaData.xml");
            files.add(metaDataFile);

            File[] inputFiles = files.toArray(new File[files.size()]);
            // The zip is written before anything is deleted. metaData.xml is taken out of the
            // delete list afterwards, because createNewMetaDataFiles still reads it.
            try (ZipOutputStream outputStream = new ZipOutputStream(FileUtils.newBufferedOutputStream(new File(dailyDataSetFolder, "backup.zip")))) {
                ZipUtils.zipFiles(inputFiles, dailyDataSetFolder, outputStream);
            }

            //remove the metadata file from the list
            files.remove(metaDataFile);
            // A file that cannot be deleted is logged and left in place; the remaining files are
            // still processed.
            for (File file : files) {
                try {
                    FileUtils.delete(file);
                } catch (Exception e) {
                    log.error("It was not possible to delete file:" + file);
                }
            }
        }
    }

    /**
     * Exports each imported file again as a merged file in observedFolder and records the written
     * names in exportedFiles. Also writes the combined metaData.xml there. Returns false at the
     * first writer failure; other errors become unchecked exceptions.
     */
    private boolean exportDataToMonthlyDataSet(Set<String> exportedFiles,
                                               String currentArea,
                                               Period relevantTimePeriod,
                                               String archiveDir,
                                               TimeSeriesView timeSeriesView,
                                               NetcdfArchiveFileImporter netcdfImporter,
                                               File observedFolder,
                                               Map<String, MetaDataObserved> metaDataObservedMap,
                                               RegionConfig regionConfig,
                                               boolean force) {
        try {
            // Shared across all files of the period: for each series key, the locations already
            // claimed by a file visited earlier.
            Map<TimeSeriesSetKey, Set<Location>> alreadyExportedLocations = new HashMap<>();
            Map<String, Set<TimeSeriesSet>> exportMap = netcdfImporter.getImportedTimeSeriesSets();
            MetaDataWriter metaDataWriter = new MetaDataWriter(null, Properties.NONE);
            for (Map.Entry<String, Set<TimeSeriesSet>> entry : exportMap.entrySet()) {
                Map<TripleKey<Location, Parameter, QualifierSet>, CompoundKey<String, String>> idMap = netcdfImporter.getIdMapping(entry.getKey());
                AmalgamateIdMap amalgamateIdMap = new AmalgamateIdMap(idMap);
                // The id map replays the location, parameter and qualifier ids read from the
                // source file, so the export writes the same external ids.
                GeneralArchiveSettings generalArchiveSettings = new GeneralArchiveSettings(new File(currentArea), SystemUtils.getTempDir(), amalgamateIdMap, null, null, Properties.NONE);

                MetaDataObserved metaDataObserved = metaDataObservedMap.get(entry.getKey());
                ExportMetadata exportMetadata = new ExportMetadata(metaDataObserved.getGlobalAttributes());
                // _NCProperties is written by the netCDF library itself, so the value copied from
                // the source file is dropped (from the map the export metadata holds: its getter is read-only).
                metaDataObserved.getGlobalAttributes().remove("_NCProperties");

                //add the timeseries sets which can be exported to the exportable timeseries sets and add it to the list
                //of already exported locations
                Set<TimeSeriesSet> e = entry.getValue();
                // A set counts as exportable when at least one of its locations is new for at
                // least one of its module instances.
                Set<TimeSeriesSet> exportableSets = new HashSet<>();
                for (TimeSeriesSet timeSeriesSet : e) {
                    Locations locations = timeSeriesSet.getLocations(Period.ANY_TIME);
                    for (int locationIndex = 0; locationIndex < locations.size(); locationIndex++) {
                        // Each location is handled as its own single-location set, so the header
                        // and key below refer to that location.
                        TimeSeriesSet timeSeriesSet1 = timeSeriesSet.createForLocation(locations.get(locationIndex));

                        FewsTimeSeriesHeader header = timeSeriesView.createTimeSeriesHeader(timeSeriesSet1);
                        for (int moduleIndex = 0; moduleIndex < timeSeriesSet.getModuleInstanceDescriptors().size(); moduleIndex++) {
                            TimeSeriesSetKey timeSeriesSetKey = new TimeSeriesSetKey(timeSeriesSet1.getModuleInstanceDescriptors().get(moduleIndex),
                                    timeSeriesSet.getValueType(),
                                    timeSeriesSet.getParameter(),
                                    timeSeriesSet.getQualifierSet(),
                                    timeSeriesSet.getTimeSeriesType(),
                                    timeSeriesSet.getTimeStep(),
                                    timeSeriesSet.getAggregationPeriod(),
                                    timeSeriesSet1.getCycle(),
                                    // the key holds the main ensemble as null
                                    "main".equals(header.getEnsembleMember().getEnsembleId()) ? null : header.getEnsembleMember().getEnsembleId());
                            if (!alreadyExportedLocations.containsKey(timeSeriesSetKey)) {
                                alreadyExportedLocations.put(timeSeriesSetKey, new HashSet<Location>());
                            }

                            Set<Location> exportedLoc = alreadyExportedLocations.get(timeSeriesSetKey);
                            // Example: if file X was visited first and holds location L under key
                            // K, a later file Y with L under K adds nothing for L. Y is written
                            // only if another location is new.
                            if (!exportedLoc.contains(locations.get(locationIndex))) {
                                //if the location which is contained in the timeseriesset has not been exported yet add it to the hash map
                                exportedLoc.add(locations.get(locationIndex));
                                exportableSets.add(timeSeriesSet);
                            }
                        }
                    }
                }

                // Files whose locations were all covered by earlier files are neither written nor
                // added to exportedFiles.
                if (exportableSets.isEmpty()) {
                    continue;
                }

                String sourceId = metaDataObserved.getSourceId();
                // The writer receives every set of the file; exportableSets only decides whether
                // the file is written.
                NetcdfWriter netcdfWriter = new NetcdfWriter(entry.getKey(), archiveDir, sourceId, new TimeSeriesSets(e),
                        exportMetadata, true, true, true, false, false, null, ArchiveTimeSeriesType.OBSERVED, regionConfig);
                netcdfWriter.setAmalgamate(true);
                netcdfWriter.setLocationMetaDataMap(metaDataObserved.getLocationInfos());
                try {
                    status = "exporting file:" + entry.getKey() + " to folder:" + observedFolder;
                    // The view's overruling period, set by the caller, bounds what is read;
                    // relevantTimePeriod is passed along as the period to write.
                    netcdfWriter.writeObserved(timeSeriesView, generalArchiveSettings, metaDataWriter, new File(currentArea), relevantTimePeriod, false, observedFolder);
                } catch (Exception e1) {
                    log.error("Error when trying to export file " + entry.getKey(), e1);
                    return false;
                }
                // Recorded only after a successful write; backup and verification rely on this
                // set.
                exportedFiles.add(entry.getKey());
            }
            // Crossings of every collected file are added, including files that were not written
            // again.
            addThresholdsToWriter(metaDataObservedMap, metaDataWriter);
            metaDataWriter.write(new File(observedFolder, "metaData.xml"));
            return true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void addThresholdsToWriter(Map<String, MetaDataObserved> metaDataObservedMap, MetaDataWriter metaDataWriter) {
        for (Map.Entry<String, MetaDataObserved> entry : metaDataObservedMap.entrySet()) {
            metaDataWriter.addThresholdCrossing(entry.getKey(), entry.getValue().getThresholdsCrossings());
        }
    }

    /**
     * Creates a view on the store's default region config at startTime. Invalid start and end
     * times are shifted to the nearest valid times, and thresholds are visible.
     */
    private static TimeSeriesView createTimeSeriesView(DataStore dataStore, long startTime, SystemActivityDescriptor session) throws DataStoreException {
        TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(session, dataStore.getConfig().getDefaultRegionConfig(), startTime);
        timeSeriesView.setShiftInvalidEndTimeToEarlierValidTime(true);
        timeSeriesView.setShiftInvalidStartTimeToLaterValidTime(true);
        timeSeriesView.setThresholdsVisible(true);
        return timeSeriesView;
    }

    /**
     * Fills the temporary store with the data of this period. Returns false, without importing,
     * when a file or metadata file is missing, or when the period holds a dataset longer than a
     * day and force is off. Also returns false when no daily dataset was imported. Fills
     * dailyFiles and skippedFolderSet along the way.
     */
    private static boolean importSingleDataSet(DataStore tempDatastore,
                                               String areaId,
                                               ArrayList<ObservedMetaDataRecord> records,
                                               NetcdfArchiveFileImporter netcdfImporter,
                                               Map<String, MetaDataObserved> metaDataObservedMap,
                                               boolean force,
                                               Map<File, Set<File>> dailyFiles,
                                               Set<File> skippedFolderSet) throws Exception {

        netcdfImporter.setVerificationMode(true);
        //this set contains netcdf files that can be imported into the database for the amalgamate operation
        Set<File> netcdfFiles = new HashSet<>();
        // Also creates the MetaDataObserved entries that the import below looks up by file name.
        if (!collectMetaData(tempDatastore, areaId, records, metaDataObservedMap, netcdfFiles)) {
            return false;
        }

        //sort the records by descending duration, equal durations by netcdf path
        Collections.sort(records, (o1, o2) -> {
            Period period01 = new Period(o1.getStartTime(), o1.getEndTime());
            Period period02 = new Period(o2.getStartTime(), o2.getEndTime());
            if (period01.getDuration() == period02.getDuration()) {
                return o1.getRelativePathNetcdfFile().compareTo(o2.getRelativePathNetcdfFile());
            }
            // Example: a 30-day record sorts before a 1-day record, and two 1-day records sort by
            // netCDF path. This puts the metadata files of longer datasets first in the
            // LinkedHashSet.
            return period01.getDuration() > period02.getDuration() ? -1 : 1;
        });

        //this set contains the filenames of the metadata file which needs to be read in order to import the data
        Set<File> allMetaDataFiles = new LinkedHashSet<>();
        // verifyPeriod adds the metadata files in the sorted record order; the LinkedHashSet keeps
        // that order and drops duplicates.
        if (!verifyPeriod(areaId, records, allMetaDataFiles, force)) {
            return false;
        }

        boolean dailyDataSetFound = false;
        for (File file : allMetaDataFiles) {
            // A missing metadata file stops the period before any of the remaining files is
            // imported.
            if (!file.exists()) {
                log.error("Metadata file " + file + " was found in the catalogue but not on the file system, please make sure that the catalogue is in synch with file system");
                return false;
            }
            ObservedMetaData metaData = MetaDataReader.readMetaData(file);
            // An unreadable metadata file is logged and skipped, not treated as failure.
            if (metaData == null) {
                log.error("If was not possible to read file " + file);
                continue;
            }

            for (int i = 0; i < metaData.netcdfFileCount(); i++) {
                NetcdfContent netcdfContent = metaData.getNetcdf(i);
                ValueType valueType = netcdfContent.getValueType();
                File netcdfFile = new File(file.getParent(), netcdfContent.getUrl());
                // Only files accepted by collectMetaData are imported; other entries of the same
                // metadata file are ignored.
                if (netcdfFiles.contains(netcdfFile)) {
                    log.info("starting import for netcdf file:" + netcdfFile);
                    dailyFiles.computeIfAbsent(netcdfFile.getParentFile(), k -> new HashSet<>());
                    dailyFiles.get(netcdfFile.getParentFile()).add(netcdfFile);
                    // Files covering at most one day mark a daily dataset. Longer files put their
                    // folder into the skipped set, so it is ignored when choosing the output
                    // folder.
                    if (netcdfContent.getPeriod().getDuration() <= SimpleEquidistantTimeStep.DAY.getStepMillis()) {
                        dailyDataSetFound = true;
                    } else {
                        skippedFolderSet.add(netcdfFile.getParentFile());
                    }
                    // The whole file is imported, with the location infos read from it earlier.
                    netcdfImporter.importNetcdfFile(netcdfFile, valueType, Period.ANY_TIME, null, null, null, metaDataObservedMap.get(netcdfFile.getName()).getLocationInfos());
                    // Flushing after each file makes its data visible through the view before the
                    // next file is imported.
                    tempDatastore.flush();
                    addThresholds(metaDataObservedMap, netcdfContent);
                }
            }
        }
        log.info("Finished importing datasets for current period");

        if (!dailyDataSetFound) {
            log.info("There are no daily files found which can be merged. Probably this month is already merged, this month will not be amalgamated");
            return false;
        }
        return true;
    }

    private static ArrayList<ObservedMetaDataRecord> createRecordList(ArrayList<ObservedMetaDataRecord> records, boolean force) {
        ArrayList<ObservedMetaDataRecord> recordsToAdd = new ArrayList<>();
        if (!force) {
            for (ObservedMetaDataRecord record : records) {
                Period period = new Period(record.getStartTime(), record.getEndTime());
                if (period.getDuration() > SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()) {
                    continue;
                }
                recordsToAdd.add(record);
            }
        } else {
            recordsToAdd = records;
        }
        return recordsToAdd;
    }

    /**
     * Adds the metadata file of every record and reports whether any record spans at most one day.
     * Without force, a record longer than a day returns false at once. With force, such records
     * are kept and their metadata files are read too.
     */
    private static boolean verifyPeriod(String areaId, ArrayList<ObservedMetaDataRecord> records, Set<File> allMetaDataFiles, boolean force) {
        boolean hasDailyPeriod = false;
        for (ObservedMetaDataRecord record : records) {
            Period period = new Period(record.getStartTime(), record.getEndTime());
            if (period.getDuration() > SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() && !force) {
                log.info("A dataset which contains data with a period larger than a single day was found." +
                        " Probably this period is already amalgamated. The amalgamate for this period is therefore not needed");
                return false;
            }
            if (period.getDuration() <= SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()) {
                hasDailyPeriod = true;
            }
            String relativePathMetaDataFile = record.getRelativePathMetaDataFile();
            File metaDataFile = new File(areaId, relativePathMetaDataFile);
            allMetaDataFiles.add(metaDataFile);
        }
        return hasDailyPeriod;
    }

    /**
     * Stamps each threshold crossing of the content with the content's own start and end time,
     * then attaches it to the entry of the file with the same name. Contents without crossings are
     * left alone.
     */
    private static void addThresholds(Map<String, MetaDataObserved> inMemoryNetcdfFileMap, NetcdfContent netcdfContent) {
        if (!netcdfContent.getTimeSeriesStatistics().getThresholdCrossings().isEmpty()) {
            MetaDataObserved metaDataObserved = inMemoryNetcdfFileMap.get(new File(netcdfContent.getUrl()).getName());
            for (int i = 0; i < netcdfContent.getTimeSeriesStatistics().getThresholdCrossings().size(); i++) {
                ThresholdCrossings thresholdCrossings = netcdfContent.getTimeSeriesStatistics().getThresholdCrossings().get(i);
                thresholdCrossings.setStartTime(netcdfContent.getPeriod().getStartTime());
                thresholdCrossings.setEndTime(netcdfContent.getPeriod().getEndTime());
                metaDataObserved.addThresholdCrossings(thresholdCrossings);
            }
        }
    }

    /**
     * Reads all values of the variable as one flat double array; read errors are rethrown
     * unchecked.
     */
    private static double[] readData(Variable variable1) {
        double[] locationY;
        try {
            locationY = (double[]) variable1.read().get1DJavaArray(Double.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return locationY;
    }

    /**
     * Checks that every record's file exists and gathers its station locations, parameters, source
     * id and global attributes. Files that pass all checks are added to netcdfFiles. One missing
     * file returns false for the whole period.
     */
    private static boolean collectMetaData(DataStore tempDatastore,
                                           String areaId,
                                           ArrayList<ObservedMetaDataRecord> records,
                                           Map<String, MetaDataObserved> metaDataObservedMap,
                                           Set<File> netcdfFiles) throws IOException {
        //fill in memory each netcdf file will put the metadata in each netcdf file in memory
        //this way another set of code can use this information to decide what needs to be done in order to amalgate it into
        //big file
        RegionParameters parameters = tempDatastore.getConfig().unmarshalRegionConfig().getParameters();
        for (ObservedMetaDataRecord record : records) {
            String netcdfFile = record.getRelativePathNetcdfFile();
            // Catalogue paths are resolved relative to the given directory.
            File nettie = new File(areaId, netcdfFile);
            if (!nettie.exists()) {
                log.error("File " + nettie + " exists in the catalogue but not in the file system, please make sure that the catalogue is in synch with the file system");
                return false;
            }
            NetcdfFile openedFile = null;
            try {
                // An entry is created for each record before the checks below, so skipped files
                // still have one. Files with equal names in different folders share one key, and
                // the later file replaces the earlier one.
                metaDataObservedMap.put(nettie.getName(), new MetaDataObserved());
                openedFile = NetcdfFile.open(nettie.getAbsolutePath());
                // Only records with value type 0 are read further; others keep an empty entry and
                // are not imported.
                if (record.getTimeSeriesValueType() != 0) {
                    continue;
                }

                // Files without coordinates or station names are skipped but stay open until the
                // finally block.
                if (!readLocationData(metaDataObservedMap, nettie, openedFile)) {
                    continue;
                }
                addParameters(parameters, openedFile);
                netcdfFiles.add(nettie);
                MetaDataObserved metaDataObserved = metaDataObservedMap.get(nettie.getName());
                metaDataObserved.setSourceId(record.getSourceId());
                readGlobalAttributes(openedFile, metaDataObserved);
            } catch (Exception e) {
                // Any failure while reading a file ends the collection with an IOException
                // carrying the original message.
                throw new IOException("Error when trying to collect metadata  " + e.getMessage());
            } finally {
                // Runs on every exit from the try, including the continue statements, so skipped
                // files are closed too.
                if (openedFile != null) {
                    openedFile.close();
                }
            }
        }
        log.info("Finished reading metadata from netcdf files");
        return true;
    }

    /**
     * Registers, as a temporary parameter, the parameter of each variable that carries time series
     * set XML and is not yet in the region config. Its value resolution is the variable's scale
     * factor.
     */
    private static void addParameters(RegionParameters parameters, NetcdfFile openedFile) throws IOException {
        for (Variable variable : openedFile.getVariables()) {
            String timeSeriesSetXml = ArchiveUtil.getTimeSeriesSetXml(variable);
            if (timeSeriesSetXml == null) {
                continue;
            }
            TimeSeriesSetsComplexType timeSeriesSets;
            try {
                timeSeriesSets = (TimeSeriesSetsComplexType) Unmarshaller.unmarshal(TimeSeriesSetsComplexType.class, new StringReader(timeSeriesSetXml));
            } catch (MarshalException | ValidationException e) {
                throw new RuntimeException(e);
            }
            // Only the first time series set in the XML gives the parameter id.
            final String parameterId = timeSeriesSets.getTimeSeriesSet(0).getParameterId();
            if (parameters.get(parameterId) != null) {
                continue;
            }

            float valueResolution = NetcdfUtils.getScaleFactor(variable);

            parameters.createTemporaryParameterBuilder()
                    .setId(parameterId)
                    .setValueResolution(valueResolution)
                    .build();
        }
    }

    /**
     * Copies every global attribute as a name and string value into the file's entry; these later
     * become the export metadata.
     */
    private static void readGlobalAttributes(NetcdfFile openedFile, MetaDataObserved metaDataObserved) {
        List<Attribute> globalAttributes = openedFile.getGlobalAttributes();
        for (Attribute globalAttribute : globalAttributes) {
            metaDataObserved.add(globalAttribute.getName(), globalAttribute.getStringValue());
        }
    }

    /**
     * Returns false, and the file is skipped, when latitude/longitude, projection x/y or station
     * names are missing. The four coordinate arrays are indexed by station position, so each needs at least
     * stationIds.length values.
     */
    private static boolean readLocationData(Map<String, MetaDataObserved> metaDataObservedMap,
                                            File nettie,
                                            NetcdfFile openedFile) throws Exception {
        Variable latitudeVariable = NetcdfUtils.findVariable(openedFile, "latitude");
        Variable longitudeVariable = NetcdfUtils.findVariable(openedFile, "longitude");
        Variable locationX = NetcdfUtils.findVariable(openedFile, "projection_x_coordinate");
        Variable locationY = NetcdfUtils.findVariable(openedFile, "projection_y_coordinate");
        if (latitudeVariable == null || longitudeVariable == null || locationX == null || locationY == null) {
            log.info("Skipping netcdf file " + openedFile.getLocation() + " because it doesn't have x,y information");
            return false;
        }
        // Station ids come from the time series id variable; station names come separately, and
        // only they are checked for null.
        String[] stationIds = NetcdfUtils.readStationIds(openedFile, NetcdfUtils.getTimeSeriesIdVariable(openedFile));
        String[] stationDesc = NetcdfUtils.readStationNames(openedFile);
        if (stationDesc == null) {
            return false;
        }
        double[] latData = readData(latitudeVariable);
        double[] lonData = readData(longitudeVariable);
        double[] locationXData = readData(locationX);
        double[] locationYData = readData(locationY);
        final MetaDataObserved metaDataObserved = metaDataObservedMap.get(nettie.getName());
        // Values are paired by position: station i gets the i-th latitude, longitude, x, y and
        // name.
        for (int id = 0; id < stationIds.length; id++) {
            metaDataObserved.addMetaData(stationIds[id], new LocationMetaData(latData[id],
                    lonData[id],
                    locationXData[id],
                    locationYData[id],
                    stationDesc[id]));
        }

        return true;
    }
}

/*
 * Merges the daily observed NetCDF files of an archive into one data set per period and area,
 * working in two throw-away Derby databases. For each period and area, the caller's consumer
 * supplies catalogue records. Their files are checked and imported into the working DataStore,
 * longest period first. NetcdfWriter then writes them out again into an observed folder beside the
 * area folders, with a new metaData.xml. The written files are re-imported into the second,
 * verification DataStore and compared with the working view, and a failed check deletes the
 * output. Only after a passing check are the merged files zipped with their folder's metaData.xml
 * into backup.zip and deleted, and the metadata is rewritten without them.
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
import nl.ixvodex.archive.util.metadata.netcdf.ThresholdCrossings;
import nl.ixvodex.archive.util.metadata.observed.MetaDataReader;
import nl.ixvodex.archive.util.metadata.observed.MetaDataWriter;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaData;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaDataRecord;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.archive.NetcdfMetaDataComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ExportMetadata;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.GeneralArchiveSettings;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.MetaDataObserved;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriter;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.TimeSeriesSetKey;
import nl.ixvodex.fews.system.data.config.idmap.AmalgamateIdMap;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.LocationMetaData;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.NetcdfArchiveFileImporter;
import nl.ixvodex.netcdf.NetcdfUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

import ucar.ma2.Array;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Instances keep only the status text; the databases, importers and maps live in locals created by
 * amalgamate and passed down, so each call builds fresh databases.
 */
public class ArchiveAmalgamate {


    private static final Logger log = Logger.getLogger(ArchiveAmalgamate.class);

    /**
     * Human-readable progress text, overwritten at each stage; it ends as "finished amalgamate"
     * whether the run succeeded or not.
     */
    private String status = "idle";
    private FastDateFormat format = FastDateFormat.getInstance("dd", TimeZoneUtils.GMT, Locale.US, null);

    public String getStatus() {
        return status;
    }

    /**
     * Runs the whole job for every given period, in order. Failures inside the try block,
     * including ThreadDeath and Interruption, are logged and not rethrown, so a caller learns of
     * them only from the log and the status. The declared exceptions can still escape from
     * creating the temporary directories before the try block. Once the try is entered, the
     * finally block closes both databases and deletes their folders.
     */
    public void amalgamate(BiFunction<Period,String, ArrayList<ObservedMetaDataRecord>,Exception> consumer, String archiveFolder, boolean amalgamateBigData, ArrayList<String> areas, Period[] periods, RegionParameters regionParameters) throws IOException, DataStoreException {
        status = "started";

        // Prepare the databases, first create the directories
        File derbyFolder = Files.createTempDirectory("org").toFile();
        File verificationFolder = Files.createTempDirectory("verification").toFile();
        DataStore dataStore = null;
        ExtendedDataSource extendedDataSource = null;
        DataStore verificationDataStore = null;
        ExtendedDataSource verificationExtendedDataSource = null;
        try {
            // The new temporary directories are deleted again at once, keeping only their unique
            // paths; the builders below are set to create the database there if it does not exist.
            FileUtils.deleteIfExists(derbyFolder);
            FileUtils.deleteIfExists(verificationFolder);

            // Working database: receives the imported files and is the source the export reads
            // from.
            DerbyExtendedDataSource.Builder builder = new DerbyExtendedDataSource.Builder()
                    .setDir(derbyFolder)
                    .setTableModificationTimes(new FewsTableModificationTimes())
                    .setSqlPreprocessor(new FewsSqlPreprocessor())
                    .setConnectionCount(10)
                    .setAllowEventDispatchThreadConnection(false)
                    .setCreateIfNotExist(true)
                    .setTableModificationTimes(new FewsTableModificationTimes())
                    .setSqlPreprocessor(new FewsSqlPreprocessor());
            extendedDataSource = builder.create();

            // Registers the ensure-later function of the FEWS SQL preprocessor on the new database
            // before its schema is updated further down; the verification database gets the same
            // step.
            extendedDataSource.execute(connection ->
                    FewsSqlPreprocessor.registerDerbyEnsureLaterFunction((ExtendedConnection) connection));

            // Create the database for verification
            DerbyExtendedDataSource.Builder verificationBuilder = new DerbyExtendedDataSource.Builder()
                    .setDir(verificationFolder)
                    .setTableModificationTimes(new FewsTableModificationTimes())
                    .setSqlPreprocessor(new FewsSqlPreprocessor())
                    .setConnectionCount(10)
                    .setAllowEventDispatchThreadConnection(false)
                    .setCreateIfNotExist(true)
                    .setTableModificationTimes(new FewsTableModificationTimes())
                    .setSqlPreprocessor(new FewsSqlPreprocessor());
            verificationExtendedDataSource = verificationBuilder.create();

            verificationExtendedDataSource.execute(connection ->
                    FewsSqlPreprocessor.registerDerbyEnsureLaterFunction((ExtendedConnection) connection));

            // Both schemas must exist before any DataStore is built on these data sources.
            FewsSqlUtils.updateDatabaseSchema(extendedDataSource, false);
            FewsSqlUtils.updateDatabaseSchema(verificationExtendedDataSource, false);

            // Two DataStore instances on separate data sources are alive at the same time here;
            // the flag is set back to false in the finally block.
            DataStore.setAllowMultipleDataSourceBasedInstances(true);
            // 536870912 equals 512 × 1024 × 1024 (2^29); the same value is given to both stores.
            long cacheSize = 536870912L;
            // Create the DataStore for verification
            File derbyDirVerification = new File(verificationFolder, "localDataStore");
            derbyDirVerification.mkdirs();
            verificationDataStore = new DataStore(null, null, null, null, verificationExtendedDataSource, ExternalTables.NONE, derbyDirVerification, cacheSize, null, false);
            verificationDataStore.refresh();

            // Create the DataStore
            File derbyDir = new File(derbyFolder, "localDataStore");
            derbyDir.mkdirs();
            dataStore = new DataStore(null, null, null, null, extendedDataSource, ExternalTables.NONE, derbyDir, cacheSize, null, false);
            dataStore.refresh();

            // Caller-supplied parameters go into the working store only; the verification store
            // gets its missing parameters copied per area just before export.
            addRegionParameters(regionParameters, dataStore);
            // Periods share the same two stores. An exception in one period leaves this loop, so
            // the remaining periods are not processed.
            for (Period period : periods) {
                status = "running amalgamate for period:" + period;
                amalgamateSinglePeriod(consumer, areas, dataStore, verificationDataStore, archiveFolder, period, amalgamateBigData);
            }
        } catch (ThreadDeath | Interruption e) {
            log.error("An error occured in the amalgamate task",e);
        } catch (Throwable e) {
            log.error("Error while trying to amalgamate observed data",e);
        } finally {
            status = "cleaning up temporary databases";
            // Stores are closed before the data sources beneath them, and both folders are deleted
            // only after all four are closed.
            if (dataStore !=null) dataStore.close();
            if (verificationDataStore!=null) verificationDataStore.close();
            if (extendedDataSource!=null) extendedDataSource.close();
            if (verificationExtendedDataSource!=null) verificationExtendedDataSource.close();
            FileUtils.delete(verificationFolder);
            FileUtils.delete(derbyFolder);
            DataStore.setAllowMultipleDataSourceBasedInstances(false);
            status = "finished amalgamate";
        }
    }

    /**
     * Adds each caller-supplied parameter whose id is unknown to the working store's region
     * configuration, as a temporary parameter with its id, name and value resolution. A null
     * argument does nothing, and ids already configured keep their configured values. Example: if
     * the config knows "H" and the argument holds "H" and "Q", only "Q" is added.
     */
    private static void addRegionParameters(RegionParameters regionParameters, DataStore dataStore) {
        if (regionParameters == null) return;
        RegionConfig theOrganisationConfig = dataStore.getConfig().unmarshalRegionConfig();
        RegionParameters parameters = theOrganisationConfig.getParameters();
        for (int i = 0; i < regionParameters.size(); i++) {
            Parameter parameter = regionParameters.get(i);
            // Only add parameters that are not yet known in the config
            if (parameters.get(parameter.getId())==null)
                parameters.createTemporaryParameterBuilder().setId(parameter.getId()).setName(parameter.getName()).setValueResolution(parameter.getValueResolution()).build();
        }
    }


    /**
     * Handles the areas of one period in list order: fetch catalogue records, import, export,
     * verify, then back up and rewrite metadata. An area with fewer than two records, or whose
     * import reports nothing to merge, is skipped and the next area follows. An export or
     * verification failure returns instead, so later areas of this period are not processed.
     */
    private void amalgamateSinglePeriod(BiFunction<Period,String, ArrayList<ObservedMetaDataRecord>, Exception> consumer, ArrayList<String> areas, DataStore dataStore, DataStore verificationDataStore, String archiveFolder, Period period, boolean amalgamateBigData) throws Exception {
        for (String area : areas) {
            status = "running amalgamate for period:" + period + " and area " + area;
            log.info("Starting amalgamate for period:" + period + " area:" + area);
            // The consumer receives a new Period built from the same start and end times.
            ArrayList<ObservedMetaDataRecord> observedMetaDataRecords = consumer.apply(new Period(period.getStartTime(),period.getEndTime()),area);

            // A merge needs at least two data sets; null or a single record skips the area.
            if (observedMetaDataRecords ==null || observedMetaDataRecords.size()<2) {
                log.info("No data sets were found which should be amalgated");
                continue;
            }
            // Each area gets its own session, view and importer on the working store, with the
            // view anchored at the period start.
            SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addSASession();
            TimeSeriesView timeSeriesView = createTimeSeriesView(dataStore, period.getStartTime(), systemActivityDescriptor);
            NetcdfArchiveFileImporter importer = new NetcdfArchiveFileImporter(dataStore, timeSeriesView, false, dataStore.getConfig().getDefaultRegionConfig());
            // Prepare the necessary maps and variables
            HashMap<String, MetaDataObserved> metaDataObservedMap = new HashMap<>();
            HashMap<File, Set<File>> foldersToFiles = new HashMap<>();
            HashSet<File> bigDataFiles = new HashSet<>();

            try {
                // False means a file was missing, the period looked already merged, or there was
                // no daily data; the area is then skipped without export.
                boolean success = importSingleDataSet(dataStore, archiveFolder, observedMetaDataRecords, importer, metaDataObservedMap, amalgamateBigData, foldersToFiles, bigDataFiles);
                status = "finished importing dataset for period " + period + " and area " + area;
                if (!success)
                    continue;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            // Throws when the daily folders do not share one base folder; amalgamate catches that
            // and stops its period loop, ending the whole run.
            File outputFolder = getOutputFolder(period, foldersToFiles, bigDataFiles);

            // Restrict the view to the amalgamation period
            timeSeriesView.setOverruleViewPeriodAlways(true);
            timeSeriesView.setOverrulingViewPeriod(new Period(period.getStartTime(), period.getEndTime()));
            status = "starting export to output folder:" + outputFolder;

            Set<String> exportedFiles = new HashSet<>();
            // Parameters the working store gained during import are copied by id and value
            // resolution into the verification store, so it knows every parameter id the working
            // store has; ids already present there are left as they are.
            RegionParameters paramsVerification = verificationDataStore.getConfig().unmarshalRegionConfig().getParameters();
            RegionParameters paramsAmalgamate = dataStore.getConfig().unmarshalRegionConfig().getParameters();

            paramsAmalgamate.forEach((Object param) -> {
                Parameter parameter = (Parameter) param;
                boolean paramExists = paramsVerification.get(parameter.getId())!=null;
                if (paramExists) return;
                paramsVerification.createTemporaryParameterBuilder().setId(parameter.getId()).setValueResolution(parameter.getValueResolution()).build();
            });

            // exportedFiles is filled here with the name of each file actually written;
            // verification and backup act only on those names.
            if (!exportDataToMonthlyDataSet(exportedFiles, archiveFolder, period, area, timeSeriesView, importer, outputFolder, metaDataObservedMap, dataStore.getConfig().unmarshalRegionConfig(), amalgamateBigData))
                return;

            // Validate if export was successful
            status = "start verifying the amalgamate";


            // On failure the output folder is emptied and the daily folders are not touched.
            if (!verifyAmalgamate(exportedFiles, dataStore, verificationDataStore, period, timeSeriesView, importer, metaDataObservedMap, outputFolder))
                return;
            status = "starting backup process";
            // Backup runs before the metadata rewrite: it zips the old metaData.xml and deletes
            // the merged files, and the rewrite then drops entries whose files are gone.
            backupDailyDataSets(foldersToFiles, exportedFiles);
            createNewMetaDataFiles(foldersToFiles);
            status = "finished";
        }
    }

    /**
     * Output goes to an observed subfolder of the common base folder. If every imported folder
     * held data longer than a day, the base is null, and new File(null, "observed") is then the
     * relative path observed.
     */
    private File getOutputFolder(Period period, Map<File, Set<File>> foldersToFiles, Set<File> bigDataFiles) {
        File baseOutputFolder = getBaseOutputFolder(foldersToFiles, bigDataFiles);
        // Make a new directory to store the merged data
        File mergedDir = new File(baseOutputFolder, "observed");
        return mergedDir;
    }

    /**
     * This function computes the base Output folder, we assume that this is a common folder, for example for the folder structure:
     * archiveFolder
     *      .organisation
     *          .area
     * So in the code we assume that the base folder is archiveFolder/organisation .
     * This function also checks the structure, it throws an exception if there are more base folders found.
     *
     * This is done using 2 parameters:
     * foldersToFiles: a map in which the folders are saved which contain the daily data
     * bigDataFiles: a set which contains all folders which contain data that is not daily data
     */
    private File getBaseOutputFolder(Map<File, Set<File>> foldersToFiles, Set<File> bigDataFiles) {
        // Folders with non-daily data are skipped, all remaining folders must share the same base folder
        File baseDir = null;
        // The base is the grandparent of each folder, e.g. /arch/org/area/day gives /arch/org.
        // Folders in bigDataFiles are ignored, and with none left the result is null.
        for (File folder : foldersToFiles.keySet()) {
            if (bigDataFiles.contains(folder)) continue;
            if (baseDir == null)
                baseDir = folder.getParentFile().getParentFile();

            // A second, different grandparent is rejected. Every folder and its files are logged
            // first, so the layout can be inspected, then the throw stops the run.
            if (!baseDir.equals(folder.getParentFile().getParentFile())) {
                // The case where there are multiple base directories, this structure is not supported
                log.error("This folder structure is not supported! Two possible output folders were detected!" + baseDir + " and " + folder.getParentFile().getParentFile());
                foldersToFiles.forEach((folderKey, files) -> {
                    StringBuilder stringBuilder = new StringBuilder(100);
                    files.forEach((fileItem) -> {
                        stringBuilder.append(fileItem.getName() + " ");
                    });
                    log.error("The folder:" + folderKey + " was read, this folder contained the following files:" + stringBuilder.toString());
                });
                throw new RuntimeException("The directory structure found in the archive is not supported!");
            }
        }

        return baseDir;
    }

    /**
     * This (and the following ) method verifies whether the amalgamate executed successfully.
     * Method:
     * 1. Import with "importer" the newly created files, these are named as in the map importedTimeSeriesSets, which contains all file names which are in the directory and all containing timeseries.
     * 2. Read the actual data from the file using the ArchiveExportUtils.verifyExportedNetcdfFile() function.
     * If the verification fails all files in the output folder are deleted.
     */
    private static boolean verifyAmalgamate(Set<String> exportedFiles, DataStore dataStore, DataStore verificationDataStore, Period period, TimeSeriesView timeSeriesViewAmalgamate, NetcdfArchiveFileImporter importerAmalgamate, Map<String, MetaDataObserved> metaDataObservedMap, File outputFolder) throws Exception {
        // Every file directly inside the output folder is deleted, including the metaData.xml just
        // written; a failed deletion throws out of the method.
        if (!verifyAmalgamate(exportedFiles, metaDataObservedMap, dataStore, verificationDataStore, period, importerAmalgamate, outputFolder, timeSeriesViewAmalgamate)) {
            File[] outputFiles = outputFolder.listFiles();
            if (outputFiles != null) {
                for (File file : outputFiles) {
                    Files.delete(file.toPath());
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Builds a session and view on the verification store, restricted to the period and dropping
     * duplicate series, and an importer in verification mode that takes its region config from the
     * working store. Each exported file is then checked by
     * ArchiveExportUtils.verifyExportedNetcdfFile against the working view, and the first failure
     * returns false.
     */
    private static boolean verifyAmalgamate(Set<String> exportedFiles, Map<String, MetaDataObserved> metaDataObservedMap, DataStore dataStore, DataStore verificationDataStore, Period period, NetcdfArchiveFileImporter importerAmalgamate, File outputFolder, TimeSeriesView timeSeriesViewAmalgamate) throws Exception {
        // Make a second view for reading the new files in
        SystemActivityDescriptor systemActivityDescriptorVerification = verificationDataStore.getRuns().getSystemActivityDescriptors().addSASession();
        TimeSeriesView timeSeriesViewVerification = createTimeSeriesView(verificationDataStore, period.getStartTime(), systemActivityDescriptorVerification);
        timeSeriesViewVerification.setRemoveDuplicateTimeSeries(true);
        timeSeriesViewVerification.setOverruleViewPeriodAlways(true);
        timeSeriesViewVerification.setOverrulingViewPeriod(new Period(period.getStartTime(),period.getEndTime()));

        NetcdfArchiveFileImporter importerVerification = new NetcdfArchiveFileImporter(verificationDataStore, timeSeriesViewVerification, false, dataStore.getConfig().getDefaultRegionConfig());
        importerVerification.setVerificationMode(true);

        // Each file name recorded by the working importer is looked up as a file of that name
        // inside outputFolder.
        Map<String, Set<TimeSeriesSet>> importedTimeSeriesSets = importerAmalgamate.getImportedTimeSeriesSets();
        Map<File, Set<TimeSeriesSet>> importedFiles = new HashMap<>();
        importedTimeSeriesSets.forEach((s, timeSeriesSets) -> {
            importedFiles.put(new File(outputFolder, s), timeSeriesSets);
        });

        for (Map.Entry<File, Set<TimeSeriesSet>> entry : importedFiles.entrySet()) {
            // Names the export skipped, because all their locations were already claimed, are not
            // verified.
            if (!exportedFiles.contains(entry.getKey().getName()))
                continue;
            log.info("Verifying file " + entry.getKey());
            // Location infos come from the metadata collected for the input file of the same name.
            if (!ArchiveExportUtils.verifyExportedNetcdfFile(metaDataObservedMap.get(entry.getKey().getName()).getLocationInfos(), period, timeSeriesViewAmalgamate, timeSeriesViewVerification, importerVerification, entry))
                return false;
        }
        return true;
    }

    /**
     * This function deletes all no longer needed files from the metadata file.
     * Then we put this back into the file system.
     */
    private static void createNewMetaDataFiles(Map<File, Set<File>> foldersToFiles) throws IOException {
        // Create new metadata files
        for (File dir : foldersToFiles.keySet()) {
            // Read the old metadata file
            File oldMetaDataFile = new File(dir, "metaData.xml");
            NetcdfMetaDataComplexType metaData;
            // Each folder in foldersToFiles must still hold a metaData.xml; a missing one makes
            // the reader throw and stops the run.
            try (BufferedReader reader = new BufferedReader(new FileReader(oldMetaDataFile))) {
                metaData = (NetcdfMetaDataComplexType) ArchiveCastorUtils.unmarshal(reader, oldMetaDataFile.getPath(), NetcdfMetaDataComplexType.class);
            }
            // Deleting before the rewrite means that a folder whose entries all disappear ends up
            // with no metaData.xml at all. A failed delete throws.
            boolean b = oldMetaDataFile.delete();
            if (!b)
                throw new RuntimeException("Error when trying to delete metadata file!");
            // Remove all entries in the metadata file which are no longer there



            for (int i = metaData.getNetcdfCount() - 1; i >= 0; i--) {
                String relativeFilePath = metaData.getNetcdf(i).getRelativeFilePath();
                File file = new File(dir, relativeFilePath);
                if (!file.exists()) {
                    metaData.removeNetcdf(metaData.getNetcdf(i));
                }
            }
            // If there is no data left, don't write a metaData file
            if (metaData.getNetcdfCount() == 0)
                continue;
            // Write the data to a new metadata file
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(oldMetaDataFile))) {
                // Written back to the same path, with root element netcdfMetaData and schema
                // netcdfMetaData.xsd.
                ArchiveCastorUtils.marshal(writer, oldMetaDataFile.getPath(), metaData, "netcdfMetaData", "netcdfMetaData.xsd");
            }
        }
    }

    /**
     * This methods copies all exported daily files and the metadata file to a backup archive in the directory, then deletes the daily files.
     */
    private static void backupDailyDataSets(Map<File, Set<File>> foldersToFiles, Set<String> exportedFiles) throws IOException {
        // Store all daily data files in an archive
        for (Map.Entry<File, Set<File>> entry : foldersToFiles.entrySet()) {
            // Files are matched by bare name against exportedFiles, so a file is backed up and
            // deleted when an export carried its name.
            Set<File> daily = entry.getValue();
            Set<File> dailyFiles = new HashSet<>();
            for (File dailyFile : daily) {
                if (exportedFiles.contains(dailyFile.getName())) {
                    dailyFiles.add(dailyFile);
                }
            }

            File folder = entry.getKey();
            ArrayList<File> files = dailyFiles.stream().collect(Collectors.toCollection(ArrayList::new));
            File metaDataFile = new File(folder, "metaData.xml");
            // The folder's metaData.xml goes into the archive before it is rewritten, so the zip
            // holds the catalogue that still lists these files.
            files.add(metaDataFile);
            File[] fileArray = files.toArray(new File[files.size()]);
            // Make a new archive
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(FileUtils.newBufferedOutputStream(new File(folder, "backup.zip")))) {
                ZipUtils.zipFiles(fileArray, folder, zipOutputStream);
            }
            // Delete old files
            files.remove(metaDataFile);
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
     * Writes one output file per imported input name into outputDir, reading through the
     * restricted view. It then writes one metaData.xml there that holds every collected threshold
     * crossing. A writer failure is logged and returns false, and any other exception is rethrown
     * unchecked. A name joins exportedFiles only after its write completes.
     */
    private boolean exportDataToMonthlyDataSet(Set<String> exportedFiles, String archiveFolder, Period period, String area, TimeSeriesView timeSeriesView, NetcdfArchiveFileImporter importer, File outputDir, Map<String, MetaDataObserved> metaDataObservedMap, RegionConfig organisationConfig, boolean amalgamateBigData) {
        try {
            // Locations already exported per time series set key
            Map<TimeSeriesSetKey, Set<Location>> amalgamateKeys = new HashMap<>();
            Map<String, Set<TimeSeriesSet>> importedTimeSeriesSets = importer.getImportedTimeSeriesSets(); // File name to the time series sets imported from it
            MetaDataWriter metaDataWriter = new MetaDataWriter(null, Properties.NONE);

            for (Map.Entry<String, Set<TimeSeriesSet>> entry : importedTimeSeriesSets.entrySet()) {
                String name = entry.getKey();
                Map<String, String> idMap = importer.getIdMapping(name);
                // The id mapping the importer recorded for this file is handed to the writer
                // through the archive settings.
                AmalgamateIdMap amalgamateIdMap = new AmalgamateIdMap(idMap);
                GeneralArchiveSettings generalArchiveSettings = new GeneralArchiveSettings(new File(archiveFolder), amalgamateIdMap, null, null, Properties.NONE);
                MetaDataObserved metaDataObserved = metaDataObservedMap.get(name);
                // Global attributes collected from the input file become the output's attributes.
                ExportMetadata exportMetaData = new ExportMetadata(metaDataObserved.getGlobalAttributes());
                // _NCProperties is a reserved netCDF-4 attribute, so it is not carried over as a
                // custom attribute.
                exportMetaData.getCustomStringAttributes().remove("_NCProperties");

                Set<TimeSeriesSet> timeSeriesSets = entry.getValue();
                Set<TimeSeriesSet> filteredSets = new HashSet<>();
                // Do a check to ensure that there is no duplicate data
                for (TimeSeriesSet timeSeriesSet : timeSeriesSets) {
                    Locations locations = timeSeriesSet.getLocations(Period.ANY_TIME);
                    for (int i = 0; i < locations.size(); i++) {
                        TimeSeriesSet forLocation = timeSeriesSet.createForLocation(locations.get(i));
                        FewsTimeSeriesHeader timeSeriesHeader = timeSeriesView.createTimeSeriesHeader(forLocation);

                        for (int j = 0; j < timeSeriesSet.getModuleInstanceDescriptors().size(); j++) {
                            TimeSeriesSetKey key = new TimeSeriesSetKey(forLocation.getModuleInstanceDescriptors().get(j), timeSeriesSet.getValueType(), timeSeriesSet.getParameter(), timeSeriesSet.getDomainParameters(), timeSeriesSet.getQualifierSet(), timeSeriesSet.getLocationRelation(), timeSeriesSet.getTimeSeriesType(), timeSeriesSet.getTimeStep(), timeSeriesSet.getAggregationPeriod(),forLocation.getCycle(), timeSeriesHeader.getEnsembleMember().getEnsembleId());
                            if (!amalgamateKeys.containsKey(key))
                                amalgamateKeys.put(key, new HashSet<>());
                            Set<Location> btmpLocations = amalgamateKeys.get(key);
                            if (!btmpLocations.contains(locations.get(i))) {
                                btmpLocations.add(locations.get(i));
                                filteredSets.add(timeSeriesSet);
                            }
                        }
                    }
                }
                // Only this emptiness test uses filteredSets; the writer below is given every set
                // of the file.
                if (filteredSets.isEmpty()) continue;
                String sourceId = metaDataObserved.getSourceId();
                NetcdfWriter netcdfWriter = new NetcdfWriter(entry.getKey(), area, sourceId, new TimeSeriesSets(timeSeriesSets), exportMetaData,
                        true, true, true, false, false, null, ArchiveTimeSeriesType.OBSERVED, organisationConfig);
                // The writer works in amalgamate mode and receives the per-series location
                // metadata read from the input file.
                netcdfWriter.setAmalgamate(true);
                netcdfWriter.setLocationMetaDataMap(metaDataObserved.getLocationInfos());
                try {
                    status = "exporting file:" + name + " to folder:" + outputDir;
                    netcdfWriter.writeObserved(timeSeriesView, generalArchiveSettings, metaDataWriter, new File(archiveFolder), period, false, outputDir);
                } catch (Exception e) {
                    log.error("Error when trying to export file " + name, e);
                    return false;
                }
                exportedFiles.add(name);
            }
            // Crossings from all inputs go into the single metaData.xml, which is written even
            // when no file was exported.
            addThresholdsToWriter(metaDataObservedMap, metaDataWriter);
            metaDataWriter.write(new File(outputDir, "metaData.xml"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * Adds each file name's crossings to the writer, including names whose files were skipped
     * during collection and so carry an empty entry.
     */
    private static void addThresholdsToWriter(Map<String, MetaDataObserved> metaDataObservedMap, MetaDataWriter metaDataWriter) {
        for (Map.Entry<String, MetaDataObserved> entry : metaDataObservedMap.entrySet()) {
            metaDataWriter.addThresholdCrossing(entry.getKey(),entry.getValue().getThresholdsCrossings());
        }
    }

    /**
     * Creates a view on the store's default region at the given time. Invalid start and end times
     * are moved inward to valid ones, and thresholds are made visible.
     */
    private static TimeSeriesView createTimeSeriesView(DataStore dataStore, long timeInMillis, SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
        TimeSeriesView view = dataStore.createTimeSeriesView(systemActivityDescriptor, dataStore.getConfig().getDefaultRegionConfig(), timeInMillis);
        view.setShiftInvalidEndTimeToEarlierValidTime(true);
        view.setShiftInvalidStartTimeToLaterValidTime(true);
        view.setThresholdsVisible(true);
        return view;
    }


    /**
     * Collects metadata, orders and checks the records, then imports each collected NetCDF file
     * into the working store. Returns false when a file is missing, when a record is longer than a
     * day without amalgamateBigData, or when no imported file spans a day or less.
     */
    private static boolean importSingleDataSet(DataStore dataStore, String archiveFolder, ArrayList<ObservedMetaDataRecord> observedMetaDataRecords, NetcdfArchiveFileImporter importer, Map<String, MetaDataObserved> metaDataObservedMap, boolean amalgamateBigData, Map<File, Set<File>> foldersToFiles, Set<File> bigDataFiles) throws Exception {
        importer.setVerificationMode(true);
        //Create a set with all netcdf files in the set.
        Set<File> dataFiles = new HashSet<>();
        if (!collectMetaData(dataStore, archiveFolder, observedMetaDataRecords, metaDataObservedMap, dataFiles))
            return false;

        //Just sort on descending period, then import first the files with the biggest period.
        Collections.sort(observedMetaDataRecords, (o1, o2) -> {
            Period period1 = new Period(o1.getStartTime(),o1.getEndTime());
            Period period2 = new Period(o2.getStartTime(),o2.getEndTime());
            if (period1.getDuration() == period2.getDuration())
                return o1.getRelativePathNetcdfFile().compareTo(o2.getRelativePathNetcdfFile()); // Equal periods are ordered by path
            return period1.getDuration() > period2.getDuration() ? -1 : 1;
        });

        // Now we have all metaData files and their corresponding netcdf files together with the metaData.
        // Check the periods of the records and whether there are daily files.
        Set<File> metaDataFiles = new LinkedHashSet<>();
        // The LinkedHashSet keeps the sorted order and lists a metadata file shared by several
        // records only once.
        if (!verifyPeriod(archiveFolder, observedMetaDataRecords, metaDataFiles, amalgamateBigData))
            return false;

        // If we are here the first check was correct. Lets read all timeseries to import them.
        boolean daily = false;
        for (File metaDataFile : metaDataFiles) {
            // A missing metadata file aborts the area, while an unreadable one is only logged and
            // skipped.
            if (!metaDataFile.exists()) {
                log.error("Metadata file " + metaDataFile + " was found in the catalogue but not on the file system, please make sure that the catalogue is in synch with file system");
                return false;
            }
            ObservedMetaData metaData = MetaDataReader.readMetaData(metaDataFile);
            if (metaData == null) {
                log.error("If was not possible to read file "+metaDataFile);
                continue;
            }


            for (int j = 0; j < metaData.netcdfFileCount(); j++) {
                NetcdfContent netcdf = metaData.getNetcdf(j);
                ValueType valueType = netcdf.getValueType();

                File netcdfFile = new File(metaDataFile.getParent(), netcdf.getUrl());
                // Entries of the metadata file that were not collected as data files are passed
                // over.
                if (dataFiles.contains(netcdfFile)) {
                    log.info("starting import for netcdf file:" + netcdfFile);
                    //Create a map which contains the files which should eventually be backed up
                    foldersToFiles.computeIfAbsent(netcdfFile.getParentFile(), (key) -> {
                        return new HashSet<>();
                    });
                    foldersToFiles.get(netcdfFile.getParentFile()).add(netcdfFile);

                    // A file of at most one day's step marks the set as daily. A longer file marks
                    // its whole folder as big data, which the base-folder check then ignores.
                    if (netcdf.getPeriod().getDuration() <= SimpleEquidistantTimeStep.DAY.getStepMillis()) {
                        daily = true;
                    } else {
                        bigDataFiles.add(netcdfFile.getParentFile());
                    }
                    // Imported over any time with the location infos gathered from the file; the
                    // store is flushed after each file.
                    importer.importNetcdfFile(netcdfFile, valueType, Period.ANY_TIME, null, null, null, metaDataObservedMap.get(netcdfFile.getName()).getLocationInfos());
                    dataStore.flush();
                    addThresholds(metaDataObservedMap, netcdf);
                }
            }
        }
        log.info("Finished importing datasets for current period");
        if (!daily) {
            log.info("There are no daily files found which can be merged. Probably this month is already merged, this month will not be amalgamated");
            return false;
        }
        return true;
    }

    /**
     * Without amalgamateBigData, returns a new list of the records whose period is at most the
     * maximum one-day step; with it, returns the given list itself. Example: records of 1 and 31
     * days give a list holding only the 1-day record.
     */
    private static ArrayList<ObservedMetaDataRecord> createRecordList(ArrayList<ObservedMetaDataRecord> observedMetaDataRecords, boolean amalgamateBigData) {
        ArrayList<ObservedMetaDataRecord> added = new ArrayList<>();
        if (!amalgamateBigData) {
            for (ObservedMetaDataRecord observedMetaDataRecord : observedMetaDataRecords) {
                Period period = new Period(observedMetaDataRecord.getStartTime(),observedMetaDataRecord.getEndTime());
                if (period.getDuration() > SimpleEquidistantTimeStep.DAY.getMaximumStepMillis())
                    continue;
                added.add(observedMetaDataRecord);
            }
        } else {
            added = observedMetaDataRecords;
        }
        return added;
    }

    /**
     * Adds each record's metadata file, resolved against archiveFolder, to metaDataFiles and
     * returns whether any record spans at most one day. Without amalgamateBigData, the first
     * longer record returns false at once and leaves metaDataFiles only partly filled.
     */
    private static boolean verifyPeriod(String archiveFolder, ArrayList<ObservedMetaDataRecord> observedMetaDataRecords, Set<File> metaDataFiles, boolean amalgamateBigData) {
        boolean daily = false;
        for (ObservedMetaDataRecord observedMetaDataRecord : observedMetaDataRecords) {
            Period period = new Period(observedMetaDataRecord.getStartTime(),observedMetaDataRecord.getEndTime());

            if (period.getDuration() > SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() && !amalgamateBigData) {
                // This means that the amalgamation for this period is already happened, we should not execute the amalgamate procedure again
                log.info("A dataset which contains data with a period larger than a single day was found. Probably this period is already amalgamated. The amalgamate for this period is therefore not needed");
                return false;
            }

            if (period.getDuration() <= SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()) {
                daily = true;
            }

            String relativePathMetaDataFile = observedMetaDataRecord.getRelativePathMetaDataFile();
            File metaDataFile = new File(archiveFolder, relativePathMetaDataFile);
            metaDataFiles.add(metaDataFile);
        }
        return daily;
    }

    /**
     * Each crossing gets the period of the file it came from before it is stored; the entry is
     * looked up by the file name of the content's url.
     */
    private static void addThresholds(Map<String, MetaDataObserved> metaDataObservedMap, NetcdfContent netcdf) {
        // Nothing happens when the file has no crossings; otherwise the crossing objects
        // themselves are given the file's start and end times.
        if (!netcdf.getTimeSeriesStatistics().getThresholdCrossings().isEmpty()) {
            // Looked up by bare name; collectMetaData creates an entry for every record before
            // filtering.
            MetaDataObserved metaDataObserved = metaDataObservedMap.get(new File(netcdf.getUrl()).getName());
            for (int i = 0; i < netcdf.getTimeSeriesStatistics().getThresholdCrossings().size(); i++) {
                ThresholdCrossings crossings = netcdf.getTimeSeriesStatistics().getThresholdCrossings().get(i);
                crossings.setStartTime(netcdf.getPeriod().getStartTime());
                crossings.setEndTime(netcdf.getPeriod().getEndTime());
                metaDataObserved.addThresholdCrossings(crossings);
            }
        }
    }

    /**
     * Reads the whole variable and flattens it to one dimension, whatever its rank; an IOException
     * is rethrown unchecked.
     */
    private static double[] readData(Variable v) {
        try {
            Array data = v.read();
            double[] ret = (double[]) data.get1DJavaArray(Double.class);
            return ret;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * For each record, a missing file returns false at once. Otherwise the file is opened, and
     * only records with value type 0 that have location data are added to dataFiles. For those,
     * the parameters are registered, the source id is set and the global attributes are copied.
     * Any failure is rethrown as an IOException carrying only the message, and the file is closed
     * in every case.
     */
    private static boolean collectMetaData(DataStore dataStore, String archiveFolder, ArrayList<ObservedMetaDataRecord> observedMetaDataRecords, Map<String, MetaDataObserved> metaDataMap, Set<File> dataFiles) throws IOException {
        RegionParameters parameters = dataStore.getConfig().unmarshalRegionConfig().getParameters();
        for (ObservedMetaDataRecord metaDataRecord : observedMetaDataRecords) {
            //DataFile means a single netcdf file
            String relativePathNetcdfFile = metaDataRecord.getRelativePathNetcdfFile();

            File dataFile = new File(archiveFolder, relativePathNetcdfFile);
            if (!dataFile.exists()) {
                log.error("File " + dataFile + " exists in the catalogue but not in the file system, please make sure that the catalogue is in synch with the file system");
                return false;
            }
            NetcdfFile ncFile = null;
            try {
                MetaDataObserved metaData = new MetaDataObserved();
                // Stored before the filters, so files skipped below still keep an empty entry
                // under their name.
                metaDataMap.put(dataFile.getName(), metaData);

                ncFile = NetcdfFile.open(dataFile.getAbsolutePath());

                // Only records with time series value type 0 are collected
                boolean amalgamable = metaDataRecord.getTimeSeriesValueType() == 0;

                // The continue still runs the finally block, so the opened file is closed.
                if (!amalgamable)
                    continue;
                // Files without latitude/longitude, projection x/y or station names are not collected and are
                // therefore never imported.
                if (!readLocationData(metaDataMap, dataFile, ncFile))
                    continue;

                addParameters(parameters, ncFile);

                dataFiles.add(dataFile);
                MetaDataObserved bttmp = metaDataMap.get(dataFile.getName());
                bttmp.setSourceId(metaDataRecord.getSourceId());
                readGlobalAttributes(ncFile, bttmp);
            } catch (Exception e) {
                throw new IOException("Error when trying to collect metadata  " + e.getMessage());
            } finally {
                if (ncFile != null) {
                    ncFile.close();
                }
            }
        }
        log.info("Finished reading metadata from netcdf files");
        return true;
    }

    /**
     * Each variable with time series set XML is unmarshalled, and the parameter of its first set
     * is taken. Unknown ids are added as temporary parameters whose value resolution is the
     * variable's scale factor; a scale factor of 0.01 gives a resolution of 0.01. An unmarshal
     * failure is thrown unchecked.
     */
    private static void addParameters(RegionParameters parameters, NetcdfFile ncFile) throws IOException {
        // To import a file we also need a parameter, to collect all parameters we have to unmarshal the variables and collect the parameters.
        List<Variable> variables = ncFile.getVariables();
        for (Variable  v : variables) {
            String timeSeriesSetXml = ArchiveUtil.getTimeSeriesSetXml(v);
            if (timeSeriesSetXml == null)
                continue;
            TimeSeriesSetsComplexType unmarshal = null;
            try {
                unmarshal = (TimeSeriesSetsComplexType) Unmarshaller.unmarshal(TimeSeriesSetsComplexType.class, new StringReader(timeSeriesSetXml));
            } catch (MarshalException | ValidationException e) {
                throw new RuntimeException(e);
            }
            String parameterId = unmarshal.getTimeSeriesSet(0).getParameterId();
            Parameter parameter = parameters.get(parameterId);
            if (parameter != null)
                continue;
            float scaleFactor = NetcdfUtils.getScaleFactor(v);
            parameters.createTemporaryParameterBuilder().setId(parameterId).setValueResolution(scaleFactor).build();
        }
    }

    /**
     * Copies every global attribute, as name and string value, into the file's metadata; these
     * later become the output's global attributes.
     */
    private static void readGlobalAttributes(NetcdfFile ncFile, MetaDataObserved bttmp) {
        List<Attribute> globalAttributes = ncFile.getGlobalAttributes();
        for (Attribute globalAttribute : globalAttributes) {
            bttmp.add(globalAttribute.getName(),globalAttribute.getStringValue());
        }
    }

    /**
     * Coordinates and names are indexed by the position of the time series id, so each array needs
     * at least as many entries as there are ids. Returns false when latitude, longitude, projection
     * x/y or names are absent.
     */
    private static boolean readLocationData(Map<String, MetaDataObserved> metaDataMap, File dataFile, NetcdfFile ncFile) throws Exception {
        // Each coordinate variable is looked up by name, and the file counts only when all four
        // exist.
        Variable vLat = NetcdfUtils.findVariable(ncFile, "latitude");
        Variable vLon = NetcdfUtils.findVariable(ncFile, "longitude");
        Variable vX = NetcdfUtils.findVariable(ncFile, "projection_x_coordinate");
        Variable vY = NetcdfUtils.findVariable(ncFile, "projection_y_coordinate");

        if (vLat == null || vLon == null || vX == null || vY == null) {
            log.info("Skipping netcdf file " + ncFile.getLocation() + " because it doesn't have x,y information");
            return false;
        }

        // Station ids come from the file's time series id variable; their count drives the loop
        // below.
        String[] timeSeriesIds = NetcdfUtils.readStationIds(ncFile, NetcdfUtils.getTimeSeriesIdVariable(ncFile));
        String[] names = NetcdfUtils.readStationNames(ncFile);
        if (names == null)
            return false;
        double[] lat = readData(vLat);
        double[] lon = readData(vLon);
        double[] x = readData(vX);
        double[] y = readData(vY);

        MetaDataObserved bttmp = metaDataMap.get(dataFile.getName());
        // Entry k pairs id k with element k of each array, e.g. three ids use lat[0..2],
        // lon[0..2], x[0..2], y[0..2] and names[0..2].
        for (int k = 0; k < timeSeriesIds.length; k++) {
            bttmp.addMetaData(timeSeriesIds[k],new LocationMetaData(lat[k], lon[k], x[k], y[k], names[k]));
        }
        return true;
    }
}

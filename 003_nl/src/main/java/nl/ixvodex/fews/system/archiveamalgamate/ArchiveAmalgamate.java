/*
 * Merges observed netCDF archive datasets of one day or less into combined output files per
 * period, checks the result and retires the merged sources. amalgamate builds two throwaway
 * Derby-backed data stores: one receives the imported datasets and the other re-imports the
 * exported files for verification. For every key and period in its map it runs
 * amalgamateSinglePeriod. That method fetches catalogue records through the supplied function and
 * imports them (collectMetaData, verifyPeriod, importSingleDataSet). It then writes one file per
 * imported file name into an observed folder two levels above the source folders, verifies each
 * written file, zips and deletes the sources whose names verified, and rewrites each source
 * folder's metaData.xml. The steps share per-run maps keyed by netCDF file name and by source
 * folder, and report progress through a status string read by getStatus; backup must precede the
 * metadata rewrite, which drops entries for deleted files.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriterSettings;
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
import nl.ixvodex.fews.system.data.externaldatasource.importers.NetcdfArchiveFileImporter;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.netcdf.NetcdfUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * The only instance state is the status text; the helpers that update it (amalgamateSinglePeriod
 * and exportDataToMonthlyDataSet) are instance methods, and the others are static.
 */
public class ArchiveAmalgamate {
  private static final Logger log = LogManager.getLogger();
  /**
   * Progress text, overwritten at each stage of a run and read through getStatus; after cleanup it
   * always ends as finished amalgamate, whether the run succeeded or failed.
   */
  private String status = "idle";

  public String getStatus() {
    return status;
  }

  /**
   * Each key of params is passed to findMetaData as the archive key, and each of its periods is
   * amalgamated by a separate call. When pars is not null, it seeds the temporary store with
   * parameters. Failures after the temporary folders exist are logged, not thrown, so the only
   * exception a caller sees is an IOException from creating those folders.
   */
  public void amalgamate(BiFunction<Period, String, List<ObservedMetaDataRecord>, Exception> findMetaData, String areaId, boolean overrrulePeriodCheck,
                         Map<String, Period[]> params, RegionParameters pars) throws IOException, DataStoreException {
    status = "started";
    // Created before the try block, so a failure here propagates before the security manager or
    // any data store has been touched.
    File tmpDir = Files.createTempDirectory("org").toFile();
    File derbyDir = Files.createTempDirectory("verification").toFile();

    // temporarily disable the security manager, it is restored when the amalgamate is done
    SecurityManager sm = System.getSecurityManager();
    if (sm != null)
      System.setSecurityManager(null);

    DataStore tempDataStore = null;
    ExtendedDataSource tempDataSource = null;
    DataStore dataStoreVerify = null;
    ExtendedDataSource verifyDataSource = null;

    try {
      // The freshly created folders are removed again so that only their unique paths are kept;
      // each builder below is told to create what does not yet exist.
      FileUtils.deleteIfExists(tmpDir);
      FileUtils.deleteIfExists(derbyDir);

      // Each store gets its own Derby database with ten connections in its own temporary folder:
      // this one receives the imported datasets, the one built next re-imports exported files for
      // verification.
      tempDataSource =
          new DerbyExtendedDataSource.Builder()
              .setDir(tmpDir)
              .setTableModificationTimes(new FewsTableModificationTimes())
              .setSqlPreprocessor(new FewsSqlPreprocessor())
              .setConnectionCount(10)
              .setAllowEventDispatchThreadConnection(false)
              .setCreateIfNotExist(true)
              .setTableModificationTimes(new FewsTableModificationTimes())
              .setSqlPreprocessor(new FewsSqlPreprocessor())
              .create();

      // The Derby function is registered on each data source before its schema is brought up to
      // date and before any store is built on it.
      tempDataSource.execute(connection -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction((ExtendedConnection) connection));

      verifyDataSource =
          (new DerbyExtendedDataSource.Builder())
              .setDir(derbyDir)
              .setTableModificationTimes(new FewsTableModificationTimes())
              .setSqlPreprocessor(new FewsSqlPreprocessor())
              .setConnectionCount(10)
              .setAllowEventDispatchThreadConnection(false)
              .setCreateIfNotExist(true)
              .setTableModificationTimes(new FewsTableModificationTimes())
              .setSqlPreprocessor(new FewsSqlPreprocessor())
              .create();

      verifyDataSource.execute(connection -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction((ExtendedConnection) connection));

      FewsSqlUtils.updateDatabaseSchema(tempDataSource, false);
      FewsSqlUtils.updateDatabaseSchema(verifyDataSource, false);

      // Two data-source based stores exist at once from here on; the flag is cleared again in
      // finally.
      DataStore.setAllowMultipleDataSourceBasedInstances(true);

      File verificationStoreDir = new File(derbyDir, "localDataStore");
      verificationStoreDir.mkdirs();
      // 512 * 1024 * 1024 = 536,870,912, passed as the same constructor argument for both stores.
      long unknownFolderSize = 512L * 1024L * 1024L;
      dataStoreVerify = new DataStore(null,
          verificationStoreDir, null, null, verifyDataSource, ExternalTables.NONE, verificationStoreDir, unknownFolderSize, null);

      // Each store is refreshed right after construction, before anything is imported into it.
      dataStoreVerify.refresh();

      File tempStoreDir = new File(tmpDir, "localDataStore");
      tempStoreDir.mkdirs();
      tempDataStore = new DataStore(null, tempStoreDir, null, null, tempDataSource, ExternalTables.NONE, tempStoreDir, unknownFolderSize, null);
      tempDataStore.refresh();


      // Runs before any import, so the temporary store already knows these parameter ids when
      // datasets are read.
      addRegionParameters(pars, tempDataStore);

      // A failure in one period stops all remaining ones, because exceptions are caught only
      // outside this loop.
      for (String str : params.keySet()) {
        for (Period period : params.get(str)) {
          status = "running amalgamate for period:" + period + " area id:";
          amalgamateSinglePeriod(findMetaData, str, tempDataStore, dataStoreVerify, areaId, period, overrrulePeriodCheck);
        }
      }

    } catch (ThreadDeath | Interruption interruption) {
      // Interruption is not rethrown: the thread's interrupt flag is set again so callers can
      // still notice it, and the cleanup in finally still runs.
      Thread.currentThread().interrupt();
      log.error("An error occurred in the amalgamate task");
      log.error(interruption);
    } catch (Throwable throwable) {
      log.error("Error while trying to amalgamate observed data", throwable);
    } finally {
      status = "cleaning up temporary databases";
      // Stores are closed before the data sources they were built on, then both temporary folders
      // are deleted; the null checks cover a failure part-way through the setup.
      if (tempDataStore != null) {
        tempDataStore.close();
      }

      if (dataStoreVerify != null) {
        dataStoreVerify.close();
      }

      if (tempDataSource != null) {
        tempDataSource.close();
      }

      if (verifyDataSource != null) {
        verifyDataSource.close();
      }

      FileUtils.delete(derbyDir);
      FileUtils.delete(tmpDir);

      DataStore.setAllowMultipleDataSourceBasedInstances(false);

      // enable security manager again
      if (sm != null)
        System.setSecurityManager(sm);
      status = "finished amalgamate";
    }
  }

  /**
   * Adds a temporary parameter with id, name and value resolution for each entry whose id the
   * temporary store's region config lacks. Existing ids keep their definition, and a null list is
   * a no-op.
   */
  private static void addRegionParameters(RegionParameters parameters, DataStore tempDataStore) {
    if (parameters == null) {
      return;
    }

    RegionConfig regionConfig = tempDataStore.getConfig().unmarshalRegionConfig();
    RegionParameters parameters1 = regionConfig.getParameters();
    for (int i = 0; i < parameters.size(); i++) {
      Parameter parameter = parameters.get(i);
      if (parameters1.get(parameter.getId()) == null) {
        parameters1.createTemporaryParameterBuilder().setId(parameter.getId()).setName(parameter.getName())
            .setValueResolution(parameter.getValueResolution()).build();
      }
    }
  }

  /**
   * Amalgamates one period for one archive key. It imports the catalogue's datasets into the
   * temporary store, exports them per file name into the output folder and verifies the exports
   * against the verify store. It then backs up and deletes the merged source files and rewrites
   * their folders' metadata. It returns early, before any backup or delete, when there is nothing
   * to merge, no daily file was imported or an export fails.
   */
  private void amalgamateSinglePeriod(BiFunction<Period, String, List<ObservedMetaDataRecord>, Exception> findMetaData, String str,
                                      DataStore tempDataStore, DataStore dataStoreVerify, String areaId, Period period,
                                      boolean overrrulePeriodCheck) throws Exception {
    status = "running amalgamate for period:" + period + " and area " + str;
    String str1 = String.format("Starting amalgamate for period:%s area:%s", period, str);
    log.info(str1);
    List<ObservedMetaDataRecord> observedMetaDataRecords = findMetaData.apply(new Period(period.getStartTime(), period.getEndTime()), str);
    // A single dataset, or none, leaves nothing to merge, so at least two catalogue records are
    // required.
    if (observedMetaDataRecords == null || observedMetaDataRecords.size() < 2) {
      log.info("No data sets were found which should be amalgated");
      return;
    }

    // A new system activity session on the temporary store backs the view through which the
    // import, the export and the verification all read.
    SystemActivityDescriptor systemActivityDescriptor = tempDataStore.getRuns().getSystemActivityDescriptors().addSASession();
    TimeSeriesView tempDataStoreView = createTimeSeriesView(tempDataStore, period.getStartTime(), systemActivityDescriptor);
    NetcdfArchiveFileImporter netcdfArchiveFileImporter =
        new NetcdfArchiveFileImporter(tempDataStore, tempDataStoreView, false, tempDataStore.getConfig().unmarshalRegionConfig());
    // metaDataByFile is keyed by netCDF file name, filesByFolder maps each source folder to the
    // imported files in it, and folders collects source folders holding a dataset longer than a
    // day; importSingleDataSet fills all three.
    Map<String, MetaDataObserved> metaDataByFile = new HashMap<>();
    Map<File, Set<File>> filesByFolder = new HashMap<>();
    Set<File> folders = new HashSet<>();
    try {
      // areaId is the folder against which importSingleDataSet resolves the catalogue's relative
      // paths.
      boolean hasData = importSingleDataSet(tempDataStore, areaId, observedMetaDataRecords, netcdfArchiveFileImporter, metaDataByFile, overrrulePeriodCheck,
          filesByFolder, folders);

      status = "finished importing dataset for period " + period + " and area " + str;
      if (!hasData) {
        return;
      }
    } catch (Exception e) {
      // Import failures are rethrown unchecked, which ends the whole run through the catch in
      // amalgamate.
      throw new RuntimeException(e);
    }
    // The output folder can only be derived after import, from the folders the imported files came
    // from.
    File outputFolder = getOutputFolder(filesByFolder, folders);
    // The view is pinned to the whole requested period for the export and the verification below.
    tempDataStoreView.setOverruleViewPeriodAlways(true);
    tempDataStoreView.setOverrulingViewPeriod(new Period(period.getStartTime(), period.getEndTime()));
    status = "starting export to output folder:" + outputFolder;

    // Parameter ids known to the temporary store but not to the verify store are added to the
    // verify store's region config, with their value resolution but without a name.
    RegionParameters parameters = dataStoreVerify.getConfig().unmarshalRegionConfig().getParameters();
    RegionParameters parameters1 = tempDataStore.getConfig().unmarshalRegionConfig().getParameters();

    parameters1.forEach(p -> {
      Parameter p1 = parameters.get(p.getId());
      if (p1 != null) {
        return;
      }
      parameters.createTemporaryParameterBuilder().setId(p.getId())
          .setValueResolution(p.getValueResolution()).build();
    });

    // Filled by the export with the name of each file written; later narrowed to the names that
    // pass verification.
    Set<String> verifiedFiles = new HashSet<>();
    RegionConfig confg = tempDataStore.getConfig().unmarshalRegionConfig();
    // areaId fills the export's str slot, which it uses as its archive folder, and str fills its
    // areaId slot. A false result means a file failed to export, and nothing is verified, backed
    // up or deleted then.
    if (!exportDataToMonthlyDataSet(verifiedFiles, areaId, period, str, tempDataStoreView, netcdfArchiveFileImporter, outputFolder, metaDataByFile, confg)) {
      return;
    }

    status = "start verifying the amalgamate";

    // Only names whose re-import matches the temporary store remain; the outputs of failed files
    // are removed from the output folder.
    verifiedFiles = verifyAmalgamate(verifiedFiles, tempDataStore, dataStoreVerify, period, tempDataStoreView, netcdfArchiveFileImporter,
        metaDataByFile, outputFolder);
    status = "starting backup process";
    // Backup and deletion must run before the metadata rewrite, because createNewMetaDataFiles
    // drops entries whose netCDF file no longer exists.
    backupDailyDataSets(filesByFolder, verifiedFiles);

    createNewMetaDataFiles(filesByFolder);

    status = "finished";
  }

  /**
   * Takes the folder two levels above each source folder that holds no dataset longer than a day
   * and requires all of them to agree; the result is that folder's observed subfolder. For
   * example, source folders A/B/C and A/D/E both give A/observed, while A/B/C and X/D/E log every
   * folder with its files and then throw. When every source folder is excluded, previousFolder
   * stays null and the result is the relative path observed.
   */
  private static File getOutputFolder(Map<File, Set<File>> filesByFolder, Set<File> folders) {
    File previousFolder = null;
    for (File key : filesByFolder.keySet()) {
      if (!folders.contains(key)) {
        if (previousFolder == null) {
          previousFolder = key.getParentFile().getParentFile();
        }
        if (!previousFolder.equals(key.getParentFile().getParentFile())) {
          String s = String.format(
              "This folder structure is not supported! Two possible output folders were detected! %s and %s",
              previousFolder, key.getParentFile().getParentFile());
          log.error(s);
          filesByFolder.forEach((key1, value) -> {
            StringBuilder b = new StringBuilder(100);
            value.forEach(file -> {
              b.append(file.getName() + " ");
            });
            log.error("The folder:" + key1 + " was read, this folder contained the following files:" + b);
          });
          throw new RuntimeException("The directory structure found in the archive is not supported!");
        }
      }
    }

    return new File(previousFolder, "observed");
  }

  /**
   * Verifies the exported files, then cleans the output folder and returns the names that passed.
   * exportedFiles keeps the full set of exported names because verifiedFiles is reassigned to the
   * narrower result.
   */
  private static Set<String> verifyAmalgamate(Set<String> verifiedFiles, DataStore tempDataStore, DataStore dataStoreVerify, Period period,
                                              TimeSeriesView tempDataStoreView, NetcdfArchiveFileImporter netcdfArchiveFileImporter,
                                              Map<String, MetaDataObserved> metaDataByFile, File outputFolder) throws Exception {
    Set<String> exportedFiles = verifiedFiles;
    verifiedFiles = verifyAmalgamate(verifiedFiles, metaDataByFile, tempDataStore, dataStoreVerify,
        period, netcdfArchiveFileImporter, outputFolder, tempDataStoreView);

    // clean up the output folder from temporary files
    File[] files = outputFolder.listFiles();
    // listFiles returns null when the folder is missing or not a directory; nothing is deleted
    // then.
    if (files != null) {
      for (File file : files) {
        // xml files, including the metaData.xml written by the export, are kept. Every other file
        // exported in this run, or left as its .tmp/.new file, whose name was not verified is
        // deleted; files that were already there are kept.
        if (!FileUtils.getFileExt(file).equals("xml")) {
          if ((exportedFiles.contains(file.getName()) || exportedFiles.contains(FileUtils.getNameWithoutExt(file)))
              && !verifiedFiles.contains(file.getName())) {
            Files.delete(file.toPath());
          }
        }
      }
    }
    return verifiedFiles;
  }

  /**
   * Re-imports each exported file into the verify store and compares it with the temporary store.
   * Only files named in verifiedFileNames are checked, and only those that pass go into the new
   * set that is returned.
   */
  private static Set<String> verifyAmalgamate(Set<String> verifiedFileNames, Map<String, MetaDataObserved> metaDataByFile, DataStore tempDataStore,
                                              DataStore dataStoreVerify, Period period, NetcdfArchiveFileImporter netcdfArchiveFileImporter, File outputFolder,
                                              TimeSeriesView tempDataStoreView)
      throws Exception {
    Set<String> result = new HashSet<>();
    // The verify view drops duplicate time series and is pinned to the same period as the export.
    SystemActivityDescriptor systemActivityDescriptor = dataStoreVerify.getRuns().getSystemActivityDescriptors().addSASession();
    TimeSeriesView dataStoreViewVerify = createTimeSeriesView(dataStoreVerify, period.getStartTime(), systemActivityDescriptor);
    dataStoreViewVerify.setRemoveDuplicateTimeSeries(true);
    dataStoreViewVerify.setOverruleViewPeriodAlways(true);
    dataStoreViewVerify.setOverrulingViewPeriod(new Period(period.getStartTime(), period.getEndTime()));
    // The verify importer uses the temporary store's region config, not the verify store's, and
    // runs in verification mode.
    NetcdfArchiveFileImporter importerVerify =
        new NetcdfArchiveFileImporter(dataStoreVerify, dataStoreViewVerify, false, tempDataStore.getConfig().unmarshalRegionConfig());
    importerVerify.setVerificationMode(true);
    // Each imported file name is looked up as a file of the same name in the output folder.
    Map<String, Set<TimeSeriesSet>> importedTimeSeriesSets = netcdfArchiveFileImporter.getImportedTimeSeriesSets();
    Map<File, Set<TimeSeriesSet>> timeSeriesSetsByFileName = new HashMap<>();
    importedTimeSeriesSets.forEach((s1, value) -> {
      timeSeriesSetsByFileName.put(new File(outputFolder, s1), value);
    });

    for (Map.Entry<File, Set<TimeSeriesSet>> entry : timeSeriesSetsByFileName.entrySet()) {
      if (!verifiedFileNames.contains(entry.getKey().getName())) {
        continue;
      }
      String str = String.format("Veriyfing file %s", entry.getKey());
      log.info(str);
      // Headers come from the temporary view, one per time series set imported under that file
      // name.
      Set<FewsTimeSeriesHeader> headers = new HashSet<>();
      for (TimeSeriesSet set : entry.getValue()) {
        headers.add(tempDataStoreView.createTimeSeriesHeader(set));
      }

      if (verify(metaDataByFile, period, tempDataStoreView, dataStoreViewVerify, importerVerify, entry, headers)) {
        result.add(entry.getKey().getName());
      }
    }
    return result;
  }

  /**
   * Any exception, including a missing metadata entry for the file name, counts as a failed
   * verification and is only logged.
   */
  private static boolean verify(Map<String, MetaDataObserved> metaDataByFile, Period period, TimeSeriesView dataStoreView, TimeSeriesView dataStoreViewVerify,
                                NetcdfArchiveFileImporter netcdfArchiveFileImporter, Map.Entry<File, Set<TimeSeriesSet>> entry,
                                Set<FewsTimeSeriesHeader> headers) throws Exception {
    try {
      return ArchiveExportUtils
          .verifyExportedNetcdfFile(metaDataByFile.get(entry.getKey().getName()).getLocationInfos(), period, dataStoreView, dataStoreViewVerify,
              netcdfArchiveFileImporter, headers, entry.getKey());
    } catch (Exception e) {
      log.error(e);
      return false;
    }
  }

  /**
   * Rewrites metaData.xml in each source folder so that it lists only netCDF files still present.
   * The old file is read and deleted, entries whose relative path no longer exists in the folder
   * are removed, and the file is written again only if at least one entry remains. A folder whose
   * files were all backed up and deleted is left without metaData.xml, and a folder lacking the
   * file makes the reader throw out of this method.
   */
  private static void createNewMetaDataFiles(Map<File, Set<File>> filesByFolder) throws IOException {
    for (File key : filesByFolder.keySet()) {
      File file = new File(key, "metaData.xml");
      try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
        NetcdfMetaDataComplexType o = ArchiveCastorUtils.unmarshal(reader, file.getPath(), NetcdfMetaDataComplexType.class);
        if(!Files.deleteIfExists(file.toPath())){
         throw new RuntimeException("Error when trying to delete metadata file!");
        }
        // Walking backwards keeps the indices of entries not yet visited valid while entries are
        // removed.
        for (int i = o.getNetcdfCount() - 1; i >= 0; i--) {
          String relativePath = o.getNetcdf(i).getRelativeFilePath();
          if (!new File(key, relativePath).exists()) {
            o.removeNetcdf(o.getNetcdf(i));
          }
        }

        if (o.getNetcdfCount() == 0) {
          continue;
        }

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
          ArchiveCastorUtils.marshal(writer, file.getPath(), o, "netcdfMetaData", "netcdfMetaData.xsd");
        }
      }
    }
  }

  /**
   * For each source folder, zips the files whose names are among the verified names, together with
   * the folder's metaData.xml, into backup.zip in that folder and then deletes those files.
   * Matching is by file name only. A folder with no verified file still gets a backup.zip holding
   * only metaData.xml. Failed deletes are only logged.
   */
  private static void backupDailyDataSets(Map<File, Set<File>> filesByFolder, Set<String> verifiedFiles) throws IOException {
    for (Map.Entry<File, Set<File>> entry : filesByFolder.entrySet()) {
      Set<File> value = entry.getValue();
      Set<File> verifiedFileSet = new HashSet<>();
      for (File file : value) {
        if (verifiedFiles.contains(file.getName())) {
          verifiedFileSet.add(file);
        }
      }

      File key = entry.getKey();
      ArrayList<File> files1 = new ArrayList<>(verifiedFileSet);
      File metaDataOutputFile = new File(key, "metaData.xml");

      files1.add(metaDataOutputFile);
      File[] array = new File[files1.size()];
      array = files1.toArray(array);

      try (ZipOutputStream outputStream = new ZipOutputStream(FileUtils.newBufferedOutputStream(new File(key, "backup.zip")))) {
        ZipUtils.zipFiles(array, key, outputStream);
      }

      // metaData.xml was added only for the archive; removing it here keeps it out of the delete
      // loop so that createNewMetaDataFiles can still read it.
      files1.remove(metaDataOutputFile);
      for (File file : files1) {
        try {
          FileUtils.delete(file);
        } catch (Exception e) {
          String m = String.format("It was not possible to delete file: %s", file);
          log.error(m);
        }
      }
    }
  }

  /**
   * Writes one output file per imported file name into outputFolder, adds each written name to
   * verifiedFiles, and finally writes the collected metadata and threshold crossings to
   * metaData.xml there. It returns false as soon as one write fails; other failures are rethrown
   * unchecked. str is the archive folder given to the settings and the writer.
   */
  private boolean exportDataToMonthlyDataSet(Set<String> verifiedFiles, String str, Period period, String areaId, TimeSeriesView tempDataStoreView,
                                             NetcdfArchiveFileImporter netcdfArchiveFileImporter, File outputFolder, Map<String,
      MetaDataObserved> metaDataByFile, RegionConfig confg) {
    try {
      // Shared by all files, in the map's iteration order: records which locations each time
      // series set key has already claimed, so a file whose every key and location pair was
      // claimed by an earlier file is skipped.
      Map<TimeSeriesSetKey, Set<Location>> usedLocationBySet = new HashMap<>();
      Map<String, Set<TimeSeriesSet>> importedTimeSeriesSets = netcdfArchiveFileImporter.getImportedTimeSeriesSets();
      MetaDataWriter writer = new MetaDataWriter(null, Properties.NONE);
      for (Map.Entry<String, Set<TimeSeriesSet>> entry : importedTimeSeriesSets.entrySet()) {
        String fileName = entry.getKey();
        // Files whose id mapping is ambiguous are neither exported nor added to verifiedFiles, so
        // they are never verified, backed up or deleted.
        if (netcdfArchiveFileImporter.hasAmbiguousIdMapping(fileName)) {
          continue;
        }

        Map<String, String> idMapping = netcdfArchiveFileImporter.getIdMapping(fileName);
        AmalgamateIdMap amalgamateIdMap = new AmalgamateIdMap(idMapping);
        // Of these settings, only the id map built from the file's id mapping is used below.
        GeneralArchiveSettings settings = new GeneralArchiveSettings(new File(str), SystemUtils.getTempDir(), amalgamateIdMap, null, null, Properties.NONE);
        MetaDataObserved metaDataObserved = metaDataByFile.get(fileName);
        Map<String, String> globalAttributes = metaDataObserved.getGlobalAttributes();
        // The reserved netCDF-4 attribute _NCProperties is removed before the remaining global
        // attributes become the export metadata.
        globalAttributes.remove("_NCProperties");
        ExportMetadata metadata = new ExportMetadata(globalAttributes);
        Set<TimeSeriesSet> value = entry.getValue();
        Set<TimeSeriesSet> exportTimeSeriesSets = new HashSet<>();
        // Each set is split per location, and for each module instance descriptor a key is built
        // from that descriptor, the set's other properties and the location header's ensemble id.
        // For example, a set with locations L1 and L2 and one descriptor checks one key twice: if
        // an earlier file already claimed L1 under it, L2 is still new, so L2 is claimed and the
        // set counts for export.
        for (TimeSeriesSet setBeforeSplit : value) {
          Locations locations = setBeforeSplit.getLocations(Period.ANY_TIME);
          for (int n = 0; n < locations.size(); n++) {
            TimeSeriesSet localSet = setBeforeSplit.createForLocation(locations.get(n));
            FewsTimeSeriesHeader header = tempDataStoreView.createTimeSeriesHeader(localSet);

            for (int i = 0; i < setBeforeSplit.getModuleInstanceDescriptors().size(); i++) {
              TimeSeriesSetKey key = new TimeSeriesSetKey(localSet.getModuleInstanceDescriptors().get(i),
                  setBeforeSplit.getValueType(), setBeforeSplit.getParameter(),
                  setBeforeSplit.getDomainParameters(), setBeforeSplit.getQualifierSet(),
                  setBeforeSplit.getLocationRelation(), setBeforeSplit.getTimeSeriesType(),
                  setBeforeSplit.getTimeStep(), setBeforeSplit.getAggregationPeriod(),
                  localSet.getCycle(), header.getEnsembleMember().getEnsembleId(), 0);
              if (!usedLocationBySet.containsKey(key)) {
                usedLocationBySet.putIfAbsent(key, new HashSet<>());
              }

              Set<Location> locationSet = usedLocationBySet.get(key);
              if (!locationSet.contains(locations.get(n))) {
                locationSet.add(locations.get(n));
                exportTimeSeriesSets.add(setBeforeSplit);
              }
            }
          }
        }

        // exportTimeSeriesSets only decides whether the file is exported; the writer below
        // receives all of the file's sets.
        if (exportTimeSeriesSets.isEmpty()) {
          continue;
        }

        String sourceId = metaDataObserved.getSourceId();
        NetcdfWriterSettings settings0 = new NetcdfWriterSettings(true, true, true, true, true, metadata, null);
        NetcdfWriter netcdfWriter =
            new NetcdfWriter(settings0, entry.getKey(), areaId, sourceId, FewsTimeSeriesHeaders.NONE, new TimeSeriesSets(value), null,
                ArchiveTimeSeriesType.OBSERVED, confg);
        netcdfWriter.setAmalgamate(true);
        netcdfWriter.setLocationMetaDataMap(metaDataObserved.getLocationInfos());
        try {
          status = "exporting file:" + fileName + " to folder:" + outputFolder;
          // Reads through the temporary view, which amalgamateSinglePeriod pinned to the whole
          // period before calling this method.
          netcdfWriter.writeObserved(tempDataStoreView, settings.getIdMap(), writer, new File(str), period, false, outputFolder);

        } catch (Exception e) {
          log.error("Error when trying to export file " + fileName, e);
          // Returning false ends the loop, so later files are not exported and metaData.xml is not
          // written; files already written stay in outputFolder.
          return false;
        }

        // Recorded only after a successful write; the caller treats this set as the list of
        // exported names.
        verifiedFiles.add(fileName);

      }

      // Threshold crossings gathered during import are added for every file name in
      // metaDataByFile, including files skipped above.
      addThresholdsToWriter(metaDataByFile, writer);
      writer.write(new File(outputFolder, "metaData.xml"));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return true;
  }

  private static void addThresholdsToWriter(Map<String, MetaDataObserved> metaDataByFile, MetaDataWriter writer) {
    for (Map.Entry<String, MetaDataObserved> entry : metaDataByFile.entrySet()) {
      writer.addThresholdCrossing(entry.getKey(), entry.getValue().getThresholdsCrossings());
    }
  }

  /**
   * Creates a view on the store's default region config at the given time. Invalid start and end
   * times are shifted inward to valid ones, and thresholds are visible. Both stores use it.
   */
  private static TimeSeriesView createTimeSeriesView(DataStore dataStore, long time, SystemActivityDescriptor systemActivityDescriptor)
      throws DataStoreException {
    TimeSeriesView view =
        dataStore.createTimeSeriesView(systemActivityDescriptor, dataStore.getConfig().getDefaultRegionConfig(),
            time);
    view.setShiftInvalidEndTimeToEarlierValidTime(true);
    view.setShiftInvalidStartTimeToLaterValidTime(true);
    view.setThresholdsVisible(true);
    return view;
  }

  /**
   * Imports the period's datasets into the temporary store and fills metaDataByFile, filesByFolder
   * and folders. It returns false, with nothing or only part imported, when a listed netCDF or
   * metadata file is missing, when verifyPeriod rejects the records, or when no dataset of at most
   * one day was imported. str is the folder against which catalogue paths are resolved.
   */
  private static boolean importSingleDataSet(DataStore tempDataStore, String str, List<ObservedMetaDataRecord> observedMetaDataRecords,
                                             NetcdfArchiveFileImporter netcdfArchiveFileImporter, Map<String, MetaDataObserved> metaDataByFile,
                                             boolean overrrulePeriodCheck, Map<File, Set<File>> filesByFolder, Set<File> folders)
      throws Exception {
    netcdfArchiveFileImporter.setVerificationMode(true);
    Set<File> netcdfFiles = new HashSet<>();
    if (!collectMetaData(tempDataStore, str, observedMetaDataRecords, metaDataByFile, netcdfFiles)) {
      return false;
    }
    //make sure that the largest period is imported first
    observedMetaDataRecords.sort((o1, o2) -> {
      // Sorts the caller's list in place: the longest period comes first and ties are ordered by
      // relative netCDF path, so a two-day record precedes two one-day records, which then follow
      // in path order.
      Period period1 = new Period(o1.getStartTime(), o1.getEndTime());
      Period period2 = new Period(o2.getStartTime(), o2.getEndTime());
      if (period1.getDuration() == period2.getDuration()) {
        return o1.getRelativePathNetcdfFile().compareTo(o2.getRelativePathNetcdfFile());
      } else {
        return period1.getDuration() > period2.getDuration() ? -1 : 1;
      }
    });

    // Lists each metadata file once even when several records share it, in the order in which the
    // sorted records first mention it; files are imported in that order.
    Set<File> metaDataFiles = new LinkedHashSet<>();
    //check if there are observations datasets which have a duration larger than a day
    if (!verifyPeriod(str, observedMetaDataRecords, metaDataFiles, overrrulePeriodCheck)) {
      return false;
    }
    boolean hasDailyFile = false;

    for (File metaDataFile : metaDataFiles) {
      if (!metaDataFile.exists()) {
        log.error("Metadata file " + metaDataFile
            + " was found in the catalogue but not on the file system, please make sure that the catalogue is in synch with file system");
        return false;
      }

      ObservedMetaData metaDataContainer = MetaDataReader.readMetaData(metaDataFile);
      if (metaDataContainer == null) {
        log.error("If was not possible to read file " + metaDataFile);
        continue;
      }

      for (int i = 0; i < metaDataContainer.netcdfFileCount(); i++) {
        NetcdfContent info = metaDataContainer.getNetcdf(i);
        ValueType type = info.getValueType();
        File netcdfFile = new File(metaDataFile.getParent(), info.getUrl());
        // Only netCDF files accepted by collectMetaData (value type 0 with location coordinates)
        // are imported; other entries of the metadata file are skipped.
        if (!netcdfFiles.contains(netcdfFile)) {
          continue;
        }
        log.info("starting import for netcdf file:" + netcdfFile);
        filesByFolder.computeIfAbsent(netcdfFile.getParentFile(), (k) -> new HashSet<>());
        filesByFolder.get(netcdfFile.getParentFile()).add(netcdfFile);
        // A dataset of at most one DAY step marks the period as having a daily file; a longer one
        // marks its folder, which getOutputFolder then ignores.
        if (info.getPeriod().getDuration() <= SimpleEquidistantTimeStep.DAY.getStepMillis()) {
          hasDailyFile = true;
        } else {
          folders.add(netcdfFile.getParentFile());
        }
        // Location info is looked up by file name, and the temporary store is flushed after each
        // file before the next import.
        netcdfArchiveFileImporter.importNetcdfFile(netcdfFile, type, Period.ANY_TIME, null, null, null,
            metaDataByFile.get(netcdfFile.getName()).getLocationInfos());
        tempDataStore.flush();
        addThresholds(metaDataByFile, info);
      }
    }

    log.info("Finished importing datasets for current period");

    if (!hasDailyFile) {
      log.info(
          "There are no daily files found which can be merged. Probably this month is already merged, this month will not be amalgamated");
      return false;
    }
    return true;
  }

  /**
   * Rejects the period when any record spans more than DAY's maximum step, unless
   * overrrulePeriodCheck is set; otherwise it returns whether at least one record spans at most
   * that step. Along the way it adds each record's metadata file, resolved against str, to
   * metaDataFiles. With the override and only longer records, it still returns false.
   */
  private static boolean verifyPeriod(String str, List<ObservedMetaDataRecord> observedMetaDataRecords, Set<File> metaDataFiles,
                                      boolean overrrulePeriodCheck) {
    boolean hasDailyFile = false;
    for (ObservedMetaDataRecord contentInfo : observedMetaDataRecords) {
      Period period = new Period(contentInfo.getStartTime(), contentInfo.getEndTime());
      if (period.getDuration() > SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() && !overrrulePeriodCheck) {
        log.info(
            "A dataset which contains data with a period larger than a single day was found. Probably this period is already amalgamated. The amalgamate for this period is therefore not needed");
        return false;
      }

      if (period.getDuration() <= SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()) {
        hasDailyFile = true;
      }

      String relativePathMetaDataFile = contentInfo.getRelativePathMetaDataFile();
      metaDataFiles.add(new File(str, relativePathMetaDataFile));
    }
    return hasDailyFile;
  }

  /**
   * Copies the dataset's threshold crossings into the MetaDataObserved found under the content's
   * URL, first stamping each crossing with the dataset's start and end time; the crossing objects
   * are changed in place.
   */
  private static void addThresholds(Map<String, MetaDataObserved> metaDataByFile, NetcdfContent info) {
    if (!info.getTimeSeriesStatistics().getThresholdCrossings().isEmpty()) {
      MetaDataObserved metaDataObserved = metaDataByFile.get(info.getUrl());
      for (int i = 0; i < info.getTimeSeriesStatistics().getThresholdCrossings().size(); i++) {
        ThresholdCrossings thresholdCrossings = info.getTimeSeriesStatistics().getThresholdCrossings().get(i);
        thresholdCrossings.setStartTime(info.getPeriod().getStartTime());
        thresholdCrossings.setEndTime(info.getPeriod().getEndTime());
        metaDataObserved.addThresholdCrossings(thresholdCrossings);
      }
    }
  }

  /**
   * Reads the whole variable and returns its values as a one-dimensional double array; read
   * failures are rethrown unchecked.
   */
  private static double[] readData(Variable locationVar) {
    double[] locationsXAxis;
    try {
      locationsXAxis = (double[]) locationVar.read().get1DJavaArray(Double.class);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return locationsXAxis;
  }

  /**
   * @return true if all netcdf files were found
   */
  private static boolean collectMetaData(DataStore tempDataStore, String str, List<ObservedMetaDataRecord> observedMetaDataRecords,
                                         Map<String, MetaDataObserved> metaDataByFile, Set<File> netcdfMetaDataFiles) throws IOException {

    // Each catalogue record's netCDF file is resolved against str and opened. Only files of value
    // type 0 whose location coordinates can be read are added to netcdfMetaDataFiles and have
    // their parameters, source id and global attributes recorded. A missing file stops with false,
    // leaving entries from earlier records in place; any other failure is rethrown as an
    // IOException carrying only the message.
    RegionParameters modelParams = tempDataStore.getConfig().unmarshalRegionConfig().getParameters();

    for (ObservedMetaDataRecord metaDataRecord : observedMetaDataRecords) {
      String relativePathNetcdfFile = metaDataRecord.getRelativePathNetcdfFile();
      File netcdfFile = new File(str, relativePathNetcdfFile);
      if (!netcdfFile.exists()) {
        log.error("File " + netcdfFile
            + " exists in the catalogue but not in the file system, please make sure that the catalogue is in synch with the file system");
        return false;
      }

      NetcdfFile netcdfData = null;
      try {
        // Every record gets an entry under its file name, even when skipped below; files of the
        // same name in different folders share one entry.
        metaDataByFile.putIfAbsent(netcdfFile.getName(), new MetaDataObserved());
        MetaDataObserved metaData = metaDataByFile.get(netcdfFile.getName());
        netcdfData = NetcdfFile.open(netcdfFile.getAbsolutePath());
        //only import location information if the valueType is 0
        boolean importLocationData = metaDataRecord.getTimeSeriesValueType() == 0;

        // continue still passes through finally, so the opened file is closed for skipped records
        // as well.
        if (!importLocationData) {
          continue;
        } else if (!readLocationData(metaData, netcdfFile, netcdfData)) {
          continue;
        }

        addParameters(modelParams, netcdfData);

        netcdfMetaDataFiles.add(netcdfFile);
        metaData.setSourceId(metaDataRecord.getSourceId());
        readGlobalAttributes(netcdfData, metaData);

      } catch (Exception e) {
        throw new IOException("Error when trying to collect metadata  " + e.getMessage());
      } finally {
        if (netcdfData != null) {
          netcdfData.close();
        }
      }
    }
    log.info("Finished reading metadata from netcdf files");
    return true;
  }

  /**
   * For each variable carrying time series set XML, the first set's parameter id is added as a
   * temporary parameter when unknown, with the variable's netCDF scale factor as value resolution;
   * a scale factor of 0.01 gives resolution 0.01. Malformed XML throws unchecked, which
   * collectMetaData turns into an IOException.
   */
  private static void addParameters(RegionParameters modelParams, NetcdfFile netcdfData) {
    List<Variable> variables = netcdfData.getVariables();
    for (Variable variable : variables) {
      String timeSeriesSetXml = ArchiveUtil.getTimeSeriesSetXml(variable);
      if (timeSeriesSetXml == null) {
        continue;
      }
      TimeSeriesSetsComplexType o;
      try {
        o = (TimeSeriesSetsComplexType) Unmarshaller.unmarshal(TimeSeriesSetsComplexType.class,
            new StringReader(timeSeriesSetXml));
      } catch (MarshalException | ValidationException e) {
        throw new RuntimeException(e);
      }
      String parameterId = o.getTimeSeriesSet(0).getParameterId();
      Parameter param = modelParams.get(parameterId);
      if (param != null) {
        continue;
      }

      float valueResolution = NetcdfUtils.getScaleFactor(variable);
      modelParams.createTemporaryParameterBuilder().setId(parameterId)
          .setValueResolution(valueResolution).build();
    }
  }

  /**
   * Copies every global attribute name with its string value into metaData; the export later uses
   * them, minus _NCProperties, as output metadata.
   */
  private static void readGlobalAttributes(NetcdfFile netcdfData, MetaDataObserved metaData) {
    for (Attribute attribute : netcdfData.getGlobalAttributes()) {
      metaData.add(attribute.getName(), attribute.getStringValue());
    }
  }

  /**
   * Stores latitude, longitude, projected x and y and the name for each station id in metaData and
   * returns true. It returns false without storing anything when any of the four coordinate
   * variables or the station names are missing.
   */
  private static boolean readLocationData(MetaDataObserved metaData, File netcdfFile, NetcdfFile netcdfData) throws Exception {
    Variable latitudeVariable = NetcdfUtils.findVariable(netcdfData, "latitude");
    Variable longitudeVariable = NetcdfUtils.findVariable(netcdfData, "longitude");
    Variable xLocations = NetcdfUtils.findVariable(netcdfData, "projection_x_coordinate");
    Variable yLocations = NetcdfUtils.findVariable(netcdfData, "projection_y_coordinate");

    // Latitude, longitude and the projection coordinates must all be present.
    if (latitudeVariable == null || longitudeVariable == null || xLocations == null || yLocations == null) {
      log.info("Skipping netcdf file " + netcdfData.getLocation() + " because it doesn't have x,y information");
      return false;
    }

    String idVariableName = NetcdfUtils.getTimeSeriesIdVariable(netcdfData);
    String[] locationsIds = NetcdfUtils.readStationIds(netcdfData, idVariableName);
    String[] locationNames = NetcdfUtils.readStationNames(netcdfData);
    if (locationNames == null) {
      return false;
    }

    double[] lats = readData(latitudeVariable);
    double[] lons = readData(longitudeVariable);
    double[] xLocs = readData(xLocations);
    double[] yLocs = readData(yLocations);

    // Entry k of every array belongs to station k, so each coordinate array and the names array
    // must have at least as many entries as there are ids.
    for (int k = 0; k < locationsIds.length; k++) {
      metaData.addMetaData(locationsIds[k], new LocationMetaData(lats[k], lons[k], xLocs[k], yLocs[k], locationNames[k]));
    }
    return true;
  }
}

/*
 * Imports time series files from configured folders into the data store as a workflow plugin step.
 * run initialises the base plugin, unmarshals the ImportRun configuration and opens a time series
 * view, then importData walks each configured import run: it reads per-run settings, optionally
 * checks each file (plain or zip) against an XML schema, parses it with
 * DeprecatedEaTimeSeriesReader and passes the arrays to writeReaderToDataStore. There each array
 * is mapped to a configured header, snapped to the configured time step within a tolerance,
 * optionally corrected by the location datum and written to the view. Each file is then moved to a
 * backup or failed folder, or deleted, and one status record per usable run is stored at the end.
 * Per-run settings and per-array datum state live in instance fields, so the methods rely on being
 * called in run's order.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nl.ixvodex.fews.castor.ImportRun;
import nl.ixvodex.fews.castor.ImportRunComplexType;
import nl.ixvodex.fews.castor.StartTimeShiftComplexType;
import nl.ixvodex.fews.castor.TimeStampToleranceComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.tables.ImportStatusData;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ImportStatusStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.ClasspathSchemaFactory;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

@Deprecated
public class EaImport extends DeprecatedAbstractWorkflowPlugin implements WorkflowPlugin {
  private static final Logger log = LogManager.getLogger();
  /**
   * Schemas are resolved from the /ea-schemas/ classpath folder; validate passes this factory to
   * XmlUtils for both plain files and zip entries.
   */
  private static final ClasspathSchemaFactory EA_IMPORT_SCHEMA_FACTORY = new ClasspathSchemaFactory(EaImport.class,"/ea-schemas/");
  public String schemaFileName =  "ea-schemas/EATimeSeriesDataExchangeFormat.xsd";

  /**
   * Set per import run in importData; false when the run does not configure it.
   */
  private boolean validate;

  /**
   * Filled by init from the config file; importData reads its import runs.
   */
  private ImportRun importRun;
  /**
   * Defaults to a single NaN; an import run with missing values replaces the array, and a later
   * run without any keeps the previous run's values because the field is not reset.
   */
  private float[] missingValue = new float[]{Float.NaN};
  /**
   * Written by writeReaderToDataStore for the current array just before convertDatum reads it, so
   * the two must stay in that order.
   */
  private double localDatum;
  /**
   * True when the reader returned an ordnance datum array with the same header as the array being
   * written; it decides whether convertDatum runs.
   */
  private boolean hasOrdnanceDatum;
  /**
   * Null until an import run configures a time zone; like missingValue, it carries over to later
   * runs that do not set one.
   */
  private TimeZone timeZone;
  private TimeSeriesView timeSeriesView;
  private ImportStatusStorage importStatusStorage;

  /**
   * Stays "none" until run copies the master controller id from the task run; it goes into every
   * ImportStatusData record.
   */
  private String mcId = "none";
  private long defaultExpiryTimeSpanMillis;

	@Override
  public void run(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor,
      final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble,
      final ConfigFile configFile) throws Exception {
    if (log.isDebugEnabled())
      log.debug("Started EA-import " + moduleInstanceDescriptor.getName());

    // The base init must come first: init and importData read the config file, task run descriptor
    // and region config it stores.
    super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, configFile);
    init(dataStore);

    // The view is shared by the content handler and by every write in writeReaderToDataStore.
    timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
    mcId = taskRunDescriptor.getMasterControllerId();
    defaultExpiryTimeSpanMillis = dataStore.getRuns().getTimeSeriesBlobs().getDefaultExpiryTimeSpanMillis();

    importData(moduleInstanceDescriptor);

    if (log.isDebugEnabled())
      log.debug("Finished EA-import " + moduleInstanceDescriptor.getName());
  }

	/**
	 * Processes each import run in turn and collects one ImportStatusData per run; a run that is
	 * skipped (missing folder, bad time series set) leaves its slot null, and those nulls are
	 * removed before storing.
	 */
	private void importData(final ModuleInstanceDescriptor moduleInstanceDescriptor) throws Exception {
    if (log.isDebugEnabled())
      log.debug("Started import " + getModuleInstanceDescriptor().getName());

    final ImportRunComplexType[] importRuns = importRun.get_import();
    final ImportStatusData[] importStatusData = new ImportStatusData[importRuns.length];
    for (int i = 0, importRunsLength = importRuns.length; i < importRunsLength; i++) {

      // Holds the run start time until a file imports successfully, after which it is the time of
      // the last successful import.
      long time = System.currentTimeMillis();
      String lastFileName = "none";
      int noImports = 0;
      int noFailedImports = 0;

      // get parameters from the import runs
      if (importRuns[i].getMissingValueCount() > 0) {
        missingValue = new float[importRuns[i].getMissingValueCount()];
        for (int j = 0; j < missingValue.length; j++) {
          missingValue[j] = importRuns[i].getMissingValue(j);
        }
      }

      // get the import folder
      final String rawImportFolder = importRuns[i].getFolder();
      // A missing or nonexistent import folder skips the whole run with only a warning, so no
      // status record is written for it.
      if (rawImportFolder == null) {
        log.warn("EAImport.Warn: Import folder missing");
        continue;
      }

      final File importFolderFile = new File(rawImportFolder);
      if (!importFolderFile.exists()) {
        log.warn("EAImport.Warn: Import folder " + rawImportFolder +
            " does not exist, Cannot perform EA-import " + moduleInstanceDescriptor.getName());
        continue;
      }

      // dataFeedId is needed for import status updates
      String dataFeedId = importFolderFile.getName();
      if (importRuns[i].getDataFeedId() != null) {
        dataFeedId = importRuns[i].getDataFeedId();
      }
      final String importFolder = importFolderFile.getAbsolutePath();
      final File[] importFileFiles = importFolderFile.listFiles();
      // listFiles returns null when the path is not a readable directory; the listing includes
      // every entry, not only data files.
      if (importFileFiles == null) {
        if (log.isDebugEnabled())
          log.debug("No files to import in folder: " + rawImportFolder);
        continue;
      }

      // get various other folders
      File failedFolder = null;
      final String failedFolderString = importRuns[i].getFailedFolder();
      // A configured but nonexistent failed folder is treated as not configured, so failed files
      // are deleted instead of kept.
      if (failedFolderString != null) {
        failedFolder = new File(failedFolderString);
        if (!failedFolder.exists()) {
          failedFolder = null;
          log.warn("EAImport.Warn: Failed folder does not exist: " + failedFolderString);
        }
      }

      File backupFolder = null;
      final String backupFolderString = importRuns[i].getBackupFolder();
      // Same rule for the backup folder: if it is missing, successfully imported files are
      // deleted.
      if (backupFolderString != null) {
        backupFolder = new File(backupFolderString);
        if (!backupFolder.exists()) {
          backupFolder = null;
          log.warn("EAImport.Warn: Backup folder does not exist: " + backupFolderString);
        }
      }

      // Get Id MapSet & Construct Handler
      final TaskRunTime taskRunTime = getTaskRunDescriptor().getRunTime();
      final TimeSeriesSets timeSeriesSets;
      // A time series set that fails validation skips the run, because the handler cannot map
      // headers without it.
      try {
        timeSeriesSets = TimeSeriesSets.createForImportFromCastor(
          importRuns[i].getTimeSeriesSet(),
          getRegionConfig(),
          getConfigFile(),
          taskRunTime.getWorkflowDescriptor().getTimeZone()
        );
      } catch (ValidationException e) {
        log.error(e.getMessage(), e);
        continue;
      }
      final IdMap idMap = taskRunTime.getIdMap(importRuns[i].getIdMapId());

      // One handler per run, shared by every file of the run; it turns reader headers into
      // configured headers through the id map and time series sets.
      final TimeSeriesImportContentHandler timeSeriesImportContentHandler =
          new TimeSeriesImportContentHandler(getDataStore(), timeSeriesView);
      timeSeriesImportContentHandler.setTimeSeriesSets(timeSeriesSets);
      timeSeriesImportContentHandler.setIdMap(idMap);

      // conversion
      final UnitConversions unitConversions = taskRunTime.getUnitConversions(importRuns[i].getUnitConversionsId());
      final FlagConversions flagConversions = taskRunTime.getFlagConversions(importRuns[i].getFlagConversionsId());

      // Create tolerance map
      Map tolerance = new HashMap();
      // If the tolerance configuration is invalid the run still continues, with the empty map, so
      // every series gets zero tolerance.
      try {
        tolerance = createToleranceMap(importRuns[i].getTolerance());
      } catch (IOException ex) {
        log.warn(ex.getMessage(), ex);
      }

      // Create start time shift map
      Map startTimeShift = createStartTimeShiftMap(importRuns[i].getStartTimeShift());

      // timezone
      if (importRuns[i].getImportTimeZone() != null) {
        timeZone = CastorUtils.createTimeZoneFromCastor(importRuns[i].getImportTimeZone());
      }

      // validation
      if (importRuns[i].hasValidate())
        validate = importRuns[i].getValidate();
      else
        validate = false;

      // Failures while writing a file are only logged here; the file's outcome is decided by the
      // boolean result.
      ExceptionCallBack callBack = new ExceptionCallBack(){
        @Override
        public void exceptionOccurred(final Exception e, final String fileName) {
          log.warn("EAImport.Warn: EaImport.Warning: Error importing file " + fileName + " : " + ExceptionUtils.getMessage(e), e);
        }
      };

      // loop through files:
      for (int j = 0, importFileLength = importFileFiles.length; j < importFileLength; j++) {
        // A file counts as failed if validation fails or if any part of writing it reports
        // failure; validation is skipped when validate is false.
        boolean imported = true;

        // validation
        if (validate)
          imported = validate(importFileFiles[j]);

        if (imported)
          imported = writeFileToDataStore(
            importFileFiles[j],
            timeSeriesImportContentHandler,
            tolerance,
            startTimeShift,
            unitConversions,
            flagConversions,
            callBack
          );

        // Failed files go to the failed folder when one exists and are otherwise deleted, so the
        // import folder is emptied either way unless a move or delete throws.
        if (!imported) {
          noFailedImports++;
          if (failedFolder != null) {
            try {
              FileUtils.moveToDirectory(importFileFiles[j], failedFolder, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
              log.warn("EAImport.Warn: Could not move file to failed folder: " + ExceptionUtils.getMessage(e), e);
            }
          }
          else {
            try {
              FileUtils.delete(importFileFiles[j].getAbsoluteFile());
            } catch (IOException e) {
              log.error("EAImport.Error: Could not delete file: " + e.getMessage());
            }
          }
        }
        else {
          // Only successful files update the count, the last file name and the status time.
          noImports++;
          lastFileName = importFileFiles[j].getName();
          time = System.currentTimeMillis();
          if (backupFolder != null) {
            try {
              FileUtils.moveToDirectory(importFileFiles[j], backupFolder, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
              log.warn("EAImport.Warn: Could not move file to backup folder: " + ExceptionUtils.getMessage(e), e);
            }
          }
          else {
            try {
              FileUtils.delete(importFileFiles[j].getAbsoluteFile());
            } catch (IOException e) {
              log.error("EAImport.Error: Could not delete file: " + e.getMessage());
            }
          }
        }
      }

      // time defaults to the run start, so a run with no successful file records when the run
      // began with lastFileName "none".
      importStatusData[i] = new ImportStatusData(mcId, dataFeedId, importFolder, time, lastFileName, noImports, noFailedImports, null);
    }

    // update the status storage
    try {
      // Removes the slots of skipped runs before storing.
      final ImportStatusData[] importStatusData2 = ImportStatusData.clasz.removeNull(importStatusData);
      importStatusStorage.addAll(importStatusData2);
    } catch (DataStoreException e) {
      log.error("EAImport.Error: Error adding import status: " + ExceptionUtils.getMessage(e), e);
    }

    if (log.isDebugEnabled())
      log.debug("Finished import");
  }

	/**
	 * Returns true only if every part of the file was read and written without an exception
	 * reaching this method; per-array write errors inside writeReaderToDataStore are logged there
	 * and do not change the result.
	 */
	private boolean writeFileToDataStore(final File importFile,
      final TimeSeriesImportContentHandler importContentHandler, final Map tolerance,
      final Map startTimeShift, final UnitConversions unitConversions,
      final FlagConversions flagConversions, final ExceptionCallBack callBack) {
    boolean result = true;

    if (importContentHandler == null) {
      callBack.exceptionOccurred(new WorkflowPluginException("Can not import file because id map is missing"), importFile.getAbsolutePath());
      return false;
    }

    if (log.isDebugEnabled())
      log.debug("Reading file: " + importFile.getAbsolutePath());

    // Zip files are recognised by extension only, case-insensitively, so "data.ZIP" is read as a
    // zip archive.
    if ("zip".equalsIgnoreCase(FileUtils.getFileExt(importFile))) {
      String fileName = "";
      ZipInputStream zipInputStream = null;
      try {
        // A one-megabyte buffer is used for the archive stream.
        zipInputStream = new ZipInputStream(FileUtils.newBufferedInputStream(importFile, 1000000));
        try {
          ZipEntry zipEntry;
          while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            if (zipEntry.isDirectory())
              continue;

            if (log.isDebugEnabled())
              log.debug("Reading file: " + importFile.getAbsolutePath() + '/' + zipEntry.getName());

            fileName = zipEntry.getName();
            // getSize returns -1 when the size is unknown, and both that and an empty entry give a
            // size of 0 or less, so such entries are not read; larger entries are capped to a
            // 100000-byte buffer, not to 100000 bytes of data.
            int size = (int) Math.min(zipEntry.getSize(), 100000);
            if (size > 0) {
              final BufferedInputStream bufferedIS =
                new BufferedInputStream(zipInputStream, size) {
                  @Override
                  public void close() {
                    // prevent closing of zip stream and forcing user to open new zip stream
                  }
                };
              try {
                final DeprecatedEaTimeSeriesReader reader = new DeprecatedEaTimeSeriesReader(bufferedIS, unitConversions, flagConversions, importContentHandler);
                writeReaderToDataStore(reader, importContentHandler, tolerance, startTimeShift);
              } catch (WorkflowPluginException e) {
                result = false;
                callBack.exceptionOccurred(e, importFile.getAbsolutePath() + '/' + zipEntry.getName());
              }
            }

            zipInputStream.closeEntry();
            if (log.isDebugEnabled())
              log.debug("Finished writing file to datastore: " + importFile.getAbsolutePath() + '/' + zipEntry.getName());
          }
        }
        finally {
          zipInputStream.close();
        }
      }
      catch (Exception e) {
        // Any other exception aborts the archive; fileName holds the last entry reached, so the
        // reported path names the entry being read when it failed.
        result = false;
        if (zipInputStream != null) {
          try {
            zipInputStream.closeEntry();
            zipInputStream.close();
          } catch (IOException ex) {
            // good to ignore this...
          }
        }
        callBack.exceptionOccurred(e, importFile.getAbsolutePath() + '/' + fileName);
      }
    }
    else { // File is not a zipped file.
      try {
        final InputStream in = FileUtils.newBufferedInputStream(importFile);
        try {
          // The reader is closed before the stream it wraps, and both are closed even when writing
          // throws.
          final DeprecatedEaTimeSeriesReader reader = new DeprecatedEaTimeSeriesReader(in, unitConversions, flagConversions, importContentHandler);
          try {
            writeReaderToDataStore(reader, importContentHandler, tolerance, startTimeShift);
          } finally {
            reader.close();
          }
        } finally {
          in.close();
        }
      }
      catch (Exception e) {
        result = false;
        callBack.exceptionOccurred(e, importFile.getAbsolutePath());
      }
    }

    if (log.isDebugEnabled())
      log.debug("Finished writing file to datastore: " + importFile.getAbsolutePath());

    return result;
  }

	/**
	 * Reads all arrays from the reader and writes each one that maps to a configured series; an
	 * array that cannot be mapped or converted is logged and skipped without failing the file.
	 */
	private void writeReaderToDataStore(final DeprecatedEaTimeSeriesReader reader, final TimeSeriesImportContentHandler importContentHandler, final Map tolerance, final Map startTimeShift) throws Exception {
    reader.setMissingValues(missingValue);
    reader.setTimeZone( timeZone );
    TimeSeriesArrays timeSeriesArrays = reader.read();
    TimeSeriesArrays ordnanceDatumArrays = reader.getOrdnanceDatumArrays();

    // Counts non-main ensemble members per parameter and location within this one reader, i.e. one
    // file or one zip entry.
    final HashMap ensembleNumbers = new HashMap(0);
    final int count = timeSeriesArrays.size();
    for( int i = 0; i < count; i++ ) {
      TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
      // Check whether this time series array has an ordnance datum
      hasOrdnanceDatum = ordnanceDatumArrays.get(timeSeriesArray.getHeader()) != null;
      final FewsTimeSeriesHeaders fewsTimeSeriesHeaders = importContentHandler.createFewsHeaders(timeSeriesArray.getHeader());
      // No matching configured series means the array is dropped, with only a debug message.
      if( fewsTimeSeriesHeaders.isEmpty() ) {
        if (log.isDebugEnabled())
          log.debug("Can not map parameter and location id:" +
            timeSeriesArray.getHeader().getParameterId() + ":" + timeSeriesArray.getHeader().getLocationId());
        continue;
      }
      FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(0);

//    skip the array when the regular timestep is not the configured one
      if( timeSeriesArray.getHeader().getTimeStep().isRegular() && fewsTimeSeriesHeader.getTimeStep().getStepMillis() !=
        timeSeriesArray.getHeader().getTimeStep().getStepMillis() ) {
        if (log.isDebugEnabled())
          log.debug("Timestep '" + timeSeriesArray.getHeader().getTimeStep() + "'  for parameter,location " +
            timeSeriesArray.getHeader().getParameterId() + ',' +
            timeSeriesArray.getHeader().getLocationId() + " not configured for importing.");
        continue;
      }

      // Only the first mapped header is used; the others are reported but get no data.
      if( fewsTimeSeriesHeaders.size() > 1 )
        log.error("EAImport.Error: EA.Import: Mapping to multiple time series not supported:" + fewsTimeSeriesHeader);

//    log when the array has len = 0 or when the time series could not be found
      if( timeSeriesArray.size() == 0 ) {
        StringBuffer message = new StringBuffer();
        message.append("Array length equals zero. Location: ");
        message.append(timeSeriesArray.getHeader().getLocationId());
        message.append(", parameter: ");
        message.append(timeSeriesArray.getHeader().getParameterId());
        if( timeSeriesArray.getHeader().getQualifierCount() > 0 ) {
          message.append(" and parameter qualifier: ");
          message.append(timeSeriesArray.getHeader().getQualifierId(0));
        }
        if (log.isDebugEnabled())
          log.debug(message);
      }
      else if( fewsTimeSeriesHeader == null ) {
        StringBuffer message = new StringBuffer();
        message.append("Can not find key for location: '");
        message.append(timeSeriesArray.getHeader().getLocationId());
        message.append("', parameter: '");
        message.append(timeSeriesArray.getHeader().getParameterId());
        if( timeSeriesArray.getHeader().getQualifierCount() > 0 ) {
          message.append("' and parameter qualifier: '");
          message.append(timeSeriesArray.getHeader().getQualifierId(0));
        }
        message.append('\'');
        if (log.isDebugEnabled())
          log.debug(message);
      }
      else {
//      add possible ensemble id (without member number)
        final CompoundKey compoundKey = new CompoundKey(fewsTimeSeriesHeader.getParameter(),
          fewsTimeSeriesHeader.getLocation());
        // Each further array for the same parameter and location gets the next member number, e.g.
        // three arrays give members 0, 1 and 2 of the configured ensemble id.
        if (fewsTimeSeriesHeader.getEnsembleMember() != EnsembleMember.MAIN) {
          Integer ensembleNumber = (Integer)ensembleNumbers.get(compoundKey);
          if (ensembleNumber == null)
            ensembleNumber = 0;
          fewsTimeSeriesHeader = fewsTimeSeriesHeader.createCopyNewEnsembleMember(
            new EnsembleMember(fewsTimeSeriesHeader.getEnsembleId(), ensembleNumber++)
          );
          ensembleNumbers.put(compoundKey, ensembleNumber);
        }

//      get the datum of the location
        localDatum = fewsTimeSeriesHeader.getLocation().getGeoPoint(
          getTaskRunDescriptor().getTime0()).getZ();

        // Tolerance and shift maps use the same (parameter, location) key as built in
        // createToleranceMap and createStartTimeShiftMap; with no entry the tolerance is 0, so
        // only exact cardinal times survive a time step change.
        long timeStampToleranceMillis = 0;
        final Object o1 = tolerance.get(compoundKey);
        if (o1 != null)
          timeStampToleranceMillis = (Long) o1;

        long startTimeShiftMillis = 0;
        final Object o2 = startTimeShift.get(compoundKey);
        if (o2 != null)
          startTimeShiftMillis = ((RelativePeriod) o2).getRelativeStartTime();

        // Write the 'imported' values to the database
        try {
          TimeSeriesArray correctedTimeSeriesArray;
          // Time step correction comes first, then datum conversion, then a clone that gives the
          // result the final header including any new ensemble member.
          correctedTimeSeriesArray = createNewArray(fewsTimeSeriesHeader, timeSeriesArray, timeStampToleranceMillis);

          // Convert the ea datum to an ordnance datum
          if (hasOrdnanceDatum)
            correctedTimeSeriesArray = convertDatum(fewsTimeSeriesHeader, correctedTimeSeriesArray);

          correctedTimeSeriesArray = correctedTimeSeriesArray.clone(fewsTimeSeriesHeader);
          // Values existed but none lay within tolerance of a cardinal time, so nothing is written
          // and a warning is logged.
          if (correctedTimeSeriesArray.size() == 0 && timeSeriesArray.size() > 0){
            StringBuffer message = new StringBuffer();
            message.append("Could not map any time stamp of imported values to a cardinal time stamp");
            message.append(", location: " + fewsTimeSeriesHeader.getLocation());
            message.append(", parameter: " + fewsTimeSeriesHeader.getParameter());
            message.append(", FS id: " + getTaskRunDescriptor().getRunTime().getForecastingShellId());
            log.warn("EAImport.Warn: " + message);
          }
          else{
            // Only a negative shift is applied: a series starting at 12:00 with a shift of minus 6
            // hours gets forecast time 06:00; zero or positive shifts leave the forecast time
            // unchanged.
            if (startTimeShiftMillis < 0) {
              correctedTimeSeriesArray.setForecastTime(correctedTimeSeriesArray.getStartTime() + startTimeShiftMillis);
            }

            timeSeriesView.write(correctedTimeSeriesArray);
          }
        } catch (Exception e) {
          log.error(e.getMessage(), e);
        }
      }
    }
  }

  /**
   * Subtracts localDatum from every value and keeps times and flags; e.g. 5.2 with a datum of 1.5
   * becomes 3.7, and a NaN datum leaves values unchanged.
   */
  private TimeSeriesArray convertDatum(FewsTimeSeriesHeader fewsTimeSeriesHeader, TimeSeriesArray tsa) throws WorkflowPluginException {
    // check if array is a flat array

    if (tsa.isCoverage())
      throw new WorkflowPluginException("At present datum conversion is only valid for scalar arrays ");

    // The result uses the configured time step, so the input times are expected to be valid for
    // it, which createNewArray provides when it resamples.
    TimeSeriesArray converted = new TimeSeriesArray(fewsTimeSeriesHeader, fewsTimeSeriesHeader.getTimeSeriesSet().getTimeStep(), tsa.size());

    for (int i = 0, count = tsa.size(); i < count; i++) {
      long time = tsa.getTime(i);
      float value = tsa.getValue(i);
      if (!Double.isNaN(localDatum))
        value -= (float) localDatum;
      converted.putValue(time, value, tsa.getFlag(i));
    }

    return converted;
  }

	/**
	 * Moves each value of the input onto the configured time step using getNewTime; values outside
	 * the tolerance are dropped, and when two values land on the same time the nearer original is
	 * kept.
	 */
	private TimeSeriesArray createNewArray(FewsTimeSeriesHeader fewsTimeSeriesHeader, TimeSeriesArray timeSeriesArray, long timeStampTolerance) throws WorkflowPluginException {
    // Return the original array when the time step is the same.
    if (fewsTimeSeriesHeader.getTimeSeriesSet().getTimeStep().equals(timeSeriesArray.getTimeStep()))
      return timeSeriesArray;

    // check if array is a flat array
    if (timeSeriesArray.isCoverage())
      throw new WorkflowPluginException("At present only float arrays can be imported");

    // Create the new array that will be returned, it has the same time steps as
    // the configured time series and is able to hold the same number of values as the original array
    TimeSeriesArray correctedTimeSeriesArray =
      new TimeSeriesArray(fewsTimeSeriesHeader, fewsTimeSeriesHeader.getTimeSeriesSet().getTimeStep(), timeSeriesArray.size());
    // time and originalTime hold the snapped and original time of the previous input value, used
    // to spot two values landing on the same cardinal time.
    TimeStep timeStep = correctedTimeSeriesArray.getTimeStep();
    long time = 0;
    long originalTime = 0;

    // Loop over the original time series array.
    for (int i = 0, size = timeSeriesArray.size(); i < size; i++) {
      final long timeStamp = timeSeriesArray.getTime(i);

      long nearestTimeStamp = getNewTime(timeStamp, timeStep, timeStampTolerance);

      // Long.MIN_VALUE marks a value outside tolerance; it is not put, but the tracking fields
      // below are still updated with it.
      if (nearestTimeStamp != Long.MIN_VALUE){
        // If the 2 consecutive timestamps are the same, skip the one that is further away.
        if (time == nearestTimeStamp && Math.abs(nearestTimeStamp - originalTime) <= Math.abs(nearestTimeStamp - timeStamp))
          continue;

        correctedTimeSeriesArray.putValue(nearestTimeStamp, timeSeriesArray.getValue(i), timeSeriesArray.getFlag(i));
      }
      // Skipped values return through continue above, so after a skip these still describe the
      // value that was kept.
      time = nearestTimeStamp;
      originalTime = timeStamp;
    }

    return correctedTimeSeriesArray;
  }

	/**
   * Gets a new time based on the configured time step.
   * The new time does not need to be exactly the requested time but can be
   * as long as the new time is within the given tolerance.
   * Returns Long.MIN_VALUE when the data lies outside the specified timestamp tolerance.
   *
   * @param timeStamp           The time to change.
   * @param timeStep            The time step that is configured.
   * @param timeStampTolerance  The defined time stamp tolerance in milliseconds.
   * @return                    The new time or Long.MIN_VALUE when the data lies outside the time stamp tolerance.
   */
  private long getNewTime(final long timeStamp, final TimeStep timeStep, final long timeStampTolerance) {
    // Return the same time if it is a cardinal time
    if (timeStep.isValidTime(timeStamp))
      return timeStamp;
    // Get the future time for the given time stamp (next 'cardinal' time)
    final long newTime = timeStep.nextTime(timeStamp);
    // Get the past time for the given time stamp (previous 'cardinal' time)
    final long oldTime = timeStep.previousTime(timeStamp);

    // For a time between two cardinal times both distances are positive.
    long dtNext = newTime - timeStamp;
    long dtOld = timeStamp - oldTime;

    // Select the cardinal time that is nearest to the given (non cardinal) time stamp
    final long closest;
    // On a tie the next cardinal time wins; dtOld is reused to hold the distance to whichever time
    // was chosen.
    if( dtNext <= dtOld) {
      closest = newTime;
      dtOld = dtNext;
    }
    else
      closest = oldTime;
    // Return the closest time when it lies within the range of the timeStampTolerance, otherwise return Long.MIN_VALUE.
    return dtOld <= timeStampTolerance ? closest : Long.MIN_VALUE;
  }


  /**
   * Unmarshals the import configuration for this task run and fetches the status storage that
   * importData writes to at the end; run calls this after the base init.
   */
  private void init(final DataStore dataStore) throws Exception {
    importRun = (ImportRun) getConfigFile()
        .unmarshal(ImportRun.class, getTaskRunDescriptor());

    importStatusStorage = dataStore.getRunsStorage().getImportStatusStorage();

    if (log.isDebugEnabled())
      log.debug("Finished EaImport: initialisation");
  }

  /**
   * Maps each configured (parameter, location) pair to its relative period; a null array gives an
   * empty map, and a later entry for the same pair replaces an earlier one.
   */
  private Map createStartTimeShiftMap(final StartTimeShiftComplexType[] startTimeShift) {
    final Map shiftMap = new HashMap();
    if (startTimeShift == null)
      return shiftMap;

    for (int i = 0, shiftLength = startTimeShift.length; i < shiftLength; i++) {
      // get parameter, location and time from the shift
      final String parameterId = startTimeShift[i].getParameterId().trim();
      final Parameter parameter =
        getTaskRunDescriptor().getRunTime().getRegionConfig().getParameters().get(parameterId);
      final String locationId = startTimeShift[i].getLocationId().trim();
      final Location location =
        getTaskRunDescriptor().getRunTime().getRegionConfig().getLocations().get(locationId);
      final CompoundKey compoundKey = new CompoundKey(parameter, location);

      // A period that fails to load is stored as NEVER rather than leaving the pair out.
      RelativePeriod relativeTime = RelativePeriod.NEVER;
      try {
        relativeTime = CastorUtils.createRelativePeriodFromCastor(startTimeShift[i].getRelativePeriod());
      } catch (ValidationException ex) {
        log.warn("EAImport.Warn: Error during loading of StartTimeShift map: " + ExceptionUtils.getMessage(ex), ex);
      }
      shiftMap.put(compoundKey, relativeTime);
    }

    return shiftMap;
  }

  /**
   * Maps each (parameter, location) pair to a tolerance in milliseconds, expanding a location set
   * to one entry per location; any IOException makes importData fall back to an empty map for the
   * whole run.
   */
  private Map createToleranceMap(final TimeStampToleranceComplexType[] timeStampTolerances) throws IOException {
    final Map toleranceMap = new HashMap();
    if (timeStampTolerances == null)
      return toleranceMap;
    for (int i = 0, toleranceLength = timeStampTolerances.length; i < toleranceLength; i++) {
      // The tolerance is the unit length times the count, e.g. a 5-minute unit with count 3 gives
      // 3 x 300000 = 900000 milliseconds.
      final int unitCount = timeStampTolerances[i].getUnitCount();
      final TimeUnit timeUnit = TimeUnit.get(timeStampTolerances[i].getTimeUnit().toString());
      final String parameterId = timeStampTolerances[i].getParameterId().trim();
      final Parameter parameter =
        getTaskRunDescriptor().getRunTime().getRegionConfig().getParameters().get(parameterId);
      String locationId = timeStampTolerances[i].getLocationId();
      // An entry must name either a location or a location set; with neither, or with an unknown
      // set id, the whole map fails.
      if (locationId == null) {
        final String locationSetId = timeStampTolerances[i].getLocationSetId();
        if (locationSetId == null)
          throw new IOException("No locationId or locationSetId defined for tolerance map.");
        final LocationSet set =
          super.getRegionConfig().getLocationSets().get(locationSetId);
        if (set == null)
          throw new IOException("LocationSetId does not exist: " + locationSetId);
        for (int j = 0, setSize = set.size(); j < setSize; j++) {
          final Location location = set.get(j);
          final CompoundKey compoundKey = new CompoundKey(parameter, location);
          toleranceMap.put(compoundKey, new Long(timeUnit.getMillis() * unitCount));
        }
      }
      else {
        final Location location =
          getTaskRunDescriptor().getRunTime().getRegionConfig().getLocations().get(locationId);
        final CompoundKey compoundKey = new CompoundKey(parameter, location);
        toleranceMap.put(compoundKey, new Long(timeUnit.getMillis() * unitCount));
      }
    }

    return toleranceMap;
  }

  /**
   * Returns true when validation is off, true when the file or every readable zip entry passes the
   * schema, and false on any read or validation exception.
   */
  private boolean validate(final File file) {
    if (!validate)
      return true;

    if (log.isDebugEnabled())
      log.debug("Validating file: " + file.getAbsolutePath());

    // handle zip files
    if ("zip".equalsIgnoreCase(FileUtils.getFileExt(file))) {
      ZipInputStream zipInputStream = null;
      try {
        zipInputStream = new ZipInputStream(FileUtils.newBufferedInputStream(file, 1000000));
        try {
          ZipEntry zipEntry;
          while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            if (zipEntry.isDirectory())
              continue;

            if (log.isDebugEnabled())
              log.debug("Validating file: " + file.getAbsolutePath() + '/' + zipEntry.getName());

            // Same size rule as in writeFileToDataStore, so the entries that are validated are the
            // same ones that would be imported.
            int size = (int) Math.min(zipEntry.getSize(), 100000);
            if (size > 0) {
              final BufferedInputStream bufferedIS =
                new BufferedInputStream(zipInputStream, size) {
                  @Override
                  public void close() {
                    // prevent closing of zip stream and forcing user to open new zip stream
                  }
                };

              String text = IOUtils.readText(bufferedIS, zipEntry.getName());
              XmlUtils.validate(zipEntry.getName(), text, EA_IMPORT_SCHEMA_FACTORY);
            }

            zipInputStream.closeEntry();
            if (log.isDebugEnabled())
              log.debug("Finished validating file: " + file.getAbsolutePath() + '/' + zipEntry.getName());
          }
          // Reached only when every readable entry validated; the first failure throws out of the
          // loop and gives false below.
          return true;
        }
        finally {
          zipInputStream.close();
        }
      }
      catch (Exception e) {
        log.warn("EAImport.Warn: EaImport.Warning: Validation against XML Schema: " + schemaFileName +
            " failed due to: " + ExceptionUtils.getMessage(e), e);
        return false;
      }
    }

    // handle normal files
    try {
      // A plain file is read fully into memory as text before validation.
      String text = FileUtils.readText(file);
      XmlUtils.validate(file.getAbsolutePath(), text, EA_IMPORT_SCHEMA_FACTORY);
      if (log.isDebugEnabled())
        log.debug("Finished validating file: " + file.getAbsolutePath());
      return true;
    }
    catch (Exception e) {
      log.warn("EAImport.Warn: EaImport.Warning: Validation against XML Schema: " + schemaFileName +
          " failed due to: " + ExceptionUtils.getMessage(e), e);
      return false;
    }
  }

}

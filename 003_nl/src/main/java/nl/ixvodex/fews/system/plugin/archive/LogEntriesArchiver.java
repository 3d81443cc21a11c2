package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.sql.SQLRecoverableException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.archiveserver.gen.CustomArchive;
import nl.ixvodex.fews.archiveserver.gen.CustomData;
import nl.ixvodex.fews.archiveserver.gen.ValidityPeriod;
import nl.ixvodex.fews.archiveserver.gen.ZipArchive;
import nl.ixvodex.fews.castor.ArchiveRunComplexType;
import nl.ixvodex.fews.castor.ExportArchiveRunComplexType;
import nl.ixvodex.fews.castor.ImportArchiveRunComplexType;
import nl.ixvodex.fews.castor.LogEventConstraintComplexType;
import nl.ixvodex.fews.castor.types.ArchiveTypeStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * 
 * Forecast Log Entries Archive Plugin.
 * 
 * Exports the LogEntries table in the requested region.
 * 
 * LogEntries relating to taskRunId 'none' are not included.
 * 
 */
@Deprecated
public class LogEntriesArchiver extends DeprecatedAbstractWorkflowPlugin {

  /**
   * Our log4j Logger.
   */
  private static final Logger log = Logger.getLogger(LogEntriesArchiver.class);

  /**
   * ArchiveRun configuration object.
   */
  private ArchiveRunComplexType archiveRun = null;

  /**
   * If given then only export this from the config file.
   */
  private ExportArchiveRunComplexType exportArchiveRun = null;

  /**
   * If given then only import this from the config file.
   */
  private ImportArchiveRunComplexType importArchiveRun = null;

  /**
   * Reference to the data source.
   */
  private ExtendedDataSource dataSource = null;

  /**
   * The archive export directory.
   */
  private File archiveDir;

  // Private members used internally
  private Set<String[]> logEntriesKeys = null;

  private Integer numLogEntries = null;

  private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");

  private File[] importFiles = null;

  /**
   * Main run() method. Based on the configuration retrieved in the init() this method either imports the archive files
   * or selects all unique Log Entries keys from the database and exports them.
   */
  @Override
  public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
      ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile moduleConfigFile)
      throws Exception {
    // init(dataStore) reads getConfigFile() and getTaskRunDescriptor(), so the base class has to
    // be initialised with this run's arguments first.
    super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, moduleConfigFile);
    // A failed initialisation is only logged. The task then returns normally without throwing, so
    // nothing is exported or imported.
    if (!init(dataStore)) {
      log
          .error("LogEntriesArchiver.Error: Initialisation failed, cannot perform Archive Run.");
    } else {
      // Import is checked first. If both parts were present, import runs even though init
      // validated only the export part.
      if (importArchiveRun != null) {
        try {
          importLogEntries();
        }
        catch (ForecastArchiverException e) {
          throw new WorkflowPluginException(e.getMessage(), e);
        }
      } else {
        try {
          // An absent constraint list means no event filter. A list whose entries are all empty
          // throws instead.
          LogEventConstraintComplexType[] logEventConstraints = getLogEventConstraints(exportArchiveRun
              .getLogEventConstraint());
          exportLogEntries(logEventConstraints);
        }
        catch (ForecastArchiverException e) {
          throw new WorkflowPluginException(e.getMessage(), e);
        }
      }
    }
  }

  /**
   * Initializes this Plugin with the configuration retrieved from the ConfigFile given to this Plugin in the
   * ModuleConfigFile.
   * 
   * @param dataStore the DataStore for this Plugin.
   * @throws Exception when the ModuleConfigFile can not be unmarchalled.
   */
  private boolean init(DataStore dataStore) throws Exception {
    // Unmarshal the module configuration file
    archiveRun = (ArchiveRunComplexType) getConfigFile().unmarshal(ArchiveRunComplexType.class,
        getTaskRunDescriptor());
    if (archiveRun == null) {
      log.error("LogEntriesArchiver.Error: No LogEntries Archive Run configuration defined");
      return false;
    }
    // Try to get the  ExportArchiveRunComplexType and ImportArchiveRunComplexType
    exportArchiveRun = archiveRun.getArchiveRunComplexTypeChoice().getExportArchiveRun();
    // Both come from the same choice object, and at least one of them must be set.
    importArchiveRun = archiveRun.getArchiveRunComplexTypeChoice().getImportArchiveRun();
    if (exportArchiveRun == null && importArchiveRun == null) {
      log
          .error("LogEntriesArchiver.Error: No LogEntries  Import or Export Archive Run configuration defined");
      return false;
    }
    // Obtain the dataSource
    dataSource = dataStore.getDataSource();
    // The data source is obtained before this return, so import runs get it as well. The archive
    // type and directory checks below apply to exports only.
    if (exportArchiveRun == null) {
      // This is an import Run
      return true;
    }
    // Check if the configuration file is for LogEntriesArchive
    ArchiveTypeStringType type = exportArchiveRun.getArchiveType();
    // Only archive type value 4 is accepted. A null type or any other value makes init return
    // false.
    if (type == null) {
      log.error(String.format(
          "LogEntriesArchiver.Error: Configuration file does not specify Archive Type, expected %s",
          ArchiveTypeStringType.LOGENTRIESARCHIVE.toString()));
      return false;
    } else if (type.getType() != 4) {
      log.error(String
          .format(
              "LogEntriesArchiver.Error: Configuration file is for Archive Type %s, expected %s",
              type.toString(), ArchiveTypeStringType.LOGENTRIESARCHIVE.toString()));
      return false;
    }
    // Create File object for the export directory
    archiveDir = new File(archiveRun.getExportDirectory());
    // A missing export directory throws rather than returning false, so the task fails instead of
    // only logging.
    if (!archiveDir.exists()) {
      throw new WorkflowPluginException("Archive export directory does not exist: "
          + archiveDir.getPath());
    }
    return true;
  }

  /**
   * This method exports the LogEntries archive.
   * 
   * @param logEventConstraints the constraints the exported LogEntries have to match.
   */
  private void exportLogEntries(LogEventConstraintComplexType[] logEventConstraints) throws Exception {

    if (log.isInfoEnabled()) log.info("Started export of LogEntries to archive.");
    RelativePeriod relativePeriod;
    try{
      // The relative period is resolved against time0 of the task run, not against the wall clock.
      relativePeriod = CastorUtils.createRelativePeriodFromCastor(exportArchiveRun.getArchivePeriod());
    }catch (ValidationException vex){
      throw new WorkflowPluginException("Error determining Archiving period: "+ ExceptionUtils.getMessage(vex), vex);
    }
    if (relativePeriod == null){
      throw new WorkflowPluginException("Error determining Archiving period: relative period is not defined.");
    }
    long time0 = getTaskRunDescriptor().getTime0();
    if (log.isInfoEnabled()){
      log.info("Archive period time0: "+new Date(time0));
    }
    Period archivePeriod = relativePeriod.getPeriod(time0);
    Date archivePeriodStart = archivePeriod.getStartDate();
    Date archivePeriodEnd = archivePeriod.getEndDate();
    if (log.isInfoEnabled()){
      log.info("Archive period start: "+archivePeriodStart+" archive period end: "+archivePeriodEnd);
    }

    // Obtain the LogEntries from the relational Database
    getLogEntries(archivePeriod, logEventConstraints);
    // getLogEntries either sets both fields or throws. With zero matching rows both are still
    // non-null, so an archive is still written.
    if (numLogEntries != null && logEntriesKeys != null) {
        String format = "Found %d LogEntries";
        if (log.isInfoEnabled()) log.info(String.format(format, numLogEntries));
        ExportLogEntriesArchive exportArchive = new ExportLogEntriesArchive(dataSource, logEntriesKeys);
        // The manifest's validity period is the same period that was queried.
        ZipArchive anArchiveManifest = createArchiveManifest(archivePeriod, numLogEntries.intValue());
        // Set the ArchiveManifest data
        if (anArchiveManifest == null) {
          log.warn("LogEntriesArchiver.Warn: Archive manifest data not set");
        } else {
          exportArchive.setArchiveManifest(anArchiveManifest);
        }
        // The name uses the wall clock, not time0. It has minute resolution in the JVM default
        // time zone, so exports started in the same minute get the same name.
        String fileName = "LogEntries_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".zip";
        File archiveFile = new File(archiveDir, fileName);
        // Export the data.
        exportArchive.exportArchive(archiveFile);
        log.info("Finished export of LogEntries to archive.");
    } else {
      throw new ForecastArchiverException("Unable to determine LogEntries from the database");
    }
  }

  /**
   * This method creates the ArchiveManifest for the current ArchiveRun.
   * 
   * @return the corresponding ZipArchive for the ArchiveRun.
   */
  private ZipArchive createArchiveManifest(Period archivePeriod, int numEntries) {
        if (log.isInfoEnabled()) log.info("Started creation of ArchiveManifest data.");

    // Create the ArchiveManifest
        ZipArchive aManifest = new ZipArchive();

    // Set the generic data of the ArchiveManifest
    String theFssId = super.getTaskRunDescriptor().getForecastingShellId();
    String theMcId = super.getTaskRunDescriptor().getMasterControllerId();
    String theUser = "";
    // With no regex metacharacters, matches("none") is exact equality. A user is recorded only
    // when the forecasting shell id is 'none'; otherwise it stays an empty string.
    if (theFssId.matches("none")) {
      theUser = FewsUtils.getTruncatedUserId();
    }
        String theRegionId = FewsUtils.getRegionId(getDataStore().getConfig().getSystemConfigFiles().getActive(SystemConfigType.EXPLORER));
    aManifest.setDescription("LogEntries archive generated by Delft FEWS");
    aManifest.setRegionId(theRegionId);
    aManifest.setUser(theUser);
    aManifest.setCreationTime(new Date());
    // The source is masterControllerId, a dot, then forecastingShellId, e.g. ids "A" and "B" give
    // "A.B".
    aManifest.setFssSource(theMcId + "." + theFssId);
    
    // Set the data specific data
    CustomData customData = new CustomData();
    customData.setCustomId(ArchiveDataType.LOGENTRIES.toString());
    ValidityPeriod validityPeriod = new ValidityPeriod();
    validityPeriod.setStartDate(archivePeriod.getStartDate());
    validityPeriod.setEndDate(archivePeriod.getEndDate());
    customData.setValidityPeriod(validityPeriod);
    CustomArchive customArchive = new CustomArchive();
    customArchive.setCustomData(customData);
    aManifest.setCustomArchive(customArchive);

    // Return the ArchiveManifest
        if (log.isInfoEnabled()) log.info("Finshed creating ArchiveManifest data.");
    return aManifest;
  }

  /**
   * This method obtains all LogEntries keys that are part of the time constraint and stores them together with
   * their count.
   */
  private void getLogEntries(Period queryPeriod, LogEventConstraintComplexType[] logEventConstraints) throws Exception {
        // Loops until the query succeeds. A first SQLRecoverableException discards the partial map
        // and count and reruns once with a new connection; a second one is wrapped and ends the
        // loop. Any other exception is wrapped and ends the loop.
        boolean retried = false;
        while (true) {
            try {
                HashMap<String, String[]> map = new HashMap<>();
                int num = 0;
                // We have to know how many items are present in the LogEntries Table so we can load the values
                // in to the variables when the table is exported.
                // The query will only return the unique keys for each LogEntries that are either Events or Messages
                // related to the defined logEventConstraints.
                ExtendedConnection connection = getDataStore().getDataSource().getConnection();
                try {
                    String eventCodePreparedStatement = createEventCodePreparedStatement(logEventConstraints);
                    // Add the eventcodes query statement to the main query statement!
                    ExtendedPreparedStatement preparedStatement =
                            connection.prepareStatement("SELECT taskRunId, logEntryId FROM LogEntries WHERE logCreationTime >= ? AND logCreationTime <= ? AND taskRunId <> 'none'" + eventCodePreparedStatement);
                    preparedStatement.setTimestamp(1, queryPeriod.getStartTime());
                    preparedStatement.setTimestamp(2, queryPeriod.getEndTime());
                    // Parameters 1 and 2 are the period bounds, so constraint placeholders start
                    // at 3. Their order and count must match createEventCodePreparedStatement.
                    // E.g. [eventCode only, both fields] binds 3 to the code, then 4 to the code
                    // and 5 to the message.
                    int n = 2;
                    // Fill the wildcards for there is a wildcard per eventCode and/or messageText entry
                    // Note that n is increased by 1 or 2 per eventCode/messageText pair in the for loop below!
                    for (int i = 0; i < logEventConstraints.length; i++) {
                        n++;
                        if (logEventConstraints[i].getMessageText() == null) {
                            // Wrapping the value in % makes LIKE match it anywhere in the column.
                            // A % or _ inside the configured text also acts as a wildcard.
                            preparedStatement.setString(n, "%" + logEventConstraints[i].getEventCode() + "%");
                        } else if (logEventConstraints[i].getEventCode() == null) {
                            preparedStatement.setString(n, "%" + logEventConstraints[i].getMessageText() + "%");
                        } else {
                            preparedStatement.setString(n, "%" + logEventConstraints[i].getEventCode() + "%");
                            n++;
                            preparedStatement.setString(n, "%" + logEventConstraints[i].getMessageText() + "%");
                        }
                    }
                    try {
                        ExtendedResultSet resultSet = preparedStatement.executeQuery();
                        try {
                            // Loop through the result set
                            while (resultSet.next()) {
                                // The combination of taskRunId and logEntryId is used as map key.
                                // When a totally new key is found it is added to the map
                                // and the counter is incremented.
                                String taskRunId = resultSet.getString(1);
                                // logEntryId is read as int and stored as its decimal string. This
                                // {taskRunId, logEntryId} pair is the key shape that
                                // LogEntriesData.getData expects.
                                String eventEntryId = Integer.toString(resultSet.getInt(2));
                                String key = taskRunId + eventEntryId;
                                // Duplicate rows are counted once, so num always equals
                                // map.size().
                                if (!map.containsKey(key)) {
                                    map.put(key, new String[]{taskRunId, eventEntryId});
                                    // A totally new key is found, increment the counter
                                    num++;
                                }
                            }
                        } finally {
                            resultSet.close();
                        }
                    } finally {
                        preparedStatement.close();
                    }
                } finally {
                    connection.close();
                }
                // Fields are assigned only after the query completed and the connection closed, so
                // a retried attempt never leaves partial results behind.
                numLogEntries = num;
                // The values are already unique by map key. A HashSet of arrays compares elements
                // by identity, so it merges nothing further.
                logEntriesKeys = new HashSet<>(map.values());
                return;
            }catch (SQLRecoverableException e){
                if (retried) {
                    throw new ForecastArchiverException("While retrieving LogEntries from database: "
                            + ExceptionUtils.getMessage(e), e);
                }
                retried = true;
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException "+ e.getMessage());
            } catch (Exception e) {
                throw new ForecastArchiverException("While retrieving LogEntries from database: "
                        + ExceptionUtils.getMessage(e), e);
            }
        }
  }

  /**
   * This method imports the LogEntries Archive file.
   * 
   * @throws ForecastArchiverException when the import fails.
   */

  private void importLogEntries() throws ForecastArchiverException {
    importFiles = ArchiveImportWorkflowPlugin.loadArchiveFiles(super.getDataStore(),
        archiveRun.getImportDirectory(), super.getTaskRunDescriptor().getTaskDescriptor()
            .getTaskProperties());

    try {
      // With no files found, the method returns without importing and without refreshing the data
      // store.
      if(importFiles == null) return;
      ArchiveImportWorkflowPlugin.importArchives(importFiles, super.getDataStore());
      // Refresh the data store.
      super.getDataStore().refresh();
    }
    catch (Exception e) {
      throw new ForecastArchiverException(e.getMessage(), e);
    }
  }

  /**
   * Creates a query PreparedStatement part containing the eventCodes from a LogEventConstraintComplexType[] to be used
   * on the LogEntries list of keys generation.
   * 
   * @param logEventConstraints a LogEventConstraintComplexType[] containing the logEventConstraints.
   * @return the corresponding eventCodes part of the PreparedStatement query.
   */

  private String createEventCodePreparedStatement(LogEventConstraintComplexType[] logEventConstraints) {
    // First check how many variables we have.
    int len = logEventConstraints.length;
    // With no constraints the fragment is empty, and the query filters only on period and
    // taskRunId.
    if (len < 1) {
      return "";
    } else {
      // We have at least one variable
      StringBuffer res = new StringBuffer(" AND (");
      for (int i = 0; i < len; i++) {
        if (logEventConstraints[i].getMessageText() == null) {
          // A constraint with one field adds one placeholder, and one with both fields adds two,
          // joined by AND in parentheses. E.g. [code, both] gives " AND (eventCode LIKE ? OR
          // (eventCode LIKE ? AND logMessage LIKE ?) )".
          res.append("eventCode LIKE ?");
        } else if (logEventConstraints[i].getEventCode() == null) {
          res.append("logMessage LIKE ?");
        } else {
          res
              .append(" (eventCode LIKE ? AND logMessage LIKE ?)");
        }
        // Only add an OR when this isn't the last variable.
        if (i < len - 1) {
          res.append(" OR ");
        }
      }
      // The closing parenthesis keeps all OR terms in one group. Without it, a single matching OR
      // term would bypass the period and 'none' conditions.
      res.append(" )");
      return res.toString();
    }
  }

  /**
   * Returns the LogEventConstraints, excluding the entries that are entirely empty.
   * 
   * @param logEventConstraints the array of LogEventConstraintComplexType[] obtained from the configuration file.
   * @return the (non empty) corresponding LogEventConstraintComplexType[] .
   * @throws ForecastArchiverException when all entries are empty.
   */
  private LogEventConstraintComplexType[] getLogEventConstraints(LogEventConstraintComplexType[] logEventConstraints) throws ForecastArchiverException {
      // Check if we have a logEventConstraint incase of an exportArchiveRun.
  	if (logEventConstraints == null) return new LogEventConstraintComplexType[0];
    ArrayList<LogEventConstraintComplexType> res = new ArrayList<LogEventConstraintComplexType>(10);
    for (int i = 0; i < logEventConstraints.length; i++) {
      LogEventConstraintComplexType constraint = logEventConstraints[i];
      // Entries with both fields null are dropped here. The SQL builder and the parameter loop
      // treat any entry lacking a message as an eventCode-only constraint, so they must never see
      // an empty one.
      if (constraint.getEventCode() != null || constraint.getMessageText() != null) res.add(constraint);
    }
    // A configured list with only empty entries is an error, unlike an absent list, which means no
    // filtering.
    if (res.isEmpty()) throw new ForecastArchiverException("archiveType 'LogEntriesArchive' must be " + "followed with (not empty) logEventConstraint's");
    return res.toArray(new LogEventConstraintComplexType[res.size()]);
  }
}

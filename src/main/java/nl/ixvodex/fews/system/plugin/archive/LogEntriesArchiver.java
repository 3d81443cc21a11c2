/*
 * Runs a LogEntries archive task as a workflow plugin that supports import only. run reads the
 * archive run configuration through init; when an import section exists, it loads the archive
 * files for the task and imports them through ArchiveImportWorkflowPlugin with the SQL
 * preprocessor's archive-import flag on, then refreshes the data store. A configuration holding
 * only an export section goes through init's checks on archive type and export directory but then
 * makes run throw.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import nl.ixvodex.fews.castor.ArchiveRunComplexType;
import nl.ixvodex.fews.castor.ExportArchiveRunComplexType;
import nl.ixvodex.fews.castor.ImportArchiveRunComplexType;
import nl.ixvodex.fews.castor.LogEventConstraintComplexType;
import nl.ixvodex.fews.castor.types.ArchiveTypeStringType;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* A workflow plugin for LogEntries archive runs. Only imports are supported; an export configuration
 * makes the run fail.
*/
@Deprecated
public class LogEntriesArchiver extends AbstractWorkflowPlugin {
   private static final Logger log = LogManager.getLogger();
   /**
    * archiveRun, importArchiveRun and dataSource are filled by init, so run must call init before
    * importing.
    */
   private ArchiveRunComplexType archiveRun = null;
   private ExportArchiveRunComplexType exportArchiveRun = null;
   private ImportArchiveRunComplexType importArchiveRun = null;
   private ExtendedDataSource dataSource = null;
   private File archiveDir;
   private Set<String[]> logEntriesKeys = null;
   private Integer numLogEntries = null;
   private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZoneUtils.GMT, Locale.US, null);
   private File[] importFiles = null;
   
	public void run(DataStore dataStore,
            TaskRunDescriptor taskRunDescriptor,
            ModuleInstanceDescriptor startup,
            Ensemble ensemble) throws Exception
	{
		// The base class is initialised first, because init reads the config file and task run
		// descriptor from it and importLogEntries reads its data store.
		super.init(dataStore, taskRunDescriptor, startup, ensemble);
        
        // An unusable configuration only logs and returns, so the workflow run does not fail here.
        if(!init(dataStore)) {
           log.error("LogEntriesArchiver.Error: Initialisation failed, cannot perform Archive Run.");
           return;
        }
        // Import takes precedence: when both sections are configured, the export section is never
        // acted on.
        if (importArchiveRun != null) {
           // The flag is reset in finally, so a failing import does not leave it on.
           FewsSqlPreprocessor.setEnableObsoleteArchiveImport(true);
           try {
              importLogEntries();
           }
           catch (ForecastArchiverException e) {
              // A ForecastArchiverException from the import is rethrown as a
              // WorkflowPluginException with the same message.
              throw new WorkflowPluginException(e.getMessage(), e);
           }
           finally {
              FewsSqlPreprocessor.setEnableObsoleteArchiveImport(false);
           }
        }
        else
           throw new WorkflowPluginException("export not longer supported");
	}
   
   private boolean init(DataStore dataStore) throws Exception {
      // Unmarshalled for this task run descriptor; a null result means the task has no archive run
      // configuration.
      archiveRun = getConfigFile().unmarshal(ArchiveRunComplexType.class, getTaskRunDescriptor());
      if (archiveRun == null) {
         log.error("LogEntriesArchiver.Error: No LogEntries Archive Run configuration defined");
         return false;
      }
      exportArchiveRun = archiveRun.getArchiveRunComplexTypeChoice().getExportArchiveRun();
      importArchiveRun = archiveRun.getArchiveRunComplexTypeChoice().getImportArchiveRun();
      if ((exportArchiveRun == null) && (importArchiveRun == null)) {
         log.error("LogEntriesArchiver.Error: No LogEntries  Import or Export Archive Run configuration defined");
         return false;
      }
      dataSource = dataStore.getDataSource();
      // Import-only configurations return here and skip the export checks below.
      if (exportArchiveRun == null) {
         return true;
      }
      // Export checks: a missing or wrong archive type returns false, and a missing export
      // directory throws.
      ArchiveTypeStringType archiveType = exportArchiveRun.getArchiveType();
      if (archiveType == null) {
         log.error("LogEntriesArchiver.Error: Configuration file does not specify Archive Type, expected %s", ArchiveTypeStringType.LOGENTRIESARCHIVE);
         return false;
      }
      // type 4 is the LogEntries archive type
      if (archiveType.getType() != 4) {
         log.error("LogEntriesArchiver.Error: Configuration file is for Archive Type %s, expected %s", archiveType, ArchiveTypeStringType.LOGENTRIESARCHIVE);
         return false;
      }
      archiveDir = new File(archiveRun.getExportDirectory());
      if (!archiveDir.exists()) {
         throw new WorkflowPluginException("Archive export directory does not exist: " + archiveDir.getPath());
      }
      return true;
   }

   private void importLogEntries() throws ForecastArchiverException {
      // loadArchiveFiles selects files from the configured import directory using this task's
      // properties; a null result means nothing is imported and no refresh happens.
      importFiles = ArchiveImportWorkflowPlugin.loadArchiveFiles(super.getDataStore(), archiveRun.getImportDirectory(), super.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties());
      try {
         if (importFiles == null) {
            return;
         }
         ArchiveImportWorkflowPlugin.importArchives(importFiles, super.getDataStore());
         // The data store is refreshed only after all files have been imported.
         super.getDataStore().refresh();
      }
      catch (Exception e) {
         // Any failure in the import or the refresh becomes a ForecastArchiverException with the
         // same message.
         throw new ForecastArchiverException(e.getMessage(), e);
      }
   }
   
   /* creates a string for a prepared PreparedStatement containing the event code and message text constraints */
   private String createEventCodePreparedStatement (LogEventConstraintComplexType[] logEventsConstraints) {
      int count = logEventsConstraints.length;
      if (count < 1) {
         return "";
      }
      StringBuffer rc = new StringBuffer(" AND (");
      for (int i = 0; i < count; i++) {
         // eventCode and/or messageText constraint?
         if (logEventsConstraints[i].getMessageText() == null) {
            rc.append("eventCode LIKE ?");
         }
         else if (logEventsConstraints[i].getEventCode() == null) {
            rc.append("logMessage LIKE ?");
         }
         else {
            // both eventCode and messageText constraints
            rc.append(" (eventCode LIKE ? AND logMessage LIKE ?)");
         }
         if (i < (count - 1)) {
            rc.append(" OR ");
         }
      }
      rc.append(" )");
      return rc.toString();
   }
   
   /* helper method to retrieve the (array of) event code/messageText constraints  set with the LogEntries Export Archive Type */
   private LogEventConstraintComplexType[] getLogEventConstraints(LogEventConstraintComplexType[] logEventConstraints) throws ForecastArchiverException {
      LogEventConstraintComplexType[] rc = null;
      if (logEventConstraints == null) {
         rc = new LogEventConstraintComplexType[0];
      }
      else {
         ArrayList<LogEventConstraintComplexType> list = new ArrayList<>(10);
         for (int i = 0; i < logEventConstraints.length; i++) {
            if ((logEventConstraints[i].getEventCode() != null) || (logEventConstraints[i].getMessageText() != null)) {
               list.add(logEventConstraints[i]);
            }
         }
         // check if an archive type "LogEntriesArchive" was succeeded by one or more logEventConstraints
         if (list.isEmpty()) {
            throw new ForecastArchiverException("archiveType 'LogEntriesArchive' must be followed with (not empty) logEventConstraint's");
         }
         rc = list.toArray(new LogEventConstraintComplexType[list.size()]);
      }
      return rc;
   }
}

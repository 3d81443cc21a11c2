/*
 * Runs the configured archive imports as a workflow step. After rejecting null arguments, it looks
 * up the module's config file in the task run's active module config files and unmarshals the
 * import configuration. It then asks ArchiveImportFactory for the importers and runs them in
 * configuration order. Some kinds of import are allowed only when the task run's system activity
 * type is SO, which is passed on as the stand-alone flag. Two optional flags decide whether a
 * failing importer stops the run or is only logged while the remaining importers go on.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule;

import nl.ixvodex.fews.castor.ImportArchiveModuleComplexType;
import nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoice2;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.ArchiveImportFactory;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.ArchiveImporter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ArchiveImportModule implements WorkflowPlugin {
    private static final Logger log = LogManager.getLogger();

    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble) throws Exception {
        if (dataStore == null)
            throw new IllegalArgumentException("datastore is null.");
        if (taskRunDescriptor == null)
            throw new IllegalArgumentException("taskRunDescriptor is null.");
        if (moduleInstanceDescriptor == null)
            throw new IllegalArgumentException("moduleInstanceDescriptor is null.");
        if (ensemble == null)
            throw new IllegalArgumentException("ensemble is null.");
        // WorkflowPlugin.run gets no config file; it is the task run's active module config file.
        ConfigFile configFile = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
        if (configFile == null)
            throw new Exception("Could not get configuration for " + moduleInstanceDescriptor);

        boolean standAlone = taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SO;
        ImportArchiveModuleComplexType importArchiveModuleComplexType = configFile.unmarshal(ImportArchiveModuleComplexType.class, taskRunDescriptor);
        ImportArchiveModuleComplexTypeChoice2 importArchiveModuleComplexTypeChoice2 = importArchiveModuleComplexType.getImportArchiveModuleComplexTypeChoice2();
        // A flag counts only when it is present and true; a missing choice element leaves both
        // flags false.
        boolean logErrorsAsWarnings = importArchiveModuleComplexTypeChoice2 != null && importArchiveModuleComplexTypeChoice2.hasLogErrorsAsWarnings() && importArchiveModuleComplexTypeChoice2.getLogErrorsAsWarnings();
        boolean logErrorsAsWarningsToFileOnly = importArchiveModuleComplexTypeChoice2 != null && importArchiveModuleComplexTypeChoice2.hasLogErrorsAsWarningsToFileOnly() && importArchiveModuleComplexTypeChoice2.getLogErrorsAsWarningsToFileOnly();
        for (ArchiveImporter archiveImporter : ArchiveImportFactory.createArchiveImporters(
                standAlone,
                importArchiveModuleComplexType,
                dataStore,
                taskRunDescriptor,
                configFile)) {
            try {
                archiveImporter.importArchive();
            } catch (Exception ex) {
                // With both flags false, the failure is logged as an error and rethrown, so later
                // importers do not run. If either flag is set, the loop goes on. For example, with
                // only logErrorsAsWarningsToFileOnly set, the failure is still logged through the
                // error branch of logMessage but is not rethrown.
                logMessage(logErrorsAsWarnings, logErrorsAsWarningsToFileOnly, String.format("Archive import failed in %s: ", archiveImporter.getClass().getSimpleName()), ex);
                if (!logErrorsAsWarnings && !logErrorsAsWarningsToFileOnly) throw ex;
            }
        }
    }

    /**
     * Picks the level and the prefix from the flags. logErrorsAsWarnings selects warn, otherwise
     * error is used, and logErrorsAsWarningsToFileOnly together with warn drops the "Import.Warn:"
     * marker. The exception text is appended only when ex is non-null.
     */
    private static void logMessage(boolean logErrorsAsWarnings, boolean logErrorsAsWarningsToFileOnly, String prefix, Exception ex) {

        if (logErrorsAsWarnings && !logErrorsAsWarningsToFileOnly && ex != null) {
            log.warn("Import.Warn:%s %s", prefix, ex);
        } else if (logErrorsAsWarnings && logErrorsAsWarningsToFileOnly && ex != null) {
            log.warn("%s %s", prefix, ex);
        } else if (logErrorsAsWarnings && !logErrorsAsWarningsToFileOnly) {
            log.warn("Import.Warn:%s", prefix);
        } else if (logErrorsAsWarnings && logErrorsAsWarningsToFileOnly) {
            log.warn(prefix);
        } else if (ex != null) {
            log.error("Import.Error:%s %s", prefix, ex);
        } else {
            log.error("Import.Error: %s", prefix);
        }
    }
}

/*
 * Logs which active configuration files, explorer tasks and system modules rely on plugins,
 * schemas or content that are no longer supported. scan runs four passes in turn: display config
 * files together with explorer tasks, module config files, system config files, and the system
 * config's module descriptors. The first two passes return how many entries they reported, and a
 * zero count produces an "all supported" message. The last two passes only log. Files whose schema
 * name cannot be read are skipped in every pass, and nothing is returned to the caller.
 */
package nl.ixvodex.fews.util;

import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.castor.TaskRunDialog;
import nl.ixvodex.fews.castor.TaskRunDialogItem;
import nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice;
import nl.ixvodex.fews.gui.explorer.ExplorerTaskDescriptor;
import nl.ixvodex.fews.gui.explorer.ExplorerTaskDescriptors;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginRepository;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.ModuleDescriptors;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginRepository;
import nl.ixvodex.util.Clasz;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ObsoleteConfigFilesScanner {
    private static final Logger log = LogManager.getLogger();

    private ObsoleteConfigFilesScanner() {
    }

    /**
     * Takes the config's default config files and system config. The explorer task descriptors are
     * checked against the plugin classes found in the active display files.
     */
    public static void scan(Config config, ExplorerTaskDescriptors explorerTaskDescriptors) {
        log.info("Start logging obsolete modules and workflow plugins");
        if (scanExplorerPlugins(config.getDefaultConfigFiles().getActiveDisplayConfigFiles(),
                explorerTaskDescriptors) == 0)
            log.info("All Explorer plugins are supported");
        if (scanWorkflowPlugins(config.getDefaultConfigFiles().getActiveModuleConfigFiles()) == 0)
            log.info("All workflow plugins are supported");
        logObsoleteSystemConfigFiles(config.getDefaultConfigFiles().getActiveSystemConfigFiles());
        logObsoleteSystemModules(config.getSystemConfig());
        log.info("End logging obsolete modules and workflow plugins");
    }

    /**
     * Works in two passes and returns the number of entries reported. The first pass maps each
     * display file's schema name to an explorer plugin class and reports a version message for it.
     * The second pass looks up plain class-based explorer tasks whose class was not already seen
     * in the first pass.
     */
    private static int scanExplorerPlugins(ConfigFileSelection<DisplayInstanceDescriptor> displayInstanceDescriptorConfigFileSelection,
                                           ExplorerTaskDescriptors explorerTaskDescriptors) {
        int count = 0;
        // Collects the class names resolved from display files, so the task loop does not report a
        // plugin a second time.
        Set<String> explorerPluginClasses = new HashSet<String>(20);
        for (int i = 0; i < displayInstanceDescriptorConfigFileSelection.size(); i++) {
            ConfigFile configFile = displayInstanceDescriptorConfigFileSelection.get(i);
            String schemaName;
            try {
                schemaName = configFile.getSchemaName();
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug(e);
                }
                // An unreadable schema name only shows up in debug output; the file is neither
                // reported nor counted.
                continue;
            }
            final Class pluginClass = FewsExplorerPluginRepository.getClassForSchemaName(schemaName);
            // Schema names without a registered explorer plugin class are ignored.
            if (pluginClass != null) {
                explorerPluginClasses.add(pluginClass.getName());
                String filenameMsg = FewsExplorerPluginRepository.getLatestSupportedFewsVersionInfoForClass(pluginClass);
                if (filenameMsg == null) {
                    // The file content is inspected only when the repository gives no message for
                    // the class. A null result means there is nothing to report.
                    filenameMsg = scanConfigFileContent(schemaName, configFile);
                }
                if (filenameMsg != null) {
                    count++;
                    // The message is used as the log pattern, with the file name as its argument.
                    log.info(filenameMsg, configFile.getName());
                }
            }
        }

        for (ExplorerTaskDescriptor explorerTaskDescriptor : explorerTaskDescriptors.getExplorerTaskDescriptors()) {
            // Separators, URL tasks, executable tasks, tasks bound to a display config file and
            // classes already seen are skipped; only the remaining tasks are looked up by class
            // name.
            if (explorerTaskDescriptor.isSeparator() || explorerTaskDescriptor.hasUrl() || explorerTaskDescriptor.hasExe() || explorerTaskDescriptor.getDisplayConfigFileName() != null ||
                    explorerPluginClasses.contains(explorerTaskDescriptor.getClassName()))
                continue;
            String filenameMsg = null;
            try {
                // A failing lookup is logged as an error and leaves the message null, so that task
                // is not counted.
                filenameMsg = FewsExplorerPluginRepository.getLatestSupportedFewsVersionInfoForClassName(explorerTaskDescriptor.getClassName());
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            if (filenameMsg != null) {
                count++;
                // An empty message means the task is obsolete without further version information.
                // A non-empty message becomes the pattern after the "explorerTask " prefix.
                if (filenameMsg.isEmpty()) {
                    log.info("explorerTask %s is obsolete and not supported anymore", explorerTaskDescriptor.getText());
                } else {
                    log.info("explorerTask " + filenameMsg, explorerTaskDescriptor.getText());
                }
            }
        }
        return count;
    }

    /**
     * Looks up version information by each module file's schema name and counts the files that
     * have any. A file whose schema name cannot be read is logged at info level but is not
     * counted.
     */
    private static int scanWorkflowPlugins(ConfigFileSelection<ModuleInstanceDescriptor> moduleInstanceDescriptorConfigFileSelection) {
        int count = 0;
        for (int i = 0; i < moduleInstanceDescriptorConfigFileSelection.size(); i++) {
            ConfigFile configFile = moduleInstanceDescriptorConfigFileSelection.get(i);
            String filenameMsg = null;
            String schemaName;
            try {
                schemaName = configFile.getSchemaName();
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug(e);
                }
                log.info("%s does not validate against the schema, or this file is obsolete", configFile.getName());
                continue;
            }
            // A null result means the file is supported. An empty result means it is obsolete with
            // no version text. Anything else becomes the log pattern.
            filenameMsg = WorkflowPluginRepository.getLatestSupportedFewsVersionInfo(schemaName);
            if (filenameMsg != null) {
                count++;
                if (filenameMsg.isEmpty()) {
                    log.info("%s is obsolete and not supported anymore. Schema: %s", configFile.getName(), schemaName);
                } else {
                    // Appends a second placeholder so the schema name follows the file name as an
                    // argument.
                    filenameMsg = filenameMsg + ". Schema: %s";
                    log.info(filenameMsg, configFile.getName(), schemaName);
                }
            }
        }
        return count;
    }

    /**
     * Reports system config files only, with no count. An unreadable schema is reported as
     * obsolete or invalid rather than skipped silently.
     */
    private static void logObsoleteSystemConfigFiles(ConfigFileSelection<SystemConfigType> systemConfigTypeConfigFileSelection) {
        if (systemConfigTypeConfigFileSelection.isEmpty())
            return;
        for (int i = 0; i < systemConfigTypeConfigFileSelection.size(); i++) {
            ConfigFile configFile = systemConfigTypeConfigFileSelection.get(i);
            String schemaName;
            try {
                schemaName = configFile.getSchemaName();
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug(e);
                }
                log.info("%s is obsolete and not supported anymore, or this file is invalid", configFile.getName());
                continue;
            }
            //if the systemconfig schema name is one of these, then the content is obsolete and not supported anymore.
            if (schemaName.equals("moduleDescriptors.xsd") || schemaName.equals("displayDescriptors.xsd") || schemaName.equals("displayInstanceDescriptors.xsd")) {
                log.info("%s is obsolete and not supported anymore", configFile.getName());
            }
        }
    }

    private static void logObsoleteSystemModules(SystemConfig systemConfig) {
        final ModuleDescriptors moduleDescriptors = systemConfig.getModuleDescriptors();
        // Returns early when there are no module descriptors to inspect.
        if (moduleDescriptors.isNone())
            return;
        Clasz.strings.newArrayBuilder();
        moduleDescriptors.forEach(moduleDescriptor -> {
            // Matches the full class name exactly against either of the two listed names.
            if (moduleDescriptor.getClassName().equals("nl.ixvodex.fews.system.plugin.rollingbarrel.RollingBarrelModule") ||
                    moduleDescriptor.getClassName().equals("nl.ixvodex.fews.system.plugin.amalgamate.AmalgamateModule")) {
                log.info("Module %s is obsolete and not supported anymore", moduleDescriptor.getId());
            }
        });
    }

    /**
     * Inspects content only for task run dialog files; every other schema returns null. It returns
     * a message at the first archive task found in any task group of any item. An unmarshalling
     * failure returns the exception's message, which the caller then counts and logs.
     */
    private static String scanConfigFileContent(String schemaName, ConfigFile configFile) {
        if (!schemaName.equals("taskRunDialog.xsd"))
            return null;
        TaskRunDialog taskRunDialog;
        try {
            taskRunDialog = (TaskRunDialog) configFile.unmarshal(TaskRunDialog.class);
        } catch (Exception e) {
            return e.getMessage();
        }
        for (TaskRunDialogItem taskRunDialogItem : taskRunDialog.getTaskRunDialogItem()) {
            for (TaskRunDialogTaskGroupComplexTypeChoice taskRunDialogTaskGroupComplexTypeChoice : taskRunDialogItem.getTaskGroup().getTaskRunDialogTaskGroupComplexTypeChoice()) {
                if (taskRunDialogTaskGroupComplexTypeChoice.getTaskRunDialogTaskGroupComplexTypeChoiceItem().getArchiveTask() != null) {
                    return configFile.getName() + ": archive task no longer supported since 2017.02 and will be removed in 2022.01";
                }
            }
        }
        return null;
    }
}

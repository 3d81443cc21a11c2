/*
 * Implements the workflow plugin interface only to reject its use: running it ignores every
 * argument, writes nothing to the data store and logs a configuration error that points to
 * ConfigUpdateModule.
 */
package nl.ixvodex.fews.system.plugin.configupdatescript;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * No longer supported plugin; running it only logs a configuration error.
 */
public class ConfigUpdateScript implements WorkflowPlugin {

    /**
     * Log4j's no-argument getLogger names this logger after the calling class.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Returns normally after logging instead of throwing, so the caller gets no exception from
     * this plugin.
     */
    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile triggerFile) throws Exception {
      log.error("Config.Error: ConfigUpdateScript not supported anymore since 2017.02. Please switch to ConfigUpdateModule");
    }
}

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

/**
 * Scans specified configuration for obsolete (i.e. unsupported) modules. Creates log entries accordingly.
 *
 */
public final class ObsoleteConfigFilesScanner {

    private static final Logger log = LogManager.getLogger();

    /**
     * Static-only utility; the private constructor prevents instances.
     */
    private ObsoleteConfigFilesScanner() {
    }

    /**
     * Scans the specified configuration for obsolete (i.e. unsupported) modules. Creates log entries
     * accordingly.
     *
     * @param configuration configuration to be scanned
     * @param etds Not null; tasks currently configured in tree menu of explorer
     */
    public static void scan(Config configuration, ExplorerTaskDescriptors etds) {
        // The four checks run in this order. Only the explorer and workflow checks return a count,
        // so only they can log an "All ... supported" line.
        log.info("Start logging obsolete modules and workflow plugins");

        // scan explorer modules
        if (scanExplorerPlugins(configuration.getDefaultConfigFiles().getActiveDisplayConfigFiles(), etds) ==  0)
            log.info("All Explorer plugins are supported") ;

        // scan workflow modules
        if (scanWorkflowPlugins(configuration.getDefaultConfigFiles().getActiveModuleConfigFiles()) == 0)
            log.info("All workflow plugins are supported");

        // see if obsolete files are kept in system config: "moduleDescriptors.xml", "displayDescriptors.xml" and
        // "displayInstanceDescriptors.xml"
        logObsoleteSystemConfigFiles(configuration.getDefaultConfigFiles().getActiveSystemConfigFiles());

        // scan system modules for obsolete modules
        logObsoleteSystemModules(configuration.getSystemConfig());

        log.info("End logging obsolete modules and workflow plugins");
    }

    /**
     * Scans all display config files for displays implemented by unsupported plugins. Scans all ETDs
     * without url, exe or display config file for java display plugins.
     *
     * @param configFiles display config files to be scanned
     * @param etds Not null; tasks currently configured in tree menu of explorer
     * @return the number of obsolete plugins found
     */
    private static int scanExplorerPlugins(ConfigFileSelection<DisplayInstanceDescriptor> configFiles, ExplorerTaskDescriptors etds) {

        int check = 0;

        // Collects the plugin classes already handled in the display config pass, so the ETD pass
        // below does not check or count them again.
        Set<String> classNames = new HashSet<String>( 20 ); // guess 20 for default

		// first scan the display configs (have to be added as explorerTasks to be used)
        for (int i = 0, n = configFiles.size(); i < n; i++) {

            ConfigFile configFile = configFiles.get(i);

			// do NOT use configFile.getUnmarshaller() here, as this will fail for files without schema version or without correct schema version
            // test for this below as well (invalid files will be logged there)
            String schemaFileName = null;
            try {
            	// The schema name is read straight from the file, so files without a valid schema
            	// version can still be handled. If it cannot be read, the file is skipped and the
            	// reason is only logged at debug level.
            	schemaFileName = configFile.getSchemaName();
            }
            catch (Exception e) {
				if (log.isDebugEnabled())
					log.debug(e);
	            continue; // invalid file
            }

			// returns either the matching plugin class, or null
			Class theClass = FewsExplorerPluginRepository.getClassForSchemaName(  schemaFileName );
            // A null class means no explorer plugin owns this schema. Such files are neither
            // remembered nor counted.
            if (theClass != null) { // recognized
            	// remember all classes that match plugin schemas in displays
            	classNames.add( theClass.getName() );

                // non-null only for plugins marked obsolete
                String obsolete = FewsExplorerPluginRepository.getLatestSupportedFewsVersionInfoForClass( theClass );
                // The content scan runs only when the plugin class itself is not marked obsolete.
                if( obsolete == null ) {
                	// check if explorer plugin is not marked obsolete explicitly,
                	// but can be detected from the content (for now: taskRunDialogs file == standard archiveTask)
                	obsolete = scanConfigFileContent( schemaFileName, configFile );
                }
                
                if(obsolete != null ) {
                	++check;
                	// The obsolete text is used as the message pattern, with the file name as its
                	// parameter.
                	log.info(obsolete, configFile.getName());
                }
            }
        }

		// secondly check ETDs (old ones might still exist)
        for ( ExplorerTaskDescriptor etd : etds.getExplorerTaskDescriptors() ) {
            // skip separators, websites, executables and tasks with a display config file
            if (!etd.isSeparator() && !etd.hasUrl() && !etd.hasExe() &&
            	etd.getDisplayConfigFileName() == null) {

	            // Only class-based tasks reach this point. Separators, URLs, executables and tasks
	            // with a display config file were filtered out above.
	            String className =  etd.getClassName();
	            // already checked?
	            if ( !classNames.contains( className ) ) {
                    String obsolete=null;
                    try {
                        // If the lookup throws, the error is logged, obsolete stays null and the
                        // task is not counted.
                        obsolete = FewsExplorerPluginRepository.getLatestSupportedFewsVersionInfoForClassName( className );
                    }
                    catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }

                     // logically supported ?
                    if( obsolete != null ) {
                    	++check;
                        // An empty text means obsolete without version details, so a generic
                        // message is used. Otherwise the text becomes the pattern, with
                        // "explorerTask " in front.
                        if(obsolete.isEmpty())
                            log.info( "explorerTask %s is obsolete and not supported anymore", etd.getText());
                        else
                            log.info( "explorerTask " + obsolete , etd.getText() );
                    }
	            }
            }
        }

        // return the number of unsupported plugins
        return check;
    }

    /**
     * Scans the given module config files for modules implemented by unsupported plugins.
     *
     * @param configFiles module config files to be scanned
     * @return the number of obsolete plugins found
     */
    private static int scanWorkflowPlugins(ConfigFileSelection<ModuleInstanceDescriptor> configFiles) {
        int check = 0 ;
        // One try covers the whole loop. An exception in any file stops the scan of the remaining
        // files, and the count found so far is returned.
        try {
            for (int i = 0, n = configFiles.size(); i < n; i++) {
                ConfigFile configFile = configFiles.get(i);
                // look up the plugin by the schema name of the config file
                String obsolete = WorkflowPluginRepository.getLatestSupportedFewsVersionInfo( configFile.getSchemaName() );
                if( obsolete != null ) {
                	++check;
                    // An empty text gets the generic message; any other text is used as the
                    // message pattern.
                    if( obsolete.isEmpty()) log.info( "%s is obsolete and not supported anymore",  configFile.getName());
                    else log.info( obsolete ,  configFile.getName() );
                }
            }
        }
        catch (Exception e) {
            log.error( e );
        }

        return check;
    }

    /**
     * Logs system config files with one of three legacy schemas, and files whose schema cannot be
     * read. Nothing is counted, so this never affects the summary messages.
     */
    private static void logObsoleteSystemConfigFiles(ConfigFileSelection<SystemConfigType> configFiles) {
        if (configFiles.isEmpty()) return;

        for (int i = 0, n = configFiles.size(); i < n; i++) {
            ConfigFile configFile = configFiles.get(i);

            String schemaFileName=null;
            try {
				schemaFileName = configFile.getSchemaName();
            }
            catch (Exception e) {
				if (log.isDebugEnabled())
					log.debug(e);
				log.info( "%s is obsolete and not supported anymore, or this file is invalid", configFile.getName() );
                continue;
            }
            
        	if( schemaFileName.equals("moduleDescriptors.xsd" ) ||
            		schemaFileName.equals("displayDescriptors.xsd") ||
            		schemaFileName.equals("displayInstanceDescriptors.xsd")){
                log.info( "%s is obsolete and not supported anymore", configFile.getName());
                continue;
            }
        }
    }

    private static void logObsoleteSystemModules(SystemConfig systemConfig) {
        ModuleDescriptors md = systemConfig.getModuleDescriptors();
        // Without module descriptors there is nothing to check.
        if( md.isNone() )
            return ;

        Clasz.strings.newArrayBuilder();
		md.forEach(md1 -> {
			// Matches on the exact fully qualified class name only. Each matching descriptor is
			// logged by its id.
			if (md1.getClassName().equals("nl.ixvodex.fews.system.plugin.rollingbarrel.RollingBarrelModule")
					|| md1.getClassName().equals("nl.ixvodex.fews.system.plugin.amalgamate.AmalgamateModule")) {
				log.info( "Module %s is obsolete and not supported anymore",  md1.getId() );
			}
		});

    }

    /** Scans the content of a taskRunDialog config file for archive tasks, which are no longer supported.
     * @param schemaFileName schema name of the config file
     * @param configFile config file to be scanned
     * @return a message describing the obsolete content, the unmarshal error, or null if nothing was found
     */
    private static String scanConfigFileContent(String schemaFileName,ConfigFile configFile) {
        // Only taskRunDialog files are inspected; every other schema yields null.
        if( schemaFileName.equals("taskRunDialog.xsd") ) {
			TaskRunDialog trd;
            try {
				// If unmarshalling fails, the exception message is returned. The caller then
				// counts the file and logs that message.
				trd = (TaskRunDialog) configFile.unmarshal(TaskRunDialog.class);
			} catch (Exception e) {
				return e.getMessage() ;
			}
			TaskRunDialogItem[] trditems = trd.getTaskRunDialogItem();
			for (TaskRunDialogItem trdit: trditems) {
				TaskRunDialogTaskGroupComplexTypeChoice[] trdtgcs = trdit.getTaskGroup().getTaskRunDialogTaskGroupComplexTypeChoice();
				for (TaskRunDialogTaskGroupComplexTypeChoice trdtgc: trdtgcs) {
					// Stops at the first archive task found. The message already contains the file
					// name.
					if (trdtgc.getTaskRunDialogTaskGroupComplexTypeChoiceItem().getArchiveTask() != null) {
						return configFile.getName() + ": archive task no longer supported since 2017.02 and will be removed in 2022.01";
					}												 
				}
			}
        }
        // no error
        return null;
    }

}

/*
 * Runs configuration update scripts as a workflow step: it reads the module's settings, lists the
 * XML scripts in the script directory, and turns each command in a script into a Chain Command
 * that the controller executes at once. Location set item commands also get their id map and
 * validation rule values patched from the script before they run. After each script, the
 * controller exports and resets the changes, then the script and any map layer import files are
 * moved to the failed and/or backup directories and deleted. The controller, the task run
 * descriptor and the list of import directories are set during run and shared by the command
 * builders.
 */
package nl.ixvodex.fews.system.plugin.configupdatescript;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice;
import nl.ixvodex.fews.castor.ConfigUpdateScriptConfigComplexType;
import nl.ixvodex.fews.castor.ExtremeValuesComplexType;
import nl.ixvodex.fews.castor.FullIdMapSequenceChoice;
import nl.ixvodex.fews.castor.ImportMapLayerFilesSettingsComplexType;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.castor.LocationsComplexType;
import nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType;
import nl.ixvodex.fews.castor.RateOfChangeComplexType;
import nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType;
import nl.ixvodex.fews.castor.RateofRiseFallDifferentComplexType;
import nl.ixvodex.fews.castor.RatingCurveComplexType;
import nl.ixvodex.fews.castor.RatingCurvesComplexType;
import nl.ixvodex.fews.castor.SameReadingComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.ValidationLimitComplexType;
import nl.ixvodex.fews.castor.pi.AddEditLocationComplexType;
import nl.ixvodex.fews.castor.pi.AddEditLocationSetItemComplexType;
import nl.ixvodex.fews.castor.pi.ConfigUpdateCommandComplexType;
import nl.ixvodex.fews.castor.pi.ConfigUpdateCommandsComplexType;
import nl.ixvodex.fews.castor.pi.IdMapDataComplexType;
import nl.ixvodex.fews.castor.pi.ImportMapLayerFilesComplexType;
import nl.ixvodex.fews.castor.pi.ImportRatingCurvesComplexType;
import nl.ixvodex.fews.castor.pi.LocationDataComplexType;
import nl.ixvodex.fews.castor.pi.RemoveLocationSetItemComplexType;
import nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType;
import nl.ixvodex.fews.configeditor.command.AddLocationCommand;
import nl.ixvodex.fews.configeditor.command.EditLocationCommand;
import nl.ixvodex.fews.configeditor.command.IdMap2Command;
import nl.ixvodex.fews.configeditor.command.IdMapCommand;
import nl.ixvodex.fews.configeditor.command.ImportDbfMapLayerFilesCommand;
import nl.ixvodex.fews.configeditor.command.ImportMultipleRatingCurvesCommand;
import nl.ixvodex.fews.configeditor.command.LocationCommand;
import nl.ixvodex.fews.configeditor.command.ValidationRuleSetCommand;
import nl.ixvodex.fews.configeditor.export.DataStoreExportHandler;
import nl.ixvodex.fews.configeditor.gui.ConfigEditorUtils;
import nl.ixvodex.fews.configmanagement.ConfigManFileOperations;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.chain.Command;
import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * FEWS ConfigurationUpdateScript FEWS workflow plug-in implementation
 * 
 * The ConfigurationUpdateScript runs configuration update scripts, XML files containing a <b>ConfigUpdateCommands</b> object,
 * from a configured script directory and updates the configuration. The actual update is done by calling the
 * {@link Command} objects from the apache commons Chain package created by the command factory of the controller.
 * Each script file can contain several Commands to add, edit or remove locations, import rating curves or import
 * map layer files in the configuration.<br/>
 * After each update script has been run an export will be done of all changes made by that script.
 */
public class ConfigUpdateScript implements WorkflowPlugin{
    
    private static final Logger log = Logger.getLogger(ConfigUpdateScript.class);
    /**
     * Created once in each run call and used by every command builder; it stays null until run
     * gets past the script directory checks.
     */
    private ConfigUpdateScriptController controller;
    /** Stored instance of current TaskRunDescriptor object. */
    private TaskRunDescriptor taskRunDescriptor;
    
    /**
     * Action codes passed to createLocationSetItemCommand; they are constants, so they can serve
     * as switch case labels there.
     */
    private final int include = 0;
    private final int edit = 1;
    private final int remove = 2;
    /**
     * Directories whose files fed a dbf map layer import in the script now running; run clears the
     * list after each script so one script's directories are not moved or deleted again for the
     * next script.
     */
    private ArrayList<File> mapLayerFilesImportDirectories = new ArrayList<File>();

    /**
     * Configuration-Update-Script workflow plug-in implementation
     * @param dataStore : the DataStore object.
     * @param taskRunDescriptor : the TaskRunDescriptor object.
     * @param moduleInstanceDescriptor : the ModuleInstanceDescriptor object.
     * @param ensemble : the Ensemble object.
     * @throws IllegalArgumentException : illegal arguments supplied
     * @throws WorkflowPluginException : incorrectly configured plug-in
     * @throws DataStoreException : data store error
     */
    @Override
    public void run(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor, 
            final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) 
            throws WorkflowPluginException, DataStoreException {
        
        // The ensemble argument is neither checked nor used by this plug-in.
        if (dataStore == null) {
            throw new IllegalArgumentException("DataStore is null.");
        }
        if (taskRunDescriptor == null) {
            throw new IllegalArgumentException("TaskRunDescriptor is null.");
        }
        if (moduleInstanceDescriptor == null) {
            throw new IllegalArgumentException("ModuleInstanceDescriptor is null.");
        }
        
        // Kept because createImportMultipleRatingCurvesCommand resolves id maps through this
        // descriptor.
        this.taskRunDescriptor = taskRunDescriptor;

        log.info("ConfigUpdate.Started: for Task - " + taskRunDescriptor);

        final ActiveConfigFiles activeConfigFiles = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles();
        // The plug-in's own settings file is looked up by its module instance; with no file the
        // task fails with a WorkflowPluginException.
        final ConfigFile moduleConfigFile = activeConfigFiles.getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
        if (moduleConfigFile == null) {
            String msg = "Can not find Module configuration file" + moduleInstanceDescriptor;
            log.error(msg);
            throw new WorkflowPluginException(msg);
        }
        
        ConfigUpdateScriptConfigComplexType config = moduleConfigFile.unmarshal(ConfigUpdateScriptConfigComplexType.class, taskRunDescriptor);
        File scriptDir = new File(config.getScriptDirectory());
        
        // A missing script directory is logged as an error but the method returns normally, so the
        // task itself does not fail.
        if(!scriptDir.exists()) {
            log.error("ConfigUpdateScript.error: Script directory '" + scriptDir.getAbsolutePath() + 
                    "' defined in ConfigUpdateScriptConfig file '" + moduleInstanceDescriptor + "' does not exist.");
            return;
        }
        
        // Backup and failed directories are optional; when one is null, scripts are simply deleted
        // afterwards without a copy there.
        File backupDir = null;
        if(config.getBackupDirectory() != null) {
            backupDir = new File(config.getBackupDirectory());
        }
        File failedDir = null;
        if(config.getFailedDirectory() != null) {
            failedDir = new File(config.getFailedDirectory());
        }
        File importMapLayerFilesBackupDir = null;
        File importMapLayerFilesFailedDir = null;
        if(config.getImportMapLayerFilesSettings() != null) {
            ImportMapLayerFilesSettingsComplexType importFilesSettingsComplexType = config.getImportMapLayerFilesSettings();
            if(importFilesSettingsComplexType.getBackupDirectory() != null) {
                importMapLayerFilesBackupDir = new File(importFilesSettingsComplexType.getBackupDirectory());
            }
            if(importFilesSettingsComplexType.getFailedDirectory() != null) {
                importMapLayerFilesFailedDir = new File(importFilesSettingsComplexType.getFailedDirectory());
            }
        }
        
        log.info("ConfigUpdateScript.info: Start running configuration update scripts from directory " + scriptDir.getAbsolutePath());
        
        // Only files accepted by the XML filter are listed; a null result from listFiles is
        // treated like an empty directory.
        File[] scripts = scriptDir.listFiles(FileUtils.XML_FILE_FILTER);
        if(scripts == null || scripts.length == 0) {
            log.info("ConfigUpdateScript.info: No script files to import.");
            return;
        }
        
        // The version increment is set before any command runs, so every change exported by this
        // run uses it.
        if (config.hasVersionIncrement()) {
            ConfigManFileOperations.setVersionIncrement(config.getVersionIncrement());
        }
        
        try {
            // The controller exports changes to the data store through the export handler; if it
            // can't be built, no script runs and the task still ends normally.
            controller = new ConfigUpdateScriptController(dataStore, new DataStoreExportHandler(dataStore));
        } catch (ValidationException e) {
            log.error("ConfigUpdate.ControllerInitializationError: " + ExceptionUtils.getMessage(e), e);
            return;
        }
        
        // Scripts are handled in the order listFiles returns, which java.io.File does not specify;
        // directories that pass the filter are skipped.
        for(File script : scripts) {
            if(!script.isDirectory()) {
                try {
                    // Any exception from one script is caught here so the remaining scripts still
                    // run.
                    runScriptFile(script);
                } catch (Exception e) {
                    log.warn("ConfigUpdate.ScriptError: Error running script : " + script.getAbsolutePath() + " Message: "
                            + ExceptionUtils.getMessage(e), e);
                    // A failed script is moved to the failed directories first; the backup move
                    // below is still attempted for every script.
                    moveFilesToFailedDirectories(script, failedDir, mapLayerFilesImportDirectories, importMapLayerFilesFailedDir);
                }
                // Runs for succeeded and failed scripts alike, then deletion removes whatever is
                // still at the original paths.
                moveFilesToBackupDirectories(script, backupDir, mapLayerFilesImportDirectories,
                        importMapLayerFilesBackupDir);
                deleteFiles(script, mapLayerFilesImportDirectories);
                // Must follow the moves and deletion, which all read this list of import
                // directories.
                mapLayerFilesImportDirectories.clear();
            }
        }
     
        log.info("ConfigUpdate.Finished: for Task - " + taskRunDescriptor);
    }

    /**
     * Moves the script to failedDir and every entry in each recorded import directory to
     * importMapLayerFilesFailedDir, replacing files of the same name. A destination that is null
     * or does not exist is skipped, as these directories are never created here. Each failed move
     * is logged and the rest still proceed.
     */
    private void moveFilesToFailedDirectories(File script, File failedDir, 
            ArrayList<File> mapLayerFilesImportDirectories, File importMapLayerFilesFailedDir) {
        if(failedDir != null && failedDir.exists()) {
            try {
                FileUtils.moveToDirectory(script, failedDir, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                log.warn("Error moving file " + script.getAbsolutePath() + " to failed directory " + 
                        failedDir.getAbsolutePath() + ". Message : " + ExceptionUtils.getMessage(e), e);
            }
        }
        if(importMapLayerFilesFailedDir != null && importMapLayerFilesFailedDir.exists()) {
            for(File importDirectory : mapLayerFilesImportDirectories) {
                if(importDirectory != null && importDirectory.exists()) {
                    // Every entry in the directory is moved, not only the dbf files that were
                    // imported.
                    for(File importFile : importDirectory.listFiles()) {
                        try {
                            FileUtils.moveToDirectory(importFile, importMapLayerFilesFailedDir, StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException e) {
                            log.warn("Error moving file " + importFile.getAbsolutePath() + 
                                    " to failed directory " + 
                                    importMapLayerFilesFailedDir.getAbsolutePath() + 
                                    ". Message: " + ExceptionUtils.getMessage(e), e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors moveFilesToFailedDirectories for the backup directories: a null or non-existent
     * destination is skipped, existing files of the same name are replaced, and each failed move
     * is logged without stopping the others.
     */
    private void moveFilesToBackupDirectories(File script, File backupDir, 
            ArrayList<File> mapLayerFilesImportDirectories, File importMapLayerFilesBackupDir) {
        if(backupDir != null && backupDir.exists()) {
            try {
                FileUtils.moveToDirectory(script, backupDir, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                log.warn("Error moving file " + script.getAbsolutePath() + " to backup directory " + 
                        backupDir.getAbsolutePath() + ". Message : " + ExceptionUtils.getMessage(e), e);
            }
        }
        if(importMapLayerFilesBackupDir != null && importMapLayerFilesBackupDir.exists()) {
            for(File importDirectory : mapLayerFilesImportDirectories) {
                if(importDirectory != null && importDirectory.exists()) {
                    for(File importFile : importDirectory.listFiles()) {
                        try {
                            FileUtils.moveToDirectory(importFile, importMapLayerFilesBackupDir, StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException e) {
                            log.warn("Error moving file " + importFile.getAbsolutePath() + 
                                    " to backup directory " + 
                                    importMapLayerFilesBackupDir.getAbsolutePath() + 
                                    ". Message: " + ExceptionUtils.getMessage(e), e);
                        }
                    }
                }
            }
        }      
    }

    private void deleteFiles(File script, ArrayList<File> mapLayerFilesImportDirectories) {
        // The result of delete is ignored, so a script already moved away or not deletable causes
        // no error.
        script.delete();
        for(File importDirectory : mapLayerFilesImportDirectories) {
            if(importDirectory != null && importDirectory.exists()) {
                // Deletes every remaining file in each recorded import directory, including files
                // that were not imported. A failure is logged and the other directories are still
                // cleaned.
                try {
                    FileUtils.delete(importDirectory.listFiles());
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                }
            }
        }        
    }

    /**
     * Runs the commands of one script in document order, each executed before the next one is
     * created. An exception stops the script, but the finally block still exports and resets what
     * already ran.
     */
    private void runScriptFile(File script) throws Exception {
        // If the script can't be unmarshalled, the exception leaves before the try block, so no
        // export or reset happens for this script.
        ConfigUpdateCommandsComplexType updateScriptContent = 
            PiCastorUtils.unmarshal(script, ConfigUpdateCommandsComplexType.class);
        
        try {
            for(ConfigUpdateCommandComplexType commandComplexType : updateScriptContent.getUpdateCommand()) {
                Command command;
                // Each command element is expected to hold one command; the first non-null choice
                // in this order is the one used.
                if(commandComplexType.getAddLocation() != null) {
                    command = createAddLocationCommand(commandComplexType.getAddLocation());
                } else if(commandComplexType.getAddLocationSetItem() != null) {
                    AddEditLocationSetItemComplexType data = commandComplexType.getAddLocationSetItem();
                    command = createLocationSetItemCommand(data.getLocationId(), data.getLocationSetId(), include);
                    // The patch is applied to the factory's command before it is executed, so the
                    // patched id map and validation values are part of the change.
                    updateDependencieData(data, command);
                } else if(commandComplexType.getEditLocation() != null) {
                    command = createEditLocationCommand(commandComplexType.getEditLocation());
                } else if(commandComplexType.getEditLocationSetItem() != null) {
                    AddEditLocationSetItemComplexType data = commandComplexType.getEditLocationSetItem();
                    command = createLocationSetItemCommand(data.getLocationId(), data.getLocationSetId(), edit);
                    updateDependencieData(data, command);
                } else if(commandComplexType.getRemoveLocationSetItem() != null) {              
                    RemoveLocationSetItemComplexType data = commandComplexType.getRemoveLocationSetItem();
                    // Removing a location from a set carries no dependency data, so nothing is
                    // patched.
                    command = createLocationSetItemCommand(data.getLocationId(), data.getLocationSetId(), remove);
                } else if (commandComplexType.getImportRatingCurves() != null) {
                    command = createImportMultipleRatingCurvesCommand(commandComplexType.getImportRatingCurves());
                } else if(commandComplexType.getImportMapLayerFiles() != null) {
                    command = createImportDbfMapLayerFilesCommand(commandComplexType.getImportMapLayerFiles(), script);
                } else {
                    // Aborts the rest of the script. Commands executed so far are still exported
                    // and reset.
                    throw new IOException("Unknown command type found in script file " + script.getAbsolutePath());
                }
                
                // A null command, such as from an empty import directory or an empty factory
                // result, is skipped without error.
                if(command != null) {
                    controller.executeCommands(new Command[] {command});
                }
            }
        } finally {
            try {
                controller.exportChanges();
            } finally {
                // The reset sits in an inner finally so a failing export still clears the executed
                // commands before the next script; the export's exception then propagates to run.
                controller.resetCommands();
            }
        }
    }

    /**
     * Walks the sub-commands of a location set item command and patches the id map and validation
     * rule set parts with the script's data; other sub-command types are left alone. A null
     * command (from an empty factory result) or one that is not a LocationCommand throws
     * IllegalArgumentException, which run handles as a failed script.
     */
    private void updateDependencieData(AddEditLocationSetItemComplexType data, Command command) throws IOException {
        
        if(command == null) {
            throw new IllegalArgumentException("command");
        }
        
        if(!(command instanceof LocationCommand)) {
            throw new IllegalArgumentException("command not instanceof LocationCommand " + command.getClass().getName());
        }
        
        if(data == null) {
            throw new IllegalArgumentException("data");
        }
        
        LocationCommand locationCommand = (LocationCommand) command;
        for(Command aCommand : locationCommand.getCommands()) {
            if(aCommand instanceof IdMapCommand) {
                IdMapCommand idmap = (IdMapCommand) aCommand;
                updateIdMapDependencie(idmap.getSource(), idmap.getMapping(), data);
            } else if(aCommand instanceof IdMap2Command) {
                IdMap2Command idmap = (IdMap2Command) aCommand;
                updateIdMapDependencie(idmap.getSource(), idmap.getMapping(), data);
            } else if(aCommand instanceof ValidationRuleSetCommand) {
                ValidationRuleSetCommand ruleSet = (ValidationRuleSetCommand) aCommand;
                updateValidationRuleSetDependencie(ruleSet, data);
            }
        }
        
    }

    /**
     * Finds the script's validation values for the rule set's dependent parameter and writes them
     * into the extreme values, rate of change and same reading parts that the rule set already
     * has. For each limit: a value in the script replaces it, a missing value clears it when
     * overwriteMissing is set, and otherwise the old value is kept.
     */
    private void updateValidationRuleSetDependencie(ValidationRuleSetCommand ruleSet,
            AddEditLocationSetItemComplexType data) {
        
        boolean overwrite = data.getOverwriteMissing();
        ValidationRuleSetDataComplexType validationData = getValidationRuleSetData(ruleSet.getDependentTimeSeriesSet(), 
                data.getValidationRuleData());
        
        // No validation entry for this parameter means the rule set is left unchanged, even with
        // overwriteMissing set.
        if(validationData == null) {
            if(log.isDebugEnabled()){
                log.debug("No update data available for ValidationRuleSet " + 
                        ruleSet.getValidationRuleSet().getValidationRuleSetId() + 
                        " using parameter " + ruleSet.getDependentTimeSeriesSet().getParameterId() +
                        " and location " + data.getLocationId());
            }
            return;
        }
        
        if(ruleSet.getExtremeValues() != null) {
            ExtremeValuesComplexType extremeValues = ruleSet.getExtremeValues();
            if(validationData.hasHardMax()) {
                extremeValues.setHardMax(getValidationLimit(validationData.getHardMax()));
            } else if (overwrite){
                extremeValues.setHardMax(null);
            }
            if(validationData.hasHardMin()) {
                extremeValues.setHardMin(getValidationLimit(validationData.getHardMin()));
            } else if (overwrite){
                extremeValues.setHardMin(null);
            }
            if(validationData.hasSoftMax()) { 
                extremeValues.setSoftMax(getValidationLimit(validationData.getSoftMax()));
            } else if (overwrite){
                extremeValues.setSoftMax(null);
            }
            if(validationData.hasSoftMin()) {
                extremeValues.setSoftMin(getValidationLimit(validationData.getSoftMin()));
            } else if (overwrite){
                extremeValues.setSoftMin(null);
            }
        }
        if(ruleSet.getRateOfChangeValues() != null) {
            RateOfChangeComplexType rocValues = ruleSet.getRateOfChangeValues();
            // With both rates, a separate rise and fall limit is stored and the shared one
            // cleared. With only one rate, for example only a rise of 0.5, one shared limit of 0.5
            // is stored and the separate one cleared, whatever overwriteMissing says. With
            // neither, both are cleared only when overwriting.
            if(validationData.hasRateOfFall() && validationData.hasRateOfRise()) {
                RateofRiseFallDifferentComplexType different = new RateofRiseFallDifferentComplexType();
                different.setRateOfRise(getRateOfChangeValidationLimit(validationData.getRateOfRise()));
                different.setRateOfFall(getRateOfChangeValidationLimit(validationData.getRateOfFall()));
                rocValues.setRateofRiseFallDifferent(different);
                rocValues.setRateOfRiseFallSame(null);
            } else if (!validationData.hasRateOfRise() && !validationData.hasRateOfFall()) {
                if(overwrite) {
                    rocValues.setRateofRiseFallDifferent(null);
                    rocValues.setRateOfRiseFallSame(null);
                }
            } else {
                rocValues.setRateOfRiseFallSame(getRateOfChangeValidationLimit(
                        validationData.hasRateOfRise() ? validationData.getRateOfRise() : validationData.getRateOfFall()));
                rocValues.setRateofRiseFallDifferent(null);
            }
        }
        if(ruleSet.getSameReadingValue() != null) {
            SameReadingComplexType sameReadingValues = ruleSet.getSameReadingValue();
            if(validationData.hasSameReadingDeviaton()) {
                sameReadingValues.setSameReadingDeviaton(getValidationLimit(validationData.getSameReadingDeviaton()));
            } else if (overwrite){
                sameReadingValues.setSameReadingDeviaton(null);
            }
            if(validationData.hasSameReadingPeriod()) {
                sameReadingValues.setSameReadingPeriod(getValidationLimit(validationData.getSameReadingPeriod()));
            } else if (overwrite) {
                sameReadingValues.setSameReadingPeriod(null);
            }
        }
    }
        
    /**
     * Wraps a script value as a constant validation limit.
     */
    private static ValidationLimitComplexType getValidationLimit(float value) {
        ValidationLimitComplexType limit = new ValidationLimitComplexType();
        limit.setConstantLimit(value);
        return limit;
    }
    
    private static RateOfChangeValidationLimitComplexType getRateOfChangeValidationLimit(float value) {
        RateOfChangeValidationLimitComplexType limit = new RateOfChangeValidationLimitComplexType();
        limit.setConstantLimit(value);
        return limit;
    }

    /**
     * Returns the first entry whose parameter id equals the time series set's parameter id, or
     * null when none match; later entries for the same parameter are ignored.
     */
    private ValidationRuleSetDataComplexType getValidationRuleSetData(TimeSeriesSetComplexType set,
            ValidationRuleSetDataComplexType[] validationRuleData) {
        for(ValidationRuleSetDataComplexType dataItem : validationRuleData) {
            if(dataItem.getParameterId().equals(set.getParameterId())) {
                return dataItem;
            }
        }
        return null;
    }

    /**
     * The mapping object is either a full parameter-location map or a compact map; any other type
     * is left unchanged. For a full map the entry must match both the id map id and the internal
     * parameter, and the external location, parameter and qualifier are written. For a compact map
     * only the id map id is matched and only the external location is written.
     */
    private void updateIdMapDependencie(String idMapId, Object mapping, AddEditLocationSetItemComplexType data)
                                throws IOException {
        boolean overwrite = data.getOverwriteMissing();
        if(mapping instanceof FullIdMapSequenceChoice) {
            FullIdMapSequenceChoice element = (FullIdMapSequenceChoice) mapping;
            ParameterLocationIdMapComplexType map = element.getFullIdMapSequenceChoiceItem().getMap();
            IdMapDataComplexType idMapData = getIdMapData(idMapId, map.getInternalParameter(), data.getIdMapData());
            if(idMapData == null) {
                if(log.isDebugEnabled()){
                    log.debug("No update data available for IdMap " + idMapId + 
                            " using parameter " + map.getInternalParameter() +
                            " and location " + data.getLocationId());
                }
                return;
            }
            // With overwriteMissing, a value missing from the script is written as null, which
            // clears the existing external id.
            if(idMapData.getExternalLocationId() != null || overwrite) {
                map.setExternalLocation(idMapData.getExternalLocationId());
            }
            if(idMapData.getExternalParameterId() != null || overwrite) {
                map.setExternalParameter(idMapData.getExternalParameterId());
            }
            if(idMapData.getExternalQualifier() != null || overwrite) {
                map.setExternalParameterQualifier(idMapData.getExternalQualifier());
            }
        } else if (mapping instanceof CompactIdMapSequenceChoice) {
            CompactIdMapSequenceChoice element = (CompactIdMapSequenceChoice) mapping;
            IdMapDataComplexType idMapData = getIdMapData(idMapId, null, data.getIdMapData());
            if(idMapData == null) {
                if(log.isDebugEnabled()){
                    log.debug("No update data available for IdMap " + idMapId + 
                            " for location " + data.getLocationId());
                }
                return;
            }
            if(idMapData.getExternalLocationId() != null || overwrite) {
                element.getCompactIdMapSequenceChoiceItem().getLocation().setExternal(idMapData.getExternalLocationId());
            }
        }
    }

    /**
     * Returns the first entry with the given id map id; a null internalParId accepts any
     * parameter. With entries (map A, parameter H) and (map A, parameter Q), a lookup for A with Q
     * returns the second entry, and a compact lookup for A returns the first.
     */
    private IdMapDataComplexType getIdMapData(String idMapId, String internalParId, 
            IdMapDataComplexType[] idMapData) {
        for(IdMapDataComplexType idMapDataComplexType : idMapData) {
            if(idMapId.equals(idMapDataComplexType.getIdMapId())) {
                if(internalParId == null) {
                    return idMapDataComplexType;
                }
                if(internalParId.equals(idMapDataComplexType.getInternalParameterId())) {
                    return idMapDataComplexType;
                }
            }
        }
        return null;
    }

    /**
     * A null id yields a null set or location without error, while an id that can't be found
     * throws IOException. A null location is still passed to the factory inside the one-element
     * list.
     */
    private Command createLocationSetItemCommand(String locationId, String locationSetId, int action) throws IOException {
        LocationSetComplexType set = getLocationSet(locationSetId);
        if(set == null && locationSetId != null){
            throw new IOException("Can not find LocationSet for id " + locationSetId);
        }
        LocationComplexType location = getLocation(locationId);
        if(location == null && locationId != null){
            throw new IOException("Can not find Location for id " + locationId);
        }
        
        ArrayList<LocationComplexType> list = new ArrayList<LocationComplexType>();
        list.add(location);
        List<LocationCommand> returnCommands = new ArrayList<LocationCommand>();
        // An action other than include, edit or remove leaves the list empty, so null is returned.
        switch(action) {
            case include:
                returnCommands = controller.getCommandFactory().createIncludeLocationCommands(set, list);
                break;
            case edit:
                returnCommands = controller.getCommandFactory().createEditIncludedLocationCommands(set, list);
                break;
            case remove:
                returnCommands = controller.getCommandFactory().createExcludeLocationCommands(set,list);
                break;
        }
        if(returnCommands.size() > 0) {
            if(returnCommands.size() > 1 && log.isDebugEnabled()){
                log.debug("Multiple LocationSetItem commands returned. Returning command with index == 0");
            }
            // Only the first command from the factory is used; any others are dropped.
            return returnCommands.get(0);
        }
        return null;
    }

    /**
     * Builds an edit from a copy of the existing location, leaving the original unchanged for the
     * command. Text fields from the script replace the copy's values, and with overwriteMissing
     * missing ones are set to null. X and Y are only ever replaced, never cleared, while Z is
     * removed when missing and overwriting.
     */
    private Command createEditLocationCommand(AddEditLocationComplexType data) throws IOException, 
                                                InvocationTargetException, IllegalAccessException {
        LocationDataComplexType locationData = data.getLocation();

        LocationComplexType existingLocation = getLocation(locationData.getId());
        if(existingLocation == null){
            throw new IOException("Can not find Location for id " + locationData.getId());
        }
        LocationComplexType editLocation = new LocationComplexType();
        // BeanUtils copies the bean properties of the existing location onto the new one before
        // the script values are applied.
        BeanUtils.copyProperties(editLocation, existingLocation);

        boolean overwrite = data.getOverwriteMissing();
        if(locationData.getDescription() != null || overwrite) {
            editLocation.setDescription(locationData.getDescription());
        }
        if(locationData.getName() != null || overwrite) {
            editLocation.setName(locationData.getName());
        }
        if(locationData.getParentLocationId() != null || overwrite) {
            editLocation.setParentLocationId(locationData.getParentLocationId());
        }
        if(locationData.getShortName() != null || overwrite) {
            editLocation.setShortName(locationData.getShortName());
        }
        if(locationData.getToolTip() != null || overwrite) {
            editLocation.setToolTip(locationData.getToolTip());
        }
        if(locationData.hasX()) {
            editLocation.setX(locationData.getX());
        }
        if(locationData.hasY()) {
            editLocation.setY(locationData.getY());
        }
        if(locationData.hasZ()) {
            editLocation.setZ(locationData.getZ());
        } else if(overwrite) {
            editLocation.deleteZ();
        }
        
        return new EditLocationCommand(existingLocation, editLocation, controller.getCatalog());
    }

    /**
     * A null id returns null without consulting the controller; otherwise the controller's current
     * locations are searched.
     */
    private LocationComplexType getLocation(String locationId) {
        if(locationId == null) {
            return null;
        }
        LocationsComplexType locations = controller.getLocations();
        return ConfigEditorUtils.findLocation(locations, locationId);
    }
    
    /**
     * Same lookup as getLocation, over the controller's location sets.
     */
    private LocationSetComplexType getLocationSet(String locationSetId) {
        if(locationSetId == null) {
            return null;
        }
        LocationSetsComplexType sets = controller.getLocationSets();
        return ConfigEditorUtils.findLocationSet(sets, locationSetId);
    }

    /**
     * Builds a new location straight from the script data without checking whether the id already
     * exists.
     */
    private Command createAddLocationCommand(AddEditLocationComplexType addLocation){
        LocationDataComplexType locationDataComplexType = addLocation.getLocation();
        LocationComplexType castorLocation = new LocationComplexType();
        castorLocation.setId(locationDataComplexType.getId());
        castorLocation.setName(locationDataComplexType.getName());
        castorLocation.setDescription(locationDataComplexType.getDescription());
        castorLocation.setParentLocationId(locationDataComplexType.getParentLocationId());
        castorLocation.setShortName(locationDataComplexType.getShortName());
        castorLocation.setToolTip(locationDataComplexType.getToolTip());
        // X and Y are copied whether or not the script set them; only Z depends on its presence
        // flag.
        castorLocation.setX(locationDataComplexType.getX());
        castorLocation.setY(locationDataComplexType.getY());
        if(locationDataComplexType.hasZ()) {
            castorLocation.setZ(locationDataComplexType.getZ());
        }
        return new AddLocationCommand(castorLocation, controller.getCatalog());
    }

    /**
     * Creates an import rating curves command.
     * @param importRatingCurvesComplexType contains information about what rating curves to import
     * @return an instance of ImportMultipleRatingCurvesCommand, or null if the import directory contains no files
     * @throws IOException if the import file or directory can not be found or read
     * @throws MarshalException if a rating curves file could not be unmarshalled
     * @throws ValidationException if a rating curves file is invalid
     * @throws FewsException if an id map id could not be resolved
     * */
    private Command createImportMultipleRatingCurvesCommand(ImportRatingCurvesComplexType importRatingCurvesComplexType)
    throws IOException, MarshalException, ValidationException, FewsException {
        
        // A relative path here is resolved by java.io.File against the working directory, unlike
        // the map layer import, which resolves against the script's directory.
        String importPathName = importRatingCurvesComplexType.getImportPath();
        File importPath = new File(importPathName);
        File[] importFiles;
        if (importPath.isDirectory()){
            // Every file in the directory is taken, with no extension filter, so each must
            // unmarshal as rating curves or the whole command fails.
            importFiles = importPath.listFiles(new FileFilter(){
                @Override
                public boolean accept(File pathname){
                    return !pathname.isDirectory();
                }
            });
            if (importFiles == null || importFiles.length == 0) {
                if (log.isDebugEnabled()){
                    log.debug("Configured rating curves import directory " + importPath + 
                            " does not contain any files. Nothing to import.");
                }
                return null;
            }
            
        } else if (importPath.exists()){
            importFiles = new File[]{importPath};
        } else {
            throw new IOException("Configured rating curves import file or directory "+importPath+" does not exist.");
        }

        // All files are unmarshalled before the command is built, so one bad file stops the import
        // with no partial command.
        RatingCurvesComplexType[] importRatingCurvesArray = new RatingCurvesComplexType[importFiles.length];
        for (int n = 0; n < importFiles.length; n++) {
            importRatingCurvesArray[n] = CastorUtils.unmarshal(importFiles[n], RatingCurvesComplexType.class);
        }
        // Id mapping runs before prefixing, so the prefix is the internal location id: external
        // location L1 mapped to H-100 with curve id Q1 becomes H-100_Q1.
        if (importRatingCurvesComplexType.getIdMapId() != null && importRatingCurvesComplexType.getIdMapId().length() > 0) {
            IdMap idMap = taskRunDescriptor.getIdMap(importRatingCurvesComplexType.getIdMapId());
            mapExternalToInternalLocationIds(importRatingCurvesArray, idMap);
        }

        if (importRatingCurvesComplexType.getPrefixLocationIdToRatingCurveId())
        {
            prefixLocationIdToRatingCurveId(importRatingCurvesArray);	
        }
        
        return new ImportMultipleRatingCurvesCommand(importRatingCurvesArray, controller.getCatalog());
    }
    
    /** Translates the location id in the rating curves file from an external location id 
     * to an internal location id, using the configured idMap.
     * */
    private void mapExternalToInternalLocationIds(RatingCurvesComplexType[] ratingCurvesComplexTypes, IdMap idMap){
        // For each curve, an external id holding only the location is built, and the id map fills
        // in the matching internal ids. The location of the first internal id replaces the
        // external one; without a match the external id is kept and a warning is logged.
        for (RatingCurvesComplexType ratingCurvesComplexType : ratingCurvesComplexTypes) {
            for (RatingCurveComplexType ratingCurveComplexType : ratingCurvesComplexType.getRatingCurve()) {
                String externalLocationId = ratingCurveComplexType.getLocation().getLocationId();
                ExternalId externalId = new ExternalId();
                externalId.setLocationId(externalLocationId);
                InternalIds internalIds = new InternalIds();
                idMap.toInternal(externalId,internalIds);
                if ( (!internalIds.isEmpty()  && (internalIds.get(0) != null) && (internalIds.get(0).getLocation() != null) )) {
                    String internalLocationId = internalIds.get(0).getLocation().getId();
                    ratingCurveComplexType.getLocation().setLocationId(internalLocationId);
                } else {
                    log.warn("No internal locationId found for external locationId " + externalLocationId);
                }
            }
        }
    }
    
    /** Prefix location id to the id of all rating curves to ensure uniqueness 
     * in the flat list of rating curves of a rating curves set.
     * */
    private void prefixLocationIdToRatingCurveId(RatingCurvesComplexType[] ratingCurvesComplexTypes){

        // Sets each curve id to location id, underscore, old curve id, for example H-100 and Q1
        // giving H-100_Q1. A null or empty curve id gives the location id alone, H-100.
        for (RatingCurvesComplexType ratingCurvesComplexType : ratingCurvesComplexTypes)
        {
        	for (RatingCurveComplexType ratingCurveComplexType : ratingCurvesComplexType.getRatingCurve()) 
        	{        		
        		String oldRatingCurveId = ratingCurveComplexType.getRatingCurveId();
        		String newRatingCurveId = ratingCurveComplexType.getLocation().getLocationId();
        		if (oldRatingCurveId != null && oldRatingCurveId.length() > 0 )
        		{
        			newRatingCurveId = newRatingCurveId + "_" + oldRatingCurveId;
        		}
        		
        		ratingCurveComplexType.setRatingCurveId(newRatingCurveId);
        	}
        }
    }
    
    /**
     * Creates import map layer files command.
     * @param importMapLayerFilesComplexType contains the path of the dbf file or directory to import
     * @param scriptFile the script file, relative import paths are resolved against its directory
     * @return the import command, or null if the import directory contains no dbf files
     * @throws IOException if the import path does not exist or is not a dbf file
     */
    private ImportDbfMapLayerFilesCommand createImportDbfMapLayerFilesCommand(
            ImportMapLayerFilesComplexType importMapLayerFilesComplexType, File scriptFile) throws IOException {
        // Resolves the import path, collects the dbf files to import and records the directory
        // they came from so run can move and delete its files after the script.
        File importDbfFiles[];
        String importPathName = importMapLayerFilesComplexType.getImportPath();
        File importPath = new File(importPathName);
        if(!importPath.isAbsolute()) {
            // A relative import path is resolved against the directory holding the script file.
            importPath = FileUtils.getAbsoluteFile(scriptFile.getParentFile(), importPath);
        }

        FileFilter dbfFilter = FileUtils.getExtFilter("dbf");
        if (importPath.isDirectory()) {
            importDbfFiles = importPath.listFiles(dbfFilter);
            // An empty directory is not recorded, so its files are left in place after the script.
            if (importDbfFiles == null || importDbfFiles.length == 0) {
                log.info("Configured import directory '"+importPath.getAbsolutePath()+"' does not contain any dbf files. Nothing to import.");
                return null;
            }
            mapLayerFilesImportDirectories.add(importPath);
        } else if (importPath.exists() && dbfFilter.accept(importPath)) {
            importDbfFiles = new File[]{importPath};
            // For a single file its parent directory is recorded, so every file in that directory
            // is moved and deleted after the script, not only this one.
            mapLayerFilesImportDirectories.add(importPath.getParentFile());
        } else {
            throw new IOException("Configured import file or directory '"+importPath.getAbsolutePath()+"' does not exist or is not a dbf file.");
        }
        // The command writes its changes through the location sets config file held by the
        // controller.
        return new ImportDbfMapLayerFilesCommand(importDbfFiles, controller.getLocationSetsConfigFile(), controller.getCatalog());
    }

}

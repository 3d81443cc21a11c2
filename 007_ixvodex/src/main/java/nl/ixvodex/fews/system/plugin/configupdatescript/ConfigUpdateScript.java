/*
 * Applies configuration update scripts: XML command files are read from a configured directory and
 * each command is turned into a config-editor command and executed through a controller. For each
 * script, runScriptFile unmarshals the commands and executes them one at a time. It then exports
 * the changes and resets the controller. The controller and taskRunDescriptor fields are set in
 * run before any script is processed, and every create method depends on them.
 * mapLayerFilesImportDirectories collects the directories touched by map layer imports during one
 * script. run uses that list to move and delete those files, then clears it before the next
 * script.
 */
package nl.ixvodex.fews.system.plugin.configupdatescript;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2;
import nl.ixvodex.fews.castor.ConfigUpdateScriptConfigComplexType;
import nl.ixvodex.fews.castor.ExtremeValuesComplexType;
import nl.ixvodex.fews.castor.ExtremeValuesValidationLimitComplexType;
import nl.ixvodex.fews.castor.FullIdMapSequenceChoice;
import nl.ixvodex.fews.castor.ImportMapLayerFilesSettingsComplexType;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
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
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.configeditor.command.AddLocationCommand;
import nl.ixvodex.fews.configeditor.command.EditLocationCommand;
import nl.ixvodex.fews.configeditor.command.IdMap2Command;
import nl.ixvodex.fews.configeditor.command.IdMapCommand;
import nl.ixvodex.fews.configeditor.command.ImportMapLayerFilesCommand;
import nl.ixvodex.fews.configeditor.command.ImportMultipleRatingCurvesCommand;
import nl.ixvodex.fews.configeditor.command.LocationCommand;
import nl.ixvodex.fews.configeditor.command.ValidationRuleSetCommand;
import nl.ixvodex.fews.configeditor.export.DataStoreExportHandler;
import nl.ixvodex.fews.configeditor.gui.ConfigEditorUtils;
import nl.ixvodex.fews.configmanagement.ConfigManFileOperations;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.chain.Command;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class ConfigUpdateScript implements WorkflowPlugin {
    private static final Logger log = LogManager.getLogger();
    /**
     * Command-type selectors passed to createLocationSetItemCommand. They choose whether the
     * factory builds include, edit-included or exclude commands.
     */
    private static final int INCLUDE = 0;
    private static final int EDIT = 1;
    private static final int REMOVE = 2;

    /**
     * Created once per run in run() and null before that. Every command factory, location lookup,
     * catalog access and export goes through this instance.
     */
    private ConfigUpdateScriptController controller;
    /**
     * Kept from run() for later use: rating curve imports take their IdMap from its run time, and
     * map layer imports take their region config from it.
     */
    private TaskRunDescriptor taskRunDescriptor;
    /**
     * Directories whose files were imported as map layers by the current script.
     * createImportMapLayerFilesCommand fills the list and run() consumes it after each script.
     * Clearing it per script stops one script's files from being moved or deleted again for the
     * next.
     */
    private final ArrayList<File> mapLayerFilesImportDirectories = new ArrayList<File>();

    /**
     * Validates the arguments and reads the script configuration. It then resolves the optional
     * backup and failed directories, lists the XML scripts, builds the controller and processes
     * each script. The configuration is refreshed once at the end.
     */
    @Override
    public void run(final DataStore dataStore,
                    final TaskRunDescriptor taskRunDescriptor,
                    final ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble,
                    final ConfigFile scriptConfigFile)
            throws Exception {

        // This error is logged at the start of every run. Processing then continues normally.
        log.error("Config.Error: ConfigUpdateScript not supported anymore since 2017.02. Please switch to ConfigUpdateModule");
        // The first three arguments fail with IllegalArgumentException. A null config file instead
        // throws a plain Exception that names the module instance.
        if (dataStore == null) throw new IllegalArgumentException("DataStore is null.");
        if (taskRunDescriptor == null) throw new IllegalArgumentException("TaskRunDescriptor is null.");
        if (moduleInstanceDescriptor == null) throw new IllegalArgumentException("ModuleInstanceDescriptor is null.");
        if (scriptConfigFile == null) throw new Exception("Could not get configuration for " + moduleInstanceDescriptor);

        this.taskRunDescriptor = taskRunDescriptor;

        if (log.isInfoEnabled()) log.info("ConfigUpdate.Started: for Task - " + taskRunDescriptor);

        // get the configuration
        ConfigUpdateScriptConfigComplexType scriptConfig = scriptConfigFile.unmarshal(ConfigUpdateScriptConfigComplexType.class, taskRunDescriptor);

        // directory for script files to process
        File scriptDirectory = new File(scriptConfig.getScriptDirectory());
        // A missing script directory is logged and ends the run without an exception, so nothing
        // is imported, moved or refreshed.
        if (!scriptDirectory.exists()) {
            log.error("ConfigUpdate.Error: Script directory '" + scriptDirectory.getAbsolutePath() + "' defined in ConfigUpdateScriptConfig file '" + moduleInstanceDescriptor + "' does not exist.");
            return;
        }

        // directory to move scripts after import
        File backupDirectory = null;
        // Optional. When it is absent or does not exist, processed scripts are not moved anywhere,
        // and deleteFiles later removes them.
        if (scriptConfig.getBackupDirectory() != null) {
            backupDirectory = new File(scriptConfig.getBackupDirectory());
        }

        // directory to move scripts when they fail
        File failedDirectory = null;
        // Optional, like the backup directory. Without it, a failed script is not kept aside and
        // ends up deleted by deleteFiles.
        if (scriptConfig.getFailedDirectory() != null) {
            failedDirectory = new File(scriptConfig.getFailedDirectory());
        }

        File mapLayerFilesBackupDirectory = null;
        File mapLayerFilesFailedDirectory = null;
        // Map layer files get their own backup and failed targets, separate from the script
        // directories. Both stay null when the settings element is absent.
        if (scriptConfig.getImportMapLayerFilesSettings() != null) {
            ImportMapLayerFilesSettingsComplexType mapLayerFilesSettings = scriptConfig.getImportMapLayerFilesSettings();
            if (mapLayerFilesSettings.getBackupDirectory() != null) {
                mapLayerFilesBackupDirectory = new File(mapLayerFilesSettings.getBackupDirectory());
            }
            if (mapLayerFilesSettings.getFailedDirectory() != null) {
                mapLayerFilesFailedDirectory = new File(mapLayerFilesSettings.getFailedDirectory());
            }
        }

        if (log.isInfoEnabled())
            log.info("ConfigUpdate.Info: Start running configuration update scripts from directory " + scriptDirectory.getAbsolutePath());
        // The list is taken once, so scripts added to the directory during this run are not seen
        // until the next run.
        File[] files = scriptDirectory.listFiles(FileUtils.XML_FILE_FILTER);
        // With no scripts the run stops before the version increment is set and before the
        // controller is built, so no configuration refresh happens.
        if (files.length == 0) {
            log.info("ConfigUpdate.Info: No script files to import.");
            return;
        }

        // set the increment version value to use when saving configuration changes
        if (scriptConfig.hasVersionIncrement()) {
            // Set through a static call before any script is exported, so every save made by this
            // run uses the configured increment.
            ConfigManFileOperations.setVersionIncrement(scriptConfig.getVersionIncrement());
        }

        // If building the controller throws ValidationException, the error is logged and the whole
        // run returns without processing any script.
        try {
            // initialize controller
            controller = new ConfigUpdateScriptController(dataStore, new DataStoreExportHandler(dataStore));
        } catch (ValidationException e) {
            log.error("ConfigUpdate.Error: " + ExceptionUtils.getMessage(e), e);
            return;
        }

        // Scripts are handled in the order listFiles returns them. Directory entries that pass the
        // XML filter are skipped.
        for (File scriptFile : files) {
            if (!scriptFile.isDirectory()) {
                try {
                    // Any exception from a script is caught here, so one bad script does not stop
                    // the remaining ones.
                    runScriptFile(scriptFile);
                } catch (Exception e) {
                    log.error("ConfigUpdate.Error: Error running script : " +
                            scriptFile.getAbsolutePath() + " Message: " + ExceptionUtils.getMessage(e), e);
                    // Discards whatever commands the controller still holds from the failed
                    // script, so they do not carry over into the next script's export.
                    controller.resetCommands();
                    moveFilesToFailedDirectories(scriptFile, failedDirectory, mapLayerFilesImportDirectories, mapLayerFilesFailedDirectory);
                }
                // Runs after both success and failure.
                moveFilesToBackupDirectories(scriptFile, backupDirectory, mapLayerFilesImportDirectories, mapLayerFilesBackupDirectory);
                // Removes the script file if it is still in place and empties every recorded
                // import directory. With no backup or failed directory configured, the script and
                // its imported layer files are therefore gone after processing.
                deleteFiles(scriptFile, mapLayerFilesImportDirectories);
                // Resets the per-script list so the next script starts with no recorded import
                // directories.
                mapLayerFilesImportDirectories.clear();
            }
        }
        // Refreshes the configuration once after all scripts, so the data store picks up the
        // changes exported by each script.
        dataStore.getConfig().refresh();
        if (log.isInfoEnabled()) log.info("ConfigUpdate.Finished: for Task - " + taskRunDescriptor);
    }

    /**
     * Moves a failed script to failedDirectory and moves every file in the recorded import
     * directories to mapLayerFilesFailedDirectory. Each target is used only when it is non-null
     * and exists. Existing files with the same name are replaced. An IOException is logged as a
     * warning and the remaining moves still run.
     */
    private static void moveFilesToFailedDirectories(File scriptFile,
                                                     File failedDirectory,
                                                     ArrayList<File> directories,
                                                     File mapLayerFilesFailedDirectory) {
        if (failedDirectory != null && failedDirectory.exists()) {
            try {
                FileUtils.moveToDirectory(scriptFile, failedDirectory, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                log.warn("Error moving file " + scriptFile.getAbsolutePath() + " to failed directory " +
                        failedDirectory.getAbsolutePath() + ". Message : " +
                        ExceptionUtils.getMessage(e), e);
            }
        }
        if (mapLayerFilesFailedDirectory != null && mapLayerFilesFailedDirectory.exists()) {
            for (File directory : directories) {
                if (directory != null && directory.exists()) {
                    // Moves every entry of the directory, not only the dbf or csv files that were
                    // imported.
                    for (File file : directory.listFiles()) {
                        try {
                            FileUtils.moveToDirectory(file, mapLayerFilesFailedDirectory, StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException e) {
                            log.warn("Error moving file " + file.getAbsolutePath() + " to failed directory " +
                                    mapLayerFilesFailedDirectory.getAbsolutePath() + ". Message: " +
                                    ExceptionUtils.getMessage(e), e);
                        }

                    }
                }
            }
        }
    }

    /**
     * Counterpart of moveFilesToFailedDirectories for processed scripts: the script goes to
     * backupDirectory and the map layer directory contents go to mapLayerFilesBackupDirectory. It
     * follows the same null and existence checks and the same warn-and-continue handling of
     * IOException.
     */
    private static void moveFilesToBackupDirectories(File scriptFile,
                                                     File backupDirectory,
                                                     ArrayList<File> directories,
                                                     File mapLayerFilesBackupDirectory) {
        if (backupDirectory != null && backupDirectory.exists()) {
            try {
                FileUtils.moveToDirectory(scriptFile, backupDirectory, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                log.warn("Error moving file " + scriptFile.getAbsolutePath() + " to backup directory " +
                        backupDirectory.getAbsolutePath() + ". Message : " +
                        ExceptionUtils.getMessage(e), e);
            }
        }
        if (mapLayerFilesBackupDirectory != null && mapLayerFilesBackupDirectory.exists()) {
            for (File directory : directories) {
                if (directory != null && directory.exists()) {
                    for (File file : directory.listFiles()) {
                        try {
                            FileUtils.moveToDirectory(file, mapLayerFilesBackupDirectory, StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException e) {
                            log.warn("Error moving file " + file.getAbsolutePath() + " to backup directory " +
                                    mapLayerFilesBackupDirectory.getAbsolutePath() + ". Message: " +
                                    ExceptionUtils.getMessage(e), e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Final cleanup of one script. The result of File.delete is not checked. Each recorded
     * directory is emptied with FileUtils.cleanDir, and a failure there is only logged.
     */
    private static void deleteFiles(File scriptFile,
                                    ArrayList<File> directories) {
        scriptFile.delete();
        for (File directory : directories) {
            if (directory != null && directory.exists()) {
                try {
                    FileUtils.cleanDir(directory);
                } catch (IOException ex) {
                    log.error(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Unmarshals the script and maps each update command element to an editor command. Each
     * command is executed immediately on its own, so later commands see the effects of earlier
     * ones. Changes are exported only after every command succeeded. An exception anywhere
     * propagates to run() before exportChanges, so a failing script is not exported.
     */
    private void runScriptFile(File scriptFile) throws Exception {
        Object command;

        ConfigUpdateCommandsComplexType commandsComplexType = (ConfigUpdateCommandsComplexType) PiCastorUtils.unmarshal(scriptFile, ConfigUpdateCommandsComplexType.class);
        for (ConfigUpdateCommandComplexType configUpdateCommand : commandsComplexType.getUpdateCommand()) {
            // The children are tested in this fixed order. If an element carried more than one of
            // them, only the first one found here would be used.
            if (configUpdateCommand.getAddLocation() != null) {
                // AddLocation
                command = createAddLocationCommand(configUpdateCommand.getAddLocation());
            } else if (configUpdateCommand.getAddLocationSetItem() != null) {
                // AddLocationSetItem
                AddEditLocationSetItemComplexType addLocationSetItem = configUpdateCommand.getAddLocationSetItem();
                // Include commands are created first and then adjusted with the script's IdMap and
                // validation data before execution.
                command = createLocationSetItemCommand(addLocationSetItem.getLocationId(), addLocationSetItem.getLocationSetId(), INCLUDE);
                updateDependencyData(addLocationSetItem, (Command) command);
            } else if (configUpdateCommand.getEditLocation() != null) {
                // EditLocation ...
                command = createEditLocationCommand(configUpdateCommand.getEditLocation());
            } else if (configUpdateCommand.getEditLocationSetItem() != null) {
                // EditLocationSetItem
                AddEditLocationSetItemComplexType editLocationSetItemComplexType = configUpdateCommand.getEditLocationSetItem();
                command = createLocationSetItemCommand(editLocationSetItemComplexType.getLocationId(), editLocationSetItemComplexType.getLocationSetId(), EDIT);
                updateDependencyData(editLocationSetItemComplexType, (Command) command);
            } else if (configUpdateCommand.getRemoveLocationSetItem() != null) {
                // RemoveLocationSetItem
                RemoveLocationSetItemComplexType removeLocationSetItem = configUpdateCommand.getRemoveLocationSetItem();
                // Removal takes only location and set ids, so no dependency data is applied.
                command = createLocationSetItemCommand(removeLocationSetItem.getLocationId(), removeLocationSetItem.getLocationSetId(), REMOVE);
            } else if (configUpdateCommand.getImportRatingCurves() != null) {
                // ImportMultipleRatingCurvesCommand
                command = createImportMultipleRatingCurvesCommand(configUpdateCommand.getImportRatingCurves());
            } else if (configUpdateCommand.getImportMapLayerFiles() != null) {
                // ImportMapLayerFilesCommand
                command = createImportMapLayerFilesCommand(configUpdateCommand.getImportMapLayerFiles(), scriptFile);
            } else {
                // An element with none of the known children fails the whole script, including
                // commands that were already executed from it.
                throw new IOException("Unknown command type found in script file " + scriptFile.getAbsolutePath());
            }

            // A null command means nothing needs doing. Examples: the factory produced no location
            // set command, or an import directory held no files.
            if (command != null) {
                controller.executeCommands(new Command[]{(Command) command});
            }
        }
        // write the commands to file
        controller.exportChanges();
        // Clears the controller so the next script starts with no pending commands.
        controller.resetCommands();
    }

    /**
     * Updates the dependencyData (IdMap/ValidationRuleSet) for specified command.
     * The AddEditLocationSetItemComplexType instance will be used to get the data to use for the update.
     *
     * @param addEditLocationSetItem AddEditLocationSetItemComplexType
     * @param command                Command
     */
    private static void updateDependencyData(AddEditLocationSetItemComplexType addEditLocationSetItem,
                                             Command command) {
        // Preconditions: the command must be a non-null LocationCommand and the script data must
        // be non-null. Otherwise IllegalArgumentException is thrown before anything is changed.
        if (command == null) throw new IllegalArgumentException("command");
        if (!(command instanceof LocationCommand)) {
            throw new IllegalArgumentException("command not instanceof LocationCommand " + command.getClass().getName());
        }
        if (addEditLocationSetItem == null) throw new IllegalArgumentException("data");

        LocationCommand locationCommand = (LocationCommand) command;
        // Walks the dependency commands of the location command. The raw cast lets the result of
        // getCommands be used as a Command list. IdMapCommand and IdMap2Command both expose a
        // source id and a mapping and are updated the same way. Validation rule set commands are
        // updated from validation data. Any other dependency is left unchanged.
        for (Command dependencyCommand : (List<Command>) (List) locationCommand.getCommands()) {
            if (dependencyCommand instanceof IdMapCommand) {
                IdMapCommand idMapCommand = (IdMapCommand) dependencyCommand;
                // update id map data
                updateIdMapDependency(idMapCommand.getSource(), idMapCommand.getMapping(), addEditLocationSetItem);
            } else if (dependencyCommand instanceof IdMap2Command) {
                IdMap2Command idMapCommand = (IdMap2Command) dependencyCommand;
                // update id map data
                updateIdMapDependency(idMapCommand.getSource(), idMapCommand.getMapping(), addEditLocationSetItem);
            } else if (dependencyCommand instanceof ValidationRuleSetCommand) {
                // update validation rules
                updateValidationRuleSetDependency((ValidationRuleSetCommand) dependencyCommand, addEditLocationSetItem);
            }
        }
    }

    /**
     * Finds the script's validation data for the parameter of the command's dependent time series
     * set. It then updates only the rule groups already present on the command: extreme values,
     * rate of change and same reading. Each limit is written as a constant limit.
     */
    private static void updateValidationRuleSetDependency(ValidationRuleSetCommand validationRuleSetCommand,
                                                          AddEditLocationSetItemComplexType addEditLocationSetItem) {

        // When true, a limit absent from the script clears the existing one. When false, absent
        // limits keep their current values.
        boolean overwriteMissing = addEditLocationSetItem.getOverwriteMissing();

        ValidationRuleSetDataComplexType ruleSetData = getValidationRuleSetData(
                validationRuleSetCommand.getDependentTimeSeriesSet(), addEditLocationSetItem.getValidationRuleData());
        // No data for this parameter leaves every rule of the command unchanged, even when
        // overwriteMissing is true.
        if (ruleSetData == null) {
            if (log.isDebugEnabled()) {
                log.debug("No update data available for ValidationRuleSet " +
                        validationRuleSetCommand.getValidationRuleSet().getValidationRuleSetId() + " using parameter " +
                        validationRuleSetCommand.getDependentTimeSeriesSet().getParameterId() + " and location " +
                        addEditLocationSetItem.getLocationId());
            }

            return;
        }
        // Example: the script gives only hardMax 10. With overwriteMissing false, hardMax becomes
        // constant 10 and the other three limits stay as they were. With true, hardMin, softMax
        // and softMin are set to null.
        if (validationRuleSetCommand.getExtremeValues() != null) {
            ExtremeValuesComplexType extremeValues = validationRuleSetCommand.getExtremeValues();
            if (ruleSetData.hasHardMax()) {
                extremeValues.setHardMax(getExtremeValuesValidationLimit(ruleSetData.getHardMax()));
            } else if (overwriteMissing) {
                extremeValues.setHardMax(null);
            }
            if (ruleSetData.hasHardMin()) {
                extremeValues.setHardMin(getExtremeValuesValidationLimit(ruleSetData.getHardMin()));
            } else if (overwriteMissing) {
                extremeValues.setHardMin(null);
            }
            if (ruleSetData.hasSoftMax()) {
                extremeValues.setSoftMax(getExtremeValuesValidationLimit(ruleSetData.getSoftMax()));
            } else if (overwriteMissing) {
                extremeValues.setSoftMax(null);
            }
            if (ruleSetData.hasSoftMin()) {
                extremeValues.setSoftMin(getExtremeValuesValidationLimit(ruleSetData.getSoftMin()));
            } else if (overwriteMissing) {
                extremeValues.setSoftMin(null);
            }
        }
        if (validationRuleSetCommand.getRateOfChangeValues() != null) {
            RateOfChangeComplexType rateOfChangeComplexType = validationRuleSetCommand.getRateOfChangeValues();
            // Both rise and fall given: the separate rise/fall form is used and the same form is
            // cleared. Only one given, for example rise 2: the same form gets 2, which applies to
            // both directions, and the separate form is cleared.
            if (ruleSetData.hasRateOfFall() && ruleSetData.hasRateOfRise()) {
                RateofRiseFallDifferentComplexType rateofRiseFallDifferentComplexType = new RateofRiseFallDifferentComplexType();
                rateofRiseFallDifferentComplexType.setRateOfRise(getRateOfChangeValidationLimit(ruleSetData.getRateOfRise()));
                rateofRiseFallDifferentComplexType.setRateOfFall(getRateOfChangeValidationLimit(ruleSetData.getRateOfFall()));
                rateOfChangeComplexType.setRateofRiseFallDifferent(rateofRiseFallDifferentComplexType);
                rateOfChangeComplexType.setRateOfRiseFallSame(null);
            } else if (ruleSetData.hasRateOfRise() || ruleSetData.hasRateOfFall()) {
                rateOfChangeComplexType.setRateOfRiseFallSame(getRateOfChangeValidationLimit(
                        ruleSetData.hasRateOfRise() ? ruleSetData.getRateOfRise() : ruleSetData.getRateOfFall()));
                rateOfChangeComplexType.setRateofRiseFallDifferent(null);
            } else if (overwriteMissing) {
                rateOfChangeComplexType.setRateofRiseFallDifferent(null);
                rateOfChangeComplexType.setRateOfRiseFallSame(null);
            }
        }
        if (validationRuleSetCommand.getSameReadingValue() != null) {
            SameReadingComplexType sameReadingComplexType = validationRuleSetCommand.getSameReadingValue();
            // Deviation and period are handled independently, so a script may update one and leave
            // or clear the other.
            if (ruleSetData.hasSameReadingDeviaton()) {
                sameReadingComplexType.setSameReadingDeviaton(getValidationLimit(ruleSetData.getSameReadingDeviaton()));
            } else if (overwriteMissing) {
                sameReadingComplexType.setSameReadingDeviaton(null);
            }
            if (ruleSetData.hasSameReadingPeriod()) {
                sameReadingComplexType.setSameReadingPeriod(getValidationLimit(ruleSetData.getSameReadingPeriod()));
            } else if (overwriteMissing) {
                sameReadingComplexType.setSameReadingPeriod(null);
            }
        }
    }

    /**
     * Wraps a float as a constant validation limit. The two helpers below do the same for the
     * extreme-value and rate-of-change limit types.
     */
    private static ValidationLimitComplexType getValidationLimit(float limit) {
        ValidationLimitComplexType ruleLimit = new ValidationLimitComplexType();
        ruleLimit.setConstantLimit(limit);
        return ruleLimit;
    }

    private static ExtremeValuesValidationLimitComplexType getExtremeValuesValidationLimit(float limit) {
        ExtremeValuesValidationLimitComplexType ruleLimit = new ExtremeValuesValidationLimitComplexType();
        ruleLimit.setConstantLimit(limit);
        return ruleLimit;
    }

    private static RateOfChangeValidationLimitComplexType getRateOfChangeValidationLimit(float limit) {
        RateOfChangeValidationLimitComplexType ruleLimit = new RateOfChangeValidationLimitComplexType();
        ruleLimit.setConstantLimit(limit);
        return ruleLimit;
    }

    /**
     * Returns the first rule data entry whose parameter id equals the time series set's parameter
     * id, so later entries for the same parameter are ignored. Returns null when none matches.
     */
    private static ValidationRuleSetDataComplexType getValidationRuleSetData(TimeSeriesSetComplexType timeSeriesSet,
                                                                             ValidationRuleSetDataComplexType[] ruleValues) {
        for (ValidationRuleSetDataComplexType ruleValue : ruleValues) {
            if (ruleValue.getParameterId().equals(timeSeriesSet.getParameterId())) {
                return ruleValue;
            }
        }
        return null;
    }

    /**
     * Applies script IdMap data to one mapping of a dependency command. A full map entry is
     * matched by IdMap id and internal parameter, and its external location, parameter and
     * qualifier are updated. A compact entry is matched by IdMap id only, and only its external
     * location is updated. Mappings of any other type are left unchanged.
     */
    private static void updateIdMapDependency(String idMapId,
                                              Object item,
                                              AddEditLocationSetItemComplexType addEditLocationSetItem) {

        boolean overwriteMissing = addEditLocationSetItem.getOverwriteMissing();

        if (item instanceof FullIdMapSequenceChoice) {
            FullIdMapSequenceChoice mapItem = (FullIdMapSequenceChoice) item;
            ParameterLocationIdMapComplexType idMapValue = mapItem.getFullIdMapSequenceChoiceItem().getMap();

            IdMapDataComplexType idMapData = getIdMapData(
                    idMapId, idMapValue.getInternalParameter(), addEditLocationSetItem.getIdMapData());
            // No matching data leaves the mapping unchanged, regardless of overwriteMissing.
            if (idMapData == null) {
                if (log.isDebugEnabled()) {
                    log.debug("No update data available for IdMap " + idMapId + " using parameter " +
                            idMapValue.getInternalParameter() + " and location " + addEditLocationSetItem.getLocationId());
                }
                return;
            }
            // A non-null script value always overwrites. A null value overwrites, and so clears
            // the field, only when overwriteMissing is set.
            if (idMapData.getExternalLocationId() != null || overwriteMissing) {
                idMapValue.setExternalLocation(idMapData.getExternalLocationId());
            }
            if (idMapData.getExternalParameterId() != null || overwriteMissing) {
                idMapValue.setExternalParameter(idMapData.getExternalParameterId());
            }
            if (idMapData.getExternalQualifier() != null || overwriteMissing) {
                idMapValue.setExternalParameterQualifier(idMapData.getExternalQualifier());
            }
        } else if (item instanceof CompactIdMapSequenceChoice2) {
            CompactIdMapSequenceChoice2 mapItem = (CompactIdMapSequenceChoice2) item;
            // A null parameter makes getIdMapData match on the IdMap id alone, because compact
            // entries carry no parameter to compare.
            IdMapDataComplexType idMapData = getIdMapData(
                    idMapId, null, addEditLocationSetItem.getIdMapData());

            if (idMapData == null) {
                if (log.isDebugEnabled()) {
                    log.debug("No update data available for IdMap " + idMapId + " for location " + addEditLocationSetItem.getLocationId());
                }
                return;
            }
            if (idMapData.getExternalLocationId() != null || overwriteMissing) {
                mapItem.getCompactIdMapSequenceChoice2Item().getLocation().setExternal(idMapData.getExternalLocationId());
            }
        }
    }

    /**
     * Linear search for the first entry with the given IdMap id and, when parameterId is non-null,
     * the same internal parameter. Example: entries (A,Q) and (A,P) with idMapId A and parameter P
     * return the second entry. With a null parameter they return the first.
     */
    private static IdMapDataComplexType getIdMapData(String idMapId,
                                                     String parameterId,
                                                     IdMapDataComplexType[] idMapData) {
        for (IdMapDataComplexType idMapDataRef : idMapData) {
            if (idMapId.equals(idMapDataRef.getIdMapId())) {
                if (parameterId == null) return idMapDataRef;
                if (parameterId.equals(idMapDataRef.getInternalParameterId())) {
                    return idMapDataRef;
                }
            }
        }
        return null;
    }

    /**
     * Looks up the location set and the location, then asks the command factory for include, edit
     * or exclude commands for that single location. A null id skips its lookup and leaves that
     * object null. An id that is given but not found throws IOException, which fails the whole
     * script.
     */
    private Command createLocationSetItemCommand(String locationId,
                                                 String locationSetId,
                                                 int commandType) throws IOException {

        LocationSetComplexType locationSet = getLocationSet(locationSetId);
        if (locationSet == null && locationSetId != null) {
            throw new IOException("Can not find LocationSet for id " + locationSetId);
        }
        LocationComplexType location = getLocation(locationId);
        if (location == null && locationId != null) {
            throw new IOException("Can not find Location for id " + locationId);
        }
        List<LocationComplexType> locationList = new ArrayList<LocationComplexType>();
        // The factory methods take a list, so the single location is wrapped in a one-element
        // list.
        locationList.add(location);

        List<Command> commands = new ArrayList<Command>();
        // creates a command that can be used to add or edit the relation between the specified LocationSet and Location
        switch (commandType) {
            case INCLUDE:
                commands = controller.getCommandFactory().createIncludeLocationCommands(locationSet, locationList);
                break;
            case EDIT:
                commands = controller.getCommandFactory().createEditIncludedLocationCommands(locationSet, locationList);
                break;
            case REMOVE:
                commands = controller.getCommandFactory().createExcludeLocationCommands(locationSet, locationList);
                break;
        }
        // Only the first factory command is returned. Any further commands are dropped after an
        // optional debug message. Returns null when the factory produced none.
        if (commands.size() > 0) {
            if (commands.size() > 1 && log.isDebugEnabled()) {
                log.debug("Multiple LocationSetItem commands returned. Returning command with index == 0");
            }
            return commands.get(0);
        } else {
            return null;
        }
    }

    /**
     * Builds an edit command from an existing location and an edited copy. An unknown location id
     * throws IOException. String fields follow the overwriteMissing rule: set when given, cleared
     * when absent only if overwriteMissing is true. X and Y are only ever set, never cleared. Z is
     * set when given and deleted when absent with overwriteMissing.
     */
    private Command createEditLocationCommand(AddEditLocationComplexType addEditLocation)
            throws IOException,
            InvocationTargetException,
            IllegalAccessException {
        // fetch the location from controller
        LocationDataComplexType locationData = addEditLocation.getLocation();
        LocationComplexType location = getLocation(locationData.getId());
        if (location == null) {
            throw new IOException("Can not find Location for id " + locationData.getId());
        }

        // update copy - use BeanUtils to prevent changing the object in controller.
        LocationComplexType updatedLocation = new LocationComplexType();
        // BeanUtils.copyProperties takes the destination first. The copy is what gets edited, so
        // the original found in the controller stays unchanged and is passed to the command as the
        // old state.
        BeanUtils.copyProperties(updatedLocation, location);

        // set values on copy
        boolean overwriteMissing = addEditLocation.getOverwriteMissing();

        if (locationData.getDescription() != null || overwriteMissing) {
            updatedLocation.setDescription(locationData.getDescription());
        }
        if (locationData.getName() != null || overwriteMissing) {
            updatedLocation.setName(locationData.getName());
        }
        if (locationData.getParentLocationId() != null || overwriteMissing) {
            updatedLocation.setParentLocationId(locationData.getParentLocationId());
        }
        if (locationData.getShortName() != null || overwriteMissing) {
            updatedLocation.setShortName(locationData.getShortName());
        }
        if (locationData.getToolTip() != null || overwriteMissing) {
            updatedLocation.setToolTip(locationData.getToolTip());
        }
        // X and Y have no overwriteMissing branch, so an edit never removes them.
        if (locationData.hasX()) {
            updatedLocation.setX(locationData.getX());
        }
        if (locationData.hasY()) {
            updatedLocation.setY(locationData.getY());
        }
        if (locationData.hasZ()) {
            updatedLocation.setZ(locationData.getZ());
        } else if (overwriteMissing) {
            updatedLocation.deleteZ();
        }

        // create a command to edit the specified location with changed data
        return new EditLocationCommand(location, updatedLocation, controller.getCatalog());
    }

    /**
     * A null id returns null without searching, which createLocationSetItemCommand relies on to
     * accept a missing location id.
     */
    private LocationComplexType getLocation(String locationId) {
        if (locationId == null) return null;
        return ConfigEditorUtils.findLocation(controller.getLocations(), locationId);
    }

    private LocationSetComplexType getLocationSet(String locationSetId) {
        if (locationSetId == null) return null;
        return ConfigEditorUtils.findLocationSet(controller.getLocationSets(), locationSetId);
    }

    /**
     * Builds a new location directly from the script data. Every field is copied as given,
     * including nulls, and X, Y and Z are copied without checking whether the script set them. No
     * check for an existing location with the same id happens here.
     */
    private Command createAddLocationCommand(AddEditLocationComplexType addEditLocation) {
        LocationDataComplexType locationData = addEditLocation.getLocation();

        // create the Location object
        LocationComplexType location = new LocationComplexType();
        location.setId(locationData.getId());
        location.setName(locationData.getName());
        location.setDescription(locationData.getDescription());
        location.setParentLocationId(locationData.getParentLocationId());
        location.setShortName(locationData.getShortName());
        location.setToolTip(locationData.getToolTip());
        location.setX(locationData.getX());
        location.setY(locationData.getY());
        location.setZ(locationData.getZ());

        // create command to add location
        return new AddLocationCommand(location, controller.getCatalog());
    }

    /**
     * Collects rating curve files from the import path: every non-directory file of a directory,
     * or a single file. An empty directory returns null and a missing path throws IOException.
     * Each file is unmarshalled into its own RatingCurvesComplexType. Location ids are optionally
     * mapped through an IdMap, then the rating curve ids are optionally prefixed.
     */
    private Command createImportMultipleRatingCurvesCommand(ImportRatingCurvesComplexType ratingCurvesComplexType)
            throws IOException, MarshalException, ValidationException, FewsException, DataStoreException {

        String importPath = ratingCurvesComplexType.getImportPath();
        File file = new File(importPath);
        File[] importFiles;
        if (file.isDirectory()) {
            // get all files in the directory
            importFiles = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return !file.isDirectory();
                }
            });
            if (importFiles == null || importFiles.length == 0) {
                if (log.isDebugEnabled())
                    log.debug("Configured rating curves import directory " + file + " does not contain any files. Nothing to import.");
                return null;
            }
        } else if (file.exists()) {
            // Single file
            importFiles = new File[]{file};
        } else {
            throw new IOException("Configured rating curves import file or directory "
                    + file + " does not exist.");
        }

        // unmarshal files to the RatingCurvesComplexType array
        RatingCurvesComplexType[] ratingCurves = new RatingCurvesComplexType[importFiles.length];
        for (int i = 0; i < importFiles.length; i++) {
            ratingCurves[i] = CastorUtils.unmarshal(importFiles[i], RatingCurvesComplexType.class);
        }
        // An empty or absent IdMap id skips the translation, and the location ids stay as they
        // appear in the files.
        if (ratingCurvesComplexType.getIdMapId() != null &&
                ratingCurvesComplexType.getIdMapId().length() > 0) {
            // use IdMap to map externalLocationId to internal locationId
            IdMap idMap = taskRunDescriptor.getRunTime().getIdMap(ratingCurvesComplexType.getIdMapId());
            mapExternalToInternalLocationIds(ratingCurves, idMap);
        }
        // Runs after the IdMap translation, so the prefix uses the internal location id when both
        // options are set.
        if (ratingCurvesComplexType.getPrefixLocationIdToRatingCurveId()) {
            // set ratingCurveId = locationId + "_" + ratingCurveId
            prefixLocationIdToRatingCurveId(ratingCurves);
        }
        return new ImportMultipleRatingCurvesCommand(ratingCurves, controller.getCatalog());
    }

    /**
     * Translates each rating curve's location id through the IdMap and keeps only the first
     * internal id returned. Ids with no internal match are logged as warnings and keep their
     * external value.
     */
    private static void mapExternalToInternalLocationIds(RatingCurvesComplexType[] ratingCurves, IdMap idMap) {
        // update the locationId to the internal locationId
        for (RatingCurvesComplexType ratingCurve : ratingCurves) {
            for (RatingCurveComplexType ratingCurveComplexType : ratingCurve.getRatingCurve()) {
                // translate location id to internal location Id with idMap
                String externalLocationId = ratingCurveComplexType.getLocation().getLocationId();
                ExternalId externalId = new ExternalId();
                externalId.setLocationId(externalLocationId);

                InternalIds internalIds = new InternalIds();
                idMap.toInternal(externalId, internalIds);

                if (internalIds.isEmpty() || internalIds.get(0) == null || internalIds.get(0).getLocation() == null) {
                    log.warn("No internal locationId found for external locationId " + externalLocationId);
                } else {
                    String internalLocationId = internalIds.get(0).getLocation().getId();
                    ratingCurveComplexType.getLocation().setLocationId(internalLocationId);
                }
            }
        }
    }

    /**
     * Replaces each rating curve id with the location id joined to the old id by an underscore.
     * Example: location L1 with curve id Q becomes L1_Q. If the curve id is null or empty, it
     * becomes just L1.
     */
    private static void prefixLocationIdToRatingCurveId(RatingCurvesComplexType[] ratingCurves) {
        for (RatingCurvesComplexType ratingCurve : ratingCurves) {
            for (RatingCurveComplexType ratingCurveComplexType : ratingCurve.getRatingCurve()) {
                String locationId = ratingCurveComplexType.getLocation().getLocationId();
                String ratingCurveId = ratingCurveComplexType.getRatingCurveId();
                if (ratingCurveId != null && ratingCurveId.length() > 0) {
                    locationId += "_" + ratingCurveId;
                }
                // set the new ratingCurveId
                ratingCurveComplexType.setRatingCurveId(locationId);
            }
        }
    }

    /**
     * Resolves the import path and selects the dbf and csv files to import, then records their
     * directory in mapLayerFilesImportDirectories. Recording happens before the command runs, so
     * run() moves and cleans that directory whether the script succeeds or fails.
     */
    private ImportMapLayerFilesCommand createImportMapLayerFilesCommand(ImportMapLayerFilesComplexType importMapLayerFiles, File scriptFile) throws IOException {
        String importPath = importMapLayerFiles.getImportPath();
        File file = new File(importPath);
        if (!file.isAbsolute()) {
            // A relative import path is resolved against the script file's own directory, not the
            // working directory.
            file = FileUtils.getAbsoluteFile(scriptFile.getParentFile(), file);
        }
        File[] importFiles;
        FileFilter dbfFilter = FileUtils.getExtFilter("dbf");
        FileFilter csvFilter = FileUtils.getExtFilter("csv");
        if (file.isDirectory()) {
            File[] importDbfFiles = file.listFiles(dbfFilter);
            File[] importCsvFiles = file.listFiles(csvFilter);
            importFiles = Clasz.files.join(importDbfFiles, importCsvFiles);
            if (importFiles == null || importFiles.length == 0) {
                if (log.isInfoEnabled())
                    log.info("Configured import directory '" + file.getAbsolutePath() + "' does not contain any dbf or csv files. Nothing to import.");
                // An empty directory returns null before it is recorded, so its contents are
                // neither moved nor cleaned later.
                return null;
            }
            mapLayerFilesImportDirectories.add(file);
        } else if (file.exists() && (dbfFilter.accept(file) || csvFilter.accept(file))) {
            importFiles = new File[]{file};
            // For a single file, the parent directory is recorded, so every file in that directory
            // is later moved to backup or failed and then cleaned, not just the imported one.
            mapLayerFilesImportDirectories.add(file.getParentFile());
        } else {
            // Also reached for an existing file whose extension is neither dbf nor csv.
            throw new IOException("Configured import file or directory '" + file.getAbsolutePath() + "' does not exist or is not a dbf or csv file.");
        }
        return new ImportMapLayerFilesCommand(importFiles, controller.getLocationSetsConfigFile(), controller.getCatalog(), taskRunDescriptor.getRunTime().getRegionConfig());
    }
}

/*
 * Runs the secondary validation workflow plugin. It finds the module's configuration file and
 * unmarshals it into a configuration tree. It then builds one variable storage and runs each
 * configured check in file order. For each choice, control goes to the static run method of the
 * check class whose item is populated. The checks read series through the shared storage and
 * report through SecondaryValidationUtils, so an exception from any check aborts all later checks.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.util.Collections;

import nl.ixvodex.fews.castor.SecondaryValidationComplexType;
import nl.ixvodex.fews.castor.SecondaryValidationComplexTypeChoice;
import nl.ixvodex.fews.castor.SecondaryValidationComplexTypeChoiceItem;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class SecondaryValidation implements WorkflowPlugin {

	private static final Logger log = Logger.getLogger(SecondaryValidation.class);

	/**
	 * All four arguments must be non-null; each is rejected with IllegalArgumentException before
	 * any configuration is read.
	 */
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws Exception {
		if (dataStore == null) {
			throw new IllegalArgumentException("datastore is null.");
		}
		if (taskRunDescriptor == null) {
			throw new IllegalArgumentException("taskRunDescriptor is null.");
		}
		if (moduleInstanceDescriptor == null) {
			throw new IllegalArgumentException("moduleInstanceDescriptor is null.");
		}
		if (ensemble == null) {
			throw new IllegalArgumentException("ensemble is null.");
		}

		// The config file is chosen by the task run: the defaults when there is none, or else the
		// run's active selection.
		ConfigFile configFile = getConfigFile(dataStore, taskRunDescriptor, moduleInstanceDescriptor);

		if (log.isDebugEnabled())
			log.debug("Starting unmarshalling of configuration xml.");
		SecondaryValidationComplexType moduleComplexType = configFile.unmarshal(SecondaryValidationComplexType.class, taskRunDescriptor);
		if (log.isDebugEnabled())
			log.debug("Configuration xml has been loaded successfully.");

		// The storage is created once, before the loop, so every check resolves variables through
		// the same definitions, data store, task run and ensemble.
		SecondaryValidationVariableStorage variableStorage = new SecondaryValidationVariableStorage(moduleComplexType.getVariableDefinition(), dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		int n = moduleComplexType.getSecondaryValidationComplexTypeChoiceCount();
		for (int i = 0; i < n; i++) {
			SecondaryValidationComplexTypeChoice choice = moduleComplexType.getSecondaryValidationComplexTypeChoice(i);
			SecondaryValidationComplexTypeChoiceItem choiceItem = choice.getSecondaryValidationComplexTypeChoiceItem();
			// Only the first populated item is run, in the order tested here. A choice populated
			// for more than one check would run only the first of them.
			if (choiceItem.getMinNumberOfValuesCheck() != null) {
				MinimumNumberOfValuesCheck.run(choiceItem.getMinNumberOfValuesCheck(), variableStorage);
			} else if (choiceItem.getMinNonMissingValuesCheck() != null) {
				MinimumNumberOfNonMissingValuesCheck.run(choiceItem.getMinNonMissingValuesCheck(), variableStorage);
			} else if (choiceItem.getMinReliableOrDoubtfulValuesCheck() != null) {
				MinimumNumberOfReliableOrDoubtfulValuesCheck.run(choiceItem.getMinReliableOrDoubtfulValuesCheck(), variableStorage);
			} else if (choiceItem.getMinReliableValuesCheck() != null) {
				MinimumNumberOfReliableValuesCheck.run(choiceItem.getMinReliableValuesCheck(), variableStorage);
			} else if (choiceItem.getSeriesComparisonCheck() != null) {
				SeriesComparisonCheck.run(choiceItem.getSeriesComparisonCheck(), variableStorage);
			} else if (choiceItem.getFlagsComparisonCheck() != null) {
				// These three checks take an additional set of time series groups, and this plugin
				// passes an empty set to each of them.
				FlagsComparisonCheck.run(choiceItem.getFlagsComparisonCheck(), variableStorage, Collections.<TimeSeriesGroup>emptySet());
			} else if (choiceItem.getMannKendallCheck() != null) {
				MannKendallCheck.run(choiceItem.getMannKendallCheck(), variableStorage, Collections.<TimeSeriesGroup>emptySet());
			} else if (choiceItem.getSpatialHomogeneityCheck() != null) {
				SpatialHomogeneityCheck.run(choiceItem.getSpatialHomogeneityCheck(), variableStorage, Collections.<TimeSeriesGroup>emptySet());
			} else {
				// A choice with none of the known items populated stops the whole run, including
				// any checks that follow it.
				throw new WorkflowPluginException("Unknown type of data check defined in dataCheckModule config '" + moduleInstanceDescriptor.getName() + "'.");
			}
		}
	}

	/**
	 * With TaskRunDescriptor.NONE, the module's default config file is returned straight from the
	 * data store configuration. Otherwise the file comes from the task run's active module config
	 * files, and an absent entry raises WorkflowPluginException naming the module instance id.
	 */
	protected static ConfigFile getConfigFile(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor) throws WorkflowPluginException {
		if (taskRunDescriptor == TaskRunDescriptor.NONE) {
			return dataStore.getConfig().getModuleConfigFiles().getDefaults().get(moduleInstanceDescriptor);
		}
		ConfigFileSelection<ModuleInstanceDescriptor> activeModuleConfigFiles = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveModuleConfigFiles();
		ConfigFile configFile = activeModuleConfigFiles.get(moduleInstanceDescriptor);
		if (configFile == null)
			throw new WorkflowPluginException("No configuration file found for moduleInstanceDescriptor with id '" + moduleInstanceDescriptor.getId() + "'.");
		return configFile;
	}

}

/*
 * Pairs a config file selection with the scenario it belongs to. At construction it works out
 * which module files of the scenario's what-if data set are named by that selection. The result is
 * computed once and kept as a read-only list. The trace text and the display name are both built
 * from the selection's name.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.fews.castor.ConfigFileSelectionComplexType;
import nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType;
import nl.ixvodex.fews.castor.EditorModuleParameterFileComplexType;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioModuleFile;

public final class ConfigFileSelectionInfo implements InterventionInfo {

	private final ScenarioInfo scenarioInfo;
	private final ConfigFileSelectionComplexType configFileSelection;
	private final List<WhatIfScenarioModuleFile> whatIfScenarioModuleFiles;

	public ConfigFileSelectionInfo(final ScenarioInfo scenarioInfo, final ConfigFileSelectionComplexType configFileSelection) {
		this.scenarioInfo = scenarioInfo;
		this.configFileSelection = configFileSelection;
		this.whatIfScenarioModuleFiles = initWhatIfScenarioModuleFiles(scenarioInfo, configFileSelection);
	}

	/**
	 * Matches file names case-insensitively against the module data set files, and separately
	 * against the module parameter files. Each inner loop stops at its first match, but one module
	 * file can be added once per loop. For example, "a.xml" matching the data set file "A.XML" and
	 * the parameter file "a.xml" appears twice. A null scenarioInfo yields an empty list.
	 */
	private static List<WhatIfScenarioModuleFile> initWhatIfScenarioModuleFiles(final ScenarioInfo scenarioInfo, final ConfigFileSelectionComplexType configFileSelection) {
		if (scenarioInfo == null) {
			return Collections.emptyList();
		}
		final List<WhatIfScenarioModuleFile> moduleFiles = new ArrayList<>();
		for (WhatIfScenarioModuleFile whatIfScenarioModuleFile : scenarioInfo.getWhatIfScenarioDataSet().getModuleDataSetList()) {
			final String moduleFile = whatIfScenarioModuleFile.getModuleFile();
			for (EditorModuleDataSetFileComplexType moduleDataSetFile : configFileSelection.getModuleDataSetFiles()) {
				if (moduleFile.equalsIgnoreCase(moduleDataSetFile.getModuleDataSetFile().getName())) {
					moduleFiles.add(whatIfScenarioModuleFile);
					break;
				}
			}
			for (EditorModuleParameterFileComplexType moduleParameterFile : configFileSelection.getModuleParameterFiles()) {
				if (moduleFile.equalsIgnoreCase(moduleParameterFile.getModuleParameterFile().getName())) {
					moduleFiles.add(whatIfScenarioModuleFile);
					break;
				}
			}
		}
		// Wrapped as unmodifiable so callers of getWhatIfScenarioModuleFiles cannot change the
		// computed result.
		return Collections.unmodifiableList(moduleFiles);
	}

	@Override
	public ScenarioInfo getScenarioInfo() {
		return this.scenarioInfo;
	}

	public ConfigFileSelectionComplexType getConfigFileSelection() {
		return this.configFileSelection;
	}

	@Override
	public String getTraceText() {
		// Reads the trace text of the owning scenario, so this requires a non-null scenarioInfo.
		return "ConfigFileSelection with name: " + this.configFileSelection.getName() + " in: " + this.scenarioInfo.getTraceText();
	}

	@Override
	public String toString() {
		return this.configFileSelection.getName();
	}

	public Collection<WhatIfScenarioModuleFile> getWhatIfScenarioModuleFiles() {
		return whatIfScenarioModuleFiles;
	}
}

/*
 * Combines several WaterCoach configurations behind one ApplicationConfig: one
 * ApplicationConfigImpl is built per ConfigType, and most calls go to the one at configIndex.
 * setConfigIndex switches to the configuration that owns a given scenario, so it should run before
 * scenario-dependent calls such as getScripts or getScenarioDatabasePath. getScenarios merges the
 * names from every configuration. The logo and stand-alone flag are kept here, and setting the
 * local data store copy reaches all configurations.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.utils.io;

import java.awt.Image;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.ixvodex.fews.castor.ConfigType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;

public class ApplicationConfigList extends ApplicationConfig {

	/**
	 * The logo and isStandAlone are stored in this object and never forwarded, so they apply
	 * whichever configuration is current.
	 */
	private java.awt.Image logo;
	private boolean isStandAlone;

	/**
	 * Kept in the order of the ConfigType array; configIndex starts at 0, so the first
	 * configuration answers until setConfigIndex is called.
	 */
	private ApplicationConfig[] configs;
	private int configIndex = 0;

	/**
	 * A throwing configuration constructor aborts the whole list. With an empty array there is
	 * nothing at index 0, and forwarded calls throw ArrayIndexOutOfBoundsException.
	 */
	public ApplicationConfigList(ConfigType[] config, FewsEnvironment fewsEnvironment) throws Exception {
		configs = new ApplicationConfig[config.length];
		for (int i = 0; i < config.length; i++)
			configs[i] = new ApplicationConfigImpl(config[i], fewsEnvironment);
	}

	@Override
	public FewsEnvironment getFewsEnvironment() {
		return configs[configIndex].getFewsEnvironment();
	}

	@Override
	public String getUserName() {
		return configs[configIndex].getUserName();
	}

	@Override
	public String getSelectedScenario() {
		return configs[configIndex].getSelectedScenario();
	}

	@Override
	public String getSelectedScript() {
		return configs[configIndex].getSelectedScript();
	}

	@Override
	public int getTimeSpeedup() {
		return configs[configIndex].getTimeSpeedup();
	}

	@Override
	public int getExperienceLevel() {
		return configs[configIndex].getExperienceLevel();
	}

	@Override
	public int getNumberOfExperienceLevels() {
		return configs[configIndex].getNumberOfExperienceLevels();
	}

	@Override
	public String[] getExperienceLevels() {
		return configs[configIndex].getExperienceLevels();
	}

	@Override
	public String getExperienceLevel(int pos) {
		return configs[configIndex].getExperienceLevel(pos);
	}

	@Override
	public int getNumberOfFewsLogEventCodes() {
		return configs[configIndex].getNumberOfFewsLogEventCodes();
	}

	@Override
	public String[] getFewsLogEventCodes() {
		return configs[configIndex].getFewsLogEventCodes();
	}

	@Override
	public String getFewsLogEventCode(int pos) {
		return configs[configIndex].getFewsLogEventCode(pos);
	}

	@Override
	public boolean isStandAlone() {
		return isStandAlone;
	}

	@Override
	public boolean isWritePiOutput() {
		return configs[configIndex].isWritePiOutput();
	}

	@Override
	public Image getLogo() {
		return logo;
	}

	@Override
	public String getLocaleString() {
		return configs[configIndex].getLocaleString();
	}

	@Override
	public Locale getLocale() {
		return configs[configIndex].getLocale();
	}

	@Override
	public boolean getHideYear() {
		return configs[configIndex].getHideYear();
	}

	@Override
	public String getClientConfigExportUrl() {
		return configs[configIndex].getClientConfigExportUrl();
	}

	@Override
	public SimpleDateFormat getDateFormat() {
		return configs[configIndex].getDateFormat();
	}

	@Override
	public File getFileAssociation(String type) {
		return configs[configIndex].getFileAssociation(type);
	}

	@Override
	public File getScenarioDatabasePath() {
		return configs[configIndex].getScenarioDatabasePath();
	}

	@Override
	public String getGridDataFile() {
		return configs[configIndex].getGridDataFile();
	}

	@Override
	public boolean hasPause() {
		return configs[configIndex].hasPause();
	}

	@Override
	public boolean hasNext() {
		return configs[configIndex].hasNext();
	}

	@Override
	public boolean hasSet() {
		return configs[configIndex].hasSet();
	}

	@Override
	public boolean hasFastForwardBackward() {
		return configs[configIndex].hasFastForwardBackward();
	}

	@Override
	public boolean adjustExperienceLevel() {
		return configs[configIndex].adjustExperienceLevel();
	}

	@Override
	public String getServerHostName() {
		return configs[configIndex].getServerHostName();
	}

	@Override
	public int getServerPort() {
		return configs[configIndex].getServerPort();
	}

	@Override
	public boolean shouldCopyLocalDataStore() {
		return configs[configIndex].shouldCopyLocalDataStore();
	}

	@Override
	public String getDefaultUserName() {
		return configs[configIndex].getDefaultUserName();
	}

	@Override
	public String getDefaultScenario() {
		return configs[configIndex].getDefaultScenario();
	}

	@Override
	public String getDefaultScript() {
		return configs[configIndex].getDefaultScript();
	}

	@Override
	public String getScriptLogPath() {
		return configs[configIndex].getScriptLogPath();
	}

	@Override
	public boolean getDisplayConfirm() {
		return configs[configIndex].getDisplayConfirm();
	}

	@Override
	public List<String> getScenarios() {
		// Holds names from all configurations, in configuration order; a name found in two
		// configurations appears twice, and setConfigIndex then picks the first.
		List<String> lst = new ArrayList<>();
		for (int i = 0; i < configs.length; i++)
			lst.addAll(configs[i].getScenarios());
		return lst;
	}

	@Override
	public List<String> getScripts(String selectedScenario) {
		// Uses the current configuration, so the scenario must belong to it; call
		// setConfigIndex(selectedScenario) first.
		return configs[configIndex].getScripts(selectedScenario);
	}

	@Override
	public void setStandAlone(boolean isStandAlone) {
		this.isStandAlone = isStandAlone;
	}

	@Override
	public void setLogo(Image logo) {
		this.logo = logo;
	}

	@Override
	public void setUserName(String username) {
		// Session values such as the user and the selections are stored per configuration, so
		// after configIndex changes the values set earlier are no longer returned.
		configs[configIndex].setUserName(username);
	}

	@Override
	public void setSelectedScenario(String selectedScenario) {
		configs[configIndex].setSelectedScenario(selectedScenario);
	}

	@Override
	public void setSelectedScript(String selectedScript) {
		configs[configIndex].setSelectedScript(selectedScript);
	}

	@Override
	public void setTimeSpeedup(int val) {
		configs[configIndex].setTimeSpeedup(val);
	}

	@Override
	public void setExperienceLevel(int val) {
		configs[configIndex].setExperienceLevel(val);
	}

	@Override
	public void shouldCopyLocalDataStore(boolean val) {
		// Unlike the other setters, this one updates every configuration, so the value still holds
		// after configIndex changes.
		for (int i = 0; i < configs.length; i++)
			configs[i].shouldCopyLocalDataStore(val);
	}

	/**
	 * Selects the first configuration whose scenarios contain the name, e.g. with [Flood, Drought]
	 * and [Storm], "Storm" gives index 1. When no configuration has the name, configIndex stays
	 * unchanged. selectedScenario must not be null, because equals is called on it.
	 */
	public void setConfigIndex(String selectedScenario) {
		for (int i = 0; i < configs.length; i++) {
			for (String scenario : configs[i].getScenarios()) {
				if (selectedScenario.equals(scenario)) {
					configIndex = i;
					return;
				}
			}
		}
	}

}

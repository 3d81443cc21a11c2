/*
 * Declares the settings contract of the WaterCoach display: fixed values read from configuration,
 * plus session values that callers change through the setters (user, selected scenario and script,
 * time speedup, experience level, logo, stand-alone mode and local data store copy).
 * ApplicationConfigImpl serves one configuration and ApplicationConfigList forwards to one of
 * several, so callers can work through this type with either.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.utils.io;

import java.awt.Image;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;

public abstract class ApplicationConfig {

	public abstract boolean adjustExperienceLevel();

	public abstract boolean getDisplayConfirm();

	public abstract boolean getHideYear();

	public abstract boolean hasFastForwardBackward();

	public abstract boolean hasNext();

	public abstract boolean hasPause();

	public abstract boolean hasSet();

	public abstract boolean isStandAlone();

	public abstract boolean isWritePiOutput();

	public abstract boolean shouldCopyLocalDataStore();

	/**
	 * Returns the program file registered for an extension such as "pdf", or null when none is
	 * known.
	 */
	public abstract File getFileAssociation(String type);

	/**
	 * Depends on a scenario having been chosen with setSelectedScenario.
	 */
	public abstract File getScenarioDatabasePath();

	public abstract FewsEnvironment getFewsEnvironment();

	public abstract Image getLogo();

	public abstract Locale getLocale();

	public abstract SimpleDateFormat getDateFormat();

	public abstract String getClientConfigExportUrl();

	public abstract String getDefaultScenario();

	public abstract String getDefaultScript();

	public abstract String getDefaultUserName();

	/**
	 * pos indexes the array from getExperienceLevels; bound it with getNumberOfExperienceLevels,
	 * which is 0 when no levels are configured.
	 */
	public abstract String getExperienceLevel(int pos);

	public abstract String[] getExperienceLevels();

	public abstract String getFewsLogEventCode(int pos);

	public abstract String[] getFewsLogEventCodes();

	public abstract String getGridDataFile();

	public abstract String getLocaleString();

	public abstract String getScriptLogPath();

	public abstract String getSelectedScenario();

	public abstract String getSelectedScript();

	public abstract int getExperienceLevel();

	public abstract int getNumberOfExperienceLevels();

	public abstract int getNumberOfFewsLogEventCodes();

	public abstract int getServerPort();

	public abstract int getTimeSpeedup();

	public abstract List<String> getScenarios();

	/**
	 * The scenario must be one of the names returned by getScenarios.
	 */
	public abstract List<String> getScripts(String selectedScenario);

	public abstract String getServerHostName();

	public abstract String getUserName();

	public abstract void setExperienceLevel(int experienceLevel);

	public abstract void setLogo(Image logo);

	public abstract void setStandAlone(boolean isStandAlone);

	public abstract void setSelectedScenario(String scenario);

	public abstract void setSelectedScript(String script);

	public abstract void setTimeSpeedup(int timeSpeedup);

	public abstract void setUserName(String userName);

	public abstract void shouldCopyLocalDataStore(boolean copyLocalDataStore);

}

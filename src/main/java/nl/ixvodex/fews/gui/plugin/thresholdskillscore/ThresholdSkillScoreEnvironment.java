package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.LinkedHashMap;

/**
 * Receives the data assembled by the threshold skill score display, together with the selected
 * threshold crossing types, for showing.
 */
public interface ThresholdSkillScoreEnvironment {

	/**
	 * Displays the data according to the parameters, locations and additional
	 * options.
	 * 
	 * @param parameterLocationsData
	 *            <code>LinkedHashMap</code> with the data to display
	 * @param thresholdModelInfo
	 *            {@link SelectedThresholdCrossingTypes} with the selected
	 *            threshold crossing types
	 */
	public void displayParametersLocationsData(LinkedHashMap parameterLocationsData, SelectedThresholdCrossingTypes thresholdModelInfo);
}

package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.LinkedHashMap;

public interface ThresholdSkillScoreEnvironment
{
	/**
	 * Tells the threshold Skill Score Display to display new data for the selected parameters/location/module ID
	 * @param parameterLocations
	 * @param thresholdTypes
	 */
	void displayParametersLocationsData(LinkedHashMap parameterLocations, LinkedHashMap thresholdTypes);
}

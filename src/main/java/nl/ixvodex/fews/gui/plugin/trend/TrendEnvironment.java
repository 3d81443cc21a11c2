package nl.ixvodex.fews.gui.plugin.trend;

import java.util.LinkedHashMap;

/**
 * Implemented by TrendDisplay, which redraws its trend table through these calls.
 */
public interface TrendEnvironment {

	public abstract void displayParametersLocationsData(LinkedHashMap selectedParLocs);

	/**
	 * recalculates parameter data based on a ago time period lenght
	 */
	public abstract void recalculate();

}

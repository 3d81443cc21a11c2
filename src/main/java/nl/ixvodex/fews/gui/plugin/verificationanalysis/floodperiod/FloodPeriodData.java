/*
 * Holds a flood period together with an area name in final fields, set once by the constructor and
 * only read back through getters.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod;

import nl.ixvodex.fews.system.data.runs.FloodPeriod;

public class FloodPeriodData {
	private final FloodPeriod floodPeriod;
	private final String areaName;

	public FloodPeriodData(FloodPeriod floodPeriod, String areaName) {
		this.floodPeriod = floodPeriod;
		this.areaName = areaName;
	}

	public FloodPeriod getFloodPeriod() {
		return floodPeriod;
	}
	
	public String getAreaName() {
		return areaName;
	}
}

/*
 * Answers warning-level lookups by location or by parameter; both overloads return zero for any
 * argument.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;

public class WarningLevels {
	public int getLevel(final Location location) {
		return 0;
	}

	/**
	 * The compiler picks this overload for Parameter arguments; the value is never read.
	 */
	public int getLevel(final Parameter parameter) {
		return 0;
	}
}

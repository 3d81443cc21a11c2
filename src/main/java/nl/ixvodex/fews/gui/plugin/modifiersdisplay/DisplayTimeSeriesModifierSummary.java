/*
 * Turns a time series modifier and its modifier id into summary text; NONE ignores both arguments
 * and returns an empty string.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import nl.ixvodex.util.timeseries.TimeSeriesModifier;

public interface DisplayTimeSeriesModifierSummary {

	String getSummary(TimeSeriesModifier timeSeriesModifier, String modifierId);

	public static final DisplayTimeSeriesModifierSummary NONE = new DisplayTimeSeriesModifierSummary() {

		@Override
		public String getSummary(TimeSeriesModifier timeSeriesModifier, String modifierId) {
			return "";
		}

	};

}

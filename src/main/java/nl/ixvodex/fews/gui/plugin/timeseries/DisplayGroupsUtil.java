package nl.ixvodex.fews.gui.plugin.timeseries;

import java.util.TimeZone;

import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.RelativePeriod;

/**
 * The view period of a display of the display groups, as the display groups panel reads a display.
 */
public final class DisplayGroupsUtil {

	private DisplayGroupsUtil() {
	}

	/**
	 * The season of the display (at the time, in the time zone) relative to the time when it has
	 * one, else its relative view period, else the default view period.
	 */
	public static RelativePeriod getOverrulingPeriod(DisplayGroups.PlotNode plotNode, long time, TimeZone timeZone, RelativePeriod defaultViewPeriod) {
		if (plotNode.hasSeason()) return RelativePeriod.toRelativePeriod(plotNode.getSeasonPeriod(time, timeZone), time);
		return plotNode.getRelativeViewPeriod() == null ? defaultViewPeriod : plotNode.getRelativeViewPeriod();
	}
}

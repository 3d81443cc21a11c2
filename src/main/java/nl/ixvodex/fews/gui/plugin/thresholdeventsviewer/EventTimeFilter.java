/*
 * Filter that shows a date only when the stored period contains it.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import java.util.Date;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;

public class EventTimeFilter implements Filter {
	private final Period filterPeriod;

	EventTimeFilter(Period filterPeriod) {
		this.filterPeriod = filterPeriod;
	}

	public boolean isVisible(Object value) {
		// Any value that is null or not a Date fails this argument check instead of being hidden.
		Arguments.require.notNull(value).isTrue(value instanceof Date);
		return filterPeriod.contains((Date)value);
	}
}

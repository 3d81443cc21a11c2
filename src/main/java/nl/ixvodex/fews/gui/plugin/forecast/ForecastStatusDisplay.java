/*
 * Shared contract for forecast status columns: code, icon and tooltip.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import javax.swing.Icon;

public interface ForecastStatusDisplay {

	public int getStatus();
	public Icon getStatusIcon();
	public String getStatusTooltip();
}

/*
 * Returns the tooltip text for the table cell under the mouse, given its row and column.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider;

public interface TableToolTipProvider {

    public String getToolTip(int mouseRow, int mouseColumn );
}

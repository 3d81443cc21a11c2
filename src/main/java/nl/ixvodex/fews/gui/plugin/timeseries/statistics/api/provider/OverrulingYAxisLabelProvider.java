/*
 * Supplies a label string that overrules the y-axis label.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider;

public interface OverrulingYAxisLabelProvider {

    public String provideOverrulingYAxisLabel();
}

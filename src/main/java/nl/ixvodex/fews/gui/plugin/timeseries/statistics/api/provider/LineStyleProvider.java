/*
 * Supplies a line style as a string from one method.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider;

public interface LineStyleProvider {

    public String provideLineStyle();
}

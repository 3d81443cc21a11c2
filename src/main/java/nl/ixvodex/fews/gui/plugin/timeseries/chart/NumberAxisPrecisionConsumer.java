/*
 * Takes a value resolution for display and a minimal precision resolution limit.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

public interface NumberAxisPrecisionConsumer {
    public void setDisplayValueResolution(float valueResolution);
    public void limitPrecisionResolution(float minimalPrecisionResolution);
}

/*
 * Takes a single float maximum value through one setter.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer;

public interface MaxValueConsumer {

    public void setMaxValue(float maxValue);
}

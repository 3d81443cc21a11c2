/*
 * Takes a configured line style, given as a plain string.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer;

public interface ConfiguredLineStyleConsumer {

    public void setLineStyle(String lineStyle );
}

/*
 * Takes the configured samples as an array of long values.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer;

public interface ConfiguredSamplesConsumer {

    public void setConfiguredSamples( long[] samples );
}

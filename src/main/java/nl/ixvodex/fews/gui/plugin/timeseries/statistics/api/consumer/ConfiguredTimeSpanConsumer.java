/*
 * Takes the configured time spans as longs, the kind of values TimeSpanSelectionPanel turns into
 * labels.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer;

public interface ConfiguredTimeSpanConsumer {

    public void setConfiguredTimeSpans( long[] timeSpans );
}

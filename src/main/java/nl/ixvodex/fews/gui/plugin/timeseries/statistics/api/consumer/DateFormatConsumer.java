/*
 * Takes a configured FastDateFormat through a single setter.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer;

import nl.ixvodex.util.FastDateFormat;

public interface DateFormatConsumer {

    public void setConfiguredDateFormat( FastDateFormat dateFormat);
}

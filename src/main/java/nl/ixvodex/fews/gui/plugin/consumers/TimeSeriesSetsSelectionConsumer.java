package nl.ixvodex.fews.gui.plugin.consumers;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;

/**
 * A display that follows the time series sets selected in the explorer; the launcher hands every
 * new selection to it.
 */
public interface TimeSeriesSetsSelectionConsumer {
    void setTimeSeriesSets(TimeSeriesSets timeSeriesSets);
}

/*
 * Contract for a modifiers plugin that is given time series sets and a segment, and refreshed
 * through update().
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;

/**
 * Interface for a modifiers plugin
 */

public interface ModifiersPlugin {

    void setTimeSeriesSets(TimeSeriesSets timeSeriesSets);

    void setSegment(SegmentNode segmentNode) throws DataStoreException;

    void update();
}

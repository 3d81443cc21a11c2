package nl.ixvodex.fews.gui.plugin.consumers;

import nl.ixvodex.fews.system.data.config.region.SegmentNode;

/**
 * A display that follows the plot selected for a segment; the index is the plot's position in the
 * segment's plots.
 */
public interface SelectedPlotConsumer {
    void setSelectedPlot(SegmentNode segmentNode, int plotIndex);
}

package nl.ixvodex.fews.gui.plugin.consumers;

import nl.ixvodex.fews.system.data.config.region.SegmentNode;

/**
 * A display that follows the segment (forecast group) selected in the explorer; the launcher hands
 * every newly selected segment to it.
 */
public interface SegmentSelectionConsumer {
    void setSegment(SegmentNode segmentNode);
}

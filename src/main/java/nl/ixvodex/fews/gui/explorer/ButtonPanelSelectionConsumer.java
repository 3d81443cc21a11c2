/*
 * Callback receiving a tree button panel's selected ids for a segment node.
 */
package nl.ixvodex.fews.gui.explorer;

import nl.ixvodex.fews.system.data.config.region.SegmentNode;

public interface ButtonPanelSelectionConsumer {
    void setButtonPanelSelection(SegmentNode choiceNode, String treeButtonPanelId, String[] selected);
}

/*
 * Contract for a logger model that renders text for a selected segment, names its content type and
 * notifies change listeners when the text needs refreshing.
 */
package nl.ixvodex.fews.gui.plugin.logger;

import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.system.data.config.region.SegmentNode;

public interface SegmentSelectionLoggerModel {

    String getLoggerText(SegmentNode segment);

    String getInitialText();

    String getContentType();

    void dispose();

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}

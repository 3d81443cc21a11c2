package nl.ixvodex.fews.gui.plugin.consumers;

import nl.ixvodex.fews.system.data.config.region.Locations;

/**
 * A display that follows the locations selected in the explorer.
 */
public interface LocationSelectionConsumer {
    void setLocationSelection(Locations selection);
}

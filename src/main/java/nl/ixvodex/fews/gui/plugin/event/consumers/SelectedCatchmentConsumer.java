/*
 * Callback through which a component receives the selected catchment area.
 */
package nl.ixvodex.fews.gui.plugin.event.consumers;

import nl.ixvodex.archive.config.Area;

public interface SelectedCatchmentConsumer {
	void setSelectedCatchments(Area area);
}

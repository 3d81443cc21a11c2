/*
 * Receives the settings a modifiers panel shows, namely period, segment node, valid time, external
 * forecast time and modifier type, each through its own setter.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels;

import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;

public interface ModifiersPanelViewer {

    void setPeriod(Period period);

    void setModifiersNode(SegmentNode selectedNode);

    void setValidTime(long validTime);

    void setExternalForecastTime(long externalForecastTime);

    void setSelectedModifiersType(TimeSeriesModifierType modifiersType);
}

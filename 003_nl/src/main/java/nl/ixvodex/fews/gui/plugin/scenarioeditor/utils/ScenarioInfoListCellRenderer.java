/*
 * Renders scenarios in a list by their string form, with an asterisk in front when the scenario's
 * data set is dirty. For example, an unsaved scenario whose string form is "Flood test" shows as
 * "*Flood test". Other values render as the default renderer would.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ScenarioInfo;

public final class ScenarioInfoListCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index, boolean isSelected, boolean cellHasFocus)
    {
        if (value instanceof ScenarioInfo)
        {
            final ScenarioInfo scenarioInfo = (ScenarioInfo) value;
            return super.getListCellRendererComponent(
                list, (scenarioInfo.getWhatIfScenarioDataSet().isDirty() ? "*" : "") + scenarioInfo, index, isSelected, cellHasFocus);
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}

/*
 * Renders a list entry as enabled only when its value is an InterventionInfo that has a scenario
 * info. Every other value appears disabled.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.InterventionInfo;

final public class ScenarioChildrenListCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component ret =  super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The enabled state left by super is reset to true here, and only the check below turns it
        // off, so a cell can look enabled even in a disabled list.
        ret.setEnabled(true);
        if(!(value instanceof InterventionInfo) || ((InterventionInfo) value).getScenarioInfo() == null){
           ret.setEnabled(false);
        }
        return ret;
    }
}

/*
 * Draws list entries; a ScenarioInfo gets a leading "*" when its data set is changed, new or has
 * changed visibility, and any other value passes unchanged to the default renderer. For example, a
 * new scenario whose text is "Flood" is shown as "*Flood".
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ScenarioInfo;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;

public class ScenarioInfoListCellRenderer extends DefaultListCellRenderer
{
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		Object newValue;
		if (value instanceof ScenarioInfo)
		{
			ScenarioInfo scenarioInfo = (ScenarioInfo)value;
			WhatIfScenarioDataSet whatIfScenarioDataSet = scenarioInfo.getWhatIfScenarioDataSet();
			// These three flags are the ones ScenarioUtils.saveScenario tests, so the star marks
			// exactly the entries that a save would write.
			String prefix = (whatIfScenarioDataSet.isChanged() || whatIfScenarioDataSet.isNew() || whatIfScenarioDataSet.isVisibilityChanged()) ? "*" : "";
			newValue = prefix + scenarioInfo;
		}
		else newValue = value;
		return super.getListCellRendererComponent(list, newValue, index, isSelected, cellHasFocus);
	}
}

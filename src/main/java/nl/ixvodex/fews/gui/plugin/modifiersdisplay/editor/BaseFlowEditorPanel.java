package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParameterPropertiesPanel;

/**
 * Parameter properties panel that only shows the constant base flow property.
 */
public class BaseFlowEditorPanel extends ParameterPropertiesPanel {

	public BaseFlowEditorPanel() {
		super();
		
		// Only properties named in this list are shown, so this panel edits just
		// CONSTANT_BASE_FLOW.
		List<String> filterList = new ArrayList<String>(); 
		filterList.add("CONSTANT_BASE_FLOW");
		
		this.setVisibleProperties(filterList);
	}

}

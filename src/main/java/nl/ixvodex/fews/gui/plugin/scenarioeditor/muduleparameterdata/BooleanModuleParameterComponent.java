/*
 * Edits a boolean parameter with a check box that starts from the parameter's value and whose
 * selection is written back on commit.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.muduleparameterdata;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import nl.ixvodex.fews.castor.ModuleParameterComplexType;

public class BooleanModuleParameterComponent extends AbstractModuleParameterComponent {	
	private JCheckBox checkBox = new JCheckBox();

	public BooleanModuleParameterComponent(ModuleParameterComplexType moduleParameter) {
		super(moduleParameter);
		
		// The cast requires a Boolean value; a null value throws a NullPointerException at
		// booleanValue().
		checkBox.setSelected(((Boolean)piParameter.getValue()).booleanValue());
	}

	public JComponent getComponent() {
		return checkBox;
	}

	@Override
	protected void commit() {
		piParameter.setValue(checkBox.isSelected());
	}
}

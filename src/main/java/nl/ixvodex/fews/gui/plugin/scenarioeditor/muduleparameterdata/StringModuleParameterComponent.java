/*
 * Edits a string parameter in a plain text field that starts with the parameter's string value. On
 * commit the current text is written back unchecked.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.muduleparameterdata;

import javax.swing.JComponent;
import javax.swing.JTextField;

import nl.ixvodex.fews.castor.ModuleParameterComplexType;

public class StringModuleParameterComponent extends AbstractModuleParameterComponent {
	JTextField textField;

	public StringModuleParameterComponent(ModuleParameterComplexType moduleParameter) {
	    super(moduleParameter);
	    
	    textField = new JTextField(piParameter.getStringValue());
	}

	public JComponent getComponent() {
		return textField;
	}

	@Override
	protected void commit() {
		// Any text, including an empty string, is stored as typed.
		piParameter.setValue(textField.getText());
	}
}

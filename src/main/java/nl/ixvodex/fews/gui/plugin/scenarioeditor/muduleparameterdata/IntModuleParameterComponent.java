/*
 * Edits an integer parameter in a formatted text field limited to the parameter's minimum and
 * maximum, with the same warning and fallback as the double editor. It starts from the parameter's
 * value. On commit it tries to commit any pending text and then writes the field's committed value
 * into the parameter.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.muduleparameterdata;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.text.NumberFormatter;

import nl.ixvodex.fews.castor.ModuleParameterComplexType;

public class IntModuleParameterComponent extends AbstractModuleParameterComponent {
	private JFormattedTextField formattedTextField;
	
	public IntModuleParameterComponent(ModuleParameterComplexType param) {
	    super(param);
        
        NumberFormatter formatter = new NumberFormatter(NumberFormat.getIntegerInstance());
        // Both casts require Integer bounds from the parameter.
        formatter.setMinimum((Integer)piParameter.getMinValue());
        formatter.setMaximum((Integer)piParameter.getMaxValue());

        InputVerifier inputVerifier = new InputVerifier() {
            public boolean verify(JComponent input) {
                if (!(input instanceof JFormattedTextField)) {
                   return true;
                }
                if (((JFormattedTextField) input).isEditValid()) {
                   return true;
                } else { 
                   JOptionPane.showMessageDialog(input,
                   "Value must be an integer between "
                   + piParameter.getMinValue() + " and "
                   + piParameter.getMaxValue() + ".",
                   "Invalid number",
                   JOptionPane.WARNING_MESSAGE);
                }
                // Focus may leave even after the warning; COMMIT_OR_REVERT then reverts the
                // invalid text to the last committed value.
                return true; // true: let go, false: not to let go.
            }
        };
        
        formattedTextField = new JFormattedTextField(formatter);
        formattedTextField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        formattedTextField.setInputVerifier(inputVerifier);
        
        // This initial value is what commit writes if the user never enters a valid edit.
        formattedTextField.setValue(piParameter.getValue());
	}

	public JComponent getComponent() {
		return formattedTextField;
	}

	@Override
	protected void commit() {
		// Text still being typed is committed first; if it is not a valid edit, getValue()
		// returns the last committed value.
		try {
			// Unlike the double editor, commitEdit is called without checking isEditValid first,
			// and the exception handles invalid text.
			formattedTextField.commitEdit();
		} catch (ParseException e) {
			// Not a valid edit: keep the last committed value.
		}
		piParameter.setValue(formattedTextField.getValue());
	}
}

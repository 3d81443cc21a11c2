/*
 * Edits a double parameter in a formatted text field whose parsed value must lie between the
 * parameter's minimum and maximum. The field starts from the parameter's value and warns when
 * focus leaves with invalid text. On commit it writes the last valid value back into the
 * parameter.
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

public class DoubleModuleParameterComponent extends AbstractModuleParameterComponent {
	private JFormattedTextField formattedTextField;

	public DoubleModuleParameterComponent(ModuleParameterComplexType moduleParameter) {
		super(moduleParameter);
		
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		// Lifting the fraction digit limit keeps values such as 0.123456 from being shown as
		// 0.123, the default three digits.
		numberFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
		NumberFormatter formatter = new NumberFormatter(numberFormat);
		// Text that parses outside this range is not a valid edit, so isEditValid() is false for
		// it.
		formatter.setMinimum((Double)piParameter.getMinValue());
		formatter.setMaximum((Double)piParameter.getMaxValue());
		
		InputVerifier inputVerifier = new InputVerifier() {
			public boolean verify(JComponent input) {
				if (!(input instanceof JFormattedTextField)) {
					return true;
				}
				if (((JFormattedTextField) input).isEditValid()) {
					return true;
				} else {
					JOptionPane.showMessageDialog(input,
							"Value must be an number between "
									+ piParameter.getMinValue() + " and "
									+ piParameter.getMaxValue() + ".",
							"Invalid number", JOptionPane.WARNING_MESSAGE);
				}
				// Focus may leave even after the warning; COMMIT_OR_REVERT then replaces the
				// invalid text with the last committed value.
				return true;// true: let go, false: not to let go.
			}
		};

		formattedTextField = new JFormattedTextField(formatter);
		formattedTextField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		formattedTextField.setInputVerifier(inputVerifier);
		
		// Setting the value after the formatter is installed makes it the committed value that
		// commit falls back to.
		formattedTextField.setValue(piParameter.getValue());
	}

	public JComponent getComponent() {
		return formattedTextField;
	}

	@Override
	protected void commit() {
		// getValue() returns the last committed value, so a valid edit still being typed is
		// committed first; an invalid edit keeps the last committed value.
		if (formattedTextField.isEditValid()) {
			try {
				formattedTextField.commitEdit();
			} catch (ParseException e) {
				// keep the last committed value
			}
		}
		piParameter.setValue(formattedTextField.getValue());
	}
}

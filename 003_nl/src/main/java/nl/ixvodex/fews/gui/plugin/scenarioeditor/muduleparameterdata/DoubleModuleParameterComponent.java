/*
 * Edits a decimal parameter in a formatted text field bounded by the parameter's minimum and
 * maximum. When focus leaves with text that does not parse or is out of range, a warning dialog
 * appears and the field reverts to its last valid value; commit copies that value into the
 * parameter.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.muduleparameterdata;

import java.text.NumberFormat;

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
        NumberFormatter formatter = new NumberFormatter(numberFormat);
        // Both bounds must be Double values, or the cast fails; with bounds 0.0 and 10.0, typing
        // 12 makes isEditValid false and shows the warning.
        formatter.setMinimum((Double) piParameter.getMinValue());
        formatter.setMaximum((Double) piParameter.getMaxValue());

        InputVerifier inputVerifier = new InputVerifier() {
            public boolean verify(JComponent input) {
                if (!(input instanceof JFormattedTextField)) {
                    return true;
                }
                if (((JFormattedTextField) input).isEditValid()) {
                    return true;
                } else {
                    JOptionPane.showMessageDialog(input,
                            "Value must be an number between " + piParameter.getMinValue() +
                                    " and " + piParameter.getMaxValue() + ".",
                            "Invalid number",
                            JOptionPane.WARNING_MESSAGE);
                }
                // Returns true in every case, so focus is never held in the field; invalid text is
                // instead dropped by the focus-lost policy set below.
                return true;
            }
        };

        formattedTextField = new JFormattedTextField(formatter);
        formattedTextField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT); //commit if valid, otherwise revert to old contents
        formattedTextField.setInputVerifier(inputVerifier);
        formattedTextField.setValue(piParameter.getValue());
    }

    public JComponent getComponent() {
        return formattedTextField;
    }

    protected void commit() {
        // getValue returns the last committed value, so text still being typed counts only once
        // the field has committed it.
        piParameter.setValue(formattedTextField.getValue());
    }
}

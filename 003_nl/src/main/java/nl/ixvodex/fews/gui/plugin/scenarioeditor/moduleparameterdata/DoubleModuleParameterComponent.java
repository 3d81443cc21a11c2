/*
 * Edits one decimal module parameter in a formatted text field that is bounded by the parameter's
 * minimum and maximum. The constructor builds the PiParameter from the configuration object, sets
 * up the formatter and the verifier, and then seeds the field. Each later call to getPiParameter
 * writes the last committed field value into that same PiParameter instance and returns it, so
 * callers see an edit only after calling it.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.moduleparameterdata;

import java.text.NumberFormat;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.text.NumberFormatter;

import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.system.data.config.WhatIfCastorUtils;

/**
 * An implementation of {@link nl.ixvodex.fews.gui.plugin.scenarioeditor.moduleparameterdata.ModuleParameterComponent}.
 * The module parameter is rendered as a {@link JFormattedTextField} with a {@link NumberFormatter}.
 *
 */
public final class DoubleModuleParameterComponent implements ModuleParameterComponent {
    private final PiParameter piParameter;
    private final JFormattedTextField formattedTextField;

    public DoubleModuleParameterComponent(final ModuleParameterComplexType pModuleParameter) {
        if (pModuleParameter == null) {
            throw new IllegalArgumentException("Argument moduleParameter == null");
        }

        piParameter = WhatIfCastorUtils.createPiParameterFromCastor(pModuleParameter);
        final NumberFormat numberFormat = NumberFormat.getNumberInstance();
        // The default number instance keeps at most three fraction digits, so 0.12345 would show
        // as 0.123. Lifting the limit keeps the stored precision visible.
        numberFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
        final NumberFormatter numberFormatter = new NumberFormatter(numberFormat);
        // The bounds must be Double, or null for no bound. They also set the formatter's value
        // class, so committed edits come back as Double. For example, typing 12 with a maximum of
        // 10 makes the edit invalid.
        numberFormatter.setMinimum((Double) piParameter.getMinValue());
        numberFormatter.setMaximum((Double) piParameter.getMaxValue());

        // Warns about an invalid edit but always lets focus leave the field
        final InputVerifier inputVerifier = new InputVerifier() {
			@Override
			public boolean verify(final JComponent pInput) {
                if (!(pInput instanceof JFormattedTextField)) {
                    return true;
                }
                final JFormattedTextField ftf = (JFormattedTextField) pInput;
                if (ftf.isEditValid()) {
                    return true;
                }

                JOptionPane.showMessageDialog(pInput,
                    "Value must be an number between " + piParameter.getMinValue() + " and " + piParameter.getMaxValue() + ".",
                    "Invalid number", JOptionPane.WARNING_MESSAGE);
                return true;
            }
        };

        formattedTextField = new JFormattedTextField(numberFormatter);
        // On focus loss, valid text is committed and invalid text reverts to the last committed
        // value, so after the warning the field shows the old number again.
        formattedTextField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        formattedTextField.setInputVerifier(inputVerifier);
        formattedTextField.setValue(piParameter.getValue());
    }

    @Override
    public JComponent getComponent() {
        return formattedTextField;
    }

	@Override
	public PiParameter getPiParameter() {
        piParameter.setValue(formattedTextField.getValue());
        return piParameter;
    }
}

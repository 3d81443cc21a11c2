/*
 * Edits one integer module parameter in a formatted text field limited by the parameter's minimum
 * and maximum. It follows the same flow as the decimal editor: build the PiParameter, set up the
 * formatter and the verifier, seed the field, and write the committed value back on each
 * getPiParameter call.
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
public final class IntModuleParameterComponent implements ModuleParameterComponent {
    private final PiParameter piParameter;
    private final JFormattedTextField formattedTextField;

    public IntModuleParameterComponent(final ModuleParameterComplexType pModuleParameter) {
        piParameter = WhatIfCastorUtils.createPiParameterFromCastor(pModuleParameter);

        final NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        final NumberFormatter numberFormatter = new NumberFormatter(numberFormat);
        // The bounds must be Integer or null, since a Double bound would throw ClassCastException
        // here. The bound's class also makes committed edits Integer values, which matches what
        // getPiParameter writes back.
        numberFormatter.setMinimum((Integer) piParameter.getMinValue());
        numberFormatter.setMaximum((Integer) piParameter.getMaxValue());

        // Warns about an invalid edit but always lets focus leave the field
        final InputVerifier inputVerifier = new InputVerifier() {
			@Override
			public boolean verify(final JComponent pInput) {
                if (!(pInput instanceof JFormattedTextField)) {
                    return true;
                }
                final JFormattedTextField ftf = (JFormattedTextField) pInput;
                // With bounds 1 and 5, typing 7 or non-numeric text is invalid and triggers the
                // warning below.
                if (ftf.isEditValid()) {
                    return true;
                }

                JOptionPane.showMessageDialog(pInput,
                    "Value must be an integer between " + piParameter.getMinValue() + " and " + piParameter.getMaxValue() + ".",
                    "Invalid number", JOptionPane.WARNING_MESSAGE);
                return true;
            }
        };

        formattedTextField = new JFormattedTextField(numberFormatter);
        // Invalid text reverts on focus loss, so getValue returns either the last committed value
        // or the initial one.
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
        // Reads the committed value, not the text being typed, so an edit that has not yet been
        // committed by focus loss or Enter is not included.
        piParameter.setValue(formattedTextField.getValue());
        return piParameter;
    }
}

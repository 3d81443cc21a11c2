/*
 * Edits one string module parameter in a plain text field seeded from the PiParameter's string
 * value. Each call to getPiParameter copies the current text into that same PiParameter and
 * returns it.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.moduleparameterdata;

import javax.swing.JComponent;
import javax.swing.JTextField;

import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.system.data.config.WhatIfCastorUtils;

/**
 * An implementation of {@link nl.ixvodex.fews.gui.plugin.scenarioeditor.moduleparameterdata.ModuleParameterComponent}.
 * The module parameter is rendered as a {@link JTextField}.
 *
 */
public final class StringModuleParameterComponent implements ModuleParameterComponent {
    private final PiParameter piParameter;
    private final JTextField textField;

    public StringModuleParameterComponent(final ModuleParameterComplexType pModuleParameter) {
        if (pModuleParameter == null) {
            throw new IllegalArgumentException("Argument moduleParameter == null");
        }

        piParameter = WhatIfCastorUtils.createPiParameterFromCastor(pModuleParameter);
        // A null string value leaves the field empty, and getText then writes back an empty string
        // rather than null.
        textField = new JTextField(piParameter.getStringValue());
    }

    @Override
    public JComponent getComponent() {
        return textField;
    }

	@Override
	public PiParameter getPiParameter() {
        piParameter.setValue(textField.getText());
        return piParameter;
    }
}

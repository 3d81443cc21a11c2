/*
 * Wraps one boolean module parameter in a check box: the constructor builds a PiParameter from the
 * configuration object and ticks the box from its value, and getPiParameter copies the current
 * tick state back into that same PiParameter before returning it.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.moduleparameterdata;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.system.data.config.WhatIfCastorUtils;

/**
 * An implementation of {@link nl.ixvodex.fews.gui.plugin.scenarioeditor.moduleparameterdata.ModuleParameterComponent}.
 * The module parameter is rendered as a {@link JCheckBox}.
 *
 */
public final class BooleanModuleParameterComponent implements ModuleParameterComponent {
    private final PiParameter piParameter;
    private final JCheckBox checkBox = new JCheckBox();

    public BooleanModuleParameterComponent(final ModuleParameterComplexType pModuleParameter) {
        if (pModuleParameter == null) {
            throw new IllegalArgumentException("Argument moduleParameter == null");
        }
        piParameter = WhatIfCastorUtils.createPiParameterFromCastor(pModuleParameter);
        // The value must be a Boolean. A null value fails on unboxing with a NullPointerException,
        // and any other type fails with a ClassCastException.
        checkBox.setSelected((Boolean) piParameter.getValue());
    }

    @Override
    public JComponent getComponent() {
        return checkBox;
    }

    @Override
    public PiParameter getPiParameter() {
        piParameter.setValue(checkBox.isSelected());
        return piParameter;
    }
}

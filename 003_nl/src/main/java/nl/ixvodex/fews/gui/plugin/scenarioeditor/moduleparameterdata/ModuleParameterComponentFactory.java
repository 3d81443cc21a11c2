/*
 * Picks the editor type for a module parameter by checking its data element for string, boolean,
 * integer and double content, in that order, and constructing the matching component. The first
 * non-null kind wins, so data carrying several kinds becomes a string editor whenever string data
 * is present.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.moduleparameterdata;

import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.castor.ModuleParameterDataComplexType;

/**
 * Creates the appropriate {@link ModuleParameterComponent} for a specified {@link ModuleParameterComplexType}.
 *
 */
public final class ModuleParameterComponentFactory {

    private ModuleParameterComponentFactory() {
    }

    public static ModuleParameterComponent getInstance(final ModuleParameterComplexType pModuleParameter) {
        // A null parameter or null data fails here with a NullPointerException, before any
        // component's own argument check runs.
        final ModuleParameterDataComplexType moduleParameterData = pModuleParameter.getData();

        if (moduleParameterData.getStringData() != null) {
            return new StringModuleParameterComponent(pModuleParameter);
        }
        if (moduleParameterData.getBooleanData() != null) {
            return new BooleanModuleParameterComponent(pModuleParameter);
        }
        if (moduleParameterData.getIntData() != null) {
            return new IntModuleParameterComponent(pModuleParameter);
        }
        if (moduleParameterData.getDoubleData() != null) {
            return new DoubleModuleParameterComponent(pModuleParameter);
        }
        throw new IllegalArgumentException("Argument moduleParameterData must have either Boolean, String, Int or Double data.");
    }
}

/*
 * Converts a Castor module parameter into a PiParameter once and keeps it for a subclass widget to
 * edit; reading the parameter pushes the widget state back through commit first.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.muduleparameterdata;

import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.util.CastorUtils;

public abstract class AbstractModuleParameterComponent implements ModuleParameterComponent {
    ModuleParameterComplexType moduleParameter;
    PiParameter piParameter;

    public AbstractModuleParameterComponent(ModuleParameterComplexType moduleParameter) {
        if (moduleParameter == null) {
            throw new IllegalArgumentException("Argument moduleParameter == null");
        }
        this.moduleParameter = moduleParameter;
        piParameter = CastorUtils.createPiParameterFromCastor(moduleParameter);
    }

    public PiParameter getPiParameter() {
        // Copies the widget's state in first, so the returned object holds what the user has
        // entered.
        commit();
        return piParameter;
    }

    protected abstract void commit();

}

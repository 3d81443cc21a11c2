/*
 * Each subclass edits one module parameter through a Swing widget, built around a PiParameter that
 * the constructor creates from the parameter once. Subclasses set their widget from piParameter,
 * and getPiParameter calls the subclass commit so the widget's current value is written in first.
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
	
	/**
	 * Returns the same PiParameter object on every call, updated in place by commit.
	 */
	public PiParameter getPiParameter() {
		commit();
		return piParameter;
	}
	
	protected abstract void commit();
}

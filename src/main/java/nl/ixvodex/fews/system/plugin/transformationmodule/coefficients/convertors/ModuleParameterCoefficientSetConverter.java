/*
 * Turns module parameters into a coefficient set. A caller first gets an empty set from
 * createCoefficientBaseComplexType, then fills it by passing that same set, the parameters and a
 * group index to applyModelParametersComplexTypeToCoefficientSet.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.convertors;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;

public interface ModuleParameterCoefficientSetConverter {

	boolean supportsLocations();

	CoefficientSetBaseComplexType createCoefficientBaseComplexType();

	void applyModelParametersComplexTypeToCoefficientSet(CoefficientSetBaseComplexType coefficientSet,
														 ModelParametersComplexType modelParametersComplexType, int groupNr) throws Exception;

	boolean modifierOverwritesOriginalXML();

}

/*
 * Contract for turning model parameters into a coefficient set: createCoefficientBaseComplexType
 * makes an empty set, applyModelParametersComplexTypeToCoefficientSet fills a given set from the
 * parameters, and two flags report location support and whether the original XML is overwritten.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.convertors;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;

public interface ModuleParameterCoefficientSetConvertor {
     boolean supportsLocations();

     CoefficientSetBaseComplexType createCoefficientBaseComplexType();

     void applyModelParametersComplexTypeToCoefficientSet(CoefficientSetBaseComplexType coefficientSetBaseComplexType, ModelParametersComplexType modelParametersComplexTypes, int groupNumber) throws Exception;

     boolean modifierOverwritesOriginalXML();

}

/*
 * Creates a merge-simple coefficient set and fills it from the model parameter group chosen by
 * groupNr. Only the parameter with id reverseOrderInputTimeSeries is read, and every other
 * parameter is skipped.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.convertors;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.MergeSimpleCoefficientSetComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;

public class MergeSimpleConvertor implements ModuleParameterCoefficientSetConverter {
	@Override
	public boolean supportsLocations() {
		return true;
	}

	@Override
	public CoefficientSetBaseComplexType createCoefficientBaseComplexType() {
		// The set returned here is the type that the cast in the apply method expects, so a set of
		// any other type fails there with ClassCastException.
		return new MergeSimpleCoefficientSetComplexType();
	}

	@Override
	public void applyModelParametersComplexTypeToCoefficientSet(CoefficientSetBaseComplexType coefficientSet, ModelParametersComplexType modelParametersComplexType, int groupNr) throws Exception {
		ModelParameterGroupComplexTypeChoice modelParameterGroupComplexTypeChoice = modelParametersComplexType.getGroup(groupNr).getModelParameterGroupComplexTypeChoice();
		for (int i = 0; i < modelParameterGroupComplexTypeChoice.getParameterCount(); i++) {
			ModelParameterComplexType parameter = modelParameterGroupComplexTypeChoice.getParameter(i);

			// If the id occurs more than once, each match overwrites the flag, so the last one
			// wins; a null id throws NullPointerException from equals.
			if (parameter.getId().equals("reverseOrderInputTimeSeries")) {
				// The comparison ignores case, so "true" gives true, and a null
				// string value throws NullPointerException.
				boolean value = parameter.getModelParameterComplexTypeChoice().getStringValue().equalsIgnoreCase("TRUE");
				((MergeSimpleCoefficientSetComplexType) coefficientSet).setReverseOrderInputTimeSeries(value);
			}
		}
	}
	@Override
	public boolean modifierOverwritesOriginalXML() {
		return true;
	}
}

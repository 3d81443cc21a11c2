/*
 * Builds a merge-weighted coefficient set whose weight-time array has one entry per model
 * parameter group. Every group is read, whatever groupNr is. Each group must hold its values by
 * position: the unit as a string, the relative time value as integer text, and the weight as
 * double text.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.convertors;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.MergeWeightedCoefficientSetComplexType;
import nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType;
import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;

public class MergeWeightedConvertor implements ModuleParameterCoefficientSetConverter{
	@Override
	public boolean supportsLocations() {
		return false;
	}

	@Override
	public CoefficientSetBaseComplexType createCoefficientBaseComplexType() {
		return new MergeWeightedCoefficientSetComplexType();
	}

	@Override
	public void applyModelParametersComplexTypeToCoefficientSet(CoefficientSetBaseComplexType coefficientSet, ModelParametersComplexType modelParametersComplexType, int groupNr) throws Exception {
		MergeWeightedCoefficientSetComplexType mergeWeightedCoef = (MergeWeightedCoefficientSetComplexType) coefficientSet;

		// Sized to the group count, so zero groups give an empty array; slots are filled in group
		// order.
		MergeWeightedWeightTimeComplexType[] weightTimes = new MergeWeightedWeightTimeComplexType[modelParametersComplexType.getGroupCount()];

		for (int i = 0; i < modelParametersComplexType.getGroupCount(); i++) {
			ModelParameterGroupComplexTypeChoice modelParameterGroupComplexTypeChoice = modelParametersComplexType.getGroup(i).getModelParameterGroupComplexTypeChoice();
			// Parameters are taken by index, not by id, so a group with fewer than three
			// parameters, or with its parameters in another order, fails or stores the wrong
			// values.
			String unit = modelParameterGroupComplexTypeChoice.getParameter(0).getModelParameterComplexTypeChoice().getStringValue();
			String value = modelParameterGroupComplexTypeChoice.getParameter(1).getModelParameterComplexTypeChoice().getIntValue();
			String weightString = modelParameterGroupComplexTypeChoice.getParameter(2).getModelParameterComplexTypeChoice().getDblValue();

			MergeWeightedWeightTimeComplexType weightTime = new MergeWeightedWeightTimeComplexType();
			weightTime.setWeight(Float.parseFloat(weightString));
			RelativeTimeComplexType time = new RelativeTimeComplexType();
			// The integer text is stored as given, without parsing; e.g. unit "hour", value "6"
			// and weight "0.5" give a relative time of 6 in unit hour with weight 0.5f.
			time.setValue(value);
			time.setUnit(unit);
			weightTime.setRelativeTime(time);
			weightTimes[i] = weightTime;
		}

		// Replaces any weight times already on the set with the array built here.
		mergeWeightedCoef.setWeightTime(weightTimes);
	}
	@Override
	public boolean modifierOverwritesOriginalXML() {
		return true;
	}


}

/*
 * Builds and fills a coefficient set from model parameters, and a constructor flag picks which of
 * two coefficient set types is built. createCoefficientBaseComplexType returns the empty set.
 * applyModelParametersComplexTypeToCoefficientSet then passes each parameter to
 * applyAdjustQModifier, which matches the parameter id and writes the parsed value into the set.
 * The set passed in must be one this converter created, because the setters cast it to one of the
 * two types.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.convertors;

import nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType;
import nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType;
import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.castor.types.AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType;

public class AdjustQInstantaneousConvertor implements ModuleParameterCoefficientSetConverter {
	/**
	 * Set once at construction; it decides only which set type createCoefficientBaseComplexType
	 * returns.
	 */
	private final boolean instantaneousTransformation;

	public AdjustQInstantaneousConvertor(boolean instantaneousTransformation) {
		this.instantaneousTransformation = instantaneousTransformation;
	}

	@Override
	public CoefficientSetBaseComplexType createCoefficientBaseComplexType() {
		return instantaneousTransformation ? new AdjustQUsingInstantaneousDischargeCoefficientSetComplexType() :
			new AdjustQCoefficientSetComplexType();
	}

	@Override
	public boolean supportsLocations() {
		return false;
	}

	@Override
	public void applyModelParametersComplexTypeToCoefficientSet(CoefficientSetBaseComplexType coefficientSet, ModelParametersComplexType modelParametersComplexType, int groupNr) {
		// Reads the parameters of the first group only; groupNr does not select the group here.
		ModelParameterGroupComplexTypeChoice modelParameterGroupComplexTypeChoice = modelParametersComplexType.getGroup(0).getModelParameterGroupComplexTypeChoice();
		for (int i = 0; i < modelParameterGroupComplexTypeChoice.getParameterCount(); i++) {
			// The runtime type of the set, not the field, picks the setters used later, so a set
			// of the instantaneous type always gets the instantaneous setters.
			applyAdjustQModifier(modelParameterGroupComplexTypeChoice.getParameter(i), coefficientSet, coefficientSet instanceof AdjustQUsingInstantaneousDischargeCoefficientSetComplexType);
		}
	}

	private static void applyAdjustQModifier(ModelParameterComplexType parameter,
											 CoefficientSetBaseComplexType coefficientSet,
											 boolean instantaneousTimeSeries){
		// Matches on the parameter id: an id with no case is ignored, and a null id makes the
		// switch throw NullPointerException.
		switch (parameter.getId()) {
			case "blendingSteps":
				String blendingString = parameter.getModelParameterComplexTypeChoice().getIntValue();
				if (instantaneousTimeSeries) {
					AdjustQUsingInstantaneousDischargeCoefficientSetComplexType coef = (AdjustQUsingInstantaneousDischargeCoefficientSetComplexType) coefficientSet;
					// Integer.parseInt throws NumberFormatException for non-integer text, e.g. "3"
					// gives 3 steps but "3.0" fails.
					coef.setBlendingSteps(Integer.parseInt(blendingString));
				} else {
					AdjustQCoefficientSetComplexType coef = (AdjustQCoefficientSetComplexType) coefficientSet;
					coef.setBlendingSteps(Integer.parseInt(blendingString));
				}
				break;
			case "interpolationType":
				// The text is converted to the interpolation enum type before the set type is
				// checked, so a bad name fails before either setter runs.
				AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType interpolationString = AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType.valueOf(parameter.getModelParameterComplexTypeChoice().getStringValue());
				if (instantaneousTimeSeries) {
					AdjustQUsingInstantaneousDischargeCoefficientSetComplexType coef = (AdjustQUsingInstantaneousDischargeCoefficientSetComplexType) coefficientSet;
					coef.setInterpolationType(interpolationString);
				} else {
					AdjustQCoefficientSetComplexType coef = (AdjustQCoefficientSetComplexType) coefficientSet;
					coef.setInterpolationType(interpolationString);
				}
				break;
			case "errorTolerance":
				String errorToleranceString = parameter.getModelParameterComplexTypeChoice().getDblValue();
				AdjustQCoefficientSetComplexType coef2 = (AdjustQCoefficientSetComplexType) coefficientSet;
				// Float.parseFloat narrows the double text to float precision, e.g. "0.01" becomes
				// 0.01f.
				coef2.setErrorTolerance(Float.parseFloat(errorToleranceString));
				break;
			case "maxNumberOfIterations":
				String maxNumberOfIterationsString = parameter.getModelParameterComplexTypeChoice().getIntValue();
				AdjustQCoefficientSetComplexType coef3 = (AdjustQCoefficientSetComplexType) coefficientSet;
				coef3.setMaxNumberOfIterations(Integer.parseInt(maxNumberOfIterationsString));
				break;
			case "disableAdjustment":
				String disableAdjustmentString = parameter.getModelParameterComplexTypeChoice().getBoolValue();
				if (instantaneousTimeSeries) {
					AdjustQUsingInstantaneousDischargeCoefficientSetComplexType coef4 = (AdjustQUsingInstantaneousDischargeCoefficientSetComplexType) coefficientSet;
					// Boolean.parseBoolean gives true only for "true" in any letter case; any
					// other text, including null, gives false.
					coef4.setDisableAdjustment(Boolean.parseBoolean(disableAdjustmentString));
				} else {
					AdjustQCoefficientSetComplexType coef4 = (AdjustQCoefficientSetComplexType) coefficientSet;
					coef4.setDisableAdjustment(Boolean.parseBoolean(disableAdjustmentString));
				}
				break;
		}
	}

	@Override
	public boolean modifierOverwritesOriginalXML() {
		return false;
	}
}

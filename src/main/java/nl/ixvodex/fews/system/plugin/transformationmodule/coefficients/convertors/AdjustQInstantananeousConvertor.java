/*
 * Converts model parameters into AdjustQ coefficient sets for the transformation module. The
 * constructor flag decides whether createCoefficientBaseComplexType builds the
 * instantaneous-discharge variant or the plain AdjustQ set.
 * applyModelParametersComplexTypeToCoefficientSet then walks the parameters of the first group and
 * passes each to applyAdjustQModifier, which matches the parameter id and parses its text value
 * into the matching setter. When applying, the variant is taken from the runtime type of the set
 * passed in, not from the flag.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.convertors;

import nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType;
import nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType;
import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.castor.types.AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType;

public class AdjustQInstantananeousConvertor implements ModuleParameterCoefficientSetConvertor {

    private boolean instantananeousTransformation;

    public AdjustQInstantananeousConvertor(boolean instantananeousTransformation) {
        this.instantananeousTransformation = instantananeousTransformation;
    }

    @Override
    public CoefficientSetBaseComplexType createCoefficientBaseComplexType() {
        if (instantananeousTransformation) {
            return new  AdjustQUsingInstantaneousDischargeCoefficientSetComplexType();
        }

        return new AdjustQCoefficientSetComplexType();
    }

    @Override
    public boolean supportsLocations() {
        return false;
    }

    @Override
    public void applyModelParametersComplexTypeToCoefficientSet(CoefficientSetBaseComplexType coefficientSetBaseComplexType,
                                                                ModelParametersComplexType modelParametersComplexTypes, int groupNumber) throws Exception {
        // Only the parameters of group 0 are read.
        ModelParameterGroupComplexTypeChoice modelParameterGroupComplexTypeChoice = modelParametersComplexTypes.getGroup(0).getModelParameterGroupComplexTypeChoice();
        for (int i = 0; i < modelParameterGroupComplexTypeChoice.getParameterCount(); i++) {
            ModelParameterComplexType modelParameterComplexType = modelParameterGroupComplexTypeChoice.getParameter(i);
            // The instanceof test decides the casts in applyAdjustQModifier, so the set passed in
            // decides the setters even when it was not made by this object's
            // createCoefficientBaseComplexType.
            applyAdjustQModifier(modelParameterComplexType, coefficientSetBaseComplexType, coefficientSetBaseComplexType instanceof AdjustQUsingInstantaneousDischargeCoefficientSetComplexType);
        }
    }

    /**
     * Matches ids case-sensitively and ignores any other id; adjustQInstantaneous picks which of
     * the two coefficient set types the target is cast to.
     */
    public static void applyAdjustQModifier(ModelParameterComplexType modelParameterComplexType,
                                      CoefficientSetBaseComplexType coefficientSetBaseComplexType, boolean adjustQInstantaneous) {
        if (modelParameterComplexType.getId().equals("blendingSteps")) {
            // Integer.parseInt throws NumberFormatException for text that is not a decimal
            // integer, which aborts the whole apply loop.
            String blendingSteps = modelParameterComplexType.getModelParameterComplexTypeChoice().getIntValue();
            if (adjustQInstantaneous) {
                ((AdjustQUsingInstantaneousDischargeCoefficientSetComplexType)coefficientSetBaseComplexType).setBlendingSteps(Integer.parseInt(blendingSteps));
            } else {
                ((AdjustQCoefficientSetComplexType)coefficientSetBaseComplexType).setBlendingSteps(Integer.parseInt(blendingSteps));
            }
        } else if (modelParameterComplexType.getId().equals("interpolationType")) {
            String interpolationType = modelParameterComplexType.getModelParameterComplexTypeChoice().getStringValue();
            // valueOf looks the text up in the enum type, so it must name one of its values.
            AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType observedInstantaneousDischargeInterpolationTypeEnumStringType =
                AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType.valueOf(interpolationType);
            if (adjustQInstantaneous) {
                ((AdjustQUsingInstantaneousDischargeCoefficientSetComplexType)coefficientSetBaseComplexType).setInterpolationType(
                    observedInstantaneousDischargeInterpolationTypeEnumStringType);
            } else {
                ((AdjustQCoefficientSetComplexType)coefficientSetBaseComplexType).setInterpolationType(
                    observedInstantaneousDischargeInterpolationTypeEnumStringType);
            }
        } else if (modelParameterComplexType.getId().equals("errorTolerance")) {
            // errorTolerance and maxNumberOfIterations have no instantaneous branch; the set is
            // always cast to AdjustQCoefficientSetComplexType.
            String errorTolerance = modelParameterComplexType.getModelParameterComplexTypeChoice().getDblValue();
            ((AdjustQCoefficientSetComplexType)coefficientSetBaseComplexType).setErrorTolerance(Float.parseFloat(errorTolerance));
        } else if (modelParameterComplexType.getId().equals("maxNumberOfIterations")) {
            String maxNumberOfIterations = modelParameterComplexType.getModelParameterComplexTypeChoice().getIntValue();
            ((AdjustQCoefficientSetComplexType)coefficientSetBaseComplexType).setMaxNumberOfIterations(Integer.parseInt(maxNumberOfIterations));
        } else if (modelParameterComplexType.getId().equals("disableAdjustment")) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
            // or null, gives false rather than an error.
            String disableAdjustment = modelParameterComplexType.getModelParameterComplexTypeChoice().getBoolValue();
            if (adjustQInstantaneous) {
                ((AdjustQUsingInstantaneousDischargeCoefficientSetComplexType)coefficientSetBaseComplexType).setDisableAdjustment(Boolean.parseBoolean(disableAdjustment));
            } else {
                ((AdjustQCoefficientSetComplexType)coefficientSetBaseComplexType).setDisableAdjustment(Boolean.parseBoolean(disableAdjustment));
            }
        } 
    }

    @Override
    public boolean modifierOverwritesOriginalXML() {
        return false;
    }

}

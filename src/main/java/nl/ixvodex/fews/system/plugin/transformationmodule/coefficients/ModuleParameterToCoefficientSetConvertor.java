/*
 * Turns the parameters of one module-config modifier into a fresh CoefficientSetChoiceGroup.
 * convert picks a builder from the runtime type of the choice object. Each builder reads only the
 * first parameter group of the given ModelParametersComplexType. It then wraps a single new
 * coefficient set in a new choice group, as a merge entry for reverse order or an adjust entry for
 * blending steps. The class keeps no state, so calls need no order.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.util.Arrays;

import nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType;
import nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType;
import nl.ixvodex.fews.castor.AdjustQComplexTypeChoice;
import nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType;
import nl.ixvodex.fews.castor.AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice;
import nl.ixvodex.fews.castor.CoefficientSetChoiceGroup;
import nl.ixvodex.fews.castor.MergeCoefficientSetChoiceComplexType;
import nl.ixvodex.fews.castor.MergeSimpleCoefficientSetComplexType;
import nl.ixvodex.fews.castor.MergeSimpleComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.castor.types.AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

/**
 * Convert transformationModuleConfig modifiers in the coefficient set format
 *
 * Reverse order: moved to coefficient set under mergeCoefficientSet group
 *
 * Blending steps of both AdjustQUsingInstantaneousDischargeCoefficientSetComplexType and AdjustQCoefficientSetComplexType are taken from 1 modifier in the moduleConfig.
 *
 */
public class ModuleParameterToCoefficientSetConvertor {


	/**
	 * The private constructor stops instances from being made, since every member is static.
	 */
	private ModuleParameterToCoefficientSetConvertor() {
    }

    /**
     * The first argument only selects the conversion, and its contents are never read. All values
     * come from modelParametersComplexType.
     */
    public static CoefficientSetChoiceGroup convert(Object coeficientSetChoiceObject, ModelParametersComplexType modelParametersComplexType) throws WorkflowPluginException {

        // Both adjust choice types share one builder, which later splits them by parameter count
        // rather than by this type.
        if (coeficientSetChoiceObject instanceof AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice ||
            coeficientSetChoiceObject instanceof AdjustQComplexTypeChoice) {

            return convertBlendingStepsModifier(modelParametersComplexType);

        } else if (coeficientSetChoiceObject instanceof MergeSimpleComplexTypeChoice) {

            return convertReverseOrderModifier(modelParametersComplexType);
        }

        // Any other choice object, including null, ends here, because instanceof is false for
        // null. The message lists the modifier types from the parameters, not the class of the
        // rejected object.
        throw new WorkflowPluginException("Modifier type " + Arrays.toString(modelParametersComplexType.getModifierType()) + " cannot be converted to coeffcient set");
    }

	/**
	 * Only parameter 0 of group 0 is read, so any further parameters or groups in the modifier are
	 * ignored.
	 */
	private static CoefficientSetChoiceGroup convertReverseOrderModifier(ModelParametersComplexType modelParametersComplexType) {

        MergeSimpleCoefficientSetComplexType mergeSimpleCoefficientSetComplexType = new MergeSimpleCoefficientSetComplexType();

        // The group is fetched through its choice wrapper. The parameter list therefore lives on
        // ModelParameterGroupComplexTypeChoice, not on the group itself.
        ModelParameterGroupComplexTypeChoice modelParameterGroupComplexTypeChoice = modelParametersComplexType.getGroup(0).getModelParameterGroupComplexTypeChoice();
        ModelParameterComplexType modelParameterComplexType =  modelParameterGroupComplexTypeChoice.getParameter(0);

        // The comparison ignores case, so "TRUE", "true" and "True" enable reverse order.
        boolean reverseOrder = modelParameterComplexType.getModelParameterComplexTypeChoice().getStringValue().equalsIgnoreCase("TRUE");
        // A value such as "yes" or "1" is not "TRUE" and yields false.
        mergeSimpleCoefficientSetComplexType.setReverseOrderInputTimeSeries(reverseOrder);

        CoefficientSetChoiceGroup coefficientSetChoiceGroup = new CoefficientSetChoiceGroup();
        // The merge set is nested in two layers, so the result carries it under the merge branch
        // of the choice group.
        MergeCoefficientSetChoiceComplexType mergeCoefficientSetChoiceComplexType = new MergeCoefficientSetChoiceComplexType();
        mergeCoefficientSetChoiceComplexType.addSimple(mergeSimpleCoefficientSetComplexType);
        coefficientSetChoiceGroup.setMerge(mergeCoefficientSetChoiceComplexType);

        return coefficientSetChoiceGroup;
	}

	/**
	 * The builder collects up to four named values in one pass, then chooses between the
	 * instantaneous and iterative adjust set.
	 */
	private static CoefficientSetChoiceGroup convertBlendingStepsModifier(ModelParametersComplexType modelParametersComplexType) {

        // The -1 and null values stay in place when a parameter id is absent, and they are then
        // passed on to the setters unchanged.
        int blendingSteps = -1;
        String interpolationType = null;
        double errorTolerance = -1;
        int maxNumberOfIterations = -1;

        ModelParameterGroupComplexTypeChoice modelParameterGroupComplexTypeChoice = modelParametersComplexType.getGroup(0).getModelParameterGroupComplexTypeChoice();

        // Ids are matched case-sensitively with equals. A parameter with any other id is skipped,
        // and if an id repeats, the last occurrence wins.
        for (int i=0; i < modelParameterGroupComplexTypeChoice.getParameterCount(); i++) {
            ModelParameterComplexType modelParameterComplexType = modelParameterGroupComplexTypeChoice.getParameter(i);
            if (modelParameterComplexType.getId().equals("blendingSteps")) {
                // trim lets padded text such as " 3 " parse as 3. Text that is not a number throws
                // NumberFormatException, not WorkflowPluginException.
                blendingSteps = Integer.parseInt(modelParameterComplexType.getModelParameterComplexTypeChoice().getIntValue().trim());

            } else if (modelParameterComplexType.getId().equals("interpolationType")) {
                interpolationType = modelParameterComplexType.getModelParameterComplexTypeChoice().getStringValue();

            } else if (modelParameterComplexType.getId().equals("errorTolerance")) {
                errorTolerance = Double.parseDouble(modelParameterComplexType.getModelParameterComplexTypeChoice().getDblValue().trim());

            } else if (modelParameterComplexType.getId().equals("maxNumberOfIterations")) {
                maxNumberOfIterations = Integer.parseInt(modelParameterComplexType.getModelParameterComplexTypeChoice().getIntValue().trim());
            }
        }

        // The variant is decided by count alone. Two parameters, for example blendingSteps and
        // interpolationType, give the instantaneous set, while four also carrying errorTolerance
        // and maxNumberOfIterations give the AdjustQ set.
        boolean adjustQInstantaneous = modelParameterGroupComplexTypeChoice.getParameterCount()==2;

        if (adjustQInstantaneous) {
            AdjustQUsingInstantaneousDischargeCoefficientSetComplexType adjustQUsingInstantaneousDischargeCoefficientSetComplexType = new AdjustQUsingInstantaneousDischargeCoefficientSetComplexType();
            adjustQUsingInstantaneousDischargeCoefficientSetComplexType.setBlendingSteps(blendingSteps);
            // valueOf maps the raw string onto the enum type, so the text must match one of its
            // defined values.
            adjustQUsingInstantaneousDischargeCoefficientSetComplexType.setInterpolationType(AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType.valueOf(interpolationType));

            CoefficientSetChoiceGroup coefficientSetChoiceGroup = new CoefficientSetChoiceGroup();
            AdjustCoefficientSetChoiceComplexType adjustCoefficientSetChoiceComplexType = new AdjustCoefficientSetChoiceComplexType();
            // The set is wrapped in a one-element array because the adjust choice holds arrays of
            // sets.
            adjustCoefficientSetChoiceComplexType.setAdjustQUsingInstantaneousDischarge(new AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[] {adjustQUsingInstantaneousDischargeCoefficientSetComplexType});
            coefficientSetChoiceGroup.setAdjust(adjustCoefficientSetChoiceComplexType);
            return coefficientSetChoiceGroup;

        } else {
            AdjustQCoefficientSetComplexType adjustQCoefficientSetComplexType = new AdjustQCoefficientSetComplexType();
            adjustQCoefficientSetComplexType.setBlendingSteps(blendingSteps);
            adjustQCoefficientSetComplexType.setInterpolationType(AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType.valueOf(interpolationType));
            // The tolerance is parsed as a double and narrowed to float here. For example, 0.1
            // becomes the nearest float, about 0.100000001.
            adjustQCoefficientSetComplexType.setErrorTolerance((float) errorTolerance);
            adjustQCoefficientSetComplexType.setMaxNumberOfIterations(maxNumberOfIterations);

            CoefficientSetChoiceGroup coefficientSetChoiceGroup = new CoefficientSetChoiceGroup();
            AdjustCoefficientSetChoiceComplexType adjustCoefficientSetChoiceComplexType = new AdjustCoefficientSetChoiceComplexType();
            // AdjustQ uses its own array setter, so the result sits under a different adjust
            // branch from the instantaneous case.
            adjustCoefficientSetChoiceComplexType.setAdjustQ(new AdjustQCoefficientSetComplexType[] {adjustQCoefficientSetComplexType});
            coefficientSetChoiceGroup.setAdjust(adjustCoefficientSetChoiceComplexType);
            return coefficientSetChoiceGroup;
        }
    }
}

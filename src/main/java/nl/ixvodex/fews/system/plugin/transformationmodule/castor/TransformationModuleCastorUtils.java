/*
 * Converts a castor validation rules group into a ValidationRules model. For each castor rule, in
 * order, it maps the output flag enum to a time series Flag. It wraps each optional threshold
 * string (minimum input count, doubtful percentage, missing percentage) in a
 * NumberOrAttributeReference built with the run's region config and task run descriptor. The class
 * has only static members.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.castor;

import nl.ixvodex.fews.castor.ValidationRuleComplexType;
import nl.ixvodex.fews.castor.ValidationRulesGroup;
import nl.ixvodex.fews.castor.types.ValidationRuleFlagEnumStringType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.validationrule.ValidationRule;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.validationrule.ValidationRules;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.NumberOrAttributeReference;
import nl.ixvodex.util.timeseries.Flag;

/**
 * This is an utility class to convert the castor models to transformation models.
 * 
 */
public final class TransformationModuleCastorUtils {

    /**
     * Private constructor so the class cannot be instantiated.
     */
    private TransformationModuleCastorUtils() {

    }

    /**
     * DOUBTFUL maps to ORIGINAL_DOUBTFUL, MISSING to ORIGINAL_UNRELIABLE and RELIABLE to
     * ORIGINAL_RELIABLE. Any other value, including null, ends in a RuntimeException that names
     * it.
     */
    private static Flag mapFromCastor(ValidationRuleFlagEnumStringType validationRuleFlagEnum) {
        if (validationRuleFlagEnum == ValidationRuleFlagEnumStringType.DOUBTFUL) {
            return Flag.ORIGINAL_DOUBTFUL;
        } else if (validationRuleFlagEnum == ValidationRuleFlagEnumStringType.MISSING) {
            return Flag.ORIGINAL_UNRELIABLE;
        } else if (validationRuleFlagEnum == ValidationRuleFlagEnumStringType.RELIABLE) {
            return Flag.ORIGINAL_RELIABLE;
        }
        throw new RuntimeException("Please add the type :" + validationRuleFlagEnum + " to the code");
    }

    /**
     * Create the validation rules from the castor.
     * 
     * @param validationRules The validation rules from castor.
     * @param taskRunDescriptor The current run descriptor.
     * @return The validation rules model.
     */
    public static ValidationRules createValidationRulesFromCastor(ValidationRulesGroup validationRules,
                                                                  TaskRunDescriptor taskRunDescriptor) {
        ValidationRules newValidationRules = new ValidationRules();
        // Read once and shared by every NumberOrAttributeReference created in the loop.
        RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
        // Rules are converted and added in the same order as in the castor group.
        for (ValidationRuleComplexType validationRuleComplexType : validationRules.getValidationRule()) {
            String outputCustomFlagSourceId = validationRuleComplexType.getOutputCustomFlagSourceId();
            // The flag is mapped before the thresholds are read, so an unmapped flag aborts the
            // whole conversion.
            Flag outputValueFlag = mapFromCastor(validationRuleComplexType.getOutputValueFlag());

            // Each threshold stays null when the castor field is absent, and that null is passed
            // to ValidationRule as is.
            NumberOrAttributeReference minimumInputValuesCount = null;
            if (validationRuleComplexType.getMinimumInputValuesCount() != null) {
                String stringMinInputValuesCount = validationRuleComplexType.getMinimumInputValuesCount();
                minimumInputValuesCount =
                        new NumberOrAttributeReference(regionConfig, taskRunDescriptor, stringMinInputValuesCount, null,
                                                       "");
            }

            NumberOrAttributeReference inputDoubtfulPercentage = null;
            if (validationRuleComplexType.getInputDoubtfulPercentage() != null) {
                String stringInputDoubtFullPercentage = validationRuleComplexType.getInputDoubtfulPercentage();
                inputDoubtfulPercentage =
                        new NumberOrAttributeReference(regionConfig, taskRunDescriptor, stringInputDoubtFullPercentage,
                                                       null, "");
            }

            NumberOrAttributeReference inputMissingPercentage = null;
            if (validationRuleComplexType.getInputMissingPercentage() != null) {
                String stringInputMissingPercentage = validationRuleComplexType.getInputMissingPercentage();
                inputMissingPercentage =
                        new NumberOrAttributeReference(regionConfig, taskRunDescriptor, stringInputMissingPercentage,
                                                       null, "");
            }
            // Each rule combines the custom flag source id, the mapped flag and the three
            // thresholds, any of which may be null.
            newValidationRules
                    .addValidationRule(new ValidationRule(outputCustomFlagSourceId, outputValueFlag, minimumInputValuesCount, inputDoubtfulPercentage, inputMissingPercentage));
        }
        return newValidationRules;
    }

}

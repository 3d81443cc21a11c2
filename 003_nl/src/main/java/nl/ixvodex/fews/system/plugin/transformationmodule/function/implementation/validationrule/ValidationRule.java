/*
 * Decides whether a window of counted input values passes a rule by running up to three checks in
 * order: a minimum value count for non-equidistant input, then a missing percentage limit, then a
 * doubtful percentage limit. Each limit is looked up per location, and a null limit skips its
 * check. When the rule passes, the caller reads the output flag and the custom flag source id back
 * through the getters.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.validationrule;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.NumberOrAttributeReference;
import nl.ixvodex.util.timeseries.Flag;

public final class ValidationRule {
    private final String outputCustomFlagSourceId;
    private final Flag outputValueFlag;

    private final NumberOrAttributeReference minimumInputValuesCount;
    private final NumberOrAttributeReference allowedDoubtfulPercentage;
    private final NumberOrAttributeReference allowedMissingPercentage;


    /**
     * Only the output flag is required; any threshold may be null to disable its check, and the
     * flag source id is stored as given, null included.
     */
    public ValidationRule(String outputCustomFlagSourceId,
                          Flag outputValueFlag,
                          NumberOrAttributeReference minimumInputValuesCount,
                          NumberOrAttributeReference allowedDoubtfulPercentage,
                          NumberOrAttributeReference allowedMissingPercentage) {

        if (outputValueFlag == null) {
            throw new IllegalArgumentException("outputValueFlag is null.");
        }
        this.outputCustomFlagSourceId = outputCustomFlagSourceId;
        this.outputValueFlag = outputValueFlag;
        this.minimumInputValuesCount = minimumInputValuesCount;
        this.allowedDoubtfulPercentage = allowedDoubtfulPercentage;
        this.allowedMissingPercentage = allowedMissingPercentage;
    }

    public boolean validate(double missingValuesCount,
                            double doubtfulValuesCount,
                            double valueCount,
                            Location location,
                            boolean equidistant) {

        // The minimum count applies only to non-equidistant input, so for equidistant input this
        // check is skipped whatever the count.
        if (!equidistant && minimumInputValuesCount != null) {
            if (valueCount < minimumInputValuesCount.getNumber(location)) {
                return false;
            }
        }

        // With no values the defaults are 0 percent doubtful and 100 percent missing, so an empty
        // window fails any missing limit below 100 but passes any doubtful limit.
        double percentageDoubtful = 0.0;
        double percentageMissing = 100.0;

        // Example: 2 missing and 1 doubtful out of 8 values gives 25 percent missing and 12.5
        // percent doubtful.
        if (valueCount > 0) {
            percentageDoubtful = 100.0 * doubtfulValuesCount / valueCount;
            percentageMissing = 100.0 * missingValuesCount / valueCount;
        }

        if (allowedMissingPercentage != null) {
            // Limits are inclusive: a percentage equal to the allowed value passes, and only a
            // strictly larger one rejects the rule.
            if (percentageMissing > allowedMissingPercentage.getNumber(location)) {
                return false;
            }
        }

        if (allowedDoubtfulPercentage != null) {
            if (percentageDoubtful > allowedDoubtfulPercentage.getNumber(location)) {
                return false;
            }
        }

        return true;
    }


    public String getOutputCustomFlagSourceId() {
        return outputCustomFlagSourceId;
    }

    public Flag getOutputValueFlag() {
        return outputValueFlag;
    }

}

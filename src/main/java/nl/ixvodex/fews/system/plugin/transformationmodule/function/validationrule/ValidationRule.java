/*
 * Holds one rule that accepts or rejects a set of input values by a minimum count and by allowed
 * missing and doubtful percentages, along with the flag and source id to give the output when the
 * rule passes.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.validationrule;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.NumberOrAttributeReference;
import nl.ixvodex.util.timeseries.Flag;

public final class ValidationRule {
	private final String outputCustomFlagSourceId;
	private final Flag outputValueFlag;

	private final NumberOrAttributeReference minimumInputValuesCount;
	private final NumberOrAttributeReference allowedDoubtfulPercentage;
	private final NumberOrAttributeReference allowedMissingPercentage;

	public ValidationRule(final String outputCustomFlagSourceId, final Flag outputValueFlag,
	                      final NumberOrAttributeReference minimumInputValuesCount,
	                      final NumberOrAttributeReference allowedDoubtfulPercentage,
	                      final NumberOrAttributeReference allowedMissingPercentage) {
		// Only the flag is required; a null threshold switches its check off.
		if (outputValueFlag == null) {
			throw new IllegalArgumentException("outputValueFlag is null.");
		}
		this.outputCustomFlagSourceId = outputCustomFlagSourceId;
		this.outputValueFlag = outputValueFlag;
		this.minimumInputValuesCount = minimumInputValuesCount;
		this.allowedDoubtfulPercentage = allowedDoubtfulPercentage;
		this.allowedMissingPercentage = allowedMissingPercentage;
	}

	public boolean validate(final double missingValueCount, final double doubtfulValueCount,
	                        final double valueCount, final Location location, final boolean minimumCheckDisabled) {
		// Checks run in this order: minimum count, missing percentage, then doubtful percentage;
		// the first failure returns false.
		if (!minimumCheckDisabled && minimumInputValuesCount != null) {
			if (valueCount < minimumInputValuesCount.getNumber(location)) {
				return false;
			}
		}

		double doubtfulPercentage = 0;
		double missingValuePercentage = 100;
		// With no values the missing percentage stays at 100, so any allowed missing limit below
		// 100 rejects; for example, 2 missing of 8 values gives 25 percent.
		if (valueCount > 0) {
			doubtfulPercentage = 100 * doubtfulValueCount / valueCount;
			missingValuePercentage = 100 * missingValueCount / valueCount;
		}

		if (allowedMissingPercentage != null) {
			// A percentage equal to the limit passes; only a higher one fails.
			if (missingValuePercentage > allowedMissingPercentage.getNumber(location)) {
				return false;
			}
		}

		if (allowedDoubtfulPercentage != null) {
			if (doubtfulPercentage > allowedDoubtfulPercentage.getNumber(location)) {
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

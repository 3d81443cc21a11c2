/*
 * Keeps an ordered list of validation rules and the counters they are tested against, and returns
 * the index of the first rule that accepts the counts. Counts come from addInput, from the
 * setters, or per position from the float counter array. clear resets them between evaluations.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.validationrule;

import java.util.ArrayList;
import java.util.Arrays;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.timeseries.Flag;

public class ValidationRules {
	private ArrayList<ValidationRule> list = new ArrayList<ValidationRule>();

	private double missingValueCounter = 0;
	private double doubtfulCounter = 0;
	/**
	 * Null until initFloatsMissingValueCounter is called, so the index-based getValidationRule and
	 * incrementFloatsMissingValueCounter throw NullPointerException before then.
	 */
	private int[] floatsMissingValueCounter = null;

	public void initFloatsMissingValueCounter(final int size) {
		floatsMissingValueCounter = new int[size];
	}

	public void setMissingValueCounter(double missingValueCounter) {
		this.missingValueCounter = missingValueCounter;
	}

	public void setDoubtfulCounter(double doubtfulCounter) {
		this.doubtfulCounter = doubtfulCounter;
	}

	public void addValidationRule(final ValidationRule validationRule) {
		list.add(validationRule);
	}

	public int getValidationRule(final int size, final int index, final boolean minimumCheckDisabled,
	                             final Location inputLocation) {
		// This variant counts no doubtful values and uses size as the value count.
		return getValidationRule(floatsMissingValueCounter[index], 0, size, minimumCheckDisabled, inputLocation);
	}

	private int getValidationRule(final double missingValueCount, final double doubtfulValueCount,
	                              final double valueCount, final boolean minimumCheckDisabled, final Location inputLocation) {
		// List order sets priority: the first rule that accepts wins, and -1 means none did.
		for (int index = 0; index < list.size(); index++) {
			ValidationRule validationRule = list.get(index);
			if (validationRule.validate(missingValueCount, doubtfulValueCount, valueCount,
			               inputLocation, minimumCheckDisabled)) {
				return index;
			}
		}
		return -1;
	}

	public int getValidationRule(final double valueCount, final boolean minimumCheckDisabled,
	                             final Location inputLocation) {
		return getValidationRule(missingValueCounter, doubtfulCounter, valueCount, minimumCheckDisabled,
		                         inputLocation);
	}

	public String getOutputCustomFlagSourceId(final int index) {
		return list.get(index).getOutputCustomFlagSourceId();
	}

	public Flag getOutputValueFlag(final int index) {
		return list.get(index).getOutputValueFlag();
	}

	public void clear() {
		missingValueCounter = 0;
		doubtfulCounter = 0;

		// The per-position counters keep their length; only their values are set to zero.
		if (floatsMissingValueCounter != null) {
			Arrays.fill(floatsMissingValueCounter, 0);
		}
	}

	public void incrementFloatsMissingValueCounter(final int index) {
		floatsMissingValueCounter[index]++;
	}

	public void addInput(final Flag flag, final float value) {
		// An unreliable flag or a NaN value counts as both missing and doubtful, so the doubtful
		// percentage includes missing values.
		if (flag.isUnreliable() || Float.isNaN(value)) {
			missingValueCounter++;
			doubtfulCounter++;
		} else {
			if (flag.isDoubtful()) {
				doubtfulCounter++;
			}
		}
	}
}

/*
 * Keeps an ordered list of validation rules plus running missing and doubtful counters, and picks
 * the first rule that accepts the current counts. Callers either feed values through addInput and
 * ask with a value count, or fill the per-index integer counters after
 * initFloatsMissingValueCounter and ask per index. clear resets all counters between windows, and
 * the returned index selects the output flag and flag source id.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.validationrule;

import java.util.ArrayList;
import java.util.Arrays;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.timeseries.Flag;

public class ValidationRules {
    /**
     * List order is priority order, because lookup stops at the first rule that passes.
     */
    private ArrayList<ValidationRule> list = new ArrayList<ValidationRule>();
    private double missingValueCounter = 0.0;
    private double doubtfulCounter = 0.0;

    /**
     * Stays null until initFloatsMissingValueCounter runs, so the index-based increment and lookup
     * need that call first.
     */
    private int[] floatsMissingValueCounter = null;

    public void initFloatsMissingValueCounter(int size) {
        floatsMissingValueCounter = new int[size];
    }

    public void setMissingValueCounter(double missingValueCounter) {
        this.missingValueCounter = missingValueCounter;
    }

    public void setDoubtfulCounter(double doubtfulCounter) {
        this.doubtfulCounter = doubtfulCounter;
    }

    public void addValidationRule(ValidationRule validationRule) {
        list.add(validationRule);
    }

    /**
     * Uses the per-index missing count with a doubtful count of zero, so doubtful limits always
     * pass in this path.
     */
    public int getValidationRule(int valueCount, int index, boolean equidistant, Location location) {
        int missingValueCounter = floatsMissingValueCounter[index];
        return getValidationRule(missingValueCounter, 0.0d, valueCount, equidistant, location);
    }

    /**
     * A result of -1 means no rule passed, which is also the result for an empty list; the index
     * is what the flag getters expect.
     */
    private int getValidationRule(double missingValueCounter, double doubtfulCounter, double valueCount, boolean equidistant, Location location) {
        //return index of first matching validation rule
        for (int i = 0; i < list.size(); i++) {
            ValidationRule validationRule = list.get(i);

            boolean validate = validationRule.validate(missingValueCounter, doubtfulCounter, valueCount, location, equidistant);
            if (validate) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the counters accumulated by addInput since the last clear.
     */
    public int getValidationRule(double valueCount, boolean equidistant, Location location) {
        return getValidationRule(missingValueCounter, doubtfulCounter, valueCount, equidistant, location);
    }

    public String getOutputCustomFlagSourceId(int index) {
        return list.get(index).getOutputCustomFlagSourceId();
    }

    public Flag getOutputValueFlag(int index) {
        return list.get(index).getOutputValueFlag();
    }

    /**
     * Only the counters are reset; the rule list and the size of the per-index array stay as they
     * are.
     */
    public void clear() {
        missingValueCounter = 0.0;
        doubtfulCounter = 0.0;
        if (floatsMissingValueCounter != null) {
            Arrays.fill(floatsMissingValueCounter, 0); //to prevent object recreation an integer array is used here
        }
    }

    public void incrementFloatsMissingValueCounter(int index) {
        floatsMissingValueCounter[index]++;
    }

    public void addInput(Flag flag, float value) {
        // A NaN or unreliable value counts as both missing and doubtful, so the doubtful
        // percentage includes missing values, while a merely doubtful value counts only as
        // doubtful; the value count itself is not kept here.
        if (flag.isUnreliable() || Float.isNaN(value)) {
            missingValueCounter += 1.0;
            doubtfulCounter += 1.0;
        } else if (flag.isDoubtful()) {
            doubtfulCounter += 1.0;
        }
    }
}

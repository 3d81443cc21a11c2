/*
 * Evaluates a map of rule sets against one row of input values and returns a single outcome.
 * allRulesApply tests each set, checking each rule's range with the directional or the plain
 * comparison chosen per input. applyRule then keeps the highest or the lowest outcome among the
 * passing sets, as fixed by the selection type given at construction. The result is NaN when no
 * set passes.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.multipleLocationAttributes.rule;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.types.RuleOutcomeValueToSelectEnumStringType;
import nl.ixvodex.util.Box;

public class RuleApplier {
    /**
     * Each value set is one combined condition, and its outcome is read from whichever rule its
     * iterator yields first. The rules of a set therefore need the same outcome. A set must also
     * be non-empty: an empty set passes allRulesApply, and next() on it throws
     * NoSuchElementException.
     */
    private final Map<String, Set<Rule>> rules;
    private RuleOutcomeValueToSelectEnumStringType ruleOutcomeValueToSelect;

    public RuleApplier(Map<String, Set<Rule>> rules, RuleOutcomeValueToSelectEnumStringType ruleOutcomeValueToSelect) {
        this.rules = rules;
        this.ruleOutcomeValueToSelect = ruleOutcomeValueToSelect;
    }

    /**
     * Rules that share an attributeId and inputLocationId pair act as alternatives, while every
     * distinct pair must hold. For example, with two rules on one pair covering [0,10) and
     * [20,30), a value of 25 covers the pair through the second rule. Box's equals and hashCode
     * decide pair identity in the HashSets.
     */
    private boolean allRulesApply(Set<Rule> rules, float[] inputValues, boolean[] isDirectionalAttribute) {
        Set<Box<String, String>> outputRules = new HashSet<>();
        Set<Box<String, String>> inputRules = new HashSet<>();
        for (Rule rule : rules) {
            inputRules.add(new Box<>(rule.getAttributeId(), rule.getInputLocationId()));
            int inputIndex = rule.getInputIndex();
            float inputValue = inputValues[inputIndex];
            // A NaN input for any rule fails the whole set at once, whatever the other rules would
            // give.
            if (Float.isNaN(inputValue)) {
                return false;
            }
            float lowerBound = rule.getLowerBound();
            float upperBound = rule.getUpperBound();
            //inputValue should be between lowerBound and upperBound
            if (!isDirectionalAttribute[inputIndex] && nonDirectionalRuleDoesNotApply(rule, inputValue, lowerBound, upperBound)) {
                continue;
            }

            if (isDirectionalAttribute[inputIndex] && directionalRuleDoesNotApply(rule, inputValue, lowerBound, upperBound)) {
                continue;
            }
            outputRules.add(new Box<>(rule.getAttributeId(), rule.getInputLocationId()));
        }
        return outputRules.containsAll(inputRules);
    }

    private static boolean nonDirectionalRuleDoesNotApply(Rule rule, float inputValue, float lowerBound, float upperBound) {
        // An inclusive bound excludes only values strictly beyond it. With lowerBound 5, a value
        // of 5 passes when the bound is inclusive and fails when it is exclusive.
        boolean isOutOfLowerBound = rule.isLowerBoundInclusive() ? inputValue < lowerBound : inputValue <= lowerBound;
        boolean isOutOfUpperBound = rule.isUpperBoundInclusive() ? inputValue > upperBound : inputValue >= upperBound;
        return isOutOfLowerBound || isOutOfUpperBound;
    }

    private static boolean directionalRuleDoesNotApply(Rule rule, float inputValue, float lowerBound, float upperBound) {
        // An upper bound not above the lower bound marks a range that wraps through 0/360. For
        // example, lowerBound 350 with upperBound 10 accepts 355 and 5 but rejects 180. Any other
        // range, or one with a NaN bound, uses the plain comparison.
        boolean passesThroughNorth = upperBound <= lowerBound && !Float.isNaN(lowerBound) && !Float.isNaN(upperBound);
        if (!passesThroughNorth) {
            return nonDirectionalRuleDoesNotApply(rule, inputValue, lowerBound, upperBound);
        } else {
            boolean withinUpperBound = rule.isUpperBoundInclusive() ?
                    inputValue <= upperBound && inputValue >= 0 :
                    inputValue < upperBound && inputValue >= 0;
            boolean withinLowerBound = rule.isLowerBoundInclusive() ?
                    inputValue >= lowerBound && inputValue <= 360 :
                    inputValue > lowerBound && inputValue <= 360;

            return !withinUpperBound && !withinLowerBound;
        }
    }

    public float applyRule(float[] inputValues, boolean[] isDirectionalAttribute) {
        // Any selection type other than HIGHEST, null included, takes the lowest outcome.
        if (ruleOutcomeValueToSelect == RuleOutcomeValueToSelectEnumStringType.HIGHEST) return applyHighestRule(inputValues, isDirectionalAttribute);
        return applyLowestRule(inputValues, isDirectionalAttribute);
    }

    private float applyHighestRule(float[] inputValues, boolean[] isDirectionalAttribute) {
        float outputValue  = Float.NaN;
        for (Map.Entry<String, Set<Rule>> entry : rules.entrySet()) {
            boolean allRulesApply = allRulesApply(entry.getValue(), inputValues, isDirectionalAttribute);
            if (allRulesApply) {
                Rule ruleWithOutcome = entry.getValue().iterator().next();
                // Starting from NaN means the first passing set always sets the value, and map
                // order cannot change the result.
                if (Float.isNaN(outputValue) || ruleWithOutcome.getRuleOutcome() > outputValue) {
                    outputValue = ruleWithOutcome.getRuleOutcome();
                }

            }
        }
        return outputValue;
    }

    private float applyLowestRule(float[] inputValues, boolean[] isDirectionalAttribute) {
        float outputValue  = Float.NaN;
        for (Map.Entry<String, Set<Rule>> entry : rules.entrySet()) {
            boolean allRulesApply = allRulesApply(entry.getValue(), inputValues, isDirectionalAttribute);
            if (allRulesApply) {
                Rule ruleWithOutcome = entry.getValue().iterator().next();
                if (Float.isNaN(outputValue) || ruleWithOutcome.getRuleOutcome() < outputValue) {
                    outputValue = ruleWithOutcome.getRuleOutcome();
                }

            }
        }
        return outputValue;
    }
}

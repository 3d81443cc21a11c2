/*
 * Evaluates groups of location-set rules against one array of values and returns the highest
 * outcome among the groups that match, or NaN when none match. A group matches only when every
 * rule in it matches. A single rule matches when enough of its selected values are above their
 * lower bounds.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.multipleLocationAttributes.hyfsrule;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.Box;

public class InputLocationSetsBasedRuleApplier {

  private final Map<String, Set<InputLocationSetsBasedRule>> rules;

  public InputLocationSetsBasedRuleApplier(Map<String, Set<InputLocationSetsBasedRule>> rules) {
    this.rules = rules;
  }

  /**
   * Returns false at the first rule that fails; otherwise every rule's box has been added to both
   * sets and the result is true. An empty set also yields true.
   */
  private static boolean rulesApply(Set<InputLocationSetsBasedRule> rules, float[] valuesToCheck) {
    Set<Box> appliedBoxes = new HashSet<>();
    Set<Box> boxesOfRules = new HashSet<>();
    for (InputLocationSetsBasedRule rule : rules) {
      boxesOfRules.add(new Box(rule.getAttributeId(), rule.getInputLocationSet()));
      if (!ruleApplies(valuesToCheck, rule, rule.getInputIndices())) {
        return false;
      }
      appliedBoxes.add(new Box(rule.getAttributeId(), rule.getInputLocationSet()));
    }
    return appliedBoxes.containsAll(boxesOfRules);
  }

  /**
   * Counts non-NaN values strictly above their bound. With bound 2, required count 2 and values 3,
   * NaN, 1, 5, the value 3 counts, NaN and 1 do not, and 5 reaches the count, so the result is
   * true. A required count of 0 or less is never reached, because the check follows the first
   * increment.
   */
  private static boolean ruleApplies(float[] valuesToCheck, InputLocationSetsBasedRule rule, int[] relEvtInputIndices) {
    float[] lowerBounds = rule.getLowerBounds();
    int numberOfTimeSeriesWithinBoundaries = rule.getNumberOfTimeSeriesWithinBoundaries();
    int numberTrueSoFar = 0;
    for (int i = 0; i < relEvtInputIndices.length; i++) {
      float valueToCheck = valuesToCheck[relEvtInputIndices[i]];
      if (!Float.isNaN(valueToCheck) && !(valueToCheck <= getLowerBound(lowerBounds, i))) {
        numberTrueSoFar++;
        if (numberTrueSoFar == numberOfTimeSeriesWithinBoundaries) {
          return true;
        }
      }
    }
    return false;
  }

  private static float getLowerBound(float[] lowerBounds, int index) {
    return lowerBounds.length == 1 ? lowerBounds[0] : lowerBounds[index];
  }

  /**
   * Only the outcome of whichever rule the group's iterator yields first is used. If groups with
   * outcomes 2 and 5 both match, the result is 5.
   */
  public float applyRule(float[] valuesToCheck) {
    float ruleOutcome = Float.NaN;
    for (Map.Entry<String, Set<InputLocationSetsBasedRule>> entry : rules.entrySet()) {
      if (rulesApply(entry.getValue(), valuesToCheck)) {
        InputLocationSetsBasedRule firstRule = entry.getValue().iterator().next();
        if (Float.isNaN(ruleOutcome) || firstRule.getRuleOutcome() > ruleOutcome) {
          ruleOutcome = firstRule.getRuleOutcome();
        }

      }
    }

    return ruleOutcome;
  }

}

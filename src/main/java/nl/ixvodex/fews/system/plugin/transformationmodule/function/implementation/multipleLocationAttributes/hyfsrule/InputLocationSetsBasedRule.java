/*
 * Holds the data of one location-set rule for InputLocationSetsBasedRuleApplier: the lower bounds,
 * the positions in the value array they apply to, how many of those values must exceed their
 * bound, and the outcome returned on a match.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.multipleLocationAttributes.hyfsrule;

import nl.ixvodex.fews.system.data.config.region.LocationSet;

public class InputLocationSetsBasedRule {
  /**
   * The applier uses a single-element array as the bound for every index; otherwise entry i pairs
   * with inputIndices[i].
   */
  private final float[] lowerBounds;
  private final int[] inputIndices;
  private final float ruleOutcome;
  private final String attributeId;
  //the input location set which this rule applies to
  private final LocationSet inputLocationSet;
  /**
   * The applier reports a match as soon as this many values are above their bounds.
   */
  private final int numberOfTimeSeriesWithinBoundaries;

  public InputLocationSetsBasedRule(float[] lowerBounds, int[] inputVariablesIndices, float ruleOutcome, String attributeId,
      LocationSet inputLocationSet, int numberOfTimeSeriesWithinBoundaries) {
    this.lowerBounds = lowerBounds;
    this.inputIndices = inputVariablesIndices;
    this.ruleOutcome = ruleOutcome;
    this.attributeId = attributeId;
    this.inputLocationSet = inputLocationSet;
    this.numberOfTimeSeriesWithinBoundaries = numberOfTimeSeriesWithinBoundaries;
  }

  public float[] getLowerBounds() {
    return lowerBounds;
  }

  public int[] getInputIndices() {
    return inputIndices;
  }

  public float getRuleOutcome() {
    return ruleOutcome;
  }

  public String getAttributeId() {
    return attributeId;
  }

  public LocationSet getInputLocationSet() {
    return inputLocationSet;
  }

  public int getNumberOfTimeSeriesWithinBoundaries() {
    return numberOfTimeSeriesWithinBoundaries;
  }

}

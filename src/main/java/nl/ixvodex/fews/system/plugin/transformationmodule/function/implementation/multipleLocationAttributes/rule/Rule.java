/*
 * Holds one immutable range condition on a single input value, together with the outcome that a
 * set of such conditions yields. RuleApplier reads these getters both to test inputs and to pick
 * an outcome.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.multipleLocationAttributes.rule;

public class Rule {
    /**
     * Either bound may be NaN. Every comparison with NaN in RuleApplier is false, so a NaN bound
     * leaves that side of the range open.
     */
    private final float lowerBound;
    private final float upperBound;
    /**
     * Index into both the inputValues and the isDirectionalAttribute arrays passed to RuleApplier.
     */
    private final int inputIndex;
    private final boolean upperBoundInclusive;
    private final boolean lowerBoundInclusive;


    private final float ruleOutcome;
    /**
     * Together with inputLocationId, this forms the key RuleApplier uses to group rules that stand
     * in for one another.
     */
    private final String attributeId;
    private final String inputLocationId;

    public Rule(float lowerBound, float upperBound, int inputIndex, boolean upperBoundInclusive, boolean lowerBoundInclusive, float ruleOutcome, String attributeId, String inputLocationId) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.inputIndex = inputIndex;
        this.upperBoundInclusive = upperBoundInclusive;
        this.lowerBoundInclusive = lowerBoundInclusive;
        this.ruleOutcome = ruleOutcome;
        this.attributeId = attributeId;
        this.inputLocationId = inputLocationId;
    }

    public float getLowerBound() {
        return lowerBound;
    }

    public float getUpperBound() {
        return upperBound;
    }

    public int getInputIndex() {
        return inputIndex;
    }

    public boolean isUpperBoundInclusive() {
        return upperBoundInclusive;
    }

    public boolean isLowerBoundInclusive() {
        return lowerBoundInclusive;
    }

    public float getRuleOutcome() {
        return ruleOutcome;
    }

    public String getAttributeId() {
        return attributeId;
    }

    public String getInputLocationId() {
        return inputLocationId;
    }

}

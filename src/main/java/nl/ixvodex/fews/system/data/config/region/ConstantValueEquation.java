/*
 * Evaluates to the fixed constant given at construction, exposes no inputs or coefficients, and
 * refuses every attempt to set one.
 */
package nl.ixvodex.fews.system.data.config.region;

public class ConstantValueEquation implements Equation {

    private float constant;

    public ConstantValueEquation(float constant) {
        this.constant = constant;
    }

    public float getValue() {
        return constant;
    }

    /**
     * Returns false for any id because the value never depends on an input.
     */
    public boolean setVariableValue(String variableId, float value) {
        return false;
    }

    public String[] getInputVariables() {
        return new String[0];
    }

    public String[] getCoefficients() {
        return new String[0];
    }

    public boolean setCoefficientValue(String coefficientId, float value) {
        return false;
    }

}

/*
 * Evaluates (input / a)^(1 / c) - b, the inverse of a power law. Coefficients are set at
 * construction or by name, and there is one input value.
 */
package nl.ixvodex.fews.system.data.config.region;

public class ReversePowerEquation implements Equation {
    private final String expression = "(input / a) ^ ( 1/ c) - b";
    private float a, b, c;
    private float input = 0;

    public ReversePowerEquation(float a, float b, float c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public float getValue() {
        // Example with a=2, b=1, c=2 and input 8: (8 / 2)^(1 / 2) - 1 = 1.
        return (float) (Math.pow((input / a), 1 / c) - b);
    }

    @Override
    public boolean setVariableValue(String variableId, float value) {
        // Any variable id is accepted and stored as the single input, so the call always reports
        // success.
        input = value;
        return true;
    }

    @Override
    public String[] getInputVariables() {
        return new String[]{"input"};
    }

    @Override
    public String[] getCoefficients() {
        return new String[]{"a", "b", "c"};
    }

    @Override
    public boolean setCoefficientValue(String coefficientId, float value) {
        // A null or unknown id returns false and leaves all coefficients unchanged.
        if (coefficientId == null) return false;
        if (coefficientId.equals("a")) a = value;
        else if (coefficientId.equals("b")) b = value;
        else if (coefficientId.equals("c")) c = value;
        else return false;
        return true;
    }

    @Override
    public String toString() {
        return expression;
    }
}

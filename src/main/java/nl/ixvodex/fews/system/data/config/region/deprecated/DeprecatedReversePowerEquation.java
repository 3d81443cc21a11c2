/*
 * Evaluates the inverse of a power rating formula, (input / a)^(1/c) - b, for its single input
 * variable. Its coefficients are fixed at construction and can be replaced by id; the rating-curve
 * builder pairs it, as the reverse piece, with each power equation.
 */
package nl.ixvodex.fews.system.data.config.region.deprecated;

@Deprecated
public final class DeprecatedReversePowerEquation implements DeprecatedEquation {

    private static final String EXPRESSION = "(input / a) ^ ( 1/ c) - b";
    private double a, b, c;
    private double input = 0;

    public DeprecatedReversePowerEquation(double a, double b, double c) {

        this.a = a;
        this.b = b;
        this.c = c;        
    }

    public double getValue() {
        // With a=2, b=0.5, c=2 and input 8, the result is (8/2)^(1/2) - 0.5 = 1.5. A negative
        // quotient with a fractional exponent gives NaN.
        return Math.pow(input / a, 1/c) - b;
    }

    public boolean setVariableValue(String id, double value) {
        // ignore id... can only be input
        input = value;
        return true;
    }

    public String[] getInputVariables() {
        return new String[] { "input" };
    }

    public String[] getCoefficients() {
        return new String[] { "a", "b", "c" };
    }

    public boolean setCoefficientValue(String id, double value) {
        // A null or unknown id returns false and leaves every coefficient unchanged.
        if (id == null)
            return false;
        if (id.equals("a"))
            a = value;
        else if (id.equals("b"))
            b = value;
        else if (id.equals("c"))
            c = value;
        else
            return false;

        return true;
    }

    public String toString() {
        // Returns the formula text, not the current coefficient values.
        return EXPRESSION;
    }
}

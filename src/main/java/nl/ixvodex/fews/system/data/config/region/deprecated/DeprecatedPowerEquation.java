/*
 * Evaluates a*(x+b)^c with Math.pow for one input x, which setVariableValue stores whatever name
 * is passed.
 */
package nl.ixvodex.fews.system.data.config.region.deprecated;

@Deprecated
public final class DeprecatedPowerEquation implements DeprecatedEquation {

    private final String inputVarName;
    private double a, b, c;
    private double input = 0;

    public DeprecatedPowerEquation(String inputVarName, double a, double b, double c) {
        this.inputVarName = inputVarName;
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override public double getValue() {
        return a * Math.pow(input + b, c);
    }

    @Override public boolean setVariableValue(String name, double input) {
        this.input = input;
        return true;
    }

    @Override public String[] getInputVariables() {
        return new String[]{inputVarName};
    }

    @Override public String[] getCoefficients() {
        return new String[]{"a", "b", "c"};
    }

    /**
     * Accepts only a, b or c; anything else, including null, returns false.
     */
    @Override public boolean setCoefficientValue(String name, double value) {
        if (name == null) {
            return false;
        }
        else if (name.equals("a")) {
            a = value;
        }
        else if (name.equals("b")) {
            b = value;
        }
        else if (name.equals("c")) {
            c = value;
        } else{
            return false;
        }
        return true;
    }

    @Override public String toString() {
        // Picks the shortest form for the coefficients: a=1 and c=1 gives a plain shift such as
        // h+2.0, a=1 and b=0 gives h^c, and a negative b supplies its own minus sign, so a=2,
        // b=-1, c=3 prints 2.0*(h-1.0)^3.0.
        if (a == 1 && c == 1) return inputVarName + (b >= 0 ? "+" : "") + b;
        if (a == 1 && b == 0) return inputVarName + "^" + c;
        if (b == 0) return a + "*" + inputVarName +"^" + c;
        if (b > 0) return a + "*(" + inputVarName + "+" + b +")^" + c;
        return a + "*(" + inputVarName + b +")^" + c;
    }

}

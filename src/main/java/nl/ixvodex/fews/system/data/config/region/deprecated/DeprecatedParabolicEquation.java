/*
 * Evaluates the quadratic a + b*x + c*x^2 for one input x; setVariableValue stores x whatever name
 * it is given, and the coefficients can be changed by name.
 */
package nl.ixvodex.fews.system.data.config.region.deprecated;

@Deprecated
public final class DeprecatedParabolicEquation implements DeprecatedEquation {

    private final String inputVarName;
    private double a, b, c;
    private double input = 0;

    public DeprecatedParabolicEquation(String inputVarName, double a, double b, double c) {
        this.inputVarName = inputVarName;
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override public double getValue() {
        return a + (input * b) + (input * input * c);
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
     * Only the exact names a, b and c are accepted; null or any other name returns false and
     * leaves the coefficients unchanged.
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

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(16);
        // Terms with a zero coefficient are left out, and a coefficient of 1 is not printed; with
        // a=1, b=0, c=2 and input h the result is 1.0+2.0*h^2, and with all three coefficients
        // zero it is an empty string.
        if (a != 0) {
            builder.append(a);
            if (b != 0 || c != 0) {
                builder.append('+');
            }
        }
        if (b != 0) {
            if (b != 1) {
                builder.append(b).append('*');
            }
            builder.append(inputVarName);
            if (c != 0) {
                builder.append('+');
            }
        }
        if (c != 0) {
            if (c != 1) {
                builder.append(c).append('*');
            }
            builder.append(inputVarName).append("^2");
        }
        return builder.toString();
    }

}

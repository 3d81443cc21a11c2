package nl.ixvodex.libx.jep;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;
import org.nfunk.jep.type.Complex;

/**
 * This class is the implementation of the min() function.
 * It accepts an unlimited number of parameters.
 */
public class Min extends PostfixMathCommand {
    /**
     * When true, a NaN first argument to min(double, double) is ignored.
     */
    private final boolean skipMissings;

    public Min(boolean skipMissings) {
        this.skipMissings = skipMissings;
        numberOfParameters = -1;
    }

    /**
     * Calculates the min of the parameters on the inStack.
     */
    public void run(Stack inStack) throws ParseException {
        // check whether the stack is null
        checkStack(inStack);

        // get the parameter from the inStack
        Object paramFirst = inStack.pop();

        // curNumberOfParameters is the argument count of this call. One value is already popped,
        // so n - 1 more follow.
        int n = curNumberOfParameters;
        for (int i = 1; i < n; i++) {
            Object param = inStack.pop();
            // note the order of objects
            paramFirst = min(param, paramFirst);
        }
        // push the result on the inStack
        inStack.push(paramFirst);
    }

    /**
     * Only two Numbers give a value; every combination with Complex, String or another type
     * throws.
     */
    public Object min(Object param1, Object param2) throws ParseException {
        if (param1 instanceof Complex) {
            if (param2 instanceof Complex) {
                return min((Complex) param1, (Complex) param2);
            } else if (param2 instanceof Number) {
                return min((Complex) param1, (Number) param2);
            }
        } else if (param1 instanceof Number) {
            if (param2 instanceof Complex) {
                return min((Complex) param2, (Number) param1);
            } else if (param2 instanceof Number) {
                return min((Number) param1, (Number) param2);
            }
        } else if (param1 instanceof String) {
            if (param2 instanceof String) {
                throw new ParseException("Invalid parameter type");
            }
        }
        throw new ParseException("Invalid parameter type");
    }

    /**
     * The result is always a Double, whatever Number subtypes come in.
     */
    public Double min(Number n1, Number n2) {
        return new Double(min(n1.doubleValue(), n2.doubleValue()));
    }

    public double min(double d1, double d2) {
        if (skipMissings) {
            if (Double.isNaN(d1))
                return d2;
        }
        // Math.min returns NaN if either value is NaN. Example: min(NaN, 3) gives 3 with
        // skipMissings and NaN without.
        return Math.min(d1, d2);
    }

    /**
     * Complex values are not supported.
     */
    public Complex min(Complex c1, Complex c2) throws ParseException {
        throw new ParseException("Invalid parameter type");
    }

    public Complex min(Complex c, Number n) throws ParseException {
        throw new ParseException("Invalid parameter type");
    }
}

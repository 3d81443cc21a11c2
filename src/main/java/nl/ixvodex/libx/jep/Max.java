package nl.ixvodex.libx.jep;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;
import org.nfunk.jep.type.Complex;

/**
 * Variadic maximum over plain numbers. With skipMissings a NaN operand is ignored, so max(NaN, 3)
 * is 3; without it the result is NaN.
 */
public class Max extends PostfixMathCommand {

    private final boolean skipMissings;

    public Max(boolean skipMissings) {
        this.skipMissings = skipMissings;
        // -1 tells JEP that any number of arguments is accepted.
        numberOfParameters = -1;
    }

    public void run(Stack stack) throws ParseException {
        checkStack(stack); // check the stack
        // Arguments come off the stack last-first; the fold order does not change the result.
        Object sum = stack.pop(); // get first parameter
        for (int i = 1; i < curNumberOfParameters; ++i) {
            Object param = stack.pop();
            sum = max(param, sum);
        }
        stack.push(sum);
    }

    public Object max(Object param1, Object param2) throws ParseException {

        if (param1 instanceof Complex) {
            if (param2 instanceof Complex) {
                return max((Complex) param1, (Complex) param2);
            }
            if (param2 instanceof Number) {
                return max((Complex) param1, (Number) param2);
            }
        } else if (param1 instanceof Number) {
            if (param2 instanceof Complex) {
                return max((Complex) param2, (Number) param1);
            }
            if (param2 instanceof Number) {
                return max((Number) param1, (Number) param2);
            }
        } else if (param1 instanceof String) {
            if (param2 instanceof String) {
                // A String pair throws here; every other unmatched pair throws below.
                throw new ParseException("Invalid parameter type");
            }
        }

        throw new ParseException("Invalid parameter type");
    }

    public Double max(Number d1, Number d2) {
        return new Double(max(d1.doubleValue(), d2.doubleValue()));
    }

    public double max(double d1, double d2) {
        // Two NaN operands still give NaN, because d2 is returned.
        if (skipMissings && Double.isNaN(d1)) {
            return d2;
        } else if (skipMissings && Double.isNaN(d2)) {
            return d1;
        } else {
            return Math.max(d1, d2);
        }
    }

    public Complex max(Complex c1, Complex c2) throws ParseException {
        throw new ParseException("Invalid parameter type");
    }

    public Complex max(Complex c, Number d) throws ParseException {
        throw new ParseException("Invalid parameter type");
    }
}

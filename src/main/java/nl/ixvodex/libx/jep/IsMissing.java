/*
 * Implements isMissing, which returns 1 for a missing argument (null or NaN) and 0 otherwise;
 * CommandUtils.run gets the first try, using the shared factory.
 */
package nl.ixvodex.libx.jep;

import java.util.Stack;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class IsMissing extends PostfixMathCommand {
    private final FloatArrayFactory floatArrayFactory;

    IsMissing(FloatArrayFactory floatArrayFactory) {
        numberOfParameters = 1;
        this.floatArrayFactory = floatArrayFactory;
    }

    public void run(Stack stack) throws ParseException {
        checkStack(stack);
        stack.push(calc(stack.pop()));
    }

    public Object calc(Object param) throws ParseException {
        final Object res = CommandUtils.run(OneArgFloatMathFunctions.ONE_FOR_NAN_ZERO_FOR_NON_NAN, param, floatArrayFactory);
        // A non-null result is final. Otherwise the scalar rules below apply: null gives 1, a
        // Number gives 1 only for NaN (NaN gives 1.0, 3 gives 0.0), and any other type throws.
        if (res != null)
            return res;

        if (param == null)
            return 1d;

        if (param instanceof Number) {
            final Number number = (Number) param;
            return Double.isNaN(number.doubleValue()) ? 1d : 0d;
        } else
            throw new ParseException("Invalid parameter type");
    }
}

/*
 * Computes log10 for the log function. The parameter goes first to CommandUtils.run with LOG10,
 * and a non-null result is used as is.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Logarithm;

public class LogarithmPlus extends Logarithm {
    private final FloatArrayFactory floatArrayFactory;

    LogarithmPlus(FloatArrayFactory floatArrayFactory) {
        this.floatArrayFactory = floatArrayFactory;
    }

    @Override
    public Object log(Object param) throws ParseException {
        final Object res = CommandUtils.run(OneArgFloatMathFunctions.LOG10, param, floatArrayFactory);
        if (res != null)
            return res;

        // Otherwise the parameter must be a Number: NaN is answered directly, and other values go
        // to JEP's Logarithm.
        if (Double.isNaN(((Number) param).doubleValue()))
            return Double.NaN;
        return super.log(param);
    }
}

/*
 * Computes the natural logarithm for ln. The parameter goes first to CommandUtils.run with LOG,
 * and a non-null result is used as is.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.NaturalLogarithm;

public class NaturalLogarithmPlus extends NaturalLogarithm {
    private final FloatArrayFactory floatArrayFactory;

    NaturalLogarithmPlus(FloatArrayFactory floatArrayFactory) {
        this.floatArrayFactory = floatArrayFactory;
    }

    @Override
    public Object ln(Object param) throws ParseException {
        final Object res = CommandUtils.run(OneArgFloatMathFunctions.LOG, param, floatArrayFactory);
        if (res != null)
            return res;

        // Otherwise the parameter must be a Number: NaN is answered directly, and other values go
        // to JEP's NaturalLogarithm.
        if (Double.isNaN(((Number) param).doubleValue()))
            return Double.NaN;
        return super.ln(param);
    }
}

/*
 * Extends Min so that each pairwise step of its run first tries CommandUtils.run with MIN_SKIP_NAN
 * or MIN, chosen by skipMissings. Only a null result falls back to Min's scalar rules, which throw
 * for Complex operands.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.TwoArgFloatMathFunction;
import nl.ixvodex.util.TwoArgFloatMathFunctions;

import org.nfunk.jep.ParseException;

public class MinPlus extends Min {
    private final TwoArgFloatMathFunction function;
    private final FloatArrayFactory floatArrayFactory;

    MinPlus(boolean skipMissings, FloatArrayFactory floatArrayFactory) {
        super(skipMissings);
        function = skipMissings ? TwoArgFloatMathFunctions.MIN_SKIP_NAN : TwoArgFloatMathFunctions.MIN;
        this.floatArrayFactory = floatArrayFactory;
    }

    @Override
    public Object min(Object param1, Object param2) throws ParseException {
        final Object res = CommandUtils.run(function, param1, param2, floatArrayFactory);
        if (res == null)
            return super.min(param1, param2);
        return res;
    }
}

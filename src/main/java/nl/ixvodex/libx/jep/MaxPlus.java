/*
 * Extends Max so that each pairwise step of its run first tries CommandUtils.run with MAX_SKIP_NAN
 * or MAX, chosen by skipMissings. Only a null result falls back to Max's scalar rules, which throw
 * for Complex operands.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.TwoArgFloatMathFunction;
import nl.ixvodex.util.TwoArgFloatMathFunctions;

import org.nfunk.jep.ParseException;

public class MaxPlus extends Max {
    private final TwoArgFloatMathFunction function;
    private final FloatArrayFactory floatArrayFactory;

    MaxPlus(boolean skipMissings, FloatArrayFactory floatArrayFactory) {
        super(skipMissings);
        function = skipMissings ? TwoArgFloatMathFunctions.MAX_SKIP_NAN : TwoArgFloatMathFunctions.MAX;
        this.floatArrayFactory = floatArrayFactory;
    }

    @Override
    public Object max(Object param1, Object param2) throws ParseException {
        final Object res = CommandUtils.run(function, param1, param2, floatArrayFactory);
        if (res == null)
            return super.max(param1, param2);
        return res;
    }
}

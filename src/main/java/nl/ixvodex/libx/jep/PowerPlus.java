/*
 * Backs both the ^ operator and the pow function, as separate instances sharing the parser's
 * factory. CommandUtils.run with POW gets the first try, and a null result falls back to
 * Power.power.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.TwoArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Power;

public class PowerPlus extends Power {
    private final FloatArrayFactory floatArrayFactory;

    PowerPlus(FloatArrayFactory floatArrayFactory) {
        this.floatArrayFactory = floatArrayFactory;
    }

    @Override
    public Object power(Object param1, Object param2) throws ParseException {
        final Object res = CommandUtils.run(TwoArgFloatMathFunctions.POW, param1, param2, floatArrayFactory);
        if (res == null)
            return super.power(param1, param2);
        return res;
    }
}

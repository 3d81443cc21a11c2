/*
 * Extends JEP's hyperbolic tangent. Operands that CommandUtils.run handles with TANH and the float
 * array factory get that result. When it returns null, the stock tanh is used instead.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.TanH;

public class TanHPlus extends TanH {
    private final FloatArrayFactory floatArrayFactory;

    TanHPlus(FloatArrayFactory floatArrayFactory) {
        this.floatArrayFactory = floatArrayFactory;
    }

    public Object tanh(Object param1) throws ParseException {
        Object r = CommandUtils.run(OneArgFloatMathFunctions.TANH, param1, floatArrayFactory);
        if (r == null) return super.tanh(param1);
        return r;
    }
}

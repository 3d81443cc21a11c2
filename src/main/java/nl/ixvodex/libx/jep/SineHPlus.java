/*
 * Extends JEP's hyperbolic sine. Operands that CommandUtils.run handles with SINH and the float
 * array factory get that result. When it returns null, the stock sinh is used instead.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.SineH;

public class SineHPlus extends SineH {
    private final FloatArrayFactory floatArrayFactory;

    SineHPlus(FloatArrayFactory floatArrayFactory) {
        this.floatArrayFactory = floatArrayFactory;
    }

    public Object sinh(Object param1) throws ParseException {
        Object r = CommandUtils.run(OneArgFloatMathFunctions.SINH, param1, floatArrayFactory);
        if (r == null) return super.sinh(param1);
        return r;
    }
}

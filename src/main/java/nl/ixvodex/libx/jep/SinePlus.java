/*
 * Extends JEP's sine. Operands that CommandUtils.run handles with SIN and the float array factory
 * get that result. When it returns null, the operand falls back to the stock sin.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Sine;

public class SinePlus extends Sine {
    private final FloatArrayFactory floatArrayFactory;

    SinePlus(FloatArrayFactory floatArrayFactory) {
        this.floatArrayFactory = floatArrayFactory;
    }

    public Object sin(Object param1) throws ParseException {
        Object r = CommandUtils.run(OneArgFloatMathFunctions.SIN, param1, floatArrayFactory);
        if (r == null) return super.sin(param1);
        return r;
    }
}

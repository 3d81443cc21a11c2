/*
 * Extends JEP's unary minus. Operands that CommandUtils.run handles with UMIN and the float array
 * factory get that result. When it returns null, the stock umin is used instead.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.UMinus;

public class UMinusPlus extends UMinus {
    private final FloatArrayFactory floatArrayFactory;

    UMinusPlus(FloatArrayFactory floatArrayFactory) {
        this.floatArrayFactory = floatArrayFactory;
    }

    public Object umin(Object param1) throws ParseException {
        Object r = CommandUtils.run(OneArgFloatMathFunctions.UMIN, param1, floatArrayFactory);
        if (r == null) return super.umin(param1);
        return r;
    }
}

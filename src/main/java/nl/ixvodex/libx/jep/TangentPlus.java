/*
 * Extends JEP's tangent. Operands that CommandUtils.run handles with TAN and the float array
 * factory get that result. When it returns null, the operand falls back to the stock tan.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Tangent;

public class TangentPlus extends Tangent {
    private final FloatArrayFactory floatArrayFactory;

    TangentPlus(FloatArrayFactory floatArrayFactory) {
        this.floatArrayFactory = floatArrayFactory;
    }

    public Object tan(Object param1) throws ParseException {
        Object r = CommandUtils.run(OneArgFloatMathFunctions.TAN, param1, floatArrayFactory);
        if (r == null) return super.tan(param1);
        return r;
    }
}

/*
 * Extends JEP's subtraction so that lvalue minus rvalue is first tried with CommandUtils.run,
 * SUBTRACT and the float array factory. When that returns null, both operands go to the stock sub.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.TwoArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Subtract;

public class SubtractPlus extends Subtract {
    private final FloatArrayFactory floatArrayFactory;

    SubtractPlus(FloatArrayFactory floatArrayFactory) {
        this.floatArrayFactory = floatArrayFactory;
    }
    public Object sub(Object lvalue, Object rvalue) throws ParseException {
        Object r = CommandUtils.run(TwoArgFloatMathFunctions.SUBTRACT, lvalue, rvalue, floatArrayFactory);
        if (r == null) return super.sub(lvalue, rvalue);
        return r;
    }
}

/*
 * Extends JEP's square root, first trying CommandUtils.run with SQRT and the float array factory,
 * then the stock sqrt.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.SquareRoot;

public class SquareRootPlus extends SquareRoot {
    private final FloatArrayFactory floatArrayFactory;

    SquareRootPlus(FloatArrayFactory floatArrayFactory) {
        this.floatArrayFactory = floatArrayFactory;
    }

    public Object sqrt(Object param1) throws ParseException {
        Object r = CommandUtils.run(OneArgFloatMathFunctions.SQRT, param1, floatArrayFactory);
        if (r != null) return r;
        // When run returns null, the operand is cast to Number, and a NaN yields NaN directly
        // without reaching the stock sqrt.
        if (Double.isNaN(((Number) param1).doubleValue())) return Double.NaN;
        return super.sqrt(param1);
    }
}

/*
 * Extends JEP's Multiply so that each product is first tried by CommandUtils.run with MULTIPLY and
 * the shared factory. A null result passes both operands unchanged to Multiply.mul.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.TwoArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Multiply;

public class MultiplyPlus extends Multiply {
    private final FloatArrayFactory floatArrayFactory;

    MultiplyPlus(FloatArrayFactory floatArrayFactory) {
        this.floatArrayFactory = floatArrayFactory;
    }

    @Override
    public Object mul(Object param1, Object param2) throws ParseException {
        final Object res = CommandUtils.run(TwoArgFloatMathFunctions.MULTIPLY, param1, param2, floatArrayFactory);
        if (res == null)
            return super.mul(param1, param2);
        return res;
    }
}

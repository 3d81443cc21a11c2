/*
 * Hyperbolic tangent: tries CommandUtils.run with TANH first, and falls back to JEP's TanH when
 * that returns null.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.TanH;

public class TanHPlus extends TanH {

    @Override
    public Object tanh( Object a ) throws ParseException {
        Object res = CommandUtils.run(OneArgFloatMathFunctions.TANH, a);
        if (res == null) return super.tanh(a);
        return res;
    }
}

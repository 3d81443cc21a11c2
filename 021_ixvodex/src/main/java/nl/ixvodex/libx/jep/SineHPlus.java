/*
 * Hyperbolic sine: tries CommandUtils.run with SINH first, and falls back to JEP's SineH when that
 * returns null.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.SineH;

public class SineHPlus extends SineH {

    @Override
    public Object sinh( Object a ) throws ParseException {
        Object res = CommandUtils.run(OneArgFloatMathFunctions.SINH, a);
        if (res == null) return super.sinh(a);
        return res;
    }
}

/*
 * Unary minus: tries CommandUtils.run with UMIN first, and falls back to JEP's UMinus when that
 * returns null.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.UMinus;

public class UMinusPlus extends UMinus {

    @Override
    public Object umin(Object a) throws ParseException {
        Object res = CommandUtils.run(OneArgFloatMathFunctions.UMIN, a);
        if (res == null) return super.umin(a);
        return res;
    }
}

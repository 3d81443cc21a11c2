/*
 * Tangent: tries CommandUtils.run with TAN first, and falls back to JEP's Tangent when that
 * returns null.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Tangent;

public class TangentPlus extends Tangent {

    @Override
    public Object tan( Object a ) throws ParseException {
        Object res = CommandUtils.run(OneArgFloatMathFunctions.TAN, a);
        if (res == null) return super.tan(a);
        return res;
    }

}

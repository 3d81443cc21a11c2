/*
 * Sine: tries CommandUtils.run with SIN first, and falls back to JEP's Sine when that returns
 * null.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Sine;

public class SinePlus extends Sine {

    @Override
    public Object sin( Object a ) throws ParseException {
        Object res = CommandUtils.run(OneArgFloatMathFunctions.SIN, a);
        if (res == null) return super.sin(a);
        return res;
    }

}

/*
 * Square root that tries CommandUtils.run with SQRT first, returns NaN for a NaN number, and
 * otherwise defers to JEP's SquareRoot.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.SquareRoot;

public class SquareRootPlus extends SquareRoot {

    @Override
    public Object sqrt(Object a) throws ParseException {
        Object res = CommandUtils.run(OneArgFloatMathFunctions.SQRT, a);
        if (res != null) return res;
        if (Double.isNaN(((Number) a).doubleValue())) return Double.NaN;
        return super.sqrt(a);
    }
}

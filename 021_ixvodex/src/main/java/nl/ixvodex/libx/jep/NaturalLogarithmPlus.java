/*
 * Natural logarithm that tries CommandUtils.run with LOG first, returns NaN for a NaN number, and
 * otherwise defers to JEP's NaturalLogarithm.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.NaturalLogarithm;

public class NaturalLogarithmPlus extends NaturalLogarithm {

    @Override
    public Object ln(Object a) throws ParseException {
        Object res = CommandUtils.run(OneArgFloatMathFunctions.LOG, a);
        if (res != null) return res;
        if (Double.isNaN(((Number) a).doubleValue())) return Double.NaN;
        return super.ln(a);
    }

}

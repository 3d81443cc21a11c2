/*
 * Base-10 logarithm that tries CommandUtils.run with LOG10 first, returns NaN for a NaN number,
 * and otherwise defers to JEP's Logarithm.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Logarithm;

public class LogarithmPlus extends Logarithm {

    @Override
    public Object log(Object a) throws ParseException {
        Object res = CommandUtils.run(OneArgFloatMathFunctions.LOG10, a);
        if (res != null) return res;
        if (Double.isNaN(((Number) a).doubleValue())) return Double.NaN;
        return super.log(a);
    }

}

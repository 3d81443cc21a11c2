/*
 * Power for both ^ and pow(): tries CommandUtils.run with POW, and falls back to JEP's Power when
 * that returns null.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.TwoArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Power;

public class PowerPlus extends Power {

    @Override
    public Object power(Object a, Object b) throws ParseException {
        Object res = CommandUtils.run(TwoArgFloatMathFunctions.POW, a, b);
        if (res == null) return super.power(a, b);
        return res;
    }

}

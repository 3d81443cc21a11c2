/*
 * Subtraction for the - operator: CommandUtils.run with SUBTRACT gets the first try, and JEP's
 * Subtract handles the operands when it returns null.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.TwoArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Subtract;

public class SubtractPlus extends Subtract {

    @Override
    public Object sub(Object a, Object b) throws ParseException {
        Object res = CommandUtils.run(TwoArgFloatMathFunctions.SUBTRACT, a, b);
        if (res == null) return super.sub(a, b);
        return res;
    }

}

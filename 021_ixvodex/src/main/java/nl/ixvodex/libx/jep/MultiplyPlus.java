/*
 * Multiplication for the * operator: CommandUtils.run with MULTIPLY gets the first try, and JEP's
 * Multiply handles the operands when it returns null.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.TwoArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Multiply;

public class MultiplyPlus extends Multiply {

    @Override
    public Object mul(Object a, Object b) throws ParseException {
        Object res = CommandUtils.run(TwoArgFloatMathFunctions.MULTIPLY, a, b);
        if (res == null) return super.mul(a, b);
        return res;
    }

}

/*
 * JEP max command whose pairwise step first tries CommandUtils.run with a max function chosen by
 * skipMissings, falling back to the parent Max when that returns null.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.TwoArgFloatMathFunction;
import nl.ixvodex.util.TwoArgFloatMathFunctions;

import org.nfunk.jep.ParseException;

public class MaxPlus extends Max {
    private final TwoArgFloatMathFunction function;

    public MaxPlus(boolean skipMissings) {
        super(skipMissings);
        // The flag both configures the parent Max and picks MAX_SKIP_NAN over MAX for the first
        // attempt.
        this.function = skipMissings ? TwoArgFloatMathFunctions.MAX_SKIP_NAN : TwoArgFloatMathFunctions.MAX;
    }

    @Override public Object max(Object a, Object b) throws ParseException {
        Object res = CommandUtils.run(function, a, b);
        if (res == null) return super.max(a, b);
        return res;
    }
}

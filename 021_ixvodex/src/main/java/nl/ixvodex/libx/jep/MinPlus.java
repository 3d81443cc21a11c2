/*
 * JEP min command whose pairwise step first tries CommandUtils.run with a min function chosen by
 * skipMissings, falling back to the parent Min when that returns null.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.TwoArgFloatMathFunction;
import nl.ixvodex.util.TwoArgFloatMathFunctions;

import org.nfunk.jep.ParseException;

public class MinPlus extends Min {
    private final TwoArgFloatMathFunction function;

    public MinPlus(boolean skipMissings) {
        super(skipMissings);
        // The flag both configures the parent Min and picks MIN_SKIP_NAN over MIN for the first
        // attempt.
        this.function = skipMissings ? TwoArgFloatMathFunctions.MIN_SKIP_NAN : TwoArgFloatMathFunctions.MIN;
    }

    @Override public Object min(Object a, Object b) throws ParseException {
        Object res = CommandUtils.run(function, a, b);
        if (res == null) return super.min(a, b);
        return res;
    }
}

/*
 * Divides float arrays and TimeSeriesArray values, with each other's kind or with a number,
 * through CommandUtils using TwoArgFloatMathFunctions.DIVIDE; when neither operand is an array or
 * series, the inherited Divide computes the quotient.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.TwoArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Divide;

public class DividePlus extends Divide {
  private final FloatArrayFactory floatArrayFactory;

  DividePlus(FloatArrayFactory floatArrayFactory) {
    this.floatArrayFactory = floatArrayFactory;
  }

  public Object div (Object x1, Object x2) throws ParseException {
    final Object res = CommandUtils.run(TwoArgFloatMathFunctions.DIVIDE, x1, x2, floatArrayFactory);
    return res == null ? super.div(x1, x2) : res;
  }

}

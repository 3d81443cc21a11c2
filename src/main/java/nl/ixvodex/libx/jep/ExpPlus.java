/*
 * Computes exp element-wise for float arrays and TimeSeriesArray values using CommandUtils, and
 * otherwise falls back to the inherited Exp implementation, which receives any argument
 * CommandUtils answers with null.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Exp;

public class ExpPlus extends Exp {

  private final FloatArrayFactory floatArrayFactory;

  ExpPlus(FloatArrayFactory floatArrayFactory) {
    this.floatArrayFactory = floatArrayFactory;
  }

  public Object exp(Object x) throws ParseException {

    final Object res = CommandUtils.run(OneArgFloatMathFunctions.EXP, x, floatArrayFactory);
    return res == null ? super.exp(x) : res;
  }
}

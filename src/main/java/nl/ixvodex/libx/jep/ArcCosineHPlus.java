/*
 * Lets JEP's acosh accept float arrays and TimeSeriesArray values by running
 * OneArgFloatMathFunctions.ACOSH through CommandUtils; for any other argument CommandUtils returns
 * null and the inherited acosh computes the result.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.ArcCosineH;

public class ArcCosineHPlus extends ArcCosineH {

  private final FloatArrayFactory floatArrayFactory;

  ArcCosineHPlus(FloatArrayFactory floatArrayFactory) {
    this.floatArrayFactory = floatArrayFactory;
  }

  public Object acosh(Object x) throws ParseException {
    final Object res = CommandUtils.run(OneArgFloatMathFunctions.ACOSH, x, floatArrayFactory);
    return res == null ? super.acosh(x) : res;
  }

}

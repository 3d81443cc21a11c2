/*
 * Routes asinh of a float array or TimeSeriesArray through CommandUtils with
 * OneArgFloatMathFunctions.ASINH; a null answer, given for every other argument type, hands the
 * call to the inherited ArcSineH.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.ArcSineH;

public class ArcSineHPlus extends ArcSineH {
  private final FloatArrayFactory floatArrayFactory;

  ArcSineHPlus(FloatArrayFactory floatArrayFactory) {
    this.floatArrayFactory = floatArrayFactory;
  }

  public Object asinh(Object x) throws ParseException {
    final Object res = CommandUtils.run(OneArgFloatMathFunctions.ASINH, x, floatArrayFactory);
    return res == null ? super.asinh(x) : res;
  }

}

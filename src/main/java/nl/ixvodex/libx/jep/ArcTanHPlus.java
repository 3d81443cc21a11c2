/*
 * Handles atanh of float arrays and TimeSeriesArray values through CommandUtils with
 * OneArgFloatMathFunctions.ATANH, and passes other arguments, for which CommandUtils returns null,
 * to the inherited ArcTanH.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.ArcTanH;

public class ArcTanHPlus extends ArcTanH{

  private final FloatArrayFactory floatArrayFactory;

  public ArcTanHPlus(FloatArrayFactory floatArrayFactory) {
    this.floatArrayFactory = floatArrayFactory;
  }

  public Object atanh(Object x) throws ParseException {
    final Object res = CommandUtils.run(OneArgFloatMathFunctions.ATANH, x, floatArrayFactory);
    return res == null ? super.atanh(x) : res;
  }
}

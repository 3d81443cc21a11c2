/*
 * Adds float array and TimeSeriesArray support to asin by trying CommandUtils first and using the
 * inherited ArcSine code whenever CommandUtils returns null.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.ArcSine;

public class ArcSinePlus extends ArcSine{
  private final FloatArrayFactory floatArrayFactory;

  ArcSinePlus(FloatArrayFactory floatArrayFactory) {
    this.floatArrayFactory = floatArrayFactory;
  }

  public Object asin(Object x) throws ParseException {
    final Object res = CommandUtils.run(OneArgFloatMathFunctions.ASIN, x, floatArrayFactory);
    return res == null ? super.asin(x) : res;
  }

}

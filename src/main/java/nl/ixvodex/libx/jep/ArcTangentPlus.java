/*
 * Tries CommandUtils with OneArgFloatMathFunctions.ATAN so float arrays and TimeSeriesArray values
 * are handled, and delegates to the inherited ArcTangent when that yields null for other argument
 * types.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.ArcTangent;

public class ArcTangentPlus extends ArcTangent {
  private final FloatArrayFactory floatArrayFactory;

  ArcTangentPlus(FloatArrayFactory floatArrayFactory) {
    this.floatArrayFactory = floatArrayFactory;
  }

  public Object atan(Object x) throws ParseException {
    final Object res = CommandUtils.run(OneArgFloatMathFunctions.ATAN, x, floatArrayFactory);
    return res == null ? super.atan(x) : res;
  }

}

/*
 * Computes acos element-wise for float arrays and TimeSeriesArray values via CommandUtils, falling
 * back to the inherited ArcCosine implementation when CommandUtils returns null for other argument
 * types.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.ArcCosine;

public class ArcCosinePlus extends ArcCosine {
  private final FloatArrayFactory floatArrayFactory;

  ArcCosinePlus(FloatArrayFactory floatArrayFactory) {
    this.floatArrayFactory = floatArrayFactory;
  }

  public Object acos(Object x) throws ParseException {
    final Object res = CommandUtils.run(OneArgFloatMathFunctions.ACOS, x, floatArrayFactory);
    return res == null ? super.acos(x) : res;
  }

}

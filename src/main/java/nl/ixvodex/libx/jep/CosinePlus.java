/*
 * Gives cos float array and TimeSeriesArray support via CommandUtils with
 * OneArgFloatMathFunctions.COS, using the inherited Cosine code whenever CommandUtils returns
 * null.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Cosine;

public class CosinePlus extends Cosine {

  private final FloatArrayFactory floatArrayFactory;

  CosinePlus(FloatArrayFactory floatArrayFactory) {
    this.floatArrayFactory = floatArrayFactory;
  }

  public Object cos(Object x) throws ParseException {
    final Object res = CommandUtils.run(OneArgFloatMathFunctions.COS, x, floatArrayFactory);
    return res == null ? super.cos(x) : res;
  }

}

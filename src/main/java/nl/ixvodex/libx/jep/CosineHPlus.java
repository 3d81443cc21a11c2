/*
 * Extends CosineH so cosh works on float arrays and TimeSeriesArray values through CommandUtils;
 * when CommandUtils returns null the argument is of another type and the inherited cosh handles
 * it.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.CosineH;

public class CosineHPlus extends CosineH {
  private final FloatArrayFactory floatArrayFactory;

  CosineHPlus(FloatArrayFactory floatArrayFactory) {
    this.floatArrayFactory = floatArrayFactory;
  }

  public Object cosh(Object x) throws ParseException {
    final Object res = CommandUtils.run(OneArgFloatMathFunctions.COSH, x, floatArrayFactory);
    return res == null ? super.cosh(x) : res;
  }

}

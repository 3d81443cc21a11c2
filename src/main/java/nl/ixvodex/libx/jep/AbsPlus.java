/*
 * Extends JEP's abs so float arrays and TimeSeriesArray values are handled element-wise through
 * CommandUtils; any other argument, for which CommandUtils returns null, goes to the inherited
 * Abs.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Abs;

public class AbsPlus extends Abs {

  private final FloatArrayFactory floatArrayFactory;

  public AbsPlus(FloatArrayFactory floatArrayFactory) {
    this.floatArrayFactory = floatArrayFactory;
  }

  public Object abs(Object x) throws ParseException {
    final Object res = CommandUtils.run(OneArgFloatMathFunctions.ABS, x, floatArrayFactory);
    return res == null ? super.abs(x) : res;
  }
}

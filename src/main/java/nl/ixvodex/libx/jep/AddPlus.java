package nl.ixvodex.libx.jep;

import nl.ixvodex.util.TwoArgFloatMathFunction;
import nl.ixvodex.util.TwoArgFloatMathFunctions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Add;

/**
 * Add implementation skipping NaNs or not, depending on the constructor parameter.
 */
public class AddPlus extends Add {

  /**
   * Function to handle float arrays and TimeSeriesArray's
   */
  private final TwoArgFloatMathFunction function;
  private final FloatArrayFactory floatArrayFactory;
  private final boolean skipMissings;


  AddPlus(boolean skipMissings, FloatArrayFactory floatArrayFactory) {
    this.skipMissings = skipMissings;
    // skipMissings picks the NaN-skipping variant, so array and time series adds follow the same
    // rule as add(double, double).
    function = skipMissings ? TwoArgFloatMathFunctions.ADD_SKIP_NAN : TwoArgFloatMathFunctions.ADD;
    this.floatArrayFactory = floatArrayFactory;
  }

  /**
   * Method to add two objects
   */
  public Object add(Object param1, Object param2) throws ParseException {
    final Object res = CommandUtils.run(function, param1, param2, floatArrayFactory);
    // A null result means neither operand is an array or time series, so JEP's own Add handles it.
    return res == null ? super.add(param1, param2) : res;
  }

  /**
   * Method to add two numbers
   */
  public Double add(Number x1, Number x2) {
    return new Double(add(x1.doubleValue(), x2.doubleValue()));
  }

  /**
   * Method to add two doubles, returning the second value when the first is NaN if so desired by the constructor.
   */
  public double add(double x1, double x2) {
    // Only a NaN first operand is skipped: add(NaN, 2) is 2, but add(2, NaN) is NaN.
    if (skipMissings && Double.isNaN(x1))
      return x2;
    return x1 + x2;
  }

}

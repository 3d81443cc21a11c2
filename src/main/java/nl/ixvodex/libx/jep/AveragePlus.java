/*
 * Computes the average of its arguments by letting the inherited add sum the stack operands, then
 * dividing that sum by curNumberOfParameters and pushing the quotient back.
 */
package nl.ixvodex.libx.jep;

import java.util.Stack;

import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.type.Complex;

public class AveragePlus extends AddPlus {

  private final FloatArrayFactory floatArrayFactory;

  public AveragePlus(FloatArrayFactory floatArrayFactory) {
    super(false, floatArrayFactory);
    this.floatArrayFactory = floatArrayFactory;
  }

  /**
   * Method for performing the operation
   */
  public void run(Stack inStack) throws ParseException {
    super.run(inStack); // sums the input parameters
    // Example: avg(2, 4, 6) leaves the sum 12 on the stack; with curNumberOfParameters 3 the
    // popped sum becomes 4.0.
    inStack.push(avg(inStack.pop()));
  }

  /**
   * Divide the object by the number of parameters the add function was called with (curNumberOfParameters)
   */
  private Object avg(final Object sum) throws ParseException {
    if (sum instanceof Number) {
      return new Double(((Number) sum).doubleValue() / curNumberOfParameters);
    }
    if (sum instanceof Complex) {
      Complex c = (Complex) sum;
      return new Complex(c.re() / curNumberOfParameters, c.im() / curNumberOfParameters);
    }
    // Anything that is neither Number nor Complex is expected to be a TimeSeriesArray, divided
    // through CommandUtils by the parameter count passed as a Float.
    assert sum instanceof TimeSeriesArray;
    Object res = CommandUtils.run(TwoArgFloatMathFunctions.DIVIDE, sum, new Float(curNumberOfParameters), floatArrayFactory);
    assert res != null;
    return res;
  }


}

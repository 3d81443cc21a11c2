/*
 * Evaluates JEP's comparison operators on numbers, float arrays, TimeSeriesArray values and other
 * objects, choosing by operand types. Scalar comparisons yield 1.0 for true, 0.0 for false and NaN
 * when a NaN operand makes an ordering undefined; array and series operands are passed to the
 * supplied function through CommandUtils and their result is pushed as returned. Objects that are
 * not numbers, arrays or series support only equality and inequality.
 */
package nl.ixvodex.libx.jep;

import java.util.Stack;

import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TwoArgFloatMathFunction;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Comparative;

/**
 * Comparative implementation that also handles float arrays and TimeSeriesArray's.
 * Ids: 0 less than, 1 greater than, 2 less than or equal, 3 greater than or equal, 4 not equal, 5 equal.
 */
public class ComparativePlus extends Comparative {

  /**
   * Operator id, kept here because the switch statements below choose the comparison by it.
   */
  private final int id;

  /**
   * Function to handle float arrays and TimeSeriesArray's
   */
  private final TwoArgFloatMathFunction function;
  private final FloatArrayFactory floatArrayFactory;


  /**
   * Constructor
   */
  ComparativePlus(int id, TwoArgFloatMathFunction function, FloatArrayFactory floatArrayFactory) {
    super(id);
    this.id = id;
    this.function = function;
    this.floatArrayFactory = floatArrayFactory;
  }

  /**
   * Method for performing the comparison operation
   */
  public void run(Stack stack) throws ParseException {
    checkStack(stack); // check the stack

    // Compare the two objects
    final Object obj1 = stack.pop();
    // The right operand is on top of the stack, so it is popped first.
    final Object obj0 = stack.pop();

    final Object res = run(obj0, obj1);
    // A null result means a NaN made the comparison undefined, and it becomes Double.NaN.
    if (res == null)
      stack.push(Double.NaN);
    else if (res instanceof Boolean)
      stack.push((Boolean) res ? 1d : 0d);
    else
      stack.push(res);
  }

  /**
   * Order matters: same-type Float or Double pairs keep their precision, a Float with a Double is
   * compared as float, integer types as long, and other Number mixes such as Integer with Double
   * as double. Example: 0.1f versus 0.1d narrows the Double to 0.1f, so id 5 yields 1.0.
   */
  private Object run(Object obj0, Object obj1) throws ParseException {
    // Check for Float
    if (obj0 instanceof Float && obj1 instanceof Float)
      return runFloat((Float) obj0, (Float) obj1);

    // Check for Double
    if (obj0 instanceof Double && obj1 instanceof Double)
      return runDouble((Double) obj0, (Double) obj1);

    // Check for Float, Double
    if (isFloating(obj0) && isFloating(obj1))
      return runFloat(((Number) obj0).floatValue(), ((Number) obj1).floatValue());

    // Check for Integer Types
    if (isInteger(obj0) && isInteger(obj1))
      return runInteger(((Number) obj0).longValue(), ((Number) obj1).longValue());

    // Check for other Number type
    if (obj0 instanceof Number && obj1 instanceof Number)
      return runDouble(((Number) obj0).doubleValue(), ((Number) obj1).doubleValue());

    // Float arrays and time series arrays
    if (obj0 instanceof TimeSeriesArray || obj0 instanceof float[] || obj1 instanceof TimeSeriesArray || obj1 instanceof float[])
      return CommandUtils.run(function, obj0, obj1, floatArrayFactory);

    // Other objects can only be tested for (in)equality
    if (id == 5)
      return ObjectUtils.equals(obj0, obj1);
    if (id == 4)
      return !ObjectUtils.equals(obj0, obj1);

    // Reached for any id other than 4 or 5 when the operands are neither numbers, arrays nor
    // series.
    throw new ParseException(id + " not defined for object of type " + obj0.getClass().getName() + " and " + obj1.getClass().getName());
  }

  private static boolean isFloating(Object o) {
    return o instanceof Float || o instanceof Double;
  }

  private static boolean isInteger(Object o) {
    return o instanceof Number && !isFloating(o);
  }

  /**
   * Two NaNs count as equal, so id 5 gives true and id 4 false; any other NaN case returns null,
   * so NaN < 1 ends up pushed as NaN.
   */
  private Boolean runDouble(double left, double right) {
    final boolean lnan = Double.isNaN(left);
    final boolean rnan = Double.isNaN(right);
    if (lnan && rnan) {
      if (id == 5) return true;
      if (id == 4) return false;
    }

    if (lnan) return null;
    if (rnan) return null;

    switch (id) {
      case 0:
        return left < right;
      case 1:
        return left > right;
      case 2:
        return left <= right;
      case 3:
        return left >= right;
      case 4:
        return left != right;
      case 5:
        return left == right;
    }
    // Ids outside 0 to 5 throw here instead of returning.
    throw new RuntimeException("missing switch");
  }

  private Boolean runFloat(float left, float right) {
    final boolean lnan = Float.isNaN(left);
    final boolean rnan = Float.isNaN(right);
    if (lnan && rnan) {
      if (id == 5) return true;
      if (id == 4) return false;
    }

    if (lnan) return null;
    if (rnan) return null;

    switch (id) {
      case 0:
        return left < right;
      case 1:
        return left > right;
      case 2:
        return left <= right;
      case 3:
        return left >= right;
      case 4:
        return left != right;
      case 5:
        return left == right;
    }
    throw new RuntimeException("missing switch");
  }

  /**
   * Long values cannot be NaN, so no null result is possible here.
   */
  private Boolean runInteger(long left, long right) {
    switch (id) {
      case 0:
        return left < right;
      case 1:
        return left > right;
      case 2:
        return left <= right;
      case 3:
        return left >= right;
      case 4:
        return left != right;
      case 5:
        return left == right;
    }
    throw new RuntimeException("missing switch");
  }

}

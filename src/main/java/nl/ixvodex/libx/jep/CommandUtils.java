/*
 * Applies a float math function to float arrays or TimeSeriesArray values on behalf of the JEP
 * function classes, returning null when no operand is of either type so the caller can fall back
 * to its inherited scalar code. Array results come from the FloatArrayFactory, so their storage
 * may be reused after the factory is reset. TimeSeriesArray results are written into an array
 * whose header is JepPlus.WORK_ARRAY, taking a subArray first when the input has another header.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.OneArgFloatMathFunction;
import nl.ixvodex.util.TwoArgFloatMathFunction;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.nfunk.jep.ParseException;

/**
 * Utility class that contains miscellaneous methods for the JEP function
 * classes to run an operations on common types like float arrays and TimeSeriesArray's.
 */
public class CommandUtils {

  private CommandUtils() {
  }

  /**
   * Output length equals the input length; for a TimeSeriesArray the function reads from and
   * writes to the same array.
   */
  public static Object run(OneArgFloatMathFunction function, Object obj0, FloatArrayFactory floatArrayFactory) {
    if (obj0 instanceof float[]) {
      float[] in = (float[]) obj0;
      float[] out = floatArrayFactory.create(in.length);
      function.run(out, 0, out.length, in, 0, in.length);
      return out;
    }

    if (obj0 instanceof TimeSeriesArray) {
      TimeSeriesArray arr = (TimeSeriesArray) obj0;
      // An array already carrying the work header is used directly; any other is replaced by its
      // subArray under WORK_ARRAY, with NaN as default value resolution.
      if (arr.getHeader() != JepPlus.WORK_ARRAY) {
        arr = arr.subArray(JepPlus.WORK_ARRAY, arr.getPeriod());
        arr.setDefaultValueResolution(Float.NaN);
      }
      TimeSeriesUtils.put(arr, function, arr);
      return arr;
    }

    return null;
  }

  public static Object run(TwoArgFloatMathFunction function, Object obj0, Object obj1, FloatArrayFactory floatArrayFactory) throws ParseException {
    boolean array0 = obj0 instanceof float[];
    boolean array1 = obj1 instanceof float[];
    boolean tsa0 = obj0 instanceof TimeSeriesArray;
    boolean tsa1 = obj1 instanceof TimeSeriesArray;
    boolean num0 = obj0 instanceof Number;
    boolean num1 = obj1 instanceof Number;

    // Plain numbers, strings and other types return null here, which tells the caller to use its
    // own implementation.
    if (!array0 && !array1 && !tsa0 && !tsa1)
      return null;

    // Each pairing of array or series with a number or with the same kind is dispatched; mixing
    // float[] with TimeSeriesArray, or either with a non-Number, throws ParseException.
    if (array0 && array1)
      return run(function, (float[]) obj0, (float[]) obj1, floatArrayFactory);
    else if (array0 && num1)
      return run(function, (float[]) obj0, (Number) obj1, floatArrayFactory);
    else if (num0 && array1)
      return run(function, (Number) obj0, (float[]) obj1, floatArrayFactory);
    else if (tsa0 && tsa1)
      return run(function, (TimeSeriesArray) obj0, (TimeSeriesArray) obj1);
    else if (tsa0 && num1)
      return run(function, (TimeSeriesArray) obj0, (Number) obj1);
    else if (num0 && tsa1)
      return run(function, (Number) obj0, (TimeSeriesArray) obj1);
    else
      throw new ParseException("Invalid parameter type incombination with time series array");
  }

  private static float[] run(TwoArgFloatMathFunction function, float[] a, float[] b, FloatArrayFactory floatArrayFactory) {
    // The output has a's length; how b's length is treated is left to the function.
    final float[] out = floatArrayFactory.create(a.length);
    function.run(out, 0, out.length, a, 0, a.length, b, 0, b.length);
    return out;
  }

  private static float[] run(TwoArgFloatMathFunction function, float[] a, Number v, FloatArrayFactory floatArrayFactory) {
    final float[] out = floatArrayFactory.create(a.length);
    // The number is narrowed to float before being passed with a to the function.
    function.run(out, 0, out.length, a, 0, a.length, v.floatValue());
    return out;
  }

  private static float[] run(TwoArgFloatMathFunction function, Number v, float[] a, FloatArrayFactory floatArrayFactory) {
    final float[] out = floatArrayFactory.create(a.length);
    function.run(out, 0, out.length, v.floatValue(), a, 0, a.length);
    return out;
  }

  private static TimeSeriesArray run(TwoArgFloatMathFunction function, TimeSeriesArray a, TimeSeriesArray b) {
    if (a.getHeader() != JepPlus.WORK_ARRAY) {
      a = a.subArray(JepPlus.WORK_ARRAY, a.getPeriod());
      a.setDefaultValueResolution(Float.NaN);
    }
    TimeSeriesUtils.put(a, function, a, b);
    return a;
  }

  private static TimeSeriesArray run(TwoArgFloatMathFunction function, TimeSeriesArray a, Number v) {
    if (a.getHeader() != JepPlus.WORK_ARRAY) {
      a = a.subArray(JepPlus.WORK_ARRAY, a.getPeriod());
      a.setDefaultValueResolution(Float.NaN);
    }
    TimeSeriesUtils.put(a, function, a, v.floatValue());
    return a;
  }

  private static TimeSeriesArray run(TwoArgFloatMathFunction function, Number v, TimeSeriesArray a) {
    if (a.getHeader() != JepPlus.WORK_ARRAY) {
      a = a.subArray(JepPlus.WORK_ARRAY, a.getPeriod());
      a.setDefaultValueResolution(Float.NaN);
    }
    TimeSeriesUtils.put(a, function, v.floatValue(), a);
    return a;
  }

}

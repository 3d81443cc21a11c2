package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

/**
 * Cubic Spline interpolation
 */
public class CubicSplineInterpolation extends SplineInterpolator {
  private final PolynomialSplineFunction function;
  private final PolynomialFunction firstSpline;
  private final PolynomialFunction lastSpline;
  private final double firstKnot;
  private final double lastKnot;

  /**
   * @param x The X value
   * @param y The Y value
   */
  public CubicSplineInterpolation(double[] x, double[] y) {
    // SplineInterpolator needs at least three points and strictly increasing x values. Otherwise
    // construction throws.
    this.function = interpolate(x, y);
    PolynomialFunction[] functions = function.getPolynomials();
    firstSpline = functions[0];
    lastSpline = functions[functions.length - 1];
    double[] knots = function.getKnots();
    firstKnot = knots[0];
    // Each polynomial is expressed relative to the start of its segment. lastKnot is therefore the
    // second-to-last knot, the start of the last segment. With knots 0, 1, 2, lastKnot is 1.
    lastKnot = knots[knots.length - 2];
  }

  /**
   * @param x The X value to interpolate
   * @param extrapolate should extrapolate
   * @return return the interpolated value (extrapolated with the first or last spline polynomial if extrapolate is true, if not return NaN for values to be extrapolated)
   */
  public double interpolate(double x, boolean extrapolate) {
    if (x > lastKnot && !function.isValidPoint(x)) {
      // The offset from the segment start is passed, matching the local coordinates of the
      // polynomial. With lastKnot 1 and x 3, lastSpline is evaluated at 2.
      if (extrapolate) return lastSpline.value(x - lastKnot);
      else return Double.NaN;
    } else if (x < firstKnot) {
      if (extrapolate) return firstSpline.value(x - firstKnot);
      else return Double.NaN;
    } else return function.value(x);
  }
}

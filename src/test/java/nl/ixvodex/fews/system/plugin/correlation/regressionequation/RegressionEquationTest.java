/*
 * Fits exact data with the polynomial and power equations picked by name, then checks the
 * recovered coefficients, the polynomial order and a power-law forecast.
 */
package nl.ixvodex.fews.system.plugin.correlation.regressionequation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The least-squares fits of the equation types the correlation display offers by name. */
class RegressionEquationTest {
    private static final float[] X = {1, 2, 3, 4, 5};

    @Test
    void polynomialOfTheSetOrderAndPowerOnLogs() {
        RegressionEquation polynomial = RegressionEquation.instance("polynomial");
        polynomial.setOrder(2);
        float[] y = new float[X.length];
        // y = 1 + 2x + 3x², so x = 1..5 gives 6, 17, 34, 57, 86, and the fit must return the
        // coefficients constant term first.
        for (int i = 0; i < X.length; i++) y[i] = 1 + 2 * X[i] + 3 * X[i] * X[i];
        polynomial.calculateCoefficients(X, y);
        assertArrayEquals(new float[] {1, 2, 3}, polynomial.getCoefficients(), 1e-3f);
        assertEquals(2, polynomial.getEquationType().getPolynomialOrder());

        RegressionEquation power = RegressionEquation.instance("power");
        // y = 2·√x, so a = 2 and b = 0.5, and the forecast at x = 4 is 2·2 = 4; the y array from
        // the polynomial case is fully overwritten.
        for (int i = 0; i < X.length; i++) y[i] = (float) (2 * Math.pow(X[i], 0.5));
        power.calculateCoefficients(X, y);
        assertEquals(2, power.getA(), 1e-4);
        assertEquals(0.5, power.getB(), 1e-4);
        assertEquals(4, power.forecast(new float[] {4})[0], 1e-4);
    }
}

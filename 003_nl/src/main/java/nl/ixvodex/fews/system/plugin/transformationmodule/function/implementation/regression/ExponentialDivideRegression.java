/*
 * Fits Y = A * exp(B / X) by rewriting it as the straight line ln Y = ln A + B * (1 / X). The
 * transformed pairs go to the inherited calculateR_Square, and the intercept is then exponentiated
 * back into A. forecast evaluates the curve and throws unless calculateCoefficients has set the
 * initialized flag.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

/**
 * Y = A * Exp(B/X)
 */
public class ExponentialDivideRegression extends RegressionEquation {
    private String name = "Exponential Regression";

    @Override
    public void calculateCoefficients(float[] X, float[] Y) {
        // Mandatory input data present ?
        if (X.length < 3) {
            throw new IllegalArgumentException("Too few data points for calculating regression coefficients");
        }
        if (X.length != Y.length) {
            throw new IllegalArgumentException("Forecast-data must have same length as Support-data");
        }

        float[] invX = new float[X.length];
        float[] lnY = new float[Y.length];
        // Invert input X-values and take natural logarithm of input Y-values
        for (int i = 0; i < X.length; i++) {
            // A zero X gives an infinite inverse here. A non-positive Y gives NaN or negative
            // infinity from Math.log. Both reach the fit unchanged.
            invX[i] = 1.0f / X[i];
            lnY[i] = (float) Math.log(Y[i]);
        }

        super.calculateR_Square(invX, lnY);

        // A from the fit is the intercept of the log form, so exp turns it back; an intercept of
        // 0.693 gives A ≈ 2.
        super.setA((float) Math.exp(super.getA()));
        super.setInitialized(true);
    }

    @Override
    public float[] forecast(float[] X) {
        // Coefficients set ?
        if (!super.isInitialized()) {
            throw new IllegalStateException("Coefficients must be calculated before forecast can be run");
        }

        float[] result = new float[X.length];
        for (int i = 0; i < X.length; i++) {
            // With A = 2, B = 4 and X = 2 this gives 2 * exp(2) ≈ 14.78.
            result[i] = (float) (super.getA() * Math.exp(super.getB() / X[i]));
        }
        return result;
    }

    @Override
    public String equation() {
        return name + " f(x) = " +
                RegressionEquation.getFormat().format(super.getA()) + " *  exp( " +
                RegressionEquation.getFormat().format(super.getB()) + " / x )";
    }

    @Override
    public String toString() {
        return name + ": f(x) = A * exp( B / x )";
    }
}

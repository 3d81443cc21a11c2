/*
 * Fits Y = A + B / X by replacing each X with 1 / X, which makes the relation linear, and passing
 * the pairs to the inherited calculateR_Square. Unlike the exponential forms, A and B are used
 * exactly as the fit leaves them. forecast requires the coefficients to be calculated first.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

/**
 * Y = A + B/X
 */
public class HyperbolicRegression extends RegressionEquation {
    private String name = "Hyperbolic Regression";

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
        // Invert input X-values
        for (int i = 0; i < X.length; i++) {
            // An X of exactly zero becomes infinity here, and it is not removed before fitting.
            invX[i] = 1.0f / X[i];
        }

        super.calculateR_Square(invX, Y);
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
            if (Float.isNaN(X[i])) {
                result[i] = Float.NaN;
            } else if (X[i] == 0.0f) {
                // At X = 0 the B / x term is dropped and only A is returned, rather than an
                // infinite value.
                result[i] = super.getA();
            } else {
                // For example A = 1, B = 6 and X = 3 give 1 + 2 = 3.
                result[i] = super.getA() + super.getB() / X[i];
            }
        }
        return result;
    }

    @Override
    public String equation() {
        return name + " f(x) = " +
                RegressionEquation.getFormat().format(super.getA()) + " + " +
                RegressionEquation.getFormat().format(super.getB()) + " / x";
    }

    @Override
    public String toString() {
        return name + ": f(x) = A + B / x";
    }
}

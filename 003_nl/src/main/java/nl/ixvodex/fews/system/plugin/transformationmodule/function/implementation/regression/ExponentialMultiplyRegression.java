/*
 * Fits Y = A * exp(B * X) by taking ln of every Y, so that ln Y = ln A + B * X is linear in X. It
 * fits that line through the inherited calculateR_Square and exponentiates the intercept back into
 * A. forecast needs calculateCoefficients to have run first.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

/**
 * Y = A * Exp(B*X)
 */
public class ExponentialMultiplyRegression extends RegressionEquation {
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

        float[] lnY = new float[Y.length];
        // Take natural logarithm of input Y-values
        for (int i = 0; i < Y.length; i++) {
            // A zero Y gives negative infinity here and a negative Y gives NaN, and these go into
            // the fit unchanged.
            lnY[i] = (float) Math.log(Y[i]);
        }

        super.calculateR_Square(X, lnY);

        // Converts the fitted log-space intercept back: an intercept of 1 gives A = e ≈ 2.718.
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
            // With A = 2, B = 0.5 and X = 2 this gives 2 * e ≈ 5.44.
            result[i] = (float) (super.getA() * Math.exp(super.getB() * X[i]));
        }
        return result;
    }

    @Override
    public String equation() {
        return name + " f(x) = " +
                RegressionEquation.getFormat().format(super.getA()) + " *  exp( " +
                RegressionEquation.getFormat().format(super.getB()) + " * x )";
    }

    @Override
    public String toString() {
        return name + ": f(x) = A * exp( B * x )";
    }
}

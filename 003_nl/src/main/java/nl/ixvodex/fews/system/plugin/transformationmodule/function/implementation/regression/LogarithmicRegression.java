/*
 * Fits Y = A + B * ln(X) by replacing each X with its natural logarithm and fitting the resulting
 * straight line through the inherited calculateR_Square. forecast then evaluates it, and it throws
 * unless calculateCoefficients ran first.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

/**
 * Y = A + B*Ln(X)
 */
public class LogarithmicRegression extends RegressionEquation {
    private String name = "Logarithmic Regression";

    @Override
    public void calculateCoefficients(float[] X, float[] Y) {
        // Mandatory input data present ?
        if (X.length < 3) {
            throw new IllegalArgumentException("Too few data points for calculating regression coefficients");
        }
        if (X.length != Y.length) {
            throw new IllegalArgumentException("Forecast-data must have same length as Support-data");
        }

        float[] lnX = new float[X.length];
        // Take natural logarithm from the input X-values
        for (int i = 0; i < X.length; i++) {
            // A zero X becomes negative infinity and a negative X becomes NaN here. Both reach the
            // fit unchanged, while forecast screens such values out.
            lnX[i] = (float) Math.log(X[i]);
        }

        super.calculateR_Square(lnX, Y);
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
            // Non-positive and positive-infinite X give NaN. A NaN X passes both tests, but
            // Math.log still returns NaN, so the result is NaN too.
            if (X[i] <= 0.0f) {
                result[i] = Float.NaN;
            } else if (X[i] == Float.POSITIVE_INFINITY) {
                result[i] = Float.NaN;
            } else {
                // For example A = 1, B = 2 and X = e give 1 + 2 * 1 = 3.
                result[i] = (float) (super.getA() + super.getB() * Math.log(X[i]));
            }
        }
        return result;
    }

    @Override
    public String equation() {
        return name + " f(x) = " +
                RegressionEquation.getFormat().format(super.getA()) + " + " +
                RegressionEquation.getFormat().format(super.getB()) + " * ln( x )";
    }

    @Override
    public String toString() {
        return name + ": f(x) = A + B* ln( x )";
    }
}

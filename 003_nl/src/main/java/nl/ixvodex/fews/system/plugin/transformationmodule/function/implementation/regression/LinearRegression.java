/*
 * Fits the straight line Y = A + B * X directly on the raw pairs through the inherited
 * calculateR_Square. It needs at least three pairs of equal length. forecast evaluates that line
 * for each X once calculateCoefficients has marked the coefficients as initialized.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

/**
 * Y = A + B*X
 */
public class LinearRegression extends RegressionEquation {
    private String name = "Linear Regression";

    @Override
    public void calculateCoefficients(float[] X, float[] Y) {
        // Mandatory input data present ?
        if (X.length < 3) {
            throw new IllegalArgumentException("Too few data points for calculating regression coefficients");
        }
        if (X.length != Y.length) {
            throw new IllegalArgumentException("Forecast-data must have same length as Support-data");
        }

        super.calculateR_Square(X, Y);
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
            // With A = 1 and B = 2, an X of 3 gives 1 + 2 * 3 = 7. A NaN X yields NaN, since no
            // value is checked here.
            result[i] = super.getA() + super.getB() * X[i];
        }
        return result;
    }

    @Override
    public String equation() {
        return name + " f(x) = " +
                RegressionEquation.getFormat().format(super.getA()) + " + " +
                RegressionEquation.getFormat().format(super.getB()) + " * x";
    }

    @Override
    public String toString() {
        return name + ": f(x) = A + B * x";
    }
}

package nl.ixvodex.fews.system.plugin.correlation.regressionequation;

import java.text.NumberFormat;
import java.util.Locale;

import nl.ixvodex.fews.castor.CorrelationEquationsComplexType;
import nl.ixvodex.fews.castor.types.EquationEnumStringType;
import nl.ixvodex.fews.system.data.config.correlationeventsets.CorrelationEventSet;

/**
 * A regression of the forecast location on the support locations of a correlation event set.
 * Holds the coefficients (a at index 0, b at index 1) and the state flags shared by the equation
 * types; the subclasses fit and apply their own form.
 */
public abstract class RegressionEquation {

    /**
     * Pivot magnitude below which a matrix is flagged as close to singular.
     */
    static final float CLOSE_TO_SINGULARITY = 0.00001f;

    /**
     * Shared by all instances; the English locale keeps the point as decimal separator.
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance(Locale.ENGLISH);

    static {
        NUMBER_FORMAT.setMaximumFractionDigits(5);
    }

    private float[] coefficients = new float[2];
    private boolean initialized = false;
    private boolean closeToSingularity = false;

    /**
     * The original indexes of the support values after sorting a copy of them, set by the
     * subclasses when they fit.
     */
    protected float[] sortIndexes = null;

    /**
     * The equation for the configured type, or null when this build has no implementation of that
     * type (polynomial, power).
     */
    public static RegressionEquation instance(CorrelationEquationsComplexType equationType) {
        if (equationType == null) return null;
        EquationEnumStringType type = equationType.getEquationType();
        if (type == EquationEnumStringType.EXPONENTIAL_DIVIDE) return new ExponentialDivideRegression();
        if (type == EquationEnumStringType.EXPONENTIAL_MULTIPLY) return new ExponentialMultiplyRegression();
        if (type == EquationEnumStringType.HYPERBOLIC) return new HyperbolicRegression();
        if (type == EquationEnumStringType.LOGARITHMIC) return new LogarithmicRegression();
        if (type == EquationEnumStringType.SIMPLE_LINEAR) return new LinearRegression();
        if (type == EquationEnumStringType.MULTIPLE_LINEAR) return new MultipleLinearRegression();
        return null;
    }

    /**
     * The values of the support locations ([location][event]) summed per event.
     */
    public static float[] sumValues(float[][] values) {
        if (values.length == 0) return new float[0];
        float[] res = new float[values[0].length];
        for (float[] row : values) {
            for (int i = 0; i < res.length; i++) res[i] += row[i];
        }
        return res;
    }

    /**
     * Fits the equation to the events of the set: multiple linear regression takes one row per
     * support location, the other types the support values summed per event.
     */
    public void calculateCoefficients(CorrelationEventSet correlationEventSet) {
        if (correlationEventSet == null) throw new NullPointerException("Argument correlationEventSet missing");
        setInitialized(false);
        float[][] supportValues = correlationEventSet.getSupportValues();
        float[] forecastValues = correlationEventSet.getForecastValues();
        if (this instanceof MultipleLinearRegression) {
            ((MultipleLinearRegression) this).calculateCoefficients(supportValues, forecastValues);
        } else {
            calculateCoefficients(sumValues(supportValues), forecastValues);
        }
    }

    public abstract void calculateCoefficients(float[] valuesSupport, float[] valuesForecast);

    /**
     * The forecast values for the given support values.
     */
    public abstract float[] forecast(float[] values);

    /**
     * The fitted equation with its coefficients, e.g. "DATA FIT f(x) = 1.2 + 0.5 * x".
     */
    public abstract String equation();

    /**
     * Least squares fit of y = a + b * x, setting a and b.
     */
    protected void calculateLeastSquares(float[] xData, float[] yData) {
        if (xData.length != yData.length)
            throw new IllegalArgumentException(this + " : X data array must have same length as Y data array");
        int n = xData.length;
        double sumX = 0, sumY = 0, sumXY = 0, sumX2 = 0;
        for (int i = 0; i < n; i++) {
            sumX += xData[i];
            sumY += yData[i];
            sumXY += (double) xData[i] * yData[i];
            sumX2 += (double) xData[i] * xData[i];
        }
        double sxy = sumXY - sumX * sumY / n;
        double sxx = sumX2 - sumX * sumX / n;
        // With all x equal, sxx is 0 and b becomes infinite or NaN.
        double b = sxy / sxx;
        double a = sumY / n - b * sumX / n;
        setA((float) a);
        setB((float) b);
    }

    public void setA(float a) {
        coefficients[0] = a;
    }

    public void setB(float b) {
        coefficients[1] = b;
    }

    public float getA() {
        return coefficients[0];
    }

    public float getB() {
        return coefficients[1];
    }

    /**
     * The live array of all coefficients.
     */
    public float[] getCoefficients() {
        return coefficients;
    }

    public void setCoefficients(float[] coefficients) {
        this.coefficients = coefficients;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isCloseToSingularity() {
        return closeToSingularity;
    }

    protected void setCloseToSingularity(boolean closeToSingularity) {
        this.closeToSingularity = closeToSingularity;
    }

    protected static NumberFormat getFormat() {
        return NUMBER_FORMAT;
    }
}

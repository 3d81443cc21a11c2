package nl.ixvodex.fews.system.plugin.correlation.regressionequation;

import java.text.NumberFormat;
import java.util.Locale;

import nl.ixvodex.fews.castor.CorrelationEquationsComplexType;
import nl.ixvodex.fews.castor.types.EquationEnumStringType;
import nl.ixvodex.fews.system.data.config.correlationeventsets.CorrelationEventSet;
import nl.ixvodex.fews.system.plugin.correlation.EventItem;
import nl.ixvodex.util.SortUtils;

/**
 * A regression of the forecast location on the support locations of a correlation event set.
 * Holds the coefficients (a at index 0, b at index 1) and the state flags shared by the equation
 * types; the subclasses fit and apply their own form.
 */
public abstract class RegressionEquation implements Comparable {

    /**
     * Number of points on the fitted curve drawn between the smallest and largest support value.
     */
    private static final int FORECAST_POINTS = 100;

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
    private CorrelationEquationsComplexType equationType = null;
    private int order = 0;

    /**
     * The fitted data of the last event set: support values (summed per event), forecast values,
     * their events, and the fitted curve over the support range.
     */
    private float[] xData = new float[0];
    private float[] yData = new float[0];
    private EventItem[] eventItems = new EventItem[0];
    private float[] forecastXData = new float[0];
    private float[] forecastYData = new float[0];

    /**
     * The original indexes of the support values after sorting a copy of them, set by the
     * subclasses when they fit.
     */
    protected float[] sortIndexes = null;

    /**
     * The equation for the configured type, or null when that type has no
     * implementation (polynomial, power).
     */
    public static RegressionEquation instance(CorrelationEquationsComplexType equationType) {
        if (equationType == null) return null;
        EquationEnumStringType type = equationType.getEquationType();
        RegressionEquation res = null;
        if (type == EquationEnumStringType.EXPONENTIAL_DIVIDE) res = new ExponentialDivideRegression();
        if (type == EquationEnumStringType.EXPONENTIAL_MULTIPLY) res = new ExponentialMultiplyRegression();
        if (type == EquationEnumStringType.HYPERBOLIC) res = new HyperbolicRegression();
        if (type == EquationEnumStringType.LOGARITHMIC) res = new LogarithmicRegression();
        if (type == EquationEnumStringType.SIMPLE_LINEAR) res = new LinearRegression();
        if (type == EquationEnumStringType.MULTIPLE_LINEAR) res = new MultipleLinearRegression();
        if (type == EquationEnumStringType.POLYNOMIAL) res = new PolynomialRegression();
        if (type == EquationEnumStringType.POWER) res = new PowerRegression();
        if (res == null) return null;
        res.equationType = equationType;
        if (equationType.hasPolynomialOrder()) res.order = equationType.getPolynomialOrder();
        return res;
    }

    /**
     * The equation for a type name of EquationEnumStringType, e.g. "simple_linear".
     */
    public static RegressionEquation instance(String equationType) {
        if (equationType == null) return null;
        CorrelationEquationsComplexType c = new CorrelationEquationsComplexType();
        c.setEquationType(EquationEnumStringType.valueOf(equationType));
        return instance(c);
    }

    /**
     * The configured type of this equation, with the polynomial order last set.
     */
    public CorrelationEquationsComplexType getEquationType() {
        return equationType;
    }

    public int getOrder() {
        return order;
    }

    /**
     * The polynomial order; only polynomial regression fits with it.
     */
    public void setOrder(int order) {
        this.order = order;
        if (equationType != null) equationType.setPolynomialOrder(order);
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
        float[] summed = sumValues(supportValues);
        if (this instanceof MultipleLinearRegression) {
            ((MultipleLinearRegression) this).calculateCoefficients(supportValues, forecastValues);
        } else {
            calculateCoefficients(summed, forecastValues);
        }
        xData = summed;
        yData = forecastValues;
        eventItems = correlationEventSet.getEventItems();
        calculateForecastData();
    }

    /**
     * The fitted curve at FORECAST_POINTS evenly spread support values from the smallest to the
     * largest. Multiple linear regression has no single curve over the summed values: it gets the
     * fitted value of each event instead, in order of the summed support value.
     */
    private void calculateForecastData() {
        if (xData.length == 0) {
            forecastXData = new float[0];
            forecastYData = new float[0];
            return;
        }
        if (this instanceof MultipleLinearRegression) {
            forecastXData = xData.clone();
            forecastYData = fittedValues();
            float[] indexes = new float[forecastXData.length];
            for (int i = 0; i < indexes.length; i++) indexes[i] = i;
            float[] sortedY = forecastYData.clone();
            SortUtils.sort(forecastXData, indexes);
            for (int i = 0; i < indexes.length; i++) forecastYData[i] = sortedY[(int) indexes[i]];
            return;
        }
        float min = min(xData);
        float max = max(xData);
        forecastXData = new float[FORECAST_POINTS];
        for (int i = 0; i < FORECAST_POINTS; i++) forecastXData[i] = min + (max - min) * i / (FORECAST_POINTS - 1);
        forecastYData = forecast(forecastXData);
    }

    /**
     * The equation's values at the fitted events.
     */
    private float[] fittedValues() {
        if (this instanceof MultipleLinearRegression && eventItems.length == xData.length) {
            float[][] support = new float[eventItems.length == 0 ? 0 : eventItems[0].getMySupportValues().length][eventItems.length];
            for (int i = 0; i < eventItems.length; i++) {
                Float[] values = eventItems[i].getMySupportValues();
                for (int j = 0; j < support.length; j++) support[j][i] = values[j];
            }
            return ((MultipleLinearRegression) this).forecast(support);
        }
        return forecast(xData);
    }

    /**
     * Coefficient of determination of the fit: 1 - (residual sum of squares / total sum of
     * squares of the forecast values).
     */
    public double getR_squared() {
        if (yData.length == 0) return Double.NaN;
        float[] fitted = fittedValues();
        double mean = 0;
        for (float y : yData) mean += y;
        mean /= yData.length;
        double ssRes = 0, ssTot = 0;
        for (int i = 0; i < yData.length; i++) {
            ssRes += (yData[i] - fitted[i]) * (double) (yData[i] - fitted[i]);
            ssTot += (yData[i] - mean) * (yData[i] - mean);
        }
        return 1 - ssRes / ssTot;
    }

    public int size() {
        return xData.length;
    }

    public Float getXdata(int item) {
        return xData[item];
    }

    public Float getYdata(int item) {
        return yData[item];
    }

    public int forecastSize() {
        return forecastXData.length;
    }

    public Float getForecastXdata(int item) {
        return forecastXData[item];
    }

    public Float getForecastYdata(int item) {
        return forecastYData[item];
    }

    /**
     * The event of a fitted point; index -1 (the fitted curve) gives EventItem.NONE.
     */
    public EventItem getEventItem(int item) {
        if (item < 0 || item >= eventItems.length) return EventItem.NONE;
        return eventItems[item];
    }

    public EventItem[] getEventItems() {
        return eventItems.clone();
    }

    public float getMinX() {
        return min(xData);
    }

    public float getMaxX() {
        return max(xData);
    }

    /**
     * Smallest of the forecast values and the fitted curve.
     */
    public float getMinY() {
        return Math.min(min(yData), min(forecastYData));
    }

    public float getMaxY() {
        return Math.max(max(yData), max(forecastYData));
    }

    private static float min(float[] values) {
        float res = Float.POSITIVE_INFINITY;
        for (float v : values) if (!Float.isNaN(v) && !Float.isInfinite(v)) res = Math.min(res, v);
        return res == Float.POSITIVE_INFINITY ? 0f : res;
    }

    private static float max(float[] values) {
        float res = Float.NEGATIVE_INFINITY;
        for (float v : values) if (!Float.isNaN(v) && !Float.isInfinite(v)) res = Math.max(res, v);
        return res == Float.NEGATIVE_INFINITY ? 0f : res;
    }

    /**
     * Equations sort by their name (toString).
     */
    public int compareTo(Object o) {
        return toString().compareTo(o.toString());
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

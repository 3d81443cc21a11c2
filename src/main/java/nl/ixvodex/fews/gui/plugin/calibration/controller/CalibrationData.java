package nl.ixvodex.fews.gui.plugin.calibration.controller;

import java.util.HashMap;
import java.util.Iterator;

import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * An instance of CalibrationData represents a single hbv run with certain
 * parameter-set. Parameter-set are stored in objects of PiParameters class,
 * hbv run results stored in TimeSeriesArray objects and the indicator-
 * value as a double.
 */
public class CalibrationData implements Comparable {

    private PiParameters piParameters;
    private double indicatorValue;
    private HashMap mapTimeSeriesFloatArray;

    /**
     * Indicator value of a run that has not been evaluated. compareTo treats it as a plain number,
     * so it sorts ahead of any larger indicator.
     */
    public static final double MISSINGVALUE = -999.0d;

    /**
     * constructor without map
     *
     * @param piParameters
     */

    public CalibrationData(PiParameters piParameters) {
        if (piParameters == null) {
            throw new IllegalArgumentException("PiParameters cannot be null");
        }
        this.piParameters = piParameters;
        this.indicatorValue = CalibrationData.MISSINGVALUE;
        mapTimeSeriesFloatArray = new HashMap();
    }

    /**
     * constructor including map
     *
     *
     * @param piParameters
     * @param indicatorValue
     * @param map of parameter.getSimulationResultId and TimeSeriesArray
     */

    private CalibrationData(PiParameters piParameters, double indicatorValue, HashMap map) {
        this(piParameters);
        if (map == null) {
            throw new IllegalArgumentException("Map cannot be null");
        }
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (!(map.get(key) instanceof TimeSeriesArray)) {
            }
        }

        // The map is kept by reference, not copied.
        this.mapTimeSeriesFloatArray = map;
        this.indicatorValue = indicatorValue;
    }

    /**
     * sets piParameters
     *
     * @param piParameters
     */
    public void setPiParameters(PiParameters piParameters) {
        this.piParameters = piParameters;
    }

    /**
     * returns piParameters
     *
     * @return the PiParameters object
     */
    public PiParameters getPiParameters() {
        return piParameters;
    }

    /**
     * sets timeSeriesArray in map
     *
     * @param key Id of timeSeries
     * @param timeSeriesArray
     *
     *
     */
    public void setTimeSeriesArray(String key, TimeSeriesArray timeSeriesArray) {
        // Replaces any array already stored for the key.
        if (mapTimeSeriesFloatArray.keySet().contains(key)) mapTimeSeriesFloatArray.remove(key);
        mapTimeSeriesFloatArray.put(key, timeSeriesArray);
    }

    /**
     * Gets the timeSeriesArray stored in the map for key
     *
     * @param key Id of timeSeries
     *
     * @return the timeSeriesArray for key, or null if none is stored
     */
    public TimeSeriesArray getTimeSeriesArray(String key) {
        if (mapTimeSeriesFloatArray.keySet().contains(key)) {
            return (TimeSeriesArray) mapTimeSeriesFloatArray.get(key);
        }
        return null;
    }


    public void setIndicatorValue(double indicatorValue) {
        this.indicatorValue = indicatorValue;
    }

    public double getIndicatorValue() {
        return this.indicatorValue;
    }


    /**
     * Orders by ascending indicator, so the lowest indicator comes first. Comparing with any other
     * type throws.
     */
    public int compareTo(Object obj) {
        if (obj instanceof CalibrationData) {
            CalibrationData calibrationData = (CalibrationData) obj;
            return Double.compare(this.indicatorValue, calibrationData.indicatorValue);
        } else {
            throw new IllegalArgumentException("passed opbject if not of Calibration DataSet type");
        }
    }


    public String getOwnerName() {
        return piParameters.getOwnerName();
    }

    /**
     * Maps each adjustable parameter value from its bounded range onto an
     * unbounded scale with a logit transform.
     */
    public double[][] getTransformedParametersValue() {
        String[] ids = piParameters.getParameters();
        // One row per adjustable Double or Integer parameter, in getParameters order. An
        // adjustable value of any other type gets no row.
        double[][] value = new double[getPiParameters().getNumberDoubleAdjustValues() + getPiParameters().getNumberIntAdjustValues()][1];
        PiParameters piP = getPiParameters();
        int z = -1;

        for (int i = 0; i < ids.length; i++) {
            PiParameter p = piP.getPiParameter(ids[i]);
            if (p.getAllowAdjust() == true) {
                if (p.getValue() instanceof Double) {
                    double val = ((Double) p.getValue()).doubleValue();
                    double min = ((Double) p.getMinValue()).doubleValue();
                    double max = ((Double) p.getMaxValue()).doubleValue();
                    // x is the midpoint of the range and y is a quarter of the range. Example: min
                    // 0, max 10, val 9 gives x 5, y 2.5 and vt = 5 + ln(9/1)/2.5 ≈ 5.879. A val of
                    // 5 maps to 5.
                    double x = (min + max) / 2.0;
                    double y = (-min + max) / 4.0;
                    double delta = 0.00001;
                    // Values within delta of a bound are moved inside it, so the log argument
                    // stays positive and finite.
                    if (val - min <= delta) val = min + delta;
                    if (max - val <= delta) val = max - delta;
                    double vt = x + Math.log((val - min) / (max - val)) / y;
                    value[++z][0] = vt;
                } else if (p.getValue() instanceof Integer) {
                    int val = ((Integer) p.getValue()).intValue();
                    int min = ((Integer) p.getMinValue()).intValue();
                    int max = ((Integer) p.getMaxValue()).intValue();
                    double x = (min + max) / 2.0;
                    double y = (-min + max) / 4.0;
                    // Integers are kept at least one step from each bound. With min 0, max 10, a
                    // val of 0 becomes 1, giving 5 + ln(1/9)/2.5 ≈ 4.121.
                    int delta = 1;
                    if (val - min <= delta) val = min + delta;
                    if (max - val <= delta) val = max - delta;
                    double vt = (max - min < 2 * delta) ? x : x + Math.log((double) (val - min) / (max - val)) / y;
                    value[++z][0] = vt;
                }
            }
        }
        return value;
    }
}

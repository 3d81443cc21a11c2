package nl.ixvodex.fews.adapter.calibration;

import java.util.HashMap;
import java.util.Iterator;

import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * <p>
 * Title: CalibrationData
 * </p>
 * 
 * <p>
 * Description: This class contains calibration control parameters and the
 * calculated indicators and model values
 * </p>
 * 
 */
public class CalibrationData implements Comparable {
	/* Parameters */
	private PiParameters piParameters;// Calculated parameters
	private double indicatorValue; // Indicator value
	/* Model Data + Observation */
	private HashMap mapTimeSeriesFloatArray;
	/**
	 * Indicators start at this value. Ascending sorting therefore puts unevaluated data ahead of
	 * any indicator above -999.
	 */
	public static final double MISSINGVALUE = -999d;

	/**
	 * 
	 * @param piParameters
	 *            PiParameters
	 */
	public CalibrationData(PiParameters piParameters) {
		if (piParameters == null)
			throw new IllegalArgumentException("PiParameters cannot be null");
		this.piParameters = piParameters;
		this.indicatorValue = MISSINGVALUE;

		mapTimeSeriesFloatArray = new HashMap();
	}

	/**
	 * 
	 * @param piParameters
	 *            PiParameters
	 * @param indicatorValue
	 *            double
	 * @param mapTimeSeriesFloatArray
	 *            HashMap
	 */
	private CalibrationData(PiParameters piParameters, double indicatorValue, HashMap mapTimeSeriesFloatArray) {
		this(piParameters);
		if (mapTimeSeriesFloatArray == null)
			throw new IllegalArgumentException("Map cannot be null");
		// check the type of the map values
		final Iterator iterator = mapTimeSeriesFloatArray.keySet().iterator();
		while (iterator.hasNext()) {
			final String key = (String) iterator.next();
			if (!(mapTimeSeriesFloatArray.get(key) instanceof TimeSeriesArray)) {
				// values are expected to be a TimeSeriesArray
			}
		}
		// The map is stored by reference, not copied.
		this.mapTimeSeriesFloatArray = mapTimeSeriesFloatArray;
		this.indicatorValue = indicatorValue;

	}

	/**
	 * 
	 * @param piParameters
	 *            PiParameters
	 */
	public void setPiParameters(PiParameters piParameters) {
		this.piParameters = piParameters;
	}

	/**
	 * 
	 * @return piParameters
	 */
	public PiParameters getPiParameters() {
		return piParameters;
	}

	/**
	 * 
	 * @param stringSource
	 *            String
	 * @param floatArray
	 *            TimeSeriesArray
	 */
	public void setTimeSeriesArray(String stringSource, TimeSeriesArray floatArray) {
		if (mapTimeSeriesFloatArray.keySet().contains(stringSource)) {
			mapTimeSeriesFloatArray.remove(stringSource);
		}
		mapTimeSeriesFloatArray.put(stringSource, floatArray);
	}

	/**
	 * 
	 * @param stringSource
	 *            String
	 * @return TimeSeriesArray
	 */
	public TimeSeriesArray getTimeSeriesArray(String stringSource) {
		// An unknown source gives null.
		if (mapTimeSeriesFloatArray.keySet().contains(stringSource)) {
			return (TimeSeriesArray) mapTimeSeriesFloatArray.get(stringSource);
		}
		return null;
	}

	/**
	 * 
	 * @param indicatorValue
	 *            double
	 */
	public void setIndicatorValue(double indicatorValue) {
		this.indicatorValue = indicatorValue;
	}

	/**
	 * 
	 * @return double
	 */
	public double getIndicatorValue() {
		return indicatorValue;
	}

	/**
	 * 
	 * @param obj
	 *            Object
	 * @return int
	 */
	@Override
	public int compareTo(Object obj) {
		if (obj instanceof CalibrationData) {
			final CalibrationData dataSet = (CalibrationData) obj;
			// Sorting is ascending by indicator. Double.compare puts NaN last and -0.0 before 0.0.
			return Double.compare(indicatorValue, dataSet.indicatorValue);
		} else {
			// Comparing with any other type throws instead of returning an order.
			throw new IllegalArgumentException("passed opbject if not of Calibration DataSet type");
		}
	}

	public String getOwnerName() {
		return piParameters.getOwnerName();
	}

	/**
	 * Transform bounded parameters to unbounded ones
	 * 
	 * @return double[][]
	 */
	public double[][] getTransformedParametersValue() {
		final String[] parameters = piParameters.getParameters();
		// There is one row per adjustable Double or Integer parameter, in the order of
		// getParameters.
		final int nParameters = getPiParameters().getNumberDoubleAdjustValues()
				+ getPiParameters().getNumberIntAdjustValues();
		final double[][] doubles = new double[nParameters][1];
		// The index is incremented before each write, so the first row filled is 0.
		int iPara = -1;// Index for iPara must start at zero
		PiParameter piParameter;
		double initialValue;
		double minValue;
		double maxValue;
		double mu;
		double lab;
		double transformedValue;
		final PiParameters piParameters = getPiParameters();
		for (int j = 0; j < parameters.length; j++) {
			piParameter = piParameters.getPiParameter(parameters[j]);
			if (piParameter.getAllowAdjust()) {
				if (piParameter.getValue() instanceof Double) {
					initialValue = (Double)piParameter.getValue();
					minValue = (Double)piParameter.getMinValue() ;
					maxValue =  (Double)piParameter.getMaxValue();

					// Here mu is the midpoint and lab is a quarter of the range. Equal bounds make
					// lab zero and the result non-finite.
					mu = (minValue + maxValue) / 2d;
					lab = (-minValue + maxValue) / 4d;
					
					// Small epsilon factor added to maxValue and minValue - for
					// infinity problem
					final double epsilonfactor = 0.00001d;
					// The clamps keep the log finite. At x = min the ratio is 0, and at x = max
					// the denominator is 0.
					if (initialValue - minValue <= epsilonfactor) {
						initialValue = minValue + epsilonfactor;
					}
					if (maxValue - initialValue <= epsilonfactor) {
						initialValue = maxValue - epsilonfactor;
					}
					// Logit transform: with min 0 and max 4, mu is 2 and lab is 1. Then x = 2
					// gives 2, and x = 3 gives 2 + ln 3 ≈ 3.099.
					transformedValue = mu + Math.log((initialValue - minValue) / (maxValue - initialValue)) / lab;

					iPara++;
					doubles[iPara][0] = transformedValue;

				} else if (piParameter.getValue() instanceof Integer) {
					initialValue = (Integer)piParameter.getValue();
					minValue = (Integer)piParameter.getMinValue();
					maxValue = (Integer)piParameter.getMaxValue();

					mu = (minValue + maxValue) / 2d;
					lab = (-minValue + maxValue) / 4d;
					
					// Small epsilon factor added to maxValue and minValue - for
					// infinity problem
					final int epsilonfactor = 1 ;
					// For Integer parameters the margin is a whole unit. For example, with bounds
					// 0 and 10, a value of 0 or 1 becomes 1, and 10 becomes 9.
					if (initialValue - minValue <= epsilonfactor) {
						initialValue = minValue + epsilonfactor;
					}
					if (maxValue - initialValue <= epsilonfactor) {
						initialValue = maxValue - epsilonfactor;
					}
					// Below two margins the clamps meet and the log would be of zero: the midpoint is taken.
					transformedValue = (maxValue - minValue < 2 * epsilonfactor) ? mu : mu + Math.log((initialValue - minValue) / (maxValue - initialValue)) / lab;
					iPara++;
					doubles[iPara][0] = transformedValue;

				}
			}
		}
		return doubles;
	}

}

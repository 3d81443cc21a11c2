package nl.ixvodex.fews.adapter.calibration;

/** klasse met stopcriteria van een CalibrationDataSet.
 *
 * bevat maxNumberofRuns --> maximaal aantal modelruns
 * 		default --> 1
 * minChangeinPerformance --> minimale wijziging in de performance
 * 		defaultwaarde: 0.0
 * minChangeinParameterVector --> minimale wijziging in de parametervector
 * 		defaultwaarde: 0.0
 *
 */
public class CalibrationStopCriteria {
	private int maxNumberofRuns;
	private double minChangeinPerformance;
	private double minChangeinParameterVector;
	/**
	 * Equals the -999 that CalibrationDataSet.getIndicatorValue returns for an unknown owner name.
	 */
	public final static double MISSINGVALUE = -999.0;

	public CalibrationStopCriteria() {
		// Defaults are one model run and zero change thresholds. The setters accept any value
		// without checks.
		maxNumberofRuns = 1;
		minChangeinPerformance = 0.0;
		minChangeinParameterVector = 0.0;
		return;
	}

	public int getMaxNumberofRuns() {
		return maxNumberofRuns;
	}

	public void setMaxNumberofRuns(int maxNumberofRuns) {
		this.maxNumberofRuns = maxNumberofRuns;
		return;
	}

	public double getMinChangeinPerformance() {
		return minChangeinPerformance;
	}

	public void setMinChangeinPerformance(double minChangeinPerformance) {
		this.minChangeinPerformance = minChangeinPerformance;
		return;
	}

	public double getMinChangeinParameterVector() {
		return minChangeinParameterVector;
	}

	public void setMinChangeinParameterVector(double minChangeinParameterVector) {
		this.minChangeinParameterVector = minChangeinParameterVector;
		return;
	}
}

/*
 * Maps each kind of flood prediction to its display text, which getName returns.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

public enum ForecastFloodPredictionType {

	EXCEED("Exceed"),
	REACH("Reach"),
	PEAK("Peak"),
	FALL_BELOW("Fall below"),
	REMAIN_ABOVE("Remain above"),
	REMAIN_AROUND("Remain around"),
	REMAIN_BELOW("Remain below");

	private final String name;

	private ForecastFloodPredictionType(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}

/*
 * Maps each flood severity class to its display text, which getName returns.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

public enum ForecastFloodSeverityType {

	BELOW_MINOR("Below Minor"),
	MINOR("Minor"),
	MODERATE("Moderate"),
	MAJOR("Major"),
	GENERALISED("Generalised");

	private final String name;

	private ForecastFloodSeverityType(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}

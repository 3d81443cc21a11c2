/*
 * Lists the part-of-day labels as text, each returned by getName.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

public enum ForecastFloodPartDay {

	EARLY_MORNING("Early Morning"),
	MORNING("Morning"),
	LATE_MORNING("Late Morning"),
	EARLY_AFTERNOON("Early Afternoon"),
	AFTERNOON("Afternoon"),
	LATE_AFTERNOON("Late Afternoon"),
	LATE_EVENING("Late Evening"),
	/**
	 * The constant name is mixed case, so valueOf lookups must use it exactly as written.
	 */
	EARLY_Evening("Early Evening"),
	EVENING("Evening"),
	LATE("Late"),
	NIGHT("Night"),
	OVERNIGHT("Overnight");

	private final String name;

	private ForecastFloodPartDay(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}

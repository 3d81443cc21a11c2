/*
 * The three target time kinds; ForecastPairing compares against "Day" and "DateTime" and passes
 * PART_DAY's text.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

public enum ForecastFloodPartDayType {

	DAY("Day"),
	PART_DAY("PartDay"),
	DATE_TIME("DateTime");

	private final String name;

	private ForecastFloodPartDayType(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}

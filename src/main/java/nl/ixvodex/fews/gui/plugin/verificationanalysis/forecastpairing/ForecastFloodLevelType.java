/*
 * Ties each flood level kind to the text form that getName returns.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

public enum ForecastFloodLevelType {

	FLOOD_CLASS("FloodClass"),
	RANGE("Range"),
	VALUE("Value"),
	VALUE_BELOW("ValueBelow");

	private final String name;

	private ForecastFloodLevelType(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}

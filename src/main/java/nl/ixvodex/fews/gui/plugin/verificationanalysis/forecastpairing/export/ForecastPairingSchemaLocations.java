/*
 * Holds the base location for forecast-pairing schema files and builds xsi:schemaLocation values.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.export;

import nl.ixvodex.util.Arguments;

final class ForecastPairingSchemaLocations {
	private static String url = "http://schemas.example/schemas/version1.0/fp-schemas/";
	private ForecastPairingSchemaLocations() {}

	public static String getUrl() {
		return url;
	}

	public static void setUrl(String url) {
		Arguments.require.notNull(url);
		// Adds a trailing separator of the kind already in use, "\" if the URL has one and "/"
		// otherwise.
		url = url.trim();
		if (!url.endsWith("/") && !url.endsWith("\\")) {
			url = url + (url.contains("\\") ? '\\' : '/');
		}
		ForecastPairingSchemaLocations.url = url;
	}

	public static String get(String schema) {
		// Returns the namespace, a space, then base plus schema name.
		return "http://www.ixvodex.nl/fews/FP" + " " + url + schema;
	}
}

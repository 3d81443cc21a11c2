/*
 * Keeps a settable base location for PI schema files and builds xsi:schemaLocation values from it.
 */
package nl.ixvodex.fews.pi;

import nl.ixvodex.util.Arguments;

public final class PiSchemaLocations {
	private static String url = "https://docs.example/schemas/version1.0/pi-schemas/";

	private PiSchemaLocations() {
	}

	public static String getUrl() {
		return url;
	}

	public static void setUrl(final String url) {
		Arguments.require.notNull(url);
		String ourUrl = url.trim();

		if (!ourUrl.endsWith("/") && !ourUrl.endsWith("\\")) {
			// A missing trailing separator is added, a backslash if the text has one: "a/b"
			// becomes "a/b/".
			ourUrl += ourUrl.contains("\\") ? '\\' : '/';
		}
		PiSchemaLocations.url = ourUrl;
	}

	public static String get(final String schemaName) {
		// The result is the namespace, a space, and then the schema's location.
		return "http://www.ixvodex.nl/fews/PI " + PiSchemaLocations.url + schemaName;
	}
}

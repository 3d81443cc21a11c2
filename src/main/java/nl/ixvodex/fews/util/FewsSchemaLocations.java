/*
 * Holds one process-wide, settable schema base location and builds schema location strings that
 * pair a fixed namespace with that base plus a file name.
 */
package nl.ixvodex.fews.util;

public class FewsSchemaLocations {
	private static String url = "http://fews.example/schemas/version1.0/";

	public static String getUrl() {
		return url;
	}

	public static void setUrl(String url) {
		if (url == null) throw new IllegalArgumentException("url == null");
		url = url.trim();
		// A missing separator is added in the style already used: "C:\xsd" becomes "C:\xsd\",
		// while a URL gets '/'.
		if (!url.endsWith("/") && !url.endsWith("\\")) url = url + (url.contains("\\") ? '\\' : '/');
		FewsSchemaLocations.url = url;
	}

	private FewsSchemaLocations() {
	}

	public static String get(final String schemaName) {
		return "http://www.ixvodex.nl/fews " + url + schemaName;
	}
}

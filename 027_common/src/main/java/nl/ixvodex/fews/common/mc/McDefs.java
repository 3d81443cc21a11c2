/*
 * Finds the jar that holds a class, reads its manifest to build a version string once into
 * VERSION, and offers two small helpers: a time-unit-to-milliseconds table and a schema location
 * string. getVersion calls getJarFile and then getManifest. Whenever either of them yields null,
 * it falls back to a fixed default.
 */
package nl.ixvodex.fews.common.mc;

import java.io.File;
import java.net.URL;
import java.security.CodeSource;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;

public final class McDefs {

	private McDefs() {
		// Forbid instantiation
	}

	/**
	 * Retrieve jar file that contains 'clazz'.
	 * 
	 * @param clazz
	 * @return jar file as File object
	 */
	public static File getJarFile(Class<?> clazz) {
		// Returns null when there is no code source or location, or when the location is a
		// directory rather than a jar file.
		final CodeSource codeSource = clazz.getProtectionDomain().getCodeSource();
		if (codeSource == null)
			return null;

		final URL url = codeSource.getLocation();
		if (url == null)
			return null;

		final String fileName = url.getFile();
		File file;
		try {
			// toURI decodes escapes such as %20 in the path; if the URL is not a valid URI, the
			// raw, undecoded file part is used instead.
			file = new File(url.toURI());
		} catch (Exception e) {
			file = new File(fileName);
		}
		if (file.isDirectory())
			return null;

		return file.getAbsoluteFile();
	}

	/**
	 * Opens the jar only to read its manifest and closes it in the finally block; any failure,
	 * including a missing or unreadable file, yields null.
	 */
	private static Manifest getManifest(File jarFile) {
		try {
			final JarFile f = new JarFile(jarFile);
			try {
				final Manifest mf = f.getManifest();
				if (mf == null)
					return null;
				return mf;
			} finally {
				f.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static String getVersion() {
		final File jarfile = getJarFile(McDefs.class);
		if (jarfile == null)
			return DEFAULT_VERSION;

		final Manifest mf = getManifest(jarfile);
		if (mf == null)
			return DEFAULT_VERSION;

		final String s = mf.getMainAttributes().getValue("Sources-Version");
		// Keeps the text before the first M, S or colon; e.g. "1234:1250M" becomes "1234".
		final String sourcesVersion = s == null ? UNKNOWN : s.split("[MS:]")[0];
		String implementationVersion = mf.getMainAttributes().getValue("Implementation-Version");
		if (implementationVersion == null)
			implementationVersion = "MasterController:" + UNKNOWN;
		// E.g. "MasterController:1.2" and "1234" give "MasterController:1.2 (1234)".
		return implementationVersion + " (" + sourcesVersion + ")";
	}

	public static final String VERSION = getVersion();

	private static final String DEFAULT_VERSION = "MasterController:0000.00 (00000)";
	private static final String UNKNOWN = "unknown";

	/**
	 * Milliseconds per unit for type codes 0 to 4, i.e. one second, minute, hour, day and week;
	 * any other code gives 0.
	 */
	public static long getTimeUnitInMillis(TimeUnitEnumStringType timeUnit) {
		switch (timeUnit.getType()) {
		case 0:
			return 1000L;
		case 1:
			return 60L * 1000L;
		case 2:
			return 60L * 60L * 1000L;
		case 3:
			return 24L * 60L * 60L * 1000L;
		case 4:
			return 7L * 24L * 60L * 60L * 1000L;
		default:
			return 0;
		}
	}

	/**
	 * Returns a namespace and a location separated by a space, the pair form used by
	 * xsi:schemaLocation.
	 */
	public static String getSchemaLocation(String schema) {
		return "http://www.ixvodex.nl/fews " + schemaUrl + schema;
	}

	private static final String schemaUrl = "https://fewsdocs.deltares.nl/schemas/version1.0/";
}

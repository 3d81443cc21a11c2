package nl.ixvodex.fews.master.common.util;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.security.CodeSource;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.fews.castor.types.CalendarTimeUnitEnumStringType;
import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;

/** Defines for MasterController. */
public final class McDefs {

	private McDefs() {
	}

	/**
	 * Returns the jar file that the given class was loaded from.
	 *
	 * @return the jar file that the class was loaded from or null if loaded from a class folder.
	 */
	public static File getJarFile(Class<?> clazz) {
		CodeSource codeSource = clazz.getProtectionDomain().getCodeSource();
		if (codeSource == null) return null;
		URL codeBase = codeSource.getLocation();
		if (codeBase == null) return null;
		String externalForm;
		try {
			externalForm = new File(codeBase.toURI()).getPath();
		} catch (Exception e) {
			externalForm = codeBase.getFile();
		}

		File jar = new File(externalForm);
		// A directory means the class came from a class folder, which has no manifest to read.
		if (jar.isDirectory())
			return null;
		return jar.getAbsoluteFile();
	}

	private static Manifest getManifest(File jarFile) {
		try {
			JarFile jar = new JarFile(jarFile);
			try {
				Manifest manifest = jar.getManifest();
				return manifest != null
					? manifest
					: null;
			} finally {
				jar.close();
			}
		} catch (Exception e) {
			return null; // No valid jar or no manifest: meaning no version
		}
	}

	/**
	 * Builds e.g. "MasterController:2020.01 (12345)" from the manifest. Without a jar or manifest
	 * it returns DEFAULT_VERSION.
	 */
	public static String getVersion() {
		final File jarFile = getJarFile(McDefs.class);
		if (jarFile == null)
			return DEFAULT_VERSION;
		final Manifest manifest = getManifest(jarFile);
		if (manifest == null)
			return DEFAULT_VERSION;

		// Keeps only the text before the first M, S or colon, e.g. "12345M" gives "12345" and
		// "12000:12345" gives "12000".
		String sourceRevision = manifest.getMainAttributes().getValue("Sources-Version");
		if (sourceRevision == null)
			sourceRevision = UNKNOWN;
		else
			sourceRevision = sourceRevision.split("[MS:]")[0];

		String mcVersion =  manifest.getMainAttributes().getValue("Implementation-Version");
		if (mcVersion == null)
			mcVersion = "MasterController:unknown";

		return mcVersion + " (" + sourceRevision + ")";
	}

	/**
	 * Compares two master controller versions.
	 * Returns 0 if equal, a negative value if version 1 is lower
	 * and a positive value if version 2 is lower.
	 */
	public static int compareMCVersions(final String mcVersion1, final String mcVersion2) {
		Matcher matcher1 = pattern.matcher(mcVersion1);
		Matcher matcher2 = pattern.matcher(mcVersion2);

		// Both versions must fully match the pattern, otherwise IllegalStateException is thrown.
		if (!matcher1.matches())
			throw new IllegalStateException(String.format("Invalid format mcVersion1 '%s'! Expected pattern '%s'", mcVersion1, pattern.pattern()));
		if (!matcher2.matches())
			throw new IllegalStateException(String.format("Invalid format mcVersion2 '%s'! Expected pattern '%s'", mcVersion2, pattern.pattern()));

		assert matcher1.groupCount() == matcher2.groupCount();

		// Groups are year, month and revision, compared as numbers, so revisions of different
		// digit counts are ordered correctly.
		for (int i = 1; i < matcher1.groupCount() + 1; i++) {
			int compare = new BigInteger(matcher1.group(i)).compareTo(new BigInteger(matcher2.group(i)));
			if (compare != 0) return compare;
		}
		return 0;
	}

	/**
	 * getVersion runs during class initialisation, before the fields below are assigned. It can
	 * still use DEFAULT_VERSION and UNKNOWN because they are compile-time constants and are
	 * inlined; a non-constant field read there would still be null.
	 */
	public static final String VERSION = getVersion();
	private static final String DEFAULT_VERSION = "MasterController:0000.00 (00000)";
	private static final String UNKNOWN = "unknown";

	/**
	 * These are fixed lengths, e.g. day = 24 * 3,600,000 = 86,400,000 ms. Codes past week return
	 * 0.
	 */
	public static long getTimeUnitInMillis(TimeUnitEnumStringType t) {
		switch (t.getType()) {
			case 0: // second
				return 1000L;
			case 1: // minute
				return 60000L;
			case 2: // hour
				return 3600000L;
			case 3: // day
				return 24 * 3600000L;
			case 4: // week
				return 7 * 24 * 3600000L;
			default:
				// no fixed length in milliseconds: return 0L
				return 0L;
		}
	}

	/**
	 * Gives the longest possible length of a unit, so the result never underestimates. For
	 * example, a year is 366 * 86,400,000 = 31,622,400,000 ms. The L suffix keeps the products in
	 * long, since this value is past int range.
	 */
	public static long getTimeUnitMaxMillis(CalendarTimeUnitEnumStringType t) {
		switch (t.getType()) {
			case 0: // second
				return 1000L;
			case 1: // minute
				return 60000L;
			case 2: // hour
				return 3600000L;
			case 3: // day
				return 24 * 3600000L;
			case 4: // week
				return 7 * 24 * 3600000L;
			case 5:
				// Maximum one month: 31 days
				return 31 * 24 * 3600000L;
			case 6:
				// Maximum one year: 366 days (1 leap year)
				return 366 * 24 * 3600000L;
			default:
				return 0L;
		}
	}

	private static String schemaUrl = "http://" + "schemas.hydro.example" + "/schemas/version1.0/";
	public static final String CURRENT_SCHEMA = "CURRENT_SCHEMA";

	public static String getSchemaLocation(String schemaFile) {
		return "http://www.hydro.example/fews " + schemaUrl + schemaFile;
	}

	// Version identifier, e.g. "MasterController:2020.01 (12345)"
	private static Pattern pattern = Pattern.compile("MasterController:[a-z]*[_]?([0-9]{4})\\.([0-9]{2}) \\(([0-9]{5,})[A-Za-z]*\\)");

}

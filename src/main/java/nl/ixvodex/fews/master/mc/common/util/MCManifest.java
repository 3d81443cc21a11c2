/*
 * Reads build metadata, which is version, build number, build time and type, from a JAR manifest's
 * main attributes. DEFAULT is parsed from inline text at class initialization. After the first
 * successful computation, the parsed build time and the toString text are cached in fields.
 * Nothing clears those caches if attributes change later.
 */
package nl.ixvodex.fews.master.mc.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;
import java.util.jar.Manifest;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;

public class MCManifest extends Manifest
{
	private static final String DEFAULT_MANIFEST_CONTENT =
		"Manifest-Version: 1.0\n" +
		"Implementation-Title: Unknown\n" +
		"Implementation-Version: 0.0\n" +
		"Implementation-Vendor: Unknown\n" +
		"Sources-Version: development\n" +
		"Build-Type: development\n";
	public static final MCManifest DEFAULT;

	static
	{
		try (final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(DEFAULT_MANIFEST_CONTENT.getBytes()))
		{
			DEFAULT = new MCManifest(byteArrayInputStream);
		}
		catch (IOException e)
		{
			// Rethrown unchecked, so any IOException here makes class initialization fail.
			throw new RuntimeException(e);
		}

	}

	private transient String toString = null;
	private transient Date buildTime = null;

	public MCManifest()
	{
	}

	public MCManifest(Manifest man)
	{
		super(man);
	}

	public MCManifest(InputStream is) throws IOException
	{
		super(is);
	}

	public String getSourcesVersion()
	{
		return getMainAttributes().getValue("Sources-Version");
	}

	/**
	 * Returns the sub-projects this jar is built with, in an unspecified format.
	 */
	public String getBaseSourcesVersions()
	{
		return getMainAttributes().getValue("Base-Sources-Versions");
	}

	public int getBuildNumber()
	{
		final String sourcesVersion = getSourcesVersion();
		if (sourcesVersion == null)
			return 0;

		try
		{
			// Takes the text before the first M, S or colon: 5678:5690M gives 5678, while
			// DEFAULT's development has none of these, fails to parse and gives 0.
			return Integer.parseInt(sourcesVersion.split("[MS:]")[0]);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public String getImplementationVersion()
	{
		return getMainAttributes().getValue("Implementation-Version");
	}

	public Date getBuildTime()
	{
		Date bt = buildTime;
		if (bt != null)
		{
			return bt;
		}
		String buildTimeStr = getMainAttributes().getValue("Build-Time");
		if (buildTimeStr == null)
		{
			// A missing or unparsable time yields the current time and is not cached, so each call
			// returns a new Date.
			return new Date();
		}
		// Parsed as GMT with US month names.
		FastDateFormat df = FastDateFormat.getInstance("MMMMM dd yyyy, hh:mm aa", TimeZoneUtils.GMT, Locale.US, null);
		try
		{
			bt = new Date(df.parse(buildTimeStr).getTime());
			buildTime = bt;
			return bt;
		}
		catch (Exception e)
		{
			return new Date();
		}
	}

	public String getBuildType()
	{
		final String implementationVersion = getMainAttributes().getValue("Implementation-Version");
		// DEFAULT's 0.0 contains neither marker and is returned as it is.
		if (implementationVersion == null)
			return "Unknown";
		else if(implementationVersion.contains("stable"))
			return "stable";
		else if(implementationVersion.contains("development"))
			return "development";
		else
			return implementationVersion;
	}

	@Override
    public String toString()
	{
		String s = toString;
		// Cached after the first call, so a build time that fell back to the current time stays
		// fixed in this text.
		if (s != null)
			return s;
		FastDateFormat df = FastDateFormat.getInstance("MMMM d, yyyy", TimeZoneUtils.GMT, Locale.US, null);
		s = "version: " + getImplementationVersion() +
			", build: " + getBuildNumber() +
			", " + df.format(getBuildTime()) +
			", type: " + getBuildType();
		toString = s;
		return s;
	}
}

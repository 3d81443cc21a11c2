/*
 * Fixed export metadata built once in the constructor from the export type and time zone. The
 * creation timestamp is captured at construction, so every getter returns the same values for the
 * object's lifetime. Comment, keywords and all custom attribute maps come back as null.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DefaultMetadata implements Metadata
{

	private final String title;
	private final String institution;
	private final String source;
	private final String history;
	private final String references;
	private final String summary;
	private final String dateCreated;

	/**
	 * Both arguments are required; null for either throws IllegalArgumentException before any
	 * field is set.
	 */
	public DefaultMetadata(String exportType, TimeZone exportTimeZone)
	{
		if (exportType == null)
			throw new IllegalArgumentException("exportType is null.");
		if (exportTimeZone == null)
			throw new IllegalArgumentException("exportTimeZone is null.");
		// The one formatted instant is reused for both history and dateCreated, so the two always
		// agree. It is rendered in the export time zone, with the zone name appended by the "z"
		// pattern.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		dateFormat.setTimeZone(exportTimeZone);
		String currentTimeString = dateFormat.format(new Date(System.currentTimeMillis()));
		title = "Data";
		institution = "Example Institute";
		// The export type is embedded in the source text, so each export kind gets its own source
		// string.
		source = "Export " + exportType + " from Delft-FEWS";
		history = currentTimeString + ": exported from Delft-FEWS";
		references = "http://www.hydro-platform.example";
		summary = "Data exported from Delft-FEWS";
		dateCreated = currentTimeString;
	}

	@Override
	public String getTitle()
	{
		return title;
		}
	@Override
	public String getInstitution()
	{
		return institution;
	}
	@Override
	public String getSource()
	{
		return source;
	}
	@Override
	public String getHistory()
	{
		return history;
	}
	@Override
	public String getReferences()
	{
		return references;
	}
	/**
	 * Returns null rather than an empty value, as do the keyword and custom-attribute getters
	 * below; callers must treat null as absent.
	 */
	@Override
	public String getComment()
	{
		return null;
	}
	@Override
	public String getSummary()
	{
		return summary;
	}
	@Override
	public List<String> getKeywords()
	{
		return null;
	}
	@Override
	public String getDateCreated()
	{
		return dateCreated;
	}
	@Override
	public Map<String, String> getCustomStringAttributes()
	{
		return null;
	}
	@Override
	public Map<String, Integer> getCustomIntegerAttributes()
	{
		return null;
	}
	@Override
	public Map<String, Float> getCustomFloatAttributes()
	{
		return null;
	}
	@Override
	public Map<String, Boolean> getCustomBooleanAttributes()
	{
		return null;
	}
}

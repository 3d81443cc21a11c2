package nl.ixvodex.archive.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sources of the archive configuration, by id.
 */
public class Sources
{
	private final Map<String, Source> sources = new LinkedHashMap<String, Source>();

	/**
	 * Returns null for an unknown id.
	 */
	public Source getSource(String sourceId)
	{
		return sources.get(sourceId);
	}

	public Source[] toArray()
	{
		return sources.values().toArray(new Source[sources.size()]);
	}
}

package nl.ixvodex.archive.config;

import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.archive.SourceComplexType;
import nl.ixvodex.fews.castor.archive.SourcesComplexType;

/**
 * The sources of the archive configuration (Sources.xml), by id, in the order of the file.
 */
public class Sources
{
	private final Map<String, Source> sources = new LinkedHashMap<String, Source>();

	Sources()
	{
	}

	Sources(SourcesComplexType castor)
	{
		for (SourceComplexType source : castor.getSource())
			sources.put(source.getId(), new Source(source.getId(), source.getName()));
	}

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

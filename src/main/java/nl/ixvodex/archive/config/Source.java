package nl.ixvodex.archive.config;

/**
 * A source of archived data sets (Sources.xml): its id and name. The data sets panel lists sources
 * in a combo box by name and puts a pseudo-source with id "none" first.
 */
public class Source
{
	private final String sourceId;
	private final String sourceName;

	public Source(String sourceId, String sourceName)
	{
		this.sourceId = sourceId;
		this.sourceName = sourceName;
	}

	public String getSourceId()
	{
		return sourceId;
	}

	public String getSourceName()
	{
		return sourceName;
	}

	@Override
	public String toString()
	{
		return sourceName;
	}
}

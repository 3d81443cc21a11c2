package nl.ixvodex.archive.util.metadata.config;

import java.util.ArrayList;

import nl.ixvodex.archive.util.metadata.MetaDataRecord;

/**
 * Metadata of one archived configuration: area, period, archive time and size. The fields carry the names of the catalogue document, so a search hit's _source maps
 * onto them.
 */
public class ConfigMetaDataRecord implements MetaDataRecord
{
	private String areaId = null;
	private String relativePathMetaDataFile = null;
	private long startTime = Long.MIN_VALUE;
	private long endTime = Long.MAX_VALUE;
	private long archiveTime = Long.MIN_VALUE;
	private long fileSize = 0;

	public ConfigMetaDataRecord()
	{
	}

	public String getAreaId()
	{
		return areaId;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public long getArchiveTime()
	{
		return archiveTime;
	}

	/**
	 * The archive time is the creation time of the archived data set.
	 */
	public long getDataSetCreationTime()
	{
		return archiveTime;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	/**
	 * Orders by archiveTime, ascending. A null argument orders after this record, and an argument
	 * of another type throws ClassCastException.
	 */
	public int compareTo(Object o)
	{
		if (this == o)
			return 0;
		if (o == null)
			return -1;
		ConfigMetaDataRecord other = (ConfigMetaDataRecord) o;
		if (this.archiveTime == other.archiveTime)
			return 0;
		return this.archiveTime > other.archiveTime ? 1 : -1;
	}

	/**
	 * Only the metadata file; it is added even when its path is null.
	 */
	@Override
	public ArrayList<String> getRelativeUrls()
	{
		ArrayList<String> relativeUrls = new ArrayList<String>();
		relativeUrls.add(relativePathMetaDataFile);
		return relativeUrls;
	}
}

package nl.ixvodex.archive.util.metadata.netcdf;

import java.util.ArrayList;

import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;

/**
 * Metadata of one archived observed NetCDF file: area, source, threshold crossings, the relative
 * paths of the metadata and NetCDF files, and its period. Instances order by start time only.
 */
public class ObservedMetaDataRecord implements MetaDataRecord
{
	private String areaId = null;
	private ArrayList<String> thresholdCrossings = new ArrayList<String>();
	private String sourceId = null;
	private String relativePathMetaDataFile = null;
	private String relativePathNetcdfFile = null;
	private long startTime = Long.MIN_VALUE;
	private long endTime = Long.MAX_VALUE;
	private ArrayList<TimeSeriesRecord> timeSeries = new ArrayList<TimeSeriesRecord>();
	private long creationTime = Long.MAX_VALUE;
	private long fileSize = 0;
	private long archiveTime = Long.MIN_VALUE;
	/**
	 * Value type of the data set's files (0: scalar); records without one are scalar.
	 */
	private int timeSeriesValueType = 0;

	public ObservedMetaDataRecord()
	{
	}

	/**
	 * The lists are stored by reference. Area and source ids are interned, since many records share
	 * them.
	 */
	public ObservedMetaDataRecord(String areaId, ArrayList<String> thresholdCrossings, String sourceId, String relativePathMetaDataFile, String relativePathNetcdfFile,
								  long startTime, long endTime, ArrayList<TimeSeriesRecord> timeSeries, long creationTime, long fileSize, long archiveTime)
	{
		this.areaId = areaId != null ? areaId.intern() : null;
		this.thresholdCrossings = thresholdCrossings;
		this.sourceId = sourceId != null ? sourceId.intern() : null;
		this.relativePathMetaDataFile = relativePathMetaDataFile;
		this.relativePathNetcdfFile = relativePathNetcdfFile;
		this.startTime = startTime;
		this.endTime = endTime;
		this.timeSeries = timeSeries;
		this.creationTime = creationTime;
		this.fileSize = fileSize;
		this.archiveTime = archiveTime;
	}

	public String getAreaId()
	{
		return areaId;
	}

	public String getSourceId()
	{
		return sourceId;
	}

	public long getDataSetCreationTime()
	{
		return creationTime;
	}

	public ArrayList<String> getThresholdCrossings()
	{
		return thresholdCrossings;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public String getRelativePathMetaDataFile()
	{
		return relativePathMetaDataFile;
	}

	public int getTimeSeriesValueType()
	{
		return timeSeriesValueType;
	}

	public String getRelativePathNetcdfFile()
	{
		return relativePathNetcdfFile;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	/**
	 * Equal start times give 0 even when other fields differ. A null argument orders after this
	 * record, and a non-record argument throws ClassCastException.
	 */
	public int compareTo(Object o)
	{
		if (this == o)
			return 0;
		if (o == null)
			return -1;
		ObservedMetaDataRecord other = (ObservedMetaDataRecord) o;
		if (this.startTime == other.startTime)
			return 0;
		return this.startTime > other.startTime ? 1 : -1;
	}

	/**
	 * The NetCDF file first, then the metadata file; each is added even when its path is null.
	 */
	@Override
	public ArrayList<String> getRelativeUrls()
	{
		ArrayList<String> relativeUrls = new ArrayList<String>();
		relativeUrls.add(relativePathNetcdfFile);
		relativeUrls.add(relativePathMetaDataFile);
		return relativeUrls;
	}

	@Override
	public String toString()
	{
		return "ObservedMetaDataRecord{areaId=" + areaId + ", sourceId=" + sourceId + ", relativePathNetcdfFile=" + relativePathNetcdfFile
				+ ", startTime=" + startTime + ", endTime=" + endTime + '}';
	}
}

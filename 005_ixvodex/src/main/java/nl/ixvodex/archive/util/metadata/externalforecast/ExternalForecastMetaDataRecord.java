/*
 * Holds the metadata of one archived external forecast: its area, sources, the relative path of
 * its metadata file, the NetCDF files it lists, ensemble members, time span, time series and
 * several timestamps. The full constructor fills every field at once, and after that the getters
 * only read them. Equality and hashing depend only on the metadata file path and the NetCDF file
 * names, while compareTo orders records by external forecast time alone. getRelativeUrls lists the
 * metadata path followed by the NetCDF paths, and size counts the time series.
 */
package nl.ixvodex.archive.util.metadata.externalforecast;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.TimeSeriesSizeProvider;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;

public class ExternalForecastMetaDataRecord implements MetaDataRecord, TimeSeriesSizeProvider
{

	private String areaId = null;
	private List<String> sourceId = null;
	private String relativePathMetaDataFile = null;
	/**
	 * These defaults keep the lists non-null under the no-argument constructor, while areaId,
	 * sourceId and the metadata path stay null until the full constructor sets them.
	 */
	private List<String> netcdfFiles = new ArrayList<String>();
	private ArrayList<String> ensembleMembers = new ArrayList<String>();
	private long startTime = 0;
	private long endTime = 0;
	private List<TimeSeriesRecord> timeSeries = new ArrayList<TimeSeriesRecord>();
	private long elasticSearchRecordCreationTime = 0;
	private long fileSize = 0;
	private long externalForecastTime = 0;
	private long dataSetCreationTime = 0;

	public ExternalForecastMetaDataRecord()
	{

	}

	/**
	 * Two records are equal when their metadata paths match, with two nulls counting as a match,
	 * and their NetCDF lists hold the same names in any order. Area, times and time series play no
	 * part.
	 */
	@Override
	public boolean equals( final Object o )
	{
		if( this == o )
		{
			return true;
		}
		if( !( o instanceof ExternalForecastMetaDataRecord ) )
		{
			return false;
		}

		final ExternalForecastMetaDataRecord externalForecastMetaDataRecord = (ExternalForecastMetaDataRecord) o;

		if( !Objects.equals( relativePathMetaDataFile, externalForecastMetaDataRecord.relativePathMetaDataFile ) )
		{
			return false;
		}
		// Equal sizes plus containment in both directions: [a.nc, b.nc] equals [b.nc, a.nc], but
		// [a.nc] never equals [a.nc, b.nc] because this size check fails first.
		if( netcdfFiles.size() != externalForecastMetaDataRecord.netcdfFiles.size() )
		{
			return false;
		}

		for( int i = 0; i < netcdfFiles.size(); i++ )
		{
			if( !externalForecastMetaDataRecord.netcdfFiles.contains( netcdfFiles.get( i ) ) )
			{
				return false;
			}
		}
		if( !netcdfFiles.containsAll( externalForecastMetaDataRecord.netcdfFiles ) )
		{
			return false;
		}
		return true;
	}

	/**
	 * Uses only the metadata path, which equals also compares, so equal records always get the
	 * same hash. A null path hashes to 0.
	 */
	@Override
	public int hashCode()
	{
		return relativePathMetaDataFile != null ? relativePathMetaDataFile.hashCode() : 0;
	}

	/**
	 * The incoming Set of sources becomes a new List, so its order follows the set's iteration
	 * order. The other lists are kept as the same objects the caller passed in.
	 */
	public ExternalForecastMetaDataRecord( String areaId, Set<String> sourceId, String relativePathMetaDataFile,
			List<String> netcdfFiles, long startTime, long endTime, List<TimeSeriesRecord> timeSeries,
			long elasticSearchRecordCreationTime, long fileSize, long externalForecastTime, long dataSetCreationTime,
			ArrayList<String> ensembleMembers )
	{
		this.areaId = areaId;
		this.sourceId = sourceId.stream().collect( Collectors.toList() );
		this.relativePathMetaDataFile = relativePathMetaDataFile;
		this.netcdfFiles = netcdfFiles;
		this.ensembleMembers = ensembleMembers;
		this.startTime = startTime;
		this.endTime = endTime;
		this.timeSeries = timeSeries;
		this.ensembleMembers = ensembleMembers;
		this.elasticSearchRecordCreationTime = elasticSearchRecordCreationTime;
		this.fileSize = fileSize;
		this.externalForecastTime = externalForecastTime;
		this.dataSetCreationTime = dataSetCreationTime;
	}

	/**
	 * Counts the time series records, not the NetCDF files or the locations.
	 */
	@Override
	public int size()
	{
		return timeSeries.size();
	}

	/**
	 * Earlier forecast times sort first: 1000 against 2000 gives -1. Equal times give 0 even for
	 * records that equals would tell apart, and a null argument gives -1.
	 */
	public int compareTo( Object o )
	{
		if( this == o )
		{
			return 0;
		}

		if( o == null )
		{
			return -1;
		}

		final ExternalForecastMetaDataRecord externalForecastMetaDataRecord = (ExternalForecastMetaDataRecord) o;

		if( this.externalForecastTime == externalForecastMetaDataRecord.externalForecastTime )
		{
			return 0;
		}
		return this.externalForecastTime > externalForecastMetaDataRecord.externalForecastTime ? 1 : -1;
	}

	public long getDataSetCreationTime()
	{
		return dataSetCreationTime;
	}

	public String getAreaId()
	{
		return areaId;
	}

	public List<String> getSourceId()
	{
		return sourceId;
	}

	public List<String> getNetcdfFiles()
	{
		return netcdfFiles;
	}

	public ArrayList<String> getEnsembleMembers()
	{
		return ensembleMembers;
	}

	public String getRelativePathMetaDataFile()
	{
		return relativePathMetaDataFile;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public List<TimeSeriesRecord> getTimeSeries()
	{
		return timeSeries;
	}

	public long getElasticSearchRecordCreationTime()
	{
		return elasticSearchRecordCreationTime;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public long getExternalForecastTime()
	{
		return externalForecastTime;
	}

	/**
	 * Builds a new list on each call, with the metadata path first and then the NetCDF paths in
	 * stored order. For example, m.xml with files [a.nc, b.nc] gives [m.xml, a.nc, b.nc].
	 */
	@Override
	public ArrayList<String> getRelativeUrls()
	{
		ArrayList<String> relativeUrls = new ArrayList<String>();
		relativeUrls.add( this.relativePathMetaDataFile );
		relativeUrls.addAll( this.netcdfFiles );
		return relativeUrls;
	}
}

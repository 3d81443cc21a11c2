/*
 * Holds the metadata of one archived simulation run: identifiers, time values, and lists of
 * netcdf, report, state, modifier and time series entries. The full constructor interns the
 * identifier strings, copies the source id set into a list, and derives the run info path from the
 * metadata file path. getRelativeUrls gathers every listed file path into a new list, followed by
 * the metadata and run info paths. Equality depends on the metadata path and on which netcdf files
 * are present, while ordering uses only timeZero.
 */
package nl.ixvodex.archive.util.metadata.simulation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;

public class SimulatedMetaDataRecord implements MetaDataRecord
{
	/**
	 * Matches "metaData.xml" literally, so the dot stands only for a real dot and not for any
	 * character.
	 */
	private static final Pattern COMPILE = Pattern.compile("metaData.xml", Pattern.LITERAL);
	private String userId = null;
	private String areaId = null;
	private List<String> sourceId = new ArrayList<String>();
	private String taskRunId = null;
	private String workflowId = null;
	private String relativePathMetaDataFile = null;
	private String relativePathRunInfoFile = null;
	/**
	 * These defaults remain in place only when the no-argument constructor is used; the full
	 * constructor overwrites every field.
	 */
	private long timeZero = Long.MAX_VALUE;
	private long dispatchTime = Long.MAX_VALUE;
	private ArrayList<String> netcdfFiles = new ArrayList<String>();
	private ArrayList<String> reports = new ArrayList<String>();
	private ArrayList<String> states = new ArrayList<String>();
	private ArrayList<String> modifiers = new ArrayList<String>();
	private ArrayList<TimeSeriesRecord> timeSeries = new ArrayList<TimeSeriesRecord>();
	private long startTime = Long.MIN_VALUE;
	private long endTime = Long.MAX_VALUE;
	private long elasticSearchRecordCreationTime = Long.MAX_VALUE;
	private long fileSize = 0;
	private long dataSetCreationTime = Long.MIN_VALUE;


	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof SimulatedMetaDataRecord))
		{
			return false;
		}

		SimulatedMetaDataRecord that = (SimulatedMetaDataRecord)o;

		// Records built with the no-argument constructor have a null metadata path, so this
		// comparison needs a record from the full constructor.
		if (!relativePathMetaDataFile.equals(that.relativePathMetaDataFile))
		{
			return false;
		}

		// Checks netcdf files regardless of order: equal sizes plus every entry of this list found
		// in the other, so [a.nc, b.nc] equals [b.nc, a.nc].
		if (netcdfFiles.size() != that.netcdfFiles.size())
		{
			return false;
		}
		for (int i = 0; i < netcdfFiles.size(); i++)
		{
			if (!that.netcdfFiles.contains(netcdfFiles.get(i)))
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		// Combines both paths with the usual 31 multiplier; the run info path is derived from the
		// metadata path, so records with the same metadata path get the same hash.
		int result = relativePathMetaDataFile != null ? relativePathMetaDataFile.hashCode() : 0;
		result = 31 * result + (relativePathRunInfoFile != null ? relativePathRunInfoFile.hashCode() : 0);
		return result;
	}

	public SimulatedMetaDataRecord()
	{
	}

	/**
	 * Orders records by ascending timeZero, and a null argument sorts after this record; any
	 * argument that is not a SimulatedMetaDataRecord makes the cast throw ClassCastException.
	 */
	public int compareTo(Object o)
	{
		if (this == o)
		{
			return 0;
		}

		if (o == null)
		{
			return -1;
		}

		SimulatedMetaDataRecord that = (SimulatedMetaDataRecord)o;
		if (this.timeZero == that.timeZero)
		{
			return 0;
		}
		// Comparing the values instead of subtracting them keeps the sign correct even when one
		// value is Long.MAX_VALUE.
		return this.timeZero > that.timeZero ? 1 : -1;
	}


	public String getUserId()
	{
		return userId;
	}

	public String getTaskRunId()
	{
		return taskRunId;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public SimulatedMetaDataRecord(String userId, long fileSize, String areaId, Set<String> sourceId, String workflowId,
	                               String relativePathMetaDataFile, long timeZero, long dispatchedTime, ArrayList<String> netcdfFiles, ArrayList<String> reportFiles,
	                               ArrayList<String> stateFiles, ArrayList<String> modifierFiles, ArrayList<TimeSeriesRecord> timeSeries,
	                               long startTime, long endTime, long elasticSearchRecordCreationTime, long dataSetCreationTime, String taskRunId)
	{
		// userId may be null, but areaId, workflowId, sourceId and relativePathMetaDataFile are
		// dereferenced here and must not be null.
		this.userId = userId!=null?userId.intern():null;
		this.areaId = areaId.intern();
		// The list follows the iteration order of the given set.
		this.sourceId = sourceId.stream().collect(Collectors.toList());
		this.workflowId = workflowId.intern();
		this.relativePathMetaDataFile = relativePathMetaDataFile;
		// Builds the run info path by replacing the file name, for example "run/7/metaData.xml"
		// becomes "run/7/runInfo.xml"; quoteReplacement keeps '$' or '\' in the replacement from
		// being read as group references.
		this.relativePathRunInfoFile = COMPILE.matcher(relativePathMetaDataFile).replaceAll(Matcher.quoteReplacement("runInfo.xml"));
		this.timeZero = timeZero;
		this.dispatchTime = dispatchedTime;
		// The lists are stored by reference, so the clear methods below also empty the caller's
		// lists.
		this.netcdfFiles = netcdfFiles;
		this.reports = reportFiles;
		this.states = stateFiles;
		this.modifiers = modifierFiles;
		this.timeSeries = timeSeries;
		this.startTime = startTime;
		this.endTime = endTime;
		this.elasticSearchRecordCreationTime = elasticSearchRecordCreationTime;
		this.dataSetCreationTime=dataSetCreationTime;
		this.fileSize=fileSize;
		this.taskRunId = taskRunId;
	}

	public long getDataSetCreationTime()
	{
		return dataSetCreationTime;
	}

	public long getDispatchTime()
	{
		return dispatchTime;
	}

	public String getWorkflowId()
	{
		return workflowId;
	}


	public long getTimeZero()
	{
		return timeZero;
	}

	public String getAreaId()
	{
		return areaId;
	}

	public List<String> getSourceId()
	{
		return sourceId;
	}


	public String getRelativePathMetaDataFile()
	{
		return relativePathMetaDataFile;
	}

	public ArrayList<String> getNetcdfFiles()
	{
		return netcdfFiles;
	}

	public ArrayList<String> getReports()
	{
		return reports;
	}

	public ArrayList<String> getStates()
	{
		return states;
	}

	public ArrayList<String> getModifiers()
	{
		return modifiers;
	}

	public ArrayList<TimeSeriesRecord> getTimeSeries()
	{
		return timeSeries;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public long getElasticSearchRecordCreationTime()
	{
		return elasticSearchRecordCreationTime;
	}

	public void clearModifiersList()
	{
		modifiers.clear();
	}

	public void clearReportsList()
	{
		reports.clear();
	}

	public void clearTimeSeriesList()
	{
		netcdfFiles.clear();
	}

	public void clearStatesList()
	{
		states.clear();
	}

	/**
	 * Entries come in a fixed order (modifiers, netcdf files, reports, states), then the metadata
	 * path and run info path, so the result always has at least two entries; time series records
	 * are not included.
	 */
	@Override
	public ArrayList<String> getRelativeUrls()
	{
		ArrayList<String> urls = new ArrayList<String>();
		for (String modifier : modifiers)
		{
			urls.add(modifier);
		}
		for (String netcdfFile : netcdfFiles)
		{
			urls.add(netcdfFile);
		}
		for (String report : reports)
		{
			urls.add(report);
		}
		for (String state : states)
		{
			urls.add(state);
		}
		urls.add(relativePathMetaDataFile);
		urls.add(relativePathRunInfoFile);

		return urls;
	}

}

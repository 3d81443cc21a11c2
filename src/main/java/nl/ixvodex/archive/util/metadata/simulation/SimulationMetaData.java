/*
 * Holds the metadata of one archived simulation run and converts it to its XML-bound form. The
 * reader builds an instance from an existing file together with its run info, the writer builds
 * one with only a creation time, and both then fill the NetCDF, modifier, report, state and
 * what-if entries through the add and set methods. createComplexType walks these lists in order
 * and emits each optional section only when it has entries, while getPeriod, size and getSourceIds
 * summarise the NetCDF contents. The run-info getters read from archiveRunInfo, which only the
 * first constructor sets.
 */
package nl.ixvodex.archive.util.metadata.simulation;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.MetaData;
import nl.ixvodex.archive.util.metadata.SourceIdProvider;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfMetaData;
import nl.ixvodex.archive.util.metadata.states.StateContent;
import nl.ixvodex.archive.util.runinfo.ArchiveRunInfo;
import nl.ixvodex.fews.castor.archive.AppliedModifiersComplexType;
import nl.ixvodex.fews.castor.archive.AppliedWhatIfComplexType;
import nl.ixvodex.fews.castor.archive.DateTimeComplexType;
import nl.ixvodex.fews.castor.archive.GeneratedReportsComplexType;
import nl.ixvodex.fews.castor.archive.ModuleStateComplexType;
import nl.ixvodex.fews.castor.archive.ModuleStatesComplexType;
import nl.ixvodex.fews.castor.archive.RunInfoFileComplexType;
import nl.ixvodex.fews.castor.archive.SimulationMetaDataComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.castor.archive.types.MetaDataVersionType;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;

public class SimulationMetaData implements MetaData,NetcdfMetaData,SimulationMetaDataProvider,SourceIdProvider
{
	/**
	 * Source of the dispatch time, workflow id and time zero returned by the getters below.
	 */
	private ArchiveRunInfo archiveRunInfo = null;

	/**
	 * A GMT Gregorian calendar; its initial date is overwritten by setTimeInMillis before use, so
	 * only the time zone matters.
	 */
	private static Calendar getCalendar()
	{
		Calendar calendar = new GregorianCalendar(0, 0, 0);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		return calendar;
	}

	/**
	 * NetCDF contents in insertion order, which is also the order createComplexType writes them
	 * in.
	 */
	private final ArrayList<NetcdfContent> list = new ArrayList<NetcdfContent>();
	private final ArrayList<String> relativePathModifiers = new ArrayList<String>();
	private final ArrayList<String> relativePathReports = new ArrayList<String>();
	/**
	 * Kept free of duplicates by addStates, using StateContent's equals.
	 */
	private final ArrayList<StateContent> stateList = new ArrayList<StateContent>();
	/**
	 * Null means no what-if section is written.
	 */
	private String relativePathWhatIfScenario = null;
	private final File runInfoFile;
	private final File metaDataFile;
	private final String areaId;
	private final String sourceId;
	private final long creationTime;
	private ArchiveTimeSeriesType archiveTimeSeriesType;
	private final String dataSetName;
	private final Properties properties;

	/**
	 * Used by the reader, which has already loaded the run info and the general settings from an
	 * existing file.
	 */
	SimulationMetaData(ArchiveRunInfo archiveRunInfo, File runInfoFile, File metaDataFile, String areaId,
			String sourceId, long creationTime, ArchiveTimeSeriesType archiveTimeSeriesType, String dataSetName,
			Properties properties)
	{
		this.archiveRunInfo = archiveRunInfo;
		this.metaDataFile = metaDataFile;
		this.areaId = areaId;
		this.sourceId = sourceId;
		this.creationTime = creationTime;
		this.archiveTimeSeriesType = archiveTimeSeriesType;
		this.runInfoFile = runInfoFile;
		this.dataSetName = dataSetName;
		this.properties = properties;
	}

	/**
	 * Used by the writer for a new run; all lists start empty and archiveRunInfo is left null.
	 */
	SimulationMetaData(long creationTime, String areaId, String sourceId, File runInfoFile,
			ArchiveTimeSeriesType archiveTimeSeriesType, File metaDataFile, String dataSetName, Properties properties)
	{
		this.creationTime = creationTime;
		this.areaId = areaId;
		this.sourceId = sourceId;
		this.runInfoFile = runInfoFile;
		this.archiveTimeSeriesType = archiveTimeSeriesType;
		this.metaDataFile = metaDataFile;
		this.dataSetName = dataSetName;
		this.properties = properties;
	}

	public File getRunInfoFile()
	{
		return runInfoFile;
	}

	/**
	 * Sums the size reported by each NetCDF content; zero when no content has been added.
	 */
	public int size()
	{
		int i = 0;
		for (NetcdfContent content : list)
		{
			i += content.size();
		}
		return i;
	}

	/**
	 * Takes the earliest start and the latest end over all contents; for example periods 10..20
	 * and 5..15 give 5..20.
	 */
	public Period getPeriod()
	{
		long startTime = Long.MAX_VALUE;
		long endTime = Long.MIN_VALUE;
		for (int i = 0; i < list.size(); i++)
		{
			Period period = list.get(i).getPeriod();
			if (startTime > period.getStartTime())
			{
				startTime = period.getStartTime();
			}
			if (endTime < period.getEndTime())
			{
				endTime = period.getEndTime();
			}
		}
		// With no contents both sentinels are untouched, so ANY_TIME is returned instead of an
		// inverted period.
		if (startTime == Long.MAX_VALUE && endTime == Long.MIN_VALUE)
		{
			return Period.ANY_TIME;
		}
		return new Period(startTime, endTime);
	}

	public boolean containsDataSetOfEvent(ArchiveEventType eventType)
	{
		// Only the event type decides; this instance's contents are not consulted.
		return eventType.hasForecastData();
	}

	/**
	 * Requires time zero inside the period and an area equal to the given one.
	 */
	public boolean isPartOf(String otherAreaId, Period period)
	{
		return period.contains(getTime0()) && TextUtils.equals(otherAreaId, areaId);
	}

	public long getDispatchTime()
	{
		return archiveRunInfo.getDispatchTime();
	}

	public String getWorkFlowId()
	{
		return archiveRunInfo.getWorkflowId();
	}

	public long getTime0()
	{
		return archiveRunInfo.getTime0();
	}

	public int netcdfFileCount()
	{
		return list.size();
	}

	public NetcdfContent getNetcdf(int i)
	{
		return list.get(i);
	}

	public String getRelativeModifierPath(int i)
	{
		return relativePathModifiers.get(i);
	}

	public String getRelativeReportsPath(int i)
	{
		return relativePathReports.get(i);
	}

	public String getRelativeStatesPath(int index)
	{
		return stateList.get(index).getRelativeFilePath();
	}

	public int modifierFileCount()
	{
		return relativePathModifiers.size();
	}

	public int reportsFileCount()
	{
		return relativePathReports.size();
	}

	public int statesFileCount()
	{
		return stateList.size();
	}

	public StateContent getState(int index)
	{
		return stateList.get(index);
	}

	public void setArchiveTimeSeriesType(ArchiveTimeSeriesType archiveTimeSeriesType)
	{
		this.archiveTimeSeriesType = archiveTimeSeriesType;
	}

	void addModifiers(String relativeFilePath)
	{
		relativePathModifiers.add(relativeFilePath);
	}

	void addReports(String relativePath)
	{
		relativePathReports.add(relativePath);
	}

	void addStates(StateContent moduleStateComplexType)
	{
		// A state equal to one already held is ignored, so each state appears once in the list and
		// in the written XML.
		if (stateList.contains(moduleStateComplexType))
		{
			return;
		}
		stateList.add(moduleStateComplexType);
	}

	/**
	 * Public, unlike the other add methods, so collectors outside this package can add contents.
	 */
	public void addNetcdfContent(NetcdfContent netcdfContent)
	{
		list.add(netcdfContent);
	}

	public SimulationMetaDataComplexType createComplexType()
	{
		SimulationMetaDataComplexType simulationMetaData = new SimulationMetaDataComplexType();
		// Version, area, source and the shared general settings built from properties and the data
		// set name are set first.
		simulationMetaData.setVersion(MetaDataVersionType.VALUE_0);
		simulationMetaData.setAreaId(areaId);
		simulationMetaData.setSourceId(sourceId);
		simulationMetaData.setSharedGeneralSettingsGroup(ArchiveUtil.createSharedGeneralSettingsGroup(properties,
				dataSetName));

		simulationMetaData.setTimeSeriesType(archiveTimeSeriesType);
		// Creation time is rounded to whole seconds and written as separate date and time parts
		// read from a GMT calendar.
		Calendar calendar = getCalendar();
		DateTimeComplexType creationTimeDateTime = new DateTimeComplexType();
		calendar.setTimeInMillis(DateUtils.roundTimeToWholeSeconds(creationTime));
		creationTimeDateTime.setDate(ArchiveCastorUtils.getCastorDate(calendar));
		creationTimeDateTime.setTime(ArchiveCastorUtils.getCastorTime(calendar));
		simulationMetaData.setCreationTime(creationTimeDateTime);
		for (NetcdfContent netcdfContent : list)
		{
			simulationMetaData.addNetcdf(netcdfContent.createSimulatedComplexType());
		}

		// Modifiers, reports, what-if and states are optional sections, each written only when it
		// has content.
		if (relativePathModifiers.isEmpty() == false)
		{
			AppliedModifiersComplexType modifiersComplexType = new AppliedModifiersComplexType();
			for (String path : relativePathModifiers)
			{
				modifiersComplexType.addRelativeFilePath(path);
			}
			simulationMetaData.setModifiers(modifiersComplexType);
		}
		if (relativePathReports.isEmpty() == false)
		{
			GeneratedReportsComplexType reportsComplexType = new GeneratedReportsComplexType();
			for (String path : relativePathReports)
			{
				reportsComplexType.addRelativeFilePath(path);
			}
			simulationMetaData.setReports(reportsComplexType);
		}
		if (relativePathWhatIfScenario != null)
		{
			AppliedWhatIfComplexType whatIfComplexType = new AppliedWhatIfComplexType();
			whatIfComplexType.setRelativeFilePath(relativePathWhatIfScenario);
			simulationMetaData.setWhatIf(whatIfComplexType);
		}
		if (stateList.isEmpty() == false)
		{
			ModuleStatesComplexType moduleStatesComplexType = new ModuleStatesComplexType();
			for (StateContent state : stateList)
			{
				ModuleStateComplexType moduleStateComplexType = new ModuleStateComplexType();
				moduleStateComplexType.setRelativeFilePath(state.getRelativeFilePath());
				moduleStateComplexType.setModuleInstanceId(state.getModuleInstanceId());
				// Each state time is rounded to whole seconds and written in GMT, the zone the
				// reader uses to parse it back.
				moduleStateComplexType.setStateTime(ArchiveCastorUtils.createDateTime(DateUtils.roundTimeToWholeSeconds(state.getCreationTime()),TimeZone.getTimeZone("GMT")));
				moduleStateComplexType.setEnsembleId(state.getEnsembleId());
				moduleStatesComplexType.addState(moduleStateComplexType);
			}
			simulationMetaData.setStates(moduleStatesComplexType);
		}
		RunInfoFileComplexType runInfoFileComplexType = new RunInfoFileComplexType();
		simulationMetaData.setRunInfo(runInfoFileComplexType);
		// Only the file name is stored, so the reader looks for the run-info file in the metadata
		// file's own directory.
		runInfoFileComplexType.setRelativeFilePath(runInfoFile.getName());
		return simulationMetaData;
	}

	public String getRelativePathWhatIfScenario()
	{
		return relativePathWhatIfScenario;
	}

	public void setRelativePathWhatIfScenario(String relativePathWhatIfScenario)
	{
		this.relativePathWhatIfScenario = relativePathWhatIfScenario;
	}

	public File getMetaDataFile()
	{
		return metaDataFile;
	}

	public String getAreaId()
	{
		return areaId;
	}

	public long getDataSetCreationTime()
	{
		return creationTime;
	}

	/**
	 * Collects distinct source ids from the NetCDF contents, skipping nulls, plus this run's own
	 * id when it is not null; the set is empty when none is set.
	 */
	public Set<String> getSourceIds()
    {
	    Set<String> sourceIdSet = new HashSet<String>();
	    for (NetcdfContent netcdfContent : list)
	    {
	    	String netcdfSourceId = netcdfContent.getSourceId();
	    	if(netcdfSourceId == null)
	    	{
	    		continue;
	    	}
	    	sourceIdSet.add(netcdfSourceId);
	    }
	    if(sourceId != null)
	    {
	    	sourceIdSet.add(sourceId);
	    }
	    return sourceIdSet;
    }
}

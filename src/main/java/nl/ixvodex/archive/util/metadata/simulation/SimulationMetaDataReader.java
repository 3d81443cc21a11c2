/*
 * Rebuilds a SimulationMetaData from its XML file. readMetaData first checks the file against the
 * simulation schema, unmarshals it, then loads the run-info file it names and creates the object
 * with the parsed run info, creation time and settings. It then adds the NetCDF contents through
 * createNetcdfContent, the what-if path, modifiers, reports and finally the states through the
 * addStateContents overloads.
 */
package nl.ixvodex.archive.util.metadata.simulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;

import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.archive.util.ArchiveMetadataUtil;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.netcdf.Header;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.netcdf.TimeSeriesStatistics;
import nl.ixvodex.archive.util.metadata.states.StateContent;
import nl.ixvodex.archive.util.runinfo.ArchiveRunInfo;
import nl.ixvodex.archive.util.runinfo.ArchiveRunInfoReader;
import nl.ixvodex.fews.castor.archive.AppliedModifiersComplexType;
import nl.ixvodex.fews.castor.archive.ContentHeaderComplexType;
import nl.ixvodex.fews.castor.archive.GeneratedReportsComplexType;
import nl.ixvodex.fews.castor.archive.ModuleStateComplexType;
import nl.ixvodex.fews.castor.archive.ModuleStatesComplexType;
import nl.ixvodex.fews.castor.archive.SimulationMetaDataComplexType;
import nl.ixvodex.fews.castor.archive.SimulationNetcdfComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.util.Properties;

public final class SimulationMetaDataReader
{
	private SimulationMetaDataReader()
	{
	}

	/**
	 * Returns null when schema verification fails, so callers must check for it; I/O errors while
	 * reading propagate as IOException.
	 */
	public static SimulationMetaData readMetaData(File file) throws IOException
	{
		if (ArchiveMetadataUtil.verifySchema(file, "simulationMetaData.xsd") == false)
		{
			return null;
		}
		SimulationMetaDataComplexType simulationMetaDataComplexType;
		simulationMetaDataComplexType = ArchiveCastorUtils
				.unmarshal(new BufferedReader(new FileReader(file)), file.getPath(), SimulationMetaDataComplexType.class);
		// Creation time is parsed in GMT, the zone in which SimulationMetaData writes it.
		long creationTime = ArchiveCastorUtils.getDateTime(simulationMetaDataComplexType.getCreationTime(), TimeZone.getTimeZone("GMT"));
		String areaId = simulationMetaDataComplexType.getAreaId();
		String sourceId = simulationMetaDataComplexType.getSourceId();
		ArchiveTimeSeriesType archiveTimeSeriesType = simulationMetaDataComplexType.getTimeSeriesType();
		String runInfoFileString = simulationMetaDataComplexType.getRunInfo().getRelativeFilePath();
		// The run-info path is stored relative to the metadata file, so it is joined to that
		// file's parent directory; for example runInfo.xml beside /a/metaData.xml resolves to
		// /a/runInfo.xml.
		File runInfoFile = new File(file.getParentFile().getAbsolutePath() + File.separator + runInfoFileString);
		ArchiveRunInfo archiveRunInfo;
		// Try-with-resources closes the run-info reader once the run info has been taken from it.
		try (ArchiveRunInfoReader archiveRunInfoReader = new ArchiveRunInfoReader(runInfoFile))
		{
			archiveRunInfo = archiveRunInfoReader.getRunInfo();
		}
		String dataSetName = ArchiveUtil.getDataSetName(simulationMetaDataComplexType.getSharedGeneralSettingsGroup());
		Properties properties = ArchiveUtil.getProperties(simulationMetaDataComplexType.getSharedGeneralSettingsGroup());
		SimulationMetaData simulationMetaData = new SimulationMetaData(archiveRunInfo, runInfoFile, file, areaId,
				sourceId, creationTime, archiveTimeSeriesType, dataSetName, properties);
		simulationMetaData.setArchiveTimeSeriesType(simulationMetaDataComplexType.getTimeSeriesType());
		// NetCDF entries are added in document order, which createComplexType keeps when writing
		// back.
		for (int i = 0; i < simulationMetaDataComplexType.getNetcdfCount(); i++)
		{
			SimulationNetcdfComplexType netcdf = simulationMetaDataComplexType.getNetcdf(i);
			NetcdfContent netcdfContent = createNetcdfContent(netcdf);
			simulationMetaData.addNetcdfContent(netcdfContent);
		}
		// Without a what-if element the path stays null, so no what-if section is written back.
		if (simulationMetaDataComplexType.getWhatIf() != null)
		{
			simulationMetaData.setRelativePathWhatIfScenario(simulationMetaDataComplexType.getWhatIf()
					.getRelativeFilePath());
		}
		AppliedModifiersComplexType modifiersComplexType = simulationMetaDataComplexType.getModifiers();
		if (modifiersComplexType != null)
		{
			for (int i = 0; i < modifiersComplexType.getRelativeFilePathCount(); i++)
			{
				simulationMetaData.addModifiers(modifiersComplexType.getRelativeFilePath(i));
			}
		}
		GeneratedReportsComplexType reportsComplexType = simulationMetaDataComplexType.getReports();
		if (reportsComplexType != null)
		{
			for (int i = 0; i < reportsComplexType.getRelativeFilePathCount(); i++)
			{
				simulationMetaData.addReports(reportsComplexType.getRelativeFilePath(i));
			}
		}
		ModuleStatesComplexType moduleStatesComplexType = simulationMetaDataComplexType.getStates();
		if (moduleStatesComplexType != null)
		{
			// States come in one of two shapes: bare relative paths, from which StateContent
			// derives the details, or full state elements; the paths are used whenever at least
			// one exists, and the elements are then ignored.
			if (moduleStatesComplexType.getRelativeFilePathCount() > 0)
			{
				addStateContents(simulationMetaData, moduleStatesComplexType.getRelativeFilePath());
			}
			else
			{
				addStateContents(simulationMetaData, moduleStatesComplexType.getState());
			}
		}
		return simulationMetaData;
	}

	/**
	 * Builds a content from one NetCDF element: path, value type, GMT start and end times and
	 * source id are read, null is passed for the third and fourth constructor arguments, and time
	 * zero and external forecast time stay at Long.MIN_VALUE with empty statistics.
	 */
	private static NetcdfContent createNetcdfContent(SimulationNetcdfComplexType simulationNetcdfComplexType)
	{
		String path = simulationNetcdfComplexType.getRelativeFilePath();
		ValueType valueType = simulationNetcdfComplexType.getValueType();
		long startTime = ArchiveCastorUtils.getDateTime(simulationNetcdfComplexType.getStartTime(), TimeZone.getTimeZone("GMT"));
		long endTime = ArchiveCastorUtils.getDateTime(simulationNetcdfComplexType.getEndTime(), TimeZone.getTimeZone("GMT"));
		long time0 = Long.MIN_VALUE;
		long externalForecastTime = Long.MIN_VALUE;
		TimeSeriesStatistics timeSeriesStatistics = new TimeSeriesStatistics();
		NetcdfContent netcdfContent = new NetcdfContent(path, valueType, null, null, time0, startTime, endTime, externalForecastTime,
				timeSeriesStatistics, simulationNetcdfComplexType.getSourceId());
		// Each header is rebuilt from its parameter, ensemble and domain parameter ids, then its
		// locations and ensemble members are added in document order.
		for (int i = 0; i < simulationNetcdfComplexType.getHeaderCount(); i++)
		{
			ContentHeaderComplexType headerComplexType = simulationNetcdfComplexType.getHeader(i);
			String[] locationIds = headerComplexType.getLocationId();
			String[] ensembleMemberIds = headerComplexType.getEnsembleMemberId();
			String parameterId = headerComplexType.getParameterId();
			String ensembleId = headerComplexType.getEnsembleId();
			ArrayList<String> domainParameterIds = new ArrayList<String>();
			// Copies the domain parameter array into a list for the Header constructor; an empty
			// array gives an empty list.
			for (int j = 0; j < headerComplexType.getDomainParameterId().length; j++)
			{
                                domainParameterIds.add(headerComplexType.getDomainParameterId()[j]);
			}
			Header header = new Header(parameterId, ensembleId, domainParameterIds);
			for (String locationId : locationIds)
			{
				header.addLocation(locationId);
			}
			for (String ensembleMemberId : ensembleMemberIds)
			{
				header.addEnsembleMember(ensembleMemberId);
			}
			netcdfContent.addHeader(header);
		}
		return netcdfContent;
	}

	/**
	 * Paths that StateContent cannot turn into a state come back as NONE and are skipped; the rest
	 * go through addStates, which drops duplicates.
	 */
	private static void addStateContents(SimulationMetaData simulationMetaData, String[] relativeFilePath)
	{
		for (String string : relativeFilePath)
		{
			StateContent stateContent = StateContent.createFromStateZipFilePath(string);
			if (stateContent == StateContent.NONE)
			{
				continue;
			}
			simulationMetaData.addStates(stateContent);
		}
	}
	/**
	 * Each element carries its own path, module instance, state time and ensemble id, so nothing
	 * is derived from the path; the time is parsed in GMT.
	 */
	private static void addStateContents(SimulationMetaData simulationMetaData, ModuleStateComplexType[] stateTypes)
	{
		for (ModuleStateComplexType moduleStateComplexType : stateTypes)
		{
			long creationTime = ArchiveCastorUtils.getDateTime(moduleStateComplexType.getStateTime(),TimeZone.getTimeZone("GMT"));
			StateContent stateContent = new StateContent(moduleStateComplexType.getRelativeFilePath(), moduleStateComplexType.getModuleInstanceId(), creationTime, moduleStateComplexType.getEnsembleId());
			simulationMetaData.addStates(stateContent);
		}
	}
}

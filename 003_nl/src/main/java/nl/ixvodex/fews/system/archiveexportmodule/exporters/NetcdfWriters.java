/*
 * Builds, from configured NetCDF export activities, an ordered list of NetcdfWriter objects and
 * passes each write call on to every writer in that order. Three factories cover simulated
 * forecasts, external forecasts and observed data. Each activity either names explicit time series
 * sets, which gives one writer, or gives a workflow selection, whose headers are grouped by
 * parameter, time step, qualifier set and a string, with one writer per group and a file name
 * built from the group key. An activity that throws is logged and skipped, so the remaining
 * activities still get writers. After writing, getExportedHeaders and isAnySeriesExported read
 * each writer's exportedHeaders, and clear resets the writers for reuse.
 */
package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContentCollector;
import nl.ixvodex.archive.util.metadata.observed.MetaDataWriter;
import nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType;
import nl.ixvodex.fews.castor.MetadataGroup;
import nl.ixvodex.fews.castor.NcMetaDataComplexType;
import nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivitiesComplexType;
import nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexType;
import nl.ixvodex.fews.castor.NetcdfForecastExportActivitiesComplexType;
import nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexType;
import nl.ixvodex.fews.castor.NetcdfObservedExportActivitiesComplexType;
import nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexType;
import nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class NetcdfWriters
{
	/**
	 * Shared Clasz handle for this type, built once when the class loads.
	 */
	public static final Clasz<NetcdfWriters> clasz = Clasz.get(NetcdfWriters.class);

	private static final Logger log = LogManager.getLogger();
	/**
	 * Writers in the order they were added; every write, clear and header query walks this list
	 * front to back.
	 */
	private final ArrayList<NetcdfWriter> list = new ArrayList<NetcdfWriter>();

	/**
	 * Private so instances come only from the static factories and create, which fill the list
	 * through addWriter.
	 */
	private NetcdfWriters()
	{
	}

	/**
	 * No null check, so whatever the factories pass in ends up in the list and is called on later
	 * writes.
	 */
	private void addWriter(final NetcdfWriter writer)
	{
		list.add(writer);
	}

	/**
	 * Each writer receives the same view, id map, collector, work directory and task run set; an
	 * exception from one writer stops the loop, so later writers are not called.
	 */
	public void writeForecasts(
			final TimeSeriesView timeSeriesView,
			final IdMap idMap,
			final NetcdfContentCollector contentCollector,
			final File workDir,
			final Set<TaskRunDescriptor> taskRunsOfCurrentExport)
			throws Exception
	{
		// The size is read once before the loop, which is enough because nothing adds writers
		// while writing.
		for (int index = 0, size = list.size(); index < size; index++)
		{
			final NetcdfWriter writer = list.get(index);
			writer.writeForecast(timeSeriesView, idMap, contentCollector, workDir, taskRunsOfCurrentExport);
		}
	}

	/**
	 * Merges the per-file header sets of all writers into one new map; the writers' own maps are
	 * not changed.
	 */
	Map<File, Set<FewsTimeSeriesHeader>> getExportedHeaders()
	{
		final Map<File, Set<FewsTimeSeriesHeader>> exportedHeadersByFile = new HashMap<File, Set<FewsTimeSeriesHeader>>();
		for(final NetcdfWriter writer : list)
		{
			// putAll overwrites on equal keys, so if two writers report the same File, the writer
			// later in the list wins.
			exportedHeadersByFile.putAll(writer.exportedHeaders);
		}
		return exportedHeadersByFile;
	}

	/**
	 * True as soon as at least one writer has a non-empty exportedHeaders map; with no writers the
	 * result is false.
	 */
	boolean isAnySeriesExported()
	{
		int count = 0;
		for (final NetcdfWriter writer : list)
		{
			if (!writer.exportedHeaders.isEmpty())
			{
				count++;
			}
		}
		return count != 0;
	}

	/**
	 * Calls clear on each writer so the same list can be reused for another export run.
	 */
	public void clear()
	{
		for (int index = 0, size = list.size(); index < size; index++)
		{
			final NetcdfWriter writer = list.get(index);
			writer.clear();
		}
	}

	/**
	 * Observed counterpart of writeForecasts with the same order and the same
	 * stop-on-first-exception behaviour.
	 */
	public void writeObserved(
			final TimeSeriesView timeSeriesView,
			final IdMap idMap,
			final MetaDataWriter metaDataWriter,
			final File outDir,
			final Period period,
			final boolean writeOnlyDifferences)
			throws Exception
	{
		for (int index = 0, size = list.size(); index < size; index++)
		{
			final NetcdfWriter writer = list.get(index);
			// The final argument is always null on this path.
			writer.writeObserved(timeSeriesView, idMap, metaDataWriter, outDir, period, writeOnlyDifferences, null);
		}
	}

	/**
	 * A null activities object yields an empty NetcdfWriters, so callers can always call the write
	 * methods without a null check.
	 */
	public static NetcdfWriters createSimulatedForecastWriterFromCastor(
		final ExportArchiveWorkflowSettings settings,
		final TaskRunDescriptor workflowRun,
		final ArchiveTimeSeriesType archiveType,
		final TimeSeriesType[] timeSeriesTypes,
		final NetcdfForecastExportActivitiesComplexType netcdfForecastExportActivities,
		final String areaId,
		final boolean skipSetsThatReferenceNonExistingLocationSets,
		final long startTime)
	{
		final NetcdfWriters writerList = new NetcdfWriters();
		if (netcdfForecastExportActivities == null)
		{
			return writerList;
		}
		// Activities are handled one by one; the try inside the loop keeps one failing activity
		// from stopping the rest.
		for (int activityIndex = 0; activityIndex < netcdfForecastExportActivities.getNetcdfExportActivityCount(); activityIndex++)
		{
			try
			{
				final NetcdfForecastExportActivityComplexType netcdfForecastExportActivity = netcdfForecastExportActivities.getNetcdfExportActivity(activityIndex);

				// Settings are built before the branch, so both the explicit-set writer and every
				// grouped writer of this activity share one settings instance.
				final NetcdfWriterSettings netcdfWriterSettings = getNetcdfWriterSettings(settings, workflowRun, areaId, startTime, netcdfForecastExportActivity);

				// Read outside the lambda so the location set filter below uses this one region
				// config.
				final RegionConfig regionConfig = settings.getRegionConfig();
				NetcdfWriter writer = null;
				// An explicit, non-empty set array takes precedence; otherwise the workflow
				// selection branch runs.
				if (netcdfForecastExportActivity.getNetcdfForecastExportActivityComplexTypeChoice().getTimeSeriesSet() != null
					&& netcdfForecastExportActivity.getNetcdfForecastExportActivityComplexTypeChoice().getTimeSeriesSet().length > 0)
				{
					TimeSeriesSetComplexType[] timeSeriesSet = netcdfForecastExportActivity.getNetcdfForecastExportActivityComplexTypeChoice().getTimeSeriesSet();
					if (skipSetsThatReferenceNonExistingLocationSets)
					{
						// Keeps only the sets that do not reference a missing location set; for
						// example, with three sets of which one names an unknown location set, two
						// are left.
						timeSeriesSet = Clasz.get(TimeSeriesSetComplexType.class).newArrayFromWhere(timeSeriesSet, given -> !DataStoreCastorUtils.referencesNonExistingLocationSet(given, regionConfig.getLocationSets()));
					}
					// When filtering removed every set, no writer is made for this activity and
					// the loop moves on to the next one.
					if (timeSeriesSet.length == 0)
					{
						continue;
					}
					// Turns the Castor sets into runtime TimeSeriesSets, tied to the settings'
					// task run and no config file.
					final TimeSeriesSets timeSeriesSets = TimeSeriesSet.createFromCastor(timeSeriesSet, settings.getTaskRunDescriptor(), ConfigFile.NONE);
					// No pre-selected headers are given here (FewsTimeSeriesHeaders.NONE); the
					// writer works from the sets.
					writer = NetcdfWriter.createWriter(
						timeSeriesTypes, netcdfWriterSettings,	settings,
						netcdfForecastExportActivity.getFileName(), timeSeriesSets,
						FewsTimeSeriesHeaders.NONE, archiveType);
				}
				else
				{
					final WorkflowTimeSeriesSelectionComplexType workflowTimeSeriesSelection = netcdfForecastExportActivity.getNetcdfForecastExportActivityComplexTypeChoice().getWorkflowTimeSeriesSelection();
					// The single selection is wrapped in a one-element array, because the grouping
					// helper takes an array.
					final Map<QuadKey<Parameter, TimeStep, QualifierSet, String>,Set<FewsTimeSeriesHeader>> groupedTimeSeries = ArchiveExportUtils.createGroupedTimeSeriesFromWorkfowSelection(timeSeriesTypes, settings, new WorkflowTimeSeriesSelectionComplexType[]{workflowTimeSeriesSelection});
					// This branch adds its writers directly to writerList, which is why writer
					// stays null here and the check below skips it.
					addWriterForEachGroupOfHeaders(settings, archiveType, timeSeriesTypes, netcdfWriterSettings, writerList, groupedTimeSeries);
				}
				if (writer != null)
				{
					writerList.addWriter(writer);
				}
			}
			catch (Exception e)
			{
				// The whole activity is dropped, along with any writer not yet added; grouped
				// writers already added by the helper stay in the list.
				log.error(e.getMessage(), e);
			}
		}
		return writerList;
	}

	/**
	 * Forecast variant: reads the include flags and the optional metadata group from the activity
	 * and uses the workflow run passed in as the export metadata's task run.
	 */
	private static NetcdfWriterSettings getNetcdfWriterSettings(
		final ExportArchiveWorkflowSettings settings,
		final TaskRunDescriptor workflowRun,
		final String areaId,
		final long startTime,
		final NetcdfForecastExportActivityComplexType netcdfForecastExportActivity)
		throws Exception
	{
		final NcMetaDataComplexType ncMetaDataComplexType = netcdfForecastExportActivity.getNcMetaData();
		// A missing NcMetaData element means no metadata group, passed on as null.
		final MetadataGroup metadataGroupId = ncMetaDataComplexType != null ? ncMetaDataComplexType.getMetadataGroup() : null;
		final String sourceId = netcdfForecastExportActivity.getSourceId();
		boolean includeComments = netcdfForecastExportActivity.getIncludeComments();
		boolean includeFlags = netcdfForecastExportActivity.getIncludeFlags();
		boolean includeTimeSeriesProperties = netcdfForecastExportActivity.getIncludeTimeSeriesProperties();
		boolean includeTimeRange = netcdfForecastExportActivity.getIncludeTimeRanges();
		boolean includeValueRange = netcdfForecastExportActivity.getIncludeValueRanges();
		final ExportMetadata exportMetadata = NetcdfWriter.getExportMetadata(workflowRun, settings.getModuleInstanceDescriptor(), metadataGroupId, startTime);
		// A null location-attribute array is passed, so forecast exports never export location
		// attributes as variables.
		final NetcdfWriterSettings netcdfWriterSettings = new NetcdfWriterSettings(includeComments, includeFlags, includeTimeSeriesProperties, includeTimeRange, includeValueRange, exportMetadata, null);
		netcdfWriterSettings.setSourceId(sourceId);
		netcdfWriterSettings.setAreaId(areaId);
		return netcdfWriterSettings;
	}

	/**
	 * Same structure as the simulated factory, but the activities argument is used without a null
	 * check, and the explicit-set writer is null-checked before it is added.
	 */
	public static NetcdfWriters createExternalForecastWriterFromCastor(
		final ExportArchiveWorkflowSettings settings,
		final ArchiveTimeSeriesType archiveType,
		final TimeSeriesType[] timeSeriesType,
		final NetcdfExternalForecastExportActivitiesComplexType netcdfExternalForecastExportActivities,
		final boolean skipSetsThatReferenceNonExistingLocationSets,
		final long startTime)
	{
		final NetcdfWriters netcdfWriters = new NetcdfWriters();
		for (int activityIndex = 0; activityIndex < netcdfExternalForecastExportActivities.getNetcdfExportActivityCount(); activityIndex++)
		{
			try
			{
				final NetcdfExternalForecastExportActivityComplexType netcdfExportActivity = netcdfExternalForecastExportActivities.getNetcdfExportActivity(activityIndex);


				final NcMetaDataComplexType ncMetaDataComplexType = netcdfExportActivity.getNcMetaData();
				final MetadataGroup metadataGroupId = ncMetaDataComplexType != null ? ncMetaDataComplexType.getMetadataGroup() : null;
				// External variant of the settings helper: the metadata task run comes from
				// settings rather than a separate workflow run, and area and source come from the
				// activity.
				final NetcdfWriterSettings netcdfWriterSettings = getNetcdfWriterSettings(
					settings,
					startTime,
					metadataGroupId,
					netcdfExportActivity.getIncludeFlags(),
					netcdfExportActivity.getIncludeComments(),
					netcdfExportActivity.getIncludeTimeSeriesProperties(),
					netcdfExportActivity.getIncludeTimeRanges(),
					netcdfExportActivity.getIncludeValueRanges(),
					netcdfExportActivity.getAreaId(),
					netcdfExportActivity.getSourceId(),
					null);

				if (netcdfExportActivity.getNetcdfExternalForecastExportActivityComplexTypeChoice().getTimeSeriesSet() != null
					&& netcdfExportActivity.getNetcdfExternalForecastExportActivityComplexTypeChoice().getTimeSeriesSet().length > 0)
				{
					TimeSeriesSetComplexType[] timeSeriesSet = netcdfExportActivity.getNetcdfExternalForecastExportActivityComplexTypeChoice().getTimeSeriesSet();
					if (skipSetsThatReferenceNonExistingLocationSets)
					{
						// The region config is read inside the predicate, so it is fetched again
						// for each set tested.
						timeSeriesSet = Clasz.get(TimeSeriesSetComplexType.class).newArrayFromWhere(timeSeriesSet, given -> !DataStoreCastorUtils.referencesNonExistingLocationSet(given, settings.getRegionConfig().getLocationSets()));
					}
					// As with simulated forecasts, an activity whose sets were all filtered out
					// adds nothing.
					if (timeSeriesSet.length == 0)
					{
						continue;
					}
					final TimeSeriesSets timeSeriesSets = TimeSeriesSet.createFromCastor(timeSeriesSet, settings.getTaskRunDescriptor(), ConfigFile.NONE);
					final NetcdfWriter writer = NetcdfWriter.createWriter(
						timeSeriesType, netcdfWriterSettings,	settings,
						netcdfExportActivity.getFileName(),
						timeSeriesSets,
						FewsTimeSeriesHeaders.NONE,
						archiveType);
					if (writer != null)
					{
						netcdfWriters.addWriter(writer);
					}
				}
				else
				{
					// External activities can hold several workflow selections; all of them go to
					// the grouping helper in one call.
					final WorkflowTimeSeriesSelectionComplexType[] workflowTimeSeriesSelection = netcdfExportActivity.getNetcdfExternalForecastExportActivityComplexTypeChoice().getWorkflowTimeSeriesSelection();
					final Map<QuadKey<Parameter, TimeStep, QualifierSet, String>,Set<FewsTimeSeriesHeader>> groupedTimeSeries = ArchiveExportUtils.createGroupedTimeSeriesFromWorkfowSelection(timeSeriesType, settings, workflowTimeSeriesSelection);
					addWriterForEachGroupOfHeaders(settings, archiveType, timeSeriesType, netcdfWriterSettings, netcdfWriters, groupedTimeSeries);
				}
			}
			catch (Exception e)
			{
				// Logging here skips only this activity; writers added earlier remain.
				log.error(e.getMessage(), e);
			}
		}
		return netcdfWriters;
	}

	/**
	 * Common settings builder: builds export metadata from the settings' task run and module
	 * instance, then creates the settings object and sets area and source ids on it.
	 */
	private static NetcdfWriterSettings getNetcdfWriterSettings(
		final ExportArchiveWorkflowSettings settings,
		final long startTime,
		final MetadataGroup metadataGroupId,
		final boolean includeFlags,
		final boolean includeComments,
		final boolean includeTimeSeriesProperties,
		final boolean includeTimeRanges,
		final boolean includeValueRanges,
		final String areaId,
		final String sourceId,
		ExportLocationAttributeAsNetCDFVariableComplexType[] exportLocationAttributeAsNetCDFVariable)
		throws Exception
	{
		final ExportMetadata exportMetadata =
			NetcdfWriter.getExportMetadata(settings.getTaskRunDescriptor(), settings.getModuleInstanceDescriptor(), metadataGroupId, startTime);

		// The constructor takes comments before flags, so the two booleans swap places compared
		// with this method's parameter order.
		final NetcdfWriterSettings netcdfWriterSettings = new NetcdfWriterSettings(
			includeComments, includeFlags, includeTimeSeriesProperties,
			includeTimeRanges, includeValueRanges, exportMetadata, exportLocationAttributeAsNetCDFVariable);
		netcdfWriterSettings.setAreaId(areaId);
		netcdfWriterSettings.setSourceId(sourceId);
		return netcdfWriterSettings;
	}

	/**
	 * One writer (or one per header group) for each observed activity; failures are handled per
	 * activity, as in the other factories.
	 */
	public static NetcdfWriters createObservedWritersFromCastor(
		final ExportArchiveWorkflowSettings settings,
		final ArchiveTimeSeriesType archiveType,
		final TimeSeriesType[] timeSeriesTypes,
		final NetcdfObservedExportActivitiesComplexType netcdfObservedExportActivities,
		final ThresholdGroups thresholdGroups,
		final boolean skipSetsThatReferenceNonExistingLocationSets,
		final long startTime)
	{
		final NetcdfWriters writerList = new NetcdfWriters();
		for (int activityIndex = 0; activityIndex < netcdfObservedExportActivities.getNetcdfExportActivityCount(); activityIndex++)
		{
			try
			{
				final NetcdfObservedExportActivityComplexType netcdfObservedExportActivity =
					netcdfObservedExportActivities.getNetcdfExportActivity(activityIndex);

				// Writers are added to writerList inside the helper, so a failure after some
				// groups were added keeps those groups.
				createWriterForActivity(
					settings, archiveType, timeSeriesTypes, netcdfObservedExportActivity,
					thresholdGroups, skipSetsThatReferenceNonExistingLocationSets, startTime, writerList);
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}
		return writerList;
	}

	/**
	 * Picks the explicit-set path or the workflow-selection path for one observed activity and
	 * adds the resulting writers to writerList.
	 */
	private static void createWriterForActivity(
		final ExportArchiveWorkflowSettings settings,
		final ArchiveTimeSeriesType archiveType,
		final TimeSeriesType[] timeSeriesTypes,
		final NetcdfObservedExportActivityComplexType netcdfObservedExportActivity,
		final ThresholdGroups thresholdGroups,
		final boolean skipSetsThatReferenceNonExistingLocationSets,
		final long startTime,
		final NetcdfWriters writerList)
		throws Exception
	{
		final NetcdfObservedExportActivityComplexTypeChoice netcdfObservedExportActivityComplexTypeChoice = netcdfObservedExportActivity.getNetcdfObservedExportActivityComplexTypeChoice();

		// Built once and shared by every writer this activity produces.
		final NetcdfWriterSettings netcdfWriterSettings = getNetcdfWriterSettings(settings, netcdfObservedExportActivity, thresholdGroups, startTime);

		if (netcdfObservedExportActivityComplexTypeChoice.getTimeSeriesSet() != null
			&& netcdfObservedExportActivityComplexTypeChoice.getTimeSeriesSet().length > 0)
		{
			final String fileName = netcdfObservedExportActivity.getFileName();
			TimeSeriesSetComplexType[] timeSeriesSet = netcdfObservedExportActivityComplexTypeChoice.getTimeSeriesSet();
			if (skipSetsThatReferenceNonExistingLocationSets)
			{
				timeSeriesSet = Clasz.get(TimeSeriesSetComplexType.class).newArrayFromWhere(timeSeriesSet, given -> !DataStoreCastorUtils.referencesNonExistingLocationSet(given, settings.getRegionConfig().getLocationSets()));
			}
			// Returning here adds no writer when no set is left after filtering.
			if (timeSeriesSet.length == 0)
			{
				return;
			}
			final TimeSeriesSets timeSeriesSets = TimeSeriesSet.createFromCastor(timeSeriesSet, settings.getTaskRunDescriptor(), ConfigFile.NONE);
			final NetcdfWriter writer = NetcdfWriter.createWriter(
				timeSeriesTypes, netcdfWriterSettings, settings,
				fileName, timeSeriesSets, FewsTimeSeriesHeaders.NONE, archiveType);
			// Unlike the external factory, the created writer is added without a null check.
			writerList.addWriter(writer);
		}
		else
		{
			final WorkflowTimeSeriesSelectionComplexType[] workflowTimeSeriesSelection = netcdfObservedExportActivityComplexTypeChoice.getWorkflowTimeSeriesSelection();
			final Map<QuadKey<Parameter, TimeStep, QualifierSet, String>,Set<FewsTimeSeriesHeader>> groupedTimeSeries = ArchiveExportUtils.createGroupedTimeSeriesFromWorkfowSelection(timeSeriesTypes, settings, workflowTimeSeriesSelection);
			// Uses the observed group helper, whose argument order differs from
			// addWriterForEachGroupOfHeaders but which builds writers the same way.
			addObservedWriterForEachGroupOfHeaders(settings, netcdfWriterSettings, archiveType, timeSeriesTypes, writerList, groupedTimeSeries);
		}
	}

	/**
	 * Observed variant: adds threshold groups and location attributes to the common settings and
	 * fixes time range and value range output off.
	 */
	private static NetcdfWriterSettings getNetcdfWriterSettings(
		final ExportArchiveWorkflowSettings settings,
		final NetcdfObservedExportActivityComplexType netcdfObservedExportActivity,
		final ThresholdGroups thresholdGroups,
		final long startTime)
		throws Exception
	{
		final NcMetaDataComplexType ncMetaDataComplexType = netcdfObservedExportActivity.getNcMetaData();
		final MetadataGroup metadataGroupId = ncMetaDataComplexType != null ? ncMetaDataComplexType.getMetadataGroup() : null;
		final String areaId = netcdfObservedExportActivity.getAreaId();
		final String sourceId = netcdfObservedExportActivity.getSourceId();
		final boolean includeComments = netcdfObservedExportActivity.getIncludeComments();
		final boolean includeFlags = netcdfObservedExportActivity.getIncludeFlags();
		final boolean includeTimeSeriesProperties = netcdfObservedExportActivity.getIncludeTimeSeriesProperties();
		// Stays null when the activity names no threshold group ids, and that null is what goes
		// into the settings.
		ThresholdGroup[] thresholdGroups1 = null;
		if (netcdfObservedExportActivity.getThresholdGroupIdCount() > 0)
		{
			thresholdGroups1 = new ThresholdGroup[netcdfObservedExportActivity.getThresholdGroupIdCount()];
			for (int i = 0; i < thresholdGroups1.length; i++)
			{
				// Each configured id is looked up in the given ThresholdGroups, keeping the order
				// of the ids; two ids give a two-element array.
				thresholdGroups1[i] = thresholdGroups.get(netcdfObservedExportActivity.getThresholdGroupId(i));
			}
		}

		// The two false arguments switch off time ranges and value ranges for every observed
		// export.
		final NetcdfWriterSettings netcdfWriterSettings = getNetcdfWriterSettings(
			settings, startTime, metadataGroupId, includeFlags, includeComments,
			includeTimeSeriesProperties, false, false, areaId, sourceId, netcdfObservedExportActivity.getExportLocationAttributeAsNetCDFVariable());

		netcdfWriterSettings.setThresholdGroups(thresholdGroups1);
		return netcdfWriterSettings;
	}

	/**
	 * Creates one writer per grouped header set, all sharing the same settings instance, and adds
	 * each writer to writerList.
	 */
	private static void addWriterForEachGroupOfHeaders(
		final ExportArchiveWorkflowSettings settings,
		final ArchiveTimeSeriesType archiveType,
		final TimeSeriesType[] timeSeriesTypes,
		final NetcdfWriterSettings netcdfWriterSettings2,
		final NetcdfWriters writerList,
		final Map<QuadKey<Parameter, TimeStep, QualifierSet, String>, Set<FewsTimeSeriesHeader>> groupedTimeSeries)
	{
		// Map iteration order sets the order of writers in the list, and so the order in which
		// they are later written.
		groupedTimeSeries.forEach(
			(group, value) ->
			{
				final FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(value);
				final String fileName = getFileName(group);
				NetcdfWriter writer = null;
				try
				{
					// The writer gets both the sets derived from the headers and the headers
					// themselves, so it exports only the grouped series.
					writer = NetcdfWriter.createWriter(timeSeriesTypes, netcdfWriterSettings2, settings, fileName,
						headers.getTimeSeriesSets(), headers, archiveType);
				}
				catch (Exception e)
				{
					// Only the exception object is logged, followed by a fixed message; the group
					// key is not logged.
					log.error(e);
					log.error("An error was thrown when trying to create a netcdf writer for the archive export");
					// Returns from the lambda only, so just this group is skipped and the
					// remaining groups still get writers.
					return;
				}
				writerList.addWriter(writer);
			}
		);
	}

	/**
	 * Same per-group logic as addWriterForEachGroupOfHeaders, taking the observed settings as its
	 * second argument.
	 */
	private static void addObservedWriterForEachGroupOfHeaders(
		final ExportArchiveWorkflowSettings settings,
		final NetcdfWriterSettings observedWriterSettings,
		final ArchiveTimeSeriesType archiveType,
		final TimeSeriesType[] timeSeriesTypes,
		final NetcdfWriters writerList,
		final Map<QuadKey<Parameter, TimeStep, QualifierSet, String>, Set<FewsTimeSeriesHeader>> groupedTimeSeries)
	{
		// Iteration order of the grouping map sets the order of the added writers.
		groupedTimeSeries.forEach(
			(group, value) ->
			{
				final FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(value);
				final String fileName = getFileName(group);
				NetcdfWriter writer = null;
				try
				{
					writer = NetcdfWriter.createWriter(timeSeriesTypes, observedWriterSettings, settings, fileName,
						headers.getTimeSeriesSets(), headers, archiveType);
				}
				catch (Exception e)
				{
					log.error(e);
					log.error("An error was thrown when trying to create a netcdf writer for the archive export");
					return;
				}
				writerList.addWriter(writer);
			}
		);
	}

	/**
	 * Builds "<parameterId>[_<qualifier>...]_<encoded time step>_<fourth key>.nc"; for example,
	 * parameter "H", qualifiers "q1" and "q2", and fourth key "x" give "H_q1_q2_<encoded>_x.nc".
	 */
	private static String getFileName(final QuadKey<Parameter, TimeStep, QualifierSet, String> group)
	{
		final StringBuilder fileName = new StringBuilder(group.getKey0().getId());
		// QualifierSet.NONE is compared by identity; for it, no qualifier parts are appended.
		if (group.getKey2() != QualifierSet.NONE)
		{
			for (int i = 0; i < group.getKey2().size(); i++)
			{
				fileName.append("_").append(group.getKey2().get(i));
			}
		}
		fileName.append("_" + group.getKey1().getEncoded());
		// String concatenation writes a null fourth key as "null".
		fileName.append("_" + group.getKey3());
		fileName.append(".nc");
		return fileName.toString();
	}

	/**
	 * Wraps writers that were built elsewhere, keeping the array order; a null array throws
	 * NullPointerException in the for-each loop.
	 */
	public static NetcdfWriters create(final NetcdfWriter[] netcdfWriters)
	{
		final NetcdfWriters netcdfWriterSet = new NetcdfWriters();
		for (NetcdfWriter netcdfWriter : netcdfWriters)
		{
			netcdfWriterSet.addWriter(netcdfWriter);
		}
		return netcdfWriterSet;
	}

	/**
	 * Calls writeExternalForecasts on every writer in list order; the first exception stops the
	 * loop.
	 */
	public void writeExternalForecasts(TimeSeriesView timeSeriesView, IdMap idMap, Period exportedPeriod, File outDir)
		throws Exception
	{
		for (int index = 0, size = list.size(); index < size; index++)
		{
			final NetcdfWriter writer = list.get(index);
			writer.writeExternalForecasts(timeSeriesView, idMap, exportedPeriod, outDir);
		}
	}
}

/*
 * Exports observed time series to NetCDF archive files, one export per day or per month of a
 * relative period around the task run's time zero. exportArchive works out the periods and builds
 * the settings, the NetCDF writers and a single time series view. It then hands each period to
 * archivePeriod, which reuses those same writers and view. archivePeriod clears the writers,
 * narrows the view to its period, writes the data and its metadata, and can then verify the
 * written files.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import nl.ixvodex.archive.util.metadata.observed.MetaDataWriter;
import nl.ixvodex.fews.castor.ExportObservedComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.castor.types.DataSetPeriodStringType;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ExportArchiveWorkflowSettings;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.GeneralArchiveSettings;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportObservedActivity implements ArchiveExporter {
	private static final Logger log = LogManager.getLogger();

	private final ExportObservedComplexType complexType;

	public ExportObservedActivity(ExportObservedComplexType complexType) {
		this.complexType = complexType;
	}

	@Override public void exportArchive(DataStore dataStore
		, TaskRunDescriptor taskRunDescriptor
		, ModuleInstanceDescriptor moduleInstanceDescriptor
		, Ensemble ensemble
		, ConfigFile configFile) throws Exception {

		// A missing dataSetPeriod counts as daily, so only an explicit non-DAY value selects
		// monthly periods.
		boolean verifyExportedTimeSeries = complexType.getGeneral().getVerifyExportedTimeSeries();
		boolean dailyExport = complexType.getGeneral().getDataSetPeriod() == null
			|| complexType.getGeneral().getDataSetPeriod() == DataSetPeriodStringType.DAY;

		// The configured relative period is resolved against the config file first, and
		// ArchiveExportUtils then adjusts it for this task run.
		RelativePeriod configuredRelativePeriod = ArchiveExportUtils.getConfiguredRelativePeriod(complexType.getGeneral()
			.getRelativePeriod(), configFile);
		RelativePeriod relativePeriod = ArchiveExportUtils.getRelativePeriod(taskRunDescriptor, configuredRelativePeriod);

		Period[] periods;
		// Daily periods come from the task run and the relative period; monthly periods split the
		// absolute period that the relative period gives at time zero.
		if(dailyExport) {
			periods = ArchiveExportUtils.createDailyExportPeriod(taskRunDescriptor, relativePeriod);
		} else {
			periods = ArchiveExportUtils.createMonthPeriods(relativePeriod.getPeriod(taskRunDescriptor.getTime0()));
		}

		final GeneralArchiveSettings generalArchiveSettings = GeneralArchiveSettings.createFromCastor(complexType.getGeneral(),
			taskRunDescriptor.getRunTime());

		final ExportArchiveWorkflowSettings exportArchiveWorkflowSettings = new ExportArchiveWorkflowSettings(
			dataStore,
			taskRunDescriptor,
			moduleInstanceDescriptor,
			ensemble,
			configFile);

		// The observed writers read only these three time series types.
		TimeSeriesType[] timeSeriesTypes = new TimeSeriesType[] {TimeSeriesType.EXTERNAL_HISTORICAL, TimeSeriesType.TEMPORARY, TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING };

		// runTime stays Long.MIN_VALUE when the store has no runs or no module run descriptors.
		// Otherwise it holds the active branch cold state time for the main ensemble member, and
		// it is passed on to the writers.
		long runTime = Long.MIN_VALUE;
		if (dataStore.getRuns() != null && dataStore.getRuns().getModuleRunDescriptors() != null) {
			runTime = dataStore.getStates()
				.getActiveBranchColdStateTime(taskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
		}

		final NetcdfWriters netcdfWriters = NetcdfWriters.createObservedWritersFromCastor(exportArchiveWorkflowSettings
			, ArchiveTimeSeriesType.OBSERVED
			, timeSeriesTypes
			, complexType.getActivities().getNetcdfExportActivities()
			, taskRunDescriptor.getRunTime().getRegionConfig().getThresholdGroups()
			, complexType.getGeneral().getIgnoreNonExistingLocationSets()
			, runTime);

		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor.getRunTime()
			.getRegionConfig(), taskRunDescriptor.getTime0());

		// Start and end times that fall on invalid times are shifted inward to the nearest valid
		// times instead of being used as they are.
		timeSeriesView.setShiftInvalidEndTimeToEarlierValidTime(true);
		timeSeriesView.setShiftInvalidStartTimeToLaterValidTime(true);

		// Thresholds are made visible in the view, and the writers also receive the region's
		// threshold groups.
		timeSeriesView.setThresholdsVisible(true);

		// Periods are archived one after another through the same writers and view. The workflow
		// descriptor for the task's workflow is looked up from the region config on every
		// iteration.
		for (Period period : periods) {
			archivePeriod(
				dataStore.getConfig().unmarshalRegionConfig().getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId()),
				taskRunDescriptor, netcdfWriters, timeSeriesView, generalArchiveSettings, period, dailyExport,
				verifyExportedTimeSeries);
		}
	}

	private static void archivePeriod(WorkflowDescriptor workflowDescriptor, TaskRunDescriptor taskRunDescriptor,
			NetcdfWriters netcdfWriters, TimeSeriesView timeSeriesView, GeneralArchiveSettings generalArchiveSettings,
			Period period, boolean dailyExport, boolean verifyExportedTimeSeries) throws Exception {
		// The writers are shared across periods, so they are cleared first to keep one period's
		// content out of the next.
		netcdfWriters.clear();
		MetaDataWriter metaDataWriter = new MetaDataWriter(generalArchiveSettings.getDataSetName(), generalArchiveSettings.getProperties());
		// Overruling the view period, and doing so always, limits every read in this call to the
		// given period.
		timeSeriesView.setOverrulingViewPeriod(period);
		timeSeriesView.setOverruleViewPeriodAlways(true);
		netcdfWriters.writeObserved(timeSeriesView
			, generalArchiveSettings.getIdMap()
			, metaDataWriter
			, generalArchiveSettings.getArchiveFolder()
			, period
			, dailyExport);
		// Metadata is written only after the writers have added their content for this period.
		metaDataWriter.organiseAndWriteContent();
		if (!verifyExportedTimeSeries) {
			return;
		}
		// A verification failure is only logged, so later periods are still exported.
		try {
			ArchiveExportUtils.verifyExportedNetcdfFiles(taskRunDescriptor, workflowDescriptor, netcdfWriters, timeSeriesView);
		} catch (Exception e) {
			log.error("An error occurred when verifying the exported time series %s", e);
		}
	}
}

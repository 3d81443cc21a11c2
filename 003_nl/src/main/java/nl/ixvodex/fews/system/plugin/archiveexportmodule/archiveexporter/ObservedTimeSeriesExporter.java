/*
 * Writes observed time series, chosen by the given headers, to NetCDF files in the archive folder,
 * one batch for each configured observed period. For each period, export splits the headers into
 * scalar, grid and vertical-profile groups and splits each group again by distinct time step,
 * giving one writer per group and time step. All writers are joined and read from one shared
 * TimeSeriesView whose view period is overruled to the current period. A fresh MetaDataWriter
 * collects metadata during each period's write and is organised and written right after it.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import nl.ixvodex.archive.util.metadata.observed.MetaDataWriter;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ExportMetadata;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriter;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriterSettings;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.general.GeneralTimeSeriesSettings;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the task-run context fixed at construction; every export call reuses these fields and the
 * settings' archive folder as the write target.
 */
class ObservedTimeSeriesExporter {
	
	private static final Logger log = LogManager.getLogger();

	private final DataStore dataStore;
	private final TaskRunDescriptor taskRunDescriptor;
	private final ModuleInstanceDescriptor moduleInstanceDescriptor;
	private final Ensemble ensemble;
    private final GeneralTimeSeriesSettings generalArchiveSettings;
	
	ObservedTimeSeriesExporter(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, GeneralTimeSeriesSettings generalArchiveSettings) {
		this.dataStore = dataStore;
		this.taskRunDescriptor = taskRunDescriptor;
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		this.ensemble = ensemble;
		this.generalArchiveSettings = generalArchiveSettings;
		// Runs in the constructor, so each exporter instance logs this warning once when it is
		// created.
		log.warn("Warning! this feature will be deprecated in the next release. It will be integrated in the existing archive export for observed data");
	}

	void export(TimeSeriesExporterConfig config, TaskRunDescriptor taskRunDescriptor, FewsTimeSeriesHeaders headers, long generationTime) throws Exception {
		if (log.isDebugEnabled())
			log.debug("Export observed time series modified or added by task run " + taskRunDescriptor);

        // A single view is built once and serves every period; the loop below only changes its
        // overruling period before each write.
        TimeSeriesView view = createTimeSeriesViewForObserved();
		// When the config has no prefix, "observed" starts every file name, e.g.
		// observed_<type>_<timestep>.nc.
		String fileNamePrefix = config.getFileNamePrefix() != null ? config.getFileNamePrefix() : "observed";
		
		// The periods are daily or monthly, as TimeSeriesExporterConfig.createFromCastor decides;
		// an empty array makes export write nothing.
		for (Period period : config.getObservedPeriod()) {
			// The workflow id here comes from the task run passed as a parameter, not from the
			// field, while the metadata built later uses the field.
			NetcdfWriter[] scalarExporters = createNetcdfWritersForValueType(fileNamePrefix, config, TimeSeriesValueType.SCALAR, headers, taskRunDescriptor.getTaskDescriptor().getWorkflowId(), period, generationTime);
			NetcdfWriter[] gridExporters = createNetcdfWritersForValueType(fileNamePrefix, config, TimeSeriesValueType.GRID, headers, taskRunDescriptor.getTaskDescriptor().getWorkflowId(), period, generationTime);
			NetcdfWriter[] verticalProfileExporters = createNetcdfWritersForVerticalProfile(fileNamePrefix, config, headers,taskRunDescriptor.getTaskDescriptor().getWorkflowId(), period, generationTime);
			// Joined in the order scalar, grid, vertical profile; a group without headers adds an
			// empty array and so no writers.
			NetcdfWriters allExporters = NetcdfWriters.create(NetcdfWriter.clasz.join(scalarExporters, gridExporters, verticalProfileExporters));
			// A new metadata writer for each period keeps one period's metadata separate from the
			// next.
			MetaDataWriter metaDataWriter = new MetaDataWriter(null, Properties.NONE);
			// Set before writeObserved so the shared view reads the current period; the view was
			// told to always apply this overruling period.
			view.setOverrulingViewPeriod(period);
			allExporters.writeObserved(view, config.getIdMap(), metaDataWriter, generalArchiveSettings.getArchiveFolder(), period, config.isDailyExport());
			// Called only after writeObserved has passed through all writers, so the metadata it
			// organises covers the whole period.
			metaDataWriter.organiseAndWriteContent();
        }
    }

	private NetcdfWriter[] createNetcdfWritersForValueType(String fileNamePrefix, TimeSeriesExporterConfig config, TimeSeriesValueType valueType, FewsTimeSeriesHeaders headers, String workflowId, Period period, long generationTime) throws Exception {
		// Scalar headers come from ArchiveExporterUtils.getTimeSeriesHeadersForScalar, while grid
		// headers come from getForValueType directly.
		FewsTimeSeriesHeaders valueTypeHeaders = valueType != TimeSeriesValueType.SCALAR ? headers.getForValueType(valueType) : ArchiveExporterUtils.getTimeSeriesHeadersForScalar(headers);
		if (valueTypeHeaders.size() < 1)
			return NetcdfWriter.clasz.emptyArray();

		return createNetcdfWritersForTimeSteps(fileNamePrefix, config, valueTypeHeaders, valueType.getName(), workflowId, period, generationTime);
	}
	
	private NetcdfWriter[] createNetcdfWritersForVerticalProfile(String fileNamePrefix, TimeSeriesExporterConfig config, FewsTimeSeriesHeaders headers, String workflowId, Period period, long generationTime) throws Exception {
		FewsTimeSeriesHeaders timeSeriesHeadersForVerticalProfile = ArchiveExporterUtils.getTimeSeriesHeadersForVerticalProfile(headers);
		if (timeSeriesHeadersForVerticalProfile.size() < 1)
			return NetcdfWriter.clasz.emptyArray();

		return createNetcdfWritersForTimeSteps(fileNamePrefix, config, timeSeriesHeadersForVerticalProfile, "verticalProfile", workflowId, period, generationTime);
	}

	/**
	 * Result index i belongs to uniqueTimeSteps[i]; a slot is filled only when the period, trimmed
	 * to that time step, is not Period.NEVER.
	 */
	private NetcdfWriter[] createNetcdfWritersForTimeSteps(String fileNamePrefix, TimeSeriesExporterConfig config, FewsTimeSeriesHeaders headers, String typeName, String workflowId, Period period, long generationTime) throws Exception {
		TimeStep[] uniqueTimeSteps = ArchiveExporterUtils.getUniqueTimeSteps(headers);
		NetcdfWriter[] netcdfWriters = new NetcdfWriter[uniqueTimeSteps .length];
		for (int i = 0; i < uniqueTimeSteps.length; i++) {
			TimeStep timeStep = uniqueTimeSteps[i];
			// The test compares TimeStep references with ==, so a header counts only when it holds
			// the same instance that getUniqueTimeSteps returned.
			FewsTimeSeriesHeaders timeStepHeaders = headers.filterIfNeeded(header -> ((FewsTimeSeriesHeader) header).getTimeStep() == timeStep);
            Period adjustedPeriod = createPeriodForTimeStep(timeStep, period);
            // Time steps with no usable time inside the period get no writer.
            if (adjustedPeriod != Period.NEVER) {
                FewsTimeSeriesHeaders periodHeaders = timeStepHeaders.createCopyNewViewPeriod(adjustedPeriod);
                // Spaces are replaced by underscores, so a time step whose text contains "a b"
                // gives a file name with "a_b".
                String fileName = TextUtils.replaceAll(fileNamePrefix + '_' + typeName + '_' + timeStep + ".nc", " ", "_");
                ExportMetadata metadata = NetcdfWriter.getExportMetadata(taskRunDescriptor, moduleInstanceDescriptor, config.getMetadataGroup(), generationTime);
                // Only the comment, flag and property switches come from the config; the next two
                // flags and the last argument are fixed.
                NetcdfWriterSettings netcdfWriterSettings = new NetcdfWriterSettings(config.isIncludeComments(), config.isIncludeFlags(), config.isIncludeTimeSeriesProperties(), false, false, metadata, null);
                netcdfWriterSettings.setAreaId(config.getAreaId());
                netcdfWriterSettings.setSourceId(config.getSourceId());
                netcdfWriters[i] = NetcdfWriter.getNetcdfWriterFromHeaders(netcdfWriterSettings, ArchiveTimeSeriesType.OBSERVED, taskRunDescriptor.getRunTime().getRegionConfig(), fileName, periodHeaders);
            }
        }
		return netcdfWriters;
	}

	/**
	 * Trims the period end back to a time that is valid for the step. If the end is already valid,
	 * the period is returned unchanged. Otherwise the end becomes previousTime(end); when that is
	 * at or before the start, nothing valid remains and NEVER is returned. Example: for start 100
	 * and end 250, where previousTime gives 200, the result is the period from 100 to 200; for
	 * start 210, the result is NEVER.
	 */
	private static Period createPeriodForTimeStep(TimeStep timeStep, Period period) {
		long endTime = period.getEndTime();
		if (timeStep.isValidTime(endTime))
			return period;

		long previousValidTime = timeStep.previousTime(endTime);
		if (previousValidTime <= period.getStartTime())
			return Period.NEVER;

		return new Period(period.getStartTime(), previousValidTime);
	}
	
   /**
    * The view shifts invalid start and end times to valid ones, shows thresholds, and always
    * applies any overruling view period.
    */
   private TimeSeriesView createTimeSeriesViewForObserved() throws Exception {
        TimeSeriesView view = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        view.setShiftInvalidEndTimeToEarlierValidTime(true);
        view.setShiftInvalidStartTimeToLaterValidTime(true);
        view.setThresholdsVisible(true);
        view.setOverruleViewPeriodAlways(true);
        return view;
    }
}

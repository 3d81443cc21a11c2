/*
 * Static helpers for archive exporters. They split time series headers into scalar series without
 * domain parameters and scalar series with them, collect the distinct time steps, prepare a
 * forecast export folder, write the modifiers of a set of task runs, and build the run info that
 * describes a task run and the task runs it drew data from. Archive metadata comes from one shared
 * choice: while a task run is running it is built from the run time's builder, otherwise the
 * descriptor's stored metadata is used. Both writeModifiers and toArchiveRunInfo rely on that
 * choice. The class keeps no state besides its logger and cannot be instantiated.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataWriter;
import nl.ixvodex.archive.util.runinfo.ArchiveRunInfo;
import nl.ixvodex.archive.util.runinfo.TimeSeriesSource;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.modifiers.ModifiersWriter;
import nl.ixvodex.util.App;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class ArchiveExporterUtils {

    private static final Logger log = LogManager.getLogger();

    private ArchiveExporterUtils() {
    }

    /**
     * Keeps only headers whose set value type is SCALAR and that have zero domain parameters, in
     * input order. For example, [scalar with 0 parameters, scalar with 2 parameters, non-scalar]
     * gives a result holding only the first header.
     */
    static FewsTimeSeriesHeaders getTimeSeriesHeadersForScalar(FewsTimeSeriesHeaders headers) {
        final List<FewsTimeSeriesHeader> timeSeriesHeaders = new ArrayList<FewsTimeSeriesHeader>(headers.size());
        for (int i = 0, headersSize = headers.size(); i < headersSize; i++) {
            final FewsTimeSeriesHeader header = headers.get(i);
            if (header.getTimeSeriesSet().getValueType() != TimeSeriesValueType.SCALAR)
                continue;

            if (header.getDomainParameterCount() > 0)
                continue;

            timeSeriesHeaders.add(header);
        }
        return new FewsTimeSeriesHeaders(timeSeriesHeaders);
    }

    /**
     * This is the counterpart of getTimeSeriesHeadersForScalar: it keeps SCALAR headers with one
     * or more domain parameters. Each scalar header therefore ends up in exactly one of the two
     * results, and non-scalar headers end up in neither.
     */
    static FewsTimeSeriesHeaders getTimeSeriesHeadersForVerticalProfile(FewsTimeSeriesHeaders headers) {
        final List<FewsTimeSeriesHeader> timeSeriesHeaders = new ArrayList<FewsTimeSeriesHeader>(headers.size());
        for (int i = 0, headersSize = headers.size(); i < headersSize; i++) {
            final FewsTimeSeriesHeader header = headers.get(i);
            if (header.getTimeSeriesSet().getValueType() != TimeSeriesValueType.SCALAR)
                continue;

            if (header.getDomainParameterCount() < 1)
                continue;

            timeSeriesHeaders.add(header);
        }
        return new FewsTimeSeriesHeaders(timeSeriesHeaders);
    }

    /**
     * With subFolderPerId the task run id is passed to ArchiveUtil as an extra path argument, so
     * each run gets its own folder. Without it, runs with the same time0, workflow and ensemble
     * share one folder.
     */
    static File createForecastExportFolder(TaskRunDescriptor taskRunDescriptor, File baseFolder, String workflow,
                                           String ensembleId, final boolean subFolderPerId, boolean replaceExisting) throws IOException {
        final File forecastFolder;
        if (subFolderPerId) {
            forecastFolder = ArchiveUtil.getForecastExportFolder(baseFolder, taskRunDescriptor.getTime0(), workflow,
                    taskRunDescriptor.getId(), ensembleId, replaceExisting);
        } else {
            forecastFolder = ArchiveUtil.getForecastExportFolder(baseFolder, taskRunDescriptor.getTime0(), workflow,
                    ensembleId, replaceExisting);
        }
        // The existing folder is deleted before createFolder, so with replaceExisting the returned
        // folder starts empty and holds no files from an earlier export.
        if (replaceExisting && forecastFolder.exists())
            FileUtils.delete(forecastFolder);

        ArchiveUtil.createFolder(forecastFolder);
        return forecastFolder;
    }

    static TimeStep[] getUniqueTimeSteps(FewsTimeSeriesHeaders headers) {
        // When all headers share a common time step, the result is a one-element array and no loop
        // runs.
        if (headers.getCommonTimeStep() != null)
            return new TimeStep[]{headers.getCommonTimeStep()};

        // The UniqueList keeps each time step once, so 100 headers with two distinct steps give an
        // array of length 2.
        final UniqueList<TimeStep> timeSteps = TimeStep.clasz.newUniqueList();
        for (int i = 0; i < headers.size(); i++) {
            timeSteps.add(headers.get(i).getTimeStep());
        }
        return TimeStep.clasz.newArrayFrom(timeSteps);
    }

    static void writeModifiers(DataStore dataStore, RegionConfig regionConfig, Set<TaskRunDescriptor> taskRunDescriptors, File modifierExportPath, SimulationMetaDataWriter simulationMetaDataWriter) throws Exception {
        Set<ModifierDescriptor> descriptors = new HashSet<>();
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            // Null entries in the set are skipped rather than failing the whole write.
            if (taskRunDescriptor == null) {
                continue;
            }

            ArchiveMetaData archiveMetaData = getArchiveMetaData(taskRunDescriptor);
            // Runs without archive metadata are logged and skipped, and their modifiers are not
            // written.
            if (archiveMetaData == ArchiveMetaData.NONE) {
                log.info("No archive meta found for task run " + taskRunDescriptor);
                continue;
            }
            // Collecting into a HashSet means a modifier descriptor shared by several task runs is
            // written only once.
            Collections.addAll(descriptors, archiveMetaData.getModifierDescriptors());
        }

        // The writer is still called when no descriptors were collected, and it then receives an
        // empty array. Output goes to a "modifiers" subfolder of modifierExportPath.
        ModifiersWriter modifiersWriter = new ModifiersWriter(ModifierDescriptor.clasz.newArrayFrom(descriptors), dataStore, regionConfig);
        modifiersWriter.write(new File(modifierExportPath, "modifiers"), simulationMetaDataWriter);
    }

    private static ArchiveMetaData getArchiveMetaData(TaskRunDescriptor taskRunDescriptor) {
        // A running task run gets freshly built metadata on every call, so two calls during a run
        // can reflect different states of its run time.
        return taskRunDescriptor.isRunning() ? taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder().build() : taskRunDescriptor.getArchiveMetaData();
    }

    /**
     * We only add a user id if it set
     *
     * @param taskRunDescriptor    the task run to describe
     * @param outdatedTaskRuns     the task runs used as time series sources
     * @return the run info of the task run
     */
    static ArchiveRunInfo toArchiveRunInfo(TaskRunDescriptor taskRunDescriptor, Set<TaskRunDescriptor> outdatedTaskRuns) {
        final XManifest manifest = App.getManifest();
        final TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        final ArchiveMetaData archiveMetaData = getArchiveMetaData(taskRunDescriptor);

        final HashSet<TimeSeriesSource> timeSeriesSources = new HashSet<>();
        final HashSet<TripleBox<String, String, String>> whatIfInfos = new HashSet<>();

        // Each outdated task run becomes a time series source made of its time0, workflow id and
        // task run id; the HashSet drops sources that compare equal.
        outdatedTaskRuns.forEach(outdatedTaskRunDescriptor -> {
            timeSeriesSources.add(new TimeSeriesSource(outdatedTaskRunDescriptor.getTime0(), outdatedTaskRunDescriptor.getTaskDescriptor()
                    .getWorkflowId(), outdatedTaskRunDescriptor.getId()));

            WhatIfScenarioDescriptor whatIfScenarioDescriptor = outdatedTaskRunDescriptor.getTaskDescriptor().getTaskProperties().getWhatIfScenarioDescriptor();
            if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
                addWhatInfo(whatIfInfos, whatIfScenarioDescriptor);
            }
        });
        // The run's own what-if scenario is added after those of its sources. addWhatInfo ignores
        // NONE, and equal id/name/description triples merge in the set.
        addWhatInfo(whatIfInfos, taskRunDescriptor.getTaskDescriptor().getTaskProperties().getWhatIfScenarioDescriptor());

        // configRevisionId falls back to the literal "unknown" when the metadata is null or NONE.
        // Dispatch time and time0 are rounded to whole seconds before they are stored.
        ArchiveRunInfo.Builder archiveRunInfoBuilder = new ArchiveRunInfo.Builder().whatIfScenarioInfo(whatIfInfos)
                .configRevisionId(archiveMetaData != null && archiveMetaData != ArchiveMetaData.NONE ? archiveMetaData.getUsedConfigurationVersion() : "unknown")
                .dispatchTime(DateUtils.roundTimeToWholeSeconds(taskRunDescriptor.getDispatchTime()))
                .userId(TextUtils.trimToNull(taskProperties.getUserId()))
                .mcId(taskRunDescriptor.getMasterControllerId()).forecastLength(taskProperties.getForecastLength())
                .time0(DateUtils.roundTimeToWholeSeconds(taskRunDescriptor.getTime0()))
                .workflowId(taskProperties.getWorkflowId()).addTimeSeriesSource(timeSeriesSources)
                .taskRunId(taskRunDescriptor.getId());
        // Version and build number stay unset in the run info when the application has no
        // manifest.
        if (manifest != null) {
            archiveRunInfoBuilder
                    .fewsVersion(manifest.getImplementationVersion())
                    .buildNumber(manifest.getBuildNumber());
        }
        return archiveRunInfoBuilder.build();
    }

    private static void addWhatInfo(Set<TripleBox<String, String, String>> whatIfInfos, WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
            // Each scenario is recorded as a triple of user-defined id, name and description.
            whatIfInfos.add(new TripleBox<String, String, String>(whatIfScenarioDescriptor.getUserDefinedId(),
                    whatIfScenarioDescriptor.getName(), whatIfScenarioDescriptor.getDescription()));
        }
    }
}

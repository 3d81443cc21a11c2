package nl.ixvodex.fews.system.plugin.archiveexportmodule.states;

import java.io.File;
import java.io.OutputStream;

import javax.annotation.Nullable;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataWriter;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WarmState;
import nl.ixvodex.fews.system.data.runs.WarmStates;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.RelativePeriod;

/**
 * Writes the warm states of one task run as zip files, limited to one module instance (or all of
 * them when the descriptor is null) and to a period taken relative to the run's time0.
 */
public class ModuleStateWriter {
    private final ModuleInstanceDescriptor moduleInstanceDescriptor;
    private final RelativePeriod relativePeriod;

    ModuleStateWriter(@Nullable ModuleInstanceDescriptor moduleInstanceDescriptor, RelativePeriod relativePeriod) {
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.relativePeriod = relativePeriod;
    }

    public void write(final File folder, Runs runs, TaskRunDescriptor taskRunDescriptor, final SimulationMetaDataWriter simulationMetaDataWriter) throws Exception {
        WarmStates warmStates = runs.getWarmStates();
        warmStates.flush();
        for (final WarmState warmState : warmStates.getStates(new TaskRunDescriptor[]{taskRunDescriptor})) {
            // A null descriptor matches states of every module instance. The period is resolved
            // against this run's time0, so the window moves with each run.
            if ((moduleInstanceDescriptor == null || warmState.getModuleInstanceId().equals(moduleInstanceDescriptor.getId()))
                    && relativePeriod.getPeriod(taskRunDescriptor.getTime0()).contains(warmState.getTime())) {
                warmState.consume(stateInput -> {
                    // The folder is created only once a matching state exists, so a run with no
                    // matching states creates no folder.
                    if (!folder.exists())
                        ArchiveUtil.createFolder(folder);
                    // The name is the module instance id directly followed by the formatted state
                    // time, with no separator, plus ".zip".
                    File file = new File(folder, warmState.getModuleInstanceId() + ArchiveUtil.getDateTimeAsString(warmState.getTime()) + ".zip");
                    try (OutputStream outputStream = FileUtils.newOutputStream(file)) {
                        IOUtils.copy(stateInput, outputStream, new byte[1024]);
                    }
                    simulationMetaDataWriter.addModuleStateContent(file, warmState.getModuleInstanceId(), warmState.getTime(), warmState.getEnsembleMember().getEnsembleId());
                });
            }
        }
    }
}

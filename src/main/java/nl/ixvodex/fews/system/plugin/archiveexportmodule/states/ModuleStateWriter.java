/*
 * Copies stored warm module states for one task run into zip files in an export folder and
 * registers each written file with the simulation metadata writer. A state is exported only when
 * it belongs to the given task run, matches the configured module instance (any instance when none
 * is set), and has a time inside the relative period resolved against the task run's time0.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.states;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.Nullable;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataWriter;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceState;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceStates;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.RelativePeriod;

public class ModuleStateWriter {
    /**
     * Null means no module instance filter, so states of every module instance pass.
     */
    private final ModuleInstanceDescriptor moduleInstanceDescriptor;
    private final RelativePeriod relativePeriod;

    ModuleStateWriter(@Nullable ModuleInstanceDescriptor moduleInstanceDescriptor, RelativePeriod relativePeriod) {
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.relativePeriod = relativePeriod;
    }

    public void write(final File folder, WarmModuleInstanceStates warmStates, TaskRunDescriptor taskRunDescriptor, final SimulationMetaDataWriter simulationMetaDataWriter) throws Exception {
        warmStates.flush();
        for (final WarmModuleInstanceState warmState : warmStates) {
            if (warmState.getTaskRunDescriptor().equals(taskRunDescriptor)
                    && (moduleInstanceDescriptor == null || warmState.getModuleInstanceId().equals(moduleInstanceDescriptor.getId()))
                    && relativePeriod.getPeriod(taskRunDescriptor.getTime0()).contains(warmState.getTime())) {
                // The target folder is created only once a matching state is found, so a run with
                // no matching states leaves no folder behind.
                try (InputStream stateInput = warmState.createInputStream()) {
                    if (!folder.exists())
                        ArchiveUtil.createFolder(folder);
                    // The file name is the module instance id directly followed by the state time
                    // string and ".zip", with no separator, so two states share a name only when
                    // both the id and the time are equal.
                    File file = new File(folder, warmState.getModuleInstanceId() + ArchiveUtil.getDateTimeAsString(warmState.getTime()) + ".zip");
                    try (OutputStream outputStream = FileUtils.newOutputStream(file)) {
                        IOUtils.copy(stateInput, outputStream, new byte[1024]);
                    }
                    // The states of this table are of the main ensemble only, which the metadata
                    // leaves out.
                    simulationMetaDataWriter.addModuleStateContent(file, warmState.getModuleInstanceId(), warmState.getTime(), null);
                }
            }
        }
    }
}

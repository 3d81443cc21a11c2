/*
 * Builds a list of single-state writers from the module states export configuration and runs them
 * in turn against the same warm states, task run and metadata writer. Each configured export
 * activity adds one writer per resolved module instance, or one unfiltered writer when it names
 * none. All writers from one activity share that activity's relative view period. A missing
 * configuration yields the shared NONE instance, whose write does nothing and which isNone
 * recognises by identity.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.states;

import java.io.File;
import java.util.ArrayList;

import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataWriter;
import nl.ixvodex.fews.castor.ModuleStateExportActivityComplexType;
import nl.ixvodex.fews.castor.ModuleStatesExportActivityComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceStates;
import nl.ixvodex.util.None;
import nl.ixvodex.util.RelativePeriod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModuleStatesWriter implements None {
    private static final Logger log = LogManager.getLogger();
    private final ArrayList<ModuleStateWriter> list = new ArrayList<ModuleStateWriter>();

    private void addModuleStateWriter(ModuleStateWriter writer) {
        list.add(writer);
    }

    /**
     * Returns NONE for a null configuration. An empty activity list returns a fresh, non-NONE
     * writer with no entries, whose write only logs the folder. An activity without a relative
     * view period accepts states at any time.
     */
    public static ModuleStatesWriter createFromCastor(ModuleStatesExportActivityComplexType moduleStatesExportActivityComplexType, RegionConfig regionConfig,
                                                      ConfigFile configFile) throws Exception {
        if (moduleStatesExportActivityComplexType == null) return NONE;
        ModuleStatesWriter moduleStateProperties = new ModuleStatesWriter();
        for (ModuleStateExportActivityComplexType moduleStateExportActivityComplexType : moduleStatesExportActivityComplexType.getModuleStateExportActivity()) {
            RelativePeriod relativePeriod = moduleStateExportActivityComplexType.getRelativeViewPeriod() != null
                    ? CastorUtils.createRelativePeriodFromCastor(moduleStateExportActivityComplexType.getRelativeViewPeriod(), "relativeViewPeriod", configFile)
                    : RelativePeriod.ANY_TIME;

            if (moduleStateExportActivityComplexType.getModuleInstanceIdsChoice() == null)
                moduleStateProperties.addModuleStateWriter(new ModuleStateWriter(null, relativePeriod));
            else {
                DataStoreCastorUtils.getModuleInstanceDescriptors(
                        moduleStateExportActivityComplexType.getModuleInstanceIdsChoice(),
                        regionConfig.getModuleInstanceDescriptors(),
                        regionConfig.getModuleInstanceSets(),
                        configFile)
                        .forEach(moduleInstanceDescriptor -> moduleStateProperties.addModuleStateWriter(new ModuleStateWriter(moduleInstanceDescriptor, relativePeriod)));
            }
        }
        return moduleStateProperties;
    }

    public void write(File folder, WarmModuleInstanceStates warmStates, TaskRunDescriptor taskRunDescriptor, SimulationMetaDataWriter simulationMetaDataWriter) throws Exception {
        // NONE is compared by identity; it holds no writers, so this check mainly skips the log
        // line.
        if (this == NONE) return;

        log.info("Writing states to folder " + folder.getAbsolutePath());
        for (ModuleStateWriter moduleStateWriter : list) {
            moduleStateWriter.write(folder, warmStates, taskRunDescriptor, simulationMetaDataWriter);
        }
    }

    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Shared empty instance returned for absent configuration; callers test for it with isNone
     * rather than null.
     */
    public static final ModuleStatesWriter NONE = new ModuleStatesWriter();
}

/*
 * Static checks that decide whether a task run matches a requested workflow, run properties and
 * module instance selection, and whether it is dispatched no earlier than a current best
 * candidate. verifyTaskRunDescriptor runs the cheap checks first and loads task properties only
 * when properties or modules must be compared. getModuleInstanceDescriptors rebuilds a run's
 * module instance list from the ids stored in its task properties for that comparison.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.Properties;

public final class TaskRunDescriptorFinder {

    private TaskRunDescriptorFinder() {
    }

    /**
     * The task properties must load; verifyTaskRunDescriptor checks them for null before calling
     * this. A null or empty id set maps to NONE.
     */
    private static ModuleInstanceDescriptors getModuleInstanceDescriptors(final TaskRunDescriptor taskRunDescriptor,
                                                                          final ModuleInstanceDescriptors moduleInstanceDescriptors) {
        final TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        final Set<String> moduleInstanceIdsIncludedInRun = taskProperties.getModuleInstanceIdsIncludedInRun();
        if (moduleInstanceIdsIncludedInRun == null)
            return ModuleInstanceDescriptors.NONE;
        if (moduleInstanceIdsIncludedInRun.isEmpty())
            return ModuleInstanceDescriptors.NONE;

        final String[] ids = moduleInstanceIdsIncludedInRun.toArray(new String[moduleInstanceIdsIncludedInRun.size()]);
        // Sorting makes the list order independent of set iteration, so equal selections compare
        // as equal lists.
        Arrays.sort(ids);
        final ModuleInstanceDescriptor[] array = new ModuleInstanceDescriptor[ids.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = moduleInstanceDescriptors.get(ids[i]);
        }

        return ModuleInstanceUtils.asList(array);
    }

    /**
     * res is the best match found so far. A run dispatched strictly earlier than it fails, and an
     * equal dispatch time passes. Any failed check returns false at once.
     */
    public static boolean verifyTaskRunDescriptor(final TaskRunDescriptor taskRunDescriptor,
                                                  final TaskRunDescriptor res,
                                                  final WorkflowDescriptor workflowDescriptor,
                                                  final Properties properties,
                                                  ModuleInstanceDescriptors moduleInstanceDescriptors,
                                                  final ModuleInstanceDescriptors allModuleInstanceDescriptors) {
        if (taskRunDescriptor == null ||
                taskRunDescriptor.getTaskDescriptor() == null ||
                taskRunDescriptor.getTaskDescriptor().getWorkflowId() == null)
            return false;

        if (!workflowDescriptor.idEquals(taskRunDescriptor.getTaskDescriptor().getWorkflowId()))
            return false;

        if (res != null && taskRunDescriptor.getDispatchTime() < res.getTaskRunDescriptor().getDispatchTime())
            return false;

        final boolean ifd = taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD;
        // Properties and modules are compared only for IFD runs or when the caller asked for
        // specific ones; otherwise a matching workflow and dispatch time are enough.
        if (ifd || properties != Properties.NONE || moduleInstanceDescriptors != ModuleInstanceDescriptors.NONE) {
            final TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
            if (taskProperties == null)
                return false;
            final Properties moduleRunProperties = taskProperties.getProperties();
            if (!moduleRunProperties.equals(properties))
                return false;

            // Ids are resolved against all module instances, not the requested subset, so that the
            // comparison with the requested list is fair.
            final ModuleInstanceDescriptors moduleInstanceDescriptorsInTaskRunDescriptor = getModuleInstanceDescriptors(taskRunDescriptor, allModuleInstanceDescriptors);
            if (!moduleInstanceDescriptorsInTaskRunDescriptor.equals(moduleInstanceDescriptors))
                return false;
        }
        return true;
    }
}

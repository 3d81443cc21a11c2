/*
 * Static checks that decide whether a task run fits a workflow and the time series import
 * properties and module instances a caller asks for. verifyTaskRunDescriptor runs a chain of
 * checks, and for runs whose properties need comparing it builds the run's module instance list
 * with getModuleInstanceDescriptors and compares it with the requested one.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Properties;

final class TaskRunDescriptorFinder {
    private TaskRunDescriptorFinder() {
    }

    /**
     * A null or empty id set gives NONE; otherwise the ids are sorted before being looked up in
     * the region, so {b, a} and {a, b} both yield the list for [a, b] and compare equal.
     */
    private static ModuleInstanceDescriptors getModuleInstanceDescriptors(
            final TaskRunDescriptor taskRunDescriptor,
            final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) {
        Set<String> moduleInstanceIds = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getModuleInstanceIdsIncludedInRun();
        if (moduleInstanceIds == null) {
            return ModuleInstanceDescriptor.NONE;
        } else if (moduleInstanceIds.isEmpty()) {
            return ModuleInstanceDescriptor.NONE;
        } else {
            String[] moduleInstanceIdsArray = Clasz.strings.newArrayFrom(moduleInstanceIds);
            Arrays.sort(moduleInstanceIdsArray);
            return ModuleInstanceUtils.asList(ModuleInstanceDescriptor.clasz.newArrayFromMapped(moduleInstanceIdsArray, regionModuleInstanceDescriptors::get));
        }
    }

    /**
     * Fails on the first mismatch: the task must exist, its workflow id must equal the workflow's,
     * a workflow with a what-if template accepts only tasks without a what-if scenario, and the
     * run must not be dispatched earlier than last.
     */
    static boolean verifyTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor, @Nullable TaskRunDescriptor last, WorkflowDescriptor workflowDescriptor,
                                           Properties timeSeriesImportProperties, ModuleInstanceDescriptors moduleInstanceDescriptors,
                                           RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) {
        if (taskRunDescriptor.getTaskDescriptor().isNone()) {
            return false;
        }

        if (!nl.ixvodex.util.TextUtils.equals(workflowDescriptor.getId(), taskRunDescriptor.getTaskDescriptor().getWorkflowId())) {
            return false;
        }

        WhatIfScenarioDescriptor taskRunWhatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
        if (workflowDescriptor.getWhatIfTemplateId() != null
                && taskRunWhatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
            return false;
        }

        // Equal dispatch times pass, so only strictly earlier runs are rejected; without last this
        // check is skipped.
        if (last != null
                && taskRunDescriptor.getScheduledDispatchTime() < last.getTaskRunDescriptor().getScheduledDispatchTime()) {
            return false;
        }

        // Properties are compared only for IFD runs or when the caller asked for import properties
        // or module instances; then a task without properties fails.
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD
                || !timeSeriesImportProperties.isNone()
                || !moduleInstanceDescriptors.isNone()) {
            TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
            if (taskProperties.isNone()) {
                return false;
            }

            // Both the import properties and the sorted module instance list must equal the
            // requested ones.
            if (!taskProperties.getProperties().fastEquals(timeSeriesImportProperties)) {
                return false;
            }

            if (!getModuleInstanceDescriptors(taskRunDescriptor, regionModuleInstanceDescriptors).equals(moduleInstanceDescriptors)) {
                return false;
            }
        }

        return true;
    }
}

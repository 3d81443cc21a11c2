/*
 * For a given task run, finds the most recent run of a given workflow that happened no later than
 * that run's dispatch. For forecast workflows it searches the task runs behind module runs, keeps
 * only approved ones and compares approval times. For other workflows it searches all task runs
 * and compares completion times. A candidate counts only if its workflow id resolves to the given
 * workflow, and NONE is returned when nothing qualifies.
 */
package nl.ixvodex.fews.gui.plugin.workflowschema;

import java.util.Iterator;

import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;

public final class WorkflowSchemaUtils {
    private WorkflowSchemaUtils() {}

    public static TaskRunDescriptor findInputTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor, WorkflowDescriptor workflowDescriptor, TaskRunDescriptors taskRunDescriptors, ModuleRunDescriptors moduleRunDescriptors, WorkflowDescriptors workflowDescriptors) {
        // Only the workflow kind picks the search; the remaining arguments are passed through
        // unchanged.
        if (workflowDescriptor.isForecast())
            return findSimulatedInputTaskRunDescriptor(taskRunDescriptor, workflowDescriptor, moduleRunDescriptors, workflowDescriptors);
        return findInputTaskRunDescriptor(taskRunDescriptor, workflowDescriptor, taskRunDescriptors, workflowDescriptors);
    }

    private static TaskRunDescriptor findSimulatedInputTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor, WorkflowDescriptor workflowDescriptor, ModuleRunDescriptors moduleRunDescriptors, WorkflowDescriptors workflowDescriptors) {
        TaskRunDescriptor latestTaskRunDescriptor = TaskRunDescriptor.NONE;
        // Starting at Long.MIN_VALUE lets the first qualifying candidate win outright.
        long latestApprovedTime = Long.MIN_VALUE;

        for (Iterator iterator = moduleRunDescriptors.iterator(); iterator.hasNext();) {
            ModuleRunDescriptor moduleRunDescriptor = (ModuleRunDescriptor) iterator.next();
            TaskRunDescriptor candidateTaskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
            // The candidate's workflow id is resolved through workflowDescriptors and compared
            // with fastEquals, so runs of other workflows drop out.
            if (!workflowDescriptor.fastEquals(workflowDescriptors.get(candidateTaskRunDescriptor.getTaskDescriptor().getWorkflowId())))
                continue;
            if (!candidateTaskRunDescriptor.getStatus().isApproved())
                continue;
            if (candidateTaskRunDescriptor.getApprovedTime() > taskRunDescriptor.getDispatchTime())
                continue; // candidate is after the dispatch of the current TaskRunDescriptor
            // With >=, the candidate seen later wins on equal approval times. With dispatch at 100
            // and approval times 40, 90 and 120, 120 is skipped and 90 is returned.
            if (candidateTaskRunDescriptor.getApprovedTime() >= latestApprovedTime) {
                latestApprovedTime = candidateTaskRunDescriptor.getApprovedTime();
                latestTaskRunDescriptor = candidateTaskRunDescriptor;
            }
        }

        return latestTaskRunDescriptor;
    }

    private static TaskRunDescriptor findInputTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor, WorkflowDescriptor workflowDescriptor, TaskRunDescriptors taskRunDescriptors, WorkflowDescriptors workflowDescriptors) {
        TaskRunDescriptor latestTaskRunDescriptor = TaskRunDescriptor.NONE;
        long latestCompletionTime = Long.MIN_VALUE;

        for (Iterator iterator = taskRunDescriptors.iterator(); iterator.hasNext();) {
            TaskRunDescriptor candidateTaskRunDescriptor = (TaskRunDescriptor) iterator.next();
            // Same selection as the forecast search, but over task runs, by completion time and
            // with no approval check.
            if (!workflowDescriptor.fastEquals(workflowDescriptors.get(candidateTaskRunDescriptor.getTaskDescriptor().getWorkflowId())))
                continue;
            if (candidateTaskRunDescriptor.getCompletionTime() > taskRunDescriptor.getDispatchTime())
                continue; // candidate is after the dispatch of the current TaskRunDescriptor
            if (candidateTaskRunDescriptor.getCompletionTime() >= latestCompletionTime) {
                latestCompletionTime = candidateTaskRunDescriptor.getCompletionTime();
                latestTaskRunDescriptor = candidateTaskRunDescriptor;
            }
        }

        return latestTaskRunDescriptor;
    }
}

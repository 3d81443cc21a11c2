/*
 * Builds, through createSnapshot, a point-in-time set of FssGroupQueues, one per group, from the
 * groups, descriptors, statuses and workflow-to-group mappings tables, sorted by ascending group
 * priority. Workflow-specific calls go through consume: a workflow that has a mapping is offered
 * only to the groups mapped to it, and any other workflow only to groups that allow unmapped use.
 * Each call stops at the first group whose action succeeds. Because the group queues are changed
 * by these calls, later calls on the same snapshot see the removals made by earlier ones. The
 * untargeted operations and the awake count cover every group.
 */
package nl.ixvodex.fews.common.mc;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.WorkflowTargetFsssTable;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.function.Predicate;

public final class FssQueues {
    /**
     * Every workflow id that appears in any mapping, whether or not one of its groups exists here;
     * it decides whether a workflow is routed by mapping or through groups that allow unmapped
     * use.
     */
    private final Set<String> allMappedWorkedFlows;
    private final FssGroupQueues[] queues;

    private FssQueues(Set<String> allMappedWorkedFlows, FssGroupQueues[] queues) {
        this.allMappedWorkedFlows = allMappedWorkedFlows;
        this.queues = queues;
    }

    public boolean consumeFirstSuitableReadyFss(String workflowId, Predicate<FssDescriptor, Exception> predicate) throws Exception {
        return consume(workflowId, q -> q.consumeReady(predicate));
    }

    public boolean isCurrentlyLimitedByMaxNumberOfSlots(String workflowId) throws Exception {
        return consume(workflowId, FssGroupQueues::isCurrentlyLimitedByMaxNumberOfSlots);
    }

    public boolean isCurrentlyLimitedByMaxAwakeCount(String workflowId) throws Exception {
        return consume(workflowId, FssGroupQueues::isCurrentlyLimitedByMaxAwakeCount);
    }

    public boolean wakeUpFirstSuitableFss(String workflowId, Predicate<FssDescriptor, Exception> fssEntityConsumer) throws Exception {
        return consume(workflowId, q -> q.wakeUpFirst(fssEntityConsumer));
    }

    public boolean removeFirstAwakeningFss(String workflowId) throws Exception {
        return consume(workflowId, FssGroupQueues::removeFirstAwakeningFss);
    }

    /**
     * Visits queues in priority order and returns on the first action that returns true. For
     * example, with group A (priority 1, allows unmapped) and group B (priority 2, mapped to W),
     * workflow W only reaches B, an unmapped workflow only reaches A, and a mapped workflow with
     * no matching group gets false.
     */
    private boolean consume(String workflowId, Predicate<FssGroupQueues, Exception> action) throws Exception {
        boolean mappingForWorkflowConfigured = allMappedWorkedFlows.contains(workflowId);
        for (FssGroupQueues queue : queues) {
            if (mappingForWorkflowConfigured && !queue.isWorkflowIdMapped(workflowId)) {
                continue;
            }
            if (!mappingForWorkflowConfigured && !queue.getFssGroup().isAllowUnmapped()) {
                continue;
            }
            if (action.test(queue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same routing as consume but also skips groups whose four lists are empty. It
     * returns true when no eligible group has any entry, including when there are no groups at
     * all.
     */
    public boolean areAllGroupsDown(String workflowId) {
        boolean mappingForWorkflowConfigured = allMappedWorkedFlows.contains(workflowId);
        for (FssGroupQueues queue : queues) {
            if (queue.isEmptyGroup()) {
                continue;
            }
            if (mappingForWorkflowConfigured && !queue.isWorkflowIdMapped(workflowId)) {
                continue;
            }
            if (!mappingForWorkflowConfigured && !queue.getFssGroup().isAllowUnmapped()) {
                continue;
            }
            return false;
        }
        return true;
    }

    public boolean isMappingConfigured(String workflowId) {
        return allMappedWorkedFlows.contains(workflowId);
    }

    public void preWakeUpForecastingShellsIfConfigured(Predicate<FssDescriptor, Exception> wakeUpFssEntity) throws Exception {
        ObjectArrayUtils.forEach(queues, q -> q.preWakeUpForecastingShellsIfConfigured(wakeUpFssEntity));
    }

    public void bringUnusedReadyToSleep(Predicate<FssDescriptor, Exception> sendSleepCommand) throws Exception {
        ObjectArrayUtils.forEach(queues, q -> q.bringUnusedReadyToSleep(sendSleepCommand));
    }

    public void releaseSlotsSleeping(Predicate<FssDescriptor, Exception> sendReleaseSlotsCommand) throws Exception {
        ObjectArrayUtils.forEach(queues, q -> q.releaseSlotsSleeping(sendReleaseSlotsCommand));
    }

    /**
     * Ignores workflow mappings and stops after the first group, in priority order, that wakes an
     * entry.
     */
    public void wakeUpFirst(Predicate<FssDescriptor, Exception> actionWhenFirstFssIsWakedUp) throws Exception {
        for (FssGroupQueues queue : queues) {
            if (queue.wakeUpFirst(actionWhenFirstFssIsWakedUp)) {
                return;
            }
        }
    }

    public int getAwakeCount() {
        return ObjectArrayUtils.sumInts(queues, FssGroupQueues::getAwakeCount);
    }

    public static FssQueues createSnapshot(
            McDescriptor mcDescriptor,
            ForecastingShellsTable fssTable,
            FssStatusTable statusTable,
            WorkflowTargetFsssTable workflowTargetTable,
            FssGroupsTable groupsTable
    ) throws Exception {
        FssGroups fssGroups = groupsTable.getFssGroups(mcDescriptor);
        FssDescriptors descriptors = fssTable.read(fssGroups);
        Map<FssDescriptor, FssStatus> allStatus = statusTable.getAll(descriptors);
        WorkflowToFssGroupsMapping[] mappings = workflowTargetTable.getWorkflowToFssGroupsMappings(fssGroups);
        // Filled inside the per-group lambda, so with no groups it stays empty and every workflow
        // is treated as unmapped.
        Set<String> allMappedWorkedFlows = new HashSet<>();
        FssGroupQueues[] queues = FssGroupQueues.clasz.newArrayFromMapped(
                fssGroups,
                (FssGroup fssGroup) -> {
                    Set<String> mappedWorkflowIds = new HashSet<>();
                    ObjectArrayUtils.forEach(mappings, workflowToFssGroupsMapping -> {
                        if (workflowToFssGroupsMapping.contains(fssGroup)) {
                            mappedWorkflowIds.add(workflowToFssGroupsMapping.getWorkflowId());
                        }
                        allMappedWorkedFlows.add(workflowToFssGroupsMapping.getWorkflowId());
                    });
                    return new FssGroupQueues(fssGroup, descriptors, allStatus, mappedWorkflowIds);
                }
        );

        // Lower priority values come first; Arrays.sort on objects is stable, so groups with equal
        // priority keep the order in which FssGroups iterated them.
        Arrays.sort(queues, Comparator.comparingInt(q -> q.getFssGroup().getPriority()));
        return new FssQueues(allMappedWorkedFlows, queues);
    }
}

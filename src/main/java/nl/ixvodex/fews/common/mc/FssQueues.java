package nl.ixvodex.fews.common.mc;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.WorkflowTargetFsssTable;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.function.Predicate;

/**
 * Set up as a prioritized list of {@link FssGroupQueues} associated with particular {@link nl.ixvodex.fews.common.mc.FssGroup FSS groups}.
 * It is a snapshot of a current state of Forecasting Shells in a cluster.
 */
public final class FssQueues {
    /**
     * Holds the workflows that occur in any mapping. The queues are ordered by ascending group
     * priority.
     */
    private final Set<String> allMappedWorkedFlows;
    private final Set<String> disallowedFailoverWorkflowIds;
    private final FssGroupQueues[] queues;

    private FssQueues(final Set<String> allMappedWorkedFlows, final Set<String> disallowedFailoverWorkflowIds, final FssGroupQueues[] queues) {
        this.allMappedWorkedFlows = allMappedWorkedFlows;
        this.disallowedFailoverWorkflowIds = disallowedFailoverWorkflowIds;
        this.queues = queues;
    }


    /**
     * Checks if at least one Forecasting Shell Set is awake or wakeable in one of the groups.
     *
     * @return {@code true} if from any of FSS Group we could get at least one FSS and {@code false} otherwise
     */
    public boolean isAnyFssAwakeOrWakeable() {
        return ObjectArrayUtils.anyMatch(queues, FssGroupQueues::isAnyFssAwakeOrWakeable);
    }

    /**
     * Gets the first ready Forecasting Shell Set from all awoken Forecasting Shell Sets according to priority of {@link  nl.ixvodex.fews.common.mc.FssGroup  FSS Groups}.
     *
     * @return {@code true} if at the predicate passes for the FSS and {@code false} otherwise
     * @throws Exception thrown by predicate
     */
    public boolean consumeFirstSuitableReadyFss(final String workflowId, final Predicate<FssDescriptor, Exception> predicate) throws Exception {
        return this.consume(workflowId, theFssGroupQueues -> theFssGroupQueues.consumeReady(predicate));
    }

    /**
     * Checks if any of the queues applicable to the workflow is limited by max number of slots.
     *
     * @return {@code true} if any applicable {@link nl.ixvodex.fews.common.mc.FssGroupQueues} is limited by max number of slots
     */
    public boolean isCurrentlyLimitedByMaxNumberOfSlots(final String workflowId) throws Exception {
        // Because consume stops at the first true result, this is true if any applicable group is
        // limited.
        return consume(workflowId, FssGroupQueues::isCurrentlyLimitedByMaxNumberOfSlots);
    }

    public boolean isCurrentlyLimitedByMaxAwakeCount(final String workflowId) throws Exception {
        return consume(workflowId, FssGroupQueues::isCurrentlyLimitedByMaxAwakeCount);
    }

    /**
     * Wakes up the first suitable sleeping Forecasting Shell Set according to priority of {@link  nl.ixvodex.fews.common.mc.FssGroup  FSS Groups}
     * that are below their max awake count.
     *
     * @return true if at the predicate passes for the FSS and false otherwise
     * @throws Exception thrown by predicate
     * @see nl.ixvodex.fews.common.mc.FssGroup#getMaxAwakeCount() FssGroup.getMaxAwakeCount()
     */
    public boolean wakeUpFirstSuitableFss(final String workflowId, final Predicate<FssDescriptor, Exception> predicate) throws Exception {
        return consume(workflowId, fssGroupQueues -> fssGroupQueues.wakeUpFirst(predicate));
    }

    public boolean wakeUpFirstSuitableFssFromHibernation(final String workflowId, final Predicate<FssDescriptor, Exception> predicate) throws Exception {
        return consume(workflowId, fssGroupQueues -> fssGroupQueues.wakeUpFirstFromHibernation(predicate));
    }

    public boolean removeFirstAwakeningFss(final String workflowId) throws Exception {
        return consume(workflowId, FssGroupQueues::removeFirstAwakeningFss);
    }

    /**
     * A workflow that has a mapping anywhere only tries groups that map it. An unmapped workflow
     * only tries groups that allow unmapped workflows. Groups are tried in priority order, and the
     * search stops at the first group whose predicate returns true.
     */
    private boolean consume(final String workflowId, final Predicate<FssGroupQueues, Exception> predicate) throws Exception {
        // without a workflow id every group is tried
        final boolean mappingRequired = workflowId == null || allMappedWorkedFlows.contains(workflowId);
        for (FssGroupQueues fssGroupQueue : queues) {
            if (workflowId != null && mappingRequired && !fssGroupQueue.isWorkflowIdMapped(workflowId)
                    || !mappingRequired && !fssGroupQueue.getFssGroup().isAllowUnmapped())
                continue;
            if (predicate.test(fssGroupQueue))
                return true;
        }
        return false;
    }

    /**
     * Checks if none of the {@link nl.ixvodex.fews.common.mc.FssGroupQueues} applicable to the workflow contains any Forecasting Shell Set
     *
     * @return true if all applicable {@link nl.ixvodex.fews.common.mc.FssGroupQueues} are empty and false otherwise
     */
    public boolean areAllGroupsDown(final String workflowId) {
        final boolean mappingRequired = allMappedWorkedFlows.contains(workflowId);
        for (FssGroupQueues fssGroupQueue : queues) {
            if (fssGroupQueue.isEmptyGroup())
                continue;
            if (mappingRequired && fssGroupQueue.isWorkflowIdMapped(workflowId) || !mappingRequired && fssGroupQueue.getFssGroup().isAllowUnmapped())
                return false;
        }
        return true;
    }

    public boolean isMappingConfigured(final String workflowId) {
        return allMappedWorkedFlows.contains(workflowId);
    }

    /**
     * Workflows without any mapping are always allowed to fail over.
     */
    public boolean isAllowFailoverConfigured(final String workflowId) {
        return !disallowedFailoverWorkflowIds.contains(workflowId);
    }

    public void preWakeUpForecastingShellsIfConfigured(final Predicate<FssDescriptor, Exception> predicate) throws Exception {
        ObjectArrayUtils.forEach(queues, theFssGroupQueues -> theFssGroupQueues.preWakeUpForecastingShellsIfConfigured(predicate));
    }

    public void bringUnusedReadyToSleepOrDownForHibernation(final Predicate<FssDescriptor, Exception> predicate) throws Exception {
        ObjectArrayUtils.forEach(queues, fssGroupQueues -> fssGroupQueues.bringUnusedReadyToSleepOrDownForHibernation(predicate));
    }

    public void bringExceedingMaxAwakeToSleep(final Predicate<FssDescriptor, Exception> predicate) throws Exception {
        ObjectArrayUtils.forEach(queues, fssGroupQueues -> fssGroupQueues.bringExceedingMaxAwakeToSleep(predicate));
    }

    public void releaseSlotsSleeping(final Predicate<FssDescriptor, Exception> predicate) throws Exception {
        ObjectArrayUtils.forEach(queues, fssGroupQueues -> fssGroupQueues.releaseSlotsSleeping(predicate));
    }

    /**
     * Ignores workflow mappings. Groups are tried in priority order, and the first group that
     * wakes a shell ends the search.
     */
    public void wakeUpFirst(final Predicate<FssDescriptor, Exception> predicate) throws Exception {
        for (FssGroupQueues queue : queues)
            if (queue.wakeUpFirst(predicate))
                return;
    }

    public void wakeUpFirstFromHibernation(final Predicate<FssDescriptor, Exception> predicate) throws Exception {
        for (FssGroupQueues queue : queues)
            if (queue.wakeUpFirstFromHibernation(predicate))
                return;
    }

    /**
     * Groups under maintenance have no queues, so their shells are not counted.
     */
    public int getAwakeCount() {
        return ObjectArrayUtils.sumInts(queues, FssGroupQueues::getAwakeCount);
    }

    /**
     * Factory method to create a snapshot of the {@link FssDescriptor FSSs} states within a cluster.
     */
    public static FssQueues createSnapshot(
            final McDescriptor theMc,
            final ForecastingShellsTable forecastingShellsTable,
            final FssStatusTable statusTable,
            final WorkflowTargetFsssTable workflowTargetFsssTable,
            final FssGroupsTable fssGroupsTable,
            final Map<FssDescriptor, Box<Long, Timeout>> activeShellsHeartbeats) throws Exception {
        // Descriptors are read per group, so the groups must be loaded first. Statuses and
        // mappings then refer to those descriptors and groups.
        final FssGroups fssGroups = fssGroupsTable.getFssGroups(theMc);
        final FssDescriptors fssDescriptors = forecastingShellsTable.read(fssGroups);
        final Map<FssDescriptor, FssStatus> fssStatuses = statusTable.getAllWithHeartbeat(fssDescriptors, activeShellsHeartbeats);
        final WorkflowToFssGroupsMapping[] mappings = workflowTargetFsssTable.getWorkflowToFssGroupsMappings(fssGroups);
        final FssGroupQueues[] fssGroupQueues = FssGroupQueues.clasz.newArrayFromMapped(fssGroups, item -> {
            // A group under maintenance gets no queues, so it is never offered to any workflow.
            if (item.isMaintenanceRunning()) {
                return null;
            }
            final String[] workflowIds = Clasz.strings.newArrayFromMapped(
                    mappings,
                    s -> s.contains(item) ? s.getWorkflowId() : null);
            return new FssGroupQueues(item, fssDescriptors, fssStatuses, Set.of(workflowIds));
        });
        final String[] mappedWorkflows = Clasz.strings.newArrayFromMapped(mappings, WorkflowToFssGroupsMapping::getWorkflowId);
        final String[] disallowedWorkflows = Clasz.strings.newArrayFromMapped(mappings, item -> item.isAllowFailover() ? null : item.getWorkflowId());

        // Set up the queue sorted by group priority
        Arrays.sort(fssGroupQueues, Comparator.comparingInt(item -> item.getFssGroup().getPriority()));
        // Set.of throws on duplicate elements, so a workflow id must occur in only one mapping.
        return new FssQueues(Set.of(mappedWorkflows), Set.of(disallowedWorkflows), fssGroupQueues);
    }
}

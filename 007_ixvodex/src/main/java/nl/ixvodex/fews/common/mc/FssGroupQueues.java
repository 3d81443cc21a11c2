/*
 * Splits the descriptors of a single group into four work lists according to their current status,
 * and keeps a count of awake entries. The lists are read from the head and shrink as callers
 * consume, wake, discard or put entries to sleep, so every later call on the same object sees what
 * earlier calls left behind. The callers pass in predicates that carry out the actual command and
 * report whether it succeeded. An entry taken off a list stays off even if its predicate returns
 * false. The two limit checks read the state of the lists after those removals.
 */
package nl.ixvodex.fews.common.mc;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.Predicate;

class FssGroupQueues {
    public static final Clasz<FssGroupQueues> clasz = Clasz.get(FssGroupQueues.class);

    private final FssGroup fssGroup;
    private final LinkedList<FssDescriptor> readyShells;
    private final LinkedList<FssDescriptor> awakeningShells;
    private final LinkedList<FssDescriptor> wakeableShells;
    private final LinkedList<FssDescriptor> outOfSlotsShells;
    private final Set<String> mappedWorkflowIds;
    private int awakeCount;

    /**
     * Each list keeps the order in which newArrayFromWhere returns matches from allDescriptors;
     * descriptors of other groups are excluded by applies.
     */
    FssGroupQueues(
            FssGroup fssGroup,
            FssDescriptors allDescriptors,
            Map<FssDescriptor, FssStatus> allFssStatus,
            Set<String> mappedWorkflowIds
    ) {
        this.fssGroup = fssGroup;
        this.readyShells = new LinkedList<>(Arrays.asList(FssDescriptor.clasz.newArrayFromWhere(
                allDescriptors,
                (FssDescriptor fss) -> applies(fssGroup, fss, allFssStatus, FssStatus::isReady)
        )));
        // Initializing entries and those with a pending try-wake-up command share one list; both
        // count toward the ready target in preWakeUpForecastingShellsIfConfigured.
        this.awakeningShells = new LinkedList<>(Arrays.asList(FssDescriptor.clasz.newArrayFromWhere(
                allDescriptors,
                (FssDescriptor fss) -> applies(fssGroup, fss, allFssStatus, s -> s.isInitializing() || s.isTryWakeUpCommand())
        )));
        // Sleeping entries are split on slot count: those with free slots can be woken, and those
        // with none go to outOfSlotsShells, which only the slot-limit check reads.
        this.wakeableShells = new LinkedList<>(Arrays.asList(FssDescriptor.clasz.newArrayFromWhere(
                allDescriptors,
                (FssDescriptor fss) -> applies(fssGroup, fss, allFssStatus, s -> s.isSleeping() && s.getSlotCount() > 0)
        )));
        this.outOfSlotsShells = new LinkedList<>(Arrays.asList(FssDescriptor.clasz.newArrayFromWhere(
                allDescriptors,
                (FssDescriptor fss) -> applies(fssGroup, fss, allFssStatus, s -> s.isSleeping() && s.getSlotCount() == 0)
        )));
        // Counted once here; after this only wakeUpFirst and
        // preWakeUpForecastingShellsIfConfigured change it, each adding one on a successful
        // wake-up.
        this.awakeCount = allDescriptors.count(
                (FssDescriptor fss) -> applies(fssGroup, fss, allFssStatus, FssStatus::isAwake)
        );
        this.mappedWorkflowIds = mappedWorkflowIds;
    }

    private static boolean applies(
            FssGroup fssGroup,
            FssDescriptor fss,
            Map<FssDescriptor, FssStatus> allFssStatus,
            Predicate<FssStatus, Error> fssStatusPredicate
    ) {
        // A descriptor with no entry in the status map is tested as FssStatus.DOWN, so it only
        // lands in a list if DOWN satisfies that list's predicate.
        return fss.getGroup().equals(fssGroup)
                && fssStatusPredicate.test(allFssStatus.getOrDefault(fss, FssStatus.DOWN));
    }

    boolean isWorkflowIdMapped(String workflowId) {
        return mappedWorkflowIds.contains(workflowId);
    }

    boolean isEmptyGroup() {
        return readyShells.isEmpty() && awakeningShells.isEmpty()
                && wakeableShells.isEmpty() && outOfSlotsShells.isEmpty();
    }

    /**
     * Returns false at once when the group is at or above its maximum awake count; otherwise pops
     * wakeable entries until the action accepts one, dropping each one it rejects.
     */
    boolean wakeUpFirst(Predicate<FssDescriptor, Exception> actionWhenFirstFssIsWakedUp) throws Exception {
        if (awakeCount >= fssGroup.getMaxAwakeCount()) {
            return false;
        }
        while (true) {
            if (wakeableShells.isEmpty()) {
                return false;
            }
            FssDescriptor fss = wakeableShells.remove(0);
            if (actionWhenFirstFssIsWakedUp.test(fss)) {
                awakeCount += 1;
                return true;
            }
        }
    }

    /**
     * Pops ready entries from the head until the predicate accepts one; rejected entries are
     * dropped too, and awakeCount is left unchanged.
     */
    boolean consumeReady(Predicate<FssDescriptor, Exception> whenFirstFssIsConsumed) throws Exception {
        while (true) {
            if (readyShells.isEmpty()) {
                return false;
            }
            FssDescriptor fss = readyShells.remove(0);
            if (whenFirstFssIsConsumed.test(fss)) {
                return true;
            }
        }
    }

    /**
     * Discards the head of the awakening list without any command, so later limit checks and
     * isEmptyGroup see one entry fewer.
     */
    boolean removeFirstAwakeningFss() {
        if (awakeningShells.isEmpty()) {
            return false;
        }
        awakeningShells.remove(0);
        return true;
    }

    /**
     * Wakes sleeping entries until ready plus awakening reaches the configured ready count. For
     * example, a target of 3 with 1 ready and 1 awakening wakes one entry. A target of 0 turns
     * this off. Entries it wakes are not added to any list.
     */
    void preWakeUpForecastingShellsIfConfigured(Predicate<FssDescriptor, Exception> wakeUpFssEntity) throws Exception {
        int readyCount = fssGroup.getReadyCount();
        if (readyCount == 0) {
            return;
        }
        int readyAndWakingUpCount = readyShells.size() + awakeningShells.size();
        // A failed wake-up still removes the entry but leaves both counters unchanged, so the loop
        // ends only when the target is met, the awake maximum is reached or the wakeable list runs
        // out.
        while (readyAndWakingUpCount < readyCount) {
            if (awakeCount >= fssGroup.getMaxAwakeCount()) {
                return;
            } else if (wakeableShells.isEmpty()) {
                return;
            } else if (wakeUpFssEntity.test(wakeableShells.remove(0))) {
                awakeCount += 1;
                readyAndWakingUpCount += 1;
            }
        }
    }

    /**
     * Sends sleep commands to ready entries from the head until the number left is at most the
     * configured ready count. For example, 5 ready with a target of 2 needs 3 successful commands.
     * A target of 0 puts every ready entry to sleep.
     */
    void bringUnusedReadyToSleep(Predicate<FssDescriptor, Exception> sendSleepCommand) throws Exception {
        int readyCount = readyShells.size();
        while (readyCount > fssGroup.getReadyCount()) {
            if (readyShells.isEmpty()) {
                return;
            } else if (sendSleepCommand.test(readyShells.remove(0))) {
                readyCount -= 1;
            }
        }
    }

    void releaseSlotsSleeping(Predicate<FssDescriptor, Exception> sendReleaseSlotsCommand) throws Exception {
        // Every wakeable entry gets the command; results are ignored and the list is not changed.
        CollectionUtils.forEach(wakeableShells, fss -> sendReleaseSlotsCommand.test(fss));
    }

    int getAwakeCount() {
        return awakeCount;
    }

    FssGroup getFssGroup() {
        return fssGroup;
    }

    /**
     * True only when the group has nothing ready, awakening or wakeable, is still below its awake
     * maximum, and has at least one sleeping entry with no slots. The awake-count test makes this
     * exclusive with isCurrentlyLimitedByMaxAwakeCount.
     */
    boolean isCurrentlyLimitedByMaxNumberOfSlots() {
        if (!readyShells.isEmpty()) {
            return false;
        }
        if (!awakeningShells.isEmpty()) {
            return false;
        }
        if (!wakeableShells.isEmpty()) {
            return false;
        }
        if (awakeCount >= fssGroup.getMaxAwakeCount()) {
            return false;
        }
        return !outOfSlotsShells.isEmpty();
    }

    /**
     * True only when all four lists are empty and the awake count has reached the group's maximum.
     */
    boolean isCurrentlyLimitedByMaxAwakeCount() {
        if (!readyShells.isEmpty()) {
            return false;
        }
        if (!awakeningShells.isEmpty()) {
            return false;
        }
        if (!wakeableShells.isEmpty()) {
            return false;
        }
        if (!outOfSlotsShells.isEmpty()) {
            return false;
        }
        return awakeCount >= fssGroup.getMaxAwakeCount();
    }
}

/*
 * Keeps one FSS group's shells sorted into five queues by status (ready, awakening, wakeable,
 * hibernated, out of slots), plus a running count of awake shells and the set of workflow ids
 * mapped to the group. The constructor fills every queue once from a descriptor table and a status
 * map. After that, the wake, consume and sleep methods take shells off the queue heads and hand
 * them to a caller's predicate, adjusting the awake count. The awake count is checked against the
 * group's min and max awake counts. Each queue shrinks as it is used and is never refilled, so its
 * state only holds until the queues are rebuilt.
 */
package nl.ixvodex.fews.common.mc;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.function.Predicate;

/**
 * A list of {@link FssDescriptor}s for a particular {@link FssGroup FSS Group} split among possible {@link FssStatus FSS status}.
 *
 */
final class FssGroupQueues {
    public static final Clasz<FssGroupQueues> clasz = Clasz.get(FssGroupQueues.class);

    private final FssGroup fssGroup;
    /**
     * Shells whose status reports ready; consumeReady takes from here and the sleep methods reduce
     * it.
     */
    private final LinkedList<FssDescriptor> readyShells;
    private final LinkedList<FssDescriptor> awakeningShells;
    private final LinkedList<FssDescriptor> wakeableShells;
    private final LinkedList<FssDescriptor> hibernatedShells;
    private final LinkedList<FssDescriptor> outOfSlotsShells;
    private final Set<String> mappedWorkflowIds;
    /**
     * Starts as the number of this group's shells whose status is awake; wake-ups raise it and
     * accepted sleep requests lower it.
     */
    private int awakeCount;

    /**
     * Each queue keeps only descriptors of this group, in the order the descriptor table yields
     * them; a descriptor can land in several queues if its status meets more than one filter.
     */
    FssGroupQueues(final FssGroup fssGroup, final FssDescriptors descriptors, final Map<FssDescriptor, FssStatus> statuses, final Set<String> workflowIds) {
        this.fssGroup = fssGroup;
        this.readyShells = new LinkedList<>(Arrays.asList(FssDescriptor.clasz.newArrayFromWhere(descriptors,
                ex -> applies(fssGroup, ex, statuses,
                        FssStatus::isReady))));
        // Starting, try-wake-up or waking-from-hibernation states are counted as already on their
        // way up.
        this.awakeningShells = new LinkedList<>(Arrays.asList(FssDescriptor.clasz.newArrayFromWhere(descriptors,
                ex -> applies(fssGroup, ex, statuses,
                        status -> status.isInitializing()
                                || status.isTryWakeUpCommand()
                                || status == FssStatus.WAKING_UP_FROM_HIBERNATION
                                || status == FssStatus.PENDING_WAKING_UP_FROM_HIBERNATION))));
        this.wakeableShells = new LinkedList<>(Arrays.asList(FssDescriptor.clasz.newArrayFromWhere(descriptors,
                ex -> applies(fssGroup, ex, statuses,
                        status -> status.isSleeping() && status.getSlotCount() > 0))));
        this.hibernatedShells = new LinkedList<>(Arrays.asList(FssDescriptor.clasz.newArrayFromWhere(descriptors,
                ex -> applies(fssGroup, ex, statuses,
                        status -> status == FssStatus.HIBERNATED || status == FssStatus.HIBERNATED_AFTER_ERROR))));
        this.outOfSlotsShells = new LinkedList<>(Arrays.asList(FssDescriptor.clasz.newArrayFromWhere(descriptors,
                ex -> applies(fssGroup, ex, statuses,
                        status -> status.isSleeping() && status.getSlotCount() == 0))));
        this.awakeCount = descriptors.count(ex -> applies(fssGroup, ex, statuses,
                FssStatus::isAwake));
        this.mappedWorkflowIds = ObjectUtils.unsafe(workflowIds);
    }

    /**
     * A descriptor with no entry in the status map is judged as NO_HEARTBEAT, so shells without a
     * recorded status fall into whichever filter accepts that value.
     */
    private static boolean applies(final FssGroup group, final FssDescriptor descriptor, final Map<FssDescriptor, FssStatus> map, final Predicate<FssStatus, Error> predicate) {
        return descriptor.getGroup().fastEquals(group) && predicate.test(map.getOrDefault(descriptor, FssStatus.NO_HEARTBEAT));
    }

    boolean isWorkflowIdMapped(final String theWorkflowId) {
        return this.mappedWorkflowIds.contains(theWorkflowId);
    }


    /**
     * Checks if all of the queues are empty, so there is no FSS running and none to start.
     *
     * @return {@code true} if none of the queues contains any FSS and {@code false} otherwise
     */
    boolean isEmptyGroup() {
        return this.readyShells.isEmpty()
                && this.awakeningShells.isEmpty()
                && this.wakeableShells.isEmpty()
                && this.outOfSlotsShells.isEmpty()
                && this.hibernatedShells.isEmpty();
    }

    /**
     * Out-of-slots shells are left out, so a group holding only those counts as neither awake nor
     * wakeable.
     */
    boolean isAnyFssAwakeOrWakeable() {
        return !this.readyShells.isEmpty()
                || !this.awakeningShells.isEmpty()
                || !this.wakeableShells.isEmpty()
                || !this.hibernatedShells.isEmpty();
    }

    /**
     * Refuses outright once the awake count has reached the group maximum; for example max 3 with
     * 3 awake gives false. Otherwise shells are removed from the head until the predicate accepts
     * one, and rejected shells are dropped for good.
     */
    boolean wakeUpFirst(final Predicate<FssDescriptor, Exception> predicate) throws Exception {
        if (this.awakeCount >= this.fssGroup.getMaxAwakeCount())
            return false;
        do {
            if (this.wakeableShells.isEmpty())
                return false;
        } while (!predicate.test(this.wakeableShells.remove(0)));
        this.awakeCount++;
        return true;
    }

    /**
     * Unlike wakeUpFirst, there is no max awake check here, so this can push the awake count above
     * the group maximum.
     */
    boolean wakeUpFirstFromHibernation(final Predicate<FssDescriptor, Exception> predicate) throws Exception {
        do {
            if (this.hibernatedShells.isEmpty())
                return false;
        } while (!predicate.test(this.hibernatedShells.remove(0)));
        this.awakeCount++;
        return true;
    }

    /**
     * The awake count is not changed, since a consumed ready shell is still awake.
     */
    boolean consumeReady(final Predicate<FssDescriptor, Exception> predicate) throws Exception {
        do {
            if (this.readyShells.isEmpty())
                return false;
        } while (!predicate.test(this.readyShells.remove(0)));
        return true;
    }

    boolean removeFirstAwakeningFss() {
        if (this.awakeningShells.isEmpty())
            return false;
        this.awakeningShells.remove(0);
        return true;
    }

    /**
     * Wakes shells until the group minimum is met, moving each accepted shell to the awakening
     * queue. Rejected shells are discarded, and the loop stops early when no wakeable shells
     * remain; for example min 2 with 0 awake needs two accepted shells.
     */
    void preWakeUpForecastingShellsIfConfigured(final Predicate<FssDescriptor, Exception> predicate) throws Exception {
        if (this.fssGroup.getMinAwakeCount() == 0)
            return;

        while (this.awakeCount < fssGroup.getMinAwakeCount()) {
            if (this.wakeableShells.isEmpty())
                return;
            final FssDescriptor descriptor = this.wakeableShells.remove(0);
            if (predicate.test(descriptor)) {
                this.awakeningShells.add(descriptor);
                this.awakeCount++;
            }
        }
    }

    /**
     * Offers ready shells one at a time until the awake count falls to the group minimum. Every
     * offered shell leaves the queue, but only an accepted one lowers the count.
     */
    void bringUnusedReadyToSleepOrDownForHibernation(final Predicate<FssDescriptor, Exception> predicate) throws Exception {
        while (awakeCount > this.fssGroup.getMinAwakeCount()) {
            if (this.readyShells.isEmpty())
                return;
            if (predicate.test(this.readyShells.remove(0)))
                awakeCount--;
        }
    }

    /**
     * Works like the method above but stops at the group maximum, so it only trims the excess; for
     * example max 2 with 4 awake offers ready shells until two are accepted or the queue runs out.
     */
    void bringExceedingMaxAwakeToSleep(final Predicate<FssDescriptor, Exception> predicate) throws Exception {
        while (awakeCount > this.fssGroup.getMaxAwakeCount()) {
            if (this.readyShells.isEmpty())
                return;
            if (predicate.test(this.readyShells.remove(0)))
                awakeCount--;
        }
    }

    /**
     * Passes each wakeable shell, meaning sleeping with at least one slot, to the predicate
     * through CollectionUtils.forEach.
     */
    void releaseSlotsSleeping(final Predicate<FssDescriptor, Exception> predicate) throws Exception {
        CollectionUtils.forEach(this.wakeableShells, predicate::test);
    }

    int getAwakeCount() {
        return awakeCount;
    }

    FssGroup getFssGroup() {
        return fssGroup;
    }

    /**
     * True only when nothing is ready, awakening or wakeable, the max awake count is not yet
     * reached, and some sleeping shells exist that have zero slots. In that case the free slots
     * are what holds the group back.
     */
    boolean isCurrentlyLimitedByMaxNumberOfSlots() {
        if (!this.readyShells.isEmpty()) return false;
        if (!this.awakeningShells.isEmpty()) return false;
        if (!this.wakeableShells.isEmpty()) return false;
        if (this.awakeCount >= this.fssGroup.getMaxAwakeCount()) return false;
        return !this.outOfSlotsShells.isEmpty();
    }

    /**
     * True only when the ready, awakening, wakeable and out-of-slots queues are all empty and the
     * awake count has reached the maximum. Hibernated shells are not checked.
     */
    boolean isCurrentlyLimitedByMaxAwakeCount() {
        if (!this.readyShells.isEmpty()) return false;
        if (!this.awakeningShells.isEmpty()) return false;
        if (!this.wakeableShells.isEmpty()) return false;
        if (!this.outOfSlotsShells.isEmpty()) return false;
        return awakeCount >= this.fssGroup.getMaxAwakeCount();
    }
}

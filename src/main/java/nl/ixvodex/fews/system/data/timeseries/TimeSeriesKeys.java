/*
 * Holds a list of unique (time series group, module instance id, ensemble member) keys in
 * insertion order, in three parallel sparse arrays indexed 0..size-1. A second structure keyed on
 * module instance id and ensemble member answers membership without scanning that list. Each of
 * its entries keeps up to three groups inline and puts further groups in an IntSet of group
 * indices. Once any unresolved group is seen, it switches for good to HashSets of groups. A key
 * stored under the "*" module instance also matches every other module instance id with the same
 * group and member.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.SparseArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleBox;

public final class TimeSeriesKeys implements MemorySizeProvider, FastEquals<TimeSeriesKeys> {
    public static final Clasz<TimeSeriesKeys> clasz = Clasz.get(TimeSeriesKeys.class);
    @Nullable
    private static final String WILDCARD = TextUtils.intern("*");

    /**
     * Number of stored keys, which is also the next free index in the three parallel arrays.
     */
    private int size = 0;

    /**
     * Slot i of these three arrays together forms key i; add always writes all three before size
     * is incremented.
     */
    private final SparseArray<TimeSeriesGroup> timeSeriesGroups = TimeSeriesGroup.clasz.newSparseArray(0);
    private final SparseArray<String> moduleInstanceIds = Clasz.strings.newSparseArray(0);
    private final SparseArray<EnsembleMember> ensembleMembers = EnsembleMember.clasz.newSparseArray(0);

    /**
     * Created lazily on the first add, so contains before any add finds no entry and returns
     * false.
     */
    @Nullable
    private EntrySet<GroupsEntry> groupsEntries = null;

    /**
     * Set once an entry for "*" exists; from then on, lookups for other module instance ids first
     * try the "*" entry.
     */
    private boolean containsWildcardModuleInstance = false;
    /**
     * Starts with index-based IntSets and falls back to HashSets of groups on the first unresolved
     * group.
     */
    private boolean useIntSets = true;

    /**
     * Remembers the entry used last, so that repeated calls for the same module instance and
     * member skip the hash lookup.
     */
    @Nullable
    private GroupsEntry lastEntry = null;

    /**
     * Like add, but a duplicate key throws a DuplicateException carrying the key instead of
     * returning false.
     */
    public void extend(final TimeSeriesGroup group, final String moduleInstanceId, final EnsembleMember ensembleMember) throws DuplicateException {
        if(!add(group, moduleInstanceId, ensembleMember)) {
            final TripleBox<TimeSeriesGroup, String, EnsembleMember> entry = new TripleBox<>(group, moduleInstanceId, ensembleMember);
            throw new DuplicateException(null, entry, entry);
        }
    }

    /**
     * Return values are ignored, so headers whose key is already present are skipped silently.
     */
    public void addAll(final FewsTimeSeriesHeaders headers) {
        headers.forEach(header -> add(header));
    }

    public boolean add(final FewsTimeSeriesHeader header) {
        return add(Objects.requireNonNull(header.getTimeSeriesGroup()), header.getModuleInstanceDescriptor(), header.getEnsembleMember());
    }

    /**
     * The descriptor's persistent id is used only for module-instance groups; for other groups
     * null is stored, so the descriptor is then not read.
     */
    public boolean add(final TimeSeriesGroup group, final ModuleInstanceDescriptor moduleInstanceDescriptor, final EnsembleMember ensembleMember) {
        return add(group, group.isModuleInstance() ? moduleInstanceDescriptor.getPersistentId() : null, ensembleMember);
    }

    /**
     * Returns true if the key was appended. It returns false if it was already present, or covered
     * by a "*" key. The checks require a singular group, a module instance id exactly when the
     * group is a module-instance group, and a non-MAIN member exactly when the group is an
     * ensemble group.
     */
    public boolean add(final TimeSeriesGroup group, final @Nullable String moduleInstanceId, final EnsembleMember ensembleMember) {
        Arguments.require
            .notNull(group)
            .notNull(ensembleMember)
            .isTrue(group.isSingular())
            .equals(group.isModuleInstance(), moduleInstanceId != null)
            .equals(group.isEnsemble(), ensembleMember != EnsembleMember.MAIN);

        // Membership test and index insert happen in one pass; the arrays are written only when
        // the key was new.
        if(containsOrAdd(group, moduleInstanceId, ensembleMember, true)) return false;
        timeSeriesGroups.set(size, group);
        moduleInstanceIds.set(size, moduleInstanceId);
        ensembleMembers.set(size, ensembleMember);
        size += 1;
        return true;
    }

    /**
     * Returns true when the key is already present. Otherwise it returns false, after adding the
     * key to the index if addIfMissing is set.
     */
    private boolean containsOrAdd(TimeSeriesGroup group, @Nullable String moduleInstanceId, EnsembleMember ensembleMember, boolean addIfMissing) {
        // An unresolved group forces the switch to HashSets before the group is looked up. On the
        // way, the module instance id is interned.
        if(!group.isResolved()) {
            moduleInstanceId = TextUtils.intern(moduleInstanceId);
            if(useIntSets) switchFromIntSetsToFullSets();
        }

        // The "*" probe never adds. If it finds the group, the specific key counts as present and
        // is not stored.
        if(containsWildcardModuleInstance && moduleInstanceId != null && !TextUtils.equals(moduleInstanceId, WILDCARD)) {
            if(containsOrAdd(group, WILDCARD, ensembleMember, false)) return true;
        }

        final GroupsEntry entry = getEntry(moduleInstanceId, ensembleMember, addIfMissing);
        if(entry == null) return false;

        return containsOrAdd(entry, group, addIfMissing);
    }

    /**
     * The first three groups of an entry fill the inline slots in order; from the fourth on they
     * go into a set. For example, adding A, B, C, D gives first=A, second=B, third=C, and D in the
     * set.
     */
    private boolean containsOrAdd(final GroupsEntry entry, final TimeSeriesGroup group, final boolean addIfMissing) {
        final TimeSeriesGroup first = entry.firstGroup;
        if(first == null) {
            if(addIfMissing) entry.firstGroup = group;
            return false;
        }

        if(first.fastEquals(group)) return true;

        final TimeSeriesGroup second = entry.secondGroup;
        if(second == null) {
            if(addIfMissing) entry.secondGroup = group;
            return false;
        }

        if(second.fastEquals(group)) return true;

        final TimeSeriesGroup third = entry.thirdGroup;
        if(third == null) {
            if(addIfMissing) entry.thirdGroup = group;
            return false;
        }

        if(third.fastEquals(group)) return true;

        return containsOrAddSets(entry, group, addIfMissing);
    }

    /**
     * Set.add returns false when the element is already present, so negating it yields "already
     * contained". The same negation is applied to IntSet.add.
     */
    private boolean containsOrAddSets(GroupsEntry entry, TimeSeriesGroup group, boolean addIfMissing) {
        if(useIntSets) {
            final IntSet groupIndices = getTimeSeriesGroupIndices(entry, addIfMissing);
            if(groupIndices == null) return false;
            return addIfMissing ? !groupIndices.add(group.getIndex()) : groupIndices.contains(group.getIndex());
        } else {
            final Set<TimeSeriesGroup> groups = getTimeSeriesGroups(entry, addIfMissing);
            if(groups == null) return false;
            return addIfMissing ? !groups.add(group) : groups.contains(group);
        }
    }

    @Nullable
    private static IntSet getTimeSeriesGroupIndices(final GroupsEntry entry,  final boolean addIfMissing) {
        // An entry reaches a set only after its inline slots are filled, and it uses only one of
        // the two set kinds.
        assert entry.firstGroup != null;
        assert entry.timeSeriesGroups == null;
        IntSet indices = entry.timeSeriesGroupIndices;
        if(indices != null) return indices;
        if(!addIfMissing) return null;
        indices = new IntSet();
        entry.timeSeriesGroupIndices = indices;
        return indices;
    }

    @Nullable
    private static Set<TimeSeriesGroup> getTimeSeriesGroups(final GroupsEntry entry,  final boolean addIfMissing) {
        assert entry.firstGroup != null;
        assert entry.timeSeriesGroupIndices == null;
        Set<TimeSeriesGroup> groups = entry.timeSeriesGroups;
        if(groups != null) return groups;
        if(!addIfMissing) return null;
        groups = new HashSet<>();
        entry.timeSeriesGroups = groups;
        return groups;
    }

    /**
     * The IntSets are discarded and every stored key is replayed with adding enabled. Groups still
     * in inline slots are found again, while groups that were only in an IntSet land in the new
     * HashSets.
     */
    private void switchFromIntSetsToFullSets() {
        assert useIntSets;
        useIntSets = false;

        if(groupsEntries == null) return;

        groupsEntries.forEach(entry -> entry.timeSeriesGroupIndices = null);

        for(int i = 0, n = size; i < n; i++) {
            containsOrAdd(
                Objects.requireNonNull(timeSeriesGroups.get(i)),
                moduleInstanceIds.get(i),
                Objects.requireNonNull(ensembleMembers.get(i)),
                true);
        }
    }

    @Nullable
    private GroupsEntry getEntry(final @Nullable String moduleInstanceId, final EnsembleMember ensembleMember, final boolean addIfMissing) {
        // The cached entry must match both the module instance id and the ensemble member; a miss
        // falls through to the hash lookup.
        final GroupsEntry lastEntry = this.lastEntry;
        if(lastEntry != null && TextUtils.internEquals(lastEntry.moduleInstanceId, moduleInstanceId) && lastEntry.ensembleMember == ensembleMember) {
            return lastEntry;
        }

        EntrySet<GroupsEntry> groupsEntries = this.groupsEntries;
        if(groupsEntries == null) {
            if(!addIfMissing) return null;
            groupsEntries = new EntrySet<>(GroupsEntry.clasz);
            this.groupsEntries = groupsEntries;
        }

        GroupsEntry entry = groupsEntries.get(Entry.hash(moduleInstanceId, ensembleMember), e -> e.moduleInstanceId, moduleInstanceId, e -> e.ensembleMember, ensembleMember);
        if(entry != null) {
            this.lastEntry = entry;
            return entry;
        }
        if(!addIfMissing) return null;

        entry = new GroupsEntry(moduleInstanceId, ensembleMember);
        groupsEntries.extend(entry);
        this.lastEntry = entry;

        // Flipped only when a "*" entry is created, so the wildcard probe costs nothing until one
        // exists.
        if(TextUtils.equals(moduleInstanceId, WILDCARD)) containsWildcardModuleInstance = true;

        return entry;
    }

    public int size() {
        return size;
    }

    public TimeSeriesGroup getTimeSeriesGroup(final int index) {
        return Objects.requireNonNull(timeSeriesGroups.get(index));
    }

    @Nullable
    public String getModuleInstanceId(final int index) {
        return moduleInstanceIds.get(index);
    }

    public EnsembleMember getEnsembleMember(final int index) {
        return Objects.requireNonNull(ensembleMembers.get(index));
    }

    /**
     * Returns each distinct group once, in HashSet order rather than insertion order.
     */
    public TimeSeriesGroup[] toTimeSeriesGroups() {
        if(size == 0) return TimeSeriesGroup.clasz.emptyArray();
        final Set<TimeSeriesGroup> groups = new HashSet<>();
        for(int i = 0, n =  size; i < n; i++) {
            final TimeSeriesGroup group = timeSeriesGroups.get(i);
            groups.add(group);
        }
        return TimeSeriesGroup.clasz.newArrayFrom(groups);
    }

    /**
     * Distinct location ids of the stored groups, in HashSet order.
     */
    public String[] toLocationIds() {
        if(size == 0) return Clasz.strings.emptyArray();
        final Set<String> locationIds = new HashSet<>();
        for(int i = 0, n =  size; i < n; i++) {
            final TimeSeriesGroup group = timeSeriesGroups.get(i);
            assert group != null;

            locationIds.add(group.getLocationId());
        }
        return Clasz.strings.newArrayFrom(locationIds);
    }

    /**
     * Array slots are nulled so the removed keys are no longer referenced. The cached entry is
     * dropped because it points into the cleared entry set.
     */
    public void clear() {
        if(size == 0) return;
        timeSeriesGroups.fill(0, size, null);
        moduleInstanceIds.fill(0, size, null);
        ensembleMembers.fill(0, size, null);
        if(groupsEntries != null) groupsEntries.clear();
        size = 0;
        lastEntry = null;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Copies key index of another instance through the same validation and duplicate check as any
     * other add.
     */
    public boolean add(final TimeSeriesKeys keys, final int index) {
        return add(Objects.requireNonNull(keys.timeSeriesGroups.get(index)), keys.moduleInstanceIds.get(index), Objects.requireNonNull(keys.ensembleMembers.get(index)));
    }

    public boolean contains(final FewsTimeSeriesHeader header) {
        return contains(Objects.requireNonNull(header.getTimeSeriesGroup()), header.getModuleInstanceDescriptor(), header.getEnsembleMember());
    }

    /**
     * Unlike add, this requires a non-null descriptor even for groups that are not module-instance
     * groups. It does not check that the group is singular.
     */
    public boolean contains(final TimeSeriesGroup group, final ModuleInstanceDescriptor moduleInstanceDescriptor, final EnsembleMember ensembleMember) {
        Arguments.require
            .notNull(group)
            .notNull(moduleInstanceDescriptor)
            .notNull(ensembleMember)
            .equals(group.isEnsemble(), ensembleMember != EnsembleMember.MAIN);

        return containsOrAdd(group, group.isModuleInstance() ? moduleInstanceDescriptor.getPersistentId() : null, ensembleMember, false);
    }

    @Override
    public boolean equals(final @Nullable Object obj) {
        return obj instanceof TimeSeriesKeys && fastEquals((TimeSeriesKeys) obj);
    }

    /**
     * Equal instances must have equal sizes (fastEquals checks this first), so the size is a
     * consistent, if coarse, hash.
     */
    @Override
    public int hashCode() {
        return size;
    }

    /**
     * Equality ignores order: same size, and every key of this is present in other. Because add
     * rejects duplicates, this amounts to set equality.
     */
    @Override
    public boolean fastEquals(final @Nullable TimeSeriesKeys other) {
        if(this == other) return true;
        if(other == null) return false;

        if(size != other.size) return false;

        // Lookups run against other without adding. An unresolved group may still switch other to
        // HashSets as a side effect.
        for(int i = 0, n =  size; i < n; i++) {
            if(!other.containsOrAdd(
                Objects.requireNonNull(timeSeriesGroups.get(i)),
                moduleInstanceIds.get(i),
                Objects.requireNonNull(ensembleMembers.get(i)),
                false)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return String.format("size=%d", size);
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when this instance was already counted in the current pass, so shared
        // instances are not counted twice.
        if(MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long result = clasz.getShallowMemorySize() +
            timeSeriesGroups.getShallowMemorySize() +
            moduleInstanceIds.getShallowMemorySize() +
            ensembleMembers.getShallowMemorySize();
        if(groupsEntries != null) {
            result += groupsEntries.getShallowMemUsage();
            for(GroupsEntry entry : groupsEntries) {
                if(entry.timeSeriesGroupIndices != null) result += entry.timeSeriesGroupIndices.getMemorySize();
                result += MemorySizeUtils.getShallowSizeOf(entry.timeSeriesGroups);
            }
        }
        return result;
    }

    /**
     * Index bucket for one (module instance id, ensemble member) pair. Its hash and fastEquals
     * depend only on that pair, never on the groups stored in it.
     */
    private static final class GroupsEntry extends Entry<GroupsEntry> {
        private static final Clasz<GroupsEntry> clasz = Clasz.get(GroupsEntry.class);

        @Nullable
        private final String moduleInstanceId;
        private final EnsembleMember ensembleMember;

        @Nullable
        private TimeSeriesGroup firstGroup = null;

        @Nullable
        private TimeSeriesGroup secondGroup = null;

        @Nullable
        private TimeSeriesGroup thirdGroup = null;

        @Nullable
        private IntSet timeSeriesGroupIndices = null;

        @Nullable
        private Set<TimeSeriesGroup> timeSeriesGroups = null;

        private GroupsEntry(final @Nullable String moduleInstanceId, final EnsembleMember ensembleMember) {
            super(hash(moduleInstanceId, ensembleMember));
            this.moduleInstanceId = moduleInstanceId;
            this.ensembleMember = ensembleMember;
        }

        @Override
        public boolean fastEquals(@Nullable GroupsEntry other) {
            if(other == null) return false;
            return TextUtils.equals(moduleInstanceId, other.moduleInstanceId) &&
                ensembleMember.fastEquals(other.ensembleMember);
        }

        @Override
        public String toString() {
            return String.format("%s %s", moduleInstanceId, ensembleMember);
        }
    }
}

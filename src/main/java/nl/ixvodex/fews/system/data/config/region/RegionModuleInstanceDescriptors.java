/*
 * Holds the region's module instance descriptors as two parts: a configured part fixed in the
 * constructor, with each descriptor placed at its own index, and a part that grows at run time as
 * temporary or test descriptors are added. A lookup by id checks a one-entry cache, then the
 * configured hash set, then the added set. A lookup by persistent id first tries a separate set
 * that holds only the descriptors whose persistent id differs from their id. Indexes run without
 * gaps: configured descriptors fill 0 to configuredSize-1, and each added descriptor takes the
 * next index after them. Additions synchronise on this object and look for an existing id both
 * before and inside the lock.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.function.BiPredicate;

public final class RegionModuleInstanceDescriptors implements CollectionMemorySizeProvider, ModuleInstanceDescriptors {
    public static final Clasz<RegionModuleInstanceDescriptors> clasz = Clasz.get(RegionModuleInstanceDescriptors.class);

    private final long identityKey = IdentityKey.next();
    private final UnmodifiableSet<ModuleInstanceDescriptor> configuredSet;
    private final ModuleInstanceDescriptors configuredModuleInstanceDescriptors;
    /**
     * Null when every configured descriptor's persistent id equals its id; otherwise it holds only
     * the descriptors whose persistent id differs, hashed by the persistent id's hashCode.
     */
    private final @Nullable UnmodifiableSet<ModuleInstanceDescriptor> persistentIds;
    private final int configuredSize;

    private final ConcurrentEntrySet<ModuleInstanceDescriptor> additionalSet = new ConcurrentEntrySet<>(ModuleInstanceDescriptor.clasz);
    private final AtomicSparseArray<ModuleInstanceDescriptor> additionalArray = ModuleInstanceDescriptor.clasz.newAtomicSparseArray(0);
    /**
     * Most recent descriptor found in the configured set; it starts as NONE and only configured
     * hits replace it, so added descriptors are never cached here.
     */
    private ModuleInstanceDescriptor last = ModuleInstanceDescriptor.NONE;

    public RegionModuleInstanceDescriptors(EntrySet<ModuleInstanceDescriptor> configuredSet) {
        // Orders the descriptors by their own index, so list position and getIndex agree, which
        // get(int) relies on.
        ModuleInstanceDescriptor[] array = toArray(configuredSet);
        this.configuredModuleInstanceDescriptors = ModuleInstanceUtils.asList(array);
        this.configuredSet = new UnmodifiableSet<>(ModuleInstanceDescriptor.clasz.copyOfArray(array));
        this.persistentIds = getPersistentIds(configuredModuleInstanceDescriptors);
        this.configuredSize = configuredModuleInstanceDescriptors.size();
    }

    private static @Nullable UnmodifiableSet<ModuleInstanceDescriptor> getPersistentIds(ModuleInstanceDescriptors candidates) {
        // When no descriptor has a persistent id that differs from its id, this returns null
        // without building a set, and getByPersistentId goes straight to the id lookup.
        if (!candidates.anyMatch(md -> !TextUtils.internEquals(md.getId(), md.getPersistentId())))
            return null;
        return new UnmodifiableSet<>(ModuleInstanceDescriptor.clasz.newArrayFromWhere(candidates,
                md -> !TextUtils.internEquals(md.getId(), md.getPersistentId())), md -> md.getPersistentId().hashCode());
    }

    /**
     * Precondition: the descriptors' indexes are exactly 0 to size-1 with no repeats; a repeat
     * trips the assertion, and an index at or above size throws ArrayIndexOutOfBoundsException.
     */
    private static ModuleInstanceDescriptor[] toArray(EntrySet<ModuleInstanceDescriptor> configuredSet) {
        ModuleInstanceDescriptor[] array = new ModuleInstanceDescriptor[configuredSet.size()];
        for (ModuleInstanceDescriptor md : configuredSet) {
            assert array[md.getIndex()] == null;
            array[md.getIndex()] = md;
        }
        return array;
    }

    public @Nullable ModuleInstanceDescriptor get(String id) {
        Arguments.require.notNull(id);
        return get(id, ModuleInstanceDescriptor::idEquals);
    }

    /**
     * Follows the same path as get(String) but matches ids without regard to case; the
     * cached-entry check at the start still uses TextUtils.equals, not the given predicate.
     */
    public @Nullable ModuleInstanceDescriptor getByIdIgnoreCase(String id) {
        Arguments.require.notNull(id);
        return get(id, ModuleInstanceDescriptor::idEqualsIgnoreCase);
    }

    private @Nullable ModuleInstanceDescriptor get(String id, BiPredicate<ModuleInstanceDescriptor, String, Error> predicate) {
        ModuleInstanceDescriptor last = this.last;
        // Fast path for repeated lookups of the same id; the field is read once into a local so
        // the comparison and the return use the same descriptor.
        if (TextUtils.equals(last.getId(), id))
            return last;

        // Ids starting with GROUP_ fail this requirement; the check comes after the cache test,
        // and the cache only ever holds a configured descriptor.
        Arguments.require.notNull(id).not(id.startsWith("GROUP_"));
        int hashCode = ModuleInstanceDescriptor.calculateHashCode(id);
        ModuleInstanceDescriptor withId = configuredSet.get(hashCode, id, predicate);
        if (withId != null) {
            this.last = withId;
            return withId;
        }

        // While nothing has been added, the concurrent set is skipped entirely.
        if (additionalArray.isEmpty())
            return null;

        return additionalSet.get(hashCode, id, predicate);
    }

    /**
     * Descriptors whose persistent id equals their id are absent from persistentIds, so a miss
     * there falls back to the plain id lookup; for example, a descriptor with id A and persistent
     * id A is found through get(A).
     */
    public @Nullable ModuleInstanceDescriptor getByPersistentId(String id) {
        if (persistentIds == null)
            return get(id);

        ModuleInstanceDescriptor withId = persistentIds.get(id.hashCode(), id, ModuleInstanceDescriptor::persistentIdEquals);
        if (withId != null)
            return withId;
        return get(id);
    }

    public @Nullable ModuleInstanceDescriptor get(String id, boolean getByPersistentId) {
        return getByPersistentId ? getByPersistentId(id) : get(id);
    }

    @Override public ModuleInstanceDescriptors getSimulatedHistoricalModuleInstanceDescriptors() {
        return configuredModuleInstanceDescriptors.getSimulatedHistoricalModuleInstanceDescriptors();
    }

    @Override public ModuleInstanceDescriptors getSimulatedForecastModuleInstanceDescriptors() {
        return configuredModuleInstanceDescriptors.getSimulatedForecastModuleInstanceDescriptors();
    }

    @Override public boolean containsAnyIndex(IntSet indices) {
        return true;
    }

    @Override public boolean containsAny(ModuleInstanceDescriptors descriptors) {
        return true;
    }

    @Override public long getMemorySize() {
        // Returns 0 if this object was already counted; otherwise it adds this object's shallow
        // size, the configured list, the shallow sizes of the added array and set, and the size of
        // every configured and added descriptor, skipping null slots in the added array.
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        try (UncheckedAutoCloseable c = MemorySizeUtils.deduplicateBlock()) {
            return 0
                     + clasz.getShallowMemorySize()
                     + configuredModuleInstanceDescriptors.getMemorySize()
                     + additionalArray.getShallowMemorySize()
                     + additionalSet.getShallowMemUsage()
                     + configuredModuleInstanceDescriptors.getSum(ModuleInstanceDescriptor::getMemorySize)
                     + additionalArray.sumLongSkipNull(ModuleInstanceDescriptor::getMemorySize);
        }
    }

    @Override public int size() {
        return configuredSize + additionalArray.length();
    }

    public int getConfiguredSize() {
        return configuredSize;
    }

    @Override
    public int getMaxElementsPerBucket() {
        return 0;
    }

    @Override public boolean contains(ModuleInstanceDescriptor descriptor) {
        return !descriptor.isNone();
    }

    /**
     * Example: with configuredSize 5 and two added descriptors, index 6 returns
     * additionalArray.get(1) and index 7 throws.
     */
    @Override public ModuleInstanceDescriptor get(int index) {
        if (index < configuredSize)
            return configuredModuleInstanceDescriptors.get(index);
        if (index < configuredSize + additionalArray.length())
            return additionalArray.get(index - configuredSize);

        throw new IllegalArgumentException("index >= size()");
    }

    /**
     * Uses the id as description and persistent id, with no group, sort key 0 and no attributes,
     * and marks the descriptor temporary; if the id is already known, the existing descriptor is
     * returned.
     */
    public ModuleInstanceDescriptor addTemporaryIfAbsent(String id) {
        return privateAddIfAbsent(id, id, id, ModuleInstanceGroup.NONE, 0, true, Attributes.NONE);
    }

    public ModuleInstanceDescriptor addTemporaryIfAbsent(String id, String description) {
        return privateAddIfAbsent(id, description, id, ModuleInstanceGroup.NONE, 0, true, Attributes.NONE);
    }

    /**
     * Throws IllegalStateException when the id already exists, and the descriptor it adds is not
     * temporary.
     */
    ModuleInstanceDescriptor addForUnitTest(String id, String description, String persistentId, ModuleInstanceGroup group, long sortKey, Attributes attributes) {
        ExceptionUtils.illegalStateWhen(get(id) != null, "ModuleInstance with id %s already exists", id);
        return privateAddIfAbsent(id, description, persistentId, group, sortKey, false, attributes);
    }

    private ModuleInstanceDescriptor privateAddIfAbsent(String id, String description, String persistentId, ModuleInstanceGroup group, long sortKey, boolean temporary, Attributes attributes) {
        Arguments.require.notNull(id);
        // Lock-free check first, so repeated requests for a known id never wait on the lock.
        ModuleInstanceDescriptor existing = get(id);
        if (existing != null)
            return existing;
        // Intern the id and description; the persistentId is not interned.
        String internId = TextUtils.intern(id);
        String internDescription = TextUtils.intern(description);
        int hashCode = ModuleInstanceDescriptor.calculateHashCode(internId);
        synchronized (this) {
            // Checked again under the lock, because another thread may have added the same id
            // between the first lookup and entering this block.
            ModuleInstanceDescriptor stored = additionalSet.get(hashCode, internId, ModuleInstanceDescriptor::idEquals);
            if (stored != null)
                return stored;

            // The new index follows every existing one: with 10 configured and 2 added
            // descriptors, it gets 12.
            ModuleInstanceDescriptor created = new ModuleInstanceDescriptor(configuredSize + additionalArray.length(),
                    internId,
                    internId,
                    internDescription,
                    persistentId,
                    false,
                    null,
                    group,
                    null,
                    sortKey,
                    attributes,
                    temporary,
                    ConfigFile.NONE,
                    ConfigFile.NONE);
            // Both initialisers run before the descriptor is placed in additionalSet and
            // additionalArray, so no lookup can return it before they have run.
            created.initSimulatedHistoricalAndSimulatedForecastModuleInstanceDescriptor(new EntrySet<>(ModuleInstanceDescriptor.clasz, 0));
            created.initSimulatedForecastModuleInstanceDescriptor();
            additionalSet.extend(created);
            additionalArray.add(created);
            return created;
        }
    }

    @Override public long getIdentityKey() {
        return identityKey;
    }

    @Override public String toString() {
        return "all module instance descriptors";
    }
}

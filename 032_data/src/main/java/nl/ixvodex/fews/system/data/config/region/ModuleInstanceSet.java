/*
 * Builds and holds a named, immutable selection of module instance descriptors for a region, taken
 * from one module instance set entry of a config file. The static factory is the only way to
 * create an instance. It resolves explicit ids and wildcard patterns against the region's
 * descriptor collection, logs config errors for unknown or duplicate ids, and returns null when
 * nothing was selected. After that, list queries delegate to the wrapped descriptor list, while
 * equality and hashing use the id alone.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ModuleInstanceSetComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceSetComplexTypeChoice;
import nl.ixvodex.fews.castor.ModuleInstanceSetComplexTypeChoiceItem;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class ModuleInstanceSet implements ModuleInstanceDescriptors, FastEquals<ModuleInstanceSet> {
    public static final Clasz<ModuleInstanceSet> clasz = Clasz.get(ModuleInstanceSet.class);
    private static final Logger log = LogManager.getLogger();

    private final long identityKey = IdentityKey.next();        // Immutable so must have a different identity than list passed in

    private final String id;
    private final String name;
    private final String description;
    private final ModuleInstanceDescriptors list;
    private final ConfigFile configFile;

    /**
     * Walks the choice items in config order, so the resulting list keeps that order.
     * extendedAggregateIntSet is shared by the id branch and the pattern branch, so a descriptor
     * named by id and also matched by a pattern appears only once. extendedDescriptorsSetIndexes
     * tracks explicit ids only, so repeating an explicit id is reported while an overlap with a
     * pattern is not. Example: pattern "A*" matches A and AB and adds both; a later explicit "A"
     * passes extend but add returns false, so A is neither re-added nor reported.
     */
    static @Nullable ModuleInstanceSet createModuleInstanceSetFromCastor(
            ModuleInstanceSetComplexType moduleInstanceSetCastor,
            RegionModuleInstanceDescriptors moduleInstanceDescriptors,
            ConfigFile moduleInstanceSetsConfigFile) {
        Arguments.require.notNull(moduleInstanceSetCastor).notNull(moduleInstanceDescriptors);

        final String moduleInstanceSetId = TextUtils.intern(moduleInstanceSetCastor.getId());
        // A missing name falls back to the id, which toString and getMemorySize rely on when
        // comparing name with id.
        final String moduleInstanceSetName = TextUtils.intern(moduleInstanceSetCastor.getName(), moduleInstanceSetId);
        final String moduleInstanceSetDescription = TextUtils.defaultIfNull(moduleInstanceSetCastor.getDescription(), "");
        final ArrayBuilder<ModuleInstanceDescriptor> descriptorBuilder = ModuleInstanceDescriptor.clasz.newArrayBuilder();
        IntSet extendedDescriptorsSetIndexes = new IntSet();
        IntSet extendedAggregateIntSet = new IntSet();

        ModuleInstanceSetComplexTypeChoice[] moduleInstanceSetChoiceArray = moduleInstanceSetCastor.getModuleInstanceSetComplexTypeChoice();
        for (ModuleInstanceSetComplexTypeChoice moduleInstanceChoiceCastor : moduleInstanceSetChoiceArray) {
            ModuleInstanceSetComplexTypeChoiceItem moduleInstanceChoiceItemCastor = moduleInstanceChoiceCastor.getModuleInstanceSetComplexTypeChoiceItem();
            String moduleInstanceId = moduleInstanceChoiceItemCastor.getModuleInstanceId();
            if (moduleInstanceId != null) {
                final ModuleInstanceDescriptor descriptor = moduleInstanceDescriptors.get(moduleInstanceId);
                if (descriptor == null)
                    log.error("Config.Error: ModuleInstanceDescriptor Id %s in ModuleInstanceSet %s does not exist%n%s", moduleInstanceId, moduleInstanceSetName, moduleInstanceSetsConfigFile);
                else {
                    try {
                        // Only indexes given by explicit ids go into this set, so a
                        // DuplicateException here means the same id was listed twice in this set.
                        extendedDescriptorsSetIndexes.extend(descriptor.getIndex());

                        // add returns false when a pattern or an earlier id already added this
                        // index, which keeps the builder free of duplicates.
                        if (extendedAggregateIntSet.add(descriptor.getIndex())) {
                            descriptorBuilder.add(descriptor);
                        }

                    } catch (DuplicateException e) {
                        log.error("Config.Error: Duplicate moduleInstance id %s in ModuleInstanceSet %s%n%s",
                                moduleInstanceId, moduleInstanceSetName, moduleInstanceSetsConfigFile);
                    }
                }
            } else {
                assert moduleInstanceChoiceItemCastor.getModuleInstanceIdPattern() != null;
                final WildcardPattern pattern = new WildcardPattern(moduleInstanceChoiceItemCastor.getModuleInstanceIdPattern());

                // The && short-circuits, so the shared index set only grows for ids that match the
                // pattern; descriptors already present are skipped silently.
                Predicate<ModuleInstanceDescriptor> moduleInstanceDescriptorToAdd = md -> pattern.matches(md.getId()) && extendedAggregateIntSet.add(md.getIndex());
                moduleInstanceDescriptors.forEachWhere(moduleInstanceDescriptorToAdd, descriptorBuilder::add);
            }
        }

        // A set whose ids were all unknown, or whose patterns matched nothing, yields null, so
        // callers must handle a null result.
        if (descriptorBuilder.isEmpty()) {
            log.error("Config.Error: ModuleInstanceSet %s is empty%n%s", moduleInstanceSetId, moduleInstanceSetsConfigFile);
            return null;
        }
        return new ModuleInstanceSet(
                moduleInstanceSetId,
                moduleInstanceSetName,
                moduleInstanceSetDescription,
                ModuleInstanceUtils.asList(descriptorBuilder.build()),
                moduleInstanceSetsConfigFile);
    }

    private ModuleInstanceSet(String id, String name, String description, ModuleInstanceDescriptors list, ConfigFile configFile) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.list = list;
        this.configFile = configFile;
    }

    public int size() { return list.size(); }

    public ModuleInstanceDescriptor get(int index) {
        return list.get(index);
    }

    public boolean contains(ModuleInstanceDescriptor descriptor) {
        Arguments.require.notNull(descriptor);
        return list.contains(descriptor);
    }

    public @Nullable ModuleInstanceDescriptors getSimulatedHistoricalModuleInstanceDescriptors() {
        return list.getSimulatedHistoricalModuleInstanceDescriptors();
    }

    public ModuleInstanceDescriptors getSimulatedForecastModuleInstanceDescriptors() {
        return list.getSimulatedForecastModuleInstanceDescriptors();
    }

    public boolean containsAnyIndex(final IntSet descriptorIndexes) {
        return list.containsAnyIndex(descriptorIndexes);
    }

    /**
     * The same instance trivially overlaps itself; another set is unwrapped so its inner list is
     * compared directly.
     */
    public boolean containsAny(ModuleInstanceDescriptors descriptors) {
        if (descriptors == this) return true;
        if (descriptors instanceof ModuleInstanceSet) {
            ModuleInstanceSet moduleInstanceSet = (ModuleInstanceSet) descriptors;
            return list.containsAny(moduleInstanceSet.list);
        }
        return list.containsAny(descriptors);
    }

    public String getId() { return id; }
    public String getDescription() { return description; }
    public String getName() { return name; }
    public ConfigFile getConfigFile() { return configFile; }

    public boolean equals(final @Nullable Object other) {
        return other instanceof ModuleInstanceSet && fastEquals((ModuleInstanceSet) other);
    }

    /**
     * Identity is the id only, so two sets with the same id but different members compare equal.
     */
    public boolean fastEquals(@Nullable ModuleInstanceSet other) {
        if (this == other) return true;
        if (other == null) return false;
        return TextUtils.equals(id, other.id);
    }

    public int hashCode() { return id.hashCode(); }

    public String toString() {
        // Because the name defaults to the id, an unnamed set prints just its id, for example "S1"
        // rather than "S1 (S1)".
        return TextUtils.internEquals(id, name) ? id : String.format("%s (%s)", name, id);
    }

    @Override
    public long getMemorySize() {
        // A set reachable from several owners is counted once; later visits contribute 0.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;

        long size = clasz.getShallowMemorySize();
        size += MemorySizeUtils.sizeOf(id);
        // The name is only counted when it is not the id string itself, which happens when the
        // name defaulted to the id.
        if (!TextUtils.internEquals(id, name))
            size += MemorySizeUtils.sizeOf(name);
        size += MemorySizeUtils.sizeOf(description);
        size += list.getMemorySize();
        return size;
    }

    @Override
    public boolean containsAny(final UnmodifiableList<ModuleInstanceDescriptor> list) {
        if (this == list) return true;
        // Another set is answered by asking its inner list against this set's inner list.
        if (list instanceof ModuleInstanceSet) return ((ModuleInstanceSet) list).list.containsAny(this.list);
        int n = list.size();
        // For any other list each element is checked through contains, which rejects null
        // elements.
        for (int i = 0; i < n; i++)
            if (contains(list.get(i))) return true;
        return false;
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }
}

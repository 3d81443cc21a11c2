/*
 * Builds and holds a region's module instance descriptors, read from the module instance
 * descriptors config file, as a fixed array plus an id map. create counts the entries and fills
 * both through addDescriptor, which drops failed and duplicate entries. It then trims the array,
 * links simulated historical and forecast references through one shared descriptor set, and logs
 * consistency errors. After construction this class never changes the array or map. Lookups by id
 * go through the map, and index access goes through the array. The hash code and the simulated
 * historical and forecast lists are computed on first use and cached in fields.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem;
import nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.system.ModuleDescriptors;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public final class ImmutableModuleInstanceList implements ModuleInstanceDescriptors {
    /**
     * Starts empty and is replaced by create with the set built there; instances made by the
     * package constructor keep this empty set.
     */
    private nl.ixvodex.util.EntrySet<ModuleInstanceDescriptor> descriptorSet = new nl.ixvodex.util.EntrySet<>(ModuleInstanceDescriptor.clasz);


    /**
     * Logged under the interface's name rather than this class's.
     */
    private static final Logger log = Logger.getLogger(ModuleInstanceDescriptors.class);

    /**
     * Base of getMemorySize, computed once for the class.
     */
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(ImmutableModuleInstanceList.class);

    private final Map<String, ModuleInstanceDescriptor> map;
    private final ModuleInstanceDescriptor[] array;
    /**
     * Drawn once per instance at construction and independent of content, so two equal lists have
     * different keys.
     */
    private final long identityKey = nl.ixvodex.util.IdentityKey.next();

    public long getIdentityKey() {
        return identityKey;
    }
    /**
     * 0 marks "not computed yet"; hashCode never stores 0.
     */
    private int cachedHashCode = 0;
    /**
     * Built lazily by the getters below; null until their first call.
     */
    private ModuleInstanceDescriptors cachedSimulatedHistoricalModuleInstanceDescriptors = null;
    private ModuleInstanceDescriptors cachedSimulatedForecastModuleInstanceDescriptors = null;

    /**
     * Requires non-null arguments. Returns NONE when the selection has no module instance
     * descriptors file or that file fails to unmarshal. Otherwise parses the file in two passes:
     * the first sizes the storage, the second creates the descriptors.
     */
    static ModuleInstanceDescriptors create(final ConfigFileSelection<RegionConfigType> configFiles,
                                            final ModuleDescriptors moduleDescriptors) {
        if (configFiles == null) throw new IllegalArgumentException("configFiles == null");
        if (moduleDescriptors == null) throw new IllegalArgumentException("moduleDescriptors == null");

        final ConfigFile configFile = configFiles.get(RegionConfigType.MODULE_INSTANCE_DESCRIPTORS);
        // module instance descriptors not defined
        if (configFile == null) return NONE;
        ModuleInstanceDescriptorsComplexType castor;
        try {
            castor = configFile.unmarshal(ModuleInstanceDescriptorsComplexType.class);
        } catch (final DataStoreException e) {
            log.error("Config.Error:" + e.getMessage(), e);   // error reading config file
            return NONE;
        }

        // First pass: a plain item counts 1 and a group counts its descriptors, so a descriptor, a
        // group of three and another descriptor give size 5 and groupCount 1. This is an upper
        // bound; rejected entries leave the end of the array unfilled.
        int size = 0;
        int groupCount = 0;
        int n = castor.getModuleInstanceDescriptorsComplexTypeItemCount();
        for (int i = 0; i < n; i++) {
            ModuleInstanceDescriptorsComplexTypeItem item = castor.getModuleInstanceDescriptorsComplexTypeItem(i);
            final ModuleInstanceDescriptorComplexType descriptorComplexType = item.getModuleInstanceDescriptor();
            if (descriptorComplexType != null) {
                ++size;
            } else {
                size += item.getModuleInstanceGroup().getModuleInstanceDescriptorCount();
                ++groupCount;
            }
        }

        ModuleInstanceDescriptor[] array = new ModuleInstanceDescriptor[size];
        // Capacity is size / 0.75 rounded up so the default load factor isn't exceeded: size 5
        // gives 7.
        Map<String, ModuleInstanceDescriptor> map = new HashMap<String, ModuleInstanceDescriptor>(MathUtils.ceil(size / 0.75));
        // Used here only to detect duplicate group ids.
        Map<String, ModuleInstanceGroup> groups = new LinkedHashMap<String, ModuleInstanceGroup>(MathUtils.ceil(groupCount / 0.75));

        int pos = 0;
        for (int i = 0, itemCount = castor.getModuleInstanceDescriptorsComplexTypeItemCount(); i < itemCount; i++) {
            ModuleInstanceDescriptorsComplexTypeItem item = castor.getModuleInstanceDescriptorsComplexTypeItem(i);
            final ModuleInstanceDescriptorComplexType descriptorComplexType = item.getModuleInstanceDescriptor();
            if (descriptorComplexType != null) {
                // Ungrouped descriptors get ModuleInstanceGroup.NONE, which checkConsistency skips
                // for the group rules.
                pos = addDescriptor(descriptorComplexType, ModuleInstanceGroup.NONE, moduleDescriptors, configFile, map, array, pos);
            } else {
                // Group of module instances
                final ModuleInstanceGroupComplexType groupComplexType = item.getModuleInstanceGroup();
                final String groupId = TextUtils.intern(groupComplexType.getId());
                assert groupId != null;
                // Ids with the GROUP_ prefix are rejected, as get and containsId also refuse them;
                // the whole group and its descriptors are dropped.
                if (groupId.startsWith("GROUP_")) {
                    log.error("Config.Error:Invalid group id "+groupId+'\n'+configFile);
                } else {
                    ModuleInstanceGroup group = new ModuleInstanceGroup(groupId);
                    ModuleInstanceGroup existing = groups.put(groupId, group);
                    // On a duplicate id the first group is put back, and all of the later group's
                    // descriptors are dropped.
                    if (existing != null) {
                        log.error("Config.Error:Duplicate group id "+groupId+'\n'+configFile);
                        groups.put(groupId, existing);
                    } else {
                        for (int k = 0, m = groupComplexType.getModuleInstanceDescriptorCount(); k < m; k++) {
                            final ModuleInstanceDescriptorComplexType descriptor = groupComplexType.getModuleInstanceDescriptor(k);
                            pos = addDescriptor(descriptor, group, moduleDescriptors, configFile, map, array, pos);
                        }
                    }
                }
            }
        }

        // Shrinks the array to the entries actually stored when some were dropped; otherwise the
        // array is kept as is.
        if (pos != array.length) array = ObjectArrayUtils.resize(array, pos);

        // Runs only after every descriptor is in the map, so references may point to descriptors
        // defined later in the file. checkConsistency depends on the references set here.
        // the descriptors of the chosen generation look the references up in one set.
        final nl.ixvodex.util.EntrySet<ModuleInstanceDescriptor> descriptorSet = new nl.ixvodex.util.EntrySet<>(ModuleInstanceDescriptor.clasz, array.length);
        for (final ModuleInstanceDescriptor moduleInstanceDescriptor : array) descriptorSet.add(moduleInstanceDescriptor);
        for (final ModuleInstanceDescriptor moduleInstanceDescriptor : array)
            moduleInstanceDescriptor.initSimulatedHistoricalAndSimulatedForecastModuleInstanceDescriptor(descriptorSet);
        // then the descriptors no simulated forecast refers to get NONE
        for (final ModuleInstanceDescriptor moduleInstanceDescriptor : array)
            moduleInstanceDescriptor.initSimulatedForecastModuleInstanceDescriptor();
        // Only logs problems; no descriptor is removed.
        checkConsistency(configFile, array);

        final ImmutableModuleInstanceList res = new ImmutableModuleInstanceList(array, map);
        // Replaces the empty default set so getDescriptorSet returns the set the descriptors were
        // linked with.
        res.descriptorSet = descriptorSet;
        return res;
    }

    /**
     * The set the descriptors look their references up in; a descriptor belongs to one set only.
     */
    nl.ixvodex.util.EntrySet<ModuleInstanceDescriptor> getDescriptorSet() {
        return descriptorSet;
    }

    /**
     * Two rules, logged per descriptor and never enforced. First, a descriptor that serves as the
     * simulated historical of a simulated forecast may not itself reference a simulated
     * historical; on that error the group rule is skipped for it. Second, in a group whose first
     * simulated forecast member is not NONE, each member must reference a simulated historical.
     * All of those must lie in the same group as that first member's simulated historical.
     */
    private static void checkConsistency(final ConfigFile configFile, final ModuleInstanceDescriptor[] array) {
        for (final ModuleInstanceDescriptor moduleInstanceDescriptor : array) {
            ModuleInstanceGroup group = moduleInstanceDescriptor.getGroup();
            ModuleInstanceDescriptor simulatedHistoricalModuleInstanceDescriptor = moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor();

            // log.error if module instance is referenced by other simulated forecast module instance, while this
            // module instance also references a simulated historical module instance
            if (moduleInstanceDescriptor.isReferencedBySimulatedForecastModuleInstance() && simulatedHistoricalModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE) {
                log.error("Config.Error: A module instance that is referenced as simulated historical by another module instance is not allowed to reference a simulated historical module instance by it self:"
                        + "module instance " + moduleInstanceDescriptor.getId() + " in group " + group.getId()+'\n'+configFile);
                continue;
            }
            // log.error if not all module instances in a group reference a simulated historical (while at least one in the group has a simulated historical set)
            if (group == ModuleInstanceGroup.NONE || group.getFirstSimulatedForecastModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE)
                continue;
            if (simulatedHistoricalModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
                log.error("Config.Error: When one module instance within a group is referencing a simulated historical all" +
                        " module instances in this group should reference a simulated historical:module instance " + moduleInstanceDescriptor.getId() + " in group " + group.getId()+'\n'+configFile);
            } else {
                // The reference group comes from the group's first simulated forecast member;
                // groups are compared by identity.
                final ModuleInstanceGroup requiredSimulatedHistoricalGroup = group.getFirstSimulatedForecastModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor().getGroup();
                assert requiredSimulatedHistoricalGroup != null;
                // all referenced simulated historical on behalf of one group should be part of the one and the same group.
                if (simulatedHistoricalModuleInstanceDescriptor.getGroup() != requiredSimulatedHistoricalGroup)
                    log.error("Config.Error: All referenced simulated historicals from one group should belong to the same group "+group+':'+moduleInstanceDescriptor+'\n'+configFile);
            }
        }
    }

    /**
     * Returns the next free array position: pos on failure or duplicate, pos + 1 after storing, so
     * with pos 2 a new descriptor lands at index 2 and 3 is returned. The module descriptor list
     * is rebuilt from moduleDescriptors on each call.
     */
    private static int addDescriptor(final ModuleInstanceDescriptorComplexType descriptorComplexType,
                                     final ModuleInstanceGroup group,
                                     final ModuleDescriptors moduleDescriptors, final ConfigFile configFile,
                                     final Map<String,ModuleInstanceDescriptor> map,
                                     final ModuleInstanceDescriptor[] array,
                                     int pos) {
        // the descriptor is numbered by its position in the array; its module class name is
        // looked up among the system's module descriptors.
        final nl.ixvodex.fews.castor.ModuleDescriptorsComplexType moduleDescriptorsComplexType = new nl.ixvodex.fews.castor.ModuleDescriptorsComplexType();
        for (final nl.ixvodex.fews.system.data.config.system.ModuleDescriptor moduleDescriptor : moduleDescriptors) {
            final nl.ixvodex.fews.castor.ModuleDescriptorComplexType moduleDescriptorComplexType = new nl.ixvodex.fews.castor.ModuleDescriptorComplexType();
            moduleDescriptorComplexType.setId(moduleDescriptor.getId());
            moduleDescriptorComplexType.setClassName(moduleDescriptor.getClassName());
            moduleDescriptorsComplexType.addModuleDescriptor(moduleDescriptorComplexType);
        }
        final ModuleInstanceDescriptor moduleInstanceDescriptor = ModuleInstanceDescriptor.createModuleInstanceDescriptor(pos, descriptorComplexType,
                PersistentIds.NONE, group, moduleDescriptorsComplexType, configFile);

        // A descriptor that couldn't be created leaves pos unchanged, so the next one takes that
        // slot.
        if (moduleInstanceDescriptor == null) return pos;

        ModuleInstanceDescriptor replaced = map.put(moduleInstanceDescriptor.getId(), moduleInstanceDescriptor);
        // The first descriptor with an id wins: the earlier one goes back into the map and the new
        // one stays out of the array.
        if (replaced != null)  {
            log.error("Config.Error: Duplicate module instance id found" + moduleInstanceDescriptor.getId() + '\n' + configFile);
            map.put(replaced.getId(), replaced);
        } else {
            array[pos++] = moduleInstanceDescriptor;
        }
        return pos;
    }

    /**
     * Constructs an immutable {@link ModuleInstanceDescriptors} object that contains
     * the specified <code>moduleInstanceDescriptors</code>.
     * @param moduleInstanceDescriptors An array containing the module instance
     * descriptors.
     * @throws NullPointerException moduleInstanceDescriptors == null
     */
    ImmutableModuleInstanceList(final ModuleInstanceDescriptor[] moduleInstanceDescriptors) {
        if (moduleInstanceDescriptors == null) throw new NullPointerException("argument moduleInstanceDescriptors");
        assert moduleInstanceDescriptors.length > 1;
        // Stores the caller's array itself and builds the map from it; a null element or a
        // repeated id throws IllegalArgumentException. The descriptor set stays the empty default
        // and no references are linked here.
        this.array = moduleInstanceDescriptors;
        map = new HashMap<String, ModuleInstanceDescriptor>(MathUtils.ceil(moduleInstanceDescriptors.length / 0.75));
        for (int i = 0; i < moduleInstanceDescriptors.length; ++i) {
            final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors[i];
            if (moduleInstanceDescriptor == null) throw new IllegalArgumentException("moduleInstanceDescriptors[" + i + "] == null");
            ModuleInstanceDescriptor existing = map.put(moduleInstanceDescriptor.getId(), moduleInstanceDescriptor);
            if (existing != null) throw new IllegalArgumentException("no duplicate items in moduleInstanceDescriptors allowed:" + moduleInstanceDescriptor);
        }
    }

    private ImmutableModuleInstanceList(final ModuleInstanceDescriptor[] array,
                                        final Map<String, ModuleInstanceDescriptor> map) {
        // Relies on the caller for the map holding exactly the array's descriptors by id.
        if (array == null) throw new IllegalArgumentException("array == null");
        if (map == null) throw new IllegalArgumentException("map == null");
        this.array = array;
        this.map = map;
    }

    public int size() {
        return array.length;
    }

    public boolean isEmpty() {
        return array.length == 0;
    }

    /**
     * Returns null for an unknown id; a null id or one with the GROUP_ prefix throws instead.
     */
    public ModuleInstanceDescriptor get(final String moduleInstanceId) {
        if (moduleInstanceId == null) throw new IllegalArgumentException("moduleInstanceId == null");
        if (moduleInstanceId.startsWith("GROUP_")) throw new IllegalArgumentException("moduleInstanceId.startsWith(\"GROUP_\")");
        return map.get(moduleInstanceId);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException outside 0 to size() - 1; the order is that of the
     * accepted entries in the config file.
     */
    public ModuleInstanceDescriptor get(final int index) {
        return array[index];
    }

    public boolean containsId(final String moduleInstanceId) {
        if (moduleInstanceId == null) throw new IllegalArgumentException("moduleInstanceId == null");
        if (moduleInstanceId.startsWith("GROUP_")) throw new IllegalArgumentException("moduleInstanceId.startsWith(\"GROUP_\")");
        return map.containsKey(moduleInstanceId);
    }

    /**
     * Matches by id only, so a different descriptor object with the same id counts as contained; a
     * null argument throws NullPointerException.
     */
    public boolean contains(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
        return map.containsKey(moduleInstanceDescriptor.getId());
    }

    /**
     * Collects, in array order, the simulated historical each descriptor references, skipping
     * NONE; a historical referenced by two descriptors appears twice. The buffer is sized size()
     * because each descriptor adds at most one entry, and only the first j slots are used. Built
     * once, then returned from the cache.
     */
    public ModuleInstanceDescriptors getSimulatedHistoricalModuleInstanceDescriptors() {
        ModuleInstanceDescriptors res = cachedSimulatedHistoricalModuleInstanceDescriptors;
        if (res != null) {
            return res;
        }

        ModuleInstanceDescriptor[] descriptors = new ModuleInstanceDescriptor[size()];


        int j = 0;
        for (int i = 0; i < array.length; ++i) {
            final ModuleInstanceDescriptor descriptor = array[i];
            ModuleInstanceDescriptor historicalModuleInstanceDescriptor = descriptor.getSimulatedHistoricalModuleInstanceDescriptor();
            if (historicalModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE) {
                descriptors[j++] = historicalModuleInstanceDescriptor;
            }
        }
        res = ModuleInstanceUtils.asList(descriptors, 0, j);
        cachedSimulatedHistoricalModuleInstanceDescriptors = res;
        return res;
    }

    /**
     * Same scheme as the historical list, using each descriptor's simulated forecast reference as
     * set up in create.
     */
    public ModuleInstanceDescriptors getSimulatedForecastModuleInstanceDescriptors() {
        ModuleInstanceDescriptors res = cachedSimulatedForecastModuleInstanceDescriptors;
        if (res != null) {
            return res;
        }

        ModuleInstanceDescriptor[] descriptors = new ModuleInstanceDescriptor[size()];


        int j = 0;
        for (int i = 0; i < array.length; ++i) {
            final ModuleInstanceDescriptor descriptor = array[i];
            final ModuleInstanceDescriptor forecastModuleInstanceDescriptor = descriptor.getSimulatedForecastModuleInstanceDescriptor();
            if (forecastModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE){
                descriptors[j++] = forecastModuleInstanceDescriptor;
            }
        }
        res = ModuleInstanceUtils.asList(descriptors, 0, j);
        cachedSimulatedForecastModuleInstanceDescriptors = res;
        return res;
    }

    @Override
    public boolean equals(final Object o) {
        // Compares cached hash codes before the exact class check, so most unequal lists are
        // rejected without walking the arrays.
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        if (ImmutableModuleInstanceList.class != o.getClass()) return false;
        return equals((ImmutableModuleInstanceList) o);
    }

    public boolean equals(final ImmutableModuleInstanceList o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        // Equality is element-wise over the array in order; the map isn't compared because both
        // constructors build it from the array's descriptors.
        return Arrays.equals(array, o.array);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode over the descriptors, cached; a real result of 0 is stored as 1 so that
        // it stays cached.
        int h = cachedHashCode;
        if (h != 0) return h;
        h = Arrays.hashCode(array);
        if (h == 0) h = 1;
        cachedHashCode = h;
        return h;
    }

    /**
     * Counts only the shallow sizes of this object, the map and the array; the descriptors
     * themselves aren't included.
     */
    public long getMemorySize() {
        long res = SHALLOW_MEMORY_SIZE;
        res += MemorySizeUtils.getShallowSizeOf(map);
        res += MemorySizeUtils.getShallowSizeOf(array);
        return res;
    }
}

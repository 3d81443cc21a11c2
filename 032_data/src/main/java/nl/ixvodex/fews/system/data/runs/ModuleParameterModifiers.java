/*
 * Keeps an in-memory set of module parameter modifiers that are read from and written to a
 * ModuleParameterModifiersStorage, and applies them to model parameter files before export.
 * refresh pulls newly stored modifiers into the set, add holds new ones in memory until flush
 * writes them, and delete removes them from memory and storage. Queries go through getModifiers,
 * which scans a cached HashedList snapshot of the set. Every change to the set raises
 * listCacheDirty so the next query rebuilds that snapshot. processParameterModifiers reads the
 * parameter groups, selects the enabled modifiers that match the run period and merges their
 * groups through SingleGroupApplier and MultipleGroupsApplier.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroup;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroups;
import nl.ixvodex.fews.pi.modelparameters.PiModelParametersReader;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.OverwriteParameterValuesProvider;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UnmodifiableSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModuleParameterModifiers implements Iterable<ModuleParameterModifier>, CollectionMemorySizeProvider {
    private static final Clasz<ModuleParameterModifiers> clasz = Clasz.get(ModuleParameterModifiers.class);

    private static final Logger log = LogManager.getLogger();

    private final ModuleParameterModifiersStorage storage;
    /**
     * Serialises calls to flush; reads, refresh and in-memory adds do not take this lock.
     */
    private final AutoLock writeLock = new AutoLock("moduleParameterWrite");
    private final ModifierDescriptors modifierDescriptors;
    private final SystemActivityDescriptors systemActivityDescriptors;
    /**
     * All modifiers known in memory, looked up by the hash of their ModifierDescriptor; each
     * HashedList snapshot is built from this set.
     */
    private final ConcurrentEntrySet<ModuleParameterModifier> set = new ConcurrentEntrySet<>(ModuleParameterModifier.clasz);
    /**
     * Modifiers added through add but not yet written by flush; delete also takes entries out of
     * this queue.
     */
    private final ConcurrentLinkedQueue<ModuleParameterModifier> unsaved = new ConcurrentLinkedQueue<>();
    /**
     * Holds a single entry under key 0, the HashedList snapshot used by getModifiers;
     * getHashedList rebuilds it when the entry is absent or stale.
     */
    private final Cache<Integer, HashedList> listCache;
    /**
     * Raised by every change to set; getHashedList clears it and then rebuilds the snapshot.
     */
    private final AtomicBoolean listCacheDirty = new AtomicBoolean(false);

    public ModuleParameterModifiers(
            ModuleParameterModifiersStorage storage,
            ModifierDescriptors modifierDescriptors,
            SystemActivityDescriptors systemActivityDescriptors,
            Caches caches) {
        Arguments.require.notNull(storage).notNull(modifierDescriptors).notNull(systemActivityDescriptors);
        this.storage = storage;
        this.modifierDescriptors = modifierDescriptors;
        this.systemActivityDescriptors = systemActivityDescriptors;
        listCache = caches.add();
    }

    /**
     * Asks storage for modifiers past the since mark, with fullScan passed through, and adds the
     * ones the set does not hold yet; set.add returns false for modifiers already present.
     */
    void refresh(long since, boolean fullScan) throws Exception {
        boolean changed = false;
        ModuleParameterModifier[] modifiers = storage.continueScan(systemActivityDescriptors, modifierDescriptors, since, fullScan);
        set.ensureCapacity(modifiers.length);
        for (ModuleParameterModifier modifier : modifiers)
            if (set.add(modifier))
                changed = true;
        // If nothing new arrived, the cached snapshot stays valid and no change event is fired.
        if (!changed) return;
        listCacheDirty.set(true);

        // The event carries the descriptors of every scanned modifier, including ones the set
        // already held, not only the newly added ones.
        modifierDescriptors.fireChangeEvent(
                ModifierDescriptor.clasz.newArrayFromMapped(modifiers,
                        (ModuleParameterModifier modifier) -> modifier.getModifierDescriptor()));
    }

    public RowIdSet getGlobalRowIds(ModifierDescriptor[] descriptors) throws SQLException {
        return storage.getGlobalRowIds(descriptors);
    }

    public ModelParametersComplexType processParameterModifiers(
            @Nullable final UnmodifiableSet<ModifierType> allowedParametersModifierTypes,
            ModelParametersComplexType parameters,
            ConfigFile parameterFile,
            ModuleInstanceDescriptor moduleInstanceDescriptor,
            Period archiveRunPeriod,
            TimeZone dataTimeZone,
            ArchiveMetaDataBuilder metaDataBuilder,
            Map<ConfigFile, Locations> templatesPerMainConfigFile,
            ModifierTypes modifierTypes,
            TaskRunDescriptor taskRunDescriptor) throws IOException {
        // The reader is null when unmarshalling failed; try-with-resources skips closing a null
        // resource, and the original parameters are returned unchanged.
        try (PiModelParametersReader piModelParametersReader = getPiModelParametersReader(parameters, parameterFile, dataTimeZone)) {
            if (piModelParametersReader == null) return parameters;

            PiModelParameterGroups groups = applyModifiersToGroups(allowedParametersModifierTypes, piModelParametersReader.getModelParameterGroups(), archiveRunPeriod,
                    moduleInstanceDescriptor, metaDataBuilder, templatesPerMainConfigFile, modifierTypes, taskRunDescriptor);
            // Null when the file has no parameter groups, because then applyModifiersToGroups
            // never assigns its result.
            if (groups == null) return parameters;

            return groups.getCastorObject(dataTimeZone);
        }
    }

    /**
     * Returns null instead of throwing, after logging the file name and exception, so the caller
     * exports the file without modifiers.
     */
    @Nullable
    private static PiModelParametersReader getPiModelParametersReader(ModelParametersComplexType parameters, ConfigFile parameterFile, TimeZone dataTimeZone) {
        try {
            return new PiModelParametersReader(parameters, dataTimeZone);
        } catch (IOException e) {
            log.error("GA.Export.Parameters:Cannot unmarshal original model parameter file '%s', to add the modifiers. This file wil be exported as it is.%n%s", parameterFile, e);
            return null;
        }
    }

    /**
     * True only when the descriptor's mod type resolves to a type that implements
     * OverwriteParameterValuesProvider and reports isOverwriteParameterValues; any other type,
     * including an unresolved one, gives false.
     */
    private static boolean isOverwriteParameterValuesModifier(ModifierTypes modifierTypes, ModuleParameterModifier m) {
        ModifierType type = modifierTypes.getModifierType(m.getModifierDescriptor().getModType());
        return (type instanceof OverwriteParameterValuesProvider) && ((OverwriteParameterValuesProvider) type).isOverwriteParameterValues();
    }


    /**
     * Returns the input groups unchanged when no modifier matches; otherwise it runs
     * applyModifierToGroup on each group and concatenates the resulting groups in input order.
     */
    @Nullable
    private PiModelParameterGroups applyModifiersToGroups(@Nullable UnmodifiableSet<ModifierType> allowedParametersModifierTypes, PiModelParameterGroups parameterGroups,
                                                          Period archiveRunPeriod, ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                          ArchiveMetaDataBuilder metaDataBuilder, Map<ConfigFile, Locations> templatesPerMainConfigFile,
                                                          ModifierTypes modifierTypes, TaskRunDescriptor taskRunDescriptor) {

        // The module instance id serves as the config file name, and the enabled, visible and
        // what-if filters are all on, with the run period as the time window.
        ArrayList<ModuleParameterModifier> modifiers = getModifiers(
                archiveRunPeriod.getStartTime(),
                archiveRunPeriod.getEndTime(),
                null,
                moduleInstanceDescriptor.getId(),
                true, // enabled
                true, // remove overlapping
                true, // visible
                true, // check what if
                allowedParametersModifierTypes,
                templatesPerMainConfigFile, modifierTypes, taskRunDescriptor);
        if (modifiers.isEmpty()) return parameterGroups;

        // Both appliers are created once here and re-initialised for every group inside
        // applyModifierToGroup.
        SingleGroupApplier singleGroupApplier = new SingleGroupApplier();
        MultipleGroupsApplier multipleGroupsApplier = new MultipleGroupsApplier();
        PiModelParameterGroups totalGroup = null;
        for (PiModelParameterGroup parameterGroup : parameterGroups.toArray()) {
            PiModelParameterGroups modifierGroup = applyModifierToGroup(modifiers, moduleInstanceDescriptor.getId(), parameterGroup, metaDataBuilder,
                    singleGroupApplier, multipleGroupsApplier, modifierTypes);
            // The first group's result becomes the accumulator, and the groups of every later
            // result are appended to it.
            if (totalGroup == null) {
                totalGroup = modifierGroup;
            } else {
                for (PiModelParameterGroup modifierGroup2 : modifierGroup.toArray()) {
                    totalGroup.add(modifierGroup2);
                }
            }
        }
        return totalGroup;
    }

    public int size() {
        return set.size();
    }

    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    public Iterator<ModuleParameterModifier> iterator() {
        return set.iterator();
    }

    /**
     * Returns the modifier whose descriptor equals the given one, or null.
     */
    @Nullable
    public ModuleParameterModifier get(ModifierDescriptor modifierDescriptor) {
        int hashCode = modifierDescriptor.hashCode();
        // Fast negative check: when no element has this hash code, the comparing lookup is
        // skipped.
        if (!set.containsHashCode(hashCode))
            return null;
        return set.get(hashCode, ModuleParameterModifier::getModifierDescriptor, modifierDescriptor);
    }

    /**
     * Groups the descriptors by their system activity descriptor and makes one storage call per
     * group; any failure is rethrown as a DataStoreException.
     */
    void updateSynchLevel(ModifierDescriptor[] descriptors, final int newSynchLevel) throws DataStoreException {
        try {
            ModifierDescriptor.clasz.groupBy(descriptors,
                    ModifierDescriptor::getSystemActivityDescriptor,
                    group -> storage.updateSynchLevel(group, newSynchLevel));
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Same grouping as updateSynchLevel, with one storage call per system activity descriptor.
     */
    void updateExpiryTime(ModifierDescriptor[] descriptors, final long expiryTimeMillis) throws DataStoreException {
        try {
            ModifierDescriptor.clasz.groupBy(descriptors,
                    ModifierDescriptor::getSystemActivityDescriptor,
                    group -> storage.updateExpiryTime(group, expiryTimeMillis));
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Covers all time and applies no enabled, visible or what-if filter, no type restriction and
     * no overlap removal; template locations still filter when the map is not empty.
     */
    public ArrayList<ModuleParameterModifier> get(String configFileName, Map<ConfigFile, Locations> templatesPerMainConfigFile, ModifierTypes modifierTypes,
                                                  TaskRunDescriptor taskRunDescriptor) {
        return getModifiers(Long.MIN_VALUE, Long.MAX_VALUE, null, configFileName, false, false, false, false, null,
                templatesPerMainConfigFile, modifierTypes, taskRunDescriptor);
    }

    /**
     * Get enabled modifiers by time period.
     * @param startTime Unix start time of task run/module instance
     * @param endTime Unix end time of task run/module instance
     * @param systemActivityDescriptor Only get modifiers for a specific filter.
     *                                 When null, this parameter is ignored.
     * @param configFileName The name of the configuration file that is part of the modifiers
     * @param removeOverlapping If true, remove modifiers with overlapping enabled periods
     * @param modifierTypes Modifier types data
     * @param taskRunDescriptor Task run descriptor
     * @return List of modifiers
     */
    public ArrayList<ModuleParameterModifier> getEnabled(long startTime, long endTime, SystemActivityDescriptor systemActivityDescriptor, String configFileName,
                                                         boolean removeOverlapping, ModifierTypes modifierTypes, TaskRunDescriptor taskRunDescriptor) {
        // Template filtering is off because the map is null, so location ids play no part in this
        // query.
        return getModifiers(startTime, endTime, systemActivityDescriptor, configFileName, true, removeOverlapping, true, true, null,
                null, modifierTypes, taskRunDescriptor);
    }

    public ArrayList<ModuleParameterModifier> getEnabled(
            String configFileName,
            @Nullable UnmodifiableSet<ModifierType> allowedParametersModifierTypes,
            @Nullable Map<ConfigFile, Locations> templatesPerMainConfigFile, ModifierTypes modifierTypes,
            TaskRunDescriptor taskRunDescriptor) {
        // Uses the whole time range, so every enabled period passes, while enabled, visible and
        // what-if checks still apply.
        return getModifiers(Long.MIN_VALUE, Long.MAX_VALUE, null, configFileName, true, false, true, true, allowedParametersModifierTypes,
                templatesPerMainConfigFile, modifierTypes, taskRunDescriptor);
    }

    /**
     * True only if the template locations registered for configFileName include a location whose
     * id equals locationId; with no registered locations the answer is false.
     */
    private static boolean containsTemplateLocation(Map<ConfigFile, Locations> templatesPerMainConfigFile, String configFileName, String locationId) {
        Locations templateLocations = getTemplateLocation(templatesPerMainConfigFile, configFileName);
        if (templateLocations.isNone()) {
            return false;
        }
        for (int i = 0; i < templateLocations.size(); i++) {
            Location location = templateLocations.get(i);
            if (location.idEquals(locationId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search for the first entry whose config file name equals configFileName;
     * Location.NONE is returned when none matches.
     */
    private static Locations getTemplateLocation(Map<ConfigFile, Locations> templatesPerMainConfigFile, String configFileName) {
        for (Map.Entry<ConfigFile, Locations> configFileLocationsEntry : templatesPerMainConfigFile.entrySet()) {
            if (TextUtils.equals(configFileLocationsEntry.getKey().getName(), configFileName)) {
                return configFileLocationsEntry.getValue();
            }
        }
        return Location.NONE;
    }


    /**
     * Scans the snapshot, drops modifiers that fail any filter, keeps those whose config file
     * names include configFileName, then sorts top to bottom and optionally removes overlaps.
     * Filters run in this order: type, enabled period, enabled, visible, system activity, what-if.
     */
    private ArrayList<ModuleParameterModifier> getModifiers(long startTime, long endTime, @Nullable SystemActivityDescriptor systemActivityDescriptor,
                                                            String configFileName, boolean filterByEnabled, boolean removeOverlapping, boolean filterByVisible,
                                                            boolean filterByRedundantWhatIf, @Nullable UnmodifiableSet<ModifierType> allowedParametersModifierTypes,
                                                            @Nullable Map<ConfigFile, Locations> templatesPerMainConfigFile, ModifierTypes modifierTypes,
                                                            TaskRunDescriptor taskRunDescriptor) {
        Arguments.require.notNull(configFileName);
        // Checks the thread's interrupt status before the scan begins.
        ThreadUtils.checkInterrupted();

        ArrayList<ModuleParameterModifier> list = new ArrayList<>();
        HashedList hashedList = getHashedList();

        final int[] singleConfigFileHashCodes = hashedList.singleConfigFileHashCodes;
        final ModuleParameterModifier[] modifiers = hashedList.modifiers;
        final int configFileNameHashCode = configFileName.hashCode();
        for (int i = 0; i < singleConfigFileHashCodes.length; i++) {
            int hash = singleConfigFileHashCodes[i];
            // Cheap pre-filter on the single-file hash codes. A modifier for only x.xml passes
            // when configFileName hashes like x.xml; a hash of 0 marks a modifier with several
            // files, or an empty slot, and always passes so the exact checks below decide.
            if (hash != 0 && hash != configFileNameHashCode)
                continue;
            ModuleParameterModifier m = modifiers[i];

            // Trailing slots stay null when the set shrank while the snapshot was built.
            if (m == null) continue;
            // Check allowed parameter types
            if (allowedParametersModifierTypes != null) {
                String modType = m.getModifierDescriptor().getModType();
                // Finds the allowed type by the hash of the id and then compares ids with
                // TextUtils.equals; a modifier whose type is not in the allowed set is skipped.
                ModifierType modifierType = allowedParametersModifierTypes.get(modType.hashCode(), modType, (ModifierType type, String id) -> TextUtils.equals(type.getId(), id));
                if (modifierType == null)
                    continue;
            }
            ModifierDescriptor descriptor = m.getModifierDescriptor();
            // A modifier is kept only if its enabled period is the ANY_TIME instance or shares
            // some time with startTime to endTime; ANY_TIME is compared by reference.
            if (descriptor.getEnabledPeriod() != Period.ANY_TIME && !descriptor.getEnabledPeriod().isAnyTimeCommon(startTime, endTime))
                continue;
            if (filterByEnabled && !descriptor.isEnabled())
                continue;
            if (filterByVisible && !descriptor.isVisible())
                continue;
            if (systemActivityDescriptor != null && !systemActivityDescriptor.fastEquals(descriptor.getSystemActivityDescriptor()))
                continue;
            // modifiers that we want to include only when the corresponding whatIf scenario is selected
            if (filterByRedundantWhatIf) {
                if (!modifierTypes.verifyWhatIfSettingsForModifierType(descriptor, taskRunDescriptor)) {
                    continue;
                }
            }
            // Only an exact name match adds the modifier. With a non-empty template map and a
            // location id, the location must also be a template location of that file.
            for (String configFile : m.getConfigFileNames()) {
                if (TextUtils.equals(configFileName, configFile)) {
                    if (templatesPerMainConfigFile != null && !templatesPerMainConfigFile.isEmpty() && m.getLocationId() != null) {
                        if (containsTemplateLocation(templatesPerMainConfigFile, configFile, m.getLocationId())) {
                            list.add(m);
                        } else {
                            continue;
                        }
                    } else {
                        list.add(m);
                    }
                }
            }
        }
        // An empty list is returned as is, without sorting.
        if (list.size() < 1) return list;
        ModuleParameterModifier[] array = ModuleParameterModifier.clasz.newArrayFrom(list);
        // The sorted order fixes the order in which applyModifierToGroup runs the modifiers.
        Arrays.sort(array, ModuleParameterModifier::topToBottomComparator);

        list = removeOverlapping ? removeOverlappingModifiers(array) : new ArrayList<ModuleParameterModifier>(Arrays.asList(array));
        return list;
    }

    /**
     * Returns the cached snapshot unless it is missing or the set changed since the last build;
     * otherwise it rebuilds the snapshot from the set and stores it.
     */
    private HashedList getHashedList() {
        // The flag is cleared before the rebuild, so a change made during the rebuild raises it
        // again and forces the next call to rebuild once more.
        boolean listCacheWasDirty = listCacheDirty.getAndSet(false);
        HashedList listFromCache = listCache.get(0);
        if (listFromCache != null && !listCacheWasDirty)
            return listFromCache;

        int size = set.size();
        int[] singleConfigFileHashCodes = new int[size];
        ModuleParameterModifier[] modifiers = new ModuleParameterModifier[size];
        Iterator<ModuleParameterModifier> iter = set.iterator();
        // The index bound keeps the arrays safe if the set grew after size() was read.
        for (int i = 0; iter.hasNext() && i < size; i++) {
            ModuleParameterModifier modifier = iter.next();
            String[] configFileNames = modifier.getConfigFileNames();
            // Only modifiers with exactly one config file get a real hash code; every other
            // modifier gets 0, which getModifiers treats as always passing.
            singleConfigFileHashCodes[i] = (configFileNames.length == 1) ? configFileNames[0].hashCode() : 0;
            modifiers[i] = modifier;
        }
        HashedList hashedList = new HashedList(singleConfigFileHashCodes, modifiers);
        // The snapshot is stored together with its memory size.
        listCache.replace(0, hashedList, hashedList.getMemorySize());
        return hashedList;
    }

    /**
     * Compares each modifier's enabled period with those already accepted. Every modifier is kept
     * in the sorted order; an overlap with an accepted modifier is only logged at debug level.
     */
    private static ArrayList<ModuleParameterModifier> removeOverlappingModifiers(ModuleParameterModifier[] array) {
        ArrayList<ModuleParameterModifier> acceptedModifiers = new ArrayList<>();
        boolean addModifier = true;
        for (ModuleParameterModifier modifier : array) {
            Period modifier1EnabledPeriod = modifier.getModifierDescriptor().getEnabledPeriod();
            for (int j = 0, acceptedModifiersSize = acceptedModifiers.size(); j < acceptedModifiersSize; j++) {
                ModuleParameterModifier selectedModifier = acceptedModifiers.get(j);
                Period modifier2EnabledPeriod = selectedModifier.getModifierDescriptor().getEnabledPeriod();
                if (modifier2EnabledPeriod.isOverlap(modifier1EnabledPeriod)) {
                    log.debug("Modifiers have overlapping enabled periods, adding anyway: %n%s   enabled period %s   creation time %tc%n%s   enabled period %s   creation time %tc",
                            selectedModifier, modifier2EnabledPeriod, selectedModifier.getModifierDescriptor().getCreationTime(),
                            modifier, modifier1EnabledPeriod, modifier.getModifierDescriptor().getCreationTime());
                    addModifier = true; // Overlap, adding anyway
                }
            }
            if (addModifier) {
                acceptedModifiers.add(modifier);
            }
        }
        return acceptedModifiers;
    }

    /**
     * Creates and registers a modifier from parallel path and value arrays; the descriptor must
     * not be a template and its priority must be 1.
     */
    public ModuleParameterModifier add(ModifierDescriptor modifierDescriptor,
                                       final String[] parameterPaths, final String[] parameterValues) {
        Arguments.require.notNullAndNotNone(modifierDescriptor).not(modifierDescriptor.isTemplate()).notNull(parameterPaths)
                .equals(1, modifierDescriptor.getPriority());
        return add(new ModuleParameterModifier(modifierDescriptor, parameterPaths, parameterValues));
    }

    /**
     * Throws IllegalArgumentException when the set already holds a modifier for the same
     * descriptor; otherwise it invalidates the snapshot and queues the modifier for flush.
     */
    private ModuleParameterModifier add(ModuleParameterModifier modifier) {
        try {
            set.extend(modifier);
        } catch (DuplicateException e) {
            throw new IllegalArgumentException(String.format(
                    "Module parameter modifier already exist for specified descriptor %s", modifier));
        }
        listCacheDirty.set(true);
        unsaved.offer(modifier);
        return modifier;
    }

    /**
     * One value applies to every path, and the descriptor priority must equal the number of paths.
     * A location is stored by its persistent id, or null when no location is given.
     */
    public ModuleParameterModifier add(ModifierDescriptor modifierDescriptor, String[] parameterPaths,
                                       String parameterValue, @Nullable Location location) {
        Arguments.require.notNullAndNotNone(modifierDescriptor).not(modifierDescriptor.isTemplate()).notNull(parameterPaths)
                .equals(parameterPaths.length, modifierDescriptor.getPriority());
        return add(new ModuleParameterModifier(modifierDescriptor, parameterPaths, parameterValue, location != null ? location.getPersistentId() : null));
    }

    /**
     * Runs two passes over the sorted modifiers. Non-overwrite modifiers go in list order to
     * multipleGroupsApplier; overwrite modifiers go in reverse order to singleGroupApplier.
     * Invalid modifiers are logged and skipped in both passes.
     */
    private static PiModelParameterGroups applyModifierToGroup(ArrayList<ModuleParameterModifier> modifiers, String configFileName, PiModelParameterGroup parameterGroup,
                                                               ArchiveMetaDataBuilder metaDataBuilder, SingleGroupApplier singleGroupApplier, MultipleGroupsApplier multipleGroupsApplier, ModifierTypes modifierTypes) {

        PiModelParameterGroups modifierGroup;
        multipleGroupsApplier.init(parameterGroup);
        for (int i = 0, size = modifiers.size(); i < size; i++) {
            ModuleParameterModifier m = modifiers.get(i);
            // Overwrite modifiers are left for the second pass.
            if (isOverwriteParameterValuesModifier(modifierTypes, m)) continue;
            if (!m.isValid()) {
                log.error("ModuleParameterModifier is not valid and wil be not used :%s", m);
                continue;
            }

            // The descriptor is recorded in the metadata even when getParameterGroup later returns
            // null or throws.
            metaDataBuilder.addModifierDescriptor(m.getModifierDescriptor());

            PiModelParameterGroup modifierToAdd = null;
            try {
                // An IOException is logged, and the modifier then adds nothing to this group.
                modifierToAdd = m.getParameterGroup(parameterGroup.getId(), configFileName);
            } catch (IOException e) {
                log.error(e);
            }

            if (modifierToAdd != null) {
                multipleGroupsApplier.applyModifier(parameterGroup, modifierToAdd, m.getModifierDescriptor().getEnabledPeriod());
            }
        }
        singleGroupApplier.init(parameterGroup);
        for (int i = 0, size = modifiers.size(); i < size; i++) {
            // Reverse order: with three modifiers, index 2 is applied first and index 0 last.
            ModuleParameterModifier m = modifiers.get(modifiers.size() - i - 1);
            if (!isOverwriteParameterValuesModifier(modifierTypes, m)) continue;
            if (!m.isValid()) {
                log.error("ModuleParameterModifier is not valid and wil be not used :%s", m);
                continue;
            }

            metaDataBuilder.addModifierDescriptor(m.getModifierDescriptor());

            PiModelParameterGroup modifierToAdd = null;
            try {
                modifierToAdd = m.getParameterGroup(parameterGroup.getId(), configFileName);
            } catch (IOException e) {
                log.error(e);
            }

            if (modifierToAdd != null) {
                singleGroupApplier.applyModifier(parameterGroup, modifierToAdd, m.getModifierDescriptor().getEnabledPeriod());
            }
        }
        // The result starts with the single applier's groups, and then the multiple applier's
        // groups from the second one onward are appended.
        modifierGroup = singleGroupApplier.getPiModelParameterGroups();

        PiModelParameterGroups exportedGroups = multipleGroupsApplier.getPiModelParameterGroups();//add exported groups, skipping the first
        for (int i = 1; i < exportedGroups.size(); i++) {
            modifierGroup.add(exportedGroups.get(i));
        }
        return modifierGroup;
    }

    /**
     * Under writeLock, hands the unsaved queue to RunUtils.flush with the system activity
     * descriptor as grouping key and storage.addAll as the writer.
     */
    public void flush() throws DataStoreException {
        writeLock.lock(() -> RunUtils.flush(unsaved, ModuleParameterModifier::getSystemActivityDescriptor,
                ModuleParameterModifier.clasz, storage::addAll));
    }

    /**
     * Removes each modifier from the set and from the unsaved queue, so a modifier not yet flushed
     * is never written, and then deletes the descriptors in storage.
     */
    void delete(ModifierDescriptor[] modifierDescriptors) throws Exception {
        for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            //Remove from memory
            //Supports deleting ModuleParameterModifier before it gets written to Disk.
            ModuleParameterModifier modifier = get(modifierDescriptor);
            if (modifier != null) {
                set.remove(modifier);
                unsaved.remove(modifier);
            }
        }
        // The snapshot is invalidated even when none of the descriptors was held in memory.
        listCacheDirty.set(true);
        storage.delete(modifierDescriptors);
    }

    /**
     * Returns 0 when this object was already counted in the current measurement; otherwise it sums
     * the shallow sizes and every modifier, but not the list cache.
     */
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long size = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (ModuleParameterModifier modifier : set)
            size += modifier.getMemorySize();
        return size;
    }

    /**
     * Drops every modifier whose descriptor is marked deleted, and invalidates the snapshot only
     * if one was removed.
     */
    void removedOrphansFromMemory() {
        boolean changed = false;
        Iterator<ModuleParameterModifier> iter = set.iterator();
        while (iter.hasNext()) {
            ModuleParameterModifier modifier = iter.next();
            if (!modifier.getModifierDescriptor().isDeleted())
                continue;
            iter.remove();
            changed = true;
        }
        if (changed)
            listCacheDirty.set(true);
    }

    /**
     * Delegates to storage, passing this collection in; any failure is rethrown as a
     * DataStoreException.
     */
    public boolean validateIndex(boolean deleteInvalid, boolean progressAsNewTask) throws DataStoreException {
        try {
            return storage.validateIndex(systemActivityDescriptors, modifierDescriptors, this, deleteInvalid, progressAsNewTask);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Lock free read powered by ModuleParameterModifiers.getHashedList.
     */
    private static final class HashedList implements MemorySizeProvider {
        private static final Clasz<HashedList> clasz = Clasz.get(HashedList.class);
        /**
         * Index-aligned with modifiers: entry i holds the config file hash of modifiers[i], or 0.
         */
        private final int[] singleConfigFileHashCodes;
        private final ModuleParameterModifier[] modifiers;

        private HashedList(int[] singleConfigFileHashCodes, ModuleParameterModifier[] modifiers) {
            this.singleConfigFileHashCodes = singleConfigFileHashCodes;
            this.modifiers = modifiers;
        }

        /**
         * Counts only the reference array of modifiers, because the modifiers themselves are
         * counted by ModuleParameterModifiers.getMemorySize.
         */
        public long getMemorySize() {
            if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
            return clasz.getShallowMemorySize()
                    + MemorySizeUtils.sizeOf(singleConfigFileHashCodes)
                    + MemorySizeUtils.getShallowSizeOf(modifiers);
        }
    }
}

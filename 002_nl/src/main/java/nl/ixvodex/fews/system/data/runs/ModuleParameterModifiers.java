/*
 * Keeps the in-memory set of module parameter modifiers and applies them to model parameter files
 * on export. refresh merges modifiers scanned from storage into the set. add puts new ones both in
 * the set and in the unsaved queue, and flush writes that queue to storage under the write lock.
 * All queries go through getModifiers, which filters by enabled period, enabled and visible flags,
 * system activity, config file name, modifier type and template location, then sorts the result
 * top to bottom. processParameterModifiers reads a parameter file and rebuilds each group.
 * Modifiers whose type does not overwrite values are applied in sorted order, and overwriting ones
 * are applied in reverse order.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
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
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public final class ModuleParameterModifiers implements Iterable<ModuleParameterModifier>, CollectionMemorySizeProvider {
    public static final Clasz<ModuleParameterModifiers> clasz = Clasz.get(ModuleParameterModifiers[]::new);
    private static final Logger log = Logger.getLogger(ModuleParameterModifiers.class);
    private final ModuleParameterModifiersStorage storage;
    private final AutoLock writeLock = new AutoLock();
    private final ModifierDescriptors modifierDescriptors;
    private final SystemActivityDescriptors systemActivityDescriptors;
    /**
     * Entries are looked up by the hash of their modifier descriptor, as get(ModifierDescriptor)
     * shows, so a descriptor can have at most one modifier here.
     */
    private final ConcurrentEntrySet<ModuleParameterModifier> set = new ConcurrentEntrySet<>();
    /**
     * Holds modifiers created by add that have not been written yet. flush hands this queue to
     * RunUtils.flush together with the system activity key and storage::addAll, and delete removes
     * entries from it so a deleted modifier is not written later.
     */
    private final ConcurrentLinkedQueue<ModuleParameterModifier> unsaved = new ConcurrentLinkedQueue<>();

    public ModuleParameterModifiers(final ModuleParameterModifiersStorage storage,
                                    final ModifierDescriptors modifierDescriptors,
                                    final SystemActivityDescriptors systemActivityDescriptors) {
        Arguments.require.notNull(storage).notNull(modifierDescriptors).notNull(systemActivityDescriptors);
        this.storage = storage;
        this.modifierDescriptors = modifierDescriptors;
        this.systemActivityDescriptors = systemActivityDescriptors;
    }

    /**
     * Merges the next batch scanned from storage into the set; both arguments are passed straight
     * to storage.continueScan. set.add returns true only for new entries, so no event fires when
     * every modifier was already known. When at least one is new, the event carries the
     * descriptors of the whole scanned batch, not only the new ones.
     */
    void refresh(final long notModifiedSince, final boolean removeDeleted) throws Exception {
        ModuleParameterModifier[] modifiers = storage.continueScan(systemActivityDescriptors, modifierDescriptors, notModifiedSince, removeDeleted);
        set.ensureCapacity(modifiers.length);

        boolean anyAdded = false;
        for (ModuleParameterModifier m : modifiers) if (set.add(m)) anyAdded = true;

        if (anyAdded) modifierDescriptors.fireChangeEvent(ModifierDescriptor.clasz.newArrayFromMapped(modifiers, ModuleParameterModifier::getModifierDescriptor));
    }

    /**
     * Returns ctx unchanged in two cases: when the file cannot be unmarshalled (logged as an
     * error) and when applying the modifiers yields no groups. A null period is treated as
     * Period.ANY_TIME, so the enabled-period filter in getModifiers keeps every modifier.
     */
    public ModelParametersComplexType processParameterModifiers(final Set<String> groupsIds,
                                                                final ModelParametersComplexType ctx,
                                                                final ConfigFile parameterFile,
                                                                final ModuleInstanceDescriptor mid,
                                                                final Period period,
                                                                final TimeZone timeZone,
                                                                final ArchiveMetaDataBuilder archiveMetaData,
                                                                final Map<ConfigFile, Locations> configParameterFiles,
                                                                final ModifierTypes modifierTypes) throws IOException {
        final Period p = period == null ? Period.ANY_TIME : period;

        final PiModelParametersReader reader;
        try {
            reader = new PiModelParametersReader(ctx, timeZone);
        } catch (IOException e) {
            log.error("GA.Export.Parameters:Cannot unmarshal original model parameter file '" + parameterFile + "', to add the modifiers. This file wil be exported as it is.", e);
            return ctx;
        }
        // The reader is closed in the finally block whether applying the modifiers succeeds or
        // throws.
        try {
            final PiModelParameterGroups modifiedGroups = applyModifiersToGroups(groupsIds, reader.getModelParameterGroups(), p, mid, archiveMetaData, configParameterFiles, modifierTypes);
            // applyModifiersToGroups returns null only when matching modifiers exist but the file
            // has no groups. Otherwise the result, possibly the reader's own unmodified groups, is
            // converted back with the time zone.
            return modifiedGroups == null ? ctx : modifiedGroups.getCastorObject(timeZone);
        } finally {
            reader.close();
        }
    }

    /**
     * A modifier counts as overwriting only when its type implements
     * OverwriteParameterValuesProvider and reports true. A type lookup that yields null fails the
     * instanceof test and so counts as non-overwriting.
     */
    private static boolean isOverwriteParameterValuesModifier(final ModifierTypes modifierTypes, final ModuleParameterModifier modifier) {
        final ModifierType modifierType = modifierTypes.getModifierType(modifier.getModifierDescriptor().getModType());
        return modifierType instanceof OverwriteParameterValuesProvider && ((OverwriteParameterValuesProvider) modifierType).isOverwriteParameterValues();
    }

    private PiModelParameterGroups applyModifiersToGroups(final Set<String> groupsIds, final PiModelParameterGroups groups, final Period p,
                                                          final ModuleInstanceDescriptor mid, final ArchiveMetaDataBuilder archiveMetaData,
                                                          final Map<ConfigFile, Locations> configParameterFiles,
                                                          final ModifierTypes modifierTypes) {
        // The module instance id is used as the config file name. The modifiers are restricted to
        // the enabled, visible ones whose enabled period touches the period, and to the given
        // group ids when that set is non-empty.
        final ArrayList<ModuleParameterModifier> modifiers = getModifiers(p.getStartTime(), p.getEndTime(), null, mid.getId(), true, true, true,
                groupsIds, configParameterFiles);

        // With no matching modifiers the parsed groups are returned as they are, so the caller
        // re-serialises the file without changes.
        if (modifiers.isEmpty()) return groups;

        final SingleGroupApplier singleGroupApplier = new SingleGroupApplier();
        final MultipleGroupsApplier multipleGroupsApplier = new MultipleGroupsApplier();

        PiModelParameterGroups result = null;
        // The subgroups of the first group become the accumulator and later groups' subgroups are
        // appended to it. For groups A and B yielding [A'] and [B', B2], the result is [A', B',
        // B2], and it stays null if there are no groups.
        for (PiModelParameterGroup group : groups.toArray()) {
            PiModelParameterGroups subgroups = applyModifierToGroup(modifiers, mid.getId(), group, archiveMetaData, singleGroupApplier, multipleGroupsApplier, modifierTypes);

            if (result == null) {
                result = subgroups;
            } else {
                for (final PiModelParameterGroup g : subgroups.toArray()) {
                    result.add(g);
                }
            }

        }
        return result;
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
     * The hash check is a quick reject before the descriptor comparison inside set.get; a null
     * result means this descriptor has no modifier in memory.
     */
    public ModuleParameterModifier get(final ModifierDescriptor modifierDescriptor) {
        final int hashCode = ModuleParameterModifier.calculateHashCode(modifierDescriptor);
        if (!set.containsHashCode(hashCode)) return null;

        return set.get(hashCode, ModuleParameterModifier::getModifierDescriptor, modifierDescriptor);
    }

    /**
     * Descriptors are grouped by their system activity descriptor and storage is updated once per
     * group. Any failure is converted to a DataStoreException.
     */
    void updateSynchLevel(ModifierDescriptor[] descriptors, int synchLevel) throws DataStoreException {
        try {
            ModifierDescriptor.clasz.groupBy(descriptors, ModifierDescriptor::getSystemActivityDescriptor, ds -> storage.updateSynchLevel(ds, synchLevel));
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Returns every modifier for the file over all time, including disabled and invisible ones,
     * without group filtering or overlap handling.
     */
    public ArrayList<ModuleParameterModifier> get(String configFileName, Map<ConfigFile, Locations> configParameterFiles) {
        return getModifiers(Long.MIN_VALUE, Long.MAX_VALUE, null, configFileName, false, false, false, null, configParameterFiles);
    }

    /**
     * Only enabled, visible modifiers whose enabled period shares time with [startTime, endTime]
     * are returned, optionally restricted to one system activity.
     */
    public ArrayList<ModuleParameterModifier> getEnabled(final long startTime, final long endTime, SystemActivityDescriptor sad,
                                                         String configFileName, boolean removeOverlappingModifiers) {
        return getModifiers(startTime, endTime, sad, configFileName, true, removeOverlappingModifiers, true, null, null);
    }

    public ArrayList<ModuleParameterModifier> getEnabled(String configFileName, Set<String> groupsIds,
                                                         Map<ConfigFile, Locations> configParameterFiles) {
        return getModifiers(Long.MIN_VALUE, Long.MAX_VALUE, null, configFileName, true, false, true, groupsIds, configParameterFiles);
    }

    /**
     * Returns the single location of the first config file with this name that has exactly one
     * location. A file with two or more locations is skipped, and Location.NONE means no template
     * location applies.
     */
    private static Location getTemplateLocation(Map<ConfigFile, Locations> configParameterFiles, String configFileName) {
        for (final Map.Entry<ConfigFile, Locations> e : configParameterFiles.entrySet()) {
            if (TextUtils.equals(e.getKey().getName(), configFileName) && e.getValue().size() == 1) {
                return e.getValue().get(0);
            }
        }
        return Location.NONE;
    }

    /**
     * Builds its result in four stages: filter the set, keep matches on config file name and
     * template location, sort with topToBottomComparator, then either pass the array through
     * removeOverlappingModifiers or copy it into a new list. configFileName must not be null,
     * while sad, groupsIds and configParameterFiles may be null to skip their filters.
     */
    private ArrayList<ModuleParameterModifier> getModifiers(final long startTime,
                                                            final long endTime,
                                                            final SystemActivityDescriptor sad,
                                                            String configFileName,
                                                            boolean onlyEnabled,
                                                            boolean removeOverlappingModifiers,
                                                            boolean onlyVisible,
                                                            Set<String> groupsIds,
                                                            Map<ConfigFile, Locations> configParameterFiles) {

        Arguments.require.notNull(configFileName);

        ArrayList<ModuleParameterModifier> buf = new ArrayList<>();
        for (final ModuleParameterModifier mpm : set) {
            // groupsIds is compared with the modifier type of the descriptor, not with parameter
            // group ids, and a null or empty set keeps everything.
            if (groupsIds != null && !groupsIds.isEmpty() && !groupsIds.contains(mpm.getModifierDescriptor().getModType())) continue;
            final ModifierDescriptor mad = mpm.getModifierDescriptor();
            // An ANY_TIME enabled period always passes. Any other period must share some time with
            // the requested range, which is the full long range for the unbounded queries.
            if (mad.getEnabledPeriod() != Period.ANY_TIME && !mad.getEnabledPeriod().isAnyTimeCommon(startTime, endTime)) continue;
            if (onlyEnabled && !mad.isEnabled()) continue;
            if (onlyVisible && !mad.isVisible()) continue;
            if (sad != null && !sad.equals(mad.getSystemActivityDescriptor())) continue;

            // The modifier is kept once for each of its config file names that equals the
            // requested name.
            for (final String fileName : mpm.getConfigFileNames()) {
                if (configFileName.equals(fileName)) {
                    if (configParameterFiles != null && !configParameterFiles.isEmpty()) {
                        // When a template location is found, only modifiers whose location id
                        // equals its persistent id are kept. With Location.NONE every modifier for
                        // the file is kept.
                        Location l = getTemplateLocation(configParameterFiles, configFileName);
                        if (l == Location.NONE || TextUtils.equals(l.getPersistentId(), mpm.getLocationId())) buf.add(mpm);
                    } else {
                        buf.add(mpm);
                    }
                }
            }

        }

        // An empty result is returned directly, skipping the sort.
        if (buf.size() < 1) return buf;

        ModuleParameterModifier[] modifiers = ModuleParameterModifier.clasz.newArrayFrom(buf);
        Arrays.sort(modifiers, ModuleParameterModifier::topToBottomComparator);

        if (removeOverlappingModifiers) {
            return removeOverlappingModifiers(modifiers);
        } else {
            ArrayList<ModuleParameterModifier> modifiersList = new ArrayList<>();
            Collections.addAll(modifiersList, modifiers);
            return modifiersList;
        }
    }

    /**
     * Walks the modifiers in their sorted order and compares each one's enabled period with those
     * of the modifiers already in the list. Each overlap is logged at debug level with both
     * periods and creation times.
     */
    private static ArrayList<ModuleParameterModifier> removeOverlappingModifiers(ModuleParameterModifier[] modifiers) {
        ArrayList<ModuleParameterModifier> modifiersList = new ArrayList<>();
        for (ModuleParameterModifier modifier : modifiers) {
            Period period = modifier.getModifierDescriptor().getEnabledPeriod();
            boolean add = true;
            for (int j = 0, size = modifiersList.size(); j < size; j++) {   //check whether the modifier overlaps an earlier one
                ModuleParameterModifier globalModifier = modifiersList.get(j);
                Period globalPeriod = globalModifier.getModifierDescriptor().getEnabledPeriod();
                if (globalPeriod.isOverlap(period)) {
                    //show notification of overlapping period
                    if (log.isDebugEnabled()) {
                        log.debug("Modifiers have overlapping enabled periods, adding anyway: \n" +
                                globalModifier + "   enabled period " + globalPeriod + "   creation time " + new Date(globalModifier.getModifierDescriptor().getCreationTime()) + '\n' +
                                modifier + "   enabled period " + period + "   creation time " + new Date(modifier.getModifierDescriptor().getCreationTime()));
                    }
                    add = true;
                }
            }
            if (add) modifiersList.add(modifier);
        }
        return modifiersList;
    }

    /**
     * Requires a real, non-template descriptor, non-null file names and a descriptor priority
     * equal to 1. The new modifier goes through the private add, so it is both indexed and queued
     * for flush.
     */
    public ModuleParameterModifier add(ModifierDescriptor modifierDescriptor, String[] configFileNames, String[] locationIds) {
        Arguments.require.notNullAndNotSame(ModifierDescriptor.NONE, modifierDescriptor).not(modifierDescriptor.isTemplate()).notNull(configFileNames).equals(1, modifierDescriptor.getPriority());
        return add(new ModuleParameterModifier(modifierDescriptor, configFileNames, locationIds));
    }

    /**
     * set.extend reports an existing entry for the same descriptor as DuplicateException, which is
     * turned into IllegalArgumentException. Because offer comes after it, a rejected duplicate is
     * never queued for saving.
     */
    private ModuleParameterModifier add(ModuleParameterModifier mpm) {
        try {
            set.extend(mpm);
        } catch (final DuplicateException e) {
            throw new IllegalArgumentException("Module parameter modifier already exist for specified descriptor " + mpm);
        }
        unsaved.offer(mpm);
        return mpm;
    }

    /**
     * Here the descriptor priority must equal the number of config file names; for example, three
     * file names require priority 3. A null templateLocation stores a null location id.
     */
    public ModuleParameterModifier add(ModifierDescriptor modifierDescriptor, String[] configFileNames, String templateId, Location templateLocation) {
        Arguments.require.notNullAndNotSame(ModifierDescriptor.NONE, modifierDescriptor).not(modifierDescriptor.isTemplate()).notNull(configFileNames).equals(configFileNames.length, modifierDescriptor.getPriority());
        return add(new ModuleParameterModifier(modifierDescriptor, configFileNames, templateId, templateLocation != null ? templateLocation.getPersistentId() : null));
    }

    /**
     * Runs two passes over the sorted modifiers. The first feeds non-overwriting modifiers in
     * order to multipleGroupsApplier, and the second feeds overwriting ones in reverse order to
     * singleGroupApplier. In both passes an invalid modifier is logged and skipped. A valid
     * modifier's descriptor is added to the archive metadata even when it has no group with this
     * id, and an IOException while reading its group is logged and treated as no group.
     */
    private static PiModelParameterGroups applyModifierToGroup(ArrayList<ModuleParameterModifier> modifiers, String configFileName, PiModelParameterGroup groupToModify,
                                                               ArchiveMetaDataBuilder archiveMetaData,
                                                               SingleGroupApplier singleGroupApplier, MultipleGroupsApplier multipleGroupsApplier,
                                                               ModifierTypes modifierTypes) {
        multipleGroupsApplier.init(groupToModify);
        for (int i = 0, size = modifiers.size(); i < size; i++) {  //run through the modifiers
            final ModuleParameterModifier modifier = modifiers.get(i);
            if (isOverwriteParameterValuesModifier(modifierTypes, modifier)) continue;
            if (!modifier.isValid()) {
                log.error("ModuleParameterModifier is not valid and wil be not used :" + modifier);
                continue;
            }
            archiveMetaData.addModifierDescriptor(modifier.getModifierDescriptor());
            PiModelParameterGroup modifierGroup = null;
            try {
                modifierGroup = modifier.getParameterGroup(groupToModify.getId(), configFileName);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
            if (modifierGroup == null) continue;
            multipleGroupsApplier.applyModifier(groupToModify, modifierGroup, modifier.getModifierDescriptor().getEnabledPeriod());
        }

        singleGroupApplier.init(groupToModify);
        for (int i = 0, size = modifiers.size(); i < size; i++) {  //run through the modifiers in reverse order
            // Index size - i - 1 walks backwards: with three modifiers, i = 0, 1, 2 visits indexes
            // 2, 1, 0.
            final ModuleParameterModifier modifier = modifiers.get(modifiers.size() - i - 1);
            if (!isOverwriteParameterValuesModifier(modifierTypes, modifier)) continue;
            if (!modifier.isValid()) {
                log.error("ModuleParameterModifier is not valid and wil be not used :" + modifier);
                continue;
            }
            archiveMetaData.addModifierDescriptor(modifier.getModifierDescriptor());
            PiModelParameterGroup modifierGroup = null;
            try {
                modifierGroup = modifier.getParameterGroup(groupToModify.getId(), configFileName);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
            if (modifierGroup == null) continue;
            singleGroupApplier.applyModifier(groupToModify, modifierGroup, modifier.getModifierDescriptor().getEnabledPeriod());
        }

        // The result starts with the single applier's groups and then gets the multiple applier's
        // groups from index 1 onward; element 0 is never copied. For example, if the multiple
        // applier returns three groups, two are appended.
        PiModelParameterGroups singleGroup = singleGroupApplier.getPiModelParameterGroups();
        PiModelParameterGroups multipleGroups = multipleGroupsApplier.getPiModelParameterGroups();
        for (int i = 1; i < multipleGroups.size(); i++) singleGroup.add(multipleGroups.get(i));

        return singleGroup;
    }

    /**
     * Writing happens under writeLock, and waiting for the lock can be interrupted.
     */
    public void flush() throws DataStoreException {
        writeLock.lockInterruptibly(() -> RunUtils.flush(unsaved, ModuleParameterModifier::getSystemActivityDescriptor, ModuleParameterModifier.clasz, storage::addAll));
    }

    /**
     * Removes each matching modifier from memory and from the unsaved queue, so a pending one is
     * not written by a later flush. All descriptors are then passed to storage, including those
     * that had no modifier in memory.
     */
    void delete(ModifierDescriptor[] descriptors) throws Exception {
        for (final ModifierDescriptor d : descriptors) {
            final ModuleParameterModifier m = get(d);
            if (m != null) {
                set.remove(m);
                unsaved.remove(m);
            }
        }
        storage.delete(descriptors);
    }

    /**
     * The total is this object's shallow size, the set's overhead and each element's own memory
     * size.
     */
    public long getMemorySize() {
        long size = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (ModuleParameterModifier element : set) size += element.getMemorySize();
        return size;
    }

    /**
     * Drops from memory the modifiers whose descriptor is marked deleted, using the iterator's
     * remove while iterating.
     */
    void removedOrphansFromMemory() {
        for (Iterator<ModuleParameterModifier> i = set.iterator(); i.hasNext(); ) {
            if (!i.next().getModifierDescriptor().isDeleted()) continue;
            i.remove();
        }
    }

    /**
     * Passes this collection to the storage check, and any failure is converted to a
     * DataStoreException.
     */
    public boolean validateIndex(final boolean referenceCheck, final boolean checkMissingFiles)
            throws DataStoreException {
        try {
            return storage.validateIndex(systemActivityDescriptors, modifierDescriptors, this, referenceCheck, checkMissingFiles);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
    }
}

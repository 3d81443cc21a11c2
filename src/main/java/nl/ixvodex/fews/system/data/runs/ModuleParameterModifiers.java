/*
 * Keeps an in-memory registry of module parameter modifiers keyed by their ModifierDescriptor. The
 * registry is loaded from a ModuleParameterModifiersStorage and extended by add, create and the
 * createFrom methods. Newly added modifiers wait in an unsaved list until flush writes them to
 * storage. Whenever add, cancel or refresh changes the set, a change event fires on the shared
 * ModifierDescriptors. Queries filter the map by time zero, enablement, visibility, activity,
 * modifier type and config file name, and return results sorted top to bottom. merge overlays the
 * selected modifiers' parameter groups onto an original group.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.castor.pi.types.VersionString;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.PiPeriodCondition;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameter;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroup;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroups;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameters;
import nl.ixvodex.fews.pi.modelparameters.PiModelParametersReader;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;

public class ModuleParameterModifiers implements Iterable<ModuleParameterModifier> {
    private static final Logger log = Logger.getLogger(ModuleParameterModifiers.class);
    private final ModuleParameterModifiersStorage storage;
    private final ModifierDescriptors modifierDescriptors;
    private final SystemActivityDescriptors systemActivityDescriptors;
    /**
     * Stays null only until the constructor's refresh call runs; it is a ConcurrentHashMap, so
     * readers may iterate it while add or cancel change it.
     */
    private ConcurrentMap<ModifierDescriptor, ModuleParameterModifier> map = null; // created by refresh()
    /**
     * Every entry here is also in map; entries leave the list through flush, cancel or clear, and
     * add, flush and cancel touch it only while holding this object's lock.
     */
    private LinkedList<ModuleParameterModifier> unsaved = new LinkedList<>(); // newly added parameter modifiers

    @SuppressWarnings({"ConstantConditions"})
    public ModuleParameterModifiers(ModuleParameterModifiersStorage storage,
                                    ModifierDescriptors modifierDescriptors,
                                    SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException {
        if (storage == null) throw new IllegalArgumentException("storage == null");
        if (modifierDescriptors == null) throw new IllegalArgumentException("modifierDescriptors == null");
        if (systemActivityDescriptors == null) throw new IllegalArgumentException("systemActivityDescriptors == null");
        this.storage = storage;
        this.modifierDescriptors = modifierDescriptors;
        this.systemActivityDescriptors = systemActivityDescriptors;
        // Must run after the fields above are assigned, because refresh reads storage and both
        // descriptor sets and creates map on its first call.
        refresh();
    }

    void refresh() throws DataStoreException {
        ModuleParameterModifier[] modifiers = storage.continueScan(systemActivityDescriptors, modifierDescriptors);
        if (map == null) {
            map = new ConcurrentHashMap<>();
        }
        boolean changed = false;
        for (ModuleParameterModifier modifier : modifiers) {
            // putIfAbsent keeps an instance already in the map, so a modifier that is scanned
            // again or was added locally is not replaced, and only a new descriptor counts as a
            // change.
            ModuleParameterModifier existing = map.putIfAbsent(modifier.getModifierDescriptor(), modifier);
            if (existing == null) {
                changed = true;
            }
        }
        // Fires at most one event per refresh, and none when nothing new came in; for example, a
        // scan of three modifiers of which two are already mapped fires exactly one event.
        if (changed) {
            modifierDescriptors.fireChangeEvent();
        }
    }

    /**
     * Returns the size of the parameter modifier list.
     *
     * @return the size of the parameter modifier list.
     */
    public int size() {
        return map.size();
    }

    /**
     * Iterates over modifilers (does not create a copy of map)
     *
     * @return modifiers
     */
    @Override
    public Iterator<ModuleParameterModifier> iterator() {
        // Iterates the live values view, so concurrent adds or removals do not throw
        // ConcurrentModificationException but may or may not be seen, and Iterator.remove deletes
        // the entry from the map.
        return map.values().iterator();
    }

    /**
     * Retrieves parameter modifier by modifierDescriptor.
     *
     * @param modifierDescriptor parameter modifier
     * @return module parameter modifier with specified id or null
     */
    public ModuleParameterModifier get(ModifierDescriptor modifierDescriptor) {
        return map.get(modifierDescriptor);
    }

    /**
     * Retrieves sorted List of all modifiers for given moduleParameterFileName (the list could be empty).
     */
    public ArrayList<ModuleParameterModifier> get(String moduleParameterFileName) {
        // Integer.MIN_VALUE as time zero switches off the enabled-period test, and with
        // onlyEnabled and onlyVisible false, disabled and invisible modifiers are returned too.
        return getModifiers(Integer.MIN_VALUE, null, moduleParameterFileName, false, false, false, null);
    }


    /**
     * Retrieves sorted List of enabled modifiers for given timeZero, systemActivityDescriptor and moduleInstanceId.
     */
    public ArrayList<ModuleParameterModifier> getEnabled(long timeZero, SystemActivityDescriptor systemActivityDescriptor,
                                                         String moduleInstanceId, boolean noOverlappingEnabledPeriod) {
        // Keeps only enabled and visible modifiers; when noOverlappingEnabledPeriod is set,
        // overlaps are logged at debug level through removeOverlappingModifiers.
        return getModifiers(timeZero, systemActivityDescriptor, moduleInstanceId, true,
                noOverlappingEnabledPeriod, true, null);
    }

    /**
     * Retrieves sorted List of enabled modifiers for given timeZero and moduleInstanceId.
     */
    public ArrayList<ModuleParameterModifier> getEnabled(long timeZero, String moduleInstanceId) {
        return getModifiers(timeZero, null, moduleInstanceId, true, false, true, null);
    }

    /**
     * Retrieves sorted List of enabled modifiers for given timeZero, moduleInstanceId and modifierType.
     */
    public ArrayList<ModuleParameterModifier> getEnabled(long timeZero, String moduleInstanceId, ArrayList<String> enabledModifiers) {
        return getModifiers(timeZero, null, moduleInstanceId, true, false, true, enabledModifiers);
    }

    public ArrayList<ModuleParameterModifier> getEnabled(String moduleInstanceId, ArrayList<String> enabledModifiers) {
        // Same filters as getEnabled but without any enabled-period test, because of the
        // Integer.MIN_VALUE time zero.
        return getModifiers(Integer.MIN_VALUE, null, moduleInstanceId, true, false, true, enabledModifiers);
    }

    public ArrayList<ModuleParameterModifier> get(long timeZero, ModuleInstanceDescriptors moduleInstanceList) {
        ArrayList<ModuleParameterModifier> paramModifiers = new ArrayList<>();

        int n = moduleInstanceList.size();
        for (int i = 0; i < n; i++) {
            ModuleInstanceDescriptor descriptor = moduleInstanceList.get(i);
            // Unlike getEnabled, this includes disabled and invisible modifiers; the result is a
            // concatenation per module instance, so each part is sorted but the whole list is not.
            ArrayList<ModuleParameterModifier> list = getModifiers(timeZero, null, descriptor.getId(), false, false, false, null);
            if (list.size() >= 1) {
                paramModifiers.addAll(list);
            }
        }
        return paramModifiers;
    }

    private ArrayList<ModuleParameterModifier> getModifiers(long timeZero, SystemActivityDescriptor systemActivityDescriptor,
                                                            String moduleParameterFileName, boolean onlyEnabled,
                                                            boolean notOverlapping, boolean onlyVisible, ArrayList<String> enabledModifiers) {
        if (moduleParameterFileName == null) throw new IllegalArgumentException("moduleParameterFileName == null");
        ArrayList<ModuleParameterModifier> list = new ArrayList<>();

        for (ModuleParameterModifier modifier : map.values()) {
            // A null or empty type list disables this filter; with ["A"], a modifier whose
            // descriptor has type "B" is skipped.
            if (enabledModifiers != null && !enabledModifiers.isEmpty() && !enabledModifiers.contains(modifier.getModifierDescriptor().getModType())) {
                continue;
            }
            ModifierDescriptor descriptor = modifier.getModifierDescriptor();
            // Because && binds tighter than ||, a modifier is skipped when any one of these holds:
            // a real time zero falls outside a period that is not the ANY_TIME instance (compared
            // by identity), it is disabled while only enabled ones are wanted, it is invisible
            // while only visible ones are wanted, or its activity differs from a given activity.
            if (timeZero != Integer.MIN_VALUE &&
                    descriptor.getEnabledPeriod() != Period.ANY_TIME && !descriptor.getEnabledPeriod().contains(timeZero)
                    || onlyEnabled && !descriptor.isEnabled()
                    || onlyVisible && !descriptor.isVisible()
                    || systemActivityDescriptor != null &&
                    !systemActivityDescriptor.equals(descriptor.getSystemActivityDescriptor())) continue;
            String[] configFileNames = modifier.getConfigFileNames();
            // The modifier is added once for each config file name equal to the requested name, so
            // a name listed twice in one modifier yields that modifier twice.
            for (int i = 0; i < configFileNames.length; i++) {
                if (moduleParameterFileName.equals(configFileNames[i])) {
                    list.add(modifier);
                }
            }
        }
        // An empty result returns right away, without sorting or copying.
        if (list.size() < 1) {
            return list;
        }

        // sort modifiers from top to bottom
        ModuleParameterModifier[] array = list.toArray(new ModuleParameterModifier[list.size()]);
        // The order produced here is the order in which merge appends modified groups after the
        // original one.
        Arrays.sort(array, ModuleParameterModifier.TOP_TO_BOTTOM_COMPARATOR);

        // Both branches return a new ArrayList in the sorted order, so callers never share a list
        // with this object.
        if (notOverlapping) {
            //logs overlapping modifiers, but keeps them in the list
            list = removeOverlappingModifiers(array);
        } else {
            //keeps all modifiers irrespectively of overlapping periods
            list = new ArrayList<>();
            for (int i = 0; i < array.length; i++) {
                list.add(array[i]);
            }
        }
        return list;
    }

    //valid only for sorted array of ModuleParameterModifier
    private static ArrayList<ModuleParameterModifier> removeOverlappingModifiers(ModuleParameterModifier[] modifiers) {
        ArrayList<ModuleParameterModifier> list = new ArrayList<ModuleParameterModifier>();
        boolean add = true;

        int n = modifiers.length;
        // Each modifier is compared with every modifier kept before it, and each overlapping pair
        // is logged at debug level; since add is true on every path, every input modifier is
        // returned in input order, e.g. periods [0,10] and [5,15] give one debug line and both
        // modifiers.
        for (int i = 0; i < n; i++) {
            ModuleParameterModifier mod = modifiers[i];
            Period period = modifiers[i].getModifierDescriptor().getEnabledPeriod();
            int m = list.size();
            for (int j = 0; j < m; j++) {
                ModuleParameterModifier availableMod = list.get(j);
                Period availablePeriod = availableMod.getModifierDescriptor().getEnabledPeriod();

                if (availablePeriod.isOverlap(period)) {
                    log.debug("Modifiers have overlapping enabled periods, adding anyway: \n"
                            + availableMod + "   enabled period " + availablePeriod + "   creation time "
                            + new Date(availableMod.getModifierDescriptor().getCreationTime())
                            + '\n' + mod + "   enabled period " + period
                            + "   creation time " + new Date(mod.getModifierDescriptor().getCreationTime()));
                    add = true;
                }
            }
            if (add) {
                list.add(mod);
            }
        }
        return list;
    }


    /**
     * Synchronized with flush and cancel so that map and unsaved change together; rejects a null
     * or NONE descriptor and null file names with IllegalArgumentException.
     */
    public synchronized ModuleParameterModifier add(ModifierDescriptor modifierDescriptor, String[] configFileNames, String xmlText) {
        if (modifierDescriptor == null) throw new IllegalArgumentException("modifierDescriptor == null");
        if (modifierDescriptor == ModifierDescriptor.NONE)
            throw new IllegalArgumentException("modifierDescriptor == ModifierDescriptor.NONE");
        if (configFileNames == null) throw new IllegalArgumentException("moduleInstanceId == null");
        ModuleParameterModifier res = new ModuleParameterModifier(modifierDescriptor, configFileNames, xmlText);
        // putIfAbsent checks and inserts in one atomic step; on a duplicate descriptor the
        // existing modifier stays mapped and nothing is queued.
        ModuleParameterModifier existing = map.putIfAbsent(modifierDescriptor, res);
        if (existing != null) {
            throw new IllegalArgumentException("Module parameter modifier already exist for specified descriptor " +
                    modifierDescriptor);
        }
        // Queued here so that the next flush writes it to storage.
        unsaved.add(res);
        modifierDescriptors.fireChangeEvent();
        return res;
    }

    public List<ModuleParameterModifier> create(long time0, SystemActivityDescriptor systemActivityDescriptor,
                                                String[] configFileNames, PiModelParameterGroups modelParameterGroups,
                                                String modType) throws IOException {
        if (systemActivityDescriptor == null)
            throw new IllegalArgumentException("systemActivityDescriptor == null");
        if (configFileNames == null) throw new IllegalArgumentException("moduleInstanceId == null");
        if (modelParameterGroups == null) throw new IllegalArgumentException("modelParameterGroups == null");
        if (modType == null) throw new IllegalArgumentException("modType == null");

        // Default enabled period for groups without their own period: 240 h is 864,000,000 ms, so
        // time0 = 0 gives [0, 864000000].
        Period defaultValidPeriod = new Period(time0, time0 + 240L * 60L * 60L * 1000L);
        List<ModuleParameterModifier> list = new ArrayList<>(modelParameterGroups.size());
        int n = modelParameterGroups.size();
        // Each parameter group becomes its own modifier with its own new descriptor, so n groups
        // give n modifiers in group order.
        for (int i = 0; i < n; i++) {
            PiModelParameterGroup group = modelParameterGroups.get(i);
            // Wraps the single group in its own VALUE_3 groups document, so the stored XML text
            // holds only that group.
            PiModelParameterGroups groups = new PiModelParameterGroups(VersionString.VALUE_3);
            groups.add(group);
            String xmlText = PiCastorUtils.getXmlText(groups.getCastorObject(), "parameters", "pi_modelparameters.xsd");

            // The descriptor starts out invisible, so visible-only queries skip the new modifier
            // until setVisible(true) runs below.
            ModifierDescriptor modifierDescriptor = modifierDescriptors.addCancelableInvisible(systemActivityDescriptor, modType);
            // Needs at least one config file name, or indexing throws
            // ArrayIndexOutOfBoundsException; this name and description are replaced by the
            // group's own once the modifier is added.
            modifierDescriptor.setName(configFileNames[0]);
            modifierDescriptor.setDescription(configFileNames[0]);
            modifierDescriptor.setUserId(System.getProperty("user.name"));
            // Throws IllegalArgumentException if the descriptor is already mapped; that ends the
            // loop, and modifiers from earlier groups remain added.
            ModuleParameterModifier modifier = add(modifierDescriptor, configFileNames, xmlText);

            ModifierDescriptor descriptor = modifier.getModifierDescriptor();
            descriptor.setName(group.getName());
            descriptor.setDescription(group.getDescription());
            descriptor.setEnabled(true);
            // The group's own valid period wins when it is a real period; otherwise the ten-day
            // default from time0 applies.
            if (group.getValidPeriod().isPeriod()) {
                descriptor.setEnabledPeriod(group.getValidPeriod().getPeriod());
            } else {
                descriptor.setEnabledPeriod(defaultValidPeriod);
            }
            descriptor.setVisible(true);

            list.add(modifier);
        }
        return list;
    }

    /**
     * Uses put rather than putIfAbsent, so a modifier whose descriptor is already mapped replaces
     * the mapped one; the assert checks this only when the JVM runs with assertions enabled.
     */
    public synchronized void add(ModuleParameterModifier modifier) throws DataStoreException {
        if (modifier == null) throw new IllegalArgumentException("modifier == null");
        if (modifier == ModuleParameterModifier.NONE)
            throw new IllegalArgumentException("modifier == ModuleParameterModifier.NONE");

        ModuleParameterModifier existing = map.put(modifier.getModifierDescriptor(), modifier);
        assert existing == null;
        unsaved.add(modifier);
        modifierDescriptors.fireChangeEvent();
    }

    /**
     * Merges the original parameter groups with those in Modifiers.
     */
    public PiModelParameterGroups merge(long timeZero, String moduleInstanceId,
                                        PiModelParameterGroup originalGroup) {
        // Uses no activity filter and asks for overlap logging among the enabled modifiers.
        return merge(timeZero, null, moduleInstanceId, originalGroup, true);
    }

    /**
     * Merges the original parameter groups/parameters with those in Modifiers.
     */
    public PiModelParameterGroups merge(long timeZero, SystemActivityDescriptor systemActivityDescriptor, String moduleInstanceId,
                                        PiModelParameterGroup originalGroup, boolean noOverlappingEnabledPeriod) {
        // Index 0 of the result is always the original group, followed by at most one modified
        // group per enabled modifier, in top-to-bottom order.
        PiModelParameterGroups groups = new PiModelParameterGroups(VersionString.VALUE_3);
        groups.add(originalGroup);
        ArrayList<ModuleParameterModifier> enabledModifiersList = getEnabled(timeZero, systemActivityDescriptor, moduleInstanceId, noOverlappingEnabledPeriod);

        int n = enabledModifiersList.size();
        for (int i = 0; i < n; i++) {
            ModuleParameterModifier modifier = enabledModifiersList.get(i);

            // An invalid modifier is logged as an error and left out, and the loop goes on with
            // the next one.
            if (!modifier.isValid()) {
                log.error("ModuleParameterModifier is not valid and wil be not used :" + modifier);
                continue;
            }
            PiModelParameterGroup modifiedGroup = null;
            // A read failure is logged and treated like a modifier that has no group with the
            // original's id: both are skipped.
            try {
                modifiedGroup = modifier.getParameterGroup(originalGroup.getId());
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
            if (modifiedGroup == null) {
                continue;
            }
            PiModelParameters parameters = mergeParameters(originalGroup, modifiedGroup);
            // Builds a copy of the modified group carrying the merged parameters; name and
            // location are forced back to the original's, and the modified flag marks it as
            // overridden.
            PiModelParameterGroup group = modifiedGroup.createCopyNewParameters(parameters);
            group.setName(originalGroup.getName());
            group.setLocationId(originalGroup.getLocationId());
            group.setModified(true);
            Period enabledPeriod = modifier.getModifierDescriptor().getEnabledPeriod();
            PiPeriodCondition validPeriod;
            // ANY_TIME is recognised by identity and maps to ANY_PERIOD; any other period is
            // wrapped in a new condition.
            if (enabledPeriod == Period.ANY_TIME) {
                validPeriod = PiPeriodCondition.ANY_PERIOD;
            } else {
                validPeriod = new PiPeriodCondition(enabledPeriod);
            }
            group.setValidPeriod(validPeriod);
            groups.add(group);
        }
        return groups;
    }

    /**
     * Yields exactly one parameter per original parameter, in original order, and drops parameters
     * that exist only in the modified group; for example, original p1 and p2 with modified p2 give
     * a copy of p1 moved into the modified group, followed by the modified p2.
     */
    private PiModelParameters mergeParameters(PiModelParameterGroup originalGroup, PiModelParameterGroup modifiedGroup) {
        PiModelParameters originalParameters = originalGroup.getParameters();
        PiModelParameters modifiedParameters = modifiedGroup.getParameters();
        PiModelParameters parameters = new PiModelParameters();
        int m = originalParameters.size();
        for (int j = 0; j < m; j++) {
            PiModelParameter origParam = originalParameters.get(j);
            // Modified parameters are looked up by the pair (parameter id, modified group id).
            CompoundKey<String, String> key = new CompoundKey(origParam.getId(), modifiedGroup.getId());
            if (modifiedParameters.containsKey(key)) {
                parameters.add(modifiedParameters.get(key));
            } else {
                parameters.add(origParam.createCopyNewGroup(modifiedGroup));
            }
        }
        return parameters;
    }

    /**
     * Synchronized with both add methods and cancel, so no modifier can be queued or cancelled
     * while the unsaved list is drained.
     */
    public synchronized void flush() throws DataStoreException {
        if (unsaved.isEmpty()) return;

        ModuleParameterModifier[] array = null;
        int j = 0;
        Iterator<ModuleParameterModifier> i = unsaved.iterator();
        while (i.hasNext()) {
            ModuleParameterModifier parameterModifier = i.next();
            // Modifiers whose descriptor reports isChanged() are skipped and stay in unsaved for a
            // later flush.
            if (parameterModifier.getModifierDescriptor().isChanged()) continue;
            // The array is sized lazily to the whole unsaved list and trimmed to the count j
            // afterwards; for example, three unsaved with one changed gives an array of 3 trimmed
            // to 2.
            if (array == null) array = new ModuleParameterModifier[unsaved.size()];
            array[j++] = parameterModifier;
            // Entries leave unsaved before storage.addAll runs, so if it throws, they are no
            // longer queued.
            i.remove();
        }
        // When every unsaved modifier has a changed descriptor, nothing is written.
        if (array == null) return;
        array = ObjectArrayUtils.resize(array, j);
        storage.addAll(array);
    }

    public void clear() {
        // Fires no change event and writes nothing, so modifiers that have not been flushed are
        // gone from memory.
        map.clear();
        unsaved.clear();
    }

    public void removeExpired(long currentTime) {
        // Passes the live values view, so whatever CollectionUtils removes through it also leaves
        // the map; unsaved is not touched.
        CollectionUtils.removeExpired(map.values(), currentTime);
    }

    /**
     * Reports every failure through the log instead of throwing: a missing file, an unreadable
     * file, a file without groups or a failure in create each stop the import.
     */
    public void createFromFile(long time0, SystemActivityDescriptor systemActivityDescriptor, String[] moduleInstanceIds,
                               File importFile, String modType) {
        if (!importFile.exists()) {
            log.error("Import file does not exist - " + importFile);
            return;
        }
        log.info("Import of parameter modifiers for moduleInstanceId " + Arrays.toString(moduleInstanceIds) +
                " from file " + importFile.getAbsolutePath() + " started.");

        PiModelParametersReader reader;
        try {
            reader = new PiModelParametersReader(importFile);
        } catch (IOException e) {
            log.error("Can not read pi_model parameter file:" + importFile.getAbsolutePath(), e);
            return;
        }

        PiModelParameterGroups paramGroups = reader.getModelParameterGroups();
        if (paramGroups.size() < 1) {
            log.error(importFile.getAbsolutePath() + " does not contain any parameters");
            return;
        }
        try {
            // The module instance ids are passed on as the config file names under which each
            // created modifier is registered.
            create(time0, systemActivityDescriptor, moduleInstanceIds, paramGroups, modType);
        } catch (IOException e) {
            log.error("Can not create ModuleParameterModifiers from parameter groups specified in the file " +
                    importFile.getAbsolutePath(), e);
            return;
        }
        log.info("Import of parameter modifiers for moduleInstanceId " + Arrays.toString(moduleInstanceIds) +
                " from file " + importFile.getAbsolutePath() + " finished.");
    }

    public void createFromXmlText(SystemActivityDescriptor systemActivityDescriptor, String[] configFileNames,
                                  String name, String description, Period enabledPeriod, long validTime,
                                  String xmlText, boolean enable, String modType) throws FewsException {
        if (systemActivityDescriptor == null)
            throw new IllegalArgumentException("systemActivityDescriptor == null");
        // The NONE activity sentinel is rejected here as well as null.
        if (systemActivityDescriptor == SystemActivityDescriptor.NONE)
            throw new IllegalArgumentException("systemActivityDescriptor == null");
        if (configFileNames == null) throw new IllegalArgumentException("configFileNames == null");
        if (xmlText == null) throw new IllegalArgumentException("xmlText == null");
        if (modType == null) throw new IllegalArgumentException("modType == null");

        // The descriptor is invisible while being filled in and added, and becomes visible only
        // after add has put it in the map.
        ModifierDescriptor descriptor = modifierDescriptors.addCancelableInvisible(systemActivityDescriptor, modType);
        descriptor.setName(name);
        descriptor.setUserId(System.getProperty("user.name"));
        descriptor.setDescription(description);
        descriptor.setEnabled(enable);
        descriptor.setEnabledPeriod(enabledPeriod);
        descriptor.setValidTime(validTime);
        add(descriptor, configFileNames, xmlText);
        descriptor.setVisible(true);
        // A second event after the one add fires, so listeners also see the visibility change.
        modifierDescriptors.fireChangeEvent();
    }

    public void createFromXmlText(ModifierDescriptor descriptor, String[] configFileNames, String xmlText) {
        // Does no checks of its own; add rejects a null or NONE descriptor, null file names and an
        // already mapped descriptor.
        add(descriptor, configFileNames, xmlText);
        descriptor.setVisible(true);
        modifierDescriptors.fireChangeEvent();
    }

    public synchronized void cancel(ModifierDescriptor modifierDescriptor) {
        // Only descriptors never saved can be cancelled; a saved one throws
        // IllegalArgumentException, and a null descriptor throws NullPointerException here.
        if (modifierDescriptor.isEverSaved())
            throw new IllegalArgumentException("moduleParameterModifier.getModifierDescriptor().isInDatabase()");
        ModuleParameterModifier modifier = map.remove(modifierDescriptor);
        if (modifier != null) unsaved.remove(modifier);
        // The event fires only when a modifier was actually removed, so cancelling an unknown
        // descriptor changes nothing.
        if (modifier != null) modifierDescriptors.fireChangeEvent();
    }
}

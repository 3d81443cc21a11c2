/*
 * Turns edited chart series into stored time series modifiers. addTimeSeriesModifiers checks the
 * modifier type's default modifier, then addValuesTimeSeriesModifier reads the stored version of
 * each edited series, compares the two to find changed periods, registers one descriptor per
 * period and writes the edited values through a time series view. When exactly one series set and
 * one period are involved, the work goes to addAndMergeSingleTimeSeriesModifier instead. If the
 * type asks for merging, that method folds the new values together with earlier time/value
 * modifiers of the same type into one descriptor spanning all their periods, then deletes the old
 * descriptors. Static helpers also read arrays for a view period and narrow a header's time series
 * set to a single series.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

import org.apache.log4j.Logger;

/**
 * Holds static methods only; the private constructor prevents instances.
 */
public final class ModifiersCreationUtil {
    private static final Logger log = Logger.getLogger(ModifiersCreationUtil.class.getName());
    /**
     * Shared empty array used as the starting value of the changed periods. If no series gets
     * compared, the list stays at zero periods and no modifier is created.
     */
    public static final Period[] PERIODS = new Period[0];

    private ModifiersCreationUtil() {
    }

    /**
     * Resolves the relative view period against valueTime and delegates to the overload that takes
     * an absolute Period.
     */
    public static TimeSeriesArrays getTimeSeriesArrays(SystemActivityDescriptor systemActivityDescriptor, DataStore dataStore, RegionConfig regionConfig, long valueTime, RelativePeriod relativeViewPeriod,
                                                       TimeSeriesSets timeSeriesSets, boolean modifiersVisible, boolean displayUnitsUsed) throws DataStoreException {
        return getTimeSeriesArrays(systemActivityDescriptor, dataStore, regionConfig, valueTime, timeSeriesSets, modifiersVisible, displayUnitsUsed, relativeViewPeriod.getPeriod(valueTime));
    }

    /**
     * Builds a view at valueTime in which the given period always replaces any configured view
     * period. Thresholds, validation limits and irregular time step extension are switched on, and
     * modifiers are shown only if requested. It then reads every series of the sets once.
     */
    public static TimeSeriesArrays getTimeSeriesArrays(SystemActivityDescriptor systemActivityDescriptor, DataStore dataStore, RegionConfig regionConfig, long valueTime,
                                                       TimeSeriesSets timeSeriesSets, boolean modifiersVisible, boolean displayUnitsUsed, Period viewPeriod) throws DataStoreException {
        TimeSeriesView view = dataStore.createTimeSeriesView(systemActivityDescriptor, regionConfig, valueTime);
        view.setOverrulingViewPeriod(viewPeriod);
        view.setOverruleViewPeriodAlways(true);
        view.setThresholdsVisible(true);
        view.setDisplayUnitsUsed(displayUnitsUsed);
        view.setExtendIrregularTimeStepPeriod(true);
        view.setModifiersVisible(modifiersVisible);
        view.setExtremeValuesValidationLimitsVisible(true);

        FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(timeSeriesSets);
        // Without this, sets that resolve to the same series would yield the same array twice, and
        // callers that check the size or take element 0 would see the extra array.
        headers.removeDuplicateTimeSeries();
        return view.read(headers);
    }

    /**
     * Returns true only when the descriptor's mod type resolves to a TimeSeriesModifierType
     * configured to merge uncommitted modifiers. Any other modifier type returns false.
     */
    public static boolean mergeTimeSeriesModifiers(ModifierTypes modifierTypes, ModifierDescriptor modifierDescriptor) {
        ModifierType modificationType = modifierTypes.getModifierType(modifierDescriptor.getModType());
        if (!(modificationType instanceof TimeSeriesModifierType))
            return false;
        return ((TimeSeriesModifierType) modificationType).isMergeUnCommittedModifiers();
    }

    /**
     * Writes the freshly added descriptor's values to one time series set, merging them with
     * matching earlier modifiers when the type requests it. Returns the descriptor holding the
     * values afterwards: the fresh one when no merge happened, or a new merged one. Returns null
     * when a write fails or a DataStoreException occurs.
     */
    public static ModifierDescriptor addAndMergeSingleTimeSeriesModifier(ModifierDescriptor freshlyAddedModifier, TimeSeriesModifier timeValueTimeSeriesModifier, TimeSeriesSet singleTimeSeriesSet,
                                                                         DataStore dataStore, RegionConfig regionConfig, boolean displayUnitsUsed) {
        try {
            if (!mergeTimeSeriesModifiers(regionConfig.getModifierTypes(), freshlyAddedModifier)) {
                addTimeSeriesModifier(freshlyAddedModifier, timeValueTimeSeriesModifier, new TimeSeriesSets(singleTimeSeriesSet),
                        dataStore, regionConfig, displayUnitsUsed);
                return freshlyAddedModifier;
            }

            Period changedPeriod = timeValueTimeSeriesModifier.getPeriod();
            // Candidates are filtered by mod type and modifier kind, not by time, so every
            // matching descriptor on this set widens the merged period.
            Set<ModifierDescriptor> overlappingModifierDescriptors = getModifierDescriptors(freshlyAddedModifier, singleTimeSeriesSet, dataStore, regionConfig);
            if (overlappingModifierDescriptors.isEmpty()) {
                addTimeSeriesModifier(freshlyAddedModifier, timeValueTimeSeriesModifier, new TimeSeriesSets(singleTimeSeriesSet),
                        dataStore, regionConfig, displayUnitsUsed);
                return freshlyAddedModifier;
            }

            // Example: a changed period of 10:00–12:00 with existing modifiers at 08:00–09:00 and
            // 11:00–14:00 gives 08:00–14:00.
            Period expandedPeriod = getPeriod(changedPeriod, overlappingModifierDescriptors);

            // Read with modifiers visible, so the array already contains the existing modifiers'
            // values across the whole expanded period; the new values are then applied on top.
            TimeSeriesArrays timeSeriesArrays = getTimeSeriesArrays(freshlyAddedModifier.getSystemActivityDescriptor(), dataStore, regionConfig, expandedPeriod.getStartTime(),
                    new TimeSeriesSets(singleTimeSeriesSet), true, displayUnitsUsed, expandedPeriod);

            // One set is expected to resolve to one series after duplicate removal. More than one
            // raises an unchecked exception, which the DataStoreException catch below does not
            // handle.
            if (timeSeriesArrays.size() > 1)
                throw new RuntimeException("too many time series found!");

            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
            // Overwrites the read values in place with the new modifier's values. The same array
            // then becomes the value source of the merged modifier.
            timeValueTimeSeriesModifier.applyTo(timeSeriesArray, expandedPeriod, expandedPeriod.getEndTime());

            // The merged descriptor is registered and its values are written by the
            // addTimeSeriesModifier call below before the old ones are deleted.
            final ModifierDescriptor mergedModifier = getNewDescriptor(freshlyAddedModifier, dataStore, expandedPeriod);
            // Wraps the whole expanded-period array, so the merged modifier carries both the older
            // values and the new ones.
            final TimeValueTimeSeriesModifier mergedModifications = new TimeValueTimeSeriesModifier(timeSeriesArray);

            ModifierDescriptor[] modifierDescriptors = overlappingModifierDescriptors.toArray(new ModifierDescriptor[overlappingModifierDescriptors.size()]);
            // On a failed write this returns null before anything is deleted, so the older
            // modifiers and the fresh one are kept.
            if (!addTimeSeriesModifier(mergedModifier, mergedModifications, new TimeSeriesSets(singleTimeSeriesSet), dataStore, regionConfig, displayUnitsUsed))
                return null;
            ModifiersUtil.deleteModifiers(modifierDescriptors, dataStore, false);
            // The fresh descriptor is removed too, since its values now live in the merged
            // descriptor.
            ModifiersUtil.deleteModifiers(new ModifierDescriptor[]{freshlyAddedModifier}, dataStore, false);

            return mergedModifier;
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Copies the descriptor and widens its enabled period. The copy is registered under the
     * original's system activity, synch level and expiry time, and the method returns whatever the
     * store's add returns, not the local copy.
     */
    private static ModifierDescriptor getNewDescriptor(ModifierDescriptor modifierDescriptor, DataStore dataStore, Period expandedPeriod) throws DataStoreException {
        ModifierDescriptor mergedModifier = new ModifierDescriptor(modifierDescriptor);
        mergedModifier.setEnabledPeriod(expandedPeriod);
        return dataStore.getRuns().getModifierDescriptors().add(
                modifierDescriptor.getSystemActivityDescriptor(),
                modifierDescriptor.getSynchLevel(),
                mergedModifier,
                modifierDescriptor.getExpiryTime()
        );
    }

    /**
     * Returns the smallest start and the largest end across the changed period and each
     * descriptor's enabled period. With an empty set, the result has the changed period's own
     * bounds.
     */
    private static Period getPeriod(Period changedPeriod, Set<ModifierDescriptor> overlappingModifierDescriptors) {
        long start = changedPeriod.getStartTime();
        long end = changedPeriod.getEndTime();
        for (ModifierDescriptor modifierDescriptor : overlappingModifierDescriptors) {
            start = start > modifierDescriptor.getEnabledPeriod().getStartTime() ? modifierDescriptor.getEnabledPeriod().getStartTime() : start;
            end = end < modifierDescriptor.getEnabledPeriod().getEndTime() ? modifierDescriptor.getEnabledPeriod().getEndTime() : end;
        }
        return new Period(start, end);
    }

    /**
     * Collects descriptors that have modifiers on this set. It keeps only those with the same mod
     * type, a synch level other than 5, and exactly one modifier, which must be a
     * TimeValueTimeSeriesModifier. A descriptor with zero modifiers never enters the inner loop,
     * so it is not added.
     */
    private static Set<ModifierDescriptor> getModifierDescriptors(ModifierDescriptor modifierDescriptor, TimeSeriesSet timeSeriesSet, DataStore dataStore, RegionConfig regionConfig) throws DataStoreException {

        // Uses the same fixed view time as addTimeSeriesModifier.
        TimeSeriesView view = dataStore.createTimeSeriesView(modifierDescriptor.getSystemActivityDescriptor(), regionConfig, DateUtils.YEAR1000);

        Set<ModifierDescriptor> overlappingModifiers = new HashSet<ModifierDescriptor>();
        MultiHashMap multiHashMap = view.getTimeSeriesModifiers(new TimeSeriesSets(timeSeriesSet));
        // The raw MultiHashMap keys are cast unchecked to descriptors; the values are Box objects
        // whose first object is the modifier.
        for (ModifierDescriptor multiHashMapModifierDescriptor : (Set<ModifierDescriptor>) (Set) multiHashMap.keySet()) {
            if (!multiHashMapModifierDescriptor.getModType().equals(modifierDescriptor.getModType()))
                continue;
            if (multiHashMapModifierDescriptor.getSynchLevel() == 5)
                continue;
            Collection<Box> timeSeriesModifiers = multiHashMap.values(multiHashMapModifierDescriptor);
            // Descriptors with several modifiers on this set are left out; only one time/value
            // modifier per descriptor takes part in a merge.
            if (timeSeriesModifiers.size() > 1)
                continue;
            for (Box timeSeriesModifierBox : timeSeriesModifiers) {
                if (!(timeSeriesModifierBox.getObject1() instanceof TimeValueTimeSeriesModifier))
                    continue;
                overlappingModifiers.add(multiHashMapModifierDescriptor);
            }
        }
        return overlappingModifiers;
    }

    /**
     * Adds the modifier for the descriptor to the given sets through a view, then flushes the
     * run's time series blobs. A DataStoreException is logged and reported as false instead of
     * being thrown.
     */
    public static boolean addTimeSeriesModifier(ModifierDescriptor modifierDescriptor, TimeSeriesModifier timeSeriesModifier, TimeSeriesSets timeSeriesSets, DataStore dataStore, RegionConfig regionConfig, boolean displayUnitsUsed) {
        TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
        try {
            TimeSeriesView view = dataStore.createTimeSeriesView(modifierDescriptor.getSystemActivityDescriptor(), regionConfig, DateUtils.YEAR1000);
            view.setDisplayUnitsUsed(displayUnitsUsed);
            view.addModifier(modifierDescriptor, timeSeriesSets, timeSeriesModifier);
            timeSeriesBlobs.flush();
            return true;
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns false when there are no arrays or the default modifier kind is not supported. Throws
     * IllegalStateException when the type's default is not a TimeSeriesModifier. Time/value and
     * transformation kinds go to addValuesTimeSeriesModifier.
     */
    public static boolean addTimeSeriesModifiers(ModifierType modifierType, TimeSeriesArrays timeSeriesArrays, SystemActivityDescriptor systemActivityDescriptor, DataStore dataStore, RegionConfig regionConfig, long valueTime, boolean displayUnitsUsed)
            throws DataStoreException {

        if (timeSeriesArrays.size() < 1)
            return false;

        Object defaultModifierObject = modifierType.getDefaultModifier();
        if (defaultModifierObject instanceof TimeSeriesModifier) {
            TimeSeriesModifier defaultModifier = (TimeSeriesModifier) defaultModifierObject;
            if (defaultModifier instanceof TimeValueTimeSeriesModifier || defaultModifier instanceof TransformationTimeSeriesModifier) {
                return addValuesTimeSeriesModifier(systemActivityDescriptor, modifierType, timeSeriesArrays, dataStore, regionConfig, valueTime, displayUnitsUsed);
            } else {
                log.warn("Creating a TimeSeriesModifier in the chart for type " + modifierType.getId() +
                        " and default modifier " + defaultModifier.getClass().getName() + " not supported yet !");
                return false;
            }
        } else {
            throw new IllegalStateException("Programming error : defaultModifierObject should be an instance of TimeSeriesModifier !");
        }
    }

    /**
     * Works in two passes. The first narrows each edited array to a single-series set for its own
     * view period, reads the stored series once per new set and computes the changed periods. The
     * second creates one descriptor per period, skipping NEVER periods, and writes the edited
     * values clipped to that period. Returns false if any series could not be resolved, found or
     * written.
     */
    private static boolean addValuesTimeSeriesModifier(SystemActivityDescriptor systemActivityDescriptor, ModifierType modifierType, TimeSeriesArrays timeSeriesArrays, DataStore dataStore, RegionConfig regionConfig, long valueTime, boolean displayUnitsUsed)
            throws DataStoreException {

        boolean result = true; // no errors
        // Reassigned for each newly seen set, so the second pass uses the periods computed for the
        // last compared set for all sets.
        Period[] periods = PERIODS;

        // Keyed by the narrowed set. If two arrays resolve to the same set, the later array
        // replaces the earlier one as the value, but the stored series is read only once.
        HashMap<TimeSeriesSet, TimeSeriesArray> originalTimeSeriesSetArrayMap = new HashMap<TimeSeriesSet, TimeSeriesArray>(timeSeriesArrays.size());

        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            final TimeSeriesHeader header = timeSeriesArray.getHeader();
            TimeSeriesSet timeSeriesSet = getUniqueTimeSeriesSet(header);
            if (timeSeriesSet == null) {
                result = false;
            } else {
                // The edited array's own period, made relative to valueTime, so the read covers
                // the same span as the edited data.
                RelativePeriod viewPeriod = timeSeriesArray.getPeriod().toRelativePeriod(valueTime);
                TimeSeriesSet uniqueOriginalTimeSeriesSet = timeSeriesSet.createForRelativeViewPeriod(viewPeriod);

                // put returns null only for a set not seen before, so a repeated set skips the
                // read and the comparison.
                if (originalTimeSeriesSetArrayMap.put(uniqueOriginalTimeSeriesSet, timeSeriesArray) == null) {
                    // new time series set
                    TimeSeriesArrays originalTimeSeriesArrays = getTimeSeriesArrays(systemActivityDescriptor, dataStore, regionConfig, valueTime,
                            viewPeriod, new TimeSeriesSets(uniqueOriginalTimeSeriesSet), true, displayUnitsUsed);
                    if (originalTimeSeriesArrays.size() > 1) {
                        log.warn("More original timeseries found for " + ModifiersUtil.getHeaderInfo(header));
                    }

                    if (originalTimeSeriesArrays.isEmpty()) {
                        log.warn("Can not find any original timeseries for " + ModifiersUtil.getHeaderInfo(header));
                        result = false;
                    } else {
                        final TimeSeriesArray originalTimeSeriesArray = originalTimeSeriesArrays.get(0);
                        // Continuous modifier types get the single period from getChangedPeriod;
                        // other types may get several periods from getChangedPeriods.
                        if (modifierType instanceof TimeSeriesModifierType && ((TimeSeriesModifierType) modifierType).isCreateContinuousModifier()) {
                            periods = new Period[]{TimeSeriesUtils.getChangedPeriod(timeSeriesArray, originalTimeSeriesArray, true)};
                        } else
                            periods = TimeSeriesUtils.getChangedPeriods(timeSeriesArray, originalTimeSeriesArray);
                    }
                }
            }
        }

        // Zero periods means no series was compared or the comparison found no change.
        if (periods.length == 0) {
            for (int i = 0; i < timeSeriesArrays.size(); i++)
                log.warn("Timeseries for  " + ModifiersUtil.getHeaderInfo(timeSeriesArrays.get(i).getHeader()) + " not modified, no modifier created.");
            return false;
        }

        TimeSeriesSets uniqueOriginalTimeSeriesSets = new TimeSeriesSets(originalTimeSeriesSetArrayMap.keySet());
        // One base name for all periods; createNameForModifier derives each descriptor's name from
        // it, the period count and the index.
        String modifierName = ModifiersUtil.createModifierName(uniqueOriginalTimeSeriesSets, modifierType, valueTime);
        for (int iPeriod = 0; iPeriod < periods.length; iPeriod++) {
            // NEVER periods are skipped but still counted in periods.length, which goes into the
            // name.
            if (periods[iPeriod] != Period.NEVER) {
                ModifierDescriptor modifierDescriptor = new ModifierDescriptor(modifierType);
                modifierDescriptor.setName(ModifiersUtil.createNameForModifier(true, false, modifierName, periods.length, iPeriod));

                Period period = periods[iPeriod];
                modifierDescriptor.setEnabledPeriod(period);

                // The valid time for every set is taken from the first array's header only.
                FewsTimeSeriesHeader firstHeader = (FewsTimeSeriesHeader) timeSeriesArrays.get(0).getHeader();
                if (firstHeader.getTimeSeriesType().hasExternalForecastTime()) {
                    long externalForecastValidTime = ((FewsTimeSeriesHeader) firstHeader).getExternalForecastTime();
                    // A Long.MIN_VALUE forecast time falls back to the type's configured valid
                    // time for valueTime.
                    if (externalForecastValidTime == Long.MIN_VALUE)
                        modifierDescriptor.setValidTime(regionConfig.getModifierTypes().getValidTime(modifierType.getId(), valueTime));
                    else
                        modifierDescriptor.setValidTime(externalForecastValidTime);
                } else {
                    // Without a configured valid date, the valid time is set to Long.MAX_VALUE.
                    if (regionConfig.getModifierTypes().hasValidDate(modifierType.getId()))
                        modifierDescriptor.setValidTime(regionConfig.getModifierTypes().getValidTime(modifierType.getId(), valueTime));
                    else
                        modifierDescriptor.setValidTime(Long.MAX_VALUE);
                }

                // With the apply-to button enabled, priority equals the number of distinct sets;
                // for example, three edited series give priority 3.
                if (modifierType.isEnableApplyToButton())
                    modifierDescriptor.setPriority(uniqueOriginalTimeSeriesSets.size());
                else
                    modifierDescriptor.setPriority(1);

                int synchLevel;
                ExtendedDataSource dataSource = dataStore.getDataSource();
                // Level 5 needs a data source that is present and not embedded, plus auto-commit;
                // every other case gets 98.
                if (dataSource != null && !dataSource.getLocal().isEmbedded() && regionConfig.getModifierTypes().isAutoCommit())
                    synchLevel = 5;
                else
                    synchLevel = 98;

                long expiryTime = regionConfig.getModifierTypes().getExpiryTime(modifierDescriptor.getModType());
                // The descriptor is registered before any values are written, and the merge path
                // may later delete it.
                final ModifierDescriptor freshlyAddedModifier = dataStore.getRuns().getModifierDescriptors().
                        add(systemActivityDescriptor, synchLevel, modifierDescriptor, expiryTime);

                // With one set and one period, control passes to the merge path and returns at
                // once, so the commit below is not reached for this descriptor.
                if (originalTimeSeriesSetArrayMap.size() == 1 && periods.length == 1) {
                    Map.Entry<TimeSeriesSet, TimeSeriesArray> entry = originalTimeSeriesSetArrayMap.entrySet().iterator().next();
                    TimeSeriesArray changedTimeSeries = entry.getValue();
                    // Clipping to the changed period means the modifier stores only values inside
                    // it.
                    changedTimeSeries = changedTimeSeries.subArray(period);
                    final TimeValueTimeSeriesModifier changesModifier = new TimeValueTimeSeriesModifier(changedTimeSeries);

                    return addAndMergeSingleTimeSeriesModifier(freshlyAddedModifier, changesModifier, entry.getKey(), dataStore, regionConfig, displayUnitsUsed) != null;
                }

                for (Map.Entry<TimeSeriesSet, TimeSeriesArray> entry : originalTimeSeriesSetArrayMap.entrySet()) {
                    TimeSeriesArray changedTimeSeries = entry.getValue();
                    changedTimeSeries = changedTimeSeries.subArray(period);
                    TimeSeriesModifier changesModifier = new TimeValueTimeSeriesModifier(changedTimeSeries);
                    // A failed write for one set marks the result false, but the remaining sets
                    // are still written and the descriptor is still committed.
                    if (!addTimeSeriesModifier(freshlyAddedModifier, changesModifier, new TimeSeriesSets(entry.getKey()), dataStore, regionConfig, displayUnitsUsed)) {
                        result = false;
                    }
                }

                // commit each added modifier
                ModifiersUtil.commitModifiers(new ModifierDescriptor[]{freshlyAddedModifier}, dataStore, regionConfig, true);
            }
        }
        return result;
    }

    /**
     * Logs a warning and returns null for headers that are not FewsTimeSeriesHeader.
     */
    public static TimeSeriesSet getUniqueTimeSeriesSet(TimeSeriesHeader header) {
        if (!isFewsTimeSeriesHeader(header))
            return null;

        return getUniqueTimeSeriesSet((FewsTimeSeriesHeader) header);
    }

    private static boolean isFewsTimeSeriesHeader(TimeSeriesHeader header) {
        if (header instanceof FewsTimeSeriesHeader)
            return true;

        log.warn("Cannot create timeseries modifier for " + ModifiersUtil.getHeaderInfo(header) +
                " timeseries header is not an instance of FewsTimeSeriesHeader !");
        return false;
    }

    /**
     * Narrows the header's set until it names one series. The set is reduced to the header's
     * module instance when it lists several, to its original location when it lists several, and
     * to its ensemble member when it selects an ensemble. Returns null when several module
     * instances are listed but the header has NONE.
     */
    public static TimeSeriesSet getUniqueTimeSeriesSet(FewsTimeSeriesHeader header) {
        TimeSeriesSet uniqueOriginalTimeSeriesSet = header.getTimeSeriesSet();
        if (uniqueOriginalTimeSeriesSet.getModuleInstanceDescriptors().size() > 1) {
            if (header.getModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE)
                return null;
            uniqueOriginalTimeSeriesSet = uniqueOriginalTimeSeriesSet.createForModuleInstance(header.getModuleInstanceDescriptor());
        }

        if (uniqueOriginalTimeSeriesSet.getOriginalLocations().size() > 1)
            uniqueOriginalTimeSeriesSet = uniqueOriginalTimeSeriesSet.createForOriginalLocations(header.getOriginalLocation());

        if (uniqueOriginalTimeSeriesSet.getEnsembleSelection().getEnsembleId() != null) {
            uniqueOriginalTimeSeriesSet = uniqueOriginalTimeSeriesSet.createForEnsembleSelection(header.getEnsembleMember().toSelection());
        }
        return uniqueOriginalTimeSeriesSet;
    }

    /**
     * True when each FEWS-header array maps to a distinct set and location pair. A null selection
     * or a repeated pair gives false, other headers are ignored, and an empty selection gives
     * true.
     */
    public static boolean checkIfSelectionsIsModifiable(TimeSeriesArrays selectedTimeSeries) {
        if (selectedTimeSeries == null)
            return false;
        final Set<TimeSeriesSet> selections = new HashSet<TimeSeriesSet>();


        for (int i = 0, size = selectedTimeSeries.size(); i < size; i++) {
            TimeSeriesHeader timeSeriesHeader = selectedTimeSeries.get(i).getHeader();
            if (timeSeriesHeader instanceof FewsTimeSeriesHeader) {
                FewsTimeSeriesHeader tsh = (FewsTimeSeriesHeader) timeSeriesHeader;
                if (!selections.add(tsh.getTimeSeriesSet().createForLocation(tsh.getLocation())))
                    return false;
            }
        }
        return true;
    }
}

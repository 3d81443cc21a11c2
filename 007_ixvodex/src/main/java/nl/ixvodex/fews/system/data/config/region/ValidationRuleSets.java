/*
 * Loads validation rule sets from every region config file of that type and indexes them by id, by
 * position, and by parameter and location. create unmarshals each file and builds each rule set
 * with its running index. It logs and skips files that fail to parse, duplicate ids and rule sets
 * that fail to build, and returns NONE when there are no files. The constructor builds a
 * parameter/location multimap from the loaded array. getAll and the history-period methods query
 * that multimap twice, once for the series' own location and once under Location.NONE, keeping
 * only rule sets applicable to the header and period.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ValidationRuleSetComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ValidationRuleSets implements CollectionMemorySizeProvider {
    public static final Clasz<ValidationRuleSets> clasz = Clasz.get(ValidationRuleSets.class);
    private static final Logger log = LogManager.getLogger();

    public static final ValidationRuleSets NONE = new ValidationRuleSets();

    /**
     * Accepted rule sets in load order, so position here matches the index each rule set was
     * created with.
     */
    private final ValidationRuleSet[] array;
    private final EntrySet<ValidationRuleSet> map;
    /**
     * Maps parameter plus location to rule sets; keys with Location.NONE hold rule sets registered
     * for all locations of a parameter.
     */
    private final UnmodifiableCompoundKeyMultiMap<Parameter, Location, ValidationRuleSet> parLocMap;

    static ValidationRuleSets create(
            ConfigFileSelection<RegionConfigType> regionConfigFiles,
            AttributeDefs attributeDefs,
            RegionLocations regionLocations,
            LocationSets locationSets,
            RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
            ModuleInstanceSets moduleInstanceSets,
            RegionParameters regionParameters,
            RegionQualifiers regionQualifiers,
            TimeSteps timeSteps,
            FlagSourceColumns flagSourceColumns,
            TimeSeriesSet.Builder timeSeriesSetBuilder
    ) {
        Arguments.require.notNull(regionConfigFiles).notNull(regionLocations).notNull(locationSets)
                .notNull(regionModuleInstanceDescriptors).notNull(regionModuleInstanceDescriptors)
                .notNull(moduleInstanceSets).notNull(regionParameters).notNull(regionQualifiers)
                .notNull(timeSteps);

        ConfigFile[] files = regionConfigFiles.getAll(RegionConfigType.VALIDATION_RULE_SETS);
        if (files.length == 0)
            return ValidationRuleSets.NONE;

        // A rule set enters map and array together and only when it was built and its id was new.
        EntrySet<ValidationRuleSet> map = new EntrySet<>();
        List<ValidationRuleSet> array = new ArrayList<>();
        for (ConfigFile file : files) {
            ValidationRuleSetsComplexType castor;
            try {
                castor = file.unmarshal(ValidationRuleSetsComplexType.class);
            } catch (DataStoreException e) {
                log.error("Config.Error:" + e.getMessage() + "\n" + file, e);
                continue;
            }

            int count = castor.getValidationRuleSetCount();
            for (int i = 0; i < count; i++) {
                ValidationRuleSetComplexType ruleSetCastor = castor.getValidationRuleSet(i);

                try {
                    // map.size() is the index, so indices stay consecutive among accepted rule
                    // sets; if the second of three fails, the third gets index 1.
                    ValidationRuleSet ruleSet = ValidationRuleSet.createFromCastor(ruleSetCastor, attributeDefs,
                            regionLocations.getRelations(), locationSets, regionParameters, regionQualifiers,
                            timeSteps, regionModuleInstanceDescriptors, moduleInstanceSets, regionLocations,
                            flagSourceColumns, timeSeriesSetBuilder, map.size(), file);
                    // extend throws DuplicateException before array.add, so a duplicate id is only
                    // logged and the first definition is kept.
                    map.extend(ruleSet);
                    array.add(ruleSet);
                } catch (DuplicateException e) {
                    ValidationRuleSet existingRuleSet = (ValidationRuleSet) e.getExistingValue();
                    log.error("Duplicate validation rule set id " + existingRuleSet.getId()
                            + "\n" + file + "\n" + existingRuleSet.getConfigFile());
                } catch (Exception e) {
                    log.error("Config.Error: validation rule set id " + ruleSetCastor.getValidationRuleSetId()
                            + " " + ExceptionUtils.getMessage(e) + "\n" + file, e);
                }
            }
        }

        return new ValidationRuleSets(map, ValidationRuleSet.clasz.newArrayFrom(array));
    }

    private ValidationRuleSets(EntrySet<ValidationRuleSet> map, ValidationRuleSet[] array) {
        this.array = array;
        this.map = map;
        this.parLocMap = updateParLocMap(array);
    }

    /**
     * Builds the empty NONE instance with an empty id map and an empty multimap that has no
     * element clasz.
     */
    private ValidationRuleSets() {
        array = ValidationRuleSet.clasz.emptyArray();
        map = new EntrySet<>();
        parLocMap = new UnmodifiableCompoundKeyMultiMap<>(Collections.<CompoundKey, Set<ValidationRuleSet>>emptyMap(), null);
    }

    /**
     * Collects applicable rule sets stored under the header's parameter with its own location,
     * then those stored under Location.NONE. Sorting by index happens only when both lookups added
     * something; otherwise the single list's order is returned as is.
     */
    public ValidationRuleSet[] getAll(FewsTimeSeriesHeader hdr, Period period) {
        UnmodifiableCompoundKeyMultiMap.List<Parameter, Location, ValidationRuleSet> applicableRuleSets1 = parLocMap.getList(hdr.getParameter(), hdr.getLocation());
        UnmodifiableCompoundKeyMultiMap.List<Parameter, Location, ValidationRuleSet> applicableRuleSets2 = parLocMap.getList(hdr.getParameter(), Location.NONE);

        ValidationRuleSet[] runRuleSets = ValidationRuleSet.clasz.emptyArray();
        int count = runRuleSets.length;
        runRuleSets = add(hdr, period, applicableRuleSets1, runRuleSets);
        // count holds the size after the first lookup, and addCount holds how many the second
        // lookup added.
        int addCount = runRuleSets.length - count;
        count += addCount;
        runRuleSets = add(hdr, period, applicableRuleSets2, runRuleSets);
        addCount = runRuleSets.length - count;

        if (count != 0 && addCount != 0) //only sort when both lookups contributed rule sets
            Arrays.sort(runRuleSets, Comparator.comparingInt(ValidationRuleSet::getIndex));
        return runRuleSets;
    }

    /**
     * Appends the rule sets applicable to the header and period and trims the array to the exact
     * count at the end. A null list, meaning no entry for that key, returns the input unchanged.
     */
    private static ValidationRuleSet[] add(FewsTimeSeriesHeader hdr, Period period, UnmodifiableCompoundKeyMultiMap.List<Parameter, Location, ValidationRuleSet> applicableRuleSets, ValidationRuleSet[] runRuleSets) {
        if (applicableRuleSets == null)
            return runRuleSets;
        int count = runRuleSets.length;
        for (int j = 0, applicableRuleSetsSize = applicableRuleSets.size(); j < applicableRuleSetsSize; j++) {
            ValidationRuleSet ruleSet = applicableRuleSets.get(j);
            if (ruleSet.isApplicable(hdr, period)) {
                runRuleSets = ValidationRuleSet.clasz.ensureCapacity(runRuleSets, count + 1);
                runRuleSets[count++] = ruleSet;
            }
        }
        runRuleSets = ValidationRuleSet.clasz.resizeArray(runRuleSets, count);
        return runRuleSets;
    }

    public ValidationRuleSet get(int index) {
        return array[index];
    }

    public int size() {
        return array.length;
    }

    public int getMaxElementsPerBucket() {
        return map.getMaxElementsPerBucket();
    }

    /**
     * Looks up a rule set by its id.
     */
    public ValidationRuleSet getValidationLimits(String id) {
        return map.get(id);
    }

    /**
     * Only scalar or sample series need history; otherwise the result is the larger look-back of
     * the location-specific and the all-location rule sets.
     */
    private long getRequiredHistoryMillis(FewsTimeSeriesHeader hdr, Period period, long runTime) {
        if (!hdr.getTimeSeriesSet().isScalarOrSample())
            return 0;
        Parameter parameter = hdr.getParameter();
        return Math.max(getRequiredHistoryPeriod(hdr, period, runTime, parameter, hdr.getLocation()),
                getRequiredHistoryPeriod(hdr, period, runTime, parameter, Location.NONE));
    }

    /**
     * Largest required history among the rule sets stored under this key that apply to the header
     * and period; 0 when there are none.
     */
    private long getRequiredHistoryPeriod(FewsTimeSeriesHeader hdr, Period period, long runTime, Parameter parameter, Location location) {
        UnmodifiableCompoundKeyMultiMap.List<Parameter, Location, ValidationRuleSet> list = parLocMap.getList(parameter, location);
        if (list == null)
            return 0;
        long maxMillis = 0L;

        for (int j = 0, listSize = list.size(); j < listSize; j++) {
            ValidationRuleSet ruleSet = list.get(j);
            if (ruleSet.isApplicable(hdr, period)) {
                long reqMillis = ruleSet.getRequiredHistoryMillis(parameter, location, runTime);
                assert reqMillis >= 0;
                if (reqMillis > maxMillis)
                    maxMillis = reqMillis;
            }
        }

        return maxMillis;

    }

    /**
     * Turns the look-back into a period ending before startTime and aligned to the series' time
     * step. With an hourly step, start 12:00 and a 3.5 h look-back, 08:30 rounds down to 08:00 and
     * the end is 11:00. Irregular series end one millisecond before startTime. Returns NEVER when
     * no look-back is needed or the range is empty.
     */
    public Period getRequiredHistoryPeriod(FewsTimeSeriesHeader hdr, long startTime, Period outputPeriod) {
        long requiredLookBackMillis = getRequiredHistoryMillis(hdr, outputPeriod, startTime);
        if (requiredLookBackMillis == 0)
            return Period.NEVER;
        TimeStep timeStep = hdr.getTimeStep();
        long historyStartTime = startTime - requiredLookBackMillis;
        if (!timeStep.isValidTime(historyStartTime))  //round down to the nearest valid time
            historyStartTime = timeStep.previousTime(historyStartTime);
        long historyEndTime;
        if (timeStep == IrregularTimeStep.INSTANCE) //history ends just before the start time
            historyEndTime = startTime - 1;
        else
            historyEndTime = timeStep.previousTime(startTime);
        if (historyStartTime > historyEndTime) //no history left
            return Period.NEVER;
        return new Period(historyStartTime, historyEndTime);
    }

    private static UnmodifiableCompoundKeyMultiMap<Parameter, Location, ValidationRuleSet> updateParLocMap(ValidationRuleSet[] runRuleSets) {
        // The capacity lets as many keys as rule sets fit under the default 0.75 load factor.
        final Map<CompoundKey, Set<ValidationRuleSet>> parLocEntries = new HashMap<>(MathUtils.ceil(runRuleSets.length / 0.75));

        for (ValidationRuleSet ruleSet : runRuleSets) {
            int parameterLocationEntryCount = ruleSet.getParameterLocationEntryCount();
            // With very many parameter/location entries, register the rule set once under Location.NONE instead of for every location to save memory.
            final boolean registerAllLocations = parameterLocationEntryCount > 100_000;

            TimeSeriesSets timeSeriesSets = ruleSet.getTimeSeriesSets();
            for (int i = 0, size = timeSeriesSets.size(); i < size; i++) {
                TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
                Parameter parameter = timeSeriesSet.getParameter();
                assert timeSeriesSet.getLocationRelation() == LocationRelation.NONE;

                // Rule sets stored under Location.NONE are found by the all-locations lookups for
                // any location of the parameter. LinkedHashSet keeps rule sets per key in array
                // order and drops repeats.
                if (registerAllLocations)
                    parLocEntries.computeIfAbsent(new CompoundKey(parameter, Location.NONE), k -> new LinkedHashSet<>(1)).add(ruleSet);
                else {
                    // Uses the locations for any time, so each set is registered wherever it might
                    // apply; applicability to a specific header and period is checked at lookup.
                    Locations originalLocations = timeSeriesSet.getOriginalLocations(Period.ANY_TIME);
                    for (int j = 0, size1 = originalLocations.size(); j < size1; j++) {
                        Location location = originalLocations.get(j);
                        parLocEntries.computeIfAbsent(new CompoundKey(parameter, location), k -> new LinkedHashSet<>(1)).add(ruleSet);
                    }
                }
            }
        }

        return new UnmodifiableCompoundKeyMultiMap<>(parLocEntries, ValidationRuleSet.clasz);
    }

    public void createCsvExportColumns(AttributeDefs attributeDefs, long runTime) {
        for (ValidationRuleSet ruleSet : array)
            ruleSet.createCsvExportColumns(attributeDefs, runTime);
    }

    /**
     * Scans all rule sets in load order and ignores the multimap, so a match at any location is
     * found.
     */
    public ValidationRuleSet getFirstApplicable(FewsTimeSeriesHeader hdr, Period period) {
        for (ValidationRuleSet ruleSet : array)
            if (ruleSet.isApplicable(hdr, period))
                return ruleSet;
        return null;
    }

    public long getMemorySize() {
        if (this == NONE)
            return 0;

        // Iterating map counts each rule set once; the multimap adds only its shallow usage.
        long size = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(array) + map.getShallowMemUsage();
        for (ValidationRuleSet ruleSet : map)
            size += ruleSet.getMemorySize();
        size += parLocMap.getShallowMemUsage();
        return size;
    }

    public String toString() {
        if (this == NONE)
            return "NONE";
        return "size=" + size();
    }
}

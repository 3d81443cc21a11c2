/*
 * Loads the region's validation rule sets from config and answers which of them apply to a time
 * series. create unmarshals each config file and builds each rule set, keeping them in an id-keyed
 * map and in an array in load order. The constructor derives parLocMap from that array, mapping a
 * combined parameter/location key to candidate rule sets. getAll and the required-history methods
 * look candidates up by key and filter them with isApplicable, while getFirstApplicable scans the
 * whole array. NONE stands for a region without this config.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ValidationRuleSetComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetsComplexType;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class ValidationRuleSets implements CollectionMemorySizeProvider, None {
    public static final Clasz<ValidationRuleSets> clasz = Clasz.get(ValidationRuleSets.class);
    private static final Logger log = LogManager.getLogger();

    public static final ValidationRuleSets NONE = new ValidationRuleSets();
    private final EntrySet<ValidationRuleSet> map;
    /**
     * Rule sets in load order: position i holds the rule set that was created with index argument
     * i.
     */
    private final ValidationRuleSet[] array;
    /**
     * Candidate rule sets keyed by createKey; Parameter.NONE or Location.NONE can fill one side of
     * a key as a wildcard, and each bucket lists a rule set at most once, in array order.
     */
    private final LongMap<ValidationRuleSet[]> parLocMap;

    /**
     * Returns NONE when no config file of this type is selected. A file that fails to unmarshal is
     * logged and skipped, and so is a single rule set that fails to build, so one bad entry does
     * not stop the rest from loading.
     */
    static ValidationRuleSets create(
        final ConfigFileSelection<Type.Regions> configFileSelection,
        final AttributeDefs attributeDefs,
        final RegionLocations locations,
        final LocationSets locationSets,
        final RegionModuleInstanceDescriptors descriptors,
        final ModuleInstanceSets moduleInstanceSets,
        final RegionParameters parameters,
        final RegionQualifiers qualifiers,
        final TimeSteps timeSteps,
        final FlagSourceColumns flagSourceColumns,
        final TimeSeriesSet.Builder timeSeriesSetBuilder
    ) {
        Arguments.require
        .notNull(configFileSelection)
        .notNull(locations)
        .notNull(locationSets)
        .notNull(descriptors)
        .notNull(descriptors)
        .notNull(moduleInstanceSets)
        .notNull(parameters)
        .notNull(qualifiers)
        .notNull(timeSteps);

        final ConfigFile[] configFiles = configFileSelection.getAll(RegionConfigType.VALIDATION_RULE_SETS);
        if (configFiles.length == 0) return NONE;

        EntrySet<ValidationRuleSet> vrsMap = new EntrySet<>(ValidationRuleSet.clasz);
        ArrayBuilder<ValidationRuleSet> vrsArray = ValidationRuleSet.clasz.newArrayBuilder();
        for (ConfigFile configFile : configFiles) {
            ValidationRuleSetsComplexType validationRuleSetsXml;
            try {
                validationRuleSetsXml = configFile.unmarshal(ValidationRuleSetsComplexType.class);
            } catch (Exception e) {
                log.error(e);
                continue;
            }
            final int num = validationRuleSetsXml.getValidationRuleSetCount();
            for (int i = 0; i < num; i++) {
                ValidationRuleSetComplexType validationRuleSetXml = validationRuleSetsXml.getValidationRuleSet(i);
                try {
                    // vrsMap.size() is passed as the index. The map and the array only grow
                    // together on success, so this index equals the rule set's position in the
                    // array, which getAll relies on when it sorts by getIndex.
                    final ValidationRuleSet vrs = ValidationRuleSet.createFromCastor(
                        validationRuleSetXml,
                        attributeDefs,
                        locations.getRelations(),
                        locationSets,
                        parameters,
                        qualifiers,
                        timeSteps,
                        descriptors,
                        moduleInstanceSets,
                        locations,
                        flagSourceColumns,
                        timeSeriesSetBuilder,
                        vrsMap.size(),
                        configFile);
                    // extend runs before the array add, so if it throws, the array add is skipped
                    // and the array stays in step with the map.
                    vrsMap.extend(vrs);
                    vrsArray.add(vrs);
                } catch (DuplicateException e) {
                    // The exception carries the rule set already registered under this id; both
                    // config files are logged and the new rule set is dropped.
                    ValidationRuleSet existing = (ValidationRuleSet) e.getExistingValue();
                    log.error("Config.Error: Duplicate validation rule set id %s%n%s%n%s",
                        existing.getId(), configFile, existing.getConfigFile());
                } catch (Exception e) {
                    log.error("Config.Error: validation rule set id %s %s%n%s",
                        validationRuleSetXml.getValidationRuleSetId(), e, configFile);
                }
            }
        }
        return new ValidationRuleSets(vrsMap, vrsArray.build());
    }

    private ValidationRuleSets(EntrySet<ValidationRuleSet> map, ValidationRuleSet[] array) {
        this.array = array;
        this.map = map;
        this.parLocMap = updateParLocMap(array);
    }

    @NoneConstructor(ReferencesOtherNones.NO)
    private ValidationRuleSets() {
        this.array =  ValidationRuleSet.clasz.emptyArray();
        this.map = new EntrySet<>(ValidationRuleSet.clasz);
        this.parLocMap = new LongMap<>();
    }

    /**
     * Looks up three buckets: the exact parameter and location, the parameter with Location.NONE,
     * and Parameter.NONE with the location. Each bucket is filtered with isApplicable and appended
     * in that order. Buckets keep array order, so when only one key contributed, the result is
     * already ordered. Otherwise, sorting by getIndex merges the three lists back into load order.
     * Returns an empty array when nothing applies.
     */
    public ValidationRuleSet[] getAll(final FewsTimeSeriesHeader header, final Period triggerPeriod) {
        ValidationRuleSet[] found1 = parLocMap.get(createKey(header.getParameter(), header.getLocation()));
        ValidationRuleSet[] found2 = parLocMap.get(createKey(header.getParameter(), Location.NONE));
        ValidationRuleSet[] found3 = parLocMap.get(createKey(Parameter.NONE, header.getLocation()));
        ValidationRuleSet[] found = (ValidationRuleSet[]) ValidationRuleSet.clasz.emptyArray();
        found = add(header, triggerPeriod, found1, found);
        int nFound1 = found.length;
        found = add(header, triggerPeriod, found2, found);
        int nFound2 = found.length - nFound1;
        found = add(header, triggerPeriod, found3, found);
        int nFound3 = found.length - nFound1 - nFound2;
        if (isFoundWithOneKey(nFound1, nFound2, nFound3))
            return found;
        Arrays.sort(found, Comparator.comparingInt(ValidationRuleSet::getIndex));
        return found;
    }

    /**
     * True when at most one lookup contributed. For example, counts 2, 0, 0 give true, and counts
     * 1, 0, 3 give false.
     */
    private static boolean isFoundWithOneKey(final int nFound1, final int nFound2, final int nFound3) {
        return nFound1 == 0 && nFound2 == 0
            || nFound1 == 0 && nFound3 == 0
            || nFound2 == 0 && nFound3 == 0;
    }

    /**
     * Appends the applicable members of toAdd after the existing entries of result, growing it one
     * slot at a time, then trims it to the filled length. A null bucket returns result unchanged.
     */
    private static ValidationRuleSet[] add(
        final FewsTimeSeriesHeader header,
        final Period triggerPeriod,
        @Nullable final ValidationRuleSet[] toAdd,
        ValidationRuleSet[] result
    ) {
        if (toAdd == null) return result;
        int filled = result.length;
        for (ValidationRuleSet vrs : toAdd) {
            if (vrs.isApplicable(header, triggerPeriod)) {
                result = ValidationRuleSet.clasz.ensureCapacity(result, filled + 1);
                result[filled++] = vrs;
            }
        }
        return ValidationRuleSet.clasz.resizeArray(result, filled);
    }

    /**
     * Position in load order; an index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
     */
    public ValidationRuleSet get_2(int index) {
        return array[index];
    }

    public int size() {
        return array.length;
    }

    public int getMaxElementsPerBucket() {
        return map.getMaxElementsPerBucket();
    }

    public ValidationRuleSet getValidationLimits(String id) {
        return map.get(id);
    }

    /**
     * Zero for series that are neither scalar nor sample. Otherwise it is the larger requirement
     * of the (parameter, location) and (parameter, Location.NONE) buckets; the Parameter.NONE
     * buckets are not consulted here.
     */
    private long getRequiredHistoryMillis(
        final FewsTimeSeriesHeader header,
        final Period triggerPeriod,
        final long triggerTime)
    {
        if (!header.getTimeSeriesSet().isScalarOrSample()) return 0;
        Parameter parameter = header.getParameter();
        long fromSpecificLocation = getRequiredHistoryPeriod(header, triggerPeriod, triggerTime, parameter, header.getLocation());
        long fromGeneralLocations = getRequiredHistoryPeriod(header, triggerPeriod, triggerTime, parameter, Location.NONE);
        return Math.max(fromSpecificLocation, fromGeneralLocations);
    }

    /**
     * Largest history in milliseconds over the applicable rule sets of one bucket, or 0 when the
     * bucket is missing or nothing applies.
     */
    private long getRequiredHistoryPeriod(
        final FewsTimeSeriesHeader header,
        final Period importPeriod,
        final long triggerTime,
        final Parameter parameter,
        final Location location)
    {
        ValidationRuleSet[] vrss = parLocMap.get(createKey(parameter, location));
        if (vrss == null) return 0;

        long hrt = 0;
        for (ValidationRuleSet vrs : vrss) {
            if (!vrs.isApplicable(header, importPeriod)) continue;
            long ms = vrs.getRequiredHistoryMillis(parameter, location, triggerTime);
            assert ms >= 0;
            if (ms > hrt) hrt = ms;
        }
        return hrt;
    }

    /**
     * Zero history gives Period.NEVER. The start is triggerTime minus the history, moved to the
     * previous step time when it falls between steps. For example, a 12:00 trigger with 90 minutes
     * of history gives 10:30, which on an hourly step moves back. The end is one millisecond
     * before the trigger for irregular steps, and timeStep.previousTime of the trigger otherwise.
     * A start after the end also gives Period.NEVER.
     */
    public Period getRequiredHistoryPeriod(
        final FewsTimeSeriesHeader header,
        final long triggerTime,
        final Period triggerPeriod
    ) {
        long requiredHistoryMillis = getRequiredHistoryMillis(header, triggerPeriod, triggerTime);
        if (requiredHistoryMillis == 0) return Period.NEVER;

        TimeStep timeStep = header.getTimeStep();
        long from = triggerTime - requiredHistoryMillis;
        if (!timeStep.isValidTime(from)) from = timeStep.previousTime(from);

        long to = timeStep == IrregularTimeStep.INSTANCE ? triggerTime - 1 : timeStep.previousTime(triggerTime);
        if (from > to) return Period.NEVER;

        return new Period(from, to);
    }

    /**
     * Collects rule sets per key in LinkedHashSets, so a rule set that reaches one key through
     * both its time series sets and its filters is stored once in array order. The sets are then
     * copied into arrays. Both maps are sized ceil(n / 0.75), so 6 rule sets give 8.
     */
    private static LongMap<ValidationRuleSet[]> updateParLocMap(ValidationRuleSet[] array) {
        LongMap<Set<ValidationRuleSet>> collector = new LongMap<>(MathUtils.ceil(array.length / 0.75));
        for (ValidationRuleSet vrs : array) {
            int parLocCount = vrs.getParameterLocationEntryCount();
            addToParLocMapForTimeSeriesSets(collector, vrs, parLocCount);
            addToParLocMapForFilters(collector, vrs, parLocCount);
        }
        LongMap<ValidationRuleSet[]> result = new LongMap<>(MathUtils.ceil(array.length / 0.75));
        for (LongMap.Entry<Set<ValidationRuleSet>> entry : collector.entrySet())
            result.extend(entry.getKey(), ValidationRuleSet.clasz.newArrayFrom(entry.getValue()));
        return result;
    }

    /**
     * With more than 100,000 parameter/location entries, the rule set is filed once under
     * (parameter, Location.NONE) instead of once per location. This keeps the map small, and
     * getAll's second lookup finds it there, leaving isApplicable to decide per series.
     */
    private static void addToParLocMapForTimeSeriesSets(
        final LongMap<Set<ValidationRuleSet>> parLocMap,
        final ValidationRuleSet vrs,
        final int parLocCount
    ) {
        final TimeSeriesSets timeSeriesSets = vrs.getTimeSeriesSets();
        final int num = timeSeriesSets.size();
        for (int i = 0; i < num; i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            final Parameter parameter = timeSeriesSet.getParameter();
            assert timeSeriesSet.getLocationRelation().isNone();
            if (parLocCount > 100_000) {
                parLocMap.computeIfAbsent(createKey(parameter, Location.NONE), s -> new LinkedHashSet<>(1)).add(vrs);
            } else {
                final Locations locations = timeSeriesSet.getOriginalLocations(Period.ANY_TIME);
                final int nLoc = locations.size();
                for (int j = 0; j < nLoc; j++) {
                    parLocMap.computeIfAbsent(createKey(parameter, locations.get(j)), s -> new LinkedHashSet<>(1)).add(vrs);
                }
            }
        }
    }

    /**
     * Filters without parameters are filed under (Parameter.NONE, location) for every filter
     * location, which is the key of getAll's third lookup, and the size limit does not apply to
     * them. Filters with parameters follow the same rule as the time series sets.
     */
    private static void addToParLocMapForFilters(
        final LongMap<Set<ValidationRuleSet>> parLocMap,
        final ValidationRuleSet vrs,
        final int parLocCount
    ) {
        final TimeSeriesFilters timeSeriesFilters = vrs.getTimeSeriesFilters();
        final Parameters parameters = timeSeriesFilters.getParameters();
        if (parameters == Parameter.NONE) {
            final Locations locations = timeSeriesFilters.getLocations();
            final int nLoc = locations.size();
            for (int j = 0; j < nLoc; j++) {
                parLocMap.computeIfAbsent(createKey(Parameter.NONE, locations.get(j)), s -> new LinkedHashSet<>(1)).add(vrs);
            }
            return;
        }

        final int num = parameters.size();
        for (int i = 0; i < num; i++) {
            final Parameter parameter = parameters.get(i);
            if (parLocCount > 100_000) {
                parLocMap.computeIfAbsent(createKey(parameter, Location.NONE), s -> new LinkedHashSet<>(1)).add(vrs);
            } else {
                final Locations locations = timeSeriesFilters.getLocations();
                final int nLoc = locations.size();
                for (int j = 0; j < nLoc; j++) {
                    parLocMap.computeIfAbsent(createKey(parameter, locations.get(j)), s -> new LinkedHashSet<>(1)).add(vrs);
                }
            }
        }
    }

    /**
     * Parameter index goes in the upper 32 bits and location index in the lower 32; masking keeps
     * a negative location index from spilling into the parameter half. Indices 3 and 5 give 3 *
     * 2^32 + 5 = 12884901893.
     */
    private static long createKey(Parameter parameter, Location location) {
        return (((long) parameter.getIndex() & 0xffffffffL) << 32) +
            ((long) location.getIndex() & 0xffffffffL);
    }

    public void createCsvExportColumns(final AttributeDefs attributeDefs, long endTimeMsec) {
        for (ValidationRuleSet vrs : array) vrs.createCsvExportColumns(attributeDefs, endTimeMsec);
    }

    /**
     * Get the first applicable rule set or null if no rule set is found.
     *
     * @param header to match
     * @param triggerPeriod to match
     * @return the validation rule set that applies, or null if no rule set is applicable.
     */
    @Nullable
    public ValidationRuleSet getFirstApplicable(FewsTimeSeriesHeader header, Period triggerPeriod) {
        // Ignores parLocMap and tests every rule set in load order.
        for (ValidationRuleSet vrs : array) {
            if (vrs.isApplicable(header, triggerPeriod)) return vrs;
        }
        return null;
    }

    public long getMemorySize() {
        // Returns 0 for an instance already counted, so shared instances are not counted twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        // Rule sets are measured deeply through map; array and parLocMap add only their shallow
        // sizes.
        long size = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(array) + map.getShallowMemUsage();
        for (ValidationRuleSet validationRuleSet : map) {
            size += validationRuleSet.getMemorySize();
        }
        size += parLocMap.getShallowMemUsage();
        return size;
    }

    public String toString() {
        if (this == NONE) return "NONE";
        return String.format("size=%d", size());
    }

    public boolean isNone() {
        return this == NONE;
    }
}

/*
 * Loads validation rule sets from every VALIDATION_RULE_SETS config file, keyed by id in the order
 * they are read. Each set is also indexed under every parameter/location pair that its time series
 * sets cover. That index drives getRequiredHistoryPeriod, which finds how much earlier data the
 * applicable rule sets need before a given time and turns it into a period aligned to the series'
 * time step. NONE is returned when no such file exists.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ValidationRuleSetComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public final class ValidationRuleSets implements Iterable<ValidationRuleSet>, MemorySizeProvider {

    private static final Logger log = Logger.getLogger(ValidationRuleSets.class);
    private static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(ValidationRuleSets.class);

    public static final ValidationRuleSets NONE = new ValidationRuleSets();
    private final Map<String, ValidationRuleSet> map;
    /**
     * Built once in the constructor from map; a rule set appears under every parameter/location
     * pair its time series sets reference.
     */
    private final MultiHashMap<CompoundKey<Parameter, Location>, ValidationRuleSet> parLocMap;

    /**
     * Bad files and bad rule sets are logged and skipped, so the result holds only the rule sets
     * that were created without error.
     */
    static ValidationRuleSets create(
            ConfigFileSelection<RegionConfigType> configFiles,
            RegionLocations locations,
            LocationSets locationsSets,
            ModuleInstanceDescriptors moduleInstanceDescriptors,
            ModuleInstanceSets moduleInstanceSets,
            RegionParameters parameters,
            RegionQualifiers qualifiers,
            TimeSteps timeSteps,
            FlagSourceColumns flagSourceColumns) {
        if (configFiles == null) {
            throw new IllegalArgumentException("configFiles == null");
        }
        if (locations == null) {
            throw new IllegalArgumentException("locations == null");
        }
        if (locationsSets == null) {
            throw new IllegalArgumentException("locationsSets == null");
        }
        if (moduleInstanceDescriptors == null) {
            throw new IllegalArgumentException("moduleInstanceDescriptors == null");
        }
        if (moduleInstanceSets == null) {
            throw new IllegalArgumentException("moduleInstanceSets == null");
        }
        if (parameters == null) {
            throw new IllegalArgumentException("parameters == null");
        }
        if (qualifiers == null) {
            throw new IllegalArgumentException("qualifiers == null");
        }
        if (timeSteps == null) {
            throw new IllegalArgumentException("timeSteps == null");
        }
        ConfigFile[] files = configFiles.getAll(RegionConfigType.VALIDATION_RULE_SETS);
        if (files.length == 0) {
            return NONE;
        }
        Map<String, ValidationRuleSet> map = new LinkedHashMap<String, ValidationRuleSet>();
        for (ConfigFile configFile: files) {
            ValidationRuleSetsComplexType castor;
            try {
                castor = configFile.unmarshal(ValidationRuleSetsComplexType.class);
            } catch (DataStoreException e) {
                log.error("Config.Error:"+ e.getMessage() + '\n' + configFile, e);
                continue;
            }
            for (int j = 0, n = castor.getValidationRuleSetCount(); j < n; j++) {
                ValidationRuleSetComplexType validationRuleSetComplexType = castor.getValidationRuleSet(j);
                try {
                    ValidationRuleSet limits = ValidationRuleSet.createFromCastor(
                            validationRuleSetComplexType,
                            locationsSets,
                            parameters,
                            qualifiers,
                            timeSteps,
                            moduleInstanceDescriptors,
                            moduleInstanceSets,
                            locations,flagSourceColumns,
                            configFile);
                    // With a duplicate id, the later rule set replaces the earlier one but keeps
                    // the key's original position in iteration order, and both files are logged.
                    ValidationRuleSet existing = map.put(limits.getId(), limits);
                    if (existing != null) {
                        log.error("Duplicate validation rule set id "+limits.getId()+'\n'+configFile+'\n'+existing.getConfigFile());
                    }
                } catch (Exception e) {
                    log.error("Config.Error: validation rule set id " + 
                            validationRuleSetComplexType.getValidationRuleSetId() + ' ' + ExceptionUtils.getMessage(e)+ '\n' + configFile, e);
                }
            }
        }
        return new ValidationRuleSets(map);
    }

    private ValidationRuleSets(Map<String, ValidationRuleSet> map) {
        this.map = map;
        // Sized by the number of rule sets, though each set can add many entries.
        parLocMap = new MultiHashMap<CompoundKey<Parameter, Location>, ValidationRuleSet>(map.size());
        for (ValidationRuleSet ruleSet : map.values()) {
            updateParLocMap(ruleSet);
        }
    }

    private ValidationRuleSets() {
        map = new LinkedHashMap<String, ValidationRuleSet>(0);
        parLocMap = new MultiHashMap<CompoundKey<Parameter, Location>, ValidationRuleSet>(0);
    }

    public int size() {
        return map.size();
    }

    public ValidationRuleSet getValidationLimits(String limitsId) {
        return map.get(limitsId);
    }

    /**
     * Only scalar or sample series need history; for other series, or when no indexed rule set
     * applies, the result is 0. Otherwise the largest need wins: sets needing one hour and one day
     * give one day in milliseconds.
     */
    private long getRequiredHistoryMillis(FewsTimeSeriesHeader header, ModuleInstanceDescriptor moduleInstanceDescriptor, Period runPeriod) {
        if (!header.getTimeSeriesSet().isScalarOrSample()) {
            return 0;
        }
        long res = 0;
        Parameter par = header.getParameter();
        Location loc = header.getLocation();
        CompoundKey<Parameter, Location> key = new CompoundKey<Parameter, Location>(par, loc);
        Iterator<ValidationRuleSet> i = parLocMap.iterator(key);
        while (i.hasNext()) {
            ValidationRuleSet set = i.next();
            if (!set.isApplicable(header, moduleInstanceDescriptor, runPeriod)) {
                continue;
            }
            long millis = set.getRequiredHistoryMillis(par, loc);
            // Since no requirement is negative, starting res at 0 leaves it at the maximum.
            assert millis >= 0;
            if (millis > res) {
                res = millis;
            }
        }
        return res;
    }

    /**
     * Returns Period.NEVER when no history is needed or when the aligned start is not before the
     * end.
     */
    public Period getRequiredHistoryPeriod(FewsTimeSeriesHeader header, ModuleInstanceDescriptor moduleInstanceDescriptor, long time, Period runPeriod) {
        long millis = getRequiredHistoryMillis(header, moduleInstanceDescriptor, runPeriod);
        if (millis == 0) {
            return Period.NEVER;
        }
        TimeStep timeStep = header.getTimeStep();
        long startTime = time - millis;
        // A start that falls between step times is moved back with previousTime, which widens the
        // period rather than shortening the required span.
        if (!timeStep.isValidTime(startTime)) {
            startTime = timeStep.previousTime(startTime);
        }
        long endTime;
        // With the irregular step, the period ends one millisecond before time; otherwise it ends
        // at the step time that previousTime returns for time.
        if (timeStep == IrregularTimeStep.INSTANCE) {
            endTime = time - 1;
        } else {
            endTime = timeStep.previousTime(time);
        }
        // A required span shorter than one step can align start onto or past endTime, which yields
        // no period.
        if (startTime >= endTime) {
            return Period.NEVER;
        }
        return new Period(startTime, endTime);
    }

    @Override
    public Iterator<ValidationRuleSet> iterator() {
        return map.values().iterator();
    }

    /**
     * Indexes the rule set under each parameter paired with each original location of its time
     * series sets; the assertion records that these sets carry no location relation, so their
     * locations are used directly.
     */
    private void updateParLocMap(ValidationRuleSet validationRuleSet) {
        TimeSeriesSets timeSeriesSets = validationRuleSet.getTimeSeriesSets();
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get_2(i);
            Parameter par = timeSeriesSet.getParameter();
            assert timeSeriesSet.getLocationRelation() == LocationRelation.NONE;
            Locations locations = timeSeriesSet.getOriginalLocations(Period.ANY_TIME);
            for (int j = 0, m = locations.size(); j < m; j++) {
                Location loc = (Location) locations.get(j);
                CompoundKey<Parameter, Location> key = new CompoundKey<Parameter, Location>(par, loc);
                parLocMap.add(key, validationRuleSet);
            }
        }
    }

    public void createCsvExportColumns(long systemTime) {
        // Passed to each rule set in map iteration order.
        for (ValidationRuleSet validationRuleSet : this) {
            validationRuleSet.createCsvExportColumns(systemTime);
        }
    }

    /** Gets the first validation rule set applicable for this time series. */
    public ValidationRuleSet getFirstApplicable(FewsTimeSeriesHeader header, ModuleInstanceDescriptor moduleInstanceDescriptor, Period runPeriod) {
        // Map iteration follows the order in which ids were first read from the config files, so
        // earlier definitions take precedence.
        for (ValidationRuleSet res : this) {
            if (res.isApplicable(header, moduleInstanceDescriptor, runPeriod)) {
                return res;
            }
        }
        return null;
    }

    @Override
    public long getMemorySize() {
        long res = SHALLOW_MEMORY_SIZE;
        res += MemorySizeUtils.getShallowSizeOf(map);
        for (ValidationRuleSet validationRuleSet : map.values()) {
            res += validationRuleSet.getMemorySize();
        }
        return res;
    }

    @Override
    public String toString() {
        if (this == NONE) {
            return "NONE";
        }
        return "size="+size();
    }
}

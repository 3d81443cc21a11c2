/*
 * Loads every validation rule set in a configuration file and keeps them in two indexes. One index
 * maps rule set ids; the other maps each (parameter, location) pair to the rule sets covering it.
 * The constructor parses the file, builds each rule set, rejects duplicate ids and fills both
 * indexes. Any rule set that fails is logged and left out, so loading continues past configuration
 * errors. Look-back queries use the pair index to gather candidate rule sets, filter them with
 * isApplicable and take the largest required history. NONE is a shared empty instance.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.fews.castor.ValidationRuleSetComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ValidationRuleSets implements Iterable<ValidationRuleSet> {
    private static final Logger log = Logger.getLogger(ValidationRuleSets.class);
    public static final ValidationRuleSets NONE = new ValidationRuleSets();

    private final Map<String, ValidationRuleSet> map;
    /**
     * One pair can map to several rule sets, because different rule sets may cover the same
     * parameter and location.
     */
    private final MultiHashMap<CompoundKey<Parameter, Location>, ValidationRuleSet> parLocMap;
    // the attribute definitions the export columns are made in
    private final AttributeDefs attributeDefs;

    ValidationRuleSets(ConfigFile configFile, RegionLocations locations, LocationSets locationsSets,
                       RegionModuleInstanceDescriptors moduleInstanceDescriptors, ModuleInstanceSets moduleInstanceSets,
                       RegionParameters parameters, RegionQualifiers qualifiers, TimeSteps timeSteps,
                       AttributeDefs attributeDefs, FlagSourceColumns flagSourceColumns, TimeSeriesSet.Builder timeSeriesSetBuilder) throws DataStoreException, ValidationException {
        if (configFile == null)
            throw new NullPointerException("argument configFile");

        if (locations == null)
            throw new NullPointerException("argument locations");

        if (locationsSets == null)
            throw new NullPointerException("argument locationsSets");

        if (moduleInstanceDescriptors == null)
            throw new NullPointerException("argument moduleInstanceDescriptors");

        if (moduleInstanceSets == null)
            throw new NullPointerException("argument moduleInstanceSets");

        if (parameters == null)
            throw new IllegalArgumentException("parameters == null");

        if (qualifiers == null)
            throw new IllegalArgumentException("qualifiers == null");

        if (timeSteps == null)
            throw new IllegalArgumentException("timeSteps == null");

        // Both maps are pre-sized to the declared rule set count, which is an upper bound since
        // failed entries are skipped.
        final ValidationRuleSetsComplexType limitsList = configFile.unmarshal(ValidationRuleSetsComplexType.class);
        this.attributeDefs = attributeDefs;
        map = new HashMap<String, ValidationRuleSet>(limitsList.getValidationRuleSetCount());
        parLocMap = new MultiHashMap<CompoundKey<Parameter, Location>, ValidationRuleSet>(limitsList.getValidationRuleSetCount());
        int n = limitsList.getValidationRuleSetCount();
        for (int i = 0; i < n; i++) {
            ValidationRuleSetComplexType validationRuleSetComplexType = limitsList.getValidationRuleSet(i);
            try {
                ValidationRuleSet limits = ValidationRuleSet.createFromCastor(validationRuleSetComplexType, attributeDefs,
                                                                                locations.getRelations(), locationsSets,
                                                                                parameters, qualifiers, timeSteps,
                                                                                moduleInstanceDescriptors, moduleInstanceSets, locations,
                                                                                flagSourceColumns, timeSeriesSetBuilder, i, configFile);

                // On a duplicate id the previously stored rule set is put back before throwing.
                // The first definition therefore wins, and the duplicate never reaches
                // updateParLocMap.
                ValidationRuleSet o = map.put(limits.getId(), limits);
                if (o != null) {
                    map.put(limits.getId(), o);
                    throw new Exception("Duplicate validation rule set id " + limits.getId());
                }

                updateParLocMap(limits);
            } catch (Exception e) {
                log.error("Config.Error: validation rule set id " + validationRuleSetComplexType.getValidationRuleSetId() + ' ' +
                        ExceptionUtils.getMessage(e) + '\n' + configFile, e);
            }
        }
    }

    private ValidationRuleSets() {
        attributeDefs = new AttributeDefs();
        map = new HashMap<String, ValidationRuleSet>(0);
        parLocMap = new MultiHashMap<CompoundKey<Parameter, Location>, ValidationRuleSet>(0);
    }

    public int size() {
        return map.size();
    }

    public ValidationRuleSet getValidationLimits(String limitsId) {
        return map.get(limitsId);
    }

    public long getRequiredHistoryMillis(FewsTimeSeriesHeader header, ModuleInstanceDescriptor moduleInstanceDescriptor) {
        return getRequiredHistoryMillis(header, moduleInstanceDescriptor, Long.MAX_VALUE);
    }

    /**
     * the limits of the chosen generation can depend on location attributes; they are read at
     * the given time (Long.MAX_VALUE for the latest).
     */
    public long getRequiredHistoryMillis(FewsTimeSeriesHeader header, ModuleInstanceDescriptor moduleInstanceDescriptor, long time) {
        // Only scalar or sample series need history; every other kind returns 0 without consulting
        // any rule set.
        if (!header.getTimeSeriesSet().isScalarOrSample())
            return 0L;
        long res = 0L;
        Parameter par = header.getParameter();
        Location loc = header.getLocation();
        CompoundKey<Parameter, Location> key = new  CompoundKey<Parameter, Location>(par, loc);
        // Only rule sets indexed under this exact parameter and location are examined, and each
        // must still pass isApplicable. The result is the maximum over them, or 0 when none apply.
        for (Iterator<ValidationRuleSet> i = parLocMap.iterator(key); i.hasNext();) {
            ValidationRuleSet set = i.next();
            if (!set.isApplicable(header, moduleInstanceDescriptor))
                continue;

            long millis = set.getRequiredHistoryMillis(par, loc, time);
            assert millis >= 0L;
            if (millis > res)
                res = millis;
        }
        return res;
    }

    /**
     * Turns the required look-back into a period ending at time, with its start snapped back to
     * the series time step when it falls between steps. With an hourly step, time 12:00 and a
     * look-back of 90 minutes, 10:30 is not a valid time and is moved back by previousTime, so the
     * period starts there. NEVER is returned when no history is needed or the start lands on time
     * itself.
     */
    public Period getRequiredHistoryPeriod(FewsTimeSeriesHeader header, ModuleInstanceDescriptor moduleInstanceDescriptor, long time) {
        long millis = getRequiredHistoryMillis(header, moduleInstanceDescriptor, time);
        if (millis == 0L)
            return Period.NEVER;
        TimeStep timeStep = header.getTimeStep();
        long startTime = time - millis;
        if (!timeStep.isValidTime(startTime))
            startTime = timeStep.previousTime(startTime);
        if (startTime == time)
            return Period.NEVER;
        return new Period(startTime, time);
    }

    public Iterator<ValidationRuleSet> iterator() {
        return map.values().iterator();
    }

    /**
     * Adds the rule set under every (parameter, location) pair of each of its time series sets, so
     * a pair listed in two sets receives the same rule set twice.
     */
    private void updateParLocMap(ValidationRuleSet rs) {
        TimeSeriesSets timeSeriesSets = rs.getTimeSeriesSets();
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            Parameter par = timeSeriesSet.getParameter();
            Locations locations = timeSeriesSet.getLocations();
            for (int j = 0, m = locations.size(); j < m; j++) {
                Location loc = locations.get(j);
                CompoundKey<Parameter, Location> key = new CompoundKey<Parameter, Location>(par, loc);
                parLocMap.add(key, rs);
            }
        }
    }

	public void createDbfExportColumns() {
        for (ValidationRuleSet validationRuleSet: this) {
            // the rule sets of the chosen generation export csv columns, at the latest time
            validationRuleSet.createCsvExportColumns(attributeDefs, Long.MAX_VALUE);
        }
	}

    /**
     * Scans in HashMap value order, which is unspecified, so with several applicable rule sets the
     * one returned is not tied to file order. Returns null when none match.
     */
    public ValidationRuleSet getFirstApplicable(FewsTimeSeriesHeader header, ModuleInstanceDescriptor moduleInstanceDescriptor) {
        for (ValidationRuleSet res : this) {
            if (res.isApplicable(header, moduleInstanceDescriptor))
                return res;
        }
        return null;
    }
}

/*
 * Builds a lookup of timestamp tolerances, in milliseconds, from configured tolerance entries
 * checked against a region configuration's parameters, locations and location sets.
 * createFromCastor reads the entries in two passes. Entries without a location or location set
 * fill a per-parameter map. The remaining entries fill a map keyed by parameter and location,
 * skipping any parameter the first map already covers. Unknown ids and duplicates are logged, not
 * thrown. getTolerance checks the parameter map first and the pair map second, and returns 0 when
 * neither has an entry or the instance is NONE.
 */
package nl.ixvodex.fews.system.data.config.timetolerance;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.TimeStampToleranceComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Internal configuration object, can be NONE
 */
public class TimeTolerances {
    //object is NONE if the time tolerance array is empty
    //object is not NONE if the time tolerance array isn't empty
    private static final Logger log = Logger.getLogger(TimeTolerances.class);

    /**
     * Shared instance with both maps null, returned for an empty entry array and recognised by
     * identity in getTolerance and toString.
     */
    public static final TimeTolerances NONE = new TimeTolerances();

    /**
     * Tolerance for every location of a parameter; null when no entry without a location resolved
     * to a known parameter.
     */
    private final Map<Parameter, Long> parameterTimeToleranceMap;
    /**
     * Tolerance per parameter and location pair; null when no location-bound entry produced a
     * pair.
     */
    private final Map<CompoundKey<Parameter, Location>, Long> parameterLocationTimeToleranceMap;

    /**
     * Both arguments are required. A non-empty array whose entries all fail to resolve still
     * yields a new instance with two null maps, not NONE, though its getTolerance also answers 0.
     */
    public static TimeTolerances createFromCastor(TimeStampToleranceComplexType[] toleranceComplexTypes,
                                                  RegionConfig regionConfig) {
        if (toleranceComplexTypes == null)
            throw new IllegalArgumentException("toleranceComplexTypes == null");
        if (regionConfig == null)
            throw new IllegalArgumentException("regionConfig == null");
        if (toleranceComplexTypes.length == 0)
            return NONE;
        // The parameter-wide map must be built first, because the second pass uses it to reject
        // location-bound entries for parameters it already covers.
        Map<Parameter, Long> parameterTimeToleranceMap = createParameterTimeToleranceMap(toleranceComplexTypes, regionConfig.getParameters());
        Map<CompoundKey<Parameter, Location>, Long> parameterLocationTimeToleranceMap = createParameterLocationTimeToleranceMap(toleranceComplexTypes, regionConfig, parameterTimeToleranceMap);
        return new TimeTolerances(parameterTimeToleranceMap, parameterLocationTimeToleranceMap);
    }

    private static Map<Parameter, Long> createParameterTimeToleranceMap(TimeStampToleranceComplexType[] toleranceComplexTypes,
                                                                        Parameters parameters) {
        Map<Parameter, Long> res = new HashMap<>();
        for (int i = 0, n = toleranceComplexTypes.length; i < n; i++) {
            TimeStampToleranceComplexType toleranceComplexType = toleranceComplexTypes[i];
            // Only entries naming neither a location nor a location set are handled here; the
            // others go to createParameterLocationTimeToleranceMap.
            if (!isLocationAvailable(toleranceComplexType)) {
                String parameterId = toleranceComplexType.getParameterId().trim();
                Parameter parameter = parameters.get(parameterId);
                if (parameter == null) {
                    log.error("Unknown parameter " + parameterId + " specified in time tolerance");
                } else {
                    // For a repeated parameter the later entry's value is kept, since put replaces
                    // the earlier one before the error is logged.
                    Long existing = res.put(parameter, getTolerance(toleranceComplexType));
                    if (existing != null)
                        log.error("Time tolerance for parameter listed twice " + parameter);
                }
            }
        }
        // An empty result becomes null, which getTolerance treats as having no entries.
        if (res.isEmpty())
            return null;
        return res;
    }


    private static Map<CompoundKey<Parameter, Location>, Long> createParameterLocationTimeToleranceMap(TimeStampToleranceComplexType[] toleranceComplexTypes,
                                                                                                       RegionConfig regionConfig,
                                                                                                       Map<Parameter, Long> parameterTimeToleranceMap) {
        Parameters parameters = regionConfig.getParameters();
        Locations locations = regionConfig.getLocations();
        LocationSets locationSets = regionConfig.getLocationSets();

        Map<CompoundKey<Parameter, Location>, Long> res = new HashMap<>();
        for (int i = 0, n = toleranceComplexTypes.length; i < n; i++) {
            TimeStampToleranceComplexType toleranceComplexType = toleranceComplexTypes[i];
            if (isLocationAvailable(toleranceComplexType)) {
                String parameterId = toleranceComplexType.getParameterId().trim();
                // Location and location set ids are looked up as given, without the trimming
                // applied to the parameter id.
                String locationId = toleranceComplexType.getLocationId();
                String locationSetId = toleranceComplexType.getLocationSetId();
                Parameter parameter = parameters.get(parameterId);
                if (parameter == null)
                    log.error("Unknown parameter " + parameterId + " specified in time tolerance");
                else if (parameterTimeToleranceMap != null && parameterTimeToleranceMap.containsKey(parameter))
                    log.error("Time tolerance already specified for all locations for parameter " + parameter);
                else {
                    Long toleranceMillis = getTolerance(toleranceComplexType);
                    // An entry may name both a location and a location set; both are applied, the
                    // single location first.
                    if (locationId != null) {
                        Location location = locations.get(locationId);
                        if (location == null) {
                            log.error("Unknown location " + locationId + " specified in time tolerance");
                            // Skips the whole entry, so a location set named on the same entry is
                            // not applied either.
                            continue;
                        }
                        CompoundKey<Parameter, Location> parameterLocation = new CompoundKey<>(parameter, location);
                        // A repeated pair from single locations is logged even when the values
                        // match, and the later value is kept.
                        Long existing = res.put(parameterLocation, toleranceMillis);
                        if (existing != null)
                            log.error("Time tolerance for location parameter listed twice " + parameterLocation);
                    }
                    if (locationSetId != null) {
                        LocationSet locationSet = locationSets.get(locationSetId);
                        if (locationSet == null)
                            log.error("Unknown location " + locationSetId + " specified in time tolerance");
                        else {
                            // Every member of the set gets the same tolerance. Here a pair already
                            // present is logged only when its stored value differs, and the new
                            // value replaces it in either case.
                            for (int j = 0, m = locationSet.size(); j < m; j++) {
                                CompoundKey<Parameter, Location> parameterLocation = new CompoundKey<>(parameter, locationSet.get(j));
                                Long existing = res.put(parameterLocation, toleranceMillis);
                                boolean toleranceConflict = existing != null && existing.longValue() != toleranceMillis.longValue();
                                if (toleranceConflict)
                                    log.error("Different tolerances specified for same parameter location " + parameterLocation + " location set id " + locationSetId);
                            }
                        }
                    }
                }
            }
        }
        if (res.isEmpty())
            return null;
        return res;
    }

    /**
     * Multiplies the unit count by the unit's length in milliseconds; for example, a unit whose
     * getMillis is 60000 with a count of 15 gives 900000.
     */
    private static long getTolerance(TimeStampToleranceComplexType toleranceComplexType) {
        int multiplier = toleranceComplexType.getUnitCount();
        TimeUnit timeUnit = TimeUnit.get(toleranceComplexType.getTimeUnit().toString());
        assert timeUnit != null;
        return timeUnit.getMillis() * multiplier;
    }

    private static boolean isLocationAvailable(TimeStampToleranceComplexType toleranceComplexType) {
        return toleranceComplexType.getLocationId() != null || toleranceComplexType.getLocationSetId() != null;
    }

    private TimeTolerances() {
        parameterTimeToleranceMap = null;
        parameterLocationTimeToleranceMap = null;
    }

    private TimeTolerances(Map<Parameter, Long> parameterTimeToleranceMap,
                           Map<CompoundKey<Parameter, Location>, Long> parameterLocationTimeToleranceMap) {
        this.parameterTimeToleranceMap = parameterTimeToleranceMap;
        this.parameterLocationTimeToleranceMap = parameterLocationTimeToleranceMap;
    }

    /**
     * Only the parameter half of the key is used for the parameter-wide map, which is consulted
     * first. The pair map is reached only when that misses. 0 means no tolerance is configured for
     * this parameter and location.
     */
    public long getTolerance(CompoundKey<Parameter, Location> parameterLocation) {
        if (this == NONE)
            return 0;
        if (parameterTimeToleranceMap != null) {
            Long res = parameterTimeToleranceMap.get(parameterLocation.getKey0());
            if (res != null)
                return res;
        }
        if (parameterLocationTimeToleranceMap != null) {
            Long res = parameterLocationTimeToleranceMap.get(parameterLocation);
            if (res != null)
                return res;
        }
        return 0;
    }

    @Override
    public String toString() {
        // Only NONE prints as none; other instances use the default Object text.
        if (this == NONE)
            return "none";
        return super.toString();
    }
}

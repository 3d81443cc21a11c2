/*
 * Resolves configured time delays, in milliseconds, for parameter and location pairs.
 * createFromCastor splits the configured entries into parameter-wide delays and per-location
 * delays. It builds the parameter-wide map first, because the per-location builder rejects
 * parameters that already have one. Either map is null when it ends up empty. getDelay tries the
 * parameter-wide map before the per-location map and falls back to 0, and an empty input array
 * yields the shared NONE instance.
 */
package nl.ixvodex.fews.system.data.config.timeDelays;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.DelayComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeDelays {
    private static final Logger log = LogManager.getLogger();
    /**
     * Returned for an empty delay array; both of its maps are null, so every lookup gives 0.
     */
    public static final TimeDelays NONE = new TimeDelays();

    /**
     * Keyed by parameter alone, so each delay applies to every location of that parameter; null
     * when no entry lacks a location.
     */
    private final Map<Parameter, Long> parameterDelayMap;
    /**
     * Keyed by parameter and location pair; null when no location-bound entry resolved.
     */
    private final Map<CompoundKey<Parameter, Location>, Long> parameterLocationDelayMap;

    public static TimeDelays createFromCastor(DelayComplexType[] delays, RegionConfig region) {
        Arguments.require.notNull(delays).notNull(region);
        if (delays.length == 0) {
            return NONE;
        }
        Map<Parameter, Long> parameterDelayMap = createParameterDelayMap(delays, region.getParameters());
        Map<CompoundKey<Parameter, Location>, Long> parameterLocationDelayMap = createParameterLocationDelayMap(delays, region, parameterDelayMap);
        return new TimeDelays(parameterDelayMap, parameterLocationDelayMap);
    }

    private TimeDelays() {
        this.parameterDelayMap = null;
        this.parameterLocationDelayMap = null;
    }

    private TimeDelays(
            Map<Parameter, Long> parameterDelayMap,
            Map<CompoundKey<Parameter, Location>, Long> parameterLocationDelayMap) {
        this.parameterDelayMap = parameterDelayMap;
        this.parameterLocationDelayMap = parameterLocationDelayMap;
    }

    /**
     * The parameter-wide delay wins. If parameter P maps to 600000 ms there, key (P, L) returns
     * 600000 even when (P, L) is also in the per-location map, and a pair found in neither map
     * gets 0.
     */
    public long getDelay(CompoundKey<Parameter, Location> key) {
        if (this == NONE) {
            return 0;
        }
        if (parameterDelayMap != null) {
            Long delay = parameterDelayMap.get(key.getKey0());
            if (delay != null) {
                return delay;
            }
        }
        if (parameterLocationDelayMap != null) {
            Long delay = parameterLocationDelayMap.get(key);
            if (delay != null) {
                return delay;
            }
        }
        return 0;
    }

    private static Map<Parameter, Long> createParameterDelayMap(DelayComplexType[] delays, RegionParameters parameters) {
        Map<Parameter, Long> parameterDelayMap = new HashMap<Parameter, Long>();
        for (DelayComplexType delayType : delays) {
            // Only entries with neither a location id nor a location set id belong here; the
            // others are handled by createParameterLocationDelayMap.
            if (!isLocationAvailable(delayType)) {
                String parameterId = delayType.getParameterId().trim();
                Parameter parameter = parameters.get(parameterId);
                // Unknown parameters and duplicate parameter entries are logged rather than
                // failing the whole configuration.
                if (parameter == null) {
                    log.error("Unknown parameter " + parameterId + " specified in delay");
                } else {
                    try {
                        CollectionUtils.extend(parameterDelayMap, parameter, getDelay(delayType));
                    } catch (DuplicateException e) {
                        log.error("Config.Error: Delay for parameter listed twice " + parameter);
                    }
                }
            }
        }
        if (parameterDelayMap.isEmpty()) {
            return null;
        }
        return parameterDelayMap;
    }

    private static long getDelay(DelayComplexType delayType) {
        int multiplier = Integer.parseInt(delayType.getMultiplier());
        TimeUnit unit = TimeUnit.get(delayType.getUnit().toString());
        assert unit != null;
        // The multiplier is parsed as an integer and scaled by the unit's length in milliseconds;
        // for example, multiplier "3" with a 60000 ms unit gives 180000.
        return multiplier * unit.getMillis();
    }

    private static Map<CompoundKey<Parameter, Location>, Long> createParameterLocationDelayMap(
            DelayComplexType[] delays,
            RegionConfig regionConfig,
            Map<Parameter, Long> parameterDelayMap) {
        RegionParameters parameters = regionConfig.getParameters();
        RegionLocations locations = regionConfig.getLocations();
        LocationSets locationSets = regionConfig.getLocationSets();

        Map<CompoundKey<Parameter, Location>, Long> parameterLocationDelayMap = new HashMap<CompoundKey<Parameter, Location>, Long>();
        for (DelayComplexType delayType : delays) {
            if (isLocationAvailable(delayType)) {
                String parameterId = delayType.getParameterId().trim();
                String locationId = delayType.getLocationId();
                String locationSetId = delayType.getLocationSetId();

                Parameter parameter = parameters.get(parameterId);
                if (parameter == null) {
                    log.error("Unknown parameter " + parameterId + " specified in delay");
                } else if (parameterDelayMap != null && parameterDelayMap.containsKey(parameter)) {
                    log.error("Delay already specified for all locations for parameter " + parameter);
                } else {
                    Long delay = getDelay(delayType);
                    // An entry may name both a location and a location set, and both are applied.
                    if (locationId != null) {
                        Location location = locations.get(locationId);
                        if (location == null) {
                            log.error("Unknown location " + locationId + " specified in delay");
                            // An unknown location skips the rest of this entry, including its
                            // location set.
                            continue;
                        }
                        CompoundKey<Parameter, Location> key = new CompoundKey<Parameter, Location>(parameter, location);
                        try {
                            CollectionUtils.extend(parameterLocationDelayMap, key, delay);
                        } catch (DuplicateException e) {
                            log.error("Delay for location parameter listed twice " + key);
                        }
                    }
                    if (locationSetId != null) {
                        LocationSet locationSet = locationSets.get(locationSetId);
                        if (locationSet == null) {
                            log.error("Unknown location " + locationSetId + " specified in delay");
                        } else {
                            int size = locationSet.size();
                            for (int i = 0; i < size; i++) {
                                CompoundKey<Parameter, Location> parameterLocation = new CompoundKey<Parameter, Location>(parameter, locationSet.get(i));
                                // Set members are stored with put, so a later entry replaces an
                                // earlier delay for the same pair. An error is logged only when
                                // the replaced value differs, so repeating the same delay is
                                // silent.
                                Long previousDelay = parameterLocationDelayMap.put(parameterLocation, delay);
                                if (previousDelay != null && previousDelay.longValue() != delay.longValue()) {
                                    log.error("Different delays specified for same parameter location " + parameterLocation + " location set id " + locationSetId);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (parameterLocationDelayMap.isEmpty()) {
            return null;
        }
        return parameterLocationDelayMap;
    }

    private static boolean isLocationAvailable(DelayComplexType delayType) {
        // An entry counts as location-bound when either id is present.
        return delayType.getLocationId() != null || delayType.getLocationSetId() != null;
    }

    @Override
    public String toString() {
        // NONE prints "none", and other instances use the default Object representation.
        if (this == NONE) {
            return "none";
        }
        return super.toString();
    }
}

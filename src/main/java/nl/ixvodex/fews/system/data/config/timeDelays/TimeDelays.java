/*
 * Builds an immutable lookup of time delays in milliseconds, keyed by parameter alone or by a
 * parameter-location pair, from parsed delay entries and the region's configuration.
 * createFromCastor first builds the parameter-wide map from entries that name no location or
 * location set. It then passes that map to the pair builder, which skips location-bound entries
 * for parameters already present. Unknown ids and duplicates are logged and skipped. getDelay
 * answers from the parameter-wide map first, then the pair map, and otherwise returns zero; NONE
 * stands for no delays.
 */
package nl.ixvodex.fews.system.data.config.timeDelays;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.DelayComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class TimeDelays implements None {

	private static final Logger log = LogManager.getLogger();

	/**
	 * NONE holds null maps, so the identity checks in getDelay and isNone are what keep it from
	 * being dereferenced.
	 */
	public static final TimeDelays NONE = new TimeDelays();

	public static TimeDelays createFromCastor(final DelayComplexType[] castorDelay, final RegionConfig regionConfig) {
		Arguments.require.notNull(castorDelay).notNull(regionConfig);
		if (castorDelay.length == 0) return NONE;
		// This is built before the pair map, which needs it to refuse entries for parameters that
		// already have a parameter-wide delay.
		final Map<Parameter, Long> parameterDelayMap = createParameterDelayMap(castorDelay, regionConfig.getParameters());
		final Map<CompoundKey<Parameter, Location>, Long> parameterLocationDelayMap = createParameterLocationDelayMap(castorDelay, regionConfig, parameterDelayMap);
		return new TimeDelays(parameterDelayMap, parameterLocationDelayMap);
	}

	/**
	 * For example, a parameter given 300000 for all locations returns 300000 for any location,
	 * even if a pair entry exists for that parameter. A key found in neither map gives 0.
	 */
	public long getDelay(final CompoundKey<Parameter, Location> key) {
		if (this == NONE) return Long.valueOf(0);
		Long result = parameterDelayMap.get(key.getKey0());
		if (result != null) return result;
		result = parameterLocationDelayMap.get(key);
		if (result != null) return result;
		return Long.valueOf(0);
	}

	@Nullable
	private static Map<Parameter, Long> createParameterDelayMap(final DelayComplexType[] castorDelay, final Parameters regionParameters) {
		final Map<Parameter, Long> result = new HashMap<>();
		for (final DelayComplexType delayComplexType : castorDelay) {
			// Entries naming a location or location set are handled in
			// createParameterLocationDelayMap instead.
			if (isLocationAvailable(delayComplexType))
				continue;
			final String parameterId = delayComplexType.getParameterId().trim();
			final Parameter parameter = regionParameters.get(parameterId);
			if (parameter == null) {
				log.error("Config.Error: Unknown parameter %s specified in delay", parameterId);
				continue;
			}
			try {
				// A repeated parameter-wide entry for one parameter raises DuplicateException
				// here, which is only logged.
				CollectionUtils.extend(result, parameter, getDelay(delayComplexType));
			} catch (final DuplicateException e) {
				log.error("Config.Error: Delay for parameter listed twice %s", parameter);
			}
		}
		if (result.isEmpty()) return Collections.emptyMap();
		return result;
	}

	@Nullable
	private static Map<CompoundKey<Parameter, Location>, Long> createParameterLocationDelayMap(
			final DelayComplexType[] castorDelay, final RegionConfig regionConfig, final Map<Parameter, Long> parameterDelayMap) {

		final Parameters parameters = regionConfig.getParameters();
		final Locations locations = regionConfig.getLocations();
		final LocationSets locationSets = regionConfig.getLocationSets();
		final Map<CompoundKey<Parameter, Location>, Long> result = new HashMap<>();

		for (final DelayComplexType delayComplexType : castorDelay) {
			if (!isLocationAvailable(delayComplexType))
				continue;
			final String locationSetId;

			final String parameterId = delayComplexType.getParameterId().trim();
			final String locationId = delayComplexType.getLocationId();
			locationSetId = delayComplexType.getLocationSetId();

			final Parameter parameter = parameters.get(parameterId);
			if (parameter == null) {
				log.error("Config.Error: Unknown parameter %s specified in delay", parameterId);
				continue;
			}

			// Location-bound entries for a parameter that already has a parameter-wide delay are
			// skipped entirely, including any location set.
			if (parameterDelayMap.containsKey(parameter)) {
				log.error("Config.Error: Delay already specified for all locations for parameter %s", parameter);
				continue;
			}

			final long delay = getDelay(delayComplexType);
			// When an entry has both ids, the single location is added first and then every member
			// of the set. An unknown location id continues the loop and so skips the set too.
			if (locationId != null) {
				final Location location = locations.get(locationId);
				if (location == null) {
					log.error("Config.Error: Unknown location %s specified in delay", locationId);
					continue;
				}
				final CompoundKey<Parameter, Location> key = new CompoundKey<>(parameter, location);
				try {
					CollectionUtils.extend(result, key, delay);
				} catch (final DuplicateException e) {
					log.error("Config.Error: Delay for location parameter listed twice %s", key);
				}
			}
			if (locationSetId != null){
				final LocationSet locationSet = locationSets.get(locationSetId);
				if (locationSet == null) {
					log.error("Config.Error: Unknown location %s specified in delay", locationSetId);
					continue;
				}
				final int n = locationSet.size();
				for (int i = 0; i < n; i++) {
					final CompoundKey<Parameter, Location> key = new CompoundKey<>(parameter, locationSet.get(i));
					// put overwrites the existing value. A conflicting value is logged, yet the
					// later delay is kept. An equal value, for example from overlapping sets, is
					// accepted silently.
					final Long old = result.put(key, delay);
					if (old != null && old != delay) {
						log.error("Config.Error: Different delays specified for same parameter location %s location set id %s", key, locationSetId);
					}
				}
			}
		}
		if (result.isEmpty()) return Collections.emptyMap();
		return result;
	}

	private static long getDelay(final DelayComplexType delayComplexType) {
		// The multiplier arrives as text and is parsed here. A non-numeric value throws
		// NumberFormatException out of createFromCastor instead of being logged.
		final int unitCount = Integer.parseInt(delayComplexType.getMultiplier());
		final TimeUnit timeUnit = TimeUnit.get(delayComplexType.getUnit().toString());
		assert timeUnit != null;
		// For example, a multiplier of "2" with a unit of 3600000 ms gives 7200000.
		return unitCount * timeUnit.getMillis();
	}

	private static boolean isLocationAvailable(final DelayComplexType delayComplexType) {
		// An entry counts as location-bound when either id is present. Otherwise it is a delay for
		// the parameter at every location.
		return delayComplexType.getLocationId() != null || delayComplexType.getLocationSetId() != null;
	}

	@NoneConstructor(ReferencesOtherNones.NO)
	private TimeDelays() {
		parameterDelayMap = null;
		parameterLocationDelayMap = null;
	}

	private TimeDelays(final Map<Parameter, Long> parameterDelayMap, final Map<CompoundKey<Parameter, Location>, Long> parameterLocationDelayMap) {
		this.parameterDelayMap = parameterDelayMap;
		this.parameterLocationDelayMap = parameterLocationDelayMap;
	}

	private final Map<Parameter, Long> parameterDelayMap;
	private final Map<CompoundKey<Parameter, Location>, Long> parameterLocationDelayMap;

	@Override
	public String toString() {
		if (this == NONE) return "none";
		return super.toString();
	}

	public boolean isNone() {
		return this == NONE;
	}
}

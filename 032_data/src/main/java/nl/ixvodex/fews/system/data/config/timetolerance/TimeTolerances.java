/*
 * Builds an immutable lookup of timestamp tolerances in milliseconds from parsed tolerance
 * entries. Each tolerance is keyed by parameter alone or by a parameter-location pair, resolved
 * against the region's parameters, locations and location sets. createFromCastor first collects
 * entries with neither a location nor a location set into a parameter-wide map. It then hands that
 * map to the pair builder, which rejects location-bound entries for parameters already covered.
 * Configuration mistakes are logged and the entry is skipped rather than thrown. Lookups check the
 * parameter-wide map first and fall back to zero, and the shared NONE instance stands for having
 * no tolerances.
 */
package nl.ixvodex.fews.system.data.config.timetolerance;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.TimeStampToleranceComplexType;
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
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class TimeTolerances implements None{

	private static final Logger log = LogManager.getLogger();

	/**
	 * This shared empty instance is returned for an empty input array. The getters recognise it by
	 * identity.
	 */
	public static final TimeTolerances NONE = new TimeTolerances();

	public static TimeTolerances createFromCastor(final TimeStampToleranceComplexType[] castorTolerance, final RegionConfig regionConfig){
		Arguments.require.notNull(castorTolerance).notNull(regionConfig);
		if (castorTolerance.length == 0) return NONE;
		// This must run first, because the pair builder uses its keys to refuse entries for
		// parameters that already have a parameter-wide tolerance.
		final Map<Parameter, Long> parameterToleranceMap = createParameterTimeToleranceMap(castorTolerance, regionConfig.getParameters());
		final Map<CompoundKey<Parameter, Location>, Long> parameterLocationToleranceMap = createParameterLocationTimeToleranceMap(castorTolerance, regionConfig, parameterToleranceMap);
		return new TimeTolerances(parameterToleranceMap, parameterLocationToleranceMap);
	}

	@Nullable
	private static Map<Parameter, Long> createParameterTimeToleranceMap(
			final TimeStampToleranceComplexType[] castorTolerances,
			final RegionParameters regionParameters) {
		final Map<Parameter, Long> result = new HashMap<>();
		for (final TimeStampToleranceComplexType castorTolerance : castorTolerances) {
			// Entries bound to a location or location set are left to
			// createParameterLocationTimeToleranceMap.
			if (isLocationAvailable(castorTolerance))
				continue;
			// The parameter id is trimmed before lookup, but the location and location set ids
			// below are used as given.
			final String parameterId = castorTolerance.getParameterId().trim();
			final Parameter parameter = regionParameters.get(parameterId);
			if (parameter == null) {
				log.error("Config.Error: Unknown parameter %s specified in time tolerance", parameterId);
				continue;
			}
			try {
				// A second parameter-wide entry for the same parameter ends in the
				// DuplicateException catch and is only logged.
				CollectionUtils.extend(result, parameter, getTolerance(castorTolerance));
			} catch (final DuplicateException e) {
				log.error("Config.Error: Time tolerance for parameter listed twice %s", parameter);
			}
		}
		if (result.isEmpty()) return Collections.emptyMap();
		return result;
	}

	@Nullable
	private static Map<CompoundKey<Parameter, Location>, Long> createParameterLocationTimeToleranceMap(
			final TimeStampToleranceComplexType[] castorTolerances, final RegionConfig regionConfig,
			final Map<Parameter, Long> parameterTimeToleranceMap) {

		final RegionParameters parameters = regionConfig.getParameters();
		final RegionLocations locations = regionConfig.getLocations();
		final LocationSets locationSets = regionConfig.getLocationSets();
		final Map<CompoundKey<Parameter, Location>, Long> result = new HashMap<>();

		for (final TimeStampToleranceComplexType castorTolerance : castorTolerances) {
			if (!isLocationAvailable(castorTolerance))
				continue;
			final String locationSetId;

			final String parameterId = castorTolerance.getParameterId().trim();
			final String locationId = castorTolerance.getLocationId();
			locationSetId = castorTolerance.getLocationSetId();

			final Parameter parameter = parameters.get(parameterId);
			if (parameter == null) {
				log.error("Config.Error: Unknown parameter %s specified in time tolerance", parameterId);
				continue;
			}

			// A parameter with a parameter-wide tolerance cannot also have location-specific ones.
			// The whole entry, including its location set, is skipped.
			if (parameterTimeToleranceMap.containsKey(parameter)) {
				log.error("Config.Error: Time tolerance already specified for all locations for parameter %s", parameter);
				continue;
			}

			final long tolerance = getTolerance(castorTolerance);
			// One entry may carry both a location id and a location set id, and both are applied.
			// However, an unknown location id hits continue and so drops the location set as well.
			if (locationId != null) {
				final Location location = locations.get(locationId);
				if (location == null) {
					log.error("Config.Error: Unknown location %s specified in time tolerance", locationId);
					continue;
				}
				final CompoundKey<Parameter, Location> key = new CompoundKey<>(parameter, location);
				try {
					CollectionUtils.extend(result, key, tolerance);
				} catch (final DuplicateException e) {
					log.error("Config.Error: Time tolerance for location parameter listed twice %s", key);
				}
			}
			if (locationSetId != null){
				final LocationSet locationSet = locationSets.get(locationSetId);
				if (locationSet == null) {
					log.error("Config.Error: Unknown location %s specified in time tolerance", locationSetId);
					continue;
				}
				final int n = locationSet.size();
				for (int i = 0; i < n; i++) {
					final CompoundKey<Parameter, Location> key = new CompoundKey<>(parameter, locationSet.get(i));
					// Set members are written with put, not extend. An equal value passes
					// silently, while a different value is logged but still replaces the old one.
					// For example, location L given 600000 explicitly and then 900000 through a
					// set ends with 900000 and an error.
					final Long old = result.put(key, tolerance);
					// old is unboxed against the primitive tolerance, so this compares values, not
					// references.
					if (old != null && old != tolerance) {
						log.error("Config.Error: Different tolerances specified for same parameter location %s location set id %s", key, locationSetId);
					}
				}
			}
		}
		if (result.isEmpty()) return Collections.emptyMap();
		return result;
	}

	/**
	 * The unit count is multiplied by the unit's length in milliseconds. For example, 3 units of a
	 * 60000 ms unit give 180000.
	 */
	private static long getTolerance(final TimeStampToleranceComplexType castorTolerance) {
		final int unitCount = castorTolerance.getUnitCount();
		// The unit is looked up by the string form of the parsed unit. The assert expects every
		// configured unit name to be known to TimeUnit.
		final TimeUnit timeUnit = TimeUnit.get(castorTolerance.getTimeUnit().toString());
		assert timeUnit != null;
		return unitCount * timeUnit.getMillis();
	}

	private static boolean isLocationAvailable(final TimeStampToleranceComplexType castorTolerance) {
		return castorTolerance.getLocationId() != null || castorTolerance.getLocationSetId() != null;
	}

	@NoneConstructor(ReferencesOtherNones.NO)
	private TimeTolerances() {
		// With empty maps, NONE would also answer 0 from every lookup even without the identity
		// checks.
		parameterTimeToleranceMap = Collections.emptyMap();
		parameterLocationTimeToleranceMap = Collections.emptyMap();
	}

	private TimeTolerances(final Map<Parameter, Long> parameterTimeToleranceMap, final Map<CompoundKey<Parameter, Location>, Long> parameterLocationTimeToleranceMap) {
		this.parameterTimeToleranceMap = parameterTimeToleranceMap;
		this.parameterLocationTimeToleranceMap = parameterLocationTimeToleranceMap;
	}

	private final Map<Parameter, Long> parameterTimeToleranceMap;
	private final Map<CompoundKey<Parameter, Location>, Long> parameterLocationTimeToleranceMap;

	/**
	 * The key's first component is the parameter. A parameter-wide value wins over any pair value,
	 * and a key found in neither map gives 0.
	 */
	public long getTolerance(final CompoundKey<Parameter, Location> key){
		if (this == NONE) return 0L;
		Long result = parameterTimeToleranceMap.get(key.getKey0());
		if (result != null) return result;
		result = parameterLocationTimeToleranceMap.get(key);
		if (result != null) return result;
		return 0L;
	}

	/**
	 * Both maps are scanned from a start of 0, so the result is 0 for NONE, for empty maps, or
	 * when no tolerance is positive.
	 */
	public long getMaximumTolerance(){
		if (this == NONE) return 0L;
		long maximum = 0;
		for (final long timeTolerance : parameterTimeToleranceMap.values())
			if (timeTolerance > maximum) maximum = timeTolerance;
		for (final long timeTolerance : parameterLocationTimeToleranceMap.values())
			if (timeTolerance > maximum) maximum = timeTolerance;
		return maximum;
	}

	@Override
	public String toString() {
		if (this == NONE) return "none";
		return super.toString();
	}

	public boolean isNone() {
		return this == NONE;
	}
}

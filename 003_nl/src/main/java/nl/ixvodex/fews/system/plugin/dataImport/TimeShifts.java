/*
 * Builds and looks up import start time shifts from configured entries, each keyed either by
 * parameter alone or by parameter plus a location or location set. createFromCastor resolves ids
 * against the region configuration in two passes: entries without a location fill a per-parameter
 * map, then entries with a location or location set fill a parameter-location map. The second pass
 * skips parameters that already have a parameter-wide shift. Unknown ids, duplicates and
 * unreadable periods are logged rather than failing the build. Lookups prefer the parameter-wide
 * shift, and the shared NONE instance, returned for an empty configuration, yields no shift.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.TimeSeriesImportStartTimeShiftComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportStartTimeShiftComplexTypeChoice;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.None;
import nl.ixvodex.util.RelativePeriod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Import start time shifts, configured per parameter or per parameter and location.
 */
public class TimeShifts implements None {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Shared empty instance with both maps null; isNone, toString and getRelativePeriod recognize
	 * it by identity, and the no-argument constructor is used only here.
	 */
	public static final TimeShifts NONE = new TimeShifts();
	/**
	 * Shift per parameter for all its locations; null when no parameter-wide entry was found.
	 */
	private final Map<Parameter, RelativePeriod> parameterTimeShiftMap;
	/**
	 * Shift per parameter and location pair, from entries naming a location or a location set;
	 * null when there is none.
	 */
	private final Map<CompoundKey<Parameter, Location>, RelativePeriod> parameterLocationTimeShiftMap;

	/**
	 * Both passes see the whole array, and the parameter pass must run first because the location
	 * pass reads its map to reject conflicting entries.
	 */
	public static TimeShifts createFromCastor(TimeSeriesImportStartTimeShiftComplexType[] timeShiftComplexTypes, RegionConfig regionConfig, ConfigFile configFile) {
		if (timeShiftComplexTypes == null) {
			throw new IllegalArgumentException("timeShiftComplexTypes == null");
		}
		if (regionConfig == null) {
			throw new IllegalArgumentException("regionConfig == null");
		}
		// An empty array yields NONE, so isNone is true only then; a non-empty array whose entries
		// all fail still yields a new instance with two null maps.
		if (timeShiftComplexTypes.length == 0) {
			return NONE;
		} else {
			Map<Parameter, RelativePeriod> parameterTimeShiftMap = createParameterTimeShiftMap(timeShiftComplexTypes, regionConfig.getParameters(), configFile);
			Map<CompoundKey<Parameter, Location>, RelativePeriod> parameterLocationTimeShiftMap = createParameterLocationTimeShiftMap(timeShiftComplexTypes, regionConfig, parameterTimeShiftMap, configFile);
			return new TimeShifts(parameterTimeShiftMap, parameterLocationTimeShiftMap);
		}
	}

	private static Map<Parameter, RelativePeriod> createParameterTimeShiftMap(TimeSeriesImportStartTimeShiftComplexType[] timeShiftComplexTypes, RegionParameters parameters, ConfigFile configFile) {
		Map<Parameter, RelativePeriod> timeShiftMap = new HashMap<Parameter, RelativePeriod>();
		for (TimeSeriesImportStartTimeShiftComplexType timeShiftComplexType : timeShiftComplexTypes) {
			// Only entries with neither a location id nor a location set id are handled in this
			// pass.
			if (!isLocationAvailable(timeShiftComplexType)) {
				// time shift for all locations
				String parameterId = timeShiftComplexType.getParameterId().trim();
				Parameter parameter = parameters.get(parameterId);
				if (parameter == null) {
					log.error("Unknown parameter " + parameterId + " specified in time shift");
				} else {
					// put returns the displaced value, so a second entry for the same parameter
					// replaces the first and is logged.
					RelativePeriod previousTimeShift = timeShiftMap.put(parameter , getRelativePeriod(timeShiftComplexType, configFile));
					if (previousTimeShift != null) {
						log.error("Time shift for parameter listed twice " + parameter);
					}
				}
			}
		}
		// An empty map becomes null, which getRelativePeriod and the location pass treat as having
		// no entries.
		return timeShiftMap.isEmpty() ? null : timeShiftMap;
	}

	private static Map<CompoundKey<Parameter, Location>, RelativePeriod> createParameterLocationTimeShiftMap(TimeSeriesImportStartTimeShiftComplexType[] timeShiftComplexTypes, RegionConfig regionConfig, Map<Parameter, RelativePeriod> parameterTimeShiftMap, ConfigFile configFile) {
		RegionParameters parameters = regionConfig.getParameters();
		RegionLocations locations = regionConfig.getLocations();
		LocationSets locationSets = regionConfig.getLocationSets();

		Map<CompoundKey<Parameter, Location>, RelativePeriod> parameterLocationTimeShiftMap = new HashMap<CompoundKey<Parameter, Location>, RelativePeriod>();
		for (TimeSeriesImportStartTimeShiftComplexType timeShiftComplexType : timeShiftComplexTypes) {
			// Handles exactly the entries the parameter pass skipped.
			if (isLocationAvailable(timeShiftComplexType)) {
				String parameterId = timeShiftComplexType.getParameterId().trim();
				TimeSeriesImportStartTimeShiftComplexTypeChoice timeShiftCastorChoice = timeShiftComplexType.getTimeSeriesImportStartTimeShiftComplexTypeChoice();
				String locationId = timeShiftCastorChoice.getLocationId();
				String locationSetId = timeShiftCastorChoice.getLocationSetId();
				Parameter parameter = parameters.get(parameterId);

				if (parameter == null) {
					log.error("Unknown parameter " + parameterId + " specified in time shift");
				} else if (parameterTimeShiftMap != null && parameterTimeShiftMap.containsKey(parameter)) {
					log.error("Time shift already specified for all locations for parameter " + parameter);
				} else {
					// The period is parsed once per entry and the same instance is stored for
					// every location it covers.
					RelativePeriod relativePeriod = getRelativePeriod(timeShiftComplexType, configFile);
					if (locationId != null) {
						Location location = locations.get(locationId);
						if (location == null) {
							log.error("Unknown location " + locationId + " specified in time time shift");
							// continue also skips this entry's location set handling below.
							continue;
						}

						CompoundKey<Parameter, Location> key = new CompoundKey<Parameter, Location>(parameter, location);
						RelativePeriod previousTimeShift = parameterLocationTimeShiftMap.put(key, relativePeriod);
						if (previousTimeShift != null) {
							log.error("Time shift for location parameter listed twice " + key);
						}
					}

					if (locationSetId != null) {
						LocationSet locationSet = locationSets.get(locationSetId);
						if (locationSet == null) {
							log.error("Unknown location " + locationSetId + " specified in time shift");
						} else {
							// Every member of the set gets the entry's period; a later entry for
							// the same pair overwrites an earlier one.
							for (int i = 0, locationSetSize = locationSet.size(); i < locationSetSize; i++) {
								CompoundKey<Parameter, Location> key = new CompoundKey<Parameter, Location>(parameter, locationSet.get(i));
								RelativePeriod previousRelativePeriod = parameterLocationTimeShiftMap.put(key, relativePeriod);
								// The comparison is by identity, so locations of one set never
								// trigger it, while a different entry for the same pair is logged
								// even if both periods are equal in value.
								if (previousRelativePeriod != null && previousRelativePeriod != relativePeriod) {
									log.error("Different time shifts specified for same parameter location "
										+ key
										+ " location set id "
										+ locationSetId);
								}
							}
						}
					}
				}
			}
		}
		return parameterLocationTimeShiftMap.isEmpty() ? null : parameterLocationTimeShiftMap;
	}

	/**
	 * Any exception during conversion is logged with the parameter id as context and null is
	 * returned, so one bad entry does not stop the rest of the configuration from loading.
	 */
	private static RelativePeriod getRelativePeriod(TimeSeriesImportStartTimeShiftComplexType timeShiftComplexType, ConfigFile configFile) {
		try {
			return CastorUtils.createRelativePeriodFromCastor(timeShiftComplexType.getRelativePeriod(), "relativePeriod", configFile);
		} catch (Exception e) {
			log.error(ConfigException.setLocation(e, "time shift map for parameter %s", timeShiftComplexType.getParameterId()));
			return null;
		}
	}

	/**
	 * True when the choice element is present and names a location id or a location set id; this
	 * decides which of the two passes handles the entry.
	 */
	private static boolean isLocationAvailable(TimeSeriesImportStartTimeShiftComplexType timeShiftComplexType) {
		TimeSeriesImportStartTimeShiftComplexTypeChoice timeShiftCastorChoice = timeShiftComplexType.getTimeSeriesImportStartTimeShiftComplexTypeChoice();
		return timeShiftCastorChoice != null && (timeShiftCastorChoice.getLocationId() != null || timeShiftCastorChoice.getLocationSetId() != null);
	}

	private TimeShifts() {
		this.parameterTimeShiftMap = null;
		this.parameterLocationTimeShiftMap = null;
	}

	private TimeShifts(Map<Parameter, RelativePeriod> parameterTimeShiftMap, Map<CompoundKey<Parameter, Location>, RelativePeriod> parameterLocationTimeShiftMap) {
		this.parameterTimeShiftMap = parameterTimeShiftMap;
		this.parameterLocationTimeShiftMap = parameterLocationTimeShiftMap;
	}

	/**
	 * Checks the parameter part of the key first, so a parameter-wide shift overrides any
	 * parameter-location one; for example, with parameter P shifted for all locations, key (P, L)
	 * gets that shift. Returns null for NONE or when neither map has an entry.
	 */
	public RelativePeriod getRelativePeriod(CompoundKey<Parameter, Location> parameterLocationKey) {
		if (this == NONE) return null;
		if (parameterTimeShiftMap != null) {
			RelativePeriod parameterShift = parameterTimeShiftMap.get(parameterLocationKey.getKey0());
			if (parameterShift != null) return parameterShift;
		}
		if (parameterLocationTimeShiftMap != null) {
			RelativePeriod parameterLocationTimeShift = parameterLocationTimeShiftMap.get(parameterLocationKey);
			if (parameterLocationTimeShift != null) return parameterLocationTimeShift;
		}
		return null;
	}

	@Override
	public String toString() {
		return this == NONE ? "none" : super.toString();
	}

	public boolean isNone() {
		return this == NONE;
	}

}

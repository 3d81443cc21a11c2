/*
 * Builds a lookup of import start-time shifts, as relative periods, from configured entries and
 * resolves each entry's ids against the region configuration. Entries without a location or
 * location set go into a map keyed by parameter. Entries with one go into a map keyed by
 * (parameter, location), and a location set is expanded into one key per member. A parameter map
 * is built first, because its parameters are then excluded from the location map. Unknown ids,
 * duplicates and conflicts are logged and skipped or overwritten rather than thrown, and lookups
 * check the parameter map before the pair map.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.TimeSeriesImportStartTimeShiftComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportStartTimeShiftComplexTypeChoice;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.RelativePeriod;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class TimeShifts {
    private static final Logger log = Logger.getLogger(TimeShifts.class);
    /**
     * Shared instance with both maps null. It is returned for an empty entry array, and
     * getRelativePeriod and toString recognise it by identity.
     */
    public static final TimeShifts NONE = new TimeShifts();
    /**
     * Null when no parameter-only entry resolved; createParameterTimeShiftMap returns null instead
     * of an empty map.
     */
    private final Map<Parameter, RelativePeriod> parameterTimeShiftMap;
    /**
     * Null when no located entry resolved to a key.
     */
    private final Map<CompoundKey<Parameter, Location>, RelativePeriod> parameterLocationTimeShiftMap;

    public static TimeShifts createFromCastor(TimeSeriesImportStartTimeShiftComplexType[] timeShiftComplexTypes,
                                       RegionConfig regionConfig) {
        if (timeShiftComplexTypes == null) throw new IllegalArgumentException("timeShiftComplexTypes == null");
        if (regionConfig == null) throw new IllegalArgumentException("regionConfig == null");
        // A non-empty array whose entries all fail still yields a new instance with both maps
        // null, not NONE, so lookups on it return null as well.
        if (timeShiftComplexTypes.length == 0) return NONE;

        Map<Parameter, RelativePeriod> parameterTimeShiftMap = createParameterTimeShiftMap(timeShiftComplexTypes, regionConfig.getParameters());
        Map<CompoundKey<Parameter, Location>, RelativePeriod> parameterLocationTimeShiftMap =
                createParameterLocationTimeShiftMap(timeShiftComplexTypes, regionConfig, parameterTimeShiftMap);
        return new TimeShifts(parameterTimeShiftMap, parameterLocationTimeShiftMap);
    }

    private static Map<Parameter, RelativePeriod> createParameterTimeShiftMap(
            TimeSeriesImportStartTimeShiftComplexType[] timeShiftComplexTypes, Parameters parameters) {
        Map<Parameter, RelativePeriod> res = new HashMap<Parameter, RelativePeriod>();
        for (int i = 0, n = timeShiftComplexTypes.length; i < n; i++) {
            TimeSeriesImportStartTimeShiftComplexType timeShiftComplexType = timeShiftComplexTypes[i];
            if (isLocationAvailable(timeShiftComplexType))
                continue;
            final String parameterId = timeShiftComplexType.getParameterId().trim();
            Parameter parameter = parameters.get(parameterId);
            if (parameter == null) {
                log.error("Unknown parameter " + parameterId + " specified in time shift");
                continue;
            }
            // A later entry for the same parameter replaces the earlier one. If the period could
            // not be built, null is stored here, and because the location map then skips that
            // parameter, lookups give no shift for it.
            RelativePeriod existing = res.put(parameter, getRelativePeriod(timeShiftComplexType));
            if (existing != null) {
                log.error("Time shift for parameter listed twice " + parameter);
            }
        }
        if (res.isEmpty())
            return null;
        return res;
    }

    private static Map<CompoundKey<Parameter, Location>, RelativePeriod> createParameterLocationTimeShiftMap(
            TimeSeriesImportStartTimeShiftComplexType[] timeShiftComplexTypes, RegionConfig regionConfig, Map<Parameter, RelativePeriod> parameterTimeShiftMap) {
        Parameters parameters = regionConfig.getParameters();
        Locations locations = regionConfig.getLocations();
        LocationSets locationSets = regionConfig.getLocationSets();
        Map<CompoundKey<Parameter, Location>, RelativePeriod> res = new HashMap<CompoundKey<Parameter, Location>, RelativePeriod>();
        for (int i = 0, n = timeShiftComplexTypes.length; i < n; i++) {
            TimeSeriesImportStartTimeShiftComplexType timeShiftComplexType = timeShiftComplexTypes[i];
            if (!isLocationAvailable(timeShiftComplexType))
                continue;
            final String parameterId = timeShiftComplexType.getParameterId().trim();
            TimeSeriesImportStartTimeShiftComplexTypeChoice choice = timeShiftComplexType.getTimeSeriesImportStartTimeShiftComplexTypeChoice();
            String locationId = choice.getLocationId();
            String locationSetId = choice.getLocationSetId();
            Parameter parameter = parameters.get(parameterId);
            if (parameter == null) {
                log.error("Unknown parameter " + parameterId + " specified in time shift");
                continue;
            }
            else if (parameterTimeShiftMap != null && parameterTimeShiftMap.containsKey(parameter)) {
                log.error("Time shift already specified for all locations for parameter " + parameter);
                continue;
            }
            RelativePeriod relativePeriod = getRelativePeriod(timeShiftComplexType);
            // The location id and location set id branches run one after the other, so an entry
            // that has both ids adds keys from both.
            if (locationId != null) {
                Location location = locations.get(locationId);
                if (location == null) {
                    log.error("Unknown location " + locationId + " specified in time time shift");
                    continue;
                }
                CompoundKey<Parameter, Location> parameterLocation = new CompoundKey<Parameter, Location>(parameter, location);
                // A repeated direct location entry replaces the earlier value and is logged.
                RelativePeriod existing = res.put(parameterLocation, relativePeriod);
                if (existing != null) {
                    log.error("Time shift for location parameter listed twice " + parameterLocation);
                }
            }
            if (locationSetId != null) {
                LocationSet locationSet = locationSets.get(locationSetId);
                if (locationSet == null) {
                    log.error("Unknown location " + locationSetId + " specified in time shift");
                    continue;
                }
                for (int j = 0, m = locationSet.size(); j < m; j++) {
                    CompoundKey<Parameter, Location> parameterLocation = new CompoundKey<Parameter, Location>(parameter, locationSet.get(j));
                    RelativePeriod existing = res.put(parameterLocation, relativePeriod);
                    // The check compares by reference. A key rewritten with the same period
                    // object, as when a location appears twice in the set, is not reported. Any
                    // other earlier value for the key, including one from a direct location entry,
                    // is reported and then replaced.
                    final boolean conflict = existing != null && existing != relativePeriod;
                    if (conflict) {
                        log.error("Different time shifts specified for same parameter location " + parameterLocation +
                                " location set id " + locationSetId);
                    }
                }
            }
        }
        if (res.isEmpty())
            return null;
        return res;
    }

    /**
     * Logs the validation failure and returns null. Callers store that null as the period.
     */
    private static RelativePeriod getRelativePeriod(TimeSeriesImportStartTimeShiftComplexType timeShiftComplexType) {
        try {
            RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor(timeShiftComplexType.getRelativePeriod());
            return relativePeriod;
        }
        catch (ValidationException e) {
            log.error("Loading time shift map for parameter " + timeShiftComplexType.getParameterId() +
                    " - cannot create RelativePeriod. " + ExceptionUtils.getMessage(e) + e);
        }
        return null;
    }

    /**
     * Splits entries between the two maps: true only when a choice exists and names a location or
     * a location set.
     */
    private static boolean isLocationAvailable(TimeSeriesImportStartTimeShiftComplexType timeShiftComplexType) {
        TimeSeriesImportStartTimeShiftComplexTypeChoice choice = timeShiftComplexType.getTimeSeriesImportStartTimeShiftComplexTypeChoice();
        return choice != null && (choice.getLocationId() != null || choice.getLocationSetId() != null);
    }

    private TimeShifts() {
        parameterTimeShiftMap = null;
        parameterLocationTimeShiftMap = null;
    }

    private TimeShifts(Map<Parameter, RelativePeriod> parameterTimeShiftMap, Map<CompoundKey<Parameter, Location>, RelativePeriod> parameterLocationTimeShiftMap) {
        this.parameterTimeShiftMap = parameterTimeShiftMap;
        this.parameterLocationTimeShiftMap = parameterLocationTimeShiftMap;
    }

    /**
     * The parameter-wide shift wins. Example: if parameter P has a shift of its own, a lookup for
     * (P, L) returns it even when a separate entry exists for (P, L). Otherwise the exact pair is
     * looked up, and null means no shift.
     */
    public RelativePeriod getRelativePeriod(CompoundKey<Parameter, Location> parameterLocation) {
        if (this == NONE) return null;
        if (parameterTimeShiftMap != null) {
            RelativePeriod res = parameterTimeShiftMap.get(parameterLocation.getKey0());
            if (res != null) {
                return res;
            }
        }
        if (parameterLocationTimeShiftMap != null) {
            RelativePeriod res = parameterLocationTimeShiftMap.get(parameterLocation);
            if (res != null) {
                return res;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        if (this == NONE) return "none";
        return super.toString();
    }
}

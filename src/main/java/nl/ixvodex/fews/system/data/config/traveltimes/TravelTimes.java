/*
 * Indexes configured travel times by downstream location and then by the set of upstream
 * locations. This lets a downstream id and lists of upstream ids and parameters resolve to a
 * travel time, a valid relative period or its description. initialize walks each configured travel
 * time once, registering its downstream and upstream locations in nameMap and storing the entry
 * under its downstream location and upstream set. Each lookup resolves ids to TravelTimeLocation
 * objects through nameMap, builds an upstream TravelTimeLocations key, then reads the two-level
 * map. A failed step yields a neutral value instead of an exception. NONE has empty maps and a
 * null descriptor.
 */
package nl.ixvodex.fews.system.data.config.traveltimes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.CorrelationEquationsComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.TravelTimeComplexType;
import nl.ixvodex.fews.castor.TravelTimesComplexType;
import nl.ixvodex.fews.system.data.config.region.TravelTimesDescriptor;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.RegressionEquation;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeUnit;

import org.exolab.castor.xml.ValidationException;

public class TravelTimes {
    public static TravelTimes NONE = new TravelTimes();

    /**
     * Every location seen in the configuration, downstream and upstream, used to map ids back to
     * TravelTimeLocation objects.
     */
    private final HashSet nameMap = new HashSet();
    /**
     * Raw map from downstream TravelTimeLocation to a LinkedHashMap from upstream
     * TravelTimeLocations to the configured TravelTimeComplexType.
     */
    private final HashMap travelTimesMap = new HashMap();
    private TravelTimesDescriptor descriptor;

    private TravelTimes() {
    }

    /**
     * castor is required; descriptor is stored as given and may be null.
     */
    private TravelTimes(TravelTimesDescriptor descriptor, TravelTimesComplexType castor) {
        if (castor == null)
            throw new NullPointerException("Argument castor missing");
        initialize(castor);
        this.descriptor = descriptor;
    }

    private void initialize(TravelTimesComplexType castor) {
        TravelTimeComplexType[] travelTimes = castor.getTravelTime();
        for (int i = 0; i < travelTimes.length; i++) {
            TravelTimeLocation downstreamLocation =
                    TravelTimeLocation.createFromCastor(
                            travelTimes[i].getDownstreamLocation());

            nameMap.add(downstreamLocation);

            Map upstreamIdMap =
                    (Map) travelTimesMap.get(downstreamLocation);
            // Entries sharing a downstream location share one inner map, which keeps insertion
            // order.
            if (upstreamIdMap == null) {
                upstreamIdMap = new LinkedHashMap();
                travelTimesMap.put(downstreamLocation, upstreamIdMap);
            }

            RegressionEquation regressionEquation = null;
            CorrelationEquationsComplexType defaultEquation = travelTimes[i].getDefaultEquation();
            if (defaultEquation != null) {
                regressionEquation = RegressionEquation.instance(defaultEquation);
            }

            TravelTimeLocation[] upstreamLocations =
                    TravelTimeLocation.createFromCastor(
                            travelTimes[i].getUpstreamLocation());

            TravelTimeLocations locations =
                    new TravelTimeLocations(upstreamLocations, regressionEquation);

            for (int j = 0; j < upstreamLocations.length; j++)
                nameMap.add(upstreamLocations[j]);

            // Only the first entry for a given upstream set is kept. Because the default equation
            // is not part of TravelTimeLocations equality, a later entry with the same upstream
            // locations but another equation is dropped as well.
            if (!upstreamIdMap.containsKey(locations)) {
                upstreamIdMap.put(locations, travelTimes[i]);
            }
        }
    }

    /**
     * Builds a fresh set of the downstream keys, with no default equation.
     */
    public TravelTimeLocations getDownstreamLocations() {
        TravelTimeLocation[] keys = new TravelTimeLocation[travelTimesMap.size()];
        return new TravelTimeLocations(
                (TravelTimeLocation[]) travelTimesMap.keySet().toArray(keys));
    }

    /**
     * A location with the exact parameter id is returned at once. Otherwise the result is a
     * location with the same id where either the requested or the stored parameter id is null; if
     * several qualify, the last one met in HashSet order wins. Null when none match.
     */
    public TravelTimeLocation getLocation(String locationId, String parameterId) {
        TravelTimeLocation location, res = null;
        for (Iterator iterator = nameMap.iterator(); iterator.hasNext(); ) {
            location = (TravelTimeLocation) iterator.next();
            if (!location.getId().equals(locationId))
                continue;
            if (location.getParameterId() != null && location.getParameterId().equals(parameterId))
                return location;
            if (parameterId == null || location.getParameterId() == null)
                res = location;
        }
        return res;
    }

    /**
     * Returns the first location with this id in HashSet iteration order, whatever its parameter
     * id; when several share the id, which one is returned is not fixed.
     */
    public TravelTimeLocation getLocation(String locationId) {
        TravelTimeLocation location;
        for (Iterator iterator = nameMap.iterator(); iterator.hasNext(); ) {
            location = (TravelTimeLocation) iterator.next();
            if (location.getId().equals(locationId))
                return location;
        }
        return null;
    }

    /**
     * Unknown ids are left out, so the result can hold fewer locations than ids given.
     */
    public TravelTimeLocations getLocations(String[] locationIds) {
        if (locationIds == null)
            return new TravelTimeLocations();

        TravelTimeLocations locations = new TravelTimeLocations();
        for (int i = 0; i < locationIds.length; i++) {
            TravelTimeLocation location = getLocation(locationIds[i]);
            if (location != null)
                locations.add(location);
        }

        return locations;
    }

    /**
     * Ids are paired with parameter ids by position. Unresolved pairs are left out, so the set
     * matches a configured upstream key only if the remaining locations match it exactly.
     */
    public TravelTimeLocations getLocations(String[] locationIds, String[] parameterIds) {
        if (locationIds == null)
            throw new IllegalArgumentException("locationIds");
        if (parameterIds == null)
            throw new IllegalArgumentException("parameterIds");
        if (locationIds.length != parameterIds.length)
            throw new IllegalArgumentException("Length of location ids must equal length of parameter ids!");

        TravelTimeLocations locations = new TravelTimeLocations();
        for (int i = 0; i < locationIds.length; i++) {
            TravelTimeLocation location = getLocation(locationIds[i], parameterIds[i]);
            if (location != null)
                locations.add(location);
        }

        return locations;
    }

    /**
     * Sorted by the text form of each upstream group; a null or unknown downstream location gives
     * an empty array.
     */
    public TravelTimeLocations[] getUpstreamLocations(TravelTimeLocation downstreamLocation) {
        if (downstreamLocation == null)
            return new TravelTimeLocations[0];

        if (travelTimesMap.containsKey(downstreamLocation)) {
            Map upstreamMap = (Map) travelTimesMap.get(downstreamLocation);
            TravelTimeLocations[] keys = new TravelTimeLocations[upstreamMap.size()];
            keys = (TravelTimeLocations[])
                    upstreamMap.keySet().toArray(keys);

            Arrays.sort(keys);

            return keys;
        } else return new TravelTimeLocations[0];
    }

    public long getTravelTime(String downstreamId, String downstreamParId,
                              String[] upstreamIds, String[] upstreamParIds)
            throws ValidationException {
        if (upstreamIds == null)
            throw new IllegalArgumentException("upstreamIds");
        if (upstreamParIds == null)
            throw new IllegalArgumentException("upstreamParIds");
        if (downstreamId == null)
            throw new IllegalArgumentException("downstreamId");
        if (upstreamIds.length != upstreamParIds.length)
            throw new IllegalArgumentException("Length of upstream location ids must equal length of upstream parameter ids!");

        TravelTimeLocation downstreamKey;
        // Without a parameter id, the first location with that id is used; with one, the
        // parameter-aware lookup is used.
        if (downstreamParId == null)
            downstreamKey = getLocation(downstreamId);
        else
            downstreamKey = getLocation(downstreamId, downstreamParId);

        // An unresolved downstream location is a null key. HashMap.get returns null for it, so
        // that case also ends here with 0.
        Map upstreamMap = (Map) travelTimesMap.get(downstreamKey);
        if (upstreamMap == null)
            return 0;

        // The upstream set must equal a configured set exactly, with every location and none
        // extra, for the entry to be found.
        TravelTimeLocations upstreamKey = getLocations(upstreamIds, upstreamParIds);
        TravelTimeComplexType o = (TravelTimeComplexType) upstreamMap.get(upstreamKey);
        // An upstream group that is not configured also yields 0.
        if (o == null)
            return 0;

        return CastorUtils.createTimeSpanFromCastor(o.getTravelTime());
    }

    /**
     * Resolves the entry the same way as getTravelTime, but answers RelativePeriod.NEVER when the
     * downstream location or upstream group is not configured.
     */
    public RelativePeriod getTimePeriod(String downstreamId, String downstreamParId,
                                        String[] upstreamIds, String[] upstreamParIds) {
        if (upstreamIds == null)
            throw new IllegalArgumentException("upstreamIds");
        if (upstreamParIds == null)
            throw new IllegalArgumentException("upstreamParIds");
        if (downstreamId == null)
            throw new IllegalArgumentException("downstreamId");
        if (upstreamIds.length != upstreamParIds.length)
            throw new IllegalArgumentException("Length of upstream location ids must equal length of upstream parameter ids!");

        TravelTimeLocation downstreamKey;
        if (downstreamParId == null)
            downstreamKey = getLocation(downstreamId);
        else
            downstreamKey = getLocation(downstreamId, downstreamParId);

        Map upstreamMap = (Map) travelTimesMap.get(downstreamKey);
        if (upstreamMap == null)
            return RelativePeriod.NEVER;

        TravelTimeLocations upstreamKey = getLocations(upstreamIds, upstreamParIds);
        TravelTimeComplexType o = (TravelTimeComplexType) upstreamMap.get(upstreamKey);
        if (o == null)
            return RelativePeriod.NEVER;

        return createRelativePeriodFromCastor(o);
    }

    /**
     * Same lookup again; returns an empty string when no entry is found or the valid period has no
     * description.
     */
    public String getDescription(String downstreamId, String downstreamParId,
                                 String[] upstreamIds, String[] upstreamParIds) {
        if (upstreamIds == null)
            throw new IllegalArgumentException("upstreamIds");
        if (upstreamParIds == null)
            throw new IllegalArgumentException("upstreamParIds");
        if (downstreamId == null)
            throw new IllegalArgumentException("downstreamId");
        if (upstreamIds.length != upstreamParIds.length)
            throw new IllegalArgumentException("Length of upstream location ids must equal length of upstream parameter ids!");

        TravelTimeLocation downstreamKey;
        if (downstreamParId == null)
            downstreamKey = getLocation(downstreamId);
        else
            downstreamKey = getLocation(downstreamId, downstreamParId);

        Map upstreamMap = (Map) travelTimesMap.get(downstreamKey);
        if (upstreamMap == null)
            return "";

        TravelTimeLocations upstreamKey = getLocations(upstreamIds, upstreamParIds);
        TravelTimeComplexType o = (TravelTimeComplexType) upstreamMap.get(upstreamKey);
        if (o == null)
            return "";

        String description = o.getValidPeriod().getDescription();

        return description == null ? "" : description;
    }

    /**
     * Start and end are integer counts of the period's unit, converted to milliseconds. A missing
     * end becomes 0 and a missing start becomes Long.MIN_VALUE, leaving the period open to the
     * past. Example: start -2 and end 1 with a unit whose getMillis is 3600000 give -7200000 and
     * 3600000. Text that is not an integer makes Integer.parseInt throw NumberFormatException.
     */
    private RelativePeriod createRelativePeriodFromCastor(TravelTimeComplexType castor) {
        RelativePeriodComplexType castorPeriod = castor.getValidPeriod();
        TimeUnit timeUnit = TimeUnit.get(castorPeriod.getUnit().toString());
        if (timeUnit == null) {
            // An unrecognised unit name is reported with IllegalStateException, naming this object
            // and the unit.
            throw new IllegalStateException(this + " : TimeUnit " +
                    castorPeriod.getUnit() + " does not exist");
        }

        long end;
        if (castorPeriod.getEnd() != null)
            end = Integer.parseInt(castorPeriod.getEnd()) * timeUnit.getMillis();
        else
            end = 0L;

        long start;
        if (castorPeriod.getStart() != null)
            start = Integer.parseInt(castorPeriod.getStart()) * timeUnit.getMillis();
        else
            start = Long.MIN_VALUE;

        return new RelativePeriod(start, end);
    }

    public TravelTimesDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Builds and fills a new instance; castor must not be null.
     */
    public static TravelTimes createFromCastor(TravelTimesDescriptor descriptor, TravelTimesComplexType castor) {
        return new TravelTimes(descriptor, castor);
    }

    @Override
    public String toString() {
        return "Travel Times";
    }
}

/*
 * Provides static helpers over Locations and Location arrays. They build lists, remove duplicate
 * indices, collect change and visibility times, compute ranges, closest-z and shared-datum
 * answers, compare locations and write DBF export attributes. The asList overloads centralise how
 * lists are made. An empty input gives an empty list, a single location is returned as the list
 * itself, and larger inputs are wrapped in an UnmodifiableLocationList. The package-private time
 * helpers use binary search over sorted time arrays. They map a requested time onto the valid
 * times of time-dependent location data.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoPoint;

/**
 * Factory helpers. An empty input gives the shared NONE, a single location gives that location's
 * own list, and anything else gives an UnmodifiableLocationList.
 */
public class LocationUtils {

    private LocationUtils() {
    }

    /**
     * Adds each location's index to the set in list order. It returns false at the first index
     * already present, leaving the earlier indices added and the later ones not added. An empty
     * list returns true.
     */
    public static boolean add(nl.ixvodex.util.IntSet allIndices, Locations locations) {
        for (int i = 0, n = locations.size(); i < n; i++) {
            Location childLocation = locations.get(i);
            if (!allIndices.add(childLocation.getIndex())) return false;
        }
        return true;
    }

    /**
     * Keeps the first of each location index, in order; returns the argument itself when nothing
     * was dropped. For example, indices 3, 5, 3 and 7 give 3, 5, 7.
     */
    public static Locations removeDuplicates(Locations locations) {
        if (locations.size() <= 1) return locations;

        // count is the number of kept locations. While nothing has been dropped, i equals count
        // and the kept locations sit at their original positions, so no array is needed. The array
        // is allocated only when a later location must be moved forward. At that point the kept
        // prefix is copied into it.
        nl.ixvodex.util.IntSet intSet = new nl.ixvodex.util.IntSet();
        Location[] array = null;
        int count = 0;
        for (int i = 0, n = locations.size(); i < n; i++) {
            Location location = locations.get(i);
            if (intSet.add(location.getIndex())) {
                if (i == count) {
                    count++;
                } else {
                    if (array == null) {
                        array = new Location[n];
                        for (int j = 0; j < count; j++) {
                            array[j] = locations.get(j);
                        }
                    }
                    array[count++] = location;
                }
            }
        }
        // No array but fewer kept than the size means duplicates appeared only at the tail. For
        // example, with indices 3, 5, 5, count ends at 2 and the first two locations are copied.
        if (array == null) {
            if (count == locations.size()) return locations;
            array = new Location[count];
            for (int j = 0; j < count; j++) {
                array[j] = locations.get(j);
            }
        }
        return asList(array, 0, count);
    }

    /**
     * The times within the period at which any of the locations changes (time-dependent fields)
     * or becomes invisible (the end of its visibility period plus one), sorted.
     */
    public static long[] getTimesInPeriod(final Locations locations, Period period) {
        TimeSet set = new TimeSet(16);
        for (int i = 0; i < locations.size(); i++) {
            Location location = locations.get(i);
            for (int t = 0; t < location.getTimeCount(); t++) {
                long time = location.getTime(t);
                // Long.MIN_VALUE entries in a location's time list are never added, even when the
                // period would contain them.
                if (time != Long.MIN_VALUE && period.contains(time)) set.add(time);
            }
            // The visibility end is inclusive, so the first invisible time, end + 1, is added.
            // Long.MAX_VALUE is skipped to avoid overflow.
            long endTime = location.getVisibilityPeriod().getEndTime();
            if (endTime != Long.MAX_VALUE && period.contains(endTime + 1)) set.add(endTime + 1);
        }
        return set.toSortedArray();
    }

    /**
     * NaN z values never change min or max; EMPTY when no location has a z.
     */
    public static nl.ixvodex.util.DoubleRange getZRange(Locations locations) {
        // Starting at +infinity and -infinity means an empty list leaves min > max and gives
        // EMPTY. Comparisons with NaN are false, so z values 2, NaN and 5 give the range 2..5.
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0, n = locations.size(); i < n; i++) {
            double z = locations.get(i).getGeoPoint().getZ();
            if (z < min) min = z;
            if (z > max) max = z;
        }
        if (min > max) return nl.ixvodex.util.DoubleRange.EMPTY;
        return new nl.ixvodex.util.DoubleRange(min, max);
    }

    /**
     * Returns each distinct value of the attribute at the time once, in no defined order, from the
     * locations themselves or, with a relation, from their related locations. A missing related
     * location falls back to Location.NONE's attributes.
     */
    public static Object[] getAttributeValues(Locations locations, LocationRelation locationRelation,
            AttributeDef attributeDef, long time) {
        // The hash set removes values that are equal by equals, so the result has no duplicates.
        java.util.Set<Object> values = new java.util.HashSet<Object>();
        for (int i = 0, n = locations.size(); i < n; i++) {
            Location location = locations.get(i);
            if (locationRelation != LocationRelation.NONE) {
                Location relatedLocation = location.getRelatedLocations(time).get(locationRelation);
                location = relatedLocation == null ? Location.NONE : relatedLocation;
            }
            Attributes attributes = location.getAttributes(time);
            // The number of values per location is taken with TaskRunDescriptor.NONE. Each value
            // is then read by its position through AttributeUtils.
            for (int j = 0, m = attributes.getValueCount(nl.ixvodex.fews.system.data.runs.TaskRunDescriptor.NONE, attributeDef); j < m; j++) {
                values.add(AttributeUtils.getValue(attributes, attributeDef, j));
            }
        }
        return values.toArray();
    }

    /**
     * Stops at the first location whose layer sigma coordinate is below zero. An empty list gives
     * false.
     */
    public static boolean containsNegativeSigma(Locations locations) {
        for (int i = 0, n = locations.size(); i < n; i++) {
            if (locations.get(i).getLayerSigmaCoordinate() < 0) return true;
        }
        return false;
    }

    // ReportLocationUtils: a location is a list of itself
    public static String[] toPersistentIds(final Locations locations) {
        // Maps the locations to their persistent ids in a new string array, using the method
        // reference as the mapping.
        return Clasz.strings.newArrayFromMapped(locations, Location::getPersistentId);
    }

    /**
     * This compiles because a Location is itself a Locations, so a single location needs no
     * wrapper.
     */
    public static Locations asList(Location location) {
        return location;
    }

    public static Locations asList(Collection<Location> collection) {
        int length = collection.size();
        if (length == 0)
            return Locations.NONE;
        // The single element is returned directly, so the result's type depends on the size: NONE,
        // a Location, or an UnmodifiableLocationList.
        if (length == 1)
            return collection.iterator().next();
        return new UnmodifiableLocationList(collection.toArray(new Location[length]), false, null, AttributeDef.NONE);
    }

    public static Locations asList(List<Location> list) {
        int length = list.size();
        if (length == 0)
            return Locations.NONE;
        if (length == 1)
            return list.get(0);
        return new UnmodifiableLocationList(list.toArray(new Location[length]), false, null, AttributeDef.NONE);
    }

    public static Locations asList(Location[] locations) {
        int length = locations.length;
        if (length == 0)
            return Locations.NONE;
        if (length == 1)
            return locations[0];
        return new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
    }

    public static Locations asList(Location[] locations, int pos, int length) {
        if (length == 0)
            return Locations.NONE;
        if (length == 1)
            return locations[pos];
        // Only a range covering the whole array passes the array itself. Any other range is copied
        // from pos first.
        if (pos == 0 && locations.length == length)
            return new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
        return new UnmodifiableLocationList(ObjectArrayUtils.copyOfRange(locations, pos, length), false, null, AttributeDef.NONE);
    }

    /**
     * The nine DBF_EXPORT_* definitions are registered only when absent, so repeated calls reuse
     * them. Each location's attributes are then overwritten with values taken from its own fields.
     */
    public static void createDbfExportColumns(Locations locations) {
        LocationAttributeDef idAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_ID", LocationAttributeDef.Type.TEXT);
        LocationAttributeDef parentIdAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_PARENT_ID", LocationAttributeDef.Type.TEXT);
        LocationAttributeDef nameAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_NAME", LocationAttributeDef.Type.TEXT);
        LocationAttributeDef shortNameAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_SHORT_NAME", LocationAttributeDef.Type.TEXT);
        LocationAttributeDef descriptionAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_DSCRPTN", LocationAttributeDef.Type.TEXT);
        LocationAttributeDef toolTipAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_TOOLTIP", LocationAttributeDef.Type.TEXT);
        LocationAttributeDef xAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_X", LocationAttributeDef.Type.NUMBER);
        LocationAttributeDef yAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_Y", LocationAttributeDef.Type.NUMBER);
        LocationAttributeDef zAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_Z", LocationAttributeDef.Type.NUMBER);

        int n = locations.size();
        for (int i = 0; i < n; i++) {
            Location loc = locations.get(i);
            LocationAttributes attributes = loc.getAttributes();
            attributes.setText(idAttributeDef, loc.getId());
            // The name is left empty when it is the same String object as the id. The short name
            // is left empty when it is the same object as the name. Both checks compare
            // references, so equal but separate strings are still written.
            attributes.setText(nameAttributeDef, loc.getName() == loc.getId() ? null : loc.getName());
            attributes.setText(descriptionAttributeDef, TextUtils.trimToNull(loc.getDescription()));
            attributes.setText(shortNameAttributeDef, loc.getShortName() == loc.getName() ? null : TextUtils.trimToNull(loc.getShortName()));
            attributes.setText(parentIdAttributeDef, TextUtils.trimToNull(loc.getParentLocationId()));
            attributes.setText(toolTipAttributeDef, TextUtils.trimToNull(loc.getToolTipText()));

            GeoPoint geoPoint = loc.getGeoPoint();
            // Coordinates are stored as float numbers, so double precision beyond float is lost in
            // the export.
            attributes.setNumber(xAttributeDef, (float) geoPoint.getX());
            attributes.setNumber(yAttributeDef, (float) geoPoint.getY());
            attributes.setNumber(zAttributeDef, (float) geoPoint.getZ());

        }
    }

    // the list and time helpers that UnmodifiableLocationList, Location
    // and TimeDependentLocationFields call

    public static Locations asList(final Location[] locations, final boolean sorted, @Nullable final Constraint<Location> constraint) {
        final int n = locations.length;
        if (n == 0) return Location.NONE;
        // A single location is returned directly only without a constraint, because a constraint
        // must be carried by the list object. Note that the empty case here returns Location.NONE.
        if (n == 1 && constraint == null) return locations[0];
        return new UnmodifiableLocationList(locations, sorted, constraint, AttributeDef.NONE);
    }

    public static Locations asList(final Location[] locations, final int offset, final int length, @Nullable final java.util.Comparator<Location> comparator) {
        if (length == 0) return Location.NONE;
        if (length == 1) return locations[offset];
        // Without a comparator, a full-array range is wrapped as is. Otherwise the range is copied
        // and sorted, and the list is flagged sorted only when a comparator was applied.
        if (offset == 0 && locations.length == length && comparator == null)
            return new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
        final Location[] locationArray = Location.clasz.copyOfArrayRange(locations, offset, length);
        if (comparator != null) Arrays.sort(locationArray, comparator);
        return new UnmodifiableLocationList(locationArray, comparator != null, null, AttributeDef.NONE);
    }

    public static Locations asList(final ArrayBuilder<Location> locations) {
        return asList(locations.build());
    }

    /**
     * Decodes a negative search result as -(insertionPoint + 1). It returns the last time below
     * the requested one, or 0 when the request precedes every time. For example, times {10, 20,
     * 30} with 25 give insertion point 2 and return index 1; with 5 they give 0.
     */
    static int bestIndexOfTime(final long[] times, final int fromIndex, final int toIndex, final long requestedTime, final int searchMode) {
        final int index = LongArrayUtils.binarySearch(times, fromIndex, toIndex, requestedTime, searchMode);
        if (index >= 0) return index;
        final int insertionPoint = -(index + 1);
        if (insertionPoint == 0) return 0;
        return insertionPoint - 1;
    }

    static int countVisible(final Location[] locations, final long time) {
        int count = 0;
        for (Location l : locations) if (l.getVisibilityPeriod().contains(time)) count++;
        return count;
    }

    /**
     * If every location's visibility period is the ANY_TIME instance (compared by reference),
     * there are no change times. Otherwise each start time and each end + 1 (through
     * MathUtils.inc) is added, and the result is sorted.
     */
    public static long[] getVisibilityChangeTimes(final Location[] locations) {
        if (!containsVisibilityPeriod(locations)) return Clasz.longs.emptyArray();
        final TimeSet times = new TimeSet(16);
        for (Location l : locations) {
            final Period period = l.getVisibilityPeriod();
            times.add(period.getStartTime());
            times.add(MathUtils.inc(period.getEndTime(), 1));
        }
        return times.toSortedArray();
    }

    private static boolean containsVisibilityPeriod(final Location[] locations) {
        for (Location l : locations) if (l.getVisibilityPeriod() != Period.ANY_TIME) return true;
        return false;
    }

    /**
     * All locations write into the one time set. The sorted result therefore merges their change
     * times under the constraint.
     */
    static long[] getChangeTimes(final Location[] locations, final Constraint<Location> constraint) {
        final TimeSet timeSet = new TimeSet(16);
        for (Location l : locations) l.findChangeTimes(constraint, timeSet);
        return timeSet.toSortedArray();
    }

    /**
     * Widens the target period to the block of valid times it falls in. For example, times {10,
     * 20, 30} with start 15 and end 25 give floor 10 and ceiling 30 - 1 = 29, so the period is
     * 10..29. An exact start of 20 floors to 20. When start equals end, the search result is
     * reused.
     */
    static Period normalizePeriod(final long[] sortedValidTimes, final long targetStartTime, final long targetEndTime) {
        if (sortedValidTimes.length == 0) return Period.ANY_TIME;
        final int start = Arrays.binarySearch(sortedValidTimes, targetStartTime);
        final int end = targetStartTime == targetEndTime ? start : Arrays.binarySearch(sortedValidTimes, targetEndTime);
        return Period.create(floorTime(sortedValidTimes, start), ceilTime(sortedValidTimes, end));
    }

    public static long floorTime(final long[] sortedValidTimes, final long targetTime) {
        if (sortedValidTimes.length == 0) return Long.MIN_VALUE;
        return floorTime(sortedValidTimes, Arrays.binarySearch(sortedValidTimes, targetTime));
    }

    /**
     * An exact hit returns that time. A request before the first time gives Long.MIN_VALUE,
     * meaning unbounded.
     */
    private static long floorTime(final long[] sortedValidTimes, final int index) {
        if (index >= 0) return sortedValidTimes[index];
        final int insertionPoint = -(index + 1);
        if (insertionPoint == 0) return Long.MIN_VALUE;
        return sortedValidTimes[insertionPoint - 1];
    }

    /**
     * Takes the next valid time after the index, whether it was an exact hit or a miss, and ends
     * just before it. Past the last time, or when the next time is Long.MAX_VALUE, the end stays
     * Long.MAX_VALUE so it does not become MAX_VALUE - 1.
     */
    private static long ceilTime(final long[] sortedValidTimes, final int index) {
        final int insertionPoint = index >= 0 ? index + 1 : -(index + 1);
        if (insertionPoint >= sortedValidTimes.length) return Long.MAX_VALUE;
        final long nextPossibleTime = sortedValidTimes[insertionPoint];
        return nextPossibleTime == Long.MAX_VALUE ? Long.MAX_VALUE : nextPossibleTime - 1;
    }

    public static boolean isTimeDependent(final Location[] locations, final Constraint<Location> constraint) {
        for (Location l : locations) if (l.isTimeDependent(constraint)) return true;
        return false;
    }

    public static boolean isTimeDependent(final Locations locations, final Constraint<Location> constraint) {
        return locations.anyMatch(l -> l.isTimeDependent(constraint));
    }

    /**
     * When a constraint has sub-constraints, only they are examined, recursively, and its own
     * location relation is ignored. A leaf counts when its relation is not none.
     */
    static boolean containsRelation(final Constraint<Location> constraint) {
        final Constraints<Location> subConstraints = constraint.getSubConstraints();
        if (!subConstraints.isNone()) return containsRelation(subConstraints);
        return !constraint.getLocationRelation().isNone();
    }

    private static boolean containsRelation(final Constraints<Location> subConstraints) {
        for (int i = 0, n = subConstraints.size(); i < n; i++) {
            if (containsRelation(subConstraints.get(i))) return true;
        }
        return false;
    }

    /**
     * The datum of each location's geo point at the time is compared by reference. The result is
     * null for an empty array or when any location differs from the first.
     */
    @Nullable
    static GeoDatum getSharedGeoDatum(final Location[] locations, final long time) {
        if (locations.length == 0) return null;
        final GeoDatum geoDatum = locations[0].getGeoPoint(time).getGeoDatum();
        for (int i = 1; i < locations.length; i++)
            if (locations[i].getGeoPoint(time).getGeoDatum() != geoDatum) return null;
        return geoDatum;
    }

    /**
     * NAME compares names only. Any other attribute is compared first, and names break ties, so
     * two locations compare equal only when both the attribute and the name match.
     */
    public static int compare(final Location location, final Location other, final AttributeDef attributeDef, final long time) {
        if (attributeDef == AttributeDef.Predefined.NAME)
            return CharSequence.compare(location.getNameAsCharSequence(), other.getNameAsCharSequence());
        final int result = AttributeUtils.compare(location, other, attributeDef, time);
        if (result != 0) return result;
        return CharSequence.compare(location.getNameAsCharSequence(), other.getNameAsCharSequence());
    }

    /**
     * The location whose z is closest to z (on a tie the later one); NONE for no locations.
     */
    public static Location getClosestToZ(final Locations locations, final double z) {
        if (locations.isEmpty()) return Location.NONE;
        Location ret = Location.NONE;
        double minZ = Double.POSITIVE_INFINITY;
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            final double deltaZ = Math.abs(location.getGeoPoint().getZ() - z);
            // Only a strictly larger distance is skipped, which is why an equal distance replaces
            // the earlier choice. For example, z = 5 with locations at 3 and 7 both give 2, and
            // the one at 7 is returned.
            if (deltaZ > minZ) continue;
            ret = location;
            minZ = deltaZ;
        }
        return ret;
    }

    public static Locations getVisible(final Locations locations, final Period period) {
        // The first pass only counts. It lets the input be returned unchanged when every location
        // overlaps the period, and Location.NONE when none does. The same predicate is applied
        // again to collect the subset.
        final int visibleLocations = locations.count(location -> location.getVisibilityPeriod().isAnyTimeCommon(period));
        if (visibleLocations == locations.size()) return locations; // all locations are visible
        if (visibleLocations == 0) return Location.NONE;
        final ArrayBuilder<Location> visibleLocationBuilder = Location.clasz.newArrayBuilder();
        locations.forEachWhere(location -> location.getVisibilityPeriod().isAnyTimeCommon(period), visibleLocationBuilder::add);
        return asList(visibleLocationBuilder.build());
    }

    /**
     * For each location related (by the relation, within the period) to one of the given
     * locations, the given locations that point to it.
     */
    public static java.util.Map<Location, List<Location>> getOriginalLocations(
        final Locations windowLocations, final LocationRelation locationRelation, final Period period) {
        final java.util.Map<Location, List<Location>> referencedLocations = new java.util.HashMap<>();
        windowLocations.forEach(location -> {
            final Locations relatedLocations = location.getRelatedLocations(locationRelation, period);
            // Window locations with no related locations add nothing. Each related location is
            // keyed in a HashMap, and the window locations pointing to it are appended in window
            // order.
            if (relatedLocations.isEmpty()) return;
            relatedLocations.forEach(l -> referencedLocations.computeIfAbsent(l, t -> new java.util.ArrayList<>()).add(location));
        });
        return referencedLocations;
    }

    /**
     * True when at least one of the locations has a parent location.
     */
    public static boolean containsAnyChildLocation(final Locations locations) {
        return locations.anyMatch(location -> !location.getParentLocation().isNone());
    }
}

package nl.ixvodex.fews.system.data.config;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;

/**
 * Keeps each non-empty location list together with the config file it came from. Entries are added
 * with add, then freeze is called, and after that only queries are allowed. locationLists and
 * configFiles are parallel arrays in which entries 0 to size-1 are used.
 */
final class TimeSeriesLocations implements MemorySizeProvider {

    public static final Clasz<TimeSeriesLocations> clasz = Clasz.get(TimeSeriesLocations.class);

    private Locations[] locationLists = Locations.clasz.emptyArray();
    private ConfigFile[] configFiles = ConfigFile.clasz.emptyArray();
    private int size = 0;
    private boolean frozen = false;

    /**
     * Add a new location list.
     *
     * @param locations The list for which the config file must be remembered.
     * @param configFile the config file containing the list
     * @throws IllegalStateException if {@code frozen} at the time of this call.
     */
    public void add(Locations locations, ConfigFile configFile)  {
        ExceptionUtils.illegalStateWhen(frozen, "frozen");

        // An empty list is not stored, so its config file is never returned by getConfigFiles.
        if (locations.isEmpty()) return;

        // locationLists may keep spare capacity, while configFiles is sized exactly. freeze trims
        // both arrays to size.
        locationLists = Locations.clasz.ensureCapacity(locationLists, size + 1); //always at least 1
        configFiles = ConfigFile.clasz.resizeArray(configFiles, size + 1); //always at least 1
        locationLists[size] = locations;
        configFiles[size] = configFile;
        size++;
    }

    /**
     * Get all config files for which one of its location lists contains locations for which the specified time series should be imported.
     *
     * @param series        The time series
     * @param relation      The location relation that is applied for looking up locations
     * @param effectivePeriod    The period in which the time series is relevant.
     * @param configFiles   Set into which the config files are added.
     * @throws IllegalStateException if not {@code frozen} at the time of this call.
     */
    public void getConfigFiles(TimeSeriesFilter series, LocationRelation relation, Period effectivePeriod, Set<ConfigFile> configFiles) {
        ExceptionUtils.illegalStateWhen(!frozen, "frozen");

        for (int i = 0, size = this.size; i < size; i++)
            if (appliesToAny(series, locationLists[i], relation, effectivePeriod))
                configFiles.add(this.configFiles[i]);
    }

    private static boolean appliesToAny(TimeSeriesFilter filter, Locations locationList, LocationRelation relation, Period period) {
        // A filter without locations matches every list, even one with no location visible in the
        // period.
        if (filter.getLocations() == null)
            return true;

        locationList = locationList.getVisible(period);
        if (!relation.isNone())
            return appliesToAnyRelatedLocation(filter, relation, period, locationList);
        return locationList.anyMatch(filter::appliesTo);
    }

    private static boolean appliesToAnyRelatedLocation(TimeSeriesFilter filter, LocationRelation relation, Period period, Locations locationList) {
        return locationList.anyMatch(l -> l.getRelatedLocations(relation, period).anyMatch(filter::appliesTo));
    }

    /**
     * Get all locations for which the specified time series should be imported from all location lists.
     *
     * @param series The time series
     * @param relation The location relation that is applied for looking up locations
     * @param period The period in which the time series is relevant.
     * @param visitedLocationLists The tracks identity keys of visited location lists.
     * @return The list of locations
     * @throws IllegalStateException if not {@code frozen} at the time of this call.
     */
    public Locations getLocations(TimeSeriesFilter series, LocationRelation relation, Period period, LongSet visitedLocationLists) {
        ExceptionUtils.illegalStateWhen(!frozen, "!frozen");

        final int size = this.size;

        //No import needed
        if (size == 0) return Location.NONE;

        //For related location look up the related locations
        if (!relation.isNone())
            return getRelatedLocations(series, relation, period, visitedLocationLists);

        //A single location list and no location filter
        if (!series.isNone() && size == 1 && series.getLocations() == null)
            return this.locationLists[0]; //one location list without filtering

        //Add all locations
        IntSet checkedIndexes = null;
        Location[] locations = Location.clasz.emptyArray();
        Locations[] domain = this.locationLists;
        int count = 0;
        from:
        for (int i = 0; i < size; i++) {
            final Locations locationList = domain[i];
            // The caller shares visitedLocationLists across calls. A list whose identity key is
            // already in it is skipped, and each new list is recorded.
            if (!visitedLocationLists.add(locationList.getIdentityKey()))
                continue from; //already processed as alternative location list

            //Add all visible locations of this list that pass the location filter
            Locations list = locationList.getVisible(period);
            Locations filteredLocations = series.getLocations() == null ? list : list.retainAll(series.getLocations());
            for (int q = 0, lim = filteredLocations.size(); q < lim; q++) {
                final Location location = filteredLocations.get(q);
                // Once 10 locations are collected, duplicate detection switches from a linear
                // reference search to an index set. The set is seeded with the indexes of those
                // first 10.
                if (count == 10)
                    checkedIndexes = LocationUtils.toIndexSet(locations, 0, 10);
                if (!isDuplicate(locations, i, count, checkedIndexes, location)) {
                    locations = Location.clasz.ensureCapacity(locations, count + 1);
                    locations[count++] = location;
                }
            }
        }

        //Return found list
        return LocationUtils.asList(locations, 0, count);
    }

    /**
     * Locations of the first list are never treated as duplicates. Once the set exists, their
     * indexes are still recorded in it. Below 10 entries, duplicates are found by reference; from
     * then on they are found by location index.
     */
    private static boolean isDuplicate(Location[] locations, int locationListIndex, int processedCount, @Nullable IntSet checkedIndexes, Location location) {
        //Ignore duplicates for first location list, but remember its locations for later lists.
        if (locationListIndex == 0) {
            if (checkedIndexes != null)
                checkedIndexes.add(location.getIndex());
            return false;
        }

        //Check duplicate
        if (checkedIndexes == null)
            return ObjectArrayUtils.indexOfReference(locations, 0, processedCount, location) != -1;
        return !checkedIndexes.add(location.getIndex());
    }

    /**
     * Get all related locations for which the specified time series is imported.
     *
     * @param series The time series filter
     * @param relation The location relation that is applied for looking up related locations
     * @param period The period in which the time series is relevant.
     * @param visitedLocationLists The tracks identity keys of visited location lists.
     * @return The list of related locations
     */
    private Locations getRelatedLocations(TimeSeriesFilter series, LocationRelation relation, Period period, LongSet visitedLocationLists) {
        final Locations[] domain = this.locationLists;
        // Duplicates are dropped by equals, and the order of the result is not defined.
        final Set<Location> locationSet = new HashSet<>(16);

        for (int i = 0, size = this.size; i < size; i++) {
            final Locations locationList = domain[i].getVisible(period);
            if (!visitedLocationLists.add(locationList.getIdentityKey()))
                continue; //already processed as alternative location list

            //Add all locations
            for (int j = 0, lim = locationList.size(); j < lim; j++) {
                final Location location = locationList.get(j);

                Locations relatedLocations = location.getRelatedLocations(relation, period);
                for (int k = 0, len = relatedLocations.size(); k < len; k++) {
                    final Location relatedLocation = relatedLocations.get(k);
                    // A none series accepts every related location. Otherwise each related
                    // location must pass appliesTo.
                    if (series.isNone() || series.appliesTo(relatedLocation)) {
                        locationSet.add(relatedLocation);
                    }
                }
            }
        }

        return LocationUtils.asList(locationSet);
    }

    /**
     * Freeze this instance, making it immutable.
     */
    void freeze() {
        // Calling freeze a second time throws.
        ExceptionUtils.illegalStateWhen(frozen, "frozen");
        frozen = true;

        // Trimming makes getMemorySize count only the used entries.
        if (locationLists.length == size)
            return; //perfectly sized
        //Shrink to save memory
        locationLists = Locations.clasz.resizeArray(locationLists, size);
        configFiles = ConfigFile.clasz.resizeArray(configFiles, size);
    }

    @Override
    public long getMemorySize() {
        // Returns 0 if this object was already counted. Only the array shells are counted, not the
        // Locations or ConfigFile objects they hold.
        return MemorySizeUtils.isAlreadyCounted(this) ? 0 : clasz.getShallowMemorySize()
                + MemorySizeUtils.getShallowSizeOf(configFiles)
                + MemorySizeUtils.getShallowSizeOf(locationLists);
    }
}

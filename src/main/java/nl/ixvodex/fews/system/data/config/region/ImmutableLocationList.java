/*
 * Builds the immutable, id-indexed lists of configured locations and answers lookups, set
 * operations and geometry queries on them. createFromCastor collects locations from the locations
 * config and from location-set shape files into one id-ordered map, gives each its config position
 * as index, then links parents, direct children and all-level children before wrapping the result
 * with LocationUtils.asList. An instance keeps the same locations both as an array (order, index
 * access, equality) and as an id map (lookups), built together in the constructor. The hash code,
 * points geometry and polygons geometry are computed lazily on first use and then cached.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.castor.LocationsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.shapes.DataStoreMapLayerResources;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public abstract class ImmutableLocationList implements Locations {

    /**
     * Logs under the Locations interface class, not this class.
     */
    private static final Logger log = Logger.getLogger(Locations.class);

    /**
     * Id to location, filled from the same array in the constructor, so both hold exactly the same
     * locations.
     */
    private final Map<String, Location> map;
    private final Location[] array;
    /**
     * Zero means not yet computed; hashCode never stores zero as a real value.
     */
    private transient int cachedHashCode = 0;
    /**
     * Computed once in the constructor, since the locations never change.
     */
    private final boolean polygonAvailableForEveryLocation;
    private PointsGeometry cachedPointsGeometry = null;
    private PolygonsGeometry cachedPolygonsGeometry = null;

    public static Locations createFromCastor(LocationsComplexType locationsComplexType,
                                             ConfigFile locationsConfigFile,
                                             LocationSetsComplexType locationSetsComplexType,
                                             ConfigFile locationSetsConfigFile,
                                             DataStoreMapLayerResources mapLayerResources,
                                             ConfigFileSelection<IconDescriptor> iconFiles,
                                             AttributeDefs attributeDefs, LocationRelations relations) throws ValidationException {
        // LinkedHashMap keeps config order, which later becomes each location's index. Re-putting
        // an existing id replaces the value but keeps the first insertion's position, so a
        // duplicate id wins the slot of the earlier definition.
        final Map<String, Location> res = new LinkedHashMap<String, Location>();
        // Filled by the location parser and the shape file parser with each child's parent id;
        // parents are resolved only after all locations are read, so a parent may be defined after
        // its child.
        final Map<Location, String> parentLocationIds = new HashMap<Location, String>();
        if (locationsComplexType != null) {
            GeoDatum geoDatum = GeoDatum.get(locationsComplexType.getGeoDatum());
            // GeoDatum.get is expected to resolve every configured datum.
            assert geoDatum != null;
            // DateUtils.GMT is passed as the default for when the config gives no time zone.
            TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(locationsComplexType.getTimeZone(), DateUtils.GMT);
            if (locationsComplexType != null) {
                int n = locationsComplexType.getLocationCount();
                for (int i = 0; i < n; i++) {
                    LocationComplexType locationComplexType = locationsComplexType.getLocation(i);
                    try {
                        Location location = Location.getLocationFromCastor(locationComplexType,
                                geoDatum, locationsConfigFile, timeZone, parentLocationIds, attributeDefs, relations);
                        // A null result is skipped without an error.
                        if (location != null) {
                            Location existing = res.put(location.getId(), location);
                            // The later definition replaces the earlier one in the map, and only
                            // an error is logged, so reading goes on.
                            if (existing != null)
                                log.error("Config.Error: location id " + location.getId() +
                                        " listed twice in\n" + locationsConfigFile);
                        }
                    } catch (Exception e) {
                        // One bad location is logged and skipped; the rest of the file is still
                        // read.
                        log.error("Config.Error: location id " + locationComplexType.getId() + ' '
                                + ExceptionUtils.getMessage(e) + '\n' + locationsConfigFile, e);
                    }
                }
            }
        }
        if (locationSetsComplexType != null) {
            int n = locationSetsComplexType.getLocationSetCount();
            for (int i = 0; i < n; i++) {
                LocationSetComplexType locationSet = locationSetsComplexType.getLocationSet(i);
                int m = locationSet.getLocationSetComplexTypeChoiceCount();
                for (int j = 0; j < m; j++) {
                    LocationSetComplexTypeChoiceItem choiceItem =
                            locationSet.getLocationSetComplexTypeChoice(j).getLocationSetComplexTypeChoiceItem();
                    // Only choice items with a shape file add locations here; other choice items
                    // are ignored by this loop.
                    final LocationSetShapeFileComplexType shapeFile = choiceItem.getEsriShapeFile();
                    if (shapeFile != null) {
                        Location[] shapeLocations;
                        try {
                            LocationsShapeFileParser parser = new LocationsShapeFileParser(shapeFile, mapLayerResources,
                                    iconFiles, locationSetsConfigFile, locationSet.getId());
                            Constraint<Location> constraint = ConstraintUtils.createAllValidConstraintFromCastor(attributeDefs, relations,
                                    locationSet.getConstraints(), locationSet.getId(), RegionConfigType.LOCATION_SETS, locationSetsConfigFile);
                            shapeLocations = parser.parse(constraint, parentLocationIds);
                        } catch (Exception e) {
                            // A failing shape file or constraint skips only this choice item; the
                            // other location sets are still read.
                            log.error("Config.Error:" + ExceptionUtils.getMessage(e) + '"' + shapeFile, e);
                            continue;
                        }
                        for (Location location : shapeLocations) {
                            Location existing = res.put(location.getId(), location);
                            if (existing != null) {
                                // The existing location's resource location set id tells whether
                                // it came from the locations file (null) or from another shape
                                // file, which picks the error text.
                                String creatorLocationSet = existing.getResourceLocationSetId();
                                if (creatorLocationSet == null)
                                    log.error("Config.Error: location id " + location.getId() +
                                            " read from shape file " + shapeFile.getFile() + " in location set " +
                                            locationSet.getId() + " already defined as separate location in\n" + locationsConfigFile);
                                else
                                    log.error("Config.Error: location id " + location.getId() +
                                            " read from shape file " + shapeFile.getFile() + " in location set " +
                                            locationSet.getId() + " already read from other shape file in location set " +
                                            creatorLocationSet);
                            }
                        }
                    }
                }
            }
        }
        // every location takes its position in config order as index, as the region's
        // location list requires. This runs before the parent links are made, so the links join
        // the renumbered instances.
        int position = 0;
        for (Map.Entry<String, Location> entry : res.entrySet()) {
            Location location = entry.getValue();
            // Positions follow the map order, so the third entry gets index 2. When newIndex
            // returns the same instance, nothing needs replacing.
            Location renumbered = location.newIndex(position++);
            if (renumbered == location) continue;
            entry.setValue(renumbered);
            // parentLocationIds is keyed by the Location instance, so the entry has to move to the
            // renumbered instance or the parent link below would be made on the discarded one.
            String parentLocationId = parentLocationIds.remove(location);
            if (parentLocationId != null) parentLocationIds.put(renumbered, parentLocationId);
        }
        // Collects each parent's direct children; sized for the worst case where every location is
        // a parent.
        MultiHashMap<Location, Location> multiHashMap = new MultiHashMap<Location, Location>(res.size());
        for (Map.Entry<Location, String> entry : parentLocationIds.entrySet()) {
            Location location = entry.getKey();
            String parentLocationId = entry.getValue();
            Location parentLocation = res.get(parentLocationId);
            if (parentLocation == null) {
                // A child whose parent id is unknown is left unlinked here and becomes a root in
                // the next loop.
                log.error("Config.Error: Parent location id not found " + parentLocationId + " for " + location.getId() + '\n' +
                        locationsConfigFile);
                continue;
            }
            multiHashMap.add(parentLocation, location);

            // Each child is linked to the renumbered parent instance held in res, since res was
            // updated before this loop.
            location.initParentLocation(parentLocation);
        }
        // the other locations are roots, as the region's location utilities make them
        for (Location location : res.values()) {
            // Covers locations without a configured parent and those whose parent id was not
            // found.
            if (!location.isParentLocationInitialised()) location.initParentLocation(Location.NONE);
        }
        for (Location location : res.values()) {
            if (!multiHashMap.containsKey(location)) {
                // Locations that are nobody's parent get Location.NONE as child list rather than
                // an empty list of their own.
                location.initChildLocations(Location.NONE);
                continue;
            }
            Location[] children = multiHashMap.toArray(location, new Location[multiHashMap.size(location)]);
            assert children.length > 0;
            location.initChildLocations(LocationUtils.asList(children));
        }
        for (Location location : res.values()) {
            // Runs only after every location has its parent and direct children set, in a separate
            // pass.
            location.initAllLevelChildLocations();
        }

        return LocationUtils.asList(res.values());
    }

    /**
     * Each location is followed by " ; ", including the last one; an empty list gives an empty
     * string.
     */
    public String toString() {
        final StringBuilder s = new StringBuilder(100);
        if (array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                Location location = array[i];
                s.append(location + " ; ");
            }
        }
        return s.toString();
    }

    /**
     * The array is kept as passed, not copied, so the caller must not change it afterwards; null
     * arrays, null elements and duplicate ids are rejected.
     */
    ImmutableLocationList(Location[] locations) {
        if (locations == null)
            throw new IllegalArgumentException("locations == null");
        if (ObjectArrayUtils.containsNull(locations))
            throw new IllegalArgumentException("ObjectArrayUtils.containsNull(locations)");
        assert locations.length > 1;

        this.array = locations;
        // Sized so that the default 0.75 load factor needs no rehash: 10 locations give
        // ceil(13.33) = 14 buckets.
        this.map = new HashMap<String, Location>(MathUtils.ceil(locations.length / 0.75));
        for (int i = 0; i < locations.length; i++) {
            Location location = locations[i];
            // Ids must be unique; a second location with an id already mapped throws instead of
            // replacing it.
            Location o = map.put(location.getId(), location);
            if (o != null)
                throw new IllegalArgumentException("Duplicate Location found in argument locations");
        }
        polygonAvailableForEveryLocation = isPolygonAvailableForEveryLocation(locations);
    }

    public Location get(String id) {
        return map.get(id);
    }

    public Location get(final int index) {
        // An index outside 0 to size() - 1 throws ArrayIndexOutOfBoundsException.
        return array[index];
    }

    public Location getFirst() {
        if (array.length == 0)
            return null;
        return get(0);
    }

    public int size() {
        return array.length;
    }

    public boolean isEmpty() {
        return array.length == 0;
    }

    public boolean contains(Location location) {
        // Matches by id only, so another Location instance with the same id also counts as
        // contained.
        return map.containsKey(location.getId());
    }

    @Override
    public boolean containsId(String id) {
        return map.containsKey(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Comparing the cached hash codes first rejects most unequal lists without walking both
        // arrays.
        if (hashCode() != o.hashCode())
            return false;

        // Only instances of this class are equal, not other Locations implementations with the same
        // content.
        if (!(o instanceof ImmutableLocationList))
            return false;

        return equals((ImmutableLocationList) o);
    }

    public boolean equals(ImmutableLocationList o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode())
            return false;

        // Equal only with the same locations in the same order, compared element by element.
        return Arrays.equals(array, o.array);
    }

    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0)
            return h;
        h = Arrays.hashCode(array);
        // Zero is reserved for not computed, so a real hash of 0 is stored as 1 to keep it cached.
        if (h == 0)
            h = 1;
        cachedHashCode = h;
        return h;
    }

    public Locations retainAll(final Locations locations) {
        if (this == locations)
            return locations;
        // A one-location argument is returned itself when its location is contained, or NONE,
        // without building a new list.
        if (locations.size() == 1) {
            if (contains(locations.get(0)))
                return locations;
            else
                return NONE;
        }
        // The result keeps this list's order, not the argument's; at most the smaller of the two
        // sizes can be kept.
        List<Location> res = new ArrayList<Location>(Math.min(locations.size(), array.length));
        for (int i = 0; i < array.length; i++) {
            Location loc = array[i];
            if (locations.contains(loc))
                res.add(loc);
        }
        return LocationUtils.asList(res);
    }

    public Locations retainAll(final Set<Location> locations) {
        List<Location> res = new ArrayList<Location>(Math.min(locations.size(), array.length));
        for (int i = 0; i < array.length; i++) {
            Location loc = array[i];
            // Set.contains uses Location equality, unlike contains(Location) above, which matches
            // by id.
            if (locations.contains(loc))
                res.add(loc);
        }
        return LocationUtils.asList(res);
    }

    public Geometry getPointsGeometry() {
        if (cachedPointsGeometry != null)
            return cachedPointsGeometry;
        // Points stay in each location's own geo datum and are labelled with the location ids in
        // list order.
        GeoPoint[] points = new GeoPoint[size()];
        String[] labels = new String[size()];
        for (int i = 0; i < points.length; i++) {
            Location location = array[i];
            points[i] = location.getGeoPoint();
            labels[i] = location.getId();
        }
        cachedPointsGeometry = new PointsGeometry(points, labels);
        return cachedPointsGeometry;
    }

    /**
     * @return The polygons of all locations in this list, converted to the geo datum of the
     *         first location with a polygon; locations without a polygon get an empty polygon.
     *         <p/>
     *         The result is cached.
     */
    public Geometry getPolygonsGeometry() {
        if (cachedPolygonsGeometry != null)
            return cachedPolygonsGeometry;
        Location firstPolygonLocation = getFirstPolygonLocation();
        GeoMultiPoint[] polygons = new GeoMultiPoint[size()];
        GeoPoint[] points = new GeoPoint[size()];
        String[] labels = new String[size()];
        // Areas are collected only when the first location with a polygon has a known area;
        // otherwise the geometry gets null areas.
        double[] areas = firstPolygonLocation == null ||
                Double.isNaN(firstPolygonLocation.getPolygonGeometry().getArea(0)) ? null : new double[size()];
        // With no polygon at all, WGS_1984 is used, so every polygon is then the empty multipoint.
        GeoDatum geoDatum = firstPolygonLocation == null ? GeoDatum.WGS_1984
                : firstPolygonLocation.getPolygonGeometry().getGeoDatum();
        EmptyGeoMultiPoint emptyGeoMultiPoint = EmptyGeoMultiPoint.getInstance(geoDatum);
        for (int i = 0; i < array.length; i++) {
            Location location = array[i];
            GeoMultiPoint polygon = location.getPolygon();
            if (polygon == null) {
                // Keeps the arrays aligned with the location indexes: a polygonless location still
                // has its slot, with an empty polygon and a NaN area.
                polygons[i] = emptyGeoMultiPoint;
                if (areas != null)
                    areas[i] = Double.NaN;
            } else {
                // All polygons are converted to the first polygon's datum so the geometry has a
                // single datum.
                polygons[i] = polygon.convert(geoDatum);
                if (areas != null)
                    areas[i] = location.getPolygonGeometry().getArea(0);
            }
            // Points are converted to the same datum as the polygons, unlike in getPointsGeometry.
            points[i] = GeoPointUtils.ensureGeoDatum(location.getGeoPoint(), geoDatum);
            labels[i] = location.getId();
        }
        PolygonsGeometry res = new PolygonsGeometry(polygons, points, areas, labels);
        cachedPolygonsGeometry = res;
        return res;
    }

    private Location getFirstPolygonLocation() {
        for (Location location : array) {
            if (location.getPolygon() != null) {
                return location;
            }
        }
        return null;
    }

    /**
     * Returns the locations without a polygon in list order; the array is empty when every
     * location has one.
     */
    public Location[] getPolygonlessLocations() {
        List<Location> res = new ArrayList<Location>(size());
        for (int i = 0; i < array.length; i++) {
            Location location = array[i];
            if (location.getPolygon() == null)
                res.add(location);
        }
        return res.toArray(new Location[res.size()]);
    }

    /**
     * Stops at the first location without a polygon; used only by the constructor.
     */
    private static boolean isPolygonAvailableForEveryLocation(Location[] locations) {
        for (int i = 0; i < locations.length; i++) {
            if (locations[i].getPolygon() == null)
                return false;
        }
        return true;
    }

    public boolean isPolygonAvailableForEveryLocation() {
        return polygonAvailableForEveryLocation;
    }

    public Location[] toArray() {
        // A copy, so callers cannot change the array this list relies on for order and equality.
        return ObjectArrayUtils.copyOf(array);
    }

    /**
     * The configured locations do not depend on modifiers.
     */
    public boolean isModifierDependentSet() {
        return false;
    }

    public Locations getSorted() {
        // Sorts a copy in the natural order of Location, leaving this list's own order untouched.
        Location[] res = ObjectArrayUtils.copyOf(array);
        Arrays.sort(res);
        return LocationUtils.asList(res);
    }

    public Locations getSubSet(final Constraint<Location> constraint) {
        // Starts with room for 10 matches and grows only when more match.
        Location[] res = new Location[10];
        int j = 0;
        for (int i = 0; i < array.length; i++) {
            Location location = array[i];
            // Long.MAX_VALUE is passed as the time, so the constraint is checked only once for the
            // latest time.
            if (constraint.isValid(location, Long.MAX_VALUE)) {
                if (j >= res.length)
                    res = ObjectArrayUtils.ensureCapacity(res, j + 1);
                res[j++] = location;
            }
        }
        // Only the first j slots hold matches; the unused end of the buffer is left out.
        return LocationUtils.asList(res, 0, j);
    }

    public Locations getVisible(long time) {
        Location[] res = new Location[10];
        int j = 0;
        for (int i = 0; i < array.length; i++) {
            Location location = array[i];
            // Same filtering as getSubSet, but by visibility at the given time; list order is
            // kept.
            if (location.isVisible(time)) {
                if (j >= res.length)
                    res = ObjectArrayUtils.ensureCapacity(res, j + 1);
                res[j++] = location;
            }
        }
        return LocationUtils.asList(res, 0, j);
    }

}

/*
 * Holds a fixed array of locations and answers membership, subset, visibility and geometry queries
 * over it, optionally filtered by a constraint that is checked per time. Results are memoized in
 * static caches keyed by each instance's identity key, so instances with equal contents never
 * share cache entries. Times are first normalized against the list's visibility change times, so
 * queries that fall in the same interval reuse one cached geometry or list. The text-attribute
 * subset path relies on two derived arrays: a run-length encoding of attribute values, and one
 * interned integer id per run or per singleton. These let one constraint evaluation stand for a
 * whole run of locations.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayKey;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityCache;
import nl.ixvodex.util.IdentityCompoundKey;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityTripleKey;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.LinesGeometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

final class UnmodifiableLocationList implements Locations {
    public static final Clasz<UnmodifiableLocationList> clasz = Clasz.get(UnmodifiableLocationList[]::new);


    /**
     * Interns instances built by getCached, keyed by first index, last index and length; a hit is
     * only used after a reference-by-reference comparison of the arrays.
     */
    private static final Cache<TripleKey<Integer, Integer, Integer>, UnmodifiableLocationList> CACHE = new Cache<>();

    /**
     * Per-instance bit sets for contains, keyed by identityKey and built lazily by computeBitSet.
     */
    private static final IdentityCache<long[]> BIT_SETS = new IdentityCache<>();
    /**
     * Per-instance sorted visibility change times, used to normalize query times so that cache
     * keys repeat.
     */
    private static final IdentityCache<long[]> VISIBILITY_CHANGE_TIMES = new IdentityCache<>();

    private static final Cache<Key, Locations> VISIBLE_LOCATIONS_CACHE = new Cache<>();
    private static final Cache<Key, Geometry> POINTS_GEOMETRY_CACHE = new Cache<>();
    private static final Cache<Key, PolygonsGeometry> POLYGONS_GEOMETRY_CACHE = new Cache<>();
    private static final Cache<Key, LinesGeometry> LINES_GEOMETRY_CACHE = new Cache<>();
    private static final Cache<Key, Locations> RETAIN_ALL_CACHE = new Cache<>();


    // v- related to tuning getSubSet
    private static final Cache<Key, byte[]> ATTRIBUTE_REPEATS_CACHE = new Cache<>();
    /**
     * One interned integer id per positive run or per singleton, in the same order as the repeats
     * encoding; see computeAttributeValueIntIds.
     */
    private static final Cache<Key, int[]> ATTRIBUTE_VALUE_INT_IDS_CACHE = new Cache<>();
    /**
     * Times at which a constraint's attribute values change; an empty array means the constraint
     * can be evaluated once at Long.MAX_VALUE.
     */
    private static final Cache<Key, long[]> ATTRIBUTE_CHANGE_TIMES_CACHE = new Cache<>();
    // ^- related to tuning getSubSet

    static UnmodifiableLocationList getCached(final Location[] array) {
        // The array must be non-empty, because both ends are read to build the key.
        final TripleKey<Integer, Integer, Integer> key = new TripleKey<>(array[0].getIndex(), array[array.length - 1].getIndex(), array.length);
        UnmodifiableLocationList list = CACHE.get(key);
        if (list != null && ObjectArrayUtils.referencesEquals(list.array, array))
            return list;

        // A different array under the same key replaces the old entry, so each key holds at most
        // one list.
        if (list != null)
            CACHE.remove(key);

        list = new UnmodifiableLocationList(array, false, null, AttributeDef.NONE);
        CACHE.cache(key, list, key.getMemorySize() + list.getMemorySize());
        return list;
    }

    public String toString() {
        // Lists at most five ids and appends "..." when more exist, so a list of 7 prints
        // "a,b,c,d,e...".
        final String[] ss = new String[Math.min(5, array.length)];
        for (int i = 0; i < ss.length; i++)
            ss[i] = array[i].getId();
        return ss.length != array.length ? TextUtils.join(ss, ',') + "..." : TextUtils.join(ss, ',');
    }

    @Deprecated
    private HashMap<String, Location> map = null; // lazy loaded

    /**
     * Fresh value from IdentityKey.next() for every instance, including those built by the private
     * constructor; all static caches include it in their keys.
     */
    private final long identityKey;

    /**
     * Smallest and largest Location.getIndex() in the array; contains and addTo use them as a
     * range filter and a bit offset.
     */
    private final int minIndex;
    private final int maxIndex;

    private final Location[] array;

    /**
     * AttributeDef.NONE when there is no chainage; otherwise point geometries become
     * ProfileGeometry and visible sublists keep this attribute.
     */
    private final AttributeDef chainageAttribute;
    private final boolean timeDependent;
    /**
     * When non-null, a location counts only at times where this constraint holds, besides its
     * visibility period.
     */
    private final Constraint<Location> timeDependentConstraint;

    /**
     * Lazily computed sorted view; it points to this when the constructor was told the array is
     * already sorted.
     */
    private Locations sorted;
    /**
     * Zero means not yet computed; hashCode never stores zero.
     */
    private transient int cachedHashCode;

    /**
     * Computed once from the array; getLinesGeometry returns null when the line flag is false.
     */
    private final boolean polygonAvailableForEveryLocation;
    private final boolean lineAvailableForEveryLocation;

    /**
     * Used by getSubSet to wrap the same array with a time-varying constraint while reusing the
     * already computed bounds, hash and geometry flags.
     */
    private UnmodifiableLocationList(
            final int minIndex,
            final int maxIndex,
            final Location[] array,
            final Constraint<Location> timeDependentConstraint,
            final AttributeDef chainageAttribute,
            final Locations sorted,
            final int cachedHashCode,
            final boolean polygonAvailableForEveryLocation,
            final boolean lineAvailableForEveryLocation
    ) {
        this.identityKey = IdentityKey.next();

        this.minIndex = minIndex;
        this.maxIndex = maxIndex;

        this.array = array;
        this.timeDependentConstraint = timeDependentConstraint;
        this.chainageAttribute = chainageAttribute;

        this.sorted = sorted;
        this.cachedHashCode = cachedHashCode;

        this.polygonAvailableForEveryLocation = polygonAvailableForEveryLocation;
        this.lineAvailableForEveryLocation = lineAvailableForEveryLocation;

        // Forced to true so that countVisible, getVisible and getAttributeChangeTimes do not take
        // their time-independent shortcuts once a time-varying constraint is attached.
        this.timeDependent = true;
    }

    UnmodifiableLocationList(
            final Location[] array,
            final boolean sorted,
            final Constraint<Location> timeDependentConstraint,
            final AttributeDef chainageAttribute
    ) {
        Arguments.require.notNull(array).notContainsNull(array).notContainsReference(Location.NONE, array);
        // A single location without a constraint is expected to be represented by the Location
        // itself, not by this list.
        assert array.length > 1 || timeDependentConstraint != null;

        this.identityKey = IdentityKey.next();
        this.array = array;
        {
            // Scans every location once for its index bounds; with indices 5, 9 and 7 this gives
            // minIndex 5 and maxIndex 9.
            int minIndex = Integer.MAX_VALUE;
            int maxIndex = Integer.MIN_VALUE;
            for (final Location l : array) {
                final int index = l.getIndex();
                minIndex = Math.min(minIndex, index);
                maxIndex = Math.max(maxIndex, index);
            }
            this.minIndex = minIndex;
            this.maxIndex = maxIndex;
        }

        this.polygonAvailableForEveryLocation = Location.isPolygonAvailableForEveryLocation(array);
        this.lineAvailableForEveryLocation = Location.isLineAvailableForEveryLocation(array);

        this.timeDependentConstraint = timeDependentConstraint;
        // True when any location's visibility varies over time; when false, countVisible returns
        // size() without checking each location.
        this.timeDependent = LocationUtils.isTimeDependent(array);
        this.chainageAttribute = chainageAttribute;
        this.sorted = sorted ? this : null;
    }

    @Override
    @Deprecated
    public Location get(final String id) {
        // Looks the id up in a map built on first use; with duplicate ids, the last location in
        // the array wins.
        return getMap().get(id);
    }

    @Deprecated
    private HashMap<String, Location> getMap() {
        HashMap<String, Location> map = this.map;
        if (map != null)
            return map;

        final Location[] array = this.array;
        // Sized to ceil(n / 0.75) so that the default load factor does not trigger a rehash while
        // the map is filled.
        map = new HashMap<>(MathUtils.ceil(array.length / 0.75));
        for (Location l : this.array)
            map.put(l.getId(), l);
        this.map = map;
        return map;
    }

    @Override
    public Location get(final int i) {
        return array[i];
    }

    @Override
    public Location getFirst() {
        // Returns null on an empty array instead of throwing.
        return array.length == 0 ? null : get(0);
    }

    @Override
    public int size() {
        return array.length;
    }

    @Override
    public boolean contains(final Location location) {
        final int index = location.getIndex();
        final int minIndex = this.minIndex;
        // Indices outside [minIndex, maxIndex] cannot be present, so these checks settle most
        // misses without touching the array.
        if (index < minIndex)
            return false;
        final int maxIndex = this.maxIndex;
        if (index > maxIndex)
            return false;
        final int rangeSize = maxIndex - minIndex + 1;
        final Location[] array = this.array;
        // When the array length equals the index range, every index in the range is taken, so any
        // location whose index is in range counts as a member.
        if (rangeSize == array.length)
            return true;

        // Below 10 elements a linear reference scan is cheaper than building and caching a bit
        // set.
        if (array.length < 10) {
            return ObjectArrayUtils.containsReference(array, location);
        }

        long[] bits = BIT_SETS.get(identityKey);
        if (bits == null) {
            // The plain get handles the common hit; computeIfAbsent builds the bit set once and
            // records its size in the cache.
            bits = BIT_SETS.computeIfAbsent(identityKey, UnmodifiableLocationList::computeBitSet, this, MemorySizeUtils::sizeOf);
        }
        // The bit is looked up by index only, so any location with the same index as a member
        // reports true.
        return BinaryUtils.isBitSet(bits, location.getIndex() - minIndex);
    }

    private long[] computeBitSet() {
        // One bit per index in the range, packed 64 per long; for minIndex 100 and maxIndex 229
        // the range of 130 needs (129 >> 6) + 1 = 3 words.
        final long[] bits = new long[1 + ((maxIndex - minIndex) >> 6)];
        for (final Location location : array) {
            final int l = location.getIndex() - minIndex;
            // A shift of a long uses only the low 6 bits of its distance, so index 170 with
            // minIndex 100 gives offset 70, which lands in word 1 at bit 6.
            bits[l >> 6] |= 1L << l;
        }
        return bits;
    }

    @Override
    public int indexOf(final Location location) {
        // Identity search first, since members are usually the same instances; equals-based search
        // runs only if contains says the location may be present.
        final int indexOfReference = ObjectArrayUtils.indexOfReference(array, location);
        if (indexOfReference != -1)
            return indexOfReference;
        return !contains(location) ? -1 : ObjectArrayUtils.indexOf(array, location);
    }

    @Override
    public boolean equals(final Object o) {
        // Compares cached hashes before checking the class and elements, so most unequal lists are
        // rejected cheaply.
        return this == o || o != null && hashCode() == o.hashCode() && UnmodifiableLocationList.class == o.getClass() && equals((UnmodifiableLocationList) o);
    }

    public boolean equals(final UnmodifiableLocationList o) {
        // Lists over equal arrays differ when their time-dependent constraints are not the same
        // instance.
        return this == o || o != null && hashCode() == o.hashCode() && timeDependentConstraint == o.timeDependentConstraint && Arrays.equals(array, o.array);
    }

    @Override
    public int hashCode() {
        final int cachedHashCode = this.cachedHashCode;
        if (cachedHashCode != 0)
            return cachedHashCode;
        int hash = Arrays.hashCode(array);
        // Maps an actual hash of 0 to 1, so the cache field can use 0 to mean "not computed".
        if (hash == 0)
            hash = 1;
        this.cachedHashCode = hash;
        return hash;
    }

    @Override
    public Locations retainAll(final Locations locations) {
        // Intersecting a list with itself returns it unchanged without touching the cache.
        if (this == locations) {
            return locations;
        }

        // With a single location, the result is either that location itself or Location.NONE, so
        // no list is built.
        if (locations.size() == 1) {
            return contains(locations.get(0)) ? locations : Location.NONE;
        }

        // Cached per pair of identity keys, so repeating the same intersection returns the stored
        // Locations.
        return RETAIN_ALL_CACHE.computeIfAbsent(
                new IdentityCompoundKey(identityKey, locations.getIdentityKey()),
                key -> computeRetainAll(locations), MemorySizeUtils::sizeOf, Locations::getMemorySize
        );
    }

    private Locations computeRetainAll(final Locations locations) {
        // Keeps this list's order and retains the elements for which the argument's contains
        // returns true.
        final List<Location> list = new ArrayList<>(Math.min(locations.size(), array.length));
        for (Location location : array) {
            if (locations.contains(location)) {
                list.add(location);
            }
        }
        return LocationUtils.asList(list);
    }

    @Override
    public Locations retainAll(final Set<Location> locations) {
        // Same filtering as computeRetainAll, but without caching, because a Set has no identity
        // key.
        final List<Location> list = new ArrayList<>(Math.min(locations.size(), array.length));
        for (Location location : array) {
            if (locations.contains(location)) {
                list.add(location);
            }
        }
        return LocationUtils.asList(list);
    }

    @Override
    public Geometry getPointsGeometry(final long time) {
        final long[] changeTimes = getVisibilityChangeTimes();
        // Floors the query time onto the visibility change times, so all times in one interval
        // share a cache entry.
        final long normalizedTime = LocationUtils.floorTime(changeTimes, time);
        return POINTS_GEOMETRY_CACHE.computeIfAbsent(
                new IdentityCompoundKey(identityKey, normalizedTime),
                unmodifiableLocationList -> unmodifiableLocationList.computePointGeometry(normalizedTime),
                this, MemorySizeUtils::sizeOf, MemorySizeProvider::getMemorySize
        );
    }

    @Override
    public Geometry getPointsGeometry(final long time, final AttributeDef xAttribute, final AttributeDef yAttribute) {
        Arguments.require.notNull(xAttribute).notNull(yAttribute);
        final long[] changeTimes = getVisibilityChangeTimes();
        final long normalizedTime = LocationUtils.floorTime(changeTimes, time);
        final Function<UnmodifiableLocationList, Geometry> function;
        // When neither attribute is set, the same computation as the one-argument overload is
        // used, though the cache key still includes both attributes.
        if (xAttribute == AttributeDef.NONE && yAttribute == AttributeDef.NONE) {
            function = unmodifiableLocationList -> unmodifiableLocationList.computePointGeometry(normalizedTime);
        } else {
            function = unmodifiableLocationList -> unmodifiableLocationList.computePointGeometry(normalizedTime, xAttribute, yAttribute);
        }
        return POINTS_GEOMETRY_CACHE.computeIfAbsent(
                ArrayKey.asKey(new Object[]{new IdentityCompoundKey(identityKey, normalizedTime), xAttribute, yAttribute}),
                function,
                this, MemorySizeUtils::sizeOf, MemorySizeProvider::getMemorySize
        );
    }

    private Geometry computePointGeometry(final long time) {
        // Sizes the output with countVisible; the loop below must apply the same visibility and
        // constraint tests, or j will not end at nrVisible.
        final int nrVisible = countVisible(time);
        final GeoPoint[] points = new GeoPoint[nrVisible];
        final String[] ids = Clasz.strings.newArray(nrVisible);
        final double[] chainages = chainageAttribute == AttributeDef.NONE ? null : new double[nrVisible];

        final Location[] array = this.array;
        // When the locations do not share one datum, each point is converted to WGS 1984 so the
        // geometry has a single datum.
        final GeoDatum sharedGeoDatum = LocationUtils.getSharedGeoDatum(array, time);
        final Constraint<Location> timeDependentConstraint = this.timeDependentConstraint;
        int j = 0;
        for (final Location l : array) {
            if (l.getVisibilityPeriod().contains(time)) {
                if (timeDependentConstraint == null || timeDependentConstraint.isValid(l, time)) {
                    final GeoPoint geoPoint = l.getGeoPoint(time);
                    points[j] = sharedGeoDatum == null ? GeoPointUtils.ensureGeoDatum(geoPoint, GeoDatum.WGS_1984) : geoPoint;
                    ids[j] = l.getId();
                    if (chainages != null)
                        chainages[j] = l.getAttributes(time).getNumber(TaskRunDescriptor.NONE, chainageAttribute);
                    ++j;
                }
            }
        }
        // A chainage attribute turns the points into a profile, with one chainage per visible
        // point in the same order.
        if (chainages == null) {
            return new PointsGeometry(points, ids);
        } else {
            return new ProfileGeometry(chainages, points, ids);
        }
    }

    private Geometry computePointGeometry(final long time, final AttributeDef xAttribute, final AttributeDef yAttribute) {
        final int nrVisible = countVisible(time);
        final String[] ids = Clasz.strings.newArray(nrVisible);
        final double[] chainages = chainageAttribute == AttributeDef.NONE ? null : new double[nrVisible];
        final double[] xCoords = new double[nrVisible];
        final double[] yCoords = new double[nrVisible];
        final double[] zCoords = new double[nrVisible];

        final Location[] array = this.array;
        final GeoDatum sharedGeoDatum = LocationUtils.getSharedGeoDatum(array, time);
        final Constraint<Location> timeDependentConstraint = this.timeDependentConstraint;
        int j = 0;
        for (final Location l : array) {
            if (l.getVisibilityPeriod().contains(time)) {
                if (timeDependentConstraint == null || timeDependentConstraint.isValid(l, time)) {
                    final GeoPoint geoPoint = l.getGeoPoint(time);
                    assert geoPoint != null;
                    zCoords[j] = geoPoint.getZ();
                    // A NaN attribute value, or no attribute, falls back to the location's own
                    // coordinate, so e.g. x from an attribute and y from the point can be mixed.
                    final double xNumber = xAttribute == AttributeDef.NONE ? Double.NaN : l.getAttributes(time).getNumber(TaskRunDescriptor.NONE, xAttribute);
                    final double yNumber = yAttribute == AttributeDef.NONE ? Double.NaN : l.getAttributes(time).getNumber(TaskRunDescriptor.NONE, yAttribute);
                    double x = Double.isNaN(xNumber) ? geoPoint.getX() : xNumber;
                    double y = Double.isNaN(yNumber) ? geoPoint.getY() : yNumber;
                    if (sharedGeoDatum == null) {
                        // Reuses the original point when neither coordinate was replaced;
                        // otherwise builds a point in the location's own datum so it can be read
                        // back as longitude and latitude.
                        final GeoPoint p = x == geoPoint.getX() && y == geoPoint.getY() ? geoPoint : geoPoint.getGeoDatum().createXYZ(x, y, geoPoint.getZ());
                        x = p.getLongitude();
                        y = p.getLatitude();
                    }
                    xCoords[j] = x;
                    yCoords[j] = y;
                    ids[j] = l.getId();
                    if (chainages != null)
                        chainages[j] = l.getAttributes(time).getNumber(TaskRunDescriptor.NONE, chainageAttribute);
                    ++j;
                }
            }
        }
        // Coordinates are in the shared datum when there is one, and in WGS 1984 after the
        // conversion above otherwise.
        final GeoDatum geoDatum = sharedGeoDatum == null ? GeoDatum.WGS_1984 : sharedGeoDatum;
        if (chainages == null) {
            return new PointsGeometry(geoDatum, xCoords, yCoords, zCoords, ids);
        } else {
            final GeoPoint[] points = GeoPointUtils.createPoints(geoDatum, xCoords, yCoords, zCoords);
            return new ProfileGeometry(chainages, points, ids);
        }
    }


    @Override
    public Geometry getPolygonsGeometry(final GeoDatum geoDatum, final long time) {
        final long[] changeTimes = getVisibilityChangeTimes();
        final long normalizedTime = LocationUtils.floorTime(changeTimes, time);
        return POLYGONS_GEOMETRY_CACHE.computeIfAbsent(
                new IdentityTripleKey(identityKey, normalizedTime, geoDatum.getIdentityKey()),
                () -> computePolygonsGeometry(geoDatum, normalizedTime),
                MemorySizeUtils::sizeOf, MemorySizeProvider::getMemorySize
        );
    }

    private PolygonsGeometry computePolygonsGeometry(final GeoDatum geoDatum, final long time) {
        final int nrVisible = countVisible(time);
        final GeoMultiPoint[] polygons = new GeoMultiPoint[nrVisible];
        double[] x = new double[nrVisible];
        double[] y = new double[nrVisible];
        double[] z = new double[nrVisible];
        final String[] ids = Clasz.strings.newArray(nrVisible);
        double[] area = new double[nrVisible];
        // set when at least one visible polygon has a known area
        final boolean[] isNan = {false};
        // Visible locations without a polygon get this empty polygon and an area of 0, so every
        // visible location keeps a slot.
        final EmptyGeoMultiPoint emptyPolygon = EmptyGeoMultiPoint.getInstance(geoDatum);
        int j = 0;

        final Constraint<Location> timeDependentConstraint = this.timeDependentConstraint;
        for (final Location l : array) {
            final GeoMultiPoint polygon = l.getPolygon(time);
            // The point is converted for every location, before the visibility test, and may be
            // null, which yields NaN coordinates below.
            final GeoPoint point = GeoPointUtils.ensureGeoDatum(l.getGeoPoint(time), geoDatum);
            if (l.getVisibilityPeriod().contains(time)) {
                if (timeDependentConstraint == null || timeDependentConstraint.isValid(l, time)) {
                    if (polygon == null) {
                        polygons[j] = emptyPolygon;
                        area[j] = 0.0D;
                    } else {
                        assert polygon.getGeoDatum() == GeoDatum.WGS_1984;
                        polygons[j] = polygon.convert(geoDatum);
                        // Area comes from the location's polygon geometry at the same time, while
                        // the polygon itself is converted into the requested datum.
                        area[j] = l.getPolygonGeometry(time).getArea(0);
                        if (!Double.isNaN(area[j])) {
                            isNan[0] = true;
                        }
                    }

                    if (point == null) {
                        x[j] = Double.NaN;
                        y[j] = Double.NaN;
                        z[j] = Double.NaN;
                    } else {
                        x[j] = point.getX();
                        y[j] = point.getY();
                        z[j] = point.getZ();
                    }

                    ids[j] = l.getId();
                    ++j;
                }
            }
        }
        // The area array is dropped when no visible polygon reports a non-NaN area.
        if (!isNan[0]) area = null;
        return new PolygonsGeometry(polygons, geoDatum, x, y, z, Double.NaN, area, ids);
    }


    @Override
    public Geometry getLinesGeometry(final long time) {
        // Without a line for every location, no lines geometry is built and callers get null.
        if (!lineAvailableForEveryLocation) {
            return null;
        }
        final long[] changeTimes = getVisibilityChangeTimes();
        final long normalizedTime = LocationUtils.floorTime(changeTimes, time);
        return LINES_GEOMETRY_CACHE.computeIfAbsent(
                new IdentityCompoundKey(identityKey, normalizedTime),
                () -> computeLinesGeometry(time),
                MemorySizeUtils::sizeOf, MemorySizeProvider::getMemorySize
        );
    }

    private LinesGeometry computeLinesGeometry(final long time) {
        final int nrVisible = countVisible(time);
        final GeoMultiPoint[] lines = new GeoMultiPoint[nrVisible];
        final GeoPoint[] points = new GeoPoint[nrVisible];
        final String[] ids = Clasz.strings.newArray(nrVisible);
        final Constraint<Location> timeDependentConstraint = this.timeDependentConstraint;
        int j = 0;
        for (final Location l : array) {
            if (l.getVisibilityPeriod().contains(time)) {
                if (timeDependentConstraint == null || timeDependentConstraint.isValid(l, time)) {
                    final GeoMultiPoint line = l.getLine(time);
                    assert line.getGeoDatum() == GeoDatum.WGS_1984;
                    lines[j] = line;
                    points[j] = GeoPointUtils.ensureGeoDatum(l.getGeoPoint(time), GeoDatum.WGS_1984);
                    ids[j] = l.getId();
                    ++j;
                }
            }
        }
        return new LinesGeometry(lines, points, null, ids);
    }

    @Override
    public Location[] getPolygonlessLocations() {
        // Uses Long.MAX_VALUE as the query time, so only polygons present at that time count.
        return Location.clasz.newArrayFromWhere(this.array, location -> location.getPolygon(Long.MAX_VALUE) == null);
    }

    @Override
    public boolean isPolygonAvailableForEveryLocation() {
        return polygonAvailableForEveryLocation;
    }

    @Override
    public boolean isLineAvailableForEveryLocation() {
        return lineAvailableForEveryLocation;
    }

    @Override
    public Locations getSorted() {
        // Returns the cached view or this itself; otherwise it sorts a copy so the wrapped array
        // keeps its order.
        final Locations sorted = this.sorted;
        if (sorted != null)
            return sorted;
        assert array.length > 1;
        final Location[] copyArray = Location.clasz.copyOfArray(array);
        Arrays.sort(copyArray);
        final Locations o = LocationUtils.asList(copyArray);
        return this.sorted = o;
    }

    @Override
    public Locations getSubSet(final Constraint<Location> constraint) {
        // The two constant constraints short-circuit to this list and to the empty Location.NONE.
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT)
            return this;
        if (constraint == Constraint.NEVER_VALID_CONSTRAINT) {
            return Location.NONE;
        }

        // An existing time-dependent constraint is combined with the new one; both must hold, and
        // the new list has no chainage attribute.
        if (timeDependentConstraint != null) {
            final Constraint<Location> anyConstraint = ConstraintUtils.createAllValidConstraint(new Constraints<>(constraint, timeDependentConstraint));
            return new UnmodifiableLocationList(this.array, false, anyConstraint, AttributeDef.NONE);
        }

        // When the constraint's attributes change over time, no single filtered array fits all
        // times, so the constraint is stored on a new list over the same array.
        final long[] attributeChangeTimes = getAttributeChangeTimes(constraint);
        final boolean timeDependent = attributeChangeTimes.length > 0;
        if (timeDependent) {
            final Constraint<Location> anyConstraint = constraint;
            return new UnmodifiableLocationList(minIndex, maxIndex, array, anyConstraint, chainageAttribute, null, cachedHashCode, polygonAvailableForEveryLocation, lineAvailableForEveryLocation);
        }

        // The text-attribute fast path returns null when it does not apply, falling through to the
        // plain scan.
        final Collection<Location> collection = fastAddTo(null, constraint, Long.MAX_VALUE, true);
        if (collection != null) {
            return LocationUtils.asList(collection);
        }

        // The plain scan starts with room for 10 and grows through ensureCapacity; the cheap
        // required-text test runs before the full constraint.
        Location[] a = new Location[10];
        int n = 0;
        final AttributeText[] requiredText = ConstraintUtils.getRequiredAttributeText(constraint);
        for (final Location item : array) {
            if (item.containsAttributeTextValues(requiredText, Long.MAX_VALUE) && constraint.isValid(item, Long.MAX_VALUE)) {
                a = Location.clasz.ensureCapacity(a, n + 1);
                a[n++] = item;
            }
        }
        return LocationUtils.asList(a, 0, n);
    }

    @Override
    public Locations getVisible(final Period p) {
        // ANY_TIME and NEVER are answered directly, and a list whose visibility never changes is
        // returned as is for any period.
        if (p == Period.ANY_TIME)
            return this;
        if (p == Period.NEVER)
            return Location.NONE;
        if (!timeDependent)
            return this;

        // Change times with no entries mean visibility is constant over time, so filtering is not
        // needed.
        final long[] changeTimes = getVisibilityChangeTimes();
        //noinspection ArrayEquality
        if (changeTimes == Clasz.longs.emptyArray())
            return this;

        // The period is snapped to change times before it becomes a cache key, so periods that
        // hold the same visible set share one entry.
        final Period period = LocationUtils.normalizePeriod(changeTimes, p.getStartTime(), p.getEndTime());
        return VISIBLE_LOCATIONS_CACHE.computeIfAbsent(
                new IdentityTripleKey(identityKey, period.getStartTime(), period.getEndTime()),
                () -> computeVisibleLocations(period),
                MemorySizeUtils::sizeOf, Locations::getMemorySize
        );
    }

    public AttributeDef getChainageAttribute() {
        return chainageAttribute;
    }

    private Locations computeVisibleLocations(final Period period) {
        // With a time-dependent constraint, the result unites the locations valid at each change
        // time inside the period; otherwise it checks visibility overlap only.
        return timeDependentConstraint == null ? createVisible(period) : createTimeDependentConstraintVisible(period);
    }

    private int countVisible(final long time) {
        // Without time dependence, every location is counted and neither visibility nor the
        // constraint is checked.
        if (!timeDependent)
            return size();

        int count = 0;
        final Constraint<Location> timeDependentConstraint = this.timeDependentConstraint;
        for (final Location location : array) {
            if (location.getVisibilityPeriod().contains(time) && (timeDependentConstraint == null || timeDependentConstraint.isValid(location, time)))
                ++count;
        }
        return count;
    }

    private long[] getVisibilityChangeTimes() {
        return VISIBILITY_CHANGE_TIMES.computeIfAbsent(identityKey, UnmodifiableLocationList::computeVisibilityChangeTimes, this, MemorySizeUtils::sizeOf);
    }

    private long[] computeVisibilityChangeTimes() {
        // A time-dependent constraint has its own change times in place of plain visibility
        // changes, so cache keys follow the constraint's changes.
        return timeDependentConstraint == null ? LocationUtils.getVisibilityChangeTimes(array) : LocationUtils.getChangeTimes(array, timeDependentConstraint);
    }

    private Locations createTimeDependentConstraintVisible(final Period period) {
        assert timeDependentConstraint != null;
        final long[] changeTimes = getVisibilityChangeTimes();
        assert changeTimes.length > 0;
        final LinkedHashSet<Location> collection = new LinkedHashSet<>();

        // Evaluates only at change times inside the period; the LinkedHashSet drops duplicates and
        // keeps the order in which locations are first found.
        for (final long changeTime : changeTimes) {
            if (period.contains(changeTime)) {
                // A null from fastAddTo means the fast path did not apply, so the same collection
                // is filled by a full scan.
                if (fastAddTo(collection, timeDependentConstraint, changeTime, false) == null) {
                    slowAddTo(timeDependentConstraint, collection, changeTime, false);
                }
            }
        }
        return LocationUtils.asList(collection);
    }

    private Locations createVisible(final Period period) {
        final Location[] array = this.array;
        Location[] visible = null;
        int nr = 0;

        // While every location so far is visible, nr equals i and no copy is made, so the result
        // can be a prefix of the original array.
        for (int i = 0; i < array.length; i++) {
            final Location l = array[i];
            if (l.getVisibilityPeriod().isAnyTimeCommon(period)) {
                if (nr == i) {
                    nr++;
                    continue;
                }
                // At the first visible location after a gap, the visible prefix is copied; e.g.
                // with [A,B,C,D] and C hidden, D goes into slot 2 and nr becomes 3.
                if (visible == null)
                    visible = Location.clasz.copyOfArrayRange(array, 0, nr, array.length);
                visible[nr++] = l;
            }
        }

        // Lists with a chainage attribute need a result that keeps it, so they take a separate
        // path.
        if (chainageAttribute != AttributeDef.NONE) {
            return getVisibleChainageLocationsList(array, visible, nr);
        }

        // A null copy with nr equal to the length means all were visible, and this is reused;
        // otherwise the result is the visible prefix of the array.
        if (visible != null) {
            return LocationUtils.asList(visible, 0, nr);
        } else if (nr == array.length) {
            return this;
        }

        return LocationUtils.asList(array, 0, nr);
    }

    private Locations getVisibleChainageLocationsList(final Location[] array, final Location[] visible, final int nr) {
        // visible being non-null means a copy holds the first nr visible locations; a single
        // location is returned as a Location, which is itself a Locations.
        if (visible != null && nr == 0)
            return Location.NONE;

        if (visible != null && nr == 1)
            return visible[0];

        if (visible != null) {
            return new UnmodifiableLocationList(Location.clasz.copyOfArrayRange(visible, 0, nr), false, null, chainageAttribute);

        }
        // With no copy made, the visible locations are exactly array[0..nr), so one visible
        // location is array[0].
        if (nr == array.length)
            return this;

        if (nr == 0)
            return Location.NONE;

        if (nr == 1)
            return array[0];

        return new UnmodifiableLocationList(Location.clasz.copyOfArrayRange(array, 0, nr), false, null, chainageAttribute);
    }

    @Override
    public void addTo(final Collection<Location> collection, final Constraint<Location> constraint) {
        // The always-valid constraint adds every location, including ones not visible.
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) {
            Collections.addAll(collection, array);
            return;
        }

        // A constraint whose attribute values change over time cannot be answered with one
        // evaluation at Long.MAX_VALUE, so it is rejected.
        if (getAttributeChangeTimes(constraint).length > 0) {
            throw new IllegalStateException("Not allowed for time dependent constraint locations");
        }

        if (fastAddTo(collection, constraint, Long.MAX_VALUE, true) != null) {
            return;
        }

        slowAddTo(constraint, collection, Long.MAX_VALUE, true);
    }

    @Override
    public void addTo(final Period period, final long[] bits) {
        // When the indices fill their range and nothing depends on time, the range can be set as
        // one block of bits.
        final int nrBits = maxIndex - minIndex + 1;
        if (!timeDependent && nrBits == array.length && timeDependentConstraint == null) {
            BinaryUtils.setBits(bits, minIndex, nrBits);
        } else {
            // Otherwise each location adds its own bits, and the constraint is tested only at the
            // period's start time.
            for (final Location location : array) {
                if (timeDependentConstraint == null || timeDependentConstraint.isValid(location, period.getStartTime()))
                    location.addTo(period, bits);
            }
        }
    }

    @Override
    public boolean isTimeDependent() {
        return timeDependent;
    }

    @Override
    public long getMemorySize() {
        // Counts the map and array shallowly; the locations themselves are not included.
        long memorySize = clasz.getShallowMemorySize() +
                MemorySizeUtils.getShallowSizeOf(map) + // obsolete
                MemorySizeUtils.getShallowSizeOf(array);
        // A sorted view that is this object is not counted a second time.
        if (this != sorted)
            memorySize += MemorySizeUtils.sizeOf(sorted);

        return memorySize;
    }

    private Collection<Location> fastAddTo(
            Collection<Location> collection,
            final Constraint<Location> constraint,
            final long time,
            final boolean ignoreVisibility
    ) {
        // The run-length path applies only to constraints based purely on text attributes, and
        // only for more than 10 locations; otherwise it returns null.
        if (
                Constraints.isOnlyAttributeBased(constraint) &&
                        Constraints.getCommonAttributeType(constraint) == AttributeDef.Type.TEXT &&
                        array.length > 10
        ) {

            // When the caller passes no collection, a new list is created and returned, so a
            // non-null result always means the path ran.
            if (collection == null) {
                collection = new ArrayList<>(10);
            }

            final Location[] array = this.array;

            final AttributeText[] requiredText = ConstraintUtils.getRequiredAttributeText(constraint);
            final AttributesKey key = AttributesKey.create(constraint, time);
            // repeats and int ids are cached per instance and attribute key, and are consumed in
            // step here: one id per positive run, one per element of a negative run.
            final byte[] attributeRepeats = getAttributeValueRepeats(key);
            final int[] valueIntIds = getAttributeValueIntIds(key);
            // Two bits per value id, covering ids from -1 to the maximum: the odd bit means
            // "evaluated" and the even bit means "valid".
            final long[] bits = BinaryUtils.createBitSet((IntArrayUtils.max(valueIntIds) + 2) * 2, null);
            int repeatsCount = 0;
            int intIdsCount = 0;
            // r > 0 means the current location starts a run of r locations sharing one value; r <
            // 0 counts down a stretch of locations with distinct values.
            for (int i = 0, r = 0; i < array.length; ) {
                if (r == 0) {
                    r = attributeRepeats[repeatsCount++];
                }
                assert r != 0;

                final int intId = valueIntIds[intIdsCount++];

                // A value already found invalid skips its whole run, or only the current location
                // in a stretch of distinct values.
                if (isEvaluatedNotValid(bits, intId)) {
                    if (r > 0) {
                        i += r;
                        r = 0;
                    } else {
                        ++i;
                        ++r;
                    }
                    continue;
                }
                final Location location = array[i++];
                assert location != null;
                // isValid evaluates the constraint on the first location with a given value id and
                // then answers from the bits for all later locations with that id.
                if (isValid(location, intId, bits, constraint, time, requiredText)) {
                    // Visibility at the query time is checked per location unless the caller asked
                    // to ignore it.
                    if (ignoreVisibility || location.getVisibilityPeriod().contains(time))
                        collection.add(location);
                    // For a valid positive run, the remaining r - 1 locations are added without
                    // evaluating them again.
                    if (r > 0) {
                        i = addLocations(collection, time, ignoreVisibility, array, i, r);
                        r = 0;
                    } else {
                        ++r;
                    }
                } else if (r > 0) {
                    // i already moved past the run's first location, so adding r - 1 skips the
                    // rest of an invalid run.
                    i = i + r - 1;
                    r = 0;
                } else {
                    ++r;
                }
            }
            assert repeatsCount == attributeRepeats.length;
            assert intIdsCount == valueIntIds.length;
            return collection;
        }
        return null;
    }

    private static int addLocations(
            final Collection<Location> collection,
            final long time,
            final boolean ignoreVisibility,
            final Location[] array,
            int i, int r
    ) {
        // Starts at n = 1 because the run's first location was handled by the caller; returns the
        // index just past the run.
        for (int n = 1; n < r; ++n) {
            final Location location2 = array[i++];
            if (ignoreVisibility || location2.getVisibilityPeriod().contains(time)) {
                collection.add(location2);
            }
        }
        return i;
    }

    private static boolean isEvaluatedNotValid(final long[] bits, final int intId) {
        // Shifts ids by one so that -1, used for null text, maps to bit pair 0/1; id 3 maps to
        // bits 8 and 9.
        final int fixedIntId = (intId + 1) * 2;
        final int dev = fixedIntId + 1;
        final long word = bits[dev >> 6];
        // True only when the value has been evaluated and its valid bit is clear; an unevaluated
        // value returns false, so it is then evaluated.
        return (word & (1L << dev)) != 0 && (word & (1L << fixedIntId)) == 0;
    }

    private static boolean isValid(
            final Location location,
            final int intId,
            final long[] bits,
            final Constraint<Location> constraint,
            final long time,
            final AttributeText[] requiredText
    ) {
        // Same bit layout as isEvaluatedNotValid: the even bit holds the result and the odd bit
        // marks it as known.
        final int fixedIntId = (intId + 1) * 2;
        final int dev = fixedIntId + 1;
        if (BinaryUtils.isBitSet(bits, dev)) {
            return BinaryUtils.isBitSet(bits, fixedIntId);
        }
        // The evaluated bit is set before the test, so a false result is remembered too.
        BinaryUtils.setBit(bits, dev);
        final boolean isValid = location.containsAttributeTextValues(requiredText, time) && constraint.isValid(location, time);
        if (isValid) {
            BinaryUtils.setBit(bits, fixedIntId);
        }
        return isValid;
    }

    /**
     * Tests every location in array order, checking visibility first unless it is ignored.
     */
    private void slowAddTo(final Constraint<Location> constraint, final Collection<Location> collection, final long time, final boolean ignoreVisibility) {
        for (final Location location : array) {
            if (ignoreVisibility || location.getVisibilityPeriod().contains(time)) {
                if (constraint.isValid(location, time)) {
                    collection.add(location);
                }
            }
        }
    }

    // v- related to tuning getSubSet

    private byte[] getAttributeValueRepeats(final AttributesKey key) {
        return ATTRIBUTE_REPEATS_CACHE.computeIfAbsent(
                key.toIdentityKey(identityKey),
                () -> computeAttributeRepeats(key),
                MemorySizeUtils::sizeOf, MemorySizeUtils::sizeOf
        );
    }

    private byte[] computeAttributeRepeats(final AttributesKey key) {
        // Encodes the array into signed bytes: a positive n is a run of n locations with the same
        // value, and a negative -n is n locations with distinct values.
        final byte[] repeats = new byte[array.length];
        int repeatIndex = 0;
        byte count = 0;
        // Reads array[0] unconditionally, so the array must not be empty.
        String[] last = array[0].getText(TaskRunDescriptor.NONE, key, Clasz.strings.emptyArray());
        for (int i = 1; i < array.length; i++) {
            final String[] current = array[i].getText(TaskRunDescriptor.NONE, key, last);
            // Runs are found by reference equality with the previous result, which is also passed
            // into getText.
            final boolean sameValue = current == last;
            // After [A,A] the count is 1, and a pending negative count is flushed before a new run
            // starts.
            if (count <= 0 && sameValue) {
                if (count < 0) {
                    repeats[repeatIndex++] = count;
                }
                count = 1;
                last = current;
            } else if (count == 0) {
                count = -1;
                last = current;
            } else {
                // count covers locations up to the previous one, so [A,A,B] writes 2 when B
                // arrives and ends with -1 for B, giving [2,-1].
                if (count > 0) {
                    ++count;
                } else {
                    --count;
                }
                // Counts stay inside the byte range: a stretch of distinct values is flushed at
                // -128 and a run at 127.
                if (count == -128) {
                    repeats[repeatIndex++] = -128;
                    count = 0;
                }
                if (count == 127 || count > 0 && !sameValue) {
                    repeats[repeatIndex++] = count;
                    count = 0;
                }
                last = current;
            }
        }
        if (count != 0)
            repeats[repeatIndex++] = count;
        // The trailing -1 accounts for the last location, which the loop never counts; the
        // absolute values therefore add up to the array length.
        repeats[repeatIndex++] = -1;
        final byte[] compressed = ByteArrayUtils.resize(repeats, repeatIndex);
        assert absSum(compressed) == array.length;
        return compressed;
    }

    private long[] getAttributeChangeTimes(final Constraint<Location> constraint) {
        // todo optimize: (1) directly use attributeValueIntIds
        // todo optimize: (2) only if all are NaN and the required ValuesAttributes are fixed
        if (!timeDependent)
            return Clasz.longs.emptyArray();

        // The key uses Long.MIN_VALUE as its time, so a single cache entry covers all query times
        // for this constraint and instance.
        final Key key = AttributesKey.create(constraint, Long.MIN_VALUE).toIdentityKey(identityKey);

        return ATTRIBUTE_CHANGE_TIMES_CACHE.computeIfAbsent(
                key,
                () -> computeAttributeChangeTimes(constraint),
                MemorySizeUtils::sizeOf, MemorySizeUtils::sizeOf
        );
    }

    private long[] computeAttributeChangeTimes(final Constraint<Location> constraint) {
        // The change times are collected only when the constraint actually varies over time on
        // these locations; otherwise the result is the shared empty array.
        return LocationUtils.isTimeDependent(array, constraint) ?
                LocationUtils.getChangeTimes(array, constraint) :
                Clasz.longs.emptyArray();
    }

    private static int absSum(final byte[] compressed) {
        int sum = 0;
        // Used only in the assertion that the repeats encoding covers every location exactly once.
        for (final byte i : compressed) {
            sum += Math.abs(i);
        }
        return sum;
    }

    private int[] getAttributeValueIntIds(final AttributesKey key) {
        return ATTRIBUTE_VALUE_INT_IDS_CACHE.computeIfAbsent(
                key.toIdentityKey(identityKey),
                () -> computeAttributeValueIntIds(key),
                MemorySizeUtils::sizeOf, MemorySizeUtils::sizeOf
        );
    }

    private int[] computeAttributeValueIntIds(final AttributesKey key) {
        final byte[] locationAttributeValueRepeats = getAttributeValueRepeats(key);
        assert locationAttributeValueRepeats != null;
        // Interns each value's text array through ArrayKey, so equal contents get the same id even
        // when they appear in different runs.
        final UniqueList<Object> uniqueList = new UniqueList<>();
        final Location[] array = this.array; // local variable for fast access
        int i = 0;
        // One id per positive run and one per element of a negative stretch; [2,-1] gives 2 ids.
        final int[] intIdsOfLocationAttributeValues = new int[getCompressedIntIdArrayLength(locationAttributeValueRepeats)];
        int repeatsCount = 0;
        int expectedRepeat = 0;
        for (int j = 0; j < intIdsOfLocationAttributeValues.length; j++) {
            if (expectedRepeat == 0) {
                expectedRepeat = locationAttributeValueRepeats[repeatsCount++];
            }
            assert expectedRepeat != 0;
            // Reads the first location of each run, since all locations in a positive run share
            // its value.
            final String[] text = array[i].getText(TaskRunDescriptor.NONE, key, Clasz.strings.emptyArray());
            // A null text gets id -1, which the bit layout in fastAddTo reserves for it.
            intIdsOfLocationAttributeValues[j] = text == null ? -1 : uniqueList.internIndexOf(ArrayKey.asKey(text));
            // Steps i past the whole run for a positive count, or by one for a negative count,
            // until the array is covered.
            if (expectedRepeat > 0) {
                i += expectedRepeat;
                expectedRepeat = 0;
            } else {
                ++i;
                ++expectedRepeat;
            }
        }
        assert array.length == i;
        assert locationAttributeValueRepeats.length == repeatsCount;

        return intIdsOfLocationAttributeValues;
    }

    /**
     * A positive byte contributes 1 and a negative one contributes its magnitude; e.g. [3,-2,-1]
     * gives 1 + 2 + 1 = 4.
     */
    private static int getCompressedIntIdArrayLength(final byte[] locationAttributeValueRepeats) {
        int length = 0;
        for (final byte repeat : locationAttributeValueRepeats) {
            if (repeat < 0) {
                length += -repeat;
            } else {
                length += 1;
            }
        }
        return length;
    }

    // ^- related to tuning getSubSet

    public Constraint<Location> getTimeDependentConstraint() {
        return timeDependentConstraint;
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }
}

/*
 * Array-backed list of Location objects answering membership, subset, visibility and geometry
 * queries, optionally narrowed by a time- or modifier-dependent constraint and carrying a chainage
 * attribute for profiles. The key from IdentityKey.next(), combined with times, periods or
 * attribute keys, indexes static caches of bit sets, change times and geometries. Per-list bit
 * sets place a location at its index minus minIndex, and createFromBitSet maps them back to lists.
 * Query times are mapped onto change times so nearby queries share entries, while
 * modifier-dependent lists recompute. Text-attribute constraints are checked once per distinct
 * value through a run-length table.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ArrayKey;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.IdentityCache;
import nl.ixvodex.util.IdentityCompoundKey;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityTripleKey;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.coverage.EmptyGeometry;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.coverage.LinesGeometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

final class UnmodifiableLocationList implements Locations {
    /**
     * Type handle whose shallow instance size getMemorySize charges.
     */
    public static final Clasz<UnmodifiableLocationList> clasz = Clasz.get(UnmodifiableLocationList.class);

    /**
     * Shared lists built by getCached, keyed by first index, last index and length; a hit is
     * reused only when it holds the very same Location references in the same order.
     */
    private static final Cache<TripleKey<Integer, Integer, Integer>, UnmodifiableLocationList> CACHE = new Cache<>();

    /**
     * Sentinel bit sets compared by reference, not content: createVisibleBitSet returns them when
     * every or no location qualifies, and countVisible, addTo and createFromBitSet test for them
     * with == before reading any bits. Both have length zero, so callers check for them first
     * rather than reading bits from them.
     */
    private static final long[] ALL_VISIBLE = new long[0];
    private static final long[] ALL_INVISIBLE = new long[0];
    /**
     * Membership bit sets per list, keyed by identity key, built lazily by computeBitSet and
     * shared by contains and retainAllUseBitSet.
     */
    private static final IdentityCache<long[]> BIT_SETS = new IdentityCache<>();
    /**
     * Per list, the times at which visibility or the constraint result may change; geometry and
     * visibility queries map their times onto these before forming cache keys.
     */
    private static final IdentityCache<long[]> VISIBILITY_CHANGE_TIMES = new IdentityCache<>();
    /**
     * Visible-location bit sets keyed by list identity and normalized period start and end.
     */
    private static final Cache<Key, long[]> VISIBLE_LOCATIONS_BIT_SET_CACHE = new Cache<>();
    /**
     * Visible subsets per list and normalized period, so getVisible calls whose periods normalize
     * alike return the same object.
     */
    private static final Cache<Key, Locations> VISIBLE_LOCATIONS_CACHE = new Cache<>();
    /**
     * Point geometries keyed by list identity and the mapped visibility time; both
     * getPointsGeometry overloads share it when no coordinate attributes are given.
     */
    private static final Cache<Key, Geometry> POINTS_GEOMETRY_CACHE = new Cache<>();
    /**
     * Polygon geometries, additionally keyed by the target datum's identity key.
     */
    private static final Cache<Key, PolygonsGeometry> POLYGONS_GEOMETRY_CACHE = new Cache<>();
    private static final Cache<Key, LinesGeometry> LINES_GEOMETRY_CACHE = new Cache<>();
    /**
     * Run-length tables from computeAttributeRepeats, keyed by an attribute key combined with the
     * list identity.
     */
    private static final Cache<Key, byte[]> ATTRIBUTE_REPEATS_CACHE = new Cache<>();
    /**
     * Value ids, one per run-table slot, from computeAttributeValueIntIds.
     */
    private static final Cache<Key, int[]> ATTRIBUTE_VALUE_INT_IDS_CACHE = new Cache<>();
    /**
     * Attribute change times per constraint; the shared empty array when the constraint's
     * attributes do not vary with time.
     */
    private static final Cache<Key, long[]> ATTRIBUTE_CHANGE_TIMES_CACHE = new Cache<>();

    /**
     * Lazily built id lookup for the deprecated get(String); null until first used.
     */
    @Deprecated
    private HashMap<String, Location> map = null;
    /**
     * Combined with other values it indexes every static cache, so derived data is stored per
     * instance rather than per array content.
     */
    private final long identityKey;
    /**
     * Smallest and largest Location.getIndex() in the array; per-list bit sets place a location at
     * index minus minIndex and therefore need maxIndex - minIndex + 1 bits.
     */
    private final int minIndex;
    private final int maxIndex;
    /**
     * Backing array in list order; this class only reads its elements.
     */
    private final Location[] array;
    /**
     * Numeric attribute giving each location's position along a profile; AttributeDef.NONE means
     * plain points. isNone() is called on it directly.
     */
    private final AttributeDef chainageAttribute;
    /**
     * Computed once from the array; they let countVisible, getVisible, addTo and
     * getAttributeChangeTimes skip work when no location varies over time.
     */
    private final boolean hasTimeDependentAttributesOrRelations;
    private final boolean hasVisibilityPeriod;
    /**
     * True only when the constraint exists and reports isModifierDependent; such lists skip the
     * geometry and visibility caches.
     */
    private final boolean modifierDependent;
    /**
     * Extra filter applied on top of the locations' own visibility periods; null for a plain list.
     */
    private final Constraint<Location> timeOrModifierDependentConstraint;
    /**
     * Lazily computed sorted view; refers to this list itself when it was built already sorted.
     */
    private Locations sorted;
    /**
     * 0 means not yet computed; hashCode stores a real hash of 0 as 1 so the sentinel stays
     * unambiguous.
     */
    private int cachedHashCode = 0;
    private final boolean polygonAvailableForEveryLocation;
    private final boolean lineAvailableForEveryLocation;

    /**
     * Assumes a non-empty array, since locations[0] is read before any check. The key only uses
     * first index, last index and length, so different arrays can share a key; on a reference
     * mismatch the old entry is removed and replaced. Example: indexes 4, 9, 7 give key (4, 7, 3).
     */
    static UnmodifiableLocationList getCached(Location[] locations) {
        TripleKey<Integer, Integer, Integer> key = new TripleKey<>(
                locations[0].getIndex(),
                locations[locations.length - 1].getIndex(),
                locations.length);
        UnmodifiableLocationList value = CACHE.get(key);
        if (value != null && ObjectArrayUtils.referencesEquals(value.array, locations)) return value;
        if (value != null) CACHE.remove(key);
        // The new list is unsorted, unconstrained and without chainage; its cache charge includes
        // the key's size.
        value = new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
        CACHE.cache(key, value, key.getMemorySize() + value.getMemorySize());
        return value;
    }

    /**
     * Shows at most the first five ids joined by commas, with a trailing ... when the list is
     * longer; seven locations A to G print A,B,C,D,E...
     */
    @Override
    public String toString() {
        String ids[] = new String[Math.min(5, array.length)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array[i].getId();
        }
        if (ids.length != array.length) {
            return String.format("%s...", TextUtils.join(ids, ','));
        } else {
            return TextUtils.join(ids, ',');
        }
    }

    /**
     * Takes index bounds, flags and hash from a related list so getSorted and getSubSet can build
     * a variant without rescanning; only the two per-location flags are recomputed from the array.
     * Passing cachedHashCode 0 makes hashCode recompute.
     */
    private UnmodifiableLocationList(
            int minIndex,
            int maxIndex,
            Location[] array,
            Constraint<Location> timeOrModifierDependentConstraint,
            AttributeDef chainageAttribute,
            Locations sorted,
            int cachedHashCode,
            boolean polygonAvailableForEveryLocation,
            boolean lineAvailableForEveryLocation) {
        this.identityKey = IdentityKey.next();
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
        this.array = array;
        this.timeOrModifierDependentConstraint = timeOrModifierDependentConstraint;
        this.chainageAttribute = chainageAttribute;
        this.sorted = sorted;
        this.cachedHashCode = cachedHashCode;
        this.polygonAvailableForEveryLocation = polygonAvailableForEveryLocation;
        this.lineAvailableForEveryLocation = lineAvailableForEveryLocation;


        hasTimeDependentAttributesOrRelations = ObjectArrayUtils.anyMatch(array, Location::hasTimeDependentAttributesOrRelations);
        hasVisibilityPeriod = ObjectArrayUtils.anyMatch(array, Location::hasVisibilityPeriod);
        modifierDependent = timeOrModifierDependentConstraint != null && timeOrModifierDependentConstraint.isModifierDependent();
    }

    /**
     * Rejects a null array, null elements and Location.NONE. The assertion allows one element only
     * when a constraint or chainage argument is non-null. When isSorted is true the list is its
     * own sorted view.
     */
    UnmodifiableLocationList(Location[] locations, boolean isSorted, Constraint<Location> timeOrModifierDependentConstraint, AttributeDef chainageAttribute) {
        this.identityKey = IdentityKey.next();
        Arguments.require.notNull(locations).notContainsNull(locations).notContainsReference(Location.NONE, locations); // do not contain nulls and :NONE
        assert locations.length > 1 || timeOrModifierDependentConstraint != null || chainageAttribute != null;
        array = ObjectUtils.unsafe(locations);

        // Single pass for the smallest and largest location index; these bound every bit set built
        // for this list.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (Location location : locations) {
            int index = location.getIndex();
            min = Math.min(min, index);
            max = Math.max(max, index);
        }

        minIndex = min;
        maxIndex = max;

        polygonAvailableForEveryLocation = Location.isPolygonAvailableForEveryLocation(locations);
        lineAvailableForEveryLocation = Location.isLineAvailableForEveryLocation(locations);
        this.timeOrModifierDependentConstraint = timeOrModifierDependentConstraint;
        hasTimeDependentAttributesOrRelations = ObjectArrayUtils.anyMatch(locations, Location::hasTimeDependentAttributesOrRelations);
        hasVisibilityPeriod = ObjectArrayUtils.anyMatch(locations, Location::hasVisibilityPeriod);
        modifierDependent = timeOrModifierDependentConstraint != null && timeOrModifierDependentConstraint.isModifierDependent();
        this.chainageAttribute = chainageAttribute;
        this.sorted = isSorted ? this : null;
    }

    /**
     * Lookup through a lazily built id map; with duplicate ids the last occurrence wins because
     * later puts overwrite earlier ones.
     */
    @Override
    @Deprecated
    public Location get(String id) {
        return getMap().get(id);
    }

    @Deprecated
    private HashMap<String, Location> getMap() {
        HashMap<String, Location> map = this.map;
        if (map != null) return map;
        Location[] array = this.array;
        // Capacity chosen so all entries fit under the default 0.75 load factor without rehashing;
        // 100 locations give capacity 134.
        map = new HashMap<>(MathUtils.ceil(array.length / 0.75));
        for (Location location : this.array) map.put(location.getId(), location);
        this.map = map;
        return map;
    }

    @Override
    public Location get(int index) {
        return array[index];
    }

    @Override
    public Location getFirst() {
        // An empty array yields null rather than an exception.
        if (array.length == 0) return null;
        //noinspection ConstantConditions
        return get(0);
    }

    @Override
    public int size() {
        return array.length;
    }


    /**
     * Works from the location's index with checks of rising cost: outside [minIndex, maxIndex] is
     * false, a range with as many locations as indexes is true, a short array is scanned by
     * reference, and otherwise a cached bit set is read. Example: minIndex 10, maxIndex 14 and
     * five locations answer index 12 as contained without any lookup.
     */
    @Override
    public boolean contains(Location location) {
        int index = location.getIndex();
        int minIndex = this.minIndex;

        if (index < minIndex) return false;
        int maxIndex = this.maxIndex;
        if (index > maxIndex) return false;
        if (maxIndex - minIndex + 1 == array.length) return true;

        Location[] array = this.array;
        if (array.length < 10) return ObjectArrayUtils.containsReference(array, location);

        // Plain get first, computeIfAbsent only on a miss, keeping the usual hit path to one
        // lookup.
        long[] bits = BIT_SETS.get(identityKey);
        if (bits == null)
            bits = BIT_SETS.computeIfAbsent(identityKey, UnmodifiableLocationList::computeBitSet, this, MemorySizeUtils::sizeOf);

        return BinaryUtils.isBitSet(bits, location.getIndex() - minIndex);
    }

    /**
     * One bit per index in [minIndex, maxIndex]; i >> 6 picks the long and Java masks the shift
     * count of 1L << i to its low six bits. Example: minIndex 100, maxIndex 230 give (130 >> 6) +
     * 1 = 3 longs, and index 170 sets bit 6 of word 1.
     */
    private long[] computeBitSet() {
        long[] bits = Clasz.longs.newArray((maxIndex - minIndex >> 6) + 1);
        for (Location location : array) {
            int i = location.getIndex() - minIndex;
            bits[i >> 6] |= 1L << i;
        }
        return bits;
    }

    /**
     * Tries a reference scan first; when that fails, the contains check rules out locations
     * outside the list before the second search with ObjectArrayUtils.indexOf.
     */
    @Override
    public int indexOf(Location element) {
        int index = ObjectArrayUtils.indexOfReference(array, element);
        if (index != -1) return index;

        if (!contains(element)) return -1;

        return ObjectArrayUtils.indexOf(array, element);
    }

    /**
     * Equality needs the same class, the very same constraint object and element-wise equal
     * arrays; the hash comparison rejects most unequal lists before any array scan.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false; // quick
        if (UnmodifiableLocationList.class != o.getClass()) return false;
        return equals((UnmodifiableLocationList) o);
    }

    public boolean equals(UnmodifiableLocationList that) {
        if (this == that) return true;
        if (that == null) return false;
        if (hashCode() != that.hashCode()) return false; // quick
        if (this.timeOrModifierDependentConstraint != that.timeOrModifierDependentConstraint) return false;
        return Arrays.equals(array, that.array);
    }

    /**
     * Computed once from the array and cached; concurrent first calls just compute the same value.
     */
    @Override
    public int hashCode() {
        int cachedHashCode = this.cachedHashCode;
        if (cachedHashCode != 0) return cachedHashCode;
        int hashCode = Arrays.hashCode(array);
        //noinspection ConstantConditions
        if (hashCode == 0) hashCode = 1;
        this.cachedHashCode = hashCode;
        return hashCode;
    }

    /**
     * Intersects with keep in this list's order, returning this, keep or Location.NONE when the
     * result matches one of them. A RegionLocations argument returns this without testing. A
     * single-element keep is answered with one contains call. When either side has 10 or more
     * locations and keep is also this class, keep's cached bit set is used; otherwise
     * keep.contains is called per location.
     */
    @Override
    public Locations retainAll(Locations keep) {
        if (this == keep) return this;
        if (keep.getClass() == RegionLocations.class) return this; // optimize transforming region set to this

        if (keep.size() == 1) {
            if (contains(keep.get(0))) return keep;
            return Location.NONE;
        }

        if (array.length >= 10 || keep.size() >= 10)
            if (keep.getClass() == UnmodifiableLocationList.class)
                return retainAllUseBitSet(keep, array);

        return retainAllWithoutBitSet(keep);
    }

    /**
     * Collects locations that keep contains, in this list's order, while j counts matches and also
     * indexes keep so keepOrder stays true only while matches equal keep's elements position by
     * position. The result is this when every location survives, keep when it matches in order
     * with no constraint and the same chainage attribute, otherwise a plain or constraint-carrying
     * list.
     */
    private Locations retainAllWithoutBitSet(Locations keep) {
        ArrayBuilder<Location> builder = Location.clasz.newArrayBuilder();

        boolean keepOrder = true;
        int j = 0;
        for (Location location : array) {
            if (keep.contains(location)) {
                if (j == keep.size() || keep.get(j) != location) keepOrder = false;
                builder.add(location);
                if (j == keep.size()) break;
                j++;
            }
        }

        if (j == array.length) return this;
        if (keepOrder && j == keep.size() && timeOrModifierDependentConstraint == null && chainageAttribute == getChainageAttributeDef(keep)) return keep;
        if (timeOrModifierDependentConstraint == null && chainageAttribute == null) {
            if (keepOrder && j == keep.size()) return keep;
            return LocationUtils.asList(builder.build());
        }

        // Keeps this list's constraint, chainage attribute and sortedness, since a subsequence of
        // a sorted list stays sorted.
        return new UnmodifiableLocationList(builder.build(), sorted != null, timeOrModifierDependentConstraint, chainageAttribute);
    }

    /**
     * Two passes over this list: the first counts locations whose index lies in keep's range with
     * the bit set in keep's bit set, checking order against keep, and the second fills an array of
     * exactly that count. Example: keep covers indexes 20 to 40 and this list holds 15, 22, 30
     * with 22 and 30 in keep; j is 2 and the result holds 22 and 30.
     */
    private Locations retainAllUseBitSet(Locations keep, Location[] array) {
        UnmodifiableLocationList that = (UnmodifiableLocationList) keep;
        long[] bits = BIT_SETS.get(that.identityKey);
        if (bits == null)
            bits = BIT_SETS.computeIfAbsent(that.identityKey, UnmodifiableLocationList::computeBitSet, that, MemorySizeUtils::sizeOf);

        int j = 0;
        boolean keepOrder = true;
        for (Location location : array) {
            int i = location.getIndex();
            // Range test first, because keep's bit set only covers its own index range.
            if (i >= that.minIndex && i <= that.maxIndex && BinaryUtils.isBitSet(bits, i - that.minIndex)) {
                if (j >= that.array.length || that.get(j) != location) keepOrder = false;
                j++;
                if (j > keep.size()) break;
            }
        }

        if (j == 0) return Location.NONE;
        if (j == array.length) return this;
        if (keepOrder && timeOrModifierDependentConstraint == null && chainageAttribute == getChainageAttributeDef(keep) && j == keep.size()) return keep;

        Location[] locations = new Location[j];
        j = 0;
        for (Location location : array) {
            int i = location.getIndex();
            if (i >= that.minIndex && i <= that.maxIndex && BinaryUtils.isBitSet(bits, i - that.minIndex)) {
                locations[j++] = location;
                if (j == locations.length) break;
            }
        }

        assert j == locations.length;
        // Without constraint or chainage the result is a plain list.
        if (timeOrModifierDependentConstraint == null && chainageAttribute == null) return LocationUtils.asList(locations);

        return new UnmodifiableLocationList(locations, sorted != null, timeOrModifierDependentConstraint, chainageAttribute);
    }

    /**
     * Returns null for other Locations types, so a keep of another type only matches when this
     * list's chainageAttribute is null.
     */
    private static AttributeDef getChainageAttributeDef(Locations keep) {
        if (keep instanceof UnmodifiableLocationList) return ((UnmodifiableLocationList) keep).chainageAttribute;
        if (keep instanceof LocationSet) return ((LocationSet) keep).getChainageAttributeDef();
        return null;
    }

    /**
     * Keeps locations for which Set.contains is true, in this list's order; the result does not
     * carry the constraint or chainage attribute. Returns this when nothing is removed.
     */
    @Override
    public Locations retainAll(Set<Location> keep) {
        List<Location> retained = new ArrayList<>(Math.min(keep.size(), array.length));
        for (Location location : array) {
            if (keep.contains(location)) retained.add(location);
        }
        if (retained.size() == array.length) return this;
        return LocationUtils.asList(retained);
    }

    /**
     * The cache key uses the floorTime result rather than the raw time, so times that floorTime
     * maps to the same value share one entry; if 150 and 199 both map to 100, both calls reuse the
     * geometry computed at 100. Modifier-dependent lists compute on every call.
     */
    @Override
    public Geometry getPointsGeometry(long time) {
        if (modifierDependent) return computePointGeometry(time);
        long effectiveVisibilityTime = LocationUtils.floorTime(getVisibilityChangeTimes(), time);
        return POINTS_GEOMETRY_CACHE.computeIfAbsent(
                new IdentityCompoundKey(identityKey, effectiveVisibilityTime),
                u -> u.computePointGeometry(effectiveVisibilityTime),
                this,
                MemorySizeUtils::sizeOf,
                MemorySizeProvider::getMemorySize);
    }

    /**
     * With both definitions NONE this behaves like the single-argument overload and shares its
     * cache; otherwise x and y come from the attributes and the geometry is built on every call,
     * as it also is for modifier-dependent lists.
     */
    @Override
    public Geometry getPointsGeometry(long time, AttributeDef xDef, AttributeDef yDef) {
        Arguments.require.notNull(xDef).notNull(yDef);
        long effectiveVisibilityTime = LocationUtils.floorTime(getVisibilityChangeTimes(), time);
        Function<UnmodifiableLocationList, Geometry> f = xDef.isNone() && yDef.isNone()
                ? u -> u.computePointGeometry(effectiveVisibilityTime)
                : u -> u.computePointGeometry(effectiveVisibilityTime, xDef, yDef);
        return modifierDependent || !(xDef.isNone() && yDef.isNone()) ? f.apply(this) :
                POINTS_GEOMETRY_CACHE.computeIfAbsent(
                        new IdentityCompoundKey(identityKey, effectiveVisibilityTime),
                        f,
                        this,
                        MemorySizeUtils::sizeOf,
                        MemorySizeProvider::getMemorySize);
    }

    /**
     * Builds points for locations visible at time and valid under the constraint, in list order,
     * or in chainage order when a constraint is present. Without a shared datum every point is
     * converted to WGS 1984 so mixed datums end up in one system. With a chainage attribute the
     * result is a profile, built through getAscendingGeometry when the chainages are not
     * ascending.
     */
    private Geometry computePointGeometry(long time) {
        int n = countVisible(time);
        if (n == 0) return EmptyGeometry.INSTANCE;

        // Arrays are sized by countVisible, so the loop below must accept exactly the same
        // locations.
        String[] ids = Clasz.strings.newArray(n);
        double[] chainages = chainageAttribute.isNone() ? null : new double[n];
        Location[] sortedArray = array;
        GeoDatum sharedDatum = LocationUtils.getSharedGeoDatum(sortedArray, time);
        Constraint<Location> timeConstraint = timeOrModifierDependentConstraint;
        if (timeConstraint != null) {
            // A copy is sorted so the backing array keeps list order.
            sortedArray = Location.clasz.copyOfArray(sortedArray);
            Arrays.sort(sortedArray, Comparator.comparingDouble(location -> location.getAttributes(time).getNumber(TaskRunDescriptor.NONE, chainageAttribute)));
        }
        int i = 0;
        GeoPoint[] points = new GeoPoint[n];
        for (Location location : sortedArray) {
            if (!location.getVisibilityPeriod().contains(time)) continue;
            if (timeConstraint != null && !timeConstraint.isValid(location, time)) continue;
            GeoPoint point = location.getGeoPoint(time);
            points[i] = sharedDatum == null ? GeoPointUtils.ensureGeoDatum(point, GeoDatum.WGS_1984) : point;
            ids[i] = location.getId();
            if (chainages != null) {
                double chainage = location.getAttributes(time).getNumber(TaskRunDescriptor.NONE, chainageAttribute);
                chainages[i] = chainage;
            }
            i++;
        }

        if (chainages == null) {
            return new PointsGeometry(points, ids).tryConvertToSmallPointsGeometry();
        } else {
            return DoubleArrayUtils.isAscending(chainages) ?
                    new ProfileGeometry(chainages, points, ids) :
                    GeometryUtils.getAscendingGeometry(chainages, points, ids);
        }
    }

    /**
     * x and y come from the numeric attributes when given, falling back to the point's own
     * coordinates when an attribute is NONE or yields NaN. Without a shared datum the stored
     * values are longitude and latitude. This version neither sorts by chainage nor returns early
     * when nothing is visible, and builds a ProfileGeometry whenever chainages exist.
     */
    private Geometry computePointGeometry(long time, AttributeDef xDef, AttributeDef yDef) {
        int n = countVisible(time);
        String[] ids = Clasz.strings.newArray(n);
        double[] chainages = chainageAttribute.isNone() ? null : new double[n];
        double[] xCoords = new double[n];
        double[] yCoords = new double[n];
        double[] zCoords = new double[n];
        int i = 0;
        Location[] sortedArray = array;
        GeoDatum sharedDatum = LocationUtils.getSharedGeoDatum(sortedArray, time);

        Constraint<Location> timeConstraint = timeOrModifierDependentConstraint;
        for (Location location : sortedArray) {
            if (!location.getVisibilityPeriod().contains(time)) continue;
            if (timeConstraint != null && !timeConstraint.isValid(location, time)) continue;

            double x, y;
            GeoPoint point = location.getGeoPoint(time);
            assert point != null;
            zCoords[i] = point.getZ();
            x = xDef.isNone() ? Double.NaN : location.getAttributes(time).getNumber(TaskRunDescriptor.NONE, xDef);
            y = yDef.isNone() ? Double.NaN : location.getAttributes(time).getNumber(TaskRunDescriptor.NONE, yDef);
            x = Double.isNaN(x) ? point.getX() : x;
            y = Double.isNaN(y) ? point.getY() : y;

            // Equality with the point's own coordinates shows no attribute replaced them, so the
            // point's longitude and latitude are used directly; otherwise a point is first built
            // in the location's datum and then read as longitude and latitude.
            if (sharedDatum == null) {
                // noinspection FloatingPointEquality
                if (x == point.getX() && y == point.getY()) {
                    x = point.getLongitude();
                    y = point.getLatitude();
                } else {
                    GeoPoint geoPoint = point.getGeoDatum().createXYZ(x, y, point.getZ());
                    x = geoPoint.getLongitude();
                    y = geoPoint.getLatitude();
                }
            }

            xCoords[i] = x;
            yCoords[i] = y;
            ids[i] = location.getId();
            if (chainages != null) {
                double chainage = location.getAttributes(time).getNumber(TaskRunDescriptor.NONE, chainageAttribute);
                chainages[i] = chainage;
            }
            i++;
        }

        // Without a shared datum the coordinates above are longitude and latitude, so the geometry
        // is labelled WGS 1984.
        if (sharedDatum == null) sharedDatum = GeoDatum.WGS_1984;

        if (chainages == null)
            return new PointsGeometry(sharedDatum, xCoords, yCoords, zCoords, ids).tryConvertToSmallPointsGeometry();

        GeoPoint[] points = GeoPointUtils.createPoints(sharedDatum, xCoords, yCoords, zCoords);
        return new ProfileGeometry(chainages, points, ids);
    }

    /**
     * Cached per list, mapped visibility time and target datum identity; modifier-dependent lists
     * compute on every call.
     */
    @Override
    public Geometry getPolygonsGeometry(GeoDatum geoDatum, long time) {
        if (modifierDependent) return computePolygonsGeometry(geoDatum, time);
        long effectiveVisibilityTime = LocationUtils.floorTime(getVisibilityChangeTimes(), time);
        return POLYGONS_GEOMETRY_CACHE.computeIfAbsent(
                new IdentityTripleKey(identityKey, effectiveVisibilityTime, geoDatum.getIdentityKey()),
                () -> computePolygonsGeometry(geoDatum, effectiveVisibilityTime),
                MemorySizeUtils::sizeOf,
                MemorySizeProvider::getMemorySize);
    }

    /**
     * For each visible, constraint-valid location, stores its polygon converted to geoDatum or the
     * datum's empty polygon, its point in geoDatum as the large coordinates (NaN when it has
     * none), its id and its polygon area. The areas array is passed as null when zeroAreaCount
     * stays 0, that is when no polygon yields a non-NaN area.
     */
    private PolygonsGeometry computePolygonsGeometry(GeoDatum geoDatum, long time) {
        int n = countVisible(time);
        GeoMultiPoint[] polygonCoordinates = new GeoMultiPoint[n];
        double[] largeXs = new double[n];
        double[] largeYs = new double[n];
        double[] largeZs = new double[n];
        String[] ids = Clasz.strings.newArray(n);
        double[] areas = new double[n];
        int zeroAreaCount = 0;
        GeoMultiPoint emptyPolygon = EmptyGeoMultiPoint.getInstance(geoDatum);
        Constraint<Location> timeConstraint = timeOrModifierDependentConstraint;
        int i = 0;
        for (Location location : array) {
            GeoMultiPoint polygon = location.getPolygon(time);
            GeoPoint point = GeoPointUtils.ensureGeoDatum(location.getGeoPoint(time), geoDatum);
            if (!location.getVisibilityPeriod().contains(time)) continue;
            if (timeConstraint != null && !timeConstraint.isValid(location, time)) continue;

            if (polygon == null) {
                polygonCoordinates[i] = emptyPolygon;
                areas[i] = 0;
            } else {
                assert polygon.getGeoDatum() == GeoDatum.WGS_1984;
                polygonCoordinates[i] = polygon.convert(geoDatum);
                double area = location.getPolygonGeometry(time).getArea(0);
                areas[i] = area;
                if (!Double.isNaN(area)) zeroAreaCount++;
            }

            if (point == null) {
                largeXs[i] = Double.NaN;
                largeYs[i] = Double.NaN;
                largeZs[i] = Double.NaN;
            } else {
                largeXs[i] = point.getX();
                largeYs[i] = point.getY();
                largeZs[i] = point.getZ();
            }
            ids[i] = location.getId();
            i++;
        }
        if (zeroAreaCount == 0) areas = null;
        return new PolygonsGeometry(polygonCoordinates, geoDatum, largeXs, largeYs, largeZs, Double.NaN, areas, ids);
    }

    /**
     * Returns null unless every location has a line; otherwise cached like the point geometry.
     */
    @Override
    public Geometry getLinesGeometry(long time) {
        if (!lineAvailableForEveryLocation) return null;
        if (modifierDependent) return computeLinesGeometry(time);
        long effectiveVisibilityTime = LocationUtils.floorTime(getVisibilityChangeTimes(), time);
        return LINES_GEOMETRY_CACHE.computeIfAbsent(
                new IdentityCompoundKey(identityKey, effectiveVisibilityTime),
                () -> computeLinesGeometry(effectiveVisibilityTime),
                MemorySizeUtils::sizeOf,
                MemorySizeProvider::getMemorySize);
    }

    /**
     * Each visible, constraint-valid location contributes its line as given, its point converted
     * to WGS 1984 and its id, with arrays sized by countVisible.
     */
    private LinesGeometry computeLinesGeometry(long time) {
        int n = countVisible(time);
        GeoMultiPoint[] polygonCoordinates = new GeoMultiPoint[n];
        GeoPoint[] points = new GeoPoint[n];
        String[] ids = Clasz.strings.newArray(n);
        int i = 0;
        Constraint<Location> timeConstraint = timeOrModifierDependentConstraint;
        for (Location location : array) {
            if (!location.getVisibilityPeriod().contains(time)) continue;
            if (timeConstraint != null && !timeConstraint.isValid(location, time)) continue;
            GeoMultiPoint line = location.getLine(time);
            assert line.getGeoDatum() == GeoDatum.WGS_1984;
            polygonCoordinates[i] = line;
            points[i] = GeoPointUtils.ensureGeoDatum(location.getGeoPoint(time), GeoDatum.WGS_1984);
            ids[i] = location.getId();
            i++;
        }
        return new LinesGeometry(polygonCoordinates, points, null, ids);
    }

    @Override
    public Location[] getPolygonlessLocations() {
        // Polygons are tested at Long.MAX_VALUE, so a location counts as polygonless by the
        // polygon it has at the latest time.
        return Location.clasz.newArrayFromWhere(array, v -> v.getPolygon(Long.MAX_VALUE) == null);
    }

    @Override
    public boolean isPolygonAvailableForEveryLocation() {
        return polygonAvailableForEveryLocation;
    }

    @Override
    public boolean isLineAvailableForEveryLocation() {
        return lineAvailableForEveryLocation;
    }

    /**
     * Returns the cached sorted view or sorts a copy by Location's natural ordering and caches it.
     * Modifier-dependent lists keep their constraint and chainage attribute in the sorted copy;
     * other lists are wrapped by LocationUtils.asList. Hash code 0 is passed because reordering
     * changes the array hash.
     */
    @Override
    public Locations getSorted() {
        Locations sorted = this.sorted;
        if (sorted != null) return sorted;

        assert array.length > 1;
        Location[] copy = Location.clasz.copyOfArray(array);
        Arrays.sort(copy);
        Locations locations = modifierDependent ?
                new UnmodifiableLocationList(minIndex, maxIndex, copy, timeOrModifierDependentConstraint, chainageAttribute, this.sorted, 0, polygonAvailableForEveryLocation, lineAvailableForEveryLocation) :
                LocationUtils.asList(copy);
        this.sorted = locations;
        return locations;
    }

    /**
     * Shortcuts cover the always- and never-valid constraints. A modifier-dependent constraint
     * with time-invariant attributes is resolved now over any modifier, and the survivors get a
     * new list carrying it, combined with this list's constraint when present. Otherwise, a list
     * that already has a constraint gets both combined and evaluation deferred. A time-varying
     * constraint is stored on a list sharing this array and derived values; a time-invariant one
     * is resolved now through a bit set.
     */
    @Override
    public Locations getSubSet(Constraint<Location> constraint) {
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return this;
        if (constraint == Constraint.NEVER_VALID_CONSTRAINT) return Location.NONE;

        if (constraint.isModifierDependent() && getAttributeChangeTimes(constraint).length == 0) {
            Locations subSet = getSubSetForAnyModifier(constraint);
            if (subSet.isEmpty()) return Location.NONE;
            Constraint<Location> allValidCompositeConstraint = timeOrModifierDependentConstraint == null ?
                    constraint :
                    ConstraintUtils.createAllValidConstraint(new Constraints<>(new Constraint[]{constraint, timeOrModifierDependentConstraint}));
            return new UnmodifiableLocationList(
                    Location.clasz.newArrayFrom((UnmodifiableList<Location>) subSet), false, allValidCompositeConstraint, AttributeDef.NONE);
        }

        if (timeOrModifierDependentConstraint != null) {
            Constraint<Location> allValidCompositeConstraint =
                    ConstraintUtils.createAllValidConstraint(new Constraints<>(new Constraint[]{constraint, timeOrModifierDependentConstraint}));
            return new UnmodifiableLocationList(array, false, allValidCompositeConstraint, AttributeDef.NONE);
        }

        return getAttributeChangeTimes(constraint).length > 0 ?
                new UnmodifiableLocationList(minIndex, maxIndex, array, constraint, chainageAttribute, null, cachedHashCode, polygonAvailableForEveryLocation, lineAvailableForEveryLocation) :
                getSubSetForAnyModifier(constraint);
    }

    /**
     * Marks the locations valid for any modifier at Long.MAX_VALUE, ignoring visibility periods,
     * in a bit set over this list's index range. The text-attribute fast path is tried first;
     * otherwise each location must hold the required text values and pass isValidForAnyModifier.
     */
    private Locations getSubSetForAnyModifier(Constraint<Location> constraint) {
        long[] bitSet = BinaryUtils.createBitSet(maxIndex - minIndex + 1, null);
        if (fastAnyModifierAddTo(bitSet, constraint, Long.MAX_VALUE, true))
            return createFromBitSet(bitSet);

        AttributeText[] requiredAttributeText = ConstraintUtils.getRequiredAttributeText(constraint);
        for (Location location : array) {
            if (location.containsAttributeTextValues(requiredAttributeText, Long.MAX_VALUE) &&
                    constraint.isValidForAnyModifier(location, Long.MAX_VALUE)) {
                BinaryUtils.setBit(bitSet, location.getIndex() - minIndex);
            }
        }

        return createFromBitSet(bitSet);
    }

    /**
     * Returns the locations visible at some time in period and valid under this list's constraint.
     * The early checks return this or Location.NONE without computing. Otherwise the period is
     * normalized against the change times so periods covering the same change intervals share a
     * cache entry; modifier-dependent lists compute without caching.
     */
    @Override
    public Locations getVisible(Period period) {
        if (period == Period.NEVER) return Location.NONE;
        if (modifierDependent) return createFromBitSet(computeVisibleLocations(period));
        if (period == Period.ANY_TIME && timeOrModifierDependentConstraint == null) return this;
        if (!hasVisibilityPeriod && timeOrModifierDependentConstraint == null) return this;

        long[] changeTimes = getVisibilityChangeTimes();
        // The change-time array is compared by reference with the shared empty instance.
        if (changeTimes == Clasz.longs.emptyArray()) return this;
        Period normalizedPeriod = LocationUtils.normalizePeriod(changeTimes, period.getStartTime(), period.getEndTime());
        return VISIBLE_LOCATIONS_CACHE.computeIfAbsent(
                new IdentityTripleKey(identityKey, normalizedPeriod.getStartTime(), normalizedPeriod.getEndTime()),
                () -> createFromBitSet(getVisibleBitSet(normalizedPeriod)),
                MemorySizeUtils::sizeOf, MemorySizeProvider::getMemorySize);
    }

    /**
     * Normalizes again so callers passing a raw period, such as countVisible and addTo, key the
     * cache the same way getVisible does.
     */
    private long[] getVisibleBitSet(Period period) {
        Period normalizedPeriod = LocationUtils.normalizePeriod(getVisibilityChangeTimes(), period.getStartTime(), period.getEndTime());

        return VISIBLE_LOCATIONS_BIT_SET_CACHE.computeIfAbsent(
                new IdentityTripleKey(identityKey, normalizedPeriod.getStartTime(), normalizedPeriod.getEndTime()),
                () -> computeVisibleLocations(normalizedPeriod),
                MemorySizeUtils::sizeOf, MemorySizeUtils::sizeOf);

    }

    public AttributeDef getChainageAttribute() {
        return chainageAttribute;
    }

    /**
     * A constraint that depends on time but not on modifiers is evaluated at each change time
     * inside the period; other lists test visibility periods plus one constraint check at
     * Long.MAX_VALUE.
     */
    private long[] computeVisibleLocations(Period period) {
        return timeOrModifierDependentConstraint != null && !modifierDependent
                ? createTimeDependentConstraintVisible(period)
                : createVisibleBitSet(period);
    }

    /**
     * Counts the visible, constraint-valid locations at time, used to size geometry arrays.
     * Without periods or a constraint every location counts; without a constraint only visibility
     * periods are tested; otherwise the cached bit set for the single-instant period is counted,
     * with both sentinels answered directly.
     */
    private int countVisible(long time) {
        if (!hasVisibilityPeriod && timeOrModifierDependentConstraint == null) return size();
        if (timeOrModifierDependentConstraint == null) return LocationUtils.countVisible(array, time);
        long[] visibleBitSet = getVisibleBitSet(Period.create(time));
        if (visibleBitSet == ALL_VISIBLE) return array.length;
        if (visibleBitSet == ALL_INVISIBLE) return 0;
        return BinaryUtils.bitCount(visibleBitSet);
    }


    private long[] getVisibilityChangeTimes() {
        return VISIBILITY_CHANGE_TIMES.computeIfAbsent(identityKey, UnmodifiableLocationList::computeVisibilityChangeTimes, this, MemorySizeUtils::sizeOf);
    }

    /**
     * With a constraint the change times come from the constraint's inputs across the array;
     * otherwise from the locations' visibility periods.
     */
    private long[] computeVisibilityChangeTimes() {
        return timeOrModifierDependentConstraint == null ?
                LocationUtils.getVisibilityChangeTimes(array) :
                LocationUtils.getChangeTimes(array, timeOrModifierDependentConstraint);
    }

    /**
     * Unions the locations valid at each change time inside period, so a location valid at any of
     * those instants is included. At each instant the fast text-attribute path is tried first and
     * slowAddTo handles the rest, both checking visibility periods. Example: change times 10, 20
     * and 30 with period 15 to 35 evaluate at 20 and 30.
     */
    private long[] createTimeDependentConstraintVisible(Period period) {
        assert timeOrModifierDependentConstraint != null;
        long[] times = getVisibilityChangeTimes();
        assert times.length > 0;
        long[] bitSet = BinaryUtils.createBitSet(maxIndex - minIndex + 1, null);
        for (long time : times) {
            if (period.contains(time)) {
                if (modifierDependent) slowAddTo(Constraint.ALWAYS_VALID_CONSTRAINT.cast(), bitSet, time, false);
                else if (!fastAnyModifierAddTo(bitSet, timeOrModifierDependentConstraint, time, false))
                    slowAddTo(timeOrModifierDependentConstraint.cast(), bitSet, time, false);
            }
        }
        return bitSet;
    }

    /**
     * Sets a bit for each location whose visibility period shares time with period and which
     * passes the constraint at Long.MAX_VALUE, then swaps in a sentinel when none or all qualify
     * so createFromBitSet returns Location.NONE or this without counting bits.
     */
    private long[] createVisibleBitSet(Period period) {
        long[] bitSet = BinaryUtils.createBitSet(maxIndex - minIndex + 1, null);
        int n = 0;
        for (Location location : array) {
            if (location.getVisibilityPeriod().isAnyTimeCommon(period) &&
                    (timeOrModifierDependentConstraint == null || timeOrModifierDependentConstraint.isValid(location, Long.MAX_VALUE))) {
                BinaryUtils.setBit(bitSet, location.getIndex() - minIndex);
                n++;
            }
        }
        if (n == 0) return ALL_INVISIBLE;
        if (n == array.length) return ALL_VISIBLE;
        return bitSet;
    }

    /**
     * Counts bits first to return this or Location.NONE cheaply and to size the result, then scans
     * in list order, skipping words before the first and after the last non-zero word and stopping
     * once all n are found. Example: bits at offsets 3 and 70 give i1 = 0 and i2 = 1, so offsets
     * in word 2 or later are skipped.
     */
    private Locations createFromBitSet(long[] bitSet) {
        if (bitSet == ALL_VISIBLE) return this;
        if (bitSet == ALL_INVISIBLE) return Location.NONE;

        int n = BinaryUtils.bitCount(bitSet);
        if (n == array.length) return this;
        if (n == 0) return Location.NONE;

        Location[] locations = Location.clasz.newArray(n);
        int i1 = LongArrayUtils.indexOfNonZero(bitSet);
        int i2 = n == 1 ? i1 : LongArrayUtils.lastIndexOfNonZero(bitSet, 0, bitSet.length);
        n = 0;
        for (Location location : array) {
            int bitIndex = location.getIndex() - minIndex;
            int i = bitIndex >> 6;
            if (i < i1 || i > i2) continue;
            if ((bitSet[i] & (1L << bitIndex)) != 0) {
                locations[n++] = location;
                if (n == locations.length) break;
            }
        }
        // Lists with a chainage attribute keep it through getVisibleChainageLocationsList.
        if (chainageAttribute.isNone()) return LocationUtils.asList(locations);
        return getVisibleChainageLocationsList(array, locations, n);
    }

    /**
     * With visible given, size 0 gives Location.NONE, size 1 the single location itself, and
     * otherwise a new unconstrained list over the first size entries that keeps the chainage
     * attribute. With visible null the same cases apply to a prefix of allLocations, and a
     * full-length prefix gives this.
     */
    private Locations getVisibleChainageLocationsList(Location[] allLocations, Location[] visible, int size) {
        if (visible != null && size == 0) return Location.NONE;
        if (visible != null && size == 1) return visible[0];
        if (visible != null) return new UnmodifiableLocationList(
                Location.clasz.copyOfArrayRange(visible, 0, size), false, null, chainageAttribute);

        if (size == allLocations.length) return this;
        if (size == 0) return Location.NONE;
        if (size == 1) return allLocations[0];
        return new UnmodifiableLocationList(
                Location.clasz.copyOfArrayRange(allLocations, 0, size), false, null, chainageAttribute);
    }

    /**
     * Adds locations valid at Long.MAX_VALUE, ignoring visibility periods, in list order. The
     * always-valid case without an own constraint adds the whole array at once. Throws
     * IllegalStateException when the constraint's attributes change over time. Modifier-dependent
     * lists skip the text fast path; slowAddTo also applies this list's own constraint.
     */
    @Override
    public void addTo(Collection<Location> destination, Constraint<Location> constraint) {
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT && timeOrModifierDependentConstraint == null) {
            Collections.addAll(destination, array);
            return;
        }

        if (getAttributeChangeTimes(constraint).length > 0)
            throw new IllegalStateException("Not allowed for time dependent constraint locations");

        long[] bitSet = BinaryUtils.createBitSet(maxIndex - minIndex + 1, null);
        boolean added = !modifierDependent && fastAnyModifierAddTo(bitSet, constraint, Long.MAX_VALUE, true);
        if (!added) slowAddTo(constraint, bitSet, Long.MAX_VALUE, true);
        for (Location location : array)
            if (BinaryUtils.isBitSet(bitSet, location.getIndex() - minIndex))
                destination.add(location);
    }

    /**
     * Sets bits in a caller-owned bit set by absolute location index, unlike the internal sets
     * offset by minIndex. Without periods or a constraint all locations are set, as one contiguous
     * run when indexes are dense; minIndex 5, maxIndex 9 and five locations set bits 5 to 9 in one
     * call. Without a constraint each location adds itself for the period; otherwise the cached
     * visible bit set is translated to absolute indexes.
     */
    @Override
    public void addTo(Period period, long[] bitSet) {
        if (!hasVisibilityPeriod && timeOrModifierDependentConstraint == null) {
            int n = maxIndex - minIndex + 1;
            if (n == array.length) {
                BinaryUtils.setBits(bitSet, minIndex, n);
                return;
            }
            for (Location location : array) BinaryUtils.setBit(bitSet, location.getIndex());
            return;
        }

        if (timeOrModifierDependentConstraint == null) {
            for (Location location : array)
                location.addTo(period, bitSet);
            return;
        }

        long[] visibleBitSet = getVisibleBitSet(period);
        if (visibleBitSet == ALL_INVISIBLE) return;
        if (visibleBitSet == ALL_VISIBLE) {
            for (Location location : array)
                BinaryUtils.setBit(bitSet, location.getIndex());
            return;
        }

        for (Location location : array)
            if (BinaryUtils.isBitSet(visibleBitSet, location.getIndex() - minIndex))
                BinaryUtils.setBit(bitSet, location.getIndex());
    }

    @Override
    public boolean hasVisibilityPeriod() {
        return hasVisibilityPeriod;
    }

    @Override
    public boolean isTimeDependentSet() {
        return timeOrModifierDependentConstraint != null;
    }

    @Override
    public boolean isModifierDependentSet() {
        return modifierDependent;
    }

    /**
     * Charges the shallow sizes of the object, the id map and the array, plus the sorted view when
     * it is a separate object; the Location objects and the static cache entries are not counted.
     */
    @Override
    public long getMemorySize() {
        long size
                = clasz.getShallowMemorySize()
                + MemorySizeUtils.getShallowSizeOf(map)
                + MemorySizeUtils.getShallowSizeOf(array);
        if (this != sorted) size += MemorySizeUtils.sizeOf(sorted);
        return size;
    }

    /**
     * Handles constraints based only on text attributes for lists over 10 locations, returning
     * false otherwise so the caller falls back. It walks the run table and value ids, evaluating
     * the constraint once per distinct id and memoizing the outcome. A positive run n has one id
     * for n locations, so one check decides the run; a negative run -m has one id per location,
     * each checked or looked up separately.
     */
    private boolean fastAnyModifierAddTo(long[] bitSet, Constraint<Location> constraint, long time, boolean ignoreVisibilityPeriod) {
        if (Constraints.isOnlyAttributeBased(constraint) &&
                Constraints.getCommonAttributeType(constraint) == AttributeDef.Type.TEXT &&
                array.length > 10) {
            AttributeText[] attrs = ConstraintUtils.getRequiredAttributeText(constraint);
            AttributesKey key = AttributesKey.create(constraint, time);
            byte[] repeats = getAttributeValueRepeats(key);
            int[] intIds = getAttributeValueIntIds(key);
            // Two bits per value id, with -1 shifted in by the +1: an evaluated bit and a valid
            // bit. Example: largest id 4 reserves (4 + 2) * 2 = 12 bits, and id 4 uses bits 10 and
            // 11.
            long[] evaluatedBitSet = BinaryUtils.createBitSet((IntArrayUtils.max(intIds) + 2) * 2, null);
            int k = 0;
            int c = 0;
            for (int i = 0, repeat = 0; i < array.length; ) {
                if (repeat == 0) repeat = repeats[k++];
                assert repeat != 0;
                int intId = intIds[c++];
                // A known-invalid value skips the whole positive run or one location of a negative
                // run; repeat++ moves a negative run toward 0, where the next table entry is read.
                if (isEvaluatedNotValid(evaluatedBitSet, intId)) {
                    if (repeat > 0) {
                        i += repeat;
                        repeat = 0;
                    } else {
                        i++;
                        repeat++;
                    }
                    continue;
                }
                Location location = array[i++];
                assert location != null;
                // Only the run's first location is checked; addLocations then marks the remaining
                // repeat - 1 members without reevaluating the constraint.
                if (isValidForAnyModifier(location, intId, evaluatedBitSet, constraint, time, attrs)) {
                    if (ignoreVisibilityPeriod || location.getVisibilityPeriod().contains(time))
                        BinaryUtils.setBit(bitSet, location.getIndex() - minIndex);
                    if (repeat > 0) {
                        i = addLocations(bitSet, time, ignoreVisibilityPeriod, array, i, repeat);
                        repeat = 0;
                    } else repeat++;
                } else {
                    // The first member was consumed above, so an invalid positive run skips repeat
                    // - 1 more.
                    if (repeat > 0) {
                        i += repeat - 1;
                        repeat = 0;
                    } else repeat++;
                }
            }

            assert k == repeats.length;
            assert c == intIds.length;
            return true;
        }
        return false;
    }

    /**
     * Marks the repeat - 1 locations after a run's first member, skipping ones not visible at time
     * unless visibility is ignored, and returns the index just past the run.
     */
    private int addLocations(long[] bitSet, long time, boolean ignoreVisibilityPeriod, Location[] locations, int i, int repeat) {
        for (int j = 1; j < repeat; j++) {
            Location l = locations[i++];
            if (!ignoreVisibilityPeriod && !l.getVisibilityPeriod().contains(time)) continue;
            BinaryUtils.setBit(bitSet, l.getIndex() - minIndex);
        }
        return i;
    }

    /**
     * True only when the evaluated bit j is set and the valid bit i is clear. Only the word at i
     * >> 6 is read: i is even, so j = i + 1 lies in the same 64-bit word.
     */
    private static boolean isEvaluatedNotValid(long[] evaluatedBitSet, int intId) {
        int i = (intId + 1) * 2;
        int j = i + 1;
        long n = evaluatedBitSet[i >> 6];
        return (n & (1L << j)) != 0 && (n & (1L << i)) == 0;
    }

    /**
     * Returns the memoized result once the evaluated bit is set; otherwise marks it evaluated and
     * records the outcome, so the first location with a value id decides for every location
     * sharing it.
     */
    private static boolean isValidForAnyModifier(Location location, int intId, long[] evaluatedBitSet, Constraint<Location> constraint, long time, AttributeText[] attrs) {
        int i = (intId + 1) * 2;
        int j = i + 1;
        if (BinaryUtils.isBitSet(evaluatedBitSet, j)) return BinaryUtils.isBitSet(evaluatedBitSet, i);
        BinaryUtils.setBit(evaluatedBitSet, j);
        boolean isValid = location.containsAttributeTextValues(attrs, time) && constraint.isValidForAnyModifier(location, time);
        if (isValid) BinaryUtils.setBit(evaluatedBitSet, i);
        return isValid;
    }

    /**
     * Tests each location at time against constraint and, unless it is the same object, this
     * list's own constraint; visibility periods are checked unless ignored.
     */
    private void slowAddTo(Constraint<Location> constraint, long[] bitSet, long time, boolean ignoreVisibilityPeriod) {
        for (Location location : array)
            if ((ignoreVisibilityPeriod || location.getVisibilityPeriod().contains(time)) &&
                    constraint.isValid(location, time) &&
                    (timeOrModifierDependentConstraint == null || timeOrModifierDependentConstraint == constraint ||
                            timeOrModifierDependentConstraint.isValid(location, time)))
                BinaryUtils.setBit(bitSet, location.getIndex() - minIndex);
    }

    private byte[] getAttributeValueRepeats(AttributesKey key) {
        return ATTRIBUTE_REPEATS_CACHE.computeIfAbsent(key.toIdentityKey(identityKey),
                () -> computeAttributeRepeats(key),
                MemorySizeUtils::sizeOf,
                MemorySizeUtils::sizeOf);
    }

    /**
     * Run-length encodes the array by text value: a positive entry n covers n consecutive
     * locations sharing one value, a negative entry -m covers m locations handled one by one.
     * Sameness is reference equality, with the previous result passed back to getText. Runs stop
     * at the byte limits and a -1 is always appended. Example: A, A, B gives [2, -1]; a single
     * location gives [-1].
     */
    private byte[] computeAttributeRepeats(AttributesKey key) {
        byte[] sizes = new byte[array.length];
        int crt = 0;
        int k = 0;
        CharSequence[] strs = array[k].getText(TaskRunDescriptor.NONE, key, Clasz.charSequences.emptyArray());
        for (int i = 1; i < array.length; i++) {
            Location location = array[i];
            CharSequence[] str = location.getText(TaskRunDescriptor.NONE, key, strs);
            boolean same = str == strs;
            if (crt <= 0 && same) {
                if (crt < 0) sizes[k++] = (byte) crt;
                crt = 1;
                strs = str;
            } else if (crt == 0) {
                crt = -1;
                strs = str;
            } else {
                if (crt > 0) crt++;
                else crt--;
                // A negative run that reaches -128 is flushed so the count still fits in a byte; a
                // positive run is flushed at 127 or when the value changes.
                if (crt == Byte.MIN_VALUE) {
                    sizes[k++] = Byte.MIN_VALUE;
                    crt = 0;
                }
                if (crt == Byte.MAX_VALUE || (crt > 0 && !same)) {
                    sizes[k++] = (byte) crt;
                    crt = 0;
                }
                strs = str;
            }
        }
        if (crt != 0) sizes[k++] = (byte) crt;
        sizes[k++] = -1;
        sizes = ByteArrayUtils.resize(sizes, k);
        assert absSum(sizes) == array.length;
        return sizes;
    }

    /**
     * Returns the shared empty array at once when no location has time-dependent attributes or
     * relations; otherwise caches per constraint, with a fixed Long.MIN_VALUE time in the key so
     * all calls for one constraint share an entry.
     */
    private long[] getAttributeChangeTimes(Constraint<Location> constraint) {
        if (!hasTimeDependentAttributesOrRelations) return Clasz.longs.emptyArray();
        Key key = AttributesKey.create(constraint, Long.MIN_VALUE).toIdentityKey(identityKey);
        return ATTRIBUTE_CHANGE_TIMES_CACHE.computeIfAbsent(key,
                () -> computeAttributeChangeTimes(constraint),
                MemorySizeUtils::sizeOf,
                MemorySizeUtils::sizeOf);
    }

    private long[] computeAttributeChangeTimes(Constraint<Location> constraint) {
        return LocationUtils.isTimeDependent(array, constraint) ?
                LocationUtils.getChangeTimes(array, constraint) :
                Clasz.longs.emptyArray();
    }

    /**
     * Used only by the assertion; the byte is promoted to int before Math.abs, so -128 counts as
     * 128.
     */
    private static int absSum(byte[] array) {
        int sum = 0;
        for (byte value : array) sum += Math.abs(value);
        return sum;
    }

    private int[] getAttributeValueIntIds(AttributesKey key) {
        return ATTRIBUTE_VALUE_INT_IDS_CACHE.computeIfAbsent(key.toIdentityKey(identityKey),
                () -> computeAttributeValueIntIds(key),
                MemorySizeUtils::sizeOf,
                MemorySizeUtils::sizeOf);
    }

    /**
     * Produces one id per run-table slot: a positive run gets one id from its first location, a
     * negative run -m gets m ids, one per location. Ids come from interning each text-value array
     * in a UniqueList; a location without a value gets -1, for which the evaluated bit set
     * reserves slots. Example: table [2, -1] for A, A, B yields one id for A, one for B.
     */
    private int[] computeAttributeValueIntIds(AttributesKey key) {
        byte[] repeats = getAttributeValueRepeats(key);
        assert repeats != null;
        UniqueList<ArrayKey<CharSequence>> internList = ArrayKey.clasz.clasz().newUniqueList();
        Location[] array = this.array;
        int[] compressedIntIds = new int[getCompressedIntIdArrayLength(repeats)];
        int i = 0;
        int j = 0;
        for (int k = 0, repeat = 0; k < compressedIntIds.length; k++) {
            if (repeat == 0) repeat = repeats[j++];
            assert repeat != 0;
            CharSequence[] chars = array[i].getText(TaskRunDescriptor.NONE, key, Clasz.strings.emptyArray());
            compressedIntIds[k] = chars == null ? -1 : internList.internIndexOf(ArrayKey.asKey(chars));
            if (repeat > 0) {
                i += repeat;
                repeat = 0;
            } else {
                i++;
                repeat++;
            }
        }
        assert array.length == i;
        assert repeats.length == j;
        return compressedIntIds;
    }

    /**
     * A negative entry -m contributes m slots and a positive entry one; [3, -2, -1] gives 1 + 2 +
     * 1 = 4.
     */
    private static int getCompressedIntIdArrayLength(byte[] repeats) {
        int size = 0;
        for (byte repeat : repeats) {
            if (repeat < 0) size += -repeat;
            else size++;
        }
        return size;
    }

    public Constraint<Location> getTimeOrModifierDependentConstraint() {
        return timeOrModifierDependentConstraint;
    }

    /**
     * Counts matches over the whole array regardless of visibility periods or this list's
     * constraint; a null filter is rejected and exceptions from the filter propagate.
     */
    @Override
    public <E extends Throwable> int count(Predicate<? super Location, E> filter) throws E {
        Arguments.require.notNull(filter);
        int count = 0;
        for (Location location : array) if (filter.test(location)) count++;
        return count;
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }
}

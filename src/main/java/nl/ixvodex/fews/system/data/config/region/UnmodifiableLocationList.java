/*
 * Holds a fixed array of Location objects and answers membership, filtering, visibility and
 * geometry questions about it, keeping every derived result in static caches keyed by the list's
 * identity key. Membership and most filters work on bit sets indexed by a location's index minus
 * the list's minimum index. Filtering by constraint, time or period either returns this list,
 * Location.NONE, a single location or a new list that carries the combined constraint and chainage
 * attribute. Each cache comes in a plain and a modifier-dependent variant, chosen by the
 * modifierDependent flag, so clearAttributeModifierDependentCaches can drop only results that
 * depend on modifiers.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ArrayKey;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.CachedHashCode;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IdentityArrayKey;
import nl.ixvodex.util.IdentityCache;
import nl.ixvodex.util.IdentityCompoundKey;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityTripleKey;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.EmptyGeometry;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.coverage.LinesGeometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** immutable list of locations with cached bit sets, visibility and geometry data */
@Immutable
public final class UnmodifiableLocationList extends CachedHashCode<UnmodifiableLocationList> implements Locations {

    private static final Logger log = LogManager.getLogger();

    public static final Clasz<UnmodifiableLocationList> clasz = Clasz.get(UnmodifiableLocationList.class);
    /**
     * Lists built by getCached, keyed by first index, last index and length; a hit is used only
     * when its elements are the very same references.
     */
    private static final Cache<TripleKey<Integer, Integer, Integer>, UnmodifiableLocationList> CACHE = new Cache<>();

    /**
     * Two distinct empty arrays used as reference sentinels for "every location visible" and "none
     * visible"; code compares them with == and must test for them before reading or counting bits.
     */
    private static final long[] ALL_VISIBLE = new long[0];
    private static final long[] ALL_INVISIBLE = new long[0];

    /**
     * Per-list caches keyed by identityKey or compound keys that include it; their contents never
     * refer to another list's array.
     */
    private static final IdentityCache<long[]> BIT_SETS = new IdentityCache<>();
    private static final IdentityCache<long[]> VISIBILITY_CHANGE_TIMES = new IdentityCache<>();
    private static final Cache<Key, long[]> VISIBLE_LOCATIONS_BIT_SET_CACHE = new Cache<>();
    private static final Cache<Key, Locations> VISIBLE_LOCATIONS_CACHE = new Cache<>();
    private static final Cache<Key, Geometry> POINTS_GEOMETRY_CACHE = new Cache<>();
    private static final Cache<Key, PolygonsGeometry> POLYGONS_GEOMETRY_CACHE = new Cache<>();
    private static final Cache<Key, LinesGeometry> LINES_GEOMETRY_CACHE = new Cache<>();

    private static final Cache<Key, byte[]> ATTRIBUTE_REPEATS_CACHE = new Cache<>();
    private static final Cache<Key, int[]> ATTRIBUTE_VALUE_INT_IDS_CACHE = new Cache<>();
    private static final Cache<Key, long[]> ATTRIBUTE_CHANGE_TIMES_CACHE = new Cache<>();

    /**
     * Same caches for lists whose constraint is modifier dependent; kept apart so that
     * clearAttributeModifierDependentCaches can empty just these.
     */
    private static final IdentityCache<long[]> MODIFIER_DEPENDENT_BIT_SETS = new IdentityCache<>();
    private static final IdentityCache<long[]> MODIFIER_DEPENDENT_VISIBILITY_CHANGE_TIMES = new IdentityCache<>();
    private static final Cache<Key, long[]> MODIFIER_DEPENDENT_VISIBLE_LOCATIONS_BIT_SET_CACHE = new Cache<>();
    private static final Cache<Key, Locations> MODIFIER_DEPENDENT_VISIBLE_LOCATIONS_CACHE = new Cache<>();
    private static final Cache<Key, Geometry> MODIFIER_DEPENDENT_POINTS_GEOMETRY_CACHE = new Cache<>();
    private static final Cache<Key, PolygonsGeometry> MODIFIER_DEPENDENT_POLYGONS_GEOMETRY_CACHE = new Cache<>();
    private static final Cache<Key, LinesGeometry> MODIFIER_DEPENDENT_LINES_GEOMETRY_CACHE = new Cache<>();

    private static final Cache<Key, byte[]> MODIFIER_DEPENDENT_ATTRIBUTE_REPEATS_CACHE = new Cache<>();
    private static final Cache<Key, int[]> MODIFIER_DEPENDENT_ATTRIBUTE_VALUE_INT_IDS_CACHE = new Cache<>();
    private static final Cache<Key, long[]> MODIFIER_DEPENDENT_ATTRIBUTE_CHANGE_TIMES_CACHE = new Cache<>();

    /**
     * Returns a shared unsorted list without constraint or chainage for the array; the array must
     * be non-empty, and with assertions enabled it needs at least two elements because of the
     * constructor's assert.
     */
    static UnmodifiableLocationList getCached(Location[] array) {
		// Two different arrays can share first index, last index and length, so the key alone does
		// not identify the content.
		TripleKey<Integer, Integer, Integer> key = new TripleKey<>(array[0].getIndex(), array[array.length-1].getIndex(), array.length);
		UnmodifiableLocationList cached = CACHE.get(key);
        // A colliding entry with other elements is evicted and replaced, so the cache holds at
        // most one list per key.
        if(cached != null && ObjectArrayUtils.referencesEquals(cached.array, array)) return cached;
        if(cached != null) CACHE.remove(key);
		// The cost given to the cache is the key's size plus the list's shallow size and any
		// separate sorted list.
		cached = new UnmodifiableLocationList(array, false, null, AttributeDef.NONE);
        CACHE.cache(key, cached, key.getMemorySize() + cached.getMemorySize());
		return cached;
	}

	/**
	 * Drawn from IdentityKey.next at construction and used as the first part of every cache key
	 * for this list's derived data.
	 */
	private final long identityKey = IdentityKey.next();
    /**
     * Smallest and largest Location index in the array; bit sets span maxIndex - minIndex + 1 bits
     * with bit 0 standing for minIndex.
     */
    private final int minIndex, maxIndex;
	private final Location[] array;
	private final AttributeDef chainageAttribute; // AttributeDef.NONE if no chain age;
	/**
	 * Computed in each constructor; when false, getAttributeChangeTimes skips the cache and
	 * returns the shared empty array.
	 */
	private final boolean hasTimeDependentAttributesOrRelations;
	private final boolean hasVisibilityPeriod;
	private final boolean modifierDependent;

	/**
	 * When non-null, locations count only where this constraint holds; getSubSet combines it with
	 * new constraints instead of replacing it.
	 */
	@Nullable private final Constraint<Location> timeOrModifierDependentConstraint;
	/**
	 * Either this list (the array is already sorted), a lazily built sorted list, or null until
	 * getSorted runs; constructors compare sorted == this to pass the sorted flag on to filtered
	 * lists.
	 */
	@Nullable private Locations sorted;

	/**
	 * Hash handed to the private constructor so getSubSet can pass it to a list over the same
	 * array; stays 0 on the public constructor path.
	 */
	private int cachedHashCode = 0;

	private final boolean polygonAvailableForEveryLocation;
	private final boolean lineAvailableForEveryLocation;

    /**
     * Builds a list over an array whose bounds, hash and polygon and line flags are already known,
     * for example a sorted copy or a list with the same locations but a new constraint.
     */
    private UnmodifiableLocationList(int minIndex, int maxIndex, Location[] array,
                                     @Nullable Constraint<Location> timeOrModifierDependentConstraint,
                                     AttributeDef chainageAttribute, @Nullable Locations sorted, int hashCode,
                                     boolean polygonAvailableForEveryLocation, boolean lineAvailableForEveryLocation) {
		this.minIndex = minIndex;
        this.maxIndex = maxIndex;
        this.array = array;
        this.timeOrModifierDependentConstraint = timeOrModifierDependentConstraint;
		this.chainageAttribute = chainageAttribute;
		this.sorted = sorted;

		this.cachedHashCode = hashCode;
		this.polygonAvailableForEveryLocation = polygonAvailableForEveryLocation;
		this.lineAvailableForEveryLocation = lineAvailableForEveryLocation;

        // Recomputed here because the constraint can differ from the list the other values were
        // taken from.
        hasTimeDependentAttributesOrRelations = ObjectArrayUtils.anyMatch(array, Location::hasTimeDependentAttributesOrRelations);
        hasVisibilityPeriod = ObjectArrayUtils.anyMatch(array, Location::hasVisibilityPeriod);
        modifierDependent = timeOrModifierDependentConstraint != null && timeOrModifierDependentConstraint.isModifierDependent();
    }

	/**
	 * Validates the arguments, scans the array once for its index bounds and derives the flags;
	 * sorted = true marks the array itself as sorted.
	 */
	UnmodifiableLocationList(Location[] array, boolean sorted, @Nullable Constraint<Location> timeOrModifierDependentConstraint,
                             AttributeDef chainageAttribute) {
		Arguments.require.notNull(array)
                .notContainsNull(array)
                .notContainsReference(Location.NONE, array)
                .nullable(timeOrModifierDependentConstraint)
                .notNull(chainageAttribute);
        // A plain list of zero or one location needs no object of this class, so such a list must
        // carry a constraint or a chainage attribute.
        assert (array.length > 1 || timeOrModifierDependentConstraint != null || !chainageAttribute.isNone());

        this.array = ObjectUtils.unsafe(array);
		// Starting at the extreme int values lets the first location set both bounds.
		int minIndex = Integer.MAX_VALUE;
		int maxIndex = Integer.MIN_VALUE;
		for(Location location : array) {
            int index = location.getIndex();
            minIndex = Math.min(minIndex, index);
            maxIndex = Math.max(maxIndex, index);
        }
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;

        this.polygonAvailableForEveryLocation = Location.isPolygonAvailableForEveryLocation(array);
        this.lineAvailableForEveryLocation = Location.isLineAvailableForEveryLocation(array);

		this.timeOrModifierDependentConstraint = timeOrModifierDependentConstraint;
		hasTimeDependentAttributesOrRelations = ObjectArrayUtils.anyMatch(array, Location::hasTimeDependentAttributesOrRelations);
	    hasVisibilityPeriod = ObjectArrayUtils.anyMatch(array, Location::hasVisibilityPeriod);
        modifierDependent = timeOrModifierDependentConstraint != null && timeOrModifierDependentConstraint.isModifierDependent();

        this.chainageAttribute = chainageAttribute;
		// Storing this rather than true lets getSorted return the list itself with no copy.
		this.sorted = sorted ? this : null;
	}

	public Location get(int index) {
        return array[index];
    }

    @Nullable
    public Location getFirst() {
        if(array.length == 0) return null;
        return get(0);
    }

	public int size() {
		return array.length;
	}

	/**
	 * Rejects by index range first, answers from the range alone when the list covers it densely,
	 * uses a reference scan below 10 locations and otherwise tests a lazily built bit set.
	 */
	public boolean contains(Location location) {
        int index = location.getIndex();
        int minIndex = this.minIndex;
        if(index < minIndex) return false;
        int maxIndex = this.maxIndex;
        if(index > maxIndex) return false;
        if((maxIndex - minIndex + 1) == array.length) return true; // same range means same content
        Location[] array = this.array;
        // For fewer than 10 locations a linear reference scan is cheaper than building or fetching
        // a bit set.
        if(array.length < 10) return ObjectArrayUtils.containsReference(array, location);

        // The get before computeIfAbsent avoids building the method reference arguments on the
        // common hit path.
        IdentityCache<long[]> bitSets = modifierDependent ? MODIFIER_DEPENDENT_BIT_SETS : BIT_SETS;
        long[] bitSet = bitSets.get(identityKey);
        if(bitSet == null) bitSet = bitSets.computeIfAbsent(identityKey, UnmodifiableLocationList::computeBitSet, this, MemorySizeUtils::sizeOf);
        return BinaryUtils.isBitSet(bitSet, location.getIndex() - minIndex);
	}

	/**
	 * Sets one bit per location at index - minIndex. Example: minIndex 100 and indices 100 and 165
	 * give (65 >> 6) + 1 = 2 words, bit 0 in word 0 and bit 1 in word 1.
	 */
	private long[] computeBitSet() {
        long[] bitSet = Clasz.longs.newArray((maxIndex - minIndex >> 6) + 1);
        for(Location location : array) {
            int bit = location.getIndex() - minIndex;
            // Java masks a long shift count to its low six bits, so 1L << bit lands on bit % 64
            // inside word bit >> 6.
            bitSet[bit >> 6] |= 1L << bit;
        }
        return bitSet;
    }

    /**
     * Tries a reference match first; only if the location lies within this list's contents does it
     * fall back to an equals search, which keeps misses cheap.
     */
    public int indexOf(Location location) {
		int index = ObjectArrayUtils.indexOfReference(array, location);
		if(index != -1) return index;
		if(!contains(location)) return -1;
		return ObjectArrayUtils.indexOf(array, location);
    }

	/**
	 * Compares cached hashes before anything else, then requires the identical constraint object,
	 * then element-wise equality of the arrays; chainage attributes are not compared.
	 */
	public boolean fastEquals(@Nullable UnmodifiableLocationList o) {
		if(this == o) return true;
		if(o == null) return false;
		if(hashCode() != o.hashCode()) return false;
		// Constraints are compared by reference, so two equal but separate constraint objects make
		// the lists unequal.
		if(timeOrModifierDependentConstraint != o.timeOrModifierDependentConstraint) return false;
		return Arrays.equals(array, o.array);
	}

	protected int calculateHashCode() {
		return Arrays.hashCode(array);
	}

	/**
	 * Intersects this list with the argument in this list's order, choosing a plain scan or a bit
	 * set depending on the argument's class and size.
	 */
	@Override
	public Locations retainAll(Locations list) {
		if(this == list) return this;
		if(list.getClass() == RegionLocations.class) return this;
		// A single-element argument is returned itself when this list contains its element.
		if(list.size() == 1) return contains(list.get(0)) ? list : Location.NONE;
		// && binds tighter than ||, so the scan is used when both lists have fewer than 10
		// elements or whenever the argument is not of this class.
		if(array.length < 10 && list.size() < 10 || list.getClass() != UnmodifiableLocationList.class)
			return retainAllWithoutBitSet(list);
		return retainAllUseBitSet((UnmodifiableLocationList)list);
	}

	/**
	 * Keeps the locations of this list that the argument contains. The argument itself is returned
	 * when the matches cover it in its own order, provided this list has no constraint and the
	 * chainage attributes agree or this list has no chainage attribute.
	 */
	private Locations retainAllWithoutBitSet(Locations locations) {
		ArrayBuilder<Location> builder = Location.clasz.newArrayBuilder();
		boolean ordered = true;
		int i = 0;
		for(Location location : array) {
			if(!locations.contains(location)) continue;
			// ordered stays true only while the k-th match is the argument's k-th element, so the
			// argument can stand for the result.
			if(i == locations.size() || locations.get(i) != location) ordered = false;
			builder.add(location);
			if(i == locations.size()) break;
			i++;
		}
		// i counts matches; matching every element of this list means nothing is dropped.
		if(i == array.length) return this;
		if(ordered && i == locations.size() && this.timeOrModifierDependentConstraint == null && chainageAttribute==getChainageAttributeDef(locations)) return locations; // optimization
		// A constraint or chainage attribute must survive filtering, so a new list of this class
		// is built rather than a plain one.
		if(this.timeOrModifierDependentConstraint!=null || !this.chainageAttribute.isNone()) {
			return new UnmodifiableLocationList(builder.build(), sorted == this, this.timeOrModifierDependentConstraint, this.chainageAttribute);
		} else {
			if(ordered && i == locations.size()) return locations; // optimization
			return LocationUtils.asList(builder.build());
		}
	}

	/**
	 * Tests each of this list's locations against the argument's bit set, keeping the matches in
	 * this list's order; it stops once as many matches as the argument's size are found.
	 */
	private Locations retainAllUseBitSet(UnmodifiableLocationList list) {
        // Disjoint index ranges cannot share a location.
        if(list.maxIndex < minIndex) return Location.NONE;
		if(list.minIndex > maxIndex) return Location.NONE;
		IdentityCache<long[]> bitSets = modifierDependent ? MODIFIER_DEPENDENT_BIT_SETS : BIT_SETS;
		// The bit set is the argument's, keyed by its identity key but chosen by this list's
		// modifierDependent flag.
		long[] bitSet = bitSets.get(list.identityKey);
		if(bitSet == null) bitSet = bitSets.computeIfAbsent(list.identityKey, UnmodifiableLocationList::computeBitSet, list, MemorySizeUtils::sizeOf);
		int found = 0;
		boolean ordered = true;
		Location first = null;
		int size = list.size();
		int listMinIndex = list.minIndex, listMaxIndex = list.maxIndex;
		int index = -1;
		long word = 0;

		for(Location location : array) {
			int locationIndex = location.getIndex();
			if(locationIndex < listMinIndex || locationIndex > listMaxIndex) continue;
			// Word number of the location inside the argument's bit set; the word is reloaded only
			// when that number changes, which saves array reads for runs of nearby indices.
			int newIndex = locationIndex - listMinIndex >> 6;
			if(newIndex !=index) {
				index = newIndex;
				word=bitSet[index];
			}
			if((word & 1L << locationIndex - listMinIndex) != 0) {
				// found is still the number of earlier matches here, so list.array[found] is the
				// argument's element expected at this position.
				if(ordered && list.array[found] != location) ordered = false;
				if(found == 0) first = location;
				found++;
				// Once every element of the argument is matched, nothing more can match, so the
				// remaining scan is skipped.
				if(found == size) return retainMultipleUseBitSet(list, bitSet, found, ordered, first);
			}
		}
		return retainMultipleUseBitSet(list, bitSet, found, ordered, first);
	}

	/**
	 * Picks the cheapest result: NONE for no match, the argument when it equals the result in
	 * order, a lone location, or a new list.
	 */
	private Locations retainMultipleUseBitSet(UnmodifiableLocationList list, long[] bitSet, int found, boolean ordered, @Nullable Location first) {
		if(found == 0) return Location.NONE;
		// The argument can be returned only when this list has no constraint and both chainage
		// attributes agree.
		if(ordered && this.timeOrModifierDependentConstraint == null && this.chainageAttribute==getChainageAttributeDef(list)
                && found == list.size()) return list; // optimization
		// A lone Location serves as a one-element result only when there is no constraint or
		// chainage attribute to keep.
		if(found == 1 && this.timeOrModifierDependentConstraint == null && this.chainageAttribute.isNone()) return Objects.requireNonNull(first);
		return retainMultipleUseBitSet(list, bitSet, found);
	}

    /**
     * Copies the matches into a new array of length found; with assertions enabled found must
     * exceed one.
     */
    private Locations retainMultipleUseBitSet(UnmodifiableLocationList list, long[] bitSet, int found) {
		assert found > 1;
		Location[] array = new Location[found];
		int i = 0;
        for(Location location : this.array) {
            int index = location.getIndex();
            if(index < list.minIndex || index > list.maxIndex) continue;
			if(!BinaryUtils.isBitSet(bitSet, index - list.minIndex)) continue;
			array[i++] = location;
            if(i == found)
                return new UnmodifiableLocationList(array, sorted == this, this.timeOrModifierDependentConstraint, this.chainageAttribute);
        }
		return new UnmodifiableLocationList(array, sorted == this, this.timeOrModifierDependentConstraint, this.chainageAttribute);
	}

	/**
	 * Reads the chainage attribute from the two classes that carry one; any other list reports
	 * AttributeDef.NONE.
	 */
	private static AttributeDef getChainageAttributeDef(Locations list){
		if(list instanceof UnmodifiableLocationList){
			return ((UnmodifiableLocationList)list).chainageAttribute;
		}else if(list instanceof LocationSet){
			return ((LocationSet)list).getChainageAttributeDef();
		}
		return AttributeDef.NONE;
	}

	/**
	 * Filters by Set.contains, keeping order; the constraint and chainage attribute are not
	 * carried into a new list.
	 */
	public Locations retainAll(Set<Location> set) {
		ArrayBuilder<Location> builder = Location.clasz.newArrayBuilder();
		for(Location location : array) if(set.contains(location)) builder.add(location);
		if(builder.size() == array.length) return this;
		return LocationUtils.asList(builder);
	}

	/**
	 * The cache key uses the time as reduced by LocationUtils.floorTime against the visibility
	 * change times, so all times that map to the same value share one cached geometry.
	 */
	public Geometry getPointsGeometry(long time) {
		long roundedTime = LocationUtils.floorTime(getVisibilityChangeTimes(), time);
		return (modifierDependent ? MODIFIER_DEPENDENT_POINTS_GEOMETRY_CACHE : POINTS_GEOMETRY_CACHE)
                .computeIfAbsent(new IdentityCompoundKey(identityKey, roundedTime), list -> list.computePointGeometry(roundedTime),
                    this, MemorySizeUtils::sizeOf, MemorySizeUtils::sizeOf);
	}

    /**
     * Builds points whose x and y come from the given attributes where a location has them; both
     * attributes must be NONE or both set, and when both are NONE it falls back to the plain
     * variant.
     */
    public Geometry getPointsGeometry(long time, AttributeDef xAttribute, AttributeDef yAttribute) {
        // The equals check rejects exactly one of the two attributes being NONE.
        Arguments.require.notNull(xAttribute).notNull(yAttribute).equals(xAttribute.isNone(), yAttribute.isNone());
        if(xAttribute.isNone()) return getPointsGeometry(time);
        long roundedTime = LocationUtils.floorTime(getVisibilityChangeTimes(), time);
        return (modifierDependent ? MODIFIER_DEPENDENT_POINTS_GEOMETRY_CACHE : POINTS_GEOMETRY_CACHE)
                .computeIfAbsent(new IdentityArrayKey(new long[] { identityKey, roundedTime, xAttribute.getIdentityKey(), yAttribute.getIdentityKey() }),
                        list -> list.computePointGeometry(roundedTime, xAttribute, yAttribute), this, MemorySizeUtils::sizeOf, MemorySizeUtils::sizeOf);
    }

	/**
	 * Collects the geo point, id and chainage of each location visible at the time and valid for
	 * the constraint; the array size comes from countVisible, which must count with the same
	 * rules.
	 */
	private Geometry computePointGeometry(long time) {
		int size = countVisible(time);
        if(size == 0) return EmptyGeometry.INSTANCE;
		String[] ids = Clasz.strings.newArray(size);
		// A null chainages array marks the plain points case and selects PointsGeometry at the
		// end.
		double[] chainages = this.chainageAttribute.isNone() ? null : new double[size];
	    Location[] array = this.array;
	    GeoDatum sharedDatum = LocationUtils.getSharedGeoDatum(array, time);
        Constraint<Location> constraint = this.timeOrModifierDependentConstraint;

        // Works on a sorted copy so the shared array keeps its order; the points then come out in
        // ascending chainage order.
        if(!this.chainageAttribute.isNone()){
            array = Location.clasz.copyOfArray(array);
            Arrays.sort(array, Comparator.comparingDouble(location -> location.getAttributes(time).getNumber(TaskRunDescriptor.NONE, this.chainageAttribute)));
        }

        int i = 0;
        GeoPoint[] points = new GeoPoint[size];
        for(Location location : array) {
            if(!location.getVisibilityPeriod().contains(time)) continue;
            if(constraint != null && !constraint.isValid(location, time)) continue;
            GeoPoint point = location.getGeoPoint(time);
            // When the locations do not share one datum, each point is converted to WGS 1984 so
            // the geometry has a single datum.
            points[i] = sharedDatum == null ? GeoPointUtils.ensureGeoDatum(point, GeoDatum.WGS_1984) : point;
            ids[i] = location.getId();
			if(chainages != null) chainages[i] = location.getAttributes(time).getNumber(TaskRunDescriptor.NONE, this.chainageAttribute);
            i++;
        }

		assert i == size;
		if(null == chainages) return new PointsGeometry(points, ids).tryConvertToSmallPointsGeometry();
		// Chainages can still fail to ascend, for example when two locations share a value;
		// getAscendingGeometry handles that case.
		if(DoubleArrayUtils.isAscending(chainages)) return new ProfileGeometry(chainages, points, ids);
	    return GeometryUtils.getAscendingGeometry(chainages, points, ids);
}

	/**
	 * Like the plain variant, but an attribute value replaces the point's x or y, and points are
	 * stored as separate coordinate arrays.
	 */
	private Geometry computePointGeometry(long time, AttributeDef xId, AttributeDef yId) {
		int size = countVisible(time);
		String[] ids = Clasz.strings.newArray(size);
		double[] dx = new double[size];
		double[] dy = new double[size];
        double[] z = new double[size];
		double[] chainages = this.chainageAttribute.isNone() ? null : new double[size];
        Location[] array = this.array;
		GeoDatum sharedDatum = LocationUtils.getSharedGeoDatum(array, time);
		Constraint<Location> constraint = this.timeOrModifierDependentConstraint;
        size=0;
        for(Location location : array) {
            if(!location.getVisibilityPeriod().contains(time)) continue;
            if(constraint != null && !constraint.isValid(location, time)) continue;
            GeoPoint point = location.getGeoPoint(time);
            double localZ = point.getZ();
			z[size] = localZ;
			// NaN from the helper means no usable attribute value, and the location's own
			// coordinate is kept.
			double localDx = getOverrulingCoordinateByAttribute(time, xId, location);
            double localDy = getOverrulingCoordinateByAttribute(time, yId, location);
            localDx = Double.isNaN(localDx) ? point.getX() : localDx;
            localDy = Double.isNaN(localDy) ? point.getY() : localDy;
			// With mixed datums the adjusted point is rebuilt in its own datum and stored as
			// longitude and latitude, matching the WGS 1984 datum set after the loop.
			if(sharedDatum == null) {
				GeoPoint localPoint = localDx == point.getX() && localDy == point.getY() ? point : point.getGeoDatum().createXYZ(localDx, localDy, point.getZ());
				dx[size] = localPoint.getLongitude();
				dy[size] = localPoint.getLatitude();
			} else {
                dx[size] = localDx;
                dy[size] = localDy;
            }
			ids[size] = location.getId();
			if(chainages != null)
				chainages[size] = location.getAttributes(time).getNumber(TaskRunDescriptor.NONE, this.chainageAttribute);
			size++;
        }
		// Mixed datums were stored as longitude and latitude above, so WGS 1984 is the datum of
		// the result.
		if(sharedDatum == null) sharedDatum = GeoDatum.WGS_1984;
		if(null == chainages) return new PointsGeometry(sharedDatum, dx, dy, z, ids).tryConvertToSmallPointsGeometry();

		GeoPoint[] points = GeoPointUtils.createPoints(sharedDatum, dx, dy, z);
		return new ProfileGeometry(chainages, points, ids);

	}

	/**
	 * Returns the attribute's number at the time, or NaN when the attribute is NONE or the
	 * location has several values for it, which is logged as a configuration warning.
	 */
	private static double getOverrulingCoordinateByAttribute(long time, AttributeDef attributeId, Location location) {
        if(attributeId.isNone()) return Double.NaN;
        Attributes attributes=location.getAttributes(time);
        if(attributes.getValueCount(TaskRunDescriptor.NONE, attributeId)>1) {
			log.warn("Config.Warn: Multiple values found for attribute {} of location {}, this is not allowed for a coordinate attribute.\n" +
							 "If the attribute is not supposed to be multivalued, check the file(s) where it is defined in for duplicate entries of the location",
					attributeId.getId(), location.getId());
			return Double.NaN;
		}else {
			return attributes.getNumber(TaskRunDescriptor.NONE, attributeId);
		}
	}

    /**
     * Caches one polygons geometry per list, floored time and target datum.
     */
    public Geometry getPolygonsGeometry(GeoDatum geoDatum, long time) {
		long timeKey = LocationUtils.floorTime(getVisibilityChangeTimes(), time);
		return (modifierDependent ? MODIFIER_DEPENDENT_POLYGONS_GEOMETRY_CACHE : POLYGONS_GEOMETRY_CACHE).computeIfAbsent(
                new IdentityTripleKey(identityKey, timeKey, geoDatum.getIdentityKey()),
                () -> computePolygonsGeometry(geoDatum, timeKey), MemorySizeUtils::sizeOf, MemorySizeUtils::sizeOf);
    }

    /**
     * Builds one entry per visible and valid location: its polygon converted to the datum, or an
     * empty polygon when it has none, plus its point and id; the polygon and point are read before
     * the visibility test.
     */
    private PolygonsGeometry computePolygonsGeometry(GeoDatum geoDatum, long time) {
        GeoMultiPoint[] polygons = new GeoMultiPoint[countVisible(time)];
        double[] x = new double[polygons.length];
        double[] y = new double[polygons.length];
        double[] z = new double[polygons.length];
        String[] names = Clasz.strings.newArray(polygons.length);

        double[] areas = new double[polygons.length];
        EmptyGeoMultiPoint emptyGeoPolygon = EmptyGeoMultiPoint.getInstance(geoDatum);
        boolean hasArea = false;
        int index = 0;
        Constraint<Location> constraint = this.timeOrModifierDependentConstraint;
        for(Location location : this.array) {
            GeoMultiPoint polygon = location.getPolygon(time);
            GeoPoint localPoint = GeoPointUtils.ensureGeoDatum(location.getGeoPoint(time), geoDatum);
            if(!location.getVisibilityPeriod().contains(time)) continue;
            if(constraint != null && !constraint.isValid(location, time)) continue;
            // A location without a polygon still gets an entry with area 0, keeping all arrays
            // index-aligned.
            if(polygon == null) {
                polygons[index] = emptyGeoPolygon;
                areas[index] = 0;
            } else {
                assert polygon.getGeoDatum() == GeoDatum.WGS_1984;
                polygons[index] = polygon.convert(geoDatum);
				PolygonGeometry polygonGeometry = location.getPolygonGeometry(time);
				assert polygonGeometry != null;
				double area = polygonGeometry.getArea(0);
				areas[index] = area;
				if(!Double.isNaN(area)) hasArea = true;
            }
            x[index] = localPoint.getX();
            y[index] = localPoint.getY();
            z[index] = localPoint.getZ();
            names[index] = location.getId();
            index++;
        }
        // areas is dropped when no polygon produced a non-NaN area, for example when every
        // location lacks a polygon.
        if(!hasArea) areas = null;
        // the polygons geometry takes the location points as centroids
        GeoPoint[] centroids = new GeoPoint[polygons.length];
        for (int i = 0; i < centroids.length; i++) centroids[i] = geoDatum.createXYZ(x[i], y[i], z[i]);
        return new PolygonsGeometry(polygons, centroids, areas, names);
    }

    /**
     * Returns null when any location lacks a line, since the geometry needs a line for each entry.
     */
    @Nullable
    public Geometry getLinesGeometry(long time) {
	    if(!lineAvailableForEveryLocation) return null;
        long timeKey = LocationUtils.floorTime(getVisibilityChangeTimes(), time);
        return (modifierDependent ? MODIFIER_DEPENDENT_LINES_GEOMETRY_CACHE : LINES_GEOMETRY_CACHE).computeIfAbsent(
                new IdentityCompoundKey(this.identityKey, timeKey), () -> computeLinesGeometry(timeKey), MemorySizeUtils::sizeOf, MemorySizeProvider::getMemorySize);
    }

    /**
     * Collects each visible and valid location's line with its point converted to WGS 1984 and its
     * id; the assertions require the lines to be in WGS 1984 already.
     */
    private LinesGeometry computeLinesGeometry(long time) {
        GeoMultiPoint[] lines = new GeoMultiPoint[countVisible(time)];
        GeoPoint[] extraCoordinates = new GeoPoint[lines.length];
        String[] names = Clasz.strings.newArray(extraCoordinates.length);

        int index = 0;
        Constraint<Location> constraint = timeOrModifierDependentConstraint;
        for(Location location : array) {
            if(!location.getVisibilityPeriod().contains(time)) continue;
            if(constraint != null && !constraint.isValid(location, time)) continue;
            GeoMultiPoint line = location.getLine(time);
            assert line!=null;
            assert line.getGeoDatum() == GeoDatum.WGS_1984;
            lines[index] = line;
            extraCoordinates[index] = GeoPointUtils.ensureGeoDatum(location.getGeoPoint(time), GeoDatum.WGS_1984);
            names[index] = location.getId();
            index++;
        }
        return new LinesGeometry(lines, extraCoordinates, null, names);
    }

	/**
	 * A polygon check at Long.MAX_VALUE selects the locations that have no polygon at that time.
	 */
	public Location[] getPolygonlessLocations() {
		return Location.clasz.newArrayFromWhere(array, location -> location.getPolygon(Long.MAX_VALUE) == null);
    }

	public boolean isPolygonAvailableForEveryLocation() {
		return polygonAvailableForEveryLocation;
	}

    public boolean isLineAvailableForEveryLocation(){
	    return lineAvailableForEveryLocation;
    }

	/**
	 * Returns the cached sorted form or builds it once from a sorted copy; only a
	 * modifier-dependent list keeps its constraint and chainage in the sorted result.
	 */
	public Locations getSorted() {
    	if (null!=sorted) return sorted;
		assert array.length > 1;
		Location[] sortedArray = Location.clasz.copyOfArray(array);
		Arrays.sort(sortedArray);
        // The new list receives this.sorted, still null here, and hash 0, so its own hash is
        // computed afresh.
        Locations result = modifierDependent
                ? new UnmodifiableLocationList(minIndex, maxIndex, sortedArray, timeOrModifierDependentConstraint,
                                               chainageAttribute, this.sorted, 0, polygonAvailableForEveryLocation, lineAvailableForEveryLocation)
                : LocationUtils.asList(sortedArray);
        this.sorted = result;
        return result;
	}

	/**
	 * Narrows the list by the constraint. The constant constraints are answered directly; a
	 * modifier-dependent constraint that is not time dependent is evaluated at once and combined
	 * with any existing constraint; otherwise an existing constraint is combined, a time-dependent
	 * one is attached, and a plain one is evaluated at once.
	 */
	public Locations getSubSet(Constraint<Location> dateDependentConstraint) {
		if(dateDependentConstraint == Constraint.ALWAYS_VALID_CONSTRAINT) return this;
		if(dateDependentConstraint == Constraint.NEVER_VALID_CONSTRAINT) return Location.NONE;

		Constraint<Location> timeOrModifierDependentConstraint = this.timeOrModifierDependentConstraint;
		// No attribute change times means the constraint can be evaluated once at Long.MAX_VALUE
		// for any modifier.
		if(dateDependentConstraint.isModifierDependent() && getAttributeChangeTimes(dateDependentConstraint).length == 0) {
			Locations subSet = getSubSetForAnyModifier(dateDependentConstraint);
            if(subSet.isEmpty()) return Location.NONE;
            Constraint<Location> timeOrModifierDependentConstraint_ = timeOrModifierDependentConstraint == null
                    ? dateDependentConstraint : ConstraintUtils.createAllValidConstraint(
                            new Constraints<>(dateDependentConstraint, timeOrModifierDependentConstraint));
            // This path resets the chainage attribute to NONE and marks the list unsorted.
            return new UnmodifiableLocationList(Location.clasz.newArrayFrom(subSet), false, timeOrModifierDependentConstraint_, AttributeDef.NONE);
        }

        // Filtering cannot be done now because the existing constraint may change over time, so
        // both are combined and checked later.
        if(timeOrModifierDependentConstraint != null) {
			Constraint<Location> and = ConstraintUtils.createAllValidConstraint(
                    new Constraints<>(dateDependentConstraint, timeOrModifierDependentConstraint));
			return new UnmodifiableLocationList(array, false, and, AttributeDef.NONE);
		}

		// A time-dependent constraint keeps every location that satisfies it at some time or for
		// some modifier and is stored for later checks.
		boolean timeDependent = getAttributeChangeTimes(dateDependentConstraint).length > 0;
		if(timeDependent) {
			ArrayBuilder<Location> builder = Location.clasz.newArrayBuilder();
			for(Location location : array) {
                if(location.isConstraintValidForAnyTimeOrAnyModifier(dateDependentConstraint)) builder.add(location);
            }
			// Dropping locations needs a new array; otherwise the private constructor reuses this
			// list's bounds, hash and flags.
			if(builder.size() != array.length) return new UnmodifiableLocationList(builder.build(), sorted == this,
			                                                                       dateDependentConstraint, this.chainageAttribute);
			return new UnmodifiableLocationList(minIndex, maxIndex, array, dateDependentConstraint, this.chainageAttribute,
                    null, cachedHashCode, polygonAvailableForEveryLocation, lineAvailableForEveryLocation);
		} else
			return getSubSetForAnyModifier(dateDependentConstraint);
	}

	/**
	 * Marks the locations valid for any modifier at Long.MAX_VALUE, ignoring visibility, and turns
	 * the bits into a list.
	 */
	private Locations getSubSetForAnyModifier(Constraint<Location> dateDependentConstraint) {
		long[] bits = BinaryUtils.createBitSet(maxIndex - minIndex + 1, null);
		boolean fastHandled = fastAnyModifierAddTo(bits, dateDependentConstraint, Long.MAX_VALUE, true);
		if(fastHandled) return createFromBitSet(bits);
		// The required attribute texts give a cheap reject before the full constraint is
		// evaluated.
		AttributeText[] attributeText = ConstraintUtils.getRequiredAttributeText(dateDependentConstraint);
		locations: for(Location location : array) {
			if(!location.containsAttributeTextValues(attributeText, Long.MAX_VALUE)) continue locations;
			if(!dateDependentConstraint.isValidForAnyModifier(location, Long.MAX_VALUE)) continue locations;
			BinaryUtils.setBit(bits, location.getIndex() - minIndex);
		}
		return createFromBitSet(bits);
	}

	/**
	 * Returns the locations visible at some time in the period, with several shortcuts returning
	 * this list when visibility cannot remove anything.
	 */
	public Locations getVisible(Period period) {
		if(period == Period.NEVER) return Location.NONE;
		if(period == Period.ANY_TIME && timeOrModifierDependentConstraint == null) return this;
		if(!hasVisibilityPeriod && timeOrModifierDependentConstraint == null) return this;
		long[] changeTimes = getVisibilityChangeTimes();
		// Reference comparison with the shared empty array marks "no change times" without
		// counting.
		if(changeTimes == Clasz.longs.emptyArray()) return this;
		// Normalizing against the change times lets different periods that cover the same changes
		// share one cache entry.
		Period visiblePeriod = LocationUtils.normalizePeriod(changeTimes, period.getStartTime(), period.getEndTime());
		return (modifierDependent ? MODIFIER_DEPENDENT_VISIBLE_LOCATIONS_CACHE : VISIBLE_LOCATIONS_CACHE).computeIfAbsent(
                new IdentityTripleKey(identityKey, visiblePeriod.getStartTime(), visiblePeriod.getEndTime()), () -> createFromBitSet(
                        getVisibleBitSet(visiblePeriod)), MemorySizeUtils::sizeOf, MemorySizeProvider::getMemorySize);
	}

	/**
	 * Caches the visibility bit set per normalized period; it may be one of the two sentinels.
	 */
	private long[] getVisibleBitSet(Period period) {
		Period visiblePeriod = LocationUtils.normalizePeriod(getVisibilityChangeTimes(), period.getStartTime(), period.getEndTime());
		return (modifierDependent ? MODIFIER_DEPENDENT_VISIBLE_LOCATIONS_BIT_SET_CACHE : VISIBLE_LOCATIONS_BIT_SET_CACHE).computeIfAbsent(
                new IdentityTripleKey(identityKey, visiblePeriod.getStartTime(), visiblePeriod.getEndTime()),
                () -> computeVisibleLocations(visiblePeriod), MemorySizeUtils::sizeOf, MemorySizeUtils::sizeOf);
	}

	public AttributeDef getChainageAttribute() {
		return this.chainageAttribute;
	}

	/**
	 * A time-only constraint is evaluated at each change time; otherwise visibility is tested
	 * against the period and the constraint at Long.MAX_VALUE.
	 */
	private long[] computeVisibleLocations(Period period) {
		return timeOrModifierDependentConstraint != null && !modifierDependent
            ? createTimeDependentConstraintVisible(period) : createVisibleBitSet(period);
    }

	/**
	 * Counts the locations that the geometry builders will emit at the time, reading the cached
	 * bit set when a constraint applies.
	 */
	private int countVisible(long time) {
		if(!hasVisibilityPeriod && timeOrModifierDependentConstraint == null) return size();
		if(timeOrModifierDependentConstraint == null) return LocationUtils.countVisible(array, time);
		// A bit set for a period built from the single time is cached like any other period.
		long[] bitSet = getVisibleBitSet(Period.create(time));
		if(bitSet == ALL_VISIBLE) return array.length;
		if(bitSet == ALL_INVISIBLE) return 0;
		return BinaryUtils.bitCount(bitSet);
	}

	/**
	 * Cached per list; without a constraint these are the visibility change times, otherwise the
	 * change times of the constraint.
	 */
	private long[] getVisibilityChangeTimes() {
	    return (modifierDependent ? MODIFIER_DEPENDENT_VISIBILITY_CHANGE_TIMES : VISIBILITY_CHANGE_TIMES).computeIfAbsent(
                identityKey, UnmodifiableLocationList::computeVisibilityChangeTimes, this, MemorySizeUtils::sizeOf);
    }

    private long[] computeVisibilityChangeTimes(){
	    return timeOrModifierDependentConstraint == null
                ? LocationUtils.getVisibilityChangeTimes(array) : LocationUtils.getChangeTimes(array, timeOrModifierDependentConstraint);
    }

	/**
	 * Unions over the change times inside the period the locations that are visible and valid at
	 * that time; the bit set spans this list's index range.
	 */
	private long[] createTimeDependentConstraintVisible(Period visiblePeriod) {
		assert timeOrModifierDependentConstraint != null;
		long[] changeTimes = getVisibilityChangeTimes();
		assert changeTimes.length > 0;
		long[] bits = BinaryUtils.createBitSet(maxIndex - minIndex + 1, null);
		for(long changeTime : changeTimes) {
			// Times outside the period cannot make a location visible within it.
			if(!visiblePeriod.contains(changeTime)) continue;
			boolean fastHandled = fastAnyModifierAddTo(bits, timeOrModifierDependentConstraint, changeTime, false);
			if(fastHandled) continue;
			slowAddTo(timeOrModifierDependentConstraint.cast(), bits, changeTime, false);
		}
		return bits;
	}

	/**
	 * Sets a bit for each location whose visibility overlaps the period and that passes the
	 * constraint at Long.MAX_VALUE.
	 */
	private long[] createVisibleBitSet(Period visiblePeriod) {
		long[] bits = BinaryUtils.createBitSet(maxIndex - minIndex + 1, null);
		int count = 0;
		for(Location location : array) {
			if(!location.getVisibilityPeriod().isAnyTimeCommon(visiblePeriod)) continue;
			if(!(timeOrModifierDependentConstraint == null || timeOrModifierDependentConstraint.isValid(location, Long.MAX_VALUE))) continue;
			BinaryUtils.setBit(bits, location.getIndex() - minIndex);
			count++;
		}
		// Returning the sentinels lets callers skip bit counting and return this list or NONE
		// directly.
		if(count == 0) return ALL_INVISIBLE;
		if(count == array.length) return ALL_VISIBLE;
		return bits;
	}

	/**
	 * Turns a bit set over this list's range into a result in array order, returning this list,
	 * NONE or a filtered list.
	 */
	private Locations createFromBitSet(long bits[]) {
		if(bits == ALL_VISIBLE) return this;
		if(bits == ALL_INVISIBLE) return Location.NONE;
		int count = BinaryUtils.bitCount(bits);
		if(count == array.length) return this;
		if(count == 0) return Location.NONE;
		Location[] filtered = Location.clasz.newArray(count);
		// First and last non-zero words bound the scan so locations in empty words are skipped by
		// a shift and compare.
		int first = LongArrayUtils.indexOfNonZero(bits);
		int last = count == 1 ? first : LongArrayUtils.lastIndexOfNonZero(bits, 0, bits.length);
		int index = 0;
		for(Location location : array) {
			int bit = location.getIndex() - minIndex;
			int container = bit >> 6;
			if(container < first || container > last) continue;
			if(!BinaryUtils.isBitSet(bits, bit)) continue;
			filtered[index] = location;
			index++;
			if(index == count) break;
		}
		// With a chainage attribute the result must stay a list of this class, or a lone location
		// when only one remains.
		if(!this.chainageAttribute.isNone()) {
			return getVisibleChainageLocationsList(array, filtered, index);
		} else {
			return LocationUtils.asList(filtered);
		}
	}

	/**
	 * Wraps the first index entries of filtered, or of list when filtered is null, into a result
	 * keeping the chainage attribute; the copy drops the constraint.
	 */
	private Locations getVisibleChainageLocationsList(Location[] list, @Nullable Location[] filtered, int index) {
		if(filtered != null && index == 0) return Location.NONE;
		if(filtered != null && index == 1) return filtered[0];

		if(filtered != null) return new UnmodifiableLocationList(Location.clasz.copyOfArrayRange(filtered, 0, index),
                false,null, chainageAttribute);
		// With no filtered array, index is a prefix length of list, so the full length means this
		// list.
		if(index == list.length) return this;
		if(index == 0) return Location.NONE;
		if(index == 1) return list[0];
		return new UnmodifiableLocationList(Location.clasz.copyOfArrayRange(list, 0, index),
                false, null, chainageAttribute);
	}

	/**
	 * Adds the locations that satisfy the constraint to the collection in array order, ignoring
	 * visibility.
	 */
	public void addTo(Collection<Location> list, Constraint<Location> dateDependentConstraint) {
		if(dateDependentConstraint == Constraint.ALWAYS_VALID_CONSTRAINT) {
			if(timeOrModifierDependentConstraint == null) {
                Collections.addAll(list, array);
                return;
            }
		}
		// Only constraints that do not change over time can be evaluated once here; a
		// time-dependent one throws IllegalStateException.
		ExceptionUtils.illegalStateWhen(getAttributeChangeTimes(dateDependentConstraint).length > 0,
                "Not allowed for time dependent constraint locations");
		long[] bits = BinaryUtils.createBitSet(maxIndex - minIndex + 1, null);
		// The fast path handles text-attribute constraints on larger lists; any other constraint
		// falls back to per-location checks at Long.MAX_VALUE.
		boolean fastHandled = fastAnyModifierAddTo(bits, dateDependentConstraint, Long.MAX_VALUE, true);
		if(!fastHandled) slowAddTo(dateDependentConstraint, bits, Long.MAX_VALUE, true);
		for(Location location : array) {
		    if(!BinaryUtils.isBitSet(bits, location.getIndex() - minIndex)) continue;
			list.add(location);
		}
	}

	/**
	 * Sets bits in the caller's bit set at each location's absolute index, unlike the private bit
	 * sets, which are offset by minIndex.
	 */
	@Override
	public void addTo(Period visiblePeriod, long[] bits) {
		if(!hasVisibilityPeriod && timeOrModifierDependentConstraint == null) {
			// Example: indices 40 to 44 with five locations give range 5, so one setBits call
			// covers bits 40 to 44.
			int range = maxIndex - minIndex + 1;
			if(range == array.length) BinaryUtils.setBits(bits, minIndex, range);
			else for(Location location : array) BinaryUtils.setBit(bits, location.getIndex());
		} else if(timeOrModifierDependentConstraint == null) {
		    for(Location location : array) location.addTo(visiblePeriod, bits);
		} else {
			// The sentinels short-cut the loop: none set, or every location set without testing.
			long[] visibilityBits = getVisibleBitSet(visiblePeriod);
			if(visibilityBits == ALL_INVISIBLE) return;
			if(visibilityBits == ALL_VISIBLE) {
				for(Location location : array) BinaryUtils.setBit(bits, location.getIndex());
				return;
			}
			for(Location location : array)
				if(BinaryUtils.isBitSet(visibilityBits, location.getIndex() - minIndex)) BinaryUtils.setBit(bits, location.getIndex());
		}
	}

    public boolean hasVisibilityPeriod() {
        return hasVisibilityPeriod;
    }

    public boolean isTimeDependentSet() {
		return timeOrModifierDependentConstraint != null;
	}

    public boolean isModifierDependentSet(){
    	return modifierDependent;
    }

	/**
	 * Counts the shallow size of this list and its array, plus the sorted list when that is a
	 * separate object; isAlreadyCounted keeps a shared object from being counted twice.
	 */
	@Override
	public long getMemorySize() {
		if(MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long size = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(array);
        // When sorted is this list, adding it would count this object twice.
        if(this != sorted) size += MemorySizeUtils.sizeOf(sorted);
        return size;
	}

	/**
	 * Evaluates a purely text-attribute-based constraint once per distinct run of attribute values
	 * instead of once per location and sets bits for the matching ones. It returns false, leaving
	 * bits untouched, when the constraint is not of that kind or the list has at most 10
	 * locations.
	 */
	private boolean fastAnyModifierAddTo(long[] bits, Constraint<Location> dateDependentConstraint, long time, boolean ignoreVisibility) {
		if(!Constraints.isOnlyAttributeBased(dateDependentConstraint)) return false;
		if(Constraints.getCommonAttributeType(dateDependentConstraint) != AttributeDef.Type.TEXT) return false;
        Location[] array = this.array;
        // For small lists the run encoding costs more than checking each location.
        if(array.length <= 10) return false;
		AttributeText[] attributeText = ConstraintUtils.getRequiredAttributeText(dateDependentConstraint);
		AttributesKey attributesKey = AttributesKey.create(dateDependentConstraint, time);
		byte[] valueRepeats = getAttributeValueRepeats(attributesKey);
		int[] valueIntIds = getAttributeValueIntIds(attributesKey);

		// Two bits per value id: bit 2 + 2 * id holds the result and bit 3 + 2 * id marks it as
		// known. Example: max id 1 gives (1 + 1) * 2 + 2 = 6 bits, and id 1 uses bits 4 and 5.
		long[] evaluated = BinaryUtils.createBitSet((IntArrayUtils.max(valueIntIds) + 1) * 2 + 2, null);
		int i = 0;
		int j = 0;
		int index = 0;
		int repeat = 0;
		while(index < array.length) {
			// A positive block is a run of locations sharing one value id; a negative block of -n
			// covers n locations that each have their own id entry.
			if(repeat == 0) repeat = valueRepeats[i++];
			assert repeat != 0;
			int id = valueIntIds[j++];
			// A value already known to fail lets a whole positive run be skipped, or one location
			// of a negative block.
			if(isEvaluatedNotValid(evaluated, id)) {
				if(repeat > 0) {
					index += repeat;
					repeat = 0;
				} else {
					index++;
					repeat++;
				}
				continue;
			}
			Location location = array[index++];
			assert location != null;
			// Only the first location of a positive run is evaluated. Example: texts A, A, B give
			// blocks [2, -1], so A is evaluated on location 0 and location 1 follows via
			// addLocations.
			if(isValidForAnyModifier(location, id, evaluated, dateDependentConstraint, time, attributeText)) {
				if(ignoreVisibility || location.getVisibilityPeriod().contains(time)) BinaryUtils.setBit(bits, location.getIndex() - minIndex);
				// The remaining repeat - 1 locations of the run share the id and result, so they
				// are added without evaluation.
				if(repeat > 0) {
                    index = addLocations(bits, time, ignoreVisibility, array, index, repeat);
					repeat = 0;
					continue;
				}
				repeat++;
			} else {
				// index already passed the evaluated location, so repeat - 1 skips the rest of the
				// run.
				if(repeat > 0) {
					index += repeat - 1;
					repeat = 0;
					continue;
				}
				repeat++;
			}
		}
		assert i == valueRepeats.length;
		assert j == valueIntIds.length;
		return true;
	}

	/**
	 * Sets bits for the repeat - 1 locations after the evaluated one and returns the index
	 * following the run.
	 */
	private int addLocations(long[] bits, long time, boolean ignoreVisibility, Location[] locations, int index, int repeat) {
		for(int k = 1; k < repeat; k++) {
            Location location = locations[index++];
			if(ignoreVisibility || location.getVisibilityPeriod().contains(time)) BinaryUtils.setBit(bits, location.getIndex() - minIndex);
		}
		return index;
	}

	/**
	 * True only when the id's result is already known and negative.
	 */
	private static boolean isEvaluatedNotValid(long[] evaluated, int id) {
		int validIndex = 2 + 2 * id;
		int evaluatedIndex = validIndex + 1;
		return BinaryUtils.isBitSet(evaluated, evaluatedIndex) && !BinaryUtils.isBitSet(evaluated, validIndex);
	}

	/**
	 * Returns the memoized result for the id, or evaluates the location and records the outcome,
	 * so each distinct value is evaluated at most once per call.
	 */
	private static boolean isValidForAnyModifier(Location location, int id, long[] evaluated,
                                                 Constraint<Location> dateDependentConstraint, long time, AttributeText[] attributeText) {
		int validIndex = 2 + 2 * id;
		int evaluatedIndex = validIndex + 1;
		if(BinaryUtils.isBitSet(evaluated, evaluatedIndex)) return BinaryUtils.isBitSet(evaluated, validIndex);
		BinaryUtils.setBit(evaluated, evaluatedIndex);
		boolean valid = location.containsAttributeTextValues(attributeText, time)
                && dateDependentConstraint.isValidForAnyModifier(location, time);
		if(valid) BinaryUtils.setBit(evaluated, validIndex);
		return valid;
	}

    /**
     * Sets a bit for each location that is visible at the time (unless ignored) and passes both
     * the given constraint and this list's own, skipping the second check when they are the same
     * object.
     */
    private void slowAddTo(Constraint<Location> dateDependentConstraint, long[] bits, long time, boolean ignoreVisibility) {
        for(Location location : array) {
            if(!(ignoreVisibility || location.getVisibilityPeriod().contains(time))) continue;
	        if(!dateDependentConstraint.isValid(location, time)) continue;
	        // A location must satisfy this list's constraint as well, since the list may hold
	        // locations that only pass it at other times.
	        if(!(this.timeOrModifierDependentConstraint == null ||
	                this.timeOrModifierDependentConstraint == dateDependentConstraint ||
                    this.timeOrModifierDependentConstraint.isValid(location, time))) continue;
            BinaryUtils.setBit(bits, location.getIndex() - minIndex);
        }
    }

    /**
     * Run-length encoding of the attribute texts in array order, cached per list and attributes
     * key.
     */
    private byte[] getAttributeValueRepeats(AttributesKey attributesKey) {
	    return (modifierDependent ? MODIFIER_DEPENDENT_ATTRIBUTE_REPEATS_CACHE : ATTRIBUTE_REPEATS_CACHE).computeIfAbsent(
                attributesKey.toIdentityKey(identityKey), () -> computeAttributeRepeats(attributesKey),
                MemorySizeUtils::sizeOf, MemorySizeUtils::sizeOf);
    }

    /**
     * Groups consecutive locations whose attribute texts are the identical array into positive
     * runs and others into negative blocks, each within byte range, and appends a final -1 block.
     * The array must be non-empty.
     */
    private byte[] computeAttributeRepeats(AttributesKey attributesKey) {
		byte[] repeats = new byte[array.length];
		int count = 0;
		int i = 0;
		CharSequence[] lastText = array[0].getText(TaskRunDescriptor.NONE, attributesKey, Clasz.charSequences.emptyArray());
		for(int index = 1; index < array.length; index++) {
			CharSequence[] text = array[index].getText(TaskRunDescriptor.NONE, attributesKey, lastText);
			// A reference comparison: a run grows only when getText hands back the previous array,
			// which it receives as its last argument.
			boolean same = text == lastText;
			// A negative block in progress is closed before a positive run starts.
			if(count <= 0 && same) {
				if(count < 0) repeats[i++] = (byte)count;
				count = 1;
				lastText = text;
			} else if(count == 0) {
				count = -1;
				lastText = text;
			} else {
				if(count > 0) count++;
				else count--;
				// Blocks are cut at -128 and 127 so each count fits in a byte.
				if(count == -128) {
					repeats[i++] = -128;
					count = 0;
				}
				if(count == 127 || count > 0 && !same) {
					repeats[i++] = (byte)count;
					count = 0;
				}
				lastText = text;
			}
		}
		if(count != 0) repeats[i++] = (byte)count;
		// The trailing -1 block makes the absolute values add up to the array length. Example: A,
		// A, B give [2, -1], with A as one run of two locations and B in the final block.
		repeats[i++] = -1; // end block
		byte[] ret = ByteArrayUtils.resize(repeats, i);
		assert absSum(ret) == array.length;
		return ret;
	}

    /**
     * Returns the times at which the constraint's outcome can change, or the shared empty array
     * when no location has time-dependent attributes or relations.
     */
    private long[] getAttributeChangeTimes(Constraint<Location> constraint) {
	    if(!this.hasTimeDependentAttributesOrRelations) return Clasz.longs.emptyArray();
        // Long.MIN_VALUE as the time keeps the key the same for every evaluation time.
        Key key = AttributesKey.create(constraint, Long.MIN_VALUE).toIdentityKey(identityKey);
        return (modifierDependent ? MODIFIER_DEPENDENT_ATTRIBUTE_CHANGE_TIMES_CACHE : ATTRIBUTE_CHANGE_TIMES_CACHE).computeIfAbsent(
                key, () -> computeAttributeChangeTimes(constraint), MemorySizeUtils::sizeOf, MemorySizeUtils::sizeOf);
    }

    /**
     * The change times are computed only when the constraint is time dependent over this array.
     */
    private long[] computeAttributeChangeTimes(Constraint<Location> constraint) {
	    return LocationUtils.isTimeDependent(this.array, constraint)
                ? LocationUtils.getChangeTimes(this.array, constraint) : Clasz.longs.emptyArray();
    }

	/**
	 * Used by the assertion that the run encoding covers exactly the array length.
	 */
	private static int absSum(byte[] array) {
		int ret = 0;
		for(byte i : array) ret += Math.abs(i);
		return ret;
	}

	/**
	 * One int id per positive run and per location of a negative block; equal texts get the same
	 * id, cached with the run encoding's key.
	 */
	private int[] getAttributeValueIntIds(AttributesKey attributesKey) {
	    return (modifierDependent ? MODIFIER_DEPENDENT_ATTRIBUTE_VALUE_INT_IDS_CACHE : ATTRIBUTE_VALUE_INT_IDS_CACHE).computeIfAbsent(
                attributesKey.toIdentityKey(identityKey), () -> computeAttributeValueIntIds(attributesKey),
                MemorySizeUtils::sizeOf, MemorySizeUtils::sizeOf);
    }

    /**
     * Walks the run encoding and interns the attribute texts of each block's first location, so
     * equal values share one id and the fast path can memoize by id.
     */
    private int[] computeAttributeValueIntIds(AttributesKey attributesKey) {
        byte[] valueRepeats = getAttributeValueRepeats(attributesKey);
        UniqueList ids = ArrayKey.clasz.clasz().newUniqueList();
		Location[] array = this.array;
		int[] idIds = new int[getCompressedIntIdArrayLength(valueRepeats)];
		int index = 0;
		int i = 0;
		int repeat = 0;
		for(int j = 0; j < idIds.length; j++) {
			if(repeat == 0) repeat = valueRepeats[i++];
			assert repeat != 0;
			// ArrayKey gives the text array value-based equality, so the unique list returns the
			// same index for equal texts.
			idIds[j] = ids.internIndexOf(ArrayKey.asKey(array[index].getText(TaskRunDescriptor.NONE, attributesKey, Clasz.strings.emptyArray())));
			if(repeat > 0) {
				index += repeat;
				repeat = 0;
			} else {
				index++;
				repeat++;
			}
		}
		assert array.length == index;
		assert valueRepeats.length == i;
		return idIds;
	}

    /**
     * Number of id entries the encoding needs: one per positive run and n per negative block of
     * -n. Example: [2, -1] gives 2 and [-3, 4, -1] gives 5.
     */
    private static int getCompressedIntIdArrayLength(byte[] valueRepeats) {
		int sum = 0;
		for(int i : valueRepeats) {
			if(i < 0) sum -= i;
			else sum++;
		}
		return sum;
	}

	/**
	 * Package-level access to the constraint kept by this list; null when none applies.
	 */
	@Nullable Constraint<Location> getTimeOrModifierDependentConstraint() {
        return this.timeOrModifierDependentConstraint;
	}

	/**
	 * Each of these iterates the array in its stored order and ignores visibility and the
	 * constraint.
	 */
	@Override
	public <E extends Throwable> int count(Predicate<? super Location, E> predicate) throws E {
		Arguments.require.notNull(predicate);
		int result = 0;
		for(Location location : this.array) if(predicate.test(location)) result++;
		return result;
	}

	@Override
	public <E extends Throwable> void forEach(Consumer<? super Location, E> consumer) throws E {
		for(Location location : this.array) consumer.accept(location);
	}

	@Override
	public <E1 extends Throwable, E2 extends Throwable> void forEachWhere(Predicate<? super Location, E1> predicate, Consumer<? super Location, E2> consumer)
			throws E1, E2 {
		Arguments.require.notNull(predicate).notNull(consumer);
		for(Location location : this.array) if(predicate.test(location)) consumer.accept(location);
	}

	@Override
    public long getIdentityKey(){
	    return this.identityKey;
    }

	@Override
	public <E extends Throwable> boolean anyMatch(Predicate<? super Location, E> predicate) throws E {
        Arguments.require.notNull(array);
		for(Location location : array) if(predicate.test(location)) return true;
		return false;
	}

	/**
	 * Drops every modifier-dependent cache; entries of lists without a modifier-dependent
	 * constraint remain.
	 */
	public static void clearAttributeModifierDependentCaches() {
	    MODIFIER_DEPENDENT_BIT_SETS.clear();
	    MODIFIER_DEPENDENT_VISIBILITY_CHANGE_TIMES.clear();
	    MODIFIER_DEPENDENT_VISIBLE_LOCATIONS_BIT_SET_CACHE.clear();
	    MODIFIER_DEPENDENT_VISIBLE_LOCATIONS_CACHE.clear();
	    MODIFIER_DEPENDENT_POINTS_GEOMETRY_CACHE.clear();
	    MODIFIER_DEPENDENT_POLYGONS_GEOMETRY_CACHE.clear();
        MODIFIER_DEPENDENT_LINES_GEOMETRY_CACHE.clear();

	    MODIFIER_DEPENDENT_ATTRIBUTE_REPEATS_CACHE.clear();
	    MODIFIER_DEPENDENT_ATTRIBUTE_VALUE_INT_IDS_CACHE.clear();
	    MODIFIER_DEPENDENT_ATTRIBUTE_CHANGE_TIMES_CACHE.clear();
    }

	/**
	 * Lists at most the first five ids separated by commas, adding "..." when more locations
	 * exist.
	 */
	@Override
	public String toString() {
		String[] ids = new String[Math.min(5, array.length)];
		for(int i = 0; i < ids.length; i++) ids[i] = array[i].getId();
		if(ids.length != array.length) return String.format("%s...", TextUtils.join(ids, ','));
		return TextUtils.join(ids, ',');
	}
}

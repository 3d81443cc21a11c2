/*
 * Holds a fixed array of locations and answers membership, subset, visibility and geometry queries
 * over it. Most derived results are kept in static caches keyed by each instance's identity key,
 * not in fields. Geometry and visibility requests snap the time or period to the list's visibility
 * change times, so nearby times reuse one cache entry; lists whose constraint is modifier
 * dependent recompute on every call. Text-attribute constraints are tested through a run-length
 * encoding of attribute values plus interned value ids, so each distinct value is evaluated once,
 * while other constraints check every location. An optional attached constraint narrows what
 * visibility, geometry and addTo report.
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
import nl.ixvodex.util.coverage.EmptyGeometry;
import nl.ixvodex.util.coverage.Geometry;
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

/**
 * An immutable list to store locations in.
 */
final class UnmodifiableLocationList implements Locations {
	public static final Clasz<UnmodifiableLocationList> clasz = Clasz.get(UnmodifiableLocationList.class);

	/**
	 * Keyed by first index, last index and length, so different arrays can share a key; getCached
	 * checks the references before reusing an entry.
	 */
	private static final Cache<TripleKey<Integer, Integer, Integer>, UnmodifiableLocationList> CACHE = new Cache<TripleKey<Integer, Integer, Integer>, UnmodifiableLocationList>();
	/**
	 * Per-instance membership bit sets for contains, keyed by identityKey and built only for lists
	 * of ten or more locations whose indexes leave gaps.
	 */
	private static final IdentityCache<long[]> BIT_SETS = new IdentityCache<long[]>();
	private static final IdentityCache<long[]> VISIBILITY_CHANGE_TIMES = new IdentityCache<long[]>();

	/**
	 * The caches below are keyed by compound keys that start with the instance's identityKey, so
	 * entries from different lists never collide even when their arrays are equal.
	 */
	private static final Cache<Key, Locations> VISIBLE_LOCATIONS_CACHE = new Cache<Key, Locations>();
	private static final Cache<Key, Geometry> POINTS_GEOMETRY_CACHE = new Cache<Key, Geometry>();
	private static final Cache<Key, PolygonsGeometry> POLYGONS_GEOMETRY_CACHE = new Cache<Key, PolygonsGeometry>();
	private static final Cache<Key, LinesGeometry> LINES_GEOMETRY_CACHE = new Cache<Key, LinesGeometry>();
	private static final Cache<Key, Locations> RETAIN_ALL_CACHE = new Cache<Key, Locations>();

	/**
	 * Run-length repeats, interned value ids and change times per attribute key; the fast
	 * text-attribute filter in fastAnyModifierAddTo reads the first two together.
	 */
	private static final Cache<Key, byte[]> ATTRIBUTE_REPEATS_CACHE = new Cache<Key, byte[]>();
	private static final Cache<Key, int[]> ATTRIBUTE_VALUE_INT_IDS_CACHE = new Cache<Key, int[]>();
	private static final Cache<Key, long[]> ATTRIBUTE_CHANGE_TIMES_CACHE = new Cache<Key, long[]>();

	/**
	 * Reuses a cached list only when it holds exactly the same Location references in the same
	 * order. For example, [a,b,c] and [a,x,c] share a key because their ends and length match, so
	 * asking for the second evicts and replaces the first. Needs a non-empty array.
	 */
	static UnmodifiableLocationList getCached(final Location[] locations) {
		TripleKey<Integer, Integer, Integer> key = new TripleKey<Integer, Integer, Integer>(
				locations[0].getIndex(), locations[locations.length - 1].getIndex(), locations.length);
		UnmodifiableLocationList list = CACHE.get(key);
		if (list != null && ObjectArrayUtils.referencesEquals(list.array, locations)) return list;
		if (list != null) CACHE.remove(key);
		list = new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
		CACHE.cache(key, list, key.getMemorySize() + list.getMemorySize());
		return list;
	}

	@Deprecated
	private HashMap<String, Location> map = null;

	/**
	 * Drawn once per instance; it is the only part of each cache key that ties an entry to this
	 * list.
	 */
	private final long identityKey = IdentityKey.next();
	private final int minIndex, maxIndex;
	private final Location[] array;
	private final AttributeDef chainageAttribute;
	/**
	 * Modifier dependence comes from the attached constraint, time dependence from the locations,
	 * except in the private constructor.
	 */
	private final boolean timeDependent, modifierDependent;
	private final Constraint<Location> timeOrModifierDependentConstraint;
	/**
	 * Points to this when built from an already sorted array; otherwise filled lazily by
	 * getSorted.
	 */
	private Locations sorted;
	/**
	 * Zero is reserved for "not computed", which is why hashCode maps a real zero hash to one.
	 */
	private transient int cachedHashCode = 0; // 0 means not yet computed
	private final boolean polygonAvailableForEveryLocation;
	private final boolean lineAvailableForEveryLocation;

	/**
	 * Copies precomputed index bounds, hash and availability flags instead of rescanning the
	 * array. It calls isModifierDependent on the constraint, so the constraint must not be null,
	 * and it marks the list time dependent regardless of its locations.
	 */
	private UnmodifiableLocationList(final int minIndex,
									 final int maxIndex,
									 final Location[] array,
									 final Constraint<Location> timeOrModifierDependentConstraint,
									 final AttributeDef chainageAttribute,
									 final Locations sorted,
									 final int cachedHashCode,
									 final boolean polygonAvailableForEveryLocation,
									 final boolean lineAvailableForEveryLocation) {
		this.minIndex = minIndex;
		this.maxIndex = maxIndex;
		this.array = array;
		this.timeOrModifierDependentConstraint = timeOrModifierDependentConstraint;
		this.chainageAttribute = chainageAttribute;
		this.sorted = sorted;
		this.cachedHashCode = cachedHashCode;
		this.polygonAvailableForEveryLocation = polygonAvailableForEveryLocation;
		this.lineAvailableForEveryLocation = lineAvailableForEveryLocation;
		this.timeDependent = true;
		this.modifierDependent = timeOrModifierDependentConstraint.isModifierDependent();
	}

	UnmodifiableLocationList(final Location[] array,
			final boolean sorted,
			final Constraint<Location> timeOrModifierDependentConstraint,
			final AttributeDef chainageAttribute) {
		Location[] locations = array;
		// Rejects a null array, null elements and the Location.NONE placeholder; the assertion
		// allows a single-location list only when a constraint is attached.
		Arguments.require.notNull(locations).notContainsNull(locations).notContainsReference(Location.NONE, locations);
		assert locations.length > 1 || timeOrModifierDependentConstraint != null;
		this.array = array;

		// The index bounds drive contains, the bit set size and the dense-range shortcut in
		// addTo(Period, long[]).
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (Location location : locations) {
			int i = location.getIndex();
			min = Math.min(min, i);
			max = Math.max(max, i);
		}
		this.minIndex = min;
		this.maxIndex = max;

		this.polygonAvailableForEveryLocation = Location.isPolygonAvailableForEveryLocation(locations);
		this.lineAvailableForEveryLocation = Location.isLineAvailableForEveryLocation(locations);
		this.timeOrModifierDependentConstraint = timeOrModifierDependentConstraint;
		this.timeDependent = LocationUtils.isTimeDependent(locations);
		this.modifierDependent = timeOrModifierDependentConstraint != null && timeOrModifierDependentConstraint.isModifierDependent();
		this.chainageAttribute = chainageAttribute;
		// A true flag records the list as its own sorted form, so getSorted returns it without
		// copying.
		this.sorted = sorted ? this : null;
	}

	@Override
	@Deprecated
	public Location get(final String id) {
		return getMap().get(id);
	}

	/**
	 * Built on first use and then kept in the field. The capacity of ceil(length / 0.75) keeps the
	 * default 0.75 load factor from forcing a rehash; for example 30 locations give a capacity of
	 * 40. When ids repeat, the later location wins.
	 */
	@Deprecated
	private HashMap<String,Location> getMap() {
		HashMap<String,Location> cachedMap = map;
		if (cachedMap != null) return cachedMap;
		final Location[] locationArray = array;
		final HashMap<String,Location> newMap = new HashMap<String,Location>(MathUtils.ceil(locationArray.length / 0.75));
		for (Location location : array) newMap.put(location.getId(), location);
		map = newMap;
		return newMap;
	}

	@Override
	public Location get(final int i) {
		return array[i];
	}

	@Override
	public Location getFirst() {
		// Returns null for an empty array instead of throwing.
		return array.length == 0 ? null : get(0);
	}

	@Override
	public int size() {
		return array.length;
	}

	/**
	 * Matches by index, not by reference. Indexes outside minIndex..maxIndex fail at once. When
	 * the span equals the length and indexes are distinct, every index in the span is present, so
	 * the answer is true. Below ten elements a reference scan is cheaper than a bit set.
	 */
	@Override
	public boolean contains(final Location location) {
		int i = location.getIndex();
		int min = minIndex;
		if (i < min) return false;
		int max = maxIndex;
		if (i > max) return false;
		if (max - min + 1 == array.length) return true;
		final Location[] array = this.array;
		if (array.length < 10) return ObjectArrayUtils.containsReference(array, location);
		long[] bits = BIT_SETS.get(identityKey);
		// The plain get avoids the computeIfAbsent call on the common hit; the lookup is by
		// identityKey, so each list gets its own bits.
		if (bits == null) bits = BIT_SETS.computeIfAbsent(identityKey, UnmodifiableLocationList::computeBitSet, this, MemorySizeUtils::sizeOf);
		// Example: with minIndex 100, a location with index 165 tests bit 65, which is bit 1 of
		// word 1.
		return BinaryUtils.isBitSet(bits, location.getIndex() - min);
	}

	private long[] computeBitSet() {
		// One long per 64 indexes of the span; a span of 0..130 gives (130 >> 6) + 1 = 3 words.
		long[] bits = Clasz.longs.newArray(((maxIndex - minIndex) >> 6) + 1);
		for (Location location : array) {
			int i = location.getIndex() - minIndex;
			// Java masks a long shift distance to its low six bits, so 1L << i sets bit i % 64 in
			// word i >> 6.
			bits[i >> 6] |= 1L << i;
		}
		return bits;
	}

	@Override
	public int indexOf(final Location location) {
		// Tries identity first because it is cheap and usual; the index-based contains check then
		// rules out absent locations before the slower equals scan.
		int indexOfReference = ObjectArrayUtils.indexOfReference(array, location);
		if (indexOfReference != -1) return indexOfReference;
		if (!contains(location)) return -1;
		return ObjectArrayUtils.indexOf(array, location);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null) return false;
		// Comparing cached hash codes first rejects most unequal lists before the
		// element-by-element comparison.
		if (hashCode() != other.hashCode()) return false;
		if (getClass() != other.getClass()) return false;
		return equals((UnmodifiableLocationList) other);
	}

	public boolean equals(UnmodifiableLocationList other) {
		if (this == other) return true;
		if (other == null) return false;
		if (hashCode() != other.hashCode()) return false;
		// Constraints are compared by reference, so lists with equal arrays but different
		// constraint instances are unequal.
		if (timeOrModifierDependentConstraint != other.timeOrModifierDependentConstraint) return false;
		return Arrays.equals(array, other.array);
	}

	@Override
	public int hashCode() {
		int cachedHashCode = this.cachedHashCode;
		if (cachedHashCode != 0) return cachedHashCode;
		cachedHashCode = Arrays.hashCode(array);
		if (cachedHashCode == 0) cachedHashCode = 1;
		this.cachedHashCode = cachedHashCode;
		return cachedHashCode;
	}

	@Override
	public Locations retainAll(final Locations locations) {
		// A one-element argument is answered by a single contains check and returns the argument
		// itself or Location.NONE, without touching the cache.
		if (this == locations) return locations;
		if (locations.size() == 1) {
			if (contains(locations.get(0))) return locations;
			return Location.NONE;
		}
		// Cached per pair of identity keys, so the same two lists intersect only once while the
		// entry lives.
		return RETAIN_ALL_CACHE.computeIfAbsent(new IdentityCompoundKey(identityKey, locations.getIdentityKey()),
				key -> computeRetainAll(locations), MemorySizeUtils::sizeOf, MemorySizeProvider::getMemorySize);
	}

	/**
	 * Keeps this list's order and returns this when nothing was removed, so callers can detect "no
	 * change" by reference.
	 */
	private Locations computeRetainAll(final Locations locations) {
		List<Location> list = new ArrayList<Location>(Math.min(locations.size(), array.length));
		for (Location location : array) if (locations.contains(location)) list.add(location);
		if (list.size() == array.length) return this;
		return LocationUtils.asList(list);
	}

	/**
	 * Same filtering as computeRetainAll but uncached, since a plain Set has no identity key.
	 */
	@Override
	public Locations retainAll(final Set<Location> hashSet) {
		List<Location> list = new ArrayList<Location>(Math.min(hashSet.size(), array.length));
		for (Location location : array) if (hashSet.contains(location)) list.add(location);
		if (list.size() == array.length) return this;
		return LocationUtils.asList(list);
	}

	@Override
	public Geometry getPointsGeometry(final long time) {
		// Modifier-dependent lists bypass the cache and recompute on every call.
		if (modifierDependent) return computePointGeometry(time);
		// Snapping the time with floorTime against the visibility change times lets every time
		// that maps to the same value share one cached geometry.
		long timeIndex = LocationUtils.floorTime(getVisibilityChangeTimes(), time);
		return POINTS_GEOMETRY_CACHE.computeIfAbsent(new IdentityCompoundKey(identityKey, timeIndex),
				location -> location.computePointGeometry(timeIndex), this, MemorySizeUtils::sizeOf, MemorySizeProvider::getMemorySize);
	}

	@Override
	public Geometry getPointsGeometry(final long time, final AttributeDef x, final AttributeDef y) {
		Arguments.require.notNull(x).notNull(y);
		long timeIndex = LocationUtils.floorTime(getVisibilityChangeTimes(), time);
		Function<UnmodifiableLocationList, Geometry, RuntimeException> computeGeometry;
		// The NONE/NONE case builds the same geometry as the one-argument overload, which is why
		// both can share POINTS_GEOMETRY_CACHE entries.
		if (x == AttributeDef.NONE && y == AttributeDef.NONE) computeGeometry = location -> location.computePointGeometry(timeIndex);
		else computeGeometry = location -> location.computePointGeometry(timeIndex, x, y);
		// Geometry built from attribute coordinates is never cached, because the cache key holds
		// no attribute.
		if (modifierDependent || x != AttributeDef.NONE || y != AttributeDef.NONE) return computeGeometry.apply(this);
		return POINTS_GEOMETRY_CACHE.computeIfAbsent(new IdentityCompoundKey(identityKey, timeIndex), computeGeometry, this,
				MemorySizeUtils::sizeOf, MemorySizeProvider::getMemorySize);
	}

	private Geometry computePointGeometry(final long time) {
		// Counts first so the arrays fit exactly; the loop applies the same visibility and
		// constraint tests as countVisible, so it fills every slot.
		final int length = countVisible(time);
		if (length == 0) return EmptyGeometry.INSTANCE;
		GeoPoint[] locations = new GeoPoint[length];
		String[] ids = Clasz.strings.newArray(length);
		double[] chainage = chainageAttribute == AttributeDef.NONE ? null : new double[length];
		Location[] array = this.array;
		GeoDatum sharedDatum = LocationUtils.getSharedGeoDatum(array, time);
		int i = 0;
		final Constraint constraint = timeOrModifierDependentConstraint;
		for (Location location : array) {
			if (!location.getVisibilityPeriod().contains(time)) continue;
			if (constraint != null && !constraint.isValid(location, time)) continue;
			GeoPoint geoPoint = location.getGeoPoint(time);
			// Without a datum shared by all visible points, each point is converted to WGS 1984 so
			// the geometry has one datum.
			locations[i] = sharedDatum == null ? GeoPointUtils.ensureGeoDatum(geoPoint, GeoDatum.WGS_1984) : geoPoint;
			ids[i] = location.getId();
			if (chainage != null) chainage[i] = location.getAttributes(time).getNumber(TaskRunDescriptor.NONE, chainageAttribute);
			i++;
		}
		// A chainage attribute turns the result into a profile with one chainage value per point;
		// otherwise a points geometry is built and may be turned into a smaller form.
		return chainage == null
				? new PointsGeometry(locations, ids).tryConvertToSmallPointsGeometry()
				: new ProfileGeometry(chainage, locations, ids);
	}

	private Geometry computePointGeometry(final long time, final AttributeDef x, final AttributeDef y) {
		final int length = countVisible(time);
		String[] ids = Clasz.strings.newArray(length);
		double[] chainage = chainageAttribute == AttributeDef.NONE ? null : new double[length];
		double[] xArray = new double[length];
		double[] yArray = new double[length];
		double[] zArray = new double[length];
		Location[] array = this.array;
		GeoDatum sharedDatum = LocationUtils.getSharedGeoDatum(array, time);
		int i = 0;
		final Constraint constraint = timeOrModifierDependentConstraint;
		for (Location location : array) {
			if (!location.getVisibilityPeriod().contains(time)) continue;
			if (constraint != null && !constraint.isValid(location, time)) continue;
			GeoPoint geoPoint = location.getGeoPoint(time);
			assert geoPoint != null;
			zArray[i] = geoPoint.getZ();

			// A NaN attribute value, or NONE, falls back to the point's own coordinate; for
			// example a missing x attribute keeps geoPoint.getX().
			double xValue = x == AttributeDef.NONE ? Double.NaN : location.getAttributes(time).getNumber(TaskRunDescriptor.NONE, x);
			double yValue = y == AttributeDef.NONE ? Double.NaN : location.getAttributes(time).getNumber(TaskRunDescriptor.NONE, y);

			xValue = Double.isNaN(xValue) ? geoPoint.getX() : xValue;
			yValue = Double.isNaN(yValue) ? geoPoint.getY() : yValue;
			// Without a shared datum, the point is rebuilt in its own datum with the chosen x and
			// y, and longitude and latitude are stored, which is why the arrays are labelled WGS
			// 1984 below.
			if (sharedDatum == null) {
				geoPoint = xValue == geoPoint.getX() && yValue == geoPoint.getY() ? geoPoint : geoPoint.getGeoDatum().createXYZ(xValue, yValue, geoPoint.getZ());
				xValue = geoPoint.getLongitude();
				yValue = geoPoint.getLatitude();
			}
			xArray[i] = xValue;
			yArray[i] = yValue;
			ids[i] = location.getId();
			if (chainage != null) chainage[i] = location.getAttributes(time).getNumber(TaskRunDescriptor.NONE, chainageAttribute);
			i++;
		}
		if (sharedDatum == null) sharedDatum = GeoDatum.WGS_1984;
		if (chainage == null) return new PointsGeometry(sharedDatum, xArray, yArray, zArray, ids).tryConvertToSmallPointsGeometry();
		GeoPoint[] geoPoints = GeoPointUtils.createPoints(sharedDatum, xArray, yArray, zArray);
		return new ProfileGeometry(chainage, geoPoints, ids);
	}

	@Override
	public Geometry getPolygonsGeometry(final GeoDatum datum, final long time) {
		// The cache key includes the datum's identity key because the polygons are converted to
		// the requested datum.
		if (modifierDependent) return computePolygonsGeometry(datum, time);
		long timeIndex = LocationUtils.floorTime(getVisibilityChangeTimes(), time);
		return POLYGONS_GEOMETRY_CACHE.computeIfAbsent(new IdentityTripleKey(identityKey, timeIndex, datum.getIdentityKey()),
				() -> computePolygonsGeometry(datum, timeIndex), MemorySizeUtils::sizeOf, MemorySizeProvider::getMemorySize);
	}

	private PolygonsGeometry computePolygonsGeometry(final GeoDatum datum, final long time) {
		final int length = countVisible(time);
		GeoMultiPoint[] polygons = new GeoMultiPoint[length];
		double[] x = new double[length];
		double[] y = new double[length];
		double[] z = new double[length];
		String[] ids = Clasz.strings.newArray(length);
		double[] areas = new double[length];
		final EmptyGeoMultiPoint empty = EmptyGeoMultiPoint.getInstance(datum);
		int i = 0;
		boolean anyArea = false;
		final Constraint constraint = timeOrModifierDependentConstraint;
		for (Location location : array) {
			final GeoMultiPoint polygon = location.getPolygon(time);
			final GeoPoint geoPoint = GeoPointUtils.ensureGeoDatum(location.getGeoPoint(time), datum);
			if (!location.getVisibilityPeriod().contains(time)) continue;
			if (constraint != null && !constraint.isValid(location, time)) continue;
			// A location without a polygon gets the datum's empty multipoint and area zero, so the
			// arrays stay aligned with ids.
			if (polygon == null) {
				polygons[i] = empty;
				areas[i] = 0;
			} else {
				assert polygon.getGeoDatum() == GeoDatum.WGS_1984;
				polygons[i] = polygon.convert(datum);
				double area = location.getPolygonGeometry(time).getArea(0);
				areas[i] = area;
				if (!Double.isNaN(area)) anyArea = true;
			}
			// Anchor coordinates are NaN when the location has no point.
			if (geoPoint == null) {
				x[i] = Double.NaN;
				y[i] = Double.NaN;
				z[i] = Double.NaN;
			} else {
				x[i] = geoPoint.getX();
				y[i] = geoPoint.getY();
				z[i] = geoPoint.getZ();
			}
			ids[i] = location.getId();
			i++;
		}
		// Dropping the array tells PolygonsGeometry that no location has a known (non-NaN) area.
		if (!anyArea) areas = null; // no known area for any of the locations
		return new PolygonsGeometry(polygons, datum, x, y, z, Double.NaN, areas, ids);
	}

	@Override
	public Geometry getLinesGeometry(final long time) {
		// Returns null unless every location has a line.
		if (!lineAvailableForEveryLocation) return null;
		if (modifierDependent) return computeLinesGeometry(time);
		long timeIndex = LocationUtils.floorTime(getVisibilityChangeTimes(), time);
		return LINES_GEOMETRY_CACHE.computeIfAbsent(new IdentityCompoundKey(identityKey, timeIndex),
				() -> computeLinesGeometry(time), MemorySizeUtils::sizeOf, MemorySizeProvider::getMemorySize);
	}

	private LinesGeometry computeLinesGeometry(final long time) {
		final int length = countVisible(time);
		GeoMultiPoint[] lines = new GeoMultiPoint[length];
		GeoPoint[] anchors = new GeoPoint[length];
		String[] ids = Clasz.strings.newArray(length);
		int i = 0;
		final Constraint constraint = timeOrModifierDependentConstraint;
		for (Location location : array) {
			if (!location.getVisibilityPeriod().contains(time)) continue;
			if (constraint != null && !constraint.isValid(location, time)) continue;
			GeoMultiPoint line = location.getLine(time);
			assert line.getGeoDatum() == GeoDatum.WGS_1984;
			lines[i] = line;
			anchors[i] = GeoPointUtils.ensureGeoDatum(location.getGeoPoint(time), GeoDatum.WGS_1984);
			ids[i] = location.getId();
			i++;
		}
		return new LinesGeometry(lines, anchors, null, ids);
	}

	@Override
	public Location[] getPolygonlessLocations() {
		// Polygon presence is tested at Long.MAX_VALUE, the latest time.
		return Location.clasz.newArrayFromWhere(array, given -> given.getPolygon(Long.MAX_VALUE) == null);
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
		Locations sorted = this.sorted;
		if (sorted != null) return sorted;
		assert array.length > 1;
		Location[] copy = Location.clasz.copyOfArray(array);
		Arrays.sort(copy);
		Locations list = modifierDependent
				? new UnmodifiableLocationList(minIndex, maxIndex, copy, timeOrModifierDependentConstraint, chainageAttribute,
					this.sorted, 0, polygonAvailableForEveryLocation, lineAvailableForEveryLocation)
				: LocationUtils.asList(copy);
		this.sorted = list;
		return list;
	}

	@Override
	public Locations getSubSet(final Constraint<Location> constraint) {
		// The two fixed constraints short-circuit without any scanning.
		if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return this;
		if (constraint == Constraint.NEVER_VALID_CONSTRAINT) return Location.NONE;
		// A modifier-dependent constraint with no attribute change times is filtered now, and the
		// result keeps the constraint, combined with any existing one, so later time queries still
		// apply it.
		if (constraint.isModifierDependent() && getAttributeChangeTimes(constraint).length == 0) {
			Locations subset = getSubSetForAnyModifier(constraint);
			if (subset.isEmpty()) return Location.NONE;
			Constraint timeOrModifierDependent = timeOrModifierDependentConstraint == null
					? constraint : ConstraintUtils.createAllValidConstraint(new Constraints(new Constraint[]{constraint, timeOrModifierDependentConstraint}));
			return new UnmodifiableLocationList(Location.clasz.newArrayFrom(subset), false, timeOrModifierDependent, AttributeDef.NONE);
		}
		// When this list already has a constraint, the new one is combined with it over the same
		// array instead of filtering now.
		if (timeOrModifierDependentConstraint != null) {
			Constraint timeOrModifierDependent = ConstraintUtils.createAllValidConstraint(new Constraints(new Constraint[]{constraint, timeOrModifierDependentConstraint}));
			return new UnmodifiableLocationList(array, false, timeOrModifierDependent, AttributeDef.NONE);
		}
		// A time-dependent constraint cannot be applied once, so it is attached to the same array,
		// which lets the list reuse its index bounds and cached hash.
		if (getAttributeChangeTimes(constraint).length > 0) {
			return new UnmodifiableLocationList(minIndex, maxIndex, array, constraint, chainageAttribute, null,
					cachedHashCode, polygonAvailableForEveryLocation, lineAvailableForEveryLocation);
		}
		return getSubSetForAnyModifier(constraint);
	}

	private Locations getSubSetForAnyModifier(Constraint<Location> constraint) {
		// Option 1: try to shortcut
		Collection<Location> list = fastAnyModifierAddTo(null, constraint, Long.MAX_VALUE, true);
		if (list != null) return LocationUtils.asList(list);
		// Option 2: try the slow way
		Location[] subset = new Location[10];
		int subsetLength = 0;
		AttributeText[] attributeText = ConstraintUtils.getRequiredAttributeText(constraint);
		for (Location location : array) {
			if (location.containsAttributeTextValues(attributeText, Long.MAX_VALUE) && constraint.isValidForAnyModifier(location, Long.MAX_VALUE)) {
				subset = Location.clasz.ensureCapacity(subset, subsetLength + 1);
				subset[subsetLength++] = location;
			}
		}
		return LocationUtils.asList(subset, 0, subsetLength);
	}

	@Override
	public Locations getVisible(final Period period) {
		// Order matters: NEVER wins, modifier-dependent lists are recomputed uncached, and the
		// remaining cases return this when visibility cannot change.
		if (period == Period.NEVER) return Location.NONE;
		if (modifierDependent) return computeVisibleLocations(period);
		if (period == Period.ANY_TIME) return this;
		if (!timeDependent) return this;
		long[] changeTimes = getVisibilityChangeTimes();
		// Compared by reference with the shared empty array that the change-time helpers return
		// when nothing changes.
		if (changeTimes == Clasz.longs.emptyArray()) return this;
		// Normalizing the period to the change times lets periods that cover the same changes
		// share one cached result.
		Period p = LocationUtils.normalizePeriod(changeTimes, period.getStartTime(), period.getEndTime());
		return VISIBLE_LOCATIONS_CACHE.computeIfAbsent(
				new IdentityTripleKey(identityKey, p.getStartTime(), p.getEndTime()),
				() -> computeVisibleLocations(p), MemorySizeUtils::sizeOf, MemorySizeProvider::getMemorySize);
	}

	public AttributeDef getChainageAttribute() {
		return chainageAttribute;
	}

	private Locations computeVisibleLocations(Period period) {
		// Lists with a time-dependent (not modifier-dependent) constraint take the union over the
		// change times; the rest use a single overlap scan.
		return timeOrModifierDependentConstraint == null || modifierDependent ? createVisible(period) : createTimeDependentConstraintVisible(period);
	}

	private int countVisible(final long time) {
		// Without time or modifier dependence every location counts, so the scan is skipped.
		if (!timeDependent && !modifierDependent) return size();
		int result = 0;
		final Constraint constraint = timeOrModifierDependentConstraint;
		for (Location location : array) {
			if (!location.getVisibilityPeriod().contains(time)) continue;
			if (constraint != null && !constraint.isValid(location, time)) continue;
			result++;
		}
		return result;
	}

	private long[] getVisibilityChangeTimes() {
		return VISIBILITY_CHANGE_TIMES.computeIfAbsent(identityKey,
				UnmodifiableLocationList::computeVisibilityChangeTimes, this, MemorySizeUtils::sizeOf);
	}

	private long[] computeVisibilityChangeTimes() {
		// With a constraint, the constraint's change times are included with the visibility change
		// times.
		return timeOrModifierDependentConstraint == null
				? LocationUtils.getVisibilityChangeTimes(array)
				: LocationUtils.getChangeTimes(array, timeOrModifierDependentConstraint);
	}

	private Locations createTimeDependentConstraintVisible(Period period) {
		assert timeOrModifierDependentConstraint != null;

		long[] unionTimes = getVisibilityChangeTimes();
		assert unionTimes.length > 0;

		// A LinkedHashSet removes locations that are valid at several change times while keeping
		// the order of first appearance.
		Set<Location> set = new LinkedHashSet<Location>();
		// Each change time inside the period is evaluated on its own; the list constraint is
		// applied inside the fast path or slowAddTo.
		for (long time : unionTimes) if (period.contains(time)) {
			if (modifierDependent) {
				slowAddTo(Constraint.ALWAYS_VALID_CONSTRAINT, set, time, false);
				continue;
			}
			Collection<Location> list = fastAnyModifierAddTo(set, timeOrModifierDependentConstraint, time, false);
			if (list != null) continue;
			slowAddTo(Constraint.ALWAYS_VALID_CONSTRAINT, set, time, false);
		}
		return LocationUtils.asList(set);
	}

	private Locations createVisible(Period period) {
		final Location[] array = this.array;
		Location[] visible = null;
		int count = 0;
		for(int i = 0; i < array.length; i++) {
			Location l = array[i];

			if(!l.getVisibilityPeriod().isAnyTimeCommon(period)) continue;
			if(timeOrModifierDependentConstraint != null && !timeOrModifierDependentConstraint.isValid(l, Long.MAX_VALUE)) continue;

			// While nothing has been skipped, count equals i and no copy is needed. Example: for
			// [a,b,c,d] with b hidden, skipping b leaves count 1 at i = 2, so a copy holding [a]
			// is made, then c and d fill slots 1 and 2.
			if(count == i) {
				count++;
			} else {
				if(visible == null) {
					// Only copy the array once a location has been skipped
					visible = Location.clasz.copyOfArrayRange(array, 0, count, array.length);
				}
				visible[count++] = l;
			}
		}
		if (chainageAttribute != AttributeDef.NONE) return getVisibleChainageLocationsList(array, visible, count);
		// With no copy, a full count returns this and a shorter count means only trailing
		// locations were dropped, so a prefix of the original array is used.
		return visible != null
				? LocationUtils.asList(visible, 0, count)
				: count == array.length ? this : LocationUtils.asList(array, 0, count);
	}

	private Locations getVisibleChainageLocationsList(Location[] locations, Location[] visible, int count) {
		// Zero locations give Location.NONE and one gives the location itself; otherwise a new
		// list keeps the chainage attribute, so point geometries still build profiles.
		return visible != null && count == 0 ? Location.NONE :
				visible != null && count == 1 ? visible[0] :
				visible != null ? new UnmodifiableLocationList(Location.clasz.copyOfArrayRange(visible, 0, count), false, null, chainageAttribute) :
				count == locations.length ? this :
				count == 0 ? Location.NONE : count == 1 ? locations[0] :
				new UnmodifiableLocationList(Location.clasz.copyOfArrayRange(locations, 0, count), false, null, chainageAttribute);
	}

	@Override
	public void addTo(final Collection<Location> collection, final Constraint<Location> constraint) {
		// Without any constraint every location is added in array order.
		if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT && timeOrModifierDependentConstraint == null) {
			Collections.addAll(collection, array);
			return;
		}
		// Constraints whose attributes change over time have no single answer here, so they are
		// refused.
		if (getAttributeChangeTimes(constraint).length > 0) throw new IllegalStateException("Not allowed for time dependent constraint locations");
		if (!modifierDependent && fastAnyModifierAddTo(collection, constraint, Long.MAX_VALUE, true) != null) return;
		slowAddTo(constraint, collection, Long.MAX_VALUE, true);
	}

	@Override
	public void addTo(final Period period, final long[] bits) {
		// A dense, time-independent, unconstrained list sets its whole index range at once;
		// otherwise each location adds its own bits, after the list constraint is checked at the
		// period start.
		final int size = maxIndex - minIndex + 1;
		if(!timeDependent && size == array.length && timeOrModifierDependentConstraint == null) {
			BinaryUtils.setBits(bits, minIndex, size);
		} else {
			for(final Location loc : array) {
				if (timeOrModifierDependentConstraint != null && !timeOrModifierDependentConstraint.isValid(loc, period.getStartTime())) continue;
				loc.addTo(period, bits);
			}
		}
	}

	@Override
	public boolean isTimeDependent() {
		return timeDependent;
	}

	@Override
	public long getMemorySize() {
		// Counts the map and array shallowly, and the sorted list only when it is a separate
		// object, so a self-sorted list is not counted twice.
		long size = clasz.getShallowMemorySize();
		size += MemorySizeUtils.getShallowSizeOf(map);
		size += MemorySizeUtils.getShallowSizeOf(array);
		if (this != sorted) size += MemorySizeUtils.sizeOf(sorted);
		return size;
	}

	@Override
	public String toString() {
		// At most five ids are shown, with "..." appended when more exist.
		String[] ids = new String[Math.min(5, array.length)];
		for (int i = 0; i < ids.length; i++) ids[i] = array[i].getId();
		return ids.length != array.length ? TextUtils.join(ids, ',') + "..." : TextUtils.join(ids, ',');
	}

	private Collection<Location> fastAnyModifierAddTo(final Collection<Location> collection,
													  final Constraint<Location> constraint,
													  final long time,
													  final boolean checkTimeVisibility) {
		// Applies only to constraints built purely on text attributes and to lists of more than
		// ten locations; a null return tells callers to use the slow path.
		if (!Constraints.isOnlyAttributeBased(constraint) || Constraints.getCommonAttributeType(constraint) != AttributeDef.Type.TEXT || array.length <= 10) return null;

		Collection<Location> result = collection != null ? collection : new ArrayList<Location>(10);
		final Location[] locations = array;
		final AttributeText[] attributeText = ConstraintUtils.getRequiredAttributeText(constraint);

		final AttributesKey attributesKey = AttributesKey.create(constraint, time);
		final byte[] repeats = getAttributeValueRepeats(attributesKey);
		final int[] intIds = getAttributeValueIntIds(attributesKey);
		// Two bits per value id, for ids from -1 (no text) up to the maximum: bit (id + 1) * 2 is
		// "valid" and the next bit is "evaluated". For a maximum id of 3 that is 10 bits.
		long[] evaluatedNotValid = BinaryUtils.createBitSet((IntArrayUtils.max(intIds) + 2) * 2, null);

		// i walks intIds, k walks repeats, l walks locations, and repeats2 holds what is left of
		// the current run: positive n means n locations share one id, negative -n means n
		// locations with one id each.
		int i = 0, k = 0, l = 0, repeats2 = 0;
		while (l < locations.length) {
			if (repeats2 == 0) repeats2 = repeats[k++];
			assert repeats2 != 0;
			final int intId = intIds[i++];
			// A value already found invalid skips a whole positive run at once, or one location of
			// a negative run.
			if (isEvaluatedNotValid(evaluatedNotValid, intId)) {
				if (repeats2 > 0) {
					l += repeats2;
					repeats2 = 0;
				} else {
					l++;
					repeats2++;
				}
				continue;
			}
			final Location location = locations[l++];
			assert location != null;
			// On a valid positive run the remaining run locations are added without testing,
			// because they share the value id; each is still checked for visibility when asked.
			if (isValidForAnyModifier(location, intId, evaluatedNotValid, constraint, time, attributeText)) {
				if (!checkTimeVisibility || location.getVisibilityPeriod().contains(time)) result.add(location);
				if (repeats2 > 0) {
					l = addLocations(result, time, checkTimeVisibility, locations, l, repeats2);
					repeats2 = 0;
				} else {
					repeats2++;
				}
			} else {
				// The first location of the run was already consumed, so only repeats2 - 1 more
				// are skipped.
				if (repeats2 > 0) {
					l += repeats2 - 1;
					repeats2 = 0;
				} else {
					repeats2++;
				}
			}
		}
		assert k == repeats.length;
		assert i == intIds.length;
		return result;
	}

	/**
	 * Adds the repeats - 1 locations after the one already handled and returns the index just past
	 * the run.
	 */
	private static int addLocations(final Collection<Location> result, final long time, final boolean checkTimeVisibility, final Location[] locations, int l, int repeats) {
		for (int k = 1; k < repeats; k++) {
			Location next = locations[l++];
			if (!checkTimeVisibility || next.getVisibilityPeriod().contains(time)) result.add(next);
		}
		return l;
	}

	// true when the value id has already been evaluated and was found not valid
	private static boolean isEvaluatedNotValid(long[] bits, int intValueId) {
		// Both bits sit in the same long because valueBitIndex is even, so its partner bit never
		// crosses a word boundary.
		int valueBitIndex = (intValueId + 1) * 2;
		int m = valueBitIndex + 1;
		long evaluatedBits = bits[valueBitIndex >> 6];
		return (evaluatedBits & (1L << m)) != 0 && (evaluatedBits & (1L << valueBitIndex)) == 0;
	}

	private static boolean isValidForAnyModifier(final Location location,
												 final int intValueId,
												 final long[] evaluatedNotValid,
												 final Constraint<Location> constraint,
												 final long time,
												 final AttributeText[] attributeText) {
		int validBitIndex = (intValueId + 1) * 2;
		int evaluatedBitIndex = validBitIndex + 1;
		// A cached answer is returned for ids already evaluated; otherwise the location is tested
		// once and both bits are recorded.
		if (BinaryUtils.isBitSet(evaluatedNotValid, evaluatedBitIndex)) return BinaryUtils.isBitSet(evaluatedNotValid, validBitIndex);
		BinaryUtils.setBit(evaluatedNotValid, evaluatedBitIndex);
		boolean result = location.containsAttributeTextValues(attributeText, time) && constraint.isValidForAnyModifier(location, time);
		if (result) BinaryUtils.setBit(evaluatedNotValid, validBitIndex);
		return result;
	}

	private void slowAddTo(final Constraint<Location> constraint,
						   final Collection<Location> collection,
						   final long time,
						   final boolean checkTimeVisibility) {
		for (Location location : array) {
			if (!checkTimeVisibility || location.getVisibilityPeriod().contains(time)) {
				if (constraint.isValid(location, time)) {
					// The list's own constraint is checked again unless it is the same object as
					// the one just tested.
					if (timeOrModifierDependentConstraint == null || timeOrModifierDependentConstraint == constraint || timeOrModifierDependentConstraint.isValid(location, time)) collection.add(location);
				}
			}
		}
	}

	private byte[] getAttributeValueRepeats(AttributesKey attributesKey) {
		return ATTRIBUTE_REPEATS_CACHE.computeIfAbsent(attributesKey.toIdentityKey(identityKey),
				() -> computeAttributeRepeats(attributesKey), MemorySizeUtils::sizeOf, MemorySizeUtils::sizeOf);
	}

	private byte[] computeAttributeRepeats(AttributesKey attributesKey) {
		// Sized for the worst case and trimmed at the end. Sameness is reference equality between
		// the arrays getText returns. Example: texts A,A,B,C encode as [2,-1,-1]: one id covers
		// locations 0 and 1, then B and C get one id each.
		byte[] repeats = new byte[array.length];
		int runLength = 0;
		int k = 0;
		String[] prvAttributes = array[k].getText(TaskRunDescriptor.NONE, attributesKey, Clasz.strings.emptyArray());
		for(int i = 1; i < array.length; i++) {
			String[] crtAttributes = array[i].getText(TaskRunDescriptor.NONE, attributesKey, prvAttributes);
			boolean sameAttributes = crtAttributes == prvAttributes;
			if (runLength <= 0 && sameAttributes) {
				// A pending negative run is closed before a positive run starts.
				if (runLength < 0) repeats[k++] = (byte) runLength;
				runLength = 1;
				prvAttributes = crtAttributes;
			} else if (runLength == 0) {
				runLength = -1;
				prvAttributes = crtAttributes;
			} else {
				if (runLength > 0) runLength++;
				else runLength--;
				// Runs are capped to the byte range: a negative run is flushed at -128 and a
				// positive run at 127 or when the text changes.
				if (runLength == -128) {
					repeats[k++] = -128;
					runLength = 0;
				}
				if (runLength == 127 || runLength > 0 && !sameAttributes) {
					repeats[k++] = (byte) runLength;
					runLength = 0;
				}
				prvAttributes = crtAttributes;
			}
		}
		if (runLength != 0) repeats[k++] = (byte) runLength;
		// The trailing -1 covers the last location, which the loop's run counting leaves out; the
		// assertion checks that the absolute values sum to the array length.
		repeats[k++] = -1;
		byte[] result = ByteArrayUtils.resize(repeats, k);
		assert absSum(result) == array.length;
		return result;
	}

	private long[] getAttributeChangeTimes(final Constraint<Location> constraint) {
		// A list whose locations never change returns the shared empty array without touching the
		// cache.
		if (!timeDependent) return Clasz.longs.emptyArray();
		// The key is built at Long.MIN_VALUE so one entry serves every time for this constraint.
		Key key = AttributesKey.create(constraint, Long.MIN_VALUE).toIdentityKey(identityKey);
		return ATTRIBUTE_CHANGE_TIMES_CACHE.computeIfAbsent(key,
				() -> computeAttributeChangeTimes(constraint), MemorySizeUtils::sizeOf, MemorySizeUtils::sizeOf);
	}

	private long[] computeAttributeChangeTimes(Constraint<Location> constraint) {
		return LocationUtils.isTimeDependent(array, constraint)
				? LocationUtils.getChangeTimes(array, constraint)
				: Clasz.longs.emptyArray();
	}

	private static int absSum(byte[] bytes) {
		int result = 0;
		for (byte c : bytes) result += Math.abs(c);
		return result;
	}

	private int[] getAttributeValueIntIds(final AttributesKey attributesKey) {
		return ATTRIBUTE_VALUE_INT_IDS_CACHE.computeIfAbsent(attributesKey.toIdentityKey(identityKey),
				() -> computeAttributeValueIntIds(attributesKey), MemorySizeUtils::sizeOf, MemorySizeUtils::sizeOf);
	}

	private int[] computeAttributeValueIntIds(final AttributesKey attributesKey) {
		byte[] repeats = getAttributeValueRepeats(attributesKey);
		assert repeats != null;
		UniqueList list = new UniqueList();
		final Location[] locations = array;
		int locationIndex = 0, run = 0, repeatIndex = 0;
		// One entry per id: a positive run byte needs one id and a negative byte -n needs n, which
		// getCompressedIntIdArrayLength adds up.
		int[] result = new int[getCompressedIntIdArrayLength(repeats)];
		for (int i = 0; i < result.length; i++) {
			if (run == 0) run = repeats[repeatIndex++];
			assert run != 0;
			String[] text = locations[locationIndex].getText(TaskRunDescriptor.NONE, attributesKey, Clasz.strings.emptyArray());
			// Null text maps to -1; other texts are interned, so equal texts share an id from 0
			// upward.
			result[i] = text == null ? -1 : list.internIndexOf(ArrayKey.asKey(text));
			if (run > 0) {
				locationIndex += run;
				run = 0;
			} else {
				locationIndex++;
				run++;
			}
		}
		assert locations.length == locationIndex;
		assert repeats.length == repeatIndex;
		return result;
	}

	private static int getCompressedIntIdArrayLength(byte[] repeats) {
		int result = 0;
		// Sums one per positive byte and n per negative byte -n; for [2,-1,-1] that is 3.
		for (byte c : repeats) if (c < 0) result += -c;
		else result++;
		return result;
	}

	public Constraint<Location> getTimeOrModifierDependentConstraint() {
		return timeOrModifierDependentConstraint;
	}

	@Override
	public <E extends Throwable> int count(final Predicate<? super Location, E> predicate) throws E {
		// Tests every location in array order and counts the matches; a null predicate is refused
		// first.
		Arguments.require.notNull(predicate);
		int result = 0;
		for (Location location : array) if (predicate.test(location)) result++;
		return result;
	}

	@Override
	public long getIdentityKey() {
		return identityKey;
	}
}

/*
 * Static helpers for working with lists of Location objects, plus the loading pipeline that builds
 * a region's RegionLocations from configuration. The list builders share one convention: an empty
 * result is Location.NONE, a single location is returned as itself (a Location also serves as a
 * one-element Locations), and longer results are wrapped in UnmodifiableLocationList. create
 * drives loading in a fixed order: locations XML files, then location set files (shape dBase, CSV
 * or database tables), then the external locations table, then parent/child wiring, freezing,
 * shape memory accounting and the persistent id check. The loaders share one EntrySet of locations
 * and one map from child Location to parent id. removeNeverValidForConstraint must keep that map
 * in step whenever locations are re-indexed. The remaining helpers gather change and visibility
 * times, sum memory sizes, or filter and deduplicate by location index.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.fews.castor.DatabaseChoice;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.LocationSetCsvFileComplexType;
import nl.ixvodex.fews.castor.LocationSetDatabaseTableComplexType;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.castor.LocationSetTableSequence1;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.castor.LocationsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.tables.external.LocationsTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DoubleRange;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.LineGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public final class LocationUtils {
	@SuppressWarnings("UnusedDeclaration")
	private static final Logger log = LogManager.getLogger();
	private static final ConcurrentHashMap<AttributeDef, Comparator<Location>> ATTRIBUTE_COMPARATORS = new ConcurrentHashMap<AttributeDef, Comparator<Location>>();
	
	private LocationUtils() {
	}

	/**
	 * Lists are passed to the List overload. Any other collection is copied into a new array and
	 * wrapped as an unsorted list with no constraint, after the empty and single-element
	 * shortcuts.
	 */
	public static Locations asList(Collection<Location> locations) {
		if (locations instanceof List) {
			// The cast makes the compiler pick the List overload, which reads the single element
			// with get(0) instead of an iterator.
			return asList((List<Location>) locations);
		}
		int n = locations.size();
		if (n == 0) {
			return Location.NONE;
		}
		if (n == 1) {
			return locations.iterator().next();
		}
		return new UnmodifiableLocationList(Location.clasz.newArrayFrom(locations),
				false, null, AttributeDef.NONE);
	}

	/**
	 * Concatenates the inputs in iteration order and keeps only the first occurrence of each
	 * location. For example, merging [A, B] and [B, C] yields [A, B, C]. Any input that is a
	 * LocationSet with a time-dependent constraint causes an IllegalArgumentException. Duplicates
	 * are found by reference while at most 10 locations have been collected; after that an IntSet
	 * of location indices is used.
	 */
	public static Locations merge(Collection<Locations> locations) {
		int n = locations.size();
		if (n == 0) {
			return Location.NONE;
		}
		// A single input is returned unchanged. It skips the time-dependent constraint check and
		// is not deduplicated.
		if (n == 1) {
			return locations.iterator().next();
		}
		// The IntSet is built only once the result grows past 10 entries, so small merges never
		// allocate it.
		IntSet set = null;
		Location[] result = Location.clasz.emptyArray();
		int resultSize = 0;
		for (Locations locs : locations) {
			if (locs instanceof LocationSet && ((LocationSet) locs).hasTimeDependentConstraint()) {
				throw new IllegalArgumentException("((LocationSet) locations).hasTimeDependentConstraint()");
			}
			// Holds the result length reached before this input. Any resize then makes room for
			// everything collected so far plus all of this input, so each input causes at most one
			// resize.
			int size = resultSize;
			int sn = locs.size();
			for (int i = 0; i < sn; i++) {
				Location location = locs.get(i);
				if (resultSize > 0) {
					// Short results use a linear reference scan. The first time the result has
					// more than 10 entries, the index set is filled from everything already
					// collected. From then on every candidate passes through set.add, whose false
					// return marks a duplicate, so the set always stays complete.
					if (resultSize <= 10) {
						int index = ObjectArrayUtils.indexOfReference(result, 0, resultSize, location);
						if (index != -1) {
							continue;
						}
					}
					else {
						if (set == null) {
							set = toIndexSet(result, 0, resultSize);
						}
						boolean added = set.add(location.getIndex());
						if (!added) {
							continue;
						}
					}
				}
				// result starts as an empty array, so the first location always triggers this
				// resize.
				if (resultSize >= result.length) {
					result = Location.clasz.resizeArray(result, size + locs.size());
				}
				result[resultSize++] = location;
			}
		}

		// The range overload applies the empty and single-element shortcuts and copies only the
		// used part of the array.
		return asList(result, 0, resultSize);
	}

	/**
	 * Concatenates both lists with no deduplication. The array is sized exactly to the sum of both
	 * sizes, so asList sees the correct length. Two empty inputs give Location.NONE, and a total
	 * of one gives that location itself.
	 */
	public static Locations join(Locations locations1, Locations locations2) {
		Location[] result = Location.clasz.newArray(locations1.size() + locations2.size());
		int resultIndex = 0;
		int n = locations1.size();
		for (int i = 0; i < n; i++) {
			Location location = locations1.get(i);
			result[resultIndex++] = location;
		}
		n = locations2.size();
		for (int i = 0; i < n; i++) {
			Location location = locations2.get(i);
			result[resultIndex++] = location;
		}
		return asList(result);
	}

	/**
	 * Sorts a fresh array with the comparator when one is given. The list is marked sorted only in
	 * that case. With zero or one location the comparator is never used.
	 */
	public static Locations asList(Collection<Location> locations, Comparator<Location> comparator) {
		int n = locations.size();
		if (n == 0) {
			return Location.NONE;
		}
		if (n == 1) {
			return locations.iterator().next();
		}
		Location[] array = Location.clasz.newArrayFrom(locations);
		if (comparator != null) {
			Arrays.sort(array, comparator);
		}
		return new UnmodifiableLocationList(array, comparator != null, null, AttributeDef.NONE);
	}

	/**
	 * The same empty and single-element shortcuts as the Collection overload. Larger lists are
	 * copied into a new array before wrapping.
	 */
	public static Locations asList(List<Location> locations) {
		int n = locations.size();
		if (n == 0) {
			return Location.NONE;
		}
		if (n == 1) {
			return locations.get(0);
		}
		return new UnmodifiableLocationList(Location.clasz.newArrayFrom(locations),
				false, null, AttributeDef.NONE);
	}

	/**
	 * The same shortcuts for an UnmodifiableList source. Longer lists are copied into a fresh
	 * array.
	 */
	public static Locations asList(UnmodifiableList<Location> list) {
		int n = list.size();
		if (n == 0) {
			return Location.NONE;
		}
		if (n == 1) {
			return list.get(0);
		}
		return new UnmodifiableLocationList(Location.clasz.newArrayFrom(list), false, null, AttributeDef.NONE);
	}

	/**
	 * With more than one element, the caller's array itself is handed to UnmodifiableLocationList,
	 * and its entries are not checked for null. Only the single-element case rejects a null with
	 * IllegalArgumentException.
	 */
	public static Locations asList(Location... locations) {
		int n = locations.length;
		if (n > 1) {
			return new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
		}
		if (n == 0) {
			return Location.NONE;
		}
		Location location = locations[0];
		if (location == null) {
			throw new IllegalArgumentException("locations[0] == null");
		}
		return location;
	}

	/**
	 * Same rules as asList(Location...), except that lists of two or more come from
	 * UnmodifiableLocationList.getCached instead of a new instance.
	 */
	public static Locations getCachedList(Location... locations) {
		int n = locations.length;
		if (n > 1) {
			return UnmodifiableLocationList.getCached(locations);
		}
		if (n == 0) {
			return Location.NONE;
		}
		Location location = locations[0];
		if (location == null) {
			throw new IllegalArgumentException("locations[0] == null");
		}
		return location;
	}

	/**
	 * length is the number of elements starting at offset. Only when the range covers the whole
	 * array is the array passed as it is; any sub-range is first copied with copyOfArrayRange.
	 */
	public static Locations asList(Location[] locations, int offset, int length) {
		if (length == 0) {
			return Location.NONE;
		}
		if (length == 1) {
			return locations[offset];
		}
		if (offset == 0 && locations.length == length) {
			return new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
		}
		return new UnmodifiableLocationList(
				Location.clasz.copyOfArrayRange(locations, offset, length),
				false, null, AttributeDef.NONE);
	}

	/**
	 * A bare location is returned only when there is no constraint. With a constraint, even one
	 * location is wrapped, so the constraint stays attached to the returned list. The sorted flag
	 * is trusted as given and nothing is sorted here.
	 */
	public static Locations asList(Location[] locations, boolean sorted, Constraint<Location> constraint) {
		int n = locations.length;
		if (n == 0) {
			return Location.NONE;
		}
		if (n == 1 && constraint == null) {
			return locations[0];
		}
		return new UnmodifiableLocationList(locations, sorted, constraint, AttributeDef.NONE);
	}

	/**
	 * The caller's array is passed directly only for a whole-array range with no comparator.
	 * Sorting always works on a copy, so the caller's array keeps its order.
	 */
	public static Locations asList(Location[] locations, int offset, int length, Comparator<Location> comparator) {
		if (length == 0) {
			return Location.NONE;
		}
		if (length == 1) {
			return locations[offset];
		}
		if (offset == 0 && locations.length == length && comparator == null) {
			return new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
		}
		Location[] array = Location.clasz.copyOfArrayRange(locations, offset, length);
		if (comparator != null) {
			Arrays.sort(array, comparator);
		}
		return new UnmodifiableLocationList(array, comparator != null, null, AttributeDef.NONE);
	}

	/**
	 * Returns a sorted array of the instants inside period where any location changes. These are
	 * each change time plus the first instant after the visibility period ends. No hits yield an
	 * empty array.
	 */
	public static long[] getTimesInPeriod(final Locations locations, Period period) {
		TimeSet set = getTimes(locations, period, new TimeSet(16));
		if (set == null) {
			return Clasz.longs.emptyArray();
		}
		return set.toSortedArray();
	}

	/**
	 * For each location, adds every change time that lies in period, skipping Long.MIN_VALUE
	 * entries. It also adds end + 1 when the visibility end lies in period and is not
	 * Long.MAX_VALUE. Example: a visibility end of 1000 with period [0, 2000] adds 1001. The
	 * caller always passes a non-null set, which the end-time step relies on.
	 */
	private static TimeSet getTimes(Locations locations, Period period, TimeSet set) {
		for (int i = 0; i < locations.size(); i++) {
			Location location = locations.get(i);
			for (int t = 0; t < location.getTimeCount(); t++) {
				long time = location.getTime(t);
				if (time != Long.MIN_VALUE && period.contains(time)) {
					if (set == null) {
						set = new TimeSet(16);
					}
					set.add(time);
				}
			}
			long endTime = location.getVisibilityPeriod().getEndTime();
			if (period.contains(endTime) && endTime != Long.MAX_VALUE) {
				set.add(location.getVisibilityPeriod().getEndTime() + 1);
			}
		}
		return set;
	}

	public static boolean containsTemporary(Locations locations) {
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			if (location.isTemporary()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Locations without a sigma coordinate return NaN, and NaN < 0 is false, so they never count
	 * as negative.
	 */
	public static boolean containsNegativeSigma(Locations locations) {
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			double sigma = location.getLayerSigmaCoordinate();
			if (sigma < 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds nine CSV_EXPORT_* attribute definitions if they are missing, then fills them for every
	 * location under the given modifiers. Name and short name are left null when they are the same
	 * String reference as id and name respectively. Because this is a reference test, an equal but
	 * separate string is still written. Coordinates come from the geo point at Long.MAX_VALUE and
	 * are narrowed to float.
	 */
	public static void createCsvExportColumns(AttributeDefs attributeDefs, Locations locations, long modifiers) {
		AttributeDef idAttributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_ID", AttributeDef.Type.TEXT);
		AttributeDef parentIdAttributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_PARENT_ID", AttributeDef.Type.TEXT);
		AttributeDef nameAttributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_NAME", AttributeDef.Type.TEXT);
		AttributeDef shortNameAttributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_SHORT_NAME", AttributeDef.Type.TEXT);
		AttributeDef descriptionAttributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_DESCRIPTION", AttributeDef.Type.TEXT);
		AttributeDef tooltipAttributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_TOOLTIP", AttributeDef.Type.TEXT);
		AttributeDef xAttributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_X", AttributeDef.Type.NUMBER);
		AttributeDef yAttributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_Y", AttributeDef.Type.NUMBER);
		AttributeDef zAttributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_Z", AttributeDef.Type.NUMBER);

		int n = locations.size();
		for (int i = 0; i < n; i++) {
			Location location = locations.get(i);
			// The attributes are unfrozen here and frozen again at the end of the loop body. Every
			// initText and initNumber call must fall between the two.
			Attributes attributes = location.unfreezeAttributes(modifiers, attributeDefs);
			attributes.initText(idAttributeDef, 0, location.getId(), ConfigFile.NONE);
			attributes.initText(nameAttributeDef, 0,
					location.getName() == location.getId() ? null : location.getName(), ConfigFile.NONE);
			attributes.initText(descriptionAttributeDef, 0,
					TextUtils.trimToNull(location.getDescription()), ConfigFile.NONE);
			attributes.initText(shortNameAttributeDef, 0,
					location.getShortName() == location.getName() ? null : TextUtils.trimToNull(location.getShortName()),
					ConfigFile.NONE);
			// getParentLocation is expected to return Location.NONE rather than null for locations
			// without a parent (see initParentChildRelations). For those, the id of Location.NONE
			// is written.
			attributes.initText(parentIdAttributeDef, 0, location.getParentLocation().getId(), ConfigFile.NONE);
			attributes.initText(tooltipAttributeDef, 0,
					TextUtils.trimToNull(location.getToolTipText()), ConfigFile.NONE);
			GeoPoint point = location.getGeoPoint(Long.MAX_VALUE);
			attributes.initNumber(xAttributeDef, 0, (float) point.getX(), ConfigFile.NONE);
			attributes.initNumber(yAttributeDef, 0, (float) point.getY(), ConfigFile.NONE);
			attributes.initNumber(zAttributeDef, 0, (float) point.getZ(), ConfigFile.NONE);
			attributes.freeze();
		}
	}

	/**
	 * Returns true as soon as one location has a real parent. The assert documents that parents
	 * must already be initialised, so null is never expected.
	 */
	public static boolean containsAnyChildLocation(Locations locations) {
		int n = locations.size();
		for (int i = 0; i < n; i++) {
			Location location = locations.get(i);
			Location parentLocation = location.getParentLocation();
			assert parentLocation != null;
			if (parentLocation != Location.NONE) return true;
		}
		return false;
	}

	/**
	 * Sums getMemorySize over each location's attribute set at every one of its change times. One
	 * IdentityHashMap is passed to every call across the whole list, and it is never reset per
	 * location as in getPolygonsMemorySize.
	 */
	public static long getAttributesMemorySize(Locations locations) {
		IdentityHashMap map = new IdentityHashMap(1);
		long size = 0;
		int n = locations.size();
		for (int i = 0; i < n; i++) {
			Location location = locations.get(i);
			for (int t = 0, m = location.getTimeCount(); t < m; t++) {
				size += location.getAttributes(location.getTime(t)).getMemorySize(map);
			}
		}
		return size;
	}

	/**
	 * Adds the relation set's size once per change time, with no identity check. A relation set
	 * reused across several times is counted once for each of them.
	 */
	public static long getRelationsMemorySize(Locations locations) {
		long size = 0;
		int n = locations.size();
		for (int i = 0; i < n; i++) {
			Location location = locations.get(i);
			for (int t = 0, m = location.getTimeCount(); t < m; t++) {
				size += location.getRelatedLocations(location.getTime(t)).getMemorySize();
			}
		}
		return size;
	}

	/**
	 * The identity map is cleared for each location, so a polygon object repeated over one
	 * location's times is counted once. Example: three times sharing one polygon add its size
	 * once. A polygon shared by two different locations is still counted for each.
	 */
	public static long getPolygonsMemorySize(Locations locations) {
		long size = 0;
		IdentityHashMap<Geometry, Geometry> map = new IdentityHashMap<Geometry, Geometry>();
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			map.clear();
			for (int t = 0, m = location.getTimeCount(); t < m; t++) {
				Geometry polygon = location.getPolygonGeometry(location.getTime(t));
				if (polygon != null) {
					if (map.put(polygon, polygon) == null) {
						size += polygon.getMemorySize();
					}
				}
			}
		}
		return size;
	}

	/**
	 * Same per-location identity deduplication as getPolygonsMemorySize, applied to line
	 * geometries.
	 */
	public static long getLinesMemorySize(Locations locations) {
		long size = 0;
		IdentityHashMap<LineGeometry, LineGeometry> map = new IdentityHashMap<LineGeometry, LineGeometry>();
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			map.clear();
			for (int t = 0, m = location.getTimeCount(); t < m; t++) {
				LineGeometry line = location.getLineGeometry(location.getTime(t));
				if (line != null) {
					if (map.put(line, line) == null) {
						size += line.getMemorySize();
					}
				}
			}
		}
		return size;
	}

	/**
	 * Builds the region's locations. The order of steps matters: all sources are read first, then
	 * RegionLocations is built, then parents and children are wired, and only then is every
	 * location frozen. locationsTable may be null; attributeDefs, locationSetDir and
	 * tabularConfigFileInfos are not checked here.
	 */
	static RegionLocations create(
			AttributeDefs attributeDefs,
			ConfigFileSelection<RegionConfigType> regionFiles,
			MapLayerResources resources,
			LocationsTable locationsTable,
			Icons icons,
			AttributeModifiers attributeModifiers,
			File locationSetDir,
			TabularConfigFileInfos tabularConfigFileInfos) {
		Arguments.require
				.notNull(regionFiles)
				.notNull(resources)
				.notNull(icons)
				.notNull(attributeModifiers);

		EntrySet<Location> locations = new EntrySet<Location>();
		Map<Location, String> parentLocationMap = new HashMap<Location, String>();
		LocationRelations locationRelations = new LocationRelations();
		// Locations files are read before location sets. The external table is read last and is
		// used only when both left the set empty.
		parseLocationFiles(regionFiles, attributeDefs, locationRelations, attributeModifiers, locations, parentLocationMap);
		parseLocationSetFiles(regionFiles, resources, icons, attributeDefs, locationRelations, attributeModifiers,
				locationSetDir, locations, parentLocationMap, new HashSet<String>(), tabularConfigFileInfos);
		parseExternalLocationsTable(locationsTable, icons, attributeDefs, locationRelations, attributeModifiers, locations, parentLocationMap);
		// RegionLocations is built before parent wiring because parents are looked up by id
		// through it.
		RegionLocations regionLocations = new RegionLocations(locations, locationRelations);
		initParentChildRelations(regionLocations, parentLocationMap);

		// Each location is frozen with the complete entry set, after parents and children have
		// been set on every location.
		for (int i = 0, n = regionLocations.size(); i < n; i++) {
			Location location = regionLocations.get(i);
			location.freeze(locations);
		}
		correctMemorySizeShapes(regionLocations, resources);
		PersistentIds.checkUniquenessPersistentIds(regionLocations);
		return regionLocations;
	}

	/**
	 * Adds the memory of each distinct polygon and line multipoint to the resources' shared size.
	 * One identity map per location holds both kinds, so a shape object used at several times, or
	 * as both polygon and line, is added once for that location.
	 */
	private static void correctMemorySizeShapes(Locations locations, MapLayerResources resources) {
		IdentityHashMap<GeoMultiPoint, GeoMultiPoint> set = new IdentityHashMap<GeoMultiPoint, GeoMultiPoint>();
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			set.clear();
			for (int t = 0, m = location.getTimeCount(); t < m; t++) {
				long time = location.getTime(t);
				GeoMultiPoint polygon = location.getPolygon(time);
				if (polygon != null) {
					if (set.put(polygon, polygon) == null) {
						resources.incrementSharedMemorySize(polygon.getMemorySize());
					}
				}
				GeoMultiPoint line = location.getLine(time);
				if (line != null) {
					if (set.put(line, line) == null) {
						resources.incrementSharedMemorySize(line.getMemorySize());
					}
				}
			}
		}
	}

	/**
	 * Resolves the child-to-parent-id map into links. First it sets parents, defaulting to
	 * Location.NONE, then it reports circular chains. Next it assigns direct children to each
	 * parent, and finally it computes the all-level children. Each pass needs the one before it to
	 * have finished for every location.
	 */
	private static void initParentChildRelations(RegionLocations locations, Map<Location, String> parentLocationMap) {
		MultiHashMap<Location, Location> childLocationMap = new MultiHashMap<Location, Location>(locations.size());
		for (Map.Entry<Location, String> entry : parentLocationMap.entrySet()) {
			Location child = entry.getKey();
			// The lookup is by id, so an entry whose child id is absent from the region is
			// ignored.
			if (locations.get(child.getId()) == null) continue;
			String parentId = entry.getValue();
			Location parent = locations.get(parentId);
			// An unknown parent id is logged, and the child then receives Location.NONE in the
			// next loop.
			if (parent == null) {
				log.error("Config.Error: Parent location id not found " + parentId + " for " + child.getId() +
						'\n' + child.getConfigFile());
				continue;
			}
			childLocationMap.add(parent, child);
			child.initParentLocation(parent);
		}

		// After this loop every location has an initialised parent, either a real one or
		// Location.NONE.
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			if (!location.isParentLocationInitialised()) {
				location.initParentLocation(Location.NONE);
			}
		}

		// Circular parent chains are only logged; the parent links are left as they are.
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			if (!location.validateParentRecursion()) {
				log.error("Config.Error: Parent location circular reference detected for " + location.getId() +
						'\n' + location.getConfigFile());
			}
		}

		// A parent whose children fail the sigma rules gets no children at all. The children
		// themselves keep their parent link.
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location parent = locations.get(i);
			if (!childLocationMap.containsKey(parent)) {
				parent.initChildLocations(Location.NONE);
			} else {
				Location[] children = childLocationMap.toArray(parent, new Location[childLocationMap.size(parent)]);
				assert children.length > 0;
				if (!validateSigmaLayerCoordinate(children)) {
					parent.initChildLocations(Location.NONE);
				} else {
					parent.initChildLocations(asList(children));
				}
			}
		}
		// Runs in its own pass so that every location's direct children are already set before any
		// all-level list is built.
		for (int i = 0, n = locations.size(); i < n; i++) {
			locations.get(i).initAllLevelChildLocations();
		}
	}

	/**
	 * The checks apply only when there are two or more children and at least one has a sigma
	 * coordinate. In that case the parent must have none (NaN), every child must have one, and all
	 * values must differ. Example: sigmas 0.1, 0.5 and 0.5 sort to adjacent equal values and fail.
	 * The parent is read from the first child, which relies on parents being set earlier in
	 * initParentChildRelations.
	 */
	private static boolean validateSigmaLayerCoordinate(Location[] children) {
		if (children.length <= 1) {
			return true;
		}
		if (!containsSigma(children)) {
			return true;
		}
		Location parent = children[0].getParentLocation();
		if (!Double.isNaN(parent.getLayerSigmaCoordinate())) {
			log.error("Config.Error: When child locations have a layer sigma coordinate " +
					"the parent location should not have a sigma layer coordinate " + parent);
			return false;
		}


		for (Location child : children) {
			if (Double.isNaN(child.getLayerSigmaCoordinate())) {
				log.error("Config.Error: Sigma coordinate missing for one child " + child + " for parent " + parent);
				return false;
			}
		}
		// Sorting a copy keeps the children array in its configured order for initChildLocations.
		Location[] copy = new Location[children.length];
		ObjectArrayUtils.copy(children, copy);
		Arrays.sort(copy, Comparator.comparingDouble(Location::getLayerSigmaCoordinate));

		// duplicates are adjacent in the sorted copy
		double previous = copy[0].getLayerSigmaCoordinate();
		for (int i = 1; i < copy.length; i++) {
			Location child = copy[i];
			double sigmaCoordinate = child.getLayerSigmaCoordinate();
			if (sigmaCoordinate == previous) {
				log.error("Config.Error: All child locations should have a different sigma " + child.getId() + " for parent " + parent.getId());
				return false;
			}
			previous = sigmaCoordinate;
		}
		return true;
	}

	private static boolean containsSigma(Location[] children) {
		for (Location child : children) {
			if (!Double.isNaN(child.getLayerSigmaCoordinate())) return true;
		}
		return false;
	}




	/**
	 * Runs only when a table is configured and no other source produced locations. The builder
	 * callback gives each new location the current entry count as its index, then appends it to
	 * the shared entry set. Any exception is logged, and locations appended before the failure
	 * remain.
	 */
	private static void parseExternalLocationsTable(LocationsTable locationsTable, Icons icons,
													final AttributeDefs attributeDefs,
													final LocationRelations locationRelations,
													final AttributeModifiers attributeModifiers,
													final EntrySet<Location> locations, final Map<Location, String> parentLocationMap) {
		if (!locations.isEmpty()) return; // Read external locations from table only if no locations specified in regionConfig
		if (locationsTable == null) return;

		if (log.isInfoEnabled()) {
			log.info("Use locations from external table");
		}
		try {
			locationsTable.readAll(parentLocationMap, icons, attributeModifiers, attributeDefs, locationRelations,
					new Location.Builder(builder -> {
						Location location = new Location(builder, false, locations.size(), false);
						locations.extend(location);
						return location;
					}));
		} catch (Exception e) {
			log.error("Config.Error: Can not read external locations table " + locationsTable, e);
		}
	}

	private static void parseLocationFiles(
			ConfigFileSelection<RegionConfigType> regionFiles,
			AttributeDefs attributeDefs,
			LocationRelations locationRelations,
			AttributeModifiers attributeModifiers,
			EntrySet<Location> locations,
			Map<Location, String> parentLocationMap) {
		// Every file of type LOCATIONS in the selection is parsed into the same entry set and
		// parent map.
		for (ConfigFile configFile : regionFiles.getAll(RegionConfigType.LOCATIONS)) {
			parseLocationFile(configFile, attributeDefs, locationRelations, attributeModifiers, locations, parentLocationMap);
		}
	}

	/**
	 * A file that fails to unmarshal, or has an invalid time zone, is skipped entirely; the time
	 * zone defaults to GMT. Within a valid file each location is handled on its own. A duplicate
	 * id is reported as listed twice in one file or listed in two files, depending on which file
	 * holds the existing entry. Any other failure skips only that location.
	 */
	private static void parseLocationFile(ConfigFile configFile, AttributeDefs attributeDefs,
			LocationRelations locationRelations, AttributeModifiers attributeModifiers, EntrySet<Location> locations,
			Map<Location, String> parentLocationMap) {
		LocationsComplexType locationsXml;
		try {
			locationsXml = configFile.unmarshal(LocationsComplexType.class);
		} catch (Exception e) {
			log.error("Config.Error:" + e.getMessage(), e);
			return;
		}
		GeoDatum geoDatum = GeoDatum.get(locationsXml.getGeoDatum());
		assert geoDatum != null;
		TimeZone timeZone;
		try {
			timeZone = CastorUtils.createTimeZoneFromCastor(locationsXml.getTimeZone(), TimeZoneUtils.GMT);
		} catch (ValidationException e) {
			log.error("Config.Error:" + e.getMessage(), e);
			return;
		}
		for (int i = 0, n = locationsXml.getLocationCount(); i < n; i++) {
			LocationComplexType xml = locationsXml.getLocation(i);
			try {
				// The entry count before adding serves as the new location's index. A null result
				// adds nothing.
				Location location = Location.getLocationFromCastor(attributeDefs, locationRelations, xml, geoDatum,
						configFile, timeZone, parentLocationMap, attributeModifiers, locations.size());
				if (location != null) {
					locations.extend(location);
				}
			} catch (DuplicateException e) {
				Location duplicate = (Location) e.getExistingValue();
				if (duplicate.getConfigFile() == configFile) {
					log.error("Config.Error: location id " + duplicate.getId() + " listed twice in\n" + configFile);
				} else {
					log.error("Config.Error: location id " + duplicate.getId() + " listed in two files \n" +
							configFile + '\n' + duplicate.getConfigFile());
				}

			} catch (Exception e) {
				log.error("Config.Error: location id " + xml.getId() + " " + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
			}
		}
	}

	/**
	 * databaseKeys and locationIdSequence are created once here and shared by every location set
	 * file. A database recorded as unreachable is therefore not tried again for later files.
	 */
	private static void parseLocationSetFiles(
			ConfigFileSelection<RegionConfigType> regionFiles,
			MapLayerResources resources,
			Icons icons,
			AttributeDefs attributeDefs,
			LocationRelations locationRelations,
			AttributeModifiers attributeModifiers,
			File locationSetDir,
			EntrySet<Location> locations,
			Map<Location, String> parentLocationMap,
			Set<String> locationSetIds, TabularConfigFileInfos tabularConfigFileInfos) {
		ConfigFile[] configFiles = regionFiles.getAll(RegionConfigType.LOCATION_SETS);
		Set<String> databaseKeys = new HashSet<String>();
		ObjectCounter<CompoundKey<String, String>> locationIdSequence = new ObjectCounter<CompoundKey<String, String>>(1);
		for (ConfigFile configFile : configFiles) {
			parseLocationSetFile(configFile, resources, icons, attributeDefs, locationRelations, attributeModifiers,
					locationSetDir, locations, parentLocationMap, locationIdSequence, locationSetIds, databaseKeys, tabularConfigFileInfos);
		}
	}

	/**
	 * Unmarshal failure skips the file. Each location set dispatches every choice item to the
	 * shape, CSV or database table parser. The "yyyy" GMT date format and the file's PersistentIds
	 * are shared by all sets in the file, and checkAllUsed runs after every set has been read.
	 */
	private static void parseLocationSetFile(ConfigFile configFile, MapLayerResources resources, Icons icons,
											 AttributeDefs attributeDefs, LocationRelations locationRelations,
											 AttributeModifiers attributeModifiers, File mapLayerDir,
											 EntrySet<Location> locations, Map<Location, String> parentLocationMap,
											 ObjectCounter<CompoundKey<String, String>> locationIdSequence, Set<String> locationSetIds, Set<String> databaseKeys, TabularConfigFileInfos tabularConfigFileInfos) {
		LocationSetsComplexType locationSetsXml;
		try {
			locationSetsXml = configFile.unmarshal(LocationSetsComplexType.class);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return;
		}
		FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy", TimeZoneUtils.GMT, Locale.US, null);
		PersistentIds ids = PersistentIds.parsePersistentIdsCsvFiles(configFile,
				locationSetsXml.getPersistentIdsCsvFilesGroup(), resources.getMapLayerFiles());
		for (int i = 0, n = locationSetsXml.getLocationSetCount();	i < n; i++) {
			LocationSetComplexType locationSetXml = locationSetsXml.getLocationSet(i);
			if (!locationSetIds.add(locationSetXml.getId())) {
				continue;
			}
			int tableIndex = 0;
			for (int ii = 0, nn = locationSetXml.getLocationSetComplexTypeChoiceCount(); ii < nn; ii++) {
				LocationSetComplexTypeChoiceItem choiceItem =
						locationSetXml.getLocationSetComplexTypeChoice(ii).getLocationSetComplexTypeChoiceItem();
				LocationSetShapeFileComplexType esriShapeFile = choiceItem.getEsriShapeFile();
				LocationSetCsvFileComplexType csvFile = choiceItem.getCsvFile();
				LocationSetDatabaseTableComplexType table = choiceItem.getTable();
				if (esriShapeFile != null) {
					parseDBaseFile(resources, icons, attributeDefs, locationRelations, attributeModifiers, configFile,
							locations, parentLocationMap, ids, locationIdSequence, locationSetXml, esriShapeFile, dateFormat, tabularConfigFileInfos);
				} else if (csvFile != null) {
					parseCsvFile(resources, icons, attributeDefs, locationRelations, attributeModifiers, configFile,
							locations, parentLocationMap, ids, locationIdSequence, locationSetXml, csvFile, dateFormat, tabularConfigFileInfos);
				} else if (table != null) {
					parseDatabaseTable(icons, attributeDefs, locationRelations, attributeModifiers, configFile,
							locations, parentLocationMap, ids, locationIdSequence, locationSetXml, tableIndex, table,
							mapLayerDir, databaseKeys, dateFormat, tabularConfigFileInfos);
					// Each database table uses one index for itself plus one for each attribute
					// table, which start at tableIndex + 1. Example: a first table with two
					// attribute tables uses 0, 1 and 2, so the next table starts at 3. These
					// numbers go into cache file names in parseDatabaseTable.
					tableIndex += 1 + table.getAttributesTableCount();
				}
			}
		}
		ids.checkAllUsed();
	}

	/**
	 * Finds the dBase file beside the shape file, first with .dbf and then with .dbz, and gives up
	 * if neither exists or no GeoDatum is found. Location rows are read with the pre-resource
	 * constraint. Attribute files are then applied to the locations just added, and finally the
	 * post-resource constraint removes any that are never valid. Any exception is logged with the
	 * set id and both files.
	 */
	private static void parseDBaseFile(MapLayerResources resources, Icons icons,
			AttributeDefs attributeDefs, LocationRelations locationRelations, AttributeModifiers attributeModifiers,
			ConfigFile configFile, EntrySet<Location> locations, Map<Location, String> parentLocationMap,
			PersistentIds ids, ObjectCounter<CompoundKey<String, String>> locationIdSequence,
			LocationSetComplexType locationSetXml, LocationSetShapeFileComplexType esriShapeFile,
			FastDateFormat dateFormat, TabularConfigFileInfos tabularConfigFileInfos) {

		ConfigFileSelection mapLayerFiles = resources.getMapLayerFiles();
		String path = FileUtils.getPathWithoutExt(esriShapeFile.getFile());
		ConfigFile dBaseFile = resources.getMapLayerFiles().get(path + ".dbf");
		if (dBaseFile == null) {
			dBaseFile = mapLayerFiles.get(path + ".dbz");
		}
		if (dBaseFile == null) {
			log.error("Config.Error:Can not find " + path + ".dbf");
			return;
		}
		GeoDatum geoDatum = LocationsResourceParser.getGeoDatum(esriShapeFile, mapLayerFiles, configFile);
		if (geoDatum == null) return;

		TimeZone timeZone = parseTimeZone(configFile, locationSetXml, esriShapeFile.getLocationSetTableSequence1());
		AttributedShapesResource shapesResource = resources.getShapesResource(esriShapeFile.getFile(), geoDatum,
				Charset.forName(esriShapeFile.getCharset().toString()), timeZone,
				configFile);

		try (DBaseFileReader reader = dBaseFile.createDBaseFileReader(Charset.forName(esriShapeFile.getCharset().toString()), timeZone)) {
			LocationsResourceParser locationsResourceParser = new LocationsResourceParser(
					esriShapeFile.getLocationSetTableSequence1(), esriShapeFile.getLocationSetTableXYSequence(),
					esriShapeFile.getLocationSetTableSequence2(), icons, configFile, dBaseFile,
					locationSetXml.getId(), geoDatum,
					LocationAttributesResourceParser.hasAttributeFileLocationsRelations(esriShapeFile), attributeDefs,
					locationRelations, dateFormat);

			Constraint<Location> preResourceConstraint = getPreResourceConstraint(attributeDefs, locationRelations, configFile,
					locationSetXml, esriShapeFile.getAttributeFileCount());

			List<Location> addedLocations = new ArrayList<Location>();

			locationsResourceParser.parse(reader, shapesResource, preResourceConstraint, parentLocationMap, ids,
					locationIdSequence, attributeModifiers, locations, addedLocations);

			LocationAttributesResourceParser.parseAttributeFiles(attributeDefs, locationRelations, esriShapeFile, mapLayerFiles, locations,
					addedLocations, configFile, locationSetXml.getId(), locationsResourceParser.getAttributeIds(),
					timeZone, locationsResourceParser.getDateFormat(), tabularConfigFileInfos);

			Constraint<Location> postResourceConstraint = getPostResourceConstraint(attributeDefs, locationRelations,
					configFile, locationSetXml, esriShapeFile.getAttributeFileCount());
			removeNeverValidForConstraint(locations, addedLocations, postResourceConstraint, parentLocationMap);
		} catch (Exception e) {
			log.error("Config.Error:" + ExceptionUtils.getMessage(e) + " for location set " + locationSetXml.getId() + '\n' + dBaseFile + '\n' + configFile, e);
		}
	}

	/**
	 * Exactly one of the pre and post constraints is a real filter. With attribute files, the real
	 * constraint is applied only after they are parsed, so it sees their values. Without them, it
	 * is applied while the rows are read.
	 */
	private static Constraint<Location> getPreResourceConstraint(AttributeDefs attributeDefs,
			LocationRelations locationRelations, ConfigFile configFile, LocationSetComplexType locationSetXml,
			int attributeFileCount) {
		if (attributeFileCount > 0) {
			return Constraint.ALWAYS_VALID_CONSTRAINT;
		}
		return getResourceConstraint(attributeDefs, locationRelations, configFile, locationSetXml);
	}

	private static Constraint<Location> getPostResourceConstraint(AttributeDefs attributeDefs,
			LocationRelations locationRelations, ConfigFile configFile, LocationSetComplexType locationSetXml,
			int attributeFileCount) {
		if (attributeFileCount == 0) {
			return Constraint.ALWAYS_VALID_CONSTRAINT;
		}
		return getResourceConstraint(attributeDefs, locationRelations, configFile, locationSetXml);
	}

	/**
	 * Combines the set's configured constraints with an attribute-exists check on the chainage
	 * attribute when the set sorts by chainage. If the result involves any location relation, or
	 * depends on modifiers, ALWAYS_VALID_CONSTRAINT is returned instead, and no locations are
	 * removed while loading.
	 */
	private static Constraint<Location> getResourceConstraint(AttributeDefs attributeDefs,
			LocationRelations locationRelations, ConfigFile configFile, LocationSetComplexType locationSetXml) {
		Constraint<Location> constraint = ConstraintUtils.createAllValidConstraintFromCastor(
				attributeDefs, locationRelations, locationSetXml.getConstraints(),
				locationSetXml.getId(), RegionConfigType.LOCATIONS, configFile);
		AttributeDef chainageAttributeDef = LocationSet.getChainageAttributeDef(attributeDefs,
				locationSetXml.getSortingChoice(), locationSetXml.getId(), configFile);
		if (chainageAttributeDef != AttributeDef.NONE) {
			constraint = ConstraintUtils.createAllValidConstraint(new Constraints<Location>(new Constraint[]{
					constraint, ConstraintUtils.createAttributeExistsConstraint(LocationRelation.NONE, chainageAttributeDef)}));
		}
		if (containsRelation(constraint)) {
			return Constraint.ALWAYS_VALID_CONSTRAINT;
		}
		if (constraint.isModifierDependent()) {
			return Constraint.ALWAYS_VALID_CONSTRAINT;
		}
		return constraint;
	}

	/**
	 * Same pipeline as parseDBaseFile, but the data file is the configured name with a .csv
	 * extension, and no shapes resource is passed to the parser.
	 */
	private static void parseCsvFile(MapLayerResources resources, Icons icons,
			AttributeDefs attributeDefs, LocationRelations locationRelations, AttributeModifiers attributeModifiers,
			ConfigFile configFile, EntrySet<Location> locations, Map<Location, String> parentLocationMap,
			PersistentIds ids, ObjectCounter<CompoundKey<String, String>> locationIdSequence,
			LocationSetComplexType locationSetXml, LocationSetCsvFileComplexType csvFile,
			FastDateFormat dateFormat, TabularConfigFileInfos tabularConfigFileInfos) {
		ConfigFileSelection mapLayerFiles = resources.getMapLayerFiles();
		String path = FileUtils.getPathWithOtherExtension(csvFile.getFile(), "csv");
		ConfigFile csvDataFile = resources.getMapLayerFiles().get(path);
		if (csvDataFile == null) {
			log.error("Config.Error:Can not find " + path);
			return;
		}
		GeoDatum geoDatum = LocationsResourceParser.getGeoDatum(csvFile, mapLayerFiles, configFile);
		if (geoDatum == null) return;

		int nAdded = locations.size();

		TimeZone timeZone = parseTimeZone(configFile, locationSetXml, csvFile.getLocationSetTableSequence1());
		try (DBaseFileReader reader = csvDataFile.createDBaseFileReader(Charset.forName(csvFile.getCharset().toString()), timeZone)) {
			LocationsResourceParser locationsResourceParser = new LocationsResourceParser(
					csvFile.getLocationSetTableSequence1(), csvFile.getLocationSetTableXYSequence(),
					csvFile.getLocationSetTableSequence2(), icons, configFile, csvDataFile,
					locationSetXml.getId(), geoDatum,
					LocationAttributesResourceParser.hasAttributeFileLocationsRelations(csvFile), attributeDefs,
					locationRelations, dateFormat);

			Constraint<Location> preResourceConstraint = getPreResourceConstraint(attributeDefs, locationRelations, configFile,
					locationSetXml, csvFile.getAttributeFileCount());

			List<Location> addedLocations = new ArrayList<Location>();
			locationsResourceParser.parse(reader, null, preResourceConstraint, parentLocationMap, ids,
					locationIdSequence, attributeModifiers, locations, addedLocations);

			LocationAttributesResourceParser.parseAttributeFiles(attributeDefs, locationRelations, csvFile, mapLayerFiles, locations, addedLocations,
					configFile, locationSetXml.getId(), locationsResourceParser.getAttributeIds(),
					timeZone, locationsResourceParser.getDateFormat(), tabularConfigFileInfos);

			Constraint<Location> postResourceConstraint = getPostResourceConstraint(attributeDefs, locationRelations, configFile,
					locationSetXml, csvFile.getAttributeFileCount());
			removeNeverValidForConstraint(locations, addedLocations, postResourceConstraint, parentLocationMap);
		} catch (Exception e) {
			log.error("Config.Error:" + ExceptionUtils.getMessage(e) + " for location set " + locationSetXml.getId() + '\n' + csvDataFile + '\n' + configFile, e);
		}
	}

	/**
	 * Reads a database table through a local cache file named "<set id>.<tableIndex>.<table
	 * name>.dbz" in locationSetDir, with invalid file name characters replaced by '_'. Example:
	 * set "rivers", index 3, table "gauges" gives rivers.3.gauges.dbz. A file under the older name
	 * "<table name>.dbz" is renamed to the new name when the new one does not exist yet. The data
	 * source may be null, and a null reader ends the method.
	 */
	private static void parseDatabaseTable(Icons icons, AttributeDefs attributeDefs, LocationRelations locationRelations,
			AttributeModifiers attributeModifiers, ConfigFile configFile, EntrySet<Location> locations,
			Map<Location, String> parentLocationMap, PersistentIds ids,
			ObjectCounter<CompoundKey<String, String>> locationIdSequence,
			LocationSetComplexType locationSetXml,
			int tableIndex,
			LocationSetDatabaseTableComplexType table, File locationSetDir, Set<String> databaseKeys, FastDateFormat dateFormat, TabularConfigFileInfos tabularConfigFileInfos) {
		String[] columnNames;
		try {
			columnNames = LocationsTableAsDBase.getColumnNames(table);
		} catch (ParseException e) {
			log.error("Config.Error:" + e.getMessage() + '\n' + configFile);
			return;
		}

		TimeZone timeZone = parseTimeZone(configFile, locationSetXml, table.getLocationSetTableSequence1());
		File dbFile = new File(locationSetDir, FileUtils.replaceInvalidFileNameChars(locationSetXml.getId() +
				"." + tableIndex + "." + table.getName() + ".dbz", '_'));
		File oldDbFile = new File(locationSetDir, FileUtils.replaceInvalidFileNameChars(table.getName() + ".dbz", '_'));
		if (oldDbFile.exists() && ! dbFile.exists()) {
			oldDbFile.renameTo(dbFile);
		}

		// try-with-resources skips close for a null resource, so a null data source or reader is
		// allowed here.
		try (ExtendedDataSource dataSource = getDataSource(configFile, table, databaseKeys);
			 DBaseFileReader reader = LocationsTableAsDBase.getReader(dataSource, table.getName(), columnNames, timeZone, dbFile)) {
			if (reader == null) return;

			ConfigFile dbaseFile = new ConfigFile(dbFile, ConfigType.MAP_LAYER);
			LocationsResourceParser locationsResourceParser = new LocationsResourceParser(
					table.getLocationSetTableSequence1(), table.getLocationSetTableXYSequence(),
					table.getLocationSetTableSequence2(),
					icons, configFile, dbaseFile, locationSetXml.getId(), GeoDatum.get(table.getGeoDatum()),
					false, attributeDefs, locationRelations, dateFormat);

			Constraint<Location> preResourceConstraint = getPreResourceConstraint(attributeDefs, locationRelations, configFile, locationSetXml,
					table.getAttributesTableCount());

			List<Location> addedLocations = new ArrayList<Location>();
			locationsResourceParser.parse(reader, null, preResourceConstraint, parentLocationMap, ids,
					locationIdSequence, attributeModifiers, locations, addedLocations);

			// Attribute tables are numbered from tableIndex + 1, which matches the slots reserved
			// in parseLocationSetFile.
			LocationAttributesResourceParser.parseAttributeTables(attributeDefs, locationRelations, table, locations, addedLocations,
					configFile, locationSetXml.getId(), tableIndex + 1, locationsResourceParser.getAttributeIds(),
					timeZone, locationsResourceParser.getDateFormat(), locationSetDir, dataSource, tabularConfigFileInfos);

			Constraint<Location> postResourceConstraint = getPostResourceConstraint(attributeDefs, locationRelations, configFile, locationSetXml,
					table.getAttributesTableCount());
			removeNeverValidForConstraint(locations, addedLocations, postResourceConstraint, parentLocationMap);
		} catch (Exception e) {
			log.error("Config.Error:" + ExceptionUtils.getMessage(e) + '"' + locationSetXml.getId(), e);
		}
	}

	/**
	 * Returns null when the system property useBackupForLocationSetDatabases is "true", or when
	 * this database already failed earlier. Otherwise it creates a data source and tests the
	 * connection. On failure the database key is recorded in databaseKeys, a warning is logged,
	 * and null is returned, so later tables on the same database skip the attempt.
	 */
	private static ExtendedDataSource getDataSource(ConfigFile configFile, LocationSetDatabaseTableComplexType table,
													Set<String> databaseKeys) {
		if (System.getProperty("useBackupForLocationSetDatabases", "false").equalsIgnoreCase("true")) {
			return null;
		}
		// The isEmpty test avoids marshalling the database choice into a key when nothing has
		// failed yet.
		if (!databaseKeys.isEmpty() && databaseKeys.contains(getKey(table.getDatabaseChoice()))) {
			return null;
		}
		try {
			UrlUserPassword urlUserPassword = DataSourceCastorUtils.getDatabaseUrlUserPassword(
					table.getDatabaseChoice(), configFile.getShortUrl(), configFile.getShortUrl());
			ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource("FEWS", 1, false, false,
					null, null, (connection, sql) -> sql, null, configFile.getShortUrl(), urlUserPassword, false);
			dataSource.testConnection();
			return dataSource;
		} catch (Exception e) {
			databaseKeys.add(getKey(table.getDatabaseChoice()));
			log.warn("Can not connect to database " + e.getMessage());
			return null;
		}
	}

	/**
	 * The key is the database choice marshalled to XML text, so two choices with identical XML
	 * share a key. Marshalling errors are rethrown unchecked.
	 */
	private static String getKey(DatabaseChoice databaseChoice) {
		StringWriter writer = new StringWriter();
		try {
			databaseChoice.marshal(writer);
		} catch (MarshalException e) {
			throw new RuntimeException(e);
		} catch (ValidationException e) {
			throw new RuntimeException(e);
		}
		return writer.toString();
	}

	/**
	 * Uses the configured offset when one is present and GMT otherwise. An invalid offset is
	 * logged, and GMT is used instead.
	 */
	private static TimeZone parseTimeZone(ConfigFile configFile, LocationSetComplexType locationSetXml,
										  LocationSetTableSequence1 locationSetTableSequence1) {
		TimeZone timeZone;
		try {
			timeZone = locationSetTableSequence1.getTimeZoneOffset() != null ?
					CastorUtils.createTimeZoneFromCastor(null, locationSetTableSequence1.getTimeZoneOffset()) : TimeZoneUtils.GMT;
		} catch (ValidationException e) {
			log.error("Config.Error:Invalid time zone for " + locationSetXml.getId() + '\n' + configFile);
			timeZone = TimeZoneUtils.GMT;
		}
		return timeZone;
	}

	/**
	 * The first parameter is the shared entry set of all locations; the second is the list just
	 * added by one resource. Every just-added location is removed from the entry set. Invalid ones
	 * also lose their parent-map entry, and valid ones are re-added via newIndex at the current
	 * size. The parent id is moved to the new object, since the map is keyed by Location. Example:
	 * five earlier entries plus added indices 5, 6 and 7, with 6 invalid, are re-added as indices
	 * 5 and 6.
	 */
	private static void removeNeverValidForConstraint(EntrySet<Location> addedLocations,
			List<Location> locations, Constraint<Location> constraint, Map<Location, String> parentLocationMap) {
		// The identity test on ALWAYS_VALID_CONSTRAINT skips all removal and re-indexing when
		// there is no real filter.
		if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) {
			return;
		}
		List<Location> validLocations = new ArrayList<Location>();
		for (int j = 0, n = locations.size(); j < n; j++) {
			Location location = locations.get(j);
			addedLocations.remove(location);
			if (!location.isConstraintValidForAnyTimeOrAnyModifier(constraint)) {
				parentLocationMap.remove(location);
			} else {
				validLocations.add(location);
			}
		}
		for (int j = 0, n = validLocations.size(); j < n; j++) {
			Location location = validLocations.get(j);
			String value = parentLocationMap.remove(location);
			Location addedLocation = location.newIndex(addedLocations.size());
			addedLocations.add(addedLocation);
			if (value != null) {
				parentLocationMap.put(addedLocation, value);
			}
		}
	}

	/**
	 * Collects the distinct values of one attribute from each location, or from its related
	 * location under the given relation, using the given modifiers. The values are deduplicated by
	 * equals in a HashSet, so the array order is unspecified.
	 */
	public static Object[] getAttributeValues(Locations locations, LocationRelation locationRelation,
			AttributeDef attributeDef, long modifiers) {
		Set<Object> values = new HashSet<Object>();
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = getLocation(locations.get(i), locationRelation, modifiers);
			Attributes attributes = location.getAttributes(modifiers);
			for (int j = 0, m = attributes.getValueCount(attributeDef); j < m; j++) {
				values.add(AttributeUtils.getValue(attributes, attributeDef, j));
			}
		}
		return values.toArray();
	}

	/**
	 * LocationRelation.NONE means the location itself. A missing related location becomes
	 * Location.NONE, whose attributes are then read.
	 */
	private static Location getLocation(Location location, LocationRelation locationRelation, long modifiers) {
		if (locationRelation == LocationRelation.NONE) {
			return location;
		}
		Location relatedLocation = location.getRelatedLocations(modifiers).get(locationRelation);
		if (relatedLocation == null) relatedLocation = Location.NONE;
		return relatedLocation;
	}

	/**
	 * Counts the locations whose getBranch() is not null.
	 */
	public static int countBranches(Locations locations) {
		int count = 0;
		for (int i = 0, n = locations.size(); i < n; i++) {
			if (locations.get(i).getBranch() != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The cast requires locations to be an UnmodifiableList; any other Locations implementation
	 * throws ClassCastException.
	 */
	public static String[] toPersistentIds(Locations locations) {
		return Clasz.strings.newArrayFromMapped((UnmodifiableList<Location>) locations,
				location -> location.getPersistentId());
	}

	/**
	 * Ids are resolved in the given order. An id missing from the region maps to null, and a lone
	 * null makes asList throw IllegalArgumentException.
	 */
	public static Locations toLocations(final RegionLocations locations, Collection<String> ids) {
		if (ids.isEmpty()) {
			return Location.NONE;
		}
		return asList(Location.clasz.newArrayFromMapped(ids, id -> locations.get(id)));
	}

	/**
	 * Concatenates the related locations of each input location, with no deduplication. relation
	 * NONE returns the input unchanged. ensureCapacity grows the array before each batch is
	 * copied.
	 */
	public static Locations toRelatedLocations(Locations locations, LocationRelation relation, Period modifiers) {
		if (relation == LocationRelation.NONE) return locations;
		Location[] result = Location.clasz.newArray(locations.size());
		int count = 0;
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			Locations related = location.getRelatedLocations(relation, modifiers);
			result = Location.clasz.ensureCapacity(result, count, count + related.size());
			for (int j = 0, m = related.size(); j < m; j++) {
				Location relatedLocation = related.get(j);
				result[count++] = relatedLocation;
			}
		}
		return asList(result, 0, count);
	}

	/**
	 * With a relation, returns true only when a location and at least one of its related locations
	 * are both visible at some time in period.
	 */
	public static boolean containsVisible(Locations locations, LocationRelation locationRelation, Period period) {
		if (locationRelation == LocationRelation.NONE) {
			return containsVisible(locations, period);
		}
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			if (location.getVisibilityPeriod().isAnyTimeCommon(period)) {
				Locations relatedLocations = location.getRelatedLocations(locationRelation, period);
				for (int j = 0, m = relatedLocations.size(); j < m; j++) {
					Location relatedLocation = relatedLocations.get(j);
					if (relatedLocation.getVisibilityPeriod().isAnyTimeCommon(period)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean containsVisible(Locations locations, Period period) {
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			if (location.getVisibilityPeriod().isAnyTimeCommon(period)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the input locations first, in order, then appends each related location for every
	 * relation, skipping any index already present. Example: [A, B], where A relates to B and C,
	 * gives [A, B, C]. Duplicates within the input itself are kept, since that first loop ignores
	 * the result of set.add.
	 */
	public static Locations addRelatedLocations(Locations locations, LocationRelation[] relations, Period period) {
		if (relations.length == 0) return locations;
		Location[] result = Location.clasz.newArray(locations.size());
		IntSet set = new IntSet();
		int count = 0;
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			set.add(location.getIndex());
			result[count++] = location;
		}
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			for (LocationRelation relation : relations) {
				Locations related = location.getRelatedLocations(relation, period);
				result = Location.clasz.ensureCapacity(result, count, count + related.size());
				for (int j = 0, m = related.size(); j < m; j++) {
					Location relatedLocation = related.get(j);
					if (set.add(relatedLocation.getIndex())) {
						result[count++] = relatedLocation;
					}
				}
			}
		}
		return asList(result, 0, count);
	}

	/**
	 * Returns sorted instants at which the locations change, and an empty array if there are none.
	 * These include change times under the constraint, visibility start and end + 1 (unbounded
	 * ends excluded), and, for a relation, the first time plus every later time whose related
	 * location differs from the one at the first time. The set is created up front when a
	 * constraint is given, because findChangeTimes writes into it.
	 */
	public static long[] getRelationAndVisibilityTimes(Locations locations, LocationRelation relation,
			Constraint<Location> forecastAttributeConstraint) {
		TimeSet set = null;
		if (forecastAttributeConstraint != null) {
			set = new TimeSet(16);
		}
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			if (forecastAttributeConstraint != null) location.findChangeTimes(forecastAttributeConstraint, set);
			Period visibilityPeriod = location.getVisibilityPeriod();
			if (visibilityPeriod != Period.ANY_TIME) {
				if (set == null) set = new TimeSet(16);
				long startTime = visibilityPeriod.getStartTime();
				long endTime = visibilityPeriod.getEndTime();
				if (startTime != Long.MIN_VALUE) {
					set.add(startTime);
				}
				if (endTime != Long.MAX_VALUE) {
					set.add(endTime + 1);
				}
			}
			if (relation != LocationRelation.NONE) {
				long firstTime = location.getTime(0);
				if (firstTime != Long.MIN_VALUE) {
					if (set == null) set = new TimeSet(16);
					set.add(firstTime);
				}
				// get(relation) gives the single related location at the first time, and later
				// times are compared with it by reference.
				Location relatedLocations = location.getRelatedLocations(firstTime).get(relation);
				for (int t = 1, m = location.getTimeCount(); t < m; t++) {
					if (relatedLocations != location.getRelatedLocations(location.getTime(t)).get(relation)) {
						if (set == null) set = new TimeSet(16);
						set.add(location.getTime(t));
						Period visibilityPeriod1 = location.getVisibilityPeriod();
						long startTime = visibilityPeriod1.getStartTime();
						long endTime = visibilityPeriod1.getEndTime();
						if (startTime != Long.MIN_VALUE) {
							set.add(startTime);
						}
						if (endTime != Long.MAX_VALUE) {
							set.add(endTime + 1);
						}
					}
				}
			}
		}
		if (set == null) return Clasz.longs.emptyArray();
		return set.toSortedArray();
	}

	/**
	 * Returns the index of the latest time that is less than or equal to the given time, or 0 when
	 * the time precedes them all. timeEstimate is only passed on as a search hint. Example: times
	 * [10, 20, 30] and time 25 give insertion point 2, so 1 (time 20) is returned. Time 5 returns
	 * 0.
	 */
	static int bestIndexOfTime(long[] times, int fromIndex, int toIndex, long time, int timeEstimate) {
		int index = LongArrayUtils.binarySearch(times, fromIndex, toIndex, time, timeEstimate);
		if (index >= 0) return index;
		index = -(index + 1);
		if (index == 0) return 0;
		return index - 1;
	}

	/**
	 * NAME is compared by name alone. Other attributes are compared at the given time, with ties
	 * broken by name.
	 */
	public static int compare(Location location1, Location location2, AttributeDef attributeDef, long time) {
		if (attributeDef == AttributeDef.NAME) {
			return location1.getName().compareTo(location2.getName());
		}

		int c = AttributeUtils.compare(location1, location2, attributeDef, time);
		if (c != 0) return c;

		// if all attributes are the same compare by names to insure the order is consistent
		return location1.getName().compareTo(location2.getName());
	}

	/**
	 * The cast requires locations to be an UnmodifiableList. Each entry holds that location's
	 * attributes under the given modifiers.
	 */
	public static Attributes[] getAttributes(Locations locations, long modifiers) {
		return Attributes.clasz.newArrayFromMapped((UnmodifiableList<Location>) locations,
				location -> location.getAttributes(modifiers));
	}

	/**
	 * Like toLocations but without the empty shortcut. An empty id array still yields
	 * Location.NONE through asList.
	 */
	public static Locations get(final RegionLocations locations, String[] ids) {
		return asList(Location.clasz.newArrayFromMapped(ids, id -> locations.get(id)));
	}

	/**
	 * Spans every finite first and last time, widened by one instant so each boundary has a
	 * neighbour. Example: a single location with first and last time 200 gives start min(200, 199)
	 * = 199 and end max(201, 200) = 201. Times equal to Long.MIN_VALUE or Long.MAX_VALUE are
	 * ignored.
	 */
	public static Period getVisibilityChangesPeriod(Locations locations) {
		long startTime = Long.MAX_VALUE;
		long endTime = Long.MIN_VALUE;
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			if (location.getFirstTime() != Long.MIN_VALUE && location.getFirstTime() != Long.MAX_VALUE) {
				startTime = Math.min(startTime, location.getFirstTime());
				endTime = Math.max(endTime, location.getFirstTime() + 1);
			}
			if (location.getLastTime() != Long.MIN_VALUE && location.getLastTime() != Long.MAX_VALUE) {
				startTime = Math.min(startTime, location.getLastTime() - 1);
				endTime = Math.max(endTime, location.getLastTime());
			}
		}
		return Period.create(startTime, endTime);
	}

	/**
	 * Returns an empty array when every location is visible at any time. Otherwise it adds each
	 * location's visibility start and end + 1; an unbounded start is added as it is.
	 */
	public static long[] getVisibilityChangeTimes(Location[] locations) {
		if (!containsVisibilityPeriod(locations)) return Clasz.longs.emptyArray();

		TimeSet times = new TimeSet(16);
		for (Location location : locations) {
			Period visibilityPeriod = location.getVisibilityPeriod();
			times.add(visibilityPeriod.getStartTime());
			times.add(MathUtils.inc(visibilityPeriod.getEndTime(), 1));
		}
		return times.toSortedArray();
	}

	private static boolean containsVisibilityPeriod(Location[] locations) {
		for (Location location : locations) {
			if (location.getVisibilityPeriod() != Period.ANY_TIME) return true;
		}
		return false;
	}

	/**
	 * Merges each location's change times under the constraint into one sorted array without
	 * duplicates.
	 */
	public static long[] getChangeTimes(Location[] locations, Constraint<Location> forecastAttributeConstraint) {
		TimeSet times = new TimeSet(16);
		for (Location location : locations) {
			location.findChangeTimes(forecastAttributeConstraint, times);
		}
		return times.toSortedArray();
	}

	/**
	 * Widens [startTime, endTime] to the interval between change times that contains it. The start
	 * becomes the nearest change time at or before it, and the end becomes one instant before the
	 * next change time after it. Example: changes [100, 200, 300] with start 150 and end 250 give
	 * [100, 299]. No change times gives ANY_TIME, and equal start and end reuse one search.
	 */
	public static Period normalizePeriod(long[] modifierChangeTimes, long startTime, long endTime) {
		if (modifierChangeTimes.length == 0) return Period.ANY_TIME;

		int startIndex = Arrays.binarySearch(modifierChangeTimes, startTime);
		int endIndex = startTime == endTime ? startIndex : Arrays.binarySearch(modifierChangeTimes, endTime);
		return Period.create(
				floorTime(modifierChangeTimes, startIndex),
				ceilTime(modifierChangeTimes, endIndex));
	}

	/**
	 * Returns the nearest change time at or before time, Long.MIN_VALUE if time precedes them all,
	 * or Long.MIN_VALUE for an empty array.
	 */
	public static long floorTime(long[] modifierChangeTimes, long time) {
		if (modifierChangeTimes.length == 0) return Long.MIN_VALUE;
		return floorTime(modifierChangeTimes, Arrays.binarySearch(modifierChangeTimes, time));
	}

	/**
	 * Computes the same bounds as normalizePeriod and compares them with period without creating a
	 * Period. With no change times any period counts as equal.
	 */
	public static boolean normalizedPeriodEquals(long[] modifierChangeTimes, long startTime, long endTime, Period period) {
		if (modifierChangeTimes.length == 0) return true;

		int startIndex = Arrays.binarySearch(modifierChangeTimes, startTime);
		int endIndex = startTime == endTime ? startIndex : Arrays.binarySearch(modifierChangeTimes, endTime);
		return period.equals(
				floorTime(modifierChangeTimes, startIndex),
				ceilTime(modifierChangeTimes, endIndex));
	}

	/**
	 * index is a raw Arrays.binarySearch result. Example: for changes [100, 200] and time 150, the
	 * search returns -2, the insertion point is 1, and 100 is returned.
	 */
	private static long floorTime(long[] modifierChangeTimes, int index) {
		// a time does not need to match a change time but it should go to the earlier nearest estimate
		if (index >= 0) return modifierChangeTimes[index];

		index = -(index + 1); // back to positive insertion point
		if (index == 0) return Long.MIN_VALUE;
		return modifierChangeTimes[index - 1];
	}

	/**
	 * An exact match moves to the following change time, because the interval that starts at a
	 * change time ends just before the next one. Example: changes [100, 200, 300] and an exact hit
	 * on 200 give 299. Past the last change, or at a Long.MAX_VALUE change time, Long.MAX_VALUE is
	 * returned unchanged.
	 */
	private static long ceilTime(long[] modifierChangeTimes, int index) {
		// a time does not need to match a change time but it should go to the next nearest estimate
		if (index >= 0) {
			index++;
		} else {
			index = -(index + 1); // back to positive insertion point
		}
		if (index >= modifierChangeTimes.length) return Long.MAX_VALUE;
		long time = modifierChangeTimes[index];
		if (time == Long.MAX_VALUE) return Long.MAX_VALUE;
		return time - 1;
	}

	/**
	 * Returns true on the first location that is time dependent under the given constraint.
	 */
	public static boolean isTimeDependent(Location[] locations, Constraint<Location> attributeModifiers) {
		for (Location location : locations) {
			if (location.isTimeDependent(attributeModifiers)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTimeDependent(Locations locations, Constraint<Location> attributeModifiers) {
		for (int i = 0, n = locations.size(); i < n; i++) {
			if (locations.get(i).isTimeDependent(attributeModifiers)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same test without a constraint, using each location's own time dependence.
	 */
	public static boolean isTimeDependent(Location[] locations) {
		for (Location location : locations) {
			if (location.isTimeDependent()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Recurses through sub-constraints. A constraint that has sub-constraints is judged only by
	 * them; a leaf counts when its location relation is not NONE.
	 */
	public static boolean containsRelation(Constraint<Location> constraint) {
		Constraints<Location> constraints = constraint.getSubConstraints();
		if (constraints != Constraints.NONE) {
			return containsRelation(constraints);
		} else {
			return constraint.getLocationRelation() != LocationRelation.NONE;
		}
	}

	private static boolean containsRelation(Constraints<Location> constraints) {
		for (int i = 0, n = constraints.size(); i < n; i++) {
			Constraint<Location> constraint = constraints.get(i);
			if (containsRelation(constraint)) return true;
		}
		return false;
	}

	/**
	 * Builds the reverse of a relation: each related location maps to the input locations that
	 * point to it, in input order. Locations with no related locations are left out.
	 */
	public static Map<Location, List<Location>> getOriginalLocations(Locations locations, LocationRelation relation,
			Period period) {
		Map<Location, List<Location>> result = new HashMap<Location, List<Location>>();
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			Locations related = location.getRelatedLocations(relation, period);
			if (related.isEmpty()) continue;
			for (int j = 0, m = related.size(); j < m; j++) {
				Location relatedLocation = related.get(j);
				List<Location> list = result.computeIfAbsent(relatedLocation, r -> new ArrayList<Location>());
				list.add(location);
			}
		}
		return result;
	}

	/**
	 * Collects the indices of array[offset .. offset + length). The capacity is length + 1.
	 */
	public static IntSet toIndexSet(Location[] array, int offset, int length) {
		IntSet set = new IntSet(length + 1);
		for (int i = offset, n = offset + length; i < n; i++) {
			Location location = array[i];
			set.add(location.getIndex());
		}
		return set;
	}

	/**
	 * Keeps the locations that report a change at time under the given options. The cast requires
	 * an UnmodifiableList.
	 */
	public static Locations getLocationsChangedAt(Locations locations, final long time, final boolean includeRelations,
			final boolean restrict, final AttributeDef[] attributeDefs, final LocationRelation[] locationRelations) {
		return asList(Location.clasz.newArrayFromWhere((UnmodifiableList<Location>) locations,
				location -> location.isChangeAt(time, includeRelations, restrict, attributeDefs, locationRelations)));
	}

	/**
	 * Returns the GeoDatum that every location's point uses at time, compared by reference. It
	 * returns null for an empty array or mixed datums.
	 */
	public static GeoDatum getSharedGeoDatum(Location[] locations, long time) {
		if (locations.length == 0) {
			return null;
		}
		GeoDatum geoDatum = locations[0].getGeoPoint(time).getGeoDatum();
		for (int i = 1; i < locations.length; i++) {
			if (locations[i].getGeoPoint(time).getGeoDatum() != geoDatum) {
				return null;
			}
		}
		return geoDatum;
	}

	/**
	 * Gathers attribute definition indices that vary within period for any location, maps them
	 * through attributeDefs, and sorts them by AttributeDef's natural order.
	 */
	public static AttributeDef[] getTimeDependentAttributeDefs(Locations locations, Period period,
			AttributeDefs attributeDefs) {
		IntSet set = new IntSet();
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			location.findTimeDependentAttributeDefs(period, set);
		}
		int[] array = set.toArray();
		AttributeDef[] attributeDefArray = new AttributeDef[array.length];
		for (int i = 0; i < attributeDefArray.length; i++) {
			attributeDefArray[i] = attributeDefs.get(array[i]);
		}
		Arrays.sort(attributeDefArray);
		return attributeDefArray;
	}

	/**
	 * Unbounded starts (Long.MIN_VALUE) are excluded, so only real start instants inside period
	 * count.
	 */
	public static boolean anyLocationStartsIn(Locations locations, Period period) {
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			long time = location.getVisibilityPeriod().getStartTime();
			if (time != Long.MIN_VALUE && period.contains(time)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses end + 1, the first instant a location is no longer visible, which matches the end + 1
	 * convention used by the change-time collectors above.
	 */
	public static boolean anyLocationEndsIn(Locations locations, Period period) {
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			long time = location.getVisibilityPeriod().getEndTime();
			if (time != Long.MAX_VALUE && period.contains(time + 1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same approach as getTimeDependentAttributeDefs, applied to location relation indices
	 * resolved through allRelations.
	 */
	public static LocationRelation[] getTimeDependentLocationRelations(Locations locations, Period period,
			LocationRelations allRelations) {
		IntSet set = new IntSet();
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			location.findTimeDependentLocationRelations(period, set);
		}
		int[] array = set.toArray();
		LocationRelation[] relations = new LocationRelation[array.length];
		for (int i = 0; i < relations.length; i++) {
			relations[i] = allRelations.get(array[i]);
		}
		Arrays.sort(relations);
		return relations;
	}

	/**
	 * A NaN z never updates min or max, because both comparisons are false.
	 */
	public static DoubleRange getZRange(Locations locations) {
		if (locations.isEmpty()) return DoubleRange.EMPTY;

		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			double z = location.getGeoPoint().getZ();
			if (z < min) min = z;
			if (z > max) max = z;
		}
		return new DoubleRange(min, max);
	}

	/**
	 * Because the skip uses > rather than >=, a tie goes to the later location. Example: with z =
	 * 5 and locations at 4 and 6, the one at 6 is returned.
	 */
	public static Location getClosestToZ(Locations locations, double z) {
		if (locations.isEmpty()) return Location.NONE;

		Location bestLocation = Location.NONE;
		double minDiff = Double.POSITIVE_INFINITY;
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			double diffZ = Math.abs(location.getGeoPoint().getZ() - z);
			if (diffZ > minDiff) continue;
			bestLocation = location;
			minDiff = diffZ;
		}
		return bestLocation;
	}

	/**
	 * Keeps the first occurrence of each location index, and returns the input itself when nothing
	 * is dropped. The array is only allocated at the first kept location that must shift left.
	 * Example: [A, B, A, C] drops the second A; C at i = 3 with count = 2 triggers copying A and
	 * B, giving [A, B, C].
	 */
	public static Locations removeDuplicates(Locations locations) {
		if (locations.size() <= 1) return locations;

		IntSet intSet = new IntSet();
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
		if (array == null) return locations;
		return asList(array, 0, count);
	}

	@Deprecated
	public static Location.Builder createBuilder() {
		// Locations from this builder are given index -1 instead of a position in an entry set.
		return new Location.Builder(builder -> new Location(builder, true, -1, true));
	}

	/**
	 * Adds each location's index to allIndices and returns false at the first index already
	 * present; indices added earlier in the call stay in the set. An empty list returns true.
	 */
	public static boolean add(IntSet allIndices, Locations locations) {
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location childLocation = locations.get(i);
			if (!allIndices.add(childLocation.getIndex())) return false;
		}
		return true;
	}
}

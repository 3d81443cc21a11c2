/*
 * Static helpers for a region's location lists: they build unmodifiable Locations views from
 * collections and arrays, merge and relate them, collect change times and memory sizes, and
 * compare locations by attribute. The package-private create method loads every location of a
 * region. It parses the locations files first, then the location set files (shape dBase tables,
 * CSV files or database tables), and reads an external locations table only when nothing was
 * found. Everything goes into one EntrySet whose size gives each new location its index. Parent
 * ids gathered while parsing are resolved afterwards into parent and child links, then each
 * location is frozen and its shape memory is booked. Most list builders return Locations.NONE for
 * no elements and the single location's own list for one element.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;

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
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.DataSourceCastorUtils;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.external.LocationsTable;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.LineGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public final class LocationUtils {
	/**
	 * Shared log4j logger. Configuration problems are reported through it, mostly with a
	 * "Config.Error" prefix, instead of being thrown, so loading goes on past bad entries.
	 */
	private static final Logger log = Logger.getLogger(LocationUtils.class);

	/**
	 * Private constructor; the class only offers static methods.
	 */
	private LocationUtils() {
	}

	/**
	 * Copies the collection into a new array in iteration order without sorting, so the list is
	 * marked unsorted and carries no time dependent constraint.
	 */
	public static Locations asList(final Collection<Location> collection) {
		final int length = collection.size();
		if (length == 0) return Locations.NONE;
		else if (length == 1) return collection.iterator().next().asList();
		else return new UnmodifiableLocationList(collection.toArray(new Location[length]), false, null);
	}

	/**
	 * Concatenates the lists in iteration order and keeps the first occurrence of each location. A
	 * single list is returned as given, without a duplicate check. A LocationSet with a time
	 * dependent constraint is rejected with IllegalArgumentException, because the merged result
	 * only holds a fixed array.
	 */
	public static Locations merge(final Collection<Locations> collection) {
		final int length = collection.size();
		if (length == 0) return Locations.NONE;
		else if (length == 1) return collection.iterator().next();
		else {
			// Index set built lazily, only once more than ten locations have been collected. Below
			// that, a linear reference search is used instead.
			IntSet set = null;
			// Starts empty and is grown on demand by the resize below.
			Location[] res = Location.EMPTY_ARRAY;
			int j = 0;
			for (final Locations locations : collection) {
				if (locations instanceof LocationSet && ((LocationSet) locations).hasTimeDependentConstraint()) {
					throw new IllegalArgumentException("((LocationSet) locations).hasTimeDependentConstraint()");
				}
				// Result size before this list was added. It sizes the array so that the array can
				// take every element of the current list.
				final int startSize = j;
				for (int i = 0, n = locations.size(); i < n; i++) {
					final Location location = (Location) locations.get(i);
					// The very first element collected needs no duplicate check.
					if (j > 0) {
						if (j <= 10) {  /*to avoid creating intHashSet silly small switch*/
							// While at most ten elements are collected, a location counts as a
							// duplicate only when the same instance is already in res.
							if (ObjectArrayUtils.indexOfReference(res, 0, j, location) != -1) {
								continue;
							}
						} else {
							// The set is filled once from everything collected so far. After that,
							// each accepted location is added to it by set.add, so it stays in
							// step with res.
							if (set == null) {
								set = toIndexSet(res, 0, j);
							}
							// From here on, duplicates are found by location index rather than by
							// reference. add returns false when the index was already present.
							if (!set.add(location.getIndex())) {
								continue;
							}
						}
					}
					// Example: after a first list of 3, startSize is 3, and a second list of 5
					// grows res to 8. That is enough, because j can never exceed startSize plus
					// the list size.
					if (j >= res.length) {
						res = ObjectArrayUtils.resize(res, new Location[startSize + locations.size()]);
					}
					res[j++] = location;
				}
			}
			// j may be smaller than res.length, so only the filled prefix is wrapped.
			return asList(res, 0, j);
		}
	}

	/**
	 * Like the plain collection variant, but sorts the copied elements when a comparator is given
	 * and then marks the list as sorted. With a null comparator the collection's order is kept.
	 */
	public static Locations asList(final Collection<Location> collection, final Comparator<Location> comparator) {
		final int length = collection.size();
		if (length == 0) return Locations.NONE;
		else if (length == 1) return collection.iterator().next().asList();
		else {
			final Location[] array = collection.toArray(new Location[length]);
			if (comparator != null) Arrays.sort(array, comparator);
			return new UnmodifiableLocationList(array, comparator != null, null);
		}
	}

	/**
	 * List counterpart of the collection variant; the elements keep list order.
	 */
	public static Locations asList(final List<Location> list) {
		final int length = list.size();
		if (length == 0) return Locations.NONE;
		else if (length == 1) return list.get(0).asList();
		else return new UnmodifiableLocationList(list.toArray(new Location[length]), false, null);
	}

	/**
	 * For two or more elements, the varargs array itself is handed to the list constructor; no
	 * copy is made here. Only the single element case checks for null, because it calls a method
	 * on that element.
	 */
	public static Locations asList(final Location... locations) {
		final int length = locations.length;
		if (length > 1) return new UnmodifiableLocationList(locations, false, null);
		else if (length == 0) return Locations.NONE;
		else {
			final Location location = locations[0];
			if (location == null) throw new IllegalArgumentException("locations[0] == null");
			return location.asList();
		}
	}

	/**
	 * Wraps locations[pos] to locations[pos + length - 1]. The array is passed on uncopied only
	 * when the range covers the whole array; otherwise the range is copied into a new array of
	 * exactly length elements. Example: pos 2 and length 3 on an array of 10 copies indices 2, 3
	 * and 4.
	 */
	public static Locations asList(final Location[] locations, final int pos, final int length) {
		if (length == 0) return Locations.NONE;
		else if (length == 1) return locations[pos].asList();
		else if (pos == 0 && locations.length == length) return new UnmodifiableLocationList(locations, false, null);
		else
			return new UnmodifiableLocationList(ObjectArrayUtils.copyOfRange(locations, pos, length, new Location[length]), false, null);
	}

	/**
	 * Keeps a time dependent constraint. One location is reduced to its own list only when no
	 * constraint is given, since that list could not carry the constraint.
	 */
	public static Locations asList(final Location[] locations, final boolean sorted, final Constraint<Location> timeDependentConstraint) {
		final int length = locations.length;
		if (length == 0) return Locations.NONE;
		else if (length == 1 && timeDependentConstraint == null) return locations[0].asList();
		else return new UnmodifiableLocationList(locations, sorted, timeDependentConstraint);
	}

	/**
	 * Range variant with optional sorting. The caller's array is reused only when the range covers
	 * all of it and no sort is needed, so sorting never reorders the caller's array in place.
	 */
	public static Locations asList(final Location[] locations, final int pos, final int length, final Comparator<Location> comparator) {
		if (length == 0) return Locations.NONE;
		else if (length == 1) return locations[pos].asList();
		else if (pos == 0 && locations.length == length && comparator == null) return new UnmodifiableLocationList(locations, false, null);
		else {
			final Location[] res = ObjectArrayUtils.copyOfRange(locations, pos, length, new Location[length]);
			if (comparator != null) Arrays.sort(res, comparator);
			return new UnmodifiableLocationList(res, comparator != null, null);
		}
	}

	/**
	 * Returns the sorted distinct times that fall within the period. They come from every
	 * location's attribute times and, for a bounded visibility end inside the period, the first
	 * moment after that end.
	 */
	public static long[] getTimesInPeriod(final Locations locations, final Period period) {
		// A non-null set is passed in, so getTimes keeps and returns this set.
		LongSet res = new LongSet(16);
		res = getTimes(locations, period, res);
		if (res == null) return LongArrayUtils.EMPTY_ARRAY;
		else return res.toSortedArray();
	}

	/**
	 * Adds to res and returns it, creating res when it is null and a matching time is found. A
	 * time of Long.MIN_VALUE marks an unbounded first entry and is skipped.
	 */
	private static LongSet getTimes(final Locations inputLocations, final Period commonPeriod, LongSet res) {
		for (int i = 0; i < inputLocations.size(); i++) {
			final Location inputLocation = (Location) inputLocations.get(i);
			for (int j = 0; j < inputLocation.getTimeCount(); j++) {
				final long time = inputLocation.getTime(j);
				if (time != Long.MIN_VALUE && commonPeriod.contains(time)) {
					if (res == null) res = new LongSet(16);
					res.add(time);
				}
			}
			// The time just after the visibility end is added because the location stops being
			// visible there. An end of Long.MAX_VALUE adds nothing. Example: an end of 1000 adds
			// 1001.
			final long endTime = inputLocation.getVisibilityPeriod().getEndTime();
			if (commonPeriod.contains(endTime) && endTime != Long.MAX_VALUE) {
				res.add((inputLocation.getVisibilityPeriod().getEndTime() + 1));
			}
		}
		return res;
	}

	/**
	 * True as soon as one location reports isTemporary; false for an empty list.
	 */
	public static boolean containsTemporary(final Locations locations) {
		for (int i = 0, n = locations.size(); i < n; i++) {
			if (((Location) locations.get(i)).isTemporary()) return true;
		}
		return false;
	}

	/**
	 * Registers nine CSV_EXPORT_* attribute definitions if they are absent and fills them for
	 * every location, in the attributes valid at the given time, so a later CSV export can read
	 * plain attributes. The attributes are unfrozen first because they are written in place.
	 */
	public static void createCsvExportColumns(final Locations locations, final long time) {
		final AttributeDef idAttributeDef = AttributeDefs.addIfAbsent("CSV_EXPORT_ID", AttributeDef.Type.TEXT);
		final AttributeDef parentIdAttributeDef = AttributeDefs.addIfAbsent("CSV_EXPORT_PARENT_ID", AttributeDef.Type.TEXT);
		final AttributeDef nameAttributeDef = AttributeDefs.addIfAbsent("CSV_EXPORT_NAME", AttributeDef.Type.TEXT);
		final AttributeDef shortNameAttributeDef = AttributeDefs.addIfAbsent("CSV_EXPORT_SHORT_NAME", AttributeDef.Type.TEXT);
		final AttributeDef descriptionAttributeDef = AttributeDefs.addIfAbsent("CSV_EXPORT_DESCRIPTION", AttributeDef.Type.TEXT);
		final AttributeDef toolTipAttributeDef = AttributeDefs.addIfAbsent("CSV_EXPORT_TOOLTIP", AttributeDef.Type.TEXT);
		final AttributeDef xAttributeDef = AttributeDefs.addIfAbsent("CSV_EXPORT_X", AttributeDef.Type.NUMBER);
		final AttributeDef yAttributeDef = AttributeDefs.addIfAbsent("CSV_EXPORT_Y", AttributeDef.Type.NUMBER);
		final AttributeDef zAttributeDef = AttributeDefs.addIfAbsent("CSV_EXPORT_Z", AttributeDef.Type.NUMBER);

		int n = locations.size();
		for (int i = 0; i < n; i++) {
			final Location loc = (Location) locations.get(i);
			final Attributes attributes = loc.getAttributes(time);
			attributes.unfreeze();
			attributes.initText(idAttributeDef, 0, loc.getId(), ConfigFile.NONE);
			// The name is written only when it is a different String instance from the id; a name
			// that is the id object itself gives null. The short name is handled the same way
			// against the name, and is also trimmed to null.
			attributes.initText(nameAttributeDef, 0, loc.getName() == loc.getId() ? null : loc.getName(), ConfigFile.NONE);
			attributes.initText(descriptionAttributeDef, 0, TextUtils.trimToNull(loc.getDescription()), ConfigFile.NONE);
			attributes.initText(shortNameAttributeDef, 0, loc.getShortName() == loc.getName() ? null : TextUtils.trimToNull(loc.getShortName()), ConfigFile.NONE);
			// For a location without a parent, this writes the id of Location.NONE.
			attributes.initText(parentIdAttributeDef, 0, loc.getParentLocation().getId(), ConfigFile.NONE);
			attributes.initText(toolTipAttributeDef, 0, TextUtils.trimToNull(loc.getToolTipText()), ConfigFile.NONE);
			// Uses the position at Long.MAX_VALUE whatever the time argument is. The coordinates
			// are narrowed to float for the number attributes.
			final GeoPoint geoPoint = loc.getGeoPoint(Long.MAX_VALUE);
			attributes.initNumber(xAttributeDef, 0, (float) geoPoint.getX(), ConfigFile.NONE);
			attributes.initNumber(yAttributeDef, 0, (float) geoPoint.getY(), ConfigFile.NONE);
			attributes.initNumber(zAttributeDef, 0, (float) geoPoint.getZ(), ConfigFile.NONE);
		}
	}

	/**
	 * True when any location has a parent other than Location.NONE. Parents must already be
	 * initialised; null is only caught by the assertion.
	 */
	public static boolean containsAnyChildLocation(final Locations locations) {
		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location parentLocation = ((Location) locations.get(i)).getParentLocation();
			assert parentLocation != null;
			if (parentLocation != Location.NONE) return true;
		}
		return false;
	}

	/**
	 * Sums the attribute memory of every location at each of its attribute times. One identity map
	 * is passed to every call over the whole list, so the attribute sets share a single record of
	 * strings already counted.
	 */
	public static long getAttributesMemorySize(final Locations locations) {
		final IdentityHashMap<String, String> alreadyCountedStrings = new IdentityHashMap<>(1);
		long res = 0;
		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location location = (Location) locations.get(i);
			for (int j = 0, m = location.getTimeCount(); j < m; j++) {
				final Attributes attributes = location.getAttributes(location.getTime(j));
				res += attributes.getMemorySize(alreadyCountedStrings);
			}
		}
		return res;
	}

	/**
	 * Sums polygon geometry memory and counts a geometry instance once per location, even when
	 * several of its times share it. The map is cleared for each location, so a geometry shared by
	 * two locations is counted for both.
	 */
	public static long getPolygonsMemorySize(final Locations locations) {
		long res = 0;
		final IdentityHashMap<Geometry, Geometry> geometries = new IdentityHashMap<>();
		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location location = (Location) locations.get(i);
			geometries.clear();
			for (int j = 0, m = location.getTimeCount(); j < m; j++) {
				final Geometry polygonGeometry = location.getPolygonGeometry(location.getTime(j));
				if (polygonGeometry != null && geometries.put(polygonGeometry, polygonGeometry) == null) {
					res += polygonGeometry.getMemorySize();
				}
			}
		}
		return res;
	}

	/**
	 * Same counting as getPolygonsMemorySize, applied to line geometries.
	 */
	public static long getLinesMemorySize(final Locations locations) {
		long res = 0;
		final IdentityHashMap<Geometry, Geometry> geometries = new IdentityHashMap<>();
		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location location = (Location) locations.get(i);
			geometries.clear();
			for (int j = 0, m = location.getTimeCount(); j < m; j++) {
				final LineGeometry lineGeometry = location.getLineGeometry(location.getTime(j));
				if (lineGeometry != null && geometries.put(lineGeometry, lineGeometry) == null) {
					res += lineGeometry.getMemorySize();
				}
			}
		}
		return res;
	}

	/**
	 * Builds all locations of a region from its config files. The order matters: locations files
	 * are read before location set files, so their locations take the lower indices, and the
	 * external table is read only when both gave nothing. configFiles, mapLayerResources, icons
	 * and attributeModifiers must be non-null; locationsTable may be null.
	 */
	static RegionLocations create(final ConfigFileSelection<RegionConfigType> configFiles, final MapLayerResources mapLayerResources, final LocationsTable locationsTable,
								  final Icons icons, final AttributeModifiers attributeModifiers, final File cacheDir) {
		if (configFiles == null) throw new IllegalArgumentException("configFiles == null");
		if (mapLayerResources == null) throw new IllegalArgumentException("mapLayerResources == null");
		if (icons == null) throw new IllegalArgumentException("icons == null");
		if (attributeModifiers == null) throw new IllegalArgumentException("attributeModifiers == null");

		// Holds the parsed locations. Its size before each add serves as the next location index,
		// so indices run densely from zero.
		final EntrySet<Location> set = new EntrySet<>();

		// Maps each child location to its parent id as read from config. The ids are resolved only
		// after every source is parsed, because a parent may be defined later or in another file.
		final Map<Location, String> parentLocationIds = new HashMap<>();
		parseLocationFiles(configFiles, attributeModifiers, set, parentLocationIds);

		// Location set ids already handled, over all files; a set id seen again is skipped.
		final Set<String> locationSetIds = new HashSet<>();
		parseLocationSetFiles(configFiles, mapLayerResources, icons, attributeModifiers, cacheDir, set, parentLocationIds, locationSetIds);

		parseExternalLocationsTable(locationsTable, icons, attributeModifiers, set, parentLocationIds);

		// Parent links need the complete RegionLocations so that ids can be looked up.
		final RegionLocations res = new RegionLocations(set);
		initParentChildRelations(res, parentLocationIds);
		// Freezing comes after the parent and child links, which are initialised on the unfrozen
		// locations.
		for (int i = 0, n = res.size(); i < n; i++) {
			res.get(i).freeze(set);
		}
		// Shape memory is booked last, on the frozen locations.
		correctMemorySizeShapes(res, mapLayerResources);
		return res;
	}

	/**
	 * Adds the memory size of each distinct polygon and line shape of a location to the shared
	 * memory count of the map layer resources. Polygons and lines share one identity map per
	 * location, so an instance used at several times, or used as both, is counted once for that
	 * location.
	 */
	private static void correctMemorySizeShapes(final Locations res, final MapLayerResources mapLayerResources) {
		final IdentityHashMap<GeoMultiPoint, GeoMultiPoint> shapes = new IdentityHashMap<>();
		for (int i = 0, n = res.size(); i < n; i++) {
			final Location location = (Location) res.get(i);
			shapes.clear();
			for (int j = 0, m = location.getTimeCount(); j < m; j++) {
				final long time = location.getTime(j);
				GeoMultiPoint polygon = location.getPolygon(time);
				if (polygon != null && shapes.put(polygon, polygon) == null) {
					mapLayerResources.incrementSharedMemorySize(polygon.getMemorySize());

				}
				GeoMultiPoint line = location.getLine(time);
				if (line != null && shapes.put(line, line) == null) {
					mapLayerResources.incrementSharedMemorySize(line.getMemorySize());
				}
			}
		}
	}

	/**
	 * Resolves parent ids into links in five passes, each run over the results of the previous
	 * one: set parents from the map, give the rest Location.NONE, check for cycles, set direct
	 * children, then compute children of all levels.
	 */
	private static void initParentChildRelations(final RegionLocations locations, final Map<Location, String> parentLocationIds) {
		final MultiHashMap<Location, Location> multiHashMap = new MultiHashMap<>(locations.size());
		for (final Map.Entry<Location, String> entry : parentLocationIds.entrySet()) {
			final Location location = entry.getKey();
			// Entries whose location id is not found in the final set are skipped.
			if (locations.get(location.getId()) == null) continue;
			final String parentLocationId = entry.getValue();
			final Location parentLocation = locations.get(parentLocationId);
			// An unknown parent id is logged, and the location gets Location.NONE in the next
			// pass.
			if (parentLocation == null) {
				log.error("Config.Error: Parent location id not found " + parentLocationId + " for " + location.getId() + '\n' + location.getConfigFile());
				continue;
			}
			multiHashMap.add(parentLocation, location);
			location.initParentLocation(parentLocation);
		}

		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location location = locations.get(i);
			// Every location ends up with a parent, so other code can compare against
			// Location.NONE instead of null.
			if (!location.isParentLocationInitialised()) {
				location.initParentLocation(Location.NONE);
			}
		}
		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location location = locations.get(i);
			// A circular reference is only logged; the links stay as they are.
			final boolean successful = location.validateParentRecursion();
			if (!successful) {
				log.error("Config.Error: Parent location circular reference detected for " + location.getId() + '\n' + location.getConfigFile());
			}
		}
		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location location = locations.get(i);
			// Locations without children get the shared Locations.NONE.
			if (!multiHashMap.containsKey(location)) {
				location.initChildLocations(Locations.NONE);
			} else {
				final Location[] children = multiHashMap.toArray(location, new Location[multiHashMap.size(location)]);
				assert children.length > 0;
				location.initChildLocations(asList(children));
			}
		}
		// Separate pass, so that all direct child lists exist before any multi-level list is
		// built.
		for (int i = 0, n = locations.size(); i < n; i++) {
			locations.get(i).initAllLevelChildLocations();
		}
	}

	/**
	 * Fallback source: reads all locations from the external table, but only when the config files
	 * gave no location at all and a table is configured. A failure while reading is logged, not
	 * thrown.
	 */
	private static void parseExternalLocationsTable(final LocationsTable locationsTable, final Icons icons,
													final AttributeModifiers attributeModifiers,
													final EntrySet<Location> res, Map<Location, String> parentLocationIds) {
		if (!res.isEmpty()) return;
		if (locationsTable == null) return;
		if (log.isInfoEnabled()) log.info("Use locations from external table");
		try {
			locationsTable.readAll(parentLocationIds, icons, res, attributeModifiers);
		} catch (final Exception e) {
			log.error("Config.Error: Can not read external locations table " + locationsTable, e);
		}
	}

	/**
	 * Parses every LOCATIONS config file in the order the selection returns them.
	 */
	private static void parseLocationFiles(final ConfigFileSelection<RegionConfigType> configFiles, final AttributeModifiers attributeModifiers,
										   final EntrySet<Location> set, final Map<Location, String> parentLocationIds) {
		final ConfigFile[] locationFiles = configFiles.getAll(RegionConfigType.LOCATIONS);
		for (final ConfigFile locationFile : locationFiles) {
			parseLocationFile(locationFile, attributeModifiers, set, parentLocationIds);
		}
	}

	/**
	 * Reads one locations file. A file that cannot be unmarshalled, or whose time zone is invalid,
	 * is logged and skipped as a whole. A single bad location is logged and the rest of the file
	 * is still read.
	 */
	private static void parseLocationFile(final ConfigFile configFile, final AttributeModifiers attributeModifiers,
										  final EntrySet<Location> res, final Map<Location, String> parentLocationIds) {
		final LocationsComplexType complexType;
		try {
			complexType = configFile.unmarshal(LocationsComplexType.class);
		} catch (final Exception e) {
			log.error("Config.Error:" + e.getMessage(), e);
			return;
		}

		// The file's geo datum and time zone apply to every location in it.
		final GeoDatum geoDatum = GeoDatum.get(complexType.getGeoDatum());
		assert geoDatum != null;

		final TimeZone timeZone;
		try {
			timeZone = CastorUtils.createTimeZoneFromCastor(complexType.getTimeZone(), TimeZoneUtils.GMT);
		} catch (final ValidationException e) {
			log.error("Config.Error:" + e.getMessage(), e);
			return;
		}

		for (int i = 0, n = complexType.getLocationCount(); i < n; i++) {
			final LocationComplexType locationComplexType = complexType.getLocation(i);
			try {
				// res.size() is the index the new location gets; a null result adds nothing.
				final Location location = Location.getLocationFromCastor(locationComplexType, geoDatum, configFile, timeZone, parentLocationIds, attributeModifiers, res.size());
				if (location != null) {
					// addValue returns the entry already stored under the same id when there is
					// one. That case is reported, naming the one file or both files.
					final Location existing = res.addValue(location);
					if (existing != location) {
						if (existing.getConfigFile() == configFile) {
							log.error("Config.Error: location id " + location.getId() + " listed twice in\n" + configFile);
						} else {
							log.error("Config.Error: location id " + location.getId() + " listed in two files \n" + configFile + '\n' + existing.getConfigFile());
						}
					}
				}
			} catch (final Exception e) {
				log.error("Config.Error: location id " + locationComplexType.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
			}
		}
	}

	/**
	 * Parses every LOCATION_SETS file with state shared across the files: the duplicate table
	 * detector and the set of data sources that failed to connect. A database that failed is
	 * therefore not tried again during this load.
	 */
	private static void parseLocationSetFiles(final ConfigFileSelection<RegionConfigType> configFiles,
											  final MapLayerResources mapLayerResources, final Icons icons,
											  final AttributeModifiers attributeModifiers, final File cacheDir, final EntrySet<Location> res, final Map<Location,
			String> parentLocationIds, final Set<String> locationSetIds) {
		final ConfigFile[] files = configFiles.getAll(RegionConfigType.LOCATION_SETS);
		final Set<String> unavailableDataSources = new HashSet<>();
		// One counter for all files, handed to every parser call below.
		final ObjectCounter<CompoundKey<String, String>> tableListedTwiceDetector = new ObjectCounter<>(1);
		for (final ConfigFile file : files) {
			parseLocationSetFile(file, mapLayerResources, icons, attributeModifiers, cacheDir, res, parentLocationIds, tableListedTwiceDetector, locationSetIds, unavailableDataSources);
		}
	}

	/**
	 * A location set may list several sources. Each choice item is dispatched on which of shape
	 * file, CSV file or table is present, checked in that order; items with none of them are
	 * ignored.
	 */
	private static void parseLocationSetFile(final ConfigFile configFile, final MapLayerResources mapLayerResources, final Icons icons, final AttributeModifiers attributeModifiers, final File cacheDir,
											 final EntrySet<Location> res, final Map<Location, String> parentLocationIds,
											 final ObjectCounter<CompoundKey<String, String>> tableListedTwiceDetector, final Set<String> locationSetIds, final Set<String> unavailableDataSources) {
		final LocationSetsComplexType complexType;
		try {
			complexType = configFile.unmarshal(LocationSetsComplexType.class);
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
			return;
		}
		for (int i = 0, n = complexType.getLocationSetCount(); i < n; i++) {
			final LocationSetComplexType locationSet = complexType.getLocationSet(i);
			// Only the first location set with a given id is parsed.
			final boolean successful = locationSetIds.add(locationSet.getId());
			if (!successful) continue;
			for (int j = 0, m = locationSet.getLocationSetComplexTypeChoiceCount(); j < m; j++) {
				final LocationSetComplexTypeChoiceItem choiceItem = locationSet.getLocationSetComplexTypeChoice(j).getLocationSetComplexTypeChoiceItem();
				final LocationSetShapeFileComplexType shapeFile = choiceItem.getEsriShapeFile();
				final LocationSetCsvFileComplexType csvFile = choiceItem.getCsvFile();
				final LocationSetDatabaseTableComplexType table = choiceItem.getTable();
				if (shapeFile != null) {
					parseDBaseFile(mapLayerResources, icons, attributeModifiers, configFile, res, parentLocationIds, tableListedTwiceDetector, locationSet, shapeFile);
				} else if (csvFile != null) {
					parseCsvFile(mapLayerResources, icons, attributeModifiers, configFile, res, parentLocationIds, tableListedTwiceDetector, locationSet, csvFile);
				} else if (table != null) {
					parseDatabaseTable(icons, attributeModifiers, configFile, res, parentLocationIds, tableListedTwiceDetector, locationSet, table, cacheDir, unavailableDataSources);
				}
			}
		}
	}

	/**
	 * Reads locations from the dBase table that belongs to a shape file: the .dbf next to the
	 * shape, or a .dbz when no .dbf is found. Locations are appended to res from firstIndex on,
	 * attribute files are merged into them, and the location set constraints are then applied
	 * either during parsing or afterwards.
	 */
	private static void parseDBaseFile(final MapLayerResources mapLayerResources, final Icons icons,
									   final AttributeModifiers attributeModifiers, final ConfigFile locationSetsConfigFile,
									   final EntrySet<Location> res, final Map<Location, String> parentLocationIds,
									   final ObjectCounter<CompoundKey<String, String>> tableListedTwiceDetector,
									   final LocationSetComplexType locationSet, final LocationSetShapeFileComplexType castor) {
		final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles = mapLayerResources.getMapLayerFiles();
		String fileNameWithoutExt = FileUtils.getPathWithoutExt(castor.getFile());
		ConfigFile dbaseFile = mapLayerResources.getMapLayerFiles().get(fileNameWithoutExt + ".dbf");
		if (dbaseFile == null) {
			dbaseFile = mapLayerFiles.get(fileNameWithoutExt + ".dbz");
		}
		if (dbaseFile == null) {
			log.error("Config.Error:Can not find " + fileNameWithoutExt + ".dbf");
			return;
		}
		// A null datum ends this source before any location is added.
		final GeoDatum geoDatum = LocationsResourceParser.getGeoDatum(castor, mapLayerFiles, locationSetsConfigFile);
		if (geoDatum == null) return;
		final TimeZone timeZone = parseTimeZone(locationSetsConfigFile, locationSet, castor.getLocationSetTableSequence1());

		// The shapes resource supplies geometry for the parsed records. It uses the same charset
		// and time zone as the dBase reader.
		final AttributedShapesResource shapesResource = mapLayerResources.getShapesResource(castor.getFile(), geoDatum, Charset.forName(castor.getCharset().toString()), timeZone, locationSetsConfigFile);
		// try-with-resources closes the reader on every path, including exceptions from parsing.
		try (final DBaseFileReader reader = dbaseFile.createDBaseFileReader(Charset.forName(castor.getCharset().toString()), timeZone)) {
			if (reader != null) {
				// Index of the first location this source adds. It addresses exactly these
				// locations when attributes are merged and constraints applied.
				final int firstIndex = res.size();
				final LocationsResourceParser parser = new LocationsResourceParser(castor.getLocationSetTableSequence1(),
						castor.getLocationSetTableXYSequence(),
						castor.getLocationSetTableSequence2(),
						icons,
						locationSetsConfigFile,
						dbaseFile,
						locationSet.getId(),
						geoDatum,
						LocationAttributesResourceParser.hasAttributeFileLocationsRelations(castor));

				// Locations failing this constraint are dropped while parsing.
				final Constraint<Location> preConstraint = getPreResourceConstraint(locationSetsConfigFile, locationSet, castor);
				parser.parse(reader, shapesResource, preConstraint, parentLocationIds, tableListedTwiceDetector, attributeModifiers, res);
				LocationAttributesResourceParser.parseAttributeFiles(castor, mapLayerFiles, res, firstIndex, locationSetsConfigFile, locationSet.getId(), parser.getAttributeIds(), timeZone, parser.getDateFormat());

				final Constraint<Location> postConstraint = getPostResourceConstraint(locationSetsConfigFile, locationSet, castor);
				// When attribute files exist, the constraint is evaluated only now, on the
				// complete attributes, and the surviving locations are renumbered.
				removeNeverValidForConstraint(res, firstIndex, postConstraint, parentLocationIds);
			} else {
				// A null reader is reported as a deleted file.
				log.error("File deleted  " + dbaseFile);
			}
		} catch (final Exception e) {
			log.error("Config.Error:" + ExceptionUtils.getMessage(e) + " for location set " + locationSet.getId() + '\n' + dbaseFile + '\n' + locationSetsConfigFile, e);
		}
	}

	/**
	 * The constraint is evaluated during parsing only when no attribute files are configured.
	 * Otherwise attributes the constraint might test are not loaded yet, so nothing is filtered
	 * before the post step.
	 */
	private static Constraint<Location> getPreResourceConstraint(final ConfigFile locationSetsConfigFile, final LocationSetComplexType locationSet, final LocationSetShapeFileComplexType castor) {
		if (castor.getAttributeFileCount() > 0) return Constraint.ALWAYS_VALID_CONSTRAINT; // no, need to read all first
		return getResourceConstraint(locationSetsConfigFile, locationSet);
	}

	/**
	 * Counterpart of the pre constraint: it applies after the attribute files were read and does
	 * nothing when the pre constraint already filtered.
	 */
	private static Constraint<Location> getPostResourceConstraint(final ConfigFile locationSetsConfigFile, final LocationSetComplexType locationSet, final LocationSetShapeFileComplexType castor) {
		if (castor.getAttributeFileCount() == 0) return Constraint.ALWAYS_VALID_CONSTRAINT; // no, already done pre-read
		return getResourceConstraint(locationSetsConfigFile, locationSet);
	}

	/**
	 * A constraint that refers to a location relation anywhere in its tree is replaced by always
	 * valid, so such location sets are not filtered here.
	 */
	private static Constraint<Location> getResourceConstraint(final ConfigFile locationSetsConfigFile, final LocationSetComplexType locationSet) {
		final Constraint<Location> res = ConstraintUtils.createAllValidConstraintFromCastor(locationSet.getConstraints(), locationSet.getId(), RegionConfigType.LOCATIONS, locationSetsConfigFile);
		if (containsRelation(res)) return Constraint.ALWAYS_VALID_CONSTRAINT;
		return res;
	}

	/**
	 * CSV counterpart of parseDBaseFile. It uses the file name with a csv extension and has no
	 * shapes resource. The pre and post constraints are chosen inline by the same attribute file
	 * rule, without the replacement of constraints that contain a location relation.
	 */
	private static void parseCsvFile(final MapLayerResources mapLayerResources, final Icons icons,
									 final AttributeModifiers attributeModifiers, final ConfigFile locationSetsConfigFile,
									 final EntrySet<Location> res, final Map<Location, String> parentLocationIds,
									 final ObjectCounter<CompoundKey<String, String>> tableListedTwiceDetector,
									 final LocationSetComplexType locationSet, final LocationSetCsvFileComplexType castor) {
		final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles = mapLayerResources.getMapLayerFiles();
		final String name = FileUtils.getPathWithOtherExtension(castor.getFile(), "csv");
		final ConfigFile csvFile = mapLayerResources.getMapLayerFiles().get(name);
		if (csvFile == null) {
			log.error("Config.Error:Can not find " + name);
			return;
		}
		final GeoDatum geoDatum = LocationsResourceParser.getGeoDatum(castor, mapLayerFiles, locationSetsConfigFile);
		if (geoDatum == null) return;
		// Taken before reading, so every location this source adds lies at or after firstIndex.
		final int firstIndex = res.size();
		final TimeZone timeZone = parseTimeZone(locationSetsConfigFile, locationSet, castor.getLocationSetTableSequence1());
		try (final DBaseFileReader reader = csvFile.createDBaseFileReader(Charset.forName(castor.getCharset().toString()), timeZone)) {
			if (reader != null) {
				final LocationsResourceParser parser = new LocationsResourceParser(
						castor.getLocationSetTableSequence1(),
						castor.getLocationSetTableXYSequence(),
						castor.getLocationSetTableSequence2(),
						icons,
						locationSetsConfigFile,
						csvFile, locationSet.getId(), geoDatum,
						LocationAttributesResourceParser.hasAttributeFileLocationsRelations(castor));

				final Constraint<Location> preConstraint = castor.getAttributeFileCount() > 0 ? Constraint.ALWAYS_VALID_CONSTRAINT : ConstraintUtils.createAllValidConstraintFromCastor(locationSet.getConstraints(), locationSet.getId(), RegionConfigType.LOCATIONS, locationSetsConfigFile);
				// CSV sources carry no shape geometry, hence the null shapes resource.
				parser.parse(reader, null, preConstraint, parentLocationIds, tableListedTwiceDetector, attributeModifiers, res);
				LocationAttributesResourceParser.parseAttributeFiles(castor, mapLayerFiles, res, firstIndex, locationSetsConfigFile, locationSet.getId(), parser.getAttributeIds(), timeZone, parser.getDateFormat());

				final Constraint<Location> postConstraint = castor.getAttributeFileCount() == 0 ? Constraint.ALWAYS_VALID_CONSTRAINT : ConstraintUtils.createAllValidConstraintFromCastor(locationSet.getConstraints(), locationSet.getId(), RegionConfigType.LOCATIONS, locationSetsConfigFile);
				removeNeverValidForConstraint(res, firstIndex, postConstraint, parentLocationIds);
			} else {
				log.error("File deleted  " + csvFile);
			}
		} catch (final Exception e) {
			log.error("Config.Error:" + ExceptionUtils.getMessage(e) + " for location set " + locationSet.getId() + '\n' + csvFile + '\n' + locationSetsConfigFile, e);
		}
	}

	/**
	 * Reads locations from a database table through a reader that presents the table like a dBase
	 * file, then merges attribute tables. The data source serves the table and its attribute
	 * tables and is closed in the finally block on every path.
	 */
	private static void parseDatabaseTable(final Icons icons, final AttributeModifiers attributeModifiers, final ConfigFile locationSetsConfigFile, final EntrySet<Location> res,
										   final Map<Location, String> parentLocationIds, final ObjectCounter<CompoundKey<String, String>> tableListedTwiceDetector,
										   final LocationSetComplexType locationSet,
										   final LocationSetDatabaseTableComplexType castor, final File cacheDir, final Set<String> unavailableDataSources) {
		final String[] columnNames;

		try {
			// A column definition that cannot be parsed skips this table.
			columnNames = LocationsTableAsDBase.getColumnNames(castor);
		} catch (final ParseException e) {
			log.error("Config.Error:" + e.getMessage() + '\n' + locationSetsConfigFile);
			return;
		}

		final TimeZone timeZone = parseTimeZone(locationSetsConfigFile, locationSet, castor.getLocationSetTableSequence1());
		final ExtendedDataSource dataSource = getDataSource(locationSetsConfigFile, castor, unavailableDataSources);
		try {
			// The inner try closes the reader before the outer finally closes the data source.
			try (final DBaseFileReader reader = LocationsTableAsDBase.getReader(dataSource, castor.getName(), columnNames, timeZone, cacheDir)) {
				if (reader != null) {
					// A table has no resource file of its own, hence ConfigFile.NONE. Its geo
					// datum comes from the table element.
					final LocationsResourceParser parser = new LocationsResourceParser(castor.getLocationSetTableSequence1(),
							castor.getLocationSetTableXYSequence(),
							castor.getLocationSetTableSequence2(),
							icons,
							locationSetsConfigFile,
							ConfigFile.NONE, locationSet.getId(), GeoDatum.get(castor.getGeoDatum()), false);
					// Same pre and post rule as for files, keyed on attribute tables instead of
					// attribute files.
					final Constraint<Location> preConstraint = castor.getAttributesTableCount() > 0 ? Constraint.ALWAYS_VALID_CONSTRAINT : ConstraintUtils.createAllValidConstraintFromCastor(locationSet.getConstraints(), locationSet.getId(), RegionConfigType.LOCATIONS, locationSetsConfigFile);
					final int firstIndex = res.size();
					parser.parse(reader, null, preConstraint, parentLocationIds, tableListedTwiceDetector, attributeModifiers, res);

					LocationAttributesResourceParser.parseAttributeTables(castor, res, firstIndex, locationSetsConfigFile, locationSet.getId(), parser.getAttributeIds(), timeZone, parser.getDateFormat(), cacheDir, dataSource);

					final Constraint<Location> postConstraint = castor.getAttributesTableCount() == 0 ? Constraint.ALWAYS_VALID_CONSTRAINT : ConstraintUtils.createAllValidConstraintFromCastor(locationSet.getConstraints(), locationSet.getId(), RegionConfigType.LOCATIONS, locationSetsConfigFile);
					removeNeverValidForConstraint(res, firstIndex, postConstraint, parentLocationIds);
				}
			} catch (final Exception e) {
				log.error("Config.Error:" + ExceptionUtils.getMessage(e) + '"' + locationSet.getId(), e);
			}
		} finally {
			// An SQLException on close is swallowed, so closing never raises.
			try {
				if (dataSource != null) {
					dataSource.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Creates a data source unless the same database choice already failed during this load. A
	 * failed connection is recorded under its key, logged as a warning, and gives null.
	 */
	private static ExtendedDataSource getDataSource(ConfigFile locationSetsConfigFile, LocationSetDatabaseTableComplexType castor, Set<String> unavailableDataSources) {
		// The isEmpty test skips building the marshalled key while nothing has failed yet.
		if (unavailableDataSources.isEmpty() || !unavailableDataSources.contains(getKey(castor.getDatabaseChoice()))) {
			try {
				return DataSourceCastorUtils.createDataSource(castor.getDatabaseChoice(), "FEWS",
						1, false, false, locationSetsConfigFile.getShortUrl());
			} catch (Exception e) {
				unavailableDataSources.add(getKey(castor.getDatabaseChoice()));
				log.warn("Can not connect to database " + e.getMessage());
				return null;
			}
		}
		return null;
	}

	/**
	 * The key of a database choice is its marshalled XML text, so two choices with identical
	 * configuration share one key. Marshalling errors are wrapped in a RuntimeException.
	 */
	private static String getKey(DatabaseChoice castor) {
		StringWriter res = new StringWriter();
		try {
			castor.marshal(res);
		} catch (MarshalException|ValidationException e) {
			throw new RuntimeException(e);
		}
		return res.toString();
	}

	/**
	 * Time zone for a table or file source: built from the configured offset when present,
	 * otherwise GMT. An invalid offset is logged and also gives GMT, so parsing goes on.
	 */
	private static TimeZone parseTimeZone(ConfigFile locationSetsConfigFile, LocationSetComplexType locationSet, LocationSetTableSequence1 sequence1) {
		final TimeZone timeZone;
		try {
			timeZone = (sequence1.getTimeZoneOffset() != null ? CastorUtils.createTimeZoneFromCastor(null, sequence1.getTimeZoneOffset()) : TimeZoneUtils.GMT);
		} catch (final ValidationException e) {
			log.error("Config.Error:Invalid time zone for " + locationSet.getId() + '\n' + locationSetsConfigFile);
			return TimeZoneUtils.GMT;
		}
		return timeZone;
	}

	/**
	 * Removes every location added since firstIndex that the constraint never accepts, and
	 * renumbers the rest so indices stay dense. Example: with firstIndex 5 and new locations 5, 6
	 * and 7, rejecting 6 leaves 5 and 7 renumbered to 5 and 6. The parent id entry moves to the
	 * new location object, because the map is keyed by location.
	 */
	private static void removeNeverValidForConstraint(final EntrySet<Location> locations, final int firstIndex, final Constraint<Location> constraint,
													  final Map<Location, String> parentLocationIds) {
		// Identity check: the always valid constraint leaves the set untouched.
		if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return;

		final List<Location> validItems = new ArrayList<>();
		for (final Iterator<Location> iterator = locations.iterator(); iterator.hasNext(); ) {
			final Location location = iterator.next();
			if (location.getIndex() >= firstIndex) {
				// All new locations are taken out, valid or not, so the valid ones can be added
				// back under their new indices.
				iterator.remove();
				if (!location.isConstraintValidForAnyTime(constraint)) {
					parentLocationIds.remove(location);
				} else {
					validItems.add(location);
				}
			}
		}

		// Restores the original index order before renumbering, so the iteration order of the set
		// does not matter.
		validItems.sort((a, b) -> Integer.compare(a.getIndex(), b.getIndex()));
		for (int i = 0, n = validItems.size(); i < n; i++) {
			final Location location = validItems.get(i);
			final String parentLocationId = parentLocationIds.remove(location);
			// newIndex yields the location object that carries the new index; the old object's
			// parent entry was removed just above.
			final Location newLocation = location.newIndex(firstIndex + i);
			locations.add(newLocation);
			if (parentLocationId != null) parentLocationIds.put(newLocation, parentLocationId);
		}
	}

	/**
	 * Returns the distinct values of an attribute at the given time, read from each location or
	 * from its related location. The values go through a HashSet, so duplicates collapse and the
	 * order is unspecified.
	 */
	public static Object[] getAttributeValues(final Locations locations, final LocationRelation locationRelation, final AttributeDef def, final long time) {
		final Set<Object> res = new HashSet<>();
		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location location = getLocation((Location) locations.get(i), locationRelation, time);
			res.add(AttributeUtils.getValue(location.getAttributes(time), def));
		}
		return res.toArray();
	}

	/**
	 * With LocationRelation.NONE the location itself is used. A missing related location gives
	 * Location.NONE, whose attributes are then read.
	 */
	private static Location getLocation(final Location location, final LocationRelation relation, final long time) {
		if (relation == LocationRelation.NONE) return location;
		final Location res = location.getRelatedLocations(time).get(relation);
		if (res == null) return Location.NONE;
		return res;
	}

	/**
	 * Counts locations whose branch is non-null.
	 */
	public static int countBranches(final Locations locations) {
		int res = 0;
		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location location = (Location) locations.get(i);
			if (location.getBranch() != null) res++;
		}
		return res;
	}

	/**
	 * Ids in list order; an empty list gives the shared empty array.
	 */
	public static String[] toIds(final Locations locations) {
		if (locations.isEmpty()) return StringArrayUtils.EMPTY_ARRAY;
		final String[] res = new String[locations.size()];
		for (int i = 0; i < res.length; i++) res[i] = ((Location) locations.get(i)).getId();
		return res;
	}

	/**
	 * Looks up the ids in the region and keeps the known ones in id order. Unknown ids are
	 * skipped, so the result can be shorter than ids, and a repeated id gives a repeated entry. A
	 * null or empty array gives Locations.NONE.
	 */
	public static Locations toLocations(final RegionLocations locations, final String[] ids) {
		if (ids == null || ids.length == 0) return Locations.NONE;
		final List<Location> res = new ArrayList<>();
		for (final String id : ids) {
			final Location location = locations.get(id);
			if (location != null) res.add(location);
		}
		return asList(res);
	}

	/**
	 * Collection form of the same lookup; the collection itself must be non-null.
	 */
	public static Locations toLocations(final RegionLocations locations, final Collection<String> ids) {
		if (ids.isEmpty()) return Locations.NONE;
		final List<Location> res = new ArrayList<>();
		for (final String id : ids) {
			final Location location = locations.get(id);
			if (location == null) continue;
			res.add(location);
		}
		return asList(res);
	}

	/**
	 * Replaces each location by its related locations for the relation within the period, in
	 * order, without removing duplicates. LocationRelation.NONE returns the input unchanged.
	 */
	public static Locations toRelatedLocations(final Locations locations, final LocationRelation locationRelation, final Period period) {
		if (locationRelation == LocationRelation.NONE) return locations;
		Location[] res = new Location[locations.size()];
		int k = 0;
		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location location = (Location) locations.get(i);
			final Locations relatedLocations = location.getRelatedLocations(locationRelation, period);
			// Grows the buffer before copying when the related locations would reach its length;
			// newCapacity derives the new size from the needed count.
			if (k + relatedLocations.size() >= res.length) {
				res = ObjectArrayUtils.copyOfRange(res, 0, k, new Location[ObjectArrayUtils.newCapacity((k + relatedLocations.size()))]);
			}
			for (int j = 0, m = relatedLocations.size(); j < m; j++) {
				res[k++] = (Location) relatedLocations.get(j);
			}
		}
		return asList(res, 0, k);
	}

	/**
	 * Returns the input locations followed by their related locations for every relation in the
	 * period, skipping any related location whose index is already present. Example: A whose
	 * relations give B and A yields A, B. An empty relation array returns the input unchanged.
	 */
	public static Locations addRelatedLocations(final Locations locations, final LocationRelation[] locationRelations, final Period period) {
		if (locationRelations.length == 0) return locations;
		Location[] res = new Location[locations.size()];
		final IntSet set = new IntSet();
		int p = 0;
		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location location = (Location) locations.get(i);
			// Originals are always kept, even when the input repeats one. The set is filled so
			// that related locations can be checked against them.
			set.add(location.getIndex());
			res[p++] = location;
		}
		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location location = (Location) locations.get(i);
			for (final LocationRelation relation : locationRelations) {
				final Locations relatedLocations = location.getRelatedLocations(relation, period);
				if (p + relatedLocations.size() >= res.length) {
					res = ObjectArrayUtils.copyOfRange(res, 0, p, new Location[ObjectArrayUtils.newCapacity(p + relatedLocations.size())]);
				}
				for (int k = 0, m = relatedLocations.size(); k < m; k++) {
					final Location relatedLocation = (Location) relatedLocations.get(k);
					if (set.add(relatedLocation.getIndex())) res[p++] = relatedLocation;
				}
			}
		}
		return asList(res, 0, p);
	}

	/**
	 * Collects the sorted times at which a list of locations may change. These are the change
	 * times of the time dependent constraint, visibility starts and the first moments after
	 * visibility ends. For a relation they also include the times at which the related location
	 * differs from the one at the location's first time, plus that related location's visibility
	 * bounds. Returns the empty array when nothing was collected.
	 */
	public static long[] getRelationAndVisibilityTimes(final Locations locations, final LocationRelation relation, final Constraint<Location> timeDependentConstraint) {
		LongSet res = null;
		// The set is created up front only when the constraint will fill it; otherwise it is
		// created on the first time found.
		if (timeDependentConstraint != null) res = new LongSet(16);
		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location location = (Location) locations.get(i);
			if (timeDependentConstraint != null) {
				location.findChangeTimes(timeDependentConstraint, res);
			}
			final Period visibilityPeriod = location.getVisibilityPeriod();
			if (visibilityPeriod != Period.ANY_TIME) {
				if (res == null) res = new LongSet(16);
				final long startTime = visibilityPeriod.getStartTime();
				final long endTime = visibilityPeriod.getEndTime();
				if (startTime != Long.MIN_VALUE) res.add(startTime);
				// End plus one is the first moment at which the location is no longer visible.
				if (endTime != Long.MAX_VALUE) res.add((endTime + 1L));
			}
			if (relation != LocationRelation.NONE) {
				// The first attribute time counts as a change time unless it is the unbounded
				// Long.MIN_VALUE.
				final long time = location.getTime(0);
				if (time != Long.MIN_VALUE) {
					if (res == null) res = new LongSet(16);
					res.add(time);
				}
				// Every later time is compared by reference with this first related location, not
				// with the previous one.
				final Location first = location.getRelatedLocations(time).get(relation);
				for (int j = 1, m = location.getTimeCount(); j < m; j++) {
					final Location related = location.getRelatedLocations(location.getTime(j)).get(relation);
					if (first == related) continue;
					if (res == null) res = new LongSet(16);
					res.add(location.getTime(j));
					// A time without a related location adds no bounds, because Period.ANY_TIME is
					// unbounded on both sides.
					final Period relatedVisibilityPeriod = related == null ? Period.ANY_TIME : related.getVisibilityPeriod();
					final long startTime = relatedVisibilityPeriod.getStartTime();
					final long endTime = relatedVisibilityPeriod.getEndTime();
					if (startTime != Long.MIN_VALUE) res.add(startTime);
					if (endTime != Long.MAX_VALUE) res.add((endTime + 1L));
				}
			}
		}
		if (res == null) return LongArrayUtils.EMPTY_ARRAY;
		return res.toSortedArray();
	}

	/**
	 * Index of the time at or just before the given time in sortedTimes, clamped to the first
	 * element when the time precedes all of them. Example with pos 0 on 10, 20, 30: time 20 gives
	 * 1, time 25 gives 1 and time 5 gives 0. The hint is passed through to the search.
	 */
	static int bestIndexOfTime(final long[] sortedTimes, final int pos, final int length, final long time, final int hint) {
		final int res = LongArrayUtils.binarySearch(sortedTimes, pos, length, time, hint);
		if (res >= 0) return res;
		final int insert = -(res + 1);
		if (insert == 0) return 0;
		return insert - 1;
	}

	/**
	 * Cache of comparators per attribute definition, shared across threads.
	 */
	private static final ConcurrentHashMap<AttributeDef, Comparator<Location>> ATTRIBUTE_COMPARATORS = new ConcurrentHashMap<>();

	/**
	 * Returns the cached comparator, or builds one and offers it to the cache. Two threads can
	 * each build one at the same time; putIfAbsent keeps only the first in the cache.
	 */
	public static Comparator<Location> getComparator(final AttributeDef attributeDef) {
		if (attributeDef == null) throw new IllegalArgumentException("attributeDef == null");
		Comparator<Location> res = ATTRIBUTE_COMPARATORS.get(attributeDef);
		if (res != null) {
			return res;
		}
		res = createComparator(attributeDef);
		final Comparator<Location> existing = ATTRIBUTE_COMPARATORS.putIfAbsent(attributeDef, res);
		if (existing != null) {
			return res;
		}
		return res;
	}

	/**
	 * Chooses the comparator by attribute type; any other type throws.
	 */
	private static Comparator<Location> createComparator(final AttributeDef attributeDef) {
		switch (attributeDef.getType()) {
			case TEXT:
				return getTextAttributeComparator(attributeDef);
			case NUMBER:
				return getNumberAttributeComparator(attributeDef);
			case BOOLEAN:
				return getBooleanAttributeComparator(attributeDef);
			default:
				throw new RuntimeException("unknown switch");
		}

	}

	/**
	 * Orders by the text value in the attributes at Long.MAX_VALUE, then by name, so locations
	 * with equal values still get a fixed order. The boolean and number comparators follow the
	 * same pattern.
	 */
	private static Comparator<Location> getTextAttributeComparator(final AttributeDef attributeDef) {
		return (o1, o2) -> {
			final String v1 = o1.getAttributes(Long.MAX_VALUE).getText(TaskRunDescriptor.NONE, attributeDef);
			final String v2 = o2.getAttributes(Long.MAX_VALUE).getText(TaskRunDescriptor.NONE, attributeDef);
			final int res = ObjectUtils.compare(v1, v2);
			if (res != 0) {
				return res;
			}
			return o1.getName().compareTo(o2.getName());
		};
	}

	private static Comparator<Location> getBooleanAttributeComparator(final AttributeDef attributeDef) {
		return (o1, o2) -> {
			final Boolean v1 = o1.getAttributes(Long.MAX_VALUE).getBoolean(TaskRunDescriptor.NONE, attributeDef);
			final Boolean v2 = o2.getAttributes(Long.MAX_VALUE).getBoolean(TaskRunDescriptor.NONE, attributeDef);
			final int res = ObjectUtils.compare(v1, v2);
			if (res != 0) {
				return res;
			}
			return o1.getName().compareTo(o2.getName());
		};
	}

	/**
	 * Double.compare puts NaN after every other number and treats -0.0 as less than 0.0.
	 */
	private static Comparator<Location> getNumberAttributeComparator(final AttributeDef attributeDef) {
		return (o1, o2) -> {
			final double v1 = o1.getAttributes(Long.MAX_VALUE).getNumber(TaskRunDescriptor.NONE, attributeDef);
			final double v2 = o2.getAttributes(Long.MAX_VALUE).getNumber(TaskRunDescriptor.NONE, attributeDef);
			final int res = Double.compare(v1, v2);
			if (res != 0) {
				return res;
			}
			return o1.getName().compareTo(o2.getName());
		};
	}

	/**
	 * Attributes of each location at the given time, in list order.
	 */
	public static Attributes[] getAttributes(final Locations locations, final long time) {
		final Attributes[] res = new Attributes[locations.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = ((Location) locations.get(i)).getAttributes(time);
		}
		return res;
	}

	/**
	 * Same lookup as toLocations with an array, but it fills a fixed-size array and wraps only the
	 * filled part; the ids array must be non-null.
	 */
	public static Locations get(final RegionLocations locations, final String[] ids) {
		final Location[] res = new Location[ids.length];
		int j = 0;
		for (int i = 0; i < res.length; i++) {
			final Location location = locations.get(ids[i]);
			if (location != null) {
				res[j++] = location;
			}
		}
		return asList(res, 0, j);
	}

	/**
	 * Takes the earliest bounded start and the latest bounded end over all locations. Unbounded
	 * sides are ignored, so a location visible at all times does not widen the result. Without any
	 * bounded start the start stays Long.MAX_VALUE, and without any bounded end the end stays
	 * Long.MIN_VALUE, and these go to Period.create as they are.
	 */
	public static Period getOverallVisibilityPeriod(final Locations locations) {
		long startTime = Long.MAX_VALUE;
		long endTime = Long.MIN_VALUE;
		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location location = (Location) locations.get(i);
			final Period period = location.getVisibilityPeriod();
			if (period.hasStart()) startTime = Math.min(startTime, period.getStartTime());
			if (period.hasEnd()) endTime = Math.max(endTime, period.getEndTime());
		}
		return Period.create(startTime, endTime);
	}

	/**
	 * Returns no times when no location has a visibility period other than Period.ANY_TIME.
	 * Otherwise it adds each location's start, and its end incremented by one, including unbounded
	 * ones, and sorts them.
	 */
	public static long[] getVisibilityChangeTimes(final Location[] locations) {
		if (!containsVisibilityPeriod(locations)) return LongArrayUtils.EMPTY_ARRAY;
		final LongSet res = new LongSet(16);
		for (Location location : locations) {
			final Period visibilityPeriod = location.getVisibilityPeriod();
			res.add(visibilityPeriod.getStartTime());
			res.add(MathUtils.inc(visibilityPeriod.getEndTime(), 1L));
		}
		return res.toSortedArray();
	}

	/**
	 * Identity comparison with Period.ANY_TIME.
	 */
	public static boolean containsVisibilityPeriod(final Location[] locations) {
		for (final Location location : locations) {
			if (location.getVisibilityPeriod() != Period.ANY_TIME) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Union of the constraint's change times over all locations, sorted.
	 */
	public static long[] getChangeTimes(final Location[] locations, final Constraint<Location> constraint) {
		final LongSet res = new LongSet(16);
		for (final Location location : locations) {
			location.findChangeTimes(constraint, res);
		}
		return res.toSortedArray();
	}

	/**
	 * Snaps a period to the change times. The start becomes the change time at or before
	 * startTime, or unbounded when startTime precedes all of them, and the end becomes unbounded
	 * whenever endTime lies after the time it snaps to. Example with times 10, 20 and 30: start
	 * and end 20 give 20 to 29, start 10 and end 20 give 10 to 19, and end 25 gives an unbounded
	 * end. No times gives ANY_TIME.
	 */
	public static Period normalizePeriod(final long[] times, final long startTime, final long endTime) {
		if (times.length == 0) return Period.ANY_TIME;
		final int startIndex = bestIndexOfTime(times, 0, times.length, startTime, -1);
		final int endIndex = startTime == endTime ? startIndex : bestIndexOfTime(times, 0, times.length, endTime, startIndex);
		long normalizedStartTime = times[startIndex];
		long normalizedEndTime = times[endIndex];
		if (startTime < normalizedStartTime) normalizedStartTime = Long.MIN_VALUE;
		if (endTime > normalizedEndTime) normalizedEndTime = Long.MAX_VALUE;
		// Both sides on the same change time would give an empty period, so the end moves to the
		// next change time, or to unbounded after the last one.
		if (normalizedStartTime == normalizedEndTime)
			normalizedEndTime = endIndex < times.length - 1 ? times[endIndex + 1] : Long.MAX_VALUE;
		// A bounded end is made inclusive by stepping back one.
		if (normalizedStartTime != normalizedEndTime && normalizedEndTime != Long.MAX_VALUE) normalizedEndTime -= 1L;
		return Period.create(normalizedStartTime, normalizedEndTime);
	}

	/**
	 * Same normalisation as normalizePeriod, compared with period through equals(start, end)
	 * without creating a Period. No times counts as equal to any period.
	 */
	public static boolean normalizedPeriodEquals(final long[] times, final long startTime, final long endTime, final Period period) {
		if (times.length == 0) return true;
		final int startIndex = bestIndexOfTime(times, 0, times.length, startTime, -1);
		final int endIndex = startTime == endTime ? startIndex : bestIndexOfTime(times, 0, times.length, endTime, startIndex);
		long normalizedStartTime = times[startIndex];
		long normalizedEndTime = times[endIndex];
		if (startTime < normalizedStartTime) normalizedStartTime = Long.MIN_VALUE;
		if (endTime > normalizedEndTime) normalizedEndTime = Long.MAX_VALUE;
		if (normalizedStartTime == normalizedEndTime)
			normalizedEndTime = endIndex < times.length - 1 ? times[endIndex + 1] : Long.MAX_VALUE;
		if (normalizedStartTime != normalizedEndTime && normalizedEndTime != Long.MAX_VALUE) normalizedEndTime -= 1L;
		return period.equals(normalizedStartTime, normalizedEndTime);
	}

	/**
	 * True when any location is time dependent for the constraint.
	 */
	public static boolean isTimeDependent(final Location[] array, final Constraint<Location> constraint) {
		for (Location location : array) {
			if (location.isTimeDependent(constraint)) return true;
		}
		return false;
	}

	/**
	 * Walks the constraint tree. A constraint with sub constraints is checked through them only; a
	 * leaf is checked by its own location relation.
	 */
	public static boolean containsRelation(final Constraint<Location> constraint) {
		final Constraints<Location> subConstraints = constraint.getSubConstraints();
		if (subConstraints != Constraints.NONE) return containsRelation(subConstraints);
		else return constraint.getLocationRelation() != LocationRelation.NONE;
	}

	public static boolean containsRelation(final Constraints<Location> constraints) {
		for (int i = 0, n = constraints.size(); i < n; i++) {
			if (containsRelation(constraints.get(i))) return true;
		}
		return false;
	}

	/**
	 * Largest icon width and height over all locations, never below 16 by 16. The width and height
	 * may come from different icons.
	 */
	public static java.awt.Dimension getLargestIconSize(final Locations locations) {
		int width = 16;
		int height = 16;
		for (int i = 0, n = locations.size(); i < n; i++) {
			final Icon icon = ((Location) locations.get(i)).getIcon();
			if (icon != null) {
				height = Math.max(height, icon.getIconHeight());
				width = Math.max(width, icon.getIconWidth());
			}
		}
		return new java.awt.Dimension(width, height);
	}

	/**
	 * Inverts a relation: maps each related location to the locations that point to it within the
	 * period. A location is added once for each occurrence in its related list.
	 */
	public static Map<Location, List<Location>> getOriginalLocations(final Locations locations, final LocationRelation locationRelation, final Period period) {
		final Map<Location, List<Location>> res = new HashMap<>();
		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location location = (Location) locations.get(i);
			final Locations relatedLocations = location.getRelatedLocations(locationRelation, period);
			if (!relatedLocations.isEmpty()) {
				for (int j = 0, m = relatedLocations.size(); j < m; j++) {
					final Location relatedLocation = (Location) relatedLocations.get(j);
					List<Location> list = res.get(relatedLocation);
					if (list == null) {
						list = new ArrayList<>();
						res.put(relatedLocation, list);
					}
					list.add(location);
				}
			}
		}
		return res;
	}

	/**
	 * Index set of locations[pos] to locations[pos + length - 1], created with capacity length +
	 * 1.
	 */
	public static IntSet toIndexSet(final Location[] locations, final int pos, final int length) {
		final IntSet res = new IntSet(length + 1);
		for (int i = pos, n = pos + length; i < n; i++) {
			res.add(locations[i].getIndex());
		}
		return res;
	}
}

/*
 * Represents one configured location, holding its id, persistent id, names and labels, a point,
 * optional polygon, grid, line and branch geometry, attributes, related locations, parent and
 * child links and a visibility period. Instances come from a parsed configuration element
 * (getLocationFromCastor), from a Builder, or from the test and temporary factories, and are then
 * completed by one-shot init... calls, validateAndCalculateLatLongs, freeze and deduplicate.
 * Values sit directly in fields until addPeriod adds a second period; then they move into a
 * TimeDependentLocationFields object, and every getter falls back to it by timestamp. Shareable
 * values live in SharedFields and OptionalGeometries, and each change stores the object returned
 * by a createFor... call back into the field. A location also serves as a Locations collection
 * holding only itself, or nothing for NONE.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationVisibilityPeriodComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.ComparableEntry;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.LineGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.LatLongZOnlyPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.geodatum.XYZOnlyPoint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.types.AnyNode;

/**
 * Only id, persistentId, temporary, index and identityKey are final; the init..., addPeriod,
 * freeze, deduplicate, unfreezeAttributes and setTemporary... methods reassign the other fields
 * during setup.
 */
@Immutable
public final class Location extends ComparableEntry<Location>
		implements Locations, PersistentIdProvider, AttributesProvider, None {
	/**
	 * Type descriptor used for the shallow memory size in getMemorySize, for building child arrays
	 * in getChildLocations and for the empty result of getPolygonlessLocations.
	 */
	public static final Clasz<Location> clasz = Clasz.get(Location.class);

	static {
		// With assertions enabled this verifies that no public constructor exists, so instances
		// come only from the static factories, the package constructors and newIndex.
		assert !ClassUtils.containsPublicConstructor(Location.class);
	}

	private static final Logger log = LogManager.getLogger();
	/**
	 * The empty location: size 0, id null, name "none", hash code 0 and its own parent. It is
	 * declared after the logger so that the logger exists by the time the private constructor runs
	 * during static initialisation.
	 */
	public static final Location NONE = new Location();

	/**
	 * The initialiser runs in every constructor, so each instance gets a new key, including the
	 * copies made by newIndex, even though those share all other state.
	 */
	private final long identityKey = IdentityKey.next();
	/**
	 * The location's ID. The ID is used in references to identify the particular
	 * location.
	 */
	private final String id;
	/**
	 * The location's persistent ID.
	 */
	private final String persistentId;
	/**
	 * The location's static name/label fields, either a plain name or encoded in a value using the {@link NameAndLabels} class.
	 */
	private CharSequence nameAndLabels;

	/**
	 * Null while the point lives in timeDependentFields; getGeoPoint then asks those fields for
	 * the point at the requested time.
	 */
	private GeoPoint geoPoint = null;

	/**
	 * RelatedLocations.NONE when no relation is configured, and null once addPeriod has moved the
	 * value into timeDependentFields.
	 */
	private RelatedLocations relatedLocations = null;

	/**
	 * Null while the attributes live in timeDependentFields; getAttributes then delegates by time.
	 */
	private Attributes attributes = null;

	/**
	 * Non-null once a location has more than one period, through addPeriod or a Builder with a
	 * time count; freeze sets it back to null when every field turns out to be constant.
	 */
	private TimeDependentLocationFields timeDependentFields = null;

	/**
	 * Set when addPeriod receives exactly the current visibility period. For a location without
	 * time-dependent fields, hasStartTime and hasEndTime answer false until this is set.
	 */
	private boolean periodMarked = false;
	/**
	 * True for temporary locations, only these allow the setTemporary... methods.
	 */
	private final boolean temporary;

	/**
	 * Stays -1 until setRatingCurveUnavailableVersion stores a value; nothing else in this class
	 * reads it.
	 */
	private int ratingCurveUnavailableVersion = -1;
	/**
	 * Reference to the parent location, NONE for a root location, null until initialised.
	 */
	private Location parentLocation = null;
	/**
	 * null if the child locations are not initialised, NONE if the child location collection is empty.
	 * The list of child locations is implemented as linked list.
	 * Applications interested in the values must use {@link #getChildLocations} since the
	 * linked list implementation is an internal detail.
	 */
	private Location firstChildLocation = null;
	/**
	 * For optimized iteration of sibling locations implemented using an internal linked list (see {@link #firstChildLocation}).
	 */
	private Location nextSiblingLocation = null;

	// Fields that can be shared (deduplicated) between locations
	private SharedFields shared;
	// Optional geometries and levels
	private OptionalGeometries optional;

	/**
	 * Converts one parsed location element. An id longer than 64 UTF units or containing a special
	 * character is logged and yields null, which lets the caller skip the element. The same rules
	 * are enforced with an exception in the constructor, so these checks must stay ahead of it.
	 * The parent id is not resolved here; it goes into locationParentLocationIdMap so that the
	 * caller can link parents once every location exists.
	 */
	static Location getLocationFromCastor(LocationContext context, LocationComplexType location, GeoDatum crsGeoDatum, ConfigFile configFile,
	                                      TimeZone timeZone, Map<Location, String> locationParentLocationIdMap, int index) {
		Arguments.require.notNull(location);
		String id = TextUtils.intern(location.getId());
		assert id != null;
		if (TextUtils.getUtfLen(id) > 64) {
			log.error("Config.Error: location id is too long (max 64) %s%n%s", id, configFile);
			return null;
		}
		if (IdsCompressUtils.containsSpecialChar(id)) {
			log.error("Config.Error: @#$ are not allowed in location id %s%n%s", id, configFile);
			return null;
		}


		// Defaults chain: a missing name becomes the id, a missing short name becomes the name,
		// and a missing description becomes empty. The constructor later turns these redundant
		// values back into nulls so they cost no memory.
		String name = ObjectUtils.defaultIfNull(location.getName(), id);
		String description = ObjectUtils.defaultIfNull(location.getDescription(), "");
		String shortName = ObjectUtils.defaultIfNull(location.getShortName(), name);
		String label = location.getLabel();
		if (label != null) {
			label = TextUtils.replaceAll(location.getLabel(), "\\n", "\n");
		}
		String toolTip = location.getToolTip();
		if (toolTip != null) {
			toolTip = TextUtils.replaceAll(location.getToolTip(), "\\n", "\n");
		}

		// Only x, y and optional z in the configured datum are stored here; latitude and longitude
		// are filled in later by validateAndCalculateLatLongs.
		GeoPoint geoPoint = getGeoPoint(location, crsGeoDatum);
		// add location to parent location map
		String parentLocationId = location.getParentLocationId();
		// A location naming itself as parent would form a one-element cycle. The parent id is
		// dropped and the location is kept as a root.
		if (id.equals(parentLocationId)) {
			parentLocationId = null;
			log.error("Config.Error: location id %s and parent location id are not allowed to be the same%n%s", id, configFile);
		}

		// create location
		Period visibilityPeriod = getVisibilityPeriod(location.getVisibilityPeriod(), timeZone);

		Attributes attributes = ConstraintUtils.createAttributesFromCastor(location, context.attributeDefs, context.attributeModifiers, configFile);
		RelatedLocations relatedLocations = createRelatedLocationsFromCastor(context.locationRelations, location, id, configFile);
		// NaN marks an absent bed level or sigma coordinate; getBedLevel and
		// getLayerSigmaCoordinate return it unchanged.
		final double bedLevel = location.hasBedLevel() ? location.getBedLevel() : Double.NaN;
		final double layerSigmaCoordinate = location.hasLayerSigmaCoordinate() ? location.getLayerSigmaCoordinate() : Double.NaN;
		// Uses the id as persistent id, no resource location set, ConfigFile.NONE as persistent-id
		// file and a non-temporary flag.
		Location loc = new Location(id, id, name, description, shortName, geoPoint, bedLevel, layerSigmaCoordinate, label, toolTip, null,
				visibilityPeriod, relatedLocations, attributes, configFile, ConfigFile.NONE, false, index);
		// Only locations that name another location as parent are recorded, so a location absent
		// from the map is a root.
		if (parentLocationId != null) {
			locationParentLocationIdMap.put(loc, parentLocationId);
		}
		return loc;
	}

	/**
	 * Test entry point. It builds a LocationContext whose other fields are null, and immediately
	 * runs validateAndCalculateLatLongs with a fresh Buffer, a step the non-test path leaves to
	 * its caller.
	 */
	@Deprecated
	public static Location getLocationFromCastorForUnitTest(LocationComplexType location, GeoDatum crsGeoDatum, ConfigFile configFile, TimeZone timeZone,
	                                                        Map<Location, String> locationParentLocationIdMap, AttributeModifiers attributeModifiers, int index) {
		Location loc = getLocationFromCastor(new LocationContext(null, null, null, null, null, attributeModifiers), location, crsGeoDatum, configFile,
				timeZone, locationParentLocationIdMap, index);
		if (loc == null)
			return null;
		loc.validateAndCalculateLatLongs(new Buffer());
		return loc;
	}

	/**
	 * Creates an XY-only point in the configuration datum, with NaN z when the element has none;
	 * latitude and longitude are derived later.
	 */
	private static GeoPoint getGeoPoint(LocationComplexType location, GeoDatum crsGeoDatum) {
		return XYZOnlyPoint.create(
				crsGeoDatum,
				location.getX(),
				location.getY(),
				location.hasZ() ? location.getZ() : Double.NaN);
	}

	/**
	 * Completes the point coordinates for this location, reusing the buffer's arrays across calls.
	 * A single point is completed first, and the polygon geometry, or else the line geometry, is
	 * then recentred on it with forCentroid. For time-dependent points each stored time is
	 * processed in order, and the converted point is reused whenever the same point instance as
	 * the previous time comes back, so a point shared by several periods is converted only once. A
	 * location with neither a point nor time-dependent fields is left unchanged.
	 */
	void validateAndCalculateLatLongs(Buffer buffer) {
		if (geoPoint != null) {
			geoPoint = validateAndCalculateLatLongs(geoPoint, ObjectUtils.defaultIfNull(optional.polygonGeometry, optional.lineGeometry), buffer);
			if (optional.polygonGeometry != null)
				optional = optional.createForPolygonGeometry(optional.polygonGeometry.forCentroid(geoPoint));
			if (optional.lineGeometry != null)
				optional = optional.createForLineGeometry(optional.lineGeometry.forCentroid(geoPoint));
		} else if (timeDependentFields != null) {
			GeoPoint lastPoint = null;
			GeoPoint lastGeoPoint = null;
			int count = timeDependentFields.getTimeCount();
			for (int i = 0; i < count; i++) {
				long time = timeDependentFields.getTime(i);
				GeoPoint point = timeDependentFields.getPointGeometry(time);
				if (point != lastPoint) {
					lastGeoPoint = validateAndCalculateLatLongs(point, ObjectUtils
							.defaultIfNull(timeDependentFields.getPolygonGeometry(time), timeDependentFields.getLineGeometry(time)), buffer);

				}
				timeDependentFields.setGeoPoint(i, lastGeoPoint);
				// cache for next loop
				lastPoint = point;

			}
		}
	}

	/**
	 * Chooses how to complete the point. Without XY but with a geometry, it takes the centroid or
	 * midpoint of that WGS 1984 geometry and converts it to the point's datum. An XYZ-only point
	 * gets latitude and longitude computed, a latitude/longitude-only point gets XY computed, and
	 * any other point is used as it is.
	 */
	private GeoPoint validateAndCalculateLatLongs(GeoPoint point, Geometry geometry, Buffer buffer) {
		GeoPoint geoPoint;
		if (!point.isXYAvailable() && geometry != null) {
			assert geometry.getGeoDatum() == GeoDatum.WGS_1984;
			geoPoint = getCentroidOrMidPoint(geometry, point.getZ(), buffer);
			geoPoint = GeoPointUtils.ensureGeoDatum(geoPoint, point.getGeoDatum());
		} else if (point instanceof XYZOnlyPoint) {
			geoPoint = ((XYZOnlyPoint) point).calculateLatLong();
		} else if (point instanceof LatLongZOnlyPoint) {
			geoPoint = ((LatLongZOnlyPoint) point).calculateXY();
		} else {
			geoPoint = point;
		}
		double latitude = geoPoint.getLatitude();
		double longitude = geoPoint.getLongitude();
		// A point that ends without XY and without latitude/longitude is returned silently. NaN
		// latitude or longitude next to usable XY means the coordinates could not be converted;
		// this is logged with the resource set and config file, and the point is still returned.
		if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
			if (!geoPoint.isXYAvailable())
				return geoPoint;
			log.error("Config.Error: location %s has invalid coordinates x=%s y=%s for %s%n%s%n%s", id, point.getX(), point.getY(), point.getGeoDatum(),
					shared.resourceLocationSetId, shared.configFile);
		}
		return geoPoint;
	}

	/**
	 * Only the first polygon or line is used, and within it the part with the most extent
	 * according to GeoPointUtils.getLargestPart. The buffer arrays are replaced by the
	 * ensureCapacity results, so later calls reuse the grown arrays. Polygons yield a centroid and
	 * lines a midpoint, both in WGS 1984.
	 */
	private static GeoPoint getCentroidOrMidPoint(Geometry geometry, double z, Buffer buffer) {
		// get first polygon or line
		GeoMultiPoint polygon = geometry.getType().hasPolygons()
				? geometry.getPolygon(0, buffer.tempGeoMultiPoint)
				: geometry.getLine(0);
		assert polygon.getGeoDatum() == GeoDatum.WGS_1984;
		// grow the buffer conservatively
		buffer.xsBuffer = Clasz.doubles.ensureCapacity(buffer.xsBuffer, polygon.size());
		buffer.ysBuffer = Clasz.doubles.ensureCapacity(buffer.ysBuffer, polygon.size());
		buffer.byteBuffer = Clasz.bytes.ensureCapacity(buffer.byteBuffer, polygon.getMinByteBufferSize());
		buffer.partsOffSetsBuffer = Clasz.ints.ensureCapacity(buffer.partsOffSetsBuffer, polygon.getPartCount());
		// read polygon data
		polygon.readXYs(buffer.xsBuffer, buffer.ysBuffer, buffer.byteBuffer);
		polygon.readPartOffSets(buffer.partsOffSetsBuffer, buffer.byteBuffer);
		// find largest polygon part
		int partIndex = GeoPointUtils
				.getLargestPart(buffer.partsOffSetsBuffer, polygon.getPartCount(), buffer.xsBuffer, buffer.ysBuffer, polygon.size());
		assert partIndex != -1;
		// calculate centroid or mid point
		int offset = buffer.partsOffSetsBuffer[partIndex];
		int partCount = partIndex == polygon.getPartCount() - 1
				? polygon.size()
				: buffer.partsOffSetsBuffer[partIndex + 1];
		int partVertexCount = partCount - offset;
		return geometry.getType().hasPolygons()
				? GeoPointUtils.getCentroid(buffer.xsBuffer, buffer.ysBuffer, offset, partVertexCount, z, GeoDatum.WGS_1984)
				: GeoPointUtils.getMidPoint(buffer.xsBuffer, buffer.ysBuffer, offset, partVertexCount, z, GeoDatum.WGS_1984);
	}

	/**
	 * A missing start or end becomes Long.MIN_VALUE or Long.MAX_VALUE. A given end has one
	 * millisecond subtracted, so an end at a whole second T is stored as T minus 1 ms, whose
	 * millisecond part is 999, as the constructor's assertion and addPeriod require.
	 */
	private static Period getVisibilityPeriod(LocationVisibilityPeriodComplexType castorVisibilityPeriod, TimeZone timeZone) {
		if (castorVisibilityPeriod == null)
			return Period.ANY_TIME;
		return Period.create(
				castorVisibilityPeriod.getStartDateTime() == null
						? Long.MIN_VALUE
						: CastorUtils.getDateTime(castorVisibilityPeriod.getStartDateTime(), timeZone),
				castorVisibilityPeriod.getEndDateTime() == null
						? Long.MAX_VALUE
						: CastorUtils.getDateTime(castorVisibilityPeriod.getEndDateTime(), timeZone) - 1);
	}

	/**
	 * Scans the location's free-form elements and uses only those whose namespace prefix is
	 * relatedLocationId; the element's local name is the relation id and its text is the related
	 * location id. Each such relation is registered in locationRelations even when its element is
	 * rejected. The RelatedLocations object is created on the first accepted element, so a
	 * location without relations keeps the shared RelatedLocations.NONE.
	 */
	private static RelatedLocations createRelatedLocationsFromCastor(LocationRelations locationRelations, LocationComplexType locationComplexType,
	                                                                 String locationId, ConfigFile configFile) {
		RelatedLocations relatedLocations = RelatedLocations.NONE;
		int count = locationComplexType.getLocationComplexTypeSequenceCount();
		for (int i = 0; i < count; i++) {
			AnyNode relatedIdNode = (AnyNode) locationComplexType.getLocationComplexTypeSequence(i).getLocationComplexTypeSequenceItem().getAnyObject();
			if (TextUtils.equals(relatedIdNode.getNamespacePrefix(), "relatedLocationId")) {
				String relationId = relatedIdNode.getLocalName();
				LocationRelation relation = locationRelations.addIfAbsent(relationId, false);
				AnyNode relatedLocationIdNode = relatedIdNode.getFirstChild();
				// A first child with a local name is an element rather than text; it is rejected,
				// and so is any attribute on the element. An element without children passes a
				// null related id.
				if ((relatedLocationIdNode != null && relatedLocationIdNode.getLocalName() != null)
						|| relatedIdNode.getFirstAttribute() != null) {
					log.error("Config.Error: Do not use inner elements for related location %s for location %s%n%s", relationId, locationId, configFile);
				} else {
					if (relatedLocations.isNone())
						relatedLocations = new RelatedLocations(locationRelations);

					String relatedId = relatedLocationIdNode == null ? null : relatedLocationIdNode.getStringValue();
					try {
						relatedLocations.initRelatedLocation(relation, relatedId, locationId, Period.ANY_TIME, configFile);
					} catch (Exception ignored) {
						log.error("Config.Error: Duplicate location relation %s for location %s%n%s", relationId, locationId, configFile);
					}
				}
			}
		}
		return relatedLocations;
	}

	/**
	 * The identity map records each object already counted, so objects shared between locations
	 * are counted only once. An object contributes its size only when put returns null, meaning it
	 * was not yet present. The constructors set the id as label of editable points; when the id is
	 * counted here its size is subtracted from the point's size, and it is also passed to
	 * optional.getMemorySize.
	 */
	public long getMemorySize(IdentityHashMap<Object, Object> context) {
		if (this == NONE)
			return 0;
		long memorySize = clasz.getShallowMemorySize();
		long idSize = context.put(id, id) == null ? MemorySizeUtils.sizeOf(id) : 0;
		memorySize += idSize;

		if (nameAndLabels instanceof NameAndLabels)
			memorySize += ((NameAndLabels) nameAndLabels).getMemorySize(context);
		else if (context.put(nameAndLabels, nameAndLabels) == null)
			memorySize += MemorySizeUtils.sizeOf(nameAndLabels);

		memorySize += MemorySizeUtils.sizeOf(geoPoint) - idSize;
		memorySize += optional.getMemorySize(idSize);

		if (relatedLocations != null)
			memorySize += relatedLocations.getMemorySize(context);
		if (timeDependentFields != null)
			memorySize += timeDependentFields.getMemorySize(context);
		if (attributes != null)
			memorySize += attributes.getMemorySize(context);
		if (context.put(shared, shared) == null)
			memorySize += shared.getMemorySize(context);
		return memorySize;
	}

	/**
	 * Main constructor. The Arguments chain runs inside the super call, before any field is set,
	 * so invalid input throws without a half-built object. The hash code comes from the id without
	 * regard to case.
	 */
	Location(String id, String persistentId, String name, String description, String shortName, GeoPoint geoPoint,
	         double bedLevel, double layerSigmaCoordinate, String label, CharSequence toolTip, String resourceLocationSetId,
	         Period visibilityPeriod, RelatedLocations relatedLocations, Attributes attributes, ConfigFile configFile, ConfigFile persistentIdConfigFile,
	         boolean temporary, int index) {
		super(Arguments.require.notNullAndNotEmpty(id).max(64, TextUtils.getUtfLen(id)).not(IdsCompressUtils::containsSpecialChar, id)
				.notNull(name).notNull(description).notNull(shortName).notNull(geoPoint).notNull(visibilityPeriod).notNull(relatedLocations).notNull(attributes)
				.notNull(configFile).not(String::isEmpty, resourceLocationSetId).toSuper(calculateHashCode(id)));
		// An odd number of % characters cannot all be escaped pairs. Such a tooltip would break
		// later formatting, so it is dropped with a warning; for example "50%" is dropped, while
		// "50%%" is kept.
		if (toolTip != null && TextUtils.countChar(toolTip, '%') % 2 != 0) {
			// Odd number of % indicates an unescaped %.
			// Report error and set tooltipText to null to prevent formatting exceptions in GUI.
			log.warn("Ignoring tooltip text due to unexpected odd number of '%%' characters in '%s' for location with id '%s'. " +
					"Use '%%%%' to get '%%' in the tooltip.", toolTip, id);
			toolTip = null;
		}
		if (geoPoint instanceof EditableGeoPoint)
			((EditableGeoPoint) geoPoint).setLabel(id);
		assert !visibilityPeriod.hasEnd() || DateUtils.getMillisPart(visibilityPeriod.getEndTime()) == 999;
		this.id = id;
		this.persistentId = persistentId;
		assert !persistentId.equals(id) || TextUtils.internEquals(persistentId, id);
		// Redundant values are stored as null, and the getters rebuild them. Example: id "A", name
		// "A", short name "A" and an empty description all become null, nameAndLabels ends up
		// null, and both getName and getShortName return "A".
		if (TextUtils.equals(name, shortName))
			shortName = null;
		if (TextUtils.equals(name, id))
			name = null;
		if (description.isEmpty())
			description = null;
		setNameAndLabels(name, description, shortName, label, toolTip);
		this.geoPoint = geoPoint;
		// Bed level and sigma coordinate are stored in OptionalGeometries. Polygon, grid, line and
		// branch are added later through the init... methods.
		optional = OptionalGeometries.NONE.createForLayerSigmaCoordinate(layerSigmaCoordinate).createForBedLevel(bedLevel);
		// Starts with the default icon and no sorting attribute; initIcon and
		// initSortingAttributeDef each replace this object exactly once.
		shared = new SharedFields(resourceLocationSetId, getDefaultIcon(), null, visibilityPeriod, configFile, persistentIdConfigFile);
		this.relatedLocations = relatedLocations;
		this.attributes = attributes;
		// Links the attributes back to this location; the Builder constructor does the same for
		// its frozen attributes.
		this.attributes.initLocation(this);
		this.temporary = temporary;
		this.index = index;
	}

	/**
	 * Stores names in one of three forms: null when nothing is set, so every name getter falls
	 * back to the id; the compacted name alone when only a name is set; or a NameAndLabels holder
	 * otherwise. The getters tell the forms apart with getClass() != NameAndLabels.class, so any
	 * other CharSequence is read as a bare name.
	 */
	private void setNameAndLabels(String name, String description, String shortName, String label, CharSequence toolTip) {
		if (name == null && description == null && shortName == null && label == null && toolTip == null)
			nameAndLabels = null;
		else if (description == null && shortName == null && label == null && toolTip == null)
			nameAndLabels = TextUtils.tryCompact(name);
		else
			nameAndLabels = new NameAndLabels(TextUtils.tryCompact(name), TextUtils.tryCompact(description), TextUtils.tryCompact(label), toolTip,
					TextUtils.tryCompact(shortName));
	}

	/**
	 * Can be set only once. NONE marks a root, and validateParentRecursion may later reset a
	 * location to NONE.
	 */
	void initParentLocation(Location parentLocation) {
		Arguments.require.notNull(parentLocation);
		if (this.parentLocation != null)
			throw new IllegalStateException("this.parentLocation already set");
		this.parentLocation = parentLocation;
	}

	boolean isParentLocationInitialised() {
		return parentLocation != null;
	}

	/**
	 * Walks up the parent chain. If it comes back to this location, the cycle is broken by making
	 * this location a root, and false is returned. Example: A has parent B and B has parent A;
	 * checking A visits B and then A, so A becomes a root. Every ancestor must already have its
	 * parent set, since the walk stops only at NONE.
	 */
	boolean validateParentRecursion() {
		Location parent = parentLocation;
		while (parent != Location.NONE) {
			if (parent == this) {
				parentLocation = NONE;
				return false;
			}
			parent = parent.parentLocation;
		}
		return true;
	}

	/**
	 * Children are kept as a singly linked list through nextSiblingLocation, in the order of
	 * childLocations; the last child's link stays null. NONE is stored for an empty list, so null
	 * can go on meaning "not yet initialised".
	 */
	void initChildLocations(Locations childLocations) {
		if (firstChildLocation != null)
			throw new IllegalStateException("this.childLocations already set");
		if (childLocations == NONE) {
			this.firstChildLocation = NONE;
			return;
		}
		// create linked list of children
		this.firstChildLocation = (Location) childLocations.get(0);
		int size = childLocations.size();
		for (int i = 1; i < size; i++) {
			childLocations.get(i - 1).nextSiblingLocation = childLocations.get(i);
		}
	}

	/**
	 * Null until initSortingAttributeDef runs, and compareToEntry throws in that state.
	 */
	public AttributeDef getSortingAttributeDef() {
		return shared.sortingAttributeDef;
	}

	void initSortingAttributeDef(AttributeDef sortingAttributeDef) {
		Arguments.require.notNull(sortingAttributeDef);
		if (shared.sortingAttributeDef != null) {
			throw new IllegalStateException("this.sortingAttributeDef already set");
		}
		// Replaces the shared fields with a copy carrying the sorting attribute, leaving any
		// SharedFields instance used by other locations untouched.
		shared = shared.createFor(sortingAttributeDef);
	}

	/**
	 * Refuses a second grid whether it is stored directly or in the time-dependent fields (checked
	 * at the latest time). For a time-dependent location the grid applies to the whole time range.
	 */
	void initGridGeometry(Geometry gridGeometry) {
		Arguments.require.notNull(gridGeometry);
		TimeDependentLocationFields timeDependentLocationFields = timeDependentFields;
		if (optional.gridGeometry != null
				|| timeDependentFields != null && timeDependentFields.getGridGeometry(Long.MAX_VALUE) != null)
			throw new IllegalStateException("geometry already initialized");
		if (timeDependentLocationFields != null)
			timeDependentLocationFields.initGridGeometry(Period.ANY_TIME, gridGeometry);
		else
			optional = optional.createForGridGeometry(gridGeometry);
	}

	/**
	 * The icon counts as unset only while shared.icon is the same object that getDefaultIcon
	 * returns, since the check compares references. A second call, or a null icon, throws.
	 */
	public void initIcon(BufferedImageIcon bufferedImageIcon) {
		Arguments.require.notNull(bufferedImageIcon);
		if (shared.icon != getDefaultIcon())
			throw new IllegalStateException("icon already initialized");
		shared = shared.createForIcon(bufferedImageIcon);
	}

	/**
	 * The duplicate check applies only without time-dependent fields, and the period is used only
	 * with them. Without them the polygon applies to the whole visibility period.
	 */
	void initPolygonGeometry(Period period, PolygonGeometry polygonGeometry) {
		Arguments.require.notNull(polygonGeometry);
		if (timeDependentFields == null && optional.polygonGeometry != null)
			throw new IllegalStateException("polygon geometry already initialized");
		if (timeDependentFields != null)
			timeDependentFields.initPolygonGeometry(period, polygonGeometry);
		else
			optional = optional.createForPolygonGeometry(polygonGeometry);
	}

	/**
	 * Init line geometry for the period.
	 */
	void initLineGeometry(Period period, LineGeometry lineGeometry) {
		// Follows the same rules as initPolygonGeometry: the duplicate check applies only to a
		// location without time-dependent fields, and only those fields use the period.
		Arguments.require.notNull(lineGeometry);
		if (timeDependentFields == null && optional.lineGeometry != null)
			throw new IllegalStateException("line geometry already initialized");
		if (timeDependentFields != null)
			timeDependentFields.initLineGeometry(period, lineGeometry);
		else
			optional = optional.createForLineGeometry(lineGeometry);
	}

	/**
	 * The branch is stored only directly, never per period, and a second call throws with this
	 * location in the message.
	 */
	void initBranch(Branch branch) {
		Arguments.require.notNull(branch);
		if (optional.branch != null)
			throw new IllegalStateException(String.format("branch already initialized, %s", this));
		optional = optional.createForBranch(branch);
	}

	/**
	 * Without time-dependent fields, the shared RelatedLocations.NONE is first replaced by this
	 * location's own instance, because entries must not be added to the shared empty object.
	 */
	void initRelatedLocation(Period period, LocationRelations locationRelations, LocationRelation locationRelation, String relatedLocationId,
	                         ConfigFile configFile) {
		if (timeDependentFields != null) {
			timeDependentFields.initRelatedLocation(period, locationRelations, locationRelation, relatedLocationId, configFile, id);
		} else {
			RelatedLocations relatedLocations = this.relatedLocations;
			if (relatedLocations.isNone()) {
				relatedLocations = new RelatedLocations(locationRelations);
				this.relatedLocations = relatedLocations;
			}
			relatedLocations.initRelatedLocation(locationRelation, relatedLocationId, id, period, configFile);
		}
	}

	/**
	 * The index is the zero-based position among the attribute's values. Without time-dependent
	 * fields the value count is raised to index + 1 before storing, and the period is unused. The
	 * boolean, number and text variants below follow the same steps.
	 */
	void initAttributeDateTime(AttributeDef attributeDef, Period period, int index, long value, ConfigFile configFile) {
		if (timeDependentFields != null) {
			timeDependentFields.initAttributeDateTime(attributeDef, period, index, value, configFile);
		} else {
			attributes.updateValueCount(attributeDef, index + 1);
			attributes.initDateTime(attributeDef, index, value, configFile);
		}
	}

	void initAttributeBoolean(AttributeDef attributeDef, Period period, int index, Boolean value, ConfigFile configFile) {
		if (timeDependentFields != null) {
			timeDependentFields.initAttributeBoolean(attributeDef, period, index, value, configFile);
		} else {
			attributes.updateValueCount(attributeDef, index + 1);
			attributes.initBoolean(attributeDef, index, value, configFile);
		}
	}

	void initAttributeNumber(AttributeDef attributeDef, Period period, int index, double value, ConfigFile configFile) {
		if (timeDependentFields != null) {
			timeDependentFields.initAttributeNumber(attributeDef, period, index, value, configFile);
		} else {
			attributes.updateValueCount(attributeDef, index + 1);
			attributes.initNumber(attributeDef, index, value, configFile);
		}
	}

	void initAttributeText(AttributeDef attributeDef, Period period, int index, CharSequence value, ConfigFile configFile) {
		if (timeDependentFields != null) {
			timeDependentFields.initAttributeText(attributeDef, period, index, value, configFile);
		} else {
			attributes.updateValueCount(attributeDef, index + 1);
			attributes.initText(attributeDef, index, value, configFile);
		}
	}

	/**
	 * Looked up through IconUtils on each call; initIcon compares against this result by
	 * reference.
	 */
	public static BufferedImageIcon getDefaultIcon() {
		return IconUtils.getIcon(Location.class, "icons", "default_location.gif");
	}

	/**
	 * For testing.
	 */
	@Deprecated
	public static Location createForUnitTest(String id) {
		// Test location whose name equals its id, with empty attribute definitions and relations.
		return createForUnitTest(id, id,
				new Attributes(new AttributeDefs(), AttributeModifiers.NONE),
				new RelatedLocations(new LocationRelations()));
	}

	/**
	 * For testing.
	 */
	@Deprecated
	public static Location createForUnitTest(String id, String name, Attributes attributes, RelatedLocations relatedLocations) {
		// Placed at WGS 1984 point (0, 0, 0), visible at any time, with index -1 and
		// ConfigFile.NONE; the short name equals the id, so the constructor drops it.
		Arguments.require.notNull(id).notNull(name);
		GeoPoint geoPoint = GeoDatum.WGS_1984.createXYZ(0, 0, 0);
		return new Location(id, id, name, "", id, geoPoint, Double.NaN, Double.NaN, null, null, null, Period.ANY_TIME, relatedLocations, attributes,
				ConfigFile.NONE, ConfigFile.NONE, false, -1);
	}

	/**
	 * Builds NONE. Its parent is itself, so getRootParentLocation returns NONE and
	 * validateParentRecursion stops at once. Attributes.NONE may still be null while this runs,
	 * which is why it is checked, and why setNonAttributes allows setting it later.
	 */
	private Location() {
		super(0);
		id = null;
		this.persistentId = null;
		nameAndLabels = "none";

		geoPoint = new Wgs1984Point(0, 0);

		optional = OptionalGeometries.NONE;

		shared = SharedFields.NONE;

		relatedLocations = RelatedLocations.NONE;
		if (Attributes.NONE != null)
			Attributes.NONE.initLocation(this);
		attributes = Attributes.NONE;
		temporary = false;

		parentLocation = this;
		index = -1;
	}

	/**
	 * @param addingLocation {@code true} to add the new location as child of the builder's parent location
	 */
	Location(Builder builder, boolean temporary, int index, boolean addingLocation) {
		// Builds a location from a Builder. The hash is computed before the null-id check because
		// the super call must come first. When addingLocation is true the location is appended to
		// the end of the builder's parent's child list and gets an empty child list of its own.
		// Otherwise both links are left for the caller to set.
		super(calculateHashCode(builder.id));
		if (builder.id == null)
			throw new IllegalStateException("id == null");
		id = TextUtils.intern(builder.id);
		persistentId = TextUtils.intern(builder.persistentId, id);

		// Applies the same reduction as the other constructor: a short name equal to the name, and
		// a name equal to the id, become null, comparing with internEquals.
		String name = TextUtils.intern(builder.name, id);
		String shortName = TextUtils.intern(builder.shortName, name);
		if (TextUtils.internEquals(name, shortName))
			shortName = null;
		if (TextUtils.internEquals(name, id))
			name = null;
		String description = builder.description;
		if (description.isEmpty())
			description = null;

		// Uses the three storage forms described at setNameAndLabels, without compacting the
		// strings.
		if (description == null && name == null && shortName == null && builder.label == null && builder.toolTipText == null)
			nameAndLabels = null;
		else if (description == null && TextUtils.internEquals(name, shortName) && builder.label == null && builder.toolTipText == null)
			// save memory by storing only the name
			nameAndLabels = name;
		else
			nameAndLabels = new NameAndLabels(name, description, builder.label, builder.toolTipText, shortName);

		shared = builder.buildSharedField();
		if (addingLocation) {
			// parent is initialised already
			parentLocation = builder.parentLocation;
			// The parent's child list may be null or NONE when empty, and a sibling link may be
			// null or NONE at its end, so both values are treated as terminators while walking to
			// the last child.
			if (parentLocation.firstChildLocation != null && parentLocation.firstChildLocation != NONE) {
				Location location = parentLocation.firstChildLocation;
				while (location.nextSiblingLocation != null && location.nextSiblingLocation != NONE)
					location = location.nextSiblingLocation;
				location.nextSiblingLocation = this;
			} else
				parentLocation.firstChildLocation = this;
		}
		this.temporary = temporary;

		optional = OptionalGeometries.NONE;
		optional = optional.createForBranch(builder.branch);
		optional = optional.createForLayerSigmaCoordinate(builder.layerSigmaCoordinate);
		optional = optional.createForBedLevel(builder.bedLevel);

		this.index = index;
		// A time count of zero means one set of fields for the whole visibility period. The
		// location keeps the frozen result of duplicate() rather than the builder's own attributes
		// object.
		if (builder.timeCount == 0) {
			Builder.Fields baseFields = builder.f;

			geoPoint = baseFields.geoPoint;

			if (baseFields.geoPoint instanceof EditableGeoPoint)
				((EditableGeoPoint) baseFields.geoPoint).setLabel(id);
			optional = optional.createForPolygonGeometry(builder.f.polygonGeometry);
			optional = optional.createForGridGeometry(builder.f.gridGeometry);
			optional = optional.createForLineGeometry(builder.f.lineGeometry);

			relatedLocations = baseFields.relatedLocations;
			attributes = baseFields.attributes.duplicate();
			attributes.freeze();
			attributes.initLocation(this);
		} else {
			// The first entry runs from fields[0].time to fields[1].time, so this branch needs at
			// least two entries. Each later entry i runs from its time to the next entry's time,
			// and the last entry ends at the visibility end. Example with times t0, t1, t2:
			// periods [t0, t1], [t1, t2] and [t2, visibility end].
			Builder.Fields fields = builder.fields[0];
			Attributes firstAttributes = fields.attributes.duplicate();
			firstAttributes.freeze();
			TimeDependentLocationFields timeDependentFields = new TimeDependentLocationFields(fields.geoPoint,
					fields.polygonGeometry, fields.gridGeometry, fields.lineGeometry, firstAttributes,
					fields.relatedLocations,
					new Period(fields.time, builder.fields[1].time));
			this.timeDependentFields = timeDependentFields;
			for (int i = 1, timeCount = builder.timeCount; i < timeCount; i++) {
				long endTime = i < builder.timeCount - 1
						? builder.fields[i + 1].time
						: shared.visibilityPeriod.getEndTime();
				fields = builder.fields[i];
				Period period = new Period(fields.time, endTime);
				timeDependentFields.addPeriod(period);
				if (fields.geoPoint instanceof EditableGeoPoint)
					((EditableGeoPoint) fields.geoPoint).setLabel(id);
				timeDependentFields.initPointGeometry(period, fields.geoPoint);
				timeDependentFields.initPolygonGeometry(period, fields.polygonGeometry);
				timeDependentFields.initGridGeometry(period, fields.gridGeometry);
				timeDependentFields.initLineGeometry(period, fields.lineGeometry);
				Attributes attributes = fields.attributes.duplicate();
				attributes.freeze();
				timeDependentFields.initAttributes(period, attributes);
				timeDependentFields.initRelatedLocations(period, fields.relatedLocations);
			}
		}
		if (!addingLocation) // child locations not set yet
			return;
		initChildLocations(NONE);
	}

	/**
	 * Set at construction and used as this location's bit in addTo(Period, long[]); newIndex
	 * creates a copy with a different value.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Returns unique identifier of this location.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns true is id equals this location's id.
	 */
	public boolean idEquals(String otherId) {
		return TextUtils.equals(id, otherId);
	}

	/**
	 * Returns true is id equals this location's id. Uses case-insensitive comparison.
	 */
	public boolean idEqualsIgnoreCase(String otherId) {
		return TextUtils.equalsIgnoreCase(id, otherId);
	}

	public String getPersistentId() {
		return persistentId;
	}

	/**
	 * Returns true is persistentId equals this location's persistentId.
	 */
	public boolean persistentIdEquals(String otherPersistentId) {
		return TextUtils.equals(persistentId, otherPersistentId);
	}

	public String getDescription() {
		return getDescriptionAsCharSequence().toString();
	}

	/**
	 * Returns "" for the null and bare-name forms, and for a holder without description, so
	 * callers never get null.
	 */
	public CharSequence getDescriptionAsCharSequence() {
		if (nameAndLabels == null)
			return "";
		else if (nameAndLabels.getClass() != NameAndLabels.class)
			return "";
		else
			return ObjectUtils.defaultIfNull(((NameAndLabels) nameAndLabels).description, "");
	}

	/**
	 * Falls back from the short name to the name and then to the id, since the constructors store
	 * a short name equal to the name, and a name equal to the id, as null.
	 */
	public String getShortName() {
		if (nameAndLabels == null)
			return id;
		else if (nameAndLabels.getClass() != NameAndLabels.class)
			return nameAndLabels.toString();
		else {
			NameAndLabels nal = (NameAndLabels) nameAndLabels;
			return ObjectUtils.defaultIfNull(nal.shortName, nal.name, id).toString();
		}
	}

	public String getName() {
		if (nameAndLabels == null)
			return id;
		else if (nameAndLabels.getClass() != NameAndLabels.class)
			return nameAndLabels.toString();
		else
			return ObjectUtils.defaultIfNull(((NameAndLabels) nameAndLabels).name, id).toString();
	}

	/**
	 * Like getName, but the stored CharSequence is returned without converting it to a String.
	 */
	public CharSequence getNameAsCharSequence() {
		if (nameAndLabels == null)
			return id;
		else if (nameAndLabels.getClass() != NameAndLabels.class)
			return nameAndLabels;
		else
			return ObjectUtils.defaultIfNull(((NameAndLabels) nameAndLabels).name, id);
	}

	/**
	 * NaN when the configuration element had no sigma coordinate.
	 */
	public double getLayerSigmaCoordinate() {
		return optional.layerSigmaCoordinate;
	}

	public double getBedLevel() {
		return optional.bedLevel;
	}

	/**
	 * The stored relations apply regardless of time; the time is used only when the relations live
	 * in the time-dependent fields.
	 */
	public RelatedLocations getRelatedLocations(long ignoreTime) {
		if (relatedLocations != null)
			return relatedLocations;
		return timeDependentFields.getRelatedLocations(ignoreTime);
	}

	/**
	 * getAll returns null for a relation without entries, and this method maps that to NONE. The
	 * result keeps only related locations visible within the period.
	 */
	public Locations getRelatedLocations(LocationRelation relation, Period period) {
		if (relatedLocations == null)
			return timeDependentFields.getRelatedLocations(relation, period);
		Locations locations = relatedLocations.getAll(relation);
		if (locations == null)
			return NONE;
		return LocationUtils.getVisible(locations, period);
	}

	/**
	 * The visibility period is returned unless both a relation is given and the location has
	 * time-dependent fields.
	 */
	public Period getPeriod(LocationRelation relation, Location relatedLocation) {
		if (relation.isNone())
			return shared.visibilityPeriod;
		else if (timeDependentFields == null)
			return shared.visibilityPeriod;
		return timeDependentFields.getRelatedLocationPeriod(relation, relatedLocation, shared.visibilityPeriod);
	}

	@Override
	public Attributes getAttributes(long ignoreTime) {
		if (attributes != null)
			return attributes;
		return timeDependentFields.getAttributes(ignoreTime);
	}

	/**
	 * The shared empty Attributes.NONE must never be modified, so it is replaced by a new empty
	 * Attributes for this location. Otherwise the attributes valid at the given time are unfrozen
	 * and returned for the caller to modify.
	 */
	public Attributes unfreezeAttributes(long ignoreTime, AttributeDefs attributeDefs) {
		// Replace the shared empty instance by a new modifiable instance.
		if (attributes != null && attributes.isNone()) {
			attributes = new Attributes(attributeDefs, AttributeModifiers.NONE);
			return attributes;
		}
		Attributes attr = getAttributes(ignoreTime);
		attr.unfreeze();
		return attr;
	}

	/**
	 * Every filter must match, so an empty filter array matches any location.
	 */
	public boolean containsAttributeTextValues(AttributeText[] filterProperties, long filterTime) {
		for (AttributeText filterProperty : filterProperties)
			if (!containsAttributeTextValues(filterProperty, filterTime))
				return false;
		return true;
	}

	/**
	 * Reads from this location or, when the filter names a relation, from the related location. A
	 * contains filter checks for a substring; otherwise the text must equal a value.
	 */
	public boolean containsAttributeTextValues(AttributeText attribute, long filterTime) {
		Attributes attributes = getAttributes(attribute.getLocationRelation(), filterTime);
		if (attribute.isContains())
			return attributes.anyValueContains(TaskRunDescriptor.NONE, attribute.getAttributeDef(), attribute.getText());
		else
			return attributes.anyValueEquals(TaskRunDescriptor.NONE, attribute.getAttributeDef(), attribute.getText());
	}

	/**
	 * A relation without a related location at filterTime gives Attributes.NONE, so filters on it
	 * match only what matches an empty attribute set.
	 */
	private Attributes getAttributes(LocationRelation relation, long filterTime) {
		if (relation.isNone())
			return getAttributes(filterTime);
		Location attributeLocation = getRelatedLocations(filterTime).get(relation);
		if (attributeLocation == null)
			return Attributes.NONE;
		return attributeLocation.getAttributes(filterTime);
	}

	/**
	 * Freezes this location and time dependent related fields so they can no longer be modified.
	 * If all fields are constant for the whole visibility period this instance will be realized by the non time dependent variant.
	 * Else only constant fields will be realized on a field level for the time dependent instance.
	 *
	 * @param interner Used to intern all freezable objects (attribute, related locations).
	 */
	public void freeze(EntrySet<Location> interner) {
		// The time-dependent fields report a bitmask of constant fields, which this code reads as
		// 1 point, 2 grid, 4 polygon, 8 line, 0x10 related locations and 0x20 attributes. Constant
		// fields are moved back into the direct fields only when the first stored time equals the
		// visibility start. Geometries in optional are cleared first, and then refilled for each
		// set bit. A mask of -1 (all bits) drops the time-dependent fields entirely; otherwise the
		// moved fields are cleared from them. Example: mask 0x21 moves the point and the
		// attributes.
		if (timeDependentFields == null) {
			if (!relatedLocations.isNone())
				relatedLocations.freeze(interner, this);
			attributes.freeze();
		} else {
			timeDependentFields.freeze(interner, this);
			int clearedFields = timeDependentFields.getConstantFlags();
			long time = timeDependentFields.getTime(0);
			if (time == shared.visibilityPeriod.getStartTime()) {
				if ((clearedFields & 1) != 0)
					geoPoint = timeDependentFields.getPointGeometry(time);
				optional = optional.createForGridGeometry(null).createForLineGeometry(null).createForPolygonGeometry(null);
				if ((clearedFields & 4) != 0)
					optional = optional.createForPolygonGeometry(timeDependentFields.getPolygonGeometry(time));
				if ((clearedFields & 2) != 0)
					optional = optional.createForGridGeometry(timeDependentFields.getGridGeometry(time));
				if ((clearedFields & 8) != 0)
					optional = optional.createForLineGeometry(timeDependentFields.getLineGeometry(time));
				if ((clearedFields & 0x10) != 0)
					relatedLocations = timeDependentFields.getRelatedLocations(time);
				if ((clearedFields & 0x20) != 0)
					attributes = timeDependentFields.getAttributes(time);
				if (clearedFields == -1)
					timeDependentFields = null;
				else
					timeDependentFields.clearConstantFields(clearedFields);
			}
		}
	}

	/**
	 * Intern all objects included in this location that are repeated through the entire set of locations.
	 * Interning reduces memory usage.
	 * <p>
	 * This method is NOT thread safe.
	 */
	public void deduplicate(Deduplicator deduplicator) {
		// Interning makes locations with equal shared fields use one SharedFields instance.
		shared = (SharedFields) deduplicator.intern(shared);
		if (timeDependentFields == null) {
			relatedLocations.deduplicate(deduplicator);
			attributes.deduplicate(deduplicator);
		} else
			timeDependentFields.deduplicate(deduplicator);
	}

	// geometry

	/**
	 * @deprecated use {@link #getGeoPoint(long)}
	 */
	@Deprecated
	public GeoPoint getGeoPoint() {
		// Uses Long.MAX_VALUE, so a time-dependent location reports the point of its latest
		// period.
		return getGeoPoint(Long.MAX_VALUE);
	}

	/**
	 * A location without time-dependent fields counts as one period starting at its visibility
	 * start.
	 */
	public int getTimeCount() {
		TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
		return timeDependentFields != null ? timeDependentFields.getTimeCount() : 1;
	}

	/**
	 * Without time-dependent fields only index 0 exists, and it maps to the visibility start.
	 */
	public long getTime(int index) {
		TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
		if (timeDependentFields != null)
			return timeDependentFields.getTime(index);

		if (index != 0)
			throw new IllegalArgumentException("index != 0");
		return shared.visibilityPeriod.getStartTime();
	}

	/**
	 * Returns the period around loadTime in which this location does not change. Before the
	 * visibility start, or after its end, the location is constant as invisible. Example:
	 * visibility [100, 199]; load time 50 gives [MIN_VALUE, 99], 250 gives [200, MAX_VALUE], and
	 * 150 gives the whole visibility period when there are no time-dependent fields.
	 */
	public Period getConstantPeriod(long loadTime) {
		TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
		Period visibilityPeriod = shared.visibilityPeriod;
		if (timeDependentFields == null && visibilityPeriod.contains(loadTime))
			return visibilityPeriod;
		if (loadTime < visibilityPeriod.getStartTime())
			return new Period(Long.MIN_VALUE, visibilityPeriod.getStartTime() - 1);
		if (loadTime > visibilityPeriod.getEndTime())
			return new Period(visibilityPeriod.getEndTime() + 1, Long.MAX_VALUE);
		return timeDependentFields == null ? visibilityPeriod : timeDependentFields.getConstantPeriod(loadTime);
	}

	public void addPeriodForUnitTest(Period period) {
		addPeriod(period);
	}

	/**
	 * Without time-dependent fields the start counts only once the period has been added
	 * explicitly (periodMarked).
	 */
	public boolean hasStartTime(long startTime) {
		if (timeDependentFields != null)
			return timeDependentFields.hasStartTime(startTime);
		if (!periodMarked)
			return false;
		return shared.visibilityPeriod.getStartTime() == startTime;
	}

	/**
	 * The visibility end is inclusive, with millisecond part 999, so the following instant is
	 * passed to the time-dependent fields.
	 */
	public boolean hasEndTime(long endTime) {
		TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
		if (timeDependentFields != null)
			return timeDependentFields.hasEndTime(endTime + 1);
		if (!periodMarked)
			return false;
		return shared.visibilityPeriod.getEndTime() == endTime;
	}

	/**
	 * Open ends are allowed, but a given end must have millisecond part 999. Without
	 * time-dependent fields, adding the current period again only marks it the first time and
	 * throws the second time. Once the current period is marked, a new period with the same start
	 * or end throws; for example, with [0, 999] marked, adding [0, 1499] throws.
	 */
	void addPeriod(Period visibilityPeriod) {
		if (visibilityPeriod.hasEnd() && DateUtils.getMillisPart(visibilityPeriod.getEndTime()) != 999)
			throw new IllegalStateException("visibilityPeriod.hasEnd() && DateUtils.getMillisPart(visibilityPeriod.getEndTime()) != 999");
		if (timeDependentFields == null) {
			if (visibilityPeriod.equals(shared.visibilityPeriod))
				if (periodMarked)
					throw new IllegalStateException(String.format("Period %s already added", visibilityPeriod));
				else {
					periodMarked = true;
					return;
				}
			if (periodMarked && shared.visibilityPeriod.getStartTime() == visibilityPeriod.getStartTime())
				throw new IllegalStateException(String.format("Already a period with start time %tc exists", visibilityPeriod.getStartTime()));
			if (periodMarked && shared.visibilityPeriod.getEndTime() == visibilityPeriod.getEndTime())
				throw new IllegalStateException(String.format("Already a period with end time %tc exists", visibilityPeriod.getEndTime()));
		}
		if (timeDependentFields != null) {
			timeDependentFields.addPeriod(visibilityPeriod);
			shared = shared.createForVisibilityPeriod(shared.visibilityPeriod.join(visibilityPeriod));
		} else {
			// The first period that differs from the current one moves every direct value into
			// time-dependent fields that start with the current visibility period. The direct
			// fields are then cleared so the getters delegate. The visibility period becomes the
			// join of the old period and the new one.
			timeDependentFields = new TimeDependentLocationFields(
					geoPoint, optional.polygonGeometry, optional.gridGeometry, optional.lineGeometry, attributes, relatedLocations, shared.visibilityPeriod);
			if (!periodMarked)
				// the initial period was not added explicitly, so it carries no period marks
				timeDependentFields.clearPeriodMarks();
			geoPoint = null;
			optional = optional.createForGridGeometry(null).createForLineGeometry(null).createForPolygonGeometry(null);
			attributes = null;
			relatedLocations = null;
			timeDependentFields.addPeriod(visibilityPeriod);
			assert !visibilityPeriod.hasEnd() || DateUtils.getMillisPart(visibilityPeriod.getEndTime()) == 999;
			shared = shared.createForVisibilityPeriod(shared.visibilityPeriod.join(visibilityPeriod));
		}
	}

	void clearPeriodMarks() {
		periodMarked = false;
		if (timeDependentFields != null)
			timeDependentFields.clearPeriodMarks();
	}

	/**
	 * Recurses up to the first location whose parent is NONE, so every ancestor must have its
	 * parent initialised.
	 */
	public Location getRootParentLocation() {
		return (parentLocation == NONE) ? this : parentLocation.getRootParentLocation();
	}

	/**
	 * Returns NONE for a root; calling it before initParentLocation throws.
	 */
	public Location getParentLocation() {
		Location parentLocation = this.parentLocation;
		if (parentLocation == null)
			throw new IllegalStateException("first call initParentLocation");
		return parentLocation;
	}

	public String getResourceLocationSetId() {
		return shared.resourceLocationSetId;
	}

	// convenience methods

	public GeoMultiPoint getPolygon(long timestamp) {
		PolygonGeometry polygonGeometry = getPolygonGeometry(timestamp);
		if (polygonGeometry == null)
			return null;
		return polygonGeometry.getPolygon(0, null);
	}

	public GeoMultiPoint getLine(long timestamp) {
		Geometry lineGeometry = getLineGeometry(timestamp);
		if (lineGeometry == null)
			return null;
		return lineGeometry.getLine(0);
	}

	public boolean isChild() {
		return parentLocation != null;
	}

	/**
	 * Requires initChildLocations to have run. A single child is returned directly, since a
	 * Location is itself a one-element Locations. Two or more children are copied from the linked
	 * list into a new list.
	 */
	public Locations getChildLocations() {
		if (firstChildLocation == NONE)
			return NONE;
		if (firstChildLocation.nextSiblingLocation == null)
			return firstChildLocation;
		ArrayBuilder<Location> builder = clasz.newArrayBuilder();
		for (Location location = firstChildLocation; location != null; location = location.nextSiblingLocation)
			builder.add(location);
		return LocationUtils.asList(builder.build());
	}

	/**
	 * Tooltip and label exist only in the NameAndLabels form, so the other forms give null.
	 */
	public String getToolTipText() {
		if (nameAndLabels == null)
			return null;
		else if (nameAndLabels.getClass() != NameAndLabels.class)
			return null;
		else {
			CharSequence toolTipText = ((NameAndLabels) nameAndLabels).toolTipText;
			return toolTipText == null ? null : toolTipText.toString();
		}
	}

	public String getLabel() {
		if (nameAndLabels == null)
			return null;
		else if (nameAndLabels.getClass() != NameAndLabels.class)
			return null;
		else {
			CharSequence label = ((NameAndLabels) nameAndLabels).label;
			return label == null ? null : label.toString();
		}
	}

	public boolean hasLabel() {
		return getLabel() != null;
	}

	/**
	 * Still the default icon until initIcon replaces it.
	 */
	public BufferedImageIcon getIcon() {
		return shared.icon;
	}

	// public - access

	public GeoPoint getGeoPoint(long timestamp) {
		GeoPoint geoPoint = this.geoPoint;
		return geoPoint != null ? geoPoint : timeDependentFields.getPointGeometry(timestamp);
	}

	/**
	 * The polygon, grid and line getters each prefer the directly stored geometry, then the
	 * time-dependent one, and otherwise return null.
	 */
	public PolygonGeometry getPolygonGeometry(long timestamp) {
		PolygonGeometry polygonGeometry = optional.polygonGeometry;
		return polygonGeometry != null ? polygonGeometry :
				timeDependentFields == null ? null : timeDependentFields.getPolygonGeometry(timestamp);
	}

	public Geometry getGridGeometry(long timestamp) {
		Geometry gridGeometry = optional.gridGeometry;
		return gridGeometry != null ? gridGeometry :
				timeDependentFields == null ? null : timeDependentFields.getGridGeometry(timestamp);
	}

	public LineGeometry getLineGeometry(long timestamp) {
		LineGeometry lineGeometry = optional.lineGeometry;
		return lineGeometry != null ? lineGeometry :
				timeDependentFields == null ? null : timeDependentFields.getLineGeometry(timestamp);
	}

	public Branch getBranch() {
		return optional.branch;
	}

	/**
	 * The profile comes from the branch, which is never time-dependent, so the time is unused.
	 */
	public ProfileGeometry getProfileGeometry(long ignoreTime) {
		Branch branch = optional.branch;
		if (branch == null)
			return null;
		return branch.getGeometry();
	}

	/**
	 * Returns false at the exact end time even when the period contains it.
	 */
	public boolean isVisible(long time) {
		// not analogous with Period.contains
		return shared.visibilityPeriod.contains(time) && shared.visibilityPeriod.getEndTime() != time;
	}

	/**
	 * At the visibility start the location counts as changed when the caller's data is
	 * time-dependent, or when its first attributes or relations differ from empty for the traced
	 * definitions. The instant after the visibility end is checked the same way using
	 * modifierDependent and the last values. Any other time depends only on the time-dependent
	 * fields.
	 */
	public boolean isChangeAt(long time, boolean timeDependent, boolean modifierDependent, AttributeDef[] attributeDefs, LocationRelation[] tracedRelations) {
		if (time == shared.visibilityPeriod.getStartTime()) {
			if (timeDependent)
				return true;
			return !(attributes != null ? attributes : timeDependentFields.getFirstAttributes()).equals(Attributes.NONE, attributeDefs)
					|| !(relatedLocations != null ? relatedLocations : timeDependentFields.getFirstRelatedLocations()).equals(RelatedLocations.NONE, tracedRelations);
		} else if (time - 1 == shared.visibilityPeriod.getEndTime()) {
			if (modifierDependent)
				return true;

			return !(attributes != null ? attributes : timeDependentFields.getLastAttributes()).equals(Attributes.NONE, attributeDefs)
					|| !(relatedLocations != null ? relatedLocations : timeDependentFields.getLastRelatedLocations()).equals(RelatedLocations.NONE, tracedRelations);
		}
		if (timeDependentFields == null)
			return false;
		return timeDependentFields.isAttributeChangedAt(time, attributeDefs) || timeDependentFields.isRelationChangedAt(time, tracedRelations);
	}

	public Period getVisibilityPeriod() {
		return shared.visibilityPeriod;
	}

	/**
	 * ANY_TIME maps to Long.MAX_VALUE so that Math.min selects the time-dependent times. An open
	 * first period (MIN_VALUE) is skipped in favour of the second time. Example: ANY_TIME with
	 * times [MIN_VALUE, 500, 900] gives 500.
	 */
	public long getFirstTime() {
		long time = shared.visibilityPeriod == Period.ANY_TIME ? Long.MAX_VALUE : shared.visibilityPeriod.getStartTime();
		if (timeDependentFields == null)
			return time;
		long timeDependentLocationTime = timeDependentFields.getTime(0);
		if (timeDependentLocationTime != Long.MIN_VALUE)
			return Math.min(time, timeDependentLocationTime);
		return Math.min(time, timeDependentFields.getTime(1));
	}

	/**
	 * The result is exclusive: one past the inclusive visibility end, or Long.MIN_VALUE for
	 * ANY_TIME, combined with the last time-dependent time through Math.max.
	 */
	public long getLastTime() {
		long time = shared.visibilityPeriod == Period.ANY_TIME ? Long.MIN_VALUE : shared.visibilityPeriod.getEndTime() + 1;
		if (timeDependentFields == null)
			return time;
		return Math.max(time, timeDependentFields.getTime(timeDependentFields.getTimeCount() - 1));
	}

	public boolean isTemporary() {
		return temporary;
	}

	public int getRatingCurveUnavailableVersion() {
		return ratingCurveUnavailableVersion;
	}

	public void setRatingCurveUnavailableVersion(int ratingCurveUnavailableVersion) {
		this.ratingCurveUnavailableVersion = ratingCurveUnavailableVersion;
	}

	public ConfigFile getConfigFile() {
		return shared.configFile;
	}

	public ConfigFile[] getConfigFiles() {
		// The linked set keeps the order in which files were first seen and drops repeats;
		// ConfigFile.NONE is left out.
		Set<ConfigFile> configFiles = new LinkedHashSet<>(1);
		if (!shared.configFile.isNone())
			configFiles.add(shared.configFile);
		if (!shared.persistentIdConfigFile.isNone())
			configFiles.add(shared.persistentIdConfigFile);
		if (attributes != null)
			Collections.addAll(configFiles, attributes.getConfigFiles());
		if (relatedLocations != null)
			Collections.addAll(configFiles, relatedLocations.getConfigFiles());
		if (timeDependentFields != null)
			Collections.addAll(configFiles, timeDependentFields.getConfigFiles());

		return ConfigFile.clasz.newArrayFrom(configFiles);
	}

	/**
	 * NONE sorts after every other location, and a null argument sorts after this. Both locations
	 * need their sorting attribute initialised. Locations with different sorting definitions are
	 * ordered by those definitions; otherwise their attribute values are compared at the latest
	 * time.
	 */
	@Override
	public int compareToEntry(Location location) {
		if (this == location)
			return 0;
		if (location == null)
			return -1;
		if (this == NONE)
			return 1;
		if (location == NONE)
			return -1;
		if (shared.sortingAttributeDef == null)
			throw new IllegalStateException("First call initSortingAttributeDef");
		if (location.shared.sortingAttributeDef == null)
			throw new IllegalStateException("First call initSortingAttributeDef");
		if (shared.sortingAttributeDef != location.shared.sortingAttributeDef)
			return shared.sortingAttributeDef.compareTo(location.shared.sortingAttributeDef);

		// Use shared sortingAttributeDef to compare actual attributes.
		return LocationUtils.compare(this, location, shared.sortingAttributeDef, Long.MAX_VALUE);
	}

	/**
	 * Gives "NONE", the id alone when the name equals the id, and otherwise "name (id)".
	 */
	@Override
	public String toString() {
		if (this == NONE)
			return "NONE";
		String name = getName();
		if (TextUtils.internEquals(name, id))
			return id;
		return String.format("%s (%s)", name, id);
	}

	// create

	public Geometry getDefaultGeometry(TimeSeriesValueType valueType, long timestamp) {
		// Scalar, sample and rating-curve series use the point, longitudinal profiles use the
		// branch geometry, grids use the grid, and any other type gives null.
		if (valueType == TimeSeriesValueType.SCALAR)
			return getGeoPoint(timestamp);
		else if (valueType == TimeSeriesValueType.LONGITUDINAL_PROFILE)
			return getProfileGeometry(timestamp);
		else if (valueType == TimeSeriesValueType.GRID)
			return getGridGeometry(timestamp);
		else if (valueType == TimeSeriesValueType.SAMPLE)
			return getGeoPoint(timestamp);
		else if (valueType == TimeSeriesValueType.RATING_CURVE)
			return getGeoPoint(timestamp);
		return null;
	}

	/**
	 * Temporary Locations are only allowed for the entire period
	 */
	@Deprecated
	public static Location createTempLocation(String id, String name, String description, String shortName, GeoPoint geom, String toolTipText, BufferedImageIcon icon) {
		// Temporary locations are always visible, with no relations and empty attributes. initIcon
		// throws for a null icon, so an icon must be passed.
		Attributes attributes = new Attributes(new AttributeDefs(), AttributeModifiers.NONE);
		final Location location = new Location(id, id, name, description, shortName, geom, Double.NaN, Double.NaN, null, toolTipText, null,
				Period.ANY_TIME,
				RelatedLocations.NONE, attributes, ConfigFile.NONE, ConfigFile.NONE, true, -1);
		location.initIcon(icon);
		return location;
	}

	/**
	 * Updates the geometry of a temporary Location.
	 */
	public void setTemporaryPointGeometry(GeoPoint geoPoint) {
		// Each temporary setter throws unless the location was created as temporary. They write
		// only the direct fields, which is why the location must have no time-dependent fields.
		if (!temporary)
			throw new IllegalStateException("!temporary");
		assert timeDependentFields == null;
		this.geoPoint = geoPoint;
	}

	/**
	 * Init polygon geometry for Location.
	 */
	public void setTemporaryPolygonGeometry(PolygonGeometry polygonGeometry) {
		if (!temporary)
			throw new IllegalStateException("!temporary");
		assert timeDependentFields == null;
		optional = optional.createForPolygonGeometry(polygonGeometry);
	}

	public void setTemporaryName(String name) {
		if (!temporary)
			throw new IllegalStateException("!temporary");
		assert timeDependentFields == null;
		// Rebuilds the holder from the current getter results, so fallback values become explicit.
		// Example: a name "A" without short name, renamed to "B", keeps "A" as short name, because
		// getShortName returned "A".
		setNameAndLabels(name, getDescription(), getShortName(), getLabel(), getToolTipText());
	}

	/**
	 * Init grid geometry for Location.
	 */
	public void setTemporaryGridGeometry(Geometry gridGeometry) {
		if (!temporary)
			throw new IllegalStateException("!temporary");
		assert timeDependentFields == null;
		optional = optional.createForGridGeometry(gridGeometry);
	}

	/**
	 * Init profile geometry for Location.
	 */
	public void setTemporaryProfileGeometry(ProfileGeometry profileGeometry) {
		if (!temporary)
			throw new IllegalStateException("!temporary");
		assert timeDependentFields == null;
		optional = optional.createForBranch(Branch.createBranchFromProfileGeometry(profileGeometry, this, null, Long.MAX_VALUE, null));
	}

	/**
	 * Makes this location visible for any time.
	 */
	public void markTemporaryAlwaysVisible() {
		// Sets ANY_TIME, so hasVisibilityPeriod returns false and getVisible returns this for
		// every period; no temporary check is made here.
		shared = shared.createForVisibilityPeriod(Period.ANY_TIME);

	}

	/**
	 * Init line geometry for Location.
	 */
	public void setTemporaryLineGeometry(LineGeometry lineGeometry) {
		if (!temporary)
			throw new IllegalStateException("!temporary");
		assert timeDependentFields == null;
		optional = optional.createForLineGeometry(lineGeometry);
	}

	/**
	 * Checks at the latest time; an empty array gives true.
	 */
	public static boolean isPolygonAvailableForEveryLocation(Location[] locations) {
		for (Location location : locations) {
			if (location.getPolygonGeometry(Long.MAX_VALUE) == null)
				return false;
		}
		return true;
	}

	public static boolean isLineAvailableForEveryLocation(Location[] locations) {
		for (Location location : locations) {
			if (location.getLineGeometry(Long.MAX_VALUE) == null)
				return false;
		}
		return true;
	}

	/**
	 * An empty attribute definition, and the predefined id and name, never vary. A location
	 * without time-dependent fields is constant for every attribute.
	 */
	public boolean isAttributeConstant(AttributeDef attributeDef, Period period) {
		if (attributeDef.isNone()) {
			// no attribute def cannot vary over time period
			return true;
		}
		if (attributeDef == AttributeDef.Predefined.ID)
			return true;
		if (attributeDef == AttributeDef.Predefined.NAME)
			return true;
		TimeDependentLocationFields timeDependentLocationFields = this.timeDependentFields;
		if (timeDependentLocationFields == null)
			return true;
		return timeDependentLocationFields.isAttributeConstant(attributeDef, period);
	}

	/**
	 * Without time-dependent fields, only the stored attributes are checked; otherwise the whole
	 * visibility period is searched.
	 */
	public boolean isAttributeAvailableAnyWhereInVisiblePeriod(AttributeDef attributeDef) {
		if (attributeDef.isNone()) {
			// no attribute def always available
			return true;
		}
		if (attributeDef == AttributeDef.Predefined.ID)
			return true;
		if (attributeDef == AttributeDef.Predefined.NAME)
			return true;
		TimeDependentLocationFields timeDependentLocationFields = this.timeDependentFields;
		if (timeDependentLocationFields == null)
			return attributes.isAvailable(attributeDef);
		return timeDependentLocationFields.isAttributeAvailableAnywhereInPeriod(attributeDef, shared.visibilityPeriod);
	}

	public boolean isRelationConstant(LocationRelation relation, Period period) {
		TimeDependentLocationFields timeDependentLocationFields = this.timeDependentFields;
		if (timeDependentLocationFields == null)
			return true;
		return timeDependentLocationFields.isRelationConstant(relation, period);
	}

	/**
	 * A location without time-dependent fields reports no gaps.
	 */
	public Period[] getGaps() {
		if (timeDependentFields == null)
			return Period.clasz.emptyArray();
		return timeDependentFields.getGaps();
	}

	/**
	 * Allowed only on NONE, or while NONE is still null during static initialisation.
	 */
	void setNonAttributes(Attributes nonAttributes) {
		// only allowed for NONE or while NONE is being created
		if (this != NONE && NONE != null)
			throw new IllegalStateException();
		this.attributes = nonAttributes;
	}

	/**
	 * Resolved attributes for running task.
	 */
	public CharSequence[] getText(
			// task run used to resolve parametrized values, NONE or a running task run
			TaskRunDescriptor parametrizedValuesTaskRun,
			// attributes to be read.
			AttributesKey attributesKey,
			// buffer where to read the atteributes
			CharSequence[] outValues) {
		// Works in two passes: first count the values over all keys, then fill them in. outValues
		// is reused while its length matches and each value is equal, and the same array is
		// returned to signal that nothing changed. At the first difference a new array is built by
		// copyOfArrayRange from outValues' first k entries. A key whose related location is
		// missing contributes no values.
		Arguments.require.notNull(parametrizedValuesTaskRun).isTrue(parametrizedValuesTaskRun.isNone() || parametrizedValuesTaskRun.getStatus() == TaskRunStatus.RUNNING);
		long attributesTime = attributesKey.getTime();

		int valueCount = 0;
		for (int i = 0, size = attributesKey.size(); i < size; i++) {
			LocationRelation tracedRelation = attributesKey.getLocationRelation(i);
			assert tracedRelation != null;
			Location attributeLocation = tracedRelation.isNone() ? this : getRelatedLocations(attributesTime).get(tracedRelation);
			if (attributeLocation != null)
				valueCount += attributeLocation.getAttributes(attributesTime).getValueCount(attributesKey.getAttributeDef(i));
		}
		CharSequence[] text = null;
		// A length mismatch allocates the result up front, so the skip-equal test below no longer
		// applies and every value is written.
		if (outValues.length != valueCount)
			text = Clasz.charSequences.newArray(valueCount);

		int k = 0;
		for (int i = 0, size = attributesKey.size(); i < size; i++) {
			LocationRelation tracedRelation = attributesKey.getLocationRelation(i);
			Location attributeLocation = tracedRelation.isNone() ? this : getRelatedLocations(attributesTime).get(tracedRelation);
			if (attributeLocation == null)
				continue;
			Attributes attributes = attributeLocation.getAttributes(attributesTime);
			AttributeDef attributeDef = attributesKey.getAttributeDef(i);
			for (int jj = 0, valueCount2 = attributes.getValueCount(attributeDef); jj < valueCount2; jj++, k++) {
				CharSequence value = attributes.getTextAsCharSequence(parametrizedValuesTaskRun, attributeDef, jj);
				if (text == null && TextUtils.equals(outValues[k], value))
					continue;
				// length has changed or just any value that differs
				if (text == null)
					text = Clasz.charSequences.copyOfArrayRange(outValues, 0, k, valueCount);
				text[k] = value;
			}
		}
		if (text == null)
			// no change
			return outValues;
		return text;
	}

	public boolean hasTimeDependentAttributesOrRelations() {
		return timeDependentFields != null;
	}

	@Override
	public boolean isTimeDependentSet() {
		return false;
	}

	@Override
	public boolean isModifierDependentSet() {
		return false;
	}

	/**
	 * The constant always-valid and never-valid constraints never depend on time, and neither does
	 * a location without time-dependent fields. A composite depends on time when any of its parts
	 * does. For a relation, either a changing relation or, at the latest time, a changing
	 * attribute of the related location makes it time-dependent.
	 */
	public boolean isTimeDependent(Constraint<Location> constraint) {
		if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT)
			return false;
		if (constraint == Constraint.NEVER_VALID_CONSTRAINT)
			return false;
		if (timeDependentFields == null)
			return false;
		Constraints<Location> subConstraints = constraint.getSubConstraints();
		if (!subConstraints.isNone())
			return isTimeDependent(subConstraints);
		LocationRelation locationRelation = constraint.getLocationRelation();
		AttributeDef attributeDef = constraint.getAttributeDef();
		if (locationRelation.isNone()) {
			return !isAttributeConstant(attributeDef, Period.ANY_TIME);
		} else {
			if (!isRelationConstant(locationRelation, Period.ANY_TIME))
				return true;
			if (constraint.getAttributeDef().isNone())
				return false;
			Location relatedLocation = getRelatedLocations(Long.MAX_VALUE).get(locationRelation);
			if (relatedLocation == null) // no related location
				return false;
			return !relatedLocation.isAttributeConstant(attributeDef, Period.ANY_TIME);
		}
	}

	private boolean isTimeDependent(Constraints<Location> constraints) {
		for (int i = 0, size = constraints.size(); i < size; i++) {
			if (isTimeDependent(constraints.get(i)))
				return true;
		}
		return false;
	}

	/**
	 * Always adds the visibility start and the instant after its end. A constant relation adds the
	 * related location's attribute change times. A changing relation is walked over every stored
	 * time, adding each time where the related location changes together with the new related
	 * location's own change times.
	 */
	public void findChangeTimes(Constraint<Location> constraint, TimeSet times) {
		times.add(shared.visibilityPeriod.getStartTime());
		times.add(MathUtils.inc(shared.visibilityPeriod.getEndTime(), 1));
		Constraints<Location> subConstraints = constraint.getSubConstraints();
		if (!subConstraints.isNone()) {
			findVisibilityTimes(subConstraints, times);
			return;
		}
		LocationRelation relation = constraint.getLocationRelation();
		AttributeDef attributeDef = constraint.getAttributeDef();
		if (relation.isNone()) {
			findChangeTimes(attributeDef, times);
			return;
		}
		if (isRelationConstant(relation, Period.ANY_TIME)) {
			Location relatedLocation = getRelatedLocations(Long.MAX_VALUE).get(relation);
			if (relatedLocation == null)
				return;
			relatedLocation.findChangeTimes(attributeDef, times);
			return;
		}
		// Do it the hard way when the relation is time varying.
		Location lastRelatedLocation = null;
		for (int i = 0, timeCount = getTimeCount(); i < timeCount; i++) {
			long time = getTime(i);
			Location relatedLocation = getRelatedLocations(time).get(relation);
			if (relatedLocation != lastRelatedLocation) {
				times.add(time);
				if (relatedLocation != null)
					relatedLocation.findChangeTimes(attributeDef, times);
				lastRelatedLocation = relatedLocation;
			}
		}
	}

	/**
	 * Adds nothing for an empty definition, for a location without time-dependent fields, or for
	 * an attribute that is constant.
	 */
	public void findChangeTimes(AttributeDef attributeDef, TimeSet times) {
		if (attributeDef.isNone())
			return;
		if (timeDependentFields == null)
			return;
		if (isAttributeConstant(attributeDef, Period.ANY_TIME))
			return;
		timeDependentFields.findChangeTimes(attributeDef, times);
	}

	/**
	 * Find the indices of all attribute definitions for which this location has any values.
	 */
	public void findAttributeDefIndices(IntSet attributeDefIndices) {
		if (timeDependentFields == null)
			attributes.findAllDefIndices(attributeDefIndices);
		else
			timeDependentFields.findAllAttributeDefIndices(attributeDefIndices);
	}

	/**
	 * Find the indices of all location relations for which this location has any related locations.
	 */
	public void findRelationIndices(IntSet relationIndices) {
		// The direct relations are checked first; with neither direct nor time-dependent relations
		// nothing is added.
		if (relatedLocations != null)
			relatedLocations.findAllRelationIndices(relationIndices);
		else if (timeDependentFields != null)
			timeDependentFields.findAllRelationIndices(relationIndices);
	}

	/**
	 * Collects the change times of each sub-constraint into the same set.
	 */
	private void findVisibilityTimes(Constraints<Location> constraints, TimeSet times) {
		for (int i = 0, size = constraints.size(); i < size; i++)
			findChangeTimes(constraints.get(i), times);
	}

	void findTimeDependentAttributeDefs(Period period, IntSet takenIntoAccount) {
		if (timeDependentFields == null)
			return;
		timeDependentFields.findTimeDependentAttributeDefs(period, takenIntoAccount);
	}

	void findTimeDependentLocationRelations(Period period, IntSet takenIntoAccount) {
		if (timeDependentFields == null)
			return;
		timeDependentFields.findTimeDependentLocationRelations(period, takenIntoAccount);
	}

	/**
	 * Returns true if the constraint is valid for any modifier at any of the times of this location.
	 */
	public boolean isConstraintValidForAnyTimeOrAnyModifier(Constraint<Location> constraint) {
		// A time-dependent constraint is tried at each stored time, and any success returns true;
		// otherwise one check at the latest time decides.
		if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT)
			return true;
		if (constraint == Constraint.NEVER_VALID_CONSTRAINT)
			return false;
		TimeDependentLocationFields timeDependentLocationFields = timeDependentFields;
		if (timeDependentLocationFields != null && isTimeDependent(constraint)) {
			// check all possible periods
			for (int i = 0, timeCount = timeDependentLocationFields.getTimeCount(); i < timeCount; i++) {
				long time = timeDependentLocationFields.getTime(i);
				if (constraint.isValidForAnyModifier(this, time))
					return true;
			}
			return false;
		} else {
			return constraint.isValidForAnyModifier(this, Long.MAX_VALUE);
		}
	}

	// ids structure constructor

	public Location newIndex(int index) {
		// The copy differs only in index and identity key. It holds the same references for every
		// other field, and other locations' parent, child and sibling links still point to the
		// original.
		return new Location(hashCode(), index, id, persistentId, nameAndLabels, geoPoint, relatedLocations, attributes, timeDependentFields, periodMarked,
				ratingCurveUnavailableVersion, temporary, parentLocation, firstChildLocation, nextSiblingLocation, shared, optional);
	}

	private Location(int hashCode, int index, String id, String persistentId, CharSequence nameAndLabels, GeoPoint geoPoint, RelatedLocations relatedLocations,
	                 Attributes attributes,
	                 TimeDependentLocationFields timeDependentLocationFields, boolean periodMarked,
	                 int ratingCurveUnavailableVersion, boolean temporary, Location parentLocation, Location firstChildLocation, Location nextSiblingLocation,
	                 SharedFields shared, OptionalGeometries optional) {
		super(hashCode);
		this.index = index;
		this.id = id;
		this.persistentId = persistentId;
		this.nameAndLabels = nameAndLabels;
		this.geoPoint = geoPoint;
		this.relatedLocations = relatedLocations;
		this.attributes = attributes;
		this.timeDependentFields = timeDependentLocationFields;
		this.periodMarked = periodMarked;
		this.ratingCurveUnavailableVersion = ratingCurveUnavailableVersion;
		this.temporary = temporary;
		this.parentLocation = parentLocation;
		this.firstChildLocation = firstChildLocation;
		this.nextSiblingLocation = nextSiblingLocation;
		this.shared = shared;
		this.optional = optional;
	}

	@Override
	@Deprecated
	public Location get(String idOrPersistentId) {
		if (idEquals(idOrPersistentId))
			return this;
		return null;
	}

	@Override
	public Location get(int i) {
		// Only index 0 is valid; NONE is empty and throws.
		Arguments.require.equals(0, i);
		if (this == NONE)
			throw new IllegalArgumentException("isEmpty");
		return this;
	}

	@Override
	public <E extends Throwable> void forEach(Consumer<? super Location, E> consumer) throws E {
		if (this == NONE)
			return;
		consumer.accept(this);
	}

	@Override
	public Location getFirst() {
		return this;
	}

	@Override
	public int size() {
		if (this == NONE)
			return 0;
		return 1;
	}

	@Override
	public boolean contains(Location location) {
		if (this == NONE)
			return false;
		return this == location;
	}

	@Override
	public int indexOf(Location location) {
		if (this == NONE)
			return -1;
		if (this == location)
			return 0;
		return -1;
	}

	@Override
	public Locations retainAll(Locations locations) {
		if (this == NONE)
			return NONE;
		if (locations.contains(this))
			return this;
		return NONE;
	}

	@Override
	public Locations retainAll(Set<Location> locations) {
		if (locations.contains(this))
			return this;
		return NONE;
	}

	// geometries

	@Override
	public Geometry getPointsGeometry(long timestamp) {
		return getGeoPoint(timestamp);
	}

	@Override
	public Geometry getPointsGeometry(long timestamp, AttributeDef shiftXAttributeDef, AttributeDef shiftYAttributeDef) {
		Arguments.require.notNull(shiftXAttributeDef).notNull(shiftYAttributeDef);
		GeoPoint geoPoint = getGeoPoint(timestamp);

		// performance optimization
		if (shiftXAttributeDef.isNone() && shiftYAttributeDef.isNone())
			return geoPoint;
		if (geoPoint == null)
			return null;
		double shiftX = shiftXAttributeDef.isNone() ? Double.NaN : getAttributes(timestamp).getNumber(TaskRunDescriptor.NONE, shiftXAttributeDef);
		double x = Double.isNaN(shiftX) ? geoPoint.getX() : shiftX;
		double shiftY = shiftYAttributeDef.isNone() ? Double.NaN : getAttributes(timestamp).getNumber(TaskRunDescriptor.NONE, shiftYAttributeDef);
		double y = Double.isNaN(shiftY) ? geoPoint.getY() : shiftY;
		return geoPoint.getGeoDatum().createXYZ(x, y, geoPoint.getZ());
	}

	@Override
	public Geometry getPolygonsGeometry(GeoDatum geoDatum, long timestamp) {
		return getPolygonGeometry(timestamp);
	}

	@Override
	public Geometry getLinesGeometry(long timestamp) {
		return getLineGeometry(timestamp);
	}

	@Override
	public Location[] getPolygonlessLocations() {
		// Checks at the latest time: either no location or this location alone.
		return getPolygonGeometry(Long.MAX_VALUE) != null ? clasz.emptyArray() : new Location[]{this};
	}

	@Override
	public boolean isPolygonAvailableForEveryLocation() {
		return getPolygonGeometry(Long.MAX_VALUE) != null;
	}

	@Override
	public boolean isLineAvailableForEveryLocation() {
		return getLineGeometry(Long.MAX_VALUE) != null;
	}

	@Override
	public Locations getSorted() {
		return this;
	}

	@Override
	public Locations getSubSet(Constraint<Location> constraint) {
		if (this == NONE)
			return NONE;
		if (isTimeDependent(constraint) || constraint.isModifierDependent())
			return LocationUtils.asList(new Location[]{this}, true, constraint);
		if (constraint.isValid(this, Long.MAX_VALUE))
			return this;
		return NONE;
	}

	@Override
	public Locations getVisible(Period period) {
		if (shared.visibilityPeriod == Period.ANY_TIME)
			return this;
		if (shared.visibilityPeriod.isAnyTimeCommon(period))
			return this;
		return NONE;
	}

	@Override
	public void addTo(Collection<Location> destination, Constraint<Location> constraint) {
		if (this == NONE)
			return;
		if (isTimeDependent(constraint))
			throw new IllegalStateException("location.isTimeDependent(constraint)");
		if (constraint.isValid(this, Long.MAX_VALUE))
			destination.add(this);
	}

	@Override
	public void addTo(Period period, long[] visibility) {
		if (this == NONE)
			return;
		if (!shared.visibilityPeriod.isAnyTimeCommon(period))
			return;
		BinaryUtils.setBit(visibility, index);
	}

	@Override
	public boolean hasVisibilityPeriod() {
		return shared.visibilityPeriod != Period.ANY_TIME;
	}

	@Override
	public boolean isNone() {
		return this == NONE;
	}

	@Override
	public long getMemorySize() {
		return 0;
	}

	/**
	 * Position used as the bit in visibility bitsets; -1 for NONE and for the test and temporary
	 * factories.
	 */
	private final int index;

	@Override
	public long getIdentityKey() {
		return identityKey;
	}

	/**
	 * Adds the visibility start and the instant after the end when they are finite, inside the
	 * period and a change according to isChangeAt. It then adds the attribute and relation change
	 * times of the time-dependent fields within the period.
	 */
	public void findChangeTimes(Period period, boolean timeDependent, boolean modifierDependent, AttributeDef[] attributesToTrace,
	                            LocationRelation[] relationsToTrace, TimeSet times) {
		assert shared.visibilityPeriod != Period.NEVER;
		long startTime = shared.visibilityPeriod.getStartTime();
		assert startTime != Long.MAX_VALUE;
		if (startTime != Long.MIN_VALUE && period.contains(startTime) && isChangeAt(startTime, timeDependent, modifierDependent, attributesToTrace,
				relationsToTrace))
			times.add(startTime);
		long endTime = shared.visibilityPeriod.getEndTime();
		assert endTime != Long.MIN_VALUE;
		if (endTime != Long.MAX_VALUE && period.contains(endTime + 1) && isChangeAt(endTime + 1, timeDependent, modifierDependent, attributesToTrace,
				relationsToTrace))
			times.add(endTime + 1);
		if (timeDependentFields == null)
			return;
		timeDependentFields.findAttributeChangeTimes(period, attributesToTrace, times);
		timeDependentFields.findRelationChangeTimes(period, relationsToTrace, times);
	}

	/**
	 * The case-insensitive hash makes ids that differ only in case share a hash code, and the
	 * constructors use this value as the entry hash.
	 */
	public static int calculateHashCode(String externalId) {
		return hash(TextUtils.hash32IgnoreCase(externalId));
	}
}

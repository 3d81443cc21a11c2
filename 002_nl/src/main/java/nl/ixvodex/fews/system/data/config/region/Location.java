/*
 * Represents one configured location: its identity (id, persistent id, names, label, tooltip), its
 * geometry, its attributes and its related locations, all bounded by a visibility period. A
 * location is built from a parsed Castor element by getLocationFromCastor, from a Builder through
 * its factory, or by the temporary and test factories. After construction, package-level init
 * methods wire up the parent and children, grid, polygon, line, branch and icon, and freeze then
 * settles the final shape. While the location has a single period, these values sit in direct
 * fields; once addPeriod adds another period, or the builder supplies several times, they move
 * into a TimeDependentLocationFields store. Every getter tries the direct field first and falls
 * back to the store by time, so a null direct field means "look it up by time". A Location also
 * serves as a one-element Locations collection, NONE is the empty one, and equality is identity.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationVisibilityPeriodComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayWrapper;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.LineGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.geodatum.XYZOnlyPoint;

import org.apache.log4j.Logger;
import org.exolab.castor.types.AnyNode;

/**
 * A single location can be passed wherever a Locations collection is expected: it behaves as a
 * collection of size one, or zero for NONE. equals is identity, and compareTo orders by the
 * sorting attribute definition.
 */
public final class Location extends Entry implements Locations, Comparable<Location>, PersistentIdProvider,
        AttributesProvider
{
    /**
     * Array factory for Location, used for empty arrays and for the shallow instance size in
     * getMemorySize.
     */
    public static final Clasz<Location> clasz = Clasz.get(i -> new Location[i]);

    static
    {
        // Runs only when assertions are enabled. It checks that instances can be made only through
        // the package-level constructors and the static factories.
        assert !ClassUtils.containsPublicConstructor(Location.class);
    }

    /**
     * Each instance draws a fresh key at construction, so a copy made by newIndex gets a different
     * key from its source even though it keeps the same hash.
     */
    private final long identityKey = IdentityKey.next();

    private static final Logger log = Logger.getLogger(Location.class);
    public static final BufferedImageIcon DEFAULT_ICON = IconUtils.getIcon(Location.class, "icons",
            "default_location.gif");
    /**
     * Sentinel for "no location", built by the private no-argument constructor. It must be
     * declared after DEFAULT_ICON, because the icon field initializer reads DEFAULT_ICON while
     * NONE is being constructed.
     */
    public static final Location NONE = new Location();

    /**
     * Position supplied by the creator; NONE and the temporary and test factories use -1.
     * addTo(period, bits) uses it as a bit position in the caller's bit array.
     */
    private final int index;
    private final String id;
    /**
     * When it has the same text as id, the constructors assert that it is the very same String
     * instance; the callers pass id itself to meet this.
     */
    private final String persistentId;
    private final String name;
    private final String description;
    private final String label;
    /**
     * Holds either a plain String or a StringArrayWrapper. getToolTipMemorySize measures both
     * forms, and getToolTipText turns either one into a String.
     */
    private final CharSequence toolTipText;
    private final String shortName;
    /**
     * Null for locations read from config files; the main constructor rejects an empty string but
     * accepts null.
     */
    private final String resourceLocationSetId;
    /**
     * NaN when the config or the builder gives no value.
     */
    private final double layerSigmaCoordinate;

    /**
     * DEFAULT_ICON doubles as the "not yet set" marker that initIcon checks by identity.
     */
    private BufferedImageIcon icon = DEFAULT_ICON;
    private AttributeDef sortingAttributeDef = null;
    /**
     * Direct, time-independent values. Once timeDependentFields exists, addPeriod nulls these, and
     * getters read the store instead until freeze copies any constant value back.
     */
    private GeoPoint geoPoint = null;
    private PolygonGeometry polygonGeometry = null;
    private Geometry gridGeometry = null;
    private LineGeometry lineGeometry = null;
    private RelatedLocations relatedLocations = null;
    private Attributes attributes = null;
    /**
     * Null while the location has one period. It is created by addPeriod or by the builder
     * constructor when the builder recorded times, and freeze resets it to null when every field
     * is constant.
     */
    private TimeDependentLocationFields timeDependentFields = null;
    private Branch branch = null;
    /**
     * Its end time is inclusive and always ends in millisecond 999. Period.ANY_TIME marks an
     * unbounded location, and addPeriod widens the period as new periods arrive.
     */
    private Period visibilityPeriod;
    /**
     * Set when addPeriod is called with a period equal to visibilityPeriod. Without it,
     * hasStartTime and hasEndTime report false for a time-independent location. It is cleared by
     * clearPeriodMarks.
     */
    private boolean periodMarked = false;

    /**
     * ConfigFile.NONE when the source is unknown; getConfigFiles leaves NONE out.
     */
    private final ConfigFile configFile;
    private final ConfigFile persistentIdConfigFile;

    /**
     * Only temporary locations accept the setTemporary* geometry setters.
     */
    private final boolean temporary;

    /**
     * -1 until a caller records a version; this class only stores it.
     */
    private int ratingCurveUnavailableVersion = -1;

    /**
     * Null means initParentLocation has not run yet, and getParentLocation throws in that state.
     * NONE means the location is a root. NONE itself points to itself.
     */
    private Location parentLocation = null;
    /**
     * Null until initChildLocations runs, or until the builder constructor attaches a child. NONE
     * means the location has no children.
     */
    private Locations childLocations = null;
    /**
     * Flattened list of all descendants, filled by initAllLevelChildLocations.
     */
    private Locations allLevelChildLocations = null;

    /**
     * Converts one parsed config element into a Location. It returns null, after logging, when the
     * id is over 64 UTF length or contains a reserved character; smaller problems are logged and
     * the element still loads. The parent id is not resolved here: it goes into locationParentIds
     * so a later pass can resolve it once every location exists. Latitude and longitude are not
     * computed here either; validateAndCalculateLatLongs does that later.
     */
    static Location getLocationFromCastor(final AttributeDefs attributeDefs, final LocationRelations locationRelations,
                                          final LocationComplexType offlineLocation, final GeoDatum geoDatum,
                                          final ConfigFile configFile, final TimeZone timeZone,
                                          final Map<Location, String> locationParentIds,
                                          final AttributeModifiers attributeModifiers, final int index)
    {
        Arguments.require.notNull(offlineLocation);

        // The interned id is reused as the persistent id below, which the constructor's
        // same-instance assert on persistentId depends on.
        String id = TextUtils.intern(offlineLocation.getId());
        assert id != null;
        if (TextUtils.getUtfLen(id) > 64)
        {
            log.error("Config.Error: location id is too long (max 64) " + id +
                    '\n' + configFile);
            return null;
        }
        if (IdsCompressUtils.containsSpecialChar(id))
        {
            log.error("Config.Error: @#$ are not allowed in location id " + id + '\n' + configFile);
            return null;
        }
        // An absent name takes the id, an absent short name takes the name, and an absent
        // description becomes an empty string.
        String name = TextUtils.intern(offlineLocation.getName(), id);
        String description = TextUtils.intern(offlineLocation.getDescription(), "");
        String shortName = TextUtils.intern(offlineLocation.getShortName(), name);
        // Label and tooltip stay null when absent. Otherwise the backslash-n sequence is run
        // through TextUtils.replaceAll with a newline, and the result is interned.
        String label = offlineLocation.getLabel();
        if (label != null) label = TextUtils.intern(TextUtils.replaceAll(offlineLocation.getLabel(), "\\n", "\n"));
        String toolTipText = offlineLocation.getToolTip();
        if (toolTipText != null)
            toolTipText = TextUtils.intern(TextUtils.replaceAll(offlineLocation.getToolTip(), "\\n", "\n"));

        // Holds only the raw x, y and z; latitude and longitude are computed later by
        // validateAndCalculateLatLongs.
        final GeoPoint geoPoint = getGeoPoint(offlineLocation, geoDatum);

        String parentLocationId = offlineLocation.getParentLocationId();
        // A location named as its own parent is logged and loaded as a root instead of being
        // rejected, so it never forms a one-node parent loop.
        if (id.equals(parentLocationId))
        {
            parentLocationId = null;
            log.error("Config.Error: location id " + id + " and parent location id are not allowed to be the same\n" +
                    configFile);
        }

        final Period visibilityPeriod = getVisibilityPeriod(
                offlineLocation.getVisibilityPeriod(), timeZone);
        final Attributes attributes = ConstraintUtils.createAttributesFromCastor(offlineLocation, attributeDefs, attributeModifiers, configFile);
        RelatedLocations relatedLocations = createRelatedLocationsFromCastor(locationRelations, offlineLocation, id, configFile);
        // hasLayerSigmaCoordinate tells a configured 0.0 apart from a missing value, which becomes
        // NaN.
        double layerSigmaCoordinate = offlineLocation.hasLayerSigmaCoordinate() ? offlineLocation.getLayerSigmaCoordinate() : Double.NaN;

        // resourceLocationSetId is null and persistentIdConfigFile is NONE here; the location is
        // not temporary.
        final Location location = new Location(id, id, name, description, shortName,
                geoPoint, layerSigmaCoordinate, label, toolTipText, null, visibilityPeriod, relatedLocations,
                attributes, configFile, ConfigFile.NONE, false, index);
        // Only locations that named a valid parent are recorded; all others are left out of the
        // map.
        if (parentLocationId != null) locationParentIds.put(location, parentLocationId);

        return location;
    }

    @Deprecated // use only in unit tests
    public static Location getLocationFromCastorForUnitTest(
            final LocationComplexType offlineLocation, final GeoDatum geoDatum,
            final ConfigFile configFile, final TimeZone timeZone, final Map<Location, String> locationParentIds,
            final AttributeModifiers attributeModifiers, final int index)
    {
        // Supplies empty attribute definitions and relations, then computes latitude and longitude
        // at once, since no later loading pass will do it.
        final Location location = getLocationFromCastor(new AttributeDefs(), new LocationRelations(), offlineLocation,
                geoDatum, configFile, timeZone, locationParentIds, attributeModifiers, index);
        if (location == null) return null;
        location.validateAndCalculateLatLongs();
        return location;
    }

    /**
     * Wraps the raw config coordinates in the given datum; a missing z becomes NaN.
     */
    private static GeoPoint getGeoPoint(final LocationComplexType offlineLocation, final GeoDatum geoDatum)
    {
        final double x = offlineLocation.getX();
        final double y = offlineLocation.getY();
        final double z = offlineLocation.hasZ() ? offlineLocation.getZ() : Double.NaN;
        final GeoPoint geoPoint = new XYZOnlyPoint(geoDatum, x, y, z);
        return geoPoint;
    }

    /**
     * For a time-independent location it converts the single point. Otherwise it walks every time
     * slot and converts each slot's point, reusing the last converted result when consecutive
     * slots hold the same point instance: three slots sharing one point are converted once and all
     * get the same converted object. It does nothing when there is neither a point nor a time
     * store.
     */
    void validateAndCalculateLatLongs()
    {
        if (geoPoint != null)
        {
            geoPoint = validateAndCalculateLatLongs(geoPoint);
        }
        else
        {
            TimeDependentLocationFields fields = timeDependentFields;
            if (fields == null) return;
            GeoPoint previous = null;
            GeoPoint validated = null;
            final int timeCount = fields.getTimeCount();
            for (int i = 0; i < timeCount; i++)
            {
                final long time = fields.getTime(i);
                final GeoPoint geo = fields.getPointGeometry(time);
                // The check is on identity, not equals, so equal but separate point objects are
                // each converted.
                if (geo != previous) validated = validateAndCalculateLatLongs(geo);
                fields.setGeoPoint(i, validated);
                previous = geo;
            }
        }
    }

    /**
     * An XYZOnlyPoint is converted with calculateLatLong; any other point is cast directly, so it
     * must already be an EditableGeoPoint. The point is labelled with the id. An error is logged
     * only when latitude or longitude is NaN while x and y are available, and the point is
     * returned in every case so loading can go on.
     */
    private GeoPoint validateAndCalculateLatLongs(final GeoPoint geoPoint)
    {
        final EditableGeoPoint editableGeoPoint = (EditableGeoPoint) (geoPoint instanceof XYZOnlyPoint ?
                ((XYZOnlyPoint) geoPoint).calculateLatLong() : geoPoint);
        editableGeoPoint.setLabel(id);

        final double latitude = editableGeoPoint.getLatitude();
        final double longitude = editableGeoPoint.getLongitude();
        if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) return editableGeoPoint;
        if (!editableGeoPoint.isXYAvailable()) return editableGeoPoint;

        log.error("Config.Error: location " + id + " has invalid coordinates x=" + geoPoint.getX() +
                " y=" + geoPoint.getY() + " for " + geoPoint.getGeoDatum() + '\n' + resourceLocationSetId + '\n' +
                configFile);

        return editableGeoPoint;
    }

    /**
     * A missing element gives Period.ANY_TIME, a missing start gives Long.MIN_VALUE and a missing
     * end gives Long.MAX_VALUE.
     */
    private static Period getVisibilityPeriod(final LocationVisibilityPeriodComplexType offlineLocationVisibilityPeriod,
                                              final TimeZone timeZone)
    {
        if (offlineLocationVisibilityPeriod == null) return Period.ANY_TIME;

        // Subtracting one millisecond turns the exclusive end into the inclusive form that the
        // constructors assert: an end of 12:00:00.000 is stored as 11:59:59.999.
        return Period.create(
                offlineLocationVisibilityPeriod.getStartDateTime() == null ? Long.MIN_VALUE :
                        CastorUtils.getDateTime(offlineLocationVisibilityPeriod.getStartDateTime(), timeZone),
                offlineLocationVisibilityPeriod.getEndDateTime() == null ? Long.MAX_VALUE :
                        CastorUtils.getDateTime(offlineLocationVisibilityPeriod.getEndDateTime(), timeZone) - 1); // Castor end date/time is exclusive
    }

    /**
     * Scans the element's free-form children. Only those with the relatedLocationId namespace
     * prefix count, and each one's local name is the relation id, which is registered in
     * locationRelations if it is new. The element body must be plain text holding the related
     * location id. The shared RelatedLocations.NONE is returned until the first valid relation,
     * which allocates an instance of its own.
     */
    private static RelatedLocations createRelatedLocationsFromCastor(final LocationRelations locationRelations,
                                                                     final LocationComplexType offlineLocation,
                                                                     final String locationId,
                                                                     final ConfigFile configFile)
    {
        RelatedLocations relatedLocations = RelatedLocations.NONE;
        final int count = offlineLocation.getLocationComplexTypeSequenceCount();
        for (int i = 0; i < count; i++)
        {
            final AnyNode anyObject = (AnyNode) offlineLocation.getLocationComplexTypeSequence(i)
                    .getLocationComplexTypeSequenceItem().getAnyObject();
            if (TextUtils.equals(anyObject.getNamespacePrefix(), "relatedLocationId"))
            {
                final String relationId = anyObject.getLocalName();
                final LocationRelation relation = locationRelations.addIfAbsent(relationId);
                final AnyNode anyChild = anyObject.getFirstChild();

                // A child with a local name is an element rather than text. That, or any attribute
                // on the element, is reported and the relation is skipped.
                if ((anyChild != null && anyChild.getLocalName() != null) ||
                        anyObject.getFirstAttribute() != null)
                {
                    log.error("Config.Error: Do not use inner elements for related location " + relationId +
                            " for location " + locationId + '\n' + configFile);
                }
                else
                {
                    // The shared NONE instance is replaced before anything is added, so NONE
                    // itself is never changed.
                    if (relatedLocations == RelatedLocations.NONE) relatedLocations = new RelatedLocations(locationRelations);
                    // An empty element gives a null related id.
                    final String relatedId = anyChild == null ? null : anyChild.getStringValue();
                    try
                    {
                        relatedLocations.initRelatedLocation(relation, relatedId, configFile, locationId, false);
                    }
                    catch (final Exception e)
                    {
                        log.error("Config.Error: Duplicate location relation " + relationId + " for location " +
                                locationId + '\n' + configFile);
                    }
                }
            }
        }
        return relatedLocations;
    }

    /**
     * Estimates the bytes this location holds. identityHashMap collects objects already counted,
     * in this call or earlier ones, so interned strings and shared periods are counted once: put
     * returning null means first sighting. NONE counts as zero.
     */
    public long getMemorySize(final IdentityHashMap<Object, Object> identityHashMap)
    {
        if (this == NONE) return 0;
        long size = clasz.getShallowMemorySize();
        // bytes is the id's size when this call counted it, and 0 otherwise; the same amount is
        // taken off each point, polygon and line size below.
        long bytes = identityHashMap.put(id, id) == null ? MemorySizeUtils.sizeOf(id) : 0;
        size += bytes;
        if (identityHashMap.put(name, name) == null) size += MemorySizeUtils.sizeOf(name);
        if (identityHashMap.put(description, description) == null) size += MemorySizeUtils.sizeOf(description);
        size += getToolTipMemorySize(identityHashMap);
        if (identityHashMap.put(shortName, shortName) == null) size += MemorySizeUtils.sizeOf(shortName);
        size += MemorySizeUtils.sizeOf(geoPoint) - bytes;
        if (polygonGeometry != null) size += MemorySizeUtils.sizeOf(polygonGeometry) - bytes;
        size += MemorySizeUtils.sizeOf(gridGeometry) + MemorySizeUtils.sizeOf(branch);
        if (lineGeometry != null) size += MemorySizeUtils.sizeOf(lineGeometry) - bytes;
        size += MemorySizeUtils.sizeOf(relatedLocations);
        if (timeDependentFields != null) size += timeDependentFields.getMemorySize(identityHashMap);
        if (attributes != null) size += attributes.getMemorySize(identityHashMap);
        size += MemorySizeUtils.sizeOf(childLocations) + MemorySizeUtils.sizeOf(allLevelChildLocations);
        // The shared ANY_TIME period is never counted. Any other period is counted once across all
        // calls, and only at its shallow size.
        if (visibilityPeriod == Period.ANY_TIME) return size;
        if (identityHashMap.put(visibilityPeriod, visibilityPeriod) != null) return size;
        return size + Period.clasz.getShallowMemorySize();
    }

    /**
     * A plain CharSequence is counted once by identity. A StringArrayWrapper is counted as its
     * shell plus its array, plus each string not seen before.
     */
    private long getToolTipMemorySize(IdentityHashMap<Object, Object> identityHashMap)
    {
        if (toolTipText == null) return 0;

        if (toolTipText.getClass() != StringArrayWrapper.class)
        {
            if (identityHashMap.put(toolTipText, toolTipText) != null) return 0;
            return MemorySizeUtils.sizeOf(toolTipText);
        }

        StringArrayWrapper wrapper = (StringArrayWrapper) toolTipText;
        long size = StringArrayWrapper.clasz.getShallowMemorySize();
        String[] array = wrapper.getArray();
        size += MemorySizeUtils.getShallowSizeOf(array);
        for (String s : array)
        {
            if (identityHashMap.put(s, s) != null) continue;
            size += MemorySizeUtils.sizeOf(s);
        }
        return size;
    }

    /**
     * Main constructor. It checks every argument, seeds Entry with a hash of the id, and binds the
     * attributes object to this location through initLocation.
     */
    Location(
            final String id,
            final String persistentId,
            final String name,
            final String description,
            final String shortName,
            final GeoPoint geoPoint,
            final double layerSigmaCoordinate,
            final String label,
            CharSequence toolTipText,
            final String resourceLocationSetId,
            final Period visibilityPeriod,
            final RelatedLocations relatedLocations,
            final Attributes attributes,
            final ConfigFile configFile,
            final ConfigFile persistentIdConfigFile,
            final boolean temporary,
            final int index
    )
    {
        super(hash(id));
        Arguments.require.notNullAndNotEmpty(id).max(64, TextUtils.getUtfLen(id)).
                not(IdsCompressUtils::containsSpecialChar, id).
                notNull(name).
                notNull(description).
                notNull(shortName).
                notNull(geoPoint).
                notNull(visibilityPeriod).
                notNull(relatedLocations).
                notNull(attributes).
                notNull(configFile).
                not(String::isEmpty, resourceLocationSetId);
        // A tooltip with an odd number of percent signs is dropped with a warning: "50%" has one
        // and is dropped, while "50%%" has two and is kept.
        if (toolTipText != null && TextUtils.countChar(toolTipText, '%') % 2 != 0)
        {
            log.warn("Ignoring tooltip text due to unexpected odd number of '%' characters in '" + toolTipText +
                    "' for location with id '" + id + "'. Use '%%' to get '%' in the tooltip.");
            toolTipText = null;
        }
        if (geoPoint instanceof EditableGeoPoint) ((EditableGeoPoint) geoPoint).setLabel(id);
        // Visibility ends are inclusive and must end in millisecond 999, the form
        // getVisibilityPeriod produces.
        assert !visibilityPeriod.hasEnd() || DateUtils.getMillisPart(visibilityPeriod.getEndTime()) == 999;

        this.id = id;
        this.persistentId = persistentId;
        assert !persistentId.equals(id) || ((Object) persistentId == id);
        this.name = name;
        this.description = description;
        this.shortName = shortName;
        this.label = label;
        this.toolTipText = toolTipText;
        this.geoPoint = geoPoint;
        this.layerSigmaCoordinate = layerSigmaCoordinate;
        this.resourceLocationSetId = resourceLocationSetId;
        this.visibilityPeriod = visibilityPeriod;
        this.relatedLocations = relatedLocations;
        this.attributes = attributes;
        this.attributes.initLocation(this);
        this.configFile = configFile;
        this.persistentIdConfigFile = persistentIdConfigFile;
        this.temporary = temporary;
        this.index = index;
    }

    /**
     * Can be set once. NONE is a valid argument and marks a root; a second call throws.
     */
    void initParentLocation(final Location parentLocation)
    {
        Arguments.require.notNull(parentLocation);
        if (this.parentLocation != null) throw new IllegalStateException("this.parentLocation already set");
        this.parentLocation = parentLocation;
    }

    boolean isParentLocationInitialised()
    {
        return parentLocation != null;
    }

    /**
     * Walks up the ancestors until NONE. If the walk comes back to this location, there is a loop:
     * it breaks the loop by making this location a root and returns false. With A's parent B and
     * B's parent A, checking A reaches A at the second step, so A becomes a root. Every ancestor's
     * parent must be set first, because the walk follows parentLocation without checking for null.
     */
    boolean validateParentRecursion()
    {
        for (Location parent = parentLocation; parent != NONE; parent = parent.parentLocation)
            if (parent == this)
            {
                parentLocation = NONE;
                return false;
            }
        return true;
    }

    /**
     * Can be set once; leaves receive NONE.
     */
    void initChildLocations(final Locations childLocations)
    {
        if (this.childLocations != null) throw new IllegalStateException("this.childLocations already set");
        this.childLocations = childLocations;
    }

    public AttributeDef getSortingAttributeDef() { return sortingAttributeDef; }

    /**
     * Can be set once. compareTo throws for any location that has not received it.
     */
    void initSortingAttributeDef(AttributeDef sortingAttributeDef)
    {
        Arguments.require.notNull(sortingAttributeDef);
        if (this.sortingAttributeDef != null)
            throw new IllegalStateException("this.sortingAttributeDef already set");
        this.sortingAttributeDef = sortingAttributeDef;
    }

    /**
     * Must run after childLocations is set on this location and its children. With no
     * grandchildren it reuses childLocations itself, which may be NONE. Otherwise it builds a
     * depth-first list in which each child is followed by its own descendants: A with children B
     * and C, where B has child D, gives [B, D, C].
     */
    void initAllLevelChildLocations()
    {
        if (allLevelChildLocations != null)
            throw new IllegalStateException("this.deepChildLocations already set");
        if (!hasGrandChildren()) {
            allLevelChildLocations = childLocations;
            return;
        }
        final List<Location> list = new ArrayList<>();
        scanChildren(list);
        assert !list.isEmpty();
        allLevelChildLocations = LocationUtils.asList(list);
    }

    /**
     * Needs childLocations to be non-null. A child counts as having children when its
     * childLocations is non-null, so a child set to NONE also leads to a scan, which then yields
     * just the direct children.
     */
    private boolean hasGrandChildren()
    {
        if (childLocations == NONE) return false;
        final int size = childLocations.size();
        for (int i = 0; i < size; i++)
            if (childLocations.get(i).childLocations != null) return true;
        return false;
    }

    /**
     * Adds each child, then that child's subtree, before moving to the next child.
     */
    private void scanChildren(final List<Location> list)
    {
        if (childLocations == null) return;
        final int size = childLocations.size();
        for (int i = 0; i < size; i++)
        {
            final Location child = childLocations.get(i);
            list.add(child);
            child.scanChildren(list);
        }
    }

    /**
     * Can be set once. For a time-dependent location the grid is stored for all time in the store,
     * and "already set" is judged from the store's grid at the latest time.
     */
    void initGridGeometry(Geometry gridGeometry)
    {
        Arguments.require.notNull(gridGeometry);
        final TimeDependentLocationFields fields = timeDependentFields;
        if (this.gridGeometry != null || (timeDependentFields != null && timeDependentFields.getGridGeometry(Long.MAX_VALUE) != null))
            throw new IllegalStateException("geometry already initialized");
        if (fields != null)
        {
            fields.initGridGeometry(Period.ANY_TIME, gridGeometry);
            return;
        }
        this.gridGeometry = gridGeometry;
    }

    /**
     * Replaces the default icon once. Since DEFAULT_ICON is the unset marker, passing DEFAULT_ICON
     * itself leaves another call possible.
     */
    public void initIcon(final BufferedImageIcon icon)
    {
        Arguments.require.notNull(icon);
        if (this.icon != DEFAULT_ICON) throw new IllegalStateException("icon already initialized");
        this.icon = icon;
    }

    /**
     * The already-set check covers only the time-independent case; a time-dependent location
     * receives the polygon for the given period through its store.
     */
    void initPolygonGeometry(final Period period, final PolygonGeometry polygonGeometry)
    {
        Arguments.require.notNull(polygonGeometry);
        if (timeDependentFields == null && this.polygonGeometry != null)
            throw new IllegalStateException("polygon geometry already initialized");
        if (timeDependentFields != null)
            timeDependentFields.initPolygonGeometry(period, polygonGeometry);
        else
            this.polygonGeometry = polygonGeometry;
    }

    void initLineGeometry(final Period period, final LineGeometry lineGeometry)
    {
        Arguments.require.notNull(lineGeometry);
        if (timeDependentFields == null && this.lineGeometry != null)
            throw new IllegalStateException("line geometry already initialized");
        if (timeDependentFields != null)
            timeDependentFields.initLineGeometry(period, lineGeometry);
        else
            this.lineGeometry = lineGeometry;
    }

    /**
     * Can be set once; the exception message includes this location.
     */
    void initBranch(final Branch branch)
    {
        Arguments.require.notNull(branch);
        if (this.branch != null) throw new IllegalStateException("branch already initialized, " + this);
        this.branch = branch;
    }

    /**
     * For a time-dependent location the relation is added to the given period in the store.
     * Otherwise the shared RelatedLocations.NONE is first swapped for an instance of its own, so
     * the sentinel is never changed.
     */
    void initRelatedLocation(final Period period, final LocationRelations locationRelations, final LocationRelation relation,
                             final String relatedLocationId, final ConfigFile configFile)
    {
        if (timeDependentFields != null)
        {
            timeDependentFields.initRelatedLocation(period, locationRelations, relation, relatedLocationId,
                    configFile, id);
        }
        else
        {
            RelatedLocations relatedLocations = this.relatedLocations;
            if (relatedLocations == RelatedLocations.NONE)
            {
                relatedLocations = new RelatedLocations(locationRelations);
                this.relatedLocations = relatedLocations;
            }
            relatedLocations.initRelatedLocation(relation, relatedLocationId, configFile, id, false);
        }
    }

    /**
     * The period matters only for a time-dependent location. Otherwise the value count is raised
     * to index + 1 before storing, so the slot exists: index 2 needs a count of 3.
     */
    void initAttributeBoolean(final AttributeDef attributeDef, final Period period, final int index, final Boolean value,
                              final ConfigFile configFile)
    {
        if (timeDependentFields != null)
        {
            timeDependentFields.initAttributeBoolean(attributeDef, period, index, value, configFile);
        }
        else
        {
            attributes.updateValueCount(attributeDef, index + 1);
            attributes.initBoolean(attributeDef, index, value, configFile);
        }
    }

    /**
     * Same routing as initAttributeBoolean, for numeric values.
     */
    void initAttributeNumber(final AttributeDef attributeDef, final Period period, final int index, final double value,
                             final ConfigFile configFile)
    {
        if (timeDependentFields != null)
        {
            timeDependentFields.initAttributeNumber(attributeDef, period, index, value, configFile);
        }
        else
        {
            attributes.updateValueCount(attributeDef, index + 1);
            attributes.initNumber(attributeDef, index, value, configFile);
        }
    }

    /**
     * Same routing as initAttributeBoolean, for text values.
     */
    void initAttributeText(final AttributeDef attributeDef,
                           final Period period,
                           final int index,
                           final String value,
                           final ConfigFile configFile)
    {
        if (timeDependentFields != null)
        {
            timeDependentFields.initAttributeText(
                    attributeDef, period, index, value, configFile);
        }
        else
        {
            attributes.updateValueCount(attributeDef, index + 1);
            attributes.initText(attributeDef, index, value, configFile);
        }
    }

    /**
     * Builds NONE with a zero hash, a WGS 1984 point at 0,0 and shared empty members.
     * parentLocation points to itself, so NONE counts as initialised and isChild is false for it.
     */
    private Location()
    {
        super(0);
        id = null;
        persistentId = null;
        name = "none";
        description = "";
        shortName = "none";
        label = "";
        toolTipText = "";
        geoPoint = new Wgs1984Point(0.0, 0.0);
        layerSigmaCoordinate = Double.NaN;
        polygonGeometry = null;
        gridGeometry = null;
        lineGeometry = null;
        resourceLocationSetId = null;
        visibilityPeriod = Period.ANY_TIME;
        relatedLocations = RelatedLocations.NONE;
        // Attributes.NONE can still be null at this point if that class is initialised later;
        // setNonAttributes then fills the value in.
        if (Attributes.NONE != null) Attributes.NONE.initLocation(this);
        attributes = Attributes.NONE;
        configFile = ConfigFile.NONE;
        persistentIdConfigFile = ConfigFile.NONE;
        temporary = false;
        parentLocation = this;
        index = -1;
    }

    /**
     * Constructor behind Builder.build. With calculateDeepChildrenOfParent true, this location is
     * appended to the builder's parent's children and then set up as a leaf, with NONE children
     * and its all-level list. With it false, the parent and children are left unset.
     */
    Location(final Location.Builder locationBuilder, final boolean temporary, final int index,
             final boolean calculateDeepChildrenOfParent)
    {
        super(hash(locationBuilder.id));
        // The hash is computed before this check, since super must come first.
        if (locationBuilder.id == null) throw new IllegalStateException("id == null");

        id = TextUtils.intern(locationBuilder.id);
        persistentId = TextUtils.intern(locationBuilder.persistentId, id);
        // The name defaults to the builder id and the short name to the builder name.
        name = TextUtils.intern(locationBuilder.name, locationBuilder.id);
        shortName = TextUtils.intern(locationBuilder.shortName, locationBuilder.name);
        description = locationBuilder.description;
        label = locationBuilder.label;
        toolTipText = locationBuilder.toolTipText;
        visibilityPeriod = locationBuilder.visibilityPeriod;
        if (calculateDeepChildrenOfParent)
        {
            parentLocation = locationBuilder.parentLocation;
            // The first child is stored as itself, a single Location being a Locations; later
            // children are joined onto the existing collection.
            parentLocation.childLocations = parentLocation.childLocations == null ?
                    this : LocationUtils.join(parentLocation.childLocations, this);
        }
        resourceLocationSetId = locationBuilder.resourceLocationSetId;
        this.temporary = temporary;
        icon = locationBuilder.icon;
        branch = locationBuilder.branch;
        sortingAttributeDef = locationBuilder.sortingAttributeDef;
        layerSigmaCoordinate = locationBuilder.layerSigmaCoordinate;
        configFile = ConfigFile.NONE;
        persistentIdConfigFile = ConfigFile.NONE;
        this.index = index;
        final int timeCount = locationBuilder.timeCount;
        // With no addTime calls, the single initial Fields fills the direct fields, and the
        // location gets a frozen clone of the builder's attributes, not the builder's own object.
        if (timeCount == 0)
        {
            final Builder.Fields fields = locationBuilder.currentFields;
            geoPoint = fields.geoPoint;
            if (fields.geoPoint instanceof EditableGeoPoint) ((EditableGeoPoint) fields.geoPoint).setLabel(id);
            polygonGeometry = fields.polygonGeometry;
            gridGeometry = fields.gridGeometry;
            lineGeometry = fields.lineGeometry;
            relatedLocations = fields.relatedLocations;
            attributes = fields.attributes.clone();
            attributes.freeze();
            attributes.initLocation(this);
        }
        else
        {
            // Slot i covers the span from its own time to slot i+1's time, and the last slot ends
            // at the visibility end: times t0 and t1 with end E give [t0, t1] and [t1, E]. The
            // first slot seeds the store, and the others are added with addPeriod and the init
            // calls.
            final Builder.Fields firstFields = locationBuilder.fields[0];

            final TimeDependentLocationFields fields = timeDependentFields = new TimeDependentLocationFields(
                    firstFields.geoPoint, firstFields.polygonGeometry, firstFields.gridGeometry,
                    firstFields.lineGeometry, firstFields.attributes, firstFields.relatedLocations,
                    new Period(firstFields.time, timeCount > 1 ?
                            locationBuilder.fields[1].time : visibilityPeriod.getEndTime()));
            for (int i = 1; i < timeCount; i++)
            {
                final long endTime = i < locationBuilder.timeCount - 1 ?
                        locationBuilder.fields[i + 1].time : visibilityPeriod.getEndTime();
                final Builder.Fields lf = locationBuilder.fields[i];

                final Period period = new Period(lf.time, endTime);
                fields.addPeriod(period);
                if (lf.geoPoint instanceof EditableGeoPoint) ((EditableGeoPoint) lf.geoPoint).setLabel(id);
                fields.initPointGeometry(period, lf.geoPoint);
                fields.initPolygonGeometry(period, lf.polygonGeometry);
                fields.initGridGeometry(period, lf.gridGeometry);
                fields.initLineGeometry(period, lf.lineGeometry);
                // Each slot receives its own frozen clone, so the location does not share
                // attribute objects with the builder.
                final Attributes clonedAttributes = lf.attributes.clone();
                clonedAttributes.freeze();
                fields.initAttributes(period, clonedAttributes);
                fields.initRelatedLocations(period, lf.relatedLocations);
            }
        }
        // Child lists are initialised only when the location was attached to a parent.
        if (!calculateDeepChildrenOfParent) return;
        initChildLocations(NONE);
        initAllLevelChildLocations();
    }

    public int getIndex() { return index; }

    @Override
    public String getId() { return id; }

    /**
     * Compares through TextUtils.equals, so NONE, whose id is null, takes the same path.
     */
    public boolean idEquals(final String id)
    {
        return TextUtils.equals(this.id, id);
    }

    public String getPersistentId()
    {
        return persistentId;
    }

    public boolean persistentIdEquals(final String persistentId)
    {
        return TextUtils.equals(this.persistentId, persistentId);
    }

    public String getDescription()
    {
        return description;
    }

    public String getShortName()
    {
        return shortName;
    }

    public String getName()
    {
        return name;
    }

    public double getLayerSigmaCoordinate()
    {
        return layerSigmaCoordinate;
    }

    /**
     * Exactly one of the direct field and the store is expected to be present; the store is asked
     * by time only when the direct field is null.
     */
    public RelatedLocations getRelatedLocations(long time)
    {
        if (relatedLocations != null) return relatedLocations;
        return timeDependentFields.getRelatedLocations(time);
    }

    /**
     * Returns NONE when the relation has no related location, or when that location's visibility
     * does not overlap timeSeriesPeriod.
     */
    public Locations getRelatedLocations(
            final LocationRelation relation, final Period timeSeriesPeriod)
    {
        RelatedLocations relatedLocations = this.relatedLocations;
        if (relatedLocations == null)
            return timeDependentFields.getRelatedLocations(relation, timeSeriesPeriod);
        Location location = relatedLocations.get(relation);
        if (location == null) return NONE;
        if (!location.visibilityPeriod.isAnyTimeCommon(timeSeriesPeriod)) return NONE;
        return location;
    }

    /**
     * Gives the whole visibility period unless a relation is given and the location is
     * time-dependent, in which case the store supplies the span the related location covers.
     */
    public Period getPeriod(final LocationRelation relation,
                            final Location relatedLocation)
    {
        if (relation == LocationRelation.NONE) return visibilityPeriod;
        if (timeDependentFields == null) return visibilityPeriod;
        return timeDependentFields.getRelatedLocationPeriod(relation, relatedLocation, visibilityPeriod);
    }

    /**
     * Same direct-then-store lookup as getRelatedLocations(long).
     */
    public Attributes getAttributes(long time)
    {
        if (attributes != null) return attributes;
        return timeDependentFields.getAttributes(time);
    }

    /**
     * When the location still holds the shared Attributes.NONE, it gets a fresh, unfrozen
     * Attributes for the given definitions, so the sentinel is never unfrozen. Otherwise the
     * attributes in force at the given time are unfrozen in place.
     */
    public Attributes unfreezeAttributes(final long time, final AttributeDefs attributeDefs)
    {
        if (attributes == Attributes.NONE)
        {
            Attributes a = new Attributes(attributeDefs, AttributeModifiers.NONE);
            attributes = a;
            return a;
        }
        else
        {
            final Attributes attrs = getAttributes(time);
            attrs.unfreeze();
            return attrs;
        }
    }

    /**
     * Every entry must match; an empty array gives true.
     */
    public boolean containsAttributeTextValues(final AttributeText[] attributeTexts, long time)
    {
        for (AttributeText attributeText : attributeTexts)
            if (!containsAttributeTextValues(attributeText, time)) return false;
        return true;
    }

    /**
     * With a relation, the related location's attributes are checked. The isContains flag selects
     * substring matching instead of equality on any value.
     */
    public boolean containsAttributeTextValues(final AttributeText attributeText, long time)
    {
        final Attributes attributes = getAttributes(attributeText.getLocationRelation(), time);
        if (attributeText.isContains())
            return attributes.anyValueContains(
                    TaskRunDescriptor.NONE, attributeText.getAttributeDef(), attributeText.getText());
        else
            return attributes.anyValueEquals(
                    TaskRunDescriptor.NONE, attributeText.getAttributeDef(), attributeText.getText());
    }

    /**
     * A missing related location gives Attributes.NONE, so text checks on it fail rather than
     * throw.
     */
    private Attributes getAttributes(LocationRelation relation, long time)
    {
        if (relation == LocationRelation.NONE) return getAttributes(time);
        final Location location = getRelatedLocations(time).get(relation);
        if (location == null) return Attributes.NONE;
        return location.getAttributes(time);
    }

    /**
     * A time-independent location freezes its own relations and attributes and stops there. For a
     * time-dependent one, the store is frozen first. Then, if its first slot begins at the
     * visibility start, each constant field is copied back to the direct field and cleared from
     * the store: flags 0x21 copy back the point and the attributes, while grid, polygon, line and
     * relations stay time-dependent.
     */
    public void freeze(final EntrySet<Location> locationEntrySet)
    {
        final RelatedLocations relatedLocations = this.relatedLocations;
        final Attributes attributes = this.attributes;
        if (timeDependentFields == null)
        {
            if (relatedLocations != RelatedLocations.NONE) relatedLocations.freeze(locationEntrySet, this);
            attributes.freeze();
            return;
        }
        timeDependentFields.freeze(locationEntrySet, this);
        final int constantFlags = timeDependentFields.getConstantFlags();
        final long time = timeDependentFields.getTime(0);
        if (time != visibilityPeriod.getStartTime()) return; // Keep full time sequence
        // bits: 1 point, 2 grid, 4 polygon, 8 line, 0x10 related locations, 0x20 attributes
        if ((constantFlags & 1) != 0)
            geoPoint = timeDependentFields.getPointGeometry(time);
        if ((constantFlags & 4) != 0)
            polygonGeometry = timeDependentFields.getPolygonGeometry(time);
        if ((constantFlags & 2) != 0)
            gridGeometry = timeDependentFields.getGridGeometry(time);
        if ((constantFlags & 8) != 0)
            lineGeometry = timeDependentFields.getLineGeometry(time);
        if ((constantFlags & 0x10) != 0)
            this.relatedLocations = timeDependentFields.getRelatedLocations(time);
        if ((constantFlags & 0x20) != 0)
            this.attributes = timeDependentFields.getAttributes(time);
        // -1 has every flag bit set, so nothing varies and the store can be dropped entirely.
        if (constantFlags == -1)
            timeDependentFields = null;
        else
            timeDependentFields.clearConstantFields(constantFlags);
    }

    /**
     * Only the attributes are passed through the shared list, either the direct ones or those in
     * the store.
     */
    public void deduplicate(final UniqueList<Object> list)
    {
        if (timeDependentFields == null)
            attributes.deduplicate(list);
        else
            timeDependentFields.deduplicate(list);
    }

    /**
     * Returns the point in force at the latest time.
     */
    @Deprecated
    public GeoPoint getGeoPoint()
    {
        return getGeoPoint(Long.MAX_VALUE);
    }

    /**
     * A time-independent location counts as a single slot.
     */
    public int getTimeCount()
    {
        TimeDependentLocationFields fields = timeDependentFields;
        return fields != null ? fields.getTimeCount() : 1;
    }

    /**
     * Index 0 is the only slot of a time-independent location, and it starts at the visibility
     * start.
     */
    public long getTime(final int index)
    {
        TimeDependentLocationFields fields = timeDependentFields;
        if (fields != null) return fields.getTime(index);
        if (index != 0) throw new IllegalArgumentException("index != 0");
        return visibilityPeriod.getStartTime();
    }

    /**
     * Returns the span around time over which this location does not change. With visibility [100,
     * 199], time 50 gives [MIN, 99] and time 250 gives [200, MAX]. Inside the visibility, a
     * time-independent location gives the whole visibility period, and a time-dependent one asks
     * its store.
     */
    public Period getConstantPeriod(long time)
    {
        final TimeDependentLocationFields fields = timeDependentFields;
        final Period visibilityPeriod = this.visibilityPeriod;
        if (fields == null && visibilityPeriod.contains(time))
            return visibilityPeriod;
        if (time < visibilityPeriod.getStartTime())
            return new Period(Long.MIN_VALUE, visibilityPeriod.getStartTime() - 1);
        if (time > visibilityPeriod.getEndTime())
            return new Period(visibilityPeriod.getEndTime() + 1, Long.MAX_VALUE);
        if (fields == null) return visibilityPeriod;
        return fields.getConstantPeriod(time);
    }

    public void addPeriodForUnitTest(final Period period)
    {
        addPeriod(period);
    }

    /**
     * For a time-independent location the visibility start counts as a boundary only after
     * addPeriod has marked it.
     */
    public boolean hasStartTime(long time)
    {
        final TimeDependentLocationFields fields = timeDependentFields;
        if (fields != null) return fields.hasStartTime(time);
        if (!periodMarked) return false;
        return visibilityPeriod.getStartTime() == time;
    }

    public boolean hasEndTime(long time)
    {
        final TimeDependentLocationFields fields = timeDependentFields;
        // The visibility end is inclusive, so the store is asked about the next millisecond: an
        // end of 11:59:59.999 is looked up as 12:00:00.000.
        if (fields != null) return fields.hasEndTime(time + 1);
        if (!periodMarked) return false;
        return visibilityPeriod.getEndTime() == time;
    }

    /**
     * Adds a period during which the location is visible. For a time-independent location, adding
     * the visibility period itself only marks it, once. Any other period turns the location
     * time-dependent: the direct values seed a new store over the current visibility, the direct
     * fields are nulled, and the visibility is widened through extendTo to take in the new
     * period's start and end.
     */
    void addPeriod(final Period period)
    {
        // Periods must end in millisecond 999, the same inclusive form the constructors assert.
        if (period.hasEnd() && DateUtils.getMillisPart(period.getEndTime()) != 999)
            throw new IllegalStateException("visibilityPeriod.hasEnd() && " +
                    "DateUtils.getMillisPart(visibilityPeriod.getEndTime()) != 999");

        if (timeDependentFields == null)
        {
            if (period.equals(visibilityPeriod))
            {
                if (periodMarked) throw new IllegalStateException("Period " + period + " already added");
                periodMarked = true;
                return;
            }
            // When the visibility period is marked, another period sharing its start or end is
            // rejected.
            if (periodMarked && visibilityPeriod.getStartTime() == period.getStartTime())
                    throw new IllegalStateException("Already a period with start time " +
                            new Date(period.getStartTime()) + " exists");
            if (periodMarked && visibilityPeriod.getEndTime() == period.getEndTime())
                    throw new IllegalStateException("Already a period with end time " +
                            new Date(period.getStartTime()) + " exists");
        }

        if (timeDependentFields != null)
        {
            timeDependentFields.addPeriod(period);
            visibilityPeriod = visibilityPeriod.extendTo(period.getStartTime());
            visibilityPeriod = visibilityPeriod.extendTo(period.getEndTime());
        }
        else
        {
            timeDependentFields = new TimeDependentLocationFields(
                    geoPoint, polygonGeometry, gridGeometry, lineGeometry, attributes, relatedLocations,
                    visibilityPeriod);
            // If the original period was never marked, its boundaries in the new store are
            // unmarked as well, so hasStartTime and hasEndTime keep the same answers.
            if (!periodMarked ) timeDependentFields.clearPeriodMarks();
            geoPoint = null;
            polygonGeometry = null;
            lineGeometry = null;
            gridGeometry = null;
            lineGeometry = null;
            attributes = null;
            relatedLocations = null;

            timeDependentFields.addPeriod(period);
            visibilityPeriod = visibilityPeriod.extendTo(period.getStartTime());
            assert !period.hasEnd() || DateUtils.getMillisPart(period.getEndTime()) == 999;
            visibilityPeriod = visibilityPeriod.extendTo(period.getEndTime());
        }
    }

    void clearPeriodMarks()
    {
        periodMarked = false;
        if (timeDependentFields != null) timeDependentFields.clearPeriodMarks();
    }

    /**
     * Follows parents up to the location whose parent is NONE. NONE returns itself, and every
     * parent on the way must already be set.
     */
    public Location getRootParentLocation()
    {
        if (parentLocation == NONE) return this;
        else return parentLocation.getRootParentLocation();
    }

    public Location getParentLocation()
    {
        Location parentLocation = this.parentLocation;
        if (parentLocation == null) throw new IllegalStateException("first call initParentLocation");
        return parentLocation;
    }

    public String getResourceLocationSetId() { return resourceLocationSetId; }

    /**
     * Returns the first polygon, or null when there is no polygon at that time.
     */
    public GeoMultiPoint getPolygon(long time)
    {
        final PolygonGeometry polygonGeometry = getPolygonGeometry(time);
        if (polygonGeometry == null) return null;
        return polygonGeometry.getPolygon(0, null);
    }

    /**
     * Returns the first line, or null when there is no line at that time.
     */
    public GeoMultiPoint getLine(long time)
    {
        final Geometry lineGeometry = getLineGeometry(time);
        if (lineGeometry == null) return null;
        return lineGeometry.getLine(0);
    }

    /**
     * False both before initParentLocation and for roots; NONE, being its own parent, also gives
     * false.
     */
    public boolean isChild() { return parentLocation != null && parentLocation != NONE; }

    public Locations getChildLocations()
    {
        return childLocations;
    }

    public Locations getAllLevelChildLocations()
    {
        return allLevelChildLocations;
    }

    public String getToolTipText()
    {
        final CharSequence toolTipText = this.toolTipText;
        return toolTipText == null ? null : toolTipText.toString();
    }

    public String getLabel()
    {
        return label;
    }

    public boolean hasLabel()
    {
        return label != null;
    }

    public BufferedImageIcon getIcon()
    {
        return icon;
    }

    /**
     * A time-independent location returns its single point whatever the time.
     */
    public GeoPoint getGeoPoint(final long time)
    {
        if (geoPoint != null) return geoPoint;
        return timeDependentFields.getPointGeometry(time);
    }

    public PolygonGeometry getPolygonGeometry(final long time)
    {
        final PolygonGeometry polygonGeometry = this.polygonGeometry;
        if (polygonGeometry != null) return polygonGeometry;
        final TimeDependentLocationFields fields = timeDependentFields;
        return fields == null ? null : fields.getPolygonGeometry(time);
    }

    public Geometry getGridGeometry(final long time)
    {
        final Geometry gridGeometry = this.gridGeometry;
        if (gridGeometry != null) return gridGeometry;
        final TimeDependentLocationFields fields = timeDependentFields;
        return fields == null ? null : fields.getGridGeometry(time);
    }

    public LineGeometry getLineGeometry(final long time)
    {
        final LineGeometry lineGeometry = this.lineGeometry;
        if (lineGeometry != null) return lineGeometry;
        final TimeDependentLocationFields fields = timeDependentFields;
        return fields == null ? null : fields.getLineGeometry(time);
    }

    public Branch getBranch()
    {
        return branch;
    }

    /**
     * The time is not used: the profile always comes from the branch, and is null without one.
     */
    public ProfileGeometry getProfileGeometry(final long time)
    {
        final Branch branch = this.branch;
        return branch == null ? null : branch.getGeometry();
    }

    /**
     * With visibility [100, 199], times 100 through 198 are visible and 199 is not.
     */
    public boolean isVisible(final long time)
    {
        return visibilityPeriod.contains(time) && visibilityPeriod.getEndTime() != time;
    }

    /**
     * Decides whether the location changes in a way that matters at time. At the visibility start
     * it changes if the caller says so, or if the first attributes or relations differ from NONE
     * for the forecast definitions. At end + 1 the same test uses the last values. At any other
     * time, only a time-dependent location can change, and its store decides. With visibility
     * [100, 199], 100 takes the start branch and 200 the end branch.
     */
    public boolean isChangeAt(final long time, final boolean isChangedAtStartConstantPeriod,
                              final boolean isChangedAtEndConstantPeriod,
                              final AttributeDef[] forecastAttributeDefs,
                              final LocationRelation[] forecastLocationRelations)
    {
        if (time == visibilityPeriod.getStartTime())
        {
            if (isChangedAtStartConstantPeriod)
                return true;
            if (!(attributes != null ? attributes : timeDependentFields.getFirstAttributes())
                    .equals(Attributes.NONE, forecastAttributeDefs))
                return true;
            if (!(relatedLocations != null ? relatedLocations: timeDependentFields.getFirstRelatedLocations())
                    .equals(RelatedLocations.NONE, forecastLocationRelations))
                return true;
        }
        else if (time - 1 == visibilityPeriod.getEndTime())
        {
            if (isChangedAtEndConstantPeriod)
                return true;
            if (!(attributes != null ? attributes : timeDependentFields.getLastAttributes())
                    .equals(Attributes.NONE, forecastAttributeDefs))
                return true;
            if (!(relatedLocations != null ? relatedLocations : timeDependentFields.getLastRelatedLocations())
                    .equals(RelatedLocations.NONE, forecastLocationRelations))
                return true;
        }
        else
        {
            final TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
            if (timeDependentFields == null) return false;

            if (timeDependentFields.isAttributeChangedAt(time, forecastAttributeDefs))
                return true;
            if (timeDependentFields.isRelationChangedAt(time, forecastLocationRelations))
                return true;
        }
        return false;
    }

    public Period getVisibilityPeriod()
    {
        return visibilityPeriod;
    }

    /**
     * Long.MAX_VALUE stands for "no start" when visibility is ANY_TIME. A store whose first slot
     * begins at Long.MIN_VALUE is judged by its second slot, so such a store must have at least
     * two slots.
     */
    public long getFirstTime()
    {
        long result = (visibilityPeriod == Period.ANY_TIME) ? Long.MAX_VALUE : visibilityPeriod.getStartTime();
        if (timeDependentFields == null) return result;
        final long fieldsStartTime = timeDependentFields.getTime(0);
        if (fieldsStartTime == Long.MIN_VALUE) result = Math.min(result, timeDependentFields.getTime(1));
        else result = Math.min(result, fieldsStartTime);
        return result;
    }

    /**
     * Returns the exclusive end, that is end + 1, or Long.MIN_VALUE for ANY_TIME. With a store,
     * the larger of that and the last slot's start time is returned.
     */
    public long getLastTime()
    {
        long result = (visibilityPeriod == Period.ANY_TIME) ? Long.MIN_VALUE : visibilityPeriod.getEndTime() + 1;
        if (timeDependentFields == null) return result;
        return Math.max(result, timeDependentFields.getTime(timeDependentFields.getTimeCount() - 1));
    }

    public boolean isTemporary() { return temporary; }

    public int getRatingCurveUnavailableVersion() { return ratingCurveUnavailableVersion; }

    public void setRatingCurveUnavailableVersion(final int version) { ratingCurveUnavailableVersion = version; }

    public ConfigFile getConfigFile()
    {
        return configFile;
    }

    /**
     * The LinkedHashSet removes duplicates and keeps first-seen order: the own file, the
     * persistent-id file, then the attribute, relation and store files.
     */
    public ConfigFile[] getConfigFiles()
    {
        final Set<ConfigFile> set = new LinkedHashSet<>(1);
        if (configFile != ConfigFile.NONE) set.add(configFile);
        if (persistentIdConfigFile != ConfigFile.NONE) set.add(persistentIdConfigFile);
        if (attributes != null) Collections.addAll(set, attributes.getConfigFiles());
        if (relatedLocations != null) Collections.addAll(set, relatedLocations.getConfigFiles());
        if (timeDependentFields != null) Collections.addAll(set, timeDependentFields.getConfigFiles());
        return ConfigFile.clasz.newArrayFrom(set);
    }

    /**
     * Identity equality, consistent with the id-based hash passed to Entry; separate instances
     * with the same id are never equal.
     */
    public @Override boolean equals(final Object obj)
    {
        return this == obj;
    }

    public boolean equals(final Location location)
    {
        return this == location;
    }

    /**
     * NONE sorts after every real location, and null sorts after this. Both locations need a
     * sorting definition. Different definitions are ordered by the definitions themselves, while a
     * shared one is compared through LocationUtils at the latest time.
     */
    public @Override int compareTo(final Location location)
    {
        if (this == location) return 0;
        else if (location == null) return -1;
        else if (this == Location.NONE) return 1;
        else if (location == Location.NONE) return -1;
        else if (sortingAttributeDef == null) throw new IllegalStateException("First call initSortingAttributeDef");
        else if (location.sortingAttributeDef == null)
            throw new IllegalStateException("First call initSortingAttributeDef");
        if (sortingAttributeDef != location.sortingAttributeDef)
        {
            return sortingAttributeDef.compareTo(location.sortingAttributeDef);
        }
        else
        {
            return LocationUtils.compare(this, location, sortingAttributeDef, Long.MAX_VALUE);
        }
    }

    @Override
    public String toString()
    {
        if (this == NONE) return "NONE";
        // The identity test prints only the id when the name is the same String instance as the
        // id; otherwise a name Rhine with id R1 prints "Rhine (R1)".
        if (name == id) return id;
        return name + " (" + id + ')';
    }

    /**
     * Scalar, sample and rating-curve series use the point, longitudinal profiles use the branch
     * profile, and grids use the grid geometry; any other type gives null.
     */
    public Geometry getDefaultGeometry(final TimeSeriesValueType timeSeriesValueType, final long time)
    {
        if (timeSeriesValueType == TimeSeriesValueType.SCALAR)
            return getGeoPoint(time);
        else if (timeSeriesValueType == TimeSeriesValueType.LONGITUDINAL_PROFILE)
            return getProfileGeometry(time);
        else if (timeSeriesValueType == TimeSeriesValueType.GRID)
            return getGridGeometry(time);
        else if (timeSeriesValueType == TimeSeriesValueType.SAMPLE)
            return getGeoPoint(time);
        else if (timeSeriesValueType == TimeSeriesValueType.RATING_CURVE)
            return getGeoPoint(time);
        return null;
    }

    /**
     * Creates a temporary, time-independent location with no relations, fresh attributes and index
     * -1. The icon goes through initIcon, so a null icon fails its null check.
     */
    @Deprecated
    public static Location createTempLocation(final String id, final String name, final String description,
                                              final String shortName, final GeoPoint geoPoint,
                                              final String toolTipText, final BufferedImageIcon icon)
    {
        final Attributes attributes = new Attributes(new AttributeDefs(), AttributeModifiers.NONE);
        final Location location = new Location(id, id, name, description, shortName,
                geoPoint, Double.NaN, null, toolTipText, null, Period.ANY_TIME,
                RelatedLocations.NONE, attributes, ConfigFile.NONE, ConfigFile.NONE, true, -1);
        location.initIcon(icon);
        return location;
    }

    /**
     * Uses the id as the name, with empty attribute definitions and relations.
     */
    @Deprecated
    public static Location createForUnitTest(final String id)
    {
        return createForUnitTest(id, id, new Attributes(new AttributeDefs(), AttributeModifiers.NONE),
                new RelatedLocations(new LocationRelations()));
    }

    /**
     * Places the location at 0,0,0 in WGS 1984, with the id as short name and an empty
     * description.
     */
    @Deprecated
    public static Location createForUnitTest(String id, String name, Attributes attributes,
                                             RelatedLocations relatedLocations)
    {
        Arguments.require.notNull(id).notNull(name);
        final GeoPoint geoPoint = GeoDatum.WGS_1984.createXYZ(0.0, 0.0, 0.0);
        Location location = new Location(id, id, name, "", id, geoPoint, Double.NaN, null, null, null,
                Period.ANY_TIME, relatedLocations, attributes, ConfigFile.NONE,
                ConfigFile.NONE, false, -1);
        return location;
    }

    /**
     * Only temporary locations accept this, and they are expected to be time-independent, since
     * the direct field set here is what getGeoPoint returns first.
     */
    public void setTemporaryPointGeometry(final GeoPoint geoPoint)
    {
        if (!temporary) throw new IllegalStateException("!temporary");
        assert timeDependentFields == null;
        this.geoPoint = geoPoint;
    }

    public void setTemporaryPolygonGeometry(final PolygonGeometry polygonGeometry)
    {
        if (!temporary) throw new IllegalStateException("!temporary");
        assert timeDependentFields == null;
        this.polygonGeometry = polygonGeometry;
    }

    public void setTemporaryGridGeometry(final Geometry gridGeometry)
    {
        if (!temporary) throw new IllegalStateException("!temporary");
        assert timeDependentFields == null;
        this.gridGeometry = gridGeometry;
    }

    /**
     * Wraps the profile in a Branch built for this location at the latest time, replacing any
     * earlier branch.
     */
    public void setTemporaryProfileGeometry(final ProfileGeometry profileGeometry)
    {
        if (!temporary) throw new IllegalStateException("!temporary");
        assert timeDependentFields == null;
        branch = Branch.createBranchFromProfileGeometry(profileGeometry, this, null, Long.MAX_VALUE);
    }

    public void setTemporaryLineGeometry(final LineGeometry lineGeometry)
    {
        if (!temporary) throw new IllegalStateException("!temporary");
        assert timeDependentFields == null;
        this.lineGeometry = lineGeometry;
    }

    /**
     * Each location is checked at the latest time; an empty array gives true.
     */
    public static boolean isPolygonAvailableForEveryLocation(final Location[] locations)
    {
        for (Location location : locations)
            if (location.getPolygonGeometry(Long.MAX_VALUE) == null) return false;

        return true;
    }

    public static boolean isLineAvailableForEveryLocation(final Location[] locations)
    {
        for (Location location : locations)
            if (location.getLineGeometry(Long.MAX_VALUE) == null) return false;

        return true;
    }

    /**
     * NONE, ID and NAME never vary, and a time-independent location is constant for every
     * definition; only a store can report change within the period.
     */
    public boolean isAttributeConstant(final AttributeDef attributeDef, final Period period)
    {
        if (attributeDef == AttributeDef.NONE) return true;
        if (attributeDef == AttributeDef.ID) return true;
        if (attributeDef == AttributeDef.NAME) return true;

        final TimeDependentLocationFields fields = timeDependentFields;
        if (fields == null) return true;

        return fields.isAttributeConstant(attributeDef, period);
    }

    /**
     * A time-independent location checks its single attributes; a store checks across the whole
     * visibility period.
     */
    public boolean isAttributeAvailableAnyWhereInVisiblePeriod(final AttributeDef attributeDef)
    {
        if (attributeDef == AttributeDef.NONE) return true;
        if (attributeDef == AttributeDef.ID) return true;
        if (attributeDef == AttributeDef.NAME) return true;

        final TimeDependentLocationFields fields = timeDependentFields;
        if (fields == null) return attributes.isAvailable(attributeDef);

        return fields.isAttributeAvailableAnywhereInPeriod(attributeDef, visibilityPeriod);
    }

    public boolean isRelationConstant(final LocationRelation relation, final Period period)
    {
        final TimeDependentLocationFields fields = timeDependentFields;
        if (fields == null) return true;
        return fields.isRelationConstant(relation, period);
    }

    /**
     * A time-independent location has no gaps, so it returns an empty array.
     */
    public Period[] getGaps()
    {
        final TimeDependentLocationFields fields = timeDependentFields;
        if (fields == null) return Period.clasz.emptyArray();

        return fields.getGaps();
    }

    /**
     * Allowed only on NONE, or while NONE itself is still being built and the static field is
     * null. This fills in the attributes that the NONE constructor could not bind.
     */
    void setNonAttributes(final Attributes attributes)
    {
        if (this != NONE && NONE != null) throw new IllegalStateException();

        this.attributes = attributes;
    }

    /**
     * Gathers the values for one location and hands itself to the factory in build. id, names,
     * period, icon, branch and sorting definition apply to the whole location. Geometry, relations
     * and attributes go to the current Fields: before any addTime that is the initial slot, and
     * afterwards the newest time slot.
     */
    public static final class Builder
    {
        static
        {
            assert !ClassUtils.containsPublicConstructor(Builder.class);
        }

        /**
         * Turns the filled builder into a Location; build returns whatever it produces.
         */
        private final Function<Builder, Location> factory;

        private String id = null;
        private String persistentId = null;
        private String name = null;
        private String description = "";
        private String label = "";
        private String toolTipText = null;
        private String shortName = null;
        private String resourceLocationSetId = null;
        private Location parentLocation = NONE;
        private BufferedImageIcon icon = DEFAULT_ICON;
        private Branch branch = null;
        private Period visibilityPeriod = Period.ANY_TIME;
        /**
         * Defaults to sorting by name, so built locations can be compared without an explicit
         * sorting definition.
         */
        private AttributeDef sortingAttributeDef = AttributeDef.NAME;
        private double layerSigmaCoordinate = Double.NaN;
        private int timeCount = 0;

        /**
         * The initial Fields is not stored in the fields array. It is used only when addTime is
         * never called, and its values are discarded by the first addTime.
         */
        private Fields currentFields = new Fields();
        private Fields[] fields = Fields.clasz.emptyArray();

        /**
         * One time slot. The defaults are a point at 0,0,0 in WGS 1984, no relations and empty
         * attributes; time stays Long.MIN_VALUE unless addTime sets it.
         */
        private static class Fields
        {
            static final Clasz<Fields> clasz = Clasz.get(i -> new Fields[i]);

            private long time = Long.MIN_VALUE;
            private GeoPoint geoPoint = GeoDatum.WGS_1984.createXYZ(0.0, 0.0, 0.0);
            private PolygonGeometry polygonGeometry = null;
            private Geometry gridGeometry = null;
            private LineGeometry lineGeometry = null;
            private RelatedLocations relatedLocations = RelatedLocations.NONE;
            private Attributes attributes = new Attributes(new AttributeDefs(), AttributeModifiers.NONE);
        }

        Builder(final Function<Builder, Location> factory)
        {
            this.factory = factory;
        }

        public Builder setId(final String id)
        {
            this.id = id;
            return this;
        }

        public Builder setPersistentId(final String persistentId)
        {
            this.persistentId = persistentId;
            return this;
        }

        public Builder setName(final String name)
        {
            Arguments.require.notNull(name);
            this.name = name;
            return this;
        }

        public Builder setDescription(final String description)
        {
            Arguments.require.notNull(description);
            this.description = description;
            return this;
        }

        public Builder setLabel(final String label)
        {
            Arguments.require.notNull(label);
            this.label = label;
            return this;
        }

        public Builder setToolTipText(final String toolTipText)
        {
            this.toolTipText = toolTipText;
            return this;
        }

        public Builder setShortName(final String shortName)
        {
            Arguments.require.notNull(shortName);
            this.shortName = shortName;
            return this;
        }

        public Builder setResourceLocationSetId(final String resourceLocationSetId)
        {
            this.resourceLocationSetId = resourceLocationSetId;
            return this;
        }

        public Builder setParentLocation(final Location parentLocation)
        {
            Arguments.require.notNull(parentLocation);
            this.parentLocation = parentLocation;
            return this;
        }

        public Builder setIcon(final BufferedImageIcon icon)
        {
            this.icon = icon;
            return this;
        }

        public Builder setBranch(final Branch branch)
        {
            this.branch = branch;
            return this;
        }

        /**
         * The end must be inclusive, ending in millisecond 999, as the Location constructors
         * require.
         */
        public Builder setVisibilityPeriod(final Period visibilityPeriod)
        {
            Arguments.require.notNull(visibilityPeriod).not(visibilityPeriod.hasEnd() &&
                    DateUtils.getMillisPart(visibilityPeriod.getEndTime()) != 999);
            this.visibilityPeriod = visibilityPeriod;
            return this;
        }

        public Builder setSortingAttributeDef(final AttributeDef sortingAttributeDef)
        {
            Arguments.require.notNull(sortingAttributeDef);
            this.sortingAttributeDef = sortingAttributeDef;
            return this;
        }

        public Builder setGeoPoint(final GeoPoint geoPoint)
        {
            currentFields.geoPoint = geoPoint;
            return this;
        }

        public Builder setLayerSigmaCoordinate(final double layerSigmaCoordinate)
        {
            this.layerSigmaCoordinate = layerSigmaCoordinate;
            return this;
        }

        public Builder setPolygonGeometry(final PolygonGeometry polygonGeometry)
        {
            currentFields.polygonGeometry = polygonGeometry;
            return this;
        }

        public Builder setGridGeometry(final Geometry gridGeometry)
        {
            currentFields.gridGeometry = gridGeometry;
            return this;
        }

        public Builder setLineGeometry(final LineGeometry lineGeometry)
        {
            currentFields.lineGeometry = lineGeometry;
            return this;
        }

        public Builder setRelatedLocations(final RelatedLocations relatedLocations)
        {
            currentFields.relatedLocations = relatedLocations;
            return this;
        }

        /**
         * Rejects attributes already bound to a location, since the constructor binds its copy to
         * the new location.
         */
        public Builder setAttributes(final Attributes attributes)
        {
            Arguments.require.notNull(attributes).not(attributes.isLocationInitialized());
            currentFields.attributes = attributes;
            return this;
        }

        /**
         * Grows the array by ten slots when it is full. Each call starts a fresh slot with default
         * values, so nothing carries over from the previous slot, and the constructor builds
         * periods from consecutive slots in the order they were added.
         */
        void addTime(final long time)
        {
            if (timeCount == fields.length) fields = Fields.clasz.resizeArray(fields, fields.length + 10);
            currentFields = new Fields();
            currentFields.time = time;
            fields[timeCount++] = currentFields;
        }

        public Location build()
        {
            return factory.apply(this);
        }
    }

    /**
     * Collects the text values for every entry of key at the key's time, with each entry read from
     * this location or a related one. The first pass counts the values and the second fills them
     * in. The caller's result array is returned unchanged when its length and contents already
     * match, so an identity check tells whether anything changed. The task must be NONE or
     * running.
     */
    public String[] getText(final TaskRunDescriptor task, final AttributesKey key, String[] result)
    {
        Arguments.require.notNull(task).
                isTrue(task == TaskRunDescriptor.NONE || task.getStatus() == TaskRunStatus.RUNNING);
        long time = key.getTime();
        int n = 0;
        for (int i = 0, size = key.size(); i < size; i++)
        {
            final LocationRelation relation = key.getLocationRelation(i);
            assert relation != null;
            final Location location = relation == LocationRelation.NONE ? this :
                    getRelatedLocations(time).get(relation);
            if (location != null)
                n += location.getAttributes(time).getValueCount(key.getAttributeDef(i));
        }

        String[] array = null;
        // A length mismatch forces a new array from the start.
        if (result.length != n) array = Clasz.strings.newArray(n);

        for (int i = 0, index = 0, size = key.size(); i < size; i++)
        {
            final LocationRelation relation = key.getLocationRelation(i);
            final Location location = relation == LocationRelation.NONE ? this :
                    getRelatedLocations(time).get(relation);
            if (location != null)
            {
                final Attributes attributes = location.getAttributes(time);
                final AttributeDef attributeDef = key.getAttributeDef(i);
                for (int j = 0, count = attributes.getValueCount(attributeDef); j < count; j++)
                {
                    String text = attributes.getText(task, attributeDef, j);
                    // Copy-on-write: at the first differing value, the entries before it are
                    // copied into a new array of length n. With result ["a","b"] and values
                    // ["a","c"], "a" is copied and then "c" is written.
                    if (array != null || !TextUtils.equals(result[index], text))
                    {
                        if (array == null) array = Clasz.strings.copyOfArrayRange(result, 0, index, n);
                        array[index] = text;
                    }
                    index++;
                }
            }
        }
        return array == null ? result : array;
    }

    /**
     * A bounded visibility alone makes the location time-dependent, even without a store.
     */
    @Override
    public boolean isTimeDependent()
    {
        return visibilityPeriod != Period.ANY_TIME || timeDependentFields != null;
    }

    /**
     * The always-valid and never-valid constraints do not depend on time, and neither does
     * anything when there is no store. A composite constraint is time-dependent if any part is. An
     * own-attribute constraint depends on whether that attribute varies. A relation constraint is
     * time-dependent if the relation changes; otherwise, when it names an attribute, the related
     * location at the latest time decides.
     */
    public boolean isTimeDependent(final Constraint<Location> constraint)
    {
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return false;
        if (constraint == Constraint.NEVER_VALID_CONSTRAINT) return false;

        if (timeDependentFields == null) return false;

        final Constraints<Location> constraints = constraint.getSubConstraints();
        if (constraints != Constraints.NONE) return isTimeDependent(constraints);

        final LocationRelation relation = constraint.getLocationRelation();
        final AttributeDef attributeDef = constraint.getAttributeDef();

        if (relation == LocationRelation.NONE)
            return !isAttributeConstant(attributeDef, Period.ANY_TIME);

        if (!isRelationConstant(relation, Period.ANY_TIME)) return true;
        if (constraint.getAttributeDef() == AttributeDef.NONE) return false;

        final Location relatedLocation = getRelatedLocations(Long.MAX_VALUE).get(relation);
        if (relatedLocation == null) return false;

        return !relatedLocation.isAttributeConstant(attributeDef, Period.ANY_TIME);
    }

    private boolean isTimeDependent(final Constraints<Location> constraints)
    {
        for (int i = 0, size = constraints.size(); i < size; i++)
            if (isTimeDependent(constraints.get(i))) return true;
        return false;
    }

    /**
     * Always adds the visibility start and the point just after the end. Composite constraints
     * recurse into each part. For a constant relation, the change times come from the related
     * location. For a varying relation, the slots are walked and each switch to a new related
     * location adds that slot's time plus that location's change times: slots mapping to L1, L1,
     * L2 add the first and third times.
     */
    public void findChangeTimes(final Constraint<Location> constraint, final TimeSet timeSet)
    {
        timeSet.add(visibilityPeriod.getStartTime());
        timeSet.add(MathUtils.inc(visibilityPeriod.getEndTime(), 1));

        final Constraints<Location> constraints = constraint.getSubConstraints();
        if (constraints != Constraints.NONE)
        {
            findVisibilityTimes(constraints, timeSet);
            return;
        }

        final LocationRelation relation = constraint.getLocationRelation();
        AttributeDef attributeDef = constraint.getAttributeDef();
        if (relation == LocationRelation.NONE)
        {
            findChangeTimes(attributeDef, timeSet);
        }
        else if (isRelationConstant(relation, Period.ANY_TIME))
        {
            Location lastRelationLocation = getRelatedLocations(Long.MAX_VALUE).get(relation);
            if (lastRelationLocation == null) return;
            lastRelationLocation.findChangeTimes(attributeDef, timeSet);
        }
        else
        {
            // check all related locations
            Location lastRelationLocation = null;
            for (int i = 0, size = getTimeCount(); i < size; i++)
            {
                final long relationTime = getTime(i);
                Location relationLocation = getRelatedLocations(relationTime).get(relation);
                // Slots without a related location are skipped and do not reset the last location,
                // so a return to the same location after a gap is not added again.
                if (relationLocation == null || relationLocation == lastRelationLocation) continue;
                timeSet.add(relationTime);
                relationLocation.findChangeTimes(attributeDef, timeSet);
                lastRelationLocation = relationLocation;
            }
        }
    }

    /**
     * Adds nothing for NONE, for a time-independent location, or for an attribute that never
     * varies.
     */
    private void findChangeTimes(final AttributeDef attributeDef, final TimeSet timeSet)
    {
        if (attributeDef == AttributeDef.NONE) return;

        final TimeDependentLocationFields fields = timeDependentFields;
        if (fields == null) return;

        if (isAttributeConstant(attributeDef, Period.ANY_TIME)) return;

        fields.findChangeTimes(attributeDef, timeSet);
    }

    private void findVisibilityTimes(final Constraints<Location> constraints, final TimeSet timeSet)
    {
        for (int i = 0, size = constraints.size(); i < size; i++)
            findChangeTimes(constraints.get(i), timeSet);
    }

    void findTimeDependentAttributeDefs(final Period visibilityPeriod, final IntSet attributeDefIds)
    {
        if (timeDependentFields == null) return;
        timeDependentFields.findTimeDependentAttributeDefs(visibilityPeriod, attributeDefIds);
    }

    void findTimeDependentLocationRelations(final Period visibilityPeriod,
                                            final IntSet locationRelationIds)
    {
        if (timeDependentFields == null) return;
        timeDependentFields.findTimeDependentLocationRelations(visibilityPeriod, locationRelationIds);
    }

    /**
     * A time-dependent constraint is valid if it holds at the start of any slot; any other
     * constraint is checked once at the latest time.
     */
    public boolean isConstraintValidForAnyTime(final Constraint<Location> constraint)
    {
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return true;
        if (constraint == Constraint.NEVER_VALID_CONSTRAINT) return false;

        final TimeDependentLocationFields fields = timeDependentFields;
        if (fields != null && isTimeDependent(constraint))
        {
            for (int i = 0, n = fields.getTimeCount(); i < n; i++)
                if (constraint.isValid(this, fields.getTime(i))) return true;
            return false;
        }

        return constraint.isValid(this, Long.MAX_VALUE);
    }

    /**
     * Makes a copy at another index that shares every member by reference, including the store,
     * attributes and children. The copy keeps the hash but gets a new identity key and, since
     * equality is identity, is not equal to its source.
     */
    public Location newIndex(final int index)
    {
        return new Location(hashCode(), lineGeometry, index, id, persistentId, name, description, label,
                toolTipText, shortName, resourceLocationSetId, icon, sortingAttributeDef, geoPoint,
                polygonGeometry, gridGeometry, relatedLocations, attributes, timeDependentFields, branch,
                visibilityPeriod, periodMarked, configFile, persistentIdConfigFile, temporary,
                parentLocation, childLocations, allLevelChildLocations, layerSigmaCoordinate);
    }

    /**
     * Takes the hash directly so the copy matches the source's hash code without hashing the id
     * again.
     */
    private Location(
            final int hash,
            final LineGeometry lineGeometry,
            final int index,
            final String id,
            final String persistentId,
            final String name,
            final String description,
            final String label,
            final CharSequence toolTipText,
            final String shortName,
            final String resourceLocationSetId,
            final BufferedImageIcon icon,
            final AttributeDef sortingAttributeDef,
            final GeoPoint geoPoint,
            final PolygonGeometry polygonGeometry,
            final Geometry gridGeometry,
            final RelatedLocations relatedLocations,
            final Attributes attributes,
            final TimeDependentLocationFields timeDependentFields,
            final Branch branch,
            final Period visibilityPeriod,
            final boolean periodMarked,
            final ConfigFile configFile,
            final ConfigFile persistentIdConfigFile,
            final boolean temporary,
            final Location parentLocation,
            final Locations childLocations,
            final Locations allLevelChildLocations,
            final double layerSigmaCoordinate
    )
    {
        super(hash);
        this.lineGeometry = lineGeometry;
        this.index = index;
        this.id = id;
        this.persistentId = persistentId;
        assert !persistentId.equals(id) || ((Object) persistentId == id);
        this.name = name;
        this.description = description;
        this.label = label;
        this.toolTipText = toolTipText;
        this.shortName = shortName;
        this.resourceLocationSetId = resourceLocationSetId;
        this.icon = icon;
        this.sortingAttributeDef = sortingAttributeDef;
        this.geoPoint = geoPoint;
        this.polygonGeometry = polygonGeometry;
        this.gridGeometry = gridGeometry;
        this.relatedLocations = relatedLocations;
        this.attributes = attributes;
        this.timeDependentFields = timeDependentFields;
        this.branch = branch;
        this.visibilityPeriod = visibilityPeriod;
        this.layerSigmaCoordinate = layerSigmaCoordinate;
        this.periodMarked = periodMarked;
        this.configFile = configFile;
        this.persistentIdConfigFile = persistentIdConfigFile;
        this.temporary = temporary;
        this.parentLocation = parentLocation;
        this.childLocations = childLocations;
        this.allLevelChildLocations = allLevelChildLocations;
    }

    @Override
    @Deprecated
    public Location get(final String id)
    {
        return idEquals(id) ? this : null;
    }

    @Override
    public Location get(final int index)
    {
        // Only index 0 is accepted, and NONE, being empty, rejects it too.
        Arguments.require.equals(0, index);
        if (this == NONE) throw new IllegalArgumentException("isEmpty");
        return this;
    }

    @Override
    public <E extends Throwable> void forEach(final Consumer<? super Location, E> action) throws E
    {
        action.accept(this);
    }

    @Override
    public Location getFirst()
    {
        return this;
    }

    @Override
    public int size()
    {
        // NONE is the empty collection; every other location is a collection of one.
        return this == NONE ? 0 : 1;
    }

    @Override
    public boolean contains(final Location location)
    {
        return this == NONE ? false : this == location;
    }

    @Override
    public int indexOf(final Location location)
    {
        return this == NONE ? -1 : this == location ? 0 : -1;
    }

    @Override
    public Locations retainAll(final Locations locations)
    {
        // Narrows to this location or NONE, as a one-element collection must.
        return locations.contains(this) ? this : NONE;
    }

    @Override
    public Locations retainAll(final Set<Location> set)
    {
        return set.contains(this) ? this : NONE;
    }

    @Override
    public Geometry getPointsGeometry(final long time)
    {
        return getGeoPoint(time);
    }

    /**
     * Attribute values can replace the point's x and y. A definition of NONE, or a NaN value,
     * keeps the point's coordinate, and z is always kept. An x attribute of 10.5 with y set to
     * NONE gives (10.5, point y, point z) in the point's datum.
     */
    @Override
    public Geometry getPointsGeometry(final long time, final AttributeDef xAttributeDef, final AttributeDef yAttributeDef)
    {
        Arguments.require.notNull(xAttributeDef).notNull(yAttributeDef);
        final GeoPoint geoPoint = getGeoPoint(time);
        if (xAttributeDef == AttributeDef.NONE && yAttributeDef == AttributeDef.NONE) return geoPoint;
        if (geoPoint == null) return null;
        final double x0 = getX(time, xAttributeDef, geoPoint);
        final double y0 = getY(time, yAttributeDef, geoPoint);
        return geoPoint.getGeoDatum().createXYZ(x0, y0, geoPoint.getZ());
    }

    private double getX(final long time, final AttributeDef xAttributeDef, final GeoPoint geoPoint)
    {
        final double x = xAttributeDef == AttributeDef.NONE ?
                Double.NaN : getAttributes(time).getNumber(TaskRunDescriptor.NONE, xAttributeDef);
        return Double.isNaN(x) ? geoPoint.getX() : x;
    }

    private double getY(final long time, final AttributeDef yAttributeDef, final GeoPoint geoPoint)
    {
        final double y = yAttributeDef == AttributeDef.NONE ?
                Double.NaN : getAttributes(time).getNumber(TaskRunDescriptor.NONE, yAttributeDef);
        return Double.isNaN(y) ? geoPoint.getY() : y;
    }

    @Override
    public Geometry getPolygonsGeometry(final GeoDatum geoDatum, final long time)
    {
        return getPolygonGeometry(time);
    }

    @Override
    public Geometry getLinesGeometry(final long time)
    {
        return getLineGeometry(time);
    }

    @Override
    public Location[] getPolygonlessLocations()
    {
        // A location with no polygon at the latest time is returned alone in an array; otherwise
        // the array is empty.
        if (getPolygonGeometry(Long.MAX_VALUE) != null) return clasz.emptyArray();
        return new Location[]{this};
    }

    @Override
    public boolean isPolygonAvailableForEveryLocation()
    {
        return getPolygonGeometry(Long.MAX_VALUE) != null;
    }

    @Override
    public boolean isLineAvailableForEveryLocation()
    {
        return getLineGeometry(Long.MAX_VALUE) != null;
    }

    @Override
    public Locations getSorted()
    {
        return this;
    }

    /**
     * A time-dependent constraint needs the list form that carries the constraint; any other
     * constraint is checked once at the latest time.
     */
    @Override
    public Locations getSubSet(final Constraint<Location> constraint)
    {
        if (this == NONE) return NONE;
        if (isTimeDependent(constraint))
            return LocationUtils.asList(new Location[]{this}, true, constraint);
        return constraint.isValid(this, Long.MAX_VALUE) ? this : NONE;
    }

    @Override
    public Locations getVisible(final Period period)
    {
        // An unbounded location is visible in every period.
        if (visibilityPeriod == Period.ANY_TIME) return this;
        if (visibilityPeriod.isAnyTimeCommon(period)) return this;
        return NONE;
    }

    @Override
    public void addTo(final Collection<Location> locations, final Constraint<Location> constraint)
    {
        if (this == NONE) return;
        // Time-dependent constraints are refused here; all others are checked once at the latest
        // time.
        if (isTimeDependent(constraint)) throw new IllegalStateException("location.isTimeDependent(constraint)");
        if (!constraint.isValid(this, Long.MAX_VALUE)) return;
        locations.add(this);
    }

    @Override
    public void addTo(final Period period, final long[] bits)
    {
        // Sets this location's index bit when its visibility overlaps the period.
        if (this == NONE) return;
        if (!visibilityPeriod.isAnyTimeCommon(period)) return;
        BinaryUtils.setBit(bits, index);
    }

    @Override
    public long getMemorySize()
    {
        // The detailed estimate is in getMemorySize(IdentityHashMap); this variant reports zero.
        return 0;
    }

    @Override
    public long getIdentityKey()
    {
        return identityKey;
    }

    /**
     * Adds the times within period at which this location changes for the given forecast
     * definitions and relations. The visibility start and the point after the end are added only
     * when bounded, inside period, and confirmed by isChangeAt. With visibility [100, 199] and
     * period [0, 1000], the candidates are 100 and 200. A store then adds its own attribute and
     * relation change times.
     */
    public void findChangeTimes(final Period period,
                                final boolean isChangedAtStartConstantPeriod,
                                final boolean isChangedAtEndConstantPeriod,
                                final AttributeDef[] forecastAttributeDefs,
                                final LocationRelation[] forecastLocationRelations,
                                final TimeSet timeSet)
    {
        assert visibilityPeriod != Period.NEVER;
        final long startTime = visibilityPeriod.getStartTime();
        assert startTime != Long.MAX_VALUE;
        if (startTime != Long.MIN_VALUE && period.contains(startTime))
        {
            if (isChangeAt(startTime, isChangedAtStartConstantPeriod, isChangedAtEndConstantPeriod, forecastAttributeDefs, forecastLocationRelations))
                timeSet.add(startTime);
        }
        final long endTime = visibilityPeriod.getEndTime();
        assert endTime != Long.MIN_VALUE;
        if (endTime != Long.MAX_VALUE && period.contains(endTime + 1))
        {
            if (isChangeAt(endTime + 1, isChangedAtStartConstantPeriod, isChangedAtEndConstantPeriod, forecastAttributeDefs, forecastLocationRelations))
                timeSet.add(endTime + 1);
        }
        if (timeDependentFields == null) return;
        timeDependentFields.findAttributeChangeTimes(period, forecastAttributeDefs, timeSet);
        timeDependentFields.findRelationChangeTimes(period, forecastLocationRelations, timeSet);
    }
}

/*
 * Holds one configured location: its texts, its point, polygon, grid and line geometries, its
 * attributes and related locations, its parent and child links and a visibility period. Instances
 * come from the config parser (getLocationFromCastor), from Builder, or from the temporary and
 * unit-test factories. After construction, package-private init methods set the parent, children,
 * comparator, icon and extra geometries. Each of these may be set only once, and getParentLocation
 * and compareTo throw until theirs is set. When addPeriod adds a period that differs from the
 * visibility period, the per-location fields move into a TimeDependentLocationFields and are set
 * to null, and freeze moves them back when a single period remains. The AttributesProvider methods
 * resolve attribute texts and constraint change times through location relations, using the same
 * per-time lookups.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.Icon;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationVisibilityPeriodComplexType;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.LongSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.LineGeometry;
import nl.ixvodex.util.coverage.PointGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.apache.log4j.Logger;
import org.exolab.castor.types.AnyNode;

/**
 * A configured location with geometries, attributes and related locations, which may vary over its visibility period.
 */
public final class Location extends Entry implements Comparable<Location>, Identifiable, AttributesProvider,
        nl.ixvodex.fews.openapi.Location {

    private static final Logger log = Logger.getLogger(Location.class);

    /**
     * Fixed per-instance size that getMemorySize starts from before it adds the sizes of
     * referenced objects.
     */
    private static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(Location.class);
    /**
     * initIcon treats this exact instance as meaning that no icon has been set yet, so it may be
     * replaced once.
     */
    public static final Icon DEFAULT_ICON = IconUtils.getIcon(Location.class, "icons", "default_location.gif");

    public static final Location[] EMPTY_ARRAY = new Location[0];
    /**
     * Sentinel location made by the private no-argument constructor. A root location has it as
     * parent, and getRootParentLocation, validateParentRecursion and isChild stop at it. Its id is
     * null, its index is -1, getMemorySize reports 0 for it and toString prints "NONE".
     */
    public static final Location NONE = new Location();

    /**
     * Orders by name and breaks ties by id, so two locations both named "Gauge" with ids "A" and
     * "B" sort A before B. Builder uses it as the default comparator.
     */
    public static final Comparator<Location> NAME_COMPARATOR = (location1, location2) -> {
        final int res = location1.name.compareTo(location2.name);
        if (res != 0) return res;
        return location1.id.compareTo(location2.id);
    };

    /**
     * Ordinal of the location; -1 for NONE, temporary and unit-test locations and for anything
     * Builder.newIndex does not override. newIndex(int) makes a copy carrying a different value.
     */
    private final int index;
    private final String id;
    private final String name;
    private final String description;
    private final String label;
    private final String toolTipText;
    private final String shortName;
    /**
     * Either null or non-empty; the public constructor rejects an empty string.
     */
    private final String resourceLocationSetId;

    private Icon icon = DEFAULT_ICON;
    /**
     * Stays null until initComparator or Builder supplies one, and compareTo throws while either
     * side still has null here.
     */
    private Comparator<Location> comparator = null;

    // These are null while timeDependentFields is in use (after addPeriod has made the location time dependent)
    private PointGeometry pointGeometry = null;
    private PolygonGeometry polygonGeometry = null;
    private Geometry gridGeometry = null;
    private LineGeometry lineGeometry = null;
    /**
     * Starts as the shared RelatedLocations.NONE when nothing is configured; initRelatedLocation
     * swaps in a private instance before adding, so the shared one is never written to.
     */
    private RelatedLocations relatedLocations = null;
    private Attributes attributes = null;

    // Null unless the location has become time dependent, in which case it holds the fields above per period
    private TimeDependentLocationFields timeDependentFields = null;

    /**
     * Set once by initBranch or by Builder, or replaced by setTemporaryProfileGeometry;
     * getProfileGeometry reads its geometry from here.
     */
    private Branch branch = null;
    /**
     * Not final, because addPeriod widens it to cover every added period. Its end is inclusive
     * and, when present, must have a millisecond part of 999.
     */
    private Period visibilityPeriod;
    /**
     * Records that addPeriod was called with exactly the visibility period while the location was
     * not yet time dependent. Until then hasStartTime and hasEndTime answer false, and
     * clearPeriodMarks resets it.
     */
    private boolean periodMarked = false;
    private final ConfigFile configFile;
    /**
     * Only temporary locations accept the setTemporary*Geometry setters.
     */
    private final boolean temporary;

    /**
     * Null until initParentLocation runs; a root location then holds NONE.
     */
    private Location parentLocation = null;
    private Locations childLocations = null;
    private Locations allLevelChildLocations = null;
    /**
     * Cache of the single-element list returned by asList, built on first use.
     */
    private Locations asList = null;

    /**
     * @param castor Castor object used to generate the Location
     * @param geoDatum for geo points
     * @param configFile inside which it was located
     * @param timeZone used to parse the visibility period
     * @param parentLocationIds container for the parent-child relationships
     * @param attributeModifiers attribute modifiers used to create the attributes
     * @param index as a Location in the database.
     * @return new Location, or null when the id is invalid
     */
    public static Location getLocationFromCastor(LocationComplexType castor, GeoDatum geoDatum, ConfigFile configFile,
            TimeZone timeZone, Map<Location, String> parentLocationIds, AttributeModifiers attributeModifiers,
            int index) {
        // Explicit check so a null argument fails with a named message before any field is read.
        if (castor == null) throw new NullPointerException("argument castor");

        // The id is interned, and the name, description and short name are interned with id, ""
        // and name as second arguments. The identity checks name == id in toString and id != name
        // in getMemorySize rely on such shared instances.
        final String id = TextUtils.intern(castor.getId());
        assert id != null;

        // Config errors in the id are logged and give null, so one bad entry is skipped. The
        // public constructor throws for the same two checks instead.
        if (TextUtils.getUtfLen(id) > 64) {
            log.error("Config.Error: location id is too long (max 64) " + id + '\n' + configFile);
            return null;
        }

        // The id must not contain the characters listed in the log message; such a location is
        // skipped.
        if (IdsCompressUtils.containsSpecialChar(id)) {
            log.error("Config.Error: @#$ are not allowed in location id " + id + '\n' + configFile);
            return null;
        }

        final String name = TextUtils.intern(castor.getName(), id);
        final String description = TextUtils.intern(castor.getDescription(), "");
        final String shortName = TextUtils.intern(castor.getShortName(), name);
        String label = castor.getLabel();
        // A literal backslash followed by n in the config text becomes a real line break, so
        // "Top\nBottom" shows on two lines.
        if (label != null) label = TextUtils.replaceAll(castor.getLabel(), "\\n", "\n").intern();
        String toolTipText = castor.getToolTip();
        if (toolTipText != null) toolTipText = TextUtils.replaceAll(castor.getToolTip(), "\\n", "\n").intern();

        // The point is kept even when its coordinates fail to convert; the problem is only logged.
        GeoPoint geoPoint = getGeoPoint(castor, geoDatum, configFile);

        String parentLocationId = castor.getParentLocationId();
        // A location naming itself as parent is treated as a root. Longer parent loops are caught
        // later by validateParentRecursion.
        if (id.equals(parentLocationId)) {
            parentLocationId = null;
            log.error("Config.Error: location id " + id + " and parent location id are not allowed to be the same\n" + configFile);
        }
        Period visibilityPeriod = getVisibilityPeriod(castor.getVisibilityPeriod(), timeZone);
        Attributes attributes = ConstraintUtils.createAttributesFromCastor(castor, attributeModifiers, configFile);
        final RelatedLocations relatedLocations = createRelatedLocationsFromCastor(castor, id, configFile);

        // Config locations carry no resource location set id and are never temporary.
        Location res = new Location(id, name, description, shortName, geoPoint, label, toolTipText, null,
                visibilityPeriod, relatedLocations, attributes, configFile, false, index);

        // Only the id is stored here, keyed by the new location. The caller resolves it after all
        // locations exist and passes the result to initParentLocation.
        if (parentLocationId != null) parentLocationIds.put(res, parentLocationId);
        return res;
    }

    /**
     * z is NaN when the config omits it. An error is logged only when both x and y are given but
     * the datum yields a NaN latitude or longitude; a missing x or y passes silently.
     */
    private static GeoPoint getGeoPoint(LocationComplexType castor, GeoDatum geoDatum, ConfigFile configFile) {
        final double x = castor.getX();
        final double y = castor.getY();
        final double z = castor.hasZ() ? castor.getZ() : Double.NaN;
        GeoPoint res = geoDatum.createXYZ(x, y, z);
        if (!Double.isNaN(x) && !Double.isNaN(y) && (Double.isNaN(res.getLatitude()) || Double.isNaN(res.getLongitude()))) {
            log.error("Config.Error: location " + castor.getId() + " and has invalid coordinates for " + geoDatum + '\n' + configFile);
        }
        return res;
    }

    /**
     * A missing element means Period.ANY_TIME, and a missing start or end becomes Long.MIN_VALUE
     * or Long.MAX_VALUE. One millisecond is taken from a configured end to make it inclusive, so
     * an end of 12:00:00.000 becomes 11:59:59.999, which meets the 999-millisecond rule of the
     * constructor.
     */
    private static Period getVisibilityPeriod(LocationVisibilityPeriodComplexType castor, TimeZone timeZone) {
        if (castor == null) return Period.ANY_TIME;
        final long startTime = castor.getStartDateTime() == null ? Long.MIN_VALUE
                : CastorUtils.getDateTime(castor.getStartDateTime(), timeZone);
        final long endTime = castor.getEndDateTime() == null ? Long.MAX_VALUE
                : CastorUtils.getDateTime(castor.getEndDateTime(), timeZone) - 1;
        return Period.create(startTime, endTime);
    }

    /**
     * Walks the free-form child elements and keeps only those with the namespace prefix
     * "relatedLocationId". The element's local name is the relation id, registered through
     * LocationRelations.addIfAbsent, and its text is the related location id. A location without
     * such elements returns the shared RelatedLocations.NONE.
     */
    private static RelatedLocations createRelatedLocationsFromCastor(LocationComplexType castor, String locationId,
            ConfigFile configFile) {
        RelatedLocations res = RelatedLocations.NONE;
        int n = castor.getLocationComplexTypeSequenceCount();
        for (int i = 0; i < n; i++) {
            AnyNode node = (AnyNode) castor.getLocationComplexTypeSequence(i).getLocationComplexTypeSequenceItem().getAnyObject();
            if (TextUtils.equals(node.getNamespacePrefix(), "relatedLocationId")) {
                String relationId = node.getLocalName();
                LocationRelation locationRelation = LocationRelations.addIfAbsent(relationId);
                AnyNode child = node.getFirstChild();
                // Because && binds tighter than ||, this rejects a first child that has a local
                // name, or any attribute on the element; plain text content passes.
                if (child != null && child.getLocalName() != null || node.getFirstAttribute() != null) {
                    log.error("Config.Error: Do not use inner elements for related location " + relationId + " for location " + locationId + '\n' + configFile);
                    continue;
                }
                // A private container is made only at the first accepted relation, so the shared
                // NONE instance is never written to.
                if (res == RelatedLocations.NONE) res = new RelatedLocations();
                // An element without content gives a null related location id.
                String relatedLocationId = child == null ? null : child.getStringValue();
                try {
                    res.initRelatedLocation(locationRelation, relatedLocationId);
                } catch (Exception e) {
                    log.error("Config.Error: Duplicate location relation " + relationId + " for location " + locationId + '\n' + configFile);
                }
            }
        }
        return res;
    }

    /**
     * Builds the single-element list once and then returns the cached instance.
     */
    public Locations asList() {
        Locations res = asList;
        if (res != null) return res;
        res = new SingleLocationList(this);
        asList = res;
        return res;
    }

    public long getMemorySize(IdentityHashMap<String, String> alreadyCountedStrings) {
        // The sentinel is not counted.
        if (this == NONE) return 0;

        long res = SHALLOW_MEMORY_SIZE; // initial size: fixed size fields

        // These are identity checks: a text that is the same instance as the id or name was
        // counted once already, so it is skipped.
        if (id != name) res += MemorySizeUtils.sizeOf(name);
        if (name != description) res += MemorySizeUtils.sizeOf(description);
        if (name != toolTipText) res += MemorySizeUtils.sizeOf(toolTipText);
        if (name != shortName) res += MemorySizeUtils.sizeOf(shortName);

        res += MemorySizeUtils.sizeOf(pointGeometry);
        final long idMemorySize = MemorySizeUtils.sizeOf(id);

        res += MemorySizeUtils.sizeOf(polygonGeometry);
        // For each polygon or line geometry present, the id's size is taken back out of the total.
        if (polygonGeometry != null) res -= idMemorySize;
        res += MemorySizeUtils.sizeOf(gridGeometry);
        res += MemorySizeUtils.sizeOf(branch);
        res += MemorySizeUtils.sizeOf(lineGeometry);
        if (lineGeometry != null) res -= idMemorySize;
        res += MemorySizeUtils.sizeOf(relatedLocations);
        // When time dependent, the per-period fields are measured by TimeDependentLocationFields
        // and the plain geometry fields above are null, so they add nothing.
        if (timeDependentFields != null) res += timeDependentFields.getMemorySize(alreadyCountedStrings);

        // These strings go into the shared map before the attributes are measured, so the map that
        // attributes.getMemorySize receives already holds them.
        alreadyCountedStrings.put(id, id);
        alreadyCountedStrings.put(name, name);
        alreadyCountedStrings.put(shortName, shortName);
        if (attributes != null) res += attributes.getMemorySize(alreadyCountedStrings);
        res += MemorySizeUtils.sizeOf(childLocations);
        res += MemorySizeUtils.sizeOf(allLevelChildLocations);
        res += MemorySizeUtils.sizeOf(asList);

        return res;
    }

    /**
     * Create a Location.
     *
     * @param id                     the id identifying the Location
     * @param name                   the output name of the location
     * @param description            the description for the location
     * @param shortName              the output short name of the location
     * @param geoPoint               the point of the location
     * @param label                  label text, can be null
     * @param toolTipText            text shown in tooltips
     * @param resourceLocationSetId  id of a location set in which it was contained. Can be null.
     * @param visibilityPeriod       the period when location is visible (end should have a millisecond part of 999).
     * @param relatedLocations       related Locations container
     * @param attributes             attributes of the location
     * @param configFile             the config file the location comes from
     * @param temporary              indicates if Location is temporary
     * @param index                  location id ordinal number
     */
    @SuppressWarnings("ConstantConditions")
    public Location(String id, String name, String description, String shortName, GeoPoint geoPoint,
            String label, String toolTipText, String resourceLocationSetId, Period visibilityPeriod,
            RelatedLocations relatedLocations, Attributes attributes, ConfigFile configFile,
            boolean temporary, int index) {
        // Java requires the super call first, so the id checks below run after the id has been
        // hashed.
        super(hash(id));
        if (id == null) throw new IllegalArgumentException("id == null");
        if (id.isEmpty()) throw new IllegalArgumentException("id.isEmpty()");
        if (TextUtils.getUtfLen(id) > 64) throw new IllegalArgumentException("TextUtils.getUtfLen(id) > 64");
        if (IdsCompressUtils.containsSpecialChar(id))
            throw new IllegalArgumentException("IdsCompressUtils.containsSpecialChar(id)");

        if (name == null) throw new IllegalArgumentException("name == null");
        if (description == null) throw new IllegalArgumentException("description == null");
        if (shortName == null) throw new IllegalArgumentException("shortName == null");
        if (geoPoint == null) throw new IllegalArgumentException("geoPoint == null");

        if (visibilityPeriod == null) throw new IllegalArgumentException("visibilityPeriod == null");
        if (relatedLocations == null) throw new IllegalArgumentException("relatedLocations == null");
        if (attributes == null) throw new IllegalArgumentException("attributes == null");
        if (configFile == null) throw new IllegalArgumentException("configFile == null");
        if (resourceLocationSetId != null && resourceLocationSetId.isEmpty())
            throw new IllegalArgumentException("creatorLocationSetId.length() == 0");
        // An odd count of '%' means an unpaired marker, so the tooltip is dropped with a warning.
        // "50% full" is dropped, while "50%% full" has two and is kept.
        if (toolTipText != null && TextUtils.countChar(toolTipText, '%') % 2 != 0) {
            log.warn("Ignoring tooltip text due to unexpected odd number of '%' characters in '" + toolTipText + "' for location with id '" + id + "'. Use '%%' to get '%' in the tooltip.");
            toolTipText = null;
        }

        // This assertion runs only when assertions are enabled; addPeriod and
        // Builder.setVisibilityPeriod enforce the same rule with exceptions.
        assert !visibilityPeriod.hasEnd() || DateUtils.getMillisPart(visibilityPeriod.getEndTime()) == 999;

        this.id = id;
        this.name = name;
        this.description = description;
        this.shortName = shortName;
        this.label = label;
        this.toolTipText = toolTipText;
        // The point geometry is built from the point together with the location id.
        this.pointGeometry = new PointGeometry(geoPoint, id);
        this.resourceLocationSetId = resourceLocationSetId;
        this.visibilityPeriod = visibilityPeriod;
        this.relatedLocations = relatedLocations;
        this.attributes = attributes;
        // Links the attributes back to this location. Builder.setAttributes rejects attributes
        // that are already linked.
        this.attributes.initLocation(this);
        this.configFile = configFile;
        this.temporary = temporary;
        this.index = index;
    }

    /**
     * May be called once, with NONE for a root location; a second call throws.
     */
    void initParentLocation(Location parentLocation) {
        if (parentLocation == null) throw new IllegalArgumentException("parentLocation == null");
        if (this.parentLocation != null) throw new IllegalStateException("this.parentLocation already set");
        this.parentLocation = parentLocation;
    }

    boolean isParentLocationInitialised() {
        return parentLocation != null;
    }

    // Returns false and detaches the parent when the parent chain loops back to this location
    boolean validateParentRecursion() {
        // Walks up the parent chain until it reaches NONE, so every ancestor must already have its
        // parent set. For A with parent B whose parent is A, the walk from A reaches A again, A
        // becomes a root and the result is false.
        Location parent = parentLocation;
        while (parent != NONE) {
            if (parent == this) {
                parentLocation = NONE;
                return false;
            }
            parent = parent.parentLocation;
        }
        return true;
    }

    /**
     * May be called once; Locations.NONE is a valid value meaning no children.
     */
    void initChildLocations(Locations childLocations) {
        if (this.childLocations != null) throw new IllegalStateException("this.childLocations already set");
        this.childLocations = childLocations;
    }

    public Comparator<Location> getComparator() {
        return comparator;
    }

    /**
     * May be called once with a non-null comparator; a second call throws.
     */
    void initComparator(Comparator<Location> comparator) {
        if (comparator == null) throw new IllegalArgumentException("comparator == null");
        if (this.comparator != null) throw new IllegalStateException("this.childLocations already set");
        this.comparator = comparator;
    }

    /**
     * Needs childLocations set on this location and on its descendants first. Without
     * grandchildren the direct list is reused. Otherwise the list is built depth-first, each child
     * followed by its descendants, so A with children B and C, where B has child D, gives B, D, C.
     */
    void initAllLevelChildLocations() {
        if (this.allLevelChildLocations != null) throw new IllegalStateException("this.deepChildLocations already set");
        if (!hasGrandChildren()) {
            allLevelChildLocations = childLocations;
            return;
        }
        List<Location> children = new ArrayList<>();
        scanChildren(children);
        assert !children.isEmpty();
        allLevelChildLocations = LocationUtils.asList(children);
    }

    /**
     * Counts a child whose own child list has been set at all, Locations.NONE included, so the
     * scan path may run and still produce only the direct children.
     */
    private boolean hasGrandChildren() {
        if (childLocations == Locations.NONE) return false;
        final int n = childLocations.size();
        for (int i = 0; i < n; i++)
            if (((Location) childLocations.get(i)).childLocations != null) return true;
        return false;
    }

    /**
     * A child whose list was never set ends the descent at that child.
     */
    private void scanChildren(List<Location> res) {
        if (childLocations == null) return;
        final int n = childLocations.size();
        for (int i = 0; i < n; i++) {
            Location child = (Location) childLocations.get(i);
            res.add(child);
            child.scanChildren(res);
        }
    }

    /**
     * A time-dependent location gets the grid for all its periods through Period.ANY_TIME. It is
     * reported as already set when the plain field or the latest period already has a grid.
     */
    void initGridGeometry(Geometry gridGeometry) {
        TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
        if (this.gridGeometry != null || (this.timeDependentFields != null && this.timeDependentFields.getGridGeometry(Long.MAX_VALUE) != null))
            throw new IllegalStateException("geometry already initialized");
        if (gridGeometry == null) throw new IllegalArgumentException("gridGeometry == null");
        if (timeDependentFields != null)
            timeDependentFields.initGridGeometry(Period.ANY_TIME, gridGeometry);
        else
            this.gridGeometry = gridGeometry;
    }

    /**
     * Works once, detected by the icon still being DEFAULT_ICON; null is rejected.
     */
    public void initIcon(Icon icon) {
        if (this.icon != DEFAULT_ICON) throw new IllegalStateException("icon already initialized");
        if (icon == null) throw new IllegalArgumentException("icon == null");
        this.icon = icon;
    }

    /**
     * The period is used only when the location is time dependent, and then the set-once check is
     * left to TimeDependentLocationFields. Otherwise the single field may be set once.
     */
    void initPolygonGeometry(Period period, PolygonGeometry polygonGeometry) {
        if (timeDependentFields == null && this.polygonGeometry != null)
            throw new IllegalStateException("polygon geometry already initialized");
        if (polygonGeometry == null) throw new IllegalArgumentException("polygonGeometry == null");

        if (timeDependentFields != null)
            timeDependentFields.initPolygonGeometry(period, polygonGeometry);
        else
            this.polygonGeometry = polygonGeometry;
    }

    /**
     * Same routing as initPolygonGeometry: the period matters only for a time-dependent location.
     */
    void initLineGeometry(Period period, LineGeometry lineGeometry) {
        if (timeDependentFields == null && this.lineGeometry != null)
            throw new IllegalStateException("line geometry already initialized");
        if (lineGeometry == null) throw new IllegalArgumentException("lineGeometry == null");
        if (timeDependentFields != null)
            timeDependentFields.initLineGeometry(period, lineGeometry);
        else
            this.lineGeometry = lineGeometry;
    }

    void initBranch(Branch branch) {
        if (this.branch != null) throw new IllegalStateException("branch already initialized, " + this);
        if (branch == null) throw new IllegalArgumentException("branch == null");
        this.branch = branch;
    }

    /**
     * A time-dependent location records the relation for the given period; otherwise the period is
     * ignored and the relation goes into the location-wide container.
     */
    void initRelatedLocation(Period period, LocationRelation relation, String id) {
        if (timeDependentFields != null) {
            timeDependentFields.initRelatedLocation(period, relation, id);
        } else {
            RelatedLocations relatedLocations = this.relatedLocations;
            if (relatedLocations == RelatedLocations.NONE) {
                relatedLocations = new RelatedLocations();
                this.relatedLocations = relatedLocations;
            }
            relatedLocations.initRelatedLocation(relation, id);
        }
    }

    /**
     * Passes valueIndex + 1, the count needed for index valueIndex to exist (3 for index 2),
     * before storing the value. The period is used only on the time-dependent path.
     */
    void initAttributeBoolean(AttributeDef attributeDef, Period period, int valueIndex, Boolean bool,
            ConfigFile configFile) {
        if (timeDependentFields != null) {
            timeDependentFields.initAttributeBoolean(attributeDef, period, valueIndex, bool, configFile);
        } else {
            attributes.updateValueCount(attributeDef, valueIndex + 1);
            attributes.initBoolean(attributeDef, valueIndex, bool, configFile);
        }
    }

    void initAttributeNumber(AttributeDef attributeDef, Period period, int valueIndex, double number,
            ConfigFile configFile) {
        if (timeDependentFields != null) {
            timeDependentFields.initAttributeNumber(attributeDef, period, valueIndex, number, configFile);
        } else {
            attributes.updateValueCount(attributeDef, valueIndex + 1);
            attributes.initNumber(attributeDef, valueIndex, number, configFile);
        }
    }

    void initAttributeText(AttributeDef attributeDef, Period period, int valueIndex, String text, ConfigFile configFile) {
        if (timeDependentFields != null) {
            timeDependentFields.initAttributeText(attributeDef, period, valueIndex, text, configFile);
        } else {
            attributes.updateValueCount(attributeDef, valueIndex + 1);
            attributes.initText(attributeDef, valueIndex, text, configFile);
        }
    }

    /**
     * Builds the NONE sentinel. Attributes.NONE is checked because it may still be null at this
     * point; setNonAttributes can give the sentinel its attributes later.
     */
    private Location() {
        super(0);
        id = null;
        name = "none";
        description = "";
        shortName = "none";
        label = "";
        toolTipText = "";
        pointGeometry = null;
        polygonGeometry = null;
        gridGeometry = null;
        lineGeometry = null;
        resourceLocationSetId = null;
        visibilityPeriod = Period.ANY_TIME;

        relatedLocations = RelatedLocations.NONE;
        if (Attributes.NONE != null) Attributes.NONE.initLocation(this);
        attributes = Attributes.NONE;
        configFile = ConfigFile.NONE;
        temporary = false;
        index = -1;
    }

    // Only Builder.build() calls this constructor
    private Location(Builder builder, int index) {
        // The name falls back to the id and the short name to the name. Builder locations always
        // use ConfigFile.NONE.
        super(hash(builder.id));
        this.id = builder.id.intern();
        this.name = TextUtils.defaultIfNull(builder.name, builder.id);
        this.shortName = TextUtils.defaultIfNull(builder.shortName, this.name);
        this.description = builder.description;
        this.label = builder.label;
        this.toolTipText = builder.toolTipText;
        this.visibilityPeriod = builder.visibilityPeriod;
        this.parentLocation = builder.parentLocation;
        this.resourceLocationSetId = builder.resourceLocationSetId;
        this.temporary = builder.isTemporary();
        this.icon = builder.icon;
        this.branch = builder.branch;
        this.comparator = builder.comparator;
        this.configFile = ConfigFile.NONE;
        this.index = index;
        // Without addTime calls, the single Fields object supplies every value, and its attributes
        // are cloned, frozen and linked to this location.
        if (builder.timeCount == 0) {
            Builder.Fields f = builder.f;
            this.pointGeometry = f.pointGeometry;
            this.polygonGeometry = f.polygonGeometry;
            this.gridGeometry = f.gridGeometry;
            this.lineGeometry = f.lineGeometry;
            this.relatedLocations = f.relatedLocations;
            this.attributes = f.attributes.clone();
            this.attributes.freeze();
            this.attributes.initLocation(this);
        } else {
            // With added times, the period of each Fields entry runs from its time to one
            // millisecond before the next entry's time, and the last entry ends at the visibility
            // end. Times 0, 100, 200 with a visibility end of 999 give 0–99, 100–199 and 200–999.
            Builder.Fields f = builder.fields[0];
            TimeDependentLocationFields t = new TimeDependentLocationFields(f.pointGeometry, f.polygonGeometry,
                    f.gridGeometry, f.lineGeometry, f.attributes, f.relatedLocations, new Period(f.time, builder.fields[1].time - 1));
            timeDependentFields = t;
            int n = builder.timeCount;
            for (int i = 1; i < n; i++) {
                long endTime = i < builder.timeCount - 1 ? builder.fields[i + 1].time - 1 : visibilityPeriod.getEndTime();
                f = builder.fields[i];
                Period period = new Period(f.time, endTime);
                t.addPeriod(period);
                t.initPointGeometry(period, f.pointGeometry);
                t.initPolygonGeometry(period, f.polygonGeometry);
                t.initGridGeometry(period, f.gridGeometry);
                t.initLineGeometry(period, f.lineGeometry);
                Attributes attributes = f.attributes.clone();
                attributes.freeze();
                t.initAttributes(period, attributes);
                t.initRelatedLocations(period, f.relatedLocations);
            }
        }
    }

    public int getIndex() {
        return index;
    }

    public String getId() {
        return id;
    }

    public boolean idEquals(String id) {
        return TextUtils.equals(this.id, id);
    }

    public String getDescription() {
        return description;
    }

    public String getShortName() {
        return shortName;
    }

    public String getName() {
        return name;
    }

    /**
     * Exactly one of the two sources is non-null, as asserted; a location that is not time
     * dependent ignores the time.
     */
    public RelatedLocations getRelatedLocations(long time) {
        assert (relatedLocations != null) ^ (timeDependentFields != null);
        RelatedLocations res = this.relatedLocations;
        if (res != null) return res;
        return timeDependentFields.getRelatedLocations(time);
    }

    /**
     * Gives Locations.NONE when the relation is unset or when the related location's visibility
     * shares no time with the period; otherwise it returns that location's cached one-element
     * list.
     */
    public Locations getRelatedLocations(LocationRelation locationRelation, Period period) {
        assert (relatedLocations != null) ^ (timeDependentFields != null);
        if (timeDependentFields != null) return timeDependentFields.getRelatedLocations(locationRelation, period);

        Location res = this.relatedLocations.get(locationRelation);
        if (res == null) return Locations.NONE;
        if (!res.visibilityPeriod.isAnyTimeCommon(period)) return Locations.NONE;
        return res.asList();
    }

    /**
     * Without time-dependent fields, or for LocationRelation.NONE, the whole visibility period
     * applies to the relation.
     */
    public Period getPeriod(LocationRelation locationRelation, Location relatedLocation) {
        assert (relatedLocations != null) ^ (timeDependentFields != null);
        if (locationRelation == LocationRelation.NONE) return visibilityPeriod;
        if (timeDependentFields == null) return visibilityPeriod;
        return timeDependentFields.getRelatedLocationPeriod(locationRelation, relatedLocation, visibilityPeriod);
    }

    public Attributes getAttributes(long time) {
        assert (attributes != null) ^ (timeDependentFields != null);
        Attributes res = this.attributes;
        if (res != null) return res;
        return timeDependentFields.getAttributes(time);
    }

    /**
     * Freezes the related locations against the full location set and freezes the attributes. When
     * a time-dependent location has one period left, its fields move back into the plain fields,
     * looked up at the visibility start. That restores the state where exactly one of the two
     * sources is set.
     */
    public void freeze(EntrySet<Location> locations) {
        if (timeDependentFields == null) {
            if (relatedLocations != RelatedLocations.NONE) relatedLocations.freeze(locations, this);
            attributes.freeze();
            return;
        }
        timeDependentFields.freeze(locations, this);
        if (timeDependentFields.getTimeCount() > 1) return;
        // single period, move the fields back from TimeDependentLocationFields to this Location
        long time = visibilityPeriod.getStartTime();
        pointGeometry = timeDependentFields.getPointGeometry(time);
        polygonGeometry = timeDependentFields.getPolygonGeometry(time);
        gridGeometry = timeDependentFields.getGridGeometry(time);
        lineGeometry = timeDependentFields.getLineGeometry(time);
        relatedLocations = timeDependentFields.getRelatedLocations(time);
        attributes = timeDependentFields.getAttributes(time);
        timeDependentFields = null;
    }

    /**
     * New code is encouraged to use getGeoPoint(long time)
     * @see #getGeoPoint(long)
     */
    @Deprecated
    public GeoPoint getGeoPoint() {
        // Long.MAX_VALUE picks the point of the latest period.
        return getPointGeometry(Long.MAX_VALUE).getPoint();
    }

    public GeoPoint getGeoPoint(long time) {
        return getPointGeometry(time).getPoint();
    }

    /**
     * A location that is not time dependent counts as one period that starts at its visibility
     * start, matching getTime(0).
     */
    public int getTimeCount() {
        TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
        if (timeDependentFields != null) return timeDependentFields.getTimeCount();
        return 1;
    }

    public long getTime(int index) {
        TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
        if (timeDependentFields != null) return timeDependentFields.getTime(index);
        if (index != 0) throw new IllegalArgumentException("index != 0");
        return visibilityPeriod.getStartTime();
    }

    /**
     * Gives the period around time in which nothing about the location changes. With visibility
     * 1000–1999, time 500 gives MIN_VALUE–999, time 2500 gives 2000–MAX_VALUE, and a time inside
     * gives the visibility period or, when time dependent, the sub-period holding it.
     */
    public Period getConstantPeriod(long time) {
        TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
        Period visibilityPeriod = this.visibilityPeriod;
        if (timeDependentFields == null && visibilityPeriod.contains(time)) return visibilityPeriod;
        if (time < visibilityPeriod.getStartTime()) {
            return new Period(Long.MIN_VALUE, visibilityPeriod.getStartTime() - 1);
        }
        if (time > visibilityPeriod.getEndTime()) {
            return new Period(visibilityPeriod.getEndTime() + 1, Long.MAX_VALUE);
        }
        if (timeDependentFields == null) return visibilityPeriod;
        return timeDependentFields.getConstantPeriod(time);
    }

    public void addPeriodForUnitTest(Period period) {
        addPeriod(period);
    }

    /**
     * Reports a start only for periods registered through addPeriod, which is why an unmarked
     * location answers false.
     */
    public boolean hasStartTime(long time) {
        if (timeDependentFields != null) return timeDependentFields.hasStartTime(time);
        if (!periodMarked) return false;
        return visibilityPeriod.getStartTime() == time;
    }

    public boolean hasEndTime(long time) {
        TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
        // Here the end is inclusive, but the time-dependent fields are asked about the next
        // millisecond, so an end of 1999 is looked up as 2000.
        if (timeDependentFields != null) return timeDependentFields.hasEndTime(time + 1);
        if (!periodMarked) return false;
        return visibilityPeriod.getEndTime() == time;
    }

    /**
     * The first call with exactly the visibility period only marks it. Another period sharing the
     * marked start or end throws. Any other period makes the location time dependent: the current
     * fields move into a TimeDependentLocationFields covering the visibility period, the new
     * period is added and the visibility widens. With visibility 0–999 marked, adding 1000–1999
     * gives visibility 0–1999.
     */
    void addPeriod(final Period period) {
        if (period.hasEnd() && DateUtils.getMillisPart(period.getEndTime()) != 999)
            throw new IllegalStateException("visibilityPeriod.hasEnd() && DateUtils.getMillisPart(visibilityPeriod.getEndTime()) != 999");

        if (timeDependentFields == null) {
            if (period.equals(visibilityPeriod)) {
                if (periodMarked) throw new IllegalStateException("Period " + period + " already added");
                periodMarked = true;
                return;
            }
            if (periodMarked && visibilityPeriod.getStartTime() == period.getStartTime())
                throw new IllegalStateException("Already a period with start time " + new Date(period.getStartTime()) + " exists");
            if (periodMarked && visibilityPeriod.getEndTime() == period.getEndTime())
                throw new IllegalStateException("Already a period with end time " + new Date(period.getEndTime()) + " exists");
        }

        if (timeDependentFields != null) {
            timeDependentFields.addPeriod(period);
            visibilityPeriod = visibilityPeriod.extendTo(period.getStartTime());
            visibilityPeriod = visibilityPeriod.extendTo(period.getEndTime());
        } else {
            timeDependentFields = new TimeDependentLocationFields(pointGeometry, polygonGeometry,
                    gridGeometry, lineGeometry, attributes, relatedLocations, visibilityPeriod);
            // An unmarked visibility period must not count as a registered start or end in the new
            // per-period store.
            if (!periodMarked) timeDependentFields.clearPeriodMarks();

            // The plain fields are set to null because the getters assert that only one of the two
            // sources is set.
            pointGeometry = null;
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

    /**
     * Resets the marks here and in the per-period store, so later addPeriod calls start afresh.
     */
    void clearPeriodMarks() {
        periodMarked = false;
        if (timeDependentFields != null) timeDependentFields.clearPeriodMarks();
    }

    /**
     * Recurses until a parent is NONE, so every ancestor must already have its parent set.
     */
    public Location getRootParentLocation() {
        if (parentLocation == NONE) return this;
        return parentLocation.getRootParentLocation();
    }

    public Location getParentLocation() {
        Location res = parentLocation;
        // Throws rather than returning null, so callers notice when parent resolution has not yet
        // run.
        if (res == null) throw new IllegalStateException("first call initParentLocation");
        return res;
    }

    public String getResourceLocationSetId() {
        return resourceLocationSetId;
    }

    /**
     * Gives the first polygon of the geometry at that time, or null when there is none.
     */
    public GeoMultiPoint getPolygon(long time) {
        PolygonGeometry polygonGeometry = getPolygonGeometry(time);
        if (polygonGeometry == null) return null;
        return polygonGeometry.getPolygon(0, null);
    }

    public GeoMultiPoint getLine(long time) {
        LineGeometry lineGeometry = getLineGeometry(time);
        if (lineGeometry == null) return null;
        // The cast gives access to the getLine method of Geometry; index 0 is the first line.
        return ((Geometry) lineGeometry).getLine(0);
    }

    /**
     * False both before initParentLocation and for a root location.
     */
    public boolean isChild() {
        return parentLocation != null && parentLocation != NONE;
    }

    public Locations getChildLocations() {
        return childLocations;
    }

    public Locations getAllLevelChildLocations() {
        return allLevelChildLocations;
    }

    public String getToolTipText() {
        return toolTipText;
    }

    public String getLabel() {
        return label;
    }

    public boolean hasLabel() {
        return label != null;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * The plain field wins; otherwise the per-period store must exist.
     */
    public PointGeometry getPointGeometry(long time) {
        assert pointGeometry == null || timeDependentFields == null;
        PointGeometry res = pointGeometry;
        if (res != null) return res;
        return timeDependentFields.getPointGeometry(time);
    }

    public PolygonGeometry getPolygonGeometry(long time) {
        assert polygonGeometry == null || timeDependentFields == null;
        PolygonGeometry res = polygonGeometry;
        if (res != null) return res;
        TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
        if (timeDependentFields == null) return null;
        return timeDependentFields.getPolygonGeometry(time);
    }

    public Geometry getGridGeometry(long time) {
        assert gridGeometry == null || timeDependentFields == null;
        Geometry res = gridGeometry;
        if (res != null) return res;
        TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
        if (timeDependentFields == null) return null;
        return timeDependentFields.getGridGeometry(time);
    }

    public LineGeometry getLineGeometry(long time) {
        LineGeometry res = lineGeometry;
        if (res != null) return res;
        TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
        if (timeDependentFields == null) return null;
        return timeDependentFields.getLineGeometry(time);
    }

    public Branch getBranch() {
        return branch;
    }

    /**
     * The time is ignored, because the profile comes from the branch.
     */
    public ProfileGeometry getProfileGeometry(long time) {
        Branch branch = this.branch;
        if (branch == null) return null;
        return branch.getGeometry();
    }

    public boolean isVisible(long time) {
        // The stored end is inclusive, yet the end instant itself counts as not visible, so with
        // visibility 0–999 time 999 gives false. The check then goes up the parent chain and stops
        // at a null parent, such as the one NONE holds.
        if (!visibilityPeriod.contains(time) || visibilityPeriod.getEndTime() == time)
            return false; // the end time itself is excluded
        Location parentLocation = this.parentLocation;
        if (parentLocation == null) return true;
        return parentLocation.isVisible(time);
    }

    public Period getVisibilityPeriod() {
        return visibilityPeriod;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * The linked set removes duplicates and keeps order: the location's own file first, then the
     * files of its attributes, then those of each period's attributes.
     */
    public ConfigFile[] getConfigFiles() {
        Set<ConfigFile> res = new LinkedHashSet<>(1);
        if (configFile != ConfigFile.NONE) res.add(configFile);
        getConfigFiles(attributes, res);
        if (timeDependentFields != null) {
            int n = timeDependentFields.getTimeCount();
            for (int i = 0; i < n; i++)
                getConfigFiles(timeDependentFields.getAttributes(timeDependentFields.getTime(i)), res);
        }
        return res.toArray(new ConfigFile[res.size()]);
    }

    private static void getConfigFiles(Attributes attributes, Set<ConfigFile> res) {
        if (attributes == null) return;
        Collections.addAll(res, attributes.getConfigFiles());
    }

    /**
     * Identity equality; the hash from Entry comes from the id, so it stays consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    public boolean equals(Location o) {
        return this == o;
    }

    /**
     * null sorts after every location. Two locations with the same comparator use it, while those
     * with different comparators are ordered by the identity hashes of their comparators, which
     * keeps each comparator's locations together.
     */
    @Override
    public int compareTo(Location o) {
        if (this == o) return 0;
        if (o == null) return - 1;
        if (comparator == null) throw new IllegalStateException("First call initComparator");
        if (o.comparator == null) throw new IllegalStateException("First call initComparator");
        if (comparator == o.comparator) return comparator.compare(this, o);
        return Integer.compare(System.identityHashCode(this.comparator), System.identityHashCode(o.comparator));
    }

    /**
     * @return name (id), or only the id when the name is the id.
     */
    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        if (name == id) return id;
        return name + " (" + id + ')';
    }

    /**
     * Scalar, sample and rating-curve series use the point, longitudinal profiles use the branch's
     * profile and grids use the grid; any other value type gets null.
     */
    public Geometry getDefaultGeometry(final TimeSeriesValueType valueType, final long time) {
        if (valueType == TimeSeriesValueType.SCALAR) {
            return getPointGeometry(time);
        } else if (valueType == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
            return getProfileGeometry(time);
        } else if (valueType == TimeSeriesValueType.GRID) {
            return getGridGeometry(time);
        } else if (valueType == TimeSeriesValueType.SAMPLE) {
            return getPointGeometry(time);
        } else if (valueType == TimeSeriesValueType.RATING_CURVE) {
            return getPointGeometry(time);
        } else {
            return null;
        }
    }

    /**
     * Makes a temporary location, valid for all time, with no config file, index -1 and the given
     * icon; a null icon makes initIcon throw.
     */
    @Deprecated
    public static Location createTempLocation(String id,
            String name,
            String description,
            String shortName,
            GeoPoint geoPoint,
            String toolTipText, Icon icon) {
        Attributes attributes = new Attributes(AttributeModifiers.NONE);
        Location res = new Location(id, name, description, shortName, geoPoint, null,
                toolTipText, null, Period.ANY_TIME, RelatedLocations.NONE, attributes, ConfigFile.NONE, true, -1);
        res.initIcon(icon);
        return res;
    }

    /**
     * Uses the id as name and short name, with a fresh empty set of related locations.
     */
    @Deprecated
    public static Location createForUnitTest(String id) {
        return createForUnitTest(id, id, new RelatedLocations());
    }

    @Deprecated
    public static Location createForUnitTest(String id, String name, RelatedLocations relatedLocations) {
        if (id == null) throw new IllegalArgumentException("id == null");
        if (name == null) throw new IllegalArgumentException("name == null");
        // Test locations sit at the WGS 1984 origin, valid for all time, with empty attributes.
        GeoPoint point = GeoDatum.WGS_1984.createXYZ(0.0, 0.0, 0.0);
        Attributes attributes = new Attributes(AttributeModifiers.NONE);
        return new Location(id, name, "", id, point, null, null, null, Period.ANY_TIME,
                relatedLocations, attributes, ConfigFile.NONE, false, -1);
    }

    /**
     * Unlike the init methods, these setters replace any earlier value, but only on temporary
     * locations that are not time dependent.
     */
    public void setTemporaryPointGeometry(PointGeometry pointGeometry) {
        if (!temporary) throw new IllegalStateException("!temporary");
        assert timeDependentFields == null;
        this.pointGeometry = pointGeometry;
    }

    public void setTemporaryPolygonGeometry(PolygonGeometry polygonGeometry) {
        if (!temporary) throw new IllegalStateException("!temporary");
        assert timeDependentFields == null;
        this.polygonGeometry = polygonGeometry;
    }

    public void setTemporaryGridGeometry(Geometry gridGeometry) {
        if (!temporary) throw new IllegalStateException("!temporary");
        assert timeDependentFields == null;
        this.gridGeometry = gridGeometry;
    }

    public void setTemporaryProfileGeometry(ProfileGeometry profileGeometry) {
        if (!temporary) throw new IllegalStateException("!temporary");
        assert timeDependentFields == null;
        // Wraps the profile in a new branch tied to this location, replacing any earlier branch.
        this.branch = Branch.createBranchFromProfileGeometry(profileGeometry, this);
    }

    public void setTemporaryLineGeometry(LineGeometry lineGeometry) {
        if (!temporary) throw new IllegalStateException("!temporary");
        assert timeDependentFields == null;
        this.lineGeometry = lineGeometry;
    }

    /**
     * Checks each location's latest period only; an empty array gives true.
     */
    public static boolean isPolygonAvailableForEveryLocation(final Location[] locations) {
        for (Location location : locations) {
            if (location.getPolygonGeometry(Long.MAX_VALUE) == null)
                return false;
        }
        return true;
    }

    /**
     * Like isPolygonAvailableForEveryLocation, it looks at the latest period, and an empty array
     * gives true.
     */
    public static boolean isLineAvailableForEveryLocation(final Location[] locations) {
        for (Location location : locations) {
            if (location.getLineGeometry(Long.MAX_VALUE) == null)
                return false;
        }
        return true;
    }

    /**
     * Id and name are plain fields that never vary per period, so they count as constant, as does
     * every attribute of a location that is not time dependent.
     */
    public boolean isAttributeConstant(AttributeDef def, Period period) {
        if (def == AttributeDef.NONE) return true;
        if (def == AttributeDef.ID) return true;
        if (def == AttributeDef.NAME) return true;
        TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
        if (timeDependentFields == null) return true;
        return timeDependentFields.isAttributeConstant(def, period);
    }

    public boolean isRelationConstant(LocationRelation relation, Period period) {
        TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
        if (timeDependentFields == null) return true;
        return timeDependentFields.isRelationConstant(relation, period);
    }

    /**
     * Only a time-dependent location can have gaps between its periods.
     */
    public Period[] getGaps() {
        if (timeDependentFields == null) return Period.EMPTY_ARRAY;
        return timeDependentFields.getGaps();
    }

    /**
     * Allowed only on NONE itself, or while NONE is still null during class setup.
     */
    void setNonAttributes(Attributes nonAttributes) {
        if (this != NONE && NONE != null) throw new IllegalStateException();
        attributes = nonAttributes;
    }

    /**
     * Collects values for a programmatic location and builds it with build(). Its constructor and
     * hook methods are package-private, so a builder in this package can override addToCollection,
     * newIndex and isTemporary to register locations and assign real indexes.
     */
    public static class Builder {
        private String id = null;
        private String name = null;
        private String description = "";
        private String label = "";
        private String toolTipText = null;
        private String shortName = null;
        private String resourceLocationSetId = null;
        /**
         * By default the built location is a root.
         */
        private Location parentLocation = NONE;
        private Icon icon = DEFAULT_ICON;
        private Branch branch = null;
        private Period visibilityPeriod = Period.ANY_TIME;
        private Comparator<Location> comparator = Location.NAME_COMPARATOR;

        /**
         * Before any addTime, the setters write to the initial f. After addTime, they write to the
         * Fields of the latest time, and the initial f is no longer used.
         */
        private int timeCount = 0;
        private Fields f = new Fields();
        private Fields[] fields = Fields.EMPTY_ARRAY;

        Builder() {
        }

        /**
         * One period's values, starting at time. By default it holds a point at the WGS 1984
         * origin, empty attributes and no related locations.
         */
        private static class Fields {
            private static final Fields[] EMPTY_ARRAY = new Fields[0];

            private long time = Long.MIN_VALUE;
            private PointGeometry pointGeometry = new PointGeometry(GeoDatum.WGS_1984.createXYZ(0, 0, 0));
            private PolygonGeometry polygonGeometry = null;
            private Geometry gridGeometry = null;
            private LineGeometry lineGeometry = null;
            private RelatedLocations relatedLocations = RelatedLocations.NONE;
            private Attributes attributes = new Attributes(AttributeModifiers.NONE);
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            if (name == null) throw new IllegalArgumentException("name == null");
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            if (description == null) throw new IllegalArgumentException("description == null");
            this.description = description;
            return this;
        }

        public Builder setLabel(String label) {
            if (label == null) throw new IllegalArgumentException("label == null");
            this.label = label;
            return this;
        }

        public Builder setToolTipText(String toolTipText) {
            this.toolTipText = toolTipText;
            return this;
        }

        public Builder setShortName(String shortName) {
            if (shortName == null) throw new IllegalArgumentException("shortName == null");
            this.shortName = shortName;
            return this;
        }

        public Builder setResourceLocationSetId(String resourceLocationSetId) {
            this.resourceLocationSetId = resourceLocationSetId;
            return this;
        }

        public Builder setParentLocation(Location parentLocation) {
            if (parentLocation == null) throw new IllegalArgumentException("parentLocation == null");
            this.parentLocation = parentLocation;
            return this;
        }

        public Builder setIcon(Icon icon) {
            this.icon = icon;
            return this;
        }

        public Builder setBranch(Branch branch) {
            this.branch = branch;
            return this;
        }

        public Builder setVisibilityPeriod(Period visibilityPeriod) {
            if (visibilityPeriod == null) throw new IllegalArgumentException("visibilityPeriod == null");
            if (visibilityPeriod.hasEnd() && DateUtils.getMillisPart(visibilityPeriod.getEndTime()) != 999)
                throw new IllegalArgumentException("visibilityPeriod.hasEnd() && DateUtils.getMillisPart(visibilityPeriod.getEndTime()) != 999");
            this.visibilityPeriod = visibilityPeriod;
            return this;
        }

        public Builder setComparator(Comparator<Location> comparator) {
            if (comparator == null) throw new IllegalArgumentException("comparator == null");
            this.comparator = comparator;
            return this;
        }

        public Builder setPointGeometry(PointGeometry pointGeometry) {
            f.pointGeometry = pointGeometry;
            return this;
        }

        public Builder setPolygonGeometry(PolygonGeometry polygonGeometry) {
            f.polygonGeometry = polygonGeometry;
            return this;
        }

        public Builder setGridGeometry(Geometry gridGeometry) {
            f.gridGeometry = gridGeometry;
            return this;
        }

        public Builder setLineGeometry(LineGeometry lineGeometry) {
            f.lineGeometry = lineGeometry;
            return this;
        }

        public Builder setRelatedLocations(RelatedLocations relatedLocations) {
            f.relatedLocations = relatedLocations;
            return this;
        }

        /**
         * Attributes already linked to a location are rejected, because build links them to the
         * new location.
         */
        public Builder setAttributes(Attributes attributes) {
            if (attributes.isLocationInitialized()) throw new IllegalArgumentException("attributes.isLocationInitialized()");
            f.attributes = attributes;
            return this;
        }

        /**
         * Grows the array ten slots at a time. Times should be added in ascending order, because
         * build derives each period's end from the next time.
         */
        void addTime(final long time) {
            if (timeCount == fields.length)
                fields = (Fields[]) ObjectArrayUtils.resize(fields, new Fields[fields.length + 10]);
            f = new Fields();
            f.time = time;
            fields[timeCount++] = f;
        }

        /**
         * Returns the location unchanged here; it is a hook for registering built locations.
         */
        Location addToCollection(Location location) {
            return location;
        }

        int newIndex() {
            return -1;
        }

        boolean isTemporary() {
            return true;
        }

        /**
         * An id is required. A built location has no children, so its all-level child list also
         * becomes Locations.NONE.
         */
        public Location build() {
            if (id == null) throw new IllegalStateException("id == null");
            Location res = new Location(this, newIndex());
            res.initChildLocations(Locations.NONE);
            res.initAllLevelChildLocations();
            return addToCollection(res);
        }
    }

//-------------------------------- Implementation of AttributesProvider --------------------------------//

    public String[] getText(TaskRunDescriptor runningTaskRunDescriptor, AttributesKey key, String[] text) {
        // The task run must be NONE or currently running.
        if (runningTaskRunDescriptor == null) throw new IllegalArgumentException("runningTaskRunDescriptor == null");
        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE &&
                runningTaskRunDescriptor.getStatus() != TaskRunStatus.RUNNING)
            throw new IllegalArgumentException("runningTaskRunDescriptor != TaskRunDescriptor.NONE && runningTaskRunDescriptor.getStatus() != TaskRunStatus.RUNNING");
        // First pass: counts the values that every key entry contributes. An entry with relation
        // NONE reads this location, and an unset related location contributes nothing.
        long time = key.getTime();
        int count = 0;
        int n = key.size();
        for (int i = 0; i < n; i++) {
            LocationRelation relation = key.getLocationRelation(i);
            assert relation != null;
            Location location = relation == LocationRelation.NONE ? this : getRelatedLocations(time).get(relation);
            if (location != null) count += location.getAttributes(time).getValueCount(key.getAttributeDef(i));
        }

        String[] res = null;
        // A length mismatch forces a new array at once; otherwise the caller's array is kept until
        // a value differs.
        if (text.length != count) res = new String[count];

        final int m = key.size();
        for (int i = 0, k = 0; i < m; i++) {
            LocationRelation relation = key.getLocationRelation(i);
            Location location = relation == LocationRelation.NONE ? this : getRelatedLocations(time).get(relation);
            if (location != null) {
                Attributes attributes = location.getAttributes(time);
                AttributeDef attributeDef = key.getAttributeDef(i);
                for (int j = 0, n1 = attributes.getValueCount(attributeDef); j < n1; j++, k++) {
                    String newText = attributes.getText(runningTaskRunDescriptor, attributeDef, j);
                    if (res != null || !TextUtils.equals(text[k], newText)) { // needs copying?
                        // At the first difference the equal prefix is copied into a new array.
                        // When all 3 values equal the 3 given entries, the caller's own array
                        // comes back unchanged.
                        if (res == null) res = (String[]) ObjectArrayUtils.copyOfRange(text, 0, k, new String[count]);
                        res[k] = newText;
                    }
                }
            }
        }
        return res == null ? text : res;
    }

    /**
     * Always-valid and never-valid constraints and locations without time-dependent fields answer
     * false. Sub-constraints are true if any of them is. A constraint on this location checks its
     * own attribute. A relation constraint is true when the relation changes, and otherwise checks
     * the attribute of the related location at the latest time.
     */
    public boolean isTimeDependent(Constraint<Location> constraint) {
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return false;
        if (constraint == Constraint.NEVER_VALID_CONSTRAINT) return false;
        if (timeDependentFields == null) return false;
        Constraints<Location> subConstraints = constraint.getSubConstraints();
        if (subConstraints != Constraints.NONE) return isTimeDependent(subConstraints);
        LocationRelation relation = constraint.getLocationRelation();
        AttributeDef attributeDef = constraint.getAttributeDef();
        if (relation == LocationRelation.NONE) return !isAttributeConstant(attributeDef, Period.ANY_TIME);
        if (!isRelationConstant(relation, Period.ANY_TIME)) return true;
        if (constraint.getAttributeDef() == AttributeDef.NONE) return false;
        Location location = getRelatedLocations(Long.MAX_VALUE).get(relation);
        if (location == null) return false;
        return !location.isAttributeConstant(attributeDef, Period.ANY_TIME);
    }

    public boolean isTimeDependent(Constraints<Location> constraints) {
        int n = constraints.size();
        for (int i = 0; i < n; i++) if (isTimeDependent(constraints.get(i))) return true;
        return false;
    }

    /**
     * Always adds the visibility start and the instant after the visibility end. A constant
     * relation adds the change times of the related location's attribute. A changing relation is
     * walked period by period, adding a period's start and that location's attribute change times
     * each time the related location differs from the previous one.
     */
    public void findChangeTimes(Constraint<Location> constraint, LongSet times) {
        times.add(visibilityPeriod.getStartTime());
        times.add(MathUtils.inc(visibilityPeriod.getEndTime(), 1L));
        Constraints<Location> subConstraints = constraint.getSubConstraints();
        if (subConstraints != Constraints.NONE) {
            // Sub-constraints are handled by running this method on each of them.
            findVisibilityTimes(subConstraints, times);
            return;
        }
        LocationRelation relation = constraint.getLocationRelation();
        AttributeDef attributeDef = constraint.getAttributeDef();
        if (relation == LocationRelation.NONE) {
            findChangeTimes(attributeDef, times);
            return;
        }
        if (isRelationConstant(relation, Period.ANY_TIME)) {
            Location location = getRelatedLocations(Long.MAX_VALUE).get(relation);
            if (location == null) return;
            location.findChangeTimes(attributeDef, times);
            return;
        }
        Location lastLocation = null;
        int n = getTimeCount();
        for (int i = 0; i < n; i++) {
            long time = getTime(i);
            Location location = getRelatedLocations(time).get(relation);
            if (location == null) continue;
            if (location != lastLocation) {
                times.add(time);
                location.findChangeTimes(attributeDef, times);
                lastLocation = location;
            }
        }
    }

    /**
     * Adds nothing unless the location is time dependent and the attribute varies.
     */
    public void findChangeTimes(AttributeDef attributeDef, LongSet times) {
        if (attributeDef == AttributeDef.NONE) return;
        if (timeDependentFields == null) return;
        if (isAttributeConstant(attributeDef, Period.ANY_TIME)) return;
        timeDependentFields.findChangeTimes(attributeDef, times);
    }

    public void findVisibilityTimes(Constraints<Location> constraints, LongSet times) {
        int n = constraints.size();
        for (int i = 0; i < n; i++)
            findChangeTimes(constraints.get(i), times);
    }

    /**
     * A constraint that does not depend on time is tested once at Long.MAX_VALUE; otherwise it is
     * tested at each period start until one passes.
     */
    public boolean isConstraintValidForAnyTime(Constraint<Location> constraint) {
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return true;
        if (constraint == Constraint.NEVER_VALID_CONSTRAINT) return false;
        TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
        if (timeDependentFields == null || !isTimeDependent(constraint))
            return constraint.isValid(this, Long.MAX_VALUE);
        int n = timeDependentFields.getTimeCount();
        for (int i = 0; i < n; i++)
            if (constraint.isValid(this, timeDependentFields.getTime(i))) return true;
        return false;
    }

    /**
     * Copies every field by reference, including the child lists and the cached asList list, and
     * keeps the hash code; only the index differs.
     */
    public Location newIndex(int index) {
        return new Location(hashCode(), lineGeometry, index,
                id, name, description, label, toolTipText, shortName, resourceLocationSetId, icon, comparator,
                pointGeometry, polygonGeometry, gridGeometry, relatedLocations, attributes, timeDependentFields, branch,
                visibilityPeriod, periodMarked, configFile, temporary, parentLocation,
                childLocations, allLevelChildLocations, asList);
    }

    /**
     * Copies given values straight into the fields, with no checks; only newIndex calls it.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private Location(int hashCode, LineGeometry lineGeometry, int index, String id, String name,
            String description, String label, String toolTipText, String shortName,
            String resourceLocationSetId, Icon icon, Comparator<Location> comparator, PointGeometry pointGeometry, PolygonGeometry polygonGeometry,
            Geometry gridGeometry, RelatedLocations relatedLocations, Attributes attributes,
            TimeDependentLocationFields timeDependentFields, Branch branch, Period visibilityPeriod,
            boolean periodMarked, ConfigFile configFile, boolean temporary, Location parentLocation,
            Locations childLocations, Locations allLevelChildLocations, Locations asList) {
        super(hashCode);
        this.lineGeometry = lineGeometry;
        this.index = index;
        this.id = id;
        this.name = name;
        this.description = description;
        this.label = label;
        this.toolTipText = toolTipText;
        this.shortName = shortName;

        this.resourceLocationSetId = resourceLocationSetId;

        this.icon = icon;
        this.comparator = comparator;
        this.pointGeometry = pointGeometry;
        this.polygonGeometry = polygonGeometry;
        this.gridGeometry = gridGeometry;
        this.relatedLocations = relatedLocations;
        this.attributes = attributes;
        this.timeDependentFields = timeDependentFields;
        this.branch = branch;
        this.visibilityPeriod = visibilityPeriod;
        this.periodMarked = periodMarked;
        this.configFile = configFile;
        this.temporary = temporary;

        this.parentLocation = parentLocation;
        this.childLocations = childLocations;
        this.allLevelChildLocations = allLevelChildLocations;
        this.asList = asList;
    }
}

/*
 * Represents one configured location: id, persistent id, names and labels, a point plus optional
 * polygon, grid, line and branch geometry, attributes, related locations, icon, visibility period
 * and a place in a parent/child tree. Instances come from the castor parser, the Builder or the
 * plain constructors. The package-private init methods, validateAndCalculateLatLongs and freeze
 * then complete them. Once addPeriod adds a differing period, per-time data moves into
 * TimeDependentLocationFields and the constant fields become null, so getters read the constant
 * slot first and fall back to the per-time data; freeze moves constant values back. A Location
 * also serves as a one-element Locations list, with NONE as the empty one.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.awt.Color;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationVisibilityPeriodComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ComparableEntry;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.StringArrayWrapper;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.LineGeometry;
import nl.ixvodex.util.coverage.PointGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.LatLongZOnlyPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.geodatum.XYZOnlyPoint;
import nl.ixvodex.util.swing.CircleIcon;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.types.AnyNode;

/**
 * Several fields are still filled in after construction: by the init methods, by addPeriod, by
 * freeze and deduplicate, and for temporary locations by the setTemporary methods.
 */
@Immutable
public final class Location extends ComparableEntry<Location>
        implements Locations, PersistentIdProvider, AttributesProvider {

    /**
     * Green circle icon shared by all locations, 16 pixels as scaled by SwingUtils.scale. initIcon
     * compares against this exact instance to tell whether an icon was already set.
     */
    private static final BufferedImageIcon DEFAULT_ICON = IconUtils.toBufferedImageIcon(new CircleIcon(Color.GREEN, SwingUtils.scale(16)));

    public static BufferedImageIcon getDefaultIcon() {
        return DEFAULT_ICON;
    }

    /**
     * Class helper behind the empty array, the array builder in getChildLocations and the shallow
     * size used in getMemorySize.
     */
    public static final Clasz<Location> clasz = Clasz.get(Location.class);
    public static final Location[] EMPTY_ARRAY = clasz.emptyArray();

    /**
     * A location is itself the list of just this location (NONE the empty one).
     */
    public Locations asList() {
        return this;
    }

    static {
        assert !ClassUtils.containsPublicConstructor(Location.class);
    }

    private static final Logger log = LogManager.getLogger();

    /**
     * Sentinel for "no location". It acts as the empty list, has no parent, is a leaf and sorts
     * after every real location; its own parent and child slots point to itself.
     */
    @SuppressWarnings("StaticInitializerReferencesSubClass")
    public static final Location NONE = new Location();

    /**
     * Per-instance key returned by getIdentityKey. A copy made by newIndex gets a new key because
     * this initialiser runs again for it.
     */
    private final long identityKey = IdentityKey.next();

    /**
     * Position of the location in its region's list, used by addTo to set a bit in an index
     * bitset; -1 for NONE and for stand-alone locations.
     */
    private final int index;

    /**
     * Null only for NONE. Ids are interned on every path in this file, which the intern-based
     * comparisons in toString and persistentIdInternEquals depend on.
     */
    @NullForNone private final String id;
    /**
     * Same string as id for every location this file builds from castor or its public
     * constructors; the Builder and the package constructor accept a different one.
     */
    @NullForNone private final String persistentId;
    /**
     * Holds one of three things: null when only the id is known, a bare compacted name, or a
     * NameAndLabels record; see compactNameAndLabels.
     */
    @Nullable private CharSequence nameAndLabels;
    /**
     * Null while the location is time dependent; the point for each period then lives in
     * timeDependentFields.
     */
    @Nullable private GeoPoint geoPoint = null;

    /**
     * Never null: starts from OptionalGeometries.NONE and is replaced copy-on-write through its
     * createFor methods.
     */
    private OptionalGeometries optionalGeometries;
    @Nullable private RelatedLocations relatedLocations = null;  // only null when isTimeDependent
    @Nullable private Attributes attributes = null; // only null when isTimeDependent
    // per-period values by LocationAttributeDef, written by the shape/dbase parsers and the dbf export
    @Nullable private LocationAttributes locationAttributes = null;
    /**
     * Values that many locations of one set have in common. Every change goes through a createFor
     * method that builds a new instance, so other locations sharing the old one are untouched;
     * deduplicate interns equal instances.
     */
    private SharedFields sharedFields;

    /**
     * Set once addPeriod adds a period other than the visibility period, or when the Builder has
     * times. freeze sets it back to null when every value turns out constant.
     */
    @Nullable private TimeDependentLocationFields timeDependentFields = null;
    /**
     * For a time-independent location: whether addPeriod was called with exactly the visibility
     * period. hasStartTime and hasEndTime answer false until it is.
     */
    private boolean periodMarked = false;
    /**
     * True for locations made at run time, such as createTempLocation; only those accept the
     * setTemporary methods.
     */
    private final boolean temporary;
    /**
     * -1 until setRatingCurveUnavailableVersion stores a value; nothing else in this class reads
     * it.
     */
    private int ratingCurveUnavailableVersion = -1;

    // location hierarchy
    // null = not initialised yet
    // NONE = no parent
    // !isNone = points to parent location
    @Nullable private Location parentLocation = null;

    // null = not initialised yet
    // NONE = leaf
    // String = temporary parent location id while initializing
    // other = points to first child location
    @Nullable private Object firstChildLocationOrTemporaryParentLocationId = null;

    // null or NONE = no further sibling
    // other = next sibling
    @Nullable private Location nextSiblingLocation = null;

    /**
     * Resource set id, icon, sorting attribute def, visibility period and config files, values
     * often equal across many locations. equals and hashCode cover all six fields so a
     * Deduplicator can share equal instances.
     */
    private static final class SharedFields implements MemorySizeProvider, None {
        private static final SharedFields NONE = new SharedFields();
        private static final Clasz<SharedFields> clasz = Clasz.get(SharedFields.class);

        @Nullable final private String resourceLocationSetId;
        final private BufferedImageIcon icon;
        final private AttributeDef sortingAttributeDef;
        final private Period visibilityPeriod;
        final private ConfigFile configFile;
        final private ConfigFile persistentIdConfigFile;

        /**
         * The NONE instance holds the same defaults a fresh location gets: default icon, NAME
         * sorting, ANY_TIME visibility and no config file.
         */
        @NoneConstructor(ReferencesOtherNones.YES) private SharedFields() {
            resourceLocationSetId = null;
            icon = getDefaultIcon();
            sortingAttributeDef = AttributeDef.Predefined.NAME;
            visibilityPeriod = Period.ANY_TIME;
            configFile = ConfigFile.NONE;
            persistentIdConfigFile = ConfigFile.NONE;
        }

        private SharedFields(
                @Nullable String resourceLocationSetId,
                BufferedImageIcon icon,
                AttributeDef sortingAttributeDef,
                Period visibilityPeriod,
                ConfigFile configFile,
                ConfigFile persistentIdConfigFile) {

            // NONE is not accepted as sorting def; NAME is the default.
            assert !sortingAttributeDef.isNone();
            this.resourceLocationSetId = resourceLocationSetId;
            this.icon = icon;
            this.sortingAttributeDef = sortingAttributeDef;
            this.visibilityPeriod = visibilityPeriod;
            this.configFile = configFile;
            this.persistentIdConfigFile = persistentIdConfigFile;
        }

        @Override
        public long getMemorySize() {
            // A shared instance is counted only once, not once per location that refers to it. The
            // visibility period is added only when it is not the shared ANY_TIME and was not
            // counted before.
            if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
            long size = clasz.getShallowMemorySize();
            // resourceLocationSetId, icon and sortingAttributeDef are not counted
            if (visibilityPeriod != Period.ANY_TIME && !MemorySizeUtils.isAlreadyCounted(visibilityPeriod))
                size += Period.clasz.getShallowMemorySize();
            return size;
        }

        /**
         * Each createFor method compares by identity, or by fastEquals for the period, and returns
         * this when nothing changes. Shared instances stay shared and no object is allocated.
         */
        private SharedFields createFor(AttributeDef sortingAttributeDef) {
            if (this.sortingAttributeDef == sortingAttributeDef) return this;
            return new SharedFields(this.resourceLocationSetId, this.icon, sortingAttributeDef, visibilityPeriod, configFile, persistentIdConfigFile);
        }

        private SharedFields createForIcon(BufferedImageIcon icon) {
            if (this.icon == icon) return this;
            return new SharedFields(this.resourceLocationSetId, icon, this.sortingAttributeDef, visibilityPeriod, configFile, persistentIdConfigFile);
        }

        private SharedFields createForVisibilityPeriod(Period visibilityPeriod) {
            if (this.visibilityPeriod.fastEquals(visibilityPeriod)) return this;
            return new SharedFields(this.resourceLocationSetId, this.icon, this.sortingAttributeDef, visibilityPeriod, configFile, persistentIdConfigFile);
        }

        /**
         * Periods and config files compare with fastEquals, the other fields with Objects.equals.
         * Two locations from one set with the same settings then give equal instances that
         * deduplicate merges.
         */
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SharedFields that = (SharedFields) o;

            if (!Objects.equals(resourceLocationSetId, that.resourceLocationSetId)) return false;
            if (!Objects.equals(icon, that.icon)) return false;
            if (!Objects.equals(sortingAttributeDef, that.sortingAttributeDef)) return false;
            if (!visibilityPeriod.fastEquals(that.visibilityPeriod)) return false;
            if (!configFile.fastEquals(that.configFile)) return false;
            return persistentIdConfigFile.fastEquals(that.persistentIdConfigFile);
        }

        /**
         * Combines the same six fields that equals uses, as hash-based interning requires.
         */
        @Override public int hashCode() {
            int result = resourceLocationSetId != null ? resourceLocationSetId.hashCode() : 0;
            result = 31 * result + icon.hashCode();
            result = 31 * result + sortingAttributeDef.hashCode();
            result = 31 * result + visibilityPeriod.hashCode();
            result = 31 * result + configFile.hashCode();
            result = 31 * result + persistentIdConfigFile.hashCode();
            return result;
        }

        @Override public boolean isNone() {
            return this == NONE;
        }
    }

    /**
     * Groups rarely used per-location geometry and numbers so that most locations only refer to
     * the shared NONE; bed level and layer sigma coordinate are NaN when absent.
     */
    private static final class OptionalGeometries implements None {
        static final Clasz<OptionalGeometries> clasz = Clasz.get(OptionalGeometries.class);

        private static final OptionalGeometries NONE = new OptionalGeometries();

        @Nullable private final PolygonGeometry polygonGeometry;
        @Nullable private final Geometry gridGeometry;
        @Nullable private final LineGeometry lineGeometry;
        @Nullable private final Branch branch;
        private final double bedLevel;
        private final double layerSigmaCoordinate;

        @NoneConstructor(ReferencesOtherNones.NO) private OptionalGeometries() {
            this.polygonGeometry = null;
            this.gridGeometry = null;
            this.lineGeometry = null;
            this.branch = null;
            this.bedLevel = Double.NaN;
            this.layerSigmaCoordinate = Double.NaN;
        }

        private OptionalGeometries(@Nullable PolygonGeometry polygonGeometry,
                                   @Nullable Geometry gridGeometry,
                                   @Nullable LineGeometry lineGeometry,
                                   @Nullable Branch branch,
                                   double bedLevel,
                                   double layerSigmaCoordinate) {
            this.polygonGeometry = polygonGeometry;
            this.gridGeometry = gridGeometry;
            this.lineGeometry = lineGeometry;
            this.branch = branch;
            this.bedLevel = bedLevel;
            this.layerSigmaCoordinate = layerSigmaCoordinate;
        }

        /**
         * Passing the geometry already held returns the same object, so chained createFor calls
         * with unchanged values allocate nothing.
         */
        private OptionalGeometries createForPolygonGeometry(@Nullable PolygonGeometry polygonGeometry) {
            if (this.polygonGeometry == polygonGeometry) return this;
            return new OptionalGeometries(polygonGeometry, gridGeometry, lineGeometry, branch, bedLevel, layerSigmaCoordinate);
        }

        private OptionalGeometries createForLineGeometry(@Nullable LineGeometry lineGeometry) {
            if (this.lineGeometry == lineGeometry) return this;
            return new OptionalGeometries(polygonGeometry, gridGeometry, lineGeometry, branch, bedLevel, layerSigmaCoordinate);
        }

        private OptionalGeometries createForGridGeometry(@Nullable Geometry gridGeometry) {
            if (this.gridGeometry == gridGeometry) return this;
            return new OptionalGeometries(polygonGeometry, gridGeometry, lineGeometry, branch, bedLevel, layerSigmaCoordinate);
        }

        private OptionalGeometries createForBranch(@Nullable Branch branch) {
            if (this.branch == branch) return this;
            return new OptionalGeometries(polygonGeometry, gridGeometry, lineGeometry, branch, bedLevel, layerSigmaCoordinate);
        }

        /**
         * MathUtils.equals decides whether the value changed; a new instance is made only when it
         * did.
         */
        private OptionalGeometries createForBedLevel(double bedLevel) {
            if (MathUtils.equals(this.bedLevel, bedLevel)) return this;
            return new OptionalGeometries(polygonGeometry, gridGeometry, lineGeometry, branch, bedLevel, layerSigmaCoordinate);
        }

        private OptionalGeometries createForLayerSigmaCoordinate(double layerSigmaCoordinate) {
            if (MathUtils.equals(this.layerSigmaCoordinate, layerSigmaCoordinate)) return this;
            return new OptionalGeometries(polygonGeometry, gridGeometry, lineGeometry, branch, bedLevel, layerSigmaCoordinate);
        }

        /**
         * The caller's id size is subtracted for polygon and line geometry, mirroring the point
         * deduction in Location.getMemorySize; grid and branch are counted in full.
         */
        private long getMemorySize(long idSize) {
            // The shared NONE adds nothing to a location's size.
            if (this == NONE) return 0;
            long size = clasz.getShallowMemorySize();
            if (polygonGeometry != null) size += MemorySizeUtils.sizeOf(polygonGeometry) - idSize;
            size += MemorySizeUtils.sizeOf(gridGeometry) + MemorySizeUtils.sizeOf(branch);
            if (lineGeometry != null) size += MemorySizeUtils.sizeOf(lineGeometry) - idSize;
            return size;
        }

        @Override public boolean isNone() {
            return this == NONE;
        }
    }

    /**
     * Full name record, used when a location has more than a name. It implements CharSequence only
     * so that the nameAndLabels field can hold either a plain name or this record. Its sequence
     * methods throw, so callers test getClass() before reading its fields.
     */
    private static final class NameAndLabels implements CharSequence, MemorySizeProvider {
        private static final Clasz<NameAndLabels> clasz = Clasz.get(NameAndLabels.class);

        @Nullable private final CharSequence name;
        @Nullable private final CharSequence description;
        @Nullable private final CharSequence label;
        @Nullable private final CharSequence toolTipText;
        @Nullable private final CharSequence shortName;

        private NameAndLabels(@Nullable CharSequence name,
                              @Nullable CharSequence description,
                              @Nullable CharSequence label,
                              @Nullable CharSequence toolTipText,
                              @Nullable CharSequence shortName) {
            this.name = name;
            this.description = description;
            this.label = label;
            this.toolTipText = toolTipText;
            this.shortName = shortName;
        }

        @Override public long getMemorySize() {
            if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
            return clasz.getShallowMemorySize() + getToolTipMemorySize() + MemorySizeUtils.sizeOf(description) +
                    MemorySizeUtils.sizeOf(label) + MemorySizeUtils.sizeOf(name) + MemorySizeUtils.sizeOf(shortName);
        }

        /**
         * A StringArrayWrapper tooltip is measured as the wrapper, its array and each string in
         * it; any other tooltip text goes through MemorySizeUtils.sizeOf.
         */
        private long getToolTipMemorySize() {
            if (toolTipText == null) return 0;
            if (toolTipText.getClass() != StringArrayWrapper.class) return MemorySizeUtils.sizeOf(toolTipText);

            StringArrayWrapper toolTip = (StringArrayWrapper) this.toolTipText;
            long size = StringArrayWrapper.clasz.getShallowMemorySize() +
                    MemorySizeUtils.getShallowSizeOf(toolTip.getArray());
            for (String text : toolTip.getArray()) size += MemorySizeUtils.sizeOf(text);
            return size;
        }

        /**
         * Not a real character sequence. Code that reads nameAndLabels as text must first check
         * for this class, as the getters in Location do.
         */
        @Override public int length() {
            throw new UnsupportedOperationException();
        }

        @Override public char charAt(int index) {
            throw new UnsupportedOperationException();
        }

        @Override public CharSequence subSequence(int start, int end) {
            throw new UnsupportedOperationException();
        }

        /**
         * Joins name, short name, description and label; the tooltip is left out.
         */
        @Override public String toString() {
            return TextUtils.join(new CharSequence[]{name, shortName, description, label});
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Initializing
    // ---------------------------------------------------------------------------------------------

    @Nullable
    static Location getLocationFromCastor(LocationContext context, LocationComplexType locationComplexType,
                                          GeoDatum resourceDatum, ConfigFile configFile, TimeZone defaultTimeZone,
                                          int index) {
        // A missing castor object throws. An invalid id only logs a config error and returns null,
        // so callers must skip null results.
        Arguments.require.notNull(locationComplexType);
        // Interned so later comparisons of ids can rely on identity.
        String id = TextUtils.intern(locationComplexType.getId());
        assert id != null;
        // The limit applies to TextUtils.getUtfLen, not the character count. It matches the check
        // in the constructor, which would throw instead of logging.
        if (TextUtils.getUtfLen(id) > 64) {
            log.error("Config.Error: location id is too long (max 64) %s%n%s", id, configFile);
            return null;
        }
        // Ids with these characters are rejected here with a log, so the constructor's own check
        // of the same rule never throws for configured ids.
        if (IdsCompressUtils.containsSpecialChar(id)) {
            log.error("Config.Error: @#$ are not allowed in location id %s%n%s", id, configFile);
            return null;
        }
        // Defaults cascade: a missing name becomes the id, a missing short name becomes the name,
        // and a missing description becomes empty. The constructor then drops values that equal
        // their fallback.
        String name = ObjectUtils.defaultIfNull(locationComplexType.getName(), id);
        String description = ObjectUtils.defaultIfNull(locationComplexType.getDescription(), "");
        String shortName = ObjectUtils.defaultIfNull(locationComplexType.getShortName(), name);
        String label = locationComplexType.getLabel();
        // The two characters backslash and n in the configured text become a real line break; the
        // tooltip below is treated the same way.
        if (label != null) label = TextUtils.replaceAll(locationComplexType.getLabel(), "\\n", "\n");
        String toolTipText = locationComplexType.getToolTip();
        if (toolTipText != null) toolTipText = TextUtils.replaceAll(locationComplexType.getToolTip(), "\\n", "\n");
        GeoPoint geoPoint = getGeoPoint(locationComplexType, resourceDatum);
        String parentLocationId = locationComplexType.getParentLocationId();
        // A location naming itself as parent is logged and treated as a root, rather than forming
        // a one-element cycle.
        if (TextUtils.equals(id, parentLocationId)) {
            parentLocationId = null;
            log.error("Config.Error: location id %s and parent location id are not allowed to be the same%n%s", id, configFile);
        }
        // A configured end time is made inclusive; see getVisibilityPeriod.
        Period period = getVisibilityPeriod(locationComplexType.getVisibilityPeriod(), defaultTimeZone);
        Attributes attributes = ConstraintUtils.createAttributesFromCastor(locationComplexType, context.attributeDefs, context.attributeModifiers, configFile);
        RelatedLocations relatedLocations = createRelatedLocationsFromCastor(context.locationRelations, locationComplexType, id, configFile);
        // An absent bed level or layer sigma coordinate is stored as NaN.
        double bedLevel = locationComplexType.hasBedLevel() ? locationComplexType.getBedLevel() : Double.NaN;
        double layerSigmaCoordinate = locationComplexType.hasLayerSigmaCoordinate() ? locationComplexType.getLayerSigmaCoordinate() : Double.NaN;
        // Configured locations have no resource set id, a persistent id equal to the id, and no
        // persistent-id config file.
        Location location = new Location(id, id, name, description, shortName, geoPoint, bedLevel, layerSigmaCoordinate,
                label, toolTipText, null, period, relatedLocations, attributes, configFile, ConfigFile.NONE, false, index);
        // The parent id is parked in the child slot until initParentLocation links the hierarchy.
        location.initTemporaryParentLocationId(parentLocationId);
        return location;
    }

    /**
     * The form ImmutableLocationList reads the locations file with: no region attribute defs,
     * relations or modifiers are known there, and a parent id is also handed back in
     * parentLocationIds so the caller can link the parent.
     */
    @Nullable
    static Location getLocationFromCastor(LocationComplexType locationComplexType, GeoDatum resourceDatum, ConfigFile configFile,
                                          TimeZone defaultTimeZone, java.util.Map<Location, String> parentLocationIds,
                                          AttributeDefs attributeDefs, LocationRelations relations) {
        // getLocationFromCastor reads only attribute defs, relations and modifiers from the
        // context, so the resource, set and icon entries can be null here.
        LocationContext context = new LocationContext(null, null, null, attributeDefs, relations, AttributeModifiers.NONE);
        Location location = getLocationFromCastor(context, locationComplexType, resourceDatum, configFile, defaultTimeZone, -1);
        if (location == null) return null;
        // The slot holds a String only when a parent id was configured and it differs from the
        // location's own id.
        if (location.firstChildLocationOrTemporaryParentLocationId instanceof String)
            parentLocationIds.put(location, (String) location.firstChildLocationOrTemporaryParentLocationId);
        return location;
    }

    @Deprecated @Nullable public static Location getLocationFromCastorForUnitTest(LocationComplexType locationComplexType,
                                                                                  GeoDatum datum, ConfigFile configFile, TimeZone zone, AttributeModifiers modifiers, int index) {
        // Unlike the other castor paths, this one also runs validateAndCalculateLatLongs before
        // returning, with a fresh Buffer.
        LocationContext context = new LocationContext(new MapLayerResources(
                ConfigFileSelection.NONE), ConfigFileSelection.NONE, new Icons(
                ConfigFileSelection.NONE, null), new AttributeDefs(), new LocationRelations(),
                modifiers);
        Location location = getLocationFromCastor(context, locationComplexType, datum, configFile, zone, index);
        if (location == null) return null;
        location.validateAndCalculateLatLongs(new Buffer());
        return location;
    }

    private static GeoPoint getGeoPoint(LocationComplexType locationComplexType, GeoDatum resourceDatum) {
        // Coordinates are taken in the resource datum and a missing z becomes NaN;
        // validateAndCalculateLatLongs fills in lat/long later.
        return XYZOnlyPoint.create(resourceDatum,
                locationComplexType.getX(),
                locationComplexType.getY(),
                (locationComplexType.hasZ() ? locationComplexType.getZ() : Double.NaN));
    }

    /**
     * Scratch arrays reused by getCentroidOrMidPoint across many locations; ensureCapacity only
     * ever grows them.
     */
    static final class Buffer {
        /**
         * Receives one polygon at a time from Geometry.getPolygon; it starts with a capacity of 4.
         */
        private final EditableGeoMultiPoint tempGeoMultiPoint = new EditableGeoMultiPoint(4);

        private double[] xsBuffer = Clasz.doubles.emptyArray();
        private double[] ysBuffer = Clasz.doubles.emptyArray();
        private byte[] byteBuffer = Clasz.bytes.emptyArray();
        private int[] partsOffSetsBuffer = Clasz.ints.emptyArray();
    }

    /**
     * Replaces each stored point by one with both XY and lat/long filled in. The coordinates come
     * from the location itself, from its polygon or line, or from its parent. parentLocation must
     * already be set for a location that has neither coordinates nor geometry, so the hierarchy
     * must be linked first.
     */
    void validateAndCalculateLatLongs(Buffer buffer) {
        if (geoPoint != null) { // IF Time Independent
            // A polygon takes precedence over a line when both exist.
            geoPoint = validateAndCalculateLatLongs(geoPoint, ObjectUtils.firstNonNull(optionalGeometries.polygonGeometry, optionalGeometries.lineGeometry), buffer);
            // The polygon and the line are re-centred through forCentroid on the validated point.
            if (optionalGeometries.polygonGeometry != null)
                optionalGeometries = optionalGeometries.createForPolygonGeometry(optionalGeometries.polygonGeometry.forCentroid(geoPoint));
            if (optionalGeometries.lineGeometry != null)
                optionalGeometries = optionalGeometries.createForLineGeometry(optionalGeometries.lineGeometry.forCentroid(geoPoint));
        } else { // IF Time Dependent
            TimeDependentLocationFields fields = timeDependentFields;
            if (fields == null) return;
            GeoPoint lastGeoPoint = null;
            GeoPoint lastValidatedGeoPoint = null;

            for (int i = 0, count = fields.getTimeCount(); i < count; i++) {
                long time = fields.getTime(i);
                // For three periods with points A, A and B, the identity check below validates
                // twice; the first result is stored for both A periods.
                GeoPoint geoPoint = fields.getPointGeometry(time);

                // Using the last calculated value is OK in this case, no need to spend any additional processing power
                if (geoPoint != lastGeoPoint) {
                    assert geoPoint != null;
                    lastValidatedGeoPoint = validateAndCalculateLatLongs(geoPoint,
                            ObjectUtils.firstNonNull(fields.getPolygonGeometry(time), fields.getLineGeometry(time)),
                            buffer);
                }
                assert lastValidatedGeoPoint != null;
                fields.setGeoPoint(i, lastValidatedGeoPoint);
                lastGeoPoint = geoPoint;
            }
        }
    }

    /**
     * Returns a point with both coordinate systems filled and labelled with the id. A lat/long
     * still NaN afterwards is logged only when XY was available.
     */
    private GeoPoint validateAndCalculateLatLongs(GeoPoint geoPoint, @Nullable Geometry polygonOrLineGeometry, Buffer buffer) {

        // Without own coordinates or geometry a copy of the point of the parent location is used
        if (polygonOrLineGeometry == null && !geoPoint.isXYAvailable() && !Objects.requireNonNull(parentLocation).isNone()) {
            // Reached only when the linked parent is not NONE. The parent's XY and Z are copied
            // into a new point, so the label set below does not touch the parent's point.
            GeoPoint parentGeoPoint = parentLocation.getGeoPoint();
            geoPoint = XYZOnlyPoint.create(parentGeoPoint.getGeoDatum(), parentGeoPoint.getX(), parentGeoPoint.getY(), parentGeoPoint.getZ());
        }

        GeoPoint validGeoPoint;
        // Without its own XY but with a polygon or line, the location takes the polygon's centroid
        // or the line's midpoint. The point is computed in WGS 1984, converted to the location's
        // own datum and keeps the location's own Z.
        if (!geoPoint.isXYAvailable() && polygonOrLineGeometry != null) {
            assert polygonOrLineGeometry.getGeoDatum() == GeoDatum.WGS_1984;
            validGeoPoint = GeoPointUtils.ensureGeoDatum(getCentroidOrMidPoint(polygonOrLineGeometry, geoPoint.getZ(), buffer), geoPoint.getGeoDatum());
        } else if (geoPoint instanceof XYZOnlyPoint) {
            // A point with only XY gets its lat/long computed, and a point with only lat/long gets
            // its XY; any other point is used as it is.
            validGeoPoint = ((XYZOnlyPoint) geoPoint).calculateLatLong();
        } else if (geoPoint instanceof LatLongZOnlyPoint) {
            validGeoPoint = ((LatLongZOnlyPoint) geoPoint).calculateXY();
        } else {
            validGeoPoint = geoPoint;
        }
        ((EditableGeoPoint) validGeoPoint).setLabel(id);

        double lat = validGeoPoint.getLatitude();
        double lon = validGeoPoint.getLongitude();
        // A point still lacking lat/long is returned anyway. The error is logged only when XY was
        // present, so locations with no coordinates at all produce no log.
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            if (validGeoPoint.isXYAvailable())
                log.error("Config.Error: location %s has invalid coordinates x=%s y=%s for %s%n%s%n%s",
                        id, geoPoint.getX(), geoPoint.getY(), geoPoint.getGeoDatum(),
                        sharedFields.resourceLocationSetId, sharedFields.configFile);
        }
        return validGeoPoint;
    }

    /**
     * Uses only the first polygon or line of the geometry and, within it, the part that
     * GeoPointUtils.getLargestPart selects.
     */
    private static GeoPoint getCentroidOrMidPoint(Geometry geometry, double z, Buffer buffer) {

        GeoMultiPoint geoMultiPoint = geometry.getType().hasPolygons() ?
                geometry.getPolygon(0, buffer.tempGeoMultiPoint) :
                geometry.getLine(0);

        assert geoMultiPoint.getGeoDatum() == GeoDatum.WGS_1984;

        // The buffers are grown to the point count, byte need and part count first, because
        // readXYs and readPartOffSets fill them in place.
        buffer.xsBuffer = Clasz.doubles.ensureCapacity(buffer.xsBuffer, geoMultiPoint.size());
        buffer.ysBuffer = Clasz.doubles.ensureCapacity(buffer.ysBuffer, geoMultiPoint.size());
        buffer.byteBuffer = Clasz.bytes.ensureCapacity(buffer.byteBuffer, geoMultiPoint.getMinByteBufferSize());
        buffer.partsOffSetsBuffer = Clasz.ints.ensureCapacity(buffer.partsOffSetsBuffer, geoMultiPoint.getPartCount());

        geoMultiPoint.readXYs(buffer.xsBuffer, buffer.ysBuffer, buffer.byteBuffer);
        geoMultiPoint.readPartOffSets(buffer.partsOffSetsBuffer, buffer.byteBuffer);

        int part = GeoPointUtils.getLargestPart(buffer.partsOffSetsBuffer, geoMultiPoint.getPartCount(), buffer.xsBuffer, buffer.ysBuffer, geoMultiPoint.size());
        assert part != -1;

        int partOffSet = buffer.partsOffSetsBuffer[part];
        // Part size is the distance to the next part's offset, or to the end for the last part.
        // With offsets 0, 5 and 12 and 20 points, part 1 has 7 points and part 2 has 8.
        int partSize = (part == geoMultiPoint.getPartCount() - 1 ? geoMultiPoint.size() : buffer.partsOffSetsBuffer[part + 1]) - partOffSet;

        // A line gives the midpoint of the chosen part, a polygon its centroid.
        return !geometry.getType().hasPolygons() ?
                GeoPointUtils.getMidPoint(buffer.xsBuffer, buffer.ysBuffer, partOffSet, partSize, z, GeoDatum.WGS_1984) :
                GeoPointUtils.getCentroid(buffer.xsBuffer, buffer.ysBuffer, partOffSet, partSize, z, GeoDatum.WGS_1984);
    }

    /**
     * A missing start or end becomes an open bound. A given end loses 1 ms to become inclusive, so
     * an end at 5000 ms becomes 4999, whose millisecond part is 999 as the constructor asserts.
     */
    private static Period getVisibilityPeriod(@Nullable LocationVisibilityPeriodComplexType startValidEndValid, TimeZone zone) {
        if (startValidEndValid == null) return Period.ANY_TIME;
        return Period.create(
                startValidEndValid.getStartDateTime() == null ? Long.MIN_VALUE :
                        CastorUtils.getDateTime(startValidEndValid.getStartDateTime(), zone),
                startValidEndValid.getEndDateTime() == null ? Long.MAX_VALUE :
                        CastorUtils.getDateTime(startValidEndValid.getEndDateTime(), zone) - 1L);
    }

    /**
     * Reads the any-type child elements that have the relatedLocationId prefix. The element name
     * is the relation id and its text content is the related location id.
     */
    private static RelatedLocations createRelatedLocationsFromCastor(LocationRelations locationRelations,
                                                                     LocationComplexType locationComplexType,
                                                                     String id,
                                                                     ConfigFile configFile) {
        RelatedLocations relatedLocations = RelatedLocations.NONE;
        for (int i = 0, count = locationComplexType.getLocationComplexTypeSequenceCount(); i < count; i++) {
            AnyNode node = (AnyNode)
                    locationComplexType.getLocationComplexTypeSequence(i).
                            getLocationComplexTypeSequenceItem().getAnyObject();
            if (!TextUtils.equals(node.getNamespacePrefix(), "relatedLocationId")) continue;

            String locationRelationId = node.getLocalName();
            // Relation ids not declared before are added to the shared LocationRelations rather
            // than rejected.
            LocationRelation locationRelation = locationRelations
                    .addIfAbsent(locationRelationId, false);

            AnyNode firstChild = node.getFirstChild();
            // Only plain text content is accepted; a nested element or any attribute gets the
            // entry logged and skipped.
            if (firstChild != null && firstChild.getLocalName() != null || node.getFirstAttribute() != null) {
                log.error("Config.Error: Do not use inner elements for related location %s for location %s%n%s",
                        locationRelationId, id, configFile);
                continue;
            }

            // RelatedLocations is created on the first valid entry; without any valid entry the
            // shared NONE is returned.
            if (relatedLocations.isNone())
                relatedLocations = new RelatedLocations(locationRelations);

            // An empty element passes null as the related id.
            String relatedId = firstChild == null ? null : firstChild.getStringValue();
            // Any exception from initRelatedLocation is reported as a duplicate relation and the
            // entry is skipped; the remaining entries are still read.
            try {
                relatedLocations.initRelatedLocation(locationRelation, relatedId, id);
            } catch (Exception e) {
                log.error("Config.Error: Duplicate location relation %s for location %s%n%s",
                        locationRelationId, id, configFile);
            }
        }
        return relatedLocations;
    }

    /**
     * Sums this object, the id, the names, the point, the optional geometries, the relations, the
     * per-time fields, the attributes and the shared fields. Anything MemorySizeUtils has already
     * counted adds nothing.
     */
    @Override public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long size = clasz.getShallowMemorySize();
        long idSize = MemorySizeUtils.sizeOf(id);
        // persistentId is not counted
        size += idSize;
        size += nameAndLabels instanceof NameAndLabels ?
                ((NameAndLabels) nameAndLabels).getMemorySize() :
                MemorySizeUtils.sizeOf(nameAndLabels);
        // The id size is taken off here, and for polygon and line in OptionalGeometries, matching
        // the label that validateAndCalculateLatLongs gives the point (setLabel(id)), so the id
        // string counts once.
        size += MemorySizeUtils.sizeOf(geoPoint) - idSize;
        size += optionalGeometries.getMemorySize(idSize);
        if (relatedLocations != null) size += relatedLocations.getMemorySize();
        if (timeDependentFields != null) size += timeDependentFields.getMemorySize();
        if (attributes != null) size += attributes.getMemorySize();
        size += sharedFields.getMemorySize();

        // parentLocation, nextSiblingLocation and firstChildLocationOrTemporaryParentLocationId are not counted

        return size;
    }

    /**
     * Main constructor, used by the castor path and the public constructors. All arguments are
     * checked before super runs: the id is non-empty, at most 64 UTF bytes long and free of
     * special characters; a given resource set id is interned and non-empty; the required objects
     * are non-null.
     */
    Location(String id, String persistentId, String name, String description, String shortName, GeoPoint geoPoint,
             double bedLevel, double layerSigmaCoordinate, @Nullable String label, @Nullable CharSequence toolTipText,
             @Nullable String resourceLocationSetId, Period visibilityPeriod, RelatedLocations relatedLocations,
             Attributes attributes, ConfigFile configFile, ConfigFile persistentIdConfigFile, boolean temporary,
             int index) {
        // The hash passed to super comes from the id and ignores case; see calculateHashCode.
        super(Arguments.require.notNullAndNotEmpty(id)
                .max(64, TextUtils.getUtfLen(id))
                .not(IdsCompressUtils::containsSpecialChar, id)
                .isTrue(TextUtils.isIntern(resourceLocationSetId))
                .notNull(name)
                .notNull(description)
                .notNull(shortName)
                .notNull(geoPoint)
                .notNull(visibilityPeriod)
                .notNull(relatedLocations)
                .notNull(attributes)
                .notNull(configFile)
                .not(String::isEmpty, resourceLocationSetId)
                .toSuper(calculateHashCode(id)));

        // An odd count of % means at least one is not part of a %% pair, and the tooltip is then
        // dropped with a warning. "50%" has one and is dropped; "50%%" has two and is kept.
        if (toolTipText != null && TextUtils.countChar(toolTipText, '%') % 2 != 0) {
            log.warn("Ignoring tooltip text due to unexpected odd number of '%%' characters in '%s' for location with id '%s'. Use '%%%%' to get '%%' in the tooltip.",
                    toolTipText, id);
            toolTipText = null;
        }
        // Visibility ends are inclusive and end at millisecond 999, as getVisibilityPeriod
        // produces them.
        assert !visibilityPeriod.hasEnd() || DateUtils.getMillisPart(visibilityPeriod.getEndTime()) == 999L;

        this.id = id;
        this.persistentId = persistentId;
        // When the persistent id equals the id, it must be the very same interned instance.
        assert !persistentId.equals(id) || TextUtils.internEquals(persistentId, id);

        // Values equal to their fallback are not stored, and the getters derive them. The short
        // name is compared before the name is cleared; otherwise it would be compared with null
        // and kept. Example: id L1, name L1, short name L1 and an empty description leave nothing
        // to store, and getName returns L1.
        if (TextUtils.equals(name, shortName))
            shortName = null;
        if (TextUtils.equals(name, id))
            name = null;
        if (description.isEmpty())
            description = null;

        nameAndLabels = compactNameAndLabels(name, description, shortName, label, toolTipText);
        this.geoPoint = geoPoint;

        // Bed level and sigma coordinate are applied on top of the shared NONE; geometries arrive
        // later through the init methods.
        this.optionalGeometries = OptionalGeometries.NONE
                .createForLayerSigmaCoordinate(layerSigmaCoordinate)
                .createForBedLevel(bedLevel);

        // Starts with the default icon and NAME sorting, the values that initIcon and
        // initSortingAttributeDef check to allow exactly one later change.
        this.sharedFields = new SharedFields(resourceLocationSetId, getDefaultIcon(), AttributeDef.Predefined.NAME,
                visibilityPeriod, configFile, persistentIdConfigFile);

        this.relatedLocations = relatedLocations;

        this.attributes = attributes;
        // Links the attributes back to this location; Builder.setAttributes refuses attributes
        // already linked this way.
        this.attributes.initLocation(this);

        this.temporary = temporary;
        this.index = index;
    }

    /**
     * Chooses the smallest form. Null when everything is null, the compacted name alone when only
     * a name remains, otherwise a NameAndLabels record. The tooltip is kept as passed; the other
     * texts go through TextUtils.tryCompact.
     */
    @Nullable private static CharSequence compactNameAndLabels(@Nullable String name,
                                                               @Nullable String description,
                                                               @Nullable String shortName,
                                                               @Nullable String label,
                                                               @Nullable CharSequence toolTipText) {
        if (name == null && description == null && shortName == null && label == null && toolTipText == null)
            return null;

        if (description == null && shortName == null && label == null && toolTipText == null)
            return TextUtils.tryCompact(name);

        return new NameAndLabels(
                TextUtils.tryCompact(name),
                TextUtils.tryCompact(description),
                TextUtils.tryCompact(label),
                toolTipText,
                TextUtils.tryCompact(shortName));
    }

    /**
     * Called once per location while the hierarchy is linked. The parent must match the id parked
     * in the child slot, and the slot is then reset to null so children can be added.
     */
    void initParentLocation(Location parentLocation) {
        Arguments.require.notNull(parentLocation);
        ExceptionUtils.illegalStateWhen(this.parentLocation != null, "this.parentLocation already set");
        this.parentLocation = parentLocation;

        // The cast expects the slot to still hold the parked id or null; the check is skipped when
        // the parent is NONE.
        assert parentLocation.isNone() || parentLocation.idEquals((String) firstChildLocationOrTemporaryParentLocationId);
        firstChildLocationOrTemporaryParentLocationId = null;
    }

    boolean isParentLocationInitialised() {
        return parentLocation != null;
    }

    /**
     * True once the child slot holds a Location, including NONE for a leaf; false while it is null
     * or still holds a parked parent id.
     */
    boolean isChildLocationInitialised() {
        return this.firstChildLocationOrTemporaryParentLocationId instanceof Location;
    }

    /**
     * Walks up the parent chain one step at a time while a second pointer moves two steps, until
     * NONE is reached. Every ancestor's parent must already be set. Meeting this location means it
     * lies on a cycle: its parent is cut to NONE and false is returned. Example: A with parent B
     * and B with parent A visits B, then A, so A becomes a root.
     */
    boolean validateParentRecursion() {
        Location parent = parentLocation;
        Location fast = parentLocation;
        // NONE's parent is NONE itself, so once the fast pointer reaches NONE it stays there and
        // never becomes null.
        while (parent != NONE) {
            if (parent == this) {
                parentLocation = NONE;
                return false;
            }
            parent = Objects.requireNonNull(parent).parentLocation;
            fast = Objects.requireNonNull(Objects.requireNonNull(fast).parentLocation).parentLocation;
            // The pointers also meet at NONE at the top of a chain without a cycle: for A with
            // parent B and B a root, both are NONE after one step and true is returned. A meeting
            // elsewhere is a cycle above that does not include this location.
            if (fast == parent && parent != this) return true;
        }
        return true;
    }

    /**
     * Links the direct children in the given order (the list form of addChildLocationToFront).
     */
    void initChildLocations(Locations childLocations) {
        // a leaf: NONE in the child slot
        if (childLocations.size() == 0) {
            // An empty list makes this location a leaf; addChildLocationToFront refuses to add
            // children after that.
            firstChildLocationOrTemporaryParentLocationId = NONE;
            return;
        }
        // Children are added from last to first so the chain keeps the list's order: for B, C and
        // D, adding D, then C, then B gives B, C, D.
        for (int i = childLocations.size() - 1; i >= 0; i--) addChildLocationToFront(childLocations.get(i));
    }

    /**
     * All-level children are walked from the child chains when asked for; this step makes sure the
     * parent chain above this location has no cycle, which those walks rely on.
     */
    void initAllLevelChildLocations() {
        // A location found on a cycle is logged and turned into a root by validateParentRecursion.
        if (!validateParentRecursion()) log.error("Config.Error: location %s is its own ancestor; it is made a root location", id);
    }

    /**
     * Usable only before any child is linked, and only once. A null id leaves the slot null, which
     * means no parent.
     */
    public void initTemporaryParentLocationId(@Nullable String temporaryParentLocationId) {
        ExceptionUtils.illegalStateWhen(firstChildLocationOrTemporaryParentLocationId instanceof Location, "initTemporaryParentLocationId can only be set while initializing");
        ExceptionUtils.illegalStateWhen(this.firstChildLocationOrTemporaryParentLocationId != null, "parentLocationId already set");
        this.firstChildLocationOrTemporaryParentLocationId = temporaryParentLocationId;
    }

    /**
     * Puts the child at the head of this location's sibling chain. A leaf with NONE in its slot
     * refuses it, and the child must not have a next sibling yet. The class check tells an
     * existing first child from a parked parent id, which is simply overwritten.
     */
    void addChildLocationToFront(Location childLocation) {
        ExceptionUtils.illegalStateWhen(firstChildLocationOrTemporaryParentLocationId == Location.NONE, "none");
        if (this.firstChildLocationOrTemporaryParentLocationId != null &&
                this.firstChildLocationOrTemporaryParentLocationId.getClass() == Location.class) {
            ExceptionUtils.illegalStateWhen(childLocation.nextSiblingLocation != null, "none");
            childLocation.nextSiblingLocation = (Location) this.firstChildLocationOrTemporaryParentLocationId;
        }
        this.firstChildLocationOrTemporaryParentLocationId = childLocation;
    }

    AttributeDef getSortingAttributeDef() {
        return sharedFields.sortingAttributeDef;
    }

    /**
     * Allowed once. The check relies on the def still being the default NAME, so setting NAME
     * itself leaves it open to a later change.
     */
    void initSortingAttributeDef(AttributeDef sortingAttributeDef) {
        if (sortingAttributeDef.isNone()) System.currentTimeMillis();
        Arguments.require.notNullAndNotNone(sortingAttributeDef);
        ExceptionUtils.illegalStateWhen(this.sharedFields.sortingAttributeDef != AttributeDef.Predefined.NAME,
                "this.sortingAttributeDef already set");
        // Creates new shared fields, so other locations that share the old ones keep their sorting
        // def.
        sharedFields = sharedFields.createFor(sortingAttributeDef);
    }

    /**
     * A grid can be set once. For a time-dependent location it applies to all time, and the
     * "already set" check looks at the latest time.
     */
    void initGridGeometry(Geometry gridGeometry) {
        Arguments.require.notNull(gridGeometry);
        TimeDependentLocationFields fields = this.timeDependentFields;
        ExceptionUtils.illegalStateWhen(optionalGeometries.gridGeometry != null ||
                (timeDependentFields != null && timeDependentFields.getGridGeometry(Long.MAX_VALUE) != null), "geometry already initialized");
        if (fields != null) {
            fields.initGridGeometry(Period.ANY_TIME, gridGeometry);
        } else {
            optionalGeometries = optionalGeometries.createForGridGeometry(gridGeometry);
        }
    }

    /**
     * Allowed once; the default icon instance stands for "not yet set".
     */
    public void initIcon(BufferedImageIcon icon) {
        Arguments.require.notNull(icon);
        ExceptionUtils.illegalStateWhen(sharedFields.icon != DEFAULT_ICON, "icon already initialized");
        this.sharedFields = sharedFields.createForIcon(icon);
    }

    /**
     * Any Swing icon; one that is not a BufferedImageIcon is painted into one first.
     */
    public void initIcon(javax.swing.Icon icon) {
        // A non-buffered icon is painted at its own size into an ARGB image. Math.max keeps width
        // and height at least 1, since BufferedImage rejects zero sizes, and the Graphics is
        // disposed even when painting throws.
        Arguments.require.notNull(icon);
        if (icon instanceof BufferedImageIcon) {
            initIcon((BufferedImageIcon) icon);
            return;
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(Math.max(1, icon.getIconWidth()),
                Math.max(1, icon.getIconHeight()), java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        try {
            icon.paintIcon(null, graphics, 0, 0);
        } finally {
            graphics.dispose();
        }
        initIcon(new BufferedImageIcon(image));
    }

    /**
     * The polygon for all time.
     */
    void initPolygonGeometry(PolygonGeometry polygonGeometry) {
        initPolygonGeometry(Period.ANY_TIME, polygonGeometry);
    }

    /**
     * A time-independent location accepts one polygon; a time-dependent one passes each period's
     * polygon on to its per-time fields.
     */
    void initPolygonGeometry(Period period, PolygonGeometry polygonGeometry) {
        Arguments.require.notNull(polygonGeometry);
        ExceptionUtils.illegalStateWhen(timeDependentFields == null && optionalGeometries.polygonGeometry != null, "polygon geometry already initialized");
        if (timeDependentFields != null) {
            timeDependentFields.initPolygonGeometry(period, polygonGeometry);
        } else {
            optionalGeometries = optionalGeometries.createForPolygonGeometry(polygonGeometry);
        }
    }

    /**
     * Same rule as initPolygonGeometry, applied to line geometry.
     */
    void initLineGeometry(Period period, LineGeometry lineGeometry) {
        Arguments.require.notNull(lineGeometry);
        ExceptionUtils.illegalStateWhen(timeDependentFields == null && optionalGeometries.lineGeometry != null, "line geometry already initialized");
        if (timeDependentFields != null) {
            timeDependentFields.initLineGeometry(period, lineGeometry);
        } else {
            optionalGeometries = optionalGeometries.createForLineGeometry(lineGeometry);
        }
    }

    /**
     * The branch does not vary over time and can be set once.
     */
    void initBranch(Branch branch) {
        Arguments.require.notNull(branch);
        ExceptionUtils.illegalStateWhen(optionalGeometries.branch != null, "branch already initialized, %s", this);
        optionalGeometries = optionalGeometries.createForBranch(branch);
    }

    /**
     * A time-dependent location stores the relation for the given period; otherwise the period is
     * ignored and the relation applies to all time.
     */
    void initRelatedLocation(Period period, LocationRelations locationRelations,
                             LocationRelation locationRelation, String relatedLocationId) {
        if (this.timeDependentFields != null) {
            assert id != null;
            timeDependentFields.initRelatedLocation(period, locationRelations, locationRelation, relatedLocationId, id);
            return;
        }
        assert relatedLocations != null;
        RelatedLocations locations = relatedLocations;
        // The shared NONE is never written to; a fresh RelatedLocations replaces it on first use.
        if (locations.isNone()) {
            locations = new RelatedLocations(locationRelations);
            this.relatedLocations = locations;
        }
        assert id != null;
        locations.initRelatedLocation(locationRelation, relatedLocationId, id);
    }

    /**
     * Before writing, the value count is raised to valueIndex + 1, so a value at index 2 asks for
     * a count of 3. Time-dependent locations pass the period on; the others ignore it.
     */
    void initAttributeDateTime(AttributeDef attributeDef, Period period, int valueIndex, long msecs) {
        if (timeDependentFields != null) {
            timeDependentFields.initAttributeDateTime(attributeDef, period, valueIndex, msecs);
        } else {
            assert attributes != null;
            attributes.updateValueCount(attributeDef, valueIndex + 1);
            attributes.initDateTime(attributeDef, valueIndex, msecs);
        }
    }

    /**
     * Same pattern as initAttributeDateTime, for a boolean that may be null.
     */
    void initAttributeBoolean(AttributeDef attributeDef, Period period, int valueIndex, @Nullable Boolean value) {
        if (timeDependentFields != null) {
            timeDependentFields.initAttributeBoolean(attributeDef, period, valueIndex, value);
        } else {
            assert attributes != null;
            attributes.updateValueCount(attributeDef, valueIndex + 1);
            attributes.initBoolean(attributeDef, valueIndex, value);
        }
    }

    /**
     * Same pattern as initAttributeDateTime, for a number.
     */
    void initAttributeNumber(AttributeDef attributeDef, Period period, int valueIndex, double value) {
        if (timeDependentFields != null) {
            timeDependentFields.initAttributeNumber(attributeDef, period, valueIndex, value);
        } else {
            assert attributes != null;
            attributes.updateValueCount(attributeDef, valueIndex + 1);
            attributes.initNumber(attributeDef, valueIndex, value);
        }
    }

    /**
     * Same pattern as initAttributeDateTime, for text that may be null.
     */
    void initAttributeText(AttributeDef attributeDef, Period period, int valueIndex, @Nullable CharSequence value) {
        if (timeDependentFields != null) {
            timeDependentFields.initAttributeText(attributeDef, period, valueIndex, value);
        } else {
            assert attributes != null;
            attributes.updateValueCount(attributeDef, valueIndex + 1);
            attributes.initText(attributeDef, valueIndex, value);
        }
    }

    /**
     * Changes only the Z of the point and keeps X, Y and datum. For a time-dependent location it
     * takes the point valid at the period start, rebuilds it only when Z differs and stores it for
     * the whole period; otherwise the constant point is always rebuilt.
     */
    void initZ(Period period, double z) {
        if (timeDependentFields != null) {
            GeoPoint geoPoint = timeDependentFields.getPointGeometry(period.getStartTime());
            assert geoPoint != null;
            if (geoPoint.getZ() != z) {
                GeoDatum geoDatum = geoPoint.getGeoDatum();
                geoPoint = geoDatum.createXYZ(geoPoint.getX(), geoPoint.getY(), z);
            }
            timeDependentFields.initPointGeometry(period, geoPoint);
        } else {
            assert geoPoint != null;
            GeoDatum geoDatum = geoPoint.getGeoDatum();
            this.geoPoint = geoDatum.createXYZ(geoPoint.getX(), geoPoint.getY(), z);
        }
    }

    /**
     * Builds the NONE sentinel: no id, the fixed name "none", a point at 0,0 in WGS 1984, shared
     * NONE sub-objects, and parent and child slots pointing to itself so that hierarchy walks stop
     * at NONE.
     */
    @NoneConstructor(ReferencesOtherNones.YES) private Location() {
        super(0);
        id = null;
        persistentId = null;
        nameAndLabels = "none";

        geoPoint = new Wgs1984Point(0, 0);

        optionalGeometries = OptionalGeometries.NONE;

        sharedFields = SharedFields.NONE;

        relatedLocations = RelatedLocations.NONE;

        // Attributes.NONE can still be null while classes initialise. setNonAttributes covers that
        // case; it accepts a call only on NONE, or while NONE itself is still unset.
        if (Attributes.NONE != null) Attributes.NONE.initLocation(this);
        attributes = Attributes.NONE;
        temporary = false;
        parentLocation = this;

        firstChildLocationOrTemporaryParentLocationId = this;

        index = -1;
    }

    /**
     * Builder path. It copies the builder's values and can append the new location as the last
     * child of the builder's parent. It then stores either one field set or, when the builder has
     * times, fields per period.
     */
    Location(Builder builder, boolean temporary, int index, boolean connectWithParent) {
        super(calculateHashCode(builder.id));

        ExceptionUtils.illegalStateWhen(builder.id == null);
        String id = TextUtils.intern(builder.id);
        this.id = id;
        persistentId = TextUtils.intern(builder.persistentId, id);

        String name = TextUtils.intern(builder.name, id);
        String shortName = TextUtils.intern(builder.shortName, name);
        // As in the main constructor, a short name equal to the name and a name equal to the id
        // are not stored.
        if (TextUtils.internEquals(name, shortName)) shortName = null;
        if (TextUtils.internEquals(name, id)) name = null;
        String description = builder.description;
        if (description.isEmpty()) description = null;
        this.nameAndLabels = compactNameAndLabels(name, description, shortName, builder.label, builder.toolTipText);

        this.sharedFields = builder.buildSharedField();

        // Appends after the parent's last child, unlike addChildLocationToFront; a parent whose
        // slot is null or NONE gets the new location as its first child. For a parent with
        // children B and C, a new D ends up as B, C, D.
        if (connectWithParent) {
            parentLocation = builder.parentLocation;
            if (parentLocation.firstChildLocationOrTemporaryParentLocationId == null ||
                    parentLocation.firstChildLocationOrTemporaryParentLocationId == NONE) {
                parentLocation.firstChildLocationOrTemporaryParentLocationId = this;
            } else {
                Location lastSibling = (Location) parentLocation.firstChildLocationOrTemporaryParentLocationId;
                while (lastSibling.nextSiblingLocation != null && lastSibling.nextSiblingLocation != NONE)
                    lastSibling = lastSibling.nextSiblingLocation;
                lastSibling.nextSiblingLocation = this;
            }
        }
        this.temporary = temporary;

        this.optionalGeometries = OptionalGeometries.NONE
                .createForBranch(builder.branch)
                .createForLayerSigmaCoordinate(builder.layerSigmaCoordinate)
                .createForBedLevel(builder.bedLevel);

        this.index = index;

        // Without any addTime call the builder's single field set is used and the location is time
        // independent.
        if (builder.timeCount == 0) {
            Builder.Fields fields = builder.currentFields;
            this.geoPoint = fields.geoPoint;
            if (fields.geoPoint instanceof EditableGeoPoint) {
                ((EditableGeoPoint) fields.geoPoint).setLabel(id);
            }

            this.optionalGeometries =
                    optionalGeometries.createForPolygonGeometry(builder.currentFields.polygonGeometry)
                            .createForGridGeometry(builder.currentFields.gridGeometry)
                            .createForLineGeometry(builder.currentFields.lineGeometry);
            this.relatedLocations = fields.relatedLocations;
            // Attributes are duplicated and frozen so the builder's instance stays unchanged; the
            // copy is then linked to this location.
            this.attributes = fields.attributes.duplicate();
            this.attributes.freeze();
            this.attributes.initLocation(this);
        } else {
            // Time dependent. Each period runs from its own time to the next period's time, and
            // the last one runs to the visibility end: times 0, 100 and 200 with visibility end
            // 999 give 0–100, 100–200 and 200–999. Every period must have polygon, grid and line
            // geometry set.
            Builder.Fields first = builder.fields[0];
            assert first.polygonGeometry != null;
            assert first.gridGeometry != null;
            assert first.lineGeometry != null;
            Attributes firstAttributes = first.attributes.duplicate();
            firstAttributes.freeze();
            TimeDependentLocationFields timeDependentLocationFields = new TimeDependentLocationFields(
                    first.geoPoint, first.polygonGeometry, first.gridGeometry, first.lineGeometry,
                    firstAttributes, first.relatedLocations, new Period(first.time, builder.timeCount > 1 ?
                    builder.fields[1].time : sharedFields.visibilityPeriod.getEndTime()));
            timeDependentFields = timeDependentLocationFields;

            for (int i = 1, n = builder.timeCount; i < n; i++) {
                long endTime = i < builder.timeCount - 1 ? builder.fields[i + 1].time :
                        sharedFields.visibilityPeriod.getEndTime();
                Builder.Fields fields = builder.fields[i];
                Period period = new Period(fields.time, endTime);
                timeDependentLocationFields.addPeriod(period);
                if (fields.geoPoint instanceof EditableGeoPoint)
                    ((EditableGeoPoint) fields.geoPoint).setLabel(id);
                timeDependentLocationFields.initPointGeometry(period, fields.geoPoint);
                assert fields.polygonGeometry != null;
                timeDependentLocationFields.initPolygonGeometry(period, fields.polygonGeometry);
                assert fields.gridGeometry != null;
                timeDependentLocationFields.initGridGeometry(period, fields.gridGeometry);
                assert fields.lineGeometry != null;
                timeDependentLocationFields.initLineGeometry(period, fields.lineGeometry);
                Attributes attributes = fields.attributes.duplicate();
                attributes.freeze();
                timeDependentLocationFields.initAttributes(period, attributes);
                timeDependentLocationFields.initRelatedLocations(period, fields.relatedLocations);
            }
        }

        if (!connectWithParent) return;
        // Marks the new location as a leaf by putting NONE in its still-empty child slot.
        addChildLocationToFront(Location.NONE);
    }

    // ---------------------------------------------------------------------------------------------
    // no side effects
    // ---------------------------------------------------------------------------------------------

    public int getIndex() {
        return index;
    }

    @NullForNone public String getId() {
        return id;
    }

    /**
     * Case-sensitive; idEqualsIgnoreCase is the case-insensitive form, which agrees with the hash.
     */
    public boolean idEquals(@Nullable String otherId) {
        return TextUtils.equals(id, otherId);
    }

    boolean idEqualsIgnoreCase(@Nullable String id) {
        return TextUtils.equalsIgnoreCase(this.id, id);
    }

    @Nullable public String getPersistentId() {
        return persistentId;
    }

    public boolean persistentIdEquals(String otherId) {
        return TextUtils.equals(persistentId, otherId);
    }

    boolean persistentIdInternEquals(String otherId) {
        return TextUtils.internEquals(persistentId, otherId);
    }

    public String getDescription() {
        return getDescriptionAsCharSequence().toString();
    }

    /**
     * A description exists only inside a NameAndLabels record; null or a bare name gives an empty
     * string.
     */
    public CharSequence getDescriptionAsCharSequence() {
        if (nameAndLabels == null) return "";
        if (nameAndLabels.getClass() != NameAndLabels.class) return "";
        return ObjectUtils.defaultIfNull(((NameAndLabels) nameAndLabels).description, "");
    }

    /**
     * Falls back from short name to name to id; a bare stored name is returned as it is.
     */
    @Nullable public String getShortName() {
        if (nameAndLabels == null) return id;
        if (nameAndLabels.getClass() != NameAndLabels.class) return nameAndLabels.toString();
        NameAndLabels nameAndLabels = (NameAndLabels) this.nameAndLabels;
        assert id != null;
        return ObjectUtils.defaultIfNull(nameAndLabels.shortName, nameAndLabels.name, id).toString();
    }

    /**
     * Rebuilds the record with the new short name. The description is trimmed to null when empty,
     * so it is not stored.
     */
    void setShortName(String shortName) {
        nameAndLabels = compactNameAndLabels(getName(), TextUtils.trimToNull(getDescription()), shortName,
                getLabel(), getToolTipText());
    }

    /**
     * With nothing stored the id is the name, and a bare CharSequence is the name itself.
     */
    public String getName() {
        if (nameAndLabels == null) {
            assert id != null;
            return id;
        }
        if (nameAndLabels.getClass() != NameAndLabels.class) return nameAndLabels.toString();
        assert id != null;
        return ObjectUtils.defaultIfNull(((NameAndLabels) nameAndLabels).name, id).toString();
    }

    /**
     * Same lookup as getName but without converting to String, so a compacted name comes back as
     * stored.
     */
    public CharSequence getNameAsCharSequence() {
        if (nameAndLabels == null) {
            assert id != null;
            return id;
        }
        if (nameAndLabels.getClass() != NameAndLabels.class) return nameAndLabels;
        assert id != null;
        return ObjectUtils.defaultIfNull(((NameAndLabels) nameAndLabels).name, id);
    }

    public double getLayerSigmaCoordinate() {
        return optionalGeometries.layerSigmaCoordinate;
    }

    public double getBedLevel() {
        return optionalGeometries.bedLevel;
    }

    /**
     * Constant relations win; otherwise the relations valid at the given time are returned.
     */
    public RelatedLocations getRelatedLocations(long time) {
        RelatedLocations locations = this.relatedLocations;
        if (locations != null) return locations;
        assert timeDependentFields != null;
        return timeDependentFields.getRelatedLocations(time);
    }

    /**
     * The related locations are filtered to those visible at some time in the period; a relation
     * with no entries gives NONE.
     */
    public Locations getRelatedLocations(LocationRelation locationRelation, Period period) {
        RelatedLocations relatedLocations = this.relatedLocations;
        assert relatedLocations != null || timeDependentFields != null;
        if (relatedLocations != null) {
            Locations locations = relatedLocations.getAll(locationRelation);
            return locations == null ? NONE : LocationUtils.getVisible(locations, period);
        }
        return timeDependentFields.getRelatedLocations(locationRelation, period);
    }

    /**
     * Gives the visibility period, unless the location is time dependent and a relation is given.
     * In that case the per-time fields work out, within the visibility period, when this related
     * location applies.
     */
    public Period getPeriod(LocationRelation locationRelation, Location relatedLocation) {
        if (locationRelation.isNone()) return sharedFields.visibilityPeriod;
        TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
        if (timeDependentFields == null) return sharedFields.visibilityPeriod;
        return timeDependentFields.getRelatedLocationPeriod(locationRelation, relatedLocation,
                sharedFields.visibilityPeriod);
    }

    /**
     * Attribute values addressed by LocationAttributeDef (with periods), as read from location set
     * shape and dbase files and written for the dbf export. Created on first use.
     */
    public synchronized LocationAttributes getAttributes() {
        // Synchronized so that concurrent first calls create only one instance.
        if (locationAttributes == null) locationAttributes = new LocationAttributes();
        return locationAttributes;
    }

    /**
     * Constant attributes win; otherwise the attributes valid at the time are returned.
     */
    @Override public Attributes getAttributes(long time) {
        Attributes attributes = this.attributes;
        if (attributes != null) return attributes;
        assert timeDependentFields != null;
        attributes = timeDependentFields.getAttributes(time);
        assert attributes != null;
        return attributes;
    }

    /**
     * A location still holding the shared Attributes.NONE gets a new Attributes of its own rather
     * than unfreezing the shared one. Otherwise the attributes valid at the time are unfrozen in
     * place.
     */
    public Attributes unfreezeAttributes(long time, AttributeDefs attributeDefs) {
        Attributes attributes = this.attributes;
        if (attributes == null || !attributes.isNone()) {
            attributes = getAttributes(time);
            attributes.unfreeze();
        } else {
            attributes = new Attributes(attributeDefs, AttributeModifiers.NONE);
            this.attributes = attributes;
        }
        return attributes;
    }

    /**
     * Every text must match; an empty array matches.
     */
    boolean containsAttributeTextValues(AttributeText[] attributeTexts, long time) {
        for (AttributeText attributeText : attributeTexts) if (!containsAttributeTextValues(attributeText, time)) return false;
        return true;
    }

    /**
     * isContains picks a substring match over an exact match, tested on any value of the
     * attribute.
     */
    private boolean containsAttributeTextValues(AttributeText attributeText, long time) {
        Attributes attributes = getAttributes(attributeText.getLocationRelation(), time);
        return attributeText.isContains() ?
                attributes.anyValueContains(TaskRunDescriptor.NONE, attributeText.getAttributeDef(), attributeText.getText()) :
                attributes.anyValueEquals(TaskRunDescriptor.NONE, attributeText.getAttributeDef(), attributeText.getText());
    }

    /**
     * A missing related location gives Attributes.NONE rather than null.
     */
    private Attributes getAttributes(LocationRelation locationRelation, long time) {
        if (locationRelation.isNone()) return getAttributes(time);
        Location relatedLocation = getRelatedLocations(time).get(locationRelation);
        return relatedLocation == null ? Attributes.NONE : relatedLocation.getAttributes(time);
    }

    /**
     * Time independent: relations unless NONE, and attributes, are frozen and nothing else
     * changes. Time dependent: after the per-time fields are frozen, values that stay constant
     * over all periods are copied into the constant slots. This copy happens only when the first
     * period starts at the visibility start.
     */
    public void freeze(RegionLocations locations) {
        if (timeDependentFields == null) {
            assert relatedLocations != null;
            if (!relatedLocations.isNone()) relatedLocations.freeze(locations, this);
            assert attributes != null;
            attributes.freeze();
            return;
        }
        timeDependentFields.freeze(locations, this);

        // The bits tested below are 0x1 point, 0x2 grid, 0x4 polygon, 0x8 line, 0x10 relations and
        // 0x20 attributes; -1 means every value is constant.
        int constantFlags = timeDependentFields.getConstantFlags();
        long time = timeDependentFields.getTime(0);
        if (time != sharedFields.visibilityPeriod.getStartTime()) return;

        if ((constantFlags & 0x1) != 0) geoPoint = timeDependentFields.getPointGeometry(time);

        // The optional geometries are cleared first so that only the constant ones are set back.
        optionalGeometries = optionalGeometries
                .createForGridGeometry(null)
                .createForLineGeometry(null)
                .createForPolygonGeometry(null);

        if ((constantFlags & 0x4) != 0)
            optionalGeometries = optionalGeometries.createForPolygonGeometry(timeDependentFields.getPolygonGeometry(time));

        if ((constantFlags & 0x2) != 0)
            optionalGeometries = optionalGeometries.createForGridGeometry(timeDependentFields.getGridGeometry(time));

        if ((constantFlags & 0x8) != 0)
            optionalGeometries = optionalGeometries.createForLineGeometry(timeDependentFields.getLineGeometry(time));

        if ((constantFlags & 0x10) != 0) relatedLocations = timeDependentFields.getRelatedLocations(time);
        if ((constantFlags & 0x20) != 0) attributes = timeDependentFields.getAttributes(time);

        // When every value is constant the per-time fields are dropped and the location is time
        // independent again; otherwise the copied values are cleared from them.
        if (constantFlags == -1) {
            timeDependentFields = null;
        } else {
            timeDependentFields.clearConstantFields(constantFlags);
        }
    }

    /**
     * Equal SharedFields of many locations collapse into one instance, and relations and
     * attributes are deduplicated with the same deduplicator.
     */
    public void deduplicate(Deduplicator deduplicator) {
        sharedFields = deduplicator.intern(sharedFields);

        if (timeDependentFields == null) {
            assert relatedLocations != null;
            relatedLocations.deduplicate(deduplicator);
            assert attributes != null;
            attributes.deduplicate(deduplicator);
        } else {
            timeDependentFields.deduplicate(deduplicator);
        }
    }

    /**
     * Long.MAX_VALUE selects the latest period of a time-dependent location.
     */
    @Deprecated public GeoPoint getGeoPoint() {
        return getGeoPoint(Long.MAX_VALUE);
    }

    /**
     * As getGeoPoint(): the latest polygon, grid or profile of a time-dependent location.
     */
    @Deprecated @Nullable public GeoMultiPoint getPolygon() {
        return getPolygon(Long.MAX_VALUE);
    }

    @Deprecated @Nullable public PolygonGeometry getPolygonGeometry() {
        return getPolygonGeometry(Long.MAX_VALUE);
    }

    @Deprecated @Nullable public Geometry getGridGeometry() {
        return getGridGeometry(Long.MAX_VALUE);
    }

    @Deprecated @Nullable public ProfileGeometry getProfileGeometry() {
        return getProfileGeometry(Long.MAX_VALUE);
    }

    public int getTimeCount() {
        if (timeDependentFields != null) return timeDependentFields.getTimeCount();
        return 1;
    }

    /**
     * A time-independent location has exactly one time, its visibility start; any other index
     * throws.
     */
    public long getTime(int index) {
        if (timeDependentFields != null) return timeDependentFields.getTime(index);
        if (index != 0) throw new IllegalArgumentException("index != 0");
        return sharedFields.visibilityPeriod.getStartTime();
    }

    public int getBestIndexOfTime(long time) {
        if (timeDependentFields != null) return timeDependentFields.bestIndexOfTime(time);
        return 0;
    }

    public void addPeriodForUnitTest(Period period) {
        addPeriod(period);
    }

    /**
     * A time-independent location reports a start only after addPeriod has marked its visibility
     * period.
     */
    boolean hasStartTime(long time) {
        if (timeDependentFields != null) return timeDependentFields.hasStartTime(time);
        if (!periodMarked) return false;
        return sharedFields.visibilityPeriod.getStartTime() == time;
    }

    /**
     * The per-time fields are asked with time + 1, one past the inclusive end; the visibility end
     * is compared as it is.
     */
    boolean hasEndTime(long time) {
        if (timeDependentFields != null) return timeDependentFields.hasEndTime(time + 1L);
        if (!periodMarked) return false;
        return sharedFields.visibilityPeriod.getEndTime() == time;
    }

    /**
     * Registers a period, which must end at millisecond 999. For a time-independent location, a
     * period equal to the visibility period is only marked, once. Any other period converts the
     * location: its constant values seed TimeDependentLocationFields over the visibility period,
     * the constant slots are emptied, and the period is added.
     */
    void addPeriod(Period period) {
        ExceptionUtils.illegalStateWhen(period.hasEnd() && DateUtils.getMillisPart(period.getEndTime()) != 999,
                "visibilityPeriod.hasEnd() && DateUtils.getMillisPart(visibilityPeriod.getEndTime()) != 999");
        if (timeDependentFields == null) {
            if (period.fastEquals(sharedFields.visibilityPeriod)) {
                ExceptionUtils.illegalStateWhen(periodMarked, "Period %s already added", period);
                periodMarked = true;
                return;
            }
            // Besides an equal period, a second period that shares a start or an end with the
            // marked one is refused.
            ExceptionUtils.illegalStateWhen(periodMarked && sharedFields.visibilityPeriod.getStartTime() == period.getStartTime(),
                    "Already a period with start time %tc exists", period.getStartTime());
            ExceptionUtils.illegalStateWhen(periodMarked && sharedFields.visibilityPeriod.getEndTime() == period.getEndTime(),
                    "Already a period with end time %tc exists", period.getEndTime());
        }
        if (timeDependentFields != null) {
            timeDependentFields.addPeriod(period);
            // The visibility period is joined with the new period.
            sharedFields = sharedFields.createForVisibilityPeriod(sharedFields.visibilityPeriod.join(period));
        } else {
            assert geoPoint != null;
            assert attributes != null;
            assert relatedLocations != null;
            timeDependentFields = new TimeDependentLocationFields(
                    geoPoint, optionalGeometries.polygonGeometry, optionalGeometries.gridGeometry,
                    optionalGeometries.lineGeometry, attributes, relatedLocations, sharedFields.visibilityPeriod);
            // Without an earlier mark, the seeded visibility period does not count as an added
            // period.
            if (!periodMarked) timeDependentFields.clearPeriodMarks();
            geoPoint = null;
            optionalGeometries = optionalGeometries
                    .createForGridGeometry(null)
                    .createForLineGeometry(null)
                    .createForPolygonGeometry(null);
            attributes = null;
            relatedLocations = null;

            timeDependentFields.addPeriod(period);
            assert !period.hasEnd() || DateUtils.getMillisPart(period.getEndTime()) == 999L;
            sharedFields = sharedFields.createForVisibilityPeriod(sharedFields.visibilityPeriod.join(period));
        }
    }

    void clearPeriodMarks() {
        this.periodMarked = false;
        if (timeDependentFields != null) timeDependentFields.clearPeriodMarks();
    }

    /**
     * Walks up recursively. Each level must have its parent linked, and the chain must be free of
     * cycles, which initAllLevelChildLocations checks.
     */
    public Location getRootParentLocation() {
        ExceptionUtils.illegalStateWhen(parentLocation == null, "not initialized");
        return parentLocation.isNone() ? this : parentLocation.getRootParentLocation();
    }

    /**
     * Valid only while the slot holds the parked id or null; once a child Location is there, the
     * cast fails.
     */
    @Nullable String getTemporaryParentLocationId() {
        return (String) firstChildLocationOrTemporaryParentLocationId;
    }

    /**
     * The id of the parent location; before initParentLocation the configured (temporary) one,
     * null without a parent.
     */
    @Nullable public String getParentLocationId() {
        Location parentLocation = this.parentLocation;
        if (parentLocation == null) return getTemporaryParentLocationId();
        return parentLocation.isNone() ? null : parentLocation.getId();
    }

    public Location getParentLocation() {
        Location parentLocation = this.parentLocation;
        ExceptionUtils.illegalStateWhen(parentLocation == null, "first call initParentLocation");
        return parentLocation;
    }

    /**
     * Return the id of the locationSet this location was imported from; Return null otherwise.
     */
    @Nullable public String getResourceLocationSetId() {
        return sharedFields.resourceLocationSetId;
    }

    /**
     * Returns only the first polygon of the geometry.
     */
    @Nullable public GeoMultiPoint getPolygon(long time) {
        PolygonGeometry geometry = getPolygonGeometry(time);
        return geometry == null ? null : geometry.getPolygon(0, null);
    }

    /**
     * Returns only the first line of the geometry.
     */
    @Nullable public GeoMultiPoint getLine(long time) {
        Geometry geometry = getLineGeometry(time);
        return geometry == null ? null : geometry.getLine(0);
    }

    /**
     * (used by runs, TimeSeriesInfos): every descendant, depth first with each child before its own
     * children (A with children B and D, B with child C, gives B, C, D); null without children.
     */
    public Locations getAllLevelChildLocations() {
        // Relies on the hierarchy being linked, because getChildLocations casts the child slot at
        // every level.
        Locations children = getChildLocations();
        if (children == Location.NONE) return null;
        java.util.ArrayList<Location> res = new java.util.ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            Location child = children.get(i);
            res.add(child);
            Locations deeper = child.getAllLevelChildLocations();
            if (deeper == null) continue;
            for (int j = 0; j < deeper.size(); j++) res.add(deeper.get(j));
        }
        return LocationUtils.asList(res.toArray(new Location[0]));
    }

    /**
     * The slot must hold NONE or a child Location. A single child without a sibling is returned as
     * itself, since a Location is its own one-element list.
     */
    public Locations getChildLocations() {
        if (firstChildLocationOrTemporaryParentLocationId == Location.NONE) return Location.NONE;
        Location firstChildLocation = (Location) firstChildLocationOrTemporaryParentLocationId;
        assert firstChildLocation != null;
        if (firstChildLocation.nextSiblingLocation == null) return firstChildLocation;
        ArrayBuilder<Location> builder = clasz.newArrayBuilder();
        firstChildLocation = (Location) firstChildLocationOrTemporaryParentLocationId;
        while (firstChildLocation != null) {
            builder.add(firstChildLocation);
            firstChildLocation = firstChildLocation.nextSiblingLocation;
        }
        return LocationUtils.asList(builder.build());
    }

    /**
     * Stops at the first child that matches; a leaf gives false.
     */
    boolean anyMatchForAnyChild(Predicate<Location, Error> predicate) {
        if (firstChildLocationOrTemporaryParentLocationId == Location.NONE) return false;
        Location firstChildLocation = (Location) firstChildLocationOrTemporaryParentLocationId;
        assert firstChildLocation != null;
        if (firstChildLocation.nextSiblingLocation == null) return predicate.test(firstChildLocation);
        firstChildLocation = (Location) firstChildLocationOrTemporaryParentLocationId;
        while (firstChildLocation != null) {
            if (predicate.test(firstChildLocation)) return true;
            firstChildLocation = firstChildLocation.nextSiblingLocation;
        }
        return false;
    }

    /**
     * Tooltip and label exist only inside a NameAndLabels record.
     */
    @Nullable public String getToolTipText() {
        if (nameAndLabels == null) return null;
        if (nameAndLabels.getClass() != NameAndLabels.class) return null;
        CharSequence toolTipText = ((NameAndLabels) nameAndLabels).toolTipText;
        return toolTipText == null ? null : toolTipText.toString();
    }

    @Nullable public String getLabel() {
        if (nameAndLabels == null) return null;
        if (nameAndLabels.getClass() != NameAndLabels.class) return null;
        CharSequence label = ((NameAndLabels) nameAndLabels).label;
        return label == null ? null : label.toString();
    }

    public boolean hasLabel() {
        return getLabel() != null;
    }

    public BufferedImageIcon getIcon() {
        return sharedFields.icon;
    }

    /**
     * The constant point comes first; otherwise the point of the period containing the time, which
     * must exist.
     */
    public GeoPoint getGeoPoint(long time) {
        GeoPoint geoPoint = this.geoPoint;
        if (geoPoint != null) return geoPoint;
        assert timeDependentFields != null;
        geoPoint = timeDependentFields.getPointGeometry(time);
        assert geoPoint != null;
        return geoPoint;
    }

    public boolean isAnyZAvailable() {
        GeoPoint geoPoint = this.geoPoint;
        if (geoPoint != null) return geoPoint.isZAvailable();
        assert timeDependentFields != null;
        return timeDependentFields.isAnyZAvailable();
    }

    /**
     * A constant point is constant over any interval.
     */
    public boolean isGeoPointConstant(long startTime, long endTime) {
        if (geoPoint != null) return true;
        assert timeDependentFields != null;
        return timeDependentFields.isGeoPointConstant(startTime, endTime);
    }

    /**
     * The constant polygon comes first, then the per-time one; null when neither exists.
     */
    @Nullable public PolygonGeometry getPolygonGeometry(long time) {
        PolygonGeometry polygonGeometry = optionalGeometries.polygonGeometry;
        if (polygonGeometry != null) return polygonGeometry;
        return timeDependentFields == null ? null : timeDependentFields.getPolygonGeometry(time);
    }

    @Nullable public Geometry getGridGeometry(long time) {
        Geometry gridGeometry = optionalGeometries.gridGeometry;
        if (gridGeometry != null) return gridGeometry;
        return timeDependentFields == null ? null : timeDependentFields.getGridGeometry(time);
    }

    @Nullable public LineGeometry getLineGeometry(long time) {
        LineGeometry lineGeometry = optionalGeometries.lineGeometry;
        if (lineGeometry != null) return lineGeometry;
        return timeDependentFields == null ? null : timeDependentFields.getLineGeometry(time);
    }

    @Nullable public Branch getBranch() {
        return optionalGeometries.branch;
    }

    @Nullable public ProfileGeometry getProfileGeometry(long time) {
        Branch branch = optionalGeometries.branch;
        return branch == null ? null : branch.getGeometry();
    }

    /**
     * The visibility end is stored inclusive, yet the instant equal to it counts as not visible:
     * with end 4999, time 4998 is visible and 4999 is not.
     */
    public boolean isVisible(long time) {
        return sharedFields.visibilityPeriod.contains(time) &&
                sharedFields.visibilityPeriod.getEndTime() != time;
    }

    /**
     * At the visibility start, or one past its end, a change is reported when that side's
     * visibility flag is set, or when the first or last attributes or relations differ from NONE
     * for the given defs. Any other time asks the per-time fields; a time-independent location
     * reports no change there.
     */
    public boolean isChangeAt(long time, boolean startTimeVisibilityChanged, boolean endTimeVisibilityChanged,
                              AttributeDef[] attributeDefs, LocationRelation[] locationRelations) {
        if (time == sharedFields.visibilityPeriod.getStartTime()) {
            if (startTimeVisibilityChanged) return true;
            assert attributes != null || timeDependentFields != null;
            Attributes attributes = this.attributes != null ? this.attributes : timeDependentFields.getFirstAttributes();
            if (!attributes.equals(Attributes.NONE, attributeDefs)) return true;
            assert relatedLocations != null || timeDependentFields != null;
            RelatedLocations relations = this.relatedLocations != null ? this.relatedLocations
                    : timeDependentFields.getFirstRelatedLocations();
            return !relations.equals(RelatedLocations.NONE, locationRelations);
        } else if (time - 1L == sharedFields.visibilityPeriod.getEndTime()) {
            if (endTimeVisibilityChanged) return true;
            assert attributes != null || timeDependentFields != null;
            Attributes attributes = this.attributes != null ? this.attributes : timeDependentFields.getLastAttributes();
            if (!attributes.equals(Attributes.NONE, attributeDefs)) return true;
            assert relatedLocations != null || timeDependentFields != null;
            RelatedLocations relations = this.relatedLocations != null ? this.relatedLocations
                    : timeDependentFields.getLastRelatedLocations();
            return !relations.equals(RelatedLocations.NONE, locationRelations);
        } else {
            TimeDependentLocationFields fields = this.timeDependentFields;
            if (fields == null) return false;
            return fields.isAttributeChangedAt(time, attributeDefs) ||
                    fields.isRelationChangedAt(time, locationRelations);
        }
    }

    public Period getVisibilityPeriod() {
        return sharedFields.visibilityPeriod;
    }

    /**
     * ANY_TIME counts as Long.MAX_VALUE here so that the min picks the per-time start. When the
     * first period starts at Long.MIN_VALUE, the second period's start is used instead.
     */
    public long getFirstTime() {
        long time = sharedFields.visibilityPeriod == Period.ANY_TIME ? Long.MAX_VALUE :
                sharedFields.visibilityPeriod.getStartTime();
        if (timeDependentFields == null) return time;
        long locationTime = getTime(0);
        if (locationTime != Long.MIN_VALUE) return Math.min(time, locationTime);
        return Math.min(time, getTime(1));
    }

    /**
     * Takes one past the inclusive visibility end, or Long.MIN_VALUE for ANY_TIME, and returns the
     * later of that and the start of the last period.
     */
    public long getLastTime() {
        long time = sharedFields.visibilityPeriod == Period.ANY_TIME ? Long.MIN_VALUE :
                sharedFields.visibilityPeriod.getEndTime() + 1;
        if (timeDependentFields == null) return time;
        long locationTime = getTime(timeDependentFields.getTimeCount() - 1);
        return Math.max(time, locationTime);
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
        return sharedFields.configFile;
    }

    // ---------------------------------------------------------------------------------------------
    // with or without call init
    // ---------------------------------------------------------------------------------------------

    @Override public int compareToEntry(@Nullable Location location) {
        // A null argument sorts after this. NONE sorts after every location.
        if (this == location) return 0;
        if (location == null) return -1;
        if (this == NONE) return 1;
        if (location == NONE) return -1;

        // Locations with different sorting defs are ordered by their defs first. Otherwise
        // LocationUtils.compare orders them by the def's values at the latest time.
        if (sharedFields.sortingAttributeDef != location.sharedFields.sortingAttributeDef)
            return sharedFields.sortingAttributeDef.compareTo(location.sharedFields.sortingAttributeDef);
        return LocationUtils.compare(this, location, sharedFields.sortingAttributeDef, Long.MAX_VALUE);
    }

    /**
     * Gives the id alone when the name is the id, the name alone when it contains the id, and
     * otherwise "name (id)". Name Gauge with id L1 gives "Gauge (L1)"; name "L1 Gauge" gives "L1
     * Gauge".
     */
    @SuppressWarnings("ReuseOfLocalVariable") @Override public String toString() {
        if (this == NONE) return "NONE";
        assert id != null;
        String name = getName();
        if (TextUtils.internEquals(name, id)) return id;
        if (name.contains(id)) return name;
        return String.format("%s (%s)", name, id);
    }

    /**
     * Scalar, sample and rating-curve series get a point, longitudinal profiles the branch's
     * profile, grids the grid; any other type gets null.
     */
    @Nullable public Geometry getDefaultGeometry(TimeSeriesValueType valueType, long time) {
        if (valueType == TimeSeriesValueType.SCALAR) {
            return new PointGeometry(getGeoPoint(time));
        } else if (valueType == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
            return getProfileGeometry(time);
        } else if (valueType == TimeSeriesValueType.GRID) {
            return getGridGeometry(time);
        } else if (valueType == TimeSeriesValueType.SAMPLE) {
            return new PointGeometry(getGeoPoint(time));
        } else if (valueType == TimeSeriesValueType.RATING_CURVE) {
            return new PointGeometry(getGeoPoint(time));
        } else {
            return null;
        }
    }

    /**
     * Builds a temporary location, so the setTemporary methods are allowed on it. It is always
     * visible, with empty attributes, no relations and the given icon.
     */
    @Deprecated
    public static Location createTempLocation(String id, String name, String description, String shortName,
                                              GeoPoint geoPoint, String toolTipText, BufferedImageIcon icon) {
        Attributes attributes = new Attributes(new AttributeDefs(), AttributeModifiers.NONE);
        String internedId = TextUtils.intern(id);
        Location location = new Location(internedId, internedId, name, description, shortName, geoPoint, Double.NaN,
                Double.NaN, null, toolTipText, null, Period.ANY_TIME, RelatedLocations.NONE, attributes,
                ConfigFile.NONE, ConfigFile.NONE, true, -1);
        location.initIcon(icon);
        return location;
    }

    /**
     * A location read from a location set shape file: no attributes or related locations (the
     * parsers fill the LocationAttributes of getAttributes()), its persistent id is its id.
     */
    public Location(String id, String name, String description, String shortName, GeoPoint geoPoint,
                    @Nullable String toolTipText, String locationSetId, Period visibilityPeriod) {
        // A missing description becomes empty and a missing short name becomes the name; the set
        // id is interned, as the main constructor requires.
        this(TextUtils.intern(id), TextUtils.intern(id), name, description == null ? "" : description,
                shortName == null ? name : shortName, geoPoint, Double.NaN, Double.NaN, null, toolTipText,
                TextUtils.intern(locationSetId), visibilityPeriod, new RelatedLocations(new LocationRelations()),
                new Attributes(new AttributeDefs(), AttributeModifiers.NONE), ConfigFile.NONE, ConfigFile.NONE, false, -1);
    }

    /**
     * A stand-alone location known only by its id (also its name and short name), at 0,0 WGS 1984,
     * always visible and without attributes, as createForUnitTest(id) makes it.
     */
    @Deprecated
    public Location(String id) {
        this(TextUtils.intern(id), TextUtils.intern(id), TextUtils.intern(id), "", TextUtils.intern(id),
                GeoDatum.WGS_1984.createXYZ(0.0, 0.0, 0.0), Double.NaN, Double.NaN, null, null, null, Period.ANY_TIME,
                new RelatedLocations(new LocationRelations()), new Attributes(new AttributeDefs(), AttributeModifiers.NONE),
                ConfigFile.NONE, ConfigFile.NONE, false, -1);
    }

    @Deprecated
    public static Location createForUnitTest(String id) {
        String internedId = TextUtils.intern(id);
        return createForUnitTest(internedId, internedId, new Attributes(new AttributeDefs(), AttributeModifiers.NONE),
                new RelatedLocations(new LocationRelations()));
    }

    @Deprecated
    public static Location createForUnitTest(String id, String name, Attributes attributes,
                                             RelatedLocations relatedLocations) {
        Arguments.require.notNull(id).notNull(name);
        // Point at 0,0,0 in WGS 1984, always visible, with the id as short name.
        GeoPoint geoPoint = GeoDatum.WGS_1984.createXYZ(0.0, 0.0, 0.0);
        String internedId = TextUtils.intern(id);
        return new Location(internedId, internedId, name, "", internedId, geoPoint, Double.NaN, Double.NaN, null,
                null, null, Period.ANY_TIME, relatedLocations, attributes, ConfigFile.NONE, ConfigFile.NONE, false, -1);
    }

    /**
     * Only temporary, time-independent locations may change their point, polygon, name, grid or
     * profile after creation.
     */
    public void setTemporaryPointGeometry(GeoPoint geoPoint) {
        ExceptionUtils.illegalStateWhen(!temporary, "!temporary");
        assert timeDependentFields == null;
        this.geoPoint = geoPoint;
    }

    public void setTemporaryPolygonGeometry(PolygonGeometry polygonGeometry) {
        ExceptionUtils.illegalStateWhen(!temporary, "!temporary");
        assert timeDependentFields == null;
        optionalGeometries = optionalGeometries.createForPolygonGeometry(polygonGeometry);
    }

    public void setTemporaryName(String name) {
        ExceptionUtils.illegalStateWhen(!temporary, "!temporary");
        assert timeDependentFields == null;
        assert id != null;
        // The current short name, which falls back to the old name, is passed on: after renaming A
        // to B with no short name set, the short name stays A.
        nameAndLabels = compactNameAndLabels(name, getDescription(), getShortName(), getLabel(), getToolTipText());
    }

    public void setTemporaryGridGeometry(Geometry gridGeometry) {
        ExceptionUtils.illegalStateWhen(!temporary, "!temporary");
        assert timeDependentFields == null;
        optionalGeometries = optionalGeometries.createForGridGeometry(gridGeometry);
    }

    public void setTemporaryProfileGeometry(ProfileGeometry profileGeometry, RegionConfig regionConfig) {
        ExceptionUtils.illegalStateWhen(!temporary, "!temporary");
        assert timeDependentFields == null;
        // The profile is wrapped in a Branch tied to this location.
        optionalGeometries = optionalGeometries.createForBranch(
                Branch.createBranchFromProfileGeometry(profileGeometry, this));
    }

    /**
     * Replaces the visibility period with ANY_TIME through a new shared-fields instance.
     */
    public void markTemporaryAlwaysVisible() {
        sharedFields = sharedFields.createForVisibilityPeriod(Period.ANY_TIME);
    }

    static boolean isPolygonAvailableForEveryLocation(Location[] locations) {
        for (Location location : locations) if (location.getPolygonGeometry(Long.MAX_VALUE) == null) return false;
        return true;
    }

    static boolean isLineAvailableForEveryLocation(Location[] locations) {
        for (Location location : locations) if (location.getLineGeometry(Long.MAX_VALUE) == null) return false;
        return true;
    }

    /**
     * ID and NAME never vary over time, and neither does any attribute of a time-independent
     * location.
     */
    boolean isAttributeConstant(AttributeDef attributeDef, Period period) {
        if (attributeDef.isNone()) return true;
        if (attributeDef == AttributeDef.Predefined.ID) return true;
        if (attributeDef == AttributeDef.Predefined.NAME) return true;
        TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
        if (timeDependentFields == null) return true;
        return timeDependentFields.isAttributeConstant(attributeDef, period);
    }

    public boolean isRelationConstant(LocationRelation locationRelation, Period period) {
        TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
        if (timeDependentFields == null) return true;
        return timeDependentFields.isRelationConstant(locationRelation, period);
    }

    public Period[] getGaps() {
        if (timeDependentFields == null) return Period.clasz.emptyArray();
        return timeDependentFields.getGaps();
    }

    void setNonAttributes(Attributes attributes) {
        ExceptionUtils.illegalStateWhen(this != NONE && NONE != null);
        this.attributes = attributes;
    }

    // ---------------------------------------------------------------------------------------------
    // static
    // ---------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicInnerClass", "PublicConstructorInNonPublicClass"}) public static final class Builder {

        // Values that can differ per period. There is one instance per addTime call, plus the
        // initial one used when no time is added.
        private static final class Fields {
            static final Clasz<Fields> clasz = Clasz.get(Fields.class);

            private long time = Long.MIN_VALUE;
            private GeoPoint geoPoint = GeoDatum.WGS_1984.createXYZ(0, 0, 0);
            @Nullable private PolygonGeometry polygonGeometry = null;
            @Nullable private Geometry gridGeometry = null;
            @Nullable private LineGeometry lineGeometry = null;
            private RelatedLocations relatedLocations = RelatedLocations.NONE;
            private Attributes attributes = new Attributes(new AttributeDefs(), AttributeModifiers.NONE);
        }

        // Called by build() with the builder itself.
        private final Function<Builder, Location> factory;

        @Nullable private String id = null;
        @Nullable private String persistentId = null;
        @Nullable private String name = null;
        private String description = "";
        @Nullable private String label = null;
        @Nullable private String toolTipText = null;
        @Nullable private String shortName = null;
        @Nullable private String resourceLocationSetId = null;

        private Location parentLocation = Location.NONE;
        private BufferedImageIcon icon = getDefaultIcon();
        @Nullable private Branch branch = null;
        private Period visibilityPeriod = Period.ANY_TIME;
        private AttributeDef sortingAttributeDef = AttributeDef.Predefined.NAME;

        private double layerSigmaCoordinate = Double.NaN;
        private double bedLevel = Double.NaN;

        // Number of times added; fields[0] to fields[timeCount - 1] hold them in call order.
        private int timeCount = 0;
        // Target of the point, geometry, relation and attribute setters. addTime replaces it, so
        // those setters must follow the addTime call of their period.
        private Fields currentFields = new Fields();
        private Fields[] fields = Fields.clasz.emptyArray();

        static {
            assert !ClassUtils.containsPublicConstructor(Builder.class);
        }

        Builder(Function<Builder, Location> factory) {
            this.factory = factory;
        }

        public Builder setId(String id) {
            Arguments.require.notNullAndNot(IdsCompressUtils::containsSpecialChar, id);
            this.id = id;
            return this;
        }

        public Builder setPersistentId(String persistentId) {
            this.persistentId = persistentId;
            return this;
        }

        public Builder setName(String name) {
            Arguments.require.notNull(name);
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            Arguments.require.notNull(description);
            this.description = description;
            return this;
        }

        public Builder setLabel(String label) {
            Arguments.require.notNull(label);
            this.label = label;
            return this;
        }

        public Builder setToolTipText(String toolTipText) {
            this.toolTipText = toolTipText;
            return this;
        }

        public Builder setShortName(String shortName) {
            Arguments.require.notNull(shortName);
            this.shortName = shortName;
            return this;
        }

        public Builder setResourceLocationSetId(String resourceLocationSetId) {
            this.resourceLocationSetId = resourceLocationSetId;
            return this;
        }

        public Builder setParentLocation(Location parentLocation) {
            Arguments.require.notNull(parentLocation);
            this.parentLocation = parentLocation;
            return this;
        }

        public Builder setIcon(BufferedImageIcon icon) {
            this.icon = icon;
            return this;
        }

        public Builder setBranch(Branch branch) {
            this.branch = branch;
            return this;
        }

        // The end must be inclusive with millisecond part 999, matching the location constructor's
        // check.
        public Builder setVisibilityPeriod(Period visibilityPeriod) {
            Arguments.require
                    .notNull(visibilityPeriod)
                    .not(visibilityPeriod.hasEnd() && DateUtils.getMillisPart(visibilityPeriod.getEndTime()) != 999);
            this.visibilityPeriod = visibilityPeriod;
            return this;
        }

        public Builder setSortingAttributeDef(AttributeDef sortingAttributeDef) {
            Arguments.require.notNull(sortingAttributeDef);
            this.sortingAttributeDef = sortingAttributeDef;
            return this;
        }

        public Builder setGeoPoint(GeoPoint geoPoint) {
            currentFields.geoPoint = geoPoint;
            return this;
        }

        public Builder setBedLevel(double bedLevel) {
            this.bedLevel = bedLevel;
            return this;
        }

        public Builder setLayerSigmaCoordinate(double layerSigmaCoordinate) {
            this.layerSigmaCoordinate = layerSigmaCoordinate;
            return this;
        }

        public Builder setPolygonGeometry(PolygonGeometry polygonGeometry) {
            currentFields.polygonGeometry = polygonGeometry;
            return this;
        }

        public Builder setGridGeometry(Geometry gridGeometry) {
            currentFields.gridGeometry = gridGeometry;
            return this;
        }

        public Builder setLineGeometry(LineGeometry lineGeometry) {
            currentFields.lineGeometry = lineGeometry;
            return this;
        }

        public Builder setRelatedLocations(RelatedLocations relatedLocations) {
            currentFields.relatedLocations = relatedLocations;
            return this;
        }

        public Builder setAttributes(Attributes attributes) {
            // Attributes already linked to a location are refused.
            Arguments.require.notNull(attributes).not(attributes.isLocationInitialized());
            currentFields.attributes = attributes;
            return this;
        }

        // Grows the array ten slots at a time and starts a fresh field set for the new time. The
        // Location constructor takes each next time as the current period's end, so times must be
        // added in ascending order.
        void addTime(long time) {
            if (timeCount == fields.length) {
                fields = Fields.clasz.resizeArray(fields, fields.length + 10);
            }
            currentFields = new Fields();
            currentFields.time = time;
            fields[timeCount++] = currentFields;
        }

        // Returns the shared NONE when the builder holds only defaults; config files are always
        // NONE on this path.
        private SharedFields buildSharedField() {
            if (resourceLocationSetId == null && icon == getDefaultIcon() &&
                    sortingAttributeDef == AttributeDef.NONE && visibilityPeriod == Period.ANY_TIME)
                return SharedFields.NONE;
            return new SharedFields(resourceLocationSetId, icon, sortingAttributeDef,
                    visibilityPeriod, ConfigFile.NONE, ConfigFile.NONE);
        }

        public Location build() {
            return factory.apply(this);
        }
    }

    /**
     * Collects into one array the text values of each attribute in the key, read from this
     * location or from the location its relation points to at the key's time. The buffer is
     * returned unchanged when the count and every value match; otherwise a new array is returned.
     */
    public CharSequence[] getText(TaskRunDescriptor task, AttributesKey key, CharSequence[] buffer) {
        // Only no task or a running task is accepted.
        Arguments.require.notNull(task)
                .isTrue(task.isNone() || task.getStatus() == TaskRunStatus.RUNNING);

        // count the text values of all location/attribute combinations
        long time = key.getTime();
        int count = 0;
        for (int i = 0, n = key.size(); i < n; i++) {
            LocationRelation relation = key.getLocationRelation(i);
            Location location = relation.isNone() ? this : getRelatedLocations(time).get(relation);
            if (location != null)
                count += location.getAttributes(time).getValueCount(task, key.getAttributeDef(i));
        }

        // a new array is only created when the size differs or a value has changed
        CharSequence[] result = null;
        // A different count always needs a new array; with the same count, a copy is made only at
        // the first value that differs.
        if (buffer.length != count) result = Clasz.charSequences.newArray(count);

        // fill result
        for (int i = 0, j = 0, n = key.size(); i < n; i++) {
            LocationRelation relation = key.getLocationRelation(i);
            Location location = relation.isNone() ? this : getRelatedLocations(time).get(relation);
            if (location == null) continue;
            Attributes attributes = location.getAttributes(time);
            AttributeDef attributeDef = key.getAttributeDef(i);
            for (int k = 0, m = attributes.getValueCount(task, attributeDef); k < m; k++, j++) {
                CharSequence text = attributes.getTextAsCharSequence(task, attributeDef, k);
                // Example: buffer a, b and values a, c. Index 0 matches and is skipped; index 1
                // differs, so a new array gets buffer[0] copied in and c at index 1.
                if (result == null && TextUtils.equals(buffer[j], text)) continue;
                if (result == null)
                    result = Clasz.charSequences.copyOfArrayRange(buffer, 0, j, count);
                result[j] = text;
            }
        }
        return result == null ? buffer : result;
    }

    public boolean hasTimeDependentAttributesOrRelations() {
        return timeDependentFields != null;
    }

    /**
     * A single location carries no constraint, so it is never a time- or modifier-dependent set.
     */
    @Override public boolean isTimeDependentSet() {
        return false;
    }

    @Override public boolean isModifierDependentSet() {
        return false;
    }

    /**
     * Whether the constraint can give different answers for this location over time. Fixed
     * constraints and time-independent locations never do, and a composite asks each
     * sub-constraint. An own attribute asks isAttributeConstant. A relation counts when the
     * relation itself changes or the related location's attribute is time dependent.
     */
    public boolean isTimeDependent(Constraint<Location> constraint) {
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return false;
        if (constraint == Constraint.NEVER_VALID_CONSTRAINT) return false;
        if (timeDependentFields == null) return false;
        Constraints<Location> subConstraints = constraint.getSubConstraints();
        if (!subConstraints.isNone()) return isTimeDependent(subConstraints);

        LocationRelation locationRelation = constraint.getLocationRelation();

        AttributeDef attributeDef = constraint.getAttributeDef();
        if (locationRelation.isNone()) return !isAttributeConstant(attributeDef, Period.ANY_TIME);

        if (!isRelationConstant(locationRelation, Period.ANY_TIME)) return true;
        // A relation constraint without an attribute only tests the relation, which was found
        // constant.
        if (constraint.getAttributeDef().isNone()) return false;
        Location relatedLocation = getRelatedLocations(Long.MAX_VALUE).get(locationRelation);
        if (relatedLocation == null) return false;

        return !relatedLocation.isAttributeConstant(attributeDef, Period.ANY_TIME);
    }

    private boolean isTimeDependent(Constraints<Location> constraints) {
        for (int i = 0, n = constraints.size(); i < n; i++) if (isTimeDependent(constraints.get(i))) return true;
        return false;
    }

    /**
     * Adds the times at which the constraint's result can change: the visibility start, one past
     * its end, and the change times of the attribute involved. That attribute is read on this
     * location or on the location the relation points to in each period.
     */
    void findChangeTimes(Constraint<Location> constraint, TimeSet timeSet) {
        timeSet.add(sharedFields.visibilityPeriod.getStartTime());
        timeSet.add(MathUtils.inc(sharedFields.visibilityPeriod.getEndTime(), 1));

        Constraints<Location> subConstraints = constraint.getSubConstraints();

        if (!subConstraints.isNone()) {
            findVisibilityTimes(subConstraints, timeSet);
            return;
        }

        LocationRelation locationRelation = constraint.getLocationRelation();
        AttributeDef attributeDef = constraint.getAttributeDef();
        if (locationRelation.isNone()) {
            findChangeTimes(attributeDef, timeSet);
            return;
        }
        if (isRelationConstant(locationRelation, Period.ANY_TIME)) {
            Location relatedLocation = getRelatedLocations(Long.MAX_VALUE).get(locationRelation);
            if (relatedLocation == null) return;
            relatedLocation.findChangeTimes(attributeDef, timeSet);
            return;
        }

        // The relation changes over time. Each period in which a different related location
        // applies adds its start time and that location's own change times.
        Location lastRelatedLocation = null;
        for (int i = 0, n = getTimeCount(); i < n; i++) {
            long time = getTime(i);
            Location relatedLocation = getRelatedLocations(time).get(locationRelation);
            if (relatedLocation != lastRelatedLocation) {
                timeSet.add(time);
                if (relatedLocation != null) relatedLocation.findChangeTimes(attributeDef, timeSet);
                lastRelatedLocation = relatedLocation;
            }
        }
    }

    /**
     * Only a time-dependent location whose attribute varies adds times.
     */
    void findChangeTimes(AttributeDef attributeDef, TimeSet timeSet) {
        if (attributeDef.isNone()) return;
        if (timeDependentFields == null) return;
        if (isAttributeConstant(attributeDef, Period.ANY_TIME)) return;
        timeDependentFields.findChangeTimes(attributeDef, timeSet);
    }

    /**
     * Collects the indices of all attribute defs in use, across every period when the location is
     * time dependent.
     */
    public void findAttributeDefIndices(IntSet usedAttributeDefs) {
        if (timeDependentFields == null) {
            assert attributes != null;
            attributes.findAllDefIndices(usedAttributeDefs);
        } else {
            timeDependentFields.findAllAttributeDefIndices(usedAttributeDefs);
        }
    }

    /**
     * Collects the indices of the relations in use, from the constant relations or else from the
     * per-time fields.
     */
    public void findRelationIndices(IntSet usedLocationRelations) {
        if (relatedLocations != null) {
            relatedLocations.findAllRelationIndices(usedLocationRelations);
        } else if (timeDependentFields != null) {
            timeDependentFields.findAllRelationIndices(usedLocationRelations);
        }
    }

    private void findVisibilityTimes(Constraints<Location> constraints, TimeSet timeSet) {
        for (int i = 0, n = constraints.size(); i < n; i++) findChangeTimes(constraints.get(i), timeSet);
    }

    void findTimeDependentAttributeDefs(Period period, IntSet usedAttributeDefs) {
        if (timeDependentFields == null) return;
        timeDependentFields.findTimeDependentAttributeDefs(period, usedAttributeDefs);
    }

    void findTimeDependentLocationRelations(Period period, IntSet usedLocationRelations) {
        if (timeDependentFields == null) return;
        timeDependentFields.findTimeDependentLocationRelations(period, usedLocationRelations);
    }

    /**
     * A time-dependent constraint is tried at each period's start and succeeds on the first hit;
     * otherwise one test at the latest time is enough.
     */
    boolean isConstraintValidForAnyTimeOrAnyModifier(Constraint<Location> constraint) {
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return true;
        if (constraint == Constraint.NEVER_VALID_CONSTRAINT) return false;
        TimeDependentLocationFields timeDependentFields = this.timeDependentFields;
        if (timeDependentFields != null && isTimeDependent(constraint)) {
            for (int i = 0, n = timeDependentFields.getTimeCount(); i < n; i++)
                if (constraint.isValidForAnyModifier(this, timeDependentFields.getTime(i))) return true;
            return false;
        }
        return constraint.isValidForAnyModifier(this, Long.MAX_VALUE);
    }

    @SuppressWarnings("ThisEscapedInObjectConstruction")
    Location newIndex(int newIndex) {
        if (index == newIndex) return this;
        assert !isNone();
        assert id != null;
        assert persistentId != null;
        Location location = new Location(hashCode(), newIndex, Objects.requireNonNull(id), Objects.requireNonNull(persistentId), nameAndLabels,
                geoPoint, relatedLocations, attributes, timeDependentFields, periodMarked, ratingCurveUnavailableVersion,
                temporary, parentLocation, firstChildLocationOrTemporaryParentLocationId, nextSiblingLocation,
                sharedFields, optionalGeometries);
        location.locationAttributes = locationAttributes;
        return location;
    }

    /**
     * Field-by-field copy constructor for newIndex. It runs none of the main constructor's
     * argument checks and does not link attributes.
     */
    private Location(int hashCode, int index, String id, String persistentId, @Nullable CharSequence nameAndLabels,
                     @Nullable GeoPoint geoPoint, @Nullable RelatedLocations relatedLocations,
                     @Nullable Attributes attributes, @Nullable TimeDependentLocationFields timeDependentFields,
                     boolean periodMarked, int ratingCurveUnavailableVersion, boolean temporary,
                     @Nullable Location parentLocation, @Nullable Object firstChildLocationOrTemporaryParentLocationId,
                     @Nullable Location nextSiblingLocation, SharedFields sharedFields,
                     OptionalGeometries optionalGeometries) {
        super(hashCode);
        this.index = index;
        this.id = id;
        this.persistentId = persistentId;
        this.nameAndLabels = nameAndLabels;
        this.geoPoint = geoPoint;
        this.relatedLocations = relatedLocations;
        this.attributes = attributes;
        this.timeDependentFields = timeDependentFields;
        this.periodMarked = periodMarked;
        this.ratingCurveUnavailableVersion = ratingCurveUnavailableVersion;
        this.temporary = temporary;
        this.parentLocation = parentLocation;
        this.firstChildLocationOrTemporaryParentLocationId = firstChildLocationOrTemporaryParentLocationId;

        this.nextSiblingLocation = nextSiblingLocation;
        this.sharedFields = sharedFields;
        this.optionalGeometries = optionalGeometries;
    }

    // ---------------------------------------------------------------------------------------------
    // implement Locations
    // ---------------------------------------------------------------------------------------------

    @Override public Location get(int i) {
        // The index must be 0, and NONE has no element.
        Arguments.require.equals(0, i);
        if (this == NONE) throw new IllegalArgumentException("isEmpty");
        return this;
    }

    @Override public <E extends Throwable> void forEach(Consumer<? super Location, E> consumer) throws E {
        if (this == NONE) return;
        consumer.accept(this);
    }

    @Override public Location getFirst() {
        return this;
    }

    @Override public int size() {
        return this == NONE ? 0 : 1;
    }

    @Override public boolean contains(Location element) {
        return this == NONE ? false : this == element;
    }

    @Override public int indexOf(Location element) {
        if (this == NONE) return -1;
        return this == element ? 0 : -1;
    }

    /**
     * Intersection of a one-element list: this or NONE.
     */
    @Override public Locations retainAll(Locations rightLocations) {
        if (this == NONE) return NONE;
        return rightLocations.contains(this) ? this : NONE;
    }

    @Override public Locations retainAll(Set<Location> locationSet) {
        return locationSet.contains(this) ? this : NONE;
    }

    @Override public Geometry getPointsGeometry(long time) {
        return new PointGeometry(getGeoPoint(time));
    }

    /**
     * Attribute numbers can override X and Y, while a NaN or absent attribute keeps the point's
     * value. An X attribute of 12.5 with no Y def gives x 12.5 and the point's Y, in the same
     * datum and Z.
     */
    @Override public Geometry getPointsGeometry(long time, AttributeDef timeSeriesAttributeDefX,
                                                AttributeDef timeSeriesAttributeDefY) {
        Arguments.require.notNull(timeSeriesAttributeDefX).notNull(timeSeriesAttributeDefY);
        GeoPoint geoPoint = getGeoPoint(time);
        if (timeSeriesAttributeDefX.isNone() && timeSeriesAttributeDefY.isNone())
            return new PointGeometry(geoPoint);
        double x = timeSeriesAttributeDefX.isNone() ? Double.NaN :
                getAttributes(time).getNumber(TaskRunDescriptor.NONE, timeSeriesAttributeDefX);
        if (Double.isNaN(x)) x = geoPoint.getX();
        double y = timeSeriesAttributeDefY.isNone() ? Double.NaN :
                getAttributes(time).getNumber(TaskRunDescriptor.NONE, timeSeriesAttributeDefY);
        if (Double.isNaN(y)) y = geoPoint.getY();
        return new PointGeometry(geoPoint.getGeoDatum().createXYZ(x, y, geoPoint.getZ()));
    }

    @Nullable @Override public Geometry getPolygonsGeometry(GeoDatum resourceDatum, long time) {
        return getPolygonGeometry(time);
    }

    @Nullable @Override public Geometry getLinesGeometry(long time) {
        return getLineGeometry(time);
    }

    /**
     * Checked at the latest time.
     */
    @Override public Location[] getPolygonlessLocations() {
        return getPolygonGeometry(Long.MAX_VALUE) == null ? new Location[]{this} : clasz.emptyArray();
    }

    @Override public boolean isPolygonAvailableForEveryLocation() {
        return this.getPolygonGeometry(Long.MAX_VALUE) != null;
    }

    @Override public boolean isLineAvailableForEveryLocation() {
        return this.getLineGeometry(Long.MAX_VALUE) != null;
    }

    @Override public Locations getSorted() {
        return this;
    }

    /**
     * A constraint whose answer can change with time or modifier cannot be decided now, so a list
     * carrying the constraint is returned. Otherwise the constraint is tested at the latest time.
     */
    @Override public Locations getSubSet(Constraint<Location> locationConstraint) {
        if (this == NONE) return NONE;
        if (isTimeDependent(locationConstraint) || locationConstraint.isModifierDependent())
            return LocationUtils.asList(new Location[]{this}, true, locationConstraint);
        return locationConstraint.isValid(this, Long.MAX_VALUE) ? this : NONE;
    }

    /**
     * Kept when always visible or when sharing any time with the given period.
     */
    @Override public Locations getVisible(Period visibilityPeriod) {
        if (sharedFields.visibilityPeriod == Period.ANY_TIME) return this;
        if (sharedFields.visibilityPeriod.isAnyTimeCommon(visibilityPeriod)) return this;
        return NONE;
    }

    @Override public void addTo(Collection<Location> locationCollection, Constraint<Location> locationConstraint) {
        if (this == NONE) return;
        // Only constraints that are not time dependent are allowed here.
        ExceptionUtils.illegalStateWhen(isTimeDependent(locationConstraint), "location.isTimeDependent(constraint)");
        if (locationConstraint.isValid(this, Long.MAX_VALUE))
            locationCollection.add(this);
    }

    /**
     * Sets the bit at this location's index when its visibility overlaps the period.
     */
    @Override public void addTo(Period period, long[] index) {
        if (this == NONE) return;
        if (sharedFields.visibilityPeriod.isAnyTimeCommon(period)) {
            BinaryUtils.setBit(index, this.index);
        }
    }

    @Override public boolean hasVisibilityPeriod() {
        return sharedFields.visibilityPeriod != Period.ANY_TIME;
    }

    @Override public long getIdentityKey() {
        return identityKey;
    }

    /**
     * Adds the visibility start and one past the inclusive end when they fall inside the period
     * and isChangeAt reports a change there. It then adds the attribute and relation change times
     * of the per-time fields.
     */
    public void findChangeTimes(Period period,
                                boolean startTimeVisibilityChanged,
                                boolean endTimeVisibilityChanged,
                                AttributeDef[] attributeDefs,
                                LocationRelation[] locationRelations,
                                TimeSet timeSet) {
        assert this.sharedFields.visibilityPeriod != Period.NEVER;
        long startTime = this.sharedFields.visibilityPeriod.getStartTime();
        assert startTime != Long.MAX_VALUE;
        if (startTime != Long.MIN_VALUE && period.contains(startTime) &&
                isChangeAt(startTime, startTimeVisibilityChanged, endTimeVisibilityChanged, attributeDefs, locationRelations))
            timeSet.add(startTime);

        long endTime = this.sharedFields.visibilityPeriod.getEndTime();
        assert endTime != Long.MIN_VALUE;
        if (endTime != Long.MAX_VALUE && period.contains(endTime + 1L) &&
                isChangeAt(endTime + 1L, startTimeVisibilityChanged, endTimeVisibilityChanged, attributeDefs, locationRelations))
            timeSet.add(endTime + 1L);

        if (this.timeDependentFields == null) return;
        timeDependentFields.findAttributeChangeTimes(period, attributeDefs, timeSet);
        timeDependentFields.findRelationChangeTimes(period, locationRelations, timeSet);
    }

    /**
     * The hash ignores case, so ids that differ only in case get the same hash, consistent with
     * idEqualsIgnoreCase.
     */
    public static int calculateHashCode(@Nullable String id) {
        return hash(TextUtils.hashIgnoreCase(id));
    }

    @Override public boolean isNone() {
        return this == NONE;
    }
}

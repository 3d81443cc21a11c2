/*
 * Reads location definitions from a dBase table into an EntrySet of Location entries, optionally
 * pairing each row with the shape at the same position in a shape file. The constructor resolves
 * relations, attribute definitions and the date format from the castor config. parse binds the
 * table reader, loads shapes if needed, builds the column expressions in initDbfFunctions, then
 * for each row reads a point, a period and the location fields and either creates a location or
 * adds the period to one already read from this table. Configuration errors are logged, the row is
 * skipped, and mapLayerFilesValidationError is set for most of them, so one bad row does not stop
 * the table.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.Icon;

import nl.ixvodex.fews.castor.AttributesSequence;
import nl.ixvodex.fews.castor.LocationRelationComplexType;
import nl.ixvodex.fews.castor.LocationSetCsvFileComplexType;
import nl.ixvodex.fews.castor.LocationSetCsvFileComplexTypeChoice;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexTypeChoice;
import nl.ixvodex.fews.castor.LocationSetTableSequence1;
import nl.ixvodex.fews.castor.LocationSetTableSequence1Choice;
import nl.ixvodex.fews.castor.LocationSetTableSequence2;
import nl.ixvodex.fews.castor.LocationSetTableXYSequence;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.geodatum.WktPoint;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.util.AttributedShapes;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.AttributedShapesResourceUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.LineGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.log4j.Logger;

/**
 * One instance holds state for one location set config; parse overwrites the reader, the column
 * expressions and allowMultipleRowsPerLocation, so calls on one instance must not overlap.
 */
public final class LocationsResourceParser {

    private static final Logger log = Logger.getLogger(LocationsResourceParser.class);

    /**
     * Passed as the ignored tags to DbaseTextFunction for the toolTip and label expressions only;
     * every other element gets null here.
     */
    static final List<String> VIRTUAL_COLUMN_KEYWORDS = Arrays.asList("ID", "NAME", "DESCRIPTION", "LAST_VALUE", "LAST_VALUE_TIME",
        "FORECAST_START_TIME", "MAXIMUM_VALUE", "MAXIMUM_VALUE_TIME", "MINIMUM_VALUE", "MINIMUM_VALUE_TIME");

    private final String creatorLocationSetId;

    private final ConfigFile locationSetFile;
    private final ConfigFile csvFile;

    private final Icons icons;
    private final LocationSetTableSequence1 sequence1;
    private final LocationSetTableXYSequence xySequence;
    private final LocationSetTableSequence2 sequence2;
    private final GeoDatum geoDatum;
    private final LocationRelation[] relations;
    private final AttributeDef[] attributeDefs;
    private final Set<String> attributeIds;
    private final FastDateFormat dateFormat;
    private final boolean createRelations;

    /**
     * Set to true only in initDbfFunctions, when the start and end date time columns are
     * configured. validate rejects a repeated location id while this is false, so visibility times
     * still allow one row per location.
     */
    private boolean allowMultipleRowsPerLocation = false;

    /**
     * Null until parse assigns it; every DbaseTextFunction and DbaseNumberFunction is built
     * against this reader, so initDbfFunctions has to run after the assignment.
     */
    private DBaseFileReader dBaseFileReader = null;

    /**
     * Null until initDbfFunctions runs. An element that is not configured gets the shared NONE
     * instance, and the code tests for it by identity (==), not by equals.
     */
    private DbaseTextFunction locationIdDbfFunction = null;
    private DbaseTextFunction parentLocationIdDbfFunction = null;
    private DbaseTextFunction nameDbfFunction = null;
    private DbaseTextFunction shortNameDbfFunction = null;
    private DbaseTextFunction descriptionDbfFunction = null;
    private DbaseTextFunction labelDbfFunction = null;
    private DbaseTextFunction toolTipDbfFunction = null;
    private DbaseTextFunction iconNameDbfFunction = null;
    private DbaseTextFunction startTimeDbfFunction = null;
    private DbaseTextFunction endTimeDbfFunction = null;

    private DbaseNumberFunction xDbfFunction = null;
    private DbaseNumberFunction yDbfFunction = null;
    private DbaseNumberFunction zDbfFunction = null;
    private DbaseNumberFunction areaDbfFunction = null;

    /**
     * Indexed in parallel with relations: entry i reads the related location id for relations[i].
     */
    private DbaseTextFunction[] relatedLocationIdFunctions = null;

    /**
     * These three arrays run parallel to attributeDefs and are filled by
     * AttributeUtils.createDbfFunctions.
     */
    private DbaseTextFunction[] attributeDbfTextFunctions = null;
    private DbaseNumberFunction[] attributeDbfNumberFunctions = null;
    private DbaseBooleanFunction[] attributeDbfBooleanFunctions = null;

    /**
     * Scratch buffers for getShapePoint. They only grow, to the largest shape seen so far, so
     * entries past the current shape's size still hold data from earlier shapes.
     */
    private double[] xsBuffer = DoubleArrayUtils.EMPTY_ARRAY;
    private double[] ysBuffer = DoubleArrayUtils.EMPTY_ARRAY;
    private int[] partsOffSetsBuffer = IntArrayUtils.EMPTY_ARRAY;
    private byte[] byteBuffer = ByteArrayUtils.EMPTY_ARRAY;

    /**
     * Set by any logged configuration error that marks the table invalid and never reset; callers
     * read it through isMapLayerFilesValidationError.
     */
    private boolean mapLayerFilesValidationError = false;

    public LocationsResourceParser(LocationSetTableSequence1 sequence1,
                                   LocationSetTableXYSequence xySequence,
                                   LocationSetTableSequence2 sequence2,
                                   Icons icons,
                                   ConfigFile locationSetFile,
                                   ConfigFile csvFile,
                                   String creatorLocationSetId,
                                   GeoDatum geoDatum,
                                   boolean createRelations) throws Exception {
        // Only sequence1 and geoDatum are required; xySequence, sequence2 and the other arguments
        // may be null and are handled further on.
        if (sequence1 == null)
            throw new IllegalArgumentException("sequence1 == null");
        if (geoDatum == null)
            throw new IllegalArgumentException("geoDatum == null");

        this.sequence1 = sequence1;
        this.xySequence = xySequence;
        this.sequence2 = sequence2;
        this.locationSetFile = locationSetFile;
        this.csvFile = csvFile;
        this.creatorLocationSetId = creatorLocationSetId;
        this.geoDatum = geoDatum;
        this.icons = icons;
        // createRelations reads sequence2, creatorLocationSetId and locationSetFile, so it must
        // run after those fields are assigned.
        this.relations = createRelations();
        // Relations are also created when the caller did not ask for them but the config lists any
        // relation. Every element counts toward the length, including the null slots left by
        // duplicates.
        this.createRelations = createRelations | (this.relations.length > 0);
        // Filled by createAttributeDefs in the next statement and handed out by getAttributeIds.
        this.attributeIds = new HashSet<String>();
        this.attributeDefs = AttributeUtils.createAttributeDefs(sequence2 == null ? null : sequence2.getAttributesSequence(),
            attributeIds, locationSetFile, "location set %1$s", creatorLocationSetId);
        // Without a configured offset, times are read in GMT. Without a configured pattern, the
        // pattern is "yyyyMMdd".
        TimeZone timeZone = sequence1.getTimeZoneOffset() != null ?
            CastorUtils.createTimeZoneFromCastor(null, sequence1.getTimeZoneOffset()) : TimeZoneUtils.GMT;
        String dateTimePattern = TextUtils.intern(sequence1.getDateTimePattern(), "yyyyMMdd");
        this.dateFormat = FastDateFormat.getInstance(dateTimePattern, timeZone, Locale.US, null);
    }

    /**
     * With no choice element, or with neither a projection file nor a datum name, the result is
     * WGS 1984. When a projection file is declared, the datum comes from the matching .prj file
     * and can be null if that file is missing or unreadable. The assert only takes effect when
     * assertions are enabled.
     */
    public static GeoDatum getGeoDatum(LocationSetShapeFileComplexType castor,
                                       ConfigFileSelection<MapLayerDescriptor> mapLayerFiles,
                                       ConfigFile configFile) {
        LocationSetShapeFileComplexTypeChoice choice = castor.getLocationSetShapeFileComplexTypeChoice();
        if (choice == null)
            return GeoDatum.WGS_1984;
        if (choice.getProjectionFileAvailable())
            return getPrjFileGeoDatum(mapLayerFiles, castor.getFile(), configFile);
        else if (choice.getGeoDatum() == null)
            return GeoDatum.WGS_1984;
        else {
            GeoDatum res = GeoDatum.get(choice.getGeoDatum());
            assert res != null;
            return res;
        }
    }

    /**
     * Chooses the datum for CSV location sets by the same rules as the shape file overload: WGS
     * 1984 by default, the .prj datum when a projection file is declared (null on failure),
     * otherwise the named datum.
     */
    public static GeoDatum getGeoDatum(LocationSetCsvFileComplexType castor,
                                       ConfigFileSelection<MapLayerDescriptor> mapLayerFiles,
                                       ConfigFile configFile) {
        LocationSetCsvFileComplexTypeChoice choice = castor.getLocationSetCsvFileComplexTypeChoice();
        if (choice == null)
            return GeoDatum.WGS_1984;
        if (choice.getProjectionFileAvailable())
            return getPrjFileGeoDatum(mapLayerFiles, castor.getFile(), configFile);
        else if (choice.getGeoDatum() == null)
            return GeoDatum.WGS_1984;
        else {
            GeoDatum res = GeoDatum.get(choice.getGeoDatum());
            assert res != null;
            return res;
        }
    }

    /**
     * The projection file is found by swapping the extension, so "rivers.shp" becomes
     * "rivers.prj", and it is looked up in mapLayerFiles. A missing file, unparsable WKT or any
     * exception from createEditablePoint is logged and gives null, never an exception.
     */
    private static GeoDatum getPrjFileGeoDatum(ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, String fileName, ConfigFile configFile) {
        String fileNameWithoutExt = FileUtils.getPathWithoutExt(fileName);
        ConfigFile prjFile = mapLayerFiles.get(fileNameWithoutExt + ".prj");
        if (prjFile == null) {
            log.error("Can not find prj file for " + fileName + '\n' + configFile);
            return null;
        }

        try {
            try (InputStreamReader reader = new InputStreamReader(prjFile.createInputStream(), IOUtils.LATIN_CHARSET)) {
                String wkt = IOUtils.readText(reader);
                GeoDatum res = WktPoint.getGeoDatum(wkt);
                res.createEditablePoint();
                return res;
            }
        } catch (Exception e) {
            log.error("Can not parse WKT in projection file\n" + prjFile + '\n' + configFile, e);
            return null;
        }
    }

    /**
     * Returns one slot per configured relation. A relation id seen before leaves a null slot, so
     * index i still matches sequence2.getRelation(i) and relatedLocationIdFunctions[i]. For ids A,
     * B, A the result is [A, B, null]. No id set is built for zero or one relation, since no
     * duplicate is possible there.
     */
    private LocationRelation[] createRelations() {
        if (sequence2 == null)
            return LocationRelation.EMPTY_ARRAY;
        Set<String> relationIds = sequence2.getRelationCount() <= 1 ? null : new HashSet<>(sequence2.getRelationCount());
        LocationRelation[] res = new LocationRelation[sequence2.getRelationCount()];
        for (int i = 0, n = sequence2.getRelationCount(); i < n; i++) {
            LocationRelationComplexType relation = sequence2.getRelation(i);
            boolean successful = relationIds == null || relationIds.add(relation.getId());
            if (!successful) {
                res[i] = null;
                // A duplicate relation is only logged and does not set
                // mapLayerFilesValidationError.
                log.error("Config.Error:Relation " + relation.getId() + " in location set " + creatorLocationSetId + " is listed twice\n" + locationSetFile);
                continue;
            }
            res[i] = LocationRelations.addIfAbsent(relation.getId());
        }
        return res;
    }

    /**
     * Called once per parse, after dBaseFileReader is assigned. Any expression that fails against
     * this table's columns sets mapLayerFilesValidationError through createTextFunction or
     * createNumberFunction.
     */
    private void initDbfFunctions() {
        locationIdDbfFunction = createTextFunction(sequence1.getId(), "locationId");
        parentLocationIdDbfFunction = createTextFunction(sequence1.getParentLocationId(), "parentLocationId");
        nameDbfFunction = createTextFunction(sequence1.getName(), "name");
        shortNameDbfFunction = createTextFunction(sequence1.getShortName(), "shortName");
        descriptionDbfFunction = createTextFunction(sequence1.getDescription(), "description");
        iconNameDbfFunction = createTextFunction(sequence1.getIconName(), "iconName");
        toolTipDbfFunction = createTextFunction(sequence1.getToolTip(), "toolTip");
        labelDbfFunction = createTextFunction(sequence1.getLabel(), "label");

        LocationSetTableSequence1Choice periodChoice = sequence1.getLocationSetTableSequence1Choice();
        // With no period choice both time functions are NONE, so readPeriod gives ANY_TIME for
        // every row.
        if (periodChoice == null) {
            startTimeDbfFunction = DbaseTextFunction.NONE;
            endTimeDbfFunction = DbaseTextFunction.NONE;
        } else if (periodChoice.getLocationSetTableSequence1ChoiceSequence() != null) {
            allowMultipleRowsPerLocation = true;
            startTimeDbfFunction = createTextFunction(periodChoice.getLocationSetTableSequence1ChoiceSequence().getStartDateTime(), "startTime");
            endTimeDbfFunction = createTextFunction(periodChoice.getLocationSetTableSequence1ChoiceSequence().getEndDateTime(), "endTime");
        } else {
            startTimeDbfFunction = createTextFunction(periodChoice.getLocationSetTableSequence1ChoiceSequence2().getVisibilityStartTime(), "visibilityStartTime");
            endTimeDbfFunction = createTextFunction(periodChoice.getLocationSetTableSequence1ChoiceSequence2().getVisibilityEndTime(), "visibilityEndTime");
        }

        // Without x/y columns both functions are NONE. readDbfPoint then returns null and
        // coordinates must come from the shape file.
        if (xySequence == null) {
            xDbfFunction = DbaseNumberFunction.NONE;
            yDbfFunction = DbaseNumberFunction.NONE;
        } else {
            xDbfFunction = createNumberFunction(xySequence.getX(), "x");
            yDbfFunction = createNumberFunction(xySequence.getY(), "y");
        }
        zDbfFunction = sequence2 == null ? DbaseNumberFunction.NONE : createNumberFunction(sequence2.getZ(), "z");
        areaDbfFunction = sequence2 == null ? DbaseNumberFunction.NONE : createNumberFunction(sequence2.getArea(), "area");

        // A function is built for every relation, duplicates included, so index i lines up with
        // the slots in relations.
        int relationCount = sequence2 == null ? 0 : sequence2.getRelationCount();
        relatedLocationIdFunctions = new DbaseTextFunction[relationCount];
        for (int i = 0; i < relationCount; i++) {
            LocationRelationComplexType relation = sequence2.getRelation(i);
            relatedLocationIdFunctions[i] = createTextFunction(relation.getRelatedLocationId(), "relation " + relation.getId());
        }

        attributeDbfTextFunctions = new DbaseTextFunction[attributeDefs.length];
        attributeDbfNumberFunctions = new DbaseNumberFunction[attributeDefs.length];
        attributeDbfBooleanFunctions = new DbaseBooleanFunction[attributeDefs.length];
        AttributesSequence attributesSequence = sequence2 == null ? null : sequence2.getAttributesSequence();
        // The helper fills the three arrays in place; a false result marks the table invalid but
        // parsing goes on.
        boolean successful = AttributeUtils.createDbfFunctions(dBaseFileReader, attributesSequence, attributeDefs, attributeDbfTextFunctions,
            attributeDbfNumberFunctions, attributeDbfBooleanFunctions, locationSetFile, "attribute %1$s in location set %2$s", creatorLocationSetId);
        if (!successful)
            mapLayerFilesValidationError = true;
    }

    /**
     * An absent expression maps to the shared NONE instance, which callers compare by identity to
     * mean "not configured". Only toolTip and label receive VIRTUAL_COLUMN_KEYWORDS.
     */
    private DbaseTextFunction createTextFunction(String text, String elementName) {
        if (text == null)
            return DbaseTextFunction.NONE;
        List<String> ignoredTags = !elementName.equals("toolTip") && !elementName.equals("label") ? null : VIRTUAL_COLUMN_KEYWORDS;
        DbaseTextFunction res = new DbaseTextFunction(text, dBaseFileReader, ignoredTags, locationSetFile,
            "%1$s defined in location set %2$s", elementName, creatorLocationSetId);
        if (res.isError())
            mapLayerFilesValidationError = true;
        return res;
    }

    /**
     * Same as createTextFunction for numeric columns: null text gives NONE, and an expression that
     * does not resolve marks the table invalid.
     */
    private DbaseNumberFunction createNumberFunction(String text, String elementName) {
        if (text == null)
            return DbaseNumberFunction.NONE;
        DbaseNumberFunction res = new DbaseNumberFunction(text, dBaseFileReader, locationSetFile,
            "%1$s defined in location set %2$s", elementName, creatorLocationSetId);
        if (res.isError())
            mapLayerFilesValidationError = true;
        return res;
    }

    /**
     * Appends to res the locations from one table. The reader is closed on the early error returns
     * and in the finally block. When shapes are present, row i of the table is paired with shape
     * i. Locations already in res from earlier tables are never changed; a repeated id from them
     * is rejected in validate.
     */
    public void parse(
        DBaseFileReader dBaseFileReader,
        AttributedShapesResource shapeResource,
        Constraint<Location> constraint,
        Map<Location, String> parentLocationIds,
        ObjectCounter<CompoundKey<String, String>> tableListedTwiceDetector,
        AttributeModifiers attributeModifiers,
        EntrySet<Location> res) throws Exception {

        if (dBaseFileReader == null)
            throw new IllegalArgumentException("dBaseFileReader == null");

        this.dBaseFileReader = dBaseFileReader;

        // With neither x/y columns nor a shape file, no row could get coordinates, so the whole
        // table is skipped.
        if (xySequence == null && shapeResource == null) {
            log.error("Config.Error: When coordinates are not available in dbf file for location set "
                + creatorLocationSetId + " the shape file is required\n" + locationSetFile + '\n' + dBaseFileReader);
            mapLayerFilesValidationError = true;
            dBaseFileReader.close();
            return;
        }

        ShapeType shapeType;
        GeoMultiPoints shapes;
        // Without a shape resource the early check guarantees x/y columns, so every row is a point
        // read from the dbf.
        if (shapeResource == null) {
            shapeType = ShapeType.POINT;
            shapes = null;
        } else {
            try {
                shapeType = shapeResource.getShapeType();
                // For point shapes with x/y columns the dbf coordinates win, so the shapes are not
                // loaded at all.
                if (shapeType == ShapeType.POINT && xySequence != null)
                    shapes = null;
                else {
                    AttributedShapes attributedShapes = AttributedShapesResourceUtils.getSingleTiledResourceShapes(shapeResource);
                    shapes = attributedShapes.getShapes();
                    // The loaded shapes report their own type, which is what the rest of parse
                    // uses, so the point check is repeated with it.
                    shapeType = attributedShapes.getShapeType();
                    if (shapeType == ShapeType.POINT && xySequence != null)
                        shapes = null;
                }
            } catch (Exception e) {
                log.error("Can not load shape file " + creatorLocationSetId + " \n" + locationSetFile + '\n' + shapeResource, e);
                dBaseFileReader.close();
                return;
            }
        }

        if (constraint == null)
            throw new IllegalArgumentException("constraint == null");

        // The key is the table's virtual file name plus the id expression. Warning only when the
        // count reaches exactly 2 reports a table once, however often it is listed.
        int newCountWithLocationId = tableListedTwiceDetector.increment(new CompoundKey<>(
            dBaseFileReader.getVirtualFileName(), sequence1.getId()));
        if (newCountWithLocationId == 2) {
            log.warn("Config.Warn:" + dBaseFileReader + " is listed more than once, read table once and filter with constraints\n"
                    + locationSetFile);
        }

        // Locations added from here on get an index of at least firstIndex, which separates them
        // from locations read from earlier tables.
        int firstIndex = res.size();
        try {
            res.ensureCapacity(res.size() + dBaseFileReader.getRows());

            // Shapes are matched to rows by position, so the counts must agree. A mismatch skips
            // the whole table after the reader is closed in finally.
            if (shapes != null && dBaseFileReader.getRows() != shapes.size()) {
                log.error("Config.Error: number of rows in dbase file (" + dBaseFileReader.getRows() + ")  should be the same as"
                    + " the number of polygons/lines in shape file (" + shapes.size() + " for location set " + creatorLocationSetId + '\n' + locationSetFile + '\n'
                    + dBaseFileReader);
                mapLayerFilesValidationError = true;
                return;
            }

            initDbfFunctions();

            int i = 0;
            while (dBaseFileReader.next()) {
                // The shape index advances only when shapes were loaded; each row consumes exactly
                // one shape.
                GeoMultiPoint shape = shapes != null ? shapes.get(i++) : null;
                assert shape == null || shape.getGeoDatum() == GeoDatum.WGS_1984;

                GeoPoint dbfPoint = readDbfPoint();
                assert dbfPoint == null || dbfPoint.getType() == geoDatum;

                // z is read here for the shape point; readDbfPoint reads the z column again for
                // its own point.
                double z = zDbfFunction.readNumber();
                GeoPoint shapePoint = getShapePoint(shape, shapeType, z);
                readLocation(shape, shapeType, dbfPoint, shapePoint, attributeModifiers, parentLocationIds, constraint, res, firstIndex);
            }
        } finally {
            dBaseFileReader.close();
        }

        // Only locations from this table are checked: a location whose periods from several rows
        // leave gaps is logged but kept.
        for (Location location : res) {
            if (location.getIndex() < firstIndex)
                continue; // Skip locations read before this table
            Period[] gaps = location.getGaps();
            if (gaps.length == 0)
                continue; // Continuous period or single period
            log.error("Config.Error: The start and end times for " + location.getId() + " don't result in a continuous period\n"
                    + dBaseFileReader.getVirtualFileName());
        }
    }

    /**
     * Returns the live set filled while the attribute definitions were built in the constructor,
     * not a copy.
     */
    public Set<String> getAttributeIds() {
        return attributeIds;
    }

    /**
     * Reads the current row into a new or existing location. Rows are skipped, without affecting
     * others, when the id is null, coordinates are unusable, the period is invalid or validation
     * fails. A new location is added to res only if its constraint can hold at some time.
     */
    private void readLocation(
        GeoMultiPoint shape,
        ShapeType shapeType,
        GeoPoint dbfPoint,
        GeoPoint shapePoint,
        AttributeModifiers attributeModifiers,
        Map<Location, String> parentLocationIds, Constraint<Location> constraint,
        EntrySet<Location> res, int firstIndex) throws IOException {

        String locationId = TextUtils.intern(locationIdDbfFunction.readText());
        if (locationId == null)
            return;

        // x/y columns are configured but this row lacks a value that can be used, so the row is
        // skipped.
        if (dbfPoint != null && !dbfPoint.isXYAvailable()) {
            log.error("Config.Error: x or y is missing for " + locationId + '\n' + dBaseFileReader + '\n' + locationSetFile);
            return;
        }

        // An empty shape yields no shape point, so without x/y columns this row would have no
        // coordinates at all.
        if (shape != null && shape.isEmpty() && xDbfFunction == DbaseNumberFunction.NONE) {
            log.error("Config.Error: x and y columns should be configured for location set " + creatorLocationSetId + " when "
                + "shape file contains empty/NULL shape. Location " + locationId + '\n' + locationSetFile + '\n' + dBaseFileReader);
            return;
        }

        // The dbf point takes precedence whenever x/y columns are configured. Otherwise
        // getShapePoint has supplied one, which the preceding checks ensure is non-null.
        GeoPoint point = dbfPoint != null ? dbfPoint : shapePoint;
        assert point != null;

        // NEVER is returned only after readPeriod has already logged why the row's period is
        // invalid.
        Period period = readPeriod(locationId);
        if (period == Period.NEVER)
            return;

        Location existingLocation = res.get(locationId);
        // The index passed is res.size(), the index a new location gets when res.addNew adds it
        // below.
        Location location = createOrValidateLocation(attributeModifiers, locationId, period, point, existingLocation, res.size(), firstIndex);

        if (location == null)
            return;

        parseParentId(parentLocationIds, location);
        location.addPeriod(period);

        parseRelatedLocations(location, period);

        AttributeUtils.parseAttributes(location, period, 0, attributeDefs, attributeDbfTextFunctions, attributeDbfNumberFunctions, attributeDbfBooleanFunctions, csvFile);
        // The constraint is tested after the period and attributes are set on the location. A
        // rejected new location is not added, and its geometry is not built.
        if (existingLocation == null && !location.isConstraintValidForAnyTime(constraint)) // New location do not add if constraint is always false
            return;
        if(existingLocation == null)
            res.addNew(location);

        double area = areaDbfFunction.readNumber();
        if (areaDbfFunction != DbaseNumberFunction.NONE && Double.isNaN(area) || area == 0) {
            log.error("Config.Error: area is missing for " + locationId + '\n' + dBaseFileReader + '\n' + locationSetFile);
            area = 0;
        }

        // Polygon and line geometry are attached per period; point shapes need nothing beyond the
        // point already stored in the location.
        if (shapeType == ShapeType.POLYGON)
            location.initPolygonGeometry(period, new PolygonGeometry(shape, point, area, locationId));
        if (shapeType == ShapeType.LINE)
            location.initLineGeometry(period, new LineGeometry(shape, locationId));
    }

    /**
     * A parent id is recorded once per location. A row that repeats the same parent is accepted,
     * while a different parent on a later row is only logged. A location that names itself as
     * parent is rejected and marks the table invalid.
     */
    private void parseParentId(Map<Location, String> parentLocationIds, Location location) throws IOException {
        String parentId = parentLocationIdDbfFunction.readText();
        if (parentId == null)
            return;

        if (location.getId().equals(parentId)) {
            log.error("Config.Error: location id " + location.getId() + " and parent location id are not allowed to " +
                    "be the same in location set\n"+ locationSetFile);
            mapLayerFilesValidationError = true;
            return;
        }

        // Returns the earlier value, or null when this call stored parentId.
        String existing = CollectionUtils.putIfAbsent(parentLocationIds, location, parentId);
        if (existing == null)
            return; // Parent location set for first time
        if (TextUtils.equals(existing, parentId))
            return; // Parent location did not change

        log.error("Config.Error: Parent location id " + parentId + " for location " + location.getId() + " can not change over time\n"
            + dBaseFileReader);
    }

    /**
     * For a new id this reads the display fields and builds the Location: name defaults to the id,
     * short name to the name and description to "". For an id already seen it reads the same
     * fields with the same defaults and returns the existing location only if validate accepts
     * them, otherwise null.
     */
    private Location createOrValidateLocation(AttributeModifiers attributeModifiers, String locationId, Period period,
                                              GeoPoint point, Location existingLocation, int index, int firstIndex) throws IOException {
        if (existingLocation == null) {
            String name = TextUtils.intern(nameDbfFunction.readText(), locationId);
            String description = TextUtils.defaultIfNull(descriptionDbfFunction.readText(), "");
            String shortName = TextUtils.intern(shortNameDbfFunction.readText(), name);
            String iconName = iconNameDbfFunction.readText();
            String label = labelDbfFunction.readText();
            // Turns the two-character sequence backslash-n from the table into a real line break;
            // the tool tip gets the same treatment below.
            if (label != null)
                label = TextUtils.replaceAll(label, "\\n", "\n");
            String toolTipText = toolTipDbfFunction.readText();
            if (toolTipText != null)
                toolTipText = TextUtils.replaceAll(toolTipText, "\\n", "\n");
            // RelatedLocations.NONE is used when relations were neither requested nor configured,
            // so parseRelatedLocations then has nothing to fill.
            RelatedLocations relatedLocations = createRelations ? new RelatedLocations() : RelatedLocations.NONE;
            Location res = new Location(locationId, name, description, shortName, point,
                    label, toolTipText, creatorLocationSetId, period, relatedLocations,
                    new Attributes(attributeModifiers), csvFile, false, index);
            // No icon name gives the default icon; a name that is not found falls back to the same
            // default through icons.get. A null result leaves the icon unset.
            Icon icon = iconName == null ? Location.DEFAULT_ICON : icons.get(iconName, Location.DEFAULT_ICON, locationSetFile);
            if (icon != null)
                res.initIcon(icon);
            return res;
        } else {
            String name = TextUtils.defaultIfNull(nameDbfFunction.readText(), locationId);
            String description = TextUtils.defaultIfNull(descriptionDbfFunction.readText(), "");
            String shortName = TextUtils.defaultIfNull(shortNameDbfFunction.readText(), name);
            boolean successful = validate(existingLocation, firstIndex, period, name, shortName, description);
            if (!successful)
                return null;
            return existingLocation;
        }
    }

    /**
     * Decides whether another row for an already read id may add its period. The checks run in
     * order: the id came from an earlier table; repeated rows are not allowed; the start or end
     * time is already used; or name, short name or description differ from the first row. The
     * first failing check is logged and gives false.
     */
    private boolean validate(Location existingLocation, int firstIndex, Period period, String name, String shortName, String description) {
        // This case returns false without setting mapLayerFilesValidationError, unlike the checks
        // that follow.
        if (existingLocation.getIndex() < firstIndex) {
            log.error("Config.Error: location id " + existingLocation.getId() + " read from " + csvFile + " in location set "
                + creatorLocationSetId + " already defined in locations set " + existingLocation.getResourceLocationSetId() + '\n'
                + existingLocation.getConfigFile() + '\n' + locationSetFile);
            return false;
        }
        String locationId = existingLocation.getId();
        if (!allowMultipleRowsPerLocation) {
            log.error("Config.Error: Location with id " + locationId + " listed twice in " + dBaseFileReader);
            mapLayerFilesValidationError = true;
            return false;
        }
        // A start time that matches an existing period start, or an end time that matches an
        // existing period end, would give overlapping periods, so either match is rejected.
        boolean hasStartTime = existingLocation.hasStartTime(period.getStartTime());
        boolean hasEndTime = existingLocation.hasEndTime(period.getEndTime());
        if (hasStartTime && hasEndTime) {
            log.error("Config.Error: Period " + period + " is listed twice for same location " + locationId + '\n' + dBaseFileReader);
            mapLayerFilesValidationError = true;
            return false;
        }
        if (hasStartTime) {
            log.error("Config.Error: Start time " + DateUtils.toString(period.getStartTime()) + " is listed twice for different end time and same location "
                + locationId + '\n' + dBaseFileReader);
            mapLayerFilesValidationError = true;
            return false;
        }
        if (hasEndTime) {
            log.error("Config.Error: End time " + DateUtils.toString(period.getEndTime()) + " is listed twice for different start time and same location "
                + locationId + '\n' + dBaseFileReader);
            mapLayerFilesValidationError = true;
            return false;
        }
        if (!TextUtils.equals(name, existingLocation.getName())) {
            mapLayerFilesValidationError = true;
            log.error("Config.Error: Location name " + existingLocation.getName() + " for " + locationId + " can not vary over time." + dBaseFileReader);
            return false;
        }
        if (!TextUtils.equals(shortName, existingLocation.getShortName())) {
            log.error("Config.Error: Location short name " + existingLocation.getShortName() + " for " + locationId + " can not vary over time." + dBaseFileReader);
            mapLayerFilesValidationError = true;
            return false;
        }
        if (!TextUtils.equals(description, existingLocation.getDescription())) {
            log.error("Config.Error: Location description " + existingLocation.getDescription() + " for " + locationId + " can not vary over time." + dBaseFileReader);
            mapLayerFilesValidationError = true;
            return false;
        }
        return true;
    }

    /**
     * Reads the related location id for each relation into this row's period. Null slots, left by
     * duplicate relation ids, are skipped so the other indices stay aligned.
     */
    private void parseRelatedLocations(Location location, Period period) throws IOException {
        if (relations.length == 0)
            return;
        for (int i = 0; i < relations.length; i++) {
            LocationRelation relation = relations[i];
            if (relation != null)
                location.initRelatedLocation(period, relation, relatedLocationIdFunctions[i].readText());
        }
    }

    /**
     * Returns null when no x column is configured. Otherwise it converts x, y and z with the
     * configured datum. NaN values from the columns still give a point, which readLocation
     * rejects, but valid numbers that do not convert to a latitude and longitude throw. The
     * exception leaves parse and ends the whole table.
     */
    private GeoPoint readDbfPoint() throws IOException {
        if (xDbfFunction == DbaseNumberFunction.NONE)
            return null;
        double z = zDbfFunction.readNumber();
        double x = xDbfFunction.readNumber();
        double y = yDbfFunction.readNumber();
        GeoPoint res = geoDatum.createXYZ(x, y, z);

        if (!Double.isNaN(x) && !Double.isNaN(y) && (Double.isNaN(res.getLatitude()) || Double.isNaN(res.getLongitude())))
            throw new IOException("Invalid coordinates for " + geoDatum + ' ' + x + ", " + y + " in  " + dBaseFileReader);
        return res;
    }

    /**
     * Returns null when there is no shape or the shape is empty. A point shape yields its first
     * coordinate, where x is the longitude and y the latitude. Other shapes yield a point only
     * when there are no x/y columns: the first vertex of the largest part for lines, or the
     * centroid of the largest part for polygons.
     */
    private GeoPoint getShapePoint(GeoMultiPoint shape, ShapeType shapeType, double z) {
        if (shape == null)
            return null;

        if(shape.isEmpty())
            return null;

        if (shapeType == ShapeType.POINT) {
            assert shape.getGeoDatum() == GeoDatum.WGS_1984;
            double lon = shape.isEmpty() ? Double.NaN : shape.getX(0);
            double lat = shape.isEmpty() ? Double.NaN : shape.getY(0);
            return GeoDatum.WGS_1984.createLatLongZ(lat, lon, z);
        }

        if (xDbfFunction != DbaseNumberFunction.NONE)
            return null;

        assert shape.getGeoDatum() == GeoDatum.WGS_1984;

        // Buffers are grown before reading so readXYs and readPartOffSets can fill them in place.
        if (xsBuffer.length < shape.size()) {
            xsBuffer = new double[shape.size()];
            ysBuffer = new double[shape.size()];
        }
        if (byteBuffer.length < shape.getMinByteBufferSize())
            byteBuffer = new byte[shape.getMinByteBufferSize()];
        if (partsOffSetsBuffer.length < shape.getPartCount())
            partsOffSetsBuffer = new int[shape.getPartCount()];

        shape.readXYs(xsBuffer, ysBuffer, byteBuffer);
        shape.readPartOffSets(partsOffSetsBuffer, byteBuffer);

        // The part boundaries come from the offsets. With offsets [0, 5], a size of 12 and part 1
        // as the largest, offset is 5, nextOffset is 12 and size is 7. The last part runs up to
        // shape.size().
        int largestPartIndex = GeoPointUtils.getLargestPart(partsOffSetsBuffer, shape.getPartCount(), xsBuffer, ysBuffer, shape.size());
        assert largestPartIndex != -1;
        int offset = partsOffSetsBuffer[largestPartIndex];
        int nextOffset = largestPartIndex == shape.getPartCount() - 1 ? shape.size() : partsOffSetsBuffer[largestPartIndex + 1];
        int size = nextOffset - offset;

        if (shapeType == ShapeType.LINE)
            return GeoDatum.WGS_1984.createLatLongZ(ysBuffer[offset], xsBuffer[offset], z);

        return GeoPointUtils.getCentroid(xsBuffer, ysBuffer, offset, size, z, GeoDatum.WGS_1984);

    }

    /**
     * True once any configuration error that marks the table invalid has been logged, in the
     * constructor or in any parse call.
     */
    public boolean isMapLayerFilesValidationError() {
        return mapLayerFilesValidationError;
    }

    /**
     * A missing start reads as Long.MIN_VALUE and a missing end as Long.MAX_VALUE, and two missing
     * bounds give ANY_TIME. Configured end times are exclusive, so a finite end is stored minus
     * one millisecond: start 1000 and end 5000 become Period(1000, 4999). An end equal to or
     * before the start gives NEVER.
     */
    private Period readPeriod(String locationId) throws IOException {
        if (startTimeDbfFunction == DbaseTextFunction.NONE && endTimeDbfFunction == DbaseTextFunction.NONE)
            return Period.ANY_TIME;

        long startTime = readTime(startTimeDbfFunction, Long.MIN_VALUE, locationId);
        long endTime = readTime(endTimeDbfFunction, Long.MAX_VALUE, locationId);
        if (startTime == Long.MIN_VALUE && endTime == Long.MAX_VALUE)
            return Period.ANY_TIME;

        if (startTime > endTime) {
            log.error("Config.Error: End time " + dateFormat.format(endTime) + " before start time " + dateFormat.format(startTime) + " for location with id '"
                + locationId + "' for location set " + creatorLocationSetId + '\n' + dBaseFileReader + '\n' + locationSetFile);
            mapLayerFilesValidationError = true;
            return Period.NEVER;
        }

        if (startTime == endTime) {
            log.error("Config.Error: End time " + dateFormat.format(endTime) + " equals start time (end time is excluding) " + dateFormat.format(startTime)
                + " for location with id '" + locationId + "' for location set " + creatorLocationSetId + '\n' + dBaseFileReader + '\n' + locationSetFile);
            mapLayerFilesValidationError = true;
            return Period.NEVER;
        }

        if (endTime == Long.MAX_VALUE)
            return new Period(startTime, endTime);

        return new Period(startTime, endTime - 1);
    }

    /**
     * Timestamp expressions are evaluated by the function itself. Otherwise the text is parsed
     * with dateFormat. Null text returns the default bound, and so does unparsable text, after
     * logging it and marking the table invalid, so the row gets an open bound instead of being
     * dropped.
     */
    private long readTime(DbaseTextFunction dbfTextFunction, long defaultTime, String locationId) throws IOException {
        if (dbfTextFunction == DbaseTextFunction.NONE)
            return defaultTime;

        if (dbfTextFunction.isTimeStampExpression())
            return dbfTextFunction.readTimeStamp(defaultTime);

        String text = dbfTextFunction.readText();

        if (text == null)
            return defaultTime;
        try {
            return dateFormat.parseToMillis(text);
        } catch (ParseException e) {
            log.error("Config.Error: Can not parse date time " + text + " for " + dbfTextFunction.getExpression() + " in dbf file for location with id '"
                + locationId + "' for location set " + creatorLocationSetId + '\n' + dBaseFileReader + '\n' +locationSetFile);
            mapLayerFilesValidationError = true;
            return defaultTime;
        }
    }

    /**
     * Returns the format built in the constructor from the configured pattern and time zone, the
     * same one used to read start and end times.
     */
    public FastDateFormat getDateFormat() {
        return dateFormat;
    }
}

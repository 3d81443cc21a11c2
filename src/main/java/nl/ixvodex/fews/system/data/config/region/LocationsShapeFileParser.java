/*
 * Reads a dBase table of locations, optionally paired with a point or polygon shape file, and
 * turns each row into a Location with coordinates, names, icon, visibility period, optional
 * polygon geometry and configured attributes. The constructors resolve the dbf file, charset, date
 * format and attribute definitions. parse then loads the shapes, maps dbf column names to indices,
 * builds one text or number function per configured element from that map, and reads the rows. It
 * keeps rows that pass the constraint, drops duplicate ids, rewrites the shape file from dbf
 * coordinates when they disagree, and finally applies extra attribute files. Problems are logged
 * and recorded in one flag, read through isMapLayerFilesValidationError, rather than thrown.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.ixvodex.fews.castor.AttributeComplexType;
import nl.ixvodex.fews.castor.AttributeComplexTypeChoice;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexTypeSequence;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.shapes.DataStoreMapLayerResources;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.lib.esri.EsriShapeFileUtils;
import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.libx.geotools.DbaseFileReader;
import nl.ixvodex.libx.openmap.AttributedShapesResource;
import nl.ixvodex.libx.openmap.AttributedShapesResourceUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.nfunk.jep.JEP;
import org.nfunk.jep.Variable;

public class LocationsShapeFileParser {
    private static final Logger log = Logger.getLogger(LocationsShapeFileParser.class);

    /**
     * Passed as ignored tags only when the toolTip function is built, so these keywords are not
     * looked up as dbf column names.
     */
    private static final List<String> TOOLTIP_VIRTUAL_COLUMN_KEYWORDS = Arrays.asList(
                    "ID",
                    "NAME",
                    "DESCRIPTION",
                    "LAST_VALUE",
                    "LAST_VALUE_TIME",
                    "FORECAST_START_TIME",
                    "MAXIMUM_VALUE",
                    "MAXIMUM_VALUE_TIME",
                    "MINIMUM_VALUE",
                    "MINIMUM_VALUE_TIME");

    private final String creatorLocationSetId;
    private final ConfigFile locationSetFile;
    private final DataStoreMapLayerResources mapLayerResources;
    private final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles;
    private final ConfigFile dbaseFile;
    private final LocationSetShapeFileComplexType castor;
    private final GeoDatum geoDatum;
    private final Charset charset;
    /**
     * One slot per configured attribute, at the same index as in castor; a slot is null when the
     * id was duplicated or clashed in type, and createLocationFromRow skips null slots.
     */
    private final LocationAttributeDef attributeDefs[];
    /**
     * Ids accepted by createAttributeDefs; later handed to each LocationAttributesDbfFileParser in
     * parse.
     */
    private final Set<String> attributeIds;
    /**
     * Stays null until parse has read the dbf header; every dbf function is built against this
     * map, so initDbfFunctions must run after it is set.
     */
    private Map<String, Integer> dbaseColumnIndexMap = null;
    private final FastDateFormat dateFormat;
    /**
     * Each function below is null until initDbfFunctions runs, and is the NONE sentinel when its
     * element is absent; NONE is compared by identity to mean "not configured".
     */
    private DbaseTextFunction locationIdDbfFunction = null;
    private DbaseTextFunction parentLocationIdDbfFunction = null;
    private DbaseTextFunction nameDbfFunction = null;
    private DbaseTextFunction shortNameDbfFunction = null;
    private DbaseTextFunction descriptionDbfFunction = null;
    private DbaseTextFunction toolTipDbfFunction = null;
    private DbaseTextFunction iconNameDbfFunction = null;
    private DbaseTextFunction visibilityStartTimeDbfFunction = null;
    private DbaseTextFunction visibilityEndTimeDbfFunction = null;
    private DbaseNumberFunction xDbfFunction = null;
    private DbaseNumberFunction yDbfFunction = null;
    private DbaseNumberFunction zDbfFunction = null;
    private DbaseNumberFunction areaDbfFunction = null;
    private DbaseTextFunction[] attributeDbfTextFunctions = null;
    private DbaseNumberFunction[] attributeDbfNumberFunctions = null;
    /**
     * Set in parse to whether a shape resource was loaded; cleared on a row count mismatch or when
     * a dbf point lies far from its shape point; when false at the end of parse, the shape file is
     * regenerated from dbf coordinates.
     */
    private boolean shpFileBelongsToDbfFile = true;
    /**
     * Scratch buffers for polygon vertices, part offsets and raw bytes; they grow when a larger
     * polygon arrives and are never shrunk, so they are reused across rows.
     */
    private double[] xsBuffer = DoubleArrayUtils.EMPTY_ARRAY;
    private double[] ysBuffer = DoubleArrayUtils.EMPTY_ARRAY;
    private int[] partsOffSetsBuffer = IntArrayUtils.EMPTY_ARRAY;
    private byte[] byteBuffer = ByteArrayUtils.EMPTY_ARRAY;
    /**
     * Sticky error flag: many steps set it and nothing resets it, so it reports whether any
     * problem occurred during construction or parsing.
     */
    private boolean mapLayerFilesValidationError = false;
    private boolean ignoreShpFileAndSllFile = false;
    private ConfigFileSelection<IconDescriptor> iconsFiles;
    /**
     * Icons cached by name, including the default icon stored for unknown or unreadable names, so
     * each name is resolved and logged at most once.
     */
    private Map<String,Icon> icons = new HashMap<String,Icon>(10);


    /**
     * Variant that takes the full map layer resources; parse then loads the shape file through
     * them, while the dbf file and attribute files come from their default file selection.
     */
    public LocationsShapeFileParser(LocationSetShapeFileComplexType castor,
                                    DataStoreMapLayerResources mapLayerResources,
                                    ConfigFileSelection<IconDescriptor> iconsFiles,
                                    ConfigFile locationSetFile,
                                    String creatorLocationSetId) throws Exception {
        // A null castor is rejected up front because every field below is derived from it.
        if (castor == null)
            throw new IllegalArgumentException("castor == null");
        this.castor = castor;
          this.locationSetFile = locationSetFile;
        this.creatorLocationSetId = creatorLocationSetId;
        this.geoDatum = GeoDatum.get(castor.getGeoDatum());
        // Charset used for the dbf text; the shape resource in parse is always read as ISO-8859-1
        // regardless of this setting.
        this.charset = Charset.forName(castor.getCharset().toString());
        // The dbf path is the configured file path with its extension swapped to "dbf", for
        // example a file "areas/gauges.shp" gives "areas/gauges.dbf"; the lookup may yield null,
        // which parse reports as a missing dbase file.
        this.dbaseFile = CastorUtils.getMapResource(mapLayerResources.getMapLayerFiles().getDefaults(),
                FileUtils.getPathWithOtherExtension(castor.getFile(), "dbf"), locationSetFile);

        this.iconsFiles = iconsFiles;
        this.mapLayerResources = mapLayerResources;
        this.mapLayerFiles = mapLayerResources.getMapLayerFiles().getDefaults();
        // attributeIds must exist before createAttributeDefs runs, since that method adds each id
        // to it to detect duplicates.
        attributeIds = new HashSet<String>(castor.getAttributeCount());
        attributeDefs = createAttributeDefs();
        // Dates in the dbf are parsed in the configured time zone offset, or GMT when none is
        // given, with US locale formatting.
        TimeZone timeZone = castor.getTimeZoneOffset() != null ?
                CastorUtils.createTimeZoneFromCastor(null, castor.getTimeZoneOffset()) : DateUtils.GMT;
        this.dateFormat = FastDateFormat.getInstance(castor.getDateTimePattern(), timeZone, Locale.US, null);
    }



    /**
     * Variant that takes the file selection directly; mapLayerResources stays null, so parse loads
     * the shape file from mapLayerFiles instead.
     */
    public LocationsShapeFileParser(LocationSetShapeFileComplexType castor,
                                    ConfigFileSelection<MapLayerDescriptor> mapLayerFiles,
                                    ConfigFileSelection<IconDescriptor> iconsFiles,
                                    ConfigFile locationSetFile,
                                    String creatorLocationSetId) throws Exception {
        if (castor == null)
            throw new IllegalArgumentException("castor == null");
        this.castor = castor;
        this.locationSetFile = locationSetFile;
        this.creatorLocationSetId = creatorLocationSetId;
        this.geoDatum = GeoDatum.get(castor.getGeoDatum());
        this.charset = Charset.forName(castor.getCharset().toString());
        this.dbaseFile = CastorUtils.getMapResource(mapLayerFiles,
                FileUtils.getPathWithOtherExtension(castor.getFile(), "dbf"), locationSetFile);
        this.iconsFiles = iconsFiles;
        this.mapLayerResources = null;
        this.mapLayerFiles = mapLayerFiles;
        attributeIds = new HashSet<String>(castor.getAttributeCount());
        attributeDefs = createAttributeDefs();
        TimeZone timeZone = castor.getTimeZoneOffset() != null ?
                CastorUtils.createTimeZoneFromCastor(null, castor.getTimeZoneOffset()) : DateUtils.GMT;
        this.dateFormat = FastDateFormat.getInstance(castor.getDateTimePattern(), timeZone, Locale.US, null);
    }


    /**
     * Maps each dbf field name to its zero-based column index, for example fields ID and NAME give
     * {ID=0, NAME=1}; if a name occurs twice, the later index replaces the earlier one.
     */
    private static Map<String, Integer> getAttributeIndices(DbaseFileHeader dbfHeader) {
        Map<String, Integer> res = new HashMap<String, Integer>();
        int n = dbfHeader.getNumFields();
        for (int i=0; i<n; i++)
            res.put(dbfHeader.getFieldName(i), i);
        return res;
    }

    /**
     * Builds one definition per configured attribute, typed TEXT when the text choice is present
     * and NUMBER otherwise. A repeated id leaves its slot null, as does an id that addIfAbsent
     * rejects because it was registered elsewhere with the other type; both cases are logged.
     */
    private LocationAttributeDef[] createAttributeDefs() {
        LocationAttributeDef[] res = new LocationAttributeDef[castor.getAttributeCount()];
        int n = castor.getAttributeCount();
        for (int i=0; i<n; i++) {
            AttributeComplexType attribute = castor.getAttribute(i);
            boolean successful = attributeIds.add(attribute.getId());
            if (!successful) {
                res[i] = null;
                log.error("Config.Error:Attribute " + attribute.getId() + " in location set " + creatorLocationSetId + " is listed twice\n" + locationSetFile);
            } else {
                AttributeComplexTypeChoice choice = attribute.getAttributeComplexTypeChoice();
                LocationAttributeDef.Type type = choice.getText() != null ?
                        LocationAttributeDef.Type.TEXT :
                        LocationAttributeDef.Type.NUMBER;
                try {
                    res[i] = LocationAttributeDefs.addIfAbsent(attribute.getId(), type);
                } catch (Exception e) {
                    res[i] = null;
                    log.error("Config.Error:Attribute " + attribute.getId() + " in location set " + creatorLocationSetId + " already defined in other location set as attribute of other type\n" + locationSetFile);
                }
            }
        }
        return res;
    }

    /**
     * Must run after dbaseColumnIndexMap is filled. Without a coordinate sequence, x and y become
     * NONE, which later tells createLocationFromRow to take positions from the shape file.
     */
    private void initDbfFunctions() {
        locationIdDbfFunction = createTextFunction(castor.getId(), "locationId");
        parentLocationIdDbfFunction = createTextFunction(castor.getParentLocationId(), "parentLocationId");
        nameDbfFunction = createTextFunction(castor.getName(), "name");
        shortNameDbfFunction = createTextFunction(castor.getShortName(), "shortName");
        descriptionDbfFunction = createTextFunction(castor.getDescription(), "description");
        iconNameDbfFunction = createTextFunction(castor.getIconName(), "iconName");
        toolTipDbfFunction = createTextFunction(castor.getToolTip(), "toolTip");
        visibilityStartTimeDbfFunction = createTextFunction(castor.getVisibilityStartTime(), "visibilityStartTime");
        visibilityEndTimeDbfFunction = createTextFunction(castor.getVisibilityEndTime(), "visibilityEndTime");
        LocationSetShapeFileComplexTypeSequence coordinates = castor.getLocationSetShapeFileComplexTypeSequence();
        if (coordinates == null) {
            xDbfFunction = DbaseNumberFunction.NONE;
            yDbfFunction = DbaseNumberFunction.NONE;
        } else {
            xDbfFunction = createNumberFunction(coordinates.getX(), "x");
            yDbfFunction = createNumberFunction(coordinates.getY(), "y");
        }
        zDbfFunction = createNumberFunction(castor.getZ(), "z");
        areaDbfFunction = createNumberFunction(castor.getArea(), "area");
        // Both arrays have one slot per attribute, but only the one matching the attribute's text
        // or number choice is filled at each index; createLocationFromRow picks the array by the
        // same choice, so the other slot stays null.
        attributeDbfTextFunctions = new DbaseTextFunction[castor.getAttributeCount()];
        attributeDbfNumberFunctions = new DbaseNumberFunction[castor.getAttributeCount()];
        int n = castor.getAttributeCount();
        for (int i=0; i<n; i++) {
            AttributeComplexType attribute = castor.getAttribute(i);
            AttributeComplexTypeChoice choice = attribute.getAttributeComplexTypeChoice();
            if (choice.getText() != null)
                attributeDbfTextFunctions[i] = createTextFunction(choice.getText(), "attribute " + attribute.getId());
            else
                attributeDbfNumberFunctions[i] = createNumberFunction(choice.getNumber(), "attribute " + attribute.getId());
        }
    }

    /**
     * Returns the NONE sentinel for an absent element, otherwise a function built against the
     * current column map; a function that reports an error sets the validation flag but is still
     * returned and used.
     */
    private DbaseTextFunction createTextFunction(String text, String elementName) {
        DbaseTextFunction dbaseTextFunction;
        if (text == null)
            dbaseTextFunction = DbaseTextFunction.NONE;
        else {
            List<String> ignoredTags = elementName.equals("toolTip") ? TOOLTIP_VIRTUAL_COLUMN_KEYWORDS : null;
            dbaseTextFunction = new DbaseTextFunction(text, dbaseColumnIndexMap, ignoredTags, dbaseFile, locationSetFile,
                    "%1$s defined in location set %2$s", elementName, creatorLocationSetId);
        }
        if (dbaseTextFunction.isError())
            mapLayerFilesValidationError = true;
        return dbaseTextFunction;
    }

    /**
     * Same as createTextFunction but for numeric elements, and without ignored tags.
     */
    private DbaseNumberFunction createNumberFunction(String text, String elementName) {
        DbaseNumberFunction dbaseNumberFunction;
        if (text == null)
            dbaseNumberFunction = DbaseNumberFunction.NONE;
        else {
            dbaseNumberFunction = new DbaseNumberFunction(text, dbaseColumnIndexMap, dbaseFile, locationSetFile,
                    "%1$s defined in location set %2$s", elementName, creatorLocationSetId);
        }
        if (dbaseNumberFunction.isError())
            mapLayerFilesValidationError = true;
        return dbaseNumberFunction;
    }

    /**
     * Parses all dbf rows into locations in file order. Rows without an id are skipped, rows
     * failing the constraint are dropped, and repeated ids keep the first row. Parent ids found on
     * the way are stored in parentLocationIds, keyed by the new location. Configuration errors
     * return an empty array and set the validation flag; a NaN x or y in a row throws.
     */
    public Location[] parse(Constraint<Location> constraint, Map<Location,String> parentLocationIds) throws Exception {
        // Without a dbf file nothing can be read, so the result is empty rather than an exception.
        if (dbaseFile == null) {
            log.error("Config.Error: Cannot find dbase file " + castor.getFile() + " defined in location set " + creatorLocationSetId + '\n' + locationSetFile);
            mapLayerFilesValidationError = true;
            return Location.EMPTY_ARRAY;
        }
        
        AttributedShapesResource resource;
        // With shp and sll ignored there is no shape resource, so positions must come from dbf x
        // and y.
        if (this.ignoreShpFileAndSllFile)
            resource = null;
        else if (this.mapLayerResources != null) {
            resource = CastorUtils.getShapesResource(castor.getFile(), geoDatum, Charset.forName("ISO-8859-1"),
                 mapLayerResources, locationSetFile);
        } else {
            resource = CastorUtils.getShapesResource(castor.getFile(), geoDatum, Charset.forName("ISO-8859-1"),
                mapLayerFiles, locationSetFile);
        }

        // Assume at first that the shapes line up with the dbf rows whenever a shape resource
        // exists; later checks may clear this.
        shpFileBelongsToDbfFile = resource != null;
        LocationSetShapeFileComplexTypeSequence coordinates = castor.getLocationSetShapeFileComplexTypeSequence();
        // At least one coordinate source is needed: dbf x/y columns or a shape file.
        if (coordinates == null && resource == null) {
            log.error("Config.Error: When coordinates are not available in dbf file for location set " +
                    creatorLocationSetId + " the shape file is required\n" + locationSetFile + '\n' + dbaseFile);
            mapLayerFilesValidationError = true;
            return Location.EMPTY_ARRAY;
        }

        ShapeType shapeType;
        GeoMultiPoints shapes;
        if (resource != null) {
            try {
                shapes = AttributedShapesResourceUtils.getSingleTiledResourceShapes(resource).getShapes();
                shapeType = resource.getShapeType();
                // Only point and polygon shapes can be turned into locations.
                if (resource.getShapeType() != ShapeType.POINT && resource.getShapeType() != ShapeType.POLYGON) {
                    log.error("Config.Error: Only point and polygon shape files are supported in location set " + creatorLocationSetId + " \n" +
                            locationSetFile + '\n' + dbaseFile);
                    mapLayerFilesValidationError = true;
                    return Location.EMPTY_ARRAY;
                }
            } catch (Exception e) {
                shapeType = ShapeType.POINT;
                shapes = null;
                log.error("Can not load shape file " + creatorLocationSetId + " \n" + locationSetFile + '\n' + castor.getFile(), e);
                if (coordinates == null) {
                    mapLayerFilesValidationError = true;
                    return Location.EMPTY_ARRAY;
                }
            }
        } else {
            shapeType = ShapeType.POINT;
            shapes = null;
        }

        // The constraint is checked only after the resource checks, so the early error returns
        // above still yield an empty array.
        if (constraint == null)
            throw new IllegalArgumentException("constraint == null");
        List<GeoPoint> pointsList = null;
        Map<String,Location> res = null;
        // The channel and the reader are closed by the nested finally blocks even when a row
        // throws or an early return happens.
        ReadableByteChannel channel = Channels.newChannel(dbaseFile.createInputStream());
        try {
            DbaseFileReader reader = new DbaseFileReader(channel, false, charset);
            DbaseFileHeader header = reader.getHeader();
            res = new LinkedHashMap<String, Location>(header.getNumRecords());
            pointsList = new ArrayList<GeoPoint>(header.getNumRecords());
            // Shapes are matched to rows by position, so a count mismatch breaks the pairing.
            // Polygons cannot be recovered from the dbf, so that case fails. Points fall back to
            // dbf x/y when configured and fail otherwise; with the flag cleared, no row gets a
            // shape.
            if (shapes != null && header.getNumRecords() != shapes.size()) {
                shpFileBelongsToDbfFile = false;
                if (shapeType == ShapeType.POLYGON) {
                    log.error("Config.Error: number of rows in dbase file (" + header.getNumRecords() +
                            ")  should be the same as the number of polygons in shape file (" + shapes.size() +
                            " for location set " + creatorLocationSetId + '\n' + locationSetFile + '\n' + dbaseFile);
                    mapLayerFilesValidationError = true;
                    return Location.EMPTY_ARRAY;
                } else if (xDbfFunction == DbaseNumberFunction.NONE) {
                    log.error("Config.Error: number of rows in dbase file (" + header.getNumRecords() +
                            ")  should be the same as the number of points in shape file (" + shapes.size() +
                            " for location set " + creatorLocationSetId + '\n' + locationSetFile + '\n' + dbaseFile);
                    mapLayerFilesValidationError = true;
                    return Location.EMPTY_ARRAY;
                }
            }
            // The column map must be set before initDbfFunctions, which builds every function from
            // it.
            dbaseColumnIndexMap = getAttributeIndices(header);
            initDbfFunctions();
            int i = 0;
            try {
                while (reader.hasNext()) {
                    DbaseFileReader.Row row = reader.readRow();
                    // Shape i belongs to row i. The counter advances before the row is checked, so
                    // a row skipped for lacking an id still uses up its shape. Once a coordinate
                    // mismatch clears the flag, the remaining rows get no shape.
                    GeoMultiPoint shape = shapes != null && shpFileBelongsToDbfFile ? shapes.get(i++) : null;
                    Location location = createLocationFromRow(row, shape, shapeType, parentLocationIds);
                    if (location == null)
                        continue;
                    // The point is recorded before the constraint and duplicate checks, so a
                    // regenerated shape file has one point for every row that has an id.
                    pointsList.add(location.getGeoPoint());
                    if (!constraint.isValid(location, Long.MAX_VALUE))
                        continue;
                    // The map keeps first-seen order; on a duplicate id the earlier location is
                    // put back, and re-putting an existing key in a LinkedHashMap does not change
                    // its position.
                    Location existing = res.put(location.getId(), location);
                    if (existing == null)
                        continue;
                    log.error("Config.Error: Location with id " + location.getId() + " listed twice in " +
                            FileUtils.getPathWithOtherExtension(castor.getFile(), "dbf"));
                    mapLayerFilesValidationError = true;
                    res.put(existing.getId(), existing);
                }
            } finally {
                reader.close();
            }
        } finally {
            channel.close();
        }
        // The shape file is regenerated from dbf points when it was missing, ignored, mismatched
        // in count, or off from the dbf coordinates.
        if (!shpFileBelongsToDbfFile)
            generateShapeFile(pointsList, shapes != null);
        // Extra attribute files add attributes to the locations already collected; their errors
        // feed the same validation flag.
        int n = castor.getAttributeFileCount();
        for (int i=0; i<n; i++) {
            LocationAttributesDbfFileParser parser = new LocationAttributesDbfFileParser(castor.getAttributeFile(i),
                    mapLayerFiles, locationSetFile, creatorLocationSetId, attributeIds);
            parser.parse(res);
            if (parser.isMapLayerFilesValidationError())
                mapLayerFilesValidationError = true;
        }
        // Locations come out in the order their ids first appeared in the dbf.
        return res.values().toArray(new Location[res.size()]);
    }

    /**
     * Writes a point shape file and an sll lat/long file beside the dbf from the collected points.
     * This is only possible when the dbf is a real file on disk; otherwise a warning is logged if
     * a shape file existed, and nothing happens if none did.
     */
    private void generateShapeFile(List<GeoPoint> pointsList, boolean existingShapeFileAvailable) {
        if (dbaseFile.getFile() == null) {
            if (!existingShapeFileAvailable)
                return;
            log.warn("Config.Warn:Coordinates in shape file are different from the coordinates in dbase file\n" +
                    dbaseFile);
            return;
        }
        GeoPoint[] geoPoints = pointsList.toArray(new GeoPoint[pointsList.size()]);
        GeoMultiPoint[] geoMultiPoints = new GeoMultiPoint[geoPoints.length];
        // Each point becomes its own single-point shape, keeping one shape per dbf row in row
        // order.
        for (int i=0; i<geoMultiPoints.length; i++)
            geoMultiPoints[i] = new LargeGeoMultiPoint(geoDatum, new GeoPoint[]{geoPoints[i]});
        ShapeFileType shapeType = ShapeFileType.POINT;
        GeoMultiPoints shapes = new GeoMultiPoints(geoDatum, geoMultiPoints);
        // A write failure is logged as a warning and sets the flag, but the sll step still runs.
        try {
            ShapeFileWriter.write(dbaseFile.getFile(), shapeType, shapes);
            log.info("Config.Info:Successfully updated coordinates in shape file with coordinates from dbase file\n" +
                    dbaseFile);
        } catch (IOException e) {
            log.warn("Config.Warn:Failed to update shape file with coordinates in the dbf file for location set " +
                    creatorLocationSetId + '\n' + locationSetFile + '\n' + dbaseFile, e);
            mapLayerFilesValidationError = true;
        }
        // The sll file is derived from the same shapes and refers to the shp file next to the dbf.
        File shapeFile = FileUtils.getFileWithOtherExtension(dbaseFile.getFile(), "shp");
        File latLongShapeFile = FileUtils.getFileWithOtherExtension(dbaseFile.getFile(), "sll");
        try {
            EsriShapeFileUtils.createLatLongFile(latLongShapeFile, shapes, shapeType, shapeFile);
            log.info("Config.Info:Successfully created sll file for dbase file\n" + dbaseFile);
        } catch (IOException e) {
            log.warn("Config.Warn:Failed to create sll file for dbf file for location set " +
                    creatorLocationSetId + '\n' + locationSetFile + '\n' + dbaseFile, e);
            mapLayerFilesValidationError = true;
        }
    }

    /**
     * Builds one Location from a row, or returns null when the row has no id. Name falls back to
     * the id, short name to the name, and description to an empty string. z falls back to 0. area
     * is passed on as read and may be NaN. dbf x/y, when configured, take priority over the shape
     * position.
     */
    private Location createLocationFromRow(DbaseFileReader.Row row, GeoMultiPoint shape, ShapeType shapeType,
                                           Map<Location,String> parentLocationIds) throws Exception {
        String locationId = locationIdDbfFunction.getText(row);
        if (locationId == null)
            return null;
        String name = nameDbfFunction.getText(row);
        if (name == null || name.equals(locationId))
            name = locationId;
        String description = descriptionDbfFunction.getText(row);
        if (description == null)
            description = "";
        String shortName = shortNameDbfFunction.getText(row);
        if (shortName == null || shortName.equals(name))
            shortName = name;
        String iconName = iconNameDbfFunction.getText(row);
        Icon icon = getIcon(locationId, iconName);
        Period visibilityPeriod = getPeriod(row, locationId);
        double z = zDbfFunction.getNumber(row);
        if (Double.isNaN(z))
            z = 0;
        double area = areaDbfFunction.getNumber(row);

        GeoPoint shapePoint;
        // For point shapes the first vertex is used, and an empty shape gives 0,0. The shape
        // stores x as longitude and y as latitude, hence the swapped argument order.
        if (shape != null && shapeType == ShapeType.POINT) {
            assert shape.getGeoDatum() == GeoDatum.WGS_1984;
            double lon = shape.isEmpty() ? 0 : shape.getX(0);
            double lat = shape.isEmpty() ? 0 : shape.getY(0);
            shapePoint = geoDatum.createLatLongZ(lat, lon, z);
        } else if (shape != null && shapeType == ShapeType.POLYGON && xDbfFunction == DbaseNumberFunction.NONE) {
            assert shape.getGeoDatum() == GeoDatum.WGS_1984;
            // The buffers are grown to fit this polygon and then reused, so they may hold leftover
            // values beyond the current shape's size.
            if (xsBuffer.length < shape.size()) {
                xsBuffer = new double[shape.size()];
                ysBuffer = new double[shape.size()];
            }
            if (byteBuffer.length < shape.getMinByteBufferSize())
                byteBuffer = new byte[shape.getMinByteBufferSize()];
            if (partsOffSetsBuffer.length < shape.getPartCount())
                partsOffSetsBuffer= new int[shape.getPartCount()];
            shape.readXYs(xsBuffer, ysBuffer, byteBuffer);
            shape.readPartOffSets(partsOffSetsBuffer, byteBuffer);
            // With several parts, the offset of part 1 equals the vertex count of part 0; for
            // example offsets 0 and 12 mean the first 12 vertices are used.
            int size = shape.getPartCount() > 1 ? partsOffSetsBuffer[1] : shape.size();
            shapePoint = GeoPointUtils.getCentroid(xsBuffer, ysBuffer, 0, size, GeoDatum.WGS_1984);
        } else
            shapePoint = null;

        GeoPoint dbfPoint;
        // A configured but unreadable or empty x or y throws, which aborts the whole parse.
        if (xDbfFunction != DbaseNumberFunction.NONE) {
            double x = xDbfFunction.getNumber(row);
            if (Double.isNaN(x))
                throw new Exception("x is NaN");
            double y = yDbfFunction.getNumber(row);
            if (Double.isNaN(y))
                throw new Exception("y is NaN");
            dbfPoint = geoDatum.createXYZ(x, y, z);
        } else
            dbfPoint = null;

        // Only point shapes produce both positions here. A difference of more than 10, in
        // distanceTo units, marks the shape file as not matching, which triggers regeneration and
        // stops later rows from receiving shapes.
        if (shpFileBelongsToDbfFile && dbfPoint != null && shapePoint != null && dbfPoint.distanceTo(shapePoint) > 10) {
            shpFileBelongsToDbfFile = false;
        }

        // dbf coordinates win over the shape position whenever both exist.
        GeoPoint point = dbfPoint != null ? dbfPoint : shapePoint;
        assert point != null;
        String parentLocationId = parentLocationIdDbfFunction.getText(row);
        // A location cannot be its own parent; the parent id is dropped and the error recorded,
        // but the location is still created.
        if (locationId.equals(parentLocationId)) {
            parentLocationId = null;
            log.error("Config.Error: location id " + locationId + " and parent location id are not allowed to be the same in location set\n" + locationSetFile);
            mapLayerFilesValidationError = true;
        }
        String toolTipText = toolTipDbfFunction.getText(row);
        if (toolTipText != null) {
            // Turns each literal backslash-n pair in the tooltip into a real line break.
            toolTipText = TextUtils.replaceAll(toolTipText, "\\n", "\n");
        }
        Location res = new Location(locationId, name, description, shortName, point, toolTipText, creatorLocationSetId, visibilityPeriod);
        if (parentLocationId != null)
            parentLocationIds.put(res, parentLocationId);
        if (icon != null)
            res.initIcon(icon);
        LocationAttributes attributes = res.getAttributes();
        // Polygon locations keep their shape, representative point and dbf area as polygon
        // geometry.
        if (shapeType != null && shapeType == ShapeType.POLYGON) {
            PolygonGeometry geometry = new PolygonGeometry(shape, point, area, null);
            res.initPolygonGeometry(geometry);
        }

        // Attribute values are read by index in castor order; null definitions (duplicates or type
        // clashes) are skipped, and numbers are narrowed to float.
        int n = castor.getAttributeCount();
        for (int i=0; i<n; i++) {
            AttributeComplexType attribute = castor.getAttribute(i);
            LocationAttributeDef attributeDef = attributeDefs[i];
            if (attributeDef != null) {
                AttributeComplexTypeChoice choice = attribute.getAttributeComplexTypeChoice();
                if(choice.getText() != null)
                    attributes.setText(attributeDef, attributeDbfTextFunctions[i].getText(row));
                else
                    attributes.setNumber(attributeDef, (float)attributeDbfNumberFunctions[i].getNumber(row));
            }
        }
        return res;
    }

    /**
     * Returns null when the row names no icon. An unknown name or an icon that fails to load falls
     * back to the default icon; the result is cached under the name either way.
     */
    private Icon getIcon(String locationId, String iconName) {
        if (iconName == null)
            return null;
        Icon res = icons.get(iconName);
        if (res != null)
            return res;
        ConfigFile iconFile = iconsFiles.get(iconName);
        if (iconFile == null) {
            log.error("Config.Error. Unknown icon name " + iconName + " for location " + locationId + '\n' + dbaseFile);
            icons.put(iconName, Location.getDefaultIcon());
            return Location.getDefaultIcon();
        }
        try {
            res = createIcon(iconFile);
        } catch (Exception e) {
            log.error("Config.Error: icon name " + iconName + ' ' + ExceptionUtils.getMessage(e) + '\n' + dbaseFile, e);
            res = Location.getDefaultIcon();
        }
        icons.put(iconName, res);
        return res;
    }

     /**
      * Evaluates a prepared JEP expression for one row. Each variable i is bound to the value of
      * dbf column dbfColumnIndices[i], so the two arrays are parallel. A missing column (-1) or a
      * null value binds NaN, a Number is used directly, and other values are parsed from their
      * text. A read or parse failure is logged and binds NaN; an evaluation failure returns NaN.
      */
     public double getNumber(String text, String xmlElementName, DbaseFileReader.Row dbaseRowValues,
                                 int[] dbfColumnIndices, JEP jepParser, Variable[] jepVariables) {
            if (text == null)
                return Double.NaN;
            if (jepParser == null)
                return Double.NaN;
            for (int i = 0; i < jepVariables.length; i++) {
                Double number;
                try {
                    int columnIndex = dbfColumnIndices[i];
                    if (columnIndex == -1) {
                        jepVariables[i].setValue(Double.NaN);
                        continue;
                    }
                    Object object = dbaseRowValues.read(columnIndex);
                    if (object == null)
                        number = Double.NaN;
                    else if (object instanceof Number)
                        number = ((Number) object).doubleValue();
                    else
                        number = Double.parseDouble(object.toString());
                } catch (RuntimeException e) { // the dBase row reader fails unchecked
                    log.error("Config.Error: Cannot  read " + text + " for " + xmlElementName + " in location set " + creatorLocationSetId + '\n' + locationSetFile +
                        '\n' + dbaseFile);
                    mapLayerFilesValidationError = true;
                    number = Double.NaN;
                }
                jepVariables[i].setValue(number);
            }
            try {
                return jepParser.getValue();
            } catch (Exception e) {
               log.error("Config.Error: Cannot parse " + text + " as value for " + xmlElementName + " in location set " + creatorLocationSetId + '\n' + locationSetFile +
                    '\n' + dbaseFile);
                mapLayerFilesValidationError = true;
                return Double.NaN;
            }
     }

    /**
     * Fills each %column% tag in text with the row's value. Each tag takes the next index from
     * dbaseColumnIndices, so the indices must follow the order in which the tags appear. For
     * example, "%CODE%-%NR%" with indices {3,5}, where column 3 holds "A" and column 5 holds 7,
     * gives "A-7". A null value becomes an empty string, and a missing column or a read failure
     * gives null for that tag.
     */
    public String getText(String text, final String xmlElementName, final DbaseFileReader.Row dbaseRowValues,
                               final int[] dbaseColumnIndices) {
            if (text == null)
                return null;
            final boolean[] error = new boolean[]{false};
            final int[] i = new int[]{0};
            Translator translator = new Translator() {
                @Override
                public String translate(String dbaseColumnName) throws ParseException {
                    int index = dbaseColumnIndices[i[0]++];
                    if (index == -1)
                        return null;
                    try {
                        Object value = dbaseRowValues.read(index);
                        if (value == null)
                            return "";
                        return value.toString();
                    } catch (RuntimeException e) { // the dBase row reader fails unchecked
                        log.error("Config.Error: Cannot  read " + dbaseColumnName + " for " + xmlElementName + " in location set " +
                                creatorLocationSetId + '\n' + locationSetFile + '\n' + dbaseFile);
                        mapLayerFilesValidationError = true;
                    }
                    return null;
                }
            };
            try {
                // A malformed tag in text raises ParseException, which makes the whole result
                // null.
                String res = TextUtils.replaceTags(text, '%', '%', translator);
                if (!error[0])
                    return res;
                return null;
            } catch (ParseException e) {
                return null;
            }
     }

    /**
     * Reports whether any configuration error was recorded; meaningful after parse.
     */
    public boolean isMapLayerFilesValidationError() {
        return mapLayerFilesValidationError;
    }

    /**
     * Only takes effect if called before parse, which reads it when choosing the shape resource.
     */
    public void setIgnoreShpFileAndSllFile(boolean ignoreShpFileAndSllFile) {
        this.ignoreShpFileAndSllFile = ignoreShpFileAndSllFile;
    }

    /**
     * Loads the image from the config file as an icon; the stream is closed even when reading
     * fails.
     */
    private static Icon createIcon(ConfigFile iconFile) throws IOException {
        InputStream inputStream = iconFile.createInputStream();
        try {
            BufferedImage image = ImageIO.read(inputStream);
            return new ImageIcon(image);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Without either visibility element, the location is always visible. A missing or unparseable
     * bound stays open: start at Long.MIN_VALUE, end at Long.MAX_VALUE. If both stay open the
     * result is ANY_TIME. A start after the end is logged and gives NEVER, hiding the location.
     */
    private Period getPeriod(DbaseFileReader.Row row, String locationId) {
        if (visibilityStartTimeDbfFunction == DbaseTextFunction.NONE &&
                visibilityEndTimeDbfFunction == DbaseTextFunction.NONE) {
            return Period.ANY_TIME;
        }
        long startTime = getTime(visibilityStartTimeDbfFunction, Long.MIN_VALUE, row, locationId);
        long endTime = getTime(visibilityEndTimeDbfFunction, Long.MAX_VALUE, row, locationId);
        if (startTime == Long.MIN_VALUE && endTime == Long.MAX_VALUE)
            return Period.ANY_TIME;
        if (startTime > endTime) {
            log.error("Config.Error: End time " + dateFormat.format(endTime) + " before start time " +
                    dateFormat.format(startTime) + " for location with id '" + locationId + "' for location set " +
                    creatorLocationSetId + '\n' + dbaseFile + '\n' + locationSetFile);
            mapLayerFilesValidationError = true;
            return Period.NEVER;
        }
        return new Period(startTime, endTime);
    }

    /**
     * Returns defaultTime when the element is absent, the row gives no text, or the text does not
     * match the configured pattern; only the last case is logged and sets the flag.
     */
    private long getTime(DbaseTextFunction dbfTextFunction, long defaultTime, DbaseFileReader.Row row,
                         String locationId) {
        if (dbfTextFunction == DbaseTextFunction.NONE)
            return defaultTime;
        String text = dbfTextFunction.getText(row);
        if (text == null)
            return defaultTime;
        try {
            return dateFormat.parseToMillis(text);
        } catch (ParseException e) {
            log.error("Config.Error: Can not parse date time " + text + " in dbf file for location with id '" + locationId +
                    "' for location set " + creatorLocationSetId + '\n' + dbaseFile + '\n' + locationSetFile);
            mapLayerFilesValidationError = true;
        }
        return defaultTime;
    }
}

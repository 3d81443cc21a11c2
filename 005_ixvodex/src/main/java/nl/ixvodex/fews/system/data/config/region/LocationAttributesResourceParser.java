/*
 * Reads location attribute tables (CSV or DBF/DBZ files, optionally with a parallel line or
 * polygon shape file, or database tables exposed as DBase readers) and applies each row to a
 * matching new location of a location set. The public static entry points resolve files, date
 * formats and time zones, build one parser per resource, call parse, and return the inverse of the
 * parser's validation flag. parse stores the reader, then parseTable builds the column functions
 * and walks the rows: it resolves the location, derives its period and registers it, then applies
 * shape, relations and attributes. Problems are logged and set mapLayerFilesValidationError
 * instead of aborting, so one pass reports every row error.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.AttributeFileComplexType;
import nl.ixvodex.fews.castor.AttributeFileComplexTypeChoice;
import nl.ixvodex.fews.castor.AttributesTableComplexType;
import nl.ixvodex.fews.castor.AttributesTableSequence;
import nl.ixvodex.fews.castor.AttributesTableSequenceChoice;
import nl.ixvodex.fews.castor.AttributesTableSequenceChoiceItem;
import nl.ixvodex.fews.castor.LocationRelationComplexType;
import nl.ixvodex.fews.castor.LocationSetCsvFileComplexType;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.coverage.LineGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.ShapeFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.lang.Math.min;
import static java.lang.String.format;
import static java.nio.charset.Charset.forName;
import static nl.ixvodex.fews.system.data.config.region.DbaseTextFunction.isSimpleExpression;
import static nl.ixvodex.fews.system.data.config.system.ConfigType.MAP_LAYER;
import static nl.ixvodex.util.FileUtils.getNameWithoutExt;
import static nl.ixvodex.util.FileUtils.getPathWithOtherExtension;
import static nl.ixvodex.util.FileUtils.getPathWithoutExt;
import static nl.ixvodex.util.FileUtils.replaceInvalidFileNameChars;
import static nl.ixvodex.util.ObjectUtils.defaultIfNull;
import static nl.ixvodex.util.Period.ANY_TIME;
import static nl.ixvodex.util.Period.NEVER;
import static nl.ixvodex.util.TextUtils.intern;
import static nl.ixvodex.util.TextUtils.join;
import static nl.ixvodex.util.TimeZoneUtils.GMT;

/**
 * Each instance is created by a static entry point for one resource and used for a single parse
 * call; the mutable fields below only make sense within that call.
 */
public final class LocationAttributesResourceParser {
    private static final Logger log = LogManager.getLogger();

    private final String creatorLocationSetId;
    private final ConfigFile locationSetFile;
    private final ConfigFile csvFile;
    private final String castorId;
    private final boolean ignoreIdsMissingInLocationSet;
    private final AttributesTableSequence castor;
    private final FastDateFormat dateFormat;
    /**
     * Built in the same order as the castor's choice items, so index i lines up with
     * relatedLocationIdFunctions[i]; a duplicated relation id occupies its slot as
     * LocationRelation.NONE.
     */
    private final LocationRelation[] relations;
    /**
     * The four attribute function arrays further down use the same indices as this array.
     */
    private final AttributeDef[] attributeDefs;
    private final LocationRelations locationRelations;

    /**
     * Assigned by parse; every column function below is bound to this reader, which is why
     * initDbfFunctions cannot run from the constructor.
     */
    private DBaseFileReader dBaseFileReader = null;
    private DbaseTextFunction locationIdDbfFunction = null;
    private DbaseTextFunction startDateTimeDbfFunction = null;
    private DbaseTextFunction endDateTimeDbfFunction = null;
    private DbaseTextFunction[] relatedLocationIdFunctions = null;
    /**
     * One slot per attribute definition and type; AttributeUtils.createDbfFunctions decides which
     * typed array receives a function for each attribute.
     */
    private DbaseTextFunction[] attributeDbfTextFunctions = null;
    private DbaseNumberFunction[] attributeDbfNumberFunctions = null;
    private DbaseBooleanFunction[] attributeDbfBooleanFunctions = null;
    private DbaseDateTimeFunction[] attributeDbfDateTimeFunctions = null;
    /**
     * Created lazily, only once a location/period pair gets a second row.
     */
    private ObjectCounter<CompoundKey<Location, Period>> valueIndices = null;
    /**
     * Set by any logged configuration problem during construction or parsing and read by the
     * static entry points as the overall result after parse returns.
     */
    private boolean mapLayerFilesValidationError = false;

    /**
     * Relations and attribute definitions are built here because they depend only on the castor;
     * the column functions wait for the reader that parse supplies.
     */
    private LocationAttributesResourceParser(LocationContext context, String castorId, boolean ignoreIdsMissingInLocationSet, AttributesTableSequence castor, ConfigFile locationSetFile, ConfigFile csvFile,
                                             String creatorLocationSetId, Set<String> usedIds, FastDateFormat dateFormat) {
        Arguments.require
                .notNull(castorId)
                .notNull(castor)
                .notNull(locationSetFile)
                .notNull(csvFile)
                .notNull(creatorLocationSetId)
                .notNull(usedIds);
        this.castorId = castorId;
        this.castor = castor;
        this.locationSetFile = locationSetFile;
        this.csvFile = csvFile;
        this.creatorLocationSetId = creatorLocationSetId;
        this.dateFormat = dateFormat;
        this.locationRelations = context.locationRelations;
        // Registers the relation ids with the shared LocationRelations as a side effect, so
        // constructing a parser already changes the context.
        this.relations = createRelations(context.locationRelations);
        this.attributeDefs = AttributeUtils.createAttributeDefs(1, context.attributeDefs, castor.getAttributesSequence(), usedIds, locationSetFile, "location set %1$s", creatorLocationSetId);
        this.ignoreIdsMissingInLocationSet = ignoreIdsMissingInLocationSet;
    }

    /**
     * The new locations are the last newLocations.size() entries of locations; only those may
     * receive rows, and after the table is read each one is checked for missing rows and for gaps
     * in its periods.
     */
    private void parse(DBaseFileReader dBaseFileReader, ShapeFileReader shapeFileReader, EntrySet<Location> locations, UnmodifiableList<Location> newLocations, TabularConfigFileInfos tabularConfigFileInfos, Deduplicator deduplicator, ConfigFile traceFile) throws
            IOException {
        this.dBaseFileReader = dBaseFileReader;

        // Period marks are cleared first so the gaps computed after parseTable reflect only the
        // periods added from this resource.
        newLocations.forEach(Location::clearPeriodMarks);

        // Shapes are read completely up front because parseTable indexes them row by row alongside
        // the DBase reader.
        GeoMultiPoints geoMultiPoints = shapeFileReader == null ? null : shapeFileReader.readAll();
        ShapeType shapeType = shapeFileReader == null ? null : shapeFileReader.getType().getShapeType();
        if (shapeType != null) {
            // Point shapes and other types are rejected; the shapes are dropped but the attribute
            // rows are still parsed, with the flag set.
            if (shapeType != ShapeType.LINE && shapeType != ShapeType.POLYGON) {
                log.error("Config.Error: Only line and polygon shape files are supported in this context%n%s", shapeFileReader);
                mapLayerFilesValidationError = true;
                geoMultiPoints = null;
            }
        }

        // Example: 120 locations of which 20 are new gives 100, so location index 100 maps to bit
        // 0 and index 119 to bit 19.
        int firstNewLocationIndex = locations.size() - newLocations.size();
        // One bit per new location, set by parseTable when a row for it is seen.
        long[] locationBitSet = BinaryUtils.createBitSet(newLocations.size(), null);
        parseTable(locations, firstNewLocationIndex, geoMultiPoints, shapeType, locationBitSet, tabularConfigFileInfos, traceFile);

        List<Location> missingLocations = null;
        for (int i = 0, newLocationsSize = newLocations.size(); i < newLocationsSize; i++) {
            Location newlocation = newLocations.get(i);
            // A clear bit means no row in the table referred to this location.
            if (!BinaryUtils.isBitSet(locationBitSet, newlocation.getIndex() - firstNewLocationIndex)) {
                if (missingLocations == null) {
                    missingLocations = new ArrayList<>();
                }
                missingLocations.add(newlocation);
            }

            Period[] gaps = newlocation.getGaps();
            // Gaps are only reported when the castor asks for a continuous period check.
            if (gaps.length > 0 && castor.getCheckForContinuousPeriod()) {
                logGapsAndOverlap(dBaseFileReader, newlocation, gaps);
            }

            // Clearing again leaves no marks behind for the next resource parsed into the same
            // locations.
            newlocation.clearPeriodMarks();
        }
        if (missingLocations != null) {
            logMissingLocations(missingLocations);
        }
    }

    /**
     * Builds a single error message listing every gap period, separated by "; ", together with the
     * file name and a hint about the option that disables the check.
     */
    private static void logGapsAndOverlap(DBaseFileReader dBaseFileReader, Location newlocation, Period[] gaps) {
        StringBuilder stringBuilder = new StringBuilder(10);
        stringBuilder.append("\nWhen this is on purpose, this check can be turned off with the option <checkForContinuousPeriod> below the reference to the file specified above.");
        stringBuilder.append("\nperiods with gaps or overlap: ");

        for (Period gap : gaps) {
            stringBuilder.append(gap);
            stringBuilder.append("; ");
        }
        log.error("Config.Error: The start and end times for attributes of %s don't result in a continuous period%n%s%s", newlocation.getId(), dBaseFileReader.getVirtualFileName(), stringBuilder);
    }

    /**
     * Rows are processed in file order; a row is skipped (with an error or warning) when its
     * location is unknown or old, its period cannot be derived, or its start and end conflict with
     * an earlier row of the same location.
     */
    private void parseTable(EntrySet<Location> locations, int firstNewLocationIndex, GeoMultiPoints geoMultiPoints, ShapeType shapeType, long[] locationBitSet, TabularConfigFileInfos tabularConfigFileInfos, ConfigFile traceFile) throws
            IOException {
        // The shapes must be parallel to the rows; on a count mismatch all shapes are ignored
        // instead of pairing the wrong shape with a row.
        if (geoMultiPoints != null && dBaseFileReader.getRows() != geoMultiPoints.size()) {
            log.error("Config.Error: Number of shapes (%d) should be the same as the number of rows (%d) in %n%s.shp",
                    geoMultiPoints.size(), dBaseFileReader.getRows(), getNameWithoutExt(dBaseFileReader.getVirtualFileName()));
            mapLayerFilesValidationError = true;
            geoMultiPoints = null;
        }

        // Must run after parse has assigned dBaseFileReader, since each function is bound to it.
        initDbfFunctions();
        int geoMultiPointsIndex = 0;

        ConfigFile locationFile = null;
        Deduplicator deduplicator = new Deduplicator();
        // caching last location might save us a hash lookup for consecutive rows of the same location
        Location lastLocation = null;
        while (dBaseFileReader.next()) {
            String locationId = locationIdDbfFunction.readText();

            Location location;
            if (lastLocation == null || !lastLocation.idEquals(locationId)) {
                // Locations are looked up by precomputed hash and id in the EntrySet; null means
                // the id is not in the set.
                location = locations.get(Location.calculateHashCode(locationId), locationId);
            } else
                location = lastLocation;
            lastLocation = location;

            // shapes are parallel to the rows, so the shape index advances for every row
            GeoMultiPoint geoPoint = geoMultiPoints == null ? null : geoMultiPoints.get(geoMultiPointsIndex);
            geoMultiPointsIndex++;

            // Rows for unknown ids, or for locations that existed before this set, are skipped.
            // They flag a validation error and a warning unless ignoreIdsMissingInLocationSet is
            // set.
            if (location == null || location.getIndex() < firstNewLocationIndex) {
                // The file of the last new location is looked up once, on the first skipped row,
                // only to enrich the warning text.
                if (locationFile == null) {
                    for (Location item : locations) {
                        if (item.getIndex() < firstNewLocationIndex)
                            continue;
                        locationFile = item.getConfigFile();
                    }
                }
                if (!ignoreIdsMissingInLocationSet) {
                    log.warn("Config.Warn: Location with id %s not part of %s%n%s%n%s%n%s", locationId, creatorLocationSetId, locationSetFile, locationFile, dBaseFileReader);
                    mapLayerFilesValidationError = true;
                }
                continue;
            }

            // Only rows that pass the index check mark their location as present, so skipped rows
            // never hide a missing location.
            BinaryUtils.setBit(locationBitSet, location.getIndex() - firstNewLocationIndex);

            Period period = readPeriod(location);
            // NEVER covers invalid periods and periods entirely outside the visibility period;
            // both skip the row.
            if (period == NEVER)
                continue;
            // Both flags are computed before addPeriod, so hasStartTime true means an earlier row
            // already registered a period with this start and this row adds more values to it.
            boolean hasStartTime = location.hasStartTime(period.getStartTime());
            boolean hasEndTime = location.hasEndTime(period.getEndTime());
            // Same start with a different end is a conflict; an open-ended period is not checked
            // here because it has no end to compare.
            if (period.hasEnd() && hasStartTime && !hasEndTime) {
                log.error("Config.Error: Start time %tc is listed twice for different end time and same location %s%n%s", period.getStartTime(), locationId, dBaseFileReader);
                mapLayerFilesValidationError = true;
                continue;
            } else if (hasEndTime && !hasStartTime) {
                log.error("Config.Error: End time %tc is listed twice for different start time and same location %s%n%s", period.getEndTime(), locationId, dBaseFileReader);
                mapLayerFilesValidationError = true;
                continue;
            } else if (!hasStartTime) {
                location.addPeriod(period);
            }
            assert location.hasStartTime(period.getStartTime());

            if (geoPoint != null) {
                applyShape(location, period, geoPoint, shapeType);
            }

            readRowRelatedLocations(location, period);

            // The value index tells the attribute parser which value slot of the location/period
            // the row fills: 0 for the first row, a counted index for repeats.
            AttributeUtils.parseAttributes(location, period, getValueIndex(location, period, hasStartTime), attributeDefs, attributeDbfTextFunctions, attributeDbfNumberFunctions,
                    attributeDbfBooleanFunctions, attributeDbfDateTimeFunctions, deduplicator, csvFile);
        }
        // Registered once after all rows, so trace information describes the whole table.
        registerTabularConfigFileInfo(tabularConfigFileInfos, traceFile);
    }

    /**
     * Records which file was traced, the id column expression and every attribute definition by
     * id; a later definition with the same id replaces an earlier one in the map.
     */
    private void registerTabularConfigFileInfo(TabularConfigFileInfos tabularConfigFileInfos, ConfigFile traceFile) {
        String expression = locationIdDbfFunction.toString();
        // For a simple expression the first and last characters are removed before registering;
        // other expressions are stored as written.
        String expressionWithoutQuotes = isSimpleExpression(expression, null) ? expression.substring(1, expression.length() - 1) : expression;

        Map<String, AttributeDef> tabularAttributeDefs = new HashMap<>();
        for (AttributeDef attributeDef : attributeDefs) {
            tabularAttributeDefs.put(attributeDef.getId(), attributeDef);
        }
        tabularConfigFileInfos.add(traceFile, new TabularConfigFileInfo(tabularAttributeDefs), expressionWithoutQuotes);
    }

    /**
     * Missing locations are only reported at debug level, so nothing is formatted when debug
     * logging is off.
     */
    private void logMissingLocations(List<Location> missingLocations) {
        if (missingLocations.isEmpty())
            return;
        if (!log.isDebugEnabled())
            return;
        Location[] locations = Location.clasz.newArrayFrom(missingLocations);
        // Caps the listed ids at ten while the message still reports the full count; 25 missing
        // locations give "25 locations" followed by the first ten ids.
        locations = Location.clasz.resizeArray(locations, min(10, locations.length));
        log.debug("%d locations %s in location set %s are not present in location attributes table %n%s%n%s",
                missingLocations.size(), join(locations, ", "), creatorLocationSetId, dBaseFileReader, locationSetFile);
    }

    /**
     * The first point of the location's geo point at the period start serves as the reference
     * point of the new geometry; any other shape type leaves the location untouched.
     */
    private static void applyShape(Location location, Period period, GeoMultiPoint geoPoint, ShapeType shapeType) {
        if (shapeType == ShapeType.POLYGON) {
            location.initPolygonGeometry(period, new PolygonGeometry(geoPoint, location.getGeoPoint(period.getStartTime()).getPoint(0)));
        } else if (shapeType == ShapeType.LINE) {
            location.initLineGeometry(period, new LineGeometry(geoPoint, location.getGeoPoint(period.getStartTime()).getPoint(0)));
        }
    }

    /**
     * Reads one related location id per relation column of the current row and attaches it to the
     * location for this period.
     */
    private void readRowRelatedLocations(Location location, Period period) throws IOException {
        if (relations.length == 0)
            return;
        for (int i = 0; i < relations.length; i++) {
            LocationRelation locationRelation = relations[i];
            if (locationRelation != null) {
                // Ids are interned because the same related id usually repeats across many rows.
                String relatedLocationId = intern(relatedLocationIdFunctions[i].readText());
                location.initRelatedLocation(period, locationRelations, locationRelation, relatedLocationId, csvFile);
            }
        }
    }

    /**
     * hasPeriodRow is the hasStartTime flag from parseTable; the first row of a period returns 0
     * without touching the counter, and each later row for the same location and period increments
     * the counter for that key and uses its result.
     */
    private int getValueIndex(Location location, Period period, boolean hasPeriodRow) {
        if (!hasPeriodRow)
            return 0;
        if (valueIndices == null)
            valueIndices = CompoundKey.clasz.clasz().newCounter(10);
        return valueIndices.increment(new CompoundKey<>(location, period));
    }

    /**
     * Derives the row's period from the start and end columns, using the location's visibility
     * period for missing values and clamping to it; the end column is exclusive while the returned
     * period end is inclusive.
     */
    private Period readPeriod(Location location) throws IOException {
        // With no start or end column configured every row covers the whole visibility period.
        if (startDateTimeDbfFunction.isNone() && endDateTimeDbfFunction.isNone())
            return location.getVisibilityPeriod();

        // use locations visibility period as default period for new rows
        Period defaultPeriod = location.getVisibilityPeriod();

        // The default end is made exclusive by adding 1, except for Long.MAX_VALUE, which would
        // overflow and also stands for an open end.
        long startTime = getTime(startDateTimeDbfFunction, defaultPeriod.getStartTime());
        long endTime = getTime(endDateTimeDbfFunction, defaultPeriod.getEndTime() == Long.MAX_VALUE ? Long.MAX_VALUE : defaultPeriod.getEndTime() + 1);

        // Example: visibility period of all time and no values in the row yields ANY_TIME
        // directly.
        if (startTime == Long.MIN_VALUE && endTime == Long.MAX_VALUE)
            return ANY_TIME; // all time permanent

        // Start after end, or start equal to the exclusive end, would give an empty period, so
        // both are rejected with the flag set.
        if (startTime > endTime) {
            log.error("Config.Error: End time %s before start time %s for location set %s%n%s%n%s",
                    dateFormat.format(endTime), dateFormat.format(startTime), creatorLocationSetId, dBaseFileReader, locationSetFile);
            mapLayerFilesValidationError = true;
            return NEVER;
        } else if (startTime == endTime) {
            log.error("Config.Error: End time %s equals start time (end time is excluding) %s for location set %s%n%s%n%s",
                    dateFormat.format(endTime), dateFormat.format(startTime), creatorLocationSetId, dBaseFileReader, locationSetFile);
            mapLayerFilesValidationError = true;
            return NEVER;
        }

        // Back to an inclusive end: an end column value of 12:00 gives an end of 11:59:59.999.
        if (endTime != Long.MAX_VALUE)
            endTime -= 1;


        // A period sharing no time with the visibility period is dropped quietly with only a debug
        // message.
        if (!location.getVisibilityPeriod().isAnyTimeCommon(startTime, endTime)) {
            log.debug("Config.Debug. Period %s outside visibility period %s%n%s%n%s%n%s",
                    Period.create(startTime, endTime), location.getVisibilityPeriod(), dBaseFileReader, location.getConfigFile(), locationSetFile);
            return NEVER;
        }


        // A period that overlaps partly is clamped: start moves up to the visibility start and,
        // below, end moves down to the visibility end.
        if (startTime < location.getVisibilityPeriod().getStartTime()) {
            log.debug("Config.Debug. Start time %tc before locations visibility period %s%n%s%n%s%n%s",
                    startTime, location.getVisibilityPeriod(), dBaseFileReader, location.getConfigFile(), locationSetFile);
            startTime = defaultPeriod.getStartTime();
        }

        if (endTime > location.getVisibilityPeriod().getEndTime()) {
            log.debug("Config.Debug. End time %tc after locations visibility period %s%n%s%n%s%n%s",
                    endTime, location.getVisibilityPeriod(), dBaseFileReader, location.getConfigFile(), locationSetFile);
            endTime = defaultPeriod.getEndTime();
        }

        return Period.create(startTime, endTime);
    }

    /**
     * Returns defaultTime when no column is configured, when the column is empty, or when its text
     * cannot be parsed; a parse failure also sets the flag.
     */
    private long getTime(DbaseTextFunction dbfFunction, long defaultTime) throws IOException {
        if (dbfFunction.isNone())
            return defaultTime;

        // Timestamp expressions produce milliseconds themselves, so dateFormat is not used for
        // them.
        if (dbfFunction.isTimeStampExpression())
            return dbfFunction.readTimeStamp(defaultTime);

        String text = dbfFunction.readText();
        if (text == null)
            return defaultTime;
        try {
            return dateFormat.parseToMillis(text);
        } catch (ParseException e) {
            log.error("Config.Error: Can not parse date time %s using pattern %s for %s for location set %s%n%s%n%s",
                    text, dateFormat.toPattern(), dbfFunction.getExpression(), creatorLocationSetId, dBaseFileReader, locationSetFile);
            mapLayerFilesValidationError = true;
            return defaultTime;
        }
    }

    /**
     * Relation ids are also tracked locally only when there are at least two relations, the only
     * case where this castor can repeat one.
     */
    private LocationRelation[] createRelations(LocationRelations locationRelations) {
        Set<String> relationIds = castor.getAttributesTableSequenceChoiceCount() <= 1 ? null : new HashSet<>(castor.getAttributesTableSequenceChoiceCount());

        return LocationRelation.clasz.newArrayFromMapped(castor.getAttributesTableSequenceChoice(), item -> {
            LocationRelationComplexType relation = getRelation(item);

            try {
                if (relationIds != null) {
                    // A DuplicateException from this local set or from addIfAbsent is caught below
                    // and turns the entry into LocationRelation.NONE.
                    CollectionUtils.extend(relationIds, relation.getId());
                }
                // A relation is registered as expandable when it is declared as a one-to-many
                // relation.
                boolean expandable = item.getAttributesTableSequenceChoiceItem().getOneToManyRelation() != null;
                return locationRelations.addIfAbsent(relation.getId(), expandable);
            } catch (DuplicateException exception) {
                log.error("Config.Error:Relation %s in location set %s is listed twice%n%s", relation.getId(), creatorLocationSetId, locationSetFile);
                return LocationRelation.NONE;
            }
        });
    }

    /**
     * Each choice item holds either a plain relation or a one-to-many relation; the plain one is
     * preferred when present.
     */
    private static LocationRelationComplexType getRelation(AttributesTableSequenceChoice item) {
        AttributesTableSequenceChoiceItem relationOption = item.getAttributesTableSequenceChoiceItem();
        return defaultIfNull(relationOption.getRelation(), relationOption.getOneToManyRelation());
    }

    private void initDbfFunctions() {
        // The location id column comes from castorId, the resource's id setting.
        locationIdDbfFunction = createTextFunction(castorId, "id");
        startDateTimeDbfFunction = createTextFunction(castor.getStartDateTime(), "startDateTime");
        endDateTimeDbfFunction = createTextFunction(castor.getEndDateTime(), "endDateTime");

        // Mapped from the same choice items and in the same order as relations, so both arrays
        // share indices.
        relatedLocationIdFunctions = DbaseTextFunction.clasz.newArrayFromMapped(castor.getAttributesTableSequenceChoice(), item -> {
            LocationRelationComplexType relation = getRelation(item);
            return createTextFunction(relation.getRelatedLocationId(), format("relation %s", relation.getId()));
        });

        // All four arrays get the full attribute count; unused slots stay empty for attributes of
        // another type.
        attributeDbfTextFunctions = DbaseTextFunction.clasz.newArray(attributeDefs.length);
        attributeDbfNumberFunctions = DbaseNumberFunction.clasz.newArray(attributeDefs.length);
        attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.newArray(attributeDefs.length);
        attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.newArray(attributeDefs.length);

        AttributeUtils.createDbfFunctions(dBaseFileReader, castor.getAttributesSequence(), attributeDefs,
                attributeDbfTextFunctions, attributeDbfNumberFunctions, attributeDbfBooleanFunctions, attributeDbfDateTimeFunctions,
                locationSetFile, dateFormat, "attribute %1$s defined for separate attributes resource in location set %2$s", creatorLocationSetId);
    }


    /**
     * A null column setting yields DbaseTextFunction.NONE, which callers detect with isNone; a
     * function that reports an error sets the flag but is still returned.
     */
    private DbaseTextFunction createTextFunction(String dbf, String description) {
        DbaseTextFunction dbfFunction = dbf == null ? DbaseTextFunction.NONE :
                new DbaseTextFunction(dbf, dBaseFileReader, null, locationSetFile,
                        "%1$s defined for separate attributes resource in location set %2$s", description, creatorLocationSetId);
        if (dbfFunction.isError()) {
            mapLayerFilesValidationError = true;
        }
        return dbfFunction;
    }

    /**
     * Parses every attribute file and returns false if any failed.
     */
    public static boolean parseAttributeFiles(LocationContext context, AttributeFileComplexType[] attributeFiles, EntrySet<Location> locations, UnmodifiableList<Location> newLocations,
                                              ConfigFile configFile, String creatorLocationSetId, Set<String> usedIds, TimeZone timeZone, FastDateFormat locationAttributesDateTimeFormat, TabularConfigFileInfos
                                                      tabularConfigFileInfos, Deduplicator deduplicator) {
        boolean result = true;
        for (AttributeFileComplexType attributeFile : attributeFiles) {
            // The non-short-circuit &= keeps parsing after a failure, so every file reports its
            // errors.
            result &= parseAttributeFile(context, attributeFile, locations, newLocations, configFile, creatorLocationSetId, usedIds, timeZone, locationAttributesDateTimeFormat, tabularConfigFileInfos, deduplicator);
        }
        return result;
    }

    /**
     * Like parseAttributeFiles but for database tables; each table gets the next resource index,
     * starting at the caller's value.
     */
    public static boolean parseAttributeTables(LocationContext context, AttributesTableComplexType[] attributeTables, EntrySet<Location> locations, UnmodifiableList<Location> newLocations,
                                               ConfigFile configFile, String creatorLocationSetId, int resourceIndex, Set<String> usedIds, TimeZone timeZone, FastDateFormat locationAttributesDateTimeFormat,
                                               File mapLayersDir, ExtendedDataSource privateDataSource, TabularConfigFileInfos tabularConfigFileInfos, Deduplicator deduplicator) {
        boolean result = true;
        for (AttributesTableComplexType attributeTable : attributeTables) {
            result &= parseAttributeTable(context, attributeTable, locations, newLocations, configFile, creatorLocationSetId, resourceIndex++, usedIds, timeZone, locationAttributesDateTimeFormat, mapLayersDir, privateDataSource, tabularConfigFileInfos, deduplicator);
        }
        return result;
    }

    /**
     * Returns false on a bad date pattern, a missing data file, any exception while reading, or
     * any validation error logged by the parser.
     */
    private static boolean parseAttributeFile(LocationContext context, AttributeFileComplexType castor, EntrySet<Location> locations, UnmodifiableList<Location> newLocations, ConfigFile locationSetFile,
                                              String creatorLocationSetId, Set<String> usedIds, TimeZone defaultTimeZone, FastDateFormat defaultDateFormat, TabularConfigFileInfos tabularConfigFileInfos,
                                              Deduplicator deduplicator) {
        // A time zone offset in the castor overrides the default time zone for both the reader and
        // the date format.
        TimeZone timeZone = getTimeZone(castor, locationSetFile, defaultTimeZone);

        FastDateFormat dateFormat;
        try {
            // Locale.US keeps month and day names independent of the machine locale.
            dateFormat = castor.getDateTimePattern() == null ? defaultDateFormat : FastDateFormat.getInstance(castor.getDateTimePattern(), timeZone, Locale.US, null);
        } catch (Exception e) {
            log.error("Config.Error: Invalid date format %s%n%s", castor.getDateTimePattern(), locationSetFile);
            return false;
        }

        ConfigFile csvOrDbfFile = getCsvOrDbfFile(castor.getAttributeFileComplexTypeChoice(), context.mapLayerFiles, locationSetFile);
        if (csvOrDbfFile == null)
            return false;
        // Both readers are closed when parsing ends or fails; the shape reader may be null when no
        // shape file is configured.
        try (DBaseFileReader dBaseFileReader = csvOrDbfFile.createDBaseFileReader(forName(castor.getCharset().toString()), timeZone);
             ShapeFileReader shapeFileReader = getShapeFileReader(castor, context.mapLayerFiles, locationSetFile)) {
            LocationAttributesResourceParser parser = new LocationAttributesResourceParser(context, castor.getId(), castor.getIgnoreIdsMissingInLocationSet(), castor.getAttributesTableSequence(),
                    locationSetFile, csvOrDbfFile, creatorLocationSetId, usedIds, dateFormat);
            parser.parse(dBaseFileReader, shapeFileReader, locations, newLocations, tabularConfigFileInfos, deduplicator, csvOrDbfFile);
            return !parser.mapLayerFilesValidationError;
        } catch (Exception exception) {
            // Resolves the data and shape files again only to name them in the log, which may log
            // a second "Can not find" error.
            log.error("%s%n%s%n%s%n%s", exception, locationSetFile, getCsvOrDbfFile(castor.getAttributeFileComplexTypeChoice(), context.mapLayerFiles, locationSetFile),
                    getShapeFile(castor.getAttributeFileComplexTypeChoice(), context.mapLayerFiles, locationSetFile));
            return false;
        }
    }

    /**
     * Reads the named table through LocationsTableAsDBase into a .dbz file under mapLayersDir and
     * parses it like an attribute file without shapes.
     */
    private static boolean parseAttributeTable(LocationContext context, AttributesTableComplexType castor, EntrySet<Location> locations, UnmodifiableList<Location> newLocations, ConfigFile locationSetFile,
                                               String creatorLocationSetId, int resourceIndex, Set<String> usedIds, TimeZone defaultTimeZone, FastDateFormat defaultDateFormat, File mapLayersDir, ExtendedDataSource privateDataSource,
                                               TabularConfigFileInfos tabularConfigFileInfos, Deduplicator deduplicator) {
        // Without a default format, dates are parsed as yyyyMMddHHmmss in GMT.
        FastDateFormat dateFormat = defaultDateFormat != null ? defaultDateFormat : FastDateFormat.getInstance("yyyyMMddHHmmss", GMT, Locale.US, null);

        String[] columnNames;
        try {
            columnNames = LocationsTableAsDBase.getColumnNames(castor);
        } catch (ParseException e) {
            log.error("Config.Error:%s%n%s", e.getMessage(), locationSetFile);
            return false;
        }

        // Example: location set "ls", resource index 3 and table "T" give "ls.3.T.dbz", with
        // invalid file name characters replaced by '_'; the index keeps names distinct per table.
        File dbzFile = new File(mapLayersDir, replaceInvalidFileNameChars(String.format("%s.%d.%s.dbz", creatorLocationSetId, resourceIndex, castor.getName()), '_'));
        try (DBaseFileReader dBaseFileReader = LocationsTableAsDBase.getReader(privateDataSource, castor.getName(), columnNames, defaultTimeZone, dbzFile)) {
            // A null reader means the table could not be read; the resource fails without a
            // further error here.
            if (dBaseFileReader == null)
                return false;

            // Wrapping the .dbz as a map layer file gives the parser and trace information a file
            // to refer to.
            ConfigFile csvOrDbfFile = new ConfigFile(dbzFile, MAP_LAYER);
            csvOrDbfFile.setLastUsedCharset(dBaseFileReader.getCharset());

            LocationAttributesResourceParser parser = new LocationAttributesResourceParser(context, castor.getId(), castor.getIgnoreIdsMissingInLocationSet(), castor.getAttributesTableSequence(),
                    locationSetFile, csvOrDbfFile, creatorLocationSetId, usedIds, dateFormat);
            parser.parse(dBaseFileReader, null, locations, newLocations, tabularConfigFileInfos, deduplicator, csvOrDbfFile);
            return !parser.mapLayerFilesValidationError;
        } catch (Exception exception) {
            log.error("%s%n%s%n%s", exception.getMessage(), locationSetFile, castor.getName());
            return false;
        }
    }

    /**
     * Falls back to GMT, not to the default zone, when the configured offset cannot be converted.
     */
    private static TimeZone getTimeZone(AttributeFileComplexType castor, ConfigFile locationSetFile, TimeZone defaultTimeZone) {
        if (castor.getTimeZoneOffset() == null)
            return defaultTimeZone;
        try {
            return CastorUtils.createTimeZoneFromCastor(null, castor.getTimeZoneOffset(), locationSetFile);
        } catch (Exception exception) {
            log.error(exception);
            return GMT;
        }
    }

    /**
     * True when any attribute file of the shape file location set declares at least one relation.
     */
    public static boolean hasAttributeFileLocationsRelations(LocationSetShapeFileComplexType castor) {
        int n = castor.getAttributeFileCount();
        for (int i = 0; i < n; i++) {
            AttributesTableSequence attributesTableSequence = castor.getAttributeFile(i).getAttributesTableSequence();
            if (attributesTableSequence.getAttributesTableSequenceChoiceCount() > 0)
                return true;
        }
        return false;
    }

    /**
     * The same check for a CSV location set.
     */
    public static boolean hasAttributeFileLocationsRelations(LocationSetCsvFileComplexType castor) {
        int n = castor.getAttributeFileCount();
        for (int i = 0; i < n; i++) {
            AttributesTableSequence attributesTableSequence = castor.getAttributeFile(i).getAttributesTableSequence();
            if (attributesTableSequence.getAttributesTableSequenceChoiceCount() > 0)
                return true;
        }
        return false;
    }

    /**
     * A CSV setting wins; otherwise the DBF path, or the shape file path when no DBF is given, is
     * tried with .dbf and then .dbz. Returns null after logging when nothing is found.
     */
    private static ConfigFile getCsvOrDbfFile(AttributeFileComplexTypeChoice castor, ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, ConfigFile locationSetFile) {
        if (castor.getCsvFile() != null) {
            String csvFile = getPathWithOtherExtension(castor.getCsvFile(), "csv");
            ConfigFile csvlFile = mapLayerFiles.get(csvFile);
            if (csvlFile != null)
                return csvlFile;
            log.error("Config.Error: Can not find %s", csvFile);
            return null;
        }
        String path = TextUtils.defaultIfNull(castor.getDbfFile(), castor.getEsriShapeFile());
        String pathWithoutExt = getPathWithoutExt(path);
        String dbfFile = pathWithoutExt + ".dbf";
        ConfigFile dbfFile2 = mapLayerFiles.get(dbfFile);
        if (dbfFile2 != null)
            return dbfFile2;
        // Example: "layers/rivers.shp" is tried as "layers/rivers.dbf" and then
        // "layers/rivers.dbz".
        dbfFile2 = mapLayerFiles.get(pathWithoutExt + ".dbz");
        if (dbfFile2 != null)
            return dbfFile2;

        log.error("Config.Error: Can not find %s%n%s", dbfFile, locationSetFile);
        return null;
    }


    /**
     * Shapes are read in WGS 1984; null when no shape file is configured or it cannot be found.
     */
    private static ShapeFileReader getShapeFileReader(AttributeFileComplexType castor, ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, ConfigFile locationSetFile) throws IOException {
        ConfigFile shapeFile = getShapeFile(castor.getAttributeFileComplexTypeChoice(), mapLayerFiles, locationSetFile);
        return shapeFile == null ? null : shapeFile.createShapeFileReader(GeoDatum.WGS_1984);
    }

    /**
     * Tries the .shp variant of the configured path and then .sll, logging the .shp name when
     * neither exists.
     */
    private static ConfigFile getShapeFile(AttributeFileComplexTypeChoice castor, ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, ConfigFile locationSetFile) {
        String shapeFile = castor.getEsriShapeFile();
        if (shapeFile == null)
            return null;

        String shpFile = getPathWithOtherExtension(shapeFile, "shp");
        ConfigFile shapeFile2 = mapLayerFiles.get(shpFile);
        if (shapeFile2 != null)
            return shapeFile2;

        shapeFile2 = mapLayerFiles.get(getPathWithOtherExtension(shapeFile, "sll"));
        if (shapeFile2 != null)
            return shapeFile2;

        log.error("Config.Error: Can not find %s%n%s", shpFile, locationSetFile);
        return null;
    }

}

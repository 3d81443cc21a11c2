/*
 * Reads per-location attribute resources (CSV files, DBF or DBZ files, or database tables exposed
 * through a DBase reader) and applies each row's time period, optional line or polygon shape,
 * related locations and attribute values to locations a location set has already created. The
 * public static entry points walk the configured attribute files or tables, resolve each one to a
 * reader, build one parser instance per resource and call parse once on it. parse clears period
 * marks, reads any shapes, runs parseTable over the rows, and then reports locations no row
 * covered and any gaps between their periods. Column functions are created inside parseTable only
 * after dBaseFileReader has been set, because every function reads from that reader. Each
 * resource's result is true only when no validation error was flagged on its instance.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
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
import nl.ixvodex.fews.castor.LocationRelationComplexType;
import nl.ixvodex.fews.castor.LocationSetCsvFileComplexType;
import nl.ixvodex.fews.castor.LocationSetDatabaseTableComplexType;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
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
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.ShapeFileReader;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * One instance handles exactly one attribute resource; it keeps the reader, the column functions
 * and the error flag for that resource only.
 */
public final class LocationAttributesResourceParser
{
    private static final Logger log = Logger.getLogger(LocationAttributesResourceParser.class);

    private final String creatorLocationSetId;
    private final ConfigFile locationSetFile;
    /**
     * File the rows come from. It is handed to attribute and relation parsing, and for database
     * tables it wraps the temporary .dbz file.
     */
    private final ConfigFile csvFile;
    /**
     * Column expression that yields the location id of each row.
     */
    private final String castorId;
    private final AttributesTableSequence castor;
    /**
     * Parses text start and end times and formats times in error messages; the static callers pick
     * it per resource.
     */
    private final FastDateFormat dateFormat;
    /**
     * One entry per configured relation, in configuration order, so entry i pairs with
     * relatedLocationIdFunctions[i]; an entry whose id was rejected as a duplicate holds
     * LocationRelation.NONE.
     */
    private final LocationRelation[] relations;
    private final AttributeDef[] attributeDefs;

    /**
     * Registry shared across location sets; relation ids are added to it and it is passed on when
     * related locations are set.
     */
    private final LocationRelations locationRelations;


    /**
     * Set at the start of parse; every DbaseTextFunction built later binds to this reader.
     */
    private DBaseFileReader dBaseFileReader = null;
    private DbaseTextFunction locationIdDbfFunction = null;
    private DbaseTextFunction startDateTimeDbfFunction = null;
    private DbaseTextFunction endDateTimeDbfFunction = null;
    private DbaseTextFunction[] relatedLocationIdFunctions = null;

    /**
     * These three arrays have length attributeDefs.length and are filled together by
     * AttributeUtils.createDbfFunctions.
     */
    private DbaseTextFunction[] attributeDbfTextFunctions;
    private DbaseNumberFunction[] attributeDbfNumberFunctions;
    private DbaseBooleanFunction[] attributeDbfBooleanFunctions;


    /**
     * Counts repeat rows per location and period. It is created on the first repeat and stays null
     * when every row adds a new period.
     */
    private ObjectCounter<CompoundKey<Location, Period>> valueIndices = null;

    /**
     * Set by any configuration error found while parsing; the static entry points return its
     * negation.
     */
    private boolean mapLayerFilesValidationError = false;


    /**
     * Every argument except attributeDefs, relations and dateFormat must be non-null. castor,
     * creatorLocationSetId and locationSetFile are assigned before createRelations runs, because
     * that method reads them.
     */
    private LocationAttributesResourceParser(final AttributeDefs attributeDefs, final LocationRelations relations,
                                             final String castorId, final AttributesTableSequence castor,
                                             final ConfigFile locationSetFile, ConfigFile csvFile,
                                             final String creatorLocationSetId,
                                             final Set<String> parsedAttributeIds,
                                             final FastDateFormat dateFormat)
    {
        Arguments.require.notNull(castorId).notNull(castor).notNull(locationSetFile).notNull(csvFile).notNull(creatorLocationSetId).notNull(parsedAttributeIds);
        this.castorId = castorId;
        this.castor = castor;
        this.locationSetFile = locationSetFile;
        this.csvFile = csvFile;
        this.creatorLocationSetId = creatorLocationSetId;
        this.dateFormat = dateFormat;

        this.locationRelations = relations;
        this.relations = createRelations(relations);
        this.attributeDefs = AttributeUtils.createAttributeDefs(1, attributeDefs, castor.getAttributesSequence(),
                                                                parsedAttributeIds, locationSetFile,
                                                                "location set %1$s",
                                                                creatorLocationSetId);
    }

    /**
     * Precondition: locations are the last locations.size() entries of locationIndex, because
     * coverage bits are addressed by index minus firstLocationIndex.
     */
    private void parse(final DBaseFileReader dBaseFileReader, final ShapeFileReader shapeFileReader,
                       final EntrySet<Location> locationIndex, final List<Location> locations,
                       final TabularConfigFileInfos tabularConfigFileInfos, final ConfigFile configFile) throws IOException
    {
        this.dBaseFileReader = dBaseFileReader;

        // Marks left by an earlier resource are cleared before any row is read, and cleared again
        // after the gap check below. Each resource therefore starts its duplicate and gap checks
        // with cleared marks.
        for(int i = 0, locationsSize = locations.size(); i < locationsSize; i++)
        {
            final Location location = locations.get(i);
            location.clearPeriodMarks();
        }

        // Null when there is no shape file, which is always the case for CSV-only resources and
        // database tables.
        GeoMultiPoints geoMultiPoints = shapeFileReader == null ? null : shapeFileReader.readAll();

        final ShapeType shapeType = shapeFileReader == null ? null : shapeFileReader.getType().getShapeType();

        // Point or other shape types are flagged as an error. The shapes are then dropped while
        // the attribute rows are still parsed, without geometry.
        if(shapeType!= null && shapeType != ShapeType.LINE && shapeType != ShapeType.POLYGON)
        {
            log.error("Config.Error: Only line and polygon shape files are supported in this context\n" +  shapeFileReader);
            mapLayerFilesValidationError = true;
            geoMultiPoints = null;
        }

        // Example: locationIndex holds 120 locations and this set added the last 20.
        // firstLocationIndex is then 100, and a location with index 105 maps to bit 5.
        int firstLocationIndex = locationIndex.size() - locations.size();
        // One bit per location of this set. parseTable sets it for every location named by a row.
        long[] coveredLocations = BinaryUtils.createBitSet(locations.size(), null);
        parseTable(locationIndex, firstLocationIndex, geoMultiPoints, shapeType, coveredLocations, tabularConfigFileInfos, configFile);

        // Log locations that are not covered in shape file or in attribute table
        List<Location> missingLocations = null;
        for(int i = 0, locationsLength = locations.size(); i < locationsLength; i++)
        {
            final Location location = locations.get(i);
            final int locationIndex1 = location.getIndex() - firstLocationIndex;
            if(!BinaryUtils.isBitSet(coveredLocations, locationIndex1))
            {
                if(missingLocations == null)
                    missingLocations = new ArrayList<Location>();
                missingLocations.add(location);
            }
            final Period[] gaps = location.getGaps();
            // The gap report runs only when checkForContinuousPeriod is configured. It logs an
            // error but does not set mapLayerFilesValidationError, so gaps alone never make the
            // resource fail.
            if(gaps.length > 0 && castor.getCheckForContinuousPeriod())
                logGapsAndOverlap(dBaseFileReader, location, gaps);
            location.clearPeriodMarks();
        }

        // Missing locations are reported only at debug level and are not treated as an error.
        if(missingLocations != null)
            logMissingLocations(missingLocations);
    }

    /**
     * The message holds the location id, the virtual file name, a hint about switching the check
     * off, and each gap period followed by "; ".
     */
    private static void logGapsAndOverlap(final DBaseFileReader dBaseFileReader, final Location location, final Period[] gaps)
    {
        final StringBuilder sb = new StringBuilder(10);
        sb.append("\nWhen this is on purpose, this check can be turned off with the option <checkForContinuousPeriod> below the reference to the file specified above.");
        sb.append("\nperiods with gaps or overlap: ");
        for(final Period gap : gaps)
            sb.append(gap).append("; ");
        log.error("Config.Error: The start and end times for attributes of " + location.getId() + " don't result in a continuous period\n" +  dBaseFileReader.getVirtualFileName() + sb);
    }

    /**
     * Walks the table rows in order. Each row is mapped to a location of this set, and its period
     * is validated and deduplicated. The row's geometry, relations and attributes are then stored
     * under that period.
     */
    private void parseTable(final EntrySet<Location> locationIndex,
                            final int firstLocationIndex,
                            GeoMultiPoints geoMultiPoints,
                            final ShapeType shapeType,
                            final long[] coveredLocations,
                            final TabularConfigFileInfos tabularConfigFileInfos,
                            final ConfigFile configFile) throws IOException
    {
        // When the shape count differs from the row count, the shapes are dropped for the whole
        // file and the rows are still parsed without geometry.
        if(geoMultiPoints == null || dBaseFileReader.getRows() == geoMultiPoints.size())
        {
            // ok
        }
        else
        {
            log.error("Config.Error: Number of shapes (" + geoMultiPoints.size() + ") should be the same as the number of rows (" + dBaseFileReader.getRows() + ") in \n" +
                      FileUtils.getNameWithoutExt(dBaseFileReader.getVirtualFileName()) + ".shp");
            mapLayerFilesValidationError = true;
            geoMultiPoints = null;
        }


        // Needs dBaseFileReader to be set already, so this call cannot move before parse assigns
        // it.
        initDbfFunctions();

        int geometryIndex = 0;
        ConfigFile locationSetOrFileContainingLocation = null;
        while(dBaseFileReader.next())
        {
            final String locationId = locationIdDbfFunction.readText();
            final String expression = locationIdDbfFunction.toString();
            // A simple id expression is stored without its first and last characters, and any
            // other expression is kept whole. The result is recorded with the
            // TabularConfigFileInfo of every accepted row.
            final String locationClassIdRef = DbaseTextFunction.isSimpleExpression(expression, null) ? expression.substring(1, expression.length() - 1) : expression;

            final Location location = locationIndex.get(locationId);
            // Rows are paired with shapes by position. geometryIndex advances for every row, also
            // for a row that is skipped below.
            final GeoMultiPoint geoMultiPoint = geoMultiPoints == null ? null : geoMultiPoints.get(geometryIndex);
            geometryIndex++;
            // Rejects ids that are unknown and ids of locations that belong to an earlier location
            // set, whose index lies below firstLocationIndex.
            if(location == null || location.getIndex() < firstLocationIndex)
            {
                // Found only once, for the first rejected row, and reused for later warnings. The
                // loop keeps overwriting, so the value is the config file of the last location of
                // this set in iteration order.
                if(locationSetOrFileContainingLocation == null)
                {
                    for(final Location loc : locationIndex)
                    {
                        if(loc.getIndex() < firstLocationIndex)
                            continue;
                        locationSetOrFileContainingLocation = loc.getConfigFile();
                    }
                }
                log.warn("Config.Warn: Location with id " + locationId + " not part of " + creatorLocationSetId + '\n' + locationSetFile + '\n' + locationSetOrFileContainingLocation + '\n' + dBaseFileReader);
                // Only a warning is logged, but the flag is still set, so the resource's result
                // becomes false.
                mapLayerFilesValidationError = true;
                continue;
            }
            final int locationIndex1 = location.getIndex() - firstLocationIndex;
            // The bit is set before the period is checked, so a location whose rows are all
            // rejected below still counts as covered and is not reported as missing.
            BinaryUtils.setBit(coveredLocations, locationIndex1);

            final Period period = readPeriod(location);

            // check for invalid records and/or log
            if(period == Period.NEVER)
                continue;

            // Both flags known means the same period is repeated. A known start with a different
            // end, or a known end with a different start, is a conflict. Example: rows Jan 1–Feb 1
            // and then Jan 1–Mar 1 for one location make the second row fail at the first check.
            final boolean dateTimeExistsForLocation = location.hasStartTime(period.getStartTime());
            final boolean plgExistsForPeriod = location.hasEndTime(period.getEndTime());

            if(period.hasEnd() && dateTimeExistsForLocation && !plgExistsForPeriod )
            {
                log.error("Config.Error: Start time " + DateUtils.toString(period.getStartTime()) + " is listed twice for different end time and same location " + locationId + '\n'
                          + dBaseFileReader);
                mapLayerFilesValidationError = true;
                continue;
            }
            if(plgExistsForPeriod && !dateTimeExistsForLocation)
            {
                log.error("Config.Error: End time " + DateUtils.toString(period.getEndTime()) + " is listed twice for different start time and same location " + locationId + '\n'
                          + dBaseFileReader);
                mapLayerFilesValidationError = true;
                continue;
            }
            // Only a new start time adds a period. A repeat row of an existing period reuses it
            // and gets a value index above zero.
            if(!dateTimeExistsForLocation)
                location.addPeriod(period);
            assert location.hasStartTime(period.getStartTime());

            if(geoMultiPoint != null)
                applyShape(location, period, geoMultiPoint, shapeType);
            readRowRelatedLocations(location, period);
            // The value index is 0 for the row that creates a period. Later rows for the same
            // location and period take the running count from valueIndices.
            AttributeUtils.parseAttributes(location, period, getValueIndex(location, period, dateTimeExistsForLocation), attributeDefs,
                                           attributeDbfTextFunctions, attributeDbfNumberFunctions,
                                           attributeDbfBooleanFunctions, csvFile);

            // The map is keyed by attribute id, so a later definition with the same id replaces an
            // earlier one. A new TabularConfigFileInfo is added for every accepted row.
            Map<String, AttributeDef> attrDefs = new HashMap<String, AttributeDef>();
            for (AttributeDef attributeDef : attributeDefs)
            {
                attrDefs.put(attributeDef.getId(), attributeDef);
            }
            TabularConfigFileInfo tabularConfigFileInfo = new TabularConfigFileInfo(attrDefs);
            tabularConfigFileInfos.add(configFile, tabularConfigFileInfo, locationClassIdRef);
        }
    }

    /**
     * Logs only at debug level. The full count is reported but at most 10 ids are listed: 25
     * missing locations log "25 locations" followed by the first 10 ids.
     */
    private void logMissingLocations(List<Location> missingLocations)
    {
        if(missingLocations.isEmpty())
            return;
        if(!log.isDebugEnabled())
            return;
        Location[] locations = Location.clasz.newArrayFrom(missingLocations);
        locations = Location.clasz.resizeArray(locations, Math.min(10, locations.length));
        log.debug(missingLocations.size() + " locations " + TextUtils.join(locations, ", ") + " in location set " + creatorLocationSetId + " are not present in location attributes table \n" + dBaseFileReader + '\n' + locationSetFile);
    }

    /**
     * Geometry is stored per period, built from the shape and the first point of the location's
     * geo point at the period start. Shape types other than POLYGON and LINE are ignored here;
     * parse already drops those shapes.
     */
    private static void applyShape(final Location location, final Period period, final GeoMultiPoint geoMultiPoint, final ShapeType shapeType)
    {
        if(shapeType == ShapeType.POLYGON)
            location.initPolygonGeometry(period, new PolygonGeometry(geoMultiPoint, location.getGeoPoint(period.getStartTime()).getPoint(0)));
        else if(shapeType == ShapeType.LINE)
            location.initLineGeometry(period, new LineGeometry(geoMultiPoint, location.getGeoPoint(period.getStartTime()).getPoint(0)));
    }

    private void readRowRelatedLocations(final Location location, final Period period) throws IOException
    {
        // relations and relatedLocationIdFunctions are both mapped from castor.getRelation() in
        // the same order, so index i refers to the same relation in both arrays.
        if(relations.length == 0)
            return;
        for(int i = 0; i < relations.length; i++)
        {
            final LocationRelation relation = relations[i];
            if(relation != null)
            {
                // The related id is read from the current row, so this must run while the reader
                // is positioned on the row being processed.
                final String relatedLocationId = TextUtils.intern(relatedLocationIdFunctions[i].readText());
                location.initRelatedLocation(period, locationRelations, relation, relatedLocationId, csvFile);
            }
        }
    }

    private int getValueIndex(final Location location, final Period period, final boolean dateTimeExistsForLocation)
    {
        // A row that creates a new period always gets index 0 and does not touch the counter. Only
        // repeat rows are counted.
        if(!dateTimeExistsForLocation)
            return 0;
        if(valueIndices == null)
            valueIndices = new ObjectCounter<CompoundKey<Location, Period>>(10);
        return valueIndices.increment(new CompoundKey<Location, Period>(location, period));
    }

    /**
     * Returns the row's period as an inclusive range, clipped to the location's visibility period,
     * or Period.NEVER when the row's times are invalid or lie outside it.
     */
    private Period readPeriod(final Location location) throws IOException
    {
        // Without start and end columns, every row covers the whole visibility period and none of
        // the checks below run.
        if(startDateTimeDbfFunction == DbaseTextFunction.NONE && endDateTimeDbfFunction == DbaseTextFunction.NONE)
            return location.getVisibilityPeriod();

        Period visibilityPeriod = location.getVisibilityPeriod();
        long startTime = getTime(startDateTimeDbfFunction, visibilityPeriod.getStartTime());
        // The visibility end is inclusive while table end times are exclusive, so the default end
        // is one millisecond later. Example: a visibility end of 1000 gives a default of 1001,
        // which is reduced back to 1000 below. Long.MAX_VALUE is kept as is so that adding one
        // cannot overflow.
        long endTime = getTime(endDateTimeDbfFunction, visibilityPeriod.getEndTime() == Long.MAX_VALUE ? Long.MAX_VALUE : (visibilityPeriod.getEndTime() + 1));

        // Both times open means an unbounded period, which skips the ordering and clipping steps
        // below.
        if(startTime == Long.MIN_VALUE && endTime == Long.MAX_VALUE)
            return Period.ANY_TIME;

        if(startTime > endTime)
        {
            log.error("Config.Error: End time " + dateFormat.format(endTime) + " before start time " + dateFormat.format(startTime) +
                      " for location set " + creatorLocationSetId + '\n' + dBaseFileReader + '\n' + locationSetFile);
            mapLayerFilesValidationError = true;
            return Period.NEVER;
        }
        // The end is exclusive, so equal times describe an empty period. Example: start and end
        // both at 5000 contain no instant.
        if(startTime == endTime)
        {
            log.error("Config.Error: End time " + dateFormat.format(endTime) + " equals start time (end time is excluding) " + dateFormat.format(startTime) +
                      " for location set " + creatorLocationSetId + '\n' + dBaseFileReader + '\n' + locationSetFile);
            mapLayerFilesValidationError = true;
            return Period.NEVER;
        }

        // Converts to an inclusive end: an exclusive end of 2000 becomes 1999.
        if(endTime != Long.MAX_VALUE)
            endTime--; // end time in shape file and in table is non inclusive

        // A period with no overlap is skipped with only a debug message, and the error flag is not
        // set.
        if(!location.getVisibilityPeriod().isAnyTimeCommon(startTime, endTime))
        {
            log.debug("Config.Debug. Period " + Period.create(startTime, endTime) + " outside visibility period " + location.getVisibilityPeriod() + '\n' + dBaseFileReader + '\n' + location.getConfigFile() + '\n' + locationSetFile);
            return Period.NEVER;
        }

        // truncate
        if(startTime < location.getVisibilityPeriod().getStartTime())
        {
            log.debug("Config.Debug. Start time " + DateUtils.toString(startTime) + " before locations visibility period " + location.getVisibilityPeriod() + '\n' + dBaseFileReader + '\n' + location.getConfigFile() + '\n' + locationSetFile);
            startTime = visibilityPeriod.getStartTime();
        }
        if(endTime > location.getVisibilityPeriod().getEndTime())
        {
            log.debug("Config.Debug. End time " + DateUtils.toString(endTime) + " after locations visibility period " + location.getVisibilityPeriod() + '\n' + dBaseFileReader + '\n' + location.getConfigFile() + '\n' + locationSetFile);
            endTime = visibilityPeriod.getEndTime();
        }

        final Period period = Period.create(startTime, endTime);

        return period;
    }

    /**
     * Falls back to defaultTime when there is no column, when the text is null, or when the text
     * cannot be parsed. Timestamp expressions are read through the function itself, with the
     * default passed in.
     */
    private long getTime(final DbaseTextFunction dateTimeDbfFunction, final long defaultTime) throws IOException
    {
        if(dateTimeDbfFunction == DbaseTextFunction.NONE)
            return defaultTime;
        if(dateTimeDbfFunction.isTimeStampExpression()) //try reading as timestamp
            return dateTimeDbfFunction.readTimeStamp(defaultTime);
        final String text = dateTimeDbfFunction.readText();
        if(text == null)
            return defaultTime;
        try
        {
            return dateFormat.parseToMillis(text);
        }
        catch(ParseException e)
        {
            // A parse failure flags an error, but the row still continues, using the default time.
            log.error("Config.Error: Can not parse date time " + text  + " using pattern " + dateFormat.toPattern() + " for "+ dateTimeDbfFunction
                      .getExpression() + " for location set " + creatorLocationSetId + '\n' + dBaseFileReader + '\n' + locationSetFile);
            mapLayerFilesValidationError = true;
            return defaultTime;
        }
    }

    private LocationRelation[] createRelations(final LocationRelations locationRelations)
    {
        // The id set is created only when there are at least two relations, because with zero or
        // one a repeat within this resource cannot occur.
        final HashSet<String> ids = castor.getRelationCount() <= 1 ? null : new HashSet<String>(castor.getRelationCount());
        return LocationRelation.clasz.newArrayFromMapped(castor.getRelation(), relationCastor ->
        {
            try
            {
                if(ids != null)
                    CollectionUtils.extend(ids, relationCastor.getId());
                return locationRelations.addIfAbsent(relationCastor.getId());
            }
            catch(DuplicateException e)
            {
                log.error("Config.Error:Relation " + relationCastor.getId() + " in location set " + creatorLocationSetId + " is listed twice\n" + locationSetFile);
                return LocationRelation.NONE;
            }
        });
    }

    private void initDbfFunctions()
    {
        // castorId is non-null, so the id function is never NONE. Start and end become NONE when
        // their expressions are not configured.
        locationIdDbfFunction = createTextFunction(castorId, "id");
        startDateTimeDbfFunction = createTextFunction(castor.getStartDateTime(), "startDateTime");
        endDateTimeDbfFunction = createTextFunction(castor.getEndDateTime(), "endDateTime");

        // Built from the same castor.getRelation() list as relations, keeping index i aligned
        // between the two arrays.
        relatedLocationIdFunctions = DbaseTextFunction.clasz.newArrayFromMapped(castor.getRelation(),
                (LocationRelationComplexType relationCastor) -> createTextFunction(relationCastor.getRelatedLocationId(), "relation " + relationCastor.getId()));

        attributeDbfTextFunctions = DbaseTextFunction.clasz.newArray(attributeDefs.length);
        attributeDbfNumberFunctions = DbaseNumberFunction.clasz.newArray(attributeDefs.length);
        attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.newArray(attributeDefs.length);
        AttributeUtils.createDbfFunctions(dBaseFileReader, castor.getAttributesSequence(), attributeDefs, attributeDbfTextFunctions,
                                          attributeDbfNumberFunctions, attributeDbfBooleanFunctions, locationSetFile,
                                          "attribute %1$s defined for separate attributes resource in location set %2$s",
                                          creatorLocationSetId);
    }

    private DbaseTextFunction createTextFunction(final String expression, final String type)
    {
        // A missing expression gives the shared NONE function, which readPeriod and getTime
        // compare by identity. A function that reports an error flags the resource.
        final DbaseTextFunction ret = expression == null ? DbaseTextFunction.NONE :
                                      new DbaseTextFunction(expression, dBaseFileReader, null, locationSetFile,
                                                            "%1$s defined for separate attributes resource in location set %2$s",
                                                            type, creatorLocationSetId);
        if(ret.isError())
            mapLayerFilesValidationError = true;
        return ret;
    }

    // Static methods
    public static boolean parseAttributeFiles(final AttributeDefs attributeDefs, final LocationRelations relations,
                                              final LocationSetShapeFileComplexType castor, final ConfigFileSelection<MapLayerDescriptor> entries,
                                              final EntrySet<Location> locationIndex, final List<Location> locations,
                                              final ConfigFile locationSetFile, final String creatorLocationSetId,
                                              final Set<String> parsedAttributeIds, final TimeZone timeZone,
                                              final FastDateFormat dateFormat, final TabularConfigFileInfos tabularConfigFileInfos)
    {
        // Every attribute file is parsed even after one fails. The &= keeps the result false once
        // any file returns false.
        boolean noErrors = true;
        final int n = castor.getAttributeFileCount();
        for(int i = 0; i < n; i++)
        {
            final AttributeFileComplexType attributeFileCastor = castor.getAttributeFile(i);
            noErrors &= parseAttributeFile(attributeDefs, relations, attributeFileCastor, entries, locationIndex, locations,
                                           locationSetFile, creatorLocationSetId, parsedAttributeIds, timeZone, dateFormat, tabularConfigFileInfos);
        }
        return noErrors;
    }

    public static boolean parseAttributeFiles(final AttributeDefs attributeDefs, final LocationRelations relations,
                                              final LocationSetCsvFileComplexType castor, final ConfigFileSelection<MapLayerDescriptor> entries,
                                              final EntrySet<Location> locationIndex, final List<Location> locations,
                                              final ConfigFile locationSetFile, final String creatorLocationSetId,
                                              final Set<String> parsedAttributeIds, final TimeZone timeZone,
                                              final FastDateFormat dateFormat, final TabularConfigFileInfos tabularConfigFileInfos)
    {
        // Same loop as the shape-file overload, for location sets read from a CSV file.
        boolean noErrors = true;
        final int n = castor.getAttributeFileCount();
        for(int i = 0; i < n; i++)
        {
            final AttributeFileComplexType attributeFileCastor = castor.getAttributeFile(i);
            noErrors &= parseAttributeFile(attributeDefs, relations, attributeFileCastor, entries, locationIndex,
                                           locations, locationSetFile, creatorLocationSetId, parsedAttributeIds, timeZone, dateFormat, tabularConfigFileInfos);
        }
        return noErrors;
    }

    public static boolean parseAttributeTables(final AttributeDefs attributeDefs, final LocationRelations relations,
                                               final LocationSetDatabaseTableComplexType castor, final EntrySet<Location> locationIndex, final List<Location> locations,
                                               final ConfigFile locationSetFile, String creatorLocationSetId,
                                               int databaseTableIndex, final Set<String> parsedAttributeIds, final TimeZone timeZone,
                                               final FastDateFormat dateFormat, final File tmpDir, final ExtendedDataSource defaultDataSource,
                                               final TabularConfigFileInfos tabularConfigFileInfos)
    {
        // databaseTableIndex is incremented for each table so each table gets its own temporary
        // file name. Example: a start of 3 with two tables uses 3 and 4.
        boolean noErrors = true;
        final int n = castor.getAttributesTableCount();
        for(int i = 0; i < n; i++)
        {
            final AttributesTableComplexType attrFileCastor = castor.getAttributesTable(i);
            noErrors &= parseAttributeTable(attributeDefs, relations, attrFileCastor, locationIndex, locations,
                                            locationSetFile, creatorLocationSetId, databaseTableIndex++, parsedAttributeIds, timeZone, dateFormat, tmpDir, defaultDataSource, tabularConfigFileInfos);
        }
        return noErrors;
    }

    private static boolean parseAttributeFile(final AttributeDefs attributeDefs, final LocationRelations relations,
                                              final AttributeFileComplexType attrFileCastor, final ConfigFileSelection<MapLayerDescriptor> entries,
                                              final EntrySet<Location> locationIndex, final List<Location> locations,
                                              final ConfigFile locationSetFile, final String creatorLocationSetId,
                                              final Set<String> parsedAttributeIds, final TimeZone timeZone,
                                              final FastDateFormat dateFormat, final TabularConfigFileInfos tabularConfigFileInfos)
    {
        // A time zone offset on the attribute file overrides the location table's time zone, and
        // it also applies to the DBase reader below.
        final TimeZone timeZone1 = getTimeZone(attrFileCastor, locationSetFile, timeZone);
        final FastDateFormat dateFormat1;
        try
        {
            // A configured pattern is parsed with Locale.US in the file's time zone. An invalid
            // pattern fails the resource before any file is opened.
            dateFormat1 = attrFileCastor.getDateTimePattern() == null ? dateFormat :
                          FastDateFormat.getInstance(attrFileCastor.getDateTimePattern(), timeZone1, Locale.US, null);
        }
        catch(Exception e)
        {
            log.error("Invalid date format " + attrFileCastor.getDateTimePattern() + '\n' + locationSetFile);
            return false;
        }
        // A configured CSV file takes precedence, otherwise the DBF or DBZ path is tried. When
        // nothing is found, the method logs and returns false.
        final ConfigFile csvFile = getCsvOrDbfFile(attrFileCastor.getAttributeFileComplexTypeChoice(), entries, locationSetFile);

        if(csvFile == null)
            return false;

        try
        {
            // try-with-resources closes both readers after parsing. A null shapeFileReader is
            // allowed and is simply not closed.
            try(final DBaseFileReader dBaseFileReader = csvFile.createDBaseFileReader(
                    Charset.forName(attrFileCastor.getCharset().toString()), timeZone1))
            {
                try(final ShapeFileReader shapeFileReader = getShapeFileReader(attrFileCastor, entries, locationSetFile))
                {
                    final LocationAttributesResourceParser reader = new LocationAttributesResourceParser(
                            attributeDefs, relations, attrFileCastor.getId(),
                            attrFileCastor.getAttributesTableSequence(),
                            locationSetFile, csvFile, creatorLocationSetId, parsedAttributeIds, dateFormat1);
                    reader.parse(dBaseFileReader, shapeFileReader, locationIndex, locations, tabularConfigFileInfos,
                                 csvFile);
                    // The instance is discarded after this one parse; only its error flag is
                    // returned.
                    return !reader.mapLayerFilesValidationError;
                }
            }
        }
        catch(Exception e)
        {
            // The file names are resolved again only for the message, so a lookup that failed
            // earlier logs its "Can not find" error a second time.
            log.error(e.getMessage() +
                      '\n' + locationSetFile + '\n' + getCsvOrDbfFile(attrFileCastor.getAttributeFileComplexTypeChoice(), entries, locationSetFile) + '\n' +
                      getShapeFile(attrFileCastor.getAttributeFileComplexTypeChoice(), entries, locationSetFile), e);
            return false;
        }
    }

    private static boolean parseAttributeTable(final AttributeDefs attributeDefs, final LocationRelations relations,
                                               final AttributesTableComplexType attrFileCastor,
                                               final EntrySet<Location> locationIndex, final List<Location> locations,
                                               final ConfigFile locationSetFile, String creatorLocationSetId,
                                               int databaseTableIndex, final Set<String> parsedAttributeIds, final TimeZone timeZone,
                                               final FastDateFormat dateFormat, final File tmpDir, final ExtendedDataSource defaultDataSource,
                                               final TabularConfigFileInfos tabularConfigFileInfos)
    {
        // Without a given format, times are parsed with the pattern "yyyyMMddHHmmss" in GMT.
        final FastDateFormat representUTCDateFormat = dateFormat != null ? dateFormat : FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US , null);
        final String[] columnNames;
        try
        {
            columnNames = LocationsTableAsDBase.getColumnNames(attrFileCastor);
        }
        catch(ParseException e)
        {
            log.error("Config.Error:" + e.getMessage() + '\n' + locationSetFile);
            return false;
        }

        // The temporary file name joins the set id, the table index and the table name, with
        // invalid file name characters replaced by '_'. Example: set "rivers", index 0 and table
        // "attr" give "rivers.0.attr.dbz".
        final File dbzFile = new File(tmpDir, FileUtils.replaceInvalidFileNameChars(creatorLocationSetId +
                                                                                    '.' + databaseTableIndex + '.' + attrFileCastor.getName() + ".dbz", '_'));
        try
        {
            try(final DBaseFileReader dBaseFileReader = LocationsTableAsDBase.getReader(defaultDataSource, attrFileCastor.getName(), columnNames, timeZone, dbzFile))
            {

                // A null reader fails the table without any message logged here.
                if(dBaseFileReader == null)
                    return false;
                // The temporary file is wrapped as a map layer config file so later parsing and
                // messages can refer to it. The reader's charset is recorded on it.
                final ConfigFile csvFile = new ConfigFile(dbzFile, ConfigType.MAP_LAYER);
                csvFile.setLastUsedCharset(dBaseFileReader.getCharset());
                final LocationAttributesResourceParser reader = new LocationAttributesResourceParser(
                        attributeDefs, relations, attrFileCastor.getId(), attrFileCastor.getAttributesTableSequence(),
                        locationSetFile, csvFile, creatorLocationSetId, parsedAttributeIds, representUTCDateFormat);
                // Database tables never have shapes, so only attributes, periods and relations are
                // applied.
                reader.parse(dBaseFileReader, null, locationIndex, locations, tabularConfigFileInfos, csvFile);
                return !reader.mapLayerFilesValidationError;
            }
        }
        catch(Exception e)
        {
            log.error(e.getMessage() + '\n' + locationSetFile + '\n' + attrFileCastor.getName());
            return false;
        }
    }

    private static TimeZone getTimeZone(final AttributeFileComplexType castor, final ConfigFile locationSetFile, final TimeZone locationsTableTimeZone)
    {
        // An invalid offset is logged and replaced by GMT, but the resource does not fail because
        // of it.
        if(castor.getTimeZoneOffset() == null)
            return locationsTableTimeZone;
        try
        {
            return CastorUtils.createTimeZoneFromCastor(null, castor.getTimeZoneOffset());
        }
        catch(ValidationException e)
        {
            log.error("Config.Error:" + e.getMessage() + '\n' + locationSetFile);
            return TimeZoneUtils.GMT;
        }
    }

    public static boolean hasAttributeFileLocationsRelations(LocationSetShapeFileComplexType castor)
    {
        // True as soon as any attribute file declares at least one relation. A set with no
        // attribute files gives false.
        for(int i = 0, n = castor.getAttributeFileCount(); i < n; i++)
        {
            final AttributeFileComplexType attributeFileCastor = castor.getAttributeFile(i);
            if(attributeFileCastor.getAttributesTableSequence().getRelationCount() > 0)
                return true;
        }
        return false;
    }

    public static boolean hasAttributeFileLocationsRelations(LocationSetCsvFileComplexType castor)
    {
        // Same check as the shape-file overload, for location sets read from a CSV file.
        for(int i = 0, n = castor.getAttributeFileCount(); i < n; i++)
        {
            final AttributeFileComplexType attributeFileCastor = castor.getAttributeFile(i);
            if(attributeFileCastor.getAttributesTableSequence().getRelationCount() > 0)
                return true;
        }
        return false;
    }

    private static ConfigFile getCsvOrDbfFile(final AttributeFileComplexTypeChoice choice, final ConfigFileSelection<MapLayerDescriptor> entries, final ConfigFile locationSetFile)
    {
        if(choice.getCsvFile() != null)
        {
            // The configured CSV path is looked up with a .csv extension, whatever extension it
            // was given.
            final String csv = FileUtils.getPathWithOtherExtension(choice.getCsvFile(), "csv");
            final ConfigFile csvFile = entries.get(csv);
            if(csvFile != null)
                return csvFile;
            log.error("Config.Error: Can not find " + csv);
            return null;
        }

        // Without a CSV file, the DBF path comes from the dbfFile setting or, failing that, from
        // the shape file path. Example: "maps/rivers.shp" is tried as "maps/rivers.dbf" and then
        // as "maps/rivers.dbz".
        final String dbf = FileUtils.getPathWithoutExt(TextUtils.defaultIfNull(choice.getDbfFile(), choice.getEsriShapeFile()));
        final ConfigFile dbfFile = entries.get(dbf + ".dbf");
        if(dbfFile != null)
            return dbfFile;
        final ConfigFile dbzFile = entries.get(dbf + ".dbz");
        if(dbzFile != null)
            return dbzFile;

        log.error("Config.Error: Can not find " + dbf + ".dbf\n" + locationSetFile);
        return null;
    }

    private static ShapeFileReader getShapeFileReader(final AttributeFileComplexType attrFileCastor, final ConfigFileSelection<MapLayerDescriptor> entries, final ConfigFile locationSetFile) throws IOException
    {
        final ConfigFile shapeFile = getShapeFile(attrFileCastor.getAttributeFileComplexTypeChoice(), entries, locationSetFile);
        if(shapeFile == null)
            return null;
        // Shapes are read in the WGS 1984 datum.
        return shapeFile.createShapeFileReader(GeoDatum.WGS_1984);
    }

    private static ConfigFile getShapeFile(final AttributeFileComplexTypeChoice choice, final ConfigFileSelection<MapLayerDescriptor> entries, final ConfigFile locationSetFile)
    {
        final String esriShapeFile = choice.getEsriShapeFile();
        // No configured shape file means no shapes, and no error is logged.
        if(esriShapeFile == null)
            return null;
        final String shp = FileUtils.getPathWithOtherExtension(esriShapeFile, "shp");
        final ConfigFile shpFile = entries.get(shp);
        if(shpFile != null)
            return shpFile;

        // When no .shp entry exists, a .sll entry with the same base name is tried before the
        // lookup fails.
        final String sll = FileUtils.getPathWithOtherExtension(esriShapeFile, "sll");
        final ConfigFile sllFile = entries.get(sll);
        if(sllFile != null)
            return sllFile;

        log.error("Config.Error: Can not find " + shp + '\n' + locationSetFile);
        return null;
    }
}

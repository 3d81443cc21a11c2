/*
 * Reads the rows of a dBase table named by one attribute-file configuration and attaches their
 * attribute values, and any related-location ids, to locations already built for a location set.
 * The constructor resolves the table, date format, relations and attribute definitions from the
 * configuration; parse then binds column functions to an open reader, reads every row into a
 * per-location, per-attribute, per-period buffer, and finally copies that buffer into each
 * location's Attributes. Configuration and data problems are logged and only raise an error flag,
 * so parsing goes on past bad rows and entries. The static parseAttributeFiles runs one parser per
 * attribute file, with all of them sharing one set of attribute ids.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.AttributeComplexType;
import nl.ixvodex.fews.castor.AttributeComplexTypeChoice;
import nl.ixvodex.fews.castor.AttributeFileComplexType;
import nl.ixvodex.fews.castor.LocationRelationComplexType;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.log4j.Logger;

/**
 * One instance handles one attribute file and is meant to be parsed once, since parse replaces
 * valuesMap and the reader each time.
 */
public final class LocationAttributesDbfFileParser {
    private static final Logger log = Logger.getLogger(LocationAttributesDbfFileParser.class);

    private final String creatorLocationSetId;
    private final ConfigFile locationSetFile;
    private final ConfigFile dbaseFile;
    private final AttributeFileComplexType castor;
    private final Charset charset;
    private final FastDateFormat dateFormat;
    private final LocationRelation[] relations;
    private final AttributeDef[] attributeDefs;

    /**
     * Created inside readDbfFile; the column functions below are bound to it, so they can only be
     * built after it exists.
     */
    private DBaseFileReader dBaseFileReader = null;

    /**
     * Each function reads one configured column expression from the current row; NONE stands for
     * an expression that is not configured.
     */
    private DbaseTextFunction locationIdDbfFunction = null;
    private DbaseTextFunction startDateTimeDbfFunction = null;
    private DbaseTextFunction endDateTimeDbfFunction = null;
    /**
     * The four arrays below are indexed like the configuration's relation and attribute lists, so
     * index i matches relations[i] or attributeDefs[i].
     */
    private DbaseTextFunction[] relatedLocationIdFunctions = null;
    private DbaseTextFunction[] attributeDbfTextFunctions = null;
    private DbaseNumberFunction[] attributeDbfNumberFunctions = null;
    private DbaseBooleanFunction[] attributeDbfBooleanFunctions = null;

    /**
     * Buffers values per (location, attribute) and then per period until every row has been read,
     * because a location may occur in several rows.
     */
    private Map<CompoundKey<Location, AttributeDef>, Map<Period, List<Object>>> valuesMap = null;
    /**
     * Keeps one shared instance of each distinct text value, so repeated texts across rows do not
     * each hold their own string.
     */
    private UniqueList<String> uniqueStrings = new UniqueList<String>();

    /**
     * Set by any configuration or data problem found while constructing or parsing; it never goes
     * back to false.
     */
    private boolean mapLayerFilesValidationError = false;

    public LocationAttributesDbfFileParser(final AttributeFileComplexType castor, final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles,
                                           final ConfigFile locationSetFile, final String creatorLocationSetId, final Set<String> locationSetAttributeIds)
            throws Exception {
        if (castor == null) throw new IllegalArgumentException("castor == null");
        if (locationSetFile == null) throw new IllegalArgumentException("locationSetFile == null");
        if (creatorLocationSetId == null) throw new IllegalArgumentException("creatorLocationSetId == null");
        if (locationSetAttributeIds == null) throw new IllegalArgumentException("locationSetAttributeIds == null");

        this.castor = castor;
        this.locationSetFile = locationSetFile;
        this.creatorLocationSetId = creatorLocationSetId;
        // Date-times are read in the configured offset, or in GMT when no offset is given.
        this.charset = Charset.forName(castor.getCharset().toString());
        this.dbaseFile = CastorUtils.getDbf(mapLayerFiles, castor.getDbfFile(), locationSetFile);

        // Create date-time format
        final TimeZone timeZone = castor.getTimeZoneOffset() != null ?
                CastorUtils.createTimeZoneFromCastor(null, castor.getTimeZoneOffset()) : DateUtils.GMT;
        this.dateFormat = FastDateFormat.getInstance(castor.getDateTimePattern(), timeZone, Locale.US, null);

        // Relations and attribute definitions are built once here and must exist before parse,
        // which relies on their array lengths and null entries.
        this.relations = createRelations();
        this.attributeDefs = createAttributeDefs(locationSetAttributeIds);
    }

    public void parse(final Map<String, Location> locations) throws IOException {
        // A table that cannot be found is reported and flagged, and no location gets attributes
        // from this file.
        if (dbaseFile == null) {
            log.error("Config.Error: Cannot find dbase file " + castor.getDbfFile() + " defined in location set " + creatorLocationSetId + '\n' + locationSetFile);
            mapLayerFilesValidationError= true;
            return;
        }

        valuesMap = new HashMap<CompoundKey<Location, AttributeDef>, Map<Period, List<Object>>>();

        // Every row must be read before copying, because the copy step needs the final value and
        // period counts per location.
        readDbfFile(locations);
        copyValuesToAttributes();
    }

    private void readDbfFile(final Map<String, Location> locations) throws IOException {
        // Starts with all locations of the set; each one seen in a row is removed, and the rest
        // are only debug-logged afterwards.
        final Set<Location> missingLocations = new HashSet<Location>(locations.values());
        // Duplicate rows for one location are allowed unless the file has a text attribute and no
        // start or end date-time column. For example, text attributes with no period columns mean
        // each location id may appear once only.
        final boolean allowDuplicateLocationIds =
                !AttributeDef.containsAttributeType(attributeDefs, AttributeDef.Type.TEXT) ||
                        castor.getStartDateTime() != null ||
                        castor.getEndDateTime() != null;

        final Set<Location> foundLocations = allowDuplicateLocationIds ? null : new HashSet<Location>();

        final ReadableByteChannel channel = Channels.newChannel(dbaseFile.createInputStream());
        try {
            dBaseFileReader = new DBaseFileReader(dbaseFile.createInputStream(), dbaseFile.getUrl(), charset, TimeZoneUtils.GMT);
            try {
                initDbfFunctions();
                // i counts every row read, skipped ones included, so i + 1 in the messages is the
                // 1-based row number.
                for (int i = 0; dBaseFileReader.next(); i++) {
                    final String locationId = locationIdDbfFunction.readText();
                    final Location location = locations.get(locationId);
                    // Rows for ids outside this location set are warned about, flagged and
                    // skipped.
                    if (location == null) {
                        log.warn("Config.Warn: Location with id " + locationId + " not part of " + creatorLocationSetId + '\n' + locationSetFile + '\n' + dbaseFile + " at row " + (i + 1));
                        mapLayerFilesValidationError = true;
                        continue;
                    }

                    missingLocations.remove(location);
                    if (!allowDuplicateLocationIds) {
                        final boolean successful = foundLocations.add(location);
                        // A second row for a location in a file that allows no duplicates is
                        // logged and skipped, so the first row wins.
                        if (!successful) {
                            log.error("Config.Error: Location id " + location.getId() + " in text attribute file should be listed once " + dbaseFile);
                            continue;
                        }
                    }
                    final Period period = readPeriod();
                    // A row whose end lies before its start adds no relations and no values.
                    if (period == Period.NEVER) continue;

                    readRowRelatedLocations(location);
                    readRowAttributeValues(location, period);
                }
            } finally {
                dBaseFileReader.close();
            }
        } finally {
            channel.close();
        }

        // Locations without a row are not an error; they simply get no attributes from this file.
        if (!missingLocations.isEmpty() && log.isDebugEnabled()) {
            for (Location location : missingLocations) {
                if (log.isDebugEnabled()) {
                    log.debug("Location " + location.getId() + " in location set " + creatorLocationSetId + " is not present in location attributes dbase file \n" + dbaseFile + '\n' + locationSetFile);
                }
            }
        }
    }

    /**
     * Writes the related-location id from each configured relation column of the current row into
     * the location's RelatedLocations.
     */
    private void readRowRelatedLocations(final Location location) throws IOException {
        // Relations are empty when they were rejected because a period column was also configured,
        // so no relation column is read then.
        if (relations.length == 0) return;
        final RelatedLocations relatedLocations = location.getRelatedLocations();
        // The location must already hold its own RelatedLocations object to receive relation ids.
        assert relatedLocations != RelatedLocations.NONE;
        for (int i = 0; i < relations.length; i++) {
            final LocationRelation relation = relations[i];
            // A null relation marks a relation id listed twice; its column is not read.
            if (relation != null) {
                final String text = TextUtils.intern(relatedLocationIdFunctions[i].readText());
                relatedLocations.setRelatedLocation(relation, text);
            }
        }
    }

    /**
     * Appends one value per usable attribute to the buffer for this location, attribute and
     * period, so duplicate rows add more values instead of replacing them.
     */
    private void readRowAttributeValues(final Location location, final Period period) throws IOException {
        for (int i = 0; i < attributeDefs.length; i++) {
            // Null entries are attributes rejected as duplicates or as type clashes; their columns
            // are not read.
            if (attributeDefs[i] == null) continue;
            final List<Object> values = getValues(location, attributeDefs[i], period);
            final DbaseTextFunction attributeDbfTextFunction = attributeDbfTextFunctions[i];
            final DbaseNumberFunction attributeDbfNumberFunction = attributeDbfNumberFunctions[i];
            final DbaseBooleanFunction attributeDbfBooleanFunction = attributeDbfBooleanFunctions[i];
            // Exactly one of the three functions is set per index, chosen by the attribute's
            // configured type in initDbfFunctions.
            if (attributeDbfTextFunction != null) {
                String text = attributeDbfTextFunction.readText();
                if (text!=null) {
                    // Equal texts are replaced by the first stored instance; null text is kept as
                    // null in the list.
                    text = uniqueStrings.addIfAbsent(text);
                }
                values.add(text);
            } else if (attributeDbfNumberFunction != null) {
                values.add(attributeDbfNumberFunction.readNumber());
            } else {
                assert attributeDbfBooleanFunction != null;
                values.add(attributeDbfBooleanFunction.readBoolean());
            }
        }
    }

    /**
     * Runs after reading; each buffered (location, attribute) pair sets its source name and then
     * either flat values or per-period values.
     */
    private void copyValuesToAttributes() {
        for (Map.Entry<CompoundKey<Location, AttributeDef>, Map<Period, List<Object>>> entry : valuesMap.entrySet()) {
            final CompoundKey<Location, AttributeDef> key = entry.getKey();
            final Attributes attributes = key.getKey0().getAttributes();
            final AttributeDef attributeDef = key.getKey1();
            final Map<Period, List<Object>> periodListMap = entry.getValue();

            attributes.setUrl(attributeDef, dBaseFileReader.getVirtualFileName());
            // Only a buffer whose single period is ANY_TIME is stored without periods. If a
            // location has rows both without dates and with dates, ANY_TIME becomes one of its
            // periods.
            if (periodListMap.size() == 1 && periodListMap.containsKey(Period.ANY_TIME))
                copyValuesNoPeriods(attributes, attributeDef, periodListMap.values().iterator().next());
            else
                copyMultiplePeriods(attributes, attributeDef, periodListMap);
        }
    }

    /**
     * Stores the values in row order as value 0..n-1 after setting the count, casting each to the
     * type of the attribute definition.
     */
    private static void copyValuesNoPeriods(final Attributes attributes, final AttributeDef attributeDef, final List<Object> values) {
        attributes.setValueCount(attributeDef, values.size());
        final AttributeDef.Type type = attributeDef.getType();
        switch (type) {
            case TEXT:
                for (int i = 0, n = values.size(); i < n; i++) {
                    final String value = (String) values.get(i);
                    attributes.setText(attributeDef, i, value);
                }
                break;
            case NUMBER:
                for (int i = 0, n = values.size(); i < n; i++) {
                    final Double object = (Double) values.get(i);
                    // An empty number cell is stored as NaN.
                    final double value = object == null ? Double.NaN : object.doubleValue();
                    attributes.setNumber(attributeDef, i, value);
                }
                break;
            case BOOLEAN:
                for (int i = 0, n = values.size(); i < n; i++) {
                    final Boolean value = (Boolean) values.get(i);
                    attributes.setBoolean(attributeDef, i, value);
                }
                break;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Stores each period and its values under a period index that follows the order in which
     * periods first appeared in the file, kept by the LinkedHashMap.
     */
    private static void copyMultiplePeriods(final Attributes attributes, final AttributeDef attributeDef, final Map<Period, List<Object>> periodListMap) {
        // The period count must be set before periods and values are written by index.
        attributes.setPeriodCount(attributeDef, periodListMap.size());
        int periodIndex = 0;
        for (Map.Entry<Period, List<Object>> periodListEntry : periodListMap.entrySet()) {
            final Period period = periodListEntry.getKey();
            attributes.setPeriod(attributeDef, periodIndex, period);
            final List<Object> values = periodListEntry.getValue();
            // Each period has its own value count; for example two rows with the same period give
            // that period two values.
            attributes.setValueCount(attributeDef, periodIndex, values.size());
            final AttributeDef.Type type = attributeDef.getType();
            switch (type) {
                case TEXT:
                    for (int i = 0, n = values.size(); i < n; i++) {
                        final String value = (String) values.get(i);
                        attributes.setText(attributeDef, periodIndex, i, value);
                    }
                    break;
                case NUMBER:
                    for (int i = 0, n = values.size(); i < n; i++) {
                        final Double object = (Double) values.get(i);
                        // An empty number cell is stored as NaN, as in the flat case.
                        final double value = object == null ? Double.NaN : object.doubleValue();
                        attributes.setNumber(attributeDef, periodIndex, i, value);
                    }
                    break;
                case BOOLEAN:
                    for (int i = 0, n = values.size(); i < n; i++) {
                        final Boolean value = (Boolean) values.get(i);
                        attributes.setBoolean(attributeDef, periodIndex, i, value);
                    }
                    break;
                default:
                    throw new RuntimeException();
            }
            periodIndex++;
        }
    }

    /**
     * Creates the nested map and list on first use, so callers always get a list to append to.
     */
    private List<Object> getValues(final Location location, final AttributeDef attributeDef, final Period period) {
        final CompoundKey<Location, AttributeDef> key = new CompoundKey<Location, AttributeDef>(location, attributeDef);
        Map<Period, List<Object>> periodListMap = this.valuesMap.get(key);
        if (periodListMap == null) {
            // A LinkedHashMap keeps periods in first-seen order, which copyMultiplePeriods relies
            // on for its indexes.
            periodListMap = new LinkedHashMap<Period, List<Object>>();
            valuesMap.put(key, periodListMap);
        }
        List<Object> res = periodListMap.get(period);
        if (res == null) {
            res = new ArrayList<Object>();
            periodListMap.put(period, res);
        }
        return res;
    }

    /**
     * Builds the period of the current row from the optional start and end columns.
     */
    private Period readPeriod() throws IOException {
        // With no date-time columns configured, every row is valid at any time and no cell is
        // read.
        if (startDateTimeDbfFunction == DbaseTextFunction.NONE && endDateTimeDbfFunction == DbaseTextFunction.NONE) return Period.ANY_TIME;

        // An empty or missing start means open from the past and an empty end means open to the
        // future; for example an empty start with end E gives Period(Long.MIN_VALUE, E).
        final long startTime = getTime(startDateTimeDbfFunction, Long.MIN_VALUE);
        final long endTime = getTime(endDateTimeDbfFunction, Long.MAX_VALUE);

        // Both cells empty is the same as having no period columns.
        if (startTime == Long.MIN_VALUE && endTime == Long.MAX_VALUE) return Period.ANY_TIME;
        // An equal start and end is accepted; only an end before the start is rejected.
        if (startTime > endTime) {
            log.error("Config.Error: End time " + dateFormat.format(endTime) + " before start time " + dateFormat.format(startTime) + " for location set " + creatorLocationSetId + '\n' + dbaseFile + '\n' + locationSetFile);
            mapLayerFilesValidationError = true;
            return Period.NEVER;
        }

        return new Period(startTime, endTime);
    }

    /**
     * Returns the cell parsed with the configured date format, or defaultTime when the column is
     * not configured, the cell is empty or the text cannot be parsed.
     */
    private long getTime(final DbaseTextFunction dbfTextFunction, final long defaultTime) throws IOException {
        if (dbfTextFunction == DbaseTextFunction.NONE) return defaultTime;
        final String text = dbfTextFunction.readText();
        if (text == null) return defaultTime;
        try {
            return dateFormat.parseToMillis(text);
        } catch (ParseException e) {
            log.error("Config.Error: Can not parse date time " + text + " in dbf file at row " + (dBaseFileReader.getCurrentRow() + 1) + " for location set " + creatorLocationSetId + '\n' + dbaseFile + '\n' + locationSetFile);
            mapLayerFilesValidationError = true;
            return defaultTime;
        }
    }

    /**
     * Maps each configured relation to a shared LocationRelation, with the same indexes as the
     * configuration.
     */
    private LocationRelation[] createRelations() {
        // Relations cannot be used together with a start or end date-time column; in that case all
        // relations are dropped.
        if (castor.getRelationCount() > 0 && (castor.getStartDateTime() != null || castor.getEndDateTime() != null)) {
            log.error("Config.Error: Period not allowed in combination with related locations\n" + dbaseFile + '\n' + locationSetFile);
            return new LocationRelation[0];
        }
        // A duplicate can only exist with two or more relations, so no set is built for zero or
        // one.
        final Set<String> relationIds = castor.getRelationCount() <= 1 ? null : new HashSet<String>(castor.getRelationCount());
        final LocationRelation[] res = new LocationRelation[castor.getRelationCount()];
        for (int i = 0, n = castor.getRelationCount(); i < n; i++) {
            final LocationRelationComplexType relation = castor.getRelation(i);
            final boolean successful = relationIds == null || relationIds.add(relation.getId());
            if (!successful) {
                // The second and later entries with the same id are left null and are skipped when
                // rows are read.
                res[i] = null;
                mapLayerFilesValidationError = true;
                log.error("Config.Error:Relation " + relation.getId() + " in location set " + creatorLocationSetId + " is listed twice" + '\n'
                        + locationSetFile);
            } else {
                res[i] = LocationRelations.addIfAbsent(relation.getId());
            }
        }
        return res;
    }

    /**
     * Builds the attribute definitions with the same indexes as the configuration, leaving null
     * entries for rejected attributes.
     */
    private AttributeDef[] createAttributeDefs(final Set<String> locationSetAttributeIds) {
        final AttributeDef[] res = new AttributeDef[castor.getAttributeCount()];
        for (int i = 0, n = castor.getAttributeCount(); i < n; i++) {
            final AttributeComplexType attribute = castor.getAttribute(i);
            // The id set is shared by every attribute file of the location set, so an id used in
            // an earlier file also counts as a duplicate here.
            final boolean successful = locationSetAttributeIds.add(attribute.getId());
            if (!successful) {
                res[i] = null;
                mapLayerFilesValidationError = true;
                log.error("Config.Error:Attribute " + attribute.getId() + " in location set " + creatorLocationSetId + " is listed twice" + '\n'
                        + locationSetFile);
                continue;
            }
            final AttributeComplexTypeChoice choice = attribute.getAttributeComplexTypeChoice();
            final AttributeDef.Type type;
            // The type follows whichever column expression is set: text first, then number,
            // otherwise boolean.
            if (choice.getText() != null)
                type = AttributeDef.Type.TEXT;
            else if (choice.getNumber() != null)
                type = AttributeDef.Type.NUMBER;
            else {
                assert choice.getBoolean() != null;
                type = AttributeDef.Type.BOOLEAN;
            }
            try {
                // Returns the registered definition for this id, creating it if absent; the catch
                // handles an id already registered with another type.
                final AttributeDef attributeDef = AttributeDefs.addIfAbsent(attribute.getId(), type, attribute.getDescription(), attribute.getName());
                attributeDef.markAvailableForLocation();
                res[i] = attributeDef;
            } catch (Exception e) {
                res[i] = null;
                mapLayerFilesValidationError = true;
                log.error("Config.Error:Attribute " + attribute.getId() + " in location set " + creatorLocationSetId + " already defined in other location set or parameter as attribute of other type" + '\n'
                        + locationSetFile);
            }
        }
        return res;
    }

    /**
     * Must run after dBaseFileReader is created, because each function is bound to that reader.
     */
    private void initDbfFunctions() {
        locationIdDbfFunction = createTextFunction(castor.getId(), "id");
        startDateTimeDbfFunction = createTextFunction(castor.getStartDateTime(), "startDateTime");
        endDateTimeDbfFunction = createTextFunction(castor.getEndDateTime(), "endDateTime");
        // Relation functions are built for every configured relation, including ones rejected in
        // createRelations; those are not read.
        relatedLocationIdFunctions = new DbaseTextFunction[castor.getRelationCount()];
        for (int i = 0, n = castor.getRelationCount(); i < n; i++) {
            final LocationRelationComplexType relation = castor.getRelation(i);
            relatedLocationIdFunctions[i] = createTextFunction(relation.getRelatedLocationId(), "relation " + relation.getId());
        }
        attributeDbfTextFunctions = new DbaseTextFunction[castor.getAttributeCount()];
        attributeDbfNumberFunctions = new DbaseNumberFunction[castor.getAttributeCount()];
        attributeDbfBooleanFunctions = new DbaseBooleanFunction[castor.getAttributeCount()];
        // Functions are also built for rejected attributes, so column errors in them still raise
        // the flag.
        for (int i = 0, n = castor.getAttributeCount(); i < n; i++) {
            final AttributeComplexType attribute = castor.getAttribute(i);
            final AttributeComplexTypeChoice choice = attribute.getAttributeComplexTypeChoice();
            if (choice.getText() != null) {
                attributeDbfTextFunctions[i] = createTextFunction(choice.getText(), "attribute " + attribute.getId());
            } else if (choice.getNumber() != null) {
                attributeDbfNumberFunctions[i] = createNumberFunction(choice.getNumber(), "attribute " + attribute.getId());
            } else {
                assert choice.getBoolean() != null;
                attributeDbfBooleanFunctions[i] = createBooleanFunction(choice.getBoolean(), "attribute " + attribute.getId());
            }
        }
    }

    /**
     * A missing expression gives the shared NONE function, which readPeriod and getTime recognise
     * by identity.
     */
    private DbaseTextFunction createTextFunction(final String text, final String elementName) {
        final DbaseTextFunction dbaseTextFunction;
        if (text == null) {
            dbaseTextFunction = DbaseTextFunction.NONE;
        } else {
            // The format and its two arguments name the element and location set in messages about
            // this column.
            dbaseTextFunction = new DbaseTextFunction(text, dBaseFileReader, null, locationSetFile, "%1$s defined in location set %2$s",
                    elementName, creatorLocationSetId);
        }
        // A column that cannot be resolved in the table flags the error but still returns the
        // function.
        if (dbaseTextFunction.isError()) mapLayerFilesValidationError = true;
        return dbaseTextFunction;
    }

    /**
     * Same as createTextFunction, for a column read as a number.
     */
    private DbaseNumberFunction createNumberFunction(final String text, final String elementName) {
        final DbaseNumberFunction dbaseNumberFunction;
        if (text == null) {
            dbaseNumberFunction = DbaseNumberFunction.NONE;
        } else {
            dbaseNumberFunction = new DbaseNumberFunction(text, dBaseFileReader, locationSetFile, "%1$s defined in location set %2$s",
                    elementName, creatorLocationSetId);
        }
        if (dbaseNumberFunction.isError()) mapLayerFilesValidationError = true;
        return dbaseNumberFunction;
    }

    /**
     * Same as createTextFunction, for a column read as a boolean.
     */
    private DbaseBooleanFunction createBooleanFunction(final String text, final String elementName) {
        final DbaseBooleanFunction dbaseBooleanFunction;
        if (text == null) {
            dbaseBooleanFunction = DbaseBooleanFunction.NONE;
        } else {
            dbaseBooleanFunction = new DbaseBooleanFunction(text, dBaseFileReader, locationSetFile, "%1$s defined in location set %2$s",
                    elementName, creatorLocationSetId);
        }
        if (dbaseBooleanFunction.isError()) mapLayerFilesValidationError = true;
        return dbaseBooleanFunction;
    }

    /**
     * Valid after parse; true when any problem was logged and flagged while building or parsing
     * this file.
     */
    public boolean isMapLayerFilesValidationError() {
        return mapLayerFilesValidationError;
    }

    /**
     * Parses every attribute file of the location set in order, sharing the locations and the
     * attribute id set so duplicate attribute ids across files are caught. Returns false when any
     * file flagged an error, but the remaining files are still parsed; exceptions from
     * construction or reading propagate.
     */
    public static boolean parseAttributeFiles(final LocationSetShapeFileComplexType castor, final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles,
            final Map<String, Location> locations, ConfigFile locationSetFile, String creatorLocationSetId, Set<String> attributeIds) throws Exception {
        boolean res = true;
        for (int i = 0, n = castor.getAttributeFileCount(); i < n; i++) {
            final LocationAttributesDbfFileParser parser = new LocationAttributesDbfFileParser(
                    castor.getAttributeFile(i), mapLayerFiles, locationSetFile,
                    creatorLocationSetId, attributeIds);
            parser.parse(locations);
            if (parser.mapLayerFilesValidationError) res = false;
        }
        return res;
    }

    /**
     * True when at least one attribute file of the location set configures a relation column, and
     * false when there are none or no attribute files.
     */
    public static boolean hasAttributeFileLocationsRelations(final LocationSetShapeFileComplexType castor) {
        for (int i = 0, n = castor.getAttributeFileCount(); i < n; i++) {
            final AttributeFileComplexType attributeFile = castor.getAttributeFile(i);
            if (attributeFile.getRelationCount() > 0)
                return true;
        }
        return false;
    }
}

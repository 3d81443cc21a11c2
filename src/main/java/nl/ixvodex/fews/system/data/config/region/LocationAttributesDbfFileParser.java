/*
 * Reads per-location attribute values from a dBase table named by a location set's attribute file
 * settings, and stores them on the matching Location objects. The constructor resolves the dbf
 * file, charset and date format. It also registers every attribute id, which mutates the caller's
 * id set. parse then reads each row: it matches the id column to a location, works out an optional
 * validity period from start/end columns, and appends one value per attribute into a map keyed by
 * location and attribute. Only after all rows are read are the collected values copied onto the
 * LocationAttributes, either as a plain value list or split per period. Configuration problems do
 * not throw; they are logged and raise a flag that callers read through
 * isMapLayerFilesValidationError.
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
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.libx.geotools.DbaseFileReader;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;

public class LocationAttributesDbfFileParser {
    private static final Logger log = Logger.getLogger(LocationAttributesDbfFileParser.class);
    private final String creatorLocationSetId;
    private final ConfigFile locationSetFile;
    private final ConfigFile dbaseFile;
    private final AttributeFileComplexType castor;
    private final Charset charset;
    private final FastDateFormat dateFormat;
    private final LocationAttributeDef[] attributeDefs;

    /**
     * These column functions are created in readDbfFile from the header, so they stay null until
     * parse runs.
     */
    private Map<String, Integer> dbaseColumnIndexMap = null;
    private DbaseTextFunction locationIdDbfFunction = null;
    private DbaseTextFunction startDateTimeDbfFunction = null;
    private DbaseTextFunction endDateTimeDbfFunction = null;
    private DbaseTextFunction[] attributeDbfTextFunctions = null;
    private DbaseNumberFunction[] attributeDbfNumberFunctions = null;
    /**
     * Per (location, attribute), maps each period to the values gathered from every row with that
     * period, in row order.
     */
    private Map<CompoundKey<Location, LocationAttributeDef>, Map<Period, List<Object>>> valuesMap = null;
    /**
     * Set by any logged configuration problem, from the constructor through parse; it is never
     * reset.
     */
    private boolean mapLayerFilesValidationError = false;

    /**
     * Adds every attribute id of this file to locationSetAttributeIds, so the caller's set grows
     * and a later file that repeats an id gets a null definition. dbaseFile may resolve to null;
     * this is not an error here but is reported when parse is called.
     */
    public LocationAttributesDbfFileParser(AttributeFileComplexType castor, ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, ConfigFile locationSetFile, String creatorLocationSetId, Set<String> locationSetAttributeIds) throws Exception {
        if (castor == null)
            throw new IllegalArgumentException("castor == null");
        if (locationSetFile == null)
            throw new IllegalArgumentException("locationSetFile == null");
        if (creatorLocationSetId == null)
            throw new IllegalArgumentException("creatorLocationSetId == null");
        if (locationSetAttributeIds == null)
            throw new IllegalArgumentException("locationSetAttributeIds == null");
        this.castor = castor;
        this.locationSetFile = locationSetFile;
        this.creatorLocationSetId = creatorLocationSetId;
        this.charset = Charset.forName(castor.getCharset().toString());
        this.dbaseFile = CastorUtils.getMapResource(mapLayerFiles, FileUtils.getPathWithOtherExtension(castor.getDbfFile(), "dbf"), locationSetFile);
        // Without a configured offset, dates in the dbf are read as GMT.
        TimeZone timeZone = castor.getTimeZoneOffset() != null ? CastorUtils.createTimeZoneFromCastor(null, castor.getTimeZoneOffset()) : DateUtils.GMT;
        this.dateFormat = FastDateFormat.getInstance(castor.getDateTimePattern(), timeZone, Locale.US, null);
        this.attributeDefs = createAttributeDefs(locationSetAttributeIds);
    }

    public void parse(Map<String, Location> locations) throws IOException {
        // A missing dbf file is reported only once parse is called. The attributes are then left
        // untouched and the validation flag is set.
        if (dbaseFile == null) {
            log.error("Config.Error: Cannot find dbase file " + castor.getDbfFile() + " defined in location set "+creatorLocationSetId+'\n'+locationSetFile);
            mapLayerFilesValidationError = true;
            return;
        }
        // The map is rebuilt on every parse, so values from an earlier call are not carried over.
        valuesMap = new HashMap<CompoundKey<Location, LocationAttributeDef>, Map<Period,List<Object>>>();
        readDbfFile(locations);
        copyValuesToAttributes();
    }

    private void readDbfFile(Map<String, Location> locations) throws IOException {
        // Starts with every location and removes each one that a row matches; those left over at
        // the end have no row in the file.
        Set<Location> missingLocations = new HashSet<Location>(locations.values());
        ReadableByteChannel channel = Channels.newChannel(dbaseFile.createInputStream());
        try {
            DbaseFileReader reader = new DbaseFileReader(channel, false, charset);
            DbaseFileHeader header = reader.getHeader();
            dbaseColumnIndexMap = getAttributeIndices(header);
            // This must run after the column index map is built, because every column function
            // resolves its column names through that map.
            initDbfFunctions();

            try{
                // i counts every row, skipped ones included, so the 1-based row numbers in the log
                // messages match the file.
                for (int i = 0; reader.hasNext(); i++) {
                    DbaseFileReader.Row row = reader.readRow();
                    String locationId = locationIdDbfFunction.getText(row);
                    Location location = locations.get(locationId);
                    if (location == null) {
                        log.warn("Config.Warn: Location with id " + locationId + " not part of " + creatorLocationSetId+'\n'+locationSetFile+'\n'+dbaseFile+" at row "+(i+1));
                        mapLayerFilesValidationError = true;
                        continue;
                    }
                    // A location counts as present even if its row is later dropped for an invalid
                    // period.
                    missingLocations.remove(location);
                    Period period = getPeriod(row, i);
                    if (period == Period.NEVER) continue;
                    readRowAttributeValues(row, location, period);
                }
            }
            finally {
                // The reader is closed before the channel it wraps; both closes run even if
                // reading fails.
                reader.close();
            }
        }
        finally {
            channel.close();
        }
        for (Location location : missingLocations) {
            log.error("Config.Error:Location " + location.getId() + " in location set " + creatorLocationSetId + "  missing in dbase file \n" + dbaseFile+'\n'+ locationSetFile);
            mapLayerFilesValidationError = true;
        }
    }

    /**
     * Each row adds exactly one value per valid attribute. Two rows for the same location and
     * period therefore give each attribute a value count of two.
     */
    private void readRowAttributeValues(DbaseFileReader.Row row, Location location, Period period) {
        for (int i = 0; i < attributeDefs.length; i++) {
            // A null definition marks a duplicated or conflicting attribute id from
            // createAttributeDefs; that column is ignored.
            if (attributeDefs[i] == null) continue;
            List<Object> values = getValues(location, attributeDefs[i], period);
            // An attribute has either a text function or a number function, set by
            // initDbfFunctions from the same choice, so a null text slot means a number slot.
            DbaseTextFunction attributeDbfTextFunction = attributeDbfTextFunctions[i];
            if (attributeDbfTextFunction != null)
                values.add(attributeDbfTextFunction.getText(row));
            else {
                DbaseNumberFunction attributeDbfNumberFunction = attributeDbfNumberFunctions[i];
                values.add((float) attributeDbfNumberFunction.getNumber(row));
            }
        }
    }

    /**
     * Runs after every row is read, so each attribute's value count and period count are known
     * before they are set.
     */
    private void copyValuesToAttributes() {
        for (Map.Entry<CompoundKey<Location, LocationAttributeDef>, Map<Period, List<Object>>> entry : valuesMap.entrySet()) {
            CompoundKey<Location, LocationAttributeDef> key = entry.getKey();
            LocationAttributes attributes = key.getKey0().getAttributes();
            LocationAttributeDef attributeDef = key.getKey1();
            Map<Period, List<Object>> periodListMap = entry.getValue();
            // A map holding only ANY_TIME means no row for this location and attribute had a start
            // or end time, so the values are stored without periods.
            if (periodListMap.size() == 1 && periodListMap.containsKey(Period.ANY_TIME))
                copyValuesNoPeriods(attributes, attributeDef, periodListMap.values().iterator().next());
            else
                copyMultiplePeriods(attributes, attributeDef, periodListMap);
        }
    }

    private static void copyValuesNoPeriods(LocationAttributes attributes, LocationAttributeDef attributeDef, List<Object> values) {
        attributes.setValueCount(attributeDef, values.size());
        if (attributeDef.getType() == LocationAttributeDef.Type.TEXT)
            for (int i = 0, n = values.size(); i < n; i++) {
                String value = (String) values.get(i);
                attributes.setText(attributeDef, i, value);
            }
        else
            for (int i = 0, n = values.size(); i < n; i++) {
                Float object = (Float) values.get(i);
                // A null number is stored as NaN.
                float value = object == null ? Float.NaN : object;
                attributes.setNumber(attributeDef, i, value);
            }
    }

    /**
     * Periods are written in the map's iteration order. Because getValues uses a LinkedHashMap,
     * that is the order in which each period first appeared in the file; for rows with periods P1,
     * P2, P1 the indexes are P1=0 and P2=1.
     */
    private static void copyMultiplePeriods(LocationAttributes attributes, LocationAttributeDef attributeDef,
                                            Map<Period, List<Object>> periodListMap) {
        attributes.setPeriodCount(attributeDef, periodListMap.size());
        int periodIndex = 0;
        for (Map.Entry<Period, List<Object>> periodListEntry : periodListMap.entrySet()) {
            Period period = periodListEntry.getKey();
            attributes.setPeriod(attributeDef, periodIndex, period);
            List<Object> values = periodListEntry.getValue();
            attributes.setValueCount(attributeDef, periodIndex, values.size());
            if (attributeDef.getType() == LocationAttributeDef.Type.TEXT)
                for (int i = 0, n = values.size(); i < n; i++) {
                    String value = (String) values.get(i);
                    attributes.setText(attributeDef, periodIndex, i, value);
                }
            else
                for (int i = 0, n = values.size(); i < n; i++) {
                    Float object = (Float) values.get(i);
                    float value = object == null ? Float.NaN : object;
                    attributes.setNumber(attributeDef, periodIndex, i, value);
                }
            periodIndex++;
        }
    }

    /**
     * Creates the period map and value list lazily on first use, so the caller can always append
     * to the returned list.
     */
    private List<Object> getValues(Location location, LocationAttributeDef attributeDef, Period period) {
        CompoundKey<Location, LocationAttributeDef> key = new CompoundKey<Location, LocationAttributeDef>(location, attributeDef);
        Map<Period, List<Object>> periodListMap = valuesMap.get(key);
        if (periodListMap == null) {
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
     * Returns ANY_TIME when neither date column is configured, or when both are empty or
     * unparseable on this row. It returns NEVER, which the caller skips, when the start is after
     * the end.
     */
    private Period getPeriod(DbaseFileReader.Row row, int rowIndex) {
        if (startDateTimeDbfFunction == DbaseTextFunction.NONE && endDateTimeDbfFunction == DbaseTextFunction.NONE)
            return Period.ANY_TIME;
        // A missing start or end falls back to MIN_VALUE or MAX_VALUE, which gives an open-ended
        // period; a row with only an end time becomes Period(MIN_VALUE, end).
        long startTime = getTime(startDateTimeDbfFunction, Long.MIN_VALUE, row, rowIndex);
        long endTime = getTime(endDateTimeDbfFunction, Long.MAX_VALUE, row, rowIndex);
        if (startTime == Long.MIN_VALUE && endTime == Long.MAX_VALUE)
            return Period.ANY_TIME;
        // Equal start and end pass this check and yield a single-instant period.
        if (startTime > endTime) {
            log.error("Config.Error: End time " + dateFormat.format(endTime) + " before start time " + dateFormat.format(startTime) +
                    " for location set " + creatorLocationSetId+'\n'+dbaseFile+'\n'+locationSetFile);
            mapLayerFilesValidationError = true;
            return Period.NEVER;
        }
        return new Period(startTime, endTime);
    }

    private long getTime(DbaseTextFunction dbfTextFunction, long defaultTime, DbaseFileReader.Row row, int rowIndex) {
        if (dbfTextFunction == DbaseTextFunction.NONE) return defaultTime;
        String text = dbfTextFunction.getText(row);
        // A null cell counts as no bound, not as an error.
        if (text == null) return defaultTime;
        try {
            return dateFormat.parseToMillis(text);
        } catch (ParseException e) {
            log.error("Config.Error: Can not parse date time " + text + " in dbf file at row " + (rowIndex +1) +
                    " for location set " + creatorLocationSetId+'\n' + dbaseFile+'\n' + locationSetFile);
            mapLayerFilesValidationError = true;
            // An unparseable date is logged, and the row is then treated as having no bound on
            // that side rather than being dropped.
            return defaultTime;
        }
    }

    /**
     * Maps dbf field names to their column positions; if two fields share a name, the later
     * position is kept.
     */
    private static Map<String, Integer> getAttributeIndices(DbaseFileHeader dbfHeader) {
        Map<String, Integer> res = new HashMap<String, Integer>();
        for (int i = 0, n = dbfHeader.getNumFields(); i < n; i++)
            res.put(dbfHeader.getFieldName(i), i);
        return res;
    }

    /**
     * Builds one definition slot per attribute, in file order, so index i lines up with the
     * function arrays built in initDbfFunctions. A slot is null when the id repeats or clashes
     * with an existing definition.
     */
    private LocationAttributeDef[] createAttributeDefs(Set<String> locationSetAttributeIds) {
        LocationAttributeDef[] res = new LocationAttributeDef[castor.getAttributeCount()];
        for (int i = 0, n = castor.getAttributeCount(); i < n; i++) {
            AttributeComplexType attribute = castor.getAttribute(i);
            // Set.add returns false for an id already present, which covers repeats inside this
            // file and ids registered by earlier callers sharing the set.
            boolean successful = locationSetAttributeIds.add(attribute.getId());
            if(!successful){
                res[i] = null;
                mapLayerFilesValidationError = true;
                log.error("Config.Error:Attribute " + attribute.getId() + " in location set " +creatorLocationSetId+" is listed twice"+'\n'+locationSetFile);
            }
            else{
                AttributeComplexTypeChoice choice = attribute.getAttributeComplexTypeChoice();
                // A text column makes the attribute TEXT; anything else makes it NUMBER.
                LocationAttributeDef.Type type = (choice.getText() != null) ? LocationAttributeDef.Type.TEXT : LocationAttributeDef.Type.NUMBER;
                try {
                    // addIfAbsent is expected to throw when the same id is already registered with
                    // the other type; that case is logged and the slot is left null.
                    res[i] = LocationAttributeDefs.addIfAbsent(attribute.getId(), type);
                }
                catch (Exception e){
                    res[i] = null;
                    mapLayerFilesValidationError = true;
                    log.error("Config.Error:Attribute " + attribute.getId() + " in location set " +creatorLocationSetId+" already defined in other location set as attribute of other type"+'\n'+locationSetFile);
                }
            }
        }
        return res;
    }

    /**
     * Unset id, start or end columns become NONE functions. getPeriod relies on NONE to tell
     * whether dates are used at all.
     */
    private void initDbfFunctions() {
        locationIdDbfFunction = createTextFunction(castor.getId(), "id");
        startDateTimeDbfFunction = createTextFunction(castor.getStartDateTime(), "startDateTime");
        endDateTimeDbfFunction = createTextFunction(castor.getEndDateTime(), "endDateTime");
        attributeDbfTextFunctions = new DbaseTextFunction[castor.getAttributeCount()];
        attributeDbfNumberFunctions = new DbaseNumberFunction[castor.getAttributeCount()];
        for (int i = 0, n = castor.getAttributeCount(); i < n; i++) {
            AttributeComplexType attribute = castor.getAttribute(i);
            AttributeComplexTypeChoice choice = attribute.getAttributeComplexTypeChoice();
            if (choice.getText() != null)
                attributeDbfTextFunctions[i] = createTextFunction(choice.getText(), "attribute " +attribute.getId());
            else
                attributeDbfNumberFunctions[i] = createNumberFunction(choice.getNumber(), "attribute " +attribute.getId());
        }
    }

    private DbaseTextFunction createTextFunction(String text, String elementName) {
        DbaseTextFunction dbaseTextFunction;
        if (text == null)
            dbaseTextFunction = DbaseTextFunction.NONE;
        else
            dbaseTextFunction = new DbaseTextFunction(text, dbaseColumnIndexMap, null, dbaseFile, locationSetFile,
                                                      "%1$s defined in location set %2$s", elementName, creatorLocationSetId);
        // Errors found while the function resolves its columns only raise the flag here; the
        // reading continues.
        if (dbaseTextFunction.isError()) mapLayerFilesValidationError = true;
        return dbaseTextFunction;
    }

    private DbaseNumberFunction createNumberFunction(String text, String elementName) {
        DbaseNumberFunction dbaseNumberFunction;
        if (text == null)
            dbaseNumberFunction = DbaseNumberFunction.NONE;
        else
            dbaseNumberFunction = new DbaseNumberFunction(text, dbaseColumnIndexMap, dbaseFile, locationSetFile,
                                                          "%1$s defined in location set %2$s", elementName, creatorLocationSetId);
        if (dbaseNumberFunction.isError()) mapLayerFilesValidationError = true;
        return dbaseNumberFunction;
    }

    /**
     * Only meaningful after parse, since most checks run while the file is read.
     */
    public boolean isMapLayerFilesValidationError() {
        return mapLayerFilesValidationError;
    }
}

/*
 * Reads attribute rows from a dBase-style table (a CSV, DBF or DBZ map layer file, or a database
 * table read through a DBZ backup file) and attaches time-bounded attributes, related locations
 * and optional line or polygon shapes to the locations of one location set. The public static
 * entry points work out the time zone, date format and files for each configured attribute
 * resource. For each resource they build one parser instance and call parse. parse clears period
 * marks, reads any shapes and walks the rows in parseTable. It then reports locations that got no
 * row and gaps in their periods. Problems are logged and collected in a validation flag, which the
 * entry points return as false rather than stopping at the first bad row.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * One instance serves a single attribute resource; the fields set in the constructor stay fixed,
 * while the reader and column functions are filled in once parse supplies the reader.
 */
public final class LocationAttributesResourceParser {
   private static final Logger log = LogManager.getLogger();

   /**
    * Used in log messages and passed on when the attribute definitions are created.
    */
   private final String creatorLocationSetId;
   private final ConfigFile locationSetFile;
   private final ConfigFile csvFile;
   /**
    * Expression that yields each row's location id; initDbfFunctions turns it into
    * locationIdDbfFunction.
    */
   private final String castorId;
   /**
    * Configured content of the resource: start and end date-time expressions, relations, attribute
    * columns and the continuity check flag.
    */
   private final AttributesTableSequence castor;

   private final FastDateFormat dateFormat;

   /**
    * Built in the same order as castor.getRelation(), as is relatedLocationIdFunctions, so entry i
    * of one belongs to entry i of the other.
    */
   private final LocationRelation[] relations;
   /**
    * Index i here matches index i of each of the four attribute function arrays.
    */
   private final AttributeDef[] attributeDefs;

   private final LocationRelations locationRelations;

   /**
    * Null until parse stores the reader, which must happen before initDbfFunctions because every
    * column function is bound to it.
    */
   private DBaseFileReader dBaseFileReader = null;

   /**
    * The functions below stay null until initDbfFunctions runs; a missing expression becomes
    * DbaseTextFunction.NONE rather than null.
    */
   private DbaseTextFunction locationIdDbfFunction = null;
   private DbaseTextFunction startDateTimeDbfFunction = null;
   private DbaseTextFunction endDateTimeDbfFunction = null;
   private DbaseTextFunction[] relatedLocationIdFunctions = null;
   private DbaseTextFunction[] attributeDbfTextFunctions = null;
   private DbaseNumberFunction[] attributeDbfNumberFunctions = null;
   private DbaseBooleanFunction[] attributeDbfBooleanFunctions = null;
   private DbaseDateTimeFunction[] attributeDbfDateTimeFunctions = null;

   /**
    * Keyed by location and period, created on the first row that repeats a period already seen for
    * that location.
    */
   private ObjectCounter<CompoundKey<Location,Period>> valueIndices = null;

   /**
    * Only ever set to true, by any logged configuration error or warning; the static entry points
    * return its negation.
    */
   private boolean mapLayerFilesValidationError = false;

   private LocationAttributesResourceParser(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final String castorId, final AttributesTableSequence castor,
         final ConfigFile locationSetFile, final ConfigFile csvFile, final String creatorLocationSetId, final Set<String> backupAttributes, final FastDateFormat dateFormat)
   {
      // dateFormat and locationRelations are not checked here.
      Arguments.require.notNull(castorId).notNull(castor).notNull(locationSetFile).notNull(csvFile).notNull(creatorLocationSetId).notNull(backupAttributes);
      this.castorId = castorId;
      this.castor = castor;
      this.locationSetFile = locationSetFile;
      this.csvFile = csvFile;
      this.creatorLocationSetId = creatorLocationSetId;
      this.dateFormat = dateFormat;
      this.locationRelations = locationRelations;
      // createRelations reads castor, creatorLocationSetId and locationSetFile, so it has to run
      // after those fields are assigned.
      this.relations = createRelations(locationRelations);

      this.attributeDefs = AttributeUtils.createAttributeDefs(1, attributeDefs, castor.getAttributesSequence(), backupAttributes,
            locationSetFile, "location set %1$s", creatorLocationSetId);
   }

   /**
    * Marks every matched location in a bit set while parseTable reads the rows. It then walks the
    * subset to collect locations without a row and to log period gaps when the resource asks for a
    * continuity check.
    */
   private void parse(final DBaseFileReader dBaseFileReader, final ShapeFileReader shapeFileReader, final EntrySet<Location> allLocations, final List<Location> allLocationsSubset, final TabularConfigFileInfos tabularConfigFileInfos, ConfigFile attributeFile) throws IOException {
      this.dBaseFileReader = dBaseFileReader;
      for (int i = 0, size = allLocationsSubset.size(); i < size; i++) {
         // Period marks are cleared first so the periods collected from this table's rows start
         // empty, and they are cleared again after the gap check below.
         allLocationsSubset.get(i).clearPeriodMarks();
      }

      GeoMultiPoints geoMultiPoints = shapeFileReader == null ? null : shapeFileReader.readAll();
      ShapeType shapeType = shapeFileReader == null ? null : shapeFileReader.getType().getShapeType();
      // Point and other shape types are rejected. The rows are still read, but no geometry is
      // applied.
      if (shapeType != null && shapeType != ShapeType.LINE && shapeType != ShapeType.POLYGON) {
         log.error("Config.Error: Only line and polygon shape files are supported in this context\n" + shapeFileReader);
         mapLayerFilesValidationError = true;
         geoMultiPoints = null;
      }

      // The subset is taken to be the last entries of allLocations, so subtracting this offset
      // turns a location index into a bit position. Example: 120 locations with a subset of 20
      // gives offset 100, and index 105 maps to bit 5.
      final int locationsOffset = allLocations.size() - allLocationsSubset.size();
      final long[] matchedLocations = BinaryUtils.createBitSet(allLocationsSubset.size(), null);
      parseTable(allLocations, locationsOffset, geoMultiPoints, shapeType, matchedLocations, tabularConfigFileInfos, attributeFile);
      List<Location> locationsWithoutMatch = null;
      for (int i = 0, size = allLocationsSubset.size(); i < size; i++) {
         final Location location = allLocationsSubset.get(i);
         // A location counts as matched when some row named it, even if that row's period was
         // later rejected.
         if (!BinaryUtils.isBitSet(matchedLocations, location.getIndex() - locationsOffset)) {
            if (locationsWithoutMatch == null) {
               locationsWithoutMatch = new ArrayList<Location>();
            }
            locationsWithoutMatch.add(location);
         }
         Period[] gaps = location.getGaps();
         // Gaps are reported only when the resource enables the continuity check.
         if (gaps.length > 0 && castor.getCheckForContinuousPeriod()) {
            logGapsAndOverlap(dBaseFileReader, location, gaps);
         }
         location.clearPeriodMarks();
      }
      if (locationsWithoutMatch != null) logMissingLocations(locationsWithoutMatch);
   }

   /**
    * Lists every gap period in one error message, together with the reader's file name and a hint
    * on how to switch the check off.
    */
   private static void logGapsAndOverlap(DBaseFileReader dBaseFileReader, Location location, Period[] gaps) {
      StringBuilder sb = new StringBuilder(10);
      sb.append("\nWhen this is on purpose, this check can be turned off with the option <checkForContinuousPeriod> below the reference to the file specified above.");
      sb.append("\nperiods with gaps or overlap: ");
      for (Period gap : gaps) {
         sb.append(gap);
         sb.append("; ");
      }
      log.error("Config.Error: The start and end times for attributes of " + location.getId() + " don't result in a continuous period\n" + dBaseFileReader.getVirtualFileName() + sb);
   }

   /**
    * Reads one row at a time. It resolves the location and its period and rejects start or end
    * times that conflict with earlier rows. Then it applies the shape, related locations and
    * attribute values, and registers the file with the tabular infos.
    */
   private void parseTable(final EntrySet<Location> allLocations, final int allLocationOffset, GeoMultiPoints geoMultiPoints, final ShapeType shapeType, final long[] matchedLocations,
                           TabularConfigFileInfos infos, ConfigFile configFile) throws IOException {
      // Shapes are matched to rows by position, so a count mismatch makes the whole shape file
      // unusable; it is dropped and only the table is read.
      if (geoMultiPoints != null && dBaseFileReader.getRows() != geoMultiPoints.size()) {
         log.error("Config.Error: Number of shapes (" + geoMultiPoints.size() + ") should be the same as the number of rows (" + dBaseFileReader.getRows() + ") in \n" + FileUtils.getNameWithoutExt(
               dBaseFileReader.getVirtualFileName()) + ".shp");
         mapLayerFilesValidationError = true;
         // ignore shape file
         geoMultiPoints = null;
      }

      // Must come after dBaseFileReader is assigned, because the column functions are created
      // against it.
      initDbfFunctions();

      ConfigFile headerFile = null;
      // Advanced for every row, including skipped ones, so shape i stays aligned with row i.
      int iShape = 0;
      while (dBaseFileReader.next()) {
         // figure out the location
         final String locationId = locationIdDbfFunction.readText();
         String locationFunctionString = locationIdDbfFunction.toString();
         // For a simple expression, the first and last characters of the expression text are
         // dropped for display. For any other expression the full text is shown.
         String displayLocationId = DbaseTextFunction.isSimpleExpression(locationFunctionString, null) ? locationFunctionString.substring(1, locationFunctionString.length() - 1) : locationFunctionString;
         // get location : skip when not yet supported.
         final Location location = allLocations.get(locationId);
         // shapes correspond to rows one to one
         final GeoMultiPoint geoMultiPoint = geoMultiPoints == null ? null : geoMultiPoints.get(iShape);
         iShape++;
         // An index below the offset means the id belongs to a location of an earlier location
         // set.
         if (location == null || location.getIndex() < allLocationOffset) {

            // location not found or belongs to another location set
            if (headerFile == null) {
               // Found once, only for the warning text. The loop has no break, so it keeps the
               // config file of the last location in this set.
               for (Location l : allLocations)
                  if (l.getIndex() >= allLocationOffset) {
                     headerFile = l.getConfigFile();
                  }
            }

            log.warn("Config.Warn: Location with id " + locationId + " not part of " + creatorLocationSetId + "\n" + locationSetFile + "\n" + headerFile + "\n" + dBaseFileReader);
            mapLayerFilesValidationError = true;
         } else {
            BinaryUtils.setBit(matchedLocations, location.getIndex() - allLocationOffset);
            // figure out start and end time
            final Period timePeriod = readPeriod(location);
            // A rejected or out-of-visibility period skips the shape, relations and attributes of
            // this row.
            if (timePeriod == Period.NEVER) continue;
            boolean startTimeDefined = location.hasStartTime(timePeriod.getStartTime());
            boolean endTimeDefined = location.hasEndTime(timePeriod.getEndTime());

            // Start already seen but this end not seen means the same start with a different end.
            // End seen without its start means the same end with a different start. Both seen is a
            // repeat of the same period, which is allowed and gets a higher value index.
            if (timePeriod.hasEnd() && startTimeDefined && !endTimeDefined) {
               log.error("Config.Error: Start time " + DateUtils.toString(timePeriod.getStartTime()) + " is listed twice for different end time and same location " + locationId + '\n' + dBaseFileReader);
               mapLayerFilesValidationError = true;
               continue;
            } else if (endTimeDefined && !startTimeDefined) {
               log.error("Config.Error: End time " + DateUtils.toString(timePeriod.getEndTime()) + " is listed twice for different start time and same location " + locationId + '\n' + dBaseFileReader);
               mapLayerFilesValidationError = true;
               continue;
            }

            // store period for checking gaps later in parse method
            if (!startTimeDefined) location.addPeriod(timePeriod);
            assert location.hasStartTime(timePeriod.getStartTime());
            if (geoMultiPoint != null) {
               applyShape(location, timePeriod, geoMultiPoint, shapeType);
            }
            readRowRelatedLocations(location, timePeriod);
            // 0 for the first row of a period. A repeated period gets the counter's value for that
            // location and period, which keeps the value sets of the rows apart.
            final int valueIndex = getValueIndex(location, timePeriod, startTimeDefined);
            AttributeUtils.parseAttributes(location, timePeriod, valueIndex,
                  attributeDefs, attributeDbfTextFunctions, attributeDbfNumberFunctions, attributeDbfBooleanFunctions, attributeDbfDateTimeFunctions, csvFile);
            // Rebuilt for every matched row from the same attribute definitions, so each entry
            // passed to infos has the same columns.
            Map<String,AttributeDef> knownColumns = new HashMap<String,AttributeDef>();
            for (AttributeDef attributeDef : attributeDefs) { knownColumns.put(attributeDef.getId(),attributeDef); }
            infos.add(configFile, new TabularConfigFileInfo(knownColumns), displayLocationId);
         }
      }
   }

   /**
    * Only at debug level, listing at most 10 ids. Example: 25 missing locations log the count 25
    * with the first 10 ids.
    */
   private void logMissingLocations(final List<Location> locations) {
      if (locations.isEmpty()) return;
      if (!log.isDebugEnabled()) return;
      final Location[] locationArray = Location.clasz.newArrayFrom(locations);
      final Location[] logLocationArray = Location.clasz.resizeArray(locationArray, Math.min(10, locationArray.length));
      log.debug(locations.size() + " locations " + TextUtils.join(logLocationArray, ", ") + " in location set " + creatorLocationSetId + " are not present in location attributes table \n" +
            dBaseFileReader + '\n' + locationSetFile);
   }

   /**
    * The geometry is built around the location's first point at the period start. Other shape
    * types are ignored here, having already been filtered out in parse.
    */
   private static void applyShape(final Location location, final Period timePeriod, final GeoMultiPoint geoMultiPoint, final ShapeType shapeType) {
      if (shapeType == ShapeType.POLYGON) {
         location.initPolygonGeometry(timePeriod, new PolygonGeometry(geoMultiPoint, location.getGeoPoint(timePeriod.getStartTime()).getPoint(0)));
      } else if (shapeType == ShapeType.LINE) {
         location.initLineGeometry(timePeriod, new LineGeometry(geoMultiPoint, location.getGeoPoint(timePeriod.getStartTime()).getPoint(0)));
      }
   }

   /**
    * Reads each relation's related location id from its own column and interns it. Relations with
    * a null entry are skipped.
    */
   private void readRowRelatedLocations(final Location location, final Period timePeriod) throws IOException {
      if (relations.length == 0) return;
      for (int i = 0; i < relations.length; i++) {
         final LocationRelation relation = relations[i];
         if (relation != null) {
            final String relatedLocationId = TextUtils.intern(relatedLocationIdFunctions[i].readText());
            location.initRelatedLocation(timePeriod, locationRelations, relation, relatedLocationId, csvFile);
         }
      }
   }

   /**
    * Returns 0 when the period is new for this location. Otherwise it increments and returns the
    * count for the location and period pair.
    */
   private int getValueIndex(final Location location, final Period timePeriod, final boolean locationTimeSet) {
      if (!locationTimeSet) return 0;
      if (valueIndices == null) {
         valueIndices = new ObjectCounter<CompoundKey<Location, Period>>(10);
      }
      return valueIndices.increment(new CompoundKey<Location, Period>(location, timePeriod));
   }

   /**
    * Reads the row's start and end time, using the visibility period when a column is absent. The
    * end column is treated as exclusive and turned into an inclusive end, and the result is
    * clipped to the location's visibility period. Period.NEVER means the row must be skipped.
    */
   private Period readPeriod(final Location location) throws IOException {
      if (startDateTimeDbfFunction == DbaseTextFunction.NONE && endDateTimeDbfFunction == DbaseTextFunction.NONE)
         return location.getVisibilityPeriod();
      final Period visibilityPeriod = location.getVisibilityPeriod();
      long startTime = getTime(startDateTimeDbfFunction, visibilityPeriod.getStartTime());
      // The default end gets +1 so that, after the later decrement, it equals the inclusive
      // visibility end again. Example: visibility end 1000 gives default 1001, which becomes 1000.
      // MAX_VALUE is kept as is because adding 1 would overflow.
      long endTime = getTime(endDateTimeDbfFunction, visibilityPeriod.getEndTime() == Long.MAX_VALUE ? Long.MAX_VALUE : visibilityPeriod.getEndTime() + 1); // +1 for excluding-end
      // An unbounded period returns at once and is not clipped to the visibility period.
      if (startTime == Long.MIN_VALUE && endTime == Long.MAX_VALUE) {
         return Period.ANY_TIME;
      } else if (startTime > endTime) {
         log.error("Config.Error: End time " + dateFormat.format(endTime) + " before start time " + dateFormat.format(startTime) + " for location set " + creatorLocationSetId + '\n' + dBaseFileReader + '\n' + locationSetFile);
         mapLayerFilesValidationError = true;
         return Period.NEVER;
      } else if (startTime == endTime) {
         log.error("Config.Error: End time " + dateFormat.format(endTime) + " equals start time (end time is excluding) " + dateFormat.format(startTime) + " for location set " + creatorLocationSetId + '\n' + dBaseFileReader + '\n' + locationSetFile);
         mapLayerFilesValidationError = true;
         return Period.NEVER;
      } else if (endTime != Long.MAX_VALUE)
         endTime--; // convert -excluding- to -including-

      // limit to location's visibility time
      if (!location.getVisibilityPeriod().isAnyTimeCommon(startTime, endTime)) {
         log.debug("Config.Debug. Period " + Period.create(startTime, endTime) + " outside visibility period " + location.getVisibilityPeriod() + '\n' + dBaseFileReader + '\n' +
               location.getConfigFile() + '\n' + locationSetFile);
         return Period.NEVER;
      } else if (startTime < location.getVisibilityPeriod().getStartTime()) {
         log.debug("Config.Debug. Start time " + DateUtils.toString(startTime) + " before locations visibility period " + location.getVisibilityPeriod() + '\n' + dBaseFileReader + '\n' +
               location.getConfigFile() + '\n' + locationSetFile);
         startTime = visibilityPeriod.getStartTime();
      }
      if (endTime > location.getVisibilityPeriod().getEndTime()) {
         log.debug("Config.Debug. End time " + DateUtils.toString(endTime) + " after locations visibility period " + location.getVisibilityPeriod() + '\n' + dBaseFileReader + '\n' +
               location.getConfigFile() + '\n' + locationSetFile);
         endTime = visibilityPeriod.getEndTime();
      }

      return Period.create(startTime, endTime);
   }

   /**
    * Column absent, null text or unparsable text all fall back to defaultTime. A parse failure is
    * also logged and flagged. Timestamp expressions are read directly instead of through
    * dateFormat.
    */
   private long getTime(final DbaseTextFunction dbfFunction, final long defaultTime) throws IOException {
      if (dbfFunction == DbaseTextFunction.NONE) return defaultTime;
      if (dbfFunction.isTimeStampExpression()) return dbfFunction.readTimeStamp(defaultTime);
      final String startString = dbfFunction.readText();
      if (startString == null) return defaultTime;
      try {
         return dateFormat.parseToMillis(startString);
      } catch (ParseException e) {
         log.error("Config.Error: Can not parse date time " + startString + " using pattern " + dateFormat.toPattern() + " for " + dbfFunction.getExpression() + " for location set " +
               creatorLocationSetId + '\n' + dBaseFileReader + '\n' + locationSetFile);
         mapLayerFilesValidationError = true;
         return defaultTime;
      }
   }

   /**
    * Registers each configured relation id in locationRelations. When there is more than one
    * relation, duplicate ids are detected through a local id set. A DuplicateException is logged,
    * flagged and mapped to LocationRelation.NONE, so the array length still matches the relation
    * list.
    */
   private LocationRelation[] createRelations(final LocationRelations locationRelations) {
      final HashSet<String> ids = castor.getRelationCount() <= 1 ? null : new HashSet<String>(castor.getRelationCount());
      return LocationRelation.clasz.newArrayFromMapped(castor.getRelation(), r -> {
         final LocationRelationComplexType locationRelationComplexType = (LocationRelationComplexType) r;
         try {
            if (ids != null) CollectionUtils.extend(ids, locationRelationComplexType.getId());
            return locationRelations.addIfAbsent(locationRelationComplexType.getId());
         } catch (DuplicateException e) {
            log.error("Config.Error:Relation " + locationRelationComplexType.getId() + " in location set " + creatorLocationSetId + " is listed twice\n" + locationSetFile);
            mapLayerFilesValidationError = true;
            return LocationRelation.NONE;
         }
      });
   }

   /**
    * Creates the row readers for location id, start and end time, each relation and each
    * attribute. The four attribute arrays are sized to attributeDefs and then filled by
    * AttributeUtils.createDbfFunctions.
    */
   private void initDbfFunctions() {
      locationIdDbfFunction = createTextFunction(castorId, "id");
      startDateTimeDbfFunction = createTextFunction(castor.getStartDateTime(), "startDateTime");
      endDateTimeDbfFunction = createTextFunction(castor.getEndDateTime(), "endDateTime");
      // Same order as createRelations, so relatedLocationIdFunctions[i] belongs to relations[i].
      relatedLocationIdFunctions = DbaseTextFunction.clasz.newArrayFromMapped(castor.getRelation(), r -> {
         final LocationRelationComplexType locationRelationComplexType = (LocationRelationComplexType) r;
         return createTextFunction(locationRelationComplexType.getRelatedLocationId(), "relation " + locationRelationComplexType.getId());
      });

      attributeDbfTextFunctions = DbaseTextFunction.clasz.newArray(attributeDefs.length);
      attributeDbfNumberFunctions = DbaseNumberFunction.clasz.newArray(attributeDefs.length);
      attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.newArray(attributeDefs.length);
      attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.newArray(attributeDefs.length);
      AttributeUtils.createDbfFunctions(dBaseFileReader, castor.getAttributesSequence(),
            attributeDefs, attributeDbfTextFunctions, attributeDbfNumberFunctions, attributeDbfBooleanFunctions, attributeDbfDateTimeFunctions, locationSetFile, dateFormat,
            "attribute %1$s defined for separate attributes resource in location set %2$s", creatorLocationSetId);
   }

   /**
    * A null expression gives DbaseTextFunction.NONE without an error. A function that reports an
    * error raises the validation flag but is still returned.
    */
   private DbaseTextFunction createTextFunction(final String expression, final String locationRelatedLoggingIdentifier) {
      final DbaseTextFunction dbfFunction = expression == null ? DbaseTextFunction.NONE :
            new DbaseTextFunction(expression, dBaseFileReader, null, locationSetFile, "%1$s defined for separate attributes resource in location set %2$s",
                  new Object[] { locationRelatedLoggingIdentifier, creatorLocationSetId });
      if (dbfFunction.isError()) {
         mapLayerFilesValidationError = true;
      }
      return dbfFunction;
   }

   /**
    * Uses &= so every attribute file is parsed even after one fails. The result is true only when
    * all succeeded, and also when there are none.
    */
   public static boolean parseAttributeFiles(AttributeDefs attributeDefs, LocationRelations locationRelations, LocationSetShapeFileComplexType locationSetShapeFileComplexType,
         ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, EntrySet<Location> allLocations, List<Location> locations,
         ConfigFile locationSetFile, String logLocationSetId, Set<String> backupAttributes, TimeZone baseTimeZone, FastDateFormat baseDateTimeFormat,
         TabularConfigFileInfos tabularConfigFileInfos) {
      boolean validationOk = true;
      for (int i = 0, size = locationSetShapeFileComplexType.getAttributeFileCount(); i < size; i++) {
         final AttributeFileComplexType attributeFileComplexType = locationSetShapeFileComplexType.getAttributeFile(i);
         validationOk &= parseAttributeFile(attributeDefs, locationRelations, attributeFileComplexType, mapLayerFiles,
               allLocations, locations, locationSetFile, logLocationSetId, backupAttributes, baseTimeZone, baseDateTimeFormat, tabularConfigFileInfos);
      }
      return validationOk;
   }

   /**
    * Same loop as the shape file variant, over the attribute files of a CSV location set.
    */
   public static boolean parseAttributeFiles(AttributeDefs attributeDefs, LocationRelations locationRelations, LocationSetCsvFileComplexType locationSetCsvFileComplexType, ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, EntrySet<Location> allLocations, List<Location> locations, ConfigFile locationSetFile, String logLocationSetId, Set<String> backupAttributes, TimeZone baseTimeZone, FastDateFormat baseDateTimeFormat, TabularConfigFileInfos tabularConfigFileInfos) {
      boolean validationOk = true;
      for (int i = 0, size = locationSetCsvFileComplexType.getAttributeFileCount(); i < size; i++) {
         final AttributeFileComplexType attributeFileComplexType = locationSetCsvFileComplexType.getAttributeFile(i);
         validationOk &= parseAttributeFile(attributeDefs, locationRelations, attributeFileComplexType, mapLayerFiles, allLocations, locations, locationSetFile, logLocationSetId, backupAttributes, baseTimeZone, baseDateTimeFormat, tabularConfigFileInfos);
      }
      return validationOk;
   }

   /**
    * locationSetIndex grows per table so each table gets its own backup file name. Example: set A
    * with index 3 and tables t1 and t2 gives A.3.t1.dbz and A.4.t2.dbz.
    */
   public static boolean parseAttributeTables(AttributeDefs attributeDefs, LocationRelations locationRelations, LocationSetDatabaseTableComplexType databaseTableComplexType, EntrySet<Location> allLocations, List<Location> locations, ConfigFile locationSetFile, String logLocationSetId, int locationSetIndex, Set<String> backupAttributes, TimeZone baseTimeZone, FastDateFormat baseDateTimeFormat, File backupDir, ExtendedDataSource dataSource, TabularConfigFileInfos tabularConfigFileInfos) {
      boolean validationOk = true;
      for (int i = 0, size = databaseTableComplexType.getAttributesTableCount(); i < size; i++) {
         final AttributesTableComplexType attributesTableComplexType = databaseTableComplexType.getAttributesTable(i);
         validationOk &= parseAttributeTable(attributeDefs, locationRelations, attributesTableComplexType, allLocations, locations, locationSetFile, logLocationSetId, locationSetIndex++, backupAttributes, baseTimeZone, baseDateTimeFormat, backupDir, dataSource, tabularConfigFileInfos);
      }
      return validationOk;
   }

   /**
    * An own date-time pattern is compiled with the resource's time zone and the US locale, or else
    * the base format is used. A bad pattern or a missing table file returns false before any
    * reading. Both readers are closed by the try-with-resources block, and any exception while
    * parsing is logged with the file names and returns false.
    */
   private static boolean parseAttributeFile(AttributeDefs attributeDefs, LocationRelations locationRelations, final AttributeFileComplexType attributeFileComplexType,
                                             ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, EntrySet<Location> allLocations, List<Location> locations,
                                             ConfigFile locationSetFile, String logLocationSetId, Set<String> backupAttributes,
                                             TimeZone baseTimeZone, FastDateFormat baseDateTimeFormat,
                                             TabularConfigFileInfos tabularConfigFileInfos) {
      TimeZone timeZone = getTimeZone(attributeFileComplexType, locationSetFile, baseTimeZone);
      FastDateFormat dateTimeFormat;
      try {
         dateTimeFormat = attributeFileComplexType.getDateTimePattern() == null ? baseDateTimeFormat : FastDateFormat.getInstance(attributeFileComplexType.getDateTimePattern(), timeZone,Locale.US, null);
      } catch (Exception e) {
         log.error("Invalid date format " + attributeFileComplexType.getDateTimePattern() + '\n' + locationSetFile);
         return false;
      }
      final ConfigFile csvFile = getCsvOrDbfFile(attributeFileComplexType.getAttributeFileComplexTypeChoice(), mapLayerFiles, locationSetFile);
      if (csvFile == null) return false;

      // The shape reader may be null when no shape file is configured, which try-with-resources
      // accepts.
      try (final DBaseFileReader dBaseFileReader = csvFile.createDBaseFileReader(Charset.forName(attributeFileComplexType.getCharset().toString()), timeZone);
           ShapeFileReader shapeFileReader = getShapeFileReader(attributeFileComplexType, mapLayerFiles, locationSetFile)) {
         LocationAttributesResourceParser locationAttributesResourceParser = new LocationAttributesResourceParser(attributeDefs, locationRelations,
               attributeFileComplexType.getId(), attributeFileComplexType.getAttributesTableSequence(),
               locationSetFile, csvFile, logLocationSetId, backupAttributes, dateTimeFormat);
         locationAttributesResourceParser.parse(dBaseFileReader, shapeFileReader,
               allLocations, locations, tabularConfigFileInfos, csvFile);
         return !locationAttributesResourceParser.mapLayerFilesValidationError;
      } catch (Exception e) {
         // The files are looked up again here only to name them in the log message.
         log.error(e.getMessage() + '\n' + locationSetFile + '\n' + getCsvOrDbfFile(attributeFileComplexType.getAttributeFileComplexTypeChoice(), mapLayerFiles, locationSetFile) + '\n' + getShapeFile(attributeFileComplexType.getAttributeFileComplexTypeChoice(), mapLayerFiles, locationSetFile), e);
         return false;
      }
   }

   /**
    * Reads the table through LocationsTableAsDBase into a backup DBZ file in backupDir and parses
    * that reader without shapes. A null reader, an exception or an invalid column configuration
    * returns false.
    */
   private static boolean parseAttributeTable(AttributeDefs attributeDefs, LocationRelations locationRelations, AttributesTableComplexType attributesTableComplexType, EntrySet<Location> allLocations, List<Location> locations, ConfigFile locationSetFile, String logLocationSetId, int locationSetIndex, Set<String> backupAttributes, TimeZone baseTimeZone, FastDateFormat baseDateTimeFormat, File backupDir, ExtendedDataSource dataSource, TabularConfigFileInfos tabularConfigFileInfos) {
      // Without a base format, database times are parsed with a fixed pattern in GMT.
      final FastDateFormat dateTimeFormat = baseDateTimeFormat == null ? FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null) : baseDateTimeFormat;
      final String[] columnNames;
      try {
         columnNames = LocationsTableAsDBase.getColumnNames(attributesTableComplexType);
      } catch (ParseException e) {
         log.error("Config.Error:" + e.getMessage() + '\n' + locationSetFile);
         return false;
      }

      // Characters not allowed in file names are replaced by '_'.
      final File dbzFile = new File(backupDir, FileUtils.replaceInvalidFileNameChars(
            logLocationSetId + '.' + locationSetIndex + '.' + attributesTableComplexType.getName() + ".dbz", '_'));

      try (DBaseFileReader dBaseFileReader = LocationsTableAsDBase.getReader(dataSource, attributesTableComplexType.getName(), columnNames, baseTimeZone, dbzFile)) {
         if (dBaseFileReader == null) return false;
         // Wraps the backup file as a map layer config file so it can be reported and passed on
         // like a CSV or DBF file.
         final ConfigFile csvFile = new ConfigFile(dbzFile, ConfigType.MAP_LAYER);
         csvFile.setLastUsedCharset(dBaseFileReader.getCharset());
         LocationAttributesResourceParser locationAttributesResourceParser = new LocationAttributesResourceParser(attributeDefs, locationRelations,
               attributesTableComplexType.getId(), attributesTableComplexType.getAttributesTableSequence(),
               locationSetFile, csvFile, logLocationSetId, backupAttributes, dateTimeFormat);
         locationAttributesResourceParser.parse(dBaseFileReader, null /*databases do not provide shapes*/,
               allLocations, locations, tabularConfigFileInfos, csvFile);
         return !locationAttributesResourceParser.mapLayerFilesValidationError;
      } catch (Exception e) {
         log.error(e.getMessage() + '\n' + locationSetFile + '\n' + attributesTableComplexType.getName());
         return false;
      }
   }

   /**
    * A resource without its own offset uses the base time zone. An invalid offset is logged and
    * falls back to GMT without failing the resource.
    */
   private static TimeZone getTimeZone(final AttributeFileComplexType attributeFileComplexType, ConfigFile locationSetFile, TimeZone baseTimeZone) {
      if (attributeFileComplexType.getTimeZoneOffset() == null) return baseTimeZone;
      try {
         return CastorUtils.createTimeZoneFromCastor(null, attributeFileComplexType.getTimeZoneOffset());
      } catch (ValidationException e) {
         log.error("Config.Error:" + e.getMessage() + '\n' + locationSetFile);
         return TimeZoneUtils.GMT;
      }
   }

   /**
    * True as soon as any attribute file of the shape file location set defines at least one
    * relation.
    */
   public static boolean hasAttributeFileLocationsRelations(final LocationSetShapeFileComplexType locationSetShapeFileComplexType) {
      for (int i = 0, size = locationSetShapeFileComplexType.getAttributeFileCount(); i < size; i++) {
         final AttributeFileComplexType attributeFileComplexType = locationSetShapeFileComplexType.getAttributeFile(i);
         if (attributeFileComplexType.getAttributesTableSequence().getRelationCount() > 0) return true;
      }
      return false;
   }

   /**
    * Same check for the attribute files of a CSV location set.
    */
   public static boolean hasAttributeFileLocationsRelations(final LocationSetCsvFileComplexType locationSetCsvFileComplexType) {
      for (int i = 0, size = locationSetCsvFileComplexType.getAttributeFileCount(); i < size; i++) {
         final AttributeFileComplexType attributeFileComplexType = locationSetCsvFileComplexType.getAttributeFile(i);
         if (attributeFileComplexType.getAttributesTableSequence().getRelationCount() > 0) return true;
      }
      return false;
   }

   /**
    * A CSV reference is looked up with a .csv extension. Otherwise the DBF path, or failing that
    * the shape file path, is stripped of its extension and tried as .dbf and then .dbz. Example:
    * layers/rivers.shp tries layers/rivers.dbf and then layers/rivers.dbz. Null means the file was
    * not found, which is logged.
    */
   private static ConfigFile getCsvOrDbfFile(final AttributeFileComplexTypeChoice attributeFileComplexTypeChoice,
         final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, final ConfigFile locationSetFile) {
      if (attributeFileComplexTypeChoice.getCsvFile() != null) {
         final String csvPath = FileUtils.getPathWithOtherExtension(attributeFileComplexTypeChoice.getCsvFile(), "csv");
         final ConfigFile configFile = mapLayerFiles.get(csvPath);
         if (configFile != null) return configFile;
         log.error("Config.Error: Can not find " + csvPath);
         return null;
      } else {
         final String csvPath = FileUtils.getPathWithoutExt(TextUtils.defaultIfNull(attributeFileComplexTypeChoice.getDbfFile(),
                attributeFileComplexTypeChoice.getEsriShapeFile()));
         final String dbfPath = csvPath + ".dbf";
         ConfigFile configFile = mapLayerFiles.get(dbfPath);
         if (configFile != null) return configFile;
         configFile = mapLayerFiles.get(csvPath + ".dbz");
         if (configFile != null) return configFile;
         log.error("Config.Error: Can not find " + dbfPath + '\n' + locationSetFile);
         return null;
      }
   }

   /**
    * Null when no shape file is configured or found. Shapes are read in the WGS 1984 datum.
    */
   private static ShapeFileReader getShapeFileReader(final AttributeFileComplexType attributeFileComplexType,
         final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, final ConfigFile locationSetFile) throws IOException {
      ConfigFile shapeFile = getShapeFile(attributeFileComplexType.getAttributeFileComplexTypeChoice(), mapLayerFiles, locationSetFile);
      if (shapeFile == null) return null;

      return shapeFile.createShapeFileReader(GeoDatum.WGS_1984);
   }

   /**
    * Tries the path with a .shp extension and then with .sll. When the config names no shape file
    * it returns null without logging; when neither file is found it logs an error and returns
    * null.
    */
   private static ConfigFile getShapeFile(final AttributeFileComplexTypeChoice attributeFileComplexTypeChoice,
         final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, final ConfigFile locationSetFile) {
      final String shapeFilePath = attributeFileComplexTypeChoice.getEsriShapeFile();
      if (shapeFilePath == null) return null;

      // check shape file
      final String shapePath = FileUtils.getPathWithOtherExtension(shapeFilePath, "shp");
      ConfigFile shapeFile = mapLayerFiles.get(shapePath);
      if (shapeFile != null) return shapeFile;

      final String sllPath = FileUtils.getPathWithOtherExtension(shapeFilePath, "sll");
      shapeFile = mapLayerFiles.get(sllPath);
      if (shapeFile != null) return shapeFile;

      log.error("Config.Error: Can not find " + shapePath + '\n' + locationSetFile);
      return null;
   }
}

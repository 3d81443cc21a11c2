/*
 * Reads one attribute resource and enriches locations of an already built location set with what
 * it holds: short names, parent ids, time periods, relations, elevation, line or polygon geometry
 * and attribute values. The resource can be a CSV, DBF, ESRI shape or GeoJSON file, or a database
 * table. The static parseAttributeFiles and parseAttributeTables open a DBaseFileReader, and for
 * shape and GeoJSON files also a ShapeFileReader. They build one parser per resource and call
 * parse, which creates the column functions in initDbfFunctions and then walks the rows in
 * parseTable. Problems are logged and recorded in mapLayerFilesValidationError. Afterwards
 * logMissingLocations and getTabularConfigFileInfo read the per-parser bit set of matched
 * locations and the column infos collected while the functions were created.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.AttributeFileComplexType;
import nl.ixvodex.fews.castor.AttributeFileComplexTypeChoice;
import nl.ixvodex.fews.castor.AttributeFileComplexTypeChoice2;
import nl.ixvodex.fews.castor.AttributeFileComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.AttributeFileComplexTypeChoiceSequence2;
import nl.ixvodex.fews.castor.AttributeFileComplexTypeChoiceSequence3;
import nl.ixvodex.fews.castor.AttributeFileComplexTypeChoiceSequence4;
import nl.ixvodex.fews.castor.AttributesTableComplexType;
import nl.ixvodex.fews.castor.AttributesTableSequence;
import nl.ixvodex.fews.castor.AttributesTableSequenceChoice;
import nl.ixvodex.fews.castor.AttributesTableSequenceChoiceItem;
import nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType;
import nl.ixvodex.fews.castor.LocationRelationComplexType;
import nl.ixvodex.fews.castor.LocationSetCsvFileComplexType;
import nl.ixvodex.fews.castor.LocationSetGeoJSonComplexType;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Index;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.coverage.LineGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.output.BooleanOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each instance is tied to exactly one resource and keeps the state of one parse. Only the private
 * factories create instances, and they call parse once right after construction. Afterwards
 * callers only query the instance.
 */
public final class LocationAttributesResourceParser {
	public static final Clasz<LocationAttributesResourceParser> clasz = Clasz.get(LocationAttributesResourceParser.class);

	/**
	 * Per-thread cache of the last custom date format. It is handed to FastDateFormat.getInstance
	 * as the parent format and replaced only when getInstance returns a different object.
	 */
	private static final ThreadLocalCache<FastDateFormat> DATE_FORMAT_THREAD_LOCAL_CACHE = new ThreadLocalCache<FastDateFormat>();
	private static final Logger log = LogManager.getLogger();

	private final String creatorLocationSetId;
	private final ConfigFile locationSetFile;
	private final ConfigFile csvFile;
	/**
	 * Its content is the expression that yields the location id of each row. Unlike the other
	 * column definitions it is required, so it is never null.
	 */
	private final ColumnDisplayNameAnnotatedIdType castorId;
	/**
	 * When true, rows whose id is not in the location set neither set the validation flag nor log
	 * warnings.
	 */
	private final boolean ignoreNotAllowedLocationIds;
	private final boolean requireAllLocationIdsInParentFile;
	private final boolean requireAllValidConstraintLocationIdsInParentFile;
	/**
	 * When false, initDbfFunctions adds the two last-edit column infos. Only a CSV sequence can
	 * make this false.
	 */
	private final boolean readOnly;
	/**
	 * Null means the resource defines only the location id column. Short name, parent id, periods,
	 * z, relations and attributes then all stay NONE or empty.
	 */
	private final @Nullable AttributesTableSequence castor;
	private final FastDateFormat dateFormat;
	/**
	 * One entry per relation choice in castor, in the same order as relatedLocationIdFunctions. A
	 * duplicate relation id leaves LocationRelation.NONE in its slot.
	 */
	private final LocationRelation[] relations;
	private final AttributeDef[] attributeDefs;
	private final LocationRelations locationRelations;

	/**
	 * Set at the start of parse. initDbfFunctions and the createTextFunction and
	 * createNumberFunction overloads assert it is set, so they can only run from parse.
	 */
	private @Nullable
	DBaseFileReader dBaseFileReader = null;
	/**
	 * The locations handled by this resource. They are assumed to be the last list.size() entries
	 * of locationEntries, starting at firstIndex.
	 */
	private UnmodifiableList<Location> list = Location.clasz.emptyList();
	/**
	 * All column functions stay NONE or empty until initDbfFunctions replaces them, so a parser
	 * that failed before that reads nothing.
	 */
	private DbaseTextFunction locationIdDbfFunction = DbaseTextFunction.NONE;
	private DbaseTextFunction shortNameLocationIdDbfFunction = DbaseTextFunction.NONE;
	private DbaseTextFunction parentLocationIdDbfFunction = DbaseTextFunction.NONE;
	private DbaseTextFunction startDateTimeDbfFunction = DbaseTextFunction.NONE;
	private DbaseTextFunction endDateTimeDbfFunction = DbaseTextFunction.NONE;
	private DbaseNumberFunction zDbfFunction = DbaseNumberFunction.NONE;
	private DbaseTextFunction[] relatedLocationIdFunctions = DbaseTextFunction.clasz.emptyArray();
	private DbaseTextFunction[] attributeDbfTextFunctions = DbaseTextFunction.clasz.emptyArray();
	private DbaseNumberFunction[] attributeDbfNumberFunctions = DbaseNumberFunction.clasz.emptyArray();
	private DbaseBooleanFunction[] attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.emptyArray();
	private DbaseDateTimeFunction[] attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.emptyArray();
	/**
	 * Scratch arrays sized to attributeDefs. The same arrays are handed to
	 * AttributeUtils.parseAttributes on every row.
	 */
	private String[] attributeDbfTextLastValues = Clasz.strings.emptyArray();
	private CharSequence[] attributeDbfTextLastCompactValues = Clasz.charSequences.emptyArray();
	/**
	 * Created lazily on the first row that repeats a known start time. It counts rows per location
	 * and period pair.
	 */
	private @Nullable
	ObjectCounter<CompoundKey<Location, Period>> valueIndices = null;
	/**
	 * Sticky flag. It is only ever set to true, never reset, and is read through
	 * isMapLayerFilesValidationError.
	 */
	private boolean mapLayerFilesValidationError = false;
	/**
	 * Filled while the column functions are created and built into a set in
	 * getTabularConfigFileInfo.
	 */
	private final ArrayBuilder<TabularConfigFileColumnInfo> columnInfos = TabularConfigFileColumnInfo.clasz.newArrayBuilder();
	private final ArrayBuilder<String> expressionLocationIds = Clasz.strings.newArrayBuilder();
	private final ArrayBuilder<String> expressionParentLocationIds = Clasz.strings.newArrayBuilder();
	/**
	 * One bit per entry of list. Bit index - firstIndex is set when a row matched that location.
	 */
	private long[] parsedLocations = Clasz.longs.emptyArray();
	/**
	 * -1 until parse computes it from the sizes of locationEntries and list.
	 */
	private int firstIndex = -1;

	private LocationAttributesResourceParser(
			LocationContext context,
			ColumnDisplayNameAnnotatedIdType castorId,
			boolean ignoreNotAllowedLocationIds,
			boolean requireAllLocationIdsInParentFile,
			boolean requireAllValidConstraintLocationIdsInParentFile,
			boolean readOnly,
			@Nullable AttributesTableSequence castor,
			ConfigFile locationSetFile,
			ConfigFile csvFile,
			String creatorLocationSetId,
			Set<String> locationSetIds,
			FastDateFormat dateFormat) {
		Arguments.require.notNull(context).notNull(castorId).nullable(castor).notNull(locationSetFile).notNull(csvFile).notNull(creatorLocationSetId).notNull(locationSetIds);
		this.castorId = castorId;
		this.castor = castor;
		this.locationSetFile = locationSetFile;
		this.csvFile = csvFile;
		this.creatorLocationSetId = creatorLocationSetId;
		this.dateFormat = dateFormat;
		this.locationRelations = context.locationRelations;
		// createRelations reads this.castor, so castor has to be assigned first, which happens
		// above.
		this.relations = createRelations(context.locationRelations);
		// A fresh HashSet copy of locationSetIds is passed to createAttributeDefs rather than the
		// caller's set.
		this.attributeDefs = castor == null ? AttributeDef.clasz.emptyArray() :
				AttributeUtils.createAttributeDefs(1, context.attributeDefs, castor.getAttributesSequence(),
						new HashSet<String>(locationSetIds), locationSetFile, TextUtils.lazyFormat("location set %s", creatorLocationSetId));
		this.ignoreNotAllowedLocationIds = ignoreNotAllowedLocationIds;
		this.requireAllLocationIdsInParentFile = requireAllLocationIdsInParentFile;
		this.requireAllValidConstraintLocationIdsInParentFile = requireAllValidConstraintLocationIdsInParentFile;
		this.readOnly = readOnly;
	}

	/**
	 * Clears period marks, loads all shapes, parses the table, then logs gaps and clears the marks
	 * again. Each resource therefore starts and ends with unmarked locations.
	 */
	private void parse(DBaseFileReader dBaseFileReader, @Nullable ShapeFileReader shapeFileReader, EntrySet<Location> locationEntries, UnmodifiableList<Location> list, Deduplicator deduplicator) throws IOException {
		this.dBaseFileReader = dBaseFileReader;
		list.forEach(location -> location.clearPeriodMarks());

		// All shapes are read up front. parseTable then takes them by row index.
		GeoMultiPoints points = shapeFileReader == null ? null : shapeFileReader.readAll();
		ShapeType type = shapeFileReader == null ? null : shapeFileReader.getType().getShapeType();
		// Only line and polygon shapes are used. For any other type the geometry is dropped, and
		// the table is still parsed without it.
		if (type != null && type != ShapeType.LINE && type != ShapeType.POLYGON) {
			log.error("Config.Error: Only line and polygon shape files are supported in this context%n%s", shapeFileReader);
			mapLayerFilesValidationError = true;
			points = null;
		}

		this.list = list;
		// Example: 120 location entries with 20 in list gives firstIndex 100, so a location with
		// index 105 maps to bit 5.
		firstIndex = locationEntries.size() - list.size();
		parsedLocations = BinaryUtils.createBitSet(list.size(), null);
		parseTable(locationEntries, firstIndex, points, type, deduplicator);
		list.forEach(location -> {
			Period[] gaps = location.getGaps();
			// Gaps only come from period columns, which need castor. This is why castor can be
			// dereferenced on the next line.
			assert gaps.length == 0 || castor != null;
			if (gaps.length > 0 && castor.getCheckForContinuousPeriod()) {
				logGapsAndOverlap(dBaseFileReader, location, gaps);
			}
			location.clearPeriodMarks();
		});
	}

	/**
	 * Collects all gap periods into one error message, followed by a hint about turning the check
	 * off.
	 */
	private static void logGapsAndOverlap(DBaseFileReader dBaseFileReader, Location location, Period[] gaps) {
		StringBuilder stringBuilder = new StringBuilder(10);
		stringBuilder.append("\nWhen this is on purpose, this check can be turned off with the option <checkForContinuousPeriod> below the reference to the file specified above.");
		stringBuilder.append("\nperiods with gaps or overlap: ");
		for (Period period : gaps) stringBuilder.append(period).append("; ");
		log.error("Config.Error: The start and end times for attributes of %s don't result in a continuous period%n%s%s", location.getId(), dBaseFileReader.getVirtualFileName(), stringBuilder);
	}

	/**
	 * Walks the rows in order. Each row is matched to a location of the set, and the period,
	 * geometry, relations, z and attributes of matched rows are applied to that location.
	 */
	private void parseTable(EntrySet<Location> locationEntries, int firstIndex, @Nullable GeoMultiPoints points, @Nullable ShapeType type, Deduplicator deduplicator) throws IOException {
		assert dBaseFileReader != null;
		// When the shape count differs from the row count, no row gets geometry, because the
		// pairing is by row index.
		if (points != null && dBaseFileReader.getRows() != points.size()) {
			log.error("Config.Error: Number of shapes (%d) should be the same as the number of rows (%d) in %n%s.shp",
					points.size(), dBaseFileReader.getRows(), FileUtils.getNameWithoutExt(dBaseFileReader.getVirtualFileName()));
			mapLayerFilesValidationError = true;
			points = null;
		}

		// The functions are created here, not in the constructor, because they need the reader
		// that parse has just stored.
		initDbfFunctions();
		// Without a usable location id expression no row can be matched, so the table is skipped.
		if (locationIdDbfFunction.isError()) {
			mapLayerFilesValidationError = true;
			return;
		}

		int rowIndex = 0;
		ConfigFile configFile = null;
		Location location = null;
		String lastLocationId = null;
		int warningCount = 0;
		while (dBaseFileReader.next()) {
			String locationId = locationIdDbfFunction.readText();
			// Consecutive rows with the same id reuse the previous lookup instead of hashing
			// again.
			if (!ObjectUtils.same(lastLocationId, locationId)) {
				// Yields null for ids that are not part of the location set. Such rows fall into
				// the else branch below.
				location = locationEntries.get(Location.calculateHashCode(locationId), locationId);
				lastLocationId = locationId;
			}
			// Expression-based ids are recorded for the tabular info. The resolved location id is
			// used when the id is known, the raw value otherwise.
			if (!locationIdDbfFunction.isSimpleExpression()) expressionLocationIds.add(location == null ? locationId : location.getId());

			// Short name and parent id are read on every row, including rows with an unknown
			// location. Expression values are recorded even then.
			String shortName = shortNameLocationIdDbfFunction.readText();
			if (shortName != null && location != null) location.setShortName(shortName);
			parseParentId(location);

			GeoMultiPoint geometry = points == null ? null : points.get(rowIndex);
			// rowIndex is advanced before any continue, so geometry stays aligned with rows even
			// when a row is skipped.
			rowIndex++;
			// Only locations at or above firstIndex belong to this resource's list. Locations of
			// earlier entries take the else branch.
			if (location != null && location.getIndex() >= firstIndex) {
				BinaryUtils.setBit(parsedLocations, location.getIndex() - firstIndex);
				Period period = readPeriod(location);
				if (period == Period.NEVER) continue;

				// isFirstPeriod is true when this start time is already known for the location.
				// existsWithEqualEndTime is the same check for the end time.
				boolean isFirstPeriod = location.hasStartTime(period.getStartTime());
				boolean existsWithEqualEndTime = location.hasEndTime(period.getEndTime());

				// A known start with an unknown end is a conflicting row. Open-ended periods are
				// exempt, because hasEnd is false for them.
				if (period.hasEnd() && isFirstPeriod && !existsWithEqualEndTime) {
					log.error("Config.Error: Start time %tc is listed twice for different end time and same location %s%n%s",
							period.getStartTime(), locationId, dBaseFileReader);
					mapLayerFilesValidationError = true;
					continue;
				}
				// A known end with an unknown start is likewise a conflict. When both are known,
				// the row repeats an existing period and goes on to get a value index.
				if (existsWithEqualEndTime && !isFirstPeriod) {
					log.error("Config.Error: End time %tc is listed twice for different start time and same location %s%n%s",
							period.getEndTime(), locationId, dBaseFileReader);
					mapLayerFilesValidationError = true;
					continue;
				}

				// A period is added only when its start time is new. For example, the first row
				// for 2000-2010 adds the period, and a second row with the same times reuses it.
				if (!isFirstPeriod) {
					location.addPeriod(period);
				}
				assert location.hasStartTime(period.getStartTime());

				if (geometry != null) {
					assert type != null;
					applyShape(location, period, geometry, type);
				}
				readRowRelatedLocations(location, period);
				// New periods get index 0. Repeated periods take their index from a per location
				// and period counter, so each repeated row gets its own value slot.
				int valueIndex = getValueIndex(location, period, isFirstPeriod);
				if (!zDbfFunction.isNone()) {
					location.initZ(period, zDbfFunction.readNumber());
				}
				AttributeUtils.parseAttributes(location, period, valueIndex, attributeDefs, attributeDbfTextFunctions, attributeDbfNumberFunctions,
						attributeDbfBooleanFunctions, attributeDbfDateTimeFunctions,
						attributeDbfTextLastValues, attributeDbfTextLastCompactValues, deduplicator);

			} else {
				// The config file is looked up lazily on the first unknown id, by scanning for
				// locations of this list. It is only used in the warning text.
				if (configFile == null) for (Location l : locationEntries) if (l.getIndex() >= firstIndex) configFile = l.getConfigFile();
				if (!ignoreNotAllowedLocationIds) mapLayerFilesValidationError = true;
				// At most 20 warnings name a location id. The 21st occurrence logs one summary
				// line, and after that nothing more is logged. ignoreNotAllowedLocationIds
				// suppresses both the error flag and the warnings.
				if (!ignoreNotAllowedLocationIds && warningCount <= 20) {
					// The post-increment makes the 21st unknown id log the summary line, and
					// pushes the count past 20 so the enclosing check stops all later warnings.
					if (warningCount++ == 20) {
						log.warn("Config.Warn: Skipping additional warnings about locationIds not being part of locationSet since there are too many.");
					} else {
						log.warn("Config.Warn: Location with id %s not part of %s%n%s%n%s%n%s", locationId, creatorLocationSetId, locationSetFile, configFile, dBaseFileReader);
					}
				}
			}
		}
	}

	/**
	 * The value is read, interned and, for non-simple expressions, recorded before the null
	 * checks. This keeps the recorded list aligned with rows.
	 */
	private void parseParentId(@Nullable Location location) throws IOException {
		String parentLocationId = TextUtils.intern(parentLocationIdDbfFunction.readText());
		if (!parentLocationIdDbfFunction.isNone() && !parentLocationIdDbfFunction.isSimpleExpression()) expressionParentLocationIds.add(parentLocationId);
		if (parentLocationId == null) return;
		if (location == null) return;

		// A location may not be its own parent. The row's parent is then ignored and the
		// validation flag is set.
		if (TextUtils.equals(location.getId(), parentLocationId)) {
			log.error("Config.Error: location id %s and parent location id are not allowed to be the same in location set%n%s", location.getId(), locationSetFile);
			mapLayerFilesValidationError = true;
			return;
		}

		String temporaryParentLocationId = location.getTemporaryParentLocationId();
		// The first parent id seen for a location is kept. A different value on a later row is
		// logged, and the first value stays.
		if (temporaryParentLocationId == null) {
			location.initTemporaryParentLocationId(parentLocationId);
		} else if (!TextUtils.equals(temporaryParentLocationId, parentLocationId)) {
			log.error("Config.Error: Parent location id %s for location %s can not change over time%n%s", parentLocationId, location.getId(), dBaseFileReader);
		}
	}

	/**
	 * Reports locations of the list that no row matched, but only when one of the two require
	 * flags is set. Excluded locations are exempt only under
	 * requireAllValidConstraintLocationIdsInParentFile.
	 */
	void logMissingLocations(@Nullable IntSet excludedLocations) {
		if (!requireAllValidConstraintLocationIdsInParentFile && !requireAllLocationIdsInParentFile) return;
		ArrayBuilder<Location> missingLocations = null;
		for (int index = 0, listCount = list.size(); index < listCount; index++) {
			Location location = list.get(index);
			// A cleared bit means no row matched. If the valid-constraint flag is off, or
			// excludedLocations is null, every unmatched location counts.
			if (!BinaryUtils.isBitSet(parsedLocations, location.getIndex() - firstIndex) &&
					(!requireAllValidConstraintLocationIdsInParentFile || excludedLocations == null || !excludedLocations.contains(location.getIndex()))) {
				mapLayerFilesValidationError = true;
				if (missingLocations == null) missingLocations = Location.clasz.newArrayBuilder();
				missingLocations.add(location);
			}
		}
		if (missingLocations == null) return;
		Location[] locations = missingLocations.build();
		// At most 10 ids are listed. With 25 missing locations, the message shows the count 25 and
		// the first 10 ids.
		Location[] shownLocations = Location.clasz.resizeArray(locations, Math.min(10, locations.length));
		log.error("Config.Error: %d locations %s in location set %s are not present in location attributes table %n%s%n%s",
				locations.length, TextUtils.join(shownLocations, ", "), creatorLocationSetId, dBaseFileReader, locationSetFile);
		csvFile.markTabularValidationError();
	}

	/**
	 * The geometry is anchored at the first point of the location's position at the period start.
	 * The caller has already limited type to LINE or POLYGON.
	 */
	private static void applyShape(Location location, Period period, GeoMultiPoint geometry, ShapeType type) {
		if (type == ShapeType.POLYGON) {
			location.initPolygonGeometry(period, new PolygonGeometry(geometry, location.getGeoPoint(period.getStartTime()).getPoint(0)));
		} else if (type == ShapeType.LINE) {
			location.initLineGeometry(period, new LineGeometry(geometry, location.getGeoPoint(period.getStartTime()).getPoint(0)));
		}
	}

	/**
	 * Reads one related location id per relation column. Null relation slots and empty cells add
	 * nothing.
	 */
	private void readRowRelatedLocations(Location location, Period period) throws IOException {
		if (this.relations.length == 0) return;
		for (int i = 0; i < this.relations.length; i++) {
			LocationRelation relation = this.relations[i];
			if (relation != null) {
				String relatedLocationId = TextUtils.intern(this.relatedLocationIdFunctions[i].readText());
				if (relatedLocationId != null) location.initRelatedLocation(period, locationRelations, relation, relatedLocationId);
			}
		}
	}

	/**
	 * Returns 0 when the start time is new. For a repeated period it returns the counter result
	 * for that location and period key.
	 */
	private int getValueIndex(Location location, Period period, boolean isFirstPeriod) {
		if (!isFirstPeriod) return 0;
		if (valueIndices == null) valueIndices = CompoundKey.clasz.clasz().newCounter(10);
		return valueIndices.increment(new CompoundKey<>(location, period));
	}

	/**
	 * Turns the start and end cells into an inclusive period that is clamped to the location's
	 * visibility period. Invalid input yields Period.NEVER, which makes parseTable skip the row.
	 */
	private Period readPeriod(Location location) throws IOException {
		// Without period columns, every row applies to the whole visibility period.
		if (startDateTimeDbfFunction.isNone() && endDateTimeDbfFunction.isNone()) return location.getVisibilityPeriod();

		Period visibilityPeriod = location.getVisibilityPeriod();
		long periodStartTime = getTime(startDateTimeDbfFunction, visibilityPeriod.getStartTime());
		// The end default is converted to the exclusive form used by the cells: visibility end
		// 4999 becomes 5000. MAX_VALUE stays as it is, so open ends do not overflow.
		long periodEndTime = getTime(endDateTimeDbfFunction, visibilityPeriod.getEndTime() == Long.MAX_VALUE ? Long.MAX_VALUE : visibilityPeriod.getEndTime() + 1);

		// Both bounds open gives ANY_TIME, regardless of the visibility period.
		if (periodStartTime == Long.MIN_VALUE && periodEndTime == Long.MAX_VALUE) return Period.ANY_TIME;

		if (periodStartTime > periodEndTime) {
			log.error("Config.Error: End time %s before start time %s for location set %s%n%s%n%s",
					dateFormat.format(periodEndTime), dateFormat.format(periodStartTime), creatorLocationSetId, dBaseFileReader, locationSetFile);
			mapLayerFilesValidationError = true;
			return Period.NEVER;
		}
		// End times are exclusive, so equal bounds describe an empty period and are rejected.
		if (periodStartTime == periodEndTime) {
			log.error("Config.Error: End time %s equals start time (end time is excluding) %s for location set %s%n%s%n%s",
					dateFormat.format(periodEndTime), dateFormat.format(periodStartTime), creatorLocationSetId, dBaseFileReader, locationSetFile);
			mapLayerFilesValidationError = true;
			return Period.NEVER;
		}

		// Converts back to an inclusive end. Example: cells 500 to 3000 become 500 to 2999.
		if (periodEndTime != Long.MAX_VALUE) periodEndTime--;

		// Periods that do not overlap the visibility period are skipped quietly at debug level and
		// are not flagged as an error.
		if (!location.getVisibilityPeriod().isAnyTimeCommon(periodStartTime, periodEndTime)) {
			log.debug("Config.Debug. Period %s outside visibility period %s%n%s%n%s%n%s", Period.create(periodStartTime, periodEndTime),
					location.getVisibilityPeriod(), dBaseFileReader, location.getConfigFile(), locationSetFile);
			return Period.NEVER;
		}
		// Partial overlaps are clamped. With visibility 1000 to 4999, the period 500 to 2999
		// becomes 1000 to 2999.
		if (periodStartTime < location.getVisibilityPeriod().getStartTime()) {
			log.debug("Config.Debug. Start time %tc before locations visibility period %s%n%s%n%s%n%s",
					periodStartTime, location.getVisibilityPeriod(), dBaseFileReader, location.getConfigFile(), locationSetFile);
			periodStartTime = visibilityPeriod.getStartTime();
		}
		if (periodEndTime > location.getVisibilityPeriod().getEndTime()) {
			log.debug("Config.Debug. End time %tc after locations visibility period %s%n%s%n%s%n%s",
					periodEndTime, location.getVisibilityPeriod(), dBaseFileReader, location.getConfigFile(), locationSetFile);
			periodEndTime = visibilityPeriod.getEndTime();
		}
		return Period.create(periodStartTime, periodEndTime);
	}

	/**
	 * Timestamp expressions bypass the text parsing. An empty cell or an unparseable text gives
	 * defaultValue, so a bad cell behaves like an open bound.
	 */
	private long getTime(DbaseTextFunction dbaseTextFunction, long defaultValue) throws IOException {
		if (dbaseTextFunction.isNone()) return defaultValue;
		if (dbaseTextFunction.isTimeStampExpression()) return dbaseTextFunction.readTimeStamp(defaultValue);
		String string = dbaseTextFunction.readText();
		if (string == null) return defaultValue;
		try {
			return dateFormat.parseToMillis(string);
		} catch (ParseException e) {
			log.error("Config.Error: Can not parse date time %s using pattern %s for %s for location set %s%n%s%n%s",
					string, dateFormat.toPattern(), dbaseTextFunction.getExpression(), creatorLocationSetId, dBaseFileReader, locationSetFile);
			mapLayerFilesValidationError = true;
			return defaultValue;
		}
	}

	private LocationRelation[] createRelations(final LocationRelations locationRelations) {
		if (castor == null) return LocationRelation.clasz.emptyArray();
		// The id set is only needed when there is more than one relation choice. A single choice
		// cannot collide within this resource.
		final HashSet<String> ids = castor.getAttributesTableSequenceChoiceCount() <= 1 ? null : new HashSet<String>(castor.getAttributesTableSequenceChoiceCount());
		// Maps each relation choice to a registered LocationRelation, in choice order. The
		// one-to-many variant is flagged by the presence of its element.
		return LocationRelation.clasz.newArrayFromMapped(castor.getAttributesTableSequenceChoice(), choice -> {
			LocationRelationComplexType relation = getRelation(choice);
			try {
				if (ids != null) CollectionUtils.extend(ids, relation.getId());
				return locationRelations.addIfAbsent(relation.getId(), choice.getAttributesTableSequenceChoiceItem().getOneToManyRelation() != null);

			} catch (DuplicateException e) {
				log.error("Config.Error:Relation %s in location set %s is listed twice%n%s", relation.getId(), creatorLocationSetId, locationSetFile);
				return LocationRelation.NONE;
			}
		});
	}

	/**
	 * A choice item carries either a relation or a one-to-many relation. The plain relation wins
	 * when both are present.
	 */
	private static LocationRelationComplexType getRelation(AttributesTableSequenceChoice choice) {
		AttributesTableSequenceChoiceItem attributesTableSequenceChoiceItem = choice.getAttributesTableSequenceChoiceItem();
		return ObjectUtils.defaultIfNull(attributesTableSequenceChoiceItem.getRelation(), attributesTableSequenceChoiceItem.getOneToManyRelation());
	}

	/**
	 * Creates the column functions in a fixed order and appends a column info for every dbase
	 * column they use, plus synthetic columns whose names start with a tilde. It is called once
	 * per parse, after dBaseFileReader is set.
	 */
	private void initDbfFunctions() {
		assert castorId != null;
		locationIdDbfFunction = createTextFunction(castorId, "id", AttributeDef.Predefined.REFERENCED_ID, true, "Location Id");
		// A computed location id gets an extra synthetic column holding its expression.
		if (!locationIdDbfFunction.isSimpleExpression()) {
			assert locationIdDbfFunction.getExpression() != null;
			columnInfos.add(new TabularConfigFileColumnInfo("~LOCATION_ID", castorId.getColumnDisplayName(), AttributeDef.Predefined.EXPRESSION_REFERENCED_ID, false, Clasz.strings.emptyArray(), TextUtils.MATCH_ALL, locationIdDbfFunction.getExpression(), "Related location id"));
		}
		shortNameLocationIdDbfFunction = createTextFunction(castor == null ? null : castor.getShortName(), "shortName", AttributeDef.Predefined.SHORT_NAME, false, "Short Name");
		parentLocationIdDbfFunction = createTextFunction(castor == null ? null : castor.getParentLocationId(), "parentLocationId", AttributeDef.Predefined.PARENT_ID, false, "Parent Location Id");
		if (!parentLocationIdDbfFunction.isNone()) {
			assert castor != null;
			String displayName = castor.getParentLocationId().getColumnDisplayName();
			// The name column's display name is derived from the id column's display name. For
			// example, "Parent Id" becomes "Parent Name".
			String columnDisplayName = displayName == null ? null : displayName.replace("id", "name").replace("ID", "NAME").replace("Id", "Name");
			columnInfos.add(new TabularConfigFileColumnInfo("~PARENT_LOCATION_NAME", columnDisplayName, AttributeDef.Predefined.PARENT_NAME, false, Clasz.strings.emptyArray(), TextUtils.MATCH_ALL, "", "Parent Location Name"));
			assert parentLocationIdDbfFunction.getExpression() != null;
			if (!parentLocationIdDbfFunction.isSimpleExpression())
				columnInfos.add(new TabularConfigFileColumnInfo("~PARENT_LOCATION_ID", displayName, AttributeDef.Predefined.EXPRESSION_PARENT_ID, false, Clasz.strings.emptyArray(), TextUtils.MATCH_ALL, parentLocationIdDbfFunction.getExpression(), "Parent Location Id"));
			String expression = parentLocationIdDbfFunction.isSimpleExpression() ? "" : parentLocationIdDbfFunction.getExpression();
			// A display name is attached only when the expression reads exactly one column.
			// Otherwise it is unclear which column it labels.
			String parentColumnDisplayName = parentLocationIdDbfFunction.getDbaseColumnCount() == 1 ? displayName : null;
			parentLocationIdDbfFunction.getDbaseColumns().forEach(dbaseColumn -> columnInfos.add(new TabularConfigFileColumnInfo(dbaseColumn.getName(), parentColumnDisplayName, AttributeDef.Predefined.PARENT_ID, false, Clasz.strings.emptyArray(), TextUtils.MATCH_ALL, expression, "Parent location id")));
		}
		String displayName = (castorId.getColumnDisplayName() == null) ? null : castorId.getColumnDisplayName();
		String columnDisplayName = displayName == null ? null : displayName.replace("id", "name").replace("ID", "NAME").replace("Id", "Name");
		columnInfos.add(new TabularConfigFileColumnInfo("~LOCATION_NAME", columnDisplayName, AttributeDef.Predefined.REFERENCED_NAME, false, Clasz.strings.emptyArray(), TextUtils.MATCH_ALL, "", "Location Name"));

		// Without castor only the id, short name, parent and name columns exist. Every other
		// function is reset to NONE or empty.
		if (castor == null) {
			startDateTimeDbfFunction = DbaseTextFunction.NONE;
			endDateTimeDbfFunction = DbaseTextFunction.NONE;
			zDbfFunction = DbaseNumberFunction.NONE;
			relatedLocationIdFunctions = DbaseTextFunction.clasz.emptyArray();
			attributeDbfTextFunctions = DbaseTextFunction.clasz.emptyArray();
			attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.emptyArray();
			attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.emptyArray();
			attributeDbfNumberFunctions = DbaseNumberFunction.clasz.emptyArray();
			return;
		}

		startDateTimeDbfFunction = createTextFunction(castor.getStartDateTime(), "startDateTime");
		endDateTimeDbfFunction = createTextFunction(castor.getEndDateTime(), "endDateTime");
		zDbfFunction = createNumberFunction(castor.getZ(), "z", AttributeDef.Predefined.Z, "Elevation used to convert local datum to global datum");
		// idx follows the position in the same choice array that createRelations mapped, so
		// relations[idx] is this choice's relation.
		final Index index = new Index();
		relatedLocationIdFunctions = DbaseTextFunction.clasz.newArrayFromMapped(castor.getAttributesTableSequenceChoice(), choice -> {
			LocationRelationComplexType relation = getRelation(choice);
			DbaseTextFunction dbaseTextFunction = createTextFunction(relation.getRelatedLocationId(), String.format("relation %s", relation.getId()));
			final int idx = index.next();
			String expression = (dbaseTextFunction.isSimpleExpression() || dbaseTextFunction.getExpression() == null) ? "" : dbaseTextFunction.getExpression();
			String displayName1 = (dbaseTextFunction.getDbaseColumnCount() == 1) ? relation.getName() : null;
			dbaseTextFunction.getDbaseColumns().forEach(dbaseColumn -> columnInfos.add(new TabularConfigFileColumnInfo(dbaseColumn.getName(), displayName1, AttributeDef.NONE, relations[idx], relation.getRequired(), expression, relation.getDescription())));
			return dbaseTextFunction;
		});

		// These arrays are sized to attributeDefs and passed to AttributeUtils.createDbfFunctions
		// together with columnInfos. Each index lines up with the same index in attributeDefs.
		attributeDbfTextFunctions = DbaseTextFunction.clasz.newArray(attributeDefs.length);
		attributeDbfNumberFunctions = DbaseNumberFunction.clasz.newArray(attributeDefs.length);
		attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.newArray(attributeDefs.length);
		attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.newArray(attributeDefs.length);
		attributeDbfTextLastValues = Clasz.strings.newArray(attributeDefs.length);
		attributeDbfTextLastCompactValues = Clasz.charSequences.newArray(attributeDefs.length);

		if (!readOnly) {
			columnInfos.add(new TabularConfigFileColumnInfo("~LAST_EDIT_USER", null, AttributeDef.Predefined.LAST_EDIT_USER, false, Clasz.strings.emptyArray(), TextUtils.MATCH_ALL, "", "User who made last edit to this row"));
			columnInfos.add(new TabularConfigFileColumnInfo("~LAST_EDIT_TIME", null, AttributeDef.Predefined.LAST_EDIT_TIME, false, Clasz.strings.emptyArray(), TextUtils.MATCH_ALL, "", "Last time this row is edited by a user"));
		}

		assert dBaseFileReader != null;
		AttributeUtils.createDbfFunctions(dBaseFileReader, castor.getAttributesSequence(), attributeDefs, attributeDbfTextFunctions, attributeDbfNumberFunctions, attributeDbfBooleanFunctions, attributeDbfDateTimeFunctions,
				locationSetFile, csvFile, dateFormat, columnInfos, TextUtils.lazyFormat("defined for separate attributes resource in location set %s", creatorLocationSetId));
	}

	/**
	 * Returns NONE without adding column infos when the element is absent. Otherwise it adds one
	 * column info per dbase column read by the expression. Simple expressions store an empty
	 * expression string.
	 */
	private DbaseTextFunction createTextFunction(@Nullable ColumnDisplayNameAnnotatedIdType id, String name, AttributeDef attributeDef, boolean required, String description) {
		if (id == null) return DbaseTextFunction.NONE;
		DbaseTextFunction dbaseTextFunction = createTextFunction(id.getContent(), name);
		String expression = (dbaseTextFunction.isSimpleExpression() || dbaseTextFunction.getExpression() == null) ? "" : dbaseTextFunction.getExpression();
		String displayName = (dbaseTextFunction.getDbaseColumnCount() == 1) ? id.getColumnDisplayName() : null;
		dbaseTextFunction.getDbaseColumns().forEach(dbaseColumn -> columnInfos.add(new TabularConfigFileColumnInfo(dbaseColumn.getName(), displayName, attributeDef, LocationRelation.NONE, required, expression, description)));
		return dbaseTextFunction;
	}

	/**
	 * A function whose construction reports an error still gets returned, but it sets the
	 * validation flag.
	 */
	private DbaseTextFunction createTextFunction(@Nullable String expression, String contents) {
		assert dBaseFileReader != null;

		DbaseTextFunction dbaseTextFunction;
		if (expression == null) dbaseTextFunction = DbaseTextFunction.NONE;
		else
			dbaseTextFunction = new DbaseTextFunction(expression, dBaseFileReader, Clasz.strings.emptyList(), Clasz.strings.emptyArray(), TextUtils.MATCH_ALL, false,
					locationSetFile, csvFile, TextUtils.lazyFormat("%s defined for separate attributes resource in location set %s", contents, creatorLocationSetId));

		if (dbaseTextFunction.isError()) mapLayerFilesValidationError = true;

		return dbaseTextFunction;
	}

	/**
	 * Number columns are never marked required and never carry a relation.
	 */
	private DbaseNumberFunction createNumberFunction(@Nullable ColumnDisplayNameAnnotatedIdType id, String name, AttributeDef attributeDef, String description) {
		if (id == null) return DbaseNumberFunction.NONE;
		DbaseNumberFunction dbaseNumberFunction = createNumberFunction(id.getContent(), name);
		String expression = (dbaseNumberFunction.isSimpleExpression() || dbaseNumberFunction.getExpression() == null) ? "" : dbaseNumberFunction.getExpression();
		String displayName = (dbaseNumberFunction.getDbaseColumnCount() == 1) ? id.getColumnDisplayName() : null;
		dbaseNumberFunction.getDbaseColumns().forEach(dbaseColumn -> columnInfos.add(new TabularConfigFileColumnInfo(dbaseColumn.getName(), displayName, attributeDef, LocationRelation.NONE, false, expression, description)));
		return dbaseNumberFunction;
	}

	private DbaseNumberFunction createNumberFunction(@Nullable String expression, String contents) {
		if (expression == null) return DbaseNumberFunction.NONE;
		assert dBaseFileReader != null;
		DbaseNumberFunction dbaseNumberFunction = new DbaseNumberFunction(expression, dBaseFileReader, locationSetFile, TextUtils.lazyFormat("%s defined in location set %s", contents, creatorLocationSetId));
		if (dbaseNumberFunction.isError()) mapLayerFilesValidationError = true;
		return dbaseNumberFunction;
	}

	/**
	 * Returns an array of the same length as attributeFiles. A resource that failed to parse
	 * leaves a null entry.
	 */
	public static LocationAttributesResourceParser[] parseAttributeFiles(LocationContext context, AttributeFileComplexType[] attributeFiles, EntrySet<Location> locationEntries, UnmodifiableList<Location> list, ConfigFile locationSetFile,
																		 String creatorLocationSetId, Set<String> locationSetIds, GeoDatum geoDatum, TimeZone timeZone,
																		 FastDateFormat dateFormat,
																		 Deduplicator deduplicator) {
		LocationAttributesResourceParser[] resources = new LocationAttributesResourceParser[attributeFiles.length];
		for (int i = 0; i < attributeFiles.length; i++) {
			AttributeFileComplexType attributeFile = attributeFiles[i];
			resources[i] = parseAttributeFile(context, attributeFile, locationEntries, list, locationSetFile,
					creatorLocationSetId, locationSetIds, geoDatum, timeZone, dateFormat, deduplicator);
		}
		return resources;
	}

	static LocationAttributesResourceParser[] parseAttributeTables(LocationContext context, AttributesTableComplexType[] attributeTables, EntrySet<Location> locationEntries, UnmodifiableList<Location> list, ConfigFile locationSetFile,
																   String creatorLocationSetId, int locationSetAttributeFilesCount, Set<String> locationSetIds, TimeZone timeZone, FastDateFormat dateFormat,
																   File cacheDirectory, @Nullable ExtendedDataSource dataSource,
																   Deduplicator deduplicator) {
		LocationAttributesResourceParser[] resources = new LocationAttributesResourceParser[attributeTables.length];
		for (int i = 0; i < attributeTables.length; i++) {
			AttributesTableComplexType attributeTable = attributeTables[i];
			// The counter is incremented per table, so each table gets its own cache file name.
			// Starting at 2, two tables get numbers 2 and 3.
			resources[i] = parseAttributeTable(context, attributeTable, locationEntries, list, locationSetFile, creatorLocationSetId, locationSetAttributeFilesCount++, locationSetIds, timeZone, dateFormat, cacheDirectory, dataSource, deduplicator);
		}
		return resources;
	}

	/**
	 * Opens one attribute file, builds a parser and parses it. Any failure is logged and gives
	 * null instead of an exception.
	 */
	private static @Nullable
	LocationAttributesResourceParser parseAttributeFile(LocationContext context, AttributeFileComplexType attributeFile, EntrySet<Location> locationEntries, UnmodifiableList<Location> list, ConfigFile locationSetFile,
														String creatorLocationSetId, Set<String> locationSetIds, GeoDatum geoDatum, TimeZone defaultTimeZone, FastDateFormat dateFormat,
														Deduplicator deduplicator) {
		TimeZone timeZone = getTimeZone(attributeFile, locationSetFile, defaultTimeZone);

		FastDateFormat dbaseDateFormat;
		try {
			// Without a pattern the set's own format is used. Otherwise a format in the file's
			// time zone with Locale.US is fetched through the thread-local cache.
			if (attributeFile.getDateTimePattern() == null) {
				dbaseDateFormat = dateFormat;
			} else {
				FastDateFormat parentFormat = DATE_FORMAT_THREAD_LOCAL_CACHE.get();
				dbaseDateFormat = FastDateFormat.getInstance(attributeFile.getDateTimePattern(), timeZone, Locale.US, parentFormat);
				if (parentFormat != dbaseDateFormat) DATE_FORMAT_THREAD_LOCAL_CACHE.set(dbaseDateFormat, dbaseDateFormat.getMemorySize());
			}
		} catch (Exception e) {
			log.error("Config.Error: Invalid date format %s%n%s", attributeFile.getDateTimePattern(), locationSetFile);
			return null;
		}

		Charset charset = attributeFile.getCharset() == null ? null : Charset.forName(attributeFile.getCharset().toString());

		// The outputs capture the file chosen by the lookups. They feed the error log and supply
		// csvFile for the parser.
		Output<ConfigFile> dbfFileOutput = Output.of((ConfigFile) null);
		Output<ConfigFile> shapeFileOutput = Output.of((ConfigFile) null);
		// Defaults to read-only. Only the CSV branch of createDBaseFileReader takes the configured
		// value.
		BooleanOutput readOnlyOutput = Output.of(true);
		// Both readers are closed by try-with-resources, and a null shape reader is allowed. CSV
		// and DBF resources have no shape reader.
		try (DBaseFileReader dBaseFileReader = createDBaseFileReader(attributeFile.getAttributeFileComplexTypeChoice(), context.mapLayerFiles, charset, timeZone, dbfFileOutput, locationSetFile, readOnlyOutput);
			 ShapeFileReader shapeFileReader = getShapeFileReader(attributeFile.getAttributeFileComplexTypeChoice(), context.mapLayerFiles, geoDatum, shapeFileOutput, locationSetFile)) {
			if (dBaseFileReader == null) return null;

			AttributeFileComplexTypeChoice2 choice2 = attributeFile.getAttributeFileComplexTypeChoice2();
			boolean requireAllLocationIdsInParentFile = choice2 != null && choice2.getRequireAllIdsInParentFile();
			// The location-set flag from the config fills the
			// requireAllValidConstraintLocationIdsInParentFile parameter.
			boolean requireAllLocationIdsInLocationSet = choice2 != null && choice2.getRequireAllIdsInLocationSet();
			LocationAttributesResourceParser resources = new LocationAttributesResourceParser(
					context,
					attributeFile.getId(),
					attributeFile.getIgnoreIdsMissingInLocationSet(),
					requireAllLocationIdsInParentFile,
					requireAllLocationIdsInLocationSet,
					readOnlyOutput.get(),
					attributeFile.getAttributesTableSequence(),
					locationSetFile,
					dbfFileOutput.get(),
					creatorLocationSetId,
					locationSetIds,
					dbaseDateFormat);
			resources.parse(dBaseFileReader, shapeFileReader, locationEntries, list, deduplicator);
			return resources;
		} catch (Exception e) {
			log.error("%s%n%s%n%s%n%s", e, locationSetFile, dbfFileOutput, shapeFileOutput);
			return null;
		}
	}

	/**
	 * Parses one database table through a cached dbase copy. Such tables never have geometry, are
	 * always read-only and never require all ids.
	 */
	private static @Nullable
	LocationAttributesResourceParser parseAttributeTable(LocationContext context, AttributesTableComplexType attributeTable, EntrySet<Location> locationEntries, UnmodifiableList<Location> list, ConfigFile locationSetFile,
														 String creatorLocationSetId, int locationSetAttributeFilesCount, Set<String> locationSetIds, TimeZone defaultTimeZone,
														 @Nullable FastDateFormat dateFormat,
														 File cacheDirectory, @Nullable ExtendedDataSource dataSource,
														 Deduplicator deduplicator) {
		// Example: without a given format, "20240101120000" is read as yyyyMMddHHmmss in GMT.
		dateFormat = dateFormat == null ? FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null) : dateFormat;

		String[] columnNames;
		try {
			columnNames = LocationsTableAsDBase.getColumnNames(attributeTable);
		} catch (ParseException e) {
			log.error("Config.Error:%s%n%s", e.getMessage(), locationSetFile);
			return null;
		}

		// The cache file name combines the set id, counter and table name, with invalid file-name
		// characters replaced by '_'.
		File dbaseFile = new File(cacheDirectory, FileUtils.replaceInvalidFileNameChars(String.format("%s.%d.%s.dbz", creatorLocationSetId, locationSetAttributeFilesCount, attributeTable.getName()), '_'));

		try (DBaseFileReader dBaseFileReader = LocationsTableAsDBase.getReader(dataSource, attributeTable.getName(), columnNames, defaultTimeZone, dbaseFile)) {
			if (dBaseFileReader == null) return null;

			// Wraps the cache file as a map layer config file, so it can serve as csvFile for
			// validation marks.
			ConfigFile attributesConfigFile = new ConfigFile(dbaseFile, ConfigType.MAP_LAYER);
			attributesConfigFile.setLastUsedCharset(dBaseFileReader.getCharset());

			LocationAttributesResourceParser resources = new LocationAttributesResourceParser(context, attributeTable.getId(), attributeTable.getIgnoreIdsMissingInLocationSet(),
					false, false, true, attributeTable.getAttributesTableSequence(), locationSetFile, attributesConfigFile, creatorLocationSetId, locationSetIds, dateFormat);
			resources.parse(dBaseFileReader, null, locationEntries, list, deduplicator);
			return resources;
		} catch (Exception e) {
			log.error("%s%n%s%n%s", e.getMessage(), locationSetFile, attributeTable.getName());
			return null;
		}
	}

	/**
	 * A missing offset keeps the default zone. An offset that fails to convert is logged and falls
	 * back to GMT.
	 */
	private static TimeZone getTimeZone(AttributeFileComplexType attributeFile, ConfigFile configFile, TimeZone defaultTimeZone) {
		if (attributeFile.getTimeZoneOffset() == null) return defaultTimeZone;
		try {
			return CastorUtils.createTimeZoneFromCastor(null, attributeFile.getTimeZoneOffset(), configFile);
		} catch (Exception e) {
			log.error(e);
			return TimeZoneUtils.GMT;
		}
	}

	/**
	 * Each overload returns true as soon as an attribute file of the set declares at least one
	 * relation choice.
	 */
	public static boolean hasAttributeFileLocationsRelations(LocationSetShapeFileComplexType locationSetShapeFile) {
		for (int i = 0, attributeFileCount = locationSetShapeFile.getAttributeFileCount(); i < attributeFileCount; i++) {
			AttributesTableSequence sequence = locationSetShapeFile.getAttributeFile(i).getAttributesTableSequence();
			if (sequence != null && sequence.getAttributesTableSequenceChoiceCount() != 0) return true;
		}
		return false;
	}

	public static boolean hasAttributeFileLocationsRelations(LocationSetGeoJSonComplexType locationSetShapeFile) {
		for (int i = 0, attributeFileCount = locationSetShapeFile.getAttributeFileCount(); i < attributeFileCount; i++) {
			AttributesTableSequence sequence = locationSetShapeFile.getAttributeFile(i).getAttributesTableSequence();
			if (sequence != null && sequence.getAttributesTableSequenceChoiceCount() != 0) return true;
		}
		return false;
	}

	public static boolean hasAttributeFileLocationsRelations(LocationSetCsvFileComplexType locationSetCsvFile) {
		for (int i = 0, attributeFileCount = locationSetCsvFile.getAttributeFileCount(); i < attributeFileCount; i++) {
			AttributesTableSequence sequence = locationSetCsvFile.getAttributeFile(i).getAttributesTableSequence();
			if (sequence != null && sequence.getAttributesTableSequenceChoiceCount() > 0) return true;
		}
		return false;
	}

	/**
	 * Chooses the reader by the first sequence present, checked in this order: CSV, ESRI shape,
	 * GeoJSON, plain DBF. The charset defaults to ISO-8859-1, and an unfound file gives null after
	 * an error log.
	 */
	private static @Nullable
	DBaseFileReader createDBaseFileReader(AttributeFileComplexTypeChoice choice,
										  ConfigFileSelection<Type.MapLayers> selection,
										  @Nullable Charset charset,
										  TimeZone timeZone,
										  Output<ConfigFile> dbfFileOutput,
										  ConfigFile locationSetFile, BooleanOutput readOnly) throws IOException {
		String dbfFileName;
		AttributeFileComplexTypeChoiceSequence csvSequence = choice.getAttributeFileComplexTypeChoiceSequence();
		if (csvSequence != null) {
			dbfFileName = FileUtils.getPathWithOtherExtension(csvSequence.getCsvFile(), "csv");
			// Only CSV resources take readOnly from the config. All later branches force it to
			// true.
			readOnly.set(csvSequence.getReadOnly());
			dbfFileOutput.set(selection.get(dbfFileName));
			if (dbfFileOutput.get() != null)
				return dbfFileOutput.get().createDBaseFileReader(ObjectUtils.defaultIfNull(charset, StandardCharsets.ISO_8859_1), timeZone);
			log.error("Config.Error: Can not find %s", dbfFileName);
			return null;
		}

		readOnly.set(true);
		AttributeFileComplexTypeChoiceSequence2 esriSequence = choice.getAttributeFileComplexTypeChoiceSequence2();
		if (esriSequence != null) {
			// The .dbf file is tried first, then a .dbz file with the same base path.
			String dbfPart = FileUtils.getPathWithoutExt(esriSequence.getEsriShapeFile());
			dbfFileName = dbfPart + ".dbf";
			dbfFileOutput.set(selection.get(dbfFileName));
			if (dbfFileOutput.get() != null)
				return dbfFileOutput.get().createDBaseFileReader(ObjectUtils.defaultIfNull(charset, StandardCharsets.ISO_8859_1), timeZone);
			dbfFileOutput.set(selection.get(dbfPart + ".dbz"));
			if (dbfFileOutput.get() != null)
				return dbfFileOutput.get().createDBaseFileReader(ObjectUtils.defaultIfNull(charset, StandardCharsets.ISO_8859_1), timeZone);
			log.error("Config.Error: Can not find %s%n%s", dbfFileName, locationSetFile);
			return null;
		}

		AttributeFileComplexTypeChoiceSequence3 geoJsonSequence = choice.getAttributeFileComplexTypeChoiceSequence3();
		if (geoJsonSequence != null) {
			// A charset on GeoJSON is logged as an error but does not stop the reader from being
			// created.
			if (charset != null) log.error("Config.Error: Don't configure a charset for a geo json file%n%s", locationSetFile);
			dbfFileName = FileUtils.getPathWithOtherExtension(geoJsonSequence.getGeoJsonFile(), "geojson");
			dbfFileOutput.set(selection.get(dbfFileName));
			ShapeType shapeType = ShapeType.get(geoJsonSequence.getShapeType().toString());
			assert shapeType != null;
			if (dbfFileOutput.get() != null) return dbfFileOutput.get().createGeoJsonDBaseFileReader(shapeType, timeZone);
			log.error("Config.Error: Can not find %s%n%s", dbfFileName, locationSetFile);
			return null;
		}

		AttributeFileComplexTypeChoiceSequence4 dbfSequence = choice.getAttributeFileComplexTypeChoiceSequence4();
		// When none of the other three sequences is present, the DBF sequence must be.
		assert dbfSequence != null;
		String dbfPart = FileUtils.getPathWithoutExt(dbfSequence.getDbfFile());
		dbfFileName = dbfPart + ".dbf";
		dbfFileOutput.set(selection.get(dbfFileName));
		if (dbfFileOutput.get() != null) return dbfFileOutput.get().createDBaseFileReader(ObjectUtils.defaultIfNull(charset, StandardCharsets.ISO_8859_1), timeZone);
		dbfFileOutput.set(selection.get(dbfPart + ".dbz"));
		if (dbfFileOutput.get() != null) return dbfFileOutput.get().createDBaseFileReader(ObjectUtils.defaultIfNull(charset, StandardCharsets.ISO_8859_1), timeZone);

		log.error("Config.Error: Can not find %s%n%s", dbfFileName, locationSetFile);
		return null;
	}

	/**
	 * Only ESRI shape and GeoJSON resources carry geometry. All other resources give null, and
	 * parse then runs without points.
	 */
	private static @Nullable
	ShapeFileReader getShapeFileReader(AttributeFileComplexTypeChoice choice, ConfigFileSelection<Type.MapLayers> selection, GeoDatum geoDatum, Output<ConfigFile> shapeFileOutput, ConfigFile locationSetFile) throws Exception {
		String shpFileName;
		AttributeFileComplexTypeChoiceSequence2 esriSequence = choice.getAttributeFileComplexTypeChoiceSequence2();
		if (esriSequence != null) {
			String shpPart = FileUtils.getPathWithoutExt(esriSequence.getEsriShapeFile());
			shpFileName = shpPart + ".shp";
			shapeFileOutput.set(selection.get(shpFileName));
			// A geo datum configured in the sequence replaces the one passed in, before the reader
			// is created.
			geoDatum = LocationsResourceParser.getGeoDatum(esriSequence.getGeoDatumChoice(), geoDatum, selection, shpFileName, locationSetFile);
			if (shapeFileOutput.get() != null) return shapeFileOutput.get().createShapeFileReader(geoDatum);
			// Falls back to a .sll file with the same base path when no .shp file is found.
			shapeFileOutput.set(selection.get(shpPart + ".sll"));
			if (shapeFileOutput.get() != null) return shapeFileOutput.get().createShapeFileReader(geoDatum);
			log.error("Config.Error: Can not find %s%n%s", shpFileName, locationSetFile);
			return null;
		}


		AttributeFileComplexTypeChoiceSequence3 geoJsonSequence = choice.getAttributeFileComplexTypeChoiceSequence3();
		if (geoJsonSequence != null) {
			shpFileName = FileUtils.getPathWithOtherExtension(geoJsonSequence.getGeoJsonFile(), "geojson");
			shapeFileOutput.set(selection.get(shpFileName));
			ShapeType shapeType = ShapeType.get(geoJsonSequence.getShapeType().toString());
			assert shapeType != null;
			if (shapeFileOutput.get() != null) return shapeFileOutput.get().createGeoJsonShapeReader(shapeType);
			log.error("Config.Error: Can not find %s%n%s", shpFileName, locationSetFile);
			return null;
		}

		return null;
	}

	public boolean isMapLayerFilesValidationError() {
		return mapLayerFilesValidationError;
	}

	boolean isRequireAllValidConstraintLocationIdsInParentFile() {
		return requireAllValidConstraintLocationIdsInParentFile;
	}

	/**
	 * The column set is keyed by the hash of the column name. Bit 1 stands for
	 * requireAllLocationIdsInParentFile, bit 2 for ignoreNotAllowedLocationIds, and bit 4 is
	 * always set, so both flags give 7.
	 */
	TabularConfigFileInfo getTabularConfigFileInfo(IntRange locationIndexRange, UnmodifiableSet<String> shortNames, CharSequence[] enumerations, @Nullable IntSet excludedIndices) {
		UnmodifiableSet<TabularConfigFileColumnInfo> columnInfoSet = new UnmodifiableSet<>(columnInfos.build(), info -> info.getColumnName().hashCode());
		int flags = 0;
		if (ignoreNotAllowedLocationIds) flags |= 0x00000002;
		if (requireAllLocationIdsInParentFile) flags |= 0x00000001;
		flags |= 0x00000004;
		// When all ids are required, no index subset is passed on.
		IntSet locationIndices = requireAllLocationIdsInParentFile ? null : getIntSet(locationIndexRange, excludedIndices);
		return new TabularConfigFileInfo(locationSetFile, csvFile, columnInfoSet, locationIndexRange, locationIndices, expressionLocationIds.build(), expressionParentLocationIds.build(), shortNames, enumerations, flags);
	}

	/**
	 * Collects the indices of matched locations, renumbered so that excluded indices are left out.
	 * Returns null when every index in the range matched.
	 */
	private @Nullable
	IntSet getIntSet(IntRange locationIndexRange, @Nullable IntSet excludedIndices) {
		IntSet constraintLocationIndices = new IntSet();
		int max = list.getMax(location -> location.getIndex());
		int i = 0;
		// i counts the excluded indices seen so far, and later indices shift down by that count.
		// With firstIndex 100, exclusion {101} and matches 100 and 102, the result is {100, 101}.
		for (int j = firstIndex; j <= max; j++) {
			if (excludedIndices != null && excludedIndices.contains(j)) {
				i++;
				continue;
			}
			if (BinaryUtils.isBitSet(parsedLocations, j - firstIndex)) constraintLocationIndices.add(j - i);
		}
		if (constraintLocationIndices.size() == locationIndexRange.size()) return null;
		return constraintLocationIndices;
	}
}

/*
 * Turns the rows of one dBase table, optionally paired with a shape file, into Location objects
 * for a single location set. The constructor resolves relations, attribute definitions, the time
 * zone and the date format. parse() stores the reader and calls initDbfFunctions to build a column
 * function for each configured field. It then reads the rows one at a time through readLocation,
 * which creates a new location or merges extra time periods into an existing one. Every step
 * appends column metadata to columnInfos and may set mapLayerFilesValidationError. Those results
 * are only complete after parse has run, and getTabularConfigFileInfo and
 * isMapLayerFilesValidationError report them.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.AttributesSequence;
import nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType;
import nl.ixvodex.fews.castor.GeoDatumChoice;
import nl.ixvodex.fews.castor.LocationRelationComplexType;
import nl.ixvodex.fews.castor.LocationSetTableSequence1;
import nl.ixvodex.fews.castor.LocationSetTableSequence1Choice;
import nl.ixvodex.fews.castor.LocationSetTableSequence2;
import nl.ixvodex.fews.castor.LocationSetTableXYSequence;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.GeoCastorUtils;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AttributedShapes;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.ListBuilder;
import nl.ixvodex.util.ObjectCounter;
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
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.LatLongZOnlyPoint;
import nl.ixvodex.util.geodatum.XYZOnlyPoint;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.Logger;

import static java.lang.Double.NaN;
import static java.lang.String.format;
import static java.util.Objects.requireNonNull;
import static nl.ixvodex.util.AttributedShapesResourceUtils.getSingleTiledResourceShapes;
import static nl.ixvodex.util.Clasz.charSequences;
import static nl.ixvodex.util.Clasz.strings;
import static nl.ixvodex.util.ObjectUtils.unsafe;
import static nl.ixvodex.util.ShapeType.LINE;
import static nl.ixvodex.util.ShapeType.POINT;
import static nl.ixvodex.util.ShapeType.POLYGON;
import static nl.ixvodex.util.TextUtils.defaultIfNull;
import static nl.ixvodex.util.TextUtils.intern;
import static nl.ixvodex.util.TextUtils.lazyFormat;
import static nl.ixvodex.util.TextUtils.replaceAll;
import static nl.ixvodex.util.geodatum.GeoDatum.WGS_1984;
import static org.apache.logging.log4j.LogManager.getLogger;

/**
 * Instances carry mutable per-parse state: the reader, the column functions, the accumulated
 * column infos and the error flag. None of it is synchronized. Only the date format cache is kept
 * per thread.
 */
public final class LocationsResourceParser {
	private static final Logger log = getLogger();

	/**
	 * Passed as special columns only to the text functions built for toolTip and label (see the
	 * two-argument createTextFunction). Every other text function gets an empty list.
	 */
	static final UnmodifiableList<String> VIRTUAL_COLUMN_KEYWORDS = strings.list(
			"ID",
			"NAME",
			"DESCRIPTION",
			"LAST_VALUE",
			"LAST_VALUE_TIME",
			"FORECAST_START_TIME",
			"MAXIMUM_VALUE",
			"MAXIMUM_VALUE_TIME",
			"MINIMUM_VALUE",
			"MINIMUM_VALUE_TIME"
	);

	/**
	 * Per-thread cache of the last FastDateFormat built. The constructor hands it to
	 * FastDateFormat.getInstance and only stores a new entry when a different instance comes back.
	 */
	private static final ThreadLocalCache<FastDateFormat> DATE_FORMAT_THREAD_LOCAL_CACHE = new ThreadLocalCache<>();

	/**
	 * Interned once here. It appears in log messages and is recorded on every new Location as the
	 * set that created it.
	 */
	private final String creatorLocationSetId;
	private final ConfigFile locationSetFile;
	private final ConfigFile csvFile;
	private final Icons icons;
	private final LocationSetTableSequence1 sequence1;
	@Nullable
	private final LocationSetTableXYSequence xySequence;
	@Nullable
	private final LocationSetTableSequence2 sequence2;
	private final GeoDatum geoDatum;
	private final LocationRelations locationRelations;
	private final LocationRelation[] locationRelationArray;
	private final AttributeModifiers attributeModifiers;
	private final AttributeDefs attributeDefs;
	private final AttributeDef[] attributeDefArray;
	private final Set<String> attributeIds;
	private final FastDateFormat dateFormat;
	private final boolean createRelations;
	private final TimeZone timeZone;
	/**
	 * Set to true in initDbfFunctions only when the start/end date-time choice is configured. Rows
	 * with an id already seen are then merged into the existing location as extra periods instead
	 * of being reported as duplicates.
	 */
	private boolean allowMultipleRowsPerLocation = false;
	private final boolean readOnly;
	@Nullable
	private DBaseFileReader dBaseFileReader;
	/**
	 * Every column function starts as NONE and keeps that value when its element is absent from
	 * the configuration. Callers test this with isNone() before relying on a column.
	 */
	private DbaseTextFunction locationIdDbfFunction = DbaseTextFunction.NONE;
	private DbaseTextFunction parentLocationIdDbfFunction = DbaseTextFunction.NONE;
	private DbaseTextFunction nameDbfFunction = DbaseTextFunction.NONE;
	private DbaseTextFunction shortNameDbfFunction = DbaseTextFunction.NONE;
	private DbaseTextFunction descriptionDbfFunction = DbaseTextFunction.NONE;
	private DbaseTextFunction labelDbfFunction = DbaseTextFunction.NONE;
	private DbaseTextFunction toolTipDbfFunction = DbaseTextFunction.NONE;
	private DbaseTextFunction iconNameDbfFunction = DbaseTextFunction.NONE;
	private DbaseTextFunction startTimeDbfFunction = DbaseTextFunction.NONE;
	private DbaseTextFunction endTimeDbfFunction = DbaseTextFunction.NONE;
	private DbaseNumberFunction xDbfFunction = DbaseNumberFunction.NONE;
	private DbaseNumberFunction yDbfFunction = DbaseNumberFunction.NONE;
	private DbaseNumberFunction zDbfFunction = DbaseNumberFunction.NONE;
	private DbaseNumberFunction bedLevelDbfFunction = DbaseNumberFunction.NONE;
	private DbaseNumberFunction layerSigmaCoordinateDbfFunction = DbaseNumberFunction.NONE;
	private DbaseNumberFunction areaDbfFunction = DbaseNumberFunction.NONE;
	/**
	 * Its order matches locationRelationArray, because both are mapped in order from
	 * sequence2.getRelation(). Index i of one array belongs to index i of the other.
	 */
	private DbaseTextFunction[] relatedLocationIdFunctions = DbaseTextFunction.clasz.emptyArray();
	/**
	 * The four attribute function arrays are sized to attributeDefArray.length in initDbfFunctions
	 * and filled by AttributeUtils.createDbfFunctions. Each index matches the attribute definition
	 * at the same position.
	 */
	private DbaseTextFunction[] attributeDbfTextFunctions = DbaseTextFunction.clasz.emptyArray();
	private DbaseNumberFunction[] attributeDbfNumberFunctions = DbaseNumberFunction.clasz.emptyArray();
	private DbaseBooleanFunction[] attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.emptyArray();
	private DbaseDateTimeFunction[] attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.emptyArray();
	/**
	 * Working buffers of the same length, passed to AttributeUtils.parseAttributes on every row.
	 */
	private String[] attributeDbfTextLastValues = strings.emptyArray();
	private CharSequence[] attributeDbfTextLastCompactValues = charSequences.emptyArray();
	/**
	 * Set by many parsing steps and never reset. Callers read it through
	 * isMapLayerFilesValidationError after parse.
	 */
	private boolean mapLayerFilesValidationError = false;
	private PersistentIds persistentIds = PersistentIds.NONE;

	/**
	 * Appended to while the column functions are built and while initDbfFunctions runs.
	 * getTabularConfigFileInfo turns it into a set.
	 */
	private final ArrayBuilder<TabularConfigFileColumnInfo> columnInfos = TabularConfigFileColumnInfo.clasz.newArrayBuilder();
	/**
	 * Ids that were computed by a non-simple expression rather than read straight from one column,
	 * collected row by row for the tabular file info.
	 */
	private final ArrayBuilder<String> expressionLocationIds = strings.newArrayBuilder();
	private final ArrayBuilder<String> expressionParentLocationIds = strings.newArrayBuilder();

	public LocationsResourceParser(final LocationContext context, final LocationSetTableSequence1 sequence1,
			@Nullable final LocationSetTableXYSequence xySequence, @Nullable final LocationSetTableSequence2 sequence2,
			final ConfigFile locationSetFile, final ConfigFile csvFile, final String locationSetId, final GeoDatum geoDatum,
			final boolean alwaysCreateRelations, final boolean readOnly) throws Exception {
		Arguments.require.notNull(sequence1).notNull(geoDatum);
		this.sequence1 = sequence1;
		this.xySequence = xySequence;
		this.sequence2 = sequence2;
		this.locationSetFile = locationSetFile;
		this.csvFile = csvFile;
		this.creatorLocationSetId = intern(locationSetId);
		this.geoDatum = geoDatum;
		icons = context.icons;
		locationRelations = context.locationRelations;
		// createRelations reads sequence2, and it logs creatorLocationSetId and locationSetFile,
		// so those fields must be assigned before this call.
		locationRelationArray = createRelations(locationRelations);
		// Related-location tracking is enabled either when the caller forces it or when at least
		// one relation is configured. Otherwise every location gets RelatedLocations.NONE.
		createRelations = alwaysCreateRelations || locationRelationArray.length > 0;
		this.readOnly = readOnly;
		attributeIds = new HashSet<>();
		attributeDefs = context.attributeDefs;
		attributeModifiers = context.attributeModifiers;
		// Receives the still-empty attributeIds set, which getAttributeIds later exposes. The
		// attributes sequence is null when sequence2 is absent.
		attributeDefArray = AttributeUtils.createAttributeDefs(1, attributeDefs,
				sequence2 == null ? null : sequence2.getAttributesSequence(), attributeIds, locationSetFile,
				lazyFormat("location set %s", locationSetId));
		// Falls back to GMT when no offset is configured. dateFormat uses this zone to parse start
		// and end times.
		timeZone = sequence1.getTimeZoneOffset() != null ? CastorUtils.createTimeZoneFromCastor(null, sequence1.getTimeZoneOffset(), locationSetFile) : TimeZoneUtils.GMT;
		String dateTimePattern = intern(sequence1.getDateTimePattern(), "yyyyMMdd");
		// The cached format is offered to getInstance. If a different instance is returned, it
		// replaces the cache entry, stored with its memory size.
		FastDateFormat cachedFormat = DATE_FORMAT_THREAD_LOCAL_CACHE.get();
		dateFormat = FastDateFormat.getInstance(dateTimePattern, timeZone, Locale.US, cachedFormat);
		if(cachedFormat != dateFormat)
			DATE_FORMAT_THREAD_LOCAL_CACHE.set(dateFormat, dateFormat.getMemorySize());
	}

	/**
	 * Decides in order. A null choice gives the default datum. A projection-file flag gives the
	 * datum read from the prj file. A choice without a datum name gives the default. Otherwise the
	 * named datum is looked up, and the assertion expects the name to resolve.
	 */
	public static GeoDatum getGeoDatum(@Nullable final GeoDatumChoice choice, final GeoDatum defaultGeoDatum,
			final ConfigFileSelection<Type.MapLayers> configSelection, final String locationSetId,
			final ConfigFile configFile) throws ConfigException {
		if(choice == null)
			return defaultGeoDatum;
		else if(choice.getProjectionFileAvailable())
			return GeoCastorUtils.getPrjFileGeoDatum(configSelection, locationSetId, configFile);
		else if(choice.getGeoDatum() == null)
			return defaultGeoDatum;
		else {
			GeoDatum geoDatum = GeoDatum.get(choice.getGeoDatum());
			assert geoDatum != null;
			return geoDatum;
		}
	}

	/**
	 * Returns one slot per configured relation, in configuration order, so the indices stay
	 * aligned with relatedLocationIdFunctions. A DuplicateException from either call is logged,
	 * and that slot becomes LocationRelation.NONE instead of being dropped.
	 */
	private LocationRelation[] createRelations(final LocationRelations locationRelations) {
		if(sequence2 == null)
			return LocationRelation.clasz.emptyArray();
		// only needed to detect duplicate relation ids when there is more than one relation
		final Set<String> relationIds = sequence2.getRelationCount() <= 1 ? null : new HashSet<>(sequence2.getRelationCount());
		return LocationRelation.clasz.newArrayFromMapped(sequence2.getRelation(), o -> {
					LocationRelationComplexType relation = (LocationRelationComplexType)o;
					try {
						if(relationIds != null)
							CollectionUtils.extend(relationIds, relation.getId());
						return locationRelations.addIfAbsent(relation.getId(), false);
					} catch(DuplicateException e) {
						log.error("Config.Error:Relation %s in location set %s is listed twice%n%s", relation.getId(),
								creatorLocationSetId, locationSetFile);
						return LocationRelation.NONE;
					}
				});
	}

	/**
	 * Builds the reader function for every configured field against dBaseFileReader, so it has to
	 * run after parse stores the reader and before any row is read. Virtual entries whose names
	 * start with "~" describe values that are derived rather than read from a single dbf column.
	 */
	private void initDbfFunctions() {
		locationIdDbfFunction = createTextFunction(sequence1.getId(),
				"locationId", AttributeDef.Predefined.ID, true, "Location id");
		// A simple expression maps straight onto a dbf column, and that column was already
		// recorded by createTextFunction. Only a computed id gets the extra virtual ~LOCATION_ID
		// entry, which carries the expression.
		if(!locationIdDbfFunction.isSimpleExpression()) {
			assert locationIdDbfFunction.getExpression() != null;
			columnInfos.add(new TabularConfigFileColumnInfo("~LOCATION_ID", sequence1.getId().getColumnDisplayName(),
					AttributeDef.Predefined.EXPRESSION_ID, false, strings.emptyArray(),
					TextUtils.MATCH_ALL, locationIdDbfFunction.getExpression(), ""));
		}

		parentLocationIdDbfFunction = createTextFunction(sequence1.getParentLocationId(),  "parentLocationId", AttributeDef.Predefined.PARENT_ID, false, "Parent Location id");
		if(!parentLocationIdDbfFunction.isNone()) {
			final String columnDisplayName = sequence1.getParentLocationId().getColumnDisplayName();
			// Derives a display name for the parent name column from the parent id column. For
			// example, "Parent ID" becomes "Parent NAME" and "parentLocationId" becomes
			// "parentLocationName".
			final String parentNameColumn = columnDisplayName == null ? null : columnDisplayName.replace("id", "name").replace("ID", "NAME").replace("Id", "Name");
			columnInfos.add(new TabularConfigFileColumnInfo("~PARENT_LOCATION_NAME", parentNameColumn,
					AttributeDef.Predefined.PARENT_NAME, false, strings.emptyArray(),
					TextUtils.MATCH_ALL, "", "Parent Location Name"));

			assert parentLocationIdDbfFunction.getExpression() != null;
			if(!parentLocationIdDbfFunction.isSimpleExpression()) {
				columnInfos.add(new TabularConfigFileColumnInfo("~PARENT_LOCATION_ID",columnDisplayName,
						AttributeDef.Predefined.EXPRESSION_PARENT_ID, false, strings.emptyArray(),
						TextUtils.MATCH_ALL, parentLocationIdDbfFunction.getExpression(), ""));
			}

			final String expression = parentLocationIdDbfFunction.isSimpleExpression() || parentLocationIdDbfFunction.getExpression() == null ?  "" : parentLocationIdDbfFunction.getExpression();
			// A display name is attached only when the function reads exactly one dbf column. With
			// several columns it would be unclear which one the name belongs to.
			final String columnName = parentLocationIdDbfFunction.getDbaseColumnCount() == 1 ? columnDisplayName : null;
			parentLocationIdDbfFunction.getDbaseColumns().forEach((column) -> columnInfos.add(new TabularConfigFileColumnInfo(column.getName(),
					columnName, AttributeDef.Predefined.PARENT_ID, false, strings.emptyArray(),
					TextUtils.MATCH_ALL, expression, "Parent Location Id")));
		}

		nameDbfFunction = createTextFunction(sequence1.getName(),
				"name", AttributeDef.Predefined.NAME, false, "Location Name");
		if(!nameDbfFunction.isNone() && !nameDbfFunction.isSimpleExpression()) {
			assert nameDbfFunction.getExpression() != null;
			columnInfos.add(new TabularConfigFileColumnInfo("~LOCATION_NAME", sequence1.getName().getColumnDisplayName(),
					AttributeDef.Predefined.EXPRESSION_NAME, false, strings.emptyArray(),
					TextUtils.MATCH_ALL, nameDbfFunction.getExpression(), "Location Name"));
		}

		shortNameDbfFunction = createTextFunction(sequence1.getShortName(),
				"shortName");

		descriptionDbfFunction = createTextFunction(sequence1.getDescription(), "description");
		iconNameDbfFunction = createTextFunction(sequence1.getIconName(), "iconName");
		toolTipDbfFunction = createTextFunction(sequence1.getToolTip(), "toolTip");
		toolTipDbfFunction.detectEscapedEndOfLineMark();
		labelDbfFunction = createTextFunction(sequence1.getLabel(), "label");
		// Three cases. No choice means locations are valid at any time. The start/end sequence
		// allows several rows per location. Otherwise the single-row visibility start and end
		// times are used.
		LocationSetTableSequence1Choice c = sequence1.getLocationSetTableSequence1Choice();

		if(c == null) {
			startTimeDbfFunction = DbaseTextFunction.NONE;
			endTimeDbfFunction = DbaseTextFunction.NONE;
		} else if(c.getLocationSetTableSequence1ChoiceSequence() != null) {
			allowMultipleRowsPerLocation = true;
			startTimeDbfFunction = createTextFunction(c.getLocationSetTableSequence1ChoiceSequence().getStartDateTime(),
					"startTime");
			endTimeDbfFunction = createTextFunction(c.getLocationSetTableSequence1ChoiceSequence().getEndDateTime(),
					"endTime");
		} else {
			startTimeDbfFunction = createTextFunction(c.getLocationSetTableSequence1ChoiceSequence2().getVisibilityStartTime(),
					"visibilityStartTime");
			endTimeDbfFunction = createTextFunction(c.getLocationSetTableSequence1ChoiceSequence2().getVisibilityEndTime(),
					"visibilityEndTime");
		}


		// X and Y come only from the xy sequence and are mandatory there. Without it, coordinates
		// come from the shape file in readLocation.
		if(xySequence == null) {
			xDbfFunction = DbaseNumberFunction.NONE;
			yDbfFunction = DbaseNumberFunction.NONE;
		} else {
			xDbfFunction = createNumberFunction(xySequence.getX(), "x", AttributeDef.Predefined.X, true, "X Coordinate in " + geoDatum);
			yDbfFunction = createNumberFunction(xySequence.getY(), "y", AttributeDef.Predefined.Y, true, "Y Coordinate in " + geoDatum);
		}
		zDbfFunction = sequence2 == null ? DbaseNumberFunction.NONE : createNumberFunction(sequence2.getZ(), "z", AttributeDef.Predefined.Z, false, "Elevation use to convert a local datum to a global datum");
		bedLevelDbfFunction = sequence2 == null ? DbaseNumberFunction.NONE : createNumberFunction(sequence2.getBedLevel(), "bedLevel", AttributeDef.Predefined.BED_LEVEL, false, "Bed Level");
		layerSigmaCoordinateDbfFunction = sequence2 == null ? DbaseNumberFunction.NONE : createNumberFunction(sequence2.getLayerSigmaCoordinate(), "layerSigmaCoordinate", AttributeDef.Predefined.LAYER_SIGMA_COORDINATE, false, "Layer sigma coordinate");
		areaDbfFunction = sequence2 == null ? DbaseNumberFunction.NONE : createNumberFunction(sequence2.getArea(), "area", AttributeDef.Predefined.AREA, false, "Area");
		// Mapped in the same order as locationRelationArray, so parseRelatedLocations can use the
		// same index for both arrays.
		relatedLocationIdFunctions = sequence2 == null ? DbaseTextFunction.clasz.emptyArray() :
				DbaseTextFunction.clasz.newArrayFromMapped(sequence2.getRelation(), o -> {
					final LocationRelationComplexType relation = (LocationRelationComplexType)o;
					return createTextFunction(relation.getRelatedLocationId(), format("relation %s", relation.getId()));
				});
		// These arrays are sized even when no attributes sequence exists, so that parseAttributes
		// always receives arrays matching attributeDefArray.
		attributeDbfTextFunctions = DbaseTextFunction.clasz.newArray(attributeDefArray.length);
		attributeDbfNumberFunctions = DbaseNumberFunction.clasz.newArray(attributeDefArray.length);
		attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.newArray(attributeDefArray.length);
		attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.newArray(attributeDefArray.length);
		attributeDbfTextLastValues = strings.newArray(attributeDefArray.length);
		attributeDbfTextLastCompactValues = charSequences.newArray(attributeDefArray.length);
		final AttributesSequence attributesSequence = sequence2 == null ? null : sequence2.getAttributesSequence();
		// With no attributes sequence the method returns here, which also skips the last-edit
		// columns below.
		if(attributesSequence == null)
			return;
		assert dBaseFileReader != null;
		final boolean ok = AttributeUtils.createDbfFunctions(dBaseFileReader, attributesSequence, attributeDefArray,
				attributeDbfTextFunctions, attributeDbfNumberFunctions, attributeDbfBooleanFunctions, attributeDbfDateTimeFunctions,
				locationSetFile, csvFile, dateFormat, columnInfos,
				lazyFormat("location set %s", creatorLocationSetId));

		// The last-edit user and time columns are described only for editable location sets.
		if(!readOnly) {
			columnInfos.add(new TabularConfigFileColumnInfo("~LAST_EDIT_USER", null,
					AttributeDef.Predefined.LAST_EDIT_USER, false, strings.emptyArray(),
					TextUtils.MATCH_ALL, "", "User who made the last edit to this row"));
			columnInfos.add(new TabularConfigFileColumnInfo("~LAST_EDIT_TIME", null,
					AttributeDef.Predefined.LAST_EDIT_TIME, false, strings.emptyArray(),
					TextUtils.MATCH_ALL, "", "Last edit to this row made by a user"));
		}

		if(!ok)
			mapLayerFilesValidationError = true;
	}

	/**
	 * Returns NONE for an absent element. Otherwise it records one column info per dbf column the
	 * function reads. The expression is recorded only when the function is not a simple
	 * expression, and an empty string is used otherwise.
	 */
	private DbaseTextFunction createTextFunction(final @Nullable ColumnDisplayNameAnnotatedIdType id,
			final String virtualFileColumnName, final AttributeDef type, final boolean mandatory,
			final String description) {
		if(id == null)
			return DbaseTextFunction.NONE;

		final DbaseTextFunction dbfFunction = createTextFunction(id.getContent(), virtualFileColumnName);
		final String expression = dbfFunction.isSimpleExpression() || dbfFunction.getExpression() == null ?  "" : dbfFunction.getExpression();
		final String columnName = (dbfFunction.getDbaseColumnCount() == 1) ? id.getColumnDisplayName() : null;

		dbfFunction.getDbaseColumns().forEach((column) -> columnInfos.add(new TabularConfigFileColumnInfo(column.getName(),
				columnName, type, LocationRelation.NONE, mandatory, expression, description)));

		return dbfFunction;
	}

	/**
	 * The expression text is trimmed before compiling. An error while compiling only sets the
	 * validation flag; the function is still returned to the caller.
	 */
	private DbaseTextFunction createTextFunction(final @Nullable String id, final String virtualFileColumnName) {
		if(id == null)
			return DbaseTextFunction.NONE;

		final UnmodifiableList<String> specialColumn = virtualFileColumnName.equals("toolTip") || virtualFileColumnName.equals("label")
				? VIRTUAL_COLUMN_KEYWORDS : strings.emptyList();
		assert dBaseFileReader != null;
		final DbaseTextFunction dbfFunction = new DbaseTextFunction(id.trim(), dBaseFileReader, specialColumn, strings.emptyArray(), TextUtils.MATCH_ALL, false, locationSetFile, csvFile,
				lazyFormat("%s defined in location set %s", virtualFileColumnName, creatorLocationSetId));
		if(dbfFunction.isError())
			mapLayerFilesValidationError = true;
		return dbfFunction;
	}

	/**
	 * The numeric counterpart of the annotated createTextFunction. It follows the same rules for
	 * the display name, which is attached only for a single column, and for the expression text.
	 */
	private DbaseNumberFunction createNumberFunction(final @Nullable ColumnDisplayNameAnnotatedIdType number,
			final String virtualFileColumnName, final AttributeDef type, final boolean mandatory, final String description) {
		if(number == null)
			return DbaseNumberFunction.NONE;

		final DbaseNumberFunction dbfFunction = createNumberFunction(number.getContent(), virtualFileColumnName);
		final String expression = dbfFunction.isSimpleExpression() || dbfFunction.getExpression() == null ?  "" : dbfFunction.getExpression();
		final String columnName = (dbfFunction.getDbaseColumnCount() == 1) ? number.getColumnDisplayName() : null;

		dbfFunction.getDbaseColumns().forEach((column) -> columnInfos.add(new TabularConfigFileColumnInfo(column.getName(),
				columnName, type, LocationRelation.NONE, mandatory, expression, description)));

		return dbfFunction;
	}

	/**
	 * Here the number expression is passed untrimmed. A construction error sets the validation
	 * flag, but the function is still returned.
	 */
	private DbaseNumberFunction createNumberFunction(final @Nullable String number, final String virtualFileColumnName) {
		if(number == null)
			return DbaseNumberFunction.NONE;
		assert dBaseFileReader != null;
		final DbaseNumberFunction dbfFunction = new DbaseNumberFunction(number, dBaseFileReader, locationSetFile,
				lazyFormat("%s defined in location set %s", virtualFileColumnName, creatorLocationSetId));
		if(dbfFunction.isError())
			mapLayerFilesValidationError = true;
		return dbfFunction;
	}

	@SuppressWarnings("ReferenceEquality")
	public UnmodifiableList<Location> parse(final DBaseFileReader dBaseFileReader, final @Nullable AttributedShapesResource shapesResource,
			final Constraint<Location> constraint, final PersistentIds persistentIds,
			final ObjectCounter<CompoundKey<String,String>> importsOfCsvFileCounter,
			final Deduplicator deduplicator, final boolean supportLocationsWithoutCoordinates,
			final EntrySet<Location> locations) throws Exception {
		// Returns the locations added by this call and also extends the shared locations set. The
		// reader is closed when the row loop ends, even if an exception is thrown.
		Arguments.require.notNull(dBaseFileReader).nullable(shapesResource).notNull(constraint)
				.notNull(persistentIds).notNull(importsOfCsvFileCounter).notNull(deduplicator).notNull(locations);
		this.dBaseFileReader = dBaseFileReader;
		this.persistentIds = persistentIds;

		// Coordinates must come from dbf columns, from a shape file or from a parent location,
		// unless locations without coordinates are explicitly supported. Otherwise the set is
		// rejected and nothing is added.
		if(xySequence == null && shapesResource == null && sequence1.getParentLocationId() == null && !supportLocationsWithoutCoordinates) {
			log.error("Config.Error: When coordinates are not available in dbf file for location set %s the shape file is required%n%s%n%s",
					creatorLocationSetId, locationSetFile, dBaseFileReader);
			mapLayerFilesValidationError = true;
			return Location.clasz.emptyList();
		}

		// Defaults to POINT. getShapes overwrites it with the shape type of the resource when one
		// is given.
		final Output<ShapeType> shapeType = Output.of(POINT);
		final GeoMultiPoints shapes = getShapes(shapesResource, shapeType);

		// The key combines the virtual file name with the id expression. The warning is logged
		// only when the count reaches exactly 2, so a third import of the same table does not warn
		// again.
		int occurances = importsOfCsvFileCounter.increment(new CompoundKey<>(dBaseFileReader.getVirtualFileName(), sequence1.getId().getContent()));
		if(occurances == 2)
			log.warn("Config.Warn:%s is listed more than once, read table once and filter with constraints%n%s", dBaseFileReader, locationSetFile);
		// Locations already present before this call belong to earlier location sets. validate
		// compares each location's index with this size to reject ids those sets already defined.
		int initialSize = locations.size();
		final ListBuilder<Location> locationBuilder = Location.clasz.newListBuilder();

		try(final DBaseFileReader dbf = dBaseFileReader) {
			locations.ensureCapacity(locations.size() + dBaseFileReader.getRows());
			// Shapes are matched to rows by position, so the row count must equal the shape count.
			// A mismatch is logged, flagged and thrown.
			if(shapes != null && dBaseFileReader.getRows() != shapes.size()) {
				log.error("Config.Error: number of rows in dbase file (%d)  should be the same as the number of polygons/lines in shape file (%d for location set %s%n%s%n%s",
						dBaseFileReader.getRows(), shapes.size(), creatorLocationSetId, locationSetFile, dBaseFileReader);
				mapLayerFilesValidationError = true;
				throw new Exception(format("Config.Error: number of rows in dbase file (%d)  should be the same as the number of polygons/lines in shape file (%d for location set %s%n%s%n%s",
						dBaseFileReader.getRows(), shapes.size(), creatorLocationSetId, locationSetFile, dBaseFileReader));
			}


			initDbfFunctions();
			int index = 0;
			while(dBaseFileReader.next()) {
				// The index only advances when shapes are present, so row n is paired with shape
				// n.
				final GeoMultiPoint shape = shapes == null ? null : shapes.get(index++);
				assert shape == null || shape.getGeoDatum() == WGS_1984;
				// Z is read once per row, before the point, because both the dbf point and the
				// shape point are built with it.
				final double z = zDbfFunction.readNumber();
				final GeoPoint dbfPoint = readDbfPoint(z);
				assert dbfPoint == null || dbfPoint.getGeoDatum() == geoDatum;
				readLocation(z, shape, shapeType.get(), dbfPoint, constraint, locations, initialSize, deduplicator, locationBuilder);
			}
		}

		UnmodifiableList<Location> added = locationBuilder.build();
		// The continuity check runs only after all rows are read, because one location's periods
		// can come from several rows.
		if(isCheckForContinuousPeriod())
			added.forEach(l -> logGapsAndOverlap(dBaseFileReader, l));
		added.forEach(l->l.clearPeriodMarks());
		return added;
	}

	/**
	 * Returns null when there is no resource. It also returns null for point shapes when dbf xy
	 * columns exist, so the dbf coordinates take precedence. shapeType is still updated from the
	 * resource in that case.
	 */
	private @Nullable GeoMultiPoints getShapes(final @Nullable AttributedShapesResource shapesResource,
			final Output<ShapeType> shapeType) throws Exception {
		if(shapesResource == null)
			return null;

		AttributedShapes shapes = getSingleTiledResourceShapes(shapesResource, xySequence != null);
		shapeType.set(shapesResource.getShapeType());
		if(shapeType.get() == POINT && xySequence != null)
			return null;
		return requireNonNull(shapes.getShapes());
	}

	/**
	 * Logs one error per location whose periods leave gaps or overlap, listing every such period.
	 * It does nothing when getGaps is empty.
	 */
	private static void logGapsAndOverlap(final DBaseFileReader reader, final Location location) {
		Period[] periods = location.getGaps();
		if(periods.length == 0)
			return;
		final StringBuilder message = new StringBuilder(10);
		message.append("\nWhen this is on purpose, this check can be turned off " +
				"with the option <checkForContinuousPeriod> below the reference to the file specified above.");
		message.append("\nPeriods with gaps or overlap: ");
		for(Period period : periods) {
			message.append(period);
			message.append("; ");
		}
		log.error("Config.Error: The start and end times for %s don't result in a continuous period%n%s%s",
				location.getId(), reader.getVirtualFileName(), message);
	}

	/**
	 * The check is on by default. Only the start/end date-time sequence can switch it off, through
	 * its checkForContinuousPeriod option.
	 */
	private boolean isCheckForContinuousPeriod() {
		if(sequence1.getLocationSetTableSequence1Choice() == null)
			return true;
		if(sequence1.getLocationSetTableSequence1Choice().getLocationSetTableSequence1ChoiceSequence() == null)
			return true;
		return sequence1.getLocationSetTableSequence1Choice().getLocationSetTableSequence1ChoiceSequence().getCheckForContinuousPeriod();
	}

	public Set<String> getAttributeIds() {
		return unsafe(attributeIds);
	}

	/**
	 * Processes one dbf row. It skips the row on a missing or over-long id, on an invalid period,
	 * or on a failed merge. Otherwise it fills parent, period, relations and attributes. A new
	 * location is only kept if addNewLocation accepts it, and polygon or line geometry is attached
	 * for this row's period.
	 */
	private void readLocation(final double z, final @Nullable GeoMultiPoint shape, final ShapeType type,
			final @Nullable GeoPoint xy, final Constraint<Location> constraint, final EntrySet<Location> locations,
			final int initialSize, final Deduplicator deduplicator, final ListBuilder<Location> locationBuilder) throws IOException {
		String locationId = intern(locationIdDbfFunction.readText());
		if(locationId == null)
			return;

		if(!locationIdDbfFunction.isSimpleExpression())
			expressionLocationIds.add(locationId);

		// The limit of 64 counts UTF-encoded bytes, so an id with fewer than 64 multi-byte
		// characters can still be rejected.
		if(TextUtils.getUtfLen(locationId) > 64) {
			log.error("Config.Error: Location id %s contains more than 64 characters/bytes, %n%s%n%s", locationId,
					dBaseFileReader, locationSetFile);
			return;
		}
		// An existing location is looked up only when several rows per location are allowed.
		// Otherwise a repeated id is caught later as a duplicate in addNewLocation.
		final Location existingLocation = this.allowMultipleRowsPerLocation ? locations.get(Location.calculateHashCode(locationId), locationId) : null;

		// Dbf coordinates win when both X and Y are available. For example, an empty X cell makes
		// isXYAvailable false, and the point then falls back to the shape.
		GeoPoint point = xy != null && xy.isXYAvailable() ? xy : getShapePoint(shape, type, z);
		Period period = readPeriod(locationId);
		if(period == Period.NEVER)
			return;
		Location location = createOrValidateLocation(locationId, period, point, existingLocation, locations.size(), initialSize, deduplicator);
		if(location == null)
			return;

		parseParentId(location);
		location.addPeriod(period);
		parseRelatedLocations(location, period, locationRelations);
		AttributeUtils.parseAttributes(location, period, 0,
				attributeDefArray, attributeDbfTextFunctions, attributeDbfNumberFunctions, attributeDbfBooleanFunctions, attributeDbfDateTimeFunctions,
				attributeDbfTextLastValues, attributeDbfTextLastCompactValues, deduplicator);
		// Attributes are parsed before the constraint check, so the constraint can see them. A
		// rejected new location returns before any geometry is built.
		if(existingLocation == null && !addNewLocation(constraint, locations, locationBuilder, locationId, location))
			return;

		final double area = getArea(locationId);
		if(type == POLYGON)
			location.initPolygonGeometry(period, new PolygonGeometry(shape, point.isXYAvailable() ? point : null, area, locationId));
		if(type == LINE)
			location.initLineGeometry(period, new LineGeometry(shape, point.isXYAvailable() ? point : null, locationId));
	}

	/**
	 * Returns NaN when no area column is configured. A missing or zero value is logged and
	 * replaced by 0, without setting the validation flag.
	 */
	private double getArea(final String locationId) throws IOException {
		if(areaDbfFunction.isNone())
			return NaN;
		final double area = areaDbfFunction.readNumber();
		if(Double.isNaN(area) || area == 0) {
			log.error("Config.Error: area is missing for %s%n%s%n%s", locationId, dBaseFileReader, locationSetFile);
			return 0;
		}
		return area;
	}

	private boolean addNewLocation(final Constraint<Location> constraint, final EntrySet<Location> locations,
			final ListBuilder<Location> locationBuilder, final String locationId, final Location location) {
		// A location rejected by the constraint is dropped silently, without a log message or the
		// flag.
		if (!location.isConstraintValidForAnyTimeOrAnyModifier(constraint)) return false; // check filter
		try {
			// The location is added to the shared set first, so a duplicate throws before it can
			// reach this call's builder.
			locations.extend(location); // add to complete locations set
			locationBuilder.add(location); // add to resource locations
		} catch (DuplicateException e) {
			assert !allowMultipleRowsPerLocation;
			log.error("Config.Error: Location with id %s listed twice in %s", locationId, dBaseFileReader);
			mapLayerFilesValidationError = true;
			return false;
		}
		return true;
	}

	private void parseParentId(final Location location) throws IOException {
		// The parent id is read on every row. Ids produced by expressions are recorded before the
		// null check.
		final String parentLocationId = intern(parentLocationIdDbfFunction.readText());
		if(!parentLocationIdDbfFunction.isNone() && !parentLocationIdDbfFunction.isSimpleExpression())
			expressionParentLocationIds.add(parentLocationId);

		if(parentLocationId == null)
			return; //no parent

		if(TextUtils.equals(location.getId(), parentLocationId)) {
			log.error("Config.Error: location id %s and parent location id are not allowed to be the same in location set%n%s", location.getId(), locationSetFile);
			mapLayerFilesValidationError = true;
			return;
		}

		// The first row of a location stores its parent id. On later rows of the same location the
		// value must match; a different value is logged.
		String storedParentLocationId = location.getTemporaryParentLocationId();
		if(storedParentLocationId == null) //The first parent id of multiple relating to same location
			location.initTemporaryParentLocationId(parentLocationId);
		else if(!TextUtils.equals(storedParentLocationId, parentLocationId)) //a later parent id of records relating to same location
			log.error("Config.Error: Parent location id %s for location %s can not change over time%n%s", parentLocationId, location.getId(), dBaseFileReader);
	}

	/**
	 * For a new id it reads every descriptive field and builds the Location. Its index is the
	 * current size of the shared set. For an id already seen, it only re-reads name, short name
	 * and description and passes them to validate.
	 */
	private @Nullable Location createOrValidateLocation(final String locationId, final Period period,
			final GeoPoint point, @Nullable Location location, final int index, final int initialSize,
			final Deduplicator deduplicator) throws IOException {
		if(location == null) {
			// The defaults chain: name defaults to the id, and short name defaults to the resolved
			// name.
			final String name = defaultIfNull(nameDbfFunction.readText(), locationId);
			final String description = defaultIfNull(descriptionDbfFunction.readText(), "");
			final String shortName = defaultIfNull(shortNameDbfFunction.readText(), name);
			final String iconName = iconNameDbfFunction.readText();
			String label = labelDbfFunction.readText();
			// A literal backslash followed by n in the label text becomes a real line break.
			if(label != null)
				label = replaceAll(label, "\\n", "\n");
			if(!toolTipDbfFunction.isNone()) {
				deduplicator.intern(locationId);
				deduplicator.intern(name);
				deduplicator.intern(description);
			}
			final CharSequence toolTip = toolTipDbfFunction.readInternedCharSequence(deduplicator);
			final RelatedLocations relatedLocations = createRelations ? new RelatedLocations(locationRelations) : RelatedLocations.NONE;

			// map must run before getPersistentId, which supplies the persistent id for the
			// Location constructed below.
			persistentIds.map(locationId);

			final double bedLevel = bedLevelDbfFunction.readNumber();

			double layerSigmaCoordinate = layerSigmaCoordinateDbfFunction.readNumber();
			// The sigma coordinate must lie in [-1, 1]. For example, 1.5 is logged and stored as
			// NaN. A NaN input passes the check, since both comparisons are false.
			if(layerSigmaCoordinate < -1. || layerSigmaCoordinate > 1.) {
				log.error("Config.Error: Invalid sigma layer coordinate %s for location %s%n%s",
						layerSigmaCoordinate, locationId, dBaseFileReader);
				layerSigmaCoordinate = NaN;
			}

			location = new Location(locationId, persistentIds.getPersistentId(), name, description, shortName,
					point, bedLevel, layerSigmaCoordinate,
					label, toolTip, creatorLocationSetId, period, relatedLocations,
					new Attributes(attributeDefs, attributeModifiers), locationSetFile, persistentIds.getConfigFile(),
					false, index);
			// Without an icon column the default icon is used. A named icon is looked up with the
			// default icon as fallback, and it is only set when the lookup returns an icon.
			final BufferedImageIcon icon = iconName == null ? Location.getDefaultIcon() :
					icons.get(iconName, Location.getDefaultIcon(), locationSetFile);
			if(icon != null)
				location.initIcon(icon);
		} else {
			final String name = defaultIfNull(nameDbfFunction.readText(), locationId);
			final String description = defaultIfNull(descriptionDbfFunction.readText(), "");
			final String shortName = defaultIfNull(shortNameDbfFunction.readText(), name);
			if(!validate(location, initialSize, period, name, shortName, description))
				return null;
		}
		return location;
	}

	private boolean validate(final Location location, final int initialSize, final Period period,
			final String name, final String shortName, final String description) {
		// An index below initialSize means the location came from an earlier location set, so the
		// row is rejected.
		if(location.getIndex() < initialSize) {
			log.error("Config.Error: location id %s read from %s in location set %s already defined in locations set %s%n%s%n%s",
					location.getId(), csvFile, creatorLocationSetId, location.getResourceLocationSetId(),
					location.getConfigFile(), locationSetFile);
			return false;
		}
		String locationId = location.getId();
		// A merged row must not repeat the start or the end time of any period already stored.
		// Name, short name and description must equal the values from the location's first row.
		boolean sameStart = location.hasStartTime(period.getStartTime());
		boolean sameEnd = location.hasEndTime(period.getEndTime());
		if(sameStart && sameEnd) {
			log.error("Config.Error: Period %s is listed twice for same location %s%n%s", period, locationId, dBaseFileReader);
			mapLayerFilesValidationError = true;
			return false;
		}
		if(sameStart) {
			log.error("Config.Error: Start time %tc is listed twice for different end time and same location %s%n%s", period.getStartTime(), locationId, dBaseFileReader);
			mapLayerFilesValidationError = true;
			return false;
		}
		if(sameEnd) {
			log.error("Config.Error: End time %tc is listed twice for different start time and same location %s%n%s", period.getEndTime(), locationId, dBaseFileReader);
			mapLayerFilesValidationError = true;
			return false;
		}
		if(!TextUtils.equals(name, location.getNameAsCharSequence())) {
			mapLayerFilesValidationError = true;
			log.error("Config.Error: Location name %s for %s can not vary over time.%s", location.getName(), locationId, dBaseFileReader);
			return false;
		}
		if(!TextUtils.equals(shortName, location.getShortName())) {
			log.error("Config.Error: Location short name %s for %s can not vary over time.%s", location.getShortName(), locationId, dBaseFileReader);
			mapLayerFilesValidationError = true;
			return false;
		}
		if(!TextUtils.equals(description, location.getDescription())) {
			log.error("Config.Error: Location description %s for %s can not vary over time.%s", location.getDescription(), locationId, dBaseFileReader);
			mapLayerFilesValidationError = true;
			return false;
		}
		return true;
	}

	/**
	 * Slots and functions share the same index. A relation whose related id is empty in this row
	 * is not added.
	 */
	private void parseRelatedLocations(final Location location, final Period period, final LocationRelations locationRelations) throws IOException  {
		if(locationRelationArray.length == 0)
			return;
		for(int i = 0; i < locationRelationArray.length; i++)
			if(locationRelationArray[i] != null) {
				final String relatedLocationId = relatedLocationIdFunctions[i].readText();
				if(relatedLocationId != null)
					location.initRelatedLocation(period, locationRelations, locationRelationArray[i], relatedLocationId);
			}
	}

	/**
	 * Returns null when no X column is configured. Otherwise the point is built in the set's
	 * geoDatum from X, Y and the row's Z.
	 */
	private @Nullable GeoPoint readDbfPoint(final double z) throws IOException {
		if(xDbfFunction.isNone())
			return null;

		double x = xDbfFunction.readNumber();
		double y = yDbfFunction.readNumber();
		return XYZOnlyPoint.create(geoDatum, x, y, z);
	}

	/**
	 * Only a non-empty point shape supplies coordinates, taken from its first vertex with y as
	 * latitude and x as longitude. Every other case gives a NaN position that keeps z.
	 */
	private GeoPoint getShapePoint(final @Nullable GeoMultiPoint shape, final ShapeType type, final double z) {
		assert shape == null || shape.getGeoDatum() == WGS_1984;
		if(type != POINT || shape == null || shape.isEmpty())
			return LatLongZOnlyPoint.create(geoDatum, Double.NaN, Double.NaN, z);

		double y = shape.getY(0), x = shape.getX(0);
		return LatLongZOnlyPoint.create(geoDatum, y, x, z);
	}

	public boolean isMapLayerFilesValidationError() {
		return mapLayerFilesValidationError;
	}

	/**
	 * The configured end time is exclusive. For example, start 20200101 and end 20200102 in GMT
	 * give Period(1577836800000, 1577923199999). An open end stays Long.MAX_VALUE, and when both
	 * times are unset the period is ANY_TIME.
	 */
	private Period readPeriod(final String locationId) throws IOException {
		if(startTimeDbfFunction.isNone() && endTimeDbfFunction.isNone())
			return Period.ANY_TIME;
		long startTime = readTime(startTimeDbfFunction, Long.MIN_VALUE, locationId);
		long endTime = readTime(endTimeDbfFunction, Long.MAX_VALUE, locationId);
		if(startTime == Long.MIN_VALUE && endTime == Long.MAX_VALUE)
			return Period.ANY_TIME;

		// An end time before or equal to the start time yields Period.NEVER. readLocation then
		// skips the whole row.
		if (startTime > endTime) {
            log.error("Config.Error: End time %tc before start time %tc for location with id '%s' for location set %s%n%s%n%s",
                            endTime, startTime, locationId, creatorLocationSetId, dBaseFileReader, locationSetFile);
            mapLayerFilesValidationError = true;
            return Period.NEVER;
		} else if (startTime == endTime) {
            log.error("Config.Error: End time %tc equals start time (end time is excluding) %tc for location with id '%s' for location set %s%n%s%n%s",
							endTime, startTime, locationId, creatorLocationSetId, dBaseFileReader, locationSetFile);
            mapLayerFilesValidationError = true;
            return Period.NEVER;
        } else if(endTime == Long.MAX_VALUE) {
			return new Period(startTime, Long.MAX_VALUE);
		} else {
            return new Period(startTime, endTime - 1);
        }
    }

	/**
	 * Timestamp expressions are read directly. Otherwise the text is parsed with dateFormat, so
	 * with the default pattern "20200101" in GMT gives 1577836800000. Empty or unparsable text
	 * falls back to defaultTime; only the parse failure is logged and flagged.
	 */
	private long readTime(final DbaseTextFunction timeText, final long defaultTime, final String locationId) throws IOException {
		if(timeText.isNone())
			return defaultTime;
		if(timeText.isTimeStampExpression())
			return timeText.readTimeStamp(defaultTime);

		final String time = timeText.readText();
		if(time == null)
			return defaultTime;
		try {
			return dateFormat.parseToMillis(time);
		} catch (ParseException e) {
			log.error("Config.Error: Can not parse date time %s for %s in dbf file for location with id '%s' for location set %s%n%s%n%s",
					time, timeText.getExpression(), locationId, creatorLocationSetId, dBaseFileReader, locationSetFile);
			mapLayerFilesValidationError = true;
			return defaultTime;
		}
	}

	public FastDateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * Only complete after parse, because initDbfFunctions and readLocation fill columnInfos and
	 * the expression id lists. The set is hashed by column name.
	 */
	TabularConfigFileInfo getTabularConfigFileInfo(final IntRange numberOfDataRows) {
		UnmodifiableSet<TabularConfigFileColumnInfo> unmodifiableColumnInfos = new UnmodifiableSet<>(
				columnInfos.build(), info -> info.getColumnName().hashCode());
		return new TabularConfigFileInfo(locationSetFile, csvFile, unmodifiableColumnInfos, numberOfDataRows, null,
				expressionLocationIds.build(), expressionParentLocationIds.build(), null, strings.emptyArray(), 4);
	}

	TimeZone getTimeZone() {
		return timeZone;
	}

	GeoDatum getGeoDatum() {
		return geoDatum;
	}

}

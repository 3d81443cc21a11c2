/*
 * Mirrors region locations into an external database table and reads them back, mapping each
 * location's persistent id to an integer key held in an IdKeyMap. The constructor resolves the
 * configured column names, builds one column list (fixed columns, then attribute columns, then
 * relation columns) and loads the existing id-to-key rows through IdKeyMapQueries. Reading runs
 * readAll, then parseRow per row, then createLocation, which builds each location through a
 * Location.Builder. Writing runs addIfAbsent or addOrUpdateAll, then setParameters. The attribute
 * and relation arrays built for each call must stay index-aligned with attributeColumns and
 * relationColumns.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.DatabaseAttributeComplexType;
import nl.ixvodex.fews.castor.DatabaseAttributeComplexTypeChoice;
import nl.ixvodex.fews.castor.DatabaseLocationRelationComplexType;
import nl.ixvodex.fews.castor.LocationsTableComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationRelations;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RelatedLocations;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ParameterSetter;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.XYZOnlyPoint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LocationsTable implements KeysTable
{
	private static final Logger log = LogManager.getLogger();

	private final GeoDatum geoDatum;
	private final String table;
	private final String keyColumn;

	private final String idColumn;
	@Nullable private final String persistentIdColumn;
	@Nullable private final String nameColumn;
	@Nullable private final String shortNameColumn;
	@Nullable private final String descriptionColumn;
	@Nullable private final String parentLocationIdColumn;
	@Nullable private final String areaColumn;
	@Nullable private final String iconColumn;
	@Nullable private final String toolTipColumn;
	/**
	 * Display size of the tooltip column from the table metadata, or 0 when no tooltip column is
	 * configured; setParameters cuts tooltips to this length.
	 */
	private final int toolTipColumnSize;
	private final String xColumn;
	private final String yColumn;
	@Nullable private final String zColumn;
	@Nullable private final String visibilityStartTimeColumn;
	@Nullable private final String visibilityEndTimeColumn;

	private final String[] attributeColumns;
	private final String[] relationColumns;
	private final IdKeyMapQueries queries;
	private final IdKeyMap idKeyMap;

	/**
	 * Lives as long as the table object and is passed to ExternalTableUtils.parseAttributes for
	 * every row that readAll parses.
	 */
	private final UniqueList<String> uniqueStrings = Clasz.strings.newUniqueList();
	private final ExtendedDataSource dataSource;
	private final LocationsTableComplexType complexType;

	LocationsTable(ExtendedDataSource dataSource, LocationsTableComplexType complexType, ConfigFile file) throws Exception
	{
		this.dataSource = dataSource;
		this.complexType = complexType;
		// Fixed datum: the x, y and z values read in parseRow are always put into a point in WGS
		// 1984.
		geoDatum = GeoDatum.WGS_1984;

		table = complexType.getTable();
		keyColumn = complexType.getKeyColumn();

		idColumn = complexType.getIdColumn();
		persistentIdColumn = complexType.getPersistentIdColumn();
		nameColumn = complexType.getNameColumn();
		shortNameColumn = complexType.getShortNameColumn();
		descriptionColumn = complexType.getDescriptionColumn();
		parentLocationIdColumn = complexType.getParentLocationIdColumn();
		areaColumn = complexType.getAreaColumn();
		iconColumn = complexType.getIconColumn();
		toolTipColumn = complexType.getToolTipColumn();
		// The size is looked up by the tooltip column's index among the table's column names.
		if (toolTipColumn == null)
			toolTipColumnSize = 0;
		else
			toolTipColumnSize = dataSource.getTableMetaData(table).getColumnDisplaySize(dataSource.getTableColumnNames(table).find(toolTipColumn));
		
		xColumn = complexType.getXColumn();
		yColumn = complexType.getYColumn();
		zColumn = complexType.getZColumn();
		visibilityStartTimeColumn = complexType.getVisibilityStartTimeColumn();
		visibilityEndTimeColumn = complexType.getVisibilityEndTimeColumn();

		// Entry i must line up with entry i of createAttributes. Both map
		// complexType.getAttribute() in the same order. Picks the first non-null of number, text,
		// boolean, date-time column.
		attributeColumns = Clasz.strings.newArrayFromMapped(complexType.getAttribute(), (object) -> {
			DatabaseAttributeComplexType type = object;
			DatabaseAttributeComplexTypeChoice databaseAttributeComplexTypeChoice = type.getDatabaseAttributeComplexTypeChoice();
			return TextUtils.defaultIfNull(databaseAttributeComplexTypeChoice.getNumberColumn(),
					TextUtils.defaultIfNull(databaseAttributeComplexTypeChoice.getTextColumn(),
							TextUtils.defaultIfNull(databaseAttributeComplexTypeChoice.getBooleanColumn(), databaseAttributeComplexTypeChoice.getDateTimeColumn())));
		});

		// Entry i must line up with entry i of createRelations, since both map
		// complexType.getRelation() in the same order.
		relationColumns = Clasz.strings.newArrayFromMapped(complexType.getRelation(), (object) -> object.getRelatedLocationKeyColumn());

		// Optional columns that are not configured are null in the first group here.
		String[] columns = Clasz.strings.join(new String[][]{
				{idColumn, persistentIdColumn, nameColumn, shortNameColumn, descriptionColumn, parentLocationIdColumn, areaColumn, iconColumn, toolTipColumn, xColumn, yColumn, zColumn, visibilityStartTimeColumn, visibilityEndTimeColumn},
				attributeColumns,
				relationColumns
		});
		// The key map is keyed by the persistent id column when one is configured, otherwise by
		// the id column. setParameters matches this by writing the persistent id into idColumn
		// when there is no separate persistent id column.
		queries = new IdKeyMapQueries(file, dataSource, table, keyColumn, ObjectUtils.defaultIfNull(persistentIdColumn, idColumn), columns);
		idKeyMap = new IdKeyMap(table);
		// Loads the existing rows at once, so addIfAbsent and get can find keys right after
		// construction.
		queries.refresh(idKeyMap);
	}
	
	/**
	 * Registers each configured relation id in relations and returns them in configuration order,
	 * aligned with relationColumns.
	 */
	private LocationRelation[] createRelations(LocationRelations relations){
		 return LocationRelation.clasz.newArrayFromMapped(complexType.getRelation(), (object) ->
				relations.addIfAbsent(object.getId(), false));		
	}
	
	/**
	 * The type is tested in the order text, number, date-time, boolean. attributeColumns picks
	 * columns in the order number, text, boolean, date-time. For example, an attribute with only a
	 * number column gets column numberColumn and type NUMBER.
	 */
	private AttributeDef[] createAttributes(AttributeDefs defs){
		return AttributeDef.clasz.newArrayFromMapped(complexType.getAttribute(), (object) ->
		{
			DatabaseAttributeComplexType type = object;
			DatabaseAttributeComplexTypeChoice databaseAttributeComplexTypeChoice = type.getDatabaseAttributeComplexTypeChoice();
			String numberColumn = databaseAttributeComplexTypeChoice.getNumberColumn();
			String textColumn = databaseAttributeComplexTypeChoice.getTextColumn();
			String booleanColumn = databaseAttributeComplexTypeChoice.getBooleanColumn();
			String dateTimeColumn = databaseAttributeComplexTypeChoice.getDateTimeColumn();
			if(textColumn != null)
				return defs.addIfAbsent(type.getId(), AttributeDef.Type.TEXT);
			else if(numberColumn != null)
				return defs.addIfAbsent(type.getId(), AttributeDef.Type.NUMBER);
			else if(dateTimeColumn != null)
				return defs.addIfAbsent(type.getId(), AttributeDef.Type.DATETIME);
			else{
				// Checked only when assertions are enabled; otherwise BOOLEAN is returned even if
				// no column is set.
				assert(booleanColumn != null);
				return defs.addIfAbsent(type.getId(), AttributeDef.Type.BOOLEAN);
			}
		});
	}

	/**
	 * When a separate persistent id column exists, the plain id column gets its own index check on
	 * top of the key-map checks.
	 */
	public void checkKeysAndIndices() throws SQLException
	{
		queries.checkKeysAndIndices();
		if(persistentIdColumn != null)
		{
			FewsSqlUtils.checkIndex(dataSource, table, true, idColumn);
		}
	}

	private void setParameters(ExtendedPreparedStatement statement, Location location, AttributeDef[] defs, LocationRelation[] relations) throws SQLException
	{
		// Without a persistent id column, idColumn holds the persistent id, because that column is
		// the key-map lookup column.
		statement.setString(idColumn, persistentIdColumn == null ? location.getPersistentId() : location.getId());
		if(persistentIdColumn != null)
			statement.setString(persistentIdColumn, location.getPersistentId());
		if(nameColumn != null)
			statement.setString(nameColumn, location.getName());
		if(shortNameColumn != null)
			statement.setString(shortNameColumn, location.getShortName());
		if(descriptionColumn != null)
			statement.setString(descriptionColumn, location.getDescription());
		if(parentLocationIdColumn != null)
			statement.setString(parentLocationIdColumn, location.getParentLocation() == null ? null : location.getParentLocation().getId());
		if(areaColumn != null)
		{
			// Queried with Long.MAX_VALUE, the same argument used for the geo point and the
			// attributes below.
			PolygonGeometry polygonGeometry = location.getPolygonGeometry(Long.MAX_VALUE);
			if(polygonGeometry != null)
			{
				double area = polygonGeometry.getArea(0);
				// A NaN area is stored as NULL, as is a missing polygon.
				if(Double.isNaN(area))
					statement.setNull(areaColumn, Types.DOUBLE);
				else
					statement.setDouble(areaColumn, area);
			}
			else statement.setNull(areaColumn, Types.DOUBLE);
		}
		if(iconColumn != null)
		{
			BufferedImageIcon icon = location.getIcon();
			// The default icon is stored as NULL, so parseRow, seeing no icon name, gives back the
			// default icon.
			String iconString = icon == Location.getDefaultIcon() ? null : icon.toString();
			statement.setString(iconColumn, iconString);
		}
		if(toolTipColumn != null) {
			// Truncated to the column size. For example, with size 100, a 150-character tooltip
			// keeps its first 100 characters.
			statement.setString(toolTipColumn, location.getToolTipText() == null ? null : TextUtils.left(location.getToolTipText(), toolTipColumnSize));
		}
		GeoPoint geoPoint = location.getGeoPoint(Long.MAX_VALUE);
		statement.setDouble(xColumn, geoPoint.getX());
		statement.setDouble(yColumn, geoPoint.getY());
		if(zColumn != null)
			if(geoPoint.isZAvailable())
				statement.setDouble(zColumn, geoPoint.getZ());
			else statement.setNull(zColumn, Types.DOUBLE);
		// An unbounded start (Long.MIN_VALUE) is stored as NULL, and parseRow maps NULL back to
		// Long.MIN_VALUE.
		if(visibilityStartTimeColumn != null)
			if(location.getVisibilityPeriod().getStartTime() == Long.MIN_VALUE)
				statement.setNull(visibilityStartTimeColumn, Types.TIMESTAMP);
			else statement.setTimestamp(visibilityStartTimeColumn, location.getVisibilityPeriod().getStartTime());
		// A bounded end is stored one millisecond later. For example, an end of 999 is written as
		// 1000, and parseRow subtracts 1 to get 999 again. An unbounded end (Long.MAX_VALUE) is
		// stored as NULL.
		if(visibilityEndTimeColumn != null)
			if(location.getVisibilityPeriod().getEndTime() == Long.MAX_VALUE)
				statement.setNull(visibilityEndTimeColumn, Types.TIMESTAMP);
			else statement.setTimestamp(visibilityEndTimeColumn, location.getVisibilityPeriod().getEndTime()+1);

		// Related locations are taken as of the end of the visibility period.
		ExternalTableUtils.setRelatedLocationsParameters(statement, relationColumns, relations, location.getRelatedLocations(location.getVisibilityPeriod().getEndTime()));
		ExternalTableUtils.setAttributeParameters(statement, attributeColumns, defs, location.getAttributes(Long.MAX_VALUE));
	}

	public void refresh() throws Exception
	{
		// Re-reads the key map only when queries report a change.
		if(!queries.isRefreshRequired(idKeyMap)) return;
		queries.refresh(idKeyMap);
	}

	@Override
	public IdKeyMap getIdKeyMap()
	{
		return idKeyMap;
	}

	@Override
	public IdKeyMapQueries getQueries()
	{
		return queries;
	}

	/**
	 * Attribute and relation arrays are built once and shared by every row. Locations are produced
	 * through builder, not through the callback's result, because parseRow returns null.
	 */
	public void readAll(final Icons icons, final AttributeModifiers modifiers, final AttributeDefs defs, final LocationRelations relations, final Location.Builder builder) throws Exception
	{
		final AttributeDef[] attributeDefs = createAttributes(defs);
		final LocationRelation[] relations2 = createRelations(relations);
		queries.readAll((resultSet) -> {
			try {
				return parseRow(icons, modifiers, defs, relations, builder,
						resultSet, relations2, attributeDefs);
			} catch (Throwable e) {
				// Passes checked exceptions such as SQLException through the lambda unchanged. The
				// throw keyword only ends the flow here, since rethrow never returns normally.
				throw rethrow(e);
			}
		}, Collections.emptyMap());
	}

	@Nullable
	private Location parseRow(Icons icons, AttributeModifiers modifiers, AttributeDefs defs, LocationRelations relations, Location.Builder builder,
			ExtendedResultSet resultSet, LocationRelation[] relations2, AttributeDef[] attributeDefs) throws SQLException
	{
		// The area column is written by setParameters but never read back; it is only marked as
		// used on the result set.
		if(areaColumn != null)
			resultSet.markColumnUsed(areaColumn);

		// When optional columns are absent, the defaults chain down: persistent id from id, name
		// from id, short name from name, and description becomes "".
		String id = TextUtils.intern(resultSet.getString(idColumn));
		String persistentId = persistentIdColumn == null ? id : TextUtils.intern(resultSet.getString(persistentIdColumn));
		String name = nameColumn == null ? id : TextUtils.intern(resultSet.getString(nameColumn), id);
		String shortName = shortNameColumn == null ? name : TextUtils.intern(resultSet.getString(shortNameColumn), name);
		String description = descriptionColumn == null ? "" : TextUtils.defaultIfNull(resultSet.getString(descriptionColumn), "");
		String parentLocationIdString = parentLocationIdColumn == null ? null : TextUtils.intern(resultSet.getString(parentLocationIdColumn));	
		String toolTipText =  toolTipColumn == null ? null : resultSet.getString(toolTipColumn);

		// Blank icon names count as none. An icon name that icons cannot resolve is logged at
		// debug level and replaced by the default icon.
		String iconName = iconColumn == null ? null : TextUtils.trimToNull(resultSet.getString(iconColumn));
		BufferedImageIcon icon;
		if(iconName == null)
			icon = Location.getDefaultIcon();
		else
		{
			icon = icons.get(iconName, null, nl.ixvodex.fews.system.data.config.files.ConfigFile.NONE);
			if(icon == null)
			{
				log.debug("Can not find icon %s specified in column %s in table %s", iconName, iconColumn, table);
				icon = Location.getDefaultIcon();
			}
		}

		// Absent columns and NULL timestamps both give an unbounded period side.
		long startTime = visibilityStartTimeColumn == null ? Long.MIN_VALUE : resultSet.getTimeStampAsMillis(visibilityStartTimeColumn, Long.MIN_VALUE);
		long endTime = visibilityEndTimeColumn == null ? Long.MAX_VALUE : resultSet.getTimeStampAsMillis(visibilityEndTimeColumn, Long.MAX_VALUE);
		// A bounded end is stored one millisecond later, so that millisecond is taken off again.
		if (endTime != Long.MAX_VALUE) endTime--;

		// Without a z column, z is 0.
		GeoPoint geoPoint = XYZOnlyPoint.create(geoDatum,
				resultSet.getDouble(xColumn),
				resultSet.getDouble(yColumn),
				zColumn == null ? 0 : resultSet.getDouble(zColumn));

		createLocation(builder, id, persistentId, name, description, shortName, geoPoint, toolTipText, Period.create(startTime, endTime),
				ExternalTableUtils.parseRelatedLocations(resultSet, relationColumns, relations2, relations, id), 
				ExternalTableUtils.parseAttributes(resultSet, attributeColumns, defs, attributeDefs, uniqueStrings, modifiers),
				parentLocationIdString, icon);

		// Always null; the location was already created as a side effect of createLocation.
		return null;
	}

	/**
	 * A DuplicateException from build() skips the row. An error is logged only when the existing
	 * location's config file reports isNone(); other duplicates are skipped silently.
	 */
	private void createLocation(Location.Builder builder, String id, String persistentId, String name, String description, String shortName, GeoPoint geoPoint,
			String toolTipText, Period visibilityPeriod, RelatedLocations relatedLocations, Attributes attributes, String parentLocationId, BufferedImageIcon
			icon)
	{
		try
		{
			Location location = builder.setId(id)
					.setPersistentId(persistentId)
					.setName(name)
					.setDescription(description)
					.setShortName(shortName)
					.setGeoPoint(geoPoint)
					.setToolTipText(toolTipText)
					.setVisibilityPeriod(visibilityPeriod)
					.setRelatedLocations(relatedLocations)
					.setAttributes(attributes)
					.build();
			// The parent is passed on only as an id string, not as a Location object.
			location.initTemporaryParentLocationId(parentLocationId);
			location.initIcon(icon);
		}
		catch(DuplicateException e)
		{
			Location existingLocation = (Location) e.getExistingValue();
			if(existingLocation.getConfigFile().isNone()) log.error("Duplicate entry found in external table %s for id %s", table, existingLocation.getId());
		}
	}

	/**
	 * A key of -1 means the persistent id is unknown. Known ids return without database access.
	 * Otherwise the row is inserted and its new key is cached in idKeyMap.
	 */
	public int addIfAbsent(Location location, RegionConfig regionConfig) throws Exception
	{
		int key = idKeyMap.getKey(location.getPersistentId());
		if(key != -1) return key;

		final AttributeDef[] attributeDefs = createAttributes(regionConfig.getAttributeDefs());
		final LocationRelation[] relations = createRelations(regionConfig.getLocations().getRelations());
		
		ParameterSetter setter = (statement, ignore) -> setParameters(statement, location, attributeDefs, relations);
		key = queries.add(setter, location, Location::getPersistentId);
		idKeyMap.put(location.getPersistentId(), key);
		return key;
	}

	/**
	 * Only looks in the cached key map, so a location that was never added or loaded fails here.
	 */
	public int get(Location location)
	{
		int key = idKeyMap.getKey(location.getPersistentId());
		if(key != -1) return key;
		throw new IllegalStateException("Call addIfAbsent before calling get");
	}

	/**
	 * The attribute and relation arrays are built once, and the same setter fills the statement
	 * for every location.
	 */
	void addOrUpdateAll(RegionLocations locations, AttributeDefs defs) throws Exception
	{
		final AttributeDef[] attributeDefs = createAttributes(defs);
		final LocationRelation[] relations = createRelations(locations.getRelations());
		
		ParameterSetter<Location> setter = (statement, location) ->
		{
			setParameters(statement, location, attributeDefs, relations);
		};
		queries.addOrUpdateAll(setter, idKeyMap, locations, Location::getPersistentId);
	}

	/**
	 * Finds deleted keys by comparing idKeyMap against the persistent ids of the given locations.
	 */
	IntSet getDeleted(final Locations locations) throws Exception
	{
		return queries.getDeletedKeys(idKeyMap, locations, Location::getPersistentId);
	}

	public void delete(int key)
	{
		queries.delete(key, idKeyMap);
	}

	@Override
	public String toString()
	{
		return table;
	}

	public String getName()
	{
		return table;
	}

	public String getKeyColumn()
	{
		return keyColumn;
	}

	// Rethrows a checked exception without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast to T is erased, so no cast happens at run time. Callers infer T as
		// RuntimeException, which lets checked exceptions escape without being declared.
		throw (T) thrown;
	}
}

/*
 * Maps the region's Location objects onto rows of one configured external database table, reading
 * rows into locations and writing locations back as rows. The constructor takes every column name
 * from the table's configuration, builds the column list and an IdKeyMapQueries helper, and loads
 * idKeyMap straight away. In idKeyMap, each location's persistent id maps to its integer table
 * key. readAll turns rows into locations through a builder, while addIfAbsent and addOrUpdateAll
 * write locations through setParameters. The write paths, getDeleted and delete all go through the
 * same idKeyMap, which refresh reloads only when the queries report a change.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.Map;

import nl.ixvodex.fews.castor.DatabaseAttributeComplexType;
import nl.ixvodex.fews.castor.DatabaseAttributeComplexTypeChoice;
import nl.ixvodex.fews.castor.DatabaseLocationRelationComplexType;
import nl.ixvodex.fews.castor.LocationsTableComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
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
import nl.ixvodex.sql.ParameterSetter;
import nl.ixvodex.sql.RowParser;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Clasz;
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

public class LocationsTable implements KeysTable
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Fixed to WGS 1984; readAll builds every point it reads in this datum.
	 */
	private final GeoDatum geoDatum;
	private final String table;
	private final String keyColumn;
	private final String idColumn;
	private final String persistentIdColumn;
	private final String nameColumn;
	private final String shortNameColumn;
	private final String descriptionColumn;
	private final String parentLocationIdColumn;
	private final String areaColumn;
	private final String iconColumn;
	private final String toolTipColumn;
	private final String xColumn;
	private final String yColumn;
	private final String zColumn;
	private final String visibilityStartTimeColumn;
	private final String visibilityEndTimeColumn;
	/**
	 * One column per configured attribute, in configuration order, so index i lines up with entry
	 * i of the arrays that createAttributes returns.
	 */
	private final String[] attributeColumns;
	/**
	 * One related-location key column per configured relation, in configuration order, parallel to
	 * the array that createRelations returns.
	 */
	private final String[] relationColumns;
	private final IdKeyMapQueries queries;
	private final IdKeyMap idKeyMap;
	/**
	 * Kept for the lifetime of this table and handed to every attribute parse in readAll.
	 */
	private final UniqueList<String> uniqueStrings = new UniqueList<>();
	private final ExtendedDataSource dataSource;
	private final LocationsTableComplexType complexType;

	public LocationsTable(final ExtendedDataSource dataSource, final LocationsTableComplexType complexType, final File dir)
		throws Exception
	{
		this.dataSource = dataSource;
		this.complexType = complexType;
		this.geoDatum = GeoDatum.WGS_1984;
		this.table = complexType.getTable();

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
		xColumn = complexType.getXColumn();
		yColumn = complexType.getYColumn();
		zColumn = complexType.getZColumn();
		visibilityStartTimeColumn = complexType.getVisibilityStartTimeColumn();
		visibilityEndTimeColumn = complexType.getVisibilityEndTimeColumn();

		// Takes the first non-null of the number, text, boolean and date-time columns, checked in
		// that order.
		attributeColumns = Clasz.strings.newArrayFromMapped(complexType.getAttribute(), item -> {
			DatabaseAttributeComplexType type = (DatabaseAttributeComplexType)item;
			DatabaseAttributeComplexTypeChoice choice = type.getDatabaseAttributeComplexTypeChoice();
			return TextUtils.defaultIfNull(choice.getNumberColumn(), TextUtils.defaultIfNull(choice.getTextColumn(),
				TextUtils.defaultIfNull(choice.getBooleanColumn(), choice.getDateTimeColumn())));
		}
		);
		relationColumns = Clasz.strings.newArrayFromMapped(complexType.getRelation(),
			item -> ((DatabaseLocationRelationComplexType)item).getRelatedLocationKeyColumn()
		);

		// Fixed columns come first, then the attribute columns, then the relation columns. The key
		// column is not in this list; it is passed to the queries separately.
		String[] columns = Clasz.strings.join(
			new String[][]{
				{
					idColumn, persistentIdColumn, nameColumn, shortNameColumn, descriptionColumn, parentLocationIdColumn,
					areaColumn, iconColumn, toolTipColumn, xColumn, yColumn, zColumn, visibilityStartTimeColumn,
					visibilityEndTimeColumn
				},
				attributeColumns,
				relationColumns
			}
		);

		// Rows are matched on the persistent id column when one is configured, otherwise on the id
		// column. Refreshing here fills idKeyMap, so get and addIfAbsent work directly after
		// construction.
		this.queries = new IdKeyMapQueries(
			dir, dataSource, table, keyColumn, (String)ObjectUtils.defaultIfNull(persistentIdColumn, idColumn), columns);
		this.idKeyMap = new IdKeyMap(table);
		this.queries.refresh(idKeyMap);
	}

	/**
	 * Registers each configured relation id in the given relations and returns the results in
	 * configuration order, matching relationColumns index for index.
	 */
	private LocationRelation[] createRelations(final LocationRelations relations)
	{
		return LocationRelation.clasz.newArrayFromMapped(
			complexType.getRelation(),
			item -> relations.addIfAbsent(((DatabaseLocationRelationComplexType)item).getId())
		);
	}

	/**
	 * Registers each configured attribute with a type derived from its column choice. Text wins
	 * over number, number over date-time, and boolean is the remaining case. The assert is checked
	 * only when assertions are enabled.
	 */
	private AttributeDef[] createAttributes(final AttributeDefs attributeDefs)
	{
		return AttributeDef.clasz.newArrayFromMapped(
			complexType.getAttribute(),
			item -> {
				DatabaseAttributeComplexType type = (DatabaseAttributeComplexType)item;
				DatabaseAttributeComplexTypeChoice choice = type.getDatabaseAttributeComplexTypeChoice();
				String numberColumn = choice.getNumberColumn();
				String textColumn = choice.getTextColumn();
				String boolColumn = choice.getBooleanColumn();
				String dateTimeColumn = choice.getDateTimeColumn();
				if (textColumn != null)
					return attributeDefs.addIfAbsent(type.getId(), AttributeDef.Type.TEXT);
				else if (numberColumn != null)
					return attributeDefs.addIfAbsent(type.getId(), AttributeDef.Type.NUMBER);
				else if (dateTimeColumn != null)
					return attributeDefs.addIfAbsent(type.getId(), AttributeDef.Type.DATETIME);
				else
				{
					assert boolColumn != null;
					return attributeDefs.addIfAbsent(type.getId(), AttributeDef.Type.BOOLEAN);
				}
			}
		);
	}

	/**
	 * With a persistent id column, the queries match on that column, so the plain id column gets
	 * its own index check as well.
	 */
	public void checkKeysAndIndices() throws SQLException
	{
		queries.checkKeysAndIndices();
		if (persistentIdColumn != null)
			FewsSqlUtils.checkIndex(dataSource, table, true, idColumn);
	}

	/**
	 * Fills one insert or update statement from a location. Optional columns are set only when
	 * configured; x and y are always set.
	 */
	private void setParameters(ExtendedPreparedStatement statement, Location location,
		AttributeDef[] attributeDefs, LocationRelation[] relations)
		throws SQLException
	{
		// The column that rows are matched on must hold the persistent id. Without a persistent id
		// column, the id column plays that role and stores the persistent id. With one, the id
		// column stores the plain id.
		statement.setString(idColumn, persistentIdColumn == null ? location.getPersistentId() : location.getId());
		if (persistentIdColumn != null)
			statement.setString(persistentIdColumn, location.getPersistentId());
		if (nameColumn != null)
			statement.setString(nameColumn, location.getName());
		if (shortNameColumn != null)
			statement.setString(shortNameColumn, location.getShortName());
		if (descriptionColumn != null)
			statement.setString(descriptionColumn, location.getDescription());
		if (parentLocationIdColumn != null)
			statement.setString(parentLocationIdColumn, location.getParentLocation() == null ? null : location.getParentLocation().getId());
		if (areaColumn != null)
		{
			// Geometry, point and attributes are taken at Long.MAX_VALUE, which gives their latest
			// state. An area of NaN is stored as NULL.
			PolygonGeometry geometry = location.getPolygonGeometry(Long.MAX_VALUE);
			if (geometry != null)
				{
					double area = geometry.getArea(0);
					if (Double.isNaN(area))
						statement.setNull(areaColumn, Types.DOUBLE);
					else
						statement.setDouble(areaColumn, area);
				}
				else
					statement.setNull(areaColumn, Types.DOUBLE);
		}
		if (iconColumn != null)
		{
			BufferedImageIcon icon = location.getIcon();
			// The default icon is stored as NULL, and readAll turns a NULL or blank icon back into
			// the default icon.
			String iconName = icon != null && icon != Location.DEFAULT_ICON ? icon.toString() : null;
			statement.setString(iconColumn, iconName);
		}
		if (toolTipColumn != null)
			statement.setString(toolTipColumn, location.getToolTipText());

		GeoPoint geoPoint = location.getGeoPoint(Long.MAX_VALUE);
		statement.setDouble(xColumn, geoPoint.getX());
		statement.setDouble(yColumn, geoPoint.getY());
		if (zColumn != null)
			if (geoPoint.isZAvailable())
				statement.setDouble(zColumn, geoPoint.getZ());
			else
				statement.setNull(zColumn, Types.DOUBLE);

		// An unbounded start (Long.MIN_VALUE) is stored as NULL, and readAll reads NULL back as
		// Long.MIN_VALUE.
		if (visibilityStartTimeColumn != null)
			if (location.getVisibilityPeriod().getStartTime() == Long.MIN_VALUE)
				statement.setNull(visibilityStartTimeColumn, Types.TIMESTAMP);
			else
				statement.setTimestamp(visibilityStartTimeColumn, location.getVisibilityPeriod().getStartTime());
		// An unbounded end is stored as NULL. A bounded end is stored one millisecond later: an
		// end of 999 is written as 1000, and readAll subtracts 1 to get 999 back.
		if (visibilityEndTimeColumn != null)
			if (location.getVisibilityPeriod().getEndTime() == Long.MAX_VALUE)
				statement.setNull(visibilityEndTimeColumn, Types.TIMESTAMP);
			else
				statement.setTimestamp(visibilityEndTimeColumn, location.getVisibilityPeriod().getEndTime() + 1);

		// Related locations are taken at the end of the visibility period, while attributes are
		// taken at Long.MAX_VALUE.
		ExternalTableUtils.setRelatedLocationsParameters(statement, relationColumns, relations,
			location.getRelatedLocations(location.getVisibilityPeriod().getEndTime()));
		ExternalTableUtils.setAttributeParameters(statement, attributeColumns, attributeDefs, location.getAttributes(Long.MAX_VALUE));
	}

	/**
	 * Reloads idKeyMap only when the queries report that the table needs it.
	 */
	public void refresh() throws Exception
	{
		if (!queries.isRefreshRequired(idKeyMap))
			return;
		queries.refresh(idKeyMap);
	}

	public IdKeyMap getIdKeyMap()
	{
		return idKeyMap;
	}

	public IdKeyMapQueries getQueries()
	{
		return queries;
	}

	/**
	 * Builds one location per row. Parent ids are not resolved here; each location with a parent
	 * id is put into locationToParentLocationIdMap for the caller. Attribute and relation ids are
	 * registered in attributeDefs and relations before any row is read.
	 */
	public void readAll(final Map<Location,String> locationToParentLocationIdMap, final Icons icons,
		final AttributeModifiers attributeModifiers, final AttributeDefs attributeDefs, final LocationRelations relations,
		final Location.Builder builder)
		throws Exception
	{
		AttributeDef[] attributes = createAttributes(attributeDefs);
		LocationRelation[] locRelations = createRelations(relations);
		RowParser rowParser = set ->
		{
			// The area is only ever written, never read back into a location, so the column is
			// marked used without reading it.
			if (areaColumn != null)
				set.markColumnUsed(areaColumn);
			final String id = TextUtils.intern(set.getString(idColumn));
			String persistentId = persistentIdColumn == null ? id : TextUtils.intern(set.getString(persistentIdColumn));
			// When a column is not configured, the name falls back to the id, the short name to
			// the name and the description to an empty string.
			String name = nameColumn == null ? id : TextUtils.intern(set.getString(nameColumn), id);
			String shortName = shortNameColumn == null ? name : TextUtils.intern(set.getString(shortNameColumn), name);
			String description = descriptionColumn == null ? "" : TextUtils.defaultIfNull(set.getString(descriptionColumn), "");
			String parentLocationId = parentLocationIdColumn == null ? null : TextUtils.intern(set.getString(parentLocationIdColumn));
			String toolTipText = toolTipColumn == null ? null : set.getString(toolTipColumn);
			// A blank icon value gives the default icon. An icon id that icons cannot resolve is
			// logged at debug level and also replaced by the default.
			String iconId = iconColumn == null ? null : TextUtils.trimToNull(set.getString(iconColumn));
			BufferedImageIcon icon;
			if (iconId == null)
				icon = Location.DEFAULT_ICON;
			else
			{
				icon = icons.get(iconId, null, null);
				if (icon == null)
				{
					if (log.isDebugEnabled())
						log.debug("Can not find icon " + iconId + " specified in column " + iconColumn + " in table " + table);
					icon = Location.DEFAULT_ICON;
				}
			}

			long visibilityStartTime = visibilityStartTimeColumn == null ? Long.MIN_VALUE :
				set.getTimeStampAsMillis(visibilityStartTimeColumn, Long.MIN_VALUE);
			long visibilityEndTime = visibilityEndTimeColumn == null ? Long.MAX_VALUE :
				set.getTimeStampAsMillis(visibilityEndTimeColumn, Long.MAX_VALUE);
			// A bounded end is stored one millisecond later, so that millisecond is taken off again.
			if (visibilityEndTime != Long.MAX_VALUE)
				visibilityEndTime--;
			double x = set.getDouble(xColumn);
			double y = set.getDouble(yColumn);
			// Without a z column, z is 0.
			double z = zColumn == null ? 0. : set.getDouble(zColumn);
			GeoPoint geoPoint = new XYZOnlyPoint(geoDatum, x, y, z);
			Period visibilityPeriod = Period.create(visibilityStartTime, visibilityEndTime);

			RelatedLocations relatedLocations = ExternalTableUtils.parseRelatedLocations(
				set, relationColumns, locRelations, relations, id);
			Attributes locationAttributes = ExternalTableUtils.parseAttributes(
				set,
				attributeColumns,
				attributeDefs,
				attributes,
				uniqueStrings,
				attributeModifiers
			);

			// The builder throws DuplicateException when a location with the same id already
			// exists, and the row is then skipped. An error is logged only when the existing
			// location's config file is ConfigFile.NONE.
			try
			{
				Location location = builder
					.setId(id)
					.setPersistentId(persistentId)
					.setName(name)
					.setDescription(description)
					.setShortName(shortName)
					.setGeoPoint(geoPoint)
					.setToolTipText(toolTipText)
					.setVisibilityPeriod(visibilityPeriod)
					.setRelatedLocations(relatedLocations)
					.setAttributes(locationAttributes)
					.build();
				if (parentLocationId != null)
					locationToParentLocationIdMap.put(location, parentLocationId);
				if (icon != null)
					location.initIcon(icon);
			}
			catch (DuplicateException e)
			{
				Location location = (Location)e.getExistingValue();
				if (location.getConfigFile() == ConfigFile.NONE)
					log.error("Duplicate entry found in external table " + table + " for id " + location.getId());
			}
			return null;
		};
		queries.readAll(rowParser, Collections.emptyMap());
	}

	/**
	 * A key of -1 means the persistent id is not yet in the table. In that case one row is
	 * inserted and its key is stored in idKeyMap, so a repeat call returns that key without
	 * inserting again.
	 */
	public int addIfAbsent(Location location, RegionConfig config) throws Exception
	{
		int key = idKeyMap.getKey(location.getPersistentId());

		if (key != -1)
			return key;

		AttributeDef[] attributeDefs = createAttributes(config.getAttributeDefs());
		LocationRelation[] relations = createRelations(config.getLocations().getRelations());
		ParameterSetter setter = (statement, pojo) -> setParameters(statement, location, attributeDefs, relations);
		int added  = queries.add(setter, location, Location::getPersistentId);
		idKeyMap.put(location.getPersistentId(), added);
		return added;
	}

	/**
	 * Only looks up the key; the location must already be in idKeyMap, through loading or
	 * addIfAbsent.
	 */
	public int get(final Location location)
	{
		int key = idKeyMap.getKey(location.getPersistentId());
		if (key != -1)
			return key;
		throw new IllegalStateException("Call addIfAbsent before calling get");
	}

	/**
	 * Hands every location to the queries together with idKeyMap, matched by persistent id. Each
	 * row is filled by setParameters with attribute and relation arrays built once for the whole
	 * call.
	 */
	public void addOrUpdateAll(final RegionLocations regionLocations, AttributeDefs attributeDefs) throws Exception
	{
		AttributeDef[] attributes = createAttributes(attributeDefs);
		LocationRelation[] relations = createRelations(regionLocations.getRelations());
		ParameterSetter rowSetter = (statement, pojo) -> setParameters(statement, (Location)pojo, attributes, relations);
		queries.addOrUpdateAll(rowSetter, idKeyMap, regionLocations, Location::getPersistentId);
	}

	/**
	 * The queries compute the keys from idKeyMap and the given locations, matched by persistent
	 * id.
	 */
	public IntSet getDeleted(final Locations locations) throws Exception
	{
		return queries.getDeletedKeys(idKeyMap, locations, Location::getPersistentId);
	}

	/**
	 * idKeyMap is passed along with the key, so the queries act on the same mapping that get and
	 * addIfAbsent read.
	 */
	public void delete(int key) throws Exception
	{
		queries.delete(key, idKeyMap);
	}

	/**
	 * Returns the table name, the same value as getName.
	 */
	@Override
	public String toString()
	{
		return table;
	}

	public String getName()
	{
		return table;
	}

	/**
	 * Returns the key column, which is not in the column list given to the queries.
	 */
	public String getKeyColumn()
	{
		return keyColumn;
	}
}

/*
 * Static helpers shared by the external table classes. They check configured columns against the
 * database, turn foreign keys back into ids, read and bind attribute and related-location columns,
 * and delete rows by a foreign key value. The parse and set methods walk parallel arrays of column
 * names and definitions, where a null definition means the column is skipped. Reading and writing
 * use the same null conventions. A null boolean becomes SQL NULL, as do a NaN number and a
 * Long.MIN_VALUE timestamp.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationRelations;
import nl.ixvodex.fews.system.data.config.region.RelatedLocations;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.sql.Names;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class ExternalTableUtils {
	private ExternalTableUtils() {
	}

	private static final Logger log = LogManager.getLogger();

	/**
	 * Returns null when no key column is configured or the key is SQL NULL. A key that is missing
	 * from the map triggers one refresh that reuses the result set's own connection, so rows added
	 * since the last load can still be found. If the key is still unknown after that, a
	 * DataStoreException is thrown.
	 */
	@Nullable
	static String getId(KeysTable keysTable, ExtendedResultSet columns, @Nullable String keyColumn) throws SQLException, DataStoreException {
		if (keyColumn == null) return null;
		int key = columns.getInt(keyColumn);
		// wasNull must be checked right after getInt, because getInt returns 0 for SQL NULL and 0
		// could be a real key.
		if (columns.wasNull()) return null;
		if (keysTable.getIdKeyMap().getId(key) == null) {
			ExtendedStatement s = ObjectUtils.ignoreCloseable((ExtendedStatement) columns.getStatement());
			ExtendedConnection c = ObjectUtils.ignoreCloseable(s.getConnection());
			keysTable.getQueries().refresh(keysTable.getIdKeyMap(), c);
		}
		String id = keysTable.getIdKeyMap().getId(key);
		if (id != null) return id;
		throw new DataStoreException(String.format("Can not find foreign key  %s %d in %s", keyColumn, key, keysTable));
	}

	/**
	 * Null column names stand for optional columns and are skipped in both passes. The first pass
	 * rejects a name given twice; for example ("ID","NAME","ID") fails on the second "ID". The
	 * second pass requires each name to exist in the table. As a result, a bad configuration fails
	 * here rather than in later SQL.
	 */
	static void validateTable(ConfigFile configFile, ExtendedDataSource dataSource, String table, String... columns) throws Exception {
		HashSet<String> columnsValidationSet = new HashSet<>();
		for (String column : columns) {
			if (column == null) continue;
			try {
				CollectionUtils.extend(columnsValidationSet, column);
			} catch (Exception e) {
				throw new DataStoreException(String.format("Column %s specified twice in %s%n%s", column, table, configFile));
			}
		}
		Names tableColumnNames = dataSource.getTableColumnNames(table);
		for (String column : columns) {
			if (column == null) continue;
			if (!tableColumnNames.contains(column))
				throw new DataStoreException(String.format("Can not find column %s in %s%n%s%n%s", column, table, dataSource, configFile));
		}
	}

	/**
	 * Builds the attributes for one result set row, where defs[i] gives the type for
	 * columnNames[i]. Text values are interned through the shared strings list, so equal texts
	 * from many rows share one instance.
	 */
	static Attributes parseAttributes(ExtendedResultSet columns, String[] columnNames, AttributeDefs attributeDefs, AttributeDef[] defs, UniqueList<String> strings, AttributeModifiers modifiers) throws SQLException {
		Attributes attributes = new Attributes(attributeDefs, modifiers);
		for (int i = 0; i < columnNames.length; i++) {
			AttributeDef def = defs[i];
			String columnName = columnNames[i];
			if (def == null) continue;
			switch (def.getType()) {
				case TEXT:
					attributes.initText(def, 0, strings.intern(columns.getString(columnName)));
					break;
				case NUMBER:
					attributes.initNumber(def, 0, columns.getDouble(columnName));
					break;
				case BOOLEAN:
					int intValue = columns.getInt(columnName);
					// Booleans are stored as integers: SQL NULL gives null, 0 gives false, and any
					// other value, such as 2, gives true.
					Boolean booleanValue = columns.wasNull() ? null : intValue != 0;
					attributes.initBoolean(def, 0, booleanValue);
					break;
				case DATETIME:
					// A missing timestamp is read as Long.MIN_VALUE, the same value
					// setAttributeParameters writes back as NULL.
					attributes.initDateTime(def, 0, columns.getTimeStampAsMillis(columnName, Long.MIN_VALUE));
					break;
				default:
					throw new RuntimeException();
			}
		}
		return attributes;
	}

	/**
	 * Binds the unmodified attribute values, looked up with TaskRunDescriptor.NONE, to parameters
	 * named after the columns. The null handling mirrors parseAttributes, so a value that is read
	 * and then written back keeps its NULL.
	 */
	static void setAttributeParameters(ExtendedPreparedStatement statement, String[] columnNames, AttributeDef[] defs, Attributes attributes) throws SQLException {
		for (int i = 0; i < columnNames.length; i++) {
			String columnName = columnNames[i];
			AttributeDef def = defs[i];
			if (def == null) continue;
			switch (def.getType()) {
				case TEXT:
					String t = attributes.getUnmodified().getText(TaskRunDescriptor.NONE, def);
					statement.setString(columnName, t);
					break;
				case NUMBER:
					double value = attributes.getUnmodified().getNumber(TaskRunDescriptor.NONE, def);
					if (Double.isNaN(value)) statement.setNull(columnName, Types.DOUBLE);
					else statement.setDouble(columnName, value);
					break;
				case BOOLEAN:
					Boolean b = attributes.getUnmodified().getBoolean(TaskRunDescriptor.NONE, def);
					if (b == null) statement.setNull(columnName, Types.INTEGER);
					else statement.setInt(columnName, ObjectUtils.boxedBooleanEquals(b, Boolean.TRUE) ? 1 : 0);
					break;
				case DATETIME:
					long timestamp = attributes.getUnmodified().getDateTime(TaskRunDescriptor.NONE, def);
					if (timestamp == Long.MIN_VALUE) statement.setNull(columnName, Types.TIMESTAMP);
					else statement.setTimestamp(columnName, timestamp);
					break;
				default:
					throw new RuntimeException();
			}
		}
	}

	/**
	 * A null relation entry is skipped. A NULL location id column leaves its relation unset; any
	 * other id is interned and recorded with ownerName.
	 */
	static RelatedLocations parseRelatedLocations(ExtendedResultSet resultSet, String[] columnNames, LocationRelation[] relations, LocationRelations locationRelations, String ownerName) throws SQLException {
		RelatedLocations locations = new RelatedLocations(locationRelations);
		for (int i = 0; i < relations.length; i++) {
			LocationRelation relation = relations[i];
			if (relation == null) continue;
			String locationId = resultSet.getString(columnNames[i]);
			if (locationId != null) locations.initRelatedLocation(relation, TextUtils.intern(locationId), ownerName);
		}
		return locations;
	}

	static void setRelatedLocationsParameters(ExtendedPreparedStatement statement, String[] columnNames, LocationRelation[] relations, RelatedLocations locations) throws SQLException {
		for (int i = 0; i < relations.length; i++) {
			LocationRelation relation = relations[i];
			// One-to-many relations are not stored in these columns. For any other relation that
			// has no related location, NULL is bound.
			if (relation == null || relation.isOneToMany()) continue;
			Location relatedLocation = locations.get(relations[i]);
			String relatedLocationId = relatedLocation == null ? null : relatedLocation.getId();
			statement.setString(columnNames[i], relatedLocationId);
		}
	}

	/**
	 * Deletes every row whose foreignKeyColumn equals foreignKeyValue and commits, logging the row
	 * count when it is above zero. An SQLException is logged and not rethrown, so the caller
	 * carries on even if the delete failed.
	 */
	static void deleteRows(ExtendedDataSource dataSource, String foreignKeyColumn, String table, int foreignKeyValue) {
		try {
			dataSource.execute("DELETE FROM " + table + " WHERE " + foreignKeyColumn + "=?", (connection, statement) -> {
				statement.setInt(1, foreignKeyValue);
				int n = statement.executeUpdate();
				if (n > 0) log.debug("%d rows deleted from %s", n, table);
				connection.commit();
			});
		} catch (SQLException e) {
			log.error("Failed to delete row with key %d from %s %s", foreignKeyValue, table, e);
		}
	}
}

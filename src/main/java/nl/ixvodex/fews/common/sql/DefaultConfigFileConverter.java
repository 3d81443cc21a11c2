/*
 * Supports two maintenance tasks on one or more system databases: checking that their latest
 * configuration revisions agree, and retiring the Default<Table> configuration tables. Conversion
 * runs per data source in two phases. First it collects, from each existing Default table, the
 * primary key and defaultVersion of rows whose defaultVersion is not null. Then, on a single
 * connection, it marks the matching base-table rows with synchLevel 11, drops obsolete tables,
 * constraints and the Default tables, and commits. primaryKeyColumns ties each base table name to
 * its key column and is shared by both phases.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.firebird.FirebirdExtendedConnection;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;

public final class DefaultConfigFileConverter {
	private DefaultConfigFileConverter() {
	}

	/**
	 * Each source contributes the revisionId and creationTime of a row with the newest
	 * creationTime, or nothing if ConfigRevisionSets is empty; with fewer than two contributions
	 * the result is true. Otherwise every entry is compared with the first: for example (r5,
	 * 1000), (r5, 1000), (r6, 1000) gives false because the third revisionId differs.
	 */
	public static boolean validateConfigurationsAreSynchronized(final ExtendedDataSource[] systemSources) throws SQLException {
		final List dsVersions = new ArrayList();
		for (ExtendedDataSource ds : systemSources) {
			final Box dataSourceVersion = ds.parse(
					"SELECT revisionId, creationTime FROM ConfigRevisionSets " +
							"WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisionSets)",
					o -> {
						final ExtendedResultSet rs = o;
						// Only the first row is taken when several rows share the maximum
						// creationTime.
						return rs.next() ? new Box(rs.getString("revisionId"), rs.getTimeStampAsMillis("creationTime")) : null;
					});
			if (dataSourceVersion != null)
				dsVersions.add(dataSourceVersion);
		}

		// In case that all databases have the same latest revisionId and creationTime the configurations are in sync.
		boolean configurationsInSynch = true;
		if (!dsVersions.isEmpty() && (dsVersions.size() > 1)) {
			final Box dsVersion = (Box) dsVersions.get(0);
			for (int i = 1; i < dsVersions.size(); i++) {
				if (!((String) dsVersion.getObject0()).equals(((Box) dsVersions.get(i)).getObject0()) ||
						((Long) dsVersion.getObject1()).longValue() != ((Long) ((Box) dsVersions.get(i)).getObject1()).longValue())
					configurationsInSynch = false;
			}
		}
		return configurationsInSynch;
	}

	/**
	 * Keys are base table names whose Default-prefixed counterpart may exist; values name the key
	 * column matched in both tables. Sources are converted one after another, each with its own
	 * key collection.
	 */
	public static void convertDefaultConfigFiles(final ExtendedDataSource... systemSources) throws Exception {
		final Map<String, String> primaryKeyColumns = new HashMap<>();
		primaryKeyColumns.put("SystemConfigurations", "configTypeId");
		primaryKeyColumns.put("RegionConfigurations", "configTypeId");
		primaryKeyColumns.put("WorkflowFiles", "workflowId");
		primaryKeyColumns.put("ModuleInstanceConfigs", "moduleInstanceId");
		primaryKeyColumns.put("ModuleParameters", "moduleParameterId");
		primaryKeyColumns.put("ModuleInstanceDatasets", "moduleInstanceId");
		primaryKeyColumns.put("DisplayConfigurations", "configTypeId");
		primaryKeyColumns.put("IdMaps", "idMapId");
		primaryKeyColumns.put("UnitConversions", "unitConversionId");
		primaryKeyColumns.put("FlagConversions", "flagConversionId");
		primaryKeyColumns.put("CorrelationTravelTimes", "travelTimesId");
		primaryKeyColumns.put("CorrelationEventSets", "eventSetsId");
		primaryKeyColumns.put("CoefficientSets", "coefficientSetsId");
		primaryKeyColumns.put("ReportTemplates", "configTypeId");
		primaryKeyColumns.put("ReportImages", "reportImageId");
		primaryKeyColumns.put("MapLayers", "mapLayerId");
		primaryKeyColumns.put("Icons", "iconId");
		primaryKeyColumns.put("RootConfigFiles", "rootConfigFileId");
		primaryKeyColumns.put("PiServiceConfigurations", "clientId");
		primaryKeyColumns.put("WebResources", "relativePath");
		primaryKeyColumns.put("ColdStates", "coldStateId");
		primaryKeyColumns.put("ActionConfigurations", "actionId");

		for (ExtendedDataSource dataSource : systemSources)
			updateDatabase(dataSource, determinePrimaryKeysForDefaultTables(dataSource, primaryKeyColumns), primaryKeyColumns);
	}

	private static void updateDatabase(final ExtendedDataSource dataSource,
			final Map<String, List<Box<Object, Object>>> primaryKeysForDefaultTables,
			final Map<String, String> primaryKeyColumns) throws SQLException {

		// Table names are captured once, lowercased and without 'dual', before any drop; both
		// later steps test existence against this snapshot.
		final Set<String> allTableNamesLowercase = new HashSet<String>(Arrays.asList(Clasz.strings.newArrayFromMappedWhere(SqlUtils.getTableNames(dataSource),
				o -> o.toLowerCase(),
				o -> !o.equals("dual")
				)));
		// Synch levels are updated before the Default tables are dropped, and this final commit
		// covers the work not already committed inside those steps.
		dataSource.execute(o -> {
			ExtendedConnection con = o;
			updateSynchLevel(primaryKeysForDefaultTables, primaryKeyColumns, con, allTableNamesLowercase);
			dropDefaultTables(primaryKeyColumns, con, allTableNamesLowercase);
			con.commit();
		});
	}

	/**
	 * Each listed table is dropped only if a table or view of that name exists; a failed drop is
	 * ignored and the loop goes on, with a commit after each successful drop.
	 */
	private static void dropOldTables(final ExtendedConnection con, final ExtendedStatement stmt, final String... tablesToRemove) throws SQLException {
		for (String tableName : tablesToRemove) {
			if (SqlUtils.tableOrViewExists(con, tableName)) {
				try {
					stmt.execute(String.format("DROP TABLE %s", tableName));
					con.commit();
				} catch (SQLException e) {
				}
			}
		}
	}

	private static void dropDefaultTables(final Map<String, String> primaryKeyColumns,
			final ExtendedConnection con,
			final Set<String> allTableNamesLowercase) throws SQLException {
		try (ExtendedStatement stmt = con.createStatement()) {
			// On Firebird this foreign key on EventActionMappings is removed first, and any
			// failure is ignored.
			if (con instanceof FirebirdExtendedConnection) {
				try {
					stmt.executeUpdate("ALTER TABLE EventActionMappings DROP CONSTRAINT FK_AcIdEventActionMappings");
					con.commit();
				} catch (SQLException e) {
				}
			}
			dropOldTables(con, stmt, "TableSynchronisationVersion", "Rep_RepTable", "TableDeletion", "GlobalSynchronisationVersion",
					"ConfigManConfigurations", "Forecasts");
			// These two constraint drops run on every database type and ignore any SQLException,
			// so a rerun after the constraints are gone does not stop the conversion.
			try {
				stmt.executeUpdate("ALTER TABLE CoefficientSets DROP CONSTRAINT FK_DefCoefficientSets");
				con.commit();
			} catch (SQLException e) {
			}
			try {
				stmt.executeUpdate("ALTER TABLE PiServiceConfigurations DROP CONSTRAINT FK_DefPiServiceConf");
				con.commit();
			} catch (SQLException e) {
			}

			for (String id : primaryKeyColumns.keySet()) {
				final String defaultTableName = "Default" + id;
				if (!allTableNamesLowercase.contains(defaultTableName.toLowerCase()))
					continue;
				// On Firebird, the base table's FK_<id> constraint and every index name reported
				// for the Default table are dropped, each index name both as a constraint and as
				// an index. Failures are ignored, and the work is committed before the table drop.
				if (con instanceof FirebirdExtendedConnection) {
					try {
						stmt.executeUpdate(String.format("ALTER TABLE %s DROP CONSTRAINT FK_%s", id, id));
						con.commit();
					} catch (SQLException e) {
					}
					final ExtendedDataSource ds = ObjectUtils.ignoreCloseable(con.getDataSource());
					for (String indexName : ds.getIndexNames(defaultTableName)) {
						try {
							stmt.executeUpdate(String.format("ALTER TABLE %s DROP CONSTRAINT %s", defaultTableName, indexName));
						} catch (SQLException e) {
						}
						try {
							stmt.executeUpdate(String.format("DROP INDEX %s", indexName));
						} catch (SQLException e) {
						}
					}
					con.commit();
				}
				// Unlike the steps above, this drop is not guarded, so an SQLException here ends
				// the conversion of this source before the commit in updateDatabase.
				stmt.executeUpdate(String.format("DROP TABLE %s", defaultTableName));
			}
		}
	}

	/**
	 * For each table with collected keys whose base table exists, one batched UPDATE sets
	 * synchLevel to 11 on rows whose key and version equal a Default row's key and defaultVersion.
	 */
	private static void updateSynchLevel(final Map<String, List<Box<Object, Object>>> toBeUpdated,
										 final Map<String, String> primaryKeyColumns,
										 final ExtendedConnection con,
										 final Set<String> allTableNamesLowercase) throws SQLException {
		for (Map.Entry<String, List<Box<Object, Object>>> entry : toBeUpdated.entrySet()) {
			String id = entry.getKey();
			final String columnId = primaryKeyColumns.get(id);
			List<Box<Object, Object>> objectsToBeUpdated = entry.getValue();
			if (!allTableNamesLowercase.contains(id.toLowerCase()))
				continue;
			con.execute("UPDATE " + id + " SET synchLevel = ? WHERE " + columnId + " = ? AND version = ?",
					o -> {
						ExtendedPreparedStatement ps = o;
						for (Box<Object, Object> versionBox : objectsToBeUpdated) {
							// All parameters are bound again for every batch entry, so synchLevel
							// is set on each iteration.
							ps.setLong("synchLevel", 11);

							Object aId = versionBox.getObject0();
							// The key is bound by its runtime type; only String, Integer and Long
							// values are bound.
							if (aId instanceof String)
								ps.setString(columnId, (String) aId);
							if (aId instanceof Integer)
								ps.setInt(columnId, (Integer) aId);
							if (aId instanceof Long)
								ps.setLong(columnId, (Long) aId);

							ps.setString("version", (String) versionBox.getObject1());

							ps.addBatch();
							// Flushes the batch when the statement's buffer is full; executeBatch
							// below sends the remainder, and each table gets its own commit.
							ps.executeBatchWhenBufferFull();
						}
						ps.executeBatch();
						con.commit();
					});
		}
	}

	/**
	 * Maps each base table name to a list of (key value, defaultVersion) pairs. A table whose
	 * Default table is missing, or has no row with a non-null defaultVersion, gets no entry, which
	 * makes updateSynchLevel skip it.
	 */
	private static Map<String, List<Box<Object, Object>>> determinePrimaryKeysForDefaultTables(final ExtendedDataSource dataSource,
			final Map<String, String> primaryKeyColumns) throws Exception {
		final Map<String, List<Box<Object, Object>>> result = new HashMap<>();
		final Set<String> allDefaultTableNamesLowercase = getAllDefaultTableNamesLowerCase(dataSource);
		try (final ExtendedConnection con = dataSource.getConnection()) {
			for (final Map.Entry<String, String> primaryKeyName : primaryKeyColumns.entrySet()) {
				if (!allDefaultTableNamesLowercase.contains("default" + primaryKeyName.getKey().toLowerCase()))
					continue;
				final String pkColumn = primaryKeyName.getValue();

				try (ExtendedPreparedStatement ps = con.prepareStatement(String.format(
						"SELECT %s, defaultVersion FROM Default%s", pkColumn, primaryKeyName.getKey()));
						ExtendedResultSet resultSet = ps.executeQuery()) {
					while (resultSet.next()) {
						final Object idValue = resultSet.getObject(pkColumn);
						final Object defaultVersion = resultSet.getObject("defaultVersion");

						if (defaultVersion != null) {
							final Box<Object, Object> primaryKeyWithDefaultVersion = new Box(idValue, defaultVersion);
							List<Box<Object, Object>> keys = result.get(primaryKeyName.getKey());
							if (keys == null) {
								keys = new ArrayList<>();
								result.put(primaryKeyName.getKey(), keys);
							}
							keys.add(primaryKeyWithDefaultVersion);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Uses JDBC metadata for the connection's current catalog and schema, listing only objects of
	 * type TABLE whose lowercased name starts with 'default'.
	 */
	private static Set<String> getAllDefaultTableNamesLowerCase(final ExtendedDataSource dataSource) throws SQLException {
		final Set<String> defaultTables = new HashSet<>();
		try (final ExtendedConnection con = dataSource.getConnection()) {
				try  (final ResultSet tables = con.getMetaData().getTables(
						con.getCatalog(), con.getSchema(), null, new String[]{ "TABLE" })) {
				while (tables.next()) {
					String name = tables.getString("TABLE_NAME").toLowerCase();
					if (name.startsWith("default"))
						defaultTables.add(name);
				}
			}
		}
		return defaultTables;
	}
}

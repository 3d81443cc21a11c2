/*
 * Marks configuration rows that still match the version recorded in their Default companion table,
 * then removes those Default tables and several obsolete tables from each given database. For
 * every data source, the key and defaultVersion pairs are first read from each Default table, and
 * only afterwards does one connection callback set synchLevel to 11 on matching rows, drop the
 * Default tables and commit. One fixed map from config table to key column drives both phases, and
 * a table or its Default partner is skipped when its lower-cased name is absent. Most constraint
 * and index drops ignore SQL failures, so a database that is already partly converted can be
 * processed again.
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

public final class DefaultConfigFileConverter {

	private DefaultConfigFileConverter() {
	}

	/**
	 * Runs both phases for each data source in the order given; with no data sources nothing
	 * happens.
	 */
	public static void convertDefaultConfigFiles(ExtendedDataSource... dataSources) throws Exception {
		/*
		 * Configs whose version equals the defaultVersion of their Default table get synch level 11, after which the Default tables are dropped
		 */
		Map<String, String> tableKeyColumnDefaultConfigTables = new HashMap<>(); //config table -> primary key column
		tableKeyColumnDefaultConfigTables.put("SystemConfigurations", "configTypeId");
		tableKeyColumnDefaultConfigTables.put("RegionConfigurations", "configTypeId");
		tableKeyColumnDefaultConfigTables.put("WorkflowFiles", "workflowId");
		tableKeyColumnDefaultConfigTables.put("ModuleInstanceConfigs", "moduleInstanceId");
		tableKeyColumnDefaultConfigTables.put("ModuleParameters", "moduleParameterId");
		tableKeyColumnDefaultConfigTables.put("ModuleInstanceDatasets", "moduleInstanceId");
		tableKeyColumnDefaultConfigTables.put("DisplayConfigurations", "configTypeId");
		tableKeyColumnDefaultConfigTables.put("IdMaps", "idMapId");
		tableKeyColumnDefaultConfigTables.put("UnitConversions", "unitConversionId");
		tableKeyColumnDefaultConfigTables.put("FlagConversions", "flagConversionId");
		tableKeyColumnDefaultConfigTables.put("CorrelationTravelTimes", "travelTimesId");
		tableKeyColumnDefaultConfigTables.put("CorrelationEventSets", "eventSetsId");
		tableKeyColumnDefaultConfigTables.put("CoefficientSets", "coefficientSetsId");
		tableKeyColumnDefaultConfigTables.put("ReportTemplates", "configTypeId");
		tableKeyColumnDefaultConfigTables.put("ReportImages", "reportImageId");
		tableKeyColumnDefaultConfigTables.put("MapLayers", "mapLayerId");
		tableKeyColumnDefaultConfigTables.put("Icons", "iconId");
		tableKeyColumnDefaultConfigTables.put("RootConfigFiles", "rootConfigFileId");
		tableKeyColumnDefaultConfigTables.put("PiServiceConfigurations", "clientId");
		tableKeyColumnDefaultConfigTables.put("PiClientConfigurations", "clientId");
		tableKeyColumnDefaultConfigTables.put("ColdStates", "coldStateId");
		tableKeyColumnDefaultConfigTables.put("ActionConfigurations", "actionId");

		for (ExtendedDataSource dataSource : dataSources) {
			// The pairs are read in full before updateDatabase runs, because updateDatabase drops
			// the Default tables they come from.
			updateDatabase(dataSource, determinePrimaryKeysForDefaultTables(dataSource, tableKeyColumnDefaultConfigTables), tableKeyColumnDefaultConfigTables);
		}
	}

	/**
	 * Table names are collected once, before the callback, and that same snapshot serves both the
	 * synch level update and the drops, so tables dropped during the callback are not checked
	 * again.
	 */
	private static void updateDatabase(final ExtendedDataSource dataSource, final Map<String, List<Box<Object, Object>>> primaryKeysDefaultTables,
			final Map<String, String> tablePrimaryKeyColumn) throws SQLException {

		// Holds the lower-cased names of the tables the data source reports, leaving out dual, so
		// the later existence checks do not depend on case.
		final Set<String> tableNamesLowerCase = new HashSet<>(Arrays.asList(Clasz.strings.newArrayFromMappedWhere(SqlUtils.getTableNames(dataSource),
				String::toLowerCase, tableName -> !tableName.equals("dual"))));

		dataSource.execute(given -> {
			final ExtendedConnection connection = (ExtendedConnection) given;
			updateSynchLevel(primaryKeysDefaultTables, tablePrimaryKeyColumn, connection, tableNamesLowerCase);
			// Synch levels are set before the drops; the commit that follows covers any work the
			// steps did not already commit themselves.
			dropDefaultTables(tablePrimaryKeyColumn, connection, tableNamesLowerCase);
			connection.commit();
		});

	}

	/**
	 * A table is dropped only when SqlUtils reports it as a table or view, and each successful
	 * drop is committed on its own.
	 */
	private static void dropOldTables(final ExtendedConnection connection, final ExtendedStatement statement, final String... tablesToDrop) throws SQLException {
		/*
		 * Drops obsolete tables when present, failures are ignored
		 */
		for (String table : tablesToDrop) {
			if (SqlUtils.tableOrViewExists(connection, table)) {
				try {
					statement.execute("DROP TABLE " + table);
					connection.commit();
				} catch (SQLException e) {
					//ignore
				}
			}
		}
	}

	/**
	 * Unlike the other statements here, the final DROP TABLE of each Default table is not wrapped
	 * in a catch, so its SQLException leaves this method and the commit in updateDatabase is not
	 * reached.
	 */
	private static void dropDefaultTables(final Map<String, String> tablePrimaryKeyColumn, final ExtendedConnection connection,
			final Set<String> existingTableNamesLowerCase) throws SQLException {

		try (final ExtendedStatement statement = connection.createStatement()) {
			/*
			 * Only required when EventActionMappings is present and FB is used
			 */
			if (connection instanceof FirebirdExtendedConnection) {
				try {
					statement.executeUpdate("ALTER TABLE EventActionMappings DROP CONSTRAINT FK_AcIdEventActionMappings");
					connection.commit();
				} catch (SQLException e) {
					//ignore
				}
			}
			dropOldTables(connection, statement, "TableSynchronisationVersion", "Rep_RepTable", "TableDeletion", "GlobalSynchronisationVersion",
					"ConfigManConfigurations", "Forecasts");
			/*
			 * CoefficientSets may reference a Default table, so this constraint may need to be dropped
			 */
			try {
				statement.executeUpdate("ALTER TABLE CoefficientSets DROP CONSTRAINT FK_DefCoefficientSets");
				connection.commit();
			} catch (SQLException e) {
				//ignore
			}
			/*
			 * PiServiceConfigurations and PiClientConfigurations may reference a Default table, so these FK's need to be removed
			 * before dropping it
			 */
			try {
				statement.executeUpdate("ALTER TABLE PiClientConfigurations DROP CONSTRAINT FK_DefPiClientConf");
				connection.commit();
			} catch (SQLException e) {
				//ignore
			}
			try {
				statement.executeUpdate("ALTER TABLE PiServiceConfigurations DROP CONSTRAINT FK_DefPiServiceConf");
				connection.commit();
			} catch (SQLException e) {
				//ignore
			}
			for (String tableName : tablePrimaryKeyColumn.keySet()) {
				String defaultTableName = "Default" + tableName;
				// Only Default tables in the snapshot are handled, e.g. DefaultIdMaps is looked up
				// as defaultidmaps.
				if (!existingTableNamesLowerCase.contains(defaultTableName.toLowerCase())) {
					continue;
				}
				// On Firebird the config table's FK_<table> constraint and every name returned by
				// getIndexNames for the Default table are removed first; each name is tried both
				// as a constraint and as an index, failures of either are ignored, and one commit
				// follows the loop.
				if (connection instanceof FirebirdExtendedConnection) {
					try {
						statement.executeUpdate("ALTER TABLE " + tableName + " DROP CONSTRAINT FK_" + tableName);
						connection.commit();
					} catch (SQLException e) {
						//ignore
					}
					/*
					 * Remove any remaining constraints and indexes on the default table before it is dropped
					 */
					for (String foreignKeyName : connection.getDataSource().getIndexNames(defaultTableName)) {
						try {
							statement.executeUpdate("ALTER TABLE " + defaultTableName + " DROP CONSTRAINT " + foreignKeyName);
						} catch (SQLException e) {
							//ignore
						}
						try {
							statement.executeUpdate("DROP INDEX " + foreignKeyName);
						} catch (SQLException e) {
							//ignore
						}
					}
					connection.commit();
				}
				// Outside Firebird this drop is not committed here; the commit in updateDatabase
				// follows.
				statement.executeUpdate("DROP TABLE " + defaultTableName);
			}
		}
	}

	/**
	 * For every config table that has collected pairs and still exists, sets synchLevel to 11 on
	 * rows whose key and version both equal a pair from its Default table; rows whose version
	 * differs keep their synchLevel. Example: the pair ("A", "3") for IdMaps updates only rows
	 * with idMapId = 'A' and version = '3'.
	 */
	private static void updateSynchLevel(final Map<String, List<Box<Object, Object>>> primaryKeysDefaultTables,
			final Map<String, String> tablePrimaryKeyColumn, final ExtendedConnection connection, final Set<String> existingTableNamesLowerCase)
			throws SQLException {

		for (Map.Entry<String, List<Box<Object, Object>>> entry : primaryKeysDefaultTables.entrySet()) {
			String table = entry.getKey();
			String pkIdColumn = tablePrimaryKeyColumn.get(table);
			List<Box<Object, Object>> configIdsAndVersions = entry.getValue();

			if (!existingTableNamesLowerCase.contains(table.toLowerCase())) {
				continue;
			}

			/* UPDATE synchlevel */
			try (ExtendedPreparedStatement ps = connection
					.prepareStatement("UPDATE " + table + " SET synchLevel = ? WHERE " + pkIdColumn + " = ? AND version = ?")) {
				for (Box<Object, Object> configIdAndVersion : configIdsAndVersions) {
					ps.setLong("synchLevel", 11);
					Object keyValue = configIdAndVersion.getObject0();
					// The key is bound with the setter matching the Java type it was read as, so
					// both text and numeric key columns can be matched.
					if (keyValue instanceof String) {
						ps.setString(pkIdColumn, (String) keyValue);
					}
					if (keyValue instanceof Integer) {
						ps.setInt(pkIdColumn, (Integer) keyValue);
					}
					if (keyValue instanceof Long) {
						ps.setLong(pkIdColumn, (Long) keyValue);
					}
					ps.setString("version", (String) configIdAndVersion.getObject1());
					ps.addBatch();
					// Rows are queued in a batch, executeBatch sends whatever is still queued
					// after the loop, and each table's updates are committed separately.
					ps.executeBatchWhenBufferFull();
				}
				ps.executeBatch();
				ps.getConnection().commit();
			}
		}
	}

	/**
	 * Builds, per config table, the list of key and defaultVersion pairs read from its Default
	 * table. Tables without a Default table and rows with a null defaultVersion are left out, so a
	 * table can be missing from the result even when its Default table exists. Example:
	 * DefaultIdMaps rows (A, 3) and (B, null) give IdMaps -> [(A, 3)].
	 */
	private static Map<String, List<Box<Object, Object>>> determinePrimaryKeysForDefaultTables(final ExtendedDataSource dataSource,
			final Map<String, String> tablePrimaryKeyColumn) throws Exception {

		Map<String, List<Box<Object, Object>>> returnTablePrimaryKeysAndVersions = new HashMap<>();

		final Set<String> tableNamesLowerCase = getAllDefaultTableNamesLowerCase(dataSource);

		try (final ExtendedConnection connection = dataSource.getConnection()) {

			/* Collect current ID's and versions from the default config tables */
			for (Map.Entry<String, String> entry : tablePrimaryKeyColumn.entrySet()) {
				// Matches on the lower-cased name, e.g. DefaultWorkflowFiles becomes
				// defaultworkflowfiles.
				if (!tableNamesLowerCase.contains("default" + entry.getKey().toLowerCase())) {
					continue;
				}
				String idColumn = entry.getValue();
				try (ExtendedPreparedStatement ps = connection.prepareStatement("SELECT " + idColumn + ", defaultVersion" + " FROM Default" + entry.getKey());
						final ExtendedResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						Object configId = rs.getObject(idColumn);
						Object defaultVersion = rs.getObject("defaultVersion");
						if (defaultVersion != null) { //ignore null values, do not add to the map
							Box<Object, Object> configIdAndVersion = new Box<Object, Object>(configId, defaultVersion);
							List<Box<Object, Object>> list = returnTablePrimaryKeysAndVersions.get(entry.getKey());
							if (list == null) {
								list = new ArrayList<>();
								returnTablePrimaryKeysAndVersions.put(entry.getKey(), list);
							}
							list.add(configIdAndVersion);
						}
					}
				}
			}
		}

		return returnTablePrimaryKeysAndVersions;
	}

	/**
	 * Reads table names from JDBC metadata for the connection's own catalog and schema, limited to
	 * type TABLE, and keeps the lower-cased names that begin with default.
	 */
	private static Set<String> getAllDefaultTableNamesLowerCase(final ExtendedDataSource dataSource) throws SQLException {
		Set<String> returnSet = new HashSet<>();
		try (final ExtendedConnection connection = dataSource.getConnection();
				ResultSet rsTables = connection.getMetaData().getTables(connection.getCatalog(), connection.getSchema(), null, new String[] { "TABLE" })) {
			while (rsTables.next()) {
				String tableName = rsTables.getString("TABLE_NAME");
				tableName = tableName.toLowerCase();
				if (tableName.startsWith("default")) {
					returnSet.add(tableName);
				}
			}
		}
		return returnSet;
	}

}

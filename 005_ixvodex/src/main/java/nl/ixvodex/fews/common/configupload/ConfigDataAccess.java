/*
 * Reads and updates versioned configuration rows in database tables whose table and key column
 * names are passed in by the caller, keyed by a config id column plus a version column. Instance
 * methods run through the stored ExtendedDataSource, which prepares the statement, binds
 * parameters in a setter callback and hands the result to a parser callback; static methods work
 * on an ExtendedConnection the caller already holds, so the caller controls that transaction.
 * Content comes from either a ConfigXml text column or a blob column, and each row also carries
 * hash, description, expiryTime and synchLevel. Rows move between the version "uncommitted", real
 * version ids and synch levels 0 and 11, and the config group list supplies the tables for bulk
 * cleanup.
 */
package nl.ixvodex.fews.common.configupload;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.OptionalGZIPInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ConfigDataAccess {

	private static final Logger log = LogManager.getLogger();
	private static final String TYPE_NOT_FOUND = "TypeNotFound";

	/**
	 * Used by every instance method for its queries; the static methods ignore it and take a
	 * connection or data source as a parameter.
	 */
	private ExtendedDataSource dataSource;
	/**
	 * Kept as the list passed in, without a copy, and returned as is by getConfigGroupList, so
	 * changes the caller makes to that list are seen here.
	 */
	private final List<ConfigGroup> mConfigGroupList;

	public ConfigDataAccess(final ExtendedDataSource ds, final List<ConfigGroup> configGroupList) {
		dataSource = ds;
		mConfigGroupList = configGroupList;
	}

	/**
	 * Returns the first column of the single row the query yields; only used by the private
	 * content path, while callers use the overload with table and column names.
	 */
	private String retrieveContentFromDB(final String strQuery) throws Exception {
		final String content;
		content = dataSource.parseSingleRow(strQuery, (final ExtendedResultSet resultSet) -> resultSet.getString(1), null);
		return content;
	}

	/**
	 * Binds the id column and version by parameter name, then returns the first column of the
	 * first row, or null when no row matches, so callers can tell "not found" apart from a stored
	 * value.
	 */
	private String parseFirstString(final String strQuery, final String columnName, final String columnValue, final String version) throws Exception {
		return dataSource.parse(strQuery,
				(final Object statement) -> {
					final ExtendedPreparedStatement stm = (ExtendedPreparedStatement) statement;
					stm.setString(columnName, columnValue);
					stm.setString("version", version);
				},
				(final Object ob) -> {
					final ExtendedResultSet resultSet = (ExtendedResultSet) ob;
					return resultSet.next() ? resultSet.getString(1) : null;
				});
	}

	/**
	 * Looks up ConfigXml by exact id first; only for ReportTemplates does it retry with the id's
	 * extension stripped, so "report.html" can match a row stored as "report". It returns an empty
	 * string rather than null when neither lookup finds a row.
	 */
	public String retrieveContentFromDB(final String tableName, final String columnName, final String columnValue, final String version) throws Exception {
		final String query = "SELECT ConfigXml FROM " + tableName + " WHERE " + columnName + " = ? AND version = ?";
		final String result1 =  parseFirstString(query, columnName, columnValue, version);
		if(result1 != null) {
			return result1;
		} else {
			if(tableName.equals("ReportTemplates")) {
				final String result2 = parseFirstString(query, columnName, FileUtils.getNameWithoutExt(columnValue), version);
				if(result2 != null) {
					return result2;
				}
			}
		}
		return result1 == null ? "" : result1;
	}

	/**
	 * Same two-step lookup as retrieveContentFromDB, but for the hash column, and it returns null
	 * when no row matches so callers can detect a missing hash.
	 */
	public String retrieveHashFromDB(final String tableName, final String columnName, final String columnValue, final String version) throws Exception {
		final String query = "SELECT hash FROM " + tableName + " WHERE " + columnName + " = ? AND version = ?";
		final String result1 =  parseFirstString(query, columnName, columnValue, version);
		if(result1 != null) {
			return result1;
		} else {
			if(tableName.equals("ReportTemplates")) {
				final String result2 = parseFirstString(query, columnName, FileUtils.getNameWithoutExt(columnValue), version);
				if(result2 != null) {
					return result2;
				}
			}
		}
		return null;
	}

	private String getHash(final String strQuery) throws SQLException {
		final String hash;
		hash = dataSource.parseSingleRow(strQuery, (final ExtendedResultSet resultSet) -> resultSet.getString("hash"), null);
		return hash;
	}

	/**
	 * Sets the hash of one id and version and commits inside the statement callback, so the change
	 * is written before this method returns.
	 */
	public void updateHash(final String tableName, final String columnName, final String configFileId, final String version, final String hash) throws SQLException {
		final String strQuery = "UPDATE " + tableName + " SET hash = ? WHERE " + columnName + " = ? AND version = ?";
		dataSource.execute(strQuery, (final Object object) -> {
			final ExtendedPreparedStatement stm = (ExtendedPreparedStatement) object;
			stm.setString("hash", hash);
			stm.setString(columnName, configFileId);
			stm.setString("version", version);
			FewsSqlUtils.commitUpdate(stm);
		});
	}

	/**
	 * Streams the blob column of one id and version to the consumer instead of loading it into
	 * memory; the consumer must finish reading before the callback returns.
	 */
	public void retrieveBlobFromDB(final String strTableName, final String strColumn, final String strColumnValue, final String version, final Consumer<InputStream, IOException> retrievedBlobConsumer)
			throws Exception {
		dataSource.consumeBlob("SELECT blob FROM " + strTableName + " WHERE " + strColumn + " = ? AND version = ?",
				(final Object preparedStatement) -> {
					final ExtendedPreparedStatement stm = (ExtendedPreparedStatement) preparedStatement;
					stm.setString(strColumn, strColumnValue);
					stm.setString("version", version);
				},
				(final Object is) -> {
					final BlobInputStream blobInputStream = (BlobInputStream) is;
					// When the callback receives null the consumer is never called, so a caller
					// collecting data from it is left with nothing set.
					if (blobInputStream == null) {
						return;
					}
					// Only MapLayers blobs whose id does not have a compressed file name are
					// wrapped. Every other blob is passed on exactly as stored.
					final boolean isGizipped = strTableName.equals("MapLayers") && !FileUtils.isCompressed(strColumnValue);
					final InputStream retrievedStream = isGizipped ? new UnsyncBufferedInputStream(new OptionalGZIPInputStream(blobInputStream)) : blobInputStream;
					retrievedBlobConsumer.accept(retrievedStream);
				});
	}

	/**
	 * Splits a stored file into lines, reading the blob column when getLobType gives 0 for the
	 * table and the ConfigXml text column otherwise.
	 */
	public String[] getLines(final String strTableName, final String strColumn, final String strColumnValue, final String version) throws Exception {
		final String[] strings;
		if (ConfigFileDetails.getLobType(strTableName) == 0) {
			// The lambda cannot assign a local variable, so the lines are handed out through this
			// holder. It stays null if no blob stream reached the consumer, and then this method
			// returns null.
			final AtomicReference<String[]> lines = new AtomicReference<>();
			retrieveBlobFromDB(strTableName, strColumn, strColumnValue, version, (final InputStream blobStream) -> {
				// The reader is closed here, and closing it also closes the blob stream the
				// consumer was given.
				try (final BufferedReader inputStream = new BufferedReader(new InputStreamReader(blobStream))) {
					lines.set(TextUtils.getLines(IOUtils.readText(inputStream)));
				}
			});
			strings = lines.get();
		} else {
			final String text = retrieveContentFromDB(strTableName, strColumn, strColumnValue, version);
			strings = TextUtils.getLines(text);
		}
		return strings;
	}

	/**
	 * @return the marker used when a type is not found
	 */
	public static String getTypeNotFound() {
		return TYPE_NOT_FOUND;
	}

	/**
	 * Returns the distinct values of the given column for rows whose expiry lies more than two
	 * days (2 × 86,400,000 ms) after the transaction start. A row marked by markByExpiryTime gets
	 * start plus one day, so any later query drops it.
	 */
	public List<String> getSystemConfigNames(final String strTableName, final String strColumnName) throws Exception {
		final String strQuery = "SELECT " + strColumnName + " FROM " + strTableName + " WHERE expiryTime > ?";

		return dataSource.parse(strQuery,
				(final Object statement) -> {
					final ExtendedPreparedStatement stm = (ExtendedPreparedStatement) statement;
					stm.setTimestamp("expiryTime", stm.getConnection().getTransactionStartTime() + 86400000L * 2);
				},
				ConfigDataAccess::processConfigNamesQuery);
	}

	/**
	 * Uses the same two-day expiry filter as getSystemConfigNames, but builds a map of the column
	 * values in place of a list.
	 */
	public Map<String, Integer> countSystemConfigNames(final String strTableName, final String strColumnName) throws Exception {
		final String strQuery = "SELECT " + strColumnName + " FROM " + strTableName + " WHERE expiryTime > ?";
		return dataSource.parse(strQuery,
				(final Object statement) -> {
					final ExtendedPreparedStatement stm = (ExtendedPreparedStatement) statement;
					stm.setTimestamp("expiryTime", stm.getConnection().getTransactionStartTime() + 86400000L * 2);
				},
				ConfigDataAccess::processAndCountConfigNamesQuery);
	}

	/**
	 * Reads every column of every row into a HashSet, so duplicate values collapse and the order
	 * of the returned list is not defined.
	 */
	private static List<String> processConfigNamesQuery(final ResultSet resultSet) throws Exception {
		final Set<String> colValues = new HashSet<>();
		final ResultSetMetaData meta = resultSet.getMetaData();

		while (resultSet.next()) {
			final int columnCount = meta.getColumnCount();
			for (int i = 1; i < columnCount + 1; i++) {
				final String columnName = meta.getColumnName(i);
				colValues.add(resultSet.getString(columnName));
			}
		}

		return new ArrayList<>(colValues);
	}

	/**
	 * Looks up each column value of each row in the map: the first time a value is seen it is
	 * stored with 0, and each later time the stored number is raised by 1.
	 */
	private static Map<String, Integer> processAndCountConfigNamesQuery(final ResultSet resultSet) throws Exception {
		final Map<String, Integer> colValues = new HashMap<>();
		final ResultSetMetaData meta = resultSet.getMetaData();

		while (resultSet.next()) {
			final int columnCount = meta.getColumnCount();
			for (int i = 1; i < columnCount + 1; i++) {
				final String columnName = meta.getColumnName(i);
				final String colValue = resultSet.getString(columnName);
				final Integer count = colValues.get(colValue);
				if (count != null) {
					colValues.put(colValue, count + 1);
				} else {
					colValues.put(colValue, 0);
				}
			}
		}

		return colValues;
	}

	/**
	 * Sets expiry to one day (86,400,000 ms) after the connection's transaction start for one id
	 * and version, so the row falls out of the two-day filters at once. It leaves commit to the
	 * caller.
	 */
	public static void markByExpiryTime(final ExtendedConnection conn, final String strTableName, final String strColumnValue, final String strColumnId, final String strVersion) throws SQLException {
		try (final ExtendedPreparedStatement preparedStatement = conn.prepareStatement("UPDATE " + strTableName + " SET expiryTime = ? WHERE " + strColumnId + " = ? AND version = ?")) {
			preparedStatement.setTimestamp("expiryTime", conn.getTransactionStartTime() + 86400000L);
			preparedStatement.setString(strColumnId, strColumnValue);
			preparedStatement.setString("version", strVersion);

			FewsSqlUtils.executeUpdate(preparedStatement);
		}
	}

	/**
	 * Moves every row of the table with version "uncommitted" to versionId at synch level 11. The
	 * where clause is the second placeholder named version, so it is bound through the name
	 * version_2.
	 */
	public static void setUncommittedActiveWithNewVersion(final String versionId, final ExtendedConnection conn, final String strTableName) throws SQLException {
		final String sql = "UPDATE " + strTableName + " SET version = ?, synchLevel = ? WHERE version = ?";
		try (final ExtendedPreparedStatement preparedStatement = conn.prepareStatement(sql)) {
			preparedStatement.setString("version", versionId);
			preparedStatement.setInt("synchLevel", 11);
			preparedStatement.setString("version_2", "uncommitted");

			final int nrRows = FewsSqlUtils.countExecuteUpdate(preparedStatement);
			if (log.isDebugEnabled()) {
				log.debug(nrRows + " rows updated with " + sql);
			}
		}
	}

	/**
	 * Sets every row of this id that is at synch level 11 to 0, whatever its version. Call it
	 * before activating a new version, so that the id keeps a single row at level 11.
	 */
	public static void setCurrentActiveConfigInactive(final ExtendedConnection conn, final String strTableName, final String strColumnId, final String strColumnValue)
			throws SQLException {
		final String sql = "UPDATE " + strTableName + " SET synchLevel = ? WHERE " + strColumnId + " = ? AND synchLevel = ?";
		try (final ExtendedPreparedStatement preparedStatement = conn.prepareStatement(sql)) {
			preparedStatement.setString(strColumnId, strColumnValue);
			preparedStatement.setInt("synchLevel", 0);
			preparedStatement.setInt("synchLevel_2", 11);
			final int nrRows = FewsSqlUtils.countExecuteUpdate(preparedStatement);
			if (log.isDebugEnabled()) {
				log.debug(nrRows + " rows updated with " + sql);
			}
		}
	}

	/**
	 * Changes the level only when the row is still at previousLevel, so a row another process has
	 * already moved is left alone. A zero row count is logged and not thrown.
	 */
	public static void updateSynchLevelForConfigFile(final ExtendedConnection conn, final String strTableName, final String strColumnId, final String id,
			final String version, final int newLevel, final int previousLevel) throws SQLException {
		try (final ExtendedPreparedStatement preparedStatement2 = conn
				.prepareStatement("UPDATE " + strTableName + " SET synchLevel = ? WHERE " + strColumnId + " = ? AND synchLevel = ? AND version =?")) {
			preparedStatement2.setString(strColumnId, id);
			preparedStatement2.setString("version", version);
			preparedStatement2.setInt("synchLevel", newLevel);
			preparedStatement2.setInt("synchLevel_2", previousLevel);
			final int result = FewsSqlUtils.countExecuteUpdate(preparedStatement2);
			if (result == 0) {
				log.info("Failed to updated with " + preparedStatement2);
			}
		}
	}

	/**
	 * Adds the ids of all "uncommitted" rows to the caller's set rather than returning a new one,
	 * so ids already in it are kept and duplicates collapse.
	 */
	public static void getUncommittedConfigFileIds(final ExtendedConnection conn, final String strTableName, final Set<String> existingKeys, final String strColumnId)
			throws SQLException {
		final String strSelect = "SELECT " + strColumnId + " FROM " + strTableName + " WHERE version = ?";

		try (final ExtendedPreparedStatement preparedStatement = conn.prepareStatement(strSelect)) {
			preparedStatement.setString("version", "uncommitted");
			try (final ExtendedResultSet resultSet = preparedStatement.executeQuery()) {
				while (resultSet.next()) {
					existingKeys.add(resultSet.getString(strColumnId));
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("Select query executed " + strSelect);
			}
		}
	}

	/**
	 * Returns each id and version pair at synch level 11; an id with more than one such row
	 * appears once per version.
	 */
	public static Set<Box<String, String>> getAllSynchLevel11ConfigFiles(final ExtendedConnection conn, final String strTableName, final String strColumnId)
			throws SQLException {
		final Set<Box<String, String>> files = new HashSet<>();
		final String strSelect = "SELECT " + strColumnId + ", version FROM " + strTableName + " WHERE synchLevel = 11";

		try (final ExtendedPreparedStatement preparedStatement = conn.prepareStatement(strSelect)) {
			try (final ExtendedResultSet resultSet = preparedStatement.executeQuery()) {
				while (resultSet.next()) {
					files.add(new Box<String, String>(resultSet.getString(strColumnId), resultSet.getString("version")));
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("Select query executed " + strSelect);
			}
		}
		return files;
	}

	/**
	 * Maps id to version for rows at synch level 11; if an id has several such rows, the last one
	 * read overwrites the earlier ones.
	 */
	public Map<String, String> getActiveVersionsMapFromDB(final String strTableName, final String strColumnId) throws Exception {
		final String strQuery = "SELECT " + strColumnId + ", version FROM " + strTableName + " WHERE synchLevel = 11";
		return dataSource.parse(strQuery,
				(final Object o) -> {
					final ExtendedResultSet resultSet = (ExtendedResultSet) o;
					final Map<String, String> existingActiveKeys = new HashMap<>();
					while (resultSet.next()) {
						existingActiveKeys.put(resultSet.getString(1), resultSet.getString(2));
					}
					return existingActiveKeys;
				});
	}

	/**
	 * The expiry filter here is only two hours (7,200,000 ms). A row marked by markByExpiryTime at
	 * transaction start T still appears until transactions start after about T plus 22 hours.
	 */
	public Map<String, Box<String, Integer>> getDescriptionMapFromDB(final String strTableName, final String strColumnId) throws Exception {
		final String strQuery = "SELECT " + strColumnId + ", description, synchLevel FROM " + strTableName + " WHERE expiryTime > ?";
		
		return dataSource.parse(strQuery,
				(final Object object) -> {
					final ExtendedPreparedStatement stm = (ExtendedPreparedStatement) object;
					stm.setTimestamp("expiryTime", stm.getConnection().getTransactionStartTime() + 7200000L);
				},
				(final Object ob) -> {
					final ExtendedResultSet resultSet = (ExtendedResultSet) ob;
					final Map<String, Box<String, Integer>> descriptions = new HashMap<>();
					while (resultSet.next()) {
						final String configFileId = resultSet.getString(strColumnId);
						final String description = resultSet.getString("description");
						final int synchLevel = resultSet.getInt("synchLevel");
						final Box<String, Integer> descriptionBox = new Box<>(description, synchLevel);
						// When the new description equals the previous one, the later row simply
						// replaces the earlier, so only a differing description can keep the
						// previous entry.
						final Box<String, Integer> previousConfigFile = descriptions.put(configFileId, descriptionBox);
						if (previousConfigFile != null) {
							if (!TextUtils.equals(descriptionBox.getObject0(), previousConfigFile.getObject0())) {
								if (descriptionBox.getObject1() != 9 && descriptionBox.getObject1() < previousConfigFile.getObject1()) {
									// Keep the previous entry when the new one has a lower synch level (synch level 9 excepted)
									descriptions.put(configFileId, previousConfigFile);
								}
							}
						}
					}
					return descriptions;
				});
		
	}

	/**
	 * The version clause is added only when a new version is given, so with null every level 11
	 * row of the id is changed, whatever its version.
	 */
	public void updateDefaultVersion(final String strTableName, final String strColumnId, final String strColumnValue, final String strNewVersion) throws Exception {
		final String sql = "UPDATE " + strTableName + " SET synchLevel = ? WHERE " + strColumnId + " = ? AND synchLevel = ?"
				+ (strNewVersion == null ? "" : " AND version = ?");

		dataSource.execute(sql,
				(final Object o) -> {
					final ExtendedPreparedStatement preparedStatement = (ExtendedPreparedStatement) o;
					preparedStatement.setString(strColumnId, strColumnValue);
					// Null turns the active row inactive. Otherwise the row of this id at level 0
					// with version strNewVersion is activated.
					if (strNewVersion == null) {
						preparedStatement.setInt("synchLevel", 0);
						preparedStatement.setInt("synchLevel_2", 11);
					} else {
						preparedStatement.setInt("synchLevel", 11);
						preparedStatement.setInt("synchLevel_2", 0);
						preparedStatement.setString("version", strNewVersion);
					}
					// A false result is turned into an exception, so the caller finds out when no
					// matching row was there to change.
					if (!FewsSqlUtils.tryCommitExecuteUpdate(preparedStatement)) {
						throw new Exception("Cannot find row in " + strTableName + " table for value " + strColumnValue);
					}
				});
	}

	public List<ConfigGroup> getConfigGroupList() {
		return mConfigGroupList;
	}
	
	// Deletes all config files with the uncommitted version id from every config group table.
	public void removeConfigWithUncommittedVersionId(final ExtendedDataSource dataSource){
		// Table names are collected before the callback runs, so every delete below runs against
		// the groups present at the time of the call.
		final List<String> tableNames = new ArrayList<>();
		for(final ConfigGroup configGroup : mConfigGroupList){
			tableNames.add(configGroup.getTableName());
		}
		try {
			dataSource.execute((final Object object) -> {
				final ExtendedConnection connection = (ExtendedConnection) object;
				for (final String tableName : tableNames) {
					// All deletes run on one connection and are committed together once the loop
					// ends. An exception before the commit skips it, and the error is only logged,
					// never rethrown.
					connection.execute("DELETE FROM " + tableName + " WHERE version = ?", (final Object stmObject) -> {
						final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) stmObject;
						statement.setString("version", "uncommitted");
						statement.executeUpdate();
					});
				}
				connection.commit();
			});
		} catch (final SQLException e) {
			log.error(e);
		}
	}
	
	/**
	 * Reads the version id stored for component MC_SOFTWARE_VERSION in VersionRunning. A database
	 * error is logged as a warning and null is returned, so callers must handle null.
	 */
	public static String getMcVersion(final ExtendedDataSource dataSource){ 
		final String query = "SELECT versionId FROM VersionRunning WHERE componentId = 'MC_SOFTWARE_VERSION'";
		try{
			return dataSource.parseSingleRow(query, (final Object object) -> {
				final ExtendedResultSet resultSet = (ExtendedResultSet) object;
				return resultSet.getString("versionId");
			}, null);
		} catch (final SQLException e){
			log.warn("Unable to read MC version from database %s", e);
			return null;
		}
	}

}

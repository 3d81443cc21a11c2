/*
 * Reads and updates configuration records held in database tables, one table per configuration
 * group, each row keyed by a name column plus a version string. Instance methods run their own
 * queries through the data source given at construction. Static methods take an open connection,
 * so callers can group several updates in one transaction and decide when to commit. getLines
 * picks text content from configXml or a blob stream according to the table's lob type. The
 * synchLevel column and the version value "uncommitted" carry row state, while expiryTime,
 * compared against offsets from the transaction start, decides which rows the listing queries
 * return.
 */
package nl.ixvodex.fews.common.configupload;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.lang.String.format;

/**
 * Table and column names are placed into the SQL text with String.format, while key, version and
 * timestamp values are bound as named statement parameters.
 */
public final class ConfigDataAccess
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Only ever handed out by getTypeNotFound; nothing in this class compares against it.
	 */
	private static final String TYPE_NOT_FOUND = "TypeNotFound";
	/**
	 * Stored as the very list the constructor receives and returned as-is by getConfigGroupList,
	 * so changes by either holder show up in the other.
	 */
	private final List<ConfigGroup> mConfigGroupList;
	private ExtendedDataSource dataSource;

	public ConfigDataAccess(final ExtendedDataSource dataSource, final List<ConfigGroup> configGroupList)
	{
		this.dataSource = dataSource;
		mConfigGroupList = configGroupList;
	}

	/**
	 * Returns the configXml text for one name and version, or an empty string when no row matches.
	 * A ReportTemplates lookup that misses is retried once with the name
	 * FileUtils.getNameWithoutExt derives from it.
	 */
	public String retrieveContentFromDB(final String tableName, final String columnName, final String fileName, final String version) throws Exception
	{
		String content = dataSource.parseSingleRow(format("SELECT configXml FROM %s WHERE %s=? AND version=?", tableName, columnName),
				(ExtendedPreparedStatement s) -> {
					s.setString(columnName, fileName);
					s.setString("version", version);
				},
				r -> r.getString("configXml"),
				null
		);

		if (content != null)
			return content;

		if (tableName.equals("ReportTemplates"))
			content = dataSource.parseSingleRow(format("SELECT configXml FROM %s WHERE %s=? AND version=?", tableName, columnName),
				(ExtendedPreparedStatement s) -> {
					s.setString(columnName, FileUtils.getNameWithoutExt(fileName));
					s.setString("version", version);
				},
				r -> r.getString("configXml"),
				null
			);

		if (content == null)
			content = "";

		return content;
	}

	/**
	 * Same lookup and ReportTemplates retry as retrieveContentFromDB, but a miss yields null
	 * rather than an empty string.
	 */
	public String retrieveHashFromDB(final String tableName, final String columnName, final String keyName, final String version) throws Exception
	{
		String hash = getHash(format("SELECT hash FROM %s WHERE %s=? AND version = ?", tableName, columnName), columnName, keyName, version);

		if (hash != null)
			return hash;

		if (tableName.equals("ReportTemplates"))
			hash = getHash(format("SELECT hash FROM %s WHERE %s=? AND version = ?", tableName, columnName), columnName, FileUtils.getNameWithoutExt(keyName), version);

		return hash;

	}

	/**
	 * Builds a map from (name, version) to hash for the whole table. On SQLException it logs and
	 * returns an empty map, so callers cannot tell a failed query from a table with no hashes.
	 */
	public Map<Box<String, String>, String> retrieveAllHashFromDBTable(final String tableName, final String columnName)
	{
		try
		{
			String query = format("SELECT hash, %s, version FROM %s", columnName, tableName);

			return dataSource.parse(query, resultSet -> {
				Map<Box<String, String>, String> result = new HashMap<>();

				// Each row goes through addHashToMap, and errors raised there are routed to the
				// result set's own error handler.
				resultSet.forEach(resultSet::error, () -> addHashToMap(columnName, result, resultSet));

				return result;
			});
		}
		catch (SQLException e)
		{
			log.error("Unable to retrieve hashes from database for table {} due to {}", tableName, e);
			return Collections.emptyMap();
		}
	}

	private static void addHashToMap(final String columnName, final Map<Box<String, String>, String> result, final ResultSet resultSet) throws SQLException
	{
		String hash = resultSet.getString("hash");

		if (hash == null)  //Skip values without hash
			return;

		String configName = resultSet.getString(columnName);
		String version = resultSet.getString("version");
		// If two rows share a name and version, the later row's hash replaces the earlier one; the
		// assertion below only checks this when assertions are enabled.
		String previousValue = result.put(new Box<>(configName, version), hash);
		assert previousValue == null;
	}

	private String getHash(String format, final String columnName, final String keyName, final String version) throws SQLException
	{
		return dataSource.parseSingleRow(format,
			(ExtendedPreparedStatement s) -> {
				s.setString(columnName, keyName);
				s.setString("version", version);
			},
			(ExtendedResultSet r) -> r.getString("hash"),
			null
		);
	}

	/**
	 * Commits through FewsSqlUtils.commitUpdate inside the statement callback, so each hash change
	 * is committed on its own.
	 */
	public void updateHash(final String tableName, final String columnName, final String keyName, final String version, final String hash) throws SQLException
	{
		String query = format("UPDATE %s SET hash = ? WHERE %s=? AND version = ?", tableName, columnName);
		dataSource.execute(query, (ExtendedPreparedStatement s) -> {
			s.setString("hash", hash);
			s.setString(columnName, keyName);
			s.setString("version", version);
			FewsSqlUtils.commitUpdate(s);
		});
	}

	/**
	 * The consumer runs only when a blob is present; a missing row or null blob leaves it
	 * uncalled. For MapLayers rows whose key name FileUtils.isCompressed does not flag, the stream
	 * first goes through IOUtils.decompressWhenGZ.
	 */
	public void retrieveBlobFromDB(final String tableName, final String columnName, final String keyName, final String version, final Consumer<java.io.InputStream, IOException> outputConsumer) throws Exception
	{
		dataSource.consumeBlob(format("SELECT blob FROM %s WHERE %s = ? AND version = ?", tableName, columnName),
				s -> {
					s.setString(columnName, keyName);
					s.setString("version", version);
				},
				inputStream -> {
					if (inputStream == null)
						return;
					outputConsumer.accept((tableName.equals("MapLayers") && !FileUtils.isCompressed(keyName)) ? IOUtils.decompressWhenGZ(inputStream) : inputStream);
				});
	}

	public String[] getLines(final String tableName, final String columnName, final String keyName, final String version) throws Exception
	{
		// lob type 0: the content is stored as a blob
		if (ConfigFileDetails.getLobType(tableName) == 0)
		{
			// A holder is needed because the lambda cannot assign a local; if the consumer never
			// runs, this stays unset and getLines returns null.
			AtomicReference<String[]> lines = new AtomicReference<>();

			retrieveBlobFromDB(tableName, columnName, keyName, version, inputStream -> {
				// InputStreamReader without a charset decodes with the platform default. Closing
				// the reader also closes the blob stream.
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)))
				{
					lines.set(TextUtils.getLines(IOUtils.readText(reader)));
				}
			});

			return lines.get();
		}
		else
		{
			return TextUtils.getLines(retrieveContentFromDB(tableName, columnName, keyName, version));
		}
	}

	public static String getTypeNotFound()
	{
		return TYPE_NOT_FOUND;
	}

	/**
	 * Unions the (directory name, file name, version) keys from every group's table into one set,
	 * so identical triples from several rows collapse into a single entry.
	 */
	public Set<TripleKey<String, String, String>> getAllConfigFileFromDataStore() throws Exception
	{
		Set<TripleKey<String, String, String>> result = new HashSet<>();
		for (int i = 0; i < mConfigGroupList.size(); ++i)
		{
			ConfigGroup configGroup = mConfigGroupList.get(i);
			String columnName = configGroup.getColumnName();
			String tableName = configGroup.getTableName();
			String typeName = ConfigFileDetails.getDirectoryName(tableName);
			String queryString = format("SELECT %s , VERSION FROM %s WHERE expiryTime > ?", columnName, tableName);
			// Only rows whose expiryTime lies more than 48 hours past this transaction's start are
			// listed. A row stamped by markByExpiryTime (start + 24 h) therefore never appears in
			// any later transaction.
			dataSource.executeQuery(queryString,
					// 48 hours after the transaction start
					(ExtendedPreparedStatement s) -> s.setTimestamp("expiryTime", s.getConnection().getTransactionStartTime() + 172800000L),
					(ExtendedResultSet r) -> processConfigNamesAndVersionsQuery(r, result, typeName)
			);
		}
		return result;
	}

	/**
	 * Takes the first result column as the file name and the second as the version, looked up by
	 * their metadata names; any further columns are read past and ignored.
	 */
	private static void processConfigNamesAndVersionsQuery(final ResultSet rs, final Set<TripleKey<String, String, String>> result, final String type) throws Exception
	{
		final ResultSetMetaData meta = rs.getMetaData();
		while (rs.next())
		{
			final int columns = meta.getColumnCount();
			String fileName = null;
			String version = null;
			String s = null;
			for (int i = 1; i < columns + 1; ++i)
			{
				if (i == 1)
					fileName = rs.getString(meta.getColumnName(i));

				if (i == 2)
					version = rs.getString(meta.getColumnName(i));
			}
			TripleKey<String, String, String> tripleKey = new TripleKey<>(type, fileName, version);
			result.add(tripleKey);
		}
	}

	/**
	 * Returns the distinct values of the name column for rows passing the same 48-hour expiry
	 * filter; order is that of a HashSet, so it is unspecified.
	 */
	public List<String> getSystemConfigNames(final String tableName, final String columnName) throws Exception
	{
		return dataSource.parse(format("SELECT %s FROM %s WHERE expiryTime > ?", columnName, tableName),
						(ExtendedPreparedStatement s) -> s.setTimestamp("expiryTime", s.getConnection().getTransactionStartTime() + 172800000L),
						ConfigDataAccess::processConfigNamesQuery
		);
	}

	/**
	 * Adds every column of every row to one set, so duplicates and column boundaries are lost; a
	 * null value can enter the list.
	 */
	private static List<String> processConfigNamesQuery(final ResultSet rs) throws Exception
	{
		final Set<String> sm = new HashSet<>();
		final ResultSetMetaData meta = rs.getMetaData();
		while (rs.next())
		{
			final int columns = meta.getColumnCount();
			for (int i = 1; i < columns + 1; ++i)
			{
				final String s = rs.getString(meta.getColumnName(i));
				sm.add(s);
			}
		}
		return new ArrayList<>(sm);
	}

	/**
	 * Stamps expiryTime at transaction start + 24 h without committing, leaving the commit to the
	 * caller's connection.
	 */
	public static void markByExpiryTime(final ExtendedConnection connection, final String tableName, final String configName, final String filenameColumnName, final String version) throws SQLException
	{
		try (ExtendedPreparedStatement statement = connection.prepareStatement(format("UPDATE %s SET expiryTime = ? WHERE %s = ? AND version = ?", tableName, filenameColumnName)))
		{
			// 24 hours after the transaction start
			statement.setTimestamp("expiryTime", connection.getTransactionStartTime() + 86400000L);
			statement.setString(filenameColumnName, configName);
			statement.setString("version", version);
			FewsSqlUtils.executeUpdate(statement);
		}
	}

	/**
	 * Same stamp as markByExpiryTime, but committed at once through FewsSqlUtils.commitUpdate.
	 */
	public static void markByExpiryTimeAndCommit(final ExtendedConnection connection, final String tableName, final String configName, final String filenameColumnName, final String version) throws SQLException
	{
		try (ExtendedPreparedStatement statement = connection.prepareStatement(format("UPDATE %s SET expiryTime = ? WHERE %s = ? AND version = ?", tableName, filenameColumnName)))
		{
			statement.setTimestamp("expiryTime", connection.getTransactionStartTime() + 86400000L);
			statement.setString(filenameColumnName, configName);
			statement.setString("version", version);
			FewsSqlUtils.commitUpdate(statement);
		}
	}

	/**
	 * Moves every "uncommitted" row in the table to newVersion and synchLevel 11 in one statement.
	 * The second version placeholder is bound by the name version_2.
	 */
	public static void setUncommittedActiveWithNewVersion(final String newVersion, final ExtendedConnection connection, final String tableName) throws SQLException
	{
		try (ExtendedPreparedStatement statement = connection.prepareStatement(format("UPDATE %s SET version = ?, synchLevel = ? WHERE version = ?", tableName)))
		{
			statement.setString("version", newVersion);
			statement.setInt("synchLevel", 11);
			statement.setString("version_2", "uncommitted");
			FewsSqlUtils.tryExecuteUpdate(statement);
		}
	}

	/**
	 * Drops every row for the key from synchLevel 11 to 0. The outcome of tryExecuteUpdate is
	 * ignored, so matching no rows passes silently.
	 */
	public static void setCurrentActiveConfigInactive(final ExtendedConnection connection, final String tableName, final String activeColumnName, final String key) throws SQLException
	{
		try (ExtendedPreparedStatement statement = connection.prepareStatement(format("UPDATE %s SET synchLevel = ? WHERE %s = ? AND synchLevel = ?", tableName, activeColumnName)))
		{
			statement.setString(activeColumnName, key);
			statement.setInt("synchLevel", 0);
			statement.setInt("synchLevel_2", 11);
			FewsSqlUtils.tryExecuteUpdate(statement);
		}
	}

	/**
	 * Acts as a compare-and-set: the row changes only if its synchLevel still equals
	 * previousSynchLevel. When zero rows change, this logs at info level and throws nothing.
	 */
	public static void updateSynchLevelForConfigFile(final ExtendedConnection connection, final String tableName, final String activeColumnName, final String key, final String version, final int newSynchLevel, final int previousSynchLevel) throws SQLException
	{
		try (ExtendedPreparedStatement statement = connection.prepareStatement(format("UPDATE %s SET synchLevel = ? WHERE %s = ? AND synchLevel = ? AND version =?", tableName, activeColumnName)))
		{
			statement.setString(activeColumnName, key);
			statement.setString("version", version);
			statement.setInt("synchLevel", newSynchLevel);
			statement.setInt("synchLevel_2", previousSynchLevel);
			if (FewsSqlUtils.countExecuteUpdate(statement) == 0)
				log.info("Failed to updated with " + statement);
		}
	}

	/**
	 * Same conditional update as updateSynchLevelForConfigFile, but it uses tryExecuteUpdate's
	 * boolean result and logs a failure only at debug level.
	 */
	public static void tryUpdateSynchLevelForConfigFile(final ExtendedConnection connection, final String tableName, final String activeColumnName, final String key, final String version, final int newSynchLevel, final int previousSynchLevel) throws SQLException
	{
		try (ExtendedPreparedStatement statement = connection.prepareStatement(format("UPDATE %s SET synchLevel = ? WHERE %s = ? AND synchLevel = ? AND version =?", tableName, activeColumnName)))
		{
			statement.setString(activeColumnName, key);
			statement.setString("version", version);
			statement.setInt("synchLevel", newSynchLevel);
			statement.setInt("synchLevel_2", previousSynchLevel);
			if (!FewsSqlUtils.tryExecuteUpdate(statement))
				log.debug("Failed to updated with " + statement);
		}
	}

	/**
	 * Adds ids to the caller's set rather than returning a new one; existing entries remain and
	 * duplicates collapse.
	 */
	public static void getUncommittedConfigFileIds(final ExtendedConnection connection, final String tableName, final Set<String> configFileIds, final String idColumnName) throws SQLException
	{
		connection.executeQuery(format("SELECT %s FROM %s WHERE version = ?", idColumnName, tableName),
			(ExtendedPreparedStatement s) -> s.setString("version", "uncommitted"),
			(ExtendedResultSet r) ->
				r.forEach(() ->
					configFileIds.add(r.getString(idColumnName))
				)
		);
	}

	/**
	 * Collects (id, version) pairs for every row at synchLevel 11 into a fresh set.
	 */
	public static Set<Box<String, String>> getAllSynchLevel11ConfigFiles(final ExtendedConnection connection, final String tableName, final String idColumnName) throws SQLException
	{
		Set<Box<String, String>> configFiles = new HashSet<>();

		connection.executeQuery(format("SELECT %s, version FROM %s WHERE synchLevel = 11", idColumnName, tableName),
			(ExtendedResultSet r) ->
				r.forEach(() ->
					configFiles.add(new Box<>(r.getString(idColumnName), r.getString("version")))
				)
		);

		return configFiles;
	}

	/**
	 * Reads by column position (1 = name, 2 = version). If a name has several level-11 rows, the
	 * last one read wins.
	 */
	public Map<String, String> getActiveVersionsMapFromDB(final String tableName, final String columnName) throws Exception
	{
		return dataSource.parse(format("SELECT %s, version FROM %s WHERE synchLevel = %d", columnName, tableName, 11),
						(ExtendedResultSet r) -> {
							final Map<String, String> versions = new HashMap<>();
							while (r.next())
							{
								versions.put(r.getString(1), r.getString(2));
							}
							return versions;
						}
		);
	}

	/**
	 * Keeps one (description, synchLevel) per id for rows expiring more than 2 hours after
	 * transaction start. A row stamped by markByExpiryTime at T0 still qualifies while the current
	 * transaction starts before T0 + 22 h.
	 */
	public Map<String, Box<String, Integer>> getDescriptionMapFromDB(final String tableName, final String columnName) throws Exception
	{
		return dataSource.parse(format("SELECT %s, description, synchLevel FROM %s WHERE expiryTime > ?", columnName, tableName),
						// 2 hours after the transaction start
						(ExtendedPreparedStatement s) -> s.setTimestamp("expiryTime", s.getConnection().getTransactionStartTime() + 7200000L),
						(ExtendedResultSet r) -> {
							Map<String, Box<String, Integer>> configDescriptions = new HashMap<>();
							while (r.next())
							{
								final String configFileId = r.getString(columnName);
								final String description = r.getString("description");
								final int synchLevel = r.getRequiredInt("synchLevel");
								final Box<String, Integer> oldDescriptionSynchLevelBox = new Box<>(description, synchLevel);

								Box<String, Integer> previousDescriptionSynchLevelBox =
									configDescriptions.put(configFileId, oldDescriptionSynchLevelBox);

								if (previousDescriptionSynchLevelBox != null)
								{
									// When a repeated id brings a different description, the
									// earlier entry is restored if the new row's level is below
									// the earlier one and is not 9. For example, with (A,5)
									// stored, a row (B,3) is rejected but (B,9) or (B,7) is kept.
									// A repeat whose description is equal always replaces the
									// earlier entry.
									boolean descriptionsAreNotSame = !TextUtils.equals(oldDescriptionSynchLevelBox.getObject0(), previousDescriptionSynchLevelBox.getObject0());
									if (descriptionsAreNotSame)
									{
										if (oldDescriptionSynchLevelBox.getObject1() != 9 && oldDescriptionSynchLevelBox.getObject1() < previousDescriptionSynchLevelBox.getObject1())
											configDescriptions.put(configFileId, previousDescriptionSynchLevelBox);
									}
								}

								}
							return configDescriptions;
						}
		);

	}

	/**
	 * Returns null when no row matches the name and version.
	 */
	public String getDescriptionFromDB(final String tableName, final String columnName, final String keyName, final String version) throws Exception
	{
		return dataSource.parseSingleRow(format("SELECT description FROM %s WHERE %s=? AND version=?", tableName, columnName),
				(ExtendedPreparedStatement s) -> {
					s.setString("version", version);
					s.setString(columnName, keyName);
				},
				r -> r.getString("description"),
				null
		);
	}

	public List<ConfigGroup> getConfigGroupList()
	{
		return mConfigGroupList;
	}

	/**
	 * Deletes "uncommitted" rows from every group table through the data source passed in, not the
	 * stored one, committing once after all deletes. If any delete throws, the commit is skipped;
	 * the SQLException is logged rather than rethrown.
	 */
	public void removeConfigWithUncommittedVersionId(final ExtendedDataSource dataSource)
	{
		List<String> tableNameList = new ArrayList<>();
		for (ConfigGroup configGroup : this.mConfigGroupList)
		{
			tableNameList.add(configGroup.getTableName());
		}
		try
		{
			dataSource.execute(c -> {
				for (String s : tableNameList)
				{
					c.execute(String.format("DELETE FROM %s WHERE version = ?", s), (ExtendedPreparedStatement preparedStatement) -> {
						preparedStatement.setString("version", "uncommitted");
						preparedStatement.executeUpdate();
					});
				}
				c.commit();
			});
		}
		catch (SQLException e)
		{
			log.error(e);
		}
	}

	/**
	 * Returns null both when the query fails and when no VersionRunning row matches.
	 */
	public static String getMcVersion(final ExtendedDataSource dataSource)
	{
		final String queryString = "SELECT versionId FROM VersionRunning WHERE componentId = 'MC_SOFTWARE_VERSION'";
		try
		{
			return dataSource.parseSingleRow(queryString, resultSet -> resultSet.getString("versionId"), null);
		}
		catch (SQLException e)
		{
			log.warn("Unable to read MC version from database {}", e);
			return null;
		}
	}
}

/*
 * Stores and reads configuration revisions in the ConfigRevisionSets table: each row holds
 * revision metadata plus an optional gzip-compressed XML dataSet that lists, per table and
 * version, the config file ids in that revision. Writing goes through a per-instance buffer:
 * addDefaultConfiguration collects entries, then updateConfigRevisionSetsDataSet turns the buffer
 * into a Castor object, marshals it, writes it into the dataSet column of an existing row, and
 * clears the buffer. The lookup methods unmarshal that blob again and walk its table-version
 * elements. When a row has no blob they build a metadata-only object instead, which has no table
 * versions, so those lookups return empty results.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetMetaDataComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexTypeItem;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.configmanagement.DefaultConfigFileData;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.tables.ConfigFilesTable;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.log4j.Logger;

/**
 * Methods to interact with the ConfigRevisionSets table.
 */
public final class ConfigRevisionSetsTable implements ConfigRevisionsStorage, ConfigRevisionStoreStorage
{
	/**
	 * Class-wide log4j logger.
	 */
	private final static Logger log = Logger.getLogger(ConfigRevisionSetsTable.class);

	private final ExtendedDataSource dataSource;
	/**
	 * US-locale collator at PRIMARY strength, so case and accent differences are ignored when it
	 * compares. For example, "Grid" and "grid" compare as equal, and a set ordered by it keeps
	 * only the first one added.
	 */
	private final Collator collator;
	/**
	 * Buffered entries keyed by (table, default version), each mapped to config file ids sorted by
	 * the collator. It stays null until initConfigRevisionSetBuffer or the first
	 * addDefaultConfiguration call. It is shared mutable state, so fills and the following update
	 * must not interleave across threads.
	 */
	private Map<CompoundKey<String, String>, TreeSet<String>> configRevisionSetBuffer = null;

	public ConfigRevisionSetsTable(ExtendedDataSource dataSource)
	{
		if (dataSource == null)
		{
			throw new IllegalArgumentException("dataSource == null");
		}
		// PRIMARY strength is set before the collator is handed to any TreeSet or comparator, so
		// every buffered set uses the same loose comparison.
		collator = Collator.getInstance(Locale.US);
		collator.setStrength(Collator.PRIMARY);
		this.dataSource = dataSource;
	}

	@Override public ConfigRevisionData getLatestRevision() throws Exception
	{
		// The subquery selects every row whose creationTime equals the maximum, so ties can yield
		// several rows.
		return dataSource.parse(
				  "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges, [localModificationTime][localAvailableTime] "
				+ "FROM ConfigRevisionSets "
				+ "WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisionSets)",
				rs ->
				{
					ConfigRevisionData[] revisions = rs.toArray(ConfigRevisionData.clasz, rs::error, () ->
					{
						try
						{
							return readRow(rs);
						}
						catch (SQLException e)
						{
							// readRow throws a checked SQLException, which the supplier lambda
							// cannot declare, so sneakyThrow rethrows it unchanged.
							throw sneakyThrow(e);
						}
					}, Objects::nonNull);
					// An empty table gives an empty array and a null result. With tied creation
					// times, whichever tied row the database returns first wins.
					if (revisions.length > 0)
					{
						return revisions[0];
					}
					return null;
				}
			);
	}

	@Override public ConfigRevisionData[] getRevisions() throws Exception {
		// Newest revisions come first because of the DESC ordering on creationTime.
		return dataSource.parse(
				  "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges, [localModificationTime][localAvailableTime] "
				+ "FROM ConfigRevisionSets "
				+ "ORDER BY creationTime DESC",
				rs -> rs.toArray(ConfigRevisionData.clasz, rs::error, () ->
				{
					try
					{
						return readRow(rs);
					}
					catch (SQLException e)
					{
						throw sneakyThrow(e);
					}
				}, Objects::nonNull)
			);
	}

	@Override public ConfigRevisionData[] getRevisions(Timestamp startTime, Timestamp endTime) throws Exception
	{
		// BETWEEN includes both bounds, and no ORDER BY is given, so the row order is whatever the
		// database returns.
		return dataSource.parse(
				   "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges, [localModificationTime][localAvailableTime] "
				   + "FROM ConfigRevisionSets WHERE creationTime BETWEEN ? AND ?",
				pstatement ->
				{
					// The two placeholders are bound by name: the lower bound gets startTime and
					// the upper bound gets endTime.
					pstatement.setTimestamp("creationTime", startTime);
					pstatement.setTimestamp("creationTime_2", endTime);
				},
				rs -> rs.toArray(ConfigRevisionData.clasz, rs::error, () ->
				{
					try
					{
						return readRow(rs);
					}
					catch (SQLException e)
					{
						throw sneakyThrow(e);
					}
				}, Objects::nonNull)
			);
	}

	@Override public boolean isExistingRevisionId(String revisionId) throws Exception
	{
		// Null or empty ids are rejected before any query runs, in the same way as the other
		// revisionId lookups.
		if( revisionId == null || revisionId.isEmpty() )
		{
			throw new IllegalArgumentException("Illegal value for argument revisionId.");
		}

		return dataSource.parse("SELECT 1 FROM ConfigRevisionSets WHERE revisionId = ?",
			pstatement ->
			{
				// Only existence matters, so at most one row is fetched and rs.next() gives true
				// when any row matched.
				pstatement.setMaxRows(1);
				pstatement.setString(1, revisionId);
			},
			rs -> rs.next());
	}

	@Override public ConfigRevisionData getRevision(String revisionId) throws Exception
	{
		if( revisionId == null || revisionId.isEmpty() )
		{
			throw new IllegalArgumentException("Illegal value for argument revisionId.");
		}

		// The revisionId lookup targets a single row; null is passed as the last parseSingleRow
		// argument.
		return dataSource.parseSingleRow(
				  "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges, [localModificationTime][localAvailableTime] "
				+ "FROM ConfigRevisionSets "
				+ "WHERE revisionId = ?",
				pstatement -> pstatement.setString(1, revisionId),
				rs -> readRow(rs),
				null
			);
	}

	/**
	 * Converts the current row to ConfigRevisionData, with the creation time in epoch
	 * milliseconds. A SQL NULL numberOfChanges reads as 0 through getInt.
	 */
	private static ConfigRevisionData readRow(ResultSet rs) throws SQLException
	{
		String revisionId = rs.getString("revisionId");
		if (revisionId == null)
		{
			// A row without a revisionId is treated as corrupt data rather than skipped.
			throw new SQLException("SQL script is corrupt, revisionId is required");
		}
		Timestamp creationTime = rs.getTimestamp("creationTime");
		String creationUserId = rs.getString("creationUserId");
		String commentText = rs.getString("commentText");
		int numberOfChanges = rs.getInt("numberOfChanges");

		return new ConfigRevisionData(revisionId, creationTime.getTime(), creationUserId, commentText, numberOfChanges);
	}

	/**
	 * Creates the buffer on first use and otherwise clears it, so the same map instance is reused
	 * across revisions.
	 */
	public void initConfigRevisionSetBuffer()
	{
		if (configRevisionSetBuffer == null)
		{
			// Keys are ordered by DatabaseRevisionManager.CompoundKeyComparator, built on this
			// instance's collator.
			configRevisionSetBuffer = new TreeMap<>(new DatabaseRevisionManager.CompoundKeyComparator(collator));
		}
		else
		{
			configRevisionSetBuffer.clear();
		}
	}

	/**
	 * Builds the metadata from configRevision and adds one table-version element per buffer entry,
	 * in buffer key order. Each element holds the entry's file ids in collator order. For example,
	 * a buffer of {(Grid,1.0)->[a,b], (Locations,2.0)->[x]} yields two table-version elements with
	 * two and one items.
	 */
	public static ConfigRevisionSetComplexType fillConfigRevisionSetComplexType(
		ConfigRevisionData configRevision,
		Map<CompoundKey<String, String>, TreeSet<String>> configRevisionSetBuffer)
	{
		ConfigRevisionSetComplexType configRevisionSet = createCastorConfigRevision(configRevision);
		Iterator<Map.Entry<CompoundKey<String, String>, TreeSet<String>>> configSetEntryIterator = configRevisionSetBuffer.entrySet().iterator();

		while (configSetEntryIterator.hasNext())
		{
			ConfigRevisionSetTableVersionComplexType configDataSet = new ConfigRevisionSetTableVersionComplexType();
			Map.Entry<CompoundKey<String, String>, TreeSet<String>> configDataSetEntry = configSetEntryIterator.next();
			configDataSet.setTable(configDataSetEntry.getKey().getKey0());
			String version = configDataSetEntry.getKey().getKey1();
			// A buffered "uncommitted" version stops the build with an IllegalStateException, and
			// the partly filled object is discarded.
			if (TextUtils.equals(version, "uncommitted"))
			{
				throw new IllegalStateException("Illegal state: uncommitted config in the config revision, please restart without saving " +
					"config changes.");
			}
			configDataSet.setVersion(version);
			Iterator<String> configFileIdIterator = configDataSetEntry.getValue().iterator();
			while (configFileIdIterator.hasNext())
			{
				ConfigRevisionSetTableVersionComplexTypeItem configTableVersionItem = new ConfigRevisionSetTableVersionComplexTypeItem();
				// The item is added to its parent before its entry is set; it is the same object
				// either way, so the order has no effect on the result.
				configDataSet.addConfigRevisionSetTableVersionComplexTypeItem(configTableVersionItem);
				configTableVersionItem.setEntry(configFileIdIterator.next());
			}
			configRevisionSet.addTableVersion(configDataSet);
		}

		return configRevisionSet;
	}

	/**
	 * Adds one config file id under the key (table, default version of the file). revisionId is
	 * only checked for null and does not take part in the key.
	 */
	public void addDefaultConfiguration(String table, String revisionId, DefaultConfigFileData configFileMetaData)
	{
		if (table == null)
		{
			throw new IllegalArgumentException("configTableName must not be null");
		}

		if (revisionId == null)
		{
			throw new IllegalArgumentException("the revisionId must not be null");
		}

		if (configFileMetaData == null)
		{
			throw new IllegalArgumentException("the config file metadata must not be null");
		}

		if (configFileMetaData.getId() == null)
		{
			throw new IllegalArgumentException("the config file id must not be null");
		}

		// The version comes from the file metadata, so files from one table with different default
		// versions fall under separate keys.
		CompoundKey<String, String> key = new CompoundKey<>(table, configFileMetaData.getDefaultVersion());
		if (configRevisionSetBuffer == null)
		{
			initConfigRevisionSetBuffer();
		}

		TreeSet<String> configfileIds = configRevisionSetBuffer.get(key);
		if (configfileIds == null)
		{
			// New id sets use the PRIMARY-strength collator, so adding "a" and then "A" under the
			// same key keeps a single entry.
			configfileIds = new TreeSet<>(collator);
			configRevisionSetBuffer.put(key, configfileIds);
		}

		configfileIds.add(configFileMetaData.getId());
	}

	/**
	 * Needs the buffer to be filled through addDefaultConfiguration or initConfigRevisionSetBuffer
	 * beforehand. revisionData supplies the stored metadata, while revisionId selects the row that
	 * is updated.
	 */
	public void updateConfigRevisionSetsDataSet(ConfigRevisionData revisionData, String revisionId) throws Exception
	{
		if (revisionId == null)
		{
			throw new IllegalArgumentException("the revisionId must not be null");
		}

		ConfigRevisionSetComplexType configRevisionSet = fillConfigRevisionSetComplexType(revisionData, configRevisionSetBuffer);
		// The XML is compressed into an in-memory buffer first, and toByteArray is read only after
		// marshalling returns, once the gzip trailer has been written.
		try(ChunkedByteArrayOutputStream chunkedByteArrayOutputStream = new ChunkedByteArrayOutputStream())
		{
			marshalConfigRevisionSetsComplexType(configRevisionSet, chunkedByteArrayOutputStream);
			updateDefaultConfigSet(revisionId, chunkedByteArrayOutputStream.toByteArray());
		}
		// The buffer is cleared only after a successful write. If marshalling or the update
		// throws, the buffered entries remain for a retry.
		configRevisionSetBuffer.clear();
	}

	/**
	 * Replaces the dataSet blob of an existing row. An UPDATE creates no row, so the row has to
	 * exist already, for example through insertConfigRevisionDataSets.
	 */
	private void updateDefaultConfigSet(String revisionId, byte[] dataSetBytes) throws Exception
	{
		if (revisionId == null)
		{
			throw new IllegalArgumentException("the revisionId must not be null");
		}
		if (dataSetBytes == null)
		{
			throw new IllegalArgumentException("the dataSet bytes must not be null");
		}

		dataSource.execute("UPDATE ConfigRevisionSets SET dataSet=? WHERE revisionId=?", (c, pstatement) ->
		{
			pstatement.setBlob("dataSet", dataSetBytes);
			pstatement.setString("revisionId", revisionId);
			// The statement is run through FewsSqlUtils.commitUpdate inside the execute callback.
			FewsSqlUtils.commitUpdate(pstatement);
		});
	}

	/**
	 * Retrieves the names of the tables contained in the given revision.
	 *
	 * @param revisionId
	 * @return table names of the revision
	 */
	@Override public String[] getTableNamesToRestore(String revisionId) throws Exception
	{
		if( revisionId == null || revisionId.isEmpty() )
		{
			throw new IllegalArgumentException("Illegal value for argument revisionId.");
		}

		// A HashSet removes duplicates, so a table listed under two versions, say Grid 1.0 and
		// Grid 2.0, gives one "Grid". The array order is unspecified.
		final Set<String> tableNamesSet = new HashSet<>();
		ConfigRevisionSetComplexType configRevisionSetDataSet = unmarshalConfigRevisionSetsComplexType(revisionId);
		if (configRevisionSetDataSet == null)
		{
			// Without a stored blob, a metadata-only object is built, which has no table versions
			// and so gives an empty array.
			ConfigRevisionData revisionData = getRevision(revisionId);
			configRevisionSetDataSet = createCastorConfigRevision(revisionData);
		}

		int numTables = configRevisionSetDataSet.getTableVersionCount();
		for (int tableNum = 0; tableNum < numTables; tableNum++)
		{
			ConfigRevisionSetTableVersionComplexType tableSet = configRevisionSetDataSet.getTableVersion(tableNum);
			tableNamesSet.add(tableSet.getTable());
		}

		return tableNamesSet.toArray(new String[tableNamesSet.size()]);
	}

	/**
	 * Returns the first entry whose table and id match, carrying the version of its table-version
	 * element, or null if none matches. Entries flagged as MC workflow files or obsolete config
	 * files are never returned.
	 */
	public DefaultConfigFileData getDefaultConfiguration(String table, String id, String revisionId) throws Exception
	{
		if( table == null || table.isEmpty() )
		{
			throw new IllegalArgumentException("Illegal value for argument tableName.");
		}
		if( id == null || id.isEmpty() )
		{
			throw new IllegalArgumentException("Illegal value for argument configFileId.");
		}
		if( revisionId == null || revisionId.isEmpty() )
		{
			throw new IllegalArgumentException("Illegal value for argument revisionId.");
		}

		ConfigRevisionSetComplexType configRevisionSetDataSet = unmarshalConfigRevisionSetsComplexType(revisionId);
		if (configRevisionSetDataSet == null)
		{
			ConfigRevisionData revisionData = getRevision(revisionId);
			configRevisionSetDataSet = createCastorConfigRevision(revisionData);
		}

		long creationTime = configRevisionSetDataSet.getMetaData().getCreationTime().getTime();

		int numTables = configRevisionSetDataSet.getTableVersionCount();
		for (int tableNum = 0; tableNum < numTables; tableNum++)
		{
			ConfigRevisionSetTableVersionComplexType tableSet = configRevisionSetDataSet.getTableVersion(tableNum);
			String currentTable = tableSet.getTable();
			String currentVersion = tableSet.getVersion();
			// The table names are compared with TextUtils.equals, not with the collator used when
			// buffering.
			if (TextUtils.equals(currentTable, table))
			{
				int numEntries = tableSet.getConfigRevisionSetTableVersionComplexTypeItemCount();
				for (int entryNum = 0; entryNum < numEntries; entryNum++)
				{
					ConfigRevisionSetTableVersionComplexTypeItem entry = tableSet.getConfigRevisionSetTableVersionComplexTypeItem(entryNum);
					String currentId = entry.getEntry();
					// The skip check runs before the id comparison, so an excluded file is not
					// found even when its id matches.
					if (DefaultConfigFileData.isMcWorkflowFile(currentTable, currentId) || ConfigFilesTable.isObsoleteConfigFile(currentTable, currentId))
					{
						continue;
					}

					if (TextUtils.equals(id, currentId))
					{
						return new DefaultConfigFileData(currentTable, currentId, currentVersion);
					}
				}
			}
		}

		return null;
	}

	/**
	 * @param table      ConfigTable name
	 * @param revisionId revisionId
	 * @return set of default config files belonging to the specified table name.
	 * @throws Exception if something goes wrong during retrieving the ConfigFileMetaData set.
	 */
	@Override public Set<DefaultConfigFileData> getDefaultConfigForTable(String table, String revisionId) throws Exception
	{
		if( table == null || table.isEmpty() )
		{
			throw new IllegalArgumentException("Illegal value for argument tableName");
		}
		if( revisionId == null || revisionId.isEmpty() )
		{
			throw new IllegalArgumentException("Illegal value for argument revisionId.");
		}

		// Collects the files of the given table across all of its version elements. Excluded files
		// are left out and none match for a revision without a blob.
		Set<DefaultConfigFileData> configFileIds = new HashSet<>();
		ConfigRevisionSetComplexType configRevisionSetDataSet = unmarshalConfigRevisionSetsComplexType(revisionId);
		if (configRevisionSetDataSet == null)
		{
			ConfigRevisionData revisionData = getRevision(revisionId);
			configRevisionSetDataSet = createCastorConfigRevision(revisionData);
		}

		long creationTime = configRevisionSetDataSet.getMetaData().getCreationTime().getTime();

		int numTables = configRevisionSetDataSet.getTableVersionCount();
		for (int tableNum = 0; tableNum < numTables; tableNum++)
		{
			ConfigRevisionSetTableVersionComplexType tableSet = configRevisionSetDataSet.getTableVersion(tableNum);
			String currentTable = tableSet.getTable();
			String currentVersion = tableSet.getVersion();
			if (TextUtils.equals(currentTable, table))
			{
				int numEntries = tableSet.getConfigRevisionSetTableVersionComplexTypeItemCount();
				for (int entryNum = 0; entryNum < numEntries; entryNum++)
				{
					ConfigRevisionSetTableVersionComplexTypeItem entry = tableSet.getConfigRevisionSetTableVersionComplexTypeItem(entryNum);
					String currentId = entry.getEntry();
					if (DefaultConfigFileData.isMcWorkflowFile(currentTable, currentId) || ConfigFilesTable.isObsoleteConfigFile(currentTable, currentId))
					{
						continue;
					}

					configFileIds.add(new DefaultConfigFileData(currentTable, currentId, currentVersion));
				}
			}
		}

		return configFileIds;
	}

	/**
	 * Groups every non-excluded entry of the revision by table name.
	 */
	@Override public Map<String, Set<DefaultConfigFileData>> getDefaultConfigForRevision(String revisionId) throws Exception
	{
		if( revisionId == null || revisionId.isEmpty() )
		{
			throw new IllegalArgumentException("Illegal value for argument revisionId.");
		}

		Map<String, Set<DefaultConfigFileData>> configTableUnions = new HashMap<>();
		ConfigRevisionSetComplexType configRevisionSetDataSet = unmarshalConfigRevisionSetsComplexType(revisionId);
		if (configRevisionSetDataSet == null)
		{
			ConfigRevisionData revisionData = getRevision(revisionId);
			configRevisionSetDataSet = createCastorConfigRevision(revisionData);
		}

		long creationTime = configRevisionSetDataSet.getMetaData().getCreationTime().getTime();

		int numTables = configRevisionSetDataSet.getTableVersionCount();
		for (int tableNum = 0; tableNum < numTables; tableNum++)
		{
			ConfigRevisionSetTableVersionComplexType tableSet = configRevisionSetDataSet.getTableVersion(tableNum);
			String currentTable = tableSet.getTable();
			String currentVersion = tableSet.getVersion();

			// The map entry is created before the entries are scanned, so a table whose entries
			// are all excluded still appears with an empty set.
			Set<DefaultConfigFileData> configFileMetaDatas = configTableUnions.get(currentTable);
			if (configFileMetaDatas == null)
			{
				configFileMetaDatas = new HashSet<>();
				configTableUnions.put(currentTable, configFileMetaDatas);
			}

			int numEntries = tableSet.getConfigRevisionSetTableVersionComplexTypeItemCount();
			for (int entryNum = 0; entryNum < numEntries; entryNum++)
			{
				ConfigRevisionSetTableVersionComplexTypeItem entry = tableSet.getConfigRevisionSetTableVersionComplexTypeItem(entryNum);
				String currentId = entry.getEntry();
				if (DefaultConfigFileData.isMcWorkflowFile(currentTable, currentId) || ConfigFilesTable.isObsoleteConfigFile(currentTable, currentId))
				{
					continue;
				}

				// Entries for the same table from different version elements are merged into one
				// set.
				configFileMetaDatas.add(new DefaultConfigFileData(currentTable, currentId, currentVersion));
			}
		}

		return configTableUnions;
	}

	/**
	 * Reads the whole dataSet blob of the row into memory through the local data source.
	 */
	private byte[] getDataSetBytes(String revisionId) throws Exception
	{
		try (BlobInputStream inputStream = dataSource.getLocal().getBlobInputStream("SELECT dataSet FROM ConfigRevisionSets WHERE revisionId = ?",
			pstatement -> pstatement.setString("revisionId", revisionId)))
		{
			// A missing blob stream means the row has no stored dataset; callers fall back to row metadata.
			if (inputStream == null)
			{
				return null;
			}
			return IOUtils.readBytes(inputStream);
		}
	}

	/**
	 * Insert a ConfigRevisionSet, serialized into a dataSet.
	 *
	 * @param configRevisionSetDataSet The actual data set.
	 * @param dataSetBytes             The bytes with the data set.
	 * @throws SQLException if the insert fails
	 */
	public void insertConfigRevisionDataSets(ConfigRevisionSetComplexType configRevisionSetDataSet, final byte[] dataSetBytes) throws SQLException
	{
		// Columns are bound by name. creationTime is not in the column list and is instead passed
		// to commitInsert, in milliseconds from the metadata.
		dataSource.execute(
			"INSERT INTO ConfigRevisionSets(revisionId, numberOfChanges, creationUserId, commentText, dataSet)",
			pstatement ->
			{
				ConfigRevisionSetMetaDataComplexType metaData = configRevisionSetDataSet.getMetaData();
				pstatement.setBlob("dataSet", dataSetBytes);
				pstatement.setString("revisionId", metaData.getRevisionId());
				pstatement.setInt("numberOfChanges", metaData.getNumberOfChanges());
				pstatement.setString("creationUserId", metaData.getCreationUserId());
				pstatement.setString("commentText", metaData.getCommentText());
				FewsSqlUtils.commitInsert(pstatement, metaData.getCreationTime().getTime());
			}
		);
	}

	/**
	 * Copies the row metadata into a new Castor object with no table versions; it is used when a
	 * row has no stored dataSet.
	 */
	private static ConfigRevisionSetComplexType createCastorConfigRevision(ConfigRevisionData revisionData)
	{
		ConfigRevisionSetMetaDataComplexType configRevisionSetMetaData = new ConfigRevisionSetMetaDataComplexType();
		configRevisionSetMetaData.setRevisionId(revisionData.getRevisionId());
		configRevisionSetMetaData.setCreationTime(DateUtils.toDate(revisionData.getCreationTime()));
		configRevisionSetMetaData.setCommentText(revisionData.getCommentText());
		configRevisionSetMetaData.setCreationUserId(revisionData.getCreationUserId());
		configRevisionSetMetaData.setNumberOfChanges(revisionData.getNumberOfChanges());

		ConfigRevisionSetComplexType configRevisionSetDataSet = new ConfigRevisionSetComplexType();
		configRevisionSetDataSet.setMetaData(configRevisionSetMetaData);
		return configRevisionSetDataSet;
	}

	/**
	 * Reverses marshalConfigRevisionSetsComplexType: gunzip, decode as UTF-8, then unmarshal with
	 * Castor while skipping validation. Returns null when the row has no blob.
	 */
	public ConfigRevisionSetComplexType unmarshalConfigRevisionSetsComplexType(String revisionId) throws Exception
	{
		final byte[] dataSetBytes = getDataSetBytes(revisionId);
		if (dataSetBytes == null)
		{
			return null;
		}

		// Try-with-resources closes the reader, the buffered gzip stream and the byte stream in
		// reverse order of opening.
		try (InputStream in = new ByteArrayInputStream(dataSetBytes);
			InputStream gzipIn = new UnsyncBufferedInputStream(new SafeGZipInputStream(in));
			InputStreamReader reader = new InputStreamReader(gzipIn, "UTF-8"))
		{
			return CastorUtils.unmarshallSkipValidation(reader, "ConfigRevisionSets.xml", ConfigRevisionSetComplexType.class);
		}
	}

	/**
	 * Writes dataSet as UTF-8 XML through a buffer into gzip. The writer is closed at the end of
	 * the try, which flushes the buffer, finishes the gzip trailer and also closes out.
	 */
	public static void marshalConfigRevisionSetsComplexType(ConfigRevisionSetComplexType dataSet, OutputStream out) throws Exception
	{
		try (GZIPOutputStream gzip = new GZIPOutputStream(out);
			BufferedOutputStream bufOut = new BufferedOutputStream(gzip);
			OutputStreamWriter writer = new OutputStreamWriter(bufOut, "UTF-8"))
		{
			CastorUtils.marshal(writer, "configRevisionSets", dataSet, "configRevisionSets", "configRevisionSets.xsd");
		}
	}

	/**
	 * Rethrows a checked exception from a lambda that cannot declare it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}

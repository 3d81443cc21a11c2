/*
 * Keeps the configuration files of one config type in a database table whose rows are keyed by id
 * and version, and implements ConfigFilesStorage on top of it. getAll turns the table into
 * ConfigFile objects, reusing those already known to a ConfigFiles and returning the caller's
 * cached array while the table's modification time is unchanged. getDefaults picks the files named
 * by a config revision from ConfigRevisionSetsTable, and addAll batch-inserts new files. Content
 * is streamed either through cached blob handles or by querying the row again, and
 * purgeRecordsRunning switches between the two.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.NoSuchFileException;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ConfigFilesTable implements ConfigFilesStorage
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Written as expiryTime on every row inserted by addAll.
	 */
	private static final long NON_DELETED_EXPIRY_TIME = DateUtils.getTime(2100, 1, 1);

	private final ConfigType configType;
	private final String tableName;
	private final String idColumnName;
	private final String lobColumnName;

	private final String sqlWholeTable;
	private final String sqlFindRow;
	private final String sqlInsertRows;

	private final ExtendedDataSource dataSource;
	private final ExtendedDataSource localDataSource;

	/**
	 * Set by allocateConnectionToCurrentThread so that consume neither allocates nor releases a
	 * connection of its own on a thread that already holds one.
	 */
	private final ThreadLocal<Boolean> connectionAllocatedThreadLocal = new ThreadLocal<>();

	private final ObsoleteDefaultConfigFilesTable obsoleteDefaultConfigFilesTable;
	private final ConfigRevisionSetsTable configRevisionSetsTable;

	/**
	 * Reset to true at the start of each getAll that gets past the cache check, and set to false
	 * by onError when a row fails to parse.
	 */
	private boolean dataValid = true;
	public boolean isDataValid() {
		return dataValid;
	}

	private final ConfigFileCache configFileCache;
	@Override
	public ConfigFileCache getConfigFileCache()
	{
		return configFileCache;
	}

	ConfigFilesTable(ExtendedDataSource dataSource, String tableName, String idColumnName, String lobColumnName, ConfigType configType, ConfigRevisionSetsTable configRevisionSetsTable, ConfigFileCache configFileCache) throws Exception
	{
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		// Reads go through the local data source, while inserts and key checks use dataSource.
		localDataSource = dataSource.getLocal();
		this.configType = configType;
		this.tableName = tableName;
		this.idColumnName = idColumnName;
		this.lobColumnName = lobColumnName;

		sqlWholeTable = "SELECT " + idColumnName + ", version, name, description, creationTime, synchLevel FROM " + tableName;
		sqlFindRow = "SELECT " + lobColumnName + " FROM " + tableName + " WHERE " + idColumnName + "=? AND version=?";
		// Parameters are bound by column name in setParameters, so each name listed here must
		// match a name used there.
		sqlInsertRows = "INSERT INTO " + tableName + "(" + idColumnName + ", " + lobColumnName + " , name, description, creationUserId, synchLevel, version[, expiryTime])";

		this.configFileCache = configFileCache;
		this.configRevisionSetsTable = configRevisionSetsTable;
		// The old per-table default table is used only when "Default" plus the table name exists
		// in the local database, and it then takes over getDefaults.
		obsoleteDefaultConfigFilesTable = localDataSource.tableExists("Default" + tableName) ? new ObsoleteDefaultConfigFilesTable(dataSource, "Default" + tableName, idColumnName) : null;
	}

	private ConfigFilesTable(ConfigFilesTable table)
	{
		configType = table.configType;
		tableName = table.tableName;
		idColumnName = table.idColumnName;
		lobColumnName = table.lobColumnName;
		sqlWholeTable = table.sqlWholeTable;
		sqlFindRow = table.sqlFindRow;
		sqlInsertRows = table.sqlInsertRows;

		dataSource = table.dataSource;
		// The remote copy reads through the main data source, and with no obsolete default table
		// its getDefaults always resolves through the revision sets.
		localDataSource = table.dataSource;

		configRevisionSetsTable = table.configRevisionSetsTable;
		configFileCache = table.configFileCache;
		obsoleteDefaultConfigFilesTable = null;
	}

	public ConfigFilesTable toRemoteTable() throws Exception
	{
		return new ConfigFilesTable(this);
	}

	void checkKeysAndIndices() throws SQLException
	{
		// The primary key is (id column, version), which is the pair sqlFindRow and
		// ConfigFiles.get look files up by.
		FewsSqlUtils.checkPrimaryKey(dataSource, tableName, idColumnName, "version");
		FewsSqlUtils.checkIndex(dataSource, tableName, true, "globalRowId");
		FewsSqlUtils.checkIndex(dataSource, tableName, false, "localModificationTime");
	}

	public ConfigFile[] getAll(ConfigFile[] cachedFiles, ConfigFiles configFiles) throws Exception
	{
		if (log.isDebugEnabled()) log.debug("Search for config files in table " + tableName);
		dataValid = true;
		// modificationTime starts at YEAR1900, so the first call normally parses, and later calls
		// return cachedFiles untouched until the table changes; the caller must pass back the
		// array it got before.
		final long tableModificationTime = localDataSource.getTableModificationTime(tableName);
		if (modificationTime == tableModificationTime) return cachedFiles;
		// readRow returns null for skipped rows and the nonNull filter drops them; errors in a row
		// go to onError instead of aborting at once.
		ConfigFile[] parsedFiles = localDataSource.parse(sqlWholeTable, set -> set.toArray(ConfigFile.clasz, e -> onError(set, e), () -> readRow(set, configFiles), Objects::nonNull));
		// Stored only after parsing succeeds, so a failed parse is retried on the next call.
		modificationTime = tableModificationTime;
		return parsedFiles;
	}

	private void onError(ExtendedResultSet set, Exception e) throws SQLRecoverableException
	{
		dataValid = false;
		set.error(e);
	}

	private ConfigFile readRow(ExtendedResultSet set, ConfigFiles files) throws Exception
	{
		// Rows with a null id, version, synchLevel, creationTime, name or description raise
		// DataStoreException, which reaches onError.
		final String id = TextUtils.intern(set.getString(idColumnName)); if (id == null) throw new DataStoreException("SQL script is corrupt, id is required");
		// Workflow ids starting with "MC:" or "MC_" are left out of the result.
		if (configType == ConfigType.WORKFLOW && (id.startsWith("MC:") || id.startsWith("MC_")))
		{
			if (log.isDebugEnabled()) log.debug("Skip MC config file " + id);
			return null;
		}
		if (configType == ConfigType.REGION && StringArrayUtils.contains(NO_LONGER_SUPPORTED_REGION_CONFIG_FILES, id))
		{
			if (log.isDebugEnabled()) log.debug("Skip no longer supported region config file " + id);
			return null;
		}
		final String version = TextUtils.intern(set.getString("version")); if (version == null) throw new DataStoreException("SQL script is corrupt, version is required");

		// A file already known to files for this id and version is reused, and only its synch
		// level is refreshed from the row.
		ConfigFile file = files == null ? null : files.get(id, version);

		// The remaining columns are marked used even on the reuse path, where they are never read.
		set.markColumnUsed("creationTime");
		set.markColumnUsed("name");
		set.markColumnUsed("description");
		set.markColumnUsed("synchLevel");

		final int synchLevel = set.getInt("synchLevel");
		if (set.wasNull()) throw new DataStoreException("SQL script is corrupt, synchLevel is required");

		if (file != null)
		{
			if (file.getSynchLevel() != synchLevel) file.setSynchLevel(synchLevel);
			return file;
		}
		// Long.MIN_VALUE is how a null timestamp comes back.
		final long timeStampAsMillis = set.getTimeStampAsMillis("creationTime"); if (timeStampAsMillis == Long.MIN_VALUE) throw new DataStoreException("SQL script is corrupt, creationTime is required");
		final String revisionComment = TextUtils.intern(set.getString("name")); if (revisionComment == null) throw new DataStoreException("SQL script is corrupt, name (=revisionComment) is required");
		final String description = set.getString("description"); if (description == null) throw new DataStoreException("SQL script is corrupt, description (=originalFileName) is required");

		file = newConfigFile(id, version, timeStampAsMillis, revisionComment, description, synchLevel);
		if (configType.isBinary() && localDataSource.isBlobHandleSupported())
		{
		}
		return file;
	}

	/**
	 * Splits the id into name and extension and recovers the original file name's prefix
	 * (directory) and postfix from description. Example with no required extension: id
	 * "Locations", description "dir/Locations_v2.xml" gives name "Locations", prefix "dir",
	 * postfix "_v2", extension "xml".
	 */
	private ConfigFile newConfigFile(String fileName, String version, long creationTime, String revisionComment, String description, int synchLevel)
	{
		// extra check on description
		int descriptionFileNameIndex = description.lastIndexOf('/');
		if (descriptionFileNameIndex == -1)
			descriptionFileNameIndex = description.lastIndexOf('\\');
		final int descriptionNameStartIndex = descriptionFileNameIndex == -1 ? 0 : descriptionFileNameIndex + 1;
		String name, extension, originalFileNamePrefix, originalFileNamePostfix;
		final boolean extensionRequired;
		final int indexName;
		// split the file name into name and extension
		final String requiredExtension = configType.getRequiredFileExtension();
		// With a required extension "xml", id "Locations.xml" gives name "Locations", indexName 9
		// and extensionRequired true, while extension stays empty and is later taken from the
		// description; an id without ".xml" keeps the whole id as name and extensionRequired
		// false.
		if (requiredExtension != null)
		{
			final boolean endsWithRequiredExtension = TextUtils.endsWithIgnoreCase(fileName, "." + requiredExtension);
			indexName = endsWithRequiredExtension ? fileName.length() - requiredExtension.length() - 1 : fileName.length();
			name = endsWithRequiredExtension ? fileName.substring(0, indexName) : fileName;
			extension = "";
			extensionRequired = endsWithRequiredExtension;
		}
		else
		{
			final int indexExtension = fileName.lastIndexOf('.');
			extensionRequired = indexExtension != -1;
			name = extensionRequired ? fileName.substring(0, indexExtension) : fileName;
			extension = extensionRequired ? fileName.substring(indexExtension + 1) : "";
			indexName = extensionRequired ? indexExtension : fileName.length();
		}

		// Compares, ignoring case, the name part of the id with the text right after the last
		// separator in the description; a description that is too short also fails the match.
		if (description.regionMatches(true, descriptionNameStartIndex, fileName, 0, indexName))
		{
			originalFileNamePrefix = descriptionFileNameIndex == -1 ? null : TextUtils.intern(description.substring(0, descriptionFileNameIndex));
			final int indexNameEnd = descriptionNameStartIndex + indexName;
			final int indexExtensionSuffix = description.lastIndexOf('.');
			if (indexExtensionSuffix != -1 && extension.isEmpty())
				extension = description.substring(indexExtensionSuffix + 1);

			final int indexDescriptionNameEnd = indexExtensionSuffix == -1 ? description.length() : indexExtensionSuffix;
			// The postfix is the text between the matched name and the last dot, null when nothing
			// lies between them.
			originalFileNamePostfix = indexNameEnd == indexDescriptionNameEnd ? null : TextUtils.intern(description.substring(indexNameEnd, indexDescriptionNameEnd));
		}
		else
		{
			if (log.isDebugEnabled()) log.debug("Description does not contain the original file name, very old config import name:" + fileName + ", description:" + description);
			originalFileNamePrefix = null;
			originalFileNamePostfix = null;
			// Without a usable description, the extension falls back to the type's required
			// extension, and for report templates to "html".
			if (extension.isEmpty() && configType.getRequiredFileExtension() != null)
				extension = configType.getRequiredFileExtension();
			if (extension.isEmpty() && configType == ConfigType.REPORT_TEMPLATE)
				extension = "html";
		}

		return new ConfigFile(this, originalFileNamePrefix, name, extension, extensionRequired,  version, creationTime, originalFileNamePostfix, revisionComment, synchLevel);
	}

	public ConfigFile[] getDefaults(String revisionId, ConfigFiles files) throws Exception
	{
		if (obsoleteDefaultConfigFilesTable != null)
			return obsoleteDefaultConfigFilesTable.getAll(files);

		// The field is read once into a local so the check and the returned array come from the
		// same Box.
		final Box<Map<CompoundKey<String, String>, TreeSet<String>>, ConfigFile[]> lastDefaults = this.lastDefaults;
		final Map<CompoundKey<String, String>, TreeSet<String>> revision = configRevisionSetsTable.getRevision(revisionId);

		// Reuse is by identity of the revision map, so the cached array is returned only while
		// ConfigRevisionSetsTable hands back the same map instance.
		if (lastDefaults != null && lastDefaults.getObject0() == revision)
			return lastDefaults.getObject1();

		final ArrayList<ConfigFile> list = new ArrayList<>();
		final AtomicInteger integer = new AtomicInteger();
		revision.forEach((key, set) ->
		{
			final String key0 = key.getKey0();
			// Revision keys pair a table name, compared ignoring case, with a version; the set
			// holds the file names at that version.
			if (!key0.equalsIgnoreCase(tableName))
				return;

			final String key1 = key.getKey1();
			if (key1 == null || key1.isEmpty())
				return;
			set.forEach(configFileName ->
			{
				final ConfigFile file = files.get(configFileName, key1);
				if (file != null)
					list.add(file);
				else
				{
					// A missing file is tolerated for an optional table in an embedded local
					// database that is separate from the main one.
					if (localDataSource.isEmbedded() && localDataSource != dataSource && FewsSqlUtils.isOptionalConfigTable(tableName)) // file for embedded database in production can be locally stored
					{
						return;
					}
					// Revisions written by the database initialization tool may still name the
					// obsolete region files.
					if (revisionId.startsWith("DatabaseInitializationTool") && isObsoleteConfigFile(key0, configFileName))
						return;
					final int countErrors = integer.getAndIncrement();
					// getAndIncrement returns the previous count, so the first six missing files
					// are logged; with eight missing, six lines are written and then one summary
					// naming 8 files.
					if (countErrors <= 5) // limit the number of errors logged
						log.error("Invalid config revision " + revisionId + ": version " + key1 + " for " + configFileName + " is not available in " + tableName);
				}
			});
		});
		if (integer.get() > 5)
			log.error("Invalid config revision " + revisionId + ": " + integer.get() + " files are not available in " + tableName);
		final ConfigFile[] files1 = ConfigFile.clasz.newArrayFrom(list);
		validateSynchLevels(files1, revisionId);
		this.lastDefaults = new Box<>(revision, files1);
		return files1;
	}

	private void validateSynchLevels(ConfigFile[] files, String revisionId) throws Exception
	{
		// Only the latest revision is checked, and never in an embedded database; at most five
		// files with a synch level other than 11 are reported.
		if(!TextUtils.equals(revisionId, configRevisionSetsTable.getLatestRevisionId())) return;
		if (localDataSource.isEmbedded()) return;

		int count = 0;
		for (int i = 0; i < files.length && count < 5; i++) // limit the number of messages logged
		{
			final ConfigFile file = files[i];
			if (file.getSynchLevel() != 11)
			{
				log.info("Config manager should set synch level 11 instead {} for config file that is part of latest config revision\n{}", file.getSynchLevel(), file.getShortUrl());
				count++;
			}
		}
	}

	/**
	 * Matches the same five names as NO_LONGER_SUPPORTED_REGION_CONFIG_FILES, but only for the
	 * type name "RegionConfigFiles"; a null file name gives false.
	 */
	public static boolean isObsoleteConfigFile(String typeName, String fileName)
	{
		return fileName != null && "RegionConfigFiles".equals(typeName) && ("CorrelationEventSetsDescriptors".equals(fileName)
			|| "FlagConversionsDescriptors".equals(fileName)
			|| "IdMapDescriptors".equals(fileName)
			|| "TravelTimesDescriptors".equals(fileName)
			|| "UnitConversionsDescriptors".equals(fileName));
	}

	public void addAll(ConfigFile[] files, Map<CompoundKey<String, String>, List<String>> map) throws Exception
	{
		// The user name is cut by TextUtils.leftUtf to 30 before being stored as creationUserId.
		final String creationUserId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
		dataSource.execute(sqlInsertRows, statement ->
		{
			for (ConfigFile file : files)
			{
				setParameters(statement, file, creationUserId);
				FewsSqlUtils.addInsertBatch(statement, file.getModifiedTime());
				// Each file is added to map under (table name, version) as its row is batched,
				// before executeBatch runs; all rows are then sent in one batch and committed
				// together.
				map.computeIfAbsent(new CompoundKey<>(tableName, file.getVersion()), v -> new ArrayList<>()).add(file.getName());
			}
			statement.executeBatch();

			FewsSqlUtils.commit(statement);
		});
	}

	private void setParameters(ExtendedPreparedStatement statement, ConfigFile file, String creationUserId) throws Exception
	{
		statement.setString(idColumnName, file.getName());
		statement.setString("version", file.getVersion());
		// A null revision comment is stored as "none", since readRow rejects rows whose name is
		// null.
		statement.setString("name", file.getRevisionComment() == null ? "none" : file.getRevisionComment());
		statement.setString("description", file.getOriginalFileName());
		statement.setString("creationUserId", creationUserId);
		statement.setInt("synchLevel", file.getSynchLevel());
		statement.setTimestamp("expiryTime", NON_DELETED_EXPIRY_TIME);

		if (file.getType().isBinary())
		{
			// Binary content is copied fully into memory through a 1024-byte buffer before it is
			// bound as a blob; other types bind their text.
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			file.consumeRaw(inputStream -> IOUtils.copy(inputStream, stream, new byte[1024]));
			statement.setBlob(lobColumnName, stream.toByteArray());
		}
		else
			statement.setString(lobColumnName, file.getText());
	}

	@Override
	public Reader getText(ConfigFile configFile) throws Exception
	{
		// The reader comes from the local data source, looked up by the file's name and version.
		return localDataSource.getClobReader(sqlFindRow, (statement) ->
		{
			statement.setString(idColumnName, configFile.getName());
			statement.setString("version", configFile.getVersion());
		});
	}

	@Override
	public InputStream createInputStream(ConfigFile file) throws Exception
	{
		// A blob handle of -1 means it has not been fetched yet; while a purge runs, handles are
		// not used and the row is queried again instead.
		if (localDataSource.isBlobHandleSupported() && !purgeRecordsRunning)
		{
			if (file.getBlobHandle() == -1)
				updateBlobHandle(file);
			return localDataSource.getBlobInputStream(file.getBlobHandle());
		}
		return localDataSource.getBlobInputStream(sqlFindRow, (statement) ->
		{
			statement.setString(idColumnName, file.getName());
			statement.setString("version", file.getVersion());
		});
	}

	@Override
	public void allocateConnectionToCurrentThread() throws Exception
	{
		localDataSource.allocateConnectionsToCurrentThread(1, true, "download config file");
		connectionAllocatedThreadLocal.set(Boolean.TRUE);
	}

	@Override
	public void deallocateConnectionFromCurrentThread()
	{
		localDataSource.deallocateConnectionsFromCurrentThread();
		connectionAllocatedThreadLocal.remove();
	}

	@Override
	public <E extends Throwable> void consume(ConfigFile file, nl.ixvodex.util.function.Consumer<InputStream, E> consumer) throws E, Exception
	{
		// On the handle path a null stream means the row is gone and raises IOException; the
		// stream is closed after the consumer returns.
		if (localDataSource.isBlobHandleSupported() && !purgeRecordsRunning)
		{
			if (file.getBlobHandle() == -1)
				updateBlobHandle(file);
			try (BlobInputStream blobInputStream = localDataSource.getBlobInputStream(file.getBlobHandle()))
			{
				if (blobInputStream == null)
					throw new IOException(String.format("File %s no longer available in the database", file));
				consumer.accept(blobInputStream);
			}
			return;
		}
		// Borrows the connection allocated by allocateConnectionToCurrentThread when present, and
		// otherwise allocates one here and releases it in the finally block.
		boolean connectionAlreadyAllocatedToCurrentThread = connectionAllocatedThreadLocal.get() == Boolean.TRUE;
		if (!connectionAlreadyAllocatedToCurrentThread)
			localDataSource.allocateConnectionsToCurrentThread(1, true, "download config file " + file.getName());
		boolean success;
		try
		{
			success = localDataSource.parseBlob(sqlFindRow, (statement) ->
			{
				statement.setString(idColumnName, file.getName());
				statement.setString("version", file.getVersion());
			}, (BlobInputStream blobInputStream1) ->
			{
				// parseBlob reports false when the row has no blob, which ends in the exception
				// below.
				if (blobInputStream1 == null)
					return false;
				consumer.accept(blobInputStream1);
				return true;
			});
		}
		finally
		{
			if (!connectionAlreadyAllocatedToCurrentThread)
				localDataSource.deallocateConnectionsFromCurrentThread();
		}
		if (success) return;
		throw new Exception(String.format("File %s no longer available in the database", file));
	}

	private void updateBlobHandle(final ConfigFile file) throws Exception
	{
		localDataSource.executeQuery(sqlFindRow, statement ->
			{
				statement.setString(idColumnName, file.getName());
				statement.setString("version", file.getVersion());
			},
			set ->
			{
				// A missing row marks the file deleted before NoSuchFileException is thrown, so
				// callers see the file as gone.
				if (!set.next())
				{
					file.markDeleted();
					throw new NoSuchFileException("Can not find " + file);
				}
				file.setBlobHandle(set.getBlobHandle(lobColumnName));
			});

	}

	@Override
	public long getSize(ConfigFile file)
	{
		// Size is reported as -1, as it is not known without reading the content.
		return -1L;
	}

	public boolean exists() { return true; }

	@Override
	public String getUrl()
	{
		// Combines the data source's string form with the table name.
		return dataSource + "/" + tableName;
	}

	@Override
	public File getDir()
	{
		// A database table has no directory, so null is returned.
		return null;
	}

	@Override
	public boolean isDatabase()
	{
		return true;
	}

	@Override
	public ConfigType getConfigType()
	{
		return configType;
	}

	@Override
	public String getName()
	{
		return tableName;
	}

	@Override
	public String toString()
	{
		return tableName;
	}

	/**
	 * While true, createInputStream and consume query rows by id and version instead of using blob
	 * handles.
	 */
	private boolean purgeRecordsRunning = false;

	public void setPurgeRecordsRunning(boolean purgeRecordsRunning)
	{
		this.purgeRecordsRunning = purgeRecordsRunning;
	}

	/**
	 * The table modification time seen by the last successful getAll.
	 */
	private long modificationTime = DateUtils.YEAR1900;

	/**
	 * The revision map and the files resolved from it by the last getDefaults.
	 */
	private Box<Map<CompoundKey<String, String>, TreeSet<String>>, ConfigFile[]> lastDefaults = null;

	/**
	 * Region config ids dropped by readRow.
	 */
	private static final String[] NO_LONGER_SUPPORTED_REGION_CONFIG_FILES = {
			"IdMapDescriptors",
			"UnitConversionsDescriptors",
			"FlagConversionsDescriptors",
			"CorrelationEventSetsDescriptors",
			"TravelTimesDescriptors",
	};
}

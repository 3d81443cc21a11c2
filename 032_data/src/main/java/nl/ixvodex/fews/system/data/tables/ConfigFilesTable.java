/*
 * Stores the configuration files of one config type in a database table and implements
 * ConfigFilesStorage on it. getAll turns the id, version and metadata of every row into ConfigFile
 * objects through readRow and newConfigFile, reusing entries the caller already holds, and skips
 * the query while the table's modification time is unchanged. getDefaults picks the files that a
 * config revision lists for this table and caches that pick per revision map. addAll writes files
 * in one insert batch; getText, createInputStream and consume fetch content by id and version or
 * through a blob handle cached on the ConfigFile, and consume reuses a connection reserved with
 * allocateConnectionToCurrentThread.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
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

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.configupload.CMConfigFilesTable;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ConfigFilesTable<D extends Type> implements ConfigFilesStorage<D> {
	public static final Clasz<ConfigFilesTable<?>> clasz = Clasz.get(ConfigFilesTable.class);
	private static final Logger log = LogManager.getLogger();
	/**
	 * Written into the expiryTime column of every row that addAll inserts.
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
	private final boolean tableExists;
	/**
	 * Set by allocateConnectionToCurrentThread and cleared by
	 * deallocateConnectionFromCurrentThread, so consume on the same thread knows a connection is
	 * already reserved and does not allocate or release one itself.
	 */
	private final ThreadLocal<Boolean> connectionAllocatedThreadLocal = new ThreadLocal<>();
	private final ConfigRevisionSetsTable configRevisionSetsTable;
	/**
	 * Reset to true at the start of each getAll and set to false by onError when a row fails to
	 * read.
	 */
	private boolean dataValid = true;
	private final ConfigFileCache configFileCache;
	/**
	 * While true, createInputStream and consume bypass blob handles and query each file by id and
	 * version.
	 */
	private boolean purgeRecordsRunning = false;

	/**
	 * Table modification time seen by the last completed getAll; it starts at 1900, so the first
	 * call reads the whole table.
	 */
	private long modificationTime = DateUtils.YEAR1900;
	/**
	 * Pairs the revision map last used by getDefaults with the files chosen for it; getDefaults
	 * compares the map by reference only.
	 */
	@Nullable private Box<Map<CompoundKey<String, String>, TreeSet<String>>, ConfigFile[]> lastDefaults = null;
	/**
	 * Names that readRow drops from REGION tables.
	 */
	private static final String[] NO_LONGER_SUPPORTED_REGION_CONFIG_FILES = {
			"IdMapDescriptors",
			"UnitConversionsDescriptors",
			"FlagConversionsDescriptors",
			"CorrelationEventSetsDescriptors",
			"TravelTimesDescriptors",
	};

	@Override
	public boolean isDataValid() {
		return dataValid;
	}

	@Override
	public ConfigFileCache getConfigFileCache() {
		return configFileCache;
	}

	ConfigFilesTable(final ExtendedDataSource dataSource, final String tableName,
					 final String idColumnName, final String lobColumnName, final ConfigType configType,
					 final ConfigRevisionSetsTable configRevisionSetsTable, final ConfigFileCache configFileCache)
			throws Exception {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		this.localDataSource = dataSource.getLocal();
		// Only WEB_RESOURCE tables are checked in the local data source; for every other config
		// type the table is assumed to exist.
		this.tableExists = configType != ConfigType.WEB_RESOURCE || localDataSource.tableExists(tableName);
		this.configType = configType;
		this.tableName = tableName;
		this.idColumnName = idColumnName;
		this.lobColumnName = lobColumnName;
		// Selects metadata only; the lob column is read later, per file, with sqlFindRow.
		this.sqlWholeTable = String.format("SELECT %s, version, name, description, creationTime, synchLevel FROM %s", idColumnName, tableName);
		this.sqlFindRow = String.format("SELECT %s FROM %s WHERE %s=? AND version=?", lobColumnName, tableName, idColumnName);
		this.sqlInsertRows = String.format("INSERT INTO %s(%s, %s , name, description, creationUserId, synchLevel, version[, expiryTime])", tableName, idColumnName, lobColumnName);
		this.configFileCache = configFileCache;
		this.configRevisionSetsTable = configRevisionSetsTable;
	}

	/**
	 * Copies the SQL and settings but points localDataSource at the main data source, so the copy
	 * reads through dataSource. Mutable state (cached defaults, modification time, flags,
	 * thread-local) starts fresh.
	 */
	private ConfigFilesTable(final ConfigFilesTable<D> table) {
        this.configType = table.configType;
		this.tableName = table.tableName;
		this.idColumnName = table.idColumnName;
		this.lobColumnName = table.lobColumnName;
		this.sqlWholeTable = table.sqlWholeTable;
		this.sqlFindRow = table.sqlFindRow;
		this.sqlInsertRows = table.sqlInsertRows;
		this.dataSource = table.dataSource;
		this.localDataSource = table.dataSource;
		this.tableExists = table.tableExists;
		this.configRevisionSetsTable = table.configRevisionSetsTable;
		this.configFileCache = table.configFileCache;
	}

	public ConfigFilesTable<D> toRemoteTable() {
		return new ConfigFilesTable<>(this);
	}

	/**
	 * Does nothing for a missing table; otherwise checks the primary key on id plus version and
	 * the indexes on globalRowId and localModificationTime.
	 */
	void checkKeysAndIndices() throws SQLException {
		if (!tableExists) return;
		FewsSqlUtils.checkPrimaryKey(dataSource, tableName, new String[]{idColumnName, "version"});
		FewsSqlUtils.checkIndex(dataSource, tableName, true, new String[]{"globalRowId"});
		FewsSqlUtils.checkIndex(dataSource, tableName, false, new String[]{"localModificationTime"});
	}

	@Override
	public ConfigFile[] getAll(final ConfigFile[] oldFiles, final ConfigFiles<D> configFiles) throws Exception {
		assert tableExists;
		log.debug("Search for config files in table %s", tableName);
		// Cleared before reading so a failure from an earlier call does not stick once a read
		// succeeds.
		dataValid = true;
		final long currentModificationTime = localDataSource.getTableModificationTime(tableName);
		// Unchanged table: the caller's array is returned as is and modificationTime is kept.
		if (modificationTime == currentModificationTime) return oldFiles;
		// readRow returns null for skipped rows, and the Objects::nonNull filter leaves them out
		// of the array.
		final ConfigFile[] newFiles = localDataSource.parse(sqlWholeTable, resultSet ->
				resultSet.toArray(ConfigFile.clasz,
						error -> onError(resultSet, error),
						() -> readRow(resultSet, configFiles),
						Objects::nonNull));
		// Updated only after parse returns, so a call that throws leaves the old time and the next
		// call reads again.
		modificationTime = currentModificationTime;
		return newFiles;
	}

	private void onError(final ExtendedResultSet resultSet, final Exception error) throws SQLRecoverableException {
		dataValid = false;
		resultSet.error(error);
	}

	@Nullable private ConfigFile readRow(final ExtendedResultSet rs, @Nullable final ConfigFiles<D> configFiles)
			throws Exception {
		final String id = TextUtils.intern(rs.getRequiredString(idColumnName));
		// With duplicate names allowed the id holds a path and the name is the part after the last
		// '/', e.g. id "a/b/c.xml" gives "c.xml"; an id without '/' is used whole.
		final String name = configType.isAllowDuplicateNames() ? TextUtils.defaultIfNull(TextUtils.rightFromLast(id, '/'), id) : id;
		if (configType == ConfigType.WORKFLOW && (name.startsWith("MC:") || name.startsWith("MC_"))) {
			log.debug("Skip MC config file %s", name);
			return null;
		}
		if (configType == ConfigType.REGION && StringArrayUtils.contains(NO_LONGER_SUPPORTED_REGION_CONFIG_FILES,name)){
			log.debug("Skip no longer supported region config file %s",name);
			return null;
		}
		final String version = TextUtils.intern(rs.getRequiredString("version"));
		// A file the caller already holds for this id and version is returned as is, with only its
		// synch level refreshed, so objects stay the same across refreshes.
		final ConfigFile cachedEntry = configFiles == null ? null : configFiles.get(id, version);
		// The name column becomes the revision id and the description column the original file
		// name of the ConfigFile, matching what setParameters writes.
		rs.markColumnUsed("creationTime");
		rs.markColumnUsed("name");
		rs.markColumnUsed("description");
		rs.markColumnUsed("synchLevel");
		final int synchLevel = rs.getRequiredInt("synchLevel");
		if (cachedEntry != null){
			if (cachedEntry.getSynchLevel() != synchLevel)
				cachedEntry.setSynchLevel(synchLevel);
			return cachedEntry;
		}
		final ConfigFile configFile = newConfigFile(
				name,
				version,
				rs.getRequiredTimeStampAsMillis("creationTime"),
				TextUtils.intern(rs.getRequiredString("name")),
				rs.getRequiredString("description"),
				synchLevel);
		if (configType.isBinary() && localDataSource.isBlobHandleSupported()) {
			// blob handle is looked up on first read, see updateBlobHandle
		}
		return configFile;
	}

	/**
	 * Splits name into base name and extension, then takes the path, an extension that is still
	 * missing, and a postfix from originalFileName when its file part starts with the base name.
	 */
	private ConfigFile newConfigFile(final String name, final String version, final long modifiedTime, final String revisionId,
									 final String originalFileName, final int synchLevel) {
		final int nameStartOffset, nameEndOffset;
		String baseName, extension;
		final boolean hasExtension;
		final int pathEndOffset = originalFileName.lastIndexOf('/');
		// Falls back to a backslash only when there is no '/'; with neither, nameStartOffset
		// becomes 0.
		final int firstNameEndOffset = pathEndOffset == -1 ? originalFileName.lastIndexOf('\\') : pathEndOffset;
		nameStartOffset = firstNameEndOffset + 1;
		String requiredFileExtension = configType.getRequiredFileExtension();
		if(requiredFileExtension != null) {
			hasExtension = TextUtils.endsWithIgnoreCase(name, "." + requiredFileExtension);
			// With a required extension such as "xml", name "Foo.XML" matches case-insensitively,
			// giving nameEndOffset 3 and base name "Foo"; extension stays empty here and is filled
			// in below.
			nameEndOffset = hasExtension ? name.length() - requiredFileExtension.length() - 1 : name.length();
			baseName = hasExtension ? name.substring(0, nameEndOffset) : name;
			extension = "";
		}else {
			final int extensionSeparator = name.lastIndexOf('.');
			hasExtension = extensionSeparator != -1;
			baseName = hasExtension ? name.substring(0, extensionSeparator) : name;
			extension = hasExtension ? name.substring(extensionSeparator + 1) : "";
			nameEndOffset = hasExtension ? extensionSeparator : name.length();
		}
		String path, postFix;
		// Compares case-insensitively the first nameEndOffset characters of name with
		// originalFileName from nameStartOffset. For "Config/Foo_v2.xml" and "Foo.xml" this
		// matches "Foo" at offset 7.
		if (originalFileName.regionMatches(true, nameStartOffset, name, 0, nameEndOffset)) {
			path = firstNameEndOffset == -1 ? null : TextUtils.intern(originalFileName.substring(0, firstNameEndOffset));
			// Last dot of the whole original name; in the example at offset 13, giving extension
			// "xml" when the branch above left it empty.
			final int dotOffset = originalFileName.lastIndexOf('.');
			if (dotOffset != -1 && extension.isEmpty()) {
				extension = originalFileName.substring(dotOffset + 1);
			}
			postFix = getFileNamePostFix(originalFileName, nameStartOffset, nameEndOffset, dotOffset);
		}else {
			log.debug("Description does not contain the original file name, very old config import name:%s, description:%s", name, originalFileName);
			path = null;
			postFix = null;
			// Without a usable original name the extension comes from the config type: its
			// required extension, or "html" for report templates.
			if (extension.isEmpty() && configType.getRequiredFileExtension() != null){
				extension = configType.getRequiredFileExtension();
			}
			if (extension.isEmpty() && configType == ConfigType.REPORT_TEMPLATE){
				extension = "html";
			}
		}
		return new ConfigFile(this, path, baseName, extension, hasExtension, version, modifiedTime, postFix, revisionId, synchLevel);
	}

	@Nullable
	private static String getFileNamePostFix(final String originalFileName, final int nameStartOffset,
											 final int nameEndOffset, final int extensionDotOffset) {
		// Offset just past the base name in originalFileName; for "Config/Foo_v2.xml" it is 7 + 3
		// = 10, and with the dot at 13 the postfix is "_v2".
		final int fileNamePostFixOffset = nameStartOffset + nameEndOffset;
		// without a dot the postfix runs to the end of the file name
		final int postFixEndOffset = extensionDotOffset == -1 ? originalFileName.length() : extensionDotOffset;
		// Returns null when the base name runs straight into the dot or the end.
		if (fileNamePostFixOffset != postFixEndOffset)
			return TextUtils.intern(originalFileName.substring(fileNamePostFixOffset, postFixEndOffset));
		return null;
	}

	@Override
	public ConfigFile[] getDefaults(@Nullable final String revisionId, final ConfigFiles<D> configFiles)
			throws Exception {
		assert tableExists;
		// Reading the field once keeps the check and the returned array from the same pair.
		final Box<Map<CompoundKey<String, String>, TreeSet<String>>, ConfigFile[]> lastDefaults = this.lastDefaults;
		final Map<CompoundKey<String, String>, TreeSet<String>> revision = configRevisionSetsTable.getRevision(revisionId);
		if (lastDefaults != null && lastDefaults.getObject0() == revision) return lastDefaults.getObject1();
		final ArrayBuilder<ConfigFile> builderConfigFiles = ConfigFile.clasz.newArrayBuilder();
		AtomicInteger missingCount = new AtomicInteger();
		revision.forEach((tableVersionKey, fileNames) -> {
			final String tableName = tableVersionKey.getKey0();
			// The revision lists files for every table; only entries for this table, compared
			// ignoring case, and with a non-empty version are used.
			if (!tableName.equalsIgnoreCase(this.tableName)) return;
			final String version = tableVersionKey.getKey1();
			if (version == null || version.isEmpty()) return;
			fileNames.forEach(fileName -> {
				final ConfigFile configFile = configFiles.get(fileName, version);
				if (configFile != null) {
					builderConfigFiles.add(configFile);
				}else {
					// Missing files are not counted for optional config tables of an embedded
					// local database that differs from the main data source, nor for obsolete
					// files in revisions whose id starts with "DatabaseInitializationTool".
					if (localDataSource.isEmbedded() && localDataSource != dataSource && FewsSqlUtils.isOptionalConfigTable(this.tableName))
						return;
					if (revisionId != null && revisionId.startsWith("DatabaseInitializationTool") && CMConfigFilesTable.isObsoleteConfigFile(tableName, fileName))
						return;
					// getAndIncrement returns 0 to 5 for the first six missing files, so those are
					// logged one by one; later ones are only counted for the summary below.
					if (missingCount.getAndIncrement() > 5) return;
					log.error("Invalid config revision %s: version %s for %s is not available in %s",
							revisionId, version, fileName, this.tableName);
				}
			});
		});
		if (missingCount.get() > 5 ) {
			log.error("Invalid config revision %s: %d files are not available in %s",
					revisionId, missingCount.get(), this.tableName);
		}
		final ConfigFile[] configFiles1 = builderConfigFiles.build();
		validateSynchLevels(configFiles1, revisionId);
		// Stored after validation, so an exception there leaves the previous cache in place.
		this.lastDefaults = new Box<>(revision, configFiles1);
		return configFiles1;
	}

	private void validateSynchLevels(final ConfigFile[] defaults, final String configRevisionSetId) throws Exception {
		// Checks only the latest revision and only on a non-embedded local database; logs at most
		// five files whose synch level is not 11 and then stops.
		if (!TextUtils.equals(configRevisionSetId, configRevisionSetsTable.getLatestRevisionId())) return;
		if (localDataSource.isEmbedded()) return;
		int numberOfProblems = 0;
		for (ConfigFile configFile : defaults) {
			if (configFile.getSynchLevel() != 11) {
				log.info("Config manager should set synch level 11 instead %d for config file that is part of latest config revision%n%s",
						configFile.getSynchLevel(), configFile.getUrl());
				if (++numberOfProblems >= 5) return;
			}
		}
	}

	@Override
	public void addAll(final ConfigFile[] files, final Map<CompoundKey<String, String>, List<String>> modifiedTables)
			throws Exception {
		// An empty array touches neither the database nor modifiedTables.
		if (files.length == 0) return;
		final String creationUserId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
		dataSource.execute(sqlInsertRows, statement -> {
			for (final ConfigFile file : files) {
				setParameters(statement, file, creationUserId);
				FewsSqlUtils.addInsertBatch(statement, file.getModifiedTime());
				// Records each file name under its (table name, version) key in the caller's map;
				// this happens before executeBatch, so entries are already added if the batch
				// fails.
				modifiedTables
						.computeIfAbsent(new CompoundKey<>(tableName, file.getVersion()), revision -> new ArrayList<>())
						.add(file.getName());
			}
			// All rows go in one batch with a single commit after it.
			statement.executeBatch();
			FewsSqlUtils.commit(statement);
		});
	}

	private void setParameters(final ExtendedPreparedStatement statement, final ConfigFile file,
							   final String creationUserId) throws Exception {
		statement.setString(idColumnName, getId(file));
		statement.setString("version", file.getVersion());
		// The revision comment goes into the name column, or "none" when absent; readRow reads
		// that column back as the revision id.
		statement.setString("name", file.getRevisionComment() == null ? "none" : file.getRevisionComment());
		statement.setString("description", file.getOriginalFileName());
		statement.setString("creationUserId", creationUserId);
		statement.setInt("synchLevel", file.getSynchLevel());
		statement.setTimestamp("expiryTime", NON_DELETED_EXPIRY_TIME);
		// Binary content is read fully into memory before binding; text types store getText in the
		// lob column.
		if (file.getType().isBinary()) {
			try (final ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream()) {
				file.consumeRaw(fileIn -> fileIn.transferTo(out));
				statement.setBlob(lobColumnName, out.toByteArray());
			}
		} else {
			statement.setString(lobColumnName, file.getText());
		}
	}

	@Override
	public Reader getText(final ConfigFile configFile) throws Exception {
		// Uses localDataSource, so a table made with toRemoteTable reads through the main data
		// source.
		return localDataSource.getClobReader(sqlFindRow, statement -> {
			statement.setString(idColumnName, getId(configFile));
			statement.setString("version", configFile.getVersion());
		});
	}

    @Override
    public FastBufferedInputStream createInputStream(ConfigFile configFile) throws Exception{
		// A handle of -1 means not looked up yet; updateBlobHandle looks it up once and stores it
		// on the ConfigFile for later reads.
		if (localDataSource.isBlobHandleSupported() && !purgeRecordsRunning) {
			if (configFile.getBlobHandle() == -1L) updateBlobHandle(configFile);
			return localDataSource.getBlobInputStream(configFile.getBlobHandle());
		}
        return localDataSource.getBlobInputStream(sqlFindRow, statement -> {
            statement.setString(idColumnName, getId(configFile));
            statement.setString("version", configFile.getVersion());
        });
    }

	@Override
    public void allocateConnectionToCurrentThread() throws Exception {
        // Reserves one connection for this thread until deallocateConnectionFromCurrentThread;
        // must not run on the event dispatch thread.
        assert !ThreadUtils.isEventDispatchThread();
        localDataSource.allocateConnectionsToCurrentThread(1, true,"download config file");
        connectionAllocatedThreadLocal.set(Boolean.TRUE);
    }

    @Override
    public void deallocateConnectionFromCurrentThread(){
        localDataSource.deallocateConnectionsFromCurrentThread();
		connectionAllocatedThreadLocal.remove();
    }

    @Override
	public <E extends Throwable> void consume(ConfigFile configFile, nl.ixvodex.util.function.Consumer<FastBufferedInputStream, E> consumer)
			throws E, Exception {
		// Handle path: a null stream means the row is gone and raises an IOException before the
		// consumer runs.
		if (localDataSource.isBlobHandleSupported() && !purgeRecordsRunning) {
			if (configFile.getBlobHandle() == -1L) updateBlobHandle(configFile);
			try (final FastBufferedInputStream in = localDataSource.getBlobInputStream(configFile.getBlobHandle())) {
				ExceptionUtils.ioExceptionWhen(in == null,"File %s no longer available in the database", this);
				in.setVirtualFileName(configFile);
				consumer.accept(in);
			}
			return;
		}
		// Allocates a connection only when this thread has none reserved and is not the event
		// dispatch thread, and releases it in the finally block below.
		final boolean arleadyAllocated = ThreadUtils.isEventDispatchThread() || ObjectUtils.boxedBooleanEquals(connectionAllocatedThreadLocal.get(), Boolean.TRUE);
		if (!arleadyAllocated)
			localDataSource.allocateConnectionsToCurrentThread(1, true, String.format("download config file %s", configFile.getName()));
		final boolean fileDatafound;
		try {
			fileDatafound = localDataSource.parseBlob(sqlFindRow, statement -> {
				statement.setString(idColumnName, getId(configFile));
				statement.setString("version", configFile.getVersion());
			}, in -> {
				// parseBlob passes null when no row matches; returning false leads to the
				// IOException after the connection is released.
				if (in == null) return false;
				in.setVirtualFileName(configFile.getOriginalFileName());
				consumer.accept(in);
				return true;
			});
		}finally {
			if (!arleadyAllocated)
				localDataSource.deallocateConnectionsFromCurrentThread();
		}
		ExceptionUtils.ioExceptionWhen(!fileDatafound, "File %s no longer available in the database", this);
	}

	private void updateBlobHandle(ConfigFile configFile) throws Exception {
		localDataSource.executeQuery(sqlFindRow, statement -> {
			statement.setString(idColumnName, getId(configFile));
			statement.setString("version", configFile.getVersion());
		}, rsSubLevel -> {
			// A missing row marks the ConfigFile deleted and throws, so no handle is stored.
			if (!rsSubLevel.next()) {
				configFile.markDeleted();
				throw new NoSuchFileException(String.format("Can not find %s", configFile));
			}
			configFile.setBlobHandle(rsSubLevel.getBlobHandle(lobColumnName));
		});
	}

	@Override
	public boolean exists() {
		return tableExists;
	}

	@Override
	public String getUrl() {
		// The data source's text form followed by "/" and the table name.
		return dataSource + "/" + tableName;
	}

	@Override
	@Nullable
	public File getDir() {
		// Database storage has no directory.
		return null;
	}

	@Override
	public boolean isDatabase() {
		return true;
	}

	@Override
	public ConfigType getConfigType() {
		return configType;
	}

	@Override
	public String getName() {
		return tableName;
	}

	@Override
	public String toString() {
		return tableName;
	}

    @Override
    public void setPurgeRecordsRunning(boolean purgeRecordsRunning){
		this.purgeRecordsRunning = purgeRecordsRunning;
    }

	@Override
	public long getMemorySize() {
		// Counts this object and one Box for lastDefaults, and only the first time this object is
		// met during a count.
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		return clasz.getShallowMemorySize() + Box.clasz.getShallowMemorySize();
	}

	private static String getId(final ConfigFile file) {
		// Duplicate-name types are keyed by their original file name and others by their name,
		// matching the id column that readRow reads.
		return file.getType().isAllowDuplicateNames() ? file.getOriginalFileName() : file.getName();
	}
}

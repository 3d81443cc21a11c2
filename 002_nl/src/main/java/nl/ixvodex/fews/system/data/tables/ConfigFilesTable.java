/*
 * Keeps versioned configuration files of one ConfigType in a database table, with one row per id
 * and version and the content in a large-object column. getAll turns the id, version and metadata
 * columns into ConfigFile objects. It reuses objects the caller's ConfigFiles already holds and
 * drops rows with excluded ids. getDefaults picks out the files that a named revision set lists
 * for this table. Content is read either through a blob handle cached on the ConfigFile or by
 * selecting the row again, depending on handle support and on the purge flag. getAll and
 * getDefaults each return their previous result while the table modification time or the revision
 * map object is unchanged.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.NoSuchFileException;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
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
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;

import org.apache.log4j.Logger;

import static nl.ixvodex.fews.common.sql.FewsSqlUtils.addInsertBatch;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.commit;
import static nl.ixvodex.fews.system.data.config.system.ConfigType.REGION;
import static nl.ixvodex.fews.system.data.config.system.ConfigType.REPORT_TEMPLATE;
import static nl.ixvodex.fews.system.data.config.system.ConfigType.WORKFLOW;
import static nl.ixvodex.util.StringArrayUtils.contains;
import static nl.ixvodex.util.TextUtils.endsWithIgnoreCase;
import static nl.ixvodex.util.TextUtils.leftUtf;

public final class ConfigFilesTable implements ConfigFilesStorage {
    private static final Logger log = Logger.getLogger(ConfigFilesTable.class);

    /**
     * Far-future expiry timestamp that setParameters writes into every inserted row.
     */
    private static final long NON_DELETED_EXPIRY_TIME = DateUtils.getTime(2100, 1, 1);

    private final ConfigType configType;

    private final String tableName;
    private final String idColumnName;
    private final String lobColumnName;

    /**
     * Built once in the constructor from the table and column names, so every query and insert
     * uses this table's own names.
     */
    private final String sqlWholeTable;
    private final String sqlFindRow;
    private final String sqlInsertRows;

    private final ExtendedDataSource dataSource;
    private final ObsoleteDefaultConfigFilesTable obsoleteDefaultConfigFilesTable;
    private final ConfigRevisionSetsTable configRevisionSetsTable;

    /**
     * getAll resets this to true on each call, and onError sets it to false when any row fails to
     * read.
     */
    private boolean dataValid = true;
    private final ConfigFileCache configFileCache;
    // while purging records, blob handles are not used to read the table
    private boolean purgeRecordsRunning = false;

    /**
     * Table modification time seen by the last completed getAll; starting at 1900 makes the first
     * call normally read the table.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Revision map and resulting array from the last getDefaults; the map is compared by identity,
     * so any new map object from configRevisionSetsTable forces a rebuild.
     */
    private Box<Map<CompoundKey<String, String>, TreeSet<String>>, ConfigFile[]> lastDefaults = null;

    /**
     * Ids that readRow drops for REGION tables; isObsoleteConfigFile checks the same five names.
     */
    private static final String[] NO_LONGER_SUPPORTED_REGION_CONFIG_FILES = {"IdMapDescriptors",
            "UnitConversionsDescriptors", "FlagConversionsDescriptors", "CorrelationEventSetsDescriptors",
            "TravelTimesDescriptors"};

    public boolean isDataValid() {
        return dataValid;
    }

    public ConfigFileCache getConfigFileCache() {
        return configFileCache;
    }

    ConfigFilesTable(ExtendedDataSource dataSource,
                     String tableName, String idColumnName, String lobColumnName,
                     ConfigType configType, ConfigRevisionSetsTable configRevisionSetsTable, ConfigFileCache configFileCache) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        this.configType = configType;
        this.tableName = tableName;
        this.idColumnName = idColumnName;
        this.lobColumnName = lobColumnName;

        // The content column is left out, so listing the table loads only ids, versions and
        // metadata.
        this.sqlWholeTable = "SELECT " + idColumnName + ", version, name, description, creationTime, synchLevel" + " FROM " + tableName;
        // Selects the content of exactly one row by id and version; getText, createInputStream,
        // consume and updateBlobHandle all bind these two parameters.
        this.sqlFindRow = "SELECT " + lobColumnName + " FROM " + tableName + " WHERE " + idColumnName + "=? AND version=?";
        this.sqlInsertRows = "INSERT INTO " + tableName +
                '(' + idColumnName + ", " + lobColumnName + " , name, description, creationUserId, synchLevel, version[, expiryTime])";
        this.configFileCache = configFileCache;
        this.configRevisionSetsTable = configRevisionSetsTable;
        // When the legacy table named "Default" plus this table's name exists locally, getDefaults
        // hands every request to it and ignores revision sets.
        obsoleteDefaultConfigFilesTable = dataSource.getLocal().tableExists("Default" + tableName) ?
                new ObsoleteDefaultConfigFilesTable(dataSource, "Default" + tableName, idColumnName) : null;
    }

    void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, tableName, idColumnName, "version");
        FewsSqlUtils.checkIndex(dataSource, tableName, true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, tableName, false, "localModificationTime");

    }

    public ConfigFile[] getAll(final ConfigFile[] files, final ConfigFiles configFiles) throws Exception {
        if (log.isDebugEnabled()) log.debug("Search for config files in table " + tableName);
        dataValid = true;
        long tableModificationTime = dataSource.getLocal().getTableModificationTime(tableName);
        // When the table is unchanged, the caller's array comes back as is, so callers must pass
        // the previous result. modificationTime is only updated after a successful parse, so a
        // failed read is retried on the next call.
        if (modificationTime == tableModificationTime) return files;
        // Rows for which readRow returns null are removed by the nonNull filter; exceptions from a
        // row go to onError.
        ConfigFile[] parsedFiles = dataSource.getLocal().parse(sqlWholeTable, (ExtendedResultSet set) ->
                set.toArray(ConfigFile.clasz,
                        (e) -> onError(set, e),
                        () -> readRow(set, configFiles),
                        Objects::nonNull)
        );
        modificationTime = tableModificationTime;
        return parsedFiles;
    }

    /**
     * Records the failure in dataValid before handing the exception to the result set, which may
     * rethrow it.
     */
    private void onError(final ExtendedResultSet set, final Exception e) throws SQLRecoverableException {
        dataValid = false;
        set.error(e);
    }

    private ConfigFile readRow(final ExtendedResultSet set, final ConfigFiles files) throws Exception {
        String id = TextUtils.intern(set.getString(idColumnName));
        if (id == null) throw new DataStoreException("SQL script is corrupt, id is required");
        // Skip MC config files
        if (configType == WORKFLOW && (id.startsWith("MC:") || id.startsWith("MC_"))) {
            if (log.isDebugEnabled()) log.debug("Skip MC config file " + id);
            return null;
        }
        if (configType == REGION && contains(NO_LONGER_SUPPORTED_REGION_CONFIG_FILES, id)) {
            if (log.isDebugEnabled()) log.debug("Skip no longer supported region config file " + id);
            return null;
        }
        String version = TextUtils.intern(set.getString("version"));
        if (version == null) throw new DataStoreException("SQL script is corrupt, version is required");
        // Reusing the caller's object for an already known id and version keeps object identity
        // across refreshes; only synchLevel is updated on it.
        ConfigFile file = files == null ? null : files.get(id, version);
        // All four metadata columns are marked used before the early return for a reused file,
        // even though that path reads only synchLevel.
        set.markColumnUsed("creationTime");
        set.markColumnUsed("name");
        set.markColumnUsed("description");
        set.markColumnUsed("synchLevel");
        int synchLevel = set.getInt("synchLevel");
        if (set.wasNull()) throw new DataStoreException("SQL script is corrupt, synchLevel is required");
        if (file != null) {
            if (file.getSynchLevel() != synchLevel) file.setSynchLevel(synchLevel);
            return file;
        }
        long timeStampAsMillis = set.getTimeStampAsMillis("creationTime");
        // Long.MIN_VALUE is the value this check treats as a missing creationTime.
        if (timeStampAsMillis == Long.MIN_VALUE) throw new DataStoreException("SQL script is corrupt, creationTime is required");
        String revisionComment = TextUtils.intern(set.getString("name"));
        if (revisionComment == null) throw new DataStoreException("SQL script is corrupt, name (=revisionComment) is required");
        String description = set.getString("description");
        if (description == null) throw new DataStoreException("SQL script is corrupt, description (=originalFileName) is required");
        ConfigFile newFile = newConfigFile(id, version, timeStampAsMillis, revisionComment, description, synchLevel);
        if (configType.isBinary() && dataSource.getLocal().isBlobHandleSupported()) {
        }
        return newFile;
    }

    /**
     * Splits the id into name and extension and matches that name against the last path segment of
     * description to recover the source directory and any suffix. For example, with no required
     * extension, id "Foo.xml" and description "dir/sub/Foo_old.xml" give nameExtension "Foo",
     * extension "xml", sourcePath "dir/sub" and descriptionSuffix "_old".
     */
    private ConfigFile newConfigFile(String id, String version, long creationTime,
                                     String revisionComment, String description, int synchLevel) {
        int lastSeparator = description.lastIndexOf('/');
        // A backslash is only looked for when the description has no forward slash at all.
        if (lastSeparator == -1) lastSeparator = description.lastIndexOf('\\');
        int nameStart = lastSeparator == -1 ? 0 : lastSeparator + 1;
        String requiredFileExtension = configType.getRequiredFileExtension();
        boolean hasExtension;
        int nameEnd;
        String nameExtension, extension;
        // With a required extension of "xml", id "Flow.xml" gives nameEnd 8-3-1=4 and
        // nameExtension "Flow". The extension stays empty here and is taken from the description
        // later if that has a dot; an id without ".xml" is used whole as the name.
        if (requiredFileExtension != null) {
            hasExtension = endsWithIgnoreCase(id, '.' + requiredFileExtension);
            nameEnd = hasExtension ? id.length() - requiredFileExtension.length() - 1 : id.length();
            nameExtension = hasExtension ? id.substring(0, nameEnd) : id;
            extension = "";
        } else {
            int dotIndex = id.lastIndexOf('.');
            hasExtension = dotIndex != -1;
            nameExtension = hasExtension ? id.substring(0, dotIndex) : id;
            extension = hasExtension ? id.substring(dotIndex + 1) : "";
            nameEnd = hasExtension ? dotIndex : id.length();
        }
        String sourcePath, descriptionSuffix;
        // Case-insensitive comparison of the first nameEnd characters of id with the file name
        // part of description.
        if (description.regionMatches(true, nameStart, id, 0, nameEnd)) {
            sourcePath = lastSeparator == -1 ? null : TextUtils.intern(description.substring(0, lastSeparator));
            // nameEnd now indexes into description: in the Foo example, 3 + 8 = 11, the start of
            // "_old".
            nameEnd += nameStart;

            int dotIndex = description.lastIndexOf('.');
            // The description's extension is only used when the id supplied none.
            if (dotIndex != -1 && extension.isEmpty()) extension = description.substring(dotIndex + 1);
            dotIndex = dotIndex == -1 ? description.length() : dotIndex;
            // When the name runs straight up to the dot there is no suffix, and null is stored
            // rather than an empty string.
            descriptionSuffix = nameEnd == dotIndex ? null : TextUtils.intern(description.substring(nameEnd, dotIndex));
        } else {
            // Old config import
            if (log.isDebugEnabled())
                log.debug("Description does not contain the original file name, very old config import name:" + id + ", description:" + description);
            // Without a match there is no path or suffix, and the extension falls back to the
            // required one, or "html" for report templates.
            sourcePath = descriptionSuffix = null;
            if (extension.isEmpty() && configType.getRequiredFileExtension() != null) extension = configType.getRequiredFileExtension();
            if (extension.isEmpty() && configType == REPORT_TEMPLATE) extension = "html"; // Default extension for old report templates
        }
        return new ConfigFile(this, sourcePath, nameExtension, extension, hasExtension, version,
                creationTime, descriptionSuffix, revisionComment, synchLevel);
    }

    public ConfigFile[] getDefaults(String revisionSetName, ConfigFiles files) throws Exception {
        if (obsoleteDefaultConfigFilesTable != null) return obsoleteDefaultConfigFilesTable.getAll(files);
        Box<Map<CompoundKey<String, String>, TreeSet<String>>, ConfigFile[]> lastDefaults = this.lastDefaults;
        Map<CompoundKey<String, String>, TreeSet<String>> revisionMap = configRevisionSetsTable.getRevision(revisionSetName);
        // Returns the cached array only when the revision set table hands back the very same map
        // instance.
        if (lastDefaults != null && lastDefaults.getObject0() == revisionMap) return lastDefaults.getObject1();
        final ArrayList<ConfigFile> list = new ArrayList<>();
        AtomicInteger counter = new AtomicInteger();
        revisionMap.forEach((key, set) -> {
            String keyTable = key.getKey0();
            // Keys pair a table name, compared without case, with a version; entries for other
            // tables or with an empty version contribute nothing.
            if (!keyTable.equalsIgnoreCase(this.tableName)) return;
            String keyVersion = key.getKey1();
            if (keyVersion == null || keyVersion.isEmpty()) return;
            set.forEach(fileName -> {
                // Only files already present in files can be returned; nothing is loaded here.
                ConfigFile file = files.get(fileName, keyVersion);
                if (file != null) {
                    list.add(file);
                } else if (dataSource.getLocal().isEmbedded() && dataSource.getLocal() != dataSource && FewsSqlUtils.isOptionalConfigTable(tableName)) {
                    //embedded local database may lack files of optional config tables
                } else if (revisionSetName.startsWith("DatabaseInitializationTool") && isObsoleteConfigFile(keyTable, fileName)) {
                    //Known obsolete file
                } else if (counter.getAndIncrement() > 5) {//stop repeated logging of same error
                } else {
                    log.error("Invalid config revision " + revisionSetName + ": version " + keyVersion + " for " + fileName + " is not available in " + tableName);
                }
            });
        });
        // With six or more counted misses, one summary line with the total is logged as well.
        if (counter.get() > 5)
            log.error("Invalid config revision " + revisionSetName + ": " + counter.get() + " files are not available in " + tableName);

        ConfigFile[] result = ConfigFile.clasz.newArrayFrom(list);
        // The result is cached even when some files were missing, so those errors are not logged
        // again until the map instance changes.
        this.lastDefaults = new Box<>(revisionMap, result);
        return result;
    }

    /**
     * Unlike the table check in getDefaults, groupName must match "RegionConfigFiles" exactly,
     * case included.
     */
    public static boolean isObsoleteConfigFile(String groupName, String fileName) {
        return fileName != null &&
                "RegionConfigFiles".equals(groupName)
                && ("CorrelationEventSetsDescriptors".equals(fileName)
                || "FlagConversionsDescriptors".equals(fileName)
                || "IdMapDescriptors".equals(fileName)
                || "TravelTimesDescriptors".equals(fileName)
                || "UnitConversionsDescriptors".equals(fileName)
        );
    }

    /**
     * All files go into one batch with a single commit; the user display name is cut to 30
     * characters by leftUtf before being stored as creationUserId.
     */
    public void addAll(final ConfigFile[] files) throws Exception {
        final String userName = leftUtf(SystemUtils.getUserDisplayName(), 30);
        dataSource.execute(sqlInsertRows, statement -> {
            for (ConfigFile file : files) {
                setParameters(statement, file, userName);
                // Each row is added to the batch together with the file's modified time.
                addInsertBatch(statement, file.getModifiedTime());
            }
            statement.executeBatch();
            commit(statement);
        });
    }

    /**
     * Parameters are bound by column name. A null revision comment is stored as "none" because
     * readRow rejects a null name column.
     */
    private void setParameters(final ExtendedPreparedStatement statement, final ConfigFile file, final String userName) throws Exception {
        statement.setString(idColumnName, file.getName());
        statement.setString("version", file.getVersion());
        statement.setString("name", file.getRevisionComment() == null ? "none" : file.getRevisionComment());
        statement.setString("description", file.getOriginalFileName());
        statement.setString("creationUserId", userName);
        statement.setInt("synchLevel", file.getSynchLevel());
        statement.setTimestamp("expiryTime", NON_DELETED_EXPIRY_TIME);
        // Binary content is copied in 1 KB steps into memory and bound as one byte array; text
        // content is bound as a string.
        if (file.getType().isBinary()) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                file.consumeRaw((InputStream inputStream) -> {
                    IOUtils.copy(inputStream, stream, new byte[1024]);
                });
                statement.setBlob(lobColumnName, stream.toByteArray());
        } else statement.setString(lobColumnName, file.getText());
    }

    public Reader getText(final ConfigFile file) throws Exception {
        return dataSource.getLocal().getClobReader(sqlFindRow, statement -> {
            statement.setString(idColumnName, file.getName());
            statement.setString("version", file.getVersion());
        });
    }

    public InputStream createInputStream(final ConfigFile file) throws Exception {
        // The handle is looked up lazily, with -1 meaning not yet resolved, then kept on the file
        // for later reads. Without handle support, or during a purge, the row is selected again on
        // every call.
        if (dataSource.getLocal().isBlobHandleSupported() && !purgeRecordsRunning) {
            if (file.getBlobHandle() == -1L) updateBlobHandle(file);
            return dataSource.getLocal().getBlobInputStream(file.getBlobHandle());
        }
        return dataSource.getLocal().getBlobInputStream(sqlFindRow, statement -> {
            statement.setString(idColumnName, file.getName());
            statement.setString("version", file.getVersion());
        });
    }

    public <E extends Throwable> void consume(final ConfigFile file, Consumer<InputStream, E> consumer) throws E, Exception {
        if (dataSource.getLocal().isBlobHandleSupported() && !purgeRecordsRunning) {
            if (file.getBlobHandle() == -1L) updateBlobHandle(file);
            // try-with-resources closes the handle-based stream once the consumer returns or
            // throws; the other branch leaves stream handling to consumeBlob.
            try (BlobInputStream blobInputStream = dataSource.getLocal().getBlobInputStream(file.getBlobHandle())) {
                consumer.accept(blobInputStream);
            }
        } else
            dataSource.getLocal().consumeBlob(sqlFindRow, statement -> {
                statement.setString(idColumnName, file.getName());
                statement.setString("version", file.getVersion());
            }, consumer::accept);
    }

    /**
     * Stores the handle of the row's content column on the file. If the row is gone, the file is
     * marked deleted and NoSuchFileException reaches the caller of createInputStream or consume.
     */
    private void updateBlobHandle(ConfigFile file) throws Exception {
        dataSource.getLocal().executeQuery(sqlFindRow, statement -> {
            statement.setString(idColumnName, file.getName());
            statement.setString("version", file.getVersion());
        }, set -> {
            if (!set.next()) {
                file.markDeleted();
                throw new NoSuchFileException("Can not find " + file);
            }
            file.setBlobHandle(set.getBlobHandle(lobColumnName));
        });
    }

    /**
     * The table gives no size, so -1 is returned for every file.
     */
    public long getSize(final ConfigFile file) {
        return -1;
    }

    public boolean exists() {
        return true;
    }

    /**
     * Made of the data source's string form and the table name.
     */
    public String getUrl() {
        return dataSource + "/" + tableName;
    }

    /**
     * No directory backs a table, so there is none to return.
     */
    public File getDir() {
        return null;
    }

    public boolean isDatabase() {
        return true;
    }

    public ConfigType getConfigType() {
        return configType;
    }

    public String getName() {
        return tableName;
    }

    public String toString() {
        return tableName;
    }

    /**
     * While true, createInputStream and consume use row queries instead of cached blob handles.
     */
    @Override
    public void setPurgeRecordsRunning(boolean purgeRecordsRunning) {
        this.purgeRecordsRunning = purgeRecordsRunning;
    }

}

/*
 * Reads and writes configuration files kept as rows of one database table, one row per id and
 * version, with the file content in a text or binary large-object column. getAll loads the row
 * metadata into ConfigFile objects, which call back into getText, createInputStream or consume to
 * fetch content by id and version only when it is needed. getDefaults picks the files that belong
 * to a named config revision from the files already loaded. addAll writes new files in one batch
 * and records each under the revision map key made of table name and version. Several results are
 * cached per instance: the table modification time of the last load, the last revision's defaults
 * and each file's blob handle.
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

public final class ConfigFilesTable implements ConfigFilesStorage {
    private static final Logger log = LogManager.getLogger();
    /**
     * Expiry time written into every inserted row, placing its expiry in the year 2100.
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
    private final ObsoleteDefaultConfigFilesTable obsoleteDefaultConfigFilesTable;
    private final ConfigRevisionSetsTable configRevisionSetsTable;
    /**
     * Set false by onError while a row of getAll fails, and reset to true at the start of each
     * getAll.
     */
    private boolean dataValid = true;
    private final ConfigFileCache configFileCache;
    /**
     * While true, content reads skip blob handles and query the row by id and version instead.
     */
    private boolean purgeRecordsRunning = false;

    /**
     * Table modification time seen at the last full load; the 1900 start value makes the first
     * getAll read the table unless the table reports that same time.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Revision map instance paired with the files getDefaults built for it, reused while
     * getRevision returns that same map object.
     */
    private Box<Map<CompoundKey<String, String>, TreeSet<String>>, ConfigFile[]> lastDefaults = null;

    @Override
    public boolean isDataValid() {
        return dataValid;
    }

    @Override
    public ConfigFileCache getConfigFileCache() {
        return configFileCache;
    }

    ConfigFilesTable(ExtendedDataSource dataSource, String tableName, String idColumnName, String lobColumnName, ConfigType configType,
                     ConfigRevisionSetsTable configRevisionSetsTable, ConfigFileCache configFileCache) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        // Metadata and content are read through the local source, while inserts, key checks and
        // connection allocation go through dataSource.
        this.localDataSource = dataSource.getLocal();
        this.configType = configType;
        this.tableName = tableName;
        this.idColumnName = idColumnName;
        this.lobColumnName = lobColumnName;
        this.sqlWholeTable = "SELECT " + idColumnName + ", version, name, description, creationTime, synchLevel FROM " + tableName;
        this.sqlFindRow = "SELECT " + lobColumnName + " FROM " + tableName + " WHERE " + idColumnName + "=? AND version=?";
        this.sqlInsertRows = "INSERT INTO " + tableName + "(" + idColumnName + ", " + lobColumnName
                + " , name, description, creationUserId, synchLevel, version[, expiryTime])";
        this.configFileCache = configFileCache;
        this.configRevisionSetsTable = configRevisionSetsTable;
        // When the local database still has a "Default" table, getDefaults delegates to it instead
        // of using revision sets.
        obsoleteDefaultConfigFilesTable = localDataSource.tableExists("Default" + tableName)
                ? new ObsoleteDefaultConfigFilesTable(dataSource, "Default" + tableName, idColumnName) : null;
    }

    /**
     * Copy used by toRemoteTable: it reads through dataSource for both sources and has no obsolete
     * defaults table. The caches and flags are not copied, so they start from their initial
     * values.
     */
    private ConfigFilesTable(final ConfigFilesTable table) {
        configType = table.configType;
        tableName = table.tableName;
        idColumnName = table.idColumnName;
        lobColumnName = table.lobColumnName;
        sqlWholeTable = table.sqlWholeTable;
        sqlFindRow = table.sqlFindRow;
        sqlInsertRows = table.sqlInsertRows;
        dataSource = table.dataSource;
        localDataSource = table.dataSource;
        configRevisionSetsTable = table.configRevisionSetsTable;
        configFileCache = table.configFileCache;
        obsoleteDefaultConfigFilesTable = null;
    }

    public ConfigFilesTable toRemoteTable() throws Exception {
        return new ConfigFilesTable(this);
    }

    void checkKeysAndIndices() throws SQLException {
        // Verifies the primary key on the id column plus version, and the indices on globalRowId
        // and localModificationTime.
        FewsSqlUtils.checkPrimaryKey(dataSource, tableName, idColumnName, "version");
        FewsSqlUtils.checkIndex(dataSource, tableName, true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, tableName, false, "localModificationTime");
    }

    // -------------------------------------------------------------------------
    // ConfigFilesStorage implementation
    // -------------------------------------------------------------------------

    @Override
    public ConfigFile[] getAll(ConfigFile[] existingFiles, ConfigFiles configFiles) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Search for config files in table " + tableName);
        }
        dataValid = true;
        // Returns the caller's array unchanged when the table was not modified since the last
        // load, so an unchanged table costs no full query.
        final long tableModificationTime = localDataSource.getTableModificationTime(tableName);
        if (modificationTime == tableModificationTime) {
            return existingFiles;
        }
        // Rows for which readRow returns null are dropped by the nonNull filter. Checked
        // exceptions from readRow are rethrown unchecked because the supplier may not declare
        // them.
        ConfigFile[] files = localDataSource.parse(sqlWholeTable, set -> set.toArray(ConfigFile.clasz,
                e -> onError(set, e), () -> {
                    try {
                        return readRow(set, configFiles);
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }, Objects::nonNull));
        // Updated only after the parse finishes, so a load that throws is tried again on the next
        // call.
        modificationTime = tableModificationTime;
        return files;
    }

    private void onError(ExtendedResultSet set, Exception e) throws SQLRecoverableException {
        dataValid = false;
        set.error(e);
    }

    /**
     * Builds one ConfigFile from the current row, or returns null for skipped ids. It throws
     * DataStoreException when a required column is null.
     */
    private ConfigFile readRow(ExtendedResultSet set, ConfigFiles files) throws Exception {
        String id = TextUtils.intern(set.getString(idColumnName));
        if (id == null)
            throw new DataStoreException("SQL script is corrupt, id is required");

        // Skip MC config file
        if (configType == ConfigType.WORKFLOW && (id.startsWith("MC:") || id.startsWith("MC_"))) {
            if (log.isDebugEnabled()) {
                log.debug("Skip MC config file " + id);
            }
            return null;
        }

        // Skip no longer supported region config files
        if (configType == ConfigType.REGION && StringArrayUtils.contains(NO_LONGER_SUPPORTED_REGION_CONFIG_FILES, id)) {
            if (log.isDebugEnabled()) {
                log.debug("Skip no longer supported region config file " + id);
            }
            return null;
        }

        String version = TextUtils.intern(set.getString("version"));
        if (version == null)
            throw new DataStoreException("SQL script is corrupt, version is required");

        // If the config file already exists with the same version number then it can not have changed.
        // So try to return the existing config file instead, mark the data that is is loaded.
        ConfigFile existing = files == null ? null : files.get(id, version);
        // All selected columns are marked before the early return, so they are marked whether the
        // existing file is reused or a new one is built.
        set.markColumnUsed("creationTime");
        set.markColumnUsed("name");
        set.markColumnUsed("description");
        set.markColumnUsed("synchLevel");
        int synchLevel = set.getInt("synchLevel");
        if (set.wasNull())
            throw new DataStoreException("SQL script is corrupt, synchLevel is required");
        if (existing != null) {
            if (existing.getSynchLevel() != synchLevel) {
                existing.setSynchLevel(synchLevel);
            }
            return existing;
        }

        // Long.MIN_VALUE is the value that stands for a null timestamp here.
        long timeStampAsMillis = set.getTimeStampAsMillis("creationTime");
        if (timeStampAsMillis == Long.MIN_VALUE)
            throw new DataStoreException("SQL script is corrupt, creationTime is required");

        String revisionComment = TextUtils.intern(set.getString("name"));
        if (revisionComment == null)
            throw new DataStoreException("SQL script is corrupt, name (=revisionComment) is required");

        // decode the file1: file.originalFileName="MyDirectory\MyData.txt"
        //      => originalDirectoryName="MyDirectory", fileName="MyData", extension="txt"
        // decode the file2: file.originalFileName="MyData.txt"
        //      => originalDirectoryName=null, fileName="MyData", extension="txt"
        // decode the file3: file.originalFileName="MyData"
        //      => originalDirectoryName=null, fileName="MyData", extension=""

        String description = set.getString("description");
        if (description == null)
            throw new DataStoreException("SQL script is corrupt, description (=originalFileName) is required");

        ConfigFile newFile = newConfigFile(id, version, timeStampAsMillis, revisionComment, description, synchLevel);
        if (configType.isBinary() && localDataSource.isBlobHandleSupported()) {
            // Defer blob reference as to avoid updating associated blob fields unless file is actually used
        }
        return newFile;
    }

    /**
     * Splits the stored original file name in description into directory, extra name part and
     * extension. For name "MyData.txt" and description "MyDirectory\MyData_v2.txt", the name
     * matches at index 12, so the directory is "MyDirectory", the text "_v2" between the name and
     * the last dot becomes fileNamePart, and the extension is "txt".
     */
    private ConfigFile newConfigFile(String name, String version, long creationTime,
                                     String revisionComment, String description, int synchLevel) {
        // Forward slash is tried first, and the backslash only when the description contains no
        // forward slash.
        int slashIdx = description.lastIndexOf('/');
        if (slashIdx == -1) {
            slashIdx = description.lastIndexOf('\\');
        }
        int start = slashIdx == -1 ? 0 : slashIdx + 1;
        String fileNamePart;
        String requiredFileExtension = configType.getRequiredFileExtension();
        boolean extSeparatorFound;
        int nameExtract;
        String nameWithoutExt;
        String extension;
        if (requiredFileExtension != null) {
            // With a required extension the id keeps no extension of its own. For "Foo.xml" with
            // required "xml", nameExtract is 7 - 3 - 1 = 3 and the name becomes "Foo". The
            // extension is taken from the description later.
            extSeparatorFound = TextUtils.endsWithIgnoreCase(name, "." + requiredFileExtension);
            nameExtract = extSeparatorFound ? name.length() - requiredFileExtension.length() - 1 : name.length();
            nameWithoutExt = extSeparatorFound ? name.substring(0, nameExtract) : name;
            extension = "";
        } else {
            int extSeparatorIdx = name.lastIndexOf('.');
            extSeparatorFound = extSeparatorIdx != -1;
            nameWithoutExt = extSeparatorFound ? name.substring(0, extSeparatorIdx) : name;
            extension = extSeparatorFound ? name.substring(extSeparatorIdx + 1) : "";
            nameExtract = extSeparatorFound ? extSeparatorIdx : name.length();
        }
        String descriptionDir, descriptionSuffix;
        // Case-insensitive check that the description contains the id without its extension,
        // starting just after the directory separator.
        if (description.regionMatches(true, start, name, 0, nameExtract)) {
            descriptionDir = slashIdx == -1 ? null : TextUtils.intern(description.substring(0, slashIdx));
            start += nameExtract;
            int end = description.lastIndexOf('.');
            if (end != -1 && extension.isEmpty()) {
                // Fills the extension from the description only when the id supplied none, as in
                // the required-extension case.
                extension = description.substring(end + 1);
            }
            if (end == -1)
                end = description.length();
            // When nothing lies between the matched name and the last dot, such as
            // "MyDirectory\MyData.txt", fileNamePart is null.
            fileNamePart = start == end ? null : TextUtils.intern(description.substring(start, end));
        } else {
            // Backwards compatibility with very old config imports where the original
            // file name was not stored in the description field.
            if (log.isDebugEnabled()) {
                log.debug("Description does not contain the original file name, very old config import name:" +
                        name + ", description:" + description);
            }
            descriptionDir = null;
            fileNamePart = null;
            // Without a usable description, the extension falls back to the required one, and
            // report templates fall back to "html".
            if (extension.isEmpty() && configType.getRequiredFileExtension() != null) {
                extension = configType.getRequiredFileExtension();
            }
            if (extension.isEmpty() && configType == ConfigType.REPORT_TEMPLATE) {
                extension = "html";
            }
        }

        return new ConfigFile(this, descriptionDir, nameWithoutExt, extension, extSeparatorFound, version,
                creationTime, fileNamePart, revisionComment, synchLevel);
    }

    @Override
    public ConfigFile[] getDefaults(String revisionId, ConfigFiles files) throws Exception {
        if (obsoleteDefaultConfigFilesTable != null) {
            return obsoleteDefaultConfigFilesTable.getAll(files);
        }

        // Read once into a local variable, so the check and the return below use the same cached
        // pair.
        Box<Map<CompoundKey<String, String>, TreeSet<String>>, ConfigFile[]> lastDefaults = this.lastDefaults;
        Map<CompoundKey<String, String>, TreeSet<String>> revision = configRevisionSetsTable.getRevision(revisionId);
        // Identity comparison: the cache holds only while the revision table returns the very same
        // map object.
        if (lastDefaults != null && lastDefaults.getObject0() == revision) return lastDefaults.getObject1();

        ArrayList<ConfigFile> found = new ArrayList<>();
        AtomicInteger missingCount = new AtomicInteger();
        // Revision keys pair a table name, compared ignoring case, with a version. Each key maps
        // to the file ids stored with that version, and keys for other tables or with an empty
        // version are ignored.
        revision.forEach((revisionKey, versions) -> {
            String configTableName = revisionKey.getKey0();
            if (!configTableName.equalsIgnoreCase(this.tableName))
                return;
            String version = revisionKey.getKey1();
            if (version == null || version.isEmpty())
                return;
            versions.forEach(fileName -> {
                ConfigFile file = files.get(fileName, version);
                if (file != null) {
                    found.add(file);
                    return;
                }
                // An embedded local database that is not the main source may legitimately lack
                // files of optional config tables, so these are not reported.
                if (localDataSource.isEmbedded() && localDataSource != dataSource && FewsSqlUtils.isOptionalConfigTable(tableName)) {
                    // optional config tables in a local embedded database may miss files of the revision
                    return;
                }
                if (revisionId.startsWith("DatabaseInitializationTool") && isObsoleteConfigFile(configTableName, fileName)) {
                    return; // ignore CorrelationEventSetsDescriptors etc
                }
                // getAndIncrement returns the previous count, so the first six missing files are
                // logged one by one. Once six or more are missing, the summary below reports the
                // total.
                if (missingCount.getAndIncrement() > 5)
                    return; // prevent logging too many times
                log.error("Invalid config revision " + revisionId + ": version " + version + " for " + fileName + " is not available in " + tableName);
            });
        });
        if (missingCount.get() > 5) {
            log.error("Invalid config revision " + revisionId + ": " + missingCount.get() + " files are not available in " + tableName);
        }
        ConfigFile[] result = ConfigFile.clasz.newArrayFrom(found);
        validateSynchLevels(result, revisionId);
        this.lastDefaults = new Box<>(revision, result);
        return result;
    }

    /**
     * For the latest revision on a non-embedded database, checks in the database that every file
     * not already at synch level 11 has level 11 there. It runs one query per such file and logs
     * each mismatch.
     */
    private void validateSynchLevels(ConfigFile[] files, final String revisionId) throws Exception {
        if (!TextUtils.equals(revisionId, configRevisionSetsTable.getLatestRevisionId())) {
            return;
        }
        if (localDataSource.isEmbedded()) {
            return;
        }
        AtomicInteger mismatchCount = new AtomicInteger();
        for (int i = 0; i < files.length; i++) {
            ConfigFile file = files[i];
            // Stops checking after five mismatches have been logged.
            if (mismatchCount.get() >= 5) {
                return; // prevent logging huge numbers of validation errors
            }
            if (file.getSynchLevel() == 11) {
                continue;
            }
            log.info("Checking if " + file.getShortUrl() + " has synchLevel 11 in database.");
            String query = "SELECT synchLevel FROM " + tableName + " WHERE version = ? AND " + idColumnName + " = ?";
            localDataSource.executeQuery(query, connection -> {
                connection.setString(idColumnName, file.getName());
                connection.setString("version", file.getVersion());
            }, set -> {
                if (!set.next()) {
                    // A file in the revision whose row is gone ends the check with
                    // NoSuchFileException.
                    throw new NoSuchFileException("Can not find " + file + " in database");
                }
                int synchLevel = set.getInt("synchLevel");
                if (synchLevel == 11) {
                    return;
                }
                log.info("Config manager should set synch level 11 instead {} for config file that is part of " +
                        "latest config revision\n{}", file.getSynchLevel(), file.getShortUrl());
                mismatchCount.getAndIncrement();
            });
        }
    }

    /**
     * Only the exact table name "RegionConfigFiles" matches. The listed ids are the same as those
     * in NO_LONGER_SUPPORTED_REGION_CONFIG_FILES.
     */
    public static boolean isObsoleteConfigFile(String configTableName, String fileName) {
        return fileName != null && "RegionConfigFiles".equals(configTableName) && (
                "CorrelationEventSetsDescriptors".equals(fileName) ||
                        "FlagConversionsDescriptors".equals(fileName) ||
                        "IdMapDescriptors".equals(fileName) ||
                        "TravelTimesDescriptors".equals(fileName) ||
                        "UnitConversionsDescriptors".equals(fileName));
    }

    @Override
    public void addAll(ConfigFile[] files, Map<CompoundKey<String, String>, List<String>> revisionfiles) throws Exception {
        // User name limited to 30 by TextUtils.leftUtf before it is written to creationUserId.
        final String userName = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
        // All files go in one batch and one commit on the main source. The caller's revision map
        // gains, under (table name, version), the id of each inserted file, creating the list on
        // first use.
        dataSource.execute(sqlInsertRows, (nl.ixvodex.util.function.Consumer<ExtendedPreparedStatement, Exception>) connection -> {
            for (ConfigFile file : files) {
                setParameters(connection, file, userName);
                FewsSqlUtils.addInsertBatch(connection, file.getModifiedTime());
                revisionfiles.computeIfAbsent(new CompoundKey<>(tableName, file.getVersion()), compoundKey -> new ArrayList<>()).add(file.getName());
            }
            connection.executeBatch();
            FewsSqlUtils.commit(connection);
        });
    }

    private void setParameters(ExtendedPreparedStatement connection, ConfigFile file, String userName) throws Exception {
        connection.setString(idColumnName, file.getName());
        connection.setString("version", file.getVersion());
        // A null revision comment is stored as "none", because readRow rejects rows whose name
        // column is null.
        connection.setString("name", file.getRevisionComment() == null ? "none" : file.getRevisionComment());
        connection.setString("description", file.getOriginalFileName());
        connection.setString("creationUserId", userName);
        connection.setInt("synchLevel", file.getSynchLevel());
        // Every inserted row gets the fixed far-future expiry time.
        connection.setTimestamp("expiryTime", NON_DELETED_EXPIRY_TIME);

        if (file.getType().isBinary()) {
            // Binary content is copied wholly into memory in 1024-byte chunks before it is bound
            // as a blob.
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            file.consumeRaw(inputStream -> IOUtils.copy(inputStream, stream, new byte[1024]));
            connection.setBlob(lobColumnName, stream.toByteArray());
        } else {
            connection.setString(lobColumnName, file.getText());
        }
    }

    @Override
    public Reader getText(ConfigFile file) throws Exception {
        // Opens a reader on the text column of the row with the file's id and version.
        return localDataSource.getClobReader(sqlFindRow, connection -> {
            connection.setString(idColumnName, file.getName());
            connection.setString("version", file.getVersion());
        });
    }

    @Override
    public InputStream createInputStream(ConfigFile file) throws Exception {
        // A blob handle of -1 means none is known yet; it is looked up once and kept on the file,
        // so later reads skip the id and version query.
        if (localDataSource.isBlobHandleSupported() && !purgeRecordsRunning) {
            if (file.getBlobHandle() == -1) {
                updateBlobHandle(file);
            }
            return localDataSource.getBlobInputStream(file.getBlobHandle());
        }
        // While records are being purged, or when handles are not supported, the blob is located
        // by id and version on each call.
        return localDataSource.getBlobInputStream(sqlFindRow, connection -> {
            connection.setString(idColumnName, file.getName());
            connection.setString("version", file.getVersion());
        });
    }

    @Override
    public void allocateConnectionToCurrentThread() throws Exception {
        // Binds one connection of the main source to the calling thread;
        // deallocateConnectionFromCurrentThread releases it again.
        dataSource.allocateConnectionsToCurrentThread(1, "download config file");
    }

    @Override
    public void deallocateConnectionFromCurrentThread() {
        dataSource.deallocateConnectionsFromCurrentThread();
    }

    @Override
    public <E extends Throwable> void consume(ConfigFile file,
                                              nl.ixvodex.util.function.Consumer<InputStream, E> consumer) throws E, Exception {
        if (localDataSource.isBlobHandleSupported() && !purgeRecordsRunning) {
            if (file.getBlobHandle() == -1) {
                updateBlobHandle(file);
            }

            // The stream is closed after the consumer returns, even when the consumer throws.
            try (BlobInputStream blobInputStream = localDataSource.getBlobInputStream(file.getBlobHandle())) {
                if (blobInputStream == null) {
                    throw new IOException(String.format("File %s no longer available in the database", this));
                }
                consumer.accept(blobInputStream);
            }
        } else {
            boolean success = localDataSource.parseBlob(sqlFindRow, connection -> {
                connection.setString(idColumnName, file.getName());
                connection.setString("version", file.getVersion());
            }, blob -> {
                // A null blob makes parseBlob report false, which ends in the exception below.
                if (blob == null) return false;
                consumer.accept(blob);
                return true;
            });
            if (!success) {
                throw new Exception(String.format("File %s no longer available in the database", this));
            }
        }
    }

    /**
     * Stores the row's blob handle on the file. A missing row marks the file deleted and then
     * throws NoSuchFileException.
     */
    private void updateBlobHandle(ConfigFile file) throws Exception {
        localDataSource.executeQuery(sqlFindRow, connection -> {
            connection.setString(idColumnName, file.getName());
            connection.setString("version", file.getVersion());
        }, set -> {
            if (!set.next()) {
                file.markDeleted();
                throw new NoSuchFileException("Can not find " + file);
            }
            file.setBlobHandle(set.getBlobHandle(lobColumnName));
        });
    }

    @Override
    public long getSize(ConfigFile file) {
        // Size is not determined here, and -1 is returned for every file.
        return -1;
    }

    @Override
    public boolean exists() {
        return true; // always associated with a real table
    }

    @Override
    public String getUrl() {
        return dataSource + "/" + tableName;
    }

    @Override
    public File getDir() {
        // Content lives in the database, so there is no directory.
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
    public void setPurgeRecordsRunning(boolean purgeRecordsRunning) {
        this.purgeRecordsRunning = purgeRecordsRunning;
    }

    // rethrows a checked exception from a lambda that may not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Region ids that readRow leaves out of loaded results.
     */
    private static final String[] NO_LONGER_SUPPORTED_REGION_CONFIG_FILES = new String[]{
            "IdMapDescriptors",
            "UnitConversionsDescriptors",
            "FlagConversionsDescriptors",
            "CorrelationEventSetsDescriptors",
            "TravelTimesDescriptors"
    };

}

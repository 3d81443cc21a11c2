/*
 * Stores and reads versioned configuration files in one database table, paired with a companion
 * table whose name is "Default" plus this table's name. The constructor builds four SQL strings
 * from the table and column names. getAll scans the table into ConfigFile objects, reusing
 * instances that ConfigFiles already holds. addAll inserts files in batches, and getText and
 * createInputStream fetch one id/version row's content on demand. Methods that open their own
 * connection loop and retry on SQLRecoverableException, while other SQL failures are wrapped in
 * DataStoreException; dataValid and defaultDataValid record whether the last scans of the two
 * tables met unreadable rows.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ResultSetInputStream;
import nl.ixvodex.util.sql.ResultSetReader;

import org.apache.log4j.Logger;

public final class ConfigFilesTable implements ConfigFilesStorage {
    private static final Logger log = Logger.getLogger(ConfigFilesTable.class);

    /**
     * Decides whether stored content is binary, which extension a file must carry, and the
     * report-template fallback in newConfigFile.
     */
    private final ConfigType configType;
    private final String tableName;
    /**
     * Precomputed once so containsTable can match against a set of upper-case names without
     * converting on every call.
     */
    private final String tableNameUpperCase;
    private final String idColumnName;
    private final String lobColumnName;
    private final String sqlWholeTable;
    private final String sqlModifiedAfter;
    private final String sqlFindRow;
    private final String sqlInsertRows;
    private final ExtendedDataSource dataSource;
    private final DefaultConfigFilesTable defaultConfigFilesTable;
    /**
     * Reset to true at the start of each getAll and set false when any row fails to parse, so it
     * describes only the most recent scan.
     */
    private boolean dataValid = true;
    /**
     * Copied from the default table after each getDefaults call.
     */
    private boolean defaultDataValid = true;
    private final ConfigFileCache configFileCache;
    /**
     * While true, createInputStream skips the blob-handle path and reads the row through a normal
     * query instead.
     */
    private boolean purgeRecordsRunning = false;
    /**
     * Shared across all rows so that repeated versions, revision comments, subdirectories and
     * postfixes are passed through TextUtils.intern with one common list.
     */
    private final UniqueList<String> stringInternCache = new UniqueList<>();

    /**
     * True only when both the last getAll on this table and the last getDefaults on the default
     * table read every row without error.
     */
    public boolean isDataValid() {
        return dataValid && defaultDataValid;
    }

    @Override
    public ConfigFileCache getConfigFileCache() {
        return configFileCache;
    }

    /**
     * For example, with idColumnName "id" and lobColumnName "xml", sqlFindRow becomes "SELECT xml
     * FROM <table> WHERE id=? AND version=?"; the default companion table gets the name "Default"
     * + tableName.
     */
    public ConfigFilesTable(ExtendedDataSource dataSource, String tableName, String idColumnName, String lobColumnName, ConfigType configType, ConfigFileCache configFileCache) {
        this.configType = configType;
        this.dataSource = dataSource;
        this.tableName = tableName;
        this.tableNameUpperCase = tableName.toUpperCase();
        this.idColumnName = idColumnName;
        this.lobColumnName = lobColumnName;
        sqlWholeTable = "SELECT " + idColumnName + ", version, name, description, creationTime, synchLevel FROM " + tableName;
        sqlModifiedAfter = "SELECT 1 FROM " + tableName + " WHERE localAvailableTime > ?";
        sqlFindRow = "SELECT " + lobColumnName + " FROM " + tableName + " WHERE " + idColumnName + "=? AND version=?";
        sqlInsertRows = "INSERT INTO " + tableName + '(' + idColumnName + ", " + lobColumnName + " , name, description," +
                " creationTime, creationUserId, synchLevel, localAvailableTime, version) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        this.configFileCache = configFileCache;
        defaultConfigFilesTable = new DefaultConfigFilesTable("Default" + tableName, idColumnName);
    }


    /**
     * The primary key is the pair (id, version), so one id can appear once per version; the
     * localAvailableTime index serves the sqlModifiedAfter query.
     */
    public void checkPrimaryKeyAndIndices() throws SQLException {
        TableUtils.checkPrimaryKey(dataSource, tableName, (new String[]{idColumnName, "version"}));
        TableUtils.checkIndex(dataSource, tableName, "localAvailableTime", false);
        TableUtils.checkIndex(dataSource, tableName, "synchLevel", false);
    }

    /**
     * The set must hold upper-case names; returns true when either this table or its default
     * companion is present.
     */
    public boolean containsTable(Set<String> upperCaseTableNames) {
        return upperCaseTableNames.contains(tableNameUpperCase) || upperCaseTableNames.contains(defaultConfigFilesTable.getTableNameUpperCase());
    }

    /**
     * The default table is asked first and short-circuits the check; on this table only the
     * existence of one newer row matters, so at most one row is fetched. A recoverable exception
     * passes through unchanged, while any other SQLException is wrapped.
     */
    public boolean isModifiedAfter(long time, ExtendedConnection connection) throws DataStoreException, SQLRecoverableException {
        if (defaultConfigFilesTable.isModifiedAfter(time, connection)) return true;
        try {
            try (ExtendedPreparedStatement statement = connection.prepareStatement(sqlModifiedAfter)) {
                statement.setTimestamp("localAvailableTime", time);
                statement.setMaxRows(1);
                try (ExtendedResultSet resultSet = statement.executeQuery()) {
                    return resultSet.next();
                }
            }
        } catch (SQLRecoverableException e) {
            throw e;
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * A row that fails with anything but SQLRecoverableException is reported to resultSet.error,
     * marks dataValid false and is skipped, so one bad row drops only that file; a recoverable
     * exception aborts the whole scan.
     */
    @Override
    public ConfigFile[] getAll(ExtendedConnection connection, ConfigFile[] previousResult, ConfigFiles configFiles) throws DataStoreException, SQLRecoverableException {
        Arguments.require.notNull(connection);
        if (log.isDebugEnabled()) log.debug("Search for config files in table " + tableName);
        dataValid = true;
        List<ConfigFile> res = new ArrayList<>();
        try (ExtendedPreparedStatement statement = connection.prepareStatement(sqlWholeTable);
             ExtendedResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                try {
                    ConfigFile configFile = readRow(resultSet, configFiles);
                    // readRow returns null for rows it deliberately skips, and those are left out
                    // of the result.
                    if (configFile != null)
                        res.add(configFile);
                } catch (SQLRecoverableException rowException) {
                    throw rowException;
                } catch (Exception rowException) {
                    dataValid = false;
                    resultSet.error(rowException);
                }
            }
            return res.toArray(new ConfigFile[res.size()]);
        } catch (SQLRecoverableException e) {
            throw e;
        } catch (SQLException e) {
            throw new DataStoreException("Error during read all config files from table: " + tableName, e);
        }
    }

    /**
     * Reads id and version first and returns the instance ConfigFiles already has for that pair,
     * in which case the other columns are neither read nor validated. Each missing required column
     * throws DataStoreException, which getAll counts as a bad row.
     */
    private ConfigFile readRow(ExtendedResultSet resultSet, ConfigFiles configFiles) throws SQLException, DataStoreException {
        String name = TextUtils.intern(resultSet.getString(idColumnName));
        if (name == null) throw new DataStoreException("SQL script is corrupt, id is required");
        // Only the table named exactly "WorkflowFiles" skips ids starting with "MC:" or "MC_".
        if (TextUtils.equals(tableName, "WorkflowFiles") &&  (name.startsWith("MC:") || name.startsWith("MC_"))) {
            if (log.isDebugEnabled()) {
                log.debug("Skip MC config file " + name);
            }
            return null;
        }
        String version = TextUtils.intern(resultSet.getString("version"), stringInternCache);
        if (version == null) throw new DataStoreException("SQL script is corrupt, version is required");
        ConfigFile res = configFiles.get(name, version);
        if (res != null) return res;
        // Long.MIN_VALUE is treated as a missing timestamp.
        long creationTime = resultSet.getTimeStampAsMillis("creationTime");
        if (creationTime == Long.MIN_VALUE)
            throw new DataStoreException("SQL script is corrupt, creationTime is required");
        String revisionComment = TextUtils.intern(resultSet.getString("name"), stringInternCache);
        if (revisionComment == null)
            throw new DataStoreException("SQL script is corrupt, name (=revisionComment) is required");
        String originalFileName = resultSet.getString("description");
        if (originalFileName == null)
            throw new DataStoreException("SQL script is corrupt, description (=originalFileName) is required");
        // getInt yields 0 for SQL NULL, so wasNull is what tells a missing synchLevel apart from a
        // real 0.
        int synchLevel = resultSet.getInt("synchLevel");
        if (resultSet.wasNull())
            throw new DataStoreException("SQL script is corrupt, synchLevel is required");
        res = newConfigFile(name, version, creationTime, revisionComment, originalFileName, synchLevel);
        if (configType.isBinary() && dataSource.isBlobHandleSupported()) {
            // blob handles are resolved lazily in createInputStream
        }
        return res;
    }

    /**
     * Splits the id into bare name and extension, then uses the stored original file name to
     * recover the subdirectory and any postfix. Example with required extension "xml", name
     * "Foo.xml" and original "sub/Foo_v2.xml": bareName "Foo", the match starts at position 4,
     * subDirectory "sub", extension "xml" and postfix "_v2".
     */
    private ConfigFile newConfigFile(String name, String version, long creationTime, String revisionComment, String originalFileName, int synchLevel) {
        // A forward slash wins; a backslash is looked for only when the name has no forward slash
        // at all.
        int pathSeparatorPos = originalFileName.lastIndexOf('/');
        if (pathSeparatorPos == -1) pathSeparatorPos = originalFileName.lastIndexOf('\\');
        int nameStartPos = pathSeparatorPos == -1 ? 0 : pathSeparatorPos + 1;
        String requiredExtension = configType.getRequiredFileExtension();
        boolean nameIncludesExtension;
        int nameWithoutExtLength;
        String bareName;
        String extension;
        if (requiredExtension != null) {
            // The extension check ignores case, so "Foo.XML" also counts as carrying "xml".
            nameIncludesExtension = TextUtils.endsWithIgnoreCase(name, '.' + requiredExtension);
            // Subtracts the extension plus its dot: "Foo.xml" with "xml" gives 7 - 3 - 1 = 3.
            nameWithoutExtLength = nameIncludesExtension ? name.length() - requiredExtension.length() - 1 : name.length();
            bareName = nameIncludesExtension ? name.substring(0, nameWithoutExtLength) : name;
            extension = "";
        } else {
            // Without a required extension the last dot splits the id, so "a.b.txt" gives bareName
            // "a.b" and extension "txt".
            int nameDotPos = name.lastIndexOf('.');
            nameIncludesExtension = nameDotPos != -1;
            bareName = nameIncludesExtension ? name.substring(0, nameDotPos) : name;
            extension = nameIncludesExtension ? name.substring(nameDotPos + 1) : "";
            nameWithoutExtLength = nameIncludesExtension ? nameDotPos : name.length();
        }
        String subDirectory;
        String fileNamePostFix;
        // Checks, ignoring case, that the original file name right after its directory part starts
        // with the id minus its extension.
        if (originalFileName.regionMatches(true, nameStartPos, name, 0, nameWithoutExtLength)) {
            subDirectory = pathSeparatorPos == -1 ? null : TextUtils.intern(originalFileName.substring(0, pathSeparatorPos), stringInternCache);
            int postFixStartPos = nameStartPos + nameWithoutExtLength;
            int originalFileNameDotPos = originalFileName.lastIndexOf('.');
            // Fills the extension from the original file name only when the id did not supply one,
            // which is always the case when a required extension is set.
            if (originalFileNameDotPos != -1 && extension.isEmpty())
                extension = originalFileName.substring(originalFileNameDotPos + 1);
            // The postfix is the text between the matched name and the last dot, or the end of the
            // string; an empty span gives null.
            int postFixEndPos = originalFileNameDotPos == -1 ? originalFileName.length() : originalFileNameDotPos;
            fileNamePostFix = postFixStartPos == postFixEndPos ? null : TextUtils.intern(originalFileName.substring(postFixStartPos, postFixEndPos), stringInternCache);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Description does not contain the original file name, very old config import name:" + name + ", description:" + originalFileName);
            }
            // When the original name does not match the id, there is no subdirectory or postfix to
            // recover and only the extension gets fallbacks.
            subDirectory = null;
            fileNamePostFix = null;
            if (extension.isEmpty() && configType.getRequiredFileExtension() != null)
                extension = configType.getRequiredFileExtension();

            // Report templates whose extension is still empty after the required-extension
            // fallback get "html".
            if (extension.isEmpty() && configType == ConfigType.REPORT_TEMPLATE)
                extension = "html";
        }
        return new ConfigFile(this, subDirectory, bareName, extension, nameIncludesExtension, version, creationTime, fileNamePostFix, revisionComment, synchLevel);
    }

    /**
     * Reads the default table and records its row validity for isDataValid.
     */
    public ConfigFile[] getDefaults(ConfigFiles configFiles, ExtendedConnection connection) throws DataStoreException, SQLRecoverableException {
        ConfigFile[] retConfigFiles = defaultConfigFilesTable.getAll(configFiles, connection);
        defaultDataValid = defaultConfigFilesTable.isDataValid();
        return retConfigFiles;
    }

    /**
     * Inserts all files in one transaction with a single localAvailableTime, rounded to whole
     * seconds, so isModifiedAfter sees the whole set as arriving at once. After a recoverable
     * exception the whole batch is redone from the first file on a new connection, with no limit
     * on retries.
     */
    public void addAll(ConfigFile[] configFiles) throws DataStoreException {
        // The user name is passed through TextUtils.leftUtf with a limit of 30 before being stored
        // as creationUserId.
        String userName = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
        while (true) {
            try {
                try (ExtendedConnection connection = dataSource.getConnection();
                     ExtendedPreparedStatement insertStatement = connection.prepareStatement(sqlInsertRows)) {
                    long localAvailableTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
                    for (ConfigFile configFile : configFiles) {
                        setParameters(insertStatement, configFile, localAvailableTime, userName);
                        insertStatement.addBatch();
                        // Sends part of the batch early when the statement's buffer fills;
                        // executeBatch after the loop sends the rest before the commit.
                        insertStatement.executeBatchWhenBufferFull();
                    }
                    insertStatement.executeBatch();
                    connection.commit();
                    // Logs an error when more than 60000 ms passed between taking
                    // localAvailableTime and finishing the commit.
                    if (localAvailableTime < System.currentTimeMillis() - 60000L) {
                        log.error("Datastore.Error: Inserting config files took longer than 1 minute");
                    }
                }
                return;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (Exception e) {
                throw new DataStoreException(e);
            }
        }
    }

    /**
     * Parameters are set by column name. The LOB column gets bytes or text depending on the file's
     * own type, not on this table's configType.
     */
    private void setParameters(ExtendedPreparedStatement statement, ConfigFile configFile, long localAvailableTime, String userName) throws SQLException, DataStoreException, IOException {
        statement.setString(idColumnName, configFile.getName());
        statement.setString("version", configFile.getVersion());
        // readRow rejects rows whose name column is null, so a missing revision comment is stored
        // as "none".
        statement.setString("name", configFile.getRevisionComment() == null ? "none" : configFile.getRevisionComment());
        statement.setString("description", configFile.getOriginalFileName());
        statement.setTimestamp("creationTime", configFile.getModifiedTime());
        statement.setTimestamp("localAvailableTime", localAvailableTime);
        statement.setString("creationUserId", userName);
        statement.setInt("synchLevel", configFile.getSynchLevel());
        if (configFile.getType().isBinary()) {
            statement.setBlob(lobColumnName, configFile.getBytes());
        } else {
            statement.setClob(lobColumnName, configFile.getText());
        }
    }

    @Override
    public Reader getText(ConfigFile configFile) throws DataStoreException {
        while (true) {
            try {
                ExtendedConnection connection = dataSource.getConnection();
                try {
                    ExtendedPreparedStatement statement = connection.prepareStatement(sqlFindRow);
                    try {
                        statement.setString(idColumnName, configFile.getName());
                        statement.setString("version", configFile.getVersion());
                        ExtendedResultSet resultSet = statement.executeQuery();
                        try {
                            boolean hasRow = resultSet.next();
                            if (!hasRow) {
                                configFile.markDeleted();
                                return null;
                            }
                            Reader reader = resultSet.getCharacterStream(lobColumnName);
                            if (reader == null) return null;
                            // The reader takes over the connection, statement and result set;
                            // setting the locals to null keeps the finally blocks from closing
                            // them, so closing the returned reader is what has to release them.
                            ResultSetReader res = new ResultSetReader(connection, statement, resultSet, reader);
                            connection = null;
                            statement = null;
                            resultSet = null;
                            return res;
                        } finally {
                            if (resultSet != null) resultSet.close();
                        }
                    } finally {
                        if (statement != null) statement.close();
                    }
                } finally {
                    if (connection != null) connection.close();
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (SQLException e) {
                throw new DataStoreException("Error reading config file from database: " + configFile.getName() + ", version: " + configFile.getVersion(), e);
            }
        }
    }

    @Override
    public InputStream createInputStream(ConfigFile configFile) throws DataStoreException {
        if (dataSource.isBlobHandleSupported() && !purgeRecordsRunning) {
            try {
                // A handle of -1 means none has been fetched yet for this file; the lookup may
                // instead mark the file deleted, which then returns null.
                if (configFile.getBlobHandle() == -1)
                    updateBlobHandle(configFile);

                if (configFile.isDeleted())
                    return null;
                return dataSource.getBlobInputStream(configFile.getBlobHandle());
            } catch (Exception e) {
                throw new DataStoreException("Error during read config file from database " + configFile, e);
            }
        } else {
            while (true) {
                try {
                    // Stays false until the stream owns the JDBC objects, so the finally blocks
                    // close them only when building the stream did not succeed.
                    boolean successful = false;
                    ExtendedConnection connection = dataSource.getConnection();
                    try {
                        ExtendedPreparedStatement readRowStatement = connection.prepareStatement(sqlFindRow);
                        try {
                            readRowStatement.setString(idColumnName, configFile.getName());
                            readRowStatement.setString("version", configFile.getVersion());
                            ExtendedResultSet resultSet = readRowStatement.executeQuery();
                            try {
                                boolean hasRow = resultSet.next();
                                if (!hasRow) {
                                    configFile.markDeleted();
                                    return null;
                                }
                                ResultSetInputStream res = new ResultSetInputStream(connection, readRowStatement, resultSet, resultSet.getBinaryStream(lobColumnName));
                                successful = true;
                                return res;
                            } finally {
                                if (!successful)
                                    resultSet.close();
                            }
                        } finally {
                            if (!successful) readRowStatement.close();
                        }
                    } finally {
                        if (!successful) connection.close();
                    }
                } catch (SQLRecoverableException e) {
                    if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
                } catch (Exception e) {
                    throw new DataStoreException("Error during reading config file from database " + configFile.getName() + ", version: " + configFile.getVersion(), e);
                }
            }
        }
    }

    /**
     * Queries the row and stores its blob handle on the file, retrying on recoverable exceptions;
     * if the row is gone the file is marked deleted and no handle is stored.
     */
    private void updateBlobHandle(ConfigFile configFile) throws DataStoreException {
        while (true) {
            try {
                try (ExtendedConnection connection = dataSource.getConnection();
                     ExtendedPreparedStatement readRowStatement = connection.prepareStatement(sqlFindRow)) {
                    readRowStatement.setString(idColumnName, configFile.getName());
                    readRowStatement.setString("version", configFile.getVersion());
                    try (ExtendedResultSet resultSet = readRowStatement.executeQuery()) {
                        boolean hasRow = resultSet.next();
                        if (!hasRow) {
                            configFile.markDeleted();
                            return;
                        }
                        configFile.setBlobHandle(resultSet.getBlobHandle(lobColumnName));
                    }
                }
                return;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (SQLException e) {
                throw new DataStoreException("Error during read config file from database:" + configFile.getName() + ", version: " + configFile.getVersion(), e);
            }
        }
    }

    @Override
    public long getSize(ConfigFile configFile) {
        return -1;
    }

    public boolean exists() {
        return true;
    }

    @Override
    public String getUrl() {
        return dataSource + "/" + tableName;
    }

    @Override
    public File getDir() {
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


    /**
     * createInputStream checks this flag on each call to choose between the blob-handle path and
     * the row-query path.
     */
    public void setPurgeRecordsRunning(boolean purgeRecordsRunning) {
        this.purgeRecordsRunning = purgeRecordsRunning;
    }
}

/*
 * Reads and updates configuration rows in database tables whose table and key column names are
 * passed in by callers and concatenated into the SQL. Row content is read either as character text
 * or as a blob, chosen per table by ConfigFileDetails.getLobType. Rows move between states through
 * the version and synchLevel columns: the string "uncommitted" marks pending rows, synchLevel 11
 * is what the active-version methods select and set, and 0 is what they set when switching a row
 * off. Methods that take an ExtendedConnection work inside the caller's transaction and do not
 * commit, while the others open their own connection from ConfigConnection.getDataSource(). An
 * instance only carries the config group list and the validation reference map handed to its
 * constructor.
 */
package nl.ixvodex.fews.configmanagement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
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
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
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
     * Keyed by lower-cased config file type, since getValidationRefsList lowercases its argument
     * before the lookup.
     */
    private final Map<String, List<ConfigValidationRef>> mValidationRefsMap;
    private final List<ConfigGroup> mConfigGroupList;
    private static Boolean doCaseInsensitiveCheck = null;

    /**
     * Stores both references as given, without copying, so later changes the caller makes to the
     * list or map show through this instance.
     */
    public ConfigDataAccess(List<ConfigGroup> configGroupList,
                            Map<String, List<ConfigValidationRef>> validationRefsMap) {
        mValidationRefsMap = validationRefsMap;
        mConfigGroupList = configGroupList;
    }

    /**
     * Binds keyValue and version to the query's first and second placeholders and reads only the
     * first column of the first row into a String; returns null when no row matches, which lets
     * the public overload tell "no row" apart from empty content.
     */
    private static String retrieveContentFromDB(final String query, final String keyValue, final String version) throws Exception {

        try (final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
             final ExtendedPreparedStatement statement = connection.prepareStatement(query)) {
            statement.setString(1, keyValue);
            statement.setString(2, version);
            try (final ExtendedResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    try (Reader clob = resultSet.getCharacterStream(1)) {
                        // The char array is the read buffer IOUtils uses while draining the
                        // character stream.
                        return IOUtils.toString(clob, new char[1024]);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Never returns null: a missing row yields the empty string, so callers such as getLines
     * always get text to split.
     */
    public static String retrieveContentFromDB(String tableName, String keyName, String keyValue, String version) throws Exception {
        String result = retrieveContentFromDB("SELECT ConfigXml FROM " + tableName
                + " WHERE " + keyName + " = ? AND version = ?", keyValue, version);
        if (result != null) return result;

        // ReportTemplates rows may be keyed without the file extension, so a miss on "report.html"
        // is retried as "report" before giving up.
        if (tableName.equals("ReportTemplates")) {
            //Also check without extension
            result = retrieveContentFromDB("SELECT ConfigXml FROM " + tableName
                    + " WHERE " + keyName + " = ? AND version = ?", FileUtils.getNameWithoutExt(keyValue), version);
        }
        return (result == null) ? "" : result;
    }

    /**
     * Streams the blob column to the consumer; when the data source hands over a null stream, the
     * consumer is never called.
     */
    public static void retrieveBlobFromDB(String tableName, String keyName, String keyValue, String version,
                                          Consumer<InputStream, IOException> consumer) throws Exception {
        ConfigConnection.getDataSource().consumeBlob(
                "SELECT blob FROM " + tableName + " WHERE " + keyName + " = ? AND version = ?",
                ps -> {
                    // Parameters are bound by column name through the extended statement rather
                    // than by position.
                    ps.setString(keyName, keyValue);
                    ps.setString("version", version);
                },
                inputStream -> {
                    if (inputStream == null) {
                        return;
                    }
                    InputStream stream = inputStream;
                    // MapLayers content whose key is not reported compressed by
                    // FileUtils.isCompressed is wrapped in OptionalGZIPInputStream and then
                    // buffered, so the consumer reads decoded bytes.
                    if (tableName.equals("MapLayers") && !FileUtils.isCompressed(keyValue)) {
                        stream = new UnsyncBufferedInputStream(new OptionalGZIPInputStream(inputStream));
                    }
                    consumer.accept(stream);
                }
        );
    }

    /**
     * Splits the stored content of one row into lines, reading it as a blob when the table's lob
     * type is 0 and as character text for any other lob type.
     */
    public static String[] getLines(String table, String keyName, String keyValue, String version) throws Exception {
        // lob type 0: content is stored as a blob
        if (ConfigFileDetails.getLobType(table) == 0) {
            // The lambda cannot assign a local variable, so the lines are passed out through an
            // AtomicReference; if no blob stream reaches the consumer it stays unset and this
            // method returns null.
            AtomicReference<String[]> linesRef = new AtomicReference<>();
            retrieveBlobFromDB(table, keyName, keyValue, version, inputStream -> {
                // InputStreamReader without a charset decodes with the platform default charset,
                // and the try closes the stream after the whole text has been read.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                    linesRef.set(TextUtils.getLines(IOUtils.readText(reader)));
                }
            });
            return linesRef.get();
        } else {
            return TextUtils.getLines(retrieveContentFromDB(table, keyName, keyValue, version));
        }
    }

    /**
     * Method defines keyword for non-existing object type.
     */
    public static String getTypeNotFound() {
        return TYPE_NOT_FOUND;
    }

    /**
     * Returns the distinct key values of rows whose expiryTime lies more than two days past the
     * connection's transaction start time.
     */
    public static List<String> getSystemConfigNames(String table, String keyName) throws Exception {
        final String query = "SELECT " + keyName + " FROM " + table + " WHERE expiryTime > ?";
        List<String> list;
        try (final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
             final ExtendedPreparedStatement statement = connection.prepareStatement(query)) {
            // two days
            statement.setTimestamp("expiryTime", connection.getTransactionStartTime() + 172800000L);
            try (final ResultSet resultSet = statement.executeQuery()) {
                list = processConfigNamesQuery(resultSet);
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Same row filter as getSystemConfigNames, but tallies how often each key value appears
     * instead of removing duplicates.
     */
    public static Map<String, Integer> countSystemConfigNames(String table, String keyName) throws Exception {
        final String query = "SELECT " + keyName + " FROM " + table + " WHERE expiryTime > ?";
        Map<String, Integer> map;
        try (final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
             final ExtendedPreparedStatement statement = connection.prepareStatement(query)) {
            // two days
            statement.setTimestamp("expiryTime", connection.getTransactionStartTime() + 172800000L);
            try (final ResultSet resultSet = statement.executeQuery()) {
                map = processAndCountConfigNamesQuery(resultSet);
            }
        }
        return map == null ? new HashMap<String, Integer>() : map;
    }

    /**
     * Collects every column of every row into a HashSet, so duplicates collapse and the order of
     * the returned list follows hashing, not the query.
     */
    private static List<String> processConfigNamesQuery(ResultSet resultSet) throws Exception {
        Set<String> results = new HashSet<>();
        final ResultSetMetaData metaData = resultSet.getMetaData();
        while (resultSet.next()) {
            for (int i = 1, columnSize = metaData.getColumnCount() + 1; i < columnSize; i++) {
                results.add(resultSet.getString(metaData.getColumnName(i)));
            }
        }
        return new ArrayList<>(results);
    }

    /**
     * The first sighting of a value stores 0 and each later one adds 1, so the stored number is
     * occurrences minus one: three rows with key "a" give 0, then 1, then 2.
     */
    private static Map<String, Integer> processAndCountConfigNamesQuery(ResultSet resultSet) throws Exception {
        Map<String, Integer> results = new HashMap<>();
        final ResultSetMetaData metaData = resultSet.getMetaData();

        while (resultSet.next()) {
            for (int i = 1, columnSize = metaData.getColumnCount() + 1; i < columnSize; i++) {
                String resultString = resultSet.getString(metaData.getColumnName(i));
                Integer value = results.get(resultString);
                if (value != null) {
                    value = value + 1;
                    results.put(resultString, value);
                }
                else {
                    value = 0;
                    results.put(resultString, value);
                }
            }
        }
        return results;
    }

    /**
     * Sets the row's expiryTime to one day after the transaction start. Rows marked this way drop
     * out of the two-day filter used by getSystemConfigNames and countSystemConfigNames, but stay
     * visible to the two-hour filter in getDescriptionMapFromDB until they expire.
     */
    public static void markByExpiryTime(ExtendedConnection connection, String tableName, String keyName, String keyValue, String version) throws SQLException {
        try (ExtendedPreparedStatement statement =
                     connection.prepareStatement("UPDATE " + tableName + " SET expiryTime = ? WHERE " + keyName + " = ? AND version = ?")) {
            // one day
            statement.setTimestamp("expiryTime", connection.getTransactionStartTime() + 86400000L);
            statement.setString(keyName, keyValue);
            statement.setString("version", version);
            FewsSqlUtils.executeUpdate(statement);
        }
    }

    /**
     * Moves every row of the table still at version "uncommitted" to mcVersion and sets its
     * synchLevel to 11, all in one statement on the caller's connection.
     */
    public static void setUncommittedActiveWithNewVersion(String mcVersion, ExtendedConnection connection, String table) throws SQLException {
        String sql = "UPDATE " + table + " SET version = ?, synchLevel = ? WHERE version = ?";
        try (ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString("version", mcVersion);
            statement.setInt("synchLevel", 11);
            // version_2 binds the WHERE clause's version placeholder, which is separate from the
            // version value being set.
            statement.setString("version_2", "uncommitted");
            int count = FewsSqlUtils.countExecuteUpdate(statement);
            if (log.isDebugEnabled()) {
                log.debug(count + " rows updated with " + sql);
            }
        }
    }

    /**
     * Sets synchLevel from 11 to 0 for every row of this key, whatever its version; the count is
     * only logged, so a key with no row at level 11 is not treated as an error.
     */
    public static void setCurrentActiveConfigInactive(ExtendedConnection connection, String table, String keyName, String configFileId)
            throws SQLException {
        String sql = "UPDATE " + table + " SET synchLevel = ? WHERE " + keyName + " = ? AND synchLevel = ?";
        try (ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(keyName, configFileId);
            statement.setInt("synchLevel", 0);
            statement.setInt("synchLevel_2", 11);
            int count = FewsSqlUtils.countExecuteUpdate(statement);
            if (log.isDebugEnabled()) {
                log.debug(count + " rows updated with " + sql);
            }
        }
    }

    /**
     * Changes synchLevel only when the row for this key and version still has oldSynchLevel, so a
     * row already moved elsewhere is left untouched.
     */
    public static void updateSynchLevelForConfigFile(ExtendedConnection connection, String table, String keyName, String configFileId,
                                                     String mcVersion, int newSynchLevel, int oldSynchLevel)
            throws SQLException {
        try (ExtendedPreparedStatement statement = connection
                .prepareStatement("UPDATE " + table + " SET synchLevel = ? WHERE " + keyName + " = ? AND synchLevel = ? AND version =?")) {
            statement.setString(keyName, configFileId);
            statement.setString("version", mcVersion);
            statement.setInt("synchLevel", newSynchLevel);
            statement.setInt("synchLevel_2", oldSynchLevel);
            int updated = FewsSqlUtils.countExecuteUpdate(statement);
            // Zero rows updated is only logged at info level; the caller gets no exception and no
            // return value.
            if (updated == 0) {
                log.info("Failed to updated with " + statement);
            }
        }
    }

    /**
     * Adds the key of each uncommitted row to the caller's set, which serves as the output; keys
     * already in it remain, and duplicates merge.
     */
    public static void getUncommittedConfigFileIds(ExtendedConnection connection, String table, Set<String> configFileIds, String keyName)
            throws SQLException {
        String sql = "SELECT " + keyName + " FROM " + table + " WHERE version = ?";
        try (ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString("version", "uncommitted");
            try (final ExtendedResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    configFileIds.add(resultSet.getString(keyName));
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("Select query executed " + sql);
            }
        }
    }

    /**
     * Returns each key and version pair at synchLevel 11 as a Box, so one key with two versions at
     * that level appears twice.
     */
    public static Set<Box<String, String>> getAllSynchLevel11ConfigFiles(ExtendedConnection connection, String table, String keyName)
            throws SQLException {
        Set<Box<String, String>> configFileIdsVersions = new HashSet<>();
        String sql = "SELECT " + keyName + ", version FROM " + table + " WHERE synchLevel = 11";
        try (ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
            try (final ExtendedResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    configFileIdsVersions.add(new Box<>(resultSet.getString(keyName), resultSet.getString("version")));
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("Select query executed " + sql);
            }
        }
        return configFileIdsVersions;
    }

    /**
     * Opens its own connection and maps each key at synchLevel 11 to its version; if several rows
     * share a key, the one read last wins.
     */
    public static Map<String, String> getActiveVersionsMapFromDB(String table, String keyName) throws Exception {
        Map<String, String> versionsMap = new HashMap<>();
        String sql = "SELECT " + keyName + ", version FROM " + table + " WHERE synchLevel = 11";
        try (final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
             final ExtendedStatement statement = connection.createStatement();
             final ResultSet resultSet = statement.executeQuery(sql)) {
            while (resultSet.next()) {
                versionsMap.put(resultSet.getString(1), resultSet.getString(2));
            }
        }
        return versionsMap;
    }

    /**
     * Maps each key to its description and synchLevel for rows whose expiryTime lies more than two
     * hours past the transaction start.
     */
    public static Map<String, Box<String, Integer>> getDescriptionMapFromDB(String table, String keyName) throws Exception {
        Map<String, Box<String, Integer>> descriptionsMap = new HashMap<>();
        String sql = "SELECT " + keyName + ", description, synchLevel FROM " + table + " WHERE expiryTime > ?";
        try (final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
             final ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
            // two hours
            statement.setTimestamp("expiryTime", connection.getTransactionStartTime() + 7200000L);
            try (final ExtendedResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    String key = resultSet.getString(keyName);
                    String description = resultSet.getString("description");
                    int synchLevel = resultSet.getInt("synchLevel");
                    Box<String, Integer> box = new Box<>(description, synchLevel);
                    // On a duplicate key, the new row replaces the earlier one unless the
                    // descriptions differ, the new level is not 9, and the new level is lower. For
                    // example, ("a/x.xml", 11) followed by ("b/x.xml", 0) keeps the first, while a
                    // later row at level 9, or with the same description, always replaces it.
                    Box<String, Integer> old = descriptionsMap.put(key, box);
                    if (old != null && !TextUtils.equals(box.getObject0(), old.getObject0())
                            && box.getObject1() != 9
                            && box.getObject1() < old.getObject1()) {
                        descriptionsMap.put(key, old);
                    }
                }
            }
        }
        return descriptionsMap;
    }

    /**
     * The version value itself is never bound; it only picks the direction. Null moves this key's
     * rows from synchLevel 11 to 0, and any other value moves them from 0 to 11.
     */
    public static void updateDefaultVersion(String configTable, String keyName, String configFileId, String version) throws Exception {
        ConfigConnection.getDataSource().execute(
                "UPDATE " + configTable + " SET synchLevel = ? WHERE " + keyName + " = ? AND synchLevel = ?",
                ps -> {
                    ps.setString(keyName, configFileId);
                    if (version == null) {
                        ps.setInt("synchLevel", 0);
                        ps.setInt("synchLevel_2", 11);
                    } else {
                        ps.setInt("synchLevel", 11);
                        ps.setInt("synchLevel_2", 0);
                    }
                    // When FewsSqlUtils.tryCommitExecuteUpdate returns false, the call fails with
                    // an exception naming the table and key value.
                    if (!FewsSqlUtils.tryCommitExecuteUpdate(ps)) {
                        throw new Exception("Cannot find row in " + configTable + " table for value " + configFileId);
                    }
                });
    }

    public List<ConfigGroup> getConfigGroupList() {
        return mConfigGroupList;
    }

    /**
     * Looks the type up in lower case and returns the map's own list, so edits made by the caller
     * change the stored references; an unknown type gets a fresh empty list.
     */
    public List<ConfigValidationRef> getValidationRefsList(String configFileType) {
        List<ConfigValidationRef> list = mValidationRefsMap.get(configFileType.toLowerCase());
        if (list == null) {
            return new ArrayList<>();
        }
        List<ConfigValidationRef> result;
        try {
            result = list;
        } catch (ClassCastException cex) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Returns the directory part of the description for this key and version, or the empty string
     * when there is no row, no usable slash, or an SQLException, which is logged rather than
     * rethrown.
     */
    public static String getSubDir(String table, String keyName, String configFileId, String version) {
        String subDir = null;
        try {
            String query = ConfigDataAccess.getSubdirForActiveVersionSQLString(table, keyName);
            try (ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
                 ExtendedPreparedStatement statement = connection.prepareStatement(query)) {
                statement.setString(1, configFileId);
                statement.setString(2, version);
                try (ResultSet resultSet = statement.executeQuery()) {
                    if (resultSet.next()) {
                        subDir = getSubdir(resultSet);
                    }
                }
            }
        } catch (SQLException e) {
            log.error("Error retrieving filenames from database for table " + table, e);
        }
        return subDir == null ? "" : subDir;
    }

    /**
     * Builds the query getSubDir runs: the first placeholder is the key and the second the
     * version, matching the order in which getSubDir binds them.
     */
    public static String getSubdirForActiveVersionSQLString(String tableName, String keyName) {
        return "SELECT description "
                + " FROM " + tableName
                + " WHERE " + keyName + " = ? AND "
                + " version = ? ";
    }

    /**
     * Cuts at the last slash, so "a/b/c.xml" gives "a/b". A description without a slash, or one
     * whose only slash is at index 0 such as "/c.xml", gives null.
     */
    public static String getSubdir(ResultSet resultSet) throws SQLException {
        final String subDir = resultSet.getString(1);
        if (subDir != null) {
            int slashIndex = subDir.lastIndexOf('/');
            if (slashIndex > 0) {
                return subDir.substring(0, slashIndex);
            }
        }
        return null;
    }

    /**
     * Table names are gathered before the lambda runs so that the deletes for all groups run
     * inside one execute call.
     */
    void removeConfigWithUncommittedVersionId(ExtendedDataSource dataSource) {
        final List<String> tableNameList = new ArrayList<>();
        for (ConfigGroup configGroup : mConfigGroupList) {
            tableNameList.add(configGroup.getTableName());
        }
        try {
            dataSource.execute(connection -> {
                for (String tableName : tableNameList) {
                    connection.execute("DELETE FROM " + tableName + " WHERE version = ?",
                            ps -> {
                                ps.setString("version", "uncommitted");
                                ps.executeUpdate();
                            });
                }
                // A single commit after the loop covers the deletes in every table; an
                // SQLException is logged and not rethrown, so callers cannot tell whether the
                // deletes happened.
                connection.commit();
            });
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Reads the versionId recorded for the MC_SOFTWARE_VERSION component, returning null both when
     * no such row exists and when the query fails, in which case a warning is logged.
     */
    static String getMcVersion(ExtendedDataSource dataSource)  {
        String query = "SELECT versionId FROM VersionRunning WHERE componentId = 'MC_SOFTWARE_VERSION'";
        try (ExtendedConnection connection = dataSource.getConnection();
             final ExtendedPreparedStatement statement = connection.prepareStatement(query);
             final ResultSet resultSet = statement.executeQuery();) {
             if (resultSet.next()) {
                     return resultSet.getString("versionId");
             }
        } catch (SQLException e) {
            log.warn("Unable to read MC version from database", e);
        }
        return null;
    }
}

/*
 * Reads and updates versioned configuration rows in database tables whose table and column names
 * the caller supplies, through connections from ConfigConnection's data source or a caller's
 * connection. Static helpers fetch text or blob content by name and version, list names still
 * within their expiry window, and move rows between the "uncommitted" version and the synchLevel
 * values 11 and 0. Expiry windows depend on each other: rows marked by markByExpiryTime drop out
 * of the two-day name queries but stay visible to the two-hour description query for about a day.
 * An instance only holds the config group list and validation reference map. It uses that group
 * list to delete uncommitted rows from every group's table.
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
import nl.ixvodex.sql.BlobInputStream;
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

import org.apache.log4j.Logger;

/**
 * Most methods are static; table and column names are joined into the SQL text, while names and
 * versions are bound as parameters.
 */
public final class ConfigDataAccess
{
    private static final Logger log = Logger.getLogger(ConfigDataAccess.class);
    /**
     * Marker string returned by getTypeNotFound; it is not used inside this class.
     */
    private static final String TYPE_NOT_FOUND = "TypeNotFound";

    /**
     * Validation references keyed by lower-case key, because getValidationRefsList lowercases the
     * key before lookup.
     */
    private final Map<String, List<ConfigValidationRef>> mValidationRefsMap;
    private final List<ConfigGroup> mConfigGroupList;

    private static Boolean doCaseInsensitiveCheck = null;

    /**
     * Keeps the caller's list and map as they are, so later changes by the caller show through the
     * getters.
     */
    public ConfigDataAccess(List<ConfigGroup> configGroups, Map<String, List<ConfigValidationRef>> validationMap) throws SQLException, IOException
    {
        mValidationRefsMap = validationMap;
        mConfigGroupList=configGroups;
    }


    /**
     * Binds the name to parameter 1 and the version to parameter 2, reads only the first row's
     * first column as a character stream, and returns null when there is no row.
     */
    private static String retrieveContentFromDB(String query, String name, String version) throws Exception
    {
        try (ExtendedConnection connection = ConfigConnection.getDataSource().getConnection()) {
            try (ExtendedPreparedStatement statement = connection.prepareStatement(query)) {
                statement.setString(1, name);
                statement.setString(2, version);
                try (ExtendedResultSet rs = statement.executeQuery()) {
                    if (rs.next()) {
                        try (Reader reader = rs.getCharacterStream(1)) {
                            return IOUtils.toString(reader, new char[1024]);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * First looks up the exact name; only for the ReportTemplates table does it retry with the
     * name without its extension, e.g. "report.html" becomes "report". Unlike the private
     * overload, it returns an empty string rather than null when nothing matches.
     */
    public static String retrieveContentFromDB(final String tableName, final String FileNameColumn, final String ActiveName, final String value)
            throws Exception
    {
        String query="SELECT ConfigXml FROM " + tableName + " WHERE " + FileNameColumn + " = ? AND version = ?";
        String result = retrieveContentFromDB(query, ActiveName, value);
        if (result != null)
            return result;
        if (tableName.equals("ReportTemplates"))
        {
            String id = FileUtils.getNameWithoutExt(ActiveName);
            result = retrieveContentFromDB(query, id, value);
        }

        return result == null ? "" : result;
    }

    /**
     * Streams the blob column of the row matching name and version to blobConsumer. For MapLayers
     * keys that FileUtils.isCompressed does not report as compressed, the stream is wrapped in
     * OptionalGZIPInputStream and buffered before it is handed on. For every other table or key it
     * is passed as it is.
     */
    public static void retrieveBlobFromDB(final String tableName, final String filenameColumn, final String tableKey, final String tableVersion, final Consumer<InputStream, IOException> blobConsumer)
            throws Exception
    {
        ConfigConnection.getDataSource().consumeBlob("SELECT blob FROM " + tableName + " WHERE " + filenameColumn + " = ? AND version = ?",
                new Consumer<ExtendedPreparedStatement, SQLException>()
                {
                    @Override
                    public void accept(ExtendedPreparedStatement statement) throws SQLException
                    {
                        statement.setString(filenameColumn, tableKey);
                        statement.setString("version", tableVersion);
                    }
                },
                new Consumer<BlobInputStream, IOException>()
                {
                    @Override
                    public void accept(BlobInputStream blobInputStream) throws IOException
                    {
                        // A null blob stream ends here, so blobConsumer is not called at all.
                        if (blobInputStream == null)
                            return;
                        InputStream inputStream = tableName.equals("MapLayers") && !FileUtils.isCompressed(tableKey)
                                ? new UnsyncBufferedInputStream(new OptionalGZIPInputStream(blobInputStream))
                                : blobInputStream;
                        blobConsumer.accept(inputStream);
                    }
                });
    }

    /**
     * Chooses the blob or the character path from the table's lob type. On the blob path the
     * result is null when blobConsumer never runs, while on the text path a missing row yields the
     * lines of an empty string.
     */
    public static String[] getLines(
            final String tableName, final String FileNameColumn, final String ActiveName, final String tableVersion) throws Exception
    {
        // lob type 0 means the content is stored as a blob
        if (ConfigFileDetails.getLobType(tableName) == 0)
        {
            // The anonymous consumer cannot assign a local variable, so the lines are passed out
            // through this reference.
            final AtomicReference<String[]> lines = new AtomicReference<>();
            retrieveBlobFromDB(tableName, FileNameColumn, ActiveName, tableVersion,
                    new Consumer<InputStream, IOException>()
                    {
                        @Override
                        public void accept(InputStream inputStream) throws IOException
                        {
                            // InputStreamReader is built without a charset, so the bytes are
                            // decoded with the platform default.
                            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)))
                            {
                                lines.set(TextUtils.getLines(IOUtils.readText(reader)));
                            }
                        }
                    });
            return lines.get();
        }
        return TextUtils.getLines(retrieveContentFromDB(tableName, FileNameColumn, ActiveName, tableVersion));
    }

    public static String getTypeNotFound()
    {
        return TYPE_NOT_FOUND;
    }

    /**
     * Returns the distinct names of rows whose expiryTime is more than two days after the
     * transaction start, in no set order. An empty list is returned when nothing matches.
     */
    public static List<String> getSystemConfigNames(final String tableName, final String nameColumn) throws Exception
    {
        final String query = "SELECT " + nameColumn + " FROM " + tableName + " WHERE expiryTime > ?";
        List<String> names;
        try (ExtendedConnection connection = ConfigConnection.getDataSource().getConnection()) {
            try (ExtendedPreparedStatement statement = connection.prepareStatement(query)) {
                // two days
                statement.setTimestamp("expiryTime", connection.getTransactionStartTime() + 172800000L);
                try (ResultSet resultSet = statement.executeQuery()) {
                    names = processConfigNamesQuery(resultSet);
                }
            }
        }
        return names != null ? names : new ArrayList<String>();
    }

    /**
     * Uses the same filter as getSystemConfigNames but keeps a per-name tally from
     * processAndCountConfigNamesQuery instead of a distinct list.
     */
    public static Map<String, Integer> countSystemConfigNames(final String tableName, final String nameColumn) throws Exception
    {
        final String query = "SELECT " + nameColumn + " FROM " + tableName + " WHERE expiryTime > ?";
        Map<String, Integer> fileCounter;
        try (ExtendedConnection connection = ConfigConnection.getDataSource().getConnection()) {
            try (ExtendedPreparedStatement statement = connection.prepareStatement(query)) {
                // two days
                statement.setTimestamp("expiryTime", connection.getTransactionStartTime() + 172800000L);

                try (ResultSet resultSet = statement.executeQuery()) {
                    fileCounter = processAndCountConfigNamesQuery(resultSet);
                }
            }
        }
        return fileCounter != null ? fileCounter : new HashMap<String, Integer>();
    }

    /**
     * Collects every column's value of every row into a HashSet, so duplicates collapse and order
     * is lost. The query selects one column, so in practice these are just the names.
     */
    private static List<String> processConfigNamesQuery(ResultSet resultSet) throws Exception
    {
        Set<String> names = new HashSet<>();
        ResultSetMetaData metaData = resultSet.getMetaData();
        int columnCount;
        while (resultSet.next()) {
            columnCount = metaData.getColumnCount();
            for (int i = 1; i < columnCount + 1; i++)
            {
                names.add(resultSet.getString(metaData.getColumnName(i)));
            }
        }
        return new ArrayList<>(names);
    }

    /**
     * A name's first occurrence stores 0 and each later one adds 1, so the stored value is
     * occurrences minus one. For example, a name found in three rows maps to 2.
     */
    private static Map<String, Integer> processAndCountConfigNamesQuery(ResultSet resultSet) throws Exception
    {
        Map<String, Integer> names = new HashMap<>();
        ResultSetMetaData metaData = resultSet.getMetaData();
        int columnCount;
        while (resultSet.next())
        {
            columnCount = metaData.getColumnCount();
            for (int i = 1; i < columnCount + 1; i++)
            {
                String columnName = resultSet.getString(metaData.getColumnName(i));
                Integer count = names.get(columnName);
                if (count != null)
                {
                    names.put(columnName, count + 1);
                }
                else
                {
                    names.put(columnName, 0);
                }
            }
        }
        return names;
    }

    /**
     * Marking sets expiryTime to one day after this transaction's start. The name queries then
     * skip the row, because they require more than two days from their own start, while the
     * two-hour description query still sees it.
     */
    public static void markByExpiryTime(ExtendedConnection connection, String tableName, String keyName, String columnName, String value) throws SQLException
    {
        try (ExtendedPreparedStatement statement = connection.prepareStatement("UPDATE " + tableName + " SET expiryTime = ? WHERE " + columnName + " = ? AND version = ?"))
        {
            // one day
            statement.setTimestamp("expiryTime", connection.getTransactionStartTime() + 86400000L);
            statement.setString(columnName, keyName);
            statement.setString("version", value);
            FewsSqlUtils.executeUpdate(statement);
        }
    }

    /**
     * Gives every row of the table whose version is "uncommitted" the new version and synchLevel
     * 11. The name version_2 binds the query's second version placeholder. If it runs before
     * setCurrentActiveConfigInactive for the same file, that call would also reset the rows just
     * set to 11.
     */
    public static void setUncommittedActiveWithNewVersion(String version, ExtendedConnection connection, String tableName) throws SQLException
    {

        String query = "UPDATE " + tableName + " SET version = ?, synchLevel = ? WHERE version = ?";
        try (ExtendedPreparedStatement statement = connection.prepareStatement(query))
        {
            statement.setString("version", version);
            statement.setInt("synchLevel", 11);
            statement.setString("version_2", "uncommitted");
            int rowsUpdated = FewsSqlUtils.countExecuteUpdate(statement);
            if (log.isDebugEnabled())
                log.debug(rowsUpdated + " rows updated with " + query);
        }
    }

    /**
     * Sets synchLevel from 11 to 0 only for rows of the given file, so other files' rows at 11 are
     * left alone.
     */
    public static void setCurrentActiveConfigInactive(ExtendedConnection connection, String tableName, String fileNameCol, String fileName) throws SQLException
    {
        String query = "UPDATE " + tableName + " SET synchLevel = ? WHERE " + fileNameCol + " = ? AND synchLevel = ?";
        try (ExtendedPreparedStatement statement = connection.prepareStatement(query))
        {
            statement.setString(fileNameCol, fileName);
            statement.setInt("synchLevel", 0);
            statement.setInt("synchLevel_2", 11);
            int rowsUpdated = FewsSqlUtils.countExecuteUpdate(statement);
            if (log.isDebugEnabled())
                log.debug(rowsUpdated + " rows updated with " + query);
        }
    }

    /**
     * Adds names of rows with version "uncommitted" into the caller's set, so repeats across calls
     * or tables collapse and nothing is returned.
     */
    public static void getUncommittedConfigFileIds(ExtendedConnection connection, String tableName, Set<String> uniqueFiles, String fileNameColumn) throws SQLException
    {
        String query = "SELECT " + fileNameColumn + " FROM " + tableName + " WHERE version = ?";
        try (ExtendedPreparedStatement statement = connection.prepareStatement(query))
        {
            statement.setString("version", "uncommitted");
            try (ExtendedResultSet resultSet = statement.executeQuery())
            {
                while (resultSet.next())
                    uniqueFiles.add(resultSet.getString(fileNameColumn));
            }
            if (log.isDebugEnabled())
                log.debug("Select query executed " + query);
        }
    }

    /**
     * Maps name to version for rows at synchLevel 11. With no ORDER BY, if two such rows share a
     * name, whichever the database returns last wins.
     */
    public static Map<String, String> getActiveVersionsMapFromDB(String tableName, String nameColumn) throws Exception
    {
        Map<String, String> results = new HashMap<>();
        String selectQuery = "SELECT " + nameColumn + ", version" + " FROM " + tableName + " WHERE synchLevel = " + 11;
        try (ExtendedConnection connection = ConfigConnection.getDataSource().getConnection()) {
            try (ExtendedStatement statement = connection.createStatement()) {
                try (ResultSet rs = statement.executeQuery(selectQuery)) {
                    while (rs.next()) {
                        results.put(rs.getString(1), rs.getString(2));
                    }
                }
            }
        }
        return results;
    }

    /**
     * Maps each key to its description and synchLevel for rows expiring more than two hours after
     * the transaction start. On a repeated key the newer row normally replaces the older one.
     */
    public static Map<String, Box<String, Integer>> getDescriptionMapFromDB(String tableName, String keyColumn) throws Exception
    {
        Map<String, Box<String, Integer>> result = new HashMap<>();
        String query = "SELECT " + keyColumn + ", description, synchLevel" + " FROM " + tableName + " WHERE expiryTime > ?";
        try (ExtendedConnection connection = ConfigConnection.getDataSource().getConnection()) {
            try (ExtendedPreparedStatement statement = connection.prepareStatement(query)) {
                // two hours
                statement.setTimestamp("expiryTime", connection.getTransactionStartTime() + 7200000L);
                try (ExtendedResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        String file = rs.getString(keyColumn);
                        String fileDescription = rs.getString("description");
                        int synchLevel = rs.getInt("synchLevel");
                        Box<String, Integer> newPair = new Box<>(fileDescription, synchLevel);
                        Box<String, Integer> oldPair = result.put(file, newPair);
                        // The older pair is put back only when the descriptions differ, the new
                        // level is not 9 and the new level is lower. For example, old ("a",11)
                        // then new ("b",0) keeps ("a",11), while new ("b",9) replaces it.
                        if (oldPair != null
                                && !TextUtils.equals(newPair.getObject0(), oldPair.getObject0())
                                && newPair.getObject1() != 9
                                && newPair.getObject1() < oldPair.getObject1()
                                )
                        {
                            result.put(file, oldPair);
                        }

                    }
                }
            }
        }

        return result;
    }

    /**
     * With uncommitted null, the named row moves from synchLevel 11 to 0; with any other value it
     * moves from 0 to 11, since the argument is used only for this null check. The update is run
     * and committed through tryCommitExecuteUpdate.
     */
    public static void updateDefaultVersion(final String tableName, final String nameForObject, final String active, final String uncommitted) throws Exception
    {

        String query = "UPDATE " + tableName + " SET synchLevel = ? WHERE " + nameForObject + " = ? AND synchLevel = ?";

        ConfigConnection.getDataSource().execute(query, (Consumer) new Consumer<ExtendedPreparedStatement, Exception>()
        {
            @Override
            public void accept(ExtendedPreparedStatement statement) throws Exception
            {
                statement.setString(nameForObject, active);
                if (uncommitted == null) {
                    statement.setInt("synchLevel", 0);
                    statement.setInt("synchLevel_2", 11);
                } else {
                    statement.setInt("synchLevel", 11);
                    statement.setInt("synchLevel_2", 0);
                }

                // A false result from tryCommitExecuteUpdate is turned into an exception naming
                // the table and value.
                if (!FewsSqlUtils.tryCommitExecuteUpdate(statement)) {
                    throw new Exception("Cannot find row in " + tableName + " table for value " + active);
                }

            }
        });

    }


    public List<ConfigGroup> getConfigGroupList()
    {
        return mConfigGroupList;
    }

    /**
     * The key is lowercased to match the map's keys. A miss returns a fresh empty list that is not
     * stored in the map, so adding to it has no lasting effect.
     */
    public List<ConfigValidationRef> getValidationRefsList(final String key)
    {
        List<ConfigValidationRef> validationRefs = mValidationRefsMap.get(key.toLowerCase());

        if (validationRefs == null)
        {
            validationRefs = new ArrayList<>();
        } else
        {
            try
            {
                validationRefs = validationRefs;
            } catch (ClassCastException e)
            {

                validationRefs = new ArrayList<>();
            }
        }

        return validationRefs;
    }


    /**
     * Returns the directory part of the matching row's description, or an empty string when there
     * is no row, no directory part, or a SQLException, which is logged here.
     */
    public static String getSubDir(final String tableName, final String IdColumn, final String idName, final String version)
    {
        String subDir = null;
        try {
            String query = getSubdirForActiveVersionSQLString(tableName, IdColumn);
            try (ExtendedConnection connection = ConfigConnection.getDataSource().getConnection()) {
                try (ExtendedPreparedStatement statement = connection.prepareStatement(query)) {
                    statement.setString(1, idName);
                    statement.setString(2, version);
                    try (ResultSet rs = statement.executeQuery()) {
                        if (rs.next())
                            subDir = getSubdir(rs);
                    }
                }
            }
        } catch (SQLException e) {
            log.error("Error retrieving filenames from database for table " + tableName, e);
        }
        return subDir != null ? subDir : "";
    }

    /**
     * Selects the description column by id and version; getSubdir reads column 1 of this result,
     * so the column order must stay as it is.
     */
    public static String getSubdirForActiveVersionSQLString(String tableName, String pivotColumnIdForTable)
    {
        return "SELECT description "
                + " FROM " + tableName
                + " WHERE " + pivotColumnIdForTable + " = ?"
                + " AND "
                + " version = ? ";
    }

    /**
     * Cuts the description at its last forward slash. "a/b/c.xml" gives "a/b", while "/c.xml"
     * (slash at index 0) and "c.xml" give null.
     */
    public static String getSubdir(ResultSet rs) throws SQLException
    {
        String subdir = null;
        String description = rs.getString(1);
        if (description != null)
        {
            int slashIndex = description.lastIndexOf('/'); // / is forward slash path separator for all OS's
            if (slashIndex > 0)
                subdir = description.substring(0, slashIndex);
        }
        return subdir;
    }

    /**
     * Collects the table names first, then deletes "uncommitted" rows from every table on one
     * connection and commits once after all deletes. A SQLException is logged and not rethrown.
     */
    void removeConfigWithUncommittedVersionId(ExtendedDataSource dataSource)
    {
        final List<String> tableNames = new ArrayList<>();
        for (ConfigGroup cg: mConfigGroupList)
        {
            tableNames.add(cg.getTableName());
        }
        try {
            dataSource.execute(new Consumer<ExtendedConnection, SQLException>()
            {
                @Override
                public void accept(ExtendedConnection connection) throws SQLException
                {
                    for(String tableName : tableNames) {
                        connection.execute("DELETE FROM " + tableName + " WHERE version = ?", new Consumer<ExtendedPreparedStatement, SQLException>() {
                            @Override
                            public void accept(ExtendedPreparedStatement statement) throws SQLException {
                                statement.setString("version", "uncommitted");
                                statement.executeUpdate();
                            }
                        });
                    }
                    connection.commit();
                }
            });
        }catch (SQLException e)
        {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Get MC version from DB.
     * @return MC version, null in case of error
     */
    static String getMcVersion(ExtendedDataSource dataSource)
    {
        // Reads the versionId of the MC_SOFTWARE_VERSION row from VersionRunning; only the first
        // row is used.
        final String query = "SELECT versionId FROM VersionRunning WHERE componentId = 'MC_SOFTWARE_VERSION'";
        try
        {
            // try to get MC version from DB
            String version = null;
            try (ExtendedConnection connection = dataSource.getConnection())
            {
                try (ExtendedPreparedStatement statement = connection.prepareStatement(query))
                {
                    try (ResultSet resultSet = statement.executeQuery())
                    {
                        if (resultSet.next())
                            version = resultSet.getString("versionId");
                    }

                }
            }
            // Null here means the query returned no row, while the catch below returns null for a
            // database error.
            return version;
        }
        catch (SQLException e)
        {
            log.warn("Unable to read MC version from database", e);
            return null;
        }
    }

}

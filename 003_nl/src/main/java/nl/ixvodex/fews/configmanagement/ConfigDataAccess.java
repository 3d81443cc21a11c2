/*
 * Reads and updates configuration records kept in the database behind ConfigConnection's data
 * source: XML text, binary blobs, text lines, config names, subdirectories and the Default tables
 * that mark which version is active. The static query and update methods each open their own
 * connection, bind the id and version as statement parameters, and commit their own writes, so
 * callers need not order calls between them. An instance holds the config groups and validation
 * references it is given, plus a map from module instance id to module id that the constructor
 * fills from the ModuleInstanceDescriptors XML through Castor. The two updateLocalConfigs methods
 * move every row whose version starts with CM: or cm: to the version a FewsSession reports, and
 * update the Default table in step with it.
 */
package nl.ixvodex.fews.configmanagement;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem;
import nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;
import nl.ixvodex.fews.master.services.ocsession.IdVersionPair;
import nl.ixvodex.fews.system.data.config.GlobalProperties;
import nl.ixvodex.fews.system.data.jdbc.msaccess.MsAccessExtendedDataSource;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.OptionalGZIPInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public final class ConfigDataAccess {
    private static final Logger log = Logger.getLogger(ConfigDataAccess.class);

    /**
     * Marker string handed out only through getTypeNotFound; nothing else in this class compares
     * against it.
     */
    private static final String TYPE_NOT_FOUND = "TypeNotFound";

    // Cache that maps a module instance id to its moduleId; loaded from moduleInstanceDescriptors
    private final Map<String, String> mModuleTypesMap = new HashMap<String, String>();

    // Cache that maps config type to its list of required files
    private final Map<String, List<ConfigValidationRef>> mValidationRefsMap;

    /**
     * Kept by reference as passed to the constructor and returned unchanged by getConfigGroupList.
     */
    private final List<ConfigGroup> mConfigGroupList;
    /**
     * Lazily computed flag: null means doCaseInsensitiveCheck() has not read the property yet.
     * Once set it stays fixed for the life of the class.
     */
    private static Boolean doCaseInsensitiveCheck = null;


    /**
     * Construction reads the database straight away, so an SQL, IO or unmarshalling failure in
     * fillModuleTypesMap stops the object from being built. Lookups in validationRefsMap use
     * lower-cased type names, so its keys are expected in lower case.
     */
    public ConfigDataAccess(List<ConfigGroup> configGroupList, Map<String, List<ConfigValidationRef>> validationRefsMap)
            throws SQLException, IOException {
        mValidationRefsMap = validationRefsMap;
        mConfigGroupList = configGroupList;
        // Fill module types map that maps a module instance id to its moduleId
        fillModuleTypesMap();
    }

    /**
     * Runs a query with two parameters, the id first and the version second, and reads the first
     * column of the first row as a character stream. It returns null, not an empty string, when no
     * row matches, so the public overload can tell "missing" from "empty" before it tries a
     * fallback.
     */
    private static String retrieveContentFromDB(String sqlString, String columnValue, String version) throws Exception {
        try (final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
                final ExtendedPreparedStatement statement = connection.prepareStatement(sqlString)) {
            statement.setString(1, columnValue);
            statement.setString(2, version);
            try (final ExtendedResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    // Successful query, get the XML content from the ResultSet
                    try (Reader reader = resultSet.getCharacterStream(1)) {
                        // The whole stream is read into a String while the connection is still
                        // open. The try-with-resources blocks then close the reader, result set,
                        // statement and connection.
                        return IOUtils.toString(reader, new char[1024]);
                    }
                }
            }
        }
        return null;
    }


    /**
     * Returns the ConfigXml text for one id and version, and never returns null. A miss yields "".
     * Table and column names are joined into the SQL text, while the id and version are bound as
     * parameters.
     */
    public static String retrieveContentFromDB(final String tableName, final String columnName, final String columnValue, final String version)
            throws Exception {
        // Try to retrieve the XML document from db
        final String sqlString = "SELECT ConfigXml FROM " + tableName + " WHERE " + columnName + "=?" + " AND version = ?";
        String result = retrieveContentFromDB(sqlString, columnValue, version);
        if (result != null)
            return result;

        // ReportTemplates rows may be stored under an id without its extension. For example, a
        // lookup of "report.html" that finds nothing is retried as "report" with the same version.
        if (tableName.equals("ReportTemplates")) {
            // Try again, but strip extension
            result = retrieveContentFromDB(sqlString, FileUtils.getNameWithoutExt(columnValue), version);
        }
        return result == null ? "" : result;
    }

    /**
     * Returns the blob for one id and version as an in-memory stream, or null when no row matches.
     * The bytes are copied out with getBytes before the connection closes, so the stream stays
     * readable after this method returns.
     */
    public static InputStream retrieveBlobFromDB(final String tableName, final String columnName, final String columnValue, final String versionNum)
            throws Exception {
        // MapLayer Blobs can be either compressed or uncompressed
        final boolean optionalGzip = tableName.equals("MapLayers") && !FileUtils.isCompressed(columnValue);
        // Only the id and version are bound as parameters. The table and column names become part
        // of the SQL text.
        final String sqlString = new StringBuilder().append("SELECT blob FROM ").append(tableName).append(" WHERE ").append(columnName).append(" = ?")
                .append(" AND version = ?").toString();

        try (ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
                final PreparedStatement statement = connection.prepareStatement(sqlString)) {
            statement.setString(1, columnValue);
            statement.setString(2, versionNum);
            try (final ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    // In case of a successful query, convert the ResultSet into a byte array and return it
                    final InputStream inputStream = new ByteArrayInputStream(resultSet.getBytes("blob"));
                    // Wrap with GZIP if compression can be used
                    return optionalGzip ? new OptionalGZIPInputStream(inputStream) : inputStream;
                }
            }
        }
        return null;
    }

    /**
     * Chooses the storage column by ConfigFileDetails.getLobType: 0 means the content sits in a
     * blob, anything else means it is ConfigXml text. A missing blob gives an empty array. A
     * missing text record reaches TextUtils.getLines as "".
     */
    public static String[] getLines(final String tableName, final String columnName, final String configType, final String version) throws Exception {
        final boolean contentFromBlob = ConfigFileDetails.getLobType(tableName) == 0;

        if (contentFromBlob) {
            final InputStream blob = retrieveBlobFromDB(tableName, columnName, configType, version);
            if (blob == null)
                return new String[0];
            // InputStreamReader without a charset decodes the blob bytes with the platform default
            // charset.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(blob))) {
                return TextUtils.getLines(IOUtils.readText(reader));
            }
        } else
            return TextUtils.getLines(retrieveContentFromDB(tableName, columnName, configType, version));
    }

    public static String getTypeNotFound() {
        return TYPE_NOT_FOUND;
    }


    /**
     * Lists the distinct values of one column across the whole table. processConfigNamesQuery
     * always builds a list, so the empty-list branch below only guards against a null result.
     */
    public static List<String> getSystemConfigNames(String tableName, String columnName) throws Exception {

        List<String> systemConfigNames;
        String sqlString;
        sqlString = "SELECT DISTINCT " + columnName + " FROM " + tableName;
        try (final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
                final ExtendedStatement statement = connection.createStatement();
                final ResultSet resultSet = statement.executeQuery(sqlString)) {
            systemConfigNames = processConfigNamesQuery(resultSet);
        }
        if (systemConfigNames == null) {
            return new ArrayList<String>();
        }
        return systemConfigNames;

    }

    /**
     * Unlike getSystemConfigNames, there is no DISTINCT here, so repeated values reach
     * processAndCountConfigNamesQuery once per row.
     */
    public static Map<String, Integer> countSystemConfigNames(String tableName, String columnName) throws Exception {
        Map<String, Integer> configCounts;
        String sqlString;
        sqlString = "SELECT " + columnName + " FROM " + tableName;
        try (final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
                final ExtendedStatement statement = connection.createStatement();
                final ResultSet resultSet = statement.executeQuery(sqlString)) {
            configCounts = processAndCountConfigNamesQuery(resultSet);
        }
        if (configCounts == null) {
            return new HashMap<String, Integer>();
        }
        return configCounts;

    }

    /**
     * Walks every row and every column of the result, adding each value in row order. With the
     * single-column queries used here that gives one entry per row. SQL NULL values are added as
     * null entries.
     */
    private static List<String> processConfigNamesQuery(final ResultSet resultSet) throws Exception {
        List<String> configNames = new ArrayList<String>();
        ResultSetMetaData metaData = resultSet.getMetaData();
        while (resultSet.next()) {
            // The column count comes from the metadata and is the same for every row. Values are
            // read by column name rather than by index.
            final int columnCount = metaData.getColumnCount();
            for (int column = 1; column < columnCount + 1; column++) {
                final String curColumnName = metaData.getColumnName(column);
                final String curColValue = resultSet.getString(curColumnName);
                configNames.add(curColValue);
            }
        }
        return configNames;
    }

    /**
     * Keys the map by column value, reading every column of every row just as
     * processConfigNamesQuery does.
     */
    private static Map<String, Integer> processAndCountConfigNamesQuery(final ResultSet resultSet) throws Exception {
        Map<String, Integer> configNamesCount = new HashMap<String, Integer>();
        ResultSetMetaData metaData = resultSet.getMetaData();
        while (resultSet.next()) {
            final int columnCount = metaData.getColumnCount();
            for (int column = 1; column < columnCount + 1; column++) {
                final String curColumnName = metaData.getColumnName(column);
                final String curColValue = resultSet.getString(curColumnName);
                Integer count = configNamesCount.get(curColValue);
                if (count != null) {
                    configNamesCount.put(curColValue, count + 1);
                } else {
                    configNamesCount.put(curColValue, 0);
                }
            }
        }
        return configNamesCount;
    }


    /**
     * Fills mModuleTypesMap from the ModuleInstanceDescriptors record in RegionConfigurations. An
     * empty document leaves the map empty and is only logged at debug level. Each item holds
     * either a ModuleInstanceGroup with several descriptors or a single descriptor. Both kinds add
     * id→moduleId pairs, and a repeated id keeps the moduleId seen last.
     */
    private void fillModuleTypesMap() throws IOException, SQLException {
        // Get configuration ModuleInstanceDescriptors XML document from db
        final String tableName = "RegionConfigurations";
        final String columnName = "ConfigTypeId";
        final String columnValue = "ModuleInstanceDescriptors";
        String content;
        content = ConfigManFileOperations.retrieveContentFromDB(tableName, columnName, columnValue);

        if (content.equalsIgnoreCase("")) {
            if (log.isDebugEnabled()) {
                log.debug("Configuration " + columnValue + " XML contains no content.");
            }
            return;
        }

        // Unmarshall the ModuleInstanceDescriptors
        final StringReader reader = new StringReader(content);
        try {
            // Castor binds the XML to the generated descriptor classes. A MarshalException or
            // ValidationException is rethrown below as an IOException that carries the original
            // cause.
            final ModuleInstanceDescriptorsComplexType configObject = (ModuleInstanceDescriptorsComplexType) Unmarshaller
                    .unmarshal(ModuleInstanceDescriptorsComplexType.class, reader);

            final int itemCount = configObject.getModuleInstanceDescriptorsComplexTypeItemCount();
            for (int i = 0; i < itemCount; i++) {
                final ModuleInstanceDescriptorsComplexTypeItem choice = configObject.getModuleInstanceDescriptorsComplexTypeItem(i);
                final ModuleInstanceGroupComplexType group = choice.getModuleInstanceGroup();
                if (group != null) {
                    final int descriptorCount = group.getModuleInstanceDescriptorCount();
                    for (int j = 0; j < descriptorCount; j++) {
                        final ModuleInstanceDescriptorComplexType moduleInstanceDescriptor = group.getModuleInstanceDescriptor(j);
                        mModuleTypesMap.put(moduleInstanceDescriptor.getId(), moduleInstanceDescriptor.getModuleId());
                    }
                } else {
                    final ModuleInstanceDescriptorComplexType moduleInstanceDescriptor = choice.getModuleInstanceDescriptor();
                    mModuleTypesMap.put(moduleInstanceDescriptor.getId(), moduleInstanceDescriptor.getModuleId());
                }
            }
        } catch (MarshalException | ValidationException e) {
            throw new IOException("Error while unmarshalling file " + "moduleInstanceDescriptors" + ": " + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Gets all active versions and the associated version numbers of table tableName and column, columnName, in the db
     * Returns a map contaning the columns and their versions
     *
     */

    public static Map<String, String> getActiveVersionsMapFromDB(final String tableName, final String columnName) throws Exception {
        // Default versions live in a companion table whose name is "default" followed by the table
        // name, for example defaultModuleParameters for ModuleParameters.
        final String defaultTableName = "default" + tableName;
        final Map<String, String> map = new HashMap<>();
        final String sqlString = "SELECT " + columnName + ", defaultVersion FROM " + defaultTableName;

        try (final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
                final ExtendedStatement statement = connection.createStatement();
                final ResultSet resultSet = statement.executeQuery(sqlString)) {

            while (resultSet.next()) {
                // One map entry per row, from the id column to defaultVersion. If an id appears
                // twice, the row read last wins.
                map.put(resultSet.getString(1), resultSet.getString(2));
            }
        }
        return map;
    }


    /**
     * Updates the default version of table tableName and column, columnName, in the db
     *
     * @param newVersion the new default version, or null to clear it
     */
    public static void updateDefaultVersion(final String tableName, final String columnName, final String columnValue, final String newVersion)
            throws Exception {
        final String sqlString;
        // ReportTemplates gets extra handling because its Default rows may hold an id with or
        // without the file extension.
        final boolean fixReportTemplates = TextUtils.equals(tableName, "ReportTemplates");
        if (fixReportTemplates) {
            // Remove existing DefaultReportTemplates for configTypeId with null defaultVersion
            try (final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
                    final ExtendedPreparedStatement fixDuplicatesStatement = connection
                            .prepareStatement("DELETE FROM DefaultReportTemplates WHERE configTypeId=? AND defaultVersion IS NULL"
                                    + " AND EXISTS ( SELECT configTypeId FROM DefaultReportTemplates WHERE configTypeId=?)")) {
                // Deletes the extension-less row, for example "report", whose defaultVersion is
                // null, but only if a row for the full id "report.html" exists. This runs and
                // commits on its own connection before the update below.
                fixDuplicatesStatement.setString(1, FileUtils.getNameWithoutExt(columnValue));
                fixDuplicatesStatement.setString(2, columnValue);
                if (fixDuplicatesStatement.executeUpdate() > 0) {
                    if (log.isDebugEnabled())
                        log.debug("Removed " + fixDuplicatesStatement.getUpdateCount() + " DefaultReportTemplate(s)");
                }
                connection.commit();
            }

            // Update DefaultReportTemplates.configTypeId to fix old configTypeIds without extension
            sqlString = "UPDATE DefaultReportTemplates SET defaultVersion=?, modificationTime=?, localAvailableTime=?, configTypeId=?"
                    + " WHERE configTypeId=? OR " + columnName + "=?";
        } else {
            // In this form only columnName is left as a parameter after the three SET columns. It
            // is bound by name below.
            sqlString = "UPDATE Default" + tableName + " SET defaultVersion=?, modificationTime=?, localAvailableTime=?" + " WHERE " + columnName + "=?";
        }
        // The same whole-second time is written to both modificationTime and localAvailableTime.
        final long modificationTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());

        try (final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
                final ExtendedPreparedStatement updateStatement = connection.prepareStatement(sqlString)) {
            if (fixReportTemplates) {
                updateStatement.setString(4, columnValue);
                updateStatement.setString(5, columnValue);
                updateStatement.setString(6, FileUtils.getNameWithoutExt(columnValue));
            } else {
                // ExtendedPreparedStatement is used here to bind by column name, so the
                // placeholder for columnName is filled without counting positions.
                updateStatement.setString(columnName, columnValue);
            }

            if (newVersion == null)
                updateStatement.setNull("defaultVersion", Types.VARCHAR);
            else
                updateStatement.setString("defaultVersion", newVersion);
            updateStatement.setTimestamp("modificationTime", modificationTime);
            updateStatement.setTimestamp("localAvailableTime", modificationTime);
            final int updateCount = updateStatement.executeUpdate();
            // When no row matches, an exception is thrown before commit, so the update is not
            // committed.
            if (updateCount == 0)
                throw new Exception("Cannot find row in " + tableName + " table for value " + columnValue);
            connection.commit();
        }
    }

    public List<ConfigGroup> getConfigGroupList() {
        return mConfigGroupList;
    }

    /**
     * The lookup lower-cases typeName, so "Foo" and "foo" find the same entry. An unknown type
     * gives a new empty list. A known type gives the stored list itself, so changes made to it
     * show up in the shared map.
     */
    public List<ConfigValidationRef> getValidationRefsList(final String typeName) {
        List<ConfigValidationRef> configRefs;

        final List<ConfigValidationRef> configRefsObj = mValidationRefsMap.get(typeName.toLowerCase());

        if (configRefsObj == null) {
            configRefs = new ArrayList<>();
        } else {
            try {
                configRefs = configRefsObj;
            } catch (final ClassCastException cce) {
                configRefs = new ArrayList<>();
            }
        }

        return configRefs;
    }


    /**
     * Returns the subdir of a config item from the description in the passed sql query
     * 
     */
    public static String getSubDir(final String tableName, final String columnName, final String columnValue, final String version) {
        // Any SQLException is logged and swallowed, so callers always get a String. It is "" when
        // nothing is found, when the description has no usable slash, or when the query fails.
        String groupSubDirName = null;
        try {

            final String sqlString = getSubdirForActiveVersionSQLString(tableName, columnName);

            try (final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
                    final ExtendedPreparedStatement statement = connection.prepareStatement(sqlString)) {
                statement.setString(1, columnValue);
                statement.setString(2, version);
                try (final ResultSet resultSet = statement.executeQuery()) {
                    if (resultSet.next()) {
                        groupSubDirName = getSubdir(resultSet);
                    }
                }
            }

        } catch (final SQLException sqlException) {
            log.error("Error retrieving filenames from database for table " + tableName, sqlException);
        }
        return groupSubDirName != null ? groupSubDirName : "";
    }

    /**
     * Two parameters, id then version, select the description of one exact version.
     */
    public static String getSubdirForActiveVersionSQLString(final String tableName, final String columnName) {
        return new StringBuilder().append("SELECT description ").append(" FROM ").append(tableName).append(" WHERE ").append(columnName).append(" = ? AND ")
                .append(" version = ? ").toString();
    }

    /**
     * One parameter, the id, lists the descriptions of all its versions with the most recently
     * created first.
     */
    public static String getSubdirForVersionsSQLString(final String tableName, final String columnName) {
        return "SELECT description ".concat(" FROM ").concat(tableName).concat(" WHERE ").concat(columnName).concat(" = ? ").concat("ORDER BY creationTime DESC");
    }

    /**
     * Reads column 1 as a path and returns everything before the last '/'. For "a/b/c.xml" it
     * returns "a/b". It returns null for a path with no slash, for a path like "/c.xml" whose only
     * slash is at index 0, and for a null value.
     */
    public static String getSubdir(final ResultSet resultSet) throws SQLException {
        String fileName = resultSet.getString(1);
        if (fileName != null) {
            final int index = fileName.lastIndexOf('/');
            if (index > 0) {
                return fileName.substring(0, index);
            }
        }
        return null;
    }

    /**
     * Updates the local configs of table tableName and column, columnName, in the db by fetching the latest version;
     */
    public static void updateLocalConfigs(final String tableName, final String columnName, final FewsSession session) throws Exception {
        // Two parallel lists filled in step: entry i of getNewVersions is the id and entry i of
        // oldVersions its current version. The session's reply is paired with them by the same
        // index.
        final List<String> getNewVersions = new ArrayList<>();
        final List<String> oldVersions = new ArrayList<>();
        try (final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection()) {
            /* 1. Get all config's & their version from databases */
            try (final ExtendedPreparedStatement queryStatement = connection
                    .prepareStatement("SELECT " + columnName + ", version FROM " + tableName + " WHERE version LIKE 'CM:%' OR version LIKE 'cm:%' ");
                    final ResultSet resultSet = queryStatement.executeQuery()) {
                while (resultSet.next()) {
                    final String theConfigFileID = resultSet.getString(1);
                    final String version = resultSet.getString(2);
                    getNewVersions.add(theConfigFileID);
                    oldVersions.add(version);
                }
            }

            /*
             * 2. Ask the master controller for the new versions of the configs read from db.
             */
            final List<IdVersionPair> newVersions = session.getNewVersions(tableName, getNewVersions, doCaseInsensitiveCheck());

            /*
             * 3. Insert configs in DB again.
             */
            final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());

            try (final ExtendedPreparedStatement updateStatement = connection
                    .prepareStatement("UPDATE " + tableName + " SET " + columnName + "=?, version=?, localAvailableTime=? WHERE " + columnName + "=? AND version=?");
                    final ExtendedPreparedStatement statementDefault = connection.prepareStatement(
                            "UPDATE Default" + tableName + " SET " + columnName + "=?, defaultVersion=?, modificationTime=?, localAvailableTime=? WHERE " + columnName
                                    + "=? AND defaultversion=?")) {
                // Runs up to the reply's size. Each update matches a row on its old id and old
                // version, so a row changed in the meantime is simply not updated.
                for (int n = newVersions.size(), cnt = 0; cnt < n; cnt++) {
                    final String configFileId = getNewVersions.get(cnt);
                    final IdVersionPair idVersionPair = newVersions.get(cnt);
                    final String configFileIdFromMc = idVersionPair.getId();
                    final String newVersion = idVersionPair.getVersion();
                    final String oldVersion = oldVersions.get(cnt);
                    // With the case check on, an id that the session returns in a different
                    // spelling, such as "Grid.xml" for "grid.xml", is renamed to that spelling in
                    // both tables.
                    final boolean caseInsensitiveMatchFound = doCaseInsensitiveCheck() && !configFileId.equals(configFileIdFromMc);

                    updateStatement.setString(1, caseInsensitiveMatchFound ? configFileIdFromMc : configFileId);
                    // Same value as newVersion in the line above.
                    updateStatement.setString(2, newVersions.get(cnt).getVersion());
                    updateStatement.setTimestamp(3, now);
                    updateStatement.setString(4, configFileId);
                    updateStatement.setString(5, oldVersion);
                    updateStatement.executeUpdate();

                    // also update default config file
                    statementDefault.setString(1, caseInsensitiveMatchFound ? configFileIdFromMc : configFileId);
                    statementDefault.setString(2, newVersion);
                    statementDefault.setTimestamp(3, now);
                    statementDefault.setTimestamp(4, now);
                    statementDefault.setString(5, configFileId);
                    statementDefault.setString(6, oldVersion);
                    statementDefault.executeUpdate();
                }
            }
            // One commit covers every update to the table and its Default table, done on the same
            // connection that was queried.
            connection.commit();
        }
    }

    /**
     * Does the same job as updateLocalConfigs, but asks the session once per row while the query
     * result is still open. Ids are never renamed, and case checking is not used.
     */
    public static void updateLocalConfigsIndividualMessages(final String tableName, final String columnName, final FewsSession session) throws Exception {
        final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        try (final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
                final ExtendedPreparedStatement statement = connection.prepareStatement(
                        "UPDATE " + tableName + " SET version=?, localAvailableTime=? WHERE " + columnName + "=? AND version = ?");
                final ExtendedPreparedStatement statementDefault = connection.prepareStatement(
                        "UPDATE Default" + tableName + " SET defaultVersion=?, modificationTime=?, localAvailableTime=? WHERE " + columnName + "=? AND defaultversion = ?")) {

            // 1. get all config's & their version from databases
            try (final ExtendedPreparedStatement queryStatement = connection
                    .prepareStatement("SELECT " + columnName + ", version FROM " + tableName + " WHERE version LIKE 'CM:%' OR version LIKE 'cm:%' ");
                    final ExtendedResultSet resultSet = queryStatement.executeQuery()) {
                while (resultSet.next()) {
                    final String configFileId = resultSet.getString(1);
                    final String version = resultSet.getString(2);

                    // 2. Ask the master controller for the new version of this config
                    final String newMCVersion = session.getNewVersion(tableName, configFileId);

                    // 3. insert configs in DB again.
                    statement.setString(1, newMCVersion);
                    statement.setTimestamp(2, now);
                    statement.setString(3, configFileId);
                    statement.setString(4, version);
                    statement.executeUpdate();

                    // also update default config file
                    statementDefault.setString(1, newMCVersion);
                    statementDefault.setTimestamp(2, now);
                    statementDefault.setTimestamp(3, now);
                    statementDefault.setString(4, configFileId);
                    statementDefault.setString(5, version);
                    statementDefault.executeUpdate();
                }
            }
            // All per-row updates are committed together only after the whole result set has been
            // processed.
            connection.commit();
        }
    }

    /**
     * Computed once and cached in the static field. Without the doCaseConsistencyCheckOnMc
     * property the check is on for an MS Access data source and off for any other. A property
     * value counts as true only if it is "true" in any letter case.
     */
    private static boolean doCaseInsensitiveCheck() {
        if (doCaseInsensitiveCheck == null) {
            final boolean useMsAcccess = ConfigConnection.getDataSource() instanceof MsAccessExtendedDataSource;
            final String text = GlobalProperties.get("doCaseConsistencyCheckOnMc", useMsAcccess ? "true" : "false");
            doCaseInsensitiveCheck = text.equalsIgnoreCase("true");
        }
        return doCaseInsensitiveCheck;
    }
}

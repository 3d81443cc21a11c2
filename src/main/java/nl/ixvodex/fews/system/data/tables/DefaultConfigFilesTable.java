/*
 * Reads and writes one default-config table, whose rows are keyed by a caller-named id column and
 * carry defaultVersion, newVersion, modificationTime and localAvailableTime columns. The
 * constructor requires the table name to start with "Default" in any casing and keeps the rest as
 * the stripped name stamped on every DefaultConfigFileData it builds. getAll(ConfigFiles) resolves
 * each active row to a ConfigFile by name and default version, while getAll() returns the raw row
 * data. addDefaultConfig inserts or updates a row and deactivateDefaultConfig nulls its default
 * version, both through updatable result sets. Both reads reset the shared dataValid flag at their
 * start and clear it when a row fails, so isDataValid describes the most recent read.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.master.common.util.MCWorkflowDefs;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.FileDescriptor;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

public class DefaultConfigFilesTable
{

    private static final Logger log = Logger.getLogger(DefaultConfigFilesTable.class);
    private final String tableName;
    private final String idColumnName;
    private final ExtendedDataSource dataSource;
    /**
     * Full-table query shared by both getAll methods.
     */
    private final String sqlWholeTable;
    /**
     * Selects the row for one id; the id is bound as parameter 1 on each call, and the two writing
     * methods open it as an updatable result set.
     */
    private String sqlSelectDefaultConfig;

    private final String tableNameUpperCase;
    /**
     * Starts true and is set back to true at the start of each getAll call. It turns false when a
     * row throws or a row's config file cannot be found, so it only reports on the last read.
     */
    private boolean dataValid = true;

    public boolean isDataValid()
    {
        return dataValid;
    }

    /**
     * Table name without its first seven characters, for example "DefaultTables" gives "Tables";
     * it becomes the config table name of each DefaultConfigFileData.
     */
    private String mStrippedTableName;

    public DefaultConfigFilesTable(ExtendedDataSource dataSource, String tableName, String idColumnName)
            throws DataStoreException
    {

        if (dataSource == null)
            throw new IllegalArgumentException("dataSource == null");
        if (tableName == null)
            throw new IllegalArgumentException("tableName == null");
        if (idColumnName == null)
            throw new IllegalArgumentException("idColumnName == null");
        this.dataSource = dataSource;
        this.tableName = tableName;
        tableNameUpperCase = tableName.toUpperCase();

        // The prefix test ignores case and the cut is by length, so "DEFAULTTables" also yields
        // "Tables"; any other name is rejected before a query string is built.
        if (tableName.toLowerCase().startsWith("default"))
        {
            mStrippedTableName = tableName.substring("Default".length());
            
        }
        else
        {
            throw new IllegalArgumentException("Argument tableName should start with 'Default'");
        }

        // The table and id column names are concatenated into the SQL text; only the id value in
        // the second query is a bound parameter.
        sqlWholeTable = "SELECT * FROM " + tableName;
        sqlSelectDefaultConfig = "SELECT * FROM " + tableName + " WHERE " + idColumnName + " = ?";
        this.idColumnName = idColumnName;
    }

    /**
     * Only rows whose name is not an MC workflow, whose default version is non-empty and whose
     * file is known to configFiles end up in the array; the other rows are skipped.
     */
    public ConfigFile[] getAll(ConfigFiles configFiles) throws DataStoreException
    {
        dataValid = true;
        boolean error = false;
        final List<ConfigFile> res = new ArrayList<ConfigFile>();
        try
        {
            final ExtendedConnection connection = dataSource.getConnection();
            try
            {
                final ExtendedPreparedStatement statement = connection.prepareStatement(sqlWholeTable);
                try
                {
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try
                    {
                        while (resultSet.next())
                        {
                            // A failure in one row is passed to resultSet.error and marks the read
                            // invalid, but the loop goes on with the next row.
                            try
                            {
                                final ConfigFile configFile = readRow(resultSet, configFiles);
                                if (configFile == null)
                                    continue;
                                res.add(configFile);
                            }
                            catch (Exception e)
                            {
                                resultSet.error(e);
                                error = true;
                            }
                        }
                    }
                    finally
                    {
                        resultSet.close();
                    }
                }
                finally
                {
                    statement.close();
                }
            }
            finally
            {
                connection.close();
            }
        }
        catch (SQLException e)
        {
            throw new DataStoreException("Error during reading all defaults from table: " + tableName, e);
        }
        // readRow may already have cleared dataValid for a config file it could not find; this
        // adds the rows that threw.
        if(error)
        {
            dataValid = false;
        }
        if (log.isDebugEnabled())
            log.debug(res.size() + " rows found in " + tableName + " table");
        return res.toArray(new ConfigFile[res.size()]);
    }

    /**
     * A null id throws, and getAll catches it per row, so such a row only marks the data invalid.
     */
    private ConfigFile readRow(ResultSet resultSet, ConfigFiles configFiles) throws SQLException, DataStoreException
    {
        final String name = resultSet.getString(idColumnName);
        if (name == null)
            throw new DataStoreException("SQL script is corrupt, id is required");
        // MC workflow rows are skipped without touching dataValid.
        if(MCWorkflowDefs.isMCWorkFlow(name))
        {
            if(log.isDebugEnabled())
                log.debug("Skip MC default config file " +name);
            return null;
        }
        String version = resultSet.getString("defaultVersion");
        // A null or empty default version, as written by deactivateDefaultConfig, marks an
        // inactive row; it is skipped and not counted as an error.
        if (version == null || version.length() == 0)
            return null;
        // The lookup key is the row's name together with its default version. A miss is logged and
        // clears dataValid, and the null return makes getAll skip the row.
        ConfigFile res = configFiles.getDoNotCall(new FileDescriptor(name, version));
        if (res == null)
        {
            log.error("DataStore.Error: Cannot find default config file "+ tableName + ' ' + name + ' ' + version);
            dataValid = false;
        }
        return res;
    }

    /**
     * Builds the raw row data for getAll(); unlike the other overload it keeps inactive and MC
     * rows.
     */
    private DefaultConfigFileData readRow(ResultSet resultSet) throws SQLException, DataStoreException
    {

        final String configTypeId = resultSet.getString(idColumnName);
        if (configTypeId == null)
            throw new DataStoreException("SQL script is corrupt, configTypeId is required");
        String defaultVersion = resultSet.getString("defaultVersion");
        // An absent default version becomes "", so the returned data never holds null there;
        // DefaultConfigFileData.equals accepts that as matching null.
        if (defaultVersion == null)
            defaultVersion = "";
        final String newVersion = resultSet.getString("newVersion");
        Timestamp modificationTime = resultSet.getTimestamp("modificationTime");
        Timestamp localAvailableTime = resultSet.getTimestamp("localAvailableTime");
        // A row without a modification time takes its local available time. If both are null,
        // getTime throws a NullPointerException, which getAll catches per row, dropping the row
        // and clearing dataValid.
        if (modificationTime == null)
            modificationTime = localAvailableTime;
        return new DefaultConfigFileData(mStrippedTableName, configTypeId, defaultVersion, newVersion, modificationTime
                .getTime(), localAvailableTime.getTime());
    }

    /**
     * Results go into a HashSet, so rows equal under DefaultConfigFileData.equals (same id,
     * stripped table name and default version) are kept once.
     */
    public Set<DefaultConfigFileData> getAll() throws DataStoreException
    {

        if (log.isDebugEnabled())
            log.debug("Search for all entries " + tableName + ' ');
        dataValid = true;
        final Set<DefaultConfigFileData> res = new HashSet<DefaultConfigFileData>();
        try
        {
            final ExtendedConnection connection = dataSource.getConnection();
            try
            {
                final ExtendedPreparedStatement statement = connection.prepareStatement(sqlWholeTable);
                try
                {
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try
                    {
                        while (resultSet.next())
                        {
                            try
                            {
                                final DefaultConfigFileData descriptor = readRow(resultSet);
                                if (descriptor == null)
                                    continue;
                                res.add(descriptor);
                            }
                            catch (Exception e)
                            {
                                // A row that throws here, for example one with a null id or with
                                // both times null, is reported, left out of the set and clears
                                // dataValid.
                                resultSet.error(e);
                                dataValid = false;
                            }
                        }
                    }
                    finally
                    {
                        resultSet.close();
                    }
                }
                finally
                {
                    statement.close();
                }
            }
            finally
            {
                connection.close();
            }
        }
        catch (SQLException e)
        {
            throw new DataStoreException("Error reading existing import status data from database", e);
        }
        if (log.isDebugEnabled())
            log.debug("Rows found " + res.size() + " records");
        return res;
    }

    /**
     * @param theData DefaultConfigFileData to be added.
     */
    public void addDefaultConfig(DefaultConfigFileData theData) throws DataStoreException
    {
        if (theData == null)
            throw new IllegalArgumentException("theConfigRevisionData must not be null");
        if (theData.getId() == null)
            throw new IllegalArgumentException("Id must not be null");

        try
        {
            final ExtendedConnection connection = dataSource.getConnection();
            // Taken once, so a new row gets identical modification and local available times.
            final long now = System.currentTimeMillis();
            try
            {
                final ExtendedPreparedStatement statement = connection.prepareStatement(sqlSelectDefaultConfig,
                        ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                statement.setString(1, theData.getId());
                try
                {
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try
                    {
                        // No row for the id means the cursor has nothing to update, so the insert
                        // row is used instead.
                        final boolean isNew = !resultSet.next();
                        if (isNew)
                        {
                            resultSet.moveToInsertRow();
                            resultSet.updateString(idColumnName, theData.getId());
                            resultSet.updateString("defaultVersion", theData.getDefaultVersion());
                            // A new row always gets newVersion 0 and both times set to now; the
                            // new version and the times held in theData are not written.
                            resultSet.updateInt("newVersion", 0);
                            resultSet.updateTimestamp("modificationTime", now);
                            resultSet.updateTimestamp("localAvailableTime", now);
                            resultSet.insertRow();
                        }
                        else
                        {
                            // An existing row keeps its newVersion and localAvailableTime; only
                            // the default version and the modification time change.
                            resultSet.updateString("defaultVersion", theData.getDefaultVersion());
                            resultSet.updateTimestamp("modificationTime", now);
                            resultSet.updateRow();
                        }
                    }
                    finally
                    {
                        resultSet.close();
                    }
                }
                finally
                {
                    statement.close();
                }
            }
            finally
            {
                connection.close();
            }
        }
        catch (SQLException e)
        {
            throw new DataStoreException(e);
        }
    }

    /**
     * Marks the id's row inactive by nulling its default version, so getAll(ConfigFiles) then
     * skips it and getAll() returns it with an empty default version. If there is no row for the
     * id, nothing is changed.
     */
    public void deactivateDefaultConfig(String configTypeId) throws DataStoreException
    {
        if (configTypeId == null)
            throw new IllegalArgumentException("theConfigRevisionData must not be null");

        try
        {
            final ExtendedConnection connection = dataSource.getConnection();
            final long now = System.currentTimeMillis();
            try
            {
                final ExtendedPreparedStatement statement = connection.prepareStatement(sqlSelectDefaultConfig,
                        ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                statement.setString(1, configTypeId);
                try
                {
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try
                    {
                        final boolean isDefauktConfigStillPresent = resultSet.next();
                        if (isDefauktConfigStillPresent)
                        {
                            resultSet.updateString("defaultVersion", null);
                            resultSet.updateTimestamp("modificationTime", now);
                            resultSet.updateRow();
                        }
                    }
                    finally
                    {
                        resultSet.close();
                    }
                }
                finally
                {
                    statement.close();
                }
            }
            finally
            {
                connection.close();
            }
        }
        catch (SQLException e)
        {
            throw new DataStoreException(e);
        }
    }

    public String getTableName()
    {
        return tableName;
    }

    public String getTableNameUpperCase()
    {
        return tableNameUpperCase;
    }

}

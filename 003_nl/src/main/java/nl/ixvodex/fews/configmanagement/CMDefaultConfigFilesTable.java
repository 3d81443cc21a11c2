/*
 * Reads and writes one "Default..." database table that holds, per config id, a default version, a
 * new version and two timestamps. The constructor builds the table's SELECT, INSERT and UPDATE
 * statements from the table and id column names. getAll turns rows into DefaultConfigFileData
 * objects, addDefaultConfig updates a row or inserts it, and deactivateDefaultConfig clears a
 * row's default version. Each database method retries on a new connection after a
 * SQLRecoverableException and wraps any other SQLException in a DataStoreException. The dataValid
 * flag is set by getAll and is false when the last read dropped one or more rows.
 */
package nl.ixvodex.fews.configmanagement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

public final class CMDefaultConfigFilesTable
{
    private static final Logger log = Logger.getLogger(CMDefaultConfigFilesTable.class);
    private final ExtendedDataSource dataSource;
    private final String tableName;
    private final String tableNameUpperCase;

    public String getTableName()
    {
        return tableName;
    }

    public String getTableNameUpperCase()
    {
        return tableNameUpperCase;
    }

    private final String strippedTableName;
    private final String idColumnName;
    private final String sqlAllConfigFileData;
    private final String sqlInsert;
    private final String sqlUpdate;
    /**
     * Starts true. Each getAll attempt resets it, and any row that fails to read sets it to false,
     * so it reflects only the most recent read.
     */
    private boolean dataValid = true;

    public boolean isDataValid()
    {
        return dataValid;
    }

    /**
     * @param dataSource the dataSource for the database
     * @param tableName must start with "Default"
     * @param idColumnName the name of the idColumn
     */
    public CMDefaultConfigFilesTable(ExtendedDataSource dataSource, String tableName, String idColumnName)
    {
        if (dataSource == null)
            throw new IllegalArgumentException("dataSource == null");
        if (tableName == null)
            throw new IllegalArgumentException("tableName == null");
        if (idColumnName == null)
            throw new IllegalArgumentException("idColumnName == null");

        this.dataSource = dataSource;
        this.tableName = tableName;
        this.tableNameUpperCase = tableName.toUpperCase();
        // The prefix test ignores case, so "defaultModules" is accepted as well as
        // "DefaultModules".
        if (!tableName.toLowerCase().startsWith("default"))
            throw new IllegalArgumentException("Argument tableName " + tableName + " should start with 'Default'");

        // Drops the first seven characters, so "DefaultModules" becomes "Modules". This stripped
        // name is given to each DefaultConfigFileData and to the workflow-file check in readRow.
        strippedTableName = tableName.substring("Default".length());

        sqlAllConfigFileData = "SELECT " + idColumnName + ", defaultVersion, newVersion, modificationTime, localAvailableTime FROM " + tableName;

        sqlInsert = "INSERT INTO " + tableName + " (" + idColumnName + ", defaultVersion, newVersion, modificationTime, localAvailableTime) VALUES (?, ?, ?, ?, ?)";

        // The update only touches defaultVersion and modificationTime, so newVersion and
        // localAvailableTime keep their stored values. The callers set the '?' parameters by
        // column name through ExtendedPreparedStatement.
        sqlUpdate = "UPDATE " + tableName + " SET defaultVersion=?, modificationTime=?  WHERE " + idColumnName + "=?";


        this.idColumnName = idColumnName;
    }


    /**
     * Returns null for rows that isMcWorkflowFile matches, and getAll skips those. A deleted or
     * inactive default version becomes an empty string.
     */
    private DefaultConfigFileData readRow(ResultSet resultSet) throws SQLException, DataStoreException
    {
        String configTypeId = resultSet.getString(idColumnName);
        // getAll catches this for the single row, reports it through resultSet.error and carries
        // on, so one bad row does not stop the read.
        if (configTypeId == null)
            throw new DataStoreException("SQL script is corrupt, configTypeId is required");

        if (DefaultConfigFileData.isMcWorkflowFile(strippedTableName, configTypeId))
            return null;

        String defaultVersion = resultSet.getString("defaultVersion");
        if (DefaultConfigFileData.isDeletedOrInactiveFileVersion(defaultVersion))
            defaultVersion = "";
        String newVersion = resultSet.getString("newVersion");
        Timestamp modificationTime = resultSet.getTimestamp("modificationTime");
        Timestamp localAvailableTime = resultSet.getTimestamp("localAvailableTime");
        // For example, a row with a null modificationTime and a localAvailableTime of T gives an
        // object whose two times are both T.
        if (modificationTime == null)
            modificationTime = localAvailableTime;
        return new DefaultConfigFileData(strippedTableName, configTypeId, defaultVersion, newVersion, modificationTime.getTime(), localAvailableTime.getTime());
    }

    /**
     * @return Set of all config files for this tableName, never null
     */
    public Set<DefaultConfigFileData> getAll() throws DataStoreException
    {
        // Loops until one full read succeeds or a SQLException that is not recoverable is thrown.
        // A recoverable failure starts the whole query again.
        if (log.isDebugEnabled()) log.debug("Search for all entries " + tableName + ' ');
        //noinspection InfiniteLoopStatement
        while (true)
        {
            dataValid = true;

            // A new set for each attempt, so rows read on a connection that was lost are thrown
            // away rather than merged into the retry.
            Set<DefaultConfigFileData> res = new HashSet<DefaultConfigFileData>();
            try (ExtendedConnection connection = dataSource.getConnection();
                 ExtendedPreparedStatement statement = connection.prepareStatement(sqlAllConfigFileData);
                 ExtendedResultSet resultSet = statement.executeQuery())
            {
                while (resultSet.next())
                {
                    try
                    {
                        DefaultConfigFileData defaultConfigFileData = readRow(resultSet);
                        if (defaultConfigFileData != null)
                            res.add(defaultConfigFileData);
                    }
                    catch (SQLRecoverableException sqle)
                    {
                        // Rethrown here, ahead of the general catch below, so the lost connection
                        // triggers a retry instead of being counted as one bad row.
                        throw sqle; // retry, this connection is gone
                    }
                    catch (Exception e)
                    {
                        // Any other failure drops only this row. The error is passed to the result
                        // set's error handler and the data is marked invalid.
                        resultSet.error(e);
                        dataValid = false;
                    }
                }
                return res;
            } catch (SQLRecoverableException sqle)
            {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + sqle.getMessage()); //do not rethrow if sqlException was a retryException
            } catch (SQLException sqle)
            {
                // Any SQLException that is not recoverable ends the retry loop and reaches the
                // caller as a DataStoreException.
                throw new DataStoreException("Error reading existing import status data from database", sqle);
            }
        }
    }

    /**
     * Tries an update first. If no row has this id, it inserts one with newVersion 0 and both
     * timestamps set to the current time. The data object and its id must not be null.
     */
    public void addDefaultConfig (DefaultConfigFileData defaultConfigFileData) throws DataStoreException
    {
        if (defaultConfigFileData == null)
            throw new IllegalArgumentException("defaultConfigFileData must not be null");

        if (defaultConfigFileData.getId() == null)
            throw new IllegalArgumentException("defaultConfigFileData.getId() must not be null");

        //noinspection InfiniteLoopStatement
        while (true)
        {
            // Read once per attempt, so a new row gets the same value for modificationTime and
            // localAvailableTime.
            final long now = System.currentTimeMillis();
            try (ExtendedConnection connection = dataSource.getConnection())
            {
                try (ExtendedPreparedStatement updateStatement = connection.prepareStatement(sqlUpdate))
                {
                    updateStatement.setString(idColumnName, defaultConfigFileData.getId());
                    updateStatement.setString("defaultVersion", defaultConfigFileData.getDefaultVersion());
                    updateStatement.setTimestamp("modificationTime", now);

                    final int updateCount = updateStatement.executeUpdate();
                    // A count of 0 means no row has this id, so control falls through to the
                    // insert on the same connection.
                    if (updateCount > 0)
                    {
                        connection.commit();
                        return;  //update was successful
                    }
                }

                // update was not successful (matching record was not found, so insert a new one)
                try (ExtendedPreparedStatement insertStatement = connection.prepareStatement(sqlInsert))
                {
                    insertStatement.setString(idColumnName, defaultConfigFileData.getId());
                    insertStatement.setString("defaultVersion", defaultConfigFileData.getDefaultVersion());
                    insertStatement.setInt("newVersion", 0);
                    insertStatement.setTimestamp("modificationTime", now);
                    insertStatement.setTimestamp("localAvailableTime", now);
                    insertStatement.executeUpdate();
                }
                // Both paths commit before returning. After a recoverable failure the loop runs
                // the update-then-insert again on a new connection.
                connection.commit();
                return;
            } catch (SQLRecoverableException sqle)
            {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + sqle.getMessage());
            } catch (SQLException sqle)
            {
                throw new DataStoreException(sqle);
            }
        }
    }

    /**
     * Sets the row's defaultVersion to null and stamps modificationTime. If no row has the id,
     * nothing changes, and it still commits and returns normally.
     */
    public void deactivateDefaultConfig(String configTypeId) throws DataStoreException
    {
        if (configTypeId == null)
            throw new IllegalArgumentException("configTypeId must not be null");

        //noinspection InfiniteLoopStatement
        while (true)
        {
            try (ExtendedConnection connection = dataSource.getConnection())
            {
                final long now = System.currentTimeMillis();
                try (ExtendedPreparedStatement updateStatement = connection.prepareStatement(sqlUpdate))
                {
                    updateStatement.setString(idColumnName, configTypeId);
                    updateStatement.setString("defaultVersion", null);
                    updateStatement.setTimestamp("modificationTime", now);
                    updateStatement.executeUpdate();
                }
                connection.commit();
                return;
            } catch (SQLRecoverableException sqle)
            {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + sqle.getMessage());
            } catch (SQLException sqle)
            {
                throw new DataStoreException(sqle);
            }
        }
    }
}

package nl.ixvodex.fews.configmanagement;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Vector;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedStatement;

/**
 * The model for the versions table.
 */

public class ConfigVersionData
{

    /** The model of the config group. */
    private Vector mVersionsModel = new Vector();

    /** The number of columns. */
    private int mColCount;

    /** The hash to store the cache of version. */
    private HashMap mCounterToVersionHashMap;

    /**
     * The getVersionsModel returns the Vector object of the model table.
     * 
     * @return the model
     */
    public Vector getVersionsModel()
    {
        return mVersionsModel;
    }

    /**
     * Gets the number of rows in the table model.
     * 
     * @return the row count
     */
    public int getRowCount()
    {
        return mVersionsModel.size();
    }

    /**
     * Gets the value at the specified row and column.
     * 
     * @param row
     *            the row number
     * @param col
     *            the column number
     * @return the value at
     */
    public Object getValueAt(int row, int col)
    {
        return ((Object[]) mVersionsModel.elementAt(row))[col];
    }

    /**
     * Gets the column version from counter.
     * 
     * @param counter
     *            the counter
     * @return the version from counter
     */
    public Object getVersionFromCounter(String counter)
    {
        return mCounterToVersionHashMap.get(counter);
    }

    /**
     * Runs the passed query and sets the model for the version table to its results.
     * 
     * @param sqlString
     *            the sql string
     */
    private synchronized void setVersionsModel(String sqlString)
    {
        mVersionsModel = new Vector();

        try
        {
            ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
            try
            {
                ExtendedStatement statement = connection.createStatement();
                try
                {
                    ResultSet rs = statement.executeQuery(sqlString);
                    try
                    {
                        ResultSetMetaData meta = rs.getMetaData();
                        mColCount = meta.getColumnCount();

                        mCounterToVersionHashMap = new HashMap();

                        int recCount = -1;
                        while (rs.next())
                        {
                            recCount++;
                            // Create space for another row
                            Object[] record = new Object[mColCount];

                            // Store version
                            record[0] = rs.getObject(1);

                            // store version clean version value for indexing
                            mCounterToVersionHashMap.put(Integer.toString(recCount), record[0]);

                            for (int i = 1; i < mColCount; i++)
                            {
                                record[i] = rs.getObject(i + 1);
                            }

                            mVersionsModel.addElement(record);
                        }
                    }
                    finally
                    {
                        rs.close();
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
        catch(Exception e)
        {

            mVersionsModel = new Vector();
            e.printStackTrace();

        }
    }

    /**
     * This method will update the version table when a new row is selected on the makelist either wise display nothing.
     * 
     * @param node
     *            the node
     */
    public void updateVersionsModel(ConfigurationNode node)
    {

        if (node.isTitle())
        {
            mVersionsModel = new Vector();
        }
        else
        {
            String columnName = node.getColumnName();
            String tableName = node.getTableName();
            // Escape quotes so the value stays a single SQL string literal
            String columnValue = String.valueOf(node.toString()).replace("'", "''");

            String sqlString = "SELECT " + "version, " + "creationTime, " + "CreationUserId, " + "description, " + "name, " + "synchLevel " + "FROM " + tableName + " WHERE " + columnName
                    + " = '" + columnValue + "' ORDER BY creationtime";

            setVersionsModel(sqlString);
        }

    }

    /**
     * Gets the config data for version.
     * 
     * @param version
     *            the version
     * @return the config data for version
     */
    public Object[] getConfigDataForVersion(String version)
    {
        int n = mVersionsModel.size();

        for (int i = 0; i < n; i++)
        {
            if (((Object[]) mVersionsModel.get(i))[0].equals(version))
            {
                return (Object[]) mVersionsModel.get(i);
            }
        }
        return null;
    }
}

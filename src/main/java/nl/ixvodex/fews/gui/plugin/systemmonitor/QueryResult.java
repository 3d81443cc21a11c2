package nl.ixvodex.fews.gui.plugin.systemmonitor;

import nl.ixvodex.util.sql.ExtendedResultSet;

/**
 * Query result data as needed by the <code>JTable</code>.
 */
public interface QueryResult
{
    void updateArray(Object newArray, int maxRows, int maxCols);

    ExtendedResultSet getResultSet();

    /**
     * Method returns the number of columns in the array.
     * @return int
     */
    int getNumCol();

    /**
     * Method returns the number of rows in the array.
     * @return int
     */
    int getNumRow();

    /**
     * Returns a list with the names of the columns in the table.
     * @return list with the column names
     */
    String[] getColumnNames();

    Class[] getColumnClasses();

    /**
     * Row data of the table. getNumRow and getNumCol give its dimensions, and getColumnNames
     * labels its columns.
     */
    Object[][] getArray();
}

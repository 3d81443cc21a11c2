package nl.ixvodex.fews.master.data.dataaccess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCFatalException;

/**
 * Forward-only wrapper over a JDBC result set that always has a current row until it closes
 * itself. Once the last row is passed, or the set is empty, it closes automatically, so callers
 * loop on hasRow() and need close() only when they stop early.
 */
public final class RecordSet implements AutoCloseable {

    private final DatabaseConnection databaseConnection;
    private final ResultSet resultSet;
    private final boolean privateStatement;

    private boolean validRow = true;
    private Object[] currentRow = null;
    private boolean closed = false;

    /**
     * Constructs an active recordset
     *
     * @param databaseConnection Connection calling us (needed for certain field accessor operations)
     * @param resultSet          the JDBC resultset
     * @param privateStatement   if true, the resultset has its own private statement, which is closed by the
     *                           close() method.  Otherwise only the resultset is closed (in which case the ownership of the statement remains
     *                           with the caller)
     * @throws MCException if at any time a database error occurs.
     */
    RecordSet(DatabaseConnection databaseConnection, ResultSet resultSet, boolean privateStatement) throws MCException {
        this.databaseConnection = databaseConnection;
        this.resultSet = resultSet;
        this.privateStatement = privateStatement;

        try {
            // validRow starts true so this first call passes the hasRow() guard. nextRow() clears
            // validRow before calling next(), so if it throws, the finally block still sees no row
            // and closes.
            nextRow(); // get the first row from the database
        } finally {
            if (!validRow) {
                // no result rows -- close statement, etc. and return
                close();
            }
        }
    }

    /**
     * Closes the record set.  It is OK to close an already closed recordest
     *
     * @throws MCException
     */
    @Override
    public void close() throws MCException {
        if (!closed) {
            // closed is only set after the statement or result set closed without error, so a
            // failed close can be called again.
            try {
                // Cleared before closing so that even a failed close leaves no readable row.
                validRow = false;

                // close the private database statement if requested
                if (privateStatement) {
                    // Under JDBC, closing the statement also closes its result set, so the result
                    // set is not closed separately in this branch.
                    Statement statement = resultSet.getStatement();
                    if (statement != null)
                        statement.close();
                } else {
                    // close the resultset
                    resultSet.close();
                }

                // note that recordset is marked closed
                closed = true;
            } catch (SQLException e) {
                throw databaseConnection.databaseError(e, true);
            } catch (Throwable t) {
                // Any other failure, including runtime errors, is wrapped as fatal.
                throw new MCFatalException("Unexpected error", t);
            }
        }
    }

    /// <summary>there is a current row of data in the record set</summary>
    public boolean hasRow() {
        return validRow;
    }

    /**
     * get row data of the current row
     */
    public Object[] getRow() throws MCException {
        if (!hasRow())
            throw new IllegalStateException("Attempted to read past the end of the recordset.");
        // Fields are extracted once per row and cached, and nextRow() clears the cache. The same
        // array is returned on every call, so a caller's changes to it are seen by the typed
        // getters.
        if (currentRow == null) {
            currentRow = databaseConnection.extractFields(resultSet);
        }
        return currentRow;
    }

    /**
     * Advances the pointer to the next row
     * auto-closes the recordset if the end of the rows has been reached
     */
    public void nextRow() throws MCException {
        if (!hasRow())
            throw new IllegalStateException("Attempt to read past the end of the recordset.");

        // The cache and row flag are cleared before next(), so a failing move leaves the set with
        // no current row.
        this.currentRow = null;
        this.validRow = false;
        try {
            // move the DB pointer to the next row
            validRow = resultSet.next();

            // the resultset has ended -- close structure
            if (!validRow)
                close();

        } catch (SQLException e) {
            throw databaseConnection.databaseError(e, true);
        } catch (Throwable t) {
            throw new MCFatalException("Unexpected error", t);
        }
    }

    /**
     * returns a non-NULL object stored at the specified (one-based) column index in the current row
     */
    private Object getObject(int sqlColumnIndex) throws MCException {
        Object[] rows = getRow();

        // Column indexes are one-based as in JDBC: the valid range is 1 to the row's field count.
        if (sqlColumnIndex <= 0)
            throw new IllegalStateException("index <= 0, " + sqlColumnIndex);
        if (sqlColumnIndex > rows.length)
            throw new IllegalStateException("index >= rows.length, " + sqlColumnIndex + ", " + rows.length);

        Object object = rows[sqlColumnIndex - 1];
        // SQL NULL is held as a SqlNull marker, never as Java null. A null entry is rejected as an
        // error here, and the non-nullable getters also reject the marker.
        if (object == null)
            throw new IllegalStateException("object == null at index " + sqlColumnIndex);
        if (object instanceof DatabaseConnection.SqlNull)
            throw new IllegalStateException("object instanceof DatabaseConnection.SqlNull at index " + sqlColumnIndex);

        return object;
    }

    /**
     * returns the object stored at the specified (one-based) column index in the current row,
     * or null if the column holds an SQL NULL
     */
    private Object getNullableObject(int sqlColumnIndex) throws MCException {
        Object[] rows = getRow();

        if (sqlColumnIndex <= 0)
            throw new IllegalStateException("index <= 0, " + sqlColumnIndex);
        if (sqlColumnIndex > rows.length)
            throw new IllegalStateException("index >= rows.length, " + sqlColumnIndex + ", " + rows.length);

        Object object = rows[sqlColumnIndex - 1];
        if (object == null)
            throw new IllegalStateException("object == null at index " + sqlColumnIndex);
        if (object instanceof DatabaseConnection.SqlNull)
            return null;

        return object;
    }

    /**
     * returns a String value from the specified (one-based) column index in the current row
     */
    public String getString(int sqlColumnIndex) throws MCException {
        Object object = getObject(sqlColumnIndex);
        if ( !(object instanceof String) )
          throw new IllegalStateException("!(object instanceof String))");
        return (String) object;
    }

    /**
     * returns a String value from the specified (one-based) column index in the current row
     */
    public String getNullableString(int sqlColumnIndex) throws MCException {
        Object object = getNullableObject(sqlColumnIndex);
        if (object == null)
            return null;
        if ( !(object instanceof String) )
            throw new IllegalStateException("!(object instanceof String))");
        return (String) object;
    }

    /**
     * returns a Date value from the specified (one-based) column index in the current row
     */
    public Date getDate(int sqlColumnIndex) throws MCException {
        Object object = getObject(sqlColumnIndex);
        if ( !(object instanceof Date) )
          throw new IllegalStateException("!(object instanceof Date))");
        return (Date) object;
    }

    /**
     * returns a Date value from the specified (one-based) column index in the current row
     */
    public Date getNullableDate(int sqlColumnIndex) throws MCException {
        Object object = getNullableObject(sqlColumnIndex);
        if (object == null)
            return null;
        if ( !(object instanceof Date) )
            throw new IllegalStateException("!(object instanceof Date))");
        return (Date) object;
    }

    /**
     * returns a Long value from the specified (one-based) column index in the current row
     */
    public Long getNullableLong(int sqlColumnIndex) throws MCException {
        Object object = getNullableObject(sqlColumnIndex);
        if (object == null)
            return null;
        if ( !(object instanceof Number) )
            throw new IllegalStateException("!(object instanceof Number))");
        // Fractional values are truncated, e.g. 2.9 gives 2.
        return ((Number) object).longValue();
    }

    /**
     * returns an int value from the specified (one-based) column index in the current row
     */
    public int getInt(int sqlColumnIndex) throws MCException {
        Object object = getObject(sqlColumnIndex);
        if ( !(object instanceof Number) )
          throw new IllegalStateException("!(object instanceof Number))");
        // Any Number is narrowed with intValue(): 2.9 gives 2, and a Long of 4294967297 gives 1.
        return ((Number) object).intValue();
    }

    /**
     * returns an Integer value from the specified (one-based) column index in the current row
     */
    public Integer getNullableInt(int sqlColumnIndex) throws MCException {
        Object object = getNullableObject(sqlColumnIndex);
        if (object == null)
            return null;
        // Unlike getInt, only an Integer is accepted here; a Long or Double value throws.
        if ( !(object instanceof Integer) )
            throw new IllegalStateException("!(object instanceof Integer))");
        return (Integer) object;
    }
}

package nl.ixvodex.fews.master.data.dataaccess;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.util.Interval;

public class SqlServerJTDSFieldAccesser implements FieldAccesser {

    public SqlServerJTDSFieldAccesser(Connection theJDBCConn) throws MCException {
        myJDBCConn = theJDBCConn;
    }

    /**
     * Bind a row field to a prepared statement parameter slot. If it's an output
     * parameter, register it with the prepared statement
     */
    @Override
    public void bindParam(final PreparedStatement theStatement, final int theIndex, final Object theParam,
                          final boolean isOutParam, final List theCleanupResources) throws MCException, SQLException {
        // A SqlNull carries its own type here, so the null branch below still knows which type to
        // pass to setNull.
        final int theSqlType = DatabaseConnection.getSqlType(theParam);
        // Intervals (-104) are handled as Types.DOUBLE
        final int theDBType = theSqlType == -104 ? Types.DOUBLE : theSqlType;
        // Set the parameter
        if (theParam instanceof DatabaseConnection.SqlNull) {
            // theDBType is used instead of theSqlType so that a null Interval is sent as DOUBLE,
            // not as the private -104 code.
            theStatement.setNull(theIndex, theDBType);
        }
        else if (theSqlType == Types.VARCHAR) {
            theStatement.setString(theIndex, (String)theParam);
        }
        else if (theSqlType == Types.INTEGER) {
            theStatement.setInt(theIndex, ((Integer)theParam).intValue());
        }
        else if (theSqlType == Types.DOUBLE) {
            theStatement.setDouble(theIndex, ((Double)theParam).doubleValue());
        }
        else if (theSqlType == Types.TIMESTAMP) {
            // Timestamps are bound as GMT wall-clock values and cut to whole seconds, so a 12345
            // ms value is stored as 12000 ms.
            theStatement.setTimestamp(theIndex, new Timestamp(trimmedDate((Date)theParam)), myReferenceCalendar);
        }
        else if (theSqlType == -104) {

            // Bind the interval as a double value
            theStatement.setDouble(theIndex, ((Interval)theParam).toDouble());
        }
        else if ((theSqlType == Types.VARBINARY) || (theSqlType == Types.LONGVARBINARY) ||
                 (theSqlType == Types.BINARY) || (theSqlType == Types.BLOB)) {
            theStatement.setBytes(theIndex, (byte[])theParam);
        }        else if ((theSqlType == Types.CLOB) || (theSqlType == Types.LONGVARCHAR)) {
            // Set character lobs as a string:
            theStatement.setString(theIndex, new String((char[])theParam));
        }
        else {
            throw new IllegalArgumentException("Invalid SQL type: " + String.valueOf(theSqlType));
        }
        // If it's an output parameter, register it:
        if (isOutParam) {
            // This check runs after the value has been set, so an input value is already bound
            // when the exception is thrown.
            if (!(theStatement instanceof CallableStatement)) {
                throw new IllegalArgumentException("Can't have output parameter in query");
            }
            final CallableStatement theCall = (CallableStatement)theStatement;
            // Intervals are registered as Types.DOUBLE
            theCall.registerOutParameter(theIndex, theDBType);
        }
    }

    /** No temporary resources are used for parameters, so there is nothing to clean up */
    @Override
    public void cleanupParams(final List theResources) throws SQLException {
    }

    /** Get a parameter bound as output out of the prepared statement */
    @Override
    public Object unbindOutParam(final CallableStatement theStatement, final int theIndex, final Object theOutParam) throws MCException, SQLException {
        // Extract the field from the statement
        Object theParam = null;
        // Get the SQL type of the row field
        final int theSqlType = DatabaseConnection.getSqlType(theOutParam);
        if (theSqlType == Types.VARCHAR) {
            theParam = theStatement.getString(theIndex);
        }
        else if (theSqlType == Types.INTEGER) {
            theParam = new Integer(theStatement.getInt(theIndex));
        }
        else if (theSqlType == Types.DOUBLE) {
            theParam = new Double(theStatement.getDouble(theIndex));
        }
        else if (theSqlType == Types.TIMESTAMP) {
            final Timestamp aTimestamp = theStatement.getTimestamp(theIndex, myReferenceCalendar);
            if (aTimestamp != null) {
                theParam = new Date(trimmedDate(new Date(aTimestamp.getTime())));
            }
        }
        else if (theSqlType == -104) {
            theParam = new Interval(new Double(theStatement.getDouble(theIndex)));
        }        else if ((theSqlType == Types.CLOB) || (theSqlType == Types.BLOB) ||
                   (theSqlType == Types.LONGVARBINARY) || (theSqlType == Types.LONGVARCHAR)) {
            // LOBs cannot be returned as output parameters
            throw new IllegalArgumentException("LOB SQL types not supported as OUT parameters");
        }
        else {
            throw new IllegalArgumentException("Invalid SQL type: " + String.valueOf(theSqlType));
        }
        // Check whether it was a null object
        if (theStatement.wasNull()) {
            theParam = new DatabaseConnection.SqlNull(theSqlType);
        }
        return theParam;
    }

    // -----------------------------------------------------------------------------
    // Data retrieval methods
    // -----------------------------------------------------------------------------

    /**
     * Extract a field from a result set, and creates an object of the
     * relevant class to hold it.
     */
    @Override
    public Object extractField(final ResultSet resultSet, final int columnIndex) throws MCException, SQLException {
        // Get the correct method for extracting the Java objects

        Object theField = null;
        final ResultSetMetaData metaData = resultSet.getMetaData();

        // This is the driver-reported column type, not a type taken from a Java object, so CHAR
        // and VARCHAR both map to VARCHAR.
        final int theDBType = metaData.getColumnType(columnIndex);
        int theSqlType = 0;

        // Get the value (depending on its type)
        if ((theDBType == Types.CHAR) || (theDBType == Types.VARCHAR)) {
            // Retrieve the value as a string
            theField = resultSet.getString(columnIndex);
            theSqlType = Types.VARCHAR;
        }
        else if ((theDBType == Types.INTEGER) ||
                   (theDBType == Types.SMALLINT) || (theDBType == Types.BIGINT) || (theDBType
                == Types.FLOAT) || (theDBType == Types.DOUBLE) || (theDBType == Types.NUMERIC)) {
            // Numeric values are extracted by the shared helper
            return FieldAccesserUtils.getNumeric(resultSet, metaData, columnIndex);
        }
        else if ((theDBType == Types.TIMESTAMP) || (theDBType == Types.DATE) || (theDBType == -100)) {
            final Timestamp aTimestamp = resultSet.getTimestamp(columnIndex, myReferenceCalendar);
            if (aTimestamp != null) {
                theField = new Date(trimmedDate(new Date(aTimestamp.getTime())));
            }
            theSqlType = Types.TIMESTAMP;
        }
        else if ((theDBType == Types.VARBINARY) || (theDBType == Types.BINARY) ||
                   (theDBType == Types.LONGVARBINARY) || (theDBType == Types.BLOB) ||
                   (theDBType == SQL_TYPE_IMAGE)) {
            final byte[] aBytes = resultSet.getBytes(columnIndex);
            theField = aBytes;
            theSqlType = Types.BLOB;
        }
        else if ((theDBType == Types.LONGVARCHAR) || (theDBType == Types.CLOB) ||
                   (theDBType == SQL_TYPE_NTEXT) || (theDBType == SQL_TYPE_TEXT)) {
            // Read the character data as a string and hold it as a char array

            final String aString = resultSet.getString(columnIndex);
            char[] aChars = null;
            if (aString != null) {
                // wasNull below refers to this second read, and a NULL column becomes
                // SqlNull(CLOB) rather than a null array.
                aChars = resultSet.getString(columnIndex).toCharArray();
            }
            theField = aChars;
            theSqlType = Types.CLOB;
        }
        else {
            // Invalid SQL type
            throw new IllegalArgumentException("Invalid database row field type " +
                     Integer.toString(theDBType) + " in column " +
                     metaData.getColumnName(columnIndex));
        }

        // If it was null, create a null type instead
        if (resultSet.wasNull()) {
            theField = new DatabaseConnection.SqlNull(theSqlType);
        }

        return theField;
    }

    /**
     * Returns the text that SQL Server uses in its error message for a
     * duplicate primary key.
     */
    @Override
    public String getDuplicateExceptionString() {
        // This text is compared with driver error messages to recognise duplicate-key failures.
        return "Violation of PRIMARY KEY constraint";
    }

    /**
     * This database does not currently provide support for savepoints
     */
    @Override
    public boolean savepointsSupportedInDB() {
        return false;
    }

    /**
     * This method parses a SQL statement and adds a WITH (UPDLOCK) lock hint before the WHERE / ORDER / GROUP etc.
     */
    @Override
    public String addForUpdate(String theSQL) {
        //if the LOCK does not get inserted in the SQL statement the properly
        //the sql is unchanged and set to a String for return
        String theReturnableString = null;

        //The list to hold the SQL as it is parsed from the tokens
        ArrayList aSQLList = new ArrayList();

        //variables to denote when the FROM token is found and the completion of adding the LOCK
        boolean fromFound = false;
        boolean addDone = false;

        //tokenise the SQL string and parse into object arrays
        String[] theparsedSQL = theSQL.split("\\s");
        //assuming the string is not null process

        if (theparsedSQL.length > 0) {
            for (int i = 0; i < theparsedSQL.length; i++) {
                if (!(addDone)) {
                    // add the relevant text from the FROM to build up the SQL should
                    //  there be a match on the next required token
                    if (theparsedSQL[i].toUpperCase().matches("FROM")) {fromFound = true;}
                    if (fromFound) {
                        if (theparsedSQL[i].toUpperCase().matches("WHERE")) {
                            addDone = true;
                        }
                        else if (theparsedSQL[i].toUpperCase().matches("GROUP") &&
                                     theparsedSQL[i + 1].toUpperCase().matches("BY")) {
                            addDone = true;
                        }
                        else if (theparsedSQL[i].toUpperCase().matches("HAVING")) {
                            addDone = true;
                        }
                        else if (theparsedSQL[i].toUpperCase().matches("ORDER") &&
                                     theparsedSQL[i + 1].toUpperCase().matches("BY")) {
                            addDone = true;
                        }
                        else if (theparsedSQL[i].toUpperCase().matches("UNION")) {
                            addDone = true;
                        }
                        else if (theparsedSQL[i].toUpperCase().matches("FOR") &&
                                     (theparsedSQL[i + 1].toUpperCase().matches("XML") ||
                                      theparsedSQL[i + 1].toUpperCase().matches("BROWSE"))) {
                            addDone = true;
                        }
                        else if (theparsedSQL[i].toUpperCase().matches("OPTION")) {
                            addDone = true;
                        }
                        // The hint goes in front of the first clause keyword after FROM. Example:
                        // "SELECT a FROM t WHERE x=1" becomes " SELECT a FROM t WITH (UPDLOCK)
                        // WHERE x=1". If no such keyword follows FROM, the statement is returned
                        // rejoined but without the hint.
                        if (addDone) {
                            aSQLList.add("WITH");
                            aSQLList.add("(UPDLOCK)");
                        }
                    }
                }
                aSQLList.add(theparsedSQL[i]);
            }
            StringBuffer aBuffer = new StringBuffer();
            for (int j = 0; j < aSQLList.size(); j++) {
                // Each token gets a leading space, so the result always starts with a space.
                aBuffer.append(" " + aSQLList.get(j).toString());
            }
            theReturnableString = aBuffer.toString();
        }
        else { //do not process further
            theReturnableString = theSQL;
        }
        return theReturnableString;
    }

    /**
     * Limits the number of returned rows by adding a TOP clause after the
     * first SELECT keyword of the statement.
     */
    @Override
    public String addRownumLimit(final String theSQL, final Integer theRownum) {
        // if the TOP does not get inserted in the SQL statement the properly
        // the sql is unchanged and set to a string for return

        String theReturnableString = null;

        // the list to hold the SQL as it is parsed from the tokens
        ArrayList aSQLList = new ArrayList();

        // denotes the completion of adding the TOP
        boolean addDone = false;

        // tokenise the SQL string and parse into object arrays
        final String[] theparsedSQL = theSQL.split("\\s");
        // assuming the string is not null process

        if (theparsedSQL.length > 0) {
            for (int i = 0; i < theparsedSQL.length; i++) {
                // For Queries add the TOP to the SELECT operator
                if (!(addDone)) {
                    // Only the first SELECT gets the limit, so later selects such as subqueries
                    // are left alone. Example: "SELECT a FROM t" with 10 gives " SELECT TOP 10 a
                    // FROM t".
                    if (theparsedSQL[i].toUpperCase().matches("SELECT")) {
                        aSQLList.add(theparsedSQL[i]);
                        aSQLList.add("TOP");
                        // theRownum is dereferenced only when a SELECT token is found.
                        aSQLList.add(theRownum.toString());
                        addDone = true;
                    }
                    else {
                        aSQLList.add(theparsedSQL[i]);
                    }
                }
                else {
                    aSQLList.add(theparsedSQL[i]);
                }
            }
            StringBuffer aBuffer = new StringBuffer();
            for (int j = 0; j < aSQLList.size(); j++) {
                aBuffer.append(" " + aSQLList.get(j).toString());
            }
            theReturnableString = aBuffer.toString();
        }
        else { // do not process further
            theReturnableString = theSQL;
        }
        return theReturnableString;
    }

    /**
     * Builds a ROW_NUMBER window query. orderBySql goes inside OVER( ), so it must include the
     * ORDER BY keywords.
     */
    @Override
    public String getSortedPage(final String[] columnSql,
                                final String tableSql,
                                final String whereSql,
                                final String orderBySql,
                                final int start,
                                final int pageSize) {

        final StringBuilder s = new StringBuilder("SELECT ");

        String tablePrefix = "tmpSortedWithRowId.";
        for (int i = 0; i < columnSql.length; i++) {
            s.append(tablePrefix + columnSql[i]);
            if (i != columnSql.length - 1) {
                s.append(", ");
            }
        }

        s.append(" FROM (SELECT ");

        // The inner select qualifies columns with LogEntries., so tableSql must expose that name
        // or alias.
        tablePrefix = "LogEntries.";
        for (int i = 0; i < columnSql.length; i++) {
            s.append(tablePrefix + columnSql[i]);
            if (i != columnSql.length - 1) {
                s.append(", ");
            }
        }

        s.append(", ROW_NUMBER() OVER (");
        s.append(orderBySql);
        s.append(") AS rowId FROM ");
        s.append(tableSql);
        // This is appended directly after tableSql, so it must begin with a space, or be empty.
        s.append(whereSql);
        // ROW_NUMBER starts at 1 and BETWEEN includes both bounds. For example, start 0 with
        // pageSize 10 selects rowId 1 through 10.
        s.append(") AS tmpSortedWithRowId WHERE tmpSortedWithRowId.rowId BETWEEN ");
        s.append(start + 1);
        s.append(" AND ");

        s.append(start + pageSize);

        return s.toString();
    }

    @Override
    public String getStringConcatenationSymbol() throws UnsupportedOperationException {
        return "+";
    }

    @Override
    public String getUpperClobColumnStatement(String columnName) {
        // DATALENGTH counts bytes, which is never less than the character count, so the SUBSTRING
        // covers the whole value.
        return "UPPER(SUBSTRING(" + columnName + ", 1, DATALENGTH(" + columnName + ")))";
    }

    @Override
    public Date getDatabaseTime() throws SQLException {
        final Statement statement = myJDBCConn.createStatement();
        try {
            // GETUTCDATE returns server UTC time. It is read with the reference calendar, so
            // the JVM default zone does not affect the conversion.
            final ResultSet resultSet = statement.executeQuery("SELECT GETUTCDATE()");
            try {
                if (resultSet.next()) {
                    final Timestamp aTimestamp = resultSet.getTimestamp(1, myReferenceCalendar);
                    if (aTimestamp != null) {
                        return new Date(trimmedDate(new Date(aTimestamp.getTime())));
                    }
                }
            }
            finally {
                resultSet.close();
            }
        }
        finally {
            statement.close();
        }
        // Reached when the query returns no row or a NULL value.
        return null;
    }

    @Override
    public String getBlobSizeColumnStatement(String columnName) {
        return "datalength(" + columnName + ")";
    }

    @Override
    public String getBlobKBSizeColumnStatement(String columnName) {
        // The .0 makes the division decimal rather than integer, e.g. 2048 bytes gives 2.0.
        return "(datalength(" + columnName + ")/1024.0)";
    }

    @Override
    public String getBlobMBSizeColumnStatement(String columnName) {
        // 1048576 is 1024 * 1024.
        return "(datalength(" + columnName + ")/1048576.0)";
    }

    // Truncates the date to whole seconds
    private long trimmedDate(final Date theDate) { return theDate.getTime() - theDate.getTime() % 1000; }

    // Calendar to keep Java from messing with time zones
    private final Calendar myReferenceCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

    /**
     * 2005 is the value of Types.CLOB, so these columns take the character-LOB branch of
     * extractField.
     */
    static final int SQL_TYPE_NTEXT = 2005;
    static final int SQL_TYPE_TEXT = 2005;
    /**
     * 2004 is the value of Types.BLOB.
     */
    static final int SQL_TYPE_IMAGE = Integer.valueOf("2004");

    private final Connection myJDBCConn;
}

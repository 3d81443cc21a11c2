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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.util.Interval;

/**
 * PostgreSQL implementation of FieldAccesser. LOB values are bound directly as bytes or strings,
 * so there is nothing to release afterwards. Timestamps use a GMT calendar and whole seconds.
 */
public class PostgresqlFieldAccesser implements FieldAccesser {
    /**
     * 1111 is the value of java.sql.Types.OTHER.
     */
    static final int SQL_TYPE_UNKNOWN = Integer.valueOf("1111");
    private final Connection myJDBCConn;

    public PostgresqlFieldAccesser(Connection theJDBCConn) throws MCException {
        myJDBCConn = theJDBCConn;
    }

    /**
     * Must be implemented for bind values
     *
     * @param theStatement        the PreparedStatement object
     * @param theIndex            the parameter index
     * @param theParam            the parameter value (bind value)
     * @param isOutParam          are we making an OUT parameter?
     * @param theCleanupResources any resources appended to this list must be cleaned up later: see {@link #cleanupParams}
     * @throws MCException
     * @throws SQLException
     */
    @Override
    public void bindParam(PreparedStatement theStatement, int theIndex, Object theParam, boolean isOutParam, List theCleanupResources)
        throws MCException, SQLException {
        final int theSqlType = DatabaseConnection.getSqlType(theParam);
        int theDBType = theSqlType;

        // -104 is the interval type, which is stored as a double
        if (theSqlType == -104) {
            theDBType = Types.DOUBLE;
        } else if (theSqlType == Types.BLOB) {
            // A BLOB null or OUT parameter is declared as BINARY, matching the setBytes binding
            // used for BLOB values below.
            theDBType = Types.BINARY;
        }

        if (theParam instanceof DatabaseConnection.SqlNull)
            theStatement.setNull(theIndex, theDBType);
        else if (theSqlType == Types.VARCHAR) {
            theStatement.setString(theIndex, (String) theParam);
        } else if (theSqlType == Types.INTEGER ||
            theSqlType == Types.BIGINT ||
            theSqlType == Types.SMALLINT) {
            // BIGINT and SMALLINT values must still arrive as Integer. Any other boxed type fails
            // the cast.
            theStatement.setInt(theIndex, ((Integer) theParam));
        } else if (theSqlType == Types.DOUBLE ||
            theSqlType == Types.REAL) {
            theStatement.setDouble(theIndex, ((Double) theParam));
        } else if (theSqlType == Types.TIMESTAMP)
            theStatement.setTimestamp(theIndex, new Timestamp(trimmedDate((Date) theParam)),
                myReferenceCalendar);
        else if (theSqlType == -104)
            theStatement.setDouble(theIndex, ((Interval) theParam).toDouble());

            // binary types are bound as bytes
        else if (theSqlType == Types.BINARY ||
            theSqlType == Types.ARRAY ||
            theSqlType == Types.BLOB) {
            // Byte arrays are bound inline. No temporary object is created, which is why
            // cleanupParams does nothing.
            theStatement.setBytes(theIndex, (byte[]) theParam);
        } else if (theSqlType == Types.CLOB) {
            // Character LOBs are sent as a String built from the char array.
            theStatement.setString(theIndex, new String((char[]) theParam));
        } else
            throw new IllegalArgumentException("Invalid SQL type: " + String.valueOf(theSqlType));

        if (isOutParam) // If making an OUT parameter
        {
            if (!(theStatement instanceof CallableStatement))
                throw new IllegalArgumentException("Can't have output parameter in query");

            final CallableStatement theCall = (CallableStatement) theStatement;
            theCall.registerOutParameter(theIndex, theDBType);
        }
    }

    /**
     * When bind values are prepared using {@link #bindParam}, they
     * may be tagged for cleanup later. This
     * method cleans each object on the given list.
     *
     * @param theResources objects to be cleared
     * @throws SQLException
     */
    @Override
    public void cleanupParams(List theResources) throws SQLException {
        // nothing to do
    }

    /**
     * Must be implemented for OUT parameters
     *
     * @param theStatement the callable Statement object
     * @param theIndex     the parameter index
     * @param theOutParam  the object from which the OUT parameter should be created (only used to get SQL type)
     * @return the OUT parameter retrieved from the JDBC database
     * @throws MCException
     * @throws SQLException
     */
    @Override
    public Object unbindOutParam(CallableStatement theStatement, int theIndex, Object theOutParam) throws MCException, SQLException {
        Object theParam = null;

        // theOutParam only selects the getter. Its value is never read.
        final int theSqlType = DatabaseConnection.getSqlType(theOutParam);

        if (theSqlType == Types.VARCHAR)
            theParam = theStatement.getString(theIndex);
        else if (theSqlType == Types.INTEGER)
            theParam = new Integer(theStatement.getInt(theIndex));
        else if (theSqlType == Types.DOUBLE)
            theParam = new Double(theStatement.getDouble(theIndex));
        else if (theSqlType == Types.TIMESTAMP) {
            final Timestamp aTimestamp = theStatement.getTimestamp(theIndex, myReferenceCalendar);

            if (aTimestamp != null)
                theParam = new Date(trimmedDate(new Date(aTimestamp.getTime())));

        } else if (theSqlType == -104)
            theParam = new Interval(new Double(theStatement.getDouble(theIndex)));
        else if (theSqlType == Types.BLOB ||
            theSqlType == Types.CLOB ||
            theSqlType == Types.LONGVARCHAR ||
            theSqlType == Types.LONGVARBINARY ||
            theSqlType == Types.ARRAY) {
            throw new IllegalArgumentException("LOB SQL types not supported as OUT parameters");
        } else
            throw new IllegalArgumentException("Invalid SQL type: " + String.valueOf(theSqlType));

        // wasNull refers to the getter just called. getInt and getDouble return 0 for SQL NULL.
        if (theStatement.wasNull())
            theParam = new DatabaseConnection.SqlNull(theSqlType);
        return theParam;
    }

    /**
     * Must be implemented for result set fields
     *
     * @param resultSet   the ResultSet object
     * @param columnIndex the field index (first field = 1)
     * @return the field retreived from the JDBC database
     * @throws MCException
     * @throws SQLException
     */
    @Override
    public Object extractField(ResultSet resultSet, int columnIndex) throws MCException, SQLException {
        Object theField = null;
        final ResultSetMetaData metaData = resultSet.getMetaData();
        final int theDBType = metaData.getColumnType(columnIndex);
        String theDBTypeName;
        int theSqlType = 0;

        // The type name "text" is checked because such columns can be reported as VARCHAR or
        // OTHER. They are returned as char[] with CLOB type, like real CLOB columns, so callers
        // get the same Java type on both databases.
        if ((theDBType == Types.VARCHAR) || (theDBType == Types.CHAR) || theDBType == SQL_TYPE_UNKNOWN) {
            theDBTypeName = metaData.getColumnTypeName(columnIndex);
            if (theDBTypeName.equalsIgnoreCase("text")) {
                char[] aChars = null;
                final String aString = resultSet.getString(columnIndex);
                // A NULL text value leaves aChars null, and the wasNull check below turns it into
                // a SqlNull of CLOB type.
                if (aString != null)
                    aChars = resultSet.getString(columnIndex).toCharArray();
                theField = aChars;
                theSqlType = Types.CLOB;
            } else {
                theField = resultSet.getString(columnIndex);
                theSqlType = Types.VARCHAR;
            }
        } else if ((theDBType == Types.INTEGER) ||
            (theDBType == Types.SMALLINT) ||
            (theDBType == Types.BIGINT) ||
            (theDBType == Types.FLOAT) ||
            (theDBType == Types.DOUBLE) ||
            (theDBType == Types.NUMERIC) ||
            (theDBType == Types.REAL)) {
            // Numeric columns return here directly, so the wasNull handling below does not apply
            // to them.
            return FieldAccesserUtils.getNumeric(resultSet, metaData, columnIndex);
        } else if ((theDBType == Types.TIMESTAMP) ||
            (theDBType == Types.DATE) ||
            (theDBType == -100 /* MS SQLServer TIMESTAMP */)) {
            final Timestamp aTimestamp = resultSet.getTimestamp(columnIndex, myReferenceCalendar);

            if (aTimestamp != null)
                theField = new Date(trimmedDate(new Date(aTimestamp.getTime())));

            theSqlType = Types.TIMESTAMP;
        } else if (theDBType == Types.VARBINARY ||
            (theDBType == Types.BINARY) ||
            (theDBType == Types.LONGVARBINARY) ||
            (theDBType == Types.BLOB) ||
            (theDBType == Types.ARRAY)) {
            // Every binary-like column, including ARRAY, is returned as byte[] tagged BLOB.
            final byte[] aBytes = resultSet.getBytes(columnIndex);
            theField = aBytes;
            theSqlType = Types.BLOB;
        } else if ((theDBType == Types.LONGVARCHAR) || (theDBType == Types.CLOB)) {
            char[] aChars = null;
            final String aString = resultSet.getString(columnIndex);
            if (aString != null)
                aChars = resultSet.getString(columnIndex).toCharArray();
            theField = aChars;
            theSqlType = Types.CLOB;
        } else
            throw new IllegalArgumentException("Invalid database row field type " + Integer.toString(theDBType) +
                " in column " + metaData.getColumnName(columnIndex));

        // Must follow the getter call in the chosen branch, because wasNull reports on the last
        // column read.
        if (resultSet.wasNull())
            theField = new DatabaseConnection.SqlNull(theSqlType);

        return theField;
    }

    @Override
    public String getDuplicateExceptionString() {
        // Text found in PostgreSQL's unique-violation error message.
        return "violates unique constraint";
    }

    /**
     * Find out whether the given JDBC connection database supports savepoints
     *
     * @return boolean: true if the given JDBC connection database supports savepoints; else, false.
     */
    @Override
    public boolean savepointsSupportedInDB() {
        boolean bSavepointSupported;

        // Any Throwable, including one from getMetaData, is reported as no savepoint support
        // rather than propagated.
        try {
            bSavepointSupported = myJDBCConn.getMetaData().supportsSavepoints();
        } catch (Throwable t) {
            bSavepointSupported = false;
        }

        return bSavepointSupported;
    }

    /**
     * For record locking, makes a String like
     * "SELECT ABC FROM DEF FOR UPDATE"
     *
     * @param theSQL the original query String
     * @return a String containing theSQL followed by the " FOR UPDATE" phrase
     */
    @Override
    public String addForUpdate(String theSQL) {
        return theSQL + " FOR UPDATE";
    }

    /**
     * Limits the maximum number of rows retrieved by the given query.
     *
     * @param theSQL    the original query string
     * @param theRownum the maximum number of rows we want to retrieve
     * @return an SQL query string with a LIMIT clause
     * @throws UnsupportedOperationException
     */
    @Override
    public String addRownumLimit(String theSQL, Integer theRownum) throws UnsupportedOperationException {
        String theReturnableString = null;

        // An empty query is returned unchanged. A null theSQL, or a null theRownum with a
        // non-empty query, throws NullPointerException. With n = 10 the wrapped query yields at
        // most 10 rows.
        if (!theSQL.equals(""))
            theReturnableString = "SELECT * FROM ( " + theSQL + " ) AS ORIGINAL_QUERY LIMIT " + theRownum.toString();
        else
            theReturnableString = theSQL;

        return theReturnableString;
    }

    @Override
    public String getStringConcatenationSymbol() throws UnsupportedOperationException {
        return "||";
    }

    /**
     * Converts a CLOB column so that its values can be compared in a 'where' condition.
     *
     * @param columnName the name of the CLOB type column
     * @return a String containing the statement to be included in a 'where' condition of a query
     */
    @Override
    public String getUpperClobColumnStatement(String columnName) {
        return "UPPER(" + columnName + ")";
    }

    /**
     * Discards the sub-second part of the given date.
     *
     * @param theDate a date
     * @return the time of the same date in milliseconds, with the sub-second value discarded
     */
    private long trimmedDate(Date theDate) {
        // Truncates toward zero: 1700000000123 gives 1700000000000. Before 1970 the result moves
        // later: -1500 gives -1000.
        return theDate.getTime() - theDate.getTime() % 1000L;
    }

    @Override
    public Date getDatabaseTime() throws SQLException {
        final Statement statement = myJDBCConn.createStatement();
        try {
            // Returns null if no row comes back or the value is NULL.
            final ResultSet resultSet = statement.executeQuery("SELECT CURRENT_TIMESTAMP AT TIME ZONE 'GMT'");
            try {
                if (resultSet.next()) {
                    final Timestamp aTimestamp = resultSet.getTimestamp(1, myReferenceCalendar);
                    if (aTimestamp != null)
                        return new Date(trimmedDate(new Date(aTimestamp.getTime())));
                }
            } finally {
                resultSet.close();
            }
        } finally {
            statement.close();
        }
        return null;
    }

    @Override
    public String getBlobSizeColumnStatement(String columnName) {
        // pg_column_size reports the bytes used to store the value, which may be compressed. It is
        // not necessarily the raw data length.
        return "pg_column_size(" + columnName + ")";
    }

    @Override
    public String getBlobKBSizeColumnStatement(String columnName) {
        // Unlike the Oracle version, this expression is not parenthesised, so operators placed
        // around it follow normal precedence.
        return "pg_column_size(" + columnName + ")/1024.0";
    }

    @Override
    public String getBlobMBSizeColumnStatement(String columnName) {
        return "pg_column_size(" + columnName + ")/1048576.0";
    }

    @Override
    public String getSortedPage(String[] columnSql, String tableSql, String whereSql, String orderBySql, int start,
                                int pageSize) throws UnsupportedOperationException {
        final StringBuilder s = new StringBuilder();

        s.append("SELECT ");
        // Columns are qualified with LogEntries, so tableSql must expose a table or alias of that
        // name.
        String tablePrefix = "LogEntries.";
        for (int i = 0; i < columnSql.length; i++) {
            s.append(tablePrefix + columnSql[i]);
            if (i != columnSql.length - 1) {
                s.append(", ");
            }
        }

        s.append(" FROM ");
        s.append(tableSql);
        // whereSql and orderBySql are appended verbatim. They must carry their own leading space
        // and keywords, or be empty.
        s.append(whereSql);
        s.append(orderBySql);
        s.append(" LIMIT ");
        s.append(pageSize);
        // OFFSET skips start rows, so start is 0-based here: start = 20 with pageSize = 10 returns
        // rows 21 to 30.
        s.append(" OFFSET ");
        s.append(start);
        return s.toString();
    }

    /**
     * Shared by all timestamp binds and reads so that values are stored and read in GMT whatever
     * the JVM default zone is.
     */
    private final Calendar myReferenceCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
}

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
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.util.Interval;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Oracle implementation of FieldAccesser. Timestamps are written and read against a GMT calendar
 * and cut to whole seconds. Byte and char LOB values are bound through temporary LOBs, which the
 * caller must release with cleanupParams.
 */
class OracleFieldAccesser implements FieldAccesser {

    private final Connection myJDBCConn;

    public OracleFieldAccesser(Connection theJDBCConn) throws MCException {
        myJDBCConn = theJDBCConn;
    }

    /**
     * Must be implemented for bind values
     *
     * @param theStatement        the PreparedStatement object
     * @param theIndex            the parameter index
     * @param theParam            the parameter value (bind value)
     * @param isOutParam          are we making an Oracle OUT parameter?
     * @param theCleanupResources any resources appended to this list must be cleaned up later: see {@link #cleanupParams}
     * @throws MCException
     * @throws SQLException
     */
    @Override
    public void bindParam(PreparedStatement theStatement, int theIndex, Object theParam, boolean isOutParam, List theCleanupResources)
        throws MCException, SQLException {
        // The interval pseudo-type -104 is bound and registered as DOUBLE. This applies to null
        // values and OUT parameters too.
        final int theSqlType = DatabaseConnection.getSqlType(theParam);
        // -104 is the interval type, which is stored as a double
        final int theDBType = theSqlType == -104 ? Types.DOUBLE : theSqlType;
        // SqlNull is checked first, so a null of any supported type is bound through setNull with
        // the mapped type and never reaches the casts below.
        if (theParam instanceof DatabaseConnection.SqlNull)
            theStatement.setNull(theIndex, theDBType);
        else if (theSqlType == Types.VARCHAR)
            theStatement.setString(theIndex, (String) theParam);
        else if (theSqlType == Types.INTEGER)
            theStatement.setInt(theIndex, ((Integer) theParam).intValue());
        else if (theSqlType == Types.DOUBLE)
            theStatement.setDouble(theIndex, ((Double) theParam).doubleValue());
        else if (theSqlType == Types.TIMESTAMP)
            theStatement.setTimestamp(theIndex, new Timestamp(trimmedDate((Date) theParam)),
                myReferenceCalendar);
        else if (theSqlType == -104)
            theStatement.setDouble(theIndex, ((Interval) theParam).toDouble());
        else if (theSqlType == Types.BLOB) {
            // The temporary BLOB is created on this accesser's connection. The call statement is
            // closed in the finally block even if execute fails.
            final CallableStatement aStmt = myJDBCConn.prepareCall("{call DBMS_LOB.CREATETEMPORARY(?, TRUE)}"); // create a temp BLOB
            final BLOB aBlob;
            try {
                aStmt.registerOutParameter(1, Types.BLOB);
                aStmt.execute();
                aBlob = (BLOB) aStmt.getObject(1);
            } finally {
                aStmt.close();
            }
            // The LOB is added to the cleanup list before it is written. If putBytes or setBlob
            // throws, cleanupParams can still free it.
            theCleanupResources.add(aBlob);
            // LOB offsets start at 1, not 0.
            aBlob.putBytes(1, (byte[]) theParam);
            theStatement.setBlob(theIndex, aBlob);
        } else if (theSqlType == Types.CLOB) {
            final CallableStatement aStmt = myJDBCConn.prepareCall("{call DBMS_LOB.CREATETEMPORARY(?, TRUE)}"); // create temp CLOB in DB
            final CLOB aClob;
            try {
                aStmt.registerOutParameter(1, Types.CLOB);
                aStmt.execute();
                aClob = (CLOB) aStmt.getObject(1);
            } finally {
                aStmt.close();
            }
            // The LOB is added to the cleanup list before it is written, for the same reason as
            // the BLOB branch.
            theCleanupResources.add(aClob);
            aClob.putChars(1, (char[]) theParam);
            theStatement.setClob(theIndex, aClob);
        } else
            throw new IllegalArgumentException("Invalid SQL type: " + String.valueOf(theSqlType));

        // Registration happens after the value is bound, so an OUT parameter is also bound as an
        // IN value.
        if (isOutParam) // If making an Oracle OUT parameter
        {
            // This check comes after binding. On a plain PreparedStatement, the value, and any
            // temporary LOB added to the cleanup list, is already in place when the exception is
            // thrown.
            if (!(theStatement instanceof CallableStatement))
                throw new IllegalArgumentException("Can't have output parameter in query");

            final CallableStatement theCall = (CallableStatement) theStatement;
            theCall.registerOutParameter(theIndex, theDBType);
        }
    }

    /**
     * When bind values are prepared using {@link #bindParam}, they
     * may be tagged for cleanup later (e.g. temporary LOBs). This
     * method cleans each object on the given list.
     *
     * @param theResourcesToClear objects to be cleared
     * @throws SQLException
     */
    @Override
    public void cleanupParams(List theResourcesToClear) throws SQLException {
        // Objects other than CLOB and BLOB are ignored, and so are LOBs that are not temporary. An
        // SQLException from one LOB stops the loop, and the remaining entries are not freed.
        for (final Iterator iter = theResourcesToClear.iterator(); iter.hasNext(); ) {
            final Object resource = iter.next();

            if (resource instanceof CLOB) {
                final CLOB aLob = (CLOB) resource;

                if (aLob.isTemporary()) // Free temp CLOB
                    aLob.freeTemporary();
            } else if (resource instanceof BLOB) {
                final BLOB aLob = (BLOB) resource;

                if (aLob.isTemporary()) // Free temp BLOB
                    aLob.freeTemporary();
            }
        }
    }

    /**
     * Must be implemented for Oracle OUT parameters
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
        // theOutParam only selects the getter. Its value is never read.
        Object theParam = null;

        final int theSqlType = DatabaseConnection.getSqlType(theOutParam);

        if (theSqlType == Types.VARCHAR)
            theParam = theStatement.getString(theIndex);
        else if (theSqlType == Types.INTEGER)
            theParam = new Integer(theStatement.getInt(theIndex));
        else if (theSqlType == Types.DOUBLE)
            theParam = new Double(theStatement.getDouble(theIndex));
        else if (theSqlType == Types.TIMESTAMP) {
            // Read with the same GMT calendar used for binding, so a value round-trips without a
            // zone shift.
            final Timestamp aTimestamp = theStatement.getTimestamp(theIndex, myReferenceCalendar);

            if (aTimestamp != null)
                theParam = new Date(trimmedDate(new Date(aTimestamp.getTime())));

        } else if (theSqlType == -104)
            theParam = new Interval(new Double(theStatement.getDouble(theIndex)));
        else if ((theSqlType == Types.BLOB) || (theSqlType == Types.CLOB))
            throw new IllegalArgumentException("LOB SQL types not supported as OUT parameters");
        else
            throw new IllegalArgumentException("Invalid SQL type: " + String.valueOf(theSqlType));

        // wasNull refers to the getter just called. Getters such as getInt return 0 for SQL NULL,
        // so without this check a NULL would come back as 0 or 0.0.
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
        // The branch is chosen by the column type from the result set metadata, not by any
        // expected Java type.
        Object theField = null;
        final ResultSetMetaData metaData = resultSet.getMetaData();
        final int theDBType = metaData.getColumnType(columnIndex);
        // Each non-numeric branch sets this value so that a NULL column yields a SqlNull carrying
        // the matching type.
        int theSqlType = 0;

        if ((theDBType == Types.VARCHAR) || (theDBType == Types.CHAR)) {
            theField = resultSet.getString(columnIndex);
            theSqlType = Types.VARCHAR;
        } else if ((theDBType == Types.INTEGER) || (theDBType == Types.SMALLINT) || (theDBType == Types.BIGINT) ||
            (theDBType == Types.FLOAT) || (theDBType == Types.DOUBLE) || (theDBType == Types.NUMERIC)) {
            // Numeric columns return here directly, so the wasNull handling below does not apply
            // to them.
            return FieldAccesserUtils.getNumeric(resultSet, metaData, columnIndex);
        } else if ((theDBType == Types.TIMESTAMP) || (theDBType == Types.DATE) || (theDBType == -100 /* MS SQLServer TIMESTAMP */)) {
            final Timestamp aTimestamp = resultSet.getTimestamp(columnIndex, myReferenceCalendar);

            if (aTimestamp != null)
                theField = new Date(trimmedDate(new Date(aTimestamp.getTime())));

            theSqlType = Types.TIMESTAMP;
            // LOB columns are read through the Oracle BLOB/CLOB objects
        } else if (theDBType == Types.BLOB) {
            final BLOB theBlob = (BLOB) resultSet.getBlob(columnIndex);

            if (theBlob != null) {
                // The array is sized to the whole LOB. An empty LOB gives a zero-length array, not
                // a SqlNull.
                theField = new byte[(int) theBlob.length()];
                theBlob.getBytes(1, (int) theBlob.length(), (byte[]) theField);
            }
            theSqlType = Types.BLOB;
        } else if (theDBType == Types.CLOB) {
            final CLOB theClob = (CLOB) resultSet.getClob(columnIndex);

            if (theClob != null) {
                theField = new char[(int) theClob.length()];
                theClob.getChars(1, (int) theClob.length(), (char[]) theField);
            }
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

    /**
     * Discards the sub-second part of the given date.
     *
     * @param theDate a date
     * @return the time of the same date in milliseconds, with the sub-second value discarded
     */
    private long trimmedDate(Date theDate) {
        // Truncates toward zero: 1700000000123 gives 1700000000000. Java's % keeps the sign, so
        // before 1970 the result moves later: -1500 gives -1000.
        return theDate.getTime() - theDate.getTime() % 1000L;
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

    @Override
    public String getDuplicateExceptionString() {
        // ORA-00001 is Oracle's error code for a unique-constraint violation.
        return "ORA-00001: unique constraint";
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
     * @return an SQL query string as mandated by Oracle
     * @throws UnsupportedOperationException
     */
    @Override
    public String addRownumLimit(String theSQL, Integer theRownum) throws UnsupportedOperationException {
        String theReturnableString = null;

        // An empty query is returned unchanged. A null theSQL, or a null theRownum with a
        // non-empty query, throws NullPointerException.
        if (!theSQL.equals(""))
            theReturnableString = "SELECT * FROM ( " + theSQL + " ) WHERE rownum -1 < " + theRownum.toString();
        else
            theReturnableString = theSQL;

        return theReturnableString;
    }

    @Override
    public String getStringConcatenationSymbol()
        throws UnsupportedOperationException {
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

    @Override
    public Date getDatabaseTime() throws SQLException {
        final Statement statement = myJDBCConn.createStatement();
        try {
            // Returns null if no row comes back or the value is NULL. Otherwise the result is cut
            // to whole seconds like every other timestamp here.
            final ResultSet resultSet = statement.executeQuery("SELECT systimestamp AT TIME ZONE 'GMT' FROM dual");
            try {
                if (resultSet.next()) {
                    final Timestamp aTimestamp = resultSet.getTimestamp(1);
                    if (aTimestamp != null)
                        return new Date(trimmedDate(new Date(aTimestamp.getTime())));
                }
            }
            finally {
                resultSet.close();
            }
        }
        finally {
            statement.close();
        }
        return null;
    }

    @Override
    public String getBlobSizeColumnStatement(String columnName) {
        return "DBMS_LOB.GETLENGTH(" + columnName + ")";
    }

    @Override
    public String getBlobKBSizeColumnStatement(String columnName) {
        // The decimal divisor gives a fractional result: 1536 bytes gives 1.5.
        return "(DBMS_LOB.GETLENGTH(" + columnName + ")/1024.0)";
    }

    @Override
    public String getBlobMBSizeColumnStatement(String columnName) {
        return "(DBMS_LOB.GETLENGTH(" + columnName + ")/1048576.0)";
    }

    @Override
    public String getSortedPage(String[] columnSql, String tableSql, String whereSql, String orderBySql, int start,
                                int pageSize) {
        // Oracle assigns ROWNUM before ORDER BY is applied in the same query. The ordering
        // therefore sits in the innermost subquery, and the two outer levels number and slice the
        // ordered rows.
        final StringBuilder s = new StringBuilder();

        // The outer select reads the columns from the alias tmp. The inner select qualifies them
        // with LogEntries, so every columnSql entry must be a column reachable under that name in
        // tableSql.
        String tablePrefix = "tmp.";
        s.append("SELECT ");
        for (int i = 0; i < columnSql.length; i++) {
            s.append(tablePrefix + columnSql[i]);
            if (i != columnSql.length - 1) {
                s.append(", ");
            }
        }

        s.append(" FROM (SELECT tmp.*, ROWNUM row_num FROM (SELECT ");

        tablePrefix = "LogEntries.";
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
        s.append(") tmp WHERE ROWNUM <= ");
        s.append(start + pageSize);
        s.append(") tmp WHERE tmp.row_num > ");
        s.append(start);
        return s.toString();
    }

    /**
     * Shared by all timestamp binds and reads so that values are stored and read in GMT whatever
     * the JVM default zone is.
     */
    private final Calendar myReferenceCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
}

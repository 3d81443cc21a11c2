package nl.ixvodex.fews.master.data.dataaccess;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.util.Interval;

import org.hsqldb.jdbc.JDBCClob;

/**
 * Field accesser for the Hypersonic in memory database
 */
class HyperSonicFieldAccesser implements FieldAccesser {
    /**
     * Kept only for the savepoint metadata query; binding and extraction work on the statements
     * and result sets passed in.
     */
    private final Connection myJDBCConn;

    public HyperSonicFieldAccesser(Connection theJDBCConn) throws MCException {
        myJDBCConn = theJDBCConn;
    }

    /**
     * free temporary resources allocated to write dataobject param to the DB
     *
     * @param theResources temporary database resources used when writing
     * @throws SQLException if temporary resources cannot be released
     */
    public void cleanupParams(List theResources) throws SQLException {
    }

    /**
     * Bind the param to the statement in position theIndex, while converting from Master Control's
     * objects to JDBC objects.
     * Identification of the object type relies on DatabaseConnection.getSqlType.
     * Binding outParams is not supported.
     *
     * @param theStatement      JDBC statement for which the parameter is to be bound.
     * @param theIndex          index of the parameter within the statement
     * @param theParam          object to be bound
     * @param isOutParam        whether the parameter is an OUT parameter; not supported
     * @param theCleanupResources
     *                          list of SQL objects that are to be cleaned up after the call
     * @throws SQLException if an error occurred during binding
     */
    public void bindParam(PreparedStatement theStatement, int theIndex, Object theParam,
            boolean isOutParam, List theCleanupResources) throws MCException, SQLException {
        // OUT parameters are rejected before anything is bound, so the statement is left
        // untouched.
        if (isOutParam) {
            throw new UnsupportedOperationException("Hypsersonic does not support OUT or IN/OUT parameters");
        }

        int theSqlType = DatabaseConnection.getSqlType(theParam);
        // handle time, as hyper sonic provides not type for intervals (-104 is the interval type)
        int theDBType = ((theSqlType == -104) ? Types.DOUBLE : theSqlType);

        // theDBType is used only by setNull, so a null interval is bound with type DOUBLE while
        // non-null values dispatch on theSqlType.
        if (theParam instanceof DatabaseConnection.SqlNull) {
            theStatement.setNull(theIndex, theDBType);
        } else if (theSqlType == Types.VARCHAR) {
            theStatement.setString(theIndex, (String)theParam);
        } else if (theSqlType == Types.INTEGER) {
            theStatement.setInt(theIndex, ((Integer)theParam).intValue());
        } else if (theSqlType == Types.DOUBLE) {
            theStatement.setDouble(theIndex, ((Double)theParam).doubleValue());
        } else if (theSqlType == Types.TIMESTAMP) {
            // Milliseconds are dropped before binding, as extractField does when reading, so
            // 1234567 ms is stored as 1234000.
            theStatement.setTimestamp(theIndex, new Timestamp(
                trimmedDate((Date)theParam)));
        } else if (theSqlType == -104) {
            // Intervals are stored as a DOUBLE, the same type the setNull branch uses for them.
            theStatement.setDouble(theIndex, ((Interval)theParam).toDouble());
        } else if (theSqlType == Types.BINARY || theSqlType == Types.BLOB
                || theSqlType == Types.VARBINARY) {
            theStatement.setBytes(theIndex, (byte[])theParam);
        } else if (theSqlType == Types.CLOB) {
            // The char array is copied into a String to build an HSQLDB JDBCClob; nothing is added
            // to theCleanupResources, which matches the empty cleanupParams.
            char[] clobChars = (char[])theParam;
            Clob clob = new JDBCClob(new String(clobChars));
            theStatement.setClob(theIndex, clob);
        } else {
            // Any SQL type without a branch fails here rather than being passed through
            // unconverted.
            throw new IllegalArgumentException(
                "Invalid SQL type: " + String.valueOf(theSqlType));
        }
    }

    /**
     * Always throws; bindParam never binds OUT parameters, so there is nothing to read back.
     */
    public Object unbindOutParam(CallableStatement theStatement, int theIndex, Object theOutParam)
            throws MCException, SQLException {
        throw new UnsupportedOperationException(
            "Access OUT or IN/OUT parameters are not supported.");
    }

    /**
     * according to the doc sql types are to be passed as parameter to allow
     * the corresponding conversions to be performed
     * for each database value format (sql type) one shall return some
     * predictable type that master control shall handle.
     * index is in 1 based count
     *
     * @param resultSet JDBC result set that is to be queried
     * @param columnIndex    index of the column within the database row
     * @return the read value converted to one of the supported value types
     * @throws SQLException if an retrieval error occurred when reading from the database.
     */
    public Object extractField(ResultSet resultSet, int columnIndex) throws MCException, SQLException {
        Object theField = null;

        ResultSetMetaData metaData = resultSet.getMetaData();

        // The column's declared JDBC type picks the conversion; the switch folds several database
        // types into the few types returned to callers.
        int theDBType = metaData.getColumnType(columnIndex);

        // Keep track of db specific type, we need this for wasNull() and do not want to
        // loose the sql info encoded in the db specific type after converting them to a
        // common master control type
        int theSqlType = 0;

        switch (theDBType) {
        case Types.VARCHAR:
        case Types.CHAR:
            theField = resultSet.getString(columnIndex);
            theSqlType = Types.VARCHAR;
            break;
        case Types.BIT:
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.BIGINT:
        case Types.NUMERIC:
            // Numeric columns return here and never reach the wasNull check below, so their null
            // handling rests with FieldAccesserUtils.
            return FieldAccesserUtils.getNumericUsingColumnLabel(resultSet, metaData, columnIndex);

        case -100:
        case Types.DATE:
        case Types.TIMESTAMP:
            // Trimmed to whole seconds, the same as timestamps written by bindParam.
            Timestamp aTimestamp = resultSet.getTimestamp(columnIndex);
            if (aTimestamp
                != null)
                theField = new Date(
                    trimmedDate(new Date(aTimestamp.getTime())));
            // DATE and the -100 type are reported as TIMESTAMP, so a null from any of them carries
            // one common type.
            theSqlType = Types.TIMESTAMP;
            break;

        case Types.BINARY:
        case Types.VARBINARY:

            byte[] aBytes = resultSet.getBytes(columnIndex);

            if (aBytes != null)
                theField = aBytes;
            // Binary columns are tagged BLOB, one of the types bindParam accepts for byte arrays.
            theSqlType = Types.BLOB;
            break;
        case Types.LONGVARCHAR:
        case Types.CLOB:

            String res = resultSet.getString(columnIndex);
            // A null CLOB gives an empty array here, which the wasNull check below then replaces
            // with SqlNull.
            theField =
                (res
                 == null) ? new char[0] : res.
                    toString().toCharArray();

            theSqlType = Types.CLOB;
            break;

        default:
            throw new IllegalArgumentException(
                "Invalid database row field type "
                + Integer.toString(theDBType) + " in column "
                + metaData.getColumnName(columnIndex));
        }

        // wasNull refers to the last getter called, always the one in the matching case above. A
        // null field is returned as SqlNull tagged with the common type, never as plain null.
        if (resultSet.wasNull())
        	theField = new DatabaseConnection.SqlNull(theSqlType);

        return theField;
    }

    public String getDuplicateExceptionString() {
        return "unique constraint or index violation";
    }

    public boolean savepointsSupportedInDB() {
        boolean bSavepointSupported = false;
        // Any failure, including a closed connection or a runtime error, is reported as no
        // savepoint support.
        try {
            bSavepointSupported
            = myJDBCConn.getMetaData().supportsSavepoints();
        } catch (Throwable t) {
            bSavepointSupported = false;
        }

        return bSavepointSupported;
    }

    /**
     * No row locking clause is added; the SQL is returned as given.
     */
    public String addForUpdate(String theSQL) {
        return theSQL;
    }

    public String addRownumLimit(String theSQL, Integer theRowNums) {
        if (!theSQL.isEmpty()){
            // Wrapping the query as a derived table makes TOP apply to its whole result; "SELECT a
            // FROM t" with 10 gives "SELECT TOP 10 * FROM ( SELECT a FROM t )". An empty query is
            // returned unchanged.
            return "SELECT TOP " + theRowNums + " * FROM ( " + theSQL + " )" ;
        }else{
            return theSQL;
        }
    }

    public String getStringConcatenationSymbol() throws UnsupportedOperationException {
        return "||";
    }

    /* Method return SQL statement that returns an UPPER(clob text).
     */
    public String getUpperClobColumnStatement(String theColumnName) {
        return "UPPER(" + theColumnName + ")";
    }

    /**
     * @param theDate
     *			Date
     * @return this date with zero milliseconds
     */
    private long trimmedDate(Date theDate){
        // Subtracting the remainder drops the milliseconds: 1234567 gives 1234000. Before 1970 the
        // remainder is negative, so -1500 gives -1000, rounding toward the epoch.
        return theDate.getTime() - theDate.getTime()%1000;
    }
    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.dataaccess.FieldAccesser#getDatabaseTime()
    */
    public Date getDatabaseTime() throws SQLException {
        throw new UnsupportedOperationException("Not implemented.");
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.dataaccess.FieldAccesser#getBlobSizeColumnStatement(java.lang.String)
     */
    public String getBlobSizeColumnStatement(String blobColumnName)
        throws UnsupportedOperationException {
        return "OCTET_LENGTH(" + blobColumnName + ')';
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.dataaccess.FieldAccesser#getBlobKBSizeColumnStatement(java.lang.String)
     */
    public String getBlobKBSizeColumnStatement(String blobColumnName)
        throws UnsupportedOperationException {
        // The .0 makes the division non-integer, so 1536 bytes gives 1.5 rather than 1.
        return "(OCTET_LENGTH(" + blobColumnName + ")/1024.0)";
    }

	@Override
	public String getBlobMBSizeColumnStatement(String blobColumnName)
			throws UnsupportedOperationException {
		// 1048576 is 1024 times 1024; the division is decimal as in the kilobyte form.
		return "(OCTET_LENGTH(" + blobColumnName + ")/1048576.0)";
	}

	@Override
	public String getSortedPage(String[] columns, String subSql, String where,
			String fromOrderBy, int page, int pageSize)
			throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Not implemented.");
	}
}

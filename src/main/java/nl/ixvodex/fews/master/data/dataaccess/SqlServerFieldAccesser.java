package nl.ixvodex.fews.master.data.dataaccess;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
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

/**
 * Class with utility routines to handle parameter and result set fields
 * Part of the DatabaseConnection infrastructure.
 */
public class SqlServerFieldAccesser implements FieldAccesser {
  private final Connection myJDBCConn;

  public SqlServerFieldAccesser(Connection theJDBCConn) throws MCException {
    myJDBCConn = theJDBCConn;
  }

  /**
   * Method to bind a parameter to a prepared statement
   * Parameters
   * @param theStatement the prepared statement (or callable) statement to
   * @param theIndex the parameter index (using jdbc numbering)
   * @param theParam the parameter value: SqlNull, java.lang.String,
   * java.lang.Integer, java.lang.Double, Date, Interval, byte[] or char[].
   * Anything else is illegal!
   * @param isOutParam if the parameter is an output, not in parameter
   * (note that the theStatement must be declared as Callable for this to
   * work
   * @param theCleanupResources for now, not used
   * @throws MCException on a conversion error
   */
  @Override
  public void bindParam(PreparedStatement theStatement, int theIndex,
                        Object theParam, boolean isOutParam,
                        List theCleanupResources)
          throws MCException, SQLException {
    /*
     *  The param may be an interval (sql type -104); it is translated
     * into a double in this case
     */
    int theSqlType = DatabaseConnection.getSqlType(theParam);
    // Interval parameters (type -104) travel as DOUBLE, so a null interval and an interval output
    // parameter are also declared as DOUBLE.
    int theDBType = ( theSqlType == -104 ) ? Types.DOUBLE : theSqlType;
    if (theParam instanceof DatabaseConnection.SqlNull)
      // we have to bind nulls with the right types
      theStatement.setNull(theIndex, theDBType);
    else {
      // But our methods always have to bind the right-typed values
      if (theSqlType == Types.VARCHAR)
        theStatement.setString(theIndex, (String) theParam);
      else if (theSqlType == Types.INTEGER)
        theStatement.setInt(theIndex, (Integer) theParam);
      else if (theSqlType == Types.DOUBLE)
        theStatement.setDouble(theIndex, (Double) theParam);
      else if (theSqlType == Types.TIMESTAMP)
        theStatement.setTimestamp(theIndex, new Timestamp(trimmedDate(
          (Date) theParam)), myReferenceCalendar);
      else if (theSqlType == -104)
        theStatement.setDouble(theIndex, ((Interval) theParam).toDouble());
      else if (theSqlType == Types.VARBINARY || theSqlType == Types.LONGVARBINARY
         || theSqlType == Types.BINARY || theSqlType == Types.BLOB)
        theStatement.setBytes(theIndex, (byte[]) theParam);
      else if (theSqlType == Types.CLOB || theSqlType == Types.LONGVARCHAR)
        // clobs are bound as strings
        theStatement.setString(theIndex, new String((char[])theParam));
      else // huh?
        throw new IllegalArgumentException("Invalid SQL type: " +
                String.valueOf(theSqlType));
    }

    // The value has already been bound above, so an output parameter is also an input with the
    // same value and type.
    if (isOutParam) {
     if (!(theStatement instanceof CallableStatement))
       throw new IllegalArgumentException(
               "Can't have output parameter in query");

     CallableStatement theCall = (CallableStatement) theStatement;
     theCall.registerOutParameter(theIndex, theDBType);
    }
  }

  /**
   * Cleanup routine for output parameters that need some effort after
   * the query ends.
   */
  @Override
  public void cleanupParams(List theResources) throws SQLException {
    // empty, we do not pre-allocate stuff for this DB
  }

  /**
   * For a callable statement, returns a DBMS-specific output value from
   * output parameter with given index (counting from 1 in JCBC style)
   * @param theStatement the callable statement
   * @param theIndex the index of the output parameter
   * @param theOutParam a prototype of the output parameter, used to
   * check the sql type of the parameter (returned java object has to
   * be of the same type as this object!)
   * @return the value of the parameter in java object form that is
   * legal as a prepared statement parameter.
   */
  @Override
  public Object unbindOutParam(CallableStatement theStatement, int theIndex,
                               Object theOutParam) throws MCException, SQLException {
    // Stays null only for a NULL timestamp, which the wasNull check below replaces with a SqlNull.
    Object theParam = null;
    int theSqlType = DatabaseConnection.getSqlType(theOutParam);

    if (theSqlType == Types.VARCHAR) {
      theParam = theStatement.getString(theIndex);
    } else if (theSqlType == Types.INTEGER) {
      theParam = new Integer(theStatement.getInt(theIndex));
    } else if (theSqlType == Types.DOUBLE) {
      theParam = new Double(theStatement.getDouble(theIndex));
    } else if (theSqlType == Types.TIMESTAMP) {
         // Read with the GMT calendar and cut to whole seconds, matching how timestamps are bound.
         Timestamp aTimestamp = theStatement.getTimestamp(theIndex,myReferenceCalendar);
         if (aTimestamp != null)
                theParam = new Date(trimmedDate(new Date(aTimestamp.getTime())));
    } else if (theSqlType == -104)
      theParam = new Interval(new Double(theStatement.getDouble(theIndex)));
    else if (theSqlType == Types.BLOB || theSqlType == Types.CLOB ||
            theSqlType == Types.LONGVARCHAR || theSqlType == Types.LONGVARBINARY)
      // LOB types are not supported as output parameters
      throw new IllegalArgumentException(
               "LOB SQL types not supported as OUT parameters");

    else // huh?
        throw new IllegalArgumentException("Invalid SQL type: " +
                String.valueOf(theSqlType));

    // null param if null
    if( theStatement.wasNull() )
      theParam = new DatabaseConnection.SqlNull(theSqlType);

    return theParam;
  }

  /**
   * Tries to interpret data at given column number (counting from one!)
   * of given result set as a field of special type. Returns it as a java
   * object in JDBC: java.lang.String, Date, a numeric type, byte[] or char[].
   * @param resultSet the result set to get data from
   * @param columnIndex the column position in result set to get data from
   * @throws MCException in case of errors
   */
    @SuppressWarnings("resource")
    @Override
    public Object extractField(ResultSet resultSet, int columnIndex) throws MCException, SQLException {

        // theSqlType is the type a SqlNull gets if the column is NULL. Numeric columns return
        // early and never reach that check.
        Object theField = null;
        int theSqlType = 0;
        ResultSetMetaData metaData = resultSet.getMetaData();
        int theDBType = metaData.getColumnType(columnIndex); // switch on result set type

        // CHAR is treated as VARCHAR, so fixed-length columns come back as String.
        if (theDBType == Types.VARCHAR || theDBType == Types.CHAR) {
            theField = resultSet.getString(columnIndex);
            theSqlType = Types.VARCHAR; // warning: careful with this value, see bottom.
        } else if (theDBType == Types.INTEGER || theDBType == Types.SMALLINT || theDBType == Types.BIGINT
                || theDBType == Types.FLOAT || theDBType == Types.DOUBLE || theDBType == Types.NUMERIC) {
            // numeric types are converted by FieldAccesserUtils
            return FieldAccesserUtils.getNumeric(resultSet, metaData, columnIndex);
        } else if (theDBType == Types.TIMESTAMP || theDBType == Types.DATE || theDBType == -100) {
            // DATE and TIMESTAMP columns are both read as timestamps in GMT and cut to whole
            // seconds.
            Timestamp aTimestamp = resultSet.getTimestamp(columnIndex,myReferenceCalendar);
            if (aTimestamp != null)
              theField = new Date(trimmedDate(new Date(aTimestamp.getTime())));
            theSqlType = Types.TIMESTAMP;
        } else if (theDBType == Types.VARBINARY || theDBType == Types.BINARY || theDBType == Types.LONGVARBINARY
                || theDBType == Types.BLOB) {
            byte[] aBytes;
            // binary types are read as a byte array
            aBytes = resultSet.getBytes(columnIndex);
            theField = aBytes;
            // Every binary column type reports NULL as SqlNull(BLOB).
            theSqlType = Types.BLOB;
        } else if (theDBType == Types.LONGVARCHAR || theDBType == Types.CLOB) {
            // A NULL CLOB leaves aChars null, which the wasNull check below turns into
            // SqlNull(LONGVARCHAR).
            String aString = resultSet.getString(columnIndex);
            char[] aChars = null;
            if(aString != null) {
              aChars = resultSet.getString(columnIndex).toCharArray();
            }
            theField = aChars;
            theSqlType = Types.LONGVARCHAR;
        } else // huh?
            throw new IllegalArgumentException("Invalid database row field type " +
                Integer.toString(theDBType) + " in column " +
                metaData.getColumnName( columnIndex ));

        // null fields if null
        if( resultSet.wasNull() )
          theField = new DatabaseConnection.SqlNull(theSqlType);

        return theField;
    }

  /**
   * Returns an exception string that can be used in an exception thrown if
   * database tries to violate its primary key uniqueness throws.
   * In this call, this contains the string:
   * "Violation of PRIMARY KEY constraint".
   */
    @Override
  public String getDuplicateExceptionString() {
    return "Violation of PRIMARY KEY constraint";
  }

  /**
   * Returns true if savepoints are currently supported in the database
   * connection
   *
   */
  @Override
  public boolean savepointsSupportedInDB() {
    // crash-proof: any failure is treated as savepoints not supported
    boolean bSavepointSupported = false;
    try {
      bSavepointSupported = myJDBCConn.getMetaData().supportsSavepoints();
    } catch (Throwable t) {
      bSavepointSupported = false;
    }
    return bSavepointSupported;
  }

  @Override
  public String addForUpdate(String theSQL) {
    String theReturnableString = null;
    ArrayList aSQLList = new ArrayList();
    boolean fromFound = false;
    boolean addDone = false;
    // Splits on each single whitespace character, so repeated spaces give empty tokens, and
    // newlines or tabs become spaces when the tokens are rejoined. Whitespace-only input yields no
    // tokens and is returned unchanged.
    String[] theparsedSQL = theSQL.split("\\s");
    if ( theparsedSQL.length > 0 ) {
      for ( int i = 0; i < theparsedSQL.length; i ++ ) {
        if ( !addDone ) {
          // Keywords match whole tokens only, ignoring case: "FROM(" or "t.FROM" does not count.
          if ( theparsedSQL[i].toUpperCase().matches("FROM") ) {
            fromFound = true;
          }
          if ( fromFound ) {
            if     ( theparsedSQL[i].toUpperCase().matches("WHERE") )
              addDone = true;
            else if ( theparsedSQL[i].toUpperCase().matches("GROUP") && theparsedSQL[i+1].toUpperCase().matches("BY") )
              addDone = true;
            else if ( theparsedSQL[i].toUpperCase().matches("HAVING") )
              addDone = true;
            else if ( theparsedSQL[i].toUpperCase().matches("ORDER") && theparsedSQL[i+1].toUpperCase().matches("BY") )
              addDone = true;
            else if ( theparsedSQL[i].toUpperCase().matches("UNION") )
              addDone = true;
            else if ( theparsedSQL[i].toUpperCase().matches("FOR") && (theparsedSQL[i+1].toUpperCase().matches("XML")||theparsedSQL[i+1].toUpperCase().matches("BROWSE")) )
              addDone = true;
            else if ( theparsedSQL[i].toUpperCase().matches("OPTION") )
              addDone = true;
            // The hint goes right before the first clause keyword after FROM, i.e. after the table
            // list. "SELECT a FROM t WHERE x = 1" becomes " SELECT a FROM t WITH (UPDLOCK) WHERE x
            // = 1". If no such keyword follows FROM, no hint is added.
            if ( addDone ) {
              aSQLList.add("WITH");
              aSQLList.add("(UPDLOCK)");
            }
          }
        }
        aSQLList.add(theparsedSQL[i]);
      }
      StringBuffer aBuffer = new StringBuffer();
      for ( int j = 0; j < aSQLList.size(); j ++ ) {
        // Every token gets a leading space, so the result always starts with a space.
        aBuffer.append(" "+aSQLList.get(j).toString());
      }
      theReturnableString = aBuffer.toString();
    } else {
      theReturnableString = theSQL;
    }
    return theReturnableString;
  }

  @Override
  public String addRownumLimit(String theSQL, Integer theRownum) {
    String theReturnableString = null;
    ArrayList aSQLList = new ArrayList();
    boolean addDone = false;
    String[] theparsedSQL = theSQL.split("\\s");
    if ( theparsedSQL.length > 0 ) {
      for ( int i = 0; i < theparsedSQL.length; i ++ ) {
        if ( !addDone ) {
          // Only the first SELECT token in the text gets TOP. "SELECT a FROM t" with 10 gives "
          // SELECT TOP 10 a FROM t". theRownum must not be null.
          if ( theparsedSQL[i].toUpperCase().matches("SELECT") ) {
            aSQLList.add(theparsedSQL[i]);
            aSQLList.add("TOP");
            aSQLList.add(theRownum.toString());
            addDone = true;
          } else {
            aSQLList.add(theparsedSQL[i]);
          }
        } else {
          aSQLList.add(theparsedSQL[i]);
        }
      }
      StringBuffer aBuffer = new StringBuffer();
      for ( int j = 0; j < aSQLList.size(); j ++ ) {
        aBuffer.append(" "+aSQLList.get(j).toString());
      }
      theReturnableString = aBuffer.toString();
    } else {
      theReturnableString = theSQL;
    }
    return theReturnableString;
  }

    @Override
    public String getStringConcatenationSymbol() throws UnsupportedOperationException {
        return "+";
    }


    @Override
    public String getUpperClobColumnStatement(String columnName) {
        // DATALENGTH gives a byte count, which is at least the character count, so SUBSTRING takes
        // the whole value before UPPER is applied.
        return "UPPER(SUBSTRING(" + columnName+", 1, DATALENGTH(" + columnName + ")))";
    }

  private long trimmedDate(Date theDate) {
    // Cuts to whole seconds: 1500 ms becomes 1000. Java's % keeps the sign of the dividend, so
    // -1500 ms becomes -1000, i.e. times before 1970 move later.
    return theDate.getTime() - theDate.getTime()%1000;
  }

  @Override
  public Date getDatabaseTime() throws SQLException {
    throw new UnsupportedOperationException("Not implemented.");
  }

  @Override
  public String getBlobSizeColumnStatement(String columnName) {
    return "datalength("+columnName+")";
  }

  @Override
  public String getBlobKBSizeColumnStatement(String columnName) {
    // Dividing by 1024.0 rather than 1024 keeps the fraction: 1536 bytes give 1.5, not 1.
    return "(datalength("+columnName+")/1024.0)";
  }

  @Override
  public String getBlobMBSizeColumnStatement(String columnName) {
    // 1048576 is 1024 * 1024; 524288 bytes give 0.5.
    return "(datalength("+columnName+")/1048576.0)";
  }

      /**
       * Builds a ROW_NUMBER page query. orderBySql goes inside OVER(...), so it must be a complete
       * ORDER BY clause. whereSql is appended directly after tableSql, so it must be empty or
       * start with a space. Inner columns are prefixed with "LogEntries.", so tableSql must
       * provide that name.
       */
      @Override
      public String getSortedPage(String[] columnSql, String tableSql, String whereSql, String orderBySql, int start, int pageSize) {
          StringBuilder s = new StringBuilder("SELECT ");

          String tablePrefix = "tmpSortedWithRowId.";
          for (int i = 0; i < columnSql.length; i++) {
              s.append(tablePrefix + columnSql[i]);
              if (i != columnSql.length - 1) {
                  s.append(", ");
              }
          }
          s.append(" FROM (SELECT ");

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
          s.append(whereSql);
          // rowId numbering starts at 1 and both BETWEEN bounds are inclusive.
          s.append(") AS tmpSortedWithRowId WHERE tmpSortedWithRowId.rowId BETWEEN ");
          s.append(start + 1);
          s.append(" AND ");
          s.append(start + pageSize);

          return s.toString();
      }

      /**
       * A fixed GMT calendar keeps stored and read timestamps independent of the JVM's default
       * time zone.
       */
      private final Calendar myReferenceCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
}

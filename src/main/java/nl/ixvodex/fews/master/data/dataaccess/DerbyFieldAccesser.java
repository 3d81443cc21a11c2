package nl.ixvodex.fews.master.data.dataaccess;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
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
 * Field accessor for the Derby embedded driver. FieldAccesserFactory creates it only when the
 * driver name is exactly "Apache Derby Embedded JDBC Driver". It holds no connection, so one
 * instance only converts values.
 */
class DerbyFieldAccesser implements FieldAccesser
{
  public DerbyFieldAccesser() throws MCException
  {
  }

  /**
   * Binds the expression defined by <code>theParam</code> in the <code>theIndex</code>'th
   * parameter of <code>theStatement</code>.  OUT parameters are not supported.
   * A suitably typed null is bound if <code>theParam</code> is a SqlNull.
   *
   * @param theStatement     JDBC Statement object to which the parameter should be bound
   * @param theIndex         2nd parameter to PreparedStatement type set functions
   * @param theParam         Object to bind with setXXX method
   * @param isOutParam       must be false
   * @param theCleanupResources not used
   * @throws MCException
   * @throws SQLException
   */
  public void bindParam(PreparedStatement theStatement,
                        int theIndex,
                        Object theParam,
                        boolean isOutParam,
                        List theCleanupResources) throws MCException, SQLException
  {
    if (isOutParam)
    {
      throw new UnsupportedOperationException("Derby OUT or IN/OUT parameters are not supported.");
    }

    // The JDBC type is derived from the Java value, not from the target column. A SqlNull
    // therefore still carries the type that setNull needs.
    final int theSqlType = DatabaseConnection.getSqlType(theParam);
    int theDBType = theSqlType;


    // Interval values (type -104) are stored as doubles
    if (theSqlType == -104)
    {
      theDBType = Types.DOUBLE;
    }

    // SqlNull is tested before any cast below, so the casts only ever see typed non-null values.
    if (theParam instanceof DatabaseConnection.SqlNull)
    {
      theStatement.setNull(theIndex, theDBType);
    }
    else
    {
      if (theSqlType == Types.VARCHAR)
      {
        theStatement.setString(theIndex, (String)theParam);
      }
      else if ((theSqlType == Types.INTEGER) || (theSqlType == Types.BIGINT) || (theSqlType == Types.SMALLINT))
      {
        theStatement.setInt(theIndex, ((Integer)theParam).intValue());
      }
      else if ((theSqlType == Types.DOUBLE) || (theSqlType == Types.REAL))
      {
        // REAL values are bound as doubles as well
        theStatement.setDouble(theIndex, ((Double)theParam).doubleValue());
      }
      else if (theSqlType == Types.TIMESTAMP)
      {
        // Timestamps are rounded to whole seconds and written against the GMT calendar, so the
        // stored value does not depend on the JVM default time zone. extractField reads with the
        // same calendar and rounding, so a value written here reads back unchanged.
        theStatement.setTimestamp(theIndex, new java.sql.Timestamp(roundedDate((Date)theParam)), myReferenceCalendar);
      }
      else if (theSqlType == -104)
      {
        // An Interval is written as its double form. That is why setNull above is given DOUBLE for
        // this type.
        theStatement.setDouble(theIndex, ((Interval)theParam).toDouble());
      }
      else if ((theSqlType == Types.BINARY) || (theSqlType == Types.ARRAY) || (theSqlType == Types.BLOB))
      {
        theStatement.setBytes(theIndex, (byte[])theParam);
      }
      else if (theSqlType == Types.CLOB)
      {
        theStatement.setString(theIndex, new String((char[])theParam));
      }
      else
      {
        // Any type not listed above fails here before the statement runs.
        throw new IllegalArgumentException("Invalid SQL type: " + String.valueOf(theSqlType));
      }
    }

    if (isOutParam)
    {
      if (!(theStatement instanceof CallableStatement))
      {
        throw new IllegalArgumentException("Can't have output parameter in query");
      }

      final CallableStatement theCall = (CallableStatement)theStatement;
      theCall.registerOutParameter(theIndex, theDBType);
    }
  }


  public void cleanupParams(List theResources) throws SQLException
  {
    // No resources to cleanup.
  }

  public Object unbindOutParam(CallableStatement theStatement,
                               int theIndex,
                               Object theOutParam) throws MCException, SQLException
  {
    throw new UnsupportedOperationException("Firebird OUT or IN/OUT parameters are not supported.");

  }

  /**
   * Return the field at the <code>columnIndex</code>th column of the current row
   * of <code>resultSet</code>.
   * <br>Database blob types are converted to byte[].
   * <br>Database clob types are converted to char[].
   * <br>Number types are read according to the prefix of the column name (see FieldAccesserUtils.getNumeric).
   * <br>Database nulls are returned as a typed SqlNull.
   *
   * @param resultSet   The JDBC ResultSet from which a field should be extracted
   * @param columnIndex 1 based column index to pass to getXXX fetch methods
   * @return Object    Returns the field object
   * @throws SQLException
   */
  public Object extractField(ResultSet resultSet, int columnIndex) throws SQLException
  {
    Object theField = null;
    final ResultSetMetaData metaData = resultSet.getMetaData();
    final int theDBType = metaData.getColumnType(columnIndex);
    int theSqlType = 0;

    if ((theDBType == Types.VARCHAR) || (theDBType == Types.CHAR))
    {
      theField = resultSet.getString(columnIndex);
      theSqlType = Types.VARCHAR;
    }
    else if (
        (theDBType == Types.INTEGER) ||
            (theDBType == Types.SMALLINT) ||
            (theDBType == Types.BIGINT) ||
            (theDBType == Types.FLOAT) ||
            (theDBType == Types.REAL) ||
            (theDBType == Types.DOUBLE) ||
            (theDBType == Types.NUMERIC) ||
            (theDBType == Types.TINYINT))
    {
      // Numeric columns return straight away, skipping the shared wasNull check at the end.
      // getNumeric already maps NULL to its own typed null constants.
      return FieldAccesserUtils.getNumeric(resultSet, metaData, columnIndex);
    }
    else if ((theDBType == Types.TIMESTAMP) || (theDBType == Types.DATE) || (theDBType == -100))
    {
      // Uses the same GMT calendar as bindParam, so no local offset is applied on read.
      final java.sql.Timestamp aTimestamp = resultSet.getTimestamp(columnIndex, myReferenceCalendar);

      if (aTimestamp != null)
      {
        // Rounded exactly as on write. For example, 12:00:00.600 comes back as 12:00:01.000.
        theField = new java.util.Date(roundedDate(new java.util.Date(aTimestamp.getTime())));
      }

      theSqlType = Types.TIMESTAMP;
    }
    else if (
        (theDBType == Types.VARBINARY) ||
            (theDBType == Types.BINARY) ||
            (theDBType == Types.LONGVARBINARY) ||
            (theDBType == Types.BLOB) ||
            (theDBType == Types.ARRAY))
    {
      final byte[] aBytes = resultSet.getBytes(columnIndex);
      theField = aBytes;
      // Every binary column type comes back typed as BLOB, whatever type the column reports.
      theSqlType = Types.BLOB;
    }
    else if ((theDBType == Types.LONGVARCHAR) || (theDBType == Types.CLOB))
    {
      String aString = resultSet.getString(columnIndex);
      char[] aChars = null;
      // toCharArray is only called on a non-null string. The NULL itself is turned into a SqlNull
      // below.
      if (aString != null)
      {
        aChars = resultSet.getString(columnIndex).toCharArray();
      }
      theField = aChars;

      theSqlType = Types.CLOB;
    }
    else
    {
      throw new IllegalArgumentException(
          "Invalid database row field type " + Integer.toString(theDBType) + " in column " +
              metaData.getColumnName(columnIndex));
    }

    // wasNull refers to the last getter call, which in every branch reaching here read this
    // column. A NULL becomes a SqlNull carrying the mapped type rather than the raw column type.
    if (resultSet.wasNull())
    {
      theField = new DatabaseConnection.SqlNull(theSqlType);
    }
    return theField;
  }

  /**
   * If {@code theDate} contains a fractional second component, it is rounded to the nearest whole second.
   * Exact halves are rounded away from zero, so 1.5 rounds to 2 and -1.5 rounds to -2.
   * @param theDate date, not null
   * @return milliseconds rounded to the nearest whole second.
   */
  private long roundedDate(Date theDate)
  {
    long milliseconds = theDate.getTime();
    // Java % keeps the sign of the dividend, so times before 1970 give a remainder from -999 to
    // -1. The two signed branches round each side away from zero. For example, 1500 gives 2000,
    // 1499 gives 1000, and -1500 gives -2000.
    long partSeconds = milliseconds % 1000L;
    if (partSeconds == 0L)
    {
      return milliseconds;
    }
    else if (partSeconds >= 500L)
    {
      return milliseconds - partSeconds + 1000L;
    }
    else if (partSeconds <= -500L)
    {
	  return milliseconds - partSeconds - 1000L;
    }
	else
	{
	  return milliseconds - partSeconds;
	}
  }

  /**
   * A duplicate entry was found when doing an insert. This has to return a string which represent the exception
   * message if a unique key constraint was violated.
   */
  public String getDuplicateExceptionString()
  {
    // Message fragment that identifies a unique or primary key violation in an SQLException raised
    // by an insert.
    return "violation of PRIMARY or UNIQUE KEY";
  }

  /***
   * Can we set Savepoints to use withing a transaction in the database
   */
  public boolean savepointsSupportedInDB()
  {
    // Savepoints are reported as unavailable for this database.
    return false;
  }

  public String addForUpdate(final String theSQL)
  {
    // Returns a new string with the clause appended at the very end; theSQL itself is unchanged.
    return theSQL + " FOR UPDATE";
  }

  public String addRownumLimit(final String theSQL, Integer theRownum) throws UnsupportedOperationException
  {
    throw new UnsupportedOperationException("Not implemented.");
  }

  /**
   * {@inheritDoc}
   */
  public String getStringConcatenationSymbol() throws UnsupportedOperationException
  {
    return "||";
  }

  /**
   * {@inheritDoc}
   */
  public String getUpperClobColumnStatement(String columnName)
  {
    return "UPPER(" + columnName + ")";
  }

  public Date getDatabaseTime() throws SQLException
  {
    throw new UnsupportedOperationException("Not implemented.");
  }

  /**
   * {@inheritDoc}
   */
  public String getBlobSizeColumnStatement(String columnName) throws UnsupportedOperationException
  {
    // Byte length of the column. The KB and MB variants divide by a decimal literal, so the result
    // is fractional: 1536 bytes gives 1.5 KB.
    return "LENGTH("+columnName+')';
  }

  /**
   * {@inheritDoc}
   */
  public String getBlobKBSizeColumnStatement(String columnName) throws UnsupportedOperationException
  {
    return "(LENGTH("+columnName+")/1024.0)";
  }

  /**
   * {@inheritDoc}
   */
  public String getBlobMBSizeColumnStatement(String columnName) throws UnsupportedOperationException
  {
    return "(LENGTH("+columnName+")/1048576.0)";
  }


  /**
   * {@inheritDoc}
   */
  public String getSortedPage(String[] columnSql, String tableSql, String whereSql, String orderBySql, int start, int pageSize) throws UnsupportedOperationException
  {
    throw new UnsupportedOperationException("Not implemented.");
  }



  /**
   * A GMT reference calendar for timezone conversions.
   */
  private final Calendar  myReferenceCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
}

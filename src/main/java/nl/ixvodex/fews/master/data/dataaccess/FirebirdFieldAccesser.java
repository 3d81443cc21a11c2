package nl.ixvodex.fews.master.data.dataaccess;

import java.io.UnsupportedEncodingException;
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
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.Interval;

/**
 * Implementation of the FieldAccesser interface for FIREBIRD (Jaybird Driver).
 */
class FirebirdFieldAccesser implements FieldAccesser
{
  public FirebirdFieldAccesser()
  {
  }

  public void bindParam(PreparedStatement theStatement, int theIndex, Object theParam,
                        boolean isOutParam, List theCleanupResources)
      throws MCException, SQLException
  {
    // OUT parameters are refused before anything is bound on the statement.
    if (isOutParam)
    {
      throw new UnsupportedOperationException("Firebird OUT or IN/OUT parameters are not supported.");
    }

    // Type comes from the Java value. Only VARCHAR, INTEGER, DOUBLE, TIMESTAMP, the interval type
    // and the binary and CLOB types pass; anything else, SMALLINT, BIGINT and REAL included,
    // reaches the final else.
    final int theSqlType = DatabaseConnection.getSqlType(theParam);
    int theDBType = theSqlType;
    // Interval values (type -104) are stored as doubles
    if (theSqlType == -104)
    {
      theDBType = Types.DOUBLE;
    }

    // The interval type is bound as a DOUBLE null, matching how non-null intervals are written.
    if (theParam instanceof DatabaseConnection.SqlNull)
    {
      theStatement.setNull(theIndex, theDBType);
    }
    else
    {
      if (theSqlType == Types.VARCHAR)
      {
        theStatement.setString(theIndex, (String) theParam);
      }
      else if (theSqlType == Types.INTEGER)
      {
        theStatement.setInt(theIndex, ((Integer) theParam).intValue());
      }
      else if (theSqlType == Types.DOUBLE)
      {
        theStatement.setDouble(theIndex, ((Double) theParam).doubleValue());
      }
      else if (theSqlType == Types.TIMESTAMP)
      {
        // Rounded to whole seconds and written against the GMT calendar, mirroring extractField,
        // so the value round-trips regardless of the JVM time zone.
        theStatement.setTimestamp(theIndex, new Timestamp(roundedDate((Date) theParam)), myReferenceCalendar);
      }
      else if (theSqlType == -104)
      {
        theStatement.setDouble(theIndex, ((Interval)theParam).toDouble());
      }
      else if ((theSqlType == Types.VARBINARY) ||
               (theSqlType == Types.LONGVARBINARY) ||
               (theSqlType == Types.BLOB) ||
               (theSqlType == Types.BINARY))
      {
        theStatement.setBytes(theIndex, (byte[]) theParam);
      }
      else if (theSqlType == Types.CLOB)
      {
        String aData = new String((char[])theParam);
        try
        {
          // Character data is stored as UTF-8 bytes. extractField decodes long columns with the
          // same charset, so text survives a write and read.
          theStatement.setBytes(theIndex, aData.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
          // Every Java platform must support UTF-8, so this branch is not expected to run.
          throw new MCUnavailableException("Unable to convert character data in firebird character type");

        }
      }
      else
      {
        throw new IllegalArgumentException("Invalid SQL type: " + String.valueOf(theSqlType));
      }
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
   * <br>Long character and long binary types are decoded as UTF-8 and converted to char[].
   * <br>Number types are read according to the prefix of the column name (see FieldAccesserUtils.getNumeric).
   * <br>Database nulls are returned as a typed SqlNull.
   *
   * @param resultSet   The JDBC ResultSet from which a field should be extracted
   * @param columnIndex 1 based column index to pass to getXXX fetch methods
   * @return Object    Returns the field object
   *
   * @throws MCException
   * @throws SQLException
   */
  public Object extractField(ResultSet resultSet, int columnIndex) throws MCException, SQLException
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
    else if ((theDBType == Types.INTEGER)  ||
             (theDBType == Types.SMALLINT) ||
             (theDBType == Types.BIGINT)   ||
             (theDBType == Types.FLOAT)    ||
             (theDBType == Types.DOUBLE)   ||
             (theDBType == Types.NUMERIC)  ||
             (theDBType == Types.TINYINT))
    {
      return FieldAccesserUtils.getNumeric(resultSet, metaData, columnIndex);
    }
    else if ((theDBType == Types.TIMESTAMP) ||
             (theDBType == Types.DATE)      ||
             (theDBType == -100))
    {
      // Read with the same GMT calendar used when binding.
      Timestamp aTimestamp = resultSet.getTimestamp(columnIndex, myReferenceCalendar);
      
      if (aTimestamp != null)
      {
        // Rounded as on write. For example, 08:15:30.400 comes back as 08:15:30.000.
        theField = new Date(roundedDate(new Date(aTimestamp.getTime())));
      }
    
      theSqlType = Types.TIMESTAMP;
    }
    else if (theDBType == Types.BLOB)
    {
      // Only columns reported as BLOB come back as byte[]. LONGVARBINARY is decoded as text in the
      // next branch.
      byte[] aBytes = resultSet.getBytes(columnIndex);
      theField = aBytes;
      theSqlType = Types.BLOB;
    }
    else if (theDBType == Types.LONGVARBINARY || theDBType == Types.LONGVARCHAR)
    {
      // Both long types are read as raw bytes and decoded as UTF-8 into char[], typed as CLOB,
      // matching how bindParam writes char[] values.
      byte[] aBytes = resultSet.getBytes(columnIndex);
      theSqlType = Types.CLOB;
      // A NULL gives a SqlNull here, before decoding is attempted.
      if (aBytes == null)
      {
        theField = new DatabaseConnection.SqlNull(theSqlType);
      }
      else
      {
        try
        {
          theField = new String(aBytes, "UTF-8").toCharArray();
        }
        catch (UnsupportedEncodingException e)
        {
          throw new RuntimeException(e);
        }
      }
    }
    else
    {
      throw new IllegalArgumentException("Invalid database row field type " +
                                         Integer.toString(theDBType) + " in column " +
                                         metaData.getColumnName(columnIndex));
    }
    // For every branch reaching here, the last getter read this column, so a NULL becomes a
    // SqlNull of the mapped type.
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
    // The remainder keeps the sign of the time, so pre-1970 values are rounded by the signed
    // branches. For example, 999 gives 1000, -400 gives 0, and -600 gives -1000.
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
    return "violation of PRIMARY or UNIQUE KEY";
  }

  /***
   * Can we set Savepoints to use withing a transaction in the database
   */
  public boolean savepointsSupportedInDB()
  {
    return false;
  }

  public String addForUpdate(final String theSQL)
  {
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

  public Date getDatabaseTime()
  {
    throw new UnsupportedOperationException("Not implemented.");
  }


  /**
   * {@inheritDoc}
   */
  public String getBlobSizeColumnStatement(String columnName) throws UnsupportedOperationException
  {
    // OCTET_LENGTH counts bytes, not characters, so multi-byte UTF-8 text reports its stored size.
    return "OCTET_LENGTH("+columnName+")";
  }

  /**
   * {@inheritDoc}
   */
  public String getBlobKBSizeColumnStatement(String columnName) throws UnsupportedOperationException
  {
    // Dividing by a decimal literal avoids integer division. For example, 512 bytes gives 0.5.
    return "(OCTET_LENGTH("+columnName+")/1024.0)";
  }

  /**
   * {@inheritDoc}
   */
  public String getBlobMBSizeColumnStatement(String columnName) throws UnsupportedOperationException
  {
    return "(OCTET_LENGTH("+columnName+")/1048576.0)";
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
  private final Calendar myReferenceCalendar = new GregorianCalendar( TimeZone.getTimeZone("GMT"));
}

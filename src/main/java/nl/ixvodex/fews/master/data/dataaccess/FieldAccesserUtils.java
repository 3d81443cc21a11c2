package nl.ixvodex.fews.master.data.dataaccess;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import nl.ixvodex.fews.master.common.util.Interval;

/**
 * Static helpers shared by the field accessors. The private constructor prevents instances.
 */
public final class FieldAccesserUtils
{
  private FieldAccesserUtils()
  {

  }

  public static boolean isString(final int type)
  {
    return type == Types.VARCHAR || type == Types.CHAR;
  }

  /**
   * BIT counts as numeric here.
   */
  public static boolean isNumeric(final int type)
  {
    return (type == Types.INTEGER) ||
           (type == Types.BIT) ||
           (type == Types.TINYINT) ||
           (type == Types.BIGINT) ||
           (type == Types.SMALLINT) ||
           (type == Types.FLOAT) ||
           (type == Types.NUMERIC) ||
           (type == Types.DOUBLE);
  }

  public static boolean isTimestamp(final int type)
  {
    // -100 is a driver-specific timestamp type
    return (type == Types.TIMESTAMP) ||
            (type == Types.DATE) ||
            (type == -100);
  }

  public static Object getString(final ResultSet theResultSet, final int columnIndex) throws SQLException
  {
    final String res = theResultSet.getString(columnIndex);
    // wasNull must follow the getter directly. A NULL comes back as
    // DatabaseConnection.NULL_STRING, never as Java null.
    return (theResultSet.wasNull() ? DatabaseConnection.NULL_STRING : res);
  }

  private static Object getNumeric(final ResultSet theResultSet, final String label, final int columnIndex) throws SQLException
  {
    // The prefix match ignores case, and the first match wins in the order interval, double, long.
    // For example, a column named "fromDouble_level" comes back as a Double.
    final String upperCaseLabel = label.toUpperCase();
    
    if (upperCaseLabel.startsWith("FROMINTERVAL"))
    {
      // getDouble returns 0 for SQL NULL, so the Interval is built anyway and then replaced by
      // NULL_INTERVAL.
      final Object res = new Interval(theResultSet.getDouble(columnIndex));
      return (theResultSet.wasNull() ? DatabaseConnection.NULL_INTERVAL : res);
    }

    if (upperCaseLabel.startsWith("FROMDOUBLE"))
    {
      final Object res = theResultSet.getDouble(columnIndex);
      return (theResultSet.wasNull() ? DatabaseConnection.NULL_DOUBLE : res);
    }

    if (upperCaseLabel.startsWith("FROMLONG"))
    {
      final Object res = theResultSet.getLong(columnIndex);
      return (theResultSet.wasNull() ? DatabaseConnection.NULL_LONG: res);
    }

    // A column name with none of the prefixes is read with getInt.
    final Object res = theResultSet.getInt(columnIndex);
    return (theResultSet.wasNull() ? DatabaseConnection.NULL_INTEGER : res);
  }

  /**
   * Get the value from the appropriate column using columnIndex.
   * The value type is chosen depending on whether the column name begins with FROMINTERVAL, FROMDOUBLE or FROMLONG;
   * otherwise an integer is read.
   *
   * @param theResultSet
   * @param theResultSetMetaData
   * @param columnIndex
   * @throws SQLException
   */
  public static Object getNumeric(final ResultSet theResultSet, final ResultSetMetaData theResultSetMetaData, final int columnIndex) throws SQLException
  {
    // Uses the column name. getNumericUsingColumnLabel uses the label instead, which is where an
    // alias given in the query appears.
    return getNumeric(theResultSet, theResultSetMetaData.getColumnName(columnIndex), columnIndex);
  }

  /**
   * Get the value from the appropriate column using columnIndex.
   * The value type is chosen depending on whether the column label begins with FROMINTERVAL, FROMDOUBLE or FROMLONG;
   * otherwise an integer is read.
   *
   * @param theResultSet
   * @param theResultSetMetaData
   * @param columnIndex
   * @throws SQLException
   */
  public static Object getNumericUsingColumnLabel(final ResultSet theResultSet, final ResultSetMetaData theResultSetMetaData, final int columnIndex) throws SQLException
  {
    return getNumeric(theResultSet, theResultSetMetaData.getColumnLabel(columnIndex), columnIndex);
  }

}

/*
 * Statement for HSQLDB that wraps each native result in a HyperExtendedResultSet and passes long
 * parameters that fit in an int to setInt instead of setLong.
 */
package nl.ixvodex.sql.hsqldb;

import java.sql.ResultSet;
import java.sql.SQLException;

import nl.ixvodex.sql.DefaultExtendedResultSet;
import nl.ixvodex.sql.DefaultExtendedStatement;

public class HyperExtendedStatement extends DefaultExtendedStatement {

  HyperExtendedStatement(HyperExtendedConnection connection, NativeStatement defaultJdbcStatement) throws SQLException {
    super(connection, defaultJdbcStatement);
  }

  @Override protected HyperExtendedResultSet createExtendedResultSet(ResultSet nativeResultSet, DefaultExtendedResultSet.Recycled recycled) {
    return new HyperExtendedResultSet(this, nativeResultSet, recycled);
  }

  /**
   * Uses setInt if possible
   */
  @Override public void setLong(int parameterIndex, long x) throws SQLException {
    // For example, 42L goes to setInt(index, 42), while 5000000000L is above 2147483647 and stays
    // a setLong.
    if (Integer.MIN_VALUE <= x && x <= Integer.MAX_VALUE) {
      super.setInt(parameterIndex, (int) x);
    } else {
      super.setLong(parameterIndex, x);
    }
  }


}

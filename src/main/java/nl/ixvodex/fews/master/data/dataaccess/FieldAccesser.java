package nl.ixvodex.fews.master.data.dataaccess;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import nl.ixvodex.fews.master.common.root.MCException;

/**
 * Interface describing an object that extracts and converts fields from a JDBC ResultSet.
 */
public interface FieldAccesser
{
  /**
   * Binds the expression defined by <code>theParam</code> in the <code>theIndex</code>'th
   * parameter of <code>theStatement</code>.  If <code>isOutParam</code> is true,
   * then this parameter is an output parameter.  A suitably typed null is bound if <code>theParam</code>
   * is a SqlNull.  <code>theCleanupResources</code> is a list to which the binder must append any
   * expression that resulted in the allocation of a database resource. These resources
   * will be cleaned up by a subsequent call to <code>cleanupParams</code> -- the resources themselves
   * should be de-allocated very soon.
   *
   *
   * @param theStatement     JDBC Statement object to which the parameter should be bound
   * @param theIndex         2nd parameter to PreparedStatement type set functions
   * @param theParam         Object to bind with setXXX method
   * @param isOutParam       whether the parameter is an output parameter
   * @param theCleanupResources list receiving allocated database resources
   * @throws MCException
   * @throws SQLException
   */

  public void bindParam(PreparedStatement theStatement,
                               int theIndex,
                               Object theParam,
                               boolean isOutParam,
                               List<Object> theCleanupResources) throws MCException, SQLException;

  /**
   * Cleans up allocated resources in the list <code>theResources</code>
   *
   * @param theResources (Blobs, Clobs or BfileTypes)
   * @throws SQLException
   */
  public void cleanupParams(List<Object> theResources) throws SQLException;

  /**
   * Unbinds the OUT parameter <code>theOutParam</code> at the <code>theIndex</code>'th
   * parameter of <code>theStatement</code>.
   *
   * @param theStatement
   * @param theIndex
   * @param theOutParam
   * @return Object
   * @throws MCException
   * @throws SQLException
   */
  public Object unbindOutParam(CallableStatement theStatement,
                               int theIndex,
                               Object theOutParam) throws MCException, SQLException;

  /**
   * Returns the field at the <code>columnIndex</code>th column of the current row
   * of <code>resultSet</code>.
   * @param resultSet The JDBC ResultSet from which a field should be extracted
   * @param columnIndex a 1 based index to pass to a getXXX fetch method
   * @return Object Returns the field object
   *
   * @throws MCException
   * @throws SQLException
   */
  public Object extractField(ResultSet resultSet,
                             int columnIndex) throws MCException, SQLException;

  /**
   * A duplicate entry was found when doing an insert. This has to return a string which represent the exception
   * message if a unique key constraint was violated.
   */
  public String getDuplicateExceptionString();

  /***
   * Can we set Savepoints to use withing a transaction in the database
   */
  public boolean savepointsSupportedInDB();


  /**
   * This method adds a database specific ' FOR UPDATE ' statement to a select statement (usually the last ). The incoming statement
   * is not changed but a new string is created
   *
   * @param theSQL
   */
  public String addForUpdate(final String theSQL);

  /**
   *   This method adds a database specific ' LIMIT ROWNUM <= n ' to the query.
   *
   * @param theSQL
   * @param theRownum
   * @throws java.lang.UnsupportedOperationException
   */
  public String addRownumLimit(final String theSQL,Integer theRownum) throws UnsupportedOperationException;

  /**
   * Returns a page from the sorted resultset. All columns specified in columnSql are returned for a page
   * starting at start, with a page having size pageSize.
   *
   * @param columnSql  names of the columns which should be in the Result
   * @param tableSql table name and join clause to where statement
   * @param whereSql an optional filter on the resulset. Has to be a SQL clause of the following form:  WHERE c1&lt;1 AND (c3='toet'). Can be null
   * @param orderBySql column name of the column that has to be used for sorting.
   * @param start
   * @param pageSize
   */
  public String getSortedPage(String[] columnSql, String tableSql, String whereSql, String orderBySql, int start, int pageSize) throws UnsupportedOperationException;


  /**
   * Returns the database-specific string concatenation symbol
   *
   * @return a String with the symbol
   */
  public String getStringConcatenationSymbol() throws UnsupportedOperationException;

  /**
   * Get the string to access the column SQL upper case value.
   *
   * @param columnName The column name.
   * @return a String with the uppercase clob statement.
   */
  public String getUpperClobColumnStatement(String columnName);

  /**
   * The Derby and Firebird accessors throw UnsupportedOperationException here, so callers need to
   * expect it.
   */
  public Date getDatabaseTime() throws SQLException;

  /**
   * Returns an SQL expression, not a value. columnName is inserted verbatim, so it must already be
   * a valid column reference.
   */
  public String getBlobSizeColumnStatement(final String columnName) throws UnsupportedOperationException;

  /**
   * The byte length divided by 1024.0, giving fractional kilobytes. For example, 1536 bytes gives
   * 1.5.
   */
  public String getBlobKBSizeColumnStatement(final String columnName) throws UnsupportedOperationException;

  /**
   * The byte length divided by 1048576.0 (1024 × 1024). For example, 524288 bytes gives 0.5.
   */
  public String getBlobMBSizeColumnStatement(final String columnName) throws UnsupportedOperationException;

}

/*
 * Picks a FieldAccesser implementation for a JDBC connection by reading the driver name from the
 * connection's metadata and testing it against an ordered chain of patterns, where the first match
 * wins. An unreadable driver name or one that fits no pattern ends in MCUnavailableException; the
 * Firebird and Derby accessers are built without the connection.
 */
package nl.ixvodex.fews.master.data.dataaccess;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;

/**
 * Factory for creating {@link FieldAccesser} objects.
 */
public class FieldAccesserFactory
{

  /**
   * Create a field accesser suitable for the given database connection.
   * @throws MCException if the creation fails.
   * @param theJDBCConn A connection to the database for which a FieldAccesser must be provided.
   * @return a new instance of the correct FieldAccesser subclass for the given connection.
   */
  public FieldAccesser createFieldAccesser(Connection theJDBCConn) throws MCException
  {
    FieldAccesser theFieldAccesser = null;
    String theDriverName;

    try
    {
      DatabaseMetaData theDBinfo = theJDBCConn.getMetaData();
      theDriverName = theDBinfo.getDriverName();
    }
    catch (SQLException e)
    {
      // The SQLException is kept as the cause.
      throw new MCUnavailableException(
          "Unknown database driver. Cannot create appropriate Field Accessor object.", e);
    }

    // (?i) makes the test case-insensitive, and .* on both sides is needed because String.matches
    // must match the whole name.
    if (theDriverName.matches("(?i).*oracle.*"))
    {
      theFieldAccesser = new OracleFieldAccesser(theJDBCConn);
    }
    else if (theDriverName.matches("(?i).*hsql.*"))
    {
    	theFieldAccesser = new HyperSonicFieldAccesser(theJDBCConn);
    }
    else if (theDriverName.matches(".*infoZoom.*"))
    {
    	// Without (?i), this word must appear with exactly this capitalisation.
    	theFieldAccesser = new AccessFieldAccesser(theJDBCConn);
    } 
    else if (theDriverName.matches("(?i).*SQLServer.*"))
    {
      theFieldAccesser = new SqlServerFieldAccesser(theJDBCConn);
    }
    else if  (theDriverName.startsWith("Microsoft JDBC Driver"))
    {
        // Any name containing SQLServer in any case was already taken above, so only names with
        // this prefix that lack that word reach here.
        theFieldAccesser = new SqlServerMicrosoftFieldAccesser(theJDBCConn);
    }
    else if (theDriverName.matches("(?i).*jtds.*") || theDriverName.matches("(?i).*JTurbo.*"))
    {
      theFieldAccesser = new SqlServerJTDSFieldAccesser(theJDBCConn);
    }
    else if (theDriverName.matches(".*MERLIA.*"))
    {
        theFieldAccesser = new SqlServerInetFieldAccesser(theJDBCConn);
    }
    else if (theDriverName.equals("JayBird JCA/JDBC driver"))
    {
      // Firebird and Derby require the exact driver name.
      theFieldAccesser = new FirebirdFieldAccesser();
    }
    else if (theDriverName.equals("Apache Derby Embedded JDBC Driver"))
    {
      theFieldAccesser = new DerbyFieldAccesser();
    }
    else if (theDriverName.matches("PostgreSQL (Native|JDBC) Driver"))
    {
      // Only "PostgreSQL Native Driver" or "PostgreSQL JDBC Driver" match, since the pattern
      // covers the whole name.
      theFieldAccesser = new PostgresqlFieldAccesser(theJDBCConn);
    }
    else
    {
      throw new MCUnavailableException(
        "Unknown database driver. Cannot create appropriate Field Accessor object.");
    }

    // Never null here, because every branch either assigns or throws.
    return theFieldAccesser;
  }
}

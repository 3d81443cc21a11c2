/*
 * Implements FieldAccesser for an Access JDBC connection. bindParam maps Java values to statement
 * parameters by the type code from DatabaseConnection.getSqlType, and extractField maps result
 * columns back by the column type in the result metadata. Timestamps go through one GMT calendar
 * and are rounded to whole seconds in both directions. Intervals are stored as doubles and
 * character large objects as UTF-16 bytes. OUT parameters, row limits, paging and database time
 * throw UnsupportedOperationException; the remaining methods return Access-specific SQL fragments.
 */
package nl.ixvodex.fews.master.data.dataaccess;

import java.io.UnsupportedEncodingException;
import java.sql.CallableStatement;
import java.sql.Connection;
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

final class AccessFieldAccesser implements FieldAccesser
{
   /**
    * Used only to ask the driver whether savepoints are supported.
    */
   private final Connection myJDBCConn;
   /**
    * Passed to both setTimestamp and getTimestamp, so stored times are written and read as GMT
    * whatever the JVM's default zone is.
    */
   private final Calendar myReferenceCalendar = new GregorianCalendar( TimeZone.getTimeZone( "GMT" ));

   public AccessFieldAccesser( final Connection theJDBCConn )
      throws MCException
   {
      myJDBCConn = theJDBCConn;
   }

   public void bindParam( PreparedStatement theStatement, final int theIndex, Object theParam, boolean isOutParam, final List theCleanupResources )
      throws MCException, SQLException
   {
      if ( isOutParam )
         throw new UnsupportedOperationException( "Access OUT or IN/OUT parameters are not supported." );
      final int theSqlType = DatabaseConnection.getSqlType( theParam );
      // Access has no interval type, so intervals are bound as doubles.
      final int theDBType = (theSqlType == -104) ? Types.DOUBLE : theSqlType;
      if ( theParam instanceof DatabaseConnection.SqlNull )
         theStatement.setNull( theIndex, theDBType );
      else if ( theSqlType == Types.VARCHAR )
         theStatement.setString( theIndex, (String)theParam );
      else if ( theSqlType == Types.INTEGER )
         theStatement.setInt( theIndex, (Integer)theParam );
      else if ( theSqlType == Types.DOUBLE )
         theStatement.setDouble( theIndex, (Double)theParam );
      else if ( theSqlType == Types.TIMESTAMP )
      {
         // Milliseconds are rounded before binding; for example, 12:00:00.600 is stored as
         // 12:00:01.000.
         theStatement.setTimestamp( theIndex, new Timestamp( roundedDate( (Date)theParam )), myReferenceCalendar );
      }
      else if ( theSqlType == -104 )
         // Access does not support intervals; convert to a double
         theStatement.setDouble( theIndex, ((Interval)theParam).toDouble() );
      else if ( ( theSqlType  == Types.VARBINARY ) || ( theSqlType  == Types.BINARY )
                  || ( theSqlType  == Types.LONGVARBINARY ) || ( theSqlType  == Types.BLOB ))
         theStatement.setBytes( theIndex, (byte[])theParam );
      else if ( theSqlType == Types.CLOB )
      {
         // A CLOB value is expected as a char[], the same form extractField returns for
         // LONGVARCHAR columns.
         String aData = new String((char[])theParam);
         try
         {
            // Encodes as little-endian UTF-16 without a byte-order mark, so "A" becomes the two
            // bytes 0x41 0x00.
            theStatement.setBytes( theIndex, aData.getBytes( "UnicodeLittleUnmarked" ));
         }
         catch ( java.io.UnsupportedEncodingException e )
         {
            throw new MCUnavailableException( "Unable to convert character data in Access's character type" );
         }
      }
      else
         throw new IllegalArgumentException( "Invalid SQL type: " + String.valueOf(theSqlType) );
   }

   public void cleanupParams( final List theResources )
      throws SQLException
   {
         // No cleanup operations necessary for Access.
   }

   public Object unbindOutParam( CallableStatement theStatement, final int theIndex, Object theOutParam )
      throws MCException, SQLException
   {
      throw new UnsupportedOperationException( "Access OUT or IN/OUT parameters are not supported." );
   }

   public Object extractField( ResultSet resultSet, final int columnIndex )
      throws MCException, SQLException
   {
      Object theField = null;
      // The branch is chosen from the column's reported type, not from the Java value the driver
      // would return.
      final ResultSetMetaData metaData = resultSet.getMetaData();
      final int theDBType = metaData.getColumnType( columnIndex );
      int theSqlType = 0;
      if ( ( theDBType == Types.VARCHAR ) || ( theDBType == Types.CHAR ))
      {
         theField = resultSet.getString( columnIndex );
         // CHAR columns are reported to callers as VARCHAR.
         theSqlType = Types.VARCHAR;
      }
      else if ( ( theDBType == Types.INTEGER ) || ( theDBType == Types.SMALLINT ) || ( theDBType == Types.BIGINT )
                  || ( theDBType == Types.FLOAT ) || ( theDBType == Types.DOUBLE ) || ( theDBType == Types.NUMERIC )
                  || ( theDBType == Types.TINYINT ))
         return FieldAccesserUtils.getNumeric( resultSet, metaData, columnIndex );
      else if (( theDBType  == Types.DATE ) || ( theDBType  == Types.TIMESTAMP ) || (theDBType == -100))
      {
         // Read with the same GMT calendar used when binding, then rounded again, so a value keeps
         // its second-level precision both ways.
         Timestamp aTimestamp = resultSet.getTimestamp( columnIndex, myReferenceCalendar );
         if ( aTimestamp != null )
            // round to the nearest second.
            theField = new Date( roundedDate( new Date( aTimestamp.getTime() ) ));
         theSqlType = Types.TIMESTAMP;
      }
      else if (( theDBType  == Types.VARBINARY ) || ( theDBType  == Types.BINARY )
                  || ( theDBType  == Types.LONGVARBINARY ))
      {
         byte[] aBytes = resultSet.getBytes( columnIndex );
         theField = aBytes;
         // Every binary column type is reported as BLOB.
         theSqlType = Types.BLOB;
      }
      else if ( theDBType  == Types.LONGVARCHAR )
      {
         String aString = resultSet.getString( columnIndex );
         if ( aString == null )
            theField = new DatabaseConnection.SqlNull( theSqlType );
         else
            theField = aString.toCharArray();
         theSqlType = Types.CLOB;
      }
      else
         throw new IllegalArgumentException ("Invalid database row field type " + Integer.toString(theDBType) + " in column " + metaData.getColumnName( columnIndex ));
      // wasNull reflects the last getter called in the chosen branch. A SQL NULL in a string,
      // timestamp, binary or long text column therefore ends up as a SqlNull carrying the mapped
      // type.
      if ( resultSet.wasNull() )
         theField = new DatabaseConnection.SqlNull( theSqlType );

      return theField;
   }

   /** Takes a date and returns its millis, rounded to the nearest second.
    */
   private static long roundedDate( final Date theDate )
   {
      // Rounds halves away from zero. 1500 gives 2000 and 1499 gives 1000. For negative times the
      // remainder is negative, so -1500 has remainder -500 and gives -2000, while -1499 gives
      // -1000.
      final long milliseconds = theDate.getTime();
      final long partSeconds = milliseconds % 1000;
      if (partSeconds == 0)
         return milliseconds;
      else
      {
         if (partSeconds >= 500)
            return milliseconds - partSeconds + 1000;
         else
            if (partSeconds <= -500)
               return milliseconds - partSeconds - 1000;
            else
               return milliseconds - partSeconds;
      }
   }

   public String getDuplicateExceptionString()
   {
      return "The changes you requested to the table were not successful because they would create duplicate values";
   }

   public boolean savepointsSupportedInDB()
   {
      // Any failure while reading the metadata, including a Throwable that is not an SQLException,
      // is treated as no savepoint support.
      boolean bSavepointSupported = false;
      try
      {
         bSavepointSupported = myJDBCConn.getMetaData().supportsSavepoints();
      }
      catch ( Throwable t )
      {
         bSavepointSupported = false;
      }
      return bSavepointSupported;
   }

   /**
    * Returns the SQL statement unchanged; no explicit locks are taken on Access.
    */
   public String addForUpdate( final String theSQL )
   {
      return theSQL;
   }

   /**
    * Row limits are not supported on Access.
    *
    * @param theSQL The SQL statement to which the rownum should be added.
    * @param theRownum The maximum number of rows that will be returned.
    */
   public String addRownumLimit( final String theSQL, final Integer theRownum )
   {
      throw new UnsupportedOperationException();
   }

   public String getStringConcatenationSymbol()
      throws UnsupportedOperationException
   {
      // Access joins strings with "&" rather than "||".
      return "&";
   }

   public String getUpperClobColumnStatement( String columnName )
   {
      return "UPPER(" + columnName + ")";
   }

   public Date getDatabaseTime()
       throws SQLException
   {
       throw new UnsupportedOperationException("Not implemented.");
   }

   public String getBlobSizeColumnStatement( String columnName )
      throws UnsupportedOperationException
   {
      // LENB gives the length in bytes.
      return "LENB(" + columnName + ')';
   }

   public String getBlobKBSizeColumnStatement( String columnName )
      throws UnsupportedOperationException
   {
      // Dividing by 1024.0 rather than 1024 keeps a fractional result, so 1536 bytes report as 1.5
      // KB.
      return "(LENB(" + columnName + ") / 1024.0)";
   }

   public String getBlobMBSizeColumnStatement( String columnName )
      throws UnsupportedOperationException
   {
      // 1048576 is 1024 times 1024, giving the size in MB as a fraction.
      return "(LENB(" + columnName + ")/1048576.0)";
   }

    @Override
    public String getSortedPage(final String[] columnSql, final String tableSql, final String whereSql, final String orderBySql, final int start, final int pageSize) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Not implemented.");
    }
}

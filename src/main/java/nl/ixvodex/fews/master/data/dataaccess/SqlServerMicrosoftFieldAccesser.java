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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.util.Interval;

/**
 * <p>Microsoft specific versions of functions for accessing fields</p>
 * Purpose:<ul>
 * <li>Retrieve fields from result sets
 * <li>Set fields into prepared statements
 * </ul>
 */

public class SqlServerMicrosoftFieldAccesser implements FieldAccesser
{
    private final Connection jdbcConn;
    /**
     * Every timestamp is bound and read through this GMT calendar, so stored wall-clock values do
     * not shift with the JVM's default time zone.
     */
    private final Calendar referenceCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

    static final int SQL_TYPE_NTEXT = Integer.valueOf("-16");
    static final int SQL_TYPE_TEXT = Integer.valueOf("-1");
    static final int SQL_TYPE_IMAGE = Integer.valueOf("-4");
    static final int SQL_TYPE_NVARCHAR = Integer.valueOf("-9");

    public SqlServerMicrosoftFieldAccesser( Connection theJDBCConn ) throws MCException
    {
        // Extract the jdbc connection
        jdbcConn = theJDBCConn;
    }

    @Override
    public void bindParam( PreparedStatement theStatement, int theIndex, Object theParam, boolean isOutParam, List theCleanupResources ) throws MCException, SQLException
    {
        int theSqlType = DatabaseConnection.getSqlType( theParam );
        // interval values (type -104) are handled as doubles, as sqlserver doesn't have an interval type
        int theDBType = theSqlType == -104 ? Types.DOUBLE : theSqlType;
        // SqlNull is checked before the type branches so that no cast is tried on the null marker.
        if ( theParam instanceof DatabaseConnection.SqlNull )
        {
            theStatement.setNull( theIndex, theDBType ); // null object needs type
        }
        else if ( theSqlType == Types.VARCHAR )
        {
            theStatement.setString( theIndex, (String) theParam );
        }
        else if ( theSqlType == Types.INTEGER )
        {
            theStatement.setInt( theIndex, ( (Integer) theParam ).intValue() );
        }
        else if ( theSqlType == Types.DOUBLE )
        {
            theStatement.setDouble( theIndex, ( (Double) theParam ).doubleValue() );
        }
        else if ( theSqlType == Types.TIMESTAMP )
        {
            // Milliseconds are trimmed before binding, so a value read back always has zero
            // milliseconds.
            theStatement.setTimestamp( theIndex, new Timestamp( trimmedDate( (Date) theParam ) ), referenceCalendar );
        }
        else if ( theSqlType == -104 )
        {
            theStatement.setDouble( theIndex, ((Interval) theParam).toDouble() );
        }
        else if ( theSqlType == Types.VARBINARY ||
               theSqlType == Types.BLOB ||
               theSqlType == Types.BINARY ||
               theSqlType == Types.LONGVARBINARY )
        {
            theStatement.setBytes( theIndex, (byte[]) theParam );
        }
        else if ( theSqlType == Types.CLOB || theSqlType == Types.LONGVARCHAR )
        {
            // CLOB and LONGVARCHAR values arrive as char[] and are bound as a plain String.
            theStatement.setString( theIndex, new String( (char[]) theParam ) );
        }
        else
        {
            throw new IllegalArgumentException( "Invalid SQL type: " + String.valueOf( theSqlType ) );
        }
        // Have we got an out parameter? not supported by PrepareStatement, so need recast.
        if ( isOutParam )
        {
            if ( !( theStatement instanceof CallableStatement ) )
            {
                throw new IllegalArgumentException( "Can't have output parameter in query" );
            }
            CallableStatement theCall = (CallableStatement) theStatement;
            theCall.registerOutParameter( theIndex, theDBType );
        }
    }

    /**
     * bindParam never adds anything to the resource list, so there is nothing to release here.
     */
    @Override
    public void cleanupParams( List theResources ) throws SQLException
    {            
    }

    @Override
    public Object unbindOutParam( CallableStatement theStatement, int theIndex, Object theOutParam ) throws MCException, SQLException
    {
        Object theParam = null;
        int theSqlType = DatabaseConnection.getSqlType( theOutParam );
        if ( theSqlType == Types.VARCHAR )
        {
            theParam = theStatement.getString( theIndex );
        }
        else if ( theSqlType == Types.INTEGER )
        {
            theParam = new Integer( theStatement.getInt( theIndex ) );
        }
        else if ( theSqlType == Types.DOUBLE )
        {
            theParam = new Double( theStatement.getDouble( theIndex ) );
        }
        else if ( theSqlType == Types.TIMESTAMP )
        {
            final Timestamp aTimestamp = theStatement.getTimestamp( theIndex, referenceCalendar );
            if ( aTimestamp != null )
                theParam = new Date( trimmedDate( new Date( aTimestamp.getTime() ) ) );
        }
        else if ( theSqlType == -104 )
        {
        	// The interval is read back as the double it was bound as.
        	theParam = new Interval( new Double(theStatement.getDouble( theIndex )) );
        }
        else if ( theSqlType == Types.BLOB ||
                  theSqlType == Types.CLOB ||
                  theSqlType == Types.LONGVARCHAR ||
                  theSqlType == Types.LONGVARBINARY )
        {
            // LOB types are rejected before any value is read.
            throw new IllegalArgumentException( "LOB SQL types not supported as OUT parameters" );
        }
        else
        {
            throw new IllegalArgumentException( "Invalid SQL type: " + String.valueOf( theSqlType ) );
        }
        // wasNull refers to the getter just called. getInt and getDouble return 0 for SQL NULL, so
        // without this check a NULL would come back as 0.
        if ( theStatement.wasNull() )
        {
            theParam = new DatabaseConnection.SqlNull( theSqlType );
        }
        return theParam;
    }

    /**
	 * retrieves a field object extracted from a result set row. Nulls are returned as a
	 * SqlNull carrying the SQL type of the column.
	 */
	@Override
	public Object extractField( ResultSet resultSet, int columnIndex ) throws MCException, SQLException
	{
		Object theField = null;
		ResultSetMetaData metaData = resultSet.getMetaData();
		int theDBType = metaData.getColumnType( columnIndex );
		// The numeric branch returns directly and skips the wasNull check at the end.
		int theSqlType = 0;

		// CHAR and NVARCHAR columns are reported as VARCHAR.
		if ( theDBType == Types.VARCHAR || theDBType == Types.CHAR || theDBType == SQL_TYPE_NVARCHAR )
		{
			theField = resultSet.getString( columnIndex );
			theSqlType = Types.VARCHAR;
		}
		else if ( theDBType == Types.INTEGER || theDBType == Types.SMALLINT || theDBType == Types.BIGINT || theDBType == Types.FLOAT || theDBType == Types.DOUBLE || theDBType == Types.NUMERIC )
		{
			return FieldAccesserUtils.getNumeric( resultSet, metaData, columnIndex );
		}
		else if ( theDBType == java.sql.Types.TIMESTAMP || theDBType == java.sql.Types.DATE || theDBType == -100 )
		{
			final Timestamp aTimestamp = resultSet.getTimestamp( columnIndex, referenceCalendar );
			if ( aTimestamp != null )
			    //We don't want the Date to be locale aware nor timezone aware,
			    //so we regard the time to be in a fixed GMT time zone, above we read it in GMT
			    theField = new Date( trimmedDate( new Date( aTimestamp.getTime() ) ) );

			theSqlType = Types.TIMESTAMP;
		}
        else if ( theDBType == java.sql.Types.BINARY || theDBType == java.sql.Types.VARBINARY || theDBType == java.sql.Types.LONGVARBINARY || theDBType == java.sql.Types.BLOB || theDBType == SQL_TYPE_IMAGE )
        {
            final byte[] aBytes = resultSet.getBytes( columnIndex );
            theField = aBytes;
			theSqlType = Types.BLOB;
        }
        else if ( theDBType == java.sql.Types.LONGVARCHAR || theDBType == Types.CLOB || theDBType == SQL_TYPE_NTEXT || theDBType == SQL_TYPE_TEXT )
        {
            final String aString = resultSet.getString( columnIndex );
            char[] aChars = null;
            // A NULL column leaves aChars null, and the wasNull check below then replaces it with
            // SqlNull.
            if ( aString != null )
        	    aChars = resultSet.getString( columnIndex ).toCharArray();
            theField = aChars ;
			theSqlType = Types.CLOB;
        }
		else
		{
			throw new IllegalArgumentException( "Invalid database row field type " + Integer.toString( theDBType ) + " in column " + metaData.getColumnName( columnIndex ) );
		}
		// The SqlNull carries the mapped type (VARCHAR, TIMESTAMP, BLOB or CLOB), not the column's
		// database type.
		if ( resultSet.wasNull() )
		{
			theField = new DatabaseConnection.SqlNull( theSqlType );
		}
		return theField;
    }

    /**
     * For SQL Server the duplicate exception string is:
     * <pre>
     * Violation of PRIMARY KEY constraint
     * </pre> 
     */    
    @Override
    public String getDuplicateExceptionString()
    {
        return "Violation of PRIMARY KEY constraint";
    }
    
    /**
     * does the underlying DB support savepoints? 
     */    
    @Override
    public boolean savepointsSupportedInDB()
    {
    	boolean spSupported = false;
    	
    	try
        {
    		spSupported = jdbcConn.getMetaData().supportsSavepoints();
        }
    	catch( Throwable t )
        {
    		spSupported = false;
        }
    	
    	return spSupported;
    }

  	/**
	 * adds the WITH (UPDLOCK) hint to the sql.
	 * The function looks for the "FROM" statement of the sql. If found, the hint is inserted before
	 * the first following WHERE, GROUP BY, HAVING, ORDER BY, UNION, FOR XML/BROWSE or OPTION keyword.
	 */    
    @Override
    public String addForUpdate(String theSQL)
    {
        String theReturnableString = null;
        ArrayList<String> aSQLList = new ArrayList<String>();
        boolean fromFound = false;
        boolean addDone = false;
        
        // The split is on single whitespace characters, so consecutive spaces give empty tokens
        // that are kept. Keywords are matched only as whole tokens, so "WHERE(" is not found. If
        // no clause keyword follows FROM, no hint is added.
        String[] theparsedSQL = theSQL.split("\\s");
        // Whitespace-only input splits to zero tokens and is returned unchanged.
        if(theparsedSQL.length > 0)
        {
            for ( int i = 0; i < theparsedSQL.length; i++ )
            {
                // only have a go if we haven't done anything yet. 
                if(!addDone)
                {   
                    if ( theparsedSQL[i].toUpperCase().matches("FROM") )
                    {
                        fromFound = true;
                    }
                    // look for the clause following the FROM
                    if(fromFound)
                    {
                        if (theparsedSQL[i].toUpperCase().matches("WHERE"))
                        {
                            addDone = true;
                        }
                        else if(theparsedSQL[i].toUpperCase().matches("GROUP") && theparsedSQL[i+1].toUpperCase().matches("BY"))
                        {
                            addDone = true;   
                        }
                        else if(theparsedSQL[i].toUpperCase().matches("HAVING"))
                        {
                            addDone = true;
                        }
                        else if(theparsedSQL[i].toUpperCase().matches("ORDER") && theparsedSQL[i+1].toUpperCase().matches("BY"))
                        {
                            addDone = true;                            
                        }
                        else if(theparsedSQL[i].toUpperCase().matches("UNION"))
                        {
                            addDone = true;
                        }
                        else if(theparsedSQL[i].toUpperCase().matches("FOR") && (theparsedSQL[i+1].toUpperCase().matches("XML") || theparsedSQL[i+1].toUpperCase().matches("BROWSE")))
                        {
                            addDone = true;
                        }
                        else if(theparsedSQL[i].toUpperCase().matches("OPTION"))
                        {
                            addDone = true;
                        }
                        // if we now found a place to include the WITH statement, add it
                        if(addDone)
                        {
                            // The hint goes just before the clause keyword, e.g. "SELECT a FROM t
                            // WHERE x=1" becomes " SELECT a FROM t WITH (UPDLOCK) WHERE x=1".
                            aSQLList.add("WITH");
                            aSQLList.add("(UPDLOCK)");                            
                        }       
                    }    
                }
                // add the individual objects
                aSQLList.add(theparsedSQL[i]);  
            }  
            // now we need to get the return string out of the queries
            StringBuffer aBuffer = new StringBuffer();

            for ( int j = 0; j < aSQLList.size(); j++ )
            {
                // Each token is prefixed with a space, so the result always starts with one space.
                aBuffer.append( " " + aSQLList.get( j ).toString() );
            }
            theReturnableString = aBuffer.toString();
        }
        else
        {
            theReturnableString = theSQL; 
        }  
        return theReturnableString;
    }
    
	/**
	 * adds the first x number of rows to the SQL select statement
	 */    
    @Override
    public String addRownumLimit( String theSQL, Integer theRownum )
    {
        String theReturnableString = null;
        ArrayList<String> aSQLList = new ArrayList<String>();
        boolean addDone = false;

        String[] theparsedSQL = theSQL.split("\\s");
        if(theparsedSQL.length > 0)
        {
            for ( int i = 0; i < theparsedSQL.length; i++ )
            {
                // only have a go if we haven't done anything yet. 
                if(!addDone)
                {
                    // Only the first SELECT token gets TOP, so subqueries are left as they are.
                    // theRownum must be non-null once a SELECT is present.
                    if ( theparsedSQL[i].toUpperCase().matches("SELECT") )
                    {
                        aSQLList.add( theparsedSQL[i] );
                        // sql server takes TOP n directly after the first SELECT
                        aSQLList.add(  "TOP" );
                        // Example: "SELECT a FROM t" with 10 becomes " SELECT TOP 10 a FROM t".
                        aSQLList.add(  theRownum.toString() );
                        addDone = true;
                    }
                    // otherwise add the individual object
                    else
                    {
                        aSQLList.add( theparsedSQL[i] );
                    }
                }
                // if we already had the TOP included, just add all the rest.
                else
                {
                    aSQLList.add( theparsedSQL[i] );
                }
            }  
            StringBuffer aBuffer = new StringBuffer();

            for ( int j = 0; j < aSQLList.size(); j++ )
            {
                aBuffer.append( " " + aSQLList.get( j ).toString() );
            }
            theReturnableString = aBuffer.toString();
        }
        else
        {
            theReturnableString = theSQL; 
        }  
        return theReturnableString;
    }    
    
    @Override
    public String getStringConcatenationSymbol() throws UnsupportedOperationException
    {
        return "+";
    }

    /**
     * Get an sql for upper, doesn't matter if is a clob type column or another datatype.
     */
    @Override
    public String getUpperClobColumnStatement( String columnName )
    {
        // SUBSTRING over the full DATALENGTH yields the whole value in a form UPPER accepts, so
        // one expression serves text-typed and ordinary columns.
        return "UPPER(SUBSTRING(" + columnName + ", 1, DATALENGTH(" + columnName + ")))";
    }

    /**
     * Get the current UTC time (now) from the underlying database.
     * 
     * @return now, or null if the database returned no time
     * 
     * @throws SQLException
     */
    @Override
    public Date getDatabaseTime() throws SQLException
    {
        final Statement aStatement = jdbcConn.createStatement();
        try
        {
            // GETUTCDATE gives UTC. The result set is closed before the statement, and null is
            // returned when there is no row or the value is NULL.
            final ResultSet aResultSet = aStatement.executeQuery("SELECT GETUTCDATE()");
            try
            {
                if (aResultSet.next() )
                {
                    final Timestamp aTimestamp = aResultSet.getTimestamp( 1, referenceCalendar );
                    if ( aTimestamp != null )
                        return new Date(trimmedDate(new Date(aTimestamp.getTime())));
                }
            }
            finally
            {
                aResultSet.close();
            }
        }
        finally
        {
            aStatement.close();
        }
        return null;
    }

    /**
     * Get statement for calculating the size of a blob column.
     */
    @Override
    public String getBlobSizeColumnStatement( String columnName )
    {
        return "datalength(" + columnName + ")";
    }

    /**
     * Get statement for calculating the size of a blob column in kbytes.
     */
    @Override
    public String getBlobKBSizeColumnStatement( String columnName )
    {
        // Dividing by 1024.0 keeps the fraction, e.g. 1536 bytes gives 1.5.
        return "(datalength(" + columnName + ")/1024.0)";
    }

    /**
     * Get statement for calculating the size of a blob column in Mbytes.
     */
    @Override
    public String getBlobMBSizeColumnStatement( String columnName )
    {
    	// 1048576 is 1024 * 1024, and the decimal divisor keeps the fraction.
    	return "(datalength(" + columnName + ")/1048576.0)";
    }
    
    /**
     * Get the time of a Date with milliseconds removed
     */
    private long trimmedDate( final Date theDate )
    {
        // Subtracting the remainder drops the milliseconds, e.g. 1234567 becomes 1234000. Before
        // 1970 the remainder is negative, so -1500 becomes -1000, rounding toward zero.
        return theDate.getTime() - theDate.getTime() % 1000L;
    }

    /**
     * Get a sql select statement that returns sorted table data as a page.
     */
    @Override
    public String getSortedPage( String[] columnSql, String tableSql, String whereSql, String orderBySql, int start,  int pageSize)
    {
    	StringBuilder s = new StringBuilder("SELECT ");
    	String tablePrefix = "tmpSortedWithRowId.";
    	for (int i=0;i<columnSql.length;i++)
    	{
    		s.append(tablePrefix + columnSql[i]);
    		if (i != (columnSql.length -1))
    		{
    			s.append(", ");
    		}
    	}
    	
    	s.append(" FROM (SELECT ");
    	// Inner columns are prefixed with LogEntries., so tableSql must expose that name or alias.
    	tablePrefix = "LogEntries.";
    	
    	for (int i=0;i<columnSql.length;i++)
    	{
    		s.append(tablePrefix + columnSql[i]);
    		if (i != (columnSql.length -1))
    		{
    			s.append(", ");
    		}
    	}
    	s.append(", ROW_NUMBER() OVER ("); 
    	// orderBySql goes inside OVER() and must be a complete ORDER BY clause.
    	s.append(orderBySql);    		
    	s.append(") AS rowId FROM "); 
    	s.append(tableSql); 
    	// whereSql is appended right after tableSql with no separator, so it must be empty or
    	// start with a space.
    	s.append(whereSql); 
    	// ROW_NUMBER counts from 1 and BETWEEN includes both ends, so start 0 with pageSize 10
    	// selects rowId 1 through 10.
    	s.append(") AS tmpSortedWithRowId WHERE tmpSortedWithRowId.rowId BETWEEN "); 
    	s.append(start + 1); 
    	s.append(" AND ");
    	s.append(start + pageSize);

		return s.toString();
    }

}

package nl.ixvodex.fews.system.plugin.report;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.castor.ReportQueryListFormatComplexType;
import nl.ixvodex.fews.castor.ReportQueryListInstanceComplexType;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRuns;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;

/**
 * Builds a report fragment. If a query is configured, each result row is formatted as one line. If
 * not, an HTML table of forecast task runs is written instead.
 */
public class ReportStatus
{

    private DataStore dataStore;
    private int taskRunIdColumn;
    private int userIdColumn;
    private static final String TASK_ID_COLUMN_NAME = "taskRunId";
    private static final String USER_ID_COLUMN_NAME = "userId";

    private Locale locale;


    public ReportStatus( DataStore dataStore, Locale locale )
    {
        this.dataStore = dataStore;
        this.locale = locale;
    }

    public String createFromCastor( ReportQueryListInstanceComplexType castor, ReportQueryListFormatComplexType castorFormat,
        ReportController.ReportSettings settings, String dateFormatId ) throws WorkflowPluginException, ClassNotFoundException
    {


        StringBuffer strBuffer = new StringBuffer( );
        // The line format's placeholders {0}..{n-1} take the result columns in select order. With
        // three selected columns, "{0};{1};{2}\n" yields one line per row. Escaped \n and \t from
        // configuration become control characters first.
        MessageFormat lineFormat = new MessageFormat( parseControls( castorFormat.getLineFormat( ) ), locale );

        // An empty select means no query is configured, so the forecast history table is written
        // instead.
        if ( !castorFormat.getQuery( ).getSelect( ).equals( "" ) )
        {
            try
            {

                //connect to data store
                ExtendedDataSource dataSource = dataStore.getDataSource( );
                ExtendedConnection connection = dataSource.getConnection( );
                try
                {
                    ExtendedStatement stmt = connection.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_READ_ONLY );
                    try
                    {
                        // The configured select leaves out the keyword. It is prefixed here, so
                        // "TOP 10 a FROM t" becomes "SELECT TOP 10 a FROM t".
                        String sql = "SELECT " + castorFormat.getQuery( ).getSelect( );

                        // For Firebird the query text is rewritten. Double quotes become single
                        // quotes and square brackets are dropped. A leading SELECT TOP n becomes a
                        // row limit on the statement. The literal dateadd('h',-24,now()) is
                        // replaced by the data source's formatted literal for 24 hours ago.
                        // The TOP rewrite needs stmt, so it must run after the statement is
                        // created.
                        if ( TextUtils.containsIgnoreCase( dataSource.getDatabaseTypeName( ), "firebird" ) )
                        {
                            sql = sql.replace( '"', '\'' );
                            sql = TextUtils.replaceAll( sql, "[", "" );
                            sql = TextUtils.replaceAll( sql, "]", "" );
                            sql = parseSelectTop( sql, stmt );
                            sql = TextUtils.replaceAll( sql, "dateadd('h',-24,now())", dataSource.getSqlValueFormat( ).formatDateTime( new Date( System.currentTimeMillis( ) - 24L * 60L * 60L * 1000L ) ) );
                        }
                        //execute queries on data store
                        ExtendedResultSet resultSet = stmt.executeQuery( sql );
                        try
                        {

                            ResultSetMetaData rsmd = resultSet.getMetaData( );
                            int numCols = rsmd.getColumnCount( );
                            // One array is reused for every row. format reads it before the next
                            // row overwrites it.
                            Object[] objects = new Object[numCols];
                            while ( resultSet.next( ) )
                            {
                                for ( int i = 0; i < objects.length; i++ )
                                    objects[i] = resultSet.getObject( i + 1 );
                                strBuffer.append( lineFormat.format( objects ) );
                            }
                        }
                        finally
                        {
                            resultSet.close( );
                        }
                    }
                    finally
                    {
                        stmt.close( );
                    }
                }
                finally
                {
                    connection.close( );
                }
            }
            catch ( SQLException e )
            {
                // Also wraps the SQLException that parseSelectTop throws for a TOP clause it
                // cannot parse.
                throw new WorkflowPluginException( "Error with SQL query " + ExceptionUtils.getMessage( e ), e );
            }

        }
        else
        {
            strBuffer = createTable( dataStore, settings, dateFormatId );
        }

        return strBuffer.toString( );
    }

    /**
     * 	Create a HTML table of forecasts
     * 
     * 	@param	dataStore			WDM dataStore
     * 	@param	dateFormatId    
     */
    private StringBuffer createTable( DataStore dataStore, ReportController.ReportSettings settings, String dateFormatId ) throws WorkflowPluginException
    {
        StringBuffer table = new StringBuffer( );
        StringBuffer strBuffer = new StringBuffer( );

        //Get the list of all workflow descriptions
        WorkflowDescriptors workflowDescriptors = this.dataStore.getConfig( ).getDefaultRegionConfig( ).getWorkflowDescriptors( );
        // The date format configured under dateFormatId must be a SimpleDateFormat, or this cast
        // throws ClassCastException. The same instance formats all three time columns.
        SimpleDateFormat dateFormat = (SimpleDateFormat) settings.getDateFormat( dateFormatId );
        ForecastTaskRuns forecastTaskRuns = new ForecastTaskRuns( dataStore, workflowDescriptors, dateFormat );
        ForecastTaskRun [] forecastTaskRun = forecastTaskRuns.toArray( );
        //create array with all dispatched times
        long [] times = new long[forecastTaskRun.length];
        for ( int i = 0, n = forecastTaskRun.length; i < n; i++ )
        {
            times[i] = forecastTaskRun[i].getDispatchTime( );
        }

        int fromIndex = times.length - 1;
        int toIndex = 0;
        //sort arrays in ascending time
        Arrays.sort( times );
        Arrays.sort( forecastTaskRun, new Comparator<ForecastTaskRun>( )
        {
            public int compare( ForecastTaskRun a, ForecastTaskRun b )
            {
                long ta = a.getDispatchTime( );
                long tb = b.getDispatchTime( );
                return ta < tb ? -1 : ( ta > tb ? 1 : 0 );
            }
        } );
        //write table header
        strBuffer = writeTableStart( );
        table.append( strBuffer ).append( '\n' );
        strBuffer = writeHeader( );
        table.append( strBuffer ).append( '\n' );
        //write a row for every dispatch time, newest first
        for ( int i = times.length - 1, n = 0; i >= n; i-- )
        {
            //Takes the forecast task run at the same sorted position as the dispatch time
            ForecastTaskRun taskRun = forecastTaskRun[i];
            // Rows are written from the newest dispatch time downwards, at most 50 of them. With
            // 120 runs, indices 119 to 70 give 50 rows. With 30 runs,
            // indices 29 to 0 give 30 rows.
            if ( times.length - 1 - i == 50 ) break;
            String dispatchTime = dateFormat.format( new Date( taskRun.getDispatchTime( ) ) );
            String completionTime = dateFormat.format( new Date( taskRun.getTaskRunDescriptor( ).getCompletionTime( ) ) );
            String t0 = dateFormat.format( new Date( taskRun.getTime0( ) ) );
            String workflow = taskRun.getWorkflowName( );
            String whatIfScenario = taskRun.getWhatifScenName( );
            String description = taskRun.getDescription( );
            String fdoName = taskRun.getFdoName( );
            TaskRunStatus taskRunStatus = taskRun.getTaskRunDescriptor( ).getStatus( );
            String statusDescription = getTaskRunStatusDescrption( taskRunStatus );
            strBuffer = writeTableRow( dispatchTime, completionTime, t0, workflow, whatIfScenario, description, fdoName, statusDescription );
            table.append( strBuffer ).append( '\n' );

        }

        strBuffer = writeTableEnd( );
        table.append( strBuffer );

        return table;
    }
    /**
     * 	Returns the forecast task run with the given dispatch time
     * 
     * 	@param	forecastTaskRun
     * 	@param  time			disptach time
     *  @return forecast task run with given dispatch time
     */
    private ForecastTaskRun getForecastTaskRun( ForecastTaskRun[] forecastTaskRun, long time )
    {
        // Every time passed in was read from this array, so a match is found. When several runs
        // share a dispatch time, the first of them is returned for each.
        for ( int i = 0, n = forecastTaskRun.length; i < n; i++ )
        {
            ForecastTaskRun taskRun = forecastTaskRun[i];
            if ( taskRun.getDispatchTime( ) == time ) return taskRun;
        }
        return null;
    }
    /**
     * 	Return the workflow run status
     * 
     * 	@param	status
     * 	@return workflow run status
     */
    private String getTaskRunStatusDescrption( TaskRunStatus status )
    {
        // Statuses not listed below yield an empty string, so the status cell stays blank.
        String taskRunStatusDescription = new String( );
        if ( status == TaskRunStatus.APPROVED ) taskRunStatusDescription = "Approved";
        if ( status == TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL ) taskRunStatusDescription = "Approved Partly Successful";
        if ( status == TaskRunStatus.COMPLETED_FULLY_SUCCESSFUL ) taskRunStatusDescription = "Completed Fully Successful";
        if ( status == TaskRunStatus.COMPLETED_PARTLY_SUCCESSFUL ) taskRunStatusDescription = "Completed Partly Successful";
        if ( status == TaskRunStatus.INVALID ) taskRunStatusDescription = "Invalid";
        if ( status == TaskRunStatus.FAILED ) taskRunStatusDescription = "Failed";
        if ( status == TaskRunStatus.RUNNING ) taskRunStatusDescription = "Running";
        return taskRunStatusDescription;
    }
    /**
     * 	Writes one row of data for a forecast
     * 
     * 	@param	dispatchTime
     * 	@param	completionTime
     * 	@param	t0
     * 	@param	workflow
     * 	@param	whatIfScenario
     * 	@param	description
     * 	@param	fdoName
     * 	@param	status
     * 	@return data row
     */
    private StringBuffer writeTableRow( String dispatchTime, String completionTime, String t0, String workflow, String whatIfScenario, String description, String fdoName, String status )
    {
        StringBuffer strBuffer = new StringBuffer( );
        // Values are inserted as they are. A null value appears as the text "null".
        strBuffer.append( "<tr>" );
        strBuffer.append( "<td>" ).append( dispatchTime ).append( "</td>" );
        strBuffer.append( "<td>" ).append( completionTime ).append( "</td>" );
        strBuffer.append( "<td>" ).append( t0 ).append( "</td>" );
        strBuffer.append( "<td>" ).append( workflow ).append( "</td>" );
        strBuffer.append( "<td>" ).append( whatIfScenario ).append( "</td>" );
        strBuffer.append( "<td>" ).append( description ).append( "</td>" );
        strBuffer.append( "<td>" ).append( fdoName ).append( "</td>" );
        strBuffer.append( "<td>" ).append( status ).append( "</td>" );
        strBuffer.append( "</tr>" );
        return strBuffer;
    }
    /**
     * 	End the HTML table
     * 
     *  @return end of HTML tabel
     */
    private StringBuffer writeTableEnd( )
    {
        StringBuffer strBuffer = new StringBuffer( );
        strBuffer.append( "</table>" );
        return strBuffer;
    }
    /**
     * 	Start the HTML table
     * 
     *  @return start of HTML tabel
     */
    private StringBuffer writeTableStart( )
    {
        StringBuffer strBuffer = new StringBuffer( );
        strBuffer.append( "<table id=forecast_history>" );
        return strBuffer;
    }
    /**
     * 	Writes the table column headers
     * 
     *  @return table header
     */
    private StringBuffer writeHeader( )
    {
        StringBuffer strBuffer = new StringBuffer( );
        strBuffer.append( "<tr>" );
        strBuffer.append( "<th>Dispatch Time</th>" );
        strBuffer.append( "<th>Completion Time</th>" );
        strBuffer.append( "<th>T0</th>" );
        strBuffer.append( "<th>Workflow</th>" );
        strBuffer.append( "<th>What-If Scenario</th>" );
        strBuffer.append( "<th>Description</th>" );
        strBuffer.append( "<th>FDO</th>" );
        strBuffer.append( "<th>Status</th>" );
        strBuffer.append( "</tr>" );
        return strBuffer;
    }
    /**
     * 	Select top statement with rowcount
     * 
     * 	@param	sql
     * 	@param  statement
     * 	@return sql query with modified select statement 
     */
    private String parseSelectTop( String sql, Statement statement ) throws SQLException
    {
        //check if we can find select top
        int pos = TextUtils.indexOfIgnoreCase( sql, "select top", 0 );
        if ( pos == -1 ) return sql;
        //find number
        int startPos = pos + "select top".length( ) + 1;
        //remove spaces
        while ( sql.charAt( startPos ) == ' ' )
            startPos += 1;
        // A space is required after the number. "SELECT TOP 10 a FROM t" gives rows 10 and returns
        // "SELECT a FROM t". One character after "select top" is skipped unchecked before any
        // further spaces are stripped. Anything in front of "select top" is dropped from the
        // returned query.
        int closePos = sql.indexOf( ' ', startPos );
        //only number after select top allowed
        if ( closePos == -1 ) throw new SQLException( "can not find space after number after select top in " + sql );
        //try to cast string as integer
        int rows;
        try
        {
            rows = Integer.parseInt( sql.substring( startPos, closePos ) );
        }
        catch ( NumberFormatException e )
        {
            throw new SQLException( "can not parse number after select top in " + sql );
        }
        // The row count moves from the SQL text onto the statement, so the returned query carries
        // no TOP clause.
        statement.setMaxRows( rows );
        return "SELECT " + sql.substring( closePos + 1 );
    }
    /**
     * 	Parse \n \t symbols so that the new line can be read
     * 
     * 	@param	line
     * 	@return parsed line
     */
    private String parseControls( String line )
    {
        // Order matters here. Config text \n becomes a newline, but \\n first becomes a backslash
        // plus newline, and the next step turns that back into the two characters \n. Tabs are
        // handled the same way, so an escaped escape survives as literal text.
        String temp = line.replaceAll( "\\\\n", "\n" );
        temp = temp.replaceAll( "\\\\\n", "\\\\n" );
        temp = temp.replaceAll( "\\\\t", "\t" );
        temp = temp.replaceAll( "\\\\\t", "\\\\t" );
        return temp;

    }
}

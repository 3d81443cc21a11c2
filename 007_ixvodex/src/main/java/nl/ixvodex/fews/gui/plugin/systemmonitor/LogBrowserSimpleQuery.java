/*
 * Builds parameterised SQL text and a matching ordered argument list for reading LogEntries rows,
 * and keeps both in instance buffers that the caller reads back with getSql, getCountSql and
 * getSqlArgs after calling one compose method. Each compose method starts with clearSql, so only
 * the output of the last compose call survives. composeSql fills both a row query capped by
 * maxRows and a count query that shares the same FROM and WHERE text, so one argument list serves
 * both. composeSqlPlus and composePrtfSql fill only the row query. Each '?' is appended in the
 * same order as its argument is added, and any change must keep those two sequences aligned.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.LogEventConstraintComplexType;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.Level;

/**
 * Composes the SQL queries (and their arguments) used by the log browser.
 */
public class LogBrowserSimpleQuery {
    /**
     * Compared case-insensitively with the level name in composeSql; a match selects the
     * unacknowledged branch instead of a plain level threshold.
     */
    public static String LOGLEVEL_UNACKNOWLEDGED = "LOG_UNACKNOWLEDGED";
    /**
     * Characters that validateText strips from the composeSql message filter before the filter is
     * wrapped in wildcards.
     */
    public static final char [] PROHIBITED_CHARACTERS = new char [] { '\'' };

    /**
     * Row cap written into SELECT TOP(n) by composeSql and composeSqlPlus; composePrtfSql does not
     * use it.
     */
    private int maxRows = 50;
    private StringBuilder sql = new StringBuilder( 16 );
    /**
     * Receives only the shared FROM and WHERE fragments through append, so it stays empty after
     * composeSqlPlus and composePrtfSql.
     */
    private StringBuilder countSql = new StringBuilder( 16 );
    private List<Object> sqlArgs = new ArrayList<Object>();
    /**
     * Set only by composeSql when the time span is not positive; it is null after every other
     * compose and after clearSql.
     */
    private String lastError = null;


    /**
     * Values outside 1 to 999998 are ignored and the previous cap stays, so setMaxRows(0) leaves
     * the cap at 50.
     */
    public void setMaxRows( int maxRows ) {
        if( maxRows > 0 && maxRows < 999999 ) {
            this.maxRows = maxRows;
        }
    }


    public int getMaxRows() {
        return this.maxRows;
    }


    public String getSql() {
        return this.sql.toString();
    }


    public String getCountSql() {
        return this.countSql.toString();
    }


    /**
     * Returns the live list, which the next compose or clearSql empties, so a caller that needs it
     * later must copy it.
     */
    public List<Object> getSqlArgs() {
        return this.sqlArgs;
    }

    public String getLastError() {
        return this.lastError;
    }


    public void composeSql(
        boolean synchLevelEquals,
        String logLevelName,
        String eventCodeFilter,
        String messageFilter,
        String taskRunId,
        long now,
        String timeUnitName,
        int timeSpan,
        Period displayPeriod,
        boolean discloseAsThumbnail,
        boolean trunkAllowed )
    {
        clearSql();

        sql.append( "SELECT TOP(" );
        sql.append( this.maxRows );
        sql.append( ") logLevel, [creationTime][logCreationTime], eventCode, logMessage, taskRunId, eventAcknowledged, logEntryId" );
        sql.append( "[, buildNumber]" );
        countSql.append( "SELECT COUNT(1)" );

        append( " FROM LogEntries" );
        append( " WHERE [creationTime][logCreationTime] >= ? AND [creationTime][logCreationTime] <= ?" );

        // A null taskRunId throws NullPointerException here, while an empty string skips the run
        // filter.
        if( !taskRunId.isEmpty() ) {
            append( " AND taskRunId = ?" );
        }

        // Decouple the producing end time of the filter period (for log records) from the
        // displayed period.
        long endTimeInMillis = Math.min( now + 60000, displayPeriod.getEndTime() );
        Timestamp endTime = new Timestamp( endTimeInMillis );

        long spanInMillis = createTimeSpanFromUnitAndMultiplier( timeUnitName, timeSpan );

        // On this early return the SQL buffers hold a partial query with no arguments, so callers
        // must check getLastError before executing anything.
        if( spanInMillis <= 0 ) {
            lastError = SystemMonitorDialog.getLanguage().getString( "LogBrowserSimpleQuery.0" );
            return;
        }

        // Example: now 1,000,000, display end 2,000,000 and a 300,000 ms span give end 1,060,000
        // and start max(760,000, display start).
        long startTimeInMillis = Math.max( endTimeInMillis - spanInMillis, displayPeriod.getStartTime() );
        Timestamp startTime = new Timestamp( startTimeInMillis );

        lastError = null;

        // The taskRunId placeholder was appended earlier, but the placeholders read start, end,
        // taskRunId in that order, and these adds follow the same order.
        sqlArgs.add( startTime );
        sqlArgs.add( endTime );

        if( !taskRunId.isEmpty() ) {
            sqlArgs.add( taskRunId );
        }

        if( synchLevelEquals ) {
            append( " AND [synchLevel ][logType] = ?" );
            sqlArgs.add( 5 );
        }
        else {
            append( " AND [synchLevel][logType] <> ?" );
            sqlArgs.add( 5 );
        }

        // Unacknowledged mode ignores the named level and uses WARN as the threshold when
        // trunkAllowed is set, otherwise ERROR.
        if( logLevelName.equalsIgnoreCase( LOGLEVEL_UNACKNOWLEDGED ) ) {
            append( " AND logLevel >= ? AND (eventAcknowledged < 1 OR eventAcknowledged Is Null)" );

            if( trunkAllowed ) {
                sqlArgs.add( LogEntriesTable.toIntLevel( Level.WARN ) );
            }
            else {
                sqlArgs.add( LogEntriesTable.toIntLevel( Level.ERROR ) );
            }
        }
        else {
            append( " AND logLevel >= ?" );
            sqlArgs.add( LogBrowserUtil.convertLOGLEVELNameToValue( logLevelName ) );
        }

        // The event code is only checked for blankness, not passed through validateText, and is
        // wrapped in % for a substring match.
        if( TextUtils.trimToNull( eventCodeFilter ) != null ) {
            append( " AND eventCode LIKE ?" );
            sqlArgs.add( "%" + eventCodeFilter + "%" );
        }

        String messageText = validateText( messageFilter );
        if( messageText != null ) {
            if( discloseAsThumbnail ) {
                append( " AND logMessage LIKE CAST(? AS LONG VARCHAR)" );
            }
            else {
                append( " AND logMessage LIKE ?" );
            }
            sqlArgs.add( "%" + messageText + "%" );
        }

        // Ordering goes only into the row query, because the count query returns a single total.
        sql.append( " ORDER BY [creationTime][logCreationTime] DESC, eventCode DESC" );
    }


    /**
     * Writes each fragment to both buffers, so the row query and the count query keep identical
     * filters and placeholders.
     */
    private void append( String str ) {
        sql.append( str );
        countSql.append( str );
    }


    public void composeSqlPlus(
        String logLevelName,
        LogEventConstraintComplexType[] logEventConstraints,
        Period displayPeriod,
        Period filterPeriod,
        boolean discloseAsThumbnail
    )
    {
        clearSql();

        sql.append( "SELECT TOP(" );
        sql.append( this.maxRows );
        sql.append( ") logLevel, [creationTime][logCreationTime], expiryTime, eventCode, logMessage, taskRunId, eventAcknowledged, logEntryId" );
        sql.append( "[, globalRowId]" );
        sql.append( "[, buildNumber]" );
        sql.append( " FROM LogEntries" );
        // The parenthesis opened after OR is closed either by the constraint branch's " ) )" or by
        // the else branch's " )".
        sql.append( " WHERE [synchLevel][logType] = ? AND eventCode LIKE ? OR ([creationTime][logCreationTime] >= ? AND [creationTime][logCreationTime] <= ?" );

        // The filter period is the overlap of the displayed period and the requested filter period.
        long endTimeInMillis = Math.min( displayPeriod.getEndTime(), filterPeriod.getEndTime() );
        Timestamp startTime = new Timestamp( Math.max( displayPeriod.getStartTime(), filterPeriod.getStartTime() ) );
        Timestamp endTime = new Timestamp( endTimeInMillis );

        lastError = null;
        // Arguments follow the placeholder order just appended: the first comparison value, the
        // code pattern, then start and end.
        sqlArgs.add( 5 );
        sqlArgs.add( "%Manual.%" );
        sqlArgs.add( startTime );
        sqlArgs.add( endTime );

        lastError = null;
        sql.append( "  AND logLevel >= ?" );
        sqlArgs.add( LogBrowserUtil.convertLOGLEVELNameToValue( logLevelName ) );

        // Builds an OR of one clause per constraint, and a clause with both a code and a message
        // joins them with AND. For example, the constraints (code A) and (message x) give
        // "eventCode LIKE ? OR logMessage LIKE ?" with "%A%" and "%x%". A null array throws
        // NullPointerException.
        if( logEventConstraints.length > 0 ) {
            sql.append( " AND (" );
            for( int i = 0; i < logEventConstraints.length; ++i ) {
                String logEventCode = TextUtils.trimToNull( logEventConstraints[i].getEventCode() );
                // Message text here is only trimmed and is not passed through validateText.
                String logEventMessage = TextUtils.trimToNull( logEventConstraints[i].getMessageText() );

                if( logEventCode != null ) {
                    sql.append( "eventCode LIKE ?" );
                    sqlArgs.add( "%" + logEventCode + "%" );
                }

                if( logEventCode == null && logEventMessage == null ) {
                    // A blank constraint selects nothing, so the other constraints decide alone.
                    sql.append( "1 = 0" );
                }

                if( logEventMessage != null ) {
                    if( logEventCode != null ) {
                        sql.append( " AND " );
                    }
                    if( discloseAsThumbnail ) {
                        sql.append( "logMessage LIKE CAST(? AS LONG VARCHAR)" );
                    }
                    else {
                        sql.append( "logMessage LIKE ?" );
                    }
                    sqlArgs.add( "%" + logEventMessage + "%" );
                }
                if( i < logEventConstraints.length - 1 ) {
                    sql.append( " OR " );
                }
            }
            // Closes the constraint group first and then the parenthesis opened in the WHERE
            // clause.
            sql.append( " ) )" );
        }
        else {
            sql.append( " AND eventCode LIKE ? )" );
            sqlArgs.add( "%Manual.%" );
        }

        sql.append( " ORDER BY [creationTime][logCreationTime] DESC" );
    }


    /**
     * Selects every row of one task run with no row cap, count query or ordering; the task run is
     * checked with Arguments.require.notNull before the buffers are cleared.
     */
    public void composePrtfSql( TaskRunDescriptor taskRun ) {
        Arguments.require.notNull( taskRun );

        clearSql();
        sql.append( "SELECT logLevel, [creationTime][logCreationTime], eventCode, logMessage, taskRunId, eventAcknowledged, logEntryId" );
        sql.append( "[, buildNumber]" );
        sql.append( " FROM LogEntries" );
        sql.append( " WHERE taskRunId = ?" );

        sqlArgs.add( taskRun.getId() );
    }


    /**
     * Each compose method calls this first, so no fragment or argument from an earlier query
     * carries over.
     */
    public void clearSql() {
        sql.setLength( 0 );
        countSql.setLength( 0 );
        sqlArgs.clear();
        lastError = null;
    }


    /**
     * Returns zero when the multiplier is not positive or the unit name is not found, and
     * composeSql reports that as an error.
     */
    private long createTimeSpanFromUnitAndMultiplier( String timeUnit, int multiplier ) {
        long timeSpan = 0;
        if( multiplier > 0 ) {
            TimeUnit myUnit = TimeUnit.get( timeUnit );
            if( myUnit != null ) {
                timeSpan = myUnit.getMillis() * multiplier;
            }
        }
        return timeSpan;
    }


    /**
     * Returns null for null, for blank text, and for text that becomes blank once prohibited
     * characters are removed. Otherwise it returns the text without them, untrimmed: "'ab c'"
     * gives "ab c" and "''" gives null.
     */
    private String validateText( String text ) {
        if( text == null ) {
            return null;
        }

        if( text.trim().length() < 1 ) {
            return null;
        }

        String eventFixed = TextUtils.removeCharacters( text, PROHIBITED_CHARACTERS );
        if( eventFixed.trim().length() < 1 ) {
            return null;
        }

        return eventFixed;
    }

}

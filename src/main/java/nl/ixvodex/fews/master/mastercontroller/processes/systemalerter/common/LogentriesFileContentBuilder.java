/*
 * Builds a CSV attachment of log entries read from the database. The attachment specification is
 * turned into a LogEntriesTableSql query with up to three optional filters: maximum age, log-level
 * threshold and event-code wildcard. A row limit from the specification is always applied. The
 * result rows are then exported through the base class's size-capped CSV writer. The headers name
 * the file with a .csv extension and declare it as base64-encoded plain text.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.common;

import javax.mail.internet.InternetHeaders;

import nl.ixvodex.fews.castor.LogentriesattachmentType;
import nl.ixvodex.fews.castor.types.LoglevelTypes;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntriesTableSql;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.master.data.logdata.McLogEntriesTableRowMapper;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Period;

import org.apache.logging.log4j.Level;

public class LogentriesFileContentBuilder extends FileContentBuilder
{
    /**
     * Created once per builder from the same data source passed to the base class.
     */
    private final LogEntriesTable logEntriesTable;

    public LogentriesFileContentBuilder(ExtendedDataSource dataSource, LogentriesattachmentType attachementSpecs)
    {
        super(dataSource, attachementSpecs);
        logEntriesTable = new LogEntriesTable( dataSource );
    }

    /**
     * Runs the query each time it is called, so repeated calls reflect the current table contents.
     */
    public byte[] buildFileContents() throws Exception
    {
        LogentriesattachmentType logEntrySpecs = (LogentriesattachmentType) getAttachementSpecs();
        LogEntry[] result = getLogEntryList( logEntrySpecs );

        return exportAsCSV( result, new McLogEntriesTableRowMapper() ).toByteArray();
    }

    protected InternetHeaders getInternetHeaders()
    {
        String baseFileName = getBaseFilename( getAttachementSpecs() );
        InternetHeaders headers = new InternetHeaders();
        headers.setHeader( "Content-Transfer-Encoding", "base64" );
        headers.setHeader( "Content-Disposition", "attachment;filename=" + baseFileName + ".csv" );
        headers.setHeader( "Content-Type", "text/plain;name=" + baseFileName + ".csv" );
        return headers;
    }

    /**
     * The optional filters are added first and the row limit last, then the built query runs on
     * the log entries table.
     */
    private LogEntry[] getLogEntryList(LogentriesattachmentType logEntrySpecs) throws Exception
    {
        LogEntriesTableSql.Builder builder = new LogEntriesTableSql.Builder();

        addOptionalLogEntryClauses( builder, logEntrySpecs );

        builder.maxRowLimit( logEntrySpecs.getMaxentrycount() );
        return logEntriesTable.getLogEntries( builder.build() );
    }

    private void addOptionalLogEntryClauses(LogEntriesTableSql.Builder builder, LogentriesattachmentType logEntrySpecs)
    {
        addMaxLogAgeClause( builder, logEntrySpecs );
        addLogLevelThresholdClause( builder, logEntrySpecs );
        addEventCodeFilter( builder, logEntrySpecs );
    }

    private void addEventCodeFilter(LogEntriesTableSql.Builder builder, LogentriesattachmentType logEntrySpecs)
    {
        String eventCodeFilter = logEntrySpecs.getEventcodefilter();
        if( eventCodeFilter != null )
        {
            builder.setEventCodeWithWildCard( eventCodeFilter );
        }
    }

    /**
     * Maps the threshold type code to a log level: 2 to ERROR, 3 to WARN and 4 to INFO, each
     * passed with the extra true argument. Codes 0 and 1 pass FATAL and code 5 passes ALL, both
     * without that argument. Any other code falls back to INFO with true. No level clause is added
     * when no threshold is configured.
     */
    private void addLogLevelThresholdClause(LogEntriesTableSql.Builder builder, LogentriesattachmentType logEntrySpecs)
    {
        LoglevelTypes logLevelThreshold = logEntrySpecs.getLoglevelthreshold();
        if( logLevelThreshold != null )
        {
            switch( logLevelThreshold.getType() )
            {
                case 2:
                    builder.logLevel( Level.ERROR, true );
                    break;
                case 4:
                    builder.logLevel( Level.INFO, true );
                    break;
                case 0:
                case 1:
                    builder.logLevel( Level.FATAL );
                    break;
                case 3:
                    builder.logLevel( Level.WARN, true );
                    break;
                case 5:
                    builder.logLevel( Level.ALL );
                    break;
                default:
                    builder.logLevel( Level.INFO, true );
                    break;
            }
        }
    }

    /**
     * The age is in hours, and 0 means no age limit. For example, 24 gives a period from now minus
     * 86,400,000 ms up to Long.MAX_VALUE, so entries with future timestamps are also kept.
     */
    private void addMaxLogAgeClause(LogEntriesTableSql.Builder builder, LogentriesattachmentType logEntrySpecs)
    {
        Long maxLogAge = logEntrySpecs.getMaxlogage();
        if( maxLogAge != 0 )
        {
            // maxLogAge is a Long, so the product is computed in long arithmetic and large ages do
            // not overflow int.
            builder.period( new Period( System.currentTimeMillis() - maxLogAge * 3600 * 1000, Long.MAX_VALUE ) );
        }
    }

    @Override
    protected String getMimeType()
    {
        return "text/plain";
    }
}

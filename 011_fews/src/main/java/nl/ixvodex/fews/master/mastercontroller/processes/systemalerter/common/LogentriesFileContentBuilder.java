/*
 * Produces a CSV attachment of log entries read from the database according to a log-entries
 * attachment spec. buildFileContents first turns the spec into a LogEntriesTableSql query: an
 * optional age window, an optional log level threshold, an optional event code filter and a row
 * limit. It runs that query through a LogEntriesTable and passes the entries to exportAsCSV in the
 * base class, which adds a byte-size limit. getInternetHeaders names the file after the spec's
 * prefix with a .csv extension and marks the part as base64-encoded plain text.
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

/**
 * A FileContentBuilder to handle the building of LogEntry data.
 */
public class LogentriesFileContentBuilder extends FileContentBuilder {

    private final LogEntriesTable logEntriesTable;

    public LogentriesFileContentBuilder(ExtendedDataSource dataSource,
                                        LogentriesattachmentType logentriesAttachmentSpecs) {
        super(dataSource, logentriesAttachmentSpecs);
        // Queries run against the same data source the base class holds, created once per builder.
        logEntriesTable = new LogEntriesTable(dataSource);
    }

    @Override
    public byte[] buildFileContents() throws Exception {
        // The cast assumes the spec passed to the constructor, which is typed as
        // LogentriesattachmentType, is the one returned by the base getter.
        LogEntry[] list = getLogEntryList((LogentriesattachmentType) getAttachementSpecs());

        return exportAsCSV(list, new McLogEntriesTableRowMapper()).toByteArray();
    }

    @Override
    protected InternetHeaders getInternetHeaders() {
        String prefix = getBaseFilename(getAttachementSpecs());
        InternetHeaders headers = new InternetHeaders();
        headers.setHeader("Content-Transfer-Encoding","base64");
        // The filename given here is what SmtpAlertHandler checks for a "Subjectline" prefix when
        // it takes a subject line addition from an attachment.
        headers.setHeader("Content-Disposition", "attachment;filename=" + prefix + ".csv");
        headers.setHeader("Content-Type", "text/plain;name=" + prefix +".csv");
        return headers;
    }

    private LogEntry[] getLogEntryList(LogentriesattachmentType attachment) throws Exception {
        LogEntriesTableSql.Builder logSqlBuilder = new LogEntriesTableSql.Builder();
        addOptionalLogEntryClauses(logSqlBuilder, attachment);

        // The entry count limit is applied in the query, separate from the byte limit that
        // exportAsCSV applies afterwards; a value beyond int range is truncated by the cast.
        logSqlBuilder.maxRowLimit((int) attachment.getMaxentrycount());

        return logEntriesTable.getLogEntries(logSqlBuilder.build());
    }

    private void addOptionalLogEntryClauses(LogEntriesTableSql.Builder logSqlBuilder, LogentriesattachmentType attachment) {
        // Each helper adds its clause only when the spec sets that option, so an empty spec yields
        // just the row limit.
        addMaxLogAgeClause(logSqlBuilder, attachment);
        addLogLevelThresholdClause(logSqlBuilder, attachment);
        addEventCodeFilter(logSqlBuilder, attachment);
    }


    private void addEventCodeFilter(LogEntriesTableSql.Builder logSqlBuilder, LogentriesattachmentType attachment) {
        String eventCodeFilter = attachment.getEventcodefilter();
        // A null filter adds no clause; any other string, including an empty one, is passed on as
        // a wildcard pattern.
        if (eventCodeFilter != null) {
            logSqlBuilder.setEventCodeWithWildCard(eventCodeFilter);
        }
    }

    private void addLogLevelThresholdClause(LogEntriesTableSql.Builder logSqlBuilder, LogentriesattachmentType attachment) {
        LoglevelTypes type = attachment.getLoglevelthreshold();
        if (type != null) {
            // Types 0 and 1 both select FATAL and 5 selects ALL, each without the extra true
            // argument. Types 2 to 4 pass true with ERROR, WARN and INFO; any other value falls
            // back to INFO with true.
            switch (type.getType()) {
                case 0:
                case 1:
                    logSqlBuilder.logLevel(Level.FATAL);
                    break;
                case 2:
                    logSqlBuilder.logLevel(Level.ERROR, true);
                    break;
                case 3:
                    logSqlBuilder.logLevel(Level.WARN, true);
                    break;
                case 4:
                    logSqlBuilder.logLevel(Level.INFO, true);
                    break;
                case 5:
                    logSqlBuilder.logLevel(Level.ALL);
                    break;
                default:
                    logSqlBuilder.logLevel(Level.INFO, true);
            }
        }
    }

    private void addMaxLogAgeClause(LogEntriesTableSql.Builder logSqlBuilder,
                                    LogentriesattachmentType attachmentSpecs) {
        Long maxAgeInHours = attachmentSpecs.getMaxlogage();
        //check if the configuration has set a maxAge. Assume 0 = that the max age option is not in use.
        if (maxAgeInHours != 0) {
            long timeNow = System.currentTimeMillis();
            // Example: 24 hours gives 24 × 60 × 60 × 1000 = 86,400,000 ms before now; the
            // arithmetic is in long, so large hour counts do not overflow int.
            long earliestMillis = timeNow - (maxAgeInHours * 60 * 60 * 1000);
            // Long.MAX_VALUE leaves the period open-ended, so entries timestamped after now are
            // also included.
            logSqlBuilder.period(new Period(earliestMillis, Long.MAX_VALUE));
        }
    }

    @Override
    protected String getMimeType() {
        return "text/plain";
    }
}

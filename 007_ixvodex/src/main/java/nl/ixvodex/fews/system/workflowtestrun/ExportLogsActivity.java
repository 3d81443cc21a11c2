/*
 * Exports the log entries of the most recent task run to a comma-separated text file. run first
 * flushes the appender that writes log entries to the log table, then picks the last task run from
 * the data store. It builds an SQL query filtered by minimum log level, that run and, optionally,
 * one module instance, and writes each returned row as one line. Any failure while querying or
 * writing is rethrown as a WorkflowTestRunException carrying the cause's message.
 */
package nl.ixvodex.fews.system.workflowtestrun;

import java.io.FileWriter;
import java.io.Reader;
import java.sql.Clob;
import java.util.ArrayList;

import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.io.LineWriter;

import org.apache.logging.log4j.Level;

public class ExportLogsActivity implements Activity {
    private final String moduleInstanceId;
    private final String exportFileName;
    private final DataStore dataStore;
    private final Level logLevel;

    public ExportLogsActivity(String exportFileName, DataStore dataStore, Level logLevel, String moduleInstanceId) {
        this.exportFileName = exportFileName;
        this.dataStore = dataStore;
        this.logLevel = logLevel;
        this.moduleInstanceId = moduleInstanceId;
    }

    @Override
    public void run() throws WorkflowTestRunException {
        LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
        assert appender != null;
        // Flushing first makes entries still held by the appender reach the table before the query
        // below, so messages logged just before this activity are included in the export.
        appender.flush();

        String lastTaskRunId = getLastTaskRunId();
        StringBuilder sqlBuilder = new StringBuilder(100);
        // quotes in the values are doubled so they stay inside the SQL string literals
        sqlBuilder.append(String.format("SELECT logEntryId, moduleInstanceId, eventCode, logMessage FROM LogEntries WHERE logLevel >= %d AND taskRunId='%s'", LogEntriesTable.toIntLevel(logLevel), lastTaskRunId == null ? null : lastTaskRunId.replace("'", "''")));
        // A null module instance id exports the entries of every module instance of that run.
        if (moduleInstanceId != null) {
            sqlBuilder.append(String.format(" AND moduleInstanceId='%s'", moduleInstanceId.replace("'", "''")));
        }
        sqlBuilder.append(" ORDER BY logEntryId");

        String sql = sqlBuilder.toString();
        try {
            LogEntriesTable logTable = new LogEntriesTable(dataStore.getDataSource());
            Object[][] logEntries = logTable.getLogEntries(sql, new ArrayList<>());

            try (LineWriter lineWriter = new LineWriter(new FileWriter(exportFileName), "log.txt")) {
                for (Object[] logEntry : logEntries) {
                    String[] fields = new String[logEntry.length];
                    for (int i = 0; i < logEntry.length; i++) {
                        // A null column is written as the text null, so each line keeps one field
                        // per selected column, in the order logEntryId, moduleInstanceId,
                        // eventCode, logMessage.
                        if (logEntry[i] == null) {
                            fields[i] = "null";
                            continue;
                        }
                        // Long text columns can come back as a Clob; its whole character stream is
                        // read into the field and the reader is closed again.
                        if (logEntry[i] instanceof Clob) {
                            try (Reader reader = ((Clob) logEntry[i]).getCharacterStream()) {
                                fields[i] = IOUtils.readAll(reader);
                            }
                        } else {
                            fields[i] = logEntry[i].toString();
                        }
                    }
                    lineWriter.writeLine(fields, ',');
                }
            }
        } catch (Exception exception) {
            throw new WorkflowTestRunException(exception.getMessage(), exception);
        }
    }

    /**
     * Returns the id of the task run whose system activity descriptor compares highest. When
     * descriptors are equal, the first one met is kept, and when there are no runs the result is
     * null.
     */
    private String getLastTaskRunId() {
        TaskRunDescriptor lastRegularTaskRun = null;
        Iterable<TaskRunDescriptor> taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        for (TaskRunDescriptor descriptor : taskRunDescriptors) {
            if (lastRegularTaskRun == null || lastRegularTaskRun.getSystemActivityDescriptor().compareTo(descriptor.getSystemActivityDescriptor()) < 0) {
                lastRegularTaskRun = descriptor;
            }
        }

        return lastRegularTaskRun == null ? null : lastRegularTaskRun.getId();
    }
}

/*
 * Exports the log entries of the most recent task run to a file as comma-separated lines. run
 * flushes the log-table appender and picks the task run whose system activity descriptor compares
 * highest. It then builds a parameterised select on LogEntries with a minimum level and an
 * optional module filter, and passes the returned rows to writeLogEntries.
 * WorkFlowTestRunnerTestReporter reuses writeLogEntries to format its own queries.
 */
package nl.ixvodex.fews.system.workflowtestrun;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.io.LineWriter;

import org.apache.logging.log4j.Level;

public class ExportLogsActivity implements Activity {

    /**
     * When null, the export is not restricted to one module instance; otherwise only that
     * instance's entries are selected.
     */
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
    @SuppressWarnings({"JDBCResourceOpenedButNotSafelyClosed"})
    public void run() throws WorkflowTestRunException {

        LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
        // The assert only checks when assertions are enabled; with them off, a missing appender
        // fails as a NullPointerException on the next line.
        assert appender != null;
        // Flushed before querying, because the export reads the entries back from the LogEntries
        // table rather than from the appender.
        appender.flush();

        String taskRunId = getLastTaskRunId();

        List<Object> parameterList = new ArrayList<Object>();
        StringBuilder tmpSelectSql = new StringBuilder(100);
        // The level threshold is inlined as the integer from toIntLevel, while the task run id is
        // bound as the first query parameter.
        tmpSelectSql.append(String.format("SELECT logEntryId, moduleInstanceId, eventCode, logMessage FROM LogEntries WHERE logLevel >= %d AND taskRunId=?", LogEntriesTable.toIntLevel(logLevel)));
        parameterList.add(taskRunId);
        if (moduleInstanceId != null) {
            tmpSelectSql.append(" AND moduleInstanceId=?");
            parameterList.add(moduleInstanceId);
        }
        // Sorting by logEntryId puts the exported lines in entry id order.
        tmpSelectSql.append(" ORDER BY logEntryId");

        String selectSql = tmpSelectSql.toString();

        try {
            LogEntriesTable logEntriesTable = new LogEntriesTable(dataStore.getDataSource());

            Object[][] logEntries = logEntriesTable.getLogEntries(selectSql, parameterList);

            // FileWriter replaces any existing file at exportFileName, and try-with-resources
            // closes the LineWriter even if writing fails.
            try (LineWriter lineWriter = new LineWriter(new FileWriter(exportFileName), "log.txt")) {
                writeLogEntries(logEntries, lineWriter);
            }
        }
        catch (Exception e) {
            // Any failure, whether from the query, the Clob reads or file writing, is rethrown
            // with its original message and cause.
            throw new WorkflowTestRunException(e.getMessage(), e);
        }
    }

    /** Returns the id of the task run with the latest system activity descriptor, or null if there are none. */
    private String getLastTaskRunId() {
        TaskRunDescriptor taskRunDescriptor = null;
        Iterator iterator = dataStore.getRuns().getTaskRunDescriptors().iterator();
        while (iterator.hasNext()) {
            // Ties keep the earlier descriptor, because a comparison result of zero also skips the
            // candidate.
            TaskRunDescriptor descriptor = (TaskRunDescriptor)iterator.next();
            if (taskRunDescriptor != null) {
                if (taskRunDescriptor.getSystemActivityDescriptor()
                    .compareTo(descriptor.getSystemActivityDescriptor()) >= 0) {
                    continue;
                }
            }
            taskRunDescriptor = descriptor;
        }
        if (taskRunDescriptor == null) {
            return null;
        }
        return taskRunDescriptor.getId();
    }

    /**
     * Writes each row as one line, with its fields passed to writeLine separated by ','. A row
     * {12, null, "E1", clob} becomes the texts "12", "null", "E1" and the full clob text.
     */
    public static void writeLogEntries(Object[][] logEntries, LineWriter lineWriter) throws IOException, SQLException {
        for(Object[] row : logEntries) {
            String[] rowText = new String[row.length];
            for (int i = 0; i < row.length; i++) {
                if (row[i] == null)
                    rowText[i] = "null";
                else if (row[i] instanceof Clob) {
                    // Clob columns are read fully through their character stream, and the reader
                    // is closed once it has been read.
                    try (Reader reader = ((Clob) row[i]).getCharacterStream()) {
                        rowText[i] = IOUtils.readAll(reader);
                    }
                }
                else
                    rowText[i] = row[i].toString();
            }
            lineWriter.writeLine(rowText, ',');
        }

    }
}

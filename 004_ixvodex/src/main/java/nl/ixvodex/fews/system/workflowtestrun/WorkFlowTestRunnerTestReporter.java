/*
 * Builds a workflow test report from the outcome of a test run and the logs of the latest task
 * run. getLogs flushes the log-table appender and selects entries whose level lies within an
 * inclusive range. It formats them into a string with ExportLogsActivity.writeLogEntries.
 * writeTestResults calls getLogs twice, once for INFO and once for WARN through ERROR, and
 * combines the results with the test message and timing into WorkFlowTestReportData, which it
 * writes as JUnit XML.
 */
package nl.ixvodex.fews.system.workflowtestrun;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.ReportType;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.io.LineWriter;

import org.apache.logging.log4j.Level;

public final class WorkFlowTestRunnerTestReporter {

    /**
     * The private constructor means the class is only used through its static methods.
     */
    private WorkFlowTestRunnerTestReporter() {
    }

    @SuppressWarnings({"JDBCResourceOpenedButNotSafelyClosed"})
    public static String getLogs(DataStore dataStore, Level minLevel, Level maxLevel) throws WorkflowTestRunException {
        LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
        assert appender != null;
        appender.flush();

        String taskRunId = getLastTaskRunId(dataStore);
        if (taskRunId == null) {
            // With no task runs there is nothing to query, so the report gets empty log text.
            return "";
        }

        // Both bounds are inclusive, so minLevel equal to maxLevel, as in the INFO call, selects
        // exactly that level.
        String tmpSelectSql = String.format("SELECT logEntryId, moduleInstanceId, eventCode, logMessage FROM LogEntries WHERE logLevel >= %d AND logLevel <= %d AND taskRunId=?",
            LogEntriesTable.toIntLevel(minLevel), LogEntriesTable.toIntLevel(maxLevel))
            + " ORDER BY logEntryId";

        StringWriter writer = new StringWriter(100);
        try (LineWriter lineWriter = new LineWriter(writer, "logs.txt")) {
            LogEntriesTable logEntriesTable = new LogEntriesTable(dataStore.getDataSource());
            List<Object> parameterList = new ArrayList<Object>();
            parameterList.add(taskRunId);
            Object[][] logEntries = logEntriesTable.getLogEntries(tmpSelectSql, parameterList);

            ExportLogsActivity.writeLogEntries(logEntries, lineWriter);
        }
        catch (Exception e) {
            throw new WorkflowTestRunException(e.getMessage(), e);
        }
        // The text is read after the try block, so the LineWriter has already been closed by then.
        return writer.toString();
    }

    /** Returns the id of the task run with the latest system activity descriptor, or null if there are none. */
    private static String getLastTaskRunId(DataStore dataStore) {
        TaskRunDescriptor taskRunDescriptor = null;
        Iterator iterator = dataStore.getRuns().getTaskRunDescriptors().iterator();
        while (iterator.hasNext()) {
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

    public static void writeTestResults(nl.ixvodex.fews.castor.types.ReportType reportType, String reportDirectory,
                                        File testConfigFile, String suiteName,
                                        WorkflowTestRunException workflowTestRunException, long duration,
                                        DataStore dataStore) throws IOException, WorkflowTestRunException {

        // Timestamps are formatted in GMT with second precision and no zone suffix.
        final FastDateFormat isoFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("GMT"), Locale.US, null);
        String message = "Test succeeded";
        // A failed run replaces the default success text with the exception's message.
        if (workflowTestRunException != null)
            message = ExceptionUtils.getMessage(workflowTestRunException);

        long now = System.currentTimeMillis();
        String nowIso = isoFormat.format(now);

        // Each getLogs call flushes the appender and queries the database separately.
        String infoLogs = getLogs(dataStore, Level.INFO, Level.INFO);
        String errorLogs = getLogs(dataStore, Level.WARN, Level.ERROR);

        String name = testConfigFile.getName();
        // "rainfall.xml" becomes "rainfall", but the check is case-sensitive, so "rainfall.XML"
        // keeps its extension.
        if (name.endsWith(".xml"))
            name = name.substring(0, name.length()-4);

        // Success is recorded as the absence of an exception, and duration / 1000 uses integer
        // division, so 1999 becomes 1.
        WorkFlowTestReportData testReport = new WorkFlowTestReportData(message, workflowTestRunException == null, name, suiteName, now, nowIso, duration / 1000, infoLogs, errorLogs);


        // Only JUNITXML produces a file, named after the full config file name inside
        // reportDirectory, and other report types write nothing.
        if (reportType == ReportType.JUNITXML)
            FileUtils.write(new File(reportDirectory, testConfigFile.getName()), testReport, new JUnitTestReportSerializer());

    }
}

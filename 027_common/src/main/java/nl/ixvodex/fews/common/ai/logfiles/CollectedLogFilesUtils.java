/*
 * Gathers log files into one zip stream for a diagnostic bundle, and writes any problems as text
 * to a PrintWriter instead of throwing them. Tomcat's log directory is zipped straight from disk,
 * while the logs of other components are read as snapshots from a database table keyed by task run
 * id. writeLogTaskLogs drives that path: it collects run ids through queryLogTaskRunIds and
 * getActiveWebServicesLogTasks, requests fresh snapshots for the active ones, then polls the table
 * until every snapshot row is consumed or a timeout runs out. recordException formats every error
 * report.
 */
package nl.ixvodex.fews.common.ai.logfiles;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.common.ai.AComponent;
import nl.ixvodex.fews.common.logging.LogFileSnapshotUploader;
import nl.ixvodex.fews.common.mc.FewsSession;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.tables.ComponentLogSnapshotsTable;
import nl.ixvodex.fews.common.tables.FewsSessionsTable;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;

public final class CollectedLogFilesUtils {

    private CollectedLogFilesUtils() {
    }

    /**
     * Collects the task run ids of live service sessions within maxActiveSessionAge. The HashSet
     * removes duplicates and leaves the order undefined. An SQL failure becomes an
     * IllegalStateException.
     */
    public static String[] getActiveWebServicesLogTasks(ExtendedDataSource dataSource, long maxActiveSessionAge) {
        final Set<String> runIds = new HashSet<>();
        FewsSessionsTable fewsSessionsTable = new FewsSessionsTable(dataSource);
        try {
            for (FewsSession session : fewsSessionsTable.getLiveSessions(null, maxActiveSessionAge, new FewsSession.SESSION_TYPE[]{FewsSession.SESSION_TYPE.TYPE_SERVICESESSION})) {
                runIds.add(session.getTaskRunId());
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Error reading live sessions: " + e.getMessage(), e);
        }
        return Clasz.strings.newArrayFrom(runIds);
    }

    /**
     * Writes nothing when catalina.base is unset or has no logs directory. An IOException while
     * zipping is reported to the writer and not rethrown.
     */
    public static void writeTomCatLogFiles(ZipOutputStream zip, PrintWriter writer, String prefix) {
        String baseDir = System.getProperty("catalina.base");
        if (baseDir != null) {
            File logDir = new File(baseDir, "logs");
            if (logDir.exists() && logDir.isDirectory()) {
                try {
                    ZipUtils.zipFiles(logDir, prefix, zip);
                } catch (IOException e) {
                    recordException(writer, prefix + " Tomcat logs", e);
                }
            }
        }
    }

    public static void writeLogTaskLogs(AComponent ai, ZipOutputStream zip, PrintWriter writer, File logRoot) {
        try {
            ExtendedDataSource ds = ai.getDataSource();

            ArrayBuilder<String> activeRunIds = Clasz.strings.newArrayBuilder();
            ArrayBuilder<String> allRunIds = Clasz.strings.newArrayBuilder();
            queryLogTaskRunIds(ds, activeRunIds, allRunIds);
            String[] activeRunIdArr = activeRunIds.build();
            // Set.of rejects duplicates and nulls, so a run id reported twice throws
            // IllegalArgumentException into the outer catch.
            Set<String> activeRunIdSet = Set.of(activeRunIdArr);

            ComponentLogSnapshotsTable table = new ComponentLogSnapshotsTable(ds);
            // Only active run ids get a fresh snapshot request. The other rows in allRunIds take
            // whatever snapshot the table already holds.
            table.requestSnapshots((String[]) activeRunIdArr);
            Timeout timeout = Timeout.start(30000L);

            // upload AI log
            String AIRunId = ai.getSessionTaskRunId();
            if (AIRunId != null) {
                // For this component's own log, uploadWhenRequested is called here, right after
                // its snapshot is requested. Its run id goes into allRunIds only, so the loop
                // takes its row on the first pass without waiting.
                LogFileSnapshotUploader aiUploader = new LogFileSnapshotUploader(
                        ds, logRoot,
                        LogUtils.getFileNamePattern(), "ai",
                        AIRunId);
                table.requestSnapshots(AIRunId);
                aiUploader.uploadWhenRequested();
                allRunIds.add(AIRunId);
            }
            allRunIds.addAll(Arrays.asList(getActiveWebServicesLogTasks(ds, ai.getMcConfig().getActiveSessionMaxAgeDisplayTime())));

            List<Box<String, Long>> remaining = new ArrayList<>();
            UnmodifiableList<Box<String, Long>> allRowIds = table.getGlobalRowIds(allRunIds.build());
            allRowIds.forEach(remaining::add);
            try {
                byte[] buffer = new byte[1024];
                while (!remaining.isEmpty()) {
                    // Walking backwards lets remove(idx) drop an entry without shifting the
                    // unvisited ones. A row is consumed when its run id is not active, when the
                    // timeout has run out, or when the table no longer marks its snapshot as
                    // requested. Example: take an inactive run A and an active run B with an open
                    // request. Pass one takes A, and B waits through the pauses until its request
                    // clears or time is up.
                    for (int idx = remaining.size() - 1; idx >= 0; idx--) {
                        Box<String, Long> next = remaining.get(idx);
                        long globalRowId = next.getObject1();
                        if (!activeRunIdSet.contains(next.getObject0()) || !timeout.isTimeLeft() || !table.isSnapshotRequested(globalRowId)) {
                            // A null stream means the row has no snapshot, and it is noted as
                            // missing. Otherwise the stream must be a FastBufferedInputStream; it
                            // is read as a zip, and its entries are copied into the output zip
                            // through one shared 1024-byte buffer.
                            table.consumeSnapshot(globalRowId, inputStream -> {
                                if (inputStream == null) {
                                    writer.println(String.format("ComponentLogSnapshots for globalRowId %d missing", globalRowId));
                                } else {
                                    try (ZipInputStream log = new ZipInputStream((FastBufferedInputStream) inputStream)) {
                                        ZipUtils.copy(log, zip, buffer);
                                    }
                                }
                            });
                            remaining.remove(idx);
                        }
                    }
                    // Once the timeout expires, every remaining row passes the check, so the loop
                    // ends on the next pass.
                    if (!remaining.isEmpty()) {
                        ThreadUtils.sleep(500L);
                    }
                }
            } catch (Exception e) {
                // remaining still holds every unconsumed row, so each waiting run id is listed
                // once per row.
                writer.println("Unable to obtain logs from: " + TextUtils.join(
                        Clasz.strings.newArrayFromMapped(remaining, Box::getObject0),
                        ", "));
                writer.println("Error when obtaining logs from log tasks: " + e);
                writer.println("Stacktrace was:");
                e.printStackTrace(writer);
                writer.println("");
            }
        } catch (Exception e) {
            recordException(writer, "logs from log tasks", e);
        }
    }

    /**
     * Lets the master controllers table fill both builders first, then adds the log task run id of
     * each forecasting shell in every master controller's groups. Shells whose down state is
     * acknowledged are skipped. Shells that are down but unacknowledged go only into allLogRunIds,
     * so their existing snapshot is read without a fresh request.
     */
    private static void queryLogTaskRunIds(ExtendedDataSource dataSource, ArrayBuilder<String> activeLogRunIds, ArrayBuilder<String> allLogRunIds) throws Exception {
        MasterControllersTable masterControllersTable = new MasterControllersTable(dataSource);
        FssGroupsTable fssGroupsTable = new FssGroupsTable(dataSource);
        ForecastingShellsTable forecastingShellsTable = new ForecastingShellsTable(dataSource);
        FssStatusTable fssStatusTable = new FssStatusTable(dataSource);
        masterControllersTable.queryLogTaskRunIds(activeLogRunIds, allLogRunIds);
        for (McDescriptor mc : masterControllersTable.getAll().values()) {
            Map<FssDescriptor, FssStatus> statusByFss = fssStatusTable.getAll(forecastingShellsTable.read(fssGroupsTable.getFssGroups(mc)), 60000L, true);
            for (Map.Entry<FssDescriptor, FssStatus> entry : statusByFss.entrySet()) {
                FssStatus status = entry.getValue();
                if (status.isDownAcknowledged()) continue;
                String runId = entry.getKey().getLogTaskRunId();
                if (!status.isDown()) {
                    activeLogRunIds.add(runId);
                }
                allLogRunIds.add(runId);
            }
        }
    }

    /**
     * Prints a header with the subject and the exception, then the stack trace, then a blank line
     * that separates consecutive reports.
     */
    public static void recordException(PrintWriter writer, String text, Exception e) {
        writer.println("Error when obtaining " + text + ": " + e);
        writer.println("Stacktrace was:");
        e.printStackTrace(writer);
        writer.println("");
    }
}

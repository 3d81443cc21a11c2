/*
 * Downloads the log snapshot of a task run or forecasting shell from the database and shows it in
 * a non-modal text dialog. The task-run overload turns a task-run descriptor into the forecasting
 * shells it ran on and sends each of them through the per-run overload. That overload opens a
 * modal, cancelable progress monitor and then works on a background thread. The thread asks for a
 * fresh snapshot when the shell is up, waits for it, unzips it into a Swing document and hands the
 * result to the event thread.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipInputStream;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.tables.ComponentLogSnapshotsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.LongSet;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ShowLogFileUtils {
    private static final Logger log = LogManager.getLogger();

    private ShowLogFileUtils() {}

    /**
     * The worker only requests a new snapshot and waits for it when a snapshot row exists
     * (logFilesId is not -1) and fssIsDown is false; otherwise it reads whatever snapshot is
     * already stored. The progress monitor is closed in the finally block, so it goes away on
     * success, on cancel and on any exception, which is only logged.
     */
    public static void showLogFile(final JComponent parent, final ExtendedDataSource dbConnection, final String title, final String taskRunId, final boolean fssIsDown) {
        final ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.getContainingWindow(parent), "Download log file");
        progressMonitor.setModal(true);
        progressMonitor.setIndeterminate(true);
        progressMonitor.setOkButtonVisible(false);
        progressMonitor.setFocusable(false);
        progressMonitor.setCancelable(true);
        progressMonitor.setMillisToDecideToPopup(0);
        progressMonitor.show();

        Thread showTaskInProgressFolderThread = new Thread(() -> {
            try {
                ComponentLogSnapshotsTable componentLogSnapshotsTable = new ComponentLogSnapshotsTable(dbConnection);
                long logFilesId = componentLogSnapshotsTable.getGlobalRowId(taskRunId);
                if (logFilesId != -1 && !fssIsDown) {
                    componentLogSnapshotsTable.requestSnapshot(taskRunId);
                    // Polls every 100 ms until the request flag is cleared for the row; this loop
                    // has no timeout, so the progress monitor's cancel button is the only way out
                    // before the snapshot arrives.
                    while (componentLogSnapshotsTable.isSnapshotRequested(logFilesId)) {
                        // Returning here still runs the finally block, so a cancel closes the
                        // monitor and no dialog is shown.
                        if (progressMonitor.isCanceled()) return;
                        ThreadUtils.sleep(100);
                    }
                }

                PlainDocument document = new PlainDocument();
                // The 8000-char buffer is reused for every read, so each chunk must be copied into
                // a new String before the next read.
                char[] buffer = new char[8000];
                componentLogSnapshotsTable.consumeSnapshot(logFilesId, inputStream -> {
                    // A null stream leaves the document empty, and showLogDialog then reports that
                    // no log file is available.
                    if (inputStream == null) return;
                    try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream))) {
                        // Only the first zip entry is read; its content is decoded with the
                        // platform default charset.
                        zipInputStream.getNextEntry();
                        try (InputStreamReader reader = new InputStreamReader(zipInputStream)) {
                            int offset = 0, length;
                            while ((length = reader.read(buffer)) != -1) {
                                document.insertString(offset, new String(buffer, 0, length), null);
                                // offset tracks the end of the text inserted so far, so each chunk
                                // is appended after the previous one: with reads of 8000 and then
                                // 1200 chars, the second chunk is inserted at offset 8000 and the
                                // total is 9200.
                                offset += length;
                            }
                        }
                    }
                });
                // The Swing dialog must be created on the event dispatch thread, not on this
                // download thread.
                EventQueue.invokeLater(() -> showLogDialog(parent, title, document));
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            } finally {
                progressMonitor.close();
            }
        }, "download log");
        showTaskInProgressFolderThread.start();
    }

    private static void showLogDialog(final JComponent parent, final String selection, final Document logDocument) {
        // An empty document, such as one left by a null snapshot stream, leads to a "No log file
        // available" message instead of a dialog.
        if (logDocument != null && logDocument.getLength() != 0) {
            EventQueue.invokeLater(() -> {
                FewsInfoDialog infoPanelDialog = new FewsInfoDialog((JFrame) WindowUtils.getContainingWindow(parent), "log.txt", false);
                infoPanelDialog.setInfoText("Loading...");
                infoPanelDialog.setInfoLabel(selection);
                infoPanelDialog.showDialog(true, true, true);
                // The document is attached only in a later event, after the dialog has been shown
                // with its "Loading..." text.
                EventQueue.invokeLater(() -> infoPanelDialog.setInfoDocument(logDocument));
            });
        } else {
            JOptionPane.showMessageDialog(parent, String.format("No log file available for %s", selection));
        }
    }


    /**
     * Status lookups and snapshot requests are wrapped with ExceptionUtils.uncheck, so a database
     * failure here comes out of this method as an unchecked exception. Each selected forecasting
     * shell gets its own progress monitor and its own download thread.
     */
    public static void showLogFile(final JComponent parent, final TaskRunDescriptor descriptor, final FssDescriptors[] fssTabs, final ExtendedDataSource dbConnection){
        FssDescriptor[] selectedDescriptors = getFssDescriptors(fssTabs, descriptor);

        FssStatusTable fssStatusTable = new FssStatusTable(dbConnection);
        ComponentLogSnapshotsTable componentLogSnapshotsTable = new ComponentLogSnapshotsTable(dbConnection);
        // A snapshot is requested for every shell that is up before any download starts. Each
        // download thread then only has to wait for a request that was already made.
        for (FssDescriptor fssDescriptor : selectedDescriptors) {
            FssStatus status = ExceptionUtils.uncheck(() -> fssStatusTable.getStatus(fssDescriptor));
            if (!status.isDown()) {
                ExceptionUtils.uncheck(() -> componentLogSnapshotsTable.requestSnapshot(fssDescriptor.getLogTaskRunId()));
            }
        }

        for (FssDescriptor fssDescriptor : selectedDescriptors) {
            // The status is read again per shell, so the fssIsDown flag passed on reflects the
            // state at download time.
            FssStatus status = ExceptionUtils.uncheck(() -> fssStatusTable.getStatus(fssDescriptor));
            showLogFile(parent, dbConnection, fssDescriptor.toString(), fssDescriptor.getLogTaskRunId(), status.isDown());
        }
    }

    /**
     * Each shell id is looked up in every FSS table, and a match is kept only if its group's
     * master controller id equals the task run's. For example, ids {3, 7} searched over two tables
     * keep only the hits that belong to the task run's master controller.
     */
    private static FssDescriptor[] getFssDescriptors(final FssDescriptors[] fssTabs, final TaskRunDescriptor descriptor) {
        ArrayBuilder<FssDescriptor> fssDescriptors = FssDescriptor.clasz.newArrayBuilder();
        long[] fssIds = getFssIds(descriptor);
        for (FssDescriptors fssTable : fssTabs) {
            for (long fssId : fssIds) {
                FssDescriptor fssDescriptor = fssTable.getById(fssId);
                if (fssDescriptor == null) continue;
                if (!fssDescriptor.getGroup().getMc().getId().equals(descriptor.getMasterControllerId())) {
                    continue;
                }
                fssDescriptors.add(fssDescriptor);
            }
        }
        return fssDescriptors.build();
    }

    /**
     * A non-partitioned run has one shell id, read with index -1. A partitioned run has one id per
     * partition filter, numbered 1 up to the partition count. Ids that are null or don't parse
     * (tryParseLong gives -1) are dropped, so the result can be empty.
     */
    private static long[] getFssIds(final TaskRunDescriptor descriptor) {
        if (!descriptor.getSystemActivityDescriptor().isPartitionedRun()) {
            String idString = descriptor.getForecastingShellId(-1);
            if (idString == null) return Clasz.longs.emptyArray();
            long id = TextUtils.tryParseLong(idString, -1);
            if (id == -1) return Clasz.longs.emptyArray();
            return new long[]{id};
        }
        LongSet idList = new LongSet();
        int partitionCount = descriptor.getSystemActivityDescriptor().getPartitionCount();
        for (int partitionFilterId = 1; partitionFilterId <= partitionCount; partitionFilterId++) {
            String idString = descriptor.getForecastingShellId(partitionFilterId);
            if (idString == null) continue;
            long id = TextUtils.tryParseLong(idString, -1);
            if (id == -1) continue;
            idList.add(id);
        }
        return idList.toArray();
    }
}

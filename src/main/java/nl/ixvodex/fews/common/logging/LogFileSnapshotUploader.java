/*
 * Uploads the component's log files to the database as a zipped snapshot when the snapshots table
 * reports a request for this log task run id. A request starts one background thread. That thread
 * joins every indexed log file, in ascending index order, into a single zip entry, and may append
 * a stack trace and a process summary. It then writes the zip to a temporary file and stores it
 * through the table. While an upload thread is alive, further requests are dropped. dispose blocks
 * later uploads and waits briefly for a running one.
 */
package nl.ixvodex.fews.common.logging;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.ComponentLogSnapshotsTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.MonitorInputStream;
import nl.ixvodex.util.io.UncloseableOutputStream;
import nl.ixvodex.util.process.ProcessMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Uploads a zipped snapshot of the log files to the database when a snapshot has been requested.
 */
public final class LogFileSnapshotUploader implements Disposable {
    private static final Logger log = LogManager.getLogger();

    private final String logTaskRunId;
    private final ComponentLogSnapshotsTable table;
    private final ExtendedDataSource dataSource;
    private final File logDir;
    private final String fileNamePattern;
    private final String componentName;
    private final String subComponentName;
    private final FssDescriptor fssDescriptor;
    /**
     * Holds the latest upload thread. uploadInBackground checks whether it is alive so that only
     * one upload runs at a time.
     */
    private ExtendedThread thread = ThreadUtils.DEAD_THREAD;
    /**
     * Volatile so that a dispose on one thread is seen by an upload call made later on another
     * thread.
     */
    private volatile boolean disposed = false;

    public LogFileSnapshotUploader(ExtendedDataSource dataSource, File logDir, String componentName, String subComponentName, String logTaskRunId) {
        this(dataSource, logDir, "log.%i.txt", componentName, subComponentName, logTaskRunId);
    }

    public LogFileSnapshotUploader(ExtendedDataSource dataSource, File logDir, String fileNamePattern, String componentName, String subComponentName, String logTaskRunId) {
        this.logTaskRunId = logTaskRunId;
        this.table = new ComponentLogSnapshotsTable(dataSource);
        this.dataSource = dataSource;
        this.logDir = logDir;
        this.fileNamePattern = fileNamePattern;
        this.componentName = componentName;
        this.subComponentName = subComponentName;
        this.fssDescriptor = null;
    }

    /**
     * FSS variant: the task run id comes from the descriptor, the component is fixed to "fss", and
     * the descriptor alone shapes the zip entry path.
     */
    public LogFileSnapshotUploader(ExtendedDataSource dataSource, File logDir, FssDescriptor fssDescriptor) {
        this.logTaskRunId = fssDescriptor.getLogTaskRunId();
        this.table = new ComponentLogSnapshotsTable(dataSource);
        this.dataSource = dataSource;
        this.logDir = logDir;
        this.fileNamePattern = "log.%i.txt";
        this.componentName = "fss";
        this.subComponentName = null;
        this.fssDescriptor = fssDescriptor;
    }

    public void uploadWhenRequested() throws Exception {
        uploadWhenRequested(ThreadUtils.DEAD_THREAD);
    }

    /**
     * The stack trace is taken here on the calling thread, at request time. Java returns an empty
     * array for a thread that is not alive, and createZipFile then skips the stack trace section.
     */
    public void uploadWhenRequested(Thread thread) throws Exception {
        if (!table.isSnapshotRequested(logTaskRunId))
            return;
        uploadInBackground(thread.getStackTrace());
    }

    public void uploadInBackground() {
        uploadInBackground(Clasz.stackTraceElements.emptyArray());
    }

    private void uploadInBackground(StackTraceElement[] stackTrace) {

        // Once disposed, a request fails. If an upload is still running, the request is silently
        // dropped rather than queued.
        if (disposed)
            throw new IllegalStateException("disposed");
        if (thread.isAlive())
            return;

        this.thread = ThreadUtils.newThread(() -> {
            try {
                final File zipFile = File.createTempFile("logSnapshot", ".zip");
                try {
                    createZipFile(zipFile, stackTrace);
                    try (FastBufferedInputStream in = new FastBufferedInputStream(FileUtils.newInputStream(zipFile), zipFile)) {
                        table.updateSnapshot(logTaskRunId, in);
                    }
                } finally {
                    // Each delete is wrapped on its own, so a failure is only logged and cannot
                    // stop the second delete or hide the upload's result.
                    ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(zipFile));
                    ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(new File(zipFile + ".tmp")));
                }
            } catch (Exception e) {
                // After a failure the thread sleeps ten minutes (600000 ms) before it ends.
                // Because it stays alive, every request in that window is ignored, and dispose
                // waits only one minute of it.
                log.error(e);
                ThreadUtils.sleep(10 * 60_000);
            }

        }, "_Upload log files snapshot");
        this.thread.start();
    }

    private void createZipFile(File zipFile, StackTraceElement[] stackTrace) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(FileUtils.newBufferedOutputStream(zipFile))) {
            String mcId = FewsSqlUtils.getMcId(dataSource);

            File[] logFiles = getSortedIndexedLogFiles();
            // With no matching log files the zip is closed with no entries, and that empty zip is
            // still uploaded by the background thread.
            if (logFiles.length == 0)
                return;

            // All log files go into one entry named log.txt, stamped with the modification time of
            // the highest-index file.
            ZipEntry entry = new ZipEntry(getZipEntryName(mcId, "log.txt"));
            entry.setTime(logFiles[logFiles.length - 1].lastModified());
            out.putNextEntry(entry);

            for (File logFile : logFiles) {
                try (MonitorInputStream in = FileUtils.newInputStream(logFile)) {
                    in.transferTo(out);
                }
            }

            if (stackTrace.length == 0)
                return;

            // The UncloseableOutputStream wrapper lets closing the writer flush its encoder
            // without closing the zip stream, which the outer try closes. The text lands in the
            // same log.txt entry, after the last log file, in the platform default charset.
            try (OutputStreamWriter writer = new OutputStreamWriter(new UncloseableOutputStream(out))) {
                writer.write(System.lineSeparator());
                writer.write("Currently executed code block");
                writer.write(System.lineSeparator());
                writer.write(TextUtils.join(stackTrace, System.lineSeparator()));
                writer.write(System.lineSeparator());
                writer.write("Other processes for current user since start of FSS: " + ProcessMap.createCurrentProcessMap().getBriefSummary());
                writer.flush();
            }
        }
    }

    /**
     * Keeps only files for which LogUtils.getLogFileIndex returns an index other than -1 for the
     * pattern. The TreeMap orders them by ascending index. listFiles returns null when logDir is
     * not a readable directory, which gives an empty result. If two files share an index, the
     * DuplicateException is logged and the scan goes on.
     */
    private File[] getSortedIndexedLogFiles() {
        File[] files = logDir.listFiles();
        if (files == null)
            return Clasz.files.emptyArray();

        TreeMap<Long, File> filesByIndex = new TreeMap<>();
        for (File file : files) {
            long index = LogUtils.getLogFileIndex(file, fileNamePattern);
            if (index != -1) {
                try {
                    CollectionUtils.extend(filesByIndex, index, file);
                } catch (DuplicateException e) {
                    log.error(e);
                }
            }
        }
        return Clasz.files.newArrayFrom(filesByIndex.values());
    }

    /**
     * With mcId "mc1", the result is "mc1/comp/log.txt" without a sub component and
     * "mc1/comp/sub/log.txt" with one. Any FSS descriptor overrides both and gives "mc1/fss/<group
     * id>/<id>@<host>_<index at host>/log.txt".
     */
    private String getZipEntryName(String mcId, String fileName) {
        if (fssDescriptor == null && subComponentName == null) {
            return mcId + "/" + componentName + "/" + fileName;
        } else if (fssDescriptor == null) {
            return mcId + "/" + componentName + "/" + subComponentName + "/" + fileName;
        } else {
            return mcId + "/fss/" + fssDescriptor.getGroup().getId() + "/" + fssDescriptor.getId() + "@" + fssDescriptor.getHostName() + "_" + fssDescriptor.getIndexAtHost() + "/" + fileName;
        }
    }

    /**
     * Calling dispose again does nothing. It does not stop a running upload and only waits up to
     * 60000 ms for it.
     */
    public void dispose() {
        if (disposed)
            return;
        disposed = true;
        ThreadUtils.join(thread, Timeout.start(1 * 60_000));
    }
}

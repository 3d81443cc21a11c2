package nl.ixvodex.util.io;

import java.io.File;
import java.io.IOException;
import java.util.Deque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.log4j.Logger;

/**
 * This class is thread safe
 */
public class TempDirFactory {
    private static final Logger log = Logger.getLogger(TempDirFactory.class);
    private static final ConcurrentMap<File,File> IN_USE_DIRS = new ConcurrentHashMap<File,File>();
    private static final Deque<File> PENDING_TEMP_DIRS_FOR_DELETION = new LinkedBlockingDeque<File>();
    private static File rootTempDir = null;
    private static volatile boolean shutdown = false;
    private static final Thread THREAD = new Thread("pending delete temp dirs") {
        public void run() {
            while (true) {
                final File file = PENDING_TEMP_DIRS_FOR_DELETION.pollFirst();
                if (file == null) {
                    try {
                        Thread.sleep(100000); // we will be interrupted for stop
                    } catch (InterruptedException e) {
                        if (shutdown) return;
                    }
                    continue;
                }
                final boolean successful = delete(file);
                if (successful) IN_USE_DIRS.remove(file);
            }
        }
    };

    static {
        THREAD.start();
    }

    private TempDirFactory() {
    }

    public static File getRootTempDir() {
        return rootTempDir;
    }

    public static void setRootTempDir(final File rootTempDir) {
        try {
            TempDirFactory.rootTempDir = rootTempDir.getCanonicalFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static File createTempDir(final String prefix, final String suffix) throws IOException {
        if (!THREAD.isAlive()) throw new IllegalStateException("Do not call after shutdown");
        for (int i = 0; i < 10; i++) {
            final File res = rootTempDir == null
                    ? File.createTempFile(prefix, suffix)
                    : File.createTempFile(prefix, suffix, rootTempDir);
            boolean successful = res.delete();
            if (!successful) throw new IOException("Can not delete " + res);
            successful = res.mkdir();
            if (successful) {
                IN_USE_DIRS.putIfAbsent(res, res);
                return res;
            }
        }
        throw new IOException("Can not create temp dir");
    }

    /**
     * Queues the temp dirs kept for reuse for deletion. Dirs given to deleteTempDirInBackground are
     * never kept for reuse here, so there is nothing to queue.
     */
    public static void emptyRecycleBin() {
    }

    public static void deleteTempDirInBackground(final File dir) {
        PENDING_TEMP_DIRS_FOR_DELETION.addLast(dir);
        THREAD.interrupt();
    }

    /**
     * try to delete this dir, if error occurs or not all can be deleted false is returned.
     *
     * @param file the file to be deleted
     * @return true if the file could be deleted
     */
    private static boolean delete(final File file) {
        boolean successful = file.delete();
        if (successful) return true;
        final File[] files = file.listFiles();
        if (files == null) {
            if (!file.exists()) return true;
            log.error("Temp file is not closed, can not delete file " + file);
            return false;
        }
        boolean res = true;
        for (int i = 0; i < files.length; i++) {
            successful = delete(files[i]);
            if (!successful) res = false;
        }
        if (res) {
            successful = file.delete();
            if (!successful && file.exists()) {
                log.error("Temp file is not closed, can not delete dir " + file);
                return false;
            }
        }
        return res;
    }

    /**
     * (used by the forecasting shell after each task run) Deletes every temp dir made with
     * createTempDir and every dir queued for deletion. False when one could not be deleted or the
     * timeout expired first; those stay for a later call.
     */
    public static boolean deleteAll(final nl.ixvodex.util.Timeout timeout) {
        boolean res = true;
        for (File dir : IN_USE_DIRS.keySet()) {
            if (timeout.isExpired()) return false;
            if (delete(dir)) IN_USE_DIRS.remove(dir);
            else res = false;
        }
        for (File dir = PENDING_TEMP_DIRS_FOR_DELETION.pollFirst(); dir != null; dir = PENDING_TEMP_DIRS_FOR_DELETION.pollFirst()) {
            if (timeout.isExpired() || !delete(dir)) {
                PENDING_TEMP_DIRS_FOR_DELETION.addLast(dir);
                return false;
            }
        }
        return res;
    }

    /**
     * May only be called once by a single thread upon shutting down this program.
     */
    public static void shutdown() {
        shutdown = true;
        THREAD.interrupt();
        try {
            THREAD.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (IN_USE_DIRS.isEmpty()) {
            return;
        }
        System.gc();
        for (File file : IN_USE_DIRS.values()) {
            delete(file);
        }
        IN_USE_DIRS.clear();
    }
}

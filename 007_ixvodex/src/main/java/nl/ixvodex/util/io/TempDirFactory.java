/*
 * Creates uniquely named directories under the canonical system temp directory, records them as in
 * use, and deletes them on one background thread. Callers queue a directory for deletion directly
 * or park it in a recycle bin, where each thread keeps one directory whose contents recycle can
 * move out again; parking a new one queues the previous one for deletion. The background thread
 * drains the pending queue first, then retries failed deletions with a one-second pause, and new
 * work wakes it with an interrupt. shutdown empties the bin, stops the thread, then deletes
 * whatever is still recorded as in use on the calling thread.
 */
package nl.ixvodex.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;
import java.util.Deque;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.LinkedBlockingDeque;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.FileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TempDirFactory
{
    private static final Logger log = LogManager.getLogger();
    /**
     * Used as a concurrent set of created directories; an entry leaves only when background
     * deletion succeeds or at shutdown.
     */
    private static final ConcurrentMap<File, File> IN_USE_DIRS = new ConcurrentHashMap<>();
    private static final Deque<File> PENDING_TEMP_DIRS_FOR_DELETION = new LinkedBlockingDeque<>();
    private static final Deque<File> TEMP_DIRS_DELETE_FAILED = new LinkedBlockingDeque<>();
    private static final Set<File> RECYCLE_BIN = new ConcurrentSkipListSet<>();
    /**
     * Only ever overwritten, never cleared, so after emptyRecycleBin it can name a directory no
     * longer in RECYCLE_BIN; recycle checks for that.
     */
    private static final ThreadLocal<File> RECYCLABLE_TEMP_DIR_PER_THREAD = new ThreadLocal<>();
    private static final File rootTempDir;
    private static volatile boolean shutdown = false;

    static
    {
        try
        {
            rootTempDir = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Declared after the block that resolves rootTempDir, so the static initializers run in order
     * and the root is set before the thread starts.
     */
    private static volatile Thread THREAD = new Thread(TempDirFactory::runnable, "_pending delete temp dirs");

    static
    {
        THREAD.start();
    }

    private static void runnable()
    {
        //noinspection InfiniteLoopStatement
        while (true)
        {
            // Only directories taken from the first-time queue log warnings on failure, so retries
            // of failed ones stay quiet.
            boolean pending = true;
            File file = PENDING_TEMP_DIRS_FOR_DELETION.pollFirst();
            if (file == null)
            {
                pending = false;
                file = TEMP_DIRS_DELETE_FAILED.pollFirst();
            }

            if (file == null)
            {
                try
                {
                    // An idle wait; callers interrupt the thread to wake it early, and an
                    // interrupt without shutdown just restarts the loop.
                    Thread.sleep(100000);
                }
                catch (InterruptedException e)
                {
                    if (shutdown)
                        return;
                }
            }
            else if (delete(file, pending))
                IN_USE_DIRS.remove(file);
            else
            {
                // Appended at the tail so other failed directories get their turn before this one
                // is tried again.
                TEMP_DIRS_DELETE_FAILED.addLast(file);

                // Wait before trying again
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    if (shutdown)
                        return;
                }
            }
        }
    }

    private TempDirFactory()
    {
    }

    public static void start()
    {
        // Only a dead thread is replaced, and the flag is reset before the new thread runs so its
        // first interrupt does not end it.
        if (!THREAD.isAlive())
        {
            shutdown = false;
            Thread thread = new Thread(TempDirFactory::runnable, "_pending delete temp dirs");
            THREAD = thread;
            thread.start();
        }
    }

    public static File getRootTempDir()
    {
        return rootTempDir;
    }

    public static File createTempDir(String prefix, String suffix) throws IOException
    {
        if (!THREAD.isAlive())
            throw new IllegalStateException("Do not call after shutdown");

        // createTempFile reserves a unique name as a file, which is then replaced by a directory
        // of that name; if mkdir loses the name to someone else, a fresh name is tried, up to 10
        // times.
        for (int i = 0; i < 10; i++)
        {
            File file = File.createTempFile(prefix, suffix, rootTempDir);
            if (!FileUtils.tryDelete(file))
                throw new IOException("Can not delete " + file);
            if (!file.mkdir())
                continue;
            CollectionUtils.extend(IN_USE_DIRS, file, file);
            return file;
        }

        throw new IOException("Can not create temp dir");
    }

    public static void addTempDirToRecycleBin(File file)
    {
        // Add current recyclable dir to deletion queue if there is any (allow only one per thread)
        File currentRecyclableTempDir = RECYCLABLE_TEMP_DIR_PER_THREAD.get();
        if (currentRecyclableTempDir != null)
        {
            RECYCLE_BIN.remove(currentRecyclableTempDir);
            deleteTempDirInBackground(currentRecyclableTempDir);
        }

        // Add to recycle bin and current recycled dir
        RECYCLE_BIN.add(file);
        RECYCLABLE_TEMP_DIR_PER_THREAD.set(file);
    }

    public static boolean recycle(File outDir, File tmpDir)
    {
        assert outDir.getPath().startsWith(outDir.getPath());

        File recycledDir = RECYCLABLE_TEMP_DIR_PER_THREAD.get();
        if (recycledDir == null)
            return false;
        if (!RECYCLE_BIN.contains(recycledDir))
            return false;
        try
        {
            // For tmpDir /t/a and outDir /t/a/x/y the substring is x/y, resolved inside the
            // recycled directory; outDir's path must start with tmpDir's path plus a separator.
            File f = new File(recycledDir, outDir.getPath().substring(tmpDir.getPath().length() + 1));
            FileUtils.move(f, outDir, StandardCopyOption.ATOMIC_MOVE);
            return true;
        }
        catch (IOException e)
        {
            log.warn(e.getMessage());
            return false;
        }
    }

    public static void deleteTempDirInBackground(File file)
    {
        PENDING_TEMP_DIRS_FOR_DELETION.addLast(file);
        // If the thread is busy deleting, the interrupt status stays set and its next sleep throws
        // at once, so the wake-up is not lost.
        THREAD.interrupt();
    }

    private static boolean delete(File file, boolean logIfNotClosed)
    {
        if (FileUtils.tryDelete(file))
            return true;
        // The plain delete failed; a null listing means this is not a readable directory.
        File[] files = file.listFiles();
        if (files == null)
        {
            if (!file.exists())
                return true; // we don't care anymore about it if wasn't there to begin with
            if (logIfNotClosed && log.isWarnEnabled())
                log.warn("Temp file is not closed, can not delete file " + file);
            return false;
        }

        boolean success = true;
        for (File f : files)
        {
            if (!delete(f, logIfNotClosed))
                success = false;
        }

        // The directory itself is tried only after all children are gone; a failed delete still
        // counts as success if the directory has vanished anyway.
        if (success && !FileUtils.tryDelete(file) && file.exists())
        {
            if (logIfNotClosed && log.isWarnEnabled())
                log.warn("Temp file is not closed, can not delete dir " + file);
            return false;
        }
        return success;
    }

    public static void emptyRecycleBin()
    {
        if (RECYCLE_BIN.isEmpty())
            return;

        for (Iterator<File> iterator = RECYCLE_BIN.iterator(); iterator.hasNext(); )
        {
            File f = iterator.next();
            // Every entry moves to the pending queue, and a single interrupt afterwards wakes the
            // thread for all of them.
            PENDING_TEMP_DIRS_FOR_DELETION.addLast(f);
            iterator.remove();
        }
        THREAD.interrupt();
    }

    public static void shutdown()
    {
        emptyRecycleBin();

        shutdown = true;
        THREAD.interrupt();
        try
        {
            THREAD.join();
        }
        catch (InterruptedException e)
        {
            // Restores the caller's interrupt status, which the catch would otherwise swallow.
            Thread.currentThread().interrupt();
        }

        if (IN_USE_DIRS.isEmpty())
            return;

        System.gc();
        // Deletions here are not retried, and every entry is cleared whether or not its delete
        // succeeded.
        for (File f : IN_USE_DIRS.values())
            delete(f, true);
        IN_USE_DIRS.clear();
    }

    public static boolean isDeletionPending()
    {
        // Directories that are only in use, without being queued or parked, do not count as
        // pending.
        return !RECYCLE_BIN.isEmpty() || !PENDING_TEMP_DIRS_FOR_DELETION.isEmpty() || !TEMP_DIRS_DELETE_FAILED.isEmpty();
    }
}

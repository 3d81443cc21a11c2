/*
 * Claims a lock file so that only one process works with a resource at a time. The system property
 * ensureSingleAppInstanceMethod chooses one of two methods. With "fileLock", the constructor
 * deletes and recreates the file, then keeps an input stream on it open. With the default
 * "timeStamp", a daemon thread touches the file every five seconds. A competing process then
 * decides whether an existing file is stale by watching its modification time for fifteen seconds.
 * dispose undoes whichever method ran and deletes the file.
 */
package nl.ixvodex.fews.master.common.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import nl.ixvodex.util.Disposable;

public class McLockFile implements Disposable {
    private final File lockFile;
    private FileInputStream lockInputStream = null;
    /**
     * This thread is started only under the timeStamp method. Under fileLock it is never started,
     * and dispose uses lockInputStream to tell the two cases apart.
     */
    private Thread changeLastModifiedLockFileThread = new LockFileUpdateThread();

    public class LockException extends IOException {
        private static final long serialVersionUID = -2354160248413851584L;

        public LockException(String msg) {
            super(msg);
        }
    }

    private class LockFileUpdateThread extends Thread {
        public LockFileUpdateThread() {
            super("LockFileUpdateThread");
            // As a daemon, the thread does not keep the JVM alive after the other threads end.
            setDaemon(true);
        }

        public void run() {
            while (true) {
                // change the last modification timeStamp
                if (!lockFile.setLastModified(System.currentTimeMillis())) {
                    // creates the file if it does not exist yet
                    try {
                        lockFile.createNewFile();
                        lockFile.setWritable(true, false);
                    } catch (IOException e) {
                    }
                }

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // An interrupt that arrives outside sleep leaves the interrupt flag set, so
                    // the next sleep throws at once and the loop still ends.
                    break; // we must stop
                }

            }
        }
    }

    // creates the lockFile, throws an IOException in case the file is in use
    public McLockFile(File lockFile) throws IOException {
        this.lockFile = lockFile;
        // The default thread name is replaced with one that carries the lock file path.
        changeLastModifiedLockFileThread.setName("Lock " + lockFile);

        String method = System.getProperty("ensureSingleAppInstanceMethod", "timeStamp");
        if (method.equalsIgnoreCase("fileLock")) {
            try {
                // Under fileLock, a file that cannot be deleted is treated as held by another
                // process.
                ensureDeleted(lockFile);
            } catch (IOException e) {
                throw new LockException("Lock file is in use " + this.lockFile);
            }
            boolean ok;
            try {
                ok = lockFile.createNewFile();
                lockFile.setWritable(true, false);
            } catch (IOException e) {
                ok = false;
            }
            if (!ok)
                throw new LockException("Lock file is in use " + this.lockFile);
            lockInputStream = new FileInputStream(this.lockFile);
        } else {
            // timeStamp method
            boolean ok;
            try {
                ok = lockFile.createNewFile();
            } catch (IOException e) {
                ok = false;
            }
            // A newly created file means no one held the lock, so touching starts right away.
            if (ok) {
                changeLastModifiedLockFileThread.start();
                return;
            }

            // Check if the lock file is changing while we are waiting
            if (isLockFileChangingDuringTheNextFifteenSeconds()) {
                throw new LockException("Lock file is in use " + this.lockFile);
            }

            // Try to remove it and lock it once more
            lockFile.delete();
            if (lockFile.exists()) {
                throw new IOException("Cannot delete " + lockFile + " Please try to delete this file manually.");
            }
            try {
                ok = lockFile.createNewFile();
                if (!ok) {
                    throw new LockException("Lock file is in use " + this.lockFile);
                }
            } catch (LockException e) {
                throw e;
            } catch (IOException e) {
                ok = false;
            }
            if (!ok) {
                throw new IOException("Cannot create " + lockFile + "Please try to create this file manually (empty writable file)");
            }
            changeLastModifiedLockFileThread.start();
        }
    }

    @Override
    public String toString() {
        return lockFile.getPath();

    }

    /**
     * Under fileLock, closing the stream releases the lock. Under timeStamp, the thread is
     * interrupted and joined before the file is deleted, so it cannot recreate the file
     * afterwards.
     */
    public void dispose() {
        if (lockInputStream != null) {
            try {
                lockInputStream.close();
            } catch (IOException e) {
            }
        } else {
            changeLastModifiedLockFileThread.interrupt();
            try {
                changeLastModifiedLockFileThread.join();
            } catch (InterruptedException e) {
            }
        }
        lockFile.delete();

    }

    private boolean isLockFileChangingDuringTheNextFifteenSeconds() {
        // Check if the lock file is changing while we are waiting
        long modtime = lockFile.lastModified();
        // A lastModified of 0 means the file is missing or unreadable, which counts as not
        // changing.
        if (modtime == 0) {
            return false;
        }
        try {
            // Samples the timestamp once a second for fifteen seconds. An interrupt is answered
            // with true, so the lock counts as held.
            for (int i = 0; i < 15; i++) {
                if (lockFile.lastModified() != modtime) {
                    return true;
                }
                Thread.sleep(1000);
            }
            return false;
        } catch (InterruptedException e1) {
            return true;
        }
    }

    private void ensureDeleted(File deleteFile) throws IOException {
        if (!deleteFile.exists()) {
            // removed -> ok
            return;
        }
        if (deleteFile.delete()) {
            return;
        }
        throw new IOException("Cannot delete file " + deleteFile.getCanonicalPath());
    }
}

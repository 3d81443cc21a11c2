/*
 * Lets only one owner hold a lock file at a time, using one of two methods chosen by the
 * ensureSingleAppInstanceMethod system property. In "fileLock" mode the constructor deletes any
 * old file, creates a new one and keeps an input stream open on it. In the default time-stamp mode
 * a daemon thread updates the file's modification time every five seconds, and a newcomer that
 * finds the file already there watches it for up to fifteen seconds to decide whether its owner is
 * still alive. dispose undoes whichever method was used and deletes the file.
 */
package nl.ixvodex.fews.master.common.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import nl.ixvodex.fews.master.common.util.Disposable;

public class LockFile implements Disposable {

	public class LockException extends IOException {
		private static final long serialVersionUID = -2354160248413851584L;

		public LockException(String message) {
			super(message);
		}
	}

	private final File lockFile;
	private FileInputStream lockInputStream = null;
	/**
	 * Created with every instance but started only in time-stamp mode; dispose interrupts and
	 * joins it whenever no input stream is held.
	 */
	private Thread changeLastModifiedLockFileThread = new LockFileUpdateThread();

	private class LockFileUpdateThread extends Thread {
		public LockFileUpdateThread() {
			super("LockFileUpdateThread");
			setDaemon(true);
		}

		public void run() {
			while (true) {
				// setLastModified returns false when the file is gone, so the thread then
				// recreates it and makes it writable for all users.
				boolean successful = lockFile.setLastModified(System.currentTimeMillis());
				if (!successful) {
					// recreate lock file if it was deleted!
					try {
						lockFile.createNewFile();
						lockFile.setWritable(true, false);
					} catch (IOException e) {
						// ignore
					}
				}
				try {
					// This five-second period must stay well below the fifteen-second watch window
					// used by newcomers, or a live owner could look abandoned.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					// An interrupt, as sent by dispose, is the only way this loop ends.
					return;
				}
			}
		}
	}

	public LockFile(File lockFile) throws IOException {
		this.lockFile = lockFile;
		changeLastModifiedLockFileThread.setName("Lock " + lockFile);

		// Any value other than "fileLock" (case ignored), including an unset property, selects
		// time-stamp mode.
		boolean useFileLock = System.getProperty("ensureSingleAppInstanceMethod", "timeStamp").equalsIgnoreCase("fileLock");

		if (useFileLock) {
			// do not rely on the time stamp of the lock file:
			// instead an input stream on the lock file is kept open during the lifetime of the application
			try {
				// A file that cannot be deleted is reported as a lock that is in use.
				ensureDeleted(lockFile);
			} catch (IOException e) {
				throw new LockException("Lock file is in use " + this.lockFile);
			}
			boolean successful;
			try {
				successful = lockFile.createNewFile();
				lockFile.setWritable(true,false);  // make the lock file writable for everyone
			} catch (IOException e) {
				successful = false;
			}
			if (!successful)
				throw new LockException("Lock file is in use " + this.lockFile);
			lockInputStream = new FileInputStream(this.lockFile);
		} else {
			boolean successful;
			try {
				successful = lockFile.createNewFile();
			} catch (IOException e) {
				successful = false;
			}
			if (successful) {
				changeLastModifiedLockFileThread.start();
			} else {
				// check if lockFile is still changing
				if (isLockFileChangingDuringTheNextFifteenSeconds())
					throw new LockException("Lock file is in use " + this.lockFile);
				else {
					// no process is using the lock file: remove it
					lockFile.delete();
					// Deleting a stale file can fail silently, so the file's existence is checked
					// again before it is recreated.
					if (lockFile.exists())
						throw new IOException("Cannot delete " + lockFile + " Please try to delete this file manually.");
					try {
						successful = lockFile.createNewFile();
						// Losing the race to another process that recreated the file in the
						// meantime counts as the lock being in use, not as a creation failure.
						if (!successful) throw new LockException("Lock file is in use " + this.lockFile);
					} catch (LockException e) {
						throw e;
					} catch (IOException e) {
						successful = false;
					}
					if (!successful) {
						throw new IOException("Cannot create " + lockFile + "Please try to create this file manually (empty writable file)");
					}
					changeLastModifiedLockFileThread.start();
				}
			}
		}
	}

	public String toString() {
		return lockFile.getPath();
	}

	public void dispose() {
		if (lockInputStream != null) {
			try {
				lockInputStream.close();
			} catch (IOException e) {
				// ignore
			}
		} else {
			changeLastModifiedLockFileThread.interrupt();
			try {
				changeLastModifiedLockFileThread.join();
			} catch (InterruptedException e) {
				// ignore
			}
		}
		// Runs in both modes, after the stream is closed or the thread has stopped, so the thread
		// cannot recreate the file afterwards.
		lockFile.delete();
	}

	private boolean isLockFileChangingDuringTheNextFifteenSeconds() {
		long lastModified = lockFile.lastModified();
		// lastModified returns 0 for a missing or unreadable file, which counts as not in use.
		if (lastModified == 0) return false;
		try {
			for (int i = 0; i < 15; i++) {

                long lastmod = lockFile.lastModified();
				if (lastmod != lastModified) {
					return true;
				}
				Thread.sleep(1000);
			}
			return false;
		} catch (InterruptedException e) {
			// An interrupted wait is treated as if the owner were still alive, so the constructor
			// refuses the lock.
			return true;
		}
	}

	private void ensureDeleted(File file) throws IOException {
		if (!file.exists()) return;
		final boolean deleted = file.delete();
		if (deleted) return;
		throw new IOException("Cannot delete file " + file.getCanonicalPath());
	}
}

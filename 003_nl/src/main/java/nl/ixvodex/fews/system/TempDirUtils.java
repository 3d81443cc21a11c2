/*
 * Cleans and hands out per-session temporary directories. cleanTempDir walks a tree, deleting
 * files and then directories bottom-up, but keeps the root, any "fews.running" marker and, on
 * request, fb*.lck files. getTempDir either returns a fixed folder under the home directory or,
 * when "session.temp.dirs" is set, does three steps on that root: it makes sure the root exists,
 * removes stale session directories of other sessions, and then creates a new uniquely named
 * directory. The visitor reports failures through a shared one-element array.
 */
package nl.ixvodex.fews.system;

import java.io.File;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TempDirUtils {
	private static final Logger log = LogManager.getLogger();

	private TempDirUtils() {
	}

	/**
	 * Returns false when any file could not be deleted or accessed. A directory that cannot be
	 * removed is only logged and leaves the result true. In unit tests the shared system temp dir
	 * is left alone and true is returned.
	 */
	public static boolean cleanTempDir(final File tempDir, final boolean skipFirebirdLockFile) {
		if (SystemUtils.isUnitTestRunning() && tempDir.equals(SystemUtils.getTempDir()))
			return true;

		// An array rather than a boolean, because the anonymous visitor cannot assign a captured
		// local but can change an array element.
		final boolean[] successful = { true };

		final SimpleFileVisitor<Path> visitor = new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path path, BasicFileAttributes attributes) {
				final File file = path.toFile();
				if (file.getName().equals("fews.running"))
					return FileVisitResult.CONTINUE;

				String name = file.getName();

				// With the flag set, names such as "fb1.lck" are skipped. Without the flag they
				// are deleted like any other file.
				if (skipFirebirdLockFile && name.startsWith("fb") && name.endsWith(".lck")) {
					return FileVisitResult.CONTINUE;
				}

				try {
					// AccessDeniedException is itself an IOException, so it is caught here first.
					// If deleteReadonlyFiles then throws, the outer catch handles it.
					try {
						Files.delete(path);

					} catch (AccessDeniedException accessDeniedException) {
						// Delete read only files
						FileUtils.deleteReadonlyFiles(path, attributes);
					}

				} catch (IOException e) {
					// Set before the ignore checks, so a JVM or cef file that cannot be removed
					// still makes the result false; it is just not logged.
					successful[0] = false;

					if (file.getParentFile().getName().startsWith("hsperfdata_"))
						return FileVisitResult.CONTINUE; // ignore failed attempt to remove temporary files of java vm

					if (file.getName().startsWith("replay_"))
						return FileVisitResult.CONTINUE; // ignore failed attempt to remove compile replay files of java vm

					if (file.getName().startsWith("hs_err_pid"))
						return FileVisitResult.CONTINUE; // ignore failed attempt to remove crash info files of jvm

					if (file.getName().endsWith("cef.log"))
						return FileVisitResult.CONTINUE; // ignore failed attempt to remove cef log files

					log.error("Failed to delete temp file " + file);
				}
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFileFailed(Path path, IOException exception) {
				successful[0] = false;
				log.error("Failed to access temp file " + path);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exception) {
				// The root itself is never deleted, so the caller can keep using the directory
				// after cleaning.
				if (tempDir.toPath().equals(dir))
					return FileVisitResult.CONTINUE;

				try {
					Files.delete(dir);

				} catch (Exception e) {
					if (dir.toFile().getName().startsWith("hsperfdata_"))
						return FileVisitResult.CONTINUE; // ignore failed attempt to remove temporary files of java vm

					// A directory still holding skipped files, such as the marker or lock files,
					// cannot be deleted. It is only logged if it still exists after the failed
					// attempt.
					if (dir.toFile().exists()) {
						log.error("Failed to clean temp directory " + dir);
					}
				}
				return FileVisitResult.CONTINUE;
			}
		};

		try {
			Files.walkFileTree(tempDir.toPath(), visitor);

		} catch (IOException e) {
			if (successful[0]) {
				// only log when no file failed to delete before
				log.error(e.getMessage());
			}
		}

		return successful[0];
	}

	/**
	 * Removes directories left by other sessions. A directory is skipped when it has no marker,
	 * because lastModified returns 0 for a missing file. It is also skipped when the marker was
	 * touched within the last 5 * 60 * 1000 = 300000 ms. After cleaning, the marker and then the
	 * directory are deleted only if exactly one entry remains.
	 */
	private static void cleanupOldTempDirs(final File tempRoot) {
		final File[] tempDirs = tempRoot.listFiles(FileUtils.DIRS);
		if (tempDirs == null)
			return;

		for (final File tempDir : tempDirs) {
			try {
				final File runningFile = new File(tempDir, "fews.running");
				final long sessionLastModified = runningFile.lastModified();
				if (sessionLastModified == 0)
					continue;
				if (sessionLastModified > System.currentTimeMillis() - 5L * 60 * 1000)
					continue;
				// cleanTempDir keeps "fews.running", so the marker survives this step. That is why
				// one remaining entry is the expected result.
				cleanTempDir(tempDir, false); // use cleanTempDir to clean unreadable dirs and files
				File[] files = tempDir.listFiles();
				if (files == null)
					continue;
				if (files.length != 1)
					continue;
				if (runningFile.delete())
					FileUtils.delete(tempDir);
			} catch (Exception e) {
				log.debug("No access to {}\n{}", tempDir, e.getMessage());
			}
		}
	}

	public static File getTempDir(File systemHomeDir) throws Exception {
		final String basePath = SystemUtils.getProperty("session.temp.dirs");
		// Without the property there is no cleanup and no uniqueness: each call gives the same
		// folder.
		if (basePath == null)
			return new File(systemHomeDir, "temp/session");
		final File tempRoot = new File(basePath);
		FileUtils.ensureDirExists(tempRoot);
		cleanupOldTempDirs(tempRoot);
		return createUniqueTempDir(systemHomeDir, tempRoot);
	}

	private static File createUniqueTempDir(File systemHomeDir, File tempRoot) throws Exception {
		FastDateFormat sessionDateFormat = FastDateFormat.getInstance("yyyyMMdd_HHmmss_SSS", TimeZoneUtils.GMT, Locale.US, null);
		long timeMillis = System.currentTimeMillis();
		//avoid collission resulting in temp dir is incorrect
		while (true) {
			// The name joins the home directory name, the sanitised user name and a GMT timestamp
			// down to milliseconds.
			final File tempDir = new File(tempRoot, String.format("%s_%s_%s", systemHomeDir.getName(), FileUtils.replaceInvalidFileNameChars(SystemUtils.USER_NAME, '_'), sessionDateFormat.format(timeMillis)));
			if (tryCreateDir(tempDir)) {
				return tempDir;
			}
			// The format includes milliseconds, so adding 1 ms always gives a new name, for
			// example ..._123 becoming ..._124.
			timeMillis++;
		}

	}

	/**
	 * Returns true if this call created the directory and false if it already exists, so the
	 * caller then tries the next name. mkdir can fail while nothing exists yet, so it is retried
	 * up to 100 times before an IOException is thrown.
	 */
	private static boolean tryCreateDir(File tempDir) throws Exception {
		for (int i = 0; i < 100; ++i) {
			if (tempDir.mkdir())
				return true;
			if (tempDir.exists())
				return false;
		}
		throw new IOException(String.format("Failed to create %s", tempDir));
	}
}

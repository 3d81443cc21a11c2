/*
 * Static helpers for file work that add retries, temp-file writes and I/O accounting on top of
 * java.io and java.nio. Writes go through newOutputStream: data goes to a sibling "<name>.tmp"
 * file, and on close that file replaces the target only when no Transaction was given or the given
 * one was committed; otherwise the temp file is deleted. Moves and deletes retry failing calls
 * with growing sleeps, and deletes of non-empty directories fall back to tree walks. Many
 * operations time themselves and feed shared atomic read and write totals, plus an optional
 * SpeedMonitor, through incrementTotalRead and incrementTotalWrite. The parse and write methods
 * pick a reading or writing path by the interfaces the given parser or serializer implements, and
 * .gz input is unpacked on the fly.
 */
package nl.ixvodex.util;

import com.sun.jna.Native;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.Kernel32Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.ClosedByInterruptException;
import java.nio.charset.Charset;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.DosFileAttributes;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import javax.swing.filechooser.FileSystemView;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.AsynchronousOutputStream;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.BinarySerializer;
import nl.ixvodex.util.io.CharsetProvider;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.io.InputStreamWrapper;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.OutputStreamWrapper;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.io.UncloseableOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;
import nl.ixvodex.util.io.VirtualInputDir;
import nl.ixvodex.util.io.VirtualInputDirConsumer;
import nl.ixvodex.util.io.VirtualOutputDir;
import nl.ixvodex.util.io.VirtualOutputDirConsumer;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.io.XmlSerializer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.lang.Math.abs;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.Clasz.files;
import static nl.ixvodex.util.CollectionUtils.removeLastReference;
import static nl.ixvodex.util.DateUtils.formatDurationNanos;
import static nl.ixvodex.util.DateUtils.formatTimeSpanNanos;
import static nl.ixvodex.util.ExceptionUtils.sneakyThrow;
import static nl.ixvodex.util.SystemUtils.IS_LINUX;
import static nl.ixvodex.util.SystemUtils.IS_MS_WINDOWS;
import static nl.ixvodex.util.ThreadUtils.checkInterrupted;
import static nl.ixvodex.util.ThreadUtils.getCurrentThreadTimeFactor;
import static nl.ixvodex.util.ThreadUtils.isEventDispatchThread;
import static nl.ixvodex.util.ThreadUtils.sleep;

/**
 * Holds no instance state; the counters, the speed monitor and the permission switch are static
 * and shared by every caller in the JVM.
 */
public final class FileUtils {

	// -------------------------------------------------------------------------
	// Fields
	// -------------------------------------------------------------------------

	private static final Logger log = LogManager.getLogger();

	/**
	 * Extension filters accept only existing regular files whose last extension equals the given
	 * text, ignoring case, so a directory named data.xml is rejected.
	 */
	public static final FileFilter TXT_FILE_FILTER = FileUtils.getExtFilter("txt");
	public static final FileFilter XML_FILE_FILTER = FileUtils.getExtFilter("xml");
	public static final FileFilter ZIP_FILE_FILTER = FileUtils.getExtFilter("zip");

	/**
	 * Accepts everything, directories included; it is the default filter of the
	 * searchDirectoryStructure overloads without one.
	 */
	public static final FileFilter ALL_FILES = pathname -> true;

	/**
	 * Read once when the class loads, and only the exact text "true" switches it on, so setting
	 * the system property later has no effect. When on, setDefaultPermissions opens newly created
	 * files and directories to all users.
	 */
	private static final boolean MAKE_NEWLY_CREATED_FILE_READABLE_AND_WRITABLE_FOR_ALL_USERS = System
			.getProperty("makeNewlyCreatedFileReadableAndWritableForAllUsers", "false").equals("true");
	/**
	 * The directory test runs first, so the hidden check is only made for non-directories.
	 */
	public static final FileFilter ALL_VISIBLE_FILES_EXCLUDING_DIRS = file -> {
		if (file.isDirectory())
			return false;
		return !file.isHidden();
	};

	/**
	 * Deletes each file as it is visited and each directory after its content, so a whole tree
	 * goes bottom-up; deleteIfExists lets entries that vanished meanwhile pass without error.
	 */
	private static final SimpleFileVisitor<Path> DELETE_DIR_VISITOR = new SimpleFileVisitor<Path>() {
		@Override
		public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
			Files.deleteIfExists(file);
			return FileVisitResult.CONTINUE;
		}

		@Override
		public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
			// An error while listing the directory is rethrown instead of deleting it, which ends
			// the walk.
			if (exc != null)
				throw exc;
			Files.deleteIfExists(dir);
			return FileVisitResult.CONTINUE;
		}
	};

	/**
	 * Deletes files like DELETE_DIR_VISITOR, but removes a directory only when a fresh listing
	 * shows it empty, so a directory that gained an entry during the walk is left in place instead
	 * of failing the walk.
	 */
	private static final SimpleFileVisitor<Path> CLEAN_DIR_VISITOR = new SimpleFileVisitor<Path>() {
		@Override
		public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
			Files.deleteIfExists(file);
			return FileVisitResult.CONTINUE;
		}

		@Override
		public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
			if (exc != null)
				throw exc;
			// A null listing, as for a directory that vanished or can't be listed, is treated as
			// empty, so the delete is still attempted.
			File[] children = dir.toFile().listFiles();
			if (children == null || children.length == 0)
				Files.deleteIfExists(dir);
			return FileVisitResult.CONTINUE;
		}
	};

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	private FileUtils() {
		// empty
	}
	// -------------------------------------------------------------------------
	private static SpeedMonitor speedMonitor = null;

	public static SpeedMonitor getSpeedMonitor() {
		return speedMonitor;
	}

	/**
	 * Installs a process-wide monitor that receives every positive byte count passed to
	 * incrementTotalRead or incrementTotalWrite; null turns reporting off while the totals keep
	 * counting.
	 */
	public static void setSpeedMonitor(SpeedMonitor speedMonitor) {
		FileUtils.speedMonitor = speedMonitor;
	}

	public static final FileFilter DIRS = oFile -> oFile.isDirectory();
	// -------------------------------------------------------------------------
	// Move
	// -------------------------------------------------------------------------

	public static void move(String srcName, String dstName) throws IOException {
		// Always replaces an existing target.
		move(new File(srcName), new File(dstName), REPLACE_EXISTING);
	}

	/**
	 * The target keeps the source's name, e.g. moving /in/a.txt to /out gives /out/a.txt.
	 */
	public static File moveToDirectory(File source, File destDir, CopyOption... options) throws IOException {
		return move(source, new File(destDir, source.getName()), options);
	}

	/**
	 * Attempt i, counted from 0, sleeps i*10 ms after a failure before the next try. The exception
	 * is thrown after attempt 15, or at once when replacing isn't allowed, so there are at most 16
	 * attempts with 0+10+…+140 = 1050 ms of sleep. On the first attempt only, a target parent that
	 * doesn't exist is created instead of sleeping, and then the move is tried again.
	 */
	public static File move(File source, File target, final CopyOption... options) throws IOException {
		for (int i = 0;; i++) {
			try {
				long t0 = System.nanoTime();
				long sourceLength = source.length();
				try {
					Files.move(source.toPath(), target.toPath(), options);
					return target;
				} finally {
					// Runs on failure too. When source and target use the same file system
					// provider the move adds zero bytes to the totals; across providers the source
					// length, taken before the move, is added as written bytes.
					incrementTotalWrite(t0, source.toPath().getFileSystem().provider() == target.toPath().getFileSystem().provider() ? 0 : sourceLength);
				}
			} catch (DirectoryNotEmptyException e) {
				// moving to non empty dir is fine
				File[] list = source.listFiles();
				// listFiles gives null when the source is not a directory or can't be listed, and
				// that is reported as a missing source.
				if (list == null)
					throw new NoSuchFileException(source.getPath());
				for (File file : list)
					moveToDirectory(file, target);
				return target;
			} catch (IOException e) {
				// The retry path. The else branch is taken only on the first attempt, when source
				// and target have different parent directories and the target's parent does not
				// exist.
				if (i != 0 || parent(source).toPath().equals(parent(target).toPath()) || exists(parent(target))) {
					// A null options array counts as permission to replace; otherwise
					// REPLACE_EXISTING must be among the options, found by reference.
					boolean replace = options == null || ObjectArrayUtils.containsReference(options, REPLACE_EXISTING);
					// Without REPLACE_EXISTING nothing is retried and the first failure is thrown.
					if (i >= 15 || !replace) {
						// On the last attempt in replace mode, a FileAlreadyExistsException first
						// deletes the target, then the exception is rethrown.
						if (replace && e instanceof FileAlreadyExistsException)
							delete(target); // make sure target does not exist

						throw e;
					}

					// wait a little before retrying
					long t0 = System.nanoTime();
					// The event dispatch thread is never put to sleep, so there the retries run
					// back to back.
					if (!isEventDispatchThread())
						sleep(i * 10);
					// The waiting time is added to the write time, with no bytes.
					incrementTotalWrite(t0, 0);
				} else {
					// the parent dir of the target does not exist yet
					ensureDirExists(parent(target));
				}
			}
		}
	}

	/**
	 * True when the file is locked by another process or by a lock of this JVM, or can not be
	 * opened for writing although it is writable. A missing file is not in use.
	 */
	public static boolean isInUse(File file) {
		if (!file.isFile()) return false;
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// tryLock gives null when another process holds a lock on the file; a lock held inside
			// this JVM throws OverlappingFileLockException instead, caught below.
			java.nio.channels.FileLock lock = raf.getChannel().tryLock();
			if (lock == null) return true;
			lock.release();
			return false;
		} catch (java.nio.channels.OverlappingFileLockException e) {
			return true;
		} catch (IOException e) {
			// The file could not be opened read-write; it then counts as in use only when its
			// permissions say it is writable, so a read-only file reads as not in use.
			return file.canWrite();
		}
	}

	public static boolean exists(File file) {
		long t0 = System.nanoTime();
		// Timed as a read with no bytes; symbolic links are followed.
		boolean exists = Files.exists(file.toPath());
		incrementTotalRead(t0, 0);
		return exists;
	}

	// -------------------------------------------------------------------------
	// Copy
	// -------------------------------------------------------------------------

	public static void copy(String srcName, String destName) throws IOException {
		copy(new File(srcName), new File(destName));
	}

	/**
	 * A source that is neither a regular file nor a directory, e.g. a missing one, is skipped
	 * without error.
	 */
	public static void copy(File src, File dest) throws IOException {
		if (src.isFile()) {
			copyFile(src, dest);
		} else if (src.isDirectory()) {
			copyDir(src, dest);
		}
	}

	/**
	 * The destination must be a directory or creatable as one, and each source keeps its name
	 * inside it. Copying stops at the first failing source, and copies made before it stay.
	 */
	public static void copy(File[] src, File destDir) throws IOException {
		if (destDir.exists()) {
			if (!destDir.isDirectory())
				throw new IOException("dest dir is not a directory");
		} else {
			if (destDir.mkdirs() == false)
				throw new IOException("Can not create " + destDir);
		}
		for (File srcFile : src) {
			copy(srcFile, new File(destDir, srcFile.getName()));
		}
	}

	private static void copyFile(File src, File dest) throws IOException {
		if (!src.exists())
			throw new IOException("source not found: " + src);
		if (!src.canRead())
			throw new IOException("source is unreadable: " + src);

		// A missing destination gets its parent directories created. An existing directory
		// destination receives the file under the source's name, and an existing file is replaced.
		if (!dest.exists()) {
			ensureDirExists(parent(dest));
		} else if (dest.isDirectory()) {
			dest = new File(dest, src.getName());
		}

		// Resources close in reverse order, so the output stream closes while the transaction
		// still exists, and it replaces dest only when commit() was reached. If copying throws,
		// dest keeps its old content.
		try (Transaction transaction = new Transaction(); InputStream in = newInputStream(src); OutputStream out = newOutputStream(dest, transaction)) {
			IOUtils.copyInterruptible(in, out, new byte[8192]);
			transaction.commit();
		}

		// Copying the timestamp is best effort: a failure only logs at debug level and the copy
		// still counts as done.
		try {
			FileUtils.setLastModified(dest, src.lastModified());
		} catch (IOException ex) {
			if (log.isDebugEnabled())
				log.debug("Failed to copy last modified from " + src + "  to " + dest);
		}
		// Does nothing unless the all-users permission switch is on.
		setDefaultPermissions(dest);
	}

	private static void copyDir(File src, File dest) throws IOException {
		// Directories named .svn, in any case, are skipped together with all their content.
		if (src.getName().equalsIgnoreCase(".svn")) {
			return;
			// forget svn directories
		}
		if (!src.exists())
			throw new IOException("source not found: " + src);
		if (!src.canRead())
			throw new IOException("source is unreadable: " + src);
		// An existing directory destination is merged into; only an existing regular file is
		// refused.
		if (dest.isFile())
			throw new IOException("cannot copy directory " + src + " to file " + dest);

		ensureDirExists(dest);
		// A null listing ends the copy quietly, after the destination directory has already been
		// created.
		String[] files = src.list();
		if (files == null)
			return;
		for (String file : files) {
			File newSrc = new File(src, file);
			File newDest = new File(dest, file);
			if (newSrc.isDirectory()) {
				copyDir(newSrc, newDest);
			} else {
				copyFile(newSrc, newDest);
			}
		}
	}

	/**
	 * Never returns null, unlike File.getParentFile: a path without parent maps to the root for
	 * absolute paths, e.g. "/" gives "/", and to the working directory for relative ones, e.g.
	 * "a.txt" gives user.dir.
	 */
	private static File parent(File f) {
		String dirname = f.getParent();
		if (dirname == null) {
			if (f.isAbsolute()) {
				return new File(File.separator);
			} else {
				return new File(System.getProperty("user.dir"));
			}
		} else {
			return new File(dirname);
		}
	}

	// -------------------------------------------------------------------------
	// Delete
	// -------------------------------------------------------------------------

	public static void delete(File[] files) throws IOException {
		// Uses the strict delete for each entry, so the first missing or undeletable file stops
		// the loop, unlike deleteIfExists(File[]).
		if (files == null)
			return;
		for (File file : files)
			delete(file);
	}

	/**
	 * Deletes all files and then each directory that ends up empty, bottom-up. When a
	 * DirectoryNotEmptyException escapes the walk, it is repeated up to 100 more times, and one
	 * last walk after that lets its exception reach the caller.
	 */
	public static void cleanDir(File dir) throws IOException {
		try {
			Files.walkFileTree(dir.toPath(), CLEAN_DIR_VISITOR);
		} catch (NoSuchFileException e) {
			// The new message names the requested directory; the original exception is not
			// attached.
			throw new NoSuchFileException("File not found " + dir);
		} catch (DirectoryNotEmptyException e) {
			int i = 0;
			while (i < 100) {
				try {
					Files.walkFileTree(dir.toPath(), CLEAN_DIR_VISITOR);
					break;
				} catch (final DirectoryNotEmptyException ex) {
					i++;
				}
			}

			// last attempt
			if (i == 100) Files.walkFileTree(dir.toPath(), CLEAN_DIR_VISITOR);
		}
		// The walk also removes the emptied directory itself; a cleaned directory stays, empty.
		dir.mkdir();
	}

	/**
	 * Strict: a missing file raises NoSuchFileException.
	 */
	public static void delete(File file) throws IOException {
		delete(file, false);
	}

	public static void delete(String fileName) throws IOException {
		delete(new File(fileName));
	}

	public static String getFileExt(File file) {
		return getFileExt(file.getPath());
	}

	/**
	 * Scans backwards and stops at the first '/' or '\', so only the last name counts:
	 * "a/b.tar.gz" gives "gz", "dir.d/file" gives "", "name." gives "" and ".bashrc" gives
	 * "bashrc".
	 */
	public static String getFileExt(String file) {
		for (int i = file.length() - 1; i >= 0; i--) {
			char ch = file.charAt(i);
			if (ch == '/' || ch == '\\')
				return "";
			if (ch == '.')
				return file.substring(i + 1);
		}

		return "";
	}

	/**
	 * Strips the first two chars only when the second is ':': "C:\x" gives "\x", "C:" gives "" and
	 * "ab" stays "ab". A null path comes back as null.
	 */
	public static String getPathWithoutDriveLetter(String path) {
		if (path == null)
			return null;
		if (path.length() < 2)
			return path;
		if (path.charAt(1) != ':')
			return path;

		if (path.length() < 3)
			return "";
		return path.substring(2);
	}

	/**
	 * Stops at '/', '\' and also ':', and cuts only the last extension: "a/b.tar.gz" gives
	 * "a/b.tar", while "dir.d/file" is returned unchanged.
	 */
	public static String getPathWithoutExt(String fileName) {
		for (int i = fileName.length() - 1; i >= 0; i--) {
			char ch = fileName.charAt(i);
			if (ch == '/' || ch == '\\' || ch == ':')
				return fileName;
			if (ch == '.')
				return fileName.substring(0, i);
		}

		return fileName;
	}

	/**
	 * Drops the directories and only the last extension: "dir/a.b.c" gives "a.b", and "C:file.txt"
	 * gives "file". endIndex is set at the first dot met from the end and is never moved after
	 * that.
	 */
	public static String getNameWithoutExt(String fileName) {
		require.notNull(fileName);
		int endIndex = fileName.length();
		for (int i = fileName.length() - 1; i >= 0; i--) {
			char ch = fileName.charAt(i);
			if (ch == '/' || ch == '\\' || ch == ':')
				return fileName.substring(i + 1, endIndex);

			if (ch == '.' && endIndex == fileName.length())
				endIndex = i;
		}

		return fileName.substring(0, endIndex);
	}

	public static String getNameWithoutExt(File file) {
		require.notNull(file);
		return getNameWithoutExt(file.getPath());
	}

	/**
	 * Return file path with other extention
	 *
	 * @param file source file
	 * @param ext new extention
	 * @return new File with other extention
	 */
	public static File getFileWithOtherExtension(final File file, final String ext) {
		return new File(getPathWithOtherExtension(file.getPath(), ext));
	}

	/**
	 * Return path of existing file path with other extention
	 *
	 * @param filePath source file path
	 * @param ext new extention
	 * @return new File path with other extention
	 */
	public static String getPathWithOtherExtension(final String filePath, final String ext) {
		// A dot is always inserted: "a/b.txt" with "xml" gives "a/b.xml", and "a/b" gives
		// "a/b.xml" too; passing ".xml" would give two dots.
		return getPathWithoutExt(filePath) + "." + ext;
	}

	public static String getShortPath(String fileName) {
		return getShortPath(new File(fileName));
	}

	/**
	 * On Windows the Win32 short path of the file is written into a 128-char buffer, and
	 * Native.toString reads it up to the first NUL; on other systems the path is returned
	 * unchanged.
	 */
	public static String getShortPath(File file) {
		if (IS_MS_WINDOWS) {
			final char[] shortPath = new char[128];
			Kernel32Lib.GetShortPathNameW(new WString(file.getPath()), shortPath, 128);
			return Native.toString(shortPath);
		} else
			return file.getPath();
	}

	// -------------------------------------------------------------------------
	// Text I/O
	// -------------------------------------------------------------------------

	public static String readText(String fileName) throws IOException {
		return readText(new File(fileName));
	}

	/**
	 * Loads the whole file into memory first; IOUtils.readText then decodes the bytes, with the
	 * path passed along.
	 */
	public static String readText(File file) throws IOException {
		byte[] bytes = readBytes(file);
		return IOUtils.readText(bytes, file.getPath());
	}

	public static String readText(String fileName, Charset charset) throws IOException {
		return readText(new File(fileName), charset);
	}

	/**
	 * The given charset is handed to IOUtils, whereas readText(File) leaves the choice of charset
	 * to IOUtils.readText.
	 */
	public static String readText(File file, Charset charset) throws IOException {
		try (InputStream in = newInputStream(file)) {
			return IOUtils.readText(in, file.getPath(), charset);
		}
	}

	public static String readFirstLine(File file) throws IOException {
		// Decodes with the platform default charset and reads through newInputStream, so it is
		// counted in the read totals; an empty file gives null.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(newInputStream(file)))) {
			return reader.readLine();
		}
	}

	public static String readFirstLine(String fileName) throws IOException {
		return readFirstLine(new File(fileName));
	}

	public static String readLastLine(File file) throws IOException {
		// Reads through FileReader in the default charset, bypassing newInputStream, so neither
		// the bytes nor the open time enter the read totals; an empty file gives null.
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			String lastLine = null;
			while ((line = reader.readLine()) != null) {
				lastLine = line;
			}
			return lastLine;
		}
	}

	public static String[] readAllLines(String fileName) throws IOException {
		return readAllLines(new File(fileName));
	}

	public static String[] readAllLines(File file) throws IOException {
		// A .gz file is decompressed first, and AutoCharsetStreamReader gets the platform default
		// charset, as readAllLines(file, Charset.defaultCharset()) would pass.
		try (BufferedReader reader = new BufferedReader(new AutoCharsetStreamReader(newDeflatedInputStream(file), Charset.defaultCharset()))) {
			return IOUtils.readAllLines(reader);
		}
	}

	public static String[] readAllLines(File file, Charset defaultCharset) throws IOException {
		try (BufferedReader reader = new BufferedReader(new AutoCharsetStreamReader(newDeflatedInputStream(file), defaultCharset))) {
			return IOUtils.readAllLines(reader);
		}
	}

	public static String readLastLine(String fileName) throws IOException {
		return readLastLine(new File(fileName));
	}

	public static void writeText(String fileName, String text) throws IOException {
		writeText(new File(fileName), text);
	}

	public static void writeText(File file, String text) throws IOException {
		// The text goes to the temp file and replaces the target only after commit(), so if
		// IOUtils.writeText throws, the old content stays.
		try (Transaction transaction = new Transaction(); OutputStream out = newOutputStream(file, transaction)) {
			IOUtils.writeText(out, text);
			transaction.commit();
		}
	}

	public static void appendText(File file, String text) throws IOException {
		// Appends in place without temp file or transaction, so a failure can leave part of the
		// text written; the file must already exist because the open does not create it.
		try (OutputStream out = newOutputStreamForAppend(file)) {
			IOUtils.writeText(out, text);
		}
	}

	public static void writeText(String fileName, Charset charset, String text) throws IOException {
		writeText(new File(fileName), charset, text);
	}

	public static void writeText(File file, Charset charset, String text) throws IOException {
		try (Transaction transaction = new Transaction(); OutputStream out = newOutputStream(file, transaction)) {
			IOUtils.writeText(out, charset, text);
			transaction.commit();
		}
	}

	// -------------------------------------------------------------------------
	// Binary I/O
	// -------------------------------------------------------------------------

	public static byte[] readBytes(String fileName) throws IOException {
		return readBytes(new File(fileName));
	}

	public static byte[] readBytes(File file) throws IOException {
		try (InputStream in = newInputStream(file)) {
			// The stream is opened before the length is taken, so a missing file fails at the
			// open; the array size is the length at that moment.
			byte[] bytes = new byte[(int) file.length()];
			IOUtils.readFully(in, bytes);
			return bytes;
		}
	}

	public static void writeBytes(String fileName, byte[] bytes) throws IOException {
		writeBytes(new File(fileName), bytes);
	}

	public static void writeBytes(File file, byte[] bytes) throws IOException {
		// Checked before any temp file is created.
		require.notNull(bytes);
		try (Transaction transaction = new Transaction(); OutputStream out = newOutputStream(file, transaction)) {
			out.write(bytes);
			transaction.commit();
		}
	}

	public static void writeBytes(File file, byte[][] byteChunks) throws IOException {
		// The array and each chunk are checked for null before anything is opened; chunks are then
		// written in array order into one file.
		require.notNull(byteChunks) //
				.notContainsNull(byteChunks);

		try (Transaction transaction = new Transaction(); OutputStream out = newOutputStream(file, transaction)) {
			for (byte[] b : byteChunks)
				out.write(b);
			transaction.commit();
		}
	}

	public static void writeBytes(File file, InputStream inBytes) throws IOException {
		try (Transaction transaction = new Transaction(); OutputStream out = newOutputStream(file, transaction)) {
			// Copies with a 2048-byte buffer until the input ends; the target is replaced only
			// after the whole input is copied and commit() has run.
			IOUtils.copy(inBytes, out, new byte[2048]);
			transaction.commit();
		}
	}

	/**
	 * Turns File.listFiles' null into exceptions: a regular file gives a plain IOException, and
	 * anything else, missing or not listable, a NoSuchFileException.
	 */
	public static File[] listFiles(File file) throws IOException {
		File[] list = file.listFiles();
		if (list == null && file.isFile())
			throw new IOException("Not a directory " + file);
		if (list == null)
			throw new NoSuchFileException(file.getPath());

		return list;
	}

	/**
	 * Same null handling as listFiles(File); the filter also sees directories.
	 */
	public static File[] listFiles(File file, FileFilter filter) throws IOException {
		File[] list = file.listFiles(filter);
		if (list == null && file.isFile())
			throw new IOException("Not a directory " + file);
		if (list == null)
			throw new NoSuchFileException(file.getPath());

		return list;
	}

	public static File[] searchDirectoryStructure(String dir) {
		return searchDirectoryStructure(new File(dir), ALL_FILES);
	}

	public static File[] searchDirectoryStructure(String dir, FileFilter ff) {
		return searchDirectoryStructure(new File(dir), ff);
	}

	/**
	 * Returns only non-directory entries, from all depths below dir.
	 */
	public static File[] searchDirectoryStructure(File dir) {
		return searchDirectoryStructure(dir, ALL_FILES, false);
	}

	/**
	 * The files below dir whose name matches the wildcard pattern (* and ?), e.g. "*.pri*".
	 */
	public static File[] searchDirectoryStructure(File dir, String wildcardPattern) {
		final WildcardPattern pattern = new WildcardPattern(wildcardPattern);
		// Only the name is matched, not the path, and directories are never tested against the
		// pattern.
		return searchDirectoryStructure(dir, file -> pattern.matches(file.getName()), false);
	}

	public static File[] searchDirectoryStructure(File dir, FileFilter ff) {
		return searchDirectoryStructure(dir, ff, false);
	}

	/**
	 * With returnDirs, directories whose subtree added nothing, because they are empty or
	 * everything was filtered out, are included as well.
	 */
	public static File[] searchDirectoryStructure(File dir, FileFilter ff, boolean returnDirs) {
		List<File> results = new ArrayList<>();
		searchDirectoryStructure(dir, ff, returnDirs, results);
		return files.newArrayFrom(results);
	}

	/**
	 * Depth first in listing order, and the filter is applied only to non-directories. A missing
	 * dir adds nothing, a regular file instead of a dir throws, and an existing dir that can't be
	 * listed is skipped.
	 */
	private static void searchDirectoryStructure(File dir, FileFilter ff, boolean returnDirs, List<File> results) {
		File[] files = dir.listFiles();
		if (files == null) {
			if (!dir.exists())
				return;
			if (!dir.isDirectory())
				throw new IllegalArgumentException(dir + " is not a directory");
			return;
		}

		for (File file : files) {
			if (file.isDirectory()) {
				int size = results.size();
				searchDirectoryStructure(file, ff, returnDirs, results);
				// Comparing sizes before and after the recursion shows whether the subtree added
				// anything; an empty directory leaves the size as it was and is added itself.
				if (size == results.size() && returnDirs)
					results.add(file);
			} else if (ff.accept(file))
				results.add(file);
		}
	}

	/**
	 * Follows symbolic links and stops at maxDepth, where 0 visits only dir itself. As
	 * Files.walkFileTree works, entries at maxDepth reach visitFile even when they are
	 * directories, so the predicate can see directories there; directories above that depth are
	 * not passed to it. An IOException from the predicate leaves visitFile unchecked through
	 * sneakyThrow and ends the walk.
	 */
	public static File[] walkFileTree(File dir, int maxDepth, BiPredicate<File, BasicFileAttributes, IOException> predicate) throws IOException {
		ArrayBuilder res = files.newArrayBuilder();
		SimpleFileVisitor o = new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
				File f = file.toFile();
				try {
					if (predicate.test(f, attrs))
						res.add(f);
					return FileVisitResult.CONTINUE;
				} catch (IOException ex) {
					throw sneakyThrow(ex);
				}
			}
		};
		Files.walkFileTree(dir.toPath(), EnumSet.allOf(FileVisitOption.class), maxDepth, o);
		return (File[]) res.build();
	}

	// -------------------------------------------------------------------------
	// Miscellaneous
	// -------------------------------------------------------------------------

	/**
	 * Get file and if it is relative file, it will be based on given root dir path
	 *
	 * @param rootDir root dir
	 * @param path path
	 * @return If file is absolute it will be returned untouched, otherwise the
	 *         path will be resolved against the root dir
	 * @see #getAbsoluteFile(java.io.File, java.io.File)
	 */
	public static File getAbsoluteFile(File rootDir, String path) {
		if (rootDir == null)
			throw new IllegalArgumentException("rootDir == null");
		if (path == null)
			throw new IllegalArgumentException("path == null");
		return getAbsoluteFile(rootDir, new File(path));
	}

	/**
	 * Get file and if it is relative file, it will be based on given root dir path
	 *
	 * @param rootDir root dir
	 * @param file file
	 * @return If file is absolute it will be returned untouched, otherwise the
	 *         path will be resolved against the root dir
	 * @see #getAbsoluteFile(java.io.File, java.lang.String)
	 * @implNote file param should NOT null
	 */
	public static File getAbsoluteFile(File rootDir, File file) {
		if (file == null)
			throw new IllegalArgumentException("file == null");
		if (rootDir == null)
			throw new IllegalArgumentException("rootDir == null");

		if (file.isAbsolute())
			return file;

		// every leading '..' moves the root dir one level up
		String relPath;
		// Each step cuts three characters, the ".." and its separator, and moves rootDir up one
		// level: root /a/b/c with "../../x" leaves "x" under /a. A bare ".." cuts only two chars,
		// leaving "", so the result is the parent itself.
		for (relPath = file.getPath(); relPath.startsWith(".."); relPath = relPath.substring(Math.min(3, relPath.length()))) {
			rootDir = rootDir.getParentFile();
		}

		return new File(rootDir, relPath);
	}

	/**
	 * @param basePath base path, in absolute notation
	 */
	public static File getRelativeFile(File file, File basePath) {
		// Either argument null gives null, and a relative file is returned as it is.
		if (file == null)
			return null;
		if (basePath == null)
			return null;
		if (!file.isAbsolute())
			return file;

		String basePathAbs = basePath.getAbsolutePath();
		String filePathAbs = file.getAbsolutePath();
		if (filePathAbs.startsWith(basePathAbs)) {
			String targetPathRel = ".." + "/" + filePathAbs.substring(basePathAbs.length());
			return new File(targetPathRel);
		} else {
			return file;
		}
	}

	/**
	 * Only these nine characters are refused; control characters and everything else pass.
	 */
	public static boolean isValidFileNameChar(char ch) {
		switch (ch) {
			case '/':
			case '\\':
			case ':':
			case '*':
			case '?':
			case '"':
			case '<':
			case '>':
			case '|':
				return false;

			default:
				return true;
		}
	}

	public static boolean isValidFileName(String fileName) {
		for (int i = 0; i < fileName.length(); i++)
			if (isValidFileNameChar(fileName.charAt(i)) == false)
				return false;

		return true;
	}

	/**
	 * Returns the same string when nothing needs replacing; otherwise each refused char is
	 * replaced one for one, e.g. "a:b*c" with '_' gives "a_b_c".
	 */
	public static String replaceInvalidFileNameChars(String filename, char replacement) {
		if (isValidFileName(filename))
			return filename;

		char[] chars = filename.toCharArray();
		for (int i = 0; i < chars.length; i++)
			if (isValidFileNameChar(chars[i]) == false)
				chars[i] = replacement;

		return new String(chars);
	}

	/**
	 * Files of different length answer false without opening either of them.
	 */
	public static boolean binaryEquals(File file1, File file2) throws IOException {
		if (file1.length() != file2.length())
			return false;

		try (InputStream stream1 = newInputStream(file1); InputStream stream2 = newInputStream(file2)) {
			return IOUtils.binaryEquals(stream1, stream2);
		}
	}

	public static File getCurrentDir() {
		// A dummy relative name resolved against the working directory, then its parent, gives
		// that directory without touching the disk.
		return new File("x").getAbsoluteFile().getParentFile();
	}

	/**
	 * Sets the file to the given length, truncating or extending it. Does nothing
	 * if the file already has this length. File will be created if it does not
	 * exist.
	 */
	public static void truncate(File file, long length) throws IOException {
		if (file.length() == length)
			return;

		// Mode "rw" creates a missing file, and setLength then extends it up to length with
		// content the platform does not specify.
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.setLength(length);
		}
	}

	/**
	 * Returns the file only when the check passed; a failing check throws instead.
	 */
	public static File ensureWritable(File dir, String fileName) throws IOException {
		File file = new File(dir, fileName);
		ensureWritable(file);
		return file;
	}

	/**
	 * Checks whether the file can be written. A file that does not exist is
	 * created temporarily and deleted again.
	 * 
	 * @param file the file to check if it is writable.
	 * @return true if it is writable.
	 * @throws nl.ixvodex.util.Interruption if the thread was interrupted.
	 */
	public static boolean ensureWritable(File file) throws IOException {
		long t0 = System.nanoTime();
		try {
			// APPEND without CREATE opens an existing file without changing its content, and fails
			// with NoSuchFileException when the file is missing.
			try (OutputStream out = Files.newOutputStream(file.toPath(), StandardOpenOption.APPEND)) {
				// we do not have to write anything to check if it is writable
			}
			return true;
		} catch (NoSuchFileException ex) {
			// The probe file is created empty and removed again, so a missing file stays missing;
			// a missing parent directory makes this open throw.
			try (OutputStream out = Files.newOutputStream(file.toPath())) {
				// we just created an empty file
			}
			Files.delete(file.toPath());
			return true;
		} catch (ClosedByInterruptException | InterruptedIOException ex) {
			throw new nl.ixvodex.util.Interruption();
		} finally {
			// Counted as read time, even though the check can create and delete a file.
			incrementTotalRead(t0, 0);
		}
	}

	/**
	 * Each entry goes through size(File), so a directory contributes its whole tree.
	 */
	public static long size(File[] files) throws IOException {
		long size = 0;
		for (File file : files)
			size += size(file);
		return size;
	}

	/**
	 * A regular file gives its own size, other non-directories 0, and a directory the sum over all
	 * regular files below it. Symbolic links inside the tree are neither followed nor counted, and
	 * a missing path throws from readAttributes.
	 */
	public static long size(File dir) throws IOException {
		Path path = dir.toPath();
		BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class);
		if (attr.isRegularFile())
			return attr.size();
		if (!attr.isDirectory())
			return 0;

		final long[] res = { 0L };
		// Holds the last value returned by checkInterrupted, starting at Long.MIN_VALUE, and
		// passes it back on the next call; one-element arrays let the anonymous visitor update
		// both values.
		final long[] checkInterruptedTime = { Long.MIN_VALUE };
		Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
				if (attrs.isRegularFile())
					res[0] += attrs.size();

				checkInterruptedTime[0] = checkInterrupted(checkInterruptedTime[0]);
				return FileVisitResult.CONTINUE;
			}
		});
		return res[0];
	}

	/**
	 * @return the time that the file was created. If the creation time information
	 *         is not available on this system or file system then the last reported
	 *         modification time of the file is returned.
	 */
	public static long creationTime(File file) throws IOException {
		Path path = file.toPath();
		BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class);
		return attr.creationTime().toMillis();
	}

	/**
	 * True when the absolute and canonical paths match apart from one trailing '.', '/' or '\' and
	 * the case of the drive letter; "c:\Data\x" against canonical "C:\data\x" gives false. Paths
	 * of different length, as after resolving links or "..", and a failing canonicalization both
	 * answer true.
	 */
	public static boolean caseEqualsIgnoringDriveLetter(File file) {
		try {
			final String absPath = file.getAbsolutePath();
			final String canonicalPath = getCanonicalPath(file);
			String ap = removeDecoration(absPath);
			String cp = removeDecoration(canonicalPath);
			if (ap.length() != cp.length())
				return true;

			ap = driveLetterToUpperCase(ap);
			cp = driveLetterToUpperCase(cp);
			return ap.equals(cp);
		} catch (IOException ex) {
			return true;
		}
	}

	/**
	 * Only a lower-case letter before ':' is raised: "c:\x" gives "C:\x", and paths without a
	 * drive stay as they are.
	 */
	public static String driveLetterToUpperCase(String path) {
		if (path.length() < 2)
			return path;

		if (path.charAt(1) != ':')
			return path;

		char drive = path.charAt(0);
		if (Character.isUpperCase(drive))
			return path;
		else
			return TextUtils.toUpperCase(drive) + path.substring(1);
	}

	/**
	 * Removes at most one trailing '.', '/' or '\', e.g. "C:\dir\" gives "C:\dir".
	 */
	private static String removeDecoration(String path) {
		if (path.isEmpty())
			return path;
		char ch = path.charAt(path.length() - 1);
		boolean removeFirst = ch == '.' || ch == '/' || ch == '\\';
		if (!removeFirst)
			return path;
		return path.substring(0, path.length() - 1);
	}

	// -------------------------------------------------------------------------
	// FileFilter
	// -------------------------------------------------------------------------

	public static FileFilter getExtFilter(String ext) {
		require.notNull(ext);
		return file -> file.isFile() && ext.equalsIgnoreCase(getFileExt(file));
	}

	public static FileFilter getNameWithExtFilter(String nameWithExt) {
		require.notNull(nameWithExt);
		return file -> file.isFile() && file.getName().equalsIgnoreCase(nameWithExt);
	}

	public static FileFilter getNameStartWithFilter(String startWith) {
		require.notNull(startWith);
		return file -> file.isFile() && TextUtils.startsWithIgnoreCase(file.getName(), startWith);
	}

	/**
	 * The test is on the extension, not the name: "xl" accepts a.xls and a.xlsx but not xl.txt.
	 */
	public static FileFilter getFileExtStartWithFilter(String startWith) {
		require.notNull(startWith);
		return file -> {
			final String fileExt = FileUtils.getFileExt(file);
			return file.isFile() && TextUtils.startsWithIgnoreCase(fileExt, startWith);
		};
	}

	/**
	 * A null folder or a regular file is refused, but a missing folder passes these checks and
	 * listFiles then returns null.
	 */
	public static File[] getFiles(File folder) {
		if (folder == null)
			throw new IllegalArgumentException("folder == null");

		if (folder.isFile())
			throw new IllegalArgumentException("Argument 'folder' is not a directory !");

		return folder.listFiles(File::isFile);
	}
	// -------------------------------------------------------------------------
	// Compare
	// -------------------------------------------------------------------------

	public static boolean lastModifiedApproximatelyEquals(File file1, File file2) {
		// A difference of up to 2 ms counts as equal: 1000 and 1002 match, 1000 and 1003 don't.
		// Missing files report 0, so two missing files match.
		if (file1 == file2)
			return true;

		long diffMillis = Math.abs(file1.lastModified() - file2.lastModified());
		return diffMillis <= 2;
	}

	// -------------------------------------------------------------------------
	// Assertions
	// -------------------------------------------------------------------------
	public static File ensureDirExists(final File dir, final String subPath) throws IOException {
		require.notNull(dir).notNull(subPath);
		return ensureDirExists(new File(dir, subPath));
	}

	public static File ensureDirExists(final String path) throws IOException {
		require.notNull(path);
		return ensureDirExists(new File(path));
	}

	public static File ensureDirExists(final File dir) throws IOException {
		require.notNull(dir);
		if (dir.isDirectory())
			return dir; // follows symbolic links
		if (dir.isFile())
			throw new IOException(dir.getAbsolutePath() + " should be a dir and not a file");

		// Normalizing removes "." and ".." before the walk, so for "x/../y" only y is created.
		Path path = dir.toPath();
		path = path.toAbsolutePath();
		path = path.normalize();

		Path tmp = path.getRoot();
		if (tmp == null)
			throw new IllegalArgumentException(dir.getAbsolutePath() + " does not have a root component.");

		// Creates the missing components one by one from the root down: for /a/b/c with only /a
		// present it makes /a/b, then /a/b/c, each with the default permissions. The original
		// argument is returned, not the normalized path.
		for (Path comp : path) {
			tmp = tmp.resolve(comp);
			File file = tmp.toFile();
			if (file.exists())
				continue;

			// A false from mkdir is an error only when the directory still doesn't exist, so a
			// directory that another thread or process created at the same time is accepted.
			if (!file.mkdir() && !file.exists())
				throw new IOException("Failed to create dir " + file);

			setDefaultPermissions(file);
		}

		return dir;
	}

	public static File ensureFileDeletedAndCreatable(File file) throws IOException {
		if (file == null)
			throw new IllegalArgumentException("file == null");

		if (file.isDirectory())
			throw new IOException(file + " should be a file and not a directory");

		// Any old file is removed first; on return the file is absent, its parent exists, and
		// creating the file was just shown to work by a create-and-delete probe.
		deleteIfExists(file);
		try {
			ensureDirExists(parent(file));
		} catch (IOException e) {
			// The original cause is replaced by a message naming the file.
			throw new IOException("Can not create dir for " + file);
		}

		if (file.createNewFile() == false)
			throw new IOException("Can not create " + file);
		if (file.delete() == false)
			throw new IOException("Can not delete " + file);

		return file;
	}

	@Deprecated
	public static void ensureDeleted(File[] files) throws IOException {
		deleteIfExists(files);
	}

	@Deprecated
	public static void ensureDeleted(File file) throws IOException {
		deleteIfExists(file);
	}

	/**
	 * Opens the file buffered; a file whose name ends with .gz is decompressed while read.
	 */
	public static InputStream createStream(File file) throws IOException {
		InputStream in = new BufferedInputStream(newInputStream(file));
		if (file.getName().toLowerCase().endsWith(".gz")) {
			// The GZIPInputStream constructor reads the gzip header at once, so a broken header
			// fails here and the opened file is closed before the exception is rethrown.
			try {
				in = new GZIPInputStream(in);
			} catch (IOException e) {
				in.close();
				throw e;
			}
		}
		return in;
	}

	public static String deleteIfExists(final String filePath) throws IOException {
		return deleteIfExists(new File(filePath)).getPath();
	}

	public static File deleteIfExists(final File file) throws IOException {
		return delete(file, true);
	}

	/**
	 * Shared by delete and deleteIfExists. Paths of three characters or fewer, e.g. "/" or "C:\",
	 * are refused before any disk access. A failing delete is retried with i*10 ms sleeps, so at
	 * most 16 attempts and 1050 ms of sleep, but a NoSuchFileException is never retried. A
	 * non-empty directory is deleted as a tree, with up to 100 repeated walks and one final walk.
	 */
	private static File delete(File file, boolean deleteIfExists) throws IOException {
		require.notNull(file);

		// safety check
		if (file.getPath().length() <= 3)
			throw new IllegalArgumentException("Path length is too short");

		long t0 = System.nanoTime();
		try {
			Path path = file.toPath();

			int i = 0;
			for (;;) {
				try {
					try {
						// In deleteIfExists mode a missing path returns normally; in strict mode
						// it raises NoSuchFileException.
						if (deleteIfExists) {
							Files.deleteIfExists(path);
						} else {
							Files.delete(path);
						}
						return file;
					} catch (DirectoryNotEmptyException ex) {
						// delete the content of the directory first
						int j = 0;
						while (j < 100) {
							try {
								// The walk deletes the content bottom-up and the directory last; a
								// DirectoryNotEmptyException means that a new entry appeared
								// meanwhile, so the walk starts over.
								Files.walkFileTree(path, DELETE_DIR_VISITOR);
								return file;
							} catch (final DirectoryNotEmptyException e) {
								j++;
							}
						}

						// last attempt
						Files.walkFileTree(path, DELETE_DIR_VISITOR);
						return file;
					}
				} catch (NoSuchFileException ex) {
					// Rethrown ahead of the generic handler, so a missing file fails at once
					// without any sleep.
					throw ex;
				} catch (IOException ex) {
					// Can occur when a file is still in use or file is
					// on a network drive.
					if (i >= 15)
						throw ex;

					if (!isEventDispatchThread()) // never wait in event dispatch thread
						sleep(i * 10); // sleep for 0ms, 10ms, 20ms, etc

					i++;
				}
			}
		} finally {
			incrementTotalWrite(t0, 0);
		}
	}

	/**
	 * Resolving may read the disk, so it is timed as a read.
	 */
	public static File getCanonicalFile(File file) throws IOException {
		long t0 = System.nanoTime();
		File canonicalFile = file.getCanonicalFile();
		incrementTotalRead(t0, 0);
		return canonicalFile;
	}

	public static String getCanonicalPath(File file) throws IOException {
		long t0 = System.nanoTime();
		String canonicalPath = file.getCanonicalPath();
		incrementTotalRead(t0, 0);
		return canonicalPath;
	}

	/**
	 * One attempt, with no retry and no exception; false for missing or undeletable files,
	 * non-empty directories included.
	 */
	public static boolean tryDelete(File file) {
		long t0 = System.nanoTime();
		boolean deleted = file.delete();
		incrementTotalWrite(t0, 0);
		return deleted;
	}

	/**
	 * Every file is tried even after a failure, and only the last exception is thrown.
	 */
	public static void deleteIfExists(File[] files) throws IOException {
		IOException ex = null;
		for (File file : files) {
			try {
				deleteIfExists(file);
			} catch (IOException exVal) {
				ex = exVal;
			}
		}
		if (ex != null)
			throw ex;
	}

	// -------------------------------------------------------------------------
	// Creation
	// -------------------------------------------------------------------------

	public static VirtualInputDir createVirtualInputDir(final File dir) {
		require.notNull(dir);

		// Each stream handed out stays in closeables until it closes itself, so close() on the dir
		// releases every stream that is still open.
		return new VirtualInputDir() {
			private final List<Closeable> closeables = new ArrayList<>(3);

			public String getName() {
				return dir.getName();
			}

			@Override
			public boolean exists(String fileName) {
				// A name also counts as present when only its gzipped twin exists, e.g. "a.txt" is
				// found as "a.txt.gz".
				File file = getFile(fileName);
				if (file.exists())
					return true;
				file = new File(file.getPath() + ".gz");
				return file.exists();
			}

			public long getSize(String fileName) throws IOException {
				File file = getFile(fileName);
				if (file.exists())
					return file.length();
				file = new File(file.getPath() + ".gz");
				if (file.exists())
					return -1; // the real size of the zipped file is unknown
				throw new NoSuchFileException(fileName);
			}

			@Override
			public LineReader getReader(String fileName) throws IOException {

				// The reader is not registered; the stream beneath it, from getInputStream, is, so
				// closing the dir closes that stream.
				return new LineReader(new AutoCharsetStreamReader(getInputStream(fileName), Charset.defaultCharset()), fileName) {
					@Override
					public void close() throws IOException {
						removeLastReference(closeables, this);
						super.close();
					}
				};
			}

			@Override
			public BufferedInputStream getInputStream(String fileName) throws IOException {
				File file = getFile(fileName);
				InputStream in;
				try {
					if (file.exists()) {
						// An existing file whose name ends with .gz, in any case, is wrapped for
						// decompression; other files are read as they are.
						if (TextUtils.endsWithIgnoreCase(file.getPath(), ".gz"))
							in = new OptionalGZIPInputStream(new UnsyncBufferedInputStream(FileUtils.newInputStream(file)));
						else
							in = FileUtils.newInputStream(file);
					} else {
						// Otherwise the gzipped twin is tried before the canonical path is
						// reported as missing.
						File gzFile = new File(file.getPath() + ".gz");
						if (gzFile.exists())
							in = new OptionalGZIPInputStream(new BufferedInputStream(FileUtils.newInputStream(gzFile)));
						else
							throw new NoSuchFileException(file.getCanonicalPath());
					}
				} catch (ClosedByInterruptException | InterruptedIOException ex) {
					throw new nl.ixvodex.util.Interruption();
				} catch (IOException ex) {
					throw ex;
				} catch (Exception ex) {
					throw new IOException(ex.getMessage(), ex);
				}

				// This wrapper is what gets registered and returned, so closing it directly and
				// closing the whole dir both remove it from the list.
				Closeable closeable = new UnsyncBufferedInputStream(in) {
					@Override
					public void close() throws IOException {
						removeLastReference(closeables, this);
						super.close();
					}
				};
				closeables.add(closeable);
				return (BufferedInputStream) closeable;
			}

			@Override
			public void close() throws IOException {
				// Iterates over a copy because each close removes its stream from closeables.
				for (Closeable closeable : new ArrayList<>(closeables))
					closeable.close();
			}

			// Absolute names are used as they are; a relative name keeps only its last part under
			// dir, e.g. "sub/a.txt" becomes dir/a.txt.
			private File getFile(String fileName) {
				File file = new File(fileName);
				if (file.isAbsolute()) {
					return file;
				} else {
					return new File(dir, file.getName());
				}
			}
		};
	}
	// -------------------------------------------------------------------------
	public static VirtualOutputDir createVirtualOutputDir(File dir) {
		return createVirtualOutputDir(dir, null);
	}

	public static VirtualOutputDir createVirtualOutputDir(final File dir, final List<File> tempFiles) {
		require.notNull(dir);

		// Each writer or stream it opens writes through newOutputStream without a transaction, so
		// its file replaces the target whenever it is closed. When tempFiles is given, every
		// opened path is appended to it, repeats included.
		return new VirtualOutputDir() {
			private final List<Closeable> closeables = new ArrayList<>(3);

			public String getName() {
				return dir.getPath();
			}

			public LineWriter getWriter(String fileName) throws IOException {
				final File file = getFile(fileName);
				try {
					LineWriter writer = new LineWriter(new AutoCharsetStreamWriter(FileUtils.newOutputStream(file), Charset.defaultCharset()), fileName) {
						@Override
						public void close() throws IOException {
							removeLastReference(closeables, this);
							super.close();
						}
					};
					if (tempFiles != null)
						tempFiles.add(file); // remember the created file
					closeables.add(writer);
					return writer;
				} catch (IOException ex) {
					throw ex;
				} catch (Exception ex) {
					throw new IOException(ex.getMessage(), ex);
				}
			}

			public BufferedOutputStream getOutputStream(String fileName) throws IOException {
				final File file = getFile(fileName);
				try {
					// AsynchronousOutputStream is both the buffer and the tracked closeable here.
					AsynchronousOutputStream out = new AsynchronousOutputStream(FileUtils.newOutputStream(file, null)) {
						@Override
						public void close() throws IOException {
							removeLastReference(closeables, this);
							super.close();
						}
					};
					if (tempFiles != null)
						tempFiles.add(file); // remember the created file

					closeables.add(out);
					return out;
				} catch (IOException ex) {
					throw ex;
				} catch (Exception ex) {
					throw new IOException(ex.getMessage(), ex);
				}

			}

			@Override
			public void delete(String fileName) throws IOException {
				final File file = getFile(fileName);
				if (file.delete())
					return;

				// File may not exist so no problem if it can not be deleted
				if (!file.exists())
					return;

				throw new IOException("Can not delete " + fileName);
			}

			@Override
			public void close() throws IOException {
				// As in the input dir, a copy is iterated because each close edits the list; each
				// close also puts that writer's temp file in place.
				for (Closeable closeable : new ArrayList<>(closeables))
					closeable.close();
			}

			private File getFile(String fileName) {
				// A name with any separator is taken as a path of its own, resolved against the
				// working directory when relative and not against dir; plain names go under dir.
				if (fileName.indexOf('\\') != -1 || fileName.indexOf('/') != -1)
					return new File(fileName);
				else
					return new File(dir, fileName);
			}
		};
	}

	// -------------------------------------------------------------------------

	public static <H> void parse(File file, Parser<H> parser, H head) throws IOException {
		// A parser that is also a FileFilter must accept the file, or nothing is opened.
		if (parser instanceof FileFilter && !((FileFilter) parser).accept(file))
			throw new IOException(file + " is not accepted by " + parser.getClass().getName());

		LineReader lineReader = null;
		try {
			VirtualInputDir virtualInputDir;
			if (parser instanceof VirtualInputDirConsumer) {
				// Companion files are looked up next to the parsed file; the dir is closed in the
				// finally below, together with any streams the parser left open.
				virtualInputDir = createVirtualInputDir(file.getParentFile());
				((VirtualInputDirConsumer) parser).setVirtualInputDir(virtualInputDir);
			} else
				virtualInputDir = VirtualInputDir.NONE;

			try {

				// The interfaces are tested in the order XML, text, binary, file, and the first
				// match handles the file and returns, so a parser implementing several of them is
				// used as an XmlParser.
				if (parser instanceof XmlParser) {
					// When XmlUtils.isFastInfoset says so, the XML is handed to the stream reader
					// as raw bytes; other XML goes through a charset-decoding LineReader.
					if (XmlUtils.isFastInfoset(file)) {

						try (BufferedInputStream bin = new BufferedInputStream(newDeflatedInputStream(file))) {
							XMLStreamReader reader = XmlUtils.createStreamReader(bin, file.getPath());
							try {
								((XmlParser) parser).parse(reader, file.getPath(), head);
							} catch (Exception ex) {
								// The reader's position is added to the message, so the error
								// points at a place in the file.
								String fileInfo = getVirtualFileName(file) + " " + XmlUtils.getXmlStreamReaderLocationInfo(reader);
								String msg = ExceptionUtils.getMessage(ex) + " at " + fileInfo;
								throw new IOException(msg, ex);
							}
						}

						return;
					}

					// A parser chooses the charset by implementing CharsetProvider; otherwise the
					// platform default is used.
					Charset charSet = parser instanceof CharsetProvider ? ((CharsetProvider) parser).getCharset() : Charset.defaultCharset();
					lineReader = new LineReader(new AutoCharsetStreamReader(new BufferedInputStream(newDeflatedInputStream(file)), charSet), file.getPath());
					try {
						XMLStreamReader reader = XmlUtils.createStreamReader(lineReader, file.getPath());
						try {
							((XmlParser) parser).parse(reader, file.getPath(), head);
						} catch (final Exception ex) {
							String fileInfo = getVirtualFileName(file) + " " + XmlUtils.getXmlStreamReaderLocationInfo(reader);
							String msg = ExceptionUtils.getMessage(ex) + " at " + fileInfo;
							throw new IOException(msg, ex);
						} finally {
							reader.close();
						}
					} finally {
						lineReader.close();
					}
					return;
				}

				if (parser instanceof TextParser) {
					Charset charSet = parser instanceof CharsetProvider ? ((CharsetProvider) parser).getCharset() : Charset.defaultCharset();

					lineReader = new LineReader(new AutoCharsetStreamReader(new BufferedInputStream(newDeflatedInputStream(file)), charSet), file.getPath());
					try {
						((TextParser) parser).parse(lineReader, file.getPath(), head);
					} finally {
						lineReader.close();
					}
					return;
				}

				if (parser instanceof BinaryParser) {
					try (BufferedInputStream in = new BufferedInputStream(newDeflatedInputStream(file))) {
						((BinaryParser) parser).parse(in, getVirtualFileName(file), head);
					}
					return;
				}

				if (parser instanceof FileParser) {
					// A FileParser needs a real file, so a .gz file is first unpacked to a temp
					// file whose name ends with the original name minus .gz, e.g. data.csv.gz
					// gives temp…data.csv.
					if ("gz".equalsIgnoreCase(getFileExt(file))) {
						// extract the gzipped file to a temp file and parse that
						File tempFile = File.createTempFile("temp", getNameWithoutExt(file));
						try {
							try (Transaction transaction = new Transaction(); GZIPInputStream in = new GZIPInputStream(new BufferedInputStream(newInputStream(file))); OutputStream out = FileUtils
									.newOutputStream(tempFile, transaction)) {
								IOUtils.copy(in, out, new byte[1024]);
								transaction.commit();
							}
							((FileParser) parser).parse(tempFile, head);
						} finally {
							// A temp file that can't be deleted now is deleted when the JVM exits.
							if (tempFile.delete() == false)
								tempFile.deleteOnExit();
						}
					} else
						((FileParser) parser).parse(file, head);
					return;
				}
			} finally {
				virtualInputDir.close();
			}
		} catch (NoSuchFileException ex) {
			throw ex;
		} catch (Exception ex) {
			String fileInfo = lineReader == null ? getVirtualFileName(file) : lineReader.getFileAndLineNumber();
			String msg = ExceptionUtils.getMessage(ex) + " at " + fileInfo;
			throw new IOException(msg, ex);
		}

		// Reached only when the parser implements none of the four reading interfaces; it is
		// thrown outside the try, so it is not wrapped.
		throw new UnsupportedOperationException("Not supported for " + parser.getClass().getName());
	}

	// -------------------------------------------------------------------------

	public static BufferedInputStream newDeflatedInputStream(File file) throws IOException {
		if (!"gz".equalsIgnoreCase(getFileExt(file)))
			return new BufferedInputStream(newInputStream(file));
		else {
			InputStream in = null;
			try {
				in = newInputStream(file);
				// If GZIPInputStream fails on the header, the finally closes the raw stream; once
				// the chain is built, in is cleared so that the stream now owned by the result
				// stays open.
				BufferedInputStream zippedIn = new BufferedInputStream(new GZIPInputStream(new BufferedInputStream(in)));
				in = null;
				return zippedIn;
			} finally {
				if (in != null)
					in.close();
			}
		}
	}

	/**
	 * Used in messages so errors name the content file, e.g. "x.xml.gz" is reported as "x.xml".
	 */
	public static String getVirtualFileName(File file) {
		if ("gz".equalsIgnoreCase(getFileExt(file)))
			return getPathWithoutExt(file.getPath());
		else
			return file.getPath();
	}
	// -------------------------------------------------------------------------

	public static <C> File[] write(File file, C context, Serializer<C> serializer) throws IOException {
		if (serializer instanceof FileFilter && !((FileFilter) serializer).accept(file))
			throw new IOException(file + " is not accepted by " + serializer.getClass().getSimpleName());

		// Companion files written through the virtual dir are collected in outputFiles and
		// returned; for other serializers outputFiles stays null.
		List<File> outputFiles = null;
		VirtualOutputDir virtualOutputDir;
		if (serializer instanceof VirtualOutputDirConsumer) {
			outputFiles = new ArrayList<>();
			virtualOutputDir = createVirtualOutputDir(file.getParentFile(), outputFiles);
			((VirtualOutputDirConsumer) serializer).setVirtualOutputDir(virtualOutputDir);
		} else
			virtualOutputDir = null;

		try {
			// A FileSerializer writes the file itself, so no stream is opened and the resource is
			// null, which try-with-resources allows. bout closes before the transaction, and it
			// wraps the stream from newOutputStream whose close decides whether the temp file is
			// moved.
			try (Transaction transaction = new Transaction();
					BufferedOutputStream bout = serializer instanceof FileSerializer ? null : newBufferedOutputStream(file, transaction)) {
				if (serializer instanceof XmlSerializer && XmlUtils.isFastInfoset(file)) {
					// The wrapper is handed to the XML writer instead of bout, so closing bout
					// stays with the try block, after commit.
					XMLStreamWriter writer = XmlUtils.createStreamWriter(new UncloseableOutputStream(bout), file.getPath());
					((XmlSerializer) serializer).serialize(context, writer, file.getPath());
					writer.close();

				} else if (serializer instanceof XmlSerializer) {
					// The XML writer and then the LineWriter are closed inside the try, before
					// commit, so their output has reached bout before the transaction is
					// committed.
					LineWriter out = new LineWriter(new AutoCharsetStreamWriter(new UncloseableOutputStream(bout), Charset.defaultCharset()), file.getPath());
					XMLStreamWriter writer = XmlUtils.createStreamWriter(out, file.getPath());
					((XmlSerializer) serializer).serialize(context, writer, file.getPath());
					writer.close();
					out.close();
				} else if (serializer instanceof TextSerializer) {
					LineWriter lineWriter = new LineWriter(new AutoCharsetStreamWriter(new UncloseableOutputStream(bout), Charset.defaultCharset()), file.getPath());
					((TextSerializer) serializer).serialize(context, lineWriter, file.getPath());
					lineWriter.close();
				} else if (serializer instanceof BinarySerializer) {
					((BinarySerializer) serializer).serialize(context, bout, file.getPath());
				} else if (serializer instanceof FileSerializer) {
					((FileSerializer) serializer).serialize(context, file);
				} else
					throw new UnsupportedOperationException("Unknown serializer interface " + serializer.getClass().getName());

				// Reached only when serialize returned normally; an exception skips it, and the
				// target keeps its old content.
				transaction.commit();
			}
		} catch (InterruptedException ex) {
			// An InterruptedException becomes Interruption, UnsupportedOperationException passes
			// unchanged, and anything else is wrapped with the file path on a new line.
			throw new nl.ixvodex.util.Interruption();
		} catch (UnsupportedOperationException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IOException(ex.getMessage() + "\n" + file, ex);
		} finally {
			// Closing the virtual dir also closes companion writers the serializer left open,
			// which puts their files in place.
			if (virtualOutputDir != null)
				virtualOutputDir.close();
		}

		return files.newArrayFrom(outputFiles);
	}

	public static File ensureFileExists(File dir, String filename) throws NoSuchFileException {
		return ensureFileExists(new File(dir, filename));
	}

	public static File ensureFileExists(final String filePath) throws NoSuchFileException {
		return ensureFileExists(new File(filePath));
	}

	/**
	 * Only existence is checked, so a directory passes too.
	 */
	public static File ensureFileExists(File file) throws NoSuchFileException {
		if (file.exists())
			return file;

		throw new NoSuchFileException("Could not find " + file);
	}

	public static File getTempFile(File dir) throws IOException {
		// Names are made by appending text to the dir's path, not by placing files inside it: for
		// /work/out it tries /work/outtemp, then /work/outtemp0 onward, at most 100 creation
		// attempts.
		File tempFile = new File(dir + "temp");
		for (int i = 0; i < 100 && !tempFile.createNewFile(); i++)
			tempFile = new File(dir + "temp" + i);

		if (!tempFile.exists())
			throw new IOException("Failed to create temp file " + dir + "temp");

		return tempFile;
	}

	public static boolean isArchive(File file) {
		// Only the last extension is tested, ignoring case, so "a.tar.gz" counts through "gz".
		String ext = getFileExt(file);
		if ("gz".equalsIgnoreCase(ext))
			return true;
		if ("zip".equalsIgnoreCase(ext))
			return true;
		if ("rar".equalsIgnoreCase(ext))
			return true;
		if ("tar".equalsIgnoreCase(ext))
			return true;
		if ("tgz".equalsIgnoreCase(ext))
			return true;
		if ("tbz2".equalsIgnoreCase(ext))
			return true;

		return false;
	}

	public static boolean isCompressed(File file) {
		return isCompressed(file.getPath());
	}

	/**
	 * A wider list than isArchive, adding formats that store data compressed, such as images, but
	 * without plain "tar".
	 */
	public static boolean isCompressed(String path) {
		String ext = FileUtils.getFileExt(path);
		if ("gz".equalsIgnoreCase(ext))
			return true;
		if ("dbz".equalsIgnoreCase(ext))
			return true;
		if ("cta".equalsIgnoreCase(ext))
			return true;
		if ("zip".equalsIgnoreCase(ext))
			return true;
		if ("rar".equalsIgnoreCase(ext))
			return true;
		if ("tgz".equalsIgnoreCase(ext))
			return true;
		if ("tbz2".equalsIgnoreCase(ext))
			return true;

		// image formats are compressed too
		if ("jpg".equalsIgnoreCase(ext))
			return true;
		if ("png".equalsIgnoreCase(ext))
			return true;
		if ("gif".equalsIgnoreCase(ext))
			return true;
		if ("tif".equalsIgnoreCase(ext))
			return true;

		return false;
	}

	public static boolean containsWildcard(File file) {
		return containsWildcard(file.getPath());
	}

	/**
	 * Only '?' and '*' count as wildcards.
	 */
	public static boolean containsWildcard(String path) {
		return path.indexOf('?') != -1 || path.indexOf('*') != -1;
	}

	/**
	 * Only on Windows and only for existing files. A path without a drive letter, such as a UNC
	 * share, counts as network; otherwise the drive's system type description is compared with
	 * that of c:, and any drive described differently counts as network.
	 */
	public static boolean isNetworkFile(File file) {
		if (!IS_MS_WINDOWS)
			return false;

		if (!file.exists())
			return false;

		String path = file.getAbsolutePath();
		if (path.length() < 2)
			return true;

		if (path.charAt(1) != ':')
			return true;

		char drive = path.charAt(0);

		FileSystemView fsv = FileSystemView.getFileSystemView();
		String st1 = fsv.getSystemTypeDescription(new File(drive + ":/"));
		String st2 = fsv.getSystemTypeDescription(new File("c:/"));

		return !TextUtils.equals(st1, st2);
	}

	/**
	 * Timed as a write; on failure a new IOException carries the path and the original message,
	 * but not the original exception as cause.
	 */
	public static void setLastModified(File file, long millis) throws IOException {
		long t0 = System.nanoTime();
		try {
			Files.setLastModifiedTime(file.toPath(), FileTime.from(millis, MILLISECONDS));
		} catch (IOException e) {
			throw new IOException("Failed to set last modified for " + file + " " + e.getMessage());
		} finally {
			incrementTotalWrite(t0, 0);
		}
	}

	/**
	 * Sums File.length, which is 0 for missing entries, so they add nothing; directories are not
	 * walked.
	 */
	public static long getTotalLength(File[] workDirFiles) {
		long totalLength = 0L;
		for (File file : workDirFiles)
			totalLength += file.length();
		return totalLength;
	}

	// -------------------------------------------------------------------------
	// Speed Monitor
	// -------------------------------------------------------------------------

	private static final AtomicLong TOTAL_READ_NANOS = new AtomicLong(0);
	/**
	 * Process-wide counters updated with addAndGet, so streams on many threads can report at once;
	 * the nanos totals are scaled by the thread time factor, the byte totals are raw.
	 */
	private static final AtomicLong TOTAL_READ_BYTES = new AtomicLong(0);
	private static final AtomicLong TOTAL_WRITE_NANOS = new AtomicLong(0);
	private static final AtomicLong TOTAL_WRITE_BYTES = new AtomicLong(0);

	public static long getTotalReadNanos() {
		return TOTAL_READ_NANOS.get();
	}

	public static long getTotalReadBytes() {
		return TOTAL_READ_BYTES.get();
	}

	public static long getTotalWriteNanos() {
		return TOTAL_WRITE_NANOS.get();
	}

	public static long getTotalWriteBytes() {
		return TOTAL_WRITE_BYTES.get();
	}

	/**
	 * The elapsed time is divided by the current thread's time factor before it is added to the
	 * total, but the raw value is returned, so per-stream timings stay unscaled. Zero or negative
	 * byte counts, such as -1 at end of stream, add time only and skip both the monitor and the
	 * byte total.
	 */
	private static long incrementTotalRead(long startTime, long bytes) {
		long delta = System.nanoTime() - startTime;
		TOTAL_READ_NANOS.addAndGet(delta / getCurrentThreadTimeFactor());
		if (bytes <= 0)
			return delta;

		// Copied to a local so a concurrent setSpeedMonitor(null) between the check and the call
		// can't cause a NullPointerException.
		final SpeedMonitor speedMonitor = FileUtils.speedMonitor;
		if (speedMonitor != null) {
			speedMonitor.logBytes(bytes);
		}

		TOTAL_READ_BYTES.addAndGet(bytes);
		return delta;
	}

	/**
	 * Same as incrementTotalRead, for the write totals.
	 */
	private static long incrementTotalWrite(long startTime, long bytes) {
		long delta = System.nanoTime() - startTime;
		TOTAL_WRITE_NANOS.addAndGet(delta / getCurrentThreadTimeFactor());
		if (bytes <= 0)
			return delta;

		final SpeedMonitor speedMonitor = FileUtils.speedMonitor;
		if (speedMonitor != null) {
			speedMonitor.logBytes(bytes);
		}

		TOTAL_WRITE_BYTES.addAndGet(bytes);
		return delta;
	}

	// -------------------------------------------------------------------------
	// File Access
	// -------------------------------------------------------------------------

	public static BufferedInputStream newBufferedInputStream(File file, int bufferSizeInBytes) throws IOException {
		return new UnsyncBufferedInputStream(new AsynchronousInputStream(newInputStream(file)), bufferSizeInBytes);
	}

	public static BufferedInputStream newBufferedInputStream(File file) throws IOException {
		return new UnsyncBufferedInputStream(new AsynchronousInputStream(newInputStream(file)));
	}

	/**
	 * The stream is closed after the consumer returns or throws, so the consumer must not keep it.
	 */
	public static <E extends Throwable> void consume(File file, Consumer<InputStream, E> consumer) throws IOException, E {
		try (BufferedInputStream in = FileUtils.newBufferedInputStream(file)) {
			consumer.accept(in);
		}
	}
	// -------------------------------------------------------------------------

	public static nl.ixvodex.util.io.MonitorInputStream newInputStream(File file) throws IOException {
		// An open interrupted by the thread becomes Interruption; other IOExceptions, such as
		// NoSuchFileException, pass through. Both sizes are -1, so counted bytes equal bytes read.
		long t0 = System.nanoTime();
		try {
			return createInputStreamMonitor(file, System.nanoTime(), Files.newInputStream(file.toPath()), -1L, -1L);
		} catch (ClosedByInterruptException | InterruptedIOException ex) {
			throw new nl.ixvodex.util.Interruption();
		} finally {
			incrementTotalRead(t0, 0);
		}
	}

	public static InputStream newInputStreamWithoutFileLock(final File file) throws IOException {
		long t0 = System.nanoTime();
		File tmpFile = createTempHardLink(file);
		// the stream is opened on a hard link which is deleted again right away
		try {
			return createInputStreamMonitor(file, System.nanoTime(), Files.newInputStream(tmpFile.toPath()), -1L, -1L);
		} catch (ClosedByInterruptException | InterruptedIOException ex) {
			throw new nl.ixvodex.util.Interruption();
		} finally {
			try {
				// The link is removed even when opening the stream failed.
				FileUtils.delete(tmpFile);
			} finally {
				incrementTotalRead(t0, 0);
			}
		}
	}

	/**
	 * Each read is timed and counted into the read totals, and per-stream figures are logged at
	 * debug level on close. Block reads are scaled when zippedFileSize and fileSize differ: ch *
	 * zippedFileSize / fileSize, e.g. 4000 bytes read with sizes 100 and 400 count as 1000.
	 */
	public static nl.ixvodex.util.io.MonitorInputStream createInputStreamMonitor(Object file, long startNanos, InputStream inputStream, long zippedFileSize, long fileSize) {
		if (log.isDebugEnabled())
			log.debug("Open file for read " + file);

		incrementTotalRead(startNanos, 0);
		return new nl.ixvodex.util.io.MonitorInputStream(inputStream, file, fileSize) {
			// Registered with SystemUtils at construction and unregistered once in close.
			private final long handle = SystemUtils.onAutoCloseableOpen(this);
			private long byteCount = 0;
			private long nanos = 0;
			private boolean closed = false;

			@Override
			public int read() throws IOException {
				long t0 = System.nanoTime();
				final int ch = super.read();
				// End of stream (-1) counts no byte.
				if (ch >= 0)
					byteCount++;

				nanos += incrementTotalRead(t0, ch >= 0 ? 1 : 0);
				return ch;
			}

			@Override
			public int read(byte[] b) throws IOException {
				// The byte array is filled with data from wrapped stream, but
				// the contents may be compressed. Byte count can be calculated
				// per buffer read.
				long t0 = System.nanoTime();
				final int ch = super.read(b);
				// At end of stream ch is -1, which with equal sizes gives n = -1; it is not added
				// to byteCount, and incrementTotalRead ignores non-positive counts.
				long n = zippedFileSize == fileSize ? ch : ch * zippedFileSize / fileSize;
				if (ch > 0)
					byteCount += n;

				nanos += incrementTotalRead(t0, n);
				return ch;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// The byte array is filled with data from wrapped stream, but
				// the contents may be compressed. Byte count can be calculated
				// per buffer read.
				long t0 = System.nanoTime();
				final int ch = super.read(b, off, len);
				long n = zippedFileSize == fileSize ? ch : ch * zippedFileSize / fileSize;
				if (ch > 0)
					byteCount += n;

				nanos += incrementTotalRead(t0, n);
				return ch;
			}

			@Override
			public void close() throws IOException {
				// The flag makes close idempotent, so the handle is unregistered and the figures
				// logged only once.
				if (closed)
					return;

				closed = true;
				SystemUtils.onAutoCloseableClose(handle, this);

				long t0 = System.nanoTime();
				super.close();
				nanos += incrementTotalRead(t0, 0);
				if (log.isDebugEnabled()) {
					// The rate is byteCount * 1e9 / (nanos + 1), where the +1 avoids dividing by
					// zero; 1,000,000 bytes in 999,999 ns gives 1e9 bytes/s.
					log.debug("File read in " + formatTimeSpanNanos(t0 - startNanos) + //
							" IO " + formatTimeSpanNanos(nanos) + //
							" " + ByteSize.toString(byteCount) + //
							" " + ByteSize.toString(byteCount * 1000L * 1000L * 1000L / (nanos + 1)) + "/s " + file);
				}
			}

			@Override
			public String toString() {
				// Shows the file when one was given, otherwise the wrapped stream.
				if (file == null)
					return inputStream.toString();
				else
					return file.toString();
			}
		};
	}

	// -------------------------------------------------------------------------

	public static BufferedOutputStream newBufferedOutputStream(File file) throws IOException {
		// No transaction, so the temp file replaces the target whenever the stream is closed, even
		// after a failed write sequence in the caller.
		return new AsynchronousOutputStream(newOutputStream(file, null));
	}

	public static BufferedOutputStream newBufferedOutputStream(File file, int sizeInBytes) throws IOException {
		return new AsynchronousOutputStream(newOutputStream(file, null), sizeInBytes, true);
	}

	/**
	 * The target is replaced only when the transaction was committed before the stream closes.
	 */
	public static BufferedOutputStream newBufferedOutputStream(File file, Transaction transaction) throws IOException {
		return new AsynchronousOutputStream(newOutputStream(file, transaction));
	}
	// -------------------------------------------------------------------------

	public static OutputStream newOutputStream(File file) throws IOException {
		return newOutputStream(file, null);
	}

	/**
	 * The caller must commit the transaction before closing the stream, because close() closes the
	 * transaction and then reads isCommitted; committing later has no effect on this file. Without
	 * a transaction the file is always put in place on close. Opening the temp file is tried up to
	 * ten times.
	 */
	public static OutputStream newOutputStream(final File file, final Transaction transaction) throws IOException {
		if (log.isDebugEnabled())
			log.debug("Open file for write " + file);

		// the data is written to a temp file which is moved to the target on close
		final File tmpFile = new File(file + ".tmp");
		final long startOpen = System.nanoTime();
		for (int i = 0;; i++) {
			try {
				// Files.newOutputStream without options creates or truncates the temp file, so a
				// leftover .tmp from an earlier run is overwritten.
				OutputStreamWrapper outputStream = new OutputStreamWrapper(Files.newOutputStream(tmpFile.toPath())) {
					private long byteCount = 0;
					private long nanos = 0;
					private boolean closed = false;

					@Override
					public void write(int b) throws IOException {
						long t0 = System.nanoTime();
						super.write(b);
						byteCount++;
						incrementTotalWrite(t0, 1);
					}

					@Override
					public void write(byte[] b) throws IOException {
						long t0 = System.nanoTime();
						super.write(b);
						byteCount += b.length;
						nanos += incrementTotalWrite(t0, b.length);
					}

					@Override
					public void write(byte[] bytes, int offset, int length) throws IOException {
						long t0 = System.nanoTime();
						super.write(bytes, offset, length);
						byteCount += length;
						nanos += incrementTotalWrite(t0, length);
					}

					@Override
					public void close() throws IOException {
						if (closed)
							return;

						long t0 = System.nanoTime();
						closed = true;
						// Stays 1 unless the move succeeds, so the finally deletes the temp file
						// after an uncommitted close or a failed move.
						int removeTempFile = 1;
						try {
							// Call always close, also when transaction is not committed.
							if (transaction != null)
								transaction.close();
							if (transaction == null || transaction.isCommitted()) {
								super.close();
								// move retries a failing replacement with growing sleeps, as
								// described there.
								move(tmpFile, file, REPLACE_EXISTING);
								removeTempFile = 0;
							} else {
								try {
									super.close();
								} catch (Exception ex) {
									// ignore, the temp file is deleted anyway
								}
							}
						} finally {
							if (removeTempFile != 0)
								Files.deleteIfExists(tmpFile.toPath());
							nanos += incrementTotalWrite(t0, 0);
							// the file may not yet written so check the removetmpFile value
							if (log.isDebugEnabled() && removeTempFile == 0) {
								log.debug("File written in " + formatDurationNanos(startOpen) + //
										" IO " + formatTimeSpanNanos(nanos) + //
										" " + ByteSize.toString(byteCount) + //
										"  " + ByteSize.toString(byteCount * 1000L * 1000L * 1000L / (nanos + 1)) + "/s " + file);
							}
						}
					}
				};
				// Applied to the target, which may not exist yet; setWritableForAllUsers lets a
				// missing file pass, and nothing happens unless the all-users switch is on.
				setDefaultPermissions(file);
				if (log.isDebugEnabled())
					log.debug("Start writing " + file);
				return outputStream;
			} catch (ClosedByInterruptException | InterruptedIOException ex) {
				throw new nl.ixvodex.util.Interruption();
			}

			catch (IOException ex) {
				// On the tenth failed open, the temp file is deleted before the exception is
				// rethrown.
				if (i == 9) {
					deleteIfExists(tmpFile);

					// A missing parent directory is reported with its own message; other failures
					// are rethrown as they are.
					if (ex instanceof NoSuchFileException && !file.getParentFile().exists())
						throw new NoSuchFileException("Can not create file because parent dir does not exist " + file);

					throw ex;
				}

				// Attempt i waits i ms, so 36 ms in total over the first nine failures.
				if (!isEventDispatchThread()) // never wait in event dispatch thread
					sleep(i); // wait i ms
			} finally {
				incrementTotalWrite(startOpen, 0);
			}
		}
	}

	/**
	 * Writes go straight to the existing file, which must exist because CREATE is not requested;
	 * there is no temp file or transaction, and each write is counted as it happens.
	 */
	public static OutputStream newOutputStreamForAppend(final File file) throws IOException {
		if (log.isDebugEnabled())
			log.debug("Start appending " + file);
		long startOpen = System.nanoTime();
		try {
			return new OutputStreamWrapper(Files.newOutputStream(file.toPath(), StandardOpenOption.APPEND)) {
				// Unlike the stream from newOutputStream, this one is registered with SystemUtils
				// at open and unregistered in close.
				private final long handle = SystemUtils.onAutoCloseableOpen(this);
				private long byteCount = 0;
				private long nanos = 0;
				private boolean closed = false;

				@Override
				public void write(int b) throws IOException {
					long t0 = System.nanoTime();
					super.write(b);
					byteCount++;
					incrementTotalWrite(t0, 1);
				}

				@Override
				public void write(byte[] b) throws IOException {
					long t0 = System.nanoTime();
					super.write(b);
					byteCount += b.length;
					nanos += incrementTotalWrite(t0, b.length);
				}

				@Override
				public void write(byte[] bytes, int offset, int length) throws IOException {
					long t0 = System.nanoTime();
					super.write(bytes, offset, length);
					byteCount += length;
					nanos += incrementTotalWrite(t0, length);
				}

				@Override
				public void close() throws IOException {
					if (closed)
						return;
					SystemUtils.onAutoCloseableClose(handle, this);

					long t0 = System.nanoTime();
					closed = true;
					try {
						super.close();
					} finally {
						nanos += incrementTotalWrite(t0, 0);
						if (log.isDebugEnabled()) {
							log.debug("File was open for append during " + formatDurationNanos(startOpen) + //
									" IO " + formatTimeSpanNanos(nanos) + //
									" " + ByteSize.toString(byteCount) + //
									"  " + ByteSize.toString(byteCount * 1000L * 1000L * 1000L / (nanos + 1)) + "/s " + file);
						}
					}
				}

				@Override
				public String toString() {
					return file.toString();
				}
			};
		} catch (ClosedByInterruptException | InterruptedIOException ex) {
			throw new nl.ixvodex.util.Interruption();
		} finally {
			incrementTotalWrite(startOpen, 0);
		}
	}

	// -------------------------------------------------------------------------

	public static FileStorageType getStorageType(File file) {
		// On Linux, and for paths without a drive letter such as UNC shares, the answer is
		// UNKNOWN; otherwise the Win32 drive type of e.g. "C:" is mapped by
		// FileStorageType.getType.
		if (IS_LINUX)
			return FileStorageType.UNKNOWN;

		String path = file.getAbsolutePath();
		if (path.length() < 2)
			return FileStorageType.UNKNOWN;

		if (path.charAt(1) != ':')
			return FileStorageType.UNKNOWN;

		int driveType = Kernel32Util.getDriveType(path.substring(0, 2));
		return FileStorageType.getType(driveType);
	}

	/**
	 * Created in the default temp location with the token as name prefix; it is not removed by
	 * this method.
	 */
	public static File createTempDirectory(String dirNameToken) throws IOException {
		return Files.createTempDirectory(dirNameToken).toFile();
	}

	public static File createTempDirectory(File parentDir, String dirNameToken) throws IOException {
		return Files.createTempDirectory(parentDir.toPath(), dirNameToken).toFile();
	}

	// -------------------------------------------------------------------------

	public static void setDefaultPermissions(File file) throws IOException {
		// Off by default; see the all-users switch read at class load.
		if (!MAKE_NEWLY_CREATED_FILE_READABLE_AND_WRITABLE_FOR_ALL_USERS)
			return;
		setWritableForAllUsers(file);
	}

	public static void setWritableForAllUsers(File file) throws IOException {
		// setWritable(true, false) grants write access to everyone; a failure is ignored on
		// Windows and for missing files, and elsewhere it throws.
		if (!file.setWritable(true, false) && !IS_MS_WINDOWS && file.exists())
			throw new IOException("Failed to make file writable for all users " + file);

		if (!file.setReadable(true, false) && !IS_MS_WINDOWS && file.exists())
			throw new IOException("Failed to make file readable for all users " + file);
	}

	/**
	 * Takes the arguments of a file visitor's visitFile. The type of atr decides which branch
	 * runs: DOS attributes clear the read-only flag, POSIX attributes add owner write, and plain
	 * BasicFileAttributes skip both and only delete.
	 */
	public static void deleteReadonlyFiles(Path p, BasicFileAttributes atr) throws IOException {
		// Clear the readonly attribute for windows readonly files.
		if (atr instanceof DosFileAttributes && ((DosFileAttributes) atr).isReadOnly())
			Files.setAttribute(p, "dos:readonly", false);

		// Set writable flag for owner on posix file systems
		if (atr instanceof PosixFileAttributes) {
			Set<PosixFilePermission> pfps = Files.getPosixFilePermissions(p);
			if (!pfps.contains(PosixFilePermission.OWNER_WRITE)) {
				// Add write permission for owner
				pfps.add(PosixFilePermission.OWNER_WRITE);
				Files.setPosixFilePermissions(p, pfps);
			}
		}

		// Now delete the file
		Files.delete(p);
	}

	/**
	 * Copies only the permission bits, not owner or group; if either side has no POSIX view,
	 * nothing is done.
	 */
	public static void copyLinuxFilePermissionsIfAvailable(File source, File destination) throws IOException {
		PosixFileAttributeView vAttributesSource = Files.getFileAttributeView(source.toPath(), PosixFileAttributeView.class);
		if (vAttributesSource == null)
			return; // no posix file system, e.g. Windows

		PosixFileAttributeView vAttributesDestination = Files.getFileAttributeView(destination.toPath(), PosixFileAttributeView.class);
		if (vAttributesDestination == null)
			return; // no posix file system, e.g. Windows

		PosixFileAttributes aAttributesSource = vAttributesSource.readAttributes();
		vAttributesDestination.setPermissions(aAttributesSource.permissions());
	}

	/**
	 * Probes inside dir because link support depends on its file system: a temp dir is made there,
	 * file a is written and linked as b, and the temp dir is deleted whatever the outcome. Only an
	 * IOException from the link answers false; failures while making the probe propagate.
	 */
	public static boolean isHardLinkSupported(File dir) throws IOException {
		File tempDir = Files.createTempDirectory(dir.toPath(), null).toFile();
		try {
			File file = new File(tempDir, "a");
			writeText(file, "test");

			try {
				createHardLink(file, new File(tempDir, "b"));
				return true;
			} catch (IOException e) {
				return false;
			}
		} finally {
			delete(tempDir);
		}
	}

	public static void createHardLink(File file, File link) throws IOException {
		Files.createLink(link.toPath(), file.toPath());
	}

	/**
	 * Tries file.tmp_0, file.tmp_1, … until a name is free; only FileAlreadyExistsException moves
	 * on to the next name, and any other error ends the loop with that exception.
	 */
	private static File createTempHardLink(File file) throws IOException {
		// Try numbered names until one does not exist yet.
		for (int i = 0;; i++) {
			try {
				File tmpFile = new File(file + ".tmp_" + i);
				Files.createLink(tmpFile.toPath(), file.toPath());
				return tmpFile;
			} catch (FileAlreadyExistsException e) {
				// ignore and use a new temp name
			}
		}
	}

	/**
	 * Resolves against the working directory; a path that is a file also gives
	 * NoSuchFileException, with its own message.
	 */
	public static File getExistingDir(String path) throws IOException {
		require.notNull(path);
		File dir = new File(path).getAbsoluteFile();
		if (dir.isDirectory())
			return dir;

		if (dir.isFile())
			throw new NoSuchFileException("Not a directory " + path);
		else
			throw new NoSuchFileException(path + " not found");
	}

	public static File getExistingFile(String fileName) throws IOException {
		require.notNull(fileName);
		return getExistingFile(new File(fileName));
	}

	public static File getExistingFile(File dir, String fileName) throws IOException {
		return getExistingFile(getFile(dir, fileName));
	}

	public static File getFile(String fileName) {
		require.notNull(fileName);
		return new File(fileName);
	}

	public static File getFile(File dir, String fileName) {
		require.notNull(dir) //
				.notNull(fileName);
		return new File(dir, fileName);
	}

	/**
	 * Returns the absolute form; a directory and a missing path both raise NoSuchFileException,
	 * with distinct messages.
	 */
	public static File getExistingFile(File file) throws IOException {
		require.notNull(file);
		File absoluteFile = file.getAbsoluteFile();
		if (absoluteFile.isFile())
			return absoluteFile;

		if (absoluteFile.isDirectory())
			throw new NoSuchFileException("Directory instead of file " + file);
		else
			throw new NoSuchFileException(file + " not found");
	}

	public static boolean createFileIfAbsent(File dir, String lockFileName) throws IOException {
		return createFileIfAbsent(new File(dir, lockFileName));
	}

	/**
	 * Files.createFile is atomic, so among concurrent callers for the same path only one gets
	 * true; createLock builds on this.
	 */
	public static boolean createFileIfAbsent(File file) throws IOException {
		try {
			Files.createFile(file.toPath());
		} catch (FileAlreadyExistsException ex) {
			return false;
		}
		return true;
	}

	/**
	 * Polls once a second until this call creates the lock file, and from the twelfth failed
	 * attempt on runs waitAction before every sleep. About every 60 s the lock's modification time
	 * is compared with the last sample; if it is unchanged, the lock counts as abandoned and is
	 * deleted and re-created. A holder that keeps the lock longer must refresh its timestamp, e.g.
	 * with touchFile, at least once a minute.
	 */
	public static File createLock(File dir, String lockFileName, nl.ixvodex.util.function.Runnable<Exception> waitAction) throws Exception {
		File lockFile = new File(dir, lockFileName);
		long lastModified = lockFile.lastModified();
		long lastTime = System.currentTimeMillis();
		int i = 0;

		while (!createFileIfAbsent(lockFile)) // loop until it is possible to create a new file
		{
			if (i > 10)
				waitAction.run();

			// abs keeps the 60 s check working when the wall clock jumps back.
			if (abs(System.currentTimeMillis() - lastTime) >= 60 * 1000) {
				long time = lockFile.lastModified();
				if (lastModified == time) // no change in 60 seconds, so force
				{
					delete(lockFile);
					// Another waiter may win the re-creation; the loop then goes on with fresh
					// samples.
					if (createFileIfAbsent(lockFile)) // check again if we can create the new file
						break;
				}

				lastModified = time;
				lastTime = System.currentTimeMillis();
			}
			i++;
			sleep(1000);
		}

		return lockFile;
	}

	/**
	 * Touches the file, or creates it when touching fails, until the file exists; returns its last
	 * modification time.
	 */
	public static long touchOrCreateFile(File file) throws IOException {
		long lastModified;
		do {
			try {
				touchFile(file);
			} catch (IOException touchException) {
				// A failed touch, such as NoSuchFileException for a missing file, leads to
				// creation; it doesn't matter whether this call or another one creates the file.
				createFileIfAbsent(file);
			}
			lastModified = file.lastModified(); // per contract it always return >= 0
		} while (lastModified == 0);
		return lastModified;
	}

	/**
	 * Not opened through newInputStream, so neither the opening nor the reading enters the read
	 * totals; the charset is used as given, and .gz files are not unpacked.
	 */
	public static nl.ixvodex.util.io.LineReader newLineReader(File file, java.nio.charset.Charset charset) throws IOException {
		// opened through nio, so a missing file is a NoSuchFileException (FewsBinDirValidator skips dirs without a list)
		return new nl.ixvodex.util.io.LineReader(new java.io.InputStreamReader(java.nio.file.Files.newInputStream(file.toPath()), charset), file.getPath());
	}

	/**
	 * Fails on a missing file instead of creating it; touchOrCreateFile relies on that.
	 */
	public static void touchFile(File file) throws IOException {
		Files.setLastModifiedTime(file.toPath(), FileTime.fromMillis(System.currentTimeMillis()));
	}


	/**
	 * The file as a config file, for reporting configuration errors in a file that is read
	 * directly from disk: messages end with the file's path.
	 */
	public static ConfigFile toConfigFile(final File file) {
		// error builds the exception and returns it without throwing; the caller throws it.
		return new ConfigFile() {
			@Override
			public ConfigException error(String message, Object... args) {
				return new ConfigException(message(message, args), null);
			}

			@Override
			public String message(String message, Object... args) {
				// The path goes on its own line after the formatted message.
				return ConfigFile.format(message, args) + '\n' + file.getPath();
			}

			@Override
			public boolean isNone() {
				return false;
			}

			@Override
			public String toString() {
				return file.getPath();
			}
		};
	}

	/** The config file of this path; a null path is ConfigFile.NONE. */
	public static ConfigFile toConfigFile(final String path) {
		if (path == null) return ConfigFile.NONE;
		return toConfigFile(new File(path));
	}

	/** A zip file that only replaces an existing one when the transaction is committed. */
	public static java.util.zip.ZipOutputStream newZipOutputStream(final File file, final Transaction transaction) throws IOException {
		// The caller must commit before closing the zip stream, because closing the zip stream
		// closes the stream from newOutputStream, and that close decides whether the temp file is
		// moved.
		return new java.util.zip.ZipOutputStream(newOutputStream(file, transaction));
	}
}

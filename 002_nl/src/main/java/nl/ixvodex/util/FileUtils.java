/*
 * Static helpers for copying, moving, deleting, reading, writing and parsing files, most of which
 * time their file-system calls and add the elapsed time and bytes to process-wide atomic counters
 * that an optional SpeedMonitor also sees. Writes go through newOutputStream, which fills a ".tmp"
 * sibling and, on close, moves it over the target only when no Transaction was given or the given
 * one was committed, so a failed write leaves the old file untouched. Moves, deletes and output
 * opens retry transient IOExceptions with growing pauses, and skip the pauses on the event
 * dispatch thread. parse and write choose XML, text, binary or whole-file handling from the
 * interfaces the parser or serializer implements. Both read ".gz" files as decompressed data, and
 * both can hand the handler a virtual directory whose open streams are closed together when the
 * call ends.
 */
package nl.ixvodex.util;

import com.sun.jna.Native;
import com.sun.jna.WString;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.channels.ClosedByInterruptException;
import java.nio.charset.Charset;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileStore;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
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
import java.util.function.BiPredicate;
import java.util.zip.GZIPInputStream;

import javax.swing.filechooser.FileSystemView;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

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

import org.apache.log4j.Logger;

/**
 * Holds no instance state: its fields are shared constants, the reflective Windows volume-type
 * field and process-wide read and write counters, so every method is static and callable from any
 * thread.
 */
@SuppressWarnings({"RedundantIfStatement", "UseOfObsoleteDateTimeApi"})
public final class FileUtils
{
    // Used only for debug output, and every use is guarded by isDebugEnabled so the message
    // strings are only built when debugging is on.
    private static final Logger log = Logger.getLogger(FileUtils.class);

    // Built by getExtFilter, so it accepts regular files ending in ".txt" in any letter case, such
    // as "A.TXT", and never a directory.
    public static final FileFilter TXT_FILE_FILTER = FileUtils.getExtFilter("txt");
    public static final FileFilter XML_FILE_FILTER = FileUtils.getExtFilter("xml");
    public static final FileFilter ZIP_FILE_FILTER = FileUtils.getExtFilter("zip");
    // Accepts everything, directories included; the searchDirectoryStructure overloads without a
    // filter pass it, and there only non-directories are tested against it.
    public static final FileFilter ALL_FILES = file -> true;

    // Read once when the class loads; only the exact text "true" enables it, and
    // setDefaultPermissions then makes each new file or directory it is applied to readable and
    // writable by all users.
    private static final boolean MAKE_NEWLY_CREATED_FILE_READABLE_AND_WRITABLE_FOR_ALL_USERS =
        System.getProperty("makeNewlyCreatedFileReadableAndWritableForAllUsers", "false").equals("true");

    // Hidden files are rejected only after directories, so a hidden directory is refused by the
    // first test.
    public static final FileFilter ALL_VISIBLE_FILES_EXCLUDING_DIRS = (File file) ->
    {
        if (file.isDirectory()) return false;
        return !file.isHidden();
    };

    // Deletes a whole tree bottom-up: files are removed as they are visited and each directory
    // only in postVisitDirectory, after its entries are gone, because Files.delete of a directory
    // that still has entries throws DirectoryNotEmptyException.
    private static final SimpleFileVisitor<Path> DELETE_DIR_VISITOR = new SimpleFileVisitor<Path>()
    {
        @Override public FileVisitResult visitFile(Path path, BasicFileAttributes basicFileAttributes) throws IOException
        {
            Files.delete(path);
            return FileVisitResult.CONTINUE;
        }

        @Override public FileVisitResult postVisitDirectory(Path path, IOException exception) throws IOException
        {
            if (exception != null) throw exception; // don't try to remove the directory if the visiting failed

            // just delete the directory
            Files.delete(path);
            return FileVisitResult.CONTINUE;
        }
    };

    // Deletes each non-directory entry the walk reaches but keeps the default postVisitDirectory,
    // so the walked directories, the root included, remain as empty folders; a directory that does
    // arrive in visitFile is removed whole with DELETE_DIR_VISITOR.
    private static final SimpleFileVisitor<Path> CLEAN_DIR_VISITOR = new SimpleFileVisitor<Path>()
    {
        @Override public FileVisitResult visitFile(Path path, BasicFileAttributes basicFileAttributes) throws IOException
        {
            if (basicFileAttributes.isDirectory())
            {
                Files.walkFileTree(path, DELETE_DIR_VISITOR);
            }
            else
            {
                Files.delete(path);
            }

            return FileVisitResult.CONTINUE;
        }
    };

    // Optional sink shared by all threads; incrementTotalRead and incrementTotalWrite pass it
    // every positive byte count, and null turns the reporting off.
    private static SpeedMonitor speedMonitor = null;

    public static SpeedMonitor getSpeedMonitor()
    {
        return speedMonitor;
    }

    public static void setSpeedMonitor(final SpeedMonitor speedMonitor)
    {
        FileUtils.speedMonitor = speedMonitor;
    }
    // Method-reference filter that accepts directories only.
    public static final FileFilter DIRS = File::isDirectory;

    private FileUtils()
    {
    }

    // Unlike the File overload called with no options, this passes REPLACE_EXISTING, which also
    // enables the retry loop in move.
    public static void move(String srcPath, String destPath) throws IOException
    {
        move(new File(srcPath), new File(destPath), StandardCopyOption.REPLACE_EXISTING);
    }

    // The destination keeps the source's simple name, so moving "/a/x.txt" into "/b" targets
    // "/b/x.txt"; because no options are passed, a failure there is not retried.
    public static File moveToDirectory(File src, File destDir, CopyOption ... options) throws IOException
    {
        File dest = new File(destDir, src.getName());
        return move(src, dest, options);
    }

    // Loops until Files.move succeeds or a failure is final. The first failure may create the
    // missing destination parent and try again. With REPLACE_EXISTING (or a null options array) up
    // to 16 attempts are made, pausing i * 10 after attempt i; with no options the first error
    // that is not about the parent is thrown at once. A non-empty directory that cannot be moved
    // whole is moved entry by entry instead.
    public static File move(File src, File dest, CopyOption ... options) throws IOException
    {
        for (int i = 0; ; i++)
        {
            try
            {
                long nanos = System.nanoTime();
                // Read before the move because the source path no longer points at the file once
                // Files.move has run.
                long srcLength = src.length();
                try
                {
                    Files.move(src.toPath(), dest.toPath(), options);
                    return dest;
                }
                finally
                {
                    // Runs on success and on failure; bytes are counted only when the two paths
                    // belong to different file system providers, since a move within one provider
                    // is counted as zero bytes.
                    incrementTotalWrite(
                        nanos,
                        src.toPath().getFileSystem().provider() == dest.toPath().getFileSystem().provider() ? 0 : srcLength);
                }
            }
            catch (DirectoryNotEmptyException e)
            {
                // Files.move throws this when a non-empty directory cannot be moved as one entry;
                // each child is then moved into dest recursively, and the emptied source directory
                // itself stays where it was.
                File[] files = src.listFiles();
                if (files == null)
                {
                    throw new NoSuchFileException(src.getPath());
                }

                for (File file : files)
                {
                    moveToDirectory(file, dest);
                }

                return dest;
            }
            catch (IOException e)
            {
                // Only on the first failure, and only when the destination lies in a different
                // folder whose parent is missing: the parent is created and the loop continues
                // with i = 1, so the parent-creating attempt uses up attempt 0.
                if (i == 0 && !parent(src).toPath().equals(parent(dest).toPath()) && !exists(parent(dest)))
                {
                    ensureDirExists(dest.getParentFile());
                    continue;
                }

                // A varargs call with no options passes an empty array, not null, so retries
                // happen only for an explicit null or when REPLACE_EXISTING is among the options.
                boolean retryOnException = options == null || ObjectArrayUtils.containsReference(options, StandardCopyOption.REPLACE_EXISTING);

                // Attempts are numbered 0 to 15, so a retrying move gives up after the sixteenth
                // failure; the pauses before it add up to 10 + 20 + … + 140 = 1050 units of
                // ThreadUtils.sleep.
                if (i >= 15 || !retryOnException)
                {
                    if (retryOnException && e instanceof FileAlreadyExistsException)
                    {
                        // When replacing was requested but the target still blocked the move, the
                        // target is removed before the error is thrown, so a later call does not
                        // meet it again.
                        delete(dest);
                    }
                    throw e;
                }
                else
                {
                    long nanos = System.nanoTime();

                    // wait a little longer after each failed attempt
                    if (!ThreadUtils.isEventDispatchThread()) ThreadUtils.sleep(i * 10);
                    incrementTotalWrite(nanos, i * 10);
                }
            }
        }
    }

    // Files.exists never throws for a missing or unreachable file; the lookup time is added to the
    // read totals with zero bytes.
    public static boolean exists(File file)
    {
        long nanos = System.nanoTime();
        boolean result = Files.exists(file.toPath());
        incrementTotalRead(nanos, 0);
        return result;
    }

    public static void copy(String srcPath, String destPath) throws IOException
    {
        copy(new File(srcPath), new File(destPath));
    }

    // Chooses a file or a directory copy from the source's type; a source that is neither, such as
    // a missing path, is silently ignored.
    public static void copy(File src, File dest) throws IOException
    {
        if (src.isFile()) copyFile(src, dest); else
        if (src.isDirectory()) copyDir(src, dest);
    }

    // Creates the destination folder if needed, but rejects one that exists as a file; each source
    // keeps its simple name under destDir, and the loop stops at the first failing copy.
    public static void copy(File[] files, File destDir) throws IOException
    {
        if (destDir.exists())
        {
            if (!destDir.isDirectory()) throw new IOException("dest dir is not a directory");
        } else
        {
            if (!destDir.mkdirs()) throw new IOException("Can not create " + destDir);
        }

        for (File file : files)
        {
            File dest = new File(destDir, file.getName());
            copy(file, dest);
        }
    }

    // Copies bytes through a transactional output stream, then copies the modification time and
    // applies the default permissions; the timestamp step is best effort, but the permissions step
    // can throw.
    private static void copyFile(File src, File dest) throws IOException
    {
        if (!src.exists()) throw new IOException("source not found: " + src);
        if (!src.canRead()) throw new IOException("source is unreadable: " + src);
        // A missing destination gets its parent folders created; an existing directory instead
        // receives the copy under the source name, so copying "x.txt" onto dir "out" writes
        // "out/x.txt".
        if (!dest.exists()) ensureDirExists(parent(dest));
        else if (dest.isDirectory())
        {
            dest = new File(dest, src.getName());
        }

        // Resources close in reverse order, so the output stream closes before the transaction;
        // the stream's close then sees whether commit ran and either moves the ".tmp" file into
        // place or deletes it.
        try (Transaction tx = new Transaction();
             InputStream in = newInputStream(src);
             OutputStream out = newOutputStream(dest, tx))
        {
            IOUtils.copyInterruptible(in, out, new byte[8192]);
            // Reached only when the whole copy finished; an exception in copyInterruptible skips
            // it, and the partly written temp file is discarded.
            tx.commit();
        }

        try
        {
            setLastModified(dest, src.lastModified());
        }
        catch (IOException ie)
        {
            // A copy whose timestamp cannot be set still counts as successful; the failure appears
            // only in the debug log.
            if (log.isDebugEnabled()) log.debug("Failed to copy last modified from " + src + "  to " + dest);
        }

        setDefaultPermissions(dest);
    }

    // Recreates the tree under dest, skipping any folder named ".svn" in any case, at every depth
    // because the skip is checked on each recursive call.
    private static void copyDir(File src, File dest) throws IOException
    {
        if (src.getName().equalsIgnoreCase(".svn")) return;

        if (!src.exists()) throw new IOException("source not found: " + src);
        if (!src.canRead()) throw new IOException("source is unreadable: " + src);
        // A directory cannot replace a regular file, but an existing directory at dest is merged
        // into: files with the same names are overwritten through copyFile.
        if (dest.isFile()) throw new IOException("cannot copy directory " + src + " to file " + dest);

        ensureDirExists(dest);

        final String[] names = src.list();
        // list() returns null when the directory cannot be read, and the copy then stops with only
        // the empty dest folder created.
        if (names == null) return;

        for (String name : names)
        {
            final File srcFile = new File(src, name);
            final File destFile = new File(dest, name);
            if (srcFile.isDirectory()) copyDir(srcFile, destFile); else
            copyFile(srcFile, destFile);
        }
    }


    // Never returns null, unlike getParentFile: an absolute path without parent resolves to the
    // file-system root and a bare relative name such as "a.txt" resolves to the working directory.
    private static File parent(File file)
    {
        final String parentPath = file.getParent();
        if (parentPath == null)
        {
            if (file.isAbsolute()) return new File(File.separator); else
            return new File(System.getProperty("user.dir"));
        }
        return new File(parentPath);
    }

    // A null array is ignored; the first file that fails to delete throws and the rest are left
    // alone, unlike deleteIfExists(File[]), which keeps going.
    public static void delete(File[] files) throws IOException
    {
        if (files == null) return;
        for (File file : files) delete(file);
    }

    // Deletes the contents of dir with CLEAN_DIR_VISITOR while keeping the folder itself; a
    // missing dir is reported as a NoSuchFileException that names it.
    public static void cleanDir(File dir) throws IOException
    {
        try
        {
            Files.walkFileTree(dir.toPath(), CLEAN_DIR_VISITOR);
        }
        catch (NoSuchFileException e1)
        {
            throw new NoSuchFileException("File not found " + dir);
        }
        catch (DirectoryNotEmptyException e1)
        {
            // try 100 times
            for (int i = 0; i < 100; i++)
            {
                try
                {
                    Files.walkFileTree(dir.toPath(), CLEAN_DIR_VISITOR);
                    return;
                }
                catch (DirectoryNotEmptyException e2)
                {
                    // continue
                }
            }

            Files.walkFileTree(dir.toPath(), CLEAN_DIR_VISITOR);
        }
    }

    // Strict form: a missing file throws NoSuchFileException instead of being ignored.
    public static void delete(File file) throws IOException
    {
        delete(file, false);
    }

    public static void delete(String path) throws IOException
    {
        delete(new File(path));
    }

    public static String getFileExt(File file)
    {
        return getFileExt(file.getPath());
    }

    // Scans backwards and stops at the first separator, so only the last name is examined:
    // "dir/a.tar.gz" gives "gz", while "dir.v2/readme" and "a" give "". A trailing dot as in "a."
    // gives "".
    public static String getFileExt(String path)
    {
        for (int i = path.length() - 1; i >= 0; i--)
        {
            final char c = path.charAt(i);
            if (c == '/') return "";
            if (c == '\\') return "";
            if (c == '.') return path.substring(i + 1);
        }
        return "";
    }

    // Only a colon as the second character counts as a drive: "C:\\data" gives "\\data", "C:"
    // alone gives "", and null, single-character or colon-less paths come back unchanged.
    public static String getPathWithoutDriveLetter(String path)
    {
        if (path == null) return null;
        if (path.length() < 2) return path;
        if (path.charAt(1) != ':') return path;
        if (path.length() < 3) return "";
        return path.substring(2);
    }

    // Removes only the last extension of the last name: "dir/x.tar.gz" gives "dir/x.tar", while
    // "a.b/c" and "C:x" are returned as given because a separator or colon is met before any dot.
    public static String getPathWithoutExt(String path)
    {
        for (int i = path.length() - 1; i >= 0; i--)
        {
            final char c = path.charAt(i);
            if (c == '/') return path;
            if (c == '\\') return path;
            if (c == ':') return path;
            if (c == '.') return path.substring(0, i);
        }
        return path;
    }

    // Keeps the text after the last '/', '\\' or ':' and cuts it at its last dot, because end is
    // moved only on the first dot met from the right; "c:\\dir\\a.tar.gz" gives "a.tar".
    public static String getNameWithoutExt(String path)
    {
        Arguments.require.notNull(path);
        int end = path.length();
        for (int i = path.length() - 1; i >= 0; i--)
        {
            final char c = path.charAt(i);
            if (c == '/') return path.substring(i + 1, end);
            if (c == '\\') return path.substring(i + 1, end);
            if (c == ':') return path.substring(i + 1, end);
            if (c == '.' && end == path.length()) end = i;
        }
        return path.substring(0, end);
    }

    public static String getNameWithoutExt(File file)
    {
        Arguments.require.notNull(file);
        return FileUtils.getNameWithoutExt(file.getPath());
    }

    public static File getFileWithOtherExtension(File file, String ext)
    {
        return new File(getPathWithOtherExtension(file.getPath(), ext));
    }

    // Always appends a dot and ext: "a/b.txt" with "xml" gives "a/b.xml", and "a/b" gives
    // "a/b.xml".
    public static String getPathWithOtherExtension(String path, String ext)
    {
        return FileUtils.getPathWithoutExt(path) + '.' + ext;
    }

    public static String getShortPath(String path)
    {
        return getShortPath(new File(path));
    }

    // On Windows the Win32 short-name form is fetched into a 128-character buffer, and
    // Native.toString keeps the characters before the first NUL; on other systems the path is
    // returned as given.
    public static String getShortPath(File file)
    {
        if (SystemUtils.IS_MS_WINDOWS)
        {
            char[] buffer = new char[128];
            Kernel32Lib.GetShortPathNameW(new WString(file.getPath()), buffer, 128);
            return Native.toString(buffer);
        }
        return file.getPath();
    }

    public static String readText(String path) throws IOException
    {
        return readText(new File(path));
    }

    // The whole file is loaded with readBytes before IOUtils.readText decodes it, so its size is
    // bounded by what one byte array can hold.
    public static String readText(File file) throws IOException
    {
        return IOUtils.readText(readBytes(file), file.getPath());
    }

    public static String readText(String path, Charset charset) throws IOException
    {
        return readText(new File(path), charset);
    }

    // Streams the file into IOUtils.readText with the given charset instead of loading all bytes
    // first.
    public static String readText(File file, Charset charset) throws IOException
    {
        try (InputStream in = newInputStream(file))
        {
            return IOUtils.readText(in, file.getPath(), charset);
        }
    }

    public static String readFirstLine(File file) throws IOException
    {
        // Decodes with the platform default charset and returns null for an empty file; the reader
        // closes the monitored stream below it.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(newInputStream(file))))
        {
            return in.readLine();
        }
    }

    public static String readFirstLine(String file) throws IOException
    {
        return readFirstLine(new File(file));
    }

    public static String readLastLine(File file) throws IOException
    {
        // Reads the whole file to keep its last line, decoding with the platform default charset;
        // an empty file gives null. It opens the file with FileReader directly, so this read is
        // not added to the read counters.
        try(BufferedReader reader = new BufferedReader(new FileReader(file)))
        {
            String line = null;
            String last = null;

            while ((line = reader.readLine()) != null)
            {
                last = line;
            }

            return last;
        }
    }

    public static String[] readAllLines(String file) throws IOException
    {
        return readAllLines(new File(file));
    }

    public static String[] readAllLines(File file) throws IOException
    {
        // Goes through newDeflatedInputStream, so a ".gz" file yields the lines of its
        // decompressed content.
        try (BufferedReader in = new BufferedReader(new AutoCharsetStreamReader(newDeflatedInputStream(file), Charset.defaultCharset())))
        {
            return IOUtils.readAllLines(in);
        }
    }

    public static String readLastLine(String file) throws IOException
    {
        return readLastLine(new File(file));
    }

    public static void writeText(String path, String text) throws IOException
    {
        writeText(new File(path), text);
    }

    public static void writeText(File file, String text) throws IOException
    {
        // The text reaches the target only when writeText returns normally and commit runs;
        // otherwise the stream's close deletes the ".tmp" file and any previous content stays.
        try (Transaction tx = new Transaction();
             OutputStream out = newOutputStream(file, tx))
        {
            IOUtils.writeText(out, text);
            tx.commit();
        }
    }

    public static void writeText(String path, Charset charset, String text) throws IOException
    {
        writeText(new File(path), charset, text);
    }

    public static void writeText(File file, Charset charset, String text) throws IOException
    {
        try (Transaction tx = new Transaction();
             OutputStream out = newOutputStream(file, tx))
        {
            IOUtils.writeText(out, charset, text);
            tx.commit();
        }
    }

    public static byte[] readBytes(String path) throws IOException
    {
        return readBytes(new File(path));
    }

    public static byte[] readBytes(File file) throws IOException
    {
        try (InputStream in = newInputStream(file))
        {
            // The buffer is sized from the length reported before reading, and IOUtils.readFully
            // fills it from the monitored stream.
            byte[] buffer = new byte[(int) file.length()];
            IOUtils.readFully(in, buffer);
            return buffer;
        }
    }

    public static void writeBytes(String path, byte[] buffer) throws IOException
    {
        writeBytes(new File(path), buffer);
    }

    public static void writeBytes(File file, byte[] buffer) throws IOException
    {
        // Checked before anything is opened, so a null buffer never leaves a temp file behind.
        Arguments.require.notNull(buffer);
        try (Transaction tx = new Transaction();
             OutputStream out = newOutputStream(file, tx))
        {
            out.write(buffer);
            tx.commit();
        }
    }

    public static void writeBytes(File file, byte[][] buffers) throws IOException
    {
        // Both the array and each element are checked before the stream is opened; the pieces are
        // written back to back in array order.
        Arguments.require.notNull(buffers).notContainsNull(buffers);
        try (Transaction tx = new Transaction();
             OutputStream out = newOutputStream(file, tx))
        {
            for (byte[] buffer : buffers) out.write(buffer);
            tx.commit();
        }
    }

    public static void writeBytes(File file, InputStream in) throws IOException
    {
        try (Transaction tx = new Transaction();
             OutputStream out = newOutputStream(file, tx))
        {
            // The caller's stream is copied in 2048-byte chunks; the target changes only after the
            // copy completed and commit ran.
            IOUtils.copy(in, out, new byte[2048]);
            tx.commit();
        }
    }

    public static File[] searchDirectoryStructure(String dir)
    {
        return searchDirectoryStructure(new File(dir), ALL_FILES);
    }

    public static File[] searchDirectoryStructure(String dir, FileFilter fileFilter)
    {
        return searchDirectoryStructure(new File(dir), fileFilter);
    }

    public static File[] searchDirectoryStructure(File dir)
    {
        return searchDirectoryStructure(dir, ALL_FILES, false);
    }

    public static File[] searchDirectoryStructure(File dir, FileFilter fileFilter)
    {
        return searchDirectoryStructure(dir, fileFilter, false);
    }

    // Gathers matches depth-first into one list and converts it to an array; only non-directories
    // are tested against the filter.
    public static File[] searchDirectoryStructure(File dir, FileFilter fileFilter, boolean allowDirs)
    {
        final List<File> result = new ArrayList<>();
        searchDirectoryStructure(dir, fileFilter, allowDirs, result);
        return Clasz.files.newArrayFrom(result);
    }

    // A missing dir returns nothing, an existing regular file throws IllegalArgumentException, and
    // an existing directory that cannot be listed also returns nothing. Every subdirectory is
    // searched whatever the filter says. With dirsAllowed, a folder is added only when its own
    // search added nothing: a folder holding just an empty folder "e" yields "e" but not itself.
    private static void searchDirectoryStructure(File dir, FileFilter fileFilter, boolean dirsAllowed, List<File> result)
    {
        final File[] files = dir.listFiles();
        if (files == null)
        {
            if (!dir.exists()) return;
            if (!dir.isDirectory()) throw new IllegalArgumentException(dir + " is not a directory");
            return;
        }
        for (File file : files)
        {
            if (file.isDirectory())
            {
                final int prevSize = result.size();
                searchDirectoryStructure(file, fileFilter, dirsAllowed, result);
                if (prevSize == result.size() && dirsAllowed) result.add(file);
            } else
            if (fileFilter.accept(file)) result.add(file);
        }
    }

    /**
     * @param directory  directory to search
     * @param searchDepth maxDepth specifies the maximum number of levels of directories to visit. A value of 0 means that only the starting file is visited, unless denied by the security manager. A value of MAX_VALUE may be used to indicate that all levels should be visited.
     * @param isMatch    BiPredicate that decides whether to return the dir or not
     * @return array of the files and dirs that satisfy the predicate
     */
    public static File[] walkFileTree(File directory, int searchDepth, BiPredicate<File, BasicFileAttributes> isMatch) throws IOException
    {
        final List<File> res = new ArrayList<>();

        // Only visitFile is overridden, so directories are not tested unless the walk hands them
        // to visitFile, which Files.walkFileTree does for entries at the maximum depth, e.g. the
        // subfolders of directory when searchDepth is 1.
        SimpleFileVisitor<java.nio.file.Path> matcherVisitor = new SimpleFileVisitor<java.nio.file.Path>()
        {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
            {
                java.io.File added = file.toFile();
                if (isMatch.test(added, attrs)) res.add(added);
                return FileVisitResult.CONTINUE;
            }
        };
        // Includes FOLLOW_LINKS, so symbolic links are followed and their targets' attributes are
        // passed to isMatch.
        EnumSet<FileVisitOption> opts = EnumSet.allOf(FileVisitOption.class);
        Files.walkFileTree(directory.toPath(), opts, searchDepth, matcherVisitor);
        return Clasz.files.newArrayFrom(res);
    }

    public static File getAbsoluteFile(File rootDir, String filePath)
    {
        if (rootDir == null) throw new IllegalArgumentException("rootDir == null");
        if (filePath == null) throw new IllegalArgumentException("path == null");
        return getAbsoluteFile(rootDir, new File(filePath));
    }

    // Absolute files come back unchanged. Each leading ".." climbs one parent of rootDir and drops
    // three characters, the two dots and one separator: root "/a/b" with "../../c" gives "/c". If
    // the parents run out, dir becomes null and new File(null, path) keeps path alone.
    public static File getAbsoluteFile(File rootDir, File file)
    {
        if (file == null) throw new IllegalArgumentException("file == null");
        if (rootDir == null) throw new IllegalArgumentException("rootDir == null");

        if (file.isAbsolute()) return file;

        File dir = rootDir;
        String path = file.getPath();
        while (path.startsWith(".."))
        {
            dir = dir.getParentFile();
            path = path.substring(Math.min(3, path.length()));
        }
        return new File(dir, path);
    }

    public static File getRelativeFile(File file, File rootDir)
    {
        if (file == null) return null;
        if (rootDir == null) return null;
        if (!file.isAbsolute()) return file;

        String rootPath = rootDir.getAbsolutePath();
        String fname = file.getAbsolutePath();
        if (fname.startsWith(rootPath))
        {
            fname = fname.substring(rootPath.length());
            fname = "../" + fname;
            return new File(fname);
        }

        return file;
    }

    // Nine characters are refused: both slashes, the colon, '*', '?', the double quote, '<', '>'
    // and '|'; any other character, control characters included, is accepted.
    public static boolean isValidFileNameChar(char ch)
    {
        switch (ch)
        {
            case '\\':
            case '/':
            case ':':
            case '*':
            case '?':
            case '"':
            case '>':
            case '<':
            case '|':
                return false;
            default:
                return true;
        }
    }

    // An empty name passes because there is no character to reject.
    public static boolean isValidFileName(String fname)
    {
        for (int i = 0; i < fname.length(); i++)
        {
            if (!isValidFileNameChar(fname.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    // Returns the same String object when nothing needs replacing; otherwise each refused
    // character is swapped for replacement, so "a:b?.txt" with '_' gives "a_b_.txt".
    public static String replaceInvalidFileNameChars(String fname, char replacement)
    {
        if (isValidFileName(fname))
        {
            return fname;
        }

        char[] chars = fname.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            if (!isValidFileNameChar(chars[i]))
            {
                chars[i] = replacement;
            }
        }

        return new String(chars);
    }

    public static boolean binaryEquals(File file1, File file2) throws IOException
    {
        // Different lengths settle the answer without opening either file; only files of equal
        // length are compared byte by byte.
        if (file1.length() != file2.length()) return false;
        try (InputStream in1 = newInputStream(file1))
        {
            try (InputStream in2 = newInputStream(file2))
            {
                return IOUtils.binaryEquals(in1, in2);
            }
        }
    }

    public static File getCurrentDir()
    {
        // "x" need not exist: it is only resolved against the working directory so that its parent
        // is that directory.
        return new File("x").getAbsoluteFile().getParentFile();
    }

    // Skips the open when the length already matches; RandomAccessFile.setLength cuts a longer
    // file and lengthens a shorter one.
    public static void truncate(File file, long newSize) throws IOException
    {
        if (file.length() == newSize) return;
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw"))
        {
            raf.setLength(newSize);
        }
    }

    public static File ensureWritable(File dir, String name) throws IOException
    {
        File file = new File(dir, name);
        ensureWritable(file);
        return file;
    }

    // Returns true or throws. An existing file is opened for append and closed again, so its
    // content is unchanged; APPEND without CREATE fails with NoSuchFileException for a missing
    // file, which is then created and deleted at once to prove the folder accepts new files.
    public static boolean ensureWritable(File file) throws IOException
    {
        long nanos = System.nanoTime();
        try
        {
            try (OutputStream out = Files.newOutputStream(file.toPath(), StandardOpenOption.APPEND)){ }
            return true;
        }
        catch (NoSuchFileException e)
        {
            try (OutputStream out = Files.newOutputStream(file.toPath())){ }
            Files.delete(file.toPath());
            return true;
        }
        catch (ClosedByInterruptException | InterruptedIOException e)
        {
            // An interrupted open surfaces as the unchecked Interruption instead of an
            // IOException.
            throw new Interruption();
        }
        finally
        {
            incrementTotalRead(nanos, 0);
        }
    }

    // Sums size(File) for each entry; a directory is counted by its contained regular files, not
    // by its own entry.
    public static long size(File[] sources) throws IOException
    {
        long length = 0;
        for (File source : sources)
        {
            length += size(source);
        }
        return length;
    }

    // Readable attributes are required, so a missing path throws. A regular file returns its
    // length, anything that is neither file nor directory returns 0, and a directory returns the
    // sum of all regular files below it.
    public static long size(File source) throws IOException
    {
        Path path = source.toPath();
        BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class);
        if (attr.isRegularFile()) return attr.size();
        if (!attr.isDirectory()) return 0;
        // One-element arrays let the anonymous visitor update values declared outside it; the
        // interrupt-check value is fed back into ThreadUtils.checkInterrupted on every visited
        // file.
        final long[] res = { 0 };
        final long[] checkInterruptedTime = { Long.MIN_VALUE };
        Files.walkFileTree(path, new SimpleFileVisitor<Path>()
        {
            @Override public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
            {
                if (attrs.isRegularFile()) res[0] += attrs.size();
                checkInterruptedTime[0] = ThreadUtils.checkInterrupted(checkInterruptedTime[0]);
                return FileVisitResult.CONTINUE;
            }
        });
        return res[0];
    }

    // Compares the absolute path with the canonical one after removing one trailing '.', '/' or
    // '\\' from each and upper-casing a drive letter; it returns false only when the two
    // same-length strings still differ, and true when their lengths differ or the canonical path
    // cannot be resolved.
    public static boolean caseEqualsIgnoringDriveLetter(File file)
    {
        try
        {
            final String absolutePath = file.getAbsolutePath();
            final String canonicalPath = getCanonicalPath(file);
            final String absolutePathEnds = removeDecoration(absolutePath);
            final String canonicalPathEnds = removeDecoration(canonicalPath);
            if (absolutePathEnds.length() != canonicalPathEnds.length()) return true;

            return driveLetterToUpperCase(absolutePathEnds).equals(driveLetterToUpperCase(canonicalPathEnds));
        }
        catch (IOException e)
        {
            return true;
        }
    }

    // Only a letter followed by ':' is touched: "c:\\x" becomes "C:\\x", while "C:\\x", "/x" and
    // one-character strings are returned unchanged.
    public static String driveLetterToUpperCase(String path)
    {
        if (path.length() < 2) return path;
        if (path.charAt(1) != ':')return path;
        final char c = path.charAt(0);
        if (Character.isUpperCase(c)) return path;
        return TextUtils.toUpperCase(c) + path.substring(1);
    }

    // Drops one trailing '.', '/' or '\\', so "C:\\dir\\" becomes "C:\\dir" and "a.." becomes
    // "a."; an empty string is returned unchanged.
    private static String removeDecoration(String absolutePath)
    {
        if (absolutePath.isEmpty()) return absolutePath;
        final char end = absolutePath.charAt(absolutePath.length() - 1);
        boolean endsSpecialChar = end == '.' || end == '/' || end == '\\';
        if (!endsSpecialChar) return absolutePath;
        return absolutePath.substring(0, absolutePath.length()-1);
    }

    // The extension comes from getFileExt, so "a.tar.gz" matches "gz" but not "tar.gz"; letter
    // case is ignored and directories never match.
    public static FileFilter getExtFilter(final String ext)
    {
        Arguments.require.notNull(ext);
        return file -> file.isFile() && ext.equalsIgnoreCase(getFileExt(file));
    }

    public static FileFilter getNameWithExtFilter(final String fileName)
    {
        Arguments.require.notNull(fileName);
        return file -> file.isFile() && file.getName().equalsIgnoreCase(fileName);
    }

    // Matches on the simple name only, ignoring case, so prefix "log" accepts "Log_1.txt".
    public static FileFilter getNameStartWithFilter(final String prefix)
    {
        Arguments.require.notNull(prefix);
        return file -> file.isFile() && TextUtils.startsWithIgnoreCase(file.getName(), prefix);
    }

    // Compares the start of the last extension only, so "tx" accepts "a.txt" and "b.TXT2"; the
    // extension is computed before the isFile test but the result still requires a regular file.
    public static FileFilter getFileExtStartWithFilter(final String prefix)
    {
        Arguments.require.notNull(prefix);
        return file ->
        {
            final String fileExt = getFileExt(file);
            return file.isFile() && TextUtils.startsWithIgnoreCase(fileExt, prefix);
        };
    }

    // Only an existing regular file is rejected; for a missing folder listFiles returns null, and
    // so does this method.
    public static File[] getFiles(File folder)
    {
        if (folder == null) throw new IllegalArgumentException("folder == null");
        if (folder.isFile()) throw new IllegalArgumentException("Argument 'folder' is not a directory !");
        return folder.listFiles(File::isFile);
    }

    // Two timestamps at most 2 milliseconds apart count as equal; the same File reference is equal
    // without reading any timestamp.
    public static boolean lastModifiedApproximatelyEquals(File one, File two)
    {
        if (one == two) return true;
        return Math.abs(one.lastModified() - two.lastModified()) <= 2L;
    }

    public static File ensureDirExists(File parent, String dirName) throws IOException
    {
        Arguments.require.notNull(parent).notNull(dirName);
        return ensureDirExists(new File(parent, dirName));
    }

    public static File ensureDirExists(String path) throws IOException
    {
        Arguments.require.notNull(path);
        return ensureDirExists(new File(path));
    }

    // Creates a missing folder one level at a time, walking from the root of the normalized
    // absolute path, and applies the default permissions to each level it creates; for "/a/b/c"
    // with "/a" present it creates "/a/b" and then "/a/b/c". The File passed in is returned, not
    // the normalized one.
    public static File ensureDirExists(File dir) throws IOException
    {
        Arguments.require.notNull(dir);
        if (dir.isDirectory()) return dir;
        if (dir.isFile()) throw new IOException(dir.getAbsolutePath() + " should be a dir and not a file");

        Path path = dir.toPath()
            .toAbsolutePath()
            .normalize();

        Path dirPath = path.getRoot();
        if (dirPath == null)
        {
            throw new IllegalArgumentException(dir.getAbsolutePath() + " does not have a root component.");
        }

        for (Path name : path)
        {
            dirPath = dirPath.resolve(name);
            File nextDir = dirPath.toFile();
            if (nextDir.exists()) continue;

            // A failed mkdir is accepted when the folder exists afterwards, so a concurrent
            // creation of the same level does not make the call fail.
            if (!nextDir.mkdir() && !nextDir.exists())
            {
                throw new IOException("Failed to create dir " + nextDir);
            }

            setDefaultPermissions(nextDir);
        }

        return dir;
    }

    // Clears the spot for a new file and proves it is usable: the old file is removed, the parent
    // folders are created, and an empty file is created and deleted again, so on success nothing
    // exists at the path.
    public static File ensureFileDeletedAndCreatable(File file) throws IOException
    {
        if (file == null) throw new IllegalArgumentException("file == null");
        if (file.isDirectory()) throw new IOException(file + " should be a file and not a directory");

        // make sure file is deleted
        deleteIfExists(file);

        // Create the directory
        try
        {
            ensureDirExists(file.getParent());
        }
        catch (IOException e)
        {
            // The message names the file instead of the folder, and the original exception is not
            // attached.
            throw new IOException("Can not create dir for " + file);
        }

        // Create file
        if (!file.createNewFile())
        {
            throw new IOException("Can not create " + file);
        }

        // Check that the file can be deleted again
        if (!file.delete())
        {
            throw new IOException("Can not delete " + file);
        }

        return file;
    }

    @Deprecated public static void ensureDeleted(File[] files) throws IOException
    {
        deleteIfExists(files);
    }

    // Returns the same path text it was given, after the deletion.
    public static String deleteIfExists(String path) throws IOException
    {
        return deleteIfExists(new File(path)).getPath();
    }

    public static File deleteIfExists(File file) throws IOException
    {
        return delete(file, true);
    }

    // Shared by delete and deleteIfExists. Paths of three characters or fewer, such as "C:\\" or
    // "/a", are refused before anything is touched. Other IOExceptions are retried up to 16
    // attempts with pauses of i * 10, and the time spent is added to the write totals even on
    // failure.
    private static File delete(File file, boolean ifExists) throws IOException
    {
        Arguments.require.notNull(file);
        if (file.getPath().length() <= 3) throw new IllegalArgumentException("Path length is too short");
        long nanos = System.nanoTime();
        try
        {
            Path path = file.toPath();
            for (int i = 0;; i++)
            {
                try
                {
                    try
                    {
                        if (ifExists)
                        {
                            Files.deleteIfExists(path);
                        }
                        else
                        {
                            Files.delete(path);
                        }

                        return file;
                    }
                    catch (DirectoryNotEmptyException e1)
                    {
                        // A folder that still has entries is deleted recursively; up to 100 walks
                        // may fail quietly, and a further failure reaches the outer catch as an
                        // ordinary IOException and uses up one of the 16 attempts.
                        for (int i1 = 0; i1 < 100; i1++)
                        {
                            try
                            {
                                Files.walkFileTree(path, DELETE_DIR_VISITOR);
                                return file;
                            }
                            catch (DirectoryNotEmptyException e2)
                            {
                                // continue
                            }
                        }

                        Files.walkFileTree(path, DELETE_DIR_VISITOR);
                        return file;
                    }
                }
                catch (NoSuchFileException e)
                {
                    // A missing file is final and is not retried; with ifExists this comes only
                    // from the tree walk, since deleteIfExists ignores the missing path itself.
                    throw e;
                }
                catch (IOException e)
                {
                    if (i >= 15) throw e;
                    if (!ThreadUtils.isEventDispatchThread()) ThreadUtils.sleep(i * 10);
                }
            }
        }
        finally
        {
            incrementTotalWrite(nanos, 0);
        }
    }

    // Canonicalising may touch the disk to resolve links and letter case, so the time is added to
    // the read totals.
    public static File getCanonicalFile(File file) throws IOException
    {
        long nanos = System.nanoTime();
        File result = file.getCanonicalFile();
        incrementTotalRead(nanos, 0);
        return result;
    }

    public static String getCanonicalPath(File file) throws IOException
    {
        long nanos = System.nanoTime();
        String result = file.getCanonicalPath();
        incrementTotalRead(nanos, 0);
        return result;
    }

    // Does not throw: reports failure as false through File.delete, and a missing file also gives
    // false.
    public static boolean tryDelete(File file)
    {
        long nanos = System.nanoTime();
        boolean result = file.delete();
        incrementTotalWrite(nanos, 0);
        return result;
    }

    // Tries every file even after failures and throws only the last IOException, so earlier errors
    // are lost but every deletable file is gone.
    public static void deleteIfExists(File[] files) throws IOException
    {
        IOException exception = null;
        for (File file : files)
        {
            try
            {
                deleteIfExists(file);
            }
            catch (IOException e1)
            {
                exception = e1;
            }
        }
        if (exception != null) throw exception;
    }

    // Adapts a real folder to the VirtualInputDir interface. Each stream it opens is recorded in
    // closeables and removes itself when closed, so close() shuts only the streams still open. A
    // name is found either as given or with ".gz" appended, which lets callers ask for "a.xml"
    // when only "a.xml.gz" exists.
    public static VirtualInputDir createVirtualInputDir(final File dir)
    {
        Arguments.require.notNull(dir);
        return new VirtualInputDir()
        {
            // Holds only the streams returned by getInputStream; it is read and changed without
            // locks.
            private final List<Closeable> closeables = new ArrayList<>(3);

            public String getName()
            {
                return dir.getName();
            }

            @Override
            public boolean exists(String name)
            {
                File file = getFile(name);
                if (file.exists()) return true;
                return new File(file.getPath() + ".gz").exists();
            }

            // Returns -1 when only the ".gz" variant exists, because its decompressed length is
            // not known without reading it; FileNotFoundException when neither exists.
            public long getSize(String name) throws IOException
            {
                File file = getFile(name);
                if (file.exists()) return file.length();
                if (!new File(file.getPath() + ".gz").exists()) throw new FileNotFoundException(name);
                return -1;
            }

            @Override
            public LineReader getReader(String name) throws IOException
            {
                // The LineReader itself is never added to closeables; the stream from
                // getInputStream is the tracked object.
                return new LineReader(new AutoCharsetStreamReader(getInputStream(name), Charset.defaultCharset()), name)
                {
                    @Override
                    public void close() throws IOException
                    {
                        CollectionUtils.removeLastReference(closeables, this);
                        super.close();
                    }
                };
            }

            @Override
            public BufferedInputStream getInputStream(final String name) throws IOException
            {
                File file = getFile(name);
                final InputStream in;
                try
                {
                    // A name that already ends in ".gz" is wrapped in OptionalGZIPInputStream,
                    // while a plain existing file is read as is, so the plain name takes
                    // precedence over a ".gz" sibling.
                    if (file.exists())
                    {
                        in = TextUtils.endsWithIgnoreCase(file.getPath(), ".gz") ?
                            new OptionalGZIPInputStream(new UnsyncBufferedInputStream(FileUtils.newInputStream(file))) :
                            FileUtils.newInputStream(file);
                    }
                    else
                    {
                        file = new File(file.getPath() + ".gz");
                        // The message shows the canonical path of the requested name, not of the
                        // ".gz" variant that was also missing.
                        if (!file.exists()) throw new NoSuchFileException(getFile(name).getCanonicalPath());
                        in = new OptionalGZIPInputStream(new BufferedInputStream(FileUtils.newInputStream(file)));
                    }
                }
                catch (ClosedByInterruptException | InterruptedIOException e)
                {
                    throw new Interruption();
                }
                catch (IOException e)
                {
                    throw e;
                }
                catch (Exception e)
                {
                    throw new IOException(e.getMessage(), e);
                }

                UnsyncBufferedInputStream bufferedIn = new UnsyncBufferedInputStream(in) { @Override public void close() throws IOException
                {
                    CollectionUtils.removeLastReference(closeables, this);
                    super.close();
                }};
                closeables.add(bufferedIn);

                return bufferedIn;
            }

            @Override
            public void close() throws IOException
            {
                // Iterates over a copy because each close removes its stream from closeables,
                // which would break iteration over the live list.
                for (Closeable closeable : new ArrayList<>(closeables)) closeable.close();
            }

            // An absolute name is used as given, while a relative one is cut to its last component
            // under dir, so "sub/a.xml" reads dir/a.xml.
            private File getFile(String name)
            {
                File file = new File(name);
                if (file.isAbsolute()) return file;
                return new File(dir, file.getName());
            }
        };
    }

    public static VirtualOutputDir createVirtualOutputDir(final File dir)
    {
        return createVirtualOutputDir(dir, null);
    }

    // Output counterpart of createVirtualInputDir: each opened writer or stream is tracked and
    // closed by close(), and every file a stream is opened for is added to createdFiles when that
    // list is not null.
    public static VirtualOutputDir createVirtualOutputDir(final File dir, final List<File> createdFiles)
    {
        Arguments.require.notNull(dir);
        return new VirtualOutputDir()
        {
            private final List<Closeable> closeables = new ArrayList<>(3);

            public String getName()
            {
                return dir.getPath();
            }

            // Uses newOutputStream without a transaction, so the file is moved into place whenever
            // the writer is closed, even after a failed write.
            public LineWriter getWriter(String name) throws IOException
            {
                File file = getFile(name);
                try
                {
                    final LineWriter writer = new LineWriter(new AutoCharsetStreamWriter(FileUtils.newOutputStream(file), Charset.defaultCharset()), name)
                    {
                        @Override
                        public void close() throws IOException
                        {
                            CollectionUtils.removeLastReference(closeables, this);
                            super.close();
                        }
                    };
                    // Recorded only after the stream opened, so a failed open never lists the
                    // file.
                    if (createdFiles != null) createdFiles.add(file);
                    closeables.add(writer);
                    return writer;
                }
                catch (IOException e)
                {
                    throw e;
                }
                catch (Exception e)
                {
                    throw new IOException(e.getMessage(), e);
                }
            }

            @Override
            public BufferedOutputStream getOutputStream(String name) throws IOException
            {
                File file = getFile(name);
                try
                {
                    // Also opened without a transaction; the returned stream buffers writes
                    // through AsynchronousOutputStream and removes itself from closeables when
                    // closed.
                    AsynchronousOutputStream out = new AsynchronousOutputStream(FileUtils.newOutputStream(file, null)){ @Override public void close() throws IOException
                    {
                        CollectionUtils.removeLastReference(closeables, this);
                        super.close();
                    }};
                    if (createdFiles != null) createdFiles.add(file);
                    closeables.add(out);
                    return out;
                }
                catch (IOException e)
                {
                    throw e;
                }
                catch (Exception e)
                {
                    throw new IOException(e.getMessage(), e);
                }
            }

            // A failed File.delete is an error only when the file still exists, so deleting an
            // absent name succeeds.
            @Override
            public void delete(String name) throws IOException
            {
                File file = getFile(name);
                if (file.delete()) return;
                if (!file.exists()) return;
                throw new IOException("Can not delete " + name);
            }

            @Override
            public void close() throws IOException
            {
                for (Closeable closeable : new ArrayList<>(closeables)) closeable.close();
            }

            // Unlike the input side, a name containing '/' or '\\' is used as given and only a
            // bare name is placed under dir.
            private File getFile(String name)
            {
                if (name.indexOf('\\') != -1 || name.indexOf('/') != -1) return new File(name);
                return new File(dir, name);
            }
        };
    }

    // Feeds one file to the parser through the first interface it matches, in the order XmlParser,
    // TextParser, BinaryParser, FileParser, and reads ".gz" files as their decompressed content.
    // Failures come back as IOExceptions naming the file and, where a reader exists, the line;
    // NoSuchFileException passes through unchanged.
    public static <H> void parse(File file, Parser<H> parser, H hints) throws IOException
    {
        // A parser that is also a FileFilter can refuse the file, and that refusal is reported
        // before the file is opened.
        if (parser instanceof FileFilter && !((FileFilter)parser).accept(file))
        {
            throw new IOException(file + " is not accepted by " + parser.getClass().getName());
        }

        XMLStreamReader xmlReader = null;
        LineReader in = null;
        // Cleared when no parser interface matched; the exception is thrown at the end so that the
        // generic catch does not wrap it.
        boolean supported = true;

        try
        {
            // Starts as VirtualInputDir.NONE so the finally block can always call close, whether
            // or not the parser asked for a virtual folder.
            VirtualInputDir virtualInputDir = VirtualInputDir.NONE;
            if (parser instanceof VirtualInputDirConsumer)
            {
                // The virtual folder is the file's own parent, which lets the parser open
                // companion files next to the one being parsed.
                virtualInputDir = createVirtualInputDir(file.getParentFile());
                ((VirtualInputDirConsumer)parser).setVirtualInputDir(virtualInputDir);
            }

            try
            {
                if (parser instanceof XmlParser)
                {
                    // FastInfoset content is handed to the XML reader as a byte stream, with no
                    // character decoding step.
                    if (XmlUtils.isFastInfoset(file))
                    {
                        try (BufferedInputStream fin = new BufferedInputStream(newDeflatedInputStream(file)))
                        {
                            xmlReader = XmlUtils.createStreamReader(fin, file.getPath());
                            try
                            {
                                ((XmlParser<H>)parser).parse(xmlReader, file.getPath(), hints);
                            }
                            catch (Exception e)
                            {
                                // Adds the position reported by the XML reader, using the name
                                // without ".gz" so messages refer to the content's name.
                                String fileAndLineNumber = getVirtualFileName(file) + ' ' + XmlUtils.getXmlStreamReaderLocationInfo(xmlReader);
                                throw new IOException(ExceptionUtils.getMessage(e) + " at " + fileAndLineNumber, e);
                            }
                        }
                    }
                    else
                    {
                        // A parser that is a CharsetProvider picks the charset; otherwise the
                        // platform default is given to AutoCharsetStreamReader.
                        Charset charset = parser instanceof CharsetProvider ? ((CharsetProvider)parser).getCharset() : Charset.defaultCharset();
                        in = new LineReader(
                            new AutoCharsetStreamReader(new BufferedInputStream(newDeflatedInputStream(file)), charset),
                            file.getPath());
                        try
                        {
                            xmlReader = XmlUtils.createStreamReader(in, file.getPath());
                            try
                            {
                                ((XmlParser<H>)parser).parse(xmlReader, file.getPath(), hints);
                            }
                            catch (Exception e)
                            {
                                String fileAndLineNumber = getVirtualFileName(file) + ' ' + XmlUtils.getXmlStreamReaderLocationInfo(xmlReader);
                                throw new IOException(ExceptionUtils.getMessage(e) + " at " + fileAndLineNumber, e);
                            }
                            finally
                            {
                                // The XML reader is closed before the LineReader below it, by the
                                // nested finally blocks.
                                xmlReader.close();
                            }
                        }
                        finally
                        {
                            in.close();
                        }
                    }
                }
                else
                    if (parser instanceof TextParser)
                    {
                        Charset charset = parser instanceof CharsetProvider ? ((CharsetProvider)parser).getCharset() : Charset.defaultCharset();

                        in = new LineReader(
                            new AutoCharsetStreamReader(new BufferedInputStream(newDeflatedInputStream(file)), charset),
                            file.getPath());
                        try
                        {
                            ((TextParser<H>)parser).parse(in, file.getPath(), hints);
                        }
                        finally
                        {
                            in.close();
                        }
                    }
                    else
                        if (parser instanceof BinaryParser)
                        {
                            try (BufferedInputStream fin = new BufferedInputStream(newDeflatedInputStream(file)))
                            {
                                ((BinaryParser<H>)parser).parse(fin, getVirtualFileName(file), hints);
                            }
                        }
                        else
                            if (parser instanceof FileParser)
                            {
                                // File parsers need a real path, so a ".gz" file is first
                                // decompressed into a temp file whose name ends with the original
                                // name minus ".gz".
                                if ("gz".equalsIgnoreCase(getFileExt(file)))
                                {
                                    File tmpFile = File.createTempFile("temp", getNameWithoutExt(file));
                                    try
                                    {
                                        // The temp file is written transactionally, so a failed
                                        // decompression leaves it empty rather than half filled.
                                        try (
                                            Transaction tx = new Transaction();
                                            GZIPInputStream gzip = new GZIPInputStream(new BufferedInputStream(newInputStream(file)));
                                            OutputStream fout = newOutputStream(tmpFile, tx)
                                        )
                                        {
                                            IOUtils.copy(gzip, fout, new byte[1024]);
                                            tx.commit();
                                        }
                                        ((FileParser<H>)parser).parse(tmpFile, hints);
                                    }
                                    finally
                                    {
                                        // A temp file that cannot be deleted now, for example
                                        // because something still holds it open, is scheduled for
                                        // deletion when the JVM exits.
                                        if (!tmpFile.delete()) tmpFile.deleteOnExit();
                                    }
                                }
                                else
                                {
                                    ((FileParser<H>)parser).parse(file, hints);
                                }
                            }
                            else
                            {
                                // reported after the virtual input dir is closed, not wrapped in an IOException
                                supported = false;
                            }
            }
            finally
            {
                // Closes any streams the parser opened through the virtual folder and left open,
                // before errors are wrapped or reported.
                virtualInputDir.close();
            }
        }
        catch (NoSuchFileException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // When a LineReader was created its current file and line are reported; otherwise just
            // the virtual file name.
            String fileAndLineNumber = in == null ? getVirtualFileName(file) : in.getFileAndLineNumber();
            throw new IOException(ExceptionUtils.getMessage(e) + " at " + fileAndLineNumber, e);
        }

        // Thrown only after the virtual folder is closed and outside the try, so it reaches the
        // caller unwrapped.
        if (!supported) throw new UnsupportedOperationException("Not supported for " + parser.getClass().getName());
    }

    // Chooses by extension only: "a.txt.gz" is decompressed with GZIPInputStream and anything else
    // is read as is; "a.gz.txt" is not decompressed.
    public static BufferedInputStream newDeflatedInputStream(File file) throws IOException
    {
        if (!"gz".equalsIgnoreCase(getFileExt(file))) return new BufferedInputStream(newInputStream(file));
        InputStream fin = null;
        try
        {
            fin = newInputStream(file);
            BufferedInputStream in = new BufferedInputStream(new GZIPInputStream(new BufferedInputStream(fin)));
            fin = null; // only close the file when opening the gzip stream failed
            return in;
        }
        finally
        {
            if (fin != null) fin.close();
        }
    }

    // Drops a trailing ".gz" so a compressed file is named after its content: "data/x.xml.gz"
    // gives "data/x.xml".
    public static String getVirtualFileName(File file)
    {
        if ("gz".equalsIgnoreCase(FileUtils.getFileExt(file)))
        {
            return FileUtils.getPathWithoutExt(file.getPath());
        }
        else
        {
            return file.getPath();
        }
    }

    // Writes content with the first serializer interface that matches and returns the extra files
    // written through a virtual output folder. The main file is written transactionally, so it is
    // replaced only when serialization finished and commit ran.
    public static <C> File[] write(File file, C content, Serializer<C> serializer) throws IOException
    {
        // A serializer that is also a FileFilter can refuse the target before anything is opened.
        if (serializer instanceof FileFilter && !((FileFilter)serializer).accept(file))
        {
            throw new IOException(file + " is not accepted by " + serializer.getClass().getSimpleName());
        }

        ArrayList<File> includedFiles = null;
        VirtualOutputDir virtualOutputDir = null;

        // Only serializers that consume a virtual output folder get one, in the target's folder,
        // together with a list that collects the files they create.
        if (serializer instanceof VirtualOutputDirConsumer)
        {
            includedFiles = new ArrayList<>();
            virtualOutputDir = createVirtualOutputDir(file.getParentFile(), includedFiles);
            ((VirtualOutputDirConsumer)serializer).setVirtualOutputDir(virtualOutputDir);
        }

        try
        {
            // File serializers write the file themselves, so no output stream is opened for them
            // and out stays null.
            try (Transaction tx = new Transaction(); BufferedOutputStream out = serializer instanceof FileSerializer ? null : newBufferedOutputStream(file, tx))
            {
                if (serializer instanceof XmlSerializer && XmlUtils.isFastInfoset(file))
                {
                    // The writer gets out wrapped in UncloseableOutputStream and is closed before
                    // tx.commit, while out itself is closed by the try-with-resources.
                    XMLStreamWriter xmlWriter = XmlUtils.createStreamWriter(new UncloseableOutputStream(out), file.getPath());
                    ((XmlSerializer<C>)serializer).serialize(content, xmlWriter, file.getPath());
                    xmlWriter.close();
                }
                else
                    if (serializer instanceof XmlSerializer)
                    {
                        try (LineWriter out2 = new LineWriter(new AutoCharsetStreamWriter(new UncloseableOutputStream(out), Charset.defaultCharset()), file.getPath()))
                        {
                            XMLStreamWriter xmlWriter = XmlUtils.createStreamWriter(out2, file.getPath());
                            ((XmlSerializer<C>)serializer).serialize(content, xmlWriter, file.getPath());
                            xmlWriter.close();
                        }
                    }
                    else
                        if (serializer instanceof TextSerializer)
                        {
                            try (LineWriter out2 = new LineWriter(new AutoCharsetStreamWriter(new UncloseableOutputStream(out), Charset.defaultCharset()), file.getPath()))
                            {
                                ((TextSerializer<C>)serializer).serialize(content, out2, file.getPath());
                            }
                        }
                        else
                            if (serializer instanceof BinarySerializer)
                            {
                                ((BinarySerializer<C>)serializer).serialize(content, out, file.getPath());
                            }
                            else
                                if (serializer instanceof FileSerializer)
                                {
                                    ((FileSerializer<C>)serializer).serialize(content, file);
                                }
                                else
                                {
                                    throw new UnsupportedOperationException("Unknown serializer interface " + serializer.getClass().getName());
                                }

                // Reached only after the serializer returned normally; any exception skips it, and
                // the stream's close then discards the temp file.
                tx.commit();
            }
        }
        catch (InterruptedException e)
        {
            throw new Interruption();
        }
        catch (UnsupportedOperationException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Other failures become IOExceptions with the target path on a new line after the
            // original message.
            throw new IOException(e.getMessage() + '\n' + file, e);
        }
        finally
        {
            // Runs after the transaction and main stream are closed, and closes any extra files
            // the serializer left open.
            if (virtualOutputDir != null) virtualOutputDir.close();
        }

        return Clasz.files.newArrayFrom(includedFiles);
    }

    public static File ensureFileExists(File parent, String name) throws NoSuchFileException
    {
        return ensureFileExists(new File(parent, name));
    }

    public static File ensureFileExists(String path) throws NoSuchFileException
    {
        return ensureFileExists(new File(path));
    }

    // Only checks existence: a directory passes too, and a missing path throws NoSuchFileException
    // with the path in the message.
    public static File ensureFileExists(File file) throws NoSuchFileException
    {
        if (file.exists()) return file;
        throw new NoSuchFileException("Could not find " + file);
    }

    // Claims a sibling name with createNewFile, trying file + "temp" first and then file +
    // "temp0", "temp1" and so on, for up to 100 attempts.
    public static File getTempFile(File file) throws IOException
    {
        File temp = new File(file + "temp");
        for (int i = 0; i < 100; i++)
        {
            if (temp.createNewFile()) break;
            temp = new File(file + "temp" + i);
        }

        if (!temp.exists()) throw new IOException("Failed to create temp file " + file + "temp");
        return temp;
    }

    // Decides from the last extension only, ignoring case; "a.tar.gz" qualifies through "gz".
    public static boolean isArchive(File file)
    {
        final String ext = getFileExt(file);
        if ("gz".equalsIgnoreCase(ext)) return true;
        if ("zip".equalsIgnoreCase(ext)) return true;
        if ("rar".equalsIgnoreCase(ext)) return true;
        if ("tar".equalsIgnoreCase(ext)) return true;
        if ("tgz".equalsIgnoreCase(ext)) return true;
        if ("tbz2".equalsIgnoreCase(ext)) return true;
        return false;
    }

    public static boolean isCompressed(File file)
    {
        return isCompressed(file.getPath());
    }

    // Lists archive extensions and also image formats such as jpg and png, whose data is already
    // compressed; "dbz" and "cta" are included as well.
    public static boolean isCompressed(String path)
    {
        final String ext = getFileExt(path);
        if ("gz".equalsIgnoreCase(ext)) return true;
        if ("dbz".equalsIgnoreCase(ext)) return true;
        if ("cta".equalsIgnoreCase(ext)) return true;
        if ("zip".equalsIgnoreCase(ext)) return true;
        if ("rar".equalsIgnoreCase(ext)) return true;
        if ("tgz".equalsIgnoreCase(ext)) return true;
        if ("tbz2".equalsIgnoreCase(ext)) return true;
        if ("jpg".equalsIgnoreCase(ext)) return true;
        if ("png".equalsIgnoreCase(ext)) return true;
        if ("gif".equalsIgnoreCase(ext)) return true;
        if ("tif".equalsIgnoreCase(ext)) return true;
        return false;
    }

    public static boolean containsWildcard(File file)
    {
        return containsWildcard(file.getPath());
    }

    // Only '?' and '*' are treated as wildcards.
    public static boolean containsWildcard(String path)
    {
        return path.indexOf('?') != -1 || path.indexOf('*') != -1;
    }

    /**
     * Ignores the UNC path
     *
     * @return true if on a network disk but maybe also if local if the user types local files like \\localhost\c$\a.txt this code can not distinguish with a \\server.example\share\a.txt
     */
    public static boolean isNetworkFile(File file)
    {
        // Always false off Windows and for missing files; a path without a drive letter, such as a
        // UNC path, is taken as a network file.
        if (!SystemUtils.IS_MS_WINDOWS) return false;

        if (!file.exists()) return false;

        String absPath = file.getAbsolutePath();
        if (absPath.length() < 2) return true;
        if (absPath.charAt(1) != ':') return true;
        final char driveChar = absPath.charAt(0);

        FileSystemView fileSystemView = FileSystemView.getFileSystemView();

        // A drive counts as remote when its type description differs from that of drive C:, so a
        // second local disk with the same description as C: is reported as local.
        return    !TextUtils.equals(fileSystemView.getSystemTypeDescription(new File(driveChar + ":/")), fileSystemView.getSystemTypeDescription(new File("c:/")));
    }

    public static void setLastModified(File file, long millis)throws IOException
    {
        long nanos = System.nanoTime();
        try
        {
            // Converts the millisecond value to a FileTime; the time is added to the write totals
            // whether or not it succeeds.
            Files.setLastModifiedTime(file.toPath(), FileTime.from(millis, java.util.concurrent.TimeUnit.MILLISECONDS));
        }
        catch (IOException e)
        {
            // Keeps the file and the original message in the text, but the original exception is
            // not attached as the cause.
            throw new IOException("Failed to set last modified for " + file + ' ' + e.getMessage());
        }
        finally
        {
            incrementTotalWrite(nanos, 0);
        }
    }

    // File.length gives 0 for a missing entry, so missing files add nothing instead of throwing.
    public static long getTotalLength(File[] files)
    {
        long result = 0;
        for (File file : files) result += file.length();
        return result;
    }

    // Process-wide totals fed by incrementTotalRead and incrementTotalWrite; atomic because
    // streams on many threads update them.
    private static final AtomicLong TOTAL_READ_NANOS = new AtomicLong(0);
    private static final AtomicLong TOTAL_READ_BYTES = new AtomicLong(0);
    private static final AtomicLong TOTAL_WRITE_NANOS = new AtomicLong(0);
    private static final AtomicLong TOTAL_WRITE_BYTES = new AtomicLong(0);
    // Set only on Windows, to the volume-type field of the platform's Windows file store class
    // read by reflection; getStorageType reads it from FileStore objects.
    private static Field VOL_TYPE_FIELD;

    // Runs when the class loads; a missing class or field throws a RuntimeException, so the class
    // cannot be initialized on a Windows JVM that lacks them.
    static
    {
        if (SystemUtils.IS_MS_WINDOWS)
        {
            try
            {
                VOL_TYPE_FIELD = Class.forName("sun.nio.fs.WindowsFileStore").getDeclaredField("volType");
                VOL_TYPE_FIELD.setAccessible(true);
            }
            catch (ClassNotFoundException e)
            {
                throw new RuntimeException(e);
            }
            catch (NoSuchFieldException e)
            {
                throw new RuntimeException(e);
            }
        }
        else
        {
            VOL_TYPE_FIELD = null;
        }
    }

    public static long getTotalReadNanos()
    {
        return TOTAL_READ_NANOS.get();
    }

    public static long getTotalReadBytes()
    {
        return TOTAL_READ_BYTES.get();
    }

    public static long getTotalWriteNanos()
    {
        return TOTAL_WRITE_NANOS.get();
    }

    public static long getTotalWriteBytes()
    {
        return TOTAL_WRITE_BYTES.get();
    }

    // Adds the elapsed time since startNanos, divided by ThreadUtils.getCurrentThreadTimeFactor,
    // to the read total but returns the undivided time, which the stream wrappers add to their own
    // counters. Positive byte counts also go to the byte total and to the SpeedMonitor; zero or
    // negative ones change only the time.
    private static long incrementTotalRead(long startNanos, long increment)
    {
        long nanos = System.nanoTime() - startNanos;
        TOTAL_READ_NANOS.addAndGet(nanos / ThreadUtils.getCurrentThreadTimeFactor());
        if (increment <= 0) return nanos;
        // Copied into a local so the null check and the logBytes call use the same monitor even if
        // setSpeedMonitor runs meanwhile.
        final SpeedMonitor speedMonitor = FileUtils.speedMonitor;
        if (speedMonitor != null) speedMonitor.logBytes(increment);
        TOTAL_READ_BYTES.addAndGet(increment);
        return nanos;
    }

    // Write-side twin of incrementTotalRead with the same time, byte and monitor rules.
    private static long incrementTotalWrite(long startNanos, long increment)
    {
        long nanos = System.nanoTime() - startNanos;
        TOTAL_WRITE_NANOS.addAndGet(nanos / ThreadUtils.getCurrentThreadTimeFactor());
        if (increment <= 0) return nanos;
        final SpeedMonitor speedMonitor = FileUtils.speedMonitor;
        if (speedMonitor != null) speedMonitor.logBytes(increment);
        TOTAL_WRITE_BYTES.addAndGet(increment);
        return nanos;
    }

    public static BufferedInputStream newBufferedInputStream(File file, int bufferSize) throws IOException
    {
        return new UnsyncBufferedInputStream(new AsynchronousInputStream(FileUtils.newInputStream(file)), bufferSize);
    }

    public static BufferedInputStream newBufferedInputStream(File file) throws IOException
    {
        return new UnsyncBufferedInputStream(new AsynchronousInputStream(FileUtils.newInputStream(file)));
    }

    // The buffered stream is closed after accept returns or throws, so the consumer must not keep
    // it.
    public static <E extends Throwable> void consume(File file, Consumer<InputStream, E> out) throws IOException, E
    {
        try (BufferedInputStream in = newBufferedInputStream(file))
        {
            out.accept(in);
        }
    }

    // Opens through Files.newInputStream and wraps the stream in createInputStreamMonitor with
    // equal sizes, so each byte read counts as one byte.
    public static InputStream newInputStream(File file) throws IOException
    {
        long nanos = System.nanoTime();

        try
        {
            return createInputStreamMonitor(file, System.nanoTime(), Files.newInputStream(file.toPath()), -1, -1);
        }
        catch (ClosedByInterruptException | InterruptedIOException e)
        {
            // An interrupted open is reported as the unchecked Interruption.
            throw new Interruption();
        }
        finally
        {
            incrementTotalRead(nanos, 0);
        }
    }

    // Wraps a stream so that each read adds its time and bytes to the read totals. When comprSize
    // and uncomprSize differ, the counted bytes are scaled to the compressed size: with 100
    // compressed and 400 uncompressed bytes, a read of 200 counts as 200 * 100 / 400 = 50. The
    // stream is registered with SystemUtils when created and unregistered on its first close.
    public static InputStreamWrapper createInputStreamMonitor(final Object file, final long startNanos, final InputStream in, final long comprSize, final long uncomprSize)
    {
        if (log.isDebugEnabled()) log.debug("Open file for read " + file);

        incrementTotalRead(startNanos, 0);
        return new InputStreamWrapper(in)
        {
            private final long handle = SystemUtils.onAutoCloseableOpen(this);
            private long byteCount = 0;
            private long nanos = 0;
            private boolean closed = false;

            @Override
            public int read() throws IOException
            {
                final long startNanos = System.nanoTime();
                final int res = super.read();
                // A -1 end-of-stream result counts no byte.
                if (res >= 0) byteCount++;
                this.nanos += incrementTotalRead(startNanos, res >= 0 ? 1 : 0);
                return res;
            }

            @Override
            public int read(byte[] buffer) throws IOException
            {
                final long startNanos = System.nanoTime();
                final int res = super.read(buffer);
                final long increment = (comprSize == uncomprSize) ? res : res * comprSize / uncomprSize;
                if (res > 0) byteCount += increment;
                this.nanos += incrementTotalRead(startNanos, increment);
                return res;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException
            {
                final long startNanos = System.nanoTime();
                final int res = super.read(buffer, offset, length);
                final long increment = (comprSize == uncomprSize) ? res : res * comprSize / uncomprSize;
                if (res > 0) byteCount += increment;
                this.nanos += incrementTotalRead(startNanos, increment);
                return res;
            }

            @Override
            public void close() throws IOException
            {
                // Later close calls return at once, so the stream is unregistered and logged only
                // once.
                if (closed) return;
                closed = true;
                SystemUtils.onAutoCloseableClose(handle, this);
                final long closeStartNanos = System.nanoTime();
                super.close();
                nanos += incrementTotalRead(closeStartNanos, 0);
                // The throughput divides by nanos + 1 so a stream with no recorded I/O time does
                // not divide by zero.
                if (FileUtils.log.isDebugEnabled())
                    FileUtils.log.debug("File read in " + DateUtils.formatTimeSpanNanos(closeStartNanos - startNanos) + " IO " + DateUtils.formatTimeSpanNanos(nanos) + " " + ByteSize.toString(byteCount) + " " + ByteSize.toString(byteCount * 1000L * 1000L * 1000L / (nanos + 1L)) + "/s " + file);
            }

            @Override public String toString()
            {
                // Describes itself by the file when one was given, otherwise by the wrapped
                // stream.
                if (file == null) return inputStream.toString();
                return file.toString();
            }
        };
    }

    public static BufferedOutputStream newBufferedOutputStream(File file) throws IOException
    {
        return new AsynchronousOutputStream(FileUtils.newOutputStream(file));
    }

    public static BufferedOutputStream newBufferedOutputStream(File file, int bufferSize) throws IOException
    {
        return new AsynchronousOutputStream(FileUtils.newOutputStream(file), bufferSize, true);
    }

    // Buffered form of newOutputStream with a transaction, used by write.
    public static BufferedOutputStream newBufferedOutputStream(File file, Transaction transaction) throws IOException
    {
        return new AsynchronousOutputStream(FileUtils.newOutputStream(file, transaction));
    }

    public static OutputStream newOutputStream(File file) throws IOException
    {
        return newOutputStream(file, null);
    }

    // Writes go to file + ".tmp", which replaces the target only on close and only if transaction
    // is null or committed; otherwise the temp file is deleted. Opening the temp file is tried up
    // to ten times with a pause of i between attempts, so the target keeps its old content until a
    // successful close.
    public static OutputStream newOutputStream(File file, Transaction transaction) throws IOException
    {
        if (log.isDebugEnabled()) log.debug("Open file for write " + file);

        File tmpFile = new File(file + ".tmp");
        long startOpen = System.nanoTime();

        for (int i = 0;; i++)
        {
            try
            {
                // Counts every write call's bytes in byteCount and adds the write time to
                // this.nanos for the debug summary on close.
                final OutputStreamWrapper out = new OutputStreamWrapper(Files.newOutputStream(tmpFile.toPath()))
                {
                    private long byteCount = 0;
                    private long nanos = 0;
                    private boolean closed = false;

                    @Override
                    public void write(int b) throws IOException
                    {
                        long startNanos = System.nanoTime();
                        super.write(b);
                        byteCount++;
                        incrementTotalWrite(startNanos, 1);
                    }

                    @Override
                    public void write(byte[] b) throws IOException
                    {
                        long startNanos = System.nanoTime();
                        super.write(b);
                        byteCount += b.length;
                        this.nanos += incrementTotalWrite(startNanos, b.length);
                    }

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException
                    {
                        long startNanos = System.nanoTime();
                        super.write(b, off, len);
                        byteCount += len;
                        this.nanos += incrementTotalWrite(startNanos, len);
                    }

                    @Override
                    public void close() throws IOException
                    {
                        if (closed) return;

                        final long startNanos = System.nanoTime();
                        closed = true;
                        boolean deleteFile = true;
                        try
                        {
                            // The transaction is closed first so that isCommitted gives its final
                            // answer before the temp file is moved or dropped.
                            if (transaction != null) transaction.close();
                            if (transaction == null || transaction.isCommitted())
                            {
                                super.close();
                                // Uses move with REPLACE_EXISTING, so replacing the target gets
                                // the same retries and pauses as move.
                                FileUtils.move(tmpFile, file, StandardCopyOption.REPLACE_EXISTING);
                                deleteFile = false;
                            }
                            else
                            {
                                try
                                {
                                    super.close();
                                }
                                catch (Exception ignored)
                                {
                                }
                            } // ignore close errors, the temp file is deleted in finally
                        }
                        finally
                        {
                            // deleteFile stays true unless the move succeeded, so a failed close,
                            // a failed move or a missing commit all remove the temp file.
                            if (deleteFile) Files.deleteIfExists(tmpFile.toPath());
                            this.nanos += incrementTotalWrite(startNanos, 0);
                            if (FileUtils.log.isDebugEnabled() && !deleteFile)
                            {
                                FileUtils.log.debug("File written in " + DateUtils.formatDurationNanos(startOpen) + " IO " + DateUtils.formatTimeSpanNanos(this.nanos) + " " + ByteSize.toString(byteCount) + "  " + ByteSize.toString(byteCount * 1000L * 1000L * 1000L / (this.nanos + 1)) + "/s " + file);
                            }
                        }
                    }
                };
                // Applied to the target path, not to the temp file being written.
                setDefaultPermissions(file);
                if (log.isDebugEnabled()) log.debug("Start writing " + file);
                return out;
            }
            catch (ClosedByInterruptException | InterruptedIOException e)
            {
                throw new Interruption();
            }
            catch (IOException e)
            {
                // After the tenth failed open, the temp file is deleted before the error
                // propagates.
                if (i == 9)
                {
                    deleteIfExists(tmpFile);
                    if (e instanceof NoSuchFileException && !file.getParentFile().exists())
                    { // if parent file exists: maybe the parent was just not yet created
                        throw new NoSuchFileException("Can not create file because parent dir does not exist " + file);
                    }
                    throw e;
                }
                // Pauses grow with the attempt number, 0 to 8 units over the nine retries, and are
                // skipped on the event dispatch thread.
                if (!ThreadUtils.isEventDispatchThread()) ThreadUtils.sleep(i);
            }
            finally
            {
                incrementTotalWrite(startOpen, 0);
            }
        }
    }

    // Appends straight to the existing file, with no temp file and no transaction, so a failed
    // write can leave a partly appended file; APPEND without CREATE makes a missing file fail with
    // NoSuchFileException.
    public static OutputStream newOutputStreamForAppend(final File file) throws IOException
    {
        if (log.isDebugEnabled()) log.debug("Start appending " + file);

        long startOpen = System.nanoTime();
        try
        {
            return new OutputStreamWrapper(Files.newOutputStream(file.toPath(), StandardOpenOption.APPEND))
            {
                private final long handle = SystemUtils.onAutoCloseableOpen(this);
                private long byteCount = 0;
                private long nanos = 0;
                private boolean closed = false;

                @Override
                public void write(int b) throws IOException
                {
                    long startNanos = System.nanoTime();
                    super.write(b);
                    byteCount++;
                    incrementTotalWrite(startNanos, 1);
                }

                @Override
                public void write(byte[] b) throws IOException
                {
                    long startNanos = System.nanoTime();
                    super.write(b);
                    byteCount += b.length;
                    this.nanos += incrementTotalWrite(startNanos, b.length);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException
                {
                    final long startNanos = System.nanoTime();
                    super.write(b, off, len);
                    byteCount += len;
                    this.nanos += incrementTotalWrite(startNanos, len);
                }

                @Override
                public void close() throws IOException
                {
                    // The first close unregisters the stream with SystemUtils and closes it; later
                    // calls return at once.
                    if (closed) return;
                    SystemUtils.onAutoCloseableClose(handle, this);
                    final long startNanos = System.nanoTime();
                    closed = true;
                    try
                    {
                        super.close();
                    }
                    finally
                    {
                        this.nanos += incrementTotalWrite(startNanos, 0);
                        if (FileUtils.log.isDebugEnabled())
                        {
                            FileUtils.log.debug("File was open for append during " + DateUtils.formatDurationNanos(startOpen) + " IO " + DateUtils.formatTimeSpanNanos(this.nanos) + " " + ByteSize.toString(byteCount) + "  " + ByteSize.toString(byteCount * 1000L * 1000L * 1000L / (this.nanos + 1)) + "/s " + file);
                        }
                    }
                }

                @Override public String toString()
                {
                    return file.toString();
                }
            };
        }
        catch (ClosedByInterruptException | InterruptedIOException e)
        {
            throw new Interruption();
        }
        finally
        {
            incrementTotalWrite(startOpen, 0);
        }
    }

    // NO_ROOT_DIR when the file store cannot be resolved, for example for a missing path; UNKNOWN
    // off Windows or when the store is not of the class that declares the volume-type field;
    // otherwise FileStorageType.getType maps the field's int value.
    public static FileStorageType getStorageType(final File file)
    {
        final FileStore fileStore;
        try
        {
            fileStore = Files.getFileStore(file.toPath());
        }
        catch (IOException e)
        {
            return FileStorageType.NO_ROOT_DIR;
        }

        if (VOL_TYPE_FIELD == null) return FileStorageType.UNKNOWN;
        if (VOL_TYPE_FIELD.getDeclaringClass() != fileStore.getClass()) return FileStorageType.UNKNOWN;

        try
        {
            return FileStorageType.getType(VOL_TYPE_FIELD.getInt(fileStore));
        }
        catch (IllegalAccessException e)
        {
            return FileStorageType.UNKNOWN;
        }
    }

    // Creates the folder in the default temporary directory with a generated name starting with
    // prefix.
    public static File createTempDirectory(String prefix) throws IOException
    {
        return java.nio.file.Files.createTempDirectory(prefix).toFile();
    }

    public static File createTempDirectory(File parent, String prefix) throws IOException
    {
        return java.nio.file.Files.createTempDirectory(parent.toPath(), prefix).toFile();
    }

    // A no-op unless the system property enabled it at class load; applied after files or folders
    // are created by this class.
    public static void setDefaultPermissions(File file) throws IOException
    {
        if (!MAKE_NEWLY_CREATED_FILE_READABLE_AND_WRITABLE_FOR_ALL_USERS) return;

        setWritableForAllUsers(file);
    }

    /**
     * Makes the file readable and writable for all users. Failures are only reported on non-Windows systems
     * and only when the file exists.
     */
    public static void setWritableForAllUsers(File file) throws IOException
    {
        // setWritable with ownerOnly false targets every user; on Windows, or when the file is
        // gone, a false result is ignored.
        if (!file.setWritable(true, false) && !SystemUtils.IS_MS_WINDOWS && file.exists())
        {
            throw new IOException("Failed to make file writable for all users " + file);
        }
        if (!file.setReadable(true, false) && !SystemUtils.IS_MS_WINDOWS && file.exists()) // set all users
        {
            throw new IOException("Failed to make file readable for all users " + file);
        }
    }

    /**
     * Deletes the file, first clearing the DOS read-only flag or adding the POSIX owner write permission when needed.
     */
    public static void deleteReadonlyFiles(Path path, BasicFileAttributes basicFileAttributes) throws IOException
    {
        if (basicFileAttributes instanceof DosFileAttributes)
        {
            // The DOS read-only flag is cleared first because Files.delete fails on read-only
            // files on Windows.
            if (((DosFileAttributes)basicFileAttributes).isReadOnly()) Files.setAttribute(path, "dos:readonly", false);
        }

        if (basicFileAttributes instanceof PosixFileAttributes)
        {
            // The permissions are read fresh from the path, and the owner write bit is added and
            // written back only when missing.
            Set<PosixFilePermission> perms = Files.getPosixFilePermissions(path);
            if (!perms.contains(PosixFilePermission.OWNER_WRITE))
            {
                perms.add(PosixFilePermission.OWNER_WRITE);
                Files.setPosixFilePermissions(path, perms);
            }
        }

        Files.delete(path);
    }

    /**
     * Copies the POSIX permissions of the source to the target when both file systems support them.
     */
    public static void copyLinuxFilePermissionsIfAvailable(File source, File target) throws IOException
    {
        final PosixFileAttributeView posix1 = Files.getFileAttributeView(source.toPath(), PosixFileAttributeView.class);
        if (posix1 == null) return;

        final PosixFileAttributeView posix2 = Files.getFileAttributeView(target.toPath(), PosixFileAttributeView.class);
        if (posix2 == null) return;

        // Copies the full permission set, so the target loses any permission the source lacks.
        posix2.setPermissions(posix1.readAttributes().permissions());
    }
}

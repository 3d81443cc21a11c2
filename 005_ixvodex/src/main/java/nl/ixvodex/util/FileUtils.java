/*
 * Static helpers for working with files: moving, copying and deleting with retries, string
 * operations on paths and extensions, reading and writing text and bytes, directory searches and
 * locks. `parse` and `write` pick a parser or serializer branch by checking which interfaces it
 * implements. Most methods that touch the disk time themselves with ElapsedTime and pass the
 * elapsed time and byte count to incrementTotalRead or incrementTotalWrite. Those two methods add
 * to shared static AtomicLong counters and to the optional shared SpeedMonitor. Whole-file writers
 * open through newOutputStream with a Transaction and call commit only after the last byte, so an
 * exception leaves the try block without a commit. Many retry loops sleep between attempts, except
 * on the event dispatch thread.
 */
package nl.ixvodex.util;

import com.sun.jna.Native;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.Kernel32Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitOption;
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
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import javax.swing.filechooser.FileSystemView;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.AsynchronousOutputStream;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.io.AutoCloseableXMLStreamWriter;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.BinarySerializer;
import nl.ixvodex.util.io.CharsetProvider;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.io.InputStreamWrapper;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;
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

/**
 * Every member is static. The mutable state is speedMonitor and the four AtomicLong totals, which
 * all threads share.
 */
public final class FileUtils
{
    private static final Logger log = LogManager.getLogger();

    /**
     * These filters come from getExtFilter, so they accept only regular files and compare the
     * extension without regard to case; "A.TXT" passes TXT_FILE_FILTER, and a directory named
     * "x.txt" does not.
     */
    public static final FileFilter TXT_FILE_FILTER = getExtFilter("txt");
    public static final FileFilter XML_FILE_FILTER = getExtFilter("xml");
    public static final FileFilter ZIP_FILE_FILTER = getExtFilter("zip");
    /**
     * Accepts every entry, including directories and hidden files. The searchDirectoryStructure
     * overloads that take no filter use it.
     */
    public static final FileFilter ALL_FILES = new FileFilter()
    {
        @Override
        public boolean accept(File file)
        {
            return true;
        }
    };
    /**
     * Read once, when the class is initialised. Only the exact string "true" turns it on, so
     * "TRUE" or "yes" leave it off, and setting the property later has no effect.
     * setDefaultPermissions checks this flag.
     */
    private static final boolean MAKE_NEWLY_CREATED_FILE_READABLE_AND_WRITABLE_FOR_ALL_USERS = System.getProperty("makeNewlyCreatedFileReadableAndWritableForAllUsers",
                                                                                                                  "false")
                                                                                                      .equals("true");

    /**
     * Directories are rejected before the hidden check, so only visible non-directory entries
     * pass.
     */
    public static final FileFilter ALL_VISIBLE_FILES_EXCLUDING_DIRS = new FileFilter()
    {
        @Override
        public boolean accept(File file)
        {
            if (file.isDirectory())
                return false;
            return !file.isHidden();
        }
    };

    /**
     * Both visitors are single static instances. delete and cleanDir pass them to
     * Files.walkFileTree on every call and from every thread.
     */
    private static final SimpleFileVisitor<Path> DELETE_DIR_VISITOR = new DeleteDirVisitor();
    private static final SimpleFileVisitor<Path> CLEAN_DIR_VISITOR = new CleanDirVisitor();

    /**
     * A null value means no byte counts are reported. incrementTotalRead and incrementTotalWrite
     * copy the field into a local first, so the value they check for null is the same one they
     * call.
     */
    private static SpeedMonitor speedMonitor = null;

    public static SpeedMonitor getSpeedMonitor()
    {
        return speedMonitor;
    }

    public static void setSpeedMonitor(SpeedMonitor speedMonitor)
    {
        FileUtils.speedMonitor = speedMonitor;
    }

    /**
     * Accepts any directory, hidden ones included.
     */
    public static final FileFilter DIRS = new FileFilter()
    {
        @Override
        public boolean accept(File file)
        {
            return file.isDirectory();
        }
    };

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private FileUtils()
    {
    }

    /**
     * This String overload always passes REPLACE_EXISTING, so an existing target file is
     * overwritten.
     */
    public static void move(String sourceFileName, String targetFileName) throws IOException
    {
        move(new File(sourceFileName), new File(targetFileName), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The source keeps its own name inside the directory; moving /a/x.txt to /b gives /b/x.txt.
     */
    public static File moveToDirectory(File source, File directory, CopyOption... options) throws IOException
    {
        return move(source, new File(directory, source.getName()), options);
    }

    /**
     * Passes Timeout.EXPIRED as the budget for the retry phase that follows the first fifteen
     * access-denied attempts.
     */
    public static File move(File source, File target, CopyOption... options) throws IOException
    {
        return move(source, target, Timeout.EXPIRED, options);
    }

    /**
     * <p>Moves the source file or a directory to the target file.</p>
     *
     * @param source the source
     * @param target the target
     * @param options move file options, the same as {@link Files#move(Path, Path, CopyOption...)}
     * @return target
     * @throws IOException          when any error occurs
     * @throws NoSuchFileException  when source does not exist
     */
    public static File move(File source, File target, Timeout timeout, CopyOption... options) throws IOException
    {
        // Only the first AccessDeniedException is kept. When the timeout runs out, the error
        // thrown is the original one, not the latest retry.
        AccessDeniedException accessDeniedException = null;
        try
        {
            // This loop has no end condition. It leaves only by returning or by throwing, and i
            // counts the attempts made so far.
            for (int i = 0; ; i++)
            {
                try
                {
                    // Each attempt gets its own timer, so every try is counted as a separate write
                    // interval.
                    ElapsedTime timer = ElapsedTime.start();
                    try
                    {
                        // use java.nio.file.Files.move because of copy option ATOMIC_MOVE
                        Files.move(source.toPath(), target.toPath(), options);
                        return target;
                    }
                    finally
                    {
                        // Bytes count as written only when ATOMIC_MOVE was not requested and the
                        // two paths' file system providers differ. Otherwise the move is recorded
                        // as time with 0 bytes.
                        incrementTotalWrite(timer, !ObjectArrayUtils.containsReference(options, StandardCopyOption.ATOMIC_MOVE) && !isAtomicMovePossible(source, target) ? source.length() : 0);
                    }
                }
                catch (NoSuchFileException ex)
                {
                    // A NoSuchFileException on the first attempt is taken to mean the target's
                    // parent does not exist, so the parent chain is created and the loop tries
                    // again. A second NoSuchFileException, for example because the source itself
                    // does not exist, is rethrown and then wrapped below.
                    if (i > 0)
                        throw ex;
                    // If i = 0 create the parent dirs and try again
                    ensureDirExists(target.getParentFile());
                }
                catch (DirectoryNotEmptyException ex)
                {
                    // Files.move reports this when, for example, a non-empty target directory
                    // would be replaced. The source's children are then moved into the target one
                    // by one, merging the two trees. The emptied source directory itself is not
                    // removed here.
                    moveFilesOneByOne(source, target, timeout, options);
                    return target;
                }
                catch (AccessDeniedException ex)
                {
                    // file could not be moved in the first attempt because the target parent folder does not exist
                    if (i == 0 && !exists(target.getParentFile()))
                        ensureDirExists(target.getParentFile());
                    else
                    {
                        // file could not be moved in the first attempt because the target already exists
                        if (i == 0 && target.exists())
                        {
                            // a dir can not be moved atomically onto an existing dir, so fail fast
                            if (source.isDirectory() && ObjectArrayUtils.containsReference(options, StandardCopyOption.ATOMIC_MOVE))
                                throw new IOException(String.format("dir %s already exists", target));
                            else if (source.isDirectory()) // move files one by one
                            {
                                // A directory landing on an existing directory without ATOMIC_MOVE
                                // is merged entry by entry, recursing through move.
                                moveFilesOneByOne(source, target, timeout, options);
                                return target;
                            }
                            // An existing target that is not a directory, met on the first
                            // attempt, is not retried; the exception is wrapped by the outer
                            // catch.
                            throw ex;
                        }
                        // From here on the error counts as transient, for example a lock held by
                        // another process.
                        if (accessDeniedException == null)
                            accessDeniedException = ex;
                        // sleep is skipped on the event dispatch thread
                        if (i < 15)
                        {
                            if (!ThreadUtils.isEventDispatchThread())
                                ThreadUtils.sleep(i * 10);
                        }
                        else
                        {
                            // After 15 attempts, retries continue every 100 ms only while the
                            // timeout reports time left. After that, the first recorded
                            // AccessDeniedException is thrown.
                            if (!timeout.isTimeLeft())
                                throw accessDeniedException;
                            if (!ThreadUtils.isEventDispatchThread())
                                ThreadUtils.sleep(100);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Every failure is rethrown as a plain IOException naming both paths, with the
            // original as the cause. Code that needs to tell NoSuchFileException apart has to
            // inspect getCause. Nested moves of children add one wrapping layer per level.
            throw new IOException(String.format("Failed to move %s to %s due %s", source, target, ExceptionUtils.getMessage(ex)), ex);
        }
    }

    /**
     * Compares the providers of the two paths' file systems by reference. Paths obtained through
     * File.toPath belong to the default file system.
     */
    private static boolean isAtomicMovePossible(File source, File target)
    {
        return ObjectUtils.ignoreCloseable(source.toPath().getFileSystem()).provider() == ObjectUtils.ignoreCloseable(target.toPath().getFileSystem()).provider();
    }

    /**
     * listFiles returns null when the source is not a readable directory, and that case is
     * reported as NoSuchFileException. Each child is moved with the same timeout and options, so a
     * child directory that collides recurses into this method again.
     */
    private static void moveFilesOneByOne(final File source, final File target, final Timeout timeout, final CopyOption[] options) throws IOException
    {
        File[] files = source.listFiles();
        if (files == null)
            throw new NoSuchFileException(source.getPath());
        for (File file : files)
            move(file, new File(target, file.getName()), timeout, options);
    }

    /**
     * Recorded as a read of 0 bytes, so only the time it took is added to the totals.
     */
    public static boolean exists(File file)
    {
        Arguments.require.notNull(file);
        ElapsedTime timer = ElapsedTime.start();
        boolean result = Files.exists(file.toPath());
        incrementTotalRead(timer, 0);
        return result;
    }

    public static void copy(String fromFileName, String toFileName) throws IOException
    {
        copy(new File(fromFileName), new File(toFileName));
    }

    /**
     * A source that is neither a regular file nor a directory, such as a path that does not exist,
     * is silently ignored.
     */
    public static void copy(File from, File to) throws IOException
    {
        if (from.isFile())
            copyFile(from, to);
        else if (from.isDirectory())
            copyDir(from, to);
    }

    /**
     * dest is created with mkdirs when absent, and an existing non-directory dest is rejected.
     * Each entry is copied under dest with its own name, and the first failure stops the loop.
     */
    public static void copy(File[] files, File dest) throws IOException
    {
        if (dest.exists())
        {
            if (!dest.isDirectory())
                throw new IOException("dest dir is not a directory");
        }
        else if (!dest.mkdirs())
            throw new IOException("Can not create " + dest);
        for (File file : files)
        {
            copy(file, new File(dest, file.getName()));
        }
    }

    /**
     * If the target does not exist, its parent chain is created first. If the target is an
     * existing directory, the file is copied into it under the source's name. The data goes
     * through a transactional stream committed only after the whole copy, using an 8192-byte
     * buffer.
     */
    private static void copyFile(File from, File to) throws IOException
    {
        Arguments.require.notNull(from).notNull(to);
        if (!from.exists())
            throw new IOException("source not found: " + from);

        if (!from.canRead())
            throw new IOException("source is unreadable: " + from);

        // parent() is used instead of getParentFile so that a bare relative name such as "out.txt"
        // resolves to the working directory instead of null.
        if (!to.exists())
            ensureDirExists(parent(to));
        else if (to.isDirectory())
            to = new File(to, from.getName());

        // try-with-resources closes in reverse order: out, then in, then the transaction. The
        // output stream is closed after commit has been called or skipped.
        try (Transaction transaction = new Transaction();
             InputStream in = newInputStream(from);
             OutputStream out = newOutputStream(to, transaction))
        {
            IOUtils.copyInterruptible(in, out, new byte[8192]);
            transaction.commit();
        }
        try
        {
            setLastModified(to, from.lastModified());
        }
        catch (IOException e)
        {
            // Failing to copy the timestamp is only logged at debug level, and the copy still
            // counts as done. The permission step below still runs.
            log.debug("Failed to copy last modified from %s  to %s", from, to);
        }
        setDefaultPermissions(to);
    }

    /**
     * Recursive directory copy. Only entries that are directories recurse here; every other entry
     * goes to copyFile.
     */
    private static void copyDir(File from, File to) throws IOException
    {
        /* skip svn */
        if (from.getName().equalsIgnoreCase(".svn"))
            return;

        if (!from.exists())
            throw new IOException("source not found: " + from);
        if (!from.canRead())
            throw new IOException("source is unreadable: " + from);
        // An existing regular file as the target is refused, but an existing directory is reused
        // and merged into.
        if (to.isFile())
            throw new IOException("cannot copy directory " + from + " to file " + to);

        ensureDirExists(to);
        // list returns null on an I/O error even after the checks above; that case copies nothing
        // and raises no error.
        String[] files = from.list();
        if (files == null)
            return;
        for (String file : files)
        {
            File newFrom = new File(from, file);
            File newTo = new File(to, file);
            if (newFrom.isDirectory())
                copyDir(newFrom, newTo);
            else
                copyFile(newFrom, newTo);
        }
    }

    /**
     * getParent is null for bare names. "a.txt" maps to the user.dir directory, and an absolute
     * path with no parent maps to the separator root.
     */
    private static File parent(File file)
    {
        String pfn = file.getParent();
        if (pfn == null)
        {
            if (file.isAbsolute())
                return new File(File.separator);
            else
                return new File(System.getProperty("user.dir"));
        }
        return new File(pfn);
    }

    /**
     * A null array is ignored. The first file that fails to delete stops the loop and propagates.
     */
    public static void delete(File[] files) throws IOException
    {
        if (files == null)
            return;
        for (File file : files)
        {
            delete(file);
        }
    }

    /**
     * Be sure that you know what's you are doing when calling this method.
     * It will remove all files and subdirectories of the directory provided.
     *
     * @param dir directory for which you want clean
     * @throws IOException
     */
    public static void cleanDir(File dir) throws IOException
    {
        // The walk deletes the directory's contents through CLEAN_DIR_VISITOR.
        Arguments.require.notNull(dir);
        try
        {
            Files.walkFileTree(dir.toPath(), CLEAN_DIR_VISITOR);
        }
        catch (NoSuchFileException ex)
        {
            // The path is put in the message; the original exception is not attached as the cause.
            throw new NoSuchFileException("File not found " + dir);
        }
        catch (DirectoryNotEmptyException ex)
        {
            // retry clean. it will fail if at least one directory still not empty
            for (int i = 0; i < 100; i++)
            {
                try
                {
                    Files.walkFileTree(dir.toPath(), CLEAN_DIR_VISITOR);
                    return;  // all directories were cleaned
                }
                catch (DirectoryNotEmptyException e)
                {
                    // nothing to do
                }
            }
            // last attempt clean or throw exception
            Files.walkFileTree(dir.toPath(), CLEAN_DIR_VISITOR);
        }
    }

    /**
     * Files.delete is used underneath, so a path that does not exist raises NoSuchFileException.
     */
    public static void delete(File file) throws IOException
    {
        delete(file, false);
    }

    public static void delete(String fileName) throws IOException
    {
        delete(new File(fileName));
    }

    /**
     * Same result as the String overload, applied to file.getPath().
     */
    public static String getFileExt(File file)
    {
        Arguments.require.notNull(file);
        return getFileExt(file.getPath());
    }

    /**
     * Scans backwards and stops at the first '/' or '\'. "a.tar.gz" gives "gz", "dir.d/file" gives
     * "", "file." gives "", and ".bashrc" gives "bashrc". Unlike getPathWithoutExt, ':' does not
     * stop the scan.
     */
    public static String getFileExt(String path)
    {
        int i = path.length() - 1;
        while (i >= 0)
        {
            char ch = path.charAt(i);
            if (ch == '/')
                return "";
            if (ch == '\\')
                return "";
            if (ch == '.')
                return path.substring(i + 1);
            i--;
        }
        return "";
    }

    /**
     * Strips only a leading two-character drive prefix: "C:\x" gives "\x", "C:" gives "", and "ab"
     * and "/x" come back unchanged. A null path returns null.
     */
    public static String getPathWithoutDriveLetter(String path)
    {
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
     * Cuts at the last dot of the final name only. "dir/a.b.c" gives "dir/a.b", while "dir.x/file"
     * and "C:file" come back unchanged, because '/', '\' or ':' is met before any dot.
     */
    public static String getPathWithoutExt(String path)
    {
        int i = path.length() - 1;
        while (i >= 0)
        {
            char ch = path.charAt(i);
            if (ch == '/')
                return path;
            if (ch == '\\')
                return path;
            if (ch == ':')
                return path;
            if (ch == '.')
                return path.substring(0, i);
            i--;
        }
        return path;
    }

    public static String getNameWithoutExt(String s)
    {
        // Returns all characters after the last slash up until the last dot
        Arguments.require.notNull(s);
        // end starts at the full length and moves only at the first dot met from the right, which
        // is the last dot. "C:\dir\a.tar.gz" gives "a.tar", ".hidden" gives "", and "noext" gives
        // "noext".
        int end = s.length();
        int i = s.length() - 1;
        while (i >= 0)
        {
            char ch = s.charAt(i);
            if (ch == '/')
                return s.substring(i + 1, end);
            if (ch == '\\')
                return s.substring(i + 1, end);
            if (ch == ':')
                return s.substring(i + 1, end);
            if (ch == '.' && end == s.length())
                end = i;
            i--;
        }
        return s.substring(0, end);
    }

    /**
     * Same rules as the String overload, applied to file.getPath().
     */
    public static String getNameWithoutExt(File file)
    {
        Arguments.require.notNull(file);
        return getNameWithoutExt(file.getPath());
    }

    /**
     * Uses the same rules as getPathWithOtherExtension, applied to file.getPath().
     */
    public static File getFileWithOtherExtension(File file, String ext)
    {
        Arguments.require.notNull(file);
        return new File(getPathWithOtherExtension(file.getPath(), ext));
    }

    /**
     * ext is expected without a leading dot: ("dir/a.txt", "xml") gives "dir/a.xml", ("dir/a",
     * "xml") gives "dir/a.xml", and ".xml" would give "dir/a..xml".
     */
    public static String getPathWithOtherExtension(String path, String ext)
    {
        return getPathWithoutExt(path) + "." + ext;
    }

    public static String getShortPath(String filepath)
    {
        return getShortPath(new File(filepath));
    }

    /**
     * On Windows the path goes through GetShortPathNameW into a 128-char buffer, and
     * Native.toString reads up to the first NUL. On other systems the path comes back unchanged.
     */
    public static String getShortPath(File file)
    {
        if (SystemUtils.IS_MS_WINDOWS)
        {
            char[] shortPath = new char[128];
            Kernel32Lib.GetShortPathNameW(new WString(file.getPath()), shortPath, 128);
            return Native.toString(shortPath);
        }
        return file.getPath();
    }

    public static String readText(String fileName) throws IOException
    {
        return readText(new File(fileName));
    }

    /**
     * Reads the whole file into memory first, then hands the bytes and the path to
     * IOUtils.readText for decoding.
     */
    public static String readText(File file) throws IOException
    {
        return IOUtils.readText(readBytes(file), file.getPath());
    }

    public static String readText(String fileName, Charset charset) throws IOException
    {
        return readText(new File(fileName), charset);
    }

    /**
     * The stream opened through newInputStream is counted in the read totals and closed by the try
     * block.
     */
    public static String readText(File file, Charset charset) throws IOException
    {
        try (InputStream in = newInputStream(file))
        {
            return IOUtils.readText(in, file.getPath(), charset);
        }
    }

    /**
     * InputStreamReader without a charset decodes with the platform default. An empty file gives
     * null.
     */
    public static String readFirstLine(File file) throws IOException
    {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(newInputStream(file))))
        {
            return in.readLine();
        }
    }

    public static String readFirstLine(String fileName) throws IOException
    {
        return readFirstLine(new File(fileName));
    }

    /**
     * Reads every line to reach the last one. It opens a FileReader directly, so this read is not
     * counted in the totals and the platform default charset applies. An empty file gives null.
     */
    public static String readLastLine(File file) throws IOException
    {
        Arguments.require.notNull(file);
        try (BufferedReader r = new BufferedReader(new FileReader(file)))
        {
            String last = null;
            String line;
            while ((line = r.readLine()) != null)
            {
                last = line;
            }
            return last;
        }
    }

    public static String[] readAllLines(String fileName) throws IOException
    {
        return readAllLines(new File(fileName));
    }

    /**
     * newDeflatedInputStream decompresses a ".gz" file on the fly, so the lines are those of the
     * uncompressed content.
     */
    public static String[] readAllLines(File file) throws IOException
    {
        try (BufferedReader r = new BufferedReader(new AutoCharsetStreamReader(newDeflatedInputStream(file), Charset.defaultCharset())))
        {
            return IOUtils.readAllLines(r);
        }
    }

    /**
     * Same as the overload above, with charset handed to AutoCharsetStreamReader instead of the
     * platform default.
     */
    public static String[] readAllLines(File file, Charset charset) throws IOException
    {
        try (BufferedReader r = new BufferedReader(new AutoCharsetStreamReader(newDeflatedInputStream(file), charset)))
        {
            return IOUtils.readAllLines(r);
        }
    }

    public static String readLastLine(String fileName) throws IOException
    {
        return readLastLine(new File(fileName));
    }

    public static void writeText(String fileName, String text) throws IOException
    {
        writeText(new File(fileName), text);
    }

    /**
     * If writeText throws, the try block exits without commit, so the commit step is reached only
     * after all of the text has been written.
     */
    public static void writeText(File file, String text) throws IOException
    {
        try (Transaction transaction = new Transaction();
             OutputStream out = newOutputStream(file, transaction))
        {
            IOUtils.writeText(out, text);
            transaction.commit();
        }
    }

    /**
     * THIS METHOD IS NOT ATOMIC IF THE TEXT IS LARGE
     */
    public static void appendText(File file, String text) throws IOException
    {
        try (OutputStream out = newOutputStreamForAppend(file))
        {
            IOUtils.writeText(out, text);
        }
    }

    public static void writeText(String fileName, Charset charset, String text) throws IOException
    {
        writeText(new File(fileName), charset, text);
    }

    /**
     * Same as writeText without a charset, except that the text is encoded with charset.
     */
    public static void writeText(File file, Charset charset, String text) throws IOException
    {
        try (Transaction transaction = new Transaction();
             OutputStream out = newOutputStream(file, transaction))
        {
            IOUtils.writeText(out, charset, text);
            transaction.commit();
        }
    }


    public static byte[] readBytes(String fileName) throws IOException
    {
        return readBytes(new File(fileName));
    }

    /**
     * The array is sized from file.length() before reading, and readFully fills exactly that many
     * bytes, so anything appended after the length call is not read.
     */
    public static byte[] readBytes(File file) throws IOException
    {
        try (InputStream in = newInputStream(file))
        {
            byte[] bytes = new byte[(int) file.length()];
            IOUtils.readFully(in, bytes);
            return bytes;
        }
    }

    public static void writeBytes(String fileName, byte[] bytes) throws IOException
    {
        writeBytes(new File(fileName), bytes);
    }

    public static void writeBytes(File file, byte[] bytes) throws IOException
    {
        // The null check runs before the output stream is opened, so a null array does not start a
        // file.
        Arguments.require.notNull(bytes);
        try (Transaction transaction = new Transaction();
             OutputStream out = newOutputStream(file, transaction))
        {
            out.write(bytes);
            transaction.commit();
        }
    }

    public static void writeBytes(File file, byte[][] bytes) throws IOException
    {
        // The array and every element are checked before opening, so a null chunk cannot leave a
        // half-written file.
        Arguments.require.notNull(bytes).notContainsNull(bytes);
        try (Transaction transaction = new Transaction();
             OutputStream out = newOutputStream(file, transaction))
        {
            for (byte[] b : bytes)
                out.write(b);
            transaction.commit();
        }
    }

    /**
     * Only the transaction and the output are resources here. The caller keeps ownership of in and
     * has to close it.
     */
    public static void writeBytes(File file, InputStream in) throws IOException
    {
        try (Transaction transaction = new Transaction();
             OutputStream out = newOutputStream(file, transaction))
        {
            IOUtils.copy(in, out, new byte[2048]);
            transaction.commit();
        }
    }

    /**
     * A null result from listFiles is split into two errors: "Not a directory" when the path is a
     * file, and NoSuchFileException otherwise, which covers paths that do not exist and unreadable
     * directories.
     */
    public static File[] listFiles(File folder) throws IOException
    {
        Arguments.require.notNull(folder);
        File[] files = folder.listFiles();
        if (files == null && folder.isFile())
            throw new IOException("Not a directory " + folder);
        if (files == null)
            throw new NoSuchFileException(folder.getPath());
        return files;
    }

    /**
     * Returns the files in the folder that are accepted by the java.io.FileFilter.
     */
    public static File[] listFiles(final File folder, final FileFilter fileFilter) throws IOException
    {
        Arguments.require.notNull(folder);
        // Same null handling as listFiles(File). The filter only narrows a successful listing.
        File[] files = folder.listFiles(fileFilter);
        if (files == null && folder.isFile())
            throw new IOException("Not a directory " + folder);

        if (files == null)
            throw new NoSuchFileException(folder.getPath());

        return files;
    }

    /**
     * Uses ALL_FILES, so every file under the folder is returned; directories are entered but not
     * listed.
     */
    public static File[] searchDirectoryStructure(String folder)
    {
        return searchDirectoryStructure(new File(folder), FileUtils.ALL_FILES);
    }

    public static File[] searchDirectoryStructure(String folder, FileFilter fileFilter)
    {
        return searchDirectoryStructure(new File(folder), fileFilter);
    }

    /**
     * List of all files in this dir and all subdirs.
     *
     * @param folder to search files for
     * @return all matching files in this dir and its subdirs
     */
    public static File[] searchDirectoryStructure(File folder)
    {
        return searchDirectoryStructure(folder, FileUtils.ALL_FILES, false);
    }

    public static File[] searchDirectoryStructure(File folder, FileFilter fileFilter)
    {
        return searchDirectoryStructure(folder, fileFilter, false);
    }

    /**
     * The filter applies only to non-directories; every subdirectory is entered whatever the
     * filter says. With addEmptyDir, a directory is added when nothing was added beneath it, which
     * includes directories whose files were all rejected. With a txt filter, a folder holding only
     * .log files is listed itself.
     */
    public static File[] searchDirectoryStructure(File folder, FileFilter fileFilter, boolean addEmptyDir)
    {
        Arguments.require.notNull(folder);
        ArrayBuilder<File> files = Clasz.files.newArrayBuilder();
        searchDirectoryStructure(folder, fileFilter, addEmptyDir, files);
        return files.build();
    }

    private static void searchDirectoryStructure(File folder, FileFilter fileFilter, boolean addEmptyDir, ArrayBuilder<File> files)
    {
        // Recursive step; files collects results across every level.
        File[] nestedFiles = folder.listFiles();
        if (nestedFiles == null)
        {
            // A path that does not exist is treated as empty, and a regular file raises
            // IllegalArgumentException. An existing directory that cannot be listed also yields
            // nothing.
            if (!folder.exists())
                return;
            if (!folder.isDirectory())
                throw new IllegalArgumentException(folder + " is not a directory");
            return;
        }

        for (File file : nestedFiles)
        {
            if (file.isDirectory())
            {
                // Comparing the builder size before and after the recursive call tells whether
                // anything was found beneath this directory.
                int size = files.size();
                searchDirectoryStructure(file, fileFilter, addEmptyDir, files);
                if (size == files.size() && addEmptyDir)
                    files.add(file);
            }
            else if (fileFilter.accept(file))
                files.add(file);
        }
    }

    /**
     * Collects each accepted file into an array through the Consumer overload.
     */
    public static File[] walkFileTree(File root, int maxDepth, final BiPredicate<File, BasicFileAttributes, IOException> included) throws IOException
    {
        ArrayBuilder<File> files = Clasz.files.newArrayBuilder();
        walkFileTree(root, maxDepth, included, files::add);
        return files.build();
    }

    /**
     * @param included a predicate that accepts the current file and tells if this file
     *                 should be processed by the onFile method. The onFile method only is
     *                 invoked when the predicate returns true.
     * @param onFile   a handler that is invoked on discovered files where the included
     *                 predicate matched with the discovery
     */
    public static void walkFileTree(File root, int maxDepth, BiPredicate<File, BasicFileAttributes, IOException> included, Consumer<File, IOException> onFile) throws IOException
    {
        Arguments.require.notNull(root);
        PredicateFileVisitor visitor = new PredicateFileVisitor(included, onFile);
        // FileVisitOption has the single constant FOLLOW_LINKS, so allOf makes the walk follow
        // symbolic links. maxDepth 0 visits only the root itself.
        Files.walkFileTree(root.toPath(), EnumSet.allOf(FileVisitOption.class), maxDepth, visitor);
    }

    public static File getAbsoluteFile(File currentFile, String relative)
    {
        Arguments.require.notNull(currentFile).notNull(relative);
        return getAbsoluteFile(currentFile, new File(relative));
    }

    /**
     * currentFile is treated as a directory. Each leading ".." takes three characters ("../" or
     * "..\") off rel and moves up one parent. With /a/b/c and "../../x", rel becomes "../x" then
     * "x", curFile becomes /a/b then /a, and the result is /a/x.
     */
    public static File getAbsoluteFile(File currentFile, File relative)
    {
        Arguments.require.notNull(currentFile).notNull(relative);
        if (relative.isAbsolute())
            return relative;
        File curFile = currentFile;
        String rel = relative.getPath();
        while (rel.startsWith(".."))
        {
            rel = rel.substring(3);
            curFile = curFile.getParentFile();
        }
        return new File(curFile, rel);
    }

    /**
     * Null arguments give null and relative files come back unchanged. to's absolute path is
     * matched against file's absolute path as a plain string prefix, not by path components. On a
     * match, "../" is joined to the rest of the path; files outside to come back unchanged.
     */
    public static File getRelativeFile(File file, File to)
    {
        if (file == null)
            return null;
        if (to == null)
            return null;
        if (!file.isAbsolute())
            return file;
        String fromFilePath = to.getAbsolutePath();
        String toFilePath = file.getAbsolutePath();
        if (toFilePath.startsWith(fromFilePath))
        {
            String newToPath = "../" + toFilePath.substring(fromFilePath.length());
            return new File(newToPath);
        }
        else
            return file;
    }

    /**
     * Rejects exactly the nine characters listed; every other char, control characters included,
     * is accepted.
     */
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
            case '<':
            case '>':
            case '|':
                return false;
            default:
                return true;
        }
    }

    public static boolean isValidFileName(String fileName)
    {
        for (int i = 0, d = fileName.length(); i < d; i++)
        {
            if (!isValidFileNameChar(fileName.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * When nothing needs replacing, the same String instance is returned. Otherwise every rejected
     * char is swapped: "a:b?.txt" with '_' gives "a_b_.txt".
     */
    public static String replaceInvalidFileNameChars(String fileName, char replaceWith)
    {
        if (isValidFileName(fileName))
            return fileName;

        char[] fileNameChars = fileName.toCharArray();
        for (int i = 0; i < fileNameChars.length; i++)
        {
            char c = fileNameChars[i];
            if (!isValidFileNameChar(c))
                fileNameChars[i] = replaceWith;
        }
        return new String(fileNameChars);
    }

    public static boolean binaryEquals(File file1, File file2) throws IOException
    {
        // Comparing lengths first avoids opening either file when the sizes already differ.
        if (file1.length() != file2.length())
            return false;

        try (InputStream in1 = newInputStream(file1);
             InputStream in2 = newInputStream(file2))
        {
            return IOUtils.binaryEquals(in1, in2);
        }
    }

    /**
     * Resolves a dummy relative name against the working directory and takes its parent, which is
     * the current directory as an absolute File.
     */
    public static File getCurrentDir()
    {
        return new File("x").getAbsoluteFile().getParentFile();
    }

    /**
     * Does nothing when the length already matches. For a file that does not exist and size 0,
     * length() is 0, so no file is created. Otherwise RandomAccessFile in "rw" mode creates the
     * file if needed, and setLength shrinks or extends it.
     */
    public static void truncate(File file, long size) throws IOException
    {
        Arguments.require.notNull(file);
        if (file.length() == size)
            return;
        try (RandomAccessFile rf = new RandomAccessFile(file, "rw"))
        {
            rf.setLength(size);
        }
    }

    /**
     * Resolves relativePath against folder, checks it with ensureWritable, and returns the
     * resolved file.
     */
    public static File ensureWritable(File folder, String relativePath) throws IOException
    {
        File file = new File(folder, relativePath);
        ensureWritable(file);
        return file;
    }

    /**
     * Checks if processing the file is possible.
     * This means it makes sure that no other processes block the file for reading and writing.
     * <p/>
     * On Linux there is no explicit option to obtain a lock on a file, which means that
     * file locking is done using semaphores so other process is still able to edit the file.
     * To reduce the number of cases where undefined behavior may occur you should call the
     * ensureWritable method to obtain a write lock.
     *
     * @return true if the file is writable
     */
    public static boolean ensureWritable(File file) throws IOException
    {
        // The method only ever returns true; a file that cannot be written is reported by an
        // exception.
        Arguments.require.notNull(file);

        ElapsedTime elapsedTime = ElapsedTime.start();
        try
        {
            // Opening with APPEND alone neither truncates nor creates. Existing content is
            // untouched, and a file that does not exist raises NoSuchFileException.
            try (OutputStream out = java.nio.file.Files
                    .newOutputStream(file.toPath(), StandardOpenOption.APPEND))
            {
                return true;
            }
        }
        catch (NoSuchFileException ex)
        {
            // For a file that does not exist, creating and then deleting it shows that the
            // directory accepts new files. The file does not exist afterwards.
            OutputStream out = Files.newOutputStream(file.toPath());
            if (out != null)
                out.close();
            Files.delete(file.toPath());
            return true;
        }
        catch (IOException | Error | RuntimeException ex)
        {
            // The interrupt check runs before rethrowing, so an interrupted thread sees that state
            // instead of only the I/O error.
            ThreadUtils.checkInterrupted();
            throw ex;
        }
        finally
        {
            incrementTotalRead(elapsedTime, 0);
        }
    }

    /**
     * Adds the size of each entry; the first entry that fails stops the sum with its exception.
     */
    public static long size(File[] files) throws IOException
    {
        long sum = 0;
        for (File file : files)
        {
            sum += size(file);
        }
        return sum;
    }

    public static long size(File file) throws IOException
    {
        Arguments.require.notNull(file);
        Path path = file.toPath();
        // readAttributes follows symbolic links, so a link to a regular file reports the target's
        // size. Kinds other than files and directories, such as devices, count as 0.
        BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class);
        if (attrs.isRegularFile())
            return attrs.size();
        if (!attrs.isDirectory())
            return 0;
        // The one-element array lets SizeFileVisitor add into a value this method reads after the
        // walk.
        long[] size = {0};
        Files.walkFileTree(path, new SizeFileVisitor(size));
        return size[0];
    }

    public static long creationTime(File file) throws IOException
    {
        Arguments.require.notNull(file);
        // Where the file system keeps no creation time, BasicFileAttributes documents an
        // implementation-specific default, typically the last-modified time or the epoch.
        BasicFileAttributes attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
        return attrs.creationTime().toMillis();
    }

    /**
     * Compares the absolute and canonical paths after trimming one trailing '.', '/' or '\' and
     * upper-casing the drive letter. Paths of different length, for example through links, and any
     * IOException give true. So false means a same-length pair that differs in case elsewhere,
     * such as "c:\Data\x" against "C:\data\x".
     */
    public static boolean caseEqualsIgnoringDriveLetter(File file)
    {
        try
        {
            String a = file.getAbsolutePath();
            String b = getCanonicalPath(file);
            a = removeDecoration(a);
            b = removeDecoration(b);
            if (a.length() != b.length())
                return true;
            return driveLetterToUpperCase(a).equals(driveLetterToUpperCase(b));
        }
        catch (IOException e)
        {
            return true;
        }
    }

    /**
     * Only a lower-case letter followed by ':' changes: "c:\x" gives "C:\x". "C:\x", "/x" and
     * single characters come back unchanged.
     */
    public static String driveLetterToUpperCase(String a)
    {
        if (a.length() < 2)
            return a;
        if (a.charAt(1) != ':')
            return a;
        char drive = a.charAt(0);
        if (Character.isUpperCase(drive))
            return a;
        return TextUtils.toUpperCase(drive) + a.substring(1);
    }

    /**
     * Removes at most one trailing '.', '/' or '\': "C:\dir\" gives "C:\dir", and "a//" gives
     * "a/".
     */
    private static String removeDecoration(String a)
    {
        if (a.isEmpty())
            return a;
        char lastCh = a.charAt(a.length() - 1);
        boolean d = lastCh == '.' || lastCh == '/' || lastCh == '\\';
        if (!d)
            return a;
        return a.substring(0, a.length() - 1);
    }

    public static FileFilter getExtFilter(final String ext)
    {
        Arguments.require.notNull(ext);
        return new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                // Only regular files pass; the extension comes from getFileExt and is compared
                // ignoring case.
                return file.isFile() && ext.equalsIgnoreCase(getFileExt(file));
            }
        };
    }

    public static FileFilter getNameWithExtFilter(final String nameWithExt)
    {
        Arguments.require.notNull(nameWithExt);
        return new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                // The whole name must match ignoring case, so "Data.XML" passes a filter for
                // "data.xml".
                return file.isFile() && file.getName().equalsIgnoreCase(nameWithExt);
            }
        };
    }

    public static FileFilter getNameStartWithFilter(final String namePrefix)
    {
        Arguments.require.notNull(namePrefix);

        return new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                //noinspection SimplifiableIfStatement
                if (!file.isFile())
                    return false;
                // The isFile check comes first, so directories are rejected even when their name
                // matches the prefix.
                return TextUtils.startsWithIgnoreCase(file.getName(), namePrefix);
            }
        };
    }

    public static FileFilter getFileExtStartWithFilter(final String extPrefix)
    {
        Arguments.require.notNull(extPrefix);

        return new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                // Matches on the start of the extension: "tif" accepts both "a.tif" and "a.tiff".
                // Only regular files pass.
                String ext = getFileExt(file);
                return file.isFile() && TextUtils.startsWithIgnoreCase(ext, extPrefix);
            }
        };
    }

    /**
     * Get the files which are a direct child of the given folder.
     *
     * @param folder The parent folder to search.
     * @return The list of files found in the given folder.
     */
    public static File[] getFiles(File folder)
    {
        if (folder == null)
            throw new IllegalArgumentException("folder == null");
        else if (folder.isFile())
            throw new IllegalArgumentException("Argument 'folder' is not a directory !");

        return folder.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File pathname)
            {
                return pathname.isFile();
            }
        });
    }

    /**
     * Returns true if the last modified times of both files differ at most 2 milliseconds.
     */
    public static boolean lastModifiedApproximatelyEquals(File file, File expectedFile)
    {
        // Identical references, including two nulls, return true before the null check.
        // lastModified is 0 for files that do not exist, so two such files compare equal. Times
        // 1000 and 1002 match, 1000 and 1003 do not.
        if (file == expectedFile) return true;
        Arguments.require.notNull(file).notNull(expectedFile);
        return Math.abs(file.lastModified() - expectedFile.lastModified()) <= 2L;
    }

    /**
     * Ensures that the given directory specified by a dir and subdir exist.
     * Creates necessary directories if required.
     *
     * @param dir    Parent directory
     * @param subdir Name of the subdir
     * @return The directory if exists now.
     * @throws IOException If i/o error occurs.
     */
    public static File ensureDirExists(File dir, String subdir) throws IOException
    {
        // Resolves subdir against dir and returns the resulting directory.
        Arguments.require.notNull(dir).notNull(subdir);

        return ensureDirExists(new File(dir, subdir));
    }

    public static File ensureDirExists(String fullDirPath) throws IOException
    {
        Arguments.require.notNull(fullDirPath);

        return ensureDirExists(new File(fullDirPath));
    }

    public static File ensureDirExists(File dir) throws IOException
    {
        Arguments.require.notNull(dir);

        // An existing directory returns at once. An existing file at the path is an error instead
        // of being replaced.
        if (dir.isDirectory())
            return dir;
        else if (dir.isFile())
            throw new IOException(dir.getAbsolutePath() + " should be a dir and not a file");

        // Normalising the absolute path removes "." and ".." so the walk below creates only real
        // levels.
        Path path = dir.toPath().toAbsolutePath().normalize();
        Path currentPath = path.getRoot();

        if (currentPath == null)
            throw new IllegalArgumentException(dir.getAbsolutePath() + " does not have a root component.");

        // Iterating a Path yields its names without the root. For /a/b/c, currentPath becomes /a,
        // /a/b and /a/b/c. Each level is made with mkdir, not mkdirs, so default permissions are
        // applied to every newly created level.
        for (Path tempPath : path)
        {
            currentPath = currentPath.resolve(tempPath);
            File file = currentPath.toFile();
            if (file.exists())
                continue;

            boolean created = file.mkdir();
            // mkdir returns false when another thread or process created the directory first. That
            // counts as success as long as the directory now exists.
            if (!created && !file.exists())
                throw new IOException("Failed to create dir " + file);
            setDefaultPermissions(file);
        }
        // Returns the caller's dir, not the normalised absolute path used for creation.
        return dir;
    }

    /**
     * Deletes any existing file, ensures the parent exists, then creates and deletes the file to
     * show it can be created. On return the file does not exist.
     */
    public static File ensureFileDeletedAndCreatable(File file) throws IOException
    {
        if (file == null)
            throw new IllegalArgumentException("file == null");
        if (file.isDirectory())
            throw new IOException(file + " should be a file and not a directory");
        FileUtils.deleteIfExists(file);
        try
        {
            ensureDirExists(parent(file));
        }
        catch (IOException e)
        {
            // The parent's failure is replaced by a message naming the file; the original
            // exception is not chained.
            throw new IOException("Can not create dir for " + file);
        }
        if (!file.createNewFile())
        {
            throw new IOException("Can not create " + file);
        }
        if (!file.delete())
        {
            throw new IOException("Can not delete " + file);
        }
        return file;
    }

    /**
     * @deprecated use {@link FileUtils#deleteIfExists(File[])} instead
     */
    @Deprecated
    public static void ensureDeleted(File[] files) throws IOException
    {
        deleteIfExists(files);
    }

    public static String deleteIfExists(String path) throws IOException
    {
        // Returns the path of the same file, whether or not it existed.
        return deleteIfExists(new File(path)).getPath();
    }

    public static File deleteIfExists(File file) throws IOException
    {
        return delete(file, true);
    }

    private static File delete(File file, boolean ifExists) throws IOException
    {
        Arguments.require.notNull(file);
        // Any path of at most three characters, such as "C:\" or "/", is refused before anything
        // is touched.
        if (file.getPath().length() <= 3)
            throw new IllegalArgumentException("Path length is too short");

        ElapsedTime elapsedTime = ElapsedTime.start();
        try
        {
            Path path = file.toPath();
            // Outer retry loop for I/O errors. It allows 31 attempts (i from 0 to 30) and sleeps
            // i*10 ms after each failure, about 4.35 s in all before the last error is thrown.
            for (int i = 0; ; i++)
            {
                try
                {
                    try
                    {
                        if (ifExists)
                            Files.deleteIfExists(path);
                        else
                            Files.delete(path);
                        return file;
                    }
                    catch (DirectoryNotEmptyException ex)
                    {
                        // retry delete, it may fail while some files are still locked for a moment
                        for (int attempt = 0; attempt < 100; attempt++)
                        {
                            try
                            {
                                Files.walkFileTree(path, DELETE_DIR_VISITOR);
                                return file;
                            }
                            catch (DirectoryNotEmptyException e)
                            {
                                // nothing to do
                            }
                        }
                        // last attempt clean or throw exception
                        Files.walkFileTree(path, DELETE_DIR_VISITOR);
                        return file;
                    }
                }
                catch (NoSuchFileException ex)
                {
                    // NoSuchFileException is never retried. It is rethrown as is, including when
                    // it comes from a recursive walk in deleteIfExists mode.
                    throw ex;
                }
                catch (IOException ex)
                {
                    if (i >= 30)
                        throw ex;
                    // retry, another process may hold a lock on the file
                    // sleep is skipped on the event dispatch thread
                    if (!ThreadUtils.isEventDispatchThread())
                        ThreadUtils.sleep(i * 10);
                }
            }
        }
        finally
        {
            // Deletes are recorded as write time with 0 bytes, whether they succeed or fail.
            incrementTotalWrite(elapsedTime, 0);
        }
    }

    public static File getCanonicalFile(File file) throws IOException
    {
        ElapsedTime elapsedTime = ElapsedTime.start();
        // Canonicalisation may touch the disk, so it is timed and recorded as a read of 0 bytes.
        File canonicalFile = file.getCanonicalFile();
        incrementTotalRead(elapsedTime, 0);
        return canonicalFile;
    }

    public static String getCanonicalPath(File file) throws IOException
    {
        ElapsedTime elapsedTime = ElapsedTime.start();
        String canonicalPath = file.getCanonicalPath();
        incrementTotalRead(elapsedTime, 0);
        return canonicalPath;
    }

    /**
     * File.delete reports failure as false instead of throwing, and there are no retries.
     */
    public static boolean tryDelete(File file)
    {
        ElapsedTime elapsedTime = ElapsedTime.start();
        boolean delete = file.delete();
        incrementTotalWrite(elapsedTime, 0);
        return delete;
    }

    /**
     * Every file is attempted even after failures. Only the last exception is thrown, and earlier
     * ones are dropped.
     */
    public static void deleteIfExists(File[] files) throws IOException
    {
        IOException lastException = null;
        for (File file : files)
        {
            try
            {
                deleteIfExists(file);
            }
            catch (IOException e)
            {
                lastException = e;
            }
        }
        if (lastException != null)
            throw lastException;
    }

    public static VirtualInputDir createVirtualInputDir(File folder)
    {
        Arguments.require.notNull(folder);
        return new FileVirtualInputDir(folder);
    }

    /**
     * A ".gz" file that exists is read through OptionalGZIPInputStream, and any other existing
     * file is read plainly. If the path does not exist, the same path plus ".gz" is tried. If
     * neither exists, NoSuchFileException carries the canonical path of the name given.
     */
    private static InputStream getOptionalGZipInputStream(File file) throws IOException
    {
        try
        {
            if (file.exists())
            {
                if (TextUtils.endsWithIgnoreCase(file.getPath(), ".gz"))
                {
                    return new OptionalGZIPInputStream(new UnsyncBufferedInputStream(newInputStream(file)));
                }
                else
                {
                    return newInputStream(file);
                }
            }
            File gzipped = new File(file.getPath() + ".gz");
            if (gzipped.exists())
            {
                return new OptionalGZIPInputStream(new BufferedInputStream(newInputStream(gzipped)));
            }
            throw new NoSuchFileException(file.getCanonicalPath());
        }
        catch (IOException | Error | RuntimeException ex)
        {
            ThreadUtils.checkInterrupted();
            throw ex;
        }
        catch (Exception ex)
        {
            ThreadUtils.checkInterrupted();
            throw new IOException(ex.getMessage(), ex);
        }
    }

    public static VirtualOutputDir createVirtualOutputDir(File folder)
    {
        // Passes a null list, so created files are not collected.
        return createVirtualOutputDir(folder, null);
    }

    public static VirtualOutputDir createVirtualOutputDir(File folder, List<File> createdFiles)
    {
        Arguments.require.notNull(folder);
        return new FileVirtualOutputDir(folder, createdFiles);
    }

    //
    // Universal file parser method
    //

    public static <H> void parse(final File file, Parser<H> parser, final H handler) throws IOException
    {
        // A parser that is also a FileFilter can refuse the file before anything is opened.
        if (parser instanceof FileFilter)
        {
            if (!((FileFilter) parser).accept(file))
                throw new IOException(file + " is not accepted by " + parser.getClass().getName());
        }
        // Holds the last opened reader so the catch block can add a position to error messages. It
        // is an AtomicReference because the anonymous runnables can only capture effectively final
        // locals.
        final AtomicReference<Object> lastReader = new AtomicReference<Object>(null);
        try
        {
            VirtualInputDir vidir;
            // Consumers get a virtual view of the file's parent directory; the finally block
            // closes it whichever branch runs.
            if (parser instanceof VirtualInputDirConsumer)
            {
                vidir = createVirtualInputDir(file.getParentFile());
                ((VirtualInputDirConsumer) parser).setVirtualInputDir(vidir);
            }
            else
                vidir = VirtualInputDir.NONE;
            try
            {
                // The branches are checked in the order XmlParser, TextParser, BinaryParser,
                // FileParser. A parser implementing several interfaces is handled by the first
                // that matches.
                if (parser instanceof XmlParser)
                {
                    if (XmlUtils.isFastInfoset(file))
                    {
                        // Each pass run by the multi-pass executor opens its own stream, so every
                        // pass reads the file from the start.
                        ObjectUtils.toMultiPass(parser).forEach(new MultiPassExecutor.ExceptionThrowingRunnable()
                        {
                            @Override
                            public void run() throws Throwable
                            {
                                try (UnsyncBufferedInputStream in = new UnsyncBufferedInputStream(FileUtils.newDeflatedInputStream(file));
                                     AutoCloseableXMLStreamReader reader = XmlUtils.createStreamReader(in, file.getPath()))
                                {
                                    lastReader.set(reader);
                                    ((XmlParser<H>) parser).parse(reader, file.getPath(), handler);
                                }
                            }
                        });
                        return;
                    }
                    // The charset comes from the parser when it is a CharsetProvider, otherwise
                    // the platform default is used.
                    final Charset c = parser instanceof CharsetProvider ? ((CharsetProvider) parser).getCharset() : Charset.defaultCharset();
                    ObjectUtils.toMultiPass(parser).forEach(new MultiPassExecutor.ExceptionThrowingRunnable()
                    {
                        @Override
                        public void run() throws Throwable
                        {
                            // Plain XML is read through a LineReader, so an error can be reported
                            // with a line number as well as the XML location.
                            try (LineReader in = new LineReader(new AutoCharsetStreamReader(new BufferedInputStream(newDeflatedInputStream(file)), c), file.getPath());
                                 AutoCloseableXMLStreamReader reader = XmlUtils.createStreamReader(in, file.getPath()))
                            {
                                lastReader.set(reader);
                                ((XmlParser<H>) parser).parse(reader, file.getPath(), handler);
                            }
                        }
                    });
                    return;
                }
                if (parser instanceof TextParser)
                {
                    final Charset c = parser instanceof CharsetProvider ? ((CharsetProvider) parser).getCharset() : Charset.defaultCharset();
                    ObjectUtils.toMultiPass(parser).forEach(new MultiPassExecutor.ExceptionThrowingRunnable()
                    {
                        @Override
                        public void run() throws Throwable
                        {
                            // lastReader is set to the LineReader itself, which the catch block
                            // uses for the file-and-line position.
                            try (LineReader in = new LineReader(new AutoCharsetStreamReader(new BufferedInputStream(FileUtils.newDeflatedInputStream(file)), c), file.getPath()))
                            {
                                lastReader.set(in);
                                ((TextParser<H>) parser).parse(in, file.getPath(), handler);
                            }
                        }
                    });
                    return;
                }
                if (parser instanceof BinaryParser)
                {
                    ObjectUtils.toMultiPass(parser).forEach(new MultiPassExecutor.ExceptionThrowingRunnable()
                    {
                        @Override
                        public void run() throws Throwable
                        {
                            // Binary parsers get getVirtualFileName, so "a.bin.gz" is reported as
                            // "a.bin". lastReader is not set, so errors are reported with that
                            // name.
                            try (BufferedInputStream in = new BufferedInputStream(FileUtils.newDeflatedInputStream(file)))
                            {
                                ((BinaryParser<H>) parser).parse(in, getVirtualFileName(file), handler);
                            }
                        }
                    });
                    return;
                }
                if (parser instanceof FileParser)
                {
                    // A FileParser needs a real file. A ".gz" input is first decompressed into a
                    // temp file whose suffix is the name without ".gz": "data.xml.gz" gives a name
                    // ending in "data.xml". Other inputs are parsed once, directly and without the
                    // multi-pass executor.
                    if ("gz".equalsIgnoreCase(getFileExt(file)))
                    {
                        final File temp = File.createTempFile("temp", getNameWithoutExt(file));
                        try
                        {
                            try (Transaction transaction = new Transaction();
                                 GZIPInputStream in = new GZIPInputStream(new BufferedInputStream(FileUtils.newInputStream(file)));
                                 OutputStream out = newOutputStream(temp, transaction))
                            {
                                IOUtils.copy(in, out, new byte[1024]);
                                transaction.commit();
                            }
                            ObjectUtils.toMultiPass(parser).forEach(new MultiPassExecutor.ExceptionThrowingRunnable()
                            {
                                @Override
                                public void run() throws Throwable
                                {
                                    ((FileParser<H>) parser).parse(temp, handler);
                                }
                            });
                        }
                        finally
                        {
                            // If the temp file cannot be deleted now, it is scheduled for removal
                            // at JVM exit.
                            if (!temp.delete())
                                temp.deleteOnExit();
                        }
                    }
                    else
                        ((FileParser<H>) parser).parse(file, handler);
                    return;
                }
            }
            finally
            {
                vidir.close();
            }
        }
        catch (NoSuchFileException exception)
        {
            // NoSuchFileException propagates unwrapped so callers can still catch it by type.
            throw exception;
        }
        catch (Exception exception)
        {
            // The location comes from the XML reader when one was recorded, else from the
            // LineReader's file and line, else from the virtual file name. The recorded reader may
            // belong to an earlier pass.
            if (lastReader.get() instanceof XMLStreamReader)
                throw new IOException(ExceptionUtils.getMessage(exception) + " at " + XmlUtils.getXmlStreamReaderLocationInfo((XMLStreamReader) lastReader.get()), exception);
            if (lastReader.get() != null)
                throw new IOException(ExceptionUtils.getMessage(exception) + " at " + ((LineReader) lastReader.get()).getFileAndLineNumber(), exception);
            throw new IOException(ExceptionUtils.getMessage(exception) + " at " + getVirtualFileName(file), exception);
        }
        // Reached only when no branch matched, because every branch returns or throws.
        throw new UnsupportedOperationException("Not supported for " + parser.getClass().getName());
    }

    public static BufferedInputStream newDeflatedInputStream(final File file) throws IOException
    {
        // The format is chosen by extension alone. Any name not ending in ".gz", ignoring case, is
        // read as plain bytes through a buffer.
        if (!"gz".equalsIgnoreCase(getFileExt(file)))
        {
            return new BufferedInputStream(newInputStream(file));
        }
        else
        {
            // GZIPInputStream reads the header in its constructor and throws for non-gzip data.
            // The raw stream is held by AutoCloseOnFailure during that step, and markSuccessful
            // hands back the buffered wrapper.
            try (AutoCloseOnFailure closeOnFailure = new AutoCloseOnFailure(FileUtils.newInputStream(file)))
            {
                return (BufferedInputStream) closeOnFailure.markSuccessful(new BufferedInputStream(new GZIPInputStream(new BufferedInputStream((InputStream) closeOnFailure.get()))));
            }
        }
    }

    /**
     * Drops only a ".gz" extension: "a.xml.gz" gives "a.xml", and "a.zip" is unchanged.
     */
    public static String getVirtualFileName(File file)
    {
        Arguments.require.notNull(file);
        if ("gz".equalsIgnoreCase(getFileExt(file)))
            return getPathWithoutExt(file.getPath());
        return file.getPath();
    }

    @SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
    public static <C> File[] write(File file, C content, Serializer<C> serializer) throws IOException
    {
        // A serializer that is also a FileFilter can refuse the target before any stream is
        // opened.
        if (serializer instanceof FileFilter)
        {
            if (!((FileFilter) serializer).accept(file))
                throw new IOException(file + " is not accepted by " + serializer.getClass().getSimpleName());
        }
        ArrayList<File> createdFiles = null;
        VirtualOutputDir vodir = null;
        // Consumers get a virtual output directory over the target's parent, and the files they
        // create are collected into createdFiles.
        if (serializer instanceof VirtualOutputDirConsumer)
        {
            createdFiles = new ArrayList<File>();
            vodir = createVirtualOutputDir(file.getParentFile(), createdFiles);
            ((VirtualOutputDirConsumer) serializer).setVirtualOutputDir(vodir);
        }
        // For a FileSerializer no stream is opened; try-with-resources skips a null resource. The
        // other kinds write through a buffered transactional stream, and resources close in
        // reverse order.
        try (Transaction transaction = new Transaction();
             BufferedOutputStream bufferedOutputStream = serializer instanceof FileSerializer ? null : newBufferedOutputStream(file, transaction);
             UncloseableOutputStream regularOutputStream = new UncloseableOutputStream(bufferedOutputStream))
        {
            // FastInfoset XML is written straight to the stream. Plain XML goes through a
            // LineWriter in UTF-8, text uses the platform default charset, and binary serializers
            // get the buffered stream directly.
            if (serializer instanceof XmlSerializer && XmlUtils.isFastInfoset(file))
            {
                try (AutoCloseableXMLStreamWriter writer = XmlUtils.createStreamWriter(regularOutputStream, file.getPath()))
                {
                    ((XmlSerializer<C>) serializer).serialize(content, writer, file.getPath());
                }
            }
            else if (serializer instanceof XmlSerializer)
            {
                try (LineWriter out = new LineWriter(new OutputStreamWriter(regularOutputStream, StandardCharsets.UTF_8), file.getPath());
                     AutoCloseableXMLStreamWriter writer = XmlUtils.createStreamWriter(out, file.getPath()))
                {
                    ((XmlSerializer<C>) serializer).serialize(content, writer, file.getPath());
                }
            }
            else if (serializer instanceof TextSerializer)
            {
                try (LineWriter out = new LineWriter(new AutoCharsetStreamWriter(regularOutputStream, Charset.defaultCharset()), file.getPath()))
                {
                    ((TextSerializer<C>) serializer).serialize(content, out, file.getPath());
                }
            }
            else if (serializer instanceof BinarySerializer)
            {
                ((BinarySerializer<C>) serializer).serialize(content, bufferedOutputStream, file.getPath());
            }
            else if (serializer instanceof FileSerializer)
            {
                ((FileSerializer<C>) serializer).serialize(content, file);
            }
            else
            {
                throw new UnsupportedOperationException("Unknown serializer interface " + serializer.getClass().getName());
            }
            // Commit runs only after the serializer returns normally. In the FileSerializer branch
            // the transaction is committed with no stream attached.
            transaction.commit();
        }
        catch (UnsupportedOperationException ex)
        {
            // UnsupportedOperationException is rethrown unwrapped. Every other exception becomes
            // an IOException with the file path appended on a new line.
            ThreadUtils.checkInterrupted();
            //Always throw unsupported operation exception
            throw ex;
        }
        catch (Exception ex)
        {
            ThreadUtils.checkInterrupted();
            throw new IOException(ex.getMessage() + "\n" + file, ex);
        }
        finally
        {
            // The virtual output directory is closed on both success and failure.
            if (vodir != null)
                vodir.close();
        }
        return Clasz.files.newArrayFrom(createdFiles);
    }

    /**
     * Resolves fileName against folder and checks that the result exists.
     */
    public static File ensureFileExists(File folder, String fileName) throws NoSuchFileException
    {
        return ensureFileExists(new File(folder, fileName));
    }

    public static File ensureFileExists(String file) throws NoSuchFileException
    {
        return ensureFileExists(new File(file));
    }

    /**
     * Only existence is checked, so a directory at the path is also returned.
     */
    public static File ensureFileExists(File file) throws NoSuchFileException
    {
        if (file.exists())
            return file;
        throw new NoSuchFileException("Could not find " + file);
    }

    /**
     * Candidates are the name plus "temp", then "temp0", "temp1" and so on. Each is created
     * atomically with createNewFile, and the loop stops at the first success or once the counter
     * reaches 100. The file is left on disk for the caller.
     */
    public static File getTempFile(File file) throws IOException
    {
        File temp = new File(file + "temp");
        int i = 0;
        while (i < 100 && !temp.createNewFile())
            temp = new File(file + "temp" + i++);

        if (!temp.exists())
            throw new IOException("Failed to create temp file " + file + "temp");
        return temp;
    }

    /**
     * Decided by extension alone; the file's content is not inspected.
     */
    public static boolean isArchive(File file)
    {
        Arguments.require.notNull(file);
        String fileExt = getFileExt(file);
        if ("gz".equalsIgnoreCase(fileExt))
            return true;
        if ("zip".equalsIgnoreCase(fileExt))
            return true;
        if ("rar".equalsIgnoreCase(fileExt))
            return true;
        if ("tar".equalsIgnoreCase(fileExt))
            return true;
        if ("tgz".equalsIgnoreCase(fileExt))
            return true;
        //noinspection RedundantIfStatement
        if ("tbz2".equalsIgnoreCase(fileExt))
            return true;

        return false;
    }

    public static boolean isCompressed(File file)
    {
        Arguments.require.notNull(file);
        return isCompressed(file.getPath());
    }

    /**
     * Decided by extension alone, so any path naming one of the listed extensions qualifies.
     */
    public static boolean isCompressed(String path)
    {
        String fileExt = getFileExt(path);
        if ("gz".equalsIgnoreCase(fileExt))
            return true;
        if ("dbz".equalsIgnoreCase(fileExt))
            return true;
        if ("cta".equalsIgnoreCase(fileExt))
            return true;
        if ("zip".equalsIgnoreCase(fileExt))
            return true;
        if ("rar".equalsIgnoreCase(fileExt))
            return true;
        if ("tgz".equalsIgnoreCase(fileExt))
            return true;
        if ("tbz2".equalsIgnoreCase(fileExt))
            return true;
        if ("jpg".equalsIgnoreCase(fileExt)) // images are counted as compressed too
            return true;
        if ("png".equalsIgnoreCase(fileExt))
            return true;
        if ("gif".equalsIgnoreCase(fileExt))
            return true;
        //noinspection RedundantIfStatement
        if ("tif".equalsIgnoreCase(fileExt))
            return true;

        return false;
    }

    public static boolean containsWildcard(File file)
    {
        return containsWildcard(file.getPath());
    }

    /**
     * Only '?' and '*' count as wildcards; '[' and other glob characters do not.
     */
    public static boolean containsWildcard(String path)
    {
        return path.indexOf('?') != -1 || path.indexOf('*') != -1;
    }

    /**
     * Only Windows paths that exist can count as network files. A path without a drive letter,
     * such as a UNC path, is treated as network. Otherwise the drive's FileSystemView type
     * description is compared with that of C:, and a differing description means network.
     */
    public static boolean isNetworkFile(File file)
    {
        if (!SystemUtils.IS_MS_WINDOWS)
            return false;
        if (!file.exists())
            return false;
        String path = file.getAbsolutePath();
        if (path.length() < 2)
            return true;
        if (path.charAt(1) != ':')
            return true;
        char driveLetter = path.charAt(0);
        FileSystemView fileSystemView = FileSystemView.getFileSystemView();
        String activeType = fileSystemView.getSystemTypeDescription(new File(driveLetter + ":/"));
        String systemDriveType = fileSystemView.getSystemTypeDescription(new File("c:/"));
        return !TextUtils.equals(activeType, systemDriveType);
    }

    /**
     * Sets the last modified time of the file in milliseconds.
     */
    public static void setLastModified(File file, long time) throws IOException
    {
        Arguments.require.notNull(file);
        ElapsedTime elapsedTime = ElapsedTime.start();
        try
        {
            // The milliseconds are converted with FileTime.from.
            Files.setLastModifiedTime(file.toPath(), FileTime.from(time, java.util.concurrent.TimeUnit.MILLISECONDS));
        }
        catch (IOException e)
        {
            // The new exception keeps the message and the path but does not chain the original as
            // its cause.
            throw new IOException("Failed to set last modified for " + file + " " + e.getMessage());
        }
        finally
        {
            incrementTotalWrite(elapsedTime, 0);
        }
    }

    /**
     * Uses File.length, which returns 0 for files that do not exist. Nulls are rejected per
     * element, so the sum stops at the first null.
     */
    public static long getTotalLength(File[] files)
    {
        long length = 0;
        for (File file : files)
        {
            Arguments.require.notNull(file);
            length += file.length();
        }
        return length;
    }

    /**
     * Process-wide totals updated from any thread; AtomicLong keeps concurrent additions from
     * being lost.
     */
    private static final AtomicLong TOTAL_READ_NANOS = new AtomicLong(0);
    private static final AtomicLong TOTAL_READ_BYTES = new AtomicLong(0);
    private static final AtomicLong TOTAL_WRITE_NANOS = new AtomicLong(0);
    private static final AtomicLong TOTAL_WRITE_BYTES = new AtomicLong(0);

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

    /**
     * Elapsed nanos are divided by the parallel thread count before adding, with integer division:
     * 8 ms with 4 threads adds 2 ms. The undivided value is returned. Bytes reach the SpeedMonitor
     * and the byte total only when positive.
     */
    public static long incrementTotalRead(ElapsedTime elapsedTime, long bytes)
    {
        assert bytes >= 0;
        long nanos = elapsedTime.toNanos();
        if (nanos > 0)
            TOTAL_READ_NANOS.addAndGet(nanos / ThreadUtils.getParallelThreadCount()); // divided by the number of parallel threads
        SpeedMonitor speedMonitor = FileUtils.speedMonitor;
        if (speedMonitor != null && bytes > 0)
            speedMonitor.logBytes(bytes);
        if (bytes > 0)
            TOTAL_READ_BYTES.addAndGet(bytes);
        return nanos;
    }

    /**
     * Mirrors incrementTotalRead for the write totals, including the division by the parallel
     * thread count.
     */
    public static long incrementTotalWrite(ElapsedTime elapsedTime, long bytes)
    {
        assert bytes >= 0;
        long nanos = elapsedTime.toNanos();
        if (nanos > 0)
            TOTAL_WRITE_NANOS.addAndGet(nanos / ThreadUtils.getParallelThreadCount()); // divided by the number of parallel threads
        SpeedMonitor speedMonitor = FileUtils.speedMonitor;
        if (speedMonitor != null && bytes > 0)
            speedMonitor.logBytes(bytes);
        if (bytes > 0)
            TOTAL_WRITE_BYTES.addAndGet(bytes);
        return nanos;
    }

    public static UnsyncBufferedInputStream newBufferedInputStream(File file, int bufferSize) throws IOException
    {
        // Layers an unsynchronised buffer of bufferSize over an AsynchronousInputStream over the
        // monitored file stream.
        return new UnsyncBufferedInputStream(new AsynchronousInputStream(newInputStream(file)), bufferSize);
    }

    public static UnsyncBufferedInputStream newBufferedInputStream(File file) throws IOException
    {
        return new UnsyncBufferedInputStream(new AsynchronousInputStream(newInputStream(file)));
    }

    public static <E extends Throwable> void consume(File file, Consumer<InputStream, E> stream) throws IOException, E
    {
        // The stream is closed when the consumer returns or throws, so the consumer must not keep
        // it.
        try (BufferedInputStream b = newBufferedInputStream(file))
        {
            stream.accept(b);
        }
    }

    public static InputStream newInputStream(final File file) throws IOException
    {
        Arguments.require.notNull(file);
        // This timer covers only the open call. A fresh ElapsedTime is handed to the monitor for
        // the stream's lifetime.
        ElapsedTime elapsedTime = ElapsedTime.start();
        try
        {
            return createInputStreamMonitor(ElapsedTime.start(), file, Files.newInputStream(file.toPath()), -1, -1);
        }
        catch (IOException | Error | RuntimeException ex)
        {
            // Checks for an interrupt before rethrowing, so an interrupted thread sees that state
            // along with the failure.
            ThreadUtils.checkInterrupted();
            throw ex;
        }
        finally
        {
            incrementTotalRead(elapsedTime, 0);
        }
    }

    /**
     * It is not possible to move a file while it is opened for reading. This method reads
     * the file through a temporary hard link so the file itself is not locked.
     */
    public static InputStream newInputStreamWithoutFileLock(File file) throws IOException
    {
        Arguments.require.notNull(file);

        // The hard link is a second name for the same data, so the stream reads through the link
        // and the file's own name stays free.
        File tempFile = createTempHardLink(file);
        boolean succeeded = false;
        try
        {
            InputStream stream = new TempLinkInputStream(createInputStreamMonitor(ElapsedTime.start(), file, Files.newInputStream(tempFile.toPath()), -1, -1), tempFile);
            succeeded = true;
            return stream;
        }
        catch (IOException | Error | RuntimeException ex)
        {
            ThreadUtils.checkInterrupted();
            throw ex;
        }
        finally
        {
            // If opening fails, the temporary link is deleted and any error from that delete is
            // logged instead of replacing the original exception.
            if (!succeeded)
                ExceptionUtils.logOnError(() -> delete(tempFile));
        }
    }

    public static InputStreamWrapper createInputStreamMonitor(ElapsedTime elapsedTime, Object source, InputStream inputStream, long offset, long size)
    {
        // Offset and size must both be -1, meaning the whole stream, or both be non-negative.
        assert offset == -1 && size == -1 || offset >= 0 && size >= 0;
        log.debug("Open file for read %s", source);
        incrementTotalRead(elapsedTime, 0);
        return new MonitoredInputStream(inputStream, offset, size, elapsedTime, source);
    }

    public static BufferedOutputStream newBufferedOutputStream(File file) throws IOException
    {
        // Passes no transaction to newOutputStream.
        return new AsynchronousOutputStream(newOutputStream(file, null));
    }

    /**
     * Like the overload above, with an explicit buffer size, and no transaction passed to
     * newOutputStream.
     */
    public static BufferedOutputStream newBufferedOutputStream(File file, int bufferSize) throws IOException
    {
        return new AsynchronousOutputStream(newOutputStream(file, null), bufferSize, true);
    }

    public static BufferedOutputStream newBufferedOutputStream(File file, Transaction transaction) throws IOException
    {
        // Like newBufferedOutputStream(File), but with the caller's transaction passed to
        // newOutputStream.
        return new AsynchronousOutputStream(newOutputStream(file, transaction));
    }

    public static OutputStream newOutputStream(File file) throws IOException
    {
        // Passes a null transaction.
        return newOutputStream(file, null);
    }

    /**
     * The stream writes to a sibling named after the file plus ".tmp", and the
     * TransactionalOutputStream is given both names and the transaction, which may be null.
     * Opening is tried ten times (retry 0 to 9) with sleeps of 0 to 8 ms, 36 ms in all. After the
     * tenth failure the temp file is deleted before the exception is rethrown.
     */
    public static OutputStream newOutputStream(final File file, final Transaction transaction) throws IOException
    {
        Arguments.require.notNull(file);
        log.debug("Open file for write %s", file);
        // "a.xml" is written through "a.xml.tmp". One timer spans all retries, so the stream's
        // recorded time includes failed attempts.
        final File tempFile = new File(file + ".tmp");
        final ElapsedTime elapsedTime = ElapsedTime.start();
        for (int retry = 0; ; retry++)
        {
            try
            {
                OutputStream out = privateNewOutputStream(tempFile);
                out = new TransactionalOutputStream(out, transaction, tempFile, file, elapsedTime);
                return out;
            }
            catch (IOException ex)
            {
                ThreadUtils.checkInterrupted();
                // On the last attempt the temp file is removed. A missing parent directory is
                // reported with its own message so it can be told apart from a missing file.
                if (retry == 9)
                {
                    FileUtils.deleteIfExists(tempFile);
                    if (ex instanceof NoSuchFileException && !file.getParentFile().exists())
                        throw new NoSuchFileException("Can not create file because parent dir does not exist " + file);
                    throw ex;
                }
                // Sleeps retry milliseconds before the next attempt.
                if (!ThreadUtils.isEventDispatchThread())
                    ThreadUtils.sleep(retry);
            }
        }
    }

    private static OutputStream privateNewOutputStream(File file) throws IOException
    {
        ElapsedTime elapsedTime = ElapsedTime.start();
        // The open stream is held by AutoCloseOnFailure until markSuccessful, which covers the
        // permission step that can throw.
        try (AutoCloseOnFailure autoClose = new AutoCloseOnFailure(Files.newOutputStream(file.toPath())))
        {
            setDefaultPermissions(file);
            incrementTotalWrite(elapsedTime, 0);
            return (OutputStream) autoClose.markSuccessful();
        }
    }

    /**
     * THIS METHOD IS NOT ATOMIC
     */
    public static OutputStream newOutputStreamForAppend(File file) throws IOException
    {
        Arguments.require.notNull(file);
        log.debug("Start appending %s", file);
        ElapsedTime elapsedTime = ElapsedTime.start();
        // APPEND without CREATE means Files.newOutputStream needs an existing file; a path that
        // does not exist fails with NoSuchFileException. Unlike newOutputStream, there is no temp
        // file and no retry.
        try (AutoCloseOnFailure autoClose = new AutoCloseOnFailure(Files.newOutputStream(file.toPath(), StandardOpenOption.APPEND)))
        {
            incrementTotalWrite(elapsedTime, 0);
            return (OutputStream) autoClose.markSuccessful(new AppendOutputStream((OutputStream) autoClose.get(), elapsedTime, file));
        }
        catch (IOException ex)
        {
            ThreadUtils.checkInterrupted();
            throw ex;
        }
    }

    public static FileStorageType getStorageType(File file)
    {
        Arguments.require.notNull(file);
        // Linux always gives UNKNOWN, as does a path without a "X:" drive prefix. Otherwise the
        // drive type of the first two characters, such as "C:", is mapped through FileStorageType.
        if (SystemUtils.IS_LINUX)
            return FileStorageType.UNKNOWN;
        String path = file.getAbsolutePath();
        if (path.length() < 2)
            return FileStorageType.UNKNOWN;
        if (path.charAt(1) != ':')
            return FileStorageType.UNKNOWN;
        return FileStorageType.getType(Kernel32Util.getDriveType(path.substring(0, 2)));
    }

    public static File createTempDirectory(String prefix) throws IOException
    {
        // Created in the default temp location; the directory is not removed automatically.
        return Files.createTempDirectory(prefix).toFile();
    }

    /**
     * Created inside dir; the directory is not removed automatically.
     */
    public static File createTempDirectory(File dir, String prefix) throws IOException
    {
        Arguments.require.notNull(dir);
        return Files.createTempDirectory(dir.toPath(), prefix).toFile();
    }

    public static void setDefaultPermissions(File file) throws IOException
    {
        Arguments.require.notNull(file);
        // A no-op unless the system property was exactly "true" when the class was initialised.
        if (!MAKE_NEWLY_CREATED_FILE_READABLE_AND_WRITABLE_FOR_ALL_USERS)
            return;
        setWritableForAllUsers(file);
    }

    public static void setWritableForAllUsers(File file) throws IOException
    {
        Arguments.require.notNull(file);
        // Grants write, then read, to all users. A failure is ignored on Windows or when the file
        // no longer exists; elsewhere it raises IOException.
        if (!file.setWritable(true, false) && !SystemUtils.IS_MS_WINDOWS && file.exists())
            throw new IOException("Failed to make file writable for all users " + file);

        if (!file.setReadable(true, false) && !SystemUtils.IS_MS_WINDOWS && file.exists())
            throw new IOException("Failed to make file readable for all users " + file);
    }

    public static void deleteReadonlyFiles(Path path, BasicFileAttributes attrs) throws IOException
    {
        // Clears the DOS read-only flag or adds owner write permission before deleting, so entries
        // marked read-only can still be removed.
        if (attrs instanceof DosFileAttributes && ((DosFileAttributes) attrs).isReadOnly())
            Files.setAttribute(path, "dos:readonly", false);

        if (attrs instanceof PosixFileAttributes)
        {
            Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(path);
            if (!permissions.contains(PosixFilePermission.OWNER_WRITE))
            {
                permissions.add(PosixFilePermission.OWNER_WRITE);
                Files.setPosixFilePermissions(path, permissions);
            }
        }
        Files.delete(path);
    }

    public static void copyLinuxFilePermissionsIfAvailable(File from, File to) throws IOException
    {
        Arguments.require.notNull(from).notNull(to);
        // Copies the permission set only when both paths support a POSIX view; otherwise this
        // returns silently.
        PosixFileAttributeView fromPermissions = Files.getFileAttributeView(from.toPath(), PosixFileAttributeView.class);
        if (fromPermissions == null)
            return; // only posix file systems supported
        PosixFileAttributeView toPermissions = Files.getFileAttributeView(to.toPath(), PosixFileAttributeView.class);
        if (toPermissions == null)
            return; // only posix file systems supported
        toPermissions.setPermissions(fromPermissions.readAttributes().permissions());
    }

    public static boolean isHardLinkSupported(File folderForTestPurpose) throws IOException
    {
        Arguments.require.notNull(folderForTestPurpose);
        // The probe directory is made inside the given folder, so the test uses that folder's file
        // system.
        File tempDir = Files.createTempDirectory(folderForTestPurpose.toPath(), null).toFile();
        try
        {
            File toBeLinked = new File(tempDir, "a");
            writeText(toBeLinked, "test");
            try
            {
                createHardLink(toBeLinked, new File(tempDir, "b"));
            }
            catch (IOException e)
            {
                // Any IOException while linking counts as unsupported, not as an error.
                return false;
            }
            return true;
        }
        finally
        {
            // The probe directory is deleted whatever the result; delete walks non-empty
            // directories.
            delete(tempDir);
        }
    }

    /**
     * @param toBeLinked the source file. This file will be hard linked to in the next parameter: newLink.
     * @param newLink    the new link. If the link is to be created, this file does not exist on the system.
     * @throws IOException
     */
    public static void createHardLink(File toBeLinked, File newLink) throws IOException
    {
        // Files.createLink takes the new link first and the existing file second, the reverse of
        // this method's parameter order.
        Arguments.require.notNull(toBeLinked).notNull(newLink);
        Files.createLink(newLink.toPath(), toBeLinked.toPath());
    }

    /**
     * Creates a hard link next to the file, named after the file with the first free ".tmp_" suffix.
     */
    private static File createTempHardLink(File file) throws IOException
    {
        // "x.dat" gives "x.dat.tmp_0", then "x.dat.tmp_1" and so on until a name is free. Errors
        // other than FileAlreadyExistsException propagate at once.
        for (int i = 0; ; i++)
        {
            try
            {
                File tempHardLink = new File(file + ".tmp_" + i);
                Files.createLink(tempHardLink.toPath(), file.toPath());
                return tempHardLink;
            }
            catch (FileAlreadyExistsException ex)
            {
                // temp file retry next name
            }
        }
    }

    public static File getExistingDir(String path) throws IOException
    {
        Arguments.require.notNull(path);

        // Returns the absolute form. A file at the path or a path that does not exist both raise
        // NoSuchFileException.
        File dir = new File(path).getAbsoluteFile();
        if (dir.isDirectory())
            return dir;
        if (dir.isFile())
            throw new NoSuchFileException("Not a directory " + path);
        throw new NoSuchFileException(path + " not found");
    }

    public static File getExistingFile(String pathname) throws IOException
    {
        Arguments.require.notNull(pathname);
        return getExistingFile(new File(pathname));
    }

    public static File getExistingFile(File dir, String fileName) throws IOException
    {
        // Builds the path with getFile, which rejects null arguments, then checks it.
        return getExistingFile(getFile(dir, fileName));
    }

    public static File getFile(String pathname)
    {
        Arguments.require.notNull(pathname);
        return new File(pathname);
    }

    public static File getFile(File dir, String name)
    {
        Arguments.require.notNull(dir).notNull(name);
        return new File(dir, name);
    }

    public static File getExistingFile(File file) throws IOException
    {
        Arguments.require.notNull(file);
        // Returns the absolute form when the path is a regular file. A directory or a path that
        // does not exist raises NoSuchFileException.
        File dir = file.getAbsoluteFile();
        if (dir.isFile())
            return dir;
        if (dir.isDirectory())
            throw new NoSuchFileException("Directory instead of file " + file);
        throw new NoSuchFileException(file + " not found");
    }

    /**
     * @return true if the file is created, false if the file existed before call
     */
    public static boolean createFileIfAbsent(File dir, String fileName) throws IOException
    {
        // Resolves fileName against dir and delegates, with the same retries.
        return createFileIfAbsent(new File(dir, fileName));
    }

    /**
     * Creates the file, retrying on i/o errors.
     *
     * @return true if the file is created, false if the file existed before call
     * @throws IOException
     */
    public static boolean createFileIfAbsent(File file) throws IOException
    {
        Arguments.require.notNull(file);
        for (int i = 0; ; i++)
        {
            try
            {
                // Files.createFile creates atomically, so exactly one of several competing callers
                // sees true.
                Files.createFile(file.toPath());
                return true;
            }
            catch (FileAlreadyExistsException e)
            {
                return false;
            }
            catch (IOException e)
            {
                // Other I/O errors get 17 attempts, with sleeps of i*10 ms after failures 0 to 15,
                // about 1.2 s in all.
                if (i > 15)
                    throw e;
                if (!ThreadUtils.isEventDispatchThread())
                    ThreadUtils.sleep(i * 10);
            }
        }
    }

    /**
     * Takes the lock by creating the file exclusively, polling once a second. After more than ten
     * failed tries, onTimeLocked runs on every further try. A holder that changes the file's
     * last-modified time within each 60 s window keeps the lock. If the time is unchanged for a
     * full window, the lock is taken over under a second ".touch" lock.
     */
    public static File createLock(File lockDir, String lockFileName, final nl.ixvodex.util.function.Runnable<Exception> onTimeLocked) throws Exception
    {
        Arguments.require.notNull(lockDir);
        File file = new File(lockDir, lockFileName);
        final int lockTimeOutMs = 60 * 1000;
        long lastModified = file.lastModified();
        Timeout establishedAt = Timeout.start(lockTimeOutMs);
        for (int i = 0; !createFileIfAbsent(file); i++)
        {
            if (i > 10)
                onTimeLocked.run();
            if (!establishedAt.isTimeLeft())
            {
                // The time changed since the last look, so the holder counts as active and a new
                // 60 s window starts.
                if (lastModified != file.lastModified())
                {
                    // it seems somebody is busy
                    lastModified = file.lastModified();
                    establishedAt = Timeout.start(lockTimeOutMs);
                }
                else
                {
                    // it seems nobody is active, break the lock
                    File touchFile = createLock(lockDir, lockFileName + ".touch", onTimeLocked);
                    try
                    {
                        // Re-checked while holding the ".touch" lock, so only one waiter can take
                        // over an unchanged file. If the time moved, the loop keeps waiting.
                        if (lastModified == file.lastModified())
                        {
                            touchFile(file);
                            return file;
                        }
                    }
                    finally
                    {
                        // The ".touch" lock is released whether or not the takeover happened.
                        delete(touchFile);
                    }
                }
            }
            ThreadUtils.sleep(1000);
        }
        return file;
    }

    /**
     * <p>
     * Set file last modified datetime to now and fails if such a file does not exist.
     * </p>
     *
     * @throws IOException If file does not exist.
     */
    public static void touchFile(File file) throws IOException
    {
        Arguments.require.notNull(file);
        // Files.setLastModifiedTime throws NoSuchFileException when the file does not exist, which
        // touchOrCreateFile relies on.
        Files.setLastModifiedTime(file.toPath(), FileTime.fromMillis(System.currentTimeMillis()));
    }

    /**
     * <p>
     * Creates a new file if it does not exist otherwise updates last modified date. Check {@link #touchFile(File)}
     * and {@link #createFileIfAbsent(File)} for more info.
     * </p>
     *
     * @param file the file to create or update
     * @return last modified datetime of the file. It never returns 0, because the method loops until the
     * last modified is greater than zero.
     * @throws IOException
     */
    public static long touchOrCreateFile(File file) throws IOException
    {
        long lastModified;
        do
        {
            try
            {
                touchFile(file);
            }
            catch (IOException touchException)
            {
                // Any touch failure leads to a create attempt. If the file already exists, that
                // returns false, and the loop reads the time again.
                createFileIfAbsent(file);
            }
            lastModified = file.lastModified(); // per contract it always return >= 0
        }
        while (lastModified == 0);
        return lastModified;
    }

    /**
     * @param file input file for which the file identifier (non system dependent) is returned
     * @return the file identifier
     * @throws IOException
     */
    public static String getFileId(File file) throws IOException
    {
        Arguments.require.notNull(file);
        // On Windows the id comes from Kernel32Lib. Elsewhere it is the text of fileKey, or "none"
        // when the file system provides no key.
        if (SystemUtils.IS_MS_WINDOWS)
            return Kernel32Lib.getUniqueFileId(file);
        return Optional.ofNullable(java.nio.file.Files.readAttributes(file.toPath(), BasicFileAttributes.class).fileKey()).orElse("none").toString();
    }

    public static int getHardLinkCount(File file) throws IOException
    {
        Arguments.require.notNull(file);
        if (SystemUtils.IS_MS_WINDOWS)
            return Kernel32Lib.getHardLinkCount(file);
        // The "unix:nlink" attribute gives the link count, and a null value is reported as 1.
        Object attribute = java.nio.file.Files.getAttribute(file.toPath(), "unix:nlink");
        return attribute == null ? 1 : (Integer) attribute;
    }

    public static ConfigFile toConfigFile(File file)
    {
        // A null file maps to ConfigFile.NONE; otherwise the absolute path is used.
        if (file == null)
            return ConfigFile.NONE;
        return toConfigFile(file.getAbsolutePath());
    }

    public static ConfigFile toConfigFile(String path)
    {
        // A null path maps to ConfigFile.NONE.
        if (path == null)
            return ConfigFile.NONE;
        return new FileConfigFile(path);
    }

    public static File toFile(final String fileName)
    {
        // under WSL windows paths are mapped to /mnt/<drive letter> and \\wsl$\ paths to linux paths
        if (SystemUtils.isWsl() && fileName.length() > 3 && fileName.charAt(1) == ':')
            return new File("/mnt/" + Character.toLowerCase(fileName.charAt(0)) + fileName.substring(2).replace('\\', '/'));
        // For "\\wsl$\Ubuntu\home\x", the first '\' after the prefix starts the result, giving
        // "/home/x". For the drive-letter rule above, "C:\Users\x" gives "/mnt/c/Users/x", while
        // "C:\" is too short to be mapped.
        if (SystemUtils.isWsl() && fileName.startsWith("\\\\wsl$\\"))
            return new File(fileName.substring(Math.max(0, fileName.indexOf('\\', "\\\\wsl$\\".length()))).replace('\\', '/'));
        return new File(fileName);
    }
}

/*
 * Static helpers over Apache Commons VFS that walk the direct children of a folder and hand each
 * regular file to a binary or text parser along with a shared header object. They also add up file
 * sizes recursively and open archive files as browsable folders, choosing a URL scheme from the
 * file extension. A zip entry's compressed size is read by reflection on a private field, which is
 * looked up once when the class loads.
 */
package nl.ixvodex.libx.vfs;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.zip.ZipEntry;

import nl.ixvodex.util.AutoCharsetStreamReader;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.CharsetProvider;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;

import org.apache.commons.vfs.FileDepthSelector;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.provider.zip.ZipFileObject;

public final class VFSUtils {

    private VFSUtils() {
    }

    /**
     * Compares base names only, so files with the same name in different folders compare as equal.
     */
    public static final Comparator<FileObject> FILE_NAME_COMPARATOR = (o1, o2) -> o1.getName().getBaseName().compareTo(o2.getName().getBaseName());

    public static <H> void parseBinaries(FileObject file, BinaryParser<H> parser, H header) throws Exception {
        // A depth range of 1 to 1 selects only the immediate children, leaving out the folder
        // itself and anything deeper.
        for (FileObject child : file.findFiles(new FileDepthSelector(1, 1))) {
            if (child.getType() != FileType.FILE) continue;
            try(BufferedInputStream inputStream = (BufferedInputStream) child.getContent().getInputStream()) {
                parser.parse(inputStream, child.getName().getPath(), header);
            }
        }
    }

    public static <H> void parseTexts(FileObject file, TextParser<H> parser, H header) throws Exception {
        for (FileObject child : file.findFiles(new FileDepthSelector(1, 1))) {
            if (child.getType() != FileType.FILE) continue;
            String path = child.getName().getPath();
            // A parser that also implements CharsetProvider picks the charset; any other parser
            // gets the platform default.
            Charset charset = parser instanceof CharsetProvider ? ((CharsetProvider) parser).getCharset() : Charset.defaultCharset();
            try(LineReader reader = new LineReader(new AutoCharsetStreamReader(child.getContent().getInputStream(), charset), path)) {
                parser.parse(reader, path, header);
            }
        }
    }

    /**
     * Total length in bytes for this file, including all files recursively when it is a directory.
     */
    public static long getTotalFileLength(FileObject file) throws FileSystemException {
        // A file returns its own size, while a folder adds up its children recursively; files of
        // 10 and 20 bytes plus a subfolder holding 5 bytes give 35.
        if (file.getType() == FileType.FILE) return file.getContent().getSize();
        long totalLength = 0;
        for (FileObject child : file.findFiles(new FileDepthSelector(1, 1))) {
            totalLength += getTotalFileLength(child);
        }
        return totalLength;
    }

    public static FileObject getArchiveFolderObject(FileSystemManager manager, FileObject file, FileSystemOptions options) throws IOException {
        // Null marks "not an openable archive", both for folders and for files with other
        // extensions.
        if (file.getType() != FileType.FILE) return null; // It is already a folder
        if (!isArchive(file)) return null; // It is a file, but no archive file

        String extension = file.getName().getExtension();
        // For example, "logs.tar.gz" resolves as "tgz:<url>!/", while a plain "x.gz" falls through
        // to the "gz:" scheme at the end.
        if (extension.equalsIgnoreCase("gz") && file.getName().getPath().toLowerCase().endsWith("tar.gz")) return manager.resolveFile("tgz:" + file.getURL() + "!/", options);

        // The match is case-sensitive, matching isArchive, so a lowercase ".z" has already
        // returned null.
        if (extension.equals("Z")) return manager.resolveFile("Z:" + file.getURL() + "!/", options);

        if (extension.equalsIgnoreCase("zip")) {
            try {
                return manager.resolveFile(extension.toLowerCase() + ':' + file.getURL() + "!/", options);
            } catch (IOException e) {
                // A zip that fails to open and is under 100 bytes yields null instead of an error;
                // larger failures are rethrown.
                if (file.getContent().getSize() < 100) return null; // Probably an empty zip
                throw e;
            }
        }

        // The scheme is the lowercased extension, so "a.tbz2" becomes "tbz2:<url>!/", and the
        // manager must have a provider registered under that name.
        return manager.resolveFile(extension.toLowerCase() + ':' + file.getURL() + "!/", options);
    }

    /**
     * Whether the file is <i>probably</i> an archive file, judged by its extension
     */
    public static boolean isArchive(FileObject file) {
        String extension = file.getName().getExtension();
        if ("Z".equals(extension)) return true;
        if ("gz".equalsIgnoreCase(extension)) return true;
        if ("zip".equalsIgnoreCase(extension)) return true;
        if ("tar".equalsIgnoreCase(extension)) return true;
        if ("tgz".equalsIgnoreCase(extension)) return true;
        if ("tbz2".equalsIgnoreCase(extension)) return true;
        if ("bz2".equalsIgnoreCase(extension)) return true;
        return false;
    }

    private static final Field ZIP_ENTRY_FIELD;

    static {
        // If the field is missing, class initialisation fails, so every method here becomes
        // unusable.
        try {ZIP_ENTRY_FIELD = ZipFileObject.class.getDeclaredField("entry");} catch (NoSuchFieldException e) {throw new RuntimeException(e);}
        ZIP_ENTRY_FIELD.setAccessible(true);
    }

    public static long getCompressedSize(FileObject file) {
        // Returns -1 for any object that is not a zip entry.
        if (!(file instanceof ZipFileObject)) return -1;
        try {
            return ((ZipEntry) ZIP_ENTRY_FIELD.get(file)).getCompressedSize();
        } catch (IllegalAccessException e) {throw new RuntimeException(e);}
    }
}

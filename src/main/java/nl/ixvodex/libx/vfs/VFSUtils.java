/*
 * Static helpers over Commons VFS. They feed each regular file directly inside a folder to a
 * binary or text parser, sum file sizes through a folder tree, and turn an archive file into the
 * VFS folder that browses its contents, judged by extension alone. The parse methods open, parse
 * and close one file at a time. An exception from the parser propagates after that file's stream
 * is closed and stops the loop.
 */
package nl.ixvodex.libx.vfs;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import nl.ixvodex.util.AutoCharsetStreamReader;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.CharsetProvider;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;

import org.apache.commons.vfs.FileDepthSelector;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.FileType;

public class VFSUtils {

    private VFSUtils() {
    }

    public static <H> void parseBinaries(final FileObject dir, final BinaryParser<H> parser, final H contentHandler) throws Exception {
        // Depth 1 to 1 selects only the direct children, leaving out dir itself and anything
        // inside subfolders.
        final FileObject[] files = dir.findFiles(new FileDepthSelector(1, 1));
        for (int i = 0; i < files.length; i++) {
            final FileObject file = files[i];
            if (file.getType() != FileType.FILE) continue;
            final BufferedInputStream inputStream = (BufferedInputStream) file.getContent().getInputStream();
            try {
                parser.parse(inputStream, file.getName().getPath(), contentHandler);
            } finally {
                inputStream.close();
            }
        }
    }

    public static <H> void parseTexts(final FileObject dir, final TextParser<H> parser, final H contentHandler) throws Exception {
        final FileObject[] files = dir.findFiles(new FileDepthSelector(1, 1));
        for (int i = 0; i < files.length; i++) {
            final FileObject file = files[i];
            if (file.getType() == FileType.FILE) {
                final String virtualFileName = file.getName().getPath();
                // A parser that implements CharsetProvider chooses the fallback charset; any other
                // parser gets the platform default.
                final Charset defaultCharset = parser instanceof CharsetProvider ? ((CharsetProvider) parser).getCharset() : Charset.defaultCharset();
                final LineReader reader = new LineReader(new AutoCharsetStreamReader(file.getContent().getInputStream(), defaultCharset), virtualFileName);
                try {
                    parser.parse(reader, virtualFileName, contentHandler);
                } finally {
                    // The reader is closed in finally, so it is closed even when parse throws.
                    reader.close();
                }
            }
        }
    }

    /**
     * Recurses one level at a time. A folder holding a.txt of 10 bytes and sub/ holding b.bin of 5
     * bytes gives 10 + 5 = 15.
     */
    public static long getTotalFileLength(final FileObject fileObject) throws FileSystemException {
        if (fileObject.getType() == FileType.FILE) return fileObject.getContent().getSize();
        long res = 0;
        final FileObject[] files = fileObject.findFiles(new FileDepthSelector(1, 1));
        for (int i = 0; i < files.length; i++) {
            res += getTotalFileLength(files[i]);
        }
        return res;
    }

    public static FileObject getArchiveFolderObject(final FileSystemManager fileSystemManager, final FileObject fileObject) throws IOException {
        // Folders, and files without one of the extensions isArchive accepts, give null.
        if (fileObject.getType() != FileType.FILE) return null;
        if (!isArchive(fileObject)) return null;

        final String extension = fileObject.getName().getExtension();
        // "logs.tar.gz" has the extension "gz" but needs the tgz scheme. The path is lowercased,
        // so "LOGS.TAR.GZ" matches too.
        if (extension.equalsIgnoreCase("gz") && fileObject.getName().getPath().toLowerCase().endsWith("tar.gz"))
            return fileSystemManager.resolveFile("tgz:" + fileObject.getURL() + "!/");

        // Other archives use their lowercased extension as the scheme, so "Data.ZIP" resolves
        // "zip:" plus its URL plus "!/", the root inside the archive.
        return fileSystemManager.resolveFile(extension.toLowerCase() + ':' + fileObject.getURL() + "!/");
    }

    /**
     * The check is case-insensitive and looks only at the last extension, so a name ending in
     * ".tar.bz2" returns false.
     */
    public static boolean isArchive(final FileObject fileObject) {
        final String extension = fileObject.getName().getExtension();
        if ("gz".equalsIgnoreCase(extension)) return true;
        if ("zip".equalsIgnoreCase(extension)) return true;
        if ("tar".equalsIgnoreCase(extension)) return true;
        if ("tgz".equalsIgnoreCase(extension)) return true;
        if ("tbz2".equalsIgnoreCase(extension)) return true;
        return false;
    }
}

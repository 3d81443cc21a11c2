/*
 * Serves files from one VFS folder by bare name, handing out buffered streams or line readers. It
 * records every stream and file object it opens so that close can release them together. Callers
 * must call close once they have finished reading, since nothing is released earlier.
 */
package nl.ixvodex.libx.vfs;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.util.AutoCharsetStreamReader;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.VirtualInputDir;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;

/**
 * Virtual input dir reading from vfs.
 */
public class VFSInputDir implements VirtualInputDir {

    private final FileObject dir;
    private List<Closeable> closeables = new ArrayList<Closeable>(3);
    /**
     * Insertion-ordered and free of duplicates, so a file read twice is closed only once, in order
     * of first access.
     */
    private Set<FileObject> accessedFiles = new LinkedHashSet<FileObject>(3);

    public VFSInputDir(final FileObject dir) throws FileSystemException {
        if (dir == null) throw new IllegalArgumentException("dir == null");
        if (dir.getType() != FileType.FOLDER) throw new IllegalArgumentException("FileType.FOLDER");
        this.dir = dir;
    }

    public String getName() {
        return dir.getName().getPath();
    }

    /**
     * Any IOException during lookup is reported as absent rather than thrown.
     */
    public boolean exists(final String virtualFileName) {
        try {
            return getFile(virtualFileName) != null;
        } catch (IOException e) {
            return false;
        }
    }

    public LineReader getReader(final String virtualFileName) throws IOException {
        // The platform default charset is passed to AutoCharsetStreamReader, and the stream
        // underneath is still registered for close.
        return new LineReader(new AutoCharsetStreamReader(getInputStream(virtualFileName), Charset.defaultCharset()), virtualFileName);
    }

    public BufferedInputStream getInputStream(final String virtualFileName) throws IOException {
        final FileObject fileObject = getFile(virtualFileName);
        if (fileObject == null) throw new FileNotFoundException("Can not find " + virtualFileName);
        accessedFiles.add(fileObject);
        final BufferedInputStream res = (BufferedInputStream) fileObject.getContent().getInputStream();
        closeables.add(res);
        return res;
    }

    public void close() throws IOException {
        // Streams are closed before the file objects they came from.
        for (final Closeable closeable : closeables) {
            closeable.close();
        }

        // close file objects in the order they were accessed
        for (final FileObject accessedFile : accessedFiles) {
            accessedFile.close();
        }
    }

    private FileObject getFile(final String virtualFileName) throws IOException {
        // Only the last path component is used, so "sub/data.txt" looks up the child "data.txt"
        // directly in dir, never in a subfolder.
        final String name = new File(virtualFileName).getName();
        final FileObject res = this.dir.getChild(name);
        if (res == null) return null;
        // Folders and other children that are not files count as missing.
        if (res.getType() != FileType.FILE) return null;
        return res;
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<FileObject> getAccessedFiles() {
        return accessedFiles;
    }

}

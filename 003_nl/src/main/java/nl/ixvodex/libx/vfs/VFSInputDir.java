/*
 * Presents a commons-vfs folder as a VirtualInputDir, so files in it can be opened by name as
 * buffered streams or line readers. Names are matched on their last path component, upper-cased,
 * against a map of the folder's children that is built on the first lookup and never refreshed.
 * Every stream or reader handed out is recorded until it is closed, and every file opened is
 * remembered. close() therefore releases the open streams first and then the file objects. reset()
 * forgets the remembered files without closing them.
 */
package nl.ixvodex.libx.vfs;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.AutoCharsetStreamReader;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;
import nl.ixvodex.util.io.VirtualInputDir;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;

public class VFSInputDir implements VirtualInputDir {
    private final FileObject dir;
    /**
     * Open readers and streams; each removes itself here when closed, so the list holds only those
     * still open.
     */
    private final List<Closeable> closeables = new ArrayList<Closeable>(3);
    /**
     * Insertion-ordered so close() releases file objects in the order they were first opened; a
     * file opened twice is held once.
     */
    private final Set<FileObject> accessedFiles = new LinkedHashSet<FileObject>(3);
    private Map<String, FileObject> childrenMap = null;

    public VFSInputDir(FileObject dir) throws FileSystemException {
        if (dir == null)
            throw new IllegalArgumentException("dir == null");
        // Only folders are accepted, since lookups go through the folder's children.
        if (dir.getType() != FileType.FOLDER) throw new IllegalArgumentException("FileType.FOLDER");
        this.dir = dir;
    }

    public String getName() {
        return dir.getName().getPath();
    }

    @Override
    public boolean exists(String name) {
        try {
            FileObject fo = getFile(name);
            // Also false when the name is a subfolder, because getFile returns null for anything
            // that is not a plain file.
            return fo != null;
        } catch (IOException e) {
            return false;
        }
    }

    public long getSize(String name) throws IOException {
        FileObject fo = getFile(name);
        if (fo == null)
            throw new FileNotFoundException("Can not find " + name);
        return fo.getContent().getSize();
    }

    @Override
    public LineReader getReader(String id) throws IOException {
        // Reads through getInputStream, so the file is also recorded in accessedFiles.
        LineReader reader = new LineReader(new AutoCharsetStreamReader(getInputStream(id), Charset.defaultCharset()),
                id) {
            @Override
            public void close() throws IOException {
                CollectionUtils.removeLastReference(closeables, this);
                super.close();
            }
        };
        closeables.add(reader);
        return reader;
    }

    public BufferedInputStream getInputStream(String id) throws IOException {
        FileObject fo = getFile(id);
        if (fo == null)
            throw new FileNotFoundException("Can not find " + id);
        accessedFiles.add(fo);
        long compressedSize = VFSUtils.getCompressedSize(fo);
        // When the compressed size is reported as -1, the content size is not read and both sizes
        // are passed on as -1.
        long uncompressedSize = compressedSize == -1 ? -1 : fo.getContent()
                .getSize();
        BufferedInputStream inputStream = new UnsyncBufferedInputStream(new AsynchronousInputStream(FileUtils
                .createInputStreamMonitor(ElapsedTime.start(), fo, fo.getContent().getInputStream(), compressedSize,
                        uncompressedSize))) {
            @Override
            public void close() throws IOException {
                CollectionUtils.removeLastReference(closeables, this);
                super.close();
            }
        };
        closeables.add(inputStream);
        return inputStream;
    }

    public void reset() {
        accessedFiles.clear();
    }

    public void close() throws IOException {
        // iterate over a copy, closing removes the closeable from the list
        for (Closeable closeable : new ArrayList<Closeable>(closeables)) {
            // The copy is needed because each close() calls removeLastReference on the list being
            // closed.
            closeable.close();
        }
        // Also drops any entries left behind by a close that did not remove itself.
        closeables.clear();
        for (FileObject fo : accessedFiles) {
            fo.close();
        }
    }

    private FileObject getFile(String id) throws IOException {
        // Only the last path component counts, compared case-insensitively: "sub/data.txt" and
        // "DATA.TXT" both look up "DATA.TXT", whatever directory the id names.
        FileObject file = getChildrenMap().get(new File(id).getName().toUpperCase());
        if (file == null)
            return null;
        if (file.getType() != FileType.FILE)
            return null;
        return file;
    }

    private Map<String, FileObject> getChildrenMap() throws FileSystemException {
        Map<String, FileObject> childrenMap = this.childrenMap;
        if (childrenMap != null)
            return childrenMap;
        FileObject[] children = dir.getChildren();
        childrenMap = new HashMap<String, FileObject>(children.length);
        for (FileObject fo : children) {
            // Keys use the same last-component, upper-case form as getFile; children whose names
            // differ only in case collide, and the later one wins.
            childrenMap.put(new File(fo.getName().getPath()).getName().toUpperCase(), fo);
        }
        this.childrenMap = childrenMap;
        return childrenMap;
    }

    public Set<FileObject> getAccessedFiles() {
        // Returns the live set, so callers see later additions and are affected by reset().
        return accessedFiles;
    }
}

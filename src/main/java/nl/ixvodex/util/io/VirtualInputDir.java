/*
 * Gives access to files by a virtual name, as buffered streams or as LineReaders. The default
 * getInputStream calls createInputStream, whose default calls getInputStream again, so an
 * implementation must override at least one of the two; otherwise the calls recurse without end.
 */
package nl.ixvodex.util.io;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public interface VirtualInputDir extends Closeable {
    /**
     * NONE has no files, and it overrides the four reading methods so that none of them reaches
     * that pair of defaults.
     */
    VirtualInputDir NONE = new VirtualInputDir() {
        public String getName() {
            return "none";
        }

        public boolean exists(final String virtualFileName) {
            return false;
        }

        public LineReader getReader(final String virtualFileName) throws IOException {
            throw new FileNotFoundException(virtualFileName);
        }

        public BufferedInputStream getInputStream(final String virtualFileName) throws IOException {
            throw new FileNotFoundException(virtualFileName);
        }

        public void close() throws IOException {
        }
    };

    // A dir on disk implements the four methods below. An in-memory dir implements only
    // createInputStream and listFileNames, and the four read through createInputStream.

    default String getName() {
        return toString();
    }

    default boolean exists(String virtualFileName) {
        // The stream is opened only to test for the file and is closed again; an IOException
        // counts as the file being absent.
        try (InputStream in = createInputStream(virtualFileName)) {
            return in != null;
        } catch (IOException e) {
            return false;
        }
    }

    default LineReader getReader(String virtualFileName) throws IOException {
        // The LineReader decodes the bytes with the platform's default charset and uses the
        // virtual name in its messages.
        return new LineReader(getInputStream(virtualFileName), virtualFileName);
    }

    default BufferedInputStream getInputStream(String virtualFileName) throws IOException {
        InputStream in = createInputStream(virtualFileName);
        // A null from createInputStream becomes FileNotFoundException, so this method never
        // returns null.
        if (in == null) throw new FileNotFoundException(virtualFileName);
        return new BufferedInputStream(in);
    }

    /**
     * Null when the file does not exist.
     */
    default InputStream createInputStream(String virtualFileName) throws IOException {
        return getInputStream(virtualFileName);
    }

    default String[] listFileNames() {
        throw new UnsupportedOperationException("listFileNames");
    }

    @Override
    default void close() throws IOException {
    }
}

package nl.ixvodex.util.io;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;

public interface VirtualInputDir extends Closeable {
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

    String getName();

    boolean exists(String virtualFileName);

    LineReader getReader(String virtualFileName) throws IOException;

    BufferedInputStream getInputStream(String virtualFileName) throws IOException;
}

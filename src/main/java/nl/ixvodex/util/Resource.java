package nl.ixvodex.util;

import java.io.IOException;

/**
 * Bytes kept somewhere else (a file, a database blob) that are read when needed.
 */
public interface Resource {
    byte[] getBytes() throws IOException;

    // (used by BitmapLayer): a stream over the bytes
    default java.io.InputStream createInputStream() throws IOException {
        return new java.io.ByteArrayInputStream(getBytes());
    }
}

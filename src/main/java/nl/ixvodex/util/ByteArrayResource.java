package nl.ixvodex.util;

import java.io.IOException;

/**
 * Bytes that are loaded when asked for, e.g. a blob of a data store.
 */
public interface ByteArrayResource {

    /**
     * The bytes, loaded when needed; null when they no longer exist.
     */
    byte[] getBytes() throws IOException;

    /**
     * The bytes when they can be had without waiting; ByteArrayUtils.EMPTY_ARRAY when they are
     * not loaded yet, null when they no longer exist.
     */
    byte[] getBytesNonBlocking();
}

package nl.ixvodex.util;

import java.io.IOException;

/**
 * Tells the current read position of a stream, so data can later be read again from there.
 */
public interface FilePointer {
    long getFilePointer() throws IOException;
}

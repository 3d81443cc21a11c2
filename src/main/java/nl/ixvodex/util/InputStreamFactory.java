package nl.ixvodex.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a new input stream on each call.
 */
public interface InputStreamFactory {
    InputStream createInputStream() throws IOException;
}

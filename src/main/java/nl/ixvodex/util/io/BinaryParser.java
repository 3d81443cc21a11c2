package nl.ixvodex.util.io;

import java.io.BufferedInputStream;

/**
 * Parses a byte stream into a handler.
 */
public interface BinaryParser<H> extends Parser<H> {
    void parse(BufferedInputStream inputStream, String virtualFileName, H handler) throws Exception;
}

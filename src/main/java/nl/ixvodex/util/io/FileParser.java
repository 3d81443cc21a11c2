package nl.ixvodex.util.io;

import java.io.File;

/**
 * Parses a file, that it opens itself, into a handler.
 */
public interface FileParser<H> extends Parser<H> {
    void parse(File file, H handler) throws Exception;
}

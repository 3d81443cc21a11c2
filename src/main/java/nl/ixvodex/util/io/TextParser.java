package nl.ixvodex.util.io;

/**
 * Parses text lines into a handler.
 */
public interface TextParser<H> extends Parser<H> {
    void parse(LineReader reader, String virtualFileName, H handler) throws Exception;
}

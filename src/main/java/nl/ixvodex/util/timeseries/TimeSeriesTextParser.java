package nl.ixvodex.util.timeseries;

import java.io.Reader;

import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;

/**
 * Parses time series from characters, the file name being the name of the file or stream read.
 * The import hands it the lines of a virtual file as a reader, so it runs as any text parser.
 */
public interface TimeSeriesTextParser extends TimeSeriesParser, TextParser<TimeSeriesContentHandler> {

    void parse(Reader reader, String fileName, TimeSeriesContentHandler contentHandler) throws Exception;

    default void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
        parse((Reader) reader, virtualFileName, contentHandler);
    }
}

package nl.ixvodex.util.timeseries;

import java.io.IOException;
import java.io.InputStream;

import nl.ixvodex.util.coverage.Coverage;

/**
 * Parser, which reads an ASCII grid from a stream and passes the resulting coverage
 * to the content handler.
 */
public class AsciiGridParser implements TimeSeriesStreamParser {

    /**
     * The handler's default datum and value resolution must be set before readGrid, which uses
     * them. Each stream yields a single coverage.
     */
    public void parse(InputStream inputStream, String fileName, TimeSeriesContentHandler contentHandler) throws IOException {
        AsciiGridReader reader = new AsciiGridReader(inputStream, fileName);
        reader.setGeoDatumType(contentHandler.getDefaultGeoDatum());
        reader.setValueResolution(contentHandler.getDefaultValueResolution());

        Coverage coverage = reader.readGrid();

        contentHandler.putValue(coverage);
    }
}

package nl.ixvodex.fews.pi;

import java.io.IOException;

import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * The import type "Modifier" reads PI time series modifier files. Handing such a modifier to the
 * import's time series content handler is not implemented, so this parser refuses every input
 * instead of guessing.
 */
public class PiTimeSeriesModifierParser implements XmlParser<TimeSeriesContentHandler> {

    @Override
    public void parse(XMLStreamReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws IOException {
        throw new IOException("PiTimeSeriesModifierParser: file format not available in this build");
    }
}

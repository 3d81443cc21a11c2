/*
 * Static helpers for region config: overlap tests for two kinds of collections and a file parser
 * used by the region config importers. parse never throws; when parsing fails it re-parses the
 * same file through a second reader to log the line where the error occurs, and logs anything that
 * goes wrong in that step as well.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.xml.stream.XMLStreamException;

import nl.ixvodex.fews.system.data.config.PropertyResolver;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RegionConfigUtils {
    private static final Logger log = LogManager.getLogger();

    private RegionConfigUtils() {
    }

    /**
     * Returns false when either side is null; otherwise the smaller collection is iterated and
     * each element looked up in the other, so sizes 3 and 1000 give at most 3 lookups, and on
     * equal sizes B is iterated.
     */
    public static boolean hasAnyCommon(@Nullable Locations locationsA, @Nullable Locations locationsB) {
        // iterate over the smaller collection
        return locationsA != null && locationsB != null &&
               (locationsA.size() < locationsB.size() ?
               locationsA.anyMatch(locationsB::contains) :
               locationsB.anyMatch(locationsA::contains));
    }

    public static boolean hasAnyCommon(@Nullable ModuleInstanceDescriptors nsdsA, @Nullable ModuleInstanceDescriptors nsdsB) {
        return nsdsA != null && nsdsB != null &&
               (nsdsA.size() < nsdsB.size() ?
               nsdsA.anyMatch(nsdsB::contains) :
               nsdsB.anyMatch(nsdsA::contains));
    }


    /**
     * Package-private, called by the importers once per file; every exception ends in a log entry,
     * so callers carry on with the next file.
     */
    static void parse(XmlParser<TimeSeriesContentHandler> parser, TimeSeriesImportContentHandler handler, ConfigFile file) {
        try {
            // try-with-resources closes the reader even when parsing throws, before validate opens
            // its own reader.
            try (AutoCloseableXMLStreamReader reader = file.createXmlStreamReader(PropertyResolver.NONE)){
                parser.parse(reader, file.getUrl(), handler);
            } catch (Exception e) {
                // re-parse to report the line where the error occurs
                validate(parser, handler, e, file);
            }
        } catch (Exception e2) {
            log.error("Config.Error: %s%n%s", e2, file);
        }
    }

    /**
     * The original exception e is only logged here, never rethrown; IOException or
     * XMLStreamException from opening the reader reaches the outer catch in parse.
     */
    private static void validate(XmlParser<TimeSeriesContentHandler> parser, TimeSeriesImportContentHandler handler, Exception e, ConfigFile file)
    throws IOException, XMLStreamException {
        // The reader is held in a variable so its location can be read after a failure, and it is
        // built from file.getReader rather than createXmlStreamReader.
        try (AutoCloseableXMLStreamReader reader = XmlUtils.createStreamReader(file.getReader(), file.getUrl())) {
            try {
                parser.parse(reader, file.getUrl(), handler);
                // Reached when the second parse succeeds, so the first failure is reported without
                // a line number.
                log.error("DataStore.Error: Failed importing %s %s", file, e);
            } catch (Exception e2) {
                // The line number is taken from where the second parse stopped.
                log.error("Config.Error: %s%n%s at line %d", e2, file, reader.getLocation().getLineNumber());
            }
        }
    }
}

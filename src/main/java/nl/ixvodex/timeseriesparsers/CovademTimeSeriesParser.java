/*
 * Fetches ship measurements for a latitude/longitude box and a time window from an HTTP area
 * endpoint, and streams them as time series values. setProperties and setPeriod must be called
 * before parse, which reads both to build the request URL and then passes the response stream to
 * parseStream. parseStream walks the JSON token by token and offers each field name to every field
 * reader in CovademTimeSeriesParserUtil. Those readers fill one shared ShipMeasurement. A "shipid"
 * field writes the collected values to the handler and resets the record, so a record's ship id
 * must follow its other fields in the JSON.
 */
package nl.ixvodex.timeseriesparsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * parser for marin (Covadem) time series data
 *
 */
public class CovademTimeSeriesParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, PropertiesConsumer {

    private static final Logger log = LogManager.getLogger();
    private Period period = null;
    /**
     * Reads "datetime" values in responses. parse sets it to GMT, but calling parseStream directly
     * without parse leaves the JVM default zone.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Formats the request window bounds, with the zone name appended after the seconds.
     */
    private final SimpleDateFormat requestFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
    private Properties properties = null;
    /**
     * Holds one record at a time and is reused for every record in a stream. parseStream resets it
     * at the start, and the ship id writer resets it after each record.
     */
    private final CovademTimeSeriesParserUtil.ShipMeasurement shipMeasurement = new CovademTimeSeriesParserUtil.ShipMeasurement();
    /**
     * Recreated per stream. The same header object is then mutated before each value is written,
     * rather than a new one being built per value.
     */
    private DefaultTimeSeriesHeader header = null;

    /**
     * @param p set properties as class variable.
     */
    @Override
    public void setProperties(Properties p) {
        properties = p;
    }

    /**
     * @param p set period as class variable.
     */
    @Override
    public void setPeriod(Period p) {
        period = p;
    }

    /**
     * Create the area request url from the class variables and parse the inputstream of the marin server.
     *
     * @param uri the base uri of the marin server
     * @param import_ignored not used in this parser
     * @param ignored not used in this parser
     * @param handler a content handler to pass the data to.
     */
    @Override
    public void parse(URL uri, String import_ignored, String ignored, TimeSeriesContentHandler handler) throws Exception {
        // Both formatters are set to GMT so the request bounds and the response times are read in
        // the same zone.
        requestFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        final String startDate = requestFormat.format(new Date(period.getStartTime()));
        final String endDate = requestFormat.format(new Date(period.getEndTime()));
        // The property is in seconds and is converted to milliseconds, so the default of 100 gives
        // 100000 ms. The cast to long happens before the multiplication so the product does not
        // overflow int.
        final long connectionTimeOut = (long) properties.getInt("connectionTimeOut", 100) * 1000;
        final String latMin = properties.getString("latMin");
        final String latMax = properties.getString("latMax");
        final String lonMin = properties.getString("lonMin");
        final String lonMax = properties.getString("lonMax");
        final String waterDepthParameterId = properties.getString("waterDepthParameterId");
        // May be null; in that case the hdop value is skipped when writing records.
        final String hdopParameterId = properties.getString("hdopParameterId");
        final String ukcParameterId = properties.getString("ukcParameterId");
        final String lattitudeParameterId = properties.getString("lattitudeParameterId");
        final String longitudeParameterId = properties.getString("longitudeParameterId");
        /* example request '<uri>/area?latMin=<lower-latitude>&latMax=<upper-latitude>&lonMin=<lower-longitude>&lonMax=<upper-longitude>&startDate=<date-time>&endDate=<date-time>&params=[ship,gps,wd]' */
        final URL url1 = new URL(uri + "/area?latMin=" + latMin + "&latMax=" + latMax + "&lonMin=" + lonMin + "&lonMax=" + lonMax + "&startDate=" + startDate + "&endDate=" + endDate + "&params=[ship,gps,wd]");
        log.info("Connecting to marin server with URL:"+url1);
        // The same timeout is applied to both connect and read.
        parseStream(handler,waterDepthParameterId,lattitudeParameterId,longitudeParameterId,hdopParameterId,ukcParameterId,CovademTimeSeriesParserUtil.getHttpURLConnection(url1, connectionTimeOut).getInputStream());
        log.info("finished reading data from marin server");
    }

    /**
     * Parse data from marin server
     *
     * @param handler a content handler to pass the data to.
     */
    public void parseStream(TimeSeriesContentHandler handler, String waterDepthParameterId, String lattitudeParameterId, String longitudeParameterId, String hdopParameterId, String ukcParameterId, InputStream inputstream) throws IOException, ParseException {
        header = new DefaultTimeSeriesHeader();
        CovademTimeSeriesParserUtil.reset(shipMeasurement);
        try (JsonParser parser = new JsonFactory().createParser(new InputStreamReader(inputstream, StandardCharsets.UTF_8))) {
            JsonToken event;
            while ((event = parser.nextToken()) != null) {
                // Only field names are acted on here. The value tokens are consumed by whichever
                // reader matches the name, so the loop never sees them.
                if (event == JsonToken.FIELD_NAME) {
                    final String currentName = parser.getCurrentName();
                    // Each reader checks the name itself and advances the parser only on a match.
                    // Because the names differ, at most one reader consumes a token per field.
                    CovademTimeSeriesParserUtil.parseLongitude(shipMeasurement, parser, currentName);
                    CovademTimeSeriesParserUtil.parseLattitude(shipMeasurement, parser, currentName);
                    CovademTimeSeriesParserUtil.parseWaterDepth(shipMeasurement, parser, currentName);
                    CovademTimeSeriesParserUtil.parseUkc(shipMeasurement, parser, currentName);
                    CovademTimeSeriesParserUtil.parseHdop(shipMeasurement, parser, currentName);
                    CovademTimeSeriesParserUtil.parseDateTime(simpleDateFormat, shipMeasurement, parser, currentName);
                    CovademTimeSeriesParserUtil.parseShipIdAndWriteValuesTohandler(header, shipMeasurement, handler, waterDepthParameterId, lattitudeParameterId, longitudeParameterId, hdopParameterId,ukcParameterId, parser, currentName);
                }
            }
        }
    }
}

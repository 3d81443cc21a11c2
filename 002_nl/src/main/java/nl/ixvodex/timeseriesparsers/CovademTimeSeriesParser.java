/*
 * Fetches ship measurements for a configured latitude and longitude box and time period over HTTP
 * and streams the JSON reply into a time series content handler. parse builds the request from the
 * period and properties set beforehand, then passes the response stream to parseStream, which
 * walks the JSON token by token. Each recognised field name fills the shared shipMeasurement. A
 * shipid field closes the record: it writes water depth, latitude, longitude, under keel clearance
 * and hdop under one header, and reset then clears everything for the next record. The formats,
 * measurement and header are instance fields, so concurrent parse calls on one instance would
 * share them.
 */
package nl.ixvodex.timeseriesparsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

import static java.lang.Double.NaN;

public class CovademTimeSeriesParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, PropertiesConsumer {
    private final static Logger log = Logger.getLogger(CovademTimeSeriesParser.class);
    /**
     * Set by setPeriod, which must happen before parse, because parse reads its start and end
     * times directly.
     */
    private Period period = null;

    /**
     * Reads the datetime field of each record; parse switches it to GMT, so record times are taken
     * as GMT wall clock times.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * One per instance. With GMT set, 'z' prints the zone as GMT after the seconds.
     */
    private final SimpleDateFormat requestFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
    /**
     * Source of the bounding box, parameter ids and timeout; setProperties must run before parse.
     */
    private Properties properties = null;

    @Override
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    @Override
    public void setPeriod(Period period) {
        this.period = period;
    }

    /**
     * A single mutable record reused for the whole stream; the field parsers write into it and
     * reset clears it after each shipid.
     */
    private final ShipMeasurement shipMeasurement = new ShipMeasurement(null);
    /**
     * Header shared by all values of the current record; only its parameter id changes between
     * writes, and reset replaces it with a fresh one.
     */
    private DefaultTimeSeriesHeader header = null;

    /**
     * Starts a new record with a fresh header, no time or ship id, and NaN for every number, so a
     * field absent from a record is written as NaN.
     */
    private void reset() {
        header = new DefaultTimeSeriesHeader();
        ShipMeasurement.setDateTime(shipMeasurement, null);
        ShipMeasurement.setLongitude(shipMeasurement, NaN);
        ShipMeasurement.setLatitude(shipMeasurement, NaN);
        ShipMeasurement.setUnderKeelClearance(shipMeasurement, NaN);
        ShipMeasurement.setHdop(shipMeasurement, NaN);
        ShipMeasurement.setShipId(shipMeasurement, null);
        ShipMeasurement.setWaterDepth(shipMeasurement, NaN);
    }

    @Override
    public void parse(URL url, String sourceId, String sourceFileType, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        // The zones are set on every call, not at construction; from here both formats work in GMT
        // for the request and the response.
        requestFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        String startDate = requestFormat.format(new Date(period.getStartTime()));
        String endDate = requestFormat.format(new Date(period.getEndTime()));

        // The property is in seconds with a default of 100, turned into milliseconds: 100 gives
        // 100000. The long is cast to int when the connection is opened.
        long connectionTimeout = properties.getInt("connectionTimeOut", 100) * 1000L;

        // The bounding box values are inserted into the query text exactly as they are stored in
        // the properties.
        String latMin = properties.getString("latMin");
        String latMax = properties.getString("latMax");
        String lonMin = properties.getString("lonMin");
        String lonMax = properties.getString("lonMax");

        // Each id names one of the five series written per record.
        String waterDepthParamId = properties.getString("waterDepthParameterId");
        String hdopParamId = properties.getString("hdopParameterId");
        String ukcParamId = properties.getString("ukcParameterId");
        String latParamId =  properties.getString("lattitudeParameterId");
        String lonParamId =  properties.getString("longitudeParameterId");

        // Asks for ship, gps and water depth data inside the box between the two GMT timestamps;
        // the response body is the JSON read by parseStream.
        URL request = new URL(url + "/area?latMin=" + latMin + "&latMax=" + latMax +
                "&lonMin=" + lonMin + "&lonMax=" + lonMax + "&startDate=" + startDate + "&endDate=" + endDate + "&params=[ship,gps,wd]");
        log.info("Connecting to marin server with URL:" + request);
        // Closing the parser in parseStream also closes the reader and this stream, since Jackson
        // closes its source by default.
        parseStream(timeSeriesContentHandler, waterDepthParamId, latParamId, lonParamId, hdopParamId, ukcParamId, getHttpURLConnection(request, connectionTimeout).getInputStream());
        log.info("finished reading data from marin server");
    }

    /**
     * Public, so a stream can be parsed without HTTP. Only FIELD_NAME tokens are looked at, so
     * nesting is ignored and a field is recognised by its name wherever it appears. Every name is
     * offered to all seven handlers, and at most one matches. A record's fields must come before
     * its shipid, because shipid writes and clears the record. A datetime must also have been read
     * by then, since its time is used for every value.
     */
    public void parseStream(TimeSeriesContentHandler timeSeriesContentHandler, String waterDepthParamId,
                            String latParamId, String lonParamId, String hdopParamId,
                            String ukcParamId, InputStream inputStream) throws IOException, ParseException {
        // Clears the record so that no values from an earlier stream carry over.
        reset();
        try (JsonParser parser = new JsonFactory().createParser(new InputStreamReader(inputStream, IOUtils.UTF8_CHARSET))) {
            JsonToken jsonToken;
            while ((jsonToken = parser.nextToken()) != null) {
                if (jsonToken == JsonToken.FIELD_NAME) {
                    String name = parser.getCurrentName();
                    parseLongitude(parser, name);
                    parseLattitude(parser, name);
                    parseWaterDepth(parser, name);
                    parseUkc(parser, name);
                    parseHdop(parser, name);
                    parseDateTime(parser, name);
                    parseShipIdAndWriteValuesTohandler(timeSeriesContentHandler, waterDepthParamId, latParamId, lonParamId, hdopParamId, ukcParamId, parser, name);
                }
            }
        }
    }

    /**
     * Acts only on the shipid field. It writes water depth first, then latitude, longitude, under
     * keel clearance and hdop, all at the record's time, and resets only after that. Doubles are
     * narrowed to float, and NaN stays NaN.
     */
    private void parseShipIdAndWriteValuesTohandler(TimeSeriesContentHandler timeSeriesContentHandler, String waterDepthParamId, String latParamId, String lonParamId, String hdopParamId, String ukcParamId, JsonParser parser, String name) throws IOException {
        if (TextUtils.equals("shipid", name)) {
            writeShipIdAndWriteValuesToHandler(timeSeriesContentHandler, waterDepthParamId, parser);
            writeFloatValueToHandler(timeSeriesContentHandler, latParamId, header, (float) ShipMeasurement.getLatitude(shipMeasurement));
            writeFloatValueToHandler(timeSeriesContentHandler, lonParamId, header, (float) ShipMeasurement.getLongitude(shipMeasurement));
            writeFloatValueToHandler(timeSeriesContentHandler, ukcParamId, header, (float) ShipMeasurement.getUnderKeelClearance(shipMeasurement));
            writeFloatValueToHandler(timeSeriesContentHandler, hdopParamId, header, (float) ShipMeasurement.getHdop(shipMeasurement));
            reset();
        }
    }

    /**
     * The handler is called in this order for each value: header, time, value, then
     * applyCurrentFields to commit. The same header object is changed and passed again for each
     * value; only its parameter id differs.
     */
    private void writeFloatValueToHandler(TimeSeriesContentHandler timeSeriesContentHandler, String parmId, DefaultTimeSeriesHeader header, float value) {
        header.setParameterId(parmId);
        timeSeriesContentHandler.setTimeSeriesHeader(header);
        timeSeriesContentHandler.setTime(ShipMeasurement.getDateTime(shipMeasurement).getTime());
        timeSeriesContentHandler.setValue(value);
        timeSeriesContentHandler.applyCurrentFields();
    }

    /**
     * Moves to the value token after the shipid name and uses its text as the header's location id
     * before the first write.
     */
    private void writeShipIdAndWriteValuesToHandler(TimeSeriesContentHandler timeSeriesContentHandler, String waterDepthParamId, JsonParser parser) throws IOException {
        parser.nextToken();
        header.setLocationId(parser.getText());
        writeFloatValueToHandler(timeSeriesContentHandler, waterDepthParamId, header, (float) ShipMeasurement.getWaterDepth(shipMeasurement));
    }

    /**
     * The token after the name must be text in yyyy-MM-dd HH:mm:ss form; anything else throws
     * ParseException, which ends parseStream.
     */
    private void parseDateTime(JsonParser parser, String name) throws IOException, ParseException {
        if (TextUtils.equals("datetime", name)) {
            parser.nextToken();
            ShipMeasurement.setDateTime(shipMeasurement, simpleDateFormat.parse(parser.getText()));
        }
    }

    /**
     * The value is read from the token text, so a JSON number and a numeric string are both
     * accepted. Text that is not a number, such as null, throws NumberFormatException; the same
     * holds for the other numeric fields.
     */
    private void parseHdop(JsonParser parser, String name) throws IOException {
        if (TextUtils.equals("gpshdop", name)) {
            parser.nextToken();
            ShipMeasurement.setHdop(shipMeasurement, Double.parseDouble(parser.getText()));
        }
    }

    /**
     * Stores the under keel clearance for the record's write at shipid.
     */
    private void parseUkc(JsonParser parser, String name) throws IOException {
        if (TextUtils.equals("underkeelclearance", name)) {
            parser.nextToken();
            ShipMeasurement.setUnderKeelClearance(shipMeasurement, Double.parseDouble(parser.getText()));
        }
    }

    /**
     * Stores the water depth, which is the first value written at shipid.
     */
    private void parseWaterDepth(JsonParser parser, String name) throws IOException {
        if (TextUtils.equals("waterdepth", name)) {
            parser.nextToken();
            ShipMeasurement.setWaterDepth(shipMeasurement, Double.parseDouble(parser.getText()));
        }
    }

    /**
     * Stores the latitude from the gpslat field.
     */
    private void parseLattitude(JsonParser parser, String name) throws IOException {
        if (TextUtils.equals("gpslat", name)) {
            parser.nextToken();
            ShipMeasurement.setLatitude(shipMeasurement, Double.parseDouble(parser.getText()));
        }
    }

    /**
     * Stores the longitude from the gpslon field.
     */
    private void parseLongitude(JsonParser parser, String name) throws IOException {
        if (TextUtils.equals("gpslon", name)) {
            parser.nextToken();
            ShipMeasurement.setLongitude(shipMeasurement, Double.parseDouble(parser.getText()));
        }
    }

    /**
     * Connect and read timeouts both use the same millisecond value, and the AppId header is sent
     * with every request.
     */
    private static HttpURLConnection getHttpURLConnection(URL url, long connectionTimeout) throws IOException {
        HttpURLConnection huc = (HttpURLConnection) url.openConnection();
        huc.setConnectTimeout((int) connectionTimeout);
        huc.setReadTimeout((int) connectionTimeout);
        huc.setDoInput(true);
        huc.setRequestProperty("AppId", "YOUR_APP_ID");
        return huc;
    }
}

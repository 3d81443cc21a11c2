/*
 * Static helpers shared by the area and track2 parsers. They hold a mutable measurement record,
 * readers that each advance the JSON parser from a recognized field name to its value, writers
 * that push values into a content handler, and HTTP connection setup. The readers overwrite fields
 * of the record. The ship id step emits water depth, latitude, longitude, ukc and an optional hdop
 * for the current record, then resets it for the next one.
 */
package nl.ixvodex.timeseriesparsers;

import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class CovademTimeSeriesParserUtil {

    /**
     * Fields are read and written directly by the readers and by parsers in the same package.
     * Their initial zeros are replaced by NaN/null as soon as reset is called.
     */
    public static class ShipMeasurement {
        protected double lat = 0, lon = 0;
        protected String shipId = null;
        protected Date dateTime = null;
        protected double waterDepth = 0, ukc = 0, hdop =0;
    }

    /**
     * NaN and null mark a value not yet seen in the current record. A record that lacks a numeric
     * field is therefore written with NaN after the float cast.
     */
    public static void reset(ShipMeasurement shipMeasurement) {
        shipMeasurement.dateTime = null;
        shipMeasurement.lon = Double.NaN;
        shipMeasurement.lat = Double.NaN;
        shipMeasurement.ukc = Double.NaN;
        shipMeasurement.hdop = Double.NaN;
        shipMeasurement.shipId = null;
        shipMeasurement.waterDepth = Double.NaN;
    }

    /**
     * The parameter id is set on the shared header before each value, which selects the series.
     * The time comes from the record's dateTime, so the "datetime" field must be read before any
     * write.
     */
    public static void writeFloatValueToHandler(ShipMeasurement shipMeasurement, TimeSeriesContentHandler handler, String parameterId, DefaultTimeSeriesHeader header, float number) {
        header.setParameterId(parameterId);
        handler.setTimeSeriesHeader(header);
        handler.setTime(shipMeasurement.dateTime.getTime());
        handler.setValue(number);
        handler.applyCurrentFields();
    }

    /**
     * Advances from the "shipid" name to its value and uses that text as the location id. The id
     * stays on the header for the writes that follow, until the next ship id replaces it.
     */
    public static void writeShipIdAndWriteValuesToHandler(DefaultTimeSeriesHeader header, ShipMeasurement shipMeasurement, TimeSeriesContentHandler handler, String waterDepthParameterId, final JsonParser parser) throws IOException {
        parser.nextToken();
        header.setLocationId(parser.getText());
        writeFloatValueToHandler(shipMeasurement, handler, waterDepthParameterId, header, (float) shipMeasurement.waterDepth);
    }

    public static void parseUkc(ShipMeasurement shipMeasurement, final JsonParser parser, final String currentName) throws IOException {
        if (TextUtils.equals("underkeelclearance", currentName)) {
            // getText returns the value's textual form, so both JSON numbers and numeric strings
            // parse. Non-numeric text throws NumberFormatException and ends the stream.
            parser.nextToken(); //lees verder om de value te ontvangen van parser
            shipMeasurement.ukc = Double.parseDouble(parser.getText());
        }
    }

    public static void parseWaterDepth(ShipMeasurement shipMeasurement, final JsonParser parser, final String currentName) throws IOException {
        if (TextUtils.equals("waterdepth", currentName)) {
            parser.nextToken(); //lees verder om de value te ontvangen van parser
            shipMeasurement.waterDepth = Double.parseDouble(parser.getText());
        }
    }

    public static void parseLattitude(ShipMeasurement shipMeasurement, final JsonParser parser, final String currentName) throws IOException {
        if (TextUtils.equals("gpslat", currentName)) {
            parser.nextToken(); //lees verder om de value te ontvangen van parser
            shipMeasurement.lat = Double.parseDouble(parser.getText());
        }
    }

    public static void parseLongitude(ShipMeasurement shipMeasurement, final JsonParser parser, final String currentName) throws IOException {
        if (TextUtils.equals("gpslon", currentName)) {
            parser.nextToken(); //lees verder om de value te ontvangen van parser
            shipMeasurement.lon = Double.parseDouble(parser.getText());
        }
    }

    public static void parseDateTime(SimpleDateFormat simpleDateFormat, ShipMeasurement shipMeasurement, final JsonParser parser, final String currentName) throws IOException, ParseException {
        if (TextUtils.equals("datetime", currentName)) {
            parser.nextToken(); //lees verder om de value te ontvangen van parser
            // Uses the caller's format and zone. Text that does not match throws ParseException
            // out of parseStream.
            shipMeasurement.dateTime = simpleDateFormat.parse(parser.getText());
        }
    }

    public static void parseShipIdAndWriteValuesTohandler(DefaultTimeSeriesHeader header, ShipMeasurement shipMeasurement, TimeSeriesContentHandler handler, String waterDepthParameterId, String lattitudeParameterId, String longitudeParameterId, String hdopParameterId, String ukcParameterId, final JsonParser parser, final String currentName) throws IOException {
        if (TextUtils.equals("shipid", currentName)) {
            // Produces five writes per record, or four when hdopParameterId is null. For example,
            // a record with waterdepth 3.2 and gpslat 51.9 writes 3.2 under waterDepthParameterId
            // and then 51.9 under lattitudeParameterId, both at the same time and location.
            writeShipIdAndWriteValuesToHandler(header, shipMeasurement,handler, waterDepthParameterId, parser);
            writeFloatValueToHandler(shipMeasurement, handler, lattitudeParameterId, header, (float) shipMeasurement.lat);
            writeFloatValueToHandler(shipMeasurement, handler, longitudeParameterId, header, (float) shipMeasurement.lon);
            writeFloatValueToHandler(shipMeasurement, handler, ukcParameterId, header, (float) shipMeasurement.ukc);
            if(hdopParameterId != null)
                writeFloatValueToHandler(shipMeasurement, handler, hdopParameterId, header,(float) shipMeasurement.hdop);
            // Clearing here keeps a record's values from carrying over into a later record that
            // omits them.
            reset(shipMeasurement);
        }
    }

    public static void parseHdop(ShipMeasurement shipMeasurement, final JsonParser parser, final String currentName) throws IOException {
        if (TextUtils.equals("gpshdop", currentName)) {
            parser.nextToken(); //lees verder om de value te ontvangen van parser
            shipMeasurement.hdop = Double.parseDouble(parser.getText());
        }
    }

    public static HttpURLConnection getHttpURLConnection(URL url, long connectionTimeOut) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Both timeouts are in milliseconds. The caller passes seconds times 1000, for example
        // 100000.
        conn.setConnectTimeout((int) connectionTimeOut);
        conn.setReadTimeout((int) connectionTimeOut);
        conn.setDoInput(true);
        // Sends an application identifier header that is fixed in code, unlike the track2 parser,
        // which reads it from properties.
        conn.setRequestProperty("AppId", "APP_ID_PLACEHOLDER");
        return conn;
    }

}

package nl.ixvodex.timeseriesparsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * parser for marin track2 (Covadem) time series data
 *
 */
public class CovademTrack2TimeSeriesParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, PropertiesConsumer, TimeSeriesHeadersConsumer {

    private static final Logger log = LogManager.getLogger();
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    private final static SimpleDateFormat requestFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
    private Properties properties = null;
    private Period period = null;
    private TimeSeriesHeader[] timeSeriesHeaders = null;

    /**
     * @param p set properties as class variable.
     */
    @Override
    public void setProperties(Properties p) {
    this.properties = p;
    }

    /**
     * @param p set period as class variable.
     */
    @Override
    public void setPeriod(Period p) {
        this.period = p;
    }

    /**
     * Store the time series headers; their location ids are used as ship ids when requesting the track2 server
     *
     * @param timeSeriesHeaders the wanted time series headers
     */
    @Override
    public void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders) {
        // The array is copied, so replacing entries in the caller's array later does not change
        // which ships are requested.
        this.timeSeriesHeaders = timeSeriesHeaders.clone();
    }

    /**
     * Parse Data from track2 server using the uri of track2, create url from the class variables and the timeSeriesHeaders and parse the track2 server data with inputstream to the handler
     *
     * @param uri the base uri of the track2 server
     * @param import_ignored not used in this parser
     * @param ignored not used in this parser
     * @param handler a content handler to pass the data to.
     * @throws Exception throw when no timeSeriesHeaders are defined
     */
    @Override
    public void parse(URL uri, String import_ignored, String ignored, TimeSeriesContentHandler handler) throws Exception {
        // Fails before any request is made, because the ship ids come only from these headers.
        if (timeSeriesHeaders == null || timeSeriesHeaders.length == 0) {
            throw new Exception("Config.Error: no wanted time series found. Please use time series sets in the import module.");
        }
        requestFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        final Date startDate = new Date(period.getStartTime());
        final Date endDate = new Date(period.getEndTime());
        // Calendar.getInstance uses the JVM default time zone, so the year, month and day sent
        // below are the day in that zone, not in GMT.
        final Calendar startDateCalendar = Calendar.getInstance();
            startDateCalendar.setTime(startDate);
            startDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
            startDateCalendar.set(Calendar.MINUTE, 0);
            startDateCalendar.set(Calendar.SECOND, 0);
            startDateCalendar.set(Calendar.MILLISECOND, 0);
        final Calendar endDateCalendar = Calendar.getInstance();
            endDateCalendar.setTime(endDate);
        Date currentDate = startDateCalendar.getTime();
        // Makes one request per day per ship. The loop runs while the moving start, set to the
        // start of its day, is before the end. For example, 10:00 on day 1 to 09:00 on day 3
        // requests days 1, 2 and 3.
        while(startDateCalendar.before(endDateCalendar)) {
            Calendar currentDateCalendar = Calendar.getInstance();
                currentDateCalendar.setTime(currentDate);
            final String year = String.valueOf(currentDateCalendar.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, so January becomes 1. Values are not zero-padded, e.g.
            // month 3 and day 7.
            final String month = String.valueOf(currentDateCalendar.get(Calendar.MONTH)+1);
            final String day = String.valueOf(currentDateCalendar.get(Calendar.DATE));
            // These properties are read again for every day but stay the same within one parse.
            final long connectionTimeOut = (long) properties.getInt("connectionTimeOut", 100) * 1000;
            final String waterDepthParameterId = properties.getString("waterDepthParameterId");
            final String hdopParameterId = properties.getString("hdopParameterId");
            final String ukcParameterId = properties.getString("ukcParameterId");
            final String lattitudeParameterId = properties.getString("lattitudeParameterId");
            final String longitudeParameterId = properties.getString("longitudeParameterId");
            final String appId = properties.getString("appId");
            for (TimeSeriesHeader headerValue : timeSeriesHeaders) {
                // The header's location id is inserted into the request path as the ship id.
                final String shipId = headerValue.getLocationId();
                /* example request '<uri>/me/track2/<shipId>?year=<year>&month=<month>&day=<day>&sensor=waterdepth' */
                final URL url1 = new URL(uri + "/me/track2/" + shipId + "?year=" + year + "&month=" + month + "&day=" + day + "&sensor=waterdepth");
                log.info("Connecting to track server with URL:"+url1);
                parseStream(handler, waterDepthParameterId, lattitudeParameterId, longitudeParameterId, hdopParameterId,ukcParameterId, getHttpURLConnection(url1, connectionTimeOut, appId).getInputStream());
                log.info("finished reading data from track server");
            }
            // currentDate follows the advanced start calendar, so the next iteration takes its
            // date fields from the next day.
            startDateCalendar.add(Calendar.DATE, 1);
            currentDate = startDateCalendar.getTime();
        }
    }


    public static HttpURLConnection getHttpURLConnection(URL url, long connectionTimeOut, String appId) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout((int) connectionTimeOut);
        conn.setReadTimeout((int) connectionTimeOut);
        conn.setDoInput(true);
        conn.setRequestProperty("AppId", appId);
        return conn;
    }

    /**
     * Reads the three sections into parallel lists and pairs them by index. Entry i of each list
     * is taken to describe the same point.
     */
    public static void parseStream(TimeSeriesContentHandler handler, String waterDepthParameterId, String lattitudeParameterId, String longitudeParameterId, String hdopParameterId,String ukcParameterId,InputStream inputstream) throws IOException {
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        try (JsonParser parser = new JsonFactory().createParser(new InputStreamReader(inputstream, StandardCharsets.UTF_8))) {
            final ArrayList<Date> dateTimes = new ArrayList<>();
            final ArrayList<Double> shipIds = new ArrayList<>();
            final ArrayList<Double> lats = new ArrayList<>();
            final ArrayList<Double> lons = new ArrayList<>();
            final ArrayList<Double> hdops = new ArrayList<>();
            final ArrayList<Double> ukcs = new ArrayList<>();
            final ArrayList<Double> waterDepths = new ArrayList<>();

            JsonToken event;
            while ((event = parser.nextToken()) != null) {
                if (event == JsonToken.FIELD_NAME) {
                    final String currentName = parser.getCurrentName();
                    if(TextUtils.equals("waterdepth", currentName))
                        parseTrack2WaterDepth(parser, ukcs, waterDepths);
                    else if(TextUtils.equals("details", currentName))
                        parseTrack2Details(parser, dateTimes, shipIds);
                    else if(TextUtils.equals("points", currentName))
                        parseTrack2Points(parser, lats, lons, hdops);
                }
            }
            // The count comes from the waterdepth section. If details or points hold fewer
            // entries, get throws IndexOutOfBoundsException.
            for(int i = 0; i < waterDepths.size(); i++) {
                final CovademTimeSeriesParserUtil.ShipMeasurement shipMeasurement = new CovademTimeSeriesParserUtil.ShipMeasurement();
                // reset sets the defaults, then every field is overwritten from the lists.
                CovademTimeSeriesParserUtil.reset(shipMeasurement);
                    shipMeasurement.ukc = ukcs.get(i);
                    shipMeasurement.waterDepth = waterDepths.get(i);
                    // The ship id was parsed as a double, so 123 becomes "123.0".
                    shipMeasurement.shipId = String.valueOf(shipIds.get(i));
                    shipMeasurement.lat = lats.get(i);
                    shipMeasurement.lon = lons.get(i);
                    shipMeasurement.hdop = hdops.get(i);
                    shipMeasurement.dateTime = dateTimes.get(i);
                writeValuesToHandler(header, shipMeasurement, handler, waterDepthParameterId, lattitudeParameterId, longitudeParameterId, hdopParameterId,ukcParameterId, parser);
            }
        }
    }


    private static void writeValuesToHandler(DefaultTimeSeriesHeader header, CovademTimeSeriesParserUtil.ShipMeasurement shipMeasurement, TimeSeriesContentHandler handler, String waterDepthParameterId, String lattitudeParameterId, String longitudeParameterId, String hdopParameterId, String ukcParameterId, final JsonParser parser) throws IOException {
        CovademTimeSeriesParserUtil.writeShipIdAndWriteValuesToHandler(header, shipMeasurement,handler, waterDepthParameterId, parser);
        CovademTimeSeriesParserUtil.writeFloatValueToHandler(shipMeasurement, handler, lattitudeParameterId, header, (float) shipMeasurement.lat);
        CovademTimeSeriesParserUtil.writeFloatValueToHandler(shipMeasurement, handler, longitudeParameterId, header, (float) shipMeasurement.lon);
        CovademTimeSeriesParserUtil.writeFloatValueToHandler(shipMeasurement, handler, ukcParameterId, header, (float) shipMeasurement.ukc);
        // Unlike the area parser, hdop is written here without checking that hdopParameterId is
        // set.
        CovademTimeSeriesParserUtil.writeFloatValueToHandler(shipMeasurement, handler, hdopParameterId, header,(float) shipMeasurement.hdop);
    }

    //parses waterdepth, ukc
    private static void parseTrack2WaterDepth(JsonParser parser, ArrayList<Double> ukcs, ArrayList<Double> waterDepths) throws IOException {
        // Moves onto the opening bracket of the section's array. Each entry must be an array of
        // exactly two numbers, ukc first and then waterdepth. The last nextToken consumes the
        // entry's closing bracket, so the end check only sees the section's own closing bracket.
        parser.nextToken(); //lees verder om de value te ontvangen van parser
        JsonToken newEvent1;
        while ((newEvent1 = parser.nextToken()) != null) {
            if (newEvent1.isStructStart()) {
                parser.nextToken(); //lees verder om de value te ontvangen van parser
                ukcs.add(Double.parseDouble(parser.getText()));
                parser.nextToken(); //lees verder om de value te ontvangen van parser
                waterDepths.add(Double.parseDouble(parser.getText()));
                parser.nextToken(); //lees verder om de value te ontvangen van parser
            } else if (newEvent1.isStructEnd())
                break;
        }
    }

    //parses timestamp, shipid
    private static void parseTrack2Details(JsonParser parser, ArrayList<Date> dateTimes, ArrayList<Double> shipIds) throws IOException {
        // Each entry must be an array of four elements: epoch milliseconds first and the ship id
        // third, with the second and fourth skipped. A timestamp of 1000 becomes one second after
        // the epoch, and non-integer text makes Long.parseLong throw.
        parser.nextToken(); //lees verder om de value te ontvangen van parser
        JsonToken newEvent1;
        while ((newEvent1 = parser.nextToken()) != null) {
            if (newEvent1.isStructStart()) {
                parser.nextToken(); //lees verder om de value te ontvangen van parser
                dateTimes.add(new Date(Long.parseLong(parser.getText())));
                parser.nextToken(); //lees verder om de value te ontvangen van parser
                parser.nextToken(); //lees verder om de value te ontvangen van parser
                shipIds.add(Double.parseDouble(parser.getText()));
                parser.nextToken(); //lees verder om de value te ontvangen van parser
                parser.nextToken(); //lees verder om de value te ontvangen van parser
            } else if (newEvent1.isStructEnd())
                break;
        }
    }

    //parses lon, lat, hdop
    private static void parseTrack2Points(JsonParser parser, ArrayList<Double> lats, ArrayList<Double> lons, ArrayList<Double> hdops) throws IOException {
        // Each entry must be an array of three numbers, stored in order as latitude, longitude and
        // hdop.
        parser.nextToken(); //lees verder om de value te ontvangen van parser
        JsonToken newEvent1;
        while ((newEvent1 = parser.nextToken()) != null) {
            if (newEvent1.isStructStart()) {
                parser.nextToken(); //lees verder om de value te ontvangen van parser
                lats.add(Double.parseDouble(parser.getText()));
                parser.nextToken(); //lees verder om de value te ontvangen van parser
                lons.add(Double.parseDouble(parser.getText()));
                parser.nextToken(); //lees verder om de value te ontvangen van parser
                hdops.add(Double.parseDouble(parser.getText()));
                parser.nextToken(); //lees verder om de value te ontvangen van parser
            } else if (newEvent1.isStructEnd())
                break;
        }
    }

}

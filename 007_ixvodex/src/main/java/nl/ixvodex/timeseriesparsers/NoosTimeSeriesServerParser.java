/*
 * Fetches and parses NOOS-style time series text, either from a local reader or from an HTTP
 * server that is queried in batches. For server use, the setters must run first: headers, period,
 * properties and time zero together decide which requests are built. Both entry points reach the
 * private stream parser. Comment lines starting with '#' introduce each series, and the first
 * non-comment line after them opens a new series header in the content handler. Each following
 * line must be a 12-digit timestamp and a value separated by spaces. The date format and the last
 * seen analysis time are kept on the instance between calls.
 */
package nl.ixvodex.timeseriesparsers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NoosTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, TextParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer, PeriodConsumer, PropertiesConsumer, TimeZeroConsumer  {
    private static final Logger log = LogManager.getLogger();

    private static final String ADD_CURRENT_TIME_PROPERTY_KEY = "add_current_time";
    private static final String LAST_ANALYSIS_PROPERTY_KEY = "last_analysis";

    /**
     * Passed back into getInstance on each parse call, so an earlier instance can be reused; the
     * time zone differs between file parsing (handler default) and server parsing (GMT).
     */
    private FastDateFormat dateFormat = null;
    private TimeSeriesHeader[] headers = null;
    private Period period = Period.ANY_TIME;
    /**
     * Only used to build the anal_time request parameter when the add_current_time property is
     * true.
     */
    private long timeZero;

    private boolean addCurrentTime = false;
    private boolean lastAnalysis   = false;

    /**
     * Long.MIN_VALUE means no analysis time is known; otherwise it is stamped as forecast time on
     * copies of reference headers.
     */
    private long forecastTime = Long.MIN_VALUE;

    public NoosTimeSeriesServerParser() {
    }

    @Override
    public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
        this.headers = headers;
    }

    @Override
    public void setPeriod(Period period) {
        this.period = period;
    }

    @Override
    public void setProperties(Properties properties) {
        // A null properties object turns both request options off, which is the same as the
        // property defaults.
        if (properties==null){
            this.addCurrentTime = false;
            this.lastAnalysis   = false;
        } else {
            this.addCurrentTime = properties.getBool(ADD_CURRENT_TIME_PROPERTY_KEY, false);
            this.lastAnalysis   = properties.getBool(LAST_ANALYSIS_PROPERTY_KEY,   false);
        }
    }

    @Override
    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    @Override
    public void parse(LineReader reader, String fileName, TimeSeriesContentHandler contentHandler) throws Exception {
        dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", contentHandler.getDefaultTimeZone(), Locale.US, dateFormat);
        // A null reference set makes the stream parser build the header from the comment lines
        // themselves instead of taking configured headers by position.
        parse(contentHandler, null, reader, 0);
    }

    @Override
    public void parse(URL url, String user, String pass, TimeSeriesContentHandler contentHandler) throws IOException {
        // A server request needs an explicit period because tstart and tstop are mandatory in the
        // query.
        if (period== Period.ANY_TIME) throw new IllegalStateException("period should be specified");
        dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZone.getTimeZone("GMT"), Locale.US, dateFormat);
        // The period bounds are formatted in GMT, matching the timezone=gmt parameter.
        final String periodParam = "&tstart="+dateFormat.format(period.getStartTime())+"&tstop="+dateFormat.format(period.getEndTime())+"&timezone=gmt";
        String analTimeParam = addCurrentTime ? "&anal_time=" + dateFormat.format(timeZero) : "";
        String lastAnalParam = lastAnalysis   ? "&last_anal=1" : "";

        // Groups headers by their single qualifier, which is sent as the source parameter; each
        // distinct source gets its own requests.
        HashMap<String, ArrayList<TimeSeriesHeader>> sets = new HashMap<>();
        for (int i = 0, n = headers.length; i < n; i++) {
            if (headers[i].getQualifierCount()==0) {
                throw new IllegalArgumentException("Config error. Qualifier is missing in time series set for "+headers[i]);
            }
            if (headers[i].getQualifierCount()>1) {
                throw new IllegalArgumentException("Config error. Specify only one qualifier  in time series set for "+headers[i]);
            }
            if (sets.get(headers[i].getQualifierId(0))==null) sets.put(headers[i].getQualifierId(0), new ArrayList<>());
            sets.get(headers[i].getQualifierId(0)).add(headers[i]);
        }
        for (String source : sets.keySet()) {
            final ArrayList<TimeSeriesHeader> sourceHeaders = sets.get(source);
            // Within one source, headers are grouped by parameter id, which is sent as the unit
            // parameter.
            final HashMap<String, ArrayList<TimeSeriesHeader>> parameterSets = new HashMap<>();
            for (TimeSeriesHeader h : sourceHeaders){
                if (parameterSets.get(h.getParameterId())==null) parameterSets.put(h.getParameterId(), new ArrayList<>());
                parameterSets.get(h.getParameterId()).add(h);
            }
            for (String unit : parameterSets.keySet()){
                final ArrayList<TimeSeriesHeader> referenceSet = parameterSets.get(unit);
                // At most 40 locations go into one request; for example 85 headers give batches
                // starting at 0, 40 and 80 with 40, 40 and 5 locations.
                final int n = 40;
                for (int ns = 0; ns<referenceSet.size(); ns+=n){
                    String str = url.toExternalForm()+"/get_series.php?loc=";
                    for (int i = ns; i<Math.min(referenceSet.size(), ns + n); i++){
                        str += referenceSet.get(i).getLocationId();
                        // Adds ';' between locations but not after the last one of a batch: in the
                        // batch starting at 80 with size 85, min(84, 119) is 84, so index 84 gets
                        // no separator.
                        if(i< Math.min(referenceSet.size()-1, ns + n-1)) str += ";";
                    }

                    // Spaces in ids or parameters are encoded as %20 before the URL is built.
                    final String s = TextUtils.replaceAll(str+"&source="+source+"&unit="+unit+periodParam+analTimeParam+lastAnalParam, " ", "%20");
                    final URL requestUrl = new URL(s);
                    if (log.isDebugEnabled()) log.debug(requestUrl.toExternalForm());
                    final HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                    try {
                        conn.setConnectTimeout(10 * 1000);
                        // Connect timeout is 10 seconds, but reads may take up to 10 minutes for
                        // large responses.
                        conn.setReadTimeout(10 * 60 * 1000);
                        log.debug("Logging in");
                        login(conn, user, pass);
                        log.debug("Logged in");
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        try {
                            log.debug("Reading data");
                            // ns is the index of the batch's first header, so the series in this
                            // response are matched to reference headers starting at that position
                            // in the full list.
                            parse(contentHandler, referenceSet, reader, ns);
                            log.debug("Reading done");
                        } finally {
                            reader.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                }
            }
        }
    }

    /**
     * n is the reference set index of the first expected series; i moves forward once per series
     * header and once per empty series, so headers are matched purely by arrival order.
     */
    private void parse(TimeSeriesContentHandler contentHandler, ArrayList<TimeSeriesHeader> currentReferenceSet, final BufferedReader reader, int n) throws IOException {
        int i = n;
        String line;
        boolean comments = false;
        //provided IDs are not checked; headers are taken from the reference set in the order the series arrive
        String previousLine       = "";
        DefaultTimeSeriesHeader defaultHeader = new DefaultTimeSeriesHeader();
        while ((line = reader.readLine()) != null) {
            // Blank lines are ignored and do not end a comment block.
            if (line.length() == 0) continue;

            if (line.charAt(0) == '#') {
                // Two consecutive dashed separator lines mark a series with no data, so its
                // reference header is skipped.
                if (foundNoData(line, previousLine)) i++;
                if (line.contains("Analyse time")){
                    try {
                        String timeStr = TextUtils.rightFrom(line, ':').trim();
                        // An all-zero analysis time is treated as no forecast time; a parse
                        // failure also clears it and only warns when the line does not say "no
                        // data found".
                        forecastTime = timeStr.equalsIgnoreCase("000000000000") ? Long.MIN_VALUE : dateFormat.parseToMillis(timeStr);
                    }catch (ParseException e){
                        forecastTime = Long.MIN_VALUE;
                        if(!line.contains("no data found")){
                            if(log.isWarnEnabled()){
                                log.warn("Can not parse time in the row '" + line + "' "
                                        + " using format " + dateFormat.toPattern());
                            }
                        }
                    }
                }
                previousLine    = line;
                comments        = true;
                if (currentReferenceSet==null) {
                    // Without a reference set, the single default header object collects location,
                    // unit and source from the comment lines; fields not present in a later block
                    // keep their earlier values.
                    parserHeaderLine(defaultHeader, line);
                }
                continue;
            } else if (comments) {
                final TimeSeriesHeader header;
                if (currentReferenceSet==null) {
                    header = defaultHeader;
                    contentHandler.setNewTimeSeriesHeader(header);
                } else {
                    // The header is taken by position, so the index must stay in step with the
                    // server's series order.
                    header = currentReferenceSet.get(i);
                    if (forecastTime!=Long.MIN_VALUE){
                        // A copy carries the forecast time, leaving the configured header itself
                        // unchanged.
                        final DefaultTimeSeriesHeader header1 = new DefaultTimeSeriesHeader(header);
                        header1.setForecastTime(forecastTime);
                        contentHandler.setNewTimeSeriesHeader(header1);
                    }else
                        contentHandler.setNewTimeSeriesHeader(header);
                }
                comments = false;
                previousLine       = "";
                i++;
            }

            // Splits on runs of spaces; anything other than exactly two fields fails the whole
            // parse with an IOException.
            final String[] elements = line.split(" +");
            if (elements.length != 2) throw createException(line);

            try {
                contentHandler.setTime(dateFormat.parseToMillis(elements[0]));
            } catch (ParseException e) {
                throw createException(line);
            }

            try {
                contentHandler.setValue(TextUtils.parseFloat(elements[1]));
            } catch (NumberFormatException e) {
                throw createException(line);
            }

            contentHandler.applyCurrentFields();
        }
    }

    /**
     * Only lines starting with "#---------" count; the current line and the one before it must
     * both be such separators.
     */
    private static boolean foundNoData(String line, String previousLine) {
        if (previousLine.startsWith("#---------") && line.startsWith("#---------")) {
            return true;
        }
        return false;
    }

    private static IOException createException(String str) {
        return new IOException("Expected line format 'yyyyMMddHHmm 0.00' and not '" + str + "'");
    }

    /**
     * Sets HTTP Basic authentication from user:pass, encoded with the platform default charset
     * then Base64.
     */
    private static void login(HttpURLConnection conn, String loginName, String passwd) throws ProtocolException {
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        final String userCredentials = loginName + ":" + passwd;
        byte[] bytes = userCredentials.getBytes();
        final String basicAuth = "Basic " + Base64.getEncoder().encodeToString(bytes);
        conn.setRequestProperty ("Authorization", basicAuth);
    }

    /**
     * Checks are exclusive and in this order, so a line containing both "Location" and "Unit" only
     * sets the location id.
     */
    private void parserHeaderLine(DefaultTimeSeriesHeader headerToFill, String line) {
        if (line.contains("Location"))      headerToFill.setLocationId(parseId(line));
        else if (line.contains("Unit"))     headerToFill.setParameterId(parseId(line));
        else if (line.contains("Source")) {
            final String qual = parseId(line);
            if (qual!=null) headerToFill.setQualifierIds(qual);
        }
    }

    /**
     * Returns the trimmed text after the first ':'; for "# Location : X" it returns "X". No colon,
     * a colon at position 0, or nothing after it gives null.
     */
    private String parseId(String line) {
        int i = line.indexOf(':');
        if (i < 1 || i >= line.length()) return null;
        String s = line.substring(i + 1).trim();
        return s.isEmpty() ? null : s;
    }

}

/*
 * Fetches time series from an HTTP server for a set of requested headers over one period and feeds
 * the values to a content handler. setTimeSeriesHeaders and setPeriod must be called before parse.
 * Headers are grouped by their single qualifier and then by parameter, and each group is requested
 * in batches of up to 40 locations with Basic authentication. The response holds one block per
 * location, each opened by '#' lines, and blocks are matched to the batch's headers by position.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.log4j.Logger;


/**
 * <pre>
 * Request example:<BR/>
 * http://<i>server-address</i>/get_maps1d_series.php?node=node1;node2&source=<i>source</i>&unit=<i>unit</i>&tstart=<i>yyyyMMddHHmm</i>&tstop=<i>yyyyMMddHHmm</i>&timezone=gmt
 * 
 * Parameter descriptions:<BR/>
 * node		= the location ids, separated by ';'
 * source	= the qualifier id
 * unit		= the parameter id
 * tstart	= start time of the series (yyyyMMddHHmm)
 * tstop	= end time of the series (yyyyMMddHHmm)
 * 
 * Output content example:<BR/>
 * # Date Water level ZM Corr<BR/>
 * 200908301200      1.361<BR/>
 * 200908301300      1.290<BR/>
 * 200908301400      1.185<BR/>
 * 200908301500      1.027<BR/>
 * ...<BR/>
 * # Date Water level ZM Corr<BR/>
 * 200908301200      1.355<BR/>
 * 200908301300      1.284<BR/>
 * 200908301400      1.179<BR/>
 * 200908301500      1.020<BR/>
 * ...
 * </pre>
 */
public class NoosTimeSeries1dMapSeriesParser implements ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer, PeriodConsumer {
    private static final Logger log = Logger.getLogger(NoosTimeSeries1dMapSeriesParser.class);
    private FastDateFormat dateFormat = null;
    /**
     * Set by setTimeSeriesHeaders; each header must carry exactly one qualifier.
     */
    private TimeSeriesHeader[] headers = null;
    private Period period = null;
    private TimeSeriesContentHandler contentHandler = null;

    @Override
    public void setTimeSeriesHeaders(final TimeSeriesHeader[] timeSeriesHeaders) {
        headers = timeSeriesHeaders;
    }

    @Override
    public void setPeriod(final Period period) {
        this.period = period;
    }

    @Override
    public void parse(final URL url, final String username, final String password, final TimeSeriesContentHandler contentHandler) throws Exception {
        this.contentHandler = contentHandler;
        // Start and end are formatted as yyyyMMddHHmm in GMT,
        // the same pattern and zone the response times are parsed with.
        dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZone.getTimeZone("GMT"), Locale.US, dateFormat);
        String periodQuery = "&tstart=" + dateFormat.format(period.getStartTime()) + "&tstop=" + dateFormat.format(period.getEndTime()) + "&timezone=gmt";
        HashMap<String, ArrayList<TimeSeriesHeader>> perQualifier = new HashMap<String, ArrayList<TimeSeriesHeader>>();
        int n = headers.length;
        for (int i = 0; i < n; i++) {
            // A header with no qualifier, or with more than one, cannot be mapped to the single
            // source argument, so parse stops with IllegalArgumentException before sending any
            // request.
            if (headers[i].getQualifierCount() == 0) {
                throw new IllegalArgumentException("Qualifier is missing for " + headers[i]);
            }

            if (headers[i].getQualifierCount() > 1) {
                throw new IllegalArgumentException("Only one qualifier is allowed for " + headers[i]);
            }
            if (perQualifier.get(headers[i].getQualifierId(0)) == null)
                perQualifier.put(headers[i].getQualifierId(0), new ArrayList<TimeSeriesHeader>());
            perQualifier.get(headers[i].getQualifierId(0)).add(headers[i]);
        }
        for (String qualifierId : perQualifier.keySet()) {
            ArrayList<TimeSeriesHeader> headersPerQualifier = perQualifier.get(qualifierId);
            HashMap<String, ArrayList<TimeSeriesHeader>> perParameter = new HashMap<String, ArrayList<TimeSeriesHeader>>();
            for (TimeSeriesHeader aHeader : headersPerQualifier) {
                if (perParameter.get(aHeader.getParameterId()) == null)
                    perParameter.put(aHeader.getParameterId(), new ArrayList<TimeSeriesHeader>());
                perParameter.get(aHeader.getParameterId()).add(aHeader);
            }
            for (String parameterId : perParameter.keySet()) {
                ArrayList<TimeSeriesHeader> headersPerParameter = perParameter.get(parameterId);
                // With 95 headers for one qualifier and parameter, chunk takes the values 0, 40
                // and 80, giving requests for 40, 40 and 15 locations.
                int chunkSize = 40;
                for (int chunk = 0; chunk < headersPerParameter.size(); chunk += chunkSize) {
                    String textWithSpaces = url.toExternalForm() + "/get_maps1d_series.php?node=";
                    TimeSeriesHeader header;
                    String locationId;
                    for (int i = chunk; i < Math.min(headersPerParameter.size(), chunk + chunkSize); i++) {
                        header = headersPerParameter.get(i);
                        locationId = header.getLocationId();
                        textWithSpaces += locationId;
                        // ';' goes between ids but not after the last id of the batch: with 95
                        // headers, the chunk at 80 ends at index min(94, 119) = 94, and that id
                        // gets no separator.
                        if (i < Math.min(headersPerParameter.size() - 1, chunk + chunkSize - 1))
                            textWithSpaces += ";";
                    }
                    textWithSpaces += "&source=" + qualifierId + "&unit=" + parameterId + periodQuery;
                    // Spaces in ids are written as %20 so that the text forms a valid URL.
                    String urlText = TextUtils.replaceAll(textWithSpaces, " ", "%20");
                    URL fullUrl = new URL(urlText);
                    if (log.isDebugEnabled())
                        log.debug(fullUrl.toExternalForm());
                    final HttpURLConnection connection = (HttpURLConnection) fullUrl.openConnection();
                    try {
                        login(connection, username, password);
                        LineReader reader = new LineReader(new InputStreamReader(connection.getInputStream()), "noos server");
                        try {
                            // The chunk start is the index of the batch's first header, so the
                            // n-th block in the response is assigned to headersPerParameter entry
                            // chunk + n - 1.
                            parse(reader, headersPerParameter, chunk);
                        } finally {
                            reader.close();
                        }
                    } finally {
                        connection.disconnect();
                    }

                }
            }
        }
    }

    /**
     * Each run of '#' lines opens a new block and selects the next header. Every other line holds
     * a time in yyyyMMddHHmm GMT and a value with '.' as the decimal separator, separated by one
     * or more spaces. For example, 200908301200      1.361 splits into the time 200908301200 and
     * the value 1.361. Reaching end of input inside a '#' run ends parsing.
     */
    private void parse(final LineReader reader, final ArrayList<TimeSeriesHeader> headersPerParameter, final int start) throws IOException {
        // Empty lines are skipped, so every line read has a first character to check.
        reader.setSkipEmptyLines(true);
        int headerIdx = start;
        boolean newHeader = false;
        String[] buffer;
        String line;
        while ((line = reader.readLine()) != null) {
            while (line.charAt(0) == '#') {
                line = reader.readLine();
                if (line == null) return;
                newHeader = true;
            }
            if (newHeader) {
                contentHandler.setNewTimeSeriesHeader(headersPerParameter.get(headerIdx));
                newHeader = false;
                headerIdx++;
            }
            buffer = line.split(" +");
            contentHandler.setTime(TimeZone.getTimeZone("GMT"), "yyyyMMddHHmm", buffer[0]);
            contentHandler.setValue('.', buffer[1]);
            contentHandler.applyCurrentFields();
        }
    }


    /**
     * Sends GET with an Authorization header holding the Base64 encoding of username:password,
     * whose bytes come from the platform default charset.
     */
    private static void login(HttpURLConnection con, String username, String password) throws ProtocolException {
        con.setRequestMethod("GET");
        con.setDoInput(true);        // DoOutput = true for "POST" method
        byte[] encodedPassword = (username + ':' + password).getBytes();
        java.util.Base64.Encoder encoder = java.util.Base64.getEncoder();
        con.setRequestProperty("Authorization", "Basic " + encoder.encodeToString(encodedPassword));
    }

}

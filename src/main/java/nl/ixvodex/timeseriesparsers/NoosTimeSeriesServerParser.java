/*
 * Fetches time series from an HTTP server through get_series.php queries and feeds them to a
 * content handler. setPeriod and setTimeSeriesHeaders must be called before parse; parse throws if
 * the period is still ANY_TIME. The public parse groups the headers by their single qualifier and
 * then by parameter, and sends one basic-auth GET per chunk of up to 40 locations. The private
 * parse then maps each returned series block to the next header of that chunk. The dateFormat
 * field is used both to write the query times and to read the response times.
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
import java.util.TimeZone;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.log4j.Logger;


public class NoosTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer, PeriodConsumer {
    private static final Logger log = Logger.getLogger(NoosTimeSeriesServerParser.class);

    private FastDateFormat dateFormat = null;
    private TimeSeriesHeader[] headers = null;
    /**
     * Left at ANY_TIME, this makes parse throw IllegalStateException.
     */
    private Period period = Period.ANY_TIME;

    public NoosTimeSeriesServerParser() {
    }

    @Override
    public void setTimeSeriesHeaders(final TimeSeriesHeader[] timeSeriesHeaders) {
        this.headers = timeSeriesHeaders;
    }

    @Override
    public void setPeriod(final Period period) {
        this.period = period;
    }

    /**
     * Parse the given URL
     * @param url    URL to parse
     * @param username    username to login with
     * @param password  password to login with
     * @param contentHandler handler that will process parsing results
     * @throws IOException
     */
    @Override
    public void parse(final URL url, final String username, final String password, final TimeSeriesContentHandler contentHandler)
        throws IOException {
        if (period == Period.ANY_TIME) {
            throw new IllegalStateException("period should be specified");
        }

        // this instance is re-used for each parse call
        dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZone.getTimeZone("GMT"), Locale.US, dateFormat);

        // Start and end are written in GMT to minute precision.
        final String periodQuery =
            "&tstart=" + dateFormat.format(period.getStartTime()) + "&tstop=" + dateFormat.format(period.getEndTime()) + "&timezone=gmt";

        // Need headers grouped by qualifier
        HashMap<String, ArrayList<TimeSeriesHeader>> perQualifier = new HashMap<String, ArrayList<TimeSeriesHeader>>();
        // A null header array set by the caller gives a NullPointerException here.
        int n = headers.length;
        for (int i = 0; i < n; i++) {
            // Each header must have exactly one qualifier, which becomes the source parameter of
            // the request.
            if (headers[i].getQualifierCount() == 0) {
                throw new IllegalArgumentException("Qualifier is missing for " + headers[i]);
            }
            if (headers[i].getQualifierCount() > 1) {
                throw new IllegalArgumentException("Only one qualifier is allowed for " + headers[i]);
            }
            if (perQualifier.get(headers[i].getQualifierId(0)) == null) {
                perQualifier.put(headers[i].getQualifierId(0), new ArrayList<TimeSeriesHeader>());
            }
            perQualifier.get(headers[i].getQualifierId(0)).add(headers[i]);
        }
        // HashMap iteration order is unspecified, so requests are not sent in the order of the
        // given headers.
        for (String qualifierId : perQualifier.keySet()) {
            ArrayList<TimeSeriesHeader> headersPerQualifier = perQualifier.get(qualifierId);
            // Per Unit
            HashMap<String, ArrayList<TimeSeriesHeader>> perParameter = new HashMap<String, ArrayList<TimeSeriesHeader>>();
            for (TimeSeriesHeader aHeader : headersPerQualifier) {
                if (perParameter.get(aHeader.getParameterId()) == null) {
                    perParameter.put(aHeader.getParameterId(), new ArrayList<TimeSeriesHeader>());
                }
                perParameter.get(aHeader.getParameterId()).add(aHeader);
            }
            for (String parameterId : perParameter.keySet()) {
                ArrayList<TimeSeriesHeader> headersPerParameter = perParameter.get(parameterId);
                // limit the number of headers per request
                int chunkSize = 40;
                // With 95 headers for one parameter, the chunks start at 0, 40 and 80 and hold 40,
                // 40 and 15 locations.
                for (int chunk = 0; chunk < headersPerParameter.size(); chunk += chunkSize) {
                    // build url
                    String textWithSpaces = url.toExternalForm() + "/get_series.php?loc=";
                    for (int i = chunk; i < Math.min(headersPerParameter.size(), chunk + chunkSize); i++) {
                        TimeSeriesHeader header = headersPerParameter.get(i);
                        String locationId = header.getLocationId();
                        textWithSpaces += locationId;
                        // Append ; if still locations to follow
                        if (i < Math.min(headersPerParameter.size() - 1, chunk + chunkSize - 1)) {
                            textWithSpaces += ";";
                        }
                    }
                    // Add other search stuff
                    textWithSpaces += "&source=" + qualifierId + "&unit=" + parameterId + periodQuery;
                    // Only spaces are percent-encoded; every other character goes into the URL
                    // unchanged.
                    String urlText = TextUtils.replaceAll(textWithSpaces, " ", "%20");
                    URL fullUrl = new URL(urlText);
                    if (log.isDebugEnabled()) {
                        log.debug(fullUrl.toExternalForm());
                    }
                    HttpURLConnection connection = (HttpURLConnection) fullUrl.openConnection();
                    // The nested finally blocks close the reader and disconnect even when parsing
                    // throws.
                    try {
                        // login
                        log.debug("Logging in");
                        login(connection, username, password);
                        log.debug("Logged in");
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        try {
                            log.debug("Reading data");
                            // Passes the chunk start so that header indexes line up with the
                            // locations of this request.
                            parse(contentHandler, headersPerParameter, reader, chunk);
                            log.debug("Reading done");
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
     * Relies on the server returning series blocks in the requested location order. A run of '#'
     * lines marks a new block, and the first data line after it binds the header at headerIdx. A
     * "no data found" comment advances the index without a binding. For locations A, B, C where B
     * has no data, A's data binds index 0, B's comment moves the index to 2, and C's data binds C.
     */
    private void parse(TimeSeriesContentHandler contentHandler, ArrayList<TimeSeriesHeader> headersPerParameter, BufferedReader reader,
                       int start) throws IOException {
        int headerIdx = start;
        boolean newHeader = false;
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.length() == 0) {
                continue;
            }
            if (line.charAt(0) == '#') {
                if (foundNoData(line)) {
                    // No data for current header, go to the next
                    headerIdx++;
                }
                newHeader = true;
                continue;
            }

            if (newHeader) {
                contentHandler.setNewTimeSeriesHeader(headersPerParameter.get(headerIdx));
                newHeader = false;
                headerIdx++;
            }

            // parse data
            final String[] values = line.split(" +");
            if (values.length != 2) {
                throw createException(line);
            }
            try {
                long time = dateFormat.parseToMillis(values[0]);
                contentHandler.setTime(time);
            } catch (ParseException e) {
                throw createException(line);
            }
            try {
                float value = TextUtils.parseFloat(values[1]);
                contentHandler.setValue(value);
            } catch (NumberFormatException e) {
                throw createException(line);
            }
            contentHandler.applyCurrentFields();
        }
    }

    /**
     * Both phrases must appear on the same comment line.
     */
    private static boolean foundNoData(String line) {

        if ((line.matches(".*Analyse time:.*"))
            && (line.matches(".*no data found.*"))) {
            return true;
        }
        return false;
    }

    private static IOException createException(final String line) {
        return new IOException("Expected line format 'yyyyMMddHHmm 0.00' and not '" + line + '\'');
    }

    /**
     * Sends nothing itself; the method and Authorization header take effect when getInputStream
     * opens the request. The credentials are Base64 of "username:password", encoded with the
     * platform default charset.
     */
    private static void login(final HttpURLConnection con, final String username, final String password) throws ProtocolException {
        con.setRequestMethod("GET");
        con.setDoInput(true);
        byte[] encodedPassword = (username + ':' + password).getBytes();
        con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(encodedPassword));
    }
}

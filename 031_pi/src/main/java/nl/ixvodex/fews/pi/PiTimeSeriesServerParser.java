/*
 * Fetches time series from a PI SOAP service by posting a getTimeSeriesForFilter request and
 * streaming the XML reply into a TimeSeriesContentHandler. Before parse is called, headers and a
 * period must be supplied through the consumer setters. setProperties supplies the filter, client,
 * version and debug options. Parse installs the credentials as the JVM default Authenticator, then
 * tries the given URL and each configured backup URL in turn: a failed send or a 404 moves on to
 * the next URL, and any other non-200 status aborts. On each attempt the request body is built
 * from the headers and period, and the reply goes to PiTimeSeriesResponseParser; an optional debug
 * folder receives copies of both messages.
 */
package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.DebugUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class PiTimeSeriesServerParser
    implements ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer, PeriodConsumer, PropertiesConsumer, BackupServerUrlConsumer
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Formats the request start and end times. Each parse call replaces its GMT zone with the
     * destination's default time zone, so request times follow that zone.
     */
    private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ssZ", TimeZoneUtils.GMT, Locale.US, null);
    private Period period;
    /**
     * Each header adds one location id and one parameter id to the request, with duplicates
     * collapsed; parse rejects a null or empty array and a null period.
     */
    private TimeSeriesHeader[] headers = null;
    private String clientId;
    private String filterId;
    private boolean convertDatum;
    private boolean useDisplayUnits;
    private PiVersion piVersion;
    /**
     * Per-call debug folder: parse replaces it with DebugUtils.getTimeStampSubFolder of the base
     * folder and date pattern. When it is null, no request or reply copies are written.
     */
    private File writeMessagesToDirectory = null;
    /**
     * Root folder from the RequestsOutputDirectory property, kept separately so each parse derives
     * its folder from the root rather than from the previous call's result.
     */
    private File writeMessagesBaseDirectory = null;
    private String debugFolderDatePattern = null;
    /**
     * Sent as the SOAPAction header; it stays empty unless the SOAPAction property sets it.
     */
    private String soapAction = "";
    private URL[] backupURls = Clasz.urls.emptyArray();
    /**
     * -1 means no backup has been handed out yet. It is reset at the start of each parse call, so
     * each backup URL is returned at most once per parse call.
     */
    private int nextBackupUrlIndex = -1;
    /**
     * Connect timeout in milliseconds, 1 * 60 * 1000 = 60000 by default; getHttpURLConnection
     * fixes the read timeout at the same value.
     */
    private int connectionTimeout = 1 * 60 * 1000;
    /**
     * Set from the verboseLogging property; it raises progress messages to info level and is
     * passed on to the response parser.
     */
    private boolean verboseLogging = false;


    public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
        this.headers = headers;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public void setBackupServerUrls(URL[] backupServerUrls) {
        this.backupURls = backupServerUrls;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * Throws before any network traffic if headers or period are missing. Example: url A with
     * backups B and C, where A answers 404 and sending to B fails; the loop tries A, then B, then
     * C. If C also answers 404, url ends null and the final IOException carries B's send failure
     * as its cause. A status other than 200 or 404 is thrown at once, without trying further
     * backups.
     */
    @Override
    public void parse(URL url, final String username, final String password, TimeSeriesContentHandler destination) throws Exception {
        if (url == null) { throw new IllegalArgumentException("url == null"); }
        if(headers == null || headers.length == 0) {
            throw new Exception("No wanted parameters and locations found. Configure these in the id map of your import.");
        }
        if (period == null) {
            throw new Exception("No time period defined. Configure this in your import.");
        }

        // Must come before the debug folder is derived, whose time stamp uses this zone, and
        // before the request times are formatted.
        dateFormat.setTimeZone(destination.getDefaultTimeZone());

        writeMessagesToDirectory = DebugUtils.getTimeStampSubFolder(writeMessagesBaseDirectory, debugFolderDatePattern, System.currentTimeMillis(), dateFormat.getTimeZone());
        // Authenticator.setDefault is JVM-wide, so these credentials answer authentication
        // challenges for every HttpURLConnection in the process until something replaces them.
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(username, password == null ? Clasz.chars.emptyArray() : password.toCharArray());
            }
        });

        URL originalUrl = url;
        nextBackupUrlIndex = -1;
        // Holds the latest send failure so the final error can report it; it stays null when no
        // send failed.
        Exception lastException = null;
        while (url != null) {
            // A fresh connection for each URL, since one HttpURLConnection carries a single
            // request.
            HttpURLConnection httpURLConnection = getHttpURLConnection(url);
            try {
                try {
                    log("Start sending request to pi server");
                    writeGetTimeSeriesForFilterRequest(httpURLConnection);
                } catch (Exception e) {
                    log.warn("Sending request to " + url + " failed: " + e.getMessage(), e);
                    lastException = e;
                    url = getNextBackupUrl();
                    continue;
                }

                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == 404) { // fall back to the next url only on "not found"
                    url = getNextBackupUrl();
                    continue;
                } else if (responseCode != 200)
                    throw new IOException(String.format("Invalid response code %d: %s.", responseCode, httpURLConnection.getResponseMessage()));

                // The status is checked again inside; here it is already known to be 200.
                readGetTimeSeriesForFilterResponse(httpURLConnection, destination);
            } finally {
                // Runs for every attempt, including those left through continue or an exception.
                httpURLConnection.disconnect();
            }
            // Reached only after a successful read, because continue skips it. The loop therefore
            // ends either here with url non-null or once no backup URL remains.
            break;
        }
        // A null url means every candidate was used up; a completed read leaves url set and skips
        // this.
        if (url == null) {
            throw new IOException(String.format("Could not connect to URL %s or backup URLS %s.", originalUrl, Arrays.toString(backupURls)), lastException);
        }
    }

    /**
     * Logs at info only when verbose logging is on and info is enabled; otherwise the text goes to
     * debug, which shows nothing unless debug is enabled.
     */
    private void log(String text) {
        if (log.isInfoEnabled() && verboseLogging) {
            log.info(text);
        } else if (log.isDebugEnabled()) {
            log.debug(text);
        }
    }

    /**
     * Output is enabled because the SOAP request travels in the body. Both timeouts bound how long
     * one candidate URL can block the fallback loop.
     */
    private HttpURLConnection getHttpURLConnection (URL url) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
        httpURLConnection.setConnectTimeout(connectionTimeout);
        httpURLConnection.setReadTimeout(1 * 60 * 1000);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setDoInput(true);
        return httpURLConnection;
    }

    /**
     * Hands out backup URLs in array order, one per call, then null. The first call lifts the
     * index from -1 to 0 only when backups exist. With two backups, successive calls return the
     * first, the second, then null; with none, the index stays -1 and null comes back at once.
     */
    private URL getNextBackupUrl() {
        if (nextBackupUrlIndex == -1 && backupURls.length > 0) {
            nextBackupUrlIndex = 0;
        }

        if (nextBackupUrlIndex > -1 && nextBackupUrlIndex < backupURls.length) {
            URL u =  backupURls[nextBackupUrlIndex];
            nextBackupUrlIndex++;
            return u;
        }
        return null;
    }

    /**
     * If opening the input stream still throws an IOException, the connection's error stream is
     * read instead, so a reply body is parsed in either case.
     */
    private void readGetTimeSeriesForFilterResponse(HttpURLConnection httpURLConnection, TimeSeriesContentHandler destination) throws Exception {
        int responseCode = httpURLConnection.getResponseCode();
        if (responseCode != 200) {
            throw new IOException(String.format("Invalid response code %d: %s.", responseCode, httpURLConnection.getResponseMessage()));
        }
        log("Response pi server received");
        InputStream inputStream;
        try {
            inputStream = ObjectUtils.ignoreCloseable(FastBufferedInputStream.create(httpURLConnection));
        } catch(IOException e) { // in case of exception like FileNotFoundException (404)
            inputStream = ObjectUtils.ignoreCloseable(FastBufferedInputStream.create(httpURLConnection.getErrorStream(), "url"));
        }
        // In debug mode the stream is wrapped by DebugUtils with a target file in the per-call
        // folder, named after the current time in milliseconds.
        if (writeMessagesToDirectory != null) {
            String fileName = System.currentTimeMillis() + "_getTimeSeriesForFilterResponse.xml";
            inputStream = DebugUtils.getDebugInputStream(inputStream, new File(writeMessagesToDirectory, fileName));
        }

        // The reply is a SOAP message, so the response parser gets the name of the wrapping
        // element plus a fresh PiTimeSeriesParser. try-with-resources closes the XML reader
        // afterwards.
        try ( AutoCloseableXMLStreamReader in = XmlUtils.createStreamReader(inputStream, "piTimeseries.xml")) {
            PiTimeSeriesResponseParser parser = new PiTimeSeriesResponseParser("getTimeSeriesForFilterResponse", new PiTimeSeriesParser());
            parser.setVerboseLogging(verboseLogging);
            parser.parse(in, "timeseries.xml", destination);
       }
    }

    /**
     * Optional elements appear only when configured, and every id is escaped. Closing the writer
     * at the end also closes the connection's output stream, finishing the request body before
     * parse asks for the status.
     */
    private void writeGetTimeSeriesForFilterRequest(HttpURLConnection httpURLConnection) throws IOException {
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("SOAPAction", soapAction);
        httpURLConnection.setRequestProperty("Content-type", "text/xml;charset=UTF-8");
        OutputStream outputStream = httpURLConnection.getOutputStream();

        if (writeMessagesToDirectory != null) {
            String fileName = System.currentTimeMillis() + "_getTimeSeriesForFilterRequest.xml";
            outputStream = DebugUtils.getDebugOutputStream(outputStream, new File(writeMessagesToDirectory, fileName));
        }

        OutputStreamWriter out = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        out.write("<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:fews='http://fewspiservice.ixvodex.nl'>\n");
        out.write("  <soapenv:Body>\n");
        out.write("    <fews:getTimeSeriesForFilter>\n");
        if (clientId != null) {
            out.write(String.format("        <fews:clientId>%s</fews:clientId>\n", escapeXml(clientId)));
        }
        // formatDateTime gives seconds precision with a colon inside the zone offset.
        out.write(String.format("        <fews:startTime>%s</fews:startTime>\n", formatDateTime(period.getStartTime())));
        out.write(String.format("        <fews:endTime>%s</fews:endTime>\n", formatDateTime(period.getEndTime())));
        if (filterId != null) {
            out.write(String.format("        <fews:filterId>%s</fews:filterId>\n", escapeXml(filterId)));
        }
        // Location and parameter ids go out as two separate repeated elements, so the pairing of
        // location and parameter within each header is not kept in the request.
        String[] locationIds = getLocationIds();
        // parse already checked that headers is non-null and non-empty, so both lists exist here.
        assert locationIds != null;
        for(String locationId : locationIds) {
            out.write(String.format("        <fews:locationIds>%s</fews:locationIds>\n", escapeXml(locationId)));
        }
        String[] parameterIds = getParameterIds();
        assert parameterIds != null;
        for(String parameterId : parameterIds) {
            out.write(String.format("        <fews:parameterIds>%s</fews:parameterIds>\n", escapeXml(parameterId)));
        }
        if (convertDatum) {
            out.write("        <fews:convertDatum>true</fews:convertDatum>\n");
        }
        if (useDisplayUnits) {
            out.write("        <fews:useDisplayUnits>true</fews:useDisplayUnits>\n");
        }

        if(piVersion != null) {
            out.write(String.format("        <fews:piVersion>%s</fews:piVersion>\n", piVersion));
        }
        out.write("    </fews:getTimeSeriesForFilter>\n");
        out.write("  </soapenv:Body>\n");
        out.write("</soapenv:Envelope>\n");
        out.flush();
        out.close();
    }

    // escapes XML special characters so values cannot alter the request structure
    private static String escapeXml(String text) {
        if (text == null) return null;
        // Ampersand is replaced first; otherwise the ampersands added by later replacements would
        // be escaped again, turning < into &amp;lt; instead of &lt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    /**
     * Absent keys fall back to null or false, with two exceptions: piVersion keeps its earlier
     * value, and SOAPAction defaults to empty. A configured RequestsOutputDirectory is created
     * when missing, and IllegalArgumentException is thrown if that fails.
     */
    public void setProperties(Properties properties) {
        filterId = properties.getString("filterId", null);
        clientId = properties.getString("clientId", null);
        verboseLogging = properties.getBool("verboseLogging", false);
        String piVersion = properties.getString("piVersion", null);
        if (piVersion != null) {
            this.piVersion = PiVersion.get(piVersion);
        }
        convertDatum = properties.getBool("convertDatum", false);
        useDisplayUnits = properties.getBool("useDisplayUnits", false);
        String writeMessagesToDirectory = properties.getString("RequestsOutputDirectory", null);
        if (writeMessagesToDirectory != null) {
            File f = new File(writeMessagesToDirectory);
            if (!f.exists() && !f.mkdirs()) {
            	throw new IllegalArgumentException("Can not create WriterMessagesToDirectory " + writeMessagesToDirectory);
            }
            // Both fields start at the configured folder; parse later overwrites the per-call one.
            this.writeMessagesToDirectory = f;
            this.writeMessagesBaseDirectory = f;
        }
        debugFolderDatePattern = properties.getString("DebugFolderDatePattern", null);
        soapAction = properties.getString("SOAPAction", "");

    }

    /**
     * Collects the distinct location ids of all headers; the HashSet drops repeats and gives no
     * defined order. Example: headers (A,H), (A,Q), (B,H) yield locations A and B here, and
     * parameters H and Q from getParameterIds.
     */
    private String[] getLocationIds()
    {
        if(headers == null)
        {
            return null;
        }
        Set<String> tmpSet = new HashSet<String>();
        for(TimeSeriesHeader header : headers)
        {
            tmpSet.add(header.getLocationId());
        }
        return tmpSet.toArray(new String[tmpSet.size()]);
    }

    /**
     * Same deduplication as getLocationIds, applied to parameter ids.
     */
    private String[] getParameterIds()
    {
        if(headers == null)
        {
            return null;
        }
        Set<String> tmpSet = new HashSet<String>();
        for(TimeSeriesHeader header : headers)
        {
            tmpSet.add(header.getParameterId());
        }
        return tmpSet.toArray(new String[tmpSet.size()]);
    }

    /**
     * Inserts a colon into the numeric zone offset. The prefix is 22 characters long: 19 for date
     * and time, plus the sign and two hour digits. With a five-character offset such as +0530, the
     * result ends in +05:30.
     */
    private String formatDateTime(long time)
    {
        String s = dateFormat.format(new Date(time));
        int timezoneOffset = "yyyy-MM-ddTHH:mm:ss+00".length();
        return s.substring(0, timezoneOffset) + ":" + s.substring(timezoneOffset, s.length());
    }
}

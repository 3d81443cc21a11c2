/*
 * Sends a SOAP getTimeSeriesForFilter POST to a PI service and streams the XML reply into a
 * content handler. Headers, period, properties, backup URLs and connection timeout must be set
 * through the setters before parse(). parse() checks these, sets up the date format, debug folder
 * and a JVM-wide authenticator, then tries the given URL and the backups in order. A failed send
 * or a 404 moves on to the next backup, any other non-200 code throws, and a 200 reply is parsed.
 * The backup cursor is shared state that parse() resets on each call.
 */
package nl.ixvodex.fews.pi;

import java.io.BufferedInputStream;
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
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PiTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer, PeriodConsumer, PropertiesConsumer, BackupServerUrlConsumer {

  private static final Logger log = LogManager.getLogger();
  /**
   * Starts in GMT; parse() replaces the zone with the content handler's default, and that zone
   * then shapes every start and end time written.
   */
  private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ssZ", TimeZoneUtils.GMT, Locale.US, null);
  private Period period;
  private TimeSeriesHeader[] headers = null;
  private String clientId;
  private String filterId;
  private boolean convertDatum;
  private boolean useDisplayUnits;
  private PiVersion piVersion;
  private File writeMessagesToDirectory = null;
  private File writeMessagesBaseDirectory = null;
  private String debugFolderDatePattern = null;
  private String soapAction = "";
  private URL[] backupURls = Clasz.urls.emptyArray();
  /**
   * -1 means no backup has been handed out yet in this parse call.
   */
  private int nextBackupUrlIndex = -1;
  private int connectionTimeout = 60000;
  private boolean verboseLogging = false;

  @Override
  public void setTimeSeriesHeaders(final TimeSeriesHeader[] headers) {
    this.headers = headers;
  }

  @Override
  public void setPeriod(final Period period) {
    this.period = period;
  }

  @Override
  public void setBackupServerUrls(URL[] backupURls) {
    this.backupURls = backupURls;
  }

  @Override
  public void setConnectionTimeout(int connectionTimeout) {
    this.connectionTimeout = connectionTimeout;
  }

  @Override
  public void parse(final URL serverURL, final String username, final String password, final TimeSeriesContentHandler contentHandler) throws Exception {
    if (serverURL == null) {
      throw new IllegalArgumentException("url == null");
    }

    if (headers == null || headers.length == 0) {
      throw new Exception("No wanted parameters and locations found. Configure these in the id map of your import.");
    }

    if (period == null) {
      throw new Exception("No time period defined. Configure this in your import.");
    }

    dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
    // The debug folder is recomputed from the base directory on every call, so each parse writes
    // into a subfolder for its own start time.
    writeMessagesToDirectory = DebugUtils.getTimeStampSubFolder(writeMessagesBaseDirectory, debugFolderDatePattern, System.currentTimeMillis(), dateFormat.getTimeZone());

    // Authenticator.setDefault affects the whole JVM, so these credentials answer any later
    // authentication request in the process; the password must be non-null by the time a server
    // asks.
    Authenticator.setDefault(new Authenticator() {
      @Override
      public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password.toCharArray());
      }
    });

    URL url = serverURL;
    // The cursor is reset so that each parse call starts over at the first backup.
    nextBackupUrlIndex = -1;
    Exception lastException = null;
    // With backups [A, B]: a 404 from the main URL moves to A, a send failure at A moves to B, and
    // a 200 from B is read before the loop breaks. If B also fails, url becomes null and the
    // exception below is thrown.
    url_loop:
    while (url != null) {
      HttpURLConnection httpUrlConnection = getHttpURLConnection(url);
      try {
        log("Start sending request to pi server");
        try {
          writeGetTimeSeriesForFilterRequest(httpUrlConnection);
        } catch (Exception e) {
          log.warn("Sending request to " + url + " failed: " + e.getMessage(), e);
          lastException = e;
          url = getNextBackupUrl();
          continue url_loop;
        }

        int responseCode = httpUrlConnection.getResponseCode();
        if (responseCode == 404) {
          url = getNextBackupUrl();
          continue url_loop;
        } else if (responseCode != 200) {
          // Only 404s and send failures fall through to a backup; any other code ends the call
          // with this exception.
          throw new IOException(String.format("Invalid response code %d: %s.", responseCode, httpUrlConnection.getResponseMessage()));
        }

        readGetTimeSeriesForFilterResponse(httpUrlConnection, contentHandler);

      } finally {
        // This runs on every exit, including the continue jumps, so each attempted connection is
        // released.
        httpUrlConnection.disconnect();
      }
      // Reached only after a response was read, so url stays non-null and the final check passes.
      break;
    }

    if (url == null) {
      // lastException is null when every URL failed only with 404.
      throw new IOException(String.format("Could not connect to URL %s or backup URLS %s.", serverURL.toString(), Arrays.toString(backupURls)), lastException);
    }
  }

  private void log(String s) {
    // Messages go to info only when verbose logging is on and info is enabled; otherwise they go
    // to debug, if that is enabled.
    if (log.isInfoEnabled() && verboseLogging) {
      log.info(s);
    } else if (log.isDebugEnabled()) {
      log.debug(s);
    }
  }

  private HttpURLConnection getHttpURLConnection(URL serverURL) throws IOException {
    HttpURLConnection httpUrlConnection;
    httpUrlConnection = (HttpURLConnection) serverURL.openConnection();
    httpUrlConnection.setConnectTimeout(connectionTimeout);
    // The connect timeout is configurable (default 60000 ms), but the read timeout is fixed at 60
    // seconds.
    httpUrlConnection.setReadTimeout(60000);
    httpUrlConnection.setDoOutput(true);
    httpUrlConnection.setDoInput(true);
    return httpUrlConnection;
  }

  /**
   * Each backup URL is handed out once per parse call, in array order. After the last one,
   * and always when there are no backups, this returns null.
   */
  private URL getNextBackupUrl() {
    // The first call moves the cursor to 0, but only if there are any backups; with none it stays
    // -1 and null is returned.
    if (nextBackupUrlIndex == -1 && backupURls.length > 0) {
      nextBackupUrlIndex = 0;
    }
    // With two backups, successive calls return index 0, then 1; after that the index is 2 and
    // null is returned.
    if (nextBackupUrlIndex > -1 && nextBackupUrlIndex < backupURls.length) {
      URL url = backupURls[nextBackupUrlIndex];
      nextBackupUrlIndex++;
      return url;
    }
    return null;
  }

  private void readGetTimeSeriesForFilterResponse(HttpURLConnection httpUrlConnection,TimeSeriesContentHandler contentHandler) throws Exception {
    int responseCode = httpUrlConnection.getResponseCode();
    if (responseCode != 200) {
      throw new IOException(String.format("Invalid response code %d: %s.", responseCode, httpUrlConnection.getResponseMessage()));
    }
    log("Response pi server received");

    InputStream webInputStream;
    try {
      // If reading the normal stream throws, the error stream is read instead and passed to the
      // same parser.
      webInputStream = ObjectUtils.ignoreCloseable(new BufferedInputStream(httpUrlConnection.getInputStream()));
    } catch (IOException e) {
      webInputStream = ObjectUtils.ignoreCloseable(new BufferedInputStream(httpUrlConnection.getErrorStream()));
    }

    if (writeMessagesToDirectory != null) {
      String debugFilePath = System.currentTimeMillis() + "_getTimeSeriesForFilterResponse.xml";
      // When a debug folder is set, the stream is wrapped so the response is also written to a
      // time-stamped file as it is read.
      webInputStream = DebugUtils.getDebugInputStream(webInputStream, new File(writeMessagesToDirectory, debugFilePath));
    }

    AutoCloseableXMLStreamReader reader = new AutoCloseableXMLStreamReader(XmlUtils.createStreamReader(webInputStream, "piTimeseries.xml"));
    // The response parser looks for the getTimeSeriesForFilterResponse element and hands the time
    // series inside it to a PiTimeSeriesParser.
    PiTimeSeriesResponseParser responseParser = new PiTimeSeriesResponseParser("getTimeSeriesForFilterResponse", new PiTimeSeriesParser());
    responseParser.setVerboseLogging(verboseLogging);
    responseParser.parse(reader,"timeseries.xml", contentHandler);
  }

  private void writeGetTimeSeriesForFilterRequest(HttpURLConnection httpUrlConnection) throws IOException {
    // Method and headers must be set before getOutputStream, which starts the request.
    httpUrlConnection.setRequestMethod("POST");
    httpUrlConnection.setRequestProperty("SOAPAction", soapAction);
    httpUrlConnection.setRequestProperty("Content-type", "text/xml;charset=UTF-8");

    OutputStream outputStream = httpUrlConnection.getOutputStream();
    if (writeMessagesToDirectory != null) {
      String debugFilePath = System.currentTimeMillis() + "_getTimeSeriesForFilterRequest.xml";
      outputStream = DebugUtils.getDebugOutputStream(outputStream, new File(writeMessagesToDirectory, debugFilePath));
    }
    OutputStreamWriter writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
    writer.write("<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:fews='http://fewspiservice.ixvodex.nl'>\n");
    writer.write("  <soapenv:Body>\n");
    writer.write("    <fews:getTimeSeriesForFilter>\n");
    if (clientId != null) {
      writer.write(String.format("        <fews:clientId>%s</fews:clientId>\n", escapeXml(clientId)));
    }
    writer.write(String.format("        <fews:startTime>%s</fews:startTime>\n", formatDateTime(period.getStartTime())));
    writer.write(String.format("        <fews:endTime>%s</fews:endTime>\n", formatDateTime(period.getEndTime())));

    if (filterId != null) {
      writer.write(String.format("        <fews:filterId>%s</fews:filterId>\n", escapeXml(filterId)));
    }

    String[] locationIds = getLocationIds();
    // parse() has already rejected null or empty headers, so both id arrays are non-null here.
    assert (locationIds != null);
    // Ids are deduplicated through a HashSet, so their order is unspecified; headers (L1,P1) and
    // (L1,P2) yield one L1 element and elements P1 and P2.
    for (String locationId : locationIds) {
      writer.write(String.format("        <fews:locationIds>%s</fews:locationIds>\n", escapeXml(locationId)));
    }

    String[] parameterIds = getParameterIds();
    assert (parameterIds != null);
    for (String parameterId : parameterIds) {
      writer.write(String.format("        <fews:parameterIds>%s</fews:parameterIds>\n", escapeXml(parameterId)));
    }

    if (convertDatum) {
      writer.write("        <fews:convertDatum>true</fews:convertDatum>\n");
    }

    if (useDisplayUnits) {
      writer.write("        <fews:useDisplayUnits>true</fews:useDisplayUnits>\n");
    }

    if (piVersion != null) {
      writer.write(String.format("        <fews:piVersion>%s</fews:piVersion>\n", piVersion.toString()));
    }
    writer.write("    </fews:getTimeSeriesForFilter>\n");
    writer.write("  </soapenv:Body>\n");
    writer.write("</soapenv:Envelope>\n");

    // Flushing and closing here completes the request body before parse() asks for the response
    // code.
    writer.flush();
    writer.close();
  }

  // escapes the characters that have a special meaning in xml text
  private static String escapeXml(String s) {
    // Null is passed through unchanged; for example, "a<b & 'c'" becomes "a&lt;b &amp;
    // &apos;c&apos;".
    if (s == null) return null;

    StringBuilder builder = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&':
          builder.append("&amp;");
          break;
        case '<':
          builder.append("&lt;");
          break;
        case '>':
          builder.append("&gt;");
          break;
        case '\'':
          builder.append("&apos;");
          break;
        case '"':
          builder.append("&quot;");
          break;
        default:
          builder.append(c);
      }
    }
    return builder.toString();
  }

  @Override
  public void setProperties(Properties properties) {
    filterId = properties.getString("filterId", null);
    clientId = properties.getString("clientId", null);
    verboseLogging = properties.getBool("verboseLogging", false);

    String piVersionString = properties.getString("piVersion", null);
    // piVersion keeps its earlier value when the property is absent.
    if (piVersionString != null) piVersion = PiVersion.get(piVersionString);

    convertDatum = properties.getBool("convertDatum", false);
    useDisplayUnits = properties.getBool("useDisplayUnits", false);

    // directory to write the request and response messages to
    String writeMessagesToDirectoryName = properties.getString("RequestsOutputDirectory", null);
    // The directory is created if missing, and a failed creation rejects the whole configuration.
    if (writeMessagesToDirectoryName != null) {
      File writeMessagesToDirectory = new File(writeMessagesToDirectoryName);
      if (!writeMessagesToDirectory.exists())
        if (!writeMessagesToDirectory.mkdirs())
          throw new IllegalArgumentException("Can not create WriterMessagesToDirectory " + writeMessagesToDirectoryName);
      this.writeMessagesToDirectory = writeMessagesToDirectory;
      // Both fields are set: the base is kept, while parse() later replaces the other with a
      // time-stamped subfolder.
      this.writeMessagesBaseDirectory = writeMessagesToDirectory;
    }
    debugFolderDatePattern = properties.getString("DebugFolderDatePattern", null);
    // Without a configured SOAPAction, an empty SOAPAction header is sent.
    soapAction = properties.getString("SOAPAction", "");
  }

  private String[] getLocationIds() {
    if (headers == null) return null;

    HashSet<String> locationIdsSet = new HashSet<String>();
    for (TimeSeriesHeader header : headers) {
      locationIdsSet.add(header.getLocationId());
    }

    return locationIdsSet.toArray(new String[locationIdsSet.size()]);
  }

  private String[] getParameterIds() {
    if (headers == null) return null;

    HashSet<String> parameterIdsSet = new HashSet<String>();
    for (TimeSeriesHeader header : headers) {
      parameterIdsSet.add(header.getParameterId());
    }

    return parameterIdsSet.toArray(new String[parameterIdsSet.size()]);
  }

  private String formatDateTime(long timeInMillis) {
    String dateTime = dateFormat.format(new Date(timeInMillis));
    // The pattern yields 24 characters ending in a zone such as +0100; the first 22 characters run
    // through the zone hours, so "...T12:30:00+0100" becomes "...T12:30:00+01:00".
    int timeZonePadIndex = "yyyy-MM-ddTHH:mm:ss+00".length();
    dateTime = dateTime.substring(0, timeZonePadIndex) + ":" + dateTime.substring(timeZonePadIndex, dateTime.length());
    return dateTime;
  }

}

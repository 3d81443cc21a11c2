/*
 * Uploads time series content to a PI SOAP service as a putTimeSeriesForFilter request, embedding
 * the content as PI XML inside a CDATA section. setProperties supplies the client id, PI version,
 * datum conversion, SOAP action and debug folder. serialize then tries the given URL and the
 * configured backup URLs in order. A failure while sending, or a 404, moves to the next URL, and
 * any other non-200 status aborts. Credentials are installed as the JVM default Authenticator, so
 * they apply to the connections opened here.
 */
package nl.ixvodex.fews.pi;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.http.AutoCloseableHttpURLConnection;
import nl.ixvodex.util.http.HttpUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamWriter;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.DebugUtils;
import nl.ixvodex.util.io.ServerSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

public final class PiTimeSeriesServerSerializer
    implements ServerSerializer<TimeSeriesContent>, PropertiesConsumer, BackupServerUrlConsumer
{
    /**
     * Each serialize call resets its zone to the content's default zone; here it serves only to
     * derive the debug folder, not to format request data.
     */
    private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ssZ", TimeZoneUtils.GMT, Locale.US, null);
    private boolean convertDatum;
    private String clientId;
    private PiVersion piVersion;
    /**
     * Configured root from RequestsOutputDirectory. Each serialize call derives
     * debugMessagesFolder from it, and only that derived folder receives request copies.
     */
    private File writeMessagesToDirectory = null;
    private String debugFolderDatePattern = null;
    private File debugMessagesFolder = null;
    private String soapAction = "";

    private URL[] backupURls = Clasz.urls.emptyArray();
    /**
     * -1 until a backup is first requested; after that, the index of the next backup to hand out.
     */
    private int nextBackupUrlIndex = -1;
    private int connectionTimeout = 1 * 60 * 1000;
    /**
     * Read timeout in milliseconds, fixed at 60000 with no setter.
     */
    private int readTimeout = 1 * 60 * 1000;

    @Override
    public void serialize(final TimeSeriesContent content, URL url, final String username, final String password) throws Exception {
        if (url == null) { throw new IllegalArgumentException("url == null"); }

        dateFormat.setTimeZone(content.getDefaultTimeZone());
        debugMessagesFolder = DebugUtils.getTimeStampSubFolder(writeMessagesToDirectory, debugFolderDatePattern, System.currentTimeMillis(), dateFormat.getTimeZone());
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(username, password == null ? Clasz.chars.emptyArray() : password.toCharArray());
            }
        });

        URL originalUrl = url;
        while (url != null) {
            // try-with-resources closes each attempt's connection, including when continue moves
            // on to the next URL.
            try ( AutoCloseableHttpURLConnection httpURLConnection = getHttpURLConnection(url)) {
                try {
                    writePutTimeSeriesForFilterRequest(httpURLConnection, content);
                } catch (Exception e) {
                    url = getNextBackupUrl();
                    if (url == null) {
                        throw new IOException(String.format("Could not connect to URL %s or backup URLS %s. %s", originalUrl, Arrays.toString(backupURls), e.getMessage()), e);
                    }
                    continue;
                }

                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == 404) { // fall back to the next url only on "not found"
                    url = getNextBackupUrl();
                    continue; // next url
                } else if (responseCode != 200) {
                    throw new IOException(String.format("Invalid response code %d: %s.", responseCode, httpURLConnection.getResponseMessage()));
                }
                // Only reached with status 200, so the check inside passes and the loop then
                // breaks.
                readPutTimeSeriesForFilterResponse(httpURLConnection);
            }
            break;
        }
        if (url == null) {
            throw new IOException(String.format("Could not connect to URL %s or backup URLS %s.", originalUrl, Arrays.toString(backupURls)));
        }
    }

    public void setBackupServerUrls(URL[] backupServerUrls) {
        // A null array is ignored, so the empty default or an earlier array stays in place and
        // backupURls is never null.
        if (backupServerUrls == null) { return; }
        this.backupURls = backupServerUrls;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    private void readPutTimeSeriesForFilterResponse(HttpURLConnection httpURLConnection) throws IOException {
        int responseCode = httpURLConnection.getResponseCode();
        if (responseCode == 200) return;
        throw new IOException(String.format("Invalid response code %d: %s.", responseCode, httpURLConnection.getResponseMessage()));
    }

    /**
     * Builds the envelope in a buffered writer over the connection stream, which DebugUtils may
     * wrap to copy it into the debug folder. An XML stream writer writes the PI XML into the same
     * writer between the CDATA markers. Closing that XML writer must therefore leave out usable,
     * because the closing elements are written afterwards. The final flush empties the buffer
     * before outputStream.close finishes the body.
     */
    private void writePutTimeSeriesForFilterRequest(HttpURLConnection httpURLConnection, TimeSeriesContent content) throws Exception {
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("SOAPAction", soapAction);
        httpURLConnection.setRequestProperty("Content-type", "text/xml;charset=UTF-8");
        OutputStream outputStream = httpURLConnection.getOutputStream();

        if (debugMessagesFolder != null) {
            String fileName = System.currentTimeMillis() + "_putTimeSeriesForFilterRequest.xml";
            outputStream = DebugUtils.getDebugOutputStream(outputStream, new File(debugMessagesFolder, fileName));
        }

        Writer out = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8)) {
            @Override
            public void close() {
                // prevent flush and close from destination Output stream
            }
        };
        out.write("<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:fews='http://fewspiservice.ixvodex.nl'>\n");
        out.write("  <soapenv:Body>\n");
        out.write("    <fews:putTimeSeriesForFilter>\n");
        if (clientId != null) {
            out.write(String.format("        <fews:clientId>%s</fews:clientId>\n", escapeXml(clientId)));
        }

        PiTimeSeriesSerializer serializer;
        // Without a configured version, the serializer's no-argument constructor decides the PI
        // version.
        if (piVersion != null)
            serializer = new PiTimeSeriesSerializer(piVersion);
        else
            serializer = new PiTimeSeriesSerializer();

        out.write("        <fews:piTimeSeriesXmlContent><![CDATA[");

        try (AutoCloseableXMLStreamWriter xmlWriter = XmlUtils.createStreamWriter(out, "timeseries.xml")) {
            serializer.serialize(content, xmlWriter, "timeseries.xml");
        }

        out.write("]]></fews:piTimeSeriesXmlContent>\n");
        // The convertDatum element is only written when the flag is true.
        if (convertDatum)
            out.write("        <fews:convertDatum>true</fews:convertDatum>\n");
        out.write("    </fews:putTimeSeriesForFilter>\n");
        out.write("  </soapenv:Body>\n");
        out.write("</soapenv:Envelope>\n");
        out.flush();
        outputStream.close();
    }

    // escapes XML special characters so values cannot alter the request structure
    private static String escapeXml(String text) {
        if (text == null) return null;
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    /**
     * Absent keys give null, false or an empty SOAP action, except piVersion, which keeps its
     * earlier value. A configured RequestsOutputDirectory is created when missing, and
     * IllegalArgumentException is thrown if that fails.
     */
    public void setProperties(Properties properties) {
        String piVersion = properties.getString("piVersion", null);
        if (piVersion != null) {
            this.piVersion = PiVersion.get(piVersion);
        }
        this.clientId = properties.getString("clientId", null);
        convertDatum = properties.getBool("convertDatum", false);
        String writeMessagesToDirectory = properties.getString("RequestsOutputDirectory", null);
        if (writeMessagesToDirectory != null) {
            File f = new File(writeMessagesToDirectory);
            if (!f.exists() && !f.mkdirs()) {
            	throw new IllegalArgumentException("Can not create WriterMessagesToDirectory " + writeMessagesToDirectory);
            }
            this.writeMessagesToDirectory = f;
        }
        debugFolderDatePattern = properties.getString("DebugFolderDatePattern", null);
        soapAction = properties.getString("SOAPAction", "");
    }

    private AutoCloseableHttpURLConnection getHttpURLConnection(URL url) throws IOException
    {
        // HttpUtils.openConnection receives a lambda that applies both timeouts and enables
        // sending a body and reading the reply.
        return HttpUtils.openConnection(url, (HttpURLConnection httpURLConnection) -> {
            httpURLConnection.setConnectTimeout(connectionTimeout);
            httpURLConnection.setReadTimeout(readTimeout);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
        });
    }

    /**
     * Returns backups one per call in array order, then null; with no backups it returns null
     * straight away.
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
}

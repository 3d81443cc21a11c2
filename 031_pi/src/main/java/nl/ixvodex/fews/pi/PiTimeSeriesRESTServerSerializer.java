/*
 * Sends time series content to a REST server as form-encoded PI XML, trying the given URL first
 * and then each backup URL in turn. serialize builds the URL list and an authenticator.
 * serializeUrls encodes the content once with encodeContent. For each URL it builds the
 * "timeseries?" endpoint with getRestUrl, opens a POST connection and writes the body, optionally
 * copying it to a debug file, then accepts only an HTTP 200 reply. The settings from
 * setProperties, setBackupServerUrls and setConnectionTimeout are read on every call.
 * writeMessagesToDirectory is replaced by a time-stamped subfolder on each call.
 */
package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.http.AutoCloseableHttpURLConnection;
import nl.ixvodex.util.http.HttpUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamWriter;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.DebugUtils;
import nl.ixvodex.util.io.ServerSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class PiTimeSeriesRESTServerSerializer implements ServerSerializer<TimeSeriesContent>, PropertiesConsumer, BackupServerUrlConsumer
{
    private static final Logger log = LogManager.getLogger();

    /**
     * When null, encodeContent uses PiTimeSeriesSerializer's no-argument constructor instead of
     * passing a version.
     */
    private PiVersion piVersion = null; // version for the generated xml
    /**
     * When non-null, every request body is also written to a file in this folder, and each call
     * replaces it with a time-stamped subfolder.
     */
    private File writeMessagesToDirectory = null;
    private String debugFolderDatePattern = null;
    private URL[] backupURls = Clasz.urls.emptyArray();
    /**
     * Connect timeout in milliseconds (60000, one minute); the read timeout below is fixed and
     * cannot be set.
     */
    private int connectionTimeout = 1000*60;
    private static final int READ_TIMEOUT = 1000*60;
    /**
     * Sent on every request as the query parameter convertDatum=true or convertDatum=false.
     */
    private boolean convertDatum = false;
    /**
     * Null or empty leaves the filterId parameter out of the query.
     */
    private String filterId = null;

    @Override
    public void serialize(TimeSeriesContent timeSeriesContent, URL url, String username, String password) throws Exception
    {
        if (url == null) throw new IllegalArgumentException("url == null");
        // The folder is derived from the current folder, the date pattern, the current time and
        // the content's default time zone.
        writeMessagesToDirectory = DebugUtils.getTimeStampSubFolder(writeMessagesToDirectory, debugFolderDatePattern, System.currentTimeMillis(), timeSeriesContent.getDefaultTimeZone()); // Updated debug folder to write results to
        List<URL> urls = new ArrayList<>();
        // The primary URL goes first, so the backups are only tried after it fails.
        urls.add(url); // add current urls first
        urls.addAll(Arrays.stream(backupURls).toList());
        serializeUrls(urls, timeSeriesContent, getAuthenticator(username, password));
    }

    private static Authenticator getAuthenticator(String username, String password)
    {
        return new Authenticator()
        {
            @Override
            protected PasswordAuthentication getPasswordAuthentication()
            {
                // A null password becomes Clasz.chars.emptyArray(), which avoids calling
                // toCharArray on null.
                return new PasswordAuthentication(username, password == null ? Clasz.chars.emptyArray() : password.toCharArray());
            }
        };
    }

    private void serializeUrls(List<URL> urls, TimeSeriesContent timeSeriesContent, Authenticator authenticator) throws IOException
    {
        // The body is encoded once before the loop, so every URL receives the same bytes and the
        // same Content-Length.
        String xml = encodeContent(timeSeriesContent);

        if (null != writeMessagesToDirectory)
        { //update debug folder because files may be on different day than previous
            writeMessagesToDirectory = DebugUtils.getTimeStampSubFolder(writeMessagesToDirectory, debugFolderDatePattern, System.currentTimeMillis(), timeSeriesContent.getDefaultTimeZone());
        }

        // Holds the write error from the most recent failed URL; it becomes the cause of the final
        // IOException.
        Exception lastException = null;
        for (final URL url : urls)
        {
            if (null == url) continue; // skip null from backup urls
            // This only logs the mismatch; the URL is still tried.
            if (url.toString().endsWith("WSDL"))
            {
                log.error("Config.Error: SOAP URL supplied to the rest service, consider using pi_server_SOAP if this was intended.");
            }

            // Try-with-resources closes each connection, including when the loop continues to the
            // next URL.
            try (AutoCloseableHttpURLConnection connection = getHttpURLConnection(getRestUrl(url), xml.length(), authenticator))
            {
                // Only write failures move on to the next URL. An exception while opening the
                // connection, or from checkResponse, leaves the method at once without trying the
                // backups.
                try
                {
                    writeContentToConnection(connection, xml);
                }
                catch (final Exception e)
                {
                    // An error has occurred.  Try the backups.
                    log.warn(String.format("Could not write request to URL %s.", url), e);
                    lastException = e;
                    continue;
                }
                checkResponse(connection);
                // Stops at the first URL that answers 200.
                return;
            }
        }
        // Reached only when every non-null URL failed while writing; lastException is the error
        // from the last of those URLs.
        throw new IOException(String.format("Could not connect to URL %s or backup URLS %s.", urls.get(0), Arrays.toString(backupURls)), lastException);
    }

    private String encodeContent(TimeSeriesContent timeSeriesContent) throws IOException
    {
        // A configured piVersion selects the XML version; otherwise the serializer's default is
        // used.
        PiTimeSeriesSerializer serializer = (null == piVersion) ? new PiTimeSeriesSerializer() : new PiTimeSeriesSerializer(piVersion);
        StringWriter writer = new StringWriter();
        try (AutoCloseableXMLStreamWriter autoCloseableXMLStreamWriter = XmlUtils.createStreamWriter(writer, "time-series.xml"))
        {
            serializer.serialize(timeSeriesContent, autoCloseableXMLStreamWriter, "time-series.xml");
            // The XML becomes the value of the form field piTimeSeriesXmlContent, matching the
            // form Content-Type; for example "<a>" is sent as "%3Ca%3E".
            return "piTimeSeriesXmlContent=" + URLEncoder.encode(writer.toString(), StandardCharsets.UTF_8);
        }
        catch (final Exception e)
        {
            // Any serialization or encoding error is wrapped, so callers only see IOException.
            throw new IOException("Could not encode content", e);
        }
    }

    private URL getRestUrl(URL url) throws MalformedURLException
    {
        // The base URL is used as given, with no separator added. A base ending in "rest/" with
        // filterId "f 1" and convertDatum false becomes
        // "rest/timeseries?filterId=f+1&convertDatum=false".
        final StringBuilder s = new StringBuilder(url.toString());
        s.append("timeseries?");

        if(null != filterId && !filterId.isEmpty())
        {
            s.append("filterId=");
            s.append(URLEncoder.encode(filterId, StandardCharsets.UTF_8));
            s.append("&");
        }

        s.append("convertDatum=");
        s.append(convertDatum);
        return new URL(s.toString());
    }


    private void writeContentToConnection(HttpURLConnection connection, String content) throws Exception
    {
        // The stream, including any debug copy, is closed right after the single write.
        try (OutputStream outputStream = getOutputStream(connection))
        {
            outputStream.write(content.getBytes());
        }
    }

    private OutputStream getOutputStream(HttpURLConnection connection) throws IOException
    {
        if (null != writeMessagesToDirectory)
        {
            // The file name is the current time in milliseconds followed by
            // "_putTimeSeriesForFilterRequest.xml".
            String dbIdString = "./" + System.currentTimeMillis() + "_" + "putTimeSeriesForFilterRequest" + ".xml";
            final File debugOutputFile = new File(writeMessagesToDirectory, dbIdString);
            // DebugUtils.getDebugOutputStream receives the connection's stream and the debug file,
            // and its result is used for the write.
            return DebugUtils.getDebugOutputStream(connection.getOutputStream(), debugOutputFile);
        }
        else
            return connection.getOutputStream();
    }

    private static void checkResponse(HttpURLConnection connection)
            throws IOException
    {
        int responseCode = connection.getResponseCode();
        // Only 200 is accepted; any other code, including other 2xx codes such as 204, throws with
        // the server's message.
        if (HttpURLConnection.HTTP_OK == responseCode) return;
        throw new IOException(String.format("Invalid response code %d: %s.", responseCode, connection.getResponseMessage()));
    }

    @Override
    public void setBackupServerUrls(URL[] urls)
    {
        // A null array is ignored and the previous backups are kept.
        if (null == urls) return;
        // Cloning means later changes to the caller's array do not change the backup list.
        this.backupURls = urls.clone();
    }

    public void setConnectionTimeout(int connectionTimeout)
    {
        this.connectionTimeout = connectionTimeout;
    }

    @Override
    public void setProperties(Properties properties)
    {
        // PiVersion.get receives null when piVersion is not set.
        piVersion = PiVersion.get(properties.getString("piVersion", null));
        String s = properties.getString("RequestsOutputDirectory", null);
        if (s != null)
        {
            writeMessagesToDirectory = new File(s);
            // A missing folder is created; creation failure is reported as an invalid argument.
            if (!writeMessagesToDirectory.exists() && !writeMessagesToDirectory.mkdirs())
                throw new IllegalArgumentException("Can not create WriteMessagesToDirectory " + s);
        }
        debugFolderDatePattern = properties.getString("DebugFolderDatePattern", null);
        filterId = properties.getString("filterId", null);
        convertDatum = properties.getBool("convertDatum", false);
    }

    private AutoCloseableHttpURLConnection getHttpURLConnection(URL url, final int length, final Authenticator authenticator) throws IOException
    {
        // Each connection gets both timeouts, POST, the per-call authenticator, caching turned off
        // and the caller-supplied Content-Length.
        return HttpUtils.openConnection(url, urlConnection -> {
            HttpURLConnection httpURLConnection = (HttpURLConnection)urlConnection;
            httpURLConnection.setConnectTimeout(connectionTimeout);
            httpURLConnection.setReadTimeout(READ_TIMEOUT);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setAuthenticator(authenticator);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("charset", StandardCharsets.UTF_8.name());
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(length));
        });
    }
}

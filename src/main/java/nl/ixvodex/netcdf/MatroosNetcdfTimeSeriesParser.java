/*
 * Builds a download URL from a base server URL and configured properties, downloads the server's
 * netCDF response into a temporary file, and hands that file to the wrapped
 * NetcdfTimeSeriesParser, which feeds the content handler. The request is a GET with optional HTTP
 * Basic authentication, and the connection is always disconnected after the download attempt.
 * Properties should be set before parse, because the database and source keys are required to
 * build the URL. The temporary file is deleted after parsing, on success and on failure, unless
 * keep_downloaded_file is true.
 */
package nl.ixvodex.netcdf;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Base64;

import nl.ixvodex.fews.system.plugin.dataImport.NetcdfTimeSeriesParser;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Server parser for Matroos netCdf time series files. The file is downloaded to a temporary file and parsed with a
 * {@link NetcdfTimeSeriesParser}. Options specific to this parser are specified in a &lt;properties> element.
 * See example below.
 * <pre>{@code
 *   <properties>
 *     <string key="database" value="maps2d"/>
 *     <string key="source" value="nhi30_maps_ecmwf_det"/>
 *     <string key="analysis" value="laatste"/>
 *     <string key="timezone" value="WET"/>
 *     <string key="hindcast" value="false"/>
 *     <!-- optional keep temporary nc file on disc (default is false) -->
 *     <string key="keep_downloaded_file" value="true"/>
 *   </properties>
 * }</pre>
 */
public class MatroosNetcdfTimeSeriesParser implements ServerParser<TimeSeriesContentHandler>, PropertiesConsumer,
                                                      BackupServerUrlConsumer {
    private static final Logger log = LogManager.getLogger();

    private static final String DATABASE_KEY = "database";
    private static final String SOURCE_KEY = "source";
    private static final String ANALYSIS_KEY = "analysis";
    private static final String TIMEZONE_KEY = "timezone";
    private static final String HINDCAST_KEY = "hindcast";
    private static final String KEEP_DOWNLOADED_FILE_KEY = "keep_downloaded_file";

    /**
     * The placeholders are filled positionally in generateUrl, in the order database, source,
     * analysis, timezone, hindcast, and the result is appended to the base URL.
     */
    private static final String QUERY =
            "/direct/get_netcdf.php?database={0}&source={1}&analysis={2}&timezone={3}&hindcast={4}";

    private final NetcdfTimeSeriesParser parser;
    /**
     * Default connect timeout of 10 seconds; setConnectionTimeout can only raise it, never lower
     * it.
     */
    private int connectionTimeoutMillis = 10000;
    /**
     * Holds Properties.NONE until setProperties replaces it with a non-null value.
     */
    private Properties properties = Properties.NONE;

    MatroosNetcdfTimeSeriesParser(NetcdfTimeSeriesParser parser) {
        Arguments.require.notNull(parser);
        this.parser = parser;
    }

    @Override
    public void setProperties(Properties properties) {
        Arguments.require.notNull(properties);
        this.properties = properties;
    }

    @Override
    public void setConnectionTimeout(int connectionTimeoutMillis) {
        // Only a larger value is kept, so 5000 leaves 10000 in place while 30000 replaces it.
        if (connectionTimeoutMillis > this.connectionTimeoutMillis) {
            this.connectionTimeoutMillis = connectionTimeoutMillis;
        }
    }

    @Override
    public void setBackupServerUrls(URL[] backupServerUrls) {
        // backup servers are not used by this parser
    }

    @Override
    public void parse(URL sourceUrl, String username, String password, TimeSeriesContentHandler contentHandler)
            throws Exception {
        if (parser == null) {
            throw new IllegalStateException(
                    "Parser is not set. Use setParser(NetcdfTimeSeriesParser parse)");
        }

        // Database and source default to null so that generateUrl can reject them; the other three
        // default to empty, which leaves those query parameters empty.
        URL url = generateUrl(sourceUrl,
                              properties.getString(DATABASE_KEY, null),
                              properties.getString(SOURCE_KEY, null),
                              properties.getString(ANALYSIS_KEY, ""),
                              properties.getString(TIMEZONE_KEY, ""),
                              properties.getString(HINDCAST_KEY, ""));

        // The file is created before the connection opens, so the outer catch can remove it
        // whether the download or the parse fails.
        File tempFile = File.createTempFile("Matroos", ".nc");

        try {
            if (log.isDebugEnabled()) {
                log.debug("Connecting to " + url.toExternalForm());
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // A download failure is logged and rethrown. The parse below then does not run.
            try {
                connection.setConnectTimeout(connectionTimeoutMillis);
                // The read timeout is fixed at 600000 ms (ten minutes) and does not depend on the
                // configured connect timeout.
                connection.setReadTimeout(600000);
                // Request method and headers must be set before getInputStream opens the
                // connection, so login has to run first.
                login(connection, username, password);
                if (log.isDebugEnabled()) {
                    log.debug("Downloading nc file " + tempFile.getAbsolutePath());
                }
                try (InputStream inputStream = connection.getInputStream();
                     OutputStream outputStream = FileUtils.newOutputStream(tempFile)) {
                    byte[] buffer = new byte[1024];
                    IOUtils.copy(inputStream, outputStream, buffer);
                    if (log.isDebugEnabled()) {
                        log.debug("Download completed");
                    }
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                throw e;
            } finally {
                connection.disconnect();
            }

            this.parser.parse(tempFile, contentHandler);
        } catch (Throwable e) {
            if (!properties.getBool(KEEP_DOWNLOADED_FILE_KEY, false)) {
                // A false result from delete only counts as a failure if the file still exists;
                // deleteOnExit is the fallback.
                if (!tempFile.delete() && tempFile.exists()) {
                    log.warn("Cannot delete temporary file " + tempFile);
                    tempFile.deleteOnExit();
                }
            }
            throw e;
        }
        // This success-path cleanup mirrors the one in the catch block, so both must change
        // together.
        if (!properties.getBool(KEEP_DOWNLOADED_FILE_KEY, false)) {
            if (!tempFile.delete() && tempFile.exists()) {
                log.warn("Cannot delete temporary file " + tempFile);
                tempFile.deleteOnExit();
            }
        }
    }

    /**
     * Every request is a GET. When a username is given, HTTP Basic authentication is added: Base64 of "username:password".
     */
    private static void login(HttpURLConnection connection, String username, String password) throws ProtocolException {
        connection.setRequestMethod("GET");
        connection.setDoInput(true);

        if (username == null) {
            return;
        }
        // A null password becomes empty, so user "u" with no password is sent as the Base64
        // encoding of "u:".
        final byte[] bytes = (username + ":" + (password == null ? "" : password)).getBytes();
        connection.setRequestProperty("Authorization",
                                      "Basic " + Base64.getEncoder().encodeToString(bytes));
    }

    private static URL generateUrl(URL baseUrl, String database, String source, String analysis, String timeZone,
                                   String hindcast)
            throws Exception {

        // Both required keys are checked before any URL text is built, and the message shows the
        // expected properties entry.
        if (database == null) {
            throw new IllegalStateException( //
                                             "Database is not set. Configure for example <string key=\"database\" " +
                                                     "value=\"maps2d\"/> in the <properties> section");
        }
        if (source == null) {
            throw new IllegalStateException( //
                                             "Source is not set. Configure for example <string key=\"source\" " +
                                                     "value=\"nhi30_maps_ecmwf_det\"/> in the <properties> section");
        }

        String externalForm = baseUrl.toExternalForm();
        if (TextUtils.endWith(externalForm, '/')) {
            externalForm = externalForm.substring(0, externalForm.length() - 1);
        }

        // Only spaces in the assembled URL are replaced with %20; all other characters pass
        // through as they are.
        String qry = TextUtils.replaceAll(externalForm + TextUtils.format(QUERY,
                                                                          database,
                                                                          source,
                                                                          analysis,
                                                                          timeZone,
                                                                          hindcast), " ", "%20");
        return new URL(qry);
    }
}

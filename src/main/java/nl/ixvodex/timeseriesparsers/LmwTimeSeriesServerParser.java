/*
 * Fetches time series from a remote server over a line-command SSL client. The caller first
 * supplies the headers and the period through the consumer interfaces. parse then connects and
 * logs in, sends one query per header per day, and turns each semicolon-separated reply into timed
 * values with flags. The connection is closed in a finally block. locationId and parameterId hold
 * the current header for log messages, and dateFormat is shared by the query loop and the reply
 * parser.
 */
package nl.ixvodex.timeseriesparsers;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.Locale;

import nl.ixvodex.lib.sipconnect.IConnectedCallback;
import nl.ixvodex.lib.sipconnect.IDisconnectedCallback;
import nl.ixvodex.lib.sipconnect.ILoggingCallback;
import nl.ixvodex.lib.sipconnect.SslSipClient;
import nl.ixvodex.lib.sipconnect.SslSipException;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.log4j.Logger;

public class LmwTimeSeriesServerParser
        implements ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer, PeriodConsumer {
    private static final Logger log = Logger.getLogger(LmwTimeSeriesServerParser.class);
    private FastDateFormat dateFormat = null;
    /**
     * Stays null until setTimeSeriesHeaders is called, and parse iterates over it.
     */
    private TimeSeriesHeader[] headers = null;
    /**
     * The ANY_TIME default is rejected by parse, so setPeriod must be called first.
     */
    private Period period = Period.ANY_TIME;
    private SslSipClient client = null;
    private String locationId = null;
    private String parameterId = null;
    /**
     * Turns on the client's debug and line logging and the connect message on standard output.
     */
    private boolean detailedLogging = true;
    private final long millisPerDay = 24L * 60L * 60L * 1000L; // 1 DAY

    public LmwTimeSeriesServerParser() {
    }

    public void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders) {
        headers = timeSeriesHeaders;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public void parse(URL url, String username, String password, TimeSeriesContentHandler contentHandler)
            throws Exception {
        if (period == Period.ANY_TIME) {
            throw new IllegalStateException("period should be specified");
        }
        openConnection(url, username, password);
        try {
        // Rebuilt on each parse call with the handler's time zone. The same format is used to
        // write query dates and to read them back in the reply parser.
        dateFormat = FastDateFormat.getInstance("dd-MM-yyyy", contentHandler.getDefaultTimeZone(), Locale.getDefault(),
                dateFormat);

        for (TimeSeriesHeader header : headers) {
            contentHandler.setNewTimeSeriesHeader(header);
            locationId = header.getLocationId();
            parameterId = header.getParameterId();
            // The defaults are command WN, database MSW and suffix ",DATA". A single qualifier
            // replaces the command, and "AS" also drops the suffix. With two or more qualifiers,
            // the second becomes the database while the command stays WN.
            String qualifierId = "WN";
            String querySuffix = ",DATA";
            String databaseId = "MSW";
            if (header.getQualifierCount() == 1) {
                qualifierId = header.getQualifierId(0);
                if (qualifierId.equals("AS")) {
                    querySuffix = "";
                }
            } else if (header.getQualifierCount() > 1) {
                databaseId = header.getQualifierId(1);
                if (header.getQualifierCount() > 2) {
                    log.info("Only two qualifiers will be used - location/parameter: " + locationId + "/" + parameterId);
                }
            }
            // query day by day, starting one day before the requested start
            for (long time = period.getStartTime() - millisPerDay; time < period.getEndTime(); time += millisPerDay) {
                String dateString = dateFormat.format(time);
                // With the defaults this reads "WN MSW,<loc>,<par>,+23:51,<dd-MM-yyyy>,23:50,DATA"
                // followed by a carriage return.
                String queryString = qualifierId + " " +
                        databaseId + "," +
                        locationId + "," +
                        parameterId + ",+23:51," +
                        dateString + ",23:50" + querySuffix + "\r";
                String resultString = client.sendCommand(queryString);

                parse(contentHandler, resultString, dateString);
            }
        }
        } finally {
            closeConnection();
        }
    }

    private void parse(TimeSeriesContentHandler contentHandler, String resultString, String dateString) {
        long time = 0L;
        long timeStep = 0L;
        try {
            // Midnight of the queried date in the handler's zone. If parsing fails, the time stays
            // 0.
            time = dateFormat.parse(dateString).getTime();
        } catch (ParseException pe) {
            // ignore this error, time stays 0
        }

        // The first two characters of the reply are dropped before it is split on ';'.
        String[] list = TextUtils.splitToWords(resultString.substring(2), ";");

        // Replies starting with "?" are logged but still parsed.
        if (resultString.startsWith("?")) {
            log.error("Error/warning: " + resultString + " while retrieving data for " + locationId + "/" + parameterId +
                    " - date: " + dateString);
        }

        // 144 items give 10-minute steps and 24 items hourly steps, and any other count divides
        // the day evenly. For example, 48 items give 30 minutes.
        if (list.length == 144) {
            timeStep = 10L * 60L * 1000L;
        } else if (list.length == 24) {
            timeStep = 60L * 60L * 1000L;
        } else {
            timeStep = millisPerDay / list.length;
        }

        // The first value is stamped at date + 1 day - 1 step. For 24 items on day D, that is D
        // 23:00, followed by D+1 00:00 and so on.
        time += millisPerDay - timeStep; // add one day minus one timestep

       for (String item : list) {
            String[] value = TextUtils.splitToWords(item, "/");
            // Items that are not in value/flag form are skipped, but they still advance the time
            // by one step.
            if (value.length == 2) {
                contentHandler.setValue('.', value[0]);
                contentHandler.setFlag(value[1]);
                contentHandler.setTime(time);

                contentHandler.applyCurrentFields();
            }
            time += timeStep;
        }
    }

    private void openConnection(URL url, String username, String password) throws IOException {
        try {
            // The client's static libraryPath is set to the current working directory before the
            // client is created.
            SslSipClient.libraryPath = new File(".").getAbsolutePath();
            client = new SslSipClient();
            client.setDebugLog(detailedLogging);
            client.setLineLog(detailedLogging);
            client.subscribeConnectEvent(new IConnectedCallback() {
                public void onConnected() {
                }

                public void callback() {
                    if (detailedLogging) {
                        System.out.println("--> CONNECTED");
                    }
                }
            });
            client.subscribeDisconnectEvent(new IDisconnectedCallback() {
                public void onDisconnected() {
                }

                public void callback() {
                    System.out.println("--> DISCONNECTED");
                }
            });
            client.subscribeLoggingEvent(new ILoggingCallback() {
                public void onLogging(String log) {
                }

                public void callback(String log) {
                    LmwTimeSeriesServerParser.log.debug(log.replace("\r\n", ""));
                }
            });
            String address = "203.0.113.10";
            // The host comes from the URL, or from a fixed default when url is null, and the port
            // is always 443.
            if (url != null) {
                address = url.getHost();
            }
            client.connect(address, 443);
            boolean connected = client.isConnected();
            // When connect does not succeed, the handshake and login are skipped here without an
            // error.
            if (connected) {
                client.sendCommand("^[pong]\r");
                client.sendCommand("^[version]\r");
                client.sendCommand("^[uptime]\r");
                client.sendCommand("^[getdefaultmeetnet]\r");
                client.sendCommand("^[getmeetnet]\r");
                client.sendCommand("^[gettimeout]\r");
                String answer = client.sendCommand("LI " + username + ", " + password + "\r");
                // A login reply of the form "? <digits> ..." ending in a carriage return counts as
                // failure.
                if (answer.matches("[?] [0-9]+ .*\r")) {
                    throw new SslSipException("Error while logging in: " + answer, 1);
                }
                client.sendCommand("TI MSW\r"); // default it is MSW
            }
        } catch (SslSipException ex) {
            // The client is disposed of before the SIP error is rethrown as an IOException.
            if (client != null) {
                client.dispose();
            }
            throw new IOException("Failed to connect to the LMW system: " + ex.getLastErrorDescription());
        }
    }

    /**
     * Sends the logout command and always disposes of the client, and a SIP failure is turned into
     * an IOException.
     */
    private void closeConnection() throws IOException {
        try {
            log.debug("Closing connection");
            client.sendCommand("LO\r");
        } catch (SslSipException ex) {
            throw new IOException("Failed to close the connection to the LMW system: " + ex.getMessage());
        } finally {
            if (client != null) {
                client.dispose();
            }
        }
    }
}

/*
 * Opens and closes logged-in SslSipClient sessions for callers that work with IOException.
 * openConnection builds a client on the given wrapper, connects, logs in and sends "TI LMW". On
 * any failure it disposes the half-built client and rethrows as IOException, or as Interruption
 * when the thread was interrupted. closeConnection sends LO and then always disposes the client.
 */
package nl.ixvodex.lib.sipconnect;

import java.io.IOException;
import java.net.URL;

import nl.ixvodex.util.Interruption;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SslSipUtils {
    private static final Logger log = LogManager.getLogger();

    private SslSipUtils() {
    }

    public static SslSipClient openConnection(SslSipWrapper wrapper, URL serverUrl, boolean overSsl, String userName, String password) throws IOException {
        SslSipClient client = null;
        try {
            client = new SslSipClient(wrapper);
            String host = "sip-server.example";
            int port = 443;
            if (serverUrl != null) {
                host = serverUrl.getHost();
                if (serverUrl.getPort() != -1) {
                    port = serverUrl.getPort();
                }
            }
            client.connect(host, port, overSsl);
            if (client.isConnected()) {
                String cmd = "LI " + userName + ", " + password + "\r";
                String login = client.sendCommand(cmd);
                // A reply that matches the whole pattern (question mark, space, digits, space, any
                // text, carriage return) is treated as a refused login and sent to the handler
                // below, which disposes the client.
                if (login.matches("[?] [0-9]+ .*\r")) {
                    throw new SslSipException("Error while logging in: " + login, 1);
                }
                client.sendCommand("TI LMW\r");
            }
        } catch (SslSipException se) {
            if (client != null) {
                client.dispose();
            }
            // Thread.interrupted also clears the thread's interrupt flag.
            if (Thread.interrupted()) {
                throw new Interruption();
            }
            if (se.getLastErrorDescription() != null && se.getLastErrorDescription()
                    .contains("java.security.InvalidAlgorithmParameterException: the trustAnchors parameter must be non-empty")) {
                throw new IOException("Failed to connect to the LMW system. " +
                        "Probably the client.truststore cannot be read or found.\n" + se.getLastErrorDescription());
            } else {
                throw new IOException("Failed to connect to the LMW system: " + se.getLastErrorDescription());
            }
        } catch (Exception e) {
            if (client != null) {
                client.dispose();
            }
            throw new IOException("Failed to connect to the LMW system: " + e.getMessage(), e);
        }
        return client;
    }

    public static void closeConnection(SslSipClient client) throws IOException {
        try {
            log.debug("Closing connection");
            if (client != null) {
                client.sendCommand("LO\r");
            }
        } catch (SslSipException e) {
            throw new IOException("Failed to close the connection to the LMW system: " + e.getLastErrorDescription());
        } finally {
            // Disposes even when LO fails, so the handle is always released.
            if (client != null) client.dispose();
        }
    }

}

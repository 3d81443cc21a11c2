/*
 * Command-line check of the SIP client. It takes a truststore path, a user name and a password,
 * then connects over TLS to a fixed host on port 443 through the shared SipSocketClient. It sends
 * a series of status commands, logs in, issues TI and WN requests and logs out. Any
 * SslSipException stops the sequence and is printed, and the client is disposed in finally.
 */
package nl.ixvodex.lib.sipconnect;

import java.io.File;

public class SslSipClientApp {

    public static void main(String[] args) {
        if (args.length < 3) {
            System.err.println("Pass file name to client.truststore, user name and password as arguments");
            return;
        }
        final String trustStoreFileName = args[0];
        // Must be set before the first TLS socket is made. The default SSLSocketFactory reads
        // javax.net.ssl.trustStore when the default context is first built, and later changes are
        // not seen.
        System.setProperty("javax.net.ssl.trustStore", trustStoreFileName);
        SslSipClient client = null;
        try {

            client = new SslSipClient(SipSocketClient.INSTANCE);

            final File trustStoreFile = new File(trustStoreFileName);

            final String userName = args[1];
            final String password = args[2];

            client.connect("sip-server.example", 443, true);

            // False only if Connect left the socket unconnected, in which case only "Done" is
            // printed.
            if (client.isConnected()) {
                client.sendCommand("^[pong]\r");
                client.sendCommand("^[version]\r");
                client.sendCommand("^[uptime]\r");
                client.sendCommand("^[getdefaultmeetnet]\r");
                client.sendCommand("^[getmeetnet]\r");
                client.sendCommand("^[gettimeout]\r");

                // Logs in with the user name and password separated by a comma. SipSocketClient
                // masks this command in its debug log.
                client.sendCommand("LI " + userName + ", " + password + "\r");

                client.sendCommand("TI MSW\r");

                client.sendCommand("WN MSW,HOEK,H10,+23:51,25-06-2009,23:50,DATA\r");
                // Only these four replies are written to standard output; all other replies are
                // discarded.
                System.out.println(client.sendCommand("WN MSW,HOEK,H10,+23:51,06-08-2009,23:50,DATA\r"));
                System.out.println(client.sendCommand("WN MSW,HOEK,H10,+23:51,07-08-2009,23:50,DATA\r"));
                System.out.println(client.sendCommand("WN MSW,HOEK,H10,+23:51,08-08-2009,23:50,DATA\r"));
                System.out.println(client.sendCommand("WN MSW,HOEK,H10,+23:51,09-08-2009,23:50,DATA\r"));

                client.sendCommand("WN MSW,CADZ,H10,+23:51,25-06-2009,23:50,DATA\r");
                client.sendCommand("WN MSW,CADZ,H10,+23:51,26-06-2009,23:50,DATA\r");
                client.sendCommand("WN MSW,CADZ,H10,+23:51,27-06-2009,23:50,DATA\r");
                client.sendCommand("WN MSW,CADZ,H10,+23:51,28-06-2009,23:50,DATA\r");
                client.sendCommand("WN MSW,CADZ,H10,+23:51,29-06-2009,23:50,DATA\r");
                client.sendCommand("LO\r");
            }
            System.out.println("Done");
        } catch (SslSipException e) {
            System.err.print(e);
        } finally {
            // Runs after an exception too; dispose disconnects and releases the handle.
            if (client != null)
                client.dispose();
        }
    }

}

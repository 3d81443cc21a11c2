package nl.ixvodex.lib.sipconnect;

/**
 * Example of calling this code.
 */
public class SslSipClientApp
{
    public SslSipClientApp()
    {
    }

    public static void main(String[] args)
    {
      // Must be set before the first SslSipClient is created, because CLibrary loads the library
      // from this path once, on first use.
      SslSipClient.libraryPath = "d:\\fews-development\\bin";   // set to directory with sslsip.dll

      SslSipClient client = null;

      try {
        // create SSL SIP client (should be called first before any other method)
        client = new SslSipClient();
        client.setDebugLog(true);
        client.setLineLog(true);

        // IConnectedCallback declares only onConnected; callback() is an extra method of this
        // anonymous class.
        client.subscribeConnectEvent(new IConnectedCallback()
        {
          @Override
          public void onConnected() {
            System.out.println("--> CONNECTED");
          }

          public void callback()
          {
            System.out.println("HM");
          }
        });
        // IDisconnectedCallback declares only onDisconnected; callback() is an extra method here.
        client.subscribeDisconnectEvent(new IDisconnectedCallback()
        {
          @Override
          public void onDisconnected() {
            System.out.println("--> DISCONNECTED");
          }

          public void callback()
          {
            System.out.println("HM2");
          }
        });
        client.subscribeLoggingEvent(new ILoggingCallback()
        {
          // ILoggingCallback declares only onLogging. This carriage-return-stripping method is an
          // extra one.
          public void callback(String log) {
            log = log.replace("\r", "");
            System.out.print(log);
          }

          @Override
          public void onLogging(String log) {
            System.out.println("HM3" + log);
          }
        });

        // connect throws SslSipException on any non-zero return code, so isConnected runs only
        // after a successful connect. Every command below ends with a carriage return.
        // the server address can be pointed elsewhere (a test points it at this machine)
        client.connect(System.getProperty("sslsip.host", "203.0.113.49"), 443);

        if (client.isConnected())
        {
          // PONG echo
          client.sendCommand("^[pong]\r");
          // Get SIP version
          client.sendCommand("^[version]\r");
          // Get SIP uptime
          client.sendCommand("^[uptime]\r");
          // Get default Meetnet
          client.sendCommand("^[getdefaultmeetnet]\r");
          // Get active Meetnet
          client.sendCommand("^[getmeetnet]\r");
          // Get timeout in seconds for this session
          client.sendCommand("^[gettimeout]\r");
          // Login to SIP
          client.sendCommand("LI USER, PASSWORD\r");

          // List Groups
          client.sendCommand("TI MSW\r");

          // Send text (water levels)
          client.sendCommand("WN MSW,HOEK,H10,+23:51,25-06-2009,23:50,DATA\r");
          client.sendCommand("WN MSW,HOEK,H10,+23:51,06-08-2009,23:50,DATA\r");
          client.sendCommand("WN MSW,HOEK,H10,+23:51,07-08-2009,23:50,DATA\r");
          client.sendCommand("WN MSW,HOEK,H10,+23:51,08-08-2009,23:50,DATA\r");
          client.sendCommand("WN MSW,HOEK,H10,+23:51,09-08-2009,23:50,DATA\r");
          client.sendCommand("WN MSW,CADZ,H10,+23:51,25-06-2009,23:50,DATA\r");
          client.sendCommand("WN MSW,CADZ,H10,+23:51,26-06-2009,23:50,DATA\r");
          client.sendCommand("WN MSW,CADZ,H10,+23:51,27-06-2009,23:50,DATA\r");
          client.sendCommand("WN MSW,CADZ,H10,+23:51,28-06-2009,23:50,DATA\r");
          client.sendCommand("WN MSW,CADZ,H10,+23:51,29-06-2009,23:50,DATA\r");

          // Logout from SIP
          client.sendCommand("LO\r");
        }

        System.out.println("Done");

      }
      catch (SslSipException ex) {
        // SslSipException passes no message to Exception, so this prints only the class name.
        System.err.print(ex);
      }
      finally {
        // dispose also runs after a failed connect, so the session is released.
        if (client != null) {
          // dispose SIP client
          client.dispose();
        }
      }
    }


}
